/*
 * Relays the lifecycle of a post to every PostListener held in one static list: begin, plain
 * success, review success and failure. Each static method walks the list in insertion order and
 * calls the matching callback. A failure carries the PostData that was being sent, so a listener
 * has what it needs to retry or store it.
 */
package com.facebook.android;

import com.ic.bzbs.aisprivilege.PostData;
import com.ic.bzbs.aisprivilege.bean.BadgeAlert;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class PostEvents {
	public interface PostListener {
		public void onPostBegin();

		public void onPostSucceed(String postId, int points, ArrayList<BadgeAlert> badges);

		public void onPostReviewSucceed(JSONObject response, int points, ArrayList<BadgeAlert> badges);

		public void onPostFail(String error, PostData postData);

	}

	private static LinkedList<PostListener> mPostListeners = new LinkedList<PostListener>();

	public static void addPostListener(PostListener listener) {
		mPostListeners.add(listener);
	}

	public static void removePostListener(PostListener listener) {
		mPostListeners.remove(listener);
	}

	public static void clearPostListener() {
		mPostListeners.clear();
	}

	public static void onPostBegin() {
		for (PostListener listener : mPostListeners) {
			listener.onPostBegin();
		}
	}

	/**
	 * Every listener receives the same badges list instance. A listener that changes the list
	 * affects every listener called after it.
	 */
	public static void onPostSuccess(String postId, int points, ArrayList<BadgeAlert> badges) {
		for (PostListener listener : mPostListeners) {
			listener.onPostSucceed(postId, points, badges);
		}
	}

	/**
	 * Differs from onPostSuccess in passing the raw JSONObject response in place of a post id. The
	 * points and badges arguments are the same.
	 */
	public static void onPostSuccessReview(JSONObject response, int points, ArrayList<BadgeAlert> badges) {
		for (PostListener listener : mPostListeners) {
			listener.onPostReviewSucceed(response, points, badges);
		}
	}

	/**
	 * postData is the Serializable PostData, so a listener can keep the failed post through
	 * serialization.
	 */
	public static void onPostError(String error, PostData postData) {
		for (PostListener listener : mPostListeners) {
			listener.onPostFail(error, postData);
		}
	}

}
