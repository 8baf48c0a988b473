/*
 * Renders the smart frame entity like a vanilla item frame, but draws the frame with the smart
 * frame display block's model. That model's status property follows the entity's machine status.
 */
package org.soldanex.notentirelyrandomitem.client;

import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemFrameRenderer;
import net.minecraft.client.renderer.entity.state.ItemFrameRenderState;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.block.SmartFrameDisplayBlock;
import org.soldanex.notentirelyrandomitem.block.SmartFrameEntity;

public class SmartFrameRenderer extends ItemFrameRenderer<SmartFrameEntity> {
    private final BlockModelResolver blockModelResolver;

    public SmartFrameRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockModelResolver = context.getBlockModelResolver();
    }

    @Override
    public void extractRenderState(SmartFrameEntity entity, ItemFrameRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);

        var status = entity.getMachineStatus();

        var blockState = ModRegistry.SMART_FRAME_DISPLAY.get()
                .defaultBlockState()
                .setValue(SmartFrameDisplayBlock.STATUS, status);

        // Runs after the parent's extraction, so this update is the last one applied to
        // state.frameModel. The variant for the current status is picked on every extraction.
        blockModelResolver.update(state.frameModel, blockState, BLOCK_DISPLAY_CONTEXT);
    }
}
