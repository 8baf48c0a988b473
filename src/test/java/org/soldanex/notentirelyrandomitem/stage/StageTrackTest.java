/*
 * Checks the stage tracks built from data packs: how StageRegistry loads and orders stage files,
 * how pools and their entry types generate items, and how stages unlock. It also checks how team
 * keys map to shared progress and how that progress survives a restart. Tests boot servers through
 * TestHost, or through ModLoader on a fixed world folder for the restart. They read the OVERWORLD
 * track, its pool entries and TeamProgress directly. Config is reset to StageKit's defaults before
 * each test.
 */
package org.soldanex.notentirelyrandomitem.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.soldanex.notentirelyrandomitem.stage.StageKit.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.GiveControllerBlockEntity;
import org.soldanex.notentirelyrandomitem.data.TeamProgress;
import org.soldanex.notentirelyrandomitem.data.TeamStageData;
import org.soldanex.notentirelyrandomitem.pool.CountRange;
import org.soldanex.notentirelyrandomitem.pool.ItemEntry;
import org.soldanex.notentirelyrandomitem.pool.ItemPool;
import org.soldanex.notentirelyrandomitem.pool.PoolEntry;
import org.soldanex.notentirelyrandomitem.util.AdvancementHelper;
import org.soldanex.notentirelyrandomitem.util.TeamHelper;

/** The stage tracks: loading, pools and their entries, unlocks, team keys and saved progress. */
class StageTrackTest {

    @BeforeEach
    void config() { defaults(); }

    /**
     * Takes the first entry of a stage's own pool whose description starts with the prefix, such
     * as "#" for the tag entry. orElseThrow fails the test when nothing matches.
     */
    private static PoolEntry entry(int stage, String describedAs) {
        return StageRegistry.OVERWORLD.get(stage).getItemPool().getEntries().stream()
                .filter(e -> e.describe().startsWith(describedAs)).findFirst().orElseThrow();
    }

