// Stand-in for Minecraft's DataComponentMap: the component values set on one item stack.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) values.get(type); }

    public boolean has(DataComponentType<?> type) { return values.containsKey(type); }

    /** Sets the value (null removes it) and returns the previous one. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? values.remove(type) : values.put(type, value));
    }

    public Set<DataComponentType<?>> keySet() { return values.keySet(); }

    public DataComponentMap copy() {
        DataComponentMap c = new DataComponentMap();
        c.values.putAll(values);
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof DataComponentMap m && m.values.equals(values); }

    @Override public int hashCode() { return values.hashCode(); }
}
