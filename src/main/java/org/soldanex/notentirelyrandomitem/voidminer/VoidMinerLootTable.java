package org.soldanex.notentirelyrandomitem.voidminer;

import java.util.List;

/**
 * One loadable loot table for a specific config-slot category.
 *
 * slotsMin / slotsMax: bounds on the number of slots to roll.
 * mineTicks: mining duration in ticks; 0 when the table does not set it.
 */
public record VoidMinerLootTable(
        int slotsMin,
        int slotsMax,
        int mineTicks,
        List<VoidMinerLootEntry> entries
) {}
