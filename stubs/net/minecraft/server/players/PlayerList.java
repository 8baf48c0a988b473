// Stand-in for Minecraft's PlayerList: the online players; logs players in (into the overworld) and out.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Host entry: a player named name joins at the overworld spawn (offline-mode UUID from the name). */
    public ServerPlayer login(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, uuid, name);
        player.snapTo(0.5, level.getGenerator().getSeaLevel() + 1, 0.5, 0f, 0f);
        players.add(player);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host entry: the player leaves (PlayerLoggedOutEvent first, while still in the world). */
    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.discard();
    }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }
}
