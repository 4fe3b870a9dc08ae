/*
 * Routes a tap on a wallet entry to a screen, then clears the entry's red dot on the server and
 * posts a usage log for its app type. It also opens web pages for shop links and builds an
 * encrypted form body. funcationNextPage picks one of three activities by appType and passes
 * identity from the static Constants fields. Only after a screen has started does it send the two
 * POSTs; it does not wait for them, and their results are only logged. encryptData adds location
 * parameters to a query string, splits RequestSender's encrypted output into a key and a payload,
 * RSA-encrypts the key and returns both as form fields tm and data.
 */
package com.ixtefen.plugin.walletView;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.ixtefen.plugin.callback.RequestCallback;
import com.ixtefen.plugin.callback.RequestSender;
import com.ixtefen.plugin.activity.WXWalletCardManageActivity;
import com.ixtefen.plugin.activity.WXWalletTradeRecordActivity;
import com.ixtefen.plugin.activity.WalletWebAppActivity;
import com.ixtefen.plugin.http.FormParams;
import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.model.WalletGateModel;
import com.ixtefen.plugin.model.WalletH5AppInfo;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.RsaUtils;
import com.ixtefen.plugin.utils.WalletUtils;

public class HomeUtil {

    /**
     * The network check comes first, so nothing opens while offline. appType "10062" and "10061"
     * each open a native activity with the merchant and member ids, plus the token when it is
     * present. Any other entry needs a non-empty appStartUrl; without one the method returns
     * before the red-dot and log requests, so that entry is neither cleared nor counted.
     */
    public static void funcationNextPage(Context context, WalletH5AppInfo info, RedPointClickCallBack redPointCallBack) {
        if (!WalletUtils.checkNetworkAvailable(context))
            return;
        if (null != info && "10062".equals(info.appType)) {
            try {
                // Exceptions from building or starting this intent are only logged, and the
                // red-dot and log steps below still run.
                Intent intent = new Intent(context, WXWalletCardManageActivity.class);
                intent.putExtra("memberUserId", Constants.memberUserId);
                intent.putExtra("merchantId", Constants.merchantId);
                if (!WalletUtils.isNullOrEmpty(Constants.token))
                    intent.putExtra("token", Constants.token);
                intent.putExtra("data", info);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.log("出错");
            }

        } else if (null != info && "10061".equals(info.appType)) {
            Intent intent = new Intent(context, WXWalletTradeRecordActivity.class);
            intent.putExtra("merchantId", Constants.merchantId);
            intent.putExtra("memberUserId", Constants.memberUserId);
            if (!WalletUtils.isNullOrEmpty(Constants.token))
                intent.putExtra("token", Constants.token);
            context.startActivity(intent);
        } else {

            String appUrl = info.appStartUrl;
            if (WalletUtils.isNullOrEmpty(appUrl))
                return;
            Intent intent = new Intent(context, WalletWebAppActivity.class);
            String nativeType = info.navType;
            if (!WalletUtils.isNullOrEmpty(nativeType))
                intent.putExtra("navType", nativeType);
            LogUtils.logWithTag("ouou", "跳转地址urlString:" + appUrl);
            intent.putExtra("url", appUrl);
            intent.putExtra("title", info.appName);
            context.startActivity(intent);
        }

        // The red dot counts as set when appRedDot is non-empty and not "0". The clear request is
        // sent without waiting for a reply. appRedDot is blanked and the callback is asked to
        // redraw at once, whatever the server answers.
        if (null != info && !WalletUtils.isNullOrEmpty(info.appRedDot) && !"0".equals(info.appRedDot)) {
            StringBuffer uri = new StringBuffer();
            uri.append(Constants.getCurrUrl());
            uri.append("/api/clearRedDot");
            uri.append("?");
            uri.append("memberUserId=" + Constants.memberUserId);
            uri.append("&appType=" + info.appType);
            RequestSender.getInstance().post(context, uri.toString(), true, new RequestCallback() {
                @Override
                public <T> void onModel(T model) {
                    LogUtils.logWithTag("ouou", "消除小红点成功");
                }

                @Override
                public void onFailure(BaseModel base) {
                    LogUtils.logWithTag("ouou", "消除小红点失败");

                }
            }, WalletGateModel.class, false, false);
            info.appRedDot = "";
            if (null != redPointCallBack)
                redPointCallBack.refreshView(info);
        }
        // Every entry that opened a screen and has an appType is counted, including one whose red
        // dot was just cleared.
        if (!WalletUtils.isNullOrEmpty(info.appType)) {
            updataLog(context,info.appType);
        }

    }

