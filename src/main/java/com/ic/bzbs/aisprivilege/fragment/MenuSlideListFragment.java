/*
 * Builds a slide-out navigation menu as a list fragment, whose rows are a fixed sequence of tagged
 * entries with server-supplied campaign categories placed between the first two separators.
 * GetMenuItems builds the rows from constants plus the category JSON cached on storage, and
 * MenuSlideAdapter.getView picks one row section per tag. onActivityCreated starts the category
 * download, whose listener rewrites the cache and rebuilds the adapter only when the text has
 * changed; onResume rebuilds the adapter and refreshes the stored points. Tapping the language row
 * flips the stored locale between 1054 and 1033 and redraws the menu. With a token it also posts
 * the locale to the profile API, and the response handler restarts ViewPagerActivity.
 */
package com.ic.bzbs.aisprivilege.fragment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuSlideListFragment extends ListFragment {
	private String TAG = MenuSlideListFragment.class.getName();

	/**
	 * Cache directory name for mImageFetcher's ImageCacheParams; the category icons in getView
	 * load through imageLoader instead.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_market";
	private ImageFetcher mImageFetcher;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Created in onCreate on the main thread, so posting to it moves response handling and toasts
	 * onto the UI thread.
	 */
	private Handler gHandler;

	/**
	 * Root view inflated in onCreateView; cleared in onDestroyView after the unbind helper has run
	 * on it.
	 */
	private View mLeak;

	/**
	 * Replaced with a new instance whenever the menu is rebuilt (onResume, language toggle,
	 * changed category data); response listeners call notifyDataSetChanged on whichever instance
	 * is current.
	 */
	public MenuSlideAdapter adapter;

	/**
	 * Shown only while the locale update request is in flight; dismissed in the response handlers
	 * and in onPause.
	 */
	private ProgressDialog gDialog;

	private ImageView gImgDisplayLanguage;
	private LinearLayout gLayoutSelectLanguage;
	private TextView gTvDisplayLanguage;
	private TextView gTvHeaderMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gHandler = new Handler();
		// Configures the ImageLoader singleton before getInstance is used, so the displayImage
		// calls in getView run with these cache and thread settings.
		initImageLoader();

		imageLoader = ImageLoader.getInstance();

		// Used for category icons: the stub drawable shows while loading and for an empty URI, and
		// RGB_565 decoding takes 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.t1_1)
				.showImageForEmptyUri(R.drawable.t1_1)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Image Load
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		// Use half of the longest screen side
		if (height <= width) {
			height = width;
		}
		height = height / 2;
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(getActivity(), height);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		// Must follow setMemCacheSizePercent so the fetcher's cache is created with the 25 percent
		// setting; closeCache in onDestroy releases it.
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

	}

	/**
	 * Sizes the memory cache from the device memory class in megabytes using integer division.
	 * Example: memClass 64 gives 64/8 = 8, so 8388608 bytes, and the FIFO cache gets 8388608 -
	 * 1000000 = 7388608 bytes. memClass 20 gives 20/8 = 2, so 2 MB, the same as the fallback for
	 * SDK below 5.
	 */
	private void initImageLoader() {

		int memoryCacheSize;
		if (android.os.Build.VERSION.SDK_INT >= 5) {
			int memClass = ((ActivityManager) getActivity().getSystemService(
					Context.ACTIVITY_SERVICE)).getMemoryClass();
			memoryCacheSize = memClass / 8 * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}
		// Five loader threads at priority NORM_PRIORITY - 2, with LIFO queueing so the most
		// recently requested icons, usually the rows on screen, load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
				.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(memoryCacheSize)
				.memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging().build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// View references are cached in fields here because onActivityCreated and onResume, which
		// both run after onCreateView, use them directly.
		mLeak = inflater.inflate(R.layout.menu_slide_list, null);

		gImgDisplayLanguage = (ImageView) mLeak.findViewById(R.id.imgDisplayLanguage);
		gLayoutSelectLanguage = (LinearLayout) mLeak.findViewById(R.id.LayoutSelectLanguage);
		gTvHeaderMenu = (TextView) mLeak.findViewById(R.id.tvHeaderMenu);
		gTvDisplayLanguage = (TextView) mLeak.findViewById(R.id.tvDisplayLanguage);

		return mLeak;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Positions map straight to the MenuItem list from GetMenuItems. The tag, the caption for
		// the current locale and the category ID go to ViewPagerActivity; fixed entries carry
		// empty captions and an empty ID.
		MenuItem objMenuItem = (MenuItem) getListAdapter().getItem(position);

		if (getActivity() != null) {
			if (getActivity() instanceof ViewPagerActivity) {
				ViewPagerActivity vp = (ViewPagerActivity) getActivity();
				// Locale "1033" selects the English caption; any other value, including the 1054
				// set by the toggle, selects the Thai one.
				if (UserLogin.GetLocale(getActivity().getApplicationContext()).equals(
						"1033")) {
					vp.switchFragmentContent(objMenuItem.MenuName, objMenuItem.MenuCaptionEn,
							objMenuItem.CategoryID);
				} else {
					vp.switchFragmentContent(objMenuItem.MenuName, objMenuItem.MenuCaptionTh,
							objMenuItem.CategoryID);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume ");
		if (getActivity() != null) {
			// Undoes the setExitTasksEarly(true) from onPause so the fetcher resumes work.
			mImageFetcher.setExitTasksEarly(false);

			// Runs before any getString call below, so the header and the row strings read
			// afterwards follow whatever language it sets.
			LanguageSetting.SetLanguage(getActivity().getApplicationContext());

			gTvHeaderMenu.setText(getString(R.string.menu_slide_main_header));

			if (UserLogin.GetLocale(getActivity().getApplicationContext()).equals(
					"1033")) {
				gTvDisplayLanguage.setText(getActivity().getString(
						R.string.profile_setting_select_language_en));
				BBUtil.setImageResource(gImgDisplayLanguage, R.drawable.icon_flag_uk_2x, getActivity()
						.getApplicationContext());
			} else {
				gTvDisplayLanguage.setText(getActivity().getString(
						R.string.profile_setting_select_language_th));
				BBUtil.setImageResource(gImgDisplayLanguage, R.drawable.icon_flag_thai_2x,
						getActivity().getApplicationContext());
			}

			// Rebuilt on each resume so captions and the AUTH login state are redrawn from current
			// stored values; rows come from the cached category data, or show LOADING when none is
			// cached.
			adapter = new MenuSlideAdapter(getActivity());
			adapter.addAll(GetMenuItems());
			setListAdapter(adapter);

			// Get points
			getPoints();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Typeface font = Typeface
				.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
		gTvHeaderMenu.setTypeface(font);
		gTvDisplayLanguage.setTypeface(font);

		gLayoutSelectLanguage.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {

				if (getActivity() != null) {
					// Built before the toggle; the token travels as a query parameter and the new
					// locale as a POST parameter.
					String url = new StringBuilder(AppSetting.API_URL_BUZZEBEES)
							.append("api/profile/me?token=")
							.append(UserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext()))
							.toString();

					RequestParams paramsRequestParams = new RequestParams();

					// Toggle between Thai (1054) and English (1033)
					if (UserLogin.GetLocale(getActivity().getApplicationContext()).equals(
							"1054")) {
						// The locale is stored first because GetMenuItems, getView and
						// LanguageSetting below all read the stored value rather than a local one.
						UserLogin.SetLocale(getActivity().getApplicationContext(), "1033");
						paramsRequestParams.put("locale", "1033");

						gTvDisplayLanguage.setText(getActivity().getString(
								R.string.profile_setting_select_language_en));
						BBUtil.setImageResource(gImgDisplayLanguage, R.drawable.icon_flag_uk_2x,
								getActivity().getApplicationContext());
					} else {
						UserLogin.SetLocale(getActivity().getApplicationContext(), "1054");
						paramsRequestParams.put("locale", "1054");

						gTvDisplayLanguage.setText(getActivity().getString(
								R.string.profile_setting_select_language_th));
						BBUtil.setImageResource(gImgDisplayLanguage, R.drawable.icon_flag_thai_2x,
								getActivity().getApplicationContext());
					}

					// Re-applied after SetLocale so the header text and the rebuilt rows come out
					// in the newly chosen language.
					LanguageSetting.SetLanguage(getActivity().getApplicationContext());

					gTvHeaderMenu.setText(getActivity().getString(R.string.menu_slide_main_header));

					adapter = new MenuSlideAdapter(getActivity().getApplicationContext());
					adapter.addAll(GetMenuItems());
					setListAdapter(adapter);

					// With no token (null or empty) the change stays on the device and the
					// activity switches content at once; with a token, the server is told first
					// and the switch happens in AsyncHttpResponseHandlerListener.
					if (UserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext()) == null
							|| UserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext())
									.equals("")) {
						if (getActivity() instanceof ViewPagerActivity) {
							ViewPagerActivity vp = (ViewPagerActivity) getActivity();
							vp.switchLanguageContent();
						}
					} else {
						// Indeterminate and cancelable (the two true arguments), so the user can
						// back out while the request runs.
						gDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(
								R.string.please_wait), true, true);

						AsyncHttpClient myClient = new AsyncHttpClient();
						// 120 * 1000 = 120000 ms, a two-minute timeout.
						myClient.setTimeout(120 * 1000);

						myClient.post(url, paramsRequestParams, new AsyncHttpResponseHandlerListener());

					}

				}

			}
		});

		// Campaign category
		loadCampaignCategory();

	}

	/**
	 * Order matters: getView dispatches on these tags and LINE draws a separator. Example: a
	 * cached array with two objects whose mode is "cat" gives 4 + 2 + 7 = 13 rows; an empty cache
	 * gives 4 + 1 LOADING + 7 = 12.
	 */
	private ArrayList<MenuItem> GetMenuItems() {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();

		items.add(new MenuItem("SEARCH", "", ""));
		items.add(new MenuItem("FEATURED", "", ""));
		items.add(new MenuItem("NEARBY", "", ""));
		items.add(new MenuItem("LINE", "", ""));
		String catch_category = LocalFileHelper.readCatchFromSD(
				"category_main", getActivity());
		// An empty cache puts a LOADING row in place of the categories until
		// GetCampaignCategoryListener saves data and rebuilds the adapter.
		if (!catch_category.equals("")) {
			items.addAll(ProcessJsonCampaignCategory(catch_category));
		} else {
			items.add(new MenuItem("LOADING", "", ""));
		}
		items.add(new MenuItem("LINE", "", ""));
		items.add(new MenuItem("POINT_ZONE", "", ""));
		items.add(new MenuItem("REDEMPTION", "", ""));
		items.add(new MenuItem("SETTING", "", ""));
		items.add(new MenuItem("AUTH", "", ""));
		items.add(new MenuItem("LINE", "", ""));
		items.add(new MenuItem("POWERED_BY", "", ""));

		return items;
	}

	/**
	 * Posts through gHandler so callers on any thread can use it; the toast is skipped if the
	 * fragment has detached by the time the runnable runs.
	 */
	private void showToast(String msg) {
		final String message = msg;
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed here so a pending locale request does not leave the dialog up while the
		// fragment is paused.
		if (gDialog != null) {
			gDialog.dismiss();
		}
		// Pauses fetcher work and writes out its cache; onResume re-enables the work.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getActivity() != null) {
			// Only while attached, since the helper is given the fragment and the layout_main id
			// to look up.
			OnDestroyView.unbindReferences(this, R.id.layout_main);
		}
		mLeak = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mImageFetcher.closeCache();
	}

	/**
	 * Handles the reply to the locale POST; both callbacks post to gHandler so UI work runs on the
	 * main thread.
	 */
	private class AsyncHttpResponseHandlerListener extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(final String response) {
			// The response carries the user token, so its body is not logged
			Log.i(TAG, "response received");
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// The reply's Token field replaces the stored token before the activity
						// restarts.
						JSONObject jsonRoot = new JSONObject(response);

						UserLogin.SetTokenBuzzeBees(getActivity().getApplicationContext(),
								JsonUtil.getString(jsonRoot, "Token"));

						// Refresh
						getActivity().getIntent();
						getActivity().finish();

						Intent i = new Intent(getActivity(), ViewPagerActivity.class);
						// NEW_TASK with CLEAR_TASK starts ViewPagerActivity in a fresh task with
						// the old stack cleared, so every screen reloads in the new language.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
					} catch (Exception e) {
						// Any failure here, from bad JSON or from a detached fragment, ends in a
						// toast, and the steps below still run.
						showToast("error " + e.toString());
					}

					// Runs whether or not the try block succeeded, so the dialog opened by the
					// click is dismissed on both paths.
					if (gDialog != null) {
						gDialog.dismiss();
					}

					if (getActivity() != null) {
						if (getActivity() instanceof ViewPagerActivity) {
							ViewPagerActivity vp = (ViewPagerActivity) getActivity();
							vp.switchLanguageContent();
						}

						adapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onFailure(Throwable e, final String response) {
			// The body is passed to a toast in full; showToast posts again, so the toast appears a
			// handler turn after the dialog is dismissed.
			Log.i(TAG, "response" + response);
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast("error " + response);
					if (gDialog != null) {
						gDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * MenuName is a dispatch tag and is never displayed; the captions are shown only on CAT rows.
	 * CategoryID is set after construction, only for CAT rows, and stays "" on the others.
	 */
	private class MenuItem {
		public String MenuName = "";
		public String MenuCaptionEn = "";
		public String MenuCaptionTh = "";
		public String CategoryID = "";

		// Constuctor.
		public MenuItem(String pName, String pCaptionEn, String pCaptionTh) {
			MenuName = pName;
			MenuCaptionEn = pCaptionEn;
			MenuCaptionTh = pCaptionTh;
		}

	}

	public class MenuSlideAdapter extends ArrayAdapter<MenuItem> {

		public MenuSlideAdapter(Context context) {
			// Resource id 0 is passed because getView always inflates menu_slide_row itself and
			// never uses ArrayAdapter's default view.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A recycled view is reused only when it carries a ViewHolder tag; otherwise the row
			// is inflated and every section is looked up once.
			if (convertView == null || view.getTag() == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.menu_slide_row, null);

				holder = new ViewHolder();
				holder.LayoutLoading = (RelativeLayout) view.findViewById(R.id.LayoutLoading);
				holder.tvLoading = (TextView) view.findViewById(R.id.tvLoading);
				
				holder.LayoutSearch = (FrameLayout) view.findViewById(R.id.LayoutSearch);
				holder.etSearch = (EditText) view.findViewById(R.id.etSearch);
				holder.btnClear = (Button) view.findViewById(R.id.btnClear);

				holder.LayoutMenu = (RelativeLayout) view.findViewById(R.id.LayoutMenu);
				holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
				holder.tvMenuName = (TextView) view.findViewById(R.id.tvMenuNameNormal);
				holder.tvMenuNameCat = (TextView) view.findViewById(R.id.tvMenuNameCat);
				holder.tvMenuNameSerenade = (TextView) view.findViewById(R.id.tvMenuNameSerenade);
				holder.LayoutLine = (RelativeLayout) view.findViewById(R.id.LayoutLine);
				holder.LayoutPowerBy = (RelativeLayout) view.findViewById(R.id.LayoutPowerBy);

				holder.tvVersion = (TextView) view.findViewById(R.id.tvVersion);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			UserLogin.GetTokenBuzzeBees(getActivity());

			Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/kit55p.ttf");
			// Each text view in the row gets the asset font, visible or not, so a recycled row
			// keeps the font whichever section it later shows.
			holder.tvLoading.setTypeface(font);
			holder.tvMenuName.setTypeface(font);
			holder.tvMenuNameCat.setTypeface(font);
			holder.tvMenuNameSerenade.setTypeface(font);
			holder.etSearch.setTypeface(font);
			holder.tvVersion.setTypeface(font);
			
			final EditText searchField = holder.etSearch;
			// Attached on every bind because recycled rows may now hold a different entry; only a
			// SEARCH row makes the field visible. The keyboard is hidden for any editor action,
			// but only IME_ACTION_SEARCH is consumed: non-empty text opens the market search,
			// empty text shows a toast.
			searchField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView tvTextView, int actionId, KeyEvent event) {
			        boolean handled = false;
			        
			        InputMethodManager imm = (InputMethodManager)getActivity()
		                    .getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			        			        
			        String txtSearch = tvTextView.getText().toString();
			        			
			        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        	if (!txtSearch.equals("")) {
			        		if (getActivity() instanceof ViewPagerActivity) {
								ViewPagerActivity vp = (ViewPagerActivity) getActivity();
								vp.switchFragmentMarketSearch(txtSearch);
							}
			        	} else {
			        		showToast("Please enter text!");
			        	}
			            handled = true;
			        }
			        
			        return handled;
			    }
			});
			
			// Every section is reset to hidden first, since a recycled view keeps the previous
			// row's visibility; the branch below then shows only what its tag needs, and an
			// unknown tag leaves the row empty.
			holder.LayoutLoading.setVisibility(View.GONE);
			holder.LayoutSearch.setVisibility(View.GONE);
			
			holder.LayoutMenu.setVisibility(View.GONE);
			holder.LayoutLine.setVisibility(View.GONE);
			holder.LayoutPowerBy.setVisibility(View.GONE);
			holder.tvMenuName.setVisibility(View.VISIBLE);
			holder.tvMenuNameCat.setVisibility(View.GONE);
			holder.tvMenuNameSerenade.setVisibility(View.GONE);
			
			MenuItem objMenuItem = getItem(position);

			if (objMenuItem.MenuName.equals("SEARCH")) {
				holder.LayoutSearch.setVisibility(View.VISIBLE);
								
			} else if (objMenuItem.MenuName.equals("FEATURED")) {
				holder.LayoutMenu.setVisibility(View.VISIBLE);
				if (getActivity() != null) {
					BBUtil.setImageResource(holder.imgIcon, R.drawable.menu_ais_featured, getActivity()
							.getApplicationContext());
				}
				holder.tvMenuName.setText(R.string.menu_slide_featured);
			} else if (objMenuItem.MenuName.equals("NEARBY")) {
				holder.LayoutMenu.setVisibility(View.VISIBLE);
				if (getActivity() != null) {
					BBUtil.setImageResource(holder.imgIcon, R.drawable.menu_ais_nearby, getActivity()
							.getApplicationContext());
				}
				holder.tvMenuName.setText(R.string.menu_slide_nearby);
			} else if (objMenuItem.MenuName.equals("LINE")) {
				holder.LayoutLine.setVisibility(View.VISIBLE);
			} else if (objMenuItem.MenuName.equals("POINT_ZONE")) {
				holder.LayoutMenu.setVisibility(View.VISIBLE);
				if (getActivity() != null) {
					BBUtil.setImageResource(holder.imgIcon, R.drawable.menu_ais_point_zone, getActivity()
							.getApplicationContext());
				}
				holder.tvMenuName.setText(R.string.menu_slide_point_zone);
			} else if (objMenuItem.MenuName.equals("REDEMPTION")) {
				holder.LayoutMenu.setVisibility(View.VISIBLE);
				if (getActivity() != null) {
					BBUtil.setImageResource(holder.imgIcon, R.drawable.menu_ais_redeem_history,
							getActivity().getApplicationContext());
				}
				holder.tvMenuName.setText(R.string.menu_slide_redeem_history);
			} else if (objMenuItem.MenuName.equals("SETTING")) {
				holder.LayoutMenu.setVisibility(View.VISIBLE);
				if (getActivity() != null) {
					BBUtil.setImageResource(holder.imgIcon, R.drawable.menu_ais_setting, getActivity()
							.getApplicationContext());
				}
				holder.tvMenuName.setText(R.string.menu_slide_setting);
			} else if (objMenuItem.MenuName.equals("AUTH")) {
				holder.LayoutMenu.setVisibility(View.VISIBLE);

				// GetCanRedeem decides between logout (true) and login (false) for both the icon
				// and the label.
				boolean IsCanRedeem = false;

				if (UserLogin.GetCanRedeem(getActivity())) {
					IsCanRedeem = true;
				}

				if (getActivity() != null) {
					if (IsCanRedeem) {
						BBUtil.setImageResource(holder.imgIcon, R.drawable.menu_ais_logout,
								getActivity().getApplicationContext());
					} else {
						BBUtil.setImageResource(holder.imgIcon, R.drawable.menu_ais_login, getActivity()
								.getApplicationContext());
					}
				}

				if (IsCanRedeem)
					holder.tvMenuName.setText(R.string.menu_slide_auth_logout);
				else
					holder.tvMenuName.setText(R.string.menu_slide_auth_login);
			} else if (objMenuItem.MenuName.equals("AUTHXXX")) {
				holder.LayoutMenu.setVisibility(View.VISIBLE);
				if (getActivity() != null) {
					BBUtil.setImageResource(holder.imgIcon, R.drawable.menu_ais_logout, getActivity()
							.getApplicationContext());
				}
				holder.tvMenuName.setText(R.string.menu_slide_auth_logout);
			} else if (objMenuItem.MenuName.equals("POWERED_BY")) {
				holder.LayoutPowerBy.setVisibility(View.VISIBLE);

				// If the package lookup throws, setText is skipped and tvVersion keeps whatever
				// text it already had.
				String versionName = "";
				try {
					versionName = getActivity().getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0).versionName;

					holder.tvVersion.setText(versionName);

				} catch (Exception e) {
				}

			} else if (objMenuItem.MenuName.equals("LOADING")) {
				holder.LayoutLoading.setVisibility(View.VISIBLE);
			} else if (objMenuItem.MenuName.equals("CAT")) {
				// Example: CategoryID "12" gives the base URL plus
				// "api/campaigncat/12_inactive/picture".
				holder.LayoutMenu.setVisibility(View.VISIBLE);

				String icon_url = "";
				icon_url = new StringBuilder(AppSetting.API_URL_BUZZEBEES).append(
						"api/campaigncat/").append(objMenuItem.CategoryID).append("_inactive/picture").toString();
				

				imageLoader.displayImage(icon_url, holder.imgIcon, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
							}
						});

				String caption_text = "";
				if (UserLogin.GetLocale(getActivity().getApplicationContext()).equals(
						"1033")) {
					caption_text = objMenuItem.MenuCaptionEn;
				} else {
					caption_text = objMenuItem.MenuCaptionTh;
				}

				// The caption goes into all three text views, but only one is made visible:
				// tvMenuNameSerenade when the ID equals AppSetting.CAT_SERENADE, otherwise
				// tvMenuNameCat.
				holder.tvMenuName.setText(caption_text);
				holder.tvMenuNameCat.setText(caption_text);
				holder.tvMenuNameSerenade.setText(caption_text);

				holder.tvMenuName.setVisibility(View.GONE);

				if (objMenuItem.CategoryID.equals(AppSetting.CAT_SERENADE)) {
					holder.tvMenuNameSerenade.setVisibility(View.VISIBLE);
				} else {
					holder.tvMenuNameCat.setVisibility(View.VISIBLE);
				}

			}

			return view;
		}
	}

	/**
	 * One per inflated row and stored as the view's tag, so rebinding skips findViewById.
	 */
	private class ViewHolder {
		public ImageView imgIcon;
		public TextView tvMenuName;
		public TextView tvVersion;
		
		public TextView tvMenuNameCat;
		public TextView tvMenuNameSerenade;

		public RelativeLayout LayoutLoading;
		public RelativeLayout LayoutMenu;
		public RelativeLayout LayoutLine;
		public RelativeLayout LayoutPowerBy;
		public TextView tvLoading;

		public FrameLayout LayoutSearch;
		public EditText etSearch;
		public Button btnClear;
	}

	/**
	 * Stores the updated point total and redraws the rows. onFailure calls onSuccess with -500,
	 * which fails the 200 check, so a failed request only logs.
	 */
	public class GetPointsListener extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "(GetPointsListener|onComplete)response={" + response_code + "}:"
					+ response_text);

			if (getActivity() != null) {
				// Skipped while the activity is finishing, so no UI work is queued onto a closing
				// screen.
				if (!getActivity().isFinishing()) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (response_code == 200) {
								try {
									JSONObject json = new JSONObject(response_text);
									long longPoints = JsonUtil.getLong(json, "points");
									UserLogin.SetPoints(getActivity(), longPoints);

									if (adapter != null)
										adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Runs only with a non-empty token; the log line prints the endpoint without the token query.
	 */
	private void getPoints() {
		if (getActivity() != null) {
			String tokenBzbs = UserLogin.GetTokenBuzzeBees(getActivity());
			if (tokenBzbs != null && !tokenBzbs.equals("")) {
				String url = new StringBuilder(AppSetting.API_URL_BUZZEBEES).append(
						"api/profile/me/updated_points?token=").append(tokenBzbs).toString();
				Log.i(TAG, "getPoints=" + AppSetting.API_URL_BUZZEBEES + "api/profile/me/updated_points");
				BuzzbeesRestClient.get(url, null, new MenuSlideListFragment.GetPointsListener());
			}
		}
	}

	/**
	 * Requests the menu categories for the configured category group and sponsor in the current
	 * locale; called from onActivityCreated, so once each time the view is created.
	 */
	private void loadCampaignCategory() {
		String url = new StringBuilder(AppSetting.API_URL_BUZZEBEES)
				.append("api/campaigncat/full_menu_sponsor?catgrp=").append(AppSetting.CATGRP)
				.append("&sponsorId=").append(AppSetting.SPONSOR_ID).append("&has_bzbs=false")
				.append("&device_locale=").append(UserLogin.GetLocale(getActivity())).toString();
		LogUtil.LogI(TAG, "(loadCampaignCategory)url=" + url);
		BuzzbeesRestClient.get(url, null, new GetCampaignCategoryListener());
	}

	/**
	 * Acts only on status 200, so onFailure's -500 pass-through changes nothing. The menu is
	 * rebuilt only when the reply differs from the cached text, which avoids redrawing the list
	 * when nothing changed; a null cache counts as changed.
	 */
	private class GetCampaignCategoryListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(GetCampaignCategoryListener|onComplete)response={" + response_code
					+ "}:" + response_text);

			if (getActivity() != null) {
				if (response_code == 200) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Compare old string and response_text
							boolean needRefresh = false;
							String catch_category = LocalFileHelper.readCatchFromSD(
									"category_main", getActivity());
							if (catch_category != null) {
								if (catch_category.equals(response_text)) {
									needRefresh = false;
								} else {
									needRefresh = true;
								}
							} else {
								needRefresh = true;
							}

							if (needRefresh) {
								// Save
								LocalFileHelper.saveCatchToSD(
										"category_main", response_text,
										getActivity());
								adapter = new MenuSlideAdapter(getActivity());
								adapter.addAll(GetMenuItems());
								setListAdapter(adapter);

							}
						}
					});
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	/**
	 * Expects a JSON array and keeps only objects whose mode is "cat". Example:
	 * [{mode:"cat",cat:"5",...},{mode:"x"}] gives one CAT item with CategoryID "5". A bad element
	 * is logged and skipped; unparseable text gives an empty list, which leaves no category rows
	 * and no LOADING row either.
	 */
	private ArrayList<MenuItem> ProcessJsonCampaignCategory(String response_text) {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();

		try {
			JSONArray jsonRoot = new JSONArray(response_text);
			for (int i = 0; i < jsonRoot.length(); i++) {
				try {
					JSONObject json_category = jsonRoot.getJSONObject(i);

					if (JsonUtil.getString(json_category, "mode").equals("cat")) {
						MenuItem objMenuItem = new MenuItem("CAT", JsonUtil.getString(json_category,
								"name_en"), JsonUtil.getString(json_category, "name_th"));

						objMenuItem.CategoryID = JsonUtil.getString(json_category, "cat");

						items.add(objMenuItem);
					}
				} catch (Exception e) {
					LogUtil.LogI(TAG, "(ProcessJsonCampaignCategory|for|Exception):" + e.getMessage());
				}
			}
		} catch (Exception e) {
			LogUtil.LogI(TAG, "(ProcessJsonCampaignCategory|Exception):" + e.getMessage());
		}

		return items;
	}
}
