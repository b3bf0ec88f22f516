/*
 * Shows the signed-in user's profile in editable fields, lets the user pick or take a profile
 * photo, and posts changes back to the profile API. onCreate sets up an ImageFetcher with a memory
 * cache and builds the views in initialLayout. getProfilePicture and getProfileData then fill the
 * screen, first from SD-card caches and then from the network; GetProfileDataListener renders the
 * reply on the main thread through gHandler. Photo choices pass through the context menu and
 * onActivityResult into gObjCameraData, which survives recreation through the saved Bundle.
 * doGoToUpdate validates the form and posts it, and AsyncHttpResponseListener stores the returned
 * token and locale and rebuilds the whole screen.
 */
package ic.buzzebeeslib.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.CameraData;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;
import ic.buzzebeeslib.util.image.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Extends FragmentActivity because the image cache is attached through getSupportFragmentManager
 * in onCreate.
 */
public class ProfileSettingActivity extends FragmentActivity {

	private final String LOGCAT = "profile.setting";
	private android.net.Uri fileUri;
	/**
	 * Written only as a side effect of getOutputMediaFile and copied into gObjCameraData right
	 * after; being static, the value is shared by every instance of this activity.
	 */
	private static File mediaFile;
	/**
	 * Absolute path of the same file as mediaFile; onActivityResult decodes the camera image from
	 * the copy kept in gObjCameraData.gPath.
	 */
	private static String path;
	private LinearLayout  LayoutSelectLanguage;
	private ImageView gImgProfile,gImgDisplayLanguage,gImgLogoProfileSettingWith;
	private TextView gTvDisplayLanguage,gTvLogoProfileSettingWith ;
	private ToggleButton gToggleNotificationButton;
	private EditText gTvFirstName, gTvLastName, gTvSex, gTvMobile,
			gTvBirthday, gTvEmail, gTvAddress;
	private TextView tvFullName;
	private ProgressBar gPbLoadingProfile;
	private ImageFetcher mImageFetcher;

	/**
	 * These ids double as the item order in onCreateContextMenu, so Gallery, Take Photo and Delete
	 * appear in that sequence.
	 */
	private final int MENU_BrowseImage = 0, MENU_TakePhoto = 1, MENU_DeletePhoto = 2;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int RC_BrowseImage = 1;
	private static final int RC_TakePhoto = 2;
	/**
	 * The single managed dialog id handled by onCreateDialog.
	 */
	private static final int DIALOG_ID_DATE = 10;
	/**
	 * Set to true by SelectDateStart before each date dialog; mDateSetListener writes the birthday
	 * only while it is true.
	 */
	private boolean gIsSelectStartDateTime = true;
	/**
	 * Holds the chosen photo's Uri, file path, decoded bitmap and mode; it is put into the saved
	 * Bundle, and doGoToUpdate uploads its bitmap when one is set.
	 */
	private CameraData gObjCameraData;
	private int gScreenHeight, gScreenWidth;

