/*
 * Loads three separate tier tracks of stages from JSON resources during a data reload and serves
 * them by index. prepare parses each matching file through parseStage, which uses parsePool,
 * parseCount, parseGuaranteed and parseCondition; it skips files that throw and sorts the result
 * by order. apply then swaps that list into the field read by get, getCount and effectivePool.
 * Callers first pick one of the three static instances with forDimension or forKey, then index
 * into it; effectivePool builds a new merged pool on each call.
 */
package org.soldanex.notentirelyrandomitem.stage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;
import org.soldanex.notentirelyrandomitem.condition.AdvancementCondition;
import org.soldanex.notentirelyrandomitem.condition.CommandCondition;
import org.soldanex.notentirelyrandomitem.condition.ItemCountCondition;
import org.soldanex.notentirelyrandomitem.condition.TimeCondition;
import org.soldanex.notentirelyrandomitem.condition.UnlockCondition;
import org.soldanex.notentirelyrandomitem.pool.CountRange;
import org.soldanex.notentirelyrandomitem.pool.ItemEntry;
import org.soldanex.notentirelyrandomitem.pool.ItemPool;
import org.soldanex.notentirelyrandomitem.pool.LootContainerEntry;
import org.soldanex.notentirelyrandomitem.pool.LootTableEntry;
import org.soldanex.notentirelyrandomitem.pool.PoolEntry;
import org.soldanex.notentirelyrandomitem.pool.TagEntry;
import org.soldanex.notentirelyrandomitem.world.NeriDimension;
import org.soldanex.notentirelyrandomitem.world.NeriEnd;
import org.soldanex.notentirelyrandomitem.world.NeriNether;

public class StageRegistry extends SimplePreparableReloadListener<List<Stage>> {

    /** One tier track per world, each loaded from its own resource folder. */
    public static final StageRegistry OVERWORLD = new StageRegistry("stages");
    public static final StageRegistry NETHER = new StageRegistry("stages_nether");
    public static final StageRegistry END = new StageRegistry("stages_end");

    /**
     * A single parser instance is shared by all three tracks; it only turns each file into a
     * JsonObject.
     */
    private static final Gson GSON = new Gson();

    private final String folder;
    /**
     * Empty until the first reload, so get returns null and getCount returns 0 before then; apply
     * replaces the reference instead of changing the list.
     */
    private List<Stage> stages = List.of();

    private StageRegistry(String folder) {
        this.folder = folder;
    }

    /** The tier track of a world; null for any other dimension. */
    public static @Nullable StageRegistry forDimension(ResourceKey<Level> dim) {
        // Uses reference equality against the three world keys; any other key gets null.
        if (dim == NeriDimension.KEY) return OVERWORLD;
        if (dim == NeriNether.KEY) return NETHER;
        if (dim == NeriEnd.KEY) return END;
        return null;
    }

    /** Maps a dimension to its state-key track prefix. */
    public static String keyPrefix(ResourceKey<Level> dim) {
        // The overworld track has an empty prefix, so forKey maps unprefixed keys back to
        // OVERWORLD and the two methods agree for all three worlds.
        if (dim == NeriNether.KEY) return "nether:";
        if (dim == NeriEnd.KEY) return "end:";
        return "";
    }

    /** The track a state key belongs to: "nether:"-prefixed keys live in NETHER. */
    public static StageRegistry forKey(String key) {
        // Any key without either prefix, even one from an unrelated source, falls through to
        // OVERWORLD.
        if (key.startsWith("nether:")) return NETHER;
        if (key.startsWith("end:")) return END;
        return OVERWORLD;
    }

    public List<Stage> getStages() {
        return stages;
    }

    public int getCount() {
        return stages.size();
    }

    /** The stage at a team's index, or null if out of range. */
    public @Nullable Stage get(int index) {
        // index is a position in the list sorted by order, not the order value itself.
        return (index >= 0 && index < stages.size()) ? stages.get(index) : null;
    }

