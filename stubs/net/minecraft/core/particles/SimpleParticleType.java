// Stand-in for Minecraft's SimpleParticleType: a particle kind without parameters (is its own options).
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(Identifier id) {
        super(id);
    }
}
