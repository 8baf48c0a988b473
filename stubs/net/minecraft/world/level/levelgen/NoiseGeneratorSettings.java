// Stand-in for Minecraft's NoiseGeneratorSettings: a named preset (minecraft:overworld, nether, end) giving height and sea level.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record NoiseGeneratorSettings(int minY, int height, int seaLevel) {
    private static final Registry<NoiseGeneratorSettings> PRESETS =
            new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/noise_settings")));

    static {
        PRESETS.register(Identifier.withDefaultNamespace("overworld"), new NoiseGeneratorSettings(-64, 384, 63));
        // Vanilla nether and end noise settings use height 128, not 256, and only these three
        // presets exist here.
        PRESETS.register(Identifier.withDefaultNamespace("nether"), new NoiseGeneratorSettings(0, 256, 32));
        PRESETS.register(Identifier.withDefaultNamespace("end"), new NoiseGeneratorSettings(0, 256, 0));
    }

    public static final Codec<Holder<NoiseGeneratorSettings>> CODEC = Identifier.CODEC.xmap(
            id -> PRESETS.get(id).orElseThrow(() -> new IllegalArgumentException("Unknown noise settings " + id)),
            h -> h.unwrapKey().orElseThrow().identifier());

    public static Holder<NoiseGeneratorSettings> preset(String name) {
        return PRESETS.get(Identifier.withDefaultNamespace(name)).orElseThrow();
    }
}
