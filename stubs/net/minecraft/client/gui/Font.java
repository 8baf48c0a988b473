// Stand-in for Minecraft's Font: every character takes a 6-pixel cell and a line is 9 pixels high.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CELL = 6;
    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    public final int lineHeight = 9;

    public enum DisplayMode { POLYGON_OFFSET }

    public int width(String text) {
        // Every character counts 6 here, unlike Minecraft's Font, which sums each glyph's own
        // width.
        return CELL * text.codePointCount(0, text.length());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    // Draws each character in its own cell, so what is drawn is exactly width() wide.
    void draw(Graphics2D g, String text, int x, int y, int argb) {
        g.setFont(AWT);
        g.setColor(new Color(argb, true));
        int[] cps = text.codePoints().toArray();
        for (int i = 0; i < cps.length; i++) g.drawString(Character.toString(cps[i]), x + i * CELL, y + 7);
    }
}
