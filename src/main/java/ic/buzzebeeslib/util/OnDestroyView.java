package ic.buzzebeeslib.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of the drawables and listeners of a screen that is being destroyed, so that its bitmaps
 * and its views can be collected.
 */
public class OnDestroyView {

	public static void unbindReferences(Activity activity, int viewID) {
		if (activity != null) {
			unbindViewReferences(activity.findViewById(viewID));
		}
	}

	public static void unbindReferences(Fragment fragment, int viewID) {
		if (fragment != null && fragment.getView() != null) {
			unbindViewReferences(fragment.getView().findViewById(viewID));
		}
	}

	/** Detaches the background of a view that is about to get a new one. */
	public static void unbindViewDrawable(View view) {
		if (view != null && view.getBackground() != null) {
			view.getBackground().setCallback(null);
			view.setBackgroundDrawable(null);
		}
	}

	private static void unbindViewReferences(View view) {
		if (view == null) {
			return;
		}
		unbindViewDrawable(view);
		try {
			view.setOnClickListener(null);
			view.setOnTouchListener(null);
		} catch (Exception ignore) {
			// AdapterView refuses a click listener
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			if (imageView.getDrawable() != null) {
				imageView.getDrawable().setCallback(null);
			}
			imageView.setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindViewReferences(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
