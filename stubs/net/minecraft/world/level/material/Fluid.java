// Stand-in for Minecraft's Fluid: a fluid type (source or flowing) and the block it takes in the world.
package net.minecraft.world.level.material;

public class Fluid {
    final String blockName;
    final boolean source;
    private final FluidState defaultState;

    public Fluid(String blockName, boolean source) {
        this.blockName = blockName;
        this.source = source;
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() { return defaultState; }
}