    /**
     * The item pool actually used for a team at stage {@code index}: its own pool plus,
     * according to include_previous / include_previous_weight, the pools of earlier
     * stages, each older step damped by the weight. A view wrapper is used for damped
     * entries; the original pools are not modified.
     */
    public @Nullable ItemPool effectivePool(int index) {
        Stage stage = get(index);
        if (stage == null) return null;
        // With depth 0 the stage's own pool object is returned as is, with no copy or wrapper.
        if (!stage.isIncludePrevious()) return stage.getItemPool();

        int depth = stage.getIncludePreviousDepth();
        float weightFactor = stage.getIncludePreviousWeight();
        // Copied into a new list so that appending earlier entries leaves the stage's own pool
        // untouched.
        List<PoolEntry> all = new ArrayList<>(stage.getItemPool().getEntries());
        // Example: at index 5 with depth 2, firstIndex is 3 and the loop visits stages 4 and 3;
        // with depth -1 it visits 4 down to 0; depth 10 at index 3 clamps to 0.
        int firstIndex = depth < 0 ? 0 : Math.max(0, index - depth);
        for (int i = index - 1; i >= firstIndex; i--) {
            Stage previous = get(i);
            if (previous == null) continue;
            // Example with weight 0.5: the stage one step back gets 0.5 and the one two steps back
            // gets 0.25. With weight 1, every scale is 1.
            float scale = (float) Math.pow(weightFactor, index - i); // immediate previous gets weightFactor^1
            for (PoolEntry entry : previous.getItemPool().getEntries()) {
                // Scales of 0.999 or more add the original entry, which absorbs float error near
                // 1; this also means a weight above 1 never raises older entries.
                all.add(scale >= 0.999F ? entry : new ScaledEntry(entry, scale));
            }
        }
        return new ItemPool(all);
    }

    /** Wrapper damping an entry's pull chance for damped include_previous pools. */
    private record ScaledEntry(PoolEntry delegate, float scale) implements PoolEntry {
        /**
         * Rounds to the nearest integer. Example: weight 3 at scale 0.25 gives 0.75, which rounds
         * to 1, while weight 1 at scale 0.25 gives 0.25, which rounds to 0.
         */
        @Override public int getWeight() { return Math.round(delegate.getWeight() * scale); }
        /**
         * Only the weight is changed; generating, describing and validating all go to the wrapped
         * entry.
         */
        @Override public ItemStack generate(ServerPlayer player) { return delegate.generate(player); }
        @Override public String describe() { return delegate.describe(); }
        @Override public List<String> validate(MinecraftServer server) { return delegate.validate(server); }
    }

    @Override
    protected List<Stage> prepare(ResourceManager manager, ProfilerFiller profiler) {
        List<Stage> loaded = new ArrayList<>();
        // Only files in this mod's namespace that end in .json are read, so files from other
        // namespaces in the same folder are ignored.
        manager.listResources(folder, rl -> rl.getNamespace().equals("notentirelyrandomitem")
                        && rl.getPath().endsWith(".json"))
                .forEach((location, resource) -> {
                    // Each file has its own try, so a broken file is logged and skipped while the
                    // others still load. A missing required field throws here, because json.get
                    // returns null.
                    try (InputStreamReader reader = new InputStreamReader(resource.open())) {
                        JsonObject json = GSON.fromJson(reader, JsonObject.class);
                        Stage stage = parseStage(json);
                        if (stage != null) loaded.add(stage);
                    } catch (Exception e) {
                        NotEntirelyRandomItem.LOGGER.error("Failed to load stage from {}: {}", location, e.getMessage());
                    }
                });
        // The sort is stable, so stages with equal order keep the order in which they were listed.
        // A team's index refers to the sorted position.
        loaded.sort(Comparator.comparingInt(Stage::getOrder));
        return loaded;
    }

    @Override
    protected void apply(List<Stage> loaded, ResourceManager manager, ProfilerFiller profiler) {
        // Vanilla reloads run prepare off the game thread and apply on it, so readers see either
        // the old list or the complete new one.
        stages = loaded;
        NotEntirelyRandomItem.LOGGER.info("[{}] Loaded {} stage(s)", folder, loaded.size());
    }

