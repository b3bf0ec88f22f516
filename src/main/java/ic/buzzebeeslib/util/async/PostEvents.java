/*
 * Relays the outcome of a post to every registered listener through one static list shared by the
 * whole process. Each dispatch method forwards its arguments to the matching callback of every
 * listener, in registration order.
 */
package ic.buzzebeeslib.util.async;

import ic.buzzebeeslib.bean.BadgeAlert;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class PostEvents {

	/**
	 * Listeners stay referenced until removed or cleared, and the list is not synchronized; adding
	 * or removing a listener during a dispatch loop makes the for-each iterator throw
	 * ConcurrentModificationException.
	 */
	private static LinkedList<PostListener> mPostListeners = new LinkedList<PostListener>();
	public interface PostListener
	{
		public void onPostBegin();
		public void onPostSucceed(String campaignIDViewID, int myEXP, ArrayList<BadgeAlert> gSrcBadgeAlerts);
		public void onPostReviewSucceed(JSONObject jsonRoot, int myEXP, ArrayList<BadgeAlert> gSrcBadgeAlerts);
		public void onPostFail(String error, PostData postData);
	}
	
	public static void addPostListener(PostListener listener)
	{
		// A listener added twice is called twice, and removePostListener drops only its first
		// occurrence.
		mPostListeners.add(listener);
	}
	public static void removePostListener(PostListener listener)
	{
		mPostListeners.remove(listener);
	}
	public static void clearPostListener()
	{
		mPostListeners.clear();
	}
	public static void onPostBegin()
	{
		for(PostListener listener : mPostListeners)
		{
			listener.onPostBegin();
		}
	}
	public static void onPostSuccess(String campaignIDViewID, int myEXP, ArrayList<BadgeAlert> gSrcBadgeAlerts)
	{
		for(PostListener listener : mPostListeners)
		{
			listener.onPostSucceed(campaignIDViewID, myEXP, gSrcBadgeAlerts);
		}
	}
	public static void onPostSuccessReview(JSONObject jsonRoot, int myEXP, ArrayList<BadgeAlert> gSrcBadgeAlerts)
	{
		for(PostListener listener : mPostListeners)
		{
			listener.onPostReviewSucceed(jsonRoot, myEXP, gSrcBadgeAlerts);
		}
	}
	public static void onPostError(String error, PostData postData)
	{
		for(PostListener listener : mPostListeners)
		{
			listener.onPostFail(error, postData);
		}
	}
}
