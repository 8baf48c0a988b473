/*
 * Exercises the block spawner through a SpawnerRig. Each test sets the spawn interval in the
 * server config, lays dirt floors with fill, places spawners by category name, then ticks the
 * server. Each then counts the category's blocks in a box 15 wide and up to 7 above the spawner.
 * Assertions combine those counts with the status of the frame the rig reports, the locked stage,
 * white smoke and earned advancements. By the distances in the second test's comments, the rig's
 * default spawner stands over x 0, z -12, one block above the dirt layer at y 128.
 */
package org.soldanex.notentirelyrandomitem.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.BlockSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

class SpawnerBlockTest {

    /** Positions within 7 of the spawner (and up to 7 above it) that hold the stone category's blocks. */
    private static Set<BlockPos> placed(SpawnerRig rig, BlockPos spawner) {
        return placedOf(rig, spawner, Blocks.STONE, Blocks.COBBLESTONE);
    }

    private static Set<BlockPos> placedOf(SpawnerRig rig, BlockPos spawner, Block a, Block b) {
        Set<BlockPos> out = new HashSet<>();
        // The box is inclusive, covering -7..7 on x and z and 0..7 upward, 15 × 8 × 15 positions
        // in all.
        for (BlockPos p : BlockPos.betweenClosed(spawner.offset(-7, 0, -7), spawner.offset(7, 7, 7))) {
            BlockState s = rig.level.getBlockState(p);
            if (s.is(a) || s.is(b)) out.add(p);
        }
        return out;
    }

    @Test
    void blockSpawnerPlacesACategoryBlockEachInterval() {
        SpawnerRig rig = new SpawnerRig();
        // Set before placing, so the spawner uses a 40-tick interval from its first attempt.
        ServerConfig.SPAWNER_INTERVAL_TICKS.set(40);
        // A dirt floor reaching 7 blocks in each direction around the spawner's column, so every
        // spot in the 2..5 ring has ground.
        rig.fill(Blocks.DIRT, -7, 128, -19, 7, 128, -5);
        BlockPos spawner = rig.place(ModRegistry.BLOCK_SPAWNER_ITEM.get(), "cobblestone");

        // The first attempt comes on the first tick after placing.
        rig.server.tickServer();
        Set<BlockPos> first = placed(rig, spawner);
        assertEquals(1, first.size());
        BlockPos p = first.iterator().next();
        // Distance is measured in the horizontal plane only, by moving the spawner's column to the
        // placed block's height.
        double dist = Math.sqrt(p.distSqr(new BlockPos(spawner.getX(), p.getY(), spawner.getZ())));
        assertTrue(p.getY() == spawner.getY() && dist >= 2 && dist <= 5, p.toString());
        assertEquals(MachineStatus.OK, rig.frame(spawner).getMachineStatus());
        assertTrue(rig.earned("neri/block_spawner", "granted") && rig.earned("neri/full_line", "block"));
        assertTrue(!rig.earned("neri/full_line", "liquid"));

        // The 39 ticks that follow add nothing, and the 40th, tick 41 overall, places the second
        // block.
        rig.server.runTicks(39);
        assertEquals(1, placed(rig, spawner).size());
        rig.server.tickServer();
        assertEquals(2, placed(rig, spawner).size());
    }

    @Test
    void placementNeedsSturdyGroundBetween2AndRadiusAndAtMost6Above() {
        SpawnerRig rig = new SpawnerRig();
        ServerConfig.SPAWNER_INTERVAL_TICKS.set(20);
        // Relative to the spawner at x 0, z -12, these cells lie at horizontal distances 1 and 2.
        rig.fill(Blocks.DIRT, 1, 128, -12, 2, 128, -12);   // distance 1 (too near) and 2 (the nearest allowed)
        rig.fill(Blocks.DIRT, 3, 128, -16, 4, 128, -16);   // distance 5 (the radius) and 5.66 (outside the circle)
        rig.fill(Blocks.DIRT, 0, 128, -18, 0, 128, -18);   // distance 6, past the radius
        rig.fill(Blocks.GLASS, -3, 128, -12, -3, 128, -12); // not sturdy
        BlockPos spawner = rig.place(ModRegistry.BLOCK_SPAWNER_ITEM.get(), "cobblestone");

        // Fourteen attempts fill the two usable columns from the ground up to 6 above the spawner; the 15th finds nothing.
        rig.server.runTicks(20 * 14 + 1);
        // The usable cells are (2, 0) at distance 2 and (3, -4) at distance sqrt(9 + 16) = 5. Each
        // grows a column from the spawner's level up to 6 above it, 7 blocks each.
        Set<BlockPos> expected = new HashSet<>();
        for (int dy = 0; dy <= 6; dy++) {
            expected.add(spawner.offset(2, dy, 0));
            expected.add(spawner.offset(3, dy, -4));
        }
        assertEquals(expected, placed(rig, spawner));
        // The final attempt found no spot, so the machine warns.
        assertEquals(MachineStatus.WARN, rig.frame(spawner).getMachineStatus());
    }

