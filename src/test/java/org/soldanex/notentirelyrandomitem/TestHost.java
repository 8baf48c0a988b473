package org.soldanex.notentirelyrandomitem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * Boots the stand-in host with the mod as the loader does, in a fresh world folder. Each test class runs in a JVM of
 * its own (surefire reuseForks=false), so the host's static registries start clean per class.
 */
public final class TestHost {

    private TestHost() {}

    public static MinecraftServer boot() {
        return boot(Dist.DEDICATED_SERVER);
    }

    /** Boots on the dist with extra data/resource pack folders above the mod's own. */
    public static MinecraftServer boot(Dist dist, Path... packs) {
        try {
            // A fresh temp folder per call, so nothing saved by an earlier boot is loaded.
            return ModLoader.boot(Files.createTempDirectory("neri-test"), dist, List.of(packs));
        } catch (IOException e) {
            // Unchecked, so @BeforeAll methods calling boot need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** Logs a player in as the host does (PlayerLoggedInEvent), with the given permission level. */
    public static ServerPlayer join(MinecraftServer server, String name, int permission) {
        ServerPlayer player = server.getPlayerList().login(name);
        player.setPermissionLevel(permission);
        return player;
    }

    /** Types a command line as the player. */
    public static void run(ServerPlayer player, String line) {
        player.level().getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** The chat lines the player has received, as plain text. */
    public static List<String> chat(ServerPlayer player) {
        // getString drops styling, so tests compare only the plain text.
        return player.chat.stream().map(c -> c.getString()).toList();
    }

    /** Whether some chat line of the player contains the text. */
    public static boolean saw(ServerPlayer player, String text) {
        // Substring match: a line with more text around the given text still counts.
        return chat(player).stream().anyMatch(line -> line.contains(text));
    }
}
