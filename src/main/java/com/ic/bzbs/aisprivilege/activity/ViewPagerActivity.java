/*
 * Hosts a sliding-menu screen whose content frame swaps among dashboard, settings, campaign-list
 * and nearby fragments, keeping the current one in mContent so the back key, state saving and
 * language switching can branch on it. onCreate either restores that fragment or picks one from
 * the "page_name" extra, then inflates the content and menu frames. The menu then drives
 * switchFragmentContent(menuName, ...), which either replaces the fragment or starts another
 * activity, and some entries are first gated on network, SIM and redeem checks. While resumed, a
 * BuzzebeesAuthListener receives auth results and reacts through mHandler after 50 ms: it opens
 * purchasing or settings by pageMode, or shows an update or close dialog. When a stored flag is
 * unset, an intro pager overlays the content until its trailing blank page is reached.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.event.AuthBzbsEvents;
import com.ic.bzbs.aisprivilege.fragment.CampaignListAISFragment;
import com.ic.bzbs.aisprivilege.fragment.CampaignListAISNearbyFragment;
import com.ic.bzbs.aisprivilege.fragment.DashboardFragmentNew;
import com.ic.bzbs.aisprivilege.fragment.MenuSlideListFragment;
import com.ic.bzbs.aisprivilege.fragment.SettingFragment;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;

import ic.buzzebeeslib.fragment.MarketPlaceList3Activity;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.PhoneManagerUtil;
import ic.buzzebeeslib.util.PostAsyncUtil;

public class ViewPagerActivity extends BaseActivity 
{
	/**
	 * Log tag for this activity, holding the fully qualified class name.
	 */
	private String TAG = ViewPagerActivity.class.getName();
	/**
	 * Created in onCreate, so showToast and the auth listener, which post to it, must not run
	 * before onCreate.
	 */
	private Handler mHandler;
	/**
	 * The fragment this activity last put into content_frame; onKeyDown, onSaveInstanceState and
	 * switchLanguageContent all decide what to do from its class.
	 */
	private Fragment mContent;
	/**
	 * Filled from the "uid" and "type" intent extras by initialParam, with defaults when those are
	 * missing or empty.
	 */
	private String gParamUID;
	private String gParamTYPE;
	/**
	 * onAuthEnd dismisses this dialog only when it is non-null.
	 */
	private ProgressDialog gDialog;
	private LinearLayout contentQT;
	/**
	 * Drawable ids of the intro images built by playIntro; the intro pager and its dot row each
	 * have one more entry than this array, for a trailing blank page.
	 */
	Integer[] arrImg;
	/**
	 * Request code that onActivityResult matches before it reads the "action" extra.
	 */
	private int RC_LOGIN = 90;
    public ViewPagerActivity() 
    {
        super(R.string.string_empty);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //Request window feature to prevent displaying the default title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Called before any layout is inflated further down in onCreate.
        LanguageSetting.SetLanguage(this.getApplicationContext());
        // A no-argument Handler binds to the current thread's looper; onCreate runs on the main
        // thread, so posted work runs there too.
        mHandler = new Handler();
        initialParam();
        // restore the content fragment after recreation
        if (savedInstanceState != null) {
			Log.i(TAG, "savedInstanceState != null");
        	mContent = getSupportFragmentManager().getFragment(savedInstanceState,
                    "mContent");
        } else {
			Log.i(TAG, "savedInstanceState == null");
		}
        
        // Used on a fresh start or when no saved fragment came back; only "SettingFragment"
        // selects settings, and any other value or a missing extra gives the dashboard. For
        // example, restartActivity("SettingFragment") relaunches straight into SettingFragment.
        if (mContent == null) {
            String page_name = getIntent().getStringExtra("page_name");
            if (page_name != null && !page_name.equals("")) 
            {
            	if(page_name.equals("SettingFragment"))
            	{
            		 mContent = new SettingFragment();
            	}
            	else
            	{
            		mContent = new DashboardFragmentNew();
            	}
			}
            else
            {
            	mContent = new DashboardFragmentNew();
            }
        }
        
        // set the Above View
        setContentView(R.layout.content_frame);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The class name is used as the tag, matching the tags used by every other replace call in
		// this activity.
		transaction.replace(R.id.content_frame, mContent, mContent.getClass().getName());
		transaction.commit();

        // set the Behind View
        setBehindContentView(R.layout.menu_slide_frame);
        // A new menu fragment is placed on each onCreate, restored or not.
        MenuSlideListFragment menuFragment = new MenuSlideListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();

        // customize the SlidingMenu
        getSlidingMenu().setTouchModeAbove(0);
        
        PostAsyncUtil.StartCheckFileTask(this.getApplicationContext());

    }

	@Override
	public void onResume() 
	{
		super.onResume();
		Log.i(TAG, "onResume");
		// Registered on every resume and cleared on pause, so auth callbacks only reach this
		// activity while it is in the foreground.
		AuthBzbsEvents.addAuthListener(new BuzzebeesAuthListener());
		if(!UserLogin.GetIsPlayingIntro(getApplicationContext()))
    	{
    		// The flag is set before the intro plays, so it will not replay on a later resume even
    		// if the user leaves partway through.
    		UserLogin.SetIsPlayingIntro(getApplicationContext(), true);
    		playIntro();
    	}
	}
    
    @Override
    public void onPause() 
    {
		super.onPause();
		Log.i(TAG, "onPause");
		AuthBzbsEvents.clearAuthListener();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// true means the key is consumed; only the branches that call super can return anything
		// else.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back handling depends on the current fragment: the dashboard first tries to close
			// its notification popup and otherwise asks to exit; the campaign list may return to
			// the dashboard; nearby always returns to the dashboard; any other fragment gets
			// default handling.
			if (mContent != null
					&& mContent.getClass().getName() != null
					&& !mContent.getClass().getName().equals("")) 
			{
				if (mContent.getClass().getName().equals(DashboardFragmentNew.class.getName())) 
				{
					DashboardFragmentNew dashboardFragmentNew = (DashboardFragmentNew) mContent;
					// The exit dialog appears only when closePopupNoti() returns false.
					if(!dashboardFragmentNew.closePopupNoti()) showDialogExit("Do you want to exit?","Click \"Yes\" to exit.");
				}
				else if (mContent.getClass().getName().equals(CampaignListAISFragment.class.getName())) 
				{
					CampaignListAISFragment campaignListAISFragment = (CampaignListAISFragment)mContent;
					// The list is swapped for a new dashboard only when doBack() returns true;
					// otherwise the key is consumed and nothing changes.
					if(campaignListAISFragment.doBack())
					{
						// Returns to a new dashboard with an empty argument bundle, the same way
						// the FEATURED menu entry builds it.
						mContent = new DashboardFragmentNew();
						Bundle bundle = new Bundle();
				    	mContent.setArguments(bundle);
				    	getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.content_frame,mContent, DashboardFragmentNew.class.getName())
							.commit();
					}
				}
				else if (mContent.getClass().getName().equals(CampaignListAISNearbyFragment.class.getName())) 
				{
					mContent = new DashboardFragmentNew();
					Bundle bundle = new Bundle();
					mContent.setArguments(bundle);
					getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame,mContent, DashboardFragmentNew.class.getName())
						.commit();
				}
				else
				{
					// Fragments not listed above fall back to the superclass key handling.
					result = super.onKeyDown(keyCode, event);
				}
			}
			else 
			{
				result = super.onKeyDown(keyCode, event);
			}
		} 
		else 
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment throws when mContent is not currently in the fragment manager. The failure
		// is swallowed, so on recreation onCreate falls back to choosing a fragment from page_name
		// or the dashboard.
		try {
			getSupportFragmentManager().putFragment(outState, "mContent",
					mContent);
		} catch (Exception ex) {
		}
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results carrying the RC_LOGIN request code are inspected.
		if (resultCode == RESULT_OK && requestCode == RC_LOGIN)
		{
			String action = data.getStringExtra("action");
			if(action != null && !action.equals(""))
			{
				if(action.equals("doHelp"))
				{
				}
				else if(action.equals("doPurchasing"))
				{
				}
			}
		}
	}
    
    /**
     * Builds a non-cancelable message dialog from dialog_new_message, with its font loaded from
     * activityContext's assets. Nothing is shown while the activity is finishing, since adding a
     * dialog window to a finishing activity can fail.
     */
    private void showDialogMessage(Context activityContext, String message)
    {
    	if (!isFinishing()) 
		{
				final Dialog dialogMessage = new Dialog(this);
				dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogMessage.setContentView(R.layout.dialog_new_message);
				dialogMessage.setCancelable(false);
				
				TextView tvHeader = (TextView) dialogMessage.findViewById(R.id.tvHeader);
				TextView tvMessage = (TextView) dialogMessage.findViewById(R.id.tvMessage);
				Button btnClose = (Button) dialogMessage.findViewById(R.id.btnOK);
						
				// The typeface is created from assets again on each call and applied to the
				// header, the message and the button.
				Typeface font = Typeface.createFromAsset(activityContext.getAssets(), "fonts/kit55p.ttf");
				tvHeader.setTypeface(font);
				tvMessage.setTypeface(font);
				btnClose.setTypeface(font);
				tvMessage.setText(message);
				btnClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{                			
						dialogMessage.dismiss();
					}
				});
				dialogMessage.show();
				
		}
    }
    
    private void initialParam()
	{
		Intent intent = getIntent();
		gParamUID = intent.getStringExtra("uid");
		gParamTYPE = intent.getStringExtra("type");
		
		// Defaults used for null or empty extras: uid becomes "me()" and type becomes "user".
		if(gParamUID == null || gParamUID.equals("")) gParamUID = "me()";
		if(gParamTYPE == null || gParamTYPE.equals("")) gParamTYPE = "user";
	}   
    
    /**
     * Non-cancelable exit confirmation: Yes sends the user to the home screen and then kills this
     * process, No only closes. Any failure while building it is logged instead of thrown.
     */
    private void showDialogExit(String header, String message)
    {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(header);
			builder.setMessage(message).setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
			            	// Home is launched first so the task is moved to the background before
			            	// the process ends.
			            	Intent intent = new Intent(Intent.ACTION_MAIN);
			                intent.addCategory(Intent.CATEGORY_HOME);
			                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                startActivity(intent);
			                try 
	        	        	{
	        	        		int pid = android.os.Process.myPid();         
	        	        		// killProcess on this app's own pid ends it at once, so nothing
	        	        		// after this line runs in the Yes handler.
	        	        		android.os.Process.killProcess(pid);
	        	        	} 
	        	        	catch (Exception e)
	        	        	{}
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {			
			Log.i("buzzebees.login", "Unable to showDialogHasNewVersion():" + e.getMessage());
		}
	}
    
    @Override
	public void onDestroy() 
	{
		super.onDestroy();
		OnDestroyView.unbindReferences(this, R.id.content_frame);
		Log.i(TAG, "onDestroy");
		AuthBzbsEvents.removeAuthListener(new BuzzebeesAuthListener());
	}

	/**
	 * Replaces the content without adding to the back stack and records the fragment as mContent.
	 * showContent is posted 100 ms later rather than called directly.
	 */
	public void switchFragmentContent(Fragment fragment, String FragmentTag)
	{
		Log.i(TAG, "switchFragmentContent()#1");
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, FragmentTag).commit();	
		
		final Handler h = new Handler();  
		h.postDelayed(new Runnable() 
		{
		    public void run()
		    {
		    	getSlidingMenu().showContent();
		
		    }
		}, 100); 
	
	}
	/**
	 * Same as the two-argument version, except the replace is added to the back stack under
	 * addToBackStackTag. executePendingTransactions runs the commit synchronously, so the new
	 * fragment is in place before the menu closes.
	 */
	public void switchFragmentContent(Fragment fragment, String FragmentTag, String addToBackStackTag)
	{
		Log.i(TAG, "switchFragmentContent()#2");
		mContent = fragment;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, mContent, FragmentTag);
		transaction.addToBackStack(addToBackStackTag);
		transaction.commit();
		getSupportFragmentManager().executePendingTransactions();
		final Handler h = new Handler();  
		h.postDelayed(new Runnable() 
		{
		    public void run()
		    {
		    	getSlidingMenu().showContent();
		
		    }
		}, 100);	
	}
	
	public void switchLanguageContent()
	{
		// Acts only when the dashboard is current: it is replaced by a new instance, and any other
		// fragment is left as is.
		if (mContent != null
				&& mContent.getClass().getName() != null
				&& !mContent.getClass().getName().equals("")
				&&mContent.getClass().getName().equals(DashboardFragmentNew.class.getName())) 
		{
			mContent = new DashboardFragmentNew();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, DashboardFragmentNew.class.getName()).commit();	

			final Handler h = new Handler();  
			h.postDelayed(new Runnable() 
			{
			    public void run()
			    {
			    	getSlidingMenu().showContent();
			
			    }
			}, 100);
		
		}
	}
	
	/**
	 * Dispatches a menu choice by its name, and menuName must be non-null because equals is called
	 * on it. catId and menuCaption are used only by NEARBY and CAT, as the "cat" and "cat_name"
	 * arguments. SEARCH, LINE, POWERED_BY, LOADING and unknown names change nothing apart from the
	 * shared steps at the start and end.
	 */
	public void switchFragmentContent(String menuName, String menuCaption, String catId)
	{
		Bundle bundle = new Bundle();
		// Every menu choice resets the touch mode to 0, undoing the 2 that switchHideMenu sets.
		getSlidingMenu().setTouchModeAbove(0);
		
		if (menuName.equals("SEARCH"))
		{
		}
		else if (menuName.equals("FEATURED"))
		{
			mContent = new DashboardFragmentNew();
	    	mContent.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, DashboardFragmentNew.class.getName()).commit();
		}
		else if (menuName.equals("NEARBY"))
		{
			mContent = new CampaignListAISNearbyFragment();
			bundle.putString("cat", catId);
    		bundle.putString("cat_name", menuCaption);
			mContent.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, CampaignListAISNearbyFragment.class.getName()).commit();
		}
		else if (menuName.equals("LINE"))
		{
		}
		else if (menuName.equals("POINT_ZONE"))
		{
			// The library configuration is initialised before starting the library's marketplace
			// activity.
			AppSetting.InitialLibBuzzebeesConfig(this.getApplicationContext());	
			Intent intent = new Intent(getApplicationContext(), MarketPlaceList3Activity.class);
			startActivity(intent);
		}
		else if (menuName.equals("REDEMPTION"))
		{
			// REDEMPTION gating: no connection shows a connection-error toast, and a failed SIM
			// check shows the SIM-only toast. Otherwise a user who can redeem opens
			// PurchasingListActivity, and anyone else goes to AuthLoginActivity with pageMode 17.
			// onAuthSucceed maps 17 back to PurchasingListActivity.
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			if(cd.isConnectingToInternet())
			{
				if(PhoneManagerUtil.IsSimAIS(getApplicationContext()))
				{
					// Only mirrors UserLogin.GetCanRedeem; the same pattern repeats in the SETTING
					// and AUTH branches.
					boolean IsCanRedeem = false;
					if(UserLogin.GetCanRedeem(getApplicationContext()))
					{
						IsCanRedeem = true;
					}
					
					if(IsCanRedeem)
					{
						Intent intent = new Intent(getApplicationContext(), PurchasingListActivity.class);
		        		startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(getApplicationContext(), AuthLoginActivity.class);
		    			intent.putExtra("pageMode", 17);
		    			startActivity(intent);
					}
				}
				else
				{
					showToast(getString(R.string.dialog_serial_label_only_ais));
				}
			}
			else
			{
				showToast(getString(R.string.message_error_connection));
			}
		}
		else if (menuName.equals("SETTINGXXX"))
		{
			mContent = new SettingFragment();
			mContent.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, SettingFragment.class.getName()).commit();
		}
		else if (menuName.equals("SETTING"))
		{
			// The same gate as REDEMPTION, but success shows SettingFragment and the login uses
			// pageMode 18, which onAuthSucceed and the update dialog map back to SettingFragment.
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			if(cd.isConnectingToInternet())
			{
				if(PhoneManagerUtil.IsSimAIS(getApplicationContext()))
				{
					boolean IsCanRedeem = false;
					if(UserLogin.GetCanRedeem(getApplicationContext()))
					{
						IsCanRedeem = true;
					}
					
					if(IsCanRedeem)
					{
						mContent = new SettingFragment();
						mContent.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, SettingFragment.class.getName()).commit();
					}
					else
					{
						Intent intent = new Intent(getApplicationContext(), AuthLoginActivity.class);
		    			intent.putExtra("pageMode", 18);
		    			startActivity(intent);
					}
				}
				else
				{
					showToast(getString(R.string.dialog_serial_label_only_ais));
				}
			}
			else
			{
				showToast(getString(R.string.message_error_connection));
			}
		}
		else if (menuName.equals("AUTH"))
		{
			// The check order differs here: a user who can redeem gets the sign-out dialog without
			// any SIM check. Otherwise the SIM is checked before login with pageMode 19, a value
			// that neither onAuthSucceed nor the update dialog acts on.
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			if(cd.isConnectingToInternet())
			{
				boolean IsCanRedeem = false;
				if(UserLogin.GetCanRedeem(getApplicationContext()))
				{
					IsCanRedeem = true;
				}
				
				if(IsCanRedeem)
				{
					showDialogSignOut(getString(R.string.auth_signout_header), getString(R.string.auth_signout));
				}
				else
				{
					if(PhoneManagerUtil.IsSimAIS(getApplicationContext()))
					{
						Intent intent = new Intent(getApplicationContext(), AuthLoginActivity.class);
				    	intent.putExtra("pageMode", 19);
				    	startActivity(intent);
					}
					else
					{
						showToast(getString(R.string.dialog_serial_label_only_ais));
					}
				}
			}
			else
			{
				showToast(getString(R.string.message_error_connection));
			}
		}
		else if (menuName.equals("AUTHXXX"))
		{
			showDialogSignOut(getString(R.string.auth_signout_header), getString(R.string.auth_signout));
		}
		else if (menuName.equals("POWERED_BY"))
		{
		}
		else if (menuName.equals("LOADING"))
		{
			
		}
		else if (menuName.equals("CAT"))
		{
			mContent = new CampaignListAISFragment();
			bundle.putString("cat", catId);
    		bundle.putString("cat_name", menuCaption);
			mContent.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, CampaignListAISFragment.class.getName()).commit();
		}
		// Runs for every menuName, including branches that started another activity or did
		// nothing.
		final Handler h = new Handler();  
		h.postDelayed(new Runnable() 
		{
		    public void run()
		    {
		    	getSlidingMenu().showContent();
		
		    }
		}, 100);
	}
	
	/**
	 * Reuses the launching intent, so earlier extras carry over; a null or empty pageName keeps
	 * whatever page_name the intent already had. The activity finishes, and the relaunched
	 * onCreate picks its fragment from page_name.
	 */
	public void restartActivity(String pageName)
	{
		Intent intent = getIntent();
		if(pageName != null && !pageName.equals(""))intent.putExtra("page_name", pageName);
		this.finish();
		startActivity(intent);
	}
	
	public void switchFragmentDashboard()
	{
		getSlidingMenu().setTouchModeAbove(0);
		// Unlike switchFragmentContent, these direct switch methods do not post showContent
		// afterward.
		mContent = new DashboardFragmentNew();
    	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, DashboardFragmentNew.class.getName()).commit();
	}
	
	public void switchFragmentSetting()
	{
		getSlidingMenu().setTouchModeAbove(0);
		mContent = new SettingFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, SettingFragment.class.getName()).commit();
	}
	
	/**
	 * Despite the name, this opens CampaignListAISFragment with a "center" argument built from
	 * Java's double-to-string. For example, lat 13.75 and lon 100.5 give "13.75,100.5".
	 */
	public void switchFragmentListNearby(double lat, double lon)
	{
		getSlidingMenu().setTouchModeAbove(0);
		mContent = new CampaignListAISFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("center", lat+","+lon);
    	mContent.setArguments(bundle);
    	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, CampaignListAISFragment.class.getName()).commit();
	}
	
	public void switchFragmentListByPlace(String placeKey, String placeName)
	{
		// Opens a separate activity with the place key and name as extras; mContent and the
		// content frame are untouched.
		Intent intent = new Intent(getApplicationContext(), CampaignListAISFragmentActivity.class);
		intent.putExtra("place_key", placeKey);
		intent.putExtra("place_name", placeName);
		startActivity(intent);
	}
	
	public void switchFragmentMapNearby()
	{
		getSlidingMenu().setTouchModeAbove(0);
		mContent = new CampaignListAISNearbyFragment();
    	Bundle bundle = new Bundle();
    	mContent.setArguments(bundle);
    	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, CampaignListAISNearbyFragment.class.getName()).commit();
	}
	
	public void switchHideMenu()
	{
		// Sets touch mode 2 and then closes the menu; the next menu choice or direct switch resets
		// the mode to 0.
		getSlidingMenu().setTouchModeAbove(2);
		
		final Handler h = new Handler();  
		h.postDelayed(new Runnable() 
		{
		    public void run()
		    {
		    	getSlidingMenu().showContent();
		
		    }
		}, 100);
	}
	public void switchFragmentMarketSearch(String pKeyWord)
	{
		getSlidingMenu().setTouchModeAbove(0);
		mContent = new CampaignListAISFragment();
    	Bundle bundle = new Bundle();
    	// The keyword is passed to the campaign list as its "search" argument.
    	bundle.putString("search", pKeyWord);
    	mContent.setArguments(bundle);
    	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, CampaignListAISFragment.class.getName()).commit();
		
		final Handler h = new Handler();  
		h.postDelayed(new Runnable() 
		{
		    public void run()
		    {
		    	getSlidingMenu().showContent();
		
		    }
		}, 100);
	}
	public void doResetMarketSearch()
	{
	}
	/**
	 * Non-cancelable sign-out confirmation: the positive button is labelled string_no and only
	 * closes, while the negative button, labelled string_yes, logs out through UserLogin.Logout.
	 */
	private void showDialogSignOut(String header, String message)
   	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(header);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				})
				.setNegativeButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						UserLogin.Logout(ViewPagerActivity.this, false);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    public void showToast(final String msg)
    {
		// Posting to mHandler lets callers on any thread show a toast, because it runs on the main
		// looper.
		mHandler.post(new Runnable() 
		{
			public void run() 
			{
				Toast toast = Toast.makeText(ViewPagerActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
    /**
     * Receives auth events while registered between onResume and onPause. Apart from begin and
     * end, each callback defers its work 50 ms on mHandler.
     */
    private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener
	{
    	@Override
    	public void onAuthBegin()
    	{
    		
    	}
    	
		@Override
		public void onAuthSucceed(final int pageMode, final String NFCTasks)
		{
			mHandler.postDelayed(new Runnable() 
			{
	    		public void run() 
	    		{
	    			// 17 and 18 match the pageMode extras sent by the REDEMPTION and SETTING menu
	    			// entries; any other value, such as 19 from AUTH, does nothing.
	    			if(pageMode == 17)
					{
						Intent intent = new Intent(getApplicationContext(), PurchasingListActivity.class);
		        		startActivity(intent);
					}
					else if(pageMode == 18)
					{
						Bundle bundle = new Bundle();
				    	mContent = new SettingFragment();
				    	mContent.setArguments(bundle);
				    	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, SettingFragment.class.getName()).commit();
					}
	    		}
			}, 50);
		}

		@Override
		public void onAuthHasNewVersion(final int pageMode, final String NFCTasks)
		{
			mHandler.postDelayed(new Runnable() 
			{
	    		public void run() 
	    		{
	    			// allowUse true keeps the dialog's close button visible, so the user can
	    			// continue without updating.
	    			showDialogHasNewVersion(pageMode, true);
	    		}
			}, 50);
		}

		@Override
		public void onAuthFail(final String error)
		{
			mHandler.postDelayed(new Runnable() 
			{
	    		public void run() 
	    		{
	    			// An auth failure shows the same message as a failed SIM check.
	    			showToast(getString(R.string.dialog_serial_label_only_ais));
	    		}
			}, 50);
		}

		@Override
		public void onAuthEnd() 
		{
			Log.i(TAG, "public void onAuthEnd() {");
			// Runs directly rather than being posted, so the dialog is dismissed at once.
			if(gDialog != null)gDialog.dismiss();
		}

		@Override
		public void onAuthBlankVersion() 
		{
			mHandler.postDelayed(new Runnable() 
			{
	    		public void run() 
	    		{
	    			// A blank version leads to the close dialog, whose only action is logging out
	    			// and opening the store listing.
	    			showDialogCloseAppication();
	    		}
			}, 50);
		}

		@Override
		public void onAuthNotAllowUse() 
		{
			mHandler.postDelayed(new Runnable() 
			{
	    		public void run() 
	    		{
	    			// pageMode 0 together with a hidden close button leaves the store button as
	    			// the only choice.
	    			showDialogHasNewVersion(0, false);
	    		}
			}, 50);
		}
	}
    
    /**
     * Non-cancelable update notice. OK logs out and opens the store listing. Close, shown only
     * when allowUse is true, dismisses the dialog, sets a RESULT_OK result, and after 50 ms
     * continues as onAuthSucceed would for the same pageMode.
     */
    private void showDialogHasNewVersion(final int pageMode, boolean allowUse)
   	{
		if (!isFinishing()) 
		{		
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);
			dialogSerial.setCancelable(false);
			
			// The window is sized by screen size class: small screens use the full display width
			// and height, while normal, large, xlarge and undefined ones use 90% width and 70%
			// height. For example, a 1080x1920 display gives 972x1344.
			if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				Window window = dialogSerial.getWindow();
	    		window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				Window window = dialogSerial.getWindow();
	    		window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			{
				Window window = dialogSerial.getWindow();
	    		window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			}
			else
			{
				Window window = dialogSerial.getWindow();
	    		window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			
			TextView tvCondition = (TextView) dialogSerial.findViewById(R.id.tvCondition);
			Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);
			Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
			if(allowUse)
			{
				btnClose.setVisibility(View.VISIBLE);
			}
			else
			{
				btnClose.setVisibility(View.GONE);
			}
			
			FontUtil.SetFontDefaultOnly(tvCondition, getApplicationContext());
			FontUtil.SetFontDefaultOnly(btnOK, getApplicationContext());
			FontUtil.SetFontDefaultOnly(btnClose, getApplicationContext());
			
			tvCondition.setText(getString(R.string.auth_has_new_version_message));
			
			btnClose.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialogSerial.dismiss();
					Uri uri = Uri.parse("content://someURI");
					Intent intent = new Intent(null, uri);
					// Sets this activity's result to RESULT_OK with an intent carrying a fixed
					// URI; this only has an effect if a caller started this activity for a result.
					setResult(RESULT_OK, intent);
					mHandler.postDelayed(new Runnable() 
					{
			    		public void run() 
			    		{
			    			if(pageMode == 17)
							{
								Intent intent = new Intent(getApplicationContext(), PurchasingListActivity.class);
				        		startActivity(intent);
							}
							else if(pageMode == 18)
							{
								Bundle bundle = new Bundle();
						    	mContent = new SettingFragment();
						    	mContent.setArguments(bundle);
						    	getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, SettingFragment.class.getName()).commit();
							}
			    		}
					}, 50);
				}
				
			});
			btnOK.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialogSerial.dismiss();
					// Logs out before leaving for the store.
					UserLogin.Logout(ViewPagerActivity.this, false);
					String appGooglePlayName = AppSetting.UriPlayStore;
					try
			        {
			        	// Opens the store app for the package id in AppSetting.UriPlayStore; if no
			        	// app handles that scheme, ActivityNotFoundException falls through to the
			        	// web store page.
			        	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ appGooglePlayName)));
			        }
			        catch (ActivityNotFoundException anfe)
			        {
			        	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appGooglePlayName)));
			        }
				}
			});
			dialogSerial.show();
		}  
    }
    
    /**
     * Uses the same layout and sizing as showDialogHasNewVersion, but the close button is always
     * hidden and the error message is shown, so logging out and opening the store is the only way
     * forward.
     */
    private void showDialogCloseAppication()
   	{
		if (!isFinishing()) 
		{		
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);
			dialogSerial.setCancelable(false);
			
			if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				Window window = dialogSerial.getWindow();
	    		window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				Window window = dialogSerial.getWindow();
	    		window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			{
				Window window = dialogSerial.getWindow();
	    		window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			}
			else
			{
				Window window = dialogSerial.getWindow();
	    		window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
			
			TextView tvCondition = (TextView) dialogSerial.findViewById(R.id.tvCondition);
			Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);
			Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
			// Hidden and given no listener, so OK is the only usable button.
			btnClose.setVisibility(View.GONE);
			
			FontUtil.SetFontDefaultOnly(tvCondition, getApplicationContext());
			FontUtil.SetFontDefaultOnly(btnOK, getApplicationContext());
			FontUtil.SetFontDefaultOnly(btnClose, getApplicationContext());
			
			tvCondition.setText(getString(R.string.auth_ais_error_message));

			btnOK.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialogSerial.dismiss();
					UserLogin.Logout(ViewPagerActivity.this, false);
					String appGooglePlayName = AppSetting.UriPlayStore;
					try
			        {
			        	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ appGooglePlayName)));
			        }
			        catch (ActivityNotFoundException anfe)
			        {
			        	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appGooglePlayName)));
			        }
				}
			});
			dialogSerial.show();
		}  
    }
    
    /**
     * Shows the intro overlay above the content. setOnClickListener makes the view clickable even
     * with a null listener, so taps on the overlay do not reach the content below.
     */
    public void playIntro()
    {
    	contentQT = (LinearLayout)findViewById(R.id.contentQT);
		contentQT.setVisibility(View.VISIBLE);
		contentQT.setOnClickListener(null);
		
		final LinearLayout linCircle = (LinearLayout)findViewById(R.id.linCircle);
		LinearLayout.LayoutParams params_circle = new LinearLayout.LayoutParams(GetPixelFromDips(10),GetPixelFromDips(10));//Width,height
        params_circle.setMargins(GetPixelFromDips(3), GetPixelFromDips(3), GetPixelFromDips(3), GetPixelFromDips(3));//l, t, r, b
        // numPage 3 looks up the drawables qt_img1 to qt_img3 by name; getIdentifier returns 0 for
        // any name that is not found.
        int numPage = 3;
		arrImg = new Integer[numPage];
		for(int i = 0;i < numPage;i++)
		{
			int ResID = getResources().getIdentifier("qt_img"+(i+1), "drawable",getPackageName());
			arrImg[i] = ResID;
		}
		
		// One dot per image plus one for the trailing blank page: four dots for three images, with
		// the first marked selected.
		final ImageView[] imgCircle = new ImageView[arrImg.length+1];
		linCircle.removeAllViews();
		for(int i = 0;i < arrImg.length+1;i++)
		{
			imgCircle[i] = new ImageView(getApplicationContext());
			imgCircle[i].setLayoutParams(params_circle);
			imgCircle[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(i == 0)
			{
				imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
			}
			else
			{
				imgCircle[i].setImageResource(R.drawable.rounded_circle);
			}
			linCircle.addView(imgCircle[i]);
		}
		
		final ViewPager pager = (ViewPager) findViewById(R.id.vpQT);
		// ViewPager raises a limit below 1 to 1, so neighbouring pages are still kept.
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(new QTPagerAdapter(arrImg));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
		    public void onPageScrollStateChanged(int state) 
		    {
		    }
		
		    public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) 
		    {
		    }
		
		    public void onPageSelected(int position) 
		    {
		        // With three images, reaching position 3 (the blank page) hides the overlay and
		        // sets the intro flag again.
		        if(position == arrImg.length)
		        {
		        	contentQT.setVisibility(View.GONE);
		        	UserLogin.SetIsPlayingIntro(getApplicationContext(), true);
		        }
		        
		        // Only the image pages' dots are updated; by the time the blank page is reached,
		        // the overlay is already hidden.
		        for(int i = 0;i< arrImg.length;i++)
		        {
		            if (i == position) 
		            {
		                imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
		            }
		            else 
		            {
		                imgCircle[i].setImageResource(R.drawable.rounded_circle);
		            }
		        }
		    }
		
		});
    }
    /**
     * Supplies one page per intro image plus a final page that inflates qt_content with its image
     * hidden, so swiping onto that page closes the intro.
     */
    private class QTPagerAdapter extends PagerAdapter 
	{
		
		/**
		 * Taken from the enclosing activity when the adapter is constructed.
		 */
		private LayoutInflater inflater = ViewPagerActivity.this.getLayoutInflater();
	    private Integer[] arrImg;
	    QTPagerAdapter(Integer[] arrImg)
	    {
	    	this.arrImg = arrImg;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) 
	    {
	    	((ViewPager) container).removeView((View) object);
	    }

	    @Override
	    public void finishUpdate(View container) 
	    {
	    }
	
	    @Override
	    public int getCount() 
	    {
	        // The extra page is the blank one that playIntro's page listener treats as the end of
	        // the intro.
	        return arrImg.length+1;
	    }
	
	    @Override
	    public Object instantiateItem(ViewGroup view, int position) 
	    {	    	
	        // Inflated without attaching, then added by hand at index 0. The returned view is the
	        // key that isViewFromObject and destroyItem receive.
	        View imageLayout = inflater.inflate(R.layout.qt_content, view, false);
	        ImageView imgGiftWelcome = (ImageView) imageLayout.findViewById(R.id.imgGiftWelcome);
	        imgGiftWelcome.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Positions below the array length show their image; only the last position hides it.
			if(position < arrImg.length)
	        {
	        	imgGiftWelcome.setVisibility(View.VISIBLE);
	        	imgGiftWelcome.setImageResource(arrImg[position]);
	        }
	        else
	        {
	        	imgGiftWelcome.setVisibility(View.GONE);
	        }
	        
	        ((ViewPager) view).addView(imageLayout, 0);
	        return imageLayout;
	    }
	
	    @Override
	    public boolean isViewFromObject(View view, Object object) 
	    {
	    	// Each page's key is its own view, so equality ties a view to its page.
	    	return view.equals(object);
	    }
	
	    @Override
	    public void restoreState(Parcelable state, ClassLoader loader) 
	    {
	    }
	
	    @Override
	    public Parcelable saveState()
	    {
	       // No pager state is saved, so pages are rebuilt from arrImg.
	       return null;
	    }
	
	    @Override
	    public void startUpdate(View container)
	    {
	    }
	}
	
    
    /**
     * Converts density-independent units to pixels, rounding half up by adding 0.5 before
     * truncating. For example, density 2.0 turns 10 into 20.5, which becomes 20; density 1.5 turns
     * 3 into 5.0, which becomes 5.
     */
    public int GetPixelFromDips(float pixels) 
    {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }
}
