/*
 * Runs the mod end to end through HostSession's client and server helpers, which take a working
 * directory plus a script of commands and return the session transcript as text. Each test asserts
 * on lines of that transcript, often narrowing it with after to the output that follows one
 * command. The temporary directory gives every test its own config, vault and session state. Tests
 * that need an existing wallet call createWallet first, so the run under test starts from the
 * unlock screen.
 */
package dev.sellario.craftwallet;

import static dev.sellario.craftwallet.HostSession.after;
import static dev.sellario.craftwallet.HostSession.client;
import static dev.sellario.craftwallet.HostSession.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Launcher;

/**
 * The jobs that need no Solana node, each run through the stand-in host as a player or an admin would.
 */
class ClientJobsTest {
	/**
	 * Announced on behalf of other players and expected verbatim inside the brackets of /wallet
	 * feedback.
	 */
	private static final String ADDRESS = "4nFZgXRNj4Rqn2pLixMfNrRkV2mS9BhtZZ9ukbPN5de5";

	/**
	 * Fresh for each test, so nothing written by one test is seen by another.
	 */
	@TempDir
	Path dir;

	/** A first start that creates a wallet under the password "secret", with the RPC set to a closed loopback port. */
	private void createWallet() throws Exception {
		Files.createDirectories(dir.resolve("config"));
		// Written before the first start; without a config file the client writes the default
		// mainnet URL instead, as the config test checks.
		Files.writeString(dir.resolve("config/craftwallet.toml"), "solanaRPC = \"http://127.0.0.1:1\"\n");
		// Box 13 is the password field that follows the twelve word boxes on the creation screen,
		// and Proceed with a password saves the vault.
		client(dir, "type 13 secret", "press Proceed");
	}

	@Test
	void startsAsClientAndAsDedicatedServer() throws Exception {
		// The client run stops at once, so only its startup line is checked.
		assertTrue(client(dir, "stop").contains("client started in " + dir + " with 2 mod classes"));
		String out = server(dir, "join Alice", "announce Alice " + ADDRESS, "run console /wallet Alice");
		assertTrue(out.contains("dedicated server started in " + dir + " with 1 mod classes"));
		assertTrue(out.contains("feedback to console: Wallet: [" + ADDRESS + "]"));
	}

	@Test
	void firstTitleScreenAsksToCreateOrUnlockAndLaterOnesDoNot() throws Exception {
		// Without a vault the first screen is wallet creation; once a vault exists, the unlock
		// screen comes first instead.
		String first = client(dir, "screen", "title", "screen");
		assertTrue(first.contains("screen: Create Wallet (CreateWalletScreen)"));
		assertTrue(after(first, "title").contains("screen: Minecraft (TitleScreen)"));
		createWallet();
		assertTrue(client(dir, "screen").contains("screen: Unlock Wallet (PasswordWalletScreen)"));
	}

	@Test
	void createWalletShowsTwelveWordsAndWritesTheVaultUnderAPassword() throws Exception {
		String out = client(dir, "screen", "press Proceed", "screen", "resize 800 600", "screen", "type 13 secret", "key enter", "screen");
		// Everything before the first Proceed press, while the password is still empty, holds the
		// twelve read-only word boxes.
		String words = out.substring(0, out.indexOf("> press Proceed"));
		assertEquals(12, Pattern.compile("box \\d+: [a-z]+ \\(read-only\\)").matcher(words).results().count());
		String resized = after(out, "resize 800 600");
		// The text from box 1 up to box 13 must match before and after the resize, so resizing
		// keeps the same words in the same boxes.
		assertEquals(words.substring(words.indexOf("  box 1:"), words.indexOf("  box 13:")), resized.substring(resized.indexOf("  box 1:"), resized.indexOf("  box 13:")),
			"a resize keeps the words shown");
		assertFalse(resized.contains("box 14:"));
		// The first Proceed comes before any password is typed, so the creation screen stays open.
		assertTrue(after(out, "press Proceed").contains("screen: Create Wallet"), "an empty password does nothing");
		assertTrue(Files.exists(dir.resolve("craftwallet.vault")));
		assertTrue(after(out, "key enter").contains("screen: Minecraft (TitleScreen)"));
		assertTrue(after(out, "key enter").contains("button: Wallet"));
	}

