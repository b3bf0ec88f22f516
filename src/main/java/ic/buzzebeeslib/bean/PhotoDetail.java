/*
 * Flattens a photo JSON object into plain fields: album, author, the first image, like and comment
 * totals, and the comment list with its next-page URL. Each nested section is read in its own try
 * block. A missing or malformed section leaves that section's defaults and does not stop the
 * sections after it. The like_info fields are never set by the JSON constructor.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoDetail implements Serializable {
	
	public String id = "";
	// [album]
	public String album_id = "";
	public String album_name = "";
	public String name = "";
	// [from]
	public String from_category = "";
	public String from_name = "";
	public String from_id = "";
	//
	public String created_time = "";
	public String link = "";
	// [images][0]
	public String images_source = "";
	public int images_width = 0;
	public int images_height = 0;
	// [likes][summary]
	public int like_count = 0;
	// [comments][summary]
	public int comment_count = 0;
	public boolean like_info_loaded = false;
	public boolean like_info_can_like = false;
	public int like_info_like_count = 0;
	public boolean like_info_user_likes = false;
	// [comments][data]
	public ArrayList<QueryStreamComment> comments = new ArrayList<QueryStreamComment>();
	/**
	 * Starts non-null, so url_next can be assigned without a null check.
	 */
	public UrlNav comments_url_nav = new UrlNav();
	
	// Constructor
	public PhotoDetail() {
	}
	
	/**
	 * Set Photo Detail Parameters 
	 * @param jsonObject
	 */
	public PhotoDetail(JSONObject jsonObject) {
		this.id = JsonUtil.getString(jsonObject, "id");
		this.name = JsonUtil.getString(jsonObject, "name");
		this.created_time = JsonUtil.getString(jsonObject, "created_time");
		this.link = JsonUtil.getString(jsonObject, "link");
		// [album]
		try {
			JSONObject json_album = jsonObject.getJSONObject("album");
			this.album_id = JsonUtil.getString(json_album, "id");
			this.album_name = JsonUtil.getString(json_album, "name");
		} catch (Exception e) {}
		// [from]
		try {
			// The author's id must be read here, before the comment block, because each comment is
			// constructed with from_id.
			JSONObject json_from = jsonObject.getJSONObject("from");
			this.from_category = JsonUtil.getString(json_from, "category");
			this.from_name = JsonUtil.getString(json_from, "name");
			this.from_id = JsonUtil.getString(json_from, "id");
		} catch (Exception e) {}
		// [images][0]
		try {
			JSONArray json_images = jsonObject.getJSONArray("images");
			// Only the first image is read. An empty array keeps source "" and size 0 by 0.
			if (json_images.length() >= 1) {
				JSONObject json_image = json_images.getJSONObject(0);
				this.images_source = JsonUtil.getString(json_image, "source");
				this.images_width = JsonUtil.getInt(json_image, "width");
				this.images_height = JsonUtil.getInt(json_image, "height");
			}
		} catch (Exception e) {}
		// [likes][summary]
		try {
			this.like_count = JsonUtil.getInt(jsonObject.getJSONObject("likes").getJSONObject("summary"), "total_count");
		} catch (Exception e) {}
		// [comments][summary]
		try {
			this.comment_count = JsonUtil.getInt(jsonObject.getJSONObject("comments").getJSONObject("summary"), "total_count");
		} catch (Exception e) {}
		// [comments][data]
		try {
			// The list is replaced before parsing. If "comments" or "data" is missing, the field
			// ends as an empty list rather than null.
			this.comments = new ArrayList<QueryStreamComment>();
			JSONObject json_comments = jsonObject.getJSONObject("comments");
			JSONArray json_comments_data = json_comments.getJSONArray("data");
			for (int i=0; i<json_comments_data.length(); i++) {
				QueryStreamComment comment = new QueryStreamComment(from_id, from_id);
				JSONObject json_comment = json_comments_data.getJSONObject(i);
				comment.id = JsonUtil.getString(json_comment, "id");
				//
				try {
					JSONObject json_comment_from = json_comment.getJSONObject("from");
					comment.fromid = JsonUtil.getString(json_comment_from, "id");
					comment.fromname = JsonUtil.getString(json_comment_from, "name");
				} catch (Exception e) {}
				
				comment.likes = JsonUtil.getInt(json_comment, "like_count");
				comment.text = JsonUtil.getString(json_comment, "message");
				comment.user_likes = JsonUtil.getBoolean(json_comment, "user_likes");
				// can_like is set to true for every comment regardless of the JSON.
				comment.can_like = true;
				
				comments.add(comment);
			}
			// [comments][paging][next]
			JSONObject json_comments_paging = json_comments.getJSONObject("paging");
			this.comments_url_nav.url_next = JsonUtil.getString(json_comments_paging, "next");
		} catch (Exception e) {}
	}
}
