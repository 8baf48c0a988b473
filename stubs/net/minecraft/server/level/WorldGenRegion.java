// Stand-in for Minecraft's WorldGenRegion: the level view handed to surface, carver and mob generation steps.
package net.minecraft.server.level;

import net.minecraft.world.level.WorldGenLevel;

public class WorldGenRegion implements WorldGenLevel {
}
