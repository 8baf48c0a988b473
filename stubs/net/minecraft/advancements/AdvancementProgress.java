// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement a player has completed.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> criteria) { this.criteria = criteria; }

    /**
     * Needs all criteria; Minecraft needs one per requirement group.
     */
    public boolean isDone() { return !criteria.isEmpty() && completed.containsAll(criteria); }

    public Iterable<String> getRemainingCriteria() {
        Set<String> left = new LinkedHashSet<>(criteria);
        left.removeAll(completed);
        return left;
    }

    public List<String> getCompletedCriteria() { return List.copyOf(completed); }

    /** Marks criterion done; false if it is unknown or was already done. */
    public boolean grantProgress(String criterion) { return criteria.contains(criterion) && completed.add(criterion); }
}
