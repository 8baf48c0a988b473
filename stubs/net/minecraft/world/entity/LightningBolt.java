// Stand-in for Minecraft's LightningBolt: lives about a second; a real (not visual-only) bolt powers a lightning rod it strikes.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.state.BlockState;

public class LightningBolt extends Entity {
    private static final int LIFETIME = 20;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        // This bolt only powers a rod; Minecraft's also lights fires and hurts entities.
        if (tickCount == 1 && !visualOnly && !level().isClientSide()) {
            // The bolt strikes the block it stands in, or the one just below its feet.
            for (BlockPos pos : new BlockPos[]{blockPosition(), BlockPos.containing(getX(), getY() - 1.0E-6, getZ())}) {
                BlockState state = level().getBlockState(pos);
                if (state.getBlock() instanceof LightningRodBlock rod) {
                    rod.onLightningStrike(state, level(), pos);
                    break;
                }
            }
        }
        if (tickCount >= LIFETIME) discard();
    }
}
