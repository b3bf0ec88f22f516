/*
 * Shows a pull-to-refresh, paged list of the AIS campaigns filtered by the search text, category,
 * center or place passed in the fragment arguments ("search", "cat", "center", "place_key"; the
 * header shows "cat_name" or "place_name"), and opens CampaignDetailAISActivity when a row is
 * tapped. On
 * first creation it fills the list from a cached file for the mode or category, if one exists, and
 * then refreshes from the server; on recreation it rebuilds the list from the saved Bundle
 * instead. loadCampaign builds the request URL with a $skip offset taken from gSumListPerPage.
 * GetCampaignListener hands the response text to ProcessJsonCampaignTask, whose onPostExecute
 * appends the parsed campaigns to gCampaignViews, swaps in a new adapter, toggles the footer and
 * the no-data header, and restores the scroll position. gIsLoading allows only one request in
 * flight at a time, and gIsLoadingMore and gIsHasData decide when scrolling may ask for the next
 * page.
 */
package com.ic.bzbs.aisprivilege.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.AsyncTask;
import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import ic.buzzebeeslib.control.PullToRefreshListView;
import com.ic.bzbs.aisprivilege.activity.BaseActivity;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class CampaignListAISFragment extends Fragment {
	private static final String TAG = CampaignListAISFragment.class
			.getName();

	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	// Replaced with a new adapter after every parse and after a restore. It is set to null when
	// the list is refreshed.
	private MarketPlace3Adapter gAdapter;
	private ProgressDialog gDialog;
	private Handler mHandler;
	// Holds every campaign loaded so far, across pages. It is set to null before a first-page load
	// so the next parse starts a new list. Row position minus one indexes into it, because the
	// pull-to-refresh header takes position 0.
	private ArrayList<Campaign> gCampaignViews = new ArrayList<Campaign>();
	protected ListView gListNearBy;

	// Overwritten from the fragment arguments in onCreate and from the Bundle on restore.
	// loadCampaign calls equals on each filter, so none may be null when a load starts.
	private String gCurrentFilterTextSearch = "";
	private String gCurrentFilterCategory = "";
	private String gCurrentFilterCenter = "";
	private String gCurrentFilterMode = "";
	private String gCurrentFilterLocation = "";

	// Request code that onActivityResult matches to copy changes from the detail screen back into
	// the list.
	private int RC_MARKET_DETAIL = 10;

	// Set when a request URL is built and cleared at the end of onPostExecute or setCampaignUI.
	// While it is true, the scroll listener does not start another page.
	private boolean gIsLoadingMore = false;
	// Becomes false as soon as a parse returns no campaigns, which stops paging.
	// GetCampaignListener also reads it when deciding whether to write the cache.
	private boolean gIsHasData = true;
	// Page size. gSumListPerPage is the server skip offset and grows by this amount for each
	// non-empty page. For example, after two non-empty pages it is 50, so the next request sends
	// $skip=50.
	private int gListPerPage = 25;
	private int gSumListPerPage = 0;

	private ImageFetcher mImageFetcher;

	private int gScreenHeight, gScreenWidth;

	private PullToRefreshListView gListAward;
	private Runnable gRunnable;

	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";

	// Scroll snapshot, taken on every scroll and in onSaveInstanceState. It is reapplied after
	// every list rebuild, so the user stays in place when a new page is appended.
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;

	private View footerListView;
	private View header_no_data_ListView;

	// Read from Build.VERSION.SDK_INT in onResume. Until then it is 0, so the branch in
	// onPostExecute for SDK 10 and below also runs for any parse that finishes before the first
	// onResume.
	private int gSDK_INT = 0;

	// Guard used by loadCampaign. It is set when a request is sent and cleared when the response
	// handler finishes, whether the request succeeded or failed.
	private boolean gIsLoading = false;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		Log.d(TAG, "<!---------------------------------------");
		Log.d(TAG, "1.public void onAttach(Activity activity) {");
		if (activity != null)
			Log.d(TAG, "  activity = " + activity.getClass().getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "2.public void onCreate(Bundle savedInstanceState) {");
		if (savedInstanceState != null)
			Log.d(TAG, "  savedInstanceState != null"); // already create
		else
			Log.d(TAG, "  savedInstanceState == null"); // first create
		// Keeps this instance and its fields, including the handler, the image fetcher and the
		// loaded list, across configuration changes.
		setRetainInstance(true);

		mHandler = new Handler();

		// getArguments() must be non-null here. A filter the caller leaves out (or puts as null)
		// is "".
		gCurrentFilterTextSearch = getArguments().getString(
				"search", "");
		gCurrentFilterCategory = getArguments().getString(
				"cat", "");
		gCurrentFilterCenter = getArguments().getString("center", "");
		gCurrentFilterMode = getArguments().getString("CurrentFilterMode", "");
		gCurrentFilterLocation = getArguments().getString("place_key", "");

		// Create the image cache parameters (memory cache at 25% of app memory)
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), getString(R.string.app_name));
		cacheParams.setMemCacheSizePercent(0.25f);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		gScreenHeight = metrics.heightPixels;
		gScreenWidth = metrics.widthPixels;
		// The target image size is half the longer screen side. For example, a 1280x720 display
		// gives 1280 / 2 = 640.
		int longest = (gScreenHeight > gScreenWidth ? gScreenHeight
				: gScreenWidth) / 2;

		mImageFetcher = new ImageFetcher(getActivity(), longest);

		// Extra-large and large screens get the v2 loading image, and normal and small screens get
		// the other one. An undefined screen size sets no loading image.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading_v2);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			mImageFetcher.setLoadingImage(R.drawable.icon_loading);
		}
		// Attaches the image cache, sized at a quarter of app memory, through the activity's
		// support FragmentManager.
		mImageFetcher.addImageCache(
				getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater,
			ViewGroup container, final Bundle savedInstanceState) {
		Log.d(TAG,
				"3.public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {");
		if (savedInstanceState != null)
			Log.d(TAG, "  savedInstanceState != null"); // already create
		else
			Log.d(TAG, "  savedInstanceState == null"); // first create

		View view = inflater.inflate(
				R.layout.market_place_fragment_list_ais, container,
				false);

		// The no-data header and the footer below are inflated once and then added or removed as
		// the list becomes empty or gains a full page.
		header_no_data_ListView = getActivity().getLayoutInflater().inflate(
				R.layout.header_no_data, null);
		TextView tvInfo = (TextView) header_no_data_ListView
				.findViewById(R.id.tvInfo);

		gListAward = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list_ais);

		// Header: what the list shows, and the menu button (back outside the sliding menu), as
		// on the nearby map.
		String strHeader = getArguments().getString("cat_name", "");
		if (strHeader.equals("")) strHeader = getArguments().getString("place_name", "");
		if (strHeader.equals("")) strHeader = gCurrentFilterTextSearch;
		if (strHeader.equals("") && !gCurrentFilterCenter.equals("")) strHeader = getString(R.string.menu_slide_nearby);
		((TextView) view.findViewById(R.id.tvPageHeader)).setText(strHeader);
		view.findViewById(R.id.layoutButtonSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).ShowSlidingMenu();
				} else if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});

		// load font
		try {
			// If the font asset cannot be loaded, the exception is ignored and the label keeps the
			// default typeface.
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/kit55p.ttf");
			tvInfo.setTypeface(font);
		} catch (Exception err) {

		}

		// create footer listview
		footerListView = getActivity().getLayoutInflater().inflate(
				R.layout.wall_list_footer, null);

		// Set a listener to be invoked when the list should be refreshed.
		gListAward.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.i(TAG, "gListAward:onRefresh");

				// Resets the offset and drops the list and adapter so the next parse starts from
				// scratch. If a load is already in flight, loadCampaign ignores this call and only
				// the reset takes effect.
				gSumListPerPage = 0;
				gCampaignViews = null;
				gAdapter = null;

				loadCampaign(true, gCurrentFilterTextSearch,
						gCurrentFilterCategory, gCurrentFilterCenter,
						gCurrentFilterMode);

			}
		});
		gListAward.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Pauses image loading while the list is flinging and resumes it in every other scroll
			// state, so decoding does not compete with the fling.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					mImageFetcher.setPauseWork(true);
				else
					mImageFetcher.setPauseWork(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Nothing happens until at least one campaign is loaded, so the very first layout
				// neither pages nor overwrites the saved scroll snapshot.
				if (gCampaignViews != null && gCampaignViews.size() > 0) {
					int lastInScreen = firstVisibleItem + visibleItemCount;
					// Paging starts when the list has more rows than one page, the last row is
					// visible, no page is pending and the previous parse returned data.
					// totalItemCount includes the header and footer, so 25 campaigns plus the pull
					// header and the footer give 27, which is more than 25, and reaching the
					// bottom triggers the next page.
					if (totalItemCount > gListPerPage
							&& (lastInScreen == totalItemCount)
							&& !gIsLoadingMore && gIsHasData) {
						// load more
						try {
							gIsLoadingMore = true;
							gRunnable = new Runnable() {
								public void run() {
									Log.i(TAG, "gListAward:onScroll");
									loadCampaign(false,
											gCurrentFilterTextSearch,
											gCurrentFilterCategory,
											gCurrentFilterCenter,
											gCurrentFilterMode);
								}
							};
							// The next-page request is started from a new thread, and the response
							// is parsed through ProcessJsonCampaignTask.
							Thread thread = new Thread(null, gRunnable,
									"MagentoBackground");
							thread.start();
						} catch (Exception err) {
							Log.i("buzzebees.markets",
									"Error While Load More Wall Stream...:"
											+ err.getMessage());
						}
					}

					// Records the scroll position on every scroll so that rebuilding the adapter
					// after the next page returns to the same row and pixel offset.
					mListState = gListAward.onSaveInstanceState();
					mListPosition = gListAward.getFirstVisiblePosition();
					View itemView = gListAward.getChildAt(0);
					mItemPosition = itemView == null ? 0 : itemView.getTop();
				}

			}
		});
		gListAward
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						// Subtracts one to skip the pull-to-refresh header, and clones the
						// campaign so the detail screen works on a copy. Any exception, such as a
						// tap on the footer that runs past the list, is ignored and nothing opens.
						try {
							// position is offset by the pull-to-refresh header
							Campaign campaign = (Campaign) gCampaignViews
									.get(position - 1).clone();
							Log.i(TAG,
									"campaign.PeopleLike : "
											+ BBUtil.CtypeString(campaign.PeopleLike));
							if (campaign != null && getActivity() != null) {

								// All four screen-size branches start the same detail activity
								// with the campaign extra. A screen size outside these four opens
								// nothing.
								if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
									Intent i = new Intent(getActivity()
											.getApplicationContext(),
											CampaignDetailAISActivity.class);
									i.putExtra("campaign", campaign);
									startActivityForResult(i,
											RC_MARKET_DETAIL);

								} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
									Intent i = new Intent(getActivity()
											.getApplicationContext(),
											CampaignDetailAISActivity.class);
									i.putExtra("campaign", campaign);
									startActivityForResult(i,
											RC_MARKET_DETAIL);

								} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
									Intent i = new Intent(getActivity()
											.getApplicationContext(),
											CampaignDetailAISActivity.class);
									i.putExtra("campaign", campaign);
									startActivityForResult(i,
											RC_MARKET_DETAIL);

								} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
									Intent i = new Intent(getActivity()
											.getApplicationContext(),
											CampaignDetailAISActivity.class);
									i.putExtra("campaign", campaign);
									startActivityForResult(i,
											RC_MARKET_DETAIL);
								}
							}
						} catch (Exception err) {
						}
					}
				});

		// load data from cache and server, or restore the saved state
		gListAward.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Runs 100 ms after the view is created. A fresh start loads from the cache and
				// then from the server, and a recreated fragment rebuilds from the saved Bundle
				// without a network call.
				if (savedInstanceState == null) {
					gSumListPerPage = 0;
					gCampaignViews = null;
					// The adapter reset is posted to the handler, so it runs after this runnable
					// and before any later parse result reaches the UI.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							gAdapter = null;
						}
					});

					loadCampaignByCatch(gCurrentFilterTextSearch,
							gCurrentFilterCategory, gCurrentFilterCenter,
							gCurrentFilterMode);
				} else {
					restoreInstanceState(savedInstanceState);
				}

			}
		}, 100);

		return view;
	}

	// The cache file name prefers mode over category. For example, mode "x" with category "y"
	// gives "campaign_x", category "y" alone gives "campaign_y", and with both empty the name
	// stays "". The value returned by readCatchFromSD must be non-null, because it is compared
	// with equals.
	private void loadCampaignByCatch(String pCurrentFilterTextSearch,
			String pCurrentFilterCategory, String pCurrentFilterCenter,
			String pCurrentFilterMode) {
		String strCatchName = "";
		if (pCurrentFilterMode != null && !pCurrentFilterMode.equals("")) {
			strCatchName = "campaign_" + pCurrentFilterMode;
		} else if (pCurrentFilterCategory != null
				&& !pCurrentFilterCategory.equals("")) {
			strCatchName = "campaign_" + pCurrentFilterCategory;
		}
		String catch_campaign = LocalFileHelper.readCatchFromSD(strCatchName, getActivity().getApplicationContext());

		// When cached text exists, it is parsed and shown at once, with no progress dialog, while
		// the server request runs. The server's first-page response clears gCampaignViews before
		// appending its own results.
		if (!catch_campaign.equals("")) {
			ProcessJsonCampaignTask task = new ProcessJsonCampaignTask(
					catch_campaign);
			task.execute("catch_campaign");
			loadCampaign(true, pCurrentFilterTextSearch,
					pCurrentFilterCategory, pCurrentFilterCenter,
					pCurrentFilterMode);
		} else {

			if (getActivity() != null) {
				LanguageSetting.SetLanguage(getActivity()
						.getApplicationContext());
				// The dialog is cancelable and is dismissed in onPostExecute of the next parse.
				gDialog = ProgressDialog.show(getActivity(), "",
						getString(R.string.please_wait), true, true);
			}
			loadCampaign(true, pCurrentFilterTextSearch,
					pCurrentFilterCategory, pCurrentFilterCenter,
					pCurrentFilterMode);
		}
	}

	// Parses a JSON array of campaigns off the UI thread, then merges the result into the list,
	// footer, header and adapter on the UI thread. The same task handles both cached text and
	// server responses.
	private class ProcessJsonCampaignTask extends
			AsyncTask<Object, Void, ArrayList<Campaign>> {
		String gResponse_text;

		public ProcessJsonCampaignTask(String response_text) {
			this.gResponse_text = response_text;
		}

		@Override
		protected ArrayList<Campaign> doInBackground(Object... params) {
			ArrayList<Campaign> CampaignViewsArrayList = new ArrayList<Campaign>();

			try {
				// An element that fails to parse is skipped. Text that is not a JSON array
				// produces an empty list, which onPostExecute treats as having no more data.
				JSONArray jsonArray = new JSONArray(gResponse_text);
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject json_campaign = jsonArray.getJSONObject(i);
						CampaignViewsArrayList.add(new Campaign(
								json_campaign));
					} catch (JSONException err) {
						Log.i(TAG,
								"(GetCampaignListener|onComplete|for|JSONException):"
										+ err.getMessage());
					}
				}

			} catch (JSONException err) {
				Log.i(TAG,
						"(GetCampaignListener|onComplete|JSONException):"
								+ err.getMessage());
			}

			return CampaignViewsArrayList;
		}

		protected void onPostExecute(
				ArrayList<Campaign> CampaignViewsArrayList) {
			// handle result
			if (gDialog != null) {
				if (getActivity() != null) {
					gDialog.dismiss();
				}
			}

			// The offset advances by the full page size for any non-empty result, even a short
			// one. For example, 10 campaigns still add 25.
			if (CampaignViewsArrayList.size() > 0) {
				gSumListPerPage += gListPerPage;
			}
			if (CampaignViewsArrayList.size() > 0) {
				gIsHasData = true;
			} else {
				gIsHasData = false;
			}

			// remove footer
			if (CampaignViewsArrayList.size() < gListPerPage) {
				try {
					gListAward.removeFooterView(footerListView);
				} catch (Exception err) {

					footerListView.findViewById(R.id.layoutRoot).setVisibility(
							View.GONE);

					Log.i(TAG,
							"Error while gListAward.removeFooterView(footerListView);");
				}
			} else {
				// add footer
				try {
					// Adds the footer only if none is attached, so repeated full pages never stack
					// footers. If adding throws, the root layout is made visible instead.
					if (gListAward.getFooterViewsCount() == 0) {
						gListAward.addFooterView(footerListView);
					}
				} catch (Exception err) {

					footerListView.findViewById(R.id.layoutRoot).setVisibility(
							View.VISIBLE);

					Log.i(TAG,
							"Error while gListAward.addFooterView(footerListView);");
				}
			}

			// After a refresh or a first-page load the list is null, so a new one is created. Each
			// parsed campaign is cloned and appended.
			if (gCampaignViews == null) {
				gCampaignViews = new ArrayList<Campaign>();
			}
			if (gCampaignViews != null) {
				for (int i = 0; i < CampaignViewsArrayList.size(); i++) {
					try {
						gCampaignViews.add((Campaign) CampaignViewsArrayList
								.get(i).clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}

			// no data region
			if (gListAward != null) {
				// This check runs before the new adapter is set, so getCount reflects the previous
				// adapter plus any header and footer rows. The header is added only when there are
				// no rows and no campaigns.
				if (gListAward.getCount() > 0) {
					try {
						if (header_no_data_ListView != null) {
							gListAward
									.removeHeaderView(header_no_data_ListView);
						}
					} catch (Exception err) {
						if (header_no_data_ListView != null) {
							header_no_data_ListView.findViewById(
									R.id.layoutRoot).setVisibility(
									View.GONE);
						}
					}
				} else if (gCampaignViews.size() <= 0) {
					try {
						if (header_no_data_ListView != null) {
							gListAward
									.addHeaderView(header_no_data_ListView);
						}
					} catch (Exception err) {
						if (header_no_data_ListView != null) {
							header_no_data_ListView.findViewById(
									R.id.layoutRoot).setVisibility(
									View.VISIBLE);
						}
					}
				}
			}

			if (getActivity() != null) {

				// Both branches build a new adapter over the same shared list. The list is hidden
				// while the adapter is swapped, and an empty list gets a null adapter so only the
				// header and footer remain.
				if (gAdapter == null) {

					gAdapter = new MarketPlace3Adapter(getActivity()
							.getApplicationContext(), gCampaignViews);

					if (gCampaignViews != null && gCampaignViews.size() > 0) {
						gListAward.setVisibility(View.GONE);
						gListAward.setAdapter(gAdapter);
						gListAward.setVisibility(View.VISIBLE);
					} else {
						gListAward.setVisibility(View.GONE);
						gListAward.setAdapter(null);
						gListAward.setVisibility(View.VISIBLE);
					}

				} else {

					gAdapter = new MarketPlace3Adapter(getActivity()
							.getApplicationContext(), gCampaignViews);

					if (gCampaignViews != null && gCampaignViews.size() > 0) {
						gListAward.setVisibility(View.GONE);
						gListAward.setAdapter(gAdapter);
						gListAward.setVisibility(View.VISIBLE);
					} else {
						gListAward.setVisibility(View.GONE);
						gListAward.setAdapter(null);
						gListAward.setVisibility(View.VISIBLE);
					}

				}
			}
			// This is for old version
			if (gListAward != null && gSDK_INT <= 10) {
				// For SDK 10 and below, the header is checked again after the adapter is set,
				// counting rows minus header views, so the no-data header matches the final
				// contents.
				if (gListAward.getCount() - gListAward.getHeaderViewsCount() > 0) {

					if (gListAward.getHeaderViewsCount() > 0) {
						try {
							if (header_no_data_ListView != null) {
								gListAward
										.removeHeaderView(header_no_data_ListView);
							}
						} catch (Exception err) {
							if (header_no_data_ListView != null) {
								header_no_data_ListView.findViewById(
										R.id.layoutRoot).setVisibility(
										View.GONE);
							}
						}
					}

				} else {

					try {
						if (header_no_data_ListView != null) {
							gListAward.addHeaderView(header_no_data_ListView);
						}
					} catch (Exception err) {
						if (header_no_data_ListView != null) {
							header_no_data_ListView.findViewById(
									R.id.layoutRoot).setVisibility(View.VISIBLE);
						}
					}

				}
			}

			// Restore previous state (including selected item index and scroll
			// position)
			if (mListState != null) {
				// Reapplies the last scroll snapshot. Without it, replacing the adapter would jump
				// the list back to the top.
				gListAward.onRestoreInstanceState(mListState);

			}
			gListAward.setSelectionFromTop(mListPosition, mItemPosition);
			// Clearing this lets the scroll listener request the next page.
			gIsLoadingMore = false;
		}

		protected void onCancelled(ArrayList<Campaign> bitmap) {
			super.onCancelled(bitmap);
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "4.public void onActivityCreated(Bundle savedInstanceState) {");
		if (savedInstanceState != null)
			Log.d(TAG, "  savedInstanceState != null"); // already create
		else
			Log.d(TAG, "  savedInstanceState == null"); // first create
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "5.public void onStart() {");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "6.public void onResume() {");
		gSDK_INT = Build.VERSION.SDK_INT;
		Log.i(TAG, "onResume");
		// Lets the fetcher finish image work again. onPause sets the opposite and flushes the
		// cache, and onDestroy closes it.
		mImageFetcher.setExitTasksEarly(false);
		// Reports app activation to the app-events logger with FACEBOOK_APP_ID on every resume.
		AppEventsLogger.activateApp(getActivity(), FACEBOOK_APP_ID);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "7.public void onPause() {");
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "8.public void onStop() {");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "9.public void onDestroyView() {");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "10.public void onDestroy() {");
		mImageFetcher.closeCache();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "11.public void onDetach() {");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null)
			Log.d(TAG, "  savedInstanceState != null"); // already create
		else
			Log.d(TAG, "  savedInstanceState == null"); // first create

		// restoreInstanceState checks this marker key before reading anything. The list is stored
		// with putSerializable, so Campaign must be Serializable.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		savedInstanceState.putSerializable("gCampaignViews", gCampaignViews);
		savedInstanceState.putString("gCurrentFilterTextSearch",
				gCurrentFilterTextSearch);
		savedInstanceState.putString("gCurrentFilterCategory",
				gCurrentFilterCategory);
		savedInstanceState.putString("gCurrentFilterCenter",
				gCurrentFilterCenter);
		savedInstanceState
				.putString("gCurrentFilterMode", gCurrentFilterMode);

		savedInstanceState.putBoolean("gIsLoadingMore", gIsLoadingMore);
		savedInstanceState.putBoolean("gIsHasData", gIsHasData);

		savedInstanceState.putInt("gSumListPerPage", gSumListPerPage);

		// Saves the list widget's state along with the first visible position and its top offset.
		// If the list view is missing, the exception is ignored and only the fields above are
		// saved.
		try {
			// Save ListView state
			mListState = gListAward.onSaveInstanceState();
			savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
			mListPosition = gListAward.getFirstVisiblePosition();
			savedInstanceState.putInt(LIST_POSITION_KEY, mListPosition);
			View itemView = gListAward.getChildAt(0);
			mItemPosition = itemView == null ? 0 : itemView.getTop();
			savedInstanceState.putInt(ITEM_POSITION_KEY, mItemPosition);

		} catch (Exception err) {
		}
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG,
				"private void restoreInstanceState(Bundle savedInstanceState) {");
		if (savedInstanceState != null)
			Log.d(TAG, "  savedInstanceState != null"); // already create
		else
			Log.d(TAG, "  savedInstanceState == null"); // first create

		// Restores only when the marker is present and the fragment is attached. Otherwise the
		// list stays empty until a pull-to-refresh.
		if (savedInstanceState.containsKey("onSaveInstanceState")) {
			if (getActivity() != null) {
				gCampaignViews = (ArrayList<Campaign>) savedInstanceState
						.getSerializable("gCampaignViews");
				gCurrentFilterTextSearch = savedInstanceState
						.getString("gCurrentFilterTextSearch");
				gCurrentFilterCategory = savedInstanceState
						.getString("gCurrentFilterCategory");
				gCurrentFilterCenter = savedInstanceState
						.getString("gCurrentFilterCenter");
				gCurrentFilterMode = savedInstanceState
						.getString("gCurrentFilterMode");

				gIsLoadingMore = savedInstanceState
						.getBoolean("gIsLoadingMore");
				gIsHasData = savedInstanceState.getBoolean("gIsHasData");

				gSumListPerPage = savedInstanceState.getInt("gSumListPerPage");

				try {
					mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
					mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
					mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
				} catch (Exception err) {
				}

				// setCampaignUI posts its work to mHandler again, so the rebuild runs on a later
				// pass of the UI thread.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						setCampaignUI();
					}
				});
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the detail request code is handled. The returned Buzz value
		// is copied into every loaded campaign with a matching ID, and the adapter is then
		// refreshed.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RC_MARKET_DETAIL) {
				Log.i("VAT_CallBack", TAG + "|onActivityResult|"
						+ "RC_MARKET_DETAIL");
				Campaign paramCampaign = (Campaign) data
						.getSerializableExtra("paramCampaign");

				if (paramCampaign != null && gCampaignViews != null
						&& gAdapter != null) {
					try {
						for (int i = 0; i < gCampaignViews.size(); i++) {
							if (paramCampaign.ID.equals(gCampaignViews
									.get(i).ID)) {
								gCampaignViews.get(i).Buzz = paramCampaign.Buzz;

							}
						}

					} catch (Exception err) {
					}

					gAdapter.notifyDataSetChanged();
				}

			}
		}
	}

	// Builds the campaign query URL and sends it, passing is_first_load and the cache name on to
	// the response handler. A first load resets the offset to 0.
	private void loadCampaign(final boolean is_first_load,
			String TextSearch, String filter_category_id, String filter_center,
			String filter_mode) {

		if (getActivity() != null) {
			if (getActivity() != null) {
				// A second call while one is pending is dropped, not queued. For example, pulling
				// to refresh during a page load does nothing beyond the resets that onRefresh
				// already made.
				if (gIsLoading) {
					Log.i(TAG,
							"loadCampaign --> can not load, because the current loading is not finish...");
				} else {
					gIsLoading = true;
					// section load campaign by category list

					if (is_first_load) {
						gSumListPerPage = 0;
					}

					String url = "";
					// Buzzebees Engine Parameter
					if (UserLogin.GetTokenBuzzeBees(getActivity()
							.getApplicationContext()) != null
							&& !UserLogin.GetTokenBuzzeBees(getActivity()
									.getApplicationContext()).equals("")) {
						// A logged-in user is identified by the token. A guest request sends the
						// app id and the device locale instead.
						url = AppSetting.API_URL_BUZZEBEES + "api/campaign?"
								+ "token="
								+ UserLogin.GetTokenBuzzeBees(getActivity()
										.getApplicationContext());
						url = url + "&sponsorId=" + AppSetting.SPONSOR_ID;
						url = url + "&type=list2&visibility=0&format=json";
					} else {
						// guest
						url = AppSetting.API_URL_BUZZEBEES
								+ "api/campaign?sponsorId="
								+ AppSetting.SPONSOR_ID;
						url = url + "&type=list2&visibility=0&format=json";
						url += "&device_app_id="
								+ FACEBOOK_APP_ID
								+ "&device_locale="
								+ UserLogin.GetLocale(getActivity()
										.getApplicationContext());
					}
					// Each filter is added only when it is non-empty. The search text is
					// URL-encoded as UTF-8 and is added raw only if that encoding is unavailable.
					if (!filter_category_id.equals("")) {
						url += "&cat=" + filter_category_id;
					}
					if (!filter_mode.equals("")) {
						url += "&mode=" + filter_mode;
					}
					if (!TextSearch.equals("")) {
						try {
							url += "&q=" + URLEncoder.encode(TextSearch, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							url += "&q=" + TextSearch;
						}
					}

					if (!filter_center.equals("")) {
						url += "&center=" + (filter_center);
					}
					if (!gCurrentFilterLocation.equals("")) {
						url += "&location=" + gCurrentFilterLocation;
					}
					// Set before the request so the scroll listener cannot start a duplicate page
					// while this one is pending.
					gIsLoadingMore = true;

					// For example, a first load sends $skip=0, and after one non-empty page the
					// next request sends $skip=25.
					url += "&$skip=" + gSumListPerPage;

					// Uses the same naming rule as loadCampaignByCatch, so the file written after
					// a first load is the one read on the next fresh start.
					String cache_name = "";
					if (filter_mode != null && !filter_mode.equals("")) {
						cache_name = "campaign_" + filter_mode;
					} else if (filter_category_id != null
							&& !filter_category_id.equals("")) {
						cache_name = "campaign_" + filter_category_id;
					}

					BuzzbeesRestClient.get(url, null,
							new GetCampaignListener(is_first_load, cache_name));

				}
				
			}
		}

	}

	// Receives the campaign response. On HTTP 200 it starts a parse and may refresh the cache
	// file; in every case it ends the pull-to-refresh animation and clears gIsLoading.
	private class GetCampaignListener extends AsyncHttpResponseHandler {
		private boolean gIsFirstLoad = false;
		private String gCacheName = "";

		public GetCampaignListener(boolean is_first_load, String cache_name) {
			this.gIsFirstLoad = is_first_load;
			this.gCacheName = cache_name;
		}

		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(TAG, "response_code=" + response_code + ",response_text="
					+ response_text);
			// A non-200 code skips parsing. onFailure passes -500, so a failed request only
			// completes the refresh and clears gIsLoading.
			if (response_code == 200) {
				if (gIsFirstLoad) {
					// A first-page response discards the previous list, including any cached data
					// shown earlier, so the parse rebuilds it from this response.
					gCampaignViews = null;
					gSumListPerPage = 0;
				}
				ProcessJsonCampaignTask task = new ProcessJsonCampaignTask(
						response_text);
				task.execute("response_text");
				// The cache file is replaced only for a first-page response with a non-empty cache
				// name. gIsHasData here still holds the previous parse's result, because the task
				// just started runs asynchronously.
				if (gIsHasData && gCacheName != null && !gCacheName.equals("")
						&& gIsFirstLoad && getActivity() != null) {
					Log.i(TAG, "gCacheName=" + gCacheName);
					LocalFileHelper.clearCatchInSD(gCacheName, getActivity().getApplicationContext());
					LocalFileHelper.saveCatchToSD(gCacheName, response_text, getActivity().getApplicationContext());
				
					Log.i(TAG, "saveCatchToSD=" + gCacheName + "response_text "+ response_text );
				}
			}
			// onRefreshComplete is posted to the handler so it runs on the thread that owns
			// mHandler.
			mHandler.post(new Runnable() {
				public void run() {
					gListAward.onRefreshComplete();
				}
			});

			// Cleared after both success and failure, so a failed request never blocks later
			// loads.
			gIsLoading = false;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// log error and finish the load as a failed response
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}

	// Rebuilds the list from the restored fields without a network call. The no-data check runs
	// before and after the adapter swap, and then the saved scroll position is reapplied.
	private void setCampaignUI() {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (getActivity() != null) {

					// no data region
					if (gListAward != null) {
						if (gListAward.getCount()
								- gListAward.getHeaderViewsCount() > 0) {
							if (gListAward.getHeaderViewsCount() > 0) {
								try {
									if (header_no_data_ListView != null) {
										gListAward
												.removeHeaderView(header_no_data_ListView);
									}
								} catch (Exception err) {
									if (header_no_data_ListView != null) {
										header_no_data_ListView.findViewById(
												R.id.layoutRoot).setVisibility(
												View.GONE);
									}
								}
							}
						} else {

							try {
								if (header_no_data_ListView != null) {
									gListAward
											.addHeaderView(header_no_data_ListView);
								}
							} catch (Exception err) {
								if (header_no_data_ListView != null) {
									header_no_data_ListView.findViewById(
											R.id.layoutRoot).setVisibility(
											View.VISIBLE);
								}
							}
						}
					}

					if (gAdapter == null) {
						gAdapter = new MarketPlace3Adapter(getActivity()
								.getApplicationContext(), gCampaignViews);

						if (gCampaignViews != null && gCampaignViews.size() > 0) {
							gListAward.setVisibility(View.GONE);
							gListAward.setAdapter(gAdapter);
							gListAward.setVisibility(View.VISIBLE);
						} else {
							gListAward.setVisibility(View.GONE);
							gListAward.setAdapter(null);
							gListAward.setVisibility(View.VISIBLE);
						}
					} else {
						gAdapter = new MarketPlace3Adapter(getActivity()
								.getApplicationContext(), gCampaignViews);
						if (gCampaignViews != null && gCampaignViews.size() > 0) {
							gListAward.setVisibility(View.GONE);
							gListAward.setAdapter(gAdapter);
							gListAward.setVisibility(View.VISIBLE);
						} else {
							gListAward.setVisibility(View.GONE);
							gListAward.setAdapter(null);
							gListAward.setVisibility(View.VISIBLE);
						}
					}

					// no data region
					if (gListAward != null) {
						if (gListAward.getCount()
								- gListAward.getHeaderViewsCount() > 0) {
							if (gListAward.getHeaderViewsCount() > 0) {
								try {
									if (header_no_data_ListView != null) {
										gListAward
												.removeHeaderView(header_no_data_ListView);
									}
								} catch (Exception err) {
									if (header_no_data_ListView != null) {
										header_no_data_ListView.findViewById(
												R.id.layoutRoot).setVisibility(
												View.GONE);
									}
								}
							}
						} else {

							try {
								if (header_no_data_ListView != null) {
									gListAward
											.addHeaderView(header_no_data_ListView);
								}
							} catch (Exception err) {
								if (header_no_data_ListView != null) {
									header_no_data_ListView.findViewById(
											R.id.layoutRoot).setVisibility(
											View.VISIBLE);
								}
							}
						}
					}

					if (mListState != null) {
						gListAward.onRestoreInstanceState(mListState);
					}
					gListAward.setSelectionFromTop(mListPosition, mItemPosition);
					gIsLoadingMore = false;
				}
			}

		});
	}

	// Posts the toast through the handler, so it may be called from any thread.
	public void showToast(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getActivity(), msg,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	// ViewPagerActivity asks on the back key whether it may show the dashboard again: the list
	// keeps nothing open that back should close first, so it always may.
	public boolean doBack() {
		return true;
	}

	// Keeps a reference to the shared campaign list, not a copy, so later appends show up on
	// notifyDataSetChanged. The constructor assigns a new Handler to the fragment's mHandler on
	// the thread that builds it.
	class MarketPlace3Adapter extends BaseAdapter {
		private LayoutInflater gInflater;
		private ArrayList<Campaign> data;

		public MarketPlace3Adapter(Context context, ArrayList<Campaign> d) {
			this.gInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = d;
			mHandler = new Handler();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the campaign, so callers must index gCampaignViews
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolderMarketPlaceRow {
			public ImageView imgAward;
			public TextView tvAwardName;
			public TextView tvSponsor;
			public TextView tvTime;
			public RelativeLayout layoutMain;
			public ImageView imgMarketRibbon;

		}

		/**
		 * Fills a row from a clone of the campaign at the given position, reusing a recycled view
		 * when one carries a holder tag.
		 */
		public View getView(int position, View convertView, final ViewGroup parent) {

			// work on a copy of the campaign
			Campaign campaign = null;
			try {
				campaign = (Campaign) data.get(position).clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}

			View view = convertView;
			final ViewHolderMarketPlaceRow holder;

			// A recycled view without a tag, such as a header or footer row, is not reused. A new
			// row is inflated and tagged with a new holder.
			if (view == null || view.getTag() == null) {
				view = gInflater.inflate(R.layout.market_place_fragment_row_ais, parent,
						false);
				holder = new ViewHolderMarketPlaceRow();
				holder.layoutMain = (RelativeLayout) view
						.findViewById(R.id.layoutMain_ais);
				holder.imgAward = (ImageView) view.findViewById(R.id.imgAward_ais);
				holder.imgMarketRibbon = (ImageView) view
						.findViewById(R.id.imgMarketRibbon_ais);
				holder.tvAwardName = (TextView) view.findViewById(R.id.tvAwardName_ais);
				holder.tvSponsor = (TextView) view.findViewById(R.id.tvSponsor_ais);
				holder.tvTime = (TextView) view.findViewById(R.id.tvTime_ais);
				view.setTag(holder);
			} else {
				holder = (ViewHolderMarketPlaceRow) view.getTag();
			}

			// load font
			try {
				// The typeface is loaded again on every bind. On failure the texts keep their
				// current typeface and the error is logged.
				Typeface font = Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/kit55p.ttf");
				holder.tvAwardName.setTypeface(font);
				holder.tvSponsor.setTypeface(font);
				holder.tvTime.setTypeface(font);
			} catch (Exception err) {
				Log.i(TAG, "error := " + err.toString());
			}

			final boolean isFromNoti = campaign.isFromNoti;
			final int DayRemain = BBUtil.CTypeInteger(campaign.DayRemain);

			holder.tvAwardName.setText(campaign.Name);

			holder.tvSponsor.setText(BBUtil.CtypeString(campaign.AgencyName));

			try {
				CharSequence expireDateString = BBUtil.CDateFormateExpireAIS(
						BBUtil.CTypeLong(campaign.ExpireDate), getActivity()
								.getApplicationContext());

				// Shows the time label followed by the formatted expiry date. If formatting
				// throws, the text keeps its previous value.
				holder.tvTime.setText(getString(R.string.market_detail_label_time)
						+ " - " + expireDateString);

			} catch (Exception err) {
				Log.i(TAG, "error := " + err.toString());
			}

			String img_url = null;

			// the modify date is appended so that an updated image gets a new
			// cache key
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// The image URL follows screen size: large for xlarge, large and normal screens,
				// small for small. The modify date is appended, and img_url stays null
				// for any other size.
				img_url = campaign.FullImageUrlLarge() + campaign.ModifyDate;
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				img_url = campaign.FullImageUrlLarge() + campaign.ModifyDate;
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				img_url = campaign.FullImageUrlLarge() + campaign.ModifyDate;
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				img_url = campaign.FullImageUrlSmall() + campaign.ModifyDate;
			}

			Log.i(TAG,"img_url" + img_url);

			mImageFetcher.loadImage(img_url, holder.imgAward);

			final ViewHolderMarketPlaceRow holder_final = holder;
			// On the first layout pass the listener removes itself and sets the image height to
			// two thirds of its measured width, centered horizontally. For example, a width of 600
			// gives a height of 600 * 2 / 3 = 400.
			holder.imgAward
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									Log.i(TAG, "onGlobalLayout");

									// resize the image to a 3:2 ratio once it is measured
									holder_final.imgAward
											.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
									int gLayoutImageWidth = holder_final.imgAward
											.getMeasuredWidth();
									int gLayoutImageHeight = gLayoutImageWidth * 2 / 3;
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											gLayoutImageWidth,
											gLayoutImageHeight);
									params.addRule(RelativeLayout.CENTER_HORIZONTAL,
											-1);
									holder_final.imgAward
											.setLayoutParams(params);

								}
							});

			// Remaining stock is Quantity minus ItemCountSold. The ribbon shows when DayProceed is
			// at most 3 and stock remains. For example, a quantity of 100 with 100 sold hides it.
			final double intRemain = BBUtil.CTypeDouble(campaign.Quantity)-BBUtil.CTypeDouble(campaign.ItemCountSold);
			if (holder.imgMarketRibbon != null) {

				if (campaign.DayProceed <= 3 && intRemain > 0) {

					holder.imgMarketRibbon.setVisibility(View.VISIBLE);
					holder.imgMarketRibbon
							.setImageResource(R.drawable.ribbon_new_ais);

				} else {
					holder.imgMarketRibbon.setVisibility(View.GONE);

				}
			}

			// Tags the row's main layout with this copy of the campaign.
			holder.layoutMain.setTag(campaign);

			return view;
		}
	}

}
