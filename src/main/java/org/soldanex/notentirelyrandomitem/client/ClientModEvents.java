package org.soldanex.notentirelyrandomitem.client;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

import org.soldanex.notentirelyrandomitem.ModRegistry;

/**
 * Registers client renderers for the mod's block entities, entities and special item models.
 */
public class ClientModEvents {

    @SubscribeEvent
    public static void onRegisterSpecialRenderers(RegisterSpecialModelRendererEvent event) {
        // The id registered here must match the type name used by item model JSON that refers to
        // this special renderer, or those models fail to resolve.
        event.register(
                Identifier.fromNamespaceAndPath("notentirelyrandomitem", "scatter_charge"),
                ScatterChargeSpecialRenderer.Unbaked.MAP_CODEC
        );
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Raw casts let the registry holders' types fit the renderer registration signatures.
        event.registerBlockEntityRenderer(
                (BlockEntityType) ModRegistry.DISPLAY_PANEL_BE.get(),
                DisplayPanelRenderer::new
        );
        event.registerBlockEntityRenderer(
                (BlockEntityType) ModRegistry.SCATTER_CHARGE_BE.get(),
                ScatterChargeRenderer::new
        );
        // Both essence projectiles draw as flat thrown items, so they share the vanilla
        // thrown-item renderer.
        event.registerEntityRenderer(
                (EntityType) ModRegistry.SCULK_ESSENCE_PROJECTILE.get(),
                ThrownItemRenderer::new
        );
        event.registerEntityRenderer(
                (EntityType) ModRegistry.END_ESSENCE_PROJECTILE.get(),
                ThrownItemRenderer::new
        );
        // Smart frames use a custom item-frame renderer that swaps the frame model by machine
        // status.
        event.registerEntityRenderer(
                (EntityType) ModRegistry.SMART_FRAME.get(),
                SmartFrameRenderer::new
        );
    }
}
