/*
 * Keeps the logged-in user's state in Android SharedPreferences through static getters and
 * setters, each reading or writing one key. Nearly all keys live in the "LibUserLogin" preference
 * file; the Play Market tutorial flag lives in a second file, "KeyNotClear". Logout wipes the
 * first file and closes the Facebook SDK session, so only the tutorial flag survives a logout. The
 * session checks combine the stored Facebook UID or service token with the live Facebook session
 * state. Only two methods derive a value instead of returning a stored one: the reordered token
 * for buying points and the dated profile-picture URL.
 */
package ic.buzzebeeslib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Date;

/**
 * All members are static, so callers never create an instance; every accessor needs a Context only
 * to open the preference file.
 */
public class LibUserLogin {

	/**
	 * Name of the preference file behind almost every accessor and the file Logout clears; the
	 * field is not final, so reassigning it points all of them at a different file and leaves
	 * earlier values unread.
	 */
	public static String PREF_KEY_USERLOGIN = "LibUserLogin";
	/**
	 * Separate preference file that Logout does not clear, so values stored here outlast a logout.
	 */
	public static String PREF_KEY_NOTCLEAR = "KeyNotClear";
	
	// list of "(name){facebook uid}" entries allowed as admin
	public static String ID_ADMIN = "(Admin User 01){100000000000001},(Admin User 02){100000000000002},(Admin User 03){100000000000003},(Admin User 04){100000000000004},(Admin User 05){100000000000005},(Admin User 06){100000000000006},(Admin User 07){100000000000007},(Admin User 08){100000000000008},(Admin User 09){100000000000009},(Admin User 10){100000000000010},(Admin User 11){100000000000011},(Admin User 12){100000000000012},(Admin User 13){100000000000013},(Admin User 14){100000000000014},(Admin User 15){100000000000015},(Admin User 16){100000000000016},(Admin User 17){100000000000017},(Admin User 18){100000000000018},(Admin User 19){100000000000019},(Admin User 20){100000000000020},(Admin User 21){100000000000021},(Admin User 22){100000000000022},(Admin User 23){100000000000023},(Admin User 24){100000000000024}";
	
	/**
	 * The UID is wrapped in braces before the search, so it only matches a whole id; for example
	 * "{123}" is not found inside an entry "{91234}". Before a UID has been stored, GetFacebookUID
	 * returns its "" default.
	 */
	public static boolean IS_ADMIN(Context pContext){
		if(ID_ADMIN.contains("{"+GetFacebookUID(pContext)+"}")){
			return true;
		}else{
			return false;
		}
	}
	
	public static void Logout(Activity pActivity){
		// clear() empties every key in the LibUserLogin file, including tokens, UID, points and
		// flags; commit() finishes the write before the Facebook session is touched.
		pActivity.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE).edit().clear().commit();
		Session session = Session.getActiveSession();
		// The Facebook session is closed only if one exists and is not already closed;
		// closeAndClearTokenInformation also discards the cached Facebook token.
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	
	/**
	 * Check facebook session is not expired
	 * @return true session is not expired
	 */
	public static boolean CheckSessionFacebook(Context pContext){
		
		Session session = Session.getActiveSession();
		// state stays null when there is no active session; the null check on session in the
		// condition below short-circuits first, so state.equals is never reached with a null
		// state.
		SessionState state = session != null ? session.getState() : null;

		// True only when all three hold: the session is open, its state is exactly OPENED or
		// OPENED_TOKEN_UPDATED, and a non-empty Facebook UID has been stored by SetFacebookUID.
		if ( ( (session != null) && (session.isOpened()) ) 
			&& (state.equals(SessionState.OPENED_TOKEN_UPDATED) || state.equals(SessionState.OPENED))
			&& ( (GetFacebookUID(pContext) != null) && (!GetFacebookUID(pContext).equals("")) )
		   ) {
			return true;
		}else{
			return false;
		}
	
	}
	
	public static boolean CheckSessionBuzzeBees(Context pContext){
		
		// Despite its name, isExpire ends up true when a usable token is present, so this method
		// returns true for a logged-in user.
		boolean isExpire = false;
		
		// A null context returns false instead of throwing.
		if(pContext != null){
			String token = GetTokenBuzzeBees(pContext);
			if(token != null && !token.equals("")){
				isExpire = true;
			}
		}
		
		return isExpire;
	}
	
	public static boolean GetIsPlayMarketBzBsTutorial(Context pContext){
		// Read from the KeyNotClear file, so the flag defaults to false and keeps its value across
		// Logout.
		return pContext.getSharedPreferences(PREF_KEY_NOTCLEAR,Context.MODE_PRIVATE).getBoolean("IsPlayMarketBzBsTutorial", false);
	}

