/*
 * Stand-in for com.bitmapfun.util.ImageCache of the BitmapFun sample (not served by any registry).
 * One cache per disk folder, getDiskCacheDir(context, uniqueName), shared by every ImageFetcher
 * that names it and kept for the life of the process: a memory cache of decoded bitmaps (sized by
 * ImageCacheParams) and that folder, which Universal Image Loader downloads into under
 * hashKeyForDisk(url).
 */
package com.bitmapfun.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;

public class ImageCache {
	public static class ImageCacheParams {
		protected final Context context;
		protected final String uniqueName;
		/** Memory cache size in kilobytes; 5 MB unless set. */
		protected int memCacheSize = 1024 * 5;

		public ImageCacheParams(Context context, String uniqueName) {
			this.context = context.getApplicationContext();
			this.uniqueName = uniqueName;
		}

		/** Sizes the memory cache at percent of the memory class of the device. */
		public void setMemCacheSizePercent(Context context, float percent) {
			int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			memCacheSize = Math.round(percent * memoryClass * 1024);
		}
	}

	private static final HashMap<String, ImageCache> CACHES = new HashMap<String, ImageCache>();
	private static final FileNameGenerator NAMES = new Md5FileNameGenerator();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskDir;
	private final ImageLoader mLoader;

	/** The cache of the folder of params.uniqueName; the first params given for a folder size it. */
	static synchronized ImageCache findOrCreateCache(ImageCacheParams params) {
		String folder = getDiskCacheDir(params.context, params.uniqueName).getPath();
		ImageCache cache = CACHES.get(folder);
		if (cache == null) {
			cache = new ImageCache(params);
			CACHES.put(folder, cache);
		}
		return cache;
	}

	private ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		mDiskDir = getDiskCacheDir(params.context, params.uniqueName);
		mDiskDir.mkdirs();
		mLoader = new ImageLoader() {
		};
		mLoader.init(new ImageLoaderConfiguration.Builder(params.context)
				.discCache(new UnlimitedDiscCache(mDiskDir, new FileNameGenerator() {
					public String generate(String url) {
						return hashKeyForDisk(url);
					}
				}))
				.memoryCache(new WeakMemoryCache())
				.build());
	}

	ImageLoader getLoader() {
		return mLoader;
	}

	Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	boolean isInDiskCache(String url) {
		return new File(mDiskDir, hashKeyForDisk(url)).exists();
	}

	void clearCache() {
		mMemoryCache.evictAll();
		mLoader.clearDiscCache();
	}

	static String hashKeyForDisk(String url) {
		return NAMES.generate(url);
	}

	/** The folder uniqueName in the app's external cache folder, or its internal one when there is none. */
	static File getDiskCacheDir(Context context, String uniqueName) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, uniqueName);
	}
}
