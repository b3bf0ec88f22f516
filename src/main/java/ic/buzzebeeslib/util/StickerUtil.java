/*
 * Keeps a process-wide cache of sticker sets and a lookup from each sticker's Text to its Sticker,
 * both built from one JSON array string. The string is persisted in the private "Sticker"
 * preferences under "StickerSets" and is read lazily by STICKER_SETS on first use. loadStickerSet
 * fetches a fresh array over HTTP. Its listener parses the response into the cache, rebuilds the
 * mapping, and persists the text only when at least one set parsed. gStickerSets and
 * gStickersMapping are static and shared by every caller.
 */
package ic.buzzebeeslib.util;

import android.content.Context;
import android.content.SharedPreferences;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.bean.Sticker;
import ic.buzzebeeslib.bean.StickerSet;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerUtil {
	
	private static final String LOGCAT = "buzzebees.sticker";
	public static String PREF_KEY_STICKER = "Sticker";
	
	// StickerSets
	private static String TAG = StickerUtil.class.getName();
	private static ArrayList<StickerSet> gStickerSets;
	private static HashMap gStickersMapping;	
	
	public static String GetStickerSets(Context appContext)
	{
		SharedPreferences prefs = appContext.getSharedPreferences(PREF_KEY_STICKER,appContext.MODE_PRIVATE);
		String sticker_sets = prefs.getString("StickerSets", "");
		return sticker_sets;
	}
	
	public static boolean SetStickerSets(Context appContext, String sticker_sets)
	{
		SharedPreferences prefs = appContext.getSharedPreferences(PREF_KEY_STICKER,appContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("StickerSets", sticker_sets);
		return editor.commit();
	}
	
	public static ArrayList<StickerSet> STICKER_SETS(Context appContext)
	{
		// An empty list counts as not loaded, so each call rereads preferences until some set
		// parses.
		if(gStickerSets==null || gStickerSets.size()<=0) {
			if(appContext != null) {	
				gStickerSets = new ArrayList<StickerSet>();
				String sticker_sets = StickerUtil.GetStickerSets(appContext);
				if(sticker_sets!=null && !sticker_sets.equals("")) {
					StickerUtil.InitStickerSets(sticker_sets,appContext);
				}			
			}else{
				// Without a context the cache is left alone and a new empty list is returned.
				return new ArrayList<StickerSet>();
			}
			return gStickerSets;
		}else{
			return gStickerSets;
		}
	}
	
	/**
	 * With a null context the mapping is not rebuilt, so whatever gStickersMapping already held is
	 * returned.
	 */
	public static HashMap<String,Sticker> STICKERS_MAPPING(Context appContext)
	{
		if(gStickersMapping==null || gStickersMapping.size()<=0) {
			StickerUtil.InitStickerMapping(appContext);
			return gStickersMapping;
		}else{
			return gStickersMapping;
		}
	}
	
	public static void InitStickerSets(String sticker_sets, Context appContext)
	{
		try {
			// The cache is replaced before parsing, so malformed text that fails as a whole leaves
			// an empty list rather than the previous sets.
			gStickerSets = new ArrayList<StickerSet>();
			JSONArray json_root = new JSONArray(sticker_sets);
			if(json_root.length() > 0) {
				for(int i=0; i<json_root.length(); i++) {
					// A bad element is logged and skipped, so an array of three objects with one
					// broken yields two sets.
					try {
						JSONObject json_stickerset = json_root.getJSONObject(i);
						gStickerSets.add(new StickerSet(json_stickerset));
					}catch(JSONException e){
						LogUtil.LogI(LOGCAT, "(InitStickerSets|JSONException|for):"+e.getMessage());
					}
				}
				// The mapping is rebuilt only when at least one set has parsed.
				if(gStickerSets.size() > 0) StickerUtil.InitStickerMapping(appContext);
			}
		}catch(JSONException e){
			LogUtil.LogI(LOGCAT, "(InitStickerSets|JSONException):"+e.getMessage());
		}catch(Exception e) {
			LogUtil.LogI(LOGCAT, "(InitStickerSets|Exception):"+e.getMessage());
		}
	}
	
	private static void InitStickerMapping(Context appContext)
	{
		try {
			if(appContext != null) {
				gStickersMapping = new HashMap<String,Sticker>();
				// When reached from InitStickerSets the list is non-empty, so STICKER_SETS just
				// returns the cache.
				for(int i=0; i<StickerUtil.STICKER_SETS(appContext).size(); i++) {
					for(int j=0; j<StickerUtil.STICKER_SETS(appContext).get(i).stickers.size(); j++) {
						try {
							String mapping_key = StickerUtil.STICKER_SETS(appContext).get(i).stickers.get(j).Text;
							Sticker mapping_obj = StickerUtil.STICKER_SETS(appContext).get(i).stickers.get(j);
							// Stickers sharing the same Text overwrite each other, and the one in
							// the later set or position wins.
							gStickersMapping.put(mapping_key, mapping_obj);
						}catch(Exception e){
							LogUtil.LogI(LOGCAT, "(InitStickerMapping|Exception|skip):"+e.getMessage());
						}
					}
				}
			}
		}catch(Exception e) {
			LogUtil.LogI(LOGCAT, "(InitStickerMapping|Exception):"+e.getMessage());
		}
	}
	
	public static void loadStickerSet(Context appContext)
	{
		String url = LibConst.API_URL_BUZZEBEES + "api/stickerset";
		LogUtil.LogI(TAG, "loadStickerSet|url "+url);
		// The parsed result is applied only in GetStickerSetListener.onComplete, not by this
		// method.
		HttpCall.RQ_GET(url,new GetStickerSetListener(appContext),null);
	}
	
	private static class GetStickerSetListener extends HttpRQListener {
		private Context gAppContext;
		public GetStickerSetListener(Context appContext) {
			this.gAppContext = appContext;
		}			
		@Override
		public void onComplete(int response_code, String response_text, Object state) { 
			LogUtil.LogI(LOGCAT, "(GetStickerSetListener|onComplete)response={"+response_code+"}:"+response_text);
			LogUtil.LogI(TAG, "(GetStickerSetListener|onComplete)response={"+response_code+"}:"+response_text);
			try {
				if(response_code == 200) {										
					StickerUtil.InitStickerSets(response_text,this.gAppContext);
					// A 200 response that parses to no sets is not stored, so preferences keep the
					// last good text even though the in-memory list is now empty.
					if(gStickerSets.size() > 0) {
						StickerUtil.SetStickerSets(this.gAppContext,response_text);
					}
				}
			}catch(Exception e) {
				LogUtil.LogI(LOGCAT, "(GetStickerSetListener|onComplete|Exception):"+e.getMessage());
			}
		}
	}
}
