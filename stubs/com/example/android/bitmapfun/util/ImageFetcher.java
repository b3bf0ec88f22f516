/*
 * Stand-in for com.example.android.bitmapfun.util.ImageFetcher of the BitmapFun sample (not
 * served by any registry): the same fetcher as com.bitmapfun.util.ImageFetcher, which hands the
 * loading and caching on to Universal Image Loader.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;

public class ImageFetcher extends com.bitmapfun.util.ImageFetcher {
	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}
}
