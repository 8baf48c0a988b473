// Stand-in for Minecraft's ItemFrame: hangs on a block face (at the block in front of it) and shows one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class ItemFrame extends Entity {
    private BlockPos pos = BlockPos.ZERO;
    private Direction direction = Direction.SOUTH;
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    /** A frame in the block space pos, facing direction (so it hangs on the block at pos.relative(direction.getOpposite())). */
    public ItemFrame(EntityType<? extends ItemFrame> type, Level level, BlockPos pos, Direction direction) {
        this(type, level);
        this.pos = pos;
        setDirection(direction);
    }

    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        this(EntityType.ITEM_FRAME, level, pos, direction);
    }

    public Direction getDirection() { return direction; }

    protected void setDirection(Direction direction) {
        this.direction = direction;
        // Centre of the thin plate against the supporting block.
        double off = 0.46875;
        setPos(pos.getX() + 0.5 - direction.getStepX() * off, pos.getY() + 0.5 - direction.getStepY() * off,
                pos.getZ() + 0.5 - direction.getStepZ() * off);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { this.item = stack.copyWithCount(stack.isEmpty() ? 0 : 1); }

    @Override
    public AABB getBoundingBox() {
        double hx = direction.getStepX() != 0 ? 0.03125 : 0.375;
        double hy = direction.getStepY() != 0 ? 0.03125 : 0.375;
        double hz = direction.getStepZ() != 0 ? 0.03125 : 0.375;
        return new AABB(getX() - hx, getY() - hy, getZ() - hz, getX() + hx, getY() + hy, getZ() + hz);
    }

    /** The item dropped for the frame itself when it is broken. */
    protected ItemStack getFrameItemStack() { return new ItemStack(Items.ITEM_FRAME); }

    /** Broken: drops the frame and the item it held. */
    @Override
    public void kill() {
        for (ItemStack drop : new ItemStack[]{getFrameItemStack(), item}) {
            if (!drop.isEmpty()) level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), drop.copy()));
        }
        item = ItemStack.EMPTY;
        super.kill();
    }

    /**
     * No item rotation or drop chance is kept here; Minecraft saves both.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.putInt("TileX", pos.getX());
        out.putInt("TileY", pos.getY());
        out.putInt("TileZ", pos.getZ());
        out.putString("Facing", direction.getSerializedName());
        if (!item.isEmpty()) out.store("Item", ItemStack.CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        pos = new BlockPos(in.getIntOr("TileX", 0), in.getIntOr("TileY", 0), in.getIntOr("TileZ", 0));
        String facing = in.getStringOr("Facing", "south");
        for (Direction d : Direction.values()) if (d.getSerializedName().equals(facing)) setDirection(d);
        item = in.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
