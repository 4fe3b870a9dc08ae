/*
 * Bound to the main looper whichever thread builds it, so the messages it handles run on the UI
 * thread.
 */
package com.ixtefen.plugin.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs ImageLoader's display tasks on the main thread.
 */
class MainThreadHandler extends Handler {

	MainThreadHandler(ImageLoader loader) {
		super(Looper.getMainLooper());
	}
}
