/*
 * Lets the user switch between the two locale codes the code handles, 1033 and 1054. initialUi
 * marks the current locale from UserLogin with the select icon. Tapping the other language's row
 * posts the new locale to the profile endpoint. On success, UpdateLanguageListener stores the
 * returned token and locale, clears cached files, reapplies the language and finishes with
 * RESULT_OK; on failure it shows a toast. Both outcomes run through mHandler, so onCreate must
 * create it before any click can send a request.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;

import org.json.JSONObject;

public class LanguageChangeActivity extends FragmentActivity {

	private String TAG = LanguageChangeActivity.class.getName();
	/**
	 * Created in onCreate on the main thread. Every UI change from the HTTP callbacks and from
	 * showToast is posted through it.
	 */
	private Handler mHandler;
	/**
	 * Holds the most recent progress dialog; both callbacks dismiss it once their request ends.
	 */
	private ProgressDialog gDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LanguageSetting.SetLanguage(getApplicationContext());
		setContentView(R.layout.language_change);

		mHandler = new Handler();
		initialFont();
		initialUi();
		bindingEvent();
	}

	private void initialFont() {
		TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		FontUtil.SetFontDefaultOnly(tvPageHeader, getApplicationContext());

		TextView tvMenuThai = (TextView) findViewById(R.id.tvMenuThai);
		FontUtil.SetFontDefaultOnly(tvMenuThai, getApplicationContext());
		TextView tvMenuEnglish = (TextView) findViewById(R.id.tvMenuEnglish);
		FontUtil.SetFontDefaultOnly(tvMenuEnglish, getApplicationContext());
	}

	private void initialUi() {
		ImageView ivMenuThai = (ImageView) findViewById(R.id.ivMenuThai);
		ImageView ivMenuEnglish = (ImageView) findViewById(R.id.ivMenuEnglish);
		// Any stored locale other than "1033" is shown as Thai, an empty string included.
		if (UserLogin.GetLocale(getApplicationContext()).equals(String.valueOf(1033)))
		// current locale is English
		{
			ivMenuThai.setImageResource(R.drawable.t1_1);
			ivMenuEnglish.setImageResource(R.drawable.icon_select);
		} else
		// current locale is Thai
		{
			ivMenuThai.setImageResource(R.drawable.icon_select);
			ivMenuEnglish.setImageResource(R.drawable.t1_1);
		}
	}

	private void bindingEvent() {
		LinearLayout layoutMenuThai = (LinearLayout) findViewById(R.id.layoutMenuThai);
		layoutMenuThai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping Thai acts only when the current locale is "1033"; if Thai is already
				// active the tap does nothing.
				if (UserLogin.GetLocale(getApplicationContext()).equals(String.valueOf(1033)))
				// English->Thai
				{
					final String toLanguage = String.valueOf(1054);
					String url = "";
					// The session token travels in the query string and the locale as a form
					// parameter; the log line below prints the URL without the token.
					url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token="
							+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
					RequestParams paramsRequestParams = new RequestParams();
					paramsRequestParams.put("locale", toLanguage);
					gDialog = ProgressDialog.show(LanguageChangeActivity.this, "", getString(R.string.please_wait),
							true, true);
					AsyncHttpClient myClient = new AsyncHttpClient();
					// 120000 ms is a two-minute limit for the request.
					myClient.setTimeout(120000);
					Log.i(TAG, "url=" + AppSetting.API_URL_BUZZEBEES + "api/profile/me");
					myClient.post(url, paramsRequestParams, new UpdateLanguageListener(toLanguage));
				}
			}
		});
		LinearLayout layoutMenuEnglish = (LinearLayout) findViewById(R.id.layoutMenuEnglish);
		layoutMenuEnglish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the current locale is "1054". Any other stored value, including
				// one that is neither code, makes this tap do nothing.
				if (UserLogin.GetLocale(getApplicationContext()).equals(String.valueOf(1054)))
				// Thai->English
				{
					final String toLanguage = String.valueOf(1033);
					String url = "";
					url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token="
							+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
					RequestParams paramsRequestParams = new RequestParams();
					paramsRequestParams.put("locale", toLanguage);
					gDialog = ProgressDialog.show(LanguageChangeActivity.this, "", getString(R.string.please_wait),
							true, true);
					AsyncHttpClient myClient = new AsyncHttpClient();
					myClient.setTimeout(120000);
					Log.i(TAG, "url=" + AppSetting.API_URL_BUZZEBEES + "api/profile/me");
					myClient.post(url, paramsRequestParams, new UpdateLanguageListener(toLanguage));
				}
			}
		});
	}

	public void showToast(final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(LanguageChangeActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Carries the target locale for each request, so every post saves the code it asked for when
	 * its answer arrives.
	 */
	private class UpdateLanguageListener extends AsyncHttpResponseHandler {
		private String gToLanguage = "";

		public UpdateLanguageListener(String toLanguage) {
			gToLanguage = toLanguage;
		}

		@Override
		public void onSuccess(final String response) {
			Log.i(TAG, "response received");
			// Posting moves the parsing and all UI work onto mHandler's thread.
			mHandler.post(new Runnable() {
				public void run() {
					try {
						JSONObject jsonRoot = new JSONObject(response);
						// The body must parse as a JSON object. Parsing happens before the token
						// and the locale are written, so a malformed body leaves both unchanged
						// and only shows an error toast.
						UserLogin.SetTokenBuzzeBees(getApplicationContext(), JsonUtil.getString(jsonRoot, "Token"));
						UserLogin.SetLocale(getApplicationContext(), gToLanguage);

						// Cached files are removed and the language is reapplied before the result
						// is set, so the caller resumes with the new setting already stored.
						LocalFileHelper.clearCatchFile(getApplicationContext());
						LanguageSetting.SetLanguage(getApplicationContext());

						initialUi();

						Uri uri = Uri.parse("content://someURI");
						Intent intent = new Intent(null, uri);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						showToast("error " + e.toString());
					}
					// Runs after both the success path and a caught exception, so the dialog
					// closes either way.
					if (gDialog != null) {
						gDialog.dismiss();
					}
				}
			});
		}

		@Override
		public void onFailure(Throwable e, final String response) {
			mHandler.post(new Runnable() {
				public void run() {
					// The toast shows the raw response body. showToast posts again to mHandler, so
					// the toast appears after this runnable ends.
					showToast("error " + response);
					if (gDialog != null) {
						gDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void doBack(View v) {
		finish();
	}
}
