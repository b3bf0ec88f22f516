package ic.buzzebeeslib.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bitmapfun.util.ImageFetcher;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.activity.MarketPlaceDetail2Activity;
import ic.buzzebeeslib.activity.MarketReviewList2Activity;
import ic.buzzebeeslib.activity.NotificationPostAsyncDialogBoxActivity;
import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.bean.TagAttachment;
import ic.buzzebeeslib.bean.TagLike;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DialogComment;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.WallFacebookUtil;

import java.util.ArrayList;

public class WallFacebookMain4Fragment extends Fragment {
	private String TAG = WallFacebookMain4Fragment.class.getName();

	private ImageFetcher mImageFetcher;

	/**
	 * Kept so the See more handler can rebind the list after expanding a post.
	 */
	private WallAdapter gWallAdapter;
	private Typeface mFontDefault;
	/**
	 * Passed to DialogComment when the comment dialog opens.
	 */
	private Handler mHandler;
	
	/*
	 * Builds and binds each row of the Facebook-style wall: the post-async state,
	 * text, attachments and the like, comment and share tools.
	 */
	private class WallAdapter extends BaseAdapter {
		/**
		 * getView indexes this list directly by position.
		 */
		private ArrayList<QueryStream> data;
	
		public View getView(int pos, View convertView, ViewGroup parent) {
			QueryStream s = data.get(pos);
			View v = convertView;
			
			// A recycled view without a holder tag is inflated again, so the cast below always
			// sees a ViewHolderWallFacebookRow.
			if(convertView == null || v.getTag() == null) {
				LayoutInflater inflater = getActivity().//
						getLayoutInflater();
				v = inflater.inflate(R.layout.bz_wall_facebook3_row,//
						parent, false);
				
				ViewHolderWallFacebookRow h = new ViewHolderWallFacebookRow();
				
				//main
				h.layoutRootWall = (RelativeLayout) v.findViewById(R.id.layoutRootWall);
				h.imgProfile = (ImageView) v.findViewById(R.id.imgProfile);//
				h.imgMenu = (ImageView) v.findViewById(R.id.imgMenu);//
				h.tvDisplayName = (TextView) v.findViewById(R.id.tvDisplayName);//
				h.tvCreateTime = (TextView) v.findViewById(R.id.tvCreateTime);//
				h.tvHeader = (TextView) v.findViewById(R.id.tvHeader);//
				h.tvDescription = (TextView) v.findViewById(R.id.tvDescription);//
				h.layoutSeeMore =  (RelativeLayout) v.findViewById(R.id.layoutSeeMore);//
				h.layoutEmoticon =  (RelativeLayout) v.findViewById(R.id.layoutEmoticon);//
				h.progressBarLoadingEmoticon = (ProgressBar) v.findViewById(R.id.progressBarLoadingEmoticon);
				h.imgEmoticon = (ImageView) v.findViewById(R.id.imgEmoticon);
				
				//attach
				h.layoutAttach =  (RelativeLayout) v.findViewById(R.id.layoutAttach);//
				h.imgAttachment = (ImageView) v.findViewById(R.id.imgAttachment);//
				h.tvAttachmentHeader= (TextView) v.findViewById(R.id.tvAttachmentHeader);
				h.tvAttachmentDesc= (TextView) v.findViewById(R.id.tvAttachmentDesc);
				h.layoutPhoto = (RelativeLayout) v.findViewById(R.id.layoutPhoto);//
				
				//tools
				h.layoutTool = (LinearLayout) v.findViewById(R.id.layoutTool);//
				h.tvToolLike= (TextView) v.findViewById(R.id.tvToolLike);//
				h.tvToolComment= (TextView) v.findViewById(R.id.tvToolComment);//
				h.tvToolShare= (TextView) v.findViewById(R.id.tvToolShare);//
				h.iconToolLike = (ImageView) v.findViewById(R.id.iconToolLike);
				h.tvToolLikeNumber = (TextView) v.findViewById(R.id.tvToolLikeNumber);//
				h.iconToolComment = (ImageView) v.findViewById(R.id.iconToolComment);
				h.tvToolCommentNumber = (TextView) v.findViewById(R.id.tvToolCommentNumber);//
				h.tvSeeMore = (TextView) v.findViewById(R.id.tvSeeMore);
				h.iconToolShare = (ImageView) v.findViewById(R.id.iconToolShare);
				h.layoutToolLike = (LinearLayout) v.findViewById(R.id.layoutToolLike);//
				h.imgDot1 = (ImageView) v.findViewById(R.id.imgDot1);//
				h.progressBarToolLike = (ProgressBar) v.findViewById(R.id.progressBarToolLike);
				h.progressIconToolLike = (ProgressBar) v.findViewById(R.id.progressIconToolLike);
				// The small like spinner starts hidden only on a fresh inflate. On recycled rows
				// it keeps whatever state it was left in.
				h.progressIconToolLike.setVisibility(View.GONE);
				h.layoutToolComment = (LinearLayout) v.findViewById(R.id.layoutToolComment);//
				h.imgDot2 = (ImageView) v.findViewById(R.id.imgDot2);//
				h.layoutToolShare= (LinearLayout) v.findViewById(R.id.layoutToolShare);//
				h.layoutIconToolLike= (RelativeLayout) v.findViewById(R.id.layoutIconToolLike);//
				h.layoutIconToolComment= (RelativeLayout) v.findViewById(R.id.layoutIconToolComment);//
				
				h.layoutRootPostAsync  = (RelativeLayout) v.findViewById(R.id.layoutRootPostAsync);
				h.pbPostAsync = (ProgressBar) v.findViewById(R.id.pbPostAsync);
				h.imgPostAsync = (ImageView) v.findViewById(R.id.imgPostAsync);
				h.tvPostAsyncData = (TextView) v.findViewById(R.id.tvPostAsyncData);
				h.tvPostAsyncDesc = (TextView) v.findViewById(R.id.tvPostAsyncDesc);
				h.layoutButtonPostAsync = (LinearLayout) v.findViewById(R.id.layoutButtonPostAsync);
				h.btPostAsyncRetry = (Button) v.findViewById(R.id.btPostAsyncRetry);
				h.btPostAsyncCancel = (Button) v.findViewById(R.id.btPostAsyncCancel);
				
				h.layoutComment= (RelativeLayout) v.findViewById(R.id.layoutComment);//
				h.layoutCommentBorder= (LinearLayout) v.findViewById(R.id.layoutCommentBorder);//
				
				v.setTag(h);
			}
			
			ViewHolderWallFacebookRow holder = (ViewHolderWallFacebookRow) v.getTag();
			
			String profile_src;
			
			// Typefaces are applied on every bind, recycled rows included.
			holder.tvDisplayName.setTypeface(mFontDefault);
			holder.tvCreateTime.setTypeface(mFontDefault);
			holder.tvHeader.setTypeface(mFontDefault);
			holder.tvDescription.setTypeface(mFontDefault);
			holder.tvAttachmentHeader.setTypeface(mFontDefault);
			holder.tvAttachmentDesc.setTypeface(mFontDefault);
			holder.tvToolLike.setTypeface(mFontDefault);
			holder.tvToolComment.setTypeface(mFontDefault);
			holder.tvToolShare.setTypeface(mFontDefault);
			holder.tvToolLikeNumber.setTypeface(mFontDefault);
			holder.tvToolCommentNumber.setTypeface(mFontDefault);
			holder.tvPostAsyncData.setTypeface(mFontDefault);
			holder.tvPostAsyncDesc.setTypeface(mFontDefault);
			holder.tvSeeMore.setTypeface(mFontDefault);
			holder.btPostAsyncRetry.setTypeface(mFontDefault);
			holder.btPostAsyncCancel.setTypeface(mFontDefault);
			
			// Any non-zero post_async_status replaces the whole wall row with the pending-post
			// row. Status 1 shows the spinner; every other non-zero value shows Retry and Cancel.
			if(s.post_async_status != 0) {
				holder.layoutRootWall.setVisibility(View.GONE);
				holder.layoutRootPostAsync.setVisibility(View.VISIBLE);
				
				if(s.post_async_status == 1) {//1: loading
					holder.pbPostAsync.setVisibility(View.VISIBLE);
					holder.layoutButtonPostAsync.setVisibility(View.GONE);
				} else {
					holder.pbPostAsync.setVisibility(View.GONE);
					holder.layoutButtonPostAsync.setVisibility(View.VISIBLE);
				}
				
				profile_src = "https://graph.facebook.com/"+s.actor_id+"/picture?width=200&height=200";
				mImageFetcher.loadImage(profile_src,//
						holder.imgPostAsync, null,//
						R.drawable.bz_image_profile_fb_m, false);//
				
				// The preview strips "@@@@" markers and joins description and message with ":".
				// For example, " Hi " and "@@@@there" give "Hi:there".
				holder.tvPostAsyncData.setText(s.description.trim().replace("@@@@", "")+":"+s.message.trim().replace("@@@@", ""));
				
				holder.tvPostAsyncDesc.setText(s.post_async_desc);
				final RelativeLayout layoutRootPostAsync_final = holder.layoutRootPostAsync;
				
				holder.btPostAsyncRetry.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity().getApplicationContext(), NotificationPostAsyncDialogBoxActivity.class);
						intent.putExtra("file_fail", s.post_async_id);
						intent.putExtra("command", "retry");
						startActivity(intent);
						
						// Only the pending layout is hidden here. The next bind sets both layouts
						// again from post_async_status.
						layoutRootPostAsync_final.setVisibility(View.GONE);
					}
				});
				holder.btPostAsyncCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity().getBaseContext(), NotificationPostAsyncDialogBoxActivity.class);
						intent.putExtra("file_fail", s.post_async_id);
						intent.putExtra("command", "cancel");
						startActivity(intent);
						
						layoutRootPostAsync_final.setVisibility(View.GONE);
					}
				});
			} else {
				holder.layoutRootWall.setVisibility(View.VISIBLE);
				holder.layoutRootPostAsync.setVisibility(View.GONE);
				
				profile_src = "https://graph.facebook.com/"+s.actor_id+"/picture?width=200&height=200";
				mImageFetcher.loadImage(profile_src,//
						holder.imgProfile, null,//
						R.drawable.bz_image_profile_fb_m, false);//
				holder.imgProfile.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				// An empty actor_name falls back to the raw actor_id.
				if(!s.actor_name.equals("")) {
					holder.tvDisplayName.setText(s.actor_name);
				} else {
					holder.tvDisplayName.setText(s.actor_id);
				}
				
				// EVENT rows show the event start and end; other rows show the creation time.
				// Without an attached activity, the time text is left unchanged.
				if(s.layout_name.equals("EVENT")) {
					if(holder.tvCreateTime != null)
						holder.tvCreateTime.setText(s.getEventStartEndTimeHuman());
				} else {
					if(getActivity() != null) {
						if(holder.tvCreateTime != null)
							holder.tvCreateTime.setText(s.getCreateTimeHuman(getActivity().getApplicationContext()));
					}
				}
				
				// When the source field is empty, the header is hidden and also cleared, so a
				// recycled row does not show the previous post's header.
				if(!s.layout_name.equals("EVENT")) {
					if(!s.description.equals("")) {
						holder.tvHeader.setVisibility(View.VISIBLE);
						holder.tvHeader.setText(s.description);
					} else {
						holder.tvHeader.setVisibility(View.GONE);
						holder.tvHeader.setText("");
					}
				} else {
					if (!s.event_name.equals("")) {
						holder.tvHeader.setVisibility(View.VISIBLE);
						holder.tvHeader.setText(s.event_name);
					} else {
						holder.tvHeader.setVisibility(View.GONE);
						holder.tvHeader.setText("");
					}
				}
				
				// When setMessageIcon returns true, the emoticon replaces the message text
				// entirely.
				if(s.isStatusValid()) {
					//Check is icon then show icon or text
					if(setMessageIcon(s.message, holder.progressBarLoadingEmoticon, holder.imgEmoticon)) {
						holder.layoutEmoticon.setVisibility(View.VISIBLE);
						holder.layoutSeeMore.setVisibility(View.GONE);
						holder.tvDescription.setText("");
						holder.tvDescription.setVisibility(View.GONE);
					} else {
						holder.layoutEmoticon.setVisibility(View.GONE);
	
						//Check for text more than 150 characters
						s.text_show_all = s.message;
						// Messages over 150 characters get a trimmed copy. A 200-character message
						// shows its first 150 characters plus "...", which is 153 in all, with See
						// more. Shorter messages set is_text_show_all permanently on the model, so
						// they never offer See more.
						if(s.message.length() > 150) {
							s.text_show_trim = s.message.substring(0, 150)+"...";
						} else {
							s.text_show_trim = s.message;
							s.is_text_show_all = true;
						}
						
						if(s.is_text_show_all)
						{
							// The link mask is set before setText because autolinking is applied
							// when text is set. The movement method makes the links respond to
							// taps.
							holder.tvDescription.setAutoLinkMask(Linkify.ALL);
							holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
							holder.tvDescription.setText(s.text_show_all+s.text_show_trail);
							holder.layoutSeeMore.setVisibility(View.GONE);
						}else{
							holder.tvDescription.setAutoLinkMask(Linkify.ALL);
							holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
							holder.tvDescription.setText(s.text_show_trim+s.text_show_trail);
							holder.layoutSeeMore.setVisibility(View.VISIBLE);
						}
						
						holder.progressBarLoadingEmoticon.setVisibility(View.GONE);
						holder.layoutEmoticon.setVisibility(View.GONE);
						holder.tvDescription.setVisibility(View.VISIBLE);
					}
				} else {
					// When the status is not valid, the cached texts are cleared and every message
					// view is hidden.
					s.text_show_all = "";
					s.text_show_trim = "";
					holder.tvDescription.setText("");
					holder.tvDescription.setVisibility(View.GONE);
					holder.layoutSeeMore.setVisibility(View.GONE);
					holder.layoutEmoticon.setVisibility(View.GONE);
				}
				
				holder.layoutSeeMore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String strMethodName = "doSeeMore";
						try
						{
							// The expanded flag lives on the QueryStream, not the view. After the
							// rebind this row stays expanded even when its view is recycled.
							s.is_text_show_all = true;
							if(gWallAdapter != null)
								gWallAdapter.notifyDataSetChanged();
						}catch(Exception ex)
						{LogUtil.LogI(TAG,"(Exception|"+strMethodName+"):"+ex.getMessage());}
					}
				});
				WallFacebookUtil.InitialWallPhoto(s, holder.layoutPhoto, getActivity(), mImageFetcher);
	
				// The attachment type comes from buzzebees_type. Type 1 sends campaign links to
				// the review list instead of the detail screen.
				final TagAttachment tagAttachment = new TagAttachment(s.buzzebees_type);
				
				// Attachment sources are tried in order: media links, then videos, then
				// attachment_href. PHOTO layouts skip the href case. For links, the image prefers
				// attachment_image_src_buzzebees over the link's own src.
				if(s.media_links.size() > 0) {
					holder.layoutAttach.setVisibility(View.VISIBLE);
					tagAttachment.url = s.media_links.get(0).href;
					if(!s.attachment_image_src_buzzebees.equals("")) {
						mImageFetcher.loadImage(s.attachment_image_src_buzzebees, //
								holder.imgAttachment, null,//
								R.drawable.bz_pixel100, false);//
					} else {
						mImageFetcher.loadImage(s.media_links.get(0).src,//
								holder.imgAttachment, null,//
								R.drawable.bz_pixel100, false);//
					}
					
					holder.imgAttachment.setVisibility(View.VISIBLE);
					
					holder.tvAttachmentHeader.setText(s.getAttachmentHeaderLink());
					holder.tvAttachmentDesc.setText(s.getAttachmentDescription());
				} else if(s.media_videos.size() > 0) {
					holder.layoutAttach.setVisibility(View.VISIBLE);
					tagAttachment.url = s.media_videos.get(0).video_source_url;
					
					mImageFetcher.loadImage(s.media_videos.get(0).src,//
							holder.imgAttachment, null,//
							R.drawable.bz_pixel100, false);//
					
					holder.imgAttachment.setVisibility(View.VISIBLE);
					
	
					holder.tvAttachmentHeader.setText(s.getAttachmentHeaderVideo());
					holder.tvAttachmentDesc.setText(s.getAttachmentDescription());
				} else if(!s.attachment_href.equals("")) {
					if(!s.layout_name.equals("PHOTO")) {
						holder.layoutAttach.setVisibility(View.VISIBLE);
						tagAttachment.url = s.attachment_href;
						
						String image_url = "";
						if ((tagAttachment.url.indexOf("api.buzzebees.com/og/campaign/") >= 0) || (tagAttachment.url.indexOf(".cloudapp.net/og/campaign/") >= 0)
								|| (tagAttachment.url.indexOf("api.buzzebees.com/og/campaign_ads/") >= 0) || (tagAttachment.url.indexOf(".cloudapp.net/og/campaign_ads/") >= 0)){
							image_url = tagAttachment.url.replace("/og/", "/api/")+"/picture";
							//With a query string, the picture segment goes before the "?"
							if(tagAttachment.url.indexOf("?") > 0) {
								image_url = tagAttachment.url.replace("/og/", "/api/");
								image_url = image_url.replace("?", "/picture?");
							}
							
							mImageFetcher.loadImage(image_url,//
									holder.imgAttachment, null,//
									R.drawable.bz_pixel100, false);//
							
							holder.imgAttachment.setVisibility(View.VISIBLE);
						} else {
							// Hrefs that are not campaign URLs show header and description without
							// an image.
							holder.imgAttachment.setVisibility(View.GONE);
						}
						
						holder.tvAttachmentHeader.setText(s.getAttachmentHeader());
						holder.tvAttachmentDesc.setText(s.getAttachmentDescription());
					} else {
						holder.layoutAttach.setVisibility(View.GONE);
					}
				} else {
					holder.layoutAttach.setVisibility(View.GONE);
				}
	
				// Even after a branch above showed it, the attachment block is hidden when both
				// its header and its description are empty.
				if(holder.tvAttachmentHeader.getText().equals("") && holder.tvAttachmentDesc.getText().equals(""))
					holder.layoutAttach.setVisibility(View.GONE);
				
				// A click handler is attached only when a URL was found above.
				if(tagAttachment.url != null && !tagAttachment.url.equals("")) {
					holder.layoutAttach.setOnClickListener(//
							new OnClickListener() {
						@Override
						public void onClick(View v) {
							String strMethodName = "doGotoWebSiteByAttachment";
							try
							{
								String url = tagAttachment.url;
								String strCampaignID = "";								
								// "og/campaign/" cannot match a "og/campaign_ads/" URL because of
								// the slash, so the two branches never overlap. Type 1 opens the
								// review list with the key as a string. Other types parse it with
								// Integer.valueOf, and a non-numeric key throws into the catch
								// below.
								if((url.indexOf("api.buzzebees.com/og/campaign/") >= 0) || (url.indexOf(".cloudapp.net/og/campaign/") >= 0))
								{
									strCampaignID = BBUtil.GetKeyFromUrl(url);
									if(tagAttachment.type == 1) {
										Intent intent = new Intent(getActivity().getApplicationContext(), MarketReviewList2Activity.class);
										intent.putExtra("campaignID", strCampaignID);
										startActivity(intent);	
									} else {
										Intent intent=new Intent(getActivity().getApplicationContext(), MarketPlaceDetail2Activity.class);
										intent.putExtra("campaign_id", Integer.valueOf(strCampaignID));
										startActivity(intent);
									}
								} else if((url.indexOf("api.buzzebees.com/og/campaign_ads/") >= 0) || (url.indexOf(".cloudapp.net/og/campaign_ads/") >= 0))
								{
									strCampaignID = BBUtil.GetKeyFromUrl(url);
									if(tagAttachment.type == 1) {
										Intent intent = new Intent(getActivity().getApplicationContext(), MarketReviewList2Activity.class);
										intent.putExtra("campaignID", strCampaignID);
										startActivity(intent);	
									} else {
										Intent intent=new Intent(getActivity().getApplicationContext(), CampaignDetailAdActivity.class);
										intent.putExtra("campaign_id", Integer.valueOf(strCampaignID));
										startActivity(intent);
									}
								}
								else if((url.indexOf("api.buzzebees.com/og/badge/") >= 0) || (url.indexOf(".cloudapp.net/og/badge/") >= 0))
									BBUtil.GetKeyFromUrl(url);
								else if((url.indexOf("api.buzzebees.com/og/location/") >= 0) || (url.indexOf(".cloudapp.net/og/location/") >= 0))
									BBUtil.GetKeyFromUrl(url);
								else {
									// Any URL not matched above goes to a browser through
									// ACTION_VIEW. If no app handles it, the
									// ActivityNotFoundException is caught and logged.
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(browserIntent);
								}
							}catch(Exception ex)
							{LogUtil.LogI(TAG,"(Exception|"+strMethodName+"):"+ex.getMessage());}				
						}
					});
				}
	
				//Start Code for tagLike===================================================================
				
				holder.tvToolLikeNumber.setText(BBUtil.formatK(s.likes_count) + " "+getString(R.string.facebook_lable_like));
				// The like tools appear only when likes_can_like is set. The icon and label then
				// follow likes_user_likes.
				if(s.likes_can_like)
				{
					if(!s.likes_user_likes)
					{
						holder.iconToolLike.setVisibility(View.VISIBLE);
						holder.tvToolLikeNumber.setVisibility(View.VISIBLE);
						holder.layoutToolLike.setVisibility(View.VISIBLE);
						if(getActivity() != null)
							BBUtil.setImageResource(holder.iconToolLike, R.drawable.bz_detail_like, getActivity().getApplicationContext());
						holder.tvToolLike.setText(getString(R.string.facebook_lable_like));
					} else {
						holder.iconToolLike.setVisibility(View.VISIBLE);
						holder.tvToolLikeNumber.setVisibility(View.VISIBLE);						
						holder.layoutToolLike.setVisibility(View.VISIBLE);
						if(getActivity() != null)
							BBUtil.setImageResource(holder.iconToolLike, R.drawable.bz_detail_liked, getActivity().getApplicationContext());
						holder.tvToolLike.setText(getString(R.string.facebook_lable_unlike));
					}
				} else {
					holder.iconToolLike.setVisibility(View.GONE);
					holder.tvToolLikeNumber.setVisibility(View.GONE);					
					holder.layoutToolLike.setVisibility(View.GONE);
				}
				
				// A fresh TagLike is built per bind so doLike updates this row's current views.
				// Both like targets below share it.
				final TagLike tagLike = new TagLike();

				tagLike.queryStream = s;
				tagLike.layoutLike = holder.layoutToolLike;
				tagLike.pbImgLike = holder.progressBarToolLike;
				tagLike.pbImgLike2 = holder.progressIconToolLike;
				tagLike.imgLike = holder.iconToolLike;
				tagLike.tvLike = holder.tvToolLikeNumber;
				tagLike.tvToolLike = holder.tvToolLike;
				tagLike.iconToolLike = holder.iconToolLike;
				tagLike.tvToolLikeNumber = holder.tvToolLikeNumber;
			
				holder.layoutToolLike.setOnClickListener(//
						new OnClickListener() {
							public void onClick(View v) {
								doLike(tagLike);
							}
				});
				
				holder.layoutIconToolLike.setOnClickListener(//
						new OnClickListener() {
							public void onClick(View v) {
								doLike(tagLike);
							}
				});
				//End Code for tagLike===================================================================
				
				//Start Code for Comment===================================================================
				if(s.comments_can_post)
				{
					holder.layoutToolComment.setVisibility(View.VISIBLE);
					holder.layoutIconToolComment.setVisibility(View.VISIBLE);
					
					holder.tvToolCommentNumber.setText(BBUtil.formatK(s.comments_count) + " "+getString(R.string.facebook_lable_comment));
					holder.layoutToolComment.setOnClickListener(//
							new OnClickListener() {
								public void onClick(View v) {
									String strMethodName = "doComment";
									try
									{
										// The first page is seeded only when no comments are
										// loaded yet but the post reports some. This points the
										// dialog at the Graph comments endpoint with the user's
										// token. Once comments exist, the existing paging URL is
										// kept.
										if((s.comments.size() == 0) & s.comments_count > 0) {
											s.comments_url_nav.url_next = "https://graph.facebook.com/"+s.post_id
													+"/comments?fields=id,from,message,can_remove,created_time,like_count,user_likes,attachment"
													+"&access_token="+LibUserLogin.GetTokenFacebook(getActivity());
										}
										DialogComment.showDialogComment(
												s.post_id, 
												s.actor_id,
												s.comments,
												s.comments_url_nav,
												mImageFetcher,
												mHandler,
												getActivity());
									}catch(Exception ex)
									{LogUtil.LogI(TAG,"(Exception|"+strMethodName+"):"+ex.getMessage());}
								}
							});
					holder.layoutIconToolComment.setOnClickListener(//
							new OnClickListener() {
								public void onClick(View v) {
									String strMethodName = "doComment";
									try
									{
										if((s.comments.size() == 0) & s.comments_count > 0) {
											s.comments_url_nav.url_next = "https://graph.facebook.com/"+s.post_id
													+"/comments?fields=id,from,message,can_remove,created_time,like_count,user_likes,attachment"
													+"&access_token="+LibUserLogin.GetTokenFacebook(getActivity());
										}
										DialogComment.showDialogComment(
												s.post_id, 
												s.actor_id,
												s.comments,
												s.comments_url_nav,
												mImageFetcher,
												mHandler,
												getActivity());
									}catch(Exception ex)
									{LogUtil.LogI(TAG,"(Exception|"+strMethodName+"):"+ex.getMessage());}
								}
							});
				} else {
					holder.layoutToolComment.setVisibility(View.GONE);
					holder.layoutIconToolComment.setVisibility(View.GONE);
				}
				//End Code for Comment===================================================================

				//Start Code for Share===================================================================
				//Own posts cannot be shared
				boolean canShare = true;
				if(s.actor_id.equals(LibUserLogin.GetFacebookUID(getActivity().getApplicationContext()))) {
					canShare = false;
				}
				
				if(canShare) {
					holder.iconToolShare.setVisibility(View.VISIBLE);
					if(getActivity() != null)
						BBUtil.setImageResource(holder.iconToolShare, R.drawable.bz_detail_share, getActivity().getApplicationContext());
					holder.layoutToolShare.setVisibility(View.VISIBLE);
					
					holder.layoutToolShare.setOnClickListener(//
							new OnClickListener() {
								public void onClick(View v) {
									doShare(s);
								}
							});
				} else {
					holder.iconToolShare.setVisibility(View.VISIBLE);
					if(getActivity() != null)
						BBUtil.setImageResource(holder.iconToolShare, R.drawable.bz_detail_share, getActivity().getApplicationContext());
					// INVISIBLE rather than GONE keeps the share slot's space in the tool row. The
					// dot checks below also treat this as not visible.
					holder.layoutToolShare.setVisibility(View.INVISIBLE);
				}
				holder.imgMenu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doMenu(v, s);
					}
				});
				// Dot 1 separates like from comment and dot 2 separates comment from share. Both
				// depend on the visibilities set above, so these checks must run last.
				if(holder.layoutToolLike.getVisibility() == View.VISIBLE && holder.layoutToolComment.getVisibility() == View.VISIBLE) {
					holder.imgDot1.setVisibility(View.VISIBLE);
				} else {
					holder.imgDot1.setVisibility(View.GONE);
				}
				if(holder.layoutToolComment.getVisibility() == View.VISIBLE && holder.layoutToolShare.getVisibility() == View.VISIBLE) {
					holder.imgDot2.setVisibility(View.VISIBLE);
					holder.iconToolShare.setVisibility(View.VISIBLE);
				} else {
					holder.imgDot2.setVisibility(View.GONE);
					holder.iconToolShare.setVisibility(View.VISIBLE);
				}
				// Dot 1 also appears between like and share when comment is hidden.
				if(holder.layoutToolLike.getVisibility() == View.VISIBLE && holder.layoutToolShare.getVisibility() == View.VISIBLE) {
					holder.imgDot1.setVisibility(View.VISIBLE);
				}
				//End Code for Share===================================================================
			}
			return v;
			}
		}
	}
