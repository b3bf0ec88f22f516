/*
 * Loads remote images into zoomable ImageViewTouch or ImageViewTouchOld views on one low-priority
 * background thread. DisplayImage shows the stub image and pushes a request onto a shared stack
 * after dropping any earlier request for the same view. The worker thread pops the newest request,
 * decodes the image at half size and posts it to the view's Activity on the UI thread. A result is
 * shown only if the view's tag still equals the requested URL, so callers must set that tag. The
 * first image displayed also hides ProgressBarLoading, and stopThread interrupts the worker.
 */
package com.ic.bzbs.aisprivilege.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.ic.bzbs.aisprivilege.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchOld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Stack;

public class PhotoTouchLoader {

	/**
	 * Optional progress bar set by callers; the first bitmap shown hides and clears it, and later
	 * images leave it alone.
	 */
	public ProgressBar ProgressBarLoading = null;

	private Context gContext;
	private int stub_id = R.drawable.loading_white;
	/**
	 * Shown instead of a downloaded image whenever fetching or decoding throws.
	 */
	private Bitmap gBitmapError;// R.drawable.t1_1
	PhotosQueue photosQueue = new PhotosQueue();
	/**
	 * Created here but started only by the first queued request.
	 */
	PhotosLoader photoLoaderThread = new PhotosLoader();

	public PhotoTouchLoader(Context context, int image_stub) {
		gContext = context;
		stub_id = image_stub;

		// One step below normal priority, so downloads yield to the UI thread.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

		gBitmapError = BitmapFactory.decodeResource(gContext.getResources(),
				R.drawable.t1_1);
	}

	public void DisplayImage(String url, ImageViewTouch imageViewTouch) {
		queuePhoto(url, imageViewTouch);
		// The stub appears immediately; the real image replaces it later from the worker thread.
		imageViewTouch.setImageResource(stub_id);
	}

	// Old PhotoLoader model
	public void DisplayImage(String url, ImageViewTouchOld imageViewTouch) {
		queuePhoto(url, imageViewTouch);
		imageViewTouch.setImageResource(stub_id);
	}

	// Task for the queue
	private class PhotoToLoad {
		/**
		 * Exactly one of the two view fields is set, depending on the constructor used; the worker
		 * checks both.
		 */
		public String url;
		public ImageViewTouch imageViewTouch;
		public ImageViewTouchOld imageViewTouchOld;

		public PhotoToLoad(String imageUrl, ImageViewTouch view) {
			url = imageUrl;
			imageViewTouch = view;
		}

		public PhotoToLoad(String imageUrl, ImageViewTouchOld view) {
			url = imageUrl;
			imageViewTouchOld = view;
		}
	}

	// stores list of images to download
	class PhotosQueue {
		/**
		 * A LIFO stack, so the most recently requested image loads first; pushes and pops lock on
		 * this object, which is also the monitor the worker waits on.
		 */
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		public void Clean(ImageViewTouch image) {
			// The index advances only when nothing was removed, since a removal shifts the next
			// entry into slot j.
			synchronized (photosToLoad) {
				for (int j = 0; j < photosToLoad.size();) {
					if (photosToLoad.get(j).imageViewTouch == image)
						photosToLoad.remove(j);
					else
						++j;
				}
			}
		}

		public void Clean(ImageViewTouchOld image) {
			synchronized (photosToLoad) {
				for (int j = 0; j < photosToLoad.size();) {
					if (photosToLoad.get(j).imageViewTouchOld == image)
						photosToLoad.remove(j);
					else
						++j;
				}
			}
		}
	}

