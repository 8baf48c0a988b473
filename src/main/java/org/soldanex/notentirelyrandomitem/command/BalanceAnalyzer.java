package org.soldanex.notentirelyrandomitem.command;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.soldanex.notentirelyrandomitem.block.BlockCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.LiquidCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.MobCategoryRegistry;
import org.soldanex.notentirelyrandomitem.pool.ItemPool;
import org.soldanex.notentirelyrandomitem.pool.PoolEntry;
import org.soldanex.notentirelyrandomitem.stage.Stage;
import org.soldanex.notentirelyrandomitem.stage.StageRegistry;

/**
 * Understanding and auditing tooling for the balance layer.
 *
 * <p>Computes stage delivery budgets, reports structural config problems, and
 * simulates pool rolls so the numbers can be checked before anyone plays.
 */
public final class BalanceAnalyzer {

    /** Simulation cap so a typo can't stall the server when the command is run in-world. */
    public static final int MAX_SAMPLES = 200_000;

    private BalanceAnalyzer() {}

    // -------------------------------------------------------------------------
    // budget — how many deliveries does a stage actually have to work with?
    // -------------------------------------------------------------------------

    /**
     * A stage's delivery budget. {@code rolls < 0} means unbounded — the stage
     * unlocks by something other than counted items or time, so there is no roll
     * count to derive and the analyzer must say so instead of inventing one.
     */
    public record Budget(int rolls, String math) {
        public boolean bounded() { return rolls >= 0; }
    }

    /**
     * How many delivery rolls a stage gets before its unlock condition fires.
     *
     * <p>An {@code item_count} stage is entered at the previous stage's threshold and
     * leaves at its own, minus its guaranteed deliveries — so:
     * <pre>
     *   rolls = target − previous target − len(guaranteed)
     * </pre>
     * A {@code time} stage gets {@code target / interval} deliveries minus its
     * guaranteed ones. Both clamp to zero; the unclamped value is kept in the math text.
     */
    public static Budget budget(StageRegistry registry, int stageIndex) {
        Stage stage = registry.get(stageIndex);
        if (stage == null) return new Budget(-1, "stage does not exist");

        int guaranteed = stage.getGuaranteed().size();
        String type = stage.getUnlockCondition().type();
        int target = stage.getUnlockCondition().target();

        return switch (type) {
            case "item_count" -> {
                // For stage 0 this looks up index -1, and a null predecessor leaves the previous
                // threshold at 0.
                Stage prev = registry.get(stageIndex - 1);
                int prevTarget = 0;
                String prevNote = "";
                if (prev != null) {
                    if (prev.getUnlockCondition().type().equals("item_count")) {
                        prevTarget = prev.getUnlockCondition().target();
                    } else {
                        // A non-item_count predecessor has no fixed threshold, so it
                        // counts as 0 and the note says so.
                        prevNote = " (previous stage unlocks by " + prev.getUnlockCondition().type()
                                + ", so its entry count is not fixed — treated as 0)";
                    }
                }
                // The unclamped value can be negative when guaranteed deliveries or a lower
                // previous threshold eat the whole span. Example: target 30, previous 20, 3
                // guaranteed gives 7 rolls; target 20, previous 30 gives -10, which the Budget
                // clamps to 0 while the math text keeps -10.
                int rolls = target - prevTarget - guaranteed;
                yield new Budget(Math.max(0, rolls),
                        target + " threshold - " + prevTarget + " previous - "
                                + guaranteed + " guaranteed = " + rolls + prevNote);
            }
            case "time" -> {
                // Taking at least 1 keeps the division from throwing when interval_ticks is zero
                // or negative; audit reports that interval separately.
                int interval = Math.max(1, stage.getIntervalTicks());
                // Integer division drops any partial interval. Example: 1,000 ticks / 300 interval
                // = 3 deliveries, so with 1 guaranteed the stage gets 2 rolls.
                int deliveries = target / interval;
                int rolls = deliveries - guaranteed;
                yield new Budget(Math.max(0, rolls),
                        target + " ticks / " + interval + " interval - "
                                + guaranteed + " guaranteed = " + rolls);
            }
            // Any other unlock type returns -1, which marks the budget unbounded instead of
            // inventing a roll count.
            default -> new Budget(-1, "unlocks by " + type + " \u2014 no delivery budget");
        };
    }

