// Stand-in for Minecraft's Biome: a registered biome entry; CODEC reads a biome id into its registry holder.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Biome {
    public static final Codec<Holder<Biome>> CODEC = Identifier.CODEC.xmap(
            id -> BuiltInRegistries.BIOME.get(id).orElseThrow(() -> new IllegalArgumentException("Unknown biome " + id)),
            h -> h.unwrapKey().orElseThrow().identifier());
}
