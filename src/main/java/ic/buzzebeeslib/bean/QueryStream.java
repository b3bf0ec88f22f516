/*
 * Models one social-feed post built from JSON and turns its fields into display text. The
 * four-argument-less constructor reads a stream row (post_id, attachment, comment_info, likes and
 * so on) and ends by calling initialLayoutData, which picks layout_name and may start HTTP GETs to
 * graph.facebook.com. The inner handler classes write the fetched data back into this instance's
 * public fields, clear loading_more_instagram or loading_more_buzzebees, and set
 * LibConst.WALL_DATA_CHANGED so whatever watches that flag can redraw. The Graph-shaped
 * constructor reads id, from, attachments and summaries but never calls initialLayoutData, so its
 * layout_name stays empty. The getters branch on layout_name and on type 80 to pick header, status
 * and attachment text.
 */
package ic.buzzebeeslib.bean;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.StickerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryStream implements Serializable, Cloneable{
	/**
	 * Set to "PHOTO" or "STATUS" by initialLayoutData and changed later by
	 * GetInstagramObjectListener. getHeader and getStatus also test for "EVENT".
	 */
	public String layout_name = "";
	public QueryStream parent_stream = null;
	public ArrayList<QueryStream> child_stream = new ArrayList<QueryStream>();

	/**
	 * True while a Graph follow-up request started by initialLayoutData is pending. The listener
	 * chain resets it once that request finishes or fails.
	 */
	public boolean loading_more_instagram = false;
	/**
	 * True while a Graph lookup for a non-Instagram post is pending. When a campaign request
	 * follows, only GetBuzzebeesCampaignListener clears it.
	 */
	public boolean loading_more_buzzebees = false;
	public boolean isObject=false;
	
	public int post_async_status = 0;
	public String post_async_id = "";
	public String post_async_desc = "";
	public String post_async_photo = "";
	
	public String post_id = "";					
	/**
	 * Read as a long from the stream row. The Graph constructor converts a date string with
	 * BBUtil.CTypeDateTimeToLong instead. getUpdateTimeHuman formats it through
	 * BBUtil.CDateToTime.
	 */
	public long updated_time;				
	public long created_time;				
	public String parent_post_id = "";		
	public String viewer_id = "";
	public String app_id = "";
	public String source_id = "";
	public String filter_key = "";
	public String attribution = "";
	public String actor_id = "";
	public String target_id = "";
	public String message = "";
    public String action_links_text = "";
    public String action_links_href = "";
    public String action_links_href_eventid = "";
	/**
	 * Filled by the stream constructor according to each media item's type. Items that are not
	 * "photo", "video" or "link" are dropped.
	 */
	public ArrayList<QueryStreamMedia> media_photos = new ArrayList<QueryStreamMedia>();	
	public ArrayList<QueryStreamMedia> media_videos = new ArrayList<QueryStreamMedia>();
	public ArrayList<QueryStreamMedia> media_links = new ArrayList<QueryStreamMedia>();
	public String attachment_name = "";
	public String attachment_href = "";
	public String attachment_caption = "";
	public String attachment_description = "";			
	public String attachment_icon = "";					
	public String attachment_fb_object_type = "";
	public String attachment_fb_object_id = "";
	public String attachment_properties_text = "";
	public String attachment_image_src_buzzebees = "";
	public String impressions = "";
	/**
	 * Set from comment_info.comment_count, or from comments.summary.total_count in the Graph
	 * constructor.
	 */
	public int comments_count;				
	public boolean comments_can_remove;
	public boolean comments_can_post;		
	public ArrayList<QueryStreamComment> comments = new ArrayList<QueryStreamComment>();
	public UrlNav comments_url_nav = new UrlNav();
	public String likes_href = "";
	public int likes_count;
	public boolean likes_user_likes;
	public boolean likes_can_like;
	public String place = "";
	public String permalink = "";
	public String xid = "";
	public String description = "";
	/**
	 * Numeric post type. getHeader and getStatus treat 80 as a shared link. initialLayoutData can
	 * turn a 257 into a PHOTO layout.
	 */
	public int type;
	public ArrayList<DescriptionTag> description_tags = new ArrayList<DescriptionTag>();
	public ArrayList<QueryStreamWith> with_tags = new ArrayList<QueryStreamWith>();
	public String type_graph = "";		//Note: this variable for graph.facebook.com
	
	public String event_eid = "";					
	public String event_name = "";					
	public String event_pic_small = "";				
	public String event_pic_big = "";				
	public String event_pic_square = "";			
	public String event_pic = "";					
	public String event_host = "";					
	public String event_description = "";			
	/**
	 * Epoch seconds: the formatters multiply by 1000 for Date, and 0 means "not set".
	 */
	public long event_start_time_long;
	public long event_end_time_long;
	public boolean event_hide_guest_list;
	public String event_creator = "";				
	public String event_location = "";				
	/**
	 * Date strings parsed by BBUtil. Unlike most String fields these have no initializer, so they
	 * start as null.
	 */
	public String event_start_time;					
	public String event_end_time;					
	public String event_timezone = "";
	/**
	 * Epoch seconds, multiplied by 1000 in getEventUpdateTimeHuman.
	 */
	public long event_update_time;
	public String event_privacy = "";				
	public boolean event_can_invite_friends;
	public String event_member_your_rsvp_status = "";	
	public int event_attending_count;
	public int event_unsure_count;
	public int event_declined_count;
	public int event_not_replied_count;
	
	public String source_name = "";			
	public String source_type = "";			
	public String actor_name = "";			
	public String actor_type = "";			
	public String place_name = "";
	public String text_show_all = "";
	public String text_show_trim = "";		
	/**
	 * Built only by initialStatusTrail. isStatusValid reads it.
	 */
	public String text_show_trail = "";	
	/**
	 * When non-empty, this overrides the time computed from updated_time in getUpdateTimeHuman.
	 * created_time_string does the same for getCreateTimeHuman.
	 */
	public String updated_time_string = "";
	public String created_time_string = "";
	
	public int media_photos_selected_index = 0;
	public boolean is_text_show_all = false;
	
	/**
	 * Set by GetBuzzebeesFacebookListener: 1 for a campaign buzz, 2 for a location buzz, 4 for a
	 * badge buzz, 3 for anything else. It stays 0 when no lookup ran.
	 */
	public int buzzebees_type;
	
	public QueryStream() {}
	
	/**
	 * Each optional nested section is parsed in its own try block. A missing or malformed section
	 * leaves that section's defaults and lets later sections still be read. The call to
	 * initialLayoutData at the end can start network requests using pTokenFacebook.
	 */
	public QueryStream(JSONObject response, String pTokenFacebook, String logic_facebook_photo_url){
		this.post_id = JsonUtil.getString(response, "post_id");
		this.parent_post_id = JsonUtil.getString(response, "parent_post_id");		
		this.app_id = JsonUtil.getString(response, "app_id");
		this.source_id = JsonUtil.getString(response, "source_id");
		this.updated_time = JsonUtil.getLong(response, "updated_time");				
		this.created_time = JsonUtil.getLong(response, "created_time");				
		this.actor_id = JsonUtil.getString(response, "actor_id");
		this.message = JsonUtil.getString(response, "message");
		this.place = JsonUtil.getString(response, "place");
		this.permalink = JsonUtil.getString(response, "permalink");
		this.description = JsonUtil.getString(response, "description");
		try {
			// org.json getJSONArray throws JSONException when the key is absent, so a row without
			// action_links skips straight to the attachment section.
			JSONArray jsonActionLinks = response.getJSONArray("action_links");
			// Only the first action link is used
			for(int i = 0; i < jsonActionLinks.length(); i++) {
				JSONObject jsonActionLink = jsonActionLinks.getJSONObject(i);
				this.action_links_text = JsonUtil.getString(jsonActionLink, "text");
				this.action_links_href = JsonUtil.getString(jsonActionLink, "href");
				if (this.action_links_href.toLowerCase().startsWith("/events/")) {
					// Example: href "/Events/12345/" becomes "/events/12345/" in lower case.
					// Removing "/events/" leaves "12345/", and removing every "/" leaves "12345".
					this.action_links_href_eventid = this.action_links_href.toLowerCase().replace("/events/", "").replace("/", "");
				}
				break;
			}
		} catch(JSONException e) {}
		try {
            // Becomes true once the attachment is recognised as a sticker. After that the post's
            // own message moves to description, the sticker text becomes message, and the
            // attachment_* fields below stay empty.
            boolean notOnlyHaveSticker = false;

			JSONObject jsonAttachment = response.getJSONObject("attachment");
			JSONArray jsonMedias = jsonAttachment.getJSONArray("media");
			// The lists are replaced only when attachment.media exists. Otherwise they keep their
			// field initializers.
			media_photos = new ArrayList<QueryStreamMedia>();
			media_videos = new ArrayList<QueryStreamMedia>();
			media_links  = new ArrayList<QueryStreamMedia>();
			for (int i = 0;i < jsonMedias.length(); i++) {
				JSONObject jsonMedia = jsonMedias.getJSONObject(i); 
				QueryStreamMedia media = new QueryStreamMedia(jsonMedia, logic_facebook_photo_url);
				if (media.type.equals("photo")) media_photos.add(media);
				else if (media.type.equals("video")) media_videos.add(media);
				else if (media.type.equals("link")){
					// A link whose attachment description is a known sticker is shown as that sticker text
					String stickerTxt = JsonUtil.getString(jsonAttachment, "description");
					// The attachment's description text is the lookup key into the sticker map. A
					// link whose description is a sticker is not added to media_links.
					if(StickerUtil.STICKERS_MAPPING(null).get(stickerTxt) != null){
						notOnlyHaveSticker = true;
                        this.description = this.message;
                        this.message = stickerTxt;
					} else media_links.add(media);
				}
			}
            // A second check covers attachments with no link media whose description is still a
            // sticker key. The flag keeps the swap from running a second time.
            if(!notOnlyHaveSticker){
                String stickerTxt = JsonUtil.getString(jsonAttachment, "description");

                Sticker stk = StickerUtil.STICKERS_MAPPING(null).get(stickerTxt);
                if(stk != null){
                    notOnlyHaveSticker = true;
                    this.description = this.message;
                    this.message = stickerTxt;
                }
            }
			if(!notOnlyHaveSticker){
				this.attachment_name = JsonUtil.getString(jsonAttachment, "name");
				this.attachment_href = JsonUtil.getString(jsonAttachment, "href");
				this.attachment_caption = JsonUtil.getString(jsonAttachment, "caption");
				this.attachment_description = JsonUtil.getString(jsonAttachment, "description");
				this.attachment_icon = JsonUtil.getString(jsonAttachment, "icon");
				this.attachment_fb_object_type = JsonUtil.getString(jsonAttachment, "fb_object_type");
				this.attachment_fb_object_id = JsonUtil.getString(jsonAttachment, "fb_object_id");
	
				// A missing properties array throws here after the attachment fields above are
				// already set. Only the first property's text is kept.
				JSONArray jsonProperties = jsonAttachment.getJSONArray("properties");
				if(jsonProperties.length()>0){
					JSONObject jsonProperty = jsonProperties.getJSONObject(0);
					this.attachment_properties_text = JsonUtil.getString(jsonProperty, "text");
				}
			}
		} catch(JSONException e) {}
		try {
			JSONObject jsonCommentInfo = response.getJSONObject("comment_info");
			this.comments_can_remove =  JsonUtil.getBoolean(jsonCommentInfo, "can_comment");
			this.comments_can_post =  JsonUtil.getBoolean(jsonCommentInfo, "can_comment");
			this.comments_count = JsonUtil.getInt(jsonCommentInfo, "comment_count");
		} catch(JSONException e) {}
		try {
			JSONObject jsonLikes = response.getJSONObject("likes");
			this.likes_href = JsonUtil.getString(jsonLikes, "href");
			this.likes_count = JsonUtil.getInt(jsonLikes, "count");
			this.likes_user_likes = JsonUtil.getBoolean(jsonLikes, "user_likes");
			this.likes_can_like = JsonUtil.getBoolean(jsonLikes, "can_like");
		} catch(JSONException e) {}
		try {
			// Each key maps to an array, and only its first element becomes a DescriptionTag. The
			// inner try drops a malformed entry without losing the rest. The order follows keys()
			// iteration.
			JSONObject jsonDescriptionTags = response.getJSONObject("description_tags");
			Iterator<String> iter = jsonDescriptionTags.keys();
			this.description_tags = new ArrayList<DescriptionTag>();
			while (iter.hasNext()) {
				try {
					String key = iter.next();
					JSONArray jsonTags = jsonDescriptionTags.getJSONArray(key);		
					DescriptionTag tag = new DescriptionTag();
					tag.id = JsonUtil.getString(jsonTags.getJSONObject(0), "id");	
					tag.name = JsonUtil.getString(jsonTags.getJSONObject(0), "name");
					tag.offset = JsonUtil.getInt(jsonTags.getJSONObject(0), "offset");
					tag.length = JsonUtil.getInt(jsonTags.getJSONObject(0), "length");
					tag.type = JsonUtil.getString(jsonTags.getJSONObject(0), "type");
					this.description_tags.add(tag);
				} catch (Exception e) {}
			}
		} catch(JSONException e) {}
		try {
			// Each element is read as a string and handed to QueryStreamWith.
			JSONArray jsonWithTags = response.getJSONArray("with_tags");
			this.with_tags = new ArrayList<QueryStreamWith>();
			for (int i = 0;i < jsonWithTags.length(); i++) {
				QueryStreamWith tag = new QueryStreamWith(jsonWithTags.getString(i)); 
				this.with_tags.add(tag);
			}
		} catch(JSONException e) {}
		// type is read last because initialLayoutData needs it together with media_photos,
		// media_links, post_id, app_id and permalink, all of which are set above.
		this.type = JsonUtil.getInt(response, "type");
		
		initialLayoutData(pTokenFacebook);
	}

	@SuppressWarnings("unused")
	public QueryStream(JSONObject response, String pTokenFacebook, String logic_facebook_photo_url, boolean is_graph){
		this.post_id = JsonUtil.getString(response, "id");
		// Graph times arrive as date strings and are converted to the same long form the stream
		// constructor reads directly.
		this.updated_time = BBUtil.CTypeDateTimeToLong(JsonUtil.getString(response, "updated_time"));				
		this.created_time = BBUtil.CTypeDateTimeToLong(JsonUtil.getString(response, "created_time"));	
		this.message = JsonUtil.getString(response, "message");
		this.description = JsonUtil.getString(response, "description");
		this.permalink = JsonUtil.getString(response, "link");
		this.type_graph = JsonUtil.getString(response, "type");
		
		try {
			// Both source and actor come from "from", so actor_id equals source_id.
			// initialStatusTrail then adds no "on ...'s timeline" suffix.
			JSONObject json_from = response.getJSONObject("from");
			this.source_id = JsonUtil.getString(json_from, "id");
			this.source_name = JsonUtil.getString(json_from, "name");
			this.actor_id = JsonUtil.getString(json_from, "id");
			this.actor_name = JsonUtil.getString(json_from, "name");
		} catch(Exception e) {}
		
		try {
			JSONObject json_place = response.getJSONObject("place");
			this.place = JsonUtil.getString(json_place, "name");
		} catch(Exception e){}

		try {
			this.media_photos = new ArrayList<QueryStreamMedia>();
			this.media_videos = new ArrayList<QueryStreamMedia>();
			this.media_links  = new ArrayList<QueryStreamMedia>();
			// full_picture gives a single fallback photo. It is discarded when attachments.data
			// has items.
			String full_picture_url = JsonUtil.getString(response, "full_picture");
			if(!full_picture_url.equals("")){
				QueryStreamMedia media = new QueryStreamMedia();
				media.photo_images_src = JsonUtil.getString(response, "full_picture");
				
				this.media_photos.add(media);
			}
			JSONObject json_attachments = response.getJSONObject("attachments");
			JSONArray json_attachments_data = json_attachments.getJSONArray("data");
			
			// Later sources take precedence. Non-empty attachments.data replaces the full_picture
			// list, and non-empty subattachments of the first data item replace it again. If the
			// first item has no subattachments, the throw lands in the outer catch and the
			// top-level list is kept.
			if(json_attachments_data.length() > 0){
				this.media_photos = new ArrayList<QueryStreamMedia>();
				for (int i = 0; i < json_attachments_data.length(); i++){
					try {
						// An item without media.image is skipped by the inner catch. An item that
						// has an image but no target is still added, only without photo_fbid being
						// set.
						JSONObject json_attachments_data_media_image = json_attachments_data.getJSONObject(i).getJSONObject("media").getJSONObject("image");			
						QueryStreamMedia media = new QueryStreamMedia();
						media.photo_images_src = JsonUtil.getString(json_attachments_data_media_image, "src");
						media.photo_images_width = JsonUtil.getInt(json_attachments_data_media_image, "width");
						media.photo_images_height = JsonUtil.getInt(json_attachments_data_media_image, "height");
						this.media_photos.add(media);
						
						JSONObject json_attachments_data_target = json_attachments_data.getJSONObject(i).getJSONObject("target");
						media.photo_fbid = JsonUtil.getString(json_attachments_data_target, "id");
					} catch (Exception e){}
				}
				
				// Only the first data item's subattachments are examined, and a non-empty array
				// replaces every photo collected in the loop above.
				json_attachments_data = json_attachments.getJSONArray("data").getJSONObject(0).getJSONObject("subattachments").getJSONArray("data");
				if(json_attachments_data.length() > 0){
					this.media_photos = new ArrayList<QueryStreamMedia>();
					for (int i = 0; i < json_attachments_data.length(); i++){
						try {
							JSONObject json_attachments_data_media_image = json_attachments_data.getJSONObject(i).getJSONObject("media").getJSONObject("image");			
							QueryStreamMedia media = new QueryStreamMedia();
							media.photo_images_src = JsonUtil.getString(json_attachments_data_media_image, "src");
							media.photo_images_width = JsonUtil.getInt(json_attachments_data_media_image, "width");
							media.photo_images_height = JsonUtil.getInt(json_attachments_data_media_image, "height");
							this.media_photos.add(media);
							
							JSONObject json_attachments_data_target = json_attachments_data.getJSONObject(i).getJSONObject("target");
							media.photo_fbid = JsonUtil.getString(json_attachments_data_target, "id");
						} catch (Exception e){}
					}
				}
			}else{
				// Same subattachment parsing as above, run when attachments.data is empty.
				json_attachments_data = json_attachments.getJSONArray("data").getJSONObject(0).getJSONObject("subattachments").getJSONArray("data");			
				if(json_attachments_data.length() > 0){
					this.media_photos = new ArrayList<QueryStreamMedia>();
					for (int i = 0; i < json_attachments_data.length(); i++){
						try {
							JSONObject json_attachments_data_media_image = json_attachments_data.getJSONObject(i).getJSONObject("media").getJSONObject("image");			
							QueryStreamMedia media = new QueryStreamMedia();
							media.photo_images_src = JsonUtil.getString(json_attachments_data_media_image, "src");
							media.photo_images_width = JsonUtil.getInt(json_attachments_data_media_image, "width");
							media.photo_images_height = JsonUtil.getInt(json_attachments_data_media_image, "height");
							this.media_photos.add(media);
							
							JSONObject json_attachments_data_target = json_attachments_data.getJSONObject(i).getJSONObject("target");
							media.photo_fbid = JsonUtil.getString(json_attachments_data_target, "id");
						} catch (Exception e){}
					}
				}
			}
		} catch(Exception e){}
		
		try {
			// Graph summaries carry no permission flags, so posting and removing comments are both
			// assumed allowed whenever the summary is present.
			JSONObject jsonCommentSummary = response.getJSONObject("comments").getJSONObject("summary");
			this.comments_can_remove =  true;
			this.comments_can_post =  true;
			this.comments_count = JsonUtil.getInt(jsonCommentSummary, "total_count");
		} catch(JSONException e) {
		}
		
		try {
			// Only the total is available from the summary. user_likes is forced to false and
			// can_like to true.
			JSONObject jsonLikesSummary = response.getJSONObject("likes").getJSONObject("summary");
			this.likes_href = "";
			this.likes_count = JsonUtil.getInt(jsonLikesSummary, "total_count");
			this.likes_user_likes = false;
			this.likes_can_like = true;
		} catch(JSONException e){}
		
	}
    /**
     * Object.clone copies field references, so a clone shares the media, comment and tag lists
     * with the original.
     */
    public Object clone() throws CloneNotSupportedException {  
        return super.clone();  
    }
	
	/**
	 * The current time is formatted and parsed back at second precision. The result is true when
	 * BBUtil.daysBetweenDates(start, now) is at least 0. Any exception, such as an unparsable
	 * event_start_time, is logged and yields false.
	 */
	public boolean IsEventInSchedule() {
		boolean result = false;
		try {
			String strCurrentDate=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
			
	        SimpleDateFormat dateFormatCurrentDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	        Date objCurrentDate = dateFormatCurrentDate.parse(strCurrentDate);
	        
	        if (this.get_event_start_date_timeHuman()!="") {
	        	if (objCurrentDate!=null) {
	        		if (BBUtil.daysBetweenDates(this.get_event_start_timeDate(), objCurrentDate)>=0) {
	        			result=true;
	        		}
	        	}
	        }
		} catch (Exception e) {
			LogUtil.LogI("MyLog", "(Exception|IsEventInSchedule):" + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns "" when the timestamp is 0. Otherwise it formats the shifted seconds, multiplied by
	 * 1000, in the device's default time zone.
	 */
	public String get_event_start_time_long_timeHuman() {
		String strResult = "";
		if (this.event_start_time_long != 0) {
			long timeLongGMT7 = this.event_start_time_long - 50400;//Shift back 14 hours (50400 seconds)
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
			strResult = dateFormat.format(new Date(timeLongGMT7 * 1000)); 
		}
		return strResult;
	}
	
	public String get_event_end_time_long_timeHuman() {
		String strResult = "";
		if (this.event_end_time_long != 0) {
			long timeLongGMT7 = this.event_end_time_long - 50400;//Shift back 14 hours (50400 seconds)
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
			strResult = dateFormat.format(new Date(timeLongGMT7 * 1000)); 
		}
		return strResult;
	}	
	
	/**
	 * Converts the event_start_time string into the "dd MMM yyyy HH:mm" form with
	 * BBUtil.CtypeDateStringToString. IsEventInSchedule uses it only to check that a start time
	 * exists.
	 */
	public String get_event_start_date_timeHuman() {
		String strResult = BBUtil.CtypeDateStringToString(event_start_time, "", "dd MMM yyyy HH:mm");
		return strResult;
	}
	
	public String get_event_end_date_timeHuman() {
		String strResult = BBUtil.CtypeDateStringToString(event_end_time, "", "dd MMM yyyy HH:mm");
		return strResult;
	}	

	/**
	 * Parses the raw event_start_time string with BBUtil. IsEventInSchedule compares this Date
	 * against the current time.
	 */
	public Date get_event_start_timeDate() {
		Date dateResult = BBUtil.GetDateFromString(event_start_time);
		return dateResult;
	}
	
	/**
	 * A preset updated_time_string wins. Otherwise the long timestamp is formatted through
	 * BBUtil.CDateToTime with the given Context.
	 */
	public String getUpdateTimeHuman(Context appContext) {
		String result = "";
		if (this.updated_time_string.equals("")) {
			result = BBUtil.CDateToTime(this.updated_time, appContext);
		} else {
			result = this.updated_time_string;
		}
		return result;
	}
	
	public String getCreateTimeHuman(Context appContext) {
		String result = "";
		if (this.created_time_string.equals("")) {
			result = BBUtil.CDateToTime(this.created_time, appContext);
		} else {
			result = this.created_time_string;
		}
		return result;
	}	
	
	/**
	 * Both parts use "yyyy-MM-dd HH:mm", so the first 10 characters are the date. Start
	 * "YYYY-MM-DD 10:00" and end "YYYY-MM-DD 12:00" on the same date give "YYYY-MM-DD 10:00 -
	 * 12:00". Different dates join both full strings with CRLF. A part shorter than 10 characters
	 * makes substring throw, and the catch falls back to the CRLF join.
	 */
	public String getEventStartEndTimeHuman() {
		String strResult = getEventStartTimeHuman();
		String strEndTime = getEventEndTimeHuman();
		try {
			String strDateStart = strResult.substring(0, 10);
			String strDateEnd = strEndTime.substring(0, 10);
			if (strDateStart.equals(strDateEnd)) {
				strResult = strResult + " - " + strEndTime.substring(11);	
			} else {
				strResult = strResult + "\r\n" + strEndTime;
			}
		} catch (Exception e) {
			strResult = strResult + "\r\n" + strEndTime;
		}
		return strResult;
	}

	public String getEventStartTimeHuman() {
		return BBUtil.CtypeDateStringToString(event_start_time, "", "yyyy-MM-dd HH:mm");
	}	
	
	public String getEventEndTimeHuman() {
		return BBUtil.CtypeDateStringToString(event_end_time, "", "yyyy-MM-dd HH:mm");
	}

	/**
	 * event_update_time is in seconds. A value of 0 formats as the epoch start in the default time
	 * zone.
	 */
	public String getEventUpdateTimeHuman() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		String result = dateFormat.format(new Date(event_update_time * 1000)); 
		return result;
	}
	
	/**
	 * Picks the header line from the layout. PHOTO with type 80 gives the description (or "share a
	 * link.") plus the attachment href on the next line. PHOTO otherwise gives the first photo's
	 * alt, then message, then description. EVENT gives event_name. A type-80 post in another
	 * layout gives the PHOTO type-80 text. Every other case gives "".
	 */
	public String getHeader(){
		String strResult = "";
		if (this.layout_name.equals("PHOTO")) {
			// type 80: shared link
			if (this.type == 80) {
				if (!this.description.equals("")) {
					strResult = this.description;
				} else {
					strResult = "share a link.";
				}
				if (!this.attachment_href.equals("")) {
					if (!strResult.equals("")) {
						strResult = strResult + "\r\n" + this.attachment_href;	
					} else {
						strResult = strResult + this.attachment_href;	
					}
				}
			} else {
                // This branch reads the first photo, so a PHOTO layout must have a non-empty
                // media_photos list.
                if (!this.media_photos.get(0).alt.equals("")) {
                    strResult = this.media_photos.get(0).alt;
                } else if (!this.message.equals("")) {
                    strResult = this.message;
                } else if (!this.description.equals("")) {
                    strResult = this.description;
                } else {
                    strResult = "";
                }
			}
		} else if (this.layout_name.equals("EVENT")) {
			strResult = this.event_name;
		} else if (this.type == 80) {
			if (!this.description.equals("")) {
				strResult = this.description;
			} else {
				strResult = "share a link.";
			}
			if (!this.attachment_href.equals("")) {
				strResult = strResult + "\r\n" + this.attachment_href;	
			}
		} else {
			strResult = "";
		}
		return strResult;
	}
	
	/**
	 * Both PHOTO branches build the same text: the attachment name followed by CRLF, then the
	 * caption or, if that is empty, the description. A type-80 post in another layout joins name
	 * and caption without the description. Every other layout except EVENT falls back to message,
	 * then description.
	 */
	public String getStatus(){
		String strResult = "";
		if (this.layout_name.equals("PHOTO")) {
			if (this.type == 80) {
				if (!this.attachment_name.equals("")) {
					strResult = this.attachment_name + "\r\n";
				} 
				if (!this.attachment_caption.equals("")) {
					strResult = strResult + this.attachment_caption;
				} else {
					if (!this.attachment_description.equals("")) {
						strResult = strResult + this.attachment_description;
					}				
				}
			} else {
				if (!this.attachment_name.equals("")) {
					strResult = this.attachment_name + "\r\n";
				} 
				if (!this.attachment_caption.equals("")) {
					strResult = strResult + this.attachment_caption;
				} else {
					if (!this.attachment_description.equals("")) {
						strResult = strResult + this.attachment_description;
					}				
				}
			}
		} else if (this.layout_name.equals("EVENT")) {
			strResult = this.event_description;
		} else if (this.type == 80) {
			if (!this.attachment_name.equals("")) {
				strResult = this.attachment_name;
			} 
			if (!this.attachment_caption.equals("")) {
				if (!strResult.equals("")) {
					strResult = strResult + "\r\n" + this.attachment_caption;	
				} else {
					strResult = strResult + this.attachment_caption;
				}
			}
		} else {
			if (!this.message.equals("")) {
				strResult = this.message;
			} else if (!this.description.equals("")) {
				strResult = this.description;
			} else {
				strResult = "";
			}
		}
		return strResult;		
	}
	
	/**
	 * Must be called explicitly, since neither constructor calls it. Its result decides whether
	 * isStatusValid counts a post with an empty message.
	 */
	public void initialStatusTrail(){
		String strResult = "";
		
		String strFeelingActivityAndTagPeople = "";
		// Tag names are joined with ", ": tags A and B give "A, B", and a single tag gets no
		// separator.
		for (int i=0;i<this.with_tags.size();i++){
			QueryStreamWith streamWith = this.with_tags.get(i);
			strFeelingActivityAndTagPeople += streamWith.name;
			if (i < this.with_tags.size() - 1) {
				strFeelingActivityAndTagPeople += ", ";
			}
		}
		
		strResult = strFeelingActivityAndTagPeople;
		// When a place name is set, the tag list is rebuilt behind the fixed prefix string as "
		// with <tags> at <place>", or only " at <place>" when there are no tags.
		if (!this.place_name.equals("")) {
			if (!strFeelingActivityAndTagPeople.equals("")) {
				strResult = " \u0e4f\u0e1f\u0e1d" + " with " + strFeelingActivityAndTagPeople + " at " + this.place_name;	
			}
			else{
				strResult = " \u0e4f\u0e1f\u0e1d" + " at " + this.place_name;
			}
		}
		// The suffix is added only when the post was made by someone other than the timeline owner
		// and that owner's name is known.
		if (!this.actor_id.equals(this.source_id)) {
			if (!this.source_name.equals("")) {
				strResult = strResult + " on " + this.source_name + "'s" +" timeline";	
			}
		}
		
		
		if (!strResult.equals("")) {
			this.text_show_trail = strResult;
		} else {
			this.text_show_trail = "";
		}
	}
	
	/**
	 * Valid when there is a message or a trail. The trail is empty until initialStatusTrail has
	 * run.
	 */
	public boolean isStatusValid(){
		if (!this.message.equals("") || !this.text_show_trail.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getAttachmentHeader(){
		String strResult = "";
		strResult = this.attachment_name;
		return strResult;
	}
	
	/**
	 * Falls back from the first link's alt to attachment_name and then to attachment_href. Returns
	 * "" when there is no link media.
	 */
	public String getAttachmentHeaderLink(){
		String strResult = "";
		if (this.media_links.size()>0) {
			if (!this.media_links.get(0).alt.equals("") ) {
				strResult = this.media_links.get(0).alt;
			} else if (!this.attachment_name.equals("")) {
				strResult = this.attachment_name;	
			} else {
				strResult = this.attachment_href;
			}	
		}
		return strResult;
	}	
	
	/**
	 * Uses the first video's alt or attachment_name. Returns "" when there is no video media.
	 */
	public String getAttachmentHeaderVideo(){
		String strResult = "";
		if (this.media_videos.size()>0) {
			if (!this.media_videos.get(0).alt.equals("") ) {
				strResult = this.media_videos.get(0).alt;
			} else {
				strResult = this.attachment_name;	
			}	
		}
		return strResult;
	}	
	
	/**
	 * Either field alone is returned as is. When both are set they are joined with CRLF, caption
	 * first.
	 */
	public String getAttachmentDescription(){
		String strResult = "";
		if (!this.attachment_caption.equals("")) {
			strResult = this.attachment_caption;
		} 
		if (!this.attachment_description.equals("")) {
			if (strResult.equals("")) {
				strResult = strResult + this.attachment_description;
			} else {
				strResult = strResult + "\r\n" + this.attachment_description;
			}				
		}
		return strResult;
	}		
	
	

	
	/**
	 * Starts from PHOTO when the first photo carries a photo_fbid, and from STATUS otherwise. It
	 * then decides whether a Graph follow-up is needed. layout_name is assigned only at the end,
	 * after any requests have been issued.
	 */
	private void initialLayoutData(String pTokenFacebook) {
		String local_layout_name = "";
		if (local_layout_name.equals("")) {
			if (this.media_photos.size() > 0) {
				if (!this.media_photos.get(0).photo_fbid.equals("")) {
					local_layout_name = "PHOTO";
				} else {
					local_layout_name = "STATUS";
				}
			} else {
				local_layout_name = "STATUS";
			}
		}
		if (local_layout_name.equals("")) {
			if (this.action_links_href.toLowerCase().startsWith("/events/")) {
				local_layout_name = "EVENT";
			} else {
				local_layout_name = "STATUS";
			}
		}
		if (local_layout_name.equals("STATUS")) {
			// A type-257 post with no photo takes its photo id from post_id. "123_456" yields a
			// synthetic photo with fbid "456" and a PHOTO layout. "1_2_3" splits into three parts
			// and stays STATUS.
			if (this.type == 257) {
				if (this.media_photos.size() > 0) {
					if (!this.media_photos.get(0).photo_fbid.equals("")) {
						local_layout_name = "PHOTO";
					}
				} else {
					String[] arr_temp = this.post_id.split("_");
					if (arr_temp.length == 2) {
						QueryStreamMedia media = new QueryStreamMedia();
						media.photo_fbid = arr_temp[1];
						media.type = "photo";
						this.media_photos.add(media);
						local_layout_name = "PHOTO";
					}
				}
				
			}
		}
		if (local_layout_name.equals("")) {
			local_layout_name = "STATUS";
		}
		
		// Posts from the Instagram apps or with incomplete links/photos load more data from the Graph API
		this.loading_more_instagram = false;
		// Posts from the two listed app ids are fetched only when their first link has no image
		// src. The first listener in the chain then resolves the linked object.
		if (this.app_id.equals("YOUR_INSTAGRAM_APP_ID") || this.app_id.equals("YOUR_INSTAGRAM_APP_ID_2")) {
			if (this.media_links.size()>0) {
				if (this.media_links.get(0).src.equals("")) {
					String[] arr_id = this.post_id.split("_");
					if (arr_id.length > 1) {
						this.loading_more_instagram = true;
						// The second segment of post_id is the object id sent to the Graph API.
						BuzzbeesRestClient.get("https://graph.facebook.com/" + arr_id[1] + "?access_token=" + pTokenFacebook, 
												null, new GetInstagramFacebookListener(pTokenFacebook));
					} else {
						this.loading_more_instagram = false;
					}
				}
			}
		} else {
			// For other apps, a lookup is made when link posts lack a permalink or a first-link
			// href, or when photo posts lack a permalink.
			this.loading_more_buzzebees = false;
			if (this.media_links.size()>0) {
				if ((this.permalink.equals("")) || (this.media_links.get(0).href.equals(""))) {
					String[] arr_id = this.post_id.split("_");
					if (arr_id.length > 1) {
						this.loading_more_buzzebees = true;
						BuzzbeesRestClient.get("https://graph.facebook.com/" + arr_id[1] + "?access_token=" + pTokenFacebook, 
								null, new GetBuzzebeesFacebookListener(pTokenFacebook));
					} else {
						this.loading_more_buzzebees = false;
					}
				} 
			} else if (this.media_photos.size()>0) {
				if (this.permalink.equals("")) {
					String[] arr_id = this.post_id.split("_");
					if (arr_id.length > 1) {
						this.loading_more_buzzebees = true;
						BuzzbeesRestClient.get("https://graph.facebook.com/" + arr_id[1] + "?access_token=" + pTokenFacebook, 
								null, new GetBuzzebeesFacebookListener(pTokenFacebook));
					} else {
						this.loading_more_buzzebees = false;
					}
				} 
			}
		}
		
		this.layout_name = local_layout_name;
	}
	
	/**
	 * First step of the Instagram chain. It reads data.object's id and type and issues a second
	 * GET handled by GetInstagramObjectListener. A non-200 code or a parse error clears
	 * loading_more_instagram without setting WALL_DATA_CHANGED.
	 */
	private class GetInstagramFacebookListener extends AsyncHttpResponseHandler {
		private String gTokenFacebook;
		public GetInstagramFacebookListener(String pTokenFacebook) {
			gTokenFacebook = pTokenFacebook;
		}
        @Override
        public void onSuccess(int pResponseCode, String pResponseText) {
        	LogUtil.LogI("MyLog", "(GetInstagramFacebookListener|onComplete)response={" + pResponseCode + "}:" + pResponseText);
   			if (pResponseCode == 200) {
        		try {
        			JSONObject dataJsonObject = new JSONObject(pResponseText);	
        			JSONObject objectJsonObject = dataJsonObject.getJSONObject("data").getJSONObject("object");
        			String id = JsonUtil.getString(objectJsonObject, "id");
      			   	String type = JsonUtil.getString(objectJsonObject, "type");
      			   	
      			   	BuzzbeesRestClient.get("https://graph.facebook.com/" + id + "?access_token=" + gTokenFacebook, 
							null, new GetInstagramObjectListener(type));
      			} catch (JSONException e) {
      				LogUtil.LogI("MyLog", "(JSONException|GetInstagramFacebookListener):" + e.getMessage());
      				loading_more_instagram = false;
      			}
   			} else {
   				loading_more_instagram = false;
   			}
        }
        
        @Override
        public void onFailure(Throwable e, String s) {
        	e.printStackTrace();
        	// -500 is never 200, so a transport failure takes the same path as a bad status code.
        	onSuccess(-500, s);
        }
    }
	
	/**
	 * Replaces media_links with a single link built from url, title and the first image's url, and
	 * stores description in attachment_description. It always clears loading_more_buzzebees and
	 * sets WALL_DATA_CHANGED, even after a failure or a parse error.
	 */
	private class GetBuzzebeesCampaignListener extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int pResponseCode, String pResponseText) {
        	LogUtil.LogI("MyLog", "(GetBuzzebeesCampaignListener|onComplete)response={" + pResponseCode + "}:" + pResponseText);
   			if (pResponseCode == 200) {
        		try {
        			JSONObject jsonObject = new JSONObject(pResponseText);
        			// The list is cleared before parsing, and the new media is added only at the
        			// end. A parse error between the two leaves media_links empty.
        			media_links.clear();
        			QueryStreamMedia media = new QueryStreamMedia();
        			media.href = JsonUtil.getString(jsonObject, "url");
        			media.alt = JsonUtil.getString(jsonObject, "title");
        			
        			attachment_description = JsonUtil.getString(jsonObject, "description");
        			
        			// optJSONArray returns null for a missing key instead of throwing, so a
        			// response without images still yields a link.
        			JSONArray jsonArrayImage = jsonObject.optJSONArray("image");
        			if (jsonArrayImage != null && jsonArrayImage.length() > 0) {
        				media.src = JsonUtil.getString(jsonArrayImage.getJSONObject(0), "url");
        			}
        			media_links.add(media);
      			} catch (JSONException e) {
      				LogUtil.LogI("MyLog", "(JSONException|GetBuzzebeesCampaignListener):" + e.getMessage());
      			}
   			}
    		loading_more_buzzebees = false;
    		LibConst.WALL_DATA_CHANGED = true;	
        }
        
        @Override
        public void onFailure(Throwable e, String s) {
        	e.printStackTrace();
        	onSuccess(-500, s);
        }
    }
	
	/**
	 * Copies likes from the response, overwrites post_id with the response id, and looks in "data"
	 * for a campaign, location or badge object. When one is found, a campaign request is fired and
	 * the loading flag stays set for GetBuzzebeesCampaignListener to clear. A missing "data"
	 * throws into the outer catch, which clears the flag and sets WALL_DATA_CHANGED.
	 */
	private class GetBuzzebeesFacebookListener extends AsyncHttpResponseHandler {
		private String gTokenFacebook;
		public GetBuzzebeesFacebookListener(String pTokenFacebook) {
			gTokenFacebook = pTokenFacebook;
		}
        @Override
        public void onSuccess(int pResponseCode, String pResponseText) {
        	LogUtil.LogI("MyLog", "(GetBuzzebeesFacebookListener|onComplete)response={" + pResponseCode + "}:" + pResponseText);
   			if (pResponseCode == 200) {
           		try {
           			JSONObject dataJsonObject = new JSONObject(pResponseText);
           			
           			try {
           				JSONObject jsonLikes = dataJsonObject.getJSONObject("likes");
           				likes_href = JsonUtil.getString(jsonLikes, "href");
           				likes_count = JsonUtil.getInt(jsonLikes, "count");
           				likes_user_likes = JsonUtil.getBoolean(jsonLikes, "user_likes");
           				likes_can_like = JsonUtil.getBoolean(jsonLikes, "can_like");
           			} catch(JSONException e) {}
           			
           			JSONObject objectJsonObject = dataJsonObject.getJSONObject("data");
           			post_id = JsonUtil.getString(dataJsonObject, "id");
           			JSONObject responseJsonObject = null;
           			try {responseJsonObject =objectJsonObject.getJSONObject("campaign");} catch(Exception e){}
           			try {responseJsonObject =objectJsonObject.getJSONObject("location");} catch(Exception e){}
           			if (responseJsonObject == null) {
           				try {responseJsonObject =objectJsonObject.getJSONObject("badge");} catch(Exception e){}
           			}
           			if (responseJsonObject!=null) {
           				String id = JsonUtil.getString(responseJsonObject, "id");
           				// The request goes out before "from" is read. If "from" is missing, the
           				// catch below still clears the flag while this request is pending.
           				BuzzbeesRestClient.get("https://graph.facebook.com/" + id + "?access_token=" + gTokenFacebook, 
    							null, new GetBuzzebeesCampaignListener());
	      			   	
	      			   	JSONObject fromJsonObject = dataJsonObject.getJSONObject("from");
	      			   	String from = JsonUtil.getString(fromJsonObject, "name");
	      			   	// Both type strings lose the "buzzebees:" prefix. For example, post type
	      			   	// "buzzebees:buzz" with object type "buzzebees:badge" and title T gives
	      			   	// "<from> buzz badge T" and buzzebees_type 4.
	      			   	String type = JsonUtil.getString(responseJsonObject, "type").replace("buzzebees:", "");
	      			   	String tes = JsonUtil.getString(dataJsonObject, "type").replace("buzzebees:", "");
	      			   	String buzz = JsonUtil.getString(responseJsonObject, "title");
	      			   		      			   	
	      			   	if ((tes.equals("buzz")) && (type.equals("campaign"))) {
		      			   	description = from + " reviewed" + " " + buzz + " on BuzzeBees";
		      			   	buzzebees_type = 1;
	      			   	   
	      			   } else if ((tes.equals("buzz")) && (type.equals("location"))) {
		      			   	description = from + " reviewed" + " " + buzz + " on BuzzeBees";
		      			   	buzzebees_type = 2;
	      			   } else if ((tes.equals("buzz")) && (type.equals("badge"))){
		      			   	description = from + " " + tes + " " + type + " " + buzz;
		      			   	buzzebees_type = 4;
	      			   } else {
		      			   	description = from + " " + tes + " " + type + " " + buzz;
		      			   	buzzebees_type = 3;
	      			   }
	      			}
	      			   
      			   	// The post's message is replaced by the response message whether or not an
      			   	// object was found.
      			   	message = JsonUtil.getString(dataJsonObject, "message");
      			   	
      			   	// Only the first image URL is kept. A missing image array is ignored.
      			   	try {
      			   		JSONArray json_images = dataJsonObject.getJSONArray("image");
      			   		if (json_images != null){
      			   			if (json_images.length() > 0) {
      			   				JSONObject json_image = json_images.getJSONObject(0);
      			   				String url = JsonUtil.getString(json_image, "url");
      			   				LogUtil.LogI("PONG", "url=" + url);
      			   				attachment_image_src_buzzebees = url;
      			   			}
      			   		}
      			   	} catch (Exception e) { }
      			   	// Finishes here only when no campaign request was started. Otherwise the
      			   	// campaign listener finishes the load.
      			   	if (responseJsonObject == null) {
      			   		loading_more_buzzebees = false;
      			   		LibConst.WALL_DATA_CHANGED = true;
      			   	}
      			} catch (JSONException e) {
      				LogUtil.LogI("MyLog", "(JSONException|GetBuzzebeesFacebookListener):" + e.getMessage());
      				loading_more_buzzebees = false;
      				LibConst.WALL_DATA_CHANGED = true;
      			}
   			} else {
   				loading_more_buzzebees = false;       				
   			}
        }
        
        @Override
        public void onFailure(Throwable e, String s) {
        	e.printStackTrace();
        	onSuccess(-500, s);
        }
    }
	
	/**
	 * Second step of the Instagram chain. gType is the object type read in the first step. A
	 * "website" becomes a link with title as message and a STATUS layout. Any other type becomes
	 * an entry appended to media_photos with src_instagram and a PHOTO layout. It always ends by
	 * clearing loading_more_instagram and setting WALL_DATA_CHANGED.
	 */
	private class GetInstagramObjectListener extends AsyncHttpResponseHandler {
		private String gType = "";
		
		public GetInstagramObjectListener(String pType) {
			gType = pType;
		}
        @Override
        public void onSuccess(int pResponseCode, String pResponseText) {
        	LogUtil.LogI("MyLog", "(GetInstagramPhotoListener|onComplete)response={" + pResponseCode + "}:" + pResponseText);
        	try {
        		if (pResponseCode == 200) {
	        		JSONObject dataJsonObject = new JSONObject(pResponseText);
	   				if (this.gType.equals("website")) {
	   					media_links.clear();
	   					
	   					QueryStreamMedia media = new QueryStreamMedia();
	   					
	   					media.href = JsonUtil.getString(dataJsonObject, "url");
	   					
	   					message = JsonUtil.getString(dataJsonObject, "title");
	   					media.alt = JsonUtil.getString(dataJsonObject, "description");	   					
	   					media.type = JsonUtil.getString(dataJsonObject, "type");
	   					
	   					// getJSONArray throws when "image" is absent. media_links has already been
	   					// cleared, so the list ends empty while message may already be updated.
	   					JSONArray jsonArrayImage = dataJsonObject.getJSONArray("image");
	    				if (jsonArrayImage.length() > 0) {
	    					media.src = JsonUtil.getString(jsonArrayImage.getJSONObject(0), "url");
	    				}
	    				
	    				media_links.add(media);
	    				layout_name = "STATUS";
	
	    			} else {
	    				// media_links is cleared here too, but the new entry is appended to
	    				// media_photos, so photos collected earlier stay in front of it.
	    				media_links.clear();
	    				
	    				QueryStreamMedia media = new QueryStreamMedia();
	    				
	    				media.href = JsonUtil.getString(dataJsonObject, "url");
	    				media.alt = JsonUtil.getString(dataJsonObject, "title");
	    				
	    				attachment_description = JsonUtil.getString(dataJsonObject, "description");
	    				
	    				description = JsonUtil.getString(dataJsonObject, "description");	    				
	   					
	    				JSONArray jsonArrayImage = dataJsonObject.getJSONArray("image");
	    				if (jsonArrayImage.length() > 0) {
	    					media.src_instagram = JsonUtil.getString(jsonArrayImage.getJSONObject(0), "url");
	    				}
	    					    				
	    				media_photos.add(media);
	    				layout_name = "PHOTO";
	    			}
        		}
     		} catch (Exception e) {
          		LogUtil.LogI("MyLog", "(Exception|GetInstagramPhotoListener):" + e.getMessage());
          	}
        	loading_more_instagram = false;
        	LibConst.WALL_DATA_CHANGED = true;
        }
        
        @Override
        public void onFailure(Throwable e, String s) {
        	e.printStackTrace();
        	onSuccess(-500, s);
        }
    }
}