    // -------------------------------------------------------------------------
    // audit — find the entries that should not be there
    // -------------------------------------------------------------------------

    /**
     * Structural problems that a server owner did not mean to ship: an entry that can
     * never roll, an interval that cannot fire, an item_count that does not advance,
     * an empty pool, a category whose stage is past the end of the ladder.
     */
    public static List<String> audit(MinecraftServer server, StageRegistry registry, int onlyStage) {
        List<String> out = new ArrayList<>();
        int problems = 0;

        for (int i = 0; i < registry.getCount(); i++) {
            if (onlyStage >= 0 && i != onlyStage) continue;
            Stage stage = registry.get(i);
            if (stage == null) continue;

            List<String> stageProblems = auditStage(server, registry, i, stage);
            problems += stageProblems.size();
            if (!stageProblems.isEmpty()) {
                out.add("  [" + i + "] " + stage.getLabel());
                stageProblems.forEach(p -> out.add("    ! " + p));
            }
        }

        // This runs after the stage loop, which does nothing on an empty registry, so an empty
        // ladder gets a single line and never reaches the category check against a last stage of
        // -1.
        if (registry.getCount() == 0) {
            return List.of("[NERI] audit: no stages loaded for this dimension — nothing to check");
        }

        // Categories are checked once against the LAST stage, and only when the
        // whole ladder is being audited.
        if (onlyStage < 0) {
            List<String> categoryProblems = auditCategories(registry);
            problems += categoryProblems.size();
            if (!categoryProblems.isEmpty()) {
                out.add("  categories");
                categoryProblems.forEach(p -> out.add("    ! " + p));
            }
        }

        // The header goes in at position 0 only after every check is done, because the problem
        // total is not known until then.
        out.add(0, "[NERI] audit: " + registry.getCount() + " stages, " + problems + " problem(s)");
        if (problems == 0) out.add("  nothing to report");
        return out;
    }

    private static List<String> auditStage(MinecraftServer server, StageRegistry registry,
                                           int index, Stage stage) {
        List<String> problems = new ArrayList<>();

        // An interval that cannot fire means the cadence never arrives.
        if (stage.getIntervalTicks() <= 0) {
            problems.add("interval_ticks is " + stage.getIntervalTicks());
        }

        // Audit the effective pool, i.e. the pool the player actually rolls.
        ItemPool pool = registry.effectivePool(index);
        List<PoolEntry> entries = pool == null ? List.of() : pool.getEntries();

        if (entries.isEmpty()) {
            problems.add("pool is empty — nothing can be delivered");
        }

        int totalWeight = 0;
        for (int e = 0; e < entries.size(); e++) {
            PoolEntry entry = entries.get(e);
            // Weights of zero or below add nothing to the total, which matches the weight sum
            // simulate reports.
            totalWeight += Math.max(0, entry.getWeight());

            if (entry.getWeight() <= 0) {
                problems.add("entry #" + e + " (" + entry.describe() + ") has weight "
                        + entry.getWeight() + " — never rolls");
            }
            // Server-dependent checks are delegated to the entry itself.
            for (String p : entry.validate(server)) {
                problems.add("entry #" + e + " (" + entry.describe() + "): " + p);
            }
        }

        // The empty-pool message above already covers the case with no entries, so this only fires
        // when entries exist but all of them have zero or negative weight.
        if (!entries.isEmpty() && totalWeight <= 0) {
            problems.add("total pool weight is 0 — nothing can be delivered");
        }

        Budget budget = budget(registry, index);
        // Only a bounded budget of exactly 0 with a non-empty pool counts as a problem; unbounded
        // stages and empty pools are reported elsewhere or not at all.
        if (budget.bounded() && budget.rolls() == 0 && !entries.isEmpty()) {
            problems.add("budget is 0 rolls (" + budget.math() + ") — the pool never rolls");
        }

        // item_count must rise from the PREVIOUS stage's threshold, not just have been
        // written differently. equal is a trap door (this stage is entered already
        // satisfied), lower is a trap door one stage further along.
        if (stage.getUnlockCondition().type().equals("item_count")) {
            Stage prev = registry.get(index - 1);
            // This is only checked when both stages unlock by item_count; a predecessor with any
            // other unlock type has no threshold to compare against.
            if (prev != null && prev.getUnlockCondition().type().equals("item_count")
                    && stage.getUnlockCondition().target() <= prev.getUnlockCondition().target()) {
                problems.add("item_count " + stage.getUnlockCondition().target()
                        + " is not above the previous stage's " + prev.getUnlockCondition().target()
                        + " — this stage unlocks the moment it is entered");
            }
        }

        return problems;
    }

