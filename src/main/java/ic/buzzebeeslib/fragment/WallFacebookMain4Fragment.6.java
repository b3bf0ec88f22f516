package ic.buzzebeeslib.fragment;
import android.support.v4.app.Fragment;
import android.view.View;
import com.loopj.android.http.AsyncHttpResponseHandler;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.holder.FacebookHolder;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.PostAsyncUtil;
import ic.buzzebeeslib.util.WallDataUtil;

import java.util.ArrayList;

/**
 * Wall fragment that loads a Facebook stream in two ways: Step1 (with retries, then Step2) or a
 * single Graph request. Both write into the shared gWallDataUtil.gQueryStreams list.
 */
public class WallFacebookMain4Fragment extends Fragment{
	private String	TAG = WallFacebookMain4Fragment.class.getName();
	private FacebookHolder mFacebookHolder;
	private View footerListView;
	private String	paramUID = "sponsor";
	private boolean	gLoading = false;
	private int gLoadQueryStepCount = 0;
	private boolean	gIsHaveMoreData = true;
	/**
	 * Deduct time is in seconds. It doubles on each empty retry (3600, 7200, 14400, ...) and
	 * retries stop once it reaches a week (604800), so there are at most 8 retries from the start
	 * value.
	 */
	private long 	gLongLoadingStep1DeductTime = 3600;
	private long gLongLoadingStep1DeductTimeMultiply = 3600;
	private long gInstanceWall 	= 0;
	private WallDataUtil gWallDataUtil;

	/**
	 * Handles a Step1 response. The limits and flags travel with the request so a retry can
	 * re-issue it with widened limits.
	 */
	private class GetloadQueryStep1Listener extends AsyncHttpResponseHandler {
		private boolean gLoadMore = false;
		private boolean gByHistory = false;
		private int 	gStep1LimitA;
		private int 	gStep1LimitB;
		private long 	gInstanceWallRQ 	= 0;

		public GetloadQueryStep1Listener(boolean pLoadMore,int pStep1LimitA,int pStep1LimitB,boolean pByHistory,long pInstanceWallRQ) {
			this.gLoadMore = pLoadMore;
			this.gStep1LimitA = pStep1LimitA;
			this.gStep1LimitB = pStep1LimitB;
			this.gByHistory = pByHistory;
			this.gInstanceWallRQ = pInstanceWallRQ;
		}

