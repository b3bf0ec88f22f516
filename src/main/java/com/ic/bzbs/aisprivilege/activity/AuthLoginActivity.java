/*
 * Signs the user in in two requests. doSendOTP posts the number, and SendOTPListener keeps the
 * returned transaction id and shows the code field. doConfirmOTP posts the number, transaction id,
 * code and device details, and AISLoginListener copies the reply into UserLogin and closes the
 * screen. The outcome waits in gResult and gError until onDestroy reports it. The pending-code
 * flag and transaction id are kept in UserLogin, so a reopened screen resumes at the code step.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.event.AuthBzbsEvents;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.util.DeviceHelper;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.PhoneManagerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own sign-in with the AIS mobile number: the number gets a one-time code
 * (api/auth/otp), the code is confirmed (api/auth/ais_login), and the back-end token, user id and
 * can-redeem flag are stored in UserLogin. Started with "pageMode" (and "NFCTasks"), which come
 * back to the caller's AuthBzbsEvents listener. Every caller clears the listeners in onPause and
 * adds its own again in onResume, so the result is reported as this screen closes (onDestroy),
 * when the caller has resumed.
 */
public class AuthLoginActivity extends Activity
{
	private String TAG = AuthLoginActivity.class.getName();

	// What the closing screen reports
	private static final int RESULT_NONE = 0;
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_HAS_NEW_VERSION = 2;
	private static final int RESULT_NOT_ALLOW_USE = 3;
	private static final int RESULT_BLANK_VERSION = 4;
	/**
	 * RESULT_NONE reports no outcome, only onLoginEnd. That happens when the screen is left before
	 * any confirm finishes, or after only a failed send.
	 */
	private static final int RESULT_ERROR = -1;

	/**
	 * These two values are only handed back, on success or a new version. They are never read
	 * otherwise.
	 */
	private int gPageMode = 0;
	private String gNFCTasks;
	/**
	 * This holds the latest outcome. A failed confirm leaves RESULT_ERROR here, so backing out
	 * after it reports that error unless a later confirm overwrites it.
	 */
	private int gResult = RESULT_NONE;
	private String gError = "";

	private ProgressDialog gDialog;
	private EditText etPhoneNumber;
	private EditText etOTP;
	private Button btnSendOTP;
	private Button btnConfirm;
	private TextView tvError;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which runs further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LanguageSetting.SetLanguage(getApplicationContext());

		gPageMode = getIntent().getIntExtra("pageMode", 0);
		gNFCTasks = getIntent().getStringExtra("NFCTasks");

		// Only an AIS SIM signs in, as every caller checks before starting this screen.
		if(!PhoneManagerUtil.IsSimAIS(getApplicationContext()))
		{
			gResult = RESULT_ERROR;
			gError = getString(R.string.dialog_serial_label_only_ais);
			// The screen closes without inflating its layout, and isFinishing is true, so
			// onDestroy still reports the error. The return keeps the view lookups below from
			// running.
			finish();
			return;
		}

		setContentView(R.layout.auth_login);
		etPhoneNumber = (EditText)findViewById(R.id.etPhoneNumber);
		etOTP = (EditText)findViewById(R.id.etOTP);
		btnSendOTP = (Button)findViewById(R.id.btnSendOTP);
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
		tvError = (TextView)findViewById(R.id.tvError);
		FontUtil.SetFontDefaultOnly(etPhoneNumber, getApplicationContext());
		FontUtil.SetFontDefaultOnly(etOTP, getApplicationContext());
		FontUtil.SetFontDefaultOnly(btnSendOTP, getApplicationContext());
		FontUtil.SetFontDefaultOnly(btnConfirm, getApplicationContext());
		FontUtil.SetFontDefaultOnly(tvError, getApplicationContext());

		// A code asked for earlier (and its transaction) can still be confirmed.
		etPhoneNumber.setText(UserLogin.GetPhoneNumberInput(getApplicationContext()));
		showStepOTP(UserLogin.GetIsSendOTP(getApplicationContext()));

