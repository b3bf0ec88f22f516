/*
 * Sends the user at launch either into a Facebook login flow or straight to a marketplace screen,
 * based on the intent's PAGE_MODE and the stored login mode. onCreate reads the intent extras and
 * hides the single splash fragment. onResumeFragments then shows the splash, forwards to
 * MarketPlaceAISActivity, or replays an already open session through onSessionStateChange.
 * UiLifecycleHelper receives every lifecycle call so that Facebook session changes arrive through
 * the StatusCallback, and isResumed gates them so navigation happens only while the activity is in
 * the foreground.
 */
package com.ic.bzbs.aisprivilege.fragments.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.bean.MessageGCM;
import com.ic.bzbs.aisprivilege.fragments.fragment.bzbs.CampaignDetailBzBsActivity;
import ic.buzzebeeslib.util.OnDestroyView;

import java.util.List;

public class MainActivity extends FragmentActivity {

	private String 					TAG = MainActivity.class.getName();

	private static final List<String>  PERMISSIONS_READ_AIS 	= AppSetting.Permissons_AIS_Read_List;
	/**
	 * Index of the splash fragment; FRAGMENT_COUNT is derived from the last index, so the
	 * fragments array has exactly one slot.
	 */
	private static final int 			SPLASH 	= 0;
	private static final int 			FRAGMENT_COUNT 	= SPLASH + 1;

	/**
	 * Filled from the layout in onCreate; onCreate and showFragment loop over it to show one entry
	 * and hide the rest.
	 */
	private Fragment[] 					fragments 		= new Fragment[FRAGMENT_COUNT];
	/**
	 * True between onResume and onPause; onSessionStateChange ignores session callbacks while it
	 * is false.
	 */
	private boolean						isResumed 		= false;

	private UiLifecycleHelper 			uiHelper;
	
	//GET PARAMETER
	private int 						gPAGE_MODE		= 0;
	private CampaignView 				paramCampaign;
	/**
	 * True only when PAGE_MODE is 48 or 41; showFragment clears it after triggering a login once,
	 * so later resumes do not click the login again.
	 */
	private boolean						IsAutoLogin		= false;
	private MessageGCM 					paramMessageGCM	= null;
	
	private Session.StatusCallback 		callback 	= new Session.StatusCallback() {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "public void onCreate(Bundle savedInstanceState) {");
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which comes later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//DATA INIT
		initialParam();
		
		// The helper gets the saved state so a restored Facebook session is reopened along with
		// the activity.
		uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
	    
		setContentView(R.layout.main);
			
