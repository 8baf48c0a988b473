// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType WHITE_SMOKE = simple("white_smoke");
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType REVERSE_PORTAL = simple("reverse_portal");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
    public static final SimpleParticleType NOTE = simple("note");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(Identifier.withDefaultNamespace("block"));

    private ParticleTypes() {}

    /**
     * Not registered in any registry here, unlike Minecraft's particle kinds.
     */
    private static SimpleParticleType simple(String name) {
        return new SimpleParticleType(Identifier.withDefaultNamespace(name));
    }
}
