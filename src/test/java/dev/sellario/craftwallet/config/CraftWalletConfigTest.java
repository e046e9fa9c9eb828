/*
 * Runs the same checks on both config classes through reflection. Each class needs a static
 * load(Path) that returns a CraftWalletSourceConfig and an instance save(Path).
 */
package dev.sellario.craftwallet.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CraftWalletConfigTest {
	private static final String DEFAULT_RPC = "https://api.mainnet-beta.solana.com";

	@TempDir
	Path dir;

	@ParameterizedTest
	@ValueSource(classes = {CraftWalletModConfig.class, CraftWalletPluginConfig.class})
	void loadWritesDefaultsReadsValuesAndSaveRoundTrips(Class<?> type) throws Exception {
		Method load = type.getMethod("load", Path.class);
		Path file = dir.resolve("config").resolve("craftwallet.toml");

		// The config folder doesn't exist yet, so this load has to create it and write the default
		// RPC URL into the file.
		CraftWalletSourceConfig config = (CraftWalletSourceConfig) load.invoke(null, file);
		assertEquals(DEFAULT_RPC, config.solanaRPC);
		assertTrue(Files.readString(file).contains("solanaRPC = \"" + DEFAULT_RPC + "\""));

		Files.writeString(file, "solanaRPC = \"http://127.0.0.1:8899\"\n");
		assertEquals("http://127.0.0.1:8899", ((CraftWalletSourceConfig) load.invoke(null, file)).solanaRPC);
		// A file without a solanaRPC key falls back to the default.
		Files.writeString(file, "other = 1\n");
		assertEquals(DEFAULT_RPC, ((CraftWalletSourceConfig) load.invoke(null, file)).solanaRPC);

		config.solanaRPC = "http://localhost:8899";
		// Writes the first loaded object, with its changed URL, over the file that holds only
		// other = 1.
		type.getMethod("save", Path.class).invoke(config, file);
		assertEquals("http://localhost:8899", ((CraftWalletSourceConfig) load.invoke(null, file)).solanaRPC);
	}
}
