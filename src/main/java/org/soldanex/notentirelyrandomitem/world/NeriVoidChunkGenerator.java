package org.soldanex.notentirelyrandomitem.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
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
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Custom chunk generator for the NERI Void dimension.
 *
 * <p><b>Terrain:</b> pure void — no blocks are ever filled in.
 *
 * <p><b>Biome source:</b> wraps the configured biome source. Within a fixed radius of the
 * origin the configured {@code spawn_biome} is returned; elsewhere the wrapped source is
 * sampled, with coordinates divided by {@code biome_size}.
 *
 * <p><b>Overridden stages:</b>
 * <ul>
 *   <li>{@code createBiomes} — fills chunk biomes from the wrapping biome source</li>
 *   <li>{@code fillFromNoise} — NEVER fills solid blocks; chunks are always air</li>
 *   <li>{@code buildSurface} — skipped entirely</li>
 *   <li>{@code applyCarvers} — skipped (nothing to carve in air)</li>
 *   <li>{@code spawnOriginalMobs} — skipped</li>
 *   <li>{@code applyBiomeDecoration} — skipped, so no features are placed</li>
 *   <li>{@code getBaseHeight / getBaseColumn} — report {@code minY} and an empty column</li>
 * </ul>
 */
public class NeriVoidChunkGenerator extends NoiseBasedChunkGenerator {

    public static final MapCodec<NeriVoidChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(
        instance -> instance.group(
            BiomeSource.CODEC.fieldOf("biome_source")
                .forGetter(g -> g.rawBiomeSource),
            NoiseGeneratorSettings.CODEC.fieldOf("settings")
                .forGetter(NoiseBasedChunkGenerator::generatorSettings),
            Codec.floatRange(0.01f, 100f).optionalFieldOf("biome_size", 1.0f)
                .forGetter(g -> g.biomeSize),
            Identifier.CODEC.optionalFieldOf("spawn_biome", Identifier.parse("minecraft:plains"))
                .forGetter(g -> g.spawnBiome)
        ).apply(instance, NeriVoidChunkGenerator::new)
    );

    private final BiomeSource rawBiomeSource;
    private final float biomeSize;
    private final Identifier spawnBiome;

