package org.soldanex.notentirelyrandomitem.block;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.Fluid;

/**
 * A liquid category defines a fluid, the footprint of the placement area,
 * which stages / dimensions / biomes it is allowed in, and how often it fires.
 * <p>
 * Loaded from {@code data/notentirelyrandomitem/liquid_categories/*.json} via
 * {@link LiquidCategoryRegistry}.
 */
public class LiquidCategory {

    private final Identifier id;
    private final Item icon;
    private final Fluid fluid;

    /** Width of the placement area in blocks. */
    private final int width;

    /** Length of the placement area in blocks. */
    private final int length;

    /**
     * Minimum stage index required to use this category.
     * {@code -1} means no minimum.
     */
    private final int minStage;

    /**
     * Maximum stage index until which this category is available.
     * {@code -1} means no maximum.
     */
    private final int maxStage;

    /**
     * Dimensions where this category is allowed. Empty = all dimensions.
     * Populated from {@code "dimensions": ["minecraft:overworld", ...]} in the JSON.
     */
    private final List<Identifier> dimensions;

    /** Allowed biomes. Empty = all biomes allowed. */
    private final List<Identifier> biomes;

    /** How many ticks between placements. {@code -1} = not set. */
    private final int intervalTicks;

    /** Energy cost per placement. {@code 0} = free. */
    private final int energyCost;

    /**
     * Lists are stored as given; the registry passes fresh lists built per file.
     */
    public LiquidCategory(Identifier id, Item icon, Fluid fluid,
                          int width, int length,
                          int minStage, int maxStage,
                          List<Identifier> dimensions, List<Identifier> biomes,
                          int intervalTicks, int energyCost) {
        this.id            = id;
        this.icon          = icon;
        this.fluid         = fluid;
        this.width         = width;
        this.length        = length;
        this.minStage      = minStage;
        this.maxStage      = maxStage;
        this.dimensions    = dimensions;
        this.biomes        = biomes;
        this.intervalTicks = intervalTicks;
        this.energyCost    = energyCost;
    }

    public Identifier getId()    { return id; }
    public Item getIcon()        { return icon; }
    public Fluid getFluid()      { return fluid; }
    public int getWidth()        { return width; }
    public int getLength()       { return length; }
    public int getIntervalTicks() { return intervalTicks; }
    /** Energy cost per placement (0 = free). */
    public int getEnergyCost()    { return energyCost; }
    public boolean requiresEnergy() { return energyCost > 0; }

    /** Minimum stage index required (-1 = no minimum). */
    public int getMinStage() { return minStage; }

    /**
     * @return {@code true} if this category is allowed at the given stage index.
     */
    public boolean isAvailableAt(int stageIndex) {
        // A negative bound disables that side; both bounds are inclusive, so min 2 and max 4
        // accept 2, 3 and 4.
        if (minStage >= 0 && stageIndex < minStage) return false;
        if (maxStage >= 0 && stageIndex > maxStage) return false;
        return true;
    }

    /**
     * @return {@code true} if this category is allowed in the given dimension.
     */
    public boolean isAvailableIn(Identifier dim) {
        // An empty list means every dimension is allowed.
        return dimensions.isEmpty() || dimensions.contains(dim);
    }

    /**
     * @return {@code true} if this category may spawn in the given biome.
     */
    public boolean isAvailableInBiome(Holder<Biome> biome) {
        // Biome ids are matched as keys, so an id for a biome that does not exist just never
        // matches.
        if (biomes.isEmpty()) return true;
        for (Identifier id : biomes) {
            if (biome.is(ResourceKey.create(Registries.BIOME, id))) return true;
        }
        return false;
    }
}
