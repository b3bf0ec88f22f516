package ic.buzzebeeslib.fragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.PostActivity;
import ic.buzzebeeslib.activity.WhoClickLikeListActivity;
import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.holder.FacebookHolder;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.WallDataUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WallFacebookMain4Fragment extends Fragment{

	private String TAG = WallFacebookMain4Fragment.class.getName();
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	private String paramUID = "sponsor";
	private String paramTYPE = "page";
	private boolean paramBlockFirstLoad = false;	
	private boolean gIsFirstLoad = true;	
	private boolean gIsBlockPage = false;	

	private int RC_POST = 10;
	private int RC_COMMENT_MAIN = 20;
    private int RC_WHO_CLICK_LIKE_POST = 30;
    private int RC_WHO_CLICK_LIKE_COMMENT = 40;	
    private int RC_POST_ONLY_STICKER = 50;	
    private int RC_PERMISSIONS_POST = 22;	
    private int RC_PERMISSIONS_WALL = 33;	
	private int MENU_POST_DELETE = 10;
	private int MENU_COMMENT_DELETE = 20;
	private int MENU_SHARE = 30;
	private int MENU_SHOW_LIKE = 40;
	private int MENU_CANCEL = 50;

	private WallDataUtil gWallDataUtil;
	private WallAdapter gWallAdapter;
	private FacebookHolder mFacebookHolder;
	private ProgressDialog gDialog;


	private UiLifecycleHelper uiHelper;
	private static final List<String> PERMISSIONS_READ_BzBs = LibConst.Permissons_Wall_Read_List;
	private static final List<String> PERMISSIONS_PUBLISH_BzBs = LibConst.Permissons_Wall_Publish_List;
	private static final List<String> PERMISSIONS_LIKE_BzBs = LibConst.Permissons_Wall_Like_List;
	private boolean gIsCheckPermissions = false;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		Log.d(TAG, "C. onActivityResult(int requestCode, int resultCode, Intent i) {");
		// Every result goes to the Facebook helper first, whatever the request code, so SDK
		// dialogs and permission requests are finished before the fragment's own branches run.
		uiHelper.onActivityResult(requestCode, resultCode, resultIntent, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {

			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				String post_id="";
				if (data!=null){
					Set<String> keys = data.keySet();
					Iterator<String> it = keys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						// Any key containing "post_id" matches. If several match, the last one in
						// the bundle's iteration order wins.
						if (key!=null && key.toString().contains("post_id")){
							post_id = data.get(key).toString();
						}
					}
				}
				// A completed share dialog with no "post_id" key still reports a post. The current
				// time in milliseconds, as a decimal string, is used as the id, so the check below
				// always passes.
				if (post_id==null || post_id.equals("")){
					Date dateNow = new Date ();
					post_id= String.valueOf (dateNow.getTime());
				}
				LogUtil.LogI(TAG,"post_id:"+post_id);
				if (post_id !=null && post_id.equals("")==false){
					String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/dialog/feed?token=" + LibUserLogin.GetTokenBuzzeBees(getActivity());
					RequestParams params = new RequestParams();
	        		params.put("post_id", post_id); 
	        		params.put("access_token", LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()));	    			
					BuzzbeesRestClient.post(strUrl, params, new SetDataToBuzzeBeesListener());
				}
			}
		});

		// Branch order decides which code runs. RC_COMMENT_MAIN is 20, so an OK result for request
		// 20 is handled here as a comment return; only non-OK results for 20 reach the bare
		// requestCode == 20 branch below. The same applies to 100: OK results take the delayed
		// reload, any other result takes the bare branch.
		if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_COMMENT_MAIN) ){
			try{
				LogUtil.LogI(TAG,"Back from comment.");
				QueryStream streamComment = (QueryStream) resultIntent.getSerializableExtra("stream");
				if (streamComment!=null){
					LogUtil.LogI(TAG,"Found stream comment:"+streamComment.comments.size());
					LogUtil.LogI(TAG,"streamComment.likes_user_likes:" + streamComment.likes_user_likes);
					// Only the first stream with the same post_id is updated. Its fields are
					// copied onto the existing list entry, so the entry stays the same object.
					for (int j = 0; j < gWallDataUtil.gQueryStreams.size(); j++) {
						QueryStream streamBinding = gWallDataUtil.gQueryStreams.get(j);
						//find stream at [j] to swap the comments field.
						if (streamBinding.post_id.equals(streamComment.post_id)){
							streamBinding.comments = streamComment.comments;
							streamBinding.comments_count = streamComment.comments_count;
							streamBinding.likes_count = streamComment.likes_count;
							streamBinding.likes_user_likes = streamComment.likes_user_likes;
							LogUtil.LogI(TAG,"Swap object...");
							if (gWallAdapter!=null){
								gWallAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}else{
					LogUtil.LogI(TAG,"Not found stream comment!");
				}
			}catch (Exception ex){
				Log.e(TAG,"Error while back from comment:"+ex.getMessage());
			}			
		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_PERMISSIONS_POST) ){
			// Posting needs an open Facebook session. PostActivity opens in PAGE_MODE 21 for this
			// wall's uid and type, and its result comes back as RC_POST.
			if (LibUserLogin.CheckSessionFacebook(getActivity().getApplicationContext())==true){
				Intent intentPost = new Intent(getActivity().getApplicationContext(), PostActivity.class);
				intentPost.putExtra("PAGE_MODE", 21);
				intentPost.putExtra("uid", paramUID);
				intentPost.putExtra("name", "");
				intentPost.putExtra("type", paramTYPE);
				startActivityForResult(intentPost,RC_POST);
			}else{
				showToast(getString(R.string.post_facebook_loss_connection1));
			}
		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_POST_ONLY_STICKER) ){
			// The picked sticker is posted through a feed web dialog to the user's own Facebook
			// uid.
			Sticker sticker = (Sticker)resultIntent.getSerializableExtra("Sticker");
			if (sticker!=null){

				Bundle params = new Bundle();
				params.putString("caption", "DOWNLOAD " + getString(R.string.app_name) + " Now Click Here!");
				params.putString("description", sticker.Text);
				params.putString("link",LibConst.API_URL_BUZZEBEES + "og/sticker/" + sticker.StickerKey+"?appId="+"YOUR_FACEBOOK_APP_ID");
				params.putString("name", sticker.Name);
				params.putString("picture",sticker.PictureUrl);
				params.putString("to",  LibUserLogin.GetFacebookUID(getActivity()));
				WebDialog.Builder builder = new WebDialog.Builder(getActivity(),Session.getActiveSession(),"feed",params);				
				builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// The dialog can finish after the fragment is detached or the activity is
						// closing. Returning here keeps a null activity from being used.
						if (getActivity()==null){
							return;
						}
						if (getActivity().isFinishing()){
							return;
						}
						if (error != null) 
						{
							if (error instanceof FacebookOperationCanceledException) 
							{
								Toast.makeText(getActivity(), "feed cancelled",Toast.LENGTH_SHORT).show();
							} 
							else 
							{
								Toast.makeText(getActivity(), "Network Error",Toast.LENGTH_SHORT).show();
							}
						} 
						else 
						{
							if (values != null) 
							{
								Set<String> keys = values.keySet();
								Iterator<String> it = keys.iterator();
								while (it.hasNext()) {
									String key = it.next();
									// Only the first key containing "post_id" is reported to the
									// Buzzebees API; the listener returns after one call.
									if (key!=null && key.toString().contains("post_id")){
										String origin_post_id = values.get(key).toString();
										RequestParams params = new RequestParams();
										params.put("post_id", origin_post_id); 
										params.put("access_token", LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext()));	    			

										String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/dialog/feed?token=" + LibUserLogin.GetTokenBuzzeBees(getActivity().getApplicationContext());
										BuzzbeesRestClient.post(strUrl, params, new SetDataToBuzzeBeesListener());

										return;
									}
								}
							} 
						}
					}
				});

				WebDialog webDialog = builder.build();
				webDialog.show();

			}
		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == 100) ){//100 authorize facebook
			mFacebookHolder.layoutBlockPage.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (getActivity()!=null){
						if (gIsFirstLoad==false){
							setLayoutByCatch(paramUID,true);
							mFacebookHolder.layoutBlockPage.setVisibility(View.GONE);
							gIsBlockPage = false;		
						}
					}
				}
			}, 1000);	        	        	        		

		}else if ( requestCode == 100 ){//100 authorize facebook
			// A declined or failed read request only clears the flag. layoutBlockPage is not
			// hidden and nothing reloads.
			gIsBlockPage = false;
		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == 101) ){//101 authorize facebook

		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == 102) ){//102 authorize facebook

		}else if ( requestCode == 101 ){//101 authorize facebook

		}else if ( requestCode == 102 ){//102 authorize facebook

		}else if ( (resultCode == Activity.RESULT_OK) && (requestCode == RC_PERMISSIONS_WALL) ){
			doRefresh(null);
		}else if (requestCode == 5 ){
			try{
				GotoNextWall(resultIntent.getStringExtra("uid"), resultIntent.getStringExtra("type"));
			}catch (Exception ex){}
		}else if (requestCode == 6 ){
			try{
				GotoNextWall(resultIntent.getStringExtra("uid"), resultIntent.getStringExtra("type"));
			}catch (Exception ex){}
		}else if (requestCode == 7 ){
			try{
				GotoNextWall(resultIntent.getStringExtra("uid"), resultIntent.getStringExtra("type"));
			}catch (Exception ex){}
		}else if (requestCode == 20 ){
			try{
				GotoNextWall(resultIntent.getStringExtra("uid"), resultIntent.getStringExtra("type"));
			}catch (Exception ex){}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo cminf) {
		Log.d(TAG, "D. onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo cminf) {");
		cm.clear();

		// gCurrentPost takes priority. If both a post and a comment are set, only the post menu is
		// built.
		if (LibConst.gCurrentPost!=null){
			cm.setHeaderTitle(getString(R.string.facebook_popup_post_menu_header));
			boolean canShare = BBUtil.canShare(LibConst.gCurrentPost,paramUID,getActivity().getApplicationContext());
			if (canShare){
				// The order argument equals the item id. Items sort as delete (10), share (30),
				// show likes (40), cancel (50).
				cm.add(1, MENU_SHARE, MENU_SHARE, getString(R.string.facebook_popup_menu_1));	
			}					
			cm.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.facebook_popup_menu_2));
			// Delete is offered only when the post's app_id matches the app id string used in the
			// sticker link, or the user is an admin. The user must also be the post's actor or its
			// source.
			if ( LibConst.gCurrentPost.app_id.equals("YOUR_FACEBOOK_APP_ID") || LibUserLogin.IS_ADMIN(getActivity().getApplicationContext()))
			{
				String facebook_uid = LibUserLogin.GetFacebookUID(getActivity().getApplicationContext());
				if ( LibConst.gCurrentPost.actor_id.equals(facebook_uid) || LibConst.gCurrentPost.source_id.equals(facebook_uid)  )
					cm.add(1, MENU_POST_DELETE, MENU_POST_DELETE, getString(R.string.facebook_popup_menu_3));
			}					
			cm.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.facebook_popup_menu_4));
		}else if (LibConst.gCurrentComment!=null){
			cm.setHeaderTitle(getString(R.string.facebook_popup_comment_menu_header));
			cm.add(1, MENU_SHOW_LIKE, MENU_SHOW_LIKE, getString(R.string.facebook_popup_menu_2));

			String facebook_uid = LibUserLogin.GetFacebookUID(getActivity().getApplicationContext());
			if (LibConst.gCurrentComment.fromid.equals(facebook_uid) || LibConst.gCurrentComment.parent_source_id.equals(facebook_uid))
				cm.add(1, MENU_COMMENT_DELETE, MENU_COMMENT_DELETE, getString(R.string.facebook_popup_menu_3));
			cm.add(1, MENU_CANCEL, MENU_CANCEL, getString(R.string.facebook_popup_menu_4));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem mi) 
	{
		Log.d(TAG, "E. onContextItemSelected(MenuItem mi) {");
		// Items are matched by title, not id. Post and comment share the delete title, so if both
		// globals are set, two confirm dialogs open.
		String name = mi.getTitle().toString();
		if (name.equals(getString(R.string.facebook_popup_menu_3))){
			if (LibConst.gCurrentPost!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.facebook_lable_confirm_delete));
				String message = LibConst.gCurrentPost.getHeader() + "\r\n";
				message = message + LibConst.gCurrentPost.getStatus();
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();

						// The post id is read from the global when Yes is pressed, not when the
						// menu opened. The progress dialog can be cancelled by the user.
						String url = "https://graph.facebook.com/"+LibConst.gCurrentPost.post_id+"?access_token="+LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
						gDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true,true);
						BuzzbeesRestClient.delete(url, new ProcessDeletePostListener(LibConst.gCurrentPost.post_id));		    
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

			if (LibConst.gCurrentComment!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.facebook_lable_confirm_delete));
				String message = LibConst.gCurrentComment.fromname   + ":\r\n" ;
				message = message+ LibConst.gCurrentComment.text ;
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();

						String url = "https://graph.facebook.com/"+LibConst.gCurrentComment.id+"?access_token="+LibUserLogin.GetTokenFacebook(getActivity().getApplicationContext());
						gDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true,true);
						BuzzbeesRestClient.delete(url, new ProcessDeleteCommentListener(LibConst.gCurrentComment.id));		    

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface p_dialog, int id) {
						p_dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}else if (name.equals(getString(R.string.facebook_popup_menu_2))){
			if (LibConst.gCurrentPost!=null){
				Intent intentWhoLink = new Intent(getActivity().getApplicationContext(),WhoClickLikeListActivity.class);	
				intentWhoLink.putExtra("currentPost", LibConst.gCurrentPost);
				intentWhoLink.putExtra("currentComment", "");						
				startActivityForResult(intentWhoLink,RC_WHO_CLICK_LIKE_POST);	
			}
			if (LibConst.gCurrentComment!=null){
				Intent intentWhoLink = new Intent(getActivity().getApplicationContext(),WhoClickLikeListActivity.class);
				intentWhoLink.putExtra("currentPost", "");
				intentWhoLink.putExtra("currentComment", LibConst.gCurrentComment);						
				startActivityForResult(intentWhoLink,RC_WHO_CLICK_LIKE_COMMENT);	
			}
		}else if (name.equals(getString(R.string.facebook_popup_menu_1))){
			Session session = Session.getActiveSession();
			// With an open session that lacks publish permissions, the request goes out (code 101)
			// and nothing is shared; the user must choose share again. With no open session,
			// doShare still runs.
			if (session != null && session.isOpened()) {					
				List<String> permissions = session.getPermissions();
				if (!permissions.containsAll(PERMISSIONS_PUBLISH_BzBs)) {	
					requestPublishPermissions(session);
					return false;
				}
			}
			doShare(LibConst.gCurrentPost);
		}
		return true; 
	}

	private void initialParam()
	{
		// A missing key replaces the defaults ("sponsor", "page") with null. A fragment created
		// without arguments throws here. block_first_load defaults to false.
		paramUID = getArguments().getString("uid");
		paramTYPE = getArguments().getString("type");
		paramBlockFirstLoad = getArguments().getBoolean("block_first_load");  
	}


	private void initialFacebook(Bundle savedInstanceState)
	{
		// uiHelper must exist before onActivityResult runs, because that method calls it
		// unconditionally.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState); 
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{ 
		// Only the OPENED state stores the access token. Other open states such as token updates
		// do not.
		if (state.equals(SessionState.OPENED)) {				
			LibUserLogin.SetTokenFacebook(getActivity(),session.getAccessToken());
		} else if (state.isClosed()) {
			getActivity();
		}
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void checkFacebookPermission()
	{
		Session session = Session.getActiveSession();
		// The read-permission check runs at most once per fragment instance. The flag is set
		// before requesting, so a declined request is not asked again.
		if (gIsCheckPermissions==false && session != null && session.isOpened()) {					
			gIsCheckPermissions = true;			
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PERMISSIONS_READ_BzBs)) {	
				requestReadPermissions(session);
			}
		}
	}


	private void requestReadPermissions(Session session) 
	{
		if (session != null) {
			// Code 100 routes the answer to the reload branch in onActivityResult.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_READ_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(100);
			try{
				session.requestNewReadPermissions(newPermissionsRequest);
			}catch (Exception ex){
				ex.printStackTrace();
			}				
		}
	}

	private void requestPublishPermissions(Session session) 
	{
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_PUBLISH_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(101);
			try{
				session.requestNewPublishPermissions(newPermissionsRequest);
			}catch (Exception ex){
				ex.printStackTrace();
			}				
		}
	}	

	private void requestLikePermissions(Session session) 
	{
		if (session != null) {
			// Like permissions are requested through the publish-permission call, under code 102.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS_LIKE_BzBs).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(102);
			try{
				session.requestNewPublishPermissions(newPermissionsRequest);
			}catch (Exception ex){
				ex.printStackTrace();
			}				
		}			
	}	

	private void initialGoogleAnalytics()
	{
		mGaInstance = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
		// The tracker is created before sendStatByUID runs with the wall's uid.
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");

		sendStatByUID(paramUID);
	}

	private void sendStatByUID(String uid)
	{
		if (!uid.equals("me()") && !uid.equals("sponsor") && !uid.equals("343704115691620")){
			uid.equals(LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()));
		}
	}

}
