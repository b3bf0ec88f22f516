/*
 * Reads an ad's type, orientation and media items from JSON, and for video ads narrows the items
 * to one file chosen by device API level. A first pass finds the last HD item and the last non-HD
 * item. A second pass either copies every item (non-video) or adds one chosen video item and
 * stops. A final check covers old devices that have only an HD file.
 */
package ic.buzzebeeslib.bean;

import android.os.Build;

import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignExtraAd
	implements Serializable, Cloneable
{
	public String Type;
	public String Orientation = "";
	public ArrayList<CampaignExtraAdItem> ArrayCampaignExtraAdItems;

	public CampaignExtraAd(JSONObject jsonCampaignAd)
	{
		ArrayCampaignExtraAdItems = new ArrayList<CampaignExtraAdItem>();
		Type = ic.buzzebeeslib.util.JsonUtil.getString(jsonCampaignAd, "type");
		Orientation = ic.buzzebeeslib.util.JsonUtil.getString(jsonCampaignAd, "orientation");
		
		try 
		{
			JSONArray jsonArrayAdItems = jsonCampaignAd.getJSONArray("items");
						
			// Each holds the last item of its quality, so a later HD item replaces an earlier one.
			CampaignExtraAdItem adItemVideoNormal = null;
			CampaignExtraAdItem adItemVideoHD = null;
			for (int j=0; j < jsonArrayAdItems.length(); ++j)
			{
				// Find the normal and HD video items
				JSONObject jsonAdItem = jsonArrayAdItems.getJSONObject(j); 
				CampaignExtraAdItem adItem = new CampaignExtraAdItem(jsonAdItem);
				if (Type.startsWith("video"))
				{
					// The match ignores case, so "HD" counts; any other quality counts as normal.
					if (adItem.Quality.toLowerCase().equals("hd"))
					{
						adItemVideoHD = adItem;
					}
					else
					{
						adItemVideoNormal = adItem;
					}
				}	
			}
			
			// normal & HD video   = get only HD
			ArrayCampaignExtraAdItems = new ArrayList<CampaignExtraAdItem>();
			// Items are parsed again from JSON, so non-video entries are fresh objects, while the
			// video pick reuses the instance kept in the first pass.
			for (int j=0; j < jsonArrayAdItems.length(); ++j)
			{
				JSONObject jsonAdItem = jsonArrayAdItems.getJSONObject(j); 
				CampaignExtraAdItem adItem = new CampaignExtraAdItem(jsonAdItem);
								
				if (Type.startsWith("video"))
				{					
					// HD
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // 11
					{
						// On API 11 and later HD is preferred and normal is the fallback; below 11
						// only the normal item is taken in this loop.
						if (adItemVideoHD != null)
						{
							ArrayCampaignExtraAdItems.add(adItemVideoHD);
						}
						else if (adItemVideoNormal != null)
						{
							ArrayCampaignExtraAdItems.add(adItemVideoNormal);
						}
					}
					else
					{
						if (adItemVideoNormal != null)
						{
							ArrayCampaignExtraAdItems.add(adItemVideoNormal);
						}
					}
					// Stops at the first item, so a video ad gets at most one entry from this
					// loop, however many items the JSON holds.
					break;
				}
				else
				{
					ArrayCampaignExtraAdItems.add(adItem);
				}
				
					
			}
			
			
			// The list is empty while an HD item exists only when the device is below API 11 and
			// the ad has no normal item, so it falls back to HD.
			if (ArrayCampaignExtraAdItems.size() == 0 && adItemVideoHD != null)
			{	
				// is video only, but device <honeycomb
				ArrayCampaignExtraAdItems.add(adItemVideoHD);
			}
			
		} catch (JSONException eJSONException) 		
		{
			// A missing "items" key leaves the empty list created at the start of the constructor.
			LogUtil.LogI("MyLog","(JSONException|CampaignExtraAd):" + eJSONException.getMessage());
		}
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
}
