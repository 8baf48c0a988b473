// Stand-in for Minecraft's ParticleType: a named kind of particle.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class ParticleType<T extends ParticleOptions> {
    private final Identifier id;

    public ParticleType(Identifier id) {
        this.id = id;
    }

    @Override public String toString() { return id.toString(); }
}
