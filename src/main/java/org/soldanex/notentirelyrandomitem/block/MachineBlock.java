package org.soldanex.notentirelyrandomitem.block;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.soldanex.notentirelyrandomitem.stage.StageRegistry;
import org.soldanex.notentirelyrandomitem.util.TeamHelper;

/**
 * Base of the machines with a front face: the face their status or filter frame hangs on, which
 * turns toward the player who places the machine.
 */
public abstract class MachineBlock extends Block implements EntityBlock {

    /**
     * Horizontal only, so a front never points up or down.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    protected MachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // States made without a placing player, such as the default state, face north.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Needed before FACING can be set on any state of this block.
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front faces the player, so the frame can be hung right after placing.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Subclasses that keep this get the team claim on placement.
        claim(level, pos, placer);
    }

    // ── Team Ownership ──────────────────────────────────────

    /**
     * Ties a freshly placed machine to its placer's team. The key is dimension-qualified, the
     * same form TeamKeyReconciler re-points and the tick handlers look up. Machines without a
     * team-owned block entity, and placements without a player, are left alone.
     */
    public static void claim(Level level, BlockPos pos, @Nullable LivingEntity placer) {
        // Client side, and placements by a non-player or by no one, do nothing.
        if (level.isClientSide() || !(placer instanceof ServerPlayer player)) return;
        // The block entity must already exist when the block is placed; a machine whose entity is
        // not TeamOwned stays unowned.
        if (!(level.getBlockEntity(pos) instanceof TeamOwned owned)) return;
        UUID id = player.getUUID();
        // setOwnerId is not part of TeamOwned, so each machine type is named here.
        switch (owned) {
            case GiveControllerBlockEntity be -> be.setOwnerId(id);
            case TierRecyclerBlockEntity be -> be.setOwnerId(id);
            case BlockSpawnerBlockEntity be -> be.setOwnerId(id);
            case LiquidSpawnerBlockEntity be -> be.setOwnerId(id);
            case MobSpawnerBlockEntity be -> be.setOwnerId(id);
            // Another TeamOwned type gets no owner id but still gets the team key below.
            default -> { }
        }
        // Prefix first, then the team's key, so one team's machines in two dimensions carry
        // different keys.
        owned.setTeamKey(StageRegistry.keyPrefix(level.dimension()) + TeamHelper.getKey(player));
    }
}
