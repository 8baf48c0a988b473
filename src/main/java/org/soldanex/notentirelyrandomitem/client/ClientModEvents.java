/*
 * Event handlers that hook this mod's client visuals into the game: a special item-model renderer,
 * block-entity and entity renderers, a HUD layer drawn above all others, and a resource reload
 * listener. Each handler only registers factories or callbacks, and the drawing happens later in
 * the registered classes. The reload listener empties ScatterChargeVisualRegistry's cache after
 * each resource reload, so category textures are read again from the new resources.
 */
package org.soldanex.notentirelyrandomitem.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

import org.soldanex.notentirelyrandomitem.ModRegistry;

public class ClientModEvents {

    @SubscribeEvent
    public static void onRegisterSpecialRenderers(RegisterSpecialModelRendererEvent event) {
        // Binds the scatter_charge id to the unbaked renderer's codec, so item model JSON naming
        // this type is decoded into a ScatterChargeSpecialRenderer.
        event.register(
                Identifier.fromNamespaceAndPath("notentirelyrandomitem", "scatter_charge"),
                ScatterChargeSpecialRenderer.Unbaked.MAP_CODEC
        );
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                ModRegistry.DISPLAY_PANEL_BE.get(),
                DisplayPanelRenderer::new
        );
        event.registerBlockEntityRenderer(
                ModRegistry.SCATTER_CHARGE_BE.get(),
                ScatterChargeRenderer::new
        );
        // Both essence projectiles reuse the stock thrown-item renderer, which draws the entity as
        // its item sprite.
        event.registerEntityRenderer(
                ModRegistry.SCULK_ESSENCE_PROJECTILE.get(),
                ThrownItemRenderer::new
        );
        event.registerEntityRenderer(
                ModRegistry.END_ESSENCE_PROJECTILE.get(),
                ThrownItemRenderer::new
        );
        event.registerEntityRenderer(
                ModRegistry.SMART_FRAME.get(),
                SmartFrameRenderer::new
        );
    }

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // partialTick is ignored, and the HUD is laid out from the current GUI width and height on
        // each frame.
        event.registerAboveAll(Identifier.fromNamespaceAndPath("notentirelyrandomitem", "hud"),
                (g, partialTick) -> HudOverlay.render(g, Minecraft.getInstance().font, g.guiWidth(), g.guiHeight()));
    }

    @SubscribeEvent
    public static void onAddClientReloadListeners(AddClientReloadListenersEvent event) {
        // Category files may have changed, so cached textures are read again on next use.
        event.addListener(Identifier.fromNamespaceAndPath("notentirelyrandomitem", "scatter_charge_visuals"),
                new SimplePreparableReloadListener<Void>() {
                    @Override
                    protected Void prepare(ResourceManager manager, ProfilerFiller profiler) {
                        // Nothing is read up front; textures are looked up on first use.
                        return null;
                    }

                    @Override
                    protected void apply(Void prepared, ResourceManager manager, ProfilerFiller profiler) {
                        // The cache is cleared in apply, which runs after prepare once the new
                        // resources are in place, so the next lookup reads the reloaded category
                        // files.
                        ScatterChargeVisualRegistry.INSTANCE.invalidate();
                    }
                });
    }
}
