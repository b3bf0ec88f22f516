package ic.buzzebeeslib.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.bitmapfun.util.ImageFetcher;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.bean.QueryStreamMedia;
import ic.buzzebeeslib.event.PostEvents;
import ic.buzzebeeslib.holder.FacebookHolder;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.ListenerUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.WallDataUtil;
import ic.buzzebeeslib.util.async.PostData;
import ic.buzzebeeslib.util.http.HttpCall;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import org.json.JSONObject;

public class WallFacebookMain4Fragment extends Fragment {

	private String TAG = WallFacebookMain4Fragment.class.getName();
	private String paramUID = "sponsor";
	private FacebookHolder mFacebookHolder;
	/**
	 * Static, so it is shared by all instances. It is overwritten with every successful response,
	 * including an empty source.
	 */
	public static String coverImageSRC = "";
	private Handler mHandler;
	private WallDataUtil gWallDataUtil;
	private ImageFetcher mImageFetcher;
	private UiLifecycleHelper uiHelper;
	
	public void doShareOld(final QueryStream pStream){

		String srcLink="";
		String srcPicture="";
		String srcName="";
		String srcDescription="";
		
		if(pStream.media_photos!=null && pStream.media_photos.size()>0){
			QueryStreamMedia mediaPhoto = pStream.media_photos.get(0);
			srcPicture = mediaPhoto.photo_images_src;
			srcLink = mediaPhoto.href;
			
		}else if(pStream.media_videos!=null && pStream.media_videos.size()>0){
			QueryStreamMedia mediaVideo = pStream.media_videos.get(0);
			srcLink = mediaVideo.href;
			
		}else if(pStream.media_links!=null && pStream.media_links.size()>0){
			QueryStreamMedia mediaLink = pStream.media_links.get(0);
			if(mediaLink.type.equals("link")){
				srcPicture = mediaLink.src;
			}else{
				srcPicture = "";
			}
			srcLink = mediaLink.href;
		}else{
			srcLink = pStream.permalink;
		}
		srcLink = pStream.permalink;
		
		srcName = pStream.message;
		srcDescription = pStream.description;		
		
		// The feed dialog needs both a Facebook session and a non-empty Facebook UID. Otherwise
		// the connection-loss message is shown.
		if(LibUserLogin.CheckSessionFacebook(getActivity().getApplicationContext())){
			if(
				(LibUserLogin.GetFacebookUID(getActivity().getApplicationContext())!=null)&&
				(!LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()).equals(""))
			){
				Bundle params = new Bundle();
				
				params.putString("app_id", "YOUR_FACEBOOK_APP_ID");
				params.putString("to", LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()));
				
				params.putString("name", srcName);
				
				if((srcPicture!=null)&&(!srcPicture.equals(""))){
					LogUtil.LogI(TAG,"srcPicture="+srcPicture);
				}
				LogUtil.LogI(TAG,"srcLink="+srcLink);
				params.putString("link", srcLink);
				
				params.putString("description", srcDescription);
		    	Session session = Session.getActiveSession();
		    	// With no active session, neither a dialog nor a toast appears.
		    	if (session != null){
		    		WebDialog.Builder builder = new WebDialog.Builder(getActivity(), Session.getActiveSession(), "feed", params);
		    		builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

		                @Override
		                public void onComplete(Bundle values, FacebookException error) {
		                    if (error != null) {
		                        if (error instanceof FacebookOperationCanceledException) {
		                        	Toast.makeText(getActivity(), "feed cancelled", Toast.LENGTH_SHORT).show();
		                            
		                        } else {
		                        	Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
		                        }
		                    } else {
		                        String post_id = "";
		    					if (values != null){
		    						Set<String> keys = values.keySet();
		    						Iterator<String> it = keys.iterator();
		    						while (it.hasNext()){
		    							String t = it.next();
		    							if (t == null) continue;
		    							// Any key containing "post_id" is accepted. If several
		    							// match, the last one iterated wins, and Bundle key order
		    							// is not defined.
		    							if (t.toString().contains("post_id")){
		    								post_id = values.get(t).toString();
		    							}
		    							
		    						}
		    					}
		    					// The post is reported to the server only when the dialog returned
		    					// a post id. Cancellations and errors end with a toast and no
		    					// request.
		    					if ((post_id!=null)&&(!post_id.equals(""))){
			    					ArrayList<InputItem> params = new ArrayList<InputItem>();
									params.add(new InputItem("post_id", post_id));
									params.add(new InputItem("access_token", LibUserLogin.GetTokenFacebook(getActivity())));
									// The BuzzeBees token goes in the query string; the post id
									// and Facebook access token go in the POST body.
									String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/dialog/feed?token=" + LibUserLogin.GetTokenBuzzeBees(getActivity());
									HttpCall.RQ_POST(strUrl, params, new ListenerUtil.SetDataToBuzzeBeesListener(getActivity(),mHandler), null);
									
		    					}
		                         
		                    }

		                }
		            });
		    		
