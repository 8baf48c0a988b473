/*
 * Throwable projectile that, on landing on the server, either spawns an enderman at the impact
 * point or teleports its thrower there. The choice is made by a configurable chance. The owner
 * constructor gives the projectile an item stack to carry, and getDefaultItem supplies the
 * fallback item.
 */
package org.soldanex.notentirelyrandomitem.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

public class EndEssenceProjectile extends ThrowableItemProjectile {

    public EndEssenceProjectile(EntityType<? extends EndEssenceProjectile> type, Level level) {
        super(type, level);
    }

    public EndEssenceProjectile(Level level, LivingEntity owner) {
        super(ModRegistry.END_ESSENCE_PROJECTILE.get(), owner, level,
                new ItemStack(ModRegistry.END_ESSENCE.get()));
    }

    @Override
    protected Item getDefaultItem() {
        return ModRegistry.END_ESSENCE.get();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // The client copy does nothing on impact; the server-side discard below removes the
        // entity.
        if (level().isClientSide()) return;
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }

        Vec3 pos = result.getLocation();
        Entity owner = getOwner();

        if (owner instanceof ServerPlayer player) {
            // One roll is made per hit against END_ENDERMAN_CHANCE. With 0.25, a roll of 0.1
            // spawns an enderman and a roll of 0.7 teleports the thrower.
            if (sl.getRandom().nextFloat() < ServerConfig.END_ENDERMAN_CHANCE.get().floatValue()) {
                // Spawn an enderman at the hit location
                EnderMan enderman = EntityType.ENDERMAN.create(sl, EntitySpawnReason.TRIGGERED);
                if (enderman != null) {
                    // Random yaw from 0 to 360 degrees, level pitch.
                    enderman.snapTo(pos.x, pos.y, pos.z, sl.getRandom().nextFloat() * 360f, 0f);
                    sl.addFreshEntity(enderman);
                    sl.playSound(null, pos.x, pos.y, pos.z,
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 1.0f, 1.0f);
                }
            } else {
                // Teleport the throwing player to the hit location
                player.teleport(new TeleportTransition(sl, pos, Vec3.ZERO,
                        player.getYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
                // Clearing fall distance drops any fall built up before the jump, so the thrower
                // does not land with it.
                player.resetFallDistance();
                sl.playSound(null, pos.x, pos.y, pos.z,
                        SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 1.0f, 1.0f);
                sl.playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                        SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 1.0f, 1.0f);
            }
        }

        // The projectile is removed after every server-side hit. If the owner is missing or is not
        // a player, nothing else happens.
        discard();
    }
}
