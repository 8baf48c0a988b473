// Stand-in for Minecraft's FlintAndSteelItem: used on a block face, sets fire in the air on that face, using durability.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        // Lights no campfires or candles, unlike Minecraft.
        if (!context.getLevel().getBlockState(pos).isAir()) return InteractionResult.FAIL;
        context.getLevel().setBlock(pos, Blocks.FIRE.defaultBlockState(), 11);
        if (context.getPlayer() != null) context.getItemInHand().hurtAndBreak(1, context.getPlayer(), context.getHand());
        return InteractionResult.SUCCESS;
    }
}
