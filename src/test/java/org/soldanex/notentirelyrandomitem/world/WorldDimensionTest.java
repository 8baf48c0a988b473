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

    /**
     * Takes block coordinates at y 128 and gives the full namespaced id; a biome without a key
     * fails the test.
     */
    private static String biome(ServerLevel level, int x, int z) {
        return level.getBiome(new BlockPos(x, 128, z)).unwrapKey().orElseThrow().identifier().toString();
    }

    /**
     * Takes quart coordinates at quart y 0 and gives only the path, so the namespace goes
     * unchecked.
     */
    private static String biome(BiomeSource source, int quartX, int quartZ) {
        return source.getNoiseBiome(quartX, 0, quartZ, new Climate.Sampler()).unwrapKey().orElseThrow().identifier().getPath();
    }

    /** The source of a generator of the type (with its extra fields) over a checkerboard of plains and forest. */
    private static BiomeSource generator(String type, String fields) {
        // fields is spliced raw between two commas, so it must hold one or more whole JSON
        // members. Scale 0 makes each checkerboard square 4 quarts wide.
        String json = "{\"type\":\"notentirelyrandomitem:" + type + "\"," + fields + ",\"biome_source\":{"
                + "\"type\":\"minecraft:checkerboard\",\"biomes\":[\"minecraft:plains\",\"minecraft:forest\"],\"scale\":0}}";
        // A JSON that does not decode throws here, failing the test before any biome is asked.
        return ChunkGenerator.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow().getBiomeSource();
    }

    private static BiomeSource neriVoid(String spawnBiome, float biomeSize) {
        return generator("neri_void", "\"settings\":\"minecraft:overworld\",\"spawn_biome\":\"" + spawnBiome
                + "\",\"biome_size\":" + biomeSize);
    }

    @Test
    void dimensionFilesMakeLevelsWithTheModsGenerators() {
        MinecraftServer server = TestHost.boot();
        ServerLevel voidLevel = server.getLevel(NeriDimension.KEY);
        assertInstanceOf(NeriVoidChunkGenerator.class, voidLevel.getGenerator());
        // Spawn square, then the checkerboard's second biome beyond it.
        assertEquals("minecraft:plains", biome(voidLevel, 64, -64));
        assertEquals("minecraft:forest", biome(voidLevel, 100, 0));

        assertInstanceOf(VoidChunkGenerator.class, server.getLevel(NeriNether.KEY).getGenerator());
        assertInstanceOf(VoidChunkGenerator.class, server.getLevel(NeriEnd.KEY).getGenerator());
        // The Nether and End generator asks its source at quart / biome_scale: 5 -> 2 (plains), 10 -> 4 (forest).
        BiomeSource stretched = generator("void", "\"biome_scale\":2.5");
        assertEquals("plains", biome(stretched, 5, 0));
        assertEquals("forest", biome(stretched, 0, 10));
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
        // With biome_size 1 the quarts are not rescaled, so 0 and 4 fall in the first two
        // checkerboard squares.
        assertEquals("plains", biome(source, 0, 0));
        assertEquals("forest", biome(source, 4, 0));
    }
}
