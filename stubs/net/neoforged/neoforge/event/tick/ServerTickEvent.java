// Stand-in for NeoForge's ServerTickEvent: Post is fired once per server tick after the levels ticked.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    /**
     * No getServer here, unlike NeoForge.
     */
    private final MinecraftServer server;

    protected ServerTickEvent(MinecraftServer server) { this.server = server; }

    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) { super(server); }
    }
}
