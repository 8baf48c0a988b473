// Stand-in for Minecraft's NoiseBasedChunkGenerator ("minecraft:noise" {biome_source, settings}): heights from its settings; the stand-in generates no noise terrain.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)
    ).apply(i, NoiseBasedChunkGenerator::new));

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    public Holder<NoiseGeneratorSettings> generatorSettings() { return settings; }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                        StructureManager structureManager, ChunkAccess chunk) {
        // Places no blocks and returns the chunk unchanged, where vanilla fills terrain from
        // density noise.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Surface, carvers, decoration and mob spawning do nothing in this stub.
     */
    @Override public void buildSurface(WorldGenRegion level, StructureManager s, RandomState r, ChunkAccess chunk) {}

    @Override public void applyCarvers(WorldGenRegion level, long seed, RandomState r, BiomeManager b, StructureManager s, ChunkAccess chunk) {}

    @Override public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager s) {}

    @Override public void spawnOriginalMobs(WorldGenRegion level) {}

    @Override public int getGenDepth() { return settings.value().height(); }

    @Override public int getSeaLevel() { return settings.value().seaLevel(); }

    @Override public int getMinY() { return settings.value().minY(); }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // Gives the level's bottom, as if no terrain stood anywhere, where vanilla samples noise
        // for the height.
        return level.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        // An empty column, where vanilla returns the generated blocks.
        return new NoiseColumn(level.getMinY(), new BlockState[0]);
    }

    @Override public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {}
}
