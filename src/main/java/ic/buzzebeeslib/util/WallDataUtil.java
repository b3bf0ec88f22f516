/*
 * Builds and updates an in-memory wall of feed posts from JSON responses. ProcessJsonGraph reads a
 * flat "data" array, while ProcessJsonStep1 reads a list of named result sets (covers, posts,
 * profiles, places); both append new QueryStream objects to gQueryStreams, attach reply posts to
 * the parent just before them, and then drop those replies from the top-level list.
 * GetQueryForStep2 then builds a follow-up multiquery request for the events referenced by streams
 * from a given index onward, and ProcessJsonStep2 copies the event details and the user's RSVP
 * status back onto those streams. State is shared through the public gQueryStreams and
 * gQueryProfile fields and the static LibConst fields wall_last_created_time and gUrlNextGraph.
 */
package ic.buzzebeeslib.util;

import android.content.Context;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.bean.QueryProfile;
import ic.buzzebeeslib.bean.QueryStream;
import ic.buzzebeeslib.bean.QueryStreamComment;
import ic.buzzebeeslib.bean.QueryStreamWith;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallDataUtil
{
	/**
	 * Tag used only for the time-gap cutoff message in parseQueryStreams; every other log line
	 * uses "MyLog".
	 */
	private final String LOGCAT="buzzebees.wall";
	/**
	 * Replaced by a fresh object each time parseQueryCovers runs, so callers holding the old
	 * reference keep stale data.
	 */
	public QueryProfile gQueryProfile;
	/**
	 * After each Process call this holds only top-level posts; replies sit in their parent's
	 * child_stream and parent_stream links back to the parent.
	 */
	public ArrayList<QueryStream> gQueryStreams;

	public WallDataUtil()
	{
		gQueryProfile=new QueryProfile();
        gQueryStreams=new ArrayList<QueryStream>();
	}

	/**
	 * Each "data" element becomes a QueryStream built with the extra true flag, and an element
	 * that fails to parse is logged and skipped without stopping the loop. Returns true only if
	 * the top-level count grew after nesting, e.g. old size 10 plus 3 parsed posts of which 2 are
	 * replies gives 11 and true, while 3 replies alone leave 10 and false.
	 */
	public boolean ProcessJsonGraph(String json_text, int intLastIndexStream,String pTokenFacebook, String logic_facebook_photo_url) throws Exception
    {
		JSONObject jsonRoot = new JSONObject(json_text);
		
		JSONArray json_data = jsonRoot.getJSONArray("data");

		// Captured before anything is appended, so the return value compares against the list as
		// it was on entry.
		int old_size=gQueryStreams.size();
		ArrayList<QueryStream> newQueryStreams=new ArrayList<QueryStream>();

		for(int i=0; i<json_data.length(); i++)
        {
            try
            {
				JSONObject jsonFqlResultSet = json_data.getJSONObject(i);

				QueryStream newQueryStream = new QueryStream(jsonFqlResultSet,pTokenFacebook,logic_facebook_photo_url,true);

				// Overwritten on every parsed entry, so it ends as the created_time of the last
				// entry that parsed.
				LibConst.wall_last_created_time=newQueryStream.created_time;

	            newQueryStreams.add(newQueryStream);
			}
            catch(Exception e)
            {
				LogUtil.LogI("MyLog", "(Exception|ProcessJsonGraph): "+e.getMessage());
			}
		}
        
        gQueryStreams.addAll(newQueryStreams);
		//add child post to their parent ---------------------------
        for(int i=0; i<gQueryStreams.size(); i++)
        {
        	QueryStream objQueryStreamA=gQueryStreams.get(i);
        	if (objQueryStreamA.parent_post_id.equals(""))
        	{
        		for(int j=i+1; j<gQueryStreams.size(); j++)
        		{
        			QueryStream objQueryStreamB=gQueryStreams.get(j);
        			if(objQueryStreamB.parent_post_id.equals(objQueryStreamA.post_id))
        			{
        				objQueryStreamB.parent_stream=objQueryStreamA;
        				objQueryStreamA.child_stream.add(objQueryStreamB);
        			}
        			else 
        			{
        				break;
        			}
        		}
        	}
        }            
        //remove child post from gQueryStreams ---------------------------
        for(int i=gQueryStreams.size()-1; i>=0; i--)
        {
            QueryStream objQueryStream=gQueryStreams.get(i);
            if (!objQueryStream.parent_post_id.equals(""))
            {
                gQueryStreams.remove(i);
            }
        }

		try
        {
			// When "paging" is absent, getJSONObject throws, the empty catch swallows it, and
			// gUrlNextGraph keeps its previous value.
			JSONObject jsonObjectPaging=jsonRoot.getJSONObject("paging");
			
			LibConst.gUrlNextGraph=JsonUtil.getString(jsonObjectPaging,"next");
		}
        catch(Exception e)
        {		
		}
        
        return (gQueryStreams.size()>old_size);
    }
	
	/**
	 * The root is an array of result objects told apart by their "name" member. A missing "name"
	 * throws outside any try and aborts the whole call. Covers and posts are parsed before
	 * profiles and places because the latter two only fill in fields on streams that are already
	 * in gQueryStreams. The return value reflects only the posts result set.
	 */
	public boolean ProcessJsonStep1(String json_text, int intLastIndexStream,String pTokenFacebook, String logic_facebook_photo_url) throws Exception
    {
        JSONArray jsonRoot = new JSONArray(json_text);
        
        // -1 marks a result set that is absent; if a name appears twice, the later index wins.
        int indexQueryCovers=-1, indexQueryPosts=-1, indexQueryProfiles=-1, indexQueryPlaces=-1;

        for (int i=0; i<jsonRoot.length(); i++)
        {            
	        JSONObject jsonObject = jsonRoot.getJSONObject(i);
	        
	        if(jsonObject.getString("name").equals("covers"))
	        {
	        	indexQueryCovers = i;
	        }
	        else if(jsonObject.getString("name").equals("posts"))
	        {
	        	indexQueryPosts = i;
	        }
	        else if(jsonObject.getString("name").equals("profiles"))
	        {
	        	indexQueryProfiles = i;
	        }
	        else if(jsonObject.getString("name").equals("places"))
	        {
	        	indexQueryPlaces = i;
	        }
        }
	    
	    if (indexQueryCovers>=0)
	    {
	        try
	        {
				JSONObject jsonObject0 = jsonRoot.getJSONObject(indexQueryCovers);
				
				JSONArray jsonQueryCovers = jsonObject0.getJSONArray("fql_result_set");
				
				parseQueryCovers(jsonQueryCovers);
			}
	        catch(JSONException e)
	        {
				LogUtil.LogI("MyLog", "(JSONException|queryCover): "+e.getMessage());
			}
	    }

	    // Stays false when there is no "posts" set or its array cannot be read.
	    boolean isFoundStream=false;
	    if (indexQueryPosts>=0)
	    {
	        try
	        {
	        	JSONObject jsonObject0 = jsonRoot.getJSONObject(indexQueryPosts);
				
				JSONArray jsonQueryStreams = jsonObject0.getJSONArray("fql_result_set");
				isFoundStream=parseQueryStreams(jsonQueryStreams,pTokenFacebook,logic_facebook_photo_url);
			}
	        catch(JSONException e)
	        {
				LogUtil.LogI("MyLog", "(JSONException|queryUser): "+e.getMessage());
			}
	    }

	    if (indexQueryProfiles>=0)
	    {
	        try
	        {
	        	JSONObject jsonObjectProfiles=jsonRoot.getJSONObject(indexQueryProfiles);
	        	
	        	// Only streams at index intLastIndexStream and later are updated, so entries from
	        	// earlier pages keep the names they already have.
	        	parseQueryProfiles(jsonObjectProfiles.getJSONArray("fql_result_set"),intLastIndexStream);
	        	
			}
	        catch(JSONException e)
	        {
	        	LogUtil.LogI("MyLog", "(JSONException|queryCover): "+e.getMessage());
			}
	    }

	    if (indexQueryPlaces>=0)
	    {
	        try
	        {
	        	JSONObject jsonObjectPlaces=jsonRoot.getJSONObject(indexQueryPlaces);	        	
	        	parseQueryPlaces(jsonObjectPlaces.getJSONArray("fql_result_set"),intLastIndexStream);
	        	
			}
	        catch(JSONException e)
	        {	
	        	LogUtil.LogI("MyLog", "(JSONException|queryStreams): "+e.getMessage());
			}
	    }

        return isFoundStream;
	}

    /**
     * Gathers the distinct trimmed event ids from streams at index intLastIndexStream onward and
     * calls initialStatusTrail on each of those streams along the way. It returns the multiquery
     * request string, or an empty string when no stream carries an event id.
     */
    public String GetQueryForStep2(int intLastIndexStream, Context appContext)
    {
        HashMap<String, String> map_events = new HashMap<String, String>();
        String strReturn = "";
        for(int i=intLastIndexStream; i<gQueryStreams.size(); i++)
        {
        	QueryStream queryStream = gQueryStreams.get(i);
        	
            queryStream.initialStatusTrail();

            // Skips ids that are blank or the literal text "null" after trimming.
            if (!queryStream.action_links_href_eventid.trim().equals("") && !queryStream.action_links_href_eventid.trim().equals("null"))
            {
	        	// The map serves as a set, so "123 " and "123" collapse to one key; HashMap gives
	        	// no fixed order for the joined list.
	        	if (!map_events.containsKey(queryStream.action_links_href_eventid.trim()))
	        	{
	        		map_events.put(queryStream.action_links_href_eventid.trim(), queryStream.action_links_href_eventid.trim());
	        	}
            }
        }
        String list_event = "";
        String comma_event = "";
        Collection<String> c3 = map_events.values();
        Iterator<String> itr3 = c3.iterator();
        while(itr3.hasNext())
        {
        	// Joins ids with ", ", giving for example "123, 456"; the separator is only set after
        	// the first id, so there is no leading comma.
        	list_event += comma_event+itr3.next();
        	comma_event = ", ";
        }

        boolean hasEvent=false;

        strReturn += "";

        strReturn += FQLUtil.URL_API_FQL_MULTIQUERY;

        strReturn += "{";

        String comma = "";

        if (!list_event.equals(""))
        {
        	strReturn += comma + "\"queryEventInStreams\":\"" + FQLUtil.GET_FQL_ListOfEvent(list_event) + "\"";
            hasEvent = true;

            comma = ",";
        }

        // Uses the same condition as the block above, so the two queries are always added
        // together, and the comma set there separates them.
        if (!list_event.equals(""))
        {
        	strReturn += comma + "\"queryEventMemberInEvents\":\"" + FQLUtil.GET_FQL_ListOfEventMember(list_event,LibUserLogin.GetFacebookUID(appContext)) + "\"";
            hasEvent = true;
        }

        strReturn += "}";

        strReturn += "&access_token=" + LibUserLogin.GetTokenFacebook(appContext);

        strReturn += "&format=json";

        // hasEvent is true exactly when list_event is non-empty; the empty result tells the caller
        // that no second request is needed.
        if (!hasEvent)
        {
            strReturn = "";
        }

        return strReturn;
    }

	/**
	 * Uses the same name-to-index lookup as step 1. The event pass must run before the member
	 * pass, because member rows are matched on event_eid, which the event pass sets.
	 */
	public void ProcessJsonStep2(String json_text, int intLastIndexStream) throws Exception
	{
		JSONArray jsonRoot = new JSONArray(json_text);
        
        int indexQueryEvent=-1, indexQueryEventMember=-1;

	    for (int i=0; i<jsonRoot.length(); i++)
	    {            
	        JSONObject jsonObject = jsonRoot.getJSONObject(i);
	        if(jsonObject.getString("name").equals("queryEventInStreams"))
	        {
	        	indexQueryEvent = i;
	        }
	        else if(jsonObject.getString("name").equals("queryEventMemberInEvents"))
	        {
	        	indexQueryEventMember = i;
	        }
	    }
	    
	    if(indexQueryEvent>=0)
	    {
	        try
	        {
	        	JSONArray jsonQueryEvent=jsonRoot.getJSONObject(indexQueryEvent).getJSONArray("fql_result_set");
	        	
	        	for(int i=0; i<jsonQueryEvent.length(); i++)
	        	{	        		
	        		JSONObject jsonEvent=jsonQueryEvent.getJSONObject(i);

	                // getString throws when "eid" is missing; the catch sits outside the loop, so
	                // one bad row ends processing of all remaining event rows.
	                String eid= jsonEvent.getString("eid");
	                
	                // The scan does not break on a match, so every stream that references the same
	                // event is filled in.
	                for(int j=intLastIndexStream; j<gQueryStreams.size(); j++)
	                {
	                	QueryStream stream=gQueryStreams.get(j);
	                    
	                	if (stream.action_links_href_eventid.trim().equals(eid))
	                	{
					        stream.event_eid=JsonUtil.getString(jsonEvent,"eid");
					        stream.event_name=JsonUtil.getString(jsonEvent,"name");
					        stream.event_pic_small=JsonUtil.getString(jsonEvent,"pic_small");
					        stream.event_pic_big=JsonUtil.getString(jsonEvent,"pic_big");
					        stream.event_pic_square=JsonUtil.getString(jsonEvent,"pic_square");
					        stream.event_pic=JsonUtil.getString(jsonEvent,"pic");
					        stream.event_host=JsonUtil.getString(jsonEvent,"host");
					        stream.event_description=JsonUtil.getString(jsonEvent,"description");
					        stream.event_start_time=JsonUtil.getString(jsonEvent, "start_time");
					        // When the string form yields no readable date, start_time is read
					        // again as a number and replaced by the text that
					        // get_event_start_time_long_timeHuman produces; end_time below is
					        // handled the same way.
					        if (stream.get_event_start_date_timeHuman()==null || stream.get_event_start_date_timeHuman().equals(""))
					        {
					        	stream.event_start_time_long = JsonUtil.getLong(jsonEvent, "start_time");
		                        stream.event_start_time = stream.get_event_start_time_long_timeHuman();
					        }					        
					        stream.event_end_time=JsonUtil.getString(jsonEvent, "end_time");
					        if (stream.get_event_end_date_timeHuman()==null || stream.get_event_end_date_timeHuman().equals(""))
					        {
					        	stream.event_end_time_long = JsonUtil.getLong(jsonEvent, "end_time");
		                        stream.event_end_time = stream.get_event_end_time_long_timeHuman();
					        }
					        stream.event_creator=JsonUtil.getString(jsonEvent,"creator");
					        stream.event_update_time=JsonUtil.getLong(jsonEvent,"update_time");
					        stream.event_location=JsonUtil.getString(jsonEvent,"location");
					        stream.event_timezone=JsonUtil.getString(jsonEvent,"timezone");
					        stream.event_privacy=JsonUtil.getString(jsonEvent,"privacy");
					        stream.event_hide_guest_list=JsonUtil.getBoolean(jsonEvent,"hide_guest_list");
					        stream.event_can_invite_friends=JsonUtil.getBoolean(jsonEvent,"can_invite_friends");
					        stream.event_attending_count=JsonUtil.getInt(jsonEvent,"attending_count");
					        stream.event_unsure_count=JsonUtil.getInt(jsonEvent,"unsure_count");
					        stream.event_declined_count=JsonUtil.getInt(jsonEvent,"declined_count");
					        stream.event_not_replied_count=JsonUtil.getInt(jsonEvent,"not_replied_count");
	                	}
	                }
				}
			}
	        catch(JSONException e)
	        {
				LogUtil.LogI("MyLog", "(JSONException|queryEvent): "+e.getMessage());
			}
	    }

	    if (indexQueryEventMember>=0)
	    {
	        try
	        {
	        	JSONArray jsonQueryEventMember=jsonRoot.getJSONObject(indexQueryEventMember).getJSONArray("fql_result_set");
	        	for(int i=0; i<jsonQueryEventMember.length(); i++)
	        	{	        		
	        		JSONObject jsonEventMember=jsonQueryEventMember.getJSONObject(i);

	                String eid= jsonEventMember.getString("eid");
	                
	                for(int j=intLastIndexStream; j<gQueryStreams.size(); j++)
	                {
	                	QueryStream stream=gQueryStreams.get(j);
	                    
	                	// Only streams whose event_eid was filled by the event pass (or already
	                	// held that id) receive the RSVP status.
	                	if (stream.event_eid.equals(eid))
	                	{
	                        stream.event_member_your_rsvp_status=JsonUtil.getString(jsonEventMember,"rsvp_status");
	                	}
	                }
	            }
			}
	        catch(JSONException e)
	        {
				LogUtil.LogI("MyLog", "(JSONException|queryEventMember): "+e.getMessage());
			}
	    }
	}

	/**
	 * Only the first row of the covers set is read. gQueryProfile is replaced before any field is
	 * read, so an empty array or a missing "pic_cover" leaves a new profile that is partly or
	 * wholly empty; the failure is logged and not rethrown.
	 */
	private void parseQueryCovers(JSONArray jsonQueryCovers) throws JSONException
	{
		try
        {
	         JSONObject jsonFqlResultSet=null;
	         
	         gQueryProfile=new QueryProfile();
	         
	         jsonFqlResultSet = jsonQueryCovers.getJSONObject(0);
	         
	         gQueryProfile.name=JsonUtil.getString(jsonFqlResultSet,"name");
        	 gQueryProfile.group_icon68=JsonUtil.getString(jsonFqlResultSet,"icon68");
	         
        	 JSONObject jsonObjectPicCover = jsonFqlResultSet.getJSONObject("pic_cover");
			 
        	 gQueryProfile.cover_source=JsonUtil.getString(jsonObjectPicCover,"source");
        	 gQueryProfile.offset_y=JsonUtil.getInt(jsonObjectPicCover,"offset_y");			
		}
        catch(Exception e)
        {
			LogUtil.LogI("MyLog", "(Exception|parseQueryCovers): "+e.getMessage());
		}
	}	
	
	/**
	 * Differs from ProcessJsonGraph in three ways: it drops posts already seen in this batch or on
	 * the wall, it stops at a large time gap, and it stops at an entry whose post_id equals
	 * strPostIdTemp. Nesting and removal then run as in ProcessJsonGraph, and the return value
	 * again means that the top-level count grew.
	 */
	private boolean parseQueryStreams(JSONArray jsonQueryStreams,String pTokenFacebook, String logic_facebook_photo_url)
    {
        int old_size=gQueryStreams.size();
        ArrayList<QueryStream> newQueryStreams=new ArrayList<QueryStream>();
        ArrayList<QueryStream> newQueryStreamsTemp=new ArrayList<QueryStream>();

		boolean dupicateStream;
        // Never reassigned here, so the check below ends the loop at the first entry whose post_id
        // is empty.
        String strPostIdTemp="";
        long last_created_time=0;
		for(int i=0; i<jsonQueryStreams.length(); i++)
        {
            try
            {
				JSONObject jsonFqlResultSet = jsonQueryStreams.getJSONObject(i);

				QueryStream newQueryStream = new QueryStream(jsonFqlResultSet,pTokenFacebook,logic_facebook_photo_url);

                // last_created_time starts at 0, so the first difference is negative and never
                // triggers the cutoff.
                long difftime=last_created_time-newQueryStream.created_time;

                // Stops once at least 5 new posts were kept and the gap exceeds 14400 (which the
                // log calls four hours). For example, with 5 kept, a previous time of 100000 and a
                // current time of 80000, the difference is 20000, so parsing stops there.
                if (difftime>4*60*60 && newQueryStreams.size()>=5)
                {
                    LogUtil.LogI(LOGCAT, "skip more than 4 hours("+difftime+")");

                    break;
                }

                last_created_time=newQueryStream.created_time;

                // Updated even for entries that are later rejected as duplicates, so it tracks the
                // last entry examined.
                LibConst.wall_last_created_time=newQueryStream.created_time;
                
                dupicateStream=false;

                if(!newQueryStream.post_id.equals(strPostIdTemp))
                {
                	// Linear scan over this batch's accepted posts; a post_id repeated within the
                	// batch is accepted only the first time.
                	for(int j=0; j<newQueryStreamsTemp.size(); j++)
                    {
	                	QueryStream queryStream=newQueryStreamsTemp.get(j);
	                	
	                	if(queryStream.post_id.equals(newQueryStream.post_id))
	                	{
	                		dupicateStream=true;
	                		break;
	                	}
                	}
                	
                	if(!dupicateStream) newQueryStreamsTemp.add(newQueryStream);

                	// Also rejects posts already on the wall, whether at top level or as a child.
                	if(!CheckExistStream(gQueryStreams, newQueryStream) && !dupicateStream)
        	        {
        	            newQueryStreams.add(newQueryStream);
        	        }
                }
                else
                {
                    break;
                }
			}
            catch(Exception e)
            {
				// An entry that fails to parse leaves last_created_time unchanged, so the next gap
				// is measured from the last good entry.
				LogUtil.LogI("MyLog", "(Exception|parseQueryStreams): "+e.getMessage());
			}
		}
        
        gQueryStreams.addAll(newQueryStreams);
        //add child post to their parent ---------------------------
        for(int i=0; i<gQueryStreams.size(); i++)
        {
        	QueryStream objQueryStreamA=gQueryStreams.get(i);
        	if (objQueryStreamA.parent_post_id.equals(""))
        	{
        		for(int j=i+1; j<gQueryStreams.size(); j++)
        		{
        			QueryStream objQueryStreamB=gQueryStreams.get(j);
        			if(objQueryStreamB.parent_post_id.equals(objQueryStreamA.post_id))
        			{
        				objQueryStreamB.parent_stream=objQueryStreamA;
        				objQueryStreamA.child_stream.add(objQueryStreamB);
        			}
        			else 
        			{
        				break;
        			}
        		}
        	}
        }            
        //remove child post from gQueryStreams ---------------------------
        for(int i=gQueryStreams.size()-1; i>=0; i--)
        {
            QueryStream objQueryStream=gQueryStreams.get(i);
            if (!objQueryStream.parent_post_id.equals(""))
            {
                gQueryStreams.remove(i);
            }
        }
        
        return (gQueryStreams.size()>old_size);
    }
	
	/**
	 * Each profile row (id, name, type) fills in names wherever that id appears on streams from
	 * the index onward: source, actor, comment authors and with-tags (name only), and the same
	 * fields on each direct child stream. A row missing any of the three fields throws and is
	 * skipped through the catch. The work grows as rows times streams times comments, tags and
	 * children.
	 */
	private void parseQueryProfiles(JSONArray jsonQueryProfiles,int pIntLastIndexStream) throws JSONException
	{        
        for(int i=0; i<jsonQueryProfiles.length(); i++)
        {
            try
            {
	        	String id, name, type;
	        	
	        	JSONObject jsonProfile = jsonQueryProfiles.getJSONObject(i);
	        	
	        	id = jsonProfile.getString("id");
	        	name=jsonProfile.getString("name");
	        	type=jsonProfile.getString("type");
	
	        	for(int j=pIntLastIndexStream; j<gQueryStreams.size(); j++)
	        	{        		
	        		QueryStream stream = gQueryStreams.get(j);
	        		
	        		if(stream.source_id.equals(id))
	        		{
	        			stream.source_name=name;
	        			stream.source_type=type;
	        		}
	        		
	        		if(stream.actor_id.equals(id))
	        		{
	        			stream.actor_name=name;
	        			stream.actor_type=type;
	        		}
	
	        		for(int k=0; k<stream.comments.size(); k++)
	        		{
	        			QueryStreamComment comment = stream.comments.get(k);
	        			
	        			if (comment.fromid.equals(id))
	        			{
	        				comment.fromname = name;
	        				comment.fromtype = type;
	        			}
	        		}
	
	        		for(int k=0; k<stream.with_tags.size(); k++)
	        		{
	        			QueryStreamWith withTag = stream.with_tags.get(k);
	        			
	        			if(withTag.id.equals(id))
	        			{
	        				withTag.name=name;
	        			}	
	        		}

	        		for(int k=0; k<stream.child_stream.size(); k++)
	        		{
	        			QueryStream childStream = stream.child_stream.get(k);
	        			
	        			if(childStream.source_id.equals(id))
		        		{
		        			childStream.source_name=name;
		        			childStream.source_type=type;
		        		}
		        		
		        		if(childStream.actor_id.equals(id))
		        		{
		        			childStream.actor_name=name;
		        			childStream.actor_type=type;
		        		}			
		        		
		        		for(int l=0; l<childStream.comments.size(); l++)
		        		{
		        			QueryStreamComment comment = childStream.comments.get(l);
		        			
		        			if (comment.fromid.equals(id))
		        			{
		        				comment.fromname = name;
		        				comment.fromtype = type;
		        			}
		        		}		
		        		
		        		for(int l=0; l<childStream.with_tags.size(); l++)
		        		{
		        			QueryStreamWith withTag = childStream.with_tags.get(l);
		        			
		        			if(withTag.id.equals(id))
		        			{
		        				withTag.name=name;
		        			}	
		        		}	        			
	        		}
	        	}
            }
            catch(Exception e)
            {
            	LogUtil.LogI("MyLog", "(Exception|parseQueryProfiles): "+e.getMessage());
            }
        }
	}
	
	/**
	 * Sets place_name on every stream from the index onward whose place equals the row's page_id;
	 * rows missing page_id or name are logged and skipped.
	 */
	private void parseQueryPlaces(JSONArray jsonQueryPlaces,int pIntLastIndexStream) throws JSONException
	{	        
        for(int i=0; i<jsonQueryPlaces.length(); i++)
        {
        	try
            {
	        	String page_id, name;
	        	
	        	JSONObject jsonPlace = jsonQueryPlaces.getJSONObject(i);
	        	
	        	page_id=jsonPlace.getString("page_id");
	        	name=jsonPlace.getString("name");
	
	        	for(int j=pIntLastIndexStream; j<gQueryStreams.size(); j++)
	            {
	                QueryStream stream=gQueryStreams.get(j);
	                
	                if(stream.place.equals(page_id))
	                {
	                	stream.place_name=name;
	                }
	            }
            }
	        catch(Exception e)
	        {
	        	LogUtil.LogI("MyLog", "(Exception|parseQueryPlaces): "+e.getMessage());
			}
        }        
	}

	/**
	 * Returns true when new_stream's post_id matches a top-level stream or any of its direct
	 * children; deeper levels are not searched. Both loops stop at the first match.
	 */
	private static boolean CheckExistStream(ArrayList<QueryStream> query_streams, QueryStream new_stream)
    {
        boolean isExist=false;

        for(int j=0; j<query_streams.size(); j++)
        {
            QueryStream oldStream=query_streams.get(j);
            if(!oldStream.post_id.equals(new_stream.post_id))
            {
                //Check Child ex. [A[B],C[D]] --> [A,B,C,D]
                for (int k=0; k<oldStream.child_stream.size(); k++)
                {
                    QueryStream oldChildStream=oldStream.child_stream.get(k);
                    if (oldChildStream.post_id.equals(new_stream.post_id))
                    {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) break;
            }
            else
            {
                isExist = true;
                break;
            }
        }

        return isExist;        
    }
}