    public NeriVoidChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings,
                                   float biomeSize, Identifier spawnBiome) {
        // The wrapped source is what the chunk generator uses; rawBiomeSource is kept only so the
        // codec can write the original back out.
        super(new NeriBiomeSource(biomeSource, biomeSize, spawnBiome), settings);
        this.rawBiomeSource = biomeSource;
        this.biomeSize = biomeSize;
        this.spawnBiome = spawnBiome;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Populate chunk biome data from this generator's biome source.
     */
    @Override
    public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender,
                                                        StructureManager structureManager,
                                                        ChunkAccess protoChunk) {
        // Overriding this makes biome filling use the wrapper, so the spawn override and scaling
        // apply to chunk biome data.
        protoChunk.fillBiomesFromNoise(getBiomeSource(), randomState.sampler());
        return CompletableFuture.completedFuture(protoChunk);
    }

    /**
     * Return the chunk without filling solid blocks — pure void.
     */
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                         StructureManager structureManager,
                                                         ChunkAccess centerChunk) {
        // The chunk is handed back exactly as received, so no terrain blocks are ever placed.
        return CompletableFuture.completedFuture(centerChunk);
    }

    /** No surface blocks to place in a void chunk — skip entirely. */
    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager,
                              RandomState randomState, ChunkAccess protoChunk) {
    }

    /** Nothing to carve in a void chunk — skip entirely. */
    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState,
                              BiomeManager biomeManager, StructureManager structureManager,
                              ChunkAccess chunk) {
    }

    /** No mobs are spawned during chunk generation. */
    @Override
    public void spawnOriginalMobs(WorldGenRegion worldGenRegion) {
    }

    /**
     * Prevent biome decoration from placing blocks into the void.
     */
    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk,
                                      StructureManager structureManager) {
    }

    /**
     * Report the bottom of the world as the base height everywhere.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type,
                              LevelHeightAccessor heightAccessor, RandomState randomState) {
        // A base height of minY at every column means height-based placement sees no ground
        // anywhere.
        return heightAccessor.getMinY();
    }

    /**
     * Return an empty (all-air) noise column starting at {@code minY}.
     */
    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor,
                                      RandomState randomState) {
        // An empty state array means the column holds no blocks at all, which matches the void
        // terrain.
        return new NoiseColumn(heightAccessor.getMinY(), new BlockState[0]);
    }

    @Override
    public void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos) {
        // No noise debug info to show for void terrain.
    }

    // -------------------------------------------------------------------------
    // Inner biome source
    // -------------------------------------------------------------------------

    private static final class NeriBiomeSource extends BiomeSource {

        // Spawn area is centered on origin. Within this many 4×4 biome cells of origin
        // we return the configured spawn_biome so the player has a predictable landing spot.
        static final int  SPAWN_RADIUS_QUARTS = 16;  // 16 × 4 = 64 blocks from origin
        static final int  SPAWN_RADIUS_BLOCKS = SPAWN_RADIUS_QUARTS * 4; // 64

        private final BiomeSource inner;
        private final float scale;
        private final Identifier spawnBiomeLocation;
        private volatile Holder<Biome> resolvedSpawnBiome;
        private final ResourceKey<Biome> spawnBiomeKey;

        NeriBiomeSource(BiomeSource inner, float scale, Identifier spawnBiomeLocation) {
            this.inner = inner;
            this.scale = scale;
            this.spawnBiomeLocation = spawnBiomeLocation;
            // Derive the ResourceKey directly so we can compare against the inner source's holders.
            this.spawnBiomeKey = ResourceKey.create(net.minecraft.core.registries.Registries.BIOME,
                    spawnBiomeLocation);
        }

        @Override
        protected MapCodec<? extends BiomeSource> codec() {
            // We never serialize this inner source (NeriVoidChunkGenerator wraps it with its own
            // codec which holds a reference to the *original* source). Throw rather than invent a
            // fake codec — any accidental serialization of NeriBiomeSource is a bug.
            throw new UnsupportedOperationException("NeriBiomeSource is not serializable");
        }

        @Override
        protected Stream<Holder<Biome>> collectPossibleBiomes() {
            // Only the inner source's biomes are reported as possible, so a spawn biome that the
            // inner source lacks can never be returned.
            return inner.possibleBiomes().stream();
        }

        @Override
        public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
            // The spawn area is a square of plus or minus 16 quarts, which is 64 blocks, and it
            // applies at every height.
            if (Math.abs(quartX) <= SPAWN_RADIUS_QUARTS && Math.abs(quartZ) <= SPAWN_RADIUS_QUARTS) {
                Holder<Biome> spawn = resolvedSpawnBiome;
                if (spawn == null) {
                    // Find the holder in the inner source whose key matches the configured
                    // spawn biome and cache it.
                    spawn = inner.possibleBiomes().stream()
                            .filter(h -> h.is(spawnBiomeKey))
                            .findFirst()
                            .orElse(null);
                    // A race here only repeats the same lookup, because the result is
                    // deterministic. A failed lookup stays null and is searched again on every
                    // later call.
                    resolvedSpawnBiome = spawn;
                }
                // If the spawn biome cannot be found, the spawn area falls through to normal
                // sampling.
                if (spawn != null) return spawn;
            }
            // Casting to int truncates toward zero. With scale 2, quart 5 maps to 2 and quart -5
            // maps to -2.
            int sx = scale != 1.0f ? (int) (quartX / scale) : quartX;
            int sz = scale != 1.0f ? (int) (quartZ / scale) : quartZ;
            return inner.getNoiseBiome(sx, quartY, sz, sampler);
        }

    }
}
