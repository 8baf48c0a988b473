// Stand-in for Minecraft's BiomeManager: passed through the carver step of chunk generation.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
