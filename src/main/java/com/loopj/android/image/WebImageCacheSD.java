/*
 * Keeps a disk cache of web images under a folder on external storage, keyed by a flattened form
 * of each URL. The constructor sets the shared static root path, creates the folder and prunes
 * week-old files, so it must run before any save task does. get first tries the cached file,
 * optionally cropping it to a cover strip, and otherwise downloads, scales and returns the bitmap.
 * Saving goes through BitmapSaveToSDTask, which reads the same static root and picks PNG or JPEG
 * per file.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.ic.bzbs.aisprivilege.AppSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WebImageCacheSD {
	// Image cache on external storage

	public static String gRootPath = "";
	/**
	 * Size limits for downloaded images; getBitmapFromUrlAndSaveToSD halves images that exceed
	 * both of them.
	 */
	private final int mMaxWidth = 403;
	private final int mMaxHeight = 851;

	/**
	 * Writing the static gRootPath here means every instance, and every BitmapSaveToSDTask, shares
	 * the most recently built root.
	 */
	public WebImageCacheSD() {
		gRootPath = Environment.getExternalStorageDirectory() + "/"
				+ AppSetting.PATH_ROOT_FOLDER_SAVE_DATA + "/WebImages/";
		initialDirectory();
	}

	private void initialDirectory() {
		// Initial root folder if not exists
		try {
			File dir_root_ais = new File(gRootPath);

			if (!dir_root_ais.exists()) {
				dir_root_ais.mkdirs();
			}

			Date today = new Date();
			File f = new File(gRootPath);
			// If the path is not a readable directory, listFiles gives null, the loop throws, and
			// the outer catch only logs it.
			File[] files = f.listFiles();
			for (File inFile : files) {
				// Delete files older than 7 days
				// Don't del my saved images
				if ((inFile.isFile())
						&& (!inFile.getName().startsWith(
								"https+++api+vendor+example"))
						&& (!inFile.getName().startsWith(
								"http+++api+vendor+example"))
						&& (!inFile.getName().startsWith(
								"http+++vendor-blob+example"))) {
					// Age comes from each file's last-modified time, so a file that is rewritten
					// restarts its seven-day clock.
					Date lastModDate = new Date(inFile.lastModified());
					long diffInMs = today.getTime() - lastModDate.getTime();
					long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
					if (diffInSec > 604800L) {
						try {
							inFile.delete();
						} catch (Exception eDelFile) {
							Log.e("aisprivilege.WebImageCacheSD",
									"(Exception|initialDirectory|delete):"
											+ eDelFile.getMessage());
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("aisprivilege.WebImageCacheSD",
					"(Exception|initialDirectory|main):" + ex.getMessage());
		}
	}

	/**
	 * Returns null for a null or empty URL, or on OutOfMemoryError. A cover_offset_y of -1 means
	 * no crop, and any other value is a percentage passed to cropCoverImage for cached hits.
	 */
	public Bitmap get(String url, int default_image, int reqWidth,
			int reqHeight, int cover_offset_y) {
		Bitmap b1 = null;
		String cacheFullPath = "";
		try {
			if (url == null || url.equals("")) {
				return null;
			} else {
				// The cache file name is the flattened URL from getCacheKey, so equal keys share
				// one file.
				cacheFullPath = gRootPath + getCacheKey(url);
				// check if cached
				b1 = GetImageFromSD(cacheFullPath, default_image);
				if (b1 != null) {
					if (cover_offset_y == -1) {
						return b1;
					} else {
						b1 = cropCoverImage(b1, cover_offset_y);
						return b1;
					}
				}

				// Both branches download and return the scaled bitmap without cropping it; the
				// crop applies only to images already on disk.
				if (cover_offset_y == -1) {
					b1 = getBitmapFromUrlAndSaveToSD(url, cacheFullPath,
							default_image, reqWidth, reqHeight);
					return b1;
				} else {
					b1 = getBitmapFromUrlAndSaveToSD(url, cacheFullPath,
							default_image, reqWidth, reqHeight);
					return b1;
				}
			}
		} catch (OutOfMemoryError eImg) {
			Log.e("aisprivilege.WebImageCacheSD", "(OutOfMemoryError|get):"
					+ eImg.toString());
			return null;
		} finally {
			if (b1 != null && b1.isRecycled()) {
				b1.recycle();
			}
		}
	}

	/**
	 * Cuts a full-width strip whose height is width*315/815, placed cover_offset_y percent down
	 * the leftover height. Any failure returns the uncropped original.
	 */
	private Bitmap cropCoverImage(Bitmap bitmapOriginal, int cover_offset_y) {
		Bitmap croppedBitmap = null;
		try {
			Matrix matrix = new Matrix();
			matrix.postScale(1f, 1f);

			// cover height keeps a 815:315 width:height ratio
			int height_fix = bitmapOriginal.getWidth() * 315 / 815;
			Log.i("aisprivilege.WebImageCacheSD", "height_fix=" + height_fix);

			// Example: an 815x600 image with offset 50 gives height_fix 315, height_remain 285 and
			// y 142, so rows 142 to 456 are kept.
			int height_remain = bitmapOriginal.getHeight() - height_fix;
			int y = (cover_offset_y * height_remain) / 100;
			Log.i("aisprivilege.WebImageCacheSD", "("
					+ cover_offset_y + " * " + height_remain + ") / 100 = "
					+ y);
			int height = height_fix;
			// When the image is shorter than height_fix, height_remain is negative, and y can go
			// negative. createBitmap then throws, and the catch returns the original.
			if (y >= bitmapOriginal.getHeight()) {
				y = 0;
			}
			// Clamps the strip so it never runs past the bottom edge.
			if ((y + height) > bitmapOriginal.getHeight()) {
				height = bitmapOriginal.getHeight() - y;
			}
			Log.i("aisprivilege.WebImageCacheSD", "croppedBitmap:y=" + y
					+ ",height=" + height);

			croppedBitmap = Bitmap.createBitmap(bitmapOriginal, 0, y,
					bitmapOriginal.getWidth(), height, matrix, true);
			return croppedBitmap;
		} catch (OutOfMemoryError e) {
			Log.e("aisprivilege.WebImageCacheSD",
					"(OutOfMemoryError|cropCoverImage):" + e.toString());
			System.gc();
			return bitmapOriginal;
		} catch (Exception e) {
			Log.e("aisprivilege.WebImageCacheSD",
					"(Exception|cropCoverImage):" + e.toString());
			return bitmapOriginal;
		} finally {
			if (croppedBitmap != null && croppedBitmap.isRecycled()) {
				croppedBitmap.recycle();
			}
		}
	}

	public String getCacheKey(String url) {
		if (url == null) {
			throw new RuntimeException("Null url passed in");
		} else {
			String key = url.replaceAll("[.:/,%?&=]", "+");
			int found = key.indexOf("access_token");
			// Cuts the key just before "access_token", so one image fetched with different tokens
			// maps to one file. A match at index 0 is left as is.
			if (found > 0) {
				key = key.substring(0, found);
			}
			return key;
		}
	}

	/**
	 * Returns null when the file is missing or cannot be decoded; exceptions are swallowed without
	 * logging.
	 */
	public Bitmap GetImageFromSD(String fullpath, int default_image) {

		Bitmap b1 = null;
		try {
			File imageFile = new File(fullpath);
			if (imageFile.exists()) {
				b1 = BitmapFactory.decodeFile(fullpath);
			}
		} catch (Exception eLoadImg) {
		}
		return b1;

	}

	/**
	 * Wraps the decoded file in a BitmapDrawable; returns null only when the file is absent or an
	 * exception occurs.
	 */
	public Drawable GetDrawableFromSD(String fullpath, int default_image) {

		Drawable d1 = null;
		Bitmap b1 = null;
		try {
			File imageFile = new File(fullpath);
			if (imageFile.exists()) {
				b1 = BitmapFactory.decodeFile(fullpath);

				d1 = new BitmapDrawable(b1);
				return d1;
			}
		} catch (Exception eLoadImg) {
			Log.i("aisprivilege.WebImageCacheSD",
					"(Exception|GetImageFromSD):" + eLoadImg.getMessage());
		}
		return d1;

	}

	/**
	 * Downloads with the configured timeouts, decodes the stream and scales down large images. It
	 * then writes the bitmap to fullpath through BitmapSaveToSDTask. IOException gives null
	 * silently; other exceptions and OutOfMemoryError are logged and give null.
	 */
	private Bitmap getBitmapFromUrlAndSaveToSD(String url, String fullpath,
			int default_image, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		String strContentType = "";
		try {
			URL objUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) objUrl
					.openConnection();
			try {
				conn.setConnectTimeout(AppSetting.WEB_IMAGE_CONNECT_TIMEOUT);
				conn.setReadTimeout(AppSetting.WEB_IMAGE_READ_TIMEOUT);
			} catch (Exception eTime) {
			}
			conn.connect();

			InputStream connIS = null;
			try {
				connIS = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(connIS);
			} catch (IOException ex) {
				bitmap = null;
			} finally {
				if (connIS != null) {
					try {
						connIS.close();
					} catch (IOException eClose) {
					}
				}
			}

			if (bitmap != null) {
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				// Example: 1600x1200 fails the size check and halves once to 800x600, because 600
				// is not above 851. A 500x300 image skips the loop and is rescaled to its own
				// size.
				if (bitmapWidth < mMaxWidth && bitmapHeight < mMaxHeight) {

				} else {
					while ((bitmapWidth > mMaxWidth)
							&& (bitmapHeight > mMaxHeight)) {
						bitmapWidth /= 2;
						bitmapHeight /= 2;
					}
					bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth,
							bitmapHeight, false);
				}

				// The first Content-Type value is kept so the save task can choose PNG for PNG
				// responses.
				List<String> headerValues = conn.getHeaderFields().get(
						"Content-Type");
				if (headerValues != null && headerValues.size() > 0) {
					strContentType = headerValues.get(0);
				}

			}
			conn.disconnect();
			// Save image to SD card
			if (bitmap != null) {
				// A zero-sized bitmap is neither saved nor returned; the method then falls through
				// to null.
				if (bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
				} else {
					try {
						// execute runs onPreExecute on the calling thread, so the file is written
						// before this method returns.
						new BitmapSaveToSDTask(bitmap, strContentType, fullpath)
								.execute("BitmapSaveToSDTask");
					} catch (Exception eTrySaveImage) {
						Log.e("aisprivilege.WebImageCacheSD",
								"(Exception|getBitmapFromUrlAndSaveToSD|TrySaveImage):"
										+ eTrySaveImage.getMessage());
					}
					return bitmap;
				}
			}
			return null;
		} catch (IOException ex) {
			return null;
		} catch (Exception eLoadImg) {
			Log.e("aisprivilege.WebImageCacheSD",
					"(Exception|getBitmapFromUrlAndSaveToSD|url = ):" + url);
			Log.e("aisprivilege.WebImageCacheSD",
					"(Exception|getBitmapFromUrlAndSaveToSD):"
							+ eLoadImg.getMessage());
			return null;
		} catch (OutOfMemoryError eImg) {
			if (bitmap != null) {
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}

				bitmap = null;
			}
			Log.e("aisprivilege.WebImageCacheSD",
					"(OutOfMemoryError|getBitmapFromUrlAndSaveToSD):"
							+ eImg.toString());
			return null;
		} finally {
			if (bitmap != null && bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Reads the image bounds first with inJustDecodeBounds, computes a sample size, then decodes
	 * again with bounds-only turned off.
	 */
	public static Bitmap decodeSampledBitmapFromInputStream(
			InputStream pInputStream, int reqWidth, int reqHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		byte[] data;
		try {
			data = readAllBytes(pInputStream);
		} catch (IOException e) {
			return null;
		}

		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] readAllBytes(InputStream pInputStream)
			throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int read;
		while ((read = pInputStream.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		return buffer.toByteArray();
	}

	/**
	 * Example: outWidth 2000, outHeight 1000 and a request of 500x250 take the width>height
	 * branch, giving round(1000/250) = 4. Images within both limits keep 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes a drawable resource; a null context gives null instead of throwing.
	 */
	private Bitmap getBitmapDefault(Context context, int default_image) {
		if (context != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), default_image);
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * Scans every pixel and replaces exact matches of replaceThisColor in place on the same
	 * bitmap, which must be mutable for setPixel.
	 */
	private Bitmap createTransparentBitmapFromBitmap(Bitmap bitmap,
			int replaceThisColor) {

		int aColor = 0;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				aColor = bitmap.getPixel(x, y);

				if (aColor == replaceThisColor)
				{
					// Shift binds tighter than &, so Color.BLACK (0xFF000000) becomes 0, a fully
					// transparent pixel.
					aColor = aColor << 24 & ~0xffffff; // lowest byte becomes alpha, RGB cleared
					bitmap.setPixel(x, y, aColor);
				}	
			}
		}
		return bitmap;
	}

	/**
	 * Holds the bitmap, content type and target path. All file writing happens in onPreExecute,
	 * and the target folder comes from the outer static gRootPath.
	 */
	public static class BitmapSaveToSDTask extends
			AsyncTask<String, Integer, String> {
		Bitmap gBitmap = null;
		String gContentType = "";
		String gFullpath = "";

		public BitmapSaveToSDTask(Bitmap pBitmap, String pContentType,
				String pFullpath) {
			gBitmap = pBitmap;
			gContentType = pContentType;
			gFullpath = pFullpath;
			if (pBitmap != null && pBitmap.isRecycled()) {
				pBitmap.recycle();
			}
		}

		/**
		 * Recreates the root folder if it was removed, then compresses into gFullpath. Exceptions
		 * are logged at info level and leave the file partial or missing.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				File dir_root_ais = new File(gRootPath);

				if (!dir_root_ais.exists()) {
					dir_root_ais.mkdirs();
				}

				FileOutputStream out = new FileOutputStream(gFullpath);
				// A content type containing "png" or "pmg", in any case, always saves as PNG,
				// whatever the path says.
				if (gContentType.toLowerCase().contains("png")
						|| gContentType.toLowerCase().contains("pmg")) {
					gBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} else {
					// Without a PNG content type, the path patterns below still force PNG.
					// Everything else becomes JPEG at AppSetting.WEB_IMAGE_SAVE_QUALITY.
					if (gFullpath.toLowerCase().contains("+api+badge+")
							&& gFullpath.toLowerCase().contains("+picture")) {
						// PNG webimage
						gBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}  else if (gFullpath.toLowerCase()
							.contains("+stickersets+")) {
						gBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}  else if (gFullpath.toLowerCase()
							.contains("+campaigncat+")) {
						gBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}  else if (gFullpath.toLowerCase()
							.contains("+stickers+")) {
						gBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					} else if (new File(gFullpath).getName().toLowerCase().startsWith(
							"https+++s-static+ak+facebook+com")
							&& gFullpath.toLowerCase().endsWith("+gif")) {
						// Black pixels are made transparent before saving as PNG, so that
						// transparency survives the format. A decoded bitmap is immutable, so a
						// mutable copy is changed.
						gBitmap = createTransparentBitmapFromBitmap(
								gBitmap.copy(Bitmap.Config.ARGB_8888, true), Color.BLACK);
						gBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					} else {
						gBitmap.compress(Bitmap.CompressFormat.JPEG,
								AppSetting.WEB_IMAGE_SAVE_QUALITY, out);
					}

				}
				out.close();

				if (gBitmap != null) {
					if (gBitmap != null && gBitmap.isRecycled()) {
						gBitmap.recycle();
					}

					gBitmap = null;
				}

			} catch (Exception eTrySaveImage) {
				Log.i("aisprivilege.WebImageCacheSD",
						"(Exception|getBitmapFromUrlAndSaveToSD|TrySaveImage):"
								+ eTrySaveImage.getMessage());
			}
		}

		/**
		 * Returns a fixed string; the background step does no work, since saving already happened
		 * in onPreExecute.
		 */
		@Override
		protected String doInBackground(String... params) {

			return "All Done!";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		/**
		 * Repeats the outer helper because this static nested class cannot call the outer instance
		 * method.
		 */
		private Bitmap createTransparentBitmapFromBitmap(Bitmap bitmap,
				int replaceThisColor) {

			int aColor = 0;

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					aColor = bitmap.getPixel(x, y);

					if (aColor == replaceThisColor)
					{
						aColor = aColor << 24 & ~0xffffff; // lowest byte becomes alpha, RGB cleared
						bitmap.setPixel(x, y, aColor);
					}	
				}
			}
			return bitmap;
		}
	}
}
