/*
 * Shows and edits the signed-in user's profile. onCreate sets up an image fetcher, binds the views
 * in initialLayout, and draws the cached picture and profile JSON before refreshing both from the
 * server. The login mode string read from UserLogin, "1" or "2", decides which fields can be
 * edited, which picture URL is used and which extra fields the update POST carries. A new photo
 * comes from the gallery or the camera through the context menu and onActivityResult, and is held
 * in the shared CameraData object that survives recreation through the saved-state bundle.
 * doGoToUpdate checks the form, may first ask the Facebook session for more permissions, then
 * posts the form; UpdateProfileListener stores any new token and rebuilds the screen when the
 * locale changed.
 */
package com.ic.bzbs.aisprivilege.fragments.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.CameraData;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.helper.LocalFileHelper;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import com.ic.bzbs.aisprivilege.util.DeviceInfoUtil;
import com.ic.bzbs.aisprivilege.util.JsonUtil;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.ic.bzbs.aisprivilege.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.image.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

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

	private final String LOGCAT = "profile.setting";

	/**
	 * Permission lists from AppSetting. doGoToUpdate checks the open session against the read list
	 * before the publish list. onActivityResult checks the publish list again when a permission
	 * screen returns, so a granted read request leads straight into the publish request.
	 */
	private static final List<String> PERMISSIONS_READ_AIS = AppSetting.Permissons_AIS_Read_List;
	private static final List<String> PERMISSIONS_PUBLISH_AIS = AppSetting.Permissons_AIS_Publish_List;
	
	// Android Specific
	private static final int RC_BrowseImage = 1;
	/**
	 * Request codes that onActivityResult tells apart. RC_PERMISSIONS_AIS is set on both
	 * NewPermissionsRequest builders, so the Facebook permission screens report back through the
	 * same method as the gallery and camera results.
	 */
	private static final int RC_TakePhoto = 2;
	private static final int RC_PERMISSIONS_AIS = 22;
	/**
	 * getOutputMediaFile only builds a file for this type; any other value makes it return null,
	 * and the camera menu then shows the memory card toast.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;
	private Uri fileUri;
	/**
	 * These statics are written by getOutputMediaFile as a side effect. onContextItemSelected
	 * copies them into gObjCameraData right after that call, because only the CameraData object is
	 * put into the saved-state bundle while the camera app runs.
	 */
	private static File mediaFile;
	private static String path;

	/**
	 * Menu item ids, also passed as the order argument, so the context menu lists browse, take and
	 * delete in that sequence.
	 */
	private final int MENU_BrowseImage = 0;
	private final int MENU_TakePhoto = 1;
	private final int MENU_DeletePhoto = 2;
	
	// Class Field
	private UiLifecycleHelper uiHelper;
	private ToggleButton gToggleNotificationButton;
	private ToggleButton gTogglePostToFacebookButton;
	private EditText gTvFirstName;
	private EditText gTvLastName;
	private LinearLayout LayoutSelectLanguage;
	private Typeface gFont;
	private TextView tvFullName;
	private ImageView gImgProfile;
	private ImageView gImgDisplayLanguage;
	private Handler gHandler;
	/**
	 * Holds the chosen photo's Uri, file, path and decoded bitmap. A non-null gBitmapImage adds
	 * the Delete Photo item to the context menu and makes doGoToUpdate attach the picture in mode
	 * "2". The object itself is serialized on save and read back in restoreInstanceState.
	 */
	private CameraData gObjCameraData;
	private EditText gTvSex;
	private EditText gTvBirthday;
	private EditText gTvMobile;
	private EditText gTvEmail;
	private EditText gTvAddress;
	/**
	 * Progress dialog shown in onCreate and again before each POST. The field is reassigned each
	 * time, and the response handlers dismiss whichever dialog it holds when they run.
	 */
	private ProgressDialog gDialog;
	private TextView gTvDisplayLanguage;
	private LinearLayout gLayoutPostToFacebook;
	private static final int DIALOG_ID_DATE = 10;
	private ImageView gImgLogoProfileSettingWith;
	/**
	 * onDateSet writes the birthday only while this flag is true. The touch listener sets it just
	 * before it opens the date picker.
	 */
	private boolean gIsSelectStartDateTime = true;
	private int gScreenWidth;
	private int gScreenHeight;
	/**
	 * Loads remote pictures into gImgProfile off the main thread. onPause pauses and flushes it,
	 * and onDestroy closes its cache.
	 */
	private ImageFetcher mImageFetcher;
	private TextView gTvLogoProfileSettingWith;
	
	//define tag
	private String TAG = ProfileSettingActivity.class.getName();
	private String gLangOld = "";
	
	/**
	 * Order matters here. The fetcher must exist before getProfilePicture. setContentView,
	 * initialLayout and gFont must all be ready before the loaders write into the views.
	 * restoreInstanceState needs gImgProfile already bound, so it runs after initialLayout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			Log.i(LOGCAT,
					"public void onCreate(Bundle savedInstanceState != null) {");
		} else {
			Log.i(LOGCAT,
					"public void onCreate(Bundle savedInstanceState == null) {");
		}

		// Fetch screen height and width, to use as our max size when loading
		// images as this
		// activity runs full screen
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), getString(R.string.app_name));

		// Set memory cache to 25% of app memory
		cacheParams.setMemCacheSizePercent(0.25f);

		// Create ImageFetcher with overall image height to
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		gScreenHeight = metrics.heightPixels;
		gScreenWidth = metrics.widthPixels;
		// The fetcher's target size is half the longer screen side; a 1280x720 screen gives 1280 /
		// 2 = 640 pixels.
		int longest = (gScreenHeight > gScreenWidth ? gScreenHeight
				: gScreenWidth) / 2;
		mImageFetcher = new ImageFetcher(this.getApplicationContext(), longest);

		// The same t1_1 placeholder is put back when the user deletes the photo.
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		//get language of user
		gLangOld = UserLogin.GetLocale(ProfileSettingActivity.this.getApplicationContext());

		// Select Language
		LanguageSetting.SetLanguage(getApplicationContext());

		// Layout
		setContentView(R.layout.profile_setting);

		gHandler = new Handler();
		// initialLayout applies this font to every label, so it must be created before
		// initialLayout is called.
		gFont = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");

		// Initialize UI
		initialLayout();

		// get Profile Picture
		getProfilePicture();

		// get User Profile
		getProfileData();

		// For Take Photo
		if (savedInstanceState == null) {
			// On first launch an empty CameraData is created. After recreation
			// restoreInstanceState takes the serialized one from the bundle and redraws its photo.
			gObjCameraData = new CameraData();
		} else {
			restoreInstanceState(savedInstanceState);
		}

		// The dialog is indeterminate and cancelable. GetProfileDataListener dismisses it when the
		// profile GET started by getProfileData finishes, whether it succeeds or fails.
		gDialog = ProgressDialog.show(this, "",
				getString(R.string.please_wait), true, true);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The Facebook helper must see each lifecycle call that this class forwards (resume,
		// pause, destroy, activity result, save state). Its callback sends session changes to
		// onSessionStateChange.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	/**
	 * Back ends the screen with RESULT_OK and an intent carrying a fixed content Uri, so the
	 * calling activity always gets a result. All other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Uri uri = Uri.parse("content://someURI");
			Intent intent = new Intent(null, uri);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {	
		super.onResume();
		Log.d(TAG, "6.public void onResume() {");
		// Lets the fetcher load again after onPause had set exit-early and flushed its cache.
		mImageFetcher.setExitTasksEarly(false);
		uiHelper.onResume();
		// Reports app activation to Facebook app events on every resume.
		AppEventsLogger.activateApp(this.getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "7.public void onPause() {");
		// Stops pending image work and writes the cache out before the activity leaves the
		// foreground.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
		Log.d(TAG, "10.public void onDestroy() {");
		// Releases the image cache that addImageCache opened in onCreate.
		mImageFetcher.closeCache();
		uiHelper.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook helper gets the result first, so a returning RC_PERMISSIONS_AIS request
		// updates the session before the publish check below reads its permissions.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == RC_BrowseImage) {
			// Gallery branch. It asks the content Uri for its DATA column to find a file path. If
			// the cursor is null, empty or lacks the column, filePath stays null and the user gets
			// the check-your-picture toast instead of an image.
			gObjCameraData.gPhotoUri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver()
					.query(gObjCameraData.gPhotoUri, filePathColumn, null, null,
							null);
			String filePath = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) {
						filePath = cursor.getString(columnIndex);
					}
				}
				cursor.close();
			}

			// Utils.showImage decodes the file at that path; a null bitmap is treated the same as
			// a missing path.
			Bitmap bmp = filePath == null ? null : Utils.showImage(filePath);
			if (bmp == null) {
				showToast(getString(R.string.post_check_your_picture));
			} else {
				gObjCameraData.gBitmapImage = bmp;
				gImgProfile.setImageBitmap(bmp);
			}
		} else if (resultCode == RESULT_OK && requestCode == RC_TakePhoto) {
			// Camera branch. The camera wrote into gPath, which was chosen before launch. If
			// decoding fails, the held bitmap is cleared, so the delete item disappears and no
			// picture is posted.
			Bitmap bmp = Utils.showImage(gObjCameraData.gPath);
			if (bmp != null) {
				gObjCameraData.gBitmapImage = bmp;
				gImgProfile.setImageBitmap(bmp);
			} else {
				gObjCameraData.gBitmapImage = null;
			}
		} else if (resultCode == RESULT_OK && requestCode == RC_PERMISSIONS_AIS) {
						
			// After a permission screen returns OK, the publish permissions are requested at once
			// if they are still missing. This lets a read grant from doGoToUpdate continue into
			// the publish request without another tap on update.
			Session session = Session.getActiveSession();

			if (session != null && session.isOpened()) {
				List<String> permissions = session.getPermissions();
				if (!permissions.containsAll(PERMISSIONS_PUBLISH_AIS)) {
					requestPublishPermissions(session);
				}
			}
		}
	}

	/**
	 * Date.getYear counts from 1900, so 1900 is added back, while getMonth is already zero-based
	 * as DatePickerDialog expects. Any id other than DIALOG_ID_DATE yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Date now = new Date();

		DatePickerDialog dialog = null;
		switch (id) {
		case DIALOG_ID_DATE:
			dialog = new DatePickerDialog(this, mDateSetListener, 1900
					+ now.getYear(), now.getMonth(), now.getDate());
			break;
		}
		return dialog;
	}

	/**
	 * Returns true for every item except a camera request whose output file could not be made. In
	 * that case the toast is shown and the camera is never launched.
	 */
	public boolean onContextItemSelected(MenuItem mi) {
		boolean ok;
		ok = true;
		switch (mi.getItemId()) {
		case MENU_BrowseImage:
			gObjCameraData.gIsModeTakePhoto = false;
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), RC_BrowseImage);
			break;
		case MENU_TakePhoto:
				
			// Taking photo
			gObjCameraData.gIsModeTakePhoto = true;
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The timestamped output file is planned before launch. getOutputMediaFile returns
			// null when the pictures folder is missing and cannot be created.
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			if (fileUri == null || fileUri.equals("")) {
				showToast(getString(R.string.post_check_your_memory_card));
				return false;
			} else {
				// path and mediaFile are the statics that getOutputMediaFileUri just set. Copying
				// them here is what lets onActivityResult find the file after a recreation.
				gObjCameraData.gPhotoUri = fileUri;
				gObjCameraData.gMediaFile = mediaFile;
				gObjCameraData.gPath = path;

				// EXTRA_OUTPUT makes the camera app save its picture to this file instead of
				// returning a small image in the result intent.
				i.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mediaFile));
	
				startActivityForResult(i, RC_TakePhoto);
			}
			break;
		case MENU_DeletePhoto:
			// The bitmap is recycled and its reference cleared, so nothing draws or compresses a
			// recycled bitmap later. The view then falls back to the placeholder. gPath is left as
			// it was.
			if (gObjCameraData != null) {
				if (gObjCameraData.gBitmapImage != null) {
					gObjCameraData.gBitmapImage.recycle();
					gObjCameraData.gBitmapImage = null;
				}

				if (gObjCameraData.gPhotoUri != null) {
					gObjCameraData.gPhotoUri = null;
				}
				if (gImgProfile != null) {
					gImgProfile.setImageDrawable(null);
					gImgProfile
							.setImageResource(R.drawable.t1_1);
				}
			}
			break;
		}
		return ok;
	}

	/**
	 * Returns null whenever getOutputMediaFile does, which the camera menu reports as a memory
	 * card problem.
	 */
	private Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		if (file != null) {
			return Uri.fromFile(file);
		}
		return null;
	}

	/**
	 * Builds a File under the public Pictures folder in AppSetting.PATH_ROOT_FOLDER_SAVE_DATA,
	 * creating the folder if needed; the image file itself is not created here. The name has a
	 * timestamp to the second, so two captures in the same second get the same name. It also sets
	 * the static path and mediaFile that the caller reads next.
	 */
	private File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				AppSetting.PATH_ROOT_FOLDER_SAVE_DATA);
		Log.i(TAG, "begin check mediaStorageDir.exists()");
		if (!mediaStorageDir.exists()) {
			Log.i(TAG, "begin check mediaStorageDir.mkdirs()");
			if (!mediaStorageDir.mkdirs()) {
				Log.i(TAG, "failed to create directory");
				return null;
			}
		}
		Log.i(TAG, "end check mediaStorageDir.exists()");
		// The pattern yyyyMMdd_HHmmss gives names such as BB_IMG_ followed by eight date digits,
		// an underscore, six time digits and .jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			path = mediaStorageDir.getPath() + File.separator + "BB_IMG_"
					+ timeStamp + ".jpg";
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "BB_IMG_" + timeStamp + ".jpg");
			return mediaFile;
		} else {
			return null;
		}
	}

	/**
	 * The menu is cleared and rebuilt on every opening, so the Delete Photo item follows the
	 * current gBitmapImage each time rather than staying from an earlier opening.
	 */
	public void onCreateContextMenu(ContextMenu cm, View v,
			ContextMenu.ContextMenuInfo cminf) {
		cm.clear();
		cm.setHeaderTitle("Post photo on profile");
		cm.add(0, MENU_BrowseImage, MENU_BrowseImage, "Choose From Gallery");
		cm.add(0, MENU_TakePhoto, MENU_TakePhoto, "Take Photo");
		if (gObjCameraData == null || gObjCameraData.gBitmapImage == null) {
			cm.removeItem(MENU_DeletePhoto);
		} else {
			cm.add(0, MENU_DeletePhoto, MENU_DeletePhoto, "Delete Photo");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// This marker key is what restoreInstanceState checks before it reads gObjCameraData.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		// A failure while putting CameraData is swallowed, so the Facebook helper below still
		// saves its session state.
		try {
			savedInstanceState.putSerializable("gObjCameraData",
					gObjCameraData);
		} catch (Exception ex) {
		}
		uiHelper.onSaveInstanceState(savedInstanceState);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(LOGCAT,
				"public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}

	/**
	 * onCreate calls this after initialLayout. When the marker key is present, it takes the saved
	 * CameraData; if that and the field are both null, it starts a fresh object instead.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.i(LOGCAT,
				"private void restoreInstanceState(Bundle savedInstanceState) {");

		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			CameraData objCameraData = (CameraData) savedInstanceState
					.getSerializable("gObjCameraData");

			if (objCameraData == null && gObjCameraData == null) {
				gObjCameraData = new CameraData();
			} else {
				gObjCameraData = objCameraData;

				// The bitmap is decoded again from gPath rather than taken from the bundle. If the
				// file decodes, both the view and gBitmapImage are refilled.
				Bitmap bitmapSerializable = BitmapFactory
						.decodeFile(gObjCameraData.gPath);

				if (bitmapSerializable != null) {
					gImgProfile.setImageBitmap(bitmapSerializable);
					gObjCameraData.gBitmapImage = bitmapSerializable;
				}
			}
		}
	}

	/**
	 * The cached picture URL is drawn first for a quick first frame. A fresh URL is then built for
	 * the login mode, loaded into the same view and saved as the new cache. When the mode is
	 * neither "1" nor "2", an empty URL is loaded and cached. Any exception ends the method
	 * quietly.
	 */
	private void getProfilePicture() {
		try {
			String profile_source = "";

			String catch_profile_source = LocalFileHelper
					.readCatchFromSD("profile_source");

			if (!catch_profile_source.equals("")) {
				// The regex masks the token value up to the next ampersand. For example, a URL
				// ending in token=abc&type=large is logged as token=***&type=large.
				Log.i(TAG, "catch_profile_source " + catch_profile_source.replaceAll("token=[^&]*", "token=***"));
				mImageFetcher.loadImage(catch_profile_source, gImgProfile);
			}

			if (UserLogin
					.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
					.equals(String.valueOf(1))) {
				// Mode "1" uses the public picture endpoint for the stored Facebook UID at
				// 200x200.
				profile_source = "https://graph.facebook.com/"
						+ UserLogin
								.GetFacebookUID(ProfileSettingActivity.this.getApplicationContext())
						+ "/picture?width=200&height=200";

			} else if (UserLogin
					.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
					.equals(String.valueOf(2))) {

				Calendar c = Calendar.getInstance();
				Date dateNow = c.getTime();

				// Mode "2" adds the current time in seconds as the time parameter, so each call
				// yields a different URL and the fetcher's cache cannot return an older picture.
				profile_source = AppSetting.API_URL_BUZZEBEES
						+ "api/profile/me/picture?time="
						+ String.valueOf(dateNow.getTime() / 1000)
						+ "&type=large&token="
						+ UserLogin
								.GetTokenBuzzeBees(ProfileSettingActivity.this.getApplicationContext());
			}

			Log.i(TAG, "profile_source " + profile_source.replaceAll("token=[^&]*", "token=***"));
			mImageFetcher.loadImage(profile_source, gImgProfile);
			// Overwrites the cache entry that the next visit reads at the top of this method.
			LocalFileHelper.saveCatchToSD(
					"profile_source", profile_source);
		} catch (Exception ex) {
		}

	}
	
	//show cached profile data first, then refresh it from server
	private void getProfileData() {
		// The cache key is "profiles_" plus a uid: the stored user id in mode "1", or the device
		// info string from shared preferences in mode "2". Both modes request the same profile
		// URL. For any other mode the uid, cache and URL all stay empty.
		String catch_profiles = "";
		String url = "";
		String uid = "";

		// first time, we check catch data
		if (UserLogin
				.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
				.equals(String.valueOf(1))) {
			uid = UserLogin.GetUserId(ProfileSettingActivity.this.getApplicationContext());
			catch_profiles = LocalFileHelper.readCatchFromSD("profiles_" + uid);
			url = AppSetting.API_URL_BUZZEBEES
					+ "api/profile/me?token="
					+ UserLogin
							.GetTokenBuzzeBees(ProfileSettingActivity.this.getApplicationContext());
		} else if (UserLogin
				.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
				.equals(String.valueOf(2))) {
			uid = DeviceInfoUtil
					.getSharedPreferencesDeviceInfo(ProfileSettingActivity.this.getApplicationContext());
			catch_profiles = LocalFileHelper.readCatchFromSD("profiles_" + uid);
			url = AppSetting.API_URL_BUZZEBEES
					+ "api/profile/me?token="
					+ UserLogin
							.GetTokenBuzzeBees(ProfileSettingActivity.this.getApplicationContext());
		}

		// Interface : catch json
		if (!catch_profiles.equals("")) {
			// The cached JSON is drawn at once; the GET below then redraws the screen with the
			// server copy.
			Log.i(TAG, "catch_profiles " + catch_profiles);
			ProcessJsonProfileAndGenUI(catch_profiles);
		}

		// Interface : url
		Log.i(TAG, "url " + url.replaceAll("token=[^&]*", "token=***"));

		// The listener keeps the uid, so a 200 response is saved under the same cache key that was
		// read above.
		BuzzbeesRestClient.get(url, null, new GetProfileDataListener(uid));
	}

	/**
	 * Fills the screen from one profile JSON; it is used for both the cached copy and the server
	 * response. The heading uses FirstName and LastName, while the edit boxes use the Shipping
	 * names. Any exception, such as bad JSON or a non-numeric BirthDate, shows the not-loaded
	 * toast, and fields set before the failure keep their new values.
	 */
	private void ProcessJsonProfileAndGenUI(String response_text) {

		try {
			JSONObject jsonRoot = new JSONObject(response_text);

			tvFullName
					.setText(JsonUtil.getString(jsonRoot, "FirstName") + " " + JsonUtil.getString(jsonRoot, "LastName"));

			gTvFirstName.setText(JsonUtil
					.getString(jsonRoot, "ShippingFirstName"));
			gTvLastName
					.setText(JsonUtil.getString(jsonRoot, "ShippingLastName"));

			// The Shipping names are stored in UserLogin as soon as they arrive, not only when the
			// user presses update.
			UserLogin.SetFirstName(
					ProfileSettingActivity.this.getApplicationContext(), gTvFirstName.getText()
							.toString());
			UserLogin
					.SetLastName(ProfileSettingActivity.this.getApplicationContext(),
							gTvLastName.getText().toString());

			// "F" or any case of "female" gives Female, and "M" or any case of "male" gives Male.
			// Any other value leaves the field unchanged.
			String strGender = JsonUtil.getString(jsonRoot, "Gender");
			if (!strGender.equals("")) {
				if ((strGender.trim().equals("F"))
						|| (strGender.trim().toLowerCase().equals("female"))) {
					gTvSex.setText("Female");
				} else if ((strGender.trim().equals("M"))
						|| (strGender.trim().toLowerCase().equals("male"))) {
					gTvSex.setText("Male");
				}
			}

			String birth_date = JsonUtil.getString(jsonRoot, "BirthDate");
			Log.i(TAG, "birth_date " + birth_date);
			if (!birth_date.equals("")) {
				// BirthDate is in seconds and Date needs milliseconds, so 86400 becomes
				// 86,400,000. The d/M/yyyy pattern, without leading zeros, is the same one
				// doGoToUpdate parses back.
				Long date = Long.valueOf(birth_date) * 1000;
				Date dateObj = new Date(date);
				SimpleDateFormat df = new SimpleDateFormat("d/M/yyyy");
				String text = df.format(dateObj);
				gTvBirthday.setText(text);
			}

			String contact_Number = JsonUtil.getString(jsonRoot,
					"Contact_Number");
			// An empty Contact_Number falls back to the phone number that UserLogin stores for
			// display.
			if (contact_Number == null || contact_Number.equals("")) {
				gTvMobile.setText(UserLogin.GetPhoneNumberShow(ProfileSettingActivity.this.getApplicationContext()));
			} else {
				gTvMobile.setText(contact_Number);
			}

			gTvEmail.setText(JsonUtil.getString(jsonRoot, "Email"));
			gTvAddress.setText(JsonUtil.getString(jsonRoot, "Address"));
			UserLogin.SetAddress(ProfileSettingActivity.this.getApplicationContext(),
					JsonUtil.getString(jsonRoot, "Address"));
			// NotificationEnable arrives as a string and goes through BBUtil.CtypeBoolean, while
			// PostToFacebook is read directly as a boolean.
			if (BBUtil.CtypeBoolean(JsonUtil
					.getString(jsonRoot, "NotificationEnable"))) {
				gToggleNotificationButton.setChecked(true);
			} else {
				gToggleNotificationButton.setChecked(false);
			}

			if (JsonUtil.getBoolean(jsonRoot,
					"PostToFacebook")) {
				gTogglePostToFacebookButton.setChecked(true);
			} else {
				gTogglePostToFacebookButton.setChecked(false);
			}

			// "1054" shows the Thai label and flag; any other value, including a missing one,
			// shows English. doGoToUpdate later turns this label text back into a locale code.
			if (JsonUtil.getString(jsonRoot, "Locale")
					.equals("1054")) {
				gTvDisplayLanguage
						.setText(getString(R.string.profile_setting_select_language_th));
				gImgDisplayLanguage
						.setImageResource(R.drawable.icon_flag_thai_2x);
			} else {
				gTvDisplayLanguage
						.setText(getString(R.string.profile_setting_select_language_en));
				gImgDisplayLanguage
						.setImageResource(R.drawable.icon_flag_uk_2x);
			}

			// The badge shows the Facebook icon and login label in mode "1", or the other logo
			// with the stored phone number in mode "2".
			if (UserLogin
					.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
					.equals(String.valueOf(1))) {
				gImgLogoProfileSettingWith
						.setImageResource(R.drawable.icon_fb_profile);
				gTvLogoProfileSettingWith
						.setText(getString(R.string.profile_setting_label_login_with));
				gTvLogoProfileSettingWith
						.setTextColor(getResources().getColor(
								R.color.blue_ais));
			} else if (UserLogin
					.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
					.equals(String.valueOf(2))) {
				gImgLogoProfileSettingWith
						.setImageResource(R.drawable.icon_logo_ais_profile);
				gTvLogoProfileSettingWith.setText(UserLogin.GetPhoneNumberShow(ProfileSettingActivity.this.getApplicationContext()));

				gTvLogoProfileSettingWith
						.setTextColor(getResources().getColor(
								R.color.green_ais));
			}
		} catch (Exception ex) {
			showToast(getString(R.string.profile_setting_not_load_profile));
		}
	}

	/**
	 * Binds views and attaches listeners. UpdateProfileListener calls it again after it sets a new
	 * content view, so every field is rebound to fresh views and the handlers are attached again.
	 */
	private void initialLayout() {
		tvFullName = (TextView) findViewById(R.idProfileSetting.tvFullName);
		TextView tvPersonal = (TextView) findViewById(R.idProfileSetting.tvPersonal);
		TextView tvFirstname = (TextView) findViewById(R.idProfileSetting.tvFirstname);
		TextView tvFirstname0 = (TextView) findViewById(R.idProfileSetting.tvFirstname0);
		TextView tvLastname = (TextView) findViewById(R.idProfileSetting.tvLastname);
		TextView tvLastname0 = (TextView) findViewById(R.idProfileSetting.tvLastname0);
		TextView tvSex = (TextView) findViewById(R.idProfileSetting.tvSex);
		TextView tvSex0 = (TextView) findViewById(R.idProfileSetting.tvSex0);
		TextView tvBirthday = (TextView) findViewById(R.idProfileSetting.tvBirthday);
		TextView tvBirthday0 = (TextView) findViewById(R.idProfileSetting.tvBirthday0);
		TextView tvContact = (TextView) findViewById(R.idProfileSetting.tvContact);
		TextView tvMobile = (TextView) findViewById(R.idProfileSetting.tvMobile);
		TextView tvMobile0 = (TextView) findViewById(R.idProfileSetting.tvMobile0);
		TextView tvEmail = (TextView) findViewById(R.idProfileSetting.tvEmail);
		TextView tvEmail0 = (TextView) findViewById(R.idProfileSetting.tvEmail0);
		TextView tvAddress = (TextView) findViewById(R.idProfileSetting.tvAddress);
		TextView tvAddress0 = (TextView) findViewById(R.idProfileSetting.tvAddress0);
		TextView tvNotification0 = (TextView) findViewById(R.idProfileSetting.tvNotification0);
		TextView tvPostToFacebook0 = (TextView) findViewById(R.idProfileSetting.tvPostToFacebook0);
		TextView tvLanguage0 = (TextView) findViewById(R.idProfileSetting.tvLanguage0);
		TextView tvDisplayLanguage = (TextView) findViewById(R.idProfileSetting.tvDisplayLanguage);
		TextView tvLogoProfileSettingWith = (TextView) findViewById(R.idProfileSetting.tvLogoProfileSettingWith);
		Button btUpdate = (Button) findViewById(R.idProfileSetting.btUpdate);

		// Bold Font
		try {
			// Any exception here stops the rest of the font assignments, but not the view binding
			// below.
			tvFullName.setTypeface(gFont);
			tvPersonal.setTypeface(gFont);
			tvFirstname.setTypeface(gFont);
			tvFirstname0.setTypeface(gFont);
			tvLastname.setTypeface(gFont);
			tvLastname0.setTypeface(gFont);
			tvSex.setTypeface(gFont);
			tvSex0.setTypeface(gFont);
			tvBirthday.setTypeface(gFont);
			tvBirthday0.setTypeface(gFont);
			tvContact.setTypeface(gFont);
			tvMobile.setTypeface(gFont);
			tvMobile0.setTypeface(gFont);
			tvEmail.setTypeface(gFont);
			tvEmail0.setTypeface(gFont);
			tvAddress.setTypeface(gFont);
			tvAddress0.setTypeface(gFont);
			tvNotification0.setTypeface(gFont);
			tvPostToFacebook0.setTypeface(gFont);
			tvLanguage0.setTypeface(gFont);
			tvDisplayLanguage.setTypeface(gFont);
			tvLogoProfileSettingWith.setTypeface(gFont);
			btUpdate.setTypeface(gFont);
		} catch (Exception ex) {

		}

		try {
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);

			if (tvPageHeader != null) {
				Typeface font = Typeface.createFromAsset(getAssets(),
						"fonts/DSNSKW_.TTF");
				tvPageHeader.setTypeface(font);
			}
		} catch (Exception ex) {

		}

		// ImageView
		gImgProfile = ((ImageView) findViewById(R.idProfileSetting.imgProfile));
		// These are the same view ids fetched above as labels, now kept as EditText fields for
		// reading and writing profile values.
		gTvFirstName = ((EditText) findViewById(R.idProfileSetting.tvFirstname));
		gTvLastName = ((EditText) findViewById(R.idProfileSetting.tvLastname));
		gTvSex = ((EditText) findViewById(R.idProfileSetting.tvSex));
		gTvBirthday = ((EditText) findViewById(R.idProfileSetting.tvBirthday));
		gTvMobile = ((EditText) findViewById(R.idProfileSetting.tvMobile));
		gTvEmail = ((EditText) findViewById(R.idProfileSetting.tvEmail));
		gTvAddress = ((EditText) findViewById(R.idProfileSetting.tvAddress));
		LayoutSelectLanguage = ((LinearLayout) findViewById(R.idProfileSetting.LayoutSelectLanguage));
		gTvDisplayLanguage = ((TextView) findViewById(R.idProfileSetting.tvDisplayLanguage));
		gImgDisplayLanguage = ((ImageView) findViewById(R.idProfileSetting.imgDisplayLanguage));
		gToggleNotificationButton = (ToggleButton) this
				.findViewById(R.idProfileSetting.toggleNotificationButton);
		gTogglePostToFacebookButton = (ToggleButton) this
				.findViewById(R.idProfileSetting.togglePostToFacebookButton);
		gLayoutPostToFacebook = (LinearLayout) this
				.findViewById(R.idProfileSetting.LayoutPostToFacebook);
		gImgLogoProfileSettingWith = (ImageView) this
				.findViewById(R.idProfileSetting.imgLogoProfileSettingWith);
		gTvLogoProfileSettingWith = (TextView) this
				.findViewById(R.idProfileSetting.tvLogoProfileSettingWith);

		// Lock icons 1 to 6 are hidden or shown by login mode to mark which fields the user cannot
		// edit.
		final ImageView gImgLockKey1 = ((ImageView) findViewById(R.idProfileSetting.imgLockKey1));
		final ImageView gImgLockKey2 = ((ImageView) findViewById(R.idProfileSetting.imgLockKey2));
		final ImageView gImgLockKey3 = ((ImageView) findViewById(R.idProfileSetting.imgLockKey3));
		final ImageView gImgLockKey4 = ((ImageView) findViewById(R.idProfileSetting.imgLockKey4));
		final ImageView gImgLockKey5 = ((ImageView) findViewById(R.idProfileSetting.imgLockKey5));
		final ImageView gImgLockKey6 = ((ImageView) findViewById(R.idProfileSetting.imgLockKey6));

		final String[] itemsGender = { "Female", "Male" };
		final ArrayAdapter<String> adapterGender = new ArrayAdapter<String>(this.getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, itemsGender);

		// Mode "2" makes everything editable: a photo tap opens the context menu, gender comes
		// from a two-item chooser, and the birthday opens the date picker. It also hides every
		// lock and the post-to-Facebook row. Mode "1" keeps the names editable, disables sex,
		// birthday, mobile and email, and shows locks 3 to 6. Any other mode keeps the layout's
		// defaults.
		if (UserLogin
				.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
				.equals(String.valueOf(2))) {
			gImgProfile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The view is registered for a context menu just before the menu is opened, so
					// onCreateContextMenu builds the menu for each tap.
					ProfileSettingActivity.this.registerForContextMenu(v);
					ProfileSettingActivity.this.openContextMenu(v);
				}
			});

			gTvFirstName.setEnabled(true);
			gTvLastName.setEnabled(true);
			gTvSex.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new AlertDialog.Builder(ProfileSettingActivity.this)
							.setTitle("Gender")
							.setAdapter(
									adapterGender,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// which indexes itemsGender. The stored text, "Female"
											// or "Male", is what doGoToUpdate lowercases into the
											// gender parameter.
											gTvSex.setText(itemsGender[which]);
											dialog.dismiss();
										}
									}).create().show();
				}
			});
			// Touch opens the date picker in place of typing into the field.
			gTvBirthday.setOnTouchListener(SelectDateStart);

			gTvMobile.setEnabled(true);
			gTvEmail.setEnabled(true);

			gImgLockKey1.setVisibility(View.GONE);
			gImgLockKey2.setVisibility(View.GONE);
			gImgLockKey3.setVisibility(View.GONE);
			gImgLockKey4.setVisibility(View.GONE);
			gImgLockKey5.setVisibility(View.GONE);
			gImgLockKey6.setVisibility(View.GONE);

			gLayoutPostToFacebook.setVisibility(View.GONE);

		} else if (UserLogin
				.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
				.equals(String.valueOf(1))) {

			// In mode "1" only the names and address stay open to editing; the profile fields
			// below are locked.
			gTvFirstName.setEnabled(true);
			gTvLastName.setEnabled(true);

			gTvSex.setEnabled(false);
			gTvBirthday.setEnabled(false);
			gTvMobile.setEnabled(false);
			gTvEmail.setEnabled(false);

			gImgLockKey1.setVisibility(View.GONE);
			gImgLockKey2.setVisibility(View.GONE);
			gImgLockKey3.setVisibility(View.VISIBLE);
			gImgLockKey4.setVisibility(View.VISIBLE);
			gImgLockKey5.setVisibility(View.VISIBLE);
			gImgLockKey6.setVisibility(View.VISIBLE);

			gLayoutPostToFacebook.setVisibility(View.VISIBLE);

		}

		// The language chooser only changes the label and flag. The locale reaches the server when
		// doGoToUpdate maps the label text back to a code.
		final String[] itemsLanguage = {
				getString(R.string.profile_setting_select_language_th),
				getString(R.string.profile_setting_select_language_en) };
		final ArrayAdapter<String> adapterLanguage = new ArrayAdapter<String>(this.getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, itemsLanguage);
		LayoutSelectLanguage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ProfileSettingActivity.this)
						.setTitle(
								getString(R.string.profile_setting_select_language))
						.setAdapter(adapterLanguage,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The match is on the localized label text, so the flag
										// always follows what the label shows.
										if (itemsLanguage[which]
												.equals(getString(R.string.profile_setting_select_language_en))) {
											gTvDisplayLanguage
													.setText(getString(R.string.profile_setting_select_language_en));
											gImgDisplayLanguage
													.setImageResource(R.drawable.icon_flag_uk_2x);
										} else {
											gTvDisplayLanguage
													.setText(getString(R.string.profile_setting_select_language_th));
											gImgDisplayLanguage
													.setImageResource(R.drawable.icon_flag_thai_2x);
										}
										dialog.dismiss();
									}
								}).create().show();
			}
		});

	}

	/**
	 * Requires the whole text to match Android's EMAIL_ADDRESS pattern; null gives false.
	 */
	private static final boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
	}

	/*
	 * function for button update
	 * 
	 * */
	public void doGoToUpdate(View v) {

		// select language
		LanguageSetting.SetLanguage(getApplicationContext());
		
		//check connection
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// The checks run in order: connection, then a non-blank first name, last name and address.
		// The first one that fails shows its toast, and nothing is sent.
		if (!cd.isConnectingToInternet()) {
			showToast(ProfileSettingActivity.this.getApplicationContext().getString(R.string.message_error_connection));
		
		}else if(gTvFirstName.getText().toString().trim().length()<=0){
			showToast(getString(R.string.profile_setting_label_varidate_first_name));
		
		}else if(gTvLastName.getText().toString().trim().length()<=0){
			showToast(getString(R.string.profile_setting_label_varidate_last_name));
		
		}else if(gTvAddress.getText().toString().trim().length()<=0){
			showToast(getString(R.string.profile_setting_label_varidate_address));
		
		}else{
			
			// The names are stored locally before the checks below, so they stay stored even when
			// a later check returns without posting.
			UserLogin.SetFirstName(ProfileSettingActivity.this.getApplicationContext(),gTvFirstName.getText().toString());
			UserLogin.SetLastName(ProfileSettingActivity.this.getApplicationContext(),gTvLastName.getText().toString());
			
			// Mode "2" checks the email only when it is not blank; an empty email is allowed and
			// sent as empty.
			if (UserLogin
					.GetTypeLoginMode(ProfileSettingActivity.this
							.getApplicationContext()).equals(
							String.valueOf(2))) {
				if ((gTvFirstName.getText().toString().trim().equals(""))) {	
					showToast(getString(R.string.profile_setting_label_varidate_first_name));
					return;
				} else if ((gTvLastName.getText().toString().trim().equals(""))) {
					showToast(getString(R.string.profile_setting_label_varidate_last_name));
					return;
				} else if (!gTvEmail.getText().toString().trim().equals("")
						&& !isValidEmail(gTvEmail.getText().toString())) {
					showToast(getString(R.string.profile_setting_label_varidate_email));
					return;
				}
			} else {
				// Outside mode "2", with post-to-Facebook on and an open session, missing read
				// permissions are requested first and missing publish permissions next. Each
				// request returns without posting, so the user presses update again once the
				// grants are in. When there is no open session, the post goes ahead.
				if (gTogglePostToFacebookButton.isChecked()) {
					Session session = Session.getActiveSession();
					if (session != null && session.isOpened()) {
						List<String> permissions = session.getPermissions();
						for (String string : permissions) {
							Log.i(TAG, "permissions := " + string.toString());
						}

						// Read permissions come before publish permissions. onActivityResult then
						// asks for publish permissions itself when the read screen returns OK.
						if (!permissions
								.containsAll(PERMISSIONS_READ_AIS)) {
							requestReadPermissions(session);
							Log.i(TAG, "PERMISSIONS_READ_AIS");
							return;
						}

						if (!permissions
								.containsAll(PERMISSIONS_PUBLISH_AIS)) {
							requestPublishPermissions(session);
							Log.i(TAG, "PERMISSIONS_PUBLISH_AIS");
							return;
						}
					}
				}
			}

			// The age check counts whole days between now and the parsed birthday.
			if (!gTvBirthday.getText().toString().trim().equals("")) {
				String str_date = gTvBirthday.getText().toString();
				Date dateOfBirth = null;
				SimpleDateFormat formatter = new SimpleDateFormat("d/M/yyyy");
				try {
					dateOfBirth = formatter.parse(str_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Get current date
				Date currentDate = new Date(System.currentTimeMillis());

				// convert date in terms of calendar
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(currentDate);

				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(dateOfBirth);

				// Get the represented date in milliseconds
				long milis1 = cal1.getTimeInMillis();
				long milis2 = cal2.getTimeInMillis();
				// Calculate difference in milliseconds
				long diff = milis1 - milis2;
				// Integer division by 86,400,000 truncates. A birthday at midnight today, checked
				// at 10:00, gives 36,000,000 / 86,400,000 = 0 and is rejected, as is any future
				// date with a negative result. A birthday a full day back gives 1 and passes.
				diff = diff / (24 * 60 * 60 * 1000);

				if (diff <= 0) {
					showToast(getString(R.string.profile_setting_label_varidate_birthday));
					return;
				}
				Log.i("DEV_gTvBirthday", "diff " + diff);
			}

			// Check Data
			if (gImgProfile == null
					&& gTvFirstName.getText().toString().equals("")
					&& gTvLastName.getText().toString().equals("")
					&& gTvSex.getText().toString().equals("")
					&& gTvBirthday.getText().toString().equals("")
					&& gTvAddress.getText().toString().equals("")
					&& gTvMobile.getText().toString().equals("")
					&& gTvEmail.getText().toString().toString().equals("")) {
				// This no-data toast is reached only when gImgProfile is null and every text field
				// is empty; otherwise the request is built.
				showToast(getString(R.string.profile_setting_label_validate_data));
			} else {			
				// The new dialog replaces the reference in gDialog, which UpdateProfileListener
				// dismisses when the POST ends.
				gDialog = ProgressDialog.show(this, "",
						getString(R.string.please_wait), true, true);
						
				String url = "";
				// Both modes post to the same profile URL with the stored token; a mode outside
				// "1" and "2" leaves the URL empty.
				if (UserLogin
						.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
						.equals(String.valueOf(1))) {
					url = AppSetting.API_URL_BUZZEBEES
							+ "api/profile/me?token="
							+ UserLogin
									.GetTokenBuzzeBees(ProfileSettingActivity.this.getApplicationContext());
				} else if (UserLogin
						.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
						.equals(String.valueOf(2))) {

					url = AppSetting.API_URL_BUZZEBEES
							+ "api/profile/me?token="
							+ UserLogin
									.GetTokenBuzzeBees(ProfileSettingActivity.this.getApplicationContext());
				}
				Log.i(TAG, "url= " + url.replaceAll("token=[^&]*", "token=***"));

				RequestParams paramsRequestParams = new RequestParams();

				// Only mode "2" users whose UserLogin flag says they are not Facebook users send
				// the picture, gender, birthdate, email, names and contact number. Every mode
				// sends the Shipping names, address, locale and both toggles.
				if (UserLogin
						.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext())
						.equals(String.valueOf(2))
						&& UserLogin
								.GetIsFacebookUser(ProfileSettingActivity.this.getApplicationContext()) == false) {

					// Picture
					if (gImgProfile != null
							&& gObjCameraData.gBitmapImage != null) {
						try {
							// The held bitmap is compressed to JPEG at quality 100, and the bytes
							// are added under "data" as a stream. A compression error is logged
							// and the post goes on without the picture.
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							gObjCameraData.gBitmapImage.compress(
									Bitmap.CompressFormat.JPEG, 100, bos);
							byte[] bitmapdata = bos.toByteArray();
							Log.i(TAG, "bitmapdata " + bitmapdata);

							ByteArrayInputStream bs = new ByteArrayInputStream(
									bitmapdata);

							// Passing a stream to RequestParams makes the POST a multipart upload.
							paramsRequestParams.put("data", bs);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Gender

					if (gTvSex.getText().toString().toLowerCase()
							.equals("female")) {
						// Only the exact words female or male, in any case, are sent; any other
						// text sends no gender parameter.
						paramsRequestParams.put("gender", "female");
						Log.i(TAG, "gender female");
					} else if (gTvSex.getText().toString().toLowerCase()
							.equals("male")) {
						paramsRequestParams.put("gender", "male");
						Log.i(TAG, "gender male");
					}

					// birthdate
					if (!gTvBirthday.getText().toString().equals("")) {
						String str_date = gTvBirthday.getText().toString();
						Date dateOfBirth = null;
						SimpleDateFormat formatter = new SimpleDateFormat(
								"d/M/yyyy");
						try {
							dateOfBirth = formatter.parse(str_date);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// The birthdate goes out as whole seconds from the d/M/yyyy text, matching
						// the seconds that ProcessJsonProfileAndGenUI reads in BirthDate.
						paramsRequestParams.put("birthdate", String
								.valueOf(dateOfBirth.getTime() / 1000));
						Log.i(TAG, "birthdate "
								+ dateOfBirth.getTime() / 1000);
					}

					// email
					paramsRequestParams.put("email", gTvEmail.getText()
							.toString());
					Log.i(TAG, "email " + gTvEmail.getText().toString());

					// firstname
					paramsRequestParams.put("firstname", gTvFirstName.getText()
							.toString());
					Log.i(TAG, "firstname " + gTvFirstName.getText().toString());

					// lastname
					paramsRequestParams.put("lastname", gTvLastName.getText()
							.toString());
					Log.i(TAG, "lastname " + gTvLastName.getText().toString());

					// contact number
					paramsRequestParams.put("contact_number", gTvMobile
							.getText().toString());
					Log.i(TAG, "contact_number " + gTvMobile.getText().toString());

				}

				// First Name
				paramsRequestParams.put("ShippingFirstName", gTvFirstName
						.getText().toString());

				// Last Name
				paramsRequestParams.put("ShippingLastName", gTvLastName
						.getText().toString());

				// Address
				if (gTvAddress != null
						&& !gTvAddress.getText().toString().trim().equals("")) {
					// The blank-address check at the top of this method has already passed, so
					// this branch normally adds the address and stores it locally.
					paramsRequestParams.put("address", gTvAddress.getText()
							.toString());
					Log.i(TAG, "address " + gTvAddress.getText().toString());
					UserLogin.SetAddress(ProfileSettingActivity.this.getApplicationContext(),
							gTvAddress.getText().toString());
				} else {
					// On this path the just-shown progress dialog must be closed before returning,
					// since no response handler will run.
					showToast(ProfileSettingActivity.this.getApplicationContext().getString(R.string.profile_setting_label_varidate_address));
					if (gDialog != null) {
						gDialog.dismiss();
					}
					return;
				}

				// Locale
				if (gTvDisplayLanguage
						.getText()
						.toString()
						.equals(ProfileSettingActivity.this.getApplicationContext()
								.getString(
										R.string.profile_setting_select_language_en))) {
					// The English label sends "1033"; any other label sends "1054", the code that
					// ProcessJsonProfileAndGenUI shows as Thai.
					paramsRequestParams.put("locale", "1033");
					Log.i(TAG, "locale "
							+ gTvDisplayLanguage.getText().toString());
				} else {
					paramsRequestParams.put("locale", "1054");
					Log.i(TAG, "locale "
							+ gTvDisplayLanguage.getText().toString());
				}
				
				// Registration changes only when the toggle differs from the stored flag. The new
				// flag is stored before the server answers.
				boolean isNotiSettingChange = false;
				if(gToggleNotificationButton.isChecked()!=UserLogin
						.GetIsNotificationOn(ProfileSettingActivity.this.getApplicationContext())){
					isNotiSettingChange=true;			
				}
				
				if(isNotiSettingChange){
					UserLogin.SetIsNotificationOn(ProfileSettingActivity.this.getApplicationContext(),gToggleNotificationButton.isChecked());
					
					// GCM is registered only when notifications are on and GetCanRedeem is true.
					// Every other case unregisters, including turning notifications on for a user
					// who cannot redeem.
					if(UserLogin.GetIsNotificationOn(ProfileSettingActivity.this.getApplicationContext()) && UserLogin.GetCanRedeem(ProfileSettingActivity.this.getApplicationContext())){
						BBUtil.registerGCM(ProfileSettingActivity.this.getApplicationContext());
					}else{
						BBUtil.unRegisterGCM(ProfileSettingActivity.this.getApplicationContext());
					}					
				}
								
				// The server always receives the toggle state, whether or not it changed locally.
				if (gToggleNotificationButton.isChecked()) {
					paramsRequestParams.put("notification", "true");
					Log.i(TAG, "notification true");
				} else {
					paramsRequestParams.put("notification", "false");
					Log.i(TAG, "notification false");
				}

				// Post To Facebook
				paramsRequestParams.put("post_to_facebook",
						String.valueOf(gTogglePostToFacebookButton.isChecked()));

				// This POST uses its own client with a 120,000 ms timeout, two minutes, instead of
				// BuzzbeesRestClient, which the profile GET uses.
				AsyncHttpClient myClient = new AsyncHttpClient();
				myClient.setTimeout(120000);
				myClient.post(url, paramsRequestParams,
						new UpdateProfileListener());
			}
		}
	}

	/**
	 * Posting through gHandler lets the response handlers and background code call this, with the
	 * toast shown on the handler's thread.
	 */
	private void showToast(final String msg) {
		gHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(ProfileSettingActivity.this, msg,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * The Facebook helper built in onCreate calls this on every session state change.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * It only acts when the login mode is "1", PhoneManagerUtil.IsSimAIS reports true and the
	 * session state is not OPENED.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		String strLoginMode = UserLogin.GetTypeLoginMode(ProfileSettingActivity.this.getApplicationContext());
		boolean IsSimeAis = PhoneManagerUtil.IsSimAIS(ProfileSettingActivity.this.getApplicationContext());

		if (strLoginMode != null && !strLoginMode.equals("") && IsSimeAis
				&& strLoginMode.equals(String.valueOf(1))
				&& !state.equals(SessionState.OPENED)) {
			state.isClosed();
		}
	}

	/**
	 * The request uses the friends audience and RC_PERMISSIONS_AIS, so the permission screen
	 * reports back through onActivityResult; a null session does nothing.
	 */
	private void requestPublishPermissions(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					ProfileSettingActivity.this, PERMISSIONS_PUBLISH_AIS)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS)
					.setRequestCode(RC_PERMISSIONS_AIS);
			// Exceptions from the SDK are logged so that a refused request does not end the
			// activity.
			try {
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				Log.i(TAG, ex.toString());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same setup as requestPublishPermissions, but asks for the read list.
	 */
	private void requestReadPermissions(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					ProfileSettingActivity.this, PERMISSIONS_READ_AIS)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS)
					.setRequestCode(RC_PERMISSIONS_AIS);
			try {
				session.requestNewReadPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				Log.i(TAG, ex.toString());
				ex.printStackTrace();
			}
		}
	}

	// when modify birthday of user, 
	private TextView.OnTouchListener SelectDateStart = new TextView.OnTouchListener() {
		// Returning true consumes every touch, so the field gets no focus or keyboard and the date
		// picker is the only way to set the birthday.
		public boolean onTouch(View v, MotionEvent event) {
			gIsSelectStartDateTime = true;
			ProfileSettingActivity.this.showDialog(DIALOG_ID_DATE);
			return true;
		}
	};

	/**
	 * monthOfYear is zero-based, so one is added. The %01d format adds no padding, so day 5 with
	 * monthOfYear 2 gives "5/3/" before the four-digit year, which is the d/M/yyyy form parsed in
	 * doGoToUpdate.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			if (gIsSelectStartDateTime) {
				gTvBirthday.setText(new StringBuilder()
						// Month is 0 based so add 1
						.append(String.format("%01d", dayOfMonth)).append("/")
						.append(String.format("%01d", monthOfYear + 1))
						.append("/").append(String.format("%04d", year)));
			}
		}
	};

	// ***************************************************************
	// AsyncHttpResponseHandler
	// ***************************************************************
	private class GetProfileDataListener extends AsyncHttpResponseHandler {
		/**
		 * The cache key suffix from getProfileData, so a response is saved where the next visit
		 * looks for it.
		 */
		String uid = "";
		
		public GetProfileDataListener(String pUid) {
			super();
			uid = pUid;
		}
	
		/**
		 * A 200 response redraws the screen and replaces the cached JSON; any other code shows the
		 * not-loaded toast. The dialog is dismissed right away, outside the posted runnable.
		 */
		@Override
		public void onSuccess(final int response_code, final String response_text) {
			Log.i(TAG, "response_code : " + response_code
					+ " response_text : " + response_text);

			gHandler.post(new Runnable() {
				public void run() {
					if (response_code == 200) {
						ProcessJsonProfileAndGenUI(response_text);
						
						// Save Catch to SD
						LocalFileHelper
								.saveCatchToSD(
								"profiles_" + uid,
										response_text);
					} else {
						showToast(getString(R.string.profile_setting_not_load_profile));
					}
				}
			});

			if (gDialog != null) {
				gDialog.dismiss();
			}
		}

		/**
		 * Failures reuse onSuccess with the code -500, which can never equal 200, so they always
		 * end in the toast and close the dialog.
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			Log.i(TAG, "GetProfileDataListener|onFailure|content " + content);
			onSuccess(-500, content);
		}

	}

	/**
	 * Runs after the update POST. It stores a returned token and compares the returned Locale with
	 * the stored one, either showing the saved toast or applying the new language and rebuilding
	 * the screen. ResumeUtil.callResume follows in both cases.
	 */
	public class UpdateProfileListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final String response) {
			Log.i(TAG, "response received");
			gHandler.post(new Runnable() {
				public void run() {
					try {

						Log.i(TAG, "dev : response received");

						// Bad JSON lands in the catch below, which shows the error toast; the
						// dialog is still dismissed afterwards.
						JSONObject jsonRoot = new JSONObject(response);

						// Only a non-empty Token replaces the stored one, so a response without a
						// token keeps the current session token.
						if (JsonUtil.getString(
								jsonRoot, "Token") != null
								&& !JsonUtil.getString(
										jsonRoot, "Token").equals("")) {
							UserLogin
									.SetTokenBuzzeBees(ProfileSettingActivity.this.getApplicationContext(),
											JsonUtil.getString(
													jsonRoot, "Token"));
							Log.i("SetTokenBuzzeBees",
									"SetTokenBuzzeBees from page :=  " + TAG);
						}

						// new locale
						if (!UserLogin.GetLocale(ProfileSettingActivity.this.getApplicationContext())
								.equals(JsonUtil.getString(jsonRoot, "Locale"))) {

							// The runnable runs on gHandler's thread, so this blocks that thread
							// for one second before the new locale is stored and applied.
							try {
								Thread.sleep(1000);
							} catch (Exception ex) {
							}

							Log.i(TAG, "set new locale");

							Log.i(TAG, "locale " + JsonUtil.getString(jsonRoot, "Locale"));

							UserLogin.SetLocale(ProfileSettingActivity.this
									.getApplicationContext(), JsonUtil.getString(
									jsonRoot, "Locale"));

							Log.i(TAG,
									"UserLogin.GetLocale(appContext) "
											+ UserLogin
													.GetLocale(ProfileSettingActivity.this.getApplicationContext()));
							LanguageSetting
									.SetLanguage(ProfileSettingActivity.this
											.getApplicationContext());
							
							//reload profile
							setContentView(R.layout.profile_setting);
							// After setContentView, initialLayout binds fresh views and the
							// loaders refill them from the server. Edits made before the save are
							// dropped and replaced by the server's data in the new language.
							initialLayout();
							getProfilePicture();
							getProfileData();
							showToast(getString(R.string.profile_setting_label_save_completed));
						} else {
							showToast(getString(R.string.profile_setting_label_save_completed));
						}

						// Called after both the locale-change path and the unchanged path, once
						// the success toast has been queued.
						ResumeUtil.callResume(ProfileSettingActivity.this.getApplicationContext(),ProfileSettingActivity.this, true);
						
					} catch (Exception ex) {
						// Any exception during handling shows the generic error toast instead of
						// the saved message.
						showToast(getString(R.string.toast_error));
					}

					if (gDialog != null) {
						gDialog.dismiss();
					}
				}
			});

		}

		/**
		 * A network or server failure shows the generic error toast and closes the dialog, and
		 * nothing is stored locally.
		 */
		@Override
		public void onFailure(Throwable e, String response) {
			Log.i(TAG, "response" + response);
			gHandler.post(new Runnable() {
				public void run() {
					showToast(getString(R.string.toast_error));
					if (gDialog != null) {
						gDialog.dismiss();
					}
				}
			});

		}
	}
}