	private void queuePhoto(String url, ImageViewTouch imageViewTouch) {

		// Removing the view's older request means a recycled view loads only its latest URL.
		photosQueue.Clean(imageViewTouch);

		// This ImageView: imageView is not stored in
		// queue we can reuse it
		// to assign a different Image url
		PhotoToLoad p = new PhotoToLoad(url, imageViewTouch);
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			// notifyAll wakes the worker if it is waiting on the empty stack.
			photosQueue.photosToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	private void queuePhoto(String url, ImageViewTouchOld imageViewTouch) {

		photosQueue.Clean(imageViewTouch);

		// This ImageView: imageView is not stored in
		// queue we can reuse it
		// to assign a different Image url
		PhotoToLoad p = new PhotoToLoad(url, imageViewTouch);
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	class PhotosLoader extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					// thread waits until there are images in the
					// queue to be loaded
					try {
						// Pauses 100 ms before each pass.
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						break;
					}

					synchronized (photosQueue.photosToLoad) {
						// Blocks until queuePhoto pushes and notifies; an interrupt here
						// throws and ends the loop.
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {
							// pop returns the newest request.
							photoToLoad = photosQueue.photosToLoad.pop();
						}
						Bitmap bmp = getBitmap(photoToLoad.url);
						if (photoToLoad.imageViewTouch != null) {
							String tag_url = (String) photoToLoad.imageViewTouch
									.getTag();
							// A tag that no longer matches means the view has since been given
							// another URL, so the bitmap is dropped.
							if ((tag_url != null)
									&& (tag_url.equals(photoToLoad.url))) {

								BitmapDisplayer bd = new BitmapDisplayer(bmp,
										photoToLoad.imageViewTouch);

								// The view's context must be an Activity, since the update is
								// posted through runOnUiThread.
								Activity a = (Activity) photoToLoad.imageViewTouch
										.getContext();
								a.runOnUiThread(bd);
							}
						}
						if (photoToLoad.imageViewTouchOld != null) {
							String tag_url = (String) photoToLoad.imageViewTouchOld
									.getTag();
							if ((tag_url != null)
									&& (tag_url.equals(photoToLoad.url))) {

								BitmapDisplayer bd = new BitmapDisplayer(bmp,
										photoToLoad.imageViewTouchOld);

								Activity a = (Activity) photoToLoad.imageViewTouchOld
										.getContext();
								a.runOnUiThread(bd);
							}
						}
					}
					// Ends the loop if an interrupt is pending at the end of a pass.
					if (Thread.interrupted())
						break;
				}

			} catch (InterruptedException e) {
			}
		}
	}

	public Bitmap getBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inJustDecodeBounds = false;
				// inSampleSize 2 halves each dimension, so a 1024x768 image decodes to 512x384 at
				// a quarter of the memory.
				o2.inSampleSize = 2;

				// decodes the bitmap at half size
				return BitmapFactory.decodeStream(is, null, o2);
			} catch (Exception e) {
				Log.i("MyLog", "(PhotoLoader|getBitmap|decodeStream|Exception):"
						+ e.getMessage());
				// Any exception yields the shared error bitmap. A decode that returns null without
				// throwing passes null on, and BitmapDisplayer shows that as the stub.
				return gBitmapError;
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception ex) {
			Log.i("MyLog", "(PhotoLoader|getBitmap|Exception):"
					+ ex.getMessage());
			return gBitmapError;
		}
	}

	// decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// Find the scale value
			final int REQUIRED_SIZE = 512;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(f),
						null, o2);
			} catch (OutOfMemoryError e) {
				Log.i("MyLog",
						"(PhotoLoader|decodeFile|decodeStream|OutOfMemoryError):"
								+ e.getMessage());
				return gBitmapError;
			} catch (Exception e) {
				Log.i("MyLog",
						"(PhotoLoader|decodeFile|decodeStream|Exception):"
								+ e.getMessage());
				return gBitmapError;
			}

		} catch (FileNotFoundException e) {
			Log.i("MyLog", "(PhotoLoader|decodeFile|FileNotFoundException):"
					+ e.getMessage());
		}
		return bitmap;
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageViewTouch imageViewTouch;
		ImageViewTouchOld imageViewTouchOld;

		public BitmapDisplayer(Bitmap image, ImageViewTouch view) {
			bitmap = image;
			imageViewTouch = view;
		}

		public BitmapDisplayer(Bitmap image, ImageViewTouchOld view) {
			bitmap = image;
			imageViewTouchOld = view;
		}

		public void run() {
			if (imageViewTouch != null) {
				// Falls back to the stub resource when no bitmap was decoded.
				if (bitmap != null)
					imageViewTouch.setImageBitmap(bitmap);
				else
					imageViewTouch.setImageResource(stub_id);

				if (bitmap != null)
					imageViewTouch.setImageBitmapReset(bitmap, 0, true);

				// stop progress loading
				if (ProgressBarLoading != null) {
					ProgressBarLoading.setVisibility(View.GONE);
					// Cleared after hiding, so only the first image touches it.
					ProgressBarLoading = null;
				}

				// Restores full opacity.
				imageViewTouch.setAlpha(255);
			}
			if (imageViewTouchOld != null) {
				if (bitmap != null)
					imageViewTouchOld.setImageBitmap(bitmap);
				else
					imageViewTouchOld.setImageResource(stub_id);

				if (bitmap != null)
					imageViewTouchOld.setImageBitmapReset(bitmap, 0, true);

				// stop progress loading
				if (ProgressBarLoading != null) {
					ProgressBarLoading.setVisibility(View.GONE);
					ProgressBarLoading = null;
				}

				imageViewTouchOld.setAlpha(255);
			}
		}
	}

	public void stopThread() {
		// The interrupt ends the worker. The thread is started only while in state NEW, so a
		// stopped loader is never restarted and later requests stay queued.
		photoLoaderThread.interrupt();
	}

}
