/*
 * Stand-in for Utility of the old Facebook SDK samples, which the SDK jar (3.23.1) does not hold.
 * mAsyncRunner is the SDK's own AsyncFacebookRunner: the caller puts the user's access token in
 * the request's parameters. currentNotifications is the in-memory copy of the notification
 * settings that NotificationBarUtil loads and saves. scaleImage reads a picture from a content or
 * file Uri and returns it as JPEG bytes, halved until its longer side is at most
 * MAX_IMAGE_DIMENSION pixels.
 */
package com.facebook.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

@SuppressWarnings("deprecation")
public class Utility {
	private static final int MAX_IMAGE_DIMENSION = 1024;

	public static final AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(new Facebook("YOUR_FACEBOOK_APP_ID"));
	public static final Hashtable<String, String> currentNotifications = new Hashtable<String, String>();

	public static byte[] scaleImage(Context context, Uri photoUri) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode(context, photoUri, bounds);
		int sampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_IMAGE_DIMENSION) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode(context, photoUri, options);
		if (bitmap == null) throw new IOException("not an image: " + photoUri);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) throw new IOException("cannot open " + uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
