/*
 * Pushes the player's stage progress from the server into the client-side ClientStageData
 * singleton. It holds whether the run has started, the current stage index and name, ticks left
 * until the next item, the interval length, the total items given and the bell cooldown. The codec
 * writes a boolean, a var-int, a UTF-8 string and four var-ints, and the decoder reads them back
 * in that same order. handle queues the whole packet for ClientStageData.update on the client main
 * thread.
 */
package org.soldanex.notentirelyrandomitem.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.soldanex.notentirelyrandomitem.client.ClientStageData;

public record S2CStageUpdatePacket(
        boolean started,
        int stageIndex,
        String stageName,
        int ticksUntilNext,
        int intervalTicks,
        int totalGiven,
        int bellCooldownTicks
) implements CustomPacketPayload {

    public static final Type<S2CStageUpdatePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("notentirelyrandomitem", "stage_update"));

    /**
     * The encoder and decoder must list fields in the same order; stageName travels as a
     * length-prefixed UTF-8 string, so it must not be null when encoding.
     */
    public static final StreamCodec<ByteBuf, S2CStageUpdatePacket> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                ByteBufCodecs.BOOL.encode(buf, pkt.started());
                ByteBufCodecs.VAR_INT.encode(buf, pkt.stageIndex());
                ByteBufCodecs.STRING_UTF8.encode(buf, pkt.stageName());
                ByteBufCodecs.VAR_INT.encode(buf, pkt.ticksUntilNext());
                ByteBufCodecs.VAR_INT.encode(buf, pkt.intervalTicks());
                ByteBufCodecs.VAR_INT.encode(buf, pkt.totalGiven());
                ByteBufCodecs.VAR_INT.encode(buf, pkt.bellCooldownTicks());
            },
            buf -> new S2CStageUpdatePacket(
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf)
            )
    );

    @Override
    public Type<?> type() {
        return TYPE;
    }

    public static void handle(S2CStageUpdatePacket pkt, IPayloadContext ctx) {
        // Running the update through enqueueWork keeps client state changes on the main thread
        // rather than the network thread.
        ctx.enqueueWork(() -> ClientStageData.INSTANCE.update(pkt));
    }
}
