/*
 * Shows a full-screen web page whose address and header text come from the launching intent's
 * "url" and "message" extras. initialParam fills the <token>, <uid> and <deviceId> placeholders in
 * the address before onCreate styles the header, configures the web view and loads or restores the
 * page. The back key always closes the screen with RESULT_OK and an intent holding an empty
 * "bzbs_return_url" extra, so the caller gets the same result however the user leaves. The web
 * view's state is saved and restored around activity recreation.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;

import ic.buzzebeeslib.util.DeviceHelper;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewNotificationActivity extends Activity {

    private WebView gWebView;
    private String gUrl;
    private String message;
    private String TAG = WebViewNotificationActivity.class.getName();
    /**
     * Substitutes the placeholders in order: token, then uid, then deviceId. Each is a regex
     * replaceAll on a literal tag, so "p?t=<token>&d=<deviceId>" with token "abc" and device id
     * "42" becomes "p?t=abc&d=42". Any exception, such as a missing "url" extra or a failing
     * lookup, is swallowed. Substitutions that already ran are kept and later ones are skipped,
     * and a missing extra leaves gUrl null.
     */
    private void initialParam(){
        Intent intent = getIntent();
        gUrl =  intent.getStringExtra("url");
        message =  intent.getStringExtra("message");

        try {
            gUrl = gUrl.replaceAll("<token>", UserLogin.GetTokenBuzzeBees(getApplicationContext()));
            gUrl = gUrl.replaceAll("<uid>", UserLogin.GetFacebookUID(getApplicationContext()));

            DeviceHelper dh = new DeviceHelper(getApplicationContext());

            gUrl = gUrl.replaceAll("<deviceId>", dh.getDeviceId());
        } catch (Exception e) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove the title bar from the window. This must be done before the layout loads.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Load the layout.
        setContentView(R.layout.webview_notification);

        final Handler gHandler = new Handler();

        initialParam();


        // If the header view is missing, setText throws and the catch skips it. A font asset that
        // fails to load also lands in the catch and leaves the header unchanged.
        try{
            TextView tvPageHeader = (TextView)findViewById(R.id.tvPageHeader);
            if(tvPageHeader != null) {
                Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/kit55p.ttf");
                tvPageHeader.setTypeface(font);
            }
            tvPageHeader.setText(message);

        }catch (Exception e){
        }

        gWebView = (WebView)findViewById(R.id.webViewCustomInput);



        // Enable JavaScript in the web view.
        WebSettings webSettings = gWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Set the web chrome client to handle progress updates.
        gWebView.setWebChromeClient(
                new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // WebView reports progress as 0 to 100, while Activity.setProgress uses a
                        // 0 to 10000 scale, so 50 percent becomes 5000.
                        setProgress(progress * 100);
                    }
                }
        );

        // Set a web view client that ignores errors; it is replaced right below.
        gWebView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    }
                }
        );

        // Only this client stays in effect. Returning false keeps every link inside this web view
        // instead of handing it to a browser.
        gWebView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        // Return false to continue to load the page in the web view.
                        return false;
                    }
                    @Override
                    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                        // Returning null lets the web view fetch every resource itself, with no
                        // interception.
                        return null;
                    }
                }
        );



        // Restore web view state if there is one, else load the URL.
        if (savedInstanceState != null) {
            gWebView.restoreState(savedInstanceState);
        } else {
            gWebView.loadUrl(gUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not step through the web history. It always ends the activity and consumes the
        // key by returning true, and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Uri data = Uri.parse("content://someURI");
            Intent result = new Intent(null, data);
            result.putExtra("bzbs_return_url", "");
            WebViewNotificationActivity.this.setResult(android.app.Activity.RESULT_OK, result);
            WebViewNotificationActivity.this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save web view state in case Android destroys and recreates this activity.
        gWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        gWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first. It passes false to ResumeUtil and reports app
        // activation to the Facebook event logger.
        ResumeUtil.callResume(getApplicationContext(), this, false);
        AppEventsLogger.activateApp(getApplicationContext());
    }
}
