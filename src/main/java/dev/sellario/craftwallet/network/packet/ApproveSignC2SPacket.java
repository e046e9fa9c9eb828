/*
 * Carries a transaction from client to server as a Base64 string, while the wire form is the raw
 * decoded bytes with no length prefix. Decoding turns the bytes back into Base64 and encoding
 * decodes the string, so the two directions round-trip.
 */
package dev.sellario.craftwallet.network.packet;

import java.util.Base64;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ApproveSignC2SPacket(String encodedTransaction) implements CraftWalletPacket {

    public static final Type<ApproveSignC2SPacket> ID = new Type<>(Identifier.fromNamespaceAndPath("craftwallet", "approve_sign"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ApproveSignC2SPacket> CODEC = StreamCodec.of(ApproveSignC2SPacket::encode, ApproveSignC2SPacket::decode);

    public static ApproveSignC2SPacket decode(RegistryFriendlyByteBuf buf) {
        // Takes every remaining readable byte, so the transaction must be the last thing in the
        // buffer. An empty buffer yields an empty string.
        var bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new ApproveSignC2SPacket(Base64.getEncoder().encodeToString(bytes));
    }

    public static ApproveSignC2SPacket decode(byte[] bytes) {
        return new ApproveSignC2SPacket(Base64.getEncoder().encodeToString(bytes));
    }

    public static void encode(RegistryFriendlyByteBuf buf, ApproveSignC2SPacket packet) {
        // A string that is not valid Base64 makes the decoder throw IllegalArgumentException, here
        // and in encode().
        buf.writeBytes(Base64.getDecoder().decode(packet.encodedTransaction()));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    @Override
    public byte[] encode() {
        return Base64.getDecoder().decode(encodedTransaction);
    }
}
