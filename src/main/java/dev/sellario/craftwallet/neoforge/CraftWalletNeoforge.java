/*
 * Common NeoForge entry point for the mod. It puts payload registration on the mod bus and puts
 * command registration and logout cleanup on the game bus. It also fetches the config once during
 * construction.
 */
package dev.sellario.craftwallet.neoforge;

import dev.sellario.craftwallet.CraftWallet;
import dev.sellario.craftwallet.config.CraftWalletConfig;
import dev.sellario.craftwallet.util.PlayerDataManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@Mod("craftwallet")
public final class CraftWalletNeoforge {

    public CraftWalletNeoforge(ModContainer modContainer, IEventBus modBus) {
        modBus.addListener(Networking::register);
        NeoForge.EVENT_BUS.addListener(CraftWalletNeoforge::registerCommands);
        NeoForge.EVENT_BUS.addListener(CraftWalletNeoforge::playerLeave);
        // The result is discarded, so any setup inside getConfig happens at mod construction
        // rather than on first use.
        CraftWalletConfig.getConfig();
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        // Commands get a sender that writes the pair's second element to the connection of its
        // first. The null return only satisfies the function type.
        CraftWallet.registerCommands(event.getDispatcher(), pair -> {
            pair.getA().connection.send(pair.getB());
            return null;
        });
    }

    private static void playerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the per-player data for the profile id on logout, which is why the client
        // announces its wallet again on each new connection.
        PlayerDataManager.remove(event.getEntity().getGameProfile().id());
    }

}
