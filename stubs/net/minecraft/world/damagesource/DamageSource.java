// Stand-in for Minecraft's DamageSource: what hurt or killed an entity (here: the attacking entity, if any).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public record DamageSource(@Nullable Entity entity) {
    @Nullable public Entity getEntity() { return entity; }
}
