/*
 * Entry activity that routes between a splash fragment and ViewPagerActivity, based on stored
 * login data and the Facebook session. initialParam reads PAGE_MODE, a campaign and a GCM message
 * from the intent. onResumeFragments goes straight to ViewPagerActivity when the user can redeem
 * or a Facebook token is stored. Session changes arrive through callback, which UiLifecycleHelper
 * drives from the lifecycle methods, and onSessionStateChange acts on them only while isResumed is
 * true. With PAGE_MODE 48 or 41, a closed session starts one automatic Facebook login instead of
 * showing the splash.
 */
package com.ic.bzbs.aisprivilege.activity;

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

import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.MessageGCM;
import ic.buzzebeeslib.util.OnDestroyView;

import java.util.List;

public class MainActivity extends FragmentActivity {

	private String TAG = MainActivity.class.getName();
	/**
	 * SPLASH indexes fragments; with FRAGMENT_COUNT at 1, the splash is the only managed fragment.
	 */
	private static final int SPLASH = 0;
	private static final int FRAGMENT_COUNT = 1;
	private Fragment[] fragments = new Fragment[FRAGMENT_COUNT];

	/**
	 * Set in onResume and cleared in onPause. It keeps session handling, and the fragment
	 * transactions it makes, to times when the activity is in the foreground.
	 */
	private boolean isResumed = false;
	private UiLifecycleHelper uiHelper;

	/**
	 * Read permissions requested by the automatic login buttons in showFragment.
	 */
	private static final List<String> PERMISSIONS_READ_AIS = AppSetting.Permissons_AIS_Read_List;

	private int gPAGE_MODE = 0;
	private boolean IsAutoLogin = false;
	private MessageGCM paramMessageGCM = null;

	private Campaign paramCampaign;

