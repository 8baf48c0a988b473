/*
 * Carries a display panel's cooldown, status and locked stage from the server to the client, and
 * applies them to the block entity at the given position. The codec writes the position as a
 * packed variable-length long and then three var-ints, and the decoder reads them back in the same
 * order, so the two lambdas must change together. handle defers the work to the client main
 * thread, looks up the block entity there, and updates it only when it is a
 * DisplayPanelBlockEntity.
 */
package org.soldanex.notentirelyrandomitem.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.soldanex.notentirelyrandomitem.block.DisplayPanelBlockEntity;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;

public record S2CDisplayPanelPacket(
        long posLong,
        int cooldownTicks,
        int statusOrdinal,
        int lockedStage
) implements CustomPacketPayload {

    public static final Type<S2CDisplayPanelPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("notentirelyrandomitem", "display_panel_update"));

    /**
     * Field order on the wire is position, cooldown, status ordinal, locked stage; reordering one
     * side only would make the client read fields into the wrong slots.
     */
    public static final StreamCodec<ByteBuf, S2CDisplayPanelPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                ByteBufCodecs.VAR_LONG.encode(buf, pkt.posLong());
                ByteBufCodecs.VAR_INT.encode(buf, pkt.cooldownTicks());
                ByteBufCodecs.VAR_INT.encode(buf, pkt.statusOrdinal());
                ByteBufCodecs.VAR_INT.encode(buf, pkt.lockedStage());
            },
            buf -> new S2CDisplayPanelPacket(
                    ByteBufCodecs.VAR_LONG.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf)
            )
    );

    @Override
    public Type<?> type() {
        return TYPE;
    }

    public static void handle(S2CDisplayPanelPacket pkt, IPayloadContext ctx) {
        // The update is queued instead of run directly because block entities may only be touched
        // on the main thread, not the network thread.
        ctx.enqueueWork(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            // There is no client level while the player is not in a world, so the packet is
            // dropped.
            if (level == null) return;
            BlockEntity be = level.getBlockEntity(BlockPos.of(pkt.posLong));
            if (be instanceof DisplayPanelBlockEntity panel) {
                MachineStatus[] values = MachineStatus.values();
                int id = pkt.statusOrdinal;
                // An ordinal below zero or at or past values.length, for instance from a server
                // with a different MachineStatus list, shows as OK instead of throwing.
                panel.setDisplayState(pkt.cooldownTicks, id >= 0 && id < values.length ? values[id] : MachineStatus.OK, pkt.lockedStage);
            }
        });
    }
}
