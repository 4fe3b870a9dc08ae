/*
 * Callback through which a WalletH5AppInfo entry is handed to refreshView.
 */
package com.ixtefen.plugin.walletView;

import com.ixtefen.plugin.model.WalletH5AppInfo;

/**
 * 点击红点接口
 */
public interface RedPointClickCallBack {

	public void refreshView(WalletH5AppInfo info);
}
