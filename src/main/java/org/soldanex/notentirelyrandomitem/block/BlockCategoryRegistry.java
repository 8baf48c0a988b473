/*
 * Loads block categories from data packs as a server reload listener. prepare reads each JSON file
 * under block_categories in this mod's namespace and parses it into a BlockCategory. A file that
 * fails to parse is logged and dropped, and the other files still load. apply then swaps in the
 * whole new list with one assignment. INSTANCE is the only instance, since the constructor is
 * private; the mod registers it in its reload hook, and callers read results through getCategories
 * and findByIcon.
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
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

public class BlockCategoryRegistry extends SimplePreparableReloadListener<List<BlockCategory>> {

    public static final BlockCategoryRegistry INSTANCE = new BlockCategoryRegistry();
    private static final Gson GSON = new Gson();

    /**
     * Empty until the first reload, so early callers get an empty list and findByIcon returns
     * null.
     */
    private List<BlockCategory> categories = List.of();

    private BlockCategoryRegistry() {}

    public List<BlockCategory> getCategories() {
        return categories;
    }

    /**
     * Linear scan comparing items by identity; if two categories share an icon, the one loaded
     * first wins.
     */
    @Nullable
    public BlockCategory findByIcon(Item icon) {
        for (BlockCategory cat : categories) {
            if (cat.getIcon() == icon) return cat;
        }
        return null;
    }

    @Override
    protected List<BlockCategory> prepare(ResourceManager manager, ProfilerFiller profiler) {
        List<BlockCategory> loaded = new ArrayList<>();

        // Only files in this mod's namespace that end in .json are read; files in other namespaces
        // under the same folder are ignored.
        manager.listResources("block_categories",
                rl -> rl.getNamespace().equals(NotEntirelyRandomItem.MODID)
                       && rl.getPath().endsWith(".json"))
               .forEach((location, resource) -> {
                   // Any exception stays inside this file's handler. For example, a missing "icon"
                   // or "blocks" key throws here, so the file is logged and skipped.
                   try (InputStreamReader reader = new InputStreamReader(resource.open())) {
                       JsonObject json = GSON.fromJson(reader, JsonObject.class);
                       BlockCategory cat = parse(location, json);
                       if (cat != null) loaded.add(cat);
                   } catch (Exception e) {
                       NotEntirelyRandomItem.LOGGER.error("Failed to load block category {}: {}", location, e.getMessage());
                   }
               });

        return loaded;
    }

    @Override
    protected void apply(List<BlockCategory> loaded, ResourceManager manager, ProfilerFiller profiler) {
        // The new list replaces the old one entirely, so a reload with no valid files leaves no
        // categories.
        this.categories = loaded;
        NotEntirelyRandomItem.LOGGER.info("[NERI] Loaded {} block category(-ies)", loaded.size());
    }

    // -------------------------------------------------------------------------
    // Parsing
    // -------------------------------------------------------------------------

    @Nullable
    private static BlockCategory parse(Identifier location, JsonObject json) {
        // "icon" is required. An unknown id resolves to AIR, and the whole category is rejected.
        Identifier iconId = Identifier.parse(json.get("icon").getAsString());
        Item icon = BuiltInRegistries.ITEM.get(iconId)
                .map(h -> h.value())
                .orElse(Items.AIR);
        if (icon == Items.AIR) {
            NotEntirelyRandomItem.LOGGER.warn("[NERI] block_category {}: unknown icon '{}'", location, iconId);
            return null;
        }

        List<BlockCategory.WeightedBlock> entries = new ArrayList<>();
        // "blocks" is required. Each element is either a bare id string with weight 1 or an object
        // with "block" and an optional "weight". For example, ["minecraft:stone",
        // {"block":"minecraft:dirt","weight":3}] gives weights 1 and 3, for a total of 4.
        JsonArray arr = json.getAsJsonArray("blocks");
        for (JsonElement el : arr) {
            Identifier blockId;
            int weight;
            if (el.isJsonObject()) {
                JsonObject obj = el.getAsJsonObject();
                blockId = Identifier.parse(obj.get("block").getAsString());
                weight  = obj.has("weight") ? obj.get("weight").getAsInt() : 1;
            } else {
                blockId = Identifier.parse(el.getAsString());
                weight  = 1;
            }
            Block block = BuiltInRegistries.BLOCK.get(blockId)
                    .map(h -> h.value())
                    .orElse(Blocks.AIR);
            // An unknown block is dropped on its own; the category survives if at least one block
            // is valid.
            if (block == Blocks.AIR) {
                NotEntirelyRandomItem.LOGGER.warn("[NERI] block_category {}: unknown block '{}'", location, blockId);
                continue;
            }
            // Weights of 0 or less become 1. This keeps each entry selectable and the total weight
            // positive for the nextInt roll in BlockCategory.randomBlock.
            entries.add(new BlockCategory.WeightedBlock(block, Math.max(1, weight)));
        }

        // A category with no valid blocks is rejected.
        if (entries.isEmpty()) {
            NotEntirelyRandomItem.LOGGER.warn("[NERI] block_category {}: no valid blocks, skipping", location);
            return null;
        }

        // -1 means no bound; BlockCategory.isAvailableAt ignores negative bounds.
        int minStage = json.has("min_stage") ? json.get("min_stage").getAsInt() : -1;
        int maxStage = json.has("max_stage") ? json.get("max_stage").getAsInt() : -1;

        List<Identifier> dimensions = new ArrayList<>();
        // Accepts either a single id string or an array. An empty list means the category is
        // allowed in any dimension.
        if (json.has("dimensions")) {
            JsonElement dimsEl = json.get("dimensions");
            if (dimsEl.isJsonArray()) {
                for (JsonElement el : dimsEl.getAsJsonArray()) dimensions.add(Identifier.parse(el.getAsString()));
            } else {
                dimensions.add(Identifier.parse(dimsEl.getAsString()));
            }
        }

        List<Identifier> biomes = new ArrayList<>();
        // Same single-or-array form as dimensions. An empty list means the category matches any
        // biome.
        if (json.has("biomes")) {
            JsonElement biomesEl = json.get("biomes");
            if (biomesEl.isJsonArray()) {
                for (JsonElement el : biomesEl.getAsJsonArray()) biomes.add(Identifier.parse(el.getAsString()));
            } else {
                biomes.add(Identifier.parse(biomesEl.getAsString()));
            }
        }

        // -1 means the interval is unset.
        int intervalTicks = json.has("interval_ticks") ? json.get("interval_ticks").getAsInt() : -1;

        ResourceKey<LootTable> brushableLootTable = null;
        if (json.has("brushable_loot_table")) {
            Identifier ltId = Identifier.parse(json.get("brushable_loot_table").getAsString());
            brushableLootTable = ResourceKey.create(Registries.LOOT_TABLE, ltId);
        }

        // Negative costs are clamped to 0, which makes the category free.
        int energyCost = json.has("energy_cost") ? Math.max(0, json.get("energy_cost").getAsInt()) : 0;

        // The category id is the file name without directory and extension.
        String path = location.getPath();
        // For example, block_categories/ores/deep.json yields the name "deep" and the id
        // notentirelyrandomitem:deep. Subfolders are dropped, so files with the same base name in
        // different folders get equal ids.
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        Identifier id = Identifier.fromNamespaceAndPath(location.getNamespace(), name);
        return new BlockCategory(id, icon, entries, minStage, maxStage, dimensions, biomes, intervalTicks, brushableLootTable, energyCost);
    }
}