    @Test
    void everyPoolEntryTypeGeneratesFromTheDataPacks() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Kai", 0);
        java.util.Set<Integer> dirt = new java.util.TreeSet<>();
        // Forty rolls of each entry; over those rolls the dirt counts must cover exactly 1 to 4.
        for (int i = 0; i < 40; i++) {
            dirt.add(entry(0, "minecraft:dirt").generate(player).getCount());
            assertTrue(entry(0, "#").generate(player).is(TagKey.create(Registries.ITEM, Identifier.parse("notentirelyrandomitem:starter_leaves"))));
            ItemStack gift = entry(1, "loot_table").generate(player);
            assertTrue(gift.is(item("smooth_stone")) || gift.is(item("mossy_cobblestone")), gift.toString());

            ItemStack chest = entry(2, "minecraft:chest").generate(player);
            // The generated chest carries a container with 2 to 4 stacks.
            int stacks = chest.get(DataComponents.CONTAINER).items().size();
            assertTrue(chest.is(item("chest")) && stacks >= 2 && stacks <= 4, chest.toString());
            ItemStack bundle = entry(2, "minecraft:bundle").generate(player);
            // Each stack weighs 64 divided by its max stack size, times its count. For example, 2
            // items that stack to 16 weigh 64/16*2 = 8. The sum must fall in 1..64.
            int weight = bundle.get(DataComponents.BUNDLE_CONTENTS).items().stream()
                    .mapToInt(t -> 64 / t.item().getMaxStackSize(new ItemStack(t.item())) * t.count()).sum();
            assertTrue(weight > 0 && weight <= 64, bundle.toString());
        }
        assertEquals(java.util.Set.of(1, 2, 3, 4), dirt);
    }

    @Test
    void tracksLoadSortedByOrderSkipBrokenFilesAndReloadWithTheData() throws Exception {
        Path pack = Files.createTempDirectory("neri-pack");
        Path stages = Files.createDirectories(pack.resolve("data/notentirelyrandomitem/stages"));
        // Order -1 sorts the prelude ahead of the built-in stages, whatever its file name.
        // broken.json has no interval_ticks.
        Files.writeString(stages.resolve("zz_prelude.json"), "{\"order\": -1, \"label\": \"Prelude\", \"interval_ticks\": 20, \"item_pool\": []}");
        Files.writeString(stages.resolve("broken.json"), "{\"order\": 9, \"item_pool\": []}");
        MinecraftServer server = TestHost.boot(Dist.DEDICATED_SERVER, pack);

        // The broken file is skipped and the rest are sorted by order, so the list starts at -1
        // and index 0 is Prelude.
        assertEquals(List.of(-1, 0, 1, 2, 3), StageRegistry.OVERWORLD.getStages().stream().map(Stage::getOrder).toList());
        assertEquals("Prelude", StageRegistry.OVERWORLD.get(0).getLabel());
        assertTrue(StageRegistry.NETHER.getCount() > 0 && StageRegistry.END.getCount() > 0);
        // Once the file is valid, a resource reload picks it up and the track has 6 stages.
        Files.writeString(stages.resolve("broken.json"), "{\"order\": 9, \"interval_ticks\": 20, \"item_pool\": []}");
        server.reloadResources();
        assertEquals(6, StageRegistry.OVERWORLD.getCount());
    }

    @Test
    void includePreviousAddsOlderPoolsDampedPerStepAndWeightsDecideTheRoll() {
        MinecraftServer server = TestHost.boot();
        // Stage 3 (depth 2, weight 0.5): its own 2,1,1; stage 2 at x0.5; stage 1 at x0.25, where weight 1 rounds to 0.
        assertEquals(List.of(2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0),
                StageRegistry.OVERWORLD.effectivePool(3).getEntries().stream().map(PoolEntry::getWeight).toList());
        assertEquals(11, StageRegistry.OVERWORLD.effectivePool(2).getEntries().size());
        // Stage 0 has no older pools to add, so its effective pool equals its own pool.
        assertEquals(StageRegistry.OVERWORLD.get(0).getItemPool(), StageRegistry.OVERWORLD.effectivePool(0));

        ServerPlayer player = TestHost.join(server, "Jo", 0);
        ItemPool pool = new ItemPool(List.of(new ItemEntry(Identifier.parse("dirt"), 3, CountRange.fixed(1), null),
                new ItemEntry(Identifier.parse("sand"), 1, CountRange.fixed(1), null),
                new ItemEntry(Identifier.parse("gravel"), 0, CountRange.fixed(1), null)));
        Map<String, Integer> rolled = new HashMap<>();
        // Gravel has weight 0 and never rolls, so only two keys appear. Dirt's 3 of a total weight
        // of 4 expects 3000 of 4000 rolls, within 200.
        for (int i = 0; i < 4000; i++) rolled.merge(pool.roll(player).getItem().toString(), 1, Integer::sum);
        assertEquals(2, rolled.size(), rolled.toString());
        assertTrue(Math.abs(rolled.get("minecraft:dirt") - 3000) < 200, rolled.toString());
    }

    @Test
    void timeItemCountAndAdvancementUnlockByThemselvesCommandOnlyByCommand() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer eve = TestHost.join(server, "Eve", 2);
        // Stage 1 unlocks at exactly 12000 ticks and not one tick earlier.
        server.runTicks(11999);
        assertEquals(0, progress(eve).getCurrentStageIndex());
        server.runTicks(1);
        assertEquals(1, progress(eve).getCurrentStageIndex());
        // The unlock sends a title with the stage label, a subtitle and a challenge sound.
        assertTrue(eve.connection.sent.stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket t && t.text().getString().equals("\u2b06 Stone Age")));
        assertTrue(eve.connection.sent.stream().anyMatch(p -> p instanceof ClientboundSetSubtitleTextPacket t && t.text().getString().equals("New stage unlocked")));
        assertTrue(eve.sounds.contains(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE));
        assertTrue(done(eve, "neri/first_stage") && !done(eve, "neri/endgame"));

        while (progress(eve).getTotalItemsGiven() < 40) progress(eve).incrementItemsGiven();
        server.runTicks(1);
        assertEquals(2, progress(eve).getCurrentStageIndex());
        // Stage 3 waits for the neri/filter advancement: 20 more ticks change nothing, and
        // granting it unlocks the stage on the next tick.
        server.runTicks(20);
        assertEquals(2, progress(eve).getCurrentStageIndex());
        AdvancementHelper.grantOwn(List.of(eve), "neri/filter");
        server.runTicks(1);
        assertEquals(3, progress(eve).getCurrentStageIndex());
        assertTrue(done(eve, "neri/endgame"));

        // The last stage holds, and the unlock command answers that all stages are completed.
        server.runTicks(1000);
        assertEquals(3, progress(eve).getCurrentStageIndex());
        TestHost.run(eve, "neri stage unlock");
        assertTrue(TestHost.saw(eve, "All stages completed"), TestHost.chat(eve).toString());
    }

    /**
     * Reads whether the player has finished the mod's advancement with this path.
     */
    private static boolean done(ServerPlayer player, String path) {
        var holder = player.level().getServer().getAdvancements().get(Identifier.fromNamespaceAndPath("notentirelyrandomitem", path));
        return player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    @Test
    void teamMembersShareOneProgressAndAChangedTeamIsRekeyedAndStarted() {
        MinecraftServer server = TestHost.boot();
        server.getScoreboard().addPlayerToTeam("Fay", server.getScoreboard().addPlayerTeam("blue"));
        server.getScoreboard().addPlayerToTeam("Gus", server.getScoreboard().getPlayersTeam("Fay"));
        ServerPlayer fay = TestHost.join(server, "Fay", 0);
        ServerPlayer gus = TestHost.join(server, "Gus", 0);
        server.runTicks(400);
        // One interval gives each member the 4 logs, but the team total counts it once.
        assertEquals(4, count(fay, "oak_log"));
        assertEquals(4, count(gus, "oak_log"));
        assertEquals(1, progress(gus).getTotalItemsGiven());

        GiveControllerBlockEntity ctrl = controller(fay, new BlockPos(4, 129, 0));
        // The controller takes the key of the team of the player who placed it.
        assertEquals("team:blue", ctrl.getTeamKey());
        // Moving Fay to green re-keys the controller within one tick. The new key's progress is
        // started with nothing given.
        server.getScoreboard().addPlayerToTeam("Fay", server.getScoreboard().addPlayerTeam("green"));
        server.runTicks(1);
        assertEquals("team:green", ctrl.getTeamKey());
        assertTrue(progress(fay).isStarted());
        assertEquals(0, progress(fay).getTotalItemsGiven());
    }

    @Test
    void progressIsSavedAndReadBackWhenTheServerStartsAgain() throws Exception {
        // A fixed folder lets the second server open the same world.
        Path world = Files.createTempDirectory("neri-world");
        MinecraftServer server = ModLoader.boot(world, Dist.DEDICATED_SERVER, List.of());
        ServerPlayer hal = TestHost.join(server, "Hal", 0);
        // 800 ticks are two intervals, so two gives.
        server.runTicks(800);
        String key = TeamHelper.getKey(hal);
        server.stop();

        MinecraftServer again = ModLoader.boot(world, Dist.DEDICATED_SERVER, List.of());
        // Progress read back after the restart keeps both gives, both guaranteed entries and the
        // full 400-tick countdown set after the second give.
        TeamProgress saved = TeamStageData.get(again).getOrCreate(key, 0);
        assertTrue(saved.isStarted());
        assertEquals(2, saved.getTotalItemsGiven());
        assertEquals(2, saved.getGuaranteedConsumed());
        assertEquals(400, saved.getTicksUntilNext());
    }
}
