/*
 * An item frame entity that also holds a machine status, synced to clients as a byte ordinal and
 * saved by name. Machines locate the frame hung on a given face with findFilterFrame, which
 * matches any item frame. When they need to push a status they use findStatusFrame, which returns
 * a frame only if it is this subclass.
 */
package org.soldanex.notentirelyrandomitem.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.soldanex.notentirelyrandomitem.ModRegistry;

/**
 * SmartFrameEntity - an item frame that additionally carries a synced
 * machine status.
 */
public class SmartFrameEntity extends ItemFrame {

    /** Synced machine status byte (ordinal of MachineStatus). */
    private static final EntityDataAccessor<Byte> DATA_STATUS = SynchedEntityData.defineId(SmartFrameEntity.class, EntityDataSerializers.BYTE);

    /**
     * The status is saved under this key as its serialized name, not its ordinal, so saved data
     * does not depend on enum order.
     */
    private static final String TAG_STATUS = "MachineStatus";

    public SmartFrameEntity(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public SmartFrameEntity(Level level, BlockPos hangingPos, Direction direction) {
        super(ModRegistry.SMART_FRAME.get(), level, hangingPos, direction);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New frames start as OFF until a machine sets a status.
        builder.define(DATA_STATUS, (byte) MachineStatus.OFF.ordinal());
    }

    public MachineStatus getMachineStatus() {
        byte id = this.entityData.get(DATA_STATUS);
        MachineStatus[] values = MachineStatus.values();
        // A byte outside the enum's range, such as 7 when fewer values exist, reads as OFF instead
        // of throwing.
        return (id >= 0 && id < values.length) ? values[id] : MachineStatus.OFF;
    }

    public void setMachineStatus(MachineStatus status) {
        // Writing only on change leaves the synced data untouched when a caller repeats the
        // current status.
        if (getMachineStatus() != status) {
            this.entityData.set(DATA_STATUS, (byte) status.ordinal());
        }
    }

    // NBT persistence

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString(TAG_STATUS, getMachineStatus().getSerializedName());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without the tag loads as OFF.
        setMachineStatus(MachineStatus.byName(input.getStringOr(TAG_STATUS, MachineStatus.OFF.getSerializedName())));
    }

    /** Drop the Smart Frame item (not a plain ItemFrame) when broken. */
    @Override
    protected net.minecraft.world.item.ItemStack getFrameItemStack() {
        return new net.minecraft.world.item.ItemStack(ModRegistry.SMART_FRAME_ITEM.get());
    }

    // Find filter frame helper - any vanilla ItemFrame (and SmartFrameEntity subclass)
    public static @Nullable ItemFrame findFilterFrame(Level level, BlockPos machinePos, Direction tierFace) {
        // Searches the single block space next to the machine on the tier face and keeps only
        // frames whose facing equals that face. These are frames hung on that side of the machine,
        // pointing away from it.
        List<ItemFrame> frames = level.getEntitiesOfClass(
                ItemFrame.class,
                new AABB(machinePos.relative(tierFace)),
                f -> f.getDirection() == tierFace
        );
        // When several frames match, the first one returned by the entity query is used.
        return frames.isEmpty() ? null : frames.get(0);
    }

    // Same lookup as findFilterFrame, but only returns the frame if it is a SmartFrameEntity.
    public static @Nullable SmartFrameEntity findStatusFrame(Level level, BlockPos machinePos, Direction tierFace) {
        ItemFrame frame = findFilterFrame(level, machinePos, tierFace);
        // A plain item frame yields null, so a status is pushed only to smart frames.
        return frame instanceof SmartFrameEntity ? (SmartFrameEntity) frame : null;
    }
}
