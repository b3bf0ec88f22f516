/*
 * Keeps the signed-in user's session and profile data in Android SharedPreferences, through static
 * get/set pairs that each read or write one key. Most keys live in the "UserLogin" file, which
 * Logout wipes in one step. Keys that must outlive a logout go to the "KeyNotClear" file, and the
 * device user UID goes to "DeviceData". Login checks combine the stored values with the Facebook
 * SDK's active Session. Logout clears local files, the "UserLogin" preferences, notifications and
 * the Facebook session, then writes the auto-login flag back and returns to MainActivity.
 */
package com.ic.bzbs.aisprivilege;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.facebook.SessionState;
import com.ic.bzbs.aisprivilege.activity.MainActivity;

import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;

/**
 * Holds no instance state: every member is static, and all data sits in preference files keyed by
 * the names below. Each setter opens its own editor and calls commit(), which writes synchronously
 * and returns whether the write reached storage. Setting several values therefore costs one disk
 * write per call.
 */
public class UserLogin {
	/**
	 * Name of the preference file that holds login and profile data.
	 * ClearPreferencesFromCurrentBuzzeBeesToken empties this whole file, so any key written here
	 * is lost on Logout.
	 */
	public static String PREF_KEY_USERLOGIN = "UserLogin";
	/**
	 * Name of the preference file for values that must survive Logout, such as the typed phone
	 * number, term acceptance and the intro flag. No method in this class clears it.
	 */
	public static String PREF_KEY_NOTCLEAR = "KeyNotClear";
	
	/**
	 * Looks up the stored Facebook UID inside ID_ADMIN, wrapped in braces so only a whole ID
	 * matches. For example, a UID of "1" is not found, because "{1}" does not occur, although "1}"
	 * ends every entry. Reads the UID from the "UserLogin" file, so after Logout it no longer
	 * matches.
	 */
	public static boolean IS_ADMIN(Context applicationContext) {
		return ID_ADMIN.contains("{" + UserLogin.GetFacebookUID(applicationContext) + "}");
	}

	// Facebook UIDs allowed admin access, formatted as (display name){uid}
	   public static String ID_ADMIN = "(Sample Admin 01){100000000000001}," +
                                        "(Sample Admin 02){100000000000002}," +
                                        "(Sample Admin 03){100000000000003}," +
                                        "(Sample Admin 04){100000000000004}," +
                                        "(Sample Admin 05){100000000000005}," +
                                        "(Sample Admin 06){100000000000006}," +
                                        "(Sample Admin 07){100000000000007}," +
                                        "(Sample Admin 08){100000000000008}," +
                                        "(Sample Admin 09){100000000000009}," +
                                        "(Sample Admin 10){100000000000010}," +
                                        "(Sample Admin 11){100000000000011}," +
                                        "(Sample Admin 12){100000000000012}," +
                                        "(Sample Admin 13){100000000000013}," +
                                        "(Sample Admin 14){100000000000014}," +
                                        "(Sample Admin 15){100000000000015}," +
                                        "(Sample Admin 16){100000000000016}," +
                                        "(Sample Admin 17){100000000000017}," +
                                        "(Sample Admin 18){100000000000018}," +
                                        "(Sample Admin 19){100000000000019}," +
                                        "(Sample Admin 20){100000000000020}," +
                                        "(Sample Admin 21){100000000000021}," +
                                        "(Sample Admin 22){100000000000022}," +
                                        "(Sample Admin 23){100000000000023}," +
                                        "(Sample Admin 24){100000000000024}," +
                                        "(Sample Admin 25){100000000000025}";



	/**
	 * Returns the login-mode string, or "" when it was never set or was cleared by Logout.
	 */
	public static String GetTypeLoginMode(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);

