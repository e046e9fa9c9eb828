package dev.sellario.craftwallet;

import static dev.sellario.craftwallet.HostSession.after;
import static dev.sellario.craftwallet.HostSession.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.sellario.craftwallet.client.security.EncryptData;
import dev.sellario.craftwallet.util.MetaplexAPI;
import dev.sellario.craftwallet.util.MetaplexAPI.Metadata;

import java.net.URI;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.sava.core.accounts.PublicKey;
import software.sava.rpc.json.http.client.SolanaRpcClient;
import standin.solana.SolanaRpcStandIn;

/**
 * The jobs that move tokens, run through the stand-in host against the Solana RPC stand-in.
 */
class SolanaJobsTest {
	// The wallet of the phrase "abandon ... about" (see WalletVaultTest).
	private static final String WALLET = "4nFZgXtZAEwbfA56LRVRdsDGNeW3U55gr5hL9c5E5de5";
	/**
	 * A second funded wallet, seeded with 1 SOL, that receives the transfers below.
	 */
	private static final String BOB = "4nFZgXRNj4Rqn2pLixMfNrRkV2mS9BhtZZ9ukbPN5de5";
	private static final String USDC = "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v";
	/**
	 * A mint seeded with "-" for both name and symbol, used for the case where no metadata is
	 * found.
	 */
	private static final String NO_METADATA = "Es9vMFrzaCERmJfrF4H2FYD4KCoNkY11McCe8BenwNYB";
	/**
	 * The one mint seeded under token2022 rather than spl, so the tests cover a Token-2022
	 * account.
	 */
	private static final String PYUSD = "2b1kV6DkPAnxd5ixfnxCpjxmKwqjjaYmCZfHsFu24GXo";
	/**
	 * Wrapped SOL, seeded as 500000000 at 9 decimals (0.5); the wallet screen shows it added to
	 * the 5 native SOL, giving 5.5.
	 */
	private static final String WSOL = "So11111111111111111111111111111111111111112";

	@TempDir
	Path dir;
	private SolanaRpcStandIn rpc;

	@BeforeEach
	void fundTheWallet() throws Exception {
		// Seed lines take the form sol owner lamports, mint address decimals program name symbol,
		// and token owner mint base-units; names are written with underscores and appear that way
		// on screen.
		Path seed = Files.writeString(dir.resolve("seed.txt"), String.join("\n",
			"sol " + WALLET + " 5000000000", "sol " + BOB + " 1000000000",
			"mint " + WSOL + " 9 spl Wrapped_SOL wSOL", "token " + WALLET + " " + WSOL + " 500000000",
			"mint " + USDC + " 6 spl USD_Coin USDC", "token " + WALLET + " " + USDC + " 25000000",
			"mint " + NO_METADATA + " 6 spl - -", "token " + WALLET + " " + NO_METADATA + " 7000000",
			"mint 4VBgpALNTJDe2fFi45y5oAN41F7r2hDxbzp4rJfrpump 6 spl Dust DUST", "token " + WALLET + " 4VBgpALNTJDe2fFi45y5oAN41F7r2hDxbzp4rJfrpump 100",
			"mint " + PYUSD + " 6 token2022 PayPal_USD PYUSD", "token " + WALLET + " " + PYUSD + " 3000000"));
		rpc = SolanaRpcStandIn.start(seed, 0);
		Files.createDirectories(dir.resolve("config"));
		// Sessions read the RPC endpoint from this file under the game directory, so it has to be
		// written before any session starts.
		Files.writeString(dir.resolve("config/craftwallet.toml"), "solanaRPC = \"" + rpc.url() + "\"\n");
		// Sets the game directory that the vault and config paths resolve against; this has to
		// happen before the vault is written.
		FMLLoader.setCurrent(new FMLLoader(dir));
		// Encrypts the phrase whose wallet is WALLET under hunter2, the password that unlocked
		// types into the first field.
		EncryptData.encryptToVault("abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"
			.getBytes(StandardCharsets.UTF_8), "hunter2");
	}

