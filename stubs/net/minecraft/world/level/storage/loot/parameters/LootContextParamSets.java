// Stand-in for Minecraft's LootContextParamSets: the parameters each kind of loot roll requires.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final Set<LootContextParam<?>> GIFT = Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY);

    private LootContextParamSets() {}
}
