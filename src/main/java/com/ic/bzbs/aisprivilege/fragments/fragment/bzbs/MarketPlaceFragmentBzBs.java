/*
 * Shows a tabbed marketplace screen whose list area holds a MarketPlacePullToRefreshBzBs child.
 * onCreate reads filter values from the arguments. onStart then picks one list mode (search,
 * category, center, sponsor, mode tab or place) and calls a goto* method. Each goto* method writes
 * gTabState and the gCurrent* filter fields, then calls replaceListFragment, which copies those
 * fields into the child's Bundle. The fields must therefore be written before that call.
 * Separately, onResume fetches the user's point balance over HTTP; GetPointsListener stores it
 * through UserLogin and redraws the digit images on the main thread through gHandler.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.android.AuthBzbsEvents;
import com.facebook.android.PostEvents;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.PhotoViewerActivity;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivity;
import ic.buzzebeeslib.util.ConnectionDetector;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import ic.buzzebeeslib.util.OnDestroyView;
import com.ic.bzbs.aisprivilege.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.PointsUtil;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Retained fragment (see setRetainInstance in onCreate), so onCreate and onDestroy do not run
 * again when the activity is recreated. The filter fields and gTabState live on while onCreateView
 * rebuilds every view reference.
 */
public class MarketPlaceFragmentBzBs extends Fragment {
    private static final String TAG = MarketPlaceFragmentBzBs.class.getName();
    private ProgressDialog gDialog;
    private Handler gHandler;
    private ConnectionDetector cd;

    /**
     * Tab state values, passed to the child list as "TabState"; 0 is used elsewhere in this class
     * to mean no tab is selected.
     */
    public static final int FREE_LIST_STATE = 1;
    public static final int DRAW_LIST_STATE = 2;
    public static final int DEAL_LIST_STATE = 3;
    public static final int ALL_LIST_STATE = 4;
    public static final int SEARCH_LIST_STATE = 5;
    public static final int NEARBY_LIST_STATE = 6;
    public static final int SPONSOR_LIST_STATE = 7;

    /**
     * Starts at 0; gotoFreeListView, gotoDrawListView, gotoDealListView, gotoAllListView,
     * gotoNearByListView and gotoSponsorListView do nothing when it already equals their own
     * state, so resetTabState sets it back to 0 to force the next call to run.
     */
    private int gTabState;

    private RelativeLayout tabFree1;
    private RelativeLayout tabDraw1;
    private RelativeLayout tabDeal1;
    private RelativeLayout tabAll1;
    private TextView tabFree2;
    private TextView tabDraw2;
    private TextView tabDeal2;
    private TextView tabAll2;

    private RelativeLayout layoutTextSearch;
    private TextView tvSearchCaption;
    private ImageView imgCancelSearch;

    /**
     * Digit and comma images for the point balance; they are only filled in by
     * PointsUtil.initialPointUI from setPointUI.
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

    /**
     * Current filters sent to the child list; an empty string means the filter is not set, and
     * gCurrentFilterPoints uses -1 for the same purpose.
     */
    private String gCurrentSearh;
    private String gCurrentFilterCategory;
    private String gCurrentCategoryName;
    private long   gCurrentFilterPoints;
    private String gCurrentFilterCenter;
    private String gCurrentFilterMode;
    private String gCurrentFilterSponsor;
    private String gCurrentFilterPlace;

    private BuzzebeesAuthListener gAuthListener;

    private TextView gTvMyPoint;
    private TextView gTvMyPointClick;
    private ImageView gImgMyPoint;
    private int gSDK_INT = 0;

    private View marketPlace_3_fragment_tab_menu_tab;
    private ImageView img;
    private Bitmap nav;

    /**
     * Root view returned by onCreateView; every other view field is looked up inside it, and it is
     * set to null in onDestroyView.
     */
    private View mLeak;

