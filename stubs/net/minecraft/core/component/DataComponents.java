// Stand-in for Minecraft's DataComponents: the vanilla item components the mod reads or sets.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", ItemContainerContents.CODEC);
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = register("bundle_contents", BundleContents.CODEC);

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        // Only a save codec is set here, so the stream codec stays null, while the vanilla
        // components also carry a network stream codec.
        DataComponentType<T> type = DataComponentType.<T>builder().persistent(codec).build();
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(Identifier.withDefaultNamespace(name), type);
        return type;
    }
}
