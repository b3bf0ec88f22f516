/*
 * Shows a themed detail layout and, when no cached category text is stored, fetches the campaign
 * category menu from the REST API and saves the response body under the key category_platinum.
 * onCreate reads the intent extras, sets up analytics, checks the cache and starts the request.
 * The listener writes the cache only after a 200 reply, so a later launch finds the text and skips
 * the request.
 */
package ic.buzzebeeslib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

public class CampaignListBuzzebees2Activity extends FragmentActivity {
	private String TAG = CampaignListBuzzebees2Activity.class.getName();
	private Handler gHandler;
	private GoogleAnalytics mGaInstance;	
	private Tracker mGaTracker;
	private String paramCatId, paramCatName;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null) {          
        	LogUtil.LogI(TAG,"public void onCreate(Bundle savedInstanceState != null) {");        
        } else {        
        	LogUtil.LogI(TAG,"public void onCreate(Bundle savedInstanceState == null) {");        
    	}
    	
    	// The title feature must be requested before setContentView, and the theme is applied
    	// first so the layout inflates with it.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	ThemesUtil.onActivityCreateSetTheme(this); 
    	setContentView(R.layout.bz_market_place_detail2);
    	
    	gHandler = new Handler();
    	
    	initialParam();
    	
    	//For google analytics
    	mGaInstance = GoogleAnalytics.getInstance ( getApplicationContext() );
    	mGaTracker = mGaInstance.getTracker( "UA-00000000-0" );
    	
    	// Fetch the categories only when no cached copy exists.
    	String lcl_custom_brand = LocalFileHelper.readCatchFromSD("category_platinum", getApplicationContext());
    	// A null or empty read both count as no cache, so an empty stored body would cause a new
    	// request on the next launch.
    	if(lcl_custom_brand == null || lcl_custom_brand.equals("") ){
    		loadCampaignCategory(savedInstanceState);
    	}
	}
	
    @Override
	public void onResume() {
		super.onResume();
		LogUtil.LogI(TAG,"onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.LogI(TAG,"onPause");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.LogI(TAG,"onDestroy");	
		// The content_frame id tells the helper which part of this activity's view tree to work
		// on.
		OnDestroyView.unbindReferences(this, R.id.content_frame);
	}	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Either field stays null when the launching intent carries no such extra.
	 */
	private void initialParam(){
		Intent it = getIntent();
		paramCatId = it.getStringExtra("cat_id");
		paramCatName = it.getStringExtra("cat_name");	
	}
	
	private void loadCampaignCategory(Bundle savedInstanceState){
    	// The base API constant is joined with a fixed path, and the user's locale is appended as
    	// the device_locale query value.
    	String url = LibConst.API_URL_BUZZEBEES + "api/campaigncat/full_menu_ads?device_locale=" + LibUserLogin.GetLocale(getApplicationContext());
    	LogUtil.LogI(TAG,"(loadCampaignCategory)url="+url); 			
    	// No request parameters are sent, and the listener is given the creation bundle.
    	BuzzbeesRestClient.get(url, null, new GetCampaignCategoryListener(savedInstanceState));        
    }
	
	//=====================================================================================
	//	========     Network Listener ==========
	//=====================================================================================
	private class GetCampaignCategoryListener extends AsyncHttpResponseHandler {
	
		private Bundle gSavedInstanceState;
		
		public GetCampaignCategoryListener(Bundle savedInstanceState){
			gSavedInstanceState = savedInstanceState;
		}
		
		@Override
        public void onSuccess(final int response_code, final String response_text) {
            
			LogUtil.LogI(TAG,"(GetCampaignCategoryListener|onComplete)response={" + response_code + "}:" + response_text);
		           
            // Only a 200 is cached. Any other code, including the -500 from onFailure, leaves the
            // cache untouched, so the next launch tries again.
            if(response_code == 200){ 
            	
            	// Saving is posted to the UI thread rather than run in the response callback.
            	runOnUiThread(new Runnable() {	
     			@Override
                     public void run() { 
            		 LocalFileHelper.saveCatchToSD("category_platinum", response_text, getApplicationContext());
     			
     			}});
            	
            }
        }
        
		@Override
        public void onFailure(Throwable error, String content) {                
			error.printStackTrace();
            // Failures are routed through onSuccess with a code of -500, so they share its
            // logging, and the code fails the 200 check, so nothing is saved.
            onSuccess(-500,content);
        }
		
	}
	private void showToast(final String msg) {
		gHandler.post(new Runnable() {
		public void run() {
			Toast toast = Toast.makeText(CampaignListBuzzebees2Activity.this, msg, Toast.LENGTH_LONG);
			toast.show();
		}});
	}
}
