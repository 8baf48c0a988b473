/*
 * Registers the /neri command tree and runs each subcommand against the per-team progress records
 * kept in TeamStageData. Most handlers first call resolveKey to turn the caller or an explicit
 * team name into a progress key and a stage registry. They then read or change that team's
 * TeamProgress, call setDirty on the shared data, and report back through the command source. The
 * balance subcommands take a different path: they pick a registry and a sample player, pass them
 * to BalanceAnalyzer, and hand the returned lines to emitReport. Each handler returns 1 on success
 * and 0 after it has sent a failure message.
 */
package org.soldanex.notentirelyrandomitem.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;
import org.soldanex.notentirelyrandomitem.block.GiveControllerBlockEntity;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.data.TeamProgress;
import org.soldanex.notentirelyrandomitem.data.TeamStageData;
import org.soldanex.notentirelyrandomitem.event.GameEventHandler;
import org.soldanex.notentirelyrandomitem.stage.Stage;
import org.soldanex.notentirelyrandomitem.stage.StageRegistry;
import org.soldanex.notentirelyrandomitem.util.TeamHelper;

/**
 * Holds no state of its own; every handler reads TeamStageData fresh from the server, so the
 * commands share state only through that saved data and through GameEventHandler.
 */
public class NeriCommand {

    /**
     * Built once and reused on several nodes; a requires on a literal hides that whole subtree
     * from sources without gamemaster permission, while a requires on a team argument only gates
     * that argument.
     */
    private static final Predicate<CommandSourceStack> GAMEMASTER =
            Commands.hasPermission(new PermissionCheck.Require(Permissions.COMMANDS_GAMEMASTER));

