/*
 * Keeps per-player session state, currently a linked wallet key, in a static map keyed by game
 * profile UUID. The get methods create an empty entry on first use, so hasData is true after any
 * get. An entry lasts until remove is called.
 */
package dev.sellario.craftwallet.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

import software.sava.core.accounts.PublicKey;

public class PlayerDataManager {

    private static final Map<UUID, PlayerSessionData> DATA_MAP = new HashMap<>();

    public static PlayerSessionData get(ServerPlayer player) {
        return DATA_MAP.computeIfAbsent(player.getGameProfile().id(), uuid -> new PlayerSessionData());
    }

    public static PlayerSessionData get(UUID player) {
        return DATA_MAP.computeIfAbsent(player, uuid -> new PlayerSessionData());
    }

    public static void remove(ServerPlayer player) {
        DATA_MAP.remove(player.getGameProfile().id());
    }

    public static void remove(UUID player) {
        DATA_MAP.remove(player);
    }

    public static boolean hasData(ServerPlayer player) {
        return DATA_MAP.containsKey(player.getGameProfile().id());
    }

    public static class PlayerSessionData {

        /**
         * An entry created by get starts with null here until setWallet stores a key.
         */
        private @Nullable PublicKey wallet;

        public @Nullable PublicKey getWallet() {
            return wallet;
        }

        public void setWallet(@Nullable PublicKey wallet) {
            this.wallet = wallet;
        }
    }
}
