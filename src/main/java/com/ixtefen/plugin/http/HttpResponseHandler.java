package com.ixtefen.plugin.http;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Receives the outcome of one HttpClient request on the main thread.
 */
public abstract class HttpResponseHandler {

	/** A 2xx reply. */
	public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

	/** A reply with any other status, with its body. */
	public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

	/** No reply at all: the connection was refused or the host is unknown. */
	public abstract void onJsonFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject);

	/** The connection or the read timed out. */
	public abstract void onTimeout();
}
