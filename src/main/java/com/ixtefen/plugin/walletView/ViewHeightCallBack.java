/*
 * Callback through which the horizontal shop adapter reports item height.
 */
package com.ixtefen.plugin.walletView;

public interface ViewHeightCallBack {
	public void setHeight(int itemheight);
}
