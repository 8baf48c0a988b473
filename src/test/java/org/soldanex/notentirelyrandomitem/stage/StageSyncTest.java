/*
 * Checks that a started team sees a per-team boss bar that follows the neri bossbar command.
 */
package org.soldanex.notentirelyrandomitem.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

/** What a started team sees each second: its boss bar, while it is enabled. */
class StageSyncTest {

    @Test
    void bossBarPerTeamWhileEnabled() {
        ServerConfig.DEFAULT_BOSS_BAR.set(true);
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Ivy", 2);
        server.runTicks(20);

        assertEquals(1, player.bossBars.size());
        // After 20 ticks of the 400-tick first interval, 380 remain, which the bar shows as Next:
        // 19s.
        assertTrue(player.bossBars.iterator().next().getName().getString().startsWith("Sprout  |  Next: 19s"));

        TestHost.run(player, "neri bossbar off");
        // Within one second of the off command, the bar is gone, and it returns a second after on.
        server.runTicks(20);
        assertTrue(player.bossBars.isEmpty());
        TestHost.run(player, "neri bossbar on");
        server.runTicks(20);
        assertEquals(1, player.bossBars.size());
    }
}
