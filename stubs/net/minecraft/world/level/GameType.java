// Stand-in for Minecraft's GameType: a player's game mode.
package net.minecraft.world.level;

/**
 * Minecraft also has ADVENTURE and SPECTATOR.
 */
public enum GameType { SURVIVAL, CREATIVE }