		            WebDialog webDialog = builder.build();
		            webDialog.show();
		    	}
		    }else{		
		    	showToast(getString(R.string.post_facebook_loss_connection1));
		    }
		}else{			
	    	showToast(getString(R.string.post_facebook_loss_connection1));
	    }	
	}
	
	public void doShare(final QueryStream pStream){
		String srcLink = "";
		String srcPicture = "";
		// The picture comes from the first photo, or from the first link item when its type is
		// "link". Any exception while reading media is swallowed, leaving empty strings.
		try{
			if(pStream.media_photos!=null && pStream.media_photos.size()>0){
				QueryStreamMedia mediaPhoto = pStream.media_photos.get(0);
				srcPicture = mediaPhoto.photo_images_src;
				srcLink = mediaPhoto.href;
				
			}else if(pStream.media_videos!=null && pStream.media_videos.size()>0){
				QueryStreamMedia mediaVideo = pStream.media_videos.get(0);
				srcLink = mediaVideo.href;
				
			}else if(pStream.media_links!=null && pStream.media_links.size()>0){
				QueryStreamMedia mediaLink = pStream.media_links.get(0);
				if(mediaLink.type.equals("link")){
					srcPicture = mediaLink.src;
				}
				srcLink = mediaLink.href;
			}else{
				srcLink = pStream.permalink;
			}
			srcLink = pStream.permalink;
        }catch(Exception ex){
        	
       }
       // Any failure while building or presenting the share dialog is reported to the user as a
       // toast.
       try{
    	        // Create the dialog builder
    	        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
    	                .setName(pStream.message)
    	                .setDescription(pStream.description)
    	                .setPicture(srcPicture)
    	                .setLink(srcLink)
    	                .build();
    	 
    	        // Fire the dialog
    	        uiHelper.trackPendingDialogCall(shareDialog.present());
    	} catch (Exception ex) {
    		showToast( "Exception:" + ex.getMessage());
        }
	}	
	public void doMenu(View pView,final QueryStream pStream){
		if(getActivity()!=null){
			// The globals are set, and the comment cleared, before the menu opens so the
			// context-menu handler sees this post. Unregistering right after means a later long
			// press on the view does not reopen the menu.
			LibConst.gCurrentPost = pStream;
			LibConst.gCurrentComment = null;
			registerForContextMenu(pView);
			getActivity().openContextMenu(pView);
			unregisterForContextMenu(pView);
		}
	}
	
	/**
	 * Posts to mHandler so it can be called from any thread. mHandler must already be set.
	 */
	public void showToast(final String msg){
		mHandler.post(new Runnable(){
			public void run() {
				Toast toast = Toast.makeText(
						getActivity(),
						msg,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	private class FBPostListener implements PostEvents.PostListener{

		@Override
		public void onPostBegin() {
			LogUtil.LogI(TAG,"public void onPostBegin() {");
			mHandler.post(new Runnable(){
				public void run() {
				}
			});
		}

		@Override
		public void onPostReviewSucceed(final JSONObject jsonRoot,	final int points, final ArrayList<BadgeAlert> badgeAlerts) {
			LogUtil.LogI(TAG,"public void onPostReviewSucceed(final JSONObject jsonRoot, final int points, final ArrayList<BadgeAlert> badgeAlerts) {");
			mHandler.post(new Runnable(){
				public void run() {
				}
			});
		}

		@Override
		public void onPostSucceed(final String id,final int points,final ArrayList<BadgeAlert> badgeAlerts) {
			LogUtil.LogI(TAG,"public void onPostSucceed(final String id, final int points, final ArrayList<BadgeAlert> badgeAlerts) {");
			// Only a successful post triggers a refresh. Exceptions from doRefresh are swallowed
			// so the handler thread keeps running.
			mHandler.post(new Runnable(){
				public void run() {
					try{
						doRefresh(null);
					}catch(Exception ex){
						
					}
					
				}
			});
		}

		@Override
		public void onPostFail(final String error,final PostData postData) {
			Log.w(TAG,"public void onPostFail(final String error, final PostData postData) {");
			mHandler.post(new Runnable(){
				public void run() {
					Log.w(TAG,"  error = " + error);
					showToast("POST ERROR " + error);
				}
			});
		}
		
		@Override
		public void onRefreshPoints() {
		}
		
	}
	
	private class GetloadCoverGraphListener extends AsyncHttpResponseHandler {
		
        @Override
        public void onSuccess(final int response_code,final String response_text) {
            
        	LogUtil.LogI(TAG, "(GetloadCoverGraphListener|onComplete)response={" + response_code + "}:" + response_text);
            // Bail out when the fragment is detached, its activity is finishing, or the holder is
            // not yet bound; the UI update below needs all three.
            if (getActivity() == null || getActivity().isFinishing() || mFacebookHolder == null) { return; }
            
            getActivity().runOnUiThread(new Runnable(){
				public void run() {
					try {
						boolean is_error = false;
		                // A Graph error body can arrive with status 200, so a response starting
		                // with {"error_code": is treated as a failure even when the code is 200.
		                if(response_text.startsWith("{\"error_code\":")){
		                	is_error = true;
		                }
						if (response_code == 200 && !is_error) {			
							try{
								JSONObject jsonRoot = new JSONObject(response_text);
								gWallDataUtil.gQueryProfile.name = JsonUtil.getString(jsonRoot, "name");
								JSONObject json_cover = jsonRoot.getJSONObject("cover");
								gWallDataUtil.gQueryProfile.cover_source = JsonUtil.getString(json_cover, "source");
								gWallDataUtil.gQueryProfile.offset_y = JsonUtil.getInt(json_cover, "offset_y");
								
								mFacebookHolder.tvName.setText(gWallDataUtil.gQueryProfile.name + " ");
				                
								String cover_source = gWallDataUtil.gQueryProfile.cover_source;
								coverImageSRC = cover_source;
								// An empty source shows the default wall drawable and clears the
								// tag. The image view's tag therefore always holds the URL of the
								// cover actually requested, or null.
								if (!cover_source.equals("")) {
									LibConst.APP_CONTEXT = getActivity().getApplicationContext();
									
									mImageFetcher.loadImageCover(cover_source,mFacebookHolder.imgMemberCover , null,R.drawable.bz_default_wall, false,gWallDataUtil.gQueryProfile.offset_y);
									mFacebookHolder.imgMemberCover.setTag(cover_source);
								} else {
									if(getActivity()!=null){
										BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
									}
									mFacebookHolder.imgMemberCover.setTag(null);
								}
								// The raw response is cached under "WallCover_" plus paramUID,
								// which by default is "WallCover_sponsor". It is saved only after
								// the cover has been applied without an exception.
								LocalFileHelper.saveCatchToSD("WallCover_" + paramUID, response_text,getActivity());
							}catch(Exception ex){
								LogUtil.LogI(TAG,"Error While Load Cover Image:" + ex.getMessage());
								if(getActivity()!=null){
									BBUtil.setImageResource(mFacebookHolder.imgMemberCover, R.drawable.bz_default_wall, getActivity().getApplicationContext());
									mFacebookHolder.imgMemberCover.setTag(null);
								}
							}
						} else {
		                	LogUtil.LogI(TAG,"Can't get cover data...");
						}
					} catch (Exception ex) {
						LogUtil.LogI(TAG,"(Exception|GetloadCoverGraphListener|onComplete):" + ex.getMessage());
					}
				}
            });
            
        }
        

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Failures are routed through onSuccess with code -500. Because that is not 200, the
			// branch only logs "Can't get cover data..." and leaves the current cover and name
			// untouched.
			onSuccess(-500, content);
		}
    }
}
