// Stand-in for Minecraft's DifficultyInstance: the difficulty in effect at a place, handed to spawning mobs.
package net.minecraft.world;

public record DifficultyInstance(Difficulty difficulty) {
}
