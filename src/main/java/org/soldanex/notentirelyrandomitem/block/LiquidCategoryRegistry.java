/*
 * Rebuilds the list of liquid categories on every resource reload from the mod's JSON files under
 * liquid_categories. prepare reads and parses each file into a fresh list on the reload's
 * preparation step, skipping and logging any file that fails. apply then swaps that list in as the
 * one served to callers. parse checks the required icon and fluid, fills defaults and clamps for
 * the optional fields, and names each category after its file.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

/**
 * Server-side reloadable registry of {@link LiquidCategory} instances.
 * <p>
 * Reads all JSON files from {@code data/notentirelyrandomitem/liquid_categories/}
 * on every resource reload.
 */
public class LiquidCategoryRegistry extends SimplePreparableReloadListener<List<LiquidCategory>> {

    /**
     * There is a single shared instance, and the private constructor prevents others.
     */
    public static final LiquidCategoryRegistry INSTANCE = new LiquidCategoryRegistry();

    private static final Gson GSON = new Gson();

    /**
     * Stays empty until the first reload finishes.
     */
    private List<LiquidCategory> categories = List.of();

    private LiquidCategoryRegistry() {}

    public List<LiquidCategory> getCategories() { return categories; }

    /** Find the first category whose icon matches {@code icon}. */
    @Nullable
    public LiquidCategory findByIcon(Item icon) {
        // Items are registry singletons, so identity comparison finds the first category in load
        // order whose icon is that item.
        for (LiquidCategory cat : categories) {
            if (cat.getIcon() == icon) return cat;
        }
        return null;
    }

    // ── Reload logic ──────────────────────────────────────────────────────────

    @Override
    protected List<LiquidCategory> prepare(ResourceManager manager, ProfilerFiller profiler) {
        List<LiquidCategory> loaded = new ArrayList<>();

        // Only files in this mod's namespace that end in .json are read, so other namespaces'
        // liquid_categories folders are ignored.
        manager.listResources("liquid_categories",
                rl -> rl.getNamespace().equals(NotEntirelyRandomItem.MODID)
                        && rl.getPath().endsWith(".json"))
                .forEach((location, resource) -> {
                    // Any exception, including a missing required field, is caught per file, so
                    // one bad file drops only its own category.
                    try (InputStreamReader reader = new InputStreamReader(resource.open())) {
                        JsonObject json = GSON.fromJson(reader, JsonObject.class);
                        LiquidCategory cat = parse(location, json);
                        if (cat != null) loaded.add(cat);
                    } catch (Exception e) {
                        NotEntirelyRandomItem.LOGGER.error(
                                "Failed to load liquid category {}: {}", location, e.getMessage());
                    }
                });

        return loaded;
    }

    @Override
    protected void apply(List<LiquidCategory> loaded, ResourceManager manager, ProfilerFiller profiler) {
        // The whole list is replaced in one assignment, so readers see either the old set or the
        // new one.
        this.categories = loaded;
        NotEntirelyRandomItem.LOGGER.info("[NERI] Loaded {} liquid category(-ies)", loaded.size());
    }

    @Nullable
    private static LiquidCategory parse(Identifier location, JsonObject json) {
        // ── icon ──────────────────────────────────────────────────────────────
        Identifier iconId = Identifier.parse(json.get("icon").getAsString());
        // An unknown id falls back to AIR, and the check below then rejects the file.
        Item icon = BuiltInRegistries.ITEM.get(iconId)
                .map(h -> h.value())
                .orElse(Items.AIR);
        if (icon == Items.AIR) {
            NotEntirelyRandomItem.LOGGER.warn("[NERI] liquid_category {}: unknown icon '{}'", location, iconId);
            return null;
        }

        // ── fluid ─────────────────────────────────────────────────────────────
        Identifier fluidId = Identifier.parse(json.get("fluid").getAsString());
        Fluid fluid = BuiltInRegistries.FLUID.get(fluidId)
                .map(h -> h.value())
                .orElse(Fluids.EMPTY);
        if (fluid == Fluids.EMPTY) {
            NotEntirelyRandomItem.LOGGER.warn("[NERI] liquid_category {}: unknown fluid '{}'", location, fluidId);
            return null;
        }

        // ── size and stages (optional) ────────────────────────────────────────
        int width  = json.has("width")  ? json.get("width").getAsInt()  : 1;
        int length = json.has("length") ? json.get("length").getAsInt() : 1;
        // Sizes below 1 are raised to 1, so a width of 0 or -3 becomes 1.
        width  = Math.max(1, width);
        length = Math.max(1, length);

        // An absent stage bound stays -1, which LiquidCategory treats as unbounded.
        int minStage = json.has("min_stage") ? json.get("min_stage").getAsInt() : -1;
        int maxStage = json.has("max_stage") ? json.get("max_stage").getAsInt() : -1;

        // ── dimensions (optional) ─────────────────────────────────────────────
        List<Identifier> dimensions = new ArrayList<>();
        if (json.has("dimensions")) {
            JsonElement dimsEl = json.get("dimensions");
            // The field may be an array of ids or a single id string.
            if (dimsEl.isJsonArray()) {
                for (JsonElement el : dimsEl.getAsJsonArray()) {
                    dimensions.add(Identifier.parse(el.getAsString()));
                }
            } else {
                // Single string shorthand
                dimensions.add(Identifier.parse(dimsEl.getAsString()));
            }
        }

        // ── biomes (optional) ─────────────────────────────────────────────────
        List<Identifier> biomes = new ArrayList<>();
        if (json.has("biomes")) {
            JsonElement biomesEl = json.get("biomes");
            if (biomesEl.isJsonArray()) {
                for (JsonElement el : biomesEl.getAsJsonArray()) {
                    biomes.add(Identifier.parse(el.getAsString()));
                }
            } else {
                // As with dimensions, a single string becomes a one-element list.
                biomes.add(Identifier.parse(biomesEl.getAsString()));
            }
        }

        // The interval is not clamped, and -1 marks it as unset.
        int intervalTicks = json.has("interval_ticks") ? json.get("interval_ticks").getAsInt() : -1;
        // A negative cost is raised to 0, which means free.
        int energyCost    = json.has("energy_cost")    ? Math.max(0, json.get("energy_cost").getAsInt()) : 0;

        // Derive registry name as "notentirelyrandomitem:<filename>" from the JSON location path
        // e.g. liquid_categories/water.json → notentirelyrandomitem:water
        String path = location.getPath(); // "liquid_categories/water.json"
        // Only the last path segment is used, so a nested file such as
        // liquid_categories/sub/lava.json is also named lava. Two files with the same base name in
        // different folders get the same id.
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        // The namespace comes from the file location, which the listing filter restricts to this
        // mod.
        Identifier id = Identifier.fromNamespaceAndPath(location.getNamespace(), name);

        return new LiquidCategory(id, icon, fluid, width, length, minStage, maxStage,
                dimensions, biomes, intervalTicks, energyCost);
    }
}
