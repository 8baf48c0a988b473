package org.soldanex.notentirelyrandomitem.item;

import net.minecraft.world.item.Item;

/**
 * Crafting material only; it has no use of its own.
 */
public class DecayEssenceItem extends Item {

    /**
     * Nothing is overridden, so only plain Item behaviour applies.
     */
    public DecayEssenceItem(Item.Properties properties) {
        super(properties);
    }
}
