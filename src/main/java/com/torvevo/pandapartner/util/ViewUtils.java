/*
 * Sizes views to match an image's aspect ratio. The width comes from the view, from half the
 * screen, or from the view's laid-out size, and the height is that width divided by the image's
 * width-to-height ratio. getWidthPixels caches the screen width in a static field for these
 * calculations.
 */
package com.torvevo.pandapartner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ViewUtils {

	public static void getImageWidthHeightFromRes(Context context, int id, int[] wh) {
		// An id of zero or less leaves wh untouched; wh needs at least two slots, width first and
		// height second.
		if(id > 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 仅解码图片尺寸
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), id, opts);
			wh[0] = opts.outWidth;
			wh[1] = opts.outHeight;
		}
	}
	
	public static void setImageViewRatio(Context context,View view, 
			Bitmap loadedImage, ViewGroup.LayoutParams imgViewLayoutParams) {
		// 调整View的尺寸，以固定宽度为标准
		int imageWidth = loadedImage.getWidth();
		int imageHeight = loadedImage.getHeight();
		setViewRatio(context, view, imageWidth, imageHeight, imgViewLayoutParams);
	}
	
	public static void setViewRatio(Context context,View view, 
			int imageWidth, int imageHeight, ViewGroup.LayoutParams imgViewLayoutParams) {
		
		// Example: a 400x300 image gives a ratio of 1.333, so a width of 540 gives a height of
		// 405. A zero imageHeight with a non-zero width makes the ratio infinite and the height 0.
		final float ratio = imageWidth * 1.0f / imageHeight;
		int w = 0;
		w = view.getMeasuredWidth();
		if(w == 0) {
			Rect rect = new Rect();
			view.getLocalVisibleRect(rect);
			w = rect.right;
		}
		// 仍取不到宽度时，按屏幕宽度的一半减去边距估算
		if(w == 0) w = (getWidthPixels(context) / 2) - 25;
		final int h = (int) (w/ratio);
		view.getLayoutParams().width = w;
		view.getLayoutParams().height = h;
		view.requestLayout();
		view.invalidate();
	}

	/**
	 * 以屏幕宽度的一半为宽，按图片宽高比设置view的尺寸，并重新设置给view。
	 * @param context
	 * @param view
	 * @param imageWidth
	 * @param imageHeight
	 * @param imgViewLayoutParams
	 */
	public static void setHalfScreenViewRatio(Context context,View view, 
			int imageWidth, int imageHeight, ViewGroup.LayoutParams imgViewLayoutParams) {
		
		final float ratio = imageWidth * 1.0f / imageHeight;
		int w = 0;
		w = getWidthPixels(context) / 2;
		final int h = (int) (w/ratio);
		// Unlike setViewRatio, these layout params are assigned back to the view, so the caller's
		// params object is modified.
		imgViewLayoutParams.width = w;
		imgViewLayoutParams.height = h;
		view.setLayoutParams(imgViewLayoutParams);
		view.requestLayout();
		view.invalidate();
	}

	public static int widthPixels = 0;
	public static int getWidthPixels(Context context) {
		if(widthPixels > 0) {
			return widthPixels;
		} else {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// The first width read is reused by every later call and is not refreshed when the
			// display size changes.
			widthPixels = dm.widthPixels;
			return widthPixels;
		}
	}
	
	public static void setViewRatio(final View view, final float ratio) {
		final ViewTreeObserver observer = view.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int width = view.getWidth();
				int heightNew = (int) (width/ratio);
				// A layout with zero width gives a height of 0 and keeps the listener, so it
				// retries on each later layout pass until a positive height is set.
				if(heightNew > 0) {
					view.getLayoutParams().height = heightNew;
					// removeOnGlobalLayoutListener exists only from API 16; older versions use the
					// earlier method name.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
				
			}
			
		});
	}

}