    private @Nullable Stage parseStage(JsonObject json) {
        // order, interval_ticks and item_pool are required; any of them missing makes the whole
        // file fail in prepare.
        int order = json.get("order").getAsInt();
        // Example: a stage with order 3 and no label is named "Stage 3".
        String label = json.has("label") ? json.get("label").getAsString() : "Stage " + order;
        int intervalTicks = json.get("interval_ticks").getAsInt();
        ItemPool pool = parsePool(json.getAsJsonArray("item_pool"));
        // Without unlock_condition the stage falls back to the shared command condition.
        UnlockCondition condition = json.has("unlock_condition")
                ? parseCondition(json.getAsJsonObject("unlock_condition"))
                : CommandCondition.INSTANCE;
        // include_previous: false / true / N → a search depth (0 = off, -1 = all);
        // include_previous_weight: per-step damping of the older pools (default 1).
        int includePreviousDepth = 0;
        // true becomes -1 (all stages), false becomes 0, and a number is used as the depth. An
        // object or array leaves the depth at 0 without a warning, while a non-numeric string
        // throws and drops the file.
        if (json.has("include_previous")) {
            JsonElement el = json.get("include_previous");
            if (el.isJsonPrimitive()) {
                JsonPrimitive p = el.getAsJsonPrimitive();
                includePreviousDepth = p.isBoolean() ? (p.getAsBoolean() ? -1 : 0) : p.getAsInt();
            }
        }
        // The default of 1.0 adds earlier pools at full weight.
        float includePreviousWeight = json.has("include_previous_weight")
                ? json.get("include_previous_weight").getAsFloat() : 1.0F;
        // Guaranteed items for the stage.
        GuaranteedList guaranteed = json.has("guaranteed")
                ? parseGuaranteed(json.getAsJsonObject("guaranteed"))
                : GuaranteedList.EMPTY;
        // Optional tier icon; unknown ids leave it null.
        Item tierIcon = null;
        if (json.has("tier_icon")) {
            // A malformed id throws here and drops the whole stage, whereas a well-formed but
            // unregistered id only logs a warning.
            Identifier iconId = Identifier.parse(json.get("tier_icon").getAsString());
            // AIR serves as the not-found marker, so a tier_icon naming air is also treated as
            // unknown and leaves the icon null.
            Item found = BuiltInRegistries.ITEM.get(iconId)
                    .map(h -> h.value())
                    .orElse(Items.AIR);
            if (found != Items.AIR) {
                tierIcon = found;
            } else {
                NotEntirelyRandomItem.LOGGER.warn("[NERI] Unknown tier_icon '{}' in stage {}", iconId, order);
            }
        }

        return new Stage(order, label, intervalTicks, pool, condition,
                includePreviousDepth, includePreviousWeight, guaranteed, tierIcon);
    }

    private ItemPool parsePool(JsonArray array) {
        List<PoolEntry> entries = new ArrayList<>();
        array.forEach(element -> {
            JsonObject obj = element.getAsJsonObject();
            // Entries default to type item and weight 1.
            String type = obj.has("type") ? obj.get("type").getAsString() : "item";
            int weight = obj.has("weight") ? obj.get("weight").getAsInt() : 1;
            switch (type) {
                case "item" -> {
                    Identifier id = Identifier.parse(obj.get("name").getAsString());
                    CountRange count = parseCount(obj);
                    // The nbt string is passed on raw; it is not parsed here.
                    String nbt = obj.has("nbt") ? obj.get("nbt").getAsString() : null;
                    entries.add(new ItemEntry(id, weight, count, nbt));
                }
                case "tag" -> {
                    Identifier tag = Identifier.parse(obj.get("name").getAsString());
                    entries.add(new TagEntry(tag, weight, parseCount(obj)));
                }
                case "loot_table" -> {
                    Identifier lootTable = Identifier.parse(obj.get("name").getAsString());
                    entries.add(new LootTableEntry(lootTable, weight));
                }
                case "loot_container" -> {
                    Identifier container = Identifier.parse(obj.get("container").getAsString());
                    Identifier lootTable = Identifier.parse(obj.get("loot_table").getAsString());
                    // max_items defaults to 0 and is passed through unchanged.
                    int maxItems = obj.has("max_items") ? obj.get("max_items").getAsInt() : 0;
                    entries.add(new LootContainerEntry(container, lootTable, weight, maxItems));
                }
                // Unknown types are logged and dropped while the rest of the pool still loads; an
                // empty array gives an empty pool.
                default -> NotEntirelyRandomItem.LOGGER.warn("Unknown pool entry type: '{}'", type);
            }
        });
        return new ItemPool(entries);
    }

