/*
 * Declares the client config spec: a HUD on/off switch, which defaults to on, and the HUD's screen
 * anchor, which defaults to top-left. HudOverlay reads both every frame.
 */
package org.soldanex.notentirelyrandomitem.client;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue HUD_ENABLED = BUILDER
            .comment("Show the NERI HUD overlay")
            .define("hudEnabled", true);

    public static final ModConfigSpec.EnumValue<DisplayPosition> POSITION = BUILDER
            .comment("HUD position: TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT",
                    "Note: TOP_CENTER is offset down to avoid conflict with the vanilla boss bar.")
            .defineEnum("position", DisplayPosition.TOP_LEFT);

    /**
     * Comes last because static fields initialize in textual order, and each value must be defined
     * on BUILDER before build() runs.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
