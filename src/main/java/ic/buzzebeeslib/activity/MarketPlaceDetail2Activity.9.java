package ic.buzzebeeslib.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.BadgeAlert;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Campaign detail screen. Each nested listener handles one HTTP reply, and every listener except
 * CallForPointListener does nothing once the activity is finishing.
 */
public class MarketPlaceDetail2Activity extends FragmentActivity
{
	private String TAG = MarketPlaceDetail2Activity.class.getName();
	private ProgressBar pbLoadingCampaign;
	private ProgressDialog gDialog = null;
	private Handler mHandler;

	private Campaign paramCampaign;

	private Tracker mGaTracker;


	private class CheckAddressBeforePurchasingListener extends HttpRQListener {

		private Campaign gCampaign;

		public CheckAddressBeforePurchasingListener(Campaign pCampaign) {
			super();
			this.gCampaign = pCampaign;
		}

		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI(TAG, "(CheckAddressBeforePurchasingListener|onSuccess)response_code : " + response_code + " response_text : " + response_text);

			// Dialogs and toasts are skipped while the activity is finishing, because showing a
			// dialog on a finishing activity can fail with a bad window token.
			if(!isFinishing()) {
				// The progress dialog from the request is closed before any reply handling, so it
				// also closes on non-200 replies.
				if(gDialog!=null )
					gDialog.dismiss();
				if (response_code == 200) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								String strAddress = JsonUtil.getString(jsonRoot, "Address");
								LibUserLogin.SetAddress(getApplicationContext(), strAddress);
								// Ask for the address only when first name, last name and address are all missing
								if ((LibUserLogin.GetFirstName(getApplicationContext()) == null || LibUserLogin.GetFirstName(getApplicationContext()).equals(""))
										&& (LibUserLogin.GetLastName(getApplicationContext()) == null || LibUserLogin.GetLastName(getApplicationContext()).equals(""))
										&& (LibUserLogin.GetAddress(getApplicationContext()) == null || LibUserLogin.GetAddress(getApplicationContext()).equals(""))) {
									AlertDialog.Builder builder = new AlertDialog.Builder(MarketPlaceDetail2Activity.this);
									builder.setTitle(getString(R.string.app_name))
											.setMessage(getString(R.string.profile_setting_alert_address))
											.setCancelable(false)
											.setPositiveButton("Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface p_dialog, int id)
														{
															p_dialog.cancel();
															Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
															startActivity(intent);
														}
													})
											.setNegativeButton("No",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface p_dialog, int id)
														{
															p_dialog.cancel();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
								} else {
									// A campaign with RedeemCount above zero and every redeem
									// already used goes straight to the use call. Otherwise the
									// deals dialog is shown.
									if(gCampaign.RedeemCount>0 && gCampaign.UseCount==gCampaign.RedeemCount) {
										// This replaces the dialog dismissed above in the shared
										// gDialog field.
										gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "",
												getString(R.string.please_wait), true, true);

										String url = LibConst.API_URL_BUZZEBEES+"api/campaign/"+ gCampaign.ID  +"/use?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
										LogUtil.LogI(TAG, "OK redeem url=" + url);
										// The POST sends an empty parameter list, and the token
										// travels in the query string.
										ArrayList<InputItem> params = new ArrayList<InputItem>();
										HttpCall.RQ_POST(url, params, new PostUsedListener(), null);
									}else{
										showDialogDealsGet();
									}

								}
							} catch (Exception e) {
								// Any exception, including a reply that is not JSON, ends with the
								// address-check error toast.
								showToast(getString(R.string.profile_setting_checking_address_error));
							}
						}
					});
				}else{
					showToast(getString(R.string.profile_setting_checking_address_error));
				}
			}
		}
	}

	/**
	 * Unlike the purchase check, this check prompts on an empty address alone, whatever the stored
	 * names are.
	 */
	private class CheckAddressBeforeRedeemListener extends HttpRQListener {

		private Campaign gCampaign;

		public CheckAddressBeforeRedeemListener(Campaign pCampaign) {
			super();
			this.gCampaign = pCampaign;
		}

		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI(TAG, "(CheckAddressBeforePurchasingListener|onSuccess)response_code : " + response_code + " response_text : " + response_text);

			if(!isFinishing()) {
				if(gDialog!=null )
					gDialog.dismiss();
				if (response_code == 200) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								String strAddress = JsonUtil.getString(jsonRoot, "Address");
								LibUserLogin.SetAddress(getApplicationContext(), strAddress);
								if (strAddress == null || strAddress.equals("")) {
									AlertDialog.Builder builder = new AlertDialog.Builder(MarketPlaceDetail2Activity.this);
									builder.setTitle(getString(R.string.app_name))
											.setMessage(getString(R.string.profile_setting_alert_address))
											.setCancelable(false)
											.setPositiveButton("Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface p_dialog, int id)
														{
															p_dialog.cancel();
															Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
															startActivity(intent);
														}
													})
											.setNegativeButton("No",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface p_dialog, int id)
														{
															p_dialog.cancel();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
								} else {

									// Type "3" buys at once, "0" shows the draw conditions, and
									// every other type shows the deal conditions.
									if(paramCampaign.Type.equals("3")){
										doBuy(null);
									}else if(paramCampaign.Type.equals("0")){
										showDialogConditionDraws();
									}else{
										showDialogConditionDealsGet();
									}
								}
							} catch (Exception e) {
								showToast(getString(R.string.profile_setting_checking_address_error));
							}
						}
					});
				}else{
					showToast(getString(R.string.profile_setting_checking_address_error));
				}
			}
		}
	}

	/**
	 * Stores the shipping first name, last name and address in LibUserLogin, where the purchase
	 * check reads them.
	 */
	private class GetProfileDataListener extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(final int response_code, final String response_text)
		{
			LogUtil.LogI(TAG, "(GetProfileDataListener|onSuccess)response_code : " + response_code + " response_text : " + response_text);

			if(!isFinishing()) {
				if (response_code == 200) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								String ShippingFirstName = JsonUtil.getString(jsonRoot, "ShippingFirstName");
								LibUserLogin.SetFirstName(getApplicationContext(), ShippingFirstName);
								String ShippingLastName = JsonUtil.getString(jsonRoot, "ShippingLastName");
								LibUserLogin.SetLastName(getApplicationContext(), ShippingLastName);
								String strAddress = JsonUtil.getString(jsonRoot, "Address");
								LibUserLogin.SetAddress(getApplicationContext(), strAddress);
							} catch (Exception e) {
								showToast("Error while load profile data.");
							}
						}
					});
				} else {
					// A non-200 body is expected to carry error.message. If it does not parse, a
					// generic toast is shown instead.
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						JSONObject error = jsonRoot.getJSONObject("error");
						String message = JsonUtil.getString(error, "message");
						showToast(message);
					} catch (Exception e) {
						showToast("Error while checking your profile data!");
					}
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Failures are sent through onSuccess with -500 so they reach the same non-200 branch.
			onSuccess(-500, content);
		}
	}

	public class GetCampaignListener extends HttpRQListener {
		private int gID;
		private long gStartTime;

		public GetCampaignListener(int id, long startTime) {
			super();
			gID = id;
			gStartTime = startTime;
		}

		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI(TAG, "(GetCampaignListener|onComplete)response={"
					+ response_code + "}:" + response_text);
			try {
				// The elapsed time is measured from the request start to the reply, whatever the
				// outcome. The label is "id:code", for example "42:404".
				long endTime = (new Date()).getTime();
				long spentTime = endTime - gStartTime;
				mGaTracker.sendTiming("campaign_bzbs", spentTime, "load", String
						.valueOf(gID) + ":" + response_code);
			} catch (Exception ex) {
			}

			LogUtil.LogI("onComplete", " !isFinishing() " + (!isFinishing()));
			if (!isFinishing()) {
				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						Campaign campaign = null;
						campaign = new Campaign(jsonRoot);
						// IsHasAddress is called only for campaigns whose Delivered flag is true.
						if (BBUtil.CtypeBoolean(campaign.Delivered)) {
							IsHasAddress();
						}
						// paramCampaign must be set before the UI setters below, which run later
						// on the UI thread.
						paramCampaign = campaign;
						try{

							if (paramCampaign.Type.equals("3")) {
								mGaTracker.sendEvent("BZB Campaign Detail", "View SKU Detail", String.valueOf(paramCampaign.ID) + "|" + paramCampaign.Name, 1L);
							} else {
								mGaTracker.sendEvent("BZB Campaign Detail", "View Campaign Detail", String.valueOf(paramCampaign.ID) + "|" + paramCampaign.Name, 1L);
							}
						}catch (Exception ex){}
						try {
							// The raw reply is cached under the campaign ID. A failed or skipped
							// cache write does not stop the screen from loading.
							String cache_name = BBUtil.CtypeString(paramCampaign.ID);
							if (cache_name != null) {
								LocalFileHelper.saveCatchToSD(cache_name,
										response_text, getApplicationContext());
							}
						} catch (Exception ex) {
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setUI_Campaign(true);
								setUI_Info();
								setUI_Description();
								setUI_Condition();
							}
						});
					} catch (Exception ex) {
						// This catches parse and constructor errors only. Exceptions thrown in the
						// UI setters are raised later on the UI thread and never reach this catch.
						showToast("Invalid campaign data format!");
					}
				} else {
					try{
						mGaTracker.sendException("BzBs|MarketPlaceDetail2Activity|GetCampaignListener|"+response_code,false);
					}catch(Exception ex){}
					showToast("Can not get campaign data!");
				}
				// The loading bar is hidden after success, bad data, or a non-200 reply.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pbLoadingCampaign.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	public class DoLikeListener extends HttpRQListener {
		private boolean gIsLike = false;

		public DoLikeListener(boolean pIsLike) {
			super();
			this.gIsLike = pIsLike;
		}


		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI(TAG, "(gIsLike=" + this.gIsLike + ")response_code=" + response_code + ",response_text=" + response_text);

			LogUtil.LogI("onComplete", " !isFinishing() " + (!isFinishing()));
			if (!isFinishing()) {

				if (response_code == 200) {
					try {
						JSONObject jsonRoot = new JSONObject(response_text);
						JsonUtil.getInt(jsonRoot, "Like");
						try {
							JSONObject json_buzzebees = jsonRoot
									.getJSONObject("buzzebees");
							try {
								int points = JsonUtil.getInt(json_buzzebees,
										"points");
								// Only a positive point count is queued and animated. A missing
								// "points" key leaves the badges step untouched.
								if (points > 0) {
									LibData.QUEUE_POINTS.add(points);
									String strFrom = "Like";
									AnimationPoint.showToastPointsGift(points,
											strFrom, mHandler,
											MarketPlaceDetail2Activity.this);
								}
							} catch (Exception ex) {
							}
							try {
								JSONArray json_badges = json_buzzebees
										.getJSONArray("badges");
								// Badges are queued first so that playPointsAndBadge can play them
								// together with any queued points.
								for (int i = 0; i < json_badges.length(); i++) {
									LibData.QUEUE_BADGEALERTS
											.add(new BadgeAlert(json_badges
													.getJSONObject(i)));
								}
							} catch (Exception ex) {
							}
							playPointsAndBadge();
						} catch (Exception ex) {
						}
						// processLikeAction runs on every path: success, unparseable reply, and
						// non-200.
						processLikeAction();
					} catch (Exception ex) {
						showToast("Like campaign error!");
						processLikeAction();
					}
				} else {
					showToast("Like campaign error!");
					processLikeAction();
				}

			}
		}
	}


	public class CallForPointListener extends HttpRQListener {
		Context gActivityContext;
		Handler gHandler;

		public CallForPointListener(Context objActivityContext, Handler objHandler) {
			gActivityContext = objActivityContext;
			gHandler = objHandler;
		}
		@Override
		public void onComplete(final int response_code, final String response_text, Object state) {
			LogUtil.LogI(TAG, "(CallForPointListener|onComplete)response={"
					+ response_code + "}:" + response_text);

			// This runs on the UI thread without an isFinishing check, unlike the other listeners.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (response_code == 200) {
						// points stays 0 when the reply is not 200 or does not parse, so no
						// animation is shown.
						long points = 0;
						try {
							JSONObject jsonRoot = new JSONObject(response_text);
							JSONObject json_buzzebees = jsonRoot
									.getJSONObject("buzzebees");
							points = JsonUtil.getLong(json_buzzebees,
									"points");
						} catch (Exception ex) {
						}
						if (points > 0) {
							// The parent package decides between the gift animation and the plain
							// points animation.
							if (LibConst.PACKAGE_PARENT.equals("com.samsung.privilege")) {
								// The cast keeps only the low 32 bits of the long, so counts above
								// Integer.MAX_VALUE would not be shown correctly.
								AnimationPoint.showToastPointsGift((int) points,
										"", mHandler,
										MarketPlaceDetail2Activity.this);
							} else {
								AnimationPoint.showToastPoints((int) points,
										mHandler,
										MarketPlaceDetail2Activity.this);
							}
						}
					}
				}
			});

		}
	}


}
