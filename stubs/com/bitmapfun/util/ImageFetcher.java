/*
 * Stand-in for com.bitmapfun.util.ImageFetcher of the BitmapFun sample (not served by any
 * registry), with this project's additions to it (the loadImage forms with a progress bar and
 * loading image, loadImageCover, the disk cache helpers). The download, disk cache and decoding
 * (to about imageSize pixels) are handed on to Universal Image Loader; ImageCache keeps the
 * decoded bitmaps. A view shows the loading image until its bitmap arrives; a result for a view
 * that has since been given another URL is dropped. The boolean last argument of loadImage has no
 * purpose that the callers reveal; it is accepted and changes nothing.
 */
package com.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageFetcher {
	/** A loading image that shows nothing. */
	public static final int IMAGE_LOADING_TRANS = android.R.color.transparent;
	private static final String DEFAULT_CACHE = "http";
	private static final int FADE_IN_TIME = 200;

	private final Context mContext;
	private final int mImageSize;
	private ImageCache mImageCache;
	private int mLoadingImage;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly;
	/** The URL each view waits for (UI thread only). */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context, int imageSize) {
		mContext = context.getApplicationContext();
		mImageSize = imageSize;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.findOrCreateCache(cacheParams);
	}

	private ImageCache cache() {
		if (mImageCache == null) {
			mImageCache = ImageCache.findOrCreateCache(new ImageCache.ImageCacheParams(mContext, DEFAULT_CACHE));
		}
		return mImageCache;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/** While true, bitmaps that arrive go to the cache but not to their views. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		if (exitTasksEarly) {
			setPauseWork(false);
		}
	}

	/** Holds the loading of this fetcher's cache, e.g. while a list flings. */
	public void setPauseWork(boolean pauseWork) {
		if (pauseWork) {
			cache().getLoader().pause();
		} else {
			cache().getLoader().resume();
		}
	}

	/** Universal Image Loader writes each file when it is downloaded, so there is nothing to flush. */
	public void flushCache() {
	}

	/** Results still on their way are no longer shown. */
	public void closeCache() {
		mRequests.clear();
	}

	public void clearCache() {
		cache().clearCache();
	}

	public void loadImage(String url, ImageView imageView) {
		load(url, url, imageView, null, mLoadingImage, -1);
	}

	public void loadImage(String url, ImageView imageView, boolean unknownFlag) {
		load(url, url, imageView, null, mLoadingImage, -1);
	}

	public void loadImage(String url, ImageView imageView, ProgressBar progressBar, int loadingImage, boolean unknownFlag) {
		load(url, url, imageView, progressBar, loadingImage, -1);
	}

	/**
	 * Loads a cover photo and shows the strip of it that the cover shows: full width, 315/815 of
	 * the width high, offsetY percent down the height left over.
	 */
	public void loadImageCover(String url, ImageView imageView, ProgressBar progressBar, int loadingImage, boolean unknownFlag, int offsetY) {
		load(url, url + "#cover" + offsetY, imageView, progressBar, loadingImage, offsetY);
	}

	public void addBitmapToCacheByHack(String url, Bitmap bitmap) {
		cache().addBitmapToCache(url, bitmap);
	}

	public boolean isHasBitmapFromDiskCache(String url) {
		return url != null && cache().isInDiskCache(url);
	}

	public String gethashKeyForDisk(String url) {
		return ImageCache.hashKeyForDisk(url);
	}

	public File getDiskCacheDir(Context context, String uniqueName) {
		return ImageCache.getDiskCacheDir(context, uniqueName);
	}

	private void load(final String url, final String key, final ImageView imageView, final ProgressBar progressBar, int loadingImage, final int coverOffsetY) {
		if (imageView == null) {
			return;
		}
		final ImageCache cache = cache();
		Bitmap cached = url == null ? null : cache.getBitmapFromMemCache(key);
		if (cached != null || url == null || url.length() == 0) {
			mRequests.remove(imageView);
			if (cached != null) {
				imageView.setImageBitmap(cached);
			} else {
				showLoadingImage(imageView, loadingImage);
			}
			hide(progressBar);
			return;
		}
		mRequests.put(imageView, key);
		showLoadingImage(imageView, loadingImage);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc()
				.handler(new Handler(Looper.getMainLooper())).build();
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (coverOffsetY >= 0) {
					bitmap = cropCover(bitmap, coverOffsetY);
				}
				cache.addBitmapToCache(key, bitmap);
				if (mExitTasksEarly || !key.equals(mRequests.get(imageView))) {
					return;
				}
				mRequests.remove(imageView);
				imageView.setImageBitmap(bitmap);
				if (mFadeInBitmap) {
					FadeInBitmapDisplayer.animate(imageView, FADE_IN_TIME);
				}
				hide(progressBar);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (key.equals(mRequests.get(imageView))) {
					mRequests.remove(imageView);
					hide(progressBar);
				}
			}
		};
		if (mImageSize > 0) {
			cache.getLoader().loadImage(url, new ImageSize(mImageSize, mImageSize), options, listener);
		} else {
			cache.getLoader().loadImage(url, options, listener);
		}
	}

	private static void showLoadingImage(ImageView imageView, int loadingImage) {
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	private static void hide(ProgressBar progressBar) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private static Bitmap cropCover(Bitmap bitmap, int offsetY) {
		int height = Math.min(bitmap.getHeight(), bitmap.getWidth() * 315 / 815);
		int y = Math.max(0, offsetY * (bitmap.getHeight() - height) / 100);
		return Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), height, new Matrix(), true);
	}
}
