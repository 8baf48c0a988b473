/*
 * Unlock condition met once the team's elapsed tick counter reaches a fixed number of ticks.
 */
package org.soldanex.notentirelyrandomitem.condition;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.soldanex.notentirelyrandomitem.data.TeamProgress;

public class TimeCondition implements UnlockCondition {

    private final long ticks;

    public TimeCondition(long ticks) {
        this.ticks = ticks;
    }

    @Override
    public boolean isMet(ServerPlayer representative, TeamProgress progress, MinecraftServer server) {
        // Compares the full long value; only the reported target is narrowed.
        return progress.getTicksElapsed() >= ticks;
    }

    @Override
    public String type() { return "time"; }

    /**
     * Clamped because the long can exceed int range; for example, 3000000000 ticks reports
     * 2147483647.
     */
    @Override
    public int target() { return (int) Math.min(Integer.MAX_VALUE, ticks); }
}
