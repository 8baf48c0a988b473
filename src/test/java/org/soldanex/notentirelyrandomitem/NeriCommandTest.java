/*
 * Drives /neri end to end on servers booted by TestHost. Ops, a plain player and the console type
 * lines through the real dispatcher, and the tests read back chat or captured console lines.
 * Together they cover messages, permission gating, parse failures, the error of each branch, the
 * lightning burst, the balance reports and /weather typed in the void dimension. Each test boots
 * its own server before joining players. Most assertions compare the newest chat line and pass it
 * as the failure message, so a mismatch shows what was actually sent.
 */
package org.soldanex.notentirelyrandomitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightningRodBlock;
import net.neoforged.api.distmarker.Dist;

import org.soldanex.notentirelyrandomitem.world.NeriDimension;

/** /neri typed by players and the console through the host's dispatcher, and /weather redirected out of the void. */
class NeriCommandTest {

    /**
     * Records how many lines the console already had and copies only the tail after the command.
     * This keeps earlier output out of the result, and the copy means later commands cannot change
     * it.
     */
    private static List<String> console(MinecraftServer server, String line) {
        CommandSourceStack console = server.createCommandSourceStack();
        int before = console.consoleLines.size();
        server.getCommands().performPrefixedCommand(console, line);
        return List.copyOf(console.consoleLines.subList(before, console.consoleLines.size()));
    }

    /**
     * Returns an empty string when nothing was sent, so asserts that pass it as a message never
     * fail on an empty list.
     */
    private static String last(ServerPlayer player) {
        List<String> chat = TestHost.chat(player);
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    @Test
    void typedBranchesRunForAnOpAndTheConsole() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer op = TestHost.join(server, "Op", 2);

        // The leading slash is optional; the next lines reach the same command without it.
        TestHost.run(op, "/neri stage set 1 reset_items");
        assertTrue(last(op).startsWith("[NERI] Set stage to 1 (") && last(op).endsWith(" (items reset to 0)"), last(op));
        TestHost.run(op, "neri status");
        assertTrue(last(op).contains("| Stage: 1 ("), last(op));
        TestHost.run(op, "neri bossbar off");
        assertTrue(last(op).startsWith("[NERI] Boss bar disabled for player:"), last(op));

        // The console names a team; without one it is told to.
        assertEquals(List.of("[NERI] Started for team:red"), console(server, "neri start red"));
        assertTrue(console(server, "neri stage set 2 red").get(0).startsWith("[NERI] Set stage to 2 ("));
        // Without a player behind the source, stop needs a team name and status refuses outright.
        assertEquals(List.of("[NERI] Must specify a team when running from console."), console(server, "neri stop"));
        assertEquals(List.of("[NERI] Must be a player."), console(server, "neri status"));
    }

    @Test
    void gamemasterGateTurnsAwayAPlainPlayer() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer plain = TestHost.join(server, "Plain", 0);

