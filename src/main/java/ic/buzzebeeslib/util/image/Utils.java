package ic.buzzebeeslib.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Loads the photos a user picks or takes, scaled down to a size fit to show and to upload. */
public class Utils {
	private static final int MAX_IMAGE_DIMENSION = 1024;

	/** The picture in the file at this path, its longer side at most 1024 px; null if it is no picture. */
	public static Bitmap showImage(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
		return BitmapFactory.decodeFile(path, options);
	}

	/** The picture behind a content or file URI, scaled as showImage does, as JPEG (PNG for a PNG) bytes. */
	public static byte[] scaleImage(Context context, Uri photoUri) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream is = context.getContentResolver().openInputStream(photoUri);
		BitmapFactory.decodeStream(is, null, bounds);
		is.close();
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("Not a picture: " + photoUri);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
		is = context.getContentResolver().openInputStream(photoUri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		is.close();
		if (bitmap == null) {
			throw new IOException("Not a picture: " + photoUri);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if ("image/png".equals(bounds.outMimeType)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		bitmap.recycle();
		return out.toByteArray();
	}

	/** The power of two that brings the longer side down to MAX_IMAGE_DIMENSION or below. */
	private static int sampleSize(int width, int height) {
		int sample = 1;
		while (Math.max(width, height) / sample > MAX_IMAGE_DIMENSION) {
			sample *= 2;
		}
		return sample;
	}
}
