/*
 * Stand-in for the old WeChat SDK factory com.tencent.mm.sdk.openapi.WXAPIFactory, which no
 * registry serves: it wraps the API of the served WeChat OpenSDK (com.tencent.mm.opensdk).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		final com.tencent.mm.opensdk.openapi.IWXAPI api =
				com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId);
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return api.registerApp(id);
			}

			@Override
			public boolean isWXAppInstalled() {
				return api.isWXAppInstalled();
			}

			@Override
			public boolean isWXAppSupportAPI() {
				// Support is judged against the OpenSDK's Build.SDK_INT rather than the old SDK's
				// own level constant.
				return api.getWXAppSupportAPI() >= Build.SDK_INT;
			}
		};
	}
}
