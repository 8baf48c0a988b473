package org.soldanex.notentirelyrandomitem.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.soldanex.notentirelyrandomitem.ModRegistry;

/**
 * Shows the state of the machine it sits on. Not team-owned: it reads whichever machine is there.
 */
public class DisplayPanelBlock extends MachineBlock {

    public DisplayPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Extends MachineBlock for its front face; claim leaves it unowned unless its block entity is
     * TeamOwned.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DisplayPanelBlockEntity(pos, state);
    }

    /**
     * Server side only, and only for the panel's own block entity type; any other type gets no
     * ticker.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The panel only sends updates; clients apply them from the packet, so they need no ticker.
        if (level.isClientSide() || type != ModRegistry.DISPLAY_PANEL_BE.get()) return null;
        // The cast holds because the type was checked above.
        return (l, pos, s, be) -> DisplayPanelBlockEntity.serverTick(l, pos, s, (DisplayPanelBlockEntity) be);
    }
}
