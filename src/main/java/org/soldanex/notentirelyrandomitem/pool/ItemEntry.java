/*
 * Describes one weighted pool choice that yields a stack of a single registered item in a random
 * amount. validate reports config problems for the server to show, such as an unknown item id, a
 * min above max, a max of zero or less, or an nbt string. generate resolves the item from the
 * registry on each call and rolls the amount from CountRange with the player's random source. The
 * nbt string is kept only so validate and generate can warn that it is ignored.
 */
package org.soldanex.notentirelyrandomitem.pool;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

public class ItemEntry implements PoolEntry {

    private final Identifier itemId;
    private final int weight;
    private final CountRange count;
    @Nullable
    private final String nbt;

    public ItemEntry(Identifier itemId, int weight, CountRange count, @Nullable String nbt) {
        this.itemId = itemId;
        this.weight = weight;
        this.count = count;
        this.nbt = nbt;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public String describe() {
        // A fixed amount prints as "x3"; a range with min 2 and max 5 prints as "x2-5".
        String amount = count.min() == count.max() ? "x" + count.min() : "x" + count.min() + "-" + count.max();
        return itemId + " " + amount;
    }

    @Override
    public List<String> validate(MinecraftServer server) {
        List<String> problems = new ArrayList<>();
        // Problems are gathered instead of failing fast so one check reports every fault with this
        // entry.
        if (BuiltInRegistries.ITEM.get(itemId).isEmpty()) problems.add("unknown item " + itemId);
        if (count.min() > count.max()) problems.add("count min " + count.min() + " > max " + count.max());
        if (count.max() <= 0) problems.add("count max is " + count.max() + " — yields nothing");
        // Any non-null nbt, even a blank one, is reported, because generate never applies it.
        if (nbt != null) problems.add("nbt is not supported in this version and is ignored");
        return problems;
    }

    @Override
    public ItemStack generate(ServerPlayer player) {
        // The item is looked up on each call, so an id that stops resolving after a reload yields
        // an empty stack and a warning instead of a crash.
        Item item = BuiltInRegistries.ITEM.get(itemId)
                .map(h -> h.value())
                .orElse(null);
        if (item == null) {
            NotEntirelyRandomItem.LOGGER.warn("Stage pool references unknown item: {}", itemId);
            return ItemStack.EMPTY;
        }

        if (nbt != null) {
            NotEntirelyRandomItem.LOGGER.warn("[NERI] NBT item data is not supported in this version; ignoring NBT for {}", itemId);
        }

        // The rolled amount is passed to ItemStack as it comes, with no clamp to the item's max
        // stack size.
        int amount = count.roll(player.getRandom());
        return new ItemStack(item, amount);
    }
}
