/*
 * Background job run on ImageLoader's executor. It downloads the bitmap for url, posts its display
 * to the loader's handler, and then stores it in the disk and memory caches.
 */
package com.ixtefen.plugin.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

class BitmapLoadTask implements Runnable {

	final ImageLoader manager;
	final String url;
	final ImageLoadCallback callback;
	final ImageView imageView;

	BitmapLoadTask(ImageLoader manager, String url, ImageLoadCallback callback, ImageView imageView) {
		this.manager = manager;
		this.url = url;
		this.callback = callback;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		// 先从网络下载
		Bitmap bitmap = BitmapDownloader.download(url);

		// If the download returns null, nothing more happens: the callback gets no second call and
		// keeps the null that ImageLoader.load gave it. Display is posted before caching, so the
		// view does not wait for the disk write.
		if (bitmap != null) {
			// 将Bitmap显示在ImageView中
			manager.handler.post(new BitmapDisplayTask(this, bitmap));

			// 保存到磁盘
			manager.diskCache.put(url, bitmap);

			// 保存到内存
			manager.memoryCache.put(url, bitmap);
		}
	}

}
