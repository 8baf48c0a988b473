// Stand-in for Minecraft's MobEffects: the vanilla status effects the mod uses, registered by id.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class MobEffects {
    private static final Registry<MobEffect> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("mob_effect")));
    public static final Holder<MobEffect> FIRE_RESISTANCE =
            REGISTRY.register(Identifier.withDefaultNamespace("fire_resistance"), new MobEffect());

    private MobEffects() {}
}
