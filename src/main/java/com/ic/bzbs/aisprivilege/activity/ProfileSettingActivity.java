/*
 * Shows and edits the signed-in user's profile (picture, names, gender, birthday, mobile, email,
 * address) and sends changes to the profile API. On creation it shows the cached picture URL and
 * profile JSON at once, then fetches fresh copies asynchronously; GetProfileDataListener renders
 * the reply, caches it and keeps it in temp_profile_data so Cancel can restore the form. Edit
 * unlocks fields according to the stored login mode, and Done runs doGoToUpdate, which validates,
 * posts a multipart form and, through UpdateProfileListener, refreshes token, locale and screen.
 * Picture changes come from a context menu and go through gallery, camera and crop results in
 * onActivityResult, with CameraData holding the chosen image across recreation.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.control.imagecropper.CropImage;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.bean.CameraData;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.DeviceInfoUtil;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.image.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ProfileSettingActivity extends FragmentActivity {
	private String TAG = ProfileSettingActivity.class.getName();
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the gallery, camera
	 * and crop results apart by these values.
	 */
	private static final int RC_BrowseImage = 1;
	private static final int RC_TakePhoto = 2;
	private static final int REQUEST_CODE_CROP_IMAGE = 3;
	/**
	 * Context menu item ids; onContextItemSelected switches on the literals 0, 1 and 2, so these
	 * values must stay in step with those cases.
	 */
	private final int MENU_BrowseImage = 0;
	private final int MENU_TakePhoto = 1;
	private final int MENU_DeletePhoto = 2;
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int DIALOG_ID_DATE = 10;
	/**
	 * Static, and set as a side effect of getOutputMediaFile; the Take Photo handler reads
	 * mediaFile and path right after calling it to learn where the camera should write.
	 */
	private static File mediaFile;
	private Uri fileUri;
	private static String path;
	private boolean gIsSelectStartDateTime = true;
	/**
	 * Last profile JSON received with HTTP 200, used by doCancel to roll the form back; it is
	 * emptied after a successful update until the follow-up fetch fills it again.
	 */
	private String temp_profile_data = "";

	/**
	 * Request code given to the Facebook permission request so that its result reaches the
	 * RC_PERMISSIONS_AIS branch of onActivityResult.
	 */
	private static final int RC_PERMISSIONS_AIS = 22;
	private static final List<String> PERMISSIONS_READ_AIS = AppSetting.Permissons_AIS_Read_List;
	private static final List<String> PERMISSIONS_PUBLISH_AIS = AppSetting.Permissons_AIS_Publish_List;

	/**
	 * Loads the profile picture asynchronously into imgProfile; its cache is paused in onPause,
	 * resumed in onResume and closed in onDestroy.
	 */
	private ImageFetcher mImageFetcher;

	// control
	private ProgressDialog gDialog;
	/**
	 * Created on the UI thread in onCreate, so every Runnable posted to it (toasts, HTTP result
	 * handling) runs on the UI thread.
	 */
	private Handler gHandler;

	// facebook ui style
	private UiLifecycleHelper uiHelper;
	/**
	 * Facebook session callback, registered through UiLifecycleHelper in onCreate; it only
	 * forwards to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Current picture choice (URI, file path, decoded bitmap, camera mode); it is serialized in
	 * onSaveInstanceState so a camera or crop round trip survives recreation of the activity.
	 */
	private CameraData gObjCameraData;

	/**
	 * Order matters here: the image fetcher must exist before getProfilePicture uses it, the
	 * window feature must be requested before setContentView, and the views must be inflated
	 * before fonts, layout and listeners are applied.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			Log.i(TAG, "public void onCreate(Bundle savedInstanceState != null) {");
		} else {
			Log.i(TAG, "public void onCreate(Bundle savedInstanceState == null) {");
		}

		// setup bitmap image loader
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), getString(R.string.app_name));
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f); // Set memory cache to 25% of app memory

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		// Makes height the longer screen side; e.g. a 1920x1080 landscape screen gives height
		// 1920, so the fetcher's target size below is 960.
		if (height <= width) {
			height = width;
		}

		int longest = (height / 2);

		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		// activity size & layout
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Applies the stored app language before inflating, so the layout's string resources
		// resolve in that language.
		LanguageSetting.SetLanguage(getApplicationContext());
		setContentView(R.layout.profile_setting_ais);

		// general
		gHandler = new Handler();

		// control
		initialFont();

		// init layout
		initialLayout(false);
		// Both loads are asynchronous; cached values are shown first and the network replies
		// overwrite them later.
		getProfilePicture();
		getProfileData();
		bindingEvent();

		// A fresh start gets empty camera data; after recreation the saved copy is restored and
		// its image, if the file still decodes, replaces the picture shown above.
		if (savedInstanceState == null) {
			gObjCameraData = new CameraData();
		} else {
			restoreInstanceState(savedInstanceState);
		}

		// Progress dialog stays up until GetProfileDataListener dismisses it after the profile
		// request finishes, whether it succeeds or fails.
		gDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Facebook's lifecycle helper must see the same lifecycle calls as the activity; each
		// override below forwards to it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	/**
	 * Back while editing (the Edit bar is hidden) cancels the edit and stays on the page; back
	 * while viewing returns RESULT_OK to the caller and closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RelativeLayout layoutEditRoot = (RelativeLayout) findViewById(R.id.layoutEditRoot);
			if (layoutEditRoot.getVisibility() == View.GONE) {
				doCancel(null);
			} else {
				Uri result = Uri.parse("content://someURI");
				Intent resultIntent = new Intent(null, result);
				setResult(RESULT_OK, resultIntent);
				finish();
			}

			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	/**
	 * Lets the image fetcher resume work paused by onPause and logs app activation for Facebook
	 * app events.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mImageFetcher.setExitTasksEarly(false);
		uiHelper.onResume();
		AppEventsLogger.activateApp(getApplicationContext());
	}

	/**
	 * Stops pending image work early and writes the image cache to storage while the screen is not
	 * visible.
	 */
	@Override
	public void onPause() {
		super.onPause();

		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mImageFetcher.closeCache();
		uiHelper.onDestroy();
	}

	/**
	 * Every result is first given to the Facebook helper; the branches below then handle gallery
	 * pick, camera capture, crop and Facebook permission results by request code, and act only on
	 * RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// facebook
		uiHelper.onActivityResult(requestCode, resultCode, data);

		// Gallery pick: the returned content URI is resolved to a file path through the MediaStore
		// DATA column, and the decoded bitmap becomes both the preview and the image uploaded on
		// Done.
		ImageView imgProfile = (ImageView) findViewById(R.id.imgProfile);
		// BrowseImage
		if (resultCode == RESULT_OK && requestCode == RC_BrowseImage) {
			gObjCameraData.gPhotoUri = data.getData();

			// Get the Image from data
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Cursor is closed in the finally block even when reading fails; a null cursor, empty
			// result or missing column leaves filePath null.
			Cursor cursor = getContentResolver().query(gObjCameraData.gPhotoUri, filePathColumn, null, null, null);
			String filePath = null;
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) {
						filePath = cursor.getString(columnIndex);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// A null path or an image that does not decode leaves the previous picture in place
			// and only shows a toast.
			Bitmap bmp = filePath == null ? null : Utils.showImage(filePath);
			if (bmp == null) {
				showToast(getString(R.string.post_check_your_picture));
			} else {
				gObjCameraData.gBitmapImage = bmp;

				// Set the Image in ImageView for Previewing the Media
				imgProfile.setImageBitmap(bmp);
			}
		} else if (resultCode == RESULT_OK && requestCode == RC_TakePhoto) {
			// Camera capture: the photo was written to gPath, set when Take Photo was chosen, and
			// is now cropped; aspectX and aspectY of 2 and 2 give a square crop whose result comes
			// back as REQUEST_CODE_CROP_IMAGE.
			Intent crop = new Intent(this, CropImage.class);
			crop.putExtra("image-path", gObjCameraData.gPath);
			crop.putExtra("scale", true);
			crop.putExtra("aspectX", 2);
			crop.putExtra("aspectY", 2);
			startActivityForResult(crop, REQUEST_CODE_CROP_IMAGE);
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CROP_IMAGE) {
			// Crop result: the cropper returns the path of the cropped file, which replaces gPath
			// so a later restore decodes the cropped image.
			gObjCameraData.gPath = data.getStringExtra("image-path");

			Bitmap bmp = Utils.showImage(gObjCameraData.gPath);
			if (bmp != null) {
				gObjCameraData.gBitmapImage = bmp;
				if (imgProfile != null) {
					imgProfile.setImageBitmap(null);
				}
				imgProfile.setImageBitmap(bmp);
				if (bmp != null && bmp.isRecycled()) {
					bmp.isRecycled();
				}
			} else {
				// A cropped file that does not decode clears the pending upload image while the
				// view keeps whatever it showed before.
				gObjCameraData.gBitmapImage = null;
				return;
			}
		} else if (resultCode == RESULT_OK && requestCode == RC_PERMISSIONS_AIS) {
			// After a Facebook permission request returns, publish permissions are asked for again
			// if the open session still lacks any of them.
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				// We've asked for publish permissions,
				// so see if that was granted.
				List<String> permissions = session.getPermissions();
				if (!permissions.containsAll(PERMISSIONS_PUBLISH_AIS)) {
					requestPublishPermissions(session);
				}
			}
		}
	}

	/**
	 * Only DIALOG_ID_DATE creates a dialog; any other id returns null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Date date = new Date();
		DatePickerDialog mDateDialog = null;

		switch (id) {
		// dialog picker date time start
		case DIALOG_ID_DATE:
			// Date.getYear counts from 1900, hence the +1900, and getMonth is zero-based like the
			// picker's month, so the picker opens on today's date.
			mDateDialog = new DatePickerDialog(this, mDateSetListener, (date.getYear() + 1900), date.getMonth(), date.getDate());
			break;
		}
		return mDateDialog;
	}

	/**
	 * Handles the picture menu built in onCreateContextMenu; returning false from Take Photo
	 * reports the selection as unhandled when no output file could be created.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// Choose From Gallery
		case 0: {
			// Gallery mode: the picked image arrives in onActivityResult under RC_BrowseImage.
			gObjCameraData.gIsModeTakePhoto = false;

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), RC_BrowseImage);
			break;
		}
		// Take Photo
		case 1: {
			gObjCameraData.gIsModeTakePhoto = true;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Creates the output file location in the public Pictures directory; it returns null
			// when that directory cannot be created.
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			if (fileUri == null || fileUri.equals("")) {
				showToast(getString(R.string.post_check_your_memory_card));
				return false;
			}
			// Records where the camera will write so the RC_TakePhoto result can pass the file to
			// the cropper, and so the location survives recreation through onSaveInstanceState.
			gObjCameraData.gPhotoUri = fileUri;
			gObjCameraData.gMediaFile = mediaFile;
			gObjCameraData.gPath = path;

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
			startActivityForResult(intent, RC_TakePhoto);

			break;
		}
		// Delete Photo
		case 2: {
			// Delete recycles the in-memory bitmap and clears the URI, so doGoToUpdate sends no
			// image data, and shows the placeholder drawable again.
			ImageView imgProfile = (ImageView) findViewById(R.id.imgProfile);
			if (gObjCameraData != null) {
				if (gObjCameraData.gBitmapImage != null) {
					gObjCameraData.gBitmapImage.recycle();
					gObjCameraData.gBitmapImage = null;
				}

				if (gObjCameraData.gPhotoUri != null) {
					gObjCameraData.gPhotoUri = null;
				}

				if (imgProfile != null) {
					imgProfile.setImageDrawable(null);
					imgProfile.setImageResource(R.drawable.t1_1);
				}
			}

			break;
		}
		}

		return true;
	}

	/**
	 * Wraps getOutputMediaFile as a file URI, passing its null through when no file can be made.
	 */
	@SuppressLint("SimpleDateFormat")
	private Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		if (file != null) {
			return Uri.fromFile(file);
		} else {
			return null;
		}
	}

	/**
	 * Builds Pictures/<AppSetting.PATH_ROOT_FOLDER_SAVE_DATA>/BB_IMG_<yyyyMMdd_HHmmss>.jpg,
	 * creating the folder if needed; the file itself is not created here, only its path.
	 */
	@SuppressLint("SimpleDateFormat")
	private File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				AppSetting.PATH_ROOT_FOLDER_SAVE_DATA);
		if (!mediaStorageDir.exists()) {
			Log.i(TAG, "begin check mediaStorageDir.mkdirs()");
			if (!mediaStorageDir.mkdirs()) {
				Log.i(TAG, "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// Only MEDIA_TYPE_IMAGE is handled; e.g. a call at 14:05:09 on a day formatted 20240102
		// gives BB_IMG_20240102_140509.jpg, so two captures in the same second get the same name.
		if (type == MEDIA_TYPE_IMAGE) {
			path = mediaStorageDir.getPath() + File.separator + "BB_IMG_" + timeStamp + ".jpg";

			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "BB_IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Delete Photo is listed only while a decoded picture is held; the ids match the cases in
	 * onContextItemSelected.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		menu.setHeaderTitle("Post photo on profile");
		menu.add(0, MENU_BrowseImage, 0, "Choose From Gallery");
		menu.add(0, MENU_TakePhoto, 1, "Take Photo");
		if (gObjCameraData != null && gObjCameraData.gBitmapImage != null) {
			menu.add(0, MENU_DeletePhoto, 2, "Delete Photo");
		} else {
			menu.removeItem(MENU_DeletePhoto);
		}
	}

	/**
	 * The marker key lets restoreInstanceState tell a bundle written here from one without it; a
	 * failure to serialize the camera data is ignored and the Facebook helper still saves its own
	 * state.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		try {
			savedInstanceState.putSerializable("gObjCameraData", gObjCameraData);
		} catch (Exception ex) {

		}

		uiHelper.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}

	/**
	 * Called from onCreate rather than onRestoreInstanceState, after the views are inflated, so
	 * the restored image can be put straight into imgProfile.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "private void restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			CameraData retain = (CameraData) savedInstanceState.getSerializable("gObjCameraData");

			// gObjCameraData is still unset at this point in onCreate, so a bundle without camera
			// data yields a fresh empty object.
			if (retain == null && gObjCameraData == null) {
				gObjCameraData = new CameraData();
			} else {
				gObjCameraData = retain;
				// Bitmaps are not serialized, so the image is decoded again from the saved path; a
				// missing or undecodable file leaves the fetched picture showing.
				Bitmap bitmap = BitmapFactory.decodeFile(gObjCameraData.gPath);
				if (bitmap != null) {
					ImageView imgProfile = (ImageView) findViewById(R.id.imgProfile);
					imgProfile.setImageBitmap(bitmap);
					gObjCameraData.gBitmapImage = bitmap;
				}
			}

		}
	}

	/**
	 * Shows the previously cached picture URL at once, then builds the current URL for the login
	 * mode, loads it and caches that URL for the next visit; any exception is swallowed.
	 */
	private void getProfilePicture() {
		try {
			ImageView imgProfile = (ImageView) findViewById(R.id.imgProfile);
			String profile_source = "";
			// ===== catch over image...
			String catch_profile_source = LocalFileHelper.readCatchFromSD("profile_source", getApplicationContext());
			
			if(!catch_profile_source.equals("")){	
				mImageFetcher.loadImage(catch_profile_source, imgProfile, null, R.drawable.t1_1, false);
			}
			
			
			// Mode "1" takes a 200x200 picture from the Facebook Graph URL for the stored Facebook
			// UID; mode "2" uses the profile API's picture endpoint with the session token.
			if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(1))) {
				profile_source = "https://graph.facebook.com/" + UserLogin.GetFacebookUID(getApplicationContext())+ "/picture?width=200&height=200";
			} else if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2))) {
				Calendar c = Calendar.getInstance();
				Date dateNow = c.getTime();

				// Current epoch seconds go into the time parameter, so each call builds a
				// different URL and the fetcher's URL-keyed cache does not answer with an earlier
				// image.
				profile_source = AppSetting.API_URL_BUZZEBEES + "api/profile/me/picture?time=" + String.valueOf(dateNow.getTime() / 1000)
						+ "&type=large&token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
			}

			mImageFetcher.loadImage(profile_source, imgProfile, null, R.drawable.t1_1, false);

			// With neither mode matched, the empty URL is both loaded and cached.
			LocalFileHelper.saveCatchToSD("profile_source", profile_source, getApplicationContext());

		} catch (Exception e) {

		}

	}

	/**
	 * Renders the cached JSON for this user first, then requests the profile;
	 * GetProfileDataListener renders the reply and overwrites the cache under the same key.
	 */
	private void getProfileData() {
		String catch_profiles = "";
		String url = "";
		String uid = "";
		// The cache key is "profiles_" plus the user id in mode "1" or the device-info value in
		// mode "2"; both modes call the same endpoint with the stored token.
		if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(1))) {
			uid = UserLogin.GetUserId(getApplicationContext());
			catch_profiles = LocalFileHelper.readCatchFromSD("profiles_" + uid, getApplicationContext());
			
			url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());

		} else if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2))) {
			uid = DeviceInfoUtil.getSharedPreferencesDeviceInfo(getApplicationContext());
			catch_profiles = LocalFileHelper.readCatchFromSD("profiles_" + uid, getApplicationContext());
			
			url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
		}

		// An empty cache, as on the first visit, skips the immediate render and leaves the fields
		// blank until the request returns.
		if (!catch_profiles.equals("")) {
			Log.i(TAG, "catch_profiles " + catch_profiles);
			ProcessJsonProfileAndGenUI(catch_profiles);
		}

		BuzzbeesRestClient.get(url, null, new GetProfileDataListener(uid));

	}

	/**
	 * Fills the form from profile JSON and writes first name, last name and address into
	 * UserLogin's stored values; any parse or lookup error ends the fill part-way and shows a
	 * toast.
	 */
	private void ProcessJsonProfileAndGenUI(String response_text) {
		try {
			JSONObject jsonRoot = new JSONObject(response_text);

			EditText etFirstname = (EditText) findViewById(R.id.etFirstname);
			etFirstname.setText(JsonUtil.getString(jsonRoot, "ShippingFirstName"));
			UserLogin.SetFirstName(getApplicationContext(), JsonUtil.getString(jsonRoot, "ShippingFirstName"));

			EditText etLastname = (EditText) findViewById(R.id.etLastname);
			etLastname.setText(JsonUtil.getString(jsonRoot, "ShippingLastName"));
			UserLogin.SetLastName(getApplicationContext(), JsonUtil.getString(jsonRoot, "ShippingLastName"));

			EditText etSex = (EditText) findViewById(R.id.etSex);
			String strGender = JsonUtil.getString(jsonRoot, "Gender");
			// Gender "F" or "female" in any case shows as "Female", "M" or "male" as "Male"; other
			// values leave the field unchanged.
			if (!strGender.equals("")) {

				if (strGender.trim().equals("F") || strGender.trim().toLowerCase().equals("female")) {
					etSex.setText("Female");
				} else if (strGender.trim().equals("M") || strGender.trim().toLowerCase().equals("male")) {
					etSex.setText("Male");
				}
			}

			// BirthDate is in seconds
			EditText etBirthday = (EditText) findViewById(R.id.etBirthday);
			String birth_date = JsonUtil.getString(jsonRoot, "BirthDate");
			if (!birth_date.equals("")) {

				// BirthDate is epoch seconds, turned into milliseconds and shown as d/M/yyyy in
				// the default time zone; e.g. 946684800 becomes 946684800000 ms, shown as 1/1/2000
				// in a UTC zone.
				Long date = Long.valueOf(birth_date) * 1000;

				Date dateObj = new Date(date);
				SimpleDateFormat df = new SimpleDateFormat("d/M/yyyy");
				String text = df.format(dateObj);
				etBirthday.setText(text);
			}

			EditText etMobile = (EditText) findViewById(R.id.etMobile);

			String contact_Number = JsonUtil.getString(jsonRoot, "Contact_Number");
			// An empty contact number from the server falls back to the phone number stored at
			// login.
			if (contact_Number != null && !contact_Number.equals("")) {
				etMobile.setText(contact_Number);
			} else {
				etMobile.setText(UserLogin.GetPhoneNumberShow(getApplicationContext()));
			}

			EditText etEmail = (EditText) findViewById(R.id.etEmail);
			etEmail.setText(JsonUtil.getString(jsonRoot, "Email"));

			EditText etAddress = (EditText) findViewById(R.id.etAddress);
			etAddress.setText(JsonUtil.getString(jsonRoot, "Address"));
			UserLogin.SetAddress(getApplicationContext(), JsonUtil.getString(jsonRoot, "Address"));
			
			

		} catch (Exception e) {

			showToast(getString(R.string.profile_setting_not_load_profile));

		}
	}

	/**
	 * Applies the default font to every header, label and input on the page; it must run again
	 * whenever the layout is re-inflated.
	 */
	private void initialFont() {
		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvPageHeader), getApplicationContext());

		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvFirstname0), getApplicationContext());
		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvLastname0), getApplicationContext());
		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvSex0), getApplicationContext());
		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvBirthday0), getApplicationContext());
		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvMobile0), getApplicationContext());
		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvEmail0), getApplicationContext());
		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvAddress0), getApplicationContext());
		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvEdit), getApplicationContext());
		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvDone), getApplicationContext());
		FontUtil.SetFontDefaultOnly((TextView) findViewById(R.id.tvCancel), getApplicationContext());
		FontUtil.SetFontDefaultOnly((EditText) findViewById(R.id.etFirstname), getApplicationContext());
		FontUtil.SetFontDefaultOnly((EditText) findViewById(R.id.etLastname), getApplicationContext());
		FontUtil.SetFontDefaultOnly((EditText) findViewById(R.id.etSex), getApplicationContext());
		FontUtil.SetFontDefaultOnly((EditText) findViewById(R.id.etBirthday), getApplicationContext());
		FontUtil.SetFontDefaultOnly((EditText) findViewById(R.id.etMobile), getApplicationContext());
		FontUtil.SetFontDefaultOnly((EditText) findViewById(R.id.etEmail), getApplicationContext());
		FontUtil.SetFontDefaultOnly((EditText) findViewById(R.id.etAddress), getApplicationContext());

	}

	/**
	 * Switches between view mode (isEnable false) and edit mode; which fields may be edited, and
	 * which lock icons show, depend on the stored login mode.
	 */
	private void initialLayout(boolean isEnable) {
		ImageView imgProfile = (ImageView) findViewById(R.id.imgProfile);
		EditText etFirstname = (EditText) findViewById(R.id.etFirstname);
		EditText etLastname = (EditText) findViewById(R.id.etLastname);
		EditText etSex = (EditText) findViewById(R.id.etSex);
		EditText etBirthday = (EditText) findViewById(R.id.etBirthday);
		EditText etMobile = (EditText) findViewById(R.id.etMobile);
		EditText etEmail = (EditText) findViewById(R.id.etEmail);
		EditText etAddress = (EditText) findViewById(R.id.etAddress);

		ImageView gImgLockKey1 = (ImageView) findViewById(R.id.imgLockKey1);
		ImageView gImgLockKey2 = (ImageView) findViewById(R.id.imgLockKey2);
		ImageView gImgLockKey3 = (ImageView) findViewById(R.id.imgLockKey3);
		ImageView gImgLockKey4 = (ImageView) findViewById(R.id.imgLockKey4);
		ImageView gImgLockKey5 = (ImageView) findViewById(R.id.imgLockKey5);
		ImageView gImgLockKey6 = (ImageView) findViewById(R.id.imgLockKey6);

		// Mode "2": the picture and all seven fields follow isEnable and no lock icons show.
		if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2))) {
			if (isEnable) {
				imgProfile.setEnabled(true);
				etFirstname.setEnabled(true);
				etLastname.setEnabled(true);
				etSex.setEnabled(true);
				etBirthday.setEnabled(true);
				etMobile.setEnabled(true);
				etEmail.setEnabled(true);
				etAddress.setEnabled(true);

			} else {
				imgProfile.setEnabled(false);
				etFirstname.setEnabled(false);
				etLastname.setEnabled(false);
				etSex.setEnabled(false);
				etBirthday.setEnabled(false);
				etMobile.setEnabled(false);
				etEmail.setEnabled(false);
				etAddress.setEnabled(false);

			}

			gImgLockKey1.setVisibility(View.GONE);
			gImgLockKey2.setVisibility(View.GONE);
			gImgLockKey3.setVisibility(View.GONE);
			gImgLockKey4.setVisibility(View.GONE);
			gImgLockKey5.setVisibility(View.GONE);
			gImgLockKey6.setVisibility(View.GONE);

		} else if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(1))) {
			// Mode "1": the picture is never editable, and only first name, last name and address
			// follow isEnable.
			imgProfile.setEnabled(false);

			if (isEnable) {
				etFirstname.setEnabled(true);
				etLastname.setEnabled(true);
			} else {
				etFirstname.setEnabled(false);
				etLastname.setEnabled(false);
			}

			// These four fields stay locked in mode "1" in both states, and lock icons 3 to 6
			// below mark them.
			etSex.setEnabled(false);
			etBirthday.setEnabled(false);
			etMobile.setEnabled(false);
			etEmail.setEnabled(false);

			if (isEnable) {
				etAddress.setEnabled(true);
			} else {
				etAddress.setEnabled(false);
			}

			gImgLockKey1.setVisibility(View.GONE);
			gImgLockKey2.setVisibility(View.GONE);
			gImgLockKey3.setVisibility(View.VISIBLE);
			gImgLockKey4.setVisibility(View.VISIBLE);
			gImgLockKey5.setVisibility(View.VISIBLE);
			gImgLockKey6.setVisibility(View.VISIBLE);

		}

		TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		RelativeLayout layoutEditRoot = (RelativeLayout) findViewById(R.id.layoutEditRoot);
		RelativeLayout layoutDoneRoot = (RelativeLayout) findViewById(R.id.layoutDoneRoot);
		RelativeLayout layoutCancelRoot = (RelativeLayout) findViewById(R.id.layoutCancelRoot);
		// Edit mode hides the Edit bar and shows Done and Cancel; onKeyDown reads the Edit bar's
		// visibility to tell which mode is active.
		if (isEnable) {
			tvPageHeader.setText("Edit");
			layoutEditRoot.setVisibility(View.GONE);
			layoutDoneRoot.setVisibility(View.VISIBLE);
			layoutCancelRoot.setVisibility(View.VISIBLE);
		} else {
			tvPageHeader.setText("Personal Information");
			layoutEditRoot.setVisibility(View.VISIBLE);
			layoutDoneRoot.setVisibility(View.GONE);
			layoutCancelRoot.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires the picture menu, gender picker, birthday picker and keyboard watcher to the current
	 * views; it must be called again after setContentView replaces them.
	 */
	private void bindingEvent() {

		// ###### on click picture
		ImageView imgProfile = (ImageView) findViewById(R.id.imgProfile);
		// The context menu is registered on the click itself and opened at once, so a tap on the
		// picture shows the menu built in onCreateContextMenu.
		imgProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerForContextMenu(v);
				openContextMenu(v);
			}
		});

		// ##### sex selections...
		final String itemsGender[] = { "Female", "Male" };
		// Choice index maps straight into itemsGender, so the text written is exactly "Female" or
		// "Male", which doGoToUpdate lowercases before sending.
		final ArrayAdapter<String> adapterGender = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item,
				itemsGender);

		final EditText etSex = (EditText) findViewById(R.id.etSex);
		etSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ProfileSettingActivity.this).setTitle("Gender")
						.setAdapter(adapterGender, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										etSex.setText(itemsGender[which]);
										dialog.dismiss();

									}
								})
						.create().show();

			}
		});

		final EditText etBirthday = (EditText) findViewById(R.id.etBirthday);
		// Touching the birthday field opens the date dialog instead of the keyboard; returning
		// true consumes the touch.
		etBirthday.setOnTouchListener(SelectDateStart);

		// hide the button bar while the soft keyboard takes up the screen
		final LinearLayout view = (LinearLayout) findViewById(R.id.layoutRootPage);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				LinearLayout layoutRootButton = (LinearLayout) findViewById(R.id.layoutRootButton);
				// The root view spans the window, so a large shortfall means the keyboard is open;
				// e.g. root 1920 px and page 1100 px give 820 > 640 and the button bar is hidden.
				int heightDiff = view.getRootView().getHeight() - view.getHeight();
				if (heightDiff > view.getRootView().getHeight() / 3) {
					layoutRootButton.setVisibility(View.GONE);
				} else {
					layoutRootButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Null is rejected; otherwise the whole text must match Android's EMAIL_ADDRESS pattern.
	 */
	private static final boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	// ==================================== event เลือกส่งข้อมูลไป update
	// Profile
	@SuppressLint("SimpleDateFormat")
	public void doGoToUpdate(View v) {
		// Validates the form and posts it to the profile endpoint; with no connection, or any
		// failed check, it shows a toast and returns before the progress dialog appears.
		LanguageSetting.SetLanguage(getApplicationContext());
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// Connectivity is checked before any field, so offline users see only the connection
		// message.
		if (!cd.isConnectingToInternet()) {
			showToast(getApplicationContext().getString(R.string.message_error_connection));

			return;
		}

		final ImageView imgProfile = (ImageView) findViewById(R.id.imgProfile);
		EditText etFirstname = (EditText) findViewById(R.id.etFirstname);
		EditText etLastname = (EditText) findViewById(R.id.etLastname);
		EditText etSex = (EditText) findViewById(R.id.etSex);
		EditText etBirthday = (EditText) findViewById(R.id.etBirthday);
		EditText etMobile = (EditText) findViewById(R.id.etMobile);
		EditText etEmail = (EditText) findViewById(R.id.etEmail);
		EditText etAddress = (EditText) findViewById(R.id.etAddress);

		// First name, last name and address must have non-blank text in every login mode.
		if (etFirstname.getText().toString().trim().length() <= 0) { // without
			// enter
			// Firstname
			showToast(getString(R.string.profile_setting_label_varidate_first_name));
			return;
		} else if (etLastname.getText().toString().trim().length() <= 0) { // without enter Lastname
			showToast(getString(R.string.profile_setting_label_varidate_last_name));
			return;
		}  else if (etAddress.getText().toString().trim().length() <= 0) { // without enter Address
			showToast(getString(R.string.profile_setting_label_varidate_address));
			return;
		} 

		// Names are stored locally before the remaining checks, so they are kept even if a later
		// check rejects the form.
		UserLogin.SetFirstName(getApplicationContext(), etFirstname.getText().toString());
		UserLogin.SetLastName(getApplicationContext(), etLastname.getText().toString());

		if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2))) {
			if (etFirstname.getText().toString().trim().equals("")) {
				showToast(getString(R.string.profile_setting_label_varidate_first_name));
				return;
			}

			if (etLastname.getText().toString().trim().equals("")) {
				showToast(getString(R.string.profile_setting_label_varidate_last_name));
				return;
			}

			// Email is checked only in mode "2" and only when filled in; an empty email passes.
			if (!etEmail.getText().toString().trim().equals("")) {
				if (!isValidEmail(etEmail.getText().toString())) {
					showToast(getString(R.string.profile_setting_label_varidate_email));
					return;
				}
			}
		}

		// The birthday must lie at least one whole day in the past: the gap is cut down to whole
		// days, so a date of today at 00:00 checked at 15:00 gives 54,000,000 ms, which is 0 days,
		// and is rejected like future dates.
		if (!etBirthday.getText().toString().trim().equals("")) {
			String str_date = etBirthday.getText().toString();
			Date dateOfBirth = null;
			SimpleDateFormat formatter = new SimpleDateFormat("d/M/yyyy");
			try {
				dateOfBirth = formatter.parse(str_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Date currentDate = new Date(System.currentTimeMillis());

			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(currentDate);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(dateOfBirth);

			long milis1 = cal1.getTimeInMillis();
			long milis2 = cal2.getTimeInMillis();
			long diff = milis1 - milis2;

			long days = diff / (24 * 60 * 60 * 1000);

			if (days <= 0) {
				showToast(getString(R.string.profile_setting_label_varidate_birthday));
				return;
			}
		}

		if (imgProfile == null && etFirstname.getText().toString().equals("") && etLastname.getText().toString().equals("")
				&& etSex.getText().toString().equals("") && etBirthday.getText().toString().equals("") && etAddress.getText().toString().equals("")
				&& etMobile.getText().toString().equals("") && etEmail.getText().toString().toString().equals("")) {

			showToast(getString(R.string.profile_setting_label_validate_data));
		} else {

			// From here every exit path must dismiss the dialog, either in the address branch
			// below or in UpdateProfileListener.
			gDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);

			String url = "";
			if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(1))) {
				url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());

			} else if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2))) {
				url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
			}

			RequestParams paramsRequestParams = new RequestParams();
			// Only mode "2" accounts not flagged as Facebook users send picture, gender, birthday,
			// email, names and contact number; every account sends the shipping names and address.
			if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals(String.valueOf(2)) && !UserLogin.GetIsFacebookUser(getApplicationContext())) {
				if (imgProfile != null && gObjCameraData.gBitmapImage != null) {

					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// The held bitmap is sent as JPEG at quality 100 under the "data" key, as
						// a stream in the multipart body; nothing is sent when no picture was
						// chosen or it was deleted.
						gObjCameraData.gBitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						byte[] bitmapdata = bos.toByteArray();

						Log.i(TAG, "bitmapdata " + bitmapdata);

						paramsRequestParams.put("data", new ByteArrayInputStream(bitmapdata));

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Gender is sent only when the field reads female or male in any case; otherwise
				// the key is left out.
				if (etSex.getText().toString().toLowerCase().equals("female")) {
					paramsRequestParams.put("gender", "female");
					Log.i(TAG, "gender female");
				} else if (etSex.getText().toString().toLowerCase().equals("male")) {
					paramsRequestParams.put("gender", "male");
					Log.i(TAG, "gender male");
				}

				if (!etBirthday.getText().toString().equals("")) {
					String str_date = etBirthday.getText().toString();
					Date dateOfBirth = null;
					SimpleDateFormat formatter = new SimpleDateFormat("d/M/yyyy");
					try {
						dateOfBirth = formatter.parse(str_date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// The birthday goes back as epoch seconds, the same unit
					// ProcessJsonProfileAndGenUI reads from BirthDate.
					paramsRequestParams.put("birthdate", String.valueOf(dateOfBirth.getTime() / 1000));
					Log.i(TAG, "birthdate " + dateOfBirth.getTime() / 1000);
				}

				paramsRequestParams.put("email", etEmail.getText().toString());
				Log.i(TAG, "email " + etEmail.getText().toString());

				paramsRequestParams.put("firstname", etFirstname.getText().toString());
				Log.i(TAG, "firstname " + etFirstname.getText().toString());

				paramsRequestParams.put("lastname", etLastname.getText().toString());
				Log.i(TAG, "lastname " + etLastname.getText().toString());

				paramsRequestParams.put("contact_number", etMobile.getText().toString());
				Log.i(TAG, "contact_number " + etMobile.getText().toString());

			}

			// Shipping names are always sent, whatever the login mode.
			paramsRequestParams.put("ShippingFirstName", etFirstname.getText().toString());
			paramsRequestParams.put("ShippingLastName", etLastname.getText().toString());

			// Address is stored locally as soon as it is added to the request, before the server
			// replies.
			if (etAddress != null && !etAddress.getText().toString().trim().equals("")) {
				paramsRequestParams.put("address", etAddress.getText().toString());
				Log.i(TAG, "address " + etAddress.getText().toString());
				UserLogin.SetAddress(getApplicationContext(), etAddress.getText().toString());
			} else {
				showToast(getApplicationContext().getString(R.string.profile_setting_label_varidate_address));
				if (gDialog != null) {
					gDialog.dismiss();
				}
				return;
			}

			AsyncHttpClient myClient = new AsyncHttpClient();
			// Timeout of 120000 ms gives the upload two minutes; the reply is handled by
			// UpdateProfileListener.
			myClient.setTimeout(120000);
			myClient.post(url, paramsRequestParams, new UpdateProfileListener());

		}

	}

	// dialog picker date time start
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Writes the picked date as d/M/yyyy with the month made one-based, e.g. year 1990, month
		// 2, day 5 becomes "5/3/1990", the same pattern doGoToUpdate parses.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			EditText etBirthday = (EditText) findViewById(R.id.etBirthday);

			if (gIsSelectStartDateTime) {
				etBirthday.setText(new StringBuilder().append(String.format("%01d", dayOfMonth)).append("/").append(String.format("%01d", monthOfYear + 1)).append("/")
						.append(String.format("%04d", year)).toString());
			}
		}
	};

	/**
	 * Shows the date dialog on any touch event of the birthday field through the activity's
	 * managed dialog mechanism.
	 */
	private View.OnTouchListener SelectDateStart = new View.OnTouchListener() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gIsSelectStartDateTime = true;
			showDialog(DIALOG_ID_DATE);
			return true;

		}
	};

	/**
	 * Handles the profile fetch; the uid it carries picks the cache key the reply is saved under.
	 */
	private class GetProfileDataListener extends AsyncHttpResponseHandler {

		String uid = "";

		public GetProfileDataListener(String pUid) {
			super();
			uid = pUid;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "response_code : " + response_code + " response_text : " + response_text);

			// Results are handled on the UI thread; only HTTP 200 updates the form, the Cancel
			// snapshot and the cache, and any other code shows a toast.
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					if (response_code == 200) {
						temp_profile_data = response_text;
						ProcessJsonProfileAndGenUI(response_text);
						
						LocalFileHelper.saveCatchToSD("profiles_" + uid, response_text, getApplicationContext());
					} else {
						showToast(getString(R.string.profile_setting_not_load_profile));

					}
				}
			});

			// The progress dialog is dismissed on the callback thread right after posting, not
			// inside the posted Runnable.
			if (gDialog != null) {
				gDialog.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Log.i(TAG, "GetProfileDataListener|onFailure|content " + content);

			// Failures go through onSuccess with code -500, which is never 200, so they end in the
			// error toast and dialog dismissal.
			onSuccess(-500, content);

		}

	}

	/**
	 * Handles the reply to the profile update; on success it refreshes the session token and
	 * locale, returns to view mode and reloads the profile from the server.
	 */
	public class UpdateProfileListener extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(final String response) {
			Log.i(TAG, "response received");

			gHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonRoot = new JSONObject(response);

						// A non-empty Token in the reply replaces the stored session token, which
						// later requests put in their URLs.
						if (JsonUtil.getString(jsonRoot, "Token") != null && !JsonUtil.getString(jsonRoot, "Token").equals("")) {
							UserLogin.SetTokenBuzzeBees(getApplicationContext(), JsonUtil.getString(jsonRoot, "Token"));

							Log.i("SetTokenBuzzeBees", "SetTokenBuzzeBees from page :=  " + TAG);
						}
						
						// Clearing the snapshot means Cancel restores nothing until the reload
						// below receives fresh data.
						temp_profile_data = "";

						// When the reply's Locale differs from the stored one, it waits one
						// second, stores and applies the new locale, then re-inflates the layout
						// so its texts use the new language.
						if (!UserLogin.GetLocale(getApplicationContext()).equals(JsonUtil.getString(jsonRoot, "Locale"))) {
							
							try {
								Thread.sleep(1000);
							} catch (Exception ex) {

							}

							Log.i(TAG, "set new locale");
							Log.i(TAG, "locale " + JsonUtil.getString(jsonRoot, "Locale"));
							UserLogin.SetLocale(getApplicationContext(), JsonUtil.getString(jsonRoot, "Locale"));
							Log.i(TAG, "UserLogin.GetLocale(appContext) " + UserLogin.GetLocale(getApplicationContext()));

							LanguageSetting.SetLanguage(getApplicationContext());

							// New views replace the old ones, so fonts and listeners are applied
							// again; initialLayout below then sets the view-mode state on them.
							setContentView(R.layout.profile_setting_ais);
							initialFont();
							bindingEvent();

							showToast(getString(R.string.profile_setting_label_save_completed));

						} else {
							showToast(getString(R.string.profile_setting_label_save_completed));
						}

						// Both success paths return to view mode and fetch picture and data again,
						// so the form shows what the server now holds.
						initialLayout(false);
						getProfilePicture();
						getProfileData();
						
						ResumeUtil.callResume(getApplicationContext(), ProfileSettingActivity.this, true);
					} catch (Exception e) {
						showToast(getString(R.string.toast_error));
					}

					// Dismissal runs after the try block, so the dialog closes even when the reply
					// cannot be parsed.
					if (gDialog != null) {
						gDialog.dismiss();
					}
				}
			});

		}

		@Override
		public void onFailure(Throwable e, final String response) {
			Log.i(TAG, "response" + response);

			// On failure only a toast is shown; the form stays in edit mode with the user's input
			// kept.
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast(getString(R.string.toast_error));
					if (gDialog != null) {
						gDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Posts to gHandler so callers on any thread, including HTTP callbacks, show the toast on the
	 * UI thread.
	 */
	private void showToast(final String msg) {
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = null;

				toast = Toast.makeText(ProfileSettingActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();

			}
		});
	}

	// ============================== Login section
	// ============================================================

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Runs on every Facebook session change; when the mode is "1" on a SIM recognised by
		// PhoneManagerUtil and the session is not open, it queries whether the state is closed.
		String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
		boolean IsSimeAis = PhoneManagerUtil.IsSimAIS(getApplicationContext());

		if (strLoginMode != null && !strLoginMode.equals("") && IsSimeAis && strLoginMode.equals(String.valueOf(1))
				&& !state.equals(SessionState.OPENED)) {
			state.isClosed();
		}

	}

	/**
	 * Asks for publish permissions with RC_PERMISSIONS_AIS, so the result returns to
	 * onActivityResult, which checks them again; a null session does nothing and exceptions are
	 * only logged.
	 */
	@SuppressWarnings("unused")
	private void requestPublishPermissions(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_PUBLISH_AIS)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS_AIS);
			try {
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				Log.i(TAG, ex.toString());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same flow as requestPublishPermissions but for the read permission list.
	 */
	@SuppressWarnings("unused")
	private void requestReadPermissions(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_READ_AIS)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(RC_PERMISSIONS_AIS);
			try {
				session.requestNewReadPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				Log.i(TAG, ex.toString());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Closes the screen without setting a result, unlike the back key in view mode.
	 */
	public void doBack(View v) {
		finish();
	}

	/**
	 * Enables the fields allowed for the login mode and swaps the Edit bar for Done and Cancel.
	 */
	public void doEdit(View v) {
		initialLayout(true);
	}

	public void doDone(View v) {
		doGoToUpdate(v);
	}

	/**
	 * Restores the last fetched profile and returns to view mode; with no snapshot, as right after
	 * a save before the reload lands, the edited text stays shown but locked.
	 */
	public void doCancel(View v) {
		if (temp_profile_data != null && !temp_profile_data.equals("")) {
			ProcessJsonProfileAndGenUI(temp_profile_data);
		}

		initialLayout(false);
	}

}
