package org.soldanex.notentirelyrandomitem.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Team;

/**
 * Resolves a "team key" for a player. The key format is either
 * {@code "team:<name>"} for vanilla scoreboard-team members or {@code "player:<uuid>"}
 * for players without a team.
 */
public class TeamHelper {

    /** Team key for a player. Always non-null. */
    public static String getKey(ServerPlayer player) {
        Team team = player.getTeam();
        // A team member's key depends only on the team name, so every member of the same team
        // resolves to the same key.
        if (team != null) return "team:" + team.getName();
        return "player:" + player.getStringUUID();
    }

    /** Currently-online players whose team/solo key equals {@code key}. */
    public static List<ServerPlayer> getPlayersForKey(String key, MinecraftServer server) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Each player's key is recomputed on every call, so the result follows current team
            // membership and not any cached value.
            if (getKey(p).equals(key)) result.add(p);
        }
        return result;
    }
}
