/*
 * Hosts a search box and a row of tab images above a content area, and fills that area with a new
 * PlaceListFragment whenever the tab or the search changes. The page mode and campaign given to
 * the constructor pick the first view once the activity exists: mode 80 goes to the branch state,
 * and any other mode goes to the places tab. Tab taps, Enter in the search box and the clear icon
 * all end in replaceListFragment. That method reads the shared fields gTabState, the search text,
 * gParamPAGE_MODE and gParamCampaign as they are at that moment. Each goto method acts only when
 * gTabState differs from its own state, so tapping the current tab again does nothing.
 */
package ic.buzzebeeslib.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.async.PostEvents;

/**
 * <h1>PlaceTabFragment</h1>
 */
public class PlaceTabFragment extends Fragment{

    /**
     * Values for gTabState, each passed to PlaceListFragment as the kind of list to show.
     */
    public static final int NEAR_BY_LIST_STATE		= 1;
    public static final int PLACES_LIST_STATE			= 2;
    public static final int DEALS_LIST_STATE = 3;
    public static final int TOP_REVIEWS_LIST_STATE  = 4;
    public static final int BRANCH_LIST_STATE = 5;

    private static final String TAG = PlaceTabFragment.class.getName();

    private final String LOGCATLC 		= "buzzebees.places.fragment.lc";

    private ImageView imgDeleteTextSearch;
    private EditText etTextSearch;

    private RelativeLayout tabNearBy1,tabPlaces1,tabDeals1,tabTopReviews1;
    private ImageView imgNearBy,imgPlaces,imgDeals,imgTopReviews;

    /**
     * Current list state, one of the constants above; it is 0 before the first tab is chosen and
     * again after onDestroy, and 0 matches no constant, so the first goto call never skips.
     */
    private int gTabState;

    /**
     * Page mode and campaign handed to every PlaceListFragment; set by the two-argument
     * constructor and again by the two-argument goto methods, while the no-argument constructor
     * leaves them at 0 and null, which sends onActivityCreated to the places tab.
     */
    private int gParamPAGE_MODE;
    private Campaign gParamCampaign;
    /**
     * Root view returned from onCreateView; set to null in onDestroyView so the fragment no longer
     * holds the view once it is gone.
     */
    private View mLeak;

    public PlaceTabFragment(){
    }

