/*
 * Encrypts and decrypts text with AES-GCM under a key derived from a seed. encrypt draws a fresh
 * random IV, puts it in front of the ciphertext and Base64-encodes the whole, and decrypt takes
 * that layout apart again. Both build their cipher through getCipher, so the same seed gives the
 * same key on each side.
 */
package com.pririvel.commons.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts with a key made from a seed (AES-GCM, random IV kept in front of the
 * result, Base64). Decrypting with another seed or a damaged text throws.
 */
public class KJSimpleCrypto {
	private static final int IV_LENGTH = 12;

	public static String encrypt(String seed, String cleartext) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, seed, iv).doFinal(cleartext.getBytes(StandardCharsets.UTF_8));

		// Copying the IV into a longer array leaves zeros after it, which the next line fills with
		// the ciphertext; for example, 12 IV bytes and 21 ciphertext bytes give a 33-byte result.
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decrypt(String seed, String encrypted) throws GeneralSecurityException {
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		// Any valid text holds the IV plus at least the 16-byte GCM tag, so data no longer than
		// the IV cannot be decrypted.
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("text too short");
		}
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, seed, Arrays.copyOf(data, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	private static Cipher getCipher(int theMode, String seed, byte[] iv) throws GeneralSecurityException {
		// The key is the first 16 bytes of the seed's SHA-256 hash, so it is an AES-128 key and
		// depends only on the seed.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(theMode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
