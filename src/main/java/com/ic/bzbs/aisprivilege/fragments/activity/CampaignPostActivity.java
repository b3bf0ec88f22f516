/*
 * Runs a screen for writing a campaign post: a required text message plus an optional sticker or
 * an optional photo taken from the gallery or the camera. onCreate sets up a screen-sized image
 * fetcher with a memory cache, fonts and the post queue directory, then builds the layout, which
 * loads the user's profile picture and name and fills the sticker grids. The attachment is chosen
 * from a context menu. Photo results arrive in onActivityResult and are kept as a bitmap in
 * gPostData, while a chosen sticker is kept as the tag of gImgSticker. doPost turns the message,
 * sticker text and a JPEG of the photo into a queued request through PostAsyncUtil, then finishes
 * with RESULT_OK. gPostData and the campaign survive recreation through the saved-instance bundle.
 */
package com.ic.bzbs.aisprivilege.fragments.activity;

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
import android.util.Log;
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

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.android.PostEvents;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.PostData;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.adapter.KeyboardStickerAdapter;
import com.ic.bzbs.aisprivilege.adapter.KeyboardStickerSetAdapter;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.bean.Sticker;
import com.ic.bzbs.aisprivilege.bean.StickerSet;
import com.ic.bzbs.aisprivilege.util.JsonUtil;
import com.ic.bzbs.aisprivilege.util.PostAsyncUtil;
import com.ic.bzbs.aisprivilege.util.StickerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.image.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CampaignPostActivity extends FragmentActivity {

	private static String LOGCAT = "campaign.post";
	private ImageFetcher mImageFetcher;
	private Uri gFileUri;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a gallery pick from a camera capture.
	 */
	private static final int RC_BrowseImage = 10;
	private static final int RC_TakePhoto = 20;
	/**
	 * Type selectors for getOutputMediaFile. Only the image type is requested in this class, and
	 * only the image branch records a path.
	 */
	private static final int MEDIA_TYPE_IMAGE = 100;
	private static final int MEDIA_TYPE_VIDEO = 200;
	/**
	 * Static side outputs of getOutputMediaFile. onContextItemSelected reads them right after
	 * getOutputMediaFileUri, so they must be written before that call returns.
	 */
	private static File mediaFile;
	private static String path;
	private SmartImageView gImgSticker;
	/**
	 * Holds the photo state (bitmap, URI, file, path, media mode) and is read when the post is
	 * saved. It is replaced with a fresh instance whenever a sticker is tapped.
	 */
	private PostData gPostData;
	private EditText gEtTextPost;
	private Handler gHandler;
	private Typeface gFont;
	private CampaignView paramCampaign;
	private int gScreenHeight;
	private int gScreenWidth;
	private TextView gTvProfileName;

	/**
	 * Index of the sticker set shown in the sticker grid. It starts at 0 to match the adapter
	 * built from set 0, and the sticker click handler uses it to look up the tapped sticker.
	 */
	private int gCurrentStickerSet = 0;
	private final int MENU_BrowseImage = 1;
	private final int MENU_TakePhoto = 2;
	private final int MENU_DeletePhoto = 3;
	private String TAG = CampaignPostActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState!=null)Log.i("buzzebees.market", "public void onCreate(Bundle savedInstanceState != null) {");
		else Log.i("buzzebees.market", "public void onCreate(Bundle savedInstanceState == null) {");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Get the max image size
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Fetch screen height and width, to use as our max size when loading
		// images
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;

		// Longest screen side halved. For example, a 1080x1920 screen gives 960 as the fetcher's
		// target size.
		int MAX_IMAGE_WIDTH = Math.max(gScreenHeight, gScreenWidth) / 2;

		// Use half of the longest screen side to resize our images.
		mImageFetcher = new ImageFetcher(getApplicationContext(), MAX_IMAGE_WIDTH);

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher.setLoadingImage(R.drawable.t1_1);

		// Set memory cache to 25% of mem class
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), getString(R.string.app_name));
		// The memory cache takes a quarter of the app's memory class. setImageFadeIn(false) makes
		// loaded images appear without a transition.
		cacheParams.setMemCacheSizePercent(.25f);

		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		setContentView(R.layout.campaign_post);
		gHandler = new Handler();

		gFont = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");

		// The queue directory must exist before saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW
		// writes "_photo.jpg" files into it.
		File dir = new File(PostAsyncUtil.gRootPathPostAsync_Queue);
		if (dir.exists() == false) dir.mkdirs();

		// Load sticker sets if none are loaded yet
		if(StickerUtil.STICKER_SETS(getApplicationContext()).size()==0)StickerUtil.loadStickerSet(getApplicationContext());

		// initialParam must run before initialLayout, because the layout reads paramCampaign.Name
		// and LocationAgencyId.
		initialParam();
		initialLayout();

		// Restoring comes after initialLayout, because restoreInstanceState draws the saved photo
		// into gImgSticker, which initialLayout looks up.
		if(savedInstanceState == null) {
			gPostData = new PostData();
		} else {
			restoreInstanceState(savedInstanceState);
		}
		// Keeps the soft keyboard hidden when the screen opens, even though the screen has a text
		// box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onStart(){
		super.onStart();
		Log.i("buzzebees.market", "public void onStart() {");
	}

	@Override
	public void onResume(){
		super.onResume();
		AppEventsLogger.activateApp(this.getApplicationContext());
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Drops any listener registered with PostEvents while this screen is not in the
		// foreground.
		PostEvents.clearPostListener();
		Log.i("buzzebees.market", "public void onPause() {");
	}

	@Override
	protected void onStop(){
		super.onStop();
		Log.i("buzzebees.market", "public void onStop() {");
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		Log.i("buzzebees.market", "public void onRestart() {");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		Log.i("buzzebees.market", "public void onDestroy() {");
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Marker key that restoreInstanceState checks before it reads the other two entries. The
		// campaign and post data are stored as Serializable objects.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putSerializable("paramCampaign", paramCampaign);
		savedInstanceState.putSerializable("gPostData", gPostData);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("buzzebees.market", "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i("buzzebees.market", "private void restoreInstanceState(Bundle savedInstanceState) {");
		// Without the marker, nothing is restored, and paramCampaign keeps the value read from the
		// intent.
		if( savedInstanceState.containsKey("onSaveInstanceState") == true ) {
			
			paramCampaign = (CampaignView) savedInstanceState.getSerializable("paramCampaign");
			gPostData = (PostData) savedInstanceState.getSerializable("gPostData");
			
			if(gPostData!=null){
				// The bitmap is decoded again from gPath instead of being taken from the restored
				// object. If the file is gone or unreadable, decodeFile returns null and the
				// preview is left unchanged.
				Bitmap bitmap = BitmapFactory.decodeFile(gPostData.gPath);
				if (bitmap != null) {
					gImgSticker.setImageBitmap(bitmap);
					// Clearing the tag means a restored photo replaces any sticker, so no sticker
					// text is sent with it.
					gImgSticker.setTag(null);
					gPostData.gBitmapImage = bitmap;
				}
			}
		}
	}

	/**
	 * Initial Parameter To Post
	 * */
	private void initialParam() {
		paramCampaign = (CampaignView) getIntent().getSerializableExtra("campaign");
	}

	/**
	 * Get Campaign Name and Show
	 * */
	private void initialLayout() {
		gImgSticker = (SmartImageView) findViewById(R.idCampaignPost.imgSticker);
		TextView tvCampaignDesc = (TextView) findViewById(R.idCampaignPost.tvCampaignDesc);
		Button imgPost = (Button) findViewById(R.idCampaignPost.imgPost);
		ImageView imgProfile = (ImageView) findViewById(R.idCampaignPost.imgCampaignSmart);
		gTvProfileName = (TextView) findViewById(R.idCampaignPost.tvCampaignName);
		gEtTextPost = (EditText) findViewById(R.idCampaignPost.etTextPost);

		gTvProfileName.setTypeface(gFont);
		tvCampaignDesc.setTypeface(gFont);
		imgPost.setTypeface(gFont);
		
		String profile_source = "";
		// Login mode is compared as the strings "1" and "2". Mode 2 adds the current Unix time in
		// seconds to the picture URL, so each load asks the image fetcher for a different URL.
		if(UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(1))){
			Date date = new Date();
			String profile_key = date.getDay() + "-" + date.getMonth() + "-" + date.getYear();
			profile_source = AppSetting.API_URL_BUZZEBEES + "api/profile/me/picture?type=large&token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
		} else if(UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2))){
			Date dateNow = Calendar.getInstance().getTime();
			profile_source = AppSetting.API_URL_BUZZEBEES + "api/profile/me/picture?time=" + String.valueOf(dateNow.getTime()/1000) + "&type=large&token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
		}
		
		mImageFetcher.loadImage(profile_source, imgProfile);
		
		String url_load_profile = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
		// Fetches the profile asynchronously. GetProfileDataListener later fills gTvProfileName or
		// shows an error toast.
		BuzzbeesRestClient.get(url_load_profile, null, new GetProfileDataListener());

		tvCampaignDesc.setText(paramCampaign.Name);

		// Set Page Header Font
		try {
			// The header view may not exist in this layout, so it is null-checked. Font loading
			// errors are ignored so that the rest of the setup still runs.
			TextView gTvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if (gTvPageHeader != null) {
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
				gTvPageHeader.setTypeface(font);
			}
		} catch (Exception e) {}

		String img_campaign_agency = AppSetting.API_URL_BUZZEBEES + "api/agency/" + paramCampaign.LocationAgencyId + "/picture";
		
		if (img_campaign_agency != null & !img_campaign_agency.equals("")) {
		}
		
		final GridView gridSticker = (GridView)findViewById(R.idCampaignPost.gridSticker);
		GridView gridStickerSet = (GridView)findViewById(R.idCampaignPost.gridStickerSet);
		
		final KeyboardStickerSetAdapter adapterStickerSet = new KeyboardStickerSetAdapter(CampaignPostActivity.this, StickerUtil.STICKER_SETS(getApplicationContext()), mImageFetcher);
		gridStickerSet.setAdapter(adapterStickerSet);
		
		// The sticker grid gets an adapter only when at least one sticker set exists. It starts on
		// set 0, which is why gCurrentStickerSet is initialised to 0.
		if(StickerUtil.STICKER_SETS(getApplicationContext()).size()>0){
			KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(CampaignPostActivity.this, StickerUtil.STICKER_SETS(getApplicationContext()).get(0).stickers, mImageFetcher);
			gridSticker.setAdapter(adapterSticker);
		}

		gridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes the stickers of the currently selected set. This works because
				// gridStickerSet's handler swaps the adapter and updates gCurrentStickerSet
				// together.
				Sticker sticker = StickerUtil.STICKER_SETS(getApplicationContext()).get(gCurrentStickerSet).stickers.get(position);
				// The sticker object is stored as the view's tag. That tag is how the context menu
				// and the save step tell that a sticker is attached.
				gImgSticker.setTag(sticker);
				gImgSticker.setImageUrl(sticker.PictureUrl, false, 0, true, R.drawable.t1_1, 200, 200);
				// A fresh PostData drops the reference to any earlier photo, so the saved post
				// carries the sticker and no photo.
				gPostData = new PostData();
			}
		});
		
		gridStickerSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(CampaignPostActivity.this, StickerUtil.STICKER_SETS(getApplicationContext()).get(position).stickers, mImageFetcher);
				gridSticker.setAdapter(adapterSticker);
				gCurrentStickerSet = position;
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		// The menu is rebuilt each time it opens, so the delete item matches the current
		// attachment. A photo bitmap takes precedence over a sticker tag when choosing the label.
		menu.clear();
		menu.setHeaderTitle("Post photo");
		menu.add(0, MENU_BrowseImage, 0, "Choose From Gallery");
		menu.add(0, MENU_TakePhoto, 1, "Take Photo");
		
		if(gPostData!=null && gPostData.gBitmapImage!=null){
			menu.add(0, MENU_DeletePhoto, 2, "Delete Photo");
		} else if(gImgSticker!=null && gImgSticker.getTag()!=null) {
			menu.add(0, MENU_DeletePhoto, 2, "Delete Sticker");
		} else {
			menu.removeItem(MENU_DeletePhoto);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Mode 12 is preset for every menu choice. Only a successful camera launch changes it to
		// 11. This line needs gPostData to be non-null, which it is after a fresh onCreate.
		gPostData.gModeMedia = 12;
		switch (item.getItemId()) {
		case MENU_BrowseImage:
			Intent browseImage = new Intent();
			browseImage.setType("image/*");
			browseImage.setAction(Intent.ACTION_GET_CONTENT);
			browseImage.addCategory(Intent.CATEGORY_OPENABLE);
			browseImage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivityForResult(Intent.createChooser(browseImage, "Select Picture"), RC_BrowseImage);

			gPostData.gModeMedia = 12;
			break;
		case MENU_TakePhoto:
			Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// getOutputMediaFileUri also sets the static mediaFile and path. Those are copied into
			// gPostData here, because onActivityResult for the camera reads gPostData.gPath.
			gFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			if (gFileUri != null && !gFileUri.equals("")) {
				gPostData.gPhotoUri = gFileUri;
				gPostData.gMediaFile = mediaFile;
				gPostData.gPath = path;

				// The camera app writes the full-size image to this file URI. The result intent is
				// not used for the camera case.
				takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, gFileUri);

				startActivityForResult(takePhoto, RC_TakePhoto);

				gPostData.gModeMedia = 11;
			} else {
				// The URI is null when the Pictures/BuzzeBees directory could not be created or an
				// exception occurred. The menu action then reports that it was not handled.
				showToast(getString(R.string.post_check_your_memory_card));
				return false;
			}
			break;
		case MENU_DeletePhoto:
			if (gPostData != null) {
				if (gPostData.gBitmapImage != null) {
					// The photo bitmap is recycled before its reference is dropped, and the
					// preview is reset to the camera icon. This covers both a photo and a sticker
					// attachment.
					gPostData.gBitmapImage.recycle();
					gPostData.gBitmapImage = null;
				}
				if (gPostData.gPhotoUri != null) {
					gPostData.gPhotoUri = null;
				}
				gPostData.gPath = null;
			}
			
			if(gImgSticker!=null){
				gImgSticker.setImageResource(R.drawable.icon_camera);
				gImgSticker.setTag(null);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private static Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		if (file != null) {
			return Uri.fromFile(file);
		} else return null;
	}

	/**
	 * Create a File for saving an image or video
	 */
	private static File getOutputMediaFile(int type) {
		File file = null;
		try {
			// Files go into a "BuzzeBees" folder under the shared public Pictures directory. The
			// folder is created on first use, and any failure leaves file as null.
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BuzzeBees");
			// This location works best if you want the created images to be shared
			// between applications and persist after your app has been uninstalled.

			// Create the storage directory if it does not exist
			if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
				
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			
				if (type == MEDIA_TYPE_IMAGE) {
					// Names follow the form BB_IMG_<yyyyMMdd_HHmmss>.jpg, so two captures within
					// the same second get the same name. The video branch updates mediaFile but
					// not path.
					path = mediaStorageDir.getPath() + File.separator + "BB_IMG_" + timeStamp + ".jpg";
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "BB_IMG_" + timeStamp + ".jpg");
					file = mediaFile;
				} else if (type == MEDIA_TYPE_VIDEO) {
					mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
					file = mediaFile;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Activity.RESULT_OK or RESULT_CANCELED or RESULT_FIRST_USER
		if (resultCode == Activity.RESULT_OK && requestCode == RC_BrowseImage) {
			// The gallery returns a content URI. Its MediaStore DATA column is queried to get a
			// file path that Utils.showImage can load.
			gPostData.gPhotoUri = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = this.getContentResolver().query(gPostData.gPhotoUri, filePathColumn, null, null, null);
			String filePath = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) filePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			// A null bitmap means the picked file could not be loaded. The user sees a toast, and
			// the previous photo is kept.
			Bitmap bmp = Utils.showImage(filePath);
			if (bmp == null){
				showToast(getString(R.string.post_check_your_picture));
			} else {
				if (gPostData != null) {
					// The old bitmap is recycled before the new one is stored, so only one photo
					// bitmap is held at a time.
					if (gPostData.gBitmapImage != null) {
						gPostData.gBitmapImage.recycle();
						gPostData.gBitmapImage = null;
					}
				}
				gPostData.gBitmapImage = bmp;
				gPostData.gPath = filePath;
				gImgSticker.setImageBitmap(bmp);
				gImgSticker.setTag(null);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == RC_TakePhoto) {
			if (AppSetting.MODE_DEBUG) AppSetting.LOG("IMAGE", "gPostData.gPath=" + gPostData.gPath + "<br>");
			Log.i("VAT", "gPostData.gPath=" + gPostData.gPath);
			// Loads the image the camera wrote to gPath, which was recorded when the capture was
			// launched.
			Bitmap bitmap = Utils.showImage(gPostData.gPath);
			if (bitmap != null) {
				if (AppSetting.MODE_DEBUG) AppSetting.LOG("IMAGE", "if (bitmap != null) {");
				
				if (gPostData != null) {
					if (gPostData.gBitmapImage != null) {
						gPostData.gBitmapImage.recycle();
						gPostData.gBitmapImage = null;
					}
				}
				
				gPostData.gBitmapImage = bitmap;
				gImgSticker.setImageBitmap(bitmap);
				// A photo from the camera replaces any sticker, so the tag is cleared.
				gImgSticker.setTag(null);
			} else {
				if (AppSetting.MODE_DEBUG) AppSetting.LOG("IMAGE", "if (bitmap == null) {");
				// If the captured file cannot be loaded, the earlier photo is also discarded. The
				// preview is reset to the camera icon when it showed that photo.
				if (gPostData != null) {
					if (gPostData.gBitmapImage != null) {
						gImgSticker.setImageResource(R.drawable.icon_camera);
						gPostData.gBitmapImage.recycle();
						gPostData.gBitmapImage = null;
					}
				}
			}
		}
	}

	//Did press on back button
	public void doBack(View v) {
		finish();
	}

	/**
	 * Click for camera sticker
	 * */
	public void doAttachImage(View v) {
		// Registers the tapped view and opens the menu at once. onCreateContextMenu builds the
		// choices each time.
		registerForContextMenu(v);
		openContextMenu(v);
	}

	public void doPost(View v) {
		String stringComment = gEtTextPost.getText().toString();
		// An empty message blocks posting and shows the hint toast. The screen then stays open.
		if (stringComment.length() != 0) {
			saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW(stringComment);
			// Create the result Intent
			Uri data = Uri.parse("content://someURI");
			Intent mIntent = new Intent(null, data);
			// The caller receives RESULT_OK with this intent, which carries a fixed data URI. The
			// post itself has already been handed to the queue by the call above.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Set the result
			setResult(Activity.RESULT_OK, mIntent);

			this.finish();
		} else {
			showToast(getString(R.string.post_label_textbox_post));
		}
	}

	private void saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW(String pStrComment) {

		Log.i(LOGCAT, "private void saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW() {");

		// Queue root plus the current time in milliseconds. This one base name is used for both
		// the request and its "_photo.jpg" companion file.
		String postFileName = PostAsyncUtil.gRootPathPostAsync_Queue + System.currentTimeMillis();
		
		Bundle params = new Bundle();

		if (pStrComment.length() != 0) {
			// The campaign ID and the user's token are put into the request URL. The message is
			// sent as the "message" parameter.
			String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/buzz?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
			params.putString("message", pStrComment);
			
			try {
				// A non-Sticker tag would throw a ClassCastException. It is caught and logged, and
				// the post continues without a sticker.
				Sticker sticker = (Sticker) gImgSticker.getTag();
				if (sticker != null) {
					params.putString("sticker", sticker.Text);
				}
			} catch (Exception ex) {
				Log.i(LOGCAT, "Error while get sticker!:" + ex.getMessage());
			}

			FileOutputStream out = null;

			if (gPostData != null) {
				if (gPostData.gBitmapImage != null) {
					try {
						
						String fullpath = postFileName + "_photo.jpg";
						// "source" records the local JPEG path so the queued request can refer to
						// the photo, once the bitmap has been compressed there at quality 80.
						out = new FileOutputStream(fullpath);
						
						if (gPostData.gBitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
							params.putString("source", fullpath);
						}

					} catch (Exception e) {

						Log.i(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW|1):" + e.getMessage());

					} finally {

						// The stream is closed whether or not compression succeeded. The bitmap
						// reference is then cleared, so the photo is not kept after saving.
						if (out != null) {
							try {
								out.close();
							} catch (Exception e) {
								Log.i(LOGCAT, "Error while closing photo file:" + e.getMessage());
							}
						}

						if (gPostData.gBitmapImage != null) {
							if (gPostData.gBitmapImage.isRecycled())gPostData.gBitmapImage.recycle();
							gPostData.gBitmapImage = null;
						}
					}
				}
			}
			
			// Passes the URL, the parameters and the base file name to PostAsyncUtil. The
			// constants "RequestParams", "Market Review" and 24 are passed through unchanged.
			PostAsyncUtil.saveParamsToFile(getApplicationContext(), url, "RequestParams", "Market Review", postFileName, pStrComment, 24, params);
		} else {
			showToast(getString(R.string.post_label_textbox_post));
		}
	}

	private void showToast(final String msg) {
		// Posting to gHandler runs the toast on the thread that created it in onCreate. This lets
		// showToast be called from callbacks.
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	/**
	 * Handles the profile request. Both outcomes are posted to gHandler before they touch the
	 * views.
	 */
	private class GetProfileDataListener extends AsyncHttpResponseHandler {
		
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			
			Log.i(TAG, "response_code : "+response_code+" response_text : "+response_text);

			gHandler.post(new Runnable() {
				@Override
				public void run() {
					// Status 200 fills the name from the FirstName field. A parse error leaves the
					// name unchanged and shows nothing.
					if (response_code == 200) {
						try {

							// Update GUI
							JSONObject jsonRoot = new JSONObject(response_text);
							gTvProfileName.setText(JsonUtil.getString(jsonRoot, "FirstName"));
							
						} catch (Exception e) {
						}
					} else {
						String error_message = "";
						try {
							JSONObject jsonRoot = new JSONObject(response_text);
							JSONObject json_error = jsonRoot.getJSONObject("error");
							// For any other status, the message is taken from error.message in the
							// JSON body. If it is absent, the raw response text is shown instead.
							error_message = JsonUtil.getString(json_error, "message");
						} catch (Exception e) {
							Log.i(TAG, "error := "+e.toString());
						}
						if(error_message.equals("")){
							error_message = response_text;
						}
						showToast(error_message);
					}
				}
			});
		}
		
		@Override
		public void onFailure(Throwable error, final String content) {
			error.printStackTrace();
			// Failures are routed into onSuccess with code -500. Because that code is not 200, the
			// error branch shows the failure content as a toast.
			onSuccess(-500, content);
		}
	}
}
