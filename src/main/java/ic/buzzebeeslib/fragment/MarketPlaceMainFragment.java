/*
 * Shows the marketplace list inside a child tab fragment, with a slide-in right-hand menu for
 * choosing how that list is filtered. Campaign types and categories are read from a cache file and
 * then from an HTTP GET, parsed into two lists and bound to two grids. A tap on a grid cell, an
 * entered search or a location fix clears the shared filter strings through resetFilter, sets the
 * ones it needs, and replaces the tab container with a new MarketPlaceTabFragment built from them.
 * The fragment also plays point and badge animations taken from static queues in LibData; static
 * flags allow one of each at a time. onCreateView must run before onResume, onPause and the
 * adapters, because it creates the ImageFetcher they all use.
 */
package ic.buzzebeeslib.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.MarketPlaceActivity;
import ic.buzzebeeslib.activity.PurchasingListActivity;
import ic.buzzebeeslib.activity.WebViewBuyPointActivity;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.CampaignCategory;
import ic.buzzebeeslib.bean.CampaignType;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.GPSTracker;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketPlaceMainFragment extends Fragment {

	private static final String TAG = MarketPlaceMainFragment.class.getName();

	private final String LOGCAT = "buzzebees.market";

	/**
	 * Request code for the shopping basket web view; onActivityResult matches it to close the menu
	 * when that screen returns.
	 */
	private int RC_WEBVIEW_SHOPPING_BASKET = 25;

	private RelativeLayout gLayoutMenuDynamic;
	private RelativeLayout gLayoutButtonPost;

	private EditText gEtMenuSearch;
	private ImageView gImgMenuSearchCancel;
	private GridView gGridType;
	private GridView gGridCategory;

	private MarketPlaceTabFragment gTabFragment;

	/**
	 * Root view inflated in onCreateView and returned as the fragment's view. onDestroyView sets
	 * it to null so the retained instance stops holding it.
	 */
	private View mLeak;
	/**
	 * Image loader shared by the type icons, the category pictures and the badge image. It is
	 * created in onCreateView, so onResume and onPause, which use it without a null check, depend
	 * on the view having been created first.
	 */
	private ImageFetcher mImageFetcher;
	private AnimationSet gImgAnimation;
	private static final String IMAGE_CACHE_DIR = "cache_market";

	/**
	 * Set to true by showRightMenu and to false by hideRightMenu as soon as each is called, not
	 * when its animation ends. A tap during the slide therefore already sees the new state.
	 */
	private boolean gIsMenuExpanded;

	private MarketPlace3TypeDynamicAdapter gAdapterTypeDynamic;

	private MarketPlace3CategoryDynamicAdapter gAdapterCategoryDynamic;

	private ArrayList<CampaignType> gCampaignTypes = new ArrayList<CampaignType>();
	private ArrayList<CampaignCategory> gCampaignCategories = new ArrayList<CampaignCategory>();
	/**
	 * Current type filter. It starts as "all", which equals the id of the "all" type row, so that
	 * row is highlighted on first display. resetFilter sets it to "".
	 */
	private String gCurrentFilterMode = "all";
	private String gCurrentFilterCategory = "";
	private String gCurrentFilterCenter = "";
	private String gCurrentFilterSponsor = "";
	/**
	 * When this is not empty, onCreateView hides the post button and onActivityCreated passes it
	 * as the place filter instead of mode "all". resetFilter clears it, so any later filter action
	 * drops the place.
	 */
	private String gCurrentFilterPlace = "";

	private Handler mHandler;

	/**
	 * Becomes true only when setCampaignCategoryUI finds at least one category. Together with the
	 * retained instance, it lets a re-created view rebind the kept lists instead of reading the
	 * cache and network again.
	 */
	private boolean gIsLoadCampaignCategory = false;

	private GPSTracker gps;
	private double gCurrentLat;
	private double gCurrentLon;

	private int gSDK_INT = 0;
	private RelativeLayout gLayoutRootOfPoints = null;

	private RelativeLayout gLayoutPoints;
	private RelativeLayout gLayoutBadgeAlert;
	private RelativeLayout gLayoutBadge;
	private RelativeLayout gLayoutNewbie;
	private LinearLayout gLayoutRoot;
	private ImageView gImgBadge;
	private ImageView gImgCash1;
	private ImageView gImgCash2;
	private ImageView gImgCash3;
	private ImageView gImgCash4;
	private ImageView gImgComma1;
	private TextView gTvBadge;
	private TextView gTvBadgePoint;
	private Animation myZoomInAnimation;
	private Animation myZoomOutAnimation;

	private int gScreenHeight;
	private int gScreenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance and all its fields (the lists, the filter strings and the loaded flag)
		// survive activity re-creation; only the view hierarchy is rebuilt through onCreateView.
		setRetainInstance(true);

		mHandler = new Handler();

		gSDK_INT = Build.VERSION.SDK_INT;
		LanguageSetting.SetLanguage(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		gSDK_INT = Build.VERSION.SDK_INT;

		ResumeUtil.callResume(getActivity().getApplicationContext(), getActivity(), false);
		// Lets the fetcher's queued loads run again after onPause told them to stop early.
		mImageFetcher.setExitTasksEarly(false);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Background image loads stop early while paused. flushCache then writes pending cache
		// entries before the fragment leaves the screen.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Creating Views
		mLeak = inflater.inflate(R.layout.bz_market_place_fragment, container,
				false);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity()
				.getApplicationContext(), 0.25f); // Set memory cache to 25% of
		// app memory
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;

		// The fetcher's size is half the longest screen side. For a 1080 x 1920 screen, longest is
		// 1920 and 1920 / 2 = 960 pixels are passed to the ImageFetcher constructor.
		int longest = gScreenWidth > gScreenHeight ? gScreenWidth
				: gScreenHeight;

		longest = longest / 2;
		mImageFetcher = new ImageFetcher(getActivity().getApplicationContext(), longest);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);
		mImageFetcher.setImageFadeIn(false);

		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		gScreenWidth = metrics.widthPixels;

		gLayoutMenuDynamic = (RelativeLayout) mLeak
				.findViewById(R.idMarketPlace3Fragment.marketPlace_3_fragment_tab_menu_dynamic);

		gLayoutButtonPost = (RelativeLayout) mLeak
				.findViewById(R.idMarketPlace3FragmentTab.layoutButtonPost);

		gGridType = (GridView) mLeak.findViewById(R.idMenuDynamic.gridType);
		gGridCategory = (GridView) mLeak.findViewById(R.idMenuDynamic.gridCategory);

		gLayoutPoints = (RelativeLayout) mLeak.findViewById(R.idMarketPlace3Fragment.layoutPoints);
		gLayoutBadgeAlert = (RelativeLayout) mLeak.findViewById(R.idMarketPlace3Fragment.layoutBadgeAlert);

		// The post button toggles the right menu; see ClickMarketFilterListener.
		gLayoutButtonPost.setOnClickListener(new ClickMarketFilterListener());

		gEtMenuSearch = (EditText) mLeak.findViewById(R.idMenuDynamic.etMenuSearch);
		// Only key-down events for Enter or D-pad center are handled. They return true even when
		// the box is blank, so the key is consumed and nothing else reacts to it. Every other key
		// returns false, so normal typing still reaches the EditText.
		gEtMenuSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				boolean state = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER: {
							String keyword = gEtMenuSearch.getText().toString();
							// A keyword made only of spaces is not searched. The keyboard is
							// hidden before the new tab fragment is installed.
							if (!keyword.trim().equals("")) {
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										gEtMenuSearch.getWindowToken(), 0);

								doFilterSearch(keyword);
							}
							state = true;
							break;
						}
					}
				}
				return state;
			}
		});
		gImgMenuSearchCancel = (ImageView) mLeak
				.findViewById(R.idMenuDynamic.imgMenuSearchCancel);
		gImgMenuSearchCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// After setText(""), the keyword read back is empty, so the search branch is not
				// taken. The click only clears the box and hides the menu.
				gEtMenuSearch.setText("");
				String keyword = gEtMenuSearch.getText().toString();
				if (!keyword.trim().equals("")) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(gEtMenuSearch.getWindowToken(),
							0);

					doFilterSearch(keyword);
				}
				hideRightMenu();
			}
		});

		LinearLayout layoutMenuPurchases = (LinearLayout) mLeak
				.findViewById(R.idMenuDynamic.layoutMenuPurchases);
		layoutMenuPurchases.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doGotoPurchasingList();
			}
		});

		// Both typefaces come from the same font asset: one is applied to the page header, the
		// other to the menu texts.
		Typeface font_HEADER = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/kit55p.ttf");
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/kit55p.ttf");

		TextView tvPageHeader = (TextView) mLeak
				.findViewById(R.id.tvPageHeader);

		gEtMenuSearch = (EditText) mLeak.findViewById(R.idMenuDynamic.etMenuSearch);
		LinearLayout layoutMenuRoot = (LinearLayout) mLeak
				.findViewById(R.idMenuDynamic.layoutMenuRoot);
		// Returning true consumes every touch on the menu panel, so touches on the open menu do
		// not reach the list drawn beneath it.
		layoutMenuRoot.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// *** Consume ***
				return true;
			}
		});

		gEtMenuSearch.setTypeface(font);

		TextView tvMenuPurchases = (TextView) mLeak
				.findViewById(R.idMenuDynamic.tvMenuPurchases);
		tvMenuPurchases.setTypeface(font);

		TextView tvMenuShoppingBasket = (TextView) mLeak
				.findViewById(R.idMenuDynamic.tvMenuShoppingBasket);
		tvMenuShoppingBasket.setTypeface(font);

		TextView tvMenuCategory = (TextView) mLeak
				.findViewById(R.idMenuDynamic.tvMenuCategory);
		tvMenuCategory.setTypeface(font);

		tvPageHeader.setTypeface(font_HEADER);

		// With a place filter active, the post button is hidden, so the filter menu cannot be
		// opened from it.
		if ((gCurrentFilterPlace != null) && (!gCurrentFilterPlace.equals(""))) {
			gLayoutButtonPost.setVisibility(View.INVISIBLE);
		}

		// On the first view creation the lists come from cache and network. On later ones
		// (retained instance, loaded flag true) the adapters are rebuilt from the kept lists
		// without any request.
		if (!gIsLoadCampaignCategory) {
			loadCampaignCategoryCatch();
		} else {
			setCampaignCategoryUI();
		}

		LinearLayout layoutMenuShoppingBasket = (LinearLayout) mLeak
				.findViewById(R.idMenuDynamic.layoutMenuShoppingBasket);

		// The basket row is shown or removed from layout according to the stored user setting.
		if (LibUserLogin.GetIsShowShoppingBasket(getActivity())) {
			layoutMenuShoppingBasket.setVisibility(View.VISIBLE);
		} else {
			layoutMenuShoppingBasket.setVisibility(View.GONE);
		}

		layoutMenuShoppingBasket
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The basket page URL joins the API base constant, the buy-point token, a
						// fixed return_url value and header=false. The web view's result comes
						// back to onActivityResult under RC_WEBVIEW_SHOPPING_BASKET.
						String url = LibConst.API_URL_BUZZEBEES + "payment/ShoppingCart.aspx?token="
								+ LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getActivity())
								+ "&return_url=bzbs_buy_return_url&header=false";
						LogUtil.LogI(TAG, "doShoppingBasket|url := " + url);
						Intent i = new Intent(getActivity(),
								WebViewBuyPointActivity.class);
						i.putExtra("url", url);
						startActivityForResult(i, RC_WEBVIEW_SHOPPING_BASKET);
					}
				});

		return mLeak;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.LogI(TAG, "onActivityCreated");

		// Installs the first tab fragment only when no "cat" argument was given. With a "cat"
		// argument nothing is installed here; the category response listener opens that category
		// through doOpenByCat once the list has loaded.
		FragmentManager fm = getFragmentManager();

		if (fm != null) {
			String cat = "";
			// Any exception while reading the arguments leaves cat as "", which takes the default
			// path below.
			try {
				Bundle args = getArguments();
				if (args != null) {
					cat = args.getString("cat");
				}
			} catch (Exception ex) {
			}

			if ((cat == null) || (cat.equals(""))) {
				FragmentTransaction ft = fm.beginTransaction();
				if ((gCurrentFilterPlace == null)
						|| (gCurrentFilterPlace.equals(""))) {
					// This class fills the constructor, in every call, with keyword, category,
					// category name, -1, center, mode, sponsor and place. Here only mode "all" is
					// set; the else branch sets only the place.
					gTabFragment = new MarketPlaceTabFragment("", "", "", -1,
							"", "all", "", "");
					ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment);
				} else {
					gTabFragment = new MarketPlaceTabFragment("", "", "", -1,
							"", "", "", gCurrentFilterPlace);
					ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment);
				}

				ft.commit();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_WEBVIEW_SHOPPING_BASKET) {
			// Closes the menu after returning from the basket page, but only if the menu panel is
			// still visible.
			if (gLayoutMenuDynamic.getVisibility() == View.VISIBLE) {
				hideRightMenu();
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean("onSaveInstanceState", true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Returns true when the menu was open, and in that case closes it; a false result means
	 * nothing was changed.
	 */
	public boolean checkMenuIsShow() {
		boolean flag = false;

		if (gIsMenuExpanded) {
			flag = true;
			hideRightMenu();
		}

		return flag;
	}

	/**
	 * Slides the menu in from the right over 500 ms with no fill, so it ends at its layout
	 * position. Visibility is set in the start callback so the panel is drawn while it moves. The
	 * listener is attached right after startAnimation; this still works because the animation
	 * begins on the next draw.
	 */
	private void showRightMenu() {
		gIsMenuExpanded = true;
		Animation inFromRight = inFromRightAnimation();
		inFromRight.setFillEnabled(false);
		inFromRight.setFillAfter(false);
		inFromRight.setDuration(500);
		gLayoutMenuDynamic.startAnimation(inFromRight);
		inFromRight.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				gLayoutMenuDynamic.setVisibility(View.VISIBLE);

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});

		// Redraws both grids so the row highlights match the current filter mode and category
		// flags each time the menu opens.
		if (gAdapterTypeDynamic != null) {
			gAdapterTypeDynamic.notifyDataSetChanged();
		}
		if (gAdapterCategoryDynamic != null) {
			gAdapterCategoryDynamic.notifyDataSetChanged();
		}

	}

	/**
	 * Slides the menu out to the right. The panel becomes INVISIBLE only in the end callback, so
	 * it stays drawn for the whole 500 ms slide.
	 */
	private void hideRightMenu() {
		gIsMenuExpanded = false;
		Animation outToRight = outToRightAnimation();
		outToRight.setFillEnabled(false);
		outToRight.setFillAfter(false);
		outToRight.setDuration(500);
		gLayoutMenuDynamic.startAnimation(outToRight);
		outToRight.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				gLayoutMenuDynamic.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * If the cache text is not empty, it is parsed first so the grids fill at once. The network
	 * request is made in both cases, and its result replaces the cached lists.
	 */
	private void loadCampaignCategoryCatch() {
		String catch_campaign_category_all = LocalFileHelper.readCatchFromSD(
				"campaign_category_all", getActivity());

		if (!catch_campaign_category_all.equals("")) {
			ProcessJsonCampaignCategory(catch_campaign_category_all);
			loadCampaignCategory();
		} else {
			loadCampaignCategory();
		}
	}

	private void loadCampaignCategory() {
		final String LOGTAG = "buzzebees.markets";

		StringBuilder url = new StringBuilder();
		// The request URL is the API base constant followed by
		// api/campaigncat/full_menu_ads?token= and the user's token.
		url.append(LibConst.API_URL_BUZZEBEES).append("api/campaigncat/")
				.append("full_menu_ads?token=")
				.append(LibUserLogin.GetTokenBuzzeBees(getActivity().getBaseContext()));
		LogUtil.LogI(LOGTAG, "(loadCampaignCategory)url=" + url.toString());

		HttpCall.RQ_GET(url.toString(), new GetCampaignCategoryListener(), null);
	}

	/**
	 * Handles the category menu response. If the activity is gone or finishing, the response is
	 * dropped. A non-200 code is ignored, which leaves any lists parsed from the cache in place. A
	 * 200 response is processed on the UI thread because the work rebuilds adapters and views.
	 */
	private class GetCampaignCategoryListener extends HttpRQListener {

		@Override
		public void onComplete(int response_code, final String response_text,
							   Object state) {
			final String LOGTAG = "buzzebees.markets";
			LogUtil.LogI(LOGTAG, "(GetCampaignCategoryListener|onComplete)response={"
					+ response_code + "}:" + response_text);

			if ((getActivity() == null) || (getActivity().isFinishing()))
				return;

			if (response_code == 200) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Parsing must come first: it creates gAdapterCategoryDynamic through
						// setCampaignCategoryUI, and doOpenByCat does nothing while that adapter
						// is null. A "cat" argument is opened only from a network response, never
						// from the cache alone.
						ProcessJsonCampaignCategory(response_text);

						String cat = "";
						try {
							try {
								Bundle args = getArguments();
								if (args != null) {
									cat = args.getString("cat");
								}
							} catch (Exception ex) {
							}

							if ((cat != null) && (!cat.equals(""))) {
								doOpenByCat(cat);
							}
						} catch (Exception ex) {
						}

						// The response is cached only when it is a JSON array, so the next launch
						// shows the same list before its own refresh.
						try {
							new JSONArray(response_text);
							LocalFileHelper.saveCatchToSD("campaign_category_all",
									response_text, getActivity());
						} catch (JSONException e) {
							LogUtil.LogI(TAG, "(cache not saved):" + e.getMessage());
						}
					}
				});
			}
		}

	}

	/**
	 * Expects a top-level JSON array. An element whose id is "cat", in any letter case, supplies
	 * categories from its subitems array; every other element becomes a CampaignType. For example,
	 * [{"id":"all"},{"id":"CAT","subitems":[{..},{..}]}] gives one type and two categories. Both
	 * lists are replaced with new objects before parsing, so setCampaignCategoryUI runs at the end
	 * to rebuild adapters over them.
	 */
	private void ProcessJsonCampaignCategory(String response_text) {
		try {
			LogUtil.LogI(TAG, "response_text " + response_text);
			JSONArray jsonArray = new JSONArray(response_text);
			gCampaignTypes = new ArrayList<CampaignType>();
			gCampaignCategories = new ArrayList<CampaignCategory>();

			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// A malformed element is logged and skipped by the catch at the end of this
					// loop body; the remaining elements are still read.
					JSONObject json_category = jsonArray.getJSONObject(i);
					if (JsonUtil.getString(json_category, "id")
							.toLowerCase().toString().equals("cat")) {
						JSONArray jsonArrayCat = json_category
								.getJSONArray("subitems");
						LogUtil.LogI(TAG, "jsonArrayCat "
								+ jsonArrayCat.toString());
						try {
							for (int j = 0; j < jsonArrayCat.length(); j++) {
								JSONObject json_subitems = jsonArrayCat
										.getJSONObject(j);

								CampaignCategory category = new CampaignCategory();
								category.ID = JsonUtil.getString(json_subitems,
										"id");
								category.Name = JsonUtil.getString(
										json_subitems, "name");
								category.Mode = JsonUtil.getString(
										json_subitems, "mode");
								category.Cat = JsonUtil.getString(json_subitems,
										"cat");
								category.Count = JsonUtil.getInt(json_subitems,
										"count");
								gCampaignCategories.add(category);
							}
						} catch (JSONException e) {
							LogUtil.LogI(TAG, "(CATCH)" + "json.toString(2): "
									+ e.getMessage());
						}
					} else {
						gCampaignTypes.add(new CampaignType(json_category));
					}
				} catch (JSONException e) {
					LogUtil.LogI(TAG,
							"(GetCampaignCategoryListener|onComplete|for|JSONException):"
									+ e.getMessage());
				}
			}

			setCampaignCategoryUI();

		} catch (JSONException e) {
		}
	}

	/**
	 * Builds new adapters that wrap the current list objects themselves, not copies. Both grids
	 * are bound only when at least one category exists. With zero categories, both grids are
	 * unbound, even if types were parsed, and the loaded flag stays false.
	 */
	private void setCampaignCategoryUI() {
		gAdapterTypeDynamic = new MarketPlace3TypeDynamicAdapter(
				getActivity().getApplicationContext(), gCampaignTypes);
		gAdapterCategoryDynamic = new MarketPlace3CategoryDynamicAdapter(
				getActivity().getApplicationContext(), gCampaignCategories);
		LogUtil.LogI(TAG, "gCampaignCategories.size() "
				+ gCampaignCategories.size());
		if ((gCampaignCategories != null) && (gCampaignCategories.size() > 0)) {
			gIsLoadCampaignCategory = true;
			gGridType.setAdapter(gAdapterTypeDynamic);
			gGridCategory.setAdapter(gAdapterCategoryDynamic);
		} else {
			gGridType.setAdapter(null);
			gGridCategory.setAdapter(null);
		}
	}

	/**
	 * Reads one location fix when the tracker can provide one, applies it as the nearby filter and
	 * then stops the tracker. Otherwise the tracker shows its settings alert and no filter is
	 * applied.
	 */
	private void getLocation() {

		gps = new GPSTracker(getActivity().getApplicationContext());

		// check if GPS enabled
		if (gps.canGetLocation()) {

			gCurrentLat = gps.getLatitude();
			gCurrentLon = gps.getLongitude();

			doFilterByLatLon(gCurrentLat, gCurrentLon);

			gps.stopUsingGPS();

		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
	}

	/**
	 * Fills the type grid from the CampaignType list. getItem returns the position rather than the
	 * item. getView inflates a new row on every call.
	 */
	private class MarketPlace3TypeDynamicAdapter extends BaseAdapter {

		private LayoutInflater gInflater;
		private ArrayList<CampaignType> data;

		public MarketPlace3TypeDynamicAdapter(Context context,
											  ArrayList<CampaignType> items) {
			data = items;

			gInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final CampaignType categoryType = data.get(position);
			View view = gInflater.inflate(
					R.layout.bz_market_place_fragment_type_dynamic_row, null);

			LinearLayout layoutTypeRoot = (LinearLayout) view
					.findViewById(R.idMenuDynamicRow.layoutTypeRoot);

			ImageView imgType = (ImageView) view.findViewById(R.idMenuDynamicRow.imgType);
			TextView tvMenuCaption = (TextView) view
					.findViewById(R.idMenuDynamicRow.tvMenuCaption);

			try {
				Typeface font = Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/kit55p.ttf");
				tvMenuCaption.setTypeface(font);
			} catch (Exception e) {
			}

			// Rows in "nearby" mode show the name alone; other rows append the count, for example
			// name plus " (12)".
			if (categoryType.mode.equals("nearby")) {
				tvMenuCaption.setText(categoryType.name);
			} else {
				tvMenuCaption.setText(categoryType.name + " ("
						+ categoryType.count + ")");
			}

			// The six fixed ids use bundled drawables. Any other id loads its icon from the blob
			// base constant followed by "menu/gift/" and the id.
			if (categoryType.id.equals("all")) {
				imgType.setImageResource(R.drawable.bz_cat_all);
			} else if (categoryType.id.equals("free_ads")) {
				imgType.setImageResource(R.drawable.bz_cat_free);
			} else if (categoryType.id.equals("draw")) {
				imgType.setImageResource(R.drawable.bz_cat_draw);
			} else if (categoryType.id.equals("deal")) {
				imgType.setImageResource(R.drawable.bz_cat_deal);
			} else if (categoryType.id.equals("nearby")) {
				imgType.setImageResource(R.drawable.bz_cat_nearby);
			} else if (categoryType.id.equals("ads")) {
				imgType.setImageResource(R.drawable.bz_cat_ads);
			} else {
				String image_url = null;
				image_url = LibConst.API_URL_BZBS_BLOB
						+ "menu/gift/"
						+ categoryType.id;
				mImageFetcher.loadImage(image_url, imgType, null,
						R.drawable.t1_1, true);
			}

			tvMenuCaption.setTextColor(Color.argb(255, 255, 255, 255));
			layoutTypeRoot.setBackgroundResource(R.drawable.bz_btn_type);

			// Highlights the row whose id equals gCurrentFilterMode. The six fixed ids all get the
			// same pressed background. A matching id outside those six keeps the default
			// background.
			if ((gCurrentFilterMode != null)
					&& (!gCurrentFilterMode.equals(""))
					&& (gCurrentFilterMode.equals(categoryType.id))) {

				if (gCurrentFilterMode.equals("all")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bz_bg_icon_category_down);
				} else if (gCurrentFilterMode.equals("free_ads")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bz_bg_icon_category_down);
				} else if (gCurrentFilterMode.equals("draw")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bz_bg_icon_category_down);
				} else if (gCurrentFilterMode.equals("deal")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bz_bg_icon_category_down);
				} else if (gCurrentFilterMode.equals("nearby")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bz_bg_icon_category_down);
				} else if (gCurrentFilterMode.equals("ads")) {
					layoutTypeRoot.setBackgroundResource(R.drawable.bz_bg_icon_category_down);
				}

			}

			// A nearby row goes through the location flow; any other row filters by the type's
			// mode. The highlight above compares the mode with the type's id, so a row appears
			// selected after its own click only when its mode and id are equal.
			layoutTypeRoot.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						if (categoryType != null) {
							if (categoryType.mode.equals("nearby")) {
								doFilterNearBy();
							} else {
								doFilterByType(categoryType.mode);
							}
						}
					} catch (Exception e) {
						LogUtil.LogE(LOGCAT, "Error while click type:"
								+ e.getMessage());
					}
				}
			});
			return view;
		}
	}

	/**
	 * Fills the category grid. data is public so doOpenByCat can search it. It is the same list
	 * object as gCampaignCategories, so IsSelected flags set through either are seen by both.
	 */
	private class MarketPlace3CategoryDynamicAdapter extends BaseAdapter {

		private LayoutInflater gInflater;
		public ArrayList<CampaignCategory> data = new ArrayList<CampaignCategory>();

		public MarketPlace3CategoryDynamicAdapter(Context context,
												  ArrayList<CampaignCategory> items) {
			data = items;

			gInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final CampaignCategory category = data.get(position);

			View view = gInflater
					.inflate(
							R.layout.bz_market_place_fragment_category_dynamic_row,
							null);

			LinearLayout layoutCategoryRoot = (LinearLayout) view
					.findViewById(R.idMenuDynamic.layoutCategoryRoot);
			ImageView imgCategory = (ImageView) view
					.findViewById(R.idMenuDynamic.imgCategory);

			TextView tvCategoryName = (TextView) view
					.findViewById(R.idMenuDynamic.tvCategoryName);

			try {
				Typeface font = Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/kit55p.ttf");
				tvCategoryName.setTypeface(font);
			} catch (Exception e) {
			}

			tvCategoryName.setText(category.Name + " (" + category.Count + ")");

			// The selection state lives on each CampaignCategory object. A click or doOpenByCat
			// sets it, and resetFilter clears it.
			if (category.IsSelected) {
				layoutCategoryRoot.setBackgroundResource(R.drawable.bz_bg_icon_category_down);
			} else {
				layoutCategoryRoot.setBackgroundResource(R.drawable.bz_btn_category);
			}

			String image_url = null;
			// The picture URL is the API base constant followed by api/campaigncat/, the
			// category's Cat value and /picture.
			image_url = LibConst.API_URL_BUZZEBEES + "api/campaigncat/"
					+ category.Cat + "/picture";

			mImageFetcher.loadImage(image_url, imgCategory, null,
					R.drawable.t1_1, true);

			layoutCategoryRoot.setOnClickListener(new View.OnClickListener() {

				// resetFilter runs first, which also clears the mode and place. The new tab
				// therefore filters only by this category and shows its name, with every other
				// filter empty. The grid highlight is redrawn the next time showRightMenu
				// refreshes the adapters.
				public void onClick(View v) {
					try {
						if (category != null) {

							resetFilter();
							category.IsSelected = true;
							gCurrentFilterCategory = category.Cat;

							FragmentManager fm = getFragmentManager();

							if (fm != null) {
								FragmentTransaction ft = fm.beginTransaction();
								ft.replace(R.idMarketPlace3Fragment.fragment_tab,
										gTabFragment = new MarketPlaceTabFragment("",
												gCurrentFilterCategory,
												category.Name, -1,
												gCurrentFilterCenter,
												gCurrentFilterMode,
												gCurrentFilterSponsor,
												gCurrentFilterPlace));
								ft.commit();
							}

							hideRightMenu();
						}
					} catch (Exception e) {
						LogUtil.LogE(LOGCAT, "Error while click category:"
								+ e.getMessage());
					}
				}
			});

			return view;
		}

	}

	/**
	 * Toggles the right menu. Opening requires gTabFragment to be set, which happens in
	 * onActivityCreated or in any filter action, so the menu cannot open before a tab exists.
	 */
	private class ClickMarketFilterListener implements
			android.view.View.OnClickListener {

		public void onClick(View v) {
			if (gIsMenuExpanded) {
				hideRightMenu();
			} else {
				if (gTabFragment != null) {
					showRightMenu();
				}
			}
		}

	}

	/**
	 * Clears every category flag and all five filter strings; each caller then sets only the
	 * values its filter needs. It reads gCampaignCategories, which onDestroy sets to null, so it
	 * must run before onDestroy.
	 */
	private void resetFilter() {
		for (int i = 0; i < gCampaignCategories.size(); i++) {
			gCampaignCategories.get(i).IsSelected = false;
		}
		gCurrentFilterCategory = "";
		gCurrentFilterCenter = "";
		gCurrentFilterSponsor = "";
		gCurrentFilterMode = "";
		gCurrentFilterPlace = "";
	}

	private void showToast(final String msg) {
		// mHandler is created in onCreate on the main thread, so the posted Runnable shows the
		// toast on the UI thread whatever thread calls this.
		mHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getActivity().getBaseContext(),
						msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	private void doGotoPurchasingList() {
		// The menu is closed before the purchase list activity starts, so it is already hidden
		// when the user comes back.
		hideRightMenu();
		Intent intent = new Intent(getActivity().getBaseContext(),
				PurchasingListActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds the center from the doubles' string forms; for example, 13.75 and 100.5 give
	 * "13.75,100.5". The mode is set to "nearby", and the category, sponsor and place are empty
	 * after resetFilter.
	 */
	private void doFilterByLatLon(double lat, double lon) {
		resetFilter();
		gCurrentFilterCenter = lat + "," + lon;
		gCurrentFilterMode = "nearby";

		FragmentManager fm = getFragmentManager();

		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment = new MarketPlaceTabFragment(
					"", gCurrentFilterCategory, "", -1, gCurrentFilterCenter,
					gCurrentFilterMode, gCurrentFilterSponsor,
					gCurrentFilterPlace));
			ft.commit();
		}

		hideRightMenu();
	}

	/**
	 * resetFilter has already emptied these fields; the assignments repeat it. The keyword is the
	 * only non-empty value passed, so a search also drops any place filter.
	 */
	private void doFilterSearch(String keyword) {
		resetFilter();
		gCurrentFilterCategory = "";
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "";
		LogUtil.LogI(TAG, "doFilterSearch");
		FragmentManager fm = getFragmentManager();

		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment = new MarketPlaceTabFragment(
					keyword, gCurrentFilterCategory, "", -1,
					gCurrentFilterCenter, gCurrentFilterMode,
					gCurrentFilterSponsor, gCurrentFilterPlace));
			ft.commit();
		}

		hideRightMenu();
	}

	/**
	 * pType is the clicked type's mode. The new tab gets that mode, and every other filter value
	 * stays empty after resetFilter.
	 */
	private void doFilterByType(String pType) {
		resetFilter();
		gCurrentFilterCategory = "";
		gCurrentFilterCenter = "";
		gCurrentFilterMode = pType;
		LogUtil.LogI(TAG, "doFilterHot");
		FragmentManager fm = getFragmentManager();

		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment = new MarketPlaceTabFragment(
					"", gCurrentFilterCategory, "", -1, gCurrentFilterCenter,
					gCurrentFilterMode, gCurrentFilterSponsor,
					gCurrentFilterPlace));
			ft.commit();
		}

		hideRightMenu();
	}

	/**
	 * Does nothing until the category adapter exists. Once it does, the filter is reset before the
	 * search, so an unmatched cat clears the filters but installs no new tab. The menu is not
	 * touched here.
	 */
	private void doOpenByCat(String pCat) {
		if (gAdapterCategoryDynamic != null) {
			CampaignCategory category = null;
			resetFilter();

			for (int i = 0; i < gAdapterCategoryDynamic.data.size(); i++) {
				// The first category whose Cat equals pCat is used; later duplicates are ignored.
				if (gAdapterCategoryDynamic.data.get(i).Cat.equals(pCat)) {
					category = gAdapterCategoryDynamic.data.get(i);
					break;
				}
			}

			if (category != null) {
				category.IsSelected = true;
				gCurrentFilterCategory = category.Cat;

				FragmentManager fm = getFragmentManager();
				if (fm != null) {
					FragmentTransaction ft = fm.beginTransaction();
					gTabFragment = new MarketPlaceTabFragment("",
							gCurrentFilterCategory, category.Name, -1,
							gCurrentFilterCenter, gCurrentFilterMode,
							gCurrentFilterSponsor, gCurrentFilterPlace);
					ft.replace(R.idMarketPlace3Fragment.fragment_tab, gTabFragment);
					ft.commit();
				}
			}

		}
	}

	/**
	 * Only clears the category flags. The filter strings are reset later in doFilterByLatLon, and
	 * only when a location is available; otherwise the current filters stay as they are.
	 */
	private void doFilterNearBy() {
		for (int i = 0; i < gCampaignCategories.size(); i++) {
			gCampaignCategories.get(i).IsSelected = false;
		}

		getLocation();
	}

	/**
	 * Forwards the points to the current tab. Before any tab exists, the call is ignored.
	 */
	public void updatePoint(long points) {
		if (gTabFragment != null) {
			gTabFragment.setPointUI(points);
		}
	}

	public void playPointsAndBadge() {
		LogUtil.LogI(LOGCAT, "private void playPointsAndBadge() {");
		// ***/***/***/***/***/***/***/***/***/***/***/***/***/***/***/***/
		// *** PLAY POINTS ***
		// ***/***/***/***/***/***/***/***/***/***/***/***/***/***/***/***/
		try {
			// Takes at most one point amount per call, and only while AnimationPoint.IS_PLAYING is
			// false. The points part and the badge part have separate try blocks, so a failure in
			// one does not stop the other.
			if ((LibData.QUEUE_POINTS.size() > 0) && AnimationPoint.IS_PLAYING == false) {
				LogUtil.LogI(LOGCAT,
						"while ((AppSetting.QUEUE_POINTS.size() > 0) && (AnimationPoint.IS_PLAYING == false)) {");
				// The Integer is unboxed when passed to playPoint; a null entry would throw here
				// and be logged by the catch below.
				Integer points = LibData.QUEUE_POINTS.remove();
				playPoint(points);
				LogUtil.LogI(LOGCAT, "playPoint(" + points + ");");
			}
		} catch (Exception e) {
			LogUtil.LogI(LOGCAT,
					"(Exception|playPointsAndBadge|QUEUE_POINTS):"
							+ e.getMessage());
		}

		// ***/***/***/***/***/***/***/***/***/***/***/***/***/***/***/***/
		// *** PLAY BADGE ALERT ***
		// ***/***/***/***/***/***/***/***/***/***/***/***/***/***/***/***/
		try {
			// Only one badge is taken from the queue per call. While another badge is still
			// animating, it stays in the queue for a later call.
			if ((LibData.QUEUE_BADGEALERTS.size() > 0) && LibData.gIsAnimatingBadgeAlert == false) {
				LogUtil.LogI(LOGCAT,
						"while (AppSetting.QUEUE_BADGEALERTS.size() > 0) {");
				BadgeAlert badge = LibData.QUEUE_BADGEALERTS.remove();
				playBadge(badge);
				LogUtil.LogI(LOGCAT, "playBadge(" + badge.name + ");");
			}
		} catch (Exception e) {
			LogUtil.LogI(LOGCAT,
					"(Exception|playPointsAndBadge|QUEUE_BADGEALERTS):"
							+ e.getMessage());
		}

	}

	/**
	 * The static flag is set before posting, so a second call that arrives before the Runnable
	 * runs is ignored. This class does not clear the flag.
	 */
	private void playPoint(final int points) {
		if (AnimationPoint.IS_PLAYING == false) {
			AnimationPoint.IS_PLAYING = true;
			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					if (gLayoutPoints != null) {

						// Removing the old views first means each played amount replaces the
						// previous point view instead of stacking on top of it.
						gLayoutPoints.removeAllViews();
						LayoutInflater inflater = (LayoutInflater) getActivity()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						View viewPoints = inflater.inflate(
								R.layout.bz_point_alert, null);

						gLayoutRootOfPoints = (RelativeLayout) viewPoints
								.findViewById(R.idPoints.layoutRootAnimation);

						gImgCash1 = (ImageView) viewPoints
								.findViewById(R.idPoints.imgCash1);
						gImgCash2 = (ImageView) viewPoints
								.findViewById(R.idPoints.imgCash2);
						gImgCash3 = (ImageView) viewPoints
								.findViewById(R.idPoints.imgCash3);
						gImgCash4 = (ImageView) viewPoints
								.findViewById(R.idPoints.imgCash4);

						gImgComma1 = (ImageView) viewPoints
								.findViewById(R.idPoints.imgComma1);

						gLayoutPoints.addView(viewPoints);

						AnimationPoint.showToastPointsGift(points, "", mHandler, getActivity());

					}
				}
			});

		}
	}

	/**
	 * The flag is set before posting and cleared only in the zoom-out end callback in
	 * PlayBadgeAnimation, so badges play one after another. The badge view is inflated once, when
	 * gImgBadge is still null, and reused for every later badge.
	 */
	public void playBadge(final BadgeAlert badgeAlert) {
		if (LibData.gIsAnimatingBadgeAlert == false) {
			LibData.gIsAnimatingBadgeAlert = true;
			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					if (gLayoutBadgeAlert != null) {

						if (gImgBadge == null) {
							LayoutInflater inflater = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							View viewBadgeAlert = inflater.inflate(
									R.layout.bz_badge_alert, null);
							gLayoutRoot = (LinearLayout) viewBadgeAlert
									.findViewById(R.idBadgeAlert.layoutRoot);

							gImgBadge = (ImageView) viewBadgeAlert
									.findViewById(R.idBadgeAlert.imgBadgeLarge);
							gLayoutNewbie = (RelativeLayout) viewBadgeAlert
									.findViewById(R.idBadgeAlert.layoutNewbie);
							gImgBadge.setVisibility(View.INVISIBLE);

							gTvBadge = (TextView) viewBadgeAlert
									.findViewById(R.idBadgeAlert.tvBadgeName);
							gTvBadgePoint = (TextView) viewBadgeAlert
									.findViewById(R.idBadgeAlert.tvBadgePoint);
							gLayoutBadge = (RelativeLayout) viewBadgeAlert
									.findViewById(R.idBadgeAlert.layoutBadgeName);
							gLayoutBadge.setVisibility(View.INVISIBLE);

							gLayoutBadgeAlert.addView(gLayoutRoot);
						}

						PlayBadgeAnimation(badgeAlert);

					}
				}
			});

		}
	}

	/**
	 * Sets the image and texts, hides both views, then attaches a zoom-in to the image and a
	 * slide-in to the name bar. Both use setAnimation, so they start on the next draw. When the
	 * zoom-in ends, a zoom-out and a slide-out are scheduled 60000 ms later, each lasting 500 ms.
	 * When the zoom-out ends, both views are hidden and the flag is cleared for the next badge.
	 */
	private void PlayBadgeAnimation(BadgeAlert pBadgeAlert) {

		String imgUrl = null;

		imgUrl = LibConst.API_URL_BUZZEBEES + "api/badge/" + pBadgeAlert.id
				+ "/picture?type=large";
		mImageFetcher.loadImage(imgUrl, gImgBadge, null,
				R.drawable.bz_badge_default_512, true);

		gTvBadge.setText(" " + pBadgeAlert.name + " ");
		gTvBadgePoint.setText(String.valueOf(pBadgeAlert.points));
		gLayoutNewbie.setVisibility(View.VISIBLE);

		myZoomInAnimation = AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.badge_zoom_in);
		myZoomOutAnimation = AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.badge_zoom_out);

		myZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				gImgBadge.setVisibility(View.VISIBLE);
				gLayoutBadge.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Fill-after keeps the shrunk image and the slid-out bar in their final state
				// until the zoom-out end callback hides them and clears the animations.
				myZoomOutAnimation.setFillEnabled(true);
				myZoomOutAnimation.setFillAfter(true);
				myZoomOutAnimation.setDuration(500);
				myZoomOutAnimation.setStartOffset(60000);

				final Animation slideOut = outToLeftAnimation();
				slideOut.setFillEnabled(true);
				slideOut.setFillAfter(true);
				slideOut.setDuration(500);
				slideOut.setStartOffset(60000);

				gImgBadge.clearAnimation();
				gImgBadge.setAnimation(myZoomOutAnimation);

				gLayoutBadge.setAnimation(slideOut);

				// Tapping the badge dismisses it right away
				gImgBadge.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The same animation objects are reused with their 60000 ms delay
						// shortened to 100 ms and then restarted, so the dismissal begins almost
						// at once.
						myZoomOutAnimation.setStartOffset(100);
						slideOut.setStartOffset(100);

						gImgBadge.startAnimation(myZoomOutAnimation);
						gLayoutBadge.startAnimation(slideOut);
					}
				});
				gLayoutBadge.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Dismisses the badge the same way as a tap on the image, and also opens
						// MarketPlaceActivity.
						myZoomOutAnimation.setStartOffset(100);
						slideOut.setStartOffset(100);

						gImgBadge.startAnimation(myZoomOutAnimation);
						gLayoutBadge.startAnimation(slideOut);

						Intent intent = new Intent(getActivity()
								.getApplicationContext(),
								MarketPlaceActivity.class);
						startActivity(intent);
					}
				});
			}
		});

		myZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				gImgBadge.setVisibility(View.INVISIBLE);
				gLayoutBadge.setVisibility(View.INVISIBLE);
				gImgBadge.clearAnimation();
				gLayoutBadge.clearAnimation();
				LibData.gIsAnimatingBadgeAlert = false;
			}
		});

		// Both views stay hidden until the zoom-in start callback shows them, so they do not
		// appear before the animation begins.
		gImgBadge.setVisibility(View.INVISIBLE);

		gLayoutBadge.setVisibility(View.INVISIBLE);

		// AnimationSet(true) makes its children share the set's interpolator; here it wraps only
		// the zoom-in.
		gImgAnimation = new AnimationSet(true);
		gImgAnimation.addAnimation(myZoomInAnimation);

		gImgBadge.clearAnimation();
		gImgBadge.setAnimation(gImgAnimation);

		Animation slideIn = inFromRightAnimation();
		slideIn.setFillEnabled(true);
		slideIn.setFillAfter(true);
		slideIn.setDuration(500);

		gLayoutBadge.setAnimation(slideIn);

	}

	/**
	 * Moves along x from one full parent width to the right (+1.0) to the resting position (0.0);
	 * y does not change. With a 720 px wide parent, the view starts 720 px to the right. Callers
	 * set the duration to 500 ms again after creating it.
	 */
	private Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Moves along x from the resting position to one full parent width to the left (-1.0),
	 * speeding up as it goes.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Moves along x from the resting position to one full parent width to the right (+1.0);
	 * hideRightMenu uses it to slide the menu away.
	 */
	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	@Override
	public void onDestroy() {
		// Because the instance is retained, this runs only when the fragment is really destroyed,
		// not on configuration changes. After the cache is closed, the fields are reset, including
		// gCampaignCategories, which becomes null.
		super.onDestroy();
		LogUtil.LogI(TAG, "onDestroy");
		HttpCall.RQ_GET2_CANCEL();
		mImageFetcher.closeCache();

		gTabFragment = null;
		gIsMenuExpanded = false;
		gLayoutButtonPost = null;

		gCampaignCategories = null;
		gCurrentFilterMode = "";
		mHandler = null;
		gps = null;
		gCurrentFilterCategory = "";
		gCurrentFilterCenter = "";
		gCurrentFilterSponsor = "";
		gCurrentFilterPlace = "";
		gIsLoadCampaignCategory = false;
		gCurrentLat = 0;
		gCurrentLon = 0;

		gLayoutPoints = null;
		gLayoutBadgeAlert = null;

		gScreenWidth = 0;
		gScreenHeight = 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.LogI(TAG, "onDestroyView");
		if (getActivity() != null) {
			LogUtil.LogI(TAG, "onDestroy|getActivity() != null");
			// Detaches the view tree found under R.id.layout_main through the project's unbind
			// helper. This happens only while an activity is still attached.
			OnDestroyView.unbindReferences(this, R.id.layout_main);
		} else {
			LogUtil.LogI(TAG, "onDestroy|getActivity() == null");
		}

		mLeak = null;
	}

	/**
	 * Clears all filters and the search text, then sets the mode back to "all" so the "all" type
	 * row is highlighted again. It only runs once the view exists, and it does not replace the
	 * current tab.
	 */
	public void doResetTextSearch() {
		if (gEtMenuSearch != null) {
			resetFilter();
			gEtMenuSearch.setText("");
			gCurrentFilterMode = "all";
		}
	}

}
