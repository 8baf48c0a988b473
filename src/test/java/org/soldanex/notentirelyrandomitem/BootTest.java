/*
 * Boots a server through TestHost and checks, in one test, that the mod's blocks, items, entity
 * types, chunk generator, recipe serializer and /neri command are registered. It also checks that
 * the data registries hold entries from the shipped data, and that a joined player gets an answer
 * from the status command. Each registry assertion passes the id it checks as its message, so a
 * failure names what is missing.
 */
package org.soldanex.notentirelyrandomitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.soldanex.notentirelyrandomitem.block.BlockCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.LiquidCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.MobCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.ScatterChargeCategoryRegistry;
import org.soldanex.notentirelyrandomitem.stage.StageRegistry;
import org.soldanex.notentirelyrandomitem.worldcraft.WorldcraftRecipeRegistry;

/** The mod boots through the host's boot path and every registration and reload listener lands. */
class BootTest {

    /**
     * Puts the path in the mod's namespace, so the lists below can give bare paths.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(NotEntirelyRandomItem.MODID, path);
    }

    @Test
    void bootRegistersEverythingAndRunsEveryReloadListener() {
        // Nothing ticks the server after boot, so every registration and data load checked below
        // must already be done when boot returns.
        MinecraftServer server = TestHost.boot();

        for (String block : List.of("give_controller", "tier_recycler", "block_spawner", "liquid_spawner", "mob_spawner",
                "display_panel", "scatter_charge", "void_miner", "smart_frame")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(block)), block);
        }
        for (String item : List.of("give_controller", "smart_frame", "scatter_charge", "unstable_matter", "nature_essence",
                "nether_essence", "end_essence", "sculkum_ingot")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        }
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("mob_spawner")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("smart_frame")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("end_essence_projectile")));
        assertTrue(BuiltInRegistries.CHUNK_GENERATOR.containsKey(id("neri_void")));
        assertTrue(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(id("void_miner")));
        // Looks the /neri root node up in the dispatcher without running a command.
        assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("neri"));

        // Every listener added to AddServerReloadListenersEvent has read the mod's shipped data.
        assertTrue(StageRegistry.OVERWORLD.getCount() > 0 && StageRegistry.NETHER.getCount() > 0 && StageRegistry.END.getCount() > 0);
        assertTrue(BlockCategoryRegistry.INSTANCE.getCategories().size() > 0);
        assertTrue(LiquidCategoryRegistry.INSTANCE.getCategories().size() > 0);
        assertTrue(MobCategoryRegistry.INSTANCE.getCategories().size() > 0);
        // The count is exact, so adding or removing a shipped scatter charge category means
        // changing this number.
        assertEquals(5, ScatterChargeCategoryRegistry.INSTANCE.getCategories().size());
        assertTrue(WorldcraftRecipeRegistry.INSTANCE.getAll().size() > 0);
        // Iron ore is the probe, so the shipped void miner loot data must keep a table for it.
        assertTrue(org.soldanex.notentirelyrandomitem.voidminer.VoidMinerLootRegistry.INSTANCE.getTable(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("iron_ore"))).isPresent());

        // The start the README names: a player typing "neri status" gets a status line.
        ServerPlayer player = TestHost.join(server, "Steve", 0);
        // The line is run without a leading slash, and any chat line with the [NERI] prefix
        // passes; the whole chat is the failure message.
        TestHost.run(player, "neri status");
        assertTrue(TestHost.saw(player, "[NERI]"), TestHost.chat(player).toString());
    }
}
