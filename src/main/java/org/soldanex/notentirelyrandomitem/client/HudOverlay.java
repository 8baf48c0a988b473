/*
 * Draws the stage HUD: a translucent box with four text lines for stage name, time to the next
 * item, items given and bell cooldown, all read from ClientStageData each frame. The box is sized
 * to its widest line and placed at the configured anchor. Nothing is drawn while the HUD is
 * disabled or before a started stage has been received.
 */
package org.soldanex.notentirelyrandomitem.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class HudOverlay {

    private static final int PADDING   = 5;
    private static final int LINE_GAP  = 2;   // extra pixels between lines
    private static final int BG_COLOR  = 0xAA000000;

    private static final int COLOR_TITLE = 0xFFFFD700; // gold
    private static final int COLOR_TIME  = 0xFFFFFFFF; // white
    private static final int COLOR_COUNT = 0xFFAAAAAA; // gray
    private static final int COLOR_BELL  = 0xFF88CCFF; // light blue

    // Top-center offset that keeps clear of the vanilla boss bar
    private static final int BOSS_BAR_SAFE_Y = 32;
    // Margin above the hotbar
    private static final int HOTBAR_MARGIN = 26;

    public static void render(GuiGraphicsExtractor graphics, Font font, int sw, int sh) {
        if (!ClientConfig.HUD_ENABLED.get()) return;

        ClientStageData data = ClientStageData.INSTANCE;
        // Hidden until a packet has arrived that reports a started stage, and hidden again after
        // clear().
        if (!data.hasData() || !data.isStarted()) return;

        DisplayPosition position = ClientConfig.POSITION.get();

        // Build the lines to render
        String line1 = "> " + data.getStageName();
        String line2 = "Next: " + formatTime(data.getTicksUntilNext());
        String line3 = "Given: " + data.getTotalGiven();
        String line4 = data.isBellReady() ? "Bell: ready" : "Bell: " + formatTime(data.getBellCooldownTicks());

        int lineH = font.lineHeight + LINE_GAP;
        int textW = Math.max(font.width(line1),
                    Math.max(font.width(line2),
                    Math.max(font.width(line3),
                             font.width(line4))));

        int panelW = textW + PADDING * 2;
        // The gap after the last line is dropped: with a 9-pixel font, lineH is 11 and panelH is
        // 44 - 2 + 10 = 52.
        int panelH = lineH * 4 - LINE_GAP + PADDING * 2;

        int[] xy = getPosition(position, sw, sh, panelW, panelH);
        int x = xy[0];
        int y = xy[1];

        // Background
        graphics.fill(x, y, x + panelW, y + panelH, BG_COLOR);

        // Lines
        int tx = x + PADDING;
        int ty = y + PADDING;
        graphics.text(font, line1, tx, ty,               COLOR_TITLE, false);
        graphics.text(font, line2, tx, ty + lineH,     COLOR_TIME,  false);
        graphics.text(font, line3, tx, ty + lineH * 2, COLOR_COUNT, false);
        graphics.text(font, line4, tx, ty + lineH * 3, data.isBellReady() ? COLOR_BELL : COLOR_COUNT, false);
    }

    /**
     * Corner anchors sit 4 pixels from the screen edges, and bottom anchors also keep clear of the
     * hotbar. For a 320-wide screen and a 100-wide panel, the centre x is 110.
     */
    private static int[] getPosition(DisplayPosition pos, int sw, int sh, int pw, int ph) {
        return switch (pos) {
            case TOP_LEFT      -> new int[]{ 4, 4 };
            case TOP_CENTER    -> new int[]{ (sw - pw) / 2, BOSS_BAR_SAFE_Y };
            case TOP_RIGHT     -> new int[]{ sw - pw - 4, 4 };
            case BOTTOM_LEFT   -> new int[]{ 4, sh - ph - HOTBAR_MARGIN };
            case BOTTOM_CENTER -> new int[]{ (sw - pw) / 2, sh - ph - HOTBAR_MARGIN };
            case BOTTOM_RIGHT  -> new int[]{ sw - pw - 4, sh - ph - HOTBAR_MARGIN };
        };
    }

    private static String formatTime(int ticks) {
        // Negative ticks read as 0. 1500 ticks is 75 s and shows as "1m 15s", while 390 ticks
        // shows as "19s".
        int seconds = Math.max(0, ticks) / 20;
        if (seconds >= 60) {
            return (seconds / 60) + "m " + (seconds % 60) + "s";
        }
        return seconds + "s";
    }
}
