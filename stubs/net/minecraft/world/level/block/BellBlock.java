// Stand-in for Minecraft's BellBlock: a bell carrying a BellBlockEntity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's bell, it defines no block-state properties.
 */
public class BellBlock extends Block implements EntityBlock {
    public BellBlock(Properties properties) { super(properties); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BellBlockEntity(pos, state); }
}
