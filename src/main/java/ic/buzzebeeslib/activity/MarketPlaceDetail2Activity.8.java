package ic.buzzebeeslib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.bitmapfun.util.ImageFetcher;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.Purchasing;
import ic.buzzebeeslib.util.AsyncFileLoader;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MarketPlaceDetail2Activity extends FragmentActivity{
	private String TAG = MarketPlaceDetail2Activity.class.getName();
	private ConnectionDetector cd;
	private int RC_WEBVIEW_SHOPPING_BASKET=25;

	private ProgressDialog gDialog = null;
	private ViewPager gPagerImageCampaign = null;
	private RelativeLayout contentQT;
	Integer[] arrImg;

	private ImageFetcher mImageFetcher;
	private Tracker mGaTracker;

	private Timer gTimerPager;
	private Handler _progressHandler;
	private ProgressDialog _progressDialogDownload;
	private ProgressDialog _progressDialogRetry;
	private AsyncFileLoader _fileLoader;
	
	private Campaign paramCampaign = null;
	private Purchasing paramPurchase = null;
	
	@SuppressWarnings("static-access")
	private File getOutputFile(){
		File outputFile = null;
		if(paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			String data_path = null;
			try {
				data_path = LibConst.ANDROID_DATA_PATH(getApplicationContext());
			} catch (Exception e) {
				
			}
			if(data_path != null && !data_path.equals("")){
				File directory = new File(data_path+"/AdVideo");

				if(!directory.exists()){
					directory.mkdir();
				}

				String[] arrTemp = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src.split("/");
				String file_name = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Caption;

				// When Src has at least one "/", its last segment is the file name, e.g.
				// "a/b/clip.mp4" gives "clip.mp4". Otherwise the first item's Caption is used.
				if(arrTemp.length >= 2){
					file_name = arrTemp[(arrTemp.length-1)];
				}
				
				if(!file_name.contains(".mp4")){
					file_name = file_name+file_name+".mp4";
				}
				
				outputFile = new File(directory, file_name);
				
				LogUtil.LogI(TAG, "vdo|outputFile.getAbsolutePath() = "+outputFile.getAbsolutePath());
			}
		}
		
		return outputFile;
	}
	
	/**
	 * Always true for video ads. For pictures it is true only if every item's Src is already in
	 * the disk cache, and true for an empty item list.
	 */
	private boolean IsAllLoadFromCache(){
		boolean blnNotFind = false;

		if(!paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			//pic
			for(int i=0; i< paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size(); i++){
				String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;
				if(!mImageFetcher.isHasBitmapFromDiskCache(strUrl)){
					blnNotFind = true;
				}
			}
		}
		
		return !blnNotFind;
	}
	
	/**
	 * The output file is null for video ads, since getOutputFilePIC only handles pictures.
	 */
	private void initFileLoaderPIC(String srcURL)
	{
		// Create the internal storage file for loader to store to
		File outputFile = getOutputFilePIC(srcURL);

		_fileLoader = new AsyncFileLoader(srcURL, outputFile);
		_fileLoader.execute();
	}
	
	@SuppressWarnings("static-access")
	private File getOutputFilePIC(String strSrc){
		File outputFile = null;
		if(!paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
			File directory = mImageFetcher.getDiskCacheDir(MarketPlaceDetail2Activity.this.getApplicationContext(), "AISPrivilege");

			if(!directory.exists()){
				directory.mkdir();
			}

			String file_name = mImageFetcher.gethashKeyForDisk(strSrc);

			outputFile = new File(directory, file_name);

			LogUtil.LogI(TAG, "pic|outputFile.getAbsolutePath() = "+outputFile.getAbsolutePath());
		}
		
		return outputFile;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id)
		{
		case 0:
			_progressDialogDownload = new ProgressDialog(this);
			_progressDialogDownload.setIcon(R.drawable.bz_icon);
			_progressDialogDownload.setTitle(getString(R.string.campaign_detail_ad_download_file));
			_progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialogDownload.setCancelable(false);
			_progressDialogDownload.setButton(DialogInterface.BUTTON2, getString(R.string.campaign_detail_ad_btn_cancel), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					LogUtil.LogD(TAG, "cancel");
					cancelLoad();
				}
			});
			return _progressDialogDownload;

		case 1:
			_progressDialogRetry = new ProgressDialog(this);
			_progressDialogRetry.setIcon(R.drawable.bz_icon);
			_progressDialogRetry.setTitle(getString(R.string.campaign_detail_ad_download_file_again));
			_progressDialogRetry.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialogRetry.setCancelable(false);
			_progressDialogRetry.setButton(DialogInterface.BUTTON1, getString(R.string.campaign_detail_ad_btn_again), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// Retry restarts the loader only when a connection exists, then resets the
					// progress to 0 and wakes the handler with message 0.
					if(cd.isConnectingToInternet()){
						if(paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")){
							initFileLoader(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src);
						}else{
							initFileLoader("");
						}
						// showDialog(0) must run before touching _progressDialogDownload, because
						// that dialog is only built in onCreateDialog the first time id 0 is
						// shown.
						showDialog(0);
						_progressDialogDownload.setProgress(0);
						_progressHandler.sendEmptyMessage(0);	
					}else{
						showToast(getString(R.string.message_error_connection));
					}
				}
			});
			_progressDialogRetry.setButton(DialogInterface.BUTTON2, getString(R.string.campaign_detail_ad_btn_cancel), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					LogUtil.LogD(TAG, "cancel");
					cancelLoad();
				}
			});
			return _progressDialogRetry;

		default:
			break;
		}

		return null;
	}
	
	/**
	 * Does nothing when no loader has been started yet.
	 */
	private void cancelLoad()
	{
		if(_fileLoader != null){
			_fileLoader.cancel(true);
		}
	}
	
	/**
	 * Logged in means the token is non-null and non-empty. Otherwise a login prompt is shown and
	 * false is returned.
	 */
	private boolean checkLogin(){
		boolean result = false;
		
		String tokenBzBs = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		if(tokenBzBs != null && !tokenBzBs.equals("")){
			//login
			result = true;
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_login_header));
			builder.setMessage(getString(R.string.dialog_login_message))
			.setCancelable(false)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface p_dialog, int id) {
					p_dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		return result;
	}
	
	/**
	 * Nothing happens unless the user is logged in, paramPurchase is null, paramCampaign is set
	 * and the campaign condition passes (Type "5" skips the condition check).
	 */
	public void doAction(View v){
		if(checkLogin()){
			if(paramPurchase == null){
				if(paramCampaign != null){
					// Analytics failures are swallowed so they never block the action.
					try{
						if(paramCampaign.Type.equals("3")){
							mGaTracker.sendEvent("BZB Campaign Detail", "Add to Cart", paramCampaign.ID+"|"+paramCampaign.Name, (long)1);
						}else{
							mGaTracker.sendEvent("BZB Campaign Detail", "Click Redeem", paramCampaign.ID+"|"+paramCampaign.Name, (long)1);
						}							
					}catch(Exception e){
	
					}
					
					if(paramCampaign.Type.equals("5")){
						doWatchAdd();
					}else{
						if(paramCampaign.IsConditionPass){
							if(getApplicationContext() != null){
								long lgPoints = LibUserLogin.GetPoints(getApplicationContext());
								//case Buy
								if(BBUtil.CTypeDouble(paramCampaign.PointPerUnit) > 0 && lgPoints < BBUtil.CTypeDouble(paramCampaign.PointPerUnit) && !paramCampaign.PointType.equals("get")){
									showDialogBuyPoint();
								}else{
									boolean IsGotoProfile = false;
									
									// Delivered campaigns need first name, last name and address.
									// A blank value after trim counts as missing.
									if(BBUtil.CtypeBoolean(paramCampaign.Delivered)){
										if(LibUserLogin.GetFirstName(getApplicationContext()) == null
												|| LibUserLogin.GetFirstName(getApplicationContext()).trim().equals("")
												|| LibUserLogin.GetLastName(getApplicationContext()) == null
												|| LibUserLogin.GetLastName(getApplicationContext()).trim().equals("")
												|| LibUserLogin.GetAddress(getApplicationContext()) == null
												|| LibUserLogin.GetAddress(getApplicationContext()).trim().equals("")){
											IsGotoProfile = true;
										}
									}
	
									if(IsGotoProfile){
										AlertDialog.Builder builder = new AlertDialog.Builder(this);
										builder.setTitle(getString(R.string.purchasing_deal_free_command_4))
										.setMessage(getString(R.string.dialog_msg_address))
										.setCancelable(false)
										.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface p_dialog, int id) {
												p_dialog.cancel();
	
												Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
												startActivity(intent);
											}
										})
										.setNegativeButton("No", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface p_dialog, int id) {
												p_dialog.cancel();
											}
										});
										AlertDialog alert = builder.create();
										alert.show();
									}else{
										// Type "0" skips the delivery and address check entirely.
										if(!paramCampaign.Type.equals("0")){
											if(BBUtil.CtypeBoolean(paramCampaign.Delivered)){
												checkAddressBeforeRedeem(paramCampaign);
											}else{
												if(paramCampaign.Type.equals("8")
														&& paramCampaign.InterfaceDisplay.equals("api")){
													gDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);

													String url = paramCampaign.Website;

													RequestParams params = new RequestParams();
													params.put("token", LibUserLogin.GetTokenBuzzeBees(getApplicationContext()));

													// PointType "get" is answered by PostSubmitListener,
													// any other by PostDealsGetListener.
													if(paramCampaign.PointType.equals("get")){
														BuzzbeesRestClient.post(url, params, new PostSubmitListener());
													}else{
														BuzzbeesRestClient.post(url, params, new PostDealsGetListener());
													}
												}else if(paramCampaign.Type.equals("8")
														&& paramCampaign.InterfaceDisplay.equals("web")){
													
													doBuy(v);
												}else if(paramCampaign.Type.equals("3")){
													
													doBuy(v);
												}else if(paramCampaign.Type.equals("0")){
													showDialogConditionDraws();
												}else{
													showDialogConditionDealsGet();
												}
											}
										}else{
											if(paramCampaign.Type.equals("3")){
												
												doBuy(v);
											}else if(paramCampaign.Type.equals("0")){
												showDialogConditionDraws();
											}else{
												showDialogConditionDealsGet();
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
	}
	
	/**
	 * Fetches the profile with the token in the query string. The listener receives the campaign
	 * so it can carry on the redeem.
	 */
	private void checkAddressBeforeRedeem(Campaign pCampaign) {
    	gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "", getString(R.string.profile_setting_checking_address), true, true);
    	
		String url = LibConst.API_URL_BUZZEBEES+"api/profile/me?token="+LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
    	
    	HttpCall.RQ_GET(url, new CheckAddressBeforeRedeemListener(pCampaign), null);
	}
	
	/**
	 * Shows the walkthrough overlay with four pictures and a row of indicator dots, the first
	 * marked selected.
	 */
	private void qtMarketBzbs(){
		contentQT = (RelativeLayout)findViewById(R.id.contentQT);
		contentQT.setVisibility(View.VISIBLE);
		contentQT.setOnClickListener(null);

		LinearLayout linCircle = (LinearLayout)findViewById(R.id.linCircle);
		LinearLayout.LayoutParams params_circle = new LinearLayout.LayoutParams(GetPixelFromDips(10), GetPixelFromDips(10)); 
		params_circle.setMargins(GetPixelFromDips(3), GetPixelFromDips(3), GetPixelFromDips(3), GetPixelFromDips(3));

		ImageView[] imgCircle;

		String[] arrImageURL = new String[]{"qt_bzbs1","qt_bzbs2"
				,"qt_bzbs3","qt_bzbs4"};
		arrImg = new Integer[arrImageURL.length];
		for(int i=0; i<arrImageURL.length; i++){
			// getIdentifier yields 0 when no drawable has that name.
			int ResID  = getResources().getIdentifier(arrImageURL[i], "drawable", getPackageName());
			arrImg[i] = ResID;
		}
		
		// one indicator more than there are pictures
		imgCircle = new ImageView[arrImg.length+1];

		final ImageView[] tips = imgCircle;

		for(int i=0; i<arrImg.length+1; i++){
			imgCircle[i] = new ImageView(getApplicationContext()); 
			imgCircle[i].setLayoutParams(params_circle); 
			if(i==0){
				imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
			}else{
				imgCircle[i].setImageResource(R.drawable.rounded_circle);
			}
			linCircle.addView(imgCircle[i]);
		}

		ViewPager pager = (ViewPager)findViewById(R.id.vpQT);
		// ViewPager raises a limit below 1 to 1.
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(new QTPagerAdapter(arrImg));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				// The page one past the last picture has no picture of its own, and reaching it
				// hides the walkthrough overlay.
				if(position == arrImg.length){
					contentQT.setVisibility(View.GONE);
				}
				
				for(int i=0; i<arrImg.length; i++){
					if(i==position){
						tips[i].setImageResource(R.drawable.rounded_circle_selected);
					}else{
						tips[i].setImageResource(R.drawable.rounded_circle);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1,int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	/**
	 * The logged URL leaves out the query so the token does not reach the log. The result returns
	 * with request code RC_WEBVIEW_SHOPPING_BASKET.
	 */
	public void doShoppingBasket(View v){
		String url = LibConst.API_URL_BUZZEBEES+"payment/ShoppingCart.aspx?token="+LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())
				+"&return_url=bzbs_buy_return_url&header=true";
		LogUtil.LogI(TAG, "doShoppingBasket|url := "+LibConst.API_URL_BUZZEBEES+"payment/ShoppingCart.aspx");
		
		Intent intent = new Intent(getApplicationContext(), WebViewBuyPointActivity.class);
		intent.putExtra("url", url);
		startActivityForResult(intent, RC_WEBVIEW_SHOPPING_BASKET);
	}
	
	/**
	 * Converts dips to whole pixels, rounding to nearest, e.g. 3 dips at density 1.5 gives 4.5 +
	 * 0.5 = 5 px.
	 */
	public int GetPixelFromDips(float pixels) {  
		// Get the screen's density scale  
		final float scale = getResources().getDisplayMetrics().density;  
		// Convert the dps to pixels, based on density scale  
		return (int) (pixels * scale + 0.5f);  
	}  

	private void setUI_Pager(){
		gPagerImageCampaign = (ViewPager) findViewById(R.id.pagerImageCampaign);
		
		// Without gallery items the pager gets no adapter, listeners or slide timer.
		if(paramCampaign != null && paramCampaign.MarketGalleryView != null && paramCampaign.MarketGalleryView.size() > 0){
			ImageAdapter adapter = new ImageAdapter(this, paramCampaign.MarketGalleryView);
			gPagerImageCampaign.setAdapter(adapter);
			
			gPagerImageCampaign.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					
					// The listener removes itself before changing the layout params, because
					// setLayoutParams triggers another layout pass that would otherwise call it
					// again.
					gPagerImageCampaign.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int gLayoutImageWidth = gPagerImageCampaign.getMeasuredWidth();
					// Height is two thirds of the measured width, e.g. 720 px wide gives 480 px
					// high.
					int gLayoutImageHeight = gLayoutImageWidth*2/3;
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					
					gPagerImageCampaign.setLayoutParams(params);
				}
			});
			
			gPagerImageCampaign.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					
					gPagerImageCampaign.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int gLayoutImageWidth = gPagerImageCampaign.getMeasuredWidth();
					int gLayoutImageHeight = gLayoutImageWidth*2/3;
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gLayoutImageWidth, gLayoutImageHeight);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					
					gPagerImageCampaign.setLayoutParams(params);
				}
			});

			//-------- Set OnTouch&swipe Event pager --------------------
			gPagerImageCampaign.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// We have to tell the ViewPager to not intercept the TouchEvent
					v.getParent().requestDisallowInterceptTouchEvent(true);

					int iCurrentPage = gPagerImageCampaign.getCurrentItem();
					int iFinalPage = 0;
					if(paramCampaign != null && paramCampaign.MarketGalleryView != null){						
						iFinalPage = paramCampaign.MarketGalleryView.size() - 1;
					}

					return false;
				}
			});

			gPagerImageCampaign.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int i, float v, int i2) {
					// Disallow the touch request for parent scroll on touch of child view
					gPagerImageCampaign.getParent().requestDisallowInterceptTouchEvent(true);
				}

				@Override
				public void onPageSelected(int i) {
					int iFinalPage = 0;
					if(paramCampaign != null && paramCampaign.MarketGalleryView != null){						
						iFinalPage = paramCampaign.MarketGalleryView.size() - 1;
					}
					
				}

				@Override
				public void onPageScrollStateChanged(int i) {}
			});

			// The timer is created once, first firing after 5 s and then every 5 s.
			if(gTimerPager == null){
				gTimerPager = new Timer();
				
				TimerTask taskSlideImage = new SlideImageTask();
								
				gTimerPager.scheduleAtFixedRate(taskSlideImage, 5000, 5000);
			}
		}
	}
}
