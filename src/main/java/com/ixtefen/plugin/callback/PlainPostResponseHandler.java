/*
 * Turns one HTTP outcome into a callback call or a user alert. onSuccess optionally decrypts the
 * body, then either hands it to the model parser or splits it into pairs. With pairs, it checks
 * respCode and status and reports through onJson or onModel. Every failure path ends in an alert
 * dialog whose listener is built on this handler. All settings are final fields fixed by the
 * constructor.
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

/**
 * Handles the reply to RequestSender.postPlain. It may decrypt the "data" field first. It then
 * either parses a model or reads a key=value&key=value body, and shows an alert before reporting a
 * failure.
 */
class PlainPostResponseHandler extends HttpResponseHandler {
    final RequestCallback callback;
    final boolean parseModel;
    final Class modelClass;
    final RequestSender manager;
    /**
     * Used only after a successful status check: true sends the parsed pairs to onJson, and false
     * sends a parsed model to onModel.
     */
    final boolean jsonOnly;
    final boolean encrypted;
    final Context context;

    PlainPostResponseHandler(RequestSender manager, boolean encrypted, boolean parseModel, Class modelClass, RequestCallback callback, boolean jsonOnly, Context context) {
        this.manager = manager;
        this.encrypted = encrypted;
        this.parseModel = parseModel;
        this.modelClass = modelClass;
        this.callback = callback;
        this.jsonOnly = jsonOnly;
        this.context = context;
    }

    @Override
    public void onSuccess(int code, Header[] msg, String responseString) {
        String data = responseString;
        LogUtils.logWithTag("ouou", "received data->" + data);
        try {
            // When encrypted, the body must be a JSON object with a "data" string to decrypt. Any
            // exception here goes to onJsonFailure and stops further handling.
            if (encrypted) {
                JSONObject response = new JSONObject(data);
                data = response.getString("data");
                // Decryption is delegated to the sending RequestSender. Its result replaces data
                // for every later step.
                String decodedStr = manager.decryptData(data);
                LogUtils.logWithTag("ouou", "decodedStr->" + decodedStr);
                data = decodedStr;
            }
        } catch (Exception e) {
            LogUtils.logWithTag("ouou", "decode_msg failed");
            // A reply that can't be decrypted takes the same path as a connection error.
            onJsonFailure(code, msg, e, null);
            return;
        }
        try {
            // With parseModel the status check is skipped. The whole text goes straight to the
            // model class.
            if (parseModel) {
                Object model = JsonUtils.fromJson(data, modelClass);
                callback.onModel(model);
                return;
            }
            // response body is a key=value&key=value list
            JSONObject jobj = new JSONObject();
            // String.split drops trailing empty segments, so "a=1&" yields a single pair.
            String[] vars = data.split("&");
            for (int i = 0; i < vars.length; i++) {
                String v = vars[i];
                // Only the first '=' splits a pair. For example, "a=1&b=x=y" gives a -> "1" and b
                // -> "x=y". A repeated key keeps its last value.
                int k = v.indexOf("=");
                // A segment without '=', such as an empty body, carries no pair.
                if (k < 0) continue;
                String key = v.substring(0, k);
                // Keys and values are kept as they stand, without URL decoding: "m=a%20b" stores
                // "a%20b".
                String val = v.substring(k + 1, v.length());
                jobj.put(key, val);
            }

            // For example, "respCode=00&status=0" passes the check below, while
            // "respCode=00&status=1&respMsg=x" shows an alert reading x.
            String respCode = jobj.optString("respCode");
            String status = jobj.optString("status");
            // Success needs both respCode and status to be "0" or "00". A missing key reads as "",
            // so it counts as failure.
            if (("0".equals(respCode) || "00".equals(respCode)) && ("0".equals(status) || "00".equals(status))) {
                if (jsonOnly){
                    callback.onJson(jobj);
                } else {
                    // The model is built from the raw data text, not from jobj.
                    Object model = JsonUtils.fromJson(data, modelClass);
                    callback.onModel(model);
                }
            } else {
                // respMsg is what the user sees; the fixed fallback replaces it when isNullOrEmpty
                // holds.
                String showMessage = jobj.optString("respMsg");
                if (WalletUtils.isNullOrEmpty(showMessage)) {
                    showMessage = "未知错误";
                }
                // The callback hears of the failure only after the user clicks the alert button.
                WalletUtils.showAlertDialog(context, showMessage, new JsonFailureListener(this, respCode, jobj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int code, Header[] msg, String responseString, Throwable throwable) {
        // The HTTP code and body are logged, then a fixed busy message is shown whatever the body
        // says.
        LogUtils.logWithTag("ouou", "failed code->" + code);
        LogUtils.logWithTag("ouou", "responseString->" + responseString);
        // The callback later gets the HTTP code and the raw response string through
        // ErrorMessageListener.
        WalletUtils.showAlertDialog(context, "服务器繁忙，请稍后重试", new ErrorMessageListener(this, code, responseString));
    }

    @Override
    public void onJsonFailure(int code, Header[] msg, Throwable throwable, JSONObject o) {
        // Reached from HttpClient, with code 0, when no reply arrives, and from onSuccess when
        // decryption fails.
        LogUtils.logWithTag("ouou", "ERR_SERVER_ERROR failed code->" + code);
        // With a null context no alert is shown, so the callback is never called.
        if (context != null) {
            // The text comes from a string resource found by name, which needs the Context checked
            // above.
            String showMessage = ResourceUtils.getString(context, "qb_connect_error");
            WalletUtils.showAlertDialog(context, showMessage, new ConnectErrorListener(this));
        }
    }

    @Override
    public void onTimeout() {
        // Follows the same pattern as onJsonFailure, with the timeout text and a TimeoutListener
        // built on this handler.
        if (context != null) {
            String showMessage = ResourceUtils.getString(context, "qb_connect_timeout");
            WalletUtils.showAlertDialog(context, showMessage, new TimeoutListener(this));
        }
    }
}
