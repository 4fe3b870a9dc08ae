/*
 * Access-ordered LinkedHashMap of soft bitmap references capped at 15 entries. Once an insert
 * pushes the size past 15, the least recently accessed entry is dropped.
 */
package com.ixtefen.plugin.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class SoftRefLinkedMap extends LinkedHashMap<String, SoftReference<Bitmap>> {

		SoftRefLinkedMap(int initialCapacity, float loadFactor, boolean accessOrder) {

			super(initialCapacity, loadFactor, accessOrder);
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
			
			// LinkedHashMap calls this after each insert. When the size reaches 16, the eldest
			// entry goes and the map is back to 15. The cap does not depend on initialCapacity.
			if (size() > 15) {
				return true;
			}
			
			return false;
			
		}

	}
