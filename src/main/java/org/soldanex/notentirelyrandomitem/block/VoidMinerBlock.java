package org.soldanex.notentirelyrandomitem.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.soldanex.notentirelyrandomitem.ModRegistry;

/**
 * Two blocks tall. Only the lower half carries the block entity, so every lookup (the structure
 * check, Scribble Book compat) goes through the lower position.
 */
public class VoidMinerBlock extends MachineBlock {

    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public VoidMinerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The placed block is always the lower half, so it carries the block entity; setPlacedBy
        // adds the upper half above it.
        registerDefaultState(defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Keeps the parent's properties and adds HALF.
        builder.add(HALF);
    }

    // ── Placement and removal ───────────────────────────────

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Without room for the upper half the placement is refused rather than leaving half a machine.
        if (!ctx.getLevel().getBlockState(ctx.getClickedPos().above()).canBeReplaced()) return null;
        return super.getStateForPlacement(ctx);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Flag 3 updates neighbours and clients. The upper half gets no block entity, as
        // newBlockEntity returns null for it.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Runs for any removal (player, explosion, command), so neither half can be left alone.
        // The partner goes without drops, so the machine drops once.
        BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        BlockState there = level.getBlockState(other);
        // Only the opposite half of this same block is removed, so another block in that spot
        // stays. Its removal runs this again, finds this position already cleared, and stops.
        if (there.is(this) && there.getValue(HALF) != state.getValue(HALF)) level.removeBlock(other, false);
    }

    // ── Block entity ────────────────────────────────────────

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new VoidMinerBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, nor for any other type; the type check is what makes the cast
        // below hold.
        if (level.isClientSide() || type != ModRegistry.VOID_MINER_BE.get()) return null;
        return (l, pos, s, be) -> VoidMinerBlockEntity.serverTick(l, pos, s, (VoidMinerBlockEntity) be);
    }
}
