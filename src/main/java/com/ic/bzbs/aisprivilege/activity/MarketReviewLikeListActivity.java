/*
 * Shows the members who liked a review, fetched from the REST API as a JSON array and filtered by
 * the text in the search box. Each search, whether started by a keystroke, the Enter key or the
 * first load in onCreate, goes through showWhoClickLike. That method tags its listener with a new
 * value of gRequestSeq, so only the newest response replaces the list. A success builds a fresh
 * list and a fresh adapter, whose rows load profile pictures through a shared ImageFetcher. The
 * lifecycle methods pause and flush that fetcher, and onDestroy cancels pending requests and
 * closes its cache.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.MarketReview;
import com.ic.bzbs.aisprivilege.bean.MarketReviewLike;
import ic.buzzebeeslib.util.OnDestroyView;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketReviewLikeListActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
    
	private static String LOGCAT = "MarketReviewLikeListActivity";
	
	protected MarketReviewLikeListActivity gActivity;
	
	private static final String IMAGE_CACHE_DIR = "who_click_like";
	private ArrayList<MarketReviewLike> gMarketReviewLikes = new ArrayList<MarketReviewLike>();
	private MarketReviewLikeAdapter gAdapter;
	/**
	 * Incremented once per request and captured by that request's listener, which applies its
	 * result only while its value still equals this field. Example: typing "a" then "ab" sends
	 * requests 1 and 2; when response 1 arrives, the field already holds 2, so it is ignored.
	 */
	private int gRequestSeq = 0;
	private Handler mHandler;
	private int gScreenHeight;
	private int gScreenWidth;
	
	private MarketReview paramMarketReview;
	
	private ProgressBar pbLoadingList;
	protected ListView whoClickLikeList;
    
	private EditText etTextSearch;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.market_review_like_list);
        
        mHandler = new Handler();
		
		gActivity = MarketReviewLikeListActivity.this;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		// Fetch screen height and width, to use as our max size when loading images
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        gScreenHeight = displayMetrics.heightPixels;
        gScreenWidth = displayMetrics.widthPixels;
        // Half the longer screen side becomes the fetcher's image size limit; on a 1080x1920
        // screen this is 1920 / 2 = 960.
        int longest = (gScreenHeight > gScreenWidth ? gScreenHeight : gScreenWidth) / 2;
        
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);

        // Set memory cache to 25% of mem class
        cacheParams.setMemCacheSizePercent(0.25f);
        
        mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
        mImageFetcher.setLoadingImage(R.drawable.t1_1);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
		
		try {
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if (tvPageHeader != null) {
				Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/DSNSKW_.TTF");
				tvPageHeader.setTypeface(tf);
			}
		} catch (Exception ex) { }
		
		try {
			// The caller passes the review under the "MarketReview" extra, and its BuzzKey builds
			// every request URL; a failed cast sets the field to null.
			paramMarketReview = (MarketReview) getIntent().getSerializableExtra("MarketReview");
		} catch (Exception ex) {
			paramMarketReview = null;
		}
		
        pbLoadingList = (ProgressBar) this.findViewById(R.idWhoClickLikeList.pbLoadingList);
		whoClickLikeList = (ListView) this.findViewById(R.idWhoClickLikeList.listWhoClickLike);
		whoClickLikeList.setOnItemClickListener(this);
        
		etTextSearch = (EditText) findViewById(R.idWhoClickLikeList.etTextSearch);
		etTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String textSearch = etTextSearch.getText().toString().trim();
				showWhoClickLike(textSearch);
			}
        });
		etTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	// Only ACTION_DOWN is handled, so one press of Enter sends one request, not a
            	// second one for the key release.
            	if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    	String textSearch = etTextSearch.getText().toString().trim();
                		showWhoClickLike(textSearch);
                		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						// Returning true consumes Enter; other keys return false so the EditText
						// still receives typing.
						return true;
                    default:
                        break;
                    }
                }
                return false;
            }
        });
		
		// The first load uses whatever the field holds, usually empty, so no q parameter is sent.
		showWhoClickLike(etTextSearch.getText().toString().trim());
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}
	
    private Uri uri;
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){ 
    	// Back ends the screen with RESULT_OK and an Intent that carries a fixed Uri; all other
    	// keys fall through to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		uri = Uri.parse("content://someURI");
    		Intent returnIt = new Intent(null,uri);
    		setResult(RESULT_OK,returnIt);
    		gActivity.finish();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		
		//Cancel all Request.
		BuzzbeesRestClient.cancelRequests(getApplicationContext(), true);			
		
		// The image cache is closed here; onPause has already flushed it.
		mImageFetcher.closeCache();
		
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	private void showWhoClickLike(String pKeyword) {
		// This method is called on the UI thread, so runOnUiThread runs the Runnable immediately
		// instead of posting it.
		runOnUiThread(new Runnable() {
			@Override
		    public void run() {
				pbLoadingList.setVisibility(View.VISIBLE);
	        }
        });
	    
	    String url = AppSetting.API_URL_BUZZEBEES + "api/buzz/"+paramMarketReview.BuzzKey+"/likes?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
	    // The keyword is added only when it is not empty; Uri.encode escapes it, so "john doe"
	    // becomes q=john%20doe.
	    if (pKeyword != null && !pKeyword.equals("")) {
	    	url = url + "&q=" + Uri.encode(pKeyword);
	    }	    
	    // The token is masked so it does not end up in the log
	    Log.i(LOGCAT, "url=" + url.replaceAll("token=[^&]*", "token=***"));
	    // The pre-increment stores the new number in gRequestSeq before the listener keeps it,
	    // which makes every earlier listener stale at once.
	    BuzzbeesRestClient.get(url, null, new MarketReviewLikeListener(++gRequestSeq));
	}

	public void doDeleteTextSearch(View v) {
		etTextSearch.setText("");
	}

	//------------------------------------------------------
    //----------- Image Fetcher ----------------------------
    //------------------------------------------------------  
	
	private ImageFetcher mImageFetcher;
	
    @Override
    public void onResume() {
        super.onResume();
        // Turns image loading back on after onPause stopped it early.
        mImageFetcher.setExitTasksEarly(false);
        ResumeUtil.callResume(getApplicationContext(), MarketReviewLikeListActivity.this,false);
        //Facebook AppEventsLogger
		AppEventsLogger.activateApp(getApplicationContext().getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending image tasks stop early while the screen is hidden, and the flush writes the
        // cache out before the process may be killed.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }
    
    public void doGotoWall(View v) {
    	String member_id = (String)v.getTag();
    }
    
    /**
     * Renders one row per like, showing a profile picture and a name; a success response replaces
     * the adapter instead of changing its list.
     */
    class MarketReviewLikeAdapter extends BaseAdapter {
	    
		private ArrayList<MarketReviewLike> data; 
	    
	    public MarketReviewLikeAdapter(ArrayList<MarketReviewLike> items) { 
	        data = items;
	    }
	 
	    @Override
	    public int getCount() {
	        return data.size(); 
	    }
	    @Override
	    public MarketReviewLike getItem(int position) {
	        return data.get(position); 
	    }
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			MarketReviewLike review_like = null;
			try {
				// Each row is bound from a clone of the stored item, not from the item itself.
				review_like = (MarketReviewLike) data.get(position).clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
			ViewHolderMarketReviewLikeRow holder; 
	        
	        // A row is inflated when nothing is recycled or when the recycled view has no holder
	        // tag; otherwise the cached child views are reused.
	        if(convertView == null || (convertView != null && convertView.getTag() == null)) { 
	        	convertView = getLayoutInflater().inflate(R.layout.market_review_like_row, parent, false);
	            
				holder = new ViewHolderMarketReviewLikeRow();
                    		
				holder.layoutMain = (RelativeLayout) convertView.findViewById(R.idLikeRow.layoutMain);
				holder.imgUser = (ImageView) convertView.findViewById(R.idLikeRow.imgUser);
				holder.tvName = (TextView) convertView.findViewById(R.idLikeRow.tvName);
	            
				convertView.setTag(holder);
	        } else { 
	        	holder = (ViewHolderMarketReviewLikeRow) convertView.getTag(); 
	        } 
	        
	        // The profile picture URL is requested with a null context when there is no login
	        // token, and with the application context otherwise.
	        if (UserLogin.GetTokenBuzzeBees(getApplicationContext()) == null) {
	        	mImageFetcher.loadImage(review_like.GetProfileImage(null), holder.imgUser);
	        } else { 
	        	mImageFetcher.loadImage(review_like.GetProfileImage(getApplicationContext()), holder.imgUser);
	        }	        
	        holder.tvName.setText(review_like.Name);
	        
	        return convertView;
	    }
	    
	    class ViewHolderMarketReviewLikeRow { 
	    	public RelativeLayout layoutMain; 
	    	public ImageView imgUser; 
	    	public TextView tvName;
	    }
	}
	
	private class MarketReviewLikeListener extends AsyncHttpResponseHandler {
		private final int seq;
		
		MarketReviewLikeListener(int seq) {
			this.seq = seq;
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			Log.i(LOGCAT, "(MarketReviewLikeListener|onFailure):" + content);
			// Failures from stale requests or after finishing are ignored; otherwise only the
			// spinner is hidden and the current list stays.
			if (gActivity.isFinishing() || seq != gRequestSeq) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
			    public void run() {
					pbLoadingList.setVisibility(View.GONE);
			    }
			});
		}
		
		@Override
		public void onSuccess(int respCode, String respText) {
			Log.i(LOGCAT, "(MarketReviewLikeListener|onComplete)response={"+respCode+"}:"+respText);
			
			// Skip updating the views once the activity is finishing or a newer search was started.
			if (gActivity.isFinishing() || seq != gRequestSeq) {
				return;
			}
			
			try {
				// The list is rebuilt from scratch. A bad element is logged and skipped, and if
				// the whole body fails to parse, the empty or partial list is still shown.
				gMarketReviewLikes = new ArrayList<MarketReviewLike>();
				JSONArray jsonRoot = new JSONArray(respText);
				for (int i = 0; i < jsonRoot.length(); i++) {
					try {
						JSONObject jsonMarketReviewLike = jsonRoot.getJSONObject(i);
						gMarketReviewLikes.add(new MarketReviewLike(jsonMarketReviewLike));
					} catch (JSONException e) {
						Log.i(LOGCAT, "(MarketReviewLikeListener|onComplete|for|JSONException):" + e.getMessage());
					}
				}
			} catch (Exception ex) {
				Log.i(LOGCAT, "(initialLayoutByCatch|step1):" + ex.getMessage());
			}
			
			runOnUiThread(new Runnable() {
				@Override
			    public void run() {
					// The new adapter replaces all rows; nothing is merged with earlier results.
					whoClickLikeList.setAdapter(new MarketReviewLikeAdapter(gMarketReviewLikes));
			    }
			});


			
			runOnUiThread(new Runnable() {
				@Override
			    public void run() {
					// The spinner is hidden after the adapter is set, even if parsing failed.
					pbLoadingList.setVisibility(View.GONE);
			    }
			});
		}
	}
}
