/*
 * Drives a booted test server through portal use in the mod's levels: lighting obsidian frames
 * with flint and steel or fire charges, entering portals and travelTo calls that land in the NERI
 * Nether, NERI End or back in the NERI void, and the vanilla advancements these grant. Frames are
 * built with the frame helper and lit through the player's game mode, as a right-click on the
 * frame's bottom block would be. Travel only completes after server.runTicks, so each move is
 * followed by a tick before the player's level is checked. USE_NERI_NETHER is static config
 * changed inside one test and restored after each.
 */
package org.soldanex.notentirelyrandomitem.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;

import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.data.TeamStageData;
import org.soldanex.notentirelyrandomitem.util.TeamHelper;

/** Portals in the NERI void: lighting, travel to the NERI Nether and End and back, and the vanilla advancements. */
class WorldPortalTest {

    /**
     * The travel test turns the NERI Nether off for its last part; without this reset a later test
     * would be routed to the vanilla Nether.
     */
    @AfterEach
    void resetConfig() {
        ServerConfig.USE_NERI_NETHER.set(true);
    }

    /**
     * getOrStartProgress creates progress for an advancement the player has never touched, so an
     * unearned one reads as not done instead of missing.
     */
    private static boolean done(ServerPlayer player, String path) {
        var holder = player.level().getServer().getAdvancements().get(Identifier.withDefaultNamespace(path));
        return player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    /** An empty obsidian frame, inside 2 wide and 3 tall from base, along the axis. */
    private static void frame(ServerLevel level, BlockPos base, Direction.Axis axis) {
        // With a from -1 to 2 and h from -1 to 3 the frame is 4 wide and 5 tall, corners included,
        // leaving a 2x3 interior whose bottom-near cell is base.
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        for (int a = -1; a <= 2; a++) {
            for (int h = -1; h <= 3; h++) {
                boolean edge = a == -1 || a == 2 || h == -1 || h == 3;
                // Only edge cells are set; the interior is left as found, so the portal can fill
                // it.
                if (edge) level.setBlock(base.relative(along, a).above(h), Blocks.OBSIDIAN.defaultBlockState(), 3);
            }
        }
    }

    private static InteractionResult light(ServerPlayer player, ItemStack igniter, BlockPos base) {
        player.setItemInHand(InteractionHand.MAIN_HAND, igniter);
        // Clicking the up face of the block below base, the frame's bottom, targets base itself,
        // where the fire or portal would go.
        return player.gameMode.useItemOn(InteractionHand.MAIN_HAND, base.below(), Direction.UP);
    }

    @Test
    void igniterLightsObsidianFramesOnlyInNeriVoidAndEnd() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Alex", 0);
        ServerLevel neri = player.level();
        BlockPos base = new BlockPos(10, 100, 10);
        frame(neri, base, Direction.Axis.Z);
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
        // FAIL is expected even when the frame lights: the portal blocks and the flint's damage
        // checked below show the lighting happened.
        assertEquals(InteractionResult.FAIL, light(player, flint, base));
        // base and base offset by (0, 2, 1) are opposite corners of the Z-axis interior (z 10..11,
        // y 100..102), so both holding portal blocks means the whole interior filled.
        for (BlockPos p : new BlockPos[] {base, base.offset(0, 2, 1)}) {
            assertSame(Direction.Axis.Z, neri.getBlockState(p).getValue(NetherPortalBlock.AXIS));
        }
        assertEquals(1, flint.getDamageValue());

        player.teleportTo(server.getLevel(NeriEnd.KEY), 0, 100, 0, java.util.Set.of(), 0f, 0f, false);
        frame(player.level(), base, Direction.Axis.X);
        ItemStack charges = new ItemStack(Items.FIRE_CHARGE, 2);
        assertEquals(InteractionResult.FAIL, light(player, charges, base));
        assertSame(Direction.Axis.X, player.level().getBlockState(base.offset(1, 0, 0)).getValue(NetherPortalBlock.AXIS));
        // Lighting used one of the two fire charges: 2 -> 1.
        assertEquals(1, charges.getCount());

        // The vanilla Overworld is left to vanilla: the use goes on to the item, and the mod lights no portal.
        player.teleportTo(server.getLevel(Level.OVERWORLD), 0, 100, 0, java.util.Set.of(), 0f, 0f, false);
        frame(player.level(), base, Direction.Axis.X);
        assertNotEquals(InteractionResult.FAIL, light(player, new ItemStack(Items.FLINT_AND_STEEL), base));
        assertFalse(player.level().getBlockState(base).is(Blocks.NETHER_PORTAL));
    }

