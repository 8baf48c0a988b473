/*
 * Yields one stack picked at random from a single roll of a loot table. validate and generate both
 * fetch the table from the server's reloadable registries and treat LootTable.EMPTY as not found.
 * generate rolls the table in the gift context with the player's position and entity, drops empty
 * stacks, and returns one of the remaining stacks uniformly at random. Every other stack from that
 * roll is thrown away, and an empty roll yields an empty stack.
 */
package org.soldanex.notentirelyrandomitem.pool;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

public class LootTableEntry implements PoolEntry {

    private final Identifier tableId;
    private final int weight;

    public LootTableEntry(Identifier tableId, int weight) {
        this.tableId = tableId;
        this.weight = weight;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public String describe() {
        return "loot_table " + tableId;
    }

    @Override
    public List<String> validate(MinecraftServer server) {
        // A missing table is returned by the registry as LootTable.EMPTY rather than null, so an
        // identity check finds it.
        LootTable table = server.reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, tableId));
        return table == LootTable.EMPTY ? List.of("loot table " + tableId + " not found") : List.of();
    }

    @Override
    public ItemStack generate(ServerPlayer player) {
        // The table is looked up again on each roll, so changes from a data reload are picked up.
        LootTable table = player.level().getServer()
                .reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, tableId));

        if (table == LootTable.EMPTY) {
            NotEntirelyRandomItem.LOGGER.warn("Loot table not found: {}", tableId);
            return ItemStack.EMPTY;
        }

        // The context has the player as this entity and their position as origin, which tables
        // built for the gift set can read.
        LootParams params = new LootParams.Builder(player.level())
                .withParameter(LootContextParams.ORIGIN, player.position())
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .create(LootContextParamSets.GIFT);

        // Empty stacks are filtered out first so the random pick below never lands on one.
        List<ItemStack> results = table.getRandomItems(params).stream()
                .filter(s -> !s.isEmpty())
                .toList();

        if (results.isEmpty()) return ItemStack.EMPTY;

        // Pick one random stack from the table output
        return results.get(player.getRandom().nextInt(results.size()));
    }
}
