/*
 * Broadcasts the lifecycle of a post to every registered listener: its start, success with points
 * and badges, the review variant whose message is JSON, failure with the PostData that was being
 * sent, and a points refresh. Listeners live in one static list shared across the process.
 */
package ic.buzzebeeslib.event;

import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.util.async.PostData;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class PostEvents {

	/**
	 * Registration order is call order; the same listener may appear more than once.
	 */
	private static LinkedList<PostListener> mPostListeners = new LinkedList<PostListener>();

    // Add and Remove listeners
	public static void addPostListener (PostListener listener) {
		// No duplicate check, so adding twice means two callbacks per event.
		mPostListeners.add(listener);
	}
	public static void removePostListener (PostListener listener) {
		mPostListeners.remove(listener);
	}
    public static void clearPostListener() { mPostListeners.clear(); }

    // Life cycle of the different tasks
	public static void onPostBegin() {
		// Dispatches over the live list, so listeners must not add or remove themselves here or
		// the iterator throws ConcurrentModificationException.
		for (PostListener listener : mPostListeners) {
			listener.onPostBegin();
		}
	}

	public static void onPostSuccess (String message, int eco_points, ArrayList<BadgeAlert> badges) {
        for (PostListener listener : mPostListeners) {
            listener.onPostSucceed(message, eco_points, badges);
        }
	}

    /**
     * Same as onPostSuccess except the message is a JSONObject, delivered through
     * onPostReviewSucceed.
     */
    public static void onPostSuccessReview (JSONObject msg, int eco_points, ArrayList<BadgeAlert> badges) {
        for (PostListener listener : mPostListeners) {
            listener.onPostReviewSucceed(msg, eco_points, badges);
        }
    }

	/**
	 * Hands back the PostData with the error message so a listener can inspect the post that
	 * failed.
	 */
	public static void onPostError (String msg, PostData postData) {
		for (PostListener listener : mPostListeners) {
			listener.onPostFail(msg, postData);
		}
	}
	
	/**
	 * Carries no values; listeners fetch points themselves.
	 */
	public static void onRefreshPoints() {
		for (PostListener listener : mPostListeners) {
			listener.onRefreshPoints();
		}
	}
	
	public interface PostListener {
		public void onPostBegin();
		public void onPostSucceed(String msg, int eco_points, ArrayList<BadgeAlert> badges);
        public void onPostReviewSucceed (JSONObject msg, int eco_points, ArrayList<BadgeAlert> badges);
		public void onPostFail (String msg, PostData postData);
		public void onRefreshPoints();
	}
}