    @Test
    void portalsLeadToNeriNetherAndEndAndBack() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Alex", 0);
        // A portal block at the player's feet gives enterPortal something to enter; the tick after
        // it carries out the travel.
        player.level().setBlock(player.blockPosition(), Blocks.NETHER_PORTAL.defaultBlockState(), 3);
        assertTrue(player.enterPortal());
        server.runTicks(1);

        // First arrival: the team's platform at the same spot, with a lit return portal south of it.
        ServerLevel nether = server.getLevel(NeriNether.KEY);
        assertSame(nether, player.level());
        // The first arrival keeps the x and z of the departure spot, standing above the new
        // platform at y 128.
        assertEquals(new BlockPos(0, 129, 0), player.blockPosition());
        assertSame(Blocks.SMOOTH_STONE, nether.getBlockState(new BlockPos(0, 128, 0)).getBlock());
        assertTrue(nether.getBlockState(new BlockPos(1, 131, 3)).is(Blocks.NETHER_PORTAL));
        assertTrue(done(player, "nether/root") && done(player, "story/enter_the_nether"));
        // The nether track is keyed by "nether:" plus the team key, and the first arrival is
        // expected to have started it.
        var track = TeamStageData.get(server).getOrCreate("nether:" + TeamHelper.getKey(player), 0);
        assertTrue(track.isStarted());

        // Through the return portal back to the NERI void.
        player.snapTo(0.5, 129, 3.5, 0f, 0f);
        assertTrue(player.enterPortal());
        server.runTicks(1);
        assertSame(server.getLevel(NeriDimension.KEY), player.level());

        // The vanilla travel is cancelled; the redirect runs as a queued server task.
        assertFalse(player.travelTo(Level.END));
        server.runTicks(1);
        assertSame(server.getLevel(NeriEnd.KEY), player.level());
        assertTrue(done(player, "end/root") && done(player, "story/enter_the_end"));
        // Heading for the Overworld from the NERI End is expected to end in the NERI void instead.
        player.travelTo(Level.OVERWORLD);
        server.runTicks(1);
        assertSame(server.getLevel(NeriDimension.KEY), player.level());

        // With useNeriNether off the vanilla Nether is reached, and no NERI advancement is granted.
        ServerConfig.USE_NERI_NETHER.set(false);
        ServerPlayer bob = TestHost.join(server, "Bob", 0);
        assertTrue(bob.travelTo(Level.NETHER));
        server.runTicks(1);
        assertSame(server.getLevel(Level.NETHER), bob.level());
        assertFalse(done(bob, "nether/root"));
    }

    @Test
    void striderRideAndGhastKillInNeriVoidGrantTheirAdvancements() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Alex", 0);
        ServerLevel neri = player.level();
        // A 51-block row of lava along x at y 50 lets the strider be moved 50 blocks while staying
        // on lava.
        for (int x = 0; x <= 50; x++) neri.setBlock(new BlockPos(x, 50, 0), Blocks.LAVA.defaultBlockState(), 3);
        Mob strider = EntityType.STRIDER.create(neri, EntitySpawnReason.TRIGGERED);
        strider.setPos(0.5, 50, 0.5);
        neri.addFreshEntity(strider);
        player.startRiding(strider);
        server.runTicks(1);
        // From x 0.5 to 49.5 is 49 blocks, one short of what the advancement needs; the tick after
        // each move lets it check the ride.
        strider.setPos(49.5, 50, 0.5);
        server.runTicks(1);
        assertFalse(done(player, "nether/ride_strider_in_overworld_lava"));
        // x 50.5 is 50 blocks from the start, enough for the advancement.
        strider.setPos(50.5, 50, 0.5);
        server.runTicks(1);
        assertTrue(done(player, "nether/ride_strider_in_overworld_lava"));

        // A ghast killed elsewhere does not count; one killed in the NERI void does.
        Mob ghast = EntityType.GHAST.create(server.overworld(), EntitySpawnReason.TRIGGERED);
        server.overworld().addFreshEntity(ghast);
        player.killEntity(ghast);
        assertFalse(done(player, "nether/uneasy_alliance"));
        ghast = EntityType.GHAST.create(neri, EntitySpawnReason.TRIGGERED);
        neri.addFreshEntity(ghast);
        player.killEntity(ghast);
        assertTrue(done(player, "nether/uneasy_alliance"));
    }
}
