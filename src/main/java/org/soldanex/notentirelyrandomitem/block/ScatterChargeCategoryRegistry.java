/*
 * Loads scatter charge categories from the mod's JSON data files on each data reload and serves
 * them by id. prepare reads every .json resource under scatter_charge_categories in the mod
 * namespace, hands each to parse, and keeps the categories that come back non-null. apply then
 * swaps the whole list into categories. getCategories and findById read only that swapped list, so
 * they see the result of the latest completed reload.
 */
package org.soldanex.notentirelyrandomitem.block;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

/**
 * Reload listener that loads scatter charge categories from the JSON files in
 * data/notentirelyrandomitem/scatter_charge_categories/.
 */
public class ScatterChargeCategoryRegistry extends SimplePreparableReloadListener<List<ScatterChargeCategory>> {

    /**
     * The private constructor keeps this the only instance, so the listener that gets reloaded is
     * the same object that callers query.
     */
    public static final ScatterChargeCategoryRegistry INSTANCE = new ScatterChargeCategoryRegistry();

    private static final Gson GSON = new Gson();

    /**
     * Empty until the first reload applies; each reload replaces the list reference rather than
     * editing the list.
     */
    private List<ScatterChargeCategory> categories = List.of();

    private ScatterChargeCategoryRegistry() {}

    public List<ScatterChargeCategory> getCategories() {
        return categories;
    }

    @Nullable
    public ScatterChargeCategory findById(String id) {
        // Parsing brings the input into the same identifier form that parse builds from file
        // names; the scan returns the first match in the loaded list, or null.
        Identifier target = Identifier.parse(id);
        for (ScatterChargeCategory cat : categories) {
            if (cat.getId().equals(target)) {
                return cat;
            }
        }
        return null;
    }

    @Override
    protected List<ScatterChargeCategory> prepare(ResourceManager manager, ProfilerFiller profiler) {
        List<ScatterChargeCategory> loaded = new ArrayList<>();
        manager.listResources("scatter_charge_categories",
                rl -> rl.getNamespace().equals(NotEntirelyRandomItem.MODID) && rl.getPath().endsWith(".json"))
                .forEach((location, resource) -> {
                    // Each file is handled on its own, so a read, JSON or parse error is logged
                    // with its location and only drops that file; the other files still load.
                    try (InputStreamReader reader = new InputStreamReader(resource.open())) {
                        JsonObject json = GSON.fromJson(reader, JsonObject.class);
                        ScatterChargeCategory cat = parse(location, json);
                        if (cat != null) {
                            loaded.add(cat);
                        }
                    } catch (Exception e) {
                        NotEntirelyRandomItem.LOGGER.error("Failed to load scatter charge category {}: {}", location, e.getMessage());
                    }
                });
        return loaded;
    }

    @Override
    protected void apply(List<ScatterChargeCategory> loaded, ResourceManager manager, ProfilerFiller profiler) {
        this.categories = loaded;
        NotEntirelyRandomItem.LOGGER.info("[NERI] Loaded {} scatter charge category(-ies)", loaded.size());
    }

    @Nullable
    private static ScatterChargeCategory parse(Identifier location, JsonObject json) {
        // Zone

        int radius = json.has("radius") ? json.get("radius").getAsInt() : 5;
        // Absent keys fall back to defaults: radius 5, fill_chance 0.65 and the mod's own
        // scatter_charge texture.
        double fillChance = json.has("fill_chance") ? json.get("fill_chance").getAsDouble() : 0.65;
        String texture = json.has("texture") ? json.get("texture").getAsString() : "notentirelyrandomitem:block/scatter_charge";

        // Blocks

        List<ScatterChargeCategory.WeightedBlock> blocks = new ArrayList<>();
        if (json.has("blocks")) {
            JsonArray arr = json.getAsJsonArray("blocks");
            for (JsonElement el : arr) {
                Identifier blockId;
                int weight;
                // An entry may be an object with a block and an optional weight, or a bare id
                // string, which gets weight 1.
                if (el.isJsonObject()) {
                    JsonObject obj = el.getAsJsonObject();
                    blockId = Identifier.parse(obj.get("block").getAsString());
                    weight = obj.has("weight") ? obj.get("weight").getAsInt() : 1;
                } else {
                    blockId = Identifier.parse(el.getAsString());
                    weight = 1;
                }
                // Ids missing from the block registry resolve to air and are skipped with a
                // warning; an entry that names air itself is skipped the same way.
                Block block = BuiltInRegistries.BLOCK.get(blockId)
                        .map(h -> h.value())
                        .orElse(Blocks.AIR);
                if (block == Blocks.AIR) {
                    NotEntirelyRandomItem.LOGGER.warn("[NERI] scatter_charge_category {}: unknown block '{}'", location, blockId);
                    continue;
                }
                // Weights below 1 are raised to 1, so a weight of 0 or -3 still counts as 1.
                blocks.add(new ScatterChargeCategory.WeightedBlock(block, Math.max(1, weight)));
            }
        }

        // A category with no usable block returns null, so prepare leaves it out of the list.
        if (blocks.isEmpty()) {
            NotEntirelyRandomItem.LOGGER.warn("[NERI] scatter_charge_category {}: no valid blocks, skipping", location);
            return null;
        }

        // Id from filename: data/<ns>/scatter_charge_categories/<name>.json → <ns>:<name>

        String path = location.getPath(); // "scatter_charge_categories/iron.json"
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')); // "iron"
        // The namespace comes from the file's location and the name from the file name without
        // folder or extension, so notentirelyrandomitem:scatter_charge_categories/iron.json gives
        // notentirelyrandomitem:iron.
        Identifier id = Identifier.fromNamespaceAndPath(location.getNamespace(), name);

        return new ScatterChargeCategory(id, radius, fillChance, texture, blocks);
    }
}
