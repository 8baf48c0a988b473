/*
 * Block entity for a scatter charge that stores a category id. On activation it fills random air
 * positions within a sphere with weighted blocks from that category, plays an explosion sound with
 * particles, and removes itself.
 */
package org.soldanex.notentirelyrandomitem.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

public class ScatterChargeBlockEntity extends BlockEntity {

    /**
     * Defaults to empty; setCategoryId maps null to empty, so the field is never null.
     */
    private String categoryId = "";

    public ScatterChargeBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SCATTER_CHARGE_BE.get(), pos, state);
    }

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String id) {
        this.categoryId = id != null ? id : ""; }

    @Override protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putString("category", categoryId);
    }
    @Override protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        categoryId = in.getStringOr("category", "");
    }

    /**
     * An id with no matching category makes activation do nothing, and the block is left in place.
     */
    public void activate(ServerLevel level, BlockPos pos) {
        ScatterChargeCategory cat = ScatterChargeCategoryRegistry.INSTANCE.findById(categoryId);
        if (cat == null) return;

        int maxRadius = ServerConfig.SCATTER_CHARGE_MAX_RADIUS.get();
        // The category radius is clamped to the configured maximum.
        int radius    = Math.min(cat.getRadius(), maxRadius);
        double fillChance = cat.getFillChance();
        int maxBlocks = ServerConfig.SCATTER_CHARGE_MAX_BLOCKS.get();

        int placed = 0;
        outer:
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Checked before each position, so once maxBlocks are placed every remaining
                    // loop ends.
                    if (placed >= maxBlocks) break outer;
                    // Keeps the sphere: with radius 3, offset (2,2,1) sums to 9 and is kept, while
                    // (2,2,2) sums to 12 and is skipped.
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos target = pos.offset(dx, dy, dz);
                    if (!level.getBlockState(target).isAir()) continue;
                    // Each air position is filled with probability fillChance; at 0.25, about one
                    // in four is tried.
                    if (level.getRandom().nextDouble() >= fillChance) continue;
                    Block block = cat.randomBlock(level.getRandom());
                    if (block == null || block == Blocks.AIR) continue;
                    BlockState toPlace = block.defaultBlockState();
                    // A block that cannot survive at the target is skipped and does not count
                    // toward maxBlocks.
                    if (toPlace.canSurvive(level, target)) {
                        level.setBlock(target, toPlace, 3);
                        placed++;
                    }
                }
            }
        }

        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 0.5;
        double cz = pos.getZ() + 0.5;
        // Particle spread grows with the radius, so larger charges spread their effects wider.
        double r  = radius;

        level.playSound(null, cx, cy, cz, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS,
                0.6F, 0.7F + level.getRandom().nextFloat() * 0.3F);
        level.sendParticles(ParticleTypes.CLOUD,
                cx, cy + 0.5, cz, 50,
                r * 0.35, r * 0.25, r * 0.35, 0.06);
        level.sendParticles(ParticleTypes.POOF,
                cx, cy, cz, 35,
                r * 0.55, r * 0.45, r * 0.55, 0.04);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.DIRT.defaultBlockState()),
                cx, cy, cz, 60,
                r * 0.40, r * 0.30, r * 0.40, 0.15);
        // Removes the charge's own block at the given position.
        level.removeBlock(pos, false);
    }
}
