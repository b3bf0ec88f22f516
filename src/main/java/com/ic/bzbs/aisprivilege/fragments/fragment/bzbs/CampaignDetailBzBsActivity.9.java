/*
 * Shows one campaign's detail screen and handles its buttons: a gallery adapter, like and unlike,
 * share, redeem, location, review, shopping basket and a fan-page link. Each action that needs the
 * server runs the same checks in order: connectivity through cd, then an AIS SIM, then whether the
 * user can redeem. When that last check fails, the action records a page mode, shows gDialog and
 * opens AuthLoginActivity. BuzzebeesAuthListener closes that loop: on success it posts getCampaign
 * for paramCampaign.ID, and on end it dismisses gDialog. showToast and the reload post through
 * mHandler, which the shown code assigns only in the gallery adapter's constructor, so an adapter
 * must exist before either runs.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.facebook.android.AuthBzbsEvents;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.WebViewBuyPointActivity;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.bean.MarketGalleryView;
import com.ic.bzbs.aisprivilege.fragments.activity.AuthLoginActivity;
import com.ic.bzbs.aisprivilege.fragments.activity.MainActivity;
import com.ic.bzbs.aisprivilege.fragments.activity.MarketReviewActivity;
import com.ic.bzbs.aisprivilege.fragments.activity.PlacesActivity;
import com.ic.bzbs.aisprivilege.fragments.activity.PostActivity;
import com.ic.bzbs.aisprivilege.util.ConnectionDetector;
import com.ic.bzbs.aisprivilege.util.PhoneManagerUtil;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import com.ic.bzbs.aisprivilege.util.http.BuzzbeesRestClient;
import java.util.ArrayList;

public class CampaignDetailBzBsActivity extends FragmentActivity {
	/**
	 * Page mode recorded before login is launched: doAction sets 4, doLike sets 5 and
	 * doShareCampaign sets 6.
	 */
	private int gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 0;
	private String TAG = CampaignDetailBzBsActivity.class.getName();

	/**
	 * Public methods taking a View fit the layout's onClick wiring; the tab and the plain button
	 * both run the same info animation.
	 */
	public void doTabInfo(View v) {
		PlayAnimationInfo();
	}

	public void doInfo(View v) {
		PlayAnimationInfo();
	}

	private CampaignView paramCampaign;

	/**
	 * Initial gallery image size, applied before the view is measured; each row later replaces it
	 * with a 3:2 size based on the measured width.
	 */
	private int gImageHeight;
	private int gImageWidth;

	private ImageFetcher mImageFetcher;

	private Handler mHandler;

	/**
	 * Adapts the campaign's gallery entries into rows that hold an image and an optional caption.
	 */
	private class CampaignGalleryAdapter extends BaseAdapter {
		private LayoutInflater gInflater;
		private ArrayList<MarketGalleryView> data;

		public CampaignGalleryAdapter(Context context,
				ArrayList<MarketGalleryView> d) {
			gInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = d;
			// Creates the activity's shared handler, which showToast and the post-login reload
			// depend on.
			mHandler = new Handler();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MarketGalleryView gallery = data.get(position);
			final ViewHolderMarketPlaceDetailGalleryRow holder;
			View view = convertView;
			// A new row is inflated when nothing is recycled or the recycled view carries no
			// holder tag; otherwise the holder's cached views are reused.
			if ((convertView == null) || (view.getTag() == null)) {
				view = gInflater.inflate(R.layout.campaign_detail_gallery_row,
						parent, false);
				holder = new ViewHolderMarketPlaceDetailGalleryRow();
				holder.imgCampaignGallery = (ImageView) view
						.findViewById(R.id.imgGallery);
				holder.tvCaption = (TextView) view.findViewById(R.id.tvCaption);
				view.setTag(holder);
			} else {
				holder = (ViewHolderMarketPlaceDetailGalleryRow) view.getTag();
			}
			
			try {
				Typeface font;
				// The font is loaded from assets on every row bind; any failure is ignored and the
				// caption keeps its default typeface.
				font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				holder.tvCaption.setTypeface(font);
			} catch ( Exception ex) {
			}
			
			// for loadimage
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gImageWidth, gImageHeight);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// Sets the starting size and centres the image horizontally, so the fetcher has a
			// sized target before layout.
			holder.imgCampaignGallery.setLayoutParams(params);
			mImageFetcher.loadImage(gallery.FullImageUrlLarge(),
					holder.imgCampaignGallery, false);

			// once measured, resize the image to a 3:2 ratio of its width
			holder.imgCampaignGallery.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){ 
			@Override 
			public void onGlobalLayout(){ 
				// Unregisters first, so the resize runs once per registration; the setLayoutParams
				// below triggers another layout pass that would otherwise call this again.
				holder.imgCampaignGallery.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
					int gLayoutImageWidth = 0;
					int gLayoutImageHeight = 0;
				 
					gLayoutImageWidth = holder.imgCampaignGallery.getMeasuredWidth();
					// Height is two thirds of the measured width with integer truncation, e.g. 600
					// gives 400 and 601 gives 400 (1202 / 3).
					gLayoutImageHeight = (gLayoutImageWidth*2)/3;
				
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
				
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					holder.imgCampaignGallery.setLayoutParams(params);
				 
				} 
			}); 

			// A null or empty caption hides the text view entirely (GONE), so it takes no space in
			// the row.
			if (!(gallery.Caption == null || gallery.Caption.equals(""))) {
				holder.tvCaption.setVisibility(View.VISIBLE);
				holder.tvCaption.setText(gallery.Caption);
			} else {
				holder.tvCaption.setVisibility(View.GONE);
			}

			return view;
		}

		private class ViewHolderMarketPlaceDetailGalleryRow {
			public ImageView imgCampaignGallery;
			public TextView tvCaption;
		}
	}
	

	public void doGallery(View v) {
		PlayAnimationGall();
	}

	public void doTabGallery(View v) {
		PlayAnimationGall();
	}

	public void doBuy(View v) {
		goBuyMarketPlace(paramCampaign);
	}

	private ConnectionDetector cd;
	/**
	 * Request code passed with the shopping basket web view; its result comes back under 25.
	 */
	private int RC_WEBVIEW_SHOPPING_BASKET = 25;

	public void doShareCampaign(View v) {
		// Facebook sharing is chosen when the login mode string is "1"; any other mode sends the
		// campaign to MainActivity instead.
		String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
		
		if (cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				Log.i(TAG,"doShareCampaign|strLoginMode"+strLoginMode);
				if (strLoginMode.equals(String.valueOf(1))) {
					String tokenFB = UserLogin.GetTokenFacebook(getApplicationContext());
					// In Facebook mode a missing or empty token starts a login first (mode 6)
					// instead of sharing.
					if (tokenFB == null || tokenFB.equals("")) {
						this.gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 6;
						gDialog = ProgressDialog.show(this,
								"",
								getString(R.string.login_message_connecting_buzzebees_pleasewait),
								true,
								true);
						Intent intent = new Intent(this, AuthLoginActivity.class);
						intent.putExtra("pageMode", 0);
						startActivity(intent);				
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CampaignView tmp_campaign = null;
								try {
									// Shares a clone of the campaign; if cloning throws, the
									// intent is still sent with a null campaign.
									tmp_campaign = (CampaignView) paramCampaign.clone();
								} catch (CloneNotSupportedException e1) {
									e1.printStackTrace();
								}
								
								Intent fbintent = new Intent( getBaseContext(), PostActivity.class);
								fbintent.putExtra("PAGE_MODE", 40);
								fbintent.putExtra("SHARE_CAMPAIGN", true);
								fbintent.putExtra("share_campaign", tmp_campaign );
								startActivity(fbintent);
							}

							
						});
					}
				} else{
					CampaignView tmp_campaign = null;
					try {
						tmp_campaign = (CampaignView) paramCampaign.clone();
					} catch (CloneNotSupportedException e1) {
						e1.printStackTrace();
					}
					// Non-Facebook modes open MainActivity with page mode 41 and the cloned
					// campaign.
					Intent fbintent = new Intent( this, MainActivity.class);
					fbintent.putExtra("campaign", tmp_campaign );
					fbintent.putExtra("PAGE_MODE", 41);
					startActivity(fbintent);		
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}	
	}
	
	private ProgressDialog gDialog;
	public void doMarketPlaceLocation(View v) {
		Intent intent = new Intent(getBaseContext(), PlacesActivity.class);
		intent.putExtra("campaign", paramCampaign);
		startActivity(intent);
	}

	private ProgressBar pbImgLike;
	private TextView tvCaption;

	/**
	 * Toggles the like state after the connectivity, AIS SIM and redeem checks; if the user cannot
	 * redeem, it launches login with mode 5 instead.
	 */
	public void doLike(View v) {
		if (cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				if (UserLogin.GetCanRedeem(getApplicationContext())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String token = UserLogin
									.GetTokenBuzzeBees(getApplicationContext());
							// Without a Buzzebees token no request is sent, and the AIS-only
							// message is shown.
							if (token == null || token.equals("")) {
								showToast(getString(R.string.dialog_serial_label_only_ais));
								return;
							}

							// The progress bar shows while the request is in flight;
							// DoLikeListener receives the target state (false to unlike, true to
							// like).
							pbImgLike.setVisibility(View.VISIBLE);

							String url = "";
							// The URL is the same for both states; an already liked campaign is
							// unliked with DELETE, otherwise it is liked with POST. The log lines
							// leave out the token.
							if (paramCampaign.IsLike) {
								url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"+ paramCampaign.ID+ "/likes?token="+ token;
								Log.i(TAG,"(UNLIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
								BuzzbeesRestClient.delete(url, new DoLikeListener(false));
							} else {
								url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"+ paramCampaign.ID+ "/likes?token="+ token;
								Log.i(TAG,"(LIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID + "/likes");
								BuzzbeesRestClient.post(url, null,new DoLikeListener(true));
							}
						}

					});
				} else {
					this.gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 5;
					gDialog = ProgressDialog.show(this,
							"",
							getString(R.string.login_message_connecting_buzzebees_pleasewait),
							true,
							true);
					Intent intent = new Intent(this, AuthLoginActivity.class);
					intent.putExtra("pageMode", 0);
					startActivity(intent);
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

	/**
	 * Same toggle as doLike, but with no SIM check; it returns silently on a missing token and
	 * shows an error dialog instead of launching login.
	 */
	private void doMarketLike() {
		if (cd.isConnectingToInternet()) {
			boolean IsCanRedeem = UserLogin.GetCanRedeem(getApplicationContext());
			Log.i(TAG, "IsCanRedeem := " + IsCanRedeem);
			if (IsCanRedeem) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String token = UserLogin
								.GetTokenBuzzeBees(getApplicationContext());
						if (token == null || token.equals("")) {
							return;
						}

						pbImgLike.setVisibility(View.VISIBLE);

						String url = "";
						if (paramCampaign.IsLike) {
							url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"
									+ paramCampaign.ID + "/likes?token="
									+ token;
							Log.i(TAG, "(UNLIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/"
									+ paramCampaign.ID + "/likes");
							BuzzbeesRestClient.delete(url,
									new DoLikeListener(false));
						} else {
							url = AppSetting.API_URL_BUZZEBEES + "api/campaign/"
									+ paramCampaign.ID + "/likes?token="
									+ token;
							Log.i(TAG, "(LIKE)url=" + AppSetting.API_URL_BUZZEBEES + "api/campaign/"
									+ paramCampaign.ID + "/likes");
							BuzzbeesRestClient.post(url, null,
									new DoLikeListener(true));
						}
					}

				});
			} else {
				showDialogError(
						getString(R.string.dialog_serial_label_only_ais), true);
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

	public void doMarketPlaceReview(View v) {
		Intent intent = new Intent(getBaseContext(), MarketReviewActivity.class);
		intent.putExtra("campaign", paramCampaign);
		startActivity(intent);
	}


	/**
	 * Delegates to doAction with a null view; doAction never reads its View argument.
	 */
	public void doOTP(View v) {
		doAction(null);
	}

	
	public void doAction(View v) {
		if (cd.isConnectingToInternet()) {
			if (PhoneManagerUtil.IsSimAIS(getApplicationContext())) {
				boolean IsCanRedeem = false;
				// Users who can redeem go straight to doActionBzBs; otherwise login is launched
				// with mode 4 and gDialog waits for the auth result.
				if (UserLogin.GetCanRedeem(getApplicationContext())) {
					IsCanRedeem = true;
				}
				if (IsCanRedeem) {
					Log.i(TAG,"#1:VAT-1");
					doActionBzBs();
				} else {
					Log.i(TAG,"#1:VAT-0");
					gENUM_PAGE_MODE_MARKETPLACE_DETAIL = 4;
					gDialog = ProgressDialog.show(this,
							"",
							getString(R.string.login_message_connecting_buzzebees_pleasewait),
							true,
							true);
					
					Intent intent = new Intent(this, AuthLoginActivity.class);
					intent.putExtra("pageMode", 0);
					startActivity(intent);
				}
			} else {
				showToast(getString(R.string.dialog_serial_label_only_ais));
			}
		} else {
			showToast(getString(R.string.message_error_connection));
		}
	}

	/**
	 * Posting through mHandler lets callers on any thread show the toast; the final msg is
	 * captured for the Runnable.
	 */
	private void showToast(final String msg) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(CampaignDetailBzBsActivity.this,msg, Toast.LENGTH_LONG);
				toast.show();
			}

		});
	}

	public void doShoppingBasket(View v) {
		// The basket page gets the special token plus fixed return_url and header parameters; the
		// log prints only the base path, without the token.
		String url = AppSetting.API_URL_BUZZEBEES+ "payment/ShoppingCart.aspx?token="+ UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext())+ "&return_url=bzbs_buy_return_url&header=false";
		Log.i(TAG, "doShoppingBasket|url := " + AppSetting.API_URL_BUZZEBEES + "payment/ShoppingCart.aspx");
		Intent i = new Intent(getApplicationContext(),WebViewBuyPointActivity.class);
		i.putExtra("url", url);
		this.startActivityForResult(i, RC_WEBVIEW_SHOPPING_BASKET);
	}

	/**
	 * Receives the Buzzebees login outcome started by the actions above and decides what the
	 * screen does next.
	 */
	private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener {

		@Override
		public void onAuthBegin() {
			Log.i(TAG,"#1:VAT-5");
		}

		@Override
		public void onAuthSucceed(int pageMode, String nfcTasks) {
			Log.i(TAG,"#1:VAT-3");
			doActionBzBs_doShareCampaign_doMarketLike();
		}

		@Override
		public void onAuthBlankVersion() {
			// A blank version reply shows a dialog that closes the application.
			ResumeUtil.showDialogCloseAppication(getString(R.string.app_name),
					getString(R.string.buzzebees_error_message),
					CampaignDetailBzBsActivity.this);
		}

		@Override
		public void onAuthNotAllowUse() {
			ResumeUtil.showDialogAllowUse(getString(R.string.app_name),
					getString(R.string.allow_use_message),
					CampaignDetailBzBsActivity.this);
		}

		@Override
		public void onAuthHasNewVersion(int pageMode, String nfcTasks) {
			// A newer version is offered through showDialogHasNewVersion; pageMode is passed along
			// but not read there.
			showDialogHasNewVersion(pageMode);
		}

		@Override
		public void onAuthFail(String error) {
			showToast(getString(R.string.dialog_serial_label_only_ais));
		}

		@Override
		public void onAuthEnd() {
			// The null check covers an auth that ends when no progress dialog was shown from this
			// screen.
			if (gDialog != null) {
				gDialog.dismiss();
			}
		}
	}
	private void showDialogHasNewVersion(int pageMode) {
		// Skipped while the activity is finishing, since the dialog would need a window that is
		// going away.
		if (!isFinishing()) {
			final Dialog dialogSerial = new Dialog(this);
			dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSerial.setContentView(R.layout.dialog_login_has_new_version);

			// Large, extra-large, normal and other sizes use 90% of the display width and 70% of
			// its height, e.g. 720x1280 gives 648x896; small screens use the full display.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
					(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth()*0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight()*0.70));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth()*0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight()*0.70));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth()*1), (int) (window.getWindowManager().getDefaultDisplay().getHeight()*1));
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth()*0.90), (int) (window.getWindowManager().getDefaultDisplay().getHeight()*0.70));
			}
			
			
			final TextView tvCondition = (TextView) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.tvCondition);
			final Button btnOK = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnOK);
			final Button btnClose = (Button) dialogSerial.findViewById(R.idDialogLoginHasNewVersion.btnClose);
			// Only the OK button is visible, so from this dialog the user can only go to the
			// store.
			btnClose.setVisibility(View.GONE);
			
			// SET FONT
			try {
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
				tvCondition.setTypeface(font);
				btnOK.setTypeface(font);
				btnClose.setTypeface(font);
			} catch ( Exception x ) {
			}

			tvCondition.setText(getString(R.string.has_new_version_message));

			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogSerial.dismiss();

					// The Close handler sets an OK result with a placeholder content Uri and then
					// reloads the campaign the same way a successful login does.
					Uri uri = Uri.parse("content://someURI");
					Intent it = new Intent(null, uri);
					setResult(RESULT_OK, it);
					
					Log.i(TAG,"#1:VAT-4");
					doActionBzBs_doShareCampaign_doMarketLike();
				}

			});

			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogSerial.dismiss();

					String appGooglePlayName = AppSetting.UriPlayStore;

					try {
						// Tries the store app's market scheme first; if no activity handles it,
						// falls back to the store's web page.
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ appGooglePlayName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appGooglePlayName)));
					}
				}

			});

			dialogSerial.show();
		}
	}

	private void doActionBzBs_doShareCampaign_doMarketLike() {
		// Posted to mHandler so the reload runs on the handler's thread after the current callback
		// returns.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				getCampaign(paramCampaign.ID, true);
			}

		});
	}

	public void doGotoLikeFanPage(View v) {
		// Does nothing when there is no campaign or its FanPageId is empty.
		if (paramCampaign != null) {
			if (!paramCampaign.FanPageId.equals("")) {
				String likeUrl = "";
				try {
					// if installed Facebook
					likeUrl = "fb://page/" + paramCampaign.FanPageId;
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(likeUrl));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// if not installed
					likeUrl = "https://www.facebook.com/"+ paramCampaign.FanPageId;
					if (!likeUrl.startsWith("https://")&& !likeUrl.startsWith("http://")) {
						likeUrl = "http://" + likeUrl;
					}
					Intent openUrlIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(likeUrl));
					startActivity(openUrlIntent);
				}
			}
		}
	}
}
