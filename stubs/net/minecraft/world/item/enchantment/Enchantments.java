// Stand-in for Minecraft's Enchantments: keys of the vanilla enchantments the mod reads, registered on load.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune");
    public static final ResourceKey<Enchantment> LOOTING = register("looting");

    private Enchantments() {}

    /**
     * Also registers an Enchantment, unlike Minecraft, which only builds the key here.
     */
    private static ResourceKey<Enchantment> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        BuiltInRegistries.ENCHANTMENT.register(id, new Enchantment());
        return ResourceKey.create(Registries.ENCHANTMENT, id);
    }
}
