package org.soldanex.notentirelyrandomitem.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A weighted group of blocks loaded from a data pack JSON file under block_categories/.
 */
public class BlockCategory {

    /**
     * Weight is at least 1 when built by the registry.
     */
    public record WeightedBlock(Block block, int weight) {}

    private final Identifier id;
    private final Item icon;
    private final List<WeightedBlock> entries;
    private final int totalWeight;
    private final int minStage;
    private final int maxStage;
    private final List<Identifier> dimensions;
    private final List<Identifier> biomes;
    private final int intervalTicks; // -1 = not set

    @Nullable
    private final ResourceKey<LootTable> brushableLootTable; // null = none

    /**
     * Energy cost of this category. 0 means no energy is required.
     */
    private final int energyCost;

    public BlockCategory(Identifier id, Item icon, List<WeightedBlock> entries,
                         int minStage, int maxStage,
                         List<Identifier> dimensions, List<Identifier> biomes,
                         int intervalTicks,
                         @Nullable ResourceKey<LootTable> brushableLootTable,
                         int energyCost) {
        this.id = id;
        this.icon = icon;
        this.entries = entries;
        // Summed once at construction, so the entries list must not change afterwards or random
        // picks will skew.
        this.totalWeight = entries.stream().mapToInt(WeightedBlock::weight).sum();
        this.minStage = minStage;
        this.maxStage = maxStage;
        this.dimensions = dimensions;
        this.biomes = biomes;
        this.intervalTicks = intervalTicks;
        this.brushableLootTable = brushableLootTable;
        this.energyCost = energyCost;
    }

    public Identifier getId() { return id; }

    /** The item that identifies this category. */
    public Item getIcon() { return icon; }

    /** Ticks between block placements (-1 = not set). */
    public int getIntervalTicks() { return intervalTicks; }

    /** Loot table for brushable blocks, or null if none is set. */
    @Nullable
    public ResourceKey<LootTable> getBrushableLootTable() { return brushableLootTable; }

    /** Energy cost of this category (0 = free). */
    public int getEnergyCost() { return energyCost; }
    public boolean requiresEnergy() { return energyCost > 0; }

    /**
     * Returns the minimum stage index at which this category can appear,
     * or -1 if there is no minimum requirement.
     */
    public int getMinStage() { return minStage; }

    public boolean isAvailableAt(int stageIndex) {
        // A negative bound means that side is open, so minStage -1 and maxStage 2 accept every
        // stage up to and including 2.
        if (minStage >= 0 && stageIndex < minStage) return false;
        if (maxStage >= 0 && stageIndex > maxStage) return false;
        return true;
    }

    public boolean isAvailableIn(Identifier dim) {
        // An empty dimension list means the category is allowed in every dimension.
        return dimensions.isEmpty() || dimensions.contains(dim);
    }

    public boolean isAvailableInBiome(Holder<Biome> biome) {
        // An empty biome list means the category is allowed in every biome; otherwise any listed
        // biome matching is enough.
        if (biomes.isEmpty()) return true;
        for (Identifier biomeId : biomes) {
            if (biome.is(ResourceKey.create(Registries.BIOME, biomeId))) return true;
        }
        return false;
    }

    @Nullable
    public Block randomBlock(RandomSource random) {
        if (entries.isEmpty()) return null;
        // totalWeight is always positive here because the registry drops empty categories and
        // clamps every weight to at least 1; a category built elsewhere with empty entries returns
        // early above, but zero total weight would make nextInt throw.
        int roll = random.nextInt(totalWeight);
        for (WeightedBlock entry : entries) {
            roll -= entry.weight();
            // Walks the cumulative weights: with weights 3 and 1, rolls 0-2 pick the first block
            // and roll 3 picks the second.
            if (roll < 0) return entry.block();
        }
        // Not reached when totalWeight matches the entry weights; kept so the method still returns
        // a block if the loop falls through.
        return entries.get(entries.size() - 1).block();
    }
}
