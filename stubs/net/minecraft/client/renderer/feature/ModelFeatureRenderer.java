// Stand-in for Minecraft's ModelFeatureRenderer: only the block-breaking overlay type renderers receive.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    // Break progress of a block being mined (0-9).
    public record CrumblingOverlay(int progress) {}
}
