/*
 * Lets the user write a text post for a campaign, optionally with a sticker from a grid, a gallery
 * image or a camera photo, and queues it for upload through PostAsyncUtil.saveParamsToFile.
 * onCreate sets up the image fetcher, the queue directory, the sticker sets and the layout, then
 * restores any saved state. The context menu chooses the attachment, onActivityResult decodes the
 * chosen image into gPostData, and doPost checks the input and saves it. Two pieces of state carry
 * the attachment: gPostData holds the photo bitmap, path and uri, and the image view's tag holds
 * the selected Sticker.
 */
package ic.buzzebeeslib.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.adapter.KeyboardStickerAdapter;
import ic.buzzebeeslib.adapter.KeyboardStickerSetAdapter;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.PostAsyncUtil;
import ic.buzzebeeslib.util.StickerUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.async.PostData;
import ic.buzzebeeslib.util.async.PostEvents;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;
import ic.buzzebeeslib.util.image.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CampaignPostActivity extends FragmentActivity {

	private static String LOGCAT = "campaign.post";
	
	/**
	 * Cache directory name handed to ImageCacheParams for the sticker images that mImageFetcher
	 * loads.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_review";	
	
	private EditText gEtTextPost;
	private ImageView gImgSticker;	
	/**
	 * File uri for the camera output, created just before the capture intent is launched.
	 */
	private Uri gFileUri;
	private int gScreenWidth;
	private int gScreenHeight;
	private Typeface gFont;			
	private Handler gHandler;
	
	/**
	 * Index into StickerUtil.STICKER_SETS of the set shown in the sticker grid. Sticker clicks
	 * look up their Sticker in this set, so it must change whenever the grid's adapter changes. It
	 * starts at 0 to match the adapter built first in initialLayout.
	 */
	private int gCurrentStickerSet = 0;
	
	/**
	 * Context menu item ids, handled in onContextItemSelected.
	 */
	private final int MENU_BrowseImage = 1;
	private final int MENU_TakePhoto = 2;
	private final int MENU_DeletePhoto = 3;
	
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int RC_BrowseImage = 10;
	private static final int RC_TakePhoto = 20;
	
	/**
	 * Type codes for getOutputMediaFile; anything else makes it return null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 100;
	private static final int MEDIA_TYPE_VIDEO = 200;
	
	/**
	 * Attachment state for the post being composed, written to the bundle in onSaveInstanceState
	 * so a camera round trip survives the activity being recreated.
	 */
	private PostData gPostData;
	/**
	 * Set as a side effect of getOutputMediaFile and read straight after in the take-photo branch.
	 * Because they are static, every instance shares them, and a video request leaves path
	 * unchanged.
	 */
	private  static String path;
	private  static File mediaFile;
	private  ImageFetcher mImageFetcher;	
	
	private Campaign paramCampaign;

	private TextView gTvProfileName;
	
	private String TAG = CampaignPostActivity.class.getName();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null){
			LogUtil.LogI("buzzebees.market", "public void onCreate(Bundle savedInstanceState != null) {");
		}
		else{
			LogUtil.LogI("buzzebees.market", "public void onCreate(Bundle savedInstanceState == null) {");
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		ThemesUtil.onActivityCreateSetTheme(this);
		
		DisplayMetrics outMetrics1 = new DisplayMetrics ();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics1);
				
		// Fetch screen height and width, to use as our max size when loading images as this
        // activity runs full screen
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f); // Set memory cache to 25% of mem class		
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        gScreenHeight = displayMetrics.heightPixels;
        gScreenWidth = displayMetrics.widthPixels;
        
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        
    	int longest = (gScreenHeight > gScreenWidth ? gScreenHeight : gScreenWidth) / 2;
        mImageFetcher = new ImageFetcher(getApplicationContext(), longest);    	
        mImageFetcher.setLoadingImage(R.drawable.t1_1);
      
        // The fetcher needs its cache before initialLayout hands it to the sticker adapters.
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);		
		
		setContentView(R.layout.bz_campaign_post);
		
		gHandler = new Handler(); 
		
		gFont = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		
		// The queue directory must exist before saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW
		// writes files whose names begin with this path.
		File root = new File(PostAsyncUtil.PATH_QUEUE(getApplicationContext()));
		if (!root.exists()) {			
			root.mkdirs();	
		}
		
		// Reads the campaign from the intent; on recreation restoreInstanceState overwrites it
		// with the saved copy.
		initialParam();
		
		//reload
		if (StickerUtil.STICKER_SETS(getApplicationContext()).size() == 0) {
			StickerUtil.loadStickerSet(getApplicationContext());	
		}		
		
		// Must run before restoreInstanceState, which writes into gImgSticker and would otherwise
		// find it null.
		initialLayout();
		
		if (savedInstanceState == null) {
			gPostData = new PostData();
		}
		else {
			restoreInstanceState(savedInstanceState);
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    
	    LogUtil.LogI("buzzebees.market", "public void onStart() {");
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    // Lets the fetcher finish its loads again after onPause told it to exit early.
	    mImageFetcher.setExitTasksEarly(false);	    
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Stops pending fetches early and flushes the cache while the activity is not visible.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		PostEvents.clearPostListener();
		
	    LogUtil.LogI("buzzebees.market", "public void onPause() {");
	}
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	    LogUtil.LogI("buzzebees.market", "public void onStop() {");
	}
	
	@Override
	protected void onRestart()
	{
	    super.onRestart();
	    LogUtil.LogI("buzzebees.market", "public void onRestart() {");
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		HttpCall.RQ_GET2_CANCEL();
		
		mImageFetcher.closeCache();
		
	    LogUtil.LogI("buzzebees.market", "public void onDestroy() {");
	    
	    // Releases the view references held under layout_main once the activity is gone.
	    OnDestroyView.unbindReferences(this, R.id.layout_main);
	}
		
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
	    super.onSaveInstanceState(savedInstanceState);
	    
	    // Marker key; restoreInstanceState reads the other keys only when it is present.
	    savedInstanceState.putBoolean("onSaveInstanceState", true);
	    
	    savedInstanceState.putSerializable("paramCampaign", paramCampaign);
	    
	    savedInstanceState.putSerializable("gPostData", gPostData);
	}
	
	@Override 
	public void onRestoreInstanceState(Bundle savedInstanceState){
	    super.onRestoreInstanceState(savedInstanceState);
	    LogUtil.LogI("buzzebees.market", "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}

	/**
	 * Takes back the campaign and gPostData, then re-decodes the photo from gPostData.gPath. When
	 * that succeeds, the bitmap is shown and stored, and the tag is cleared, so a restored photo
	 * replaces any sticker. When the marker key is missing, gPostData is left as it was.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		
		LogUtil.LogI("buzzebees.market", "private void restoreInstanceState(Bundle savedInstanceState) {");
		
		if (savedInstanceState.containsKey("onSaveInstanceState")){
			paramCampaign = (Campaign) savedInstanceState.getSerializable("paramCampaign");
			
			gPostData = (PostData) savedInstanceState.getSerializable("gPostData");
			
			if (gPostData != null){
				Bitmap bitmap = BitmapFactory.decodeFile(gPostData.gPath);
				if (bitmap != null){

					if (gImgSticker != null){
						gImgSticker.setImageBitmap(null);
					}					
					gImgSticker.setImageBitmap(bitmap);
					gImgSticker.setTag(null);
					
					gPostData.gBitmapImage = bitmap;

					if (bitmap.isRecycled()){
						bitmap.recycle();
						bitmap = null;
					}			
				}
			}
		}
    }
	
	private void initialParam() {
		// The launching intent must carry a Campaign under "campaign", since the save step builds
		// its URL from the campaign's ID.
		paramCampaign = (Campaign) getIntent().getSerializableExtra("campaign");
	}
			
	private void initialLayout() {
			
		gImgSticker = (ImageView) this.findViewById(R.idCampaignPost.imgSticker);
		Button imgPost = (Button) this.findViewById(R.idCampaignPost.imgPost);
		gEtTextPost = (EditText) this.findViewById(R.idCampaignPost.etTextPost);
		gTvProfileName = (TextView) this.findViewById(R.idCampaignPost.tvCampaignLine01);
		// Date.getDay is the weekday (0-6), getMonth is 0-11 and getYear counts years since 1900,
		// so a Wednesday in March of year 2014 gives "3-2-114". The resulting picture URL is only
		// logged here.
		Date d = new Date();
		String dateString = d.getDay() + "-" + d.getMonth() + "-" + d.getYear();
		String profile_source = "https://graph.facebook.com/" + LibUserLogin.GetFacebookUID(getApplicationContext()) + "/picture/" + dateString;
		LogUtil.LogI(TAG, "profile_source " + profile_source);
		
		// Requests the user's profile with the stored token; GetProfileDataListener puts the first
		// name into gTvProfileName when the response arrives.
		String request_string = LibConst.API_URL_BUZZEBEES + "api/profile/me/user?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		HttpCall.RQ_GET(request_string, new GetProfileDataListener(), null);
		// The header view may be absent from the layout. Any failure while loading or applying the
		// font is ignored, and the header keeps its default typeface.
		try{
			TextView tv = (TextView) this.findViewById(R.id.tvPageHeader);
			if (tv != null){
				Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");   
				tv.setTypeface(myTypeface); 
			}
		}
		catch(Exception e){
			
		}	
		
		GridView gridSticker = (GridView)findViewById(R.idCampaignPost.gridSticker);
		GridView gridStickerSet = (GridView)findViewById(R.idCampaignPost.gridStickerSet);
		
		KeyboardStickerSetAdapter adapterStickerSet = new KeyboardStickerSetAdapter(this, StickerUtil.STICKER_SETS(getApplicationContext()), mImageFetcher);
		gridStickerSet.setAdapter(adapterStickerSet);	
		
		// With no sticker sets, the sticker grid gets no adapter and stays empty; the set grid
		// still gets one over the empty list.
		if (StickerUtil.STICKER_SETS(getApplicationContext()).size() > 0){
			KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(this, StickerUtil.STICKER_SETS(getApplicationContext()).get(0).stickers, mImageFetcher);
			gridSticker.setAdapter(adapterSticker);	
		}		
				
		// The chosen Sticker becomes the image view's tag, which is how doPost and the save step
		// find it. Replacing gPostData with a fresh one drops any photo, so a post carries either
		// a sticker or a photo.
		gridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	
		    	Sticker sticker = StickerUtil.STICKER_SETS(getApplicationContext()).get(gCurrentStickerSet).stickers.get(position);
		    	
		    	gImgSticker.setTag(sticker);
		    	mImageFetcher.loadImage(sticker.PictureUrl, gImgSticker, null, R.drawable.t1_1, true);		    			    		
		        
		    	gPostData = new PostData();
		    }
		});
		
		// Swaps in the tapped set's stickers and records its index, so the next sticker click
		// reads from the same list that is on screen.
		gridStickerSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    			    	
		    	final KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(CampaignPostActivity.this, StickerUtil.STICKER_SETS(getApplicationContext()).get(position).stickers, mImageFetcher);
				gridSticker.setAdapter(adapterSticker);	
				
				gCurrentStickerSet = position;
		        
		    }
		});
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		menu.clear();
		menu.setHeaderTitle("Post photo");
		menu.add(0, MENU_BrowseImage, 0, "Choose From Gallery");
		menu.add(0, MENU_TakePhoto, 1, "Take Photo");
		
		if (gPostData != null && gPostData.gBitmapImage != null)
        {

			menu.add(0, MENU_DeletePhoto, 2, "Delete Photo");

        }
		else if (gImgSticker != null && gImgSticker.getTag() != null)
        {
			menu.add(0, MENU_DeletePhoto, 2, "Delete Sticker");
        }
		else
        {
			menu.removeItem(MENU_DeletePhoto);
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Mode 12 is set first and kept, except when the camera branch gets an output file and
		// launches the capture, which changes it to 11. gPostData must not be null here.
		gPostData.gModeMedia = 12;
		
		switch (item.getItemId()) {
		case MENU_BrowseImage:
			//create Intent to choose file from browser	
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);		
			intent.addCategory(Intent.CATEGORY_OPENABLE);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    		
        
			startActivityForResult(Intent.createChooser(intent,"Select Picture"),RC_BrowseImage);

			gPostData.gModeMedia = 12;
			
			break;
			
		case MENU_TakePhoto:
			//create Intent to take a picture and return control to the calling application
			Intent gTakePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	        // Creating the file can fail when external storage is unavailable; the branch then
	        // shows a toast and returns false without starting the camera.
	        gFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image

	        if (gFileUri == null || gFileUri.equals(""))
	        {
				showToast(getString(R.string.post_check_your_memory_card));
				return false;
	        }
	        else
	        {
	        	// Copies the static path and file that getOutputMediaFile just set into gPostData,
	        	// so onActivityResult can decode the photo from gPath later.
	        	gPostData.gPhotoUri = gFileUri;
				gPostData.gMediaFile = mediaFile;
				gPostData.gPath = path;
	        	
	        	gTakePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, gFileUri); // set the image file name
	        	startActivityForResult(gTakePictureIntent, RC_TakePhoto);
	        	
	        	gPostData.gModeMedia = 11;			
	        }

			break;

		// Clears the photo's bitmap, uri and path and shows the camera icon again. The tag becomes
		// null, so doPost then sees neither a sticker nor a photo.
		case MENU_DeletePhoto:
			if (gPostData != null)
	        {
				if (gPostData.gBitmapImage!=null) 
				{
					if (gPostData.gBitmapImage.isRecycled())
					{
						gPostData.gBitmapImage.recycle();
						gPostData.gBitmapImage = null;
					}
					
					gPostData.gBitmapImage = null;
				}				
										
				if (gPostData.gPhotoUri!=null) 
				{
					gPostData.gPhotoUri = null;
				}
				gPostData.gPath = null;
			}
			if (gImgSticker != null)
	        {
				BBUtil.setImageResource(gImgSticker, R.drawable.bz_icon_camera,getApplicationContext());
				gImgSticker.setTag(null);
	        }
			break;
		}

		return true;
	}
	
	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type){
	      // A null File (no directory, an unknown type or an exception) passes through as a null
	      // Uri.
	      File mediaFile = getOutputMediaFile(type); return mediaFile != null ? Uri.fromFile(mediaFile) : null;
	}
	
	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type){
		// Builds a path under the public Pictures directory in a "BuzzeBees" folder, creating the
		// folder if needed. Names are "BB_IMG_" or "VID_" plus a yyyyMMdd_HHmmss timestamp, so two
		// requests in the same second get the same name. Exceptions are printed and give null.
		File file = null;
		try
		{
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BuzzeBees");
	 
		    // This location works best if you want the created images to be shared between applications and persist after your app has been uninstalled.
	        // Create the storage directory if it does not exist
			if (mediaStorageDir.exists() || mediaStorageDir.mkdirs())
	        {
				// Create a media file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				
				if (type == MEDIA_TYPE_IMAGE)
				{
					path = mediaStorageDir.getPath() + File.separator + "BB_IMG_" + timeStamp + ".jpg";
					
					mediaFile = new File(mediaStorageDir.getPath() + File.separator + "BB_IMG_" + timeStamp + ".jpg");
				}					
				else if (type == MEDIA_TYPE_VIDEO)
				{
					mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
				}
				else
				{
					return null;
				}
				
				file = mediaFile;
	        }
			else
	        {
				return null;
			}
			
		} catch (Exception ex) {
		ex.printStackTrace();
	}
	 
	    return file;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 

		super.onActivityResult(requestCode, resultCode, data);

		// A gallery pick returns a content uri, which is mapped to a file path through the
		// MediaStore DATA column. filePath stays null when the query gives no cursor or no row, or
		// the column is missing, and a null decode result only shows a toast.
		if (resultCode == Activity.RESULT_OK && requestCode == RC_BrowseImage )
		{
			gPostData.gPhotoUri = data.getData();
			
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(gPostData.gPhotoUri, filePathColumn, null, null, null);
			String filePath = null;
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) filePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			
			Bitmap bmp = Utils.showImage(filePath);
		
			if (bmp == null)
			{
				showToast(getString(R.string.post_check_your_picture));				
			}
			else
			{				
				// gPath is set before the old bitmap is dropped, so the saved state points at the
				// new file.
				gPostData.gPath = filePath;
				if (gPostData != null && gPostData.gBitmapImage != null)
                {
	                if (gPostData.gBitmapImage.isRecycled())
					{
                		gPostData.gBitmapImage.recycle();	                		
	                }
	                
                	gPostData.gBitmapImage = null;
                }
				
				gPostData.gBitmapImage = bmp;
				
				if (gImgSticker != null)
				{
					gImgSticker.setImageBitmap(null);
				}
				gImgSticker.setImageBitmap(bmp);
				// A gallery photo replaces any selected sticker.
				gImgSticker.setTag(null);
				
				if (bmp != null && bmp.isRecycled())
				{
					bmp.recycle();
					bmp = null;
				}				
				
			}
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == RC_TakePhoto )
		{
			// The camera wrote to the file chosen before launch, and gPath was saved with
			// gPostData, so it is still known if the activity was recreated in between.
			LogUtil.LogI("VAT", "gPostData.gPath=" + gPostData.gPath);
			Bitmap bmp = Utils.showImage(gPostData.gPath);
			
			// If the photo can't be decoded, any earlier bitmap is dropped without a toast, while
			// the image view keeps what it showed.
			if (bmp == null)
			{
				if (gPostData != null && gPostData.gBitmapImage != null)
				{
	                if (gPostData.gBitmapImage.isRecycled())
					{
	                	gPostData.gBitmapImage.recycle();
					}
					
	                gPostData.gBitmapImage = null;
				}
			}
			else
			{
				if (gPostData != null && gPostData.gBitmapImage != null)
				{
	                if (gPostData.gBitmapImage.isRecycled())
					{
	                	gPostData.gBitmapImage.recycle();
	                }	                    	
                	gPostData.gBitmapImage = null;
				}									
				
				gPostData.gBitmapImage = bmp;

				if (gImgSticker != null)
				{
					gImgSticker.setImageBitmap(null);
				}
				gImgSticker.setImageBitmap(bmp);
				gImgSticker.setTag(null);
				
				if (bmp != null && bmp.isRecycled())
				{
					bmp.recycle();
					bmp = null;
				}				
			}
		}
	}
	
	public void doBack(View view){
		this.finish();
	}
	public void doAttachImage(View view) {
		
		// The view is registered each time just before the menu is opened, so onCreateContextMenu
		// builds the menu for this view.
		registerForContextMenu(view);
		this.openContextMenu(view);
		
	}
	
	public void doPost(View view) {
		
		String strComment = gEtTextPost.getText().toString();		
		
		// A post goes ahead exactly when the comment is non-empty: with empty text all three flags
		// are forced false, and with any text the first flag alone is enough. So "" shows a toast,
		// and "hi" posts with or without an attachment.
		boolean IsCanPost1 = false;
		boolean IsCanPost2 = false;
		boolean IsCanPost3 = false;
		
		if (!strComment.equals("")){
			IsCanPost1 = true;			
		}
		
		try{
			// A tag that is not a Sticker throws ClassCastException, which is swallowed and leaves
			// the second flag false.
			Object o = gImgSticker.getTag();
			Sticker sticker = (Sticker)o;
			if (sticker != null){
				IsCanPost2 = true;	
			}			
		}
		catch(Exception ex){
			
		}
				
		if (gPostData != null && gPostData.gBitmapImage != null)	{
			IsCanPost3 = true;
		}
		
		
		if (strComment.equals("")){
			IsCanPost1 = false;
			IsCanPost2 = false;
			IsCanPost3 = false;
		}
				
		if (!IsCanPost1 && !IsCanPost2 && !IsCanPost3){			
			showToast(getString(R.string.post_must_enter_text));			
		}
		else{
			saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW(strComment);
			
			final Uri content_uri = Uri.parse("content://someURI");
			// Returns RESULT_OK to the caller once the post has been handed to the queue, then
			// closes.
			final Intent result = new Intent(null, content_uri);
			result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			setResult(Activity.RESULT_OK, result);
			
			this.finish();
		}
	}
	
	/**
	 * Builds the post URL from the campaign ID and the user token, and a Bundle with "message",
	 * the sticker's Text as "sticker", and the saved photo's path as "source". Everything is then
	 * passed under postFileName, the queue directory plus the current milliseconds.
	 */
	private void saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW(String pStrComment)	{
		
		LogUtil.LogI(LOGCAT, "private void saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW() {");
		
		String postFileName = PostAsyncUtil.PATH_QUEUE(getApplicationContext()) + System.currentTimeMillis();
		
		Bundle params = new Bundle();
		String posting_url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/buzz?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		params.putString("message", pStrComment);
		
		try{
			Object o = gImgSticker.getTag();
			Sticker sticker = (Sticker)o;
			if (sticker != null){
				params.putString("sticker", sticker.Text);	
			}			
		}
		catch(Exception ex){
			LogUtil.LogI(LOGCAT, "Error while get sticker!:" + ex.getMessage());
		}
		
		 // Save full image		
		if (gPostData != null && gPostData.gBitmapImage != null)			
		{
			try
			{
				// The photo goes next to the queued post as "<queue dir><millis>_photo.jpg";
				// "source" is added only when compress reports success, so a failed write queues
				// the post without the photo.
				String fullpath = postFileName + "_photo.jpg";
				FileOutputStream out = new FileOutputStream(fullpath);
				// The bitmap is written as JPEG at quality 80, and its path is passed as "source"
				// once it has been fully written.
				boolean saved;
				try {
					saved = gPostData.gBitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
				} finally {
					out.close();
				}
				if (saved) {
					params.putString("source", fullpath);
				}
								
			} 
			catch (Exception e)
			{
				LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW|1):" + e.getMessage());
			}
			finally 
			{
				// The bitmap reference is dropped whether the write succeeded or not, so gPostData
				// no longer holds the photo after saving.
				if (gPostData.gBitmapImage!=null) 
				{
					if (gPostData.gBitmapImage.isRecycled())
					{
						gPostData.gBitmapImage.recycle();
						gPostData.gBitmapImage = null;
					}
				}
				
				gPostData.gBitmapImage = null;
			}		
		}		
		
		PostAsyncUtil.saveParamsToFile(getApplicationContext(), posting_url, "RequestParams", "Market Review", postFileName, pStrComment, 24, params);
    }
	
	/**
	 * Posts to gHandler, created on the main thread in onCreate, so callers on any thread can use
	 * it as long as onCreate has run.
	 */
	private void showToast(final String msg) {
		
		gHandler.post(new Runnable() {
		    
			@Override
		    public void run() {
				
		    	Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				toast.show();
		    }
		});
	}
	
	/**
	 * Handles the profile response: a finishing activity ignores it, and otherwise the work moves
	 * to the main thread. On HTTP 200 the "FirstName" value of the JSON body goes into the profile
	 * name view, and parse errors leave the view unchanged.
	 */
	public class GetProfileDataListener extends HttpRQListener {
	     
		@Override
		public void onComplete(final int response_code, final String response_text, Object state) {  
	        
	    	LogUtil.LogI(TAG, "response_code : " + response_code + " response_text : " + response_text);
	    								        	
	        if(CampaignPostActivity.this.isFinishing()){
		    	return;
		    }
		    
		    gHandler.post(new Runnable() { 
		
		        @Override
		        public void run() { 
		        	
		        	if(response_code==200){  
		        		try {   
							JSONObject jsonRoot = new JSONObject(response_text);
							gTvProfileName.setText(JsonUtil.getString(jsonRoot, "FirstName"));
						} catch (Exception e) {
						} 
		        	} 
		        }
		    });
	    }  
	}   
	
}
