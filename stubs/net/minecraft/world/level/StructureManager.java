// Stand-in for Minecraft's StructureManager: passed through chunk generation steps (no structures in the stand-in).
package net.minecraft.world.level;

public class StructureManager {
}