    public PlaceTabFragment(int pParamPAGE_MODE, Campaign pParamCampaign){
        gParamPAGE_MODE 	= pParamPAGE_MODE;
        gParamCampaign		= pParamCampaign;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so the constructor arguments and
        // gTabState stay in these fields instead of being lost to a fresh no-argument instance.
        setRetainInstance(true);
        // Keeps the soft keyboard closed when the window is shown, so the search field does not
        // open it on entry.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if(savedInstanceState != null){
            restoreInstanceState(savedInstanceState);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        mLeak = inflater.inflate(R.layout.bz_place_fragment_tab, container, false);

        etTextSearch		= (EditText)mLeak.findViewById(R.idPlaces3FragmentTab.etTextSearch);
        imgDeleteTextSearch	= (ImageView)mLeak.findViewById(R.idPlaces3FragmentTab.imgDeleteTextSearch);
        tabNearBy1          = (RelativeLayout)mLeak.findViewById(R.idPlaces3FragmentTab.tabNearBy1);
        tabPlaces1          = (RelativeLayout)mLeak.findViewById(R.idPlaces3FragmentTab.tabPlaces1);
        tabDeals1           = (RelativeLayout)mLeak.findViewById(R.idPlaces3FragmentTab.tabDeals1);
        tabTopReviews1      = (RelativeLayout)mLeak.findViewById(R.idPlaces3FragmentTab.tabTopReviews1);
        imgNearBy           = (ImageView)mLeak.findViewById(R.idPlaces3FragmentTab.imgNearBy);
        imgPlaces           = (ImageView)mLeak.findViewById(R.idPlaces3FragmentTab.imgPlaces);
        imgDeals            = (ImageView)mLeak.findViewById(R.idPlaces3FragmentTab.imgDeals);
        imgTopReviews       = (ImageView)mLeak.findViewById(R.idPlaces3FragmentTab.imgTopReviews);
        // A missing or unreadable font asset is swallowed, and the search field then keeps its
        // default typeface.
        try{

            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
            etTextSearch.setTypeface(font);
        }catch(Exception e){

        }

        etTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down counts, so one Enter reloads the list once; returning true
                // consumes it, while the matching key-up and every other key return false and
                // reach the field as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            LogUtil.LogI(TAG, "onClick etTextSearch");
                            replaceListFragment();
                            return true;
                    }
                }
                return false;
            }
        });

        imgDeleteTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.LogI(TAG, "onClick imgDeleteTextSearch");
                // Clearing first means the rebuilt list gets an empty query; the tab state is left
                // as it is.
                etTextSearch.setText("");
                replaceListFragment();
            }
        });

        this.imgNearBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.LogI(TAG, "onClick gotoFreeListView");
                gotoNearByListView();
            }
        });

        this.imgPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.LogI(TAG, "onClick gotoDrawListView");
                gotoPlacesListView();
            }
        });

        this.imgDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.LogI(TAG, "onClick gotoDealListView");
                gotoDealsListView();
            }
        });

        this.imgTopReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.LogI(TAG, "onClick gotoAllListView");
                gotoTopReviewsListView();
            }
        });

        return mLeak;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the views the goto methods touch already exist. Example:
        // mode 80 with campaign c goes through gotoDealsListView(80, c) to gotoBranchListView,
        // sets state 5, hides the tab row and shows PlaceListFragment(5, search text, 80, c).
        super.onActivityCreated(savedInstanceState);
        // page mode 80 opens the deals (branch) view
        if(gParamPAGE_MODE == 80){
            gotoDealsListView(gParamPAGE_MODE, gParamCampaign);
        }else{
            gotoPlacesListView(gParamPAGE_MODE, gParamCampaign);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        PostEvents.clearPostListener();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(getActivity() != null){
            // Unbinding is done only while an activity is still attached.
            OnDestroyView.unbindReferences(this, R.id.layout_main);
        }
        mLeak = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Back to 0, the value that matches none of the list states.
        gTabState 			= 0;

        gParamPAGE_MODE		= 0;
        gParamCampaign		= null;

        etTextSearch 			= null;
        imgDeleteTextSearch 	= null;

        tabNearBy1          = null;
        tabPlaces1          = null;
        tabDeals1           = null;
        tabTopReviews1      = null;
        imgNearBy           = null;
        imgPlaces           = null;
        imgDeals            = null;
        imgTopReviews       = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Marks the bundle with the key that restoreInstanceState checks for.
        savedInstanceState.putBoolean("onSaveInstanceState", true);
    }


    private void restoreInstanceState(Bundle savedInstanceState){

        if(savedInstanceState.containsKey("onSaveInstanceState")){

        }
    }

    /**
     * Stores the arguments before delegating, so replaceListFragment, reached through the
     * no-argument gotoPlacesListView, reads the new values.
     */
    private void gotoPlacesListView(int pParamPAGE_MODE, Campaign pParamCampaign){
        gParamPAGE_MODE 	= pParamPAGE_MODE;
        gParamCampaign		= pParamCampaign;
        gotoPlacesListView();
    }

    private void gotoDealsListView(int pParamPAGE_MODE, Campaign pParamCampaign){
        gParamPAGE_MODE 	= pParamPAGE_MODE;
        gParamCampaign		= pParamCampaign;
        gotoBranchListView();
    }

    /**
     * Calls hideTab after resetTab and sets no tab image; the state guard keeps a repeated call
     * from rebuilding the list.
     */
    private void gotoBranchListView(){

        if(gTabState != BRANCH_LIST_STATE){

            resetTab();
            hideTab();
            gTabState = BRANCH_LIST_STATE;
            replaceListFragment();
        }

    }

    private void gotoNearByListView(){

        if(gTabState != NEAR_BY_LIST_STATE){

            resetTab();

            // The tab image is set only while attached, because the call takes the application
            // context from the activity.
            if(getActivity() != null){
                BBUtil.setImageResource(imgNearBy, R.drawable.t1_1, getActivity().getApplicationContext());
            }

            gTabState = NEAR_BY_LIST_STATE;
            replaceListFragment();
        }

    }

    private void gotoPlacesListView(){

        if(gTabState != PLACES_LIST_STATE){
            resetTab();

            if(getActivity() != null){
                BBUtil.setImageResource(imgPlaces, R.drawable.t1_1, getActivity().getApplicationContext());
            }
            gTabState = PLACES_LIST_STATE;
            replaceListFragment();
        }
    }

    private void gotoDealsListView(){

        if(gTabState != DEALS_LIST_STATE){
            resetTab();
            if(getActivity() != null){
                BBUtil.setImageResource(imgDeals, R.drawable.t1_1, getActivity().getApplicationContext());
            }
            gTabState = DEALS_LIST_STATE;
            replaceListFragment();
        }
    }

    private void gotoTopReviewsListView(){

        if(gTabState != TOP_REVIEWS_LIST_STATE){
            resetTab();
            if(getActivity() != null){
                BBUtil.setImageResource(imgTopReviews, R.drawable.t1_1, getActivity().getApplicationContext());
            }
            gTabState = TOP_REVIEWS_LIST_STATE;
            replaceListFragment();
            LogUtil.LogI(TAG, "gotoAllListView");
        }
    }

    /**
     * Replace PlaceListFragment
     */
    private void replaceListFragment(){
        // getFragmentManager returns null when the fragment is not attached, and then nothing is
        // replaced. Each call builds a new PlaceListFragment from the current state, search text,
        // page mode and campaign, and commit schedules the swap instead of running it at once.
        // etTextSearch must already be set, so this works only after onCreateView.
        FragmentManager fm = getFragmentManager();
        if(fm != null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.idPlaces3Fragment.fragment_content, new PlaceListFragment(gTabState, etTextSearch.getText().toString(), gParamPAGE_MODE, gParamCampaign));
            ft.commit();
        }
    }

    private void hideTab(){
        // GONE, not INVISIBLE, so the hidden rows take no layout space.
        tabNearBy1.setVisibility(View.GONE);
        tabPlaces1.setVisibility(View.GONE);
        tabDeals1.setVisibility(View.GONE);
        tabTopReviews1.setVisibility(View.GONE);
    }

    /**
     * Ends with all four tab rows gone, because hideTab follows the VISIBLE calls. It then decodes
     * a separate t1_1 bitmap for each of the four tab images, clears each image and sets its new
     * bitmap.
     */
    private void resetTab(){

        tabNearBy1.setVisibility(View.VISIBLE);
        tabPlaces1.setVisibility(View.VISIBLE);
        tabDeals1.setVisibility(View.VISIBLE);
        tabTopReviews1.setVisibility(View.VISIBLE);
        hideTab();

        Bitmap bm_place_near_by_2 	= BitmapFactory.decodeResource(getResources(), R.drawable.t1_1);
        Bitmap bm_place_place_2 		= BitmapFactory.decodeResource(getResources(), R.drawable.t1_1);
        Bitmap bm_place_deals_2 		= BitmapFactory.decodeResource(getResources(), R.drawable.t1_1);
        Bitmap bm_place_top_review_2 	= BitmapFactory.decodeResource(getResources(), R.drawable.t1_1);

        if(imgNearBy != null) imgNearBy.setImageBitmap(null);
        if(imgPlaces != null) imgPlaces.setImageBitmap(null);
        if(imgDeals != null) imgDeals.setImageBitmap(null);
        if(imgTopReviews != null) imgTopReviews.setImageBitmap(null);

        imgNearBy.setImageBitmap(bm_place_near_by_2);
        imgPlaces.setImageBitmap(bm_place_place_2);
        imgDeals.setImageBitmap(bm_place_deals_2);
        imgTopReviews.setImageBitmap(bm_place_top_review_2);

        if(bm_place_near_by_2 != null && bm_place_near_by_2.isRecycled()) bm_place_near_by_2.recycle();
        if(bm_place_place_2 != null && bm_place_place_2.isRecycled()) bm_place_place_2.recycle();
        if(bm_place_deals_2 != null && bm_place_deals_2.isRecycled()) bm_place_deals_2.recycle();
        if(bm_place_top_review_2 != null && bm_place_top_review_2.isRecycled()) bm_place_top_review_2.recycle();
    }

}
