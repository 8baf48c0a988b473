// Stand-in for NeoForge's PayloadRegistrar: records each payload type's stream codec and client handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {}

    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> PLAY_TO_CLIENT = new HashMap<>();

    public PayloadRegistrar() {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (PLAY_TO_CLIENT.putIfAbsent(type, new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload type registered twice: " + type.id());
        }
        return this;
    }
}