	private String TAG = ProfileSettingActivity.class.getName();
	private String gLangOld = "";
	/**
	 * Created in onCreate on the main thread, so work posted to it touches views safely from HTTP
	 * callbacks.
	 */
	private Handler gHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			LogUtil.LogI(LOGCAT,
					"public void onCreate(Bundle savedInstanceState != null) {");
		} else {
			LogUtil.LogI(LOGCAT,
					"public void onCreate(Bundle savedInstanceState == null) {");
		}
		// Must run before setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemesUtil.onActivityCreateSetTheme(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// create cache image param
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), getString(R.string.app_name));
		// Set memory cache to 25% of app memory
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f);

		DisplayMetrics displaymetrics2 = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics2);
		// The longer screen side sets the fetcher's target size.
		gScreenHeight = displaymetrics2.heightPixels;
		gScreenWidth = displaymetrics2.widthPixels;
		int screen_size = gScreenWidth > gScreenHeight ? gScreenWidth
				: gScreenHeight;
		// The division is integer division before the float cast, so Math.round changes nothing: a
		// 1280x720 screen gives 640, and a 1081-pixel side gives 540.
		int scale = Math.round((float) (screen_size / 2));

		mImageFetcher = new ImageFetcher(getApplicationContext(), scale);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		// Remember the locale in use before any change
		gLangOld = LibUserLogin.GetLocale(getApplicationContext());
		
		// Runs before the layout is inflated and before any getString call below.
		LanguageSetting.SetLanguage(getApplicationContext());

		setContentView(R.layout.bz_profile_setting);

		// Must exist before initialLayout and getProfileData, because showToast posts to it and
		// both can reach showToast.
		gHandler = new Handler();

		// initialLayout looks up every view field; getProfilePicture, getProfileData and
		// restoreInstanceState all dereference those fields, so this call must come first.
		initialLayout();

		getProfilePicture();

		getProfileData();

		// gObjCameraData stays null until this point, so nothing before this line may touch it.
		if (savedInstanceState == null) {
			gObjCameraData = new CameraData();

		} else {
			restoreInstanceState(savedInstanceState);
		}
		// Keeps the keyboard closed when the screen opens, even though several EditTexts are
		// enabled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK with an Intent carrying a fixed content Uri, whereas doBack
		// finishes without setting a result, which leaves the caller with RESULT_CANCELED.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Uri urlBackUri = Uri.parse("content://someURI");
			Intent result = new Intent(null, urlBackUri);
			setResult(RESULT_OK, result);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause: image work resumes here and is told to exit early while the
		// activity is paused.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		// Writes the cache out on every pause, so cached images survive a process kill.
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels HttpCall's pending request before the image cache is closed and the views are
		// unbound.
		HttpCall.RQ_GET2_CANCEL();
		mImageFetcher.closeCache();
		// Releases the view tree under layout_main; any callback that runs after this must not
		// depend on those views.
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bmp = null;
		// Gallery branch. The Uri is turned into a file path through the MediaStore DATA column; a
		// null cursor, an empty result or a missing column (index -1) leaves sImgPath null, and
		// the user gets the retry toast.
		if (resultCode == RESULT_OK && requestCode == RC_BrowseImage) {

			gObjCameraData.gPhotoUri = data.getData();

			String[] v = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(gObjCameraData.gPhotoUri, v,
					null, null, null);
			String sImgPath = null;
			if (c != null) {
				int colIndex = c.getColumnIndex(v[0]);
				if (c.moveToFirst() && colIndex >= 0) {
					sImgPath = c.getString(colIndex);
				}
				c.close();
			}
			if (sImgPath != null) {
				// Decodes through Utils.showImage rather than BitmapFactory directly; a null
				// result also leads to the retry toast.
				bmp = Utils.showImage(sImgPath);
			}
			if (bmp == null) {
				showToast("You can not select this picture, try to select another picture.");

			} else {

				// Storing the bitmap here does two things: doGoToUpdate will upload it, and
				// onCreateContextMenu will offer Delete Photo.
				gObjCameraData.gBitmapImage = bmp;
				if (gImgProfile != null) {
					gImgProfile.setImageBitmap(null);
				}
				gImgProfile.setImageBitmap(bmp);
				if (bmp != null && bmp.isRecycled()){
					bmp.recycle();
					bmp = null;
				}
			}

		} else if (resultCode == RESULT_OK && requestCode == RC_TakePhoto) {

			bmp = Utils.showImage(gObjCameraData.gPath);
			if (bmp != null) {

				gObjCameraData.gBitmapImage = bmp;
				if (gImgProfile != null) {
					gImgProfile.setImageBitmap(null);
				}
				gImgProfile.setImageBitmap(bmp);
				if (bmp != null && bmp.isRecycled()){
					bmp.isRecycled();
				}

			} else {
				// A failed decode clears the bitmap silently, so no photo is uploaded and Delete
				// Photo is not offered.
				gObjCameraData.gBitmapImage = null;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Used only on the first showDialog call, because Android caches managed dialogs by id, so
		// the picker starts at the day it was first opened.
		Date dateSelected = new Date();
		switch (id) {

		// Date.getYear counts from 1900 and getMonth is zero-based, which matches what
		// DatePickerDialog expects for its month argument.
		case DIALOG_ID_DATE:
			// create a DatePickerDialog() object for the dialog box.
			return new DatePickerDialog(this, mDateSetListener,
					dateSelected.getYear() + 1900, dateSelected.getMonth(),
					dateSelected.getDate());

		}
		// Any other id creates no dialog.
		return null;
	}

	@Override
	public boolean onContextItemSelected(MenuItem mi) {
		// Returns false only when no output file could be prepared; in every other case, including
		// unknown ids, it returns true.
		boolean toReturn = false;
		switch (mi.getItemId()) {
		case MENU_BrowseImage:
			gObjCameraData.gIsModeTakePhoto = false;
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), RC_BrowseImage);
			break;
		case MENU_TakePhoto:
			gObjCameraData.gIsModeTakePhoto = true;
			Intent TakeImageintent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Also sets the static mediaFile and path as side effects; the next lines copy them
			// into gObjCameraData so the path survives recreation through the Bundle.
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			if (fileUri != null && !fileUri.equals("")) {
				gObjCameraData.gPhotoUri = fileUri;
				gObjCameraData.gMediaFile = mediaFile;
				gObjCameraData.gPath = path;
				// Tells the camera to write the full-size image to mediaFile; onActivityResult
				// then decodes it from gPath.
				TakeImageintent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mediaFile));
				startActivityForResult(TakeImageintent, RC_TakePhoto);
			} else {
				// Shown when the output Uri is null, which happens when the Pictures subfolder
				// cannot be created.
				showToast("Please check your memory card.");
				return toReturn;
			}
			break;
		// Removes only the locally chosen photo: clears the bitmap and Uri so doGoToUpdate sends
		// no "data" part, and shows the placeholder drawable again.
		case MENU_DeletePhoto:
			if (gObjCameraData != null) {
				//Clear Image
				if(gObjCameraData.gBitmapImage != null){
					if (gObjCameraData.gBitmapImage.isRecycled()){
						gObjCameraData.gBitmapImage.recycle();
						gObjCameraData.gBitmapImage = null;
					}
					gObjCameraData.gBitmapImage = null;
				}
				if(gObjCameraData.gPhotoUri != null){
					gObjCameraData.gPhotoUri = null;
				}
				if(gImgProfile != null){
					BBUtil.setImageResource(gImgProfile, R.drawable.t1_1,getApplicationContext());
				}
			}

			break;
		}
		return true;
	}

	private static final int MEDIA_TYPE_IMAGE = 1;

	private Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		if (file != null) {
			return Uri.fromFile(file);
		}
		return null;
	}

	/**
	 * Builds a unique JPEG path in a subfolder of the public Pictures directory, creating the
	 * folder if needed. Returns null if mkdirs fails or the type is not MEDIA_TYPE_IMAGE.
	 */
	private File getOutputMediaFile(int type) {
		File file = null;

		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"AISPrivilege");

		LogUtil.LogI(TAG, "begin check mediaStorageDir.exists()");
		if (!mediaStorageDir.exists()) {
			LogUtil.LogI(TAG, "begin check mediaStorageDir.mkdirs()");
			if (!mediaStorageDir.mkdirs()) {
				LogUtil.LogI(TAG, "failed to create directory");
				return null;
			}
		}
		LogUtil.LogI(TAG, "end check mediaStorageDir.exists()");

		// The name has one-second resolution, so two captures within the same second get the same
		// BB_IMG_yyyyMMdd_HHmmss.jpg name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			path = mediaStorageDir.getPath() + File.separator + "BB_IMG_"
					+ timeStamp + ".jpg";
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "BB_IMG_" + timeStamp + ".jpg");
			file = mediaFile;
		} else {
			return null;
		}

		return file;
	}

	@Override
	public void onCreateContextMenu(ContextMenu cm, View v,
			ContextMenu.ContextMenuInfo cminf) {
		// The menu is rebuilt from scratch on every open, so Delete Photo appears only while
		// gObjCameraData holds a bitmap.
		cm.clear();
		cm.setHeaderTitle("Post photo on profile");
		cm.add(0, MENU_BrowseImage, MENU_BrowseImage, "Choose From Gallery");
		cm.add(0, MENU_TakePhoto, MENU_TakePhoto, "Take Photo");
		if (gObjCameraData != null && gObjCameraData.gBitmapImage != null) {
			cm.add(0, MENU_DeletePhoto, MENU_DeletePhoto, "Delete Photo");
		} else {
			cm.removeItem(MENU_DeletePhoto);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the camera data and the marker key that restoreInstanceState checks before reading it.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putSerializable("gObjCameraData", gObjCameraData);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoration is done in restoreInstanceState, called from onCreate after the views exist;
		// this override only logs.
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.LogI(LOGCAT,
				"public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}

	/**
	 * Restores the CameraData stored by onSaveInstanceState and, when its gPath decodes to a
	 * bitmap, redisplays it and puts it back as the bitmap to upload.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		LogUtil.LogI(LOGCAT,
				"private void restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			CameraData retain = (CameraData) savedInstanceState
					.getSerializable("gObjCameraData");
			// Called from onCreate, where gObjCameraData is still null, so a Bundle without camera
			// data yields a fresh CameraData.
			if (retain == null && gObjCameraData == null) {
				gObjCameraData = new CameraData();
			} else {
				gObjCameraData = retain;
				// Re-decodes at full size with BitmapFactory, not through Utils.showImage; a photo
				// picked from the gallery sets no gPath here and is therefore not redisplayed.
				Bitmap bitmap = BitmapFactory
						.decodeFile(gObjCameraData.gPath);
				if (bitmap != null) {
					if (gImgProfile != null) {
						gImgProfile.setImageBitmap(null);
					}
					gImgProfile.setImageBitmap(bitmap);
					gObjCameraData.gBitmapImage = bitmap;
					if(bitmap != null && bitmap.isRecycled()){
						bitmap.recycle();
						bitmap = null;
					}
				}
			}
		}
	}

	/**
	 * Shows the profile picture URL cached on the SD card, if any, while the current URL from
	 * LibUserLogin loads with the placeholder, then caches the current URL for the next visit. Any
	 * exception is swallowed and leaves the picture as it is.
	 */
	private void getProfilePicture() {
		try {
			String profile_source = LibUserLogin.GetProfileImage(getApplicationContext());

			String catch_profile_source = LocalFileHelper.readCatchFromSD(
					"profile_source", getApplicationContext());
			if (!catch_profile_source.equals("")) {
				mImageFetcher.loadImage(catch_profile_source, gImgProfile,
						null, ImageFetcher.IMAGE_LOADING_TRANS, false);
			}

			mImageFetcher.loadImage(
					LibUserLogin.GetProfileImage(getApplicationContext()),
					gImgProfile, null, R.drawable.t1_1, false);
			LocalFileHelper.saveCatchToSD("profile_source", profile_source,
					getApplicationContext());
		} catch (Exception ex) {

		}
	}

	/**
	 * Renders cached JSON at once, then fetches fresh data. The cache key is per user, e.g. uid
	 * 123 gives "profiles_123". The progress bar shown here is hidden by GetProfileDataListener.
	 */
	private void getProfileData() {
		gPbLoadingProfile.setVisibility(View.VISIBLE);
		String uid = LibUserLogin.GetFacebookUID(getApplicationContext());
		String catch_profiles = LocalFileHelper.readCatchFromSD("profiles_"
				+ uid, getApplicationContext());
		
		// The token travels in the query string; the log line below prints the URL without it.
		String url = LibConst.API_URL_BUZZEBEES + "api/profile/me/user?token="
				+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());

		if (!catch_profiles.equals("")) {
			LogUtil.LogI(TAG, "catch_profiles " + catch_profiles);
			ProcessJsonProfileAndGenUI(catch_profiles);
			
		}

		LogUtil.LogI(TAG, "url " + LibConst.API_URL_BUZZEBEES + "api/profile/me/user");
		HttpCall.RQ_GET(url, new GetProfileDataListener(uid), null);
	}

	/**
	 * Fills the form from profile JSON. Any exception, such as unparsable JSON or a non-numeric
	 * BirthDate, shows one toast and leaves every field after the failing step unset.
	 */
	private void ProcessJsonProfileAndGenUI(String response_text) {
		try {

			JSONObject jsonRoot = new JSONObject(response_text);
			
			// The header shows FirstName/LastName, but the editable fields use
			// ShippingFirstName/ShippingLastName, which are the keys doGoToUpdate posts back.
			tvFullName.setText(JsonUtil.getString(jsonRoot, "FirstName") + " "
					+ JsonUtil.getString(jsonRoot, "LastName"));

			gTvFirstName.setText(JsonUtil
					.getString(jsonRoot, "ShippingFirstName"));
			gTvLastName.setText(JsonUtil.getString(jsonRoot, "ShippingLastName"));
			String strGender = JsonUtil.getString(jsonRoot, "Gender");
			if (!(strGender.equals(""))) {
				// After trimming, "F" or "female" in any case maps to Female and "M" or "male"
				// maps to Male; any other value, such as lowercase "f", leaves the field
				// unchanged.
				if (strGender.trim().equals("F")
						|| (strGender.trim().toLowerCase().equals("female"))) {
					gTvSex.setText("Female");
				} else if ((strGender.trim().equals("M"))
						|| (strGender.trim().toLowerCase().equals("male"))) {
					gTvSex.setText("Male");
				}

			}

			String birth_date = JsonUtil.getString(jsonRoot, "BirthDate");

			LogUtil.LogI(TAG, "birth_date " + birth_date);
			if (!(birth_date.equals(""))) {
				// BirthDate is in seconds
				Long date = Long.valueOf(birth_date) * 1000;
				// Formatted in the device's default time zone, as dd/MM/yyyy, the same pattern
				// doGoToUpdate parses.
				Date dateObj = new Date(date);
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
				String text = df.format(dateObj);
				gTvBirthday.setText(text);

			}

			// The device number is only a fallback, used when the profile has no Contact_Number.
			// An empty line number leaves the field empty.
			String phoneNumber = "+00000000000";
			// A failure before getLine1Number returns, such as a missing permission, keeps the
			// initial value; a null return makes the equals call throw, and that is also swallowed
			// here.
			try {
				TelephonyManager phoneManager = (TelephonyManager) getApplicationContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				phoneNumber = phoneManager.getLine1Number();
				if (phoneNumber.equals("")) {
					phoneNumber = "";
				}
			} catch (Exception ex) {

			}

			String contact_Number = JsonUtil
					.getString(jsonRoot, "Contact_Number");
			if (contact_Number == null || contact_Number.equals("")) {
				gTvMobile.setText(phoneNumber);
			} else {
				gTvMobile.setText(contact_Number);
			}

			gTvEmail.setText(JsonUtil.getString(jsonRoot, "Email"));
			gTvAddress.setText(JsonUtil.getString(jsonRoot, "Address"));
			// Saves the server address locally as well as showing it.
			LibUserLogin.SetAddress(getApplicationContext(),
					JsonUtil.getString(jsonRoot, "Address"));

			// The toggle reflects the locally stored preference, not any value in the JSON.
			if (LibUserLogin.GetIsNotificationOn(getApplicationContext())) {
				gToggleNotificationButton.setChecked(true);
			} else {
				gToggleNotificationButton.setChecked(false);
			}

			// A Locale value of "1054" selects the _th label and flag; any other value, including
			// a missing one, selects _en.
			if (JsonUtil.getString(jsonRoot, "Locale").equals("1054")) {
				gTvDisplayLanguage
						.setText(getString(R.string.profile_setting_select_language_th));
				BBUtil.setImageResource(gImgDisplayLanguage,
						R.drawable.bz_icon_flag_thai_2x,getApplicationContext());
			} else {
				gTvDisplayLanguage
						.setText(getString(R.string.profile_setting_select_language_en));
				BBUtil.setImageResource(gImgDisplayLanguage,
						R.drawable.bz_icon_flag_uk_2x,getApplicationContext());
			}
		} catch (Exception ex) {
			showToast("Error while load profile data.");
		}
	}

	@SuppressWarnings("static-access")
	private void initialLayout() {
		try{
			Typeface fontRegular_HEADER = Typeface.createFromAsset(getAssets(),
					"fonts/kit55p.ttf");
			Typeface fontRegular = Typeface.createFromAsset(getAssets(),
					"fonts/kit55p.ttf");
	
			TextView tvHeaderCaption = (TextView) findViewById(R.id.tvPageHeader);
			tvFullName = (TextView) findViewById(R.idProfileSetting.tvFullName);
			TextView tvLogoProfileSettingWith = (TextView) findViewById(R.idProfileSetting.tvLogoProfileSettingWith);
			TextView tvPersonal = (TextView) findViewById(R.idProfileSetting.tvPersonal);
			TextView tvFirstname0 = (TextView) findViewById(R.idProfileSetting.tvFirstname0);
			TextView tvFirstname = (TextView) findViewById(R.idProfileSetting.tvFirstname);
			TextView tvLastname0 = (TextView) findViewById(R.idProfileSetting.tvLastname0);
			TextView tvLastname = (TextView) findViewById(R.idProfileSetting.tvLastname);
			TextView tvSex0 = (TextView) findViewById(R.idProfileSetting.tvSex0);
			TextView tvSex = (TextView) findViewById(R.idProfileSetting.tvSex);
			TextView tvBirthday0 = (TextView) findViewById(R.idProfileSetting.tvBirthday0);
			TextView tvBirthday = (TextView) findViewById(R.idProfileSetting.tvBirthday);
			TextView tvContact = (TextView) findViewById(R.idProfileSetting.tvContact);
			TextView tvMobile = (TextView) findViewById(R.idProfileSetting.tvMobile);
			TextView tvMobile0 = (TextView) findViewById(R.idProfileSetting.tvMobile0);
			TextView tvEmail0 = (TextView) findViewById(R.idProfileSetting.tvEmail0);
			TextView tvEmail = (TextView) findViewById(R.idProfileSetting.tvEmail);
			TextView tvAddress0 = (TextView) findViewById(R.idProfileSetting.tvAddress0);
			TextView tvAddress = (TextView) findViewById(R.idProfileSetting.tvAddress);
			TextView tvLanguage0 = (TextView) findViewById(R.idProfileSetting.tvLanguage0);
			TextView tvNotification0 = (TextView) findViewById(R.idProfileSetting.tvNotification0);
			TextView tvDisplayLanguage = (TextView) findViewById(R.idProfileSetting.tvDisplayLanguage);
			ToggleButton toggleNotificationButton = (ToggleButton) findViewById(R.idProfileSetting.toggleNotificationButton);
			Button btUpdate = (Button) findViewById(R.idProfileSetting.btUpdate);
	
			tvHeaderCaption.setTypeface(fontRegular_HEADER);
			tvFullName.setTypeface(fontRegular);
			tvLogoProfileSettingWith.setTypeface(fontRegular);
			tvPersonal.setTypeface(fontRegular);
			tvFirstname0.setTypeface(fontRegular);
			tvFirstname.setTypeface(fontRegular);
			tvLastname0.setTypeface(fontRegular);
			tvLastname.setTypeface(fontRegular);
			tvSex0.setTypeface(fontRegular);
			tvSex.setTypeface(fontRegular);
			tvBirthday0.setTypeface(fontRegular);
			tvBirthday.setTypeface(fontRegular);
			tvContact.setTypeface(fontRegular);
			tvMobile.setTypeface(fontRegular);
			tvMobile0.setTypeface(fontRegular);
			tvEmail0.setTypeface(fontRegular);
			tvEmail.setTypeface(fontRegular);
			tvAddress0.setTypeface(fontRegular);
			tvAddress.setTypeface(fontRegular);
			tvLanguage0.setTypeface(fontRegular);
			tvDisplayLanguage.setTypeface(fontRegular);
			tvNotification0.setTypeface(fontRegular);
			toggleNotificationButton.setTypeface(fontRegular);
			btUpdate.setTypeface(fontRegular);
		}catch(Exception ex){
		}


		// These lookups sit outside the try so the fields are always bound. The same ids were
		// styled above as TextViews; the EditTexts found here are the same view objects.
		gPbLoadingProfile = (ProgressBar) findViewById(R.idProfileSetting.pbLoadingProfile);
		gImgProfile = (ImageView) findViewById(R.idProfileSetting.imgProfile);
		gTvFirstName = (EditText) findViewById(R.idProfileSetting.tvFirstname);
		gTvLastName = (EditText) findViewById(R.idProfileSetting.tvLastname);
		gTvSex = (EditText) findViewById(R.idProfileSetting.tvSex);
		gTvBirthday = (EditText) findViewById(R.idProfileSetting.tvBirthday);
		gTvMobile = (EditText) findViewById(R.idProfileSetting.tvMobile);
		gTvEmail = (EditText) findViewById(R.idProfileSetting.tvEmail);
		gTvAddress = (EditText) findViewById(R.idProfileSetting.tvAddress);
		gToggleNotificationButton = (ToggleButton) findViewById(R.idProfileSetting.toggleNotificationButton);

		LayoutSelectLanguage = (LinearLayout) findViewById(R.idProfileSetting.LayoutSelectLanguage);
		gTvDisplayLanguage = (TextView) findViewById(R.idProfileSetting.tvDisplayLanguage);
		gImgDisplayLanguage = (ImageView) findViewById(R.idProfileSetting.imgDisplayLanguage);
		gImgLogoProfileSettingWith = (ImageView) findViewById(R.idProfileSetting.imgLogoProfileSettingWith);
		gTvLogoProfileSettingWith = (TextView) findViewById(R.idProfileSetting.tvLogoProfileSettingWith);
		final ImageView gImgLockKey1 = (ImageView) findViewById(R.idProfileSetting.imgLockKey1);
		final ImageView gImgLockKey2 = (ImageView) findViewById(R.idProfileSetting.imgLockKey2);
		final ImageView gImgLockKey3 = (ImageView) findViewById(R.idProfileSetting.imgLockKey3);
		final ImageView gImgLockKey4 = (ImageView) findViewById(R.idProfileSetting.imgLockKey4);
		final ImageView gImgLockKey5 = (ImageView) findViewById(R.idProfileSetting.imgLockKey5);
		final ImageView gImgLockKey6 = (ImageView) findViewById(R.idProfileSetting.imgLockKey6);

		// Which fields can be edited depends on the login mode
		final String[] itemsGender = { "Female", "Male" };
		ArrayAdapter<String> adapterGender = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.bz_spinner_item, itemsGender);
		// Mode "2": every field is editable, the photo opens the context menu, gender and birthday
		// open pickers, and lock icons 1 to 3 show the required drawable.
		if (LibUserLogin.GetModeLogin(getApplicationContext()).equals("2")) {
			gImgProfile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Registering on each click is harmless because onCreateContextMenu rebuilds
					// the menu every time.
					registerForContextMenu(v);

					openContextMenu(v);

				}
			});
			gTvFirstName.setEnabled(true);
			gTvLastName.setEnabled(true);
			gTvSex.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					new AlertDialog.Builder(ProfileSettingActivity.this)
							.setTitle("Gender")
							.setAdapter(
									new ArrayAdapter<String>(
											getApplicationContext(),
											R.layout.bz_spinner_item,
											itemsGender),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// which is the tapped row, and the list has the same
											// order as itemsGender.
											gTvSex.setText(itemsGender[which]);
											dialog.dismiss();
										}
									}).create().show();

				}

			});

			// Returning true from the touch listener consumes the touch, so the birthday field is
			// set only through the date picker.
			gTvBirthday.setOnTouchListener(SelectDateStart);

			gTvMobile.setEnabled(true);
			gTvEmail.setEnabled(true);

			gImgLockKey1.setVisibility(View.VISIBLE);
			gImgLockKey2.setVisibility(View.VISIBLE);
			gImgLockKey3.setVisibility(View.VISIBLE);
			gImgLockKey4.setVisibility(View.GONE);
			gImgLockKey5.setVisibility(View.GONE);
			gImgLockKey6.setVisibility(View.GONE);
			
			BBUtil.setImageResource(gImgLockKey1, R.drawable.bz_icon_required,getApplicationContext());
			BBUtil.setImageResource(gImgLockKey2, R.drawable.bz_icon_required,getApplicationContext());
			BBUtil.setImageResource(gImgLockKey3, R.drawable.bz_icon_required,getApplicationContext());

		} else if (LibUserLogin.GetModeLogin(getApplicationContext()).equals(
				"1")) {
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
		}

		// Set here too so the toggle is right before any profile JSON arrives.
		if (LibUserLogin.GetIsNotificationOn(getApplicationContext())) {
			gToggleNotificationButton.setChecked(true);
		} else {
			gToggleNotificationButton.setChecked(false);
		}

		final String[] itemsLanguage = {
				getString(R.string.profile_setting_select_language_th),
				getString(R.string.profile_setting_select_language_en) };
		final ArrayAdapter<String> adapterLanguage = new ArrayAdapter<String>(
				getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, itemsLanguage);
		// The chosen language only changes the label and flag; doGoToUpdate later reads the label
		// text to decide which locale code to send.
		LayoutSelectLanguage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switches the activity theme before the dialog is built with this activity as its
				// context.
				setTheme(android.R.style.Theme_Holo);
				new AlertDialog.Builder(ProfileSettingActivity.this)
						.setTitle(
								getString(R.string.profile_setting_select_language))
						.setAdapter(adapterLanguage,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										// Compares by text, so tapping the _en label shows the UK
										// flag and any other choice shows the Thai flag.
										if (itemsLanguage[which]
												.equals(getString(R.string.profile_setting_select_language_en))) {
											gTvDisplayLanguage
													.setText(getString(R.string.profile_setting_select_language_en));
											gImgDisplayLanguage
													.setImageResource(R.drawable.bz_icon_flag_uk_2x);
										} else {
											gTvDisplayLanguage
													.setText(getString(R.string.profile_setting_select_language_th));
											gImgDisplayLanguage
													.setImageResource(R.drawable.bz_icon_flag_thai_2x);
										}
										dialog.dismiss();
									}
								}).create().show();

			}

		});
	}

	public void doBack(View v) {
		finish();
	}

	/**
	 * Checks run in order: network, then a non-blank first name, then a non-blank last name, after
	 * trimming. Only when all pass is a multipart POST built from the form and sent.
	 */
	public void doGoToUpdate(View v) {

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (!cd.isConnectingToInternet()) {
			showToast(getApplicationContext().getString(
					R.string.no_network_connection));
		} else if (gTvFirstName.getText().toString().trim().length() <= 0) {
			showToast(getString(R.string.profile_setting_label_varidate_first_name));
		} else if (gTvLastName.getText().toString().trim().length() <= 0) {
			showToast(getString(R.string.profile_setting_label_varidate_last_name));
		} else {
			gPbLoadingProfile.setVisibility(View.VISIBLE);
			if (gImgProfile == null && gTvFirstName.getText().toString().equals("")
					&& gTvLastName.getText().toString().equals("")
					&& gTvSex.getText().toString().equals("")) {
				showToast(getString(R.string.profile_setting_label_validate_data));
				gPbLoadingProfile.setVisibility(View.GONE);
			} else {
				String url = LibConst.API_URL_BUZZEBEES
						+ "api/profile/me/user?token="
						+ LibUserLogin
								.GetTokenBuzzeBees(getApplicationContext());

				LogUtil.LogI(LOGCAT, "url= " + LibConst.API_URL_BUZZEBEES + "api/profile/me/user");
				final RequestParams paramsRequestParams = new RequestParams();
				try {

					// The bitmap goes in as a quality-100 JPEG stream under "data" only when a
					// photo was picked or taken; otherwise the server photo is left untouched.
					if (gImgProfile != null) {
						if(gObjCameraData.gBitmapImage != null){
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							gObjCameraData.gBitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							byte[] bitmapdata = bos.toByteArray();
							LogUtil.LogI(LOGCAT, "bitmapdata " + bitmapdata);
							paramsRequestParams.put("data", new ByteArrayInputStream(bitmapdata));
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Gender is sent only when the field reads female or male, in any case; an empty
				// field sends no gender.
				if (gTvSex.getText().toString().toLowerCase().equals("female")) {
					paramsRequestParams.put("gender", "female");
					LogUtil.LogI(LOGCAT,"gender female");
				} else if (gTvSex.getText().toString().toLowerCase()
						.equals("male")) {
					paramsRequestParams.put("gender", "male");
					LogUtil.LogI(LOGCAT,"gender male");
				}
				if (!gTvBirthday.getText().toString().equals("")) {
					String str_date = gTvBirthday.getText().toString();
					
					Date date = null;
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy"); 

					// A text that does not match dd/MM/yyyy fails to parse and sends no birthdate;
					// parsing uses the device time zone, as the display did.
					try {
						date = formatter.parse(str_date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (date != null) {
						// birthdate is sent in seconds
						paramsRequestParams.put("birthdate", String.valueOf(date.getTime() / 1000));
						LogUtil.LogI(LOGCAT,"birthdate " + date.getTime() / 1000);
					}

					
				}
				
				// Email, names and contact number are always sent, even when empty.
				paramsRequestParams.put("email", gTvEmail.getText().toString());
				LogUtil.LogI(LOGCAT,"email " + gTvEmail.getText().toString());

				paramsRequestParams.put("ShippingFirstName", gTvFirstName.getText()
						.toString());
				LogUtil.LogI(LOGCAT,"firstname " + gTvFirstName.getText().toString());
				paramsRequestParams.put("ShippingLastName", gTvLastName.getText()
						.toString());
				LogUtil.LogI(LOGCAT,"lastname " + gTvLastName.getText().toString());
				paramsRequestParams.put("Contact_Number", gTvMobile.getText()
						.toString());
				LogUtil.LogI(LOGCAT,"contact_number " + gTvMobile.getText().toString());
				if (gTvAddress != null && !gTvAddress.equals("")) {

					paramsRequestParams.put("address", gTvAddress.getText()
							.toString());
					LogUtil.LogI(LOGCAT,"address " + gTvAddress.getText()
							.toString());

					if (gTvDisplayLanguage
							.getText()
							.toString()
							.equals(getApplicationContext()
									.getString(
											R.string.profile_setting_select_language_en))) {
						// The _en label sends "1033"; any other label text sends "1054", the value
						// ProcessJsonProfileAndGenUI maps back to the _th label.
						paramsRequestParams.put("locale", "1033");
						LogUtil.LogI(LOGCAT,"locale " + gTvDisplayLanguage
								.getText()
								.toString());
					} else {
						paramsRequestParams.put("locale", "1054");
						LogUtil.LogI(LOGCAT,"locale " + gTvDisplayLanguage
								.getText()
								.toString());
					}

					// Notification is sent only when the toggle differs from the stored flag. The
					// flag is stored before the POST, so it stays changed even if the request
					// fails.
					if (gToggleNotificationButton.isChecked() != LibUserLogin
							.GetIsNotificationOn(getApplicationContext())) {
						LibUserLogin.SetIsNotificationOn(getApplicationContext(),
								gToggleNotificationButton.isChecked());

						if (LibUserLogin
								.GetIsNotificationOn(getApplicationContext())) {
							paramsRequestParams.put("notification", "true");
						} else {
							paramsRequestParams.put("notification", "false");
						}
					}

					AsyncHttpClient myClient = new AsyncHttpClient();
					// Two minutes, given in milliseconds, since the body may carry a full-quality
					// photo.
					myClient.setTimeout(120000);
					LogUtil.LogI(TAG, "url=" + LibConst.API_URL_BUZZEBEES + "api/profile/me/user");
					myClient.post(url, paramsRequestParams,
							new AsyncHttpResponseListener());
				} else {
					if (getApplicationContext() != null) {
						showToast(getApplicationContext().getString(
								R.string.profile_setting_label_varidate_email));
					}
					gPbLoadingProfile.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Writes the picked date as dd/MM/yyyy, the format doGoToUpdate parses. monthOfYear is
	 * zero-based, so day 5, month 0 becomes "05/01/" followed by the year padded to four digits.
	 */
	private android.app.DatePickerDialog.OnDateSetListener mDateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {

		// the callback received when the user "sets" the date in the dialog
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (gIsSelectStartDateTime == true) {
				gTvBirthday.setText(new StringBuilder()
						.append(String.format("%02d", dayOfMonth)).append("/")
						.append(String.format("%02d", (monthOfYear + 1)))
						.append("/")
						.append(String.format("%04d", year)).toString());

			}
		}
	};

	/**
	 * Fires on every touch event, down and up alike; because showDialog reuses the managed dialog
	 * for DIALOG_ID_DATE, repeat calls do not stack dialogs.
	 */
	private View.OnTouchListener SelectDateStart = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			gIsSelectStartDateTime = true;

			showDialog(DIALOG_ID_DATE);
			return true;
		}
	};

	/**
	 * Posts to gHandler so it can be called from HTTP callbacks off the main thread; the toast
	 * always appears on the main thread.
	 */
	private void showToast(final String msg){
		gHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(ProfileSettingActivity.this, msg,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	/**
	 * Handles the profile GET. It keeps the uid passed at request time so the reply is cached
	 * under the same key getProfileData read from.
	 */
	public class GetProfileDataListener extends HttpRQListener {
		String uid = "";

		public GetProfileDataListener(String pUid) {
			uid = pUid;
		}

		@Override
		public void onComplete(final int response_code,
				final String response_text, Object state) {
			LogUtil.LogI(TAG, "response_code : " + response_code
					+ " response_text : " + response_text);
			// Skips all UI work once the activity is finishing, so a late reply neither touches
			// views nor refreshes the cache.
			if (!isFinishing()) {

				gHandler.post(new Runnable() {
					public void run() {
						
						if (response_code == 200) {
							// The reply is cached after rendering even if rendering failed,
							// because ProcessJsonProfileAndGenUI catches its own errors.
							ProcessJsonProfileAndGenUI(response_text);
							// Save catch to phone
							LocalFileHelper.saveCatchToSD("profiles_" + uid,
									response_text, getApplicationContext());
						} else {
							showToast("Can not load profile data.");
						}
						// Hides the progress bar for success and failure alike.
						gPbLoadingProfile.setVisibility(View.GONE);
					}

				});
			}
		}
	}

	/**
	 * Handles the update POST. Success stores the returned token and locale and the form's names
	 * and address, then rebuilds the screen; failure shows the raw response.
	 */
	public class AsyncHttpResponseListener extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(final String response) {

			LogUtil.LogI(TAG, "response received");
			gHandler.post(new Runnable() {
				public void run() {
					try {

						JSONObject jsonRoot = new JSONObject(response);

						LibUserLogin.SetTokenBuzzeBees(
								getApplicationContext(),
								JsonUtil.getString(jsonRoot, "Token"));
						
						try {
							Thread.sleep(1000);
						}catch (Exception ignore) {
						}

						LogUtil.LogI(TAG, "set new locale");
						LogUtil.LogI(TAG, "locale "
								+ JsonUtil.getString(jsonRoot, "Locale"));
						// The locale comes from the server reply, not from the label, and is
						// applied right after.
						LibUserLogin.SetLocale(
								getApplicationContext(),
								JsonUtil.getString(jsonRoot, "Locale"));
						
						LanguageSetting.SetLanguage(getApplicationContext());
						
						
						LibUserLogin.SetFirstName(
								getApplicationContext(), gTvFirstName.getText()
										.toString());
						LibUserLogin.SetLastName(
								getApplicationContext(), gTvLastName.getText()
										.toString());
						LibUserLogin.SetAddress(getApplicationContext(),
								gTvAddress.getText().toString());

						// Re-inflating makes the new language take effect. It replaces every view,
						// so initialLayout must run again to rebind the fields before the picture
						// and data reloads use them.
						setContentView(R.layout.bz_profile_setting);
						initialLayout();
						getProfilePicture();
						getProfileData();

						showToast(getString(R.string.profile_setting_label_save_completed));
					} catch (Exception e) {
						showToast("error " + e.toString());
					}
					gPbLoadingProfile.setVisibility(View.GONE);
				}
			});

		}

		@Override
		public void onFailure(Throwable e, final String response) {
			LogUtil.LogI(TAG, "response" + response);
			gHandler.post(new Runnable() {
				public void run() {

					// The response may be null, in which case the toast reads "error null".
					showToast("error " + response);
					gPbLoadingProfile.setVisibility(View.GONE);
				}
			});
		}
	}

}
