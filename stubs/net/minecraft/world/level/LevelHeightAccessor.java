// Stand-in for Minecraft's LevelHeightAccessor: the bottom and height of a dimension.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();
}
