/*
 * Encrypts a string with AES under the shared static key and turns the cipher bytes into text with
 * ByteCodec mode 1. decrypt undoes the two steps in reverse order, so it can only restore text
 * that encrypt produced with the same key. Both directions use the platform default charset.
 */
package com.ixtefen.plugin.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.ixtefen.plugin.http.ByteCodec;

public class AesUtils {
	public static byte[] key = ByteCodec.decode("", 1);

	public static String encrypt(String text) {
		byte[] cipherBytes = crypt(text.getBytes(), key, Cipher.ENCRYPT_MODE);
		return ByteCodec.encode(cipherBytes, 1);
	}

	public static String decrypt(String base64data) {
		byte[] cipherBytes = ByteCodec.decode(base64data, 1);
		cipherBytes = crypt(cipherBytes, key, Cipher.DECRYPT_MODE);
		return new String(cipherBytes);
	}

	/**
	 * Any GeneralSecurityException from building the key or from doFinal is rethrown as a
	 * RuntimeException, so callers never handle a checked exception.
	 */
	private static byte[] crypt(byte[] plainBytes, byte[] keyBytes, int mode) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(mode, keySpec);
			return cipher.doFinal(plainBytes);

		} catch (GeneralSecurityException ex) {
			throw new RuntimeException(ex);
		}
	}

}
