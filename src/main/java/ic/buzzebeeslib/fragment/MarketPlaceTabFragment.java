/*
 * Shows the marketplace tab bar (Free, Draw, Deal, All), a caption bar and the user's point
 * balance, and swaps a MarketPlaceListFragment into the content area to show the chosen list.
 * gTabState and the gCurrent filter fields describe the list in view: the constructor seeds them,
 * onStart reads them to pick the first list, and each goto method rewrites them for its tab before
 * replaceListFragment builds a new list fragment from them. gotoLoadCampaign lays an incoming
 * category or mode filter over a tab. The goto methods restyle views found in onCreateView, so
 * they must run after it. onResume asks the server for the balance, and GetPointsListener stores
 * it and redraws the digit images on the main thread.
 */
package ic.buzzebeeslib.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.MarketPlaceActivity;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.PointsUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.async.PostEvents;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

public class MarketPlaceTabFragment extends Fragment {

	/* ---------- Const ---------- */
	public final static int FREE_LIST_STATE = 1;
	/**
	 * Codes 1 to 7, starting with FREE_LIST_STATE above, name the list on screen and are handed to
	 * each new MarketPlaceListFragment. gTabState holds 0 when no list is chosen: at first, after
	 * resetTabState and after onDestroy. Most goto methods do nothing when gTabState already
	 * equals their code.
	 */
	public final static int DRAW_LIST_STATE = 2;
	public final static int DEAL_LIST_STATE = 3;
	public final static int ALL_LIST_STATE = 4;
	public final static int SEARCH_LIST_STATE = 5;
	public final static int NEARBY_LIST_STATE = 6;	
	public final static int SPONSOR_LIST_STATE = 7;

	/* ---------- Logcat ---------- */
	private static final String TAG = MarketPlaceTabFragment.class.getName();
	private final String LOGCAT = "buzzebees.market.fragment";
	@SuppressWarnings("unused")
	private final String LOGCATLC = "buzzebees.market.fragment.lc";

	/* ---------- View ---------- */
	private View mLeak;
	/**
	 * Container of the four tabs. The Free, Draw, Deal and All methods make it visible, and no
	 * shown code hides it.
	 */
	private View marketPlace_3_fragment_tab_menu_tab;

	/* ---------- Handler ---------- */
	private Handler gHandler;

	/* ---------- Widget ---------- */
	private RelativeLayout tabFree1;
	private RelativeLayout tabDraw1;
	private RelativeLayout tabDeal1;
	private RelativeLayout tabAll1;
	private TextView tabFree2;
	private TextView tabDraw2;
	private TextView tabDeal2;
	private TextView tabAll2;

	/**
	 * Caption bar. Search, nearby and a category label show it, and the four tab methods hide it,
	 * which is why gotoLoadCampaign shows the label again after calling them.
	 */
	private RelativeLayout layoutTextSearch;
	private TextView tvSearchCaption;
	private ImageView imgCancelSearch;

	/**
	 * Nine digit images and the two comma images below are handed together to PointsUtil in
	 * setPointUI to draw the balance.
	 */
	private ImageView imgCash1;
	private ImageView imgCash2;
	private ImageView imgCash3;
	private ImageView imgCash4;
	private ImageView imgCash5;
	private ImageView imgCash6;
	private ImageView imgCash7;
	private ImageView imgCash8;
	private ImageView imgCash9;
	private ImageView imgComma1;
	private ImageView imgComma2;

	/* ---------- Image ---------- */
	private ImageView img;
	private Bitmap nav;

	/* ---------- Data ---------- */
	private int gTabState;

	/**
	 * Filters of the list on screen. An empty string means no filter, and replaceListFragment
	 * passes them all except the category name to the new list fragment.
	 */
	private String gCurrentSearh = "";
	private String gCurrentFilterCategory = "";
	private String gCurrentCategoryName = "";
	/**
	 * -1 means no points filter, and every tab method sets it back to -1.
	 */
	private long gCurrentFilterPoints = -1;
	private String gCurrentFilterCenter = "";
	private String gCurrentFilterMode = "";
	private String gCurrentFilterSponsor = "";
	private String gCurrentFilterPlace = "";

	private int gSDK_INT = 0;

	/* --------- Google Analytics ---------- */
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/* ---------- New method ---------- */
	public MarketPlaceTabFragment() {

	}

	/**
	 * Filters passed here are read once in onStart to pick the first list. Points of -1 mean no
	 * points filter.
	 */
	public MarketPlaceTabFragment(String pKeyword, String pFilter_category_id, 
			String pFilter_category_name, long pFilter_points, String pFilter_center, 
			String pFilter_mode, String pFilter_sponsor, String pFilter_location) {
		// When the system recreates this fragment it calls the empty constructor, so every filter
		// keeps its default and onStart then matches none of its branches.
		gCurrentSearh = pKeyword;
		gCurrentFilterCategory = pFilter_category_id;
		gCurrentCategoryName = pFilter_category_name;
		// The tab methods later reset this to -1.
		gCurrentFilterPoints = pFilter_points;
		gCurrentFilterCenter = pFilter_center;
		gCurrentFilterMode = pFilter_mode;
		gCurrentFilterSponsor = pFilter_sponsor;
		gCurrentFilterPlace = pFilter_location;

		// Dummy Log
		LogUtil.LogI(TAG, "MarketPlaceTabFragment(...)");
	}

