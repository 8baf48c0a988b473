/*
 * Supplies a chunk generator that leaves every chunk empty: terrain filling, surface, carving,
 * decoration and initial mob spawning all do nothing, while biomes still come from a configured
 * biome source. When the configured scale is not 1, the generator wraps that source in a nested
 * biome source that divides the horizontal query coordinates, so biome regions grow larger. The
 * codec stores the unwrapped source plus the scale, and the constructor rebuilds the wrapper on
 * every decode, so the wrapper itself is never serialized.
 */
package org.soldanex.notentirelyrandomitem.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class VoidChunkGenerator extends ChunkGenerator {

    /**
     * Encodes originalBiomeSource rather than the possibly wrapped source handed to super, so
     * encoding never reaches the wrapper's throwing codec(). A missing biome_scale decodes as 1.0,
     * which means no wrapping.
     */
    public static final MapCodec<VoidChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.originalBiomeSource),
                    Codec.FLOAT.optionalFieldOf("biome_scale", 1.0f).forGetter(g -> g.biomeScale)
            ).apply(instance, VoidChunkGenerator::new)
    );

    private final BiomeSource originalBiomeSource;
    private final float biomeScale;

    public VoidChunkGenerator(BiomeSource biomeSource, float biomeScale) {
        // Only an exact 1.0 skips the wrapper; a scale such as 1.0001 still wraps and adds a
        // coordinate division to every biome query.
        super(biomeScale != 1.0f ? new ScaledBiomeSource(biomeSource, biomeScale) : biomeSource);
        this.originalBiomeSource = biomeSource;
        this.biomeScale = biomeScale;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        // Returns the chunk it was given, already completed, so no blocks are placed and no
        // asynchronous work is scheduled.
        return CompletableFuture.completedFuture(chunk);
    }

    // No surface pass; generated chunks are left untouched.
    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structures, RandomState random, ChunkAccess chunk) {
    }

    /**
     * No carving pass, so caves and ravines never cut into the empty chunk.
     */
    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager, StructureManager structures, ChunkAccess chunk) {
    }

    /**
     * No features or decorations are placed, even though biomes are still assigned.
     */
    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }

    // No initial mob spawning during chunk generation.
    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    /**
     * Sea level sits one block above the minimum Y of -64 that getMinY reports.
     */
    @Override
    public int getSeaLevel() {
        return -63;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    /**
     * Reports height 0 for every column and heightmap type, whatever the query, because the
     * generator places no blocks.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return 0;
    }

    /**
     * An empty column with a minimum Y of 0, matching the absence of generated blocks.
     */
    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        return new NoiseColumn(0, new BlockState[]{});
    }

    /**
     * Shows the active scale, so the debug screen tells whether biome queries are being stretched.
     */
    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
        info.add("Void generator (biome_scale=" + biomeScale + ")");
    }

    /**
     * Wraps the original biome source so that the x and z query coordinates are divided by {@code scale}.
     * With scale=4, each biome stretches 4 times as far along x and z, producing larger biome patches.
     */
    private static final class ScaledBiomeSource extends BiomeSource {

        private final BiomeSource wrapped;
        private final float scale;

        ScaledBiomeSource(BiomeSource wrapped, float scale) {
            this.wrapped = wrapped;
            this.scale = scale;
        }

        /**
         * Reports the wrapped source's biome set unchanged, because scaling changes only where
         * biomes appear, not which ones can appear.
         */
        @Override
        protected Stream<Holder<Biome>> collectPossibleBiomes() {
            return wrapped.possibleBiomes().stream();
        }

        /**
         * VoidChunkGenerator's codec writes the original source and biome_scale instead of this
         * wrapper, so this method is not needed for saving the generator.
         */
        @Override
        protected MapCodec<? extends BiomeSource> codec() {
            throw new UnsupportedOperationException("ScaledBiomeSource is not directly serializable");
        }

        /**
         * Divides in float and casts, which truncates toward zero: with scale 4, x=10 becomes 2
         * and x=-10 becomes -2. The y coordinate passes through untouched, so only horizontal
         * biome size changes.
         */
        @Override
        public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
            return wrapped.getNoiseBiome((int) (x / scale), y, (int) (z / scale), sampler);
        }
    }
}
