// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its data name, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

/**
 * Holds only a small subset of vanilla's blocks, and many that vanilla gives their own class are
 * plain Blocks here, lacking the behaviour noted below.
 */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().noCollision().noLootTable().replaceable());
    public static final Block STONE = register("stone", p(1.5f).requiresCorrectToolForDrops());
    public static final Block GRASS_BLOCK = register("grass_block", GrassBlock::new, p(0.6f));
    public static final Block DIRT = register("dirt", p(0.5f));
    public static final Block COARSE_DIRT = register("coarse_dirt", p(0.5f));
    public static final Block ROOTED_DIRT = register("rooted_dirt", p(0.5f));
    public static final Block FARMLAND = register("farmland", p(0.6f));
    public static final Block COBBLESTONE = register("cobblestone", p(2f).requiresCorrectToolForDrops());
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", p(2f).requiresCorrectToolForDrops());
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", p(1.5f).requiresCorrectToolForDrops());
    public static final Block SMOOTH_STONE = register("smooth_stone", p(2f).requiresCorrectToolForDrops());
    public static final Block OBSIDIAN = register("obsidian", p(50f).requiresCorrectToolForDrops());
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", p(50f).requiresCorrectToolForDrops().lightLevel(s -> 10));
    public static final Block BEDROCK = register("bedrock", p(-1f).noLootTable());
    /**
     * Unlike vanilla, the sponge is a plain Block and never soaks up water.
     */
    public static final Block SPONGE = register("sponge", p(0.6f));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), fluid());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), fluid().lightLevel(s -> 15));
    public static final Block NETHER_PORTAL = register("nether_portal", NetherPortalBlock::new,
            p(-1f).noCollision().noLootTable().lightLevel(s -> 11));
    /**
     * Unlike vanilla, fire is a plain Block, so it neither spreads nor burns out.
     */
    public static final Block FIRE = register("fire", Properties.of().noCollision().noLootTable().replaceable().lightLevel(s -> 15));
    public static final Block SOUL_FIRE = register("soul_fire", Properties.of().noCollision().noLootTable().replaceable().lightLevel(s -> 10));
    public static final Block LIGHTNING_ROD = register("lightning_rod", LightningRodBlock::new, p(3f).noOcclusion().requiresCorrectToolForDrops());
    public static final Block BELL = register("bell", BellBlock::new, p(5f).noOcclusion().requiresCorrectToolForDrops());
    public static final Block FURNACE = register("furnace", FurnaceBlock::new, p(3.5f).requiresCorrectToolForDrops());
    /**
     * Unlike vanilla, hoppers and chests are plain Blocks with no block entity or inventory.
     */
    public static final Block HOPPER = register("hopper", p(3f).noOcclusion().requiresCorrectToolForDrops());
    public static final Block CHEST = register("chest", p(2.5f).noOcclusion());
    /**
     * Unlike vanilla, rails are plain Blocks without a shape property.
     */
    public static final Block RAIL = register("rail", p(0.7f).noCollision());
    public static final Block POWERED_RAIL = register("powered_rail", p(0.7f).noCollision());
    public static final Block DETECTOR_RAIL = register("detector_rail", p(0.7f).noCollision());
    public static final Block ACTIVATOR_RAIL = register("activator_rail", p(0.7f).noCollision());
    public static final Block REDSTONE_BLOCK = register("redstone_block", p -> new Block(p) {
        @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 15; }
    }, p(5f).requiresCorrectToolForDrops());
    /**
     * Unlike vanilla, sand and gravel are plain Blocks and never fall.
     */
    public static final Block SAND = register("sand", p(0.5f));
    public static final Block GRAVEL = register("gravel", p(0.6f));
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", BrushableBlock::new, p(0.25f).noLootTable());
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel", BrushableBlock::new, p(0.25f).noLootTable());
    public static final Block GLASS = register("glass", p(0.3f).noOcclusion());
    /**
     * Unlike vanilla, logs are plain Blocks without an axis property.
     */
    public static final Block OAK_LOG = register("oak_log", p(2f));
    public static final Block SPRUCE_LOG = register("spruce_log", p(2f));
    public static final Block BIRCH_LOG = register("birch_log", p(2f));
    public static final Block JUNGLE_LOG = register("jungle_log", p(2f));
    public static final Block ACACIA_LOG = register("acacia_log", p(2f));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", p(2f));
    public static final Block OAK_LEAVES = register("oak_leaves", leaves());
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", leaves());
    public static final Block BIRCH_LEAVES = register("birch_leaves", leaves());
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", leaves());
    public static final Block ACACIA_LEAVES = register("acacia_leaves", leaves());
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", leaves());
    public static final Block OAK_SAPLING = sapling("oak_sapling", OAK_LOG, OAK_LEAVES);
    public static final Block SPRUCE_SAPLING = sapling("spruce_sapling", SPRUCE_LOG, SPRUCE_LEAVES);
    public static final Block BIRCH_SAPLING = sapling("birch_sapling", BIRCH_LOG, BIRCH_LEAVES);
    public static final Block JUNGLE_SAPLING = sapling("jungle_sapling", JUNGLE_LOG, JUNGLE_LEAVES);
    public static final Block ACACIA_SAPLING = sapling("acacia_sapling", ACACIA_LOG, ACACIA_LEAVES);
    public static final Block DARK_OAK_SAPLING = sapling("dark_oak_sapling", DARK_OAK_LOG, DARK_OAK_LEAVES);
    public static final Block SHORT_GRASS = register("short_grass", BushBlock::new, plant().replaceable());
    public static final Block DANDELION = flower("dandelion");
    public static final Block POPPY = flower("poppy");
    public static final Block CORNFLOWER = flower("cornflower");
    public static final Block AZURE_BLUET = flower("azure_bluet");
    public static final Block OXEYE_DAISY = flower("oxeye_daisy");
    public static final Block ALLIUM = flower("allium");
    public static final Block RED_TULIP = flower("red_tulip");
    public static final Block ORANGE_TULIP = flower("orange_tulip");
    public static final Block PINK_TULIP = flower("pink_tulip");
    public static final Block WHITE_TULIP = flower("white_tulip");
    public static final Block WHEAT = register("wheat", CropBlock::new, plant());
    public static final Block SCULK = register("sculk", p(0.2f));
    public static final Block NETHERRACK = register("netherrack", p(0.4f).requiresCorrectToolForDrops());
    public static final Block END_STONE = register("end_stone", p(3f).requiresCorrectToolForDrops());
    public static final Block SOUL_SAND = register("soul_sand", p(0.5f));
    public static final Block BASALT = register("basalt", p(1.25f).requiresCorrectToolForDrops());
    public static final Block BLACKSTONE = register("blackstone", p(1.5f).requiresCorrectToolForDrops());
    public static final Block COAL_ORE = ore("coal_ore", 3f);
    public static final Block DEEPSLATE_COAL_ORE = ore("deepslate_coal_ore", 4.5f);
    public static final Block IRON_ORE = ore("iron_ore", 3f);
    public static final Block DEEPSLATE_IRON_ORE = ore("deepslate_iron_ore", 4.5f);
    public static final Block GOLD_ORE = ore("gold_ore", 3f);
    public static final Block DEEPSLATE_GOLD_ORE = ore("deepslate_gold_ore", 4.5f);
    public static final Block NETHER_GOLD_ORE = ore("nether_gold_ore", 3f);
    public static final Block COPPER_ORE = ore("copper_ore", 3f);
    public static final Block DEEPSLATE_COPPER_ORE = ore("deepslate_copper_ore", 4.5f);
    public static final Block DIAMOND_ORE = ore("diamond_ore", 3f);
    public static final Block DEEPSLATE_DIAMOND_ORE = ore("deepslate_diamond_ore", 4.5f);
    public static final Block EMERALD_ORE = ore("emerald_ore", 3f);
    public static final Block DEEPSLATE_EMERALD_ORE = ore("deepslate_emerald_ore", 4.5f);
    public static final Block ANCIENT_DEBRIS = ore("ancient_debris", 30f);
    public static final Block TORCH = register("torch", plant().lightLevel(s -> 14));
    public static final Block GLOWSTONE = register("glowstone", p(0.3f).lightLevel(s -> 15));
    public static final Block SEA_LANTERN = register("sea_lantern", p(0.3f).lightLevel(s -> 15));

    private Blocks() {}

    /** The vanilla block tag members the mod relies on; the data reload binds these plus the data packs' tags. */
    public static Map<TagKey<Block>, List<Block>> defaultTags() {
        return Map.of(
                BlockTags.RAILS, List.of(RAIL, POWERED_RAIL, DETECTOR_RAIL, ACTIVATOR_RAIL),
                BlockTags.COAL_ORES, List.of(COAL_ORE, DEEPSLATE_COAL_ORE),
                BlockTags.IRON_ORES, List.of(IRON_ORE, DEEPSLATE_IRON_ORE),
                BlockTags.GOLD_ORES, List.of(GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE),
                BlockTags.COPPER_ORES, List.of(COPPER_ORE, DEEPSLATE_COPPER_ORE),
                BlockTags.DIAMOND_ORES, List.of(DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE),
                BlockTags.EMERALD_ORES, List.of(EMERALD_ORE, DEEPSLATE_EMERALD_ORE));
    }

    private static Properties p(float strength) { return Properties.of().strength(strength); }

    private static Properties fluid() { return p(100f).noCollision().noLootTable().replaceable(); }

    /**
     * Unlike vanilla, leaves are plain Blocks without distance or persistent properties, so they
     * never decay.
     */
    private static Properties leaves() { return p(0.2f).noOcclusion(); }

    private static Properties plant() { return Properties.of().noCollision(); }

    private static Block sapling(String name, Block log, Block leaves) {
        return register(name, p -> new SaplingBlock(log, leaves, p), plant());
    }

    private static Block flower(String name) { return register(name, BushBlock::new, plant()); }

    private static Block ore(String name, float strength) { return register(name, p(strength).requiresCorrectToolForDrops()); }

    private static Block register(String name, Properties props) { return register(name, Block::new, props); }

    private static Block register(String name, Function<Properties, Block> factory, Properties props) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = factory.apply(props.setId(ResourceKey.create(Registries.BLOCK, id)));
        BuiltInRegistries.BLOCK.register(id, block);
        return block;
    }
}
