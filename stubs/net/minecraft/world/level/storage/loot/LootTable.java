// Stand-in for Minecraft's LootTable: pools of weighted entries (item, tag, loot_table, empty) read from loot_table JSON.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private record Entry(int weight, Roller roller) {}

    private record Pool(ToIntFunction<RandomSource> rolls, List<Entry> entries) {}

    private interface Roller {
        void roll(LootParams params, RandomSource random, List<ItemStack> out);
    }

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) { this.pools = pools; }

    /** Rolls every pool; stacks larger than their item's stack size come out split. */
    public List<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        List<ItemStack> out = new ArrayList<>();
        for (Pool pool : pools) {
            int total = pool.entries.stream().mapToInt(Entry::weight).sum();
            // Only rolls sets the count of rolls; bonus_rolls and luck, which Minecraft adds to
            // it, are ignored here.
            for (int n = pool.rolls.applyAsInt(random); n > 0 && total > 0; n--) {
                int pick = random.nextInt(total);
                for (Entry e : pool.entries) {
                    if ((pick -= e.weight) < 0) {
                        e.roller.roll(params, random, out);
                        break;
                    }
                }
            }
        }
        List<ItemStack> split = new ArrayList<>();
        for (ItemStack s : out) {
            for (int left = s.getCount(); left > 0; left -= s.getMaxStackSize()) split.add(s.copyWithCount(Math.min(left, s.getMaxStackSize())));
        }
        return split;
    }

    /** Reads a table; loot_table entries resolve their target through tables when rolled. */
    public static LootTable fromJson(JsonObject json, Function<Identifier, LootTable> tables) {
        List<Pool> pools = new ArrayList<>();
        for (JsonElement p : array(json, "pools")) {
            JsonObject pool = p.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            for (JsonElement e : array(pool, "entries")) entries.addAll(entries(e.getAsJsonObject(), tables));
            pools.add(new Pool(number(pool.get("rolls")), entries));
        }
        return new LootTable(pools);
    }

    private static JsonArray array(JsonObject json, String key) { return json.has(key) ? json.getAsJsonArray(key) : new JsonArray(); }

    private static List<Entry> entries(JsonObject e, Function<Identifier, LootTable> tables) {
        String type = e.get("type").getAsString().replace("minecraft:", "");
        int weight = e.has("weight") ? e.get("weight").getAsInt() : 1;
        ToIntFunction<RandomSource> count = null;
        // Of an entry's functions only set_count takes effect here, and its add flag is ignored;
        // Minecraft applies every listed function in order. Entry and pool conditions are never
        // read, so they always pass.
        for (JsonElement f : array(e, "functions")) {
            JsonObject fn = f.getAsJsonObject();
            if (fn.get("function").getAsString().replace("minecraft:", "").equals("set_count")) count = number(fn.get("count"));
        }
        ToIntFunction<RandomSource> setCount = count;
        switch (type) {
            case "item" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(e.get("name").getAsString()));
                return item == null ? List.of() : List.of(new Entry(weight, (params, r, out) -> out.add(stack(item, setCount, r))));
            }
            case "tag" -> {
                TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(e.get("name").getAsString()));
                if (e.has("expand") && e.get("expand").getAsBoolean()) {
                    List<Entry> each = new ArrayList<>();
                    for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
                        each.add(new Entry(weight, (params, r, out) -> out.add(stack(h.value(), setCount, r))));
                    }
                    return each;
                }
                return List.of(new Entry(weight, (params, r, out) -> {
                    for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) out.add(stack(h.value(), setCount, r));
                }));
            }
            case "loot_table" -> {
                JsonElement value = e.get("value");
                LootTable inline = value.isJsonObject() ? fromJson(value.getAsJsonObject(), tables) : null;
                Identifier id = inline == null ? Identifier.parse(value.getAsString()) : null;
                return List.of(new Entry(weight, (params, r, out) -> {
                    LootTable t = inline != null ? inline : tables.apply(id);
                    if (t == null) return;
                    for (ItemStack s : t.getRandomItems(params)) {
                        if (setCount != null) s.setCount(setCount.applyAsInt(r));
                        out.add(s);
                    }
                }));
            }
            case "empty" -> {
                return List.of(new Entry(weight, (params, r, out) -> {}));
            }
            default -> throw new IllegalArgumentException("Unsupported loot entry type " + type);
        }
    }

    private static ItemStack stack(Item item, ToIntFunction<RandomSource> count, RandomSource r) {
        return new ItemStack(item, count == null ? 1 : count.applyAsInt(r));
    }

    /** A number provider: an int, {"min","max"} (uniform) or {"value"} (constant). */
    private static ToIntFunction<RandomSource> number(JsonElement json) {
        // A missing number gives 1 here, where Minecraft requires rolls and the set_count count to
        // be present.
        if (json == null) return r -> 1;
        if (json.isJsonPrimitive()) {
            int n = Math.round(json.getAsFloat());
            return r -> n;
        }
        JsonObject o = json.getAsJsonObject();
        if (o.has("value")) {
            int n = Math.round(o.get("value").getAsFloat());
            return r -> n;
        }
        int min = Math.round(o.get("min").getAsFloat()), max = Math.round(o.get("max").getAsFloat());
        return r -> max <= min ? min : min + r.nextInt(max - min + 1);
    }
}
