// Stand-in for Minecraft's SaplingBlock: bone meal moves it to stage 1, then grows a small tree of its log and leaves.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike vanilla, bone meal has no 45% success roll, random ticks never grow the sapling, and the
 * tree is one fixed shape whatever the wood.
 */
public class SaplingBlock extends BushBlock implements BonemealableBlock {
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;
    private final Block log;
    private final Block leaves;

    public SaplingBlock(Block log, Block leaves, Properties properties) {
        super(properties);
        this.log = log;
        this.leaves = leaves;
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(STAGE); }

    @Override public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return true; }

    @Override public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        if (state.getValue(STAGE) == 0) {
            level.setBlock(pos, state.setValue(STAGE, 1), 4);
            return;
        }
        int height = 4 + random.nextInt(3);
        for (int dy = 1; dy <= height; dy++) {
            if (!level.getBlockState(pos.above(dy)).canBeReplaced()) return;
        }
        for (int dy = height - 2; dy <= height; dy++) {
            int r = dy == height ? 1 : 2;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = pos.offset(dx, dy, dz);
                    if (level.getBlockState(p).canBeReplaced()) level.setBlock(p, leaves.defaultBlockState(), 3);
                }
            }
        }
        for (int dy = 0; dy < height; dy++) level.setBlock(pos.above(dy), log.defaultBlockState(), 3);
    }
}
