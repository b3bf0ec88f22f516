/*
 * Shows the reviews of one campaign in a pull-to-refresh list and lets the signed-in user post a
 * review with text and an optional sticker or photo, like or unlike reviews, and delete their own.
 * The campaign comes from the intent, or is fetched by ID first; review pages are then requested
 * from the server, replacing the list on refresh and appending after the last RowKey when the list
 * is scrolled to its end, with gLoading allowing one request at a time. Text-only posts are sent
 * directly, while posts with a photo are written to a file queue and their outcome returns through
 * PostEvents to a listener registered between onResume and onPause. Points and badges from likes
 * and posts go onto shared LibData queues, and badges are animated one at a time under a shared
 * flag. A bottom panel switches between keyboard, sticker pager and photo chooser, sized from a
 * keyboard height measured by layout listeners.
 */
package ic.buzzebeeslib.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageCache;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.adapter.KeyboardStickerAdapter;
import ic.buzzebeeslib.adapter.KeyboardStickerSetAdapter;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.CampaignReview;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.bean.StickerSet;
import ic.buzzebeeslib.bean.TagLikeCampaignReview;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.control.RelativeLayoutButton;
import ic.buzzebeeslib.control.devsmart.horlistview.devsmart.horlistview.devsmart.android.ui.HorizontalListView;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.PostAsyncUtil;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.StickerUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.async.PostData;
import ic.buzzebeeslib.util.async.PostEvents;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;
import ic.buzzebeeslib.util.image.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The review list, its adapter, the draft post and the loading flags are plain fields read and
 * written by the lifecycle methods, the network listeners and the inner adapters alike, so a
 * change to one of them touches all of those paths.
 */
public class MarketReviewList2Activity extends FragmentActivity {
	/**
	 * METHOD & PROPERTY
	 */

	private String TAG = MarketReviewList2Activity.class.getName();
	// Creating all control
	private PullToRefreshListView gListMarketReview;
	/**
	 * Shown in place of rows when a first-page load leaves the list empty; setLayoutByReview
	 * removes it before adding it, so it is not attached twice.
	 */
	private View header_no_review_ListView;
	private EditText etTextMessage;
	private Button btnPost;
	private LinearLayout contentImage;
	private LinearLayout contentSticker;
	private HorizontalListView gridStickerSet;
	private ViewPager pagerSticker;
	/**
	 * Stays null when the screen was opened with only an ID, until GetCampaignListener fills it;
	 * onCreate and doRefresh branch on that.
	 */
	private Campaign paramCampaign; // INPUT PARAM : campaign
	private String paramCampaignID; // INPUT PARAM : id of campaign
	private Typeface gFontHeader;
	private Typeface gFontDefault;
	/**
	 * The list the adapter is built on. A first page replaces this object with a new list, so a
	 * new adapter must then be made; a load-more appends to the same object, so notifying the
	 * existing adapter is enough.
	 */
	private ArrayList<CampaignReview> gMarketReviews = new ArrayList<CampaignReview>();
	private MarketReviewAdapter gAdapter;
	// GET CONTENT
	private static final int RC_BrowseImage = 11; // PHOTO GALLERY
	/**
	 * onActivityResult acts on these two picture codes, and only when the result is RESULT_OK.
	 */
	private static final int RC_TakePhoto = 21; // TAKE PHOTO
	/**
	 * Type selectors for getOutputMediaFile; any other value makes it return null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 100;
	private static final int MEDIA_TYPE_VIDEO = 200;

	/**
	 * Created in onCreate on the main thread, so runnables posted to it (toasts, post results,
	 * load-more) run on the UI thread even when posted from a network callback.
	 */
	private Handler gHandler;
	private ProgressDialog gDialog; // Common Used for Save
	// SHOW PROGRESS FOR LOADING STREAM
	private ProgressBar gPbLoadingReview;
	/**
	 * Added by the scroll listener just before a load-more request and removed again by
	 * setLayoutByReview once the reply has been applied.
	 */
	private View footerListView;
	// GET IMAGE ASYNC
	private ImageFetcher mImageFetcher;
	/**
	 * Name passed to ImageCache.ImageCacheParams for this screen's image cache.
	 */
	private static final String IMAGE_CACHE_DIR = "cache_review";

	/**
	 * Passed to startActivityForResult by doReviewOfReview.
	 */
	private int RC_REVIEW_OF_REVIEW = 20;
	private int RC_REVIEW_POST = 10;
	/**
	 * Pixel size of the default display read in onCreate; the larger of the two sets the image
	 * fetcher size.
	 */
	private int gScreenHeight, gScreenWidth;
	//STICKER
	private AnimationSet gImgAnimation;
	private ImageView btnCancel, gImgSticker;
	private RelativeLayout contentMedia;
	/**
	 * Static so the static getOutputMediaFile can set them; takePicture copies both into gPostData
	 * right after the call, and later code reads them from there.
	 */
	private static File mediaFile;
	private static String path;
	private Uri gFileUri; // file url to store image/video
	/**
	 * Draft attachment state: a fresh instance is made when a gallery, camera or sticker choice
	 * starts, and doPost checks its bitmap to choose between a direct post and the queue.
	 */
	private PostData gPostData;
	private int heightKeyboard;
	private int gCurrentStickerSet = 0;
	private final int MENU_BrowseImage = 1;
	private final int MENU_TakePhoto = 2;
	private final int MENU_DeletePhoto = 3;

	//ANIMATION
	private Animation myZoomInAnimation, myZoomOutAnimation;
	private LinearLayout gLayoutRoot;
	private RelativeLayout gLayoutBadge, gLayoutNewbie;
	private ImageView gImgBadge;
	private TextView gTvBadge, gTvBadgePoint;
	private TextView gTvPageHeader;
	//LIST POSITION
	private static final String LIST_STATE_KEY = "listState";
	/**
	 * Bundle keys written by onSaveInstanceState and read back by restoreInstanceState.
	 */
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	/**
	 * List scroll state carried from a save or a restore into onResume, which applies it.
	 */
	private Parcelable mListState = null;
	/**
	 * First visible row when the state was saved.
	 */
	private int mListPosition =0;
	/**
	 * Top offset in pixels of that first visible row, zero or negative when it is partly scrolled
	 * off.
	 */
	private int mItemPosition=0;
	
	//FOR ACTION MENU LIKE-DELETE
	private int MENU_SHOW_LIKE = 10;
	/**
	 * Item ids and order values for the review context menu; onContextItemSelected matches items
	 * by title text, not by these ids.
	 */
	private int MENU_REVIEW_DELETE = 20;
	private int MENU_CANCEL = 30;

	/**
	 * Sets up fonts, the image fetcher and the layout, then starts the first load. initialParam
	 * must run before initialLayoutComment, which reads paramCampaign for the header text, and
	 * both must run before any load, because getCampaign and loadMarketReview use the progress bar
	 * and list that initialLayoutComment finds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			LogUtil.LogI("buzzebees.MarketReview", "public void onCreate(Bundle savedInstanceState != null) {");
		} else {
			LogUtil.LogI("buzzebees.MarketReview", "public void onCreate(Bundle savedInstanceState == null) {");
		}
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemesUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.bz_market_review_list_comment);
		/** 1: Get Font */
		gHandler = new Handler();
		gFontHeader = Typeface.createFromAsset(this.getAssets(), "fonts/kit55p.ttf");
		gFontDefault = Typeface.createFromAsset(this.getAssets(), "fonts/kit55p.ttf");

