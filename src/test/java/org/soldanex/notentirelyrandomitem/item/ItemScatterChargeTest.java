/*
 * Boots a dedicated-server host with one player and checks the mod's creative tab, then what a
 * scatter charge does once placed from its item and powered. The helper places each charge through
 * the player's item use, confirms the block entity kept the item's category, then places a
 * redstone block against the charge's east face. The fill has already happened when that helper
 * returns, since results are read without running ticks. Filled blocks are counted in a cube
 * around the charge, and the sounds and particles the level recorded are compared with their sizes
 * from before the blast. Server limits are static and are put back after each test.
 */
package org.soldanex.notentirelyrandomitem.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.ScatterChargeBlockEntity;
import org.soldanex.notentirelyrandomitem.block.ScatterChargeCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.ScatterChargeItem;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

/** The creative tab, and scatter charges placed from their item and set off by redstone. */
class ItemScatterChargeTest {

    /**
     * Shared by every test; each test works in its own far-apart region of the one level.
     */
    private static ServerPlayer player;
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        player = TestHost.join(TestHost.boot(), "Steve", 2);
        level = player.level();
    }

    @AfterEach
    void resetConfig() {
        // Restores the limits the tests lower, so later tests see radius 16 and 800 blocks.
        ServerConfig.SCATTER_CHARGE_MAX_RADIUS.set(16);
        ServerConfig.SCATTER_CHARGE_MAX_BLOCKS.set(800);
    }

    /** The player places a charge of the category on top of floor (stone unless set), then a redstone block beside it. */
    private static BlockPos placeAndPower(BlockPos floor, String category) {
        // Only an empty floor cell gets stone, so a prepared floor such as the grass patch is
        // kept.
        if (level.getBlockState(floor).isAir()) level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, ScatterChargeItem.forCategory(category));
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, floor, Direction.UP);
        BlockPos charge = floor.above();
        // Confirms the category on the item was carried onto the placed block entity before
        // powering.
        assertEquals(category, ((ScatterChargeBlockEntity) level.getBlockEntity(charge)).getCategoryId());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.REDSTONE_BLOCK));
        // Placing against the east face puts the redstone block directly beside the charge, which
        // powers it.
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, charge, Direction.EAST);
        return charge;
    }

    private static int count(BlockPos centre, int r, Block block) {
        int n = 0;
        // Scans a cube of side 2r + 1, e.g. 343 cells for r = 3, which holds the whole radius-2
        // sphere.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
            if (level.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    @Test
    void creativeTabListsMachinesChargesEssencesIngotsThenMatterByName() {
        var tab = NotEntirelyRandomItem.MAIN_TAB.get();
        assertEquals("Not Entirely Random Item", tab.getDisplayName().getString());
        List<ItemStack> items = tab.getDisplayItems();
        // Names are compared as rendered, so the expected order depends on the language file's
        // names as well as on the tab's order.
        assertEquals(List.of("Void Miner", "Give Controller", "Tier Recycler", "Block Spawner", "Liquid Spawner", "Mob Spawner",
                "Display Panel", "Smart Frame", "Nature Scatter Charge", "Cave Scatter Charge", "Nether Scatter Charge",
                "End Scatter Charge", "Sculk Scatter Charge", "Nature Essence", "Decay Essence", "Sculk Essence",
                "Ancient Essence", "Nether Essence", "End Essence", "Ancient Ingot", "Decay Ingot", "Enderium Ingot",
                "Nature Ingot", "Netherium Ingot", "Sculkum Ingot", "Unstable Matter"),
                items.stream().map(s -> s.getItem().getName(s).getString()).toList());
        // Every charge in the tab names a category the mod ships.
        items.subList(8, 13).forEach(s -> assertNotNull(
                ScatterChargeCategoryRegistry.INSTANCE.findById(s.get(ModRegistry.SCATTER_CHARGE_CATEGORY.get()))));
    }

    @Test
    void poweredChargeFillsAirWithItsCategoryWhereThePlantsSurviveThenGoes() {
        // A separate region keeps this fill clear of blocks from other tests in the shared level.
        BlockPos floor = new BlockPos(200, 100, 200);
        // An 11 x 11 grass floor reaches every cell of the 9 x 9 area checked below.
        for (BlockPos p : BlockPos.betweenClosed(floor.offset(-5, 0, -5), floor.offset(5, 0, 5))) {
            level.setBlock(p, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
        // Sizes before the blast, so only events from this charge are inspected.
        int sounds = level.sounds.size(), particles = level.particles.size();
        BlockPos charge = placeAndPower(floor, "notentirelyrandomitem:nature");

        // The charge itself is gone once it has gone off.
        assertTrue(level.getBlockState(charge).isAir());
        Set<Block> nature = Set.of(Blocks.SHORT_GRASS, Blocks.POPPY, Blocks.DANDELION, Blocks.OAK_SAPLING);
        int plants = 0;
        for (BlockPos p : BlockPos.betweenClosed(charge.offset(-4, -4, -4), charge.offset(4, 4, 4))) {
            Block b = level.getBlockState(p).getBlock();
            // The floor, the powering block and air are skipped; anything else must be one of the
            // nature plants.
            if (b == Blocks.AIR || b == Blocks.GRASS_BLOCK || b == Blocks.REDSTONE_BLOCK) continue;
            assertTrue(nature.contains(b), b.toString());
            // Plants only go where they can live: on the grass, never in the air above.
            assertTrue(level.getBlockState(p.below()).is(Blocks.GRASS_BLOCK), p.toString());
            plants++;
        }
        assertTrue(plants > 0);
        // Only sounds recorded after the blast are searched.
        assertTrue(level.sounds.subList(sounds, level.sounds.size()).stream().anyMatch(s -> s.sound() == SoundEvents.GENERIC_EXPLODE));
        assertTrue(level.particles.size() > particles);
    }

    @Test
    void fillIsASphereCappedByMaxRadiusAndMaxBlocksAndAnUnknownCategoryDoesNothing() {
        // Sculk: radius 3, fill chance 1. Capped to radius 2, the 33 offsets with dx²+dy²+dz² <= 4 less the charge, the
        // floor and the redstone block are filled.
        ServerConfig.SCATTER_CHARGE_MAX_RADIUS.set(2);
        BlockPos a = placeAndPower(new BlockPos(300, 99, 300), "notentirelyrandomitem:sculk");
        // Counting in radius 3 also shows nothing beyond the radius-2 cap was filled.
        assertEquals(30, count(a, 3, Blocks.SCULK));
        // Squared distances: (2,0,0) is 4 and (1,1,1) is 3, both inside the cap; (2,1,0) is 5,
        // outside it.
        assertTrue(level.getBlockState(a.offset(2, 0, 0)).is(Blocks.SCULK));
        assertTrue(level.getBlockState(a.offset(1, 1, 1)).is(Blocks.SCULK));
        assertTrue(level.getBlockState(a.offset(2, 1, 0)).isAir());

        // The radius cap is still 2 here, so the 10-block cap stops the fill short of the 30 cells
        // it would otherwise reach.
        ServerConfig.SCATTER_CHARGE_MAX_BLOCKS.set(10);
        BlockPos b = placeAndPower(new BlockPos(400, 99, 400), "notentirelyrandomitem:sculk");
        assertEquals(10, count(b, 3, Blocks.SCULK));

        // An unknown category leaves the charge block in place even when powered, and places
        // nothing.
        BlockPos c = placeAndPower(new BlockPos(500, 99, 500), "notentirelyrandomitem:nope");
        assertTrue(level.getBlockState(c).is(ModRegistry.SCATTER_CHARGE_BLOCK.get()));
        assertEquals(0, count(c, 3, Blocks.SCULK));
    }
}
