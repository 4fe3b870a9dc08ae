/*
 * Fetches an image with a plain GET and decodes it in one step. Every failure becomes null,
 * including a non-200 status, an I/O error and an undecodable body.
 */
package com.ixtefen.plugin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image over HTTP.
 */
class BitmapDownloader {

	static final int TIMEOUT_MS = 10000;

	/**
	 * Returns null on any failure.
	 */
	static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Only status 200 is decoded; any other, even another 2xx, gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = new SkippingInputStream(connection.getInputStream());
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
