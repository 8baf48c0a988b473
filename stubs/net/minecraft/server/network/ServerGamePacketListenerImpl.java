// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; records every packet sent to the player.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

public class ServerGamePacketListenerImpl {
    /** Every packet (or payload) sent to this player, in order. */
    public final List<Object> sent = new ArrayList<>();

    /**
     * Recorded, never transmitted.
     */
    public void send(Object packet) { sent.add(packet); }
}
