/*
 * Drives the Void Miner on a dedicated-server host: crafting it from unstable matter, building the
 * mossy frame, rail and smart frame around a placed miner, then feeding carts onto the rail and
 * running ticks to see them captured, queued and sent back with loot or a mob rider. The world
 * folder is kept in a static field so one test can stop the server and boot it again on the same
 * save, after which start() replaces the server, player and level fields. Each test builds its
 * miner at its own x in the shared level. Loot is checked against the table's item caps and slot
 * counts, widened by the Fortune level on the framed item.
 */
package org.soldanex.notentirelyrandomitem.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;
import org.soldanex.notentirelyrandomitem.block.SmartFrameEntity;
import org.soldanex.notentirelyrandomitem.block.VoidMinerBlock;
import org.soldanex.notentirelyrandomitem.block.VoidMinerBlockEntity;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

/** The Void Miner: its crafting recipe, frame, cart queue, loot (iron ore table, 200 ticks) and saved queue. */
class ItemVoidMinerTest {

    /**
     * Highest count each table item may reach without Fortune; loot adds the Fortune level to each
     * cap.
     */
    private static final Map<Item, Integer> MAX_COUNT = Map.of(Item.byBlock(Blocks.COBBLESTONE), 16,
            Item.byBlock(Blocks.COAL_ORE), 6, Item.byBlock(Blocks.IRON_ORE), 4, Item.byBlock(Blocks.DIAMOND_ORE), 2);
    /**
     * Kept across restarts: start() boots on this same folder, so a second boot loads what the
     * first saved.
     */
    private static Path world;
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static ServerLevel level;

    @BeforeAll
    static void boot() throws Exception {
        world = Files.createTempDirectory("neri-miner");
        start();
    }

    private static void start() {
        // Boots with no extra packs and reassigns server, player and level, so helpers called
        // after a restart use the new instances.
        server = ModLoader.boot(world, Dist.DEDICATED_SERVER, List.of());
        player = TestHost.join(server, "Steve", 2);
        level = server.overworld();
    }

    private static ItemStack matter(int charge) {
        ItemStack s = new ItemStack(ModRegistry.UNSTABLE_MATTER.get());
        // A charge of 0 leaves the component unset instead of storing zero.
        if (charge > 0) s.set(ModRegistry.VOID_CHARGE.get(), charge);
        return s;
    }

    /** A mossy ring around centre and bottom-centre, crafted through the data pack's recipes. */
    private static ItemStack craft(ItemStack centre, ItemStack bottom, int swapSlot) {
        List<ItemStack> g = new ArrayList<>();
        // Slots 0..8 fill the grid row by row: 4 is the centre and 7 the bottom-centre, the rest
        // mossy cobblestone; swapSlot puts a second bottom item elsewhere, e.g. 0 replaces the
        // top-left block, and -1 swaps nothing.
        for (int i = 0; i < 9; i++) g.add(i == 4 ? centre : i == 7 || i == swapSlot ? bottom : new ItemStack(Items.MOSSY_COBBLESTONE));
        // An empty stack comes back when no recipe matches, which the negative cases rely on.
        return server.getRecipeManager().craft(CraftingInput.of(3, 3, g), level);
    }

