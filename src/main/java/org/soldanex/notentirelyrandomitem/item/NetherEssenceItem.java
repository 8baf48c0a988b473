package org.soldanex.notentirelyrandomitem.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.soldanex.notentirelyrandomitem.config.ServerConfig;

/**
 * Eaten for fire resistance; its length is a server setting so packs can tune it.
 */
public class NetherEssenceItem extends Item {

    public NetherEssenceItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Eating can start even at full hunger: the item is about the effect, not food.
        player.startUsingItem(hand);
        // CONSUME only starts the use; the stack shrinks in finishUsingItem, after the full use
        // time.
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // As long as eating any ordinary food.
        return 32;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide()) {
            // Server only. The config is read at each finish, so a changed length applies to the
            // next use.
            entity.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, ServerConfig.NETHER_FIRE_RESISTANCE_TICKS.get()));
        }
        // Creative players keep the item; any other entity, player or not, uses one up.
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) stack.shrink(1);
        return stack;
    }
}
