package org.soldanex.notentirelyrandomitem.block;

import net.minecraft.util.StringRepresentable;

/** Machine status, mirrored on the machine's smart frame. */
public enum MachineStatus implements StringRepresentable {
    OK("ok"),
    WARN("warn"),
    OFF("off");

    private final String name;

    MachineStatus(String name) {
        this.name = name;
    }

    @Override public String getSerializedName() { return name; }

    /** WARN when a requirement is locked by the progression stage, OFF otherwise. */
    public static MachineStatus idle(int lockedStage) {
        // Any non-negative stage counts as locked; -1 means no lock.
        return lockedStage >= 0 ? WARN : OFF;
    }

    /**
     * Unknown or null names fall back to OFF rather than failing.
     */
    public static MachineStatus byName(String name) {
        for (MachineStatus status : values()) {
            if (status.name.equals(name)) return status;
        }
        return OFF;
    }
}
