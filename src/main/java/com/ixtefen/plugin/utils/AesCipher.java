/*
 * A singleton cipher whose key setSeed sets, so setSeed must run before encrypt or decrypt. All
 * methods lock the instance, so a seed change never lands in the middle of an operation. encrypt
 * draws a fresh IV, encrypts with AES/CBC/PKCS5Padding and Base64-encodes the IV plus cipher text
 * without line breaks. decrypt splits that layout apart again.
 */
package com.ixtefen.plugin.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.ixtefen.plugin.http.ByteCodec;

/**
 * AES-128 whose key is derived from a seed alone, so the same seed always gives the same key.
 * Cipher text is Base64 of a random IV followed by the CBC cipher text.
 */
public class AesCipher {

	private static final int FLAGS = Base64.NO_WRAP;

	private static AesCipher instance;

	private final SecureRandom random = new SecureRandom();

	private byte[] key;

	public static synchronized AesCipher getInstance() {
		if (instance == null) {
			instance = new AesCipher();
		}
		return instance;
	}

	/**
	 * The key is the first 16 bytes of the seed's SHA-256 digest.
	 */
	public synchronized void setSeed(String seed) {
		try {
			// A null seed ends in IllegalStateException, since the catch also takes the
			// NullPointerException.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
			key = Arrays.copyOf(digest, 16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The current key as hex text.
	 */
	public synchronized String getKey() {
		return WalletUtils.bytesToHex(key);
	}

	public synchronized String encrypt(byte[] plain) {
		byte[] iv = new byte[16];
		// A fresh IV for each call means encrypting the same plain text twice gives different
		// results.
		random.nextBytes(iv);
		byte[] cipherText = crypt(Cipher.ENCRYPT_MODE, iv, plain, 0, plain.length);
		// For example, 5 plain bytes pad to one 16-byte block, so out is 32 bytes and the Base64
		// text is 44 characters.
		byte[] out = new byte[iv.length + cipherText.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
		return ByteCodec.encode(out, FLAGS);
	}

	/**
	 * Throws when the text is not cipher text made with the current key.
	 */
	public synchronized String decrypt(String text) {
		byte[] in = ByteCodec.decode(text, FLAGS);
		// At least one cipher block must follow the IV. A remaining length that isn't a multiple
		// of 16 fails in doFinal and surfaces as IllegalStateException.
		if (in.length <= 16) {
			throw new IllegalArgumentException("not cipher text");
		}
		byte[] plain = crypt(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16), in, 16, in.length - 16);
		try {
			return new String(plain, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] crypt(int mode, byte[] iv, byte[] input, int offset, int length) {
		try {
			// A new Cipher for each call keeps no state between calls. A wrong key or broken
			// padding surfaces as IllegalStateException.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(input, offset, length);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