    /** The player places a miner on stone at pos; then the mossy frame, a rail in front and a smart frame holding item. */
    private static SmartFrameEntity build(BlockPos pos, ItemStack item) {
        // Stands the player 4 blocks south of the spot with yaw 180 before placing; the miner's
        // facing is then read back from its block state, not assumed.
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 4.5, Set.of(), 180f, 0f, false);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.VOID_MINER_ITEM.get()));
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, pos.below(), Direction.UP);
        Direction f = facing(pos);
        frameBlocks(pos).forEach(p -> level.setBlock(p, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 3));
        level.setBlock(pos.relative(f), Blocks.RAIL.defaultBlockState(), 3);
        // The smart frame goes one block above the rail cell, in front of the miner's upper half.
        SmartFrameEntity frame = new SmartFrameEntity(level, pos.above().relative(f), f);
        frame.setItem(item);
        level.addFreshEntity(frame);
        return frame;
    }

    private static List<BlockPos> frameBlocks(BlockPos pos) {
        // Left and right are taken from the miner's facing; the five cells are both sides at two
        // heights plus the block above the upper half.
        Direction l = facing(pos).getCounterClockWise(), r = facing(pos).getClockWise();
        return List.of(pos.relative(l), pos.relative(r), pos.above().relative(l), pos.above().relative(r), pos.above(2));
    }

    private static Direction facing(BlockPos pos) { return level.getBlockState(pos).getValue(VoidMinerBlock.FACING); }

    private static VoidMinerBlockEntity miner(BlockPos pos) { return (VoidMinerBlockEntity) level.getBlockEntity(pos); }

    private static <T extends Entity> T cart(EntityType<T> type, BlockPos miner) {
        // Spawned centred on the rail cell in front of the miner.
        T cart = type.create(level, EntitySpawnReason.NATURAL);
        BlockPos front = miner.relative(facing(miner));
        cart.setPos(front.getX() + 0.5, front.getY(), front.getZ() + 0.5);
        level.addFreshEntity(cart);
        return cart;
    }

    private static <T extends Entity> List<T> near(Class<T> type, BlockPos pos) {
        // Looks 12 blocks out in every direction from the miner's cell.
        return level.getEntitiesOfClass(type, new AABB(pos).inflate(12));
    }

    /** The cart's stacks: 2..4 + fortune of them, each a table item within its count + fortune. */
    private static List<ItemStack> loot(MinecartChest cart, int fortune) {
        // Only non-empty slots count; e.g. with Fortune 3 a cart may hold up to 7 stacks, and iron
        // ore up to 7 in one stack.
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < cart.getContainerSize(); i++) if (!cart.getItem(i).isEmpty()) stacks.add(cart.getItem(i));
        stacks.forEach(s -> assertTrue(s.getCount() <= MAX_COUNT.get(s.getItem()) + fortune, s.toString()));
        assertTrue(stacks.size() >= 2 && stacks.size() <= 4 + fortune, stacks.toString());
        return stacks;
    }

    @Test
    void craftingGridMakesAMinerFromMossyRingAndMatterChargedTo64() {
        // A centre charged to 64 with a bottom charged to 200 crafts; a bottom of 63, an uncharged
        // centre, or a second charged matter in slot 0 does not.
        assertEquals(ModRegistry.VOID_MINER_ITEM.get(), craft(matter(64), matter(200), -1).getItem());
        assertTrue(craft(matter(64), matter(63), -1).isEmpty());
        assertTrue(craft(matter(0), matter(64), -1).isEmpty());
        assertTrue(craft(matter(64), matter(64), 0).isEmpty());
    }

    @Test
    void minerTakesCartsFromItsRailAndSendsThemBackLoadedOrRidden() {
        BlockPos pos = new BlockPos(100, 100, 100);
        SmartFrameEntity frame = build(pos, new ItemStack(Blocks.IRON_ORE));
        MinecartChest chest = cart(EntityType.CHEST_MINECART, pos);
        // Within 10 ticks the chest cart is taken off the rail, removed as an entity and held in
        // the miner's queue.
        server.runTicks(10);
        assertTrue(chest.isRemoved());
        assertEquals(1, miner(pos).getQueueSize());
        assertEquals(MachineStatus.OK, frame.getMachineStatus());
        // At 209 ticks no chest cart is nearby yet; by 212 the loaded one has come back.
        server.runTicks(199);
        assertTrue(near(MinecartChest.class, pos).isEmpty());
        server.runTicks(3);
        MinecartChest back = near(MinecartChest.class, pos).getFirst();
        loot(back, 0);
        Direction f = facing(pos);
        // The velocity's dot product with the facing is positive, so the cart leaves moving away
        // from the miner.
        assertTrue(back.getDeltaMovement().x * f.getStepX() + back.getDeltaMovement().z * f.getStepZ() > 0);

        // The returned cart is discarded so it can't be taken again and the next lookup finds the
        // plain cart's result.
        back.discard();
        AbstractMinecart plain = cart(EntityType.MINECART, pos);
        server.runTicks(270);
        assertTrue(plain.isRemoved());
        Entity rider = near(AbstractMinecart.class, pos).getFirst().getPassengers().getFirst();
        // A plain minecart comes back carrying one of these three mobs instead of loot.
        assertTrue(Set.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER).contains(rider.getType()));
    }

    @Test
    void frameNeedsTheUpperHalfAndFiveMossyBlocksAndStatusFollowsIt() {
        BlockPos pos = new BlockPos(130, 100, 100);
        SmartFrameEntity frame = build(pos, new ItemStack(Blocks.IRON_ORE));
        for (BlockPos p : frameBlocks(pos)) {
            // Each frame cell in turn is set to plain cobblestone, which must invalidate the
            // structure, then to mossy stone bricks, which the OK status below shows are accepted
            // as mossy too.
            level.setBlock(p, Blocks.COBBLESTONE.defaultBlockState(), 3);
            assertFalse(VoidMinerBlockEntity.isStructureValid(level, pos, facing(pos)), p.toString());
            level.setBlock(p, Blocks.MOSSY_STONE_BRICKS.defaultBlockState(), 3);
        }
        server.runTicks(10);
        assertEquals(MachineStatus.OK, frame.getMachineStatus());
        // Dirt in the smart frame turns the machine OFF.
        frame.setItem(new ItemStack(Blocks.DIRT));
        server.runTicks(10);
        assertEquals(MachineStatus.OFF, frame.getMachineStatus());
        frame.setItem(new ItemStack(Blocks.IRON_ORE));
        // Without the block above the upper half the frame is incomplete and the status goes OFF
        // as well.
        level.removeBlock(pos.above(2), false);
        server.runTicks(10);
        assertEquals(MachineStatus.OFF, frame.getMachineStatus());
    }

    @Test
    void queueTakesOneCartPerCooldownUpToMaxCartsAndOnlyTheHeadCountsDown() {
        // Config is static, so the limit is set back to 5 at the end of the test.
        ServerConfig.VOID_MINER_MAX_CARTS.set(2);
        BlockPos pos = new BlockPos(160, 100, 100);
        SmartFrameEntity frame = build(pos, new ItemStack(Blocks.IRON_ORE));
        cart(EntityType.CHEST_MINECART, pos);
        cart(EntityType.MINECART, pos);
        AbstractMinecart third = cart(EntityType.MINECART, pos);
        List<Integer> queue = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            server.runTicks(10);
            queue.add(miner(pos).getQueueSize());
        }
        // The 20-tick cooldown after a capture skips one check; full at maxCarts, the third waits and the frame warns.
        assertEquals(List.of(1, 1, 2, 2), queue);
        assertFalse(third.isRemoved());
        assertEquals(MachineStatus.WARN, frame.getMachineStatus());
        // First in, first out; the second cart's time starts only then.
        server.runTicks(175);
        assertEquals(1, near(MinecartChest.class, pos).size());
        // The second cart's countdown began only once it reached the head, so nearly its full 200
        // ticks remain.
        assertTrue(miner(pos).getHeadRemainingTicks() >= 195);
        ServerConfig.VOID_MINER_MAX_CARTS.set(5);
    }

    @Test
    void fortuneOnTheFramedItemAddsSlotsAndCounts() {
        ItemStack ore = new ItemStack(Blocks.IRON_ORE);
        // Fortune III on the framed item, looked up from the enchantment registry.
        ore.set(DataComponents.ENCHANTMENTS,
                new ItemEnchantments(Map.of(BuiltInRegistries.ENCHANTMENT.get(Enchantments.FORTUNE).get(), 3)));
        BlockPos pos = new BlockPos(190, 100, 100);
        build(pos, ore);
        BlockPos rail = pos.relative(facing(pos));
        cart(EntityType.CHEST_MINECART, pos);
        server.runTicks(10);
        // Mined, but held at the miner with no rail to leave on.
        level.removeBlock(rail, false);
        // The mining time passes while the rail is missing, so the cart is still held when the
        // rail is restored.
        server.runTicks(210);
        level.setBlock(rail, Blocks.RAIL.defaultBlockState(), 3);
        // The rolls come from the level's random: seeded, then drawn by this miner's tick alone.
        level.getRandom().setSeed(1);
        // One direct tick call performs the release right after reseeding, so the loot rolls
        // depend only on this seed.
        VoidMinerBlockEntity.serverTick(level, pos, level.getBlockState(pos), miner(pos));
        List<ItemStack> stacks = loot(near(MinecartChest.class, pos).getFirst(), 3);
        // More than 4 stacks, or a count above the item's cap, can only come from Fortune.
        assertTrue(stacks.size() > 4 && stacks.stream().anyMatch(s -> s.getCount() > MAX_COUNT.get(s.getItem())), stacks.toString());
    }

    @Test
    void queueIsSavedAndLoadedWithItsCartTypes() {
        BlockPos pos = new BlockPos(220, 100, 100);
        build(pos, new ItemStack(Blocks.IRON_ORE));
        cart(EntityType.CHEST_MINECART, pos);
        server.runTicks(10);
        // Stopping saves the world; start() then loads it again from the same folder.
        server.stop();
        start();
        assertEquals(1, miner(pos).getQueueSize());
        // The restored cart still completes and comes back, so its queue entry and cart type
        // survived the save.
        server.runTicks(205);
        assertEquals(0, miner(pos).getQueueSize());
        assertEquals(1, near(MinecartChest.class, pos).size());
    }
}
