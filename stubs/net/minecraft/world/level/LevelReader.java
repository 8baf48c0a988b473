// Stand-in for Minecraft's LevelReader: block reads plus height, light and emptiness questions.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter, LevelHeightAccessor {
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    int getMaxLocalRawBrightness(BlockPos pos);
}
