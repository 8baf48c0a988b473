// Stand-in for Minecraft's ThrownItemRenderer: draws a thrown projectile as its flat item.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemDisplayContext;

public class ThrownItemRenderer<T extends ThrowableItemProjectile> extends EntityRenderer<T, ThrownItemRenderer.State> {
    public static class State extends EntityRenderState {
        public final ItemStackRenderState item = new ItemStackRenderState();
    }

    private final ItemModelResolver itemModelResolver;

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        itemModelResolver.updateForTopItem(state.item, entity.getItem(), ItemDisplayContext.FIXED, entity.level(), null, 0);
    }

    @Override
    public void submit(State state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        // Minecraft's renderer turns the item to face the camera and applies its scale. This stub
        // submits it in the entity's pose unchanged, so the recorded pose carries no camera
        // rotation.
        state.item.submit(ps, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
    }
}
