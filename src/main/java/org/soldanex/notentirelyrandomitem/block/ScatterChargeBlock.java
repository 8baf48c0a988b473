package org.soldanex.notentirelyrandomitem.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.soldanex.notentirelyrandomitem.ModRegistry;

/**
 * A placed scatter charge. It keeps its item's category and goes off on a redstone signal.
 */
public class ScatterChargeBlock extends Block implements EntityBlock {

    public ScatterChargeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ScatterChargeBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The category lives on the item stack only, so it has to move into the block entity now.
        if (level.getBlockEntity(pos) instanceof ScatterChargeBlockEntity be) {
            // stack.get gives null when the stack has no category; that null is stored as is, and
            // the renderers then ask the registry for its fallback texture.
            be.setCategoryId(stack.get(ModRegistry.SCATTER_CHARGE_CATEGORY.get()));
            // A signal already present sets it off, as one arriving later would.
            if (level instanceof ServerLevel sl && level.hasNeighborSignal(pos)) be.activate(sl, pos);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, @Nullable BlockPos fromPos, boolean movedByPiston) {
        // Server only, and only while powered; losing the signal does nothing. Each further
        // neighbour change while powered calls activate again.
        if (!(level instanceof ServerLevel sl) || !level.hasNeighborSignal(pos)) return;
        if (level.getBlockEntity(pos) instanceof ScatterChargeBlockEntity be) be.activate(sl, pos);
    }
}
