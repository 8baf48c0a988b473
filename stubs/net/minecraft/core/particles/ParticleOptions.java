// Stand-in for Minecraft's ParticleOptions: one particle kind plus its parameters, as sent to clients.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