		btnSendOTP.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doSendOTP();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doConfirmOTP();
			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// The dialog is dismissed so it is not left attached to a destroyed window.
		if(gDialog != null) gDialog.dismiss();
		// When the screen is destroyed without finishing (recreated), nothing is reported. The new
		// instance starts again with RESULT_NONE.
		if(isFinishing())
		{
			if(gResult == RESULT_SUCCESS)
			{
				AuthBzbsEvents.onLoginSuccess(gPageMode, gNFCTasks);
			}
			else if(gResult == RESULT_HAS_NEW_VERSION)
			{
				AuthBzbsEvents.onLoginSuccessStatuHasNewVersion(gPageMode, gNFCTasks);
			}
			else if(gResult == RESULT_NOT_ALLOW_USE)
			{
				AuthBzbsEvents.onLoginSuccessStatusNotAllowUse();
			}
			else if(gResult == RESULT_BLANK_VERSION)
			{
				AuthBzbsEvents.onLoginSuccessStatusBlankVersion();
			}
			else if(gResult == RESULT_ERROR)
			{
				AuthBzbsEvents.onLoginError(gError);
			}
			// This follows every outcome, including RESULT_NONE.
			AuthBzbsEvents.onLoginEnd();
		}
	}

	private void showStepOTP(boolean isSendOTP)
	{
		etOTP.setVisibility(isSendOTP ? View.VISIBLE : View.GONE);
		btnConfirm.setVisibility(isSendOTP ? View.VISIBLE : View.GONE);
	}

	private void showError(String message)
	{
		tvError.setText(message);
		// An empty message hides the error line. showProgress relies on this to clear an earlier
		// error.
		tvError.setVisibility(message.equals("") ? View.GONE : View.VISIBLE);
	}

	private void showProgress()
	{
		showError("");
		// The dialog is cancelable. Cancelling it only hides it, and the request's listener still
		// runs when the reply arrives.
		gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
	}

	/** The back end's {"error":{"message"}}, or the general message. */
	private String GetErrorMessage(String content)
	{
		try {
			String message = JsonUtil.getString(new JSONObject(content).getJSONObject("error"), "message");
			// For example, {"error":{"message":"Invalid"}} gives "Invalid". An empty message, a
			// missing error object or non-JSON content gives the general message.
			if(!message.equals("")) return message;
		} catch (Exception ex) {
			Log.i(TAG, "GetErrorMessage:" + ex.getMessage());
		}
		return getString(R.string.auth_ais_error_message);
	}

	private void doSendOTP()
	{
		String msisdn = etPhoneNumber.getText().toString().trim();
		// The number is stored before the request. The field is refilled from it on the next open,
		// and confirm sends this stored value.
		UserLogin.SetPhoneNumberInput(getApplicationContext(), msisdn);

		RequestParams params = new RequestParams();
		params.put("msisdn", msisdn);
		showProgress();
		BuzzbeesRestClient.post(AppSetting.API_URL_BUZZEBEES + "api/auth/otp", params, new SendOTPListener());
	}

	private class SendOTPListener extends AsyncHttpResponseHandler
	{
		@Override
		public void onSuccess(int response_code, String response_text)
		{
			if(gDialog != null) gDialog.dismiss();
			try {
				JSONObject json = new JSONObject(response_text);
				UserLogin.SetTransactionId(getApplicationContext(), JsonUtil.getString(json, "transactionId"));
				UserLogin.SetIsSendOTP(getApplicationContext(), true);
				showStepOTP(true);
				etOTP.requestFocus();
			} catch (JSONException ex) {
				// A reply that is not JSON leaves the code step hidden and the pending flag
				// unchanged.
				showError(getString(R.string.auth_ais_error_message));
			}
		}

		@Override
		public void onFailure(Throwable error, String content)
		{
			if(gDialog != null) gDialog.dismiss();
			// A failed send does not change gResult, so leaving now reports only onLoginEnd.
			showError(GetErrorMessage(content));
		}
	}

	private void doConfirmOTP()
	{
		Context ctx = getApplicationContext();
		RequestParams params = new RequestParams();
		// The code belongs to the number it was sent to, kept when it was asked for.
		params.put("msisdn", UserLogin.GetPhoneNumberInput(ctx));
		params.put("transactionId", UserLogin.GetTransactionId(ctx));
		params.put("otp", etOTP.getText().toString().trim());
		params.put("locale", UserLogin.GetLocale(ctx));
		params.put("carrier", PhoneManagerUtil.GetSimOperator(ctx));

		// The device, as api/auth/device_resume sends it later (ResumeUtil sends the stored uuid).
		String strUUID = new DeviceHelper(ctx).getAndroidID();
		// A null Android ID is stored as "".
		UserLogin.SetUUID(ctx, strUUID == null ? "" : strUUID);
		params.put("uuid", UserLogin.GetUUID(ctx));
		params.put("platform", Build.MANUFACTURER + " " + Build.MODEL);
		params.put("os", "android " + Build.VERSION.RELEASE);
		String versionName = "";
		try {
			// If this lookup fails, versionName stays "" and client_version is the prefix alone.
			versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "Can't get versionName:" + e.getMessage());
		}
		params.put("client_version", AppSetting.AUTH_BUZZEBEES_PREFIX + versionName);
		params.put("device_token", UserLogin.GetGCM_ID(ctx));

		// Each confirm attempt, including a retry, calls onLoginBegin again. onLoginEnd runs only
		// once, when the screen closes.
		AuthBzbsEvents.onLoginBegin();
		showProgress();
		BuzzbeesRestClient.post(AppSetting.API_URL_BUZZEBEES + "api/auth/ais_login", params, new AISLoginListener());
	}

	private class AISLoginListener extends AsyncHttpResponseHandler
	{
		@Override
		public void onSuccess(int response_code, String response_text)
		{
			if(gDialog != null) gDialog.dismiss();
			Context ctx = getApplicationContext();
			JSONObject json;
			try {
				json = new JSONObject(response_text);
			} catch (JSONException ex) {
				gResult = RESULT_ERROR;
				gError = getString(R.string.auth_ais_error_message);
				showError(gError);
				return;
			}
			// The profile is stored before the version check. A reply without "version" still
			// signs the user in, with RESULT_BLANK_VERSION.
			UserLogin.SetTokenBuzzeBees(ctx, JsonUtil.getString(json, "token"));
			UserLogin.SetUserId(ctx, JsonUtil.getString(json, "UserId"));
			UserLogin.SetCanRedeem(ctx, JsonUtil.getBoolean(json, "CanRedeem"));
			UserLogin.SetPhoneNumberShow(ctx, JsonUtil.getString(json, "msisdn"));
			UserLogin.SetUserCarrier(ctx, JsonUtil.getString(json, "Carrier"));
			UserLogin.SetFirstName(ctx, JsonUtil.getString(json, "FirstName"));
			UserLogin.SetLastName(ctx, JsonUtil.getString(json, "LastName"));
			UserLogin.SetPoints(ctx, JsonUtil.getLong(json, "Points"));
			// A missing or empty Locale keeps the current one.
			if(!JsonUtil.getString(json, "Locale").equals("")) UserLogin.SetLocale(ctx, JsonUtil.getString(json, "Locale"));
			// A login mode chosen at the splash (1 Facebook, 2 without) is kept.
			if(UserLogin.GetTypeLoginMode(ctx).equals("")) UserLogin.SetTypeLoginMode(ctx, String.valueOf(2));
			// Without Facebook, the mobile number is the user's only sign-in (the profile screen sends all its fields then).
			UserLogin.SetIsFacebookUser(ctx, !UserLogin.GetTypeLoginMode(ctx).equals(String.valueOf(2)));
			// The pending code is cleared, so the next open starts at the number step.
			UserLogin.SetIsSendOTP(ctx, false);
			UserLogin.SetTransactionId(ctx, "");

			// The version switch, as in ResumeUtil: not allowed first, then a new version.
			try {
				JSONObject json_version = json.getJSONObject("version");
				boolean allow_use = JsonUtil.getBoolean(json_version, "allow_use");
				boolean has_new_version = JsonUtil.getBoolean(json_version, "has_new_version");
				UserLogin.SetIsAllowUse(ctx, allow_use);
				UserLogin.SetIsHasNewVersion(ctx, has_new_version);
				UserLogin.SetIsTokenNeedLogout(ctx, JsonUtil.getBoolean(json_version, "token_need_logout"));
				UserLogin.SetIsShowShoppingBasket(ctx, JsonUtil.getBoolean(json_version, "is_show_shopping_basket_button_on_marketplace_buzzebees"));
				// Here allow_use false with has_new_version true gives RESULT_NOT_ALLOW_USE.
				if(!allow_use) gResult = RESULT_NOT_ALLOW_USE;
				else if(has_new_version) gResult = RESULT_HAS_NEW_VERSION;
				else gResult = RESULT_SUCCESS;
			} catch (JSONException ex) {
				// When the version object is missing, none of the version flags above are written,
				// so the stored flags keep their earlier values.
				gResult = RESULT_BLANK_VERSION;
			}
			// Finishing lets onDestroy report gResult.
			finish();
		}

		@Override
		public void onFailure(Throwable error, String content)
		{
			if(gDialog != null) gDialog.dismiss();
			// The screen stays open for a retry. The error is reported only if the user leaves
			// before a later confirm succeeds.
			gResult = RESULT_ERROR;
			gError = GetErrorMessage(content);
			showError(gError);
		}
	}
}
