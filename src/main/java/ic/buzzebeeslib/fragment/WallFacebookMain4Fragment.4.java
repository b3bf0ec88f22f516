package ic.buzzebeeslib.fragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.Session;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.TagLike;
import ic.buzzebeeslib.bean.WallHistory;
import ic.buzzebeeslib.holder.FacebookHolder;
import ic.buzzebeeslib.service.LikeService;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.WallDataUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;

/*
 * This file is one section of a larger fragment class that shows a Facebook wall.
 * This section covers cover-image loading, feed and step queries, wall history
 * navigation, and the like/unlike actions. The members it relies on, declared in
 * other sections, are listed below:
 *
 *   public boolean IsBlockPage()
 *   private void requestLikePermissions(Session session)
 *   private void sendStatByUID(String id)
 *   private void initialLayoutFilter()
 *   private void setLayoutByCatch(String pFacebookID, boolean pAutoQueryNew)
 *   private void setLayoutByStream(boolean pLoadMore, boolean pRememberListState)
 *   public void showToast(String msg)
 *   private class GetloadCoverGraphListener extends AsyncHttpResponseHandler
 *   private class GetloadQueryGraphListener extends AsyncHttpResponseHandler
 *   public class GetloadQueryStep2Listener extends AsyncHttpResponseHandler
 *   private class WallAdapter extends BaseAdapter
 */
public class WallFacebookMain4Fragment extends Fragment {
	private static final List<String> PERMISSIONS_LIKE_BzBs = LibConst.Permissons_Wall_Like_List;
	private String TAG = WallFacebookMain4Fragment.class.getName();
	private String paramUID = "sponsor";
	private String paramTYPE = "page";
	private boolean gIsBlockPage = false;
	private boolean gLoading = false;
	private int gLoadQueryStepCount = 0;
	private boolean gIsHaveMoreData = true;
	public ArrayList<WallHistory> gWallHistory;
	private boolean gFilterBuzzeBees = true;
	public static String coverImageSRC = "";
	private long gInstanceWall = 0;
	private int mListPosition = 0;
	private int mItemPosition = 0;
	private ArrayList<TagLike> gTagLikes = new ArrayList<>();

	private FacebookHolder mFacebookHolder;
	private WallAdapter gWallAdapter;
	private WallDataUtil gWallDataUtil;
	private ImageFetcher mImageFetcher;