	@AfterEach
	void stop() {
		rpc.stop();
	}

	/** A client session that starts by unlocking the wallet. */
	private String unlocked(String... commands) throws Exception {
		// Field 1 gets the password and Enter submits it before the test's own commands run.
		return client(dir, Stream.concat(Stream.of("type 1 hunter2", "key enter"), Arrays.stream(commands)).toArray(String[]::new));
	}

	private long balance(String owner, String mint) {
		// A null mint asks for native lamports; any other mint asks for the owner's token balance
		// in base units.
		return mint == null ? rpc.lamports(PublicKey.fromBase58Encoded(owner)) : rpc.tokenBalance(PublicKey.fromBase58Encoded(owner), PublicKey.fromBase58Encoded(mint));
	}

	/** Approved transactions are sent in the background: waits up to 5 s for the balance to land. */
	private void assertBalanceLands(long expected, String owner, String mint) throws InterruptedException {
		// Polls up to 100 times at 50 ms apart; if the balance never matches, the final
		// assertEquals reports the last value seen.
		for (int i = 0; i < 100 && balance(owner, mint) != expected; i++) Thread.sleep(50);
		assertEquals(expected, balance(owner, mint));
	}

	@Test
	void walletScreenListsSolThenNamedTokensAndCopiesTheAddress() throws Exception {
		String out = unlocked("press Wallet", "wait", "screen", "press Copy Address", "clipboard", "press Done", "screen");
		// Only SOL, USDC and PYUSD rows are expected in this line, so the unnamed mint and DUST
		// are absent; PYUSD's 3000000 base units at 6 decimals show as 3.
		assertTrue(out.contains("draws: Wallet | Solana (SOL) | 5.5 | USD_Coin (USDC) | 25 | PayPal_USD (PYUSD) | 3\n"), out);
		assertTrue(out.contains("clipboard: " + WALLET));
		assertTrue(after(out, "press Done").contains("screen: Minecraft (TitleScreen)"));
	}

	@Test
	void transferScreenSendsSolAndTokensAndRefusesMoreThanTheBalance() throws Exception {
		String out = unlocked("press Wallet", "wait", "press Transfer", "resize 800 600", "type 1 0OIl", "type 2 1", "press Transfer",
			"type 1 " + BOB, "type 2 .", "press Transfer", "type 2 9", "press Transfer", "screen",
			"type 2 1.25", "press Transfer", "select 2", "press Transfer", "type 1 " + BOB, "type 2 2.01", "press Transfer", "screen");
		assertFalse(out.contains("error:"), "a malformed address or amount leaves the form open");
		assertTrue(after(out, "type 2 9").contains("screen: Transfer"), "the form stays open");
		// Splitting on the label and subtracting one counts how often it occurs in the output.
		assertEquals(1, out.split("button: Cancel").length - 1, "a resize adds no widgets");
		// The 1 SOL seeded plus the 1.25 sent gives 2_250_000_000 lamports.
		assertEquals(2_250_000_000L, balance(BOB, null));
		// 2.01 at USDC's 6 decimals is 2_010_000 base units, which leaves the wallet 25_000_000 -
		// 2_010_000 = 22_990_000.
		assertEquals(2_010_000, balance(BOB, USDC));
		assertEquals(22_990_000, balance(WALLET, USDC));
		assertTrue(after(out, "type 2 2.01").contains("screen: Wallet"));
	}

