// Stand-in for Minecraft's BlockEntityRenderState: what a block entity renderer copied out of its block entity.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    public BlockPos blockPos;
    public BlockState blockState;
    public int lightCoords = 0xF000F0;
}
