// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Declares only seven of Minecraft's sound events; the real class holds many more.
 */
public final class SoundEvents {
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = make("ui.toast.challenge_complete");
    public static final SoundEvent SCULK_BLOCK_CHARGE = make("block.sculk.charge");
    public static final SoundEvent BEACON_ACTIVATE = make("block.beacon.activate");
    public static final SoundEvent WARDEN_ROAR = make("entity.warden.roar");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = make("entity.experience_orb.pickup");
    public static final SoundEvent GENERIC_EXPLODE = make("entity.generic.explode");
    public static final SoundEvent ENDERMAN_TELEPORT = make("entity.enderman.teleport");

    private SoundEvents() {}

    private static SoundEvent make(String name) { return new SoundEvent(Identifier.withDefaultNamespace(name)); }
}
