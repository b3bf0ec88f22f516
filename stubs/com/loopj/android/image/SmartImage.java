/*
 * Stand-in for com.loopj.android.image.SmartImage of loopj's android-smart-image-view (not served
 * by any registry): an image that SmartImageView can load off the UI thread. The project's
 * WebImage implements it.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	Bitmap getBitmap(Context context);
}
