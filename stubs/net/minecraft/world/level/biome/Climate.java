// Stand-in for Minecraft's Climate: holds the Sampler type that biome lookups receive.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    /** The climate sampler handed to biome sources; the stand-in's sources place biomes by coordinates alone. */
    public record Sampler() {}
}
