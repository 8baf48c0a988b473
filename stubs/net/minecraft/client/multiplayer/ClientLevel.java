// Stand-in for Minecraft's ClientLevel: the integrated client's view of the dimension its player is in, read straight
// from that server level (same process, so the block entities it shows are the server's own).
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ClientLevel {
    // The client's player is the first one logged in to the running server; none before that.
    @Nullable
    public ServerPlayer player() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) return null;
        return server.getPlayerList().getPlayers().get(0);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        ServerPlayer player = player();
        return player == null ? null : player.level().getBlockEntity(pos);
    }

    public Collection<BlockEntity> blockEntities() {
        ServerPlayer player = player();
        return player == null ? List.of() : player.level().getBlockEntities();
    }
}
