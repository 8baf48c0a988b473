/*
 * Tests the liquid spawner, which fills the 3x3 layer above it with source blocks one per
 * interval. The second test covers an energy shortfall: the machine retries after 60 ticks and
 * spends its cost only when stored energy covers it. The sources helper counts source blocks of
 * one fluid in that layer, and the fill helper inserts energy in a committed transaction. Both
 * tests read the machine's status from the frame the rig reports.
 */
package org.soldanex.notentirelyrandomitem.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

class SpawnerLiquidTest {

    /** Source blocks of the fluid in the 3x3 layer above the spawner. */
    private static int sources(SpawnerRig rig, BlockPos spawner, Block fluid) {
        int n = 0;
        // Both the block and its fluid state are checked, so flowing liquid of the same block is
        // not counted.
        for (BlockPos p : BlockPos.betweenClosed(spawner.offset(-1, 1, -1), spawner.offset(1, 1, 1)))
            if (rig.level.getBlockState(p).is(fluid) && rig.level.getBlockState(p).getFluidState().isSource()) n++;
        return n;
    }

    @Test
    void liquidSpawnerFillsTheLayerAboveWithSourcesOnePerInterval() {
        SpawnerRig rig = new SpawnerRig();
        ServerConfig.LIQUID_SPAWNER_INTERVAL_TICKS.set(20);
        BlockPos spawner = rig.place(ModRegistry.LIQUID_SPAWNER_ITEM.get(), "water_bucket");

        // The first attempt, on tick 1, places one source.
        rig.server.tickServer();
        assertEquals(1, sources(rig, spawner, Blocks.WATER));
        assertTrue(rig.earned("neri/liquid_spawner", "granted") && rig.earned("neri/full_line", "liquid"));
        rig.server.runTicks(19);
        assertEquals(1, sources(rig, spawner, Blocks.WATER));
        // Attempts fall on ticks 21, 41, …, 161, adding 8 to reach 9 sources by tick 180, which
        // fills the layer.
        rig.server.runTicks(20 * 8);
        assertEquals(9, sources(rig, spawner, Blocks.WATER));
        assertEquals(MachineStatus.OK, rig.frame(spawner).getMachineStatus());
        rig.server.tickServer(); // the tenth attempt finds the layer full
        assertEquals(MachineStatus.WARN, rig.frame(spawner).getMachineStatus());
    }

    @Test
    void energyShortfallRetriesIn60TicksAndTakesTheCostOnlyWhenCovered() {
        SpawnerRig rig = new SpawnerRig();
        // The stage is raised before placing, since the lava category needs it.
        TestHost.run(rig.player, "neri stage set 2");
        BlockPos spawner = rig.place(ModRegistry.LIQUID_SPAWNER_ITEM.get(), "lava_bucket"); // energy_cost 300
        // Energy is inserted through the east face's capability.
        EnergyHandler energy = rig.cap(Capabilities.Energy.BLOCK, spawner, Direction.EAST);

        // The first attempt finds no stored energy, so the machine warns and schedules a retry 60
        // ticks later.
        rig.server.tickServer();
        assertEquals(MachineStatus.WARN, rig.frame(spawner).getMachineStatus());
        assertEquals(200, fill(energy)); // the max receive per call
        // The retry on tick 61 still holds 200, under the cost of 300, so no lava appears, no
        // energy is taken, and the next retry falls on tick 121.
        rig.server.runTicks(60);
        assertEquals(0, sources(rig, spawner, Blocks.LAVA));
        assertEquals(200, energy.getAmountAsLong());
        // A second fill brings the store to 400.
        fill(energy);
        rig.server.runTicks(59);
        assertEquals(0, sources(rig, spawner, Blocks.LAVA));
        // Tick 121 covers the cost, placing one lava source and leaving 400 - 300 = 100.
        rig.server.tickServer();
        assertEquals(1, sources(rig, spawner, Blocks.LAVA));
        assertEquals(100, energy.getAmountAsLong());
    }

    private static int fill(EnergyHandler energy) {
        try (Transaction tx = Transaction.openRoot()) {
            // Asks for 1000 but gets only what the handler accepts in one call. The commit keeps
            // the insert, and the return value reports how much went in.
            int accepted = energy.insert(1000, tx);
            tx.commit();
            return accepted;
        }
    }
}
