// Stand-in for Minecraft's minecarts: a cart that rolls on with its push, slowed by friction (also the plain minecart).
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AbstractMinecart extends Entity {
    public AbstractMinecart(EntityType<? extends AbstractMinecart> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 d = getDeltaMovement();
        // No rails or gravity here, unlike Minecraft.
        if (d.lengthSqr() < 1.0E-6) return;
        setPos(getX() + d.x, getY() + d.y, getZ() + d.z);
        setDeltaMovement(d.scale(0.96));
        for (Entity rider : getPassengers()) rider.setPos(getX(), getY(), getZ());
    }
}
