package org.soldanex.notentirelyrandomitem.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Team-owned machine. GameEventHandler ticks its block entity, so the block hands out no ticker.
 */
public class TierRecyclerBlock extends MachineBlock {

    public TierRecyclerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One block entity per recycler; GameEventHandler finds it at this position to tick it.
        return new TierRecyclerBlockEntity(pos, state);
    }
}
