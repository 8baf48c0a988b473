// Stand-in for Minecraft's EntityRenderer: copies an entity into a render state, then submits from it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        // The current position is taken and partialTick ignored, unlike Minecraft, which
        // interpolates from the previous tick's position.
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.lightCoords = LevelRenderer.getLightCoords(entity.level(), entity.blockPosition());
    }

    // The pose arrives already moved to the entity's position.
    public abstract void submit(S state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera);
}
