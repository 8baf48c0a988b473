package org.soldanex.notentirelyrandomitem.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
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

/** The essences as a player uses them: on grass and crops, thrown, and eaten. */
class ItemEssenceTest {

    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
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
        for (BlockPos p : BlockPos.betweenClosed(from, to)) level.setBlock(p, block.defaultBlockState(), 3);
    }

    private static void stand(BlockPos at, float yRot, float xRot, Item item, int count) {
        player.teleportTo(level, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, Set.of(), yRot, xRot, false);
        player.setItemInHand(HAND, new ItemStack(item, count));
    }

    private static int count(BlockPos centre, int r, Block block) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
            if (level.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    @Test
    void natureEssenceBoneMealsGrassAddsConfiguredSaplingsAndGrowsCrops() {
        ServerConfig.NATURE_SAPLINGS.set(List.of("minecraft:birch_sapling"));
        ServerConfig.NATURE_FLOWERS.set(List.of());
        ServerConfig.NATURE_SAPLING_CHANCE.set(1.0);
        stand(new BlockPos(100, 101, 90), 0f, 0f, ModRegistry.NATURE_ESSENCE.get(), 8);
        int used = 0, saplings = 0;
        // Each use has six 50% tries at a bonus plant, so a few patches make one all but certain.
        for (; used < 5 && saplings == 0; used++) {
            BlockPos grass = new BlockPos(100 + 20 * used, 100, 100);
            fill(grass.offset(-4, 0, -4), grass.offset(4, 0, 4), Blocks.GRASS_BLOCK);
            player.gameMode.useItemOn(HAND, grass, Direction.UP);
            assertTrue(count(grass.above(), 3, Blocks.SHORT_GRASS) + count(grass.above(), 3, Blocks.POPPY)
                    + count(grass.above(), 3, Blocks.DANDELION) > 0);
            saplings = count(grass.above(), 3, Blocks.BIRCH_SAPLING);
        }
        assertTrue(saplings > 0);
        assertEquals(8 - used, player.getItemInHand(HAND).getCount());
        ServerConfig.NATURE_SAPLINGS.set(ServerConfig.NATURE_SAPLINGS.getDefault());
        ServerConfig.NATURE_FLOWERS.set(ServerConfig.NATURE_FLOWERS.getDefault());
        ServerConfig.NATURE_SAPLING_CHANCE.set(0.4);

        BlockPos wheat = new BlockPos(200, 101, 100);
        level.setBlock(wheat.below(), Blocks.FARMLAND.defaultBlockState(), 3);
        level.setBlock(wheat, Blocks.WHEAT.defaultBlockState(), 3);
        player.gameMode.useItemOn(HAND, wheat, Direction.UP);
        assertTrue(level.getBlockState(wheat).getValue(CropBlock.AGE) >= 2);
    }

    @Test
    void sculkEssenceThrownNearWaterTurnsGrassAndDirtInRadiusToSculk() {
        ServerConfig.SCULK_CONVERT_CHANCE.set(1.0);
        BlockPos wet = new BlockPos(100, 100, 300), dry = new BlockPos(140, 100, 300);
        for (BlockPos c : List.of(wet, dry)) {
            fill(c.offset(-5, 0, -5), c.offset(5, 0, 5), Blocks.GRASS_BLOCK);
            fill(c.offset(-5, -1, -5), c.offset(5, -1, 5), Blocks.DIRT);
        }
        level.setBlock(wet.east(), Blocks.WATER.defaultBlockState(), 3);
        // Thrown straight down at the ground under the player's feet.
        for (BlockPos c : List.of(wet, dry)) {
            stand(c.above(), 0f, 90f, ModRegistry.SCULK_ESSENCE.get(), 2);
            player.gameMode.useItem(HAND);
            assertEquals(1, player.getItemInHand(HAND).getCount());
            server.runTicks(5);
        }
        // Radius 3 around the hit, one layer up and down: 7x7 of grass and of dirt, less the water.
        assertEquals(97, count(wet, 5, Blocks.SCULK));
        assertTrue(level.getBlockState(wet.offset(3, -1, 3)).is(Blocks.SCULK));
        assertTrue(level.getBlockState(wet.offset(4, 0, 0)).is(Blocks.GRASS_BLOCK));
        assertEquals(0, count(dry, 5, Blocks.SCULK));
        ServerConfig.SCULK_CONVERT_CHANCE.set(0.65);
    }

    @Test
    void endEssenceTeleportsTheThrowerWhereItLandsOrSpawnsAnEnderman() {
        for (int x : new int[]{100, 200}) fill(new BlockPos(x - 5, 98, 510), new BlockPos(x + 5, 106, 510), Blocks.STONE);
        ServerConfig.END_ENDERMAN_CHANCE.set(0.0);
        stand(new BlockPos(100, 100, 500), 0f, 0f, ModRegistry.END_ESSENCE.get(), 1);
        player.gameMode.useItem(HAND);
        server.runTicks(10);
        assertTrue(player.getZ() > 509 && Math.abs(player.getX() - 100.5) < 1, player.position().toString());

        ServerConfig.END_ENDERMAN_CHANCE.set(1.0);
        stand(new BlockPos(200, 100, 500), 0f, 0f, ModRegistry.END_ESSENCE.get(), 1);
        player.gameMode.useItem(HAND);
        server.runTicks(10);
        assertEquals(500.5, player.getZ());
        assertEquals(1, level.getEntitiesOfClass(EnderMan.class, new AABB(new BlockPos(200, 100, 510)).inflate(3)).size());
        ServerConfig.END_ENDERMAN_CHANCE.set(0.1);
    }

    @Test
    void netherEssenceEatenGivesFireResistance() {
        stand(new BlockPos(100, 100, 700), 0f, 0f, ModRegistry.NETHER_ESSENCE.get(), 2);
        player.gameMode.useItem(HAND);
        server.runTicks(31);
        assertFalse(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        server.runTicks(2);
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        assertEquals(1, player.getItemInHand(HAND).getCount());
    }
}
