/*
 * Builds FQL query text for a multiquery endpoint by plain string concatenation. It covers stream
 * queries for a profile, a page or the news feed, windowed by time clauses and a row limit
 * supplied by the caller. It also covers lookups of profiles, cover photos, places, events and
 * event memberships by ID. Every argument is inserted verbatim, so callers must pass values
 * already written in FQL form, such as me(), a numeric ID, a comma-separated ID list, or a clause
 * that starts with AND. GET_FQL_StreamFromNotification turns a notification into a post_id or wall
 * filter by picking its href apart with substring positions.
 */
package com.ic.bzbs.aisprivilege.util;

import android.util.Log;

import com.ic.bzbs.aisprivilege.bean.FacebookNotification;

public class FQLUtil {
	
	/**
	 * Endpoint prefix; the query text is meant to follow queries=.
	 */
	public static String URL_API_FQL_MULTIQUERY = "https://api.facebook.com/method/fql.multiquery?queries=";
    /**
     * Page sizes for the first and later stream loads; nothing in this class reads them.
     */
    public static int LIMIT_WALL_FIRST = 25;
    public static int LIMIT_WALL_NEXT = 25;
    
	/**
	 * Selects posts whose source_id equals the given profile or page, skipping hidden posts.
	 * Results run newest first and stop at pLimitLoadStreams rows.
	 */
	public static String GET_FQL_StreamFilterType_friend_profiles(String pStrCondition_uid_or_page_id, String pStrCondition_update_time_After, String pStrCondition_update_time_Before, int pLimitLoadStreams) {
		String strFQL = "";
        
        strFQL = strFQL + "SELECT post_id, viewer_id, app_id, source_id, updated_time, created_time, filter_key, attribution, actor_id, target_id, ";
        strFQL = strFQL + "message, app_data, action_links, attachment, impressions, comments, likes, place, privacy, permalink, xid, tagged_ids, ";
        strFQL = strFQL + "message_tags, description, description_tags, type ";
		strFQL = strFQL + "FROM stream ";
		// Each time argument must be empty or a full clause. For example, id 42 with after "AND
		// updated_time > 100" and before "" yields WHERE source_id = 42 AND is_hidden = 0 AND
		// updated_time > 100, followed by spaces.
		strFQL = strFQL + "WHERE source_id = " + pStrCondition_uid_or_page_id + " AND is_hidden = 0 " + pStrCondition_update_time_After + " " + pStrCondition_update_time_Before + " "; // Limit by updated_time
		// Four post type codes are always excluded from stream results; the same filter appears in
		// every stream query here.
		strFQL = strFQL + "AND type <> 11 AND type <> 60 AND type <> 237 AND type <> 272 ";
		strFQL = strFQL + "ORDER BY updated_time DESC LIMIT " + pLimitLoadStreams;
		
		return strFQL;
	}
	
	/**
	 * Produces exactly the same query text as the friend-profile variant; the two are kept as
	 * separate entry points.
	 */
	public static String GET_FQL_StreamFilterType_public_profiles(String pStrCondition_uid_or_page_id, String pStrCondition_update_time_After, String pStrCondition_update_time_Before, int pLimitLoadStreams) {
		String strFQL = "";
		
        
        strFQL = strFQL + "SELECT post_id, viewer_id, app_id, source_id, updated_time, created_time, filter_key, attribution, actor_id, target_id, ";
        strFQL = strFQL + "message, app_data, action_links, attachment, impressions, comments, likes, place, privacy, permalink, xid, tagged_ids, ";
        strFQL = strFQL + "message_tags, description, description_tags, type ";
		strFQL = strFQL + "FROM stream ";
		strFQL = strFQL + "WHERE source_id = " + pStrCondition_uid_or_page_id + " AND is_hidden = 0 " + pStrCondition_update_time_After + " " + pStrCondition_update_time_Before + " "; // Limit by updated_time
		strFQL = strFQL + "AND type <> 11 AND type <> 60 AND type <> 237 AND type <> 272 ";
		strFQL = strFQL + "ORDER BY updated_time DESC LIMIT " + pLimitLoadStreams;
		
		return strFQL;
	}
	
