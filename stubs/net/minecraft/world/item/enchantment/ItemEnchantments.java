// Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack with their levels.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public record ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
    /** Saved as {enchantment id: level}. */
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(Identifier.CODEC, Codec.INT).xmap(m -> {
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
        // Unknown ids are dropped silently here and levels go unchecked, whereas Minecraft's codec
        // rejects both.
        m.forEach((id, lvl) -> BuiltInRegistries.ENCHANTMENT.get(id).ifPresent(h -> levels.put(h, lvl)));
        return new ItemEnchantments(levels);
    }, e -> {
        Map<Identifier, Integer> out = new LinkedHashMap<>();
        e.levels.forEach((h, lvl) -> h.unwrapKey().ifPresent(k -> out.put(k.identifier(), lvl)));
        return out;
    });

    public ItemEnchantments {
        levels = Map.copyOf(levels);
    }

    public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }
}
