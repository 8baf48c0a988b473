// Stand-in for Minecraft's EntityType: factory, size and category of a kind of entity; vanilla types register here.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>of((t, l) -> null, MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame",
            Builder.<ItemFrame>of(ItemFrame::new, MobCategory.MISC).sized(0.5f, 0.5f).eyeHeight(0f));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0f, 0f));
    public static final EntityType<AbstractMinecart> MINECART = register("minecart",
            Builder.<AbstractMinecart>of(AbstractMinecart::new, MobCategory.MISC).sized(0.98f, 0.7f));
    public static final EntityType<MinecartChest> CHEST_MINECART = register("chest_minecart",
            Builder.<MinecartChest>of(MinecartChest::new, MobCategory.MISC).sized(0.98f, 0.7f));
    /**
     * These mobs take the default eye height, 0.85 × height (zombie 1.95 × 0.85 ≈ 1.66); Minecraft
     * sets several explicitly, such as 1.74 for zombie and skeleton.
     */
    public static final EntityType<Mob> ZOMBIE = mob("zombie", MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Mob> SKELETON = mob("skeleton", MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<Mob> SPIDER = mob("spider", MobCategory.MONSTER, 1.4f, 0.9f);
    public static final EntityType<Mob> WARDEN = mob("warden", MobCategory.MONSTER, 0.9f, 2.9f);
    public static final EntityType<Mob> COW = mob("cow", MobCategory.CREATURE, 0.9f, 1.4f);
    public static final EntityType<Mob> PIG = mob("pig", MobCategory.CREATURE, 0.9f, 0.9f);
    public static final EntityType<Mob> SHEEP = mob("sheep", MobCategory.CREATURE, 0.9f, 1.3f);
    public static final EntityType<Mob> CHICKEN = mob("chicken", MobCategory.CREATURE, 0.4f, 0.7f);
    public static final EntityType<EnderMan> ENDERMAN = register("enderman",
            Builder.<EnderMan>of(EnderMan::new, MobCategory.MONSTER).sized(0.6f, 2.9f));
    public static final EntityType<Ghast> GHAST = register("ghast",
            Builder.<Ghast>of(Ghast::new, MobCategory.MONSTER).sized(4f, 4f));
    public static final EntityType<Strider> STRIDER = register("strider",
            Builder.<Strider>of(Strider::new, MobCategory.CREATURE).sized(0.9f, 1.7f));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height, eyeHeight;
    private final boolean hasLootTable;
    /**
     * Only stored: nothing here reads tracking range or update interval, while Minecraft uses them
     * to decide how far and how often clients are sent updates.
     */
    private final int clientTrackingRange, updateInterval;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> b, ResourceKey<EntityType<?>> key) {
        this.factory = b.factory;
        this.category = b.category;
        this.width = b.width;
        this.height = b.height;
        this.eyeHeight = b.eyeHeight < 0 ? b.height * 0.85f : b.eyeHeight;
        this.hasLootTable = b.lootTable;
        this.clientTrackingRange = b.clientTrackingRange;
        this.updateInterval = b.updateInterval;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(id));
        EntityType<T> type = builder.build(key);
        BuiltInRegistries.ENTITY_TYPE.register(key.identifier(), type);
        return type;
    }

    private static EntityType<Mob> mob(String id, MobCategory category, float w, float h) {
        return register(id, Builder.<Mob>of(Mob::new, category).sized(w, h));
    }

    /** A new entity of this type in the level (not yet added to it), or null for types that cannot be made so. */
    @Nullable
    public T create(Level level, EntitySpawnReason reason) {
        // Spawn reason and feature flags are ignored; Minecraft returns null for a type whose
        // feature flags the level has not enabled.
        return factory.create(this, level);
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public float getEyeHeight() { return eyeHeight; }

    @Override public String toString() { return "EntityType[" + key.identifier() + "]"; }

    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f, eyeHeight = -1;
        private boolean lootTable = true;
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> noLootTable() {
            this.lootTable = false;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
