/*
 * Shows a booking page in a WebView and closes when the page reaches a return or cancel URL.
 * onCreate reads the "url" extra, configures the WebView with JavaScript, zoom and UTF-8 text, and
 * either restores a saved history or loads the page. A URL ending in the return marker is handed
 * back to the caller with RESULT_OK, while one ending in the cancel marker just closes the screen.
 * Back-key navigation through the page history happens only when the launching Intent asks for it.
 */
package ic.buzzebeeslib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.LogUtil;

/** WebViewBookingActivity class is activity that shows a booking web page
 * and closes on its return or cancel url
 */
public class WebViewBookingActivity extends Activity {
	private String 			TAG = WebViewBookingActivity.class.getName();
	private String     		gUrl;
	private WebView			gWebView;
	
	/**
	 * Reads only the "url" extra; it is null when the caller did not supply one.
	 */
	private void initialParam() {
		Intent intent = getIntent();
		gUrl 	 = intent.getStringExtra("url");
	}
	
	/** Called when Activity is started **/
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bz_webview_booking);
		
		initialParam();

		// Unlike the other WebView screens here, database and DOM storage are not enabled, so the
		// WebView defaults for those apply.
		gWebView = (WebView) findViewById(R.id.webView);
		
		//WebView settings
		WebSettings webSettings = gWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(true);
		
		// setDisplayZoomControls needs Honeycomb or later; this keeps pinch zoom while hiding the
		// zoom buttons.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			webSettings.setBuiltInZoomControls(true); 
			webSettings.setDisplayZoomControls(false);
		}
		
		webSettings.setDefaultTextEncodingName("UTF-8");
		
    	//show progress
        final Activity activity = this;
        gWebView.setWebChromeClient(new WebChromeClient() {
        	
        	// Scales WebView's 0 to 100 progress to the Activity's 0 to 10000 range, so 30 becomes
        	// 3000.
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
        		// Rejects pages whose SSL certificate fails, so they are not shown.
        		handler.cancel() ; //Reject pages with SSL certificate errors
        	}
        
        // close page when the return or cancel url is reached

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
        	{
            	 LogUtil.LogI(TAG, "shouldOverrideUrlLoading|url := "  + url);
            	 String url_return = "bzbs_return_url";
            	 String url_cancel = "bzbs_cancel_url";
            	 
            	 if(url != null)
            	 {
	            	 // The check is case-insensitive and on the URL's end, so
	            	 // ".../BZBS_RETURN_URL" matches but ".../bzbs_return_url?x=1" does not.
	            	 if(url.toLowerCase().endsWith(url_return.toLowerCase()))
	            	 {
	            		 final Uri uri = Uri.parse("content://someURI");
		   		    	
		   		         final Intent intent = new Intent(null, uri);
		   		    	
		   		         intent.putExtra("bzbs_return_url", url);
		   		        
		   		        // The result is set before finish, so the caller gets RESULT_OK with the
		   		        // URL in the "bzbs_return_url" extra.
		   		        setResult(Activity.RESULT_OK, intent);
		   		        finish();
		   		        
	            	 }
	            	 else if(url.toLowerCase().endsWith(url_cancel.toLowerCase()))
	            	 {
	            		 // No result is set here, so the caller receives RESULT_CANCELED with no
	            		 // data.
	            		 finish();
	            	 }
            	 }
                // Returning false lets the WebView load every URL itself, including the return and
                // cancel URLs.
                return false;
            }
           
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtil.LogI(TAG, "WebResourceResponse:url" + url);
                
                // Returning null lets the WebView fetch each resource normally; the override only
                // logs the request.
                return null;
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
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The extra is read on each key event; when it is absent it defaults to false, and back
		// presses get the default Activity handling.
		Intent intent = getIntent();
		boolean enable_webview_back	 = intent.getBooleanExtra("enable_webview_back", false);
		
		if(enable_webview_back)
		{
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				
				// With back navigation enabled, a back press steps back through the page history
				// and closes the activity only at the first page.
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
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stores the WebView history in the Bundle that onCreate and onRestoreInstanceState read
		// back.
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
	}
	
	
	
}
