// Stand-in for Minecraft's EntityRenderState: what an entity renderer copied out of its entity.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    public int lightCoords = 0xF000F0;
}
