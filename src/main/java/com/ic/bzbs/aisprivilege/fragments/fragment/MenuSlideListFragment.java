/*
 * Builds the slide-out category menu for the market place screen and turns taps on it into
 * navigation calls on the host MarketPlaceAISActivity. After the activity is created, cached
 * category JSON is drawn at once and a fresh copy is requested from the server; every successful
 * reply goes through ProcessJsonCampaignCategory, which rebuilds gCampaignCategories with fixed
 * rows around the server rows, and then through setCampaignCategoryUI, which redraws the menu.
 * Taps and the search box write the shared gCurrentFilter* fields, the icon and the name, and
 * switchFragment hands them to the activity. Server replies are posted to gHandler so that parsing
 * and view changes run on the thread that created the fragment.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.CampaignCategory;
import com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceAISActivity;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.GPSTracker;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.ic.bzbs.aisprivilege.util.PhoneManagerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuSlideListFragment extends Fragment
{
	private static final String TAG = MenuSlideListFragment.class.getName();
	
	/**
	 * One cache key is used both to read the cached category JSON on start and to write each
	 * successful server reply, so the next start shows the last menu received.
	 */
	private static final String catch_campaign_category_all_name = "campaign_category_all";

	/**
	 * Created in onCreate on the thread that creates the fragment; the HTTP listener and showToast
	 * post their work here so views are touched only from that thread.
	 */
	private Handler gHandler;
	/**
	 * Set only in onCreate and only when the host is MarketPlaceAISActivity;
	 * loadCampaignCategoryCatch calls it when a cached copy exists and is older than 1800.
	 */
	private ConnectionDetector cd;
	private GPSTracker gps;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;	

	private LinearLayout  glayoutMenuCatMarketPlace;
	private EditText 	  gEtTextSearch;
	/**
	 * Replaced with a new list on every parse, never cleared in place; each drawn row keeps its
	 * CampaignCategory as the view tag, so click handlers read the entry that was current when the
	 * row was drawn.
	 */
	private ArrayList<CampaignCategory> gCampaignCategories = new ArrayList<CampaignCategory>();
		
	private double gCurrentLat;
	private double gCurrentLon;

	/**
	 * Filter state handed to the activity by switchFragment(); resetFilter clears these four
	 * strings, while gCurrentCatname and gCurrentIconDrawable are set by each caller just before
	 * switching.
	 */
	private String 		  gCurrentFilterSearch = "";
	private String 		  gCurrentFilterCategory = "";
	private String 		  gCurrentFilterCenter = "";
	private String 		  gCurrentFilterMode = "";
	private String 		  gCurrentCatname = "";
	private Drawable	  gCurrentIconDrawable;

    /**
     * Besides the super call, sets up the handler, the connection check for the known host
     * activity and the analytics tracker used by the menu clicks; all three must exist before the
     * first response or click arrives.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gHandler = new Handler();
        if (getActivity() != null && getActivity() instanceof MarketPlaceAISActivity) {
            MarketPlaceAISActivity ra = (MarketPlaceAISActivity) getActivity();
            cd = new ConnectionDetector(ra);
            final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), getString(R.string.app_name));
            cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        }
        
        mGaInstance = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
		mGaTracker  = mGaInstance.getTracker("UA-00000000-0");
    }

    /**
     * Inflates the menu layout, styles the header and search box, and wires the search box so
     * Enter starts a text search; the category rows are added later by setCampaignCategoryUI into
     * glayoutMenuCatMarketPlace.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	Log.i("LanguageSetting","call from " + TAG);
    	// The language is applied before inflating so the layout's strings resolve in the chosen
    	// language.
    	LanguageSetting.SetLanguage(getActivity().getApplicationContext());
    	View view = inflater.inflate(R.layout.market_place_fragment_tab_menu_slide_ais, null);               
        //font text header
        TextView tvPageHeader = (TextView) view.findViewById(R.id.tvPageHeader_ais);
        // The header view is optional in the layout, so the font is applied only when it is found.
        if (tvPageHeader != null) {
            Typeface font =Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/DSNSKW_.TTF");
            tvPageHeader.setTypeface(font);
        }
        glayoutMenuCatMarketPlace = (LinearLayout) view.findViewById(R.idMarketPlaceFragmentTabAIS.layoutMenuCatMarketPlace_ais);
        gEtTextSearch = (EditText) view.findViewById(R.idMarketPlaceFragmentTabAIS.etTextSearch_ais);
        // Only key-down events are handled, so each press triggers one search rather than one for
        // down and one for up.
        gEtTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("KEYCODE_ENTER","onKey");
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        // This case has no break, so D-pad center falls through and behaves
                        // exactly like Enter.
                        case KeyEvent.KEYCODE_DPAD_CENTER: {
                        }
                        case KeyEvent.KEYCODE_ENTER: {
                            Log.i("KEYCODE_ENTER", "KEYCODE_ENTER");
                            // resetFilter runs first so a search never carries over a category or
                            // mode chosen earlier; only the search text, the search icon and the
                            // text as the title are passed on.
                            resetFilter();
                            MenuSlideListFragment.this.gCurrentFilterSearch = gEtTextSearch.getText().toString().trim();
                            MenuSlideListFragment.this.gCurrentIconDrawable = getResources().getDrawable(R.drawable.icon_search);
                            gCurrentCatname = gCurrentFilterSearch;
                            switchFragment();
                            // The box is cleared only after switchFragment has read the trimmed
                            // text, so the next screen still gets the query.
                            gEtTextSearch.setText("");
                            return true;
                        }
                        default:
                            break;
                    }
                }
                // Other keys and key-up events return false so the EditText still handles normal
                // typing.
                return false;
            }
        });
        //set font text search
        try {
            // A missing or unreadable font asset is only logged; the search box keeps its default
            // typeface.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
            // Applying font
            gEtTextSearch.setTypeface(font);
        }
        catch(Exception e)
        {
            Log.i(TAG,"error := " + e.toString());
        }
        //delete text search
        ImageView imgDeleteTextSearch = (ImageView) view.findViewById(R.idMarketPlaceFragmentTabAIS.imgDeleteTextSearch_ais);
        // Clearing only when the trimmed text is non-empty avoids a needless setText on an already
        // blank box; a box of only spaces is left as it is.
        imgDeleteTextSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!gEtTextSearch.getText().toString().trim().equals(""))
                {
                    gEtTextSearch.setText("");
                }
            }
        });        
    	return view;
    }

    /**
     * Loading starts here rather than in onCreateView because it needs the host activity and the
     * views built there; onResume then requests the server list again.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCampaignCategoryCatch();
    }
    
    /**
     * Draws from the cache first so the menu is filled without waiting for the network, then
     * always asks the server for a fresh list whose reply redraws the menu and rewrites the cache.
     */
    private void loadCampaignCategoryCatch(){
    	String catch_campaign_category_all = LocalFileHelper.readCatchFromSD(catch_campaign_category_all_name);
    	// An empty string from readCatchFromSD means there is no cached copy, so only the network
    	// request is made and the menu stays empty until it answers.
    	if(!catch_campaign_category_all.equals(""))
    	{
    		long getCatchFileAge = LocalFileHelper.getCatchFileAge(catch_campaign_category_all_name);
    		// Both branches parse the cache and request a fresh copy, so the age and connection
    		// check does not change what happens; the check is evaluated only when the age exceeds
    		// 1800.
    		if(getCatchFileAge > 1800L && cd.isConnectingToInternet())
        	{
    			//load in catch and call async url for next update catch
    			ProcessJsonCampaignCategory(catch_campaign_category_all);
    			loadCampaignCategory();
        	}
        	else
        	{
        		ProcessJsonCampaignCategory(catch_campaign_category_all);
        		loadCampaignCategory();
        	}
    	}
    	else
    	{
    		loadCampaignCategory();
    	}
    }

    /**
     * Does nothing unless the host is MarketPlaceAISActivity; otherwise sends an async GET for the
     * sponsor's category menu, and GetCampaignCategoryListener handles the reply.
     */
    private void loadCampaignCategory() {
        if (getActivity() != null && getActivity() instanceof MarketPlaceAISActivity) {
            MarketPlaceAISActivity ra = (MarketPlaceAISActivity) getActivity();
            String url = "";

            // With a non-empty login token the token is added as a query parameter; without one
            // the same request is made anonymously, so the menu loads either way.
            if (UserLogin.GetTokenBuzzeBees(ra) != null && !UserLogin.GetTokenBuzzeBees(ra).equals("")) {
                url = AppSetting.API_URL_BUZZEBEES + "api/campaigncat/full_menu_sponsor?token=" + UserLogin.GetTokenBuzzeBees(ra) + "&catgrp=1&sponsorId=" + AppSetting.SPONSOR_ID + "&visibility=0&has_bzbs=true";
            } else {
                url = AppSetting.API_URL_BUZZEBEES + "api/campaigncat/full_menu_sponsor?catgrp=1&sponsorId=" + AppSetting.SPONSOR_ID + "&visibility=0&has_bzbs=true";
            }

            // The URL can carry the login token, so only the call is logged.
            Log.i(TAG, "(loadCampaignCategory)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaigncat/full_menu_sponsor");
            // The call returns at once; parsing, drawing and caching happen later in
            // GetCampaignCategoryListener.onSuccess.
            BuzzbeesRestClient.get(url, null, new GetCampaignCategoryListener());
        }
    }
    
    /**
     * Builds the menu list from a JSON array and redraws; the final order is home, near by, each
     * server category, my purchases and setting (both only when the phone check passes), logout,
     * and the power_by footer.
     */
    private void ProcessJsonCampaignCategory(String response_text)
    {
    	// A JSONException is swallowed: if the array itself fails to parse, the old list and menu
    	// remain; if one element fails, the field keeps the rows added so far but the menu is not
    	// redrawn.
    	try
    	{
    		if (getActivity() != null)
            {
	    		// Reapplied here because the fixed row labels below are read with getString and
	    		// must match the strings that getImageCatStaticMenuIcon compares against.
	    		LanguageSetting.SetLanguage(getActivity().getApplicationContext());
	    		Log.i(TAG, "response_text "+response_text);
	    		
	    		// Parsed before the list is replaced, so an unparsable reply never clears the
	    		// current menu.
	    		JSONArray jsonArray = new JSONArray(response_text);
	    		gCampaignCategories =  new ArrayList<CampaignCategory>();
	    		//add home
	    		CampaignCategory category0 = new CampaignCategory();
	    		// Fixed rows use Mode "hardcode" and an empty Cat, which setCampaignCategoryUI
	    		// uses to skip the server icon and to pick an icon by name; Cat_Key drives the
	    		// click dispatch.
	    		category0.ID="hardcode7";
	    		category0.Name=getActivity().getString(R.string.menu_setting_label_home);
	    		category0.Mode="hardcode";
	    		category0.Cat="";
	    		category0.Cat_Key = "home";
	    		category0.Count=0;
	    		gCampaignCategories.add(category0);
	    			
	    		//add near by
	    		CampaignCategory category3 = new CampaignCategory();
	    		category3.ID="hardcode2";
	    		category3.Name=getActivity().getString(R.string.menu_setting_label_near_by);
	    		category3.Mode="hardcode";
	    		category3.Cat="";
	    		category3.Cat_Key = "near_by";
	    		category3.Count=0;
	    		gCampaignCategories.add(category3);
	    			
	    		// Each server element becomes one row, in array order, between the two leading
	    		// fixed rows and the trailing ones.
	    		for(int i=0;i<jsonArray.length();i++)
	    		{
	    			JSONObject json_category = jsonArray.getJSONObject(i);
	    			gCampaignCategories.add( new CampaignCategory(json_category));    				
	    		}

                // The my purchases row, and the setting row below, appear only when this phone
                // check returns true; otherwise the menu goes straight from server rows to logout.
                if(PhoneManagerUtil.IsSimAIS(getActivity())) {
                    //add my purchases
                    CampaignCategory category1 = new CampaignCategory();
                    category1.ID = "hardcode1";
                    category1.Name = getActivity().getString(R.string.menu_setting_label_my_purchases);
                    category1.Mode = "hardcode";
                    category1.Cat = "";
                    category1.Cat_Key = "my_purchases";
                    category1.Count = 0;
                    gCampaignCategories.add(category1);
                }

                if(PhoneManagerUtil.IsSimAIS(getActivity()) ) {
                    //add setting
                    CampaignCategory category4 = new CampaignCategory();
                    category4.ID = "hardcode4";
                    category4.Name = getActivity().getString(R.string.menu_setting_label_setting);
                    category4.Mode = "hardcode";
                    category4.Cat = "";
                    category4.Count = 0;
                    category4.Cat_Key = "profile_setting";
                    gCampaignCategories.add(category4);
                }

                //add loggout
                CampaignCategory category5 = new CampaignCategory();
                // Logout is added for every phone, unlike my purchases and setting.
                category5.ID="hardcode5";
                category5.Name=getActivity().getString(R.string.menu_setting_label_logout);
                category5.Mode="hardcode";
                category5.Cat="";
                category5.Count=0;
                category5.Cat_Key="logout";
                gCampaignCategories.add(category5);
    			
    			//add power by
	    		CampaignCategory category2 = new CampaignCategory();
	    		// The footer row has an empty Name and Cat, so no icon is chosen by name;
	    		// setCampaignCategoryUI gives it its own background, icon and the app version
	    		// text.
	    		category2.ID="hardcode6";
	    		category2.Name="";
	    		category2.Mode="hardcode";
	    		category2.Cat="";
	    		category2.Count=0;
	    		category2.Cat_Key="power_by";
	    		gCampaignCategories.add(category2);
	    			
	    		// Redrawn only after the whole list is built, so the menu never shows a
	    		// half-filled list from a successful parse.
	    		setCampaignCategoryUI();
    		}
    	}
    	catch (JSONException je) {}
    }

    /**
     * Runs on every resume, including the first one right after onActivityCreated, so the menu is
     * refreshed from the server whenever the fragment returns to view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Log.i("LanguageSetting", "call from " + TAG);
            LanguageSetting.SetLanguage(getActivity().getApplicationContext());
            loadCampaignCategory();
        }
        // Reports an app activation to the Facebook app events library on each resume.
        AppEventsLogger.activateApp(getActivity(), "000000000000000");
    }
    
    /**
     * Clears the menu container and inflates one row per entry of gCampaignCategories, setting
     * icon, label, background and arrow, then attaches one click handler that dispatches on the
     * row's tag.
     */
    private void setCampaignCategoryUI() {
		int count_menu = 0;
		
		// Old rows are removed first so a redraw after a cache load and a server reply does not
		// show the menu twice.
		if(glayoutMenuCatMarketPlace.getChildCount() > 0)
		{
			glayoutMenuCatMarketPlace.removeAllViews();
		}
		for(int i=0;i<gCampaignCategories.size();i++)
		{
            // Rows are built only while attached to MarketPlaceAISActivity; after detaching, the
            // loop still runs but adds nothing, leaving the container empty.
            if(getActivity() != null && getActivity() instanceof MarketPlaceAISActivity)
            {
                MarketPlaceAISActivity ra = (MarketPlaceAISActivity) getActivity();
                LayoutInflater inflater = ra.getLayoutInflater();
                View vi = inflater.inflate(R.layout.market_place_fragment_category_row_ais, null);
                ImageButton imgCatMenuBackground = (ImageButton) vi.findViewById(R.idMarketPlaceFragmentCategoryAIS.imgCatMenuBackground_ais);
                final SmartImageView imgCatMenuIcon = (SmartImageView)vi.findViewById(R.idMarketPlaceFragmentCategoryAIS.imgCatMenuIcon_ais);
                final TextView tvCatMenuName = (TextView) vi.findViewById(R.idMarketPlaceFragmentCategoryAIS.tvCatMenuName_ais);
                TextView tvCatMenuCount = (TextView) vi.findViewById(R.idMarketPlaceFragmentCategoryAIS.tvCatMenuCount_ais);
                ImageView imgPowerBy = (ImageView)vi.findViewById(R.idMarketPlaceFragmentCategoryAIS.imgPowerBy_ais);
                final ImageView imgCatMenuMenuArrow_ais = (ImageView)vi.findViewById(R.idMarketPlaceFragmentCategoryAIS.imgCatMenuMenuArrow_ais);
                final LinearLayout gLayoutSubCatMenuMain_ais = (LinearLayout) vi.findViewById(R.idMarketPlaceFragmentCategoryAIS.LayoutSubCatMenuMain_ais);
                Typeface font =Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/kit55p.ttf");
                tvCatMenuName.setTypeface(font);
                tvCatMenuCount.setTypeface(font);

                // count_menu rises by one per row, so backgrounds cycle through six images; for
                // example the seventh row has count_menu 6, 6 % 6 = 0, and gets the first
                // background again.
                imgCatMenuBackground.setImageResource(getImageCatMenuBackground(count_menu % 6));

                // Icon choice in order: a non-empty Cat loads the server picture for that category
                // and modify date, falling back to t1_1; else Mode "bzbs" gets its fixed icon;
                // else a non-empty Name picks a local icon by label.
                if(gCampaignCategories.get(i).Cat!=null && !gCampaignCategories.get(i).Cat.equals(""))
                {
                        String url = AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" + gCampaignCategories.get(i).Cat+"/picture/"+ gCampaignCategories.get(i).ModifyDate;
                        Log.i(TAG, "url picture" +url);
                        imgCatMenuIcon.setImageUrl( url
                                , false
                                , 0
                                , true
                                , R.drawable.t1_1
                                , 48
                                , 48);
                }
                else if(gCampaignCategories.get(i).Mode!=null && !gCampaignCategories.get(i).Mode.equals("") && (gCampaignCategories.get(i).Mode.equals("bzbs")))
                {
                    imgCatMenuIcon.setImageResource(R.drawable.icon_cat_menu_mk_bzbs_ais);
                }
                else if(gCampaignCategories.get(i).Name!=null && !gCampaignCategories.get(i).Name.equals(""))
                {
                    imgCatMenuIcon.setImageResource(getImageCatStaticMenuIcon(gCampaignCategories.get(i).Name));
                }
                tvCatMenuName.setText(gCampaignCategories.get(i).Name);

                // The count text stays hidden for both fixed and server rows; only the power_by
                // branch below makes this view visible, to show the version.
                if(gCampaignCategories.get(i).Mode.toLowerCase().equals("hardcode"))
                {
                    tvCatMenuCount.setVisibility(View.GONE);
                }
                else
                {
                    tvCatMenuCount.setText("(" + gCampaignCategories.get(i).Count + ")");
                    tvCatMenuCount.setVisibility(View.GONE);
                }

                // Overrides the background and icon set above, so the footer looks the same
                // whatever its position in the six-image cycle.
                if((gCampaignCategories.get(i).Cat_Key != null && gCampaignCategories.get(i).Cat_Key.equals("power_by")))
                {
                    imgCatMenuBackground.setImageResource(R.drawable.icon_cat_menu_power_by_ais);
                    imgCatMenuIcon.setImageResource(R.drawable.icon_bzbs);
                    imgPowerBy.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        try {
                            // The version name goes into the count view; if the package lookup
                            // fails it is only logged and the view stays hidden.
                            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                            tvCatMenuCount.setText(versionName);
                            tvCatMenuCount.setVisibility(View.VISIBLE);
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.i(TAG, "Can't get versionName:" + e.getMessage());
                        }
                    }


                }

                count_menu++;
                // The tag is the only link from the clicked view back to its category; the shared
                // click handler and doFilterCategory both read it.
                imgCatMenuBackground.setTag(gCampaignCategories.get(i));
                // The arrow shows only for rows with sub-categories, which expand in place when
                // tapped.
                if((gCampaignCategories.get(i).subcats != null) && (gCampaignCategories.get(i).subcats.size() > 0))
                {
                    imgCatMenuMenuArrow_ais.setVisibility(View.VISIBLE);
                }
                else
                {
                    imgCatMenuMenuArrow_ais.setVisibility(View.GONE);
                }

                // One handler per row: power_by ignores taps, a non-empty Cat_Key selects a fixed
                // destination, and rows without one either toggle their sub-category list or
                // filter by their own category.
                imgCatMenuBackground.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        if((CampaignCategory)v.getTag() != null) {
                            CampaignCategory campaignCategory = (CampaignCategory) v.getTag();
                            String catKey = campaignCategory.Cat_Key;

                            // The footer is display-only, so it returns before the current icon
                            // and name are overwritten.
                            if (catKey != null && catKey.equals("power_by")) {
                                return;
                            } else {
                                // The row's icon and label are saved before navigating so the next
                                // screen can show them as its title.
                                gCurrentIconDrawable = imgCatMenuIcon.getDrawable();
                                gCurrentCatname = tvCatMenuName.getText().toString();

                                // Page numbers 1, 2 and 3 go to switchContent(int) for my
                                // purchases, setting and logout; home and mk_bzbs use their own
                                // activity calls, and an unknown non-empty key does nothing.
                                if (catKey != null && !catKey.equals("")) {
                                    if (catKey.equals("my_purchases")) {
                                        mGaTracker.sendView("My Purchases");
                                        switchFragment(1);
                                    } else if (catKey.equals("all")) {
                                        mGaTracker.sendView("Cat ALL");
                                        doFilterALL();
                                    } else if (catKey.equals("home")) {
                                        switchContentDashboard();
                                    } else if (catKey.equals("near_by")) {
                                        mGaTracker.sendView("Cat Near By");
                                        doFilterNearBy();
                                    } else if (catKey.equals("profile_setting")) {
                                        mGaTracker.sendView("Setting List");
                                        switchFragment(2);
                                    } else if (catKey.equals("logout")) {
                                        mGaTracker.sendView("Log Out");
                                        switchFragment(3);
                                    } else if (catKey.equals("mk_bzbs")) {
                                        mGaTracker.sendView("MarketPlace List BzBs");
                                        switchMkBzBs();
                                    }
                                } else {
                                    // Rows with sub-categories act as an accordion toggle and
                                    // never filter themselves; rows without them filter directly.
                                    if ((campaignCategory.subcats != null) && (campaignCategory.subcats.size() > 0)) {
                                        View vi = null;
                                        // An empty sub list means this row is collapsed, so it
                                        // expands; otherwise the else branch collapses it.
                                        if (gLayoutSubCatMenuMain_ais.getChildCount() <= 0) {
                                            //remove all subcate in layout main
                                            for (int l = 0; l < glayoutMenuCatMarketPlace.getChildCount(); l++) {
                                                // Every row's sub list is emptied and its arrow
                                                // reset before expanding, so at most one row is open
                                                // at a time.
                                                vi = (View) glayoutMenuCatMarketPlace.getChildAt(l);
                                                LinearLayout gTemp_LayoutSubCatMenuMain_ais = (LinearLayout) vi.findViewById(R.idMarketPlaceFragmentCategoryAIS.LayoutSubCatMenuMain_ais);
                                                if (gTemp_LayoutSubCatMenuMain_ais.getChildCount() > 0) {
                                                    gTemp_LayoutSubCatMenuMain_ais.removeAllViews();
                                                }
                                                ImageView temp_imgCatMenuMenuArrow_ais = (ImageView) vi.findViewById(R.idMarketPlaceFragmentCategoryAIS.imgCatMenuMenuArrow_ais);
                                                temp_imgCatMenuMenuArrow_ais.setImageResource(R.drawable.icon_cat_menu_arrow_right);
                                            }
                                            // This row's arrow points down only after the others
                                            // are reset, otherwise the loop above would set it
                                            // back to right.
                                            imgCatMenuMenuArrow_ais.setImageResource(R.drawable.icon_cat_menu_arrow_down);
                                            for (int j = 0; j < campaignCategory.subcats.size(); j++) {
                                                CampaignCategory CampaignCategorySubcats = (CampaignCategory) campaignCategory.subcats.get(j);
                                                if (getActivity() != null && getActivity() instanceof MarketPlaceAISActivity) {
                                                    MarketPlaceAISActivity ra = (MarketPlaceAISActivity) getActivity();
                                                    LayoutInflater inflater2 = ra.getLayoutInflater();

                                                    vi = inflater2.inflate(R.layout.market_place_fragment_category_sub_row_ais, null);
                                                    ImageButton imgSubCatMenuBackground = (ImageButton) vi.findViewById(R.id.imgSubCatMenuBackground_ais);
                                                    SmartImageView imgSubCatMenuIcon = (SmartImageView) vi.findViewById(R.id.imgSubCatMenuIcon_ais);
                                                    TextView tvSubCatMenuName = (TextView) vi.findViewById(R.id.tvSubCatMenuName_ais);
                                                    TextView tvSubCatMenuCount = (TextView) vi.findViewById(R.id.tvSubCatMenuCount_ais);

                                                    Typeface font =Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
                                                    tvSubCatMenuName.setTypeface(font);
                                                    tvSubCatMenuCount.setTypeface(font);

                                                    // Sub-rows always use the first background instead
                                                    // of joining the six-image cycle of the main rows.
                                                    imgSubCatMenuBackground.setImageResource(getImageCatMenuBackground(0));

                                                    String url = AppSetting.API_URL_BUZZEBEES + "api/campaigncat/" + CampaignCategorySubcats.Cat + "/picture/" + CampaignCategorySubcats.ModifyDate;
                                                    imgSubCatMenuIcon.setImageUrl(url
                                                            , false
                                                            , 0
                                                            , true
                                                            , R.drawable.t1_1
                                                            , 48
                                                            , 48);
                                                    tvSubCatMenuName.setText(CampaignCategorySubcats.Name);
                                                    tvSubCatMenuCount.setVisibility(View.GONE);

                                                    imgSubCatMenuBackground.setTag(CampaignCategorySubcats);
                                                    gLayoutSubCatMenuMain_ais.addView(vi);

                                                    // A sub-row tap sets the title to the sub-category
                                                    // name and filters by its tag; the icon saved from
                                                    // the parent row is kept.
                                                    imgSubCatMenuBackground.setOnClickListener(new View.OnClickListener() {
                                                        public void onClick(final View v) {
                                                            CampaignCategory category = (CampaignCategory) v.getTag();
                                                            gCurrentCatname = category.Name;
                                                            doFilterCategory(v);
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            // Tapping an open row empties its sub list and turns
                                            // the arrow back, leaving the other rows as they are.
                                            gLayoutSubCatMenuMain_ais.removeAllViews();
                                            imgCatMenuMenuArrow_ais.setImageResource(R.drawable.icon_cat_menu_arrow_right);
                                        }
                                    } else {
                                        // Passes the row view whose tag is the tapped category,
                                        // since doFilterCategory reads the category from the tag.
                                        doFilterCategory(v);
                                    }
                                }
                            }
                        }
                    }
                });
                // Rows are appended in list order, so the menu keeps the order built by
                // ProcessJsonCampaignCategory.
                glayoutMenuCatMarketPlace.addView(vi);
            }
		}
	}
	
	/**
	 * Maps a 0 to 5 position in the six-image cycle to a background drawable; any other value
	 * falls back to the first image.
	 */
	private int getImageCatMenuBackground(int pCount_menu_mod)
	{
		int imgCatMenuBackground = 0;
	    
		switch (pCount_menu_mod) {
		case 0:
			imgCatMenuBackground = R.drawable.icon_cat_menu_1_button_ais;
			break;
		case 1:
			imgCatMenuBackground = R.drawable.icon_cat_menu_2_button_ais;
			break;
		case 2:
			imgCatMenuBackground = R.drawable.icon_cat_menu_3_button_ais;
			break;
		case 3:
			imgCatMenuBackground = R.drawable.icon_cat_menu_4_button_ais;
			break;
		case 4:
			imgCatMenuBackground = R.drawable.icon_cat_menu_5_button_ais;
			break;
		case 5:
			imgCatMenuBackground = R.drawable.icon_cat_menu_6_button_ais;
			break;
		default:
			imgCatMenuBackground = R.drawable.icon_cat_menu_1_button_ais;
			break;
		}
		return imgCatMenuBackground;
	}
	
	/**
	 * Picks a local icon by comparing the row label with the localized menu strings, so it works
	 * only while labels and these strings come from the same language; any other or empty name
	 * gets the all icon.
	 */
	private int getImageCatStaticMenuIcon(String pCatName)
	{
		int imgCatMenuIcon = 0;

		if(pCatName != null && !pCatName.equals(""))
		{
			if(pCatName.equals(getString(R.string.menu_setting_label_my_purchases)))
			{
				imgCatMenuIcon = R.drawable.icon_cat_menu_pur_ais;
			}
			else if(pCatName.equals(getString(R.string.menu_setting_label_all)))
			{
				imgCatMenuIcon = R.drawable.icon_cat_menu_all_ais;
			}
			else if(pCatName.equals(getString(R.string.menu_setting_label_home)))
			{
				imgCatMenuIcon = R.drawable.icon_cat_menu_home_ais;
			}
			else if(pCatName.equals(getString(R.string.menu_setting_label_near_by)))
			{
				imgCatMenuIcon = R.drawable.icon_cat_menu_nearby_ais;
			}
            else if(pCatName.equals(getString(R.string.menu_setting_label_mk_bzbs)))
            {
                imgCatMenuIcon = R.drawable.icon_cat_menu_mk_bzbs_ais;
            }
			else if(pCatName.equals(getString(R.string.menu_setting_label_setting)))
			{
				imgCatMenuIcon = R.drawable.icon_cat_menu_setting_ais;
			}
			else if(pCatName.equals(getString(R.string.menu_setting_label_logout)))
			{
				imgCatMenuIcon = R.drawable.icon_cat_menu_logout_ais;
			}
			else
			{
				imgCatMenuIcon = R.drawable.icon_cat_menu_all_ais;
			}
		}
		else
		{
			imgCatMenuIcon = R.drawable.icon_cat_menu_all_ais;
		}
		return imgCatMenuIcon;
	}
	
	/**
	 * Location lookup is left to the host activity; nothing happens if the host is another
	 * activity or the fragment is detached.
	 */
	private void getLocation()
	{
        if(getActivity() != null && getActivity() instanceof MarketPlaceAISActivity) {
            MarketPlaceAISActivity ra = (MarketPlaceAISActivity) getActivity();
            ra.getLocation();
        }
	}
	
	/**
	 * Unlike the other filters, this neither resets the filter fields nor calls switchFragment; it
	 * only asks the activity for a location.
	 */
	public void doFilterNearBy()
	{		
		getLocation();
	}
	
	/**
	 * Clears every filter and sets mode "all", so the activity receives no search, category or
	 * center, only that mode.
	 */
	private void doFilterALL()
	{
		resetFilter();
		gCurrentFilterMode = "all";
		switchFragment();
	}
	
	/**
	 * Reads the category from the view's tag, sets either the mode (only for Mode "all") or the
	 * category id, sends a screen view, then opens the matching screen.
	 */
	private void doFilterCategory(View v)
	{
		resetFilter();
		CampaignCategory category = (CampaignCategory) v.getTag();
		Log.i(TAG, "category id "+category.ID+"|name := "+category.Name);
		// Only the exact Mode "all" becomes a mode filter; every other category is filtered by its
		// Cat value, which may be empty for rows without one.
		if(category.Mode!=null && !category.Mode.equals("") && (category.Mode.equals("all")))
		{
			gCurrentFilterMode = category.Mode;
		}
		else
		{
			gCurrentFilterCategory = category.Cat;
		}
		
		// Used only for the analytics label: the category wins over the mode, so Cat "12" gives
		// "12", while Mode "all" with an empty Cat gives "all".
		String strName = "";
		if(gCurrentFilterMode != null && !gCurrentFilterMode.equals(""))
		{
			strName= gCurrentFilterMode;
		}
		
		if(gCurrentFilterCategory != null && !gCurrentFilterCategory.equals(""))
		{
			strName= gCurrentFilterCategory;
		}		
		
		mGaTracker.sendView("AIS Category ID "+category.ID+" Name "+strName);

        // Categories in Mode "bzbs" open the separate market screen and ignore the filters set
        // above; all others go through switchFragment.
        if(category.Mode != null && !category.Mode.equals("") && (category.Mode.equals("bzbs")))
        {
            switchMkBzBs();
        }
        else
        {
            switchFragment();
        }
	}
	
	/**
	 * Clears the four filter strings so each new search or filter starts clean; the title and icon
	 * are left for the caller to set.
	 */
	private void resetFilter()
	{
		gCurrentFilterSearch = "";
		gCurrentFilterCategory = "";
		gCurrentFilterCenter = "";
		gCurrentFilterMode = "";
	}
	
	/**
	 * Sends the current filter fields, icon and title to the activity's switchContent, with null
	 * as the last argument; callers must set these fields first.
	 */
	private void switchFragment()
	{
		if(getActivity() != null)
		{
			Log.i(TAG,"gCurrentFilterCenter "+gCurrentFilterCenter);
            if(getActivity()!= null && getActivity() instanceof MarketPlaceAISActivity)
			{
                MarketPlaceAISActivity ra = (MarketPlaceAISActivity) getActivity();
				ra.switchContent(gCurrentFilterSearch, gCurrentFilterCategory, gCurrentFilterCenter, gCurrentFilterMode, gCurrentIconDrawable,gCurrentCatname,null);
			}
		}
	}
	
	/**
	 * Opens a fixed page by number through the activity, with none of the filter fields.
	 */
	private void switchFragment(int pModePage)
	{
		if(getActivity() != null && getActivity() != null && getActivity() instanceof MarketPlaceAISActivity)
		{
            MarketPlaceAISActivity ra = (MarketPlaceAISActivity) getActivity();
            ra.switchContent(pModePage);
		}
	}

    /**
     * Goes to the dashboard screen through the activity; used by the home row.
     */
    private void switchContentDashboard(){
        if(getActivity() != null && getActivity() != null && getActivity() instanceof MarketPlaceAISActivity)
        {
            MarketPlaceAISActivity ra = (MarketPlaceAISActivity) getActivity();
            ra.switchContentDashboard();
        }
    }

    /**
     * Opens the market screen through the activity; used by the mk_bzbs row and by categories in
     * Mode "bzbs".
     */
    private void switchMkBzBs(){
        if(getActivity() != null && getActivity() != null && getActivity() instanceof MarketPlaceAISActivity)
        {
            MarketPlaceAISActivity ra = (MarketPlaceAISActivity) getActivity();
            ra.switchMKBzBs();
        }
    }
	
	/**
	 * Handles the category request: a 200 reply is parsed, drawn and cached on the handler's
	 * thread; any other code, including failures, is logged and otherwise ignored.
	 */
	private class GetCampaignCategoryListener extends AsyncHttpResponseHandler{

	    @Override
	    public void onSuccess(final int response_code, final String response_text) {
	        Log.i("buzzebees.markets", "(GetCampaignCategoryListener|onComplete)response={" + response_code + "}:" + response_text);
	        // Only 200 is accepted; for example the -500 passed in by onFailure matches nothing,
	        // so the menu and cache stay as they were.
	        if (response_code == 200) {
	            // Posted to gHandler so ProcessJsonCampaignCategory and its view changes run on
	            // the thread that created the fragment.
	            gHandler.post(new Runnable() {
	                @Override
	                public void run() {
	                    ProcessJsonCampaignCategory(response_text);
	                    // The reply is cached only after it has been handled, and unchanged, so
	                    // the next start reads the same JSON from the cache.
	                    LocalFileHelper.saveCatchToSD(catch_campaign_category_all_name, response_text);
	                }
	            });
	        }
	    }

	    /**
	     * Logs the error and forwards to onSuccess with -500 so failures share one path, which
	     * only logs since the code is not 200.
	     */
	    @Override
	    public void onFailure(final Throwable error, final String content) {
	        error.printStackTrace();
	        onSuccess(-500, content);
	    }
	}
	
	/**
	 * Posts the toast to gHandler so it can be called from any thread; the fragment must still be
	 * attached when the runnable runs, since it takes the context from getActivity().
	 */
	private void showToast(final String msg)
	{
		gHandler.post(new Runnable() {
		    @Override
		    public void run() {
		    	Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
				toast.show();		    	
		    }
		});
	}	
}
