/*
 * Immutable description of one mob-spawning category taken from data. It holds the filter icon,
 * the valid floor blocks, the minimum room, the light rule, the mob cap, the stage window, the
 * allowed biomes and dimensions, the fuel items, the energy cost and a weighted mob list. Callers
 * use the availability checks and then draw a mob with randomMob, which walks the weights against
 * a total computed once in the constructor.
 */
package org.soldanex.notentirelyrandomitem.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public class MobCategory {

    public enum LightMode { DARK, BRIGHT, ANY }

    public record WeightedMob(EntityType<?> type, int weight) {}

    public record RoomRequirement(int x, int y, int z) {}

    private final Identifier id;
    private final Item icon;
    private final List<Block> floorBlocks;
    private final RoomRequirement minRoom;
    private final LightMode light;
    private final int maxMobs;
    private final int intervalTicks; // -1 = not set
    private final int minStage;   // -1 = no minimum stage
    private final int maxStage;   // -1 = no maximum stage
    private final List<Identifier> biomes;
    private final List<Identifier> dimensions;
    private final List<Item> fuel;
    private final List<WeightedMob> mobs;
    /**
     * Sum of all mob weights, fixed at construction; it is the bound for randomMob's roll.
     */
    private final int totalWeight;
    private final boolean requireIcon;
    private final int energyCost;

    public MobCategory(Identifier id, Item icon, List<Block> floorBlocks,
                       RoomRequirement minRoom, LightMode light, int maxMobs,
                       int intervalTicks, int minStage, int maxStage, List<Identifier> biomes,
                       List<Identifier> dimensions, List<Item> fuel, List<WeightedMob> mobs,
                       boolean requireIcon, int energyCost) {
        this.id = id;
        this.icon = icon;
        // The lists are copied, so later edits to the caller's lists do not reach the category.
        this.floorBlocks = List.copyOf(floorBlocks);
        this.minRoom = minRoom;
        this.light = light;
        this.maxMobs = maxMobs;
        this.intervalTicks = intervalTicks;
        this.minStage = minStage;
        this.maxStage = maxStage;
        this.biomes = List.copyOf(biomes);
        this.dimensions = List.copyOf(dimensions);
        this.fuel = List.copyOf(fuel);
        this.mobs = List.copyOf(mobs);
        this.totalWeight = mobs.stream().mapToInt(WeightedMob::weight).sum();
        this.requireIcon = requireIcon;
        this.energyCost = energyCost;
    }

    public Identifier getId() { return id; }
    public Item getIcon() { return icon; }
    public boolean isRequireIcon() { return requireIcon; }
    public List<Block> getFloorBlocks() { return floorBlocks; }
    public RoomRequirement getMinRoom() { return minRoom; }
    public LightMode getLight() { return light; }
    public int getMaxMobs() { return maxMobs; }
    public int getIntervalTicks() { return intervalTicks; }
    public List<Item> getFuel() { return fuel; }
    /**
     * An empty fuel list means no fuel is needed.
     */
    public boolean requiresFuel() { return !fuel.isEmpty(); }
    public boolean acceptsFuel(Item item) { return fuel.contains(item); }
    public int getEnergyCost() { return energyCost; }
    public boolean requiresEnergy() { return energyCost > 0; }

    public int getMinStage() { return minStage; }

    /**
     * A bound of -1 is ignored, and both bounds are inclusive. Example: minStage 2 with maxStage 4
     * accepts stages 2 to 4 and rejects stages 1 and 5.
     */
    public boolean isAvailableAt(int stageIndex) {
        if (minStage >= 0 && stageIndex < minStage) return false;
        if (maxStage >= 0 && stageIndex > maxStage) return false;
        return true;
    }

    /**
     * An empty list allows every dimension.
     */
    public boolean isAvailableIn(Identifier dim) {
        return dimensions.isEmpty() || dimensions.contains(dim);
    }

    /**
     * An empty list allows every biome; otherwise the holder must match one of the listed ids as a
     * biome registry key.
     */
    public boolean isAvailableInBiome(Holder<Biome> biome) {
        if (biomes.isEmpty()) return true;
        for (Identifier biomeId : biomes) {
            if (biome.is(ResourceKey.create(
                    Registries.BIOME, biomeId))) return true;
        }
        return false;
    }

    public boolean isFloorBlock(Block block) {
        return floorBlocks.contains(block);
    }

    @Nullable
    public EntityType<?> randomMob(RandomSource random) {
        if (mobs.isEmpty()) return null;
        // Math.max keeps nextInt's bound positive even if the weights sum to 0.
        int roll = random.nextInt(Math.max(1, totalWeight));
        // Subtracts each weight until the roll goes negative. Example: weights 3 and 1 give
        // totalWeight 4, so rolls 0 to 2 pick the first mob and roll 3 picks the second.
        for (WeightedMob mob : mobs) {
            roll -= mob.weight();
            if (roll < 0) return mob.type();
        }
        // Reached only when the loop ends without a pick, as with non-positive weights; the last
        // mob is returned.
        return mobs.get(mobs.size() - 1).type();
    }
}
