package org.soldanex.notentirelyrandomitem.item;

import java.util.function.BiFunction;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Thrown like a snowball; the projectile does the conversion where it lands.
 */
public class SculkEssenceItem extends Item {

    public SculkEssenceItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return throwEssence(level, player, hand, SculkEssenceProjectile::new);
    }

    /** Shared with EndEssenceItem, which throws the same way. */
    static InteractionResult throwEssence(Level level, Player player, InteractionHand hand,
            BiFunction<Level, LivingEntity, ThrowableItemProjectile> projectile) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server spawns the entity; clients learn of it from the server.
        if (!level.isClientSide()) {
            ThrowableItemProjectile thrown = projectile.apply(level, player);
            // No roll, speed 1.5 and spread 1.0, the figures a vanilla snowball throw uses.
            thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, 1.5f, 1.0f);
            level.addFreshEntity(thrown);
        }
        // Shrunk on both sides, so the client count updates at once; creative players keep the
        // stack.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        // SUCCESS on the client too, where nothing was spawned, so the use shows without waiting
        // for the server.
        return InteractionResult.SUCCESS;
    }
}
