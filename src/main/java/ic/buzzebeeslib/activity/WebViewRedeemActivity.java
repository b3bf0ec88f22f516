/*
 * Shows a redeem page in a WebView beside a read-only-looking serial field, and hands control back
 * to the calling activity when the page navigates to a known return or cancel address.
 * initialParam reads the "url" and "serial" extras, and onCreate builds the views, configures the
 * WebView and attaches a client whose shouldOverrideUrlLoading watches every navigation. On a
 * fresh start the URL gets the login token and fixed query parameters before loading. On
 * recreation the WebView history comes back from the saved Bundle instead. The back key walks
 * WebView history only when the caller opts in.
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
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.LogUtil;

public class WebViewRedeemActivity extends Activity {

	 private WebView gWebView;

	 private String gUrl;
	 private String TAG = WebViewRedeemActivity.class.getName();
	private String gSerial;
	private void initialParam(){
			
	        Intent intent = getIntent();
	        gUrl = intent.getStringExtra("url");
	        gSerial = intent.getStringExtra("serial");

	}  
	    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bz_webview_redeem);
		
       	initialParam();
       	TextView tvSerial = (TextView) findViewById(R.id.tvSerial);
       	EditText etSerial = (EditText) findViewById(R.id.etSerial);
			// Set font
       	Typeface fontDefault	= Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			tvSerial.setTypeface(fontDefault );
			etSerial.setTypeface(fontDefault );
			etSerial.setText(gSerial);
		
		 // Keeps the keyboard closed on entry even though etSerial is an EditText that would
		 // otherwise take focus.
		 this.getWindow().setSoftInputMode(
				    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	       gWebView = (WebView) this.findViewById(R.id.webView);
	       WebSettings webSettings = gWebView.getSettings();
	       webSettings.setJavaScriptEnabled(true);
	       webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
	       webSettings.setSupportMultipleWindows(false);
	        webSettings.setSupportZoom(true);
	        // setDisplayZoomControls exists only from API 11, so older devices get zoom without
	        // these two settings; this gives pinch zoom with no on-screen buttons.
	        if(Build.VERSION.SDK_INT >= 11){
		       webSettings.setBuiltInZoomControls(true);
		       webSettings.setDisplayZoomControls(false);
	        }
	        webSettings.setDefaultTextEncodingName("UTF-8");
	       gWebView.setWebChromeClient(new WebChromeClient() {
	           public void onProgressChanged(WebView view, int progress) {
	        	   	// WebView reports 0..100 while Activity.setProgress uses 0..10000, so 100 maps
	        	   	// to 10000, the full bar.
	        	   	setProgress(progress * 100);
	           }
	       });
	       gWebView.setWebViewClient(new WebViewClient() {
	           
	    	   @Override
	    	   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    		    // Handle the error
	    		  LogUtil.LogI(TAG, "Oh no! " + description);
    		}
	           @Override
	           public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    		handler.cancel(); 
	    	   }
	           
	           @Override
	           public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	   LogUtil.LogI(TAG, "shouldOverrideUrlLoading|url := "+url);
	        	   // Matching is a case-insensitive suffix test, so
	        	   // ".../payment/bzbs_buy_return_url" and
	        	   // ".../payment/bzbs_buy_return_url?result=success" both finish with a result,
	        	   // while a URL ending in "?result=fail" matches neither and keeps loading.
	        	   String url_cancel 			= "bzbs_cancel_url"; 
	        	   String url_return 			= "payment/bzbs_buy_return_url"; 
	        	   String url_return_done 		= "payment/bzbs_buy_return_url?result=success"; 

	        	   if(url !=null){
		        	  
		        	   if(url.toLowerCase().endsWith(url_return.toLowerCase()) || url.toLowerCase().endsWith(url_return_done.toLowerCase())){
		        		   Uri uri = Uri.parse("content://someURI");
		     
		               	Intent intent = new Intent(null, uri);
		               	// The caller receives the exact matched URL under "bzbs_return_url" to
		               	// tell the plain return from the success variant.
		               	intent.putExtra("bzbs_return_url",url);
		                setResult(Activity.RESULT_OK, intent);
		                WebViewRedeemActivity.this.finish();	
	        	   		}else if(url.toLowerCase().endsWith(url_cancel.toLowerCase()))
	        	   		{
	        	   			// No setResult here, so the caller sees the Activity default,
	        	   			// RESULT_CANCELED.
	        	   			WebViewRedeemActivity.this.finish();
	        	   		}
	        	   }
	               // Returns false on every path, so the WebView still loads the URL itself even
	               // while the activity is finishing.
	               return false;
	           }
	           
	           
	           @Override
	           public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	              LogUtil.LogI(TAG, "WebResourceResponse"+":url"+url);
	              
	              return null;
	           }
	           
	       });
	       
	       if(savedInstanceState != null){
	    	   gWebView.restoreState(savedInstanceState);
	       }else{
	        String url = gUrl;
	        String token = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		       url = url.replace("{token}",  token);
		       if(url.contains("?")){
		    	   url += "&return_url=bzbs_buy_return_url&header=false";}
		       else{
		    	   url += "?return_url=bzbs_buy_return_url&header=false";
	
		       }
		       
		       // Keep the session token out of the log
		       LogUtil.LogI(TAG, "loadUrl gUrl"+url.replace(token, "***"));
		       gWebView.loadUrl(url);
		       
	       }
	    }


		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Read on each key press; when false, back falls through to the default, which
	        // finishes the activity.
	        boolean	enable_webview_back			=	getIntent().getBooleanExtra("enable_webview_back", false);
	        if(enable_webview_back && event.getAction() == KeyEvent.ACTION_DOWN){
	            switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
		                gWebView = (WebView) this.findViewById(R.id.webView);
		                if (gWebView.canGoBack() == true){
		                	gWebView.goBack();
		                }else{
		                	finish();
		                }
	                return true;
	            default:
	            	break;
	           }
	        }

	        return super.onKeyDown(keyCode, event);

	    }
		@Override
		public void onSaveInstanceState(Bundle savedInstanceState) {
			
			// Saving the WebView history into the same Bundle is what lets onCreate and
			// onRestoreInstanceState rebuild the page without reloading the tokenised URL.
			gWebView.saveState(savedInstanceState);
			super.onSaveInstanceState(savedInstanceState);

		}
		    @Override
		  protected void onRestoreInstanceState(Bundle savedInstanceState) {
		      super.onRestoreInstanceState(savedInstanceState);
		      gWebView.restoreState(savedInstanceState);
		    }
		@Override
		public void onResume() {
			super.onResume();

		}
	    public void doBack(View v) {
	    	  this.finish();
	    }


}
