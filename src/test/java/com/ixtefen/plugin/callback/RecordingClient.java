/*
 * Replaces the client RequestSender posts through with one that first writes each post down as
 * url?fields, with the data field decrypted, then sends it on unchanged through HttpClient.
 */
package com.ixtefen.plugin.callback;

import android.content.Context;

import com.ixtefen.plugin.http.CallbackRef;
import com.ixtefen.plugin.http.FormParams;
import com.ixtefen.plugin.http.HttpClient;
import com.ixtefen.plugin.http.HttpResponseHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * RequestSender's client for tests: sends as usual and keeps each request as the endpoint plus
 * its fields in plain text, decrypted with the seed its reply handler holds.
 */
public class RecordingClient extends HttpClient {

	public final List<String> requests = new ArrayList<>();

	public static RecordingClient install() {
		RecordingClient client = new RecordingClient();
		// The field is static, so the install holds for every later sender request until something
		// replaces it.
		RequestSender.httpClient = client;
		return client;
	}

	@Override
	public CallbackRef post(Context context, String url, FormParams params, HttpResponseHandler handler) {
		try {
			String data = "";
			for (String field : params.toString().split("&")) {
				if (field.startsWith("data=")) {
					data = URLDecoder.decode(field.substring(5), "UTF-8");
				}
			}
			// The seed comes from the reply handler's private field by reflection. A handler
			// without that field, or a failed decrypt, ends the test with an AssertionError; an
			// empty seed keeps data as sent.
			java.lang.reflect.Field seed = handler.getClass().getDeclaredField("seed");
			seed.setAccessible(true);
			String key = (String) seed.get(handler);
			requests.add(url + "?" + (key.isEmpty() ? data : RequestSender.getInstance().decryptWithKey(key, data)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return super.post(context, url, params, handler);
	}

	public String last(String path) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			// Searches newest first and matches path plus '?', so last("/a") skips "/ab?...";
			// returns null when nothing matches.
			if (requests.get(i).contains(path + "?")) {
				return requests.get(i);
			}
		}
		return null;
	}
}
