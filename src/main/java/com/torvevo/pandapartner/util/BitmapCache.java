/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader under the keys Volley passes in, and
 * evicts the least recently used ones once their summed byte sizes pass the limit.
 */
package com.torvevo.pandapartner.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley's in-memory image cache: the most recently used bitmaps, up to 4 MB.
 */
public class BitmapCache implements ImageCache {

	private LruCache<String, Bitmap> cache;

	public BitmapCache() {
		cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts pixel bytes, not entries: a 100×100 bitmap with 400 row bytes weighs
				// 40,000 of the 4,194,304 allowed.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
