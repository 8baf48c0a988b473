// Stand-in for Minecraft's RecipeManager: the data packs' recipe/**.json, each decoded by the codec of the serializer its "type" names.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private Map<Identifier, Recipe<?>> recipes = Map.of();

    /** Reads every recipe file; one whose type names no registered serializer is skipped. */
    public void reload(ResourceManager manager) {
        Map<Identifier, Recipe<?>> loaded = new LinkedHashMap<>();
        manager.listResources("recipe", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            try (Reader r = res.openAsReader()) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                Identifier id = file.withPath(file.getPath().substring(7, file.getPath().length() - 5));
                BuiltInRegistries.RECIPE_SERIALIZER.get(Identifier.parse(json.get("type").getAsString()))
                        .ifPresent(s -> loaded.put(id, s.value().codec().fromJson(json)));
            } catch (IOException e) {
                // An unreadable file aborts the reload; Minecraft logs it and skips it.
                throw new UncheckedIOException(e);
            }
        });
        recipes = loaded;
    }

    /** Host action: what a crafting grid makes, by the first crafting recipe that matches it; EMPTY if none does. */
    public ItemStack craft(CraftingInput input, Level level) {
        for (Recipe<?> recipe : recipes.values()) {
            // Minecraft also tries shaped and shapeless recipes, unlike this stub.
            if (recipe instanceof CustomRecipe c && c.matches(input, level)) return c.assemble(input);
        }
        return ItemStack.EMPTY;
    }
}
