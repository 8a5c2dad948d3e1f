package com.torvevo.pandapartner.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The shared Universal Image Loader and display options of every class that shows images.
 */
public interface ImageLoaderInterface {

	/**
	 * Interface fields are static and final, so every implementer shares this one instance.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * RGB_565 uses 2 bytes a pixel, half of ARGB_8888, and drops alpha.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
}
