/*
 * Points AppSetting's API and blob URLs at a freshly started BackendStub, runs the library config
 * on the Robolectric application, resolves and sets up the activity the manifest marks as
 * launcher, and prints its view tree as a text outline. print recurses through visible views,
 * writing the children of a group before any line of its own.
 */
package com.ic.bzbs.aisprivilege;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.BackendStub;

/**
 * Starts the program on this machine (README, "Run the app"): the back-end stand-in on 127.0.0.1,
 * the app's settings pointed at it, then the manifest's launcher activity under Robolectric, the
 * app's host here. Prints what the screen shows. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendStub server = BackendStub.start();
		try {
			AppSetting.API_URL_BUZZEBEES = server.baseUrl();
			AppSetting.API_URL_BZBS_BLOB = server.blobUrl();
			AppSetting.InitialLibBuzzebeesConfig(RuntimeEnvironment.getApplication());

			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// get(0) takes the first match; with no launcher activity in the manifest the list is
			// empty and this throws.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
			Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
			// Runs the work the activity posted to the main looper, so what it shows after that
			// work appears in the printout.
			Shadows.shadowOf(Looper.getMainLooper()).idle();

			StringBuilder out = new StringBuilder("\n== Screen: " + activity.getClass().getName() + "\n");
			print(activity.getWindow().getDecorView(), out);
			System.out.println(out);
		} finally {
			// The server is stopped even when the setup or printing throws.
			server.stop();
		}
	}

	private static void print(View view, StringBuilder out) {
		// A view that is GONE or INVISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), out);
			}
		}
		if (view instanceof Button || view instanceof ImageButton) {
			// A Button is a TextView and prints its text; an ImageButton is not, so its content
			// description is printed, or nothing when there is none.
			CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
			out.append("  [button] ").append(view.getClass().getSimpleName()).append(": ").append(text == null ? "" : text).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Only non-empty text gets a line, marked [tap] when the view or its direct parent is
			// clickable, as with a label inside a tappable layout.
			out.append("  ").append(view.isClickable() || ((View) view.getParent()).isClickable() ? "[tap] " : "").append(((TextView) view).getText()).append('\n');
		}
	}
}
