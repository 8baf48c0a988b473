/*
 * One scatter charge category: an id, radius, fill chance, texture name and a weighted block list.
 * randomBlock picks a block with probability proportional to its weight.
 */
package org.soldanex.notentirelyrandomitem.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;

public class ScatterChargeCategory {

    /**
     * One block choice and its relative weight.
     */
    public record WeightedBlock(Block block, int weight) {}

    private final Identifier              id;
    private final int                     radius;
    private final double                  fillChance;
    private final String              texture;
    private final List<WeightedBlock>     blocks;
    private final int                     totalWeight;

    public ScatterChargeCategory(Identifier id, int radius, double fillChance,
                                 String texture, List<WeightedBlock> blocks) {
        this.id          = id;
        this.radius     = radius;
        this.fillChance = fillChance;
        this.texture    = texture;
        this.blocks = blocks;
        // The total is computed once here, and the list is kept as passed, not copied.
        this.totalWeight = blocks.stream().mapToInt(WeightedBlock::weight).sum();
    }

    public Identifier getId() { return id; }
    public int getRadius() { return radius; }
    public double getFillChance() { return fillChance; }
    public String getTexture() { return texture; }

    @Nullable
    public Block randomBlock(RandomSource random) {
        // An empty list or a zero total weight yields null, and the caller skips that position.
        if (blocks.isEmpty() || totalWeight == 0) return null;
        // Weights 3 and 1 give total 4: rolls 0–2 stop on the first entry, while roll 3 hits 0 and
        // then -1, picking the second.
        int roll = random.nextInt(totalWeight);
        for (WeightedBlock entry : blocks) {
            roll -= entry.weight();
            if (roll < 0) return entry.block();
        }
        // Returns the last entry if the loop ends without picking one.
        return blocks.get(blocks.size() - 1).block();
    }
}
