package org.soldanex.notentirelyrandomitem.block;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public interface TeamOwned {
    /** Returns the owning player's UUID, or null if the block has no known owner. */
    @Nullable UUID getOwnerId();

    /**
     * The team key groups machines in the Tier Recycler registry; an empty key means the machine
     * is not grouped.
     */
    String getTeamKey();
    void setTeamKey(String key);
    @Nullable Level getLevel();
}
