// Stand-in for Minecraft's BlockEntityRenderer: copies a block entity into a render state, then submits from it.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    S createRenderState();

    default void extractRenderState(T be, S state, float partialTicks, Vec3 cameraPosition,
                                    @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // partialTicks and breakProgress are ignored, unlike Minecraft, which keeps the crumbling
        // overlay in the render state.
        state.blockPos = be.getBlockPos();
        state.blockState = be.getBlockState();
        // Full bright when the block entity is not in a level.
        state.lightCoords = be.getLevel() == null ? 0xF000F0 : LevelRenderer.getLightCoords(be.getLevel(), be.getBlockPos());
    }

    void submit(S state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera);
}
