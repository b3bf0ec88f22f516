/*
 * Shows a friend-ranking screen that holds a FriendRanking3Fragment in the fragment_tab container,
 * with a slide-out menu for inviting friends and switching between three filters. Every filter
 * action, and the optional "Filter" intent extra read at start, does the same steps: set the
 * header and checkbox icons, collapse the menu, and replace the fragment with one whose "TabState"
 * argument is 1, 4 or 5. A Facebook UiLifecycleHelper gets each lifecycle call and activity
 * result, and its callback is passed to onSessionStateChange. An ImageFetcher with its own cache
 * loads the user's profile picture. It is flushed on pause and closed on destroy.
 */
package ic.buzzebeeslib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.tutorial.menuList.animations.CollapseAnimation;
import com.tutorial.menuList.animations.ExpandAnimation;

import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.fragment.FriendRanking3Fragment;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.ThemesUtil;

import java.util.List;

public class FriendRanking3MainActivity extends FragmentActivity {
	
	private static final String TAG = FriendRanking3MainActivity.class.getName();
	
	private ImageFetcher mImageFetcher;
	/**
	 * Name of the cache directory handed to ImageCacheParams for this screen's images.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_friend";
	
	/**
	 * True while the slide menu is open. ClickMarketFilterListener toggles it, and every menu
	 * action sets it back to false as it collapses the menu.
	 */
	private boolean gIsMenuExpanded;
	
	private int gScreenWidth;
	private int gScreenHeight;
	private int gSDK_INT=0;

	private RelativeLayout gLayoutMenuSlide;
	private RelativeLayout gLayoutButtonPost;
	
	private RelativeLayout gRaloutMenuGotoInviteFriend;
	private RelativeLayout gRaloutMenuGotoFilterName;
	private RelativeLayout gRaloutMenuGotoFilterPage;
	private RelativeLayout gRaloutMenuGotoFilterGroup;
	
	private ImageView gImgFilterNameCheckbox;
	private ImageView gImgFilterPageCheckbox;
	private ImageView gImgFilterGroupCheckbox;
	private ImageView gImgUser;
	private TextView gTvPageHeader;
	
	/**
	 * Value of the "Filter" intent extra. "name", "fanpage" and "group" choose the starting filter
	 * in onCreate.
	 */
	private String gFilter;
	private UiLifecycleHelper uiHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ThemesUtil.onActivityCreateSetTheme(this);
		
		setContentView(R.layout.bz_friend_ranking_3_fragment);
		
		// The helper is created first because every lifecycle method and onActivityResult below
		// forwards to it.
		uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
		
		// Created in onCreate on the main thread, so showToast can post toasts to that thread from
		// anywhere.
		mHandler = new Handler();
		
		gSDK_INT = android.os.Build.VERSION.SDK_INT;
		gFilter = getIntent().getStringExtra("Filter");
		
