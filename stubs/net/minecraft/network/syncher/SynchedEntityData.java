// Stand-in for Minecraft's SynchedEntityData: an entity's synced field values, keyed by accessor.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Map<EntityDataAccessor<?>, Object> values) {
        this.values = values;
    }

    /**
     * owner is ignored here: every id comes from one counter shared by all classes, whereas
     * Minecraft numbers ids per entity class hierarchy and throws past 254.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) throw new IllegalArgumentException("Unknown synced field " + accessor);
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor)) throw new IllegalArgumentException("Unknown synced field " + accessor);
        values.put(accessor, value);
    }

    public static class Builder {
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        /** owner: the entity whose fields these are (not needed to keep the values). */
        public Builder(Entity owner) {}

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor, value) != null) throw new IllegalArgumentException("Duplicate id " + accessor.id());
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
