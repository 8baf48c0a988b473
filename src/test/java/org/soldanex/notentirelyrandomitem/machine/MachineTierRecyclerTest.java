/*
 * Drives the Tier Recycler on a booted dedicated server. recyclerWithFrame boots on a world
 * folder, places the recycler one block south of the player, hangs a Smart Frame on its north face
 * and puts a stage's tier icon into that frame. The tests then change the stage by command, tick
 * the server, and read the status, cooldown, locked stage, slot contents, drops or particles. The
 * fields hold one run's server, player, level, position and block entity, and recyclerWithFrame
 * fills them. Every test calls it first, because stop relies on server being set.
 */
package org.soldanex.notentirelyrandomitem.machine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;
import org.soldanex.notentirelyrandomitem.block.SmartFrameEntity;
import org.soldanex.notentirelyrandomitem.block.TierRecyclerBlockEntity;
import org.soldanex.notentirelyrandomitem.stage.StageRegistry;
import org.soldanex.notentirelyrandomitem.world.NeriDimension;

/** The Tier Recycler with a frame on its front, the Smart Frame on it, and the idle smoke. */
class MachineTierRecyclerTest {

    /**
     * One test replaces this with a second boot on the same world, so the cleanup stops whichever
     * server is current.
     */
    private MinecraftServer server;
    private ServerPlayer steve;
    private ServerLevel level;
    /** The recycler, south of the player and facing north at them; its frame hangs in the block north of it. */
    private BlockPos pos;
    /**
     * Cast from the block entity at pos right after placing, so the cast fails if the placement
     * did not produce a recycler.
     */
    private TierRecyclerBlockEntity recycler;

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Tier icon of the overworld stage at that index, used both to fill the frame and as an
     * expected drop.
     */
    private static Item tierIcon(int stage) {
        return StageRegistry.OVERWORLD.get(stage).getTierIcon();
    }

