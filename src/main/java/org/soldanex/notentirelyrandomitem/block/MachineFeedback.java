package org.soldanex.notentirelyrandomitem.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Visible cue that a machine has nothing to do, so a player can diagnose it
 * without opening a menu.
 */
public final class MachineFeedback {

    private MachineFeedback() {}

    /**
     * One cue per three seconds at 20 ticks a second.
     */
    private static final long PERIOD_TICKS = 60;

    /**
     * Unless the status is {@link MachineStatus#OK}, puffs a white smoke particle just in front
     * of the block's facing face once every {@link #PERIOD_TICKS} ticks, staggered by position.
     */
    public static void emitIdleSignal(ServerLevel level, BlockPos pos, Direction facing, MachineStatus status) {
        if (status == MachineStatus.OK) return;
        // The position hash offsets the phase so neighbouring machines don't puff in unison;
        // floorMod keeps the offset in 0..59 even for negative hashes.
        if ((level.getGameTime() + Math.floorMod(pos.hashCode(), PERIOD_TICKS)) % PERIOD_TICKS != 0) return;
        // 0.55 puts the puff just outside the block face, which sits 0.5 from the centre.
        Vec3 origin = Vec3.atCenterOf(pos).relative(facing, 0.55);
        level.sendParticles(ParticleTypes.WHITE_SMOKE,
                origin.x, origin.y, origin.z, 1, 0.08, 0.08, 0.08, 0.0);
    }
}
