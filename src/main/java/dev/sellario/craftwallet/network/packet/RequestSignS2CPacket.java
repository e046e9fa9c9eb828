/*
 * Carries a raw transaction byte array from server to client under craftwallet:request_sign. The
 * codec writes the bytes unchanged and reads back every remaining readable byte. No length is
 * sent, so the array must fill the whole payload.
 */
package dev.sellario.craftwallet.network.packet;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RequestSignS2CPacket(byte[] transaction) implements CraftWalletPacket {

    public static final Type<RequestSignS2CPacket> ID = new Type<>(Identifier.fromNamespaceAndPath("craftwallet", "request_sign"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSignS2CPacket> CODEC = StreamCodec.of(RequestSignS2CPacket::encode, RequestSignS2CPacket::decode);

    public static RequestSignS2CPacket decode(RegistryFriendlyByteBuf buf) {
        var bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new RequestSignS2CPacket(bytes);
    }

    public static void encode(RegistryFriendlyByteBuf buf, RequestSignS2CPacket packet) {
        buf.writeBytes(packet.transaction());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    @Override
    public byte[] encode() {
        // Returns the record's own array, not a copy, so any change made to it alters this packet.
        return transaction;
    }
}
