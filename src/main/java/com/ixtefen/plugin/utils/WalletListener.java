/*
 * Single-method callback that receives the Activity that asked and the share parameters as a map.
 */
package com.ixtefen.plugin.utils;

import android.app.Activity;

import java.util.Map;

/**
 * The host's share listener (WalletWebAppActivity.registShareListener).
 */
public interface WalletListener {
	void onShareClick(Activity activity, Map<String, Object> shareParams);
}
