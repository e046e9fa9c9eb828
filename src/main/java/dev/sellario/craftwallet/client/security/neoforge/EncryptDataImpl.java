/*
 * Gives the vault file path as craftwallet.vault directly inside the NeoForge game directory.
 */
package dev.sellario.craftwallet.client.security.neoforge;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLLoader;

public class EncryptDataImpl {
	public static Path getVaultPath() {
		return FMLLoader.getCurrent().getGameDir().resolve("craftwallet.vault");
	}
}
