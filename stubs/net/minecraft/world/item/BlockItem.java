// Stand-in for Minecraft's BlockItem: an item that places its block when used on a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    @Override protected String descriptionPrefix() { return "block"; }

    public Block getBlock() { return block; }

    @Override
    public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    /** Places the block (state chosen by the block), tells it who placed it, and uses up one item unless creative. */
    public InteractionResult place(BlockPlaceContext ctx) {
        if (!ctx.canPlace()) return InteractionResult.FAIL;
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = block.getStateForPlacement(ctx);
        if (state == null || !state.canSurvive(level, pos)) return InteractionResult.FAIL;
        // Plays no place sound, unlike Minecraft's BlockItem.
        level.setBlock(pos, state, 11);
        Player player = ctx.getPlayer();
        ItemStack stack = ctx.getItemInHand();
        block.setPlacedBy(level, pos, level.getBlockState(pos), player, stack);
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
