/*
 * Turns the reply to one POST into exactly one callback result, logging elapsed times along the
 * way. onSuccess decrypts the body when encrypted is set, then with parseModel passes a model
 * straight to onModel. Otherwise it parses a JSON object and routes a success status to onJson or
 * onModel, and any other status to onFailure. HTTP failures, unreadable bodies and timeouts each
 * become a BaseModel failure carrying, respectively, the HTTP code, "-200" or "-100". All state is
 * final and set once by the constructor.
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

class TimedPostResponseHandler extends HttpResponseHandler {
    final RequestCallback callback;
    final boolean parseModel;
    final Class modelClass;
    final RequestSender manager;
    final boolean jsonOnly;
    final boolean encrypted;
    final Context context;
    final boolean dialogEnabled;
    final String seed;
    /**
     * Start time given by the creator; onSuccess logs elapsed milliseconds against it.
     */
    final long startTime;

    TimedPostResponseHandler(RequestSender manager, long startTime, boolean encrypted, String seed, boolean parseModel, Class modelClass, RequestCallback callback, boolean jsonOnly, boolean dialogEnabled, Context context) {
        this.manager = manager;
        this.startTime = startTime;
        this.encrypted = encrypted;
        this.seed = seed;
        this.parseModel = parseModel;
        this.modelClass = modelClass;
        this.callback = callback;
        this.jsonOnly = jsonOnly;
        this.dialogEnabled = dialogEnabled;
        this.context = context;
    }

    @Override
    public void onSuccess(int code, Header[] msg, String responseString) {
        String data = responseString;
        LogUtils.logWithTag("ouou", "received data->" + data);
        long afterPost = System.currentTimeMillis();
        LogUtils.logWithTag("post elapse", "post success time is: " + (afterPost - startTime));
        try {
            if (encrypted) {
                // Decryption uses the key of this handler's seed. Any exception routes to
                // onJsonFailure, so the callback gets "-200".
                String decodedStr = manager.decryptWithKey(seed, data);
                LogUtils.logWithTag("ouou", "decodedStr->" + decodedStr);
                data = decodedStr;
            }
        } catch (Exception e) {
            LogUtils.logWithTag("ouou", "decode_msg failed");
            onJsonFailure(code, msg, e, null);
            // Returning here keeps the undecrypted body from reaching the JSON handling below.
            return;
        }
        long afterDecode = System.currentTimeMillis();
        LogUtils.logWithTag("post elapse", "decode_msg time is: " + ((afterDecode - afterPost) ));
        try {
            // With parseModel, the body goes to onModel without any status check, and the early
            // return skips the final timing log.
            if (parseModel) {
                Object model = JsonUtils.fromJson(data, modelClass);
                callback.onModel(model);
                return;
            }
            JSONObject jobj = new JSONObject(data);
            // optString yields "" for a missing key, so a body without status goes to the failure
            // branch, with respCode "" if that key is also absent.
            String respCode = jobj.optString("respCode");
            String status = jobj.optString("status");
            // optString turns a numeric status into text, so status 0, "0" and "00" all succeed,
            // while "000" or "1" fail.
            if (("0".equals(status) || "00".equals(status))) {
                // jsonOnly picks between handing over the raw JSONObject and mapping the body to
                // modelClass.
                if (jsonOnly){
                    callback.onJson(jobj);
                } else {
                    Object model = JsonUtils.fromJson(data, modelClass);
                    callback.onModel(model);
                }
            } else {
                // Both branches report respCode and the raw respMsg, which may be empty.
                if (dialogEnabled) {
                    String showMessage = jobj.optString("respMsg");
                    if (WalletUtils.isNullOrEmpty(showMessage)) {
                        showMessage = "未知错误";
                    }
                    BaseModel baseModel = new BaseModel();
                    baseModel.setRespCode(respCode);
                    baseModel.setRespMsg(jobj.optString("respMsg"));
                    callback.onFailure(baseModel);
                } else {
                    BaseModel baseModel = new BaseModel();
                    baseModel.setRespCode(respCode);
                    baseModel.setRespMsg(jobj.optString("respMsg"));
                    callback.onFailure(baseModel);
                }
            }
        } catch (JSONException e) {
            // A malformed body fails the request like an unreadable one.
            e.printStackTrace();
            // No return follows, so the timing log below still runs after the failure report.
            onJsonFailure(code, msg, e, null);
        }
        long afterJson = System.currentTimeMillis();
        LogUtils.logWithTag("post elapse", "create json time is: " + (afterJson - afterDecode));
    }

    @Override
    public void onFailure(int code, Header[] msg, String responseString, Throwable throwable) {
        LogUtils.logWithTag("ouou", "failed code->" + code);
        LogUtils.logWithTag("ouou", "responseString->" + responseString);
        String showMessage = responseString;
        // A null or empty body is replaced by the qb_service_busy string; respCode is the HTTP
        // code as text, so 503 becomes "503".
        if (WalletUtils.isNullOrEmpty(showMessage)) {
            showMessage = ResourceUtils.getString(context, "qb_service_busy");
        }
        if (dialogEnabled) {
            BaseModel baseModel = new BaseModel();
            baseModel.setRespCode(code + "");
            baseModel.setRespMsg(showMessage);
            callback.onFailure(baseModel);
        } else {
            BaseModel baseModel = new BaseModel();
            baseModel.setRespCode(code + "");
            baseModel.setRespMsg(showMessage);
            callback.onFailure(baseModel);
        }
    }

    @Override
    public void onJsonFailure(int code, Header[] msg, Throwable throwable, JSONObject o) {
        LogUtils.logWithTag("ouou", "ERR_SERVER_ERROR failed code->" + code);
        // With a null context, no failure is reported to the callback at all.
        if (context != null) {
            String showMessage = ResourceUtils.getString(context, "qb_connect_error");
            if (dialogEnabled) {
                BaseModel baseModel = new BaseModel();
                baseModel.setRespCode("-200");
                baseModel.setRespMsg(context.getString(ResourceUtils.getStringId(context, "qb_connect_error")));
                callback.onFailure(baseModel);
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
        // Timeouts report "-100" with the qb_connect_timeout string, and, as in onJsonFailure,
        // nothing at all when context is null.
        if (context != null) {
            BaseModel baseModel = new BaseModel();
            baseModel.setRespCode("-100");
            baseModel.setRespMsg(context.getString(ResourceUtils.getStringId(context, "qb_connect_timeout")));
            callback.onFailure(baseModel);
        }
    }
}
