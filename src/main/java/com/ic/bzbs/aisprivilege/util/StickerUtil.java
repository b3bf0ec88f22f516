/*
 * Keeps the sticker catalogue as a process-wide cache built from a JSON array of sticker sets. The
 * array is fetched over HTTP, saved raw in shared preferences and reloaded from there on demand.
 * loadStickerSet starts the request, and its listener parses the reply through InitStickerSets.
 * That method rebuilds the list in the user's saved order, appends sets not covered by that order,
 * and then rebuilds the text-to-sticker map. STICKER_SETS and STICKERS_MAPPING read those static
 * caches and fill them lazily when empty; all state is static and unsynchronized, shared by the
 * HTTP callback and every caller.
 */
package com.ic.bzbs.aisprivilege.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.Sticker;
import com.ic.bzbs.aisprivilege.bean.StickerSet;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerUtil {
	private static final String LOGCAT = "buzzebees.sticker";
	/**
	 * Ordered sets handed out by STICKER_SETS; replaced wholesale on each parse.
	 */
	private static ArrayList<StickerSet> gStickerSets;
	/**
	 * Scratch lists used only within InitStickerSets: every set as the server returned it, and
	 * those not already placed by the saved order.
	 */
	private static ArrayList<StickerSet> gStickerSetsTeamp;
	private static ArrayList<StickerSet> gStickerSetsTeampForDiff;
	/**
	 * Raw map from sticker Text to Sticker; a later sticker with the same Text replaces an earlier
	 * one.
	 */
	private static HashMap gStickersMapping;

	private static String TAG = StickerUtil.class.getName();
	public static String PREF_KEY_STICKER = "Sticker";

	public static String GetStickerSets(Context appContext) {
		String result;
		SharedPreferences pref = appContext.getSharedPreferences(
				PREF_KEY_STICKER, Context.MODE_PRIVATE);
		// Returns the raw JSON exactly as last saved, or an empty string if nothing was saved yet.
		result = pref.getString("StickerSets", "");
		return result;
	}

	public static boolean SetStickerSets(Context appContext,
			String sticker_sets) {
		boolean bResult;
		SharedPreferences pref = appContext.getSharedPreferences(
				PREF_KEY_STICKER, 0); // 0 is MODE_PRIVATE
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("StickerSets", sticker_sets);
		// commit writes synchronously and reports whether the write succeeded, which becomes the
		// return value.
		bResult = editor.commit();
		return bResult;
	}

	public static ArrayList<StickerSet> STICKER_SETS(Context appContext) {
		// An empty cached list counts as not loaded, so every call retries the preferences until
		// at least one set has been parsed.
		if (gStickerSets != null && gStickerSets.size() > 0) {
			return gStickerSets;
		} else {
			if (appContext != null) {
				gStickerSets = new ArrayList<StickerSet>();
				String sticker_sets = GetStickerSets(appContext);
				if (sticker_sets != null && !sticker_sets.equals("")) {
					InitStickerSets(sticker_sets, appContext);
				}
				return gStickerSets;
			}
			// Without a context the cache is left untouched and a throwaway empty list is
			// returned.
			return new ArrayList<StickerSet>();
		}
	}

	public static HashMap<String, Sticker> STICKERS_MAPPING() {
		if (gStickersMapping != null && gStickersMapping.size() > 0) {
			return gStickersMapping;
		} else {
			// If no sets were loaded yet, the loop over gStickerSets fails inside
			// InitStickerMapping's catch and an empty map is returned.
			InitStickerMapping();
			return gStickersMapping;
		}
	}

	private static void InitStickerSets(String sticker_sets, Context appContext) {
		try {
			gStickerSets = new ArrayList<StickerSet>();
			gStickerSetsTeamp = new ArrayList<StickerSet>();
			gStickerSetsTeampForDiff = new ArrayList<StickerSet>();

			JSONArray jsonRoot = new JSONArray(sticker_sets);
			if (jsonRoot.length() > 0) {
				String strStickerOrder = UserLogin.GetStickerOrder(appContext);

				Log.i("vat_vat", "strStickerOrder" + strStickerOrder);

				// The saved order looks like a JSON array of keys; stripping brackets and quotes
				// and splitting on commas turns ["A","B"] into {"A","B"}.
				strStickerOrder = strStickerOrder.replace("[", "");
				strStickerOrder = strStickerOrder.replace("]", "");
				strStickerOrder = strStickerOrder.replace("\"", "");

				String[] strStickerOrderArray = strStickerOrder.split(",");

				Log.i("vat_vat", "strStickerOrderArray.length " + strStickerOrderArray.length);
				for(int i=0;i<strStickerOrderArray.length;i++)
				{
					Log.i("vat_vat", "strStickerOrderArray "+i+" " + strStickerOrderArray[i].toString());
				}	
				// With no saved order, the sets keep the server's order.
				if (strStickerOrder == null || strStickerOrder.equals("")) {
					for (int i = 0; i < jsonRoot.length(); i++) {
						try {
							JSONObject json_stickerset = jsonRoot
									.getJSONObject(i);
							gStickerSets.add(new StickerSet(json_stickerset));
						} catch (JSONException e) {
							Log.i(LOGCAT,
									"(InitStickerSets|JSONException|for):"
											+ e.getMessage());

						}
					}
				} else {

					/*arrange it first*/
					for (int j = 0; j < strStickerOrderArray.length; j++) {
						// For each key in the saved order, every server set is scanned and those
						// whose PartitionKey equals it are added, so the list follows the saved
						// order and leaves out keys the server no longer sends.
						for (int i = 0; i < jsonRoot.length(); i++) {
							try {
								JSONObject json_stickerset = jsonRoot
										.getJSONObject(i);
								String strStickerOrderTeamp=strStickerOrderArray[j].toString();
								String strPartitionKeyTeamp=JsonUtil.getString(json_stickerset, "PartitionKey");
								if (strStickerOrderTeamp.equals(strPartitionKeyTeamp)) {
									gStickerSets.add(new StickerSet(
											json_stickerset));
								}
							} catch (JSONException e) {
								Log.i(LOGCAT,
										"(InitStickerSets|JSONException|for):"
												+ e.getMessage());

							}
						}
					}

					/*check new pack */
					for (int i = 0; i < jsonRoot.length(); i++) {
							try {
								JSONObject json_stickerset = jsonRoot
										.getJSONObject(i);
								gStickerSetsTeamp.add(new StickerSet(json_stickerset));

							} catch (JSONException e) {
								Log.i(LOGCAT,
										"(InitStickerSets|JSONException|for):"
												+ e.getMessage());

							}
					}

					
					// A set whose PartitionKey equals the key of any already-ordered set counts
					// as present, and the rest are new packs. Both loops run backwards, so new
					// packs are appended in reverse server order: server A,B,C,D with order C,A
					// gives C,A,D,B. If no saved key matched, every set is treated as a new pack.
					if (gStickerSetsTeamp.size() > 0) {
						
						for (int i = gStickerSetsTeamp.size()-1; i >=0; i--) {
							
							boolean bHaveDuplicateSticker=false;						
							
							for (int j = gStickerSets.size()-1; j >=0; j--) {
								if (gStickerSetsTeamp
										.get(i).PartitionKey
										.equals(gStickerSets
												.get(j).PartitionKey)) {
									bHaveDuplicateSticker=true;
									Log.i("vat_vat1", "remove");
									break;
								}								
							}
							if(!bHaveDuplicateSticker)
							{
								gStickerSetsTeampForDiff.add(gStickerSetsTeamp
										.get(i));
							}
						}
					}
					
					for (int i = 0; i < gStickerSetsTeampForDiff.size(); i++)
					{
						// New packs are added as clones of the freshly parsed objects.
						gStickerSets.add((StickerSet) gStickerSetsTeampForDiff.get(i).clone());
					}

				}
				// Rebuilt only when the array was non-empty; an empty array leaves the lists
				// cleared and the previous map in place.
				InitStickerMapping();
			} // if (jsonRoot.length() > 0)
		} catch (JSONException e) {
			// Parse failures are only logged; gStickerSets then holds whatever was built before
			// the failure.
			Log.i(LOGCAT, "(InitStickerSets|JSONException):" + e.getMessage());
		} catch (Exception e) {
			Log.i(LOGCAT, "(InitStickerSets|Exception):" + e.getMessage());
		}
	}

	private static void InitStickerMapping() {
		try {
			// A fresh map each time, so stickers from sets no longer present do not linger.
			gStickersMapping = new HashMap();

			for (int i = 0; i < gStickerSets.size(); i++) {
				for (int j = 0; j < gStickerSets.get(i).stickers.size(); j++) {
					try {
						String Text = gStickerSets.get(i).stickers.get(j).Text;
						Sticker sticker = gStickerSets.get(i).stickers.get(j);
						gStickersMapping.put(Text, sticker);
					} catch (Exception ex) {
						Log.i(LOGCAT, "(InitStickerMapping|Exception|skip):"
								+ ex.getMessage());
					}
				}

			}
		} catch (Exception e) {
			Log.i(LOGCAT, "(InitStickerMapping|Exception):" + e.getMessage());
		}
	}

	public static void loadStickerSet(Context appContext) {
		String token_buzzebees = UserLogin.GetTokenBuzzeBees(appContext);

		// With a saved token, it is sent as the token query parameter; otherwise the same endpoint
		// is called without it.
		if (token_buzzebees != null && !token_buzzebees.equals("")) {
			String url = AppSetting.API_URL_BUZZEBEES + "api/stickerset?token="
					+ token_buzzebees;
			Log.i(TAG, "url " + url);
			// Returns at once; the result arrives later through GetStickerSetListener.
			BuzzbeesRestClient.get(url, null, new GetStickerSetListener(
					appContext));
		} else {

			String url = AppSetting.API_URL_BUZZEBEES + "api/stickerset";
			Log.i(TAG, "url " + url);
			BuzzbeesRestClient.get(url, null, new GetStickerSetListener(
					appContext));
		}
	}

	private static class GetStickerSetListener extends AsyncHttpResponseHandler {
		private Context gAppContext;

		public GetStickerSetListener(Context appContext) {
			gAppContext = appContext;
		}

		@Override
		public void onSuccess(int response_code, String response_text) {
			Log.i(LOGCAT, "(GetStickerSetListener|onComplete)response={"
					+ response_code + "}:" + response_text);
			// Only a 200 reply is parsed, and InitStickerSets replaces the in-memory cache before
			// anything is saved.
			if (response_code == 200) {
				try {
					InitStickerSets(response_text, gAppContext);
					if (gStickerSets.size() > 0) {
						// The raw reply is saved only when it produced at least one set, so an
						// empty or unusable reply does not overwrite the copy saved earlier.
						SetStickerSets(gAppContext, response_text);
					}
				} catch (Exception e) {
					Log.i(LOGCAT,
							"(GetStickerSetListener|onComplete|Exception):"
									+ e.getMessage());
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Reuses onSuccess with -500, which only logs, since any code other than 200 skips
			// parsing.
			onSuccess(-500, content);
		}
	}
}
