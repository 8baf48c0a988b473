// Stand-in for Minecraft's Registry: id <-> value maps of one registry, plus its bound tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public Holder.Reference<T> register(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return get(k.identifier()); }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> k) {
        return get(k).orElseThrow(() -> new IllegalStateException("Missing " + k));
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public Set<Identifier> keySet() { return byId.keySet(); }

    public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        // This throws for a value that was never registered, unlike Minecraft's registry, which
        // wraps such a value in a direct holder instead.
        if (ref == null) throw new IllegalStateException("Unregistered value in " + key.identifier() + ": " + value);
        return ref;
    }

    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    /** Replaces every tag of this registry (a data reload binds defaults plus the data packs' tags). */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<TagKey<T>, List<Holder<T>>> copy = new LinkedHashMap<>();
        newTags.forEach((k, v) -> copy.put(k, List.copyOf(v)));
        tags = copy;
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return tags.getOrDefault(tag, List.of()); }

    public boolean isInTag(TagKey<T> tag, Holder<T> holder) {
        List<Holder<T>> members = tags.get(tag);
        if (members == null) return false;
        for (Holder<T> h : members) {
            if (h == holder || h.value() == holder.value()) return true;
        }
        return false;
    }

    Stream<TagKey<T>> tagsOf(Holder<T> holder) {
        List<TagKey<T>> out = new ArrayList<>();
        for (TagKey<T> tag : tags.keySet()) {
            if (isInTag(tag, holder)) out.add(tag);
        }
        return out.stream();
    }
}
