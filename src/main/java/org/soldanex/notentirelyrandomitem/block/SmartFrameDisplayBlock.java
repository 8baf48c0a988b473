package org.soldanex.notentirelyrandomitem.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Display block for the Smart Frame, carrying a machine status block state.
 * The actual filtering logic lives in SmartFrameEntity (the ItemFrame subclass).
 */
public class SmartFrameDisplayBlock extends Block {

    /**
     * Every status value of MachineStatus becomes a block state of this block.
     */
    public static final EnumProperty<MachineStatus> STATUS = EnumProperty.create("status", MachineStatus.class);

    public SmartFrameDisplayBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed block shows OK until something sets another status.
        registerDefaultState(this.stateDefinition.any().setValue(STATUS, MachineStatus.OK));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STATUS);
    }
}