	@Test
	void passwordScreenWipesAWrongPasswordAndCancelGoesToTheFallback() throws Exception {
		createWallet();
		// On the unlock screen the password is box 1; the wrong password keeps the screen open and
		// the right one reaches the title screen.
		String out = client(dir, "type 1 wrong", "key enter", "screen", "type 1 secret", "key enter", "screen");
		assertTrue(after(out, "type 1 wrong").contains("screen: Unlock Wallet"));
		assertTrue(after(out, "type 1 secret").contains("screen: Minecraft (TitleScreen)"));
		// Cancelled at start, the wallet button asks again; there Cancel leaves to the wallet screen's parent.
		String cancelled = client(dir, "press Cancel", "press Wallet", "screen", "press Cancel", "screen");
		assertTrue(after(cancelled, "press Wallet").contains("screen: Unlock Wallet"));
		assertTrue(after(cancelled, "screen").contains("screen: Minecraft (TitleScreen)"));
	}

	@Test
	void walletButtonsOpenTheWalletScreenAndThePauseMenuHasOneOnlyWhenUnlocked() throws Exception {
		createWallet();
		String locked = client(dir, "press Cancel", "pause", "screen");
		assertFalse(after(locked, "pause").contains("button: Wallet"));
		// Transfer, while the tokens load and once none could be loaded, has nothing to do.
		String out = client(dir, "type 1 secret", "key enter", "press Wallet", "press Transfer", "wait", "press Transfer", "screen", "pause", "press Wallet", "screen");
		assertFalse(out.contains("error:"), out);
		assertTrue(after(out, "key enter").contains("screen: Wallet (WalletScreen)"));
		assertTrue(after(out, "pause").contains("screen: Wallet (WalletScreen)"));
	}

	@Test
	void joiningAnnouncesTheWalletAndLeavingForgetsIt() throws Exception {
		createWallet();
		String out = client(dir, "type 1 secret", "key enter", "join", "run Dev /wallet", "click", "clipboard",
			"join Bob", "run Dev /wallet Bob", "announce Bob " + ADDRESS, "run Dev /wallet Bob", "leave Bob", "join Bob", "run console /wallet Bob",
			"leave", "join", "run console /wallet Dev");
		// Dev's own address comes from the newly created wallet, so it is read from the first
		// feedback line rather than fixed.
		String own = out.lines().filter(line -> line.startsWith("feedback to Dev: Wallet: [")).findFirst().orElseThrow();
		String address = own.substring(own.indexOf('[') + 1, own.indexOf(']'));
		assertTrue(own.contains("{copy: " + address + "}"));
		assertTrue(after(out, "clipboard").contains("clipboard: " + address));
		// Result 0 with no feedback line in between shows that Bob had no wallet before announcing
		// one.
		assertTrue(out.contains("> run Dev /wallet Bob\nresult: 0"), "a player without a wallet gets no line");
		assertTrue(out.contains("feedback to Dev: Wallet: [" + ADDRESS + "]"));
		assertTrue(after(out, "run console /wallet Bob").contains("result: 0"), "leaving removed Bob's wallet");
		// Dev's wallet is found again after leaving and joining, with no explicit announce in the
		// script.
		assertTrue(after(out, "run console /wallet Dev").contains("Wallet: [" + address + "]"), "rejoining announces the wallet again");
	}

	@Test
	void configIsWrittenWithDefaultsAndTheConfigScreenSavesAChange() throws Exception {
		client(dir, "stop");
		// The first start writes only the default RPC setting.
		assertEquals("solanaRPC = \"https://api.mainnet-beta.solana.com\"\n", Files.readString(dir.resolve("config/craftwallet.toml")));
		Files.writeString(dir.resolve("config/craftwallet.toml"), "solanaRPC = \"http://127.0.0.1:1\"\n");
		// The wallet screen makes the RPC client first; saving must still write only the settings.
		String out = client(dir, "type 13 secret", "press Proceed", "press Wallet", "wait", "config", "screen", "type 1 http://127.0.0.1:8899", "press Save & Quit");
		// The screen shows the URL from the rewritten file, not the default.
		assertTrue(after(out, "config").contains("text: Solana RPC URL\n  box 1: http://127.0.0.1:1"));
		assertEquals("solanaRPC = \"http://127.0.0.1:8899\"\n", Files.readString(dir.resolve("config/craftwallet.toml")));
	}

	@Test
	void stoppingTheClientWipesTheSecret() throws Exception {
		createWallet();
		client(dir, "type 1 secret", "key enter", "stop");
		// The class is looked up through the game's class loader, whose copy holds the static
		// field the client run set.
		var secret = Class.forName("dev.sellario.craftwallet.client.security.LocalWallet", true, Launcher.gameLoader())
			.getDeclaredField("secretStorage");
		secret.setAccessible(true);
		assertNull(secret.get(null));
	}
}
