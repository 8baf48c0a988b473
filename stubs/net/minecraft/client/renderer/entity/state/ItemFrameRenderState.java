// Stand-in for Minecraft's ItemFrameRenderState: an item frame's facing, frame model and held item.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

public class ItemFrameRenderState extends EntityRenderState {
    public Direction direction = Direction.NORTH;
    public final BlockModelResolver.Model frameModel = new BlockModelResolver.Model();
    public final ItemStackRenderState item = new ItemStackRenderState();
    public boolean hasItem;
}
