package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.WebViewCustomInputActivity;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.fragments.activity.PostActivity;
import com.ic.bzbs.aisprivilege.util.AnimationPoint;
import com.ic.bzbs.aisprivilege.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.ConnectionDetector;

public class CampaignDetailBzBsActivity extends FragmentActivity {

	private int RC_WEBVIEW_CUSTOMINPUT = 10;

	private ProgressBar pbLoadingCampaign;
	private RelativeLayout layoutButtonInfo;
	private RelativeLayout layoutButtonGallery;
	private CampaignView paramCampaign;
	private ProgressBar pbImgLike;

	private int gCurrentTab = 1;
	private String TAG = CampaignDetailBzBsActivity.class.getName();
	private String gShowTab = null;
	private String gStateShowInfo = "GONE";
	private String gStateShowGall = "GONE";

	//Points
	private RelativeLayout gLayoutPoints = null;
	private RelativeLayout gLayoutRootOfPoints = null;
	private ImageView gImgCash1 = null;
	private ImageView gImgCash2 = null;
	private ImageView gImgCash3 = null;
	private ImageView gImgCash4 = null;
	private ImageView gImgComma1 = null;

	private ConnectionDetector cd;

	private void ShowTabInfo() {

		pbLoadingCampaign.postDelayed(new Runnable() {
		    public void run() {
				Animation inFromBottom = inFromBottomAnimationSet();
				inFromBottom.setFillEnabled(true);
				inFromBottom.setFillAfter(true);
				inFromBottom.setDuration(100);
				final RelativeLayout layoutInfoDetail = (RelativeLayout) findViewById(R.id.layoutInfoDetail);
				layoutInfoDetail.startAnimation(inFromBottom);
				layoutInfoDetail.setVisibility(View.VISIBLE);
				inFromBottom.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						gStateShowInfo = "SHOWING";
						layoutButtonInfo.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						gStateShowInfo = "VISIBLE";
						runOnUiThread(new Runnable() {
							public void run() {
								gCurrentTab = 1;
							}
						});
					}
				});
		    }
		}, 100);
	}

	private void HideTabInfo() {

		pbLoadingCampaign.postDelayed(new Runnable() {
		    public void run() {

				Animation outToBottom = outToBottomAnimationSet();
				outToBottom.setFillEnabled(true);
				outToBottom.setFillAfter(true);
				outToBottom.setDuration(100);

				final RelativeLayout layoutInfoDetail = (RelativeLayout) findViewById(R.id.layoutInfoDetail);
				layoutInfoDetail.startAnimation(outToBottom);

				outToBottom.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						gStateShowInfo = "HIDING";
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						gStateShowInfo = "GONE";
						runOnUiThread(new Runnable() {
							public void run() {
								gCurrentTab = 1;
								layoutInfoDetail.setVisibility(View.GONE);
								layoutButtonInfo.setVisibility(View.VISIBLE);
							}
						});
						runOnUiThread(new Runnable() {
							public void run() {
								if (gShowTab != null) {
									if (gShowTab.equals("Desc")) {

									} else if (gShowTab.equals("Cond")) {

									} else if (gShowTab.equals("Gall")) {
										ShowTabGall();
									}
									gShowTab = null;
								}
							}
						});
					}
				});
		    }
		}, 100);
	}

	private void ShowTabGall() {

		pbLoadingCampaign.postDelayed(new Runnable() {
		    public void run() {
				Animation inFromBottom = inFromBottomAnimationSet();
				inFromBottom.setFillEnabled(true);
				inFromBottom.setFillAfter(true);
				inFromBottom.setDuration(100);

				final RelativeLayout layoutGalleryDetail = (RelativeLayout) findViewById(R.id.layoutGalleryDetail);
				layoutGalleryDetail.startAnimation(inFromBottom);
				layoutGalleryDetail.setVisibility(View.VISIBLE);
				inFromBottom.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						gStateShowGall = "SHOWING";
						layoutButtonGallery.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						gStateShowGall = "VISIBLE";
						runOnUiThread(new Runnable() {
							public void run() {
								gCurrentTab = 4;
							}
						});

					}
				});
		    }
		}, 100);
	}

	private void HideTabGall() {

		pbLoadingCampaign.postDelayed(new Runnable() {
		    public void run() {
				Animation outToBottom = outToBottomAnimationSet();
				outToBottom.setFillEnabled(true);
				outToBottom.setFillAfter(true);
				outToBottom.setDuration(100);
				final RelativeLayout layoutGalleryDetail = (RelativeLayout) findViewById(R.id.layoutGalleryDetail);
				layoutGalleryDetail.startAnimation(outToBottom);
				outToBottom.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						gStateShowGall = "HIDING";
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						gStateShowGall = "GONE";
						runOnUiThread(new Runnable() {
							public void run() {
								gCurrentTab = 4;
								layoutGalleryDetail.setVisibility(View.GONE);
								layoutButtonGallery.setVisibility(View.VISIBLE);
							}
						});
						runOnUiThread(new Runnable() {
							public void run() {
								if (gShowTab != null) {
									if (gShowTab.equals("Desc")) {

									} else if (gShowTab.equals("Cond")) {

									} else if (gShowTab.equals("Info")) {
										ShowTabInfo();
									}
									gShowTab = null;
								}
							}
						});
					}
				});
		    }
		}, 100);
	}

	private boolean isPlayingAnimation() {
		return gStateShowInfo.equals("HIDING")
				|| gStateShowInfo.equals("SHOWING")
				|| gStateShowGall.equals("HIDING")
				|| gStateShowGall.equals("SHOWING");
	}

	private void PlayAnimationInfo() {
		if (!isPlayingAnimation()) {
			boolean isHiding = false;
			if (gStateShowGall != null
					&& gStateShowGall.equals("VISIBLE")) {
				isHiding = true;
				HideTabGall();
			}
			if (isHiding) {
				gShowTab = "Info";
			} else {
				if (gStateShowInfo != null) {
					if (gStateShowInfo.equals("GONE")) {
						ShowTabInfo();
					} else if (gStateShowInfo.equals("VISIBLE")) {
						HideTabInfo();
					}
				}
			}
		}
	}

	private void PlayAnimationGall() {
		if (!isPlayingAnimation()) {
			boolean isHiding = false;
			if (gStateShowInfo != null
					&& gStateShowInfo.equals("VISIBLE")) {
				isHiding = true;
				HideTabInfo();
			}
			if (isHiding) {
				gShowTab = "Gall";
			} else {
				if (gStateShowGall != null) {
					if (gStateShowGall.equals("GONE")) {
						ShowTabGall();
					} else if (gStateShowGall.equals("VISIBLE")) {
						HideTabGall();
					}
				}
			}
		}
	}

	private void playPointsAndBadge() {
		try {
			if (AppSetting.QUEUE_POINTS.size() > 0) {
				Integer points = AppSetting.QUEUE_POINTS.remove();
				playPoint(points);
			}
		} catch (Exception e) {

		}
	}

	private void playPoint(final int points) {
		if (!AnimationPoint.IS_PLAYING) {
			AnimationPoint.IS_PLAYING = true;
			runOnUiThread(new Runnable() {
				public void run() {
					//UI
					gLayoutPoints = (RelativeLayout) findViewById(R.id.layoutPoints);
					gLayoutPoints.removeAllViews();
					LayoutInflater vi = (LayoutInflater) getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					View viewPoints = vi.inflate(R.layout.point_alert, null);
					gLayoutRootOfPoints = (RelativeLayout) viewPoints.findViewById(R.idPoints.layoutRootAnimation);
					gImgCash1 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash1);
					gImgCash2 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash2);
					gImgCash3 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash3);
					gImgCash4 = (ImageView) viewPoints.findViewById(R.idPoints.imgCash4);
					gImgComma1 = (ImageView) viewPoints.findViewById(R.idPoints.imgComma1);

					gLayoutPoints.addView(viewPoints);
					AnimationPoint.PlayPointAnimation(points, gLayoutRootOfPoints, gImgCash1, gImgCash2, gImgCash3, gImgCash4, gImgComma1);
				}
			});
		}
	}

	private void processLikeAction() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (paramCampaign.IsLike) {
					paramCampaign.PeopleLike -= 1;
					paramCampaign.IsLike = false;
				} else {
					paramCampaign.PeopleLike += 1;
					paramCampaign.IsLike = true;
				}
				if (paramCampaign.PeopleLike < 0) {
					paramCampaign.PeopleLike = 0;
				}
				TextView tvLike = (TextView) findViewById(R.id.tvLike);
				tvLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));
				ImageView imgLike = (ImageView) findViewById(R.id.imgLike);
				if (paramCampaign.IsLike) {
					BBUtil.setImageResource(imgLike, R.drawable.like_icon_gray_2x, getApplicationContext());
				} else {
					BBUtil.setImageResource(imgLike, R.drawable.like_icon_2x, getApplicationContext());
				}
				pbImgLike.setVisibility(View.GONE);
			}
		});
	}

	private void showCustominput() {
		String url = paramCampaign.CustomInput;
		url = url.replace("{campaign_id}", BBUtil.CtypeString(paramCampaign.ID));
		url = url.replace("{token}", UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext())).replace("{return_url}", "ais_return_url").replace("{cancel_url}", "ais_cancel_url");
		url = url.replace("{locale}", UserLogin.GetLocale(getApplicationContext()));
		url = url.replace("{user_id}", UserLogin.GetUserId(getApplicationContext()));

		// the url carries the user's token, so only the campaign id is logged
		Log.i(TAG, "showCustominput|campaignId := " + paramCampaign.ID);
		Intent intent = new Intent(getApplicationContext(), WebViewCustomInputActivity.class);
		try {
			if (url.startsWith("https://") || url.startsWith("http://")) {

			} else {
				url = "https://" + url;
			}

			if (url.contains("?")) {
				url += "&token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
			} else {
				url += "?token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext());
			}

		} catch (Exception ex) {
			Log.i(TAG, "Exception|showRedeem := " + ex.toString());
		}
		Log.i(TAG, "showCustominput|campaignId := " + paramCampaign.ID);
		intent.putExtra("url", url);
		startActivityForResult(intent, RC_WEBVIEW_CUSTOMINPUT);
	}

	private void doBuyPoint() {
		String url = AppSetting.API_URL_BUZZEBEES + "payment/buypoint.aspx?token=" + UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext()) + "&campaignId=" + paramCampaign.ID;
		Log.i(TAG, "doBuyPoint|campaignId := " + paramCampaign.ID);

		Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(openUrlIntent);
	}

	private void doShareCampaign() {
		if (cd.isConnectingToInternet()) {
			String token_fb = UserLogin.GetTokenFacebook(getApplicationContext());
			if (token_fb != null && !token_fb.equals("")) {
				CampaignView campaign = paramCampaign;
				Intent intent = new Intent(getBaseContext(), PostActivity.class);
				intent.putExtra("PAGE_MODE", 40);
				intent.putExtra("SHARE_CAMPAIGN", true);
				intent.putExtra("share_campaign", campaign);
				startActivity(intent);
			} else {
				showDialogError(getString(R.string.dialog_serial_label_only_ais), true);
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

}
