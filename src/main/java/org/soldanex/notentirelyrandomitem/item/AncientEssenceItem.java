package org.soldanex.notentirelyrandomitem.item;

import net.minecraft.world.item.Item;

/**
 * Crafting material only; it has no use of its own.
 */
public class AncientEssenceItem extends Item {

    /**
     * No overrides: the item behaves exactly as a plain Item.
     */
    public AncientEssenceItem(Item.Properties properties) {
        super(properties);
    }
}
