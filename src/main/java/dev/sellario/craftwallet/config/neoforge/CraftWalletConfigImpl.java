/*
 * Supplies the NeoForge location of the mod's TOML config, which is the config folder under the
 * current game directory.
 */
package dev.sellario.craftwallet.config.neoforge;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLLoader;

@SuppressWarnings("unused")
public class CraftWalletConfigImpl {

    public static Path getConfigPath() {
        return FMLLoader.getCurrent().getGameDir().resolve("config").resolve("craftwallet.toml");
    }

}
