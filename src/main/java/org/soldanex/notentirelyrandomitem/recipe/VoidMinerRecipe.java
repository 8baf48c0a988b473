/*
 * Crafting rule for a full 3x3 grid: matches needs two charged unstable matter stacks surrounded
 * by mossy cobblestone, and assemble then returns a new void miner without reading the inputs.
 */
package org.soldanex.notentirelyrandomitem.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.soldanex.notentirelyrandomitem.ModRegistry;

public class VoidMinerRecipe extends CustomRecipe {
    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Any input that is not exactly 3 by 3 fails, so smaller grids never match.
        if (input.width() != 3 || input.height() != 3) {
            return false;
        }

        for (int i = 0; i < 9; i++) {
            ItemStack stack = input.getItem(i);
            // Slots are read row by row, so slot 4 is the centre and slot 7 is the middle of the
            // bottom row.
            if (i == 4 || i == 7) { // Core and Bottom Center
                if (!stack.is(ModRegistry.UNSTABLE_MATTER.get())) {
                    return false;
                }
                // A stack without the charge component reads as 0 and fails, so each of the two
                // stacks needs at least 64.
                if (stack.getOrDefault(ModRegistry.VOID_CHARGE.get(), 0) < 64) {
                    return false;
                }
            } else {
                // Every other slot must be Mossy Cobblestone
                if (!stack.is(Items.MOSSY_COBBLESTONE)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return new ItemStack(ModRegistry.VOID_MINER.get());
    }

    @Override
    public RecipeSerializer<VoidMinerRecipe> getSerializer() {
        return ModRegistry.VOID_MINER_RECIPE.get();
    }
}
