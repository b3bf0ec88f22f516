/*
 * Shows a read-only diagnostic screen describing the device: its Android version, its display
 * metrics and its memory figures. Everything is read once in onCreate and joined into one
 * CRLF-separated string for a single TextView, so the figures reflect the moment the screen opened
 * and are not refreshed.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TextView;

import com.ic.bzbs.aisprivilege.R;
import ic.buzzebeeslib.util.OnDestroyView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * @fileName AdminMobileDescActivity
 * @note Describe Android device's information.
 */
public class AdminMobileDescActivity extends Activity {
	/** Activity Functions */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_mobile_desc);

		TextView tvData = (TextView) findViewById(R.id.tvData);
		String strData = "";
		// Groups digits in threes with the default locale's separator, so a maxMemory of 268435456
		// is shown as 268,435,456.
		NumberFormat formatter = new DecimalFormat("###,###,###");

		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Fills displayMetrics from the default display; this has to happen before the resolution
		// lines below read its fields.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// // Display Android version
		strData += "SDK: " + Build.VERSION.SDK + "\r\n";
		strData += "SDK_INT: " + Build.VERSION.SDK_INT + "\r\n";
		strData += "CODENAME: " + Build.VERSION.CODENAME + "\r\n";
		strData += "INCREMENTAL: " + Build.VERSION.INCREMENTAL + "\r\n";
		strData += "RELEASE: " + Build.VERSION.RELEASE + "\r\n";
		strData += "--------------------\r\n";

		// // Display device resolution
		strData += "density: " + displayMetrics.density + "\r\n";
		strData += "densityDpi: " + displayMetrics.densityDpi + "\r\n";
		strData += "scaledDensity: " + displayMetrics.scaledDensity + "\r\n";
		strData += "heightPixels: " + displayMetrics.heightPixels + "\r\n";
		strData += "widthPixels: " + displayMetrics.widthPixels + "\r\n";
		strData += "xdpi: " + displayMetrics.xdpi + "\r\n";
		strData += "ydpi: " + displayMetrics.ydpi + "\r\n";
		strData += "--------------------\r\n";

		// // Display Android Memory
		long max = Runtime.getRuntime().maxMemory();
		long heapSize = Runtime.getRuntime().totalMemory();
		long heapRemaining = Runtime.getRuntime().freeMemory();

		long nativeUsage = Debug.getNativeHeapAllocatedSize();
		// Takes the Java heap in use (total minus free) plus the native allocation away from the
		// VM limit, e.g. max 256 MB, total 40 MB, free 10 MB, native 20 MB gives 256 - (30 + 20) =
		// 206 MB.
		long remaining = max - (heapSize - heapRemaining + nativeUsage);

		strData += "max: " + formatter.format(max) + "\r\n";
		strData += "heapSize: " + formatter.format(heapSize) + "\r\n";
		strData += "heapRemaining: " + formatter.format(heapRemaining) + "\r\n";
		strData += "nativeUsage: " + formatter.format(nativeUsage) + "\r\n";
		strData += "remaining: " + formatter.format(remaining) + "\r\n";
		strData += "\r\n";

		// The whole report is set in one call, after every section has been appended.
		tvData.setText(strData);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unbind all UI references
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}
}
