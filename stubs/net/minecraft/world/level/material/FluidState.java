// Stand-in for Minecraft's FluidState: the fluid in a block position (empty, source or flowing).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean isSource() { return type.source; }

    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(type).is(tag); }

    /** The block state that places this fluid in the world (air for the empty fluid). */
    public BlockState createLegacyBlock() {
        // Always the block's default state in this stub; the game sets the block's level from the
        // fluid amount.
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(type.blockName)).defaultBlockState();
    }

    @Override public String toString() { return "FluidState{" + BuiltInRegistries.FLUID.getKey(type) + "}"; }
}
