package org.soldanex.notentirelyrandomitem.pool;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * One weighted choice in an ItemPool; entries with weight at or below zero are never chosen.
 */
public interface PoolEntry {
    int getWeight();
    /**
     * May return an empty stack; callers must treat that as no reward.
     */
    ItemStack generate(ServerPlayer player);

    /** Short human-readable label for this entry. */
    default String describe() { return getClass().getSimpleName(); }

    /** Returns a list of problems detected with this entry, or empty if valid. */
    default List<String> validate(MinecraftServer server) { return List.of(); }
}
