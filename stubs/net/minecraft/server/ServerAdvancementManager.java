// Stand-in for Minecraft's ServerAdvancementManager: the vanilla advancements the mod grants plus those of data/<ns>/advancement/**.json (criterion names only).
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAdvancementManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAdvancementManager.class);
    private Map<Identifier, AdvancementHolder> advancements = Map.of();
    private static final List<String> VANILLA = List.of("nether/root", "story/enter_the_nether", "end/root",
            "story/enter_the_end", "nether/ride_strider_in_overworld_lava", "nether/uneasy_alliance");

    public AdvancementHolder get(Identifier id) { return advancements.get(id); }

    public void reload(ResourceManager manager) {
        Map<Identifier, AdvancementHolder> loaded = new HashMap<>();
        // Vanilla's own advancements that the mod grants, one criterion each; a pack file of the same id replaces one.
        for (String path : VANILLA) {
            Identifier id = Identifier.withDefaultNamespace(path);
            // Minecraft loads these from its built-in data pack with their real criteria; here
            // each has one criterion, done.
            loaded.put(id, new AdvancementHolder(id, Set.of("done")));
        }
        manager.listResources("advancement", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            String path = file.getPath();
            Identifier id = Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(12, path.length() - 5));
            try (Reader r = res.openAsReader()) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                // Only criterion names are kept; requirements, parent, rewards and display in the
                // file are ignored here.
                Set<String> criteria = json.has("criteria") ? Set.copyOf(json.getAsJsonObject("criteria").keySet()) : Set.of();
                loaded.put(id, new AdvancementHolder(id, criteria));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Skipping advancement {}: {}", file, e.getMessage());
            }
        });
        advancements = loaded;
    }
}
