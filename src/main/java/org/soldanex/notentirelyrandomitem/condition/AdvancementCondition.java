/*
 * Unlock condition met once a given advancement is complete for the team's representative player.
 */
package org.soldanex.notentirelyrandomitem.condition;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.soldanex.notentirelyrandomitem.data.TeamProgress;

public class AdvancementCondition implements UnlockCondition {

    private final Identifier advancementId;

    public AdvancementCondition(Identifier advancementId) {
        this.advancementId = advancementId;
    }

    @Override
    public boolean isMet(ServerPlayer representative, TeamProgress progress, MinecraftServer server) {
        // An id the server does not know yields false instead of an error, so the condition stays
        // unmet.
        AdvancementHolder advancement = server.getAdvancements().get(advancementId);
        if (advancement == null) return false;
        // Only the representative's progress counts, not that of other team members;
        // getOrStartProgress returns a progress object even when tracking has not begun.
        AdvancementProgress prog = representative.getAdvancements().getOrStartProgress(advancement);
        return prog.isDone();
    }

    @Override
    public String type() { return "advancement"; }
}
