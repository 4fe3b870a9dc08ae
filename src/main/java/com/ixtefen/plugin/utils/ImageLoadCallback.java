/*
 * Single-method, so a lambda fits. The view is passed so one callback can serve many views.
 */
package com.ixtefen.plugin.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Gets the bitmap ImageLoader found for a view; the bitmap is null when there is none yet.
 */
public interface ImageLoadCallback {
	void loadImage(ImageView imageView, Bitmap bitmap);
}
