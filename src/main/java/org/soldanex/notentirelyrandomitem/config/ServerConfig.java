/*
 * Declares the server settings as a NeoForge ModConfigSpec. One shared builder collects every
 * entry in the static block, and each entry's handle is kept in a public static final field. SPEC
 * is then built from the builder once all entries are defined. A field's get() returns the value
 * loaded from the file SPEC is registered for, so reading one before that config has loaded fails.
 */
package org.soldanex.notentirelyrandomitem.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerConfig {

    /**
     * Declared above the static block so that its initializer runs first, since static
     * initializers run in textual order; it is private and not touched after SPEC is built.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Each handle here is final with no initializer, so the static block must assign every one
     * exactly once; the compiler rejects a missing or repeated assignment.
     */
    public static final ModConfigSpec.BooleanValue DEFAULT_BOSS_BAR;
    public static final ModConfigSpec.BooleanValue AUTO_START;

    // Custom platform world
    public static final ModConfigSpec.BooleanValue CUSTOM_WORLD_ENABLED;
    public static final ModConfigSpec.IntValue PLATFORM_WIDTH;
    public static final ModConfigSpec.IntValue PLATFORM_LENGTH;
    public static final ModConfigSpec.ConfigValue<String> PLATFORM_MATERIAL;
    public static final ModConfigSpec.IntValue PLATFORM_Y;
    public static final ModConfigSpec.IntValue PLATFORM_SPACING;

    // Bell
    public static final ModConfigSpec.IntValue BELL_RANGE;
    public static final ModConfigSpec.IntValue BELL_COOLDOWN_TICKS;

    // Give item
    public static final ModConfigSpec.BooleanValue GIVE_TO_CREATIVE;

    // Overflow behavior
    public static final ModConfigSpec.ConfigValue<String> OVERFLOW_BEHAVIOR;

    // Controller distribution
    public static final ModConfigSpec.ConfigValue<String> CONTROLLER_DISTRIBUTION_MODE;
    public static final ModConfigSpec.IntValue MAX_CONTROLLERS_PER_TEAM;

    // Block Spawner
    public static final ModConfigSpec.IntValue SPAWNER_RADIUS;
    public static final ModConfigSpec.IntValue SPAWNER_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue BLOCK_SPAWNER_ENERGY_CAPACITY;
    public static final ModConfigSpec.IntValue BLOCK_SPAWNER_ENERGY_MAX_RECEIVE;

    // Mob Spawner
    public static final ModConfigSpec.IntValue MOB_SPAWNER_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue MOB_SPAWNER_MAX_ROOM_SIZE;

    // Liquid Spawner
    public static final ModConfigSpec.IntValue LIQUID_SPAWNER_INTERVAL_TICKS;

    public static final ModConfigSpec.IntValue MOB_SPAWNER_ENERGY_CAPACITY;
    public static final ModConfigSpec.IntValue MOB_SPAWNER_ENERGY_MAX_RECEIVE;
    public static final ModConfigSpec.IntValue LIQUID_SPAWNER_ENERGY_CAPACITY;
    public static final ModConfigSpec.IntValue LIQUID_SPAWNER_ENERGY_MAX_RECEIVE;

    // Scatter Charge
    public static final ModConfigSpec.IntValue SCATTER_CHARGE_MAX_RADIUS;
    public static final ModConfigSpec.IntValue SCATTER_CHARGE_MAX_BLOCKS;

    // Void Miner
    public static final ModConfigSpec.IntValue VOID_MINER_MAX_CARTS;
    public static final ModConfigSpec.IntValue VOID_MINER_MINE_TICKS;

    // Essences
    public static final ModConfigSpec.ConfigValue<List<? extends String>> NATURE_SAPLINGS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> NATURE_FLOWERS;
    public static final ModConfigSpec.DoubleValue  NATURE_SAPLING_CHANCE;
    public static final ModConfigSpec.IntValue     SCULK_RADIUS;
    public static final ModConfigSpec.DoubleValue  SCULK_CONVERT_CHANCE;
    public static final ModConfigSpec.IntValue     NETHER_FIRE_RESISTANCE_TICKS;
    public static final ModConfigSpec.DoubleValue  END_ENDERMAN_CHANCE;

    // Dimensions
    public static final ModConfigSpec.BooleanValue USE_NERI_NETHER;
    public static final ModConfigSpec.BooleanValue USE_NERI_END;

    // Spec
    public static final ModConfigSpec SPEC;

    static {
        // A define with only a default checks the stored value against the default's type, so only
        // booleans pass here.
        DEFAULT_BOSS_BAR = BUILDER
                .comment(
                    "Whether the boss bar is enabled by default when a team/player starts.",
                    "Can be overridden per-team at runtime with: /neri bossbar on|off [team]"
                )
                .define("defaultBossBarEnabled", false);

        AUTO_START = BUILDER
                .comment(
                    "If true, NERI item generation starts automatically when a player first joins.",
                    "If false, someone must run /neri start manually."
                )
                .define("autoStartOnJoin", true);

        CUSTOM_WORLD_ENABLED = BUILDER
                .comment(
                    "If true, players spawn in the NERI void dimension on a platform.",
                    "If false, players spawn normally in the Overworld."
                )
                .define("customWorldEnabled", true);

        // Each side is limited to 1–64 and defaults to 3; a value outside a defineInRange range
        // fails the spec's validation.
        PLATFORM_WIDTH = BUILDER
                .comment("Platform width (blocks, X axis)")
                .defineInRange("platformWidth", 3, 1, 64);

        PLATFORM_LENGTH = BUILDER
                .comment("Platform length (blocks, Z axis)")
                .defineInRange("platformLength", 3, 1, 64);

        // Kept as a plain string: validation checks only that the value is a string, not that it
        // names a real block, so a misspelled id passes this spec.
        PLATFORM_MATERIAL = BUILDER
                .comment("Block used for the platform (e.g. minecraft:smooth_stone, minecraft:obsidian)")
                .define("platformMaterial", "minecraft:smooth_stone");

        // The allowed range is -64 to 320, and the default is 128.
        PLATFORM_Y = BUILDER
                .comment("Y coordinate of the platform surface")
                .defineInRange("platformY", 128, -64, 320);

        // The lower bound of 100 means no setting can place two platforms closer than 100 blocks;
        // the upper bound is one million.
        PLATFORM_SPACING = BUILDER
                .comment("Distance between platforms of different teams/solo players")
                .defineInRange("platformSpacing", 1000, 100, 1_000_000);

        BELL_RANGE = BUILDER
                .comment("Radius (blocks) within which a bell ring affects nearby controllers")
                .defineInRange("bellRange", 16, 1, 64);

        // A tick range of 20–72000 spans 1 second to 1 hour at the standard 20 ticks per second;
        // the intervals and durations below reuse this range.
        BELL_COOLDOWN_TICKS = BUILDER
                .comment("Cooldown in ticks between bell boosts per team (default 3600 = 3 min)")
                .defineInRange("bellCooldownTicks", 3600, 20, 72_000);

        GIVE_TO_CREATIVE = BUILDER
                .comment("If true, items are also given to players in creative mode.")
                .define("giveToCreative", false);

        // Only drop and skip are described, but like the other string entries this one passes any
        // string through the type check.
        OVERFLOW_BEHAVIOR = BUILDER
                .comment(
                    "What to do when a generated item cannot be placed into any Give Controller",
                    "and cannot fit in a player's inventory.",
                    "  drop  - drop the item as an entity on the ground (default, current behavior)",
                    "  skip  - silently discard the item; nothing drops (recommended for lag-sensitive servers)"
                )
                .define("overflowBehavior", "drop");

        // The three modes are documented only in the comment text; the spec itself checks the
        // type, not the spelling.
        CONTROLLER_DISTRIBUTION_MODE = BUILDER
                .comment(
                    "How items are distributed when multiple Give Controllers exist for a team.",
                    "  first_fit   - item goes to the first available controller (default, current behavior)",
                    "  round_robin - controllers take turns; stable rotation by block position",
                    "  each        - every controller gets its own item per tick (fastest, can be powerful)"
                )
                .define("controllerDistributionMode", "first_fit");

        // 0 is the unlimited marker, which is why the lower bound is 0 rather than 1; the cap is
        // 256.
        MAX_CONTROLLERS_PER_TEAM = BUILDER
                .comment(
                    "Maximum Give Controllers that can receive items per team. 0 = unlimited.",
                    "Only used when controllerDistributionMode = each."
                )
                .defineInRange("maxControllersPerTeam", 0, 0, 256);

        // The radius is bounded to 2–32 with a default of 5.
        SPAWNER_RADIUS = BUILDER
                .comment("Radius (blocks) in which the Block Spawner searches for placement positions")
                .defineInRange("spawnerRadius", 5, 2, 32);

        SPAWNER_INTERVAL_TICKS = BUILDER
                .comment("Ticks between each block placement by the Block Spawner (default 1200 = 1 minute)")
                .defineInRange("spawnerIntervalTicks", 1200, 20, 72_000);

        // With Integer.MAX_VALUE as the upper bound, only the lower bound of 0 takes effect; a
        // capacity of 0 leaves no buffer at all.
        BLOCK_SPAWNER_ENERGY_CAPACITY = BUILDER
                .comment("Energy buffer capacity (FE) of the Block Spawner. Only relevant for categories with energy_cost > 0.")
                .defineInRange("blockSpawnerEnergyCapacity", 10_000, 0, Integer.MAX_VALUE);

        // The receive rate and the capacity are separate limits: at the defaults of 200 and 10000,
        // an empty buffer fills in 50 ticks at full rate.
        BLOCK_SPAWNER_ENERGY_MAX_RECEIVE = BUILDER
                .comment("Maximum energy (FE) the Block Spawner can receive per tick.")
                .defineInRange("blockSpawnerEnergyMaxReceive", 200, 0, Integer.MAX_VALUE);

        MOB_SPAWNER_INTERVAL_TICKS = BUILDER
                .comment("Ticks between each mob spawn attempt by the Mob Spawner (default 600 = 30 seconds)")
                .defineInRange("mobSpawnerIntervalTicks", 600, 20, 72_000);

        // The default already equals the maximum of 9, so this setting can only shrink the scanned
        // room.
        MOB_SPAWNER_MAX_ROOM_SIZE = BUILDER
                .comment("Maximum room side length (blocks) the Mob Spawner will scan (1–9, default 9)")
                .defineInRange("mobSpawnerMaxRoomSize", 9, 1, 9);

        // Same defaults and bounds as the Block Spawner's energy pair.
        MOB_SPAWNER_ENERGY_CAPACITY = BUILDER
                .comment("Energy buffer capacity (FE) of the Mob Spawner. Only relevant for categories with energy_cost > 0.")
                .defineInRange("mobSpawnerEnergyCapacity", 10_000, 0, Integer.MAX_VALUE);

        MOB_SPAWNER_ENERGY_MAX_RECEIVE = BUILDER
                .comment("Maximum energy (FE) the Mob Spawner can receive per tick.")
                .defineInRange("mobSpawnerEnergyMaxReceive", 200, 0, Integer.MAX_VALUE);

        // Same default and range as the Block Spawner interval.
        LIQUID_SPAWNER_INTERVAL_TICKS = BUILDER
                .comment("Ticks between each liquid source placement by the Liquid Spawner (default 1200 = 1 minute)")
                .defineInRange("liquidSpawnerIntervalTicks", 1200, 20, 72_000);

        // Mirrors the other two spawners' energy settings.
        LIQUID_SPAWNER_ENERGY_CAPACITY = BUILDER
                .comment("Energy buffer capacity (FE) of the Liquid Spawner. Only relevant for categories with energy_cost > 0.")
                .defineInRange("liquidSpawnerEnergyCapacity", 10_000, 0, Integer.MAX_VALUE);

        LIQUID_SPAWNER_ENERGY_MAX_RECEIVE = BUILDER
                .comment("Maximum energy (FE) the Liquid Spawner can receive per tick.")
                .defineInRange("liquidSpawnerEnergyMaxReceive", 200, 0, Integer.MAX_VALUE);

        // The dotted key splits into a section and an entry, so this is maxRadius inside a
        // scatterCharge section of the file.
        SCATTER_CHARGE_MAX_RADIUS = BUILDER
                .comment("Hard cap on scatter charge radius regardless of category setting.")
                .defineInRange("scatterCharge.maxRadius", 16, 1, 64);

        // Ranges from 1 to 10000 blocks, with a default of 800.
        SCATTER_CHARGE_MAX_BLOCKS = BUILDER
                .comment("Maximum blocks placed per activation (safety cap to prevent lag).")
                .defineInRange("scatterCharge.maxBlocksPerActivation", 800, 1, 10_000);

        // Also a nested key, under the voidMiner section; allows 1 to 64 carts.
        VOID_MINER_MAX_CARTS = BUILDER
                .comment("Maximum number of minecarts that can be queued inside one Void Miner at a time.")
                .defineInRange("voidMiner.maxCarts", 5, 1, 64);

        // Uses the same 1-second-to-1-hour tick range as the other durations.
        VOID_MINER_MINE_TICKS = BUILDER
                .comment("Ticks a minecart spends mining inside the Void Miner before being ejected (default 1200 = 60 s).")
                .defineInRange("voidMiner.mineTicks", 1200, 20, 72_000);

        // defineListAllowEmpty accepts an empty list, and the element check passes any String, so
        // the ids are not checked against the block registry.
        NATURE_SAPLINGS = BUILDER
                .comment("Block IDs that can spawn as saplings when using Nature Essence on grass.")
                .defineListAllowEmpty("essences.nature.saplings",
                    List.of(
                        "minecraft:oak_sapling",
                        "minecraft:birch_sapling",
                        "minecraft:spruce_sapling",
                        "minecraft:jungle_sapling",
                        "minecraft:acacia_sapling",
                        "minecraft:dark_oak_sapling"
                    ),
                    obj -> obj instanceof String);

        // Same validation as the sapling list: an empty list or unknown ids still pass.
        NATURE_FLOWERS = BUILDER
                .comment("Block IDs that can spawn as flowers when using Nature Essence on grass.")
                .defineListAllowEmpty("essences.nature.flowers",
                    List.of(
                        "minecraft:poppy",
                        "minecraft:dandelion",
                        "minecraft:cornflower",
                        "minecraft:azure_bluet",
                        "minecraft:oxeye_daisy",
                        "minecraft:allium",
                        "minecraft:red_tulip",
                        "minecraft:orange_tulip",
                        "minecraft:pink_tulip",
                        "minecraft:white_tulip"
                    ),
                    obj -> obj instanceof String);

        // At 0.4, about 4 bonus plants in 10 are saplings and the rest flowers; 0.0 gives only
        // flowers and 1.0 only saplings.
        NATURE_SAPLING_CHANCE = BUILDER
                .comment("Chance (0.0–1.0) that each bonus plant from Nature Essence is a sapling (rest are flowers).")
                .defineInRange("essences.nature.saplingChance", 0.4, 0.0, 1.0);

        // Radius is bounded to 1–16 with a default of 3.
        SCULK_RADIUS = BUILDER
                .comment("Radius in which Sculk Essence converts grass/dirt to sculk on landing in water.")
                .defineInRange("essences.sculk.radius", 3, 1, 16);

        // At 0.65, about two blocks in three within the radius convert.
        SCULK_CONVERT_CHANCE = BUILDER
                .comment("Chance (0.0–1.0) that each eligible block is converted to sculk.")
                .defineInRange("essences.sculk.convertChance", 0.65, 0.0, 1.0);

        // The default of 1200 ticks is 60 seconds; allowed values run from 1 second to 1 hour.
        NETHER_FIRE_RESISTANCE_TICKS = BUILDER
                .comment("Duration in ticks of fire resistance from eating Nether Essence (default 1200 = 60 s).")
                .defineInRange("essences.nether.fireResistanceTicks", 1200, 20, 72_000);

        // At 0.1, about one throw in ten spawns an enderman.
        END_ENDERMAN_CHANCE = BUILDER
                .comment("Chance (0.0–1.0) that throwing End Essence spawns an enderman instead of teleporting.")
                .defineInRange("essences.end.endermanChance", 0.1, 0.0, 1.0);

        // Both dimension switches default to true.
        USE_NERI_NETHER = BUILDER
                .comment(
                    "If true, Nether portals in the NERI world lead to the NERI Nether instead of",
                    "the vanilla Nether. Return portals in NERI Nether lead back to the NERI world."
                )
                .define("useNeriNether", true);

        // Independent of the Nether switch, so either dimension can be routed on its own.
        USE_NERI_END = BUILDER
                .comment(
                    "If true, End portals in the NERI world lead to the NERI End instead of",
                    "the vanilla End. The exit portal in NERI End returns to the NERI world."
                )
                .define("useNeriEnd", true);

        // Built last so that it holds every entry defined above; an entry defined after this line
        // would not be part of SPEC.
        SPEC = BUILDER.build();
    }
}
