package com.ixtefen.plugin.views;

/**
 * Told when a UcfNotifyDialog has closed itself.
 */
public interface UcfNotifyDialog$onDismissListener {
	void onDismiss();
}
