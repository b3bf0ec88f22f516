/*
 * Stand-in for com.loopj.android.image.SmartImageView of loopj's android-smart-image-view (not
 * served by any registry): an ImageView that loads a SmartImage on a small thread pool and shows
 * it; setImageUrl loads the project's WebImage for the URL and shows the default image when no
 * bitmap comes back. Of setImageUrl's arguments, the third (an int) and the fourth (a boolean)
 * have no purpose that the callers or WebImage reveal; they are accepted and change nothing.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private SmartImage mCurrent;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, boolean isCache, int unknownInt, boolean unknownFlag, int defaultImage, int reqWidth, int reqHeight) {
		setImage(new WebImage(url, isCache, defaultImage, reqWidth, reqHeight), defaultImage);
	}

	// a later request for this view wins over one still loading
	private void setImage(final SmartImage image, final int defaultImage) {
		mCurrent = image;
		final Context context = getContext();
		EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = image.getBitmap(context);
				MAIN.post(new Runnable() {
					public void run() {
						if (mCurrent != image) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (defaultImage != 0) {
							setImageResource(defaultImage);
						}
					}
				});
			}
		});
	}
}
