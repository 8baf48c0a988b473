package org.soldanex.notentirelyrandomitem.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Hangs a Smart Frame on the clicked face, the way an item frame is hung.
 */
public class SmartFrameItem extends Item {

    public SmartFrameItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Direction face = ctx.getClickedFace();
        // The frame occupies the space in front of the face, which is where machines look for it.
        BlockPos framePos = ctx.getClickedPos().relative(face);
        Level level = ctx.getLevel();
        // Only the server adds the entity; clients get it from the server.
        if (!level.isClientSide()) {
            level.addFreshEntity(new SmartFrameEntity(level, framePos, face));
        }
        Player player = ctx.getPlayer();
        // Without a player one frame is still used up; only players with instabuild keep it.
        if (player == null || !player.getAbilities().instabuild) {
            ctx.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
