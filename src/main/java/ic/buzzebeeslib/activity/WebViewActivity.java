/*
 * Hosts a WebView that loads the page URL passed in the launching Intent under a header title, and
 * optionally fetches a support help code. onCreate reads the "url" and "header" extras through
 * initialParam, styles the header and hands control to initialWebView, which configures the
 * WebView, installs the progress and navigation callbacks, and either restores a saved history or
 * loads gUrl. When the page navigates to a payment return URL, the activity returns that URL to
 * its caller and closes. The help-code button calls doHelpCode, which posts device details to the
 * help API and shows the returned code from GetHelpNumberListener.
 */
package ic.buzzebeeslib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.util.DialogUtil;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.PhoneManagerUtil;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.ThemesUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.util.ArrayList;

import org.json.JSONObject;

/** WebViewActivity class is activity that shows a web page with a header,
 * and offers a help code for the FAQ page
 */
public class WebViewActivity extends Activity {
	/**
	 * Used as the log tag by every LogUtil call here, including those made from the anonymous
	 * WebView callbacks.
	 */
	private String 			TAG = WebViewActivity.class.getName();
	/**
	 * Filled from the "url" Intent extra and loaded only on a fresh start; a restored state
	 * replaces it with the saved history.
	 */
	private String     		gUrl;
	private String     		gHeader;
	private WebView			gWebView;
	/**
	 * Created by doHelpCode and dismissed by GetHelpNumberListener when the request completes.
	 */
	private ProgressDialog 	gDialog;
	
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	/** Called when Activity is started **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.LogI(TAG, "onCreate(Bundle savedInstanceState)");
		
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		ThemesUtil.onActivityCreateSetTheme(this);
		
		// Runs before the layout is inflated, so the inflated views come up after the language
		// setting has been applied.
		LanguageSetting.SetLanguage(getApplicationContext());
		setContentView(R.layout.bz_webview);
		
		// Needs the layout to be inflated first, since it looks up the header text and help-code
		// views.
		initialParam();
		
		//set font of page
		try
		{
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if(tvPageHeader != null)
			{
				// Runs after initialParam, so when this asset font loads it replaces the font set
				// by FontUtil; if loading throws, the catch leaves that earlier font in place.
				Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), 
					"fonts/kit55p.ttf" );
				tvPageHeader.setTypeface(font);
			}
		}
		catch(Exception ex)
		{
			
		}

		gWebView = (WebView) findViewById(R.id.webView);
		// gWebView must be assigned first because initialWebView configures it and may load the
		// page.
		initialWebView(savedInstanceState);
		
		// Get an Analytics tracker
        mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
        mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
        // Queued analytics hits are sent every 30 seconds.
        GAServiceManager.getInstance().setDispatchPeriod(30);
	}
	
	/**
	 * Copies the Intent extras into fields and sets up the header; a missing extra leaves the
	 * field null.
	 */
	private void initialParam() {
		Intent intent = getIntent();
		gHeader 	 = intent.getStringExtra("header");
		gUrl 	 = intent.getStringExtra("url");
		
		
		TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		tvPageHeader.setText(gHeader);
		FontUtil.SetFontDefaultOnly(tvPageHeader, getApplicationContext());
		
		//check show help code
		RelativeLayout layoutHelpCode = (RelativeLayout) findViewById(R.id.layoutHelpCode);
		// The help-code area is shown only for the exact, case-sensitive header "FAQ": "FAQ" shows
		// it, while "faq", "" or null hide it.
		if(gHeader!=null && !gHeader.equals(""))
		{
			if(gHeader.equals("FAQ"))
			{
				layoutHelpCode.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutHelpCode.setVisibility(View.GONE);
			}
			
		}
		else
		{
			layoutHelpCode.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") private void initialWebView(Bundle savedInstanceState) 
	{
		//WebView settings
		WebSettings webSettings = gWebView.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(true);
		
		// setDisplayZoomControls exists only from Honeycomb on; this keeps pinch zoom and hides
		// the on-screen zoom buttons.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			webSettings.setBuiltInZoomControls(true); 
			webSettings.setDisplayZoomControls(false);
		}
		
		webSettings.setDefaultTextEncodingName("UTF-8");
		
    	//show progress
        final Activity activity = this;
        gWebView.setWebChromeClient(new WebChromeClient() {
        	
        	// WebView reports 0 to 100 and the Activity expects 0 to 10000, so a progress of 45
        	// becomes 4500.
        	public void onProgressChanged(WebView view, int progress) {
        		// Activities and WebViews measure progress with different scales.
        		activity.setProgress(progress * 100);
        	}
        });
        
        //for load errors and SSL problem
        gWebView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		LogUtil.LogI(TAG, "Oh no! " + description);
        	}
                                      
        	@Override
        	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
        		// Cancelling stops the load of a page whose certificate failed, instead of
        		// proceeding to it.
        		handler.cancel() ; //Reject pages with SSL certificate errors
        	}
        
