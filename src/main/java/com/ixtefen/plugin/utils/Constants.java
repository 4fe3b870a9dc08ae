/*
 * Process-wide static state with no locking. currUrl stays null until the host calls setCurrUrl,
 * and HostActivity passes it a system property that may be unset.
 */
package com.ixtefen.plugin.utils;

/**
 * Settings shared by the plug-in's screens. The host sets the wallet server's base URL.
 */
public class Constants {

	private static String currUrl;

	public static String merchantId;

	public static String memberUserId;

	public static String token;

	public static boolean ISINWALLET;

	private static String screenXY;

	public static String getCurrUrl() {
		return currUrl;
	}

	public static void setCurrUrl(String url) {
		currUrl = url;
	}

	public static String getScreenXY() {
		return screenXY;
	}

	public static void setScreenXY(String xy) {
		screenXY = xy;
	}
}
