/*
 * Runs the server side of a staged item-giving challenge, where each team has its own progress
 * record per dimension registry. Every server tick it walks the online players and builds a
 * dimension-prefixed team key, handling each key once. For each started key it either advances the
 * stage or hands out one item, on a lightning strike or when the cooldown expires; items go to the
 * team's give controllers by the configured mode, or else to the players. It then runs the
 * recyclers and the block, liquid and mob spawners registered per key, and on slower periods it
 * runs worldcraft recipes, unstable matter and the client sync with boss bars. Persistent progress
 * lives in TeamStageData and must be marked dirty after each change, while the static maps hold
 * in-memory state between ticks.
 */
package org.soldanex.notentirelyrandomitem.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.block.BlockCategory;
import org.soldanex.notentirelyrandomitem.block.BlockCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.BlockSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.GiveControllerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.LiquidCategory;
import org.soldanex.notentirelyrandomitem.block.LiquidCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.LiquidSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.MachineFeedback;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;
import org.soldanex.notentirelyrandomitem.block.MobCategory;
import org.soldanex.notentirelyrandomitem.block.MobCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.MobSpawnerBlock;
import org.soldanex.notentirelyrandomitem.block.MobSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.TierRecyclerBlockEntity;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.data.TeamProgress;
import org.soldanex.notentirelyrandomitem.data.TeamStageData;
import org.soldanex.notentirelyrandomitem.network.S2CStageUpdatePacket;
import org.soldanex.notentirelyrandomitem.pool.ItemPool;
import org.soldanex.notentirelyrandomitem.pool.PoolEntry;
import org.soldanex.notentirelyrandomitem.stage.GuaranteedList;
import org.soldanex.notentirelyrandomitem.stage.Stage;
import org.soldanex.notentirelyrandomitem.stage.StageRegistry;
import org.soldanex.notentirelyrandomitem.util.AdvancementHelper;
import org.soldanex.notentirelyrandomitem.util.TeamHelper;
import org.soldanex.notentirelyrandomitem.world.NeriDimension;
import org.soldanex.notentirelyrandomitem.worldcraft.WorldcraftRecipe;
import org.soldanex.notentirelyrandomitem.worldcraft.WorldcraftRecipeRegistry;

public class GameEventHandler {

    /**
     * Boss bars keyed by full team key, which may carry a dimension prefix. Login and logout match
     * them with endsWith on the unprefixed key, so they reach both the plain bar and the prefixed
     * bars of that team.
     */
    private static final Map<String, ServerBossEvent> BOSS_BARS         = new HashMap<>();
    /**
     * Next starting controller index for round-robin delivery, per team key and shared by all item
     * types. It is held only in memory, so a restart resets the rotation.
     */
    private static final Map<String, Integer>          roundRobinIndex  = new HashMap<>();
    /**
     * Per-handler tick counters that gate the periodic work in onServerTick. They are instance
     * fields, so each registered handler instance keeps its own phase.
     */
    private int syncTick             = 0;
    private int worldcraftTick       = 0;
    private int unstableMatterTick   = 0;

    // ── Server tick ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // No running server means there is no player list or saved data to work on, so the tick is
        // skipped.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        TeamStageData data    = TeamStageData.get(server);
        // Guards against ticking one key several times per server tick when several teammates are
        // online in the same dimension. Without it, the team timer would count down once per
        // player.
        Set<String>   processed = new HashSet<>();

        // Only process keys for players who are actually online.
        // Prefix key with dim so each dimension's co-op is tracked separately.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Dimensions with no registry, or with a registry that has zero stages, take no part
            // in the challenge.
            StageRegistry sr = StageRegistry.forDimension(player.level().dimension());
            if (sr == null || sr.getCount() == 0) continue;
            // The prefix keeps separate progress for the same team in each dimension registry.
            // stripDimPrefix later undoes this for the "nether:" and "end:" prefixes when the
            // online members are looked up.
            String key = StageRegistry.keyPrefix(player.level().dimension()) + TeamHelper.getKey(player);
            if (!processed.add(key)) continue;

            // The first stage's interval is the default handed to getOrCreate, both here and
            // inside tickKey.
            int defaultInterval = sr.get(0).getIntervalTicks();
            var prog = data.getOrCreate(key, defaultInterval);

            // Always tick down bell cooldown even before the interval system starts
            prog.tickBellCooldown();

