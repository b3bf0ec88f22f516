package ic.buzzebeeslib.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.bitmapfun.util.ImageFetcher;
import com.loopj.android.http.AsyncHttpResponseHandler;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.CampaignGallery;
import ic.buzzebeeslib.util.AnimationPoint;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DialogUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.HttpRQListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class MarketPlaceDetail2Activity extends FragmentActivity {

	private String TAG = MarketPlaceDetail2Activity.class.getName();

	private Campaign paramCampaign;
	private ViewPager gPagerImageCampaign;

	private ProgressDialog gDialog;

	private Handler mHandler;

	private ImageFetcher mImageFetcher;

	Integer[] arrImg;

	class SlideImageTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask runs on a timer thread, so the pager is only touched on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					// Skips sliding while there is no pager or adapter, or fewer than two pages.
					if (gPagerImageCampaign != null
							&& gPagerImageCampaign.getAdapter() != null
							&& gPagerImageCampaign.getAdapter().getCount() > 1) {
						// Wrap around to the first page after the last one
						if (gPagerImageCampaign.getCurrentItem() == gPagerImageCampaign
								.getAdapter().getCount() - 1) {
							gPagerImageCampaign.setCurrentItem(0, true);
						} else {
							gPagerImageCampaign
									.setCurrentItem(gPagerImageCampaign
											.getCurrentItem() + 1, true);
						}
					}
				}
			});
		}
	}

	/* Slide Img */
	private class QTPagerAdapter extends PagerAdapter {

		private Integer[] arrImg;
		private LayoutInflater inflater = getLayoutInflater();

		QTPagerAdapter(Integer[] arrImg) {
			this.arrImg = arrImg;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// One page more than there are images: the last position shows a hidden image, so 3
			// images give 4 pages and position 3 is blank.
			return arrImg.length + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching so the page can be added at index 0 below and returned as
			// its own key.
			View imageLayout = inflater.inflate(R.layout.qt_content, view,
					false);
			ImageView imgGiftWelcome = (ImageView) imageLayout
					.findViewById(R.id.imgGiftWelcome);

			imgGiftWelcome.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Only positions below arrImg.length have an image; the extra trailing page takes the
			// else branch.
			if (position < arrImg.length) {
				imgGiftWelcome.setVisibility(View.VISIBLE);
				imgGiftWelcome.setImageResource(arrImg[position]);
			} else {
				imgGiftWelcome.setVisibility(View.GONE);
			}

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its root view.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved; pages are rebuilt from arrImg.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/* Pager Image Campaign */
	public class ImageAdapter extends PagerAdapter {

		Context context;
		ArrayList<CampaignGallery> galImages;
		LayoutInflater inflater;
		View imageLayout;

		ImageAdapter(Context context, ArrayList<CampaignGallery> galImages) {
			this.context = context;
			this.galImages = galImages;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return galImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CampaignGallery marketGalleryView = galImages.get(position);

			imageLayout = inflater.inflate(
					R.layout.bz_campaign_detail_bzbs_pager_image, container,
					false);

			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);

			String img_url = null;

			// Every listed size class builds the same URL; for any other size class img_url stays
			// null.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// ModifyDate is appended to the image URL, so the URL, and with it the fetcher's
				// cache key, changes when the campaign's ModifyDate changes.
				img_url = marketGalleryView.FullImageUrlLarge()
						+ paramCampaign.ModifyDate;

			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				img_url = marketGalleryView.FullImageUrlLarge()
						+ paramCampaign.ModifyDate;
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				img_url = marketGalleryView.FullImageUrlLarge()
						+ paramCampaign.ModifyDate;
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				img_url = marketGalleryView.FullImageUrlLarge()
						+ paramCampaign.ModifyDate;
			}

			imageView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							// Removed first so the resize runs once; setLayoutParams triggers
							// another layout pass, which would call this listener again.
							imageView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							int gLayoutImageWidth = imageView
									.getMeasuredWidth();
							// Keeps a 3:2 frame from the measured width, e.g. 600 px wide gives
							// 400 px high, matching the 600x400 loading placeholder; integer
							// division rounds down, so 100 gives 66.
							int gLayoutImageHeight = (gLayoutImageWidth * 2) / 3;
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									gLayoutImageWidth, gLayoutImageHeight);
							// -1 is RelativeLayout.TRUE, which turns the centering rule on.
							params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
							imageView.setLayoutParams(params);
						}
					});

			mImageFetcher.loadImage(img_url, imageView, null,
					R.drawable.bz_image_loading_600x400, false);

			((ViewPager) container).addView(imageLayout, 0);

			return imageLayout;
		}
	}

	public class PostSubmitListener extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// A failure reuses the success path with -500, which never equals SC_OK, so it always
			// takes the error branch.
			onSuccess(-500, content);
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(PostSubmitListener|onComplete)" + "response={"
					+ response_code + "}:" + response_text);
			// Once the activity is finishing, the response is only logged, with no dialog or
			// toast.
			if (!isFinishing()) {
				if (null != gDialog) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (HttpStatus.SC_OK == response_code) {
							// A missing or unparsable points value counts as 0, and no toast is
							// shown for it.
							long points = 0;
							try {
								JSONObject jBuzzebees = new JSONObject(response_text).getJSONObject("buzzebees");
								points = JsonUtil.getLong(jBuzzebees, "points");
							} catch (Exception e) {
								// ignore this exception.
								points = 0;
							}

							if (points > 0) {
								// points is cast to int, so a value above Integer.MAX_VALUE does
								// not survive.
								AnimationPoint.showToastPointsGift((int) points,
										"", mHandler, MarketPlaceDetail2Activity.this);
							}
							
							String strAdsMessage;
							try {
								strAdsMessage = JsonUtil.getString(new JSONObject(response_text), "AdsMessage");
							} catch (Exception e) {
								strAdsMessage = "";
							}
							
							// Getting Campaign
							getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
						} else {
							String message;
							try {
								JSONObject error = new JSONObject(response_text).getJSONObject("error");
								message = JsonUtil.getString(error, "message");
							} catch (Exception e) {
								// Also used when the body is not JSON or has no error object.
								message = getString(R.string.survey_submit_fail);
							}

							// An empty error message falls back to the generic submit-failure
							// text.
							if (message.equals("")) {
								message = getString(R.string.survey_submit_fail);
							}

							showToast(message);
						}
					}
				});
			}
		}
	}

	/* HttpRQListener */
	public class PostUsedListener extends HttpRQListener {
		@Override
		public void onComplete(final int response_code,
				final String response_text, final Object state) {
			LogUtil.LogI(TAG, "(PostUsedListener|onComplete)" + "response={"
					+ response_code + "}:" + response_text);
			LogUtil.LogI("onComplete",
					" !isFinishing() " + (!isFinishing() ? "true" : "false"));
			if (!isFinishing()) {
				if (null != gDialog) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (HttpStatus.SC_OK == response_code) {
							try {
								JSONObject json = new JSONObject(response_text);
								String privilegeMessage = JsonUtil.getString(
										json, "PrivilegeMessage");
								String serial = JsonUtil.getString(json,
										"Serial");
								long longExpireIn = JsonUtil.getLong(json,
										"ExpireIn");

								DialogUtil.showDialogSerial3TypeCode(
										MarketPlaceDetail2Activity.this,
										Integer.valueOf(paramCampaign.ID),
										paramCampaign.AgencyName,
										paramCampaign.Name, longExpireIn,
										serial, privilegeMessage, mImageFetcher,
										paramCampaign.Type);

								// Runs only if the serial dialog was shown without an exception,
								// and refreshes the campaign.
								getCampaign(BBUtil
										.CTypeInteger(paramCampaign.ID));
							} catch (Exception e) {
								// Any parse error in the response, or an exception from the dialog
								// or reload, ends in an error dialog with the exception's message.
								String error_message = e.getMessage();
								showDialogError(error_message, true);
							}
						} else {
							String message;
							try {
								JSONObject error = new JSONObject(response_text).getJSONObject("error");
								message = JsonUtil.getString(error, "message");
							} catch (Exception e) {
								message = "";
							}

							// Without an error.message, the raw response body is shown instead.
							if (message.equals("")) {
								message = response_text;
							}
							showDialogError(message, true);
						}
					}
				});
			}
		}
	}

	public class PostDealsGetListener extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// A failure reuses the success path with -500, which never equals SC_OK, so it always
			// shows the error dialog.
			onSuccess(-500, content);
		}

		@Override
		public void onSuccess(final int response_code, final String response_text) {
			LogUtil.LogI(TAG, "(PostDealsGetListener|onComplete)"
					+ "response={" + response_code + "}:" + response_text);
			LogUtil.LogI("onComplete",
					" !isFinishing() " + (!isFinishing() ? "true" : "false"));
			if (!isFinishing()) {
				if (null != gDialog) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (HttpStatus.SC_OK == response_code) {
							boolean isDelivery = BBUtil
									.CtypeBoolean(paramCampaign.Delivered);

							// Delivered decides between the sent-by-post dialog and the deals-get
							// dialog.
							if (isDelivery) {
								showDialogSentByPost();
							} else {
								showDialogDealsGet();
							}
						} else {
							String message;
							try {
								JSONObject error = new JSONObject(response_text).getJSONObject("error");
								message = JsonUtil.getString(error, "message");
							} catch (Exception e) {
								message = "";
							}

							if (message.equals("")) {
								message = response_text;
							}
							showDialogError(message, true);
						}
					}
				});
			}
		}
	}

	/* HttpRQListener */
	public class PostDrawsListener extends HttpRQListener {
		@Override
		public void onComplete(final int response_code, final String response_text,
				final Object state) {
			LogUtil.LogI(TAG, "(PostDrawListener|onComplete)" + "response={"
					+ response_code + "}:" + response_text);
			LogUtil.LogI("onComplete",
					" !isFinishing() " + (!isFinishing() ? "true" : "false"));
			if (!isFinishing()) {
				if (null != gDialog) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (HttpStatus.SC_OK == response_code) {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								String privilegeMessage = JsonUtil
										.getString(jsonRoot,
												"PrivilegeMessage");
								String serial = JsonUtil.getString(
										jsonRoot, "Serial");
								// A missing or empty PrivilegeMessage is replaced by centered HTML
								// built from four strings and the voucher expiry date.
								if (null == privilegeMessage
										|| privilegeMessage.equals("")) {
									privilegeMessage = "";
									privilegeMessage += "<p align='center' style='color:#0774b5'>";

									privilegeMessage += getString(R.string.dialog_new_draws_tvDraws1)
											+ "<br>";
									privilegeMessage += getString(R.string.dialog_new_draws_tvDraws2)
											+ "<br>";
									privilegeMessage += getString(R.string.dialog_new_draws_tvDraws3)
											+ "<br>";
									privilegeMessage += getString(R.string.dialog_new_draws_tvDraws4)
											+ "<br>";
									// Formats with the device's default locale and time zone.
									String dateVoucherExpire = new SimpleDateFormat(
											"dd MMM yyyy")
											.format(new Date(
													paramCampaign.VoucherExpireDate * 1000L));
									privilegeMessage += dateVoucherExpire;

									privilegeMessage += "</p>";
								}
								DialogUtil
										.showDialogSerial3TypeCode(
												MarketPlaceDetail2Activity.this,
												Integer.valueOf(paramCampaign.ID),
												paramCampaign.AgencyName,
												paramCampaign.Name,
												0L, serial,
												privilegeMessage,
												mImageFetcher,
												paramCampaign.Type);
								getCampaign(BBUtil
										.CTypeInteger(paramCampaign.ID));
							} catch (Exception e) {
								showDialogError(e.getMessage(), true);
							}
						} else {
							String message;
							try {
								JSONObject error = new JSONObject(response_text).getJSONObject("error");
								message = JsonUtil.getString(error, "message");
							} catch (Exception e) {
								message = "";
							}

							if (message.equals("")) {
								message = response_text;
							}
							showDialogError(message, true);
						}
					}
				});
			}
		}
	}

	/* HttpRQListener */
	public class PostWinnerListener extends HttpRQListener {
		@Override
		public void onComplete(final int response_code, final String response_text,
				final Object state) {
			LogUtil.LogI(TAG, "(PostWinnerListener|onComplete)" + "response={"
					+ response_code + "}:" + response_text);
			LogUtil.LogI("onComplete",
					" !isFinishing() " + (!isFinishing() ? "true" : "false"));
			if (!isFinishing()) {
				if (null != gDialog) {
					gDialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (HttpStatus.SC_OK == response_code) {
							try {
								JSONObject jsonRoot = new JSONObject(response_text);
								boolean hasWinner = JsonUtil.getBoolean(jsonRoot,
										"HasWinner");
								boolean isWinner = JsonUtil.getBoolean(jsonRoot,
										"IsWinner");
								String strWinnerMessage = JsonUtil.getString(
										jsonRoot, "WinnerMessage");
								// Only WinnerMessage is passed to the dialog.
								showDialogWinner(strWinnerMessage);
							} catch (Exception e) {
								String error_message = e.getMessage();
								showDialogError(error_message, true);
							}
						} else {
							String message;
							try {
								JSONObject error = new JSONObject(response_text).getJSONObject("error");
								message = JsonUtil.getString(error, "message");
							} catch (Exception e) {
								message = "";
							}
							if (message.equals("")) {
								message = response_text;
							}
							showDialogError(message, true);
						}
					}
				});
			}
		}
	}

}
