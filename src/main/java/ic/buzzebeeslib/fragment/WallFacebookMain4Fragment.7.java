package ic.buzzebeeslib.fragment;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.holder.FacebookHolder;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.WallDataUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallFacebookMain4Fragment extends Fragment {
	private Handler mHandler;
	private WallDataUtil gWallDataUtil;
	private WallAdapter gWallAdapter;
	private ProgressDialog gDialog;
	private boolean gLoading = false;
	private int gLoadQueryStepCount = 0;
	private String TAG = WallFacebookMain4Fragment.class.getName();
	private long gInstanceWall = 0;
	private FacebookHolder mFacebookHolder;
	private String paramUID                              = "sponsor";
	/*------------------------------------------------------------------------------HttpResponse*/
	public class GetloadQueryStep2Listener extends AsyncHttpResponseHandler {
		private boolean gLoadMore = false;
		private int     gLastIndexStream = 0;
		private boolean gByHistory = false;
		private long    gInstanceWallRQ    = 0;
		public GetloadQueryStep2Listener(boolean pLoadMore, int pLastIndexStream, boolean pByHistory, long pInstanceWallRQ) {
			gLoadMore = pLoadMore;
			gLastIndexStream = pLastIndexStream;
			gByHistory = pByHistory;
			gInstanceWallRQ = pInstanceWallRQ;
		}
		public void onSuccess(int response_code, String response_text) {
			if (WallFacebookMain4Fragment.this.getActivity() != null && !WallFacebookMain4Fragment.this.getActivity().isFinishing()) {
				try {
					// Ignore responses that belong to an older wall instance
					if (gInstanceWallRQ != gInstanceWall) {
						return;
					}
					boolean isError = false;
					// A 200 reply can still carry an error body; only an exact leading
					// {"error_code": prefix marks it, so leading whitespace would not be caught.
					if (response_text.startsWith("{\"error_code\":")) {
						isError = true;
					}
					if (response_code == 200 && !isError) {
						try {
							gWallDataUtil.ProcessJsonStep2(response_text, gLastIndexStream);
							WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() { public void run() {
								setLayoutByStream(gLoadMore, true);
							}});
							// Cache keys: the first page is always saved as "-1", e.g.
							// "WallStep2_sponsor-1"; a load-more is saved only when
							// gLoadQueryStepCount is 2 or more, e.g. 3 gives
							// "WallStep2_sponsor-3".
							if (!gLoadMore) {
								LocalFileHelper.saveCatchToSD("WallStep2_" + paramUID + "-1", response_text, WallFacebookMain4Fragment.this.getActivity());
							} else if (gLoadQueryStepCount >= 2) {
								LocalFileHelper.saveCatchToSD("WallStep2_" + paramUID + "-" + gLoadQueryStepCount, response_text, WallFacebookMain4Fragment.this.getActivity());
							}
						} catch (Exception e) {
							LogUtil.LogI(TAG, "(JSONException|GetloadQuery2Listener|onComplete): " + e.getMessage());
						}
					}
					// Hides the spinner on every handled path, including error bodies and failures
					// routed in from onFailure.
					WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mFacebookHolder.pbLoadingWall.setVisibility(View.GONE);
						}
					});
					// The pull-to-refresh indicator is closed after 1000 ms, and only if the
					// fragment is still attached by then.
					mFacebookHolder.listStream.postDelayed(new Runnable() { public void run() {
						if (WallFacebookMain4Fragment.this.getActivity() == null) return;
						mFacebookHolder.listStream.onRefreshComplete();
					}}, 1000);
				} catch(Exception e) {
					LogUtil.LogI(TAG, "(Exception|GetloadQuery2Listener|onComplete): " + e.getMessage());
				}
			}
			// Reached when the activity is gone or the response was handled; a response from an
			// older wall instance returns earlier and leaves the flag as it was.
			gLoading = false;
		}
		@Override
		public void onFailure(Throwable error, String content) { 
			// Failures reuse onSuccess with code -500, which never equals 200, so only the cleanup
			// and error paths run.
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
	/*---------------------------------------------------------------------------WallAdapter*/
	private class WallAdapter extends BaseAdapter {
		private ArrayList<QueryStream> data;
		public WallAdapter (ArrayList<QueryStream> d){
			data=d;
		}
		/**
		 * A null list reports 0 rows rather than throwing.
		 */
		public int getCount() 
		{ 
			int data_size = 0;
			try {
				data_size = data.size();
			} catch (Exception e) {}
			return data_size; 
		}
		/**
		 * Returns null for a missing list or an out-of-range position.
		 */
		public QueryStream getItem(int position) { 
			QueryStream result = null;
			try {
				result = data.get(position);
			} catch (Exception e) {}
			return result;
		}
        public long getItemId(int position) { return position; }
	}
	/*------------------------------------------------------------------------------HttpResponse*/
	public class ProcessDeleteCommentListener extends AsyncHttpResponseHandler{
		private String gCommentID = "";
		public ProcessDeleteCommentListener(String id) { 
			gCommentID = id;
		}
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI(TAG, "(ProcessDeleteCommentListener|onComplete)response={"+response_code+"}:"+response_text);
			if (WallFacebookMain4Fragment.this.getActivity() == null || WallFacebookMain4Fragment.this.getActivity().isFinishing()) { return; }
			if (gDialog != null) gDialog.dismiss();
			// Each stream loses at most its first matching comment; the break stops the inner scan
			// right after removal, so shifted indexes are never reused.
			if (response_code == 200) {
				for (int i = 0; i < gWallDataUtil.gQueryStreams.size(); i++) {
					for (int j = 0; j < gWallDataUtil.gQueryStreams.get(i).comments.size(); j++) {
						if (gWallDataUtil.gQueryStreams.get(i).comments.get(j).id.equals(gCommentID)) {
							gWallDataUtil.gQueryStreams.get(i).comments.remove(j);
							WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() {
								public void run() {
									if (gWallAdapter != null) gWallAdapter.notifyDataSetChanged();
								}
							});
							break;
						}
					}
				}
			} else {
				WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() { public void run() {
					Toast tst = Toast.makeText(WallFacebookMain4Fragment.this.getActivity().getBaseContext(), "Delete Comment Error!", Toast.LENGTH_SHORT);
					tst.setGravity(Gravity.CENTER, tst.getXOffset() / 2, tst.getYOffset() / 2);
					tst.show();
				}});
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
	public class ProcessDeletePostListener extends AsyncHttpResponseHandler {
		private String gPostID = "";
		public ProcessDeletePostListener(String id) {
			gPostID = id;
		}
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI(TAG, "(ProcessDeleteCommentListener|onComplete)response={"+response_code+"}:"+response_text);
			if (WallFacebookMain4Fragment.this.getActivity() == null || WallFacebookMain4Fragment.this.getActivity().isFinishing()) { return; }
			if (response_code == 200) {
				//Delete photo on facebook wall
				boolean isDeletePhoto = false;
				// Photos are removed from Facebook only when their fbid is non-empty and differs
				// from the post id.
				if (LibConst.gCurrentPost.media_photos.size() > 0) {
					for (int i = 0; i < LibConst.gCurrentPost.media_photos.size(); i++) {
						String fbid = LibConst.gCurrentPost.media_photos.get(i).photo_fbid;
						if (!fbid.equals("") && !fbid.equals(LibConst.gCurrentPost.post_id)) {
							String url = "https://graph.facebook.com/" + fbid + "?access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
							isDeletePhoto = true;
							BuzzbeesRestClient.delete(url, new ProcessDeletePhotoListener());
						}	
					}
				}
				// When photo deletes are pending, the dialog stays open until the first
				// ProcessDeletePhotoListener response dismisses it.
				if (!isDeletePhoto) gDialog.dismiss();
				//Delete Post on list wall
				for (int i = 0; i < gWallDataUtil.gQueryStreams.size(); i++) {
					if (gWallDataUtil.gQueryStreams.get(i).post_id.equals(gPostID)) {
						gWallDataUtil.gQueryStreams.remove(i);
						WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if (gWallAdapter != null) gWallAdapter.notifyDataSetChanged();
							}
						});
						break;
					}
				}
			} else {
				// Photo deletes are still sent when the post delete fails, but the dialog is
				// dismissed at once.
				if (LibConst.gCurrentPost.media_photos.size() > 0) {
					for (int i = 0; i < LibConst.gCurrentPost.media_photos.size(); i++) {
						String fbid = LibConst.gCurrentPost.media_photos.get(i).photo_fbid;
						if (!fbid.equals("") && !fbid.equals(LibConst.gCurrentPost.post_id)) {
							String url = "https://graph.facebook.com/" + fbid + "?access_token=" + LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
							BuzzbeesRestClient.delete(url, new ProcessDeletePhotoListener());
						}
					}
				}
				gDialog.dismiss();
				WallFacebookMain4Fragment.this.getActivity().runOnUiThread(new Runnable() { public void run() {
					showToast("Delete Post Error!");
				}});
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
	public class ProcessDeletePhotoListener extends AsyncHttpResponseHandler {
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI("buzzebees.wall4", "(ProcessDeletePhotoListener|onComplete)response={"+response_code+"}:"+response_text);
			if(WallFacebookMain4Fragment.this.getActivity()==null||WallFacebookMain4Fragment.this.getActivity().isFinishing()) { return; }
			if (gDialog != null) gDialog.dismiss();
		}
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
	/*----------------------------------------------------------------------------------------REWARD*/
	public class SetDataToBuzzeBeesListener extends AsyncHttpResponseHandler {
		/** SetDataToBuzzeBeesListener constructor */
		public SetDataToBuzzeBeesListener() {}
		public void onSuccess(int response_code, String response_text) {
			LogUtil.LogI(TAG, "(SetDataToBuzzeBeesListener|onComplete)response={"+response_code+"}:"+response_text);
			if(WallFacebookMain4Fragment.this.getActivity()==null||WallFacebookMain4Fragment.this.getActivity().isFinishing()) { return; }
			if (response_code == 200) {
				// Parsing and the follow-up UI work run on mHandler, not on the HTTP callback.
				mHandler.post(new Runnable() { public void run() {
					int points = 0;
					ArrayList<BadgeAlert> badgeAlerts = new ArrayList<BadgeAlert>();
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						//points-----------------------------------
						try {
							// Each field is read in its own try, so a missing points, badges or
							// rank entry leaves its default (0 or empty) and does not block the
							// others.
							points = JsonUtil.getInt(jsonRoot.getJSONObject("buzzebees"), "points");
						} catch(Exception e) {
							LogUtil.LogI(TAG, "error|points := " + e.getMessage());
						}
						//badges-----------------------------------
						try {
							JSONArray json_badges = jsonRoot.getJSONObject("buzzebees").getJSONArray("badges");
							for (int i = 0; i < json_badges.length(); i++) {
								badgeAlerts.add(new BadgeAlert(json_badges.getJSONObject(i)));
							}
						} catch(Exception e) {
							LogUtil.LogI(TAG, "error|badges := " + e.getMessage());
						}
						//new rank---------------------------------
						try {
							JSONObject json_user_rank = jsonRoot.getJSONObject("buzzebees").getJSONObject("new_user_rank");
							// The new rank is stored only when LibConst.APP_CONTEXT is set.
							if (LibConst.APP_CONTEXT != null) LibUserLogin.SetRank(LibConst.APP_CONTEXT, JsonUtil.getString(json_user_rank, "rank"));
						} catch(Exception e) {
							LogUtil.LogI(TAG, "error|new_user_rank := " + e.getMessage());
						}
						
					} catch(Exception e) {
						// Only an unparseable root aborts; the toast and the refresh are then
						// skipped.
						LogUtil.LogI(TAG, "error := " + e.getMessage());
						return;
					}
					try {
						// A gift toast appears only for a positive point total.
						if (points > 0) {
							AnimationPoint.showToastPointsGift(points, "", mHandler, getActivity());
						}
						if (badgeAlerts.size() > 0) {
							for (int i = 0; i < badgeAlerts.size(); i++) {
							}
						}
						// Reloads the wall after a successful reward call.
						doRefresh(null);
					} catch (Exception e) {}
				}});
			} else {
				LogUtil.LogI(TAG, "error : response_code := " + response_code + " response_text := " + response_text);
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	}
}
