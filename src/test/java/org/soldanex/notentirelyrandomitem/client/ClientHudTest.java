/*
 * Boots a client-side host and checks what one rendered frame of the stage HUD holds: the text
 * lines with their positions and colours, and the panel's pixels in the frame image. The stage is
 * driven through the start command and through stage-update packets sent straight to the player.
 * Each assertion renders a new frame after a config change, so the HUD flags and position are read
 * at draw time. The shared config statics are put back after every test so one test's settings
 * don't carry into the next.
 */
package org.soldanex.notentirelyrandomitem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.PacketDistributor;

import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.network.S2CStageUpdatePacket;

/** The HUD layer as the client draws it from the stage packets the server sends. */
class ClientHudTest {

    /**
     * ServerConfig and ClientConfig values are static and outlive a test, so auto-start, HUD
     * enabled and TOP_LEFT are restored after each one.
     */
    @AfterEach
    void resetConfig() {
        ServerConfig.AUTO_START.set(true);
        ClientConfig.HUD_ENABLED.set(true);
        ClientConfig.POSITION.set(DisplayPosition.TOP_LEFT);
    }

    /**
     * Plain text of every string the frame drew, in draw order, so whole line lists can be
     * compared.
     */
    private static List<String> lines(GuiGraphicsExtractor gui) {
        return gui.texts.stream().map(DrawnText::text).toList();
    }

    @Test
    void hudShowsFourLinesOnceTheStageStartsAndOnlyWhenEnabled() {
        // Set before boot so the stage begins only with the explicit command, which is what makes
        // the empty first frame meaningful.
        ServerConfig.AUTO_START.set(false);
        MinecraftServer server = TestHost.boot(Dist.CLIENT);
        ServerPlayer player = TestHost.join(server, "Steve", 2);
        server.runTicks(20);
        assertEquals(List.of(), lines(Minecraft.getInstance().renderFrame().gui()), "not started: nothing drawn");

        TestHost.run(player, "neri start");
        server.runTicks(20);
        GuiGraphicsExtractor gui = Minecraft.getInstance().renderFrame().gui();
        // The four lines come in a fixed order: stage name, countdown, given count, then bell
        // state.
        assertEquals(List.of("> Sprout", "Next: 19s", "Given: 0", "Bell: ready"), lines(gui));
        // At the default top-left position the bell line sits at x 9, y 42, in the colour used for
        // a ready bell; the later test expects gray for a cooling one.
        assertEquals(new DrawnText("Bell: ready", 9, 42, 0xFF88CCFF), gui.texts.get(3));
        // The translucent background panel is in the image, top-left by default.
        assertEquals(0xAA, gui.image.getRGB(4, 4) >>> 24);

        // The client flag takes effect on the very next frame, with no packet needed.
        ClientConfig.HUD_ENABLED.set(false);
        assertEquals(List.of(), lines(Minecraft.getInstance().renderFrame().gui()));
        ClientConfig.HUD_ENABLED.set(true);
        // Once the client's player has left the world, nothing is drawn until the next stage packet.
        server.getPlayerList().logout(player);
        assertEquals(List.of(), lines(Minecraft.getInstance().renderFrame().gui()));
    }

    @Test
    void panelSitsAtEachConfiguredPositionWithFormattedLines() {
        MinecraftServer server = TestHost.boot(Dist.CLIENT);
        ServerPlayer player = TestHost.join(server, "Steve", 2);
        // No stage name, 1500 ticks to the next item, bell cooling for 100 ticks.
        PacketDistributor.sendToPlayer(player, new S2CStageUpdatePacket(true, 1, "", 1500, 600, 7, 100));

        // The widest line, "Next: 1m 15s", is 12 six-pixel cells; plus padding the panel is 82 x 52.
        int pw = 82, ph = 52, sw = 427, sh = 240;
        // Expected panel corner for each DisplayPosition, indexed by ordinal, so this array must
        // follow the enum's order; e.g. top-centre x = (427 - 82) / 2 = 172 and the right column x
        // = 427 - 82 - 4 = 341, with the bottom row at y = 240 - 52 - 26 = 162.
        int[][] corners = {{4, 4}, {(sw - pw) / 2, 32}, {sw - pw - 4, 4},
                {4, sh - ph - 26}, {(sw - pw) / 2, sh - ph - 26}, {sw - pw - 4, sh - ph - 26}};
        for (DisplayPosition position : DisplayPosition.values()) {
            ClientConfig.POSITION.set(position);
            GuiGraphicsExtractor gui = Minecraft.getInstance().renderFrame().gui();
            int x = corners[position.ordinal()][0], y = corners[position.ordinal()][1];
            // The empty stage name shows as Unknown; 1500 ticks at 20 per second is 75 s, shown as
            // 1m 15s, and 100 cooldown ticks show as 5s.
            assertEquals(List.of("> Unknown", "Next: 1m 15s", "Given: 7", "Bell: 5s"), lines(gui));
            // The first line is inset 5 pixels from the panel's corner on both axes.
            assertEquals(new DrawnText("> Unknown", x + 5, y + 5, 0xFFFFD700), gui.texts.get(0), position.name());
            assertEquals(0xFFAAAAAA, gui.texts.get(3).color(), "a cooling bell is gray");
            BufferedImage img = gui.image;
            // Both of the panel's own corner pixels are painted and, on the next line, the pixel
            // diagonally outside the top-left is transparent, which pins the panel to exactly pw x
            // ph.
            assertTrue(img.getRGB(x, y) >>> 24 > 0 && img.getRGB(x + pw - 1, y + ph - 1) >>> 24 > 0, position.name());
            assertEquals(0, img.getRGB(x - 1, y - 1) >>> 24, position.name());
            // The guard keeps getRGB from reading past the image's width.
            if (x + pw < sw) assertEquals(0, img.getRGB(x + pw, y + ph) >>> 24, position.name());
        }
    }
}
