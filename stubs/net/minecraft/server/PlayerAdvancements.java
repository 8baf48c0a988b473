// Stand-in for Minecraft's PlayerAdvancements: one player's progress on each advancement, recorded as criteria are awarded.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;

public class PlayerAdvancements {
    private final Map<Identifier, AdvancementProgress> progress = new LinkedHashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder.id(), id -> new AdvancementProgress(holder.criteria()));
    }

    /** Host entry: the advancements this player has completed, in the order first started. */
    public List<Identifier> completed() {
        return progress.entrySet().stream().filter(e -> e.getValue().isDone()).map(Map.Entry::getKey).toList();
    }

    /** Awards one criterion; true when it was newly granted. */
    public boolean award(AdvancementHolder holder, String criterion) {
        return getOrStartProgress(holder).grantProgress(criterion);
    }
}
