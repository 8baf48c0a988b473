/*
 * Contract for a team unlock check, evaluated against a representative player, team progress and
 * the server.
 */
package org.soldanex.notentirelyrandomitem.condition;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.soldanex.notentirelyrandomitem.data.TeamProgress;

public interface UnlockCondition {
    boolean isMet(ServerPlayer representative, TeamProgress progress, MinecraftServer server);
    String type();
    /**
     * -1 means no numeric target; the count and time conditions override it.
     */
    default int target() { return -1; }
}