            // Only give items / advance stages once the challenge has started
            tickKey(key, sr, data, defaultInterval, server);
        }

        // Auto-start players whose team key changed since the last reconciliation
        for (ServerPlayer newPlayer : org.soldanex.notentirelyrandomitem.util.TeamKeyReconciler.reconcile(server)) {
            // autoStart gets the raw team key with no dimension prefix, so it starts the record
            // that the overworld registry uses.
            autoStart(server, TeamHelper.getKey(newPlayer));
        }

        // These run every tick in this order, after all team timers have been processed.
        tickStriderRide(server);
        tickRecyclers(server, data);
        tickSpawners(server, data);
        tickLiquidSpawners(server, data);
        tickMobSpawners(server, data);

        // Worldcraft matching scans every item entity in every level, so it runs only on every
        // fifth tick.
        if (++worldcraftTick >= 5) {
            worldcraftTick = 0;
            tickWorldcraft(server);
        }

        // Every 20 ticks, which is one second at the normal tick rate. The unstable-matter
        // cooldown of 5 therefore counts seconds.
        if (++unstableMatterTick >= 20) {
            unstableMatterTick = 0;
            tickUnstableMatter(server);
        }

        // Client stage packets and boss bars are refreshed once a second, not every tick.
        if (++syncTick >= 20) {
            syncTick = 0;
            syncAll(server, data);
        }
    }

    // ── Player join/leave ─────────────────────────────────────────────────────

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players have a team key and can be added to boss bars.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String key = TeamHelper.getKey(player);
        // Re-add player to any existing boss bar for their baseKey (covers both dim-prefixed keys)
        BOSS_BARS.forEach((bk, bar) -> { if (bk.endsWith(key)) bar.addPlayer(player); });
        // Auto-start the challenge if enabled
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The team key here has no dimension prefix, matching what autoStart expects.
        if (server != null) autoStart(server, key);
    }

    /**
     * Starts the overworld record for a team key when AUTO_START is on and the overworld registry
     * has stages. The isStarted guard lets this be called on every login and reconciliation
     * without resetting progress. The record starts with the first overworld stage's interval and
     * the default boss-bar setting, and is marked dirty so it is saved.
     */
    public static void autoStart(net.minecraft.server.MinecraftServer server, String key) {
        if (!ServerConfig.AUTO_START.get()) return;
        if (StageRegistry.OVERWORLD.getCount() == 0) return;
        var data     = TeamStageData.get(server);
        int interval = StageRegistry.OVERWORLD.get(0).getIntervalTicks();
        var prog     = data.getOrCreate(key, interval);
        // Returning here keeps an already running challenge from being restarted, which would
        // reset its timer.
        if (prog.isStarted()) return;
        prog.start(interval);
        prog.setBossBarEnabled(ServerConfig.DEFAULT_BOSS_BAR.get());
        data.setDirty();
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Mirrors login: the player leaves every bar whose key ends with their team key.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String key = TeamHelper.getKey(player);
        // Remove from all boss bars that terminate with this player's key
        // (a player could have been in either dimension co-op boss bar)
        BOSS_BARS.forEach((bk, bar) -> { if (bk.endsWith(key)) bar.removePlayer(player); });
        // Dropping the strider entry means a later ride measures its 50-block distance from a
        // fresh start.
        STRIDER_LAVA_ENTRY.remove(player.getUUID());
        // Clears this player's entry in the reconciler so a later login is treated as new.
        org.soldanex.notentirelyrandomitem.util.TeamKeyReconciler.forget(player.getUUID());
    }

    // ── Per-team tick ─────────────────────────────────────────────────────────

    private void tickKey(String key, StageRegistry stages, TeamStageData data, int defaultInterval, MinecraftServer server) {
        // Handles one team for one tick, and each path hands out at most one item. It returns
        // early if the challenge is not started. Otherwise it checks for an out-of-range stage,
        // corrects the progress, counts the tick, then tries a stage unlock, then a lightning
        // trigger, then the regular cooldown.
        var progress = data.getOrCreate(key, defaultInterval);
        if (!progress.isStarted()) return;

        Stage stage = stages.get(progress.getCurrentStageIndex());

        // A null stage means the stored index points past the registry. The index is clamped to
        // the last stage with that stage's interval; for example, index 7 with 5 stages becomes 4.
        // The return lets the next tick run against a valid stage.
        if (stage == null) {
            int lastIdx = stages.getCount() - 1;
            // Reachable only with an empty registry, which onServerTick already filters out.
            if (lastIdx < 0) return;
            Stage lastStage = stages.get(lastIdx);
            progress.setCurrentStageIndex(lastIdx, lastStage.getIntervalTicks());
            data.setDirty();
            return; // re-enter next tick with valid stage
        }

        // Correct stale progress against the current stage
        if (progress.validate(stage.getGuaranteed().size(), stage.getIntervalTicks())) {
            data.setDirty();
        }

        // Elapsed ticks are counted before the unlock check, so the condition sees a total that
        // includes this tick.
        progress.incrementTicksElapsed();

        // Command-based unlocks are not checked here
        if (!stage.getUnlockCondition().type().equals("command")) {
            List<ServerPlayer> team = getPlayersForKey(key, server);
            // The first online member stands for the team when the condition is checked. With
            // nobody online the stage cannot unlock, but the cooldown below still runs.
            ServerPlayer representative = team.isEmpty() ? null : team.get(0);

            if (representative != null && stage.getUnlockCondition().isMet(representative, progress, server)) {
                // No item is given on the tick a stage advances; the next tick gives at the new
                // stage with the new interval.
                advanceStage(key, stages, progress, data, server);
                data.setDirty();
                return; // give items next tick at new stage
            }
        }

        // Check if any give controller was struck by lightning
        for (GiveControllerBlockEntity ctrl : GiveControllerBlockEntity.getForTeam(key)) {
            if (!ctrl.isRemoved() && ctrl.pollLightningStrike()) {
                // The given-items count rises only when delivery reports success, for example not
                // when nobody is online or the roll is empty.
                if (giveItemToKey(key, stage, stages, progress.getCurrentStageIndex(), server)) progress.incrementItemsGiven();
                data.setDirty();
                return; // one lightning strike = one item, then resume timer
            }
        }

        // Regular item give
        int cooldown = progress.decrementCooldown();
        if (cooldown <= 0) {
            if (giveItemToKey(key, stage, stages, progress.getCurrentStageIndex(), server)) progress.incrementItemsGiven();
            // The reset happens even when the give failed, so a failed give waits a full interval
            // instead of retrying every tick.
            progress.resetCooldown(stage.getIntervalTicks());
            data.setDirty();
        }
    }

    /**
     * Resolves the stage registry from the key itself, for callers that hold only the key.
     */
    public static void advanceStage(String key, TeamProgress progress, TeamStageData data, MinecraftServer server) {
        advanceStage(key, StageRegistry.forKey(key), progress, data, server);
    }

    /**
     * Moves a team to the next stage, or finishes the challenge when no next stage exists. On
     * completion it removes the bar and notifies members, and the stored index stays on the last
     * stage. On advance it stores the new index with the new stage's interval, shows a title to
     * online members and grants stage advancements.
     */
    public static void advanceStage(String key, StageRegistry stages, TeamProgress progress, TeamStageData data, MinecraftServer server) {
        int next = progress.getCurrentStageIndex() + 1;
        Stage nextStage = stages.get(next);

        if (nextStage == null) {
            removeBossBar(key, server);
            getPlayersForKey(key, server).forEach(p -> {
                p.sendSystemMessage(Component.literal("✦ All stages completed! ✦"));
                p.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.75f, 1.0f);
            });
            return;
        }

        // Passing the new stage's interval makes the cooldown start at the pace of the new stage.
        progress.setCurrentStageIndex(next, nextStage.getIntervalTicks());
        data.setDirty();

        Component title    = Component.literal("⬆ " + nextStage.getLabel());
        Component subtitle = Component.literal("New stage unlocked");
        List<ServerPlayer> stageTeam = getPlayersForKey(key, server);
        stageTeam.forEach(p -> {
            // The timings are 10 ticks fade-in, 50 ticks stay and 20 ticks fade-out. The subtitle
            // is sent before the title because the client shows a subtitle together with the next
            // title.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
            p.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
            p.connection.send(new ClientboundSetTitleTextPacket(title));
            p.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.75f, 1.0f);
        });
        org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(stageTeam, "neri/first_stage");
        // Reaching the final stage is detected by there being no stage after the new index; the
        // endgame advancement is granted then.
        if (stages.get(next + 1) == null) org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(stageTeam, "neri/endgame");
    }

    // ── Item giving (routes to linked give controller) ────────────────────────

    /** Public entry point to giveItemToKey for external callers. */
    public static boolean giveItemStatic(String key, Stage stage, StageRegistry stages, int stageIndex, MinecraftServer server) {
        // Same behaviour and return value as giveItemToKey.
        return giveItemToKey(key, stage, stages, stageIndex, server);
    }

    /**
     * Produces one item for a team and delivers it, returning whether anything reached a
     * controller, an inventory or the ground. It needs at least one online member, who is also the
     * context for generation. Guaranteed entries are used first, then the stage pool. If the team
     * has give controllers, the configured mode routes the item to them; otherwise each player
     * gets a copy.
     */
    private static boolean giveItemToKey(String key, Stage stage, StageRegistry stages, int stageIndex, MinecraftServer server) {
        List<ServerPlayer> players = getPlayersForKey(key, server);
        if (players.isEmpty()) return false;

        TeamStageData data     = TeamStageData.get(server);
        TeamProgress  progress = data.getOrCreate(key, stage.getIntervalTicks());
        GuaranteedList guaranteed = stage.getGuaranteed();

        ItemStack generated;
        // Guaranteed entries are handed out in order before any pool roll. A stage with 3 entries
        // uses indices 0, 1 and 2 on its first three gives, then rolls the pool. The consumed
        // count is stored in progress, so the order survives restarts.
        if (!guaranteed.isEmpty() && progress.getGuaranteedConsumed() < guaranteed.size()) {
            PoolEntry entry = guaranteed.get(progress.getGuaranteedConsumed(), key, stage.getOrder());
            // The consumed count rises even if this entry later generates an empty stack, so that
            // entry is not retried.
            generated = entry.generate(players.get(0));
            progress.incrementGuaranteedConsumed();
            data.setDirty();
        } else {
            // A null effective pool is treated like an empty roll, which makes the give return
            // false.
            ItemPool pool = stages.effectivePool(stageIndex);
            generated = pool == null ? ItemStack.EMPTY : pool.roll(players.get(0));
        }

        // An empty result ends the give before any advancement or controller work.
        if (generated.isEmpty()) return false;
        org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(players, "neri/root");

        Set<GiveControllerBlockEntity> controllers = GiveControllerBlockEntity.getForTeam(key);

        // The filter advancement is granted when any live filtered controller would accept the
        // item, before distribution decides where the item actually lands.
        if (!controllers.isEmpty()) {
            for (GiveControllerBlockEntity ctrl : controllers) {
                if (!ctrl.isRemoved() && ctrl.hasFilter() && ctrl.canAccept(generated)) {
                    org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(players, "neri/filter");
                    break;
                }
            }
            // "round_robin" and "each" are matched exactly. Any other value, including a typo,
            // falls back to first-fit.
            String mode = ServerConfig.CONTROLLER_DISTRIBUTION_MODE.get();
            return switch (mode) {
                case "round_robin" -> distributeRoundRobin(key, generated, controllers, players);
                case "each"        -> distributeToEach(key, generated, controllers, players);
                default            -> distributeFirstFit(generated, controllers, players);
            };
        }

        // Players are used only when the team has no registered controllers. When controllers
        // exist but none accepts the item, each mode makes this call itself.
        return giveFallbackToPlayers(generated, players);
    }

    /**
     * Keeps controllers that are live, placed in a level and accept the stack. It sorts filtered
     * controllers before unfiltered ones, then by packed block position, so the order is stable
     * across ticks and does not depend on the set's iteration order.
     */
    private static List<GiveControllerBlockEntity> eligibleSorted(Set<GiveControllerBlockEntity> controllers, ItemStack stack) {
        return controllers.stream()
                .filter(c -> !c.isRemoved() && c.getLevel() != null && c.canAccept(stack))
                .sorted(Comparator
                        .comparing((GiveControllerBlockEntity c) -> c.hasFilter() ? 0 : 1)
                        .thenComparingLong(c -> c.getBlockPos().asLong()))
                .toList();
    }

    /**
     * Fills eligible controllers in sorted order, passing the leftover from one to the next. For
     * example, 64 items into a controller that takes 40 leaves 24, which the next controller
     * receives. Anything still left is dropped at the first eligible controller. The result is
     * true if the item was fully stored, if some part was stored, or if the drop happened.
     */
    private static boolean distributeFirstFit(ItemStack generated, Set<GiveControllerBlockEntity> controllers,
                                               List<ServerPlayer> players) {
        List<GiveControllerBlockEntity> eligible = eligibleSorted(controllers, generated);
        if (eligible.isEmpty()) return giveFallbackToPlayers(generated, players);

        // Spread the stack across eligible controllers; drop only the true
        // leftover. Reports partial delivery so the caller doesn't see a silent failure.
        boolean partial = false;
        for (GiveControllerBlockEntity ctrl : eligible) {
            // A copy is handed over so that generated still holds the previous count for the
            // partial comparison on the next line.
            ItemStack remaining = ctrl.insertWithRemainder(generated.copy());
            if (remaining.isEmpty()) return true;
            partial |= remaining.getCount() < generated.getCount();
            generated = remaining;
        }
        // The drop is evaluated first in this expression, so it is attempted even when partial is
        // already true.
        return dropAtController(eligible.get(0), generated) || partial;
    }

    /**
     * Starts at the team's rotation target and overflows into the following controllers, wrapping
     * around the sorted list. Leftover is dropped at the starting controller.
     */
    private static boolean distributeRoundRobin(String key, ItemStack generated,
                                                 Set<GiveControllerBlockEntity> controllers,
                                                 List<ServerPlayer> players) {
        List<GiveControllerBlockEntity> eligible = eligibleSorted(controllers, generated);
        if (eligible.isEmpty()) return giveFallbackToPlayers(generated, players);

        // One rotation index per team, shared across all item types.
        int start = roundRobinIndex.getOrDefault(key, 0) % eligible.size();
        // The stored index is wrapped by the current eligible count, since that count can change
        // between gives. For example, a stored 4 with 3 eligible controllers starts at 1 and
        // stores 2. The rotation advances on every call, whether or not the insert succeeds.
        roundRobinIndex.put(key, (start + 1) % eligible.size());

        // Cascade through controllers starting at rotation target — first
        // controller is preferred but we'll overflow to neighbours instead
        // of dropping on the floor when it is full.
        GiveControllerBlockEntity primary = eligible.get(start);
        ItemStack remaining = primary.insertWithRemainder(generated.copy());
        if (remaining.isEmpty()) return true;
        // Partial records whether any controller took part of the stack, so a drop-disabled
        // overflow still counts as delivery.
        boolean partial = remaining.getCount() < generated.getCount();

        // Visits the other controllers in rotation order; with 3 eligible and start 2, it tries
        // index 0, then index 1.
        for (int i = 1; i < eligible.size(); i++) {
            int prev = remaining.getCount();
            GiveControllerBlockEntity c = eligible.get((start + i) % eligible.size());
            remaining = c.insertWithRemainder(remaining);
            if (remaining.isEmpty()) return true;
            partial |= remaining.getCount() < prev;
        }
        // All eligible chests are genuinely full for this stack.
        return dropAtController(primary, remaining) || partial;
    }

    /**
     * Gives every eligible controller its own full copy, so one give can create several stacks.
     * For example, 16 items and 3 controllers yield 48 items in total. Each controller's overflow
     * is dropped at that controller, and the result is true if any controller stored or dropped
     * anything.
     */
    private static boolean distributeToEach(String key, ItemStack generated,
                                             Set<GiveControllerBlockEntity> controllers,
                                             List<ServerPlayer> players) {
        int max = ServerConfig.MAX_CONTROLLERS_PER_TEAM.get();
        List<GiveControllerBlockEntity> eligible = eligibleSorted(controllers, generated);
        // A limit of zero or less means no limit. The limit is applied after sorting, so filtered
        // controllers and lower positions are kept.
        if (max > 0) eligible = eligible.stream().limit(max).toList();
        if (eligible.isEmpty()) return giveFallbackToPlayers(generated, players);

        // Each eligible controller gets one shot at a fresh copy — overflow
        // from one chest still drops, but partial progress counts as success.
        boolean delivered = false;
        for (GiveControllerBlockEntity ctrl : eligible) {
            ItemStack remaining = ctrl.insertWithRemainder(generated.copy());
            if (remaining.isEmpty()) {
                delivered = true;
                continue;
            }
            delivered |= remaining.getCount() < generated.getCount();
            // The compound assignment does not short-circuit, so the leftover is dropped even
            // after earlier success.
            delivered |= dropAtController(ctrl, remaining);
        }
        return delivered;
    }

    /**
     * Each player gets a separate copy, so 3 online members receive 3 stacks. Creative players are
     * skipped unless GIVE_TO_CREATIVE is set. A copy that the inventory rejects is dropped at the
     * player unless OVERFLOW_BEHAVIOR is "skip", and a skipped copy does not count as delivered.
     */
    private static boolean giveFallbackToPlayers(ItemStack generated, List<ServerPlayer> players) {
        boolean delivered = false;
        for (ServerPlayer p : players) {
            if (!ServerConfig.GIVE_TO_CREATIVE.get() && p.isCreative()) continue;
            ItemStack copy = generated.copy();
            if (p.getInventory().add(copy)) { delivered = true; continue; }
            if (!"skip".equals(ServerConfig.OVERFLOW_BEHAVIOR.get())) {
                p.drop(copy, false);
                delivered = true;
            }
        }
        return delivered;
    }

    /**
     * Spawns the stack one block above the controller's centre. It returns false when
     * OVERFLOW_BEHAVIOR is "skip" or the controller is not in a server level, so callers treat
     * nothing as delivered.
     */
    private static boolean dropAtController(GiveControllerBlockEntity ctrl, ItemStack stack) {
        if ("skip".equals(ServerConfig.OVERFLOW_BEHAVIOR.get())) return false;
        if (ctrl.getLevel() instanceof ServerLevel sl) {
            ItemEntity ie = new ItemEntity(sl,
                    ctrl.getBlockPos().getX() + 0.5,
                    ctrl.getBlockPos().getY() + 1.0,
                    ctrl.getBlockPos().getZ() + 0.5,
                    stack);
            sl.addFreshEntity(ie);
            return true;
        }
        return false;
    }

    // ── Tier recycler tick ────────────────────────────────────────────────────

    private static void tickRecyclers(MinecraftServer server, TeamStageData data) {
        // Recyclers are per-key; each key uses its own stage registry
        for (var entry : TierRecyclerBlockEntity.getAllRegistered().entrySet()) {
            // The recycler registry is keyed by team key, and each key resolves its own stage
            // registry through forKey.
            String key = entry.getKey();
            // The has check prevents getOrCreate, here called with interval 0, from creating a
            // record for a key that never had progress. The spawner ticks below use the same
            // guard.
            if (!data.has(key)) continue;
            TeamProgress progress = data.getOrCreate(key, 0);
            if (!progress.isStarted()) continue;
            StageRegistry sr = StageRegistry.forKey(key);
            int stageIndex = progress.getCurrentStageIndex();

            List<ServerPlayer> team = getPlayersForKey(key, server);
            // Recyclers run only while a team member is online; the first member is the context
            // for pool rolls.
            if (team.isEmpty()) continue;

            for (TierRecyclerBlockEntity recycler : entry.getValue()) {
                if (recycler.isRemoved() || !(recycler.getLevel() instanceof ServerLevel level)) continue;

                // Idle diagnostic signal
                MachineFeedback.emitIdleSignal(level, recycler.getBlockPos(), recycler.getTierFace(), recycler.getMachineStatus());

                // A null target means no stage is currently available to this recycler for the
                // team's index. It then shows idle with its locked stage and its cooldown is not
                // ticked.
                Stage target = recycler.getTargetStage(sr, stageIndex);
                if (target == null) {
                    recycler.setMachineStatus(MachineStatus.idle(recycler.getLockedStage()));
                    continue;
                }
                recycler.setMachineStatus(MachineStatus.OK);

                // The cooldown advances only while a target stage exists.
                recycler.tickCooldown();
                if (recycler.getCooldown() > 0) continue;

                ItemStack generated = target.getItemPool().roll(team.get(0));
                // The cooldown is reset right after the roll, before the empty and acceptance
                // checks. A rejected roll therefore waits a full interval of the target stage.
                recycler.resetCooldown(target.getIntervalTicks());

                if (generated.isEmpty()) { recycler.setMachineStatus(MachineStatus.WARN); continue; }
                if (!recycler.canAccept(generated)) { recycler.setMachineStatus(MachineStatus.WARN); continue; }

                // The advancement is granted once the recycler accepts the item, before the insert
                // reports any remainder.
                org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(team, "neri/tier_recycler");
                ItemStack remaining = recycler.insertWithRemainder(generated);
                // Leftover that does not fit is dropped one block above the recycler, unless
                // OVERFLOW_BEHAVIOR is "skip", in which case it is discarded.
                if (!remaining.isEmpty() && !"skip".equals(ServerConfig.OVERFLOW_BEHAVIOR.get())) {
                    ItemEntity ie = new ItemEntity(level,
                            recycler.getBlockPos().getX() + 0.5,
                            recycler.getBlockPos().getY() + 1.0,
                            recycler.getBlockPos().getZ() + 0.5, remaining);
                    level.addFreshEntity(ie);
                }
                // The data is marked dirty after each completed recycler give.
                data.setDirty();
            }
        }
    }

    // ── Block spawner tick ────────────────────────────────────────────────────

    private static void tickSpawners(MinecraftServer server, TeamStageData data) {
        // The radius comes from the config, while the minimum distance passed to findPlacementPos
        // is fixed at 2.
        int radius = ServerConfig.SPAWNER_RADIUS.get();
        int minDist = 2;

        for (var entry : BlockSpawnerBlockEntity.getAllRegistered().entrySet()) {
            String key = entry.getKey();
            if (!data.has(key)) continue;
            TeamProgress progress = data.getOrCreate(key, 0);
            if (!progress.isStarted()) continue;
            int stageIndex = progress.getCurrentStageIndex();

            for (BlockSpawnerBlockEntity spawner : entry.getValue()) {
                if (spawner.isRemoved() || !(spawner.getLevel() instanceof ServerLevel level)) continue;

                // Idle diagnostic signal
                MachineFeedback.emitIdleSignal(level, spawner.getBlockPos(), spawner.getFacingFace(), spawner.getMachineStatus());

                // The category comes from the spawner and the team's stage index. A missing
                // category, or one not allowed in this dimension, shows idle and leaves the
                // cooldown untouched.
                BlockCategory category = spawner.getCategory(BlockCategoryRegistry.INSTANCE, stageIndex);
                if (category == null) { spawner.setMachineStatus(MachineStatus.idle(spawner.getLockedStage())); continue; }
                if (!category.isAvailableIn(level.dimension().identifier())) { spawner.setMachineStatus(MachineStatus.idle(spawner.getLockedStage())); continue; }
                spawner.setMachineStatus(MachineStatus.OK);

                // A category interval of zero or less means the config default
                // SPAWNER_INTERVAL_TICKS applies.
                int interval = category.getIntervalTicks() > 0 ? category.getIntervalTicks() : ServerConfig.SPAWNER_INTERVAL_TICKS.get();
                spawner.tickCooldown();
                if (spawner.getCooldown() > 0) continue;
                // The cooldown is reset before a block is chosen, so a null block or no free
                // position waits a full interval.
                spawner.resetCooldown(interval);

                Block block = category.randomBlock(level.getRandom());
                if (block == null) { spawner.setMachineStatus(MachineStatus.WARN); continue; }

                BlockPos pos = spawner.findPlacementPos(level, radius, minDist);
                if (pos == null) { spawner.setMachineStatus(MachineStatus.WARN); continue; }

                // Energy check
                if (category.requiresEnergy() && !spawner.consumeEnergy(category.getEnergyCost())) {
                    spawner.setMachineStatus(MachineStatus.WARN); spawner.resetCooldown(60); continue;
                }
                spawner.setMachineStatus(MachineStatus.OK);

                // Flag 3 both notifies neighbours and sends the change to clients.
                level.setBlock(pos, block.defaultBlockState(), 3);

                {
                    List<ServerPlayer> team = getPlayersForKey(key, server);
                    org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(team, "neri/block_spawner");
                    if (spawner.getSmartFrame() != null)
                        org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(team, "neri/smart_frame");
                    org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantCriterion(team, "neri/full_line", "block");
                }

                // When the category names a loot table and the placed block has a brushable block
                // entity, the table is attached with a random seed, so brushing that block yields
                // loot.
                var lootTable = category.getBrushableLootTable();
                if (lootTable != null && level.getBlockEntity(pos) instanceof BrushableBlockEntity bbe) {
                    bbe.setLootTable(lootTable, level.getRandom().nextLong());
                }
            }
        }
    }

    // ── Liquid spawner tick ───────────────────────────────────────────────────

    private static void tickLiquidSpawners(MinecraftServer server, TeamStageData data) {
        for (var entry : LiquidSpawnerBlockEntity.getAllRegistered().entrySet()) {
            String key = entry.getKey();
            if (!data.has(key)) continue;
            TeamProgress progress = data.getOrCreate(key, 0);
            if (!progress.isStarted()) continue;
            int stageIndex = progress.getCurrentStageIndex();

            for (LiquidSpawnerBlockEntity spawner : entry.getValue()) {
                if (spawner.isRemoved() || !(spawner.getLevel() instanceof ServerLevel level)) continue;

                // Idle diagnostic signal
                MachineFeedback.emitIdleSignal(level, spawner.getBlockPos(), spawner.getFacingFace(), spawner.getMachineStatus());

                // Same gating as the block spawner: a missing category or one not allowed in this
                // dimension shows idle without ticking the cooldown.
                LiquidCategory category = spawner.getCategory(LiquidCategoryRegistry.INSTANCE, stageIndex);
                if (category == null) { spawner.setMachineStatus(MachineStatus.idle(spawner.getLockedStage())); continue; }
                if (!category.isAvailableIn(level.dimension().identifier())) { spawner.setMachineStatus(MachineStatus.idle(spawner.getLockedStage())); continue; }
                spawner.setMachineStatus(MachineStatus.OK);

                // A category interval of zero or less means the config default
                // LIQUID_SPAWNER_INTERVAL_TICKS applies.
                int interval = category.getIntervalTicks() > 0 ? category.getIntervalTicks() : ServerConfig.LIQUID_SPAWNER_INTERVAL_TICKS.get();
                spawner.tickCooldown();
                if (spawner.getCooldown() > 0) continue;
                spawner.resetCooldown(interval);

                // The category's width and length are what the spawner uses to find a position.
                BlockPos pos = spawner.findPlacementPos(level, category.getWidth(), category.getLength());
                if (pos == null) { spawner.setMachineStatus(MachineStatus.WARN); continue; }

                // Energy check
                if (category.requiresEnergy() && !spawner.consumeEnergy(category.getEnergyCost())) {
                    // Missing energy gives a 60-tick retry, and no fluid is placed.
                    spawner.setMachineStatus(MachineStatus.WARN); spawner.resetCooldown(60); continue;
                }
                spawner.setMachineStatus(MachineStatus.OK);

                // The fluid's default state is turned into its block form, and that block is
                // placed with flag 3.
                level.setBlock(pos, category.getFluid().defaultFluidState().createLegacyBlock(), 3);

                {
                    List<ServerPlayer> team = getPlayersForKey(key, server);
                    org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(team, "neri/liquid_spawner");
                    if (spawner.getSmartFrame() != null)
                        org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(team, "neri/smart_frame");
                    org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantCriterion(team, "neri/full_line", "liquid");
                }
            }
        }
    }

    // ── Mob spawner tick ──────────────────────────────────────────────────────

    private static void tickMobSpawners(MinecraftServer server, TeamStageData data) {
        for (var entry : MobSpawnerBlockEntity.getAllRegistered().entrySet()) {
            String key = entry.getKey();
            if (!data.has(key)) continue;
            TeamProgress progress = data.getOrCreate(key, 0);
            if (!progress.isStarted()) continue;
            int stageIndex = progress.getCurrentStageIndex();

            for (MobSpawnerBlockEntity spawner : entry.getValue()) {
                if (spawner.isRemoved() || !(spawner.getLevel() instanceof ServerLevel level)) continue;

                // Idle diagnostic signal
                MachineFeedback.emitIdleSignal(level, spawner.getBlockPos(),
                        spawner.getBlockState().getValue(MobSpawnerBlock.FACING), spawner.getMachineStatus());

                // The room recheck is ticked before the room is queried, every tick, whether or
                // not the cooldown has expired.
                spawner.tickRoomRecheck();
                MobSpawnerBlockEntity.RoomMatch room =
                        spawner.getRoomMatch(level, MobCategoryRegistry.INSTANCE, stageIndex);

                // Without a valid room, WARN is shown when a category would be available for this
                // stage (the room is the problem), and idle otherwise.
                if (room == null) {
                    boolean stageKnown = spawner.hasAvailableCategory(level, MobCategoryRegistry.INSTANCE, stageIndex);
                    spawner.setMachineStatus(stageKnown ? MachineStatus.WARN : MachineStatus.idle(spawner.getLockedStage()));
                } else {
                    spawner.setMachineStatus(MachineStatus.OK);
                }

                // Unlike the block and liquid spawners, the cooldown runs down even without a
                // room; an expired cooldown with no room retries after 60 ticks.
                spawner.tickCooldown();
                if (spawner.getCooldown() > 0) continue;

                if (room == null) { spawner.resetCooldown(60); continue; }
                MobCategory category = room.category();
                // Block coordinates become an exclusive box, so maximum values get +1 and the box
                // starts one above the floor. For example, minX 0 and maxX 4 give a box from 0 to
                // 5 covering five columns.
                net.minecraft.world.phys.AABB interiorBox = new net.minecraft.world.phys.AABB(
                        room.minX(), room.floorY() + 1, room.minZ(),
                        room.maxX() + 1, room.floorY() + 1 + room.height(), room.maxZ() + 1);
                // Every living entity except players counts towards the cap, including entities
                // that did not come from this spawner.
                int mobCount = level.getEntitiesOfClass(LivingEntity.class, interiorBox, e -> !(e instanceof ServerPlayer)).size();
                if (mobCount >= category.getMaxMobs()) { spawner.setMachineStatus(MachineStatus.WARN); spawner.resetCooldown(60); continue; }

                // Fuel check
                if (category.requiresFuel() && !spawner.consumeFuel(category)) {
                    spawner.setMachineStatus(MachineStatus.WARN); spawner.resetCooldown(60); continue;
                }

                EntityType<?> mobType = category.randomMob(level.getRandom());
                // With no mob type chosen, the spawner waits the config mob interval instead of
                // the 60-tick retry.
                if (mobType == null) { spawner.setMachineStatus(MachineStatus.WARN); spawner.resetCooldown(ServerConfig.MOB_SPAWNER_INTERVAL_TICKS.get()); continue; }

                BlockPos spawnPos = spawner.findSpawnPos(level, room);
                if (spawnPos == null) { spawner.setMachineStatus(MachineStatus.WARN); spawner.resetCooldown(60); continue; }

                // Energy check
                if (category.requiresEnergy() && !spawner.consumeEnergy(category.getEnergyCost())) {
                    spawner.setMachineStatus(MachineStatus.WARN); spawner.resetCooldown(60); continue;
                }
                spawner.setMachineStatus(MachineStatus.OK);

                boolean isWarden = mobType == EntityType.WARDEN;
                // Wardens spawn with the TRIGGERED reason and sculk particles; every other mob
                // uses SPAWNER and portal particles.
                EntitySpawnReason reason = isWarden ? EntitySpawnReason.TRIGGERED : EntitySpawnReason.SPAWNER;

                Entity entity = mobType.create(level, reason);
                if (entity != null) {
                    // The entity is centred on the spawn block with a random yaw and zero pitch.
                    entity.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                            level.getRandom().nextFloat() * 360f, 0f);
                    if (entity instanceof Mob mob) {
                        // Only Mob subclasses get finalizeSpawn, with the local difficulty and no
                        // group data.
                        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), reason, null);
                    }
                    level.addFreshEntity(entity);
                    {
                        List<ServerPlayer> team = getPlayersForKey(key, server);
                        org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(team, "neri/mob_spawner");
                        if (spawner.getSmartFrame() != null)
                            org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(team, "neri/smart_frame");
                        org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantCriterion(team, "neri/full_line", "mob");
                    }
                    if (isWarden) {
                        level.sendParticles(ParticleTypes.SCULK_SOUL,
                                spawnPos.getX() + 0.5, spawnPos.getY() + 0.5, spawnPos.getZ() + 0.5,
                                20, 0.4, 0.5, 0.4, 0.02);
                    } else {
                        level.sendParticles(ParticleTypes.PORTAL,
                                spawnPos.getX() + 0.5, spawnPos.getY() + 0.5, spawnPos.getZ() + 0.5,
                                12, 0.3, 0.5, 0.3, 0.05);
                    }
                }

                // This reset also runs when create returned null, so a failed creation still waits
                // a full interval.
                int interval = category.getIntervalTicks() > 0 ? category.getIntervalTicks() : ServerConfig.MOB_SPAWNER_INTERVAL_TICKS.get();
                spawner.resetCooldown(interval);
            }
        }
    }

    // ── Sync every second ─────────────────────────────────────────────────────

    private void syncAll(MinecraftServer server, TeamStageData data) {
        // Send each online player the state of their dim-aware key; boss bars update once per key
        Set<String> processedKeys = new HashSet<>();
        // Each online player gets one packet, and each key's boss bar is updated once however many
        // teammates are online.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            StageRegistry sr = StageRegistry.forDimension(player.level().dimension());
            // Without a registry the prefix is empty, but the check below sends such players the
            // blank packet anyway.
            String prefix = sr != null ? StageRegistry.keyPrefix(player.level().dimension()) : "";
            String key = prefix + TeamHelper.getKey(player);
            if (sr == null || !data.has(key)) {
                // The blank packet marks the challenge as not started, with an empty label,
                // interval 1 and zero counters.
                PacketDistributor.sendToPlayer(player, new S2CStageUpdatePacket(false, 0, "", 0, 1, 0, 0));
                continue;
            }
            // The default interval is 0 when the registry has no stages; the has check above means
            // a record already exists.
            var progress = data.getOrCreate(key, sr.getCount() > 0 ? sr.get(0).getIntervalTicks() : 0);
            Stage stage  = sr.get(progress.getCurrentStageIndex());
            // An index past the last stage shows "Complete" with interval 1, and the boss bar is
            // removed, because the stage is null.
            String name  = stage != null ? stage.getLabel() : "Complete";
            int interval = stage != null ? stage.getIntervalTicks() : 1;

            PacketDistributor.sendToPlayer(player, new S2CStageUpdatePacket(
                    progress.isStarted(),
                    progress.getCurrentStageIndex(),
                    name,
                    progress.getTicksUntilNext(),
                    interval,
                    progress.getTotalItemsGiven(),
                    progress.getBellCooldownTicks()));

            if (processedKeys.add(key)) updateBossBar(key, progress, stage, server);
        }
    }

    // ── Boss bar ──────────────────────────────────────────────────────────────

    private static void updateBossBar(String key, TeamProgress progress,
                                      @Nullable Stage stage, MinecraftServer server) {
        if (!progress.isBossBarEnabled() || !progress.isStarted() || stage == null) {
            removeBossBar(key, server);
            return;
        }
        // A bar is created on first use for a key with the current label, blue and in progress
        // style. The name and progress are overwritten below on every update.
        ServerBossEvent bar = BOSS_BARS.computeIfAbsent(key, k -> new ServerBossEvent(
                UUID.randomUUID(), Component.literal(stage.getLabel()),
                BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS));

        List<ServerPlayer> teamPlayers = getPlayersForKey(key, server);
        // Membership is brought in line with the online team. Iterating over a copy lets
        // non-members be removed while looping.
        teamPlayers.forEach(bar::addPlayer);
        for (ServerPlayer p : List.copyOf(bar.getPlayers())) {
            if (!teamPlayers.contains(p)) bar.removePlayer(p);
        }

        // For example, 1500 ticks left show as "Stage  |  Next: 1m 15s".
        bar.setName(Component.literal(stage.getLabel() + "  |  Next: " + formatTime(progress.getTicksUntilNext())));
        // Progress fills as the cooldown drains: 300 ticks left of a 1200-tick interval give 0.75.
        // The value is clamped to 0..1 for cooldowns outside the interval.
        bar.setProgress(Math.max(0f, Math.min(1f, 1f - (float) progress.getTicksUntilNext() / stage.getIntervalTicks())));
    }

    public static void removeBossBar(String key, MinecraftServer server) {
        ServerBossEvent bar = BOSS_BARS.remove(key);
        // Only online members are removed here; players who logged out left the bar in
        // onPlayerLogout.
        if (bar != null) getPlayersForKey(key, server).forEach(bar::removePlayer);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /**
     * Resolves the players belonging to a per-dimension team key.
     * Strips the "nether:" / "end:" prefix and looks up online players whose
     * key matches the raw team key.
     */
    private static List<ServerPlayer> getPlayersForKey(String fullKey, MinecraftServer server) {
        return TeamHelper.getPlayersForKey(stripDimPrefix(fullKey), server);
    }

    private static String stripDimPrefix(String key) {
        // Only these two prefixes are stripped, and the cut is at the first colon. "nether:a:b"
        // becomes "a:b", while other prefixes are looked up unchanged.
        if (!key.startsWith("nether:") && !key.startsWith("end:")) return key;
        return key.substring(key.indexOf(':') + 1);
    }

    private static String formatTime(int ticks) {
        // Negative ticks show as 0s and seconds are truncated. 2600 ticks become 130 s, shown as
        // "2m 10s", and 59 s shows as "59s".
        int s = Math.max(0, ticks) / 20;
        return s >= 60 ? (s / 60) + "m " + (s % 60) + "s" : s + "s";
    }

    // ── Bell ping ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onBellRing(PlayerInteractEvent.RightClickBlock event) {
        // Only server-side right clicks on a bell are handled.
        if (event.getLevel().isClientSide()) return;
        if (!event.getLevel().getBlockState(event.getPos()).is(Blocks.BELL)) return;

        ServerPlayer player = (ServerPlayer) event.getEntity();
        MinecraftServer server = player.level().getServer();
        TeamStageData data = TeamStageData.get(server);

        StageRegistry sr = StageRegistry.forDimension(player.level().dimension());
        if (sr == null) return;
        String key = StageRegistry.keyPrefix(player.level().dimension()) + TeamHelper.getKey(player);
        // A team without a record, or with a challenge that has not started, gets no bell bonus
        // and no message.
        if (!data.has(key)) return;
        TeamProgress prog = data.getOrCreate(key, 0);
        if (!prog.isStarted()) return;

        if (!prog.isBellReady()) {
            // Seconds are truncated, so 39 ticks left show as 1s and 19 ticks show as 0s.
            int secs = prog.getBellCooldownTicks() / 20;
            player.sendSystemMessage(Component.literal("[NERI] Bell on cooldown: " + secs + "s remaining"));
            return;
        }

        Stage stage = sr.get(prog.getCurrentStageIndex());
        if (stage == null) return;

        // Range is compared squared against block distances; a range of 8 allows a squared
        // distance up to 64.
        double range = ServerConfig.BELL_RANGE.get();
        BlockPos bellPos = event.getPos();
        int stageIdx = prog.getCurrentStageIndex();
        ItemPool pool = sr.effectivePool(stageIdx);
        if (pool == null) return;

        if (player.level() instanceof ServerLevel level) {
            boolean anyReceived = false;
            // Give items directly to nearby team players
            for (ServerPlayer p : getPlayersForKey(key, server)) {
                if (p.blockPosition().distSqr(bellPos) <= range * range) {
                    // Each teammate within range rolls a separate bonus from the current stage's
                    // effective pool. A bonus the inventory rejects is dropped at the player
                    // whatever OVERFLOW_BEHAVIOR says.
                    ItemStack bonus = pool.roll(p);
                    if (!bonus.isEmpty()) {
                        if (!p.getInventory().add(bonus)) p.drop(bonus, false);
                        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                                p.getX(), p.getY() + 1.0, p.getZ(), 6, 0.3, 0.4, 0.3, 0.0);
                        anyReceived = true;
                    }
                }
            }
            // Also trigger nearby give controllers
            for (GiveControllerBlockEntity ctrl : GiveControllerBlockEntity.getForTeam(key)) {
                if (!ctrl.isRemoved() && ctrl.getLevel() != null &&
                    ctrl.getBlockPos().distSqr(bellPos) <= range * range) {
                    giveItemToKey(key, stage, sr, stageIdx, server);
                    level.sendParticles(ParticleTypes.NOTE,
                            ctrl.getBlockPos().getX() + 0.5,
                            ctrl.getBlockPos().getY() + 1.2,
                            ctrl.getBlockPos().getZ() + 0.5, 8, 0.3, 0.1, 0.3, 1.0);
                    break; // one controller trigger per ring
                }
            }
            // Record the bell position for this team
            data.putBellPosition(bellPos.asLong(), key);
            // The cooldown starts only when a nearby player received a bonus; a controller give
            // alone does not start it.
            if (!anyReceived) return; // don't consume cooldown if empty bell
            prog.triggerBellCooldown(ServerConfig.BELL_COOLDOWN_TICKS.get());
            data.setDirty();
        }
    }

    // ── Redirect /weather in the Neri dimension to the Overworld ──────────────

    @SubscribeEvent
    public void onWeatherCommand(net.neoforged.neoforge.event.CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Only commands whose source is in the Neri dimension are redirected.
        if (source.getLevel().dimension() != NeriDimension.KEY) return;

        String input = event.getParseResults().getReader().getString().trim();
        if (input.startsWith("/")) input = input.substring(1);
        // Matches "weather" alone or followed by arguments, so a command such as "weathers" passes
        // through.
        if (!input.equals("weather") && !input.startsWith("weather ")) return;

        ServerLevel overworld = source.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        // The command is cancelled and run again with an overworld source. The re-run fails the
        // dimension check above, so it is not redirected again.
        event.setCanceled(true); // prevent 'weather' from running in the Neri source
        // Execute as the same source but in the Overworld via server commands
        CommandSourceStack owSource = source.withLevel(overworld);
        source.getServer().getCommands().performPrefixedCommand(owSource, input);
    }

    // ── Advancements ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Identifier dest = event.getTo().identifier();
        // Arriving in this mod's own nether and end dimensions grants the matching vanilla
        // advancements.
        if (dest.equals(Identifier.fromNamespaceAndPath("notentirelyrandomitem", "neri_nether"))) {
            AdvancementHelper.grantVanilla(player, "nether/root");
            AdvancementHelper.grantVanilla(player, "story/enter_the_nether");
        } else if (dest.equals(Identifier.fromNamespaceAndPath("notentirelyrandomitem", "neri_end"))) {
            AdvancementHelper.grantVanilla(player, "end/root");
            AdvancementHelper.grantVanilla(player, "story/enter_the_end");
        }
    }

    /**
     * Where each player's current strider ride in lava began, keyed by player UUID. The entry is
     * cleared whenever the ride ends or leaves the Neri dimension.
     */
    private static final Map<UUID, Vec3> STRIDER_LAVA_ENTRY = new HashMap<>();

    /**
     * A ride counts only while the player sits on a strider that is in lava in the Neri dimension.
     * Any other tick clears the entry, so the distance must be covered in one continuous ride.
     */
    private static void tickStriderRide(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Entity vehicle = player.getVehicle();
            boolean onStrider = vehicle instanceof Strider && vehicle.isInLava()
                    && player.level().dimension().equals(NeriDimension.KEY);
            if (!onStrider) {
                STRIDER_LAVA_ENTRY.remove(player.getUUID());
                continue;
            }
            // The first qualifying tick records the start position.
            Vec3 start = STRIDER_LAVA_ENTRY.computeIfAbsent(player.getUUID(), id -> player.position());
            double dx = player.getX() - start.x();
            double dz = player.getZ() - start.z();
            // Only horizontal distance counts: dx 30 and dz 40 give 900 + 1600 = 2500, which
            // grants the advancement. The entry is then removed, so measuring restarts on the next
            // tick.
            if (dx * dx + dz * dz >= 2500.0 /* 50 blocks */) {
                AdvancementHelper.grantVanilla(player, "nether/ride_strider_in_overworld_lava");
                STRIDER_LAVA_ENTRY.remove(player.getUUID());
            }
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Grants the vanilla ghast advancement only when a player directly killed a ghast in the
        // Neri dimension.
        if (!(event.getEntity() instanceof Ghast)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!event.getEntity().level().dimension().equals(NeriDimension.KEY)) return;
        AdvancementHelper.grantVanilla(player, "nether/uneasy_alliance");
    }

    // ── Unstable Matter gravity consumer ─────────────────────────────────────

    private static final Map<UUID, Integer> CHARGED_COOLDOWN = new HashMap<>();

    /**
     * Every item entity in every level holding unstable matter is processed once per call, which
     * happens every 20 ticks.
     */
    private static void tickUnstableMatter(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            // A copy, since an implosion discards the entity while the scan runs.
            List<Entity> all = new ArrayList<>();
            level.getAllEntities().forEach(all::add);
            for (Entity e : all) {
                if (!(e instanceof ItemEntity ie) || ie.isRemoved()) continue;
                if (!ie.getItem().is(ModRegistry.UNSTABLE_MATTER.get())) continue;

                tickUnstableMatterEntity(level, ie);
            }
        }
    }

    /**
     * Unstable matter on the ground eats the block beneath it and gains charge stored in
     * VOID_CHARGE, starting from 0. It implodes once the charge passes 64. At exactly 64 it waits
     * on a cooldown before it eats again, and that next block always pushes it over 64.
     */
    private static void tickUnstableMatterEntity(ServerLevel level, ItemEntity ie) {
        ItemStack stack = ie.getItem();
        int charge = stack.getOrDefault(ModRegistry.VOID_CHARGE.get(), 0);

        // Already overcharged: implode
        if (charge > 64) { voidImplosion(level, ie.blockPosition()); CHARGED_COOLDOWN.remove(ie.getUUID()); ie.discard(); return; }

        // At charge 64 with a stored cooldown of 5, the stack waits on five passes, storing 4 down
        // to 0, and falls through to consume on the sixth pass. Players within 16 blocks get the
        // advancement on every pass at full charge.
        UUID uid = ie.getUUID();

        // Fully charged: handle cooldown before consuming anything
        if (charge == 64) {
            // Grant advancement to nearby players while fully charged
            List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class,
                    new net.minecraft.world.phys.AABB(ie.blockPosition()).inflate(16));
            org.soldanex.notentirelyrandomitem.util.AdvancementHelper.grantOwn(nearby, "neri/unstable_matter");

            int cd = CHARGED_COOLDOWN.getOrDefault(uid, 0);
            if (cd > 0) { CHARGED_COOLDOWN.put(uid, cd - 1); return; }
            CHARGED_COOLDOWN.remove(uid);
            // Cooldown over: consuming one more block overcharges it
        }

        // Only consume blocks when no other physical stack nearby
        BlockPos pos = ie.blockPosition();
        // No block is eaten while another live unstable matter stack lies within 2 blocks; stacks
        // close together stay inert.
        if (!level.getEntitiesOfClass(ItemEntity.class,
                new net.minecraft.world.phys.AABB(pos).inflate(2),
                e -> e != ie && !e.isRemoved() && e.getItem().is(ModRegistry.UNSTABLE_MATTER.get())
        ).isEmpty()) return;

        // Check the block directly below
        BlockPos below = pos.below();
        BlockState st = level.getBlockState(below);
        // Air, fluid-filled blocks, bedrock, obsidian and crying obsidian are never eaten.
        if (st.isAir() || !st.getFluidState().isEmpty()) return;
        if (st.is(net.minecraft.world.level.block.Blocks.BEDROCK)) return;
        if (st.is(net.minecraft.world.level.block.Blocks.OBSIDIAN)) return;
        if (st.is(net.minecraft.world.level.block.Blocks.CRYING_OBSIDIAN)) return;

        // For example, charge 60 plus a diamond ore (5) gives 65, so the stack implodes. Charge 59
        // plus 5 reaches exactly 64 and starts the cooldown.
        int gain = blockChargeValue(st);
        int newCharge = charge + gain;

        // Consume the block
        level.setBlock(below, Blocks.AIR.defaultBlockState(), 3);
        level.playSound(null, pos, SoundEvents.SCULK_BLOCK_CHARGE, SoundSource.BLOCKS,
                0.7f, 0.4f + level.getRandom().nextFloat() * 0.4f);

        if (newCharge > 64) { voidImplosion(level, pos); ie.discard(); return; }

        // The charge is written to a copy that is then set on the entity, so the entity holds the
        // updated stack.
        ItemStack updated = stack.copy();
        updated.set(ModRegistry.VOID_CHARGE.get(), newCharge);
        ie.setItem(updated);

        // Mark fully charged → start cooldown
        if (newCharge == 64) {
            // The 5 counts passes of tickUnstableMatter, which runs every 20 ticks, so about five
            // seconds.
            CHARGED_COOLDOWN.put(ie.getUUID(), 5); // 5 second cooldown
            level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.6f, 1.6f);
            level.sendParticles(ParticleTypes.END_ROD,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 25, 0.4, 0.4, 0.4, 0.08);
        }
    }

    /**
     * The first matching check wins, and any other block is worth 1; for example, ancient debris
     * gives 8 and a coal ore gives 2.
     */
    private static int blockChargeValue(BlockState st) {
        if (st.is(net.minecraft.world.level.block.Blocks.ANCIENT_DEBRIS))   return 8;
        if (st.is(net.minecraft.tags.BlockTags.DIAMOND_ORES))               return 5;
        if (st.is(net.minecraft.tags.BlockTags.EMERALD_ORES))               return 5;
        if (st.is(net.minecraft.tags.BlockTags.GOLD_ORES))                  return 3;
        if (st.is(net.minecraft.tags.BlockTags.IRON_ORES))                  return 3;
        if (st.is(net.minecraft.tags.BlockTags.COAL_ORES))                  return 2;
        if (st.is(net.minecraft.tags.BlockTags.COPPER_ORES))                return 2;
        return 1;
    }

    /**
     * Clears non-air blocks except bedrock inside a sphere of radius 3, meaning squared distance
     * up to 9 within a 7x7x7 cube; obsidian is cleared too. Entities within a box inflated by 5
     * are then flung toward the centre at speed 1.5.
     */
    private static void voidImplosion(ServerLevel level, BlockPos center) {
        int r = 3;
        for (BlockPos bp : BlockPos.betweenClosed(center.offset(-r,-r,-r), center.offset(r,r,r))) {
            if (center.distSqr(bp) <= r * r) {
                BlockState s = level.getBlockState(bp);
                if (!s.isAir() && !s.is(net.minecraft.world.level.block.Blocks.BEDROCK))
                    level.setBlock(bp, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        Vec3 cv = Vec3.atCenterOf(center);
        level.getEntitiesOfClass(Entity.class, new net.minecraft.world.phys.AABB(center).inflate(r + 2))
                .forEach(e -> e.setDeltaMovement(cv.subtract(e.position()).normalize().scale(1.5)));
        level.playSound(null, center, SoundEvents.WARDEN_ROAR, SoundSource.BLOCKS, 1.5f, 0.4f);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5, 80, 1.5, 1.5, 1.5, 0.3);
    }

    // ── Worldcraft recipe tick ────────────────────────────────────────────────

    private static void tickWorldcraft(MinecraftServer server) {
        // With no registered recipes, the level scans are skipped entirely.
        List<WorldcraftRecipe> recipes = WorldcraftRecipeRegistry.INSTANCE.getAll();
        if (recipes.isEmpty()) return;

        for (ServerLevel level : server.getAllLevels()) {
            List<ItemEntity> candidates = new ArrayList<>();
            for (Entity e : level.getAllEntities()) {
                // Only item entities at least 5 ticks old take part, as candidates and as
                // ingredients.
                if (e instanceof ItemEntity ie && !ie.isRemoved() && ie.tickCount >= 5) candidates.add(ie);
            }
            if (candidates.isEmpty()) continue;

            // UUIDs used this pass. A partly consumed stack is added as well, so its leftover
            // cannot feed a second recipe in the same pass.
            Set<UUID> consumed = new HashSet<>();

            for (ItemEntity anchor : candidates) {
                if (consumed.contains(anchor.getUUID()) || anchor.isRemoved()) continue;
                BlockPos pos = anchor.blockPosition();

                for (WorldcraftRecipe recipe : recipes) {
                    // Each recipe's condition is checked at the anchor's block; items within 2
                    // blocks of that block are the ingredients.
                    if (!recipe.checkCondition(level, pos)) continue;

                    List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class,
                            new net.minecraft.world.phys.AABB(pos).inflate(2),
                            ie -> !ie.isRemoved() && !consumed.contains(ie.getUUID()) && ie.tickCount >= 5);

                    // Null means the nearby items cannot cover the ingredients, and nothing is
                    // taken.
                    Map<ItemEntity, Integer> toConsume = tryMatchRecipe(recipe.ingredients(), items);
                    if (toConsume == null) continue;

                    for (var entry : toConsume.entrySet()) {
                        consumed.add(entry.getKey().getUUID());
                        ItemStack s = entry.getKey().getItem();
                        // The entity's own stack is shrunk, then discarded when empty or set back
                        // on the entity so the change is registered.
                        s.shrink(entry.getValue());
                        if (s.isEmpty()) entry.getKey().discard();
                        else entry.getKey().setItem(s);
                    }

                    ItemEntity result = new ItemEntity(level,
                            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            recipe.result().copy());
                    // The result appears at the anchor block's centre with a 20-tick pickup delay.
                    result.setPickUpDelay(20);
                    level.addFreshEntity(result);
                    level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.2f);
                    // Each anchor crafts at most one recipe per pass, the first matching one in
                    // registry order.
                    break;
                }
            }
        }
    }

    /** Returns a map of ItemEntity+count depleted to satisfy this ingredient list, or null if impossible. */
    @Nullable
    private static Map<ItemEntity, Integer> tryMatchRecipe(List<net.minecraft.world.item.Item> ingredients,
                                                            List<ItemEntity> available) {
        // Counts the required amount per item; for example, [iron, iron, gold] gives iron 2 and
        // gold 1. Items match by type alone, ignoring components.
        Map<net.minecraft.world.item.Item, Integer> needed = new HashMap<>();
        for (var item : ingredients) needed.merge(item, 1, Integer::sum);

        Map<ItemEntity, Integer> toConsume = new LinkedHashMap<>();
        // Takes greedily in list order: an entity with 1 iron gives 1, then an entity with 5 iron
        // gives the remaining 1. An empty ingredient list matches at once and returns an empty
        // map.
        for (ItemEntity ie : available) {
            if (needed.isEmpty()) break;
            var item = ie.getItem().getItem();
            if (!needed.containsKey(item)) continue;
            int need = needed.get(item);
            int have = ie.getItem().getCount();
            int take = Math.min(need, have);
            toConsume.put(ie, take);
            int remaining = need - take;
            if (remaining <= 0) needed.remove(item);
            else needed.put(item, remaining);
        }

        return needed.isEmpty() ? toConsume : null;
    }

}
