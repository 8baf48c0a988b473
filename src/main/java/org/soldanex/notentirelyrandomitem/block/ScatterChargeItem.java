package org.soldanex.notentirelyrandomitem.block;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.soldanex.notentirelyrandomitem.ModRegistry;

/**
 * The item form of a scatter charge. Each category creates a distinct item by
 * carrying the category ID in the SCATTER_CHARGE_CATEGORY data component.
 */
public class ScatterChargeItem extends BlockItem {

    public ScatterChargeItem(Item.Properties properties) {
        super(ModRegistry.SCATTER_CHARGE_BLOCK.get(), properties);
    }

    public static ItemStack forCategory(String categoryId) {
        // The category id is stored as given and is not checked against the registry here.
        ItemStack stack = new ItemStack(ModRegistry.SCATTER_CHARGE_ITEM.get());
        stack.set(ModRegistry.SCATTER_CHARGE_CATEGORY.get(), categoryId);
        return stack;
    }

    @Override
    public Component getName(ItemStack stack) {
        String catId = stack.get(ModRegistry.SCATTER_CHARGE_CATEGORY.get());
        if (catId == null || catId.isEmpty()) return super.getName(stack);
        // Only the part after the first colon names the translation key, so "ns:iron" gives
        // "item.notentirelyrandomitem.scatter_charge_iron".
        String path = catId.contains(":") ? catId.split(":")[1] : catId;
        return Component.translatable("item.notentirelyrandomitem.scatter_charge_" + path);
    }
}
