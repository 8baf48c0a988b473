// Stand-in for Minecraft's player Inventory: 36 slots (0-8 hotbar) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }

    @Override public ItemStack getItem(int slot) { return items[slot]; }

    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) { selected = slot; }

    public ItemStack getSelectedItem() { return items[selected]; }

    /**
     * Moves the stack into the inventory: first onto equal stacks with room, then into empty slots.
     * The given stack keeps what did not fit; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Slots are scanned in order here; Minecraft tries the selected slot and offhand first.
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                if (move > 0) {
                    s.grow(move);
                    stack.shrink(move);
                }
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[i] = stack.copyWithCount(move);
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }
}