	/**
	 * UiLifecycleHelper calls this on every session change, and it forwards each one to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			Log.d(TAG, "public void call(Session session, SessionState state, Exception exception) {");
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "public void onCreate(Bundle savedInstanceState) {");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initialParam();

		// Created before setContentView and given every lifecycle call below, so the helper sees
		// resumes, pauses, results and saved state for the session.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		FragmentManager fm = getSupportFragmentManager();
		fragments[SPLASH] = fm.findFragmentById(R.id.splashFragment);

		FragmentTransaction transaction = fm.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
		}
		transaction.commit();
	}

	private void initialParam() {
		Intent intent = getIntent();
		// A missing PAGE_MODE gives 0. That leaves IsAutoLogin false and sends an opened session
		// straight to ViewPagerActivity.
		gPAGE_MODE = intent.getIntExtra("PAGE_MODE", 0);
		paramCampaign = (Campaign) intent.getSerializableExtra("campaign");
		paramMessageGCM = (MessageGCM) intent.getSerializableExtra("messageGCM");

		// page modes 48 and 41 start the Facebook login automatically
		if (gPAGE_MODE == 48) {
			IsAutoLogin = true;
		} else if (gPAGE_MODE == 41) {
			IsAutoLogin = true;
		} else {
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
		
		// Reports app activation to Facebook app events on each resume.
		AppEventsLogger.activateApp(this.getApplicationContext());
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
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDownRet;
		// Back does not just finish this activity. It opens the home screen and then kills the
		// app's own process, and any exception from that is ignored. Every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			try {
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			} catch (Exception e) {

			}
			onKeyDownRet = true;
		} else {
			onKeyDownRet = super.onKeyDown(keyCode, event);
		}
		return onKeyDownRet;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onResumeFragments() {
		Log.d(TAG, "protected void onResumeFragments() {");
		super.onResumeFragments();

		boolean IsCanRedeem = false;
		if (UserLogin.GetCanRedeem(getApplicationContext())) {
			IsCanRedeem = true;
		}
		String tokenFacebook = UserLogin.GetTokenFacebook(getApplicationContext());
		boolean IsLogin = false;
		if (IsCanRedeem) {
			IsLogin = true;
		} else if (tokenFacebook == null || tokenFacebook.equals("")) {
			IsLogin = false;
		} else {
			IsLogin = true;
		}

		if (IsLogin) {
			Intent intent = new Intent(this.getApplicationContext(), ViewPagerActivity.class);
			intent.putExtra("messageGCM", paramMessageGCM);
			// CLEAR_TOP closes any activities above an existing ViewPagerActivity in the task
			// before it is shown.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {

		Log.d(TAG, "onSessionStateChange: state=" + state.toString());
		Log.d(TAG, "onSessionStateChange: isResumed=" + isResumed);
		if (isResumed) {
			FragmentManager manager = getSupportFragmentManager();
			// The count is read once; each popBackStack call queues one pop, so every entry
			// present now is removed.
			int backStackSize = manager.getBackStackEntryCount();
			for (int i = 0; i < backStackSize; i++) {
				manager.popBackStack();
			}

			String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());

			Log.d(TAG, "if (state.equals(SessionState.OPENED)) { BEFORE");
			if (state.equals(SessionState.OPENED_TOKEN_UPDATED) || state.equals(SessionState.OPENED)) {
				Log.d(TAG, "if (state.equals(SessionState.OPENED)) { AFTER");
				showViewPager();
			} else if (state.isClosed()) {

				// Login mode "2" goes to ViewPagerActivity even with a closed Facebook session.
				// Any other mode shows the splash or, for PAGE_MODE 48 or 41, starts the automatic
				// login.
				if (strLoginMode.equals(String.valueOf(2))) {
					Intent intent = new Intent(this.getApplicationContext(), ViewPagerActivity.class);
					intent.putExtra("messageGCM", paramMessageGCM);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					showFragment(SPLASH, false);
				}
			}
		}
	}

	private void showViewPager() {
		Log.d(TAG, "private void showViewPager() {");

		// Stores the access token only for an open session in OPENED or OPENED_TOKEN_UPDATED;
		// every other case stores "".
		Session session = Session.getActiveSession();
		SessionState state = session.getState();
		String tokenFacebook = "";
		if (session == null || !session.isOpened()) {
			tokenFacebook = "";
		} else if (state.equals(SessionState.OPENED_TOKEN_UPDATED) || state.equals(SessionState.OPENED)) {
			tokenFacebook = session.getAccessToken();
		} else {
			tokenFacebook = "";
		}

		UserLogin.SetTokenFacebook(getApplicationContext(), tokenFacebook);

		String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
		// A login mode that is null or empty is set to "1" once a Facebook session has opened.
		if (strLoginMode == null || strLoginMode.equals("")) {
			UserLogin.SetTypeLoginMode(getApplicationContext(), String.valueOf(1));
		}

		// Modes 48 and 41 stay on this activity instead of opening ViewPagerActivity; every other
		// mode starts it with the GCM message.
		if (gPAGE_MODE == 48) {
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE
					&& (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE
					&& (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				int screenLayout = getResources().getConfiguration().screenLayout;
			}
		} else if (gPAGE_MODE == 41) {

		} else {
			Intent intent = new Intent(this.getApplicationContext(), ViewPagerActivity.class);
			intent.putExtra("messageGCM", paramMessageGCM);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		Log.d(TAG, "startActivity(intent);");

	}

	/**
	 * In modes 48 and 41, the first call clears IsAutoLogin and clicks a LoginButton that is never
	 * added to the layout, which starts the Facebook login. Later calls, and every other mode,
	 * show fragments[fragmentIndex] and hide the rest. Example: showFragment(SPLASH, false) with
	 * PAGE_MODE 0 shows fragments[0] without a back stack entry.
	 */
	private void showFragment(int fragmentIndex, boolean addToBackStack) {
		Session session = Session.getActiveSession();
		Log.i(TAG, "gPAGE_MODE " + gPAGE_MODE);
		Log.i(TAG, "session.getState() " + session.getState());
		if (gPAGE_MODE == 48 && IsAutoLogin) {
			IsAutoLogin = false;
			LoginButton authButton = new LoginButton(this);
			authButton.setReadPermissions(PERMISSIONS_READ_AIS);
			authButton.performClick();
		} else if (gPAGE_MODE == 41 && IsAutoLogin) {
			IsAutoLogin = false;
			LoginButton authButton = new LoginButton(this);
			authButton.setReadPermissions(PERMISSIONS_READ_AIS);
			authButton.performClick();
		} else {

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			for (int i = 0; i < fragments.length; i++) {
				if (i == fragmentIndex) {
					transaction.show(fragments[i]);
				} else {
					transaction.hide(fragments[i]);
				}
			}
			if (addToBackStack) {
				transaction.addToBackStack(null);
			}
			transaction.commit();
		}
	}

}
