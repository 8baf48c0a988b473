/*
 * Runs a booted test server through ticks to check what mod items do once they are in a world:
 * dropped Unstable Matter eating the blocks under it and then imploding, ingredient stacks turning
 * into ingots in water or fire, on grass or next to lightning, and the essences used on blocks,
 * thrown or eaten. One server, player and overworld are booted before all tests and shared. Each
 * test therefore builds its own terrain at its own coordinates and sets every config value it
 * depends on before it acts. Helpers place blocks, drop item entities and count blocks in a cube
 * or items near a spot. Tests then run a set number of ticks and assert on charges, blocks,
 * entities and the player.
 */
package org.soldanex.notentirelyrandomitem.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

/** What items do in the world: Unstable Matter, worldcraft and the essences. */
class ItemWorldTest {

    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    /**
     * Set once in boot and shared by every test, so terrain and config changes carry over from one
     * test to the next.
     */
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        server = TestHost.boot();
        player = TestHost.join(server, "Steve", 2);
        level = server.overworld();
    }

    private static void fill(BlockPos from, BlockPos to, Block block) {
        // Flag 3 both updates neighbours and sends the change to clients; betweenClosed includes
        // both corners.
        for (BlockPos p : BlockPos.betweenClosed(from, to)) level.setBlock(p, block.defaultBlockState(), 3);
    }

    private static int count(BlockPos centre, int r, Block block) {
        int n = 0;
        // The cube is closed at both corners, so r = 3 checks 7×7×7 = 343 positions.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
            if (level.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    private static ItemEntity drop(BlockPos at, ItemStack stack) {
        // Centred in x and z at the block's floor; addFreshEntity adds it to the level so it ticks
        // with the server.
        ItemEntity e = new ItemEntity(level, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, stack);
        level.addFreshEntity(e);
        return e;
    }

    private static int count(BlockPos at, Item item) {
        // Sums stack sizes rather than entities, so split or merged stacks count the same. The box
        // is the block grown by 2 on each side, 5×5×5.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(2), e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    // ── Unstable Matter ──

    private static ItemStack matter(int charge) {
        ItemStack s = new ItemStack(ModRegistry.UNSTABLE_MATTER.get());
        // A charge of 0 leaves the component unset, and charge() reads that back as 0 through
        // getOrDefault.
        if (charge > 0) s.set(ModRegistry.VOID_CHARGE.get(), charge);
        return s;
    }

    /** Matter of the charge resting on top of the given blocks, top first. */
    private static ItemEntity matterOn(BlockPos top, int charge, Block... blocks) {
        // blocks[0] goes at top, blocks[1] one below it, and so on; the stack starts in the air
        // cell above top.
        for (int i = 0; i < blocks.length; i++) level.setBlock(top.below(i), blocks[i].defaultBlockState(), 3);
        return drop(top.above(), matter(charge));
    }

    private static int charge(ItemEntity e) { return e.getItem().getOrDefault(ModRegistry.VOID_CHARGE.get(), 0); }

    @Test
    void droppedMatterEatsTheBlockUnderItEachSecondOresByTagMoreButNeverObsidian() {
        // The stack sinks one block each time it eats, so the column is eaten top down: stone
        // first, obsidian last.
        ItemEntity m = matterOn(new BlockPos(100, 100, 100), 0, Blocks.STONE, Blocks.DEEPSLATE_DIAMOND_ORE,
                Blocks.NETHER_GOLD_ORE, Blocks.ANCIENT_DEBRIS, Blocks.COPPER_ORE, Blocks.OBSIDIAN);
        List<Integer> charges = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // One reading per second, which is one block eaten per reading.
            server.runTicks(20);
            charges.add(charge(m));
        }
        // The gaps between readings give the gain per block: stone 1, deepslate diamond ore 5,
        // nether gold ore 3, ancient debris 8, copper ore 2, then obsidian nothing, so the last
        // two readings stay 19.
        assertEquals(List.of(1, 6, 9, 17, 19, 19), charges);

        // Bedrock and crying obsidian stay; two stacks within 2 blocks stop each other.
        List<ItemEntity> idle = List.of(matterOn(new BlockPos(110, 100, 100), 0, Blocks.BEDROCK),
                matterOn(new BlockPos(113, 100, 100), 0, Blocks.CRYING_OBSIDIAN),
                matterOn(new BlockPos(120, 100, 100), 0, Blocks.STONE), matterOn(new BlockPos(121, 100, 100), 0, Blocks.STONE));
        // Two seconds would be enough to eat twice. The stacks at x 120 and 121 are one block
        // apart, and the bedrock and crying obsidian stacks are alone.
        server.runTicks(40);
        idle.forEach(e -> assertEquals(0, charge(e)));
    }

    @Test
    void exactly64GlowsFiveSecondsThenTheNextBlockImplodesABallAndPullsEntitiesIn() {
        BlockPos top = new BlockPos(200, 100, 200);
        // A 9×9×9 stone cube whose top layer is at top; the bedrock three below top lies on the
        // ball's edge and must survive the implosion.
        fill(top.offset(-4, -8, -4), top.offset(4, 0, 4), Blocks.STONE);
        level.setBlock(top.below(3), Blocks.BEDROCK.defaultBlockState(), 3);
        Mob zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.NATURAL);
        // Three blocks east of the stack and one up, distSqr 10 from top, so the zombie is outside
        // the radius-3 ball and is only pulled.
        zombie.setPos(top.getX() + 3.5, top.getY() + 1, top.getZ() + 0.5);
        level.addFreshEntity(zombie);
        // 63 so that the first stone eaten brings the charge to exactly 64.
        ItemEntity m = drop(top.above(), matter(63));

        // After one second the top stone is eaten, and the glow shows as end rod particles and a
        // beacon sound.
        server.runTicks(20);
        assertEquals(64, charge(m));
        assertTrue(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.END_ROD));
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.BEACON_ACTIVATE));
        // Five more seconds of glowing: the stack is still there at 64.
        server.runTicks(100);
        assertEquals(64, charge(m));
        // The second after the glow ends, the stack is removed.
        server.runTicks(20);
        assertTrue(m.isRemoved());
        // The ball of radius 3 around the stack (now standing at top) is empty but for bedrock; the corners stay.
        for (BlockPos p : BlockPos.betweenClosed(top.offset(-3, -3, -3), top.offset(3, 0, 3))) {
            // distSqr ≤ 9 decides: (3,0,0) gives 9 and must be air, while the corner (3,3,3) gives
            // 27 and must stay stone.
            if (!p.equals(top.below(3))) assertEquals(top.distSqr(p) <= 9, level.getBlockState(p).isAir(), p.toString());
        }
        assertTrue(level.getBlockState(top.below(3)).is(Blocks.BEDROCK));
        // The zombie stood east of the stack, so being pulled in means a westward x velocity below
        // −1.
        assertTrue(zombie.getDeltaMovement().x < -1);

        // A gain that jumps past 64 implodes at once.
        ItemEntity jump = matterOn(new BlockPos(300, 100, 200), 62, Blocks.DIAMOND_ORE, Blocks.STONE);
        // 62 plus the diamond ore's gain passes 64 in one step, so there is no five-second glow:
        // within a second the stack is gone and the stone under the ore, at y 99, is air.
        server.runTicks(20);
        assertTrue(jump.isRemoved() && level.getBlockState(new BlockPos(300, 99, 200)).isAir());
    }

    @Test
    void matterTooltipShowsChargeUpTo64AndTheOverchargeWarningAndGlintShowsFrom64() {
        var item = ModRegistry.UNSTABLE_MATTER.get();
        List<Component> over = new ArrayList<>(), mid = new ArrayList<>(), none = new ArrayList<>();
        // The test passes null for everything but the stack and the line consumer.
        item.appendHoverText(matter(80), null, null, over::add, null);
        item.appendHoverText(matter(40), null, null, mid::add, null);
        item.appendHoverText(matter(0), null, null, none::add, null);
        // A charge of 80 is shown capped at 64/64 and followed by the warning line; a charge of 0
        // adds no lines at all.
        assertEquals(List.of("Charge: 64/64", "! CRITICAL OVERCHARGE !"), over.stream().map(Component::getString).toList());
        assertTrue(((MutableComponent) over.get(0)).getFormats().contains(ChatFormatting.GREEN));
        assertEquals("Charge: 40/64", mid.getFirst().getString());
        assertTrue(none.isEmpty());
        // The glint starts at exactly 64.
        assertFalse(item.isFoil(matter(63)));
        assertTrue(item.isFoil(matter(64)));
    }

    // ── Worldcraft ──

    private static ItemStack sculk(int n) { return new ItemStack(Item.byBlock(Blocks.SCULK), n); }

    /** Ground under at, the block at at, and the stacks dropped there (on top of a solid block). */
    private static BlockPos site(BlockPos at, Block here, ItemStack... stacks) {
        // Solid ground under the site keeps the stacks from falling away.
        level.setBlock(at.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(at, here.defaultBlockState(), 3);
        // Water and air hold the stacks in the block itself; fire and grass get them in the cell
        // above. The returned spot is where the counts later centre.
        BlockPos drop = here == Blocks.WATER || here == Blocks.AIR ? at : at.above();
        for (ItemStack s : stacks) drop(drop, s);
        return drop;
    }

    @Test
    void worldcraftTurnsIngredientsUnderEachConditionIntoTheResult() {
        // The sites are 20 blocks apart in x, so their 5×5×5 count boxes never overlap.
        BlockPos water = site(new BlockPos(100, 100, 400), Blocks.WATER, new ItemStack(ModRegistry.SCULK_ESSENCE.get()), sculk(2));
        BlockPos fire = site(new BlockPos(120, 100, 400), Blocks.FIRE, new ItemStack(ModRegistry.NETHER_ESSENCE.get(), 2));
        // The grass site is one lower so that its stacks, dropped above the grass, land at y 100
        // like the others.
        BlockPos grass = site(new BlockPos(140, 99, 400), Blocks.GRASS_BLOCK,
                new ItemStack(ModRegistry.NATURE_ESSENCE.get()), new ItemStack(Blocks.OAK_SAPLING));
        BlockPos bolt = site(new BlockPos(160, 100, 400), Blocks.AIR,
                new ItemStack(ModRegistry.END_ESSENCE.get()), new ItemStack(Blocks.END_STONE));
        LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        // Two blocks east of the end site, near enough for the strike to count there.
        lightning.setPos(bolt.getX() + 2.5, bolt.getY(), bolt.getZ() + 0.5);
        level.addFreshEntity(lightning);

        // 12 ticks is more than the 5 ticks a new stack waits before it is used.
        server.runTicks(12);
        assertEquals(1, count(water, ModRegistry.SCULKUM_INGOT.get()));
        // One essence and both sculk are used up for one ingot.
        assertEquals(0, count(water, Item.byBlock(Blocks.SCULK)) + count(water, ModRegistry.SCULK_ESSENCE.get()));
        assertEquals(1, count(fire, ModRegistry.NETHERIUM_INGOT.get()));
        // Both nether essences are used for one ingot.
        assertEquals(0, count(fire, ModRegistry.NETHER_ESSENCE.get()));
        assertEquals(1, count(grass, ModRegistry.NATURE_INGOT.get()));
        assertEquals(1, count(bolt, ModRegistry.ENDERIUM_INGOT.get()));
    }

    @Test
    void worldcraftUsesOnlyTheNeededCountsAndMissingFreshOrDryIngredientsWait() {
        BlockPos dry = site(new BlockPos(200, 100, 400), Blocks.AIR, new ItemStack(ModRegistry.SCULK_ESSENCE.get()), sculk(2));
        BlockPos water = site(new BlockPos(220, 100, 400), Blocks.WATER, new ItemStack(ModRegistry.SCULK_ESSENCE.get()), sculk(1));
        server.runTicks(12);
        // The air site has no water, and the water site has only one sculk of the two needed, so
        // neither makes an ingot.
        assertEquals(0, count(dry, ModRegistry.SCULKUM_INGOT.get()) + count(water, ModRegistry.SCULKUM_INGOT.get()));

        // A stack younger than 5 ticks is not used yet; then two of the five sculk go and one ingot comes.
        drop(water, sculk(4));
        // The new stack of four is under 5 ticks old, so the five sculk now at the water site
        // still make nothing.
        server.runTicks(4);
        assertEquals(0, count(water, ModRegistry.SCULKUM_INGOT.get()));
        server.runTicks(10);
        assertEquals(1, count(water, ModRegistry.SCULKUM_INGOT.get()));
        // Only the two needed sculk are used: 5 − 2 = 3 remain.
        assertEquals(3, count(water, Item.byBlock(Blocks.SCULK)));
    }

    // ── Essences ──

    private static void stand(BlockPos at, float xRot, Item item, int count) {
        // The empty set makes the coordinates absolute; yaw is 0 for every stand, and xRot 90
        // looks straight down while 0 looks level.
        player.teleportTo(level, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, Set.of(), 0f, xRot, false);
        player.setItemInHand(HAND, new ItemStack(item, count));
    }

    @Test
    void natureEssenceBoneMealsGrassAddsConfiguredSaplingsAndGrowsCrops() {
        // Only birch is a configured sapling, and its chance is 1, so any extra sapling that
        // appears is birch.
        ServerConfig.NATURE_SAPLINGS.set(List.of("minecraft:birch_sapling"));
        ServerConfig.NATURE_FLOWERS.set(List.of());
        ServerConfig.NATURE_SAPLING_CHANCE.set(1.0);
        stand(new BlockPos(100, 101, 590), 0f, ModRegistry.NATURE_ESSENCE.get(), 8);
        int used = 0, saplings = 0;
        // Each use has six 50% tries at a bonus plant, so a few patches make one all but certain.
        for (; used < 5 && saplings == 0; used++) {
            BlockPos grass = new BlockPos(100 + 20 * used, 100, 600);
            // A fresh 9×9 grass patch, 20 blocks east of the last one.
            fill(grass.offset(-4, 0, -4), grass.offset(4, 0, 4), Blocks.GRASS_BLOCK);
            player.gameMode.useItemOn(HAND, grass, Direction.UP);
            // Every use must grow some plant in the 7×7×7 cube above the clicked grass.
            assertTrue(count(grass.above(), 3, Blocks.SHORT_GRASS) + count(grass.above(), 3, Blocks.POPPY)
                    + count(grass.above(), 3, Blocks.DANDELION) > 0);
            saplings = count(grass.above(), 3, Blocks.BIRCH_SAPLING);
        }
        assertTrue(saplings > 0);
        assertEquals(8 - used, player.getItemInHand(HAND).getCount());

        BlockPos wheat = new BlockPos(200, 101, 600);
        level.setBlock(wheat.below(), Blocks.FARMLAND.defaultBlockState(), 3);
        level.setBlock(wheat, Blocks.WHEAT.defaultBlockState(), 3);
        player.gameMode.useItemOn(HAND, wheat, Direction.UP);
        // Fresh wheat is age 0, so one use must grow it at least two stages.
        assertTrue(level.getBlockState(wheat).getValue(CropBlock.AGE) >= 2);
    }

    @Test
    void sculkEssenceThrownNearWaterTurnsGrassAndDirtInRadiusToSculk() {
        // A chance of 1 makes every eligible block convert, so the count below is exact.
        ServerConfig.SCULK_CONVERT_CHANCE.set(1.0);
        BlockPos wet = new BlockPos(100, 100, 800), dry = new BlockPos(140, 100, 800);
        for (BlockPos c : List.of(wet, dry)) {
            // Two identical 11×11 grass patches over dirt; only wet gets water, which replaces the
            // grass block just east of its centre.
            fill(c.offset(-5, 0, -5), c.offset(5, 0, 5), Blocks.GRASS_BLOCK);
            fill(c.offset(-5, -1, -5), c.offset(5, -1, 5), Blocks.DIRT);
        }
        level.setBlock(wet.relative(Direction.EAST), Blocks.WATER.defaultBlockState(), 3);
        // Thrown straight down at the ground under the player's feet.
        for (BlockPos c : List.of(wet, dry)) {
            // One block above the centre, looking straight down with two essences in hand.
            stand(c.above(), 90f, ModRegistry.SCULK_ESSENCE.get(), 2);
            player.gameMode.useItem(HAND);
            // One essence is spent per throw.
            assertEquals(1, player.getItemInHand(HAND).getCount());
            // Five ticks for the throw to land before the next patch.
            server.runTicks(5);
        }
        // It hits the grass's top face, so the scan (radius 3, one layer up and down) centres on the air above:
        // 7x7 of grass, less the water.
        assertEquals(48, count(wet, 5, Blocks.SCULK));
        // No water near the dry patch, so nothing converts there.
        assertEquals(0, count(dry, 5, Blocks.SCULK));
    }

    @Test
    void endEssenceTeleportsTheThrowerWhereItLandsOrSpawnsAnEnderman() {
        // An 11-wide, 9-tall stone wall at z 1010, 10 blocks ahead of each start, since yaw 0
        // faces +z.
        for (int x : new int[]{100, 200}) fill(new BlockPos(x - 5, 98, 1010), new BlockPos(x + 5, 106, 1010), Blocks.STONE);
        // With chance 0 the throw can only teleport.
        ServerConfig.END_ENDERMAN_CHANCE.set(0.0);
        stand(new BlockPos(100, 100, 1000), 0f, ModRegistry.END_ESSENCE.get(), 1);
        player.gameMode.useItem(HAND);
        server.runTicks(10);
        // The player ends at the wall, past z 1009 and still within one block of the starting x.
        assertTrue(player.getZ() > 1009 && Math.abs(player.getX() - 100.5) < 1, player.position().toString());

        ServerConfig.END_ENDERMAN_CHANCE.set(1.0);
        stand(new BlockPos(200, 100, 1000), 0f, ModRegistry.END_ESSENCE.get(), 1);
        player.gameMode.useItem(HAND);
        server.runTicks(10);
        // With chance 1 the player stays at the starting z of 1000.5.
        assertEquals(1000.5, player.getZ());
        // One enderman within 3 blocks of where the throw met the wall.
        assertEquals(1, level.getEntitiesOfClass(EnderMan.class, new AABB(new BlockPos(200, 100, 1010)).inflate(3)).size());
    }

    @Test
    void netherEssenceEatenGivesFireResistance() {
        stand(new BlockPos(100, 100, 1200), 0f, ModRegistry.NETHER_ESSENCE.get(), 2);
        // Use starts eating; the effect is absent after 31 ticks and present after 33.
        player.gameMode.useItem(HAND);
        server.runTicks(31);
        assertFalse(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        server.runTicks(2);
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        // One of the two essences was eaten.
        assertEquals(1, player.getItemInHand(HAND).getCount());
    }
}
