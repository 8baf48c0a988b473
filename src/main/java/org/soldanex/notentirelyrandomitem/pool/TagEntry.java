/*
 * Yields a stack of one item picked at random from an item tag, in an amount rolled from
 * CountRange. validate reports an empty or unknown tag and a bad count range for the server to
 * show. generate reads the tag's members from the player's level on each call, so tag changes from
 * a data reload are seen. Each member of the tag is equally likely, and an empty tag yields an
 * empty stack with a warning.
 */
package org.soldanex.notentirelyrandomitem.pool;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

public class TagEntry implements PoolEntry {

    private final Identifier tagId;
    private final int weight;
    private final CountRange count;

    public TagEntry(Identifier tagId, int weight, CountRange count) {
        this.tagId = tagId;
        this.weight = weight;
        this.count = count;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public String describe() {
        // With min 1 and max 4 the label is "#" plus the tag id plus " x1-4"; equal bounds give a
        // single "x" value.
        String amount = count.min() == count.max() ? "x" + count.min() : "x" + count.min() + "-" + count.max();
        return "#" + tagId + " " + amount;
    }

    @Override
    public List<String> validate(MinecraftServer server) {
        List<String> problems = new ArrayList<>();
        TagKey<Item> tag = TagKey.create(Registries.ITEM, tagId);
        // An unknown tag and a tag with no members look the same here, since getTagOrEmpty returns
        // an empty set for both.
        boolean empty = !server.registryAccess()
                .lookupOrThrow(Registries.ITEM)
                .getTagOrEmpty(tag)
                .iterator().hasNext();
        if (empty) problems.add("tag #" + tagId + " is empty or does not exist");
        if (count.min() > count.max()) problems.add("count min " + count.min() + " > max " + count.max());
        if (count.max() <= 0) problems.add("count max is " + count.max() + " — yields nothing");
        return problems;
    }

    @Override
    public ItemStack generate(ServerPlayer player) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, tagId);

        // Members are copied into a list so one can be picked by index.
        List<Item> items = new ArrayList<>();
        player.level().registryAccess()
                .lookupOrThrow(Registries.ITEM)
                .getTagOrEmpty(tag)
                .forEach(holder -> items.add(holder.value()));

        if (items.isEmpty()) {
            NotEntirelyRandomItem.LOGGER.warn("Tag #{} is empty or does not exist", tagId);
            return ItemStack.EMPTY;
        }

        // Each member has the same chance whatever its place in the tag.
        Item picked = items.get(player.getRandom().nextInt(items.size()));
        // The amount is rolled after the item is picked and is not clamped to that item's max
        // stack size.
        int amount = count.roll(player.getRandom());
        return new ItemStack(picked, amount);
    }
}