	/**
	 * Shows the cached name and cover for paramUID first, if any, then always asks the Graph API
	 * for the current ones.
	 */
	private void loadCoverGraphByCache() {
		String catch_cover = LocalFileHelper.readCatchFromSD("WallCover_" + paramUID, getActivity());
		if (!catch_cover.equals("")) {
			try {
				JSONObject jsonRoot = new JSONObject(catch_cover);
				gWallDataUtil.gQueryProfile.name = JsonUtil.getString(jsonRoot, "name");
				// Set Cover
				JSONObject json_cover = jsonRoot.getJSONObject("cover");
				gWallDataUtil.gQueryProfile.cover_source = JsonUtil.getString(json_cover, "source");
				gWallDataUtil.gQueryProfile.offset_y = JsonUtil.getInt(json_cover, "offset_y");
				// SET MEMBER CONTROL
				mFacebookHolder.tvName.setText(gWallDataUtil.gQueryProfile.name + " ");
				if (!gFilterBuzzeBees) {
					mFacebookHolder.tvFilter.setText(getActivity().getString(R.string.facebook_filter_all));
				} else {
					mFacebookHolder.tvFilter.setText(getActivity().getString(R.string.facebook_filter_buzzebees) + " "
							+ gWallDataUtil.gQueryProfile.name);
				}
				String cover_source = gWallDataUtil.gQueryProfile.cover_source;
				// The image view's tag holds the shown cover URL, or null when the default
				// drawable is shown. A parse failure falls back to the default image.
				coverImageSRC = cover_source;
				if (!cover_source.equals("")) {
					LibConst.APP_CONTEXT = getActivity().getApplicationContext();
					mImageFetcher.loadImageCover(cover_source, mFacebookHolder.imgMemberCover, null,
							R.drawable.bz_default_wall, false, gWallDataUtil.gQueryProfile.offset_y);
					mFacebookHolder.imgMemberCover.setTag(cover_source);

				} else {
					if (getActivity() != null) {
						BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
					}
					mFacebookHolder.imgMemberCover.setTag(null);
				}
			} catch (Exception ex) {
				LogUtil.LogI(TAG, "Error While set Cover Image:" + ex.getMessage());
				if (getActivity() != null) {
					BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
					mFacebookHolder.imgMemberCover.setTag(null);
				}
			}
			// Get Cover Change
			String strURL = "https://graph.facebook.com/";

			strURL += "v2.3/";
			// "me()" maps to "me", "sponsor" maps to a fixed id, and any other paramUID is used as
			// it stands.
			if (paramUID.equals("me()")) {
				strURL += "me";
			} else if (paramUID.equals("sponsor")) {
				strURL += "343704115691620";
			} else {
				strURL += paramUID;
			}

			strURL += "?fields=name,cover";
			// Add Access Token
			strURL += "&access_token=" + LibUserLogin.GetTokenFacebook(getActivity());

			// The token is masked before logging.
			LogUtil.LogI(TAG, "loadCoverGraph=" + strURL.replaceAll("access_token=[^&]*", "access_token=***"));
			BuzzbeesRestClient.get(strURL, null, new GetloadCoverGraphListener());
		} else {
			String strURL = "https://graph.facebook.com/";

			strURL += "v2.3/";
			if (paramUID.equals("me()")) {
				strURL += "me";
			} else if (paramUID.equals("sponsor")) {
				strURL += "343704115691620";
			} else {
				strURL += paramUID;
			}

			strURL += "?fields=name,cover";
			// Add Access Token
			strURL += "&access_token=" + LibUserLogin.GetTokenFacebook(getActivity());

			LogUtil.LogI(TAG, "loadCoverGraph=" + strURL.replaceAll("access_token=[^&]*", "access_token=***"));
			BuzzbeesRestClient.get(strURL, null, new GetloadCoverGraphListener());
		}
	}

