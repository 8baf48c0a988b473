package org.soldanex.notentirelyrandomitem.network;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the mod's payloads. Both are server-to-client only; the client never sends any.
 */
public final class ModNetwork {

    private ModNetwork() {}

    public static void register(IEventBus modBus) {
        // Payload registration fires on the mod bus, not the game bus.
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> {
            // Bump the version whenever a packet layout changes, so mismatched sides refuse to
            // connect instead of misreading fields.
            PayloadRegistrar registrar = event.registrar("1");
            // Both are registered as clientbound: the server sends them and only the client
            // handles them.
            registrar.playToClient(S2CStageUpdatePacket.TYPE, S2CStageUpdatePacket.CODEC, S2CStageUpdatePacket::handle);
            registrar.playToClient(S2CDisplayPanelPacket.TYPE, S2CDisplayPanelPacket.CODEC, S2CDisplayPanelPacket::handle);
        });
    }
}