	/**
	 * The news feed uses the default query, so the two always return the same text.
	 */
	public static String GET_FQL_StreamFilterType_newsfeed(String pStrCondition_uid_or_page_id, String pStrCondition_update_time_After, String pStrCondition_update_time_Before, int pLimitLoadStreams) {
		return GET_FQL_StreamFilterType_default(pStrCondition_uid_or_page_id, pStrCondition_update_time_After, pStrCondition_update_time_Before, pLimitLoadStreams);
	}
	
	public static String GET_FQL_StreamFilterType_default(String pStrCondition_uid_or_page_id, String pStrCondition_update_time_After, String pStrCondition_update_time_Before, int pLimitLoadStreams) {
		String strFQL = "";
        
        strFQL = strFQL + "SELECT post_id, viewer_id, app_id, source_id, updated_time, created_time, filter_key, attribution, actor_id, target_id, ";
        strFQL = strFQL + "message, app_data, action_links, attachment, impressions, comments, likes, place, privacy, permalink, xid, tagged_ids, ";
        strFQL = strFQL + "message_tags, description, description_tags, type ";
		strFQL = strFQL + "FROM stream ";
		// Here the ID selects a user whose newsfeed stream_filter keys scope the posts, instead of
		// matching source_id directly as the profile variants do.
		strFQL = strFQL + "WHERE filter_key IN (SELECT filter_key FROM stream_filter WHERE uid = " + pStrCondition_uid_or_page_id + " AND type='newsfeed') AND is_hidden = 0 " + pStrCondition_update_time_After + " " + pStrCondition_update_time_Before + " "; // Limit by updated_time
		strFQL = strFQL + "AND type <> 11 AND type <> 60 AND type <> 237 AND type <> 272 ";
		strFQL = strFQL + "ORDER BY updated_time DESC LIMIT " + pLimitLoadStreams;
		
		return strFQL;
	}
	
	public static String GET_FQL_UserProfile(String pStrUID) { // uid = me(), uid = user_id
		String strFQL = "";
		
		strFQL = strFQL + "SELECT id, type, name FROM profile WHERE id = " + pStrUID;
		
		return strFQL;		
	}
	
	/**
	 * Finds the photo that the owner's album named 'Cover Photos' uses as its cover_pid; the
	 * result is empty when no such album exists.
	 */
	public static String GET_FQL_UserCover(String pStrUID) { // uid = me(), uid = user_id
		String strFQL = "";
		
		strFQL = strFQL + "SELECT pid, caption, src, src_small, src_big, src_big_width, src_big_height, created, modified ";
		strFQL = strFQL + "FROM photo ";
		strFQL = strFQL + "WHERE pid IN (SELECT cover_pid FROM album WHERE owner = " + pStrUID + " AND name = 'Cover Photos')";
		
		return strFQL;
	}
	
	public static String GET_FQL_ListOfPlace(String pStrListPlace) {
		String strFQL = "";
		
		strFQL = strFQL + "SELECT page_id, name, description, geometry, latitude, longitude, checkin_count, display_subtext ";
		strFQL = strFQL + "FROM place ";
		// pStrListPlace goes straight inside IN (...), so it must be a comma-separated list, as in
		// "1,2,3". The same holds for the profile and event list methods below.
		strFQL = strFQL + "WHERE page_id IN (" + pStrListPlace + ")";
		
		return strFQL;
	}
	
	public static String GET_FQL_ListOfProfile(String pStrListUser) {
		String strFQL = "";
		
		strFQL = strFQL + "SELECT id, type, name ";
		strFQL = strFQL + "FROM profile ";
		strFQL = strFQL + "WHERE id IN (" + pStrListUser + ")";		
		
		return strFQL;
	}
	
	public static String GET_FQL_ListOfEvent(String pStrListEvent) {
		String strFQL = "";
		
		strFQL = strFQL + "SELECT eid, name, pic_small, pic_big, pic_square, pic, host, description, start_time, end_time, ";
		strFQL = strFQL + "creator, update_time, location, venue, timezone, privacy, hide_guest_list, can_invite_friends, ";
		strFQL = strFQL + "attending_count, unsure_count, declined_count, not_replied_count ";		
		strFQL = strFQL + "FROM event ";
		strFQL = strFQL + "WHERE eid IN (" + pStrListEvent + ")";		
		
		return strFQL;
	}
	