	@Test
	void transactionCommandAsksTheFromPlayerToApprove() throws Exception {
		// Bob isn't an operator, so his run fails. The console then asks for 0.5, then two
		// transfers of 3, of which the 4.5 SOL left covers only one, then 0.25, which is denied.
		// Carol never announces a wallet.
		String out = unlocked("join", "join Bob", "announce Bob " + BOB, "run Bob /transaction Dev Bob 0.5",
			"run console /transaction Dev Bob 0.5", "screen", "press Approve",
			"run console /transaction Dev Bob 3", "run console /transaction Dev Bob 3", "press Approve", "screen", "press Approve",
			"run console /transaction Dev Bob 0.25", "press Deny", "join Carol", "run console /transaction Carol Dev 1");
		assertTrue(out.contains("failure to Bob: Unknown or incomplete command"), "only operators ask for transfers");
		// The request shows the signer shortened to its first and last eight characters, with the
		// SOL change as -0.5.
		assertTrue(out.contains("draws: Approve Transaction | 4nFZgXtZ...9c5E5de5 | -0.5\n"), out);
		assertEquals(2, out.split("button: Approve").length - 1, "the request shown again has its buttons once");
		assertFalse(out.contains("disconnected"), "a transfer the node refuses doesn't disconnect the player");
		// Bob's 1 SOL plus 0.5 and one 3 SOL transfer gives 4_500_000_000 lamports; the second 3
		// and the denied 0.25 don't arrive.
		assertBalanceLands(4_500_000_000L, BOB, null);
		assertTrue(out.contains("failure to console: The 'from' player does not have a wallet."));
		// In a server session, Alice announces WALLET and the request is sent to her client as a
		// payload.
		String server = HostSession.server(dir, "join Alice", "announce Alice " + WALLET, "join Bob", "announce Bob " + BOB, "run console /transaction Alice Bob 1");
		assertTrue(server.contains("payload to Alice's client: craftwallet:request_sign"), "a dedicated server sends the request it can't handle");
		// Points the next session at a closed local port, so building the transaction fails.
		Files.writeString(dir.resolve("config/craftwallet.toml"), "solanaRPC = \"http://127.0.0.1:1\"\n");
		String offline = unlocked("join", "join Bob", "announce Bob " + BOB, "run console /transaction Dev Bob 0.5");
		assertTrue(offline.contains("failure to console: Failed to create transaction."));
	}

	@Test
	void transactionCommandMovesSplAndToken2022AndSuggestsMints() throws Exception {
		String out = unlocked("join", "join Bob", "announce Bob " + BOB, "run console /transaction Dev Bob 1 " + USDC, "screen", "press Approve",
			"run console /transaction Dev Bob 1.5 " + PYUSD, "press Approve",
			"suggest /transaction Dev Bob 1 " + USDC, "suggest /transaction Dev Bob 1 0OIl");
		assertTrue(after(out, "screen").contains(" | -1.0"), "the signer's token account is listed");
		// 1 USDC and 1.5 PYUSD at 6 decimals are 1_000_000 and 1_500_000 base units.
		assertBalanceLands(1_000_000, BOB, USDC);
		assertBalanceLands(1_500_000, BOB, PYUSD);
		// The expected mints are the wallet's holdings other than wSOL and PYUSD, in string order;
		// the prefix 0OIl, which no mint has, gives an empty list.
		assertTrue(out.contains("suggestions: [4VBgpALNTJDe2fFi45y5oAN41F7r2hDxbzp4rJfrpump, " + USDC + ", " + NO_METADATA + "]"));
		assertTrue(out.contains("suggestions: []"));
	}

	@Test
	void metaplexLooksUpNamesInBatchesAndOneByOne() {
		var metaplex = new MetaplexAPI(SolanaRpcClient.createClient(URI.create(rpc.url()), HttpClient.newHttpClient()));
		PublicKey usdc = PublicKey.fromBase58Encoded(USDC);
		// The batch answer keeps the request's order and gives null for the mint without metadata.
		assertEquals(Arrays.asList(new Metadata("USD_Coin", "USDC"), null),
			metaplex.getMetadataForMints(java.util.List.of(usdc, PublicKey.fromBase58Encoded(NO_METADATA))).join());
		assertEquals(new Metadata("USD_Coin", "USDC"), metaplex.getMetadataFromMint(usdc).join());
		assertNull(metaplex.getMetadataFromMint(PublicKey.fromBase58Encoded(NO_METADATA)).join());
	}
}
