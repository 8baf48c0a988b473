// Stand-in for Minecraft's FurnaceBlock: a furnace whose block entity burns fuel and cooks on the server tick.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike vanilla, the state has no facing or lit property, so a burning furnace looks no
 * different.
 */
public class FurnaceBlock extends Block implements EntityBlock {
    public FurnaceBlock(Properties properties) { super(properties); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new AbstractFurnaceBlockEntity(pos, state); }

    @SuppressWarnings("unchecked")
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != BlockEntityType.FURNACE) return null;
        BlockEntityTicker<AbstractFurnaceBlockEntity> ticker = AbstractFurnaceBlockEntity::serverTick;
        return (BlockEntityTicker<T>) ticker;
    }
}
