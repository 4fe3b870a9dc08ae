/*
 * Handles the reply to RequestSender's first post variant with the same decrypt-then-dispatch
 * steps as DialogResponseHandler. The difference is that failures go through an alert, and the
 * callback hears of them only when the user clicks. Each failure kind has its own listener class,
 * which holds this handler and reads its callback and, for connection errors and timeouts, its
 * context.
 */
package com.ixtefen.plugin.callback;

import android.content.Context;

import com.ixtefen.plugin.http.HttpResponseHandler;
import com.ixtefen.plugin.utils.JsonUtils;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class PostResponseHandler extends HttpResponseHandler {

	final RequestSender owner;
	final long startTime;
	final String seed;
	/**
	 * Needed for alerts and resource strings, and read by ConnectErrorDialogListener and
	 * TimeoutDialogListener to build their messages.
	 */
	final Context context;
	final boolean decode;
	final Class clazz;
	final boolean returnJson;
	final boolean parseModel;
	/**
	 * The four dialog listeners reach this through their owner reference to report on click.
	 */
	final RequestCallback callback;

	PostResponseHandler(RequestSender owner, long startTime, boolean decode,
						String seed, boolean parseModel, Class clazz,
						RequestCallback callback, boolean returnJson, Context context) {
		this.owner = owner;
		this.startTime = startTime;
		this.decode = decode;
		this.seed = seed;
		this.parseModel = parseModel;
		this.clazz = clazz;
		this.callback = callback;
		this.returnJson = returnJson;
		this.context = context;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		LogUtils.logWithTag("ouou", "received data->" + responseString);

		long afterPost = System.currentTimeMillis();
		LogUtils.logWithTag("post elapse", "post success time is: " + (afterPost - startTime));

		try {
			// A decryption exception is only logged; parsing then works on the undecrypted string.
			if (decode) {
				responseString = owner.decryptWithKey(seed, responseString);

				LogUtils.logWithTag("ouou", "decodedStr->" + responseString);
			}
		} catch (Exception e) {
			LogUtils.logWithTag("ouou", "decode_msg failed");
		}
		long afterDecode = System.currentTimeMillis();
		LogUtils.logWithTag("post elapse", "decode_msg time is: " + (afterDecode - afterPost));

		try {

			if (parseModel) {
				Object obj = JsonUtils.fromJson(responseString, clazz);
				callback.onModel(obj);
				return;
			}

			JSONObject jsonObject = new JSONObject(responseString);
			String respCode = jsonObject.optString("respCode");
			String status = jsonObject.optString("status");

			if ("0".equals(status) || "00".equals(status)) {
				if (returnJson) {
					callback.onJson(jsonObject);
				} else {
					Object obj = JsonUtils.fromJson(responseString, clazz);
					callback.onModel(obj);
				}

			} else {

				// A non-success status here always leads to an alert; respCode and the whole JSON
				// object go to ServerErrorDialogListener, which reports the raw respMsg on click.
				String respMsg = jsonObject.optString("respMsg");

				if (WalletUtils.isNullOrEmpty(respMsg))
					respMsg = "未知错误";

				WalletUtils.showAlertDialog(context, respMsg, new ServerErrorDialogListener(this, respCode, jsonObject));

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Unparsable JSON takes the connection-error path.
			onJsonFailure(statusCode, headers, e, null);
		}
		long afterJson = System.currentTimeMillis();
		LogUtils.logWithTag("post elapse", "create json time is: " + (afterJson - afterDecode));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
						  Throwable throwable) {
		LogUtils.logWithTag("ouou", "failed code->" + statusCode);
		LogUtils.logWithTag("ouou", "responseString->" + responseString);

		String errMsg = "";

		if (WalletUtils.isNullOrEmpty(responseString)) {
			errMsg = ResourceUtils.getString(context, "qb_service_busy");
		} else {
			errMsg = responseString;
		}
		// A second fallback covers a busy string that resolves empty; the listener then gets this
		// same text, so the callback message matches what the alert showed.
		if (WalletUtils.isNullOrEmpty(errMsg))
			errMsg = "未知错误";

		WalletUtils.showAlertDialog(context, errMsg, new ErrorDialogListener(this, statusCode, errMsg));
	}

	@Override
	public void onJsonFailure(int statusCode, Header[] headers,
							  Throwable throwable, JSONObject jsonObject) {
		LogUtils.logWithTag("ouou", "ERR_SERVER_ERROR failed code->" + statusCode);

		// With a null context no alert is shown and so no callback follows.
		if (context != null) {
			String tip = ResourceUtils.getString(context, "qb_connect_error");
			WalletUtils.showAlertDialog(context, tip, new ConnectErrorDialogListener(this));
		}
	}

	@Override
	public void onTimeout() {
		if (context != null) {
			String tip = ResourceUtils.getString(context, "qb_connect_timeout");
			// TimeoutDialogListener reports -100 with this same string when the alert is clicked.
			WalletUtils.showAlertDialog(context, tip, new TimeoutDialogListener(this));
		}
	}
}
