/*
 * Describes one weighted void miner loot entry (an item or a mob) with a count range and optional
 * dimension and biome filters, which isActiveIn checks against a level and position.
 */
package org.soldanex.notentirelyrandomitem.voidminer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public record VoidMinerLootEntry(
        EntryType type,
        @Nullable Item item,
        @Nullable EntityType<?> entity,
        int weight,
        int countMin,
        int countMax,
        @Nullable ResourceKey<Level> dimension,
        @Nullable ResourceKey<Biome> biome
) {
    public enum EntryType { ITEM, MOB }

    /**
     * A null dimension or biome places no limit, and both filters must pass, so an entry with both
     * set applies only in that biome inside that dimension.
     */
    public boolean isActiveIn(ServerLevel level, BlockPos pos) {
        if (dimension != null && !level.dimension().equals(dimension)) return false;
        if (biome     != null && !level.getBiome(pos).is(biome))       return false;
        return true;
    }
}
