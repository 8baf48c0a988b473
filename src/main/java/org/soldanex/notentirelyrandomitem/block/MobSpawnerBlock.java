package org.soldanex.notentirelyrandomitem.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Team-owned machine. GameEventHandler ticks its block entity, so the block hands out no ticker.
 */
public class MobSpawnerBlock extends MachineBlock {

    public MobSpawnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each spawner gets its own block entity; the fuel that playerWillDestroy drops is held
        // there.
        return new MobSpawnerBlockEntity(pos, state);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Fuel fed in by players or pipes would otherwise vanish with the machine. This runs while
        // the block entity still exists; once the block is gone, so is the fuel.
        if (level.getBlockEntity(pos) instanceof MobSpawnerBlockEntity be) be.dropFuelContents(level, pos);
        // The parent call still runs after the fuel drop, so the usual break handling is kept.
        return super.playerWillDestroy(level, pos, state, player);
    }
}
