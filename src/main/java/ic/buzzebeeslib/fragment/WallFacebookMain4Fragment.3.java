package ic.buzzebeeslib.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.FriendRanking3MainActivity;
import ic.buzzebeeslib.activity.PostActivity;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.holder.FacebookHolder;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.PostAsyncUtil;
import ic.buzzebeeslib.util.WallDataUtil;

import java.util.ArrayList;

/**
 * Shows the Facebook wall stream with a profile header. It supports pull to refresh, loading more
 * near the end of the list, and a cache of pages that is read first.
 */
public class WallFacebookMain4Fragment extends Fragment  {
	
	//[*** CONFIGURATIONS ***]
	public static String coverImageSRC = "";
	
	//[[ FRAGMENT VARIABLES ]]
	private FacebookHolder mFacebookHolder = null;
	private String TAG = WallFacebookMain4Fragment.class.getName();
	private ImageFetcher mImageFetcher;
	private Typeface mFontDefault;
	private View mLeak;
	
	private String paramUID = "sponsor";
	private String paramTYPE = "page";
	private boolean gIsBlockPage = false;
	
	//[[ LAYOUT STREAM ]]
	private WallDataUtil gWallDataUtil;
	private boolean gLoading = false;
	private boolean gIsHaveMoreData = true;
	private WallAdapter gWallAdapter;	
	/**
	 * Page size passed when loading more rows.
	 */
	private int gIntLoadingStep1A = 30;//Limit in Query.
	
	/**
	 * Request code for results returned from PostActivity.
	 */
	private int RC_POST = 10;
	
	//[[ CONFIG VARIABLES ]]
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;
	private int mLastFirstVisibleItem = 0;
	private int mLastVisibleItemCount = 0;
	
