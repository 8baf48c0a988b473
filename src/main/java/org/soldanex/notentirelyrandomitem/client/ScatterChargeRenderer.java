package org.soldanex.notentirelyrandomitem.client;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.soldanex.notentirelyrandomitem.block.ScatterChargeBlockEntity;

/**
 * Draws a placed scatter charge with its category's top/bottom texture, which comes from data
 * files and so cannot be baked into the block model.
 */
public class ScatterChargeRenderer
        implements BlockEntityRenderer<ScatterChargeBlockEntity, ScatterChargeRenderer.State> {

    /** The charge's cube model; the item renderer draws the same model so both look alike. */
    static final String MODEL = "notentirelyrandomitem:block/scatter_charge";

    /**
     * Filled from the block entity during extraction, so submit never reads the block entity. The
     * texture starts empty and is set on every extraction.
     */
    public static class State extends BlockEntityRenderState {
        /** Texture id for the top and bottom faces, as ScatterChargeVisualRegistry gives it. */
        public String texture = "";
    }

    /** The context is not kept: the charge draws no text and no items. */
    public ScatterChargeRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    // ── Render state ─────────────────────────────────────────────────────────

    @Override
    public State createRenderState() {
        // A new, empty state; extractRenderState fills it before submit uses it.
        return new State();
    }

    /**
     * Whatever category id the block entity holds, null included, goes to the registry unchanged,
     * so the fallback choice stays there.
     */
    @Override
    public void extractRenderState(ScatterChargeBlockEntity be, State state, float partialTicks,
                                   Vec3 cameraPosition,
                                   @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // Parent first: it fills the shared fields, including the lightCoords that submit draws
        // with.
        BlockEntityRenderer.super.extractRenderState(be, state, partialTicks, cameraPosition, breakProgress);
        // Looked up every frame: the registry caches per category, and a resource reload clears
        // that cache so edited category files show up.
        state.texture = ScatterChargeVisualRegistry.INSTANCE.getTexture(be.getCategoryId());
    }

    // ── Drawing ──────────────────────────────────────────────────────────────

    @Override
    public void submit(State state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        // The model fills the block's own cell, so the block-local pose needs no transform.
        collector.submitModel(ps, MODEL, state.texture, state.lightCoords, 0xFFFFFFFF);
    }
}
