/*
 * Sends each of the three packets through its StreamCodec and back. It also checks that the bytes
 * the codec writes equal the packet's own encode output, so both paths give the same wire form.
 */
package dev.sellario.craftwallet.network.packet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Base64;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

import software.sava.core.accounts.PublicKey;

class PacketCodecTest {
	private static <T extends CraftWalletPacket> T throughCodec(StreamCodec<RegistryFriendlyByteBuf, T> codec, T packet) {
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
		codec.encode(buffer, packet);
		// The wire form is the packet's plain byte form, with nothing around it.
		assertArrayEquals(packet.encode(), buffer.array());
		return codec.decode(new RegistryFriendlyByteBuf(buffer.array()));
	}

	@Test
	void eachPacketCrossesItsCodecUnchanged() {
		PublicKey key = PublicKey.fromBase58Encoded("4nFZgXtZAEwbfA56LRVRdsDGNeW3U55gr5hL9c5E5de5");
		assertEquals(key, throughCodec(AnnounceC2SPacket.CODEC, new AnnounceC2SPacket(key)).walletAddress());
		// The static decode reads the raw key bytes without any buffer and gives the same key.
		assertEquals(key, AnnounceC2SPacket.decode(key.toByteArray()).walletAddress());

		String transaction = Base64.getEncoder().encodeToString(new byte[]{1, 2, 3, -1});
		// The approve packet carries the transaction as Base64 text, which has to come back as the
		// same string.
		assertEquals(transaction, throughCodec(ApproveSignC2SPacket.CODEC, new ApproveSignC2SPacket(transaction)).encodedTransaction());

		byte[] unsigned = {9, 8, 7};
		// The sign request carries raw bytes, which are compared element by element.
		assertArrayEquals(unsigned, throughCodec(RequestSignS2CPacket.CODEC, new RequestSignS2CPacket(unsigned)).transaction());
	}
}
