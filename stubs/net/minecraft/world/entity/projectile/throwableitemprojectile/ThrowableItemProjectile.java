// Stand-in for Minecraft's thrown item projectiles: flies by its motion under gravity and calls onHit on the first block with collision or creature in its path.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableItemProjectile extends Entity {
    @Nullable private Entity owner;
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    /** Thrown by owner: starts just below the owner's eyes, carrying the given stack. */
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner,
                                      Level level, ItemStack stack) {
        this(type, level);
        this.owner = owner;
        this.item = stack.copy();
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
    }

    protected abstract Item getDefaultItem();

    public ItemStack getItem() { return item.isEmpty() ? new ItemStack(getDefaultItem()) : item; }

    @Nullable public Entity getOwner() { return owner; }

    /** Launches along the shooter's look (pitch xRot, yaw yRot) at velocity blocks/tick, plus the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double rx = Math.toRadians(xRot), ry = Math.toRadians(yRot);
        Vec3 dir = new Vec3(-Math.sin(ry) * Math.cos(rx), -Math.sin(rx + Math.toRadians(zOffset)), Math.cos(ry) * Math.cos(rx))
                .normalize();
        double spread = 0.0172275 * inaccuracy;
        dir = dir.add(jitter(spread), jitter(spread), jitter(spread)).scale(velocity);
        setDeltaMovement(dir.add(shooter.getDeltaMovement()));
    }

    private double jitter(double spread) { return (random.nextFloat() - random.nextFloat()) * spread; }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved() || level().isClientSide()) return;
        Vec3 from = position();
        Vec3 d = getDeltaMovement();
        HitResult hit = findHit(from, d);
        if (hit != null) {
            setPos(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z);
            onHit(hit);
            return;
        }
        setPos(from.x + d.x, from.y + d.y, from.z + d.z);
        setDeltaMovement(d.scale(0.99).add(0, -0.03, 0));
    }

    /** Walks the path in steps of 0.1 block; the first block with collision or living entity (not the owner) met is the hit. */
    @Nullable
    private HitResult findHit(Vec3 from, Vec3 d) {
        double len = d.length();
        Vec3 to = from.add(d);
        var targets = level().getEntitiesOfClass(LivingEntity.class,
                new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(0.5),
                e -> e != owner && !e.isRemoved());
        // Samples points every 0.1 block, while Minecraft clips the exact ray, so a path here can
        // pass a block corner thinner than a step.
        int steps = Math.max(1, (int) Math.ceil(len / 0.1));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.add(d.scale((double) i / steps));
            for (LivingEntity e : targets) {
                if (e.getBoundingBox().inflate(0.125).contains(p)) return new EntityHitResult(e, p);
            }
            BlockPos pos = BlockPos.containing(p);
            if (level().getBlockState(pos).blocksMotion()) return enter(from, d, pos);
        }
        return null;
    }

    /**
     * Where the path from + d*t meets the block at pos: the face it crosses last on entering (the largest entry t per axis),
     * the point a hair short of that face so it lies in the block the projectile came from.
     */
    private static BlockHitResult enter(Vec3 from, Vec3 d, BlockPos pos) {
        double[] o = {from.x, from.y, from.z}, v = {d.x, d.y, d.z}, lo = {pos.getX(), pos.getY(), pos.getZ()};
        double t = Double.NEGATIVE_INFINITY;
        int axis = 0;
        for (int a = 0; a < 3; a++) {
            double near = v[a] == 0 ? Double.NEGATIVE_INFINITY : (lo[a] + (v[a] > 0 ? 0 : 1) - o[a]) / v[a];
            if (near > t) {
                t = near;
                axis = a;
            }
        }
        Direction face = switch (axis) {
            case 0 -> v[0] > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> v[1] > 0 ? Direction.DOWN : Direction.UP;
            default -> v[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        };
        return new BlockHitResult(from.add(d.scale(Math.max(0, t - 1e-6))), face, pos, false);
    }

    /**
     * Does nothing here. Minecraft's projectile passes the hit on to onHitEntity or onHitBlock.
     */
    protected void onHit(HitResult result) {}

    /**
     * Only the item is saved. Minecraft also saves the owner, so a reloaded projectile here has
     * none.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        if (!item.isEmpty()) out.store("Item", ItemStack.CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        item = in.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
