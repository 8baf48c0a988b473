// Stand-in for Minecraft's ItemFrameRenderer: draws the frame model on the wall and the held item in it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemFrameRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemFrameRenderer<T extends ItemFrame> extends EntityRenderer<T, ItemFrameRenderState> {
    // How a block model standing in for the frame is displayed.
    protected static final ItemDisplayContext BLOCK_DISPLAY_CONTEXT = ItemDisplayContext.FIXED;

    private final ItemModelResolver itemModelResolver;

    public ItemFrameRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public ItemFrameRenderState createRenderState() {
        return new ItemFrameRenderState();
    }

    @Override
    public void extractRenderState(T entity, ItemFrameRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.direction = entity.getDirection();
        // The plain frame model; subclasses may swap in a block model after this.
        state.frameModel.name = "minecraft:item_frame";
        state.frameModel.blockState = null;
        state.frameModel.displayContext = null;
        state.hasItem = !entity.getItem().isEmpty();
        if (state.hasItem) {
            itemModelResolver.updateForTopItem(state.item, entity.getItem(), ItemDisplayContext.FIXED, entity.level(), null, 0);
        }
    }

    @Override
    public void submit(ItemFrameRenderState state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        ps.pushPose();
        // Minecraft's renderer also shifts the frame toward its wall and turns the held item by
        // the frame's rotation setting. Here only the facing is applied, so every item sits
        // unturned at the frame's origin.
        ps.mulPose(Axis.YP.rotationDegrees(180f - state.direction.toYRot()));
        collector.submitModel(ps, state.frameModel.name, null, state.lightCoords, 0xFFFFFFFF);
        if (state.hasItem) state.item.submit(ps, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        ps.popPose();
    }
}