        // Chat is cleared for each line so get(0) is that line's own reply; the dispatcher reports
        // a gated command as unknown, the same as a typo.
        for (String line : List.of("neri stage set 1", "neri start red", "neri burst", "neri reset", "neri balance audit")) {
            plain.chat.clear();
            TestHost.run(plain, line);
            assertEquals("Unknown or incomplete command, see below for error", TestHost.chat(plain).get(0), line);
        }
        // start, stop and status without a team stay open to everyone.
        TestHost.run(plain, "neri stop");
        assertTrue(last(plain).startsWith("[NERI] Paused for player:"), last(plain));
        TestHost.run(plain, "neri start");
        assertTrue(last(plain).startsWith("[NERI] Started for player:"), last(plain));
    }

    @Test
    void badArgumentsFailToParseAndRunNothing() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer op = TestHost.join(server, "Op", 2);

        // Each line fails to parse, so the mod sends nothing and the stage stays at 0.
        for (String line : List.of("neri stage set -1", "neri stage set one", "neri balance simulate 0 200001",
                "neri balance chance 0 Not:An:Id", "neri stage")) {
            TestHost.run(op, line);
        }
        // Parse errors come from the dispatcher, so no [NERI] line may appear, and the status that
        // follows shows the stage stayed at 0.
        assertTrue(TestHost.chat(op).stream().noneMatch(l -> l.startsWith("[NERI]")), TestHost.chat(op).toString());
        TestHost.run(op, "neri status");
        assertTrue(last(op).contains("| Stage: 0 ("), last(op));
    }

    @Test
    void eachBranchReportsItsErrors() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer op = TestHost.join(server, "Op", 2);

        // Login auto-started the player's progress.
        TestHost.run(op, "neri start");
        assertTrue(last(op).startsWith("[NERI] Already running for player:"), last(op));
        // Two stops are needed: the first pauses the running progress, and only the second reaches
        // the already-stopped branch.
        TestHost.run(op, "neri stop");
        TestHost.run(op, "neri stop");
        assertTrue(last(op).startsWith("[NERI] Already stopped for player:"), last(op));
        // 999 parses as a stage index but matches no loaded stage, so the command itself answers
        // with the does-not-exist message.
        TestHost.run(op, "neri stage set 999");
        assertEquals("[NERI] Stage index 999 does not exist.", last(op));

        // After a reset there is no progress at all, so status reports not started and every line
        // in the loop takes the no-progress branch.
        TestHost.run(op, "neri reset");
        assertTrue(last(op).startsWith("[NERI] Progress reset for player:"), last(op));
        TestHost.run(op, "neri status");
        assertEquals("[NERI] Not started yet. Use /neri start", last(op));
        for (String line : List.of("neri stop", "neri stage unlock", "neri burst", "neri bossbar on")) {
            TestHost.run(op, line);
            assertTrue(last(op).startsWith("[NERI] No progress found for player:"), line + ": " + last(op));
        }

        // Starting again creates fresh progress, so a single unlock shows as stage 1.
        TestHost.run(op, "neri start");
        TestHost.run(op, "neri stage unlock");
        assertTrue(last(op).startsWith("[NERI] Stage advanced for player:"), last(op));
        TestHost.run(op, "neri status");
        assertTrue(last(op).contains("| Stage: 1 ("), last(op));
    }

    @Test
    void burstGivesAnItemNowAndAVisualBoltOverTheController() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer op = TestHost.join(server, "Op", 2);
        ServerLevel level = op.level();
        BlockPos floor = new BlockPos(5, 80, 5);
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.GIVE_CONTROLLER_ITEM.get()));
        op.gameMode.useItemOn(InteractionHand.MAIN_HAND, floor, Direction.UP);
        // The controller went on top of the floor at y 81, so the rod sits directly on it at y 82.
        BlockPos rod = floor.above(2);
        level.setBlock(rod, Blocks.LIGHTNING_ROD.defaultBlockState(), 3);

        TestHost.run(op, "neri burst");
        assertTrue(last(op).startsWith("[NERI] Lightning burst triggered for player:"), last(op));
        TestHost.run(op, "neri status");
        assertTrue(last(op).contains("| Items: 1 |"), last(op));

        // The bolt only exists after a tick, while the item count was already checked before it.
        server.tickServer();
        List<Entity> bolts = new ArrayList<>();
        level.getAllEntities().forEach(e -> { if (e instanceof LightningBolt) bolts.add(e); });
        assertEquals(1, bolts.size());
        // x and z are the block centre, 5 + 0.5, and y 82.0 is the top face of the controller,
        // where the rod stands.
        assertEquals(List.of(5.5, 82.0, 5.5), List.of(bolts.get(0).getX(), bolts.get(0).getY(), bolts.get(0).getZ()));
        assertFalse(level.getBlockState(rod).getValue(LightningRodBlock.POWERED), "a visual-only bolt powers no rod");
    }

    @Test
    void balanceFiguresFollowTheShippedStagesAndReportsShowTheCallerThirtyLines() throws Exception {
        // An extra pack adds a last stage whose 40 dead entries make the audit longer than 30 lines,
        // and whose 500,000-roll budget is over the sample cap.
        Path pack = Files.createTempDirectory("neri-pack");
        Path stage = pack.resolve("data/notentirelyrandomitem/stages/zz_dead.json");
        Files.createDirectories(stage.getParent());
        // Order 1000 puts this stage after the shipped ones, which is why the later chance line
        // addresses it as stage 4, with 10000000 ticks and a 20-tick interval.
        Files.writeString(stage, "{\"order\": 1000, \"interval_ticks\": 20, \"item_pool\": ["
                + "{\"name\": \"minecraft:dirt\", \"weight\": 0},".repeat(40) + "{\"name\": \"minecraft:stone\"}], "
                + "\"unlock_condition\": {\"type\": \"time\", \"value\": 10000000}}");
        // A dedicated server boot with the temporary pack folder added, so the extra stage loads
        // beside the shipped ones.
        MinecraftServer server = TestHost.boot(Dist.DEDICATED_SERVER, pack);

        // From the console, simulate and chance borrow an online player's loot context.
        for (String line : List.of("neri balance simulate 0", "neri balance chance 0 minecraft:dirt")) {
            assertTrue(console(server, line).get(0).startsWith("[NERI] Needs at least one online player"), line);
        }
        ServerPlayer op = TestHost.join(server, "Op", 2);
        // Endgame folds in Explorer's entries at half weight and Stone Age's at a quarter, each weight rounded.
        assertEquals("  pool: 11 entries, total weight 11 (include_previous folded in)",
                console(server, "neri balance simulate 3 1").get(1));
        // Sprout rolls oak_leaves 1 time in 18 (weight 1 of 6, then 1 of the tag's 3 leaves), 28 times a stage.
        List<String> chance = console(server, "neri balance chance 0 minecraft:oak_leaves 100000");
        // 12000 ticks / 400 interval gives 30 rolls; minus the 2 guaranteed, 28 are left.
        assertEquals("  budget: 28 rolls  [12000 ticks / 400 interval - 2 guaranteed = 28]", chance.get(1));
        // The chance of at least one hit in 28 rolls is 1 - (17/18)^28, about 80%. Only digits,
        // dots and commas are kept from the line, and a comma becomes a point so a comma decimal
        // still parses. The sampled figure may be off by 2 points.
        assertEquals(100 * (1 - Math.pow(17 / 18.0, 28)), Double.parseDouble(chance.get(2).replaceAll("[^0-9.,]", "").replace(',', '.')), 2);
        // A budget over the cap is simulated up to the cap.
        assertEquals("  budget: 200000 rolls  [10000000 ticks / 20 interval - 0 guaranteed = 500000]",
                console(server, "neri balance chance 4 minecraft:stone").get(1));
        // A well-formed id passes the parser, so the unknown item is reported by the command
        // itself.
        TestHost.run(op, "neri balance chance 0 minecraft:nope");
        assertEquals("[NERI] Unknown item: minecraft:nope", last(op));

        // Chat is cleared so the size below counts only the audit. System.err is swapped for a
        // buffer to catch the full report and is restored in finally even if the command throws.
        op.chat.clear();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            TestHost.run(op, "neri balance audit");
        } finally {
            System.setErr(err);
        }
        List<String> chat = TestHost.chat(op);
        assertEquals(31, chat.size());
        assertTrue(chat.get(0).startsWith("[NERI] audit: "), chat.get(0));
        assertTrue(chat.get(30).endsWith(" more line(s) \u2014 full report in the server log"), chat.get(30));
        assertTrue(log.toString().contains("! entry #39 (minecraft:dirt x1) has weight 0 \u2014 never rolls"), log.toString());

        // The item argument suggests the item registry's ids.
        var dispatcher = server.getCommands().getDispatcher();
        // Parsing a partial id lets the dispatcher offer completions for the item argument.
        var typed = dispatcher.parse("neri balance chance 0 notentirelyrandomitem:give_", op.createCommandSourceStack());
        assertEquals(List.of("notentirelyrandomitem:give_controller"), dispatcher.getCompletionSuggestions(typed).join().getList());
    }

    @Test
    void weatherTypedInTheVoidChangesTheOverworldInstead() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer op = TestHost.join(server, "Op", 2);
        // The joined player starts in the void dimension, which is the case the redirect handles.
        assertEquals(NeriDimension.KEY, op.level().dimension());

        TestHost.run(op, "weather thunder");
        assertEquals(List.of("Set the weather to thunder"), TestHost.chat(op));
        // A single reply, thunder in the overworld and no rain in the void together show the
        // command ran only against the overworld.
        assertTrue(server.overworld().isThundering());
        assertFalse(op.level().isRaining(), "the void's own run was cancelled");
    }
}
