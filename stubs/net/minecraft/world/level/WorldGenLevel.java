// Stand-in for Minecraft's WorldGenLevel: the level view handed to world-generation steps.
package net.minecraft.world.level;

public interface WorldGenLevel {
}