		Session session = Session.getActiveSession();
		// isCheckPermissions limits the check to once per instance. When the open session lacks
		// the required read permissions, the request is sent and onCreate returns at once, so none
		// of the views, listeners or image fetcher below are set up in that pass.
		if (!isCheckPermissions && session != null && session.isOpened()) {
			isCheckPermissions = true;
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PERMISSIONS_READ_BzBs)) {
				requestReadPermissions(session);
				return;
			}
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
		// Limits the fetcher's memory cache to a quarter of the memory available to the app.
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f); 

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		
		// Half of the longer screen side. For example, 720x1280 gives 1280/2 = 640, which is
		// passed to ImageFetcher as its image size.
		int longest = (gScreenHeight > gScreenWidth ? gScreenHeight : gScreenWidth) / 2;
		
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(),cacheParams);
		mImageFetcher.setImageFadeIn(false);
		
		gLayoutMenuSlide = (RelativeLayout) findViewById(R.idFriendRanking3Fragment.friend_ranking_3_fragment_tab_menu_slide);
		gLayoutButtonPost = (RelativeLayout) findViewById(R.idFriendRanking3FragmentTab.layoutButtonPost);

		gImgFilterNameCheckbox = (ImageView)findViewById(R.idFriendRanking3FragmentTab.imgFilterNameCheckbox);
		gImgFilterPageCheckbox = (ImageView)findViewById(R.idFriendRanking3FragmentTab.imgFilterPageCheckbox);
		gImgFilterGroupCheckbox = (ImageView)findViewById(R.idFriendRanking3FragmentTab.imgFilterGroupCheckbox);
		
		gRaloutMenuGotoInviteFriend = (RelativeLayout) findViewById(R.idMarketPlace3FragmentTab.RaloutMenuGotoInviteFriend);
		gRaloutMenuGotoFilterName = (RelativeLayout) findViewById(R.idMarketPlace3FragmentTab.RaloutMenuGotoFilterName);
		gRaloutMenuGotoFilterPage = (RelativeLayout) findViewById(R.idMarketPlace3FragmentTab.RaloutMenuGotoFilterPage);
		gRaloutMenuGotoFilterGroup = (RelativeLayout) findViewById(R.idMarketPlace3FragmentTab.RaloutMenuGotoFilterGroup);
		

		TextView tvInviteFriend = 	(TextView)findViewById(R.idFriendRanking3FragmentTab.tvInviteFriend);
		TextView tvFriendName = 	(TextView)findViewById(R.idFriendRanking3FragmentTab.tvFriendName);
		TextView tvFriendPage = 	(TextView)findViewById(R.idFriendRanking3FragmentTab.tvFriendPage);
		TextView tvFriendGroup = 	(TextView)findViewById(R.idFriendRanking3FragmentTab.tvFriendGroup);

		// Must run after mImageFetcher is built, because it loads the user picture through it.
		setMePicutreAndNameUI();
		
		RelativeLayout layoutBackButton = (RelativeLayout) findViewById(R.id.layoutBackButton);
		layoutBackButton.setVisibility(View.VISIBLE);
		layoutBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendRanking3MainActivity.this.finish();
				FriendRanking3MainActivity.this.overridePendingTransition(R.anim.bz_enter_from_left, R.anim.bz_exit_out_right);
			}
		});

		gRaloutMenuGotoInviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doInviteFriend();
			}
		});
		
		gRaloutMenuGotoFilterName.setOnClickListener(new View.OnClickListener() {
			// Choosing the name filter from the menu does nothing here. That filter is applied
			// only when the "Filter" extra is "name" at start.
			@Override
			public void onClick(View v) {
			}
		});

		gRaloutMenuGotoFilterPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFilterPage();
			}
		});

		gRaloutMenuGotoFilterGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFilterGroup();
			}
		});

		// The post button opens or closes the slide menu instead of posting.
		gLayoutButtonPost.setOnClickListener(new ClickMarketFilterListener());

		try{
			android.graphics.Typeface font_header = android.graphics.Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			android.graphics.Typeface font 			 = android.graphics.Typeface.createFromAsset( getAssets(), "fonts/kit55p.ttf" );
			
			// The doFilter methods at the end of onCreate write to gTvPageHeader, so it has to be
			// looked up here first. If the font cannot be loaded, the views keep their default
			// typeface.
			gTvPageHeader = (TextView)findViewById(R.id.tvPageHeader);
			gTvPageHeader.setTypeface(font_header);
			
			tvInviteFriend.setTypeface(font);
			tvFriendName.setTypeface(font);
			tvFriendPage.setTypeface(font);
			tvFriendGroup.setTypeface(font);
		}catch(Exception e){
			
		}
		
		// A null or empty filter shows the default fragment (TabState 1) and leaves the header and
		// checkboxes unchanged. An unrecognised value adds no fragment at all. For example,
		// "fanpage" goes to doFilterPage, which uses TabState 4.
		if(gFilter!=null&&!gFilter.equals("")){
			if(gFilter.equals("name")){
				doFilterName();
			}else if(gFilter.equals("fanpage")){
				doFilterPage();
			}else if(gFilter.equals("group")){
				doFilterGroup();
			}
		}else{
			FragmentManager fm = getSupportFragmentManager();
			if(fm!=null){
				FragmentTransaction ft = fm.beginTransaction();
				Fragment mFragment = new FriendRanking3Fragment();
				Bundle bundle = new Bundle(1);
				bundle.putInt("TabState",1);
				mFragment.setArguments(bundle);
				ft.replace(R.idFriendRanking3Fragment.fragment_tab, mFragment);
				ft.commit();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Passing the result on lets the Facebook session finish a login or the permission request
	    // started by requestReadPermissions.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean rt = false;
	    
	    // Back finishes the screen with the same slide-out animation as the on-screen back button,
	    // and returns true to consume the key.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        overridePendingTransition(R.anim.bz_enter_from_left, R.anim.bz_exit_out_right);
			rt = true;
	    } else {
	        rt = super.onKeyDown(keyCode, event);
	    }
	    return rt;
	}

	
	private boolean isCheckPermissions= false;
	/**
	 * Request code attached to the permission request, so its result can be matched when it comes
	 * back through onActivityResult.
	 */
	private static final int RC_PERMISSIONS_READ_BzBs = 100;
	private static final List<String> PERMISSIONS_READ_BzBs = ic.buzzebeeslib.LibConst.Permissons_Friends_Read_List;

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	

	@Override
	public void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	    
	    gSDK_INT = android.os.Build.VERSION.SDK_INT;
		ResumeUtil.callResume(getApplicationContext(), this, false);
		
		//facebook
		AppEventsLogger.activateApp(getApplicationContext());
	   
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    uiHelper.onSaveInstanceState(savedInstanceState);
	}
	
	
	/**
	 * Builds the picture URL from the API base, "api/profile/", the stored user id and "/picture".
	 * If the fetch fails, the image view shows the default profile drawable.
	 */
	private void setMePicutreAndNameUI() {
		
		String photo_src = ""+ic.buzzebeeslib.LibConst.API_URL_BUZZEBEES+"api/profile/"+LibUserLogin.GetUserId(getApplicationContext())+"/picture";
		 LogUtil.LogI(TAG, "Photo User  " + photo_src);  
		 
		 gImgUser = (ImageView)findViewById(R.idFriendRanking3FragmentTab.imgUser);
		 mImageFetcher.loadImage(photo_src, gImgUser, null, R.drawable.bz_image_profile_fb_m, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.LogI(TAG, "public void onPause() {");
		uiHelper.onPause();
		if (mImageFetcher != null) {
			// Writes pending cached images out before the screen may be stopped. The null check
			// covers the early return in onCreate, where the fetcher is never built.
			mImageFetcher.flushCache();
		}
	}

	/**
	 * Closes the image cache and clears the view and menu references once the activity is gone.
	 */
	public void onDestroy() {
		super.onDestroy();

		uiHelper.onDestroy();

		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}

		mHandler = null;
		gIsMenuExpanded = false;
		gScreenWidth = 0;

		gLayoutMenuSlide = null;
		gLayoutButtonPost = null;

		gRaloutMenuGotoInviteFriend = null;
		gRaloutMenuGotoFilterName = null;
		gRaloutMenuGotoFilterPage = null;
		gRaloutMenuGotoFilterGroup = null;

		gImgFilterNameCheckbox = null;
		gImgFilterPageCheckbox = null;
		gImgFilterGroupCheckbox = null;

		gFilter = null;
	}

	 private class ClickMarketFilterListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (gIsMenuExpanded) 
	        {
				gIsMenuExpanded = false;
					
				// The menu slides across 92.5% of the screen width. On a 720-pixel-wide screen
				// that is (int)(720*0.925) = 666 pixels.
				gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int)(gScreenWidth*0.925), 20));
	   
	        }else{
	        	gIsMenuExpanded = true;
				gLayoutMenuSlide.startAnimation(new ExpandAnimation(gLayoutMenuSlide, 0, (int)(gScreenWidth*0.925), 20));
	   
	        }
		}
	 }

	
	/**
	 * Always collapses the menu first. With a Facebook session it opens PostActivity with
	 * PAGE_MODE 26, the user's Facebook uid, an empty name and type "user". Without one, it queues
	 * two toasts, shown one after the other.
	 */
	private void doInviteFriend() {
		
		gIsMenuExpanded = false;
		gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int)(gScreenWidth*0.925), 20));
		
		if(LibUserLogin.CheckSessionFacebook(getApplicationContext())){
			Intent intent = new Intent(FriendRanking3MainActivity.this.getBaseContext(), PostActivity.class);	
			intent.putExtra("PAGE_MODE", 26);
			intent.putExtra("uid", LibUserLogin.GetFacebookUID(getApplicationContext()));
			intent.putExtra("name", "");
			intent.putExtra("type", "user");
			startActivity(intent);
		} else {
			showToast(getString(R.string.post_facebook_loss_connection1));
			showToast(getString(R.string.post_facebook_loss_connection2));
		}
		
	}

	/**
	 * The three doFilter methods differ only in the header string, which checkbox shows the read
	 * icon, and the TabState passed (1 for name, 4 for page, 5 for group). Using replace keeps
	 * only one ranking fragment in fragment_tab.
	 */
	private void doFilterName() {
		
		gTvPageHeader.setText(getString(R.string.friend_ranking_header));
		
		BBUtil.setImageResource(gImgFilterNameCheckbox,R.drawable.bz_icon_read_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterPageCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterGroupCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		
		gIsMenuExpanded = false;
		gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int)(gScreenWidth*0.925), 20));

		FragmentManager fm = getSupportFragmentManager();
		if(fm!=null){
			FragmentTransaction ft = fm.beginTransaction();
			Fragment mFragment = new FriendRanking3Fragment();
			Bundle bundle = new Bundle(1);
			bundle.putInt("TabState",1);
			mFragment.setArguments(bundle);
			ft.replace(R.idFriendRanking3Fragment.fragment_tab, mFragment);
			ft.commit();
		}
	}
	private void doFilterPage() {
		
		gTvPageHeader.setText(getString(R.string.friend_ranking_header_1));
		
		BBUtil.setImageResource(gImgFilterNameCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterPageCheckbox, R.drawable.bz_icon_read_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterGroupCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		
		gIsMenuExpanded = false;
		gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int)(gScreenWidth*0.925), 20));
		
		FragmentManager fm = getSupportFragmentManager();
		if(fm!=null){
			FragmentTransaction ft = fm.beginTransaction();
			Fragment mFragment = new FriendRanking3Fragment();
			Bundle bundle = new Bundle(1);
			bundle.putInt("TabState",4);
			mFragment.setArguments(bundle);
			ft.replace(R.idFriendRanking3Fragment.fragment_tab, mFragment);
			ft.commit();
		}
	}
	private void doFilterGroup() {

		gTvPageHeader.setText(getString(R.string.friend_ranking_header_2));
		
		BBUtil.setImageResource(gImgFilterNameCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterPageCheckbox, R.drawable.bz_icon_unread_ton, getApplicationContext());
		BBUtil.setImageResource(gImgFilterGroupCheckbox, R.drawable.bz_icon_read_ton, getApplicationContext());
		
		gIsMenuExpanded = false;
		gLayoutMenuSlide.startAnimation(new CollapseAnimation(gLayoutMenuSlide, 0, (int)(gScreenWidth*0.925), 20));
		
		FragmentManager fm = getSupportFragmentManager();
		if(fm!=null){
			FragmentTransaction ft = fm.beginTransaction();
			Fragment mFragment = new FriendRanking3Fragment();
			Bundle bundle = new Bundle(1);
			bundle.putInt("TabState",5);
			mFragment.setArguments(bundle);
			ft.replace(R.idFriendRanking3Fragment.fragment_tab, mFragment);
			ft.commit();
		}
	}
	
	private void showToast(final String msg){
		// Posting to the handler shows the toast on the main thread, so this needs mHandler, which
		// is set in onCreate and cleared in onDestroy.
		mHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(FriendRanking3MainActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	private Handler mHandler;
	
	private void requestReadPermissions(Session session) {
		if (session != null) {
			// Asks for the read permissions with the audience set to friends and request code 100.
			// The answer arrives through onActivityResult, which passes it to uiHelper. An
			// exception thrown by the request is only printed.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_READ_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS_READ_BzBs);
			try {
				session.requestNewReadPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.equals(SessionState.OPENED)) {

		} else if (state.isClosed()) {

		}
	}

}