        // close page with result when the payment return url is reached

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
        	{
            	 LogUtil.LogI(TAG, "shouldOverrideUrlLoading|url := "  + url);
            	 String url_return = "payment/bzbs_buy_return_url";
            	 String url_return_done = "payment/bzbs_buy_return_url?result=success";
            	 
                 LogUtil.LogI(TAG, "url_return := "  + url_return);
            	 if(url != null)
            	 {
            		 LogUtil.LogI(TAG, "1 := "  +  url.toLowerCase().endsWith(url_return.toLowerCase()) + 
                			 "url.toLowerCase() " + url.toLowerCase()
                			 + "url_return.toLowerCase() " +  url_return.toLowerCase());
                	 LogUtil.LogI(TAG, "2 := "  +  url.toLowerCase().endsWith(url_return_done.toLowerCase()));
                 
	            	 // The match is case-insensitive and on the URL's end, so
	            	 // ".../PAYMENT/bzbs_buy_return_url" and
	            	 // ".../payment/bzbs_buy_return_url?result=success" both match, but
	            	 // ".../payment/bzbs_buy_return_url?result=fail" matches neither.
	            	 if(url.toLowerCase().endsWith(url_return.toLowerCase())
	            		|| url.toLowerCase().endsWith(url_return_done.toLowerCase()) )
	            	 {
	            		final Uri uri = Uri.parse("content://someURI");
		   		    	
		   		        final Intent intent = new Intent(null, uri);
		   		    	
		   		        intent.putExtra("bzbs_buy_return_url", url);
		   		        
		   		        // The result has to be set before finish so the caller receives RESULT_OK
		   		        // with the full return URL in the "bzbs_buy_return_url" extra.
		   		        setResult(Activity.RESULT_OK, intent);
		   		        finish();
	            	 }
            	 }
                // The default returns false, so the WebView goes on loading every URL itself,
                // including the matched return URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
           
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtil.LogI(TAG, "WebResourceResponse:url" + url);
                
                return super.shouldInterceptRequest(view, url);
            }
        });
             
        
        //restore saved state or load the page
        if (savedInstanceState != null) {
        	gWebView.restoreState(savedInstanceState);
        } else {
        	LogUtil.LogI(TAG, "loadUrl gUrl" + gUrl);
        	gWebView.loadUrl(gUrl);
        }
	}

	/** Called to override default back button action **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press steps back through the page history; only when there is none left does
		// it close the activity. Other keys and events fall through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				gWebView = (WebView) findViewById(R.id.webView);
				if (gWebView.canGoBack()) {
					gWebView.goBack();
				} else {
					finish();
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		// Writes the WebView history into the same Bundle that onCreate and onRestoreInstanceState
		// later read.
		gWebView.saveState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		gWebView.restoreState(savedInstanceState);
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		ResumeUtil.callResume(getApplicationContext(), this,false);
		
	}
	
	//close page
	public void doBack(View v)
	{
		finish();
	}
	
	//get Help code number
	public void doHelpCode(View v)
	{
		// Nothing happens when there is no token or it is empty: no request is sent and no dialog
		// is shown.
		String Token = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		
		if(Token != null && !Token.equals(""))
		{
		
			String url = LibConst.API_URL_BUZZEBEES + "api/profile/me/help";
		
			//Set Param
	    	ArrayList<InputItem> params = new ArrayList<InputItem>();
	
	    	params.add( new InputItem( "token", Token) ) ;
	    	
			String platform = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
			params.add( new InputItem( "platform", platform) ) ;
			
			String AndroidVersion = android.os.Build.VERSION.RELEASE;
			params.add( new InputItem( "os", "android " + AndroidVersion) ) ;
			
			// Stays empty when the package lookup fails, so "client_version" is still sent, as an
			// empty value.
			String versionName = "";
			try
			{
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				LogUtil.LogI(TAG, "Can't get versionName:" + e.getMessage());
			}
			
			params.add( new InputItem( "client_version", versionName) ) ;
			
			String Carrier = PhoneManagerUtil.GetSimOperatorDual(getApplicationContext());
			params.add( new InputItem( "carrier", Carrier) ) ;
	    	
	    	
	    	LogUtil.LogI(TAG, "getHelpNumber --> " + url );
	    	
	    	// The dialog is indeterminate and cancelable, so the user can dismiss it before the
	    	// response arrives.
	    	gDialog = ProgressDialog.show(this,
	                "",
	                getString(R.string.please_wait),
	                true, true);
	    	HttpCall.RQ_POST(url, params, new GetHelpNumberListener(), null);
		}
	}
	
	/**
	 * Handles the help API response: it closes the progress dialog, then shows either the help
	 * code or a failure message.
	 */
	private class GetHelpNumberListener extends HttpRQListener
	{

		@Override
		public void onComplete(int response_code, String response_text, Object state) 
		{
			LogUtil.LogI(TAG, "(GetHelpNumberListener|onComplete)response={" + 
			response_code + "}:" + response_text);
			
			// Dismissed before the status is checked, so the dialog closes whether the call
			// succeeds or fails.
			gDialog.dismiss();
			
			if (response_code == 200)
			{
				try
				{
					JSONObject json_data = new JSONObject(response_text);
					// For a body such as {"code":"1234"}, the dialog shows the help-code label
					// followed by ": 1234".
					final String code = JsonUtil.getString(json_data, "code");
					
					// Dialog display is posted to the UI thread, so it works whatever thread
					// delivers this callback.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run()
						{
							DialogUtil.showDialogMessage(WebViewActivity.this,  
									getString(R.string.string_help_code) + ": " + code );
							
						}
					});
					
					
				}
				catch (Exception e) 
				{
					// A body that cannot be parsed is only logged; the user sees no message in
					// this case.
					LogUtil.LogI(TAG, "(Exception|GetHelpNumberListener|onComplete): " + e.getMessage());
				}
			}
			else
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run()
					{
						DialogUtil.showDialogMessage(WebViewActivity.this,  
								"Can not get Help Code number!" );
						
					}
				});
			}
		}
		
	}
}