		/** 2: Get WIDTH & HEIGHT */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		/** 3: CACHE */
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(),
				IMAGE_CACHE_DIR);
		// first use 25% cache memory
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f);
		// GET DISPLAY SIZE
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		gScreenHeight = displayMetrics.heightPixels;
		gScreenWidth = displayMetrics.widthPixels;
		// IMAGE REQUEST

		int longerSize = (gScreenWidth > gScreenHeight) ? gScreenWidth : gScreenHeight;
		longerSize = longerSize / 2;
		mImageFetcher = new ImageFetcher(getApplicationContext(), longerSize);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		initialParam();
		initialLayoutComment();
		// On a fresh start a campaign from the intent loads reviews at once, otherwise it is
		// fetched by ID first; after recreation the saved campaign is restored instead and the
		// list reloaded.
		if (savedInstanceState == null) {
			if (paramCampaign != null) {
				setLayoutByCatch();
			} else {
				getCampaign(paramCampaignID);
			}
		} else {
			restoreInstanceState(savedInstanceState);
		}
		
		
		// BUTTON BACK
		RelativeLayout layoutBackButton = (RelativeLayout) findViewById(R.id.layoutBackButton);
		layoutBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The same header view that initialLayoutComment already styled; it is kept in a field
		// because doLike posts its delayed runnable on it.
		gTvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		FontUtil.SetFontDefault(gTvPageHeader, getApplicationContext(), 2, 1);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.LogI("buzzebees.MarketReview", "public void onStart() {");
	}

	/**
	 * Pairs with onPause: image work resumes, a new post listener is registered, and the list
	 * position from onSaveInstanceState or restoreInstanceState is applied. That position is
	 * applied inside a catch-all block, so a list that cannot take it keeps its current place.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.LogI("buzzebees.MarketReview", "public void onResume() {");
		mImageFetcher.setExitTasksEarly(false);
		PostEvents.addPostListener(new FBPostListener());
		//RETURN LIST POSITION
		try {
			 if (mListState != null) {
				 gListMarketReview.onRestoreInstanceState(mListState);
			 }
			 // Example: position 12 with offset -40 puts row 12 at the top, scrolled 40 pixels up.
			 gListMarketReview.setSelectionFromTop(mListPosition, mItemPosition);
		} catch (Exception ex) {
		}
		ResumeUtil.callResume(getApplicationContext(), this, false);
		//FACEBOOK APP EVENTS
		AppEventsLogger.activateApp(this.getApplicationContext());
	}

	/**
	 * Pairs with onResume: image tasks are told to exit early, the cache is flushed, and the
	 * PostEvents listeners are cleared, so results of queued posts are not delivered to this
	 * screen while it is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.LogI("buzzebees.MarketReview", "public void onPause() {");
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		PostEvents.clearPostListener();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.LogI("buzzebees.MarketReview", "public void onStop() {");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.LogI("buzzebees.MarketReview", "public void onRestart() {");
	}

	/**
	 * Cancels pending requests made through HttpCall's GET2 call, closes the image cache and
	 * unbinds the views under layout_main.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.LogI("buzzebees.MarketReview", "public void onDestroy() {");
		HttpCall.RQ_GET2_CANCEL();
		mImageFetcher.closeCache();
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	/**
	 * Stores a marker key, the campaign and three list-position values. The pixel offset is the
	 * first visible child's top, or 0 when the list has no child.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		LogUtil.LogI("buzzebees.MarketReview", "public void onSaveInstanceState(Bundle savedInstanceState) {");
		// restoreInstanceState checks for this key to tell a bundle written here from any other.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putSerializable("paramCampaign", paramCampaign);
		
		//SAVE LIST POSITION
		 try {
			 mListState = gListMarketReview.onSaveInstanceState();
			 savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
			 mListPosition = gListMarketReview.getFirstVisiblePosition();
			 savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);
			 View itemView = gListMarketReview.getChildAt(0);
			 
			 mItemPosition = itemView == null ? 0 : itemView.getTop();
			 savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.LogI("buzzebees.MarketReview", "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}

	/**
	 * setLayoutByReview(false) runs while gMarketReviews is still empty, so the no-review header
	 * shows until the reload replies. The three list values read afterwards are applied later by
	 * onResume.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		LogUtil.LogI("buzzebees.MarketReview", "private void restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			paramCampaign = (Campaign) savedInstanceState.getSerializable("paramCampaign");
			setLayoutByReview(false);
			// loads the reviews again, or first the campaign when it was never fetched
			doRefresh(null);
			try {
				mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
				mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
				mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * SHOW TOAST
	 */
	public void showToast(final String msg) {
		// Posts to gHandler so network callbacks on other threads can call it.
		gHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(MarketReviewList2Activity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * A campaign object in the intent takes precedence; the ID extra is read only when no campaign
	 * was passed.
	 */
	private void initialParam() {
		/** 1: Check Input */
		paramCampaign = (Campaign) getIntent().getSerializableExtra("campaign");
		if (paramCampaign == null) {
			paramCampaignID = (String) getIntent().getSerializableExtra("campaignID");
		}
	}

	/**
	 * Get detail of campaign
	 */

	private void getCampaign(final String id) {
		/** 1: Show Loading */
		gPbLoadingReview.setVisibility(View.VISIBLE);
		/** 2: Start Request */
		String url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + id + "?token="
				+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";
		// GetCampaignListener handles the reply and, on success, stores the campaign and goes on
		// to load reviews through setLayoutByCatch.
		BuzzbeesRestClient.get(url, null, new GetCampaignListener());
	}

	/**
	 * Failures are passed on as response code -500, so one method handles both outcomes: any code
	 * other than 200, or a body that does not parse into a Campaign, shows the same toast. Unless
	 * the activity is finishing, the spinner is then hidden and the pull-to-refresh state ended on
	 * the UI thread.
	 */
	public class GetCampaignListener extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(Throwable e, String response) {
			e.printStackTrace();
			onSuccess(-500, response);
		}

		@Override
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI("buzzebees.market", "(GetCampaignListener|onComplete)response={" + response_code + "}:" + response_text);
			if (isFinishing()) {
				return;
			}
			if (response_code == 200) {
				try {
					JSONObject jsonRoot = new JSONObject(response_text);
					Campaign campaign = new Campaign(jsonRoot);
					paramCampaign = campaign;
					setLayoutByCatch();
				} catch (Exception ex) {
					showToast("Can not open campaign review at this time, please try again later...");
				}
			} else {
				showToast("Can not open campaign review at this time, please try again later...");
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gPbLoadingReview.setVisibility(View.GONE);
					gListMarketReview.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * CATCH
	 */
	private void setLayoutByCatch() {
		/** 1: Checking Catch */
		String catch_MarketReview = LocalFileHelper.readCatchFromSD("MarketReview_" + paramCampaign.ID, getApplicationContext());
		// Reviews cached for this campaign are parsed into gMarketReviews, skipping entries that
		// fail to parse. Both branches then request the first page, and its reply swaps
		// gMarketReviews for a new list.
		if (!catch_MarketReview.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(catch_MarketReview);
				for (int i = 0; i < jsonArray.length(); i++) {

					try {
						JSONObject json_market_review = jsonArray.getJSONObject(i);
						gMarketReviews.add(new CampaignReview(json_market_review));
					} catch (JSONException e) {
						LogUtil.LogI("buzzebees.MarketReview", "(GetMarketReviewRequestListener|onComplete|for|JSONException):"
								+ e.getMessage());
					}
				}
			} catch (Exception ex) {
				LogUtil.LogI("buzzebees.MarketReview", "(initialLayoutByCatch|step1):" + ex.getMessage());
			}
			/** 8: Set Data To Layout */
			loadMarketReview(false);
		} else {
			/** 8: Set Data To Layout , Get First Page Of WallStream */
			loadMarketReview(false);
		}
	}

	/**
	 * Set Data
	 * 
	 * @param pLoadMore
	 */
	private void setLayoutByReview(boolean pLoadMore) {

		// For load-more only the adapter is notified, since the new rows were appended to the list
		// it already holds. For a first page a new adapter is built: with rows the empty header is
		// taken off, and with none the adapter is cleared and the header removed and added again
		// so it appears once. In either case the load-more footer is then removed.
		try {
			if (pLoadMore) {
				gAdapter.notifyDataSetChanged();
			} else {
				gAdapter = new MarketReviewAdapter(gMarketReviews);
				if (gMarketReviews != null && gMarketReviews.size() > 0) {
					try {
						if (header_no_review_ListView != null) {
							gListMarketReview.removeHeaderView(header_no_review_ListView);
						}
					} catch (Exception ex) {
					}
					gListMarketReview.setAdapter(gAdapter);
				} else {
					gListMarketReview.setAdapter(null);
					try {
						if (header_no_review_ListView != null) {
							gListMarketReview.removeHeaderView(header_no_review_ListView);
							gListMarketReview.addHeaderView(header_no_review_ListView);
						}
					} catch (Exception ex) {
					}
				}
			}
			gListMarketReview.removeFooterView(footerListView);
		} catch (Exception ex) {
			LogUtil.LogI("buzzebees.MarketReview", "Error While Load Market Review...:" + ex.getMessage());
			gListMarketReview.setAdapter(null);
		}
	}
	/**
	 * Set by a row's click just before its context menu opens; the menu builder and item handler
	 * read it to know which review they act on.
	 */
	private CampaignReview gCurrentReview;
	/**
	 * The like-list entry is added unless the parent package equals the one the code excludes.
	 * Delete is added only when the review's UserId equals the signed-in user's id; for example, a
	 * review by someone else offers only like and cancel.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo cminf) {
		cm.clear();
		if (gCurrentReview != null) {
			cm.setHeaderTitle(getString(R.string.menu_popup_header));
			if(!LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")){
				cm.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.menu_popup_like));
			}
			String UserId = LibUserLogin.GetUserId(getApplicationContext());
			if (gCurrentReview.UserId.equals(UserId)) {
				cm.add(1, MENU_REVIEW_DELETE, MENU_REVIEW_DELETE, getString(R.string.menu_popup_delete));
			}
			cm.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.menu_popup_cancel));
		}
	}

	/**
	 * Items are matched by title text from the same string resources used to build the menu.
	 * Delete asks for confirmation, then sends a delete for the review's RowKey behind a
	 * cancellable progress dialog that DeleteReviewListener closes. Cancel and any other title
	 * just return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem mi) {
		// Handle menu item clicks here.
		String name = mi.getTitle().toString();
		if (name.equals(getString(R.string.menu_popup_delete))) {
			if (gCurrentReview != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.menu_popup_delete_confirm));
				String message = gCurrentReview.Message + "\r\n";
				builder.setMessage(message).setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface p_dialog, int id) {
								p_dialog.cancel();
								String url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/buzz?RowKey="
										+ gCurrentReview.RowKey + "&token="
										+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
								gDialog = ProgressDialog.show(MarketReviewList2Activity.this, "", getString(R.string.please_wait),
										true, true);
								BuzzbeesRestClient.delete(url, new DeleteReviewListener());
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface p_dialog, int id) {
								p_dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else if (name.equals(getString(R.string.menu_popup_like))) {
			if (gCurrentReview != null) {
				Intent intent = new Intent(getApplicationContext(), MarketReviewLikeListActivity.class);
				intent.putExtra("MarketReview", gCurrentReview);
				startActivity(intent);
			}
		}
		return true;
	}

	/**
	 * Failures come in as -500, as in the other listeners. A 200 reloads the list through
	 * doRefresh; any other code shows a toast. Unless the activity is finishing, the progress
	 * dialog from the confirmation step is dismissed in both cases.
	 */
	private class DeleteReviewListener extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(Throwable e, String response) {
			e.printStackTrace();
			onSuccess(-500, response);
		}

		@Override
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI(TAG, "(DeleteReviewListener|onComplete)response={" + response_code + "}:" + response_text);
			if (isFinishing()) {
				return;
			}
			if (response_code == 200) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doRefresh(null);
					}
				});
			} else {
				showToast("Error while delete!");
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Set when a review request starts and cleared when its reply is handled; while set,
	 * loadMarketReview ignores further calls and the scroll listener starts no load-more.
	 */
	private boolean gLoading = false;
	/**
	 * False until a reply yields at least one review, and false again after a reply with none,
	 * which stops the scroll listener from asking for more pages.
	 */
	private boolean gIsHaveMoreData;

	/**
	 * The progress bar is shown through runOnUiThread so this method can be reached from a network
	 * callback, as setLayoutByCatch is from GetCampaignListener.
	 */
	private void loadMarketReview(final boolean pLoadMore) {
		if (gLoading) {
			LogUtil.LogI("buzzebees.MarketReview", "loadMarketReview --> can not load, because the current loading is not finish...");
		} else {
			gLoading = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gPbLoadingReview.setVisibility(View.VISIBLE);
				}
			});
			/** 2: Start Get */
			String url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/buzz?token="
					+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json";
			if (pLoadMore) {
				if (gMarketReviews.size() > 0) {
					// Example: with 20 reviews loaded, the RowKey of the review at index 19 is
					// sent and the server continues after it. With an empty list no key is added,
					// so the request is the same as a first-page one.
					url += "&lastRowKey=" + gMarketReviews.get(gMarketReviews.size() - 1).RowKey;
				}
			}
			// log without the query string, it carries the user token
			LogUtil.LogI(TAG, "loadMarketReview --> " + url.substring(0, url.indexOf('?')));
			BuzzbeesRestClient.get(url, null, new GetMarketReviewRequestListener(pLoadMore));
		}
	}

	/**
	 * Applies one page of reviews. A first page swaps gMarketReviews for a new list before adding,
	 * a load-more appends to the current one, and setLayoutByReview is then called with the same
	 * flag. The pull-to-refresh state ends one second later, and gLoading is cleared at the end
	 * unless the activity is finishing.
	 */
	private class GetMarketReviewRequestListener extends AsyncHttpResponseHandler {

		private boolean gLoadMore;

		public GetMarketReviewRequestListener(boolean pLoadMore) {
			gLoadMore = pLoadMore;
		}

		@Override
		public void onFailure(Throwable e, String response) {
			e.printStackTrace();
			onSuccess(-500, response);
		}

		@Override
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI("buzzebees.MarketReview", "(GetMarketReviewRequestListener|onComplete)response={" + response_code + "}:"
					+ response_text);
			if (isFinishing()) {
				return;
			}
			if (response_code == 200) {
				try {
					// The array is parsed before the UI work is posted, so a body that is not a
					// JSON array falls into the catch below and the list stays as it was.
					final JSONArray jsonArray = new JSONArray(response_text);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!gLoadMore) {
								gMarketReviews = new ArrayList<CampaignReview>();
							}
							boolean isFoundStream = false;
							for (int i = 0; i < jsonArray.length(); i++) {
								try {
									JSONObject json_market_review = jsonArray.getJSONObject(i);
									gMarketReviews.add(new CampaignReview(json_market_review));
									isFoundStream = true;
								} catch (Exception ex) {
									LogUtil.LogI("buzzebees.MarketReview",
											"(GetMarketReviewRequestListener|onComplete|for|JSONException):" + ex.getMessage());
								}
							}
							// Example: a page of 20 reviews sets the flag true; a page of 0, or
							// one whose entries all fail to parse, sets it false.
							if (isFoundStream) {
								gIsHaveMoreData = true;
								LogUtil.LogI("buzzebees.MarketReview", "gIsHaveMoreData = true;");
							} else {
								gIsHaveMoreData = false;
								LogUtil.LogI("buzzebees.MarketReview", "gIsHaveMoreData = false;");
							}
							setLayoutByReview(gLoadMore);
						}
					});
				} catch (Exception ex) {
					LogUtil.LogI("buzzebees.MarketReview", "(JSONException|GetMarketReviewRequestListener|onComplete): "
							+ ex.getMessage());
				}
			} else {
				showToast("Connection Error!");
			}
			gListMarketReview.postDelayed(new Runnable() {
				@Override
				public void run() {
					gListMarketReview.onRefreshComplete();
				}
			}, 1000);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gPbLoadingReview.setVisibility(View.GONE);
				}
			});
			gLoading = false;
		}
	}

	/**
	 * Refresh List
	 * 
	 * @param v
	 */
	public void doRefresh(View v) {
		// Opened by ID with the campaign not fetched yet: it is asked for again, and its reply
		// loads the reviews.
		if (paramCampaign == null) {
			getCampaign(paramCampaignID);
		} else {
			loadMarketReview(false);
		}
	}

	/**
	 * POST MARKET REVIEW
	 */

	public void doPostMarketReview(View V) {
		// Opens CampaignPostActivity for this campaign with empty uid, name and type extras and
		// page mode 24, the same mode number that
		// saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW passes to the queue. Nothing happens
		// unless checkLogin passes.
		if (checkLogin()) {
			Intent intent = new Intent(getBaseContext(), CampaignPostActivity.class);
			intent.putExtra("PAGE_MODE", 24);
			intent.putExtra("campaign", paramCampaign);
			intent.putExtra("uid", "");
			intent.putExtra("name", "");
			intent.putExtra("type", "");
			startActivity(intent);
		}
	}

	/**
	 * A null or empty token counts as signed out: a dialog with a single OK button is shown and
	 * false is returned, so callers skip their action.
	 */
	private boolean checkLogin() {
		String tokenBzBs = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		if (tokenBzBs == null || tokenBzBs.equals("")) {
			/** 3: Show Dialog */
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_login_header));
			builder.setMessage(getString(R.string.dialog_login_message)).setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * LIKE
	 */
	public void doLike(View v) {
		// The clicked view must carry the TagLikeCampaignReview that getView sets on layoutLike;
		// any other tag fails the cast and is only logged.
		if(checkLogin()){
			try {
				TagLikeCampaignReview tagLike = (TagLikeCampaignReview) v.getTag();
				doLike(tagLike);
			} catch (Exception ex) {
				LogUtil.LogI("buzzebees.MarketReview", "(Exception|doLike):" + ex.getMessage());
			}
		}
	}

	private boolean gIsLiking = false;

	/**
	 * The view's tag must be an Integer row position into gMarketReviews, as getView sets on the
	 * profile image and comment-count views; a missing tag or a position out of range is caught
	 * and logged.
	 */
	public void doReviewOfReview(View v) {
		try {
			int position = (Integer) v.getTag();
			CampaignReview review = gMarketReviews.get(position);
			Intent intent = new Intent(getApplicationContext(), MarketReviewOfReviewActivity.class);
			intent.putExtra("Campaign", paramCampaign);
			intent.putExtra("MarketReview", review);
			startActivityForResult(intent, RC_REVIEW_OF_REVIEW);
		} catch (Exception ex) {
			LogUtil.LogI(TAG, "(Exception|doReviewOfReview):" + ex.getMessage());
		}
	}

	/**
	 * Sets is_text_show_all on the stored review, not on the copy getView draws from, so the
	 * message stays expanded across redraws; getView then shows the full text and hides the
	 * see-more button.
	 */
	public void doSeeMore(View v) {
		try {
			int position = (Integer) v.getTag();
			gMarketReviews.get(position).is_text_show_all = true;
			gAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			LogUtil.LogI("buzzebees.MarketReview", "(Exception|doSeeMore):" + ex.getMessage());
		}
	}

	/**
	 * Toggles on the review's current IsLiked: a liked review is unliked, otherwise liked. The 100
	 * ms delay on the header view also spaces out the retries that ProcessActionLikeListener makes
	 * by calling back here.
	 */
	public void doLike(final TagLikeCampaignReview tagLike) {
		gTvPageHeader.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!tagLike.campaignReview.IsLiked) {
					actionLike(true, tagLike);
				} else {
					actionLike(false, tagLike);
				}
			}
		}, 100);
	}

	/*
	 * ACTION LIKE OR UNLIKE
	 */
	private void actionLike(boolean isLike, TagLikeCampaignReview tagLike) {
		// DISABLE LAYOUT LIKE UNTIL SERVER IS REPLIED
		tagLike.layoutLike.setEnabled(false);
		// Until the server replies, the like button is disabled and its icon replaced by a
		// spinner; the hidden icon already shows the new state, so it is right if the request
		// succeeds.
		tagLike.pbImgLike.setVisibility(View.VISIBLE);
		tagLike.imgLike.setVisibility(View.INVISIBLE);
		if (isLike) {
			BBUtil.setImageResource(tagLike.imgLike, R.drawable.bz_detail_liked, getApplicationContext());
		} else {
			BBUtil.setImageResource(tagLike.imgLike, R.drawable.bz_detail_like, getApplicationContext());
		}

		// Like and unlike both POST to the same like path; unlike adds method=delete to the query.
		if (isLike) {
			// Like
			String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + tagLike.campaignReview.BuzzKey + "/like?token="
					+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
			HttpCall.RQ_POST(url, null, new ProcessActionLikeListener(true, tagLike), null);
		} else {
			// Unlike
			String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + tagLike.campaignReview.BuzzKey + "/like?method=delete&token="
					+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
			HttpCall.RQ_POST(url, null, new ProcessActionLikeListener(false, tagLike), null);
		}
	}

	/**
	 * On 200 the stored review's Likes and IsLiked change and the row's count and icon are
	 * redrawn; for example, 10 likes becomes 11 on like and 9 on unlike. A body other than the
	 * literal text true is read for buzzebees.points, queued and shown when above zero, and for
	 * buzzebees.badges, each queued before playPointsAndBadge runs.
	 */
	public class ProcessActionLikeListener extends HttpRQListener {

		private boolean gIsLike;
		private TagLikeCampaignReview gTagLike;

		public ProcessActionLikeListener(boolean isLike, TagLikeCampaignReview tagLike) {
			gIsLike = isLike;
			gTagLike = tagLike;
		}

		@Override
		public void onComplete(final int response_code, final String response_text, Object state) {
			LogUtil.LogI("buzzebees.MarketReview", "(ProcessActionLikeListener|onComplete)response={" + response_code + "}:"
					+ response_text);
			if (isFinishing()) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (response_code == 200) {
						if (!response_text.equals("true")) {
							try {
								JSONObject object = new JSONObject(response_text);
								try {
									JSONObject json_buzzebees = object.getJSONObject("buzzebees");
									try {
										int points = JsonUtil.getInt(json_buzzebees, "points");
										if (points > 0) {
											LibData.QUEUE_POINTS.add(points);
											// SHOW POINT POPUP ANIMATION
											String strFrom = "Like";
											AnimationPoint.showToastPointsGift(points, strFrom, gHandler,
													MarketReviewList2Activity.this);
										}
									} catch (Exception ex) {
									}
									try {
										JSONArray json_badges = json_buzzebees.getJSONArray("badges");
										for (int i = 0; i < json_badges.length(); i++) {
											LibData.QUEUE_BADGEALERTS.add(new BadgeAlert(json_badges.getJSONObject(i)));
										}
									} catch (Exception ex) {
									}
									playPointsAndBadge();
								} catch (Exception ex) {
								}
							} catch (JSONException e) {
								LogUtil.LogI("buzzebees.wall4", "(JSONException|ProcessActionLikeListener|onComplete):"
										+ e.getMessage());
							}
						}
						if (gIsLike) {
							gTagLike.campaignReview.Likes++;
							gTagLike.campaignReview.IsLiked = true;
							BBUtil.setImageResource(gTagLike.imgLike, R.drawable.bz_detail_liked, getApplicationContext());
						} else {
							gTagLike.campaignReview.Likes--;
							gTagLike.campaignReview.IsLiked = false;
							BBUtil.setImageResource(gTagLike.imgLike, R.drawable.bz_detail_like, getApplicationContext());
						}
						gTagLike.tvLike.setText(BBUtil.formatK(gTagLike.campaignReview.Likes));
						gTagLike.layoutLike.setEnabled(true);
						gTagLike.pbImgLike.setVisibility(View.GONE);
						gTagLike.imgLike.setVisibility(View.VISIBLE);
					} else {
						// Failed requests restore the icon to its state before the tap. A failed
						// like is retried through doLike unless the reply mentions OAuthException;
						// retries stop once retry_count passes 3, so a count starting at 0 allows
						// four retries before the error toast. A failed unlike is not retried.
						if (gIsLike) {
							BBUtil.setImageResource(gTagLike.imgLike, R.drawable.bz_detail_like, getApplicationContext());
							if (response_text.indexOf("OAuthException") > 0) {
								showToast("You don't have permission to like this post!");
							} else {
								if (gTagLike.retry_count > 3) {
									showToast("Review Like Error!");
								} else {
									gTagLike.retry_count++;
									doLike(gTagLike);
								}
							}
						} else {
							BBUtil.setImageResource(gTagLike.imgLike, R.drawable.bz_detail_liked, getApplicationContext());
							showToast("Facebook UnLike Error!");
						}

						// The button is enabled and the icon shown again after every failure,
						// including while a retry is pending; actionLike disables them again when
						// that retry runs.
						gTagLike.layoutLike.setEnabled(true);
						gTagLike.pbImgLike.setVisibility(View.GONE);
						gTagLike.imgLike.setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}

	/**
	 * POST ACTION
	 */

	public void doPost(View v) {
		// Text is required: an empty or blank message shows a toast and nothing is sent, even when
		// a sticker or photo is attached. With text, a post without a photo goes straight to the
		// server with the message and optional sticker text, behind a progress dialog that
		// PostReviewListener closes; a post with a photo goes to the file queue instead.
		boolean isHaveDataPost = false;
		String stringComment = etTextMessage.getText().toString().trim();
		if(stringComment.length()==0){
			showToast(getString(R.string.post_require_text));
		} else {
			if(stringComment.length()!=0){
				isHaveDataPost= true;
			}
			// The chosen sticker lives in the preview ImageView's tag; deleteMedia and a newly
			// picked photo set that tag back to null.
			Sticker sticker = (Sticker) gImgSticker.getTag();
			if(sticker != null){
				isHaveDataPost= true;
			}
			boolean isHavePicture = false;
			if(gPostData!=null){
				if(gPostData.gBitmapImage!=null){
					isHaveDataPost= true;
					isHavePicture = true;
				}
			}
			
			if(isHaveDataPost){
				if(!isHavePicture ){
					String strURL = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/buzz?token="
							+ LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
					// Add Parameter
					ArrayList<InputItem> params = new ArrayList<InputItem>();
					params.add(new InputItem("message", stringComment));
					if(sticker != null){
						params.add(new InputItem("sticker",sticker.Text));
					}
					gDialog = ProgressDialog.show(MarketReviewList2Activity.this, "", getString(R.string.please_wait), true);
					HttpCall.RQ_POST(strURL, params, new PostReviewListener(),null);
				} else {
					// POST WITH PICTURE GOES THROUGH THE QUEUE
					saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW(etTextMessage.getText().toString().trim());
				}
			} else {
				showToast(getString(R.string.post_require));
			}
		}
	}
	/**
	 * Save the post params and photo to the post queue
	 * @param pStrComment
	 */
	private void saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW(String pStrComment) {
		// Queues a post instead of sending it: the message, the sticker text if any and the photo
		// are stored under a file name built from the queue folder plus the current time in
		// milliseconds, and PostAsyncUtil saves the params there. The outcome of the queued post
		// arrives later through FBPostListener.
		LogUtil.LogI(TAG, "private void saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW() {");
		String postFileName = PostAsyncUtil.PATH_QUEUE(MarketReviewList2Activity.this.getApplicationContext())
				+ System.currentTimeMillis();
		// create Bundle
		Bundle params = new Bundle();
		String url = LibConst.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/buzz?token="
				+ LibUserLogin.GetTokenBuzzeBees(MarketReviewList2Activity.this.getApplicationContext());
		params.putString("message", pStrComment);
		// Sticker
		try {
			Sticker sticker = (Sticker) gImgSticker.getTag();
			if(sticker != null){
				params.putString("sticker", sticker.Text);
			}
		} catch (Exception ex) {
			LogUtil.LogI(TAG, "Error while get sticker!:" + ex.getMessage());
		}
		// Image
		if (gPostData != null) {
			if (gPostData.gBitmapImage != null) {
				FileOutputStream out = null;
				try {
					String fullpath = postFileName + "_photo.jpg";
					out = new FileOutputStream(fullpath);
					// Quality 80 on the 0 to 100 JPEG scale. The path goes into the params only
					// when compress returns true, so a failed write queues the post without a
					// photo.
					if (gPostData.gBitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
						params.putString("source", fullpath);
					}
				} catch (Exception ex) {
					LogUtil.LogI(TAG, "(Exception|saveDataForENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW|1):" + ex.getMessage());
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					if (gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled()) {
							gPostData.gBitmapImage.recycle();
						}
						// Cleared whether or not the write worked, so the draft no longer holds
						// the photo once it is queued.
						gPostData.gBitmapImage = null;
					}
				}
			}
		}
		// save Params to sdcard
		PostAsyncUtil.saveParamsToFile(MarketReviewList2Activity.this.getApplicationContext(), url, "RequestParams",
				"Market Review", postFileName, pStrComment, 24, params);

	}
	/**
	 * Handles the direct text post. On 200 it toasts success and, when the body is not empty,
	 * reloads the list and shows any points from buzzebees.points. Other codes show error.message
	 * from the body, or the default post error when that cannot be read. Every path, including the
	 * three I/O exception callbacks, dismisses the dialog that doPost opened.
	 */
	class PostReviewListener extends HttpRQListener {
		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI(TAG, "(PostReviewListener|onComplete)response={" + response_code + "}:" + response_text);
			String err_message;
			if (response_code == 200) {
				showToast(getString(R.string.post_success));
				try {
					if (response_text != null) {
						if (!response_text.equals("")) {
							// The refresh starts before the body is parsed, so a reply that is not
							// JSON still reloads the list.
							doRefresh(null);
							JSONObject object = null;
							try {
								object = new JSONObject(response_text);
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "(JSONException|ProcessActionLikeListener|onComplete):" + ex.getMessage());
							}
							if (object != null) {
								try {
									int points = JsonUtil.getInt(object.getJSONObject("buzzebees"), "points");
									if(points>0){
										//SHOW POINT POPUP ANIMATION
										String strFrom = "comment" ;
										AnimationPoint.showToastPointsGift(points, strFrom, gHandler, MarketReviewList2Activity.this);
									}
								} catch (Exception ex) {
								}
							}
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, "Error while back from review post:" + ex.getMessage());
				}
			} else {
				try {
					JSONObject errorRoot = new JSONObject(response_text);
					JSONObject error = errorRoot.getJSONObject("error");
					err_message = JsonUtil.getString(error, "message");
				} catch (Exception ex) {
					err_message = getString(R.string.post_error);
				}
				showToast(err_message);
			}
			gDialog.dismiss();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			super.onFileNotFoundException(e, state);
			Log.d(TAG, "(onFileNotFoundException|PostReviewListener):" + e.getMessage());
			showToast(getString(R.string.post_error));
			gDialog.dismiss();
		}

		@Override
		public void onIOException(IOException e, Object state) {
			super.onIOException(e, state);
			Log.d(TAG, "(onIOException|PostReviewListener):" + e.getMessage());
			showToast(getString(R.string.post_error));
			gDialog.dismiss();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			super.onMalformedURLException(e, state);
			Log.d(TAG, "(onMalformedURLException|PostReviewListener):" + e.getMessage());
			showToast(getString(R.string.post_error));
			gDialog.dismiss();
		}

	}
	/**
	 * EVENT SHOW POINT & BADGE
	 */

	private class FBPostListener implements PostEvents.PostListener {

		@Override
		public void onPostBegin() {
			gHandler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

		/**
		 * Results of queued posts arrive through PostEvents, and each callback posts its work to
		 * gHandler so views are touched on the UI thread. Positive points are queued and animated,
		 * badges are appended to the shared queue, and playPointsAndBadge then starts at most one
		 * badge.
		 */
		@Override
		public void onPostSucceed(String id, final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(points>0){
							LibData.QUEUE_POINTS.add(points);
							//SHOW POINT POPUP ANIMATION
							String strFrom = "comment" ;
							AnimationPoint.showToastPointsGift(points, strFrom, gHandler, MarketReviewList2Activity.this);
						}
						if (badgeAlerts.size() > 0) {
							LibData.QUEUE_BADGEALERTS.addAll(badgeAlerts);
						}
						playPointsAndBadge();
					} catch (Exception ex) {
					}
				}
			});
		}

		/**
		 * The returned review is put at the top of the list and the no-review text hidden. When
		 * the list already had rows the adapter is notified; when it was empty the list may hold
		 * no adapter after the no-review branch of setLayoutByReview, so one is created and set.
		 */
		@Override
		public void onPostReviewSucceed(final JSONObject jsonRoot, final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					/** 1: Get main stream */
					if (jsonRoot != null && !jsonRoot.equals("") && gMarketReviews != null && gAdapter != null) {
						((TextView) findViewById(R.id.tvNoReview)).setVisibility(View.GONE);
						if (gMarketReviews.size() > 0) {
							gMarketReviews.add(0, new CampaignReview(jsonRoot));
							gAdapter.notifyDataSetChanged();
						} else {
							gMarketReviews.add(0, new CampaignReview(jsonRoot));
							gAdapter = new MarketReviewAdapter(gMarketReviews);
							gListMarketReview.setAdapter(gAdapter);
						}
					}
					try {
						if(points>0){
							LibData.QUEUE_POINTS.add(points);
							//SHOW POINT POPUP ANIMATION
							String strFrom = "comment" ;
							AnimationPoint.showToastPointsGift(points, strFrom, gHandler, MarketReviewList2Activity.this);
						}
						if (badgeAlerts.size() > 0) {
							LibData.QUEUE_BADGEALERTS.addAll(badgeAlerts);
						}
						playPointsAndBadge();
					} catch (Exception ex) {
					}
				}
			});

		}

		/**
		 * Shows the queue's error text after POST ERROR; the failed PostData is not used here.
		 */
		@Override
		public void onPostFail(final String error, PostData postData) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast("POST ERROR " + error);
				}
			});
		}
	}
	/**
	 * ADAPTER
	 */

	class MarketReviewAdapter extends BaseAdapter {
		/**
		 * Holds the list reference given at construction, not a copy; rows appended to that same
		 * list appear after notifyDataSetChanged.
		 */
		private ArrayList<CampaignReview> data;

		public MarketReviewAdapter(ArrayList<CampaignReview> reviews) {
			data = reviews;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the review; code that needs the review
			// indexes data directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Draws from a clone of the review, so display-only changes such as the trimmed text stay
		 * off the stored item, while the like tag and the context menu use the stored item so
		 * their changes persist. Rows are reused through the holder kept in the view's tag; a
		 * reused view with no tag is inflated afresh.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CampaignReview review = null;
			try {
				review = (CampaignReview) data.get(position).clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			View view = convertView;
			ViewHolderMarketReviewRow holder;
			if (convertView == null || view.getTag() == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.bz_market_review2_row, parent, false);
				holder = new ViewHolderMarketReviewRow();
				holder.layoutBackWhite = (RelativeLayout) view.findViewById(R.id.layoutBackWhite);
				// Profile
				holder.imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
				holder.tvDisplayName = (TextView) view.findViewById(R.id.tvDisplayName);
				// Photo Smart
				holder.layoutPhoto = (RelativeLayout) view.findViewById(R.id.layoutPhoto);
				holder.pbLoadingPhotoSmart = (ProgressBar) view.findViewById(R.id.pbLoadingPhotoSmart);
				holder.imgPhotoSmart = (ImageView) view.findViewById(R.id.imgPhotoSmart);
				holder.ratingBarPhoto = (RatingBar) view.findViewById(R.id.ratingBarPhoto);

				holder.tvLocationNamePhoto = (TextView) view.findViewById(R.id.tvLocationNamePhoto);
				holder.imgCreateTimePhoto = (ImageView) view.findViewById(R.id.imgCreateTimePhoto);
				holder.tvCreateTimePhoto = (TextView) view.findViewById(R.id.tvCreateTimePhoto);

				// Status
				holder.ratingBarStatus = (RatingBar) view.findViewById(R.id.ratingBarStatus);
				holder.layoutCreateTime = (RelativeLayout) view.findViewById(R.id.layoutCreateTime);
				holder.imgCreateTime = (ImageView) view.findViewById(R.id.imgCreateTime);
				holder.tvCreateTime = (TextView) view.findViewById(R.id.tvCreateTime);
				holder.layoutStatus = (RelativeLayout) view.findViewById(R.id.layoutStatus);
				holder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
				holder.layoutSeeMore = (RelativeLayoutButton) view.findViewById(R.id.layoutSeeMore);
				holder.tvSeeMore = (TextView) view.findViewById(R.id.tvSeeMore);
				// Bar
				holder.layoutBarPhoto = (RelativeLayout) view.findViewById(R.id.layoutBarPhoto);
				holder.layoutLike = (RelativeLayout) view.findViewById(R.id.layoutLike);
				holder.pbImgLike = (ProgressBar) view.findViewById(R.id.pbImgLike);
				holder.imgLike = (ImageView) view.findViewById(R.id.imgLike);
				holder.tvLike = (TextView) view.findViewById(R.id.tvLike);
				holder.progressBarLoadingIcon = (ProgressBar) view.findViewById(R.id.progressBarLoadingIcon);
				holder.imgCommentIcon = (ImageView) view.findViewById(R.id.imgCommentIcon);

				holder.layoutCommentCount = (RelativeLayout) view.findViewById(R.id.layoutCommentCount);
				holder.tvCommentCount = (TextView) view.findViewById(R.id.tvCommentCount);

				view.setTag(holder);
			} else {
				holder = (ViewHolderMarketReviewRow) view.getTag();
			}

			FontUtil.SetFontDefault(holder.tvDisplayName, getApplicationContext());

			FontUtil.SetFontDefault(holder.tvLocationNamePhoto, getApplicationContext());
			FontUtil.SetFontDefault(holder.tvCreateTimePhoto, getApplicationContext());

			FontUtil.SetFontDefault(holder.tvCreateTime, getApplicationContext());
			FontUtil.SetFontDefault(holder.tvStatus, getApplicationContext());
			FontUtil.SetFontDefault(holder.tvSeeMore, getApplicationContext());
			FontUtil.SetFontDefault(holder.tvLike, getApplicationContext());

			FontUtil.SetFontDefault(holder.tvCommentCount, getApplicationContext());

			// A review with an empty ImageUrl is drawn as a status row; any other gets the photo
			// block, the place name and a click that opens the photo viewer.
			boolean isPhotoLayout = false;
			if (review.ImageUrl.equals("")) {
				isPhotoLayout = false;
			} else {
				isPhotoLayout = true;
			}
			// Make Layout
			if (isPhotoLayout) {
				// Photo
				holder.layoutPhoto.setVisibility(View.VISIBLE);
				holder.ratingBarPhoto.setVisibility(View.VISIBLE);
				holder.ratingBarStatus.setVisibility(View.GONE);
				holder.layoutCreateTime.setVisibility(View.VISIBLE);
			} else {
				// Status
				holder.layoutPhoto.setVisibility(View.GONE);
				holder.ratingBarPhoto.setVisibility(View.GONE);
				holder.ratingBarStatus.setVisibility(View.VISIBLE);
				holder.layoutCreateTime.setVisibility(View.VISIBLE);

			}
			holder.ratingBarPhoto.setVisibility(View.GONE);
			holder.ratingBarStatus.setVisibility(View.GONE);

			if (LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) != null) {
				// Profile
				mImageFetcher.loadImage(review.GetProfileImage(), holder.imgProfile, null, R.drawable.bz_image_profile_fb_m, false);
			} else {
				mImageFetcher.loadImage(review.GetProfileImage(), holder.imgProfile, null, R.drawable.bz_image_profile_fb_m, false);
			}
			// Row positions read back by doReviewOfReview through the clicked view's tag.
			holder.imgProfile.setTag(position);
			holder.layoutCommentCount.setTag(position);
			holder.tvDisplayName.setText(review.Name);
			/** 5: Location For Photo Smart */
			if (isPhotoLayout) {
				holder.tvLocationNamePhoto.setText(review.PlaceName);
			}
			/** 6: Load Content */
			if (isPhotoLayout) {
				mImageFetcher.loadImage(review.ImageUrl, holder.imgPhotoSmart, holder.pbLoadingPhotoSmart, R.drawable.t1_1, false);

				holder.ratingBarPhoto.setRating(0);
				if (review.Rating != null) {
					if (!review.equals("")) {
						if (BBUtil.CTypeFloat(review.Rating) != 0) {
							holder.ratingBarPhoto.setRating(BBUtil.CTypeFloat(review.Rating));
						}
					}
				}
				/** 8: DO When Onclick */
				final String strImageUrl = review.ImageUrl; // Main Image
				holder.imgPhotoSmart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doViewPhotoSmart(strImageUrl);
					}
				});
			} else {
				holder.imgPhotoSmart.setImageDrawable(null);
				holder.ratingBarStatus.setRating(0);
				if (review.Rating != null) {
					if (!review.equals("")) {
						if (BBUtil.CTypeFloat(review.Rating) != 0) {
							holder.ratingBarStatus.setRating(BBUtil.CTypeFloat(review.Rating));
						}
					}
				}
			}
			// Set Create Date

			if (isPhotoLayout) {
				holder.tvCreateTime.setText(BBUtil.CDateToTime(review.CreatedTime, getApplicationContext()));
			} else {
				holder.tvCreateTime.setText(BBUtil.CDateToTime(review.CreatedTime, getApplicationContext()));
			}
			if (!review.Message.equals("")) {
				review.text_show_all = review.Message + "";
				// Example: a 150-character message shows its first 100 characters plus ... with
				// see-more visible until doSeeMore marks the stored review; a message of 100
				// characters or fewer is shown whole with see-more hidden.
				if (review.Message.length() > 100) {
					review.text_show_trim = review.Message.substring(0, 100) + "...";
				} else {
					review.text_show_trim = review.Message;
					review.is_text_show_all = true;
				}

				if (review.is_text_show_all) {
					holder.tvStatus.setText(review.text_show_all);
					holder.layoutSeeMore.setVisibility(View.INVISIBLE);
				} else {
					holder.tvStatus.setText(review.text_show_trim);
					holder.layoutSeeMore.setVisibility(View.VISIBLE);
				}
				holder.tvStatus.setVisibility(View.VISIBLE);
			} else {
				review.text_show_all = "";
				review.text_show_trim = "";
				holder.tvStatus.setText("");
				holder.tvStatus.setVisibility(View.GONE);
				holder.layoutSeeMore.setVisibility(View.INVISIBLE);
			}
			// Position read back by doSeeMore.
			holder.layoutSeeMore.setTag(position);

			/** 7: Action Bar */
			holder.tvCommentCount.setText(BBUtil.formatK(review.CommentCount));
			holder.tvLike.setText(BBUtil.formatK(review.Likes));
			if (!review.IsLiked) {
				holder.layoutLike.setEnabled(true);
				BBUtil.setImageResource(holder.imgLike, R.drawable.bz_detail_like, getApplicationContext());
			} else {
				holder.layoutLike.setEnabled(true);
				BBUtil.setImageResource(holder.imgLike, R.drawable.bz_detail_liked, getApplicationContext());
			}
			// The review's Sticker text picks the icon shown beside the message.
			setMessageIcon(review.Sticker, holder.progressBarLoadingIcon, holder.imgCommentIcon);

			// The row's context menu is opened in code: gCurrentReview is set first so
			// onCreateContextMenu knows which review to build for, then the view is registered,
			// opened and unregistered at once.
			holder.layoutBackWhite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (gAdapter != null) {
						gCurrentReview = data.get(position);
						registerForContextMenu( v );
						openContextMenu( v );
						unregisterForContextMenu(v );
					}
				}
			});
			// A new tag per bind links the stored review to this row's like views; doLike reads it
			// back from layoutLike.
			TagLikeCampaignReview tagLike = new TagLikeCampaignReview();
			tagLike.campaignReview = data.get(position);
			tagLike.layoutLike = holder.layoutLike;
			tagLike.pbImgLike = holder.pbImgLike;
			tagLike.imgLike = holder.imgLike;
			tagLike.tvLike = holder.tvLike;
			holder.layoutLike.setTag(tagLike);
			return view;
		}

		/**
		 * Looks the text up in the sticker mapping and shows the icon only when an entry is found
		 * whose Text equals the text; otherwise the icon and its spinner are hidden and false is
		 * returned.
		 */
		public boolean setMessageIcon(String message, ProgressBar progressBarLoadingIcon, ImageView imgReviewIcon) {
			boolean isHaveIcon = true;
			Sticker sticker = StickerUtil.STICKERS_MAPPING(getApplicationContext()).get(message);
			if (sticker != null) {
				if (message.equals(sticker.Text)) {
					progressBarLoadingIcon.setVisibility(View.VISIBLE);
					mImageFetcher.loadImage(sticker.PictureUrl, imgReviewIcon, progressBarLoadingIcon, R.drawable.t1_1, true);
					imgReviewIcon.setVisibility(View.VISIBLE);
				} else {
					progressBarLoadingIcon.setVisibility(View.GONE);
					imgReviewIcon.setVisibility(View.GONE);
					isHaveIcon = false;
				}
			} else {
				progressBarLoadingIcon.setVisibility(View.GONE);
				imgReviewIcon.setVisibility(View.GONE);
				isHaveIcon = false;
			}
			return isHaveIcon;
		}

		private void doViewPhotoSmart(String photo_src) {
			try {
				// A failure to start the viewer is only logged.
				Intent intent = new Intent(getBaseContext(), PhotoViewerActivity.class);
				intent.putExtra("image", photo_src);
				startActivity(intent);
			} catch (Exception ex) {
				LogUtil.LogI("buzzebees.wall4", "(Exception|doViewPhotoSmart):" + ex.getMessage());
			}
		}
		/**
		 * HOLDER
		 * 
		 */

		class ViewHolderMarketReviewRow {
			public TextView tvLike;
			public ImageView imgLike;
			public ProgressBar progressBarLoadingIcon;
			public ImageView imgCommentIcon;
			public TextView tvSeeMore;
			public RelativeLayoutButton layoutSeeMore;
			public RelativeLayout layoutStatus;
			public TextView tvStatus;
			public TextView tvCreateTime;
			public ImageView imgCreateTime;
			public RelativeLayout layoutCreateTime;
			public TextView tvCreateTimePhoto;
			public ImageView imgCreateTimePhoto;
			public TextView tvLocationNamePhoto;
			public TextView tvDisplayName;
			public ImageView imgProfile;
			public ImageView imgPhotoSmart;
			public ProgressBar pbLoadingPhotoSmart;

			public RelativeLayout layoutBackWhite;

			public ProgressBar pbImgLike;

			public RelativeLayout layoutLike;

			public RelativeLayout layoutBarPhoto;

			public RelativeLayout layoutPhoto;

			public RatingBar ratingBarStatus;

			public RatingBar ratingBarPhoto;

			public RelativeLayout layoutCommentCount;

			public TextView tvCommentCount;

		}
	}

	/**
	 * BACK
	 * 
	 * @param v
	 */
	public void doBack(View v) {
		finish();
	}


	/**
	 * PHOTO
	 * 
	 * @param v
	 */
	public void openSticker(View v) {
		// The keyboard is hidden first and the panel switch posted 50 ms later, giving it time to
		// close before the sticker panel takes its place; the layout listener hides both panels
		// whenever it measures an open keyboard. openImage does the same for the photo panel.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etTextMessage.getWindowToken(), 0);
		gHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				contentSticker.setVisibility(View.VISIBLE);
				contentImage.setVisibility(View.GONE);
			}
		}, 50);
	}
	public void openImage(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etTextMessage.getWindowToken(), 0);
		gHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				contentSticker.setVisibility(View.GONE);
				contentImage.setVisibility(View.VISIBLE);
			}
		}, 50);
	}

	/**
	 * Starts a fresh draft attachment before the picker opens, so onActivityResult writes into a
	 * new PostData. gModeMedia is set to 12 both before and after starting the picker.
	 */
	public void openGallery(View v) {
		// GET PHOTO FROM GALLERY
		gPostData = new PostData();
		gPostData.gModeMedia = 12;
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, RC_BrowseImage);
		gPostData.gModeMedia = 12;
	}

	/**
	 * The camera writes to a new file from getOutputMediaFileUri; its Uri, File and path are
	 * copied into gPostData before launch, since onActivityResult reads the picture back from
	 * gPostData.gPath. When no file could be made, a toast asks to check the memory card and no
	 * camera starts; otherwise gModeMedia ends as 11.
	 */
	public void takePicture(View v) {
		// GET PHOTO FROM TAKE PHOTO
		gPostData = new PostData();
		gPostData.gModeMedia = 12;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		gFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
		if (gFileUri != null && !gFileUri.equals("")) {
			gPostData.gPhotoUri = gFileUri;
			gPostData.gMediaFile = mediaFile;
			gPostData.gPath = path;
			intent.putExtra(MediaStore.EXTRA_OUTPUT, gFileUri); // set the image file name
			startActivityForResult(intent, RC_TakePhoto);
			gPostData.gModeMedia = 11;
		} else {
			showToast(getString(R.string.post_check_your_memory_card));
		}
	}

	/**
	 * Drops the photo bitmap and Uri from the draft, resets the preview to the placeholder, clears
	 * the sticker tag and hides the preview area; the gPostData object itself is kept.
	 */
	public void deleteMedia(View v) {
		// DELETE PHOTO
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
		if (gImgSticker != null) {
			BBUtil.setImageResource(gImgSticker, R.drawable.t1_1, getApplicationContext());
			gImgSticker.setTag(null);
			contentMedia.setVisibility(View.GONE);
		}
	}

	/**
	 * TAKE PHOTO
	 */

	private static Uri getOutputMediaFileUri(int type) {
		// Null when getOutputMediaFile could not make a file, which takePicture treats as missing
		// storage.
		File file = getOutputMediaFile(type);
		if (file != null) {
			return Uri.fromFile(file);
		}
		return null;
	}

	/**
	 * Files go in a BuzzeBees folder under the public Pictures directory, created if missing, and
	 * are named from the current time to the second with the pattern yyyyMMdd_HHmmss. Images set
	 * both the static path and mediaFile; video sets only mediaFile. Any other type, a folder that
	 * cannot be made, or an exception gives null.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaStorageDir;
		try {
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"BuzzeBees");
			if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String timeStamp = sdf.format(new Date());
				if (type == MEDIA_TYPE_IMAGE) {
					path = mediaStorageDir.getPath() + File.separator + "BB_IMG_" + timeStamp + ".jpg";
					mediaFile = new File(mediaStorageDir.getPath() + File.separator + "BB_IMG_" + timeStamp + ".jpg");
				} else if (type == MEDIA_TYPE_VIDEO) {
					mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
				} else {
					return null;
				}
				return mediaFile;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * A gallery reply's content Uri is turned into a file path through the MediaStore DATA column
	 * and loaded into a bitmap; a camera reply is loaded from the path saved by takePicture.
	 * Either bitmap replaces the draft's previous one, fills the preview and clears any chosen
	 * sticker.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == RC_BrowseImage) {
			/** 1: Get Selected File */
			gPostData.gPhotoUri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Any error while reading the path column is logged and leaves filePath null.
			Cursor cursor = getContentResolver().query(gPostData.gPhotoUri, filePathColumn, null, null, null);
			String filePath = null;
			try {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				filePath = cursor.getString(columnIndex);
			} catch (Exception ex) {
				LogUtil.LogI(TAG, "(Exception|onActivityResult|cursor):" + ex.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			/** 2: Load Image To Layout */
			Bitmap bmp = Utils.showImage(filePath);
			// A null bitmap, for example when no path could be read, shows the check-picture toast
			// and leaves the preview as it was.
			if (bmp == null) {
				showToast(getString(R.string.post_check_your_picture));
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
				if (gImgSticker != null) {
					gImgSticker.setImageBitmap(null);
				}
				gImgSticker.setImageBitmap(bmp);
				// A gallery photo replaces any chosen sticker, as a camera photo does.
				gImgSticker.setTag(null);
				contentMedia.setVisibility(View.VISIBLE);
				if (bmp != null) {
					if (bmp.isRecycled()) {
						bmp.recycle();
					}
				}

			}
		} else if (resultCode == RESULT_OK && requestCode == RC_TakePhoto) {
			/** 1: Get Selected File */
			LogUtil.LogI("VAT", "gPostData.gPath=" + gPostData.gPath);
			Bitmap bitmap = Utils.showImage(gPostData.gPath);
			if (bitmap != null) {
				if (gPostData != null) {
					if (gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled()) {
							gPostData.gBitmapImage.recycle();
						}
						gPostData.gBitmapImage = null;
					}
				}
				gPostData.gBitmapImage = bitmap;
				if (gImgSticker != null) {
					gImgSticker.setImageBitmap(null);
				}
				gImgSticker.setImageBitmap(bitmap);
				gImgSticker.setTag(null);
				contentMedia.setVisibility(View.VISIBLE);
				if (bitmap != null) {
					if (bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			} else {
				if (gPostData != null) {
					if (gPostData.gBitmapImage != null) {
						if (gPostData.gBitmapImage.isRecycled()) {
							gPostData.gBitmapImage.recycle();
						}
						gPostData.gBitmapImage = null;
					}
				}
			}
			// A camera result goes straight to doPost, so the photo is sent at once when the
			// message box has text; otherwise the text-required toast shows and the photo stays in
			// the draft.
			doPost(null);
		}
	}

	/**
	 * Finds the composer, panel and list views, sizes the sticker strip and panels, and installs
	 * the keyboard listeners, the post button behaviour, pull-to-refresh, load-more and the
	 * sticker pager.
	 */
	private void initialLayoutComment() {
		/** 1: Header */
		TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		FontUtil.SetFontDefault(tvPageHeader, getApplicationContext(), 2, 1);
		if (paramCampaign != null) {
			tvPageHeader.setText(getString(R.string.market_review_post_header));
		}
		/** 2: Loading Review */
		gPbLoadingReview = (ProgressBar) findViewById(R.id.pbLoadingReview);
		// EDIT TEXT
		etTextMessage = (EditText) findViewById(R.id.etTextMessage);
		btnPost = (Button) findViewById(R.id.btnPost);
		contentImage = (LinearLayout) findViewById(R.id.contentImage);
		contentSticker = (LinearLayout) findViewById(R.id.contentSticker);
		// STICKERS
		pagerSticker = (ViewPager) findViewById(R.id.pagerSticker);
		gridStickerSet = (HorizontalListView) findViewById(R.id.gridStickerSet);

		contentMedia = (RelativeLayout) findViewById(R.id.contentMedia);
		// Image
		gImgSticker = (ImageView) findViewById(R.id.imgMedia);
		btnCancel = (ImageView) findViewById(R.id.btnCancel);
		
		HorizontalScrollView view1 = (HorizontalScrollView) findViewById(R.id.horScr);

		FontUtil.SetFontDefault(etTextMessage, getApplicationContext());
		FontUtil.SetFontDefault(btnPost, getApplicationContext());

		// One 72 dp cell per sticker set: for example, 5 sets at density 2.0 give 72 × 2.0 + 0.5 =
		// 144.5, cut to 144 pixels, so the strip is 720 pixels wide and 144 high.
		FrameLayout.LayoutParams paramsHori = new FrameLayout.LayoutParams(
				StickerUtil.STICKER_SETS(getApplicationContext()).size() * GetPixelFromDips(72), GetPixelFromDips(72));
		gridStickerSet.setLayoutParams(paramsHori);

		final RelativeLayout activityRootView = (RelativeLayout) findViewById(R.id.layout_main);

		// A keyboard height saved on an earlier visit sizes the panels before the keyboard is
		// shown here, as that height minus the status bar.
		if (!(LibUserLogin.GetKeyboardHeight(getApplicationContext()) == 0)) {

			tvPageHeader.setFocusable(true);
			tvPageHeader.setFocusableInTouchMode(true);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LibUserLogin.GetKeyboardHeight(getApplicationContext()) - getStatusBarHeight());
			contentImage.setLayoutParams(params);
			contentSticker.setLayoutParams(params);
		}
		final Rect r = new Rect();
		// Measures the visible window frame on each layout; a gap of more than 100 pixels is taken
		// as an open keyboard and both panels are hidden, so a panel does not stay open under the
		// keyboard.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				activityRootView.getWindowVisibleDisplayFrame(r);

				int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
				heightKeyboard = heightDiff;
				if (heightDiff > 100) { // if more than 100 pixels, its
										// probably a keyboard...
					contentImage.setVisibility(View.GONE);
					contentSticker.setVisibility(View.GONE);
					LogUtil.LogI("OAT", "K.Open");
				} else {
					LogUtil.LogI("OAT", "K.Close");
				}
			}
		});
		// Compares the root view with the activity layout; a gap of more than 150 pixels is saved
		// as the keyboard height and used for the panels. Example: a root of 1920 and a layout of
		// 1100 give 820, which is saved, and panels of 820 minus a 72-pixel status bar, 748
		// pixels.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				LogUtil.LogI("OAT", "ScreenHeight= " + gScreenHeight + ", KeyboardHeight= " + heightDiff);
				if (heightDiff > 150) {
					LibUserLogin.SetKeyboardHeight(getApplicationContext(), heightDiff);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							heightDiff - getStatusBarHeight());
					contentImage.setLayoutParams(params);
					contentSticker.setLayoutParams(params);
				}

			}
		});

		// EDIT TEXT INTERACTION
		etTextMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change installs the full post action in place of the starting
				// listener, which only reports that text is needed. That action hides the keyboard
				// and panels, posts, then clears the text and the attachment; doPost must run
				// first because it reads the message before it is cleared.
				btnPost.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkLogin()) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etTextMessage.getWindowToken(), 0);
							contentImage.setVisibility(View.GONE);
							contentSticker.setVisibility(View.GONE);
							doPost(v);
							etTextMessage.setText("");
							deleteMedia(v);
						}

					}
				});

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btnPost.setVisibility(View.VISIBLE);
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String stringComment = etTextMessage.getText().toString().trim();
				if (stringComment.length() == 0) {
					showToast(getString(R.string.post_require_text));
				}
			}
		});

		gListMarketReview = (PullToRefreshListView) findViewById(R.id.listMarketReview);
		LayoutInflater inflaterVIEW = getLayoutInflater();
		// Inflated once and kept, so setLayoutByReview adds and removes the same view.
		header_no_review_ListView = inflaterVIEW.inflate(R.layout.bz_header_no_review, null);

		footerListView = getLayoutInflater().inflate(R.layout.bz_wall_list_footer, null);
		/** 2.2: Refresh List */
		gListMarketReview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				doRefresh(null);
			}
		});
		/** 2.3: Load More List */
		gListMarketReview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: 10 rows visible from row 10 out of 20 gives 10 + 10 = 20, the end of
				// the list, which allows a load-more.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount) {
					try {
						if (!gLoading && gIsHaveMoreData) {
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Added only when no footer is attached, so repeated
											// scroll callbacks do not stack footers.
											if (gListMarketReview.getFooterViewsCount() == 0) {
												gListMarketReview.addFooterView(footerListView);
											}
										}
									});
									loadMarketReview(true);
								}
							};
							// The request is posted to the UI thread, where gLoading is checked
							// and set, so repeated scroll callbacks start only one load.
							gHandler.post(runnable);
						}
					} catch (Exception ex) {
						LogUtil.LogI("buzzebees.MarketReview", "Error While Load More Wall Stream...:" + ex.getMessage());
					}
				}
			}
		});
		
		//STICKER
		KeyboardStickerSetAdapter adapterStickerSet = new KeyboardStickerSetAdapter(this,
				StickerUtil.STICKER_SETS(getApplicationContext()), mImageFetcher);
		gridStickerSet.setAdapter(adapterStickerSet);
		pagerSticker.setAdapter(new StickerAdapter(getApplicationContext(),
				StickerUtil.STICKER_SETS(getApplicationContext())));
		// Keeps every sticker page alive, matching StickerAdapter's destroyItem, which removes
		// nothing.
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
				// Selection is cleared on every strip child and set on the child at the page
				// index, marking the set whose page is showing.
				for (int j = 0; j < gridStickerSet.getChildCount(); j++) {
					gridStickerSet.getChildAt(j).setSelected(false);
				}
				gridStickerSet.getChildAt(position).setSelected(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// CONVERT DIPS TO PIXELS
	public int GetPixelFromDips(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	// GET A HEIGHT OF STATUS BAR
	public int getStatusBarHeight() {
		int result = 0;
		// Reads the platform's status_bar_height dimension by name; 0 is returned when no such
		// resource is found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Back closes an open sticker panel first, then an open photo panel, and leaves the screen
	 * only when neither is showing.
	 */
	@Override
	public void onBackPressed() {
		if (contentSticker.getVisibility() == View.VISIBLE) {
			contentSticker.setVisibility(View.GONE);
		}else if (contentImage.getVisibility() == View.VISIBLE) {
			contentImage.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Starts at most one badge: the head of the shared queue is taken only while no badge
	 * animation runs, and the rest wait in LibData.QUEUE_BADGEALERTS for a later call. Points are
	 * not played here; the callers show them.
	 */
	private void playPointsAndBadge() {
		try {
			// START BADGE ANIMATION
			if (LibData.QUEUE_BADGEALERTS.size() > 0 && !LibData.gIsAnimatingBadgeAlert) {
				BadgeAlert badge = LibData.QUEUE_BADGEALERTS.remove();
				playBadge(badge);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets the shared busy flag before posting, so a second call is refused until the zoom-out
	 * animation clears it. The badge view is inflated and attached to layoutBadgeAlert only the
	 * first time, detected by gImgBadge being null, and reused after that.
	 */
	private void playBadge(final BadgeAlert badgeAlert) {
		if (!LibData.gIsAnimatingBadgeAlert) {
			LibData.gIsAnimatingBadgeAlert = true;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					RelativeLayout layoutBadgeAlert = (RelativeLayout) findViewById(R.id.layoutBadgeAlert);
					if (gImgBadge == null) {

						// Badge
						LayoutInflater inflater = (LayoutInflater) MarketReviewList2Activity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View viewBadgeAlert = inflater.inflate(R.layout.bz_badge_alert, null);
						gLayoutRoot = (LinearLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutRoot);
						gImgBadge = (ImageView) viewBadgeAlert.findViewById(R.idBadgeAlert.imgBadgeLarge);
						gLayoutNewbie = (RelativeLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutNewbie);

						gImgBadge.setVisibility(View.INVISIBLE);

						gTvBadge = (TextView) viewBadgeAlert.findViewById(R.idBadgeAlert.tvBadgeName);
						gTvBadgePoint = (TextView) viewBadgeAlert.findViewById(R.idBadgeAlert.tvBadgePoint);
						gLayoutBadge = (RelativeLayout) viewBadgeAlert.findViewById(R.idBadgeAlert.layoutBadgeName);
						gLayoutBadge.setVisibility(View.INVISIBLE);

						layoutBadgeAlert.addView(gLayoutRoot);

					}
					PlayBadgeAnimation(badgeAlert);

				}
			});
		}
	}

	/**
	 * Loads the large badge picture and texts, then sets a zoom-in on the picture and a 500 ms
	 * slide-in from the right on the name bar. When the zoom-in ends, a zoom-out and slide-out are
	 * set with a 60000 ms start offset, so the badge stays about a minute; tapping either part
	 * restarts both with a 100 ms offset. The zoom-out end hides the views and clears
	 * LibData.gIsAnimatingBadgeAlert for the next badge.
	 */
	private void PlayBadgeAnimation(BadgeAlert pBadgeAlert) {
		String imgUrl = LibConst.API_URL_BUZZEBEES + "api/badge/" + pBadgeAlert.id + "/picture?type=large";
		mImageFetcher.loadImage(imgUrl, gImgBadge, null, R.drawable.bz_badge_default_512, true);

		gTvBadge.setText(" " + pBadgeAlert.name + " ");
		gTvBadgePoint.setText(String.valueOf(pBadgeAlert.points));

		gLayoutNewbie.setVisibility(View.VISIBLE);

		myZoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_in);
		myZoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.badge_zoom_out);
		// Perform ACTION when ZoomIn ended
		myZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {

				myZoomOutAnimation.setFillEnabled(true);
				myZoomOutAnimation.setFillAfter(true);
				myZoomOutAnimation.setDuration(500);
				myZoomOutAnimation.setStartOffset(1 * 60000);
				final Animation slideOut = outToLeftAnimation();
				slideOut.setFillEnabled(true);
				slideOut.setFillAfter(true);
				slideOut.setDuration(500);
				slideOut.setStartOffset(1 * 60000);

				gImgBadge.clearAnimation();
				gImgBadge.setAnimation(myZoomOutAnimation);

				gLayoutBadge.setAnimation(slideOut);

				gImgBadge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myZoomOutAnimation.setStartOffset(100);
						slideOut.setStartOffset(100);

						gImgBadge.startAnimation(myZoomOutAnimation);
						gLayoutBadge.startAnimation(slideOut);
					}
				});
				gLayoutBadge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myZoomOutAnimation.setStartOffset(100);
						slideOut.setStartOffset(100);

						gImgBadge.startAnimation(myZoomOutAnimation);
						gLayoutBadge.startAnimation(slideOut);

						showToast("goto badge...");
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// not use
			}

			@Override
			public void onAnimationStart(Animation animation) {
				gImgBadge.setVisibility(View.VISIBLE);
				gLayoutBadge.setVisibility(View.VISIBLE);
			}
		});
		myZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				gImgBadge.setVisibility(View.INVISIBLE);
				gLayoutBadge.setVisibility(View.INVISIBLE);

				gImgBadge.clearAnimation();
				gLayoutBadge.clearAnimation();
				LibData.gIsAnimatingBadgeAlert = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// not use
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// not use
			}
		});
		// Hidden until the zoom-in's onAnimationStart shows both views.
		gImgBadge.setVisibility(View.INVISIBLE);
		gLayoutBadge.setVisibility(View.INVISIBLE);
		gImgAnimation = new AnimationSet(true);

		gImgAnimation.addAnimation(myZoomInAnimation);
		gImgBadge.clearAnimation();
		gImgBadge.setAnimation(gImgAnimation);

		Animation slideIn = inFromRightAnimation();
		slideIn.setFillEnabled(true);
		slideIn.setFillAfter(true);
		slideIn.setDuration(500);

		gLayoutBadge.setAnimation(slideIn);
	}

	/**
	 * Moves the view from one parent width to the right into place over 500 ms, speeding up.
	 */
	private Animation inFromRightAnimation() {
		TranslateAnimation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Moves the view from its place to one parent width to the left over 500 ms, speeding up; the
	 * caller sets the same duration again.
	 */
	private Animation outToLeftAnimation() {
		TranslateAnimation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	/**
	 * One page per sticker set, each a grid of that set's stickers. destroyItem leaves pages in
	 * the container, and a page is matched to its key by comparing the view with the object that
	 * instantiateItem returned.
	 */
	public class StickerAdapter extends PagerAdapter {
		Context context;

		ArrayList<StickerSet> galImages;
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
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * The page most recently built by instantiateItem, overwritten on each call.
		 */
		View imageLayout;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			StickerSet set = galImages.get(position);
			View imageLayout = inflater.inflate(R.layout.bz_sticker_pager_item, container, false);
			this.imageLayout = imageLayout;

			GridView gridSticker = (GridView) imageLayout.findViewById(R.id.gridSticker);
			KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(MarketReviewList2Activity.this,
					StickerUtil.STICKER_SETS(getApplicationContext()).get(position).stickers, mImageFetcher);
			gridSticker.setAdapter(adapterSticker);
			gridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The clicked sticker is looked up in the set of the pager's current page.
					// Choosing one stores it in the preview's tag for doPost, loads its picture
					// and starts a new PostData, which drops any photo picked before.
					Sticker sticker = StickerUtil.STICKER_SETS(getApplicationContext())
							.get(pagerSticker.getCurrentItem()).stickers.get(position);
					// Select Sticker

					gImgSticker.setTag(sticker);
					mImageFetcher.loadImage(sticker.PictureUrl, gImgSticker, null, R.drawable.t1_1, false);
					gPostData = new PostData();
					contentMedia.setVisibility(View.VISIBLE);

				}
			});

			((ViewPager) container).addView(imageLayout, 0);

			return imageLayout;
		}

	}

}
