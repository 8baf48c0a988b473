// Stand-in for NeoForge's ItemResource: an item with its components and no count; EMPTY for nothing.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Wraps a count-one copy of a stack so resources compare by item and components; any empty stack
 * maps to EMPTY.
 */
public final class ItemResource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);
    private final ItemStack stack;

    private ItemResource(ItemStack stack) { this.stack = stack; }

    public static ItemResource of(ItemStack stack) { return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1)); }

    public boolean isEmpty() { return stack.isEmpty(); }

    public Item getItem() { return stack.getItem(); }

    public ItemStack toStack(int count) { return stack.copyWithCount(count); }

    public int getMaxStackSize() { return stack.getMaxStackSize(); }

    @Override public boolean equals(Object o) {
        return o instanceof ItemResource r && (isEmpty() ? r.isEmpty() : ItemStack.isSameItemSameComponents(stack, r.stack));
    }

    @Override public int hashCode() { return isEmpty() ? 0 : stack.getItem().hashCode(); }
}
