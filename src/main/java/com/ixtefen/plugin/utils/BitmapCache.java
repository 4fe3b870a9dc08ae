/*
 * Two-level bitmap cache. The first level is a byte-bounded LruCache that holds strong references.
 * Bitmaps it drops go into a small access-ordered map of soft references. get checks the strong
 * level first and then moves a live soft entry back up into it; put writes only the strong level.
 */
package com.ixtefen.plugin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public class BitmapCache {
	
	/**
	 * Both caches are static, so constructing another BitmapCache replaces them for every
	 * instance.
	 */
	private static LruCache<String, Bitmap> memoryCache;
	
	/**
	 * Package-visible so that MemoryLruCache.entryRemoved can put removed bitmaps here.
	 */
	static LinkedHashMap<String, SoftReference<Bitmap>> softCache;
	
	public BitmapCache(Context ctx) {
		
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		
		// 计算可占用上限
		int memoryClass = am.getMemoryClass();
		// The budget is one eighth of the app's heap class, in bytes. For example, a memoryClass
		// of 64 gives 64 * 1048576 / 8 = 8388608 bytes.
		long cacheSize = 1024 * 1024 * memoryClass / 8;
		
		memoryCache = new MemoryLruCache((int) cacheSize);
		softCache = new SoftRefLinkedMap(15, 0.75f, true);
		
	}
	
	public Bitmap get(String key) {
		
		synchronized (memoryCache) {
			Bitmap bitmap = memoryCache.get(key);
			if (bitmap != null) {
				//  移动到双向链表的尾巴
				memoryCache.remove(key);
				memoryCache.put(key, bitmap);
				return bitmap;
			}
		}
		
		// 从软引用缓存中查找
		synchronized (softCache) {
			SoftReference<Bitmap> ref = softCache.get(key);
			if (ref != null) {
				Bitmap bitmap = ref.get();
				if (bitmap != null) {
					// 添加到缓存首部
					memoryCache.put(key, bitmap);
					softCache.remove(key);
					return bitmap;
				} else {
					// 软引用已经被释放，我们需要将LIST中的移除
					softCache.remove(key);
				}
			}
		
		}
		
		// null means a miss in both levels, and the caller must get the bitmap some other way.
		return null;
		
	}
	
	public void put(String key, Bitmap bitmap) {
		
		// A null bitmap is ignored because LruCache rejects null values.
		if (bitmap != null) {
			synchronized (memoryCache) {
				memoryCache.put(key, bitmap);
			}
		}
		
	}

}