	/**
	 * Only one graph load runs at a time; a call made while gLoading is set is dropped, not
	 * queued. gLoading is cleared here only by the wall switches and by loadQueryStep2 when it has
	 * no query.
	 */
	private void loadQueryGraph(boolean pLoadMore, boolean pRetry) {
		if (gLoading) {
			LogUtil.LogI(TAG, "loadQueryGraph --> can not load, because the current loading is not finish...");
		} else {
			gLoading = true;
			gIsHaveMoreData = true;
			LogUtil.LogI(TAG, "System.gc(); --> private void loadQueryGraph(pLoadMore=" + pLoadMore + ") {");
			System.gc();
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mFacebookHolder.pbLoadingWall.setVisibility(View.VISIBLE);
				}
			});

			if (!pLoadMore) {
				String strURL = "https://graph.facebook.com/";

				strURL += "v2.3/";
				if (paramUID.equals("me()")) {
					strURL += "me/feed";
				} else if (paramUID.equals("sponsor")) {
					// The "sponsor" wall reads promotable_posts rather than feed.
					strURL += "343704115691620" + "/promotable_posts";
				} else {
					strURL += paramUID + "/feed";
				}

				// Add Fields
				strURL += "?fields=id,from,message,place,description,full_picture,attachments,link,icon,actions,privacy,type,status_type,object_id,"
						+ "created_time,updated_time,shares,is_published,comments.limit(2).summary(true),likes.limit(1).summary(true)";

				// Add Access Token
				strURL += "&access_token=" + LibUserLogin.GetTokenFacebook(getActivity());

				LogUtil.LogI(TAG, "loadQueryGraph=" + strURL.replaceAll("access_token=[^&]*", "access_token=***"));
				// Each listener gets the gInstanceWall stamp current at request time. A wall
				// switch takes a new stamp, so requests made before and after it carry different
				// values.
				BuzzbeesRestClient.get(strURL, null, new GetloadQueryGraphListener(pLoadMore, gInstanceWall));
			} else {
				// A load-more request uses LibConst.gUrlNextGraph exactly as stored, with no
				// fields or token appended here.
				LogUtil.LogI(TAG, "loadQueryGraph=" + LibConst.gUrlNextGraph);
				BuzzbeesRestClient.get(LibConst.gUrlNextGraph, null, new GetloadQueryGraphListener(pLoadMore,
						gInstanceWall));
			}
		}

	}

	private void loadQueryStep1(boolean pLoadMore, boolean pRetry, int pStep1LimitA, int pStep1LimitB, boolean pByHistory) {
		// The step counter restarts only on a fresh load, while load-more keeps counting.
		if (!pLoadMore) {
			this.gLoadQueryStepCount = 0;
		}
		this.loadQueryGraph(pLoadMore, pRetry);
	}

	private void loadQueryStep2(boolean pLoadMore, int pLastIndexStream, boolean pByHistory) {
		try {
			String strURL = gWallDataUtil.GetQueryForStep2(pLastIndexStream, getActivity().getApplicationContext());
			if (!strURL.equals("")) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mFacebookHolder.pbLoadingWall.setVisibility(View.VISIBLE);
					}
				});

				BuzzbeesRestClient
						.get(strURL, null, new GetloadQueryStep2Listener(pLoadMore, pLastIndexStream, pByHistory, gInstanceWall));
			} else {
				// With nothing left to query, the stream is laid out from what is held and the
				// load ends here. The refresh indicator is closed 1 s later, only if the fragment
				// is still attached.
				LogUtil.LogI(TAG, "(loadQueryStep2|LoadMore=" + pLoadMore + ")No query to load data...");
				// IF no query to execute continute work
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						setLayoutByStream(pLoadMore, true);
					}
				});
				mFacebookHolder.listStream.postDelayed(new Runnable() {
					public void run() {
						if (getActivity() != null) {
							mFacebookHolder.listStream.onRefreshComplete();
						}
					}
				}, 1000);
				gLoading = false;
			}

		}

		catch (Exception ex) {
			LogUtil.LogI(TAG, "(Exception|loadQueryStep2):" + ex.getMessage());
		}
	}

	/**
	 * Returns true when the back press is consumed, either because a switch is in progress or
	 * because a history entry was reopened. Returns false when there is no history or reopening
	 * threw. In that failure case the entry is not removed. Pending RQ_GET2 requests are cancelled
	 * on every path except the blocked one.
	 */
	public boolean GoBackWall() {
		if (IsBlockPage()) {
			showToast("Loading, please wait...");
			return true;
		} else {
			if (gWallHistory.size() > 0) {
				try {
					// GET ITEM
					WallHistory wallHistory = gWallHistory.get(gWallHistory.size() - 1);
					// CALL
					queryWallByHistory(wallHistory);
					// REMOVE ITEM
					gWallHistory.remove(wallHistory);

					HttpCall.RQ_GET2_CANCEL();
					return true;
				} catch (Exception e) {
					HttpCall.RQ_GET2_CANCEL();
					return false;
				}
			} else {
				HttpCall.RQ_GET2_CANCEL();
				return false;
			}
		}

	}

	/**
	 * Reopens a saved wall from cached data without forcing a new query. The page stays blocked
	 * for 1 s, and caches and pending requests are dropped first so nothing from the previous wall
	 * fills the new one.
	 */
	public void queryWallByHistory(final WallHistory wallHistory) {

		this.gIsBlockPage = true;
		mFacebookHolder.layoutBlockPage.setVisibility(View.VISIBLE);
		mImageFetcher.clearCache();
		mImageFetcher.flushCache();
		HttpCall.RQ_GET2_CANCEL();
		Date mDate = new Date();
		gInstanceWall = mDate.getTime();
		this.gLoading = false;
		this.gLoadQueryStepCount = 0;
		this.gIsHaveMoreData = true;
		// Set Current
		paramUID = wallHistory.paramUID;
		paramTYPE = wallHistory.paramTYPE;
		this.mListPosition = wallHistory.mListPosition;
		this.mItemPosition = wallHistory.mItemPosition;

			// In theme 2 the post button is hidden on the "sponsor" wall. In every other case it
			// stays visible.
			if (ThemesUtil.gTheme == 2) {
				if (paramUID.equals("sponsor")) {
					mFacebookHolder.layoutButtonPost.setVisibility(View.INVISIBLE);
				} else {
					mFacebookHolder.layoutButtonPost.setVisibility(View.VISIBLE);
				}
			} else {
				mFacebookHolder.layoutButtonPost.setVisibility(View.VISIBLE);
			}

		// SET MEMBER CONTROL
		mFacebookHolder.tvName.setText(" " + this.getString(R.string.facebook_lable_loading) + " ");
		this.initialLayoutFilter();
		mFacebookHolder.layoutTabFBRoot.setVisibility(View.GONE);
		if (getActivity() != null) {
			BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
			BBUtil.setImageResource(mFacebookHolder.imgMember, R.drawable.bz_image_profile_fb_m, getActivity().getApplicationContext());
		}
		gWallDataUtil.gQueryStreams.clear();
		if (gWallAdapter != null) {
			gWallAdapter.notifyDataSetChanged();
		}
		mFacebookHolder.layoutBlockPage.postDelayed(new Runnable() {
			public void run() {
				// Set Current
				mListPosition = wallHistory.mListPosition;
				mItemPosition = wallHistory.mItemPosition;
				// SET CATCH FOR SHOW AND QUERYNEW
				setLayoutByCatch(paramUID, false);
				mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
				gIsBlockPage = false;
			}
		}, 1000);

	}

	/**
	 * The current wall is pushed onto gWallHistory before paramUID and paramTYPE are overwritten,
	 * so GoBackWall can restore it with its scroll positions.
	 */
	public void GotoNextWall(String uid, String type) {

		this.gIsBlockPage = true;
		mFacebookHolder.layoutBlockPage.setVisibility(View.VISIBLE);
		mImageFetcher.clearCache();
		mImageFetcher.flushCache();
		HttpCall.RQ_GET2_CANCEL();
		Date mDate = new Date();
		gInstanceWall = mDate.getTime();
		this.gLoading = false;
		this.gLoadQueryStepCount = 0;
		this.gIsHaveMoreData = true;
		// Save Current
		this.gWallHistory.add(new WallHistory(paramUID, paramTYPE, mListPosition, mItemPosition));
		// Set Current
		paramUID = uid;
		paramTYPE = type;
		this.mListPosition = 0;
		this.mItemPosition = 0;

		sendStatByUID(paramUID);

		// SET MEMBER CONTROL
		mFacebookHolder.tvName.setText(" " + this.getString(R.string.facebook_lable_loading) + " ");
		this.initialLayoutFilter();
		mFacebookHolder.layoutTabFBRoot.setVisibility(View.GONE);
		if (getActivity() != null) {
			BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
			BBUtil.setImageResource(mFacebookHolder.imgMember, R.drawable.bz_image_profile_fb_m, getActivity().getApplicationContext());
		}

		String icon_src = "https://graph.facebook.com/" + paramUID + "/picture?width=200&height=200";
		mImageFetcher.loadImage(icon_src, mFacebookHolder.imgMember, null, R.drawable.bz_image_profile_fb_m, false);

		// Load Cover
		loadCoverGraphByCache();

		gWallDataUtil.gQueryStreams.clear();
		if (gWallAdapter != null) {
			gWallAdapter.notifyDataSetChanged();
		}
		mFacebookHolder.layoutBlockPage.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Set Current
							mListPosition = 0;
							mItemPosition = 0;

							// SET CATCH FOR SHOW AND QUERYNEW
							setLayoutByCatch(paramUID, true);
							mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
							gIsBlockPage = false;
						}
					});
				}
			}
		}, 1000);
	}

	public void doRefresh(View v) {
		this.gIsHaveMoreData = true;
		// Passing false resets the step counter and requests the first page again.
		loadQueryStep1(false, false, 30, 20, false);

	}

	public void doLike(TagLike tagLike) {

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			List<String> permissions = session.getPermissions();
			LogUtil.LogI(TAG, "permissions=" + permissions.toString());
			// If the session is open but lacks the like permissions, only the permission request
			// runs and nothing is liked, so the user has to tap again. With no session or a closed
			// one, the like goes ahead.
			if (!permissions.containsAll(PERMISSIONS_LIKE_BzBs)) {
				requestLikePermissions(session);
				return;
			}

		}

		// Runs after 100 ms, and only while the fragment is still attached. likes_user_likes picks
		// like or unlike, so the same tap toggles. Nothing happens when likes_can_like is false.
		mFacebookHolder.pbLoadingWall.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() != null) {
					if (tagLike.queryStream.likes_can_like) {
						if (!tagLike.queryStream.likes_user_likes) {
							actionLike(true, tagLike);
						} else {
							actionLike(false, tagLike);
						}
					}
				}
			}
		}, 100);
	}

	/**
	 * A disabled layoutLike marks a like or unlike already in progress for this item, so a
	 * repeated tap only logs and sends nothing. The spinners and hidden count set below are that
	 * in-progress state.
	 */
	private void actionLike(boolean isLike, TagLike tagLike) {
		if (!tagLike.layoutLike.isEnabled()) {
			LogUtil.LogI(TAG, "This content is liking process...");
		} else {
			tagLike.layoutLike.setEnabled(false);
			tagLike.pbImgLike.setVisibility(View.VISIBLE);
			tagLike.pbImgLike2.setVisibility(View.VISIBLE);
			tagLike.tvToolLike.setVisibility(View.INVISIBLE);
			tagLike.iconToolLike.setVisibility(View.INVISIBLE);
			tagLike.tvToolLikeNumber.setVisibility(View.INVISIBLE);

			// Picks the object to like. For a page actor, the id is taken from likes_href after
			// its first '=': "x?id=123" gives "123", and "a=b=c" gives "b". With no '=' or an
			// empty href, post_id is used. For other actors, a post with exactly one photo targets
			// that photo's photo_fbid instead of the post.
			String id = "";
			if (tagLike.queryStream.actor_type.equals("page")) {
				if (!tagLike.queryStream.likes_href.equals("")) {
					String[] temp = tagLike.queryStream.likes_href.split("=");
					if (temp.length > 1) {
						id = temp[1];
					} else {
						id = tagLike.queryStream.post_id;
					}
				} else {
					id = tagLike.queryStream.post_id;
				}
			} else {
				if (tagLike.queryStream.media_photos.size() == 1) {
					id = tagLike.queryStream.media_photos.get(0).photo_fbid;
				} else {
					id = tagLike.queryStream.post_id;
				}
			}

			LogUtil.LogI(TAG, "(doLike|isLike=" + isLike + "|retry:" + tagLike.retry_count + ")id=" + id);
			if (isLike) {
				String url = LibConst.API_URL_BUZZEBEES + id + "/likes?access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()) + "&app_id=" + "YOUR_FACEBOOK_APP_ID";
				// The TagLike is kept in gTagLikes in both branches, and the service is always
				// sent post_id as "id" even when the URL targets a photo id.
				gTagLikes.add(tagLike);
				Intent intent = new Intent(getActivity().getApplicationContext(), LikeService.class);
				intent.putExtra("action", "like");
				intent.putExtra("url", url);
				intent.putExtra("content", "stream");
				intent.putExtra("id", tagLike.queryStream.post_id);
				getActivity().startService(intent);
			} else {
				String url = "https://graph.facebook.com/" + id + "/likes?access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()) + "&app_id=YOUR_FACEBOOK_APP_ID";
				gTagLikes.add(tagLike);
				Intent intent = new Intent(getActivity().getApplicationContext(), LikeService.class);
				intent.putExtra("action", "unlike");
				intent.putExtra("url", url);
				intent.putExtra("content", "stream");
				intent.putExtra("id", tagLike.queryStream.post_id);
				getActivity().startService(intent);
			}
		}

	}

}
