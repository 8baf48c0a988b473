// Stand-in for Minecraft's Heightmap: only its Types enum, passed to base-height queries.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { }
}
