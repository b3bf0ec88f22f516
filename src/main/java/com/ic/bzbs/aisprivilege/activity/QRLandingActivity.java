/*
 * Scans a QR code through the zxing scan intent when the activity is first created, then acts on
 * the scanned text. If that text is a JSON array of action objects, each becomes an NFCTag and is
 * passed to NfcUtils in order (Status, Share with an optional following ReDeem, CheckIn, ReDeem).
 * Otherwise the text is posted as a token to the api/nfc endpoint, and the JSON reply becomes
 * gNfcResult. With one promotion plan the plan runs straight away; otherwise a context menu on
 * gImgNfc offers up to ten plans, and each plan action is then run. gNfcResult survives recreation
 * through the saved-state bundle, and a Facebook UiLifecycleHelper gets every lifecycle callback.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.util.NfcUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.bean.NFCPlan;
import ic.buzzebeeslib.bean.NFCResult;
import ic.buzzebeeslib.bean.NFCTag;
import ic.buzzebeeslib.util.DialogUtil;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRLandingActivity extends FragmentActivity
{

	/**
	 * Log tag for the scan and server flow; TAG, the class name, is used for the lifecycle and
	 * scan-result traces.
	 */
	private final String LOGCAT = "buzzebees.nfc";
	
	private String TAG = QRLandingActivity.class.getName();

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/**
	 * Guards processNFC_QR so one scan result is processed at most once per instance; it is set
	 * before parsing and never cleared here.
	 */
	private boolean gIsNFCRedeem = false;

	private Handler gHandler;
	/**
	 * Parsed server reply, set by PostNFCEncyptListener and read by the context-menu handlers; it
	 * stays null until a reply arrives or saved state restores it.
	 */
	private NFCResult gNfcResult = null;
	/**
	 * Anchor view for the plan chooser menu opened when the server returns several promotions.
	 */
	private ImageView gImgNfc;

	/**
	 * Request code that onActivityResult matches to recognise the scanner's reply.
	 */
	private int RC_BARCODE_SCANNER = 123;

	private UiLifecycleHelper uiHelper;
	/**
	 * UiLifecycleHelper calls this with Facebook session changes, which are passed on to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Menu item ids, also used as the item order; id n stands for planes_promp index n-1 in both
	 * onCreateContextMenu and onContextItemSelected, so the two must change together.
	 */
	private int MENU_PLAN_1 = 1;
	private int MENU_PLAN_2 = 2;
	private int MENU_PLAN_3 = 3;
	private int MENU_PLAN_4 = 4;
	private int MENU_PLAN_5 = 5;
	private int MENU_PLAN_6 = 6;
	private int MENU_PLAN_7 = 7;
	private int MENU_PLAN_8 = 8;
	private int MENU_PLAN_9 = 9;
	private int MENU_PLAN_10 = 10;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_landing);

		gHandler = new Handler();

		mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		mGaTracker = mGaInstance.getTracker(AppSetting.GA_TRACKING_ID);

		gImgNfc = (ImageView) findViewById(R.id.imgNfc);

		// The helper needs onResume, onPause, onDestroy and onSaveInstanceState passed to it,
		// which the overrides below do.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		// Restoring runs before the scan check, so a recreated activity keeps gNfcResult and
		// starts no second scan.
		if (savedInstanceState != null)
		{
			restoreInstanceState(savedInstanceState);
		}

		// Only the first creation launches the scanner; a recreated activity still gets the scan
		// result through onActivityResult with the same request code.
		if (savedInstanceState == null)
		{
			Intent zxingIntent = getZxingIntent(this);
			// Limits the scanner to QR codes.
			zxingIntent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(zxingIntent, RC_BARCODE_SCANNER);
		}

	}

	/**
	 * Builds the scan intent, pinned to the bundled zxing activity when this package provides one.
	 */
	private Intent getZxingIntent(Context context)
	{
		Intent zxingIntent = new Intent("com.google.zxing.client.android.SCAN");
		final PackageManager packageManager = context.getPackageManager();
		// The loop takes the first activity whose class name contains "zxing" and whose package is
		// this app's. If none matches, the intent stays implicit and the system picks the handler.
		List<ResolveInfo> list = packageManager.queryIntentActivities(zxingIntent, 0);
		for (int i = 0; i < list.size(); i++)
		{
			ResolveInfo app = list.get(i);
			if (app.activityInfo.name.contains("zxing") && getApplicationContext().getPackageName().equals(app.activityInfo.packageName))
			{
				zxingIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
				break;
			}
		}
		return zxingIntent;
	}

	public void onResume()
	{
		super.onResume();

		uiHelper.onResume();

		Log.i(LOGCAT, "public void onResume() {");

		// Facebook app-events activation logging, run each time the activity returns to the
		// foreground.
		AppEventsLogger.activateApp( getApplicationContext()); 
	}

	/**
	 * Example: the text [{Share…},{ReDeem…}] yields two tags. The Share gets the ReDeem as its
	 * partner, and the ReDeem is then skipped by the check below.
	 */
	private void processNFC_QR(String strTasks)
	{
		if (gIsNFCRedeem == false)
		{
			gIsNFCRedeem = true;

			ArrayList<NFCTag> gArrayNFCTag = new ArrayList<NFCTag>();

			try
			{
				// If the text is not a JSON array at all, the outer catch only logs; the list
				// stays empty, which sends the text to the server path below.
				JSONArray jsonRoot = new JSONArray(strTasks);
				for (int i = 0; i < jsonRoot.length(); i++)
				{
					try
					{
						JSONObject jsonAction = jsonRoot.getJSONObject(i);

						// A malformed element is reported by toast and skipped; the rest of the
						// array is still read.
						gArrayNFCTag.add(new NFCTag("qr",jsonAction));
					}
					catch (JSONException e)
					{
						showToast("Invalid NFC Action:" + strTasks + "\r\n" + e.getMessage());
					}
				}
			}
			catch (JSONException e)
			{
				Log.i(LOGCAT, "Invalid NFC Task:" + strTasks);
			}

			if (gArrayNFCTag.size() == 0)
			{
				// Double quotes are removed before the token is URL-encoded. The logged URL shows
				// the unencoded token and leaves out the user token.
				String strEncrpt = strTasks.replace("\"", "");
				String url = AppSetting.API_URL_BUZZEBEES + "api/nfc?nfc_token=" + encodeQueryValue(strEncrpt) + "&token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
				Log.i(LOGCAT, "url=" + AppSetting.API_URL_BUZZEBEES + "api/nfc?nfc_token=" + strEncrpt);
				// No request params are sent; PostNFCEncyptListener handles the reply
				// asynchronously.
				BuzzbeesRestClient.post(url, null, new PostNFCEncyptListener());
			}
			else
			{
				for (int i = 0; i < gArrayNFCTag.size(); i++)
				{
					NFCTag objNFCTag = gArrayNFCTag.get(i);

					// ถ้า ActionName == ReDeem และ Action ก่อนหน้าเป็น Share ให้ข้าม
					boolean isSkip = false;
					// The first tag has no predecessor, so it is never skipped.
					if (i > 0)
					{
						if (objNFCTag.ActionName.toLowerCase().equals("ReDeem".toLowerCase()))
						{
							NFCTag objNFCTagPrev = gArrayNFCTag.get(i - 1);
							if (objNFCTagPrev.ActionName.toLowerCase().equals("Share".toLowerCase()))
							{
								// Skip
								isSkip = true;
							}
						}
					}

					if (isSkip == false)
					{
						// Names are compared by lower-casing both sides, so "status" and "STATUS"
						// both match.
						if (objNFCTag.ActionName.toLowerCase().equals("Status".toLowerCase()))
						{
							// Status
							NfcUtils.Action_Status(objNFCTag, QRLandingActivity.this, gHandler);
						}
						else
						{
							if (objNFCTag.ActionName.toLowerCase().equals("Share".toLowerCase()))
							{
								// Share, paired with a directly following ReDeem if there is one
								NFCTag objNFCTagReDeem = null;
								// At the last index, get(i + 1) throws IndexOutOfBoundsException,
								// which the catch treats as no ReDeem partner.
								try
								{
									objNFCTagReDeem = gArrayNFCTag.get(i + 1);

									if (objNFCTagReDeem.ActionName.toLowerCase().equals("ReDeem".toLowerCase()) == false)
									{
										objNFCTagReDeem = null;
									}
								}
								catch (Exception e)
								{
									objNFCTagReDeem = null;
								}
								NfcUtils.Action_Share(objNFCTag, objNFCTagReDeem, QRLandingActivity.this, gHandler);
							}
							else
							{
								if (objNFCTag.ActionName.toLowerCase().equals("CheckIn".toLowerCase()))
								{
									// CheckIn
									NfcUtils.Action_CheckIn(objNFCTag, QRLandingActivity.this, gHandler);
								}
								else
								{
									if (objNFCTag.ActionName.toLowerCase().equals("ReDeem".toLowerCase()))
									{
										try
										{
											// Links whatever tag follows, of any action, as
											// NextNFCTag. Example: with size 3, i = 1 gives 2 <= 2
											// and links index 2, while i = 2 gives 3 <= 2 and
											// links nothing.
											if ((i + 1) <= (gArrayNFCTag.size() - 1))
											{
												NFCTag objNFCTagNext = gArrayNFCTag.get((i + 1));
												if (objNFCTagNext != null)
												{
													objNFCTag.NextNFCTag = objNFCTagNext;
												}
											}
										}
										catch (Exception ex)
										{
										}

										NfcUtils.Action_ReDeem(objNFCTag, QRLandingActivity.this);
										// Dispatch stops at the first ReDeem handled here, so
										// later tags are never processed.
										break;
									}
									else
									{
										// An unknown action is reported and the loop goes on to
										// the next tag.
										showToast("Invalid NFC ActionName:" + objNFCTag.ActionName);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Every Java platform supports UTF-8, so the catch only turns the checked exception into an
	 * unchecked one.
	 */
	private static String encodeQueryValue(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_BARCODE_SCANNER)
		{
			// A cancelled or failed scan closes the activity, since it has nothing else to show.
			if (resultCode == RESULT_OK)
			{
				// SCAN_RESULT holds the decoded text of the QR code.
				String result = data.getStringExtra("SCAN_RESULT");
				Log.i(TAG, "result : " + result);
				mGaTracker.sendView("QR");
				processNFC_QR(result);
			}
			else
			{
				Log.i(TAG, "#5");
				finish();
			}
		}
		else
		{
			Log.i(TAG, "#4");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		uiHelper.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		uiHelper.onDestroy();

		// Releases view references under layout_main once the activity is destroyed.
		OnDestroyView.unbindReferences(QRLandingActivity.this, R.id.layout_main);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		uiHelper.onSaveInstanceState(outState);

		// Marker key that restoreInstanceState checks before reading gNfcResult; a null gNfcResult
		// is stored as null.
		outState.putBoolean("onSaveInstanceState", true);
		outState.putSerializable("gNfcResult", gNfcResult);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		Log.i(LOGCAT, "public void onRestoreInstanceState(Bundle savedInstanceState) {");
	}

	/**
	 * Restores the state saved in onSaveInstanceState.
	 * 
	 * @param savedInstanceState
	 */
	private void restoreInstanceState(Bundle savedInstanceState)
	{
		Log.i("buzzebees.market", "private void restoreInstanceState(Bundle savedInstanceState) {");

		if (savedInstanceState.containsKey("onSaveInstanceState"))
		{
			// The cast matches the object that onSaveInstanceState put under this key.
			gNfcResult = (NFCResult) savedInstanceState.getSerializable("gNfcResult");
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The menu is rebuilt from gNfcResult each time it opens.
		menu.clear();

		// The menu is opened from PostNFCEncyptListener after gNfcResult has been assigned.
		if (gNfcResult.planes_promp.size() > 0)
		{
			menu.setHeaderTitle(getString(R.string.nfc_select_promotion));

			// One item per plan, capped at ten; plans past the tenth get no entry. Example: three
			// plans give items 1 to 3, each labelled with its PlanDetail.
			if (gNfcResult.planes_promp.size() >= 1)
			{
				menu.add(1, MENU_PLAN_1, MENU_PLAN_1, gNfcResult.planes_promp.get(0).PlanDetail);
			}
			if (gNfcResult.planes_promp.size() >= 2)
			{
				menu.add(1, MENU_PLAN_2, MENU_PLAN_2, gNfcResult.planes_promp.get(1).PlanDetail);
			}
			if (gNfcResult.planes_promp.size() >= 3)
			{
				menu.add(1, MENU_PLAN_3, MENU_PLAN_3, gNfcResult.planes_promp.get(2).PlanDetail);
			}
			if (gNfcResult.planes_promp.size() >= 4)
			{
				menu.add(1, MENU_PLAN_4, MENU_PLAN_4, gNfcResult.planes_promp.get(3).PlanDetail);
			}
			if (gNfcResult.planes_promp.size() >= 5)
			{
				menu.add(1, MENU_PLAN_5, MENU_PLAN_5, gNfcResult.planes_promp.get(4).PlanDetail);
			}
			if (gNfcResult.planes_promp.size() >= 6)
			{
				menu.add(1, MENU_PLAN_6, MENU_PLAN_6, gNfcResult.planes_promp.get(5).PlanDetail);
			}
			if (gNfcResult.planes_promp.size() >= 7)
			{
				menu.add(1, MENU_PLAN_7, MENU_PLAN_7, gNfcResult.planes_promp.get(6).PlanDetail);
			}
			if (gNfcResult.planes_promp.size() >= 8)
			{
				menu.add(1, MENU_PLAN_8, MENU_PLAN_8, gNfcResult.planes_promp.get(7).PlanDetail);
			}
			if (gNfcResult.planes_promp.size() >= 9)
			{
				menu.add(1, MENU_PLAN_9, MENU_PLAN_9, gNfcResult.planes_promp.get(8).PlanDetail);
			}
			if (gNfcResult.planes_promp.size() >= 10)
			{
				menu.add(1, MENU_PLAN_10, MENU_PLAN_10, gNfcResult.planes_promp.get(9).PlanDetail);
			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Maps the item id back to index id-1. An unmatched id does nothing, and true is returned
		// either way, so the selection counts as handled.
		if (item.getItemId() == MENU_PLAN_1)
		{
			doActionNFC(gNfcResult.planes_promp.get(0), gNfcResult);
		}
		else
		{
			if (item.getItemId() == MENU_PLAN_2)
			{
				doActionNFC(gNfcResult.planes_promp.get(1), gNfcResult);
			}
			else
			{
				if (item.getItemId() == MENU_PLAN_3)
				{
					doActionNFC(gNfcResult.planes_promp.get(2), gNfcResult);
				}
				else
				{
					if (item.getItemId() == MENU_PLAN_4)
					{
						doActionNFC(gNfcResult.planes_promp.get(3), gNfcResult);
					}
					else
					{
						if (item.getItemId() == MENU_PLAN_5)
						{
							doActionNFC(gNfcResult.planes_promp.get(4), gNfcResult);
						}
						else
						{
							if (item.getItemId() == MENU_PLAN_6)
							{
								doActionNFC(gNfcResult.planes_promp.get(5), gNfcResult);
							}
							else
							{
								if (item.getItemId() == MENU_PLAN_7)
								{
									doActionNFC(gNfcResult.planes_promp.get(6), gNfcResult);
								}
								else
								{
									if (item.getItemId() == MENU_PLAN_8)
									{
										doActionNFC(gNfcResult.planes_promp.get(7), gNfcResult);
									}
									else
									{
										if (item.getItemId() == MENU_PLAN_9)
										{
											doActionNFC(gNfcResult.planes_promp.get(8), gNfcResult);
										}
										else
										{
											if (item.getItemId() == MENU_PLAN_10)
											{
												doActionNFC(gNfcResult.planes_promp.get(9), gNfcResult);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Picks the action from the start of the lower-cased Type, tried in order checkin, post,
	 * share, openapp, link, video, campaign, redeem; for example "ShareLink" becomes "sharelink"
	 * and takes the share branch. Link and video both open a URL, and campaign and redeem both
	 * redeem.
	 */
	private void doActionNFC(NFCPlan nfcPlan, NFCResult nfcResult)
	{

		if (nfcPlan.Type.toLowerCase().startsWith("checkin"))
		{
			Log.i(LOGCAT, "NFCType=checkin");
			NfcUtils.Action_CheckIn(new NFCTag("qr",nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), QRLandingActivity.this, gHandler);
		}
		else
		{
			if (nfcPlan.Type.toLowerCase().startsWith("post"))
			{
				Log.i(LOGCAT, "NFCType=post");
				NfcUtils.Action_Status(new NFCTag("qr",nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), QRLandingActivity.this, gHandler);
			}
			else
			{
				if (nfcPlan.Type.toLowerCase().startsWith("share"))
				{
					Log.i(LOGCAT, "NFCType=share");
					NFCTag objNFCTag = new NFCTag("qr",nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID");
					NFCTag objNFCTagReDeem = null;
					// The partner comes from the NextNFCTag the constructed tag carries, matched
					// with exact-case "ReDeem", unlike the lower-cased comparisons in
					// processNFC_QR.
					if (objNFCTag.NextNFCTag != null)
					{
						if (objNFCTag.NextNFCTag.ActionName.equals("ReDeem"))
						{
							objNFCTagReDeem = objNFCTag.NextNFCTag;
						}
					}
					NfcUtils.Action_Share(objNFCTag, objNFCTagReDeem, QRLandingActivity.this, gHandler);
				}
				else
				{
					if (nfcPlan.Type.toLowerCase().startsWith("openapp"))
					{
						Log.i(LOGCAT, "NFCType=openapp");
						NfcUtils.Action_OpenApp(new NFCTag("qr",nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), QRLandingActivity.this);
					}
					else
					{
						if (nfcPlan.Type.toLowerCase().startsWith("link"))
						{
							Log.i(LOGCAT, "NFCType=link");
							NfcUtils.Action_OpenUrl(new NFCTag("qr",nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), QRLandingActivity.this);
						}
						else
						{
							if (nfcPlan.Type.toLowerCase().startsWith("video"))
							{
								Log.i(LOGCAT, "NFCType=video");
								NfcUtils.Action_OpenUrl(new NFCTag("qr",nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), QRLandingActivity.this);
							}
							else
							{
								if (nfcPlan.Type.toLowerCase().startsWith("campaign"))
								{
									Log.i(LOGCAT, "NFCType=campaign");
									NfcUtils.Action_ReDeem(new NFCTag("qr",nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), QRLandingActivity.this);
								}
								else
								{
									if (nfcPlan.Type.toLowerCase().startsWith("redeem"))
									{
										Log.i(LOGCAT, "NFCType=redeem");
										NfcUtils.Action_ReDeem(new NFCTag("qr",nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), QRLandingActivity.this);
									}
									else
									{
										showToast("Invalid NFC Type:" + nfcPlan.Type);
									}
								}
							}
						}
					}
				}
			}
		}

		// Every branch, including an unknown type, ends the activity; when several planes_action
		// entries run, finish is called once per entry.
		finish();
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception)
	{

		// Returns to MainActivity only once the session is closed; CLEAR_TOP removes activities
		// above an existing MainActivity in the task.
		if (!state.equals(SessionState.OPENED) && state.isClosed())
		{
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	public void showToast(final String msg)
	{
		// Posts through gHandler, created in onCreate on the main thread, so callers on other
		// threads can raise a toast.
		gHandler.post(new Runnable()
		{
			public void run()
			{
				Toast toast = Toast.makeText(QRLandingActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any key finishes the activity; Back is consumed by returning true, while other keys also
		// go to the superclass.
		boolean is_return = true;
		Log.i(TAG, "#1");
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.i(TAG, "#2");
			finish();
		}
		else
		{
			Log.i(TAG, "#3");
			finish();
			is_return = super.onKeyDown(keyCode, event);
		}

		return is_return;
	}

	private class PostNFCEncyptListener extends AsyncHttpResponseHandler
	{


		@Override
		public void onSuccess(int response_code, String response_text)
		{
			// Ignores a reply that arrives after the activity has begun finishing, such as after
			// Back was pressed during the request.
			if (isFinishing() == false)
			{
				Log.i(LOGCAT, "(PostNFCEncyptListener|onComplete):response_code=" + response_code + ",response_text=" + response_text);

				try
				{
					JSONObject jsonRoot = new JSONObject(response_text);

					gNfcResult = new NFCResult(jsonRoot);

					// Uses the default text unless the server sent a non-empty alert_no_plan.
					String message = getString(R.string.nfc_not_found_plan);
					if (gNfcResult.alert_no_plan != null && gNfcResult.alert_no_plan.equals("") == false)
					{
						message = gNfcResult.alert_no_plan;
					}

					final String message_final = message;

					// With no plans of either kind, only the message dialog is shown. Exactly one
					// promotion runs at once, and any other case opens the chooser.
					if ((gNfcResult.planes_promp.size() == 0) && (gNfcResult.planes_action.size() == 0))
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DialogUtil.showDialogMessage(QRLandingActivity.this, message_final);
							}
						});
					}
					else
					{
						if (gNfcResult.planes_promp.size() == 1)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									doActionNFC(gNfcResult.planes_promp.get(0), gNfcResult);
								}
							});
						}
						else
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// Registering, opening and unregistering in one step shows the
									// menu only here, never on a long press of gImgNfc.
									registerForContextMenu(gImgNfc);
									openContextMenu(gImgNfc);
									unregisterForContextMenu(gImgNfc);
								}
							});
						}
					}

					// Queued after the promotion step, so each plan action runs through
					// doActionNFC after it.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							for (int i = 0; i < gNfcResult.planes_action.size(); i++)
							{
								doActionNFC(gNfcResult.planes_action.get(i), gNfcResult);
							}
						}
					});

				}
				catch (JSONException e)
				{
					// A reply that is not a valid NFCResult JSON object is logged, reported by
					// toast, and the activity closes.
					Log.e(LOGCAT, "(PostNFCEncyptListener|onComplete|JSONException):" + e.getMessage());
					showToast("Invalid NFC Result:" + e.getMessage());
					finish();
				}

			}
		}

		

		@Override
		public void onFailure(Throwable error, String content)
		{
			error.printStackTrace();
			// A failure goes through the same parsing path with code -500, and a null body becomes
			// an empty string. A body that is not a JSON object ends in the JSONException branch
			// above.
			onSuccess(-500, content == null ? "" : content);
		}
	}


}
