/*
 * Hosts the market-place fragment in the frameMarket container, with a one-time swipeable tutorial
 * overlay and a startup cache cleanup. On creation it first measures the app data folder and, if
 * it is large enough, deletes it on a background task behind a progress dialog. It then either
 * restores the fragment saved under "mContent" or builds a new MarketPlaceMainFragment, passing on
 * a non-empty "cat" extra. The first onResume sets a stored flag and shows the tutorial, whose
 * last blank page hides the overlay. mContent is shared by onCreate, onSaveInstanceState and
 * doResetMarketSearch, and the back key ends the activity with RESULT_OK.
 */
package ic.buzzebeeslib.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.fragment.MarketPlaceMainFragment;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DeleteDir;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.ThemesUtil;

import java.io.File;

public class MarketPlaceActivity extends FragmentActivity {
	private final String LOGCAT = "MarketPlaceActivity";
	/**
	 * Fragment shown in frameMarket; kept across recreation through the fragment manager under the
	 * key "mContent".
	 */
	private Fragment mContent;
	private RelativeLayout contentQT;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Progress dialog owned by DeleteFileTask; both onPostExecute and onDestroy dismiss it.
	 */
	private ProgressDialog gDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the layout is set: the folder size is measured on the main thread, and only
		// the deletion goes to a background task.
		checkClearCache();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemesUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.bz_market_place);

		// On recreation the saved fragment is reused, so its state survives and the "cat" extra is
		// not applied a second time.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		} else {
			mContent = new MarketPlaceMainFragment();

			String cat = getIntent().getStringExtra("cat");

			// Arguments are attached only for a non-empty category; an extra of "" or none leaves
			// the fragment without arguments.
			if (cat != null && !cat.equals("")) {
				Bundle args = new Bundle();
				args.putString("cat", cat);
				mContent.setArguments(args);
			}
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The tag is the fragment's class name, matching the class-name test in
		// doResetMarketSearch.
		transaction.replace(R.id.frameMarket, mContent, mContent.getClass().getName());
		transaction.commit();

		// Google Analytics tracker
		mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
		GAServiceManager.getInstance().setDispatchPeriod(30);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is stored before the tutorial opens, so the overlay appears only on the first
		// resume with the flag unset.
		if (LibUserLogin.GetIsPlayMarketBzBsTutorial(getApplicationContext()) == false) {
			LibUserLogin.SetIsPlayMarketBzBsTutorial(getApplicationContext(), true);
			qtMarketBzbs();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the activity with RESULT_OK and an intent carrying this URI; returning
			// true consumes the key so default back handling does not also run.
			Uri uri = Uri.parse("content://someURI");
			Intent intent = new Intent(null, uri);
			setResult(RESULT_OK, intent);
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads back with getFragment.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-running cleanup dialog from outliving the activity's
		// window.
		if (gDialog != null) {
			gDialog.dismiss();
			gDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Asks whether to leave the app; "Yes" goes to the home screen and kills the process.
	 * 
	 * @param header dialog title
	 * @param message dialog message
	 */
	private void showDialogExit(String header, String message) {

		// No dialog is built once the activity is finishing; any failure while building or showing
		// it is only logged.
		if (!isFinishing()) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(header);
				builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						try {
							int pid = android.os.Process.myPid();
							// The home screen is started before the process is killed, so the user
							// lands on the launcher; a failing kill is ignored.
							android.os.Process.killProcess(pid);
						} catch (Exception e) {
						}
					}

				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				LogUtil.LogI("buzzebees.login", "Unable to showDialogHasNewVersion():" + e.getMessage());
			}
		}
	}

	/**
	 * Deletes the app data folder once its size, as given by
	 * BBUtil.getUnitFileSize(size, 4), reaches 1
	 */
	private void checkClearCache() {
		// Any exception from measuring the folder is swallowed, so startup continues and the
		// folder is left as it is.
		try {
			File root = new File(LibConst.ANDROID_DATA_PATH(getApplicationContext()));
			long lngFileSize = BBUtil.getFolderSize(root);
			LogUtil.LogI(LOGCAT, "lngFileSize " + lngFileSize);
			double dblSumFolderSize = BBUtil.getUnitFileSize(lngFileSize, 4);
			LogUtil.LogI(LOGCAT, "dblSumFolderSize " + dblSumFolderSize);
			if (dblSumFolderSize >= 1) {
				DeleteFileTask deleteFileTask = new DeleteFileTask();
				deleteFileTask.execute(root);
			}
		} catch (Exception e) {
		}
	}

	public void doResetMarketSearch() {
		LogUtil.LogI(LOGCAT, "public void doResetMarketSearch() {");
		// The cast below is guarded by this class-name check; for any other fragment the call does
		// nothing.
		if (mContent.getClass().getName().equals(MarketPlaceMainFragment.class.getName())) {
			LogUtil.LogI(LOGCAT, "if (mContent.getClass().getName().equals(MarketPlaceMainFragment.class.getName())) {");
			MarketPlaceMainFragment marketPlaceMainFragment = (MarketPlaceMainFragment)mContent;
			try {
				marketPlaceMainFragment.doResetTextSearch();
			} catch (Exception e) {
				LogUtil.LogW(LOGCAT, "(Exception|doResetMarketSearch):" + e.getMessage());
			}
		}
	}

	/**
	 * Pager for the tutorial: one page per image, plus a blank trailing page whose selection
	 * closes the overlay.
	 */
	private class QTPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private Integer[] arrImg;

		QTPagerAdapter(Integer[] arrImg) {
			inflater = getLayoutInflater();
			this.arrImg = arrImg;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// One extra page: with 4 images the count is 5, and index 4 is the blank page.
			return arrImg.length + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.qt_content, view, false);
			ImageView imgGiftWelcome = (ImageView) imageLayout.findViewById(R.id.imgGiftWelcome);
			imgGiftWelcome.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (position < arrImg.length) {
				imgGiftWelcome.setVisibility(View.VISIBLE);
				imgGiftWelcome.setImageResource(arrImg[position]);
			} else {
				imgGiftWelcome.setVisibility(View.GONE);
			}

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is kept, so a recreated pager starts from its first page.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	/**
	 * Drawable ids filled by qtMarketBzbs and read by its page-change listener.
	 */
	Integer[] arrImg;

	private void qtMarketBzbs() {
		contentQT = (RelativeLayout) findViewById(R.id.contentQT);
		contentQT.setVisibility(View.VISIBLE);
		// Passing a listener, even null, makes the overlay clickable, so taps are consumed by it
		// instead of reaching the market content below.
		contentQT.setOnClickListener(null);

		final LinearLayout linCircle = (LinearLayout) findViewById(R.id.linCircle);

		// Indicator dots are 10 dp square with 3 dp margins, converted to pixels for the current
		// density.
		LinearLayout.LayoutParams params_circle = new LinearLayout.LayoutParams(GetPixelFromDips(10), GetPixelFromDips(10));
		params_circle.setMargins(GetPixelFromDips(3), GetPixelFromDips(3), GetPixelFromDips(3), GetPixelFromDips(3));

		int numPage = 4;
		arrImg = new Integer[numPage];
		int ResID = 0;
		for (int i = 0; i < arrImg.length; i++) {
			// Looks up drawables qt_bzbs1 to qt_bzbs4 by name; getIdentifier returns 0 for a name
			// that is not found.
			ResID = getResources().getIdentifier("qt_bzbs" + (i + 1), "drawable", getPackageName());
			arrImg[i] = ResID;
		}

		// One dot per page, including the blank last page; the first dot starts out selected.
		final ImageView[] imgCircle = new ImageView[arrImg.length + 1];
		for (int i = 0; i < arrImg.length + 1; i++) {
			imgCircle[i] = new ImageView(getApplicationContext());
			imgCircle[i].setLayoutParams(params_circle);
			if (i == 0) {
				imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
			} else {
				imgCircle[i].setImageResource(R.drawable.rounded_circle);
			}
			linCircle.addView(imgCircle[i]);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.vpQT);
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(new QTPagerAdapter(arrImg));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				// Selecting the blank last page hides the overlay; with 4 images that is index 4.
				if (arg0 == arrImg.length) {
					contentQT.setVisibility(View.GONE);
				}

				// Marks the dot at the selected index as selected and resets the others.
				for (int i = 0; i < arrImg.length; i++) {
					if (i == arg0) {
						imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
					} else {
						imgCircle[i].setImageResource(R.drawable.rounded_circle);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.0, so 5 px.
	 */
	public int GetPixelFromDips(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/***
	 * AsyncTask deleting the files in the android data folder
	 * 
	 */
	private class DeleteFileTask extends AsyncTask<Object, Void, String> {

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the deletion starts; indeterminate and cancelable,
			// with an empty title.
			gDialog = ProgressDialog.show(MarketPlaceActivity.this, "", getString(R.string.please_wait), true, true);
		}

		@Override
		protected String doInBackground(Object... params) {
			// The folder root handed over by checkClearCache.
			File root = (File) params[0];
			if (root != null) {
				LogUtil.LogI(LOGCAT, "doInBackground root " + root.getPath());
			}
			DeleteDir.deleteDirectory(root);
			return "done";
		}

		@Override
		protected void onPostExecute(String result) {
			// Guarded because onDestroy may already have dismissed the dialog and cleared the
			// field.
			if (gDialog != null) {
				gDialog.dismiss();
			}
		}
	}

}
