// Stand-in for Minecraft's ClientboundSetTitleTextPacket: tells a client the title text to show.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetTitleTextPacket(Component text) {
}
