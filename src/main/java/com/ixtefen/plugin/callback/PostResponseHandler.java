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

/**
 * Decrypts replies to post with the request's seed, then routes them to onModel, onJson or an
 * alert dialog whose button leads to onFailure.
 */
class PostResponseHandler extends HttpResponseHandler {

	final RequestSender owner;
	final long startTime;
	final String key;
	final Context context;
	final boolean decode;
	final Class clazz;
	final boolean returnJson;
	final boolean parseModel;
	final RequestCallback callback;

	PostResponseHandler(RequestSender requestSender, long l, boolean decode,
						String finalT, boolean parseModel, Class clazz,
						RequestCallback callback, boolean returnJson, Context context) {
		owner = requestSender;
		startTime = l;
		this.decode = decode;
		key = finalT;
		this.parseModel = parseModel;
		this.clazz = clazz;
		this.callback = callback;
		this.returnJson = returnJson;
		this.context = context;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		LogUtils.logWithTag("ouou", "received data->" + responseString);

		long l3 = System.currentTimeMillis();
		LogUtils.logWithTag("post elapse", "post success time is: " + (l3 - startTime));

		try {
			// A decryption failure is only logged, and parsing then runs on the raw text.
			if (decode) {
				responseString = owner.decryptWithKey(key, responseString);

				LogUtils.logWithTag("ouou", "decodedStr->" + responseString);
			}
		} catch (Exception e) {
			LogUtils.logWithTag("ouou", "decode_msg failed");
		}
		long l4 = System.currentTimeMillis();
		LogUtils.logWithTag("post elapse", "decode_msg time is: " + (l4 - l3));

		try {

			// parseModel bypasses the status check, so error replies also go to onModel.
			if (parseModel) {
				Object obj = JsonUtils.fromJson(responseString, clazz);
				callback.onModel(obj);
				return;
			}

			JSONObject jsonObject = new JSONObject(responseString);
			String respCode = jsonObject.optString("respCode");
			String status = jsonObject.optString("status");

			// Only status "0" or "00" counts as success; any other value, including a missing one,
			// is a server error.
			if ("0".equals(status) || "00".equals(status)) {
				if (returnJson) {
					callback.onJson(jsonObject);
				} else {
					Object obj = JsonUtils.fromJson(responseString, clazz);
					callback.onModel(obj);
				}

			} else {

				String respMsg = jsonObject.optString("respMsg");

				if (WalletUtils.isNullOrEmpty(respMsg))
					respMsg = "未知错误";

				// The callback hears onFailure only after the user dismisses this dialog.
				WalletUtils.showAlertDialog(context, respMsg, new ServerErrorDialogListener(this, respCode, jsonObject));

			}

		} catch (JSONException e) {
			e.printStackTrace();
			onJsonFailure(statusCode, headers, e, null);
		}
		long l5 = System.currentTimeMillis();
		LogUtils.logWithTag("post elapse", "create json time is: " + (l5 - l4));
	}

	@Override
	public void onFailure(int i, Header[] headers, String responseString,
						  Throwable throwable) {
		LogUtils.logWithTag("ouou", "failed code->" + i);
		LogUtils.logWithTag("ouou", "responseString->" + responseString);

		String errMsg = "";

		// An empty body falls back to qb_service_busy. The HTTP code becomes respCode when the
		// dialog is dismissed.
		if (WalletUtils.isNullOrEmpty(responseString)) {
			errMsg = ResourceUtils.getString2(context, "qb_service_busy");
		} else {
			errMsg = responseString;
		}
		if (WalletUtils.isNullOrEmpty(errMsg))
			errMsg = "未知错误";

		WalletUtils.showAlertDialog(context, errMsg, new ErrorDialogListener(this, i, errMsg));
	}

	@Override
	public void onJsonFailure(int i, Header[] headers,
							  Throwable throwable, JSONObject jsonObject) {
		LogUtils.logWithTag("ouou", "ERR_SERVER_ERROR failed code->" + i);

		// With a null context nothing is shown and onFailure is not reached.
		if (context != null) {
			String tip = ResourceUtils.getString2(context, "qb_connect_error");
			WalletUtils.showAlertDialog(context, tip, new ConnectErrorDialogListener(this));
		}
	}

	@Override
	public void onTimeout() {
		if (context != null) {
			String tip = ResourceUtils.getString2(context, "qb_connect_timeout");
			WalletUtils.showAlertDialog(context, tip, new TimeoutDialogListener(this));
		}
	}
}
