/*
 * Builds Facebook FQL query strings by joining fixed SELECT and FROM clauses with ids, id lists
 * and condition fragments supplied by the caller, inserted as given. The stream builders differ
 * only in how they choose posts: one source id, or the newsfeed filter of a user. The timestamp
 * bounds arrive as ready-made clause text. The notification builder reads the object_type and href
 * of a FacebookNotification to build a post id, or a source-and-attachment condition, and appends
 * the matching WHERE clause.
 */
package ic.buzzebeeslib.util;

import ic.buzzebeeslib.bean.FacebookNotification;
import ic.buzzebeeslib.bean.QueryStream;

public class FQLUtil {

	/**
	 * Prefix for a fql.multiquery request; the value of the queries parameter is appended after
	 * the '='.
	 */
	public static String URL_API_FQL_MULTIQUERY = "https://api.facebook.com/method/fql.multiquery?queries=";
	/**
	 * Page sizes for the first and later wall loads, both 25; they are not final, so they can
	 * change at run time.
	 */
	public static int LIMIT_WALL_FIRST = 25;
	public static int LIMIT_WALL_NEXT = 25;
	
	
	/**
	 * Selects up to pLimitLoadStreams non-hidden posts whose source_id equals the given id, newest
	 * update first. Both time arguments are spliced in verbatim, so each is either empty or a
	 * whole fragment starting with AND, for example "AND updated_time > 1400000000".
	 */
	public static String GET_FQL_StreamFilterType_friend_profiles (String pStrCondition_uid_or_page_id
			, String pStrCondition_update_time_After
			, String pStrCondition_update_time_Before
			, int pLimitLoadStreams) {
		
		String strFQL = "";
		
		strFQL += "SELECT post_id, viewer_id, app_id, source_id, updated_time, created_time, filter_key, attribution, actor_id, target_id, ";
		strFQL += "message, app_data, action_links, attachment, impressions, comments, likes, place, privacy, permalink, xid, tagged_ids, ";
		strFQL += "message_tags, description, description_tags, type ";
		     
		strFQL += "FROM stream ";
		// The id is inserted without quotes.
		strFQL += "WHERE source_id = "+pStrCondition_uid_or_page_id+" AND is_hidden = 0 "+pStrCondition_update_time_After+" "+pStrCondition_update_time_Before+" ";	
		// Excludes four numeric stream type codes from the result.
		strFQL += "AND type <> 11 AND type <> 60 AND type <> 237 AND type <> 272 ";
		// For a limit of 25 this ends the query with "ORDER BY updated_time DESC LIMIT 25".
		strFQL += "ORDER BY updated_time DESC LIMIT "+pLimitLoadStreams;	 
		
		return strFQL;
	}
	
	/**
	 * Returns exactly the same text as GET_FQL_StreamFilterType_friend_profiles for the same
	 * arguments.
	 */
	public static String GET_FQL_StreamFilterType_public_profiles (String pStrCondition_uid_or_page_id
			, String pStrCondition_update_time_After
			, String pStrCondition_update_time_Before
			, int pLimitLoadStreams) {
		
		String strFQL = "";
		
		strFQL += "SELECT post_id, viewer_id, app_id, source_id, updated_time, created_time, filter_key, attribution, actor_id, target_id, ";
		strFQL += "message, app_data, action_links, attachment, impressions, comments, likes, place, privacy, permalink, xid, tagged_ids, ";
		strFQL += "message_tags, description, description_tags, type ";
		     
		strFQL += "FROM stream ";
		strFQL += "WHERE source_id = "+pStrCondition_uid_or_page_id+" AND is_hidden = 0 "+pStrCondition_update_time_After+" "+pStrCondition_update_time_Before+" ";	
		strFQL += "AND type <> 11 AND type <> 60 AND type <> 237 AND type <> 272 ";
		strFQL += "ORDER BY updated_time DESC LIMIT "+pLimitLoadStreams;	 
		
		return strFQL;
	}
	
