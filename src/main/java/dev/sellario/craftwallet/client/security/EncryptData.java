package dev.sellario.craftwallet.client.security;

import dev.architectury.injectables.annotations.ExpectPlatform;
import dev.sellario.craftwallet.client.security.neoforge.EncryptDataImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The vault file: salt, IV, then the AES-GCM ciphertext under a key derived from the password.
 */
public class EncryptData {
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;
	private static final int ITERATIONS = 600_000;

	@ExpectPlatform
	@ExpectPlatform.Transformed
	public static Path getVaultPath() {
		return EncryptDataImpl.getVaultPath();
	}

	/**
	 * Encrypts the data under the password with a fresh salt and IV, replacing any existing vault.
	 */
	public static void encryptToVault(byte[] data, String password) throws Exception {
		byte[] file = new byte[SALT_LENGTH + IV_LENGTH];
		new SecureRandom().nextBytes(file);
		byte[] sealed = cipher(Cipher.ENCRYPT_MODE, password, file).doFinal(data);
		byte[] out = Arrays.copyOf(file, file.length + sealed.length);
		System.arraycopy(sealed, 0, out, file.length, sealed.length);
		Files.write(getVaultPath(), out);
	}

	/**
	 * Returns the plain data; a wrong password fails the GCM tag check and throws.
	 */
	public static byte[] decryptFromVault(String password) throws Exception {
		byte[] file = Files.readAllBytes(getVaultPath());
		return cipher(Cipher.DECRYPT_MODE, password, file).doFinal(file, SALT_LENGTH + IV_LENGTH, file.length - SALT_LENGTH - IV_LENGTH);
	}

	// The header holds the salt followed by the IV.
	private static Cipher cipher(int mode, String password, byte[] header) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Arrays.copyOf(header, SALT_LENGTH), ITERATIONS, 256);
		try {
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, header, SALT_LENGTH, IV_LENGTH));
			return cipher;
		} finally {
			spec.clearPassword();
		}
	}
}
