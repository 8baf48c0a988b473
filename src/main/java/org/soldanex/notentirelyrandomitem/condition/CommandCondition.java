package org.soldanex.notentirelyrandomitem.condition;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.soldanex.notentirelyrandomitem.data.TeamProgress;

/**
 * Command-based condition: unlocked by a command.
 * Always returns false; the unlock is triggered externally via the command.
 */
public class CommandCondition implements UnlockCondition {

    /**
     * Stateless, so a single shared instance serves every use.
     */
    public static final CommandCondition INSTANCE = new CommandCondition();

    private CommandCondition() {}

    @Override
    public boolean isMet(ServerPlayer representative, TeamProgress progress, MinecraftServer server) {
        // This condition is never satisfied by polling.
        return false;
    }

    @Override
    public String type() { return "command"; }
}