    /**
     * Called once with the server's dispatcher; the whole tree hangs off the single "neri"
     * literal, so every subcommand below is reached as /neri <sub>.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Plain start and stop act on the caller's own team and carry no permission check, so any
        // player can pause or resume their own progress; only naming another team needs
        // gamemaster. Both stage index arguments are bounded to 0 and up, so negative input is
        // rejected at parse time. When arguments are omitted, audit passes -1 as the stage,
        // simulate defaults to 10000 rolls with an upper bound of BalanceAnalyzer.MAX_SAMPLES, and
        // chance defaults to 2000 runs with -1 as rolls.
        dispatcher.register(
        Commands.literal("neri")

            // start / stop — pause/resume, no reset
            .then(Commands.literal("start")
                .executes(ctx -> start(ctx, null))
                .then(Commands.argument("team", StringArgumentType.word())
                    .requires(GAMEMASTER)
                    .executes(ctx -> start(ctx, StringArgumentType.getString(ctx, "team")))))
            .then(Commands.literal("stop")
                .executes(ctx -> stop(ctx, null))
                .then(Commands.argument("team", StringArgumentType.word())
                    .requires(GAMEMASTER)
                    .executes(ctx -> stop(ctx, StringArgumentType.getString(ctx, "team")))))

            // stage subcommands — all require gamemaster permission
            .then(Commands.literal("stage").requires(GAMEMASTER)
                .then(Commands.literal("unlock")
                    .executes(ctx -> unlock(ctx, null))
                    .then(Commands.argument("team", StringArgumentType.word())
                        .executes(ctx -> unlock(ctx, StringArgumentType.getString(ctx, "team")))))
                .then(Commands.literal("set")
                    .then(Commands.argument("index", IntegerArgumentType.integer(0))
                        // /neri stage set <index>
                        .executes(ctx -> setStage(ctx, IntegerArgumentType.getInteger(ctx, "index"), null, false))
                        // /neri stage set <index> reset_items
                        .then(Commands.literal("reset_items")
                            .executes(ctx -> setStage(ctx, IntegerArgumentType.getInteger(ctx, "index"), null, true)))
                        // /neri stage set <index> <team>
                        .then(Commands.argument("team", StringArgumentType.word())
                            .executes(ctx -> setStage(ctx, IntegerArgumentType.getInteger(ctx, "index"),
                                StringArgumentType.getString(ctx, "team"), false))
                            // /neri stage set <index> <team> reset_items
                            .then(Commands.literal("reset_items")
                                .executes(ctx -> setStage(ctx, IntegerArgumentType.getInteger(ctx, "index"),
                                    StringArgumentType.getString(ctx, "team"), true)))))))

            // bossbar on/off — requires gamemaster permission
            .then(Commands.literal("bossbar").requires(GAMEMASTER)
                .then(Commands.literal("on")
                    .executes(ctx -> setBossBar(ctx, true, null))
                    .then(Commands.argument("team", StringArgumentType.word())
                        .executes(ctx -> setBossBar(ctx, true, StringArgumentType.getString(ctx, "team")))))
                .then(Commands.literal("off")
                    .executes(ctx -> setBossBar(ctx, false, null))
                    .then(Commands.argument("team", StringArgumentType.word())
                        .executes(ctx -> setBossBar(ctx, false, StringArgumentType.getString(ctx, "team"))))))

            // burst — give an item and strike visual lightning without waiting for the countdown
            .then(Commands.literal("burst")
                .requires(GAMEMASTER)
                .executes(ctx -> burst(ctx, null))
                .then(Commands.argument("team", StringArgumentType.word())
                    .executes(ctx -> burst(ctx, StringArgumentType.getString(ctx, "team")))))

            // reset — deletes the progress record
            .then(Commands.literal("reset")
                .requires(GAMEMASTER)
                .executes(ctx -> reset(ctx, null))
                .then(Commands.argument("team", StringArgumentType.word())
                    .executes(ctx -> reset(ctx, StringArgumentType.getString(ctx, "team")))))

            // balance audit | simulate | chance — loot analysis reports
            .then(Commands.literal("balance").requires(GAMEMASTER)
                .then(Commands.literal("audit")
                    .executes(ctx -> balanceAudit(ctx, -1))
                    .then(Commands.argument("stage", IntegerArgumentType.integer(0))
                        .executes(ctx -> balanceAudit(ctx, IntegerArgumentType.getInteger(ctx, "stage")))))
                .then(Commands.literal("simulate")
                    .then(Commands.argument("stage", IntegerArgumentType.integer(0))
                        .executes(ctx -> balanceSimulate(ctx, IntegerArgumentType.getInteger(ctx, "stage"), 10000))
                        .then(Commands.argument("rolls", IntegerArgumentType.integer(1, BalanceAnalyzer.MAX_SAMPLES))
                            .executes(ctx -> balanceSimulate(ctx,
                                IntegerArgumentType.getInteger(ctx, "stage"),
                                IntegerArgumentType.getInteger(ctx, "rolls"))))))
                .then(Commands.literal("chance")
                    .then(Commands.argument("stage", IntegerArgumentType.integer(0))
                        .then(Commands.argument("item", IdentifierArgument.id())
                            .suggests((c, b) -> SharedSuggestionProvider.suggestResource(
                                BuiltInRegistries.ITEM.keySet(), b))
                            .executes(ctx -> balanceChance(ctx,
                                IntegerArgumentType.getInteger(ctx, "stage"),
                                IdentifierArgument.getId(ctx, "item"), 2000, -1))
                            .then(Commands.argument("runs", IntegerArgumentType.integer(1, 100000))
                                .executes(ctx -> balanceChance(ctx,
                                    IntegerArgumentType.getInteger(ctx, "stage"),
                                    IdentifierArgument.getId(ctx, "item"),
                                    IntegerArgumentType.getInteger(ctx, "runs"), -1))
                                .then(Commands.argument("rolls", IntegerArgumentType.integer(1, 10000))
                                    .executes(ctx -> balanceChance(ctx,
                                        IntegerArgumentType.getInteger(ctx, "stage"),
                                        IdentifierArgument.getId(ctx, "item"),
                                        IntegerArgumentType.getInteger(ctx, "runs"),
                                        IntegerArgumentType.getInteger(ctx, "rolls")))))))))

            // status — show current stage, items given and bell state for the player's team
            .then(Commands.literal("status")
                .executes(NeriCommand::status))
        );
    }

    // ─── start ────────────────────────────────────────────────────────────────

    private static int start(CommandContext<CommandSourceStack> ctx, String teamOverride) {
        // Creates the record if it is missing, so the first start for a key also initialises its
        // progress, unlike stop and the other handlers, which refuse unknown keys.
        MinecraftServer server = ctx.getSource().getServer();
        ResolvedKey rk = resolveKey(ctx, teamOverride);
        if (rk == null) return 0;

        // Must come before any registry.get(0) below, which reads the first stage's interval and
        // would have no stage to read in an empty registry.
        if (rk.registry.getCount() == 0) {
            ctx.getSource().sendFailure(Component.literal("[NERI] No stages loaded for this dimension."));
            return 0;
        }

        TeamStageData data = TeamStageData.get(server);
        TeamProgress progress = data.getOrCreate(rk.key, rk.registry.get(0).getIntervalTicks());

        // Refuses a second start so that a running countdown is not restarted with a fresh
        // interval.
        if (progress.isStarted()) {
            ctx.getSource().sendFailure(Component.literal("[NERI] Already running for " + rk.key));
            return 0;
        }

        // Resumes from the stored stage index rather than stage 0. When get returns null for that
        // index, as status treats a finished run, the first stage's interval is used instead; for
        // example, index 3 in a three-stage registry falls back to stage 0's interval.
        Stage currentStage = rk.registry.get(progress.getCurrentStageIndex());
        int interval = currentStage != null ? currentStage.getIntervalTicks() : rk.registry.get(0).getIntervalTicks();
        progress.start(interval);
        // Applied on every start, so resuming after a stop also resets any earlier /neri bossbar
        // toggle to the configured default.
        progress.setBossBarEnabled(ServerConfig.DEFAULT_BOSS_BAR.get());
        data.setDirty();

        // Passing true also lets the message reach other operators, as with vanilla admin
        // commands.
        ctx.getSource().sendSuccess(() -> Component.literal("[NERI] Started for " + rk.key), true);
        return 1;
    }

    // ─── stop ─────────────────────────────────────────────────────────────────

    private static int stop(CommandContext<CommandSourceStack> ctx, String teamOverride) {
        MinecraftServer server = ctx.getSource().getServer();
        ResolvedKey rk = resolveKey(ctx, teamOverride);
        if (rk == null) return 0;

        TeamStageData data = TeamStageData.get(server);
        // Checked before getOrCreate so that an unknown key is reported as a failure. Because it
        // runs first, the 0 interval passed to getOrCreate below only matters if a record would
        // otherwise be created.
        if (!data.has(rk.key)) {
            ctx.getSource().sendFailure(Component.literal("[NERI] No progress found for " + rk.key));
            return 0;
        }

        TeamProgress progress = data.getOrCreate(rk.key, 0);
        if (!progress.isStarted()) {
            ctx.getSource().sendFailure(Component.literal("[NERI] Already stopped for " + rk.key));
            return 0;
        }

        // Pausing keeps the stage index and items given; only the started flag changes, which is
        // why start can resume without a reset.
        progress.stop();
        data.setDirty();
        // The bar is removed at once because stopping alone would leave it shown to players.
        GameEventHandler.removeBossBar(rk.key, server);

        ctx.getSource().sendSuccess(() -> Component.literal("[NERI] Paused for " + rk.key + ". Use /neri start to resume."), true);
        return 1;
    }

    // ─── bossbar ──────────────────────────────────────────────────────────────

    private static int setBossBar(CommandContext<CommandSourceStack> ctx, boolean enabled, String teamOverride) {
        MinecraftServer server = ctx.getSource().getServer();
        ResolvedKey rk = resolveKey(ctx, teamOverride);
        if (rk == null) return 0;

        TeamStageData data = TeamStageData.get(server);
        if (!data.has(rk.key)) {
            ctx.getSource().sendFailure(Component.literal("[NERI] No progress found for " + rk.key));
            return 0;
        }

        TeamProgress progress = data.getOrCreate(rk.key, 0);
        // Only the flag is stored when enabling; nothing here shows the bar, so it appears only
        // when other code reads the flag.
        progress.setBossBarEnabled(enabled);
        data.setDirty();

        if (!enabled) {
            // Remove it from players immediately
            GameEventHandler.removeBossBar(rk.key, server);
        }

        ctx.getSource().sendSuccess(() -> Component.literal("[NERI] Boss bar " + (enabled ? "enabled" : "disabled") + " for " + rk.key), true);
        return 1;
    }

    // ─── unlock ───────────────────────────────────────────────────────────────

    private static int unlock(CommandContext<CommandSourceStack> ctx, String teamOverride) {
        MinecraftServer server = ctx.getSource().getServer();
        ResolvedKey rk = resolveKey(ctx, teamOverride);
        if (rk == null) return 0;

        TeamStageData data = TeamStageData.get(server);
        if (!data.has(rk.key)) {
            ctx.getSource().sendFailure(Component.literal("[NERI] No progress found for " + rk.key));
            return 0;
        }

        TeamProgress progress = data.getOrCreate(rk.key, 0);
        // GameEventHandler performs the actual advance, including any saving or messaging it does;
        // this handler adds no setDirty of its own.
        GameEventHandler.advanceStage(rk.key, rk.registry, progress, data, server);

        ctx.getSource().sendSuccess(() -> Component.literal("[NERI] Stage advanced for " + rk.key), true);
        return 1;
    }

    // ─── burst ────────────────────────────────────────────────────────────────

    private static int burst(CommandContext<CommandSourceStack> ctx, String teamOverride) {
        MinecraftServer server = ctx.getSource().getServer();
        ResolvedKey rk = resolveKey(ctx, teamOverride);
        if (rk == null) return 0;

        TeamStageData data = TeamStageData.get(server);
        if (!data.has(rk.key)) {
            ctx.getSource().sendFailure(Component.literal("[NERI] No progress found for " + rk.key));
            return 0;
        }

        TeamProgress progress = data.getOrCreate(rk.key, 0);
        // The current stage index can point past the registry, and then get returns null; in that
        // case there is nothing to give, so the burst is refused.
        Stage stage = rk.registry.get(progress.getCurrentStageIndex());
        if (stage == null) {
            ctx.getSource().sendFailure(Component.literal("[NERI] No active stage for " + rk.key));
            return 0;
        }

        // Give an item immediately
        boolean gave = GameEventHandler.giveItemStatic(rk.key, stage, rk.registry, progress.getCurrentStageIndex(), server);
        // The counter is bumped only when the give reports success, so a failed give, such as one
        // with nowhere to deliver, does not inflate the item total.
        if (gave) progress.incrementItemsGiven();

        // Marked dirty even when nothing was given, which is harmless since the record is
        // unchanged in that case.
        data.setDirty();

        // Visual lightning: spawn a visual-only bolt above the first controller (doesn't damage)
        Set<GiveControllerBlockEntity> controllers = GiveControllerBlockEntity.getForTeam(rk.key);
        // With no controller registered for the team, the item is still given but no lightning is
        // shown.
        if (!controllers.isEmpty()) {
            // Takes whichever controller the set's iterator yields first; with several controllers
            // the chosen one is not fixed by this code.
            GiveControllerBlockEntity ctrl = controllers.iterator().next();
            ServerLevel lvl = (ServerLevel) ctrl.getLevel();
            // Skips a controller that has been removed or has no level, so a stale entry in the
            // team set does not spawn a bolt in the wrong place.
            if (lvl != null && !ctrl.isRemoved()) {
                BlockPos rodPos = ctrl.getBlockPos().above();
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(
                        lvl, EntitySpawnReason.TRIGGERED);
                if (bolt != null) {
                    Vec3 boltPos = Vec3.atBottomCenterOf(rodPos);
                    bolt.setPos(boltPos.x, boltPos.y, boltPos.z);
                    // Visual-only bolts show the flash and sound but cause no damage or fire, so
                    // the burst cannot hurt players near the controller.
                    bolt.setVisualOnly(true);
                    lvl.addFreshEntity(bolt);
                }
            }
        }

        ctx.getSource().sendSuccess(() -> Component.literal("[NERI] Lightning burst triggered for " + rk.key), true);
        return 1;
    }

    // ─── stage set ────────────────────────────────────────────────────────────

    private static int setStage(CommandContext<CommandSourceStack> ctx, int index, String teamOverride, boolean resetItems) {
        MinecraftServer server = ctx.getSource().getServer();
        ResolvedKey rk = resolveKey(ctx, teamOverride);
        if (rk == null) return 0;

        // Validated against the resolved registry, so the same index can exist in one dimension's
        // registry and not in another's.
        Stage target = rk.registry.get(index);
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal("[NERI] Stage index " + index + " does not exist."));
            return 0;
        }

        TeamStageData data = TeamStageData.get(server);
        // Unlike stop and unlock, this creates the record when it is missing, so a stage can be
        // set before the team has ever started. The record is not marked as started here.
        TeamProgress progress = data.getOrCreate(rk.key, target.getIntervalTicks());
        // Passing the target's interval lets progress restart its countdown at the new stage's
        // pace.
        progress.setCurrentStageIndex(index, target.getIntervalTicks());

        // Without reset_items the item total carries over. For example, "/neri stage set 2
        // reset_items" moves the team to stage 2 and sets the total to 0.
        if (resetItems) progress.resetItemsGiven();

        data.setDirty();

        String suffix = resetItems ? " (items reset to 0)" : "";
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[NERI] Set stage to " + index + " (" + target.getLabel() + ") for " + rk.key + suffix), true);
        return 1;
    }

    // ─── reset ────────────────────────────────────────────────────────────────

    private static int reset(CommandContext<CommandSourceStack> ctx, String teamOverride) {
        MinecraftServer server = ctx.getSource().getServer();
        ResolvedKey rk = resolveKey(ctx, teamOverride);
        if (rk == null) return 0;

        TeamStageData data = TeamStageData.get(server);
        // Removes the bar before the record is dropped; there is no has() check, so resetting a
        // key with no progress still reports success.
        GameEventHandler.removeBossBar(rk.key, server);
        data.remove(rk.key);
        data.setDirty();
        ctx.getSource().sendSuccess(() -> Component.literal("[NERI] Progress reset for " + rk.key), true);
        return 1;
    }

    // ─── status ───────────────────────────────────────────────────────────────

    private static int status(CommandContext<CommandSourceStack> ctx) {
        // Status only works for players because both the key and the dimension come from the
        // player.
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(Component.literal("[NERI] Must be a player."));
            return 0;
        }

        StageRegistry registry = StageRegistry.forDimension(player.level().dimension());
        // With no registry for the current dimension, the label falls back to Overworld without
        // calling dimLabel.
        String dimLabel = registry == null ? "Overworld" : dimLabel(player);
        String key;
        // Differs from resolveKey. When the dimension has no registry, status uses the bare team
        // key with no dimension prefix and reads the Overworld registry.
        if (registry != null) {
            key = StageRegistry.keyPrefix(player.level().dimension()) + TeamHelper.getKey(player);
        } else {
            key = TeamHelper.getKey(player);
            registry = StageRegistry.OVERWORLD;
        }

        TeamStageData data = TeamStageData.get(ctx.getSource().getServer());
        // A missing record is treated as a normal answer, not an error, so this path returns 1.
        if (!data.has(key)) {
            player.sendSystemMessage(Component.literal("[NERI] Not started yet. Use /neri start"));
            return 1;
        }

        TeamProgress progress = data.getOrCreate(key, 0);
        Stage stage = registry.get(progress.getCurrentStageIndex());
        String stageName = stage != null ? stage.getLabel() : "Complete";

        // Ticks are converted with integer division by 20, so the seconds are rounded down: a
        // cooldown of 130 ticks shows as 6s.
        String bellInfo = progress.isBellReady()
                ? "ready"
                : "cooldown " + progress.getBellCooldownTicks() / 20 + "s";

        player.sendSystemMessage(Component.literal(
                String.format("[NERI] [%s] Key: %s | Stage: %d (%s) | Items: %d | Bell: %s",
                        dimLabel, key,
                        progress.getCurrentStageIndex(), stageName,
                        progress.getTotalItemsGiven(),
                        bellInfo)
        ));
        return 1;
    }

    // ─── helpers ──────────────────────────────────────────────────────────────

    private record ResolvedKey(String key, StageRegistry registry) {}

    /**
     * Resolves the team key and dimension registry from a command context.
     * If teamOverride is null, uses the executor's own team and current dimension.
     */
    private static ResolvedKey resolveKey(CommandContext<CommandSourceStack> ctx, String teamOverride) {
        // An explicit team name always maps to "team:" plus the name against the Overworld
        // registry, with no dimension prefix, whatever dimension the caller is in. The name is not
        // checked against existing teams.
        if (teamOverride != null) {
            // Override: team name given explicitly — target Overworld registry
            return new ResolvedKey("team:" + teamOverride, StageRegistry.OVERWORLD);
        }
        ServerPlayer player = ctx.getSource().getPlayer();
        // Console and command blocks without a player entity must pass a team, because the
        // executor's team cannot be derived.
        if (player == null) {
            ctx.getSource().sendFailure(Component.literal("[NERI] Must specify a team when running from console."));
            return null;
        }
        StageRegistry registry = StageRegistry.forDimension(player.level().dimension());
        // An unregistered dimension falls back to the Overworld registry, but the key below still
        // gets that dimension's prefix.
        if (registry == null) registry = StageRegistry.OVERWORLD;
        String prefix = StageRegistry.keyPrefix(player.level().dimension());
        return new ResolvedKey(prefix + TeamHelper.getKey(player), registry);
    }

