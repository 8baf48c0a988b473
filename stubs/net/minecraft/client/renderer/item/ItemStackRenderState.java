// Stand-in for Minecraft's ItemStackRenderState: the resolved model of one item stack, ready to submit.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemStackRenderState {
    public String model = "";
    public ItemDisplayContext displayContext;
    // Set when the item's model file names a special renderer; it then draws instead of the plain model.
    @Nullable public SpecialModelRenderer<Object> special;
    @Nullable public Object argument;

    public void submit(PoseStack ps, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (special != null) special.submit(argument, displayContext, ps, collector, light, overlay, false, outlineColor);
        else collector.submitModel(ps, model, null, light, 0xFFFFFFFF);
    }
}
