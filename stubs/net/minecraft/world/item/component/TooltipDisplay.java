// Stand-in for Minecraft's TooltipDisplay: which tooltip parts an item shows (all, by default).
package net.minecraft.world.item.component;

public final class TooltipDisplay {
}
