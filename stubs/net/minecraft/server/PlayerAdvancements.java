// Stand-in for Minecraft's PlayerAdvancements: one player's progress on each advancement, recorded as criteria are awarded and saved with the player.
package net.minecraft.server;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;

public class PlayerAdvancements {
    /** The saved form: each advancement's completed criteria. */
    public static final Codec<Map<Identifier, List<String>>> CODEC = Codec.unboundedMap(Identifier.CODEC, Codec.STRING.listOf());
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
        // This only records progress; the game also hands out rewards and announces completion.
        return getOrStartProgress(holder).grantProgress(criterion);
    }

    public Map<Identifier, List<String>> save() {
        Map<Identifier, List<String>> saved = new LinkedHashMap<>();
        progress.forEach((id, p) -> saved.put(id, p.getCompletedCriteria()));
        return saved;
    }

    /** Grants the saved criteria again, of the advancements the data packs still hold. */
    public void load(Map<Identifier, List<String>> saved, ServerAdvancementManager manager) {
        saved.forEach((id, criteria) -> {
            AdvancementHolder holder = manager.get(id);
            if (holder != null) criteria.forEach(c -> award(holder, c));
        });
    }
}
