// Stand-in for Minecraft's Item: a kind of item with its stack size, durability and use hooks.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item {
    static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
    private final int maxStackSize;
    private final int maxDamage;
    private final boolean fireResistant;
    private final String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.fireResistant = properties.fireResistant;
        // A missing id gives item.unregistered here. Minecraft's Item throws.
        this.descriptionId = properties.id == null ? "item.unregistered"
                : descriptionPrefix() + "." + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath();
    }

    protected String descriptionPrefix() { return "item"; }

    /** The item that places the block, or AIR. */
    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    public Component getName(ItemStack stack) { return Component.translatable(descriptionId); }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public int getMaxStackSize(ItemStack stack) { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    public boolean isFireResistant() { return fireResistant; }

    public Holder.Reference<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }

    /** Used in the air (right click); PASS does nothing. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Used on a block; PASS lets the host go on. */
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    /** Ticks a use (eating) of the stack lasts; 0 for items that are not used over time. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }

    /** Called when a player finishes using (eating) the stack; returns what is left. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {}

    /** Shows the enchantment glint: by default when the stack carries enchantments. */
    public boolean isFoil(ItemStack stack) { return stack.has(DataComponents.ENCHANTMENTS); }

    @Override public String toString() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? descriptionId : id.toString();
    }

    public interface TooltipContext {}

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private boolean fireResistant;
        private ResourceKey<Item> id;

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }

        public Properties durability(int max) {
            this.maxDamage = max;
            this.maxStackSize = 1;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
