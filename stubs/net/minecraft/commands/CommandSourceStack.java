// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console), where, and at what level.
package net.minecraft.commands;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public class CommandSourceStack {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable private final ServerPlayer player;
    private final int permissionLevel;
    /** What a console source (no player) was told, one line each; copies made by withLevel share it. */
    public final List<String> consoleLines;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable ServerPlayer player, int permissionLevel) {
        this(server, level, player, permissionLevel, new ArrayList<>());
    }

    private CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable ServerPlayer player,
                               int permissionLevel, List<String> consoleLines) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.consoleLines = consoleLines;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    @Nullable public ServerPlayer getPlayer() { return player; }

    public int getPermissionLevel() { return permissionLevel; }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(server, level, player, permissionLevel, consoleLines);
    }

    /**
     * broadcastToAdmins is ignored here. In Minecraft, a true value also echoes the message to
     * other operators, and feedback obeys silent sources and the feedback gamerule.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        deliver(message.get());
    }

    /**
     * Minecraft colours failures red; here the message goes out unstyled.
     */
    public void sendFailure(Component message) {
        deliver(message);
    }

    private void deliver(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            consoleLines.add(message.getString());
            LOGGER.info(message.getString());
        }
    }
}