    private static List<String> auditCategories(StageRegistry registry) {
        List<String> problems = new ArrayList<>();
        // Stages are indexed from 0, so a category whose min stage is above count - 1 can never be
        // reached.
        int lastStage = registry.getCount() - 1;

        BlockCategoryRegistry.INSTANCE.getCategories().forEach(c -> {
            if (c.getMinStage() > lastStage) {
                problems.add("block category " + c.getId() + " needs stage " + c.getMinStage()
                        + " but the last stage is " + lastStage + " — never available");
            }
        });
        LiquidCategoryRegistry.INSTANCE.getCategories().forEach(c -> {
            if (c.getMinStage() > lastStage) {
                problems.add("liquid category " + c.getId() + " needs stage " + c.getMinStage()
                        + " but the last stage is " + lastStage + " — never available");
            }
        });
        MobCategoryRegistry.INSTANCE.getCategories().forEach(c -> {
            if (c.getMinStage() > lastStage) {
                problems.add("mob category " + c.getId() + " needs stage " + c.getMinStage()
                        + " but the last stage is " + lastStage + " — never available");
            }
        });
        return problems;
    }

    // -------------------------------------------------------------------------
    // simulate — what does this stage actually deliver?
    // -------------------------------------------------------------------------

    /**
     * Roll {@code samples} times (capped at {@value #MAX_SAMPLES}) and tally what
     * comes out. The roll runs against {@code player}.
     */
    public static List<String> simulate(ServerPlayer player, StageRegistry registry, int stageIndex, int samples) {
        Stage stage = registry.get(stageIndex);
        ItemPool pool = registry.effectivePool(stageIndex);
        if (stage == null || pool == null) {
            return List.of("[NERI] stage " + stageIndex + " does not exist");
        }

        // Only the top is capped; zero or negative samples run no rolls and produce a report with
        // no tally lines.
        samples = Math.min(samples, MAX_SAMPLES);
        Map<String, Integer> tally = new HashMap<>();
        int empty = 0;
        for (int i = 0; i < samples; i++) {
            ItemStack stack = pool.roll(player);
            if (stack.isEmpty()) {
                empty++;
            } else {
                // Non-empty rolls are tallied by registry id, so different stacks of the same item
                // add to one line, and each roll counts once whatever its stack size.
                tally.merge(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), 1, Integer::sum);
            }
        }

        int totalWeight = pool.getEntries().stream().mapToInt(e -> Math.max(0, e.getWeight())).sum();
        List<String> out = new ArrayList<>();
        out.add("[NERI] simulate stage " + stageIndex + " (" + stage.getLabel() + ") — "
                + samples + " rolls");
        out.add("  pool: " + pool.getEntries().size() + " entries, total weight " + totalWeight
                + (stage.isIncludePrevious() ? " (include_previous folded in)" : ""));

        Budget budget = budget(registry, stageIndex);
        out.add("  stage budget: " + (budget.bounded() ? budget.rolls() + " rolls" : "unbounded")
                + "  [" + budget.math() + "]");

