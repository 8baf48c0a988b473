// Stand-in for Minecraft's BellBlockEntity: the block entity of a bell (no data of its own here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BellBlockEntity extends BlockEntity {
    public BellBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BELL, pos, state); }
}
