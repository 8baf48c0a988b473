/*
 * Moves each player onto their team's platform in the NERI dimension the first time they log in
 * while the custom world is enabled. The team's progress entry in the saved data supplies the
 * platform position and records whether the platform was built, so it is generated once per team.
 * The player's own flag is set last, so any early return leaves that player to be handled on a
 * later login.
 */
package org.soldanex.notentirelyrandomitem.event;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.data.TeamProgress;
import org.soldanex.notentirelyrandomitem.data.TeamStageData;
import org.soldanex.notentirelyrandomitem.util.TeamHelper;
import org.soldanex.notentirelyrandomitem.world.NeriDimension;
import org.soldanex.notentirelyrandomitem.world.PlatformGenerator;

public class PlayerSpawnHandler {

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ServerConfig.CUSTOM_WORLD_ENABLED.get()) return;

        MinecraftServer server = player.level().getServer();
        TeamStageData data = TeamStageData.get(server);

        // Returning players stay wherever they logged out; only the first successful login moves
        // them.
        if (data.isPlayerInitialized(player.getUUID())) return;

        ServerLevel neriLevel = server.getLevel(NeriDimension.KEY);
        if (neriLevel == null) {
            NotEntirelyRandomItem.LOGGER.error("NERI dimension not found! Is the mod loaded correctly?");
            return;
        }

        String key = TeamHelper.getKey(player);
        TeamProgress progress = data.getOrCreateWithPlatform(key, 0);

        int cx = progress.getPlatformX();
        int cz = progress.getPlatformZ();
        int configY = ServerConfig.PLATFORM_Y.get();

        // Teammates share one progress entry, so only the first of them to log in builds the
        // platform. setDirty makes the saved data persist the new flag.
        if (!progress.isPlatformGenerated()) {
            PlatformGenerator.generate(neriLevel, cx, configY, cz);
            progress.markPlatformGenerated(configY);
            data.setDirty();
        }

        int y = progress.getPlatformY(configY);

        // Center of platform
        double spawnX = cx + 0.5;
        // The spawn point is centred on the platform's block, one block above its surface: a
        // platform at x 100, y 64, z -50 puts the player at (100.5, 65, -49.5).
        double spawnY = y + 1;
        double spawnZ = cz + 0.5;

        // An empty relative-movement set makes all three coordinates absolute.
        player.teleportTo(neriLevel, spawnX, spawnY, spawnZ, Set.of(), 0f, 0f, false);

        // Cross-dimension spawn point via RespawnData
        player.setRespawnPosition(
                new ServerPlayer.RespawnConfig(
                        LevelData.RespawnData.of(
                                NeriDimension.KEY,
                                new BlockPos(cx, y + 1, cz),
                                0f, 0f
                        ),
                        true
                ),
                false
        );

        data.markPlayerInitialized(player.getUUID());
        NotEntirelyRandomItem.LOGGER.info("Spawned player {} on NERI platform at ({}, {}, {})",
                player.getName().getString(), cx, y + 1, cz);
    }
}
