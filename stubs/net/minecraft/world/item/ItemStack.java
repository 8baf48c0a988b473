// Stand-in for Minecraft's ItemStack: an item, a count, damage taken and the stack's data components.
package net.minecraft.world.item;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** Saved as {id, count, damage, components: {component id: component JSON text}}. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(s -> BuiltInRegistries.ITEM.getKey(s.getItem())),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            Codec.INT.optionalFieldOf("damage", 0).forGetter(ItemStack::getDamageValue),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("components", Map.of())
                    .forGetter(ItemStack::encodeComponents)
    ).apply(i, ItemStack::decoded));

    @Nullable private final Item item;
    private int count;
    /**
     * Damage is a plain field here; in Minecraft it is the DAMAGE data component, compared and
     * saved with the others.
     */
    private int damage;
    private final DataComponentMap components;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) { this(item, count, new DataComponentMap()); }

    /** The stack of the block's item. */
    public ItemStack(Block block) { this(Item.byBlock(block)); }

    private ItemStack(@Nullable Item item, int count, DataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return !isEmpty() && item.builtInRegistryHolder().is(tag); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public int getMaxStackSize() { return getItem().getMaxStackSize(this); }

    public int getDamageValue() { return damage; }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count, components.copy());
        c.damage = damage;
        return c;
    }

    public ItemStack copyWithCount(int n) {
        ItemStack c = copy();
        if (!c.isEmpty()) c.setCount(n);
        return c;
    }

    /** Takes up to n items off this stack into a new stack. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    @Nullable public <T> T get(DataComponentType<? extends T> type) { return components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = components.get(type);
        return v == null ? fallback : v;
    }

    public boolean has(DataComponentType<?> type) { return components.has(type); }

    @Nullable public <T> T set(DataComponentType<T> type, @Nullable T value) { return components.set(type, value); }

    /** Wears the item by amount (not for creative players); it breaks, losing one, when worn out. */
    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        // Ignores the unbreaking enchantment and shows no break effect, both of which Minecraft
        // applies.
        int max = getItem().getMaxDamage();
        if (max <= 0 || (entity instanceof Player p && p.getAbilities().instabuild)) return;
        damage += amount;
        if (damage >= max) {
            shrink(1);
            damage = 0;
        }
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.damage == b.damage && a.components.equals(b.components);
    }

    /**
     * Saves each component as JSON text keyed by its type id, skipping types without a codec;
     * Minecraft saves components as a nested patch against the item's defaults.
     */
    private Map<String, String> encodeComponents() {
        Map<String, String> out = new LinkedHashMap<>();
        for (DataComponentType<?> type : components.keySet()) {
            if (type.codec() != null) {
                out.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), encode(type));
            }
        }
        return out;
    }

    private <T> String encode(DataComponentType<T> type) {
        return type.codec().encodeStart(JsonOps.INSTANCE, components.get(type)).getOrThrow().toString();
    }

    private static ItemStack decoded(Identifier id, int count, int damage, Map<String, String> saved) {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // An unknown id loads as an empty air stack, where Minecraft's codec fails to decode.
        ItemStack stack = new ItemStack(item == null ? Items.AIR : item, count);
        stack.damage = damage;
        saved.forEach((key, json) -> {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(key));
            if (type != null && type.codec() != null) stack.decode(type, json);
        });
        return stack;
    }

    private <T> void decode(DataComponentType<T> type, String json) {
        type.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json)).result().ifPresent(v -> components.set(type, v));
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
