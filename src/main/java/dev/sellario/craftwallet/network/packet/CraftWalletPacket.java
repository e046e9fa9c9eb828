/*
 * A custom payload that can also hand back its wire bytes through encode().
 */
package dev.sellario.craftwallet.network.packet;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface CraftWalletPacket extends CustomPacketPayload {
    byte[] encode();
}
