/*
 * Shows a Facebook photo and lets the user swipe through the other photos of its album, with like,
 * comment, share and full-screen actions on each page. On a fresh start onCreate asks the Graph
 * API for the starting photo, and that photo's album id drives a second request for the album's
 * photos; after a configuration change the pager is rebuilt from the saved list instead.
 * GetPhotoInAlbumListener creates PhotoPagerAdapter from the first page of results and appends
 * later pages, which onPageSelected requests through gUrlNext when the last page is reached. Pages
 * fetch their like status on demand, and ProcessActionLikeListener updates the shared PhotoDetail
 * and that page's views after a like or unlike.
 */
package ic.buzzebeeslib.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.bean.PhotoDetail;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DialogComment;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.ListenerUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Photo Album Viewer.
 * Shows a Facebook photo and pages through the other photos of its album.
 * 
 * ########################################
 * Activity Parameter:<br>
 * <b>AlbumID</b>  Facebook AlbumID.<br>
 * <b>PhotoID</b>  BuzzeBees PhotoID.<br>
 * <b>PhotoFBID</b>  Facebook PhotoID of the photo shown first.<br>
 *
 */
public class PhotoAlbumGraphActivity extends FragmentActivity {
	private String TAG = PhotoAlbumGraphActivity.class.getName();
	/**
	 * Folder name given to ImageCacheParams for the disk cache of fetched photos.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_facebook";
	private Typeface mFontDefault;
	//########################## Screen View ############################
	private ProgressBar gPbLoading;
	private TextView gTvPhotoNav;
	private ViewPager gPagerPhoto;
	//########################## Internal Variable ############################
	private ProgressDialog gDialog;//for Loading
	/**
	 * Read once in onCreate and used only to pick the decode size of fetched images.
	 */
	private int gScreenHeight, gScreenWidth;
	//########################## Internal Class ############################
	private ImageFetcher mImageFetcher;
	/**
	 * Stays null until the first album response or a restore builds it, so the page listener and
	 * onSaveInstanceState both check it first.
	 */
	private PhotoPagerAdapter gAdapter;
	//########################## Activity Parameter ############################
	private String paramAlbumID;
	private String paramPhotoID;
	private String paramPhotoFBID;
	/**
	 * Paging URL for the album's next batch; empty or null means there is nothing more to load. It
	 * is saved and restored with the photo list.
	 */
	private String gUrlNext="";
	//########################## Internal Variable ############################
	private boolean gIsLoadingAlbum=false;
	/**
	 * Created on the main thread and handed to the comment dialog, point animation and share
	 * listener so they can post UI work.
	 */
	private Handler gHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemesUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.bz_photo_album_graph);
		
		gHandler=new Handler();
		mFontDefault = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
		// The memory cache may take a quarter of the app's memory budget; the disk cache lives
		// under IMAGE_CACHE_DIR.
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f);
		DisplayMetrics  dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		gScreenHeight=dm.heightPixels;
		gScreenWidth=dm.widthPixels;
		// Decode size is half the longer screen side, e.g. 1080x1920 gives 960 whichever way the
		// device is held.
		int imageSize=gScreenWidth>gScreenHeight?gScreenWidth/2:gScreenHeight/2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), imageSize );
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		// Must run before getPhotoDetail below, which needs paramPhotoFBID.
		initialParam();
		//get view
		gPbLoading=(ProgressBar) findViewById(R.id.pbLoading);
		gTvPhotoNav=(TextView) findViewById(R.id.tvPhotoNav);
		gPagerPhoto=(ViewPager) findViewById(R.id.pagerPhotos);
		//set font
		gTvPhotoNav.setTypeface(mFontDefault);
		//add change page listener
		gPagerPhoto.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	// Selection events can arrive before any adapter exists, so nothing is done until
            	// one is set.
            	if(gAdapter!=null){
            		gTvPhotoNav.setText((position+1)+"/"+gAdapter.getCount());
            		// Reaching the last page triggers the next batch; e.g. with 25 photos,
            		// selecting position 24 shows "25/25" and requests gUrlNext, whose results are
            		// appended.
            		if(position==(gAdapter.getCount()-1)&&
            		gUrlNext!=null&&!gUrlNext.equals("")){
            			getPhotoInAlbum(gUrlNext);
            		}
            	}
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
		// Only a fresh start hits the network; a recreated activity rebuilds from the bundle
		// written by onSaveInstanceState.
		if(savedInstanceState==null){
			//get photo detail from facebook
			getPhotoDetail(paramPhotoFBID);
		}else{
			//restore
			restoreInstanceState(savedInstanceState);
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Lets the fetcher run its pending loads again after onPause told it to stop early.
	    mImageFetcher.setExitTasksEarly(false);
	    AppEventsLogger.activateApp(getApplicationContext());
	}
	@Override
	protected void onPause() {
		super.onPause();
	    // Stops background image work early while hidden and writes cached images to disk so they
	    // survive if the process is killed.
	    mImageFetcher.setExitTasksEarly(true);
	    mImageFetcher.flushCache();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Cancels outstanding requests made through HttpCall's second GET queue before the cache
	    // is closed.
	    HttpCall.RQ_GET2_CANCEL();			
	    mImageFetcher.closeCache();
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		LogUtil.LogI(TAG,"public void onSaveInstanceState(Bundle savedInstanceState) {");
		// Marker key checked by restoreInstanceState; it is written even when no adapter exists,
		// in which case no list is saved.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		
		// The whole photo list, current position and next-page URL are saved together so paging
		// can continue after restore.
		if(gAdapter!=null){
			savedInstanceState.putSerializable("listPhotoDetail", gAdapter.data);
			savedInstanceState.putInt("pagerCurrentItem", gPagerPhoto.getCurrentItem());
			savedInstanceState.putString("gUrlNext", gUrlNext);
		}
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.LogI(TAG,"public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}
	private void restoreInstanceState(Bundle savedInstanceState){
		LogUtil.LogI(TAG,"private void restoreInstanceState(Bundle savedInstanceState) {");
		// Without the marker nothing is restored and the pager stays empty.
		if(savedInstanceState.containsKey("onSaveInstanceState")){
			@SuppressWarnings("unchecked")
			ArrayList<PhotoDetail> listPhotoDetail=(ArrayList<PhotoDetail>) savedInstanceState.getSerializable("listPhotoDetail");
			//nothing was loaded before the state was saved, so load again
			if(listPhotoDetail==null){
				getPhotoDetail(paramPhotoFBID);
				return;
			}
			int pagerCurrentItem=savedInstanceState.getInt("pagerCurrentItem");
			gUrlNext=savedInstanceState.getString("gUrlNext");
			
			gAdapter = new PhotoPagerAdapter(listPhotoDetail);
			//《キャッシュの最大サイズを設定》  
			gPagerPhoto.setOffscreenPageLimit(3);//3Pageを超えない
			gPagerPhoto.setAdapter(gAdapter);
			// The label starts at page 1 and is corrected below once the saved position is
			// applied.
			gTvPhotoNav.setText("1/"+listPhotoDetail.size());
			if(pagerCurrentItem>=0){
				gPagerPhoto.setCurrentItem(pagerCurrentItem);
				gTvPhotoNav.setText((pagerCurrentItem+1)+"/"+listPhotoDetail.size());
			}
		}
	}
	//««==========  private/public function Section  ==========»»
	/**
	 * Reads the activity parameters from the intent.
	 */
	private void initialParam(){
		Intent intent = getIntent();
		paramAlbumID=intent.getStringExtra("AlbumID");//nullAble
		paramPhotoID=intent.getStringExtra("PhotoID");//nullAble
		paramPhotoFBID=intent.getStringExtra("PhotoFBID");//nullAble
		LogUtil.LogI(TAG, "paramAlbumID="+paramAlbumID);
		LogUtil.LogI(TAG, "paramPhotoID="+paramPhotoID);
		LogUtil.LogI(TAG, "paramPhotoFBID="+paramPhotoFBID);
	}
	private void getPhotoDetail(String fbid){
		gPbLoading.setVisibility(View.VISIBLE);
		// Requests the single photo's fields, including its album, which
		// getPhotoInAlbum(PhotoDetail) needs for the next request.
		String strURL="https://graph.facebook.com/"+fbid+"?" +
				"fields=id,album,name,from,created_time,link,place,images"+
				"&access_token="+LibUserLogin.GetTokenFacebook(getApplicationContext());
		// The token value is replaced with asterisks before the URL is logged.
		LogUtil.LogI(TAG, "strURL="+strURL.replaceAll("access_token=[^&]*", "access_token=***"));
		BuzzbeesRestClient.get(strURL, null,new GetPhotoDetailListener());
	}
	public class GetPhotoDetailListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(GetPhotoDetailListener|onComplete)response={"+response_code+"}:"+response_text);
			// The response arrives off the UI thread, so view changes are posted to it.
			runOnUiThread(new Runnable() {
		        public void run() {
					if(response_code==200){
						try {
							JSONObject jsonRoot=new JSONObject(response_text);
							PhotoDetail objPhotoDetail = new PhotoDetail(jsonRoot);
							// Success hands off to the album request, which keeps the spinner
							// visible; only the failure branches hide it here.
							getPhotoInAlbum(objPhotoDetail);
						} catch (Exception e) {
							// A parse failure stops the chain: the spinner is hidden and the pager
							// gets no adapter.
							gPbLoading.setVisibility(View.GONE);
						}
					}else{
						gPbLoading.setVisibility(View.GONE);
					}
		        }
			});
		}
		@Override
        public void onFailure(Throwable error, String content) {
			error.printStackTrace();//print the error to log
			// Routes failures into onSuccess with code -500, so the non-200 branch handles them.
			onSuccess(-500, content);
        }
	}
	private void getPhotoInAlbum(final String url_next){
		// Guarded by gIsLoadingAlbum so a page reselected while loading doesn't send the same
		// request twice.
		if(!gIsLoadingAlbum){
			gIsLoadingAlbum=true;
			gPbLoading.setVisibility(View.VISIBLE);
			LogUtil.LogI(TAG, "url_next="+url_next.replaceAll("access_token=[^&]*", "access_token=***"));
			// A null photo detail tells the listener to append results instead of locating or
			// inserting a starting photo.
			BuzzbeesRestClient.get(url_next, null,new GetPhotoInAlbumListener(null));
		}
	}
	/**
	 * Used only for the first album request; unlike the paging overload it doesn't check
	 * gIsLoadingAlbum.
	 */
	private void getPhotoInAlbum(PhotoDetail photo_detail){
		//get photo in this album
		gPbLoading.setVisibility(View.VISIBLE);
		// Asks for the album's photos with like and comment summaries (one like and up to 25
		// comments) so each page can show counts and open comments without another request.
		String strURL="https://graph.facebook.com/"+photo_detail.album_id+"/photos?" +
				"fields=id,album,name,created_time,from,link,images,likes.summary(1).limit(1),comments.summary(1).limit(25)"+
				"&access_token="+LibUserLogin.GetTokenFacebook(getApplicationContext());
		LogUtil.LogI(TAG, "strURL="+strURL.replaceAll("access_token=[^&]*", "access_token=***"));
		BuzzbeesRestClient.get(strURL, null,new GetPhotoInAlbumListener(photo_detail));
	}
	public class GetPhotoInAlbumListener extends AsyncHttpResponseHandler {
		/**
		 * The photo to start on, or null for next-page requests.
		 */
		private PhotoDetail gPhotoDetail;
		public GetPhotoInAlbumListener(PhotoDetail photo_detail){
			gPhotoDetail=photo_detail;
		}
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(GetPhotoInAlbumListener|onComplete)response={"+response_code+"}:"+response_text);
			runOnUiThread(new Runnable() {
		        public void run() {
					if(response_code==200){
						try{
							ArrayList<PhotoDetail> items = new ArrayList<PhotoDetail>();
							// Stays -1 unless the starting photo's id appears in this batch.
							int found_index = -1;
							//1.Parsing data in JSONArray
							//2.Get all item in this photo album
		        			JSONObject jsonRoot = new JSONObject(response_text);
		        			JSONArray json_datas = jsonRoot.getJSONArray("data");
		        			for (int i = 0; i < json_datas.length(); i++) {
								JSONObject json_data = json_datas.getJSONObject(i);
								PhotoDetail objPhotoDetail =new PhotoDetail(json_data);
								// Matches by id because the album entries are new objects, not the
								// one parsed earlier.
								if(gPhotoDetail!=null&&objPhotoDetail.id.equals(gPhotoDetail.id)){
									found_index=i;
								}
								items.add(objPhotoDetail);
							}
							//3.Get url next page
							try{
								JSONObject json_paging = jsonRoot.getJSONObject("paging");
								// A missing paging object throws and clears gUrlNext, which ends
								// further paging.
								gUrlNext=JsonUtil.getString(json_paging, "next");
							}catch (Exception e) {
								gUrlNext="";
							}
							//4.if not found Detail Item we add to Adapter at First index
							if(found_index==-1&&gPhotoDetail!=null){
								items.add(0,gPhotoDetail);
							}
							//5.notify DataSetChanged, to do this set items to adapter
							if(gAdapter==null){
								gAdapter = new PhotoPagerAdapter(items);
								//《キャッシュの最大サイズを設定》  
								gPagerPhoto.setOffscreenPageLimit(3);//3Pageを超えない
								gPagerPhoto.setAdapter(gAdapter);
								gTvPhotoNav.setText("1/"+items.size());
								if(found_index>=0){
									gPagerPhoto.setCurrentItem(found_index);
									gTvPhotoNav.setText((found_index+1)+"/"+items.size());
								}
							}else{
								// Later batches go into the adapter's own list, so
								// notifyDataSetChanged makes the new pages swipeable and the total
								// in the label grows.
								gAdapter.data.addAll(items);
								gAdapter.notifyDataSetChanged();
								gTvPhotoNav.setText((gPagerPhoto.getCurrentItem()+1)+"/"+gAdapter.data.size());
							}
						} catch (Exception e) {
						}
					}
					// If parsing failed or the request did not succeed before any adapter existed,
					// the pager is still given an adapter holding just the starting photo, or
					// nothing for a paging request.
					if(gAdapter==null){
						ArrayList<PhotoDetail> items = new ArrayList<PhotoDetail>();
						if(gPhotoDetail!=null){
							items.add(gPhotoDetail);
						}
						gAdapter = new PhotoPagerAdapter(items);
						//《キャッシュの最大サイズを設定》  
						gPagerPhoto.setOffscreenPageLimit(3);//3Pageを超えない
						gPagerPhoto.setAdapter(gAdapter);
						gTvPhotoNav.setText("1/"+items.size());
					}
		        	gPbLoading.setVisibility(View.GONE);
		        	// Cleared on every outcome so the next last-page selection can request again.
		        	gIsLoadingAlbum=false;	
		        }
			});
		}
		@Override
        public void onFailure(Throwable error, String content) {
			error.printStackTrace();//print the error to log
			onSuccess(-500, content);
		}
	}
	public class PhotoPagerAdapter extends PagerAdapter {
		/**
		 * Holds the view from the most recent instantiateItem call, which need not be the page on
		 * screen.
		 */
		View layoutPhoto;
		/**
		 * Shared with the activity: the listener appends to it and onSaveInstanceState serialises
		 * it.
		 */
		ArrayList<PhotoDetail> data;
		LayoutInflater inflater;
		PhotoPagerAdapter(ArrayList<PhotoDetail> pData){
        	this.data = pData;
        	inflater = getLayoutInflater();
         }
        /**
         * Neither addItem overload notifies the pager; callers must call notifyDataSetChanged
         * afterwards.
         */
        public void addItem(PhotoDetail pObjRSSFeedItem){
        	data.add(pObjRSSFeedItem);
        }
        public void addItem(PhotoDetail pObjRSSFeedItem,int index){
        	data.add(index,pObjRSSFeedItem);
        }
        public PhotoDetail getItem(int position){
        	return data.get(position);
        }
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is a direct
			// comparison.
			return view.equals(object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Final so the click and network callbacks below can update this same PhotoDetail,
			// which also keeps the changes when the page is rebuilt.
			final PhotoDetail objPhotoDetail = data.get(position);
			//新規Viewを作成する
			View layoutPhoto = inflater.inflate(R.layout.bz_photo_detail, container, false);
			this.layoutPhoto=layoutPhoto;
			//get the View
			ImageView imgPhoto = (ImageView) layoutPhoto.findViewById(R.id.imgPhoto);
			TextView tvCaption = (TextView) layoutPhoto.findViewById(R.id.tvCaption);
			ProgressBar pbLoadingPhoto = (ProgressBar) layoutPhoto.findViewById(R.id.pbLoadingPhoto);
			//Point 1
			TextView tvLikeNumber = (TextView) layoutPhoto.findViewById(R.id.tvLikeNumber);
			TextView tvCommentNumber = (TextView) layoutPhoto.findViewById(R.id.tvCommentNumber);
			//Point 1-2
			ProgressBar pbLoadingLike = (ProgressBar) layoutPhoto.findViewById(R.id.pbLoadingLike);
			ImageView ivLike = (ImageView) layoutPhoto.findViewById(R.id.ivLike);
			//set display data to View
			tvCaption.setTypeface(mFontDefault);
			tvLikeNumber.setTypeface(mFontDefault);
			tvCommentNumber.setTypeface(mFontDefault);
			tvCaption.setText(objPhotoDetail.name);
			mImageFetcher.loadImage(objPhotoDetail.images_source, imgPhoto, pbLoadingPhoto,R.drawable.t1_1,false);
			//########################## Point 1 ############################
			//Point 1
			RelativeLayout layoutDetail = (RelativeLayout) layoutPhoto.findViewById(R.id.layoutDetail);
			//consume touches on the detail area
			layoutDetail.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			//Point 1 : Like
			RelativeLayout layoutLike = (RelativeLayout) layoutPhoto.findViewById(R.id.layoutLike);
			layoutLike.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	runOnUiThread(new Runnable() {
	                    public void run() {
	                    	// Liking is possible only after the like status has loaded and reports
	                    	// that the photo can be liked; other taps do nothing.
	                    	if(objPhotoDetail.like_info_loaded&&objPhotoDetail.like_info_can_like
	                    		&&objPhotoDetail.like_info_loaded){
	                    		// The request goes to the app's own API base with the photo id
	                    		// plus the user's Facebook token.
	                    		String like_url=LibConst.API_URL_BUZZEBEES+objPhotoDetail.id+"/likes?" +
		                    							"access_token="+LibUserLogin.GetTokenFacebook(getApplicationContext())+
		                    								"&app_id="+"YOUR_FACEBOOK_APP_ID";
	                    		pbLoadingLike.setVisibility(View.VISIBLE);
	                    		// The button stays disabled with its spinner showing until
	                    		// ProcessActionLikeListener handles the response, which blocks
	                    		// double taps.
	                    		layoutLike.setEnabled(false);
	                    		// Current status picks the action: a liked photo is unliked with
	                    		// DELETE, otherwise liked with POST.
	                    		if(objPhotoDetail.like_info_user_likes){
	            					//UNLIKE
	            					LogUtil.LogI(TAG, "unlike_url="+like_url.replaceAll("access_token=[^&]*", "access_token=***"));
	            					BuzzbeesRestClient.delete(like_url, new ProcessActionLikeListener("unlike",objPhotoDetail,ivLike,tvLikeNumber,pbLoadingLike,layoutLike));
	                    		}else{
	            					//LIKE
	            					LogUtil.LogI(TAG, "like_url="+like_url.replaceAll("access_token=[^&]*", "access_token=***"));
	            					BuzzbeesRestClient.post(like_url, null,new ProcessActionLikeListener("like",objPhotoDetail,ivLike,tvLikeNumber,pbLoadingLike,layoutLike));
	                    		}
	                    	}
                    	}
                    });
	            }
	        });
			//####### Point 1 : Comment #######
			RelativeLayout layoutComment = (RelativeLayout) layoutPhoto.findViewById(R.id.layoutComment);
			layoutComment.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Passes the comments and paging URL that came with the album response so the
	            	// dialog can show them right away.
	            	DialogComment.showDialogComment(objPhotoDetail.id,objPhotoDetail.from_id,objPhotoDetail.comments,objPhotoDetail.comments_url_nav,mImageFetcher,gHandler,PhotoAlbumGraphActivity.this);	
	            }
	        });
			//####### Point 1 : Share #######
			RelativeLayout layoutShare = (RelativeLayout) layoutPhoto.findViewById(R.id.layoutShare);
			layoutShare.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Bundle params = new Bundle();
	                params.putString("app_id", "YOUR_FACEBOOK_APP_ID");
	                // Feed dialog parameters: "to" is the signed-in user's own Facebook id, and
	                // the photo's caption and link fill the post.
	                params.putString("to", LibUserLogin.GetFacebookUID(getApplicationContext()));
	                params.putString("name", objPhotoDetail.name);
	                params.putString("link", objPhotoDetail.link);
	               
	                Session session = Session.getActiveSession();
	                // Without an active Facebook session the tap does nothing.
	                if (session != null){
	                // Open feed dialog
	                WebDialog feedDialog = (
	                        new WebDialog.Builder(PhotoAlbumGraphActivity.this,Session.getActiveSession(), "feed",params))
	                            .setOnCompleteListener(new OnCompleteListener() {
	                                //@Override
	                                public void onComplete(Bundle values,FacebookException error) {
	                                    if (error == null) {
	                                    	//Return value
	                                    	String post_id="";
	                                    	// The post id is taken from any result key containing
	                                    	// "post_id"; if several match, the last one seen wins.
	                                    	if(values!=null){
	                                    		Set<String> keys = values.keySet();
	                                    		Iterator<String> it = keys.iterator();
	                                    		while(it.hasNext()){
	                                    			String key = it.next();
	                                    			if(key!=null&&key.toString().contains("post_id")){
	                                    				post_id=values.get(key).toString();
	                                    			}
	                                    		}
	                                    	}
	                                    	//if post success
	                                    	if(post_id!=null&&!post_id.equals("")){
	                                    		final ArrayList<InputItem> params = new ArrayList<InputItem>();
		                        				params.add(new InputItem("post_id", post_id));
		                        				params.add(new InputItem("access_token", LibUserLogin.GetTokenFacebook(getApplicationContext())));
		                        				String strUrl=LibConst.API_URL_BUZZEBEES+"api/facebook/dialog/feed?token="+LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		                        				HttpCall.RQ_POST(strUrl, params,new ListenerUtil.SetDataToBuzzeBeesListener(PhotoAlbumGraphActivity.this,gHandler),null);
	                                    	}
	                                    } else {
	                                        // Cancellation and other errors get different short
	                                        // messages.
	                                        if (error instanceof FacebookOperationCanceledException) {
	                                            Toast.makeText(PhotoAlbumGraphActivity.this, "feed cancelled", Toast.LENGTH_SHORT).show();
	                                        } else {
	                                            Toast.makeText(PhotoAlbumGraphActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
	                                        }
	                                    }
	                                }
	                            })
	                            .build();
	                    feedDialog.show();
	                }//end if 
	            }
	        });
			//########################## Point 1 : Open PhotoViewer ############################
			imgPhoto.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
            		// Opens the full-size image in PhotoViewerActivity, passing only its URL.
            		Intent intent = new Intent(getBaseContext(), PhotoViewerActivity.class);
            		intent.putExtra("image", objPhotoDetail.images_source);
            		startActivity(intent);
	            }
	        });
			//########################## Point 1.1 : Detect Like Info ############################
			if(!objPhotoDetail.like_info_loaded){
				pbLoadingLike.setVisibility(View.VISIBLE);
				
				// Graph FQL query selecting like_info from the photo whose object_id is this
				// photo's id.
				String url_likeinfo="https://graph.facebook.com/"+"fql?q=select%20like_info%20from%20photo%20where%20object_id%3D"+objPhotoDetail.id+
													"&access_token="+LibUserLogin.GetTokenFacebook(getApplicationContext());
				BuzzbeesRestClient.get(url_likeinfo,null, new AsyncHttpResponseHandler() {
					@Override
		            public void onSuccess(final int response_code, final String response_text) {
						runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
						    	if(response_code==200){
									try {
										JSONObject jsonRoot = new JSONObject(response_text);
										JSONArray json_datas=jsonRoot.getJSONArray("data");
										// An empty result leaves like_info_loaded false, so the
										// status is requested again the next time this page is
										// built.
										if(json_datas.length()>=1){
								            JSONObject json_like_info=json_datas.getJSONObject(0).getJSONObject("like_info");
								            // can_like and user_likes here decide what a tap on
								            // the like button does.
								            objPhotoDetail.like_info_loaded=true;
								            objPhotoDetail.like_info_can_like=JsonUtil.getBoolean(json_like_info, "can_like");
								            objPhotoDetail.like_info_like_count=JsonUtil.getInt(json_like_info, "like_count");
								            objPhotoDetail.like_info_user_likes=JsonUtil.getBoolean(json_like_info,"user_likes");
								            //########################## Detect the Like Status ############################
								            //1.check if the user like this post
								            if(objPhotoDetail.like_info_user_likes){//User has liked 
								            	BBUtil.setImageResource(ivLike, R.drawable.bz_detail_liked, getApplicationContext());
								            }else{
								            	BBUtil.setImageResource(ivLike, R.drawable.bz_detail_like, getApplicationContext());
								            }
										}
										pbLoadingLike.setVisibility(View.GONE);
									} catch (Exception e) {
										pbLoadingLike.setVisibility(View.GONE);
									}
								}else{
									pbLoadingLike.setVisibility(View.GONE);
								}
				            }
						});
		            }
					@Override
					public void onFailure(Throwable error, String content) {
						error.printStackTrace();//print the error to log
						// Failures go through onSuccess with -500 so only the spinner is hidden.
						onSuccess(-500, content);
					}
				});//end get likeInfo
			}else{
				// Status already known: no request, just the matching icon.
				pbLoadingLike.setVisibility(View.GONE);
				if(objPhotoDetail.like_info_user_likes){
					BBUtil.setImageResource(ivLike, R.drawable.bz_detail_liked, getApplicationContext());
				}else{
					BBUtil.setImageResource(ivLike, R.drawable.bz_detail_like, getApplicationContext());
				}
			}
			// Counts of 0 or 1 use the singular; larger counts are grouped in thousands, e.g. 1234
			// shows "1,234 Likes". The number shown comes from like_count, not the like_info
			// count.
			if(objPhotoDetail.like_count<=1){
				tvLikeNumber.setText(objPhotoDetail.like_count+" Like");
			}else{
				NumberFormat formatter = new DecimalFormat("###,###,###");
				tvLikeNumber.setText(formatter.format(objPhotoDetail.like_count)+" Likes");
			}
			if(objPhotoDetail.comment_count<=1){
				tvCommentNumber.setText(objPhotoDetail.comment_count+" Comment");
			}else{
				NumberFormat formatter = new DecimalFormat("###,###,###");
				tvCommentNumber.setText(formatter.format(objPhotoDetail.comment_count)+" Comments");
			}
	        ((ViewPager) container).addView(layoutPhoto,0);
			return layoutPhoto;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			((ViewPager)container).removeView((View)view);  
		}
		
	}
	/**
	 * Finishes one like or unlike: updates the shared PhotoDetail, that page's icon and count
	 * text, shows any points earned and stores a new rank, then re-enables the button.
	 */
	public class ProcessActionLikeListener extends AsyncHttpResponseHandler {
		private String gAction="";
		private PhotoDetail gObjPhotoDetail;
		private ImageView gIvLike;
		private TextView gTvLike;
		private ProgressBar gPbLIke;
		private RelativeLayout gLayoutLike;
		public ProcessActionLikeListener(String action,PhotoDetail objPhotoDetail,
				ImageView ivLike,TextView tvLike,ProgressBar pbLIke,RelativeLayout layoutLike){
			gAction=action;
			gObjPhotoDetail=objPhotoDetail;
			gIvLike=ivLike;
			gTvLike=tvLike;
			gPbLIke=pbLIke;
			gLayoutLike=layoutLike;
		}
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(ProcessActionLikeListener|onComplete)response={"+response_code+"}:"+response_text);
			runOnUiThread(new Runnable() {
		        public void run() {
		        	if(response_code==200){
		        		try {
		        			JSONObject jsonRoot;
		        			// A body that isn't a JSON object is replaced by a default of result
		        			// true and zero points, so the local update below still runs after a
		        			// successful call.
		        			if(response_text.startsWith("{")){
		        				jsonRoot=new JSONObject(response_text);
		        			}else{
		        				jsonRoot=new JSONObject("{\"result\":true,\"buzzebees\":{\"points\":0}}");
		        			}
		        			if(gAction.equals("like")){
		        				// The count changes locally by one instead of being fetched again.
		        				gObjPhotoDetail.like_count=gObjPhotoDetail.like_count+1;
		        				BBUtil.setImageResource(gIvLike, R.drawable.bz_detail_liked, getApplicationContext());
		        				gObjPhotoDetail.like_info_user_likes=true;
		        			}else{
		        				gObjPhotoDetail.like_count=gObjPhotoDetail.like_count-1;
		        				// Unlike floors the count at 0, e.g. 0 − 1 stays 0.
		        				if(gObjPhotoDetail.like_count<0){
		        					gObjPhotoDetail.like_count=0;
		        				}
		        				BBUtil.setImageResource(gIvLike, R.drawable.bz_detail_like, getApplicationContext());
		        				gObjPhotoDetail.like_info_user_likes=false;
		        			}
		        			// Same singular and plural rule as instantiateItem, e.g. 1 gives "1
		        			// Like" and 2 gives "2 Likes".
		        			if(gObjPhotoDetail.like_count<=1){
		        				gTvLike.setText(gObjPhotoDetail.like_count+" Like");
		        			}else{
		        				NumberFormat formatter = new DecimalFormat("###,###,###");
		        				gTvLike.setText(formatter.format(gObjPhotoDetail.like_count)+" Likes");
		        			}
		            		//======================== {buzzebees} ============================
		                    JSONObject json_buzzebees=jsonRoot.getJSONObject("buzzebees");
		                    int points=0;
		                    // A missing points value is logged and treated as 0, which skips the
		                    // animation.
		                    try{ points=JsonUtil.getInt(json_buzzebees, "points");}catch(Exception e){LogUtil.LogI(TAG,"Not have {points}:"+e.getMessage());}
		                    if(points>0){
		                    	AnimationPoint.showToastPointsGift(points, "", gHandler, PhotoAlbumGraphActivity.this);
		                    }
		                    //1.{badges}
		                    try{
		                        JSONArray json_badges=json_buzzebees.getJSONArray("badges");
		                        for(int i=0;i<json_badges.length();i++){
		                        }
		                     }catch(Exception e){LogUtil.LogI(TAG,"Not have {badges}:"+e.getMessage());}
		                     //3.{new_user_rank}
		                    try{
		                        // When present, the new rank is saved with LibUserLogin; a missing
		                        // rank is only logged.
		                        JSONObject json_new_user_rank=json_buzzebees.getJSONObject("new_user_rank");
		                        String rank=JsonUtil.getString(json_new_user_rank, "rank");
		                        LibUserLogin.SetRank(getApplicationContext(), rank);
		                    }catch(Exception e){LogUtil.LogI(TAG,"Not have {new_user_rank}:"+e.getMessage());}
		        		} catch (Exception e) {
		        			Log.e(TAG, "(Exception|ProcessActionLikeListener|onComplete):"+e.getMessage());
		        		}
		        	}
	        		// Runs for every response code and parse outcome so the like button never
	        		// stays disabled.
	        		gPbLIke.setVisibility(View.GONE);
	        		gLayoutLike.setEnabled(true);
		        }
			});
		}
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();//print the error to log
			onSuccess(-500, content);
		}
	}
}
