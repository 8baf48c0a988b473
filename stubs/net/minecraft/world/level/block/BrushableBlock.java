// Stand-in for Minecraft's BrushableBlock: suspicious sand/gravel carrying a BrushableBlockEntity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike vanilla's, this block never falls when the block below it is removed.
 */
public class BrushableBlock extends Block implements EntityBlock {
    public BrushableBlock(Properties properties) { super(properties); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BrushableBlockEntity(pos, state); }
}