    // ─── balance ──────────────────────────────────────────────────────────────

    /** Registry of the caller's dimension (Overworld from console). */
    private static StageRegistry balanceRegistry(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        // Unlike resolveKey, console use here is not an error; it simply analyses the Overworld
        // registry.
        if (player == null) return StageRegistry.OVERWORLD;
        StageRegistry registry = StageRegistry.forDimension(player.level().dimension());
        return registry != null ? registry : StageRegistry.OVERWORLD;
    }

    /**
     * A player to sample loot context from — the caller, or (from console) the
     * first online player. Returns null if nobody is online.
     */
    @Nullable
    private static ServerPlayer balanceSampler(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player != null) return player;
        // From console the first entry in the server's player list is used, so results depend on
        // that player's context.
        List<ServerPlayer> online = ctx.getSource().getServer().getPlayerList().getPlayers();
        return online.isEmpty() ? null : online.get(0);
    }

    /** Sends all report lines to the server log, then a capped preview to the caller. */
    private static int emitReport(CommandContext<CommandSourceStack> ctx, List<String> lines) {
        // The full report always reaches the log, whatever its length.
        lines.forEach(NotEntirelyRandomItem.LOGGER::info);
        final int limit = 30;
        for (int i = 0; i < Math.min(limit, lines.size()); i++) {
            // Copied into a final local because sendSuccess takes a supplier lambda, which can
            // only capture effectively final values.
            final String line = lines.get(i);
            ctx.getSource().sendSuccess(() -> Component.literal(line), false);
        }
        if (lines.size() > limit) {
            final int rest = lines.size() - limit;
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "  ... " + rest + " more line(s) \u2014 full report in the server log"), false);
        }
        // Returns 1 even for an empty report, because an empty report is not treated as a failure.
        return 1;
    }

    private static int balanceAudit(CommandContext<CommandSourceStack> ctx, int stage) {
        // Needs no sample player, unlike simulate and chance, so it runs even with nobody online.
        // A stage of -1 is passed when the stage argument is omitted.
        return emitReport(ctx, BalanceAnalyzer
                .audit(ctx.getSource().getServer(), balanceRegistry(ctx), stage));
    }

    private static int balanceSimulate(CommandContext<CommandSourceStack> ctx, int stage, int rolls) {
        ServerPlayer sampler = balanceSampler(ctx);
        // Simulation rolls loot tables in a player context, so with no player available it fails
        // before calling the analyzer.
        if (sampler == null) {
            ctx.getSource().sendFailure(Component.literal(
                    "[NERI] Needs at least one online player \u2014 loot tables are rolled with a player context."));
            return 0;
        }
        return emitReport(ctx, BalanceAnalyzer
                .simulate(sampler, balanceRegistry(ctx), stage, rolls));
    }

    private static int balanceChance(CommandContext<CommandSourceStack> ctx, int stage,
                                     Identifier itemId, int runs, int rolls) {
        ServerPlayer sampler = balanceSampler(ctx);
        if (sampler == null) {
            ctx.getSource().sendFailure(Component.literal(
                    "[NERI] Needs at least one online player \u2014 loot tables are rolled with a player context."));
            return 0;
        }
        // The item argument is suggested from the item registry but accepts any identifier, so an
        // unregistered id has to be caught here.
        Item item =
                BalanceAnalyzer.resolveItem(itemId);
        if (item == null) {
            ctx.getSource().sendFailure(Component.literal("[NERI] Unknown item: " + itemId));
            return 0;
        }
        return emitReport(ctx, BalanceAnalyzer
                .chance(sampler, balanceRegistry(ctx), stage, item, runs, rolls));
    }

    /**
     * Chooses the label by comparing the registry with the three known registry constants by
     * identity; any other registry, or none, is shown as Overworld.
     */
    private static String dimLabel(ServerPlayer player) {
        StageRegistry r = StageRegistry.forDimension(player.level().dimension());
        if (r == StageRegistry.NETHER) return "Nether";
        if (r == StageRegistry.END)    return "End";
        return "Overworld";
    }
}
