/*
 * Loads the "url" intent extra into a WebView and treats the first navigation the page makes as
 * the end of the screen. Whatever URL the page moves to, the activity finishes with RESULT_OK. If
 * that URL contains "ais_return_url", the text after its first "?" is passed back under the
 * "ais_return_url" extra; otherwise an empty string is passed. The back key returns the same empty
 * value. WebView history is saved and restored through the instance-state bundle, so recreation
 * does not load gUrl again.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ic.bzbs.aisprivilege.R;

import java.util.regex.Pattern;

public class WebViewCustomInputActivity extends Activity {
	private String TAG = WebViewCustomInputActivity.class.getName();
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
		
		setContentView(R.layout.webview_custominput);
		
		final Handler handler = new Handler();

		initialParam();
		
		try
		{
			//set font
			TextView tvPageHeader = (TextView)findViewById(R.id.tvPageHeader);
			if(tvPageHeader!=null){
		        Typeface font = Typeface.createFromAsset( getApplicationContext().getAssets(), "fonts/DSNSKW_.TTF" );
		        tvPageHeader.setTypeface(font);
			}
		}
		catch(Exception ex){}
		
		gWebView = (WebView) findViewById(R.id.webViewCustomInput);
		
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
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {		       
				// No decoding happens here; the URL is used exactly as the WebView reports it.
				String afterDecode = url;
				
				Log.i(TAG, "url := " + url + " | afterDecode := " + afterDecode);	
				
				String ais_return_url = "";
				// The check looks anywhere in the URL, path or query, for the text
				// "ais_return_url".
				if(afterDecode != null && afterDecode.contains("ais_return_url")){
					String[] arrData = afterDecode.split(Pattern.quote("?"));
					// keep the query part, if there is one
					if (arrData.length > 1) {
						ais_return_url = (arrData[1].toString());
					}
				}
				Log.i(TAG, "ais_return_url := " + ais_return_url);	
				
				// back to previous activity with parameters
				Uri uri = Uri.parse("content://someURI");
				Intent returnIntent = new Intent(null, uri);
				returnIntent.putExtra("ais_return_url", ais_return_url);
				
				// Every intercepted navigation ends here, whether or not a return value was found,
				// so only the first navigation the page makes is acted on.
				setResult(Activity.RESULT_OK, returnIntent);
				
				finish();
				
		        // Returning false still lets the WebView start loading the URL while the activity
		        // finishes.
		        return false;
		   }
			
		   @Override
		   public WebResourceResponse shouldInterceptRequest(WebView view, String url){
			   WebResourceResponse resp = null;
	           Log.i(TAG, "WebResourceResponse:url" + url);
	        
	             // Returning null lets the request proceed normally; the override only logs its
	             // URL.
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
	 // Back bypasses WebView history and always ends the screen with an empty return value.
	 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	
		// back to previous activity with parameters
		Uri uri = Uri.parse("content://someURI");
		Intent returnIntent = new Intent(null, uri);
		returnIntent.putExtra("ais_return_url", "");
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
	  // The WebView state is saved before super, so it goes into the bundle that onCreate and
	  // onRestoreInstanceState read back.
	  gWebView.saveState(savedInstanceState);
	  super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  gWebView.restoreState(savedInstanceState);
	}
}
