/*
 * Lets a user compose a post, review, share or friend invite and queues the finished request as a
 * file, choosing its behaviour from a numeric page mode. The mode comes from the intent's
 * PAGE_MODE extra (default 21) or from gPostData.gPAGE_MODE, and most checks accept either.
 * onCreate calls initialParam, restoreInstanceState, initialLayout and initialDataWithLayout in
 * that order to read extras, restore state, find views and show the controls for the mode. The
 * user attaches a photo or sticker, picks a place, or picks friends from a paged list loaded by
 * getRankFriend. doPost checks Facebook publish permissions, validates the input for the mode,
 * calls one of the saveData methods to write a Bundle under PostAsyncUtil.PATH_QUEUE, and
 * finishes. gPostData, the friend lists and the sticker held in gImgAttachImage's tag are the
 * state all these steps share.
 */
package ic.buzzebeeslib.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.adapter.KeyboardStickerAdapter;
import ic.buzzebeeslib.adapter.KeyboardStickerSetAdapter;
import ic.buzzebeeslib.adapter.WallPostFriendsListGridAdapter;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.Friend;
import ic.buzzebeeslib.bean.Place;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.bean.StickerSet;
import ic.buzzebeeslib.control.devsmart.horlistview.devsmart.horlistview.devsmart.android.ui.HorizontalListView;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.PostAsyncUtil;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.StickerUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.async.PostData;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.image.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends FragmentActivity implements android.widget.AdapterView.OnItemClickListener {

	/**
	 * Holds this activity so anonymous runnables and inner classes can pass it as a Context, for
	 * example to the toast in showToast and to the grid adapter built in returnRes.
	 */
	private PostActivity gActivity;

	private EditText gEtPost, gEtTextSearch;
	private TextView gTvPost;
	private RelativeLayout gLayoutPost, gLayoutPostToReview, gLayoutRating,
			gLayoutWithFriends, gLayoutReviewStart, gLayoutMenuSlide,
			gLayoutCheckIn;
	private TextView gTvCheckin, gTvWithFriend, gTvPostToReview;
	private CheckBox gChkPostToReview;
	private RatingBar gRatingBarPostToReview;
	private Button gBtnCheckIn, gBtnSticker, gBtnWithFriend, gBtnDeletePostIcon;
	private GridView gGridFriends;
	protected ListView gFriendsList;
	private ImageView gImgAttachImage;

	private RatingBar gRating_Bar;
	private ImageView gStarReview1, gStarReview2, gStarReview3, gStarReview4,
			gStarReview5;

	private LinearLayout gLayoutKeyboardIconRoot = null, gLayoutKeyboardIcon = null;

	private TextView tvSharedPreviewHeader, tvSharedPreviewDetail;
	private ImageView imgSharedPreviewPhoto;
	private RelativeLayout layoutSharedPreview;

	/**
	 * Static because the static getOutputMediaFile writes the capture target here. takePicture and
	 * onContextItemSelected copy mediaFile and path into gPostData right after the call, so later
	 * code reads the per-post copy rather than these shared fields.
	 */
	private static File mediaFile;
	private static String path;
	private TextView gTvShareWithFriend;
	private ImageView imgProfile;

	private RelativeLayout contentSticker;
	private RelativeLayout contentImage;
	private ViewPager pagerSticker;
	private ImageView gBtnSelectPhoto;
	private Spinner gSpinnerShare;
	private HorizontalListView gridStickerSet;

	private Typeface gFontDefault;
	private Typeface gFontDefaultHeader;
	private int heightKeyboard;

	private Place gPlaceNewDetail;
	/**
	 * URI of the file the camera app is told to write to, built by getOutputMediaFileUri just
	 * before the capture intent starts.
	 */
	private Uri gFileUri;
	/**
	 * Campaign passed in the "campaign" extra. doPost does not queue anything in mode 24 while
	 * this is null, and saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW builds its URL from its
	 * ID.
	 */
	private Campaign gCampaignView;
	/**
	 * Campaign passed in the "share_campaign" extra. Mode 28 uses it for the preview image and
	 * texts, and saveDataForENUM_MODE_PAGE_SHARE_CAMPAIGN uses it for the shared link, name and
	 * description.
	 */
	private Campaign gShareCampaign;

	/**
	 * Request codes that onActivityResult dispatches on. 101 and 102 go to the Facebook Session
	 * permission request, so their results arrive here after uiHelper has seen them. A 102 result
	 * makes doPost run again.
	 */
	private final static int RC_SELECT_PLACES = 3;
	private final static int RC_TakePhoto = 2;
	private final static int RC_BrowseImage = 1;
	private final static int RC_STICKER = 4;
	private final static int RC_PERMISSIONS_PUBLISH_LOAD_BzBs = 101;
	private final static int RC_PERMISSIONS_PUBLISH_POST_BzBs = 102;

	/**
	 * The menu item ids are also their order values in onCreateContextMenu, so gallery is listed
	 * before camera.
	 */
	private final int MENU_BrowseImage = 0;
	private final int MENU_TakePhoto = 1;
	private final int MENU_DeletePhoto = 2;

	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;
	private int gScreenHeight;
	private int gScreenWidth;
	private TextView gTvPageHeader;

	/**
	 * Text form of the popup rating bar value, for example 4.0f becomes "4.0". The review savers
	 * keep only the part before the dot, so "4.0" is sent as "4".
	 */
	private String gRating;
	/**
	 * Rating from the bar shown when the post-to-review checkbox is ticked.
	 * saveDataForENUM_MODE_PAGE_POST_FROM_PLACE_REVIEW prefers it over gRating while the box is
	 * checked.
	 */
	private String gRating_PostToReview;

	/**
	 * Rows of the friend search list. A fresh search replaces the list and a load-more page
	 * appends to it. onItemClick indexes it by list position, so its order must match the adapter.
	 */
	private ArrayList<Friend> gArrayFriends = new ArrayList<Friend>();
	private WallPostFriendsListGridAdapter gAdapter;

	/**
	 * Adapter over gArrayFriends. It is rebuilt on each fresh search and only notified on
	 * load-more, because load-more appends to the same list object it already holds.
	 */
	private WallPostFriendsListAdapter gAdapterFriendSearch;
	/**
	 * Friends the user has ticked, in tap order. It may be replaced whole by the "arrayFriends"
	 * extra. The savers send only entries whose is_selected flag is still set.
	 */
	private ArrayList<Friend> gArrayFriendsSelect = new ArrayList<Friend>();
	/**
	 * Copy of gArrayFriendsSelect made by returnRes. It feeds the grid, the invite count checked
	 * in mode 26, and IsFriendSelected during list loading. It stays null until returnRes first
	 * runs.
	 */
	private ArrayList<Friend> gArrayFriendsGrid;
	private ArrayList<Sticker> gArrayStickers = new ArrayList<Sticker>();

	/**
	 * Set while a friend request is in flight. getRankFriend refuses to start another until
	 * GetRankFriendListener clears it, so scroll-triggered load-more calls cannot stack.
	 */
	private boolean gLoadingFriend = false;

	/**
	 * Main-thread handler. showToast and the delayed panel switches post to it so they run on the
	 * UI thread after the current event.
	 */
	private Handler gHandler;

	/**
	 * Post state that survives recreation. onSaveInstanceState stores it under "gPostData" and
	 * restoreInstanceState reads it back, so the attached image path, target uid and media mode
	 * are kept across rotation.
	 */
	private PostData gPostData = new PostData();

	/**
	 * Footer row whose presence in gFriendsList means another page may exist. The scroll listener
	 * removes it when it asks for the next page, and GetRankFriendListener adds it back only when
	 * a page came back non-empty.
	 */
	private View gFooterListView;

	private static final String IMAGE_CACHE_DIR = "cache_post";
	/**
	 * Publish permissions doPost requires from the active Facebook session before it queues
	 * anything. When any one is missing, requestPublishPermissions asks for the whole list.
	 */
	private static final List<String> PERMISSIONS_PUBLISH_BzBs = LibConst.Permissons_Wall_Publish_List;

	/**
	 * Filled with the place's latitude and longitude in the check-in-only branch of
	 * saveDataForENUM_MODE_PAGE_POST_FROM_WALL.
	 */
	private JSONObject gLocation;
	/**
	 * Mode from the PAGE_MODE extra, 21 when the extra is absent. Most branches also accept
	 * gPostData.gPAGE_MODE, so either source can select a mode.
	 */
	private int gPAGE_MODE;

	/**
	 * Link, picture, title and text of the item shared in mode 25.
	 * saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL queues nothing unless gShareSrcLink is
	 * non-empty.
	 */
	private String gShareSrcLink, gShareSrcPicture, gShareSrcHeader,
			gShareSrcMessage;

	private boolean gIsCheckPermissions = false;

	/**
	 * Toggled by doReviewStart to choose between the star-icon view and the rating bar view of
	 * gRating.
	 */
	private boolean gIsExpandedStartReview;
	/**
	 * True while the friend picker panel is open. doWithFriend sets it, and doDoneSelectFriend and
	 * the back key clear it, each enabling or disabling the same six compose controls.
	 */
	private boolean gIsExpanded;
	private boolean gIsShowKeyboardIcon = false;

	/**
	 * Session callback handed to UiLifecycleHelper. Every session state change goes to
	 * onSessionStateChange, which stores the token once the session is opened.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private String LOGCAT = "buzzebees.post";
	private String TAG = PostActivity.class.getName();
	private ImageFetcher mImageFetcher;
	private UiLifecycleHelper uiHelper;

	/**
	 * Sets up the window, theme, fonts, image fetcher and queue folder, then reads parameters and
	 * restores state before building the layout. On a fresh start it attaches the search key
	 * listener; on recreation it redraws the restored attachment instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.LogI(TAG, "public void onCreate() {");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemesUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.bz_post);
		LanguageSetting.SetLanguage(getApplicationContext());

		gFontDefaultHeader = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
		gFontDefault = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f);// Set memory cache to 25% of app memory

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;

		// half of the longest screen side
		int mImageThumbSize = gScreenWidth > gScreenHeight ? gScreenWidth / 2 : gScreenHeight / 2;
		// The fetcher's target size is half the longer screen side, for example 960 px on a
		// 1080x1920 screen, so thumbnails are decoded no larger than that.
		mImageFetcher = new ImageFetcher(this.getApplicationContext(), mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		gHandler = new Handler();
		gActivity = this;
		gLocation = new JSONObject();

		// region>>>>> create folder >>>>>
		File root = new File(PostAsyncUtil.PATH_QUEUE(this.getApplicationContext()));
		if (!root.exists()) {
			root.mkdirs();
		}
		// region>>>>> create folder >>>>>

		initialParam();

		// region>>>>> condition of saved instance>>>>>
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}
		// region>>>>> condition of saved instance>>>>>
		// Order matters. initialParam fills the mode, place, campaign and PostData fields that the
		// layout code reads. initialLayout finds the views that initialDataWithLayout then shows
		// or hides.
		initialLayout();
		initialDataWithLayout();

		// doKeyboardIcon and StickerAdapter read the shared sticker set list, so it is loaded here
		// when empty. onResume repeats this check.
		if (StickerUtil.STICKER_SETS(getApplicationContext()).size() == 0) {
			StickerUtil.loadStickerSet(getApplicationContext());
		}

		// Only a fresh start attaches the search listeners. The recreation branch below rebuilds
		// the attached picture from gPostData instead.
		if (savedInstanceState == null) {

			// All three watcher callbacks are empty, so typing alone does not search. A search
			// runs on Enter or through doSearchFriend.
			gEtTextSearch.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				public void afterTextChanged(Editable s) {

				}
			});

			// Enter or D-pad center starts a fresh first-page search with the typed text. It
			// returns true so the key is consumed and no newline reaches the field.
			gEtTextSearch.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// If the event is a key-down event on the "enter" button
					boolean resulet = false;
					if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
						// Perform action on key press
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_DPAD_CENTER:
							getRankFriend(gEtTextSearch.getText().toString(), false);
							resulet = true;
							break;
						}
					}
					return resulet;
				}
			});

		} else {
			// Restores the attached picture after recreation. It prefers the bitmap kept in
			// gPostData and otherwise decodes the file at gPostData.gPath, where a camera capture
			// or a sticker file was saved.
			if (gPostData != null && gImgAttachImage != null) {

				Bitmap mBitmap = null;
				if (gPostData.gBitmapImage != null) {
					mBitmap = gPostData.gBitmapImage;
				} else if (gPostData.gPath != null) {
					mBitmap = Utils.showImage(gPostData.gPath);
				}

				if (mBitmap != null) {
					LibUserLogin.IS_ADMIN(getApplicationContext());

					if (gPostData != null && gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled())
							gPostData.gBitmapImage.recycle();
						gPostData.gBitmapImage = null;
					}
					gPostData.gBitmapImage = mBitmap;

					if (gImgAttachImage != null)
						gImgAttachImage.setImageBitmap(null);
					gImgAttachImage.setImageBitmap(mBitmap);

					if (mBitmap != null && mBitmap.isRecycled())
						mBitmap.recycle();
				}
			}
		}

		// UiLifecycleHelper must get onCreate with the saved state here. The same helper is also
		// driven from onResume, onPause, onActivityResult, onSaveInstanceState and onDestroy so
		// the Facebook session follows the activity lifecycle.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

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
	 * While the friend panel is open, Back re-enables the compose controls that doWithFriend
	 * disabled and consumes the key. In every other case the default handling runs and the
	 * activity closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// back button closes the friend list first
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (gIsExpanded) {
				gIsExpanded = false;
				gLayoutPost.setEnabled(!gIsExpanded);
				gImgAttachImage.setEnabled(!gIsExpanded);
				gBtnSticker.setEnabled(!gIsExpanded);
				gBtnCheckIn.setEnabled(!gIsExpanded);
				gTvWithFriend.setEnabled(!gIsExpanded);
				gBtnSelectPhoto.setEnabled(!gIsExpanded);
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
		// Lets the fetcher finish loads again after onPause told it to stop early.
		mImageFetcher.setExitTasksEarly(false);
		uiHelper.onResume();

		if (StickerUtil.STICKER_SETS(getApplicationContext()).size() == 0) {
			StickerUtil.loadStickerSet(getApplicationContext());
		}

		// ResumeUtil.callResume runs on every resume with false as its flag.
		// AppEventsLogger.activateApp then logs the activation to Facebook app events.
		ResumeUtil.callResume(getApplicationContext(), this, false);
		AppEventsLogger.activateApp(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.LogI(TAG, "public void onPause() {");

		// Stops pending image work and writes the image cache out while the activity is in the
		// background.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		uiHelper.onPause();
	}

	/**
	 * Toggles the tapped friend's selection. The position indexes gArrayFriends directly, which
	 * works because the footer row comes after all friend rows. The checkbox icon is changed
	 * through the row's ViewHolderFriendRow tag rather than by rebuilding the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		try {
			Friend gFriends = null;

			gFriends = gArrayFriends.get(index);

			WallPostFriendsListAdapter.ViewHolderFriendRow row = (WallPostFriendsListAdapter.ViewHolderFriendRow) v.getTag();

			// share modes allow only one selected friend
			if (gPAGE_MODE == 25 || gPostData.gPAGE_MODE == 25
					|| gPAGE_MODE == 28 || gPostData.gPAGE_MODE == 28) {

				for (int j = 0; j < gArrayFriendsSelect.size(); j++) {
					gArrayFriendsSelect.get(j).is_selected = false;
				}

				for (int j = 0; j < gArrayFriends.size(); j++) {
					gArrayFriends.get(j).is_selected = false;
				}

			}

			// A friend whose flag is still set is removed from gArrayFriendsSelect by id, scanning
			// backwards so removals do not shift entries not yet checked. In share modes the flag
			// was just cleared, so a tap there always ends with the friend selected and appended.
			if (gFriends.is_selected) {
				gFriends.is_selected = false;
				BBUtil.setImageResource(row.imgCheckbox, R.drawable.bz_icon_friend_blank, this.getApplicationContext());
				if (gArrayFriendsSelect.size() > 0) {

					for (int i = gArrayFriendsSelect.size() - 1; i > -1; i--) {
						if (gArrayFriendsSelect.get(i).id.equals(gFriends.id)) {
							gArrayFriendsSelect.remove(i);
						}
					}
				}
			} else {

				gArrayFriendsSelect.add(gFriends);
				gFriends.is_selected = true;
				BBUtil.setImageResource(row.imgCheckbox, R.drawable.bz_icon_friend_pick, this.getApplicationContext());
			}

			// In single-choice modes other rows' checkboxes changed too, so the whole list is
			// redrawn. Other modes only touched the tapped row's icon above.
			if (gPAGE_MODE == 25 || gPostData.gPAGE_MODE == 25
					|| gPAGE_MODE == 28 || gPostData.gPAGE_MODE == 28) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gAdapterFriendSearch.notifyDataSetChanged();
					}
				});
			}

		} catch (Exception ex) {

			showToast("Error: " + ex.getMessage());

		}

	}

	/**
	 * The photo menu lists gallery and camera except in modes 29, 25 and 28. In those modes it
	 * opens with only the "Post photo" title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		menu.clear();
		menu.setHeaderTitle("Post photo");

		if (gPAGE_MODE != 29 && gPostData.gPAGE_MODE != 29
				&& gPAGE_MODE != 25 && gPostData.gPAGE_MODE != 25
				&& gPAGE_MODE != 28 && gPostData.gPAGE_MODE != 28) {
			menu.add(0, MENU_BrowseImage, MENU_BrowseImage, "Choose From Gallery");
			menu.add(0, MENU_TakePhoto, MENU_TakePhoto, "Take Photo");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// resulet becomes false only when the camera target file cannot be made. gModeMedia is 12
		// unless a capture actually starts.
		boolean resulet = true;
		// 12 = browse image, 11 = take photo
		gPostData.gModeMedia = 12;

		Intent intent;
		switch (item.getItemId()) {

		case MENU_BrowseImage:
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, RC_BrowseImage);
			gPostData.gModeMedia = 12;
			break;
		case MENU_TakePhoto:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			gFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			// A null URI means getOutputMediaFile could not make the Pictures folder or hit an
			// exception, usually with no external storage present.
			if (gFileUri == null || gFileUri.equals("")) {
				showToast("Please check your memory card.");
				resulet = false;
			} else {
				/* set resources media */
				gPostData.gPhotoUri = gFileUri;
				gPostData.gMediaFile = mediaFile;
				gPostData.gPath = path;

				intent.putExtra(MediaStore.EXTRA_OUTPUT, gFileUri);
				startActivityForResult(intent, RC_TakePhoto);
				gPostData.gModeMedia = 11;
			}
			break;
		}
		return resulet;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		uiHelper.onActivityResult(requestCode, resultCode, intent);

		// Gallery pick: the content URI is resolved to a file path through the DATA column. When
		// that column or row is missing, filePath stays null, decoding fails, and the user is
		// asked to pick another picture.
		if (resultCode == RESULT_OK && requestCode == RC_BrowseImage) {

			// region>>>>> get data image gallery>>>>>
			gPostData.gPhotoUri = intent.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(gPostData.gPhotoUri, filePathColumn, null, null, null);
			String filePath = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) filePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			// region>>>>> get data image gallery>>>>>

			Bitmap bmp = Utils.showImage(filePath);
			if (bmp == null) {
				showToast("You can not post this picture, try to select another picture.");
			} else {
				if (gPostData != null && gPostData.gBitmapImage != null) {
					if (gPostData.gBitmapImage.isRecycled())
						gPostData.gBitmapImage.recycle();
					gPostData.gBitmapImage = null;
				}
				gPostData.gBitmapImage = bmp;
				if (gImgAttachImage != null)
					gImgAttachImage.setImageBitmap(null);
				gImgAttachImage.setImageBitmap(bmp);

				if (bmp != null && bmp.isRecycled())
					bmp.recycle();

				// The delete button appears only after a picture was decoded and shown.
				gBtnDeletePostIcon.setVisibility(View.VISIBLE);
			}

		} else if (resultCode == RESULT_OK && requestCode == RC_TakePhoto) {

			// Camera result: decodes the file whose path was stored in gPostData before capture.
			// If decoding fails the previous bitmap reference is dropped, so doPost sees no photo.
			LibUserLogin.IS_ADMIN(getApplicationContext());

			Bitmap mBitmap = Utils.showImage(gPostData.gPath);
			if (mBitmap != null) {

				LibUserLogin.IS_ADMIN(getApplicationContext());
				if (gPostData != null && gPostData.gBitmapImage != null) {
					if (gPostData.gBitmapImage.isRecycled())
						gPostData.gBitmapImage.recycle();
					gPostData.gBitmapImage = null;
				}
				gPostData.gBitmapImage = mBitmap;
				if (gImgAttachImage != null)
					gImgAttachImage.setImageBitmap(null);
				gImgAttachImage.setImageBitmap(mBitmap);

				if (mBitmap != null && mBitmap.isRecycled())
					mBitmap.recycle();

				gBtnDeletePostIcon.setVisibility(View.VISIBLE);
			} else {
				LibUserLogin.IS_ADMIN(getApplicationContext());
				if (gPostData != null && gPostData.gBitmapImage != null) {
					if (gPostData.gBitmapImage.isRecycled())
						gPostData.gBitmapImage.recycle();
					gPostData.gBitmapImage = null;
				}
			}

		} else if (resultCode == RESULT_OK && requestCode == RC_SELECT_PLACES) {
			// The place picker returns a Place whose name is shown after the check-in label.
			// doPost and the wall saver test that label text to decide whether the post is a
			// check-in.
			gPlaceNewDetail = (Place) intent.getSerializableExtra("placeNewDetail");

			if (gPlaceNewDetail != null) {
				gTvCheckin.setText(getString(R.string.post_label_1) + " " + gPlaceNewDetail.name);
			}
		} else if (resultCode == RESULT_OK && requestCode == RC_STICKER) {
			// A sticker path is handled like a camera file: it becomes gPostData.gPath, which a
			// recreation can decode again, and its bitmap becomes the attached image.
			String path_sticker = intent.getStringExtra("path_sticker");

			if (path_sticker != null) {
				gPostData.gPath = path_sticker;
				Bitmap bitmap_sticker = Utils.showImage(gPostData.gPath);

				if (bitmap_sticker != null) {

					if (gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled())
							gPostData.gBitmapImage.recycle();
						gPostData.gBitmapImage = null;
					}
					gPostData.gBitmapImage = bitmap_sticker;

					if (gImgAttachImage != null)
						gImgAttachImage.setImageBitmap(null);
					gImgAttachImage.setImageBitmap(bitmap_sticker);

					if (bitmap_sticker != null && bitmap_sticker.isRecycled())
						bitmap_sticker.recycle();

				} else {
					if (gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled())
							gPostData.gBitmapImage.recycle();
						gPostData.gBitmapImage = null;
					}
				}

			}
		} else if (resultCode == RESULT_OK && requestCode == RC_PERMISSIONS_PUBLISH_LOAD_BzBs) {

		} else if (requestCode == RC_PERMISSIONS_PUBLISH_LOAD_BzBs) {

			finish();
		} else if (resultCode == RESULT_OK && requestCode == RC_PERMISSIONS_PUBLISH_POST_BzBs) {

			// Back from the publish permission dialog started by doPost: when the open session now
			// holds every required permission, doPost runs again. Otherwise a permission failure
			// toast is shown.
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				// Get the user's current permissions
				List<String> permissions = session.getPermissions();
				if (permissions.containsAll(PERMISSIONS_PUBLISH_BzBs)) {
					// We have the permission already - proceed
					doPost(null);
				} else {
					// We must have canceled the permission request
					showToast(this.getString(R.string.facebook_rq_permission_fail));
				}
			}
		}
	}

	/**
	 * Only gPostData and the Facebook helper state are saved. Mode, place, campaigns, share
	 * strings and selected friends are read again from the launching intent by initialParam.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		uiHelper.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("gPostData", gPostData);
	}

	/**
	 * Replaces the gPostData built by initialParam. That is why initialParam's intent values for
	 * uid, name and type do not survive a recreation unless they were also in the saved copy.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {

		gPostData = (PostData) savedInstanceState.getSerializable("gPostData");
	}

	@Override
	protected void onResumeFragments() {

		super.onResumeFragments();
		Session session = Session.getActiveSession();

		if (session != null) {
			session.isOpened();
		}
	}

	/**
	 * Cancels the pending HttpCall GET, closes the image cache, drops the attached bitmap, ends
	 * the Facebook helper, and unbinds the view tree under layout_main.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		HttpCall.RQ_GET2_CANCEL();
		mImageFetcher.closeCache();
		Cleanup();
		uiHelper.onDestroy();
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	/**
	 * Drops the reference to the attached bitmap so it is no longer held by gPostData.
	 */
	private void Cleanup() {
		// region>>>>> cleaning object bitmap >>>>>
		if (gPostData != null && gPostData.gBitmapImage != null) {
			if (gPostData.gBitmapImage.isRecycled())
				gPostData.gBitmapImage.recycle();
			gPostData.gBitmapImage = null;
		}
		// region>>>>> cleaning object bitmap >>>>>
	}

	/**
	 * Reads every launch extra into fields and gPostData. Each read has its own try, so a missing
	 * or mistyped extra leaves only that field null and the rest still load.
	 */
	private void initialParam() {
		Intent intent = getIntent();

		// region>>>>> get param communicate from another activity >>>>>
		gPAGE_MODE = intent.getIntExtra("PAGE_MODE", 21);

		try {
			gPlaceNewDetail = (Place) getIntent().getSerializableExtra("placeNewDetail");
		} catch (Exception ex) {
			gPlaceNewDetail = null;
		}

		try {
			gCampaignView = (Campaign) getIntent().getSerializableExtra("campaign");
		} catch (Exception ex) {
			gCampaignView = null;
		}

		try {
			// This runs before restoreInstanceState, so on recreation the restored copy replaces
			// a postData extra in the launching intent.
			PostData postdata = (PostData) getIntent().getSerializableExtra("postData");
			if (postdata != null)
				gPostData = postdata;
		} catch (Exception ex) {
		}

		// A caller may pass friends already chosen. initialDataWithLayout then shows them through
		// returnRes in modes 21, 22 and 26.
		try {
			ArrayList<Friend> arryFriend = (ArrayList<Friend>) getIntent().getSerializableExtra("arrayFriends");
			if (arryFriend != null)
				gArrayFriendsSelect = arryFriend;
		} catch (Exception ex) {
		}

		// A null uid makes equals throw, and the catch stores null. Under theme 1 the uid
		// "sponsor" is replaced with a fixed numeric id, so the savers can build a numeric "/feed"
		// or "/photos" path from it.
		try {
			gPostData.gUID = intent.getStringExtra("uid");
			if (ThemesUtil.gTheme == 1 && gPostData.gUID.equals("sponsor"))
				gPostData.gUID = "343704115691620";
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

		// region>>>>> SHARED FB>>>>>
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

		try {
			gShareCampaign = (Campaign) intent.getSerializableExtra("share_campaign");
		} catch (Exception ex) {
			gShareCampaign = null;
		}
		// region>>>>> SHARED FB>>>>>

		// region>>>>> get param communicate from another activity >>>>>

	}

	/**
	 * Finds and styles every view and wires the scroll, rating, spinner and list listeners. Later
	 * steps assume it has run, because initialDataWithLayout, doPost and the listeners all use
	 * these fields.
	 */
	private void initialLayout() {
		// region>>>>> calculate device screen size >>>>>
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		gScreenWidth = metrics.widthPixels;

		// region>>>>> calculate device screen size >>>>>
		try {
			gTvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if (gTvPageHeader != null) {
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				gTvPageHeader.setTypeface(font);
			}
		} catch (Exception ex) {

		}

		gImgAttachImage = (ImageView) findViewById(R.idPost.imgPostIcon);
		gLayoutKeyboardIcon = (LinearLayout) findViewById(R.idPost.layoutKeyboardIcon);
		gTvPost = (TextView) findViewById(R.idPost.tvPost);
		gEtPost = (EditText) findViewById(R.idPost.etTextPost);
		gEtTextSearch = (EditText) findViewById(R.idWallPostFriendList.etTextSearch);
		gLayoutPost = (RelativeLayout) findViewById(R.idPost.layoutPost);
		gLayoutPostToReview = (RelativeLayout) findViewById(R.idPost.layoutPostToReview);
		gTvPostToReview = (TextView) findViewById(R.idPost.tvPostToReview);
		gLayoutRating = (RelativeLayout) findViewById(R.idPost.layoutRating);
		gLayoutWithFriends = (RelativeLayout) findViewById(R.idPost.layoutWithFriends);
		gLayoutReviewStart = (RelativeLayout) findViewById(R.idPost.layoutReviewStart);
		gLayoutMenuSlide = (RelativeLayout) findViewById(R.idPost.layoutMenuSlide);
		gLayoutCheckIn = (RelativeLayout) findViewById(R.idPost.LayoutCheckIn);
		gTvCheckin = (TextView) findViewById(R.idPost.tvCheckIn);
		gChkPostToReview = (CheckBox) findViewById(R.idPost.chkPostToReview);
		gRatingBarPostToReview = (RatingBar) findViewById(R.idPost.ratingBarPostToReview);
		gFriendsList = (ListView) findViewById(R.idWallPostFriendList.listFriends);
		gTvWithFriend = (TextView) findViewById(R.idPost.tvWithFriend);
		gGridFriends = (GridView) findViewById(R.idPost.gridFriends);
		gRating_Bar = (RatingBar) findViewById(R.idPost.ratingBar1);
		gStarReview1 = (ImageView) findViewById(R.idPost.starReview1);
		gStarReview2 = (ImageView) findViewById(R.idPost.starReview2);
		gStarReview3 = (ImageView) findViewById(R.idPost.starReview3);
		gStarReview4 = (ImageView) findViewById(R.idPost.starReview4);
		gStarReview5 = (ImageView) findViewById(R.idPost.starReview5);

		// region>>>>> find button sticker,back,with friend,post >>>>>
		gBtnSticker = (Button) findViewById(R.idPost.btnSticker);
		gBtnWithFriend = (Button) findViewById(R.idPost.btnWithFriend);
		gBtnCheckIn = (Button) findViewById(R.idPost.btnCheckIn);
		gBtnDeletePostIcon = (Button) findViewById(R.idPost.btnDeletePostIcon);
		contentImage = (RelativeLayout) findViewById(R.id.contentImage);
		contentSticker = (RelativeLayout) findViewById(R.id.contentSticker);
		pagerSticker = (ViewPager) findViewById(R.id.pagerSticker);
		gridStickerSet = (HorizontalListView) findViewById(R.id.gridStickerSet);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		gBtnSelectPhoto = (ImageView) findViewById(R.idPost.btnSelectPhoto);

		// region>>>>> back button pressed >>>>>
		RelativeLayout layoutBackButton = (RelativeLayout) findViewById(R.id.layoutBackButton);
		layoutBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.bz_enter_from_left, R.anim.bz_exit_out_right);
			}
		});

		TextView tvShareHeader = (TextView) findViewById(R.id.tvShareHeader);
		TextView tvShareVia = (TextView) findViewById(R.id.tvShareVia);
		TextView tvShareDetail = (TextView) findViewById(R.id.tvShareDetail);
		tvShareHeader.setTypeface(gFontDefault);
		tvShareVia.setTypeface(gFontDefault);
		tvShareDetail.setTypeface(gFontDefault);

		gTvPost.setTypeface(gFontDefaultHeader);
		gEtPost.setTypeface(gFontDefault);

		// Inflated once and reused, so removeFooterView and addFooterView always work on the same
		// view.
		gFooterListView = getLayoutInflater().inflate(R.layout.bz_wall_list_footer, null);

		// region>>>>> lazy loading friend list >>>>>

		gFriendsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && gFriendsList.getFooterViewsCount() > 0) {
					try {
						Runnable returnRes = new Runnable() {

							public void run() {
								getRankFriend(gEtTextSearch.getText().toString(), true);
							}
						};
						gHandler.post(returnRes);
						gFriendsList.removeFooterView(gFooterListView);

					} catch (Exception ex) {
						LogUtil.LogI("buzzebees.friend", "Error While Load More Wall Stream...:" + ex.getMessage());
					}
				}
			}
		});
		// region>>>>> lazy loading friend list >>>>>

		// region>>>>> custom spinner >>>>>
		gTvShareWithFriend = (TextView) findViewById(R.idPost.tvShareWithFriend);
		gSpinnerShare = (Spinner) findViewById(R.idPost.spinnerShare);
		// The spinner gets a single own-timeline entry, so CustomOnItemSelectedListener receives
		// that text when it is selected and sets gUID to "me()".
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.post_to_on_your_own_timeline));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gSpinnerShare.setAdapter(dataAdapter);

		gSpinnerShare.setOnItemSelectedListener(new CustomOnItemSelectedListener());

		// region>>>>> custom spinner >>>>>

		// region>>>>> event on rating bar in post to review menu>>>>>
		gRatingBarPostToReview.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				gRating_PostToReview = String.valueOf(rating);
			}
		});
		// region>>>>> event on rating bar in post to review menu>>>>>

		// region>>>>> event on rating bar in popup box of share view >>>>>
		gRating_Bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				gRating = String.valueOf(rating);
			}
		});
		// region>>>>> event on rating bar in popup box share view >>>>>

		gFriendsList.setOnItemClickListener(this);

		// Starts the friend counter at zero. returnRes rewrites it once friends are chosen.
		gTvWithFriend.setText("\t" + 0 + " " + getString(R.string.post_label_2));

		layoutSharedPreview = (RelativeLayout) findViewById(R.idPost.layoutSharedPreview);
		imgSharedPreviewPhoto = (ImageView) findViewById(R.idPost.imgSharedPreviewPhoto);
		tvSharedPreviewHeader = (TextView) findViewById(R.idPost.tvSharedPreviewHeader);
		tvSharedPreviewDetail = (TextView) findViewById(R.idPost.tvSharedPreviewDetail);

		tvSharedPreviewHeader.setTypeface(gFontDefault);
		tvSharedPreviewDetail.setTypeface(gFontDefault);

		getProfilePicture();

	}

	/**
	 * Shows or hides controls and fills texts for the current mode. The else-if chain takes the
	 * first match and tests 21 first, so a launch without a PAGE_MODE extra (defaulting to 21)
	 * gets the wall layout even if gPostData.gPAGE_MODE names another mode.
	 */
	private void initialDataWithLayout() {

		if (gPAGE_MODE == 21 || gPostData.gPAGE_MODE == 21) {
			gSpinnerShare.setVisibility(View.GONE);
			gImgAttachImage.setVisibility(View.VISIBLE);
			gLayoutCheckIn.setVisibility(View.VISIBLE);
			gLayoutReviewStart.setVisibility(View.GONE);
			gTvPostToReview.setVisibility(View.GONE);
			gLayoutPostToReview.setVisibility(View.GONE);
			gBtnWithFriend.setVisibility(View.VISIBLE);
			gBtnCheckIn.setVisibility(View.VISIBLE);
			gBtnSticker.setVisibility(View.VISIBLE);
			layoutSharedPreview.setVisibility(View.GONE);
			gBtnSelectPhoto.setVisibility(View.VISIBLE);

			if (gPlaceNewDetail != null) {
				gTvCheckin.setText(getString(R.string.post_label_1) + " " + gPlaceNewDetail.name);
			}

			// Friends passed in the intent are drawn into the grid and counter right away.
			if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0) {
				runOnUiThread(returnRes);
			}

			// A "group" target hides friend tagging and check-in. When gUserType is null, equals
			// throws and the catch leaves the visibilities set above.
			try {
				if (gPostData.gUserType.equals("group")) {
					gBtnWithFriend.setVisibility(View.GONE);
					gLayoutWithFriends.setVisibility(View.GONE);
					gBtnCheckIn.setVisibility(View.GONE);
				} else {
					gBtnWithFriend.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {

			}

			// region>>>>> check if bundle data was recieved from activity or not
			// >>>>>
			if (gPostData != null) {
				// The header depends on whether the post goes to the user's own wall ("me()") or
				// to another id.
				if ("me()".equals(gPostData.gUID)) {
					gTvPageHeader.setText(" " + getString(R.string.post_header_1) + " ");
				} else {
					gTvPageHeader.setText(" " + getString(R.string.post_header_2) + " ");
				}
				// show message from bundle data
				gEtPost.setText(gPostData.gMessage);
			}
			// region>>>>> check if bundle data comming EOF >>>>>

		} else if (gPAGE_MODE == 29 || gPostData.gPAGE_MODE == 29) {

			gSpinnerShare.setVisibility(View.GONE);
			gImgAttachImage.setVisibility(View.VISIBLE);
			gLayoutCheckIn.setVisibility(View.GONE);
			gLayoutReviewStart.setVisibility(View.GONE);
			gTvPostToReview.setVisibility(View.GONE);
			gLayoutPostToReview.setVisibility(View.GONE);
			gBtnWithFriend.setVisibility(View.GONE);
			gBtnCheckIn.setVisibility(View.GONE);
			gBtnSticker.setVisibility(View.VISIBLE);
			layoutSharedPreview.setVisibility(View.GONE);
			gBtnSelectPhoto.setVisibility(View.GONE);

			// Mode 29 is a sticker picker, so the sticker panel opens at once and the soft
			// keyboard stays hidden.
			doKeyboardIcon(null);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if (gPostData != null) {
				gTvPageHeader.setText(" " + getString(R.string.post_header_3) + " ");
				// show message from bundle data
				gEtPost.setText(gPostData.gMessage);
			}

		} else if (gPAGE_MODE == 24 || gPostData.gPAGE_MODE == 24) {
			gTvPageHeader.setText(" " + getString(R.string.post_header_4) + " ");
			gSpinnerShare.setVisibility(View.GONE);
			gImgAttachImage.setVisibility(View.VISIBLE);
			gLayoutCheckIn.setVisibility(View.VISIBLE);
			gLayoutWithFriends.setVisibility(View.GONE);
			gLayoutReviewStart.setVisibility(View.GONE);
			gTvPostToReview.setVisibility(View.GONE);
			gLayoutPostToReview.setVisibility(View.GONE);
			gBtnWithFriend.setVisibility(View.GONE);
			gBtnCheckIn.setVisibility(View.VISIBLE);
			gBtnSticker.setVisibility(View.GONE);
			layoutSharedPreview.setVisibility(View.GONE);
			gBtnSelectPhoto.setVisibility(View.VISIBLE);

			if (gPlaceNewDetail != null) {
				gTvCheckin.setText(getString(R.string.post_label_1) + " " + gPlaceNewDetail.name);
			}

			// A rating already in gPostData is copied into gRating, then drawn both as star icons
			// and on the rating bar, so either review view shows it.
			if (gPostData != null) {
				gEtPost.setText(gPostData.gMessage);
				if (gPostData.gRating != null && !gPostData.gRating.equals("")) {
					gRating = gPostData.gRating;
					reviewStartInExpanded();
					reviewStartExpanded();
				}
			}

		} else if (gPAGE_MODE == 23 || gPostData.gPAGE_MODE == 23) {
			gTvPageHeader.setText(" " + getString(R.string.post_header_5) + " ");
			gSpinnerShare.setVisibility(View.GONE);
			gImgAttachImage.setVisibility(View.VISIBLE);
			gLayoutCheckIn.setVisibility(View.VISIBLE);
			gLayoutWithFriends.setVisibility(View.GONE);
			gLayoutReviewStart.setVisibility(View.GONE);
			gTvPostToReview.setVisibility(View.GONE);
			gLayoutPostToReview.setVisibility(View.GONE);
			gBtnWithFriend.setVisibility(View.GONE);
			gBtnCheckIn.setVisibility(View.VISIBLE);
			gBtnSticker.setVisibility(View.GONE);
			layoutSharedPreview.setVisibility(View.GONE);
			gBtnSelectPhoto.setVisibility(View.VISIBLE);

			if (gPlaceNewDetail != null) {
				gTvCheckin.setText(getString(R.string.post_label_1) + " " + gPlaceNewDetail.name);
			}

			if (gPostData != null) {
				gEtPost.setText(gPostData.gMessage);
				if (gPostData.gRating != null && !gPostData.gRating.equals("")) {
					gRating = gPostData.gRating;
					reviewStartInExpanded();
					reviewStartExpanded();
				}
			}

		} else if (gPAGE_MODE == 22 || gPostData.gPAGE_MODE == 22) {

			gTvPageHeader.setText(" " + getString(R.string.post_header_6) + " ");
			gSpinnerShare.setVisibility(View.GONE);
			gImgAttachImage.setVisibility(View.VISIBLE);
			gLayoutCheckIn.setVisibility(View.VISIBLE);
			gLayoutWithFriends.setVisibility(View.VISIBLE);
			gLayoutReviewStart.setVisibility(View.GONE);
			gTvPostToReview.setVisibility(View.VISIBLE);
			gLayoutPostToReview.setVisibility(View.VISIBLE);
			gBtnWithFriend.setVisibility(View.VISIBLE);
			gBtnCheckIn.setVisibility(View.VISIBLE);
			gBtnSticker.setVisibility(View.GONE);
			layoutSharedPreview.setVisibility(View.GONE);
			gBtnSelectPhoto.setVisibility(View.VISIBLE);

			if (gPlaceNewDetail != null) {
				gTvCheckin.setText(getString(R.string.post_label_1) + " " + gPlaceNewDetail.name);
			}

			if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0) {
				runOnUiThread(returnRes);
			}

			if (gPostData != null) {
				gEtPost.setText(gPostData.gMessage);
			}

		} else if (gPAGE_MODE == 26 || gPostData.gPAGE_MODE == 26) {

			gTvPageHeader.setText(" " + getString(R.string.post_header_7) + " ");
			gEtPost.setHint(getString(R.string.post_hint_textbox_post_1));
			gSpinnerShare.setVisibility(View.GONE);
			gImgAttachImage.setVisibility(View.GONE);
			gLayoutCheckIn.setVisibility(View.GONE);
			gLayoutWithFriends.setVisibility(View.VISIBLE);
			gLayoutReviewStart.setVisibility(View.GONE);
			gTvPostToReview.setVisibility(View.GONE);
			gLayoutPostToReview.setVisibility(View.GONE);
			gBtnWithFriend.setVisibility(View.VISIBLE);
			gBtnCheckIn.setVisibility(View.GONE);
			gBtnSticker.setVisibility(View.GONE);
			layoutSharedPreview.setVisibility(View.GONE);
			gBtnSelectPhoto.setVisibility(View.GONE);

			if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0) {
				runOnUiThread(returnRes);
			}

			if (gPostData != null) {
				gEtPost.setText(gPostData.gMessage);
			}

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} else if (gPAGE_MODE == 25 || gPostData.gPAGE_MODE == 25) {

			gTvPageHeader.setText(" " + getString(R.string.post_header_8) + " ");
			gEtPost.setHint(getString(R.string.post_hint_textbox_post_2));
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
			gBtnSelectPhoto.setVisibility(View.GONE);

			if (gPostData != null && gPostData.gMessage != null && !gPostData.gMessage.equals("")) {
				gEtPost.setText(gPostData.gMessage);
			}

			if (gShareSrcPicture != null && !gShareSrcPicture.equals("")) {
				mImageFetcher.loadImage(gShareSrcPicture, imgSharedPreviewPhoto, null, R.drawable.t1_1, false);
				imgSharedPreviewPhoto.setVisibility(View.VISIBLE);
			} else {
				imgSharedPreviewPhoto.setVisibility(View.GONE);
			}
			tvSharedPreviewHeader.setText(gShareSrcHeader);
			tvSharedPreviewDetail.setText(gShareSrcMessage);

		} else if (gPAGE_MODE == 28 || gPostData.gPAGE_MODE == 28) {

			gTvPageHeader.setText(" " + getString(R.string.post_header_8) + " ");
			gEtPost.setHint(getString(R.string.post_hint_textbox_post_2));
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
			gBtnSelectPhoto.setVisibility(View.GONE);

			if (gPostData != null && gPostData.gMessage != null && !gPostData.gMessage.equals("")) {
				gEtPost.setText(gPostData.gMessage);
			}

			if (gShareCampaign != null) {

				String img_url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + gShareCampaign.ID
						+ "/picture?modifydate=" + gShareCampaign.ModifyDate;
				mImageFetcher.loadImage(img_url, imgSharedPreviewPhoto, null, R.drawable.t1_1, false);

				tvSharedPreviewHeader.setText(gShareCampaign.AgencyName);
				tvSharedPreviewDetail.setText(gShareCampaign.Detail);

			}

		}

		// In both share modes an intent that carries shareHeader fills a separate share card and
		// hides layoutCommand. Picture, via text and detail are each hidden when absent, and
		// without a header the card stays hidden.
		if (gPAGE_MODE == 28 || gPostData.gPAGE_MODE == 28
				|| gPAGE_MODE == 25 || gPostData.gPAGE_MODE == 25) {
			String sharePicture = getIntent().getStringExtra("sharePicture");
			String shareHeader = getIntent().getStringExtra("shareHeader");
			String shareVia = getIntent().getStringExtra("shareVia");
			String shareDetail = getIntent().getStringExtra("shareDetail");

			LinearLayout contentShare = (LinearLayout) findViewById(R.id.contentShare);
			RelativeLayout layoutCommand = (RelativeLayout) findViewById(R.idPost.layoutCommand);

			if (shareHeader != null && !shareHeader.equals("")) {
				ImageView ivSharePicture = (ImageView) findViewById(R.id.ivSharePicture);
				TextView tvShareHeader = (TextView) findViewById(R.id.tvShareHeader);
				TextView tvShareVia = (TextView) findViewById(R.id.tvShareVia);
				TextView tvShareDetail = (TextView) findViewById(R.id.tvShareDetail);

				if (sharePicture != null && !sharePicture.equals("")) {
					mImageFetcher.loadImage(sharePicture, ivSharePicture, null, R.drawable.t1_1, false);
				} else {
					ivSharePicture.setVisibility(View.GONE);
				}
				tvShareHeader.setText(shareHeader.trim());

				if (shareVia != null && !shareVia.equals("")) {
					tvShareVia.setText(shareVia.trim());
				} else {
					tvShareVia.setVisibility(View.GONE);
				}

				if (shareDetail != null && !shareDetail.equals("")) {
					tvShareDetail.setText(shareDetail.trim());
				} else {
					tvShareDetail.setVisibility(View.GONE);
				}

				contentShare.setVisibility(View.VISIBLE);
				layoutCommand.setVisibility(View.GONE);
			} else {
				contentShare.setVisibility(View.GONE);
			}

		}

	}

	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type) {
		Uri resulet = null;
		File file = getOutputMediaFile(type);
		if (file != null)
			resulet = Uri.fromFile(file);
		return resulet;
	}

	/**
	 * Create a File for saving an image or video
	 */
	private static File getOutputMediaFile(int type) {
		File resulet = null;

		try {

			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"BuzzeBees");

			// Create the storage directory if it does not exist
			if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {

				// Create a media file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				if (type == MEDIA_TYPE_IMAGE) {
					path = mediaStorageDir.getPath() + File.separator + "BB_IMG_" + timeStamp + ".jpg";
					mediaFile = new File(mediaStorageDir.getPath() + File.separator + "BB_IMG_" + timeStamp + ".jpg");
				} else if (type == MEDIA_TYPE_VIDEO) {
					mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
				} else {
					return resulet;
				}
				resulet = mediaFile;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resulet;
	}

	/**
	 * Marks only the tapped panel button as selected, so photo and sticker show as mutually
	 * exclusive.
	 */
	private void selecetItems(View view) {
		gBtnSticker.setSelected(false);
		gBtnSelectPhoto.setSelected(false);
		if (view.getId() == R.idPost.btnSelectPhoto) {
			gBtnSelectPhoto.setSelected(true);
		} else if (view.getId() == R.idPost.btnSticker) {
			gBtnSticker.setSelected(true);
		}
	}

	/**
	 * The work is posted with zero delay, so it runs after the current click finishes. Fan-page
	 * targets ("page", any case) cannot get photos, so only a toast is shown; otherwise the photo
	 * context menu opens and the keyboard closes.
	 */
	public void doAttachImage(final View view) {
		gHandler.postDelayed(new Runnable() {
			public void run() {
				contentImage.setVisibility(View.VISIBLE);
				contentSticker.setVisibility(View.GONE);
				if ((gPostData.gUserType != null) && (gPostData.gUserType.toLowerCase().equals("page"))) {
					showToast("You can not post photo on fan page.");

				} else {
					registerForContextMenu(view);// attach picture
					openContextMenu(view);
					// hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(gEtPost.getWindowToken(), 0);

				}
			}
		}, 0);

		selecetItems(view);
	}

	/**
	 * Opens the sticker panel with a tab strip of sets and one pager page per set. The adapters
	 * are rebuilt on each call from the shared sticker set list, and tapping a tab moves the pager
	 * to that set. A null view means the call came from code, so no button is marked selected.
	 */
	public void doKeyboardIcon(View view) {
		gHandler.postDelayed(new Runnable() {
			public void run() {
				contentImage.setVisibility(View.GONE);
				contentSticker.setVisibility(View.VISIBLE);
				KeyboardStickerSetAdapter adapterStickerSet = new KeyboardStickerSetAdapter(PostActivity.this, StickerUtil.STICKER_SETS(getApplicationContext()), mImageFetcher);
				gridStickerSet.setAdapter(adapterStickerSet);

				pagerSticker.setAdapter(new StickerAdapter(getApplicationContext(), StickerUtil.STICKER_SETS(getApplicationContext())));
				// The offscreen limit equals the number of sets, so every page stays created.
				// StickerAdapter.destroyItem does nothing, so pages must never be removed by the
				// pager.
				pagerSticker.setOffscreenPageLimit(StickerUtil.STICKER_SETS(getApplicationContext()).size());
				gridStickerSet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						pagerSticker.setCurrentItem(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				pagerSticker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Highlights the tab of the shown page by child index, which matches the
						// set position while every tab is laid out.
						for (int i = 0; i < gridStickerSet.getChildCount(); i++)
							gridStickerSet.getChildAt(i).setSelected(false);
						gridStickerSet.getChildAt(position).setSelected(true);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

				// The tab strip is sized to 48dp per set and 72dp tall. Example: 5 sets at density
				// 2.0 give 5 x 96 = 480 px wide and 144 px high.
				FrameLayout.LayoutParams paramsHori = new FrameLayout.LayoutParams(StickerUtil.STICKER_SETS(getApplicationContext()).size() * GetPixelFromDips(48.0f), GetPixelFromDips(72.0f));
				gridStickerSet.setLayoutParams(paramsHori);

				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(gEtPost.getWindowToken(), 0);

			}
		}, 0);
		if (view != null) {
			selecetItems(view);
		}
	}

	/**
	 * Posting entry point. When an open Facebook session lacks any publish permission, it asks for
	 * them with code 102 and returns, and onActivityResult calls doPost again once they are
	 * granted. With no session, or a closed one, it goes straight to validation.
	 */
	public void doPost(View v) {

		Session session = Session.getActiveSession();
		if (session != null) {

			if (session.isOpened()) {
				// Get the list of permissions
				List<String> permissions = session.getPermissions();
				for (int i = 0; i < permissions.size(); i++) {
					Log.i(LOGCAT, "permission=" + permissions.get(i));
				}
				if (!permissions.containsAll(PERMISSIONS_PUBLISH_BzBs)) {
					requestPublishPermissions(session, RC_PERMISSIONS_PUBLISH_POST_BzBs);
					return;
				}
			}

		}

		// region>validate input of each mode>
		if (gPAGE_MODE != 25 && gPostData.gPAGE_MODE != 25) {
			if (gPAGE_MODE == 21 || gPostData.gPAGE_MODE == 21) {

				// Mode 21 requires a message whenever no photo is attached, with or without a
				// check-in. Photo plus check-in, or photo alone, passes with an empty message. A
				// sticker alone does not count as a photo here.
				if ((gTvCheckin.getText().toString().length() == 0) || (gPostData.gBitmapImage == null)) {
					if ((gTvCheckin.getText().toString().length() != 0)) {
						if (gEtPost.getText().toString().trim().trim().length() == 0) {
							showToast("Please enter a message.");
							return;
						}
					} else if (gPostData.gBitmapImage == null) {

						if (gEtPost == null || gEtPost.getText().toString().trim().equals("")) {
							showToast("Please enter a message.");
							return;
						}
					}
				}

			} else if (gPAGE_MODE == 29 || gPostData.gPAGE_MODE == 29) {

				// Mode 29 needs a sticker, which StickerAdapter stores as the tag of
				// gImgAttachImage.
				if (gImgAttachImage.getTag() == null) {
					showToast("Please select sticker.");
					return;
				}

			} else if (gPAGE_MODE == 26 || gPostData.gPAGE_MODE == 26) {

				// Mode 26 invites between 1 and 10 friends, counted from the grid copy that
				// returnRes builds.
				if (gArrayFriendsGrid != null && gArrayFriendsGrid.size() > 0) {

					if (gArrayFriendsGrid.size() > 10) {
						showToast("Can not invite friend more than 10 friends.");
						return;
					}
				} else {

					showToast("Please select your friend.");
					return;
				}

			} else if (gPAGE_MODE == 22 || gPostData.gPAGE_MODE == 22) {

				if (gPlaceNewDetail == null) {
					return;
				}

			} else if (gPAGE_MODE == 24 || gPostData.gPAGE_MODE == 24) {

				if (gCampaignView == null) {
					return;
				}

				if (gEtPost.getText().toString().trim().trim().length() == 0) {
					showToast("Please enter a message.");
					return;
				}

			} else if (gPAGE_MODE == 23 || gPostData.gPAGE_MODE == 23) {

				if (gPlaceNewDetail == null) {
					return;
				}

				if (gEtPost.getText().toString().trim().trim().length() == 0) {
					showToast("Please enter a message.");
					return;
				}

			}
		} else {
			// Share mode 25 compares the spinner text with the literal "On a friend's timeline".
			// When it matches and no friend is picked, a dialog asks for one.
			if (gSpinnerShare.getSelectedItem().toString().equals("On a friend's timeline")) {
				if (gArrayFriendsSelect == null || gArrayFriendsSelect.size() == 0) {
					showDialogSelectFriend();
					return;
				}
			}
		}

		// Applies to modes that show the check-in controls: once gArrayFriendsSelect holds anyone,
		// a non-empty check-in label is required before anything is saved.
		if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0) {
			if (gLayoutCheckIn.getVisibility() == View.VISIBLE && gTvCheckin.getText().toString().length() == 0) {
				showToast("Please select place to checkin.");
				return;
			}
		}

		// hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(gEtPost.getWindowToken(), 0);

		// Mode 21 queues the wall post, returns RESULT_OK and finishes. The toast goes through
		// gHandler, so it is posted after finish is requested.
		if (gPAGE_MODE == 21 || gPostData.gPAGE_MODE == 21) {
			saveDataForENUM_MODE_PAGE_POST_FROM_WALL();
			Uri uri = Uri.parse("content://someURI");
			Intent intent = new Intent(null, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(RESULT_OK, intent);
			finish();

			showToast(getString(R.string.post_async_message));

		} else if (gPAGE_MODE == 29 || gPostData.gPAGE_MODE == 29) {

			Uri uri = Uri.parse("content://someURI");
			Intent intent = new Intent(null, uri);
			intent.putExtra("Sticker", (Sticker) gImgAttachImage.getTag());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(RESULT_OK, intent);
			finish();

		} else if (gPAGE_MODE == 22 || gPostData.gPAGE_MODE == 22) {

			// The place review saver drops gPostData.gBitmapImage in its finally block. The bitmap
			// is kept in a local and put back so the wall post that follows still has the photo.
			if (gChkPostToReview.isChecked()) {
				Bitmap reviewBitmap = gPostData.gBitmapImage;
				saveDataForENUM_MODE_PAGE_POST_FROM_PLACE_REVIEW();
				gPostData.gBitmapImage = reviewBitmap;
				saveDataForENUM_MODE_PAGE_POST_FROM_WALL();
				Uri uri = Uri.parse("content://someURI");
				Intent intent = new Intent(null, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(RESULT_OK, intent);
				finish();

				showToast(getString(R.string.post_async_message));
			} else {
				saveDataForENUM_MODE_PAGE_POST_FROM_WALL();
				Uri uri = Uri.parse("content://someURI");
				Intent intent = new Intent(null, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(RESULT_OK, intent);
				finish();

				showToast(getString(R.string.post_async_message));
			}

		} else if (gPAGE_MODE == 23 || gPostData.gPAGE_MODE == 23) {

			saveDataForENUM_MODE_PAGE_POST_FROM_PLACE_REVIEW();

			Uri uri = Uri.parse("content://someURI");
			Intent intent = new Intent(null, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(RESULT_OK, intent);
			finish();

		} else if (gPAGE_MODE == 24 || gPostData.gPAGE_MODE == 24) {

			saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW();

			Uri uri = Uri.parse("content://someURI");
			Intent intent = new Intent(null, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(RESULT_OK, intent);
			finish();

		} else if (gPAGE_MODE == 25 || gPostData.gPAGE_MODE == 25) {

			saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL();

			finish();

			showToast(getString(R.string.post_async_message));

		} else if (gPAGE_MODE == 26 || gPostData.gPAGE_MODE == 26) {

			// Builds a comma-separated id list, for example "11,22,33", and opens Facebook's
			// apprequests dialog with a fixed message. The activity returns RESULT_OK only after
			// the dialog completes without error; a cancel or error leaves it open with a toast.
			if (gArrayFriendsGrid != null && gArrayFriendsGrid.size() > 0) {

				if (gArrayFriendsGrid.size() <= 10) {
					String ids = "";
					String comma = "";
					for (int i = 0; i < gArrayFriendsGrid.size(); i++) {
						ids += comma + gArrayFriendsGrid.get(i).id;
						comma = ",";
					}

					Bundle params = new Bundle();
					params.putString("message",
							"\n(Play Facebook on Buzzebees and start earning points. Points can be used to redeem lots of great promotions and free goods.)");
					params.putString("title", "");
					params.putString("to", ids);

					WebDialog.Builder builder = new WebDialog.Builder(this, Session.getActiveSession(), "apprequests", params);
					builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values, FacebookException error) {

							if (isFinishing()) {
								return;
							}

							if (error != null) {
								if ((error instanceof FacebookOperationCanceledException)) {
									Toast.makeText(PostActivity.this, "Invite Friend cancelled", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(PostActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
								}
							} else {
								Uri uri = Uri.parse("content://someURI");
								Intent intent = new Intent(null, uri);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					});
					builder.build().show();
					return;
				}
				showToast("Can not invite friend more than 10 friends.");
			} else {
				showToast("Invalid invite data.");
			}

		} else if (gPAGE_MODE == 28 || gPostData.gPAGE_MODE == 28) {

			// Mode 28 repeats the friend-timeline check here because its validation branch above
			// is skipped; only mode 25 is handled there.
			if (gSpinnerShare.getSelectedItem().toString().equals("On a friend's timeline")
					&& (gArrayFriendsSelect == null || gArrayFriendsSelect.size() == 0)) {
				showDialogSelectFriend();
			} else {
				saveDataForENUM_MODE_PAGE_SHARE_CAMPAIGN();

				finish();

				showToast(getString(R.string.post_async_message));
			}
		}
	}

	/**
	 * Queues a campaign share. The message is the typed text, or the sticker's Text when a sticker
	 * is attached. The description is cut to 150 characters; for example a 400 character Detail
	 * sends its first 150. Without gShareCampaign, url stays empty and nothing is written.
	 */
	private void saveDataForENUM_MODE_PAGE_SHARE_CAMPAIGN() {
		LogUtil.LogI(LOGCAT, "private void saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL() {");

		String postFileName = PostAsyncUtil.PATH_QUEUE(this.getApplicationContext()) + System.currentTimeMillis();

		String url = "";
		Bundle params = new Bundle();

		ArrayList<String> gArrayFriendsIsSelectID = new ArrayList<String>();

		String stringComment = gEtPost.getText().toString().trim();
		if (gImgAttachImage.getTag() != null) {
			Sticker mSticker = (Sticker) gImgAttachImage.getTag();
			stringComment = mSticker.Text;
		}

		if (gShareCampaign != null) {

			params.putString("token", LibUserLogin.GetTokenBuzzeBees(getApplicationContext()));
			params.putString("message", stringComment);
			params.putString("picture", LibConst.API_URL_BZBS_BLOB + "campaigns/" + gShareCampaign.ID);
			params.putString("link", LibConst.API_URL_BUZZEBEES + "/og/campaign/" + gShareCampaign.ID + "?appId=" + "YOUR_FACEBOOK_APP_ID");
			params.putString("name", gShareCampaign.Name);
			if (gShareCampaign.Detail.length() > 150) {
				params.putString("description", gShareCampaign.Detail.substring(0, 150));
			} else {
				params.putString("description", gShareCampaign.Detail);
			}
			params.putString("caption", gShareCampaign.AgencyName);

			if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0) {

				gArrayFriendsIsSelectID = new ArrayList<String>();
				for (int i = 0; i < gArrayFriendsSelect.size(); i++) {
					if (gArrayFriendsSelect.get(i).is_selected) {
						gArrayFriendsIsSelectID.add(gArrayFriendsSelect.get(i).id);
					}
				}

			}

			// Target choice: "me()" posts to me/feed. Otherwise each selected friend whose id
			// parses as a positive number overwrites url and gPostData.gUID, so the last one wins;
			// for example ids "5" then "7" give "7/feed". Ids that fail to parse are logged and
			// skipped.
			if (gPostData.gUID != null && gPostData.gUID.equals("me()")) {
				url = "me/feed";

			} else if (gArrayFriendsIsSelectID != null && gArrayFriendsIsSelectID.size() > 0) {

				for (int i = 0; i < gArrayFriendsIsSelectID.size(); i++) {
					gPostData.gUID = gArrayFriendsIsSelectID.get(i);
					try {

						if (Long.parseLong(gPostData.gUID) > 0) {
							url = gPostData.gUID + "/feed";
						}
					} catch (Exception ex) {
						LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL|1):"
								+ ex.getMessage());
					}
				}

			} else if (gPostData.gUID != null) {
				try {
					if (Long.parseLong(gPostData.gUID) > 0) {
						url = gPostData.gUID + "/feed";
					}
				} catch (Exception ex) {
					LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL|2):"
							+ ex.getMessage());
				}
			} else {
				url = "me/feed";
			}

		} else {
			showToast("Invalid post data.");

		}

		// Only a resolved target is written. The queue file name is PATH_QUEUE plus the current
		// millisecond time, and the entry is tagged with mode 28.
		if (!url.equals("")) {
			PostAsyncUtil.saveParamsToFile(PostActivity.this.getApplicationContext(), url,
					"Bundle", gTvPageHeader.getText().toString(), postFileName, stringComment,
					28, params);
		}

	}

	/**
	 * Builds the wall post in one of four shapes: photo with check-in, check-in only, photo only,
	 * or text and sticker. Check-in is judged by the label text, not by gPlaceNewDetail. When no
	 * numeric or "me()" target can be found, url stays empty and nothing is queued.
	 */
	private void saveDataForENUM_MODE_PAGE_POST_FROM_WALL() {
		LogUtil.LogI(LOGCAT, "private void saveDataForENUM_MODE_PAGE_POST_FROM_WALL() {");

		String postFileName = PostAsyncUtil.PATH_QUEUE(this.getApplicationContext()) + System.currentTimeMillis();

		String url = "";
		Bundle params = new Bundle();
		String stringComment = gEtPost.getText().toString().trim();

		// IF PICTURE AND PLACE ARE NOT NULL
		if (gTvCheckin.getText().toString().length() != 0 && gPostData.gBitmapImage != null) {

			try {
				Bitmap dataimg = gPostData.gBitmapImage;
				LogUtil.LogI(LOGCAT, "CONVERT PHOTO TO BYTEARRAY BEGIN:" + (int) System.currentTimeMillis());
				// A camera photo (mode 11) is re-encoded as JPEG quality 80 into a "_photo.jpg"
				// file beside the queue entry, and that path is queued. Any other source queues
				// the gallery content URI as text instead.
				if (gPostData.gModeMedia == 11) {

					try {

						String fullpath = postFileName + "_photo.jpg";

						FileOutputStream out = new FileOutputStream(fullpath);

						if (dataimg.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
							params.putString("picture", fullpath);
						}
						out.close();

					} catch (Exception ex) {
						LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|1):"
								+ ex.getMessage());
					} finally {
						if (gPostData.gBitmapImage != null) {
							if (gPostData.gBitmapImage.isRecycled())
								gPostData.gBitmapImage.recycle();
							gPostData.gBitmapImage = null;
						}
					}
				}

				else {

					try {
						params.putString("picture", gPostData.gPhotoUri.toString());
					} catch (Exception ex) {
						LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|1):"
								+ ex.getMessage());
					}
				}
				LogUtil.LogI(LOGCAT, "CONVERT PHOTO TO BYTEARRAY END  :" + (int) System.currentTimeMillis());

				params.putString("access_token", LibUserLogin.GetTokenFacebook(getApplicationContext()));

				params.putString("caption", stringComment);
				params.putString("place", gPlaceNewDetail.id);
				params.putString("place_detail", gPlaceNewDetail.name);

				// Add friends.
				if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0) {
					JSONArray mJsonArrayFriends = new JSONArray();
					int position = 0;
					for (int i = 0; i < gArrayFriendsSelect.size(); i++) {
						try {

							JSONObject jsonFriends = new JSONObject();
							// Tag positions step by one per friend and wrap after 100, so x and y
							// run 0, 1, ... 100, 0.
							jsonFriends.put("x", "" + position);
							jsonFriends.put("y", "" + position);
							jsonFriends.put("tag_uid", gArrayFriendsSelect.get(i).id);

							if (jsonFriends != null) {
								// Putting by index i keeps each tag at its friend's list position
								// even if an earlier friend's JSON failed.
								mJsonArrayFriends.put(i, jsonFriends);
							}
							position++;
							if (position > 100) {
								position = 0;
							}

						} catch (JSONException ex) {
							LogUtil.LogI(LOGCAT, "(JSONException|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|2):"
									+ ex.getMessage());
						}
					}

					String tags = new String(mJsonArrayFriends.toString());
					params.putString("tags", tags);
				}

				// A null gUID throws here and the outer catch logs it, leaving url empty so
				// nothing is queued.
				if (gPostData.gUID.equals("me()")) {
					url = "me/photos";

				} else {

					try {

						if (Long.parseLong(gPostData.gUID) > 0) {
							url = gPostData.gUID + "/photos";
						}
					} catch (Exception ex) {
						LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|3):"
								+ ex.getMessage());
					}
				}

			} catch (Exception ex) {
				LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|4):" + ex.getMessage());
			}

			// IF PLACE NOT NULL AND PICTURE IS NULL
		} else if (gTvCheckin.getText().toString().length() != 0) {

			params.putString("message", stringComment);
			params.putString("place", gPlaceNewDetail.id);
			params.putString("target_id", gPlaceNewDetail.id);
			params.putString("place_detail", gPlaceNewDetail.name);
			try {
				// A JSONException while storing coordinates returns before the queue write, so no
				// check-in is saved.
				gLocation.put("latitude", new Double(gPlaceNewDetail.latitude));
				gLocation.put("longitude", new Double(gPlaceNewDetail.longitude));
			} catch (JSONException ex) {
				return;
			}

			// Add friends.
			if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0) {
				String friend = "";

				// Only friends still flagged is_selected are tagged, joined by commas, for example
				// "11,22". No tags key is added when none are flagged.
				for (int i = 0; i < gArrayFriendsSelect.size(); i++) {
					if (gArrayFriendsSelect.get(i).is_selected) {
						if (friend.length() > 0) {
							friend += ",";
						}
						friend += gArrayFriendsSelect.get(i).id;
					}
				}

				if (!friend.equals("")) {
					params.putString("tags", friend);
				}
			}

			if (gPostData.gUID.equals("me()")) {
				url = "me/feed";
			} else {
				try {
					if (Long.parseLong(gPostData.gUID) > 0) {
						url = gPostData.gUID + "/feed";
					}
				} catch (Exception ex) {
					LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|5):"
							+ ex.getMessage());
				}
			}

			// IF PICTURE NOT NULL AND PLACE IS NULL
		} else if (gPostData.gBitmapImage != null) {
			Uri path = gPostData.gPhotoUri;
			try {
				Bitmap dataimg = gPostData.gBitmapImage;
				LogUtil.LogI(LOGCAT, "CONVERT PHOTO TO BYTEARRAY BEGIN:" + (int) System.currentTimeMillis());
				if (gPostData.gModeMedia == 11) {

					try {

						String fullpath = postFileName + "_photo.jpg";

						FileOutputStream out = new FileOutputStream(fullpath);

						if (dataimg.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
							params.putString("photo", fullpath);
						}
						out.close();

					} catch (Exception ex) {
						LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|6):"
								+ ex.getMessage());
					} finally {
						if (gPostData.gBitmapImage != null) {
							if (gPostData.gBitmapImage.isRecycled())
								gPostData.gBitmapImage.recycle();
							gPostData.gBitmapImage = null;
						}
					}
				}

				else {

					try {
						params.putString("photo", gPostData.gPhotoUri.toString());
					} catch (Exception ex) {
						LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|7):"
								+ ex.getMessage());
					} finally {
						if (gPostData.gBitmapImage != null) {
							if (gPostData.gBitmapImage.isRecycled())
								gPostData.gBitmapImage.recycle();
							gPostData.gBitmapImage = null;
						}
					}
				}
				LogUtil.LogI(LOGCAT, "CONVERT PHOTO TO BYTEARRAY END  :" + (int) System.currentTimeMillis());

				params.putString("access_token", LibUserLogin.GetTokenFacebook(getApplicationContext()));
				params.putString("caption", stringComment);

				// Add friends.
				if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0) {
					JSONArray mJsonArrayFriends = new JSONArray();
					int position = 0;
					for (int i = 0; i < gArrayFriendsSelect.size(); i++) {
						try {

							JSONObject jsonFriends = new JSONObject();
							jsonFriends.put("x", "" + position);
							jsonFriends.put("y", "" + position);
							jsonFriends.put("tag_uid", gArrayFriendsSelect.get(i).id);

							if (jsonFriends != null) {
								mJsonArrayFriends.put(i, jsonFriends);
							}
							position++;
							if (position > 100) {
								position = 0;
							}

						} catch (JSONException ex) {
							LogUtil.LogI(LOGCAT, "(JSONException|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|8):"
									+ ex.getMessage());
						}
					}

					String str = new String(mJsonArrayFriends.toString());
					params.putString("tags", str);
				}

				if (gPostData.gUID.equals("me()")) {
					url = "me/photos";

				} else {

					try {

						if (Long.parseLong(gPostData.gUID) > 0) {
							url = gPostData.gUID + "/photos";
						}
					} catch (Exception ex) {
						LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|9):"
								+ ex.getMessage());
					}
				}

			} catch (Exception ex) {
				LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|10):" + ex.getMessage());
			}

		} else if (stringComment.length() == 0 && gImgAttachImage.getTag() == null) {
			// IF PICTURE, PLACE, MESSAGE AND STICKER ARE ALL NULL
			showToast("Invalid post data.");
		} else {
			// DATA STICKER
			if (gImgAttachImage.getTag() != null) {
				// A sticker post sends a link and a "view" action to the sticker's og page keyed
				// by StickerKey, plus the sticker picture, name and text. The typed message is
				// still sent as "message".
				Sticker mSticker = (Sticker) gImgAttachImage.getTag();

				params.putString("link", LibConst.API_URL_BUZZEBEES + "og/sticker/" + mSticker.StickerKey
						+ "?appId=" + "YOUR_FACEBOOK_APP_ID");

				params.putString("caption", "DOWNLOAD " + getString(R.string.app_name) + " Now Click Here!");
				params.putString("picture", mSticker.PictureUrl);
				params.putString("name", mSticker.Name);
				params.putString("description", mSticker.Text);
				params.putString("actions",
						"{\"name\":\"view\",\"link\":\"" + LibConst.API_URL_BUZZEBEES + "og/sticker/"
								+ mSticker.StickerKey + "?appId=YOUR_FACEBOOK_APP_ID\"}");
			}
			params.putString("message", stringComment);

			if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0) {
				String friend = "";

				for (int i = 0; i < gArrayFriendsSelect.size(); i++) {
					if (gArrayFriendsSelect.get(i).is_selected) {
						if (friend.length() > 0) {
							friend += ",";
						}
						friend += gArrayFriendsSelect.get(i).id;
					}
				}

				if (!friend.equals("")) {
					params.putString("tags", friend);
				}
			}

			// A numeric target also gets a "to" value, so the feed post is addressed to that id.
			if (gPostData.gUID.equals("me()")) {
				url = "me/feed";
			} else {
				try {
					if (Long.parseLong(gPostData.gUID) > 0) {
						params.putString("to", String.valueOf(gPostData.gUID));
						url = gPostData.gUID.toString() + "/feed";
					}
				} catch (Exception ex) {
					LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_WALL|11):"
							+ ex.getMessage());
				}
			}
		}

		// The wall post is tagged with the current gPAGE_MODE. In mode 22 that is 22, not 21.
		if (!url.equals("")) {

			PostAsyncUtil.saveParamsToFile(PostActivity.this.getApplicationContext(), url,
					"Bundle", gTvPageHeader.getText().toString(), postFileName, stringComment, gPAGE_MODE,
					params);

		}

	}

	/**
	 * Queues a link share built from the share extras. It needs a non-empty gShareSrcLink and
	 * picks the target the same way as the campaign share: "me()", then the last numeric selected
	 * friend, then a numeric gUID, then me/feed.
	 */
	private void saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL() {
		LogUtil.LogI(LOGCAT, "private void saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL() {");

		String postFileName = PostAsyncUtil.PATH_QUEUE(this.getApplicationContext()) + System.currentTimeMillis();

		String url = "";
		Bundle params = new Bundle();

		ArrayList<String> gArrayFriendsIsSelectID = new ArrayList<String>();

		String stringComment = gEtPost.getText().toString().trim();
		if (gImgAttachImage.getTag() != null) {
			Sticker mSticker = (Sticker) gImgAttachImage.getTag();
			stringComment = mSticker.Text;
		}

		if (gShareSrcLink != null && !gShareSrcLink.equals("")) {

			params.putString("message", stringComment);
			params.putString("picture", gShareSrcPicture);
			params.putString("link", gShareSrcLink);

			if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0) {

				gArrayFriendsIsSelectID = new ArrayList<String>();
				for (int i = 0; i < gArrayFriendsSelect.size(); i++) {
					if (gArrayFriendsSelect.get(i).is_selected) {
						gArrayFriendsIsSelectID.add(gArrayFriendsSelect.get(i).id);
					}
				}

			}

			if (gPostData.gUID != null && gPostData.gUID.equals("me()")) {
				url = "me/feed";

			} else if (gArrayFriendsIsSelectID != null && gArrayFriendsIsSelectID.size() > 0) {

				for (int i = 0; i < gArrayFriendsIsSelectID.size(); i++) {
					gPostData.gUID = gArrayFriendsIsSelectID.get(i);
					try {

						if (Long.parseLong(gPostData.gUID) > 0) {
							url = gPostData.gUID + "/feed";
						}
					} catch (Exception ex) {
						LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL|1):"
								+ ex.getMessage());
					}
				}

			} else if (gPostData.gUID != null) {
				try {
					if (Long.parseLong(gPostData.gUID) > 0) {
						url = gPostData.gUID + "/feed";
					}
				} catch (Exception ex) {
					LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_SHARE_POST_FROM_WALL|2):"
							+ ex.getMessage());
				}
			} else {
				url = "me/feed";
			}

		} else {
			showToast("Invalid post data.");

		}

		if (!url.equals("")) {
			PostAsyncUtil.saveParamsToFile(PostActivity.this.getApplicationContext(), url,
					"Bundle", gTvPageHeader.getText().toString(), postFileName, stringComment,
					25, params);
		}

	}

	/**
	 * Queues a campaign review as a "RequestParams" entry posted to the campaign's buzz URL with
	 * the backend token in the query. It requires a non-empty message. The rating is sent as its
	 * whole part, for example "4.0" becomes "4".
	 */
	private void saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW() {
		LogUtil.LogI(LOGCAT, "private void saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW() {");

		String postFileName = PostAsyncUtil.PATH_QUEUE(this.getApplicationContext()) + System.currentTimeMillis();

		String url = "";
		Bundle params = new Bundle();

		String stringComment = gEtPost.getText().toString().trim();

		if (stringComment.length() != 0) {
			url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + gCampaignView.ID + "/buzz" + "?" + "token" + "="
					+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
			params.putString("message", stringComment);

			if (gPlaceNewDetail != null && gPlaceNewDetail.id != null) {
				params.putString("place", gPlaceNewDetail.id);
				params.putString("place_name", gPlaceNewDetail.name);
			}

			if (gRating != null && !gRating.equals("")) {

				String[] strRatingArr = gRating.split("\\.");
				if (strRatingArr.length > 0) {
					String strRating = strRatingArr[0];
					params.putString("rating", strRating);
				}
			}

			try {

				// The attached bitmap is written as JPEG quality 80 beside the queue entry under
				// "source", and the bitmap reference is dropped afterwards whether or not writing
				// worked.
				if (gPostData.gBitmapImage != null) {

					String postFileNameX = postFileName;
					String fullpath = postFileNameX + "_photo.jpg";

					FileOutputStream out = new FileOutputStream(fullpath);

					if (gPostData.gBitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
						params.putString("source", fullpath);
					}
					out.close();
				}

			} catch (Exception ex) {
				LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW|1):"
						+ ex.getMessage());
			} finally {
				if (gPostData.gBitmapImage != null) {
					if (gPostData.gBitmapImage.isRecycled())
						gPostData.gBitmapImage.recycle();
					gPostData.gBitmapImage = null;
				}
			}

		} else {
			showToast("Invalid post data.");

		}

		if (!url.equals("")) {
			PostAsyncUtil.saveParamsToFile(this.getApplicationContext(), url,
					"RequestParams", gTvPageHeader.getText().toString(), postFileName, stringComment,
					24, params);
		}

	}

	/**
	 * Queues a place review the same way, posted to the place's buzz URL. It reads
	 * gPlaceNewDetail.id before the null check, relying on doPost having confirmed a place for
	 * modes 22 and 23. The checkbox decides which rating field is sent.
	 */
	private void saveDataForENUM_MODE_PAGE_POST_FROM_PLACE_REVIEW() {
		LogUtil.LogI(LOGCAT, "private void saveDataForENUM_MODE_PAGE_POST_FROM_PLACE_REVIEW() {");

		String postFileName = PostAsyncUtil.PATH_QUEUE(this.getApplicationContext()) + System.currentTimeMillis();

		String url = "";
		Bundle params = new Bundle();

		String stringComment = gEtPost.getText().toString().trim();

		if (stringComment.length() != 0) {
			url = LibConst.API_URL_BUZZEBEES + "api/place/" + gPlaceNewDetail.id + "/buzz" + "?" + "token" + "="
					+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
			params.putString("message", stringComment);

			if (gPlaceNewDetail != null && gPlaceNewDetail.id != null) {
				params.putString("place", gPlaceNewDetail.id);
				params.putString("place_name", gPlaceNewDetail.name);
			}

			if (gChkPostToReview.isChecked()) {
				if (gRating_PostToReview != null && !gRating_PostToReview.equals("")) {

					String[] strRatingArr = gRating_PostToReview.split("\\.");
					if (strRatingArr.length > 0) {
						String strRating = strRatingArr[0];
						params.putString("rating", strRating);
					}
				}

			} else {
				if (gRating != null && !gRating.equals("")) {

					String[] strRatingArr = gRating.split("\\.");
					if (strRatingArr.length > 0) {
						String strRating = strRatingArr[0];
						params.putString("rating", strRating);
					}
				}
			}

			try {

				if (gPostData.gBitmapImage != null) {

					String postFileNameX = postFileName;
					String fullpath = postFileNameX + "_photo.jpg";

					FileOutputStream out = new FileOutputStream(fullpath);

					if (gPostData.gBitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
						params.putString("source", fullpath);
					}
					out.close();
				}

			} catch (Exception ex) {
				LogUtil.LogI(LOGCAT, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_PLACE_REVIEW|1):"
						+ ex.getMessage());
			} finally {
				if (gPostData.gBitmapImage != null) {
					if (gPostData.gBitmapImage.isRecycled())
						gPostData.gBitmapImage.recycle();
					gPostData.gBitmapImage = null;
				}
			}

		} else {
			showToast("Invalid post data.");

		}

		if (!url.equals("")) {
			PostAsyncUtil.saveParamsToFile(this.getApplicationContext(), url,
					"RequestParams", gTvPageHeader.getText().toString(), postFileName, stringComment,
					23, params);
		}

	}

	public void doCheckin(View v) {
	}

	/**
	 * Opens the friend picker: the compose controls are disabled, the slide panel is shown, and
	 * the first page is loaded only when no friends are loaded yet, so reopening keeps the earlier
	 * list and its ticks.
	 */
	public void doWithFriend(View v) {
		gIsExpanded = true;
		gLayoutPost.setEnabled(!gIsExpanded);
		gImgAttachImage.setEnabled(!gIsExpanded);
		gBtnSticker.setEnabled(!gIsExpanded);
		gBtnCheckIn.setEnabled(!gIsExpanded);
		gTvWithFriend.setEnabled(!gIsExpanded);
		gBtnSelectPhoto.setEnabled(!gIsExpanded);

		gLayoutMenuSlide.setVisibility(View.VISIBLE);

		if (gArrayFriends.size() == 0) {
			getRankFriend("", false);
		}
		contentImage.setVisibility(View.GONE);
		contentSticker.setVisibility(View.GONE);
	}

	public void doDoneSelectFriend(View v) {
		gIsExpanded = false;
		gLayoutPost.setEnabled(!gIsExpanded);
		gImgAttachImage.setEnabled(!gIsExpanded);
		gBtnSticker.setEnabled(!gIsExpanded);
		gBtnCheckIn.setEnabled(!gIsExpanded);
		gTvWithFriend.setEnabled(!gIsExpanded);
		gBtnSelectPhoto.setEnabled(!gIsExpanded);

		gLayoutMenuSlide.setVisibility(View.GONE);

		if (gPAGE_MODE == 25 || gPostData.gPAGE_MODE == 25 || gPostData.gPAGE_MODE == 28) {

			for (int i = 0; i < gArrayFriends.size(); i++) {
				if (gArrayFriends.get(i).is_selected) {
					gTvShareWithFriend.setVisibility(View.VISIBLE);
					gTvShareWithFriend.setText("@" + gArrayFriends.get(i).name);
				}
			}
		} else if (gPAGE_MODE == 28) {
			String id = null;
			for (int i = 0; i < gArrayFriends.size(); i++) {
				if (gArrayFriends.get(i).is_selected) {
					id = gArrayFriends.get(i).id;
				}
			}

			String link = LibConst.API_URL_BUZZEBEES + "og/campaign/" + gShareCampaign.ID + "?appId="
					+ "YOUR_FACEBOOK_APP_ID";
			Bundle params = new Bundle();
			params.putString("link", link);
			params.putString("to", id);

			WebDialog.Builder builder = new WebDialog.Builder(this, Session.getActiveSession(), "feed", params);
			builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, FacebookException error) {

					if (isFinishing()) {
						return;
					}

					if (error != null) {
						if ((error instanceof FacebookOperationCanceledException)) {
							Toast.makeText(PostActivity.this, "Share cancelled", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PostActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
						}
					} else {

						// Every result key containing "post_id" is reported to the backend's
						// dialog/feed endpoint with both tokens, and SetDataToBuzzeBeesListener
						// handles the reply. The activity finishes with RESULT_OK whether or not
						// such a key was present.
						if (values != null) {
							Set<String> keys = values.keySet();
							for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
								String key = iterator.next();
								if (key != null) {
									if (key.toString().contains("post_id")) {
										RequestParams params = new RequestParams();
										params.put("post_id", values.get(key).toString());
										params.put("access_token",
												LibUserLogin.GetTokenFacebook(getApplicationContext()));
										String strUrl = LibConst.API_URL_BUZZEBEES
												+ "api/facebook/dialog/feed?token="
												+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
										BuzzbeesRestClient.post(strUrl, params, new SetDataToBuzzeBeesListener());
									}
								}
							}
						}

						Uri uri = Uri.parse("content://someURI");
						Intent intent = new Intent(null, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						setResult(RESULT_OK, intent);
						finish();
					}

				}

			});

			WebDialog webdialog = builder.build();
			webdialog.show();

		} else {

			// Other modes redraw the grid and counter from gArrayFriendsSelect through returnRes.
			if (gArrayFriendsSelect != null) {
				runOnUiThread(returnRes);
			}

		}
		contentImage.setVisibility(View.GONE);
		contentSticker.setVisibility(View.GONE);

	}

	public void doDeleteTextSearch(View v) {
		gEtTextSearch.setText("");
	}

	/**
	 * Toggles between the star icons and the rating bar view of gRating. Both branches hide
	 * gLayoutRating.
	 */
	public void doReviewStart(View v) {
		if (gIsExpandedStartReview) {
			gIsExpandedStartReview = false;
			gLayoutRating.setVisibility(View.GONE);
			reviewStartInExpanded();

		} else {
			gIsExpandedStartReview = true;
			gLayoutRating.setVisibility(View.GONE);
			reviewStartExpanded();

		}

	}

	/**
	 * Resets all five stars to the base icon, then lights stars 1 up to the rating's whole part.
	 * Example: "3.5" lights stars 1 to 3. An empty or null rating leaves the icons unchanged.
	 */
	private void reviewStartInExpanded() {
		if (gRating != null && !gRating.equals("")) {
			float intRating = BBUtil.CTypeFloat(gRating);

			BBUtil.setImageResource(gStarReview1, R.drawable.bz_icon_star_base_26, this.getApplicationContext());
			BBUtil.setImageResource(gStarReview2, R.drawable.bz_icon_star_base_26, this.getApplicationContext());
			BBUtil.setImageResource(gStarReview3, R.drawable.bz_icon_star_base_26, this.getApplicationContext());
			BBUtil.setImageResource(gStarReview4, R.drawable.bz_icon_star_base_26, this.getApplicationContext());
			BBUtil.setImageResource(gStarReview5, R.drawable.bz_icon_star_base_26, this.getApplicationContext());

			if (intRating >= 5) {
				BBUtil.setImageResource(gStarReview5, R.drawable.bz_icon_star_hover_26, this.getApplicationContext());
			}
			if (intRating >= 4) {
				BBUtil.setImageResource(gStarReview4, R.drawable.bz_icon_star_hover_26, this.getApplicationContext());
			}
			if (intRating >= 3) {
				BBUtil.setImageResource(gStarReview3, R.drawable.bz_icon_star_hover_26, this.getApplicationContext());
			}
			if (intRating >= 2) {
				BBUtil.setImageResource(gStarReview2, R.drawable.bz_icon_star_hover_26, this.getApplicationContext());
			}
			if (intRating >= 1) {
				BBUtil.setImageResource(gStarReview1, R.drawable.bz_icon_star_hover_26, this.getApplicationContext());
			}
		}
	}

	/**
	 * Moves gRating onto the bar only when it is non-zero, so a "0.0" rating does not clear a bar
	 * the user set.
	 */
	private void reviewStartExpanded() {
		if (gRating != null && !gRating.equals("") && BBUtil.CTypeFloat(gRating) != 0) {
			gRating_Bar.setRating(BBUtil.CTypeFloat(gRating));
		}
	}

	/**
	 * Runs a fresh first-page search with the typed text and hides the keyboard of the focused
	 * view.
	 */
	public void doSearchFriend(View v) {
		getRankFriend(gEtTextSearch.getText().toString(), false);

		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(PostActivity.this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Each toggle resets the review bar to 0 and shows or hides it. When the value actually
	 * changes, the bar's listener also sets gRating_PostToReview to "0.0", which is sent as rating
	 * "0" unless the user picks again.
	 */
	public void doPostToReview(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(gEtPost.getWindowToken(), 0);

		if (gChkPostToReview.isChecked()) {
			gRatingBarPostToReview.setRating(0);
			gRatingBarPostToReview.setVisibility(View.VISIBLE);
		} else {
			gRatingBarPostToReview.setRating(0);
			gRatingBarPostToReview.setVisibility(View.GONE);
		}

	}

	/**
	 * Starts a friend ranking request unless one is in flight. Mode 26 adds isBzbs=false, a
	 * non-empty search adds an encoded q value, and load-more adds $skip set to the friends
	 * already loaded; for example 40 loaded gives "&$skip=40".
	 */
	private void getRankFriend(final String pSearchKey, final boolean pLoadMore) {

		if (gLoadingFriend) {
			LogUtil.LogI("buzzebees.post",
					"getRankFriend --> can not load, because the current loading is not finish...");
			return;
		}
		gLoadingFriend = true;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});

		String url = "";
		boolean IsAll = false;

		if (gPAGE_MODE != 26 && gPostData.gPAGE_MODE != 26) {

			url = LibConst.API_URL_BUZZEBEES + "api/rank/friends?token="
					+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";

		} else {
			url = LibConst.API_URL_BUZZEBEES + "api/rank/friends?isBzbs=false&token="
					+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";

		}

		if (!pSearchKey.equals("")) { // Search profile.
			url += "&q=" + Uri.encode(pSearchKey);
			IsAll = false;
		}

		if (pLoadMore) {
			url += "&$skip=" + gArrayFriends.size();
			IsAll = false;
		}

		BuzzbeesRestClient.get(url, null, new GetRankFriendListener(IsAll, pLoadMore));

	}

	/**
	 * Handles friend ranking replies. Parsing and list updates run on the UI thread, and
	 * gLoadingFriend is cleared afterwards only while the activity is not finishing.
	 */
	public class GetRankFriendListener extends AsyncHttpResponseHandler {

		private boolean gIsAll = false;
		private boolean gLoadMore = false;

		public GetRankFriendListener(boolean pIsAll, boolean pLoadMore) {
			gIsAll = pIsAll;
			gLoadMore = pLoadMore;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI("buzzebees.friend", "(GetRankFriendListener|onComplete)response={" + response_code
					+ "}:" + response_text);
			if (!isFinishing()) {

				if (response_code == 200) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							JSONArray jsonRoot;

							try {
								jsonRoot = new JSONArray(response_text);

								// A first page or new search replaces the list object, which is
								// why the non-load-more path below always builds a new adapter.
								if (!gLoadMore) {
									gArrayFriends = new ArrayList<Friend>();
								}

								LogUtil.LogI("PostActivity", "UserLogin.FacebookUID "
										+ LibUserLogin.GetFacebookUID(getApplicationContext()));
								for (int i = 0; i < jsonRoot.length(); i++) {
									JSONObject jsonObject = jsonRoot.getJSONObject(i);
									Friend mFiend = new Friend();
									mFiend.id = JsonUtil.getString(jsonObject, "UserId");
									mFiend.name = JsonUtil.getString(jsonObject, "Name");
									// Each friend's avatar comes from the public Facebook Graph
									// picture URL for its UserId.
									mFiend.picture = "https://graph.facebook.com/" + mFiend.id + "/picture";
									if (IsFriendSelected(mFiend.id)) {
										mFiend.is_selected = true;
									} else {
										mFiend.is_selected = false;
									}
									// skip the logged in user
									if (!LibUserLogin.GetFacebookUID(getApplicationContext()).equals(mFiend.id)) {
										gArrayFriends.add(mFiend);
									} else {
										LogUtil.LogI("PostActivity", "UserLogin.FacebookUID "
												+ LibUserLogin.GetFacebookUID(getApplicationContext()));
									}

								}

								// The footer comes back only when the page had rows, so an empty
								// page ends paging.
								if (jsonRoot.length() > 0) {
									if (gFriendsList.getFooterViewsCount() == 0) {
										gFriendsList.addFooterView(gFooterListView);
									}
								}

								if (gIsAll && gArrayFriends.size() > 0) {
									if (!gLoadMore) {
										LocalFileHelper.saveCatchToSD("rank_friend", response_text,
												getApplicationContext());
									}
								}

								// Ticks kept in gArrayFriendsSelect win over the grid-based
								// default, so a friend unticked in a single-choice share mode
								// shows unticked after a reload.
								if (gArrayFriendsSelect != null && gArrayFriendsSelect.size() > 0
										&& gArrayFriends != null && gArrayFriends.size() > 0) {

									for (int j = 0; j < gArrayFriends.size(); j++) {

										for (int i = 0; i < gArrayFriendsSelect.size(); i++) {
											if (gArrayFriendsSelect.get(i).id.equals(gArrayFriends.get(j).id)) {
												gArrayFriends.get(j).is_selected = gArrayFriendsSelect.get(i).is_selected;
											}
										}

									}
								}

								// Load-more appended to the list the adapter already holds, so a
								// notify is enough unless no adapter exists yet.
								if (gLoadMore) {

									if (gAdapterFriendSearch == null) {

										gAdapterFriendSearch = new WallPostFriendsListAdapter(gArrayFriends);
										gFriendsList.setAdapter(gAdapterFriendSearch);

									} else {
										gAdapterFriendSearch.notifyDataSetChanged();
									}

								} else {

									gAdapterFriendSearch = new WallPostFriendsListAdapter(gArrayFriends);
									gFriendsList.setAdapter(gAdapterFriendSearch);

								}

							} catch (JSONException ex) {
								LogUtil.LogI("buzzebees.friend", "(JSONException|GetRankGlobalListener|onComplete): "
										+ ex.getMessage());
							}

						}
					});
				} else {

					// The error toast adds the raw response body only for admin users.
					String err_message = "Error while load campaign...";
					if (LibUserLogin.IS_ADMIN(getApplicationContext()))
						err_message = err_message + "\r\n" + response_text;
					showToast(err_message);
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				gLoadingFriend = false;
			}
		}

		/**
		 * Network failures go through onSuccess with -500, so they show the same error toast and
		 * clear the loading flag.
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

	/**
	 * Linear scan of the grid copy by id. It returns false while the grid has not been built yet.
	 */
	private boolean IsFriendSelected(String pID) {
		boolean resulet = false;
		if (gArrayFriendsGrid != null) {
			for (int i = 0; i < gArrayFriendsGrid.size(); i++) {
				if (gArrayFriendsGrid.get(i).id.equals(pID)) {
					resulet = true;
					break;
				}
			}
		}
		return resulet;
	}

	// shows the selected friends in the grid and the "with friend" label
	private final Runnable returnRes = new Runnable() {

		// Rebuilds gArrayFriendsGrid as a fresh copy of the selection, then sets the grid adapter,
		// which is detached when the selection is empty, and the counter text. Mode 28 labels the
		// share target with the last selected friend's name.
		public void run() {

			gArrayFriendsGrid = new ArrayList<Friend>();
			for (int i = 0; i < gArrayFriendsSelect.size(); i++) {

				gArrayFriendsGrid.add(gArrayFriendsSelect.get(i));

			}

			gAdapter = new WallPostFriendsListGridAdapter(gActivity, gArrayFriendsGrid, mImageFetcher);

			if (gArrayFriendsGrid != null && gArrayFriendsGrid.size() > 0) {
				gGridFriends.setAdapter(gAdapter);
			} else {
				gGridFriends.setAdapter(null);
			}

			if (gArrayFriendsGrid != null) {
				if (gArrayFriendsGrid.size() > 0) {

					gLayoutWithFriends.setVisibility(View.VISIBLE);
					gTvWithFriend.setText("   " + gArrayFriendsGrid.size() + " " + getString(R.string.post_label_2));
				} else {
					gTvWithFriend.setText("   " + 0 + "  " + getString(R.string.post_label_2));
				}
			} else {

				gTvWithFriend.setText("   " + 0 + "  " + getString(R.string.post_label_2));
			}

			if (gPAGE_MODE == 28 || gPostData.gPAGE_MODE == 28) {

				gTvShareWithFriend.setVisibility(View.VISIBLE);
				for (int i = 0; i < gArrayFriendsSelect.size(); i++) {
					gTvShareWithFriend.setText("@" + gArrayFriendsSelect.get(i).name);
				}

			}

		}
	};

	/**
	 * Loads the user's large profile picture from the backend, with the default avatar shown until
	 * it arrives. Any exception leaves that default in place.
	 */
	private void getProfilePicture() {
		try {
			String strUrlPic = LibConst.API_URL_BUZZEBEES + "api/profile/me/picture?type=large&token="
					+ LibUserLogin.GetTokenBuzzeBees(this);
			mImageFetcher.loadImage(strUrlPic, imgProfile, null, R.drawable.bz_image_profile_fb_m, false);
		} catch (Exception ex) {

		}
	}

	/**
	 * Posting through gHandler lets callers on any thread show a toast, always with the activity
	 * as context.
	 */
	private void showToast(final String msg) {

		gHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(gActivity, msg, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * Simple alert asking for a share target. Its OK button only closes it, and doPost has already
	 * returned, so the user must pick a friend and post again.
	 */
	private void showDialogSelectFriend() {

		AlertDialog alertDialog = new AlertDialog.Builder(PostActivity.this).create();
		// Setting Dialog Title
		alertDialog.setTitle("Alert");

		// Setting Dialog Message
		alertDialog.setMessage("Please select friend for shared.");

		// Setting Positive "OK" Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Showing Alert Message
		alertDialog.show();

	}

	/**
	 * Asks the session for the whole publish list with a friends-only default audience. The
	 * request code routes the answer back to onActivityResult.
	 */
	private void requestPublishPermissions(Session session, int request_code) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,
					PERMISSIONS_PUBLISH_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS)
					.setRequestCode(request_code);
			try {
				session.requestNewPublishPermissions(newPermissionsRequest);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * When the session opens, its access token is stored so the savers can put it in queued photo
	 * posts.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.equals(SessionState.OPENED)) {
			LibUserLogin.SetTokenFacebook(getApplicationContext(), session.getAccessToken());
		} else {
			state.isClosed();
		}
	}

	/**
	 * Same gallery pick as the context menu item, started directly from a button.
	 */
	public void openGallery(View pView) {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, RC_BrowseImage);
		gPostData.gModeMedia = 12;
	}

	/**
	 * Same camera flow as the context menu item. The file is created first, so the path stored in
	 * gPostData is the one onActivityResult will decode.
	 */
	public void takePicture(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		gFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (gFileUri == null || gFileUri.equals("")) {
			showToast("Please check your memory card.");
		} else {
			/* set resources media */
			gPostData.gPhotoUri = gFileUri;
			gPostData.gMediaFile = mediaFile;
			gPostData.gPath = path;

			intent.putExtra(MediaStore.EXTRA_OUTPUT, gFileUri);
			startActivityForResult(intent, RC_TakePhoto);
			gPostData.gModeMedia = 11;
		}

	}

	/**
	 * Removes the attachment: the bitmap reference, the photo URI and the sticker tag are cleared
	 * and the placeholder is shown. gPostData.gPath is left as it was.
	 */
	public void doDeletePostIcon(View v) {
		if (gPostData != null) {
			if (gPostData.gBitmapImage != null) {
				if (gPostData.gBitmapImage.isRecycled())
					gPostData.gBitmapImage.recycle();
				gPostData.gBitmapImage = null;
			}
			if (gPostData.gPhotoUri != null) {
				gPostData.gPhotoUri = null;
			}
		}
		if (gImgAttachImage != null) {
			BBUtil.setImageResource(gImgAttachImage, R.drawable.t1_1, getApplicationContext());
			gBtnDeletePostIcon.setVisibility(View.INVISIBLE);
			gImgAttachImage.setTag(null);
		}
	}

	/**
	 * List adapter for the friend picker. getItem and getItemId are not used by this screen, which
	 * reads gArrayFriends by position in onItemClick instead.
	 */
	private class WallPostFriendsListAdapter extends BaseAdapter {

		private ArrayList<Friend> data;

		public WallPostFriendsListAdapter(ArrayList<Friend> d) {
			data = d;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Friend friend = null;
			View view = convertView;
			ViewHolderFriendRow holder;
			try {
				// The row is drawn from a clone of the friend. A failed clone leaves friend null,
				// and the field reads below would then throw.
				friend = (Friend) data.get(position).clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}

			// Recycled rows reuse their ViewHolderFriendRow. New rows are inflated, and the holder
			// is stored as the view's tag, which onItemClick reads back.
			if (view != null && view.getTag() != null) {
				holder = (ViewHolderFriendRow) (view.getTag());
			} else {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.bz_wall_post_friend_list_row, parent, false);
				holder = new ViewHolderFriendRow();
				holder.imgFriend = (ImageView) view.findViewById(R.idWallPostFriendListRow.imgFriend);
				holder.FriendName = (TextView) view.findViewById(R.idWallPostFriendListRow.FriendName);
				holder.imgCheckbox = (ImageView) view.findViewById(R.idWallPostFriendListRow.imgCheckbox);
				view.setTag(holder);
			}

			mImageFetcher.loadImage(friend.picture, holder.imgFriend, null, R.drawable.bz_image_profile_fb_m, false);

			holder.FriendName.setText(friend.name);

			if (friend.is_selected) {
				BBUtil.setImageResource(holder.imgCheckbox, R.drawable.bz_icon_friend_pick,
						PostActivity.this.getApplicationContext());
			} else {
				BBUtil.setImageResource(holder.imgCheckbox, R.drawable.bz_icon_friend_blank,
						PostActivity.this.getApplicationContext());
			}

			return view;
		}

		public class ViewHolderFriendRow {
			public TextView FriendName;
			public ImageView imgCheckbox;
			public ImageView imgFriend;
		}

	}

	/**
	 * Handles the reply to the post_id report. It reads points, badges and the new rank from the
	 * "buzzebees" object, each in its own try so a missing part does not stop the others, and
	 * shows a points animation when points are positive.
	 */
	public class SetDataToBuzzeBeesListener extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(SetDataToBuzzeBeesListener|onComplete)response={" + response_code + "}:"
					+ response_text);

			if (response_code == 200) {

				gHandler.post(new Runnable() {
					@Override
					public void run() {

						int points = 0;
						ArrayList<BadgeAlert> badgeAlerts = new ArrayList<BadgeAlert>();

						try {

							JSONObject jsonRoot = new JSONObject(response_text);

							try {
								points = JsonUtil.getInt(jsonRoot.getJSONObject("buzzebees"), "points");
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "error|points := " + ex.getMessage());
							}

							try {
								JSONArray json_badges = jsonRoot.getJSONObject("buzzebees").getJSONArray("badges");

								for (int i = 0; i < json_badges.length(); i++) {
									badgeAlerts.add(new BadgeAlert(json_badges.getJSONObject(i)));
								}

							} catch (Exception ex) {
								LogUtil.LogI(TAG, "error|badges := " + ex.getMessage());
							}

							try {
								JSONObject json_user_rank = jsonRoot.getJSONObject("buzzebees").getJSONObject(
										"new_user_rank");
								if (LibConst.APP_CONTEXT != null) {
									LibUserLogin.SetRank(LibConst.APP_CONTEXT,
											JsonUtil.getString(json_user_rank, "rank"));
								}
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "error|new_user_rank := " + ex.getMessage());
							}

						} catch (Exception ex) {
							LogUtil.LogI(TAG, "error := " + ex.getMessage());
							return;
						}

						try {

							if (points > 0) {
								AnimationPoint.showToastPointsGift(points, "", gHandler, PostActivity.this);
							}

							if (badgeAlerts.size() > 0) {
								for (int i = 0; i < badgeAlerts.size(); i++) {
								}
							}

						} catch (Exception ex) {
						}

					}
				});

			} else {
				LogUtil.LogI(TAG, "error : response_code := " + response_code + " response_text := "
						+ response_text);

			}
		}

		/**
		 * Failures are logged through onSuccess with -500, which takes the non-200 path.
		 */
		@Override
		public void onFailure(final Throwable error, final String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}

	}

	private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			String selectedText = parent.getItemAtPosition(pos).toString();
			if (selectedText.equals(getString(R.string.post_to_on_your_own_timeline))) {
				gBtnWithFriend.setVisibility(View.GONE);
				gLayoutWithFriends.setVisibility(View.GONE);
				gTvShareWithFriend.setVisibility(View.GONE);
				gPostData.gUID = "me()";
			} else if (selectedText.equals(getString(R.string.post_to_on_a_friend_timeline))) {
				gBtnWithFriend.setVisibility(View.VISIBLE);
				gLayoutWithFriends.setVisibility(View.GONE);
				gTvShareWithFriend.setText("@Some Friend");
				gTvShareWithFriend.setVisibility(View.VISIBLE);
				gPostData.gUID = null;
				doWithFriend(null);
			} else {
				gPostData.gUID = null;
			}

		}

		/**
		 * With nothing selected, gUID ends as "me()".
		 */
		public void onNothingSelected(AdapterView<?> parent) {
			gPostData.gUID = null;
			gPostData.gUID = "me()";

		}

	}

	/**
	 * Pager adapter with one page per sticker set, each a grid of that set's stickers. Tapping a
	 * sticker stores it as the tag of gImgAttachImage, which doPost and the savers read, and shows
	 * its picture with the delete button.
	 */
	public class StickerAdapter extends PagerAdapter {

		Context context;
		ArrayList<StickerSet> galImages;
		View imageLayout;

		LayoutInflater inflater;

		StickerAdapter(Context context, ArrayList<StickerSet> galImages) {
			this.context = context;
			this.galImages = galImages;

			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return galImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			StickerSet mStickerSet = galImages.get(position);

			imageLayout = inflater.inflate(R.layout.bz_sticker_pager_item, container, false);

			GridView gridSticker = (GridView) imageLayout.findViewById(R.id.gridSticker);

			KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(PostActivity.this, StickerUtil.STICKER_SETS(getApplicationContext()).get(position).stickers, mImageFetcher);
			gridSticker.setAdapter(adapterSticker);

			gridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The sticker is looked up in the set of the page currently shown, not the
					// page this grid was created for. While pages are fully swiped these are the
					// same.
					final Sticker sticker = StickerUtil.STICKER_SETS(getApplicationContext()).get(pagerSticker.getCurrentItem()).stickers.get(position);
					gImgAttachImage.setTag(sticker);
					mImageFetcher.loadImage(sticker.PictureUrl, gImgAttachImage, null, R.drawable.t1_1, false);
					gBtnSticker.setVisibility(View.VISIBLE);
					gBtnDeletePostIcon.setVisibility(View.VISIBLE);
				}
			});

			((ViewPager) container).addView(imageLayout, 0);

			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	/**
	 * Rounds dp to pixels. Example: 48dp at density 1.5 gives (int)(72 + 0.5) = 72 px.
	 */
	public int GetPixelFromDips(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Reads the platform's status_bar_height dimension and returns 0 when the resource cannot be
	 * found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

}
