// Stand-in for Minecraft's PortalShape: an empty obsidian frame (inside 2..21 wide, 3..21 tall) that can be filled with portal.
package net.minecraft.world.level.portal;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;

public class PortalShape {
    private static final int MAX = 21;
    private final Direction.Axis axis;
    private final BlockPos bottomLeft;
    private final int width;
    private final int height;

    private PortalShape(Direction.Axis axis, BlockPos bottomLeft, int width, int height) {
        this.axis = axis;
        this.bottomLeft = bottomLeft;
        this.width = width;
        this.height = height;
    }

    /** The frame whose inside contains pos, lying along axis (X: the frame runs east-west), if it is whole and empty. */
    public static Optional<PortalShape> findEmptyPortalShape(BlockGetter level, BlockPos pos, Direction.Axis axis) {
        int dx = axis == Direction.Axis.X ? 1 : 0;
        int dz = 1 - dx;
        if (!isEmpty(level.getBlockState(pos))) return Optional.empty();
        BlockPos bottom = pos;
        for (int i = 0; i < MAX && isEmpty(level.getBlockState(bottom.below())); i++) bottom = bottom.below();
        if (!isFrame(level.getBlockState(bottom.below()))) return Optional.empty();
        int left = 0;
        while (left < MAX && isInside(level, bottom.offset(-dx * (left + 1), 0, -dz * (left + 1)))) left++;
        BlockPos start = bottom.offset(-dx * left, 0, -dz * left);
        if (!isFrame(level.getBlockState(start.offset(-dx, 0, -dz)))) return Optional.empty();
        int width = 0;
        while (width <= MAX && isInside(level, start.offset(dx * width, 0, dz * width))) width++;
        if (width < 2 || width > MAX || !isFrame(level.getBlockState(start.offset(dx * width, 0, dz * width)))) return Optional.empty();
        int height = 0;
        rows:
        while (height <= MAX) {
            BlockPos row = start.above(height);
            if (!isFrame(level.getBlockState(row.offset(-dx, 0, -dz))) || !isFrame(level.getBlockState(row.offset(dx * width, 0, dz * width)))) break;
            for (int a = 0; a < width; a++) {
                if (!isEmpty(level.getBlockState(row.offset(dx * a, 0, dz * a)))) break rows;
            }
            height++;
        }
        if (height < 3 || height > MAX) return Optional.empty();
        BlockPos top = start.above(height);
        for (int a = 0; a < width; a++) {
            if (!isFrame(level.getBlockState(top.offset(dx * a, 0, dz * a)))) return Optional.empty();
        }
        return Optional.of(new PortalShape(axis, start, width, height));
    }

    /** Fills the inside of the frame with nether portal blocks along this shape's axis. */
    public void createPortalBlocks(Level level) {
        BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS, axis);
        int dx = axis == Direction.Axis.X ? 1 : 0;
        int dz = 1 - dx;
        for (int a = 0; a < width; a++) {
            for (int h = 0; h < height; h++) level.setBlock(bottomLeft.offset(dx * a, h, dz * a), portal, 18);
        }
    }

    private static boolean isInside(BlockGetter level, BlockPos pos) {
        return isEmpty(level.getBlockState(pos)) && isFrame(level.getBlockState(pos.below()));
    }

    private static boolean isEmpty(BlockState state) {
        // Nether portal blocks do not count as empty in this stub, unlike the game, so a frame
        // that is already filled is not found.
        return state.isAir() || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE);
    }

    private static boolean isFrame(BlockState state) { return state.is(Blocks.OBSIDIAN); }
}
