/*
 * Stand-in for it.sephiroth.android.library.imagezoom.ImageViewTouchOld (not in the served 1.0.4):
 * the older zoomable image view, named by full class name in layouts; it behaves as ImageViewTouch.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewTouchOld extends ImageViewTouch {
	public ImageViewTouchOld(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
