// Stand-in for Minecraft's TooltipFlag: whether a tooltip is shown normally or in advanced mode.
package net.minecraft.world.item;

public interface TooltipFlag {
}
