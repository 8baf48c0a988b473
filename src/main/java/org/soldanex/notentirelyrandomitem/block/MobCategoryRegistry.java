/*
 * Reload listener that loads mob categories from JSON files under mob_categories in this mod's
 * namespace and serves them through getCategories and findByIcon. prepare reads and parses each
 * file and logs and skips any file that fails. apply then replaces the whole list in one
 * assignment. parse turns each JSON object into a MobCategory: it drops unknown ids with a
 * warning, clamps or defaults the numeric fields, and rejects a category that has no known icon,
 * no valid floor block or no valid mob. A category's id comes from its file name.
 */
package org.soldanex.notentirelyrandomitem.block;

import com.google.gson.Gson;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

public class MobCategoryRegistry extends SimplePreparableReloadListener<List<MobCategory>> {

    /**
     * The single shared instance; the constructor is private.
     */
    public static final MobCategoryRegistry INSTANCE = new MobCategoryRegistry();
    private static final Gson GSON = new Gson();

    /**
     * Empty until the first reload is applied, so lookups made before then find nothing.
     */
    private List<MobCategory> categories = List.of();

    private MobCategoryRegistry() {}

    public List<MobCategory> getCategories() {
        return categories;
    }

    @Nullable
    public MobCategory findByIcon(Item icon) {
        for (MobCategory cat : categories) {
            if (cat.getIcon() == icon) return cat;
        }
        return null;
    }

    @Override
    protected List<MobCategory> prepare(ResourceManager manager, ProfilerFiller profiler) {
        List<MobCategory> loaded = new ArrayList<>();
        // Only files in this mod's namespace whose path ends in .json are read.
        manager.listResources("mob_categories",
                rl -> rl.getNamespace().equals(NotEntirelyRandomItem.MODID) && rl.getPath().endsWith(".json"))
            .forEach((location, resource) -> {
                // Any exception while opening or parsing, including a missing required field,
                // skips only this file and logs its message.
                try (InputStreamReader reader = new InputStreamReader(resource.open())) {
                    JsonObject json = GSON.fromJson(reader, JsonObject.class);
                    MobCategory cat = parse(location, json);
                    if (cat != null) loaded.add(cat);
                } catch (Exception e) {
                    NotEntirelyRandomItem.LOGGER.error("Failed to load mob category {}: {}", location, e.getMessage());
                }
            });
        return loaded;
    }

    @Override
    protected void apply(List<MobCategory> loaded, ResourceManager manager, ProfilerFiller profiler) {
        // Replaces the list reference rather than editing the old list.
        categories = loaded;
        NotEntirelyRandomItem.LOGGER.info("[NERI] Loaded {} mob category(-ies)", loaded.size());
    }

