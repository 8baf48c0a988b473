// Stand-in for Minecraft's OverlayTexture: the overlay value meaning "no hurt or flash tint".
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /**
     * Minecraft packs this as pack(0, 10), not 0.
     */
    public static final int NO_OVERLAY = 0;
}
