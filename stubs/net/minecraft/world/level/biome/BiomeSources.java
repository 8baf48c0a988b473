// Stand-in for Minecraft's BiomeSources: registers the vanilla biome source codecs in BIOME_SOURCE on class load.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class BiomeSources {
    static {
        BuiltInRegistries.BIOME_SOURCE.register(Identifier.withDefaultNamespace("fixed"), FixedBiomeSource.CODEC);
        // Minecraft also registers multi_noise and the_end.
        BuiltInRegistries.BIOME_SOURCE.register(Identifier.withDefaultNamespace("checkerboard"), CheckerboardColumnBiomeSource.CODEC);
    }

    private BiomeSources() {}
}
