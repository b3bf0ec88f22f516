package ic.buzzebeeslib.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.DeviceHelper;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MarketPlaceDetail2Activity extends FragmentActivity{

	// Data
	private String TAG = MarketPlaceDetail2Activity.class.getName();
	private Campaign paramCampaign;
	private ImageFetcher mImageFetcher;
	private int RC_WEBVIEW_BUY_POINT = 21;
	private ProgressDialog gDialog;
	
	private void showDialogDraws() {
		if(!isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_draws);
            dialogSerial.setCancelable(false);
            
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
       
            final TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
            
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
            
            final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            final TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            final TextView tvSerial5 = (TextView) dialogSerial.findViewById(R.id.tvDraws5);
            final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            
            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), -1, 0);
            FontUtil.SetFontDefault(tvSerial5, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws3), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws4), getApplicationContext(), 0, 0);
            
            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), 
									imgCampaign, null, R.drawable.t1_1, false);

	        tvCampaignDesc.setText(paramCampaign.AgencyName);
	        
	        String strPreText = tvSerial5.getText().toString();
	 
	        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
	        String dateHuman = sdf1.format(new Date(paramCampaign.VoucherExpireDate*1000L));
	        tvSerial5.setText(strPreText+" "+dateHuman);
	        
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					// recall
					getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
					
					Uri data = Uri.parse("content://someURI");
					Intent intent = new Intent(null, data);
					setResult(RESULT_OK, intent);
				}
			});
			
			dialogSerial.show();
		}
	}
	
	private void showDialogDealsGet() {
		if(!isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_deals_get);
            dialogSerial.setCancelable(false);
            
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
       
            final TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
            
            final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            final TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            final Button btnUsed = (Button) dialogSerial.findViewById(R.id.btnOK);
            final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            
            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), -1, 0);
            FontUtil.SetFontDefault(btnUsed, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet3), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet4), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet6), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet7), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet8), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet9), getApplicationContext(), 0, 0);
            
            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), 
									imgCampaign, null, R.drawable.t1_1, false);

	        tvCampaignDesc.setText(paramCampaign.AgencyName);
	        
	        btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					// recall
					getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
					
					Uri data = Uri.parse("content://someURI");
					Intent intent = new Intent(null, data);
					setResult(RESULT_OK, intent);
				}
			});
	        
	        btnUsed.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "", getString(R.string.please_wait), true, true);
					
					// call-api
					String url = LibConst.API_URL_BUZZEBEES+"api/campaign/"+paramCampaign.ID+"/use?token="+LibUserLogin.GetTokenBuzzeBees(getApplicationContext()); 
					LogUtil.LogI(TAG, "OK redeem url="+url.replaceAll("token=[^&]*", "token=***"));
					ArrayList<InputItem> _inputs = new ArrayList<InputItem>();
					HttpCall.RQ_POST(url, _inputs, new PostUsedListener(), null);
				}
			});
	        
			// Not Show
			dialogSerial.dismiss();
						
			Uri data = Uri.parse("content://someURI");
			Intent intent = new Intent(null, data);
			setResult(RESULT_OK, intent);
			
			btnUsed.performClick();
		}
	}
	
	private void showDialogSentByPost() {
		if(!isFinishing()){
			if(gDialog!=null){ gDialog.dismiss(); }

			final Dialog dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_sent_by_post);
            dialogSerial.setCancelable(false);
            
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
       
            final TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
            
            final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            final TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            
            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), -1, 0);
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws3), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDraws4), getApplicationContext(), 0, 0);
            
            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), 
									imgCampaign, null, R.drawable.t1_1, false);

	        tvCampaignDesc.setText(paramCampaign.AgencyName);
	        
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
					
					// recall
					getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
				}
			});
			
			dialogSerial.show();
		}
	}
	
	private void showDialogError(String pError, boolean pIsShowCampaign) {
		if(!isFinishing()){
			final Dialog dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_error);
            dialogSerial.setCancelable(false);
       
            if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Window window = dialogSerial.getWindow();
				window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() * 1, window.getWindowManager().getDefaultDisplay().getHeight() * 1);
			} else {
				Window window = dialogSerial.getWindow();
				window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9), (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
			}
	        final RelativeLayout LayoutHeader = (RelativeLayout) dialogSerial.findViewById(R.id.LayoutHeader);
            final ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            final TextView  tvCampaignDesc =  (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            final TextView  tvError =  (TextView) dialogSerial.findViewById(R.id.tvError);
            final Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);

            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvError, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
	        
	        if (pIsShowCampaign) {
	        	LayoutHeader.setVisibility(View.VISIBLE);
			} else {
				LayoutHeader.setVisibility(View.GONE);
			}
                        
			mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), 
									imgCampaign, null, R.drawable.t1_1, false);

	        tvCampaignDesc.setText(paramCampaign.AgencyName);
	        tvError.setText(pError);
	        
	        btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSerial.dismiss();
					Uri data = Uri.parse("content://someURI");
					Intent intent = new Intent(null, data);
					setResult(RESULT_OK, intent);
				}
			});
			
			dialogSerial.show();
		}
	}
	
	public void doBuy(View v) {
		goBuyMarketPlace(paramCampaign);
	}
	
	private void goBuyMarketPlace(Campaign pCampain) {
		
		if(pCampain != null){
			try {
				if (!BBUtil.CtypeString(pCampain.Website).equals("")) {
					String url = BBUtil.CtypeString(pCampain.Website);
					
					try {
						url = url.replaceAll("<uid>", LibUserLogin.GetFacebookUID(getApplicationContext()));
						
						DeviceHelper deviceHelper = new DeviceHelper(getApplicationContext());
						url = url.replaceAll("<deviceId>", deviceHelper.getDeviceId());
					}catch (Exception e) {
						// do nothing
					}

					if (!url.startsWith("https://") && !url.startsWith("http://")){
						url = "http://" + url;
					}
					
					if (url.contains("?")) {
						// has-param
						url = url+"&token="+LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())
						+"&return_url=bzbs_buy_return_url"
						+"&header=true";
					} else {
						// no-param
						url = url+"?token="+LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())
						+"&return_url=bzbs_buy_return_url"
						+"&header=true";
					}
					
					// call-by-web
					Intent intent = new Intent(getApplicationContext(), WebViewBuyPointActivity.class);
					
					LogUtil.LogI(TAG, "goBuyMarketPlace|url := "+url.replaceAll("token=[^&]*", "token=***"));

					intent.putExtra("url", url);
					startActivityForResult(intent, RC_WEBVIEW_BUY_POINT);
				}
			} catch (Exception e) {
				// do nothing
			}
		}
	}
}
