/*
 * Opens a purchase page from the "url" intent extra in a WebView and checks each navigation for
 * the payment return path. When a URL ends with that path, with or without "?result=success", the
 * screen hands the full URL back under "bzbs_buy_return_url" with RESULT_OK and finishes. Pressing
 * back returns the same key with an empty string. Every other navigation loads normally. Instance
 * state carries the WebView's history across recreation, and onResume calls ResumeUtil.callResume
 * and Facebook app activation each time the screen comes back.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;

public class WebViewBuyPointActivity extends Activity {
	private String TAG = WebViewBuyPointActivity.class.getName();
	private WebView gWebView;
	//Param
	private String gUrl;
	
	private void initialParam(){
		Log.i(TAG, "initialParam()");
		// This is null when the caller sent no "url" extra, and it is only read on a fresh start.
		gUrl = getIntent().getStringExtra("url");
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "onCreate(Bundle savedInstanceState)");
		
		setContentView(R.layout.webview_buy_point);

		initialParam();
		
		try
		{
			//set font
			TextView tvPageHeader = (TextView)findViewById(R.id.tvPageHeader);
			if(tvPageHeader!=null){
		        // createFromAsset throws when the font asset is missing. The empty catch then
		        // leaves the header in its default typeface.
		        Typeface font = Typeface.createFromAsset( getApplicationContext().getAssets(), "fonts/DSNSKW_.TTF" );
		        tvPageHeader.setTypeface(font);
			}
		}
		catch(Exception ex){}
		
		gWebView = (WebView) findViewById(R.id.webView);
		
		// *********************** Setting WebView ***************************
		final WebSettings webSettings = gWebView.getSettings();
		
		// Enable JavaScript feature
		webSettings.setJavaScriptEnabled(true);
	     
		// Do not allow to open a new window
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
	     
		// Disable zoom
		webSettings.setSupportZoom(false);
		
		webSettings.setDefaultTextEncodingName("UTF-8");
		
	    gWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
					setProgress(progress * 100);
			}
	    });
			
		gWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
				Log.i(TAG, "Oh no! " + description); 
			}
			
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				Log.i(TAG, "shouldOverrideUrlLoading|url := " + urlNewString);
				
				String url_return = "payment/bzbs_buy_return_url";
				String url_return_done = "payment/bzbs_buy_return_url?result=success";
				
				Log.i(TAG, "url_return := " + url_return);
				if (urlNewString != null) {
					Log.i(TAG, "1 := " + urlNewString.toLowerCase().endsWith(url_return.toLowerCase())
							+ "url.toLowerCase() " + urlNewString.toLowerCase() + "url_return.toLowerCase() " + url_return.toLowerCase()
							);
					Log.i(TAG, "2 := " + urlNewString.toLowerCase().endsWith(url_return_done.toLowerCase()));
					if (urlNewString.toLowerCase().endsWith(url_return.toLowerCase()) ||
						urlNewString.toLowerCase().endsWith(url_return_done.toLowerCase()) ){
					
						// back to previous activity with parameters
						Uri uri = Uri.parse("content://someURI");
						Intent returnIntent = new Intent(null, uri);
						// The caller receives the full matched URL, query included.
						returnIntent.putExtra("bzbs_buy_return_url", urlNewString);
						
						setResult(Activity.RESULT_OK, returnIntent);
						
						finish();
					}
				}
				// Returning false lets the WebView load the URL itself, both for normal pages and
				// for the return URL while the activity finishes.
				return false;
		   }
			
		   @Override
		   public WebResourceResponse shouldInterceptRequest(WebView view, String url){
			   WebResourceResponse resp = null;
	           Log.i(TAG, "WebResourceResponse:url" + url);
        
            // Returning null leaves every resource to normal loading. This override only logs
            // request URLs, and WebView calls it off the UI thread.
            return resp;
		   }
		});
		
		if (savedInstanceState != null) {
		  gWebView.restoreState(savedInstanceState);
		} else {
			Log.i(TAG, "loadUrl gUrl"+gUrl);
			gWebView.loadUrl(gUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // Back skips WebView history and always ends the flow with an empty return URL, which the
	 // caller can tell apart from a matched return.
	 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	
		// back to previous activity with parameters
		Uri uri = Uri.parse("content://someURI");
		Intent returnIntent = new Intent(null, uri);
		returnIntent.putExtra("bzbs_buy_return_url", "");
		setResult(Activity.RESULT_OK, returnIntent);     
		finish();
	
	  return true;
	 }
	 else{
		 return super.onKeyDown(keyCode, event);
	 }
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  // The WebView state is written before super, so it goes into the bundle that onCreate and
	  // onRestoreInstanceState read back.
	  gWebView.saveState(savedInstanceState);
	  super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  gWebView.restoreState(savedInstanceState);
	}
	
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// This runs every time the activity returns to the foreground, not only at first start.
    	ResumeUtil.callResume(getApplicationContext(), this, false);
    	
    	AppEventsLogger.activateApp(getApplicationContext().getApplicationContext());
    }
}
