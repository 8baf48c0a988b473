/*
 * Places a team-owned controller block whose block entity, a GiveControllerBlockEntity, is claimed
 * for the placer's team on placement and whose fill level drives a comparator signal. It extends
 * Block directly rather than MachineBlock, so it has no FACING property and always keeps the
 * default state, but it borrows MachineBlock's static claim logic.
 */
package org.soldanex.notentirelyrandomitem.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Team-owned receiver of stage items. GameEventHandler ticks its block entity, so the block hands
 * out no ticker.
 */
public class GiveControllerBlock extends Block implements EntityBlock {

    public GiveControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The entity starts with no owner or team key; it only gets them once setPlacedBy runs
        // claim.
        return new GiveControllerBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // claim does nothing on the client or when the placer is null or not a ServerPlayer, so
        // such a controller stays unowned.
        MachineBlock.claim(level, pos, placer);
    }

    // ── Comparator ──────────────────────────────────────────

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // This is true for every state, so comparators always query getAnalogOutputSignal, which
        // falls back to 0 when no controller entity is present.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // Lets redstone stop the line when the controller fills up.
        return level.getBlockEntity(pos) instanceof GiveControllerBlockEntity be ? be.getComparatorSignal() : 0;
    }
}
