/*
 * Loads the URL from the "url" intent extra into a JavaScript-enabled WebView, with zoom and extra
 * windows turned off, using the webview_custominput layout. Navigating between pages never ends
 * the screen. Only the back key closes it, handing the caller RESULT_OK with an empty
 * "ais_return_url" extra. The WebView's history is saved to and restored from the instance-state
 * bundle, so a recreated activity resumes its page instead of loading gUrl again.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ic.bzbs.aisprivilege.R;

public class WebViewActivity extends Activity {
	private String TAG = WebViewActivity.class.getName();
	private WebView gWebView;
	//Param
	private String gUrl;
	
	private void initialParam(){
		Log.i(TAG, "initialParam()");
		// This is null when the caller sent no "url" extra, and it is only used on a fresh start.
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
		        // createFromAsset throws when the font asset is missing. The empty catch then
		        // leaves the header in its default typeface.
		        Typeface font = Typeface.createFromAsset( getApplicationContext().getAssets(), "fonts/DSNSKW_.TTF" );
		        tvPageHeader.setTypeface(font);
			}
		}
		catch(Exception ex){}
		
		gWebView = (WebView) findViewById(R.id.webViewCustomInput);
		
		// *********************** Setting WebView ***************************
		WebSettings webSettings = gWebView.getSettings();
		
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
		});
		
		// A non-null bundle means the activity is being recreated, so the saved page state is used
		// instead of a fresh load.
		if (savedInstanceState != null) {
		  gWebView.restoreState(savedInstanceState);
		} else {
			Log.i(TAG, "loadUrl gUrl"+gUrl);
			gWebView.loadUrl(gUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // Back is handled here instead of going to WebView history, so it always leaves the screen
	 // rather than returning to the previous page.
	 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	
		// back to previous activity with parameters
		Uri uri = Uri.parse("content://someURI");
		Intent returnIntent = new Intent(null, uri);
		// An empty string tells the caller that no return URL was captured.
		returnIntent.putExtra("ais_return_url", "");
		setResult(Activity.RESULT_OK, returnIntent);     
		finish();
	
	  // Returning true consumes the key, so the default back handling does not run as well.
	  return true;
	 }
	 else{
		 return super.onKeyDown(keyCode, event);
	 }
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  // The WebView state is written before super, so it goes into the same bundle that onCreate
	  // and onRestoreInstanceState read back.
	  gWebView.saveState(savedInstanceState);
	  super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  gWebView.restoreState(savedInstanceState);
	}
}
