/*
 * Registers the mod's payloads under protocol version "1" as optional, so a connection where the
 * mod is absent is not rejected. It also handles the two client-to-server packets. An announce
 * packet stores the sender's wallet address in their per-player data. An approve packet forwards
 * an encoded transaction from the client to the configured Solana RPC. The sign-request packet
 * only travels to clients, so on a dedicated server it is registered here without a handler.
 */
package dev.sellario.craftwallet.neoforge;

import dev.sellario.craftwallet.CraftWallet;
import dev.sellario.craftwallet.config.CraftWalletConfig;
import dev.sellario.craftwallet.network.packet.AnnounceC2SPacket;
import dev.sellario.craftwallet.network.packet.ApproveSignC2SPacket;
import dev.sellario.craftwallet.network.packet.RequestSignS2CPacket;
import dev.sellario.craftwallet.util.PlayerDataManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import software.sava.rpc.json.http.request.Commitment;

public class Networking {

    public static void register(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToServer(
                AnnounceC2SPacket.ID,
                AnnounceC2SPacket.CODEC,
                Networking::handleAnnounceC2SPacket
        );
        registrar.playToServer(
                ApproveSignC2SPacket.ID,
                ApproveSignC2SPacket.CODEC,
                Networking::handleApproveC2SPacket
        );
        // On a client the handled S2C registration comes from the client-side Networking
        if (FMLEnvironment.getDist().isDedicatedServer()) registrar.playToClient(
                RequestSignS2CPacket.ID,
                RequestSignS2CPacket.CODEC
        );
    }

    private static void handleAnnounceC2SPacket(AnnounceC2SPacket packet, IPayloadContext ctx) {
        // The cast relies on play-to-server handlers running with a server-side player in the
        // context.
        PlayerDataManager.get((ServerPlayer) ctx.player()).setWallet(packet.walletAddress());
    }

    private static void handleApproveC2SPacket(ApproveSignC2SPacket packet, IPayloadContext ctx) {
        // Sent without waiting, so the server thread doesn't block on the RPC; a failure is logged.
        CraftWalletConfig.getConfig().getSolanaRPC().sendTransaction(Commitment.CONFIRMED, packet.encodedTransaction())
                .exceptionally(e -> {
                    // Returning null completes the recovered future normally, so the failure ends
                    // at this log line.
                    CraftWallet.LOGGER.error("Failed to send an approved transaction", e);
                    return null;
                });
    }

}
