// Stand-in for Minecraft's Biomes: keys of the vanilla biomes the stand-in's dimensions use, registered on class load.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> FOREST = register("forest");
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes");
    public static final ResourceKey<Biome> THE_END = register("the_end");

    private Biomes() {}

    /**
     * Also registers a Biome, unlike Minecraft, which only builds the key here.
     */
    private static ResourceKey<Biome> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        BuiltInRegistries.BIOME.register(id, new Biome());
        return ResourceKey.create(Registries.BIOME, id);
    }
}
