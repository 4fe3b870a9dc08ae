/*
 * Forwards to Toast.makeText unchanged and returns the toast unshown, so callers still call show.
 */
package com.ixtefen.plugin.views;

import android.content.Context;
import android.widget.Toast;

/**
 * The plug-in's short notices.
 */
public class UcfToast {

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
