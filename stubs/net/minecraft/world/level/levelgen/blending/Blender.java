// Stand-in for Minecraft's Blender: passed through chunk generation steps (no old-chunk blending in the stand-in).
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
