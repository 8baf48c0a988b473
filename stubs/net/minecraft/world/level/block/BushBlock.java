// Stand-in for Minecraft's BushBlock: a small plant (flower, short grass) that only survives on dirt-like ground.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class BushBlock extends Block {
    public BushBlock(Properties properties) { super(properties); }

    protected boolean mayPlaceOn(BlockState ground) {
        // A fixed list here, while Minecraft checks the dirt tag plus farmland.
        return ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.DIRT) || ground.is(Blocks.COARSE_DIRT)
                || ground.is(Blocks.ROOTED_DIRT) || ground.is(Blocks.FARMLAND);
    }

    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return mayPlaceOn(level.getBlockState(pos.below()));
    }
}
