// Stand-in for Minecraft's ItemDisplayContext: where an item model is shown (in a frame, ...).
package net.minecraft.world.item;

/**
 * Only FIXED here. Minecraft's enum has more values.
 */
public enum ItemDisplayContext { FIXED }
