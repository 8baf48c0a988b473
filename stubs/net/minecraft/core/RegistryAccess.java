// Stand-in for Minecraft's RegistryAccess: every registry of the game, here the static BuiltInRegistries.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private RegistryAccess() {}

    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = BuiltInRegistries.byKey(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return registry;
    }
}
