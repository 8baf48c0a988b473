// Stand-in for Minecraft's InteractionHand: which hand a player uses.
package net.minecraft.world;

/**
 * There is no OFF_HAND here, unlike Minecraft.
 */
public enum InteractionHand { MAIN_HAND }
