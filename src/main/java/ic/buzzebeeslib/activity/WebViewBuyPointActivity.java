/*
 * Shows a point-purchase page in a WebView and reports how the purchase ended back to the calling
 * activity. onCreate sets the window and theme, reads the "url" extra, styles the header, then
 * initialWebView configures the WebView and installs the progress and navigation callbacks before
 * restoring or loading the page. When a navigation ends in the payment return marker, the activity
 * finishes with RESULT_OK and the full URL in "bzbs_buy_return_url". A back press also finishes
 * with RESULT_OK, but with an empty string in that extra, so a caller can tell an abandoned
 * purchase from one that reached the return page.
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
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.ResumeUtil;
import ic.buzzebeeslib.util.ThemesUtil;

/** WebViewBuyPointActivity class is activity that shows a buy point web page
 * and returns the payment return url as result
 */
public class WebViewBuyPointActivity extends Activity {
	private String 			TAG = WebViewBuyPointActivity.class.getName();
	private String     		gUrl;
	private WebView			gWebView;
	
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	/**
	 * Only the "url" extra is read; it is null when the caller left it out.
	 */
	private void initialParam() 
	{
		LogUtil.LogI(TAG, "initialParam()");
		Intent intent = getIntent();
		gUrl = intent.getStringExtra("url");
	}
	
	/** Called when Activity is started **/
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.LogI(TAG, "onCreate(Bundle savedInstanceState)");
		
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		ThemesUtil.onActivityCreateSetTheme(this);
		
		setContentView(R.layout.bz_webview_buy_point);
		
		initialParam();
		
		//set font of page
		try
		{
			// Any failure while loading or applying the asset font is swallowed, leaving the
			// header in its default typeface.
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if(tvPageHeader != null)
			{
				Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), 
					"fonts/kit55p.ttf" );
				tvPageHeader.setTypeface(font);
			}
		}
		catch(Exception ex)
		{
			
		}

		// gWebView must be set before initialWebView, which configures it and starts the load.
		gWebView = (WebView) findViewById(R.id.webView);
		initialWebView(savedInstanceState);
		
		// Get an Analytics tracker
        mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
        mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
        // Queued analytics hits are dispatched every 30 seconds.
        GAServiceManager.getInstance().setDispatchPeriod(30);
	}
	
	/**
	 * Enables JavaScript, database and DOM storage, and keeps script-opened windows and multiple
	 * windows off, so all pages load in this single view.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void initialWebView(Bundle savedInstanceState) {
		//WebView settings
		WebSettings webSettings = gWebView.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(true);
		
		// setDisplayZoomControls requires Honeycomb or later; pinch zoom stays on while the zoom
		// buttons are hidden.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			webSettings.setBuiltInZoomControls(true); 
			webSettings.setDisplayZoomControls(false);
		}
		
		webSettings.setDefaultTextEncodingName("UTF-8");
		
    	//show progress
        final Activity activity = this;
        gWebView.setWebChromeClient(new WebChromeClient() {
        	
        	// WebView progress of 0 to 100 is multiplied into the Activity's 0 to 10000 scale, so
        	// 80 becomes 8000.
        	public void onProgressChanged(WebView view, int progress) {
        		// Activities and WebViews measure progress with different scales.
        		activity.setProgress(progress * 100);
        	}
        });
        
        //for load errors and SSL problem
        gWebView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onReceivedError(WebView view, int errorCode, 
        			String description, String failingUrl) {
        		LogUtil.LogI(TAG, "Oh no! " + description);
        	}
                                      
        	@Override
        	public void onReceivedSslError(WebView view, 
        			SslErrorHandler handler, SslError error){
        		// Pages with certificate errors are cancelled instead of loaded.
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
                 
	            	 // Comparison is lower-cased and on the URL's end:
	            	 // ".../payment/bzbs_buy_return_url?result=success" matches, while
	            	 // ".../payment/bzbs_buy_return_url?result=failed" does not and stays in the
	            	 // WebView.
	            	 if(url.toLowerCase().endsWith(url_return.toLowerCase())
	            		|| url.toLowerCase().endsWith(url_return_done.toLowerCase()) )
	            	 {
	            		final Uri uri = Uri.parse("content://someURI");
		   		    	
		   		        final Intent intent = new Intent(null, uri);
		   		    	
		   		        intent.putExtra("bzbs_buy_return_url", url);
		   		        
		   		        // Setting the result before finish delivers RESULT_OK plus the matched URL
		   		        // to the caller.
		   		        setResult(Activity.RESULT_OK, intent);
		   		        finish();
	            	 }
            	 }
                // The default returns false, so the WebView keeps loading the URL itself.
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
        	// Restores the saved history on recreation instead of loading gUrl again.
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
		// Any back-key event, without checking its action, ends the screen with RESULT_OK and an
		// empty "bzbs_buy_return_url", instead of stepping back through the page history.
		boolean result = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			final Uri uri = Uri.parse("content://someURI");
   		    	
	        final Intent intent = new Intent(null, uri);
	    	
	        intent.putExtra("bzbs_buy_return_url", "");
	        
	        setResult(Activity.RESULT_OK, intent);
	        finish();
	        
	        result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the WebView history into the Bundle that onCreate and onRestoreInstanceState
		// restore from.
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
		// Passes this activity to ResumeUtil.callResume with the flag false each time the screen
		// resumes.
		ResumeUtil.callResume(getApplicationContext(), this,false);	
	}
}
