// Stand-in for NeoForge's RegisterCapabilitiesEvent: mods attach capability providers to block entity types.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        // Replaces any earlier provider, while NeoForge keeps them all and asks each in turn.
        capability.providers.put(type, provider);
    }
}
