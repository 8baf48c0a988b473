/*
 * Picks one entry from a list by weight and lets it make the stack. Entries with weight zero or
 * less never win and add nothing to the total.
 */
package org.soldanex.notentirelyrandomitem.pool;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemPool {

    private final List<PoolEntry> entries;
    private final int totalWeight;

    public List<PoolEntry> getEntries() { return entries; }

    public ItemPool(List<PoolEntry> entries) {
        this.entries     = entries;
        // Non-positive weights are skipped when rolling, so they don't count here either
        this.totalWeight = entries.stream().mapToInt(PoolEntry::getWeight).filter(w -> w > 0).sum();
    }

    public ItemStack roll(ServerPlayer player) {
        if (entries.isEmpty() || totalWeight == 0) return ItemStack.EMPTY;

        // With weights 3, 0 and 5 the total is 8; r of 0 to 2 picks the first entry, the zero
        // weight is skipped, and r of 3 to 7 picks the third.
        int r = player.getRandom().nextInt(totalWeight);
        int cumulative = 0;
        for (PoolEntry entry : entries) {
            int w = entry.getWeight();
            if (w <= 0) continue;
            cumulative += w;
            if (r < cumulative) {
                return entry.generate(player);
            }
        }
        // Reached only if the weights returned now add up to less than the total summed in the
        // constructor.
        return ItemStack.EMPTY;
    }
}
