// Stand-in for Minecraft's FormattedCharSequence: the text of a component laid out for drawing.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
