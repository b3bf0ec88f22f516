/*
 * Shows an FAQ page in a WebView, with the page chosen by the user's locale, and adds two helpers:
 * a help-code request and a refund-form download. When the page navigates to a URL ending in the
 * payment return path, the activity finishes with that URL as its result. doHelpCode posts device
 * details to the server and shows the returned code in a dialog. doOption downloads a refund-form
 * image to external storage. Its click handlers record the chosen action and file path in fields,
 * and the download callbacks later read those fields to open the image or share it by email. A
 * progress dialog stored in gDialog is shown before each request and dismissed in the matching
 * callback.
 */
package ic.buzzebeeslib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.Toast;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.control.download.DownloadListener;
import ic.buzzebeeslib.control.download.DownloadManager;
import ic.buzzebeeslib.control.download.DownloadRequest;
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

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class WebViewFAQActivity extends Activity implements DownloadListener{
	
	private String TAG = WebViewFAQActivity.class.getName();
	private WebView gWebView;
	private String gUrl;
	private String gHeader;
	private DownloadManager mDownloadManager = null;
	/**
	 * The most recent download request; onDestroy deletes it from the manager.
	 */
	private DownloadRequest request_;
	/**
	 * Shared by the help-code request and the downloads; each new request replaces it, and the
	 * matching callback dismisses whichever dialog is stored last.
	 */
	private ProgressDialog gDialog;
	/**
	 * "DOWNLOAD" or "EMAIL", set just before a download is queued; onComplete launches nothing
	 * while it is still empty.
	 */
	private String gOptionSelected = "";
	private String gFilePathDownload = "";
	/**
	 * Created in onCreate on the UI thread, so runnables posted by showToast run there.
	 */
	private Handler mHandler;
	
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		LogUtil.LogI(TAG,"onCreate(Bundle savedInstanceState)");
		// Window features and the theme have to be applied before setContentView inflates the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ThemesUtil.onActivityCreateSetTheme(this);
		LanguageSetting.SetLanguage(getApplicationContext());
		
		setContentView(R.layout.bz_webview_faq);
		mHandler = new Handler();
		
		// Runs after setContentView because it looks up the header view from the inflated layout.
		initialParam();
		
		try {
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if(tvPageHeader != null){
			     Typeface font = null;
			     font = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/kit55p.ttf");
			     tvPageHeader.setTypeface(font);
			}
		}catch(Exception e){
		}
		

		gWebView = (WebView) findViewById(R.id.webView);		
		initialWebView(savedInstanceState);
		
		// get a Tracker
		mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");

		// set the dispatch period to 30 seconds
		GAServiceManager.getInstance().setDispatchPeriod(30);
		
		// Creating the manager last means getDownloadManager throws IllegalStateException if it is
		// called before onCreate has finished.
		initDownloadManager();
	}
	
	public void onDestroy() {
		super.onDestroy();
		try{
			// Any failure while deleting is ignored, so destruction still completes.
			mDownloadManager.delete(request_);
		}catch(Exception e){
		}
	}
	
	public DownloadManager getDownloadManager() {
	    if (mDownloadManager == null) {
	        throw new IllegalStateException();
	    }
	    return mDownloadManager;
	}
	
	private void initDownloadManager() {
	    // Up to 3 downloads can run at once; registering this activity routes every onStart,
	    // onComplete and onError callback here.
	    DownloadManager.Builder builder = new DownloadManager.Builder().
	            setContext(this).
	            setMaxThread(3);
	    mDownloadManager = builder.build();
	    mDownloadManager.addDownloadListener(this);
	}
	
	private void initialParam() {
		// A locale value of "1054" selects the Thai page; any other value loads the English one.
		if(LibUserLogin.GetLocale(getApplicationContext()).equals("1054")){
			gUrl = LibConst.API_URL_BZBS_BLOB + "content/faq_th.htm";
		} else {
			gUrl = LibConst.API_URL_BZBS_BLOB + "content/faq_en.htm";
		}

		TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
	    FontUtil.SetFontDefaultOnly(tvPageHeader,getApplicationContext());
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initialWebView(Bundle savedInstanceState){
		WebSettings webSettings = gWebView.getSettings();
		// Database and DOM storage are switched on here for the FAQ page, in addition to the
		// settings shared with the other WebView screen.
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	         webSettings.setBuiltInZoomControls(true);
	         webSettings.setDisplayZoomControls(false);
	    }
		 
		webSettings.setDefaultTextEncodingName("UTF-8");
		
		gWebView.setWebChromeClient(new WebChromeClient() {
			  @SuppressLint("NewApi")
			public void onProgressChanged(WebView view, int progress) {
				WebViewFAQActivity.this.setProgress(progress * 100);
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
				handler.cancel();
			}
			
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	LogUtil.LogI(TAG,"shouldOverrideUrlLoading|url := " + url);
				
		    	String url_return = "payment/bzbs_buy_return_url";
		    	String url_return_done = "payment/bzbs_buy_return_url?result=success";
				
		    	LogUtil.LogI(TAG,"url_return := " + url_return);		    	 
				if(url != null){
					LogUtil.LogI(TAG,"1 := " + url.toLowerCase().endsWith(url_return.toLowerCase())+"url.toLowerCase() "+url.toLowerCase()+"url_return.toLowerCase() "+url_return.toLowerCase());
					LogUtil.LogI(TAG,"2 := " + url.toLowerCase().endsWith(url_return_done.toLowerCase()));
					
					// On a match the activity finishes with the full URL as its result, but
					// WebView's default handling still decides whether the load itself continues.
					if(url.toLowerCase().endsWith(url_return.toLowerCase()) || url.toLowerCase().endsWith(url_return_done.toLowerCase())){
						Uri uri = Uri.parse("content://someURI");
						Intent intent = new Intent(null, uri);
						intent.putExtra("bzbs_buy_return_url", url);
						setResult(RESULT_OK, intent);
						finish(); 
					}
				}
				
		        return super.shouldOverrideUrlLoading(view, url);
		         }
		    
		    @SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				LogUtil.LogI(TAG,"WebResourceResponse:url" + url);
				
				// Every resource request is only logged; WebView fetches it as usual.
				return super.shouldInterceptRequest(view, url);
			}
		});
		
		if(savedInstanceState != null){
			gWebView.restoreState(savedInstanceState);
		} else {
			LogUtil.LogI(TAG,"loadUrl gUrl" + gUrl + "");
			gWebView.loadUrl(gUrl);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the key-down event is handled. Back walks the page history first and closes the
	    // activity only when there is no earlier page left.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:	            	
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
	public void onSaveInstanceState(Bundle outState) {
	    gWebView.saveState(outState);
	    super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    gWebView.restoreState(savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, not only the first one.
		ResumeUtil.callResume(getApplicationContext(), this, false);
	}
	
	// Back PageHeader
	public void doBack(View v) { 	
		// Finishes without setting a result, so the caller receives the default RESULT_CANCELED.
		finish();
	}
	
	/**
	 * The dialogs are posted with runOnUiThread so they show on the UI thread whichever thread
	 * delivers the response. A 200 response that fails JSON parsing only logs and shows no
	 * message.
	 */
	private class GetHelpNumberListener extends HttpRQListener{
		@Override
		public void onComplete(int response_code, String response_text ,Object state){
			LogUtil.LogI(TAG,"(GetHelpNumberListener|onComplete)response={"+response_code+"}:"+response_text);
			gDialog.dismiss();
			
			if(response_code == 200){
				try {
					final String code = JsonUtil.getString(new JSONObject(response_text), "code");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.showDialogMessage(WebViewFAQActivity.this, getString(R.string.string_help_code)+": "+code);
						}
					});
				} catch (Exception e) {
					LogUtil.LogI(TAG,"(Exception|GetHelpNumberListener|onComplete): "+ e.getMessage());
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.showDialogMessage(WebViewFAQActivity.this, "Can not get Help Code number!");
					}
				});
			}
		}
	}    
	
	
	/**
	 * Requests a help code from the server and shows it in a dialog.
	 * @param v
	 */
	public void doHelpCode(View v) { 	
		
		String token = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
		
		// With no stored token nothing is sent and no feedback is shown.
		if(token != null && !token.equals("")){
			
			String url = LibConst.API_URL_BUZZEBEES+"api/profile/me/help";
			
			ArrayList<InputItem> inputs = new ArrayList<>();
			
			inputs.add(new InputItem("token", token));
			
			// The device and version fields are sent as plain form inputs, for example "Samsung
			// SM-G900" and "android 4.4.2".
			String platform = Build.MANUFACTURER+" "+Build.MODEL;
			inputs.add(new InputItem("platform", platform));
			
	        String AndroidVersion = android.os.Build.VERSION.RELEASE;
	        inputs.add(new InputItem("os", "android "+AndroidVersion));
	        
	        String versionName = "";
	        try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.LogI(TAG,"Can't get versionName:"+e.getMessage());
			}
			// Sent even when the package lookup fails, in which case the value is an empty string.
			inputs.add(new InputItem("client_version", versionName));
	        
	        String carrier = PhoneManagerUtil.GetSimOperatorDual(getApplicationContext());
	        inputs.add(new InputItem("carrier", carrier));

	        LogUtil.LogI(TAG,"getHelpNumber --> "+url);
			
			// The final argument makes the dialog cancelable, so the user can dismiss it before
			// the response arrives; the listener dismisses it again when the call completes.
			gDialog = ProgressDialog.show(WebViewFAQActivity.this, "",getString(R.string.please_wait), true,true);
			HttpCall.RQ_POST(url, inputs, new GetHelpNumberListener(), null);
		}
		
	}
	
	/**
	 * Option
	 * @param v
	 */
	public void doOption(View v) {
		final Dialog dialogFaqOption = new Dialog(this);
		dialogFaqOption.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFaqOption.setContentView(R.layout.bz_dialog_faq_option);
	    
	    TextView tvDownload = (TextView) dialogFaqOption.findViewById(R.id.tvDownload);
	    FontUtil.SetFontDefaultOnly(tvDownload, getApplicationContext());
	    
	    TextView tvEmail = (TextView) dialogFaqOption.findViewById(R.id.tvEmail);
	    FontUtil.SetFontDefaultOnly(tvEmail, getApplicationContext());
	    
	    RelativeLayout layoutDownload = (RelativeLayout) dialogFaqOption.findViewById(R.id.layoutDownload);
		// Both options download the same image to the same path on external storage. They differ
		// only in gOptionSelected, which decides in onComplete whether the image is opened or
		// emailed. A second download overwrites the file.
		layoutDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFaqOption.dismiss();
				try {
					gOptionSelected = "DOWNLOAD";
					
					String src_url = LibConst.API_URL_BZBS_BLOB + "content/refund-form.jpg";	
					File root = new File(Environment.getExternalStorageDirectory(), "AISPrivilege/FAQ");
					if(!root.exists()){
			          root.mkdirs();
			        }
					String destUri = root.getAbsolutePath()+"/refund-form.jpg";
					gFilePathDownload = destUri;	
							
					DownloadRequest request = new DownloadRequest(src_url, destUri);
					request_ = request;				
					mDownloadManager.enqueue(request);
					mDownloadManager.addDownloadListener(WebViewFAQActivity.this);
					
					gDialog = ProgressDialog.show(WebViewFAQActivity.this, "",getString(R.string.please_wait), true,true);
					
					RelativeLayout lay_out = (RelativeLayout) findViewById(R.id.layoutOption);
					// The option area stays hidden until onComplete or onError makes it visible
					// again.
					lay_out.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		
		RelativeLayout layoutEmail = (RelativeLayout) dialogFaqOption.findViewById(R.id.layoutEmail);
		layoutEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFaqOption.dismiss();
				try {
					gOptionSelected = "EMAIL";
					
					String src_url = LibConst.API_URL_BZBS_BLOB + "content/refund-form.jpg";	
					File root = new File(Environment.getExternalStorageDirectory(), "AISPrivilege/FAQ");
					if(!root.exists()){
			          root.mkdirs();
			        }
					String destUri = root.getAbsolutePath()+"/refund-form.jpg";	
					gFilePathDownload = destUri;
							
					DownloadRequest request = new DownloadRequest(src_url, destUri);
					request_ = request;				
					mDownloadManager.enqueue(request);
					// Differs from the download handler above only in the "EMAIL" value it
					// records.
					mDownloadManager.addDownloadListener(WebViewFAQActivity.this);
					
					gDialog = ProgressDialog.show(WebViewFAQActivity.this, "",getString(R.string.please_wait), true,true);
					
					RelativeLayout lay_out = (RelativeLayout) findViewById(R.id.layoutOption);
					lay_out.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
		dialogFaqOption.show();
	}
	
	
	@Override
	public void onStart(DownloadRequest request) {
	}

	@Override
	public void onProgress(DownloadRequest request) {
	}
	
	public void updateProgress(int currentSize, int totalSize) {
		
	}

	@Override
	public void onError(DownloadRequest request) {
		// Restores the same UI that onComplete restores, so a failed download can be retried from
		// the option area.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gDialog.dismiss();	
				
				RelativeLayout lay_out = (RelativeLayout) findViewById(R.id.layoutOption);
				lay_out.setVisibility(View.VISIBLE);
			}
		});
		
		// Goes through mHandler so the toast can be requested from any thread.
		showToast("Something error!, try again later.");
	}

	@Override
	public void onComplete(DownloadRequest request) {
	    // download complete
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gDialog.dismiss();	
				
				RelativeLayout lay_out = (RelativeLayout) findViewById(R.id.layoutOption);
				lay_out.setVisibility(View.VISIBLE);
			}
		});
		
		// Reading the option after the UI runnable is queued means the intent can start before the
		// dialog has actually closed.
		if(gOptionSelected.equals("DOWNLOAD")){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Opens the saved file in any app that can view images.
			intent.setDataAndType(Uri.parse("file://"+gFilePathDownload), "image/*");
			startActivity(intent);
			
		} else if(gOptionSelected.equals("EMAIL")){
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("image/jpeg");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FAQ: SUBJECT");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "FAQ: MESSAGE");
			// Attaches the downloaded file as a JPEG stream and lets the user pick a mail app
			// through the chooser.
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+gFilePathDownload));
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
	}
	

	@Override
	public void onPause(DownloadRequest request) {
		
	}
	
    private void showToast(final String msg) {
	    // Posting to the handler built in onCreate means the Toast is always created on that
	    // thread, even when showToast is called from a download callback.
	    mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	            Toast toast = Toast.makeText(WebViewFAQActivity.this, msg, Toast.LENGTH_LONG);
	            toast.show();
	        }
	    });
	}
}
