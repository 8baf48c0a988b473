// Stand-in for Minecraft's BiomeSource: answers the biome at quart coordinates; CODEC dispatches on "type" via BIOME_SOURCE.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public abstract class BiomeSource {
    public static final Codec<BiomeSource> CODEC = Identifier.CODEC.dispatch("type",
            s -> BuiltInRegistries.BIOME_SOURCE.getKey(s.codec()),
            id -> BuiltInRegistries.BIOME_SOURCE.getValue(id));

    private Set<Holder<Biome>> possible;

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        if (possible == null) possible = collectPossibleBiomes().collect(Collectors.toCollection(LinkedHashSet::new));
        return possible;
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
