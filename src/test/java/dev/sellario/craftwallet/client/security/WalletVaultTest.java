/*
 * Checks the password vault and the key derivation against a temporary game directory that is set
 * before each test. LocalWallet is wiped after each test so that no stored secret carries over.
 * The vault test writes a phrase with encryptToVault and reads it back with decryptFromVault. The
 * signer test stores the password with storeSecret first, then derives the Solana key at index 0
 * from whatever phrase the vault holds at that moment.
 */
package dev.sellario.craftwallet.client.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.sellario.craftwallet.client.security.LocalWallet.Chain;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.List;

import net.neoforged.fml.loading.FMLLoader;

import org.bitcoinj.crypto.ChildNumber;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.sava.core.accounts.PublicKey;

class WalletVaultTest {
	private static final String PHRASE = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
	/**
	 * A second valid phrase, used to show that a new vault changes the derived key.
	 */
	private static final String OTHER_PHRASE = "legal winner thank year wave sausage worth useful legal winner thank yellow";

	@TempDir
	Path gameDir;

	@BeforeEach
	void setGameDir() {
		FMLLoader.setCurrent(new FMLLoader(gameDir));
	}

	@AfterEach
	void wipe() {
		LocalWallet.wipe();
	}

	@Test
	void vaultGivesTheDataBackOnlyUnderItsPassword() throws Exception {
		EncryptData.encryptToVault(PHRASE.getBytes(StandardCharsets.UTF_8), "hunter2");

		// ISO_8859_1 maps every byte to a character, so the whole file reads as text and must not
		// show the phrase in plain form.
		assertFalse(Files.readString(EncryptData.getVaultPath(), StandardCharsets.ISO_8859_1).contains("abandon"));
		assertArrayEquals(PHRASE.getBytes(StandardCharsets.UTF_8), EncryptData.decryptFromVault("hunter2"));
		// A wrong password fails with a security exception instead of returning other bytes.
		assertThrows(GeneralSecurityException.class, () -> EncryptData.decryptFromVault("hunter3"));
	}

	@Test
	void solanaPathIsAllHardened() {
		// Index 2 lands at the third level, giving 44'/501'/2'/0' with every level hardened.
		assertEquals(List.of(new ChildNumber(44, true), new ChildNumber(501, true), new ChildNumber(2, true), new ChildNumber(0, true)),
				Chain.SOLANA.parsePath(2));
	}

	@Test
	void onePhraseGivesOneSigner() throws Exception {
		LocalWallet.storeSecret("hunter2".getBytes(StandardCharsets.UTF_8));
		EncryptData.encryptToVault(PHRASE.getBytes(StandardCharsets.UTF_8), "hunter2");
		PublicKey key = LocalWallet.getSignerFromIndexAndChain(0, Chain.SOLANA).publicKey();

		// Pinned: a change in the derivation would move every existing wallet to another address.
		assertEquals("4nFZgXtZAEwbfA56LRVRdsDGNeW3U55gr5hL9c5E5de5", key.toBase58());
		// Deriving a second time gives the same key.
		assertEquals(key, LocalWallet.getSignerFromIndexAndChain(0, Chain.SOLANA).publicKey());
		EncryptData.encryptToVault(OTHER_PHRASE.getBytes(StandardCharsets.UTF_8), "hunter2");
		// With the same password and a new phrase, the signer follows the vault now on disk.
		assertNotEquals(key, LocalWallet.getSignerFromIndexAndChain(0, Chain.SOLANA).publicKey());
	}

	@Test
	void storeSecretChecksThePasswordOnceAVaultExists() throws Exception {
		// With no vault yet, any password is accepted.
		LocalWallet.storeSecret("anything".getBytes(StandardCharsets.UTF_8));
		EncryptData.encryptToVault(PHRASE.getBytes(StandardCharsets.UTF_8), "hunter2");

		LocalWallet.storeSecret("hunter2".getBytes(StandardCharsets.UTF_8));
		// Once the vault exists, only its password is accepted.
		assertThrows(GeneralSecurityException.class, () -> LocalWallet.storeSecret("hunter3".getBytes(StandardCharsets.UTF_8)));
	}
}
