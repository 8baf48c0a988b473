// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: tells a client the subtitle text to show.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetSubtitleTextPacket(Component text) {
}