	/**
	 * Returns the RSVP status of one user for each listed event. pStrUID is unquoted, so it must
	 * be a number or me().
	 */
	public static String GET_FQL_ListOfEventMember(String pStrListEvent, String pStrUID) {
		String strFQL = "";
		
		strFQL = strFQL + "SELECT eid, uid, rsvp_status ";
		strFQL = strFQL + "FROM event_member ";
		strFQL = strFQL + "WHERE eid IN (" + pStrListEvent + ") AND uid = " + pStrUID;		
		
		return strFQL;
	}
	
	public static String GET_FQL_StreamFromNotificationByObjectID(String object_id) {
		
		String strFQL = "";
		
		strFQL = strFQL + "SELECT post_id,parent_post_id,app_id,created_time,updated_time,actor_id,target_id,message,attachment,comments,likes,place,permalink,tagged_ids,message_tags,description,description_tags,type,with_tags,action_links ";
		strFQL = strFQL + "FROM stream ";
		// object_id is wrapped in single quotes and used as the whole post_id.
		strFQL = strFQL + "WHERE post_id = '" + object_id + "'";
		
		return strFQL;
	}
	
	/**
	 * Chooses a WHERE clause from the notification's object_type and then from the shape of its
	 * href. Each branch logs a distinct marker so the path taken can be traced.
	 */
	public static String GET_FQL_StreamFromNotification(FacebookNotification pNotification) {
		
		FacebookNotification notification = pNotification;
		
		String strFQL = "";
		
		strFQL = strFQL + "SELECT post_id,parent_post_id,app_id,created_time,updated_time,actor_id,target_id,message,attachment,comments,likes,place,permalink,tagged_ids,message_tags,description,description_tags,type,with_tags,action_links ";
		strFQL = strFQL + "FROM stream ";
		
		// A null notification adds no WHERE clause, so only the SELECT ... FROM stream prefix is
		// returned.
		if (notification!=null) {
			// object_type and href are dereferenced without null checks, so both must be non-null
			// for the branches below.
			if (notification.object_type.equals("checkin")) {
				
				// For check-ins the post_id is sender_id and object_id joined by an underscore.
				strFQL = strFQL + "WHERE post_id = '" + notification.sender_id + "_" + notification.object_id + "'";
				Log.i("TOWLOG", "00000000000000000000000001");
				
			} else if (notification.object_type.equals("event")) {
				//	<recipient_id>_<sender_id>?index=<index>&comment_id=<comment_id>
				if(notification.href.contains("comment_id")){
					strFQL = strFQL + "WHERE post_id = '" + notification.recipient_id + "_" + notification.object_id + "'";
					Log.i("TOWLOG", "00000000000000000000000002");
				//	/<event_id>/<wall_id>?ref=title
				}else{
					//http://www.facebook.com/events/<event_id>/<wall_id>?ref=title
					String str =notification.href.replace("http://www.facebook.com/events/", "");
					if(str.contains("?")){
						str = str.substring(0,str.indexOf("?"));
					}
					if(str.endsWith("/")){
						str = str.substring(0,str.length()-1);
					}
					
					if(str.contains("/")){
						//<event_id>/declines
						if(str.contains("/declines")){
							
							strFQL = strFQL + "WHERE source_id = " + notification.recipient_id + " AND attachment.fb_object_id = '" + notification.object_id + "'";
							Log.i("TOWLOG", "00000000000000000000000003");
						}
						
						else{
							//<event_id>/<wall_id>
							String strBefore_slash = str.substring(0,str.indexOf("/"));
							// The string is split at the first slash, so "111/222" becomes post_id
							// '111_222'.
							String strAfter_slash = str.substring(str.indexOf("/")+1);
			
							strFQL = strFQL + "WHERE post_id = '" + strBefore_slash+"_"+strAfter_slash + "'";
							
							Log.i("TOWLOG", "00000000000000000000000004");
						
						}
					}
					else{
						//<event_id>
						if(notification.title_text.contains("invited you")){
							strFQL = strFQL + "WHERE source_id = " + notification.sender_id + " AND attachment.fb_object_id = '" + notification.object_id + "'";
					
							Log.i("TOWLOG", "00000000000000000000000005");
						}
						else{
							strFQL = strFQL + "WHERE source_id = " + notification.recipient_id + " AND attachment.fb_object_id = '" + notification.object_id + "'";
						
							Log.i("TOWLOG", "00000000000000000000000006");
						}
					}
					
				}
				
			} else if (notification.object_type.equals("group")) {
				Log.i("TOWLOG", "00000000000000000000000007");
				//group message = <group_id>/permalink/<feed_id>/?comment_id=<comment_id>
				
				if(notification.href.contains("permalink")){
					Log.i("TOW", "permalink = "+notification.href);
					// Keeps the text after the groups prefix. For example,
					// .../groups/55/permalink/77/ gives "55/permalink/77/", before "55", and after
					// "77" once the final character is dropped, which makes post_id '55_77'.
					String str = notification.href.substring(notification.href.indexOf("http://www.facebook.com/groups/")+"http://www.facebook.com/groups/".length());
					Log.i("TOW", "str = "+str);
					String before = str.substring(0,str.indexOf("/permalink/"));
					Log.i("TOW", "before = "+before);
				 
					String after;
					 // When the href carries "/?comment_id=", after ends there instead of one
					 // character before the end.
					 if(str.contains("/?comment_id=")){ 
						 after = str.substring(str.indexOf("/permalink/")+"/permalink/".length(),str.indexOf("/?comment_id="));
	
					}
					else{
						 after = str.substring(str.indexOf("/permalink/")+"/permalink/".length(),str.length()-1);
						
					}
	
				
					String notiObjectID =before+"_"+after;
					 Log.i("TOW", "notiObjectID = "+notiObjectID);
					 strFQL = strFQL + "WHERE post_id = '" + notiObjectID + "'";
				}else if(notification.href.contains("comment")){
					
					/*
					<group_id>/<object_id>/?comment_id=<comment_id>
					*/
				
					Log.i("TOW", "comment = "+notification.href);
					String str = notification.href.substring(notification.href.indexOf("http://www.facebook.com/groups/")+"http://www.facebook.com/groups/".length());
					// Without permalink, .../groups/55/77/?comment_id=9 is cut to "55/77" and
					// split at the first slash, which gives '55_77'.
					str = str.substring(0,str.indexOf("/?comment_id="));
					
					Log.i("TOW", "str = "+str);
				
					String before = str.substring(0,str.indexOf("/"));
					Log.i("TOW", "before = "+before);
					String after = str.substring(str.indexOf("/")+"/".length());
					Log.i("TOW", "after = "+after);
					String notiObjectID =before+"_"+after;
					 Log.i("TOW", "notiObjectID = "+notiObjectID);
					 strFQL = strFQL + "WHERE post_id = '" + notiObjectID + "'";
						
				}
				else{
					Log.i("TOW", "notification = "+notification.href);
					// Otherwise the post is looked up in the current user's news feed by sender_id
					// as actor and object_id as target. Both are unquoted, so they must be numeric
					// or lists.
					strFQL = strFQL + "WHERE filter_key in (SELECT filter_key FROM stream_filter WHERE uid = me() AND type='newsfeed') AND actor_id in(" + notification.sender_id + ") AND target_id in(" + notification.object_id+")";
					
				}
				
			}else if (notification.object_type.equals("stream")) {
				Log.i("TOW", "notification.href =  "+notification.href);	
				
				// A stream href that contains "posts" uses object_id directly as the post_id.
				if(notification.href.contains("posts")){
					Log.i("TOW", "posts"+notification.href);
					//	<object_id>
					strFQL = strFQL + "WHERE post_id = '" + notification.object_id  + "'";
					
				}else if(notification.href.contains("permalink")){
					Log.i("TOW", "permalink  ");
					
					// Within permalink hrefs the checks run in order: story_fbid, group, event,
					// photo. If none matches, no WHERE clause is appended.
					String notiObjectID="";
					
					if(getHrefParam(notification.href,"story_fbid")!=null&&getHrefParam(notification.href,"id")!=null){
						/*http://www.facebook.com/permalink.php?story_fbid=zzz&id=yyy
						 http://www.facebook.com/permalink.php?story_fbid=zzz&id=yyy&comment_id=xxx
						 */
						 
					    //<post_id> = <id>_<story_fbid>.	
						
						//get story_fbid
						String before =getHrefParam(notification.href,"story_fbid");
						Log.i("TOW", "story_fbid = "+before);
						
						//get id
						String after; 
	
						if(notification.href.contains("comment")){
							after = getHrefParam(notification.href,"id");
							Log.i("TOW", "id = "+after);
						}else{
							after = getHrefParam(notification.href,"id");
							Log.i("TOW", "id = "+after);
						}
					
						notiObjectID =after+"_"+before;
						strFQL = strFQL + "WHERE post_id = '" + notiObjectID  + "'";
						Log.i("TOW", "notiObjectID = "+notiObjectID);
					}else if(notification.href.contains("group")){
						
				
						String before =notification.href.substring(notification.href.indexOf("/groups/")+"/groups/".length(),notification.href.indexOf("/permalink"));
						
						Log.i("TOW", "before = "+before);
						String after =notification.href.substring(notification.href.indexOf("/permalink/")+"/permalink/".length(),notification.href.length()-1);
						Log.i("TOW", "after = "+after);
						
						notiObjectID =before+"_"+after;
					
						strFQL = strFQL + "WHERE post_id = '" + notiObjectID  + "'";
						
						
					}else if(notification.href.contains("event")){
						
				
						String before =notification.href.substring(notification.href.indexOf("/events/")+"/events/".length(),notification.href.indexOf("/permalink"));
					
						String after =notification.href.substring(notification.href.indexOf("/permalink/")+"/permalink/".length(),notification.href.length()-1);
				
						notiObjectID =before+"_"+after;
				
						strFQL = strFQL + "WHERE post_id = '" + notiObjectID  + "'";
						
					}else if(notification.href.contains("photo")){
						
						// Photo permalinks use object_id directly as the post_id.
						strFQL = strFQL + "WHERE post_id = '" + notification.object_id  + "'";
					
					}
					
				}
			
				Log.i("TOWLOG", "00000000000000000000000008");
				
			} else if(notification.href.contains("comment_id=")) {
						
					// Reached for any other object_type whose href carries comment_id. The text
					// before the first underscore is taken as the poster, so object_id "12_34"
					// searches source_id 12 with fb_object_id '12_34'.
					String[] temp_array = notification.object_id.split("_"); // object_id => user_uid_photo_id / etc.
					
					String strPhoto_poster = temp_array[0];
					
					// When object_id has no underscore, split returns it whole, the two values are
					// equal, and no WHERE clause is added.
					if (!strPhoto_poster.equals(notification.object_id)) {
						strFQL = strFQL + "WHERE source_id =" + strPhoto_poster + " AND attachment.fb_object_id = '" + notification.object_id + "'";
						Log.i("TOWLOG", "00000000000000000000000009");
					} else {
						Log.i("TOWLOG", "00000000000000000000000009_1");
					}		
			} else {
				
				// Fallback: posts on the sender's wall that attach object_id.
				strFQL = strFQL + "WHERE source_id = " + notification.sender_id + " AND attachment.fb_object_id = '" + notification.object_id + "'";
				Log.i("TOWLOG", "00000000000000000000000010");
			}
		} else {
			Log.i("MyLog", "GET_FQL_StreamFromNotification : notification=null");
			Log.i("TOWLOG", "00000000000000000000000011");
		}
		
		return strFQL;
	}
	
	private static String getHrefParam(String href, String name) {
		int start = href.indexOf("?" + name + "=");
		if (start < 0) start = href.indexOf("&" + name + "=");
		if (start < 0) return null;
		start += name.length() + 2;
		int end = href.indexOf("&", start);
		return end < 0 ? href.substring(start) : href.substring(start, end);
	}
}
