// Stand-in for Minecraft's BlockModelResolver: picks the block model an entity renderer draws for a block state.
package net.minecraft.client.renderer.block;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelResolver {
    // A resolved block model: the state it shows (its model name) and how it is displayed.
    public static class Model {
        public String name = "";
        @Nullable public BlockState blockState;
        @Nullable public ItemDisplayContext displayContext;
    }

    public void update(Model out, BlockState state, ItemDisplayContext context) {
        out.blockState = state;
        out.name = String.valueOf(state);
        out.displayContext = context;
    }
}