    /**
     * The intent is built before the URL check, but nothing starts for an empty URL; the title is
     * passed unchanged.
     */
    public static void shopNextPage(Context context, String url, String mTitle) {
        Intent intent = new Intent(context, WalletWebAppActivity.class);
        if (WalletUtils.isNullOrEmpty(url))
            return;
        LogUtils.logWithTag("ouou", "shop跳转地址urlString:" + url);
        intent.putExtra("url", url);
        intent.putExtra("title", mTitle);
        context.startActivity(intent);
    }

    /**
     * Posts user id, merchant id and app type to /wallet/uvInput. The reply message and any
     * failure are only logged, so this never affects navigation.
     */
    private static void updataLog(Context context, String btn) {
        LogUtils.logWithTag("ouou", "请求日志appType：" + btn);
        StringBuffer qbLQueryGetter = new StringBuffer();
        qbLQueryGetter.append(Constants.getCurrUrl()).append("/wallet/uvInput").append("?");
        qbLQueryGetter.append("userId=").append(Constants.memberUserId);
        qbLQueryGetter.append("&merchantId=").append(Constants.merchantId);
        qbLQueryGetter.append("&appType=").append(btn);
        RequestSender.getInstance().post(context, qbLQueryGetter.toString(), true, new RequestCallback() {
            @Override
            public <T> void onModel(T model) {
                if (null != model) {
                    BaseModel base = (BaseModel) model;
                    LogUtils.logWithTag("ouou", "model.getRespMsg():" + base.getRespMsg());
                }
            }

            @Override
            public void onFailure(BaseModel base) {
                LogUtils.logWithTag("ouou", "日志返回失败base:" + base);
            }
        }, BaseModel.class, false, false, false);
    }
    /**
     * An empty data string skips encryption and returns tm empty with data unchanged. Otherwise
     * location params are appended after "&", so "a=1" becomes "a=1&" followed by the location
     * string. encryptParams then returns an array whose element 1 is used as the key and element 2
     * as the encoded payload.
     */
    public static String encryptData(Context context, String data) {
        String tm = "";
        long startTime = System.currentTimeMillis();
        if (!"".equals(data)) {
            LogUtils.logWithTag("ouou", "src data->" + data);
            String location = WalletUtils.getLocationParams(context);
            data = data + "&" + location;
            String[] params = RequestSender.encryptParams(data);
            if (params.length > 1) {
                String key = params[1];
                data = params[2];
                LogUtils.logWithTag("ouou", "encode data->" + data);
                try {
                    // key is RSA-encrypted with the server's public key and sent as "tm"
                    byte[] encryptedKey = RsaUtils.encrypt(key.getBytes(),
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk1OIBhm7gtG/CQGmvy92ol4Xi15ywx8NLDFgb3jdlVSvaZNpET1a6TivpE+ld4YUPDX1x8Khq2hO5GFDSYu4qTfI1HCk02pszguJ8/tz4cN8QYGM6dT/J5DTEIRjkDlOMo/EI5lYfB1C1v+EBC6pPXMUmGc2nWhbZ0W4ySJGMBQIDAQAB");
                    // Base64 without padding. If RSA fails, the stack trace is printed and tm
                    // stays empty, while data already holds the encoded payload.
                    tm = new String(Base64.encode(encryptedKey, Base64.NO_PADDING));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The timing covers the location lookup and both encryption steps, and is only logged.
        long diffTime = System.currentTimeMillis() - startTime;
        LogUtils.logWithTag("post elapse", "aes elapse time is: " + diffTime);
        FormParams p = new FormParams();
        p.put("tm", tm);
        p.put("data", data);
        return p.toString();
    }
}
