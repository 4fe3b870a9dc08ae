/*
 * Thin static wrappers over android.util.Base64, so callers such as AesCipher go through one codec
 * class. decode throws IllegalArgumentException on malformed input.
 */
package com.ixtefen.plugin.http;

import android.util.Base64;

/**
 * Base64 with android.util.Base64's flags (0 default, 1 NO_PADDING, 2 NO_WRAP, 8 URL_SAFE).
 */
public class ByteCodec {

	public static byte[] decode(String text, int flags) {
		return Base64.decode(text, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return Base64.decode(input, flags);
	}

	public static String encode(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
