// Stand-in for Minecraft's GuiGraphicsExtractor: draws GUI fills and text into an image and records each string drawn.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public record DrawnText(String text, int x, int y, int color) {}

    public final BufferedImage image;
    public final List<DrawnText> texts = new ArrayList<>();
    private final Graphics2D g;

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    // Corners may come in either order; the colour is ARGB and blends over what is already drawn.
    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // The shadow is the colour at a quarter brightness, one pixel down and right.
        if (shadow) font.draw(g, text, x + 1, y + 1, (color & 0xFF000000) | (color & 0xFCFCFC) >> 2);
        font.draw(g, text, x, y, color);
        texts.add(new DrawnText(text, x, y, color));
    }
}
