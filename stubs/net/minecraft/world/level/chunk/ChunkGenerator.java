// Stand-in for Minecraft's ChunkGenerator: a dimension's biome source and height; CODEC dispatches on "type" via CHUNK_GENERATOR.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public abstract class ChunkGenerator {
    public static final Codec<ChunkGenerator> CODEC = Identifier.CODEC.dispatch("type",
            g -> BuiltInRegistries.CHUNK_GENERATOR.getKey(g.codec()),
            id -> BuiltInRegistries.CHUNK_GENERATOR.getValue(id));

    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public BiomeSource getBiomeSource() { return biomeSource; }

    public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender,
                                                       StructureManager structureManager, ChunkAccess chunk) {
        // Fills on the calling thread and returns an already completed future, whereas vanilla
        // fills biomes on a background executor.
        chunk.fillBiomesFromNoise(biomeSource, randomState.sampler());
        return CompletableFuture.completedFuture(chunk);
    }

    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                                 StructureManager structureManager, ChunkAccess chunk);

    public abstract void buildSurface(WorldGenRegion level, StructureManager structureManager,
                                      RandomState randomState, ChunkAccess chunk);

    public abstract void applyCarvers(WorldGenRegion level, long seed, RandomState randomState,
                                      BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk);

    public abstract void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager);

    public abstract void spawnOriginalMobs(WorldGenRegion level);

    public abstract int getGenDepth();

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState);

    public abstract void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos);
}
