// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer custom payloads are encoded into.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
