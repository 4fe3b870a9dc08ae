/*
 * Stand-in for the old WeChat SDK type com.tencent.mm.sdk.openapi.IWXAPI, which no registry
 * serves. It keeps only the members the plug-in calls and hands each on to the served WeChat
 * OpenSDK (com.tencent.mm.opensdk).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/**
	 * True when the installed WeChat supports at least the API level of the SDK in use.
	 */
	boolean isWXAppSupportAPI();
}
