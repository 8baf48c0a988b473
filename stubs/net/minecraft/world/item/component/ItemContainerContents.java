// Stand-in for Minecraft's ItemContainerContents: the slots stored in a container item (shulker box, chest...).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public record ItemContainerContents(List<ItemStack> items) {
    public static final Codec<ItemContainerContents> CODEC =
            ItemStack.CODEC.listOf().xmap(ItemContainerContents::fromItems, ItemContainerContents::items);

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        return new ItemContainerContents(items.stream().map(ItemStack::copy).toList());
    }
}