		// When HTTP response received
		public void onSuccess(final int response_code,final String response_text) {
			LogUtil.LogI(TAG, "(GetloadQueryStep1Listener|onComplete)response={"
					+ response_code + "}:" + response_text);
			// The response can arrive after the activity is gone, so nothing touches the UI unless
			// the activity and holder still exist.
			if(getActivity()!=null && !getActivity().isFinishing() && mFacebookHolder!=null){
				getActivity().runOnUiThread(new Runnable() {
    				public void run() {
    					try{
    						// Only the wall instance that issued this request may change state. A
    						// response from an older instance is dropped, and the counters, list
    						// and cache are left untouched.
    						if(gInstanceWallRQ==gInstanceWall){
    							gLoadQueryStepCount++;
								boolean	is_error = false;
								// The server can answer 200 with an error body, so such a body is
								// treated as a failure too.
								if(response_text.startsWith("{\"error_code\":")){
									is_error = true;
								}
								if (response_code == 200 && !is_error){
									try{
										boolean isFoundStream = false;

										int intLastIndexStream = 0;
										// Captured before a fresh load replaces the list, so it
										// reflects the list as it was when the response arrived.
										if(gWallDataUtil.gQueryStreams.size()>0) intLastIndexStream = gWallDataUtil.gQueryStreams.size()-1;

										// A fresh load starts a new list seeded from
										// PostAsyncUtil. Load-more appends to the existing one.
										if(gLoadMore==false){
											gWallDataUtil.gQueryStreams = new ArrayList<>();
											gWallDataUtil.gQueryStreams.addAll(PostAsyncUtil.GetPostAsyncStream(getActivity().getApplicationContext()));
										}

										String logic_facebook_photo_size = LibUserLogin.Get_logic_facebook_photo_url(getActivity().getApplicationContext());
										isFoundStream = gWallDataUtil.ProcessJsonStep1(response_text, intLastIndexStream,
												LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()),logic_facebook_photo_size);

										if(gLoadMore==false) setLayoutHeader();
										if(isFoundStream){
											LogUtil.LogI(TAG, "if (isFoundStream == true) {");
											gIsHaveMoreData = true;
											gLongLoadingStep1DeductTimeMultiply = 3600;
											// The footer is added only when none is present, so
											// repeated pages never stack duplicate footers.
											try{if(mFacebookHolder.listStream.getFooterViewsCount()==0){mFacebookHolder.listStream.addFooterView(footerListView);}}catch(Exception e){LogUtil.LogI(TAG, "Error while gListStream.addFooterView(footerListView);");}

											// gLoading is not cleared here, because loading
											// continues into Step2. A fresh load starts Step2 at
											// index 0; load-more starts it at the old last index.
											if(gLoadMore==false){
												loadQueryStep2(gLoadMore,0,gByHistory);
											}else{
												loadQueryStep2(gLoadMore,intLastIndexStream,gByHistory);
											}
										}else{
											LogUtil.LogI(TAG, "if (isFoundStream == false) {");
											LogUtil.LogI(TAG, gStep1LimitA+" < "+ 200);

											LogUtil.LogI(TAG, "RETRY:" + gLongLoadingStep1DeductTime  + " < " + (7 * 24 * 60 * 60));
											boolean isRetry = false;

											// With the "chaow1" setting, retries are bounded by
											// the time window. Otherwise they stop once
											// gStep1LimitA reaches 200, growing by 30 per retry.
											if(LibUserLogin.Get_logic_facebook_newsfeed(getActivity().getApplicationContext()).equals("chaow1")){
												if(gLongLoadingStep1DeductTime<(7 * 24 * 60 * 60)){
													isRetry = true;
												}
											}else{
												if(gStep1LimitA<200){
													isRetry = true;
												}
											}

											// Each retry widens both limits by 30 and the time
											// window by the current multiplier, then doubles the
											// multiplier. A found stream resets only the
											// multiplier to 3600.
											if( isRetry ){
												gLoading = false;
												gStep1LimitA += 30;
												gStep1LimitB += 30;
												gLongLoadingStep1DeductTime += gLongLoadingStep1DeductTimeMultiply;
												gLongLoadingStep1DeductTimeMultiply *= 2;
												LogUtil.LogI(TAG, "loadQueryStep1(gLoadMore, gStep1Limit);: gLongLoadingStep1DeductTimeMultiply=" + gLongLoadingStep1DeductTimeMultiply);

												loadQueryStep1(gLoadMore, true, gStep1LimitA, gStep1LimitB,gByHistory);
												// Returning here skips the cache writes and leaves
												// the progress bar showing, because the retried
												// request takes over.
												return;
											}

											gIsHaveMoreData = false;
											LogUtil.LogI(TAG, "Not found any new stream...");
											try{mFacebookHolder.listStream.removeFooterView(footerListView);}catch(Exception e){LogUtil.LogI(TAG, "Error while gListStream.removeFooterView(footerListView);");}
											
											// Delayed by one second. getActivity() is checked
											// again because the fragment may be detached by then.
											mFacebookHolder.listStream.postDelayed(new Runnable() {
								                public void run() {
								                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
								                }
								            }, 1000);
											gLoading = false;
										}

										
										// A fresh load that yields streams clears both Step caches
										// and stores this body as page 1. Load-more stores pages
										// by gLoadQueryStepCount, which counts every accepted
										// response, retries included.
										if(gLoadMore==false){
											if(gWallDataUtil.gQueryStreams.size()>0){
												LocalFileHelper.clearCatchInSD("WallStep1_" +paramUID, getActivity());
												LocalFileHelper.clearCatchInSD("WallStep2_" +paramUID, getActivity());
												LocalFileHelper.saveCatchToSD("WallStep1_" +paramUID+"-"+1, response_text, getActivity());
											}
										}else{
											if(gLoadQueryStepCount>=2){
												LocalFileHelper.saveCatchToSD("WallStep1_" +paramUID+"-"+gLoadQueryStepCount, response_text, getActivity());
											}
										}

									}catch(Exception e){
										LogUtil.LogI(TAG, "(Exception|GetloadQueryStep1Listener|onComplete): "+e.getMessage());
										mFacebookHolder.listStream.postDelayed(new Runnable() {
							                public void run() {
							                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
							                }
							            }, 1000);
										gLoading = false;
									}
								}else{
									LogUtil.LogI(TAG, "Can't get any data...");
									mFacebookHolder.listStream.postDelayed(new Runnable() {
						                public void run() {
						                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
						                }
						            }, 1000);
									
									gIsHaveMoreData = false;
									gLoading = false;
								}

								if(mFacebookHolder!=null && mFacebookHolder.pbLoadingWall!=null) mFacebookHolder.pbLoadingWall.setVisibility(View.GONE);
    						}	
		            		
		            	}catch(Exception e){
		            		LogUtil.LogI(TAG, "(Exception|GetloadQueryStep1Listener|onComplete):"+e.getMessage());
		            	}
		            }
				});
			}
		}