        // Dividing by at least 1 keeps the percentages finite when samples is zero or negative.
        final int rollsFinal = Math.max(1, samples);
        tally.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> out.add(String.format("  %-42s %6d  %5.2f%%",
                        e.getKey(), e.getValue(), 100.0 * e.getValue() / rollsFinal)));
        if (empty > 0) {
            out.add(String.format("  %-42s %6d  %5.2f%%   <- roll produced nothing",
                    "<empty>", empty, 100.0 * empty / rollsFinal));
        }
        return out;
    }

    // -------------------------------------------------------------------------
    // chance — will this player, on this stage, ever see this item?
    // -------------------------------------------------------------------------

    /**
     * P(at least one of this item during a stage), estimated by simulating whole
     * stage runs.
     *
     * <p>That is per-stage probability, not per-roll probability. A 5% item under a
     * 20-roll budget is ~64% to appear at all, not 5%.
     */
    public static List<String> chance(ServerPlayer player, StageRegistry registry, int stageIndex,
                                      Item target, int runs, int budgetOverride) {
        Stage stage = registry.get(stageIndex);
        ItemPool pool = registry.effectivePool(stageIndex);
        if (stage == null || pool == null) {
            return List.of("[NERI] stage " + stageIndex + " does not exist");
        }

        Budget budget = budget(registry, stageIndex);
        // An explicit override of 0 or more always wins over the stage's own budget, which lets
        // unbounded stages be simulated.
        int rollsPerRun = budgetOverride >= 0 ? budgetOverride : budget.rolls();
        if (rollsPerRun < 0) {
            return List.of("[NERI] stage " + stageIndex + " has no delivery budget ("
                    + budget.math() + ") — pass an explicit roll count");
        }
        if (rollsPerRun == 0) {
            return List.of("[NERI] stage " + stageIndex + " budget is 0 rolls (" + budget.math() + ")");
        }

        // Cap the total work: a huge roll budget gets fewer runs, and one over the cap is
        // simulated up to the cap, so the in-world command stays cheap.
        rollsPerRun = Math.min(rollsPerRun, MAX_SAMPLES);
        runs = Math.max(1, Math.min(runs, MAX_SAMPLES / rollsPerRun));

        String targetId = BuiltInRegistries.ITEM.getKey(target).toString();
        int runsWithItem = 0;
        long totalCount = 0;
        // 1-based roll position of the first matching delivery in each run that saw the item.
        List<Integer> firstSightings = new ArrayList<>();

        for (int r = 0; r < runs; r++) {
            int seenThisRun = 0;
            int firstSeen = -1;
            for (int i = 0; i < rollsPerRun; i++) {
                ItemStack stack = pool.roll(player);
                // The match is by item identity only; components or other stack data are not
                // compared.
                if (!stack.isEmpty() && stack.getItem() == target) {
                    // This adds the stack count, not the number of rolls, so the expected amount
                    // counts items rather than deliveries.
                    seenThisRun += stack.getCount();
                    // The position is 1-based, so a match on the very first roll is recorded as 1;
                    // -1 means the item was not seen this run.
                    if (firstSeen < 0) firstSeen = i + 1;
                }
            }
            if (firstSeen > 0) {
                runsWithItem++;
                firstSightings.add(firstSeen);
            }
            totalCount += seenThisRun;
        }

        // runs is at least 1 after the cap, so this division always has a non-zero denominator.
        double pAtLeastOne = 100.0 * runsWithItem / runs;
        List<String> out = new ArrayList<>();
        out.add("[NERI] chance of " + targetId + " in stage " + stageIndex
                + " (" + stage.getLabel() + ")");
        out.add("  budget: " + rollsPerRun + " rolls  [" + budget.math() + "]");
        out.add(String.format("  P(at least one) = %.1f%%", pAtLeastOne));
        out.add(String.format("  P(none)         = %.1f%%%s", 100.0 - pAtLeastOne,
                pAtLeastOne < 100.0 && pAtLeastOne > 0
                        ? "   <- 1 player in " + Math.round(100.0 / Math.max(0.01, 100.0 - pAtLeastOne))
                        + " leaves the stage without it"
                        : ""));
        out.add(String.format("  expected amount = %.2f", (double) totalCount / runs));
        if (!firstSightings.isEmpty()) {
            firstSightings.sort(Comparator.naturalOrder());
            // Taking the element at size / 2 gives the upper middle when the count is even.
            // Example: sightings [2, 5, 7, 9] report roll 7.
            out.add("  median first sighting: roll " + firstSightings.get(firstSightings.size() / 2));
        }
        out.add("  estimated from " + runs + " simulated stage runs");
        return out;
    }

    /**
     * Resolve a command-argument item id. Returns null for an id that is not in the
     * item registry.
     */
    @Nullable
    public static Item resolveItem(Identifier id) {
        // A missing id gives an empty Optional from the registry, and it comes back as null
        // instead of any default item.
        return BuiltInRegistries.ITEM.get(id)
                .map(h -> h.value())
                .orElse(null);
    }
}
