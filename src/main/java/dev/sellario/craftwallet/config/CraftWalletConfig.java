package dev.sellario.craftwallet.config;

import dev.architectury.injectables.annotations.ExpectPlatform;
import dev.sellario.craftwallet.CraftWallet;
import dev.sellario.craftwallet.config.neoforge.CraftWalletConfigImpl;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.nio.file.Path;
import java.time.Duration;

import org.jspecify.annotations.Nullable;

import software.sava.rpc.json.http.client.SolanaRpcClient;

public class CraftWalletConfig extends CraftWalletSourceConfig {
	/**
	 * Set by the first successful load; later calls ignore configPath and return it, whichever
	 * subclass it is.
	 */
	private static CraftWalletConfig INSTANCE;

	@ExpectPlatform
	@ExpectPlatform.Transformed
	public static Path getConfigPath(){
		return CraftWalletConfigImpl.getConfigPath();
	}

	public static CraftWalletConfig getConfig(@Nullable Path configPath) throws IOException {
		if (INSTANCE != null) {
			return INSTANCE;
		}

		try {
			// Try to load as a mod config first.
			// This might fail if the client class is missing (on a server).
			INSTANCE = CraftWalletModConfig.load(configPath);
		} catch (NoClassDefFoundError | AssertionError e) {
			// If the client class is missing, we are on a server.
			INSTANCE = CraftWalletPluginConfig.load(configPath);
		}
		return INSTANCE;
	}

	public static CraftWalletConfig getConfig() {
		try {
			// A missing platform class while resolving the path falls back to a load with a null
			// path.
			return getConfig(getConfigPath());
		} catch (NoClassDefFoundError | AssertionError e) {
			// This will only occur when we are on a server
			try {
				return getConfig(null);
			} catch (IOException ex) {
				CraftWallet.LOGGER.error("Failed to load CraftWallet config. Try initializing it during onEnable.");
				throw new RuntimeException(ex);
			}
		} catch (IOException e) {
			CraftWallet.LOGGER.error("Failed to load craftwallet config.");
			throw new RuntimeException(e);
		}
	}

	private static SolanaRpcClient solanaRpcClient;

	public SolanaRpcClient getSolanaRPC(){
		if(solanaRpcClient != null){
			return solanaRpcClient;
		}
		HttpClient httpClient = HttpClient.newBuilder()
				.connectTimeout(Duration.ofSeconds(60))
				.build();
		// The URL comes from the singleton's solanaRPC, not this instance's; connecting times out
		// after 60 seconds.
		solanaRpcClient = SolanaRpcClient.createClient(URI.create(getConfig().solanaRPC), httpClient);
		// The field is set now, so this call returns it.
		return getSolanaRPC();
	}
}
