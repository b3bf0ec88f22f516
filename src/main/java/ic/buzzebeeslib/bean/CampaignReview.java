/*
 * One user review of a campaign, parsed from JSON: keys, timestamps, author, message, rating,
 * place, post and photo data, likes and comment count. Two helpers build a profile picture URL and
 * a readable timestamp. The three text_show fields are not read from JSON; they keep their
 * defaults until callers set them.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.util.JsonUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CampaignReview
	implements Serializable, Cloneable
{

	public String  PartitionKey;
    public String RowKey;
    public String BuzzKey;

    /**
     * Treated as seconds: getTimestamp_timeHuman multiplies it by 1000 to get milliseconds.
     */
    public long Timestamp;
    public long CreatedTime;

    public String UserId;
    public String Name;
    public String Message;

    /**
     * Kept as the raw string from JSON; nothing here parses it as a number.
     */
    public String Rating;

    public String PlaceId;
    public String PlaceName;
    
    public String PostId;
    public String PhotoId;
    public String ImageUrl;
    public double Height;
    public double Width;

    public int Likes;
    public boolean IsLiked;

    public int CommentCount;

    public String Sticker;
    
	public boolean is_text_show_all = false;
	public String text_show_all = "";
	public String text_show_trim = "";
	
	public CampaignReview()
	{
	}
	
	public CampaignReview(JSONObject jsonReviewItem)
	{
		this.PartitionKey  = JsonUtil.getString(jsonReviewItem, "PartitionKey");
		this.RowKey  		= JsonUtil.getString(jsonReviewItem, "RowKey");
		this.BuzzKey  		= JsonUtil.getString(jsonReviewItem, "BuzzKey");
		this.Timestamp  		= JsonUtil.getLong(jsonReviewItem, "Timestamp");
		this.CreatedTime  	= JsonUtil.getLong(jsonReviewItem, "CreatedTime");
		this.UserId  		= JsonUtil.getString(jsonReviewItem, "UserId");
		this.Name  			= JsonUtil.getString(jsonReviewItem, "Name");
		this.Message  		= JsonUtil.getString(jsonReviewItem, "Message");
		this.Rating  		= JsonUtil.getString(jsonReviewItem, "Rating");
		this.PlaceId  		= JsonUtil.getString(jsonReviewItem, "PlaceId");
		this.PlaceName  		= JsonUtil.getString(jsonReviewItem, "PlaceName");
		this.PostId  		= JsonUtil.getString(jsonReviewItem, "PostId");
		this.PhotoId  		= JsonUtil.getString(jsonReviewItem, "PhotoId");
		this.ImageUrl  		= JsonUtil.getString(jsonReviewItem, "ImageUrl");
		this.Height  		= JsonUtil.getDouble(jsonReviewItem, "Height");
		this.Width  			= JsonUtil.getDouble(jsonReviewItem, "Width");
		this.Likes  			= JsonUtil.getInt(jsonReviewItem, "Likes");
		this.IsLiked  		= JsonUtil.getBoolean(jsonReviewItem, "IsLiked");
		this.CommentCount  	= JsonUtil.getInt(jsonReviewItem, "CommentCount");
		this.Sticker  		= JsonUtil.getString(jsonReviewItem, "Sticker");
	}
	
	public String GetProfileImage()
	{
		Date date = new Date();
		// Date.getMonth counts from 0 and getYear counts from 1900, so these numbers differ from
		// calendar values, but the segment still changes whenever the local day changes.
		String strDate = date.getDate() + "-" + date.getMonth() + "-" + date.getYear();
		
		return  LibConst.API_URL_BUZZEBEES + "api/profile/" + UserId + "/picture/" + strDate;		// avoid cache
	}
	
    public String getTimestamp_timeHuman()
    {
    	SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");
		// Seconds times 1000 gives milliseconds, e.g. 90 becomes 90000 ms, 90 seconds after the
		// epoch, formatted in the default time zone and locale.
		String dateHuman = formatter.format(new Date(Timestamp*1000)); 
		
		return dateHuman;
    }
    
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
}
