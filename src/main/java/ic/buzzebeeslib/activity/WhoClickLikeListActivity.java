/*
 * Lists the users who liked a post or a comment by querying the graph.facebook.com FQL endpoint,
 * with a search box that filters by name. onCreate sets up an ImageFetcher with a memory and disk
 * cache, reads the "currentPost" and "currentComment" extras, wires the search field and runs an
 * initial unfiltered query. Each query goes through showWhoClickLike, which tags its response
 * listener with a new sequence number; the listener applies a response only if it is still the
 * latest and the activity is not finishing. It then stores the parsed "data" array in the static
 * jsonArray and installs a fresh adapter on the UI thread. onResume and onPause toggle and flush
 * the fetcher, and onDestroy cancels HTTP work and closes the cache.
 */
package ic.buzzebeeslib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.bean.QueryStreamComment;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhoClickLikeListActivity	extends 	FragmentActivity	implements AdapterView.OnItemClickListener{

	
	protected ListView								whoClickLikeList;
	/**
	 * Static, so it is shared by every instance of this activity and replaced on each accepted
	 * response.
	 */
	protected static JSONArray						jsonArray;
	protected WhoClickLikeListActivity				gActivity;

	private EditText								etTextSearch;
	private ProgressBar								pbLoadingList;
	private Handler									mHandler;
	/**
	 * Incremented per request; a response is shown only when its listener's seq still equals this
	 * value, e.g. typing "a" then "ab" sends 1 then 2, and a late reply for 1 is dropped.
	 */
	private int										gRequestSeq = 0;

	private int										gScreenHeight;
	private int										gScreenWidth;
	private static final String 					IMAGE_CACHE_DIR 	= 	"who_click_like";
	private ImageFetcher 							mImageFetcher;
	private Uri 									uri;
	private QueryStream								gQueryStream							;
	private QueryStreamComment						gQueryStreamComment						;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemesUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.bz_who_click_like_list);
		mHandler						= 	new Handler();

		gActivity = this;
		
	       final DisplayMetrics displayMetrics = new DisplayMetrics();
	       getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

	       
	       ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
	       cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f); // Set memory cache to 25% of mem class
	       
	       final DisplayMetrics dm = new DisplayMetrics();
	       getWindowManager().getDefaultDisplay().getMetrics(dm);
	       
	       gScreenHeight 					= 	dm.heightPixels;
	       gScreenWidth 					= 	dm.widthPixels;
	       
	       // Image size is half of the longer screen side
	       int width = gScreenWidth;
	       int height = gScreenHeight;
	       // The fetcher's target size is half the longer screen side: 720x1280 gives 640, and a
	       // landscape 1280x720 gives 1280/2 = 640 as well.
	       if (height <= width) {
	    	   height = width;
	       }
	       int longest = height / 2;

	       // The ImageFetcher takes care of loading images into our ImageView children asynchronously
	       mImageFetcher = new ImageFetcher(getApplicationContext(), longest); 
	       mImageFetcher.setLoadingImage(R.drawable.t1_1);
	       mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);      
	       mImageFetcher.setImageFadeIn(false);
			
			try{
		       TextView tvPageHeader = (TextView) this.findViewById(R.id.tvPageHeader);
		       if(tvPageHeader !=null){
		           Typeface fontDefault	= Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		           tvPageHeader.setTypeface(fontDefault );
		       }
			}catch(Exception ex){}
			// A missing extra yields null and a wrong type throws ClassCastException, which is
			// caught so the field falls back to null.
			try{
				gQueryStream					= 	(QueryStream) this.getIntent().getSerializableExtra("currentPost");
			}catch(Exception ex){
				gQueryStream					= 	null;
			}	
			try{
				gQueryStreamComment				= 	(QueryStreamComment) this.getIntent().getSerializableExtra("currentComment");
			}catch(Exception ex){
				gQueryStreamComment				= 	null;
			}	
			
		       final RelativeLayout layoutBackButton = (RelativeLayout) this.findViewById(R.id.layoutBackButton);
		       layoutBackButton.setOnClickListener(new View.OnClickListener() {
		             @Override
		             public void onClick(View v) {
		            	 WhoClickLikeListActivity.this.finish();
		                 overridePendingTransition(R.anim.bz_enter_from_left, R.anim.bz_exit_out_right);
		             }
		         });
			pbLoadingList	=	(ProgressBar) findViewById(R.idWhoClickLikeList.pbLoadingList	);
			whoClickLikeList = 	(ListView) 	findViewById(R.idWhoClickLikeList.listWhoClickLike);
			whoClickLikeList.setOnItemClickListener(this);
			
			etTextSearch = (EditText) 	findViewById(R.idWhoClickLikeList.etTextSearch);
			etTextSearch.addTextChangedListener(new TextWatcher(){
	
				@Override
				public void afterTextChanged(Editable s) {
				
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				}
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every keystroke starts a new request; the sequence check discards replies to
					// earlier keystrokes.
					showWhoClickLike(WhoClickLikeListActivity.this.etTextSearch.getText().toString().trim());
				}} );
			etTextSearch.setOnKeyListener(new View.OnKeyListener(){

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					LogUtil.LogI("MyLog","001");
					// Enter and DPAD_CENTER rerun the search and consume the key; other keys
					// return false so the EditText still handles them.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
		                switch (keyCode) {
		                case KeyEvent.KEYCODE_DPAD_CENTER:
		                case KeyEvent.KEYCODE_ENTER:
		                	showWhoClickLike(WhoClickLikeListActivity.this.etTextSearch.getText().toString().trim());
		                    return true;
		                default:
		                    break;
		                }
		            }
		            return false;
				}} 
				);
			// The field starts empty, so the first load is the unfiltered first 100 likers ordered
			// by name.
			showWhoClickLike(etTextSearch.getText().toString().trim());
		       this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	
	public void onItemClick(AdapterView<?> parent, View view, final int position,	long id) {
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any back press ends with RESULT_OK and an intent carrying only a fixed data URI and no
        // extras.
        if(keyCode == KeyEvent.KEYCODE_BACK){
    		uri = Uri.parse("content://someURI");

        	Intent intent = new Intent(null, uri);
        	setResult(Activity.RESULT_OK, intent);
        	gActivity.finish();       	
        	return true;
        }
		return super.onKeyDown(keyCode, event);

    }
	@Override
	public void onDestroy() {
		super.onDestroy();
        HttpCall.RQ_GET2_CANCEL();
	       mImageFetcher.closeCache();

        OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	
	private class WhoClickLikeRequestListener extends	AsyncHttpResponseHandler{
		private final int seq;
		WhoClickLikeRequestListener(int seq) {
			this.seq = seq;
		}
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI("MyLog","(WhoClickLikeRequestListener|onComplete)response={" + response_code + "}:"+ response_text);
			// Both success and failure pass through here, so this one check covers stale replies
			// and callbacks that arrive after finish().
			if (!isFinishing() && seq == gRequestSeq) {
			try{
				// The body must be a JSON object with a "data" array; on a parse failure the
				// current list stays as it was.
				WhoClickLikeListActivity.jsonArray		= 	new JSONObject(response_text).getJSONArray("data");
				LogUtil.LogI("MyLog"," runOnUiThread  ");
				runOnUiThread(new Runnable(){
					public void run(){
						whoClickLikeList.setAdapter(new WhoClickLikeListAdapter(gActivity,jsonArray));}});	
			}catch(JSONException e){
				LogUtil.LogI("MyLog","(ActivityRequestListener|JSONException):"	+ e.getMessage());
			}
			// The bar is hidden for every accepted reply, whether or not parsing succeeded.
			runOnUiThread(new Runnable(){
				public void run(){
					pbLoadingList.setVisibility(View.GONE);}});
			}
			
		}
		
		@Override
		public void onFailure(final java.lang.Throwable error,	final String content) {
			error.printStackTrace();
			// A failure is treated as a reply with code -500; its content goes through the same
			// parse, so unparseable content only logs and hides the bar.
			onSuccess(-500, content);
		}
	}	

	private class WhoClickLikeListAdapter extends BaseAdapter{
		private JSONArray							jsonArray;
		private LayoutInflater						mInflater;
		private WhoClickLikeListActivity			whoClickLikeListActivity;
		
		public WhoClickLikeListAdapter(WhoClickLikeListActivity pWhoClickLikeListActivity,JSONArray pjsonArray){
			whoClickLikeListActivity				=	pWhoClickLikeListActivity;
			jsonArray								=	pjsonArray;
			mInflater 								= 	(LayoutInflater) whoClickLikeListActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LogUtil.LogI("MyLog","mInflater");
		}
		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hHolder;
			JSONObject 					jsonObject  			= 	null;
			try{
				jsonObject 			= 	jsonArray.getJSONObject(position);				
			}catch(	JSONException e1){
				e1.printStackTrace();
			}
			View hView 			= 	convertView;
			// Rows are recycled: a new view gets its ViewHolder stored as the tag, and a reused
			// one reads the holder back instead of repeating findViewById.
			if(hView == null){
				hView 							= 	mInflater.inflate(R.layout.bz_who_click_like_row,null);
				hHolder 						= 	new ViewHolder();
				
				hHolder.layoutMain				=	(RelativeLayout)	hView.findViewById(R.idWhoClickLikeRow.layoutMain);
				hHolder.profile_pic				=	(ImageView)			hView.findViewById(R.idWhoClickLikeRow.imgUser);
				hHolder.name					=	(TextView)			hView.findViewById(R.idWhoClickLikeRow.tvName);

				hView.setTag(hHolder);
			}else{			
				hHolder 						= 	(ViewHolder)		hView.getTag();
			}
			
			try {
				// The fetcher shows bz_image_profile_fb_m while "pic_square" loads; when the key
				// is missing the name is cleared, then set again by the next block.
				mImageFetcher.loadImage(jsonObject.getString("pic_square"), hHolder.profile_pic, null, R.drawable.bz_image_profile_fb_m, true);
			} catch (JSONException e) {
				hHolder.	name		.setText("");
			}
			try{
				hHolder.	name		.setText(jsonObject.getString("name"));				
			}	catch(JSONException e2){
				hHolder.	name		.setText("");
			}

			// Alternate row background colours
				if(position % 2== 0){
					hHolder.layoutMain.setBackgroundColor(Color.WHITE);
				}else{
					hHolder.layoutMain.setBackgroundColor(Color.argb(255, 240, 240, 242));
				}
			
		try{	
			// The row layout carries the liker's "uid" as its tag, or null when the entry has
			// none.
			hHolder.layoutMain.setTag(jsonObject.getString("uid"));
		}catch(JSONException e2){
			hHolder.layoutMain.setTag(null);
		}
				
			
			
			return hView;
		}
		private class ViewHolder {
			RelativeLayout	layoutMain;
			ImageView		profile_pic;
			TextView		name;
		}	
	}

	/**
	 * Clearing the text fires onTextChanged, which reruns the unfiltered query.
	 */
	public void doDeleteTextSearch(View v) {
		etTextSearch.setText("");
		
	}

	/**
	 * The comment id wins when both extras are present; with neither, id stays "" and the
	 * object_id branch is taken. Example: "123_456" queries by post_id, and "789" by object_id.
	 */
	private void showWhoClickLike(final String pKeyword) {
		runOnUiThread(new Runnable(){
			public void run(){
		pbLoadingList.setVisibility(View.VISIBLE);}});
			
		
		String	id	=	"";
		String	query		=	"";
		query		=	query 
		+	"https://graph.facebook.com/fql?q=" ;
			
		if(gQueryStream	!=	null)
		{id		=	gQueryStream.post_id;}
		if(gQueryStreamComment!=null){
		id		=	gQueryStreamComment.id;}
		String strID		="";
		// Ids containing "_" are posts, others are objects
		if(id.indexOf("_")	==	-1){
			strID	=	"object_id";}
		else{
			strID	=	"post_id";}
			String	url0	=	"" 
			+	"select uid,name,pic_square from user where uid in " 
			+"(SELECT user_id FROM like WHERE "+strID+" = '" + id + "') ";
		// An empty keyword gets the fixed first page of 100; a keyword gets a case-insensitive
		// substring match with no limit. Example: O'Neil becomes O\'Neil inside the quoted
		// literal.
		if(pKeyword.equals("")){
				query		=	query
					+	url0		+	" order by name limit 100 offset 0";
		}else{
				// Escape quotes so the keyword stays inside the FQL string literal
				String	keyword	=	pKeyword.replace("\\", "\\\\").replace("'", "\\'");
				query		=	query
					+	url0
					+	" and (strpos(lower(name),lower('"
					+	keyword 
					+	"')) >=0) order by name";
			
		}		
		
		String	token	=	LibUserLogin.GetTokenFacebook(getApplicationContext());
		query		=	query
		+	"&access_token="	+	token
		+	"&format=json";

		// The pre-increment runs before the listener is built, so this request's listener holds
		// the new current value.
		BuzzbeesRestClient.get(query, null,new WhoClickLikeRequestListener(++gRequestSeq)); 	
		// Keep the access token out of the log
		LogUtil.LogI("MyLog","query="+query.replace("&access_token=" + token, "&access_token=***"));

		
		
	}



	@Override
	public void onResume() {
		super.onResume();
		// Re-enables image work that onPause stopped; onPause also flushes the cache so pending
		// images are written out before the activity goes to the background.
		mImageFetcher.setExitTasksEarly(false);
		ResumeUtil.callResume(getApplicationContext(),this, false );

		AppEventsLogger.activateApp(this.getApplicationContext());
		
   }

	@Override
	protected void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	 public void doGotoWall(View v) {
	    	
    }

	
}
