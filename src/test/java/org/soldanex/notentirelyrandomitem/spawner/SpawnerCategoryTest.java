/*
 * Writes category JSON files into a temporary datapack, boots a dedicated server over it, and
 * compares the ids in the block, liquid and mob category registries with expected sets. It then
 * deletes one file and reloads resources, so the registries must reflect the data present at each
 * load. The expected sets show that files with an unknown icon, no known blocks, an unknown fluid,
 * only unknown mobs, or no floor blocks are all left out.
 */
package org.soldanex.notentirelyrandomitem.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;

import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.BlockCategory;
import org.soldanex.notentirelyrandomitem.block.BlockCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.LiquidCategory;
import org.soldanex.notentirelyrandomitem.block.LiquidCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.MobCategory;
import org.soldanex.notentirelyrandomitem.block.MobCategoryRegistry;

class SpawnerCategoryTest {

    private static Path write(Path pack, String file, String json) throws IOException {
        // Every file goes under the mod's own data folder, and parent folders are created first.
        Path p = pack.resolve("data/notentirelyrandomitem/" + file);
        Files.createDirectories(p.getParent());
        // The written path is returned so a test can delete that file later.
        return Files.writeString(p, json);
    }

    private static <T> Set<String> ids(List<T> categories, Function<T, Identifier> id) {
        // Only each id's path is kept, gathered in a set, so order does not matter and equal paths
        // merge.
        return categories.stream().map(c -> id.apply(c).getPath()).collect(Collectors.toSet());
    }

    @Test
    void categoriesLoadOnEveryReloadSkippingFilesWithAnUnknownIconOrNoUsableEntries(@TempDir Path dir) throws IOException {
        Path pack = dir.resolve("pack");
        // Shared floor fragment, so no_mobs fails only on its unknown mob, while no_floor has a
        // known mob but no floor blocks.
        String floor = "\"floor_blocks\": [\"minecraft:dirt\"], ";
        write(pack, "block_categories/unknown_icon.json", "{\"icon\": \"minecraft:nope\", \"blocks\": [\"minecraft:dirt\"]}");
        write(pack, "block_categories/no_blocks.json", "{\"icon\": \"minecraft:dirt\", \"blocks\": [\"minecraft:nope\"]}");
        Path extra = write(pack, "block_categories/dirt.json", "{\"icon\": \"minecraft:dirt\", \"blocks\": [\"minecraft:dirt\"]}");
        write(pack, "liquid_categories/no_fluid.json", "{\"icon\": \"minecraft:dirt\", \"fluid\": \"minecraft:nope\"}");
        write(pack, "mob_categories/no_mobs.json", "{\"icon\": \"minecraft:dirt\", " + floor + "\"mobs\": [{\"id\": \"minecraft:nope\"}]}");
        write(pack, "mob_categories/no_floor.json", "{\"icon\": \"minecraft:dirt\", \"mobs\": [{\"id\": \"minecraft:cow\"}]}");
        MinecraftServer server = TestHost.boot(Dist.DEDICATED_SERVER, pack);

        // stone, ores and suspicious come from the mod's own data; dirt is the single valid file
        // added, named after the file.
        assertEquals(Set.of("stone", "ores", "suspicious", "dirt"), ids(BlockCategoryRegistry.INSTANCE.getCategories(), BlockCategory::getId));
        // The pack's liquid file names an unknown fluid, so only water and lava remain.
        assertEquals(Set.of("water", "lava"), ids(LiquidCategoryRegistry.INSTANCE.getCategories(), LiquidCategory::getId));
        // Neither mob file from the pack loads.
        assertEquals(Set.of("farm", "crypt", "deep_dark"), ids(MobCategoryRegistry.INSTANCE.getCategories(), MobCategory::getId));

        // After the dirt file is deleted, a reload drops the dirt category, so the registry is
        // rebuilt on each reload.
        Files.delete(extra);
        server.reloadResources();
        assertEquals(Set.of("stone", "ores", "suspicious"), ids(BlockCategoryRegistry.INSTANCE.getCategories(), BlockCategory::getId));
    }
}
