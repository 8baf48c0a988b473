// Stand-in for NeoForge's BlockCapability: a named capability of blocks, with the providers registered per block entity type.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockCapability<T, C> {
    private final Identifier name;
    final Map<BlockEntityType<?>, ICapabilityProvider<?, C, T>> providers = new HashMap<>();

    BlockCapability(Identifier name) { this.name = name; }
}
