package org.soldanex.notentirelyrandomitem.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.soldanex.notentirelyrandomitem.ModRegistry;

/**
 * Item renderer for scatter charges: one item serves every category, so the category's
 * top/bottom texture is picked per stack instead of by an item model file.
 */
public class ScatterChargeSpecialRenderer implements SpecialModelRenderer<String> {

    // ── Unbaked form ─────────────────────────────────────────────────────────

    /**
     * What item model JSON names by the id ClientModEvents registers; it has no fields, since the
     * texture comes from the stack.
     */
    public record Unbaked() implements SpecialModelRenderer.Unbaked {
        /**
         * MapCodec.unit decodes to this one instance and writes no fields, so the JSON needs only
         * the type id.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public SpecialModelRenderer<?> bake() {
            // The baked renderer holds no state; the texture is chosen per stack in
            // extractArgument.
            return new ScatterChargeSpecialRenderer();
        }
    }

    // ── Drawing ──────────────────────────────────────────────────────────────

    @Override
    public String extractArgument(ItemStack stack) {
        // A stack without the category component gets the fallback texture from the registry.
        return ScatterChargeVisualRegistry.INSTANCE.getTexture(stack.get(ModRegistry.SCATTER_CHARGE_CATEGORY.get()));
    }

    /**
     * The texture arrives from extractArgument. Light is passed on, and the all-ones ARGB color
     * leaves the texture untinted and opaque.
     */
    @Override
    public void submit(String texture, ItemDisplayContext context, PoseStack ps, SubmitNodeCollector collector,
                       int light, int overlay, boolean foil, int outlineColor) {
        // Same model as the placed charge, so the item looks like the block it places.
        collector.submitModel(ps, ScatterChargeRenderer.MODEL, texture, light, 0xFFFFFFFF);
    }
}
