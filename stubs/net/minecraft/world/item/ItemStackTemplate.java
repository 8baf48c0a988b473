// Stand-in for Minecraft's ItemStackTemplate: an item and count from which stacks are made (bundle contents).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public record ItemStackTemplate(Item item, int count) {
    public static final Codec<ItemStackTemplate> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(t -> BuiltInRegistries.ITEM.getKey(t.item())),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count)
    ).apply(i, (id, count) -> new ItemStackTemplate(BuiltInRegistries.ITEM.getValue(id), count)));
}
