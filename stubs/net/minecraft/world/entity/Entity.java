// Stand-in for Minecraft's Entity: a thing in a level with position, motion, riding, synced data and save hooks.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final Codec<List<Double>> TRIPLE = Codec.DOUBLE.listOf();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private UUID uuid = UUID.randomUUID();
    private boolean removed;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    public int tickCount;
    public double fallDistance;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public double getEyeY() { return y + type.getEyeHeight(); }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }

    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }

    public UUID getUUID() { return uuid; }

    public String getStringUUID() { return uuid.toString(); }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public RandomSource getRandom() { return random; }

    /** Box of the type's width and height standing at the entity's feet. */
    public AABB getBoundingBox() {
        double w = type.getWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    /** One game tick: riders follow their vehicle; anything fallen far below the world is removed. */
    public void tick() {
        tickCount++;
        // Riders sit exactly at the vehicle's feet here; Minecraft places them at the vehicle's
        // passenger attachment point.
        if (vehicle != null) setPos(vehicle.x, vehicle.y, vehicle.z);
        // Fixed cut-off here; Minecraft removes entities 64 blocks below the level's minimum
        // height, which varies by dimension.
        if (y < -128) discard();
    }

    public void discard() {
        removed = true;
        stopRiding();
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    public boolean isRemoved() { return removed; }

    /** Killed by a command or the host: removed from the world. */
    public void kill() { discard(); }

    public boolean startRiding(Entity newVehicle) {
        // Only riding itself is refused here; Minecraft also refuses a loop through its own
        // passengers and vehicles that reject it.
        if (newVehicle == this) return false;
        stopRiding();
        vehicle = newVehicle;
        newVehicle.passengers.add(this);
        setPos(newVehicle.x, newVehicle.y, newVehicle.z);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    @Nullable public Entity getVehicle() { return vehicle; }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    public boolean isInLava() { return level.getFluidState(blockPosition()).is(FluidTags.LAVA); }

    public void resetFallDistance() { fallDistance = 0; }

    /** Plays a sound at the entity for everyone near it. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, x, y, z, sound, SoundSource.NEUTRAL, volume, pitch);
    }

    /** Writes position, motion, rotation, UUID and the subclass data (the entity type id is the caller's). */
    public void saveWithoutId(ValueOutput out) {
        // Minecraft also saves fall distance, fire, air, on-ground and other state; this stub
        // saves only these fields.
        out.store("Pos", TRIPLE, List.of(x, y, z));
        out.store("Motion", TRIPLE, List.of(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        out.store("Rotation", Codec.FLOAT.listOf(), List.of(yRot, xRot));
        // A text string here; Minecraft stores the UUID as an array of four ints.
        out.putString("UUID", uuid.toString());
        addAdditionalSaveData(out);
    }

    public void load(ValueInput in) {
        in.read("Pos", TRIPLE).ifPresent(p -> setPos(p.get(0), p.get(1), p.get(2)));
        in.read("Motion", TRIPLE).ifPresent(m -> setDeltaMovement(m.get(0), m.get(1), m.get(2)));
        in.read("Rotation", Codec.FLOAT.listOf()).ifPresent(r -> { yRot = r.get(0); xRot = r.get(1); });
        String id = in.getStringOr("UUID", "");
        if (!id.isEmpty()) uuid = UUID.fromString(id);
        readAdditionalSaveData(in);
    }

    protected void addAdditionalSaveData(ValueOutput out) {}

    protected void readAdditionalSaveData(ValueInput in) {}
}
