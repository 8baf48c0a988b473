// Stand-in for Minecraft's chest minecart: a minecart carrying a 27-slot container.
package net.minecraft.world.entity.vehicle.minecart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class MinecartChest extends AbstractMinecart implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public MinecartChest(EntityType<? extends MinecartChest> type, Level level) {
        super(type, level);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }

    @Override public ItemStack getItem(int slot) { return items[slot]; }

    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Saves all 27 slots by position, empty ones included; Minecraft saves only filled slots,
        // each tagged with its Slot number.
        out.store("Items", ItemStack.CODEC.listOf(), Arrays.asList(items));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        List<ItemStack> saved = in.read("Items", ItemStack.CODEC.listOf()).orElse(new ArrayList<>());
        for (int i = 0; i < items.length; i++) items[i] = i < saved.size() ? saved.get(i) : ItemStack.EMPTY;
    }
}
