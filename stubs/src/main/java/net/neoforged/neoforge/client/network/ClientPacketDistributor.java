// Stand-in for NeoForge's ClientPacketDistributor: hands client payloads to the stand-in host.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.host.Host;

public class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        Host.current().sendToServer(payload);
    }
}
