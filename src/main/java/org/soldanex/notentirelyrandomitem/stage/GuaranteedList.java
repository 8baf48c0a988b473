package org.soldanex.notentirelyrandomitem.stage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.soldanex.notentirelyrandomitem.pool.PoolEntry;

/**
 * A pre-parsed list of guaranteed items. With {@code mix} each team gets a deterministic
 * shuffle (per team + stage order) so teams get the same set in DIFFERENT orders.
 */
public class GuaranteedList {

    public static final GuaranteedList EMPTY = new GuaranteedList(List.of(), false);

    private final List<PoolEntry> items;
    private final boolean mix;

    public GuaranteedList(List<PoolEntry> items, boolean mix) {
        this.items = List.copyOf(items);
        this.mix = mix;
    }

    public boolean isEmpty() { return items.isEmpty(); }

    public int size() { return items.size(); }

    /**
     * The {@code index}-th guaranteed entry (0-based), in this team's unlock order.
     * Without mix the order is the plain list; with mix it is a deterministic
     * per-team shuffle so teams differ.
     */
    public PoolEntry get(int index, String teamKey, int stageOrder) {
        // An out-of-range index throws from the list rather than returning null.
        if (!mix) return items.get(index);
        List<Integer> indices = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) indices.add(i);
        // Same team key and stage order always give the same seed, hence the same permutation on
        // every call.
        long seed = teamKey.hashCode() * 31L + stageOrder;
        // The whole permutation is rebuilt per call so index N stays consistent without storing
        // state; index must be below size().
        Collections.shuffle(indices, new Random(seed));
        return items.get(indices.get(index));
    }
}
