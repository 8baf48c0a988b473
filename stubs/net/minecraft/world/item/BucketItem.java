// Stand-in for Minecraft's BucketItem: a filled bucket used on a block face places its fluid's source block there and leaves an empty bucket.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class BucketItem extends Item {
    private final Block liquid;

    public BucketItem(Block liquid, Properties properties) {
        super(properties);
        this.liquid = liquid;
    }

    /**
     * Minecraft's BucketItem acts in use() by ray trace instead.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (!context.getLevel().getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
        context.getLevel().setBlock(pos, liquid.defaultBlockState(), 11);
        Player player = context.getPlayer();
        if (player != null && !player.isCreative()) player.setItemInHand(context.getHand(), new ItemStack(Items.BUCKET));
        return InteractionResult.SUCCESS;
    }
}
