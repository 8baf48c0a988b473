// Stand-in for Minecraft's BlockEntity: per-position data of a block, with level, position, state and save hooks.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected @Nullable Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        if (!type.isValid(state)) throw new IllegalStateException("Invalid block entity " + type + " for state " + state + " at " + pos);
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public @Nullable Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    /** The level calls this when the block at this position changes state but stays the same block. */
    public void setBlockState(BlockState state) { this.blockState = state; }

    /** Marks the data changed; comparators next to a block with an analog output re-read it. */
    public void setChanged() {
        // Only updates comparators; Minecraft also marks the chunk unsaved.
        if (level != null && blockState.hasAnalogOutputSignal())
            level.updateNeighbourForOutputSignal(worldPosition, blockState.getBlock());
    }

    /** Hook: the level calls it once the block entity is in the level (placed or loaded). */
    public void onLoad() {}

    public void setRemoved() { remove = true; }

    public boolean isRemoved() { return remove; }

    protected void saveAdditional(ValueOutput output) {}

    protected void loadAdditional(ValueInput input) {}

    /** Host entry point: writes this block entity's own data. */
    public final void saveCustomOnly(ValueOutput output) { saveAdditional(output); }

    /** Host entry point: reads back what saveCustomOnly wrote. */
    public final void loadCustomOnly(ValueInput input) { loadAdditional(input); }
}