    @Nullable
    private static MobCategory parse(Identifier location, JsonObject json) {
        // A missing icon field throws here, and prepare's catch skips the file; an unregistered id
        // maps to AIR and is rejected below.
        Identifier iconId = Identifier.parse(json.get("icon").getAsString());
        Item icon = BuiltInRegistries.ITEM.get(iconId).map(h -> h.value()).orElse(Items.AIR);
        if (icon == Items.AIR) {
            NotEntirelyRandomItem.LOGGER.warn("[NERI] mob_category {}: unknown icon '{}'", location, iconId);
            return null;
        }

        List<Block> floorBlocks = new ArrayList<>();
        // Unknown floor blocks are dropped one at a time, and the category survives as long as at
        // least one valid block remains.
        if (json.has("floor_blocks")) {
            for (JsonElement el : json.getAsJsonArray("floor_blocks")) {
                Identifier blockId = Identifier.parse(el.getAsString());
                Block block = BuiltInRegistries.BLOCK.get(blockId).map(h -> h.value()).orElse(Blocks.AIR);
                if (block != Blocks.AIR) {
                    floorBlocks.add(block);
                } else {
                    NotEntirelyRandomItem.LOGGER.warn("[NERI] mob_category {}: unknown floor_block '{}'", location, blockId);
                }
            }
        }
        if (floorBlocks.isEmpty()) {
            NotEntirelyRandomItem.LOGGER.warn("[NERI] mob_category {}: no valid floor_blocks, skipping", location);
            return null;
        }

        // Defaults to 3 on any axis that is absent. Example of the clamping below: x 12 becomes 9
        // and y 1 becomes 2.
        int roomX = 3, roomY = 3, roomZ = 3;
        if (json.has("min_room")) {
            JsonObject r = json.getAsJsonObject("min_room");
            roomX = r.has("x") ? r.get("x").getAsInt() : 3;
            roomY = r.has("y") ? r.get("y").getAsInt() : 3;
            roomZ = r.has("z") ? r.get("z").getAsInt() : 3;
        }
        // Clamp room size: 1..9 horizontally, 2..6 vertically
        MobCategory.RoomRequirement minRoom = new MobCategory.RoomRequirement(
                Math.min(Math.max(1, roomX), 9),
                Math.min(Math.max(2, roomY), 6),
                Math.min(Math.max(1, roomZ), 9));

        MobCategory.LightMode light = MobCategory.LightMode.ANY;
        if (json.has("light")) {
            // Matching ignores case, and any value other than dark or bright falls back to ANY.
            light = switch (json.get("light").getAsString().toLowerCase()) {
                case "dark"   -> MobCategory.LightMode.DARK;
                case "bright" -> MobCategory.LightMode.BRIGHT;
                default       -> MobCategory.LightMode.ANY;
            };
        }

        // Defaults are max_mobs 6, -1 for the interval and both stage bounds meaning unset, and
        // require_icon false; a negative energy_cost is raised to 0.
        int maxMobs        = json.has("max_mobs")       ? json.get("max_mobs").getAsInt()       : 6;
        int intervalTicks  = json.has("interval_ticks") ? json.get("interval_ticks").getAsInt() : -1;
        int minStage       = json.has("min_stage")      ? json.get("min_stage").getAsInt()      : -1;
        int maxStage       = json.has("max_stage")      ? json.get("max_stage").getAsInt()      : -1;
        boolean requireIcon = json.has("require_icon") && json.get("require_icon").getAsBoolean();
        int energyCost     = json.has("energy_cost")    ? Math.max(0, json.get("energy_cost").getAsInt()) : 0;

        // Each of these accepts a single id string or an array; when absent, the list is empty,
        // which means unrestricted.
        List<Identifier> biomes     = parseIdList(json, "biomes");
        List<Identifier> dimensions = parseIdList(json, "dimensions");

        List<Item> fuel = new ArrayList<>();
        if (json.has("fuel")) {
            for (JsonElement el : json.getAsJsonArray("fuel")) {
                Identifier itemId = Identifier.parse(el.getAsString());
                Item item = BuiltInRegistries.ITEM.get(itemId).map(h -> h.value()).orElse(Items.AIR);
                if (item != Items.AIR) {
                    fuel.add(item);
                } else {
                    NotEntirelyRandomItem.LOGGER.warn("[NERI] mob_category {}: unknown fuel '{}'", location, itemId);
                }
            }
        }

        List<MobCategory.WeightedMob> mobs = new ArrayList<>();
        if (json.has("mobs")) {
            for (JsonElement el : json.getAsJsonArray("mobs")) {
                JsonObject mobObj = el.getAsJsonObject();
                Identifier mobId = Identifier.parse(mobObj.get("id").getAsString());
                // The weight defaults to 1, and anything below 1 is raised to 1, so every listed
                // mob keeps a chance to be drawn.
                int weight = mobObj.has("weight") ? mobObj.get("weight").getAsInt() : 1;
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(mobId).map(h -> h.value()).orElse(null);
                if (type != null) {
                    mobs.add(new MobCategory.WeightedMob(type, Math.max(1, weight)));
                } else {
                    NotEntirelyRandomItem.LOGGER.warn("[NERI] mob_category {}: unknown entity '{}'", location, mobId);
                }
            }
        }
        if (mobs.isEmpty()) {
            NotEntirelyRandomItem.LOGGER.warn("[NERI] mob_category {}: no valid mobs, skipping", location);
            return null;
        }

        // The id is the file name without folders or extension, in the file's namespace. Example:
        // mob_categories/caves/zombie.json gives the path zombie, so same-named files in different
        // folders share an id.
        String path = location.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        Identifier id = Identifier.fromNamespaceAndPath(location.getNamespace(), name);

        return new MobCategory(id, icon, floorBlocks, minRoom, light, maxMobs, intervalTicks,
                minStage, maxStage, biomes, dimensions, fuel, mobs, requireIcon, energyCost);
    }

    // Accepts a JSON string or array for fields like "biomes" and "dimensions".
    private static List<Identifier> parseIdList(JsonObject json, String key) {
        // A malformed entry makes Identifier.parse throw, and that drops the whole category in
        // prepare.
        List<Identifier> result = new ArrayList<>();
        if (!json.has(key)) return result;
        JsonElement el = json.get(key);
        if (el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) {
                result.add(Identifier.parse(e.getAsString()));
            }
        } else {
            result.add(Identifier.parse(el.getAsString()));
        }
        return result;
    }
}
