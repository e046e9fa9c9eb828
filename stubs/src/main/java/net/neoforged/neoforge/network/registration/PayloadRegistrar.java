// Stand-in for NeoForge's PayloadRegistrar: records each payload's type, direction, codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * NeoForge's registrar also offers versioned and executesOn; this one lacks them.
 */
public class PayloadRegistrar {
    private final List<Registration<?>> registrations;

    public PayloadRegistrar(List<Registration<?>> registrations) {
        this.registrations = registrations;
    }

    /**
     * This changes nothing, whereas NeoForge's optional() marks payloads that a peer may lack.
     */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        registrations.add(new Registration<>(type, true, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        registrations.add(new Registration<>(type, false, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        return playToClient(type, codec, null);
    }

    /** A registered payload; handler is null where none was given. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, boolean toServer,
                                                              StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
