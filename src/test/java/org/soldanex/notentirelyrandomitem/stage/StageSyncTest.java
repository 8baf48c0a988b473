package org.soldanex.notentirelyrandomitem.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.client.ClientStageData;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.network.S2CStageUpdatePacket;

/** What a started team sees each second: its boss bar, and the stage packet decoded on the client. */
class StageSyncTest {

    @Test
    void bossBarPerTeamWhileEnabledAndStagePacketReachesTheClient() {
        ServerConfig.DEFAULT_BOSS_BAR.set(true);
        MinecraftServer server = TestHost.boot(Dist.CLIENT);
        ServerPlayer player = TestHost.join(server, "Ivy", 2);
        server.runTicks(20);

        assertEquals(1, player.bossBars.size());
        assertTrue(player.bossBars.iterator().next().getName().getString().startsWith("Sprout  |  Next: 19s"));
        assertTrue(player.connection.sent.stream().anyMatch(p -> p instanceof S2CStageUpdatePacket s && s.started()));
        assertTrue(ClientStageData.INSTANCE.hasData() && ClientStageData.INSTANCE.isStarted());
        assertEquals("Sprout", ClientStageData.INSTANCE.getStageName());
        assertEquals(400, ClientStageData.INSTANCE.getIntervalTicks());
        assertEquals(380, ClientStageData.INSTANCE.getTicksUntilNext());

        TestHost.run(player, "neri bossbar off");
        server.runTicks(20);
        assertTrue(player.bossBars.isEmpty());
        TestHost.run(player, "neri bossbar on");
        server.runTicks(20);
        assertEquals(1, player.bossBars.size());
    }
}
