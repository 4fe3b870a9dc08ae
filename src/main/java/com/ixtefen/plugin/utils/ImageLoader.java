/*
 * Loads images by URL, trying the memory cache, then the disk cache, then a two-thread download
 * pool. On a cache hit the callback gets the bitmap at once. On a miss it first gets null, then
 * later the downloaded bitmap through BitmapLoadTask and the main-thread handler.
 */
package com.ixtefen.plugin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	BitmapCache memoryCache;

	DiskCache diskCache;

	Handler handler = new MainThreadHandler(this);

	ExecutorService executor;

	static ImageLoader instance;

	/**
	 * Creates one shared loader on the first call. Only that call's Context is used to size the
	 * memory cache.
	 */
	public static ImageLoader getInstance(Context ctx) {

		if (instance == null) {
			instance = new ImageLoader(ctx);
		}

		return instance;
	}

	public ImageLoader(Context ctx) {

		memoryCache = new BitmapCache(ctx);
		diskCache = new DiskCache();
		executor = Executors.newFixedThreadPool(2);

	}

	public void load(String url, ImageLoadCallback callback, ImageView imageView) {

		// A blank URL gets a single callback with null and starts no download.
		if (WalletUtils.isNullOrEmpty(url)) {
			callback.loadImage(imageView, null);
			return;
		}

		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			bitmap = diskCache.get(url);
			if (bitmap == null) {
				BitmapLoadTask task = new BitmapLoadTask(this, url, callback, imageView);
				executor.submit(task);
			} else {
				// A disk hit is copied into memory so the next load of this URL skips the disk.
				memoryCache.put(url, bitmap);
			}
		}
		// The callback always gets exactly one synchronous call here; after a miss the bitmap is
		// null.
		callback.loadImage(imageView, bitmap);

	}

}
