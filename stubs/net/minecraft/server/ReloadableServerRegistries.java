// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables of data/<ns>/loot_table/**.json, reloaded with the data.
package net.minecraft.server;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReloadableServerRegistries {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadableServerRegistries.class);
    private Map<Identifier, LootTable> lootTables = Map.of();

    /** The table named by key, or LootTable.EMPTY when there is none. */
    public LootTable getLootTable(ResourceKey<LootTable> key) { return lootTables.getOrDefault(key.identifier(), LootTable.EMPTY); }

    public void reload(ResourceManager manager) {
        Map<Identifier, LootTable> loaded = new HashMap<>();
        manager.listResources("loot_table", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            String path = file.getPath();
            Identifier id = Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(11, path.length() - 5));
            try (Reader r = res.openAsReader()) {
                loaded.put(id, LootTable.fromJson(JsonParser.parseReader(r).getAsJsonObject(), loaded::get));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Skipping loot table {}: {}", file, e.getMessage());
            }
        });
        lootTables = loaded;
    }
}
