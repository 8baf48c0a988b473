package org.soldanex.notentirelyrandomitem.spawner;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.SmartFrameEntity;

/** A started team's player in the void world who builds spawner set-ups away from the spawn platform. */
final class SpawnerRig {
    final MinecraftServer server;
    final ServerPlayer player;
    final ServerLevel level;

    /**
     * Any given paths are booted as extra data packs.
     */
    SpawnerRig(Path... packs) {
        server = TestHost.boot(Dist.DEDICATED_SERVER, packs);
        player = TestHost.join(server, "Steve", 2); // auto-started on join
        level = player.level();
    }
    /** The block a machine is placed on: the player looks south, so machines face north and their back is south. */
    static final BlockPos GROUND = new BlockPos(0, 128, -12);

    /** Fills the box between two corners with a block, as the player would build it. */
    void fill(Block block, int x0, int y0, int z0, int x1, int y1, int z1) {
        // Flag 3 notifies neighbours and sends the change to clients.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1)))
            level.setBlock(p, block.defaultBlockState(), 3);
    }

    BlockPos place(Item machine, String icon) {
        return place(machine, icon, GROUND);
    }

    /** The player places the machine on stone at ground and hangs a Smart Frame holding the icon item on its front. */
    BlockPos place(Item machine, String icon, BlockPos ground) {
        // The stone is set first, so the machine is placed against its top face and lands at
        // ground.above().
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        use(machine, ground, Direction.UP);
        BlockPos pos = ground.above();
        // The frame goes on the north face, the machine's front.
        use(ModRegistry.SMART_FRAME_ITEM.get(), pos, Direction.NORTH);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(icon)));
        // Using the frame with the icon in hand puts the icon into the frame.
        player.interactOn(frame(pos), InteractionHand.MAIN_HAND);
        return pos;
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id));
    }

    void use(Item item, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, pos, face);
    }

    SmartFrameEntity frame(BlockPos machine) {
        // Only a frame on the north face counts.
        return SmartFrameEntity.findStatusFrame(level, machine, Direction.NORTH);
    }

    <T> T cap(BlockCapability<T, Direction> capability, BlockPos pos, Direction side) {
        return level.getCapability(capability, pos, side);
    }

    /** Whether the player has earned the criterion of the mod's advancement. */
    boolean earned(String advancement, String criterion) {
        var holder = server.getAdvancements().get(Identifier.fromNamespaceAndPath("notentirelyrandomitem", advancement));
        // The result is true when the criterion is not among those still remaining, so any name
        // that is not listed reads as earned.
        for (String left : player.getAdvancements().getOrStartProgress(holder).getRemainingCriteria())
            if (left.equals(criterion)) return false;
        return true;
    }

    long particles(ParticleOptions type) {
        // This counts the particles the level recorded whose type is this same instance.
        return level.particles.stream().filter(p -> p.type() == type).count();
    }
}
