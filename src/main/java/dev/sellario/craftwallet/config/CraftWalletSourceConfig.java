package dev.sellario.craftwallet.config;

/**
 * The settings, as public instance fields that the config classes load, save and show by reflection.
 */
public class CraftWalletSourceConfig {
	/** URL of the Solana JSON-RPC endpoint. */
	public String solanaRPC = "https://api.mainnet-beta.solana.com";
}
