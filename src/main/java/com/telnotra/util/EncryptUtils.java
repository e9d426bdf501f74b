/*
 * encrypt turns UTF-8 text into lowercase hex of the AES output, and decrypt reverses that. Both
 * get a fresh Cipher from cipher() on every call, so no state is shared, but the same seed must be
 * given to both.
 */
package com.telnotra.util;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from the seed (the first 16 bytes of its SHA-256); the cipher text is
 * kept as hex. An empty text stays empty both ways.
 */
public class EncryptUtils {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	public static String encrypt(String seed, String clear) throws Exception {
		if (clear == null || clear.length() == 0) return "";
		byte[] result = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(clear.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : result) {
			// Masking to 0..255 with %02x keeps two digits per byte, e.g. -1 becomes "ff" and 10
			// becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		if (encrypted == null || encrypted.length() == 0) return "";
		// Two hex digits make one byte, e.g. 32 characters give 16 bytes; an odd last digit is
		// dropped by the division, and a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[encrypted.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		// A wrong seed or altered input usually fails the PKCS5 padding check, and doFinal then
		// throws.
		return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(bytes), "UTF-8");
	}

	private static Cipher cipher(int mode, String seed) throws Exception {
		// Cutting the 32-byte SHA-256 digest to 16 bytes gives an AES-128 key; a null seed throws
		// NullPointerException.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}
}
