/*
 * Immutable holder for one parsed stage of a tier track: StageRegistry.parseStage fills every
 * field from JSON, and the getters return them unchanged. The order value only sorts stages within
 * a track, while callers address a stage by its position in that sorted list.
 */
package org.soldanex.notentirelyrandomitem.stage;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;

import org.soldanex.notentirelyrandomitem.condition.UnlockCondition;
import org.soldanex.notentirelyrandomitem.pool.ItemPool;

public class Stage {

    /**
     * Sort key only; the parser rejects neither gaps nor duplicates, because lookup goes by list
     * position.
     */
    private final int order;
    private final String label;
    /**
     * Raw value of interval_ticks, stored without a range check.
     */
    private final int intervalTicks;
    private final ItemPool itemPool;
    private final UnlockCondition unlockCondition;
    private final int includePreviousDepth;
    /**
     * StageRegistry.effectivePool raises this to the number of steps back; the parser defaults it
     * to 1.
     */
    private final float includePreviousWeight;
    private final GuaranteedList guaranteed;
    /**
     * Stays null both when tier_icon is absent and when its id is not in the item registry.
     */
    private final @Nullable Item tierIcon;

    public Stage(int order, String label, int intervalTicks, ItemPool itemPool,
                 UnlockCondition unlockCondition, int includePreviousDepth,
                 float includePreviousWeight, GuaranteedList guaranteed,
                 @Nullable Item tierIcon) {
        this.order = order;
        this.label = label;
        this.intervalTicks = intervalTicks;
        this.itemPool = itemPool;
        this.unlockCondition = unlockCondition;
        this.includePreviousDepth = includePreviousDepth;
        this.includePreviousWeight = includePreviousWeight;
        this.guaranteed = guaranteed;
        this.tierIcon = tierIcon;
    }

    public int getOrder() {
        return order;
    }

    public String getLabel() {
        return label;
    }

    public int getIntervalTicks() {
        return intervalTicks;
    }

    public ItemPool getItemPool() {
        return itemPool;
    }

    public UnlockCondition getUnlockCondition() {
        return unlockCondition;
    }

    /** 0 = no, -1 = ALL previous stages, N = the last N stages. */
    public int getIncludePreviousDepth() {
        return includePreviousDepth;
    }

    /** Per-step weight damping for older stages (newer stages dominate pulls). */
    public float getIncludePreviousWeight() {
        return includePreviousWeight;
    }

    /**
     * True for -1 and for every positive depth; effectivePool also treats any other negative value
     * as all previous stages.
     */
    public boolean isIncludePrevious() {
        return includePreviousDepth != 0;
    }

    public GuaranteedList getGuaranteed() {
        return guaranteed;
    }

    /** Optional tier icon; null when not set or the id is unknown. */
    public @Nullable Item getTierIcon() {
        return tierIcon;
    }
}
