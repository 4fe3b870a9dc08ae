/*
 * LruCache for bitmaps that measures size in bytes, so the constructor bound is a byte budget.
 * Every bitmap it removes is handed to BitmapCache's soft-reference map.
 */
package com.ixtefen.plugin.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

class MemoryLruCache extends LruCache<String, Bitmap> {
	
	 MemoryLruCache(int maxSize) {
		super(maxSize);
	}

	protected int sizeOfBitmap(String k, Bitmap v) {
		if (v != null) {
			// Bytes per row times height. For example, a 100x100 ARGB_8888 bitmap has 400 row
			// bytes, giving 40000.
			return v.getRowBytes() * v.getHeight();
		}
		return 0;
	}
	
	protected void moveToSoftCache(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		
		// entryRemoved also fires on an explicit remove and on replacement by put, not only on
		// eviction, so those old values land in softCache too.
		if (oldValue != null) {
			BitmapCache.softCache.put(key, new SoftReference<Bitmap>(oldValue));
		}
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return sizeOfBitmap(key, value);
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		moveToSoftCache(evicted, key, oldValue, newValue);
	}


}
