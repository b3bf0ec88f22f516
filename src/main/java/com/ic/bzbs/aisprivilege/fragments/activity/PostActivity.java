/*
 * Composes a post that shares a campaign to Facebook and queues it for sending instead of posting
 * it directly. onCreate reads the page mode, campaign, share campaign and PostData from the
 * launching intent, binds the compose views, and fills them for share-campaign mode. The user can
 * attach a gallery picture, a camera photo or a sticker; all of these land in the shared
 * gPostData, which survives recreation through onSaveInstanceState and restoreInstanceState. On
 * post, missing Facebook read and then publish permissions are requested first. A granted result
 * re-enters doPost, which writes Graph feed parameters to a queue file through PostAsyncUtil and
 * finishes.
 */
package com.ic.bzbs.aisprivilege.fragments.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.PostData;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.adapter.KeyboardStickerAdapter;
import com.ic.bzbs.aisprivilege.adapter.KeyboardStickerSetAdapter;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.bean.Sticker;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import com.ic.bzbs.aisprivilege.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.PostAsyncUtil;
import com.ic.bzbs.aisprivilege.util.StickerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.image.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps every view and all compose state in fields, so lifecycle callbacks, menu handlers and the
 * public View-taking handlers all read and write the same gPostData and gImgAttachImage.
 */
public class PostActivity extends FragmentActivity {
	
	/**
	 * Request code for both permission requests; onActivityResult matches it to call doPost again
	 * once the user has granted permissions.
	 */
	private static final int RC_PERMISSIONS_AIS = 22;	
	/**
	 * Read permissions are always checked before publish permissions, and a publish request is
	 * made only when every read permission is already held.
	 */
	private static final List<String> PERMISSIONS_READ_AIS = AppSetting.Permissons_AIS_Read_List;
	private static final List<String> PERMISSIONS_PUBLISH_AIS = AppSetting.Permissons_AIS_Publish_List;

	/**
	 * Page modes are compared against both the intent extra and gPostData.gPAGE_MODE; a post is
	 * queued only when either of them is PAGE_MODE_SHARE_CAMPAIGN.
	 */
	private static final int PAGE_MODE_CAMPAIGN = 24;
	private static final int PAGE_MODE_SHARE_CAMPAIGN = 40;
	/**
	 * Values for gPostData.gModeMedia: the camera path sets MODE_MEDIA_FILE, and every other
	 * context menu choice leaves MODE_MEDIA_BITMAP.
	 */
	private static final int MODE_MEDIA_FILE = 11;
	private static final int MODE_MEDIA_BITMAP = 12;
	/**
	 * Compared as a string, so a stored login mode of "1" selects the mobile-connect checks in
	 * onResumeFragments and onSessionStateChange.
	 */
	private static final int LOGIN_MODE_AIS_MOBILE_CONNECT = 1;
	
    private String LOGCAT = "buzzebees.post";
  	
