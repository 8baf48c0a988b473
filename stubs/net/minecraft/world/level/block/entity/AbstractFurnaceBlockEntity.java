// Stand-in for Minecraft's AbstractFurnaceBlockEntity: input/fuel/result slots; burns fuel and times the cooking.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Unlike vanilla, fuel is lit for any input even though nothing can be smelted, no lit state is
 * set on the block, and items save under separate Item0 to Item2 keys rather than one Items list.
 */
public class AbstractFurnaceBlockEntity extends BlockEntity {
    private static final int COOK_TIME = 200;
    private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private int litTimeRemaining;
    private int cookingTimer;
    private int cookingTotalTime;

    public AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.FURNACE, pos, state); }

    /** Slot 0 input, 1 fuel, 2 result. */
    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }

    /**
     * Burns one fuel item when out of fire and there is input, then counts the cooking up to 200 ticks.
     * The stand-in has no smelting recipes, so a finished item waits at full progress in the input slot.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity f) {
        if (!(level instanceof ServerLevel sl)) return;
        if (f.litTimeRemaining > 0) f.litTimeRemaining--;
        if (f.items[0].isEmpty()) {
            f.cookingTimer = 0;
            f.cookingTotalTime = 0;
            return;
        }
        f.cookingTotalTime = COOK_TIME;
        ItemStack fuel = f.items[1];
        if (f.litTimeRemaining == 0 && !fuel.isEmpty()) {
            int burn = sl.fuelValues().burnDuration(fuel);
            if (burn > 0) {
                f.litTimeRemaining = burn;
                fuel.shrink(1);
                if (fuel.isEmpty()) f.items[1] = ItemStack.EMPTY;
            }
        }
        if (f.litTimeRemaining > 0) f.cookingTimer = Math.min(f.cookingTimer + 1, f.cookingTotalTime);
        else f.cookingTimer = Math.max(0, f.cookingTimer - 2);
        f.setChanged();
    }

    @Override protected void saveAdditional(ValueOutput output) {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty()) output.store("Item" + i, ItemStack.CODEC, items[i]);
        }
        // Vanilla also saves lit_total_time, which this stub does not track.
        output.putInt("lit_time_remaining", litTimeRemaining);
        output.putInt("cooking_time_spent", cookingTimer);
        output.putInt("cooking_total_time", cookingTotalTime);
    }

    @Override protected void loadAdditional(ValueInput input) {
        for (int i = 0; i < items.length; i++) items[i] = input.read("Item" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY);
        litTimeRemaining = input.getIntOr("lit_time_remaining", 0);
        cookingTimer = input.getIntOr("cooking_time_spent", 0);
        cookingTotalTime = input.getIntOr("cooking_total_time", 0);
    }
}