	/* ---------- On... Event ---------- */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setRetainInstance below keeps the fields across a configuration change, so onStart sees
		// the filters as the last goto method left them.
		super.onCreate(savedInstanceState);

		// Keep this instance across configuration changes
		setRetainInstance(true);

		/* Set theme */
		ThemesUtil.onActivityCreateSetTheme(getActivity());

		/* Handler */
		gHandler = new Handler();

		/* SDK version code */
		gSDK_INT = Build.VERSION.SDK_INT;

		/* Set language */
		LanguageSetting.SetLanguage(getActivity().getApplicationContext());
		
		/* Google Analytics */
		mGaInstance = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
		// A dispatch period of 30 makes the library send queued hits every 30 seconds.
		mGaTracker = mGaInstance.getTracker("UA-00000000-0");		
		GAServiceManager.getInstance().setDispatchPeriod(30);
		
		/* Keep soft keyboard hidden */
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Finds every view the goto methods use and wires the tab clicks. No list is chosen here;
	 * onStart does that once these fields are set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		// mLeak keeps the root until onDestroyView.
		mLeak = inflater.inflate(R.layout.bz_market_place_fragment_tab, container, false);

		marketPlace_3_fragment_tab_menu_tab = mLeak.findViewById(R.idMarketPlace3FragmentTab.marketPlace_3_fragment_tab_menu_tab);

		// Local only, since this view just gets the custom font. The balance itself is drawn as
		// digit images.
		TextView tvMyPoint = (TextView)mLeak.findViewById(R.idMarketPlace3FragmentTab.tvMyPoint);
		tabFree1 = (RelativeLayout)mLeak.findViewById(R.idMarketPlace.tabFree1);
		tabDraw1 = (RelativeLayout)mLeak.findViewById(R.idMarketPlace.tabDraw1);
		tabDeal1 = (RelativeLayout)mLeak.findViewById(R.idMarketPlace.tabDeal1);
		tabAll1 = (RelativeLayout)mLeak.findViewById(R.idMarketPlace.tabAll1);
		tabFree2 = (TextView)mLeak.findViewById(R.idMarketPlace.tabFree2);
		tabDraw2 = (TextView)mLeak.findViewById(R.idMarketPlace.tabDraw2);
		tabDeal2 = (TextView)mLeak.findViewById(R.idMarketPlace.tabDeal2);
		tabAll2 = (TextView)mLeak.findViewById(R.idMarketPlace.tabAll2);

		layoutTextSearch = (RelativeLayout)mLeak.findViewById(R.idMarketPlace.layoutTextSearch);
		tvSearchCaption = (TextView)mLeak.findViewById(R.idMarketPlace.tvSearchCaption);		
		imgCancelSearch = (ImageView)mLeak.findViewById(R.idMarketPlace.imgCancelSearch);

