package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.WebViewBuyPointActivity;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.DeviceHelper;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.ic.bzbs.aisprivilege.util.http.BuzzbeesRestClient;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CampaignDetailBzBsActivity extends FragmentActivity {
	private String TAG = CampaignDetailBzBsActivity.class.getName();
	private int RC_WEBVIEW_BUY_POINT = 21;
	private ImageFetcher mImageFetcher;
	private CampaignView paramCampaign;
	private ImageView imgCampaign;
	private ProgressDialog gDialog;
	
	private void showDialogDraws() {
        if (!isFinishing()) {
		      final Dialog dialogSerial = new Dialog(this);
        	  dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	  dialogSerial.setContentView(R.layout.dialog_new_draws_bzbs);
        	  dialogSerial.setCancelable(false);

    		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 3) ||
    				(getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == 4) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),( int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 2) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 1) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 1),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 1));
            }else {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } 	
    		
	    	  ImageView imgCampaign =  (ImageView)dialogSerial.findViewById(R.id.imgCampaign);
		      TextView tvCampaignDesc =  (TextView)dialogSerial.findViewById(R.id.tvCampaignDesc);
		      TextView tvShowTimeRedeem =  (TextView)dialogSerial.findViewById(R.id.tvShowTimeRedeem);
		      TextView tvDraws1 =  (TextView)dialogSerial.findViewById(R.id.tvDraws1);
		      TextView tvDraws2 =  (TextView)dialogSerial.findViewById(R.id.tvDraws2);
		      TextView tvDraws3 =  (TextView)dialogSerial.findViewById(R.id.tvDraws3);
		      TextView tvDraws4 =  (TextView)dialogSerial.findViewById(R.id.tvDraws4);
		      TextView tvDraws5 =  (TextView)dialogSerial.findViewById(R.id.tvDraws5);
		       

		      Button btnClose=(Button)dialogSerial.findViewById(R.id.btnClose);

      	      Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
	      	  Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	      	  
		      tvCampaignDesc.setTypeface(font_header); 
		      tvShowTimeRedeem.setTypeface(font); 
		      tvDraws1.setTypeface(font);
		      tvDraws2.setTypeface(font);
		      tvDraws3.setTypeface(font);
		      tvDraws4.setTypeface(font);
		      tvDraws5.setTypeface(font);
		      btnClose.setTypeface(font);
		      
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			    String currentDateandTime = sdf.format(new Date());
			    tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
			    mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign,false);
			    tvCampaignDesc.setText(paramCampaign.AgencyName);
			    
			    String strPreText = tvDraws5.getText().toString();
			    if(paramCampaign.VoucherExpireDate != 0){
				    LanguageSetting.SetLanguage(getApplicationContext());

			    	Date voucherExpireDate = new Date(paramCampaign.VoucherExpireDate*1000); 
			    	//ConvertToLocalTime
			    	voucherExpireDate.setHours(voucherExpireDate.getHours() - 7);
				    SimpleDateFormat format1 = new SimpleDateFormat("dd MMM yyyy"); 
				    String dateHuman = format1.format(new Date(voucherExpireDate.getTime()));
				    tvDraws5.setText(strPreText+" "+dateHuman);
			    }else{
			    	tvDraws5.setText(strPreText);
			    }

        	    btnClose.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	dialogSerial.dismiss();
  
      	    	    getCampaign(paramCampaign.ID, false);
         	    	Uri uriThings = Uri.parse("content://someURI");
         	    	Intent intent = new Intent(null, uriThings);
         	    	setResult(RESULT_OK, intent);

        	  	  }
        	    });
        	    dialogSerial.show();	
        }
	}
    
	private void showDialogDealsGet() {
        if (!isFinishing()) {
		      final Dialog dialogSerial = new Dialog(this);
        	  dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	  dialogSerial.setContentView(R.layout.dialog_new_deals_get_bzbs);
        	  dialogSerial.setCancelable(false);
        	  
    		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 3) ||
    				(getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == 4) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),( int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 2) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 1) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 1),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 1));
            }else {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } 	
    		
	    	  ImageView imgCampaign =  (ImageView)dialogSerial.findViewById(R.id.imgCampaign);
		      TextView tvCampaignDesc =  (TextView)dialogSerial.findViewById(R.id.tvCampaignDesc);
		      TextView tvShowTimeRedeem =  (TextView)dialogSerial.findViewById(R.id.tvShowTimeRedeem);
		      TextView tvDealsGet1 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet1);
		      TextView tvDealsGet2 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet2);
		      TextView tvDealsGet3 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet3);
		      TextView tvDealsGet4 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet4);
		      TextView tvDealsGet5 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet5);
		      TextView tvDealsGet6 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet6);
		      TextView tvDealsGet7 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet7);
		      TextView tvDealsGet8 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet8);
		      TextView tvDealsGet9 =  (TextView)dialogSerial.findViewById(R.id.tvDealsGet9);
		       
              Button btnOK=(Button)dialogSerial.findViewById(R.id.btnOK);
              Button btnClose=(Button)dialogSerial.findViewById(R.id.btnClose);

      	      Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
	      	  Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	      	  
	      	  
		      tvCampaignDesc.setTypeface(font_header); 
		      tvShowTimeRedeem.setTypeface(font); 
		      tvDealsGet1.setTypeface(font);
		      tvDealsGet2.setTypeface(font);
		      tvDealsGet3.setTypeface(font);
		      tvDealsGet4.setTypeface(font);
		      tvDealsGet5.setTypeface(font);
		      tvDealsGet6.setTypeface(font);
		      tvDealsGet7.setTypeface(font);
		      tvDealsGet8.setTypeface(font);
		      tvDealsGet9.setTypeface(font);
		      btnOK.setTypeface(font); 
		      btnClose.setTypeface(font);

		      
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			    String currentDateandTime = sdf.format(new Date());
			    tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
			    mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign,false);
			    tvCampaignDesc.setText(paramCampaign.AgencyName);


        	    btnClose.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	dialogSerial.dismiss();
  
      	    	    getCampaign(paramCampaign.ID, false);
                	    Uri uriThings = Uri.parse("content://someURI");
                	    Intent intent = new Intent(null, uriThings);
                	    setResult(RESULT_OK, intent);
        
        	  	  }
        	    });
        	    
        	    btnOK.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	dialogSerial.dismiss();
        	      		gDialog = ProgressDialog.show(CampaignDetailBzBsActivity.this, "", getString(R.string.please_wait),true,true);	
        				String url = AppSetting.API_URL_BUZZEBEES+"api/campaign/"+paramCampaign.ID+"/use?token="+UserLogin.GetTokenBuzzeBees(getApplicationContext());
        				Log.i(TAG,"OK redeem url="+url.replaceAll("token=[^&]*", "token=***")); 
        				BuzzbeesRestClient.post(url,null,new PostUsedListener());
        	  	  }
        	    });
        	    
        	    dialogSerial.dismiss();
  
      	    	Uri uriThings = Uri.parse("content://someURI");
      	    	Intent intent = new Intent(null, uriThings);
      	    	setResult(RESULT_OK, intent);
        	    
        	    // redeem right away without showing the dialog
        	    btnOK.performClick();
        	    
        }
	}
	
	private void showDialogSentByPost() {
        if (!isFinishing()) {
        	if(gDialog != null){
        		gDialog.dismiss();
        	}
		      final Dialog dialogSerial = new Dialog(this);
        	  dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	  dialogSerial.setContentView(R.layout.dialog_new_sent_by_post_bzbs);
        	  dialogSerial.setCancelable(false);
        	  
    		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 3) ||
    				(getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == 4) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),( int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 2) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 1) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 1),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 1));
            }else {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } 	
    		
	    	  ImageView imgCampaign =  (ImageView)dialogSerial.findViewById(R.id.imgCampaign);
		      TextView tvCampaignDesc =  (TextView)dialogSerial.findViewById(R.id.tvCampaignDesc);
		      TextView tvShowTimeRedeem =  (TextView)dialogSerial.findViewById(R.id.tvShowTimeRedeem);
		      TextView tvSentByPost1 =  (TextView)dialogSerial.findViewById(R.id.tvSentByPost1);
		      TextView tvSentByPost2 =  (TextView)dialogSerial.findViewById(R.id.tvSentByPost2);
		      TextView tvSentByPost3 =  (TextView)dialogSerial.findViewById(R.id.tvSentByPost3);
		      TextView tvSentByPost4 =  (TextView)dialogSerial.findViewById(R.id.tvSentByPost4);
		      Button btnClose=(Button)dialogSerial.findViewById(R.id.btnClose);

      	      Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
	      	  Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	      	  
	      	  
		      tvCampaignDesc.setTypeface(font_header); 
		      tvShowTimeRedeem.setTypeface(font); 
		      tvSentByPost1.setTypeface(font);
		      tvSentByPost2.setTypeface(font);
		      tvSentByPost3.setTypeface(font);
		      tvSentByPost4.setTypeface(font);
		      btnClose.setTypeface(font);

		      
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
			    String currentDateandTime = sdf.format(new Date());
			    tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on)+" "+currentDateandTime);
			    mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign,false);
			    tvCampaignDesc.setText(paramCampaign.AgencyName);


        	    btnClose.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	dialogSerial.dismiss();
  
      	    	    getCampaign(paramCampaign.ID, false);
        	  	  }
        	    });
        	    dialogSerial.show();	
        }
	}
	
	private void showDialogError(String pError,boolean pIsShowCampaign) {
        if (!isFinishing()) {
		      final Dialog dialogSerial = new Dialog(this);
        	  dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	  dialogSerial.setContentView(R.layout.dialog_new_error_bzbs);
        	  dialogSerial.setCancelable(false);
        	  
    		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 3) ||
    				(getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == 4) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),( int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 2) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }else if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== 1) ) {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 1),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 1));
            }else {
            	Window window = dialogSerial.getWindow();
            	window.setLayout((int)(window.getWindowManager().getDefaultDisplay().getWidth() * 0.90),(int)(window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } 	
    		
    		RelativeLayout LayoutHeader = (RelativeLayout)dialogSerial.findViewById(R.id.LayoutHeader);
	    	ImageView imgCampaign =  (ImageView)dialogSerial.findViewById(R.id.imgCampaign);
		    TextView tvCampaignDesc =  (TextView)dialogSerial.findViewById(R.id.tvCampaignDesc);
		    TextView tvError =  (TextView)dialogSerial.findViewById(R.id.tvError);
		    Button btnClose=(Button)dialogSerial.findViewById(R.id.btnClose);

      	    Typeface font_header = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
	      	Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
	      	  
		    tvCampaignDesc.setTypeface(font_header); 
	        tvError.setTypeface(font);
		    btnClose.setTypeface(font);

		    if(pIsShowCampaign)
		    	LayoutHeader.setVisibility(View.VISIBLE);
		    else
		    	LayoutHeader.setVisibility(View.GONE);
		      
			mImageFetcher.loadImage(paramCampaign.FullImageUrlSmall(), imgCampaign,false);
			tvCampaignDesc.setText(paramCampaign.AgencyName);
		    tvError.setText(pError);

        	    btnClose.setOnClickListener(new OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
        	    	dialogSerial.dismiss();
        	    	Uri uriThings = Uri.parse("content://someURI");
        	    	Intent intent = new Intent(null, uriThings);
        	    	setResult(RESULT_OK, intent);
        	  	  }
        	    });
        	    dialogSerial.show();	
        }
	}
	

	
	private void goBuyMarketPlace(CampaignView pCampain){
		
		if (gDialog!=null)
			gDialog.dismiss();
		
			if(pCampain!= null){
				if(!BBUtil.CtypeString(pCampain.Website).equals("")){
					String sUrl = "";

					try{
						sUrl = BBUtil.CtypeString(pCampain.Website);
						
						try{
							sUrl = sUrl.replaceAll("<uid>", UserLogin.GetFacebookUID(getApplicationContext()));
							DeviceHelper deviceHelper = new DeviceHelper(getApplicationContext()); 
							sUrl = sUrl.replaceAll("<deviceId>", deviceHelper.getDeviceId());
						}catch(Exception ex){}
						
						if (!sUrl.startsWith("https://") && !sUrl.startsWith("http://")) {
							sUrl = "http://" + sUrl;
						}
						
						if(!sUrl.contains("?")){
							sUrl = sUrl+"?token="+UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext())+"&return_url=bzbs_buy_return_url&header=false";
						}else{
							sUrl = sUrl+"&token="+UserLogin.GetTokenBuzzeBeesSpecial(getApplicationContext())+"&return_url=bzbs_buy_return_url&header=false";
						}
						
						sUrl = sUrl + "&locale=" + UserLogin.GetLocale(getApplicationContext());

						final Intent intent = new Intent(getApplicationContext(),WebViewBuyPointActivity.class);
						Log.i(TAG, "goBuyMarketPlace|url := "+sUrl.replaceAll("token=[^&]*", "token=***"));
						intent.putExtra("url", sUrl);
			      		startActivityForResult(intent, RC_WEBVIEW_BUY_POINT);
					} catch (Exception e){
						
					}
				}
			}
		}
	
	private void loadGallery() {
		String url = AppSetting.API_URL_BUZZEBEES+"api/campaign/"+paramCampaign.ID+"/gallery?token="+ UserLogin.GetTokenBuzzeBees(getApplicationContext());
		Log.i(TAG,"(loadGallery)url="+url.replaceAll("token=[^&]*", "token=***"));
		BuzzbeesRestClient.get(url,null,new GetGalleryListener());
	}
	
	private AnimationSet inFromBottomAnimationSet() {
		AnimationSet animSet = new AnimationSet(true);           
		Animation inFromBottom = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		            0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
		            0.0f); 
		inFromBottom.setDuration(1000);    
		inFromBottom.setInterpolator(new AccelerateInterpolator());  
		animSet.addAnimation(inFromBottom);   
		return animSet;
	}
	
	private AnimationSet outToBottomAnimationSet(){
		AnimationSet animSetshow = new AnimationSet(true);           
		Animation outToBottom = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		            0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		            1.0f);
		outToBottom.setDuration(1000);    
		outToBottom.setInterpolator(new AccelerateInterpolator());  
		animSetshow.addAnimation(outToBottom);     
		return animSetshow;
	}
		
}
