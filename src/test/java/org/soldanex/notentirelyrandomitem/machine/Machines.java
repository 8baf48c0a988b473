package org.soldanex.notentirelyrandomitem.machine;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** What the machine tests share: a world folder to boot again, and the player using an item on a block face. */
final class Machines {

    private Machines() {}

    /**
     * Each call gives a new empty folder. A test keeps the path to boot the same world again.
     */
    static Path world() {
        try {
            return Files.createTempDirectory("neri-machine");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A dedicated server on the world folder, over the mod's data and the extra packs. */
    static MinecraftServer boot(Path world, Path... packs) {
        // With no packs, only the mod's own data is loaded.
        return ModLoader.boot(world, Dist.DEDICATED_SERVER, List.of(packs));
    }

    /** The player takes one of the item in hand and right-clicks the face of the block at pos with it. */
    static void use(ServerPlayer player, Item item, BlockPos pos, Direction face) {
        // Replaces whatever was in the main hand with exactly one of the item, so a use that
        // consumes it leaves the hand empty.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, pos, face);
    }
}