    private PostActivity gActivity;
	private int gPAGE_MODE;
	private int gScreenWidth;
	private int gScreenHeight;
	private boolean gLoadingFriend = false;
	private String gShareSrcLink;
	private String gShareSrcPicture;
	private String gShareSrcHeader;
	private String gShareSrcMessage;
	private CampaignView gCampaignView;
	private CampaignView gShareCampaign;
	private Handler gHandler;
	private View gFooterListView;
	private ImageFetcher mImageFetcher;
	private JSONObject gLocation;
	private Uri gFileUri;
	private String gRating_PostToReview;
	private String gRating;
	private UiLifecycleHelper uiHelper;
	private TextView gTvPageHeader;
	private TextView tvSharedPreviewHeader;
	private TextView tvSharedPreviewDetail;
	private TextView gTvShareWithFriend;
	private TextView gTvCheckin;
	private TextView gTvPostToReview;
	private RelativeLayout gLayoutPostToReview;
	private RelativeLayout gLayoutCheckIn;
	private RelativeLayout gLayoutPost;
	private RelativeLayout layoutSharedPreview;
	private RelativeLayout gLayoutWithFriends;
	private RelativeLayout gLayoutReviewStart;
	private RelativeLayout gLayoutRating;
	private boolean gIsShowKeyboardIcon = false;
	private CheckBox gChkPostToReview;
	private ImageView imgSharedPreviewPhoto;
	private ImageView gImgAttachImage;
	private ImageView gStarReview1;
	private ImageView gStarReview2;
	private ImageView gStarReview3;
	private ImageView gStarReview4;
	private ImageView gStarReview5;
	private RatingBar gRatingBarPostToReview;
	private RatingBar gRating_Bar;
	private Spinner gSpinnerShare;
	private Button gBtnSticker;
	private Button gBtnWithFriend;
	private Button gBtnCheckIn;
	private EditText gEtPost;
	private boolean gIsExpanded;
	private boolean gIsExpandedStartReview;
	private GridView gGridSticker;
	private GridView gGridStickerSet;
	private LinearLayout gLayoutKeyboardIconRoot = null;
	private LinearLayout gLayoutKeyboardIcon = null;
	/**
	 * Type codes understood by getOutputMediaFile; any other value makes it return null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Request codes must stay distinct from each other and from RC_PERMISSIONS_AIS, because
	 * onActivityResult dispatches on the code alone.
	 */
	private static final int RC_BrowseImage = 1;
	private static final int RC_TakePhoto = 2;
	private static final int RC_STICKER = 4;
	private static final String IMAGE_CACHE_DIR = "cache_post";
	/**
	 * Static fields set as a side effect of getOutputMediaFile and copied into gPostData right
	 * away; they only ever hold the most recently generated name.
	 */
	private static File mediaFile;
	private static String path;
	/**
	 * Stickers of the set currently shown in the grid; sticker clicks index into this list, so it
	 * must be replaced together with the grid's adapter.
	 */
	private ArrayList<Sticker> gArrayStickers = new ArrayList();
	/**
	 * Starts empty, but a saved instance state and then the intent's postData extra can each
	 * replace it in onCreate.
	 */
	private PostData gPostData = new PostData();
	/**
	 * Menu item ids double as their display order in onCreateContextMenu.
	 */
	private final int MENU_BrowseImage = 0;
	private final int MENU_TakePhoto = 1;
	private final int MENU_DeletePhoto = 2;
	private String TAG = com.ic.bzbs.aisprivilege.fragments.activity.PostActivity.class.getName();
	/**
	 * Set once onCreate has inspected an open session's permissions.
	 */
	private boolean gIsCheckPermissions = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "public void onCreate() {");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.post);

		// INIT LOADER
		DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getApplicationContext(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25%
													// of app memory
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		gScreenHeight = displaymetrics.heightPixels;
		gScreenWidth = displaymetrics.widthPixels;

		// Half of the longer screen side becomes the fetcher's image size; a 1080x1920 screen
		// gives 1920 / 2 = 960.
		int longest = (gScreenHeight > gScreenWidth ? gScreenHeight
				: gScreenWidth) / 2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), longest);
		mImageFetcher.setLoadingImage(R.drawable.loading_v1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		gHandler = new Handler();
		gActivity = this;
		gLocation = new JSONObject();

		// The queue directory is created up front because saveDataForENUM_MODE_PAGE_SHARE_CAMPAIGN
		// builds queue file names directly inside it.
		File root = new File(PostAsyncUtil.gRootPathPostAsync_Queue);
		if (!root.exists()) {
			root.mkdirs();
		}

		// Restoring must come before initialParam; a non-null postData extra in the intent then
		// replaces the restored object, and the uid, name and type extras are written on top of
		// it.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}

		initialParam();
		initialLayout();
		initialDataWithLayout();

		// Sticker sets are loaded only when none are cached; onResume repeats the same check.
		if (StickerUtil.STICKER_SETS(this.getApplicationContext()).size() == 0) {
			StickerUtil.loadStickerSet(this.getApplicationContext());
		}

		// After recreation the attachment is shown again, preferring the bitmap kept in gPostData
		// and otherwise decoding the file at gPostData.gPath.
		if (savedInstanceState != null) {
			if (gPostData != null) {
				if (gImgAttachImage != null) {
					Bitmap bitmap = null;
					if (gPostData.gBitmapImage != null) {
						bitmap = gPostData.gBitmapImage;
					} else if (gPostData.gPath != null) {
						bitmap = Utils.showImage(gPostData.gPath);
					}
					if (bitmap != null) {
						if (UserLogin.IS_ADMIN(this.getApplicationContext()))
							AppSetting.LOG("IMAGE", "if (bitmap != null) {");
						if (gPostData != null) {
							if (gPostData.gBitmapImage != null) {
								if (gPostData.gBitmapImage.isRecycled()) {
									gPostData.gBitmapImage.recycle();
								}
								gPostData.gBitmapImage = null;
							}
						}
						gPostData.gBitmapImage = bitmap;
						if (gImgAttachImage != null) {
							gImgAttachImage.setImageBitmap(null);
						}
						gImgAttachImage.setImageBitmap(bitmap);
						if (bitmap != null) {
							if (bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}
				}
			}
		}

		// The callback field is already set because field initializers run before onCreate, so
		// session changes reach onSessionStateChange.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// The permission check runs only when a session is open; it asks for read permissions
		// first and publish permissions second, and each request returns early.
		Session session = Session.getActiveSession();
		if (!gIsCheckPermissions) {
			if (session != null && session.isOpened()) {
				gIsCheckPermissions = true;
				List<String> permissions = session.getPermissions();
				for (String item : permissions) {
					Log.i(TAG, "permissions := " + item.toString());
				}

				Log.i(TAG, "onResume:=#1");
				if (!permissions.containsAll(PERMISSIONS_READ_AIS)) {

					this.requestReadPermissions(session);
					Log.i(TAG, "onResume:=#2");
					return;
				}
				if (!permissions.containsAll(PERMISSIONS_PUBLISH_AIS)) {
					this.requestPublishPermissions(session);
					Log.i(TAG, "onResume:=#3");
					return;
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * While gIsExpanded is set, Back re-enables the compose controls and consumes the event; in
	 * every other case the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gIsExpanded) {
				gIsExpanded = false;
				gLayoutPost.setEnabled(!gIsExpanded);
				gImgAttachImage.setEnabled(!gIsExpanded);
				gBtnSticker.setEnabled(!gIsExpanded);
				gBtnCheckIn.setEnabled(!gIsExpanded);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Image loading is resumed here and stopped in onPause, so loads do not keep running while
		// the activity is hidden.
		mImageFetcher.setExitTasksEarly(false);

		uiHelper.onResume();

		if (StickerUtil.STICKER_SETS(this.getApplicationContext()).size() == 0) {
			StickerUtil.loadStickerSet(this.getApplicationContext());
		}
		// FB SDK
		AppEventsLogger.activateApp(this.getApplicationContext(),
				"YOUR_FACEBOOK_APP_ID");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "public void onPause() {");
		// Pending loads are told to stop early, and then the cache is flushed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		uiHelper.onPause();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is rebuilt from scratch each time it opens, so its items always reflect the
		// current attachment.
		menu.clear();
		menu.setHeaderTitle("Post photo");

		// Gallery and camera are offered only outside share-campaign mode, which is also the
		// intent's default mode; in that mode only a delete item can appear.
		if (gPAGE_MODE != PAGE_MODE_SHARE_CAMPAIGN
				&& gPostData.gPAGE_MODE != PAGE_MODE_SHARE_CAMPAIGN) {
			menu.add(0, MENU_BrowseImage, MENU_BrowseImage, "Choose From Gallery");
			menu.add(0, MENU_TakePhoto, MENU_TakePhoto, "Take Photo");
		}

		// A decoded bitmap gives "Delete Photo", a sticker held only as the image tag gives
		// "Delete Sticker", and with neither the menu can end up empty.
		if (gPostData != null && gPostData.gBitmapImage != null) {
			menu.add(0, MENU_DeletePhoto, MENU_DeletePhoto, "Delete Photo");
		} else if (gImgAttachImage != null && gImgAttachImage.getTag() != null) {
			menu.add(0, MENU_DeletePhoto, MENU_DeletePhoto,"Delete Sticker");
		} else {
			menu.removeItem(MENU_DeletePhoto);
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns false only when no camera output file could be created; every other choice
		// reports the item as handled.
		boolean Intent_Result = true;
		gPostData.gModeMedia = MODE_MEDIA_BITMAP;

		Intent intent;

		switch (item.getItemId()) {
		case MENU_BrowseImage:
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"),
					RC_BrowseImage);

			gPostData.gModeMedia = MODE_MEDIA_BITMAP;
			break;

		case MENU_TakePhoto:
			Intent cameraIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// getOutputMediaFileUri also sets the static mediaFile and path. They are copied into
			// gPostData before the camera starts, so the saved state still knows the target file
			// if the activity is recreated meanwhile.
			gFileUri = PostActivity.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			if (gFileUri == null || gFileUri.equals("")) {
				showToast("Please check your memory card.");
				Intent_Result = false;
				break;
			} else {
				gPostData.gPhotoUri = gFileUri;
				gPostData.gMediaFile = mediaFile;
				gPostData.gPath = path;
				cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, gFileUri);
				startActivityForResult(cameraIntent, RC_TakePhoto);
				gPostData.gModeMedia = MODE_MEDIA_FILE;
			}
			break;

		// Delete drops the bitmap and the photo URI, shows the camera icon again, and clears the
		// tag so a removed sticker's text is no longer used as the message.
		case MENU_DeletePhoto:
			if (gPostData != null) {
				if (gPostData.gBitmapImage != null) {
					if (gPostData.gBitmapImage.isRecycled()) {
						gPostData.gBitmapImage.recycle();
					}
					gPostData.gBitmapImage = null;
				}
				if (gPostData.gPhotoUri != null) {
					gPostData.gPhotoUri = null;
				}
			}

			if (gImgAttachImage != null) {
				BBUtil.setImageResource(gImgAttachImage,
						R.drawable.icon_camera, this.getApplicationContext());
				gImgAttachImage.setTag(null);

			}
			break;
		}

		return Intent_Result;
	}	
	
	
	
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only for RESULT_OK; uiHelper receives every result afterwards so the
		// Facebook session can process its own permission responses.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK && requestCode == RC_BrowseImage) {
			// The picked content URI is resolved to a file path through the MediaStore DATA
			// column, and that path is decoded with Utils.showImage.
			gPostData.gPhotoUri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Get the cursor
			Cursor cursor = getContentResolver().query(gPostData.gPhotoUri,
					filePathColumn, null, null, null);
			String imgDecodableString = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) imgDecodableString = cursor.getString(columnIndex);
				}
				cursor.close();
			}

			Bitmap bmp = Utils.showImage(imgDecodableString);
			// If decoding fails, the user gets a toast and the previous attachment stays in place.
			if (bmp == null) {
				showToast("You can not post this picture, try to select another picture.");
			} else {
				if (gPostData != null) {
					if (gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled()) {
							gPostData.gBitmapImage.recycle();
						}
						gPostData.gBitmapImage = null;
					}
				}
				gPostData.gBitmapImage = bmp;
				if (gImgAttachImage != null) {
					gImgAttachImage.setImageBitmap(null);
				}
				gImgAttachImage.setImageBitmap(bmp);
				if (bmp != null) {
					if (bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == RC_TakePhoto) {
			if (UserLogin.IS_ADMIN(this.getApplicationContext()))
				AppSetting.LOG("IMAGE", "gPostData.gPath=" + gPostData.gPath
						+ "<br>");

			// Decodes the file the camera wrote to, using the gPath stored before the camera was
			// launched.
			Bitmap bmp = Utils.showImage(gPostData.gPath);
			if (bmp != null) {
				if (UserLogin.IS_ADMIN(this.getApplicationContext()))
					AppSetting.LOG("IMAGE", "if (bitmap != null) {");
				if (gPostData != null) {
					if (gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled()) {
							gPostData.gBitmapImage.recycle();
						}
						gPostData.gBitmapImage = null;
					}
				}
				gPostData.gBitmapImage = bmp;
				if (gImgAttachImage != null) {
					gImgAttachImage.setImageBitmap(null);
				}
				gImgAttachImage.setImageBitmap(bmp);
				if (bmp != null) {
					if (bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			} else {
				// A failed decode of the camera file drops any earlier bitmap, leaving no photo
				// attached.
				if (UserLogin.IS_ADMIN(this.getApplicationContext()))
					AppSetting.LOG("IMAGE", "if (bitmap == null) {");
				if (gPostData != null) {
					if (gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled()) {
							gPostData.gBitmapImage.recycle();
						}
						gPostData.gBitmapImage = null;
					}
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == RC_STICKER) {
			// The sticker screen returns a file path in the "path_sticker" extra; a missing extra
			// leaves the attachment untouched.
			String path_sticker = data.getStringExtra("path_sticker");
			if (path_sticker != null) {
				gPostData.gPath = path_sticker;

				Bitmap bmp = Utils.showImage(gPostData.gPath);
				if (bmp != null) {
					if (gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled()) {
							gPostData.gBitmapImage.recycle();
						}
						gPostData.gBitmapImage = null;
					}
					gPostData.gBitmapImage = bmp;
					if (gImgAttachImage != null) {
						gImgAttachImage.setImageBitmap(null);
					}
					gImgAttachImage.setImageBitmap(bmp);
					if (bmp != null) {
						if (bmp.isRecycled()) {
							bmp.recycle();
						}
					}
				} else {
					if (gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled()) {
							gPostData.gBitmapImage.recycle();
						}
						gPostData.gBitmapImage = null;
					}
				}
			}
		}
		else if (resultCode == RESULT_OK && requestCode == RC_PERMISSIONS_AIS) {
			// Permissions were granted, so posting is retried; doPost never reads its View
			// argument, so null is passed.
			this.doPost(null);
		}

		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		uiHelper.onSaveInstanceState(savedInstanceState);

		// Stored under the same key that restoreInstanceState reads back.
		savedInstanceState.putSerializable("gPostData", gPostData);

	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		gPostData = (PostData) savedInstanceState
				.getSerializable("gPostData");

	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		// With mobile-connect login on an AIS SIM, a missing or closed Facebook session logs the
		// user out. For example, mode "1" with an AIS SIM and no active session leads to
		// UserLogin.Logout.
		String strLoginMode = UserLogin
				.GetTypeLoginMode(this.getApplicationContext());

		boolean IsSimeAis = PhoneManagerUtil.IsSimAIS(this
				.getApplicationContext());

		if (strLoginMode != null && !strLoginMode.equals("") && IsSimeAis) {
			if (strLoginMode.equals(String
					.valueOf(LOGIN_MODE_AIS_MOBILE_CONNECT))) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
				} else {
					UserLogin.Logout(this);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pending rest requests for the app context are cancelled before the cache is closed and
		// the view references under layout_main are released.
		BuzzbeesRestClient.cancelRequests(this.getApplicationContext(), true);

		mImageFetcher.closeCache();
		this.Cleanup();
		uiHelper.onDestroy();
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	/**
	 * Drops the attachment bitmap reference held in gPostData.
	 */
	private void Cleanup() {
		if (gPostData != null) {
			if (gPostData.gBitmapImage != null) {
				if (gPostData.gBitmapImage.isRecycled()) {
					gPostData.gBitmapImage.recycle();
				}
				gPostData.gBitmapImage = null;
			}
		}
	}

	private void initialParam() {
		Intent intent = getIntent();
		// A missing PAGE_MODE extra defaults to share-campaign mode.
		gPAGE_MODE = intent.getIntExtra("PAGE_MODE", PAGE_MODE_SHARE_CAMPAIGN);
		
		// Campaign object
		try {
			// Each extra is read in its own try, so a wrong type or cast failure leaves only that
			// one field null.
			gCampaignView = (CampaignView) getIntent().getSerializableExtra("campaign");
		} catch (Exception ex) {
			gCampaignView=null;
		}
		

		try {
			// A postData extra replaces the whole current object, so the uid, name and type extras
			// below are written onto it.
			PostData postdata = (PostData) getIntent().getSerializableExtra("postData");
			if (postdata != null) {
				gPostData = postdata;
			}
		} catch (Exception ex) {
		}
		
		
		try {
			// If "uid" is absent, getStringExtra returns null and the equals call throws; the
			// catch then sets gUID to null.
			gPostData.gUID = intent.getStringExtra("uid");
			// The literal "sponsor" is replaced with the configured sponsor page id.
			if(gPostData.gUID.equals("sponsor")){
				gPostData.gUID="YOUR_SPONSOR_PAGE_ID";
			}
		} catch (Exception ex) {
			gPostData.gUID = null;
		}

		try {
			gPostData.gName = intent.getStringExtra("name");
		} catch (Exception ex) {
			gPostData.gName = null;
		}

		try {
			gPostData.gUserType = intent.getStringExtra("type");
		} catch (Exception ex) {
			gPostData.gUserType = null;
		}

		// Campaign LINK, PICTURE, HEADER, MESSAGE
		try {
			gShareSrcLink = intent.getStringExtra("srcLink");
		} catch (Exception ex) {
			gShareSrcLink = null;
		}

		try {
			gShareSrcPicture = intent.getStringExtra("srcPicture");
		} catch (Exception ex) {
			gShareSrcPicture = null;
		}

		try {
			gShareSrcHeader = intent.getStringExtra("srcHeader");
		} catch (Exception ex) {
			gShareSrcHeader = null;
		}

		try {
			gShareSrcMessage = intent.getStringExtra("srcMessage");
		} catch (Exception ex) {
			gShareSrcMessage = null;
		}
		
		// Object Share campaign
		try {
			gShareCampaign= (CampaignView) intent.getSerializableExtra("share_campaign");
		} catch (Exception ex) {
			gShareCampaign = null;
		}
	}

	private void initialLayout() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		gScreenWidth = displaymetrics.widthPixels;

		// Font
		try {
			gTvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if (gTvPageHeader != null) {
				Typeface face = Typeface.createFromAsset(getAssets(),
						"fonts/DSNSKW_.TTF");
				gTvPageHeader.setTypeface(face);

			}
		} catch (Exception ex) {
		}

		gImgAttachImage = (ImageView) findViewById(R.idPost.imgAttachImage);
		gLayoutKeyboardIcon = (LinearLayout) findViewById(R.idPost.layoutKeyboardIcon);
		gEtPost = (EditText) findViewById(R.idPost.etTextPost);
		gLayoutPost = (RelativeLayout) findViewById(R.idPost.layoutPost);
		gLayoutPostToReview = (RelativeLayout) findViewById(R.idPost.layoutPostToReview);
		gTvPostToReview = (TextView) findViewById(R.idPost.tvPostToReview);
		gLayoutRating = (RelativeLayout) findViewById(R.idPost.layoutRating);
		gLayoutWithFriends = (RelativeLayout) findViewById(R.idPost.layoutWithFriends);
		gLayoutReviewStart = (RelativeLayout) findViewById(R.idPost.layoutReviewStart);
		gLayoutCheckIn = (RelativeLayout) findViewById(R.idPost.LayoutCheckIn);
		gTvCheckin = (TextView) findViewById(R.idPost.tvCheckIn);
		gChkPostToReview = (CheckBox) findViewById(R.idPost.chkPostToReview);
		gRatingBarPostToReview = (RatingBar) findViewById(R.idPost.ratingBarPostToReview);
		gRating_Bar = (RatingBar) findViewById(R.idPost.ratingBar1);
		gStarReview1 = (ImageView) findViewById(R.idPost.starReview1);
		gStarReview2 = (ImageView) findViewById(R.idPost.starReview2);
		gStarReview3 = (ImageView) findViewById(R.idPost.starReview3);
		gStarReview4 = (ImageView) findViewById(R.idPost.starReview4);
		gStarReview5 = (ImageView) findViewById(R.idPost.starReview5);
		gBtnSticker = (Button) findViewById(R.idPost.btnSticker);
		gBtnWithFriend = (Button) findViewById(R.idPost.btnWithFriend);
		gBtnCheckIn = (Button) findViewById(R.idPost.btnCheckIn);
		gFooterListView = getLayoutInflater().inflate(R.layout.wall_list_footer,null);
		gTvShareWithFriend = (TextView) findViewById(R.idPost.tvShareWithFriend);
		gSpinnerShare = (Spinner) findViewById(R.idPost.spinnerShare);
		// Spinner Drop down elements
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.post_to_on_your_own_timeline));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gSpinnerShare.setAdapter(dataAdapter);
		gSpinnerShare.setOnItemSelectedListener(new CustomOnItemSelectedListener());

		gRatingBarPostToReview.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// Ratings are kept as strings, so a 3.5-star choice is stored as "3.5".
				gRating_PostToReview = String.valueOf(rating);
			}
		});

		gRating_Bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {

				gRating = String.valueOf(rating);

			}
		});

		// The shared-preview views are filled only in share-campaign mode by
		// initialDataWithLayout.
		layoutSharedPreview = (RelativeLayout) findViewById(R.idPost.layoutSharedPreview);
		imgSharedPreviewPhoto = (ImageView) findViewById(R.idPost.imgSharedPreviewPhoto);
		tvSharedPreviewHeader = (TextView) findViewById(R.idPost.tvSharedPreviewHeader);
		tvSharedPreviewDetail = (TextView) findViewById(R.idPost.tvSharedPreviewDetail);
	}

	private void initialDataWithLayout() {
		// Only share-campaign mode is configured here; any other mode keeps the layout's default
		// visibility.
		if (gPAGE_MODE == PAGE_MODE_SHARE_CAMPAIGN
				|| gPostData.gPAGE_MODE == PAGE_MODE_SHARE_CAMPAIGN) {
			
			gTvPageHeader.setText(" "+ this.getString(R.string.post_header_8) +" ");
			gEtPost.setHint(this.getString(R.string.post_hint_textbox_post_2));
			gSpinnerShare.setVisibility(View.VISIBLE);
			gImgAttachImage.setVisibility(View.VISIBLE);
			gLayoutCheckIn.setVisibility(View.GONE);
			gLayoutWithFriends.setVisibility(View.GONE);
			gLayoutReviewStart.setVisibility(View.GONE);
			gTvPostToReview.setVisibility(View.GONE);
			gLayoutPostToReview.setVisibility(View.GONE);
			gBtnCheckIn.setVisibility(View.GONE);
			gBtnWithFriend.setVisibility(View.GONE);
			gBtnSticker.setVisibility(View.VISIBLE);
			layoutSharedPreview.setVisibility(View.VISIBLE);
			
			// A non-empty message carried in gPostData prefills the text box, for example one
			// restored from saved state.
			if (gPostData != null) {
				if (gPostData.gMessage != null) {
					if (!gPostData.gMessage.equals("")) {
						gEtPost.setText(gPostData.gMessage);
					}
				}
			}
			
			if(gShareCampaign!=null){
				// The campaign's modify date is part of the picture URL, so a changed campaign
				// produces a new URL instead of reusing the cached image.
				String img_url=AppSetting.API_URL_BUZZEBEES+"api/campaign/"+gShareCampaign.ID+"/picture?modifydate="+gShareCampaign.ModifyDate;
				mImageFetcher.loadImage(img_url, imgSharedPreviewPhoto);
				tvSharedPreviewHeader.setText(gShareCampaign.AgencyName);
				tvSharedPreviewDetail.setText(gShareCampaign.Detail);
			}
		}
	}

	/**
	 * Returns null whenever getOutputMediaFile cannot produce a file, which callers treat as
	 * missing storage.
	 */
	private static Uri getOutputMediaFileUri(int type) {
		File file = PostActivity.getOutputMediaFile(type);
		return file != null ? Uri.fromFile(file) : null;
	}

	/**
	 * Builds a timestamped name in a subfolder of the public Pictures directory and creates the
	 * folder when needed. Creation failures and exceptions yield null. Two calls within the same
	 * second produce the same name.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = null;
		try {
			mediaStorageDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"BuzzeBees");
			if (mediaStorageDir != null) {
				if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
					if (type == MEDIA_TYPE_IMAGE) {

						// Only the image branch updates the static path; the video branch leaves
						// the previous path in place.
						path = mediaStorageDir.getPath() + File.separator
								+ "BB_IMG_" + timeStamp + ".jpg";
						mediaFile = (new File(mediaStorageDir.getPath()
								+ File.separator + "BB_IMG_" + timeStamp
								+ ".jpg"));
					} else if (type == MEDIA_TYPE_VIDEO) {
						mediaFile = (new File(mediaStorageDir.getPath()
								+ File.separator + "VID_" + timeStamp + ".mp4"));
					} else {
						return null;
					}
					if (mediaFile != null) {
						return mediaFile;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public void doPostToReview(View v) {
		// The keyboard is hidden, and the review rating bar is reset to zero and hidden whatever
		// state the checkbox is in.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(gEtPost.getWindowToken(), 0);

		if (gChkPostToReview.isChecked()) {
			gRatingBarPostToReview.setRating(0f);
			gRatingBarPostToReview.setVisibility(View.GONE);

		} else {
			gRatingBarPostToReview.setRating(0f);
			gRatingBarPostToReview.setVisibility(View.GONE);

		}
	}

	public void doKeyboardIcon(View v) {
		// Toggles the sticker panel; the first call inflates it, adds it to gLayoutKeyboardIcon
		// and wires up its grids, and later calls only switch its visibility.
		gIsShowKeyboardIcon = !gIsShowKeyboardIcon;

		if (gLayoutKeyboardIconRoot == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewKeyboardIcon = inflater.inflate(R.layout.keyboard_icon,null);
			gLayoutKeyboardIconRoot = (LinearLayout) viewKeyboardIcon.findViewById(R.idKeyboardIcon.layoutRoot);
			gGridSticker = (GridView) viewKeyboardIcon.findViewById(R.idKeyboardIcon.gridSticker);
			gGridStickerSet = (GridView) viewKeyboardIcon.findViewById(R.idKeyboardIcon.gridStickerSet);
			gLayoutKeyboardIcon.addView(viewKeyboardIcon);

			// Called from a click handler on the UI thread, so runOnUiThread runs the adapter
			// setup immediately.
			this.runOnUiThread(new Runnable() {
				public void run() {
					KeyboardStickerSetAdapter adapterStickerSet = new KeyboardStickerSetAdapter(
							gActivity,
							StickerUtil.STICKER_SETS(PostActivity.this.getApplicationContext()),
							mImageFetcher);
					gGridStickerSet.setAdapter(adapterStickerSet);

					// The first sticker set is shown by default; with no sets loaded, the sticker
					// grid gets no adapter.
					if (StickerUtil.STICKER_SETS(
							PostActivity.this.getApplicationContext()).size() > 0) {
						gArrayStickers = StickerUtil
								.STICKER_SETS(PostActivity.this.getApplicationContext())
								.get(0).stickers;
						KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(
								gActivity, gArrayStickers, mImageFetcher);
						gGridSticker.setAdapter(adapterSticker);
					}
				}
			});

			gGridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// The chosen sticker is kept as the image view's tag;
					// saveDataForENUM_MODE_PAGE_SHARE_CAMPAIGN later uses its Text as the message.
					Sticker sticker = gArrayStickers.get(position);
					gImgAttachImage.setTag(sticker);
					mImageFetcher.loadImage(sticker.PictureUrl, gImgAttachImage);
				}
			});

			gGridStickerSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Switching sets replaces gArrayStickers and the adapter together, so sticker
					// click positions keep matching the list.
					gArrayStickers = StickerUtil
							.STICKER_SETS(PostActivity.this.getApplicationContext())
							.get(position).stickers;
					KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(
							gActivity, gArrayStickers, mImageFetcher);
					gGridSticker.setAdapter(adapterSticker);
				}
			});

		}

		if (gLayoutKeyboardIconRoot != null) {
			if (gIsShowKeyboardIcon) {
				gLayoutKeyboardIconRoot.setVisibility(View.VISIBLE);
				gLayoutWithFriends.setVisibility(View.GONE);
				// Both branches clear the typed text, so toggling the panel always discards the
				// current message.
				gEtPost.setText("");
				gEtPost.setEnabled(true);
			} else {
				gLayoutKeyboardIconRoot.setVisibility(View.GONE);
				gEtPost.setHint(getString(R.string.post_hint_textbox_post));
				gEtPost.setText("");
				gEtPost.setEnabled(true);
			}
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(gEtPost.getWindowToken(), 0);
	}

	public void doAttachImage(View v) {
		// Targets whose type is "page", in any letter case, cannot get a photo; for every other
		// target the attach menu opens on the tapped view.
		if (gPostData.gUserType != null && gPostData.gUserType.toLowerCase().equals("page")) {
			showToast("You can not post photo on fan page.");
		} else {
			registerForContextMenu(v);
			openContextMenu(v);
		}
	}

	public void doPost(View v) {
		Session session = Session.getActiveSession();
		// Uses the same read-then-publish check as onCreate; while a request is pending, posting
		// resumes from onActivityResult under RC_PERMISSIONS_AIS.
		if (session != null && session.isOpened()) {
			List<String> permissions = session.getPermissions();
			for (String item : permissions) {
				Log.i(TAG, "permissions := " + item.toString());
			}

			Log.i(TAG, "onResume:=#1");
			if (!permissions.containsAll(PERMISSIONS_READ_AIS)) {

				this.requestReadPermissions(session);
				Log.i(TAG, "onResume:=#2");
				return;
			}
			if (!permissions.containsAll(PERMISSIONS_PUBLISH_AIS)) {
				this.requestPublishPermissions(session);
				Log.i(TAG, "onResume:=#3");
				return;
			}
		}

		// Campaign mode only validates here: it needs a campaign and text that is not blank after
		// trimming.
		if (gPAGE_MODE == PAGE_MODE_CAMPAIGN
				|| gPostData.gPAGE_MODE == PAGE_MODE_CAMPAIGN) {

			if (gCampaignView == null) {
				return;
			}
			
			String stringPost = gEtPost.getText().toString().trim();
			if (stringPost.trim().length() == 0) {
				showToast("Please enter a message.");
				return;
			}
			
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(gEtPost.getWindowToken(), 0);

		// Only share-campaign mode queues the post and closes the screen.
		if (gPAGE_MODE == PAGE_MODE_SHARE_CAMPAIGN || gPostData.gPAGE_MODE == PAGE_MODE_SHARE_CAMPAIGN) {
			gSpinnerShare.getSelectedItem().toString();
			this.saveDataForENUM_MODE_PAGE_SHARE_CAMPAIGN();
			finish();
		}


	}
	
	/**
	 * Maps the spinner label to the post target: "me()" for the own timeline, null for a friend's
	 * timeline or any other label.
	 */
	private class CustomOnItemSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			String selectedItemText = parent.getItemAtPosition(pos).toString();
			if (selectedItemText.equals(
							PostActivity.this.getString(R.string.post_to_on_your_own_timeline))) {
				gBtnWithFriend.setVisibility(View.GONE);
				gLayoutWithFriends.setVisibility(View.GONE);
				gTvShareWithFriend.setVisibility(View.GONE);
				gPostData.gUID = "me()";
			} else if (selectedItemText
					.equals(PostActivity.this
							.getString(R.string.post_to_on_a_friend_timeline))) {
				gBtnWithFriend.setVisibility(View.VISIBLE);
				gLayoutWithFriends.setVisibility(View.GONE);
				gTvShareWithFriend.setText("@Some Friend");
				gTvShareWithFriend.setVisibility(View.VISIBLE);
				gPostData.gUID = null;
			} else {
				gPostData.gUID = null;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// With no selection the target falls back to "me()".
			gPostData.gUID = null;
			gPostData.gUID = "me()";

		}
	}
	
	private void saveDataForENUM_MODE_PAGE_SHARE_CAMPAIGN(){
		Log.i(LOGCAT,"private void saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL() {");

		// The queue file name is the queue root plus the current millisecond count, so every post
		// gets its own file unless two saves happen in the same millisecond.
		String postFileName = PostAsyncUtil.gRootPathPostAsync_Queue + System.currentTimeMillis();

		String str_call = "";
		Bundle params = new Bundle();
		ArrayList<String> gArrayFriendsIsSelectID = new ArrayList();

		String stringComment = gEtPost.getText().toString().trim();
		// A chosen sticker overrides the typed text; its Text becomes the message.
		if (gImgAttachImage.getTag() != null) {
			Sticker sticker = (Sticker) gImgAttachImage.getTag();
			stringComment = sticker.Text;
		}
		
		if (gShareCampaign != null) {
			params.putString("token", UserLogin.GetTokenBuzzeBees(this.getApplicationContext()));
			
			params.putString("message", stringComment);

			params.putString("picture",
					AppSetting.API_URL_BZBS_BLOB + "campaigns/" + gShareCampaign.ID);
			params.putString("link", AppSetting.API_URL_BUZZEBEES
							+ "og/campaign/" + gShareCampaign.ID + "?appId="
							+ "YOUR_FACEBOOK_APP_ID");
			params.putString("name", gShareCampaign.Name);
			// The description is cut to 150 characters; a 200-character detail keeps only its
			// first 150.
			if (gShareCampaign.Detail.length() > 150) {
				params.putString("description", gShareCampaign.Detail.substring(0, 150));
			} else {
				params.putString("description", gShareCampaign.Detail);
			}

			params.putString("caption", gShareCampaign.AgencyName);

			// The Graph path depends on the target: "me()" or null gives "me/feed", and a positive
			// numeric uid such as "12345" gives "12345/feed".
			if (gPostData.gUID != null && gPostData.gUID.equals("me()")) {
				str_call = "me/feed";
			} else if (gArrayFriendsIsSelectID != null
					&& gArrayFriendsIsSelectID.size() > 0) {
				for (int i = 0; i < gArrayFriendsIsSelectID.size(); i++) {
					gPostData.gUID = gArrayFriendsIsSelectID.get(i);
					try {
						long long_id = Long.parseLong(gPostData.gUID);
						if (long_id > 0) {
							str_call = gPostData.gUID + "/feed";
						}
					} catch (Exception ex) {
						Log.i(LOGCAT,"(Exception|saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL|1):"+ ex.getMessage());
					}
				}
			} else {
				// A uid that is not a positive number leaves str_call empty, so nothing is queued.
				if (gPostData.gUID != null) {
					try {
						long long_id = Long.parseLong(gPostData.gUID);
						if (long_id > 0) {
							str_call = gPostData.gUID + "/feed";
						}
					} catch (Exception ex) {
						Log.i(LOGCAT,"(Exception|saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL|2):"+ ex.getMessage());
					}
				} else {
					str_call = "me/feed";
				}
			}
		} else {
			// Without a share campaign, str_call stays empty and nothing is written.
			showToast("Invalid post data.");
		}

		if (!str_call.equals("")) {
			// The queue file gets the path, the header text, the message, the mode and the Graph
			// parameters.
			PostAsyncUtil.saveParamsToFile(this.getApplicationContext(),
					str_call, "Bundle", gTvPageHeader.getText().toString(), 
					postFileName, stringComment, PAGE_MODE_SHARE_CAMPAIGN, params);
		}
	}
	
	
	private void showToast(final String msg) {
		// Posting through the main-thread handler created in onCreate lets this be called from any
		// thread.
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(PostActivity.this, msg,Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	
	/**
	 * Created during construction, so it already exists when onCreate hands it to
	 * UiLifecycleHelper.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void requestPublishPermissions(Session session) {
		if (session != null) {
			// Asks for publish permissions with a friends audience under RC_PERMISSIONS_AIS.
			// Exceptions are printed and swallowed, so the user simply stays without the
			// permission.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					this, PERMISSIONS_PUBLISH_AIS).setDefaultAudience(
					SessionDefaultAudience.FRIENDS).setRequestCode(
					RC_PERMISSIONS_AIS);

			try {
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void requestReadPermissions(Session session) {

		if (session != null) {
			// Same as the publish request, but for the read list.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					this, PERMISSIONS_READ_AIS).setDefaultAudience(
					SessionDefaultAudience.FRIENDS).setRequestCode(
					RC_PERMISSIONS_AIS);

			try {
				session.requestNewReadPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Same rule as onResumeFragments: with mobile-connect login on an AIS SIM, a closed
		// session logs out, and an opened session needs no action.
		String strLoginMode = UserLogin.GetTypeLoginMode(this.getApplicationContext());
		boolean IsSimeAis = PhoneManagerUtil.IsSimAIS(this.getApplicationContext());

		if (strLoginMode != null && !strLoginMode.equals("") && IsSimeAis) {
			if (strLoginMode.equals(String
					.valueOf(LOGIN_MODE_AIS_MOBILE_CONNECT))) {
				if (state.equals(SessionState.OPENED)) {
				} else if (state.isClosed()) {

					UserLogin.Logout(this);

				}
			}
		}
	}
}
