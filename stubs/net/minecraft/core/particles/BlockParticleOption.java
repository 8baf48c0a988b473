// Stand-in for Minecraft's BlockParticleOption: a block-textured particle (e.g. debris) of one block state.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
}
