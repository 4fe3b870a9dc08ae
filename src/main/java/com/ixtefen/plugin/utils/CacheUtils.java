/*
 * Stores one WalletGateModel per key by Java serialization, in an app-private file whose name
 * fileName derives from the key. DiskCache reuses fileName for image URLs.
 */
package com.ixtefen.plugin.utils;

import android.content.Context;

import com.ixtefen.plugin.model.WalletGateModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

/**
 * Keeps the last wallet home data in the app's own files, one file per key.
 */
public class CacheUtils {

	public static void writeWalletCache(Context context, WalletGateModel model, String key) throws IOException {
		// MODE_PRIVATE replaces any earlier file for the key. A write that fails partway leaves a
		// file that later reads return as null.
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName(key), Context.MODE_PRIVATE));
		try {
			out.writeObject(model);
		} finally {
			out.close();
		}
	}

	/**
	 * Null when nothing is stored under the key or it can't be read.
	 */
	public static WalletGateModel readWalletCache(Context context, String key) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName(key)));
			try {
				// A stored object of another type throws ClassCastException, which the catch also
				// turns into null.
				return (WalletGateModel) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A file name made from any key: the hex MD5 of its text.
	 */
	static String fileName(String key) {
		try {
			return "qb_" + WalletUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
