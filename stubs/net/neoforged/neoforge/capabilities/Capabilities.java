// Stand-in for NeoForge's Capabilities: the item and energy block capabilities, queried per side.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

public final class Capabilities {
    private Capabilities() {}

    public static final class Item {
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK =
                new BlockCapability<>(Identifier.fromNamespaceAndPath("neoforge", "item_handler"));
    }

    public static final class Energy {
        public static final BlockCapability<EnergyHandler, Direction> BLOCK =
                new BlockCapability<>(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"));
    }
}
