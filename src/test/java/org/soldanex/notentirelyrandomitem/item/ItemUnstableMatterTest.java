package org.soldanex.notentirelyrandomitem.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;

/** Dropped Unstable Matter eating blocks, glowing at 64 and imploding past it; its tooltip and glint. */
class ItemUnstableMatterTest {

    private static MinecraftServer server;
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        server = TestHost.boot();
        level = server.overworld();
    }

    private static ItemStack matter(int charge) {
        ItemStack s = new ItemStack(ModRegistry.UNSTABLE_MATTER.get());
        if (charge > 0) s.set(ModRegistry.VOID_CHARGE.get(), charge);
        return s;
    }

    /** A stack of the given charge dropped so it rests on the block at on. */
    private static ItemEntity drop(BlockPos on, int charge) {
        ItemEntity e = new ItemEntity(level, on.getX() + 0.5, on.getY() + 1, on.getZ() + 0.5, matter(charge));
        level.addFreshEntity(e);
        return e;
    }

    private static int charge(ItemEntity e) { return e.getItem().getOrDefault(ModRegistry.VOID_CHARGE.get(), 0); }

    private static void column(BlockPos top, Block... blocks) {
        for (int i = 0; i < blocks.length; i++) level.setBlock(top.below(i), blocks[i].defaultBlockState(), 3);
    }

    @Test
    void droppedMatterEatsTheBlockUnderItEachSecondOresByTagMoreButNeverObsidian() {
        BlockPos top = new BlockPos(100, 100, 100);
        column(top, Blocks.STONE, Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.NETHER_GOLD_ORE, Blocks.ANCIENT_DEBRIS,
                Blocks.COPPER_ORE, Blocks.OBSIDIAN);
        ItemEntity m = drop(top, 0);
        List<Integer> charges = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            server.runTicks(20);
            charges.add(charge(m));
        }
        assertEquals(List.of(1, 6, 9, 17, 19, 19), charges);
        assertTrue(level.getBlockState(top.below(5)).is(Blocks.OBSIDIAN));

        // Bedrock and crying obsidian stay; two stacks within 2 blocks stop each other.
        column(new BlockPos(110, 100, 100), Blocks.BEDROCK);
        column(new BlockPos(113, 100, 100), Blocks.CRYING_OBSIDIAN);
        column(new BlockPos(120, 100, 100), Blocks.STONE);
        column(new BlockPos(121, 100, 100), Blocks.STONE);
        List<ItemEntity> idle = List.of(drop(new BlockPos(110, 100, 100), 0), drop(new BlockPos(113, 100, 100), 0),
                drop(new BlockPos(120, 100, 100), 0), drop(new BlockPos(121, 100, 100), 0));
        server.runTicks(40);
        idle.forEach(e -> assertEquals(0, charge(e)));
        assertTrue(level.getBlockState(new BlockPos(121, 100, 100)).is(Blocks.STONE));
    }

    @Test
    void exactly64GlowsFiveSecondsThenTheNextBlockImplodesABallAndPullsEntitiesIn() {
        BlockPos top = new BlockPos(200, 100, 200);
        for (BlockPos p : BlockPos.betweenClosed(top.offset(-4, -8, -4), top.offset(4, 0, 4))) {
            level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        }
        level.setBlock(top.below(3), Blocks.BEDROCK.defaultBlockState(), 3);
        Mob zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.NATURAL);
        zombie.setPos(top.getX() + 3.5, top.getY() + 1, top.getZ() + 0.5);
        level.addFreshEntity(zombie);
        ItemEntity m = drop(top, 63);

        server.runTicks(20);
        assertEquals(64, charge(m));
        assertTrue(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.END_ROD));
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.BEACON_ACTIVATE));
        server.runTicks(100);
        assertEquals(64, charge(m));
        assertTrue(level.getBlockState(top.below()).is(Blocks.STONE));

        server.runTicks(20);
        assertTrue(m.isRemoved());
        // The ball of radius 3 around the stack (now standing at top) is empty but for bedrock; the corners stay.
        for (BlockPos p : BlockPos.betweenClosed(top.offset(-3, -3, -3), top.offset(3, 3, 3))) {
            boolean inBall = top.distSqr(p) <= 9;
            Block b = level.getBlockState(p).getBlock();
            if (p.getY() <= top.getY() && !p.equals(top.below(3))) assertEquals(inBall, b == Blocks.AIR, p.toString());
        }
        assertTrue(level.getBlockState(top.below(3)).is(Blocks.BEDROCK));
        assertTrue(zombie.getDeltaMovement().x < -1);

        // A gain that jumps past 64 implodes at once.
        BlockPos other = new BlockPos(300, 100, 200);
        column(other, Blocks.DIAMOND_ORE, Blocks.STONE);
        ItemEntity jump = drop(other, 62);
        server.runTicks(20);
        assertTrue(jump.isRemoved());
        assertTrue(level.getBlockState(other.below()).isAir());
    }

    @Test
    void tooltipShowsChargeUpTo64AndTheOverchargeWarningAndGlintShowsFrom64() {
        var item = ModRegistry.UNSTABLE_MATTER.get();
        List<Component> over = new ArrayList<>(), mid = new ArrayList<>(), none = new ArrayList<>();
        item.appendHoverText(matter(80), null, null, over::add, null);
        item.appendHoverText(matter(40), null, null, mid::add, null);
        item.appendHoverText(matter(0), null, null, none::add, null);
        assertEquals(List.of("Charge: 64/64", "! CRITICAL OVERCHARGE !"), over.stream().map(Component::getString).toList());
        assertTrue(((MutableComponent) over.get(0)).getFormats().contains(ChatFormatting.GREEN));
        assertEquals(List.of("Charge: 40/64"), mid.stream().map(Component::getString).toList());
        assertTrue(((MutableComponent) mid.get(0)).getFormats().contains(ChatFormatting.YELLOW));
        assertTrue(none.isEmpty());
        assertFalse(item.isFoil(matter(63)));
        assertTrue(item.isFoil(matter(64)));
    }
}
