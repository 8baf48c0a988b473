// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: title fade-in, stay and fade-out ticks.
package net.minecraft.network.protocol.game;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
}
