// Stand-in for Minecraft's GrassBlock: bone meal sprouts short grass and a few flowers on nearby grass.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike vanilla, it never spreads to dirt or turns to dirt when covered, and bone meal picks only
 * poppy or dandelion as flowers, whatever the biome.
 */
public class GrassBlock extends Block implements BonemealableBlock {
    public GrassBlock(Properties properties) { super(properties); }

    @Override public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return level.getBlockState(pos.above()).isAir();
    }

    @Override public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        for (int i = 0; i < 32; i++) {
            BlockPos p = pos.offset(random.nextIntBetweenInclusive(-3, 3), 1 + random.nextIntBetweenInclusive(-1, 1),
                    random.nextIntBetweenInclusive(-3, 3));
            if (!level.getBlockState(p).isAir() || !level.getBlockState(p.below()).is(Blocks.GRASS_BLOCK)) continue;
            Block plant = random.nextInt(8) != 0 ? Blocks.SHORT_GRASS : random.nextBoolean() ? Blocks.POPPY : Blocks.DANDELION;
            level.setBlock(p, plant.defaultBlockState(), 3);
        }
    }
}
