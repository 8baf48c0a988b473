// Stand-in for Minecraft's ItemEntity: a dropped stack that falls, ages, burns, despawns and is picked up by players.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { this.item = stack; }

    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        if (item.isEmpty()) { discard(); return; }
        if (pickupDelay > 0) pickupDelay--;
        age++;
        fall();
        BlockState here = level().getBlockState(blockPosition());
        boolean burning = level().getFluidState(blockPosition()).is(FluidTags.LAVA)
                || here.is(Blocks.FIRE) || here.is(Blocks.SOUL_FIRE);
        // Destroyed at once here; Minecraft gives items 5 health that fire and lava wear down.
        if (age >= LIFETIME || (burning && !item.getItem().isFireResistant())) { discard(); return; }
        // Nearby equal stacks never merge here, unlike Minecraft, and any player in range may take
        // the item, even one it was not meant for.
        if (pickupDelay == 0 && !level().isClientSide()) {
            for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
                p.getInventory().add(item);
                if (item.isEmpty()) { discard(); return; }
            }
        }
    }

    /** Gravity: drops until it rests on top of a non-air, non-fluid block. */
    private void fall() {
        Vec3 d = getDeltaMovement().add(0, -0.04, 0);
        double ny = getY() + d.y;
        BlockPos under = BlockPos.containing(getX(), ny, getZ());
        if (d.y < 0 && !level().getBlockState(under).isAir() && level().getFluidState(under).isEmpty()) {
            ny = under.getY() + 1;
            d = new Vec3(d.x * 0.5, 0, d.z * 0.5);
        }
        setPos(getX() + d.x, ny, getZ() + d.z);
        setDeltaMovement(d.scale(0.98));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.store("Item", ItemStack.CODEC, item);
        out.putInt("Age", age);
        out.putInt("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        item = in.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        age = in.getIntOr("Age", 0);
        pickupDelay = in.getIntOr("PickupDelay", 0);
    }
}
