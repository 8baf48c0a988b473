// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; records every packet sent to the player.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Every packet (or payload) sent to this player, in order. */
    public final List<Object> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Object packet) { sent.add(packet); }
}
