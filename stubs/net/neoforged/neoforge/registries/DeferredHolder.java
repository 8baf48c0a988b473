// Stand-in for NeoForge's DeferredHolder: a registry id whose value resolves once the registry holds it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final Identifier id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override public T get() {
        if (value == null) {
            Registry<R> registry = BuiltInRegistries.byKey(registryKey);
            value = (T) registry.getValue(id);
            if (value == null) throw new NullPointerException("Trying to access unbound value: " + id);
        }
        return value;
    }

    public Identifier getId() { return id; }
}
