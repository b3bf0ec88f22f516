/*
 * Resolves an image URL to a Drawable by first looking for a copy in the SD-card cache kept by
 * WebImageCacheSD. Otherwise it downloads the image over HTTP and saves the decoded bitmap back to
 * that cache in the background. fetchDrawable does the blocking work, while fetchDrawableOnThread
 * runs it on a new thread and hands the result to the calling thread's Handler to update an
 * ImageView and hide a progress bar. The disk cache object is static and shared by all instances.
 */
package com.ic.bzbs.aisprivilege.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.loopj.android.image.WebImageCacheSD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DrawableManager {

	private final Map<String, Drawable> drawableMap;
	/**
	 * Created by the first instance and reused by later ones.
	 */
	private static WebImageCacheSD webImageCacheSD;
	private final String LOGCAT = "buzzebees.DrawableManager";

	public DrawableManager() {
		drawableMap = new HashMap<String, Drawable>();

		if (webImageCacheSD == null)
			webImageCacheSD = new WebImageCacheSD();
	}

	public Drawable fetchDrawable(String urlString) {
		Drawable drawable = null;
		if (drawableMap.containsKey(urlString)) {
			drawable = drawableMap.get(urlString);
		} else {
			Log.d(this.getClass().getSimpleName(), "image url:" + urlString);
			
			try {
				// The file path is the cache root plus the key derived from the URL, so the same
				// URL always maps to the same file for both lookup and save.
				String fullpath = WebImageCacheSD.gRootPath
						+ webImageCacheSD.getCacheKey(urlString);
				
			
				drawable = webImageCacheSD.GetDrawableFromSD(fullpath, 0);				
				
				if (drawable != null) {
					Log.i(LOGCAT, "from SD:" + fullpath);
				} else {

					drawable = Drawable
							.createFromStream(this.fetch(urlString), "src");
					if (drawable != null) {
						try {

							// Only bitmap-backed drawables can be saved; any other kind throws
							// here and is logged, while the drawable is still returned.
							Bitmap myBitmap = ((BitmapDrawable) drawable)
									.getBitmap();
							new WebImageCacheSD.BitmapSaveToSDTask(myBitmap, "", fullpath)
									.execute("");
						} catch (Exception e) {
							Log.e(LOGCAT,
									"(Exception|BitmapSaveToSDTask):"
											+ e.getMessage());
						}

						Log.d(this.getClass().getSimpleName(),
								"got a thumbnail drawable: "
										+ drawable.getBounds() + ", "
										+ drawable.getIntrinsicHeight() + ","
										+ drawable.getIntrinsicWidth() + ", "
										+ drawable.getMinimumHeight() + ","
										+ drawable.getMinimumWidth());
					} else {
						Log.w(this.getClass().getSimpleName(),
								"could not get thumbnail");
					}
				}
			} catch (MalformedURLException e) {
				// Network or URL failures are logged and leave the result null.
				Log.e(this.getClass().getSimpleName(), "fetchDrawable failed",
						e);
			} catch (IOException e) {
				Log.e(this.getClass().getSimpleName(), "fetchDrawable failed",
						e);
			}
		}

		return drawable;
	}

	public void fetchDrawableOnThread(final String urlString,
			final ImageView imageView, final ProgressBar pbLoading) {

		if (drawableMap.containsKey(urlString)) {
			imageView.setImageDrawable(drawableMap.get(urlString));
		}

		// The Handler binds to the calling thread's Looper, so this method must be called from a
		// thread that has one, normally the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageView.setImageDrawable((Drawable) message.obj);
				pbLoading.setVisibility(View.GONE);
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Drawable drawable = fetchDrawable(urlString);
				// The drawable, possibly null, travels as the message object with what set to 1.
				Message message = handler.obtainMessage(1, drawable);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	private InputStream fetch(String urlString) throws MalformedURLException,
			IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);
			// The returned stream is read by Drawable.createFromStream in fetchDrawable.
			return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
