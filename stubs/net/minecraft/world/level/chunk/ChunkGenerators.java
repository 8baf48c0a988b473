// Stand-in for Minecraft's ChunkGenerators: registers the vanilla "minecraft:noise" generator codec in CHUNK_GENERATOR on class load.
package net.minecraft.world.level.chunk;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

public final class ChunkGenerators {
    static {
        // Only the noise generator is registered in this stub; the game also registers the flat
        // and debug generators.
        BuiltInRegistries.CHUNK_GENERATOR.register(Identifier.withDefaultNamespace("noise"), NoiseBasedChunkGenerator.CODEC);
    }

    private ChunkGenerators() {}
}
