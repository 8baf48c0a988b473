/*
 * Drives the mob spawner through SpawnerRig on a booted server. Each test builds a room behind the
 * machine at (0,129,-12), hangs an icon item in its Smart Frame, then ticks the server and counts
 * the Mob entities that mobs() finds. The icon sets what spawns and what the spawn needs. Grass
 * gives farm animals in a bright room. Mossy cobblestone needs a dark room fed with rotten flesh
 * through the side. Sculk gives a warden paid for with stored energy. Results are read from the
 * frame's MachineStatus, particles, advancements and the machine's handlers.
 */
package org.soldanex.notentirelyrandomitem.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

/** The mob spawner at (0,129,-12) faces north; its room lies behind it, floor at y 128 over x -1..1, z -11..-9. */
class SpawnerMobTest {

    /**
     * The box covers the room's three-by-three floor (x -1..1, z -11..-9), from y 129 (the block
     * above the floor) up to y 133. Item entities and the player are not Mobs, so only spawned
     * creatures are counted.
     */
    private static List<Mob> mobs(SpawnerRig rig) {
        return rig.level.getEntitiesOfClass(Mob.class, new AABB(-2, 129, -11, 2, 133, -8));
    }

    @Test
    void mobSpawnerSpawnsCategoryMobsInTheRoomUpToMaxMobs() {
        SpawnerRig rig = new SpawnerRig();
        // A 20-tick interval keeps the later attempts within a short runTicks.
        ServerConfig.MOB_SPAWNER_INTERVAL_TICKS.set(20);
        rig.fill(Blocks.GRASS_BLOCK, -1, 128, -11, 1, 128, -9); // open sky: bright
        BlockPos spawner = rig.place(ModRegistry.MOB_SPAWNER_ITEM.get(), "grass_block");

        // A single tick already yields a mob, so the first attempt does not wait a full interval.
        rig.server.tickServer();
        assertEquals(1, mobs(rig).size());
        Mob mob = mobs(rig).get(0);
        assertTrue(List.of(EntityType.COW, EntityType.SHEEP, EntityType.PIG, EntityType.CHICKEN).contains(mob.getType()));
        assertEquals(EntitySpawnReason.SPAWNER, mob.getSpawnReason());
        // Y 129 is the block on top of the grass at y 128, so the mob stands on the room floor,
        // not at the spawner.
        assertEquals(129, mob.blockPosition().getY());
        assertTrue(rig.particles(ParticleTypes.PORTAL) > 0);
        assertTrue(rig.earned("neri/mob_spawner", "granted") && rig.earned("neri/full_line", "mob"));
        assertEquals(MachineStatus.OK, rig.frame(spawner).getMachineStatus());

        // After the first attempt, 80 ticks at a 20-tick interval give four more attempts. Three
        // of them spawn, reaching four mobs, and the last one meets a full room, which turns the
        // frame to WARN.
        rig.server.runTicks(20 * 4); // max_mobs 4: the fifth attempt finds the room full
        assertEquals(4, mobs(rig).size());
        assertEquals(MachineStatus.WARN, rig.frame(spawner).getMachineStatus());
    }

    @Test
    void roomNeedsTheSizeTheAirHeightAndTheLight() {
        SpawnerRig rig = new SpawnerRig();
        // The floor is two rows deep instead of three, so the size check fails on its own.
        rig.fill(Blocks.GRASS_BLOCK, -1, 128, -11, 1, 128, -10); // 3 x 2: too short
        BlockPos spawner = rig.place(ModRegistry.MOB_SPAWNER_ITEM.get(), "grass_block");
        rig.server.runTicks(200); // the room is looked at again every 200 ticks
        assertEquals(MachineStatus.WARN, rig.frame(spawner).getMachineStatus());

        rig.fill(Blocks.GRASS_BLOCK, -1, 128, -9, 1, 128, -9);
        // With grass at 128, air at 129 and stone at 130, this one column has a single block of
        // headroom.
        rig.fill(Blocks.STONE, 1, 130, -10, 1, 130, -10); // one column with a single block of air
        rig.server.runTicks(200);
        // Clearing that stone first leaves the roof at y 131 as the only limit: two blocks of air
        // over every floor block.
        rig.fill(Blocks.AIR, 1, 130, -10, 1, 130, -10);
        rig.fill(Blocks.STONE, -1, 131, -11, 1, 131, -9); // roofed: two of air, but dark
        rig.server.runTicks(200);
        // Neither the one-block column nor the dark roofed room produced a mob.
        assertEquals(0, mobs(rig).size());

        rig.fill(Blocks.GLOWSTONE, 0, 131, -10, 0, 131, -10); // a light in the roof makes it bright
        rig.server.runTicks(200);
        assertFalse(mobs(rig).isEmpty());
    }

