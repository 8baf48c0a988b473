// Stand-in for Minecraft's Holder: a registry entry (key + value) that can answer its tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    boolean is(ResourceKey<T> key);

    Optional<ResourceKey<T>> unwrapKey();

    Stream<TagKey<T>> tags();

    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> registry, ResourceKey<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        @Override public T value() { return value; }

        public ResourceKey<T> key() { return key; }

        @Override public boolean is(TagKey<T> tag) { return registry.isInTag(tag, this); }

        @Override public boolean is(ResourceKey<T> k) { return key == k; }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override public Stream<TagKey<T>> tags() { return registry.tagsOf(this); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
