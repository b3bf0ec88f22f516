/*
 * Stand-in for com.example.android.bitmapfun.util.ImageCache of the BitmapFun sample (not served
 * by any registry). The code names only its ImageCacheParams, in the sample's newer form that
 * sizes the memory cache by a part of the app's maximum memory; the caches themselves are those
 * of com.bitmapfun.util.ImageCache.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;

public class ImageCache {
	public static class ImageCacheParams extends com.bitmapfun.util.ImageCache.ImageCacheParams {
		public ImageCacheParams(Context context, String uniqueName) {
			super(context, uniqueName);
		}

		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
