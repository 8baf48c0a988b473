/*
 * Maps a scatter charge category id to its top/bottom texture location. The location is read from
 * that category's JSON resource on first request and cached until invalidate() runs on a resource
 * reload. A missing file, a missing key or any error yields the built-in fallback texture.
 */
package org.soldanex.notentirelyrandomitem.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

// Cache is keyed by category ID; invalidate() clears it
public class ScatterChargeVisualRegistry {
    public static final ScatterChargeVisualRegistry INSTANCE = new ScatterChargeVisualRegistry();

    private static final Gson GSON = new Gson();
    private static final String FALLBACK = "notentirelyrandomitem:block/scatter_charge";

    private final Map<String, String> cache = new ConcurrentHashMap<>();

    private ScatterChargeVisualRegistry() {}

    public void invalidate() {
        cache.clear();
    }

    // Returns the resource location string for the given category's top/bottom texture, or the fallback.
    public String getTexture(String categoryId) {
        // Null or empty ids return the fallback without touching the cache.
        if (categoryId == null || categoryId.isEmpty()) return FALLBACK;
        // Fallback results are cached too, so a missing or broken file is not read again until
        // invalidate().
        return cache.computeIfAbsent(categoryId, this::load);
    }

    private String load(String categoryId) {
        try {
            Identifier catId = Identifier.parse(categoryId);
            // For example, category "mymod:gems" is read from
            // "mymod:scatter_charge_categories/gems.json".
            Identifier path = Identifier.fromNamespaceAndPath(
                    catId.getNamespace(),
                    "scatter_charge_categories/" + catId.getPath() + ".json"
            );

            Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(path);
            if (res.isPresent()) {
                try (InputStreamReader reader = new InputStreamReader(res.get().open())) {
                    JsonObject json = GSON.fromJson(reader, JsonObject.class);
                    if (json.has("top_bottom")) return json.get("top_bottom").getAsString();
                }
            }
            return FALLBACK;
        } catch (Exception e) {
            NotEntirelyRandomItem.LOGGER.error("[NERI] ScatterChargeVisualRegistry: failed to load '{}': {}", categoryId, e.getMessage());
            return FALLBACK;
        }
    }
}
