// Stand-in for Minecraft's Commands: the server's dispatcher (with the vanilla weather command) and typed-line runs.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;

import org.slf4j.Logger;

/**
 * The dispatcher here holds only the weather command, while Minecraft's registers every vanilla
 * command.
 */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int WEATHER_TICKS = 6000;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Minecraft's weather command takes an optional duration and picks a random one when none
        // is given. Here each branch takes no argument and always sets a fixed 6000-tick duration.
        dispatcher.register(literal("weather")
                .requires(hasPermission(new PermissionCheck.Require(Permissions.COMMANDS_GAMEMASTER)))
                .then(literal("clear").executes(c -> setWeather(c.getSource(), "clear", WEATHER_TICKS, 0, false, false)))
                .then(literal("rain").executes(c -> setWeather(c.getSource(), "rain", 0, WEATHER_TICKS, true, false)))
                .then(literal("thunder").executes(c -> setWeather(c.getSource(), "thunder", 0, WEATHER_TICKS, true, true))));
    }

    private static int setWeather(CommandSourceStack source, String name, int clearTime, int rainTime,
                                  boolean raining, boolean thundering) {
        source.getLevel().setWeatherParameters(clearTime, rainTime, raining, thundering);
        source.sendSuccess(() -> Component.literal("Set the weather to " + name), true);
        return WEATHER_TICKS;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(PermissionCheck check) {
        return source -> check.check(source.getPermissionLevel());
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a typed line ("/" optional) after posting CommandEvent, whose parse a listener may swap or cancel. */
    public void performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        CommandEvent event = NeoForge.EVENT_BUS.post(new CommandEvent(dispatcher.parse(command, source)));
        if (event.isCanceled()) return;
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            source.sendFailure(Component.literal(e.getContext()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
