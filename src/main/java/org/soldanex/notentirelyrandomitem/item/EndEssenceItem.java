/*
 * Throws an End essence projectile through SculkEssenceItem.throwEssence, which spawns it only on
 * the server and takes one item unless the player is in creative.
 */
package org.soldanex.notentirelyrandomitem.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Thrown like a snowball; the projectile does its work where it lands.
 */
public class EndEssenceItem extends Item {

    public EndEssenceItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The constructor reference fits the (Level, LivingEntity) factory that throwEssence
        // applies to the world and the thrower.
        return SculkEssenceItem.throwEssence(level, player, hand, EndEssenceProjectile::new);
    }
}
