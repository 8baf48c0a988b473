// Stand-in for Minecraft's BundleContents: the stacks held in a bundle.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.world.item.ItemStackTemplate;

public record BundleContents(List<ItemStackTemplate> items) {
    public static final Codec<BundleContents> CODEC =
            ItemStackTemplate.CODEC.listOf().xmap(BundleContents::new, BundleContents::items);

    public BundleContents {
        items = List.copyOf(items);
    }
}
