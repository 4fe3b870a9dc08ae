/*
 * Runnable posted to the main-thread handler. It hands the downloaded bitmap and the originating
 * task's ImageView to that task's callback.
 */
package com.ixtefen.plugin.utils;

import android.graphics.Bitmap;

class BitmapDisplayTask implements Runnable {

	final BitmapLoadTask task;
	final Bitmap bitmap;

	BitmapDisplayTask(BitmapLoadTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {

		task.callback.loadImage(task.imageView, bitmap);

	}

}
