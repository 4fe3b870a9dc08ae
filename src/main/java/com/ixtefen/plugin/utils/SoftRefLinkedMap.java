package com.ixtefen.plugin.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class SoftRefLinkedMap extends LinkedHashMap<String, SoftReference<Bitmap>> {

		final BitmapCache cache;
		
		SoftRefLinkedMap(BitmapCache cache, int initialCapacity, float loadFactor, boolean accessOrder) {

			super(initialCapacity, loadFactor, accessOrder);
			this.cache = cache;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
			
			if (size() > 15) {
				return true;
			}
			
			return false;
			
		}

	}
