/*
 * Checks that a study event posted at a machine's position returns that machine's entry key, and
 * that an item frame hung beside the machine adds a sub-entry to it. The place helper sets stone
 * under a spot offset sideways from the player and has the player use a machine item on its top
 * face, so the machine ends up at that spot. The study helper posts the event on the NeoForge bus
 * and reads back whatever key listeners set. The system property must be set before the test boots
 * the host.
 */
package org.soldanex.notentirelyrandomitem.machine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.BlockCategory;
import org.soldanex.notentirelyrandomitem.block.BlockCategoryRegistry;
import org.soldanex.scribble_book.event.ScribbleBookStudyEvent;

/** With Scribble Book loaded, studying a machine opens its entry. */
class MachineScribbleBookTest {

    static {
        // Read by the loader at the first boot of this JVM.
        System.setProperty("neri.scribble_book", "true");
    }

    /**
     * Set by the test before place or study runs, since both helpers act through this player and
     * its level.
     */
    private ServerPlayer steve;

    private String study(BlockPos pos) {
        // When no listener sets a key, as for plain blocks or for machines without a page, the
        // result is null rather than a string.
        Identifier key = NeoForge.EVENT_BUS.post(new ScribbleBookStudyEvent(steve, pos)).getEntryKey();
        return key == null ? null : key.toString();
    }

    /** Sets a stone block at (x, y - 1, z) and the player places the item on it; returns where it went. */
    private BlockPos place(Item item, int x, int z) {
        // The offset is only horizontal, so every machine sits at the player's height, for example
        // six blocks west for the display panel.
        BlockPos pos = steve.blockPosition().offset(x, 0, z);
        // Flag 3 makes the stone update its neighbours and reach clients like a normal placement,
        // and it gives the item a top face to be used on.
        steve.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        Machines.use(steve, item, pos.below(), Direction.UP);
        return pos;
    }

    @Test
    void studyingAMachineSetsItsEntryKeyAndTheUpperVoidMinerHalfAnswersForTheLower() {
        // Each test boots its own host, and the player's block is the origin for every offset
        // below.
        steve = TestHost.join(TestHost.boot(), "Steve", 0);
        ServerLevel level = steve.level();
        assertEquals("notentirelyrandomitem:display_panel", study(place(ModRegistry.DISPLAY_PANEL_ITEM.get(), -6, 0)));

        BlockPos spawner = place(ModRegistry.BLOCK_SPAWNER_ITEM.get(), 0, 6);
        assertEquals("notentirelyrandomitem:block_spawner", study(spawner));
        // The first registered category supplies the icon for the frame north of the spawner, and
        // the key gains "/" plus that category id's path.
        BlockCategory category = BlockCategoryRegistry.INSTANCE.getCategories().get(0);
        ItemFrame frame = new ItemFrame(level, spawner.relative(Direction.NORTH), Direction.NORTH);
        frame.setItem(new ItemStack(category.getIcon()));
        level.addFreshEntity(frame);
        assertEquals("notentirelyrandomitem:block_spawner/" + category.getId().getPath(), study(spawner));

        BlockPos miner = place(ModRegistry.VOID_MINER_ITEM.get(), 6, 0);
        // The study is aimed one block above where the miner was placed, at its upper half.
        assertEquals("notentirelyrandomitem:void_miner", study(miner.above()));
        ItemFrame categoryFrame = new ItemFrame(level, miner.relative(Direction.NORTH), Direction.NORTH);
        // Obsidian in the frame north of the miner's lower block gives the sub-entry "/obsidian".
        categoryFrame.setItem(new ItemStack(Item.byBlock(Blocks.OBSIDIAN)));
        level.addFreshEntity(categoryFrame);
        assertEquals("notentirelyrandomitem:void_miner/obsidian", study(miner.above()));
        // The lower half returns the same sub-entry key as the upper half.
        assertEquals("notentirelyrandomitem:void_miner/obsidian", study(miner));

        // Machines without a page, and plain blocks, leave the key alone.
        assertNull(study(place(ModRegistry.GIVE_CONTROLLER_ITEM.get(), 0, -6)));
        // The block below the spawner is the stone that place set, so it stands for a plain block.
        assertNull(study(spawner.below()));
    }
}
