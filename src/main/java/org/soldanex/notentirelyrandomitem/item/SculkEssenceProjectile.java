/*
 * Thrown projectile that turns nearby dirt-type ground into sculk when it lands next to water. On
 * the server it first looks for water in the 3x3x3 cube around the impact block. If water is
 * found, it scans a square of configured radius from one layer below to one layer above. Each
 * matching block is converted by an independent chance.
 */
package org.soldanex.notentirelyrandomitem.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

public class SculkEssenceProjectile extends ThrowableItemProjectile {

    public SculkEssenceProjectile(EntityType<? extends SculkEssenceProjectile> type, Level level) {
        super(type, level);
    }

    public SculkEssenceProjectile(Level level, LivingEntity owner) {
        super(ModRegistry.SCULK_ESSENCE_PROJECTILE.get(), owner, level,
                new ItemStack(ModRegistry.SCULK_ESSENCE.get()));
    }

    @Override
    protected Item getDefaultItem() {
        return ModRegistry.SCULK_ESSENCE.get();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide()) return;

        BlockPos hitPos = BlockPos.containing(result.getLocation());

        // Check for water in 3x3x3 around hit position
        boolean nearWater = false;
        // The search stops at the first water fluid found, including in waterlogged blocks.
        for (BlockPos check : BlockPos.betweenClosed(
                hitPos.offset(-1, -1, -1), hitPos.offset(1, 1, 1))) {
            if (level().getFluidState(check).is(FluidTags.WATER)) {
                nearWater = true;
                break;
            }
        }

        if (nearWater && level() instanceof ServerLevel sl) {
            int r = ServerConfig.SCULK_RADIUS.get();
            float chance = ServerConfig.SCULK_CONVERT_CHANCE.get().floatValue();

            // With SCULK_RADIUS 2 this covers 5 by 3 by 5, or 75 positions. Each grass, dirt,
            // coarse dirt or rooted dirt block rolls separately, so at a chance of 0.3 about three
            // in ten turn.
            for (BlockPos scan : BlockPos.betweenClosed(
                    hitPos.offset(-r, -1, -r), hitPos.offset(r, 1, r))) {
                BlockState state = sl.getBlockState(scan);
                // Only convert dirt-type blocks
                if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) ||
                        state.is(Blocks.COARSE_DIRT) || state.is(Blocks.ROOTED_DIRT)) {
                    if (sl.getRandom().nextFloat() < chance) {
                        sl.setBlock(scan, Blocks.SCULK.defaultBlockState(), 3);
                    }
                }
            }
            // Play sculk shriek effect at the hit position
            sl.levelEvent(3007, hitPos, 0);
        }

        // The projectile is discarded after every server-side hit, whether or not water was
        // nearby.
        discard();
    }
}
