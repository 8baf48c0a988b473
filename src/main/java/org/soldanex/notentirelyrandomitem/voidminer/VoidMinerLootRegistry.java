/*
 * Loads void miner loot tables on each data reload and serves them by category item. prepare scans
 * the data files, reads each into a JsonObject, takes its "category" id and hands the rest to
 * parse, collecting results in a new map. apply then swaps that map in as the live table set, and
 * getTable resolves an item to its registry id and looks it up there. Errors are contained per
 * file or per entry, so one bad file or entry never stops the others from loading.
 */
package org.soldanex.notentirelyrandomitem.voidminer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

/**
 * Data-driven loot registry for the void miner.
 *
 * Tables live at data/notentirelyrandomitem/void_miner/{name}.json. Each table declares the
 * category item it matches.
 *
 * A table that fails to parse, or has no valid entries, is skipped and logged.
 */
public class VoidMinerLootRegistry
        extends SimplePreparableReloadListener<Map<Identifier, VoidMinerLootTable>> {

    /**
     * Single shared instance; the constructor is private, so this is the one registered as the
     * reload listener and queried by callers.
     */
    public static final VoidMinerLootRegistry INSTANCE = new VoidMinerLootRegistry();

    /**
     * Used only to read each file into a generic JsonObject; all field handling is done by hand in
     * parse.
     */
    private static final Gson GSON = new Gson();

    /** Keyed by category item id (e.g. minecraft:iron_ingot). */
    private Map<Identifier, VoidMinerLootTable> tables = Map.of();

    private VoidMinerLootRegistry() {}

    /**
     * Returns the table registered for the given category item, or empty if none matches.
     */
    public Optional<VoidMinerLootTable> getTable(@Nullable Item categoryItem) {
        // A null item has no registry id, so it short-circuits to empty instead of attempting a
        // lookup.
        if (categoryItem == null) return Optional.empty();
        // The item's registry id is compared against the ids parsed from each file's "category"
        // field, for example minecraft:iron_ingot.
        Identifier key = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(categoryItem);
        // Before the first reload the map is the empty Map.of(), so every lookup returns empty.
        return Optional.ofNullable(tables.get(key));
    }

    @Override
    protected Map<Identifier, VoidMinerLootTable> prepare(ResourceManager manager,
                                                            ProfilerFiller profiler) {
        // A fresh map is built on every reload, so tables removed from the data disappear after
        // the next reload.
        Map<Identifier, VoidMinerLootTable> loaded = new HashMap<>();
        // Only .json files in the notentirelyrandomitem namespace are read; the location passed on
        // is the full resource path, used in log messages.
        manager.listResources("void_miner",
                rl -> rl.getNamespace().equals("notentirelyrandomitem") && rl.getPath().endsWith(".json"))
            .forEach((location, resource) -> {
                // The reader is closed by try-with-resources, and any exception (malformed JSON, a
                // missing required field, a bad id) skips just this file.
                try (var reader = new InputStreamReader(resource.open())) {
                    var json = GSON.fromJson(reader, JsonObject.class);

                    // Extract category key for map registration
                    Identifier categoryId = Identifier.parse(json.get("category").getAsString());
                    // category is read before parse, so a file without it throws and is skipped
                    // before its entries are examined; two files with the same category leave only
                    // the one put last.
                    VoidMinerLootTable table = parse(location, json);
                    if (table != null) {
                        loaded.put(categoryId, table);
                    }
                } catch (Exception e) {
                    // Only the exception message is logged, not the stack trace.
                    NotEntirelyRandomItem.LOGGER.error(
                            "[NERI] Failed to load void_miner loot {}: {}", location, e.getMessage());
                }
            });
        return loaded;
    }

    @Override
    protected void apply(Map<Identifier, VoidMinerLootTable> loaded,
                         ResourceManager manager, ProfilerFiller profiler) {
        // The whole map is replaced by reference rather than merged, so lookups see either the old
        // set or the new one.
        this.tables = loaded;
        // The count is of tables kept after parsing, not of files found.
        NotEntirelyRandomItem.LOGGER.info("[NERI] Loaded {} void miner loot table(s)", loaded.size());
    }

    // ---------------------------------------------------------------------------
    // Parsing
    // ---------------------------------------------------------------------------

    @Nullable
    private static VoidMinerLootTable parse(Identifier location, JsonObject json) {
        // slots with both min and max is required; a missing field throws and prepare skips the
        // file. No ordering between min and max is checked.
        JsonObject slotsObj = json.getAsJsonObject("slots");
        int slotsMin  = slotsObj.get("min").getAsInt();
        int slotsMax  = slotsObj.get("max").getAsInt();
        // mine_ticks is optional and defaults to 0.
        int mineTicks = json.has("mine_ticks") ? json.get("mine_ticks").getAsInt() : 0;

        List<VoidMinerLootEntry> entries = new ArrayList<>();
        for (JsonElement el : json.getAsJsonArray("entries")) {
            JsonObject entry = el.getAsJsonObject();
            // An unknown type string yields null, and the entry is skipped with a warning instead
            // of failing the table.
            VoidMinerLootEntry.EntryType type = switch (entry.get("type").getAsString()) {
                case "item" -> VoidMinerLootEntry.EntryType.ITEM;
                case "mob"  -> VoidMinerLootEntry.EntryType.MOB;
                default -> {
                    NotEntirelyRandomItem.LOGGER.warn(
                            "[NERI] void_miner {}: unknown entry type '{}'",
                            location, entry.get("type").getAsString());
                    yield null;
                }
            };
            if (type == null) continue;

            // Defaults trace as: {"type":"item","item":"minecraft:cobblestone"} gives weight 1 and
            // count 1..1 with no filters; if "count" is present, both min and max are required.
            int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
            int countMin = 1, countMax = 1;
            if (entry.has("count")) {
                JsonObject countObj = entry.getAsJsonObject("count");
                countMin = countObj.get("min").getAsInt();
                countMax = countObj.get("max").getAsInt();
            }

            // Absent dimension or biome stays null, which isActiveIn treats as matching anywhere.
            ResourceKey<Level> dimension = null;
            if (entry.has("dimension")) {
                dimension = ResourceKey.create(Registries.DIMENSION,
                        Identifier.parse(entry.get("dimension").getAsString()));
            }

            ResourceKey<Biome> biome = null;
            if (entry.has("biome")) {
                biome = ResourceKey.create(Registries.BIOME,
                        Identifier.parse(entry.get("biome").getAsString()));
            }

            Item item = null;
            EntityType<?> entity = null;
            if (type == VoidMinerLootEntry.EntryType.ITEM) {
                // An unknown item id resolves to AIR and the entry is skipped; an explicit
                // minecraft:air is skipped the same way.
                Identifier itemId = Identifier.parse(entry.get("item").getAsString());
                item = BuiltInRegistries.ITEM.get(itemId)
                        .map(h -> h.value())
                        .orElse(Items.AIR);
                if (item == Items.AIR) {
                    NotEntirelyRandomItem.LOGGER.warn(
                            "[NERI] void_miner {}: unknown item '{}'", location, itemId);
                    continue;
                }
            } else {
                // Mob entries require an "entity" field; an unknown entity id skips the entry.
                Identifier entityId = Identifier.parse(entry.get("entity").getAsString());
                entity = BuiltInRegistries.ENTITY_TYPE.get(entityId)
                        .map(h -> h.value())
                        .orElse(null);
                if (entity == null) {
                    NotEntirelyRandomItem.LOGGER.warn(
                            "[NERI] void_miner {}: unknown entity '{}'", location, entityId);
                    continue;
                }
            }

            // Exactly one of item and entity is non-null, matching the entry's type.
            entries.add(new VoidMinerLootEntry(type, item, entity,
                    weight, countMin, countMax, dimension, biome));
        }

        // If every entry was skipped, null tells prepare not to register this category at all.
        if (entries.isEmpty()) {
            NotEntirelyRandomItem.LOGGER.warn(
                    "[NERI] void_miner {}: no valid entries", location);
            return null;
        }

        // List.copyOf makes the stored entry list unmodifiable.
        return new VoidMinerLootTable(slotsMin, slotsMax, mineTicks, List.copyOf(entries));
    }
}
