// Stand-in for NeoForge's ItemStacksResourceHandler: a list of item stacks as resource slots, saved as JSON.
package net.neoforged.neoforge.transfer.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Keeps one stack per slot, all EMPTY at first; insert and extract need a matching item, cap slots
 * at the max stack size, and call onContentsChanged at root commit.
 */
public class ItemStacksResourceHandler implements ResourceHandler<ItemResource> {
    private final ItemStack[] stacks;

    public ItemStacksResourceHandler(int size) {
        stacks = new ItemStack[size];
        java.util.Arrays.fill(stacks, ItemStack.EMPTY);
    }

    protected void onContentsChanged(int index, ItemStack previousContents) {}

    @Override public int size() { return stacks.length; }

    @Override public ItemResource getResource(int index) { return ItemResource.of(stacks[index]); }

    @Override public long getAmountAsLong(int index) { return stacks[index].getCount(); }

    public int getAmountAsInt(int index) { return stacks[index].getCount(); }

    @Override public long getCapacityAsLong(int index, ItemResource resource) { return getCapacityAsInt(index, resource); }

    public int getCapacityAsInt(int index, ItemResource resource) { return resource.isEmpty() ? 64 : resource.getMaxStackSize(); }

    @Override public boolean isValid(int index, ItemResource resource) { return true; }

    @Override public int insert(int index, ItemResource resource, int amount, TransactionContext tx) {
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)) return 0;
        ItemStack cur = stacks[index];
        if (!cur.isEmpty() && !getResource(index).equals(resource)) return 0;
        int moved = Math.min(amount, getCapacityAsInt(index, resource) - cur.getCount());
        if (moved <= 0) return 0;
        change(index, resource.toStack(cur.getCount() + moved), tx);
        return moved;
    }

    @Override public int extract(int index, ItemResource resource, int amount, TransactionContext tx) {
        ItemStack cur = stacks[index];
        if (cur.isEmpty() || amount <= 0 || !getResource(index).equals(resource)) return 0;
        int moved = Math.min(amount, cur.getCount());
        change(index, moved == cur.getCount() ? ItemStack.EMPTY : cur.copyWithCount(cur.getCount() - moved), tx);
        return moved;
    }

    private void change(int index, ItemStack next, TransactionContext tx) {
        ItemStack prev = stacks[index];
        stacks[index] = next;
        tx.onRollback(() -> stacks[index] = prev);
        tx.onRootCommit(() -> onContentsChanged(index, prev));
    }

    public void serialize(ValueOutput out) {
        List<Integer> slots = new ArrayList<>();
        ValueOutput.TypedOutputList<ItemStack> items = out.list("items", ItemStack.CODEC);
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].isEmpty()) continue;
            slots.add(i);
            items.add(stacks[i]);
        }
        out.putIntArray("slots", slots.stream().mapToInt(Integer::intValue).toArray());
    }

    /**
     * Reads the two parallel lists that serialize writes; an item without an index, or with an
     * index past the array, is dropped.
     */
    public void deserialize(ValueInput in) {
        java.util.Arrays.fill(stacks, ItemStack.EMPTY);
        int[] slots = in.getIntArray("slots").orElse(new int[0]);
        int i = 0;
        for (ItemStack stack : in.listOrEmpty("items", ItemStack.CODEC)) {
            if (i < slots.length && slots[i] < stacks.length) stacks[slots[i]] = stack;
            i++;
        }
    }
}
