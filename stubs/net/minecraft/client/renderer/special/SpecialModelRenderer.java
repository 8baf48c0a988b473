// Stand-in for Minecraft's SpecialModelRenderer: a code-drawn item model, fed an argument taken from the stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface SpecialModelRenderer<T> {
    T extractArgument(ItemStack stack);

    void submit(T argument, ItemDisplayContext context, PoseStack ps, SubmitNodeCollector collector,
                int light, int overlay, boolean foil, int outlineColor);

    // The form an item model file names (by the codec's registered id); baked once the client's resources load.
    interface Unbaked {
        MapCodec<? extends Unbaked> type();

        SpecialModelRenderer<?> bake();
    }
}
