/*
 * Checks where a first login puts a player and what platform gets built, using a booted test
 * server, scoreboard teams and the static ServerConfig platform settings. The login test expects a
 * 3x3 smooth stone platform at y 128 under a spawn at y 129, one platform slot per team 1000
 * blocks apart on x, a respawn point in the NERI void, and no rebuild or second move on later
 * joins. The second test calls PlatformGenerator.generate directly to check size clamping and the
 * fallback material. ServerConfig values outlive a test, so each test's changes are undone after
 * it runs.
 */
package org.soldanex.notentirelyrandomitem.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

/** First login puts each team on its own platform in the NERI void, once. */
class WorldPlatformTest {

    /**
     * The platform settings are static, so a width, length or material left by the clamping test
     * would break the 3x3 smooth stone checks of the login test if it ran later.
     */
    @AfterEach
    void resetConfig() {
        ServerConfig.PLATFORM_MATERIAL.set("minecraft:smooth_stone");
        ServerConfig.PLATFORM_WIDTH.set(3);
        ServerConfig.PLATFORM_LENGTH.set(3);
    }

    private static Block at(ServerLevel level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    @Test
    void firstLoginBuildsTheTeamPlatformOnceAndSpawnsThePlayerOnIt() {
        MinecraftServer server = TestHost.boot();
        ServerLevel neri = server.getLevel(NeriDimension.KEY);
        // Bob and Carl share team red before either joins, so both should land on one platform;
        // Alex is on no team and gets a slot of his own.
        var red = server.getScoreboard().addPlayerTeam("red");
        server.getScoreboard().addPlayerToTeam("Bob", red);
        server.getScoreboard().addPlayerToTeam("Carl", red);

        ServerPlayer alex = TestHost.join(server, "Alex", 0);
        assertSame(neri, alex.level());
        // The player stands one block above the platform's top layer at y 128, over its centre at
        // x 0, z 0.
        assertEquals(new BlockPos(0, 129, 0), alex.blockPosition());
        // Width and length 3 span offsets -1..1 around the centre, so x 2 just past the edge must
        // still be air.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) assertSame(Blocks.SMOOTH_STONE, at(neri, x, 128, z));
        assertSame(Blocks.AIR, at(neri, 2, 128, 0));
        var respawn = alex.getRespawnConfig().respawnData();
        assertEquals(NeriDimension.KEY, respawn.dimension());
        assertEquals(new BlockPos(0, 129, 0), respawn.pos());
        // The README start: neri status in neri_void reads the Overworld track.
        TestHost.run(alex, "neri status");
        assertTrue(TestHost.saw(alex, "[Overworld]"), TestHost.chat(alex).toString());

        // The next team gets the next slot; a teammate lands on the platform already built.
        ServerPlayer bob = TestHost.join(server, "Bob", 0);
        assertEquals(new BlockPos(1000, 129, 0), bob.blockPosition());
        // The centre block is swapped for dirt before Carl joins; if his join rebuilt the
        // platform, the dirt would be smooth stone again.
        neri.setBlock(new BlockPos(1000, 128, 0), Blocks.DIRT.defaultBlockState(), 3);
        ServerPlayer carl = TestHost.join(server, "Carl", 0);
        assertEquals(new BlockPos(1000, 129, 0), carl.blockPosition());
        assertSame(Blocks.DIRT, at(neri, 1000, 128, 0));

        // A later login of the same player does nothing.
        server.getPlayerList().logout(alex);
        // Rejoining leaves Alex in the Overworld instead of the NERI void, which is how the test
        // sees that the first-login move did not run twice.
        assertSame(server.getLevel(Level.OVERWORLD), TestHost.join(server, "Alex", 0).level());
    }

    @Test
    void platformSizeIsClampedAndBadMaterialsFallBackToSmoothStone() {
        MinecraftServer server = TestHost.boot();
        ServerLevel level = server.getLevel(NeriDimension.KEY);
        ServerConfig.PLATFORM_MATERIAL.set("minecraft:obsidian");
        ServerConfig.PLATFORM_WIDTH.set(4);
        ServerConfig.PLATFORM_LENGTH.set(0);
        PlatformGenerator.generate(level, 0, 10, 0);
        // Even width reaches one further on the negative side; length below 1 still places one row.
        for (int x = -2; x <= 1; x++) assertSame(Blocks.OBSIDIAN, at(level, x, 10, 0));
        assertSame(Blocks.AIR, at(level, 2, 10, 0));
        // Air at z 1 and z -1 shows a length of 0 gives one row, not the default of 3.
        assertSame(Blocks.AIR, at(level, 0, 10, 1));
        assertSame(Blocks.AIR, at(level, 0, 10, -1));

        ServerConfig.PLATFORM_WIDTH.set(1);
        ServerConfig.PLATFORM_LENGTH.set(1);
        // Each bad material is tried at its own height (20, 21, 22), so a block placed by an
        // earlier case cannot make a later check pass.
        int y = 20;
        for (String bad : new String[] {"minecraft:no_such_block", "minecraft:air", "Not An Id!"}) {
            ServerConfig.PLATFORM_MATERIAL.set(bad);
            PlatformGenerator.generate(level, 0, y, 0);
            // The material string is the assertion message, so a failure names the case; y++ moves
            // to the next height only after the check reads this one.
            assertSame(Blocks.SMOOTH_STONE, at(level, 0, y++, 0), bad);
        }
    }
}
