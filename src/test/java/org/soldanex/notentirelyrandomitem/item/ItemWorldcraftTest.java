package org.soldanex.notentirelyrandomitem.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;

/** Worldcraft: dropped ingredients under a recipe's condition become its result. */
class ItemWorldcraftTest {

    private static MinecraftServer server;
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        server = TestHost.boot();
        level = server.overworld();
    }

    /** Sets ground under at and the block at at, then drops the stacks there. */
    private static BlockPos site(BlockPos at, Block ground, Block here, ItemStack... stacks) {
        level.setBlock(at.below(), ground.defaultBlockState(), 3);
        level.setBlock(at, here.defaultBlockState(), 3);
        BlockPos drop = here == Blocks.WATER || here == Blocks.AIR ? at : at.above();
        for (ItemStack s : stacks) level.addFreshEntity(new ItemEntity(level, drop.getX() + 0.5, drop.getY(), drop.getZ() + 0.5, s));
        return drop;
    }

    private static ItemStack sculk(int n) { return new ItemStack(Item.byBlock(Blocks.SCULK), n); }

    private static int count(BlockPos at, Item item) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(2), e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void eachConditionTurnsItsDroppedIngredientsIntoTheResult() {
        BlockPos water = site(new BlockPos(100, 100, 100), Blocks.STONE, Blocks.WATER,
                new ItemStack(ModRegistry.SCULK_ESSENCE.get()), sculk(2));
        BlockPos fire = site(new BlockPos(120, 100, 100), Blocks.STONE, Blocks.FIRE,
                new ItemStack(ModRegistry.NETHER_ESSENCE.get(), 2));
        BlockPos grass = site(new BlockPos(140, 99, 100), Blocks.STONE, Blocks.GRASS_BLOCK,
                new ItemStack(ModRegistry.NATURE_ESSENCE.get()), new ItemStack(Blocks.OAK_SAPLING));
        BlockPos bolt = site(new BlockPos(160, 100, 100), Blocks.STONE, Blocks.AIR,
                new ItemStack(ModRegistry.END_ESSENCE.get()), new ItemStack(Blocks.END_STONE));
        LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        lightning.setPos(bolt.getX() + 2.5, bolt.getY(), bolt.getZ() + 0.5);
        level.addFreshEntity(lightning);

        server.runTicks(12);
        assertEquals(1, count(water, ModRegistry.SCULKUM_INGOT.get()));
        assertEquals(0, count(water, Item.byBlock(Blocks.SCULK)) + count(water, ModRegistry.SCULK_ESSENCE.get()));
        assertEquals(1, count(fire, ModRegistry.NETHERIUM_INGOT.get()));
        assertEquals(0, count(fire, ModRegistry.NETHER_ESSENCE.get()));
        assertEquals(1, count(grass, ModRegistry.NATURE_INGOT.get()));
        assertEquals(1, count(bolt, ModRegistry.ENDERIUM_INGOT.get()));
        assertEquals(0, count(bolt, ModRegistry.END_ESSENCE.get()));
    }

    @Test
    void onlyTheNeededCountsAreUsedAndMissingFreshOrDryIngredientsWait() {
        // Out of water nothing happens.
        BlockPos dry = site(new BlockPos(200, 100, 100), Blocks.STONE, Blocks.AIR,
                new ItemStack(ModRegistry.SCULK_ESSENCE.get()), sculk(2));
        // One sculk of the two needed is not enough.
        BlockPos water = site(new BlockPos(220, 100, 100), Blocks.STONE, Blocks.WATER,
                new ItemStack(ModRegistry.SCULK_ESSENCE.get()), sculk(1));
        server.runTicks(12);
        assertEquals(0, count(dry, ModRegistry.SCULKUM_INGOT.get()) + count(water, ModRegistry.SCULKUM_INGOT.get()));

        // A stack younger than 5 ticks is not used yet; then two of the five sculk go and one ingot comes.
        level.addFreshEntity(new ItemEntity(level, water.getX() + 0.5, water.getY(), water.getZ() + 0.5, sculk(4)));
        server.runTicks(4);
        assertEquals(0, count(water, ModRegistry.SCULKUM_INGOT.get()));
        server.runTicks(10);
        assertEquals(1, count(water, ModRegistry.SCULKUM_INGOT.get()));
        assertEquals(3, count(water, Item.byBlock(Blocks.SCULK)));
        assertEquals(0, count(water, ModRegistry.SCULK_ESSENCE.get()));
    }
}
