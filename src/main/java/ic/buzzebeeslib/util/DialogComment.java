/*
 * Shows a full-window comment dialog for one post. It lists the post's comments, pages in more
 * from a next-page URL, and lets the user post typed text or a sticker. It also offers like,
 * unlike and delete on single comments. showDialogComment builds the dialog and stores its list
 * adapter in the static gAdapter, and GetNextComment and the delete flow then change that
 * adapter's list, so they act on the list of the most recently opened dialog. CommentsAdapter
 * draws each row as either a sticker image or trimmed, linkified text, and
 * ProcessActionLikeListener applies like results. Every network callback returns to the UI thread
 * through runOnUiThread before it touches views.
 */
package ic.buzzebeeslib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageFetcher;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.WhoClickLikeListActivity;
import ic.buzzebeeslib.adapter.KeyboardStickerAdapter;
import ic.buzzebeeslib.adapter.KeyboardStickerSetAdapter;
import ic.buzzebeeslib.bean.QueryStreamComment;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.bean.TagSeeMoreComment;
import ic.buzzebeeslib.bean.UrlNav;
import ic.buzzebeeslib.control.PullToRefreshListView;
import ic.buzzebeeslib.event.PostEvents;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogComment {

	/**
	 * Request code given to the Facebook publish-permission request, so the activity receives the
	 * result of that request under this code.
	 */
	private static final int RC_PERMISSIONS_PUBLISH_BzBs = 101;
	/**
	 * Progress dialog shown while a comment delete is in flight. It is static so the delete
	 * callback, which runs later, can dismiss it.
	 */
	static ProgressDialog gDialog;
	static String TAG = DialogComment.class.getName();
	/**
	 * Permissions an open Facebook session must hold before a comment is posted. If any one is
	 * missing, the post button asks for them and does not post.
	 */
	static final List<String> PERMISSIONS_COMMENT_BzBs = LibConst.Permissons_Wall_Comment_List;
	/**
	 * Adapter of the dialog opened most recently. Each showDialogComment call replaces it, and
	 * GetNextComment and the delete callback read it at the time they run.
	 */
	static CommentsAdapter gAdapter;
	/**
	 * Static so the listeners set up in showDialogComment and the sticker grid share the views of
	 * the current dialog. Each call to showDialogComment reassigns them.
	 */
	static Button btnDeleteCommentIcon;
	/**
	 * The post button reads this view's visibility to choose between sticker and text mode: a
	 * visible preview means a sticker is selected.
	 */
	static ImageView imgCommentIcon;

	/**
	 * Builds and shows the dialog for parentPostID. The comments list becomes the adapter's data
	 * and grows as comments are posted and pages load. url_nav.url_next is read here and then
	 * replaced or cleared by GetNextComment. pHandler is used for toasts and point animations.
	 */
	public static void showDialogComment(final String parentPostID,
			final String parentSourceID, final ArrayList<QueryStreamComment> comments, final UrlNav url_nav,
			final ImageFetcher pImageFetcher, final Handler pHandler, final Activity pActivity) {
		// The translucent, title-less theme lets the activity stay visible around the areas the
		// layout leaves uncovered.
		final Dialog dialogComment = new Dialog(pActivity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialogComment.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogComment.setContentView(R.layout.bz_dialog_comment);
		dialogComment.setCancelable(true);

		PullToRefreshListView listComment = (PullToRefreshListView) dialogComment
				.findViewById(R.id.listComment);

		gAdapter = new CommentsAdapter(comments, pImageFetcher, pHandler,
				pActivity);

		listComment.setAdapter(gAdapter);

		final RelativeLayout layoutCommentMore = (RelativeLayout) dialogComment
				.findViewById(R.id.layoutCommentMore);
		TextView tvCommentMore = (TextView) dialogComment
				.findViewById(R.id.tvCommentMore);
		final ProgressBar pbLoading = (ProgressBar) dialogComment
				.findViewById(R.id.pbLoading);
		final Typeface fontDefault = Typeface.createFromAsset(pActivity.getAssets(),
				"fonts/kit55p.ttf");
		tvCommentMore.setTypeface(fontDefault);
		// The "more" row starts hidden and appears only when a next-page URL exists.
		// GetNextComment shows it itself while it loads.
		layoutCommentMore.setVisibility(RelativeLayout.GONE);
		// With no comments on hand but a next URL, the first page is fetched straight away. With
		// comments already present, the row is shown and waits for a tap. An empty or null
		// url_next means there is nothing more to load.
		if(comments.size() == 0) {
			if(url_nav.url_next != null && !url_nav.url_next.equals("")) {
				GetNextComment(url_nav, parentPostID, parentSourceID, pActivity, pbLoading, layoutCommentMore);
			}
		} else {
			if(url_nav.url_next != null && !url_nav.url_next.equals("")) {
				layoutCommentMore.setVisibility(RelativeLayout.VISIBLE);
			}
		}

		// url_next is read again on every tap because GetNextComment replaces it with the
		// following page or clears it. GetNextComment also disables this row until the response
		// arrives, which blocks a second load in parallel.
		layoutCommentMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(url_nav.url_next != null && !url_nav.url_next.equals("")) {
					GetNextComment(url_nav, parentPostID, parentSourceID, pActivity, pbLoading, layoutCommentMore);
				}
			}
		}); // end setOnClickListener layoutCommentMore.

		final Button btnPostComment = (Button) dialogComment
				.findViewById(R.id.btnPostComment);
		final TextView txtPostComment = (TextView) dialogComment
				.findViewById(R.id.txtPostComment);
		final TextView txtCommentIcon = (TextView) dialogComment
				.findViewById(R.id.txtCommentIcon);
		btnDeleteCommentIcon = (Button) dialogComment
				.findViewById(R.id.btnDeleteCommentIcon);
		imgCommentIcon = (ImageView) dialogComment
				.findViewById(R.id.imgCommentIcon);
		final ProgressBar pbCommentIcon = (ProgressBar) dialogComment
				.findViewById(R.id.pbCommentIcon);

		final LinearLayout layoutKeyboardIcon = (LinearLayout) dialogComment
				.findViewById(R.id.layoutKeyboardIcon);
		// Sends a comment. The message is either the typed text, or the fixed word "sticker" with
		// the sticker URL as an attachment.
		btnPostComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Facebook
				 Session session = Session.getActiveSession();
			        if (session != null && session.isOpened()) {
			        	List<String> permissions = session.getPermissions();
						LogUtil.LogI(TAG, "permissions=" + permissions.toString());
			        	if (!permissions.containsAll(PERMISSIONS_COMMENT_BzBs)) {
					        if (session != null) {
					        	Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(pActivity,
					                    PERMISSIONS_COMMENT_BzBs)
					                    .setDefaultAudience(SessionDefaultAudience.FRIENDS)
					                    .setRequestCode(RC_PERMISSIONS_PUBLISH_BzBs);
					            // A failure to start the permission request is only printed, and
					            // the click still returns without posting.
					            try {
					            	session.requestNewPublishPermissions(newPermissionsRequest);
					            } catch (Exception ex) {
					            	ex.printStackTrace();
					            }
					        }
					        return;
			        	}
			        }
				InputMethodManager imm = (InputMethodManager) pActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtPostComment.getWindowToken(), 0);
				String strComment;
				String strSticker = "";
				// The sticker URL sits in the hidden txtCommentIcon; it was set when a sticker was
				// picked. The typed text is ignored in this mode.
				if (imgCommentIcon.getVisibility() == ImageView.VISIBLE) {
					strComment = "sticker";
					strSticker = txtCommentIcon.getText().toString().trim();
				} else {
					strComment = txtPostComment.getText().toString().trim();
				}
				// The sticker branch always sets the non-empty message "sticker", so this test
				// fails only for an empty or all-whitespace typed comment, which leads to the
				// toast.
				if ((strComment != null && !strComment.equals(""))
						|| (strSticker != null && !strSticker.equals(""))) {
					// Resets the compose area to one-line text mode before the request goes out:
					// the sticker grid is hidden, the input is cleared, the preview is removed and
					// the button is disabled until the response arrives.
					layoutKeyboardIcon.setVisibility(LinearLayout.GONE);

					txtPostComment.setHint("Write a comment...");
					txtPostComment.setLines(1);
					txtPostComment.setText("");
					txtPostComment.setEnabled(true);

					imgCommentIcon.setVisibility(ImageView.GONE);
					txtCommentIcon.setText("");
					txtCommentIcon.setVisibility(TextView.GONE);
					btnDeleteCommentIcon.setVisibility(Button.GONE);
					btnPostComment.setEnabled(false);

					// Endpoint is the Buzzebees API base followed by the post id and "/comments";
					// for post id "123" that is base + "123/comments".
					String url_post_comment = LibConst.API_URL_BUZZEBEES
							+ parentPostID + "/comments";
					RequestParams params = new RequestParams();
					// Both the Facebook token and the Buzzebees token go with the request.
					// attachment_url is added only for a sticker.
					params.put("access_token", LibUserLogin.GetTokenFacebook(pActivity));
					params.put("token", LibUserLogin.GetTokenBuzzeBees(pActivity));
					params.put("message", strComment);
					if (strSticker != null && !strSticker.equals("")) {
						params.put("attachment_url", strSticker);
					}
					LogUtil.LogI(TAG, "url_comment=" + url_post_comment);

					btnPostComment.setEnabled(false);
					// Final copies of the values the callback uses after the click handler has
					// already returned and the input has been cleared.
					final String strCommentFinal = strComment;
					final String strStickerFinal = strSticker;
					BuzzbeesRestClient.post(url_post_comment,
							params, new AsyncHttpResponseHandler() {
								// Also reached from onFailure with code -500. Only code 200 goes
								// through parsing; any other code just re-enables the post button.
								@Override
								public void onSuccess(final int response_code,
										final String response_text) {
									LogUtil.LogI(TAG, "(PostComment|onComplete)response={"
											+ response_code + "}:" + response_text);
									pActivity.runOnUiThread(new Runnable() {
										public void run() {
											if (response_code == 200) {
												try {
													JSONObject jsonRoot;
													// A 200 body that does not start with "{" is
													// replaced by a default object with zero points, so
													// the new comment is still added locally.
													if (response_text
															.startsWith("{")) {
														jsonRoot = new JSONObject(
																response_text);
													} else {
														jsonRoot = new JSONObject(
																"{\"result\":true,\"buzzebees\":{\"points\":0}}");
													}
													try {
														JSONObject json_buzzebees = jsonRoot
																.getJSONObject("buzzebees");
														int points = 0;
														try {
															points = JsonUtil.getInt(json_buzzebees,
																	"points");
														} catch (Exception ex) {
															LogUtil.LogI(TAG,
																	"Not have {points}:" + ex.getMessage());
														}
														// Points are shown as an animated toast on
														// LibConst.M_ACTIVITY, and only when they are
														// positive and that activity is set. A missing
														// points key leaves the value at 0.
														if (points > 0 && LibConst.M_ACTIVITY != null) {
															AnimationPoint.showToastPointsGift(points, "", pHandler, LibConst.M_ACTIVITY);
														}
														try {
															JSONArray json_badges = json_buzzebees
																	.getJSONArray("badges");
															for (int i = 0; i < json_badges.length(); i++) {

															}
														} catch (Exception ex) {
															LogUtil.LogI(TAG,
																	"Not have {badges}:" + ex.getMessage());
														}
														try {
															// A new rank, when present, is saved through
															// LibUserLogin.SetRank. Missing keys are only logged
															// and do not stop the comment being added below.
															JSONObject json_new_user_rank = json_buzzebees
																	.getJSONObject("new_user_rank");
															String rank = JsonUtil
																	.getString(
																			json_new_user_rank,
																			"rank");
															LibUserLogin.SetRank(pActivity, rank);
														} catch (Exception ex) {
															LogUtil.LogI(TAG,
																	"Not have {new_user_rank}:" + ex.getMessage());
														}
													} catch (Exception ex) {
														Log.e(TAG,
																"(Exception|ProcessActionLikeListener|onComplete|Buzzebees):"
																		+ ex.getMessage());
													}

													try {
														// Builds the row locally from the response id and
														// the signed-in user's Facebook id and name instead
														// of reloading the list. It is appended to comments,
														// the list the adapter was built with, so it appears
														// at the end.
														QueryStreamComment streamComment = new QueryStreamComment(
																parentPostID,
																parentSourceID);
														streamComment.id = JsonUtil
																.getString(jsonRoot,
																		"id");
														streamComment.fromid = LibUserLogin
																.GetFacebookUID(pActivity);
														streamComment.fromname = LibUserLogin
																.GetFacebookName(pActivity);
														streamComment.text = strCommentFinal;
														streamComment.picture_src = strStickerFinal;
														streamComment.can_like = true;
														streamComment.user_likes = false;
														// The list is changed on the UI thread, here inside
														// runOnUiThread, just before the adapter is
														// notified.
														comments.add(streamComment);
														gAdapter.notifyDataSetChanged();
													} catch (Exception ex) {
													}
												} catch (Exception ex) {
													Log.e(TAG,
															"(Exception|ProcessActionLikeListener|onComplete):"
																	+ ex.getMessage());
												}
											}
											// Re-enabled for every response code, including -500
											// from a failure, so the user can retry.
											btnPostComment.setEnabled(true);
										}

									});
									// Runs on the callback's thread right after the UI work is
									// queued, and runs whether or not the post succeeded.
									PostEvents.onRefreshPoints();
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									// A failure is routed into onSuccess with -500, so the same
									// code re-enables the button.
									error.printStackTrace();
									onSuccess(-500, content);
								}
							});
				} else {
					showToast("Please enter message or select a sticker!", pHandler, pActivity);
				}
			}
		});

		RelativeLayout layoutKeyboardIconButton = (RelativeLayout) dialogComment
				.findViewById(R.id.layoutKeyboardIconButton);
		// Toggles the sticker keyboard under the input field. It also hides the soft keyboard in
		// both directions.
		layoutKeyboardIconButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The sticker keyboard is inflated and wired only on the first tap. Later taps
				// find the child already present and only toggle visibility.
				if (layoutKeyboardIcon.getChildCount() == 0) {
					LayoutInflater inflater = (LayoutInflater) pActivity
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View viewKeyboardIcon = inflater.inflate(
							R.layout.bz_keyboard_icon, null);
					final GridView gridSticker = (GridView) viewKeyboardIcon
							.findViewById(R.idKeyboardIcon.gridSticker);
					final GridView gridStickerSet = (GridView) viewKeyboardIcon
							.findViewById(R.idKeyboardIcon.gridStickerSet);
					layoutKeyboardIcon.addView(viewKeyboardIcon);
					// The set grid gets all sticker sets, and the sticker grid starts with the
					// stickers of the first set. With no sets, the sticker grid gets no adapter.
					pActivity.runOnUiThread(new Runnable() {
						public void run() {
							KeyboardStickerSetAdapter adapterStickerSet = new KeyboardStickerSetAdapter(
									pActivity, StickerUtil
											.STICKER_SETS(pActivity),
									pImageFetcher);
							gridStickerSet.setAdapter(adapterStickerSet);

							if (StickerUtil.STICKER_SETS(pActivity).size() > 0) {
								ArrayList<Sticker> stickers = StickerUtil.STICKER_SETS(pActivity).get(0).stickers;
								KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(
										pActivity, stickers, pImageFetcher);
								gridSticker.setAdapter(adapterSticker);
							}
						}
					}); // end pActivity.runOnUiThread

					// Picking a sticker stores its URL in the hidden txtCommentIcon and shows the
					// preview image. That visible preview is what switches the post button to
					// sticker mode.
					gridSticker
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View v, int position, long id) {
									Sticker sticker = (Sticker) gridSticker
											.getItemAtPosition(position);
									txtCommentIcon.setText(sticker.PictureUrl);

									pImageFetcher.loadImage(sticker.PictureUrl,
											imgCommentIcon, pbCommentIcon,
											R.drawable.bz_no_image_available, true);
									imgCommentIcon
											.setVisibility(ImageView.VISIBLE);
									btnDeleteCommentIcon
											.setVisibility(Button.VISIBLE);
									txtCommentIcon
											.setVisibility(TextView.GONE);
								}
							});
					// Picking a set swaps the sticker grid to that set's stickers. position
					// indexes the list StickerUtil.STICKER_SETS returns, the same call that fed
					// the set grid.
					gridStickerSet
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View v, int position, long id) {
									KeyboardStickerAdapter adapterSticker = new KeyboardStickerAdapter(
											pActivity, StickerUtil
													.STICKER_SETS(pActivity)
													.get(position).stickers,
											pImageFetcher);
									gridSticker.setAdapter(adapterSticker);
								}
							});
				}

				// Opening the sticker keyboard disables the input and makes it five lines tall.
				// Closing it restores one-line text input with its hint. Both branches clear the
				// text and any sticker already chosen, so switching modes never carries a
				// selection over.
				if (layoutKeyboardIcon.getVisibility() == LinearLayout.GONE) {
					layoutKeyboardIcon.setVisibility(LinearLayout.VISIBLE);
					txtPostComment.setHint("");
					txtPostComment.setLines(5);
					txtPostComment.setText("");
					txtPostComment.setEnabled(false);
					imgCommentIcon.setVisibility(ImageView.GONE);
					txtCommentIcon.setText("");
					txtCommentIcon.setVisibility(TextView.GONE);
					btnDeleteCommentIcon.setVisibility(Button.GONE);
				} else {
					layoutKeyboardIcon.setVisibility(LinearLayout.GONE);
					txtPostComment.setHint("Write a comment...");
					txtPostComment.setLines(1);
					txtPostComment.setText("");
					txtPostComment.setEnabled(true);
					imgCommentIcon.setVisibility(ImageView.GONE);
					txtCommentIcon.setText("");
					txtCommentIcon.setVisibility(TextView.GONE);
					btnDeleteCommentIcon.setVisibility(Button.GONE);
				}
				InputMethodManager imm = (InputMethodManager) pActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtPostComment.getWindowToken(), 0);
			}
		});

		// Removing the sticker hides the preview, which returns the post button to text mode, and
		// clears both fields.
		btnDeleteCommentIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtPostComment.setText("");
				txtCommentIcon.setText("");
				imgCommentIcon.setVisibility(ImageView.GONE);
				btnDeleteCommentIcon.setVisibility(Button.GONE);
				txtCommentIcon.setVisibility(TextView.GONE);
			}
		});

		// The layout slides up from one full height below its place. Duration is set to 500 ms
		// here after a 100 ms delay, and fill-after keeps it at its final position.
		Animation animationInFromBottom = inFromBottomAnimation();
		animationInFromBottom.setFillEnabled(true);
		animationInFromBottom.setFillAfter(true);
		animationInFromBottom.setDuration(500);
		animationInFromBottom.setStartOffset(100);
		LinearLayout layoutCommentRoot = (LinearLayout) dialogComment
				.findViewById(R.id.layoutCommentRoot);
		layoutCommentRoot.clearAnimation();
		layoutCommentRoot.setAnimation(animationInFromBottom);

		dialogComment.show();
	}

	/**
	 * Loads the page at url_nav.url_next and appends its comments to gAdapter.data, then stores
	 * paging.next as the new url_next, or null when there is none. The more row is disabled while
	 * the request runs and re-enabled for any response, including -500 from a failure.
	 */
	private static void GetNextComment(final UrlNav url_nav,
			final String parentPostID, final String parentSourceID, final Activity pActivity,
			final ProgressBar pbLoading, final RelativeLayout layoutCommentMore) {
		LogUtil.LogI(TAG, "url_nav.url_next=" + url_nav.url_next);
		layoutCommentMore.setVisibility(RelativeLayout.VISIBLE);
		layoutCommentMore.setEnabled(false);
		pbLoading.setVisibility(ProgressBar.VISIBLE);
		BuzzbeesRestClient.get(url_nav.url_next, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final int response_code,
							final String response_text) {
						LogUtil.LogI(TAG, "(GetNextComment|onComplete)response={" + response_code + "}:" + response_text);
						pActivity.runOnUiThread(new Runnable() {
							public void run() {
								layoutCommentMore.setEnabled(true);
								if (response_code == 200) {
									try {
										// A body that is not valid JSON, or has no "data" array,
										// goes to the outer catch, which only hides the spinner;
										// nothing is added.
										JSONObject jsonRoot = new JSONObject(
												response_text);
										JSONArray json_datas = jsonRoot
												.getJSONArray("data");
										// Each item is parsed inside its own try, so an exception
										// in one comment skips only that comment and the rest are
										// still added.
										for (int i = 0; i < json_datas.length(); i++) {
											try {
												QueryStreamComment comment = new QueryStreamComment(
														parentPostID,
														parentSourceID);

												JSONObject json_comment = json_datas
														.getJSONObject(i);

												comment.id = JsonUtil
														.getString(
																json_comment,
																"id");
												// If "from" is missing, fromid and fromname keep
												// whatever QueryStreamComment sets by default.
												try {
													JSONObject json_comment_from = json_comment
															.getJSONObject("from");
													comment.fromid = JsonUtil
															.getString(
																	json_comment_from,
																	"id");
													comment.fromname = JsonUtil
															.getString(
																	json_comment_from,
																	"name");
												} catch (Exception ex) {
												}
												comment.likes = JsonUtil
														.getInt(json_comment,
																"like_count");
												comment.text = JsonUtil
														.getString(
																json_comment,
																"message");
												comment.user_likes = JsonUtil
														.getBoolean(
																json_comment,
																"user_likes");
												// Loaded comments are always marked likeable;
												// user_likes comes from the response.
												comment.can_like = true;
												// Picture fields are filled only when attachment,
												// media and image are all present. org.json's
												// getJSONObject throws on a missing key, so a
												// missing level ends in the empty catch and leaves
												// the fields unset.
												try {
													JSONObject json_attachment = json_comment
															.getJSONObject("attachment");
													if (json_attachment != null) {
														JSONObject json_attachment_media = json_attachment
																.getJSONObject("media");
														if (json_attachment_media != null) {
															JSONObject json_attachment_media_image = json_attachment_media
																	.getJSONObject("image");
															if (json_attachment_media_image != null) {
																comment.picture_src = JsonUtil
																		.getString(
																				json_attachment_media_image,
																				"src");
																comment.picture_width = JsonUtil
																		.getInt(
																				json_attachment_media_image,
																				"width");
																comment.picture_height = JsonUtil
																		.getInt(
																				json_attachment_media_image,
																				"height");
															}
														}
													}
												} catch (Exception ex) {
												}

												// Appended to the list of the adapter held in
												// gAdapter, the one built by the latest
												// showDialogComment.
												gAdapter.data.add(comment);
											} catch (Exception ex) {
											}
										}

										// A non-empty next link keeps the row visible and becomes
										// the following url_next. An empty one hides the row and
										// clears url_next, so neither the tap handler nor the
										// setup in showDialogComment fetches again. If "paging" is
										// absent, the row stays visible and url_next keeps its old
										// value.
										try {
											JSONObject json_paging = jsonRoot
													.getJSONObject("paging");
											String comments_url_next = JsonUtil
													.getString(json_paging,
															"next");
											if (comments_url_next != null
													&& !comments_url_next
															.equals("")) {
												layoutCommentMore
														.setVisibility(RelativeLayout.VISIBLE);
												url_nav.url_next = comments_url_next;
											} else {
												layoutCommentMore
														.setVisibility(RelativeLayout.GONE);
												url_nav.url_next = null;
											}
										} catch (Exception ex) {
										}

										gAdapter.notifyDataSetChanged();
										// The spinner is hidden on every path: after success,
										// after a parse failure and after a non-200 code.
										pbLoading
												.setVisibility(ProgressBar.GONE);
									} catch (Exception ex) {
										pbLoading
												.setVisibility(ProgressBar.GONE);
									}
								} else {
									pbLoading
											.setVisibility(ProgressBar.GONE);
								}
							}
						});
					}

					@Override
					public void onFailure(Throwable error, String content) {
						error.printStackTrace();
						onSuccess(-500, content);
					}
				});
	}

	/**
	 * Options sheet for one comment, opened by a left slide on a row. It offers the list of users
	 * who liked the comment, delete, and cancel.
	 */
	static void showDialogCommentOption(
			final QueryStreamComment pComment, final Activity pActivity) {
		final Dialog dialogCommentOption = new Dialog(pActivity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialogCommentOption.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCommentOption.setContentView(R.layout.bz_dialog_comment_option);
		dialogCommentOption.setCancelable(true);

		RelativeLayout layoutOptionWhoLike = (RelativeLayout) dialogCommentOption
				.findViewById(R.id.layoutOptionWhoLike);
		
		RelativeLayout layoutOptionDelete = (RelativeLayout) dialogCommentOption
				.findViewById(R.id.layoutOptionDelete);
		
		RelativeLayout layoutOptionCancel = (RelativeLayout) dialogCommentOption
				.findViewById(R.id.layoutOptionCancel);

		TextView tvOptionHeader = (TextView) dialogCommentOption
				.findViewById(R.id.tvOptionHeader);
		TextView tvOptionWhoLike = (TextView) dialogCommentOption
				.findViewById(R.id.tvOptionWhoLike);
		TextView tvOptionDelete = (TextView) dialogCommentOption
				.findViewById(R.id.tvOptionDelete);
		TextView tvOptionCancel = (TextView) dialogCommentOption
				.findViewById(R.id.tvOptionCancel);

		Typeface fontDefault = Typeface.createFromAsset(pActivity.getAssets(),
				"fonts/kit55p.ttf");
		tvOptionHeader.setTypeface(fontDefault);
		tvOptionWhoLike.setTypeface(fontDefault);
		tvOptionDelete.setTypeface(fontDefault);
		tvOptionCancel.setTypeface(fontDefault);
		
		String facebook_uid = LibUserLogin.GetFacebookUID(pActivity);
		// Delete is offered when the signed-in Facebook uid equals the comment's author id or the
		// parent source id. For example, uid "42" with fromid "42" shows it.
		if (pComment.fromid.equals(facebook_uid) || pComment.parent_source_id.equals(facebook_uid)) {
			layoutOptionDelete.setVisibility(RelativeLayout.VISIBLE);
		} else {
			layoutOptionDelete.setVisibility(RelativeLayout.GONE);
		}

		layoutOptionWhoLike.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts the who-liked activity with an empty currentPost and the comment as an
				// extra, then closes the sheet.
				Intent i = new Intent(pActivity, WhoClickLikeListActivity.class);
				i.putExtra("currentPost", "");
				i.putExtra("currentComment", pComment);
				pActivity.startActivity(i);
				dialogCommentOption.dismiss();
			}
		});

		layoutOptionDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirmation shows the author's name, a line break, then the comment text. It
				// cannot be dismissed except through Yes or No.
				AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
				builder.setTitle(pActivity.getString(R.string.facebook_lable_confirm_delete));
				String message;
				message = pComment.fromname + ":\r\n";
				message += pComment.text;
				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface p_dialog, int id) {
										// The confirm dialog closes first. A progress dialog then
										// stays up while the Graph API DELETE runs, and the token
										// travels in the query string, which the log line leaves
										// out.
										p_dialog.cancel();

										String url = "https://graph.facebook.com/" + pComment.id + "?access_token=" + LibUserLogin.GetTokenFacebook(pActivity);
										LogUtil.LogI(TAG, "(DeleteComment|url)=https://graph.facebook.com/" + pComment.id);
										gDialog = ProgressDialog
												.show(pActivity,
														"",
														pActivity.getString(R.string.please_wait),
														true, true);
										BuzzbeesRestClient.delete(url, new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(final int response_code,
													final String response_text) {
												LogUtil.LogI(TAG, "(DeleteComment|onComplete)response={" + response_code + "}:" + response_text);
												pActivity.runOnUiThread(new Runnable() {
													public void run() {
														// On 200, the first row with a matching id is
														// removed and the options sheet closes. On any other
														// code the sheet stays open. The progress dialog is
														// dismissed in every case.
														if (response_code == 200) {
															for (int i = 0; i < gAdapter.data
																	.size(); i++) {
																if (pComment.id
																		.equals(gAdapter.data
																				.get(i).id)) {
																	gAdapter.data
																			.remove(i);
																	gAdapter.notifyDataSetChanged();
																	dialogCommentOption
																			.dismiss();
																	break;
																}
															}
														}
														gDialog.dismiss();
													}

												});
											}

											@Override
											public void onFailure(Throwable error, String content) {
												error.printStackTrace();
												// A failure is passed to onSuccess with -500, so the
												// progress dialog still closes.
												onSuccess(-500, content);
											}
										});
									}// END onClick(DialogInterface p_dialog,
										// int id)
								})// END setPositiveButton
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface p_dialog, int id) {
										p_dialog.cancel();
									}// END onClick(DialogInterface p_dialog,
										// int id)
								});// END setNegativeButton
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		layoutOptionCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogCommentOption.dismiss();
			}
		});

		dialogCommentOption.show();
	}

	/**
	 * List adapter over a list owned by its caller, the same object passed to showDialogComment.
	 * Anyone who adds to data, directly or through addItem, must call notifyDataSetChanged to
	 * refresh the rows.
	 */
	static class CommentsAdapter extends BaseAdapter {
		ArrayList<QueryStreamComment> data;
		private ImageFetcher gImageFetcher;
		Handler gHandler;
		Activity gActivity;

		public CommentsAdapter(ArrayList<QueryStreamComment> d, ImageFetcher pImageFetcher, 
				Handler pHandler, Activity pActivity) {
			data = d;
			this.gImageFetcher = pImageFetcher;
			this.gHandler = pHandler;
			this.gActivity = pActivity;
		}
		
		public void addItem(QueryStreamComment pObjComment)
		{
			data.add(pObjComment);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Draws one comment row. Each call re-wires every listener, because a recycled view may
		 * have shown another comment.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final QueryStreamComment comment = data.get(position);
			View view = convertView;

			final ViewHolderRow holder;
			// A recycled view with a holder tag is reused. Otherwise the row is inflated with
			// parent for its layout params but not attached, and a new holder is tagged onto it.
			if (view != null && view.getTag() != null) {
				holder = (ViewHolderRow) view.getTag();
			} else {
				LayoutInflater inflater = gActivity.getLayoutInflater();
				view = inflater.inflate(R.layout.bz_wall_facebook3_row_comment_row,
						parent, false);

				holder = new ViewHolderRow();
				holder.layoutMainComment = (RelativeLayout) view
						.findViewById(R.id.LayoutMainComment);
				holder.imgCommentMemberLeft = (ImageView) view
						.findViewById(R.id.imgCommentMemberLeft);
				holder.progressBarLoadingIcon = (ProgressBar) view
						.findViewById(R.id.progressBarLoadingIcon);
				holder.imgCommentIcon = (ImageView) view
						.findViewById(R.id.imgCommentIcon);
				holder.tvCommentNameLeft = (TextView) view
						.findViewById(R.id.tvCommentNameLeft);
				holder.tvCommentTextLeft = (TextView) view
						.findViewById(R.id.tvCommentTextLeft);
				holder.layoutLike = (RelativeLayout) view
						.findViewById(R.id.layoutLike);
				holder.pbImgLike = (ProgressBar) view
						.findViewById(R.id.pbImgLike);
				holder.imgLike = (ImageView) view.findViewById(R.id.imgLike);
				holder.layoutSeeMoreComment = (RelativeLayout) view
						.findViewById(R.id.layoutSeeMoreComment);
				holder.tvLine = (TextView) view.findViewById(R.id.tvLine);

				view.setTag(holder);
			}

			final Typeface fontDefault = Typeface.createFromAsset(gActivity.getAssets(),
					"fonts/kit55p.ttf");
			holder.tvCommentNameLeft.setTypeface(fontDefault);
			holder.tvCommentTextLeft.setTypeface(fontDefault);

			// Profile picture is taken from the Graph API at 200x200 for the comment author, with
			// a placeholder image while it loads.
			String image_src = "https://graph.facebook.com/" + comment.fromid + "/picture?width=200&height=200";
			gImageFetcher.loadImage(image_src,
					holder.imgCommentMemberLeft, null, R.drawable.bz_image_profile_fb_m, false);
			holder.tvCommentNameLeft.setText(comment.fromname + ":");

			// When the text matches a known sticker, only the sticker image shows. Otherwise the
			// text shows, with an optional attached picture.
			if (setMessageIcon(comment.text, holder.progressBarLoadingIcon,
					holder.imgCommentIcon, gImageFetcher, gActivity) == true) {
				holder.tvCommentTextLeft.setVisibility(TextView.GONE);
				holder.layoutSeeMoreComment.setVisibility(RelativeLayout.GONE);
			} else {
				setCommentText(holder.tvCommentTextLeft, comment, holder.imgCommentMemberLeft,
						holder.layoutSeeMoreComment);

				// Resets the views a recycled sticker row may have left visible.
				holder.progressBarLoadingIcon.setVisibility(ProgressBar.GONE);
				holder.imgCommentIcon.setVisibility(ImageView.GONE);
				holder.tvCommentTextLeft.setVisibility(TextView.VISIBLE);
				if (comment.picture_src == null
						|| comment.picture_src.equals("")) {
					// The bitmap is cleared so a recycled row does not keep showing the previous
					// comment's picture.
					holder.imgCommentIcon.setImageBitmap(null);
					holder.imgCommentIcon.setVisibility(ImageView.GONE);
				} else {
					gImageFetcher.loadImage(comment.picture_src, holder.imgCommentIcon, null, R.drawable.t1_1, false);
					holder.imgCommentIcon.setVisibility(ImageView.VISIBLE);
				}
			}
			// The liked icon shows when the user already likes the comment, and also when liking
			// is not allowed.
			holder.layoutLike.setEnabled(true);
			if (comment.can_like == true) {
				if (comment.user_likes == true) {
					BBUtil.setImageResource(holder.imgLike,
							R.drawable.bz_detail_liked, gActivity);
				} else {
					BBUtil.setImageResource(holder.imgLike,
							R.drawable.bz_detail_like, gActivity);
				}
			} else {
				BBUtil.setImageResource(holder.imgLike,
						R.drawable.bz_detail_liked, gActivity);
			}
			holder.imgCommentMemberLeft
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					}); // END setOnClickListener of CommentMemberImage

			final RelativeLayout layoutLikeFinal = holder.layoutLike;
			final ProgressBar pbImgLikeFinal = holder.pbImgLike;
			final ImageView imgLikeFinal = holder.imgLike;
			// The like tap acts only when can_like is true. It shows a spinner and disables the
			// button until ProcessActionLikeListener re-enables it. user_likes picks DELETE
			// (unlike) or POST (like) on the comment's /likes endpoint, and the log leaves out the
			// token.
			layoutLikeFinal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (comment.can_like == true) {
								String like_url = LibConst.API_URL_BUZZEBEES + comment.id + "/likes?access_token=" + LibUserLogin.GetTokenFacebook(gActivity) + "&app_id=" + "YOUR_FACEBOOK_APP_ID";

								pbImgLikeFinal
										.setVisibility(ProgressBar.VISIBLE);
								layoutLikeFinal.setEnabled(false);
								if (comment.user_likes == true) {
									LogUtil.LogI(TAG, "unlike_url=" + LibConst.API_URL_BUZZEBEES + comment.id + "/likes");
									BuzzbeesRestClient.delete(like_url, 
											new ProcessActionLikeListener("unlike", comment,
											imgLikeFinal, null, pbImgLikeFinal, layoutLikeFinal,
											gHandler, gActivity));
								} else {
									LogUtil.LogI(TAG, "like_url=" + LibConst.API_URL_BUZZEBEES + comment.id + "/likes");
									BuzzbeesRestClient.post(like_url, null, 
											new ProcessActionLikeListener("like", comment,
											imgLikeFinal, null, pbImgLikeFinal, layoutLikeFinal, 
											gHandler, gActivity));
								}
							}
						}
					});
				}
			}); // END setOnClickListener for Like button.

			// A left slide on the text opens the options sheet. Returning false lets the text view
			// still handle the touch, for example for link taps.
			holder.tvCommentTextLeft.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (BBUtil.IsSlideToLeft(v, event) == true) {
								showDialogCommentOption(comment, gActivity);
							}
							return false;
						}
					});
			// The row itself consumes every touch, returning true, and opens the options sheet on
			// a left slide.
			holder.layoutMainComment.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (BBUtil.IsSlideToLeft(v, event) == true) {
								showDialogCommentOption(comment, gActivity);
							}
							return true;
						}
					});
			return view;
		}

		/**
		 * Caches the row's child views so recycled rows skip findViewById.
		 */
		class ViewHolderRow {
			public RelativeLayout layoutMainComment;
			public ImageView imgCommentMemberLeft;
			public ProgressBar progressBarLoadingIcon;
			public ImageView imgCommentIcon;
			public TextView tvCommentNameLeft;
			public TextView tvCommentTextLeft;
			public RelativeLayout layoutLike;
			public ProgressBar pbImgLike;
			public ImageView imgLike;
			public RelativeLayout layoutSeeMoreComment;
			public TextView tvLine;
		}
	}

	/**
	 * Applies the result of a like or unlike request to the comment and its button. Any action
	 * other than "like" is treated as an unlike.
	 */
	static class ProcessActionLikeListener extends AsyncHttpResponseHandler {

		String gAction = "";
		QueryStreamComment gObjComment;
		ImageView gIvLike;
		ProgressBar gPbLIke;
		RelativeLayout gLayoutLike;
		Handler gHandler;
		Activity gActivity;

		public ProcessActionLikeListener(String action,
				QueryStreamComment objComment, ImageView ivLike, TextView tvLike, 
				ProgressBar pbLIke, RelativeLayout layoutLike, Handler pHandler, Activity pActivity) {
			gAction = action;
			gObjComment = objComment;
			gIvLike = ivLike;
			gPbLIke = pbLIke;
			gLayoutLike = layoutLike;
			gHandler = pHandler;
			gActivity = pActivity;
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(ProcessActionLikeListener|onComplete)response={" + response_code + "}:" + response_text);
			gActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The comment's count and icon change only on a 200 response, and before
					// buzzebees is read, so a body without it still flips the icon. For example,
					// an unlike at likes 0 gives -1, which is clamped back to 0.
					if (response_code == 200) {
						try {
							JSONObject jsonRoot;
							if (response_text.startsWith("{")) {
								jsonRoot = new JSONObject(response_text);
							} else {
								jsonRoot = new JSONObject("{\"result\":true,\"buzzebees\":{\"points\":0}}");
							}

							if (gAction.equals("like")) {
								gObjComment.likes++;
								BBUtil.setImageResource(gIvLike, R.drawable.bz_detail_liked, gActivity);
								gObjComment.user_likes = true;
							} else {
								gObjComment.likes--;
								if (gObjComment.likes < 0) {
									gObjComment.likes = 0;
								}
								BBUtil.setImageResource(gIvLike, R.drawable.bz_detail_like, gActivity);
								gObjComment.user_likes = false;
							}

							// A missing "buzzebees" object throws into the outer catch; the like
							// state has already been applied by then.
							JSONObject json_buzzebees = jsonRoot
									.getJSONObject("buzzebees");
							int points = 0;
							try {
								points = JsonUtil.getInt(json_buzzebees,
										"points");
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "Not have {points}:" + ex.getMessage());
							}
							int likes = gObjComment.likes;
							if (points > 0 && LibConst.M_ACTIVITY != null) {
								AnimationPoint.showToastPointsGift(points, "", gHandler, LibConst.M_ACTIVITY);
							}
							try {
								JSONArray json_badges = json_buzzebees
										.getJSONArray("badges");
								for (int i = 0; i < json_badges.length(); i++) {

								}
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "Not have {badges}:" + ex.getMessage());
							}
							try {
								JSONObject json_new_user_rank = json_buzzebees
										.getJSONObject("new_user_rank");
								String rank = JsonUtil.getString(json_new_user_rank, "rank");
								LibUserLogin.SetRank(gActivity, rank);
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "Not have {new_user_rank}:" + ex.getMessage());
							}
						} catch (Exception ex) {
							Log.e(TAG,"(Exception|ProcessActionLikeListener|onComplete):" + ex.getMessage());
						}
					}

					// Always hides the spinner and re-enables the button, whatever the code,
					// including -500 from onFailure.
					gPbLIke.setVisibility(ProgressBar.GONE);
					gLayoutLike.setEnabled(true);
				}

			});
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// A failure goes through onSuccess with -500, so the button is restored without
			// changing the like state.
			onSuccess(-500, content);
		}
	}

	/**
	 * Looks up the message in StickerUtil.STICKERS_MAPPING. It returns true only when a sticker is
	 * found and its Text equals the message; it then shows the spinner and starts loading the
	 * sticker image. When it returns false, no view is touched.
	 */
	private static boolean setMessageIcon(String message,
			ProgressBar progressBarLoadingIcon, ImageView imgCommentIcon,
			ImageFetcher pImageFetcher, Activity pActivity) {
		Sticker sticker = StickerUtil.STICKERS_MAPPING(pActivity).get(
				message);
		if (sticker != null) {
			if (message.equals(sticker.Text)) {
				progressBarLoadingIcon.setVisibility(ProgressBar.VISIBLE);
				LogUtil.LogI(TAG, "sticker=" + sticker.PictureUrl);
				pImageFetcher.loadImage(sticker.PictureUrl,
						imgCommentIcon, progressBarLoadingIcon,
						R.drawable.t1_1, true);
				imgCommentIcon.setVisibility(ImageView.VISIBLE);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * An empty fromname shows the text as is, with no trimming, no links and no change to the
	 * see-more row. Otherwise text longer than 150 characters shows its first 150 plus "..." (153
	 * characters for a 200-character comment) with see-more shown, unless is_text_show_all is
	 * already true.
	 */
	private static void setCommentText(final TextView tvComment,
			final QueryStreamComment comment, final ImageView imgProfile,
			final RelativeLayout layoutSeeMoreComment) {
		if (comment.fromname.equals("")) {
			tvComment.setText(comment.text);
		} else {
			comment.text_show_all = comment.text;
			if (comment.text.length() > 150) {
				comment.text_show_trim = comment.text.substring(0, 150) + "...";
			} else {
				comment.text_show_trim = comment.text;
				// Short texts count as fully shown. The flag lives on the comment, so once a long
				// comment is expanded it stays expanded on later getView calls.
				comment.is_text_show_all = true;
			}

			String strComment;
			if (comment.is_text_show_all) {
				// Mask 0xF equals Linkify.ALL, so web, email, phone and map links are detected.
				// LinkMovementMethod makes those links tappable.
				tvComment.setAutoLinkMask(0xF);
				tvComment.setMovementMethod(LinkMovementMethod.getInstance());
				strComment = comment.text_show_all;

				layoutSeeMoreComment.setVisibility(RelativeLayout.GONE);
			} else {
				tvComment.setAutoLinkMask(0xF);
				tvComment.setMovementMethod(LinkMovementMethod.getInstance());
				tvComment.setText(comment.text_show_trim);
				strComment = comment.text_show_trim;

				layoutSeeMoreComment.setVisibility(RelativeLayout.VISIBLE);
			}
			// Bundles the comment, text view and row for the click handler. A tap expands the full
			// text, hides see-more and stores is_text_show_all on the comment.
			final TagSeeMoreComment tagSeeMoreComment = new TagSeeMoreComment(
					comment, tvComment, layoutSeeMoreComment);
			layoutSeeMoreComment
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								tagSeeMoreComment.queryStreamComment.is_text_show_all = true;
								tagSeeMoreComment.tvComment.setAutoLinkMask(0xF);
								tagSeeMoreComment.tvComment
										.setMovementMethod(LinkMovementMethod
												.getInstance());
								tagSeeMoreComment.tvComment
										.setText(tagSeeMoreComment.queryStreamComment.text_show_all);
								tagSeeMoreComment.layoutSeeMore
										.setVisibility(RelativeLayout.GONE);
							} catch (Exception ex) {
								LogUtil.LogI(TAG, "(Exception|doSeeMoreComment):" + ex.getMessage());
							}
						}
					}); // END layoutSeeMoreComment.setOnClickListener
			// Set after the auto-link mask, because the mask applies when text is set. That lets
			// the links in the chosen text be detected.
			tvComment.setText(strComment);
		}
	}

	/**
	 * Moves the view from one own height below (Y from +1.0 to 0) to its place with accelerating
	 * speed. The 1000 ms set here is overridden by the caller.
	 */
	private static Animation inFromBottomAnimation() {
		Animation inFromBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, +1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inFromBottom.setDuration(1000);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	}

	/**
	 * Posts to pHandler, so the toast is made and shown on that handler's thread rather than the
	 * caller's.
	 */
	public static void showToast(final String msg, final Handler pHandler, final Activity pActivity) {
		pHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(pActivity, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

}
