package org.soldanex.notentirelyrandomitem.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.soldanex.notentirelyrandomitem.TestHost;

/** The shipped dimension files become levels whose biomes come from the mod's generators. */
class WorldDimensionTest {

    private static String biome(ServerLevel level, int x, int z) {
        return level.getBiome(new BlockPos(x, 128, z)).unwrapKey().orElseThrow().identifier().toString();
    }

    private static String biome(BiomeSource source, int quartX, int quartZ) {
        return source.getNoiseBiome(quartX, 0, quartZ, new Climate.Sampler()).unwrapKey().orElseThrow().identifier().getPath();
    }

    private static BiomeSource neriVoid(String spawnBiome, float biomeSize) {
        String json = "{\"type\":\"notentirelyrandomitem:neri_void\",\"settings\":\"minecraft:overworld\",\"spawn_biome\":\""
                + spawnBiome + "\",\"biome_size\":" + biomeSize + ",\"biome_source\":{\"type\":\"minecraft:checkerboard\","
                + "\"biomes\":[\"minecraft:plains\",\"minecraft:forest\"],\"scale\":0}}";
        return ChunkGenerator.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow().getBiomeSource();
    }

    @Test
    void dimensionFilesMakeLevelsWithTheModsGenerators() {
        MinecraftServer server = TestHost.boot();
        ServerLevel voidLevel = server.getLevel(NeriDimension.KEY);
        assertInstanceOf(NeriVoidChunkGenerator.class, voidLevel.getGenerator());
        // Spawn square, then the checkerboard's second biome beyond it.
        assertEquals("minecraft:plains", biome(voidLevel, 64, -64));
        assertEquals("minecraft:forest", biome(voidLevel, 100, 0));

        ServerLevel nether = server.getLevel(NeriNether.KEY);
        assertInstanceOf(VoidChunkGenerator.class, nether.getGenerator());
        assertEquals("minecraft:nether_wastes", biome(nether, 1000, 0));
        assertInstanceOf(VoidChunkGenerator.class, server.getLevel(NeriEnd.KEY).getGenerator());
        assertEquals("minecraft:the_end", biome(server.getLevel(NeriEnd.KEY), 0, 0));
    }

    @Test
    void spawnBiomeSquareThenWrappedSourceScaledByBiomeSize() {
        TestHost.boot();
        // Checkerboard of one-chunk squares (4 quarts): plains at quart 0..3, forest at 4..7, plains at 8..11 ...
        BiomeSource source = neriVoid("minecraft:forest", 2f);
        assertEquals("forest", biome(source, 16, -16));
        assertEquals("forest", biome(source, 0, 0));
        // Past 16 quarts the wrapped source is asked at quart / biome_size: 17 -> 8, 20 -> 10 (plains), 25 -> 12 (forest).
        assertEquals("plains", biome(source, 17, 0));
        assertEquals("plains", biome(source, 20, 0));
        assertEquals("forest", biome(source, 0, 25));

        // A spawn biome the wrapped source lacks is never returned: the square samples normally.
        source = neriVoid("minecraft:the_end", 1f);
        assertEquals("plains", biome(source, 0, 0));
        assertEquals("forest", biome(source, 4, 0));
    }
}