	/**
	 * Passes its arguments unchanged to the default builder, so the newsfeed type and the default
	 * type give the same query.
	 */
	public static String GET_FQL_StreamFilterType_newsfeed (String pStrCondition_uid_or_page_id
			, String pStrCondition_update_time_After
			, String pStrCondition_update_time_Before
			, int pLimitLoadStreams) {
		return GET_FQL_StreamFilterType_default(pStrCondition_uid_or_page_id, pStrCondition_update_time_After, pStrCondition_update_time_Before, pLimitLoadStreams);
	}
	
	public static String GET_FQL_StreamFilterType_default (String pStrCondition_uid_or_page_id
			, String pStrCondition_update_time_After
			, String pStrCondition_update_time_Before
			, int pLimitLoadStreams) {
		
		String strFQL = "";
		
		strFQL += "SELECT post_id, viewer_id, app_id, source_id, updated_time, created_time, filter_key, attribution, actor_id, target_id, ";
		strFQL += "message, app_data, action_links, attachment, impressions, comments, likes, place, privacy, permalink, xid, tagged_ids, ";
		strFQL += "message_tags, description, description_tags, type ";
		     
		strFQL += "FROM stream ";
		// Instead of a single source, keeps posts whose filter_key belongs to the newsfeed stream
		// filter of the given uid, found through a subquery on stream_filter; the other clauses
		// match the profile builders.
		strFQL += "WHERE filter_key IN (SELECT filter_key FROM stream_filter WHERE uid = "+pStrCondition_uid_or_page_id+" AND type='newsfeed') AND is_hidden = 0 "+pStrCondition_update_time_After+" "+pStrCondition_update_time_Before+" ";	
		strFQL += "AND type <> 11 AND type <> 60 AND type <> 237 AND type <> 272 ";
		strFQL += "ORDER BY updated_time DESC LIMIT "+pLimitLoadStreams;	 
		
		return strFQL;
	}
	
	/**
	 * Returns the id, type and name of one profile; pStrUID is inserted without quotes.
	 */
	public static String GET_FQL_UserProfile (String pStrUID) {
		
		String strFQL = "";
		strFQL += "SELECT id, type, name FROM profile WHERE id = "+pStrUID;
		
		return strFQL;
	}
	
	public static String GET_FQL_UserCover (String pStrUID) {
		
		String strFQL = "";
		
		strFQL += "SELECT pid, caption, src, src_small, src_big, src_big_width, src_big_height, created, modified ";
		strFQL += "FROM photo ";
		// The subquery finds the cover_pid of the album named 'Cover Photos' owned by the uid, and
		// the outer query loads that photo row.
		strFQL += "WHERE pid IN (SELECT cover_pid FROM album WHERE owner = "+pStrUID+" AND name = 'Cover Photos')";
		
		return strFQL;
	}
	
	/**
	 * pStrListPlace must already be a comma-separated id list: "111,222" becomes "WHERE page_id IN
	 * (111,222)", and an empty string becomes "IN ()".
	 */
	public static String GET_FQL_ListOfPlace (String pStrListPlace) {
		
		String strFQL = "";
		
		strFQL += "SELECT page_id, name, description, geometry, latitude, longitude, checkin_count, display_subtext ";
		strFQL += "FROM place ";
		strFQL += "WHERE page_id IN ("+pStrListPlace+")";
		
		return strFQL;
	}
	
	/**
	 * Uses the same list convention as GET_FQL_ListOfPlace, applied to profile ids.
	 */
	public static String GET_FQL_ListOfProfile (String pStrListUser) {
		
		String strFQL = "";
		
		strFQL += "SELECT id, type, name ";
		strFQL += "FROM profile ";
		strFQL += "WHERE id IN ("+pStrListUser+")";
		
		return strFQL;
	}
	
	public static String GET_FQL_ListOfEvent (String pStrListEvent) {
		
		String strFQL = "";
		
		strFQL += "SELECT eid, name, pic_small, pic_big, pic_square, pic, host, description, start_time, end_time, ";
		strFQL += "creator, update_time, location, venue, timezone, privacy, hide_guest_list, can_invite_friends, ";
		strFQL += "attending_count, unsure_count, declined_count, not_replied_count ";
		
		strFQL += "FROM event ";
		strFQL += "WHERE eid IN ("+pStrListEvent+")";
		
		return strFQL;
	}
	
