// Stand-in for NeoForge's block capability lookup (what Level.getCapability does): asks the block entity's provider.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class CapabilityLookup {
    private CapabilityLookup() {}

    @SuppressWarnings("unchecked")
    public static <T, C> T find(Level level, BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || be.isRemoved()) return null;
        // Only block entity providers are asked; NeoForge also asks per-block providers.
        ICapabilityProvider<BlockEntity, C, T> provider = (ICapabilityProvider<BlockEntity, C, T>) capability.providers.get(be.getType());
        return provider == null ? null : provider.getCapability(be, context);
    }
}
