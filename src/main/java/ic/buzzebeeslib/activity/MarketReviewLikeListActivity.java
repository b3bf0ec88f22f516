/*
 * Shows the users who liked one review, passed in the "MarketReview" extra, with a search box that
 * filters them through the server. Each search, on every text change, on Enter, and once at
 * startup, builds the review's likes URL with an optional encoded "q" and sends it with a listener
 * stamped with a new gRequestSeq value. Only the listener whose number still equals gRequestSeq
 * updates the screen. That listener parses a JSON array into a fresh list and swaps in a new
 * adapter. Profile images go through an ImageFetcher sized to half the longer screen side, paused
 * and flushed in onPause and resumed in onResume. onDestroy cancels outstanding requests and
 * closes the image cache.
 */
package ic.buzzebeeslib.activity;

import android.content.Intent;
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
import android.widget.AdapterView.OnItemClickListener;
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

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.CampaignReview;
import ic.buzzebeeslib.bean.CampaignReviewLike;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketReviewLikeListActivity extends FragmentActivity implements OnItemClickListener {
	private static String LOGCAT = "MarketReviewLikeListActivity";
	/**
	 * Set to this in onCreate; onKeyDown finishes the activity through it.
	 */
	protected MarketReviewLikeListActivity gActivity;
	protected ListView whoClickLikeList;

	private static final String IMAGE_CACHE_DIR = "cache_review";
	private ImageFetcher mImageFetcher;

	private int gScreenWidth;
	private int gScreenHeight;

	private ProgressBar pbLoadingList;

	/**
	 * Replaced with a new list by each accepted response rather than appended to.
	 */
	private ArrayList<CampaignReviewLike> gMarketReviewLikes = new ArrayList<CampaignReviewLike>();
	/**
	 * Number of the latest request; each showWhoClickLike raises it, and older listeners compare
	 * against it and do nothing.
	 */
	private int gRequestSeq = 0;
	private Handler mHandler;

	private EditText etTextSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemesUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.bz_market_review_like_list);
		mHandler = new Handler();
		gActivity = this;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_DIR);

		// Set memory cache to 25% of mem class
		cacheParams.setMemCacheSizePercent(getApplicationContext(), 0.25f);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		gScreenHeight = metrics.heightPixels;
		gScreenWidth = metrics.widthPixels;
		// Longer screen side halved: a 1080x1920 screen gives 1920 / 2 = 960 px images.
		int intImageSize = gScreenWidth >= gScreenHeight ? gScreenWidth : gScreenHeight;
		intImageSize = intImageSize / 2; // half of the longest side
		mImageFetcher = new ImageFetcher(getApplicationContext(), intImageSize);
		mImageFetcher.setLoadingImage(R.drawable.t1_1);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		FontUtil.SetFontDefault(tvPageHeader, getApplicationContext());

		// The header takes a category colour from the "catId" extra only when the parent package
		// constant equals this value.
		if (LibConst.PACKAGE_PARENT.equals("com.bzbs.platinum")) {
			String paramCatID = getIntent().getStringExtra("catId");
			RelativeLayout layoutHeader = (RelativeLayout) findViewById(R.id.layoutHeader);
			layoutHeader.setBackgroundColor(LibConst.GET_COLOR_CAT(paramCatID));
		}

		// A missing extra gives null, and an extra of another type throws ClassCastException,
		// which is caught here and also leaves null.
		try {
			paramMarketReview = (CampaignReview) getIntent().getSerializableExtra("MarketReview");
		} catch (Exception e) {
			paramMarketReview = null;
		}

		pbLoadingList = (ProgressBar) findViewById(R.id.pbLoadingList);

		whoClickLikeList = (ListView) findViewById(R.id.listWhoClickLike);
		whoClickLikeList.setOnItemClickListener(this);

		etTextSearch = (EditText) findViewById(R.id.etTextSearch);
		FontUtil.SetFontDefault(etTextSearch, getApplicationContext());
		etTextSearch.addTextChangedListener(new TextWatcher() {
			// Every text change sends a new request; only the response to the latest one is
			// shown.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showWhoClickLike(etTextSearch.getText().toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Enter or D-pad centre resends the current text, hides the soft keyboard, and consumes
		// the key by returning true.
		etTextSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						showWhoClickLike(etTextSearch.getText().toString().trim());
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});

		// First load with an empty search field, so the URL carries no "q" parameter.
		showWhoClickLike(etTextSearch.getText().toString().trim());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Review whose BuzzKey forms the likes URL.
	 */
	private CampaignReview paramMarketReview;

	/**
	 * Wraps the list it is given; a new adapter is built for every accepted response.
	 */
	class MarketReviewLikeAdapter extends BaseAdapter {
		private ArrayList<CampaignReviewLike> data;

		public MarketReviewLikeAdapter(ArrayList<CampaignReviewLike> dataRedeemGift) {
			this.data = dataRedeemGift;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CampaignReviewLike getItem(int pos) {
			return data.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			CampaignReviewLike review_like = null;
			try {
				// Each row is bound from a clone of the list item, not the stored object.
				review_like = (CampaignReviewLike) data.get(position).clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			ViewHolderMarketReviewLikeRow holder;

			// A recycled row is reused only if it carries a holder tag; otherwise a new row is
			// inflated and tagged.
			if (row == null || row.getTag() == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.bz_market_review_like_row, parent, false);

				holder = new ViewHolderMarketReviewLikeRow();
				holder.layoutMain = (RelativeLayout) row.findViewById(R.id.layoutMain);
				holder.imgUser = (ImageView) row.findViewById(R.id.imgUser);
				holder.tvName = (TextView) row.findViewById(R.id.tvName);

				row.setTag(holder);
			} else {
				holder = (ViewHolderMarketReviewLikeRow) row.getTag();
			}
			FontUtil.SetFontDefault(holder.tvName, getApplicationContext());

			// With a stored token, the context is passed to GetProfileImage; without one, null is
			// passed.
			if (LibUserLogin.GetTokenBuzzeBees(getApplicationContext()) != null)
				mImageFetcher.loadImage(review_like.GetProfileImage(getApplicationContext()), holder.imgUser, null, R.drawable.t1_1, false);
			else
				mImageFetcher.loadImage(review_like.GetProfileImage(null), holder.imgUser, null, R.drawable.t1_1, false);

			holder.tvName.setText(review_like.Name);

			return row;
		}

		class ViewHolderMarketReviewLikeRow {
			public RelativeLayout layoutMain;
			public ImageView imgUser;
			public TextView tvName;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Uri uri = Uri.parse("content://someURI");
			Intent intent = new Intent(null, uri);
			setResult(RESULT_OK, intent);
			gActivity.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BuzzbeesRestClient.cancelRequests(getApplicationContext(), true);
		mImageFetcher.closeCache();
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}

	private void showWhoClickLike(String pKeyword) {
		// Shows the list spinner on the main thread before the request is built.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pbLoadingList.setVisibility(View.VISIBLE);
			}
		});
		String token = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		// Example: BuzzKey "abc" and search "a b" give ".../api/buzz/abc/likes?token=T&q=a+b",
		// since URLEncoder writes a space as '+'.
		String url = LibConst.API_URL_BUZZEBEES + "api/buzz/" + paramMarketReview.BuzzKey + "/likes" + "?token=" + token;
		if (pKeyword != null && !pKeyword.equals("")) {
			String keyword = pKeyword;
			try {
				keyword = URLEncoder.encode(pKeyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
			url = url + "&q=" + keyword;
		}
		// Replaces the token with "***" so it does not appear in the log.
		LogUtil.LogI(LOGCAT, "url=" + url.replace("?token=" + token, "?token=***"));
		// Pre-increment gives the new listener the same number that gRequestSeq now holds, marking
		// it as the latest.
		BuzzbeesRestClient.get(url, null, new MarketReviewLikeListener(++gRequestSeq));
	}

	private class MarketReviewLikeListener extends AsyncHttpResponseHandler {
		private final int seq;

		MarketReviewLikeListener(int seq) {
			this.seq = seq;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			LogUtil.LogI(LOGCAT, "(MarketReviewLikeListener|onFailure):" + content);
			// Only the latest request's failure hides the spinner; a newer request still in flight
			// keeps it visible.
			if (!isFinishing() && seq == gRequestSeq) {
				pbLoadingList.setVisibility(View.GONE);
			}
		}

		@Override
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI(LOGCAT, "(MarketReviewLikeListener|onComplete)response={" + response_code + "}:" + response_text);
			// Responses arriving after finish(), or to a search that a newer one replaced, are
			// ignored.
			if (!isFinishing() && seq == gRequestSeq) {
				try {
					// A fresh list is filled, so the adapter currently shown keeps its old list
					// until the new adapter is set.
					gMarketReviewLikes = new ArrayList<CampaignReviewLike>();
					JSONArray jsonRoot = new JSONArray(response_text);

					// A malformed element is skipped alone; a body that is not a JSON array is
					// caught below and leaves the new list empty, which is still shown.
					for (int i = 0; i < jsonRoot.length(); i++) {
						try {
							JSONObject jsonMarketReviewLike = jsonRoot.getJSONObject(i);
							gMarketReviewLikes.add(new CampaignReviewLike(jsonMarketReviewLike));
						} catch (JSONException e) {
							LogUtil.LogI(LOGCAT, "(MarketReviewLikeListener|onComplete|for|JSONException):" + e.getMessage());
						}
					}
				} catch (Exception ex) {
					LogUtil.LogI(LOGCAT, "(initialLayoutByCatch|step1):" + ex.getMessage());
				}

				// View changes go through runOnUiThread so they run on the main thread whatever
				// thread delivers the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						whoClickLikeList.setAdapter(new MarketReviewLikeAdapter(gMarketReviewLikes));
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pbLoadingList.setVisibility(View.GONE);
					}
				});
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	/**
	 * Clearing the text fires onTextChanged, which sends a new unfiltered request.
	 */
	public void doDeleteTextSearch(View v) {
		etTextSearch.setText("");
	}

	public void onResume() {
		super.onResume();
		// Lets image loading run again after onPause stopped it.
		mImageFetcher.setExitTasksEarly(false);
		ResumeUtil.callResume(getApplicationContext(), this, false);
		// Reports the app as active to the Facebook SDK's event logger on each resume.
		AppEventsLogger.activateApp(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending image loads stop early, and the cache is flushed while the activity is in the
		// background.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	public void doGotoWall(View v) {
		String parseUserId = (String) v.getTag();
	}

}
