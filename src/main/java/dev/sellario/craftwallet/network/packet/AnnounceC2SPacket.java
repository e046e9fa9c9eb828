/*
 * Carries one wallet public key from client to server under the craftwallet:announce id. On the
 * wire it is only the key's raw bytes, with no length prefix. The stream codec uses the static
 * encode and decode. The byte[] overloads give the same bytes for callers that work without a
 * Netty buffer.
 */
package dev.sellario.craftwallet.network.packet;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

import software.sava.core.accounts.PublicKey;

public record AnnounceC2SPacket(PublicKey walletAddress) implements CraftWalletPacket {

    public static final Type<AnnounceC2SPacket> ID = new Type<>(Identifier.fromNamespaceAndPath("craftwallet", "announce"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AnnounceC2SPacket> CODEC = StreamCodec.of(AnnounceC2SPacket::encode, AnnounceC2SPacket::decode);

    public static AnnounceC2SPacket decode(RegistryFriendlyByteBuf buf) {
        // Reads exactly 32 bytes, the width that encode writes. If fewer bytes are readable,
        // readBytes throws.
        var bytes = new byte[32];
        buf.readBytes(bytes);
        return new AnnounceC2SPacket(PublicKey.readPubKey(bytes));
    }

    public static AnnounceC2SPacket decode(byte[] buf) {
        var bytes = new byte[32];
        // Only the first 32 bytes are used and any trailing bytes are ignored. A shorter array
        // makes arraycopy throw.
        System.arraycopy(buf, 0, bytes, 0, 32);
        return new AnnounceC2SPacket(PublicKey.readPubKey(bytes));
    }

    public static void encode(RegistryFriendlyByteBuf buf, AnnounceC2SPacket packet) {
        buf.writeBytes(packet.walletAddress().toByteArray());
    }

    @NonNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    @Override
    public byte[] encode() {
        return this.walletAddress.toByteArray();
    }
}