    /** Boots (on world), places a recycler from its item and hangs a Smart Frame showing that stage's icon on its front. */
    private SmartFrameEntity recyclerWithFrame(Path world, int stage, Path... packs) {
        server = Machines.boot(world, packs);
        steve = TestHost.join(server, "Steve", 2);
        level = steve.level();
        // One block south of the player (+z), so the recycler's north face, where the frame goes,
        // looks back at the player.
        pos = steve.blockPosition().offset(0, 0, 1);
        Machines.use(steve, ModRegistry.TIER_RECYCLER_ITEM.get(), pos.below(), Direction.UP);
        recycler = (TierRecyclerBlockEntity) level.getBlockEntity(pos);
        // Using the Smart Frame item on the recycler's north face hangs it in the block north of
        // pos.
        Machines.use(steve, ModRegistry.SMART_FRAME_ITEM.get(), pos, Direction.NORTH);
        assertTrue(steve.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(), "the frame item is used up");
        // Finds the new frame inside the one-block box north of the recycler; get(0) throws if
        // nothing was hung there.
        SmartFrameEntity frame = level.getEntitiesOfClass(SmartFrameEntity.class, new AABB(pos.relative(Direction.NORTH))).get(0);
        // The recycler's own frame lookup must return the same entity that the item placed.
        assertSame(frame, SmartFrameEntity.findFilterFrame(level, pos, Direction.NORTH));
        steve.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tierIcon(stage)));
        // Right-clicking the frame with the icon in hand puts the icon into the frame.
        steve.interactOn(frame, InteractionHand.MAIN_HAND);
        return frame;
    }

    @Test
    void passedStageIconRollsItsPoolIntoTheExtractOnlySlotAndALaterStageLocksIt() {
        // The frame shows stage 0's icon, and setting the stage to 1 makes that stage passed, so
        // the next tick rolls stage 0's pool.
        SmartFrameEntity frame = recyclerWithFrame(Machines.world(), 0);
        TestHost.run(steve, "neri stage set 1");
        server.tickServer();
        // The item slot is reached through the capability on the top face.
        ResourceHandler<ItemResource> slot = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
        assertTrue(slot.getAmountAsLong(0) > 0, "stage 0 pool rolled into the slot");
        assertEquals(List.of(MachineStatus.OK, MachineStatus.OK), List.of(recycler.getMachineStatus(), frame.getMachineStatus()));
        // A roll restarts the cooldown at stage 0's interval.
        assertEquals(StageRegistry.OVERWORLD.get(0).getIntervalTicks(), recycler.getCooldown());
        // The root transaction is never committed, so both operations are rolled back; an insert
        // of 0 and an extract of 1 show that the slot is extract-only.
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(0, slot.insert(0, slot.getResource(0), 1, tx));
            assertEquals(1, slot.extract(0, slot.getResource(0), 1, tx));
        }

        // With stage 2's icon while the stage is 1, both machine and frame warn, and the recycler
        // reports 3 as its locked stage.
        frame.setItem(new ItemStack(tierIcon(2)));
        server.tickServer();
        assertEquals(List.of(MachineStatus.WARN, MachineStatus.WARN, 3),
                List.of(recycler.getMachineStatus(), frame.getMachineStatus(), recycler.getLockedStage()));
        // An empty frame turns the frame's status OFF.
        frame.setItem(ItemStack.EMPTY);
        server.tickServer();
        assertEquals(MachineStatus.OFF, frame.getMachineStatus());
    }

    @Test
    void sideFramesFilterByTagOrExactlyUnderASpongeAndARejectedRollWarns() throws IOException {
        // A temporary pack with the item tag neri_test:pair, which holds dirt and gravel, so those
        // two share a tag that stone lacks.
        Path pack = Files.createTempDirectory("neri-pack");
        Files.writeString(Files.createDirectories(pack.resolve("data/neri_test/tags/item")).resolve("pair.json"),
                "{\"values\": [\"minecraft:dirt\", \"minecraft:gravel\"]}");
        // The pack is passed to the boot, so the tag exists on this server.
        recyclerWithFrame(Machines.world(), 0, pack);
        Item dirt = Item.byBlock(Blocks.DIRT), gravel = Item.byBlock(Blocks.GRAVEL), stone = Item.byBlock(Blocks.STONE);
        // The front frame holds the tier icon and does not filter, so stone is still accepted.
        assertTrue(recycler.canAccept(new ItemStack(stone)), "the tier icon in front is no filter");

        // A plain item frame in the block east of the recycler, facing east, acts as a side
        // filter.
        ItemFrame side = new ItemFrame(level, pos.relative(Direction.EAST), Direction.EAST);
        side.setItem(new ItemStack(dirt));
        level.addFreshEntity(side);
        assertTrue(recycler.canAccept(new ItemStack(gravel)), "shares a tag with the framed dirt");
        assertFalse(recycler.canAccept(new ItemStack(stone)));
        // A sponge on top switches the side filter from tag matching to the exact item, so gravel
        // is refused and dirt still passes.
        level.setBlock(pos.above(), Blocks.SPONGE.defaultBlockState(), 3);
        assertFalse(recycler.canAccept(new ItemStack(gravel)), "exact under a sponge");
        assertTrue(recycler.canAccept(new ItemStack(dirt)));

        // Bedrock in the side frame makes the filter reject the stage 0 roll that follows, so the
        // recycler warns and slot 0 stays at 0.
        side.setItem(new ItemStack(Item.byBlock(Blocks.BEDROCK)));
        TestHost.run(steve, "neri stage set 1");
        server.tickServer();
        assertEquals(List.of(MachineStatus.WARN, 0L), List.of(recycler.getMachineStatus(), recycler.getItemHandler().getAmountAsLong(0)));
    }

    @Test
    void smartFrameStatusIsSavedByNameAndTheBrokenFrameDropsASmartFrame() {
        // The same world folder serves both boots, so the second server loads what the first
        // saved.
        Path world = Machines.world();
        // Stage 1's icon with no stage command gives WARN after one tick.
        recyclerWithFrame(world, 1);
        Item locked = tierIcon(1);
        server.tickServer();
        assertEquals(MachineStatus.WARN, recycler.getMachineStatus());
        server.stop();

        server = Machines.boot(world);
        // No player joins the second server, so the level comes from the server by dimension key,
        // and pos still holds the first run's position.
        level = server.getLevel(NeriDimension.KEY);
        SmartFrameEntity frame = level.getEntitiesOfClass(SmartFrameEntity.class, new AABB(pos.relative(Direction.NORTH))).get(0);
        // The frame's status and its facing come back unchanged after the reboot.
        assertEquals(List.of(MachineStatus.WARN, Direction.NORTH), List.of(frame.getMachineStatus(), frame.getDirection()));
        // Killing the frame drops first a Smart Frame item and then the icon it held, both in the
        // block north of the recycler.
        frame.kill();
        List<Item> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos.relative(Direction.NORTH)))
                .stream().map(e -> e.getItem().getItem()).toList();
        assertEquals(List.of(ModRegistry.SMART_FRAME_ITEM.get(), locked), drops);
    }

    @Test
    void aMachineNotOkPuffsWhiteSmokeInFrontOfItsFaceEverySixtyTicks() {
        SmartFrameEntity frame = recyclerWithFrame(Machines.world(), 1);
        // At one puff every 60 ticks, 120 ticks give exactly two puffs while the machine is not
        // OK.
        server.runTicks(120);
        List<ServerLevel.Particles> smoke = level.particles.stream().filter(p -> p.type() == ParticleTypes.WHITE_SMOKE).toList();
        assertEquals(2, smoke.size());
        // The puff sits at the block centre on x and 0.55 north of centre on z, in front of the
        // north face; for a recycler at z = 10 that is 10.5 - 0.55 = 9.95.
        assertEquals(List.of(pos.getX() + 0.5, pos.getZ() + 0.5 - 0.55), List.of(smoke.get(0).x(), smoke.get(0).z()));

        // Stage 2 makes the frame's stage 1 icon passed, so the machine turns OK. Particles are
        // cleared after that tick, so only the next 120 ticks are checked for smoke.
        TestHost.run(steve, "neri stage set 2");
        server.tickServer();
        level.particles.clear();
        server.runTicks(120);
        assertTrue(level.particles.stream().noneMatch(p -> p.type() == ParticleTypes.WHITE_SMOKE), "OK: no smoke");
        assertEquals(MachineStatus.OK, frame.getMachineStatus());
    }
}