		FragmentManager fm = getSupportFragmentManager();
		// The splash fragment is declared in the layout and looked up by id, so this depends on
		// setContentView having run first.
		fragments[SPLASH] = fm.findFragmentById(R.id.splashFragment);
		
		
		// Every fragment starts hidden; onResumeFragments later decides which one, if any, becomes
		// visible.
		FragmentTransaction transaction = fm.beginTransaction();
		for(int i = 0; i < fragments.length; i++) {
		    transaction.hide(fragments[i]);
		}
		transaction.commit();
		
	}
	
	/**
	 * PAGE_MODE defaults to 0 when the extra is absent, and campaign and messageGCM stay null when
	 * missing. For example, PAGE_MODE 41 sets IsAutoLogin to true, while 0 sets it to false.
	 */
	private void initialParam() {
		Intent i = getIntent();
		gPAGE_MODE = i.getIntExtra("PAGE_MODE", 0);
		
		paramCampaign = (CampaignView) i.getSerializableExtra("campaign");
		paramMessageGCM = (MessageGCM) i.getSerializableExtra("messageGCM");
		
		if(gPAGE_MODE == 48){
			IsAutoLogin = true;
		}else if(gPAGE_MODE == 41){
			IsAutoLogin = true;
		}else{
			IsAutoLogin = false;	
		}
		
		Log.i(TAG, "gPAGE_MODE := " + gPAGE_MODE);
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "public void onResume() {");
		super.onResume();
		uiHelper.onResume();
		isResumed = true;
		
		
		// Logs 'app activate' App Event.
		AppEventsLogger.activateApp(getApplicationContext().getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		isResumed = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Facebook login started from showFragment finish and fire
		// the StatusCallback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		OnDestroyView.unbindReferences(MainActivity.this, R.id.layout_main);
	} 
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back launches the home screen in a new task and then kills this process, returning true
		// so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
		       i.addCategory(Intent.CATEGORY_HOME);
		       i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       startActivity(i);
		       
		      // Any exception from killProcess is swallowed, and the key is still reported as
		      // handled.
		      try{
		        	int id = android.os.Process.myPid();
		         	android.os.Process.killProcess(id);
		         }catch(Exception e){}
		      
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saves the helper's session state alongside the activity's own state.
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResumeFragments() {
		Log.d(TAG, "protected void onResumeFragments() {");
		super.onResumeFragments();
		String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
		Session session = Session.getActiveSession();

	    // An open session replays its current state. Otherwise, login mode "2" either shows the
	    // splash when auto-login is set or forwards to the marketplace. Any other mode shows the
	    // splash.
	    if (session != null && session.isOpened()) {
	        // if the session is already open, try to show the selection fragment
	    	onSessionStateChange(session, session.getState(), null);

	    } else if (strLoginMode.equals(String.valueOf(2))){
	    	if(IsAutoLogin){
	    		showFragment(SPLASH, false); 	
	    		
	    	}else{
	    		Intent intent = new Intent(getApplicationContext(), MarketPlaceAISActivity.class);
				intent.putExtra("messageGCM", paramMessageGCM);
				// CLEAR_TOP reuses an existing MarketPlaceAISActivity in the task and removes
				// activities above it, instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
	    	}
	    	
	    }else{
	        showFragment(SPLASH, false);
	        
	    }
	}
	
	
	/**
	 * Callbacks that arrive while paused are dropped; if the session is still open,
	 * onResumeFragments calls this method again on the next resume.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		 Log.d(TAG, "onSessionStateChange: state=" + state.toString());
		 Log.d(TAG, "onSessionStateChange: isResumed=" + isResumed);
		 
	    if (isResumed) {
	        FragmentManager manager = getSupportFragmentManager();
	        // Get the number of entries in the back stack
	        int backStackSize = manager.getBackStackEntryCount();

	        // Clear the back stack
	        for (int i = 0; i < backStackSize; i++) {
	            manager.popBackStack();
	        }
	        String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
	        // show the main screen once the session is opened or its token was updated
	        Log.d(TAG, "if (state.equals(SessionState.OPENED)) { BEFORE");
	        // Both OPENED and OPENED_TOKEN_UPDATED lead onward; states that are neither open this
	        // way nor closed match no branch and do nothing.
	        if (state.equals(SessionState.OPENED_TOKEN_UPDATED) || state.equals(SessionState.OPENED)) {
	        	Log.d(TAG, "if (state.equals(SessionState.OPENED)) { AFTER");
	        	showViewPager();
	            
	        } else if (state.isClosed()) {
	        	// A closed session under login mode "2" goes to the marketplace; any other mode
	        	// returns to the splash.
	        	if(strLoginMode.equals(String.valueOf(2))){
		        	Intent intent = new Intent(getApplicationContext(), MarketPlaceAISActivity.class);
					intent.putExtra("messageGCM", paramMessageGCM);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
	        	}else{
	        		 showFragment(SPLASH, false);
	        	}
	        	
	        }
	    }
	}
	
	/**
	 * Stores the access token, or an empty string when the session is not open, and sets the login
	 * mode to "1" if none is stored. It then starts the screen chosen by PAGE_MODE.
	 */
	private void showViewPager() {
		Log.d(TAG, "private void showViewPager() {");
		Session session 	= Session.getActiveSession();
		SessionState state	= session.getState();

		String token_facebook = "";
		if (session != null && session.isOpened()) {
			if (state.equals(SessionState.OPENED_TOKEN_UPDATED) || state.equals(SessionState.OPENED)) {
				token_facebook = session.getAccessToken();
			}
	    }
		UserLogin.SetTokenFacebook(getApplicationContext() , token_facebook);
		
		String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
		if(strLoginMode == null || strLoginMode.equals("")){
			UserLogin.SetTypeLoginMode(getApplicationContext(), String.valueOf(1));
		}
		
		Intent intent;
		if(gPAGE_MODE == 48){
			// For mode 48 the target depends on the screen size bucket. Xlarge and large screens
			// open MarketPlaceDetailAISActivity, while normal and small screens open
			// MarketPlaceDetailNewAISActivity. An undefined size matches no branch, and nothing
			// starts.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				
				intent = new Intent(getApplicationContext(), MarketPlaceDetailAISActivity.class);
				intent.putExtra("campaign", paramCampaign);
				intent.putExtra("PAGE_MODE", 48);
				startActivity(intent);
			}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				
				intent = new Intent(getApplicationContext(), MarketPlaceDetailAISActivity.class);
				intent.putExtra("campaign", paramCampaign);
				intent.putExtra("PAGE_MODE", 48);
				startActivity(intent);
			}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				intent = new Intent(getApplicationContext(), MarketPlaceDetailNewAISActivity.class);
				intent.putExtra("campaign", paramCampaign);
				intent.putExtra("PAGE_MODE", 48);
				startActivity(intent);
			}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				intent = new Intent(getApplicationContext(), MarketPlaceDetailNewAISActivity.class);
				intent.putExtra("campaign", paramCampaign);
				intent.putExtra("PAGE_MODE", 48);
				startActivity(intent);
			}
		}else if(gPAGE_MODE == 41){
			
			// Mode 41 opens the campaign detail screen with the same campaign extra.
			intent = new Intent(getApplicationContext(), CampaignDetailBzBsActivity.class);
			intent.putExtra("campaign", paramCampaign);
			intent.putExtra("PAGE_MODE", 41);
			startActivity(intent);
			
		}else{
			// Every other mode opens the marketplace, passing the GCM message and using the same
			// CLEAR_TOP flag as onResumeFragments.
			intent = new Intent(getApplicationContext(), MarketPlaceAISActivity.class);
			intent.putExtra("messageGCM", paramMessageGCM);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		Log.d(TAG, "startActivity(intent);");
	}
	
	/**
	 * On the first call in mode 48 or 41 with IsAutoLogin set, this starts a Facebook login
	 * instead of showing a fragment. Every later call shows fragments[fragmentIndex] and hides the
	 * others in one transaction. For example, in mode 48 the first call clicks login and the
	 * second call shows the splash.
	 */
	private void showFragment(int fragmentIndex, boolean addToBackStack) {
		Session session 	= Session.getActiveSession();
		
		Log.i(TAG, "gPAGE_MODE " + gPAGE_MODE);
		Log.i(TAG, "session.getState() " + session.getState());
		
		if(gPAGE_MODE == 48 && IsAutoLogin) {
			IsAutoLogin = false;
			
			// A LoginButton that is never added to the layout gets the read permissions and is
			// clicked in code; the login result returns through onActivityResult and the
			// StatusCallback.
			LoginButton authButton = new LoginButton(this);
			authButton.setReadPermissions(PERMISSIONS_READ_AIS);
			 authButton.performClick();
		}
         else if(gPAGE_MODE == 41 && IsAutoLogin) {
        	 IsAutoLogin = false;
        	
			LoginButton authButton = new LoginButton(this);
			authButton.setReadPermissions(PERMISSIONS_READ_AIS);
			 authButton.performClick();
		}else{
		    FragmentManager fm = getSupportFragmentManager();
		    FragmentTransaction transaction = fm.beginTransaction();
		    for (int i = 0; i < fragments.length; i++) {
		          if (i == fragmentIndex) {
		              transaction.show(fragments[i]);
		          } else {
		              transaction.hide(fragments[i]);
		          }
		    }
		    // Every caller in this class passes false, so the splash is never put on the back
		    // stack.
		    if (addToBackStack) {
		      transaction.addToBackStack(null);
		    }
		    transaction.commit();
		}
	 }
	
}