		/**
		 * A transport failure is routed through onSuccess with code -500, so it takes the non-200
		 * path and ends the load.
		 */
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	};

	/**
	 * Handles a Graph response. Unlike Step1, it never retries and has no second step; it renders
	 * and finishes the load itself.
	 */
	private class GetloadQueryGraphListener extends AsyncHttpResponseHandler {
		private boolean gLoadMore = false;
		private long 	gInstanceWallRQ 	= 0;

		public GetloadQueryGraphListener(boolean pLoadMore,long pInstanceWallRQ) {
			this.gLoadMore = pLoadMore;
			this.gInstanceWallRQ = pInstanceWallRQ;
		}

		// When HTTP response received
		public void onSuccess(final int response_code,final String response_text) {
						LogUtil.LogI(TAG, "(GetloadQueryGraphListener|onComplete)response={" + response_code + "}:" + response_text);
						if(getActivity()!=null && !getActivity().isFinishing() && mFacebookHolder!=null){
							getActivity().runOnUiThread(new Runnable() {
		        				public void run() {
		        					try{
		        						if(gInstanceWallRQ==gInstanceWall){
		        							gLoadQueryStepCount++;
											boolean	is_error = false;
											if(response_text.startsWith("{\"error_code\":")){
												is_error = true;
											}
											if (response_code == 200 && !is_error){
												try{
													boolean isFoundStream = false;

													int intLastIndexStream = 0;
													if(gWallDataUtil.gQueryStreams.size()>0) intLastIndexStream = gWallDataUtil.gQueryStreams.size()-1;

													if(gLoadMore==false){
														gWallDataUtil.gQueryStreams = new ArrayList<>();
														gWallDataUtil.gQueryStreams.addAll(PostAsyncUtil.GetPostAsyncStream(getActivity().getApplicationContext()));
													}

													String logic_facebook_photo_size = LibUserLogin.Get_logic_facebook_photo_url(getActivity().getApplicationContext());
													isFoundStream = gWallDataUtil.ProcessJsonGraph(response_text, intLastIndexStream,
															LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()),logic_facebook_photo_size);

													if(gLoadMore==false) setLayoutHeader();
													if(isFoundStream){
														LogUtil.LogI(TAG, "if (isFoundStream == true) {");
														gIsHaveMoreData = true;
														gLongLoadingStep1DeductTimeMultiply = 3600;
														try{if(mFacebookHolder.listStream.getFooterViewsCount()==0){mFacebookHolder.listStream.addFooterView(footerListView);}}catch(Exception e){LogUtil.LogI(TAG, "Error while gListStream.addFooterView(footerListView);");}

														// The Graph path renders directly and clears
														// gLoading, where Step1 hands off to Step2 instead.
														setLayoutByStream(gLoadMore,true);
														mFacebookHolder.listStream.postDelayed(new Runnable() {
											                public void run() {
											                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
											                }
											            }, 1000);
														gLoading = false;

													}else{
														gIsHaveMoreData = false;
														LogUtil.LogI(TAG, "Not found any new stream...");
														try{mFacebookHolder.listStream.removeFooterView(footerListView);}catch(Exception e){LogUtil.LogI(TAG, "Error while gListStream.removeFooterView(footerListView);");}
														
														mFacebookHolder.listStream.postDelayed(new Runnable() {
											                public void run() {
											                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
											                }
											            }, 1000);
														gLoading = false;
													}

													
													if(gLoadMore==false){
														if(gWallDataUtil.gQueryStreams.size()>0){
															LocalFileHelper.clearCatchInSD("WallStep1_" +paramUID, getActivity());
															LocalFileHelper.clearCatchInSD("WallStep2_" +paramUID, getActivity());
															LocalFileHelper.saveCatchToSD("WallStep1_" +paramUID+"-"+1, response_text, getActivity());
														}
													}else{
														if(gLoadQueryStepCount>=2){
															LocalFileHelper.saveCatchToSD("WallStep1_" +paramUID+"-"+gLoadQueryStepCount, response_text, getActivity());
														}
													}

												}catch(Exception e){
													LogUtil.LogI(TAG, "(Exception|GetloadQueryStep1Listener|onComplete): "+e.getMessage());
													mFacebookHolder.listStream.postDelayed(new Runnable() {
										                public void run() {
										                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
										                }
										            }, 1000);
													gLoading = false;
												}
											}else{
												LogUtil.LogI(TAG, "Can't get any data...");
												mFacebookHolder.listStream.postDelayed(new Runnable() {
									                public void run() {
									                	if(getActivity()!=null) mFacebookHolder.listStream.onRefreshComplete();
									                }
									            }, 1000);
												
												gIsHaveMoreData = false;
												gLoading = false;
											}

											if(mFacebookHolder!=null && mFacebookHolder.pbLoadingWall!=null) mFacebookHolder.pbLoadingWall.setVisibility(View.GONE);
		        						}	
				            		}catch(Exception e){
				            			LogUtil.LogI(TAG, "(Exception|GetloadQueryStep1Listener|onComplete):"+e.getMessage());
									}
					            }
					       });
						}
			       }
					
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			onSuccess(-500, content);
		}
	};
}