	public static boolean SetIsPlayMarketBzBsTutorial(Context pContext, boolean pIsPlayMarketBzBsTutorial) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_NOTCLEAR,Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsPlayMarketBzBsTutorial",pIsPlayMarketBzBsTutorial); 
		return editor.commit();
	}

	
	public static String GetModeLogin(Context pContext){
		// Defaults to the string "1" when no mode has been stored, including right after Logout.
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("ModeLoginString", "1");
	}

	public static boolean SetModeLogin(Context pContext, String pStrModeLogin) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("ModeLoginString",pStrModeLogin); 
		// Like every setter here, commit() writes to disk synchronously and returns false if the
		// write failed.
		return editor.commit();
	}
	
	public static String GetAppId(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("AppId", "");
	}

	public static boolean SetAppId(Context pContext, String pStrAppId) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("AppId",pStrAppId); 
		return editor.commit();
	}
	
	public static String GetUserId(Context pContext){
		// Returns "" when no user id has been stored.
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("userId", "");
	}

	public static boolean SetUserId(Context pContext, String pStrUserId) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("userId",pStrUserId); 
		return editor.commit();
	}
	
	public static String GetTokenBuzzeBees(Context pContext){
		// Returns "" when no token has been stored; CheckSessionBuzzeBees treats that "" as not
		// logged in.
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("TokenBuzzeBees", "");
	}

	public static boolean SetTokenBuzzeBees(Context pContext, String pStrTokenBuzzeBees) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("TokenBuzzeBees",pStrTokenBuzzeBees); 
		return editor.commit();
	}

	/**
	 * Only tokens that start with "." are changed. Any other token, and any token shorter than six
	 * characters (an empty one too), comes back exactly as stored.
	 */
	public static String GetTokenBuzzeBeesForBuyPoint(Context pContext) {
		
		String ResultStr;
		// Read from the same "TokenBuzzeBees" key that SetTokenBuzzeBees writes; an unset token
		// yields "" and returns through the length check.
		String strTempToken = GetTokenBuzzeBees(pContext);
		// the substrings below need at least six characters
		if (strTempToken.length() < 6) {
			return strTempToken;
		}
		
		// a token starting with "." gets its last 5 characters moved in place of that first character
		String token_1_digit_frist = strTempToken.substring(0, 1);
		// Last five characters of the token; for ".abcdefVWXYZ" (12 chars) this is "VWXYZ".
		String token_5_digit_last = strTempToken.substring(strTempToken.length() - 5, strTempToken.length());
		// Everything between the first character and the last five; for ".abcdefVWXYZ" this is
		// "abcdef", and for a six-character token such as ".ABCDE" it is "".
		String token_cut_1_digit_and_5_digit_last = strTempToken.substring(1, strTempToken.length() - 5);
		
		if (token_1_digit_frist.equals(".")) {
			// The leading "." is dropped and the tail moves to the front, so ".abcdefVWXYZ"
			// becomes "VWXYZabcdef", one character shorter than the stored token.
			ResultStr = token_5_digit_last + token_cut_1_digit_and_5_digit_last;
		}else{
			ResultStr = strTempToken;
		}
		
		return ResultStr;
		
	}
	
	public static String GetTokenFacebook(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("TokenFacebook", "");
	}

	public static boolean SetTokenFacebook(Context pContext, String pStrTokenFacebook) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("TokenFacebook",pStrTokenFacebook); 
		return editor.commit();
	}
	
	public static String GetFacebookUID(Context pContext){
		// IS_ADMIN and CheckSessionFacebook both read this value.
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("FacebookUID", "");
	}

	public static boolean SetFacebookUID(Context pContext, String pStrFacebookUID) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("FacebookUID",pStrFacebookUID); 
		return editor.commit();
	}

	public static String GetFacebookName(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("FacebookName", "");
	}

	public static boolean SetFacebookName(Context pContext, String pStrFacebookName) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("FacebookName",pStrFacebookName); 
		return editor.commit();
	}

	public static String GetFirstName(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("FirstName", "");
	}

	public static boolean SetFirstName(Context pContext, String pStrFirstName) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("FirstName",pStrFirstName); 
		return editor.commit();
	}

	public static String GetLastName(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("LastName", "");
	}

	public static boolean SetLastName(Context pContext, String pStrLastName) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("LastName",pStrLastName); 
		return editor.commit();
	}

	public static String GetAddress(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("Address", "");
	}

	public static boolean SetAddress(Context pContext, String pStrAddress) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("Address",pStrAddress); 
		return editor.commit();
	}
	
	public static boolean IsHasAddress(Context pContext){
		boolean isHasAddress = false;
		String strAddress = GetAddress(pContext);
		// Only a stored non-empty address counts; the "" default gives false.
		if(strAddress != null && !strAddress.equals("")){
			isHasAddress = true;
		}
		return isHasAddress;
	}
	
	public static String GetLocale(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("Locale", "");
	}

	public static boolean SetLocale(Context pContext, String pStrLocale) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("Locale",pStrLocale); 
		return editor.commit();
	}

	public static boolean Get_can_buy_point(Context pContext){
		// False until something stores true.
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getBoolean("can_buy_point", false);
	}

	public static boolean Set_can_buy_point(Context pContext, boolean pCan_buy_point) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putBoolean("can_buy_point",pCan_buy_point); 
		return editor.commit();
	}

	public static long GetPoints(Context pContext){
		// Zero when no point count has been stored.
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getLong("Points", 0);
	}

	public static boolean SetPoints(Context pContext, long pPoints) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putLong("Points",pPoints); 
		return editor.commit();
	}

	public static String GetRank(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("Rank", "");
	}

	public static boolean SetRank(Context pContext, String pRank) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("Rank",pRank); 
		return editor.commit();
	}

	public static String GetGCM_ID(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("GCM_ID", "");
	}

	public static boolean SetGCM_ID(Context pContext, String pStrGCM_ID) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("GCM_ID",pStrGCM_ID); 
		return editor.commit();
	}

	public static boolean GetIsNotificationOn(Context pContext){
		// Unlike the other flags this defaults to true, so notifications count as on until
		// SetIsNotificationOn stores false.
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getBoolean("IsNotificationOn", true);
	}

	public static boolean SetIsNotificationOn(Context pContext, boolean pIsNotificationOn) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsNotificationOn",pIsNotificationOn); 
		return editor.commit();
	}

	/**
	 * Writes the long that GetLastResumeTime reads back with a default of 0.
	 */
	public static boolean SetLastResumeTime(Context pContext, long pLastResumeTime) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putLong("LastResumeTime",pLastResumeTime); 
		return editor.commit();
	}

	
	public static boolean Set_july_2013_breaking_changes(Context pContext, boolean pIsJuly2013) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putBoolean("july_2013_breaking_changes",pIsJuly2013); 
		return editor.commit();
	}

	// logic facebook photo url get
	public static String Get_logic_facebook_photo_url(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("logic_facebook_photo_url", "");
	}

	public static boolean Set_logic_facebook_photo_url(Context pContext, String pStrLogicFacebookPhotoUrl) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("logic_facebook_photo_url",pStrLogicFacebookPhotoUrl); 
		return editor.commit();
	}
	
	// logic facebook newsfeed get
	public static String Get_logic_facebook_newsfeed(Context pContext){
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getString("logic_facebook_newsfeed", "");
	}

	public static boolean Set_logic_facebook_newsfeed(Context pContext, String pStrLogicFacebookNewsfeed) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("logic_facebook_newsfeed",pStrLogicFacebookNewsfeed); 
		return editor.commit();
	}

	
	public static Boolean GetIsShowConditionInMarket(Context pContext) {
		
		// getBoolean returns a primitive that is autoboxed into the Boolean return type, so the
		// result is never null.
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getBoolean("IsShowConditionInMarket", false);
	
	}

	public static boolean SetIsShowConditionInMarket(Context pContext, boolean pIsShowConditionInMarket) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsShowConditionInMarket", pIsShowConditionInMarket);
		return editor.commit();
	}

	public static Boolean GetIsShowUseDialogInMarket(Context pContext) {
		
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE).getBoolean("IsShowUseDialogInMarket", false);
	
	}

	public static boolean SetIsShowUseDialogInMarket(Context pContext, boolean pIsShowIsShowUseDialogInMarket) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsShowUseDialogInMarket", pIsShowIsShowUseDialogInMarket);
		return editor.commit();
	}

	public static boolean GetIsShowShoppingBasket(Context pContext) {

		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE).getBoolean("IsShowShoppingBasket", false);

	}

	public static boolean SetIsShowShoppingBasket(Context pContext, boolean pIsShowShoppingBasket) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsShowShoppingBasket", pIsShowShoppingBasket);
		return editor.commit();
	}

	public static String GetLastUpdateDevice(Context pContext){
		
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE).getString("LastUpdateDevice", "");
	}

	public static boolean SetLastUpdateDevice(Context pContext, String pStrLastUpdateDevice) {
		
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putString("LastUpdateDevice",pStrLastUpdateDevice); 
		
		return editor.commit();
	}
	
	public static String GetProfileImage(Context pContext){
		
		String strUrlProfileUser;
		
		String strImageName;
		
		// Uses the device's current time in its default time zone.
		Date date = new Date();
		// Date.getDate() is the day of the month (1–31), getMonth() is 0–11, and getYear() counts
		// years since 1900. Day 3, month index 2 and year value 114 give "3-2-114".
		int day = date.getDate();
		int month = date.getMonth();
		int year = date.getYear();
		
		// date suffix in the picture url, "day-month-year"
		strImageName = day + "-" + month + "-" + year; 
		
		// The path is appended straight onto LibConst.API_URL_BUZZEBEES with no separator added.
		strUrlProfileUser = LibConst.API_URL_BUZZEBEES + "api/profile/me/picture/" + strImageName;
		
		return strUrlProfileUser;
	}
	
	public static int GetKeyboardHeight(Context pContext){
		// Zero when no keyboard height has been stored.
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getInt("KeyboardHeight", 0);
	}

	public static boolean SetKeyboardHeight(Context pContext, int pKeyboardHeight) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).edit();
		editor.putInt("KeyboardHeight",pKeyboardHeight); 
		return editor.commit();
	}
	
	public static long GetLastResumeTime(Context pContext){
		// Zero when no resume time has been stored, including right after Logout.
		return pContext.getSharedPreferences(PREF_KEY_USERLOGIN,Context.MODE_PRIVATE).getLong("LastResumeTime", 0);
	}

}
