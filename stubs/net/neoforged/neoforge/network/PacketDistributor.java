// Stand-in for NeoForge's PacketDistributor: encodes a payload with its registered codec, decodes it, records it on the player and runs the client handler when it goes to the client's player.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.PLAY_TO_CLIENT.get(payload.type());
        if (reg == null) throw new IllegalStateException("Unregistered payload type " + payload.type().id());
        deliver(player, reg, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, PayloadRegistrar.Registration<T> reg,
            CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        reg.codec().encode(buf, (T) payload);
        T received = reg.codec().decode(buf);
        buf.release();
        player.connection.send(received);
        // The integrated client is the first player's; packets to other players never reach it.
        if (FMLEnvironment.getDist() == Dist.CLIENT && player == Minecraft.getInstance().level.player()) {
            // Runs the handler and its enqueued work at once; NeoForge queues the work for the
            // client thread.
            reg.handler().handle(received, Runnable::run);
        }
    }
}
