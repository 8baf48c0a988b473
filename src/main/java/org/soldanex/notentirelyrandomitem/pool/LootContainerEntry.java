/*
 * Yields a container item, such as a chest or a bundle, pre-filled with the output of one loot
 * table rolled for the player. generate resolves the container item and the table, rolls the table
 * in the gift context, drops empty stacks, and then sends the results down one of two fill paths.
 * A container id whose path ends in "bundle" goes to fillBundle, which packs stacks by bundle
 * weight up to MAX_WEIGHT. Any other id goes to fillBlockEntityContainer, which stores up to
 * MAX_SLOTS stacks in the container component. maxItems caps the stack count on both paths, and
 * any failure inside generate is logged and yields an empty stack.
 */
package org.soldanex.notentirelyrandomitem.pool;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

public class LootContainerEntry implements PoolEntry {

    /**
     * Upper bound on stacks written into a block-entity container, whatever maxItems says.
     */
    private static final int MAX_SLOTS   = 27;
    /**
     * Total weight a bundle may hold; an item's weight is this divided by its max stack size.
     */
    private static final int MAX_WEIGHT  = 64;

    private final Identifier containerId;
    private final Identifier tableId;
    private final int weight;
    /**
     * Any value of zero or less means no extra cap beyond the path's own limit.
     */
    private final int maxItems; // 0 = fill all

    public LootContainerEntry(Identifier containerId, Identifier tableId, int weight, int maxItems) {
        this.containerId = containerId;
        this.tableId     = tableId;
        this.weight      = weight;
        this.maxItems    = maxItems;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public String describe() {
        return containerId + " <- " + tableId;
    }

    @Override
    public List<String> validate(MinecraftServer server) {
        List<String> problems = new ArrayList<>();
        if (BuiltInRegistries.ITEM.get(containerId).isEmpty()) problems.add("unknown container item " + containerId);
        LootTable table = server.reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, tableId));
        if (table == LootTable.EMPTY) problems.add("loot table " + tableId + " not found");
        return problems;
    }

    @Override
    public ItemStack generate(ServerPlayer player) {
        try {
            // An unknown id maps to AIR, which doubles as the not-found marker.
            Item containerItem = BuiltInRegistries.ITEM.get(containerId)
                    .map(h -> h.value())
                    .orElse(Items.AIR);
            if (containerItem == Items.AIR) {
                NotEntirelyRandomItem.LOGGER.warn("[NERI] loot_container: unknown container item '{}'", containerId);
                return ItemStack.EMPTY;
            }

            // The loot table is fetched from the reloadable registries on each call, so a data
            // reload takes effect without rebuilding the pool.
            LootTable table = player.level().getServer().reloadableRegistries()
                    .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, tableId));
            if (table == LootTable.EMPTY) {
                NotEntirelyRandomItem.LOGGER.warn("[NERI] loot_container: loot table not found '{}'", tableId);
                return ItemStack.EMPTY;
            }

            // The GIFT parameter set is given the player's position and the player as this entity,
            // so tables that need those values can use them.
            LootParams params = new LootParams.Builder(player.level())
                    .withParameter(LootContextParams.ORIGIN, player.position())
                    .withParameter(LootContextParams.THIS_ENTITY, player)
                    .create(LootContextParamSets.GIFT);

            // Empty stacks are dropped up front so they neither use slots nor count toward
            // maxItems.
            List<ItemStack> contents = table.getRandomItems(params).stream()
                    .filter(s -> !s.isEmpty()).toList();

            NotEntirelyRandomItem.LOGGER.info("[NERI] loot_container: rolled {} items from '{}'", contents.size(), tableId);

            ItemStack container = new ItemStack(containerItem);
            // A table that rolls nothing still yields the bare, empty container rather than no
            // item.
            if (contents.isEmpty()) return container;

            // The path is matched by its suffix, so any namespace's item whose path ends in
            // "bundle" takes the bundle path.
            if (containerId.getPath().endsWith("bundle")) {
                ItemStack result = fillBundle(container, contents);
                NotEntirelyRandomItem.LOGGER.info("[NERI] loot_container: filled bundle '{}', empty={}", containerId, result.isEmpty());
                return result;
            }

            return fillBlockEntityContainer(container, contents);

        } catch (Exception e) {
            NotEntirelyRandomItem.LOGGER.error("[NERI] loot_container: exception generating '{}' with table '{}'", containerId, tableId, e);
            return ItemStack.EMPTY;
        }
    }

    private ItemStack fillBlockEntityContainer(ItemStack container, List<ItemStack> contents) {
        // maxItems 5 gives a limit of 5, maxItems 40 is clamped to 27, and 0 gives 27; stacks past
        // the limit are dropped in table order.
        int limit = (maxItems > 0) ? Math.min(maxItems, MAX_SLOTS) : MAX_SLOTS;
        List<ItemStack> slots = new ArrayList<>();
        for (ItemStack item : contents) {
            if (slots.size() >= limit) break;
            slots.add(item);
        }
        container.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));
        return container;
    }

    private ItemStack fillBundle(ItemStack bundle, List<ItemStack> contents) {
        // Here maxItems caps only the number of stacks; the weight budget below sets the true
        // limit.
        int stackLimit = (maxItems > 0) ? maxItems : Integer.MAX_VALUE;
        List<ItemStackTemplate> templates = new ArrayList<>();
        int totalWeight = 0;
        int stackCount  = 0;

        for (ItemStack item : contents) {
            if (stackCount >= stackLimit) break;
            // Integer division: a stack size of 64 gives weight 1, 16 gives 4, and 1 gives 64, so
            // one unstackable item fills the bundle alone.
            int itemWeight  = MAX_WEIGHT / item.getItem().getMaxStackSize(item);
            int stackWeight = itemWeight * item.getCount();
            // A stack that would overflow is cut to what still fits; with 60 weight used and an
            // item of weight 4, a stack of 3 (weight 12) is cut to 1.
            if (totalWeight + stackWeight > MAX_WEIGHT) {
                int fitsCount = (MAX_WEIGHT - totalWeight) / itemWeight;
                // No room for even one more of this item ends packing, even if a lighter later
                // item could still fit.
                if (fitsCount <= 0) break;
                item = item.copyWithCount(fitsCount);
                stackWeight = itemWeight * fitsCount;
            }
            templates.add(new ItemStackTemplate(item.getItem(), item.getCount()));
            totalWeight += stackWeight;
            stackCount++;
            // A full bundle stops the loop early, since no later stack could be added.
            if (totalWeight >= MAX_WEIGHT) break;
        }

        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(templates));
        return bundle;
    }
}
