/*
 * A file cache for bitmaps. get decodes the file for a URL if it is there, and put writes a PNG to
 * a temporary file, then renames it into place.
 */
package com.ixtefen.plugin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Images kept as files in the app's temporary folder (java.io.tmpdir, the cache folder on
 * Android), one file per URL named by CacheUtils.fileName.
 */
class DiskCache {

	final File dir = new File(System.getProperty("java.io.tmpdir"), "qb_images");

	Bitmap get(String url) {
		File file = new File(dir, CacheUtils.fileName(url));
		// A file that can't be decoded also yields null, from BitmapFactory.decodeFile.
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	void put(String url, Bitmap bitmap) {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		try {
			// written aside and then renamed, so get never reads a file still being written
			File part = File.createTempFile("qb_", ".part", dir);
			OutputStream out = new FileOutputStream(part);
			try {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			if (!part.renameTo(new File(dir, CacheUtils.fileName(url)))) {
				// When the rename fails the partial file is removed, which leaves no cache entry.
				part.delete();
			}
		} catch (IOException e) {
			LogUtils.logWithTag("ouou", "image not cached: " + e);
		}
	}
}