    /**
     * Gives every filter its empty default; onCreate replaces them with argument values right
     * away.
     */
    public MarketPlaceFragmentBzBs()
    {
        gCurrentSearh = "";
        gCurrentFilterCategory = "";
        gCurrentCategoryName = "";
        gCurrentFilterPoints = -1L;
        gCurrentFilterCenter = "";
        gCurrentFilterMode = "";
        gCurrentFilterSponsor = "";
        gCurrentFilterPlace = "";
        gSDK_INT = 0;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "<!---------------------------------------");
        Log.i(TAG, "1.public void onAttach(Activity activity) {");
        if (activity != null) {
            Log.i(TAG, "  activity = " + activity.getClass().getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "2.public void onCreate(Bundle savedInstanceState) {");

        if (savedInstanceState != null) Log.i(TAG, "  savedInstanceState != null"); else Log.i(TAG, "  savedInstanceState == null");

        // Keeps this instance across activity recreation, so the filter fields below are read from
        // the arguments only once.
        setRetainInstance(true);

        // getArguments() must not be null here. A missing string key yields null, which onStart
        // tests for before each branch.
        gCurrentSearh = getArguments().getString("Keyword");
        gCurrentFilterCategory = getArguments().getString("Filter_category_id");
        gCurrentCategoryName = getArguments().getString("Filter_category_name");
        // getLong returns 0 for a missing key, not the -1 default used for "no points filter"
        // elsewhere in this class.
        gCurrentFilterPoints = getArguments().getLong("Filter_points");
        gCurrentFilterCenter = getArguments().getString("Filter_center");
        gCurrentFilterMode = getArguments().getString("Filter_mode");
        gCurrentFilterSponsor = getArguments().getString("Filter_sponsor");
        gCurrentFilterPlace = getArguments().getString("Filter_location");

        cd = new ConnectionDetector(getActivity());
        gHandler = new Handler();
        gSDK_INT = android.os.Build.VERSION.SDK_INT;
        LanguageSetting.SetLanguage(getActivity().getApplicationContext());

        // Keeps the soft keyboard hidden when this window takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "3.public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {");

        if (savedInstanceState != null) Log.i(TAG, "  savedInstanceState != null"); else Log.i(TAG, "  savedInstanceState == null");

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mLeak = inflater.inflate(R.layout.market_place_3_fragment_tab, container, false);
        marketPlace_3_fragment_tab_menu_tab = mLeak.findViewById(R.idMarketPlace3FragmentTab.marketPlace_3_fragment_tab_menu_tab);

        tabFree1 = (RelativeLayout) mLeak.findViewById(R.idMarketPlace.tabFree1);
        tabDraw1 = (RelativeLayout) mLeak.findViewById(R.idMarketPlace.tabDraw1);
        tabDeal1 = (RelativeLayout) mLeak.findViewById(R.idMarketPlace.tabDeal1);
        tabAll1 = (RelativeLayout) mLeak.findViewById(R.idMarketPlace.tabAll1);
        tabFree2 = (TextView) mLeak.findViewById(R.idMarketPlace.tabFree2);
        tabDraw2 = (TextView) mLeak.findViewById(R.idMarketPlace.tabDraw2);
        tabDeal2 = (TextView) mLeak.findViewById(R.idMarketPlace.tabDeal2);
        tabAll2 = (TextView) mLeak.findViewById(R.idMarketPlace.tabAll2);

        layoutTextSearch = (RelativeLayout) mLeak.findViewById(R.idMarketPlace.layoutTextSearch);
        tvSearchCaption = (TextView) mLeak.findViewById(R.idMarketPlace.tvSearchCaption);
        imgCancelSearch = (ImageView) mLeak.findViewById(R.idMarketPlace.imgCancelSearch);

        imgCash1 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash1);
        imgCash2 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash2);
        imgCash3 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash3);
        imgCash4 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash4);
        imgCash5 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash5);
        imgCash6 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash6);
        imgCash7 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash7);
        imgCash8 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash8);
        imgCash9 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgCash9);
        imgComma1 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgComma1);
        imgComma2 = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgComma2);

        gTvMyPoint = (TextView) mLeak.findViewById(R.idMarketPlace3FragmentTab.tvMyPoint);
        gTvMyPointClick = (TextView) mLeak.findViewById(R.idMarketPlace3FragmentTab.tvMyPointClick);
        gImgMyPoint = (ImageView) mLeak.findViewById(R.idMarketPlace3FragmentTab.imgPoint25x25);

        // Loaded from assets on every onCreateView call; the same face is applied to the tab
        // labels, point labels and search caption.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
        tabAll2.setTypeface(font);
        tabDeal2.setTypeface(font);
        tabDraw2.setTypeface(font);
        tabFree2.setTypeface(font);

        gTvMyPoint.setTypeface(font);
        gTvMyPointClick.setTypeface(font);

        tvSearchCaption.setTypeface(font);


        RelativeLayout LayoutTabMainHeader = (RelativeLayout) mLeak.findViewById(R.idMarketPlace3FragmentTab.LayoutTabMainHeader);
        // Header tap: needs a connection, then a true PhoneManagerUtil.IsSimAIS, then
        // UserLogin.GetCanRedeem. A user who can redeem sees an image in PhotoViewerActivity, with
        // the image picked by locale ("1054" gets the th2x file, anything else the eng2x file).
        // Any other user is sent to AuthLoginActivity with pageMode 0. Failing either earlier
        // check shows a toast instead.
        LayoutTabMainHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    if (PhoneManagerUtil.IsSimAIS(getActivity().getApplicationContext())) {
                        boolean isRegisTerm = false;
                        if (UserLogin.GetCanRedeem(getActivity().getApplicationContext()))
                            isRegisTerm = true;

                        if (isRegisTerm) {
                            Intent intento = new Intent(getActivity().getApplicationContext(), PhotoViewerActivity.class);
                            if (UserLogin.GetLocale(getActivity().getApplicationContext()).equals("1054"))
                                intento.putExtra("image", AppSetting.API_URL_BZBS_BLOB + "buzzebees/ais_point_th2x.jpg");
                            else
                                intento.putExtra("image", AppSetting.API_URL_BZBS_BLOB + "buzzebees/ais_point_eng2x.jpg");
                            startActivity(intento);
                        } else {
                            // The progress dialog is cancelable and kept in gDialog so that
                            // BuzzebeesAuthListener.onAuthEnd can dismiss it once login finishes.
                            gDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
                            Intent gotoregisterpage = new Intent(getActivity(), AuthLoginActivity.class);
                            gotoregisterpage.putExtra("pageMode", 0);
                            startActivity(gotoregisterpage);
                        }

                    } else {
                        showToast(getString(R.string.dialog_serial_label_only_ais));
                    }
                } else {
                    showToast(getString(R.string.message_error_connection));
                }
            }
        });
        // Each tab waits 500 ms through postDelayed on its own view before switching lists. Any
        // exception thrown by the switch is logged instead of reaching the main thread's looper.
        tabFree1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "onClick gotoFreeListView");
                tabFree1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            gotoFreeListView();
                        }
                        catch (Exception ex)
                        {
                            Log.i(TAG, "Error := " + ex.toString());
                        }
                    }
                }, 500);
            }
        });

        tabDraw1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "onClick gotoDrawListView");
                tabDraw1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            gotoDrawListView();
                        }
                        catch (Exception ex)
                        {
                            Log.i(TAG, "Error := " + ex.toString());
                        }
                    }
                }, 500);
            }
        });

        tabDeal1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "onClick gotoDealListView");
                tabDeal1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            gotoDealListView();
                        }
                        catch (Exception ex)
                        {
                            Log.i(TAG, "Error := " + ex.toString());
                        }
                    }
                }, 500);
            }
        });

        tabAll1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "onClick gotoAllListView");
                tabAll1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            gotoAllListView();
                        }
                        catch (Exception ex)
                        {
                            Log.i(TAG, "Error := " + ex.toString());
                        }
                    }
                }, 500);

            }
        });

        // Cancelling a search returns to the All list. The host activity's reset hook is then
        // called only when its class name ends with "MarketPlaceMainBzBsActivity"; the check is a
        // name match, not instanceof. gotoAllListView acts here because search state (5) differs
        // from ALL_LIST_STATE.
        imgCancelSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gotoAllListView();
                if (getActivity().getClass().getName().endsWith("MarketPlaceMainBzBsActivity")) {
                    MarketPlaceMainBzBsActivity marketActivity = (MarketPlaceMainBzBsActivity) getActivity();
                    marketActivity.doResetTextSearch();
                }

            }
        });

        return mLeak;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "4.public void onActivityCreated(Bundle savedInstanceState) {");

        if (savedInstanceState != null) Log.i(TAG, "  savedInstanceState != null"); else Log.i(TAG, "  savedInstanceState == null");
        // Only a non-null bundle is handed to restoreInstanceState, which reads it without a null
        // guard.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "5.public void onStart() {");

        Log.i(TAG, "onStart #1");
        // Only the first non-empty filter wins, in this order: keyword, category, center, sponsor,
        // mode, place. For example, keyword "" and category "12" take the category branch even if
        // a mode is also set. Because the goto* methods rewrite the fields, a later onStart
        // follows the current state. After a tap on Draw, mode is "draw" and the rest are empty,
        // so gotoDrawListView runs and returns at once because gTabState is already
        // DRAW_LIST_STATE.
        if (gCurrentSearh != null && !gCurrentSearh.equals("")) {
            Log.i(TAG, "onStart #2|gCurrentSearh " + gCurrentSearh);
            gotoSearchListView(gCurrentSearh);
        } else if (gCurrentFilterCategory != null && !gCurrentFilterCategory.equals("")) {
            Log.i(TAG, "onStart #3|gCurrentFilterCategory " + gCurrentFilterCategory);
            // Clearing gTabState first means the tab method that gotoLoadCampaign picks for a
            // known mode is not skipped by its same-state check.
            resetTabState();
            resetTab();
            gotoLoadCampaign(gCurrentFilterCategory, gCurrentCategoryName, gCurrentFilterPoints, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace);
        } else if (gCurrentFilterCenter != null && !gCurrentFilterCenter.equals("")) {
            Log.i(TAG, "onStart #5|gCurrentFilterCenter " + gCurrentFilterCenter);
            String filterCenter = gCurrentFilterCenter;
            gotoNearByListView();
            // The center is kept from before gotoNearByListView; the other arguments are read from
            // the fields after it has rewritten them.
            gotoLoadCampaign(gCurrentFilterCategory, "", -1L, filterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace);
        } else if (gCurrentFilterSponsor != null && !gCurrentFilterSponsor.equals("")) {
            gotoSponsorListView();
            gotoLoadCampaign(gCurrentFilterCategory, "", -1L, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace);
        } else if (gCurrentFilterMode != null && !gCurrentFilterMode.equals("")) {
            Log.i(TAG, "onStart #6|gCurrentFilterMode " + gCurrentFilterMode);
            // Mode strings map to tabs as "all", "draw", "free_ads" and "deal"; any other value
            // leaves the list unchanged.
            if (gCurrentFilterMode.equals("all")) {
                Log.i(TAG, "onStart #7");
                gotoAllListView();
            } else if (gCurrentFilterMode.equals("draw")) {
                Log.i(TAG, "onStart #8");
                gotoDrawListView();
            } else if (gCurrentFilterMode.equals("free_ads")) {
                Log.i(TAG, "onStart #9");
                gotoFreeListView();
            } else if (gCurrentFilterMode.equals("deal")) {
                Log.i(TAG, "onStart #10");
                gotoDealListView();
            }
        } else if (gCurrentFilterSponsor != null && !gCurrentFilterSponsor.equals("")) {
            Log.i(TAG, "onStart #11|gCurrentFilterSponsor " + gCurrentFilterSponsor);
            resetTab();
            gotoLoadCampaign(gCurrentFilterCategory, "", -1L, gCurrentFilterCenter, gCurrentFilterMode, gCurrentFilterSponsor, gCurrentFilterPlace);
        } else if (gCurrentFilterPlace != null && !gCurrentFilterPlace.equals("")) {
            Log.i(TAG, "onStart #12|gCurrentFilterPlace " + gCurrentFilterPlace);
            // Uses the overload that keeps the place value in gCurrentFilterPlace and sends it on
            // in the child's Bundle.
            gotoAllListView(gCurrentFilterPlace);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "6.public void onResume() {");

        // One BuzzebeesAuthListener is kept until onDestroy. Every resume registers it again, once,
        // since other screens clear all listeners as they pause; its callbacks refresh points,
        // show dialogs or dismiss gDialog.
        if (gAuthListener == null) {
            gAuthListener = new BuzzebeesAuthListener();
        }
        AuthBzbsEvents.removeAuthListener(gAuthListener);
        AuthBzbsEvents.addAuthListener(gAuthListener);

        // Points are requested only when online, IsSimAIS is true and GetCanRedeem is true. When
        // offline, only the connection toast is shown.
        if (cd.isConnectingToInternet()) {

            if (PhoneManagerUtil.IsSimAIS(getActivity().getApplicationContext())) {
                boolean isRegisTerm = false;
                if (UserLogin.GetCanRedeem(getActivity().getApplicationContext()))
                    isRegisTerm = true;

                if (isRegisTerm) {
                    getPointFromServer();
                }
            }

        }
        else
        {
            showToast(getString(R.string.message_error_connection));
        }

        gSDK_INT = android.os.Build.VERSION.SDK_INT;
        AppEventsLogger.activateApp(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "7.public void onPause() {");

        // Post listeners are cleared each time the fragment leaves the foreground.
        PostEvents.clearPostListener();
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i(TAG, "8.public void onStop() {");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "9.public void onDestroyView() {");
        // References under layout_main are unbound only while the fragment is still attached to an
        // activity.
        if (getActivity()!=null) {
            Log.i(TAG, "onDestroy|getActivity() != null");
            OnDestroyView.unbindReferences(this, R.id.layout_main);
        }
        else
        {
            Log.i(TAG, "onDestroy|getActivity() == null");
        }
        Log.i(TAG, "onDestroyView");
        // The root view is dropped here, but the child view fields keep their references until
        // onDestroy.
        mLeak = null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "10.public void onDestroy() {");

        Log.i(TAG, "onDestroy");

        if (gAuthListener != null) {
            AuthBzbsEvents.removeAuthListener(gAuthListener);
            gAuthListener = null;
        }

        // Cancels pending BuzzbeesRestClient requests for this activity, passing true as the
        // interrupt flag.
        BuzzbeesRestClient.cancelRequests(getActivity(), true);
        gHandler = null;
        // Fields return to their constructor defaults and the views become null; the goto* methods
        // use these views, so they must not run after this point.
        gTabState = 0;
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
        gCurrentSearh = "";
        gCurrentFilterCategory = "";
        gCurrentCategoryName = "";
        gCurrentFilterPoints = -1L;
        gCurrentFilterCenter = "";
        gCurrentFilterMode = "";
        gCurrentFilterSponsor = "";
        gCurrentFilterPlace = "";

        gDialog = null;
        img = null;
        nav = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.i(TAG, "11.public void onDetach() {");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.i(TAG, "public void onSaveInstanceState(Bundle savedInstanceState) {");

        if (savedInstanceState != null) Log.i(TAG, "  savedInstanceState != null"); else Log.i(TAG, "  savedInstanceState == null");

        // Writes a marker key that restoreInstanceState looks for when the fragment is rebuilt.
        savedInstanceState.putBoolean("onSaveInstanceState", true);
    }

    /**
     * Reached only from onActivityCreated with a non-null bundle; it checks for the marker key
     * written by onSaveInstanceState.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");


        if (savedInstanceState != null) Log.i(TAG, "  savedInstanceState != null"); else Log.i(TAG, "  savedInstanceState == null");


        if (savedInstanceState.containsKey("onSaveInstanceState") == true) {

        }
    }


    /**
     * Tab switch pattern: do nothing if already on this tab. Otherwise show the tab menu, return
     * all tabs to unselected, highlight this tab, set the filters, hide the search caption and
     * swap in a new child list. The filter fields must be set before replaceListFragment, which
     * reads them. Each background is cleared through OnDestroyView.unbindViewDrawable before the
     * new one is set.
     */
    private void gotoFreeListView() {
        if (gTabState != FREE_LIST_STATE) {
            marketPlace_3_fragment_tab_menu_tab.setVisibility(View.VISIBLE);
            resetTab();
            OnDestroyView.unbindViewDrawable(tabFree1);
            tabFree1.setBackgroundResource(R.drawable.back_border_market_tab_green1);
            OnDestroyView.unbindViewDrawable(tabFree2);
            tabFree2.setBackgroundResource(R.drawable.back_border_market_tab_green2);
            gTabState = FREE_LIST_STATE;

            gCurrentSearh = "";
            gCurrentFilterCategory = "";
            gCurrentFilterPoints = -1L;
            gCurrentFilterCenter = "";
            // "free_ads" is the mode string that onStart and gotoLoadCampaign map back to this
            // tab.
            gCurrentFilterMode = "free_ads";
            gCurrentFilterSponsor = "";
            gCurrentFilterPlace = "";

            layoutTextSearch.setVisibility(View.GONE);
            replaceListFragment("");
        }
    }

    /**
     * Same steps as gotoFreeListView, for the Draw tab with mode "draw".
     */
    private void gotoDrawListView() {
        if (gTabState != DRAW_LIST_STATE) {
            marketPlace_3_fragment_tab_menu_tab.setVisibility(View.VISIBLE);
            resetTab();
            OnDestroyView.unbindViewDrawable(tabDraw1);
            tabDraw1.setBackgroundResource(R.drawable.back_border_market_tab_green1);
            OnDestroyView.unbindViewDrawable(tabDraw2);
            tabDraw2.setBackgroundResource(R.drawable.back_border_market_tab_green2);
            gTabState = DRAW_LIST_STATE;

            gCurrentSearh = "";
            gCurrentFilterCategory = "";
            gCurrentFilterPoints = -1L;
            gCurrentFilterCenter = "";
            gCurrentFilterMode = "draw";
            gCurrentFilterSponsor = "";
            gCurrentFilterPlace = "";

            layoutTextSearch.setVisibility(View.GONE);
            replaceListFragment("");
        }
    }

    /**
     * Same steps as gotoFreeListView, for the Deal tab with mode "deal".
     */
    private void gotoDealListView() {
        if (gTabState != DEAL_LIST_STATE) {
            marketPlace_3_fragment_tab_menu_tab.setVisibility(View.VISIBLE);
            resetTab();
            OnDestroyView.unbindViewDrawable(tabDeal1);
            tabDeal1.setBackgroundResource(R.drawable.back_border_market_tab_green1);
            OnDestroyView.unbindViewDrawable(tabDeal2);
            tabDeal2.setBackgroundResource(R.drawable.back_border_market_tab_green2);
            gTabState = DEAL_LIST_STATE;

            gCurrentSearh = "";
            gCurrentFilterCategory = "";
            gCurrentFilterPoints = -1L;
            gCurrentFilterCenter = "";
            gCurrentFilterMode = "deal";
            gCurrentFilterSponsor = "";
            gCurrentFilterPlace = "";

            layoutTextSearch.setVisibility(View.GONE);
            replaceListFragment("");
        }
    }

    /**
     * All tab variant that keeps the given place filter, used by onStart when only a place was
     * supplied.
     */
    private void gotoAllListView(String pCurrentFilterPlace) {
        if (gTabState != ALL_LIST_STATE) {
            marketPlace_3_fragment_tab_menu_tab.setVisibility(View.VISIBLE);
            resetTab();
            OnDestroyView.unbindViewDrawable(tabAll1);
            tabAll1.setBackgroundResource(R.drawable.back_border_market_tab_green1);
            OnDestroyView.unbindViewDrawable(tabAll2);
            tabAll2.setBackgroundResource(R.drawable.back_border_market_tab_green2);
            gTabState = ALL_LIST_STATE;

            gCurrentSearh = "";
            gCurrentFilterCategory = "";
            gCurrentFilterPoints = -1L;
            gCurrentFilterCenter = "";
            gCurrentFilterMode = "all";
            gCurrentFilterSponsor = "";
            gCurrentFilterPlace = pCurrentFilterPlace;

            layoutTextSearch.setVisibility(View.GONE);
            replaceListFragment("");
        }
    }
    /**
     * All tab variant that clears the place filter; used by tab taps, search cancel and mode
     * "all".
     */
    private void gotoAllListView() {
        if (gTabState != ALL_LIST_STATE) {
            marketPlace_3_fragment_tab_menu_tab.setVisibility(View.VISIBLE);
            resetTab();
            OnDestroyView.unbindViewDrawable(tabAll1);
            tabAll1.setBackgroundResource(R.drawable.back_border_market_tab_green1);
            OnDestroyView.unbindViewDrawable(tabAll2);
            tabAll2.setBackgroundResource(R.drawable.back_border_market_tab_green2);
            gTabState = ALL_LIST_STATE;

            gCurrentSearh = "";
            gCurrentFilterCategory = "";
            gCurrentFilterPoints = -1L;
            gCurrentFilterCenter = "";
            gCurrentFilterMode = "all";
            gCurrentFilterSponsor = "";
            gCurrentFilterPlace = "";

            layoutTextSearch.setVisibility(View.GONE);
            replaceListFragment("");
        }
    }

    /**
     * Not guarded by gTabState, so each search replaces the list even when a search is already
     * shown. The All tab is highlighted, but the state is SEARCH_LIST_STATE. gCurrentSearh is
     * cleared, so a later onStart does not rerun the search; the keyword reaches the child only
     * through the TextSearch argument.
     */
    private void gotoSearchListView(String keyword) {
        resetTab();
        OnDestroyView.unbindViewDrawable(tabAll1);
        tabAll1.setBackgroundResource(R.drawable.back_border_market_tab_green1);
        OnDestroyView.unbindViewDrawable(tabAll2);
        tabAll2.setBackgroundResource(R.drawable.back_border_market_tab_green2);
        gTabState = SEARCH_LIST_STATE;

        gCurrentSearh = "";
        gCurrentFilterCategory = "";
        gCurrentFilterPoints = -1L;
        gCurrentFilterCenter = "";
        gCurrentFilterMode = "";
        gCurrentFilterSponsor = "";
        gCurrentFilterPlace = "";

        layoutTextSearch.setVisibility(View.VISIBLE);
        // Caption is the localized prefix, a space, then the keyword; for example, keyword
        // "coffee" gives the prefix followed by " coffee".
        tvSearchCaption.setText(getActivity().getString(R.string.market_result_search_by) + " " + keyword);
        replaceListFragment(keyword);
    }

    /**
     * Nearby mode highlights no tab and leaves the tab menu visibility as it was; the search bar
     * shows the nearby caption instead.
     */
    private void gotoNearByListView() {
        if (gTabState != NEARBY_LIST_STATE) {
            resetTab();
            gTabState = NEARBY_LIST_STATE;

            gCurrentSearh = "";
            gCurrentFilterCategory = "";
            gCurrentFilterPoints = -1L;
            gCurrentFilterCenter = "";
            gCurrentFilterMode = "";
            gCurrentFilterSponsor = "";
            gCurrentFilterPlace = "";

            layoutTextSearch.setVisibility(View.VISIBLE);
            tvSearchCaption.setText(getActivity().getString(R.string.market_nearby));
            replaceListFragment("");
        }
    }

    /**
     * Sponsor mode keeps gCurrentSearh and sends the fixed sponsor filter "sponsor" to the child
     * list.
     */
    private void gotoSponsorListView() {
        if (gTabState != SPONSOR_LIST_STATE) {
            resetTab();
            gTabState = SPONSOR_LIST_STATE;

            gCurrentFilterCategory = "";
            gCurrentFilterPoints = -1L;
            gCurrentFilterCenter = "";
            gCurrentFilterMode = "";
            gCurrentFilterSponsor = "sponsor";
            gCurrentFilterPlace = "";

            layoutTextSearch.setVisibility(View.GONE);
            replaceListFragment("");
        }
    }

    /**
     * Builds a new child list each time from gTabState and the current filter fields, and replaces
     * whatever sits in fragment_content. If the fragment manager is null (the fragment is not
     * attached), nothing happens. commit() only schedules the swap, which runs on a later
     * main-loop pass.
     */
    private void replaceListFragment(String keyword) {
        FragmentManager manager = getFragmentManager();
        if (manager != null)
        {
            FragmentTransaction ft = manager.beginTransaction();

            Fragment gTabFragment = new MarketPlacePullToRefreshBzBs();

            // The capacity of 8 matches the eight keys put below.
            Bundle bundle = new Bundle(8);
            bundle.putInt("TabState", gTabState);
            bundle.putString("TextSearch", keyword);
            bundle.putString("Filter_category_id", gCurrentFilterCategory);
            bundle.putLong("Filter_points", gCurrentFilterPoints);
            bundle.putString("Filter_center", gCurrentFilterCenter);
            bundle.putString("Filter_mode", gCurrentFilterMode);
            bundle.putString("Filter_sponsor", gCurrentFilterSponsor);
            bundle.putString("Filter_location", gCurrentFilterPlace);

            gTabFragment.setArguments(bundle);
            ft.replace(R.idMarketPlace3Fragment.fragment_content, gTabFragment);
            ft.commit();
        }
    }
    /**
     * Copies the parameters into the filter fields and shows the category name, padded with
     * spaces, when it is non-empty. It then sends a known mode to its tab method, which rewrites
     * the fields and commits the list itself. Any other mode, including "", commits a child built
     * straight from the parameters with the current gTabState.
     */
    private void gotoLoadCampaign(String pFilter_category_id, String pFilter_category_name, long pFilter_points, String pFilter_center, String pFilter_mode, String pFilter_sponsor, String pFilter_location) {
        gCurrentFilterCategory = pFilter_category_id;
        gCurrentFilterPoints = pFilter_points;
        gCurrentFilterCenter = pFilter_center;
        gCurrentFilterMode = pFilter_mode;
        gCurrentFilterSponsor = pFilter_sponsor;
        gCurrentFilterPlace = pFilter_location;

        // pFilter_category_name must be non-null; onStart passes either the category name or "".
        if (!pFilter_category_name.equals(""))
        {
            layoutTextSearch.setVisibility(View.VISIBLE);
            tvSearchCaption.setText(" " + pFilter_category_name + " ");
        }

        if (pFilter_mode.equals("free_ads")) {
            gotoFreeListView();
        }
        else if (pFilter_mode.equals("draw"))
        {
            gotoDrawListView();
        }
        else if (pFilter_mode.equals("deal"))
        {
            gotoDealListView();
        }
        else if (pFilter_mode.equals("all"))
        {
            gotoAllListView();
        }
        else
        {
            // Unknown mode: show the list with the given filters directly
            FragmentManager manager = getFragmentManager();
            if (manager != null)
            {
                FragmentTransaction ft = manager.beginTransaction();
                Fragment gTabFragment = new MarketPlacePullToRefreshBzBs();

                Bundle bundle = new Bundle(8);
                bundle.putInt("TabState", gTabState);
                bundle.putString("TextSearch", "");
                bundle.putString("Filter_category_id", pFilter_category_id);
                bundle.putLong("Filter_points", pFilter_points);
                bundle.putString("Filter_center", pFilter_center);
                bundle.putString("Filter_mode", pFilter_mode);
                bundle.putString("Filter_sponsor", pFilter_sponsor);
                bundle.putString("Filter_location", pFilter_location);

                gTabFragment.setArguments(bundle);
                ft.replace(R.idMarketPlace3Fragment.fragment_content, gTabFragment);
                ft.commit();
            }
        }

        // A tab method cleared the category and points set above. Put them back, with the label,
        // and rebuild the list with them.
        if (!pFilter_category_id.equals(gCurrentFilterCategory)) {
            gCurrentFilterCategory = pFilter_category_id;
            gCurrentFilterPoints = pFilter_points;
            if (!pFilter_category_name.equals("")) {
                layoutTextSearch.setVisibility(View.VISIBLE);
                tvSearchCaption.setText(" " + pFilter_category_name + " ");
            }
            replaceListFragment("");
        }
    }

    /**
     * Boxed copy of gTabState; 0 means no tab has been chosen since the last reset.
     */
    public Integer getTabState() {
        return gTabState;
    }

    /**
     * Forces the next goto* call to run even if it targets the tab already shown.
     */
    private void resetTabState()
    {
        gTabState = 0;
    }
    /**
     * Returns all four tabs to the unselected backgrounds and white labels; it does not touch
     * gTabState, so callers set the state themselves. The colour "#ffffffff" is opaque white in
     * ARGB.
     */
    private void resetTab() {
        OnDestroyView.unbindViewDrawable(tabFree1);
        tabFree1.setBackgroundResource(R.drawable.back_border_market_tab1);
        OnDestroyView.unbindViewDrawable(tabDraw1);
        tabDraw1.setBackgroundResource(R.drawable.back_border_market_tab1);
        OnDestroyView.unbindViewDrawable(tabDeal1);
        tabDeal1.setBackgroundResource(R.drawable.back_border_market_tab1);
        OnDestroyView.unbindViewDrawable(tabAll1);
        tabAll1.setBackgroundResource(R.drawable.back_border_market_tab1);

        OnDestroyView.unbindViewDrawable(tabFree2);
        tabFree2.setBackgroundResource(R.drawable.back_border_market_tab2);
        OnDestroyView.unbindViewDrawable(tabDraw2);
        tabDraw2.setBackgroundResource(R.drawable.back_border_market_tab2);
        OnDestroyView.unbindViewDrawable(tabDeal2);
        tabDeal2.setBackgroundResource(R.drawable.back_border_market_tab2);
        OnDestroyView.unbindViewDrawable(tabAll2);
        tabAll2.setBackgroundResource(R.drawable.back_border_market_tab2);

        tabFree2.setTextColor(Color.parseColor("#ffffffff"));
        tabDraw2.setTextColor(Color.parseColor("#ffffffff"));
        tabDeal2.setTextColor(Color.parseColor("#ffffffff"));
        tabAll2.setTextColor(Color.parseColor("#ffffffff"));
    }


    /**
     * URL is the API base, then the user id path, then the token query. The log keeps only the
     * text before "?token="; indexOf always finds that marker because it is appended just above.
     * GetPointsListener handles the reply.
     */
    private void getPointFromServer() {
        String url = AppSetting.API_URL_BUZZEBEES + "api/profile/" + UserLogin.GetUserId(getActivity().getApplicationContext()) + "/point?token=" + UserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext());
        // The token is left out of the log
        Log.i(TAG,"url getPointFromServer()"+url.substring(0, url.indexOf("?token=")));
        BuzzbeesRestClient.get(url, null, new GetPointsListener());

    }

    /**
     * The digits drawn come from UserLogin.GetPoints, the value GetPointsListener has just stored;
     * the only caller passes that same stored value.
     */
    public void setPointUI(long points) {
        PointsUtil.initialPointUI(UserLogin.GetPoints(getActivity().getApplicationContext()), gTvMyPoint, gTvMyPointClick, gImgMyPoint, imgCash1, imgCash2, imgCash3, imgCash4, imgCash5, imgCash6, imgCash7, imgCash8, imgCash9, imgComma1, imgComma2);
    }

    /**
     * Asks the user to update the app. It does nothing when the fragment has no activity or the
     * activity is finishing, because a Dialog needs a live activity context.
     */
    private void showDialogHasNewVersion(final int pageMode)
    {
        if (getActivity()!=null) {
            if (!getActivity().isFinishing()) {

                final Dialog dialogSerial = new Dialog(getActivity());
                dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSerial.setContentView(R.layout.dialog_login_has_new_version);

                // Size the dialog according to the screen size class
                Window window = null;
                // The screen size class comes from screenLayout masked with
                // SCREENLAYOUT_SIZE_MASK. Large, xlarge and normal screens get 90% of the display
                // width and 70% of its height; for example, 1080×1920 gives 972×1344. Small
                // screens use the full display size.
                if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    window = dialogSerial.getWindow();
                    window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
                } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    window = dialogSerial.getWindow();
                    window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(), window.getWindowManager().getDefaultDisplay().getHeight() * 1);
                } else {
                    window = dialogSerial.getWindow();
                    window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
                }

                TextView tvCondition = (TextView) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.tvCondition);

                Button btnOK = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnOK);
                Button btnClose = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnClose);
                // Close is hidden, so OK is the only button the user sees; the Close listener
                // below stays attached to the hidden button.
                btnClose.setVisibility(View.GONE);

                // A font loading failure is ignored, and the dialog shows with the default
                // typeface.
                try {
                    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
                    tvCondition.setTypeface(font);
                    btnOK.setTypeface(font);
                    btnClose.setTypeface(font);
                } catch (Exception e1) {
                }

                tvCondition.setText(this.getString(R.string.has_new_version_message));

                btnClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogSerial.dismiss();
                        getPointFromServer();
                    }

                });

                btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogSerial.dismiss();

                        String appGooglePlayName = AppSetting.UriPlayStore;
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appGooglePlayName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            // if GooglePlay app not installed
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appGooglePlayName)));
                        }

                    }

                });

                dialogSerial.show();
            }
        }
    }

    /**
     * Expects the reply body to be the point balance as plain number text. The body is trimmed and
     * parsed; a parse failure is logged and the stored points stay as they were. The display is
     * refreshed either way.
     */
    private class GetPointsListener extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int response_code, String response_text) {
            Log.i(TAG,"response_text := " + response_text);
            if (getActivity()!=null) {
                if (!getActivity().isFinishing()) {
                    try
                    {
                        UserLogin.SetPoints(getActivity().getApplicationContext(), Long.parseLong(response_text.trim()));
                    }
                    catch (Exception ex)
                    {
                        Log.i("buzzebees.markets", "POINT(Exception)=" + ex.getMessage());
                    }

                    // The Handler was made in onCreate on the main thread, so this post runs the
                    // UI update there whatever thread delivered the reply.
                    gHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                setPointUI(UserLogin.GetPoints(getActivity().getApplicationContext()));
                            }
                            catch (Exception ex)
                            {
                                Log.i("buzzebees.markets", "POINT(Exception)=" + ex.getMessage());
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            error.printStackTrace();
            // Failures reuse the success path with code -500 and the error body. If that body is
            // not a number, the parse is logged as an exception and the display is redrawn from
            // the stored balance.
            onSuccess(-500, content);
        }
    }

    /**
     * Maps login outcomes to UI actions: refresh points on success, show the close-app, allow-use
     * or new-version dialogs, show a toast on failure, and dismiss the progress dialog at the end.
     */
    private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener {
        @Override
        public void onAuthBegin() {

        }

        @Override
        public void onAuthSucceed(int pageMode, String NFCTasks) {
            // After a successful login, the balance is fetched again so the digit images match the
            // new session.
            getPointFromServer();
        }

        @Override
        public void onAuthBlankVersion() {
            ResumeUtil.showDialogCloseAppication(getString(R.string.app_name), getString(R.string.buzzebees_error_message), getActivity());
        }

        @Override
        public void onAuthNotAllowUse() {
            ResumeUtil.showDialogAllowUse(getString(R.string.app_name), getString(R.string.allow_use_message), getActivity());
        }

        @Override
        public void onAuthHasNewVersion(int pageMode, String NFCTasks) {
            showDialogHasNewVersion(pageMode);
        }


        @Override
        public void onAuthFail(String error) {
            showToast(getString(R.string.dialog_serial_label_only_ais));
        }

        @Override
        public void onAuthEnd() {
            // gDialog is set only by the header tap, so it can still be null when login was
            // started elsewhere.
            if (gDialog != null) {
                gDialog.dismiss();
            }
        }
    }


    /**
     * Posts through gHandler so callers on any thread can show the toast; the activity is read
     * when the runnable runs, not when it is posted.
     */
    private void showToast(final String msg) {
        gHandler.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}
