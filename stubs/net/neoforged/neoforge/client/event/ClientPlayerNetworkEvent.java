// Stand-in for NeoForge's ClientPlayerNetworkEvent: the client's player and its connection to a world, on the game bus.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    // The client's player leaves the world it was in (the integrated server stops or restarts).
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
