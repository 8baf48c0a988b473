package org.soldanex.notentirelyrandomitem.machine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.DisplayPanelBlockEntity;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;
import org.soldanex.notentirelyrandomitem.block.SmartFrameEntity;
import org.soldanex.notentirelyrandomitem.data.TeamStageData;
import org.soldanex.notentirelyrandomitem.network.S2CDisplayPanelPacket;
import org.soldanex.notentirelyrandomitem.stage.StageRegistry;

/** Display panels read the machine, bell or furnace next to them once a second and the client draws it (client dist). */
class MachineDisplayPanelTest {

    private MinecraftServer server;
    private ServerPlayer steve;
    private ServerLevel level;

    @BeforeEach
    void boot() {
        // A fresh client-dist host per test, so Minecraft.getInstance() has a client level and a
        // frame to check.
        server = TestHost.boot(Dist.CLIENT);
        steve = TestHost.join(server, "Steve", 2);
        level = steve.level();
    }

    /** The last panel update the player received for the panel at pos. */
    private S2CDisplayPanelPacket sentFor(BlockPos pos) {
        // reduce keeps the latest match; orElseThrow fails the test when none was sent.
        return steve.connection.sent.stream().filter(p -> p instanceof S2CDisplayPanelPacket d && d.posLong() == pos.asLong())
                .map(p -> (S2CDisplayPanelPacket) p).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void panelOnAControllerSendsItsTeamCooldownEverySecondAndTheClientDrawsIt() {
        BlockPos controller = steve.blockPosition().offset(0, 0, 1);
        Machines.use(steve, ModRegistry.GIVE_CONTROLLER_ITEM.get(), controller.below(), Direction.UP);
        Machines.use(steve, ModRegistry.DISPLAY_PANEL_ITEM.get(), controller, Direction.UP);
        // The panel is placed on top of the controller and reads it from below.
        BlockPos panel = controller.above();
        // Nothing goes out in the first 19 ticks; the 20th sends the first reading.
        server.runTicks(19);
        assertTrue(steve.connection.sent.stream().noneMatch(p -> p instanceof S2CDisplayPanelPacket));
        server.tickServer();
        S2CDisplayPanelPacket sent = sentFor(panel);
        int left = TeamStageData.get(server).getOrCreate("player:" + steve.getStringUUID(), 0).getTicksUntilNext();
        // Allowed one tick apart, as the cooldown may tick between the send and this read.
        assertTrue(sent.cooldownTicks() > 0 && Math.abs(sent.cooldownTicks() - left) <= 1, sent + " vs " + left);
        assertEquals(MachineStatus.OK.ordinal(), sent.statusOrdinal());

        DisplayPanelBlockEntity onClient = (DisplayPanelBlockEntity) Minecraft.getInstance().level.getBlockEntity(panel);
        assertEquals(sent.cooldownTicks(), onClient.getCooldown());
        int seconds = sent.cooldownTicks() / 20;
        // Shown as m:ss; 3581 ticks is 179 seconds, shown as "2:59".
        String label = String.format("%d:%02d", seconds / 60, seconds % 60);
        assertTrue(Minecraft.getInstance().renderFrame().world().submits.stream().anyMatch(s -> s.name().equals(label)), label);
    }

    @Test
    void panelReadsARecyclerOrRungBellBelowOrALiquidSpawnerBellOrFurnaceAboveAndMinusOneForNothing() {
        // A recycler whose frame shows a later stage's icon: WARN and the locked stage.
        BlockPos recycler = steve.blockPosition().offset(0, 0, 1);
        Machines.use(steve, ModRegistry.TIER_RECYCLER_ITEM.get(), recycler.below(), Direction.UP);
        Machines.use(steve, ModRegistry.SMART_FRAME_ITEM.get(), recycler, Direction.NORTH);
        level.getEntitiesOfClass(SmartFrameEntity.class, new AABB(recycler.relative(Direction.NORTH))).get(0)
                .setItem(new ItemStack(StageRegistry.OVERWORLD.get(1).getTierIcon()));
        Machines.use(steve, ModRegistry.DISPLAY_PANEL_ITEM.get(), recycler, Direction.UP);
        // Hanging a panel on a bell rings it, so the panel reads the team's 3600-tick bell cooldown.
        BlockPos rung = recycler.offset(2, 0, 0);
        level.setBlock(rung, Blocks.BELL.defaultBlockState(), 3);
        Machines.use(steve, ModRegistry.DISPLAY_PANEL_ITEM.get(), rung, Direction.UP);

        // Panels hung under a block in the air, each in a column of its own.
        BlockPos liquid = under(5, ModRegistry.LIQUID_SPAWNER.get()), bell = under(7, Blocks.BELL);
        BlockPos furnacePos = under(9, Blocks.FURNACE), nothing = under(11, Blocks.STONE);
        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) level.getBlockEntity(furnacePos.above());
        furnace.setItem(0, new ItemStack(Item.byBlock(Blocks.COBBLESTONE), 2));
        furnace.setItem(1, new ItemStack(Item.byBlock(Blocks.OAK_LOG)));
        server.runTicks(20);

        S2CDisplayPanelPacket fromRecycler = sentFor(recycler.above());
        assertEquals(List.of(MachineStatus.WARN.ordinal(), 2), List.of(fromRecycler.statusOrdinal(), fromRecycler.lockedStage()));
        // The liquid spawner, set by setBlock with no owner, reads 0 and OFF.
        assertEquals(List.of(0, MachineStatus.OFF.ordinal()), List.of(sentFor(liquid).cooldownTicks(), sentFor(liquid).statusOrdinal()));
        assertEquals(0, sentFor(bell).cooldownTicks());
        // 3600 less the 19 ticks that pass before the reading on the 20th.
        assertEquals(3581, sentFor(rung.above()).cooldownTicks());
        // The furnace ran 20 ticks on its one log (300): 281 fuel ticks left, less than the 180 + 200 to cook both.
        assertEquals(281, sentFor(furnacePos).cooldownTicks());
        // A block with nothing to read gives -1.
        assertEquals(-1, sentFor(nothing).cooldownTicks());
    }

    /** Sets the block up in the air at x and a display panel right under it; returns the panel's position. */
    private BlockPos under(int x, Block block) {
        // Panels at x 5, 7, 9 and 11 stand two apart, so each reads only the block above it.
        BlockPos panel = new BlockPos(x, 140, 0);
        level.setBlock(panel.above(), block.defaultBlockState(), 3);
        level.setBlock(panel, ModRegistry.DISPLAY_PANEL.get().defaultBlockState(), 3);
        return panel;
    }
}
