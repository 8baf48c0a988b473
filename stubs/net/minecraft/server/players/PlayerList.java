// Stand-in for Minecraft's PlayerList: the online players; logs players in (as they left, else at the overworld spawn) and out; respawns the dead.
package net.minecraft.server.players;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Each player is stored as a JSON <uuid>.json file, whereas Minecraft writes an NBT <uuid>.dat
 * file per player.
 */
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
        JsonObject saved = readPlayerData(uuid);
        if (saved != null) {
            ServerLevel left = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(saved.get("dimension").getAsString())));
            if (left != null) level = left;
        }
        ServerPlayer player = new ServerPlayer(server, level, uuid, name);
        if (saved != null) player.load(new ValueInput(saved));
        else player.snapTo(0.5, level.getGenerator().getSeaLevel() + 1, 0.5, 0f, 0f);
        players.add(player);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host entry: the player leaves (PlayerLoggedOutEvent first, while still in the world; then, if it is the client's, LoggingOut). */
    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (FMLEnvironment.getDist() == Dist.CLIENT && player == Minecraft.getInstance().level.player()) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        // Leaving saves nothing here, unlike Minecraft, which saves the player on logout; only
        // saveAll writes player files.
        players.remove(player);
        player.discard();
    }

    /** Host entry: the player dies (LivingDeathEvent, no killer) and comes back at their respawn point, else at the overworld spawn. */
    public void dieAndRespawn(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, new DamageSource(null)));
        player.stopRiding();
        LevelData.RespawnData r = player.getRespawnConfig() == null ? null : player.getRespawnConfig().respawnData();
        ServerLevel level = r == null ? null : server.getLevel(r.dimension());
        // The same player object is moved, the spawn block is not checked and no
        // PlayerRespawnEvent is posted, unlike Minecraft, which builds a new ServerPlayer and
        // fires that event.
        if (level != null) {
            player.teleportTo(level, r.pos().getX() + 0.5, r.pos().getY(), r.pos().getZ() + 0.5, Set.of(), r.yaw(), r.pitch(), false);
        } else {
            ServerLevel overworld = server.overworld();
            player.teleportTo(overworld, 0.5, overworld.getGenerator().getSeaLevel() + 1, 0.5, Set.of(), 0f, 0f, false);
        }
    }

    /** Writes each online player's dimension and entity data (position, inventory, respawn point...) for their next login. */
    public void saveAll() {
        for (ServerPlayer player : players) {
            JsonObject data = new JsonObject();
            data.addProperty("dimension", player.level().dimension().identifier().toString());
            player.saveWithoutId(new ValueOutput(data));
            try {
                Files.createDirectories(playerData(player.getUUID()).getParent());
                Files.writeString(playerData(player.getUUID()), data.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private Path playerData(UUID uuid) { return server.getWorldPath().resolve("playerdata").resolve(uuid + ".json"); }

    @Nullable
    private JsonObject readPlayerData(UUID uuid) {
        try {
            Path file = playerData(uuid);
            return Files.isRegularFile(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }
}