	/**
	 * Limits event_member rows to the listed events and the one uid, which gives that user's
	 * rsvp_status for each event.
	 */
	public static String GET_FQL_ListOfEventMember (String pStrListEvent, String pStrUID) {
		
		String strFQL = "";
		
		strFQL += "SELECT eid, uid, rsvp_status ";
		strFQL += "FROM event_member ";
		strFQL += "WHERE eid IN ("+pStrListEvent+") AND uid = " + pStrUID;
		
		return strFQL;
	}
	
	/**
	 * stream must not be null, because its post_id field is read directly; the id is put in single
	 * quotes as a string.
	 */
	public static String GET_FQL_ListOfComment (QueryStream stream) {
		
		String strFQL = "";
		
		strFQL += "SELECT id,post_fbid,fromid,object_id,text,time,likes,can_like,user_likes,is_private ";
		strFQL += "FROM comment ";
		strFQL += "WHERE post_id = \'"+ stream.post_id + "\'";
		
		return strFQL;
	}
	
	/**
	 * object_id is used as the whole post_id, so it must already be in the joined form built
	 * below, for example "111_222".
	 */
	public static String GET_FQL_StreamFromNotificationByObjectID (String object_id) {
		
		String strFQL = "";
		strFQL += "SELECT post_id,parent_post_id,app_id,created_time,updated_time,actor_id,target_id,message,attachment,comments,likes,place,permalink,tagged_ids,message_tags,description,description_tags,type,with_tags,action_links ";
		strFQL += "FROM stream ";
		strFQL += "WHERE post_id = \'"+object_id+"\'";
		
		return strFQL;		
	}
	/**
	 * Chooses a WHERE clause by testing object_type in this order: checkin, event, group, stream,
	 * then any other type whose href contains "comment_id=", then a fallback on sender and
	 * attachment. A null notification, and some branches that match no href pattern, leave the
	 * query with no WHERE clause at all. object_type, href and title_text are dereferenced where
	 * they are reached.
	 */
	public static String GET_FQL_StreamFromNotification (FacebookNotification pNotification) {
		 FacebookNotification notification = pNotification;
		String strFQL = "";
		
		strFQL += "SELECT post_id,parent_post_id,app_id,created_time,updated_time,actor_id,target_id,message,attachment,comments,likes,place,permalink,tagged_ids,message_tags,description,description_tags,type,with_tags,action_links ";
		strFQL += "FROM stream ";
					
		if (notification!=null){
			if (notification.object_type.equals("checkin")){
				// A checkin post id joins the sender to the object: sender 111 and object 222 give
				// post_id '111_222'.
				strFQL += "WHERE post_id = \'"+notification.sender_id+"_"+notification.object_id+"\'";
				LogUtil.LogI("DEVLOG", "00000000000000000000000001");
			}
			else if (notification.object_type.equals("event")){
				if (notification.href.contains("comment_id")){
					// Comments on an event are keyed on the recipient, not the sender.
					strFQL += "WHERE post_id = \'"+notification.recipient_id+"_"+notification.object_id+"\'";
					LogUtil.LogI("DEVLOG", "00000000000000000000000002");
				}
				else{
					// Keeps only the path after the literal events URL prefix.
					String eventPath = notification.href.replace("http://www.facebook.com/events/", "");
					// Drops a query string and a trailing slash:
					// ".../events/123/456/?ref=title" becomes "123/456".
					if (eventPath.contains("?")){
						eventPath = eventPath.substring(0, eventPath.indexOf("?"));
					}
					if (eventPath.endsWith("/")){
						eventPath = eventPath.substring(0, eventPath.length()-1);
					}

					// Two path segments mean a post inside the event, unless the path is a
					// declines page.
					if (eventPath.contains("/")){
						if (eventPath.contains("/declines")){
							// For declines, the post is matched by its attachment object rather
							// than by id.
							strFQL += "WHERE source_id = "+notification.recipient_id+" AND attachment.fb_object_id = \'"+notification.object_id+"\'";
							LogUtil.LogI("DEVLOG", "00000000000000000000000003");
						}
						else{
							// Splits at the first slash: "123/456" gives post_id '123_456', while
							// "123/456/789" gives '123_456/789'.
							String strBefore_slash = eventPath.substring(0, eventPath.indexOf("/"));
							String strAfter_slash = eventPath.substring(eventPath.indexOf("/") + 1);
							strFQL += "WHERE post_id = \'"+strBefore_slash+"_"+strAfter_slash+"\'";
							LogUtil.LogI("DEVLOG", "00000000000000000000000004");
						}
					}
					else{
						// With a single segment, the wording of title_text decides whose post
						// carries the event attachment: the sender's for an invitation, otherwise
						// the recipient's.
						if (notification.title_text.contains("invited you")){
							strFQL += "WHERE source_id = "+notification.sender_id+" AND attachment.fb_object_id = \'"+notification.object_id+"\'";
							LogUtil.LogI("DEVLOG", "00000000000000000000000005");
						}
						else{
							strFQL += "WHERE source_id = "+notification.recipient_id+" AND attachment.fb_object_id = \'"+notification.object_id+"\'";
							LogUtil.LogI("DEVLOG", "00000000000000000000000006");
						}
					
					}
				}
				
			}
			else if (notification.object_type.equals("group")){
				LogUtil.LogI("DEVLOG", "00000000000000000000000007");
				// Skipping 31 characters passes the full groups URL prefix, whose literal has that
				// length. For "111/permalink/222/", the +11 skips "/permalink/" and the post id
				// becomes '111_222'.
				if (notification.href.contains("permalink")){
					LogUtil.LogI("DEV", "permalink = "+ notification.href);
					String str = notification.href.substring(notification.href.indexOf("http://www.facebook.com/groups/")+31);
					LogUtil.LogI("DEV", "str = "+str);
					String before = str.substring(0, str.indexOf("/permalink/"));
					LogUtil.LogI("DEV", "before = "+before);
					String after = null;
					// With a comment anchor, the post part ends at "/?comment_id="; without one,
					// the last character is dropped as a trailing slash.
					if (str.contains("/?comment_id=")){
						after = str.substring(str.indexOf("/permalink/") + 11, str.indexOf("/?comment_id="));
					}
					else{
						after = str.substring(str.indexOf("/permalink/") + 11, str.length()-1);
					}
					String notiObjectID = before+"_"+after;
					LogUtil.LogI("DEV", "notiObjectID = "+notiObjectID);
					strFQL +=  "WHERE post_id = \'"+notiObjectID+"\'";
				}
				else if (notification.href.contains("comment")){
					LogUtil.LogI("DEV", "comment = "+ notification.href);
					String str = notification.href.substring(notification.href.indexOf("http://www.facebook.com/groups/")+31);
					// "111/222/?comment_id=9" is cut at the anchor to "111/222", then split at the
					// first slash into post_id '111_222'.
					str = str.substring(0, str.indexOf("/?comment_id="));
					LogUtil.LogI("DEV", "str = "+str);
					String before = str.substring(0, str.indexOf("/"));
					LogUtil.LogI("DEV", "before = "+before);
					String after = null;
					after = str.substring(str.indexOf("/") + 1);
					LogUtil.LogI("DEV", "after = "+after);
					String notiObjectID = before+"_"+after;
					LogUtil.LogI("DEV", "notiObjectID = "+notiObjectID);
					strFQL +=  "WHERE post_id = \'"+notiObjectID+"\'";
					
				}
				else{
					LogUtil.LogI("DEV", "notification = "+ notification.href);
          // No post id can be found here, so the query matches newsfeed posts of the current user
          // (me()) that have the sender as actor and the object as target.
          strFQL += "WHERE filter_key in (SELECT filter_key FROM stream_filter WHERE uid = me() AND type='newsfeed') AND actor_id in(";
          strFQL += notification.sender_id+") AND target_id in("+notification.object_id+")";
				}
			}
			else if (notification.object_type.equals("stream")){
        LogUtil.LogI("DEV", "notification.href =  "+notification.href);
        // In a posts href, object_id is already the whole post id.
        if (notification.href.contains("posts")){
          LogUtil.LogI("DEV", "posts"+notification.href);
          strFQL +="WHERE post_id = \'"+notification.object_id+"\'";
        }
        else if(notification.href.contains("permalink")){
          LogUtil.LogI("DEV", "permalink  ");
          // Permalink queries carry the post as story_fbid and the owner as id, and post ids put
          // the owner first: "story_fbid=222&id=111" gives '111_222'. The offsets 11 and 4 skip
          // "story_fbid=" and "&id=".
          if (notification.href.contains("story_fbid") && notification.href.contains("&id=")){
            String before = notification.href.substring(notification.href.indexOf("story_fbid=")+11, notification.href.indexOf("&id"));
            LogUtil.LogI("DEV", "story_fbid = "+before);
            String after = null;
            // When "&comment_id=" is present it ends the id; otherwise the id runs to the end of
            // the href.
            if (notification.href.contains("&comment_id=")){
              after = notification.href.substring(notification.href.indexOf("&id=")+4, notification.href.indexOf("&comment_id="));
              LogUtil.LogI("DEV", "id = "+after);
            }
            else{
              after = notification.href.substring(notification.href.indexOf("&id=")+4);
              LogUtil.LogI("DEV", "id = "+after);
            }
            String notiObjectID = after+"_"+before;
            strFQL +=  "WHERE post_id = \'"+notiObjectID+"\'";
            LogUtil.LogI("DEV", "notiObjectID = "+notiObjectID);
          }
          else if (notification.href.contains("group")){
            // Uses the same group path layout as the group branch above, but is located by
            // "/groups/" (8 characters); the last character is dropped as a trailing slash.
            String before = notification.href.substring(notification.href.indexOf("/groups/")+8, notification.href.indexOf("/permalink"));
            LogUtil.LogI("DEV", "before = "+before);
            String after = notification.href.substring(notification.href.indexOf("/permalink/") + 11, notification.href.length()-1);
            LogUtil.LogI("DEV", "after = "+after);
            String notiObjectID = before+"_"+after;
            strFQL +=  "WHERE post_id = \'"+notiObjectID+"\'";
          }
          else if (notification.href.contains("event")){
            // Event permalinks are split the same way, on "/events/" and "/permalink/".
            String before = notification.href.substring(notification.href.indexOf("/events/")+8, notification.href.indexOf("/permalink"));
            String after = notification.href.substring(notification.href.indexOf("/permalink/") + 11, notification.href.length()-1);
            String notiObjectID = before+"_"+after;
            strFQL +=  "WHERE post_id = \'"+notiObjectID+"\'";
          }
          else if (notification.href.contains("photo")){
            // For photo permalinks, object_id is used unchanged as the post id.
            strFQL += "WHERE post_id = \'"+notification.object_id+"\'";
          }
          
        }
        LogUtil.LogI("DEVLOG", "00000000000000000000000008");

    }
			else if (notification.href.contains("comment_id=")){
				// The text of object_id before the first underscore is taken as the poster:
				// "111_222" gives source_id 111 with fb_object_id '111_222'. An object_id with no
				// underscore splits to itself, so no WHERE clause is added.
				String[] temp_array = notification.object_id.split("_");
				String strPhoto_poster = temp_array[0];
				if (!strPhoto_poster.equals(notification.object_id)){
					strFQL +=  "WHERE source_id =" + strPhoto_poster + " AND attachment.fb_object_id = \'"+notification.object_id+"\'";		
					LogUtil.LogI("DEVLOG", "00000000000000000000000009");
				}
				else{
					LogUtil.LogI("DEVLOG", "00000000000000000000000009_1");
				}
			}
			else{
				// Fallback for any other type: the sender's post whose attachment is the notified
				// object.
				strFQL += "WHERE source_id = "+notification.sender_id+" AND attachment.fb_object_id = \'"+notification.object_id+"\'";
				LogUtil.LogI("DEVLOG", "00000000000000000000000010");
			}
		}
		else{
			LogUtil.LogI("MyLog", "GET_FQL_StreamFromNotification : notification=null");
			LogUtil.LogI("DEVLOG", "00000000000000000000000011");
		}
	
		return strFQL;
	}
	
}
