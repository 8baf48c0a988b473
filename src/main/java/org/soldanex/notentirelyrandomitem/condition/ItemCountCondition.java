/*
 * Unlock condition met once the team's running total of items given reaches a fixed count.
 */
package org.soldanex.notentirelyrandomitem.condition;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.soldanex.notentirelyrandomitem.data.TeamProgress;

public class ItemCountCondition implements UnlockCondition {

    private final int count;

    public ItemCountCondition(int count) {
        this.count = count;
    }

    @Override
    public boolean isMet(ServerPlayer representative, TeamProgress progress, MinecraftServer server) {
        // The test is inclusive: with count 500 it is met at exactly 500 items, and a count of
        // zero or less is met at once.
        return progress.getTotalItemsGiven() >= count;
    }

    @Override
    public String type() { return "item_count"; }

    /**
     * Reports the count as the target in place of the interface's -1.
     */
    @Override
    public int target() { return count; }
}
