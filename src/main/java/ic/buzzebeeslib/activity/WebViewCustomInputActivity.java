/*
 * Loads a URL passed by the caller in a WebView and returns to the caller as soon as the page
 * tries to navigate anywhere. onCreate reads the "url" extra through initialParam, configures the
 * WebView, then either restores a saved WebView state or loads that URL. The first navigation the
 * client sees ends the activity with RESULT_OK and a "bzbs_return_url" extra holding the query
 * text of the new URL. The Back key ends it the same way with an empty value, so callers tell the
 * two apart only by the extra's content.
 */
package ic.buzzebeeslib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.LogUtil;

import java.util.regex.Pattern;

public class WebViewCustomInputActivity extends Activity { 

	private String TAG = WebViewCustomInputActivity.class.getName();
	private WebView gWebView;
	/**
	 * Set once by initialParam from the launching intent, and read only when there is no saved
	 * WebView state to restore.
	 */
	private String gUrl;
	
	/** Called when the activity is first created. */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		LogUtil.LogI(TAG,"onCreate(Bundle savedInstanceState)");
		setContentView(R.layout.bz_webview_custominput);
		final Handler mHandler = new Handler();
		
		// Must run before the load at the end of onCreate, because it is what fills gUrl.
		initialParam();		
		
		// The header font is optional: a missing TextView or a failed asset load leaves the
		// default typeface, and the exception is swallowed.
		try {
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if(tvPageHeader != null){
			     Typeface font = null;
			     font = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/kit55p.ttf");
			     tvPageHeader.setTypeface(font);
			}
		}catch(Exception e){
		}
		
		
		gWebView = (WebView) findViewById(R.id.webViewCustomInput);
		WebSettings webSettings = gWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	         webSettings.setBuiltInZoomControls(true);
	         webSettings.setDisplayZoomControls(false);
	    }
		webSettings.setPluginsEnabled(true);
		 
		webSettings.setDefaultTextEncodingName("UTF-8");
		
		gWebView.setWebChromeClient(new WebChromeClient() {
			  @SuppressLint("NewApi")
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports progress as 0 to 100 while the window progress scale runs 0 to
				// 10000, so 45 percent becomes 4500.
				WebViewCustomInputActivity.this.setProgress(progress * 100);
			  }
		});

		gWebView.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.LogI(TAG,"Oh no! " + description);
			}

			@SuppressLint("NewApi")
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// A certificate error cancels the load instead of proceeding with it.
				handler.cancel();
			}
			
		    @Override
		         public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	
		    	 String afterDecode = url;
		    	 LogUtil.LogI(TAG,"url := " + url +" | afterDecode := " + afterDecode + "");
				
		    	 String bzbs_return_url = "";		    	 
				if(afterDecode != null && afterDecode.contains("bzbs_return_url")){
					String[] parts = afterDecode.split(Pattern.quote("?"));
					if(parts.length > 1){
						bzbs_return_url = parts[1].toString();
					}
				}
				LogUtil.LogI(TAG,"bzbs_return_url := " + bzbs_return_url + "");
				
				// Every navigation ends the activity whether or not a value was found, so the page
				// cannot go past the first link it follows.
				Uri uri = Uri.parse("content://someURI");
				Intent intent = new Intent(null, uri);
				intent.putExtra("bzbs_return_url", bzbs_return_url);
				setResult(RESULT_OK, intent);
				finish(); 
				
		        return false;
		         }
		    
		    @SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				LogUtil.LogI(TAG,"WebResourceResponse:url" + url);
				
				return null;
			}
		});
		
		// Restoring keeps the page and its history across recreation instead of loading gUrl again
		// from the start.
		if(savedInstanceState != null){
			gWebView.restoreState(savedInstanceState);
		} else {
			LogUtil.LogI(TAG,"loadUrl gUrl" + gUrl + "");
			gWebView.loadUrl(gUrl);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean response = true;
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
		        // Back also reports RESULT_OK, not RESULT_CANCELED, with an empty
		        // "bzbs_return_url" so the caller sees that no value came back.
		        Uri uri = Uri.parse("content://someURI");
				Intent intent = new Intent(null, uri);
				intent.putExtra("bzbs_return_url", "");
				setResult(RESULT_OK, intent);
				finish(); 
	            break;
	        default:
	            response = super.onKeyDown(keyCode, event);
	            break;
	    }
	    return response;
	}
	
	private void initialParam() {
		LogUtil.LogI(TAG,"initialParam()");
		
		Intent intent = getIntent();
		
		gUrl = intent.getStringExtra("url");
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Pairs with the restoreState calls in onCreate and onRestoreInstanceState, which read
	    // this bundle back.
	    gWebView.saveState(outState);
	    super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    gWebView.restoreState(savedInstanceState);
	}
}
