// Stand-in for Minecraft's LevelRenderer: only the packed light lookup renderers use.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    // Packs the level's brightness at pos as sky light (bits 20+) and block light (bits 4+); the level
    // reports one combined brightness, so both halves carry it.
    public static int getLightCoords(Level level, BlockPos pos) {
        int light = level.getMaxLocalRawBrightness(pos);
        return light << 20 | light << 4;
    }
}
