/*
 * Client-only NeoForge entry point. It registers the client payload handler and the config screen,
 * and announces the local wallet's public key to the server. ANNOUNCED is shared by the listeners.
 * joinWorld sets it only after a send succeeds, while logging out and client shutdown clear it so
 * that the next connection announces again. Shutdown also wipes the local wallet. The config
 * screen is built from the client part of the mod config, with the opening screen as its parent.
 */
package dev.sellario.craftwallet.neoforge.client;

import dev.sellario.craftwallet.client.security.LocalWallet;
import dev.sellario.craftwallet.config.CraftWalletModConfig;
import dev.sellario.craftwallet.network.packet.AnnounceC2SPacket;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

@Mod(value = "craftwallet", dist = Dist.CLIENT)
public class CraftWalletNeoforgeClient {

    /**
     * Per-process flag meaning the current connection has already announced its address.
     */
    private static final AtomicBoolean ANNOUNCED = new AtomicBoolean(false);

    public CraftWalletNeoforgeClient(ModContainer modContainer, IEventBus modBus) {
        modBus.addListener(Networking::register);
        NeoForge.EVENT_BUS.addListener(CraftWalletNeoforgeClient::clientStopping);
        NeoForge.EVENT_BUS.addListener(CraftWalletNeoforgeClient::joinWorld);
        // The server forgets the wallet when the player leaves, so the next connection announces it again.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> ANNOUNCED.set(false));
        // The cast assumes getConfig returns a CraftWalletModConfig, since only that type offers
        // getClientConfig.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, (container, parent) -> ((CraftWalletModConfig) CraftWalletModConfig
                .getConfig())
                .getClientConfig()
                .createClothConfig()
                .setParentScreen(parent)
                .build());
    }

    /**
     * Wiping the wallet on shutdown leaves no unlocked signer in memory after the client stops.
     */
    private static void clientStopping(ClientStoppingEvent event) {
        LocalWallet.wipe();
        ANNOUNCED.set(false);
    }

    private static void joinWorld(EntityJoinLevelEvent event) {
        // Announce the wallet address once a connection, when the local player joins a level; if it
        // can't be announced (e.g. the wallet is locked), the next join tries again
        if (
                event.getLevel().isClientSide() &&
                        event.getEntity() instanceof final Player player &&
                        Minecraft.getInstance().player instanceof final LocalPlayer localPlayer &&
                        (player.getGameProfile().id().equals(localPlayer.getGameProfile().id()) || player.getGameProfile().name().equals(localPlayer.getGameProfile().name())) &&
                        !ANNOUNCED.get()
        ) try {
            // The announced address is always account index 0 on Solana. An exception from
            // deriving it or from sending skips the set below, so ANNOUNCED stays false.
            final AnnounceC2SPacket packet = new AnnounceC2SPacket(LocalWallet.getSignerFromIndexAndChain(0, LocalWallet.Chain.SOLANA).publicKey());
            ClientPacketDistributor.sendToServer(packet);
            ANNOUNCED.set(true);
        } catch (Exception _) {
        }
    }

}
