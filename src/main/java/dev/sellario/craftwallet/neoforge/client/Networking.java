/*
 * Registers the client handler for sign requests under the same optional protocol version "1" the
 * server uses. A request opens an ApproveScreen over the current screen and passes it the
 * transaction and a callback. The callback sends the screen's approval packet to the server, which
 * submits it to the RPC.
 */
package dev.sellario.craftwallet.neoforge.client;

import dev.sellario.craftwallet.client.screen.ApproveScreen;
import dev.sellario.craftwallet.network.packet.RequestSignS2CPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class Networking {

    public static void register(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToClient(
                RequestSignS2CPacket.ID,
                RequestSignS2CPacket.CODEC,
                Networking::handleRequestSignS2CPacket
        );
    }

    private static void handleRequestSignS2CPacket(RequestSignS2CPacket packet, IPayloadContext ctx) {
        Minecraft.getInstance().setScreen(new ApproveScreen(
                packet.transaction(),
                approvePacket -> {
                    ClientPacketDistributor.sendToServer(approvePacket);
                    // Returning null only satisfies the callback's function type.
                    return null;
                },
                Minecraft.getInstance().screen
        ));
    }

}