	//================================================================//
	//	UI INITIALIZE
	//================================================================//
	private void initialImageFetcher() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity().getApplicationContext(), "cache_facebook");
		// 0.25F gives the memory cache a quarter of the available app memory.
		cacheParams.setMemCacheSizePercent(getActivity().getApplicationContext(), 0.25F);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int screenWidth = dm.widthPixels;  
        int screenHeight = dm.heightPixels; 
        // Thumbnails are sized at half the larger screen side, so a 1080x1920 screen gives 960.
        int maxSize = screenHeight > screenWidth ? screenHeight : screenWidth;
		int imageThumbSize = (int)(maxSize / 2);	        
		
		mImageFetcher = new ImageFetcher(getActivity().getApplicationContext(), imageThumbSize);
		int loadingImage = R.drawable.t1_1;//Resource ID
		mImageFetcher.setLoadingImage(loadingImage);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}
	
	private void initialUIHolder() {
		mFacebookHolder = new FacebookHolder();		
		mFacebookHolder.pbLoadingWall = (ProgressBar) mLeak.findViewById(R.id.pbLoadingWall);
		
		mFacebookHolder.layoutButtonDashboard = (RelativeLayout) mLeak.findViewById(R.id.layoutButtonDashboard);
		mFacebookHolder.imgDashboard = (ImageView) mLeak.findViewById(R.id.imgDashboard);
		
		mFacebookHolder.layoutButtonPost = (RelativeLayout) mLeak.findViewById(R.id.layoutButtonPost);
		mFacebookHolder.tvPost = (TextView) mLeak.findViewById(R.id.tvPost);
		
		mFacebookHolder.listStream = (PullToRefreshListView) mLeak.findViewById(R.id.listStream);
		mFacebookHolder.layoutBlockPage = (RelativeLayout) mLeak.findViewById(R.id.layoutBlockPage);
		// The block page starts out visible, and gIsBlockPage records that.
		gIsBlockPage = true;
		mFacebookHolder.layoutBlockPage.setVisibility(View.VISIBLE);
		
		mFacebookHolder.layoutTabFBRoot = (RelativeLayout) mLeak.findViewById(R.id.layoutTabFBRoot);
		
		mFacebookHolder.layoutFacebook = (RelativeLayout) mLeak.findViewById(R.id.layoutTabFB);
		mFacebookHolder.btnPostFB = (LinearLayout) mLeak.findViewById(R.id.btnPostFB);
		mFacebookHolder.btnPageFB = (LinearLayout) mLeak.findViewById(R.id.btnPageFB);
		
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		// The header is added here, before setLayoutByStream sets any adapter. ListView expects
		// headers to be added before its adapter is set.
		View header = mInflater.inflate(R.layout.bz_wall_facebook3_header, null);		
		mFacebookHolder.listStream.addHeaderView(header);
		mFacebookHolder.imgMemberCover = (ImageView) header.findViewById(R.id.imgMemberCover);
		mFacebookHolder.imgMember = (ImageView) header.findViewById(R.id.imgMember);
		mFacebookHolder.tvName = (TextView) header.findViewById(R.id.tvName);
		
		mFacebookHolder.layoutFilter = (RelativeLayout) header.findViewById(R.id.layoutFilter);
		mFacebookHolder.layoutFilterButton = (RelativeLayout) header.findViewById(R.id.layoutFilterButton);
		mFacebookHolder.tvFilter = (TextView) header.findViewById(R.id.tvFilter);
	}
	
	/**
	 * Uses holder fields, so it must run after initialUIHolder.
	 */
	private void initialUIFont() {
		mFontDefault = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
		
		//[ HEADER ]
		mFacebookHolder.tvName.setTypeface(mFontDefault);
		mFacebookHolder.tvFilter.setTypeface(mFontDefault);		
		mFacebookHolder.tvPost.setTypeface(mFontDefault);
		
		//[ BUTTON POST FACEBOOK ]
		TextView txtButtonFacebook = (TextView) mLeak.findViewById(R.id.txtButtonFacebook);
		txtButtonFacebook.setTypeface(mFontDefault);
	}
		
	private void initialLayoutFilter() {
		mFacebookHolder.layoutFilter.setVisibility(View.INVISIBLE);		
	}

	private void initialUIEvent() {
		mFacebookHolder.btnPageFB.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// The ranking screen opens only with a valid Facebook session. Otherwise the user
				// gets a lost-connection message.
				if (LibUserLogin.CheckSessionFacebook(getActivity().getApplicationContext()) == true) {					
					Intent i = new Intent(getActivity().getApplicationContext(), FriendRanking3MainActivity.class);												
					i.putExtra("Filter", "fanpage");
					startActivityForResult(i, 5);
				} else {
					showToast(getString(R.string.post_facebook_loss_connection1));
				}	
			}
		});
		
		mFacebookHolder.btnPostFB.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {    
				//[Check Login]
				LibUserLogin.GetFacebookUID(getActivity().getApplicationContext());
				
				// Posting to one's own wall passes paramUID through. A group gets its own id and
				// type. Any other target posts as the logged-in user with type "user".
				if (paramUID != null && !paramUID.equals("") && (paramUID.equals("me()"))) {					
					Intent i = new Intent(getActivity().getApplicationContext(), PostActivity.class);
					i.putExtra("PAGE_MODE", 21);
					i.putExtra("uid", paramUID);
					i.putExtra("name", "");
					i.putExtra("type", paramTYPE);
					startActivityForResult(i, RC_POST);
					
				} else {						
					if (paramTYPE.equals("group")) {
						Intent i = new Intent(getActivity().getApplicationContext(), PostActivity.class);
						i.putExtra("PAGE_MODE", 21);
						i.putExtra("uid", paramUID);
						i.putExtra("name", "");
						i.putExtra("type", paramTYPE);
						startActivityForResult(i, RC_POST);
					} else {
						//Post as the logged-in user
						Intent i = new Intent(getActivity().getApplicationContext(), PostActivity.class);
						i.putExtra("PAGE_MODE", 21);
						i.putExtra("uid", LibUserLogin.GetFacebookUID(getActivity()));
						i.putExtra("name", "");
						i.putExtra("type", "user");
						startActivityForResult(i, RC_POST);
					}					
				}
			}
		});
		
		mFacebookHolder.listStream.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {			
			@Override
			public void onRefresh() {
				doRefresh(null);
			}
		});	
		
		//[ LAYOUT MODE : 1 ]
		mFacebookHolder.listStream.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        // Pause fetcher to ensure smoother scrolling when flinging
		        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
		            mImageFetcher.setPauseWork(true);
		         } else {
		        	 mImageFetcher.setPauseWork(false);
		         }
		    }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {													
				// Nothing is recorded until the first stream page exists, so the saved scroll
				// position stays at its defaults until then.
				if (gWallDataUtil == null || gWallDataUtil.gQueryStreams.size() <= 0)
					return;
				
				mLastFirstVisibleItem = firstVisibleItem;
				mLastVisibleItemCount = visibleItemCount;				
								
				// Load more once fewer than 10 rows are left below the first visible row, and only
				// if the list already holds at least 20 rows. For example, with 25 rows and row 16
				// first visible, 9 are left, so a load starts. A list shorter than 20 rows never
				// asks for more.
				if ((totalItemCount - firstVisibleItem) < 10 && totalItemCount >= 20) {		
					try {
						// onScroll fires many times while the list is near its end. Only these two
						// flags stop each call from starting another background load.
						if (gLoading == false && gIsHaveMoreData == true) {							
							
							LogUtil.LogI(TAG, "totalItemCount=" +totalItemCount);
							LogUtil.LogI(TAG, "firstVisibleItem=" + firstVisibleItem);
							
							Runnable runnable = new Runnable() {								
								@Override
								public void run() {
									LogUtil.LogI(TAG, "loadQueryStep1#1");
									loadQueryStep1(true, false, gIntLoadingStep1A, 20, false);														
								}								
							};
							Thread thread =  new Thread(null, runnable, "MagentoBackground");
					        thread.start();
						}						
					} catch (Exception ex) {
						LogUtil.LogI(TAG, "Error While Load More Wall Stream...:" + ex.getMessage());
					}
				}			
					
				//[Extra]
				mListState = mFacebookHolder.listStream.onSaveInstanceState();
				mListPosition = mFacebookHolder.listStream.getFirstVisiblePosition();
				View viewi = mFacebookHolder.listStream.getChildAt(0);
				mItemPosition = (viewi == null) ? 0 : viewi.getTop();	
			}
		});	
		
		//[ AUTO REFRESH ON PAGE ]
		Runnable aReadDataChanged = new Runnable() {
			@Override
			public void run() {
				// Polls the shared flag every 5000 ms. The flag is cleared before the refresh is
				// posted, so a change raised while posting is picked up on the next round.
				while (true) {
					//[check data changed]
					try {
						if (LibConst.WALL_DATA_CHANGED) {
							LibConst.WALL_DATA_CHANGED = false;
							
							try {
								// notifyDataSetChanged has to run on the UI thread. If
								// getActivity() returns null once the fragment is detached, the
								// exception is caught and logged, and polling goes on.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run()
									{
										if (gWallAdapter != null) {
											gWallAdapter.notifyDataSetChanged();
										}
									}
								});
							} catch (Exception ex) {
								Log.w(TAG,"(Exception|CHECK DATACHANGED):" + ex.getMessage());
							}
						}
					} catch (Exception ex) {
						Log.w(TAG,"(Exception|WALL_DATA_CHANGED):" + ex.getMessage());
					}
					
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
						Log.w(TAG,"(InterruptedException|WALL_DATA_CHANGED):" + ex.getMessage());
					}
				}
			}
		};
		new Thread(aReadDataChanged).start();
	}//end initialUIEvent
	
	//================================================================//
	// LAYOUT FUNCTION
	//================================================================//
	private void setLayoutByCatch(String pFacebookID, boolean pAutoQueryNew) {		
		//[WallStep1_]
		String catch_step1 = LocalFileHelper.readCatchFromSD("WallStep1_" + pFacebookID + "-1", getActivity());
		if (!catch_step1.equals("")) {
			try {				
				//[Synchronize Post Async]
				gWallDataUtil.gQueryStreams.addAll(PostAsyncUtil.GetPostAsyncStream(getActivity().getApplicationContext()));
				
				gWallDataUtil.gQueryStreams.clear();
				gWallDataUtil.gQueryStreams = new ArrayList<>();
				String logic_facebook_photo_url = LibUserLogin.Get_logic_facebook_photo_url(getActivity().getApplicationContext());
				
				if (gWallDataUtil.ProcessJsonGraph(catch_step1, 0,
						LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()), logic_facebook_photo_url) == true) {		
					//[CATCH STEP MORE]
					int step =  0;		
					while (true) {
						step++;
						String catch_step_more = LocalFileHelper.readCatchFromSD("WallStep1_" + pFacebookID + "-" + step, getActivity());
						
						// Each further cached page is processed with the last index of the streams
						// loaded so far, so it follows the earlier pages.
						gWallDataUtil.ProcessJsonGraph(catch_step_more,
								gWallDataUtil.gQueryStreams.size()-1,
								LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()), logic_facebook_photo_url);
					}
				}
				
				//[Set Header]
				setLayoutHeader();
				
			} catch (Exception ex) {
				LogUtil.LogI(TAG, "(initialLayoutByCatch|step1):" + ex.getMessage());	
			}
			
			// With auto query, the cached list is shown from the top and a fresh query follows.
			// Without it, the remembered scroll position is restored over the cached list.
			if (pAutoQueryNew) {
				setLayoutByStream(false, false);
				loadQueryStep1(false, false, 30, 20, false);
			} else {
				setLayoutByStream(false, true);
			}
			
		} else {//[NO CATCH]
			loadQueryStep1(false, false, 30, 20, false);
		}
	}//end setLayoutByCatch
	
	private void setLayoutHeader() {		
		mFacebookHolder.tvName.setText(gWallDataUtil.gQueryProfile.name + " ");
		
		initialLayoutFilter();
		
		//[*** SET IMAGE ***]
		//[ TAKE PROFILE IMAGE ]
		try {
			String profile_source = "";
			// The profile picture source depends on the target. A group uses its icon, "me()" uses
			// the logged-in user's 200x200 picture, "sponsor" uses the sponsor page, and anything
			// else uses paramUID.
			if (paramTYPE.equals("group")) {
				profile_source = gWallDataUtil.gQueryProfile.group_icon68;
			} else {
				if (paramUID.equals("me()")) {
					profile_source = "https://graph.facebook.com/" + LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()) + "/picture?width=" + 200 + "&height=" + 200;
				} else {
					if (paramUID.equals("sponsor")) {
						profile_source = "https://graph.facebook.com/SPONSOR_PAGE_ID/picture?width=" + 200 + "&height=" + 200;
					} else {
						profile_source = "https://graph.facebook.com/" + paramUID + "/picture?width=" + 200 + "&height=" + 200;
					}					
				}				
			}
			
			final String final_profile_source = profile_source;
			
			// The load waits 1000 ms. The fragment may have detached by then, so getActivity() is
			// checked first.
			mFacebookHolder.layoutBlockPage.postDelayed(new Runnable() {				
				@Override
				public void run() {
					if (getActivity() != null) {
						mImageFetcher.loadImage(final_profile_source, mFacebookHolder.imgMember, null, R.drawable.bz_image_profile_fb_m, false);
					}
				}
			},  1000);
			
		} catch (Exception ex) {
			LogUtil.LogI(TAG, "Error While Load Profile Image:" + ex.getMessage());
			if (getActivity() != null) {
				BBUtil.setImageResource(mFacebookHolder.imgMember, R.drawable.bz_image_profile_fb_m, getActivity().getApplicationContext());
			}
		}
		
		//[ TAKE COVER IMAGE ]
		try {
			String cover_source = gWallDataUtil.gQueryProfile.cover_source;
			// This field is static, so it is shared by every instance of this fragment and keeps
			// the last cover loaded.
			coverImageSRC = cover_source;
			
    		// The view's tag holds the cover URL being shown, or null when the default image is
    		// used.
    		if (!cover_source.equals("")) {		    				   
    			LibConst.APP_CONTEXT = getActivity().getApplicationContext();
    			mImageFetcher.loadImageCover(cover_source, mFacebookHolder.imgMemberCover, null, R.drawable.bz_default_wall, false, gWallDataUtil.gQueryProfile.offset_y);
    			mFacebookHolder.imgMemberCover.setTag(cover_source);
    		} else {
    			if (getActivity() != null) {
    				BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
    			}    			
    			mFacebookHolder.imgMemberCover.setTag(null);
    		}
			
		} catch (Exception ex) {
			LogUtil.LogI(TAG, "Error While Load Cover Image:" + ex.getMessage());
			if (getActivity() != null) {
				BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
				mFacebookHolder.imgMemberCover.setTag(null);
			}
		}
	}//end setLayoutHeader
	
	/**
	 * pLoadMore false always builds a new adapter. When loading more, an existing adapter is only
	 * notified. An empty or null stream list leaves the list with no adapter.
	 */
	private void setLayoutByStream(boolean pLoadMore, boolean pRememberListState) {
		//[ LAYOUT STREAM ]
		try {
			if (pLoadMore == false) {
				gWallAdapter = new WallAdapter(gWallDataUtil.gQueryStreams);
				
		    	if (gWallDataUtil.gQueryStreams != null && gWallDataUtil.gQueryStreams.size() > 0) {
		    		mFacebookHolder.listStream.setAdapter(gWallAdapter);
		    	} else {
		    		mFacebookHolder.listStream.setAdapter(null);
		    	}	    	
			} else {
				if (gWallAdapter == null) {
					gWallAdapter = new WallAdapter(gWallDataUtil.gQueryStreams);
					
			    	if (gWallDataUtil.gQueryStreams != null && gWallDataUtil.gQueryStreams.size() > 0) {
			    		mFacebookHolder.listStream.setAdapter(gWallAdapter);
			    	} else {
			    		mFacebookHolder.listStream.setAdapter(null);
			    	}
				} else {
					gWallAdapter.notifyDataSetChanged();
				}
				
			}
			
			if (pLoadMore == false) {
				if (pRememberListState) {
					if (mListState != null)
						mFacebookHolder.listStream.onRestoreInstanceState(mListState);
					mFacebookHolder.listStream.setSelectionFromTop(mListPosition, mItemPosition);
				} else {
					// A fresh load that is not remembering state scrolls back to the first row.
					mFacebookHolder.listStream.setSelection(0);
				}
			} else {
				if (mListState != null)
					mFacebookHolder.listStream.onRestoreInstanceState(mListState);
				mFacebookHolder.listStream.setSelectionFromTop(mListPosition, mItemPosition);
			}			
			
		} catch (Exception ex) {
			LogUtil.LogI(TAG, "Error While Load Wall Stream...:" + ex.getMessage());
			// On any failure the list is left with no adapter rather than a partly built one.
			mFacebookHolder.listStream.setAdapter(null);
		}
	}
}