    @Test
    void belowMinStageWarnsWithTheLockAndPastMaxStageIsOff() {
        SpawnerRig rig = new SpawnerRig();
        ServerConfig.SPAWNER_INTERVAL_TICKS.set(20);
        rig.fill(Blocks.DIRT, -7, 128, -19, 7, 128, -5);
        BlockPos suspicious = rig.place(ModRegistry.BLOCK_SPAWNER_ITEM.get(), "suspicious_sand"); // min_stage 2
        BlockPos stone = rig.place(ModRegistry.BLOCK_SPAWNER_ITEM.get(), "cobblestone", new BlockPos(0, 128, -30)); // max_stage 2
        var be = (BlockSpawnerBlockEntity) rig.level.getBlockEntity(suspicious);

        rig.server.runTicks(60);
        assertEquals(MachineStatus.WARN, rig.frame(suspicious).getMachineStatus());
        // The locked stage equals the category's min_stage of 2, while white smoke marks the idle,
        // not-OK machine.
        assertEquals(2, be.getLockedStage());
        assertTrue(rig.particles(ParticleTypes.WHITE_SMOKE) > 0);
        assertEquals(0, placedOf(rig, suspicious, Blocks.SUSPICIOUS_SAND, Blocks.SUSPICIOUS_GRAVEL).size());

        // Raising the stage to 3 unlocks the suspicious category, and the next tick places one
        // block with the explorer gift loot table.
        TestHost.run(rig.player, "neri stage set 3");
        rig.server.tickServer();
        Set<BlockPos> found = placedOf(rig, suspicious, Blocks.SUSPICIOUS_SAND, Blocks.SUSPICIOUS_GRAVEL);
        assertEquals(1, found.size());
        var brushable = (BrushableBlockEntity) rig.level.getBlockEntity(found.iterator().next());
        assertEquals("notentirelyrandomitem:gifts/explorer", brushable.getLootTable().identifier().toString());
        assertEquals(MachineStatus.OK, rig.frame(suspicious).getMachineStatus());
        // Past the stone category's max_stage the machine is off, with no lock to show.
        assertEquals(MachineStatus.OFF, rig.frame(stone).getMachineStatus());
        // -1 means no lock is shown.
        assertEquals(-1, ((BlockSpawnerBlockEntity) rig.level.getBlockEntity(stone)).getLockedStage());
        assertEquals(0, placed(rig, stone).size());
    }

    @Test
    void categoryKeepsToItsDimensionsAndBiomes(@TempDir Path pack) throws Exception {
        // A test pack adds two stone categories: one with a dirt icon limited to the overworld,
        // and one with a sand icon limited to forest biomes.
        Path dir = Files.createDirectories(pack.resolve("data/notentirelyrandomitem/block_categories"));
        Files.writeString(dir.resolve("overworld_only.json"),
                "{\"icon\": \"minecraft:dirt\", \"blocks\": [\"minecraft:stone\"], \"dimensions\": [\"minecraft:overworld\"]}");
        Files.writeString(dir.resolve("forest_only.json"),
                "{\"icon\": \"minecraft:sand\", \"blocks\": [\"minecraft:stone\"], \"biomes\": [\"minecraft:forest\"]}");
        SpawnerRig rig = new SpawnerRig(pack);
        ServerConfig.SPAWNER_INTERVAL_TICKS.set(20);
        // The spawner at x 100 sits in forest, past the plains square around spawn, and it gets
        // its own dirt floor.
        BlockPos forest = new BlockPos(100, 128, 0); // past the void's plains spawn square, in its forest
        rig.fill(Blocks.DIRT, -7, 128, -19, 7, 128, -5);
        rig.fill(Blocks.DIRT, 93, 128, -7, 107, 128, 7);
        // The dirt-icon category is overworld-only, so in the rig's level, which lies outside it,
        // the spawner is OFF.
        BlockPos dimension = rig.place(ModRegistry.BLOCK_SPAWNER_ITEM.get(), "dirt");
        // At z -30 the sand spawner stands in the spawn square's plains, outside its forest-only
        // category.
        BlockPos plains = rig.place(ModRegistry.BLOCK_SPAWNER_ITEM.get(), "sand", new BlockPos(0, 128, -30));
        BlockPos inForest = rig.place(ModRegistry.BLOCK_SPAWNER_ITEM.get(), "sand", forest);

        rig.server.runTicks(20);
        assertEquals(MachineStatus.OFF, rig.frame(dimension).getMachineStatus());
        assertEquals(MachineStatus.OFF, rig.frame(plains).getMachineStatus());
        assertEquals(0, placed(rig, dimension).size() + placed(rig, plains).size());
        assertEquals(MachineStatus.OK, rig.frame(inForest).getMachineStatus());
        // Only the spawner in forest runs, so it is OK and places one block in 20 ticks.
        assertEquals(1, placed(rig, inForest).size());
    }
}
