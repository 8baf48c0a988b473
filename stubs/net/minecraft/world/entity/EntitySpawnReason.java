// Stand-in for Minecraft's EntitySpawnReason: why an entity was created.
package net.minecraft.world.entity;

/**
 * Minecraft defines many more spawn reasons than these.
 */
public enum EntitySpawnReason { NATURAL, SPAWNER, TRIGGERED, LOAD, COMMAND }
