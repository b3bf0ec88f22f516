/*
 * Sends a like or unlike request for a URL taken from an incoming intent, then reports the outcome
 * to the rest of the app as a broadcast. onHandleIntent reads the extras and posts the HTTP call
 * to mHandler. A ProcessActionLikeListener carries the action, content and id through to the
 * response. On a 200 reply it reads points, badges and a new rank from the "buzzebees" object,
 * shows a points toast and stores the rank. publishResults then broadcasts the outcome, and
 * PostEvents.onRefreshPoints runs after every reply, failures included.
 */
package ic.buzzebeeslib.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.event.PostEvents;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeService extends IntentService
{
	/**
	 * Field str URL
	 */
	public static final String URL = "url";
	/**
	 * Field str ACTION
	 */
	public static final String ACTION = "action";
	/**
	 * Field str CONTENT
	 */
	public static final String CONTENT = "content";
	/**
	 * Field str ID
	 */
	public static final String ID = "id";
	
    /**
     * Field str RESULT
     */
    public static final String RESULT = "result";
    /**
     * Field str NOTIFICATION
     */
    public static final String NOTIFICATION = "ic.buzzebees.service.receiver";
    /**
     * Field str TYPE
     */
    public static final String TYPE = "type";
    /**
     * Field str POINTS
     */
    public static final String POINTS = "points";
    
    private static final String LOGCAT = "LikeService";
    
    /**
     * Created in the constructor, so it is bound to the thread that builds the service, not the
     * IntentService worker thread. Both the request start and the points toast run through it.
     */
    private Handler mHandler;
	
	public LikeService()
	{
		super("LikeService");
		
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// ACTION must be present, because run() calls toLowerCase on it. URL, CONTENT and ID are
		// passed on unchecked, and CONTENT and ID come back unchanged in the broadcast.
		final String paramAction = intent.getStringExtra(ACTION);
		final String paramURL = intent.getStringExtra(URL);
		final String paramContent = intent.getStringExtra(CONTENT);
		final String paramID  = intent.getStringExtra(ID);
		
		// The request is started inside the Handler's runnable, so onHandleIntent returns at once
		// without waiting for the reply.
		mHandler.post(new Runnable() {
			public void run() {
				// Only "unlike", in any letter case, sends a DELETE; every other action value,
				// including "like", falls through to the POST branch.
				if(paramAction.toLowerCase().equals("unlike"))
				{
					LogUtil.LogI(LOGCAT, "UnLike:" + paramURL);
					
					BuzzbeesRestClient.delete(paramURL, 
						new ProcessActionLikeListener(paramAction, paramContent,paramID));
				}
				else
				{
					LogUtil.LogI(LOGCAT, "Like:" + paramURL);
					
					// The POST sends no body parameters; the URL alone identifies what is liked.
					BuzzbeesRestClient.post(paramURL, null,
						new ProcessActionLikeListener(paramAction, paramContent,paramID));
				}
		    }
		});
	}
	
	/**
	 * Inner class, so its callbacks can reach mHandler, getApplicationContext and publishResults
	 * of the enclosing service.
	 */
	public class ProcessActionLikeListener extends AsyncHttpResponseHandler
	{
        private String gAction;
        private String gContent;
        private String gID;
        
        public ProcessActionLikeListener(String paramAction, 
        		String paramContent,String paramID)
        {
        	gAction  = paramAction;
        	gContent = paramContent;
        	gID      = paramID;
        }
        
        @Override
        public void onSuccess(int response_code, String response_text)
        {
        	LogUtil.LogI(LOGCAT, "(ProcessActionLikeListener|onComplete)response={" + response_code + "}:" + response_text);
        	
        	// Stays 0 unless "points" parses, so a missing or bad field yields no toast and a
        	// broadcast with POINTS 0.
        	int npoints = 0;
        	
        	// Only code 200 counts as success and publishes RESULT -1, even when the body fails to
        	// parse. Any other code, including -500 from onFailure, publishes RESULT 0 with 0
        	// points.
        	if(response_code==200)
        	{
                try 
                {
                	// If the body lacks a "buzzebees" object, the JSONException is logged and the
                	// badge and rank steps are skipped. The broadcast still goes out with RESULT
                	// -1.
                	JSONObject json_buzzebees = new JSONObject(response_text).getJSONObject("buzzebees");
                	
                	// parse {points}
                	try
					{
                		// Each optional section has its own try, so a missing "points" does not
                		// stop the badges or rank from being read.
                		npoints = JsonUtil.getInt(json_buzzebees, "points");
					}
					catch(Exception e)
					{
						LogUtil.LogI(LOGCAT, "Not have {points}:" +  e.getMessage());
					}
                	
                	// For example, {"buzzebees":{"points":5}} shows a 5-point toast, but only when
                	// LibConst.M_ACTIVITY is set.
                	if(npoints > 0)
                		if(LibConst.M_ACTIVITY != null)
                	AnimationPoint.showToastPointsGift(npoints, "", mHandler, LibConst.M_ACTIVITY);
                	
                	// parse {badges}
            		try
					{
            			JSONArray json_badges = json_buzzebees.getJSONArray("badges");
            			for(int i=0;i<json_badges.length();i++)
            			{
            				
            			}
					}
					catch(Exception e)
					{
						LogUtil.LogI(LOGCAT, "Not have {badges}:" +  e.getMessage());
					}
            		
            		// parse {new_user_rank}
            		try
					{
            			// The rank is stored only when both "new_user_rank" and its "rank" read
            			// without an exception.
            			JSONObject json_user_rank = json_buzzebees.getJSONObject("new_user_rank");
            			String rank = JsonUtil.getString(json_user_rank, "rank");
            			
            			// Update Rank
            			LibUserLogin.SetRank(getApplicationContext(), rank);
					}
					catch(Exception e)
					{
						LogUtil.LogI(LOGCAT, "Not have {new_user_rank}:" +  e.getMessage());
					}
                }
                catch(JSONException e1)
                {
                    Log.e(LOGCAT, "(JSONException|ProcessActionLikeListener|onComplete):" + e1.getMessage());
                }
                
                // Publish Results
                publishResults(-1, gAction, gContent,gID, npoints);
        	}
        	else
        		publishResults(0, gAction, gContent,gID, 0);
        	
        	// Runs on success, on non-200 codes and on failures alike.
        	PostEvents.onRefreshPoints();
        }
        
        @Override
        public void onFailure(Throwable e,String response)
        {
        	e.printStackTrace();
        	// Failures reuse the success path with code -500. Since that is not 200, receivers get
        	// RESULT 0 and the points refresh still fires.
        	onSuccess(-500, response);
        }
	}
	
	/**
	 * Receivers filter on NOTIFICATION and read RESULT (-1 for HTTP 200, 0 otherwise), ACTION,
	 * CONTENT, ID and POINTS.
	 */
	private void publishResults(int result,String paramAction,String paramContent,String paramID, int points)
	{
		LogUtil.LogI(LOGCAT, "(publishResults)|RESULT:" + result + ", ACTION:" + paramAction + ", CONTENT=" + paramContent + ", ID=" + paramID + ", POINTS=" + points);
		
	    Intent intent = new Intent(NOTIFICATION);
	    intent.putExtra(RESULT, result);
	    intent.putExtra(ACTION, paramAction);
	    intent.putExtra(CONTENT, paramContent);
	    intent.putExtra(ID, paramID);
	    intent.putExtra(POINTS, points);
        sendBroadcast(intent);
    }
}