    private CountRange parseCount(JsonObject obj) {
        // count can be absent (fixed 1), a number such as 4 (fixed 4), or an object such as
        // {"min":2,"max":5} (a range from 2 to 5).
        if (!obj.has("count")) return CountRange.fixed(1);
        if (obj.get("count").isJsonObject()) {
            JsonObject c = obj.getAsJsonObject("count");
            return new CountRange(c.get("min").getAsInt(), c.get("max").getAsInt());
        }
        return CountRange.fixed(obj.get("count").getAsInt());
    }

    /**
     * {@code guaranteed.items} accepts the item / tag / loot_container entry formats of
     * {@code item_pool}, each with weight 1; {@code mix} enables the per-team shuffle.
     */
    private GuaranteedList parseGuaranteed(JsonObject json) {
        // mix is off unless it is explicitly true.
        boolean mix = json.has("mix") && json.get("mix").getAsBoolean();
        List<PoolEntry> items = new ArrayList<>();
        // With no items key the list stays empty, even when mix is set.
        if (json.has("items")) {
            json.getAsJsonArray("items").forEach(element -> {
                JsonObject obj = element.getAsJsonObject();
                String type = obj.has("type") ? obj.get("type").getAsString() : "item";
                // loot_table entries are not accepted here and end up in the warning branch.
                switch (type) {
                    case "item" -> {
                        Identifier id = Identifier.parse(obj.get("name").getAsString());
                        CountRange count = parseCount(obj);
                        String nbt = obj.has("nbt") ? obj.get("nbt").getAsString() : null;
                        items.add(new ItemEntry(id, 1, count, nbt));
                    }
                    case "tag" -> {
                        Identifier tag = Identifier.parse(obj.get("name").getAsString());
                        items.add(new TagEntry(tag, 1, parseCount(obj)));
                    }
                    case "loot_container" -> {
                        Identifier container = Identifier.parse(obj.get("container").getAsString());
                        Identifier lootTable = Identifier.parse(obj.get("loot_table").getAsString());
                        int maxItems = obj.has("max_items") ? obj.get("max_items").getAsInt() : 0;
                        items.add(new LootContainerEntry(container, lootTable, 1, maxItems));
                    }
                    default -> NotEntirelyRandomItem.LOGGER.warn("Unknown guaranteed entry type: '{}'", type);
                }
            });
        }
        return new GuaranteedList(items, mix);
    }

    private UnlockCondition parseCondition(JsonObject json) {
        // type is required; if it is missing, the resulting exception drops the stage file. The
        // value field is read as a long for time, an int for item_count, and an identifier for
        // advancement.
        String type = json.get("type").getAsString();
        return switch (type) {
            case "time" -> new TimeCondition(json.get("value").getAsLong());
            case "item_count" -> new ItemCountCondition(json.get("value").getAsInt());
            case "command" -> CommandCondition.INSTANCE;
            case "advancement" -> new AdvancementCondition(Identifier.parse(json.get("value").getAsString()));
            // An unknown type falls back to the command condition, so the stage still loads.
            default -> {
                NotEntirelyRandomItem.LOGGER.warn("Unknown unlock condition type: '{}'", type);
                yield CommandCondition.INSTANCE;
            }
        };
    }
}
