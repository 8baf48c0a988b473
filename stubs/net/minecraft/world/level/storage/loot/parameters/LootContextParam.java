// Stand-in for Minecraft's loot context parameter key: names one value a loot roll can be given.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
