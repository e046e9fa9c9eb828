package dev.sellario.craftwallet.client.security;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.wallet.DeterministicKeyChain;
import org.bitcoinj.wallet.DeterministicSeed;

import software.sava.core.accounts.Signer;

/**
 * Interface for storing private keys encrypted on disk
 */
public class LocalWallet {
	private static byte[] secretStorage;

	public static boolean exists() {
		return Files.exists(EncryptData.getVaultPath());
	}

	/**
	 * Create a brand-new seed phrase using Bitcoinj's HD Wallet Library
	 */
	public static List<String> generateSeedPhrase() {
		SecureRandom secureRandom = new SecureRandom();

		// 128 bits of entropy gives a 12-word mnemonic (128 + 4 checksum bits = 132, at 11 bits
		// per word). This passphrase must match the one given to ofMnemonic, or a different key
		// tree results.
		DeterministicSeed seed = DeterministicSeed.ofRandom(secureRandom, 128, "");
		assert seed.getMnemonicCode() != null;
		return seed.getMnemonicCode();
	}

	public static Signer getSignerFromIndexAndChain(int index, Chain chain) throws Exception{
		// The getSecret call comes from this class, so it passes the caller check; with nothing
		// stored, orElseThrow throws. The decrypted text is split on single spaces, so it must
		// hold the words joined by one space each.
		List<String> mnemonicWords = Arrays.asList(new String(EncryptData.decryptFromVault(new String(getSecret().orElseThrow(), StandardCharsets.UTF_8)), StandardCharsets.UTF_8).split(" "));
		DeterministicSeed deterministicSeed = DeterministicSeed.ofMnemonic(mnemonicWords, "");

		DeterministicKeyChain keyChain = DeterministicKeyChain.builder().seed(deterministicSeed).build();
		// Passing true creates any keys missing along the path.
		return Signer.createFromPrivateKey(keyChain.getKeyByPath(chain.parsePath(index), true).getPrivKeyBytes());
	}

	/**
	 * Stores a secret in temporary memory.
	 * The secret will be the main password to unlock the main private key.
	 * This method overwrites any previously-stored secret.
	 *
	 * @param input the secret to store.
	 */
	public static void storeSecret(byte[] input) throws Exception {
		// Clear existing secret
		if (secretStorage != null) {
			Arrays.fill(secretStorage, (byte) 0);
		}
		// Hold the users password in memory
		secretStorage = Arrays.copyOf(input, input.length);
		// clear input
		Arrays.fill(input, (byte) 0);

		// Attempt to decrypt an encrypted priv KEY
		if (exists()) {
			// When this check throws, the new secret is already stored and the caller's array
			// already zeroed.
			if(getSignerFromIndexAndChain(0, LocalWallet.Chain.SOLANA).publicKey().toByteArray().length != 32){
				throw new Exception();
			}
		}
	}

	/**
	 * Attempts to retrieve a stored secret from temporary memory.
	 * <p>
	 * The request will be denied if the calling code is not from within the
	 * {@code dev.sellario.craftwallet} packages or the Minecraft screens package.
	 * <p>
	 * If access is permitted, a copy of the secret is returned to prevent
	 * external mutation of the internal state.
	 * <p>
	 * The original secret stored internally is not cleared.
	 *
	 * @return An {@code Optional<byte[]>} containing a copy of the secret
	 * if the caller is authorized, otherwise an empty {@code Optional}.
	 */
	public static Optional<byte[]> getSecret() {
		// The first frame is this method itself, so the caller is the next one
		boolean authorized = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.skip(1).findFirst()
						.map(frame -> {
							// Only the direct caller's class name is tested; any other prefix, or
							// no caller frame, yields false.
							String callerName = frame.getDeclaringClass().getName();
							return callerName.startsWith("dev.sellario.craftwallet") ||
									callerName.startsWith("common." + "dev.sellario.craftwallet") ||
									callerName.startsWith("neoforge." + "dev.sellario.craftwallet") ||
									callerName.startsWith("fabric." + "dev.sellario.craftwallet") ||
									callerName.startsWith("net.minecraft.client.gui.screens");
						})
						.orElse(false));

		if (!authorized || secretStorage == null) {
			return Optional.empty();
		}

		// Each call returns a new copy, so zeroing it leaves the stored secret intact.
		return Optional.of(Arrays.copyOf(secretStorage, secretStorage.length));
	}

	/**
	 * Wipes the secret, stored in memory.
	 */
	public static void wipe() {
		if (secretStorage != null) {
			Arrays.fill(secretStorage, (byte) 0);
			secretStorage = null;
		}
	}

	public enum Chain {
		SOLANA("m/44'/501'/%s'/0'");

		private final String path;

		Chain(String path) {
			this.path = path;
		}

		public String derivePath(int index) {
			// Index 2 gives "m/44'/501'/2'/0'".
			return String.format(path, index);
		}

		// Parses the derivation path for the given account index
		public List<ChildNumber> parsePath(int index) {
			return parsePath(derivePath(index));
		}

		// Parses a path string into a list of ChildNumbers
		private List<ChildNumber> parsePath(String path) {
			if (!path.startsWith("m/")) {
				throw new IllegalArgumentException("Invalid BIP44 path. Path must start with 'm/'");
			}

			// Segments ending in ' become hardened, so "m/44'/501'/2'/0'" gives 44, 501, 2 and 0,
			// all hardened. An empty or non-numeric segment raises IllegalArgumentException.
			String[] segments = path.substring(2).split("/");
			List<ChildNumber> childNumbers = new ArrayList<>();

			for (String segment : segments) {
				boolean hardened = segment.endsWith("'");
				String indexStr = hardened ? segment.substring(0, segment.length() - 1) : segment;

				try {
					int index = Integer.parseInt(indexStr);
					childNumbers.add(new ChildNumber(index, hardened));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("Invalid path segment: " + segment, e);
				}
			}

			return childNumbers;
		}

	}
}
