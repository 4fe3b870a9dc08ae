/*
 * Handles the reply to RequestSender's showDialog post: it decrypts the body with the request's
 * seed when asked, then either maps it straight to a model or reads its status to choose between
 * success callbacks and a failure. Failures (server status, HTTP error, unparsable JSON, timeout)
 * are either shown in an alert whose listener reports to the callback on click, or, when
 * showDialog is false, reported at once with the same code. All state comes in through the
 * constructor and the fields are final.
 */
package com.ixtefen.plugin.callback;

import android.content.Context;

import com.ixtefen.plugin.http.HttpResponseHandler;
import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.utils.JsonUtils;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DialogResponseHandler extends HttpResponseHandler {

	final RequestSender owner;
	/**
	 * Taken by RequestSender after request encryption; onSuccess logs the time from it to the
	 * reply's arrival.
	 */
	final long startTime;
	/**
	 * Seed of the request's encryption, needed again to decrypt the reply when decode is true.
	 */
	final String seed;
	final Context context;
	final boolean decode;
	final Class clazz;
	/**
	 * On success, chooses onJson with the raw JSONObject over a model built from clazz.
	 */
	final boolean returnJson;
	/**
	 * When true, the body goes straight to JsonUtils.fromJson and onModel, with no status check
	 * and no failure path for a bad status.
	 */
	final boolean parseModel;
	final RequestCallback callback;
	/**
	 * Decides for each failure between an alert that reports on click and an immediate onFailure
	 * call.
	 */
	final boolean showDialog;

	DialogResponseHandler(RequestSender owner, long startTime, boolean decode,
						  String seed, boolean parseModel, Class clazz,
						  RequestCallback callback, boolean returnJson, boolean showDialog,
						  Context context) {
		this.owner = owner;
		this.startTime = startTime;
		this.decode = decode;
		this.seed = seed;
		this.parseModel = parseModel;
		this.clazz = clazz;
		this.callback = callback;
		this.returnJson = returnJson;
		this.showDialog = showDialog;
		this.context = context;
	}

	/**
	 * Decrypts if asked, then dispatches: parseModel takes precedence over everything. Otherwise a
	 * status of "0" or "00" is success, and any other value is a server failure carrying respCode
	 * and respMsg. This includes a missing status, since optString gives "".
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		LogUtils.logWithTag("ouou", "received data->" + responseString);

		long afterPost = System.currentTimeMillis();
		LogUtils.logWithTag("post elapse", "post success time is: " + (afterPost - startTime));

		try {
			// If decryption throws, the failure is only logged and the original string goes on to
			// parsing unchanged.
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
				// Returning here also skips the closing JSON timing log.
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

				if (showDialog) {
					String respMsg = jsonObject.optString("respMsg");
					// The alert falls back to a fixed unknown-error text, but
					// DialogServerErrorListener and the branch below report the raw respMsg, which
					// may be empty.
					if (WalletUtils.isNullOrEmpty(respMsg))
						respMsg = "未知错误";
					WalletUtils.showAlertDialog(context, respMsg, new DialogServerErrorListener(this, respCode, jsonObject));

				} else {
					BaseModel baseModel = new BaseModel();
					baseModel.setRespCode(respCode);
					baseModel.setRespMsg(jsonObject.optString("respMsg"));
            		callback.onFailure(baseModel);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A body that isn't valid JSON is reported as a connection error, with no JSON object
			// passed on.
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

		// An empty or null body falls back to the qb_service_busy string; otherwise the raw body
		// is the message. For example, status 503 with body "Busy" reports respCode "503" and
		// respMsg "Busy".
		if (WalletUtils.isNullOrEmpty(responseString)) {
			errMsg = ResourceUtils.getString(context, "qb_service_busy");
		} else {
			errMsg = responseString;
		}

		if (showDialog) {
			WalletUtils.showAlertDialog(context, errMsg, new DialogErrorListener(this, statusCode, errMsg));
		} else {
			BaseModel baseModel = new BaseModel();
			baseModel.setRespCode(statusCode + "");
			baseModel.setRespMsg(errMsg);
			callback.onFailure(baseModel);
		}
	}

	@Override
	public void onJsonFailure(int statusCode, Header[] headers,
							  Throwable throwable, JSONObject jsonObject) {
		LogUtils.logWithTag("ouou", "ERR_SERVER_ERROR failed code->" + statusCode);

		// Both the alert and the message string need the context, so nothing is reported when it
		// is null.
		if (context != null) {
			String tip = ResourceUtils.getString(context, "qb_connect_error");

			if (showDialog) {
				WalletUtils.showAlertDialog(context, tip, new DialogConnectErrorListener(this));
			} else {
				BaseModel baseModel = new BaseModel();
				baseModel.setRespCode("-200");
				baseModel.setRespMsg(context.getString(ResourceUtils.getStringId(context, "qb_connect_error")));
				callback.onFailure(baseModel);
			}

		}
	}

	@Override
	public void onTimeout() {
		// Same context requirement as onJsonFailure; the message comes from qb_connect_timeout.
		if (context != null) {
			String tip = ResourceUtils.getString(context, "qb_connect_timeout");

			if (showDialog) {
				WalletUtils.showAlertDialog(context, tip, new PendingTimeoutListener(this));
			} else {
				BaseModel baseModel = new BaseModel();
				// -100 matches the code PendingTimeoutListener reports on the dialog path.
				baseModel.setRespCode("-100");
				baseModel.setRespMsg(tip);
				callback.onFailure(baseModel);
			}
		}
	}
}
