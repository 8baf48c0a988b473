// Stand-in for Minecraft's ChunkAccess: a 16x16 column being generated; here it only keeps its biomes per 4x4x4 cell.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public class ChunkAccess {
    private final int chunkX;
    private final int chunkZ;
    private final int minQuartY;
    private final Holder<Biome>[][][] biomes;

    @SuppressWarnings("unchecked")
    public ChunkAccess(int chunkX, int chunkZ, int minY, int height) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.minQuartY = minY >> 2;
        this.biomes = new Holder[4][Math.max(1, height >> 2)][4];
    }

    public void fillBiomesFromNoise(BiomeSource source, Climate.Sampler sampler) {
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < biomes[x].length; y++)
                for (int z = 0; z < 4; z++)
                    biomes[x][y][z] = source.getNoiseBiome(chunkX * 4 + x, minQuartY + y, chunkZ * 4 + z, sampler);
    }
}