    @Test
    void fuelGoesInFromTheSidesWrongFuelComesOutAtTheBottomAndIsDroppedOnBreaking() {
        SpawnerRig rig = new SpawnerRig();
        rig.fill(Blocks.COBBLESTONE, -1, 128, -11, 1, 128, -9);
        rig.fill(Blocks.STONE, -1, 131, -11, 1, 131, -9); // dark
        BlockPos spawner = rig.place(ModRegistry.MOB_SPAWNER_ITEM.get(), "mossy_cobblestone"); // fuel: rotten flesh
        ResourceHandler<ItemResource> side = rig.cap(Capabilities.Item.BLOCK, spawner, Direction.EAST);
        ResourceHandler<ItemResource> bottom = rig.cap(Capabilities.Item.BLOCK, spawner, Direction.DOWN);
        ItemResource dirt = ItemResource.of(new ItemStack(SpawnerRig.item("dirt")));

        // The side face takes dirt although it is not this icon's fuel, while the bottom face
        // refuses every insert.
        assertEquals(5, move(side, dirt, 5, true));
        assertEquals(0, move(bottom, dirt, 5, true));
        // One tick moves the dirt out of the fuel slot. The side then yields none of it and the
        // bottom gives back all five.
        rig.server.tickServer();
        assertEquals(0, mobs(rig).size());
        assertEquals(MachineStatus.WARN, rig.frame(spawner).getMachineStatus());
        assertEquals(0, move(side, dirt, 5, false));
        assertEquals(5, move(bottom, dirt, 64, false));

        assertEquals(3, move(side, ItemResource.of(new ItemStack(Items.ROTTEN_FLESH)), 3, true));
        // Three pieces of rotten flesh go in, one is burned for the single mob, and two remain in
        // slot 0.
        rig.server.runTicks(60); // the failed attempt retries in 60 ticks
        assertEquals(1, mobs(rig).size());
        assertEquals(EntitySpawnReason.SPAWNER, mobs(rig).get(0).getSpawnReason());
        assertEquals(2, side.getAmountAsLong(0));

        // Breaking the machine drops the remaining fuel as one stack of 2 next to it.
        rig.player.gameMode.destroyBlock(spawner);
        assertTrue(rig.level.getEntitiesOfClass(ItemEntity.class, new AABB(spawner).inflate(1)).stream()
                .anyMatch(e -> e.getItem().is(Items.ROTTEN_FLESH) && e.getItem().getCount() == 2));
    }

    @Test
    void wardensSpawnWithTheTriggeredReasonAndSculkSouls() {
        SpawnerRig rig = new SpawnerRig();
        ServerConfig.MOB_SPAWNER_INTERVAL_TICKS.set(20);
        TestHost.run(rig.player, "neri stage set 3");
        rig.fill(Blocks.SCULK, -1, 128, -11, 1, 128, -9);
        rig.fill(Blocks.STONE, -1, 132, -11, 1, 132, -9); // three of air, dark
        BlockPos spawner = rig.place(ModRegistry.MOB_SPAWNER_ITEM.get(), "sculk"); // energy_cost 500, max_mobs 1
        EnergyHandler energy = rig.cap(Capabilities.Energy.BLOCK, spawner, Direction.UP);
        // Each 1000 is offered in its own root transaction and committed; closing an uncommitted
        // transaction rolls its insert back.
        for (int i = 0; i < 3; i++) {
            try (Transaction tx = Transaction.openRoot()) {
                energy.insert(1000, tx);
                tx.commit();
            }
        }

        rig.server.tickServer();
        assertEquals(1, mobs(rig).size());
        assertEquals(EntityType.WARDEN, mobs(rig).get(0).getType());
        assertEquals(EntitySpawnReason.TRIGGERED, mobs(rig).get(0).getSpawnReason());
        assertTrue(rig.particles(ParticleTypes.SCULK_SOUL) > 0);
        // The spawn draws its cost from the energy buffer; 100 is left after the single warden.
        assertEquals(100, energy.getAmountAsLong());
        rig.server.runTicks(20);
        // With max_mobs 1, the attempt 20 ticks later finds the warden already there and adds
        // none.
        assertEquals(1, mobs(rig).size());
    }

    /**
     * Moves up to amount items through slot 0 in one committed root transaction and returns the
     * count actually moved, which is 0 when the face refuses.
     */
    private static int move(ResourceHandler<ItemResource> handler, ItemResource res, int amount, boolean insert) {
        try (Transaction tx = Transaction.openRoot()) {
            int moved = insert ? handler.insert(0, res, amount, tx) : handler.extract(0, res, amount, tx);
            tx.commit();
            return moved;
        }
    }
}