		return savedSession.getString("TypeLoginMode", "");
	}

	/**
	 * Stores the login mode in the "UserLogin" file and returns commit()'s success flag, as the
	 * other setters here do.
	 */
	public static boolean SetTypeLoginMode(Context applicationContext,
			String TypeLoginMode) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();

		editor.putString("TypeLoginMode", TypeLoginMode);
		return editor.commit();
	}

	/**
	 * Defaults to false, so a fresh install or a logged-out user reads as having no OTP sent.
	 */
	public static boolean GetIsSendOTP(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("isSendOTP", false);
	}

	public static boolean SetIsSendOTP(Context applicationContext,
			boolean IsSendOTP) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("isSendOTP", IsSendOTP);

		return editor.commit();
	}

	/**
	 * Reads from the "KeyNotClear" file, so a phone number typed before a Logout is still offered
	 * afterwards. This differs from GetPhoneNumberShow, whose value is cleared.
	 */
	public static String GetPhoneNumberInput(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_NOTCLEAR, Context.MODE_PRIVATE);
		return savedSession.getString("phoneNumberInput", "");
	}

	/**
	 * Writes to the "KeyNotClear" file, which Logout leaves in place.
	 */
	public static boolean SetPhoneNumberInput(Context applicationContext,
			String phoneNumberInput) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_NOTCLEAR, Context.MODE_PRIVATE)
				.edit();
		editor.putString("phoneNumberInput", phoneNumberInput);

		return editor.commit();
	}

	/**
	 * Returns the stored transaction id, or "" when none is stored.
	 */
	public static String GetTransactionId(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("transactionId", "");
	}

	/**
	 * The parameter is named locale but is stored under "transactionId".
	 */
	public static boolean SetTransactionId(Context applicationContext,
			String locale) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("transactionId", locale);

		return editor.commit();
	}

	/**
	 * Returns the stored session id, or "" when none is stored; it is wiped with the rest of the
	 * "UserLogin" file on Logout.
	 */
	public static String GetSessionId(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("sessionId", "");
	}

	/**
	 * Stores the session id; as in SetTransactionId, the parameter is named locale but holds the
	 * id.
	 */
	public static boolean SetSessionId(Context applicationContext,
			String locale) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("sessionId", locale);

		return editor.commit();
	}

	/**
	 * Returns "" until SetUUID runs. Because the key is in the "UserLogin" file, Logout also drops
	 * it.
	 */
	public static String GetUUID(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("uuid", "");
	}

	public static boolean SetUUID(Context applicationContext, String pStrUUID) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("uuid", pStrUUID);

		return editor.commit();
	}

	/**
	 * Uses the key "allow_use", which is separate from the "IsAllowUse" key behind GetIsAllowUse.
	 * Writing one leaves the other unchanged.
	 */
	public static boolean GetAllow_use(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("allow_use", false);
	}

	public static boolean SetAllow_use(Context applicationContext,
			boolean allow_use) {

		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("allow_use", allow_use);

		return editor.commit();
	}

	/**
	 * Uses the key "has_new_version", which is separate from "IsHasNewVersion" behind
	 * GetIsHasNewVersion. The two flags can disagree.
	 */
	public static boolean GetHas_new_version(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("has_new_version", false);
	}

	/**
	 * The parameter is named allow_use but is stored under "has_new_version".
	 */
	public static boolean SetHas_new_version(Context applicationContext,
			boolean allow_use) {

		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("has_new_version", allow_use);

		return editor.commit();
	}

	/**
	 * Defaults to false when the key is missing, including after Logout.
	 */
	public static boolean Get_show_qr(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("show_qr", false);
	}

	public static boolean Set_show_qr(Context applicationContext,
			boolean is_enable) {

		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("show_qr", is_enable);

		return editor.commit();
	}

	/**
	 * Kept in the "UserLogin" file, unlike the phone number input, so it is cleared on Logout.
	 */
	public static String GetPhoneNumberShow(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("phoneNumberShow", "");
	}

	public static boolean SetPhoneNumberShow(Context applicationContext,
			String phoneNumberShow) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("phoneNumberShow", phoneNumberShow);

		return editor.commit();
	}

	/**
	 * Defaults to false, so redeeming reads as not allowed until a true value is stored.
	 */
	public static boolean GetCanRedeem(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("canRedeem", false);
	}

	public static boolean SetCanRedeem(Context applicationContext,
			boolean canRedeem) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("canRedeem", canRedeem);

		return editor.commit();
	}

	/**
	 * Kept in the "KeyNotClear" file, so term acceptance persists across Logout. The default is
	 * false on a fresh install.
	 */
	public static boolean GetIsAcceptTerm(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_NOTCLEAR, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsAcceptTerm", false);
	}

	public static boolean SetIsAcceptTerm(Context applicationContext,
			boolean is_accept_term) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_NOTCLEAR, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsAcceptTerm", is_accept_term);

		return editor.commit();
	}

	/**
	 * Also kept in the "KeyNotClear" file, which lets the intro flag survive Logout.
	 */
	public static boolean GetIsPlayingIntro(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_NOTCLEAR, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsPlayingIntro", false);
	}

	public static boolean SetIsPlayingIntro(Context applicationContext,
			boolean is_playing_intro) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_NOTCLEAR, Context.MODE_PRIVATE).edit();
		editor.putBoolean("IsPlayingIntro", is_playing_intro);

		return editor.commit();
	}

	/**
	 * Reads from the separate "DeviceData" file, which neither clear method in this class touches.
	 */
	public static String GetDeviceUserUID(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences("DeviceData", Context.MODE_PRIVATE);
		return savedSession.getString("DeviceUserUID", "");
	}

	/**
	 * Writes the device user UID to "DeviceData", outside the "UserLogin" file that Logout clears.
	 */
	public static boolean SetDeviceUserUID(Context applicationContext,
			String uid) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences("DeviceData", Context.MODE_PRIVATE)
				.edit();
		editor.putString("DeviceUserUID", uid);

		return editor.commit();
	}

	/**
	 * Returns the stored user id, or "" when none is set or after Logout.
	 */
	public static String GetUserId(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("userId", "");
	}

	public static boolean SetUserId(Context applicationContext,
			String pStrUserId) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("userId", pStrUserId);
		return editor.commit();
	}

	/**
	 * Stored as a plain string with "" as the default; any parsing is left to callers.
	 */
	public static String GetLastUpdateDevice(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("LastUpdateDevice", "");
	}

	public static boolean SetLastUpdateDevice(Context applicationContext,
			String data) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("LastUpdateDevice", data);
		return editor.commit();
	}

	/**
	 * Returns the default shown below until SetLocale stores a value. Because the key is in
	 * "UserLogin", Logout brings the default back.
	 */
	public static String GetLocale(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		// Default thai locale = 1054
		return savedSession.getString("Locale", "1054");
	}

	public static boolean SetLocale(Context applicationContext, String locale) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("Locale", locale);

		return editor.commit();
	}

	/**
	 * IS_ADMIN and CheckSessionFacebook both read this value. An empty result makes
	 * CheckSessionFacebook return false.
	 */
	public static String GetFacebookUID(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("FacebookUID", "");
	}

	/**
	 * Storing the UID here is what lets CheckSessionFacebook succeed once the Facebook session is
	 * open.
	 */
	public static boolean SetFacebookUID(Context applicationContext, String uid) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("FacebookUID", uid);

		return editor.commit();
	}

	/**
	 * Returns the stored Facebook display name, or "" when none is set.
	 */
	public static String GetFacebookName(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("FacebookName", "");
	}

	public static boolean SetFacebookName(Context applicationContext,
			String name) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("FacebookName", name);

		return editor.commit();
	}

	/**
	 * The profile fields from here through Birthday are free-form strings, each with "" as the
	 * default and each cleared on Logout.
	 */
	public static String GetFirstName(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("FirstName", "");
	}

	public static boolean SetFirstName(Context applicationContext,
			String firstname) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("FirstName", firstname);

		return editor.commit();
	}

	public static String GetLastName(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("LastName", "");
	}

	public static boolean SetLastName(Context applicationContext,
			String lastname) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("LastName", lastname);

		return editor.commit();
	}

	public static String GetGender(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("Gender", "");
	}

	public static boolean SetGender(Context applicationContext, String gender) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("Gender", gender);

		return editor.commit();
	}

	public static String GetAddress(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("Address", "");
	}

	public static boolean SetAddress(Context applicationContext, String address) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("Address", address);

		return editor.commit();
	}

	/**
	 * Returned exactly as stored; no date format is checked here.
	 */
	public static String GetBirthday(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("Birthday", "");
	}

	public static boolean SetBirthday(Context applicationContext,
			String birthday) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("Birthday", birthday);

		return editor.commit();
	}

	/**
	 * Unlike most flags here, this one defaults to true. A missing key, including right after
	 * Logout, therefore reads as a Facebook user.
	 */
	public static boolean GetIsFacebookUser(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsFbUser", true);
	}

	public static boolean SetIsFacebookUser(Context applicationContext,
			boolean isFbuser) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsFbUser", isFbuser);
		return editor.commit();
	}

	/**
	 * Returns the stored push registration id, or "" when it is missing.
	 */
	public static String GetGCM_ID(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("GCM_ID", "");
	}

	public static boolean SetGCM_ID(Context applicationContext, String gcm_id) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("GCM_ID", gcm_id);

		return editor.commit();
	}

	/**
	 * Returns 0 when no resume time has been stored.
	 */
	public static long GetLastResumeTime(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getLong("LastResumeTime", 0);
	}

	public static boolean SetLastResumeTime(Context applicationContext,
			long pLastResumeTime) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putLong("LastResumeTime", pLastResumeTime);
		return editor.commit();
	}

	/**
	 * Defaults to false when the key is missing.
	 */
	public static boolean GetIsshowDialogHasNewVersion(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsshowDialogHasNewVersion", false);
	}

	public static boolean SetIsshowDialogHasNewVersion(Context applicationContext,
			boolean isShow) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsshowDialogHasNewVersion", isShow);
		return editor.commit();
	}

	/**
	 * Defaults to true, so notifications count as on until they are explicitly turned off, and
	 * again after Logout clears the key.
	 */
	public static boolean GetIsNotificationOn(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsNotificationOn", true);
	}

	public static boolean SetIsNotificationOn(Context applicationContext,
			boolean isOn) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsNotificationOn", isOn);
		return editor.commit();
	}

	/**
	 * Defaults to false when the key is missing.
	 */
	public static boolean GetIsNFCWarning(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsNFCWarning", false);
	}

	public static boolean SetIsNFCWarning(Context applicationContext,
			boolean isWarn) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsNFCWarning", isWarn);
		return editor.commit();
	}

	/**
	 * Returns the stored sticker order string, or "" when none is set.
	 */
	public static String GetStickerOrder(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("sticker_order", "");
	}

	public static boolean SetStickerOrder(Context applicationContext,
			String sticker_order) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("sticker_order", sticker_order);

		return editor.commit();
	}

	/**
	 * Reads the unread count and never returns a negative value.
	 */
	public static int GetNotificationUnReadCount(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		int pNotificationUnReadCount = savedSession.getInt(
				"NotificationUnReadCount", 0);
		// Clamps here as well as in the setter, so a negative value already in storage still reads
		// as 0.
		if(pNotificationUnReadCount < 0) {
			pNotificationUnReadCount = 0;
		}
		return pNotificationUnReadCount;
	}

	/**
	 * Stores the unread count after clamping it at zero.
	 */
	public static boolean SetNotificationUnReadCount(
			Context applicationContext, int pNotificationUnReadCount) {
		// Lets callers decrement without checking. For example, 0 - 1 = -1 is stored as 0, so the
		// badge count cannot go below zero.
		if(pNotificationUnReadCount < 0) {
			pNotificationUnReadCount = 0;
		}
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putInt("NotificationUnReadCount", pNotificationUnReadCount);
		return editor.commit();
	}

	/**
	 * Returns every appended notification as one string joined by the separator from
	 * SetNotificationListAppend, or "" when the list is empty.
	 */
	public static String GetNotificationList(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("NotificationList", "");
	}

	/**
	 * Reads the current list, adds the new entry, and writes the whole string back.
	 */
	public static boolean SetNotificationListAppend(
			Context applicationContext, String noti) {
		String oldNoti = GetNotificationList(applicationContext);
		String appendNoti = noti;
		// With an empty list the new entry is stored alone, with no leading separator. For
		// example, "" plus "b" gives "b", while "a" plus "b" gives "a%7Cb".
		if(oldNoti != null && !oldNoti.equals("")) {
			appendNoti = oldNoti + "%7C" + noti; // append %7C = |
		}
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("NotificationList", appendNoti);

		return editor.commit();
	}

	/**
	 * Defaults to false when the key is missing.
	 */
	public static boolean GetIsShowPointTransfer(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsShowPointTransfer", false);
	}

	public static boolean SetIsShowPointTransfer(Context applicationContext,
			boolean isShow) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsShowPointTransfer", isShow);
		return editor.commit();
	}

	/**
	 * Defaults to false when the key is missing.
	 */
	public static boolean GetIsAskUserEnterProfile(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsAskUserEnterProfile", false);
	}

	public static boolean SetIsAskUserEnterProfile(Context applicationContext,
			boolean isShow) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsAskUserEnterProfile", isShow);
		return editor.commit();
	}

	/**
	 * Points are held as a long with a default of 0, so a missing key and a zero balance look the
	 * same.
	 */
	public static long GetPoints(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getLong("Points", 0);
	}

	public static boolean SetPoints(Context applicationContext, long points) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putLong("Points", points);

		return editor.commit();
	}

	/**
	 * Returns the stored rank string, or "" when none is set.
	 */
	public static String GetRank(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("Rank", "");
	}

	public static boolean SetRank(Context applicationContext, String rank) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("Rank", rank);

		return editor.commit();
	}

	/**
	 * Defaults to false when the key is missing.
	 */
	public static boolean GetMenuBuzzebeesVisible(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("MenuBuzzebeesVisible", false);
	}

	public static boolean SetMenuBuzzebeesVisible(Context applicationContext,
			boolean isVisible) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("MenuBuzzebeesVisible", isVisible);

		return editor.commit();
	}

	/**
	 * Returns the token exactly as stored. CheckSessionBuzzeBees treats any non-empty value here
	 * as logged in.
	 */
	public static String GetTokenBuzzeBees(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("TokenBuzzeBees", "");
	}
	
	/**
	 * Builds the token form used for buying points, without changing the stored token.
	 */
	public static String GetTokenBuzzeBeesForBuyPoint(Context applicationContext) {
		// A token starting with "." is rearranged: its last five characters
		// move to the front and the leading "." is dropped.
		String token =  GetTokenBuzzeBees(applicationContext);
		// Tokens shorter than six characters, including the empty default, are returned unchanged.
		// This check keeps the substring calls below within range.
		if (token.length() < 6) {
			return token;
		}
        // Splits the token into its first character, its last five characters, and the characters
        // between them. For a length of 6 the middle part is empty; for example ".ABCDE" gives
        // "ABCDE".
        String token_1_digit_frist = token.substring(0, 1);
        String token_5_digit_last = token.substring(token.length() - 5, token.length());
        String token_cut_1_digit_and_5_digit_last = token.substring(1, token.length() - 5);
        String token_for_buy = "";
        // Rearranges only when the token begins with ".". For example, ".ABCDEFGHIJ" becomes
        // "FGHIJ" + "ABCDE" = "FGHIJABCDE", while "XABCDEFGHIJ" is returned as is.
        if(token_1_digit_frist.equals(".")) {
            token_for_buy = token_5_digit_last + token_cut_1_digit_and_5_digit_last;
        }else {
            token_for_buy = token;
        }
        return token_for_buy;
	}
	

	/** The older name of GetTokenBuzzeBeesForBuyPoint, which the payment pages take. */
	public static String GetTokenBuzzeBeesSpecial(Context applicationContext) {
		return GetTokenBuzzeBeesForBuyPoint(applicationContext);
	}

	/**
	 * Storing a non-empty token here makes CheckSessionBuzzeBees return true until Logout clears
	 * the file.
	 */
	public static boolean SetTokenBuzzeBees(Context applicationContext,
			String token) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("TokenBuzzeBees", token);

		return editor.commit();
	}

	/**
	 * Returns the stored carrier string, or "" when none is set.
	 */
	public static String GetUserCarrier(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("UserCarrier", "");
	}

	/**
	 * The parameter is named token but is stored under "UserCarrier".
	 */
	public static boolean SetUserCarrier(Context applicationContext,
			String token) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("UserCarrier", token);

		return editor.commit();
	}

	/**
	 * Returns true only when a Facebook session is active and open, its state is OPENED or
	 * OPENED_TOKEN_UPDATED, and a Facebook UID is stored. All other combinations return false.
	 */
	public static boolean CheckSessionFacebook(Context applicationContext) {
		Session session = Session.getActiveSession();
		SessionState state = session != null ? session.getState() : null;
		// Checking that the session is not null first means state is also not null inside this
		// branch, so state.equals cannot throw.
		if (session != null && session.isOpened()) {
			if ((state.equals(SessionState.OPENED_TOKEN_UPDATED) || state
					.equals(SessionState.OPENED))) {
				// An open session alone is not enough; without a stored UID the user still counts
				// as not logged in.
				if (GetFacebookUID(applicationContext) == null
						|| GetFacebookUID(applicationContext).equals("")) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Decides BuzzeBees login purely from the stored token. A null context or an empty token gives
	 * false, and no server call is made.
	 */
	public static boolean CheckSessionBuzzeBees(Context applicationContext) {
		if (applicationContext != null) {
			String TokenBuzzeBees = GetTokenBuzzeBees(applicationContext);
			if (TokenBuzzeBees != null && !TokenBuzzeBees.equals("")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns a different source depending on the context. With a context it returns the stored
	 * token, even when the live session has closed. Only with a null context does it ask the
	 * active Facebook session.
	 */
	public static String GetTokenFacebook(Context applicationContext) {
		if (applicationContext != null) {
			SharedPreferences savedSession = applicationContext
					.getSharedPreferences(PREF_KEY_USERLOGIN,
							Context.MODE_PRIVATE);
			return savedSession.getString("TokenFacebook", "");
		} else {
			// This branch runs only for a null context. It returns the live access token when the
			// session is open in OPENED or OPENED_TOKEN_UPDATED state, and "" in every other case.
			Session session = Session.getActiveSession();
			SessionState state = session != null ? session.getState() : null;
			if (session != null && session.isOpened()) {
				if ((state.equals(SessionState.OPENED_TOKEN_UPDATED) || state
						.equals(SessionState.OPENED))) {
					return session.getAccessToken();
				} else {
					return "";
				}
			} else {
				return "";
			}
		}
	}

	/**
	 * Stores the Facebook token that GetTokenFacebook returns whenever it is called with a
	 * non-null context.
	 */
	public static boolean SetTokenFacebook(Context applicationContext,
			String token) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("TokenFacebook", token);
		return editor.commit();
	}

	/**
	 * Defaults to false when the key is missing. Logout writes this key back after clearing the
	 * file, so the value passed to Logout is what is read next.
	 */
	public static boolean GetIsAutoLoginFB(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsAutoLoginFB", false);
	}

	public static boolean SetIsAutoLoginFB(Context applicationContext,
			boolean blnIsAutoLoginFB) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsAutoLoginFB", blnIsAutoLoginFB);
		return editor.commit();
	}

	/**
	 * Defaults to false. This key is independent of "allow_use".
	 */
	public static boolean GetIsAllowUse(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsAllowUse", false);
	}

	public static boolean SetIsAllowUse(Context applicationContext,
			boolean is_allow_use) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsAllowUse", is_allow_use);
		return editor.commit();
	}

	/**
	 * Defaults to false. This key is independent of "has_new_version".
	 */
	public static boolean GetIsHasNewVersion(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsHasNewVersion", false);
	}

	public static boolean SetIsHasNewVersion(Context applicationContext,
			boolean is_has_new_version) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsHasNewVersion", is_has_new_version);
		return editor.commit();
	}

	/**
	 * Defaults to false, and Logout clears it along with the rest of the "UserLogin" file.
	 */
	public static boolean GetIsTokenNeedLogout(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsTokenNeedLogout", false);
	}

	public static boolean SetIsTokenNeedLogout(Context applicationContext,
			boolean is_token_need_logout) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsTokenNeedLogout", is_token_need_logout);
		return editor.commit();
	}

	/**
	 * Defaults to false when the key is missing.
	 */
	public static boolean GetIsShowShoppingBasket(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getBoolean("IsShowShoppingBasket", false);
	}

	public static boolean SetIsShowShoppingBasket(Context applicationContext,
			boolean is_show_shopping_basket) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("IsShowShoppingBasket", is_show_shopping_basket);
		return editor.commit();
	}

	/**
	 * Returns the stored campaign mode string, or "" when none is set.
	 */
	public static String GetAutoCampaignMode(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("AutoCampaignMode", "");
	}

	public static boolean SetAutoCampaignMode(Context applicationContext,
			String mode) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("AutoCampaignMode", mode);
		return editor.commit();
	}

	/**
	 * Returns 0 when no campaign id is stored.
	 */
	public static int GetAutoCampaignID(Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getInt("AutoCampaignID", 0);
	}

	public static boolean SetAutoCampaignID(Context applicationContext,
			int campaign_id) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putInt("AutoCampaignID", campaign_id);
		return editor.commit();
	}

	/**
	 * Builds a key per campaign by appending the id. For example, campaign "42" reads "CP_CODE42",
	 * so each campaign keeps its own last code.
	 */
	public static String GetLastReDeemCode(Context applicationContext,
			String campaignId) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("CP_CODE" + campaignId, "");
	}

	/**
	 * Writes the code under "CP_CODE" followed by the campaign id. These per-campaign keys sit in
	 * "UserLogin" and are dropped on Logout.
	 */
	public static boolean SetLastReDeemCode(Context applicationContext,
			String campaignId, String code) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("CP_CODE" + campaignId, code);
		return editor.commit();
	}

	/**
	 * Uses the prefix "CP_PMSG", which keeps the message apart from the code for the same
	 * campaign. For example, campaign "42" reads "CP_PMSG42".
	 */
	public static String GetLastReDeemPrivilegeMessage(
			Context applicationContext, String campaignId) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		return savedSession.getString("CP_PMSG" + campaignId, "");
	}

	public static boolean SetLastReDeemPrivilegeMessage(
			Context applicationContext, String campaignId, String pmsg) {
		SharedPreferences.Editor editor = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE)
				.edit();
		editor.putString("CP_PMSG" + campaignId, pmsg);
		return editor.commit();
	}

	/**
	 * Empties the whole "UserLogin" file, including the BuzzeBees token, the profile and the
	 * flags. Files "KeyNotClear" and "DeviceData" are left alone.
	 */
	public static void ClearPreferencesFromCurrentBuzzeBeesToken(
			Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences(PREF_KEY_USERLOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();

		// clear() removes every key in this file before commit() writes the change.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Empties only the "GIFTDATA" preference file and leaves the "UserLogin" data in place.
	 */
	public static void ClearPreferencesGIFTDATA(
			Context applicationContext) {
		SharedPreferences savedSession = applicationContext
				.getSharedPreferences("GIFTDATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();

		editor.clear();
		editor.commit();
	}

	/**
	 * Logs out with auto-login turned off.
	 */
	public static void Logout(final Context objActivityContext) {
		Logout(objActivityContext, false);
	}

	/**
	 * Runs the steps in a fixed order: clear cached files, wipe the "UserLogin" preferences,
	 * cancel notifications, close the Facebook session, record the auto-login choice, then restart
	 * MainActivity.
	 */
	public static void Logout(final Context objActivityContext, boolean isAutoLoginFB) {
		LogUtil.LogI("UserLogin",
				"public static void Logout(final Context objActivityContext) {");
		
		// Removes local cached and pending-post files before the preferences are wiped.
		LocalFileHelper.clearPostAsyncFile(objActivityContext);
		
		LocalFileHelper.clearCatchFile(objActivityContext);
		
		// Uses the application context for the wipe. The preference file is the same whichever
		// context opens it.
		ClearPreferencesFromCurrentBuzzeBeesToken(objActivityContext
				.getApplicationContext());
		
		// Cancels every notification this app has posted, so none from the old account stay on
		// screen.
		NotificationManager nMgr = (NotificationManager) objActivityContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();

		// Closes the Facebook session and clears its cached token, so CheckSessionFacebook fails
		// afterwards.
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
		
		// Must come after the preference wipe above. Written earlier, the clear() would erase it
		// and GetIsAutoLoginFB would fall back to false.
		SetIsAutoLoginFB(objActivityContext, isAutoLoginFB);
		
		// Starts MainActivity from the caller's context rather than the application context. The
		// parameter name points to an Activity.
		Intent intent = new Intent(objActivityContext.getApplicationContext(),
				MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the
		// task, so the back stack does not return to screens of the logged-out user.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		objActivityContext.startActivity(intent);
	}

}
