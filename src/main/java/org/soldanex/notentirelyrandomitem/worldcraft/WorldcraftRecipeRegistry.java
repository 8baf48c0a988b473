/*
 * Loads worldcraft recipes from JSON files during resource reloads and holds the latest set for
 * lookup. prepare reads each matching file under the worldcraft directory and parses it into a
 * WorldcraftRecipe, dropping files that fail. apply then replaces the held list in a single
 * assignment. Until a first reload finishes, getAll returns an empty list. A file naming an
 * unknown item, block or condition type yields no recipe and does not stop the other files from
 * loading.
 */
package org.soldanex.notentirelyrandomitem.worldcraft;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

public class WorldcraftRecipeRegistry extends SimplePreparableReloadListener<List<WorldcraftRecipe>> {

    /**
     * The only instance, since the constructor is private; whichever reload uses it stores its
     * recipes here.
     */
    public static final WorldcraftRecipeRegistry INSTANCE = new WorldcraftRecipeRegistry();

    private static final Gson GSON = new Gson();

    /**
     * Starts as an immutable empty list and is replaced by apply, not edited in place.
     */
    private List<WorldcraftRecipe> recipes = List.of();

    private WorldcraftRecipeRegistry() {}

    public List<WorldcraftRecipe> getAll() {
        return recipes;
    }

    /**
     * Builds a fresh list without touching recipes, so the previous set stays visible to getAll
     * until apply runs.
     */
    @Override
    protected List<WorldcraftRecipe> prepare(ResourceManager manager, ProfilerFiller profiler) {
        List<WorldcraftRecipe> loaded = new ArrayList<>();

        // Reads only files in this mod's namespace whose path ends in .json; worldcraft folders in
        // other namespaces are ignored.
        manager.listResources("worldcraft",
                rl -> rl.getNamespace().equals("notentirelyrandomitem") && rl.getPath().endsWith(".json"))
                .forEach((location, resource) -> {
                    try (InputStreamReader reader = new InputStreamReader(resource.open())) {
                        JsonObject json = GSON.fromJson(reader, JsonObject.class);
                        WorldcraftRecipe recipe = parse(location, json);
                        // A null from parse means the file was rejected with a warning already
                        // logged, so nothing is added.
                        if (recipe != null) loaded.add(recipe);
                    } catch (Exception e) {
                        NotEntirelyRandomItem.LOGGER.error(
                                "[NERI] Failed to load worldcraft recipe {}: {}", location, e.getMessage());
                    }
                });

        return loaded;
    }

    @Override
    protected void apply(List<WorldcraftRecipe> loaded, ResourceManager manager, ProfilerFiller profiler) {
        this.recipes = loaded;
        NotEntirelyRandomItem.LOGGER.info("[NERI] Loaded {} worldcraft recipe(s)", loaded.size());
    }

    @Nullable
    private static WorldcraftRecipe parse(Identifier location, JsonObject json) {
        // Ingredients
        List<Item> ingredients = new ArrayList<>();
        // If the ingredients array is missing, getAsJsonArray yields null and the loop throws;
        // prepare catches it and skips the file.
        for (JsonElement el : json.getAsJsonArray("ingredients")) {
            Identifier itemId = Identifier.parse(el.getAsString());
            // An unregistered id maps to AIR, so an explicit air ingredient is rejected too.
            // Duplicate ingredients are kept as listed.
            Item item = BuiltInRegistries.ITEM.get(itemId).map(h -> h.value()).orElse(Items.AIR);
            if (item == Items.AIR) {
                NotEntirelyRandomItem.LOGGER.warn(
                        "[NERI] worldcraft {}: unknown ingredient '{}'", location, itemId);
                return null;
            }
            ingredients.add(item);
        }
        // An empty ingredients array yields no recipe.
        if (ingredients.isEmpty()) return null;

        // Condition
        JsonObject condObj = json.getAsJsonObject("condition");
        String condType = condObj.get("type").getAsString();

        WorldcraftRecipe.ConditionType conditionType;
        Block requiredBlock = null;

        // Matching is case-sensitive, so a value such as "In_Water" falls through to default and
        // the file is rejected.
        switch (condType) {
            case "in_water"      -> conditionType = WorldcraftRecipe.ConditionType.IN_WATER;
            case "on_fire"       -> conditionType = WorldcraftRecipe.ConditionType.ON_FIRE;
            case "on_lightning"   -> conditionType = WorldcraftRecipe.ConditionType.ON_LIGHTNING;
            case "on_block"      -> {
                conditionType = WorldcraftRecipe.ConditionType.ON_BLOCK;
                Identifier blockId = Identifier.parse(condObj.get("block").getAsString());
                requiredBlock = BuiltInRegistries.BLOCK.get(blockId).map(h -> h.value()).orElse(Blocks.AIR);
                if (requiredBlock == Blocks.AIR) {
                    NotEntirelyRandomItem.LOGGER.warn(
                            "[NERI] worldcraft {}: unknown block '{}'", location, blockId);
                    return null;
                }
            }
            default -> {
                NotEntirelyRandomItem.LOGGER.warn(
                        "[NERI] worldcraft {}: unknown condition type '{}'", location, condType);
                return null;
            }
        }

        // Result
        JsonObject resultObj = json.getAsJsonObject("result");
        Identifier resultId = Identifier.parse(resultObj.get("item").getAsString());
        Item resultItem = BuiltInRegistries.ITEM.get(resultId).map(h -> h.value()).orElse(Items.AIR);
        if (resultItem == Items.AIR) {
            NotEntirelyRandomItem.LOGGER.warn(
                    "[NERI] worldcraft {}: unknown result item '{}'", location, resultId);
            return null;
        }
        // When count is absent the result is a single item.
        int count = resultObj.has("count") ? resultObj.get("count").getAsInt() : 1;

        // Derive a clean id from the file name (e.g. "worldcraft/empowered_chorus_fruit.json" → "empowered_chorus_fruit")
        String path = location.getPath();
        // Keeps only the last path segment without its extension, so files with the same name in
        // different subfolders produce the same id.
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        Identifier id = Identifier.fromNamespaceAndPath(location.getNamespace(), name);

        // List.copyOf gives the record an unmodifiable ingredient list that is separate from the
        // working ArrayList.
        return new WorldcraftRecipe(id, List.copyOf(ingredients), conditionType, requiredBlock,
                new ItemStack(resultItem, count));
    }
}