		// Nine digit slots and two comma slots, enough for a nine-digit balance written with two
		// group separators.
		imgCash1 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash1);
		imgCash2 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash2);
		imgCash3 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash3);
		imgCash4 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash4);
		imgCash5 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash5);
		imgCash6 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash6);
		imgCash7 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash7);
		imgCash8 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash8);
		imgCash9 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash9);
		imgComma1 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgComma1);
		imgComma2 = (ImageView)mLeak.findViewById(R.idMarketPlace3FragmentTab.imgComma2);
				
		// Font
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
		// The font is loaded from assets again on each view creation and applied to the six text
		// views.
		tvMyPoint.setTypeface(font);
		tabAll2.setTypeface(font);
		tabDeal2.setTypeface(font);	
		tabDraw2.setTypeface(font);
		tabFree2.setTypeface(font);
		tvSearchCaption.setTypeface(font);

		// Prevent touch not on view
		RelativeLayout LayoutTabMainHeader = (RelativeLayout)mLeak.findViewById(R.idMarketPlace3FragmentTab.LayoutTabMainHeader);
		// A listener, even an empty one, makes the header clickable, so taps on it are consumed
		// here and don't reach views behind it.
		LayoutTabMainHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// On click tabFree
		tabFree1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.LogI(TAG, "onClick gotoFreeListView");
				// The switch runs 500 ms after the tap through the view's message queue. Any
				// exception it throws is logged and dropped, so a failed switch leaves the old
				// list on screen.
				tabFree1.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							gotoFreeListView();
						}
						catch(Exception ex) {
							LogUtil.LogI(TAG, "Error := " + ex.toString());
						}
					}
				}, 500);
			}
		});

		// On click tabDraw
		tabDraw1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.LogI(TAG, "onClick gotoDrawListView");
				tabDraw1.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							gotoDrawListView();
						}
						catch(Exception ex) {
							LogUtil.LogI(TAG, "Error := " + ex.toString());
						}
					}
				}, 500);				
			}
		});	

		// On click tabDeal
		tabDeal1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.LogI(TAG, "onClick gotoDealListView");
				tabDeal1.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							gotoDealListView();
						}
						catch(Exception ex) {
							LogUtil.LogI(TAG, "Error := " + ex.toString());
						}
					}
				}, 500);		
			}
		});	

		// On click tabAll		
		tabAll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.LogI(TAG, "onClick gotoAllListView");
				tabAll1.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							gotoAllListView();
						}
						catch(Exception ex) {
							LogUtil.LogI(TAG, "Error := " + ex.toString());
						}
					}
				}, 500);	
			}
		});	

		// On click cancel search
		imgCancelSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a search gTabState is SEARCH_LIST_STATE, so the All guard passes, all
				// filters clear and an unfiltered All list replaces the results.
				gotoAllListView();

				// Reset parameter in Activity
				if (getActivity().getClass().getName().equals(MarketPlaceActivity.class.getName())) {
					LogUtil.LogI(LOGCAT, "if (getActivity().getClass().getName().equals(MarketPlaceActivity.class.getName())) {");
					MarketPlaceActivity objMarketPlaceActivity = (MarketPlaceActivity)getActivity();
					objMarketPlaceActivity.doResetMarketSearch();
				}
			}
		});


		return mLeak;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// restoreInstanceState runs only when the framework supplies a saved bundle, that is, on
		// recreation.
		super.onActivityCreated(savedInstanceState);

		// Check restore
		if(savedInstanceState != null)
			restoreInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		// Picks the first list from the filters in a fixed priority: keyword, category, center,
		// sponsor, mode, then place. The first non-empty one wins. After a goto method has run, a
		// later start mostly repeats the same call, and the state guard turns it into a no-op.
		super.onStart();

		LogUtil.LogI(TAG, "onStart #1");

		if (gCurrentSearh != null && !gCurrentSearh.equals("")) {
			LogUtil.LogI(TAG, "onStart #2|gCurrentSearh " + gCurrentSearh);
			gotoSearchListView(gCurrentSearh);			
		}
		else if (gCurrentFilterCategory != null && !gCurrentFilterCategory.equals("")) {
			LogUtil.LogI(TAG, "onStart #3|gCurrentFilterCategory " + gCurrentFilterCategory);
			// Zeroing gTabState makes sure the tab method that gotoLoadCampaign may call passes
			// its guard and really rebuilds the list.
			resetTabState();
			resetTab();
			gotoLoadCampaign(
					gCurrentFilterCategory, 
					gCurrentCategoryName, 
					gCurrentFilterPoints, 
					gCurrentFilterCenter,
					gCurrentFilterMode,
					gCurrentFilterSponsor,
					gCurrentFilterPlace
			);
		}
		else if (gCurrentFilterCenter != null && !gCurrentFilterCenter.equals("")) {
			LogUtil.LogI(TAG, "onStart #5|gCurrentFilterCenter " + gCurrentFilterCenter);
			// gotoNearByListView keeps the center and clears mode, category, sponsor and place. So
			// gotoLoadCampaign then takes its else branch and builds the list again with
			// NEARBY_LIST_STATE and the center.
			gotoNearByListView();
			gotoLoadCampaign(
					gCurrentFilterCategory, 
					"", 
					-1, 
					gCurrentFilterCenter,
					gCurrentFilterMode,
					gCurrentFilterSponsor,
					gCurrentFilterPlace
			);
		}
		else if (gCurrentFilterSponsor != null && !gCurrentFilterSponsor.equals("")) {
			// gotoSponsorListView leaves sponsor as "sponsor" and mode empty, so gotoLoadCampaign
			// goes to its else branch and builds the list with SPONSOR_LIST_STATE.
			gotoSponsorListView();
			gotoLoadCampaign(
					gCurrentFilterCategory, 
					"", 
					-1, 
					gCurrentFilterCenter,
					gCurrentFilterMode,
					gCurrentFilterSponsor,
					gCurrentFilterPlace
			);
		}
		else if (gCurrentFilterMode != null && !gCurrentFilterMode.equals("")) {
			LogUtil.LogI(TAG, "onStart #6|gCurrentFilterMode " + gCurrentFilterMode);
			// Only "all", "draw", "free_ads" and "deal" are handled. Any other mode leaves the
			// content area unchanged. If the matching tab is already selected, its guard makes the
			// call do nothing.
			if (gCurrentFilterMode.equals("all")) {
				LogUtil.LogI(TAG, "onStart #7");
				gotoAllListView();
			}
			else if (gCurrentFilterMode.equals("draw")) {
				LogUtil.LogI(TAG, "onStart #8");
				gotoDrawListView();
			}
			else if (gCurrentFilterMode.equals("free_ads")) {
				LogUtil.LogI(TAG, "onStart #9");
				gotoFreeListView();
			}
			else if (gCurrentFilterMode.equals("deal")) {
				LogUtil.LogI(TAG, "onStart #10");
				gotoDealListView();
			}	
		}
		else if (gCurrentFilterSponsor != null && !gCurrentFilterSponsor.equals("")) {
			LogUtil.LogI(TAG, "onStart #11|gCurrentFilterSponsor " + gCurrentFilterSponsor);
			resetTab();
			gotoLoadCampaign(
					gCurrentFilterCategory, 
					"", 
					-1, 
					gCurrentFilterCenter,
					gCurrentFilterMode,
					gCurrentFilterSponsor,
					gCurrentFilterPlace
			);
		}
		else if (gCurrentFilterPlace != null && !gCurrentFilterPlace.equals("")) {
			LogUtil.LogI(TAG, "onStart #12|gCurrentFilterPlace " + gCurrentFilterPlace);
			// Opens All with the place kept as its filter, unless All is already selected.
			gotoAllListView(gCurrentFilterPlace);
		}
	}

	@Override
	public void onResume() {
		// The balance is fetched on every resume, so points spent in another screen show up when
		// the user returns.
		super.onResume();

		// SDK version code
		gSDK_INT = Build.VERSION.SDK_INT;

		// Point
		getPointFromServer();
	}

	@Override
	public void onPause() {
		// Drops the PostEvents listener while the fragment is not in the foreground.
		super.onPause();

		// Clear POST
		PostEvents.clearPostListener();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The views are released through OnDestroyView only while an activity is attached. mLeak
		// is cleared in either case.
		super.onDestroyView();

		/* Help prevent memory leak */
		if (getActivity() != null) {
			LogUtil.LogI(TAG, "onDestroy|getActivity() != null");
			OnDestroyView.unbindReferences(this, R.id.layout_main);
		}
		else {
			LogUtil.LogI(TAG, "onDestroy|getActivity() == null");
		}

		LogUtil.LogI(TAG, "onDestroyView");

		mLeak = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Because the instance is retained, this runs only when the fragment is really finished,
		// not on a rotation. Pending GETs are cancelled, and every filter goes back to its
		// declared default.
		LogUtil.LogI(TAG, "onDestroy");

		/* Cancel all HTTP REQUEST */
		HttpCall.RQ_GET2_CANCEL();

		/* Handler */
		gHandler = null;

		/* Data */
		gTabState = 0;

		// View
		tabFree1 = null;
		tabDraw1 = null;
		tabDeal1 = null;
		tabAll1 = null;
		tabFree2 = null;
		tabDraw2 = null;
		tabDeal2 = null;
		tabAll2 = null;
		layoutTextSearch = null;
		tvSearchCaption = null;
		imgCancelSearch = null;

		imgCash1 = null;
		imgCash2 = null;
		imgCash3 = null;
		imgCash4 = null;
		imgCash5 = null;
		imgCash6 = null;
		imgCash7 = null;
		imgCash8 = null;
		imgCash9 = null;
		imgComma1 = null;
		imgComma2 = null;

		// Parameter
		gCurrentSearh = "";
		gCurrentFilterCategory = "";
		gCurrentCategoryName = "";
		gCurrentFilterPoints = -1;
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "";
		gCurrentFilterSponsor = "";
		gCurrentFilterPlace = "";

		// Image
		img = null;
		nav = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/* ---------- On Save/Restore instance state Event ---------- */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only a marker flag is saved. The filters live on in the retained instance, not in the
		// bundle.
		super.onSaveInstanceState(savedInstanceState);

		// Save instance
		savedInstanceState.putBoolean("onSaveInstanceState", true);
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		savedInstanceState.containsKey("onSaveInstanceState");
	}

	/* ---------- Handle UI Event ----------- */
	// Free
	private void gotoFreeListView() {
		// Guard: tapping the tab that is already selected neither rebuilds the list nor clears the
		// filters.
		if (gTabState != FREE_LIST_STATE) {
			marketPlace_3_fragment_tab_menu_tab.setVisibility(View.VISIBLE);

			// resetTab greys all four tabs first, so only the tab restyled below ends up
			// highlighted.
			resetTab();


			// Tab color (theme 1: orange, theme 2: blue)
			if (ThemesUtil.gTheme == 1) {
				OnDestroyView.unbindViewDrawable(tabFree1);
				tabFree1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
				OnDestroyView.unbindViewDrawable(tabFree2);
				tabFree2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
				// Theme 1, and any theme other than 1 or 2, marks the chosen tab with an orange
				// background and dark text.
				tabFree2.setTextColor(Color.parseColor("#282425"));				
			}
			else if (ThemesUtil.gTheme == 2) {
				OnDestroyView.unbindViewDrawable(tabFree1);
				tabFree1.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue1);
				OnDestroyView.unbindViewDrawable(tabFree2);			
				tabFree2.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue2);
				// Under theme 2 the text color matches the one resetTab sets for unchosen tabs, so
				// only the blue background marks the choice.
				tabFree2.setTextColor(Color.parseColor("#bebebe"));
			}
			else {
				OnDestroyView.unbindViewDrawable(tabFree1);
				tabFree1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
				OnDestroyView.unbindViewDrawable(tabFree2);
				tabFree2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
				tabFree2.setTextColor(Color.parseColor("#282425"));
			}

			// The state must be set before replaceListFragment, which passes gTabState to the new
			// list.
			gTabState = FREE_LIST_STATE;

			gCurrentSearh = "";
			gCurrentFilterCategory = "";
			gCurrentFilterPoints = -1;
			gCurrentFilterCenter = "";
			// "free_ads" is the same mode string that onStart and gotoLoadCampaign map back to
			// this tab.
			gCurrentFilterMode = "free_ads";
			gCurrentFilterSponsor = "";
			gCurrentFilterPlace = "";
			// This hides any category caption. gotoLoadCampaign shows it again when it has
			// restored a category.
			layoutTextSearch.setVisibility(View.GONE);
			replaceListFragment("");

		}
	}

	// Draw
	private void gotoDrawListView() {
		// Same steps as gotoFreeListView, for the Draw tab with mode "draw".
		if (gTabState != DRAW_LIST_STATE) {
			marketPlace_3_fragment_tab_menu_tab.setVisibility(View.VISIBLE);

			resetTab();

			// Tab color
			if (ThemesUtil.gTheme == 1) {
				OnDestroyView.unbindViewDrawable(tabDraw1);
				tabDraw1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
				OnDestroyView.unbindViewDrawable(tabDraw2);
				tabDraw2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
				tabDraw2.setTextColor(Color.parseColor("#282425"));				
			}
			else if (ThemesUtil.gTheme == 2) {
				OnDestroyView.unbindViewDrawable(tabDraw1);
				tabDraw1.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue1);
				OnDestroyView.unbindViewDrawable(tabDraw2);
				tabDraw2.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue2);
				tabDraw2.setTextColor(Color.parseColor("#bebebe"));
			}
			else {
				OnDestroyView.unbindViewDrawable(tabDraw1);
				tabDraw1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
				OnDestroyView.unbindViewDrawable(tabDraw2);
				tabDraw2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
				tabDraw2.setTextColor(Color.parseColor("#282425"));
			}

			gTabState = DRAW_LIST_STATE;

			gCurrentSearh = "";
			gCurrentFilterCategory = "";
			gCurrentFilterPoints = -1;
			gCurrentFilterCenter = "";
			gCurrentFilterMode = "draw";
			gCurrentFilterSponsor = "";
			gCurrentFilterPlace = "";
			layoutTextSearch.setVisibility(View.GONE);
			replaceListFragment("");

		}
	}

	// Deal
	private void gotoDealListView() {
		// Same steps as gotoFreeListView, for the Deal tab with mode "deal".
		if (gTabState != DEAL_LIST_STATE) {
			marketPlace_3_fragment_tab_menu_tab.setVisibility(View.VISIBLE);

			resetTab();

			// Tab color
			if (ThemesUtil.gTheme == 1) {
				OnDestroyView.unbindViewDrawable(tabDeal1);
				tabDeal1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
				OnDestroyView.unbindViewDrawable(tabDeal2);
				tabDeal2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
				tabDeal2.setTextColor(Color.parseColor("#282425"));				
			}
			else if (ThemesUtil.gTheme == 2) {
				OnDestroyView.unbindViewDrawable(tabDeal1);
				tabDeal1.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue1);
				OnDestroyView.unbindViewDrawable(tabDeal2);
				tabDeal2.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue2);
				tabDeal2.setTextColor(Color.parseColor("#bebebe"));
			}
			else {
				OnDestroyView.unbindViewDrawable(tabDeal1);
				tabDeal1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
				OnDestroyView.unbindViewDrawable(tabDeal2);
				tabDeal2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
				tabDeal2.setTextColor(Color.parseColor("#282425"));
			}

			gTabState = DEAL_LIST_STATE;

			gCurrentSearh = "";
			gCurrentFilterCategory = "";
			gCurrentFilterPoints = -1;
			gCurrentFilterCenter = "";
			gCurrentFilterMode = "deal";
			gCurrentFilterSponsor = "";
			gCurrentFilterPlace = "";
			layoutTextSearch.setVisibility(View.GONE);
			replaceListFragment("");

		}
	}


	// All
	private void gotoAllListView(String pCurrentFilterPlace) {
		// If All is already selected, the guard skips the whole body, so a new place passed in is
		// ignored.
		if (gTabState != ALL_LIST_STATE) {
			marketPlace_3_fragment_tab_menu_tab.setVisibility(View.VISIBLE);

			resetTab();

			// Tab color
			if (ThemesUtil.gTheme == 1) {
				OnDestroyView.unbindViewDrawable(tabAll1);
				tabAll1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
				OnDestroyView.unbindViewDrawable(tabAll2);
				tabAll2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
				tabAll2.setTextColor(Color.parseColor("#282425"));				
			}
			else if (ThemesUtil.gTheme == 2) {
				OnDestroyView.unbindViewDrawable(tabAll1);
				tabAll1.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue1);
				OnDestroyView.unbindViewDrawable(tabAll2);
				tabAll2.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue2);
				tabAll2.setTextColor(Color.parseColor("#bebebe"));
			}
			else {
				OnDestroyView.unbindViewDrawable(tabAll1);
				tabAll1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
				OnDestroyView.unbindViewDrawable(tabAll2);
				tabAll2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
				tabAll2.setTextColor(Color.parseColor("#282425"));
			}

			gTabState = ALL_LIST_STATE;

			gCurrentSearh = "";
			gCurrentFilterCategory = "";
			gCurrentFilterPoints = -1;
			gCurrentFilterCenter = "";
			gCurrentFilterMode = "all";
			gCurrentFilterSponsor = "";
			// The only tab method that keeps a place filter. The no-argument overload below clears
			// it.
			gCurrentFilterPlace = pCurrentFilterPlace;
			layoutTextSearch.setVisibility(View.GONE);
			replaceListFragment("");
		}
	}
	// All
	private void gotoAllListView() {
		// Used by the All tab, cancel search and the "all" mode. It always clears the place.
		if (gTabState != ALL_LIST_STATE) {
			marketPlace_3_fragment_tab_menu_tab.setVisibility(View.VISIBLE);

			resetTab();

			// Tab color
			if (ThemesUtil.gTheme == 1) {
				OnDestroyView.unbindViewDrawable(tabAll1);
				tabAll1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
				OnDestroyView.unbindViewDrawable(tabAll2);
				tabAll2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
				tabAll2.setTextColor(Color.parseColor("#282425"));				
			}
			else if (ThemesUtil.gTheme == 2) {
				OnDestroyView.unbindViewDrawable(tabAll1);
				tabAll1.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue1);
				OnDestroyView.unbindViewDrawable(tabAll2);
				tabAll2.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue2);
				tabAll2.setTextColor(Color.parseColor("#bebebe"));
			}
			else {
				OnDestroyView.unbindViewDrawable(tabAll1);
				tabAll1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
				OnDestroyView.unbindViewDrawable(tabAll2);
				tabAll2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
				tabAll2.setTextColor(Color.parseColor("#282425"));
			}

			gTabState = ALL_LIST_STATE;

			gCurrentSearh = "";
			gCurrentFilterCategory = "";
			gCurrentFilterPoints = -1;
			gCurrentFilterCenter = "";
			gCurrentFilterMode = "all";
			gCurrentFilterSponsor = "";
			gCurrentFilterPlace = "";
			layoutTextSearch.setVisibility(View.GONE);
			replaceListFragment("");

		}
	}

	// Search
	private void gotoSearchListView(String keyword) {

		// There is no state guard, so each call rebuilds the list even when a search is already
		// showing, letting a new keyword replace the old one.
		resetTab();

		// Tab color
		if (ThemesUtil.gTheme == 1) {
			OnDestroyView.unbindViewDrawable(tabAll1);
			tabAll1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
			OnDestroyView.unbindViewDrawable(tabAll2);
			tabAll2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
			tabAll2.setTextColor(Color.parseColor("#282425"));				
		}
		else if (ThemesUtil.gTheme == 2) {
			OnDestroyView.unbindViewDrawable(tabAll1);
			tabAll1.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue1);
			OnDestroyView.unbindViewDrawable(tabAll2);
			tabAll2.setBackgroundResource(R.drawable.bz_back_border_market_tab_blue2);
			tabAll2.setTextColor(Color.parseColor("#bebebe"));
		}
		else {
			OnDestroyView.unbindViewDrawable(tabAll1);
			tabAll1.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange1);
			OnDestroyView.unbindViewDrawable(tabAll2);
			tabAll2.setBackgroundResource(R.drawable.bz_back_border_market_tab_orange2);
			tabAll2.setTextColor(Color.parseColor("#282425"));
		}


		// The All tab is highlighted, but the state is SEARCH_LIST_STATE, so a later tap on All
		// still passes its guard.
		gTabState = SEARCH_LIST_STATE;

		// Every filter is cleared, including the keyword itself. A later onStart then matches no
		// branch and leaves the results in place.
		gCurrentSearh = "";
		gCurrentFilterCategory = "";
		gCurrentFilterPoints = -1;
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "";
		gCurrentFilterSponsor = "";
		gCurrentFilterPlace = "";
		layoutTextSearch.setVisibility(View.VISIBLE);
		// For keyword "shoes" the caption reads the market_result_search_by string, a space, then
		// "shoes".
		tvSearchCaption.setText(getActivity().getString(R.string.market_result_search_by) + " " + keyword);
		replaceListFragment(keyword);



	}

	// Nearby
	private void gotoNearByListView() {
		// No tab is highlighted for this list: resetTab greys all four and none is restyled.
		if (gTabState != NEARBY_LIST_STATE) {

			resetTab();

			gTabState = NEARBY_LIST_STATE;

			gCurrentSearh = "";
			gCurrentFilterCategory = "";
			gCurrentFilterPoints = -1;
			// The center is kept, since the nearby list is built from it.
			gCurrentFilterMode = "";
			gCurrentFilterSponsor = "";
			gCurrentFilterPlace = "";
			// The caption bar stays visible here with the nearby text instead of a keyword.
			layoutTextSearch.setVisibility(View.VISIBLE);
			tvSearchCaption.setText(getActivity().getString(R.string.market_nearby));
			replaceListFragment("");

		}
	}

	// Sponsor
	private void gotoSponsorListView() {
		// Unlike the other list methods, this one leaves gCurrentSearh as it is.
		if (gTabState != SPONSOR_LIST_STATE) {

			resetTab();

			gTabState = SPONSOR_LIST_STATE;

			gCurrentFilterCategory = "";
			gCurrentFilterPoints = -1;
			gCurrentFilterCenter = "";
			gCurrentFilterMode = "";
			// The sponsor filter is set to the fixed value "sponsor", whatever value started this
			// list.
			gCurrentFilterSponsor = "sponsor";
			gCurrentFilterPlace = "";
			layoutTextSearch.setVisibility(View.GONE);
			replaceListFragment("");
			
		}
	}
	
	private void replaceListFragment(String keyword) {
		// getFragmentManager returns null when the fragment is not attached. The list is then left
		// unchanged.
		FragmentManager fm = MarketPlaceTabFragment.this.getFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			// A new list fragment replaces whatever is in fragment_content, built from gTabState,
			// the keyword and the current filters. The category name is not passed; it appears
			// only in the caption.
			ft.replace(
					R.idMarketPlace3Fragment.fragment_content, 
					new MarketPlaceListFragment(
							gTabState, 
							keyword,
							gCurrentFilterCategory, 
							gCurrentFilterPoints, 
							gCurrentFilterCenter,
							gCurrentFilterMode,
							gCurrentFilterSponsor,
							gCurrentFilterPlace
					)
			);
			// In the support library, commit throws IllegalStateException if called after the host
			// has saved its state. So this method must run while the fragment is started.
			ft.commit();
		}
	}

	/**
	 * Stores the filters as the constructor does. It then hands off to the matching tab, or
	 * builds the list directly when the mode is not one of the four tab modes.
	 */
	private void gotoLoadCampaign(
			String pFilter_category_id, 
			String pFilter_category_name, 
			long pFilter_points, 
			String pFilter_center,
			String pFilter_mode,
			String pFilter_sponsor,
			String pFilter_location) {

		// pFilter_category_id, pFilter_category_name and pFilter_mode must not be null, since
		// equals is called on each below.
		gCurrentFilterCategory = pFilter_category_id;
		gCurrentFilterPoints = pFilter_points;
		gCurrentFilterCenter = pFilter_center;
		gCurrentFilterMode = pFilter_mode;
		gCurrentFilterSponsor = pFilter_sponsor;
		gCurrentFilterPlace = pFilter_location;

		// Set label
		if (!pFilter_category_name.equals("")) {
			// The label is padded with a space on each side. For "Food" the caption shows " Food
			// ".
			layoutTextSearch.setVisibility(View.VISIBLE);
			tvSearchCaption.setText(" " + pFilter_category_name + " ");
		}		

		// For a tab mode, the tab method takes over, overwriting the filters stored above and
		// building its own list.
		if (pFilter_mode.equals("free_ads")) {
			gotoFreeListView();
		}
		else if (pFilter_mode.equals("draw")) {
			gotoDrawListView();
		}
		else if (pFilter_mode.equals("deal")) {
			gotoDealListView();
		}
		else if (pFilter_mode.equals("all")) {
			gotoAllListView();
		}
		else {
			// An empty or unknown mode lands here. The list gets the arguments as passed,
			// and the current gTabState, which may be 0.
			FragmentManager fm = MarketPlaceTabFragment.this.getFragmentManager();
			// No tab is highlighted on this path unless the caller did so first.
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(
						R.idMarketPlace3Fragment.fragment_content, 
						new MarketPlaceListFragment(
								gTabState, 
								"",
								pFilter_category_id, 
								pFilter_points, 
								pFilter_center,
								pFilter_mode, 
								pFilter_sponsor,
								pFilter_location
						)
				);
				ft.commit();
			}
		}

		// A tab method cleared the category and points set above. Put them back, with the label,
		// and rebuild the list with them.
		if (!pFilter_category_id.equals(gCurrentFilterCategory)) {
			// For example, with category "c1", points 500 and mode "deal", gotoDealListView sets
			// the category to "" and points to -1 and builds a list. "c1" differs from "", so the
			// list is built again with "c1" and 500. Center, sponsor and place stay as the tab
			// method left them. On the else path the category is unchanged, so no second build
			// happens.
			gCurrentFilterCategory = pFilter_category_id;
			gCurrentFilterPoints = pFilter_points;
			if (!pFilter_category_name.equals("")) {
				layoutTextSearch.setVisibility(View.VISIBLE);
				tvSearchCaption.setText(" " + pFilter_category_name + " ");
			}
			replaceListFragment("");
		}
	}

	public Integer getTabState() {
		// The int state is boxed on return. Callers get 0 when no list is chosen.
		return gTabState;
	}

	private void resetTabState() {
		// Only clears the state. Tab styling and filters are left for the caller to reset.
		gTabState = 0;
	}

	private void resetTab() {
		// Every tab gets the neutral background, and below each label gets the grey color,
		// whatever the theme.
		OnDestroyView.unbindViewDrawable(tabFree1);
		tabFree1.setBackgroundResource(R.drawable.bz_back_border_market_tab1);
		OnDestroyView.unbindViewDrawable(tabDraw1);
		tabDraw1.setBackgroundResource(R.drawable.bz_back_border_market_tab1);
		OnDestroyView.unbindViewDrawable(tabDeal1);
		tabDeal1.setBackgroundResource(R.drawable.bz_back_border_market_tab1);
		OnDestroyView.unbindViewDrawable(tabAll1);
		tabAll1.setBackgroundResource(R.drawable.bz_back_border_market_tab1);

		OnDestroyView.unbindViewDrawable(tabFree2);
		tabFree2.setBackgroundResource(R.drawable.bz_back_border_market_tab2);
		OnDestroyView.unbindViewDrawable(tabDraw2);
		tabDraw2.setBackgroundResource(R.drawable.bz_back_border_market_tab2);
		OnDestroyView.unbindViewDrawable(tabDeal2);
		tabDeal2.setBackgroundResource(R.drawable.bz_back_border_market_tab2);
		OnDestroyView.unbindViewDrawable(tabAll2);
		tabAll2.setBackgroundResource(R.drawable.bz_back_border_market_tab2);

		tabFree2.setTextColor(Color.parseColor("#bebebe"));
		tabDraw2.setTextColor(Color.parseColor("#bebebe"));
		tabDeal2.setTextColor(Color.parseColor("#bebebe"));
		tabAll2.setTextColor(Color.parseColor("#bebebe"));
	}

	/************ Get Point (POINT) ************/
	private void getPointFromServer() {
		// The login token is sent as a query parameter on the profile point endpoint.
		String url = LibConst.API_URL_BUZZEBEES + "api/profile/me/point?token=" + LibUserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext());
		// No state object is needed, since the listener reads everything it uses from the response
		// and LibUserLogin.
		HttpCall.RQ_GET(url, new GetPointsListener(), null);
	}

	private class GetPointsListener extends HttpRQListener {

		@Override
		public void onComplete(int response_code, String response_text, Object state) {

			// Responses that arrive after the activity is gone or finishing are ignored.
			if (getActivity() != null && !getActivity().isFinishing()) {
				/* Set response to variable */
				try {
					// The body is expected to be a bare number. For " 1200\n", trimming gives
					// "1200", and 1200 is stored. A body that doesn't parse is logged, and the
					// previously stored balance stays.
					LibUserLogin.SetPoints(getActivity().getApplicationContext(), Long.parseLong(response_text.trim()));
				}
				catch(Exception ex) {
					LogUtil.LogI("buzzebees.markets", "POINT(Exception)=" + ex.getMessage());
				}

				// The handler was created in onCreate on the main thread, so the redraw runs
				// there. It draws whatever balance is stored, even when parsing failed.
				gHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							setPointUI(LibUserLogin.GetPoints(getActivity().getApplicationContext()));												
						}
						catch(Exception ex) {
							LogUtil.LogI("buzzebees.markets", "POINT(Exception)=" + ex.getMessage());
						}
					}
				});
			}
		}
	}

	public void setPointUI(long points) {
		// PointsUtil gets the balance read back from LibUserLogin, together with the nine digit
		// views and two comma views.
		PointsUtil.initialPointUI(
				LibUserLogin.GetPoints(getActivity().getApplicationContext()), 
				imgCash1, 
				imgCash2, 
				imgCash3, 
				imgCash4, 
				imgCash5, 
				imgCash6, 
				imgCash7, 
				imgCash8, 
				imgCash9, 
				imgComma1, 
				imgComma2
		);
	}
}
