/*
 * Stand-in for com.loopj.android.image.WebImageCache of loopj's android-smart-image-view (not
 * served by any registry): bitmaps by URL in memory and, when made with diskCache true, also as
 * PNG files under the app's cache folder, so that they outlive the process.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebImageCache {
	private final LruCache<String, Bitmap> mMemory;
	private final File mDiskDir;

	public WebImageCache(Context context, boolean diskCache) {
		int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemory = new LruCache<String, Bitmap>(kb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
		if (diskCache) {
			mDiskDir = new File(context.getCacheDir(), "web_image_cache");
			mDiskDir.mkdirs();
		} else {
			mDiskDir = null;
		}
	}

	public Bitmap get(String url) {
		Bitmap bitmap = mMemory.get(url);
		if (bitmap == null && mDiskDir != null) {
			File file = file(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					mMemory.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	public void put(String url, Bitmap bitmap) {
		mMemory.put(url, bitmap);
		if (mDiskDir != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file(url));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				// the memory copy still serves
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public void remove(String url) {
		mMemory.remove(url);
		if (mDiskDir != null) {
			file(url).delete();
		}
	}

	private File file(String url) {
		return new File(mDiskDir, url.replaceAll("[^A-Za-z0-9_-]", "+"));
	}
}
