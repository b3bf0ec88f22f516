/*
 * Lets a tester pick a preset request from a spinner, which fills an editable URL field, then send
 * that request and show the raw reply. onCreate fills the spinner and installs
 * CustomOnItemSelectedListener, which builds each URL from AppSetting.API_URL_BUZZEBEES or the
 * Facebook Graph host plus tokens read through UserLogin. doGet takes a View, so the layout wires
 * it to a button. It resets gStrData with the URL in blue, then sends a POST for "Resume" and a
 * GET for every other preset through BuzzbeesRestClient. GetTestListener appends the status code
 * and body to gStrData in green or red and redraws it as HTML in tvDesc.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.util.DeviceHelper;
import ic.buzzebeeslib.util.OnDestroyView;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class AdminTestServerActivity extends FragmentActivity {
    /**
     * Every lifecycle callback below is forwarded to this helper so the Facebook Session stays in
     * step with the activity. The Permissions, News feed and Noti Facebook presets only fill the
     * URL while that session is open. The helper is built with a null callback, so session changes
     * trigger nothing here.
     */
    private UiLifecycleHelper uiHelper;
    private EditText etURL;
    private TextView tvDesc;

    /**
     * HTML log of the current request. doGet replaces it and every listener callback appends to
     * it. A reply that arrives after a newer press is therefore appended to the newer log.
     */
    private String gStrData = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        setContentView(R.layout.admin_test_server);

        tvDesc = (TextView) findViewById(R.idAdminTestServer.tvDesc);
        etURL = (EditText) findViewById(R.idAdminTestServer.etURL);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard tied to the URL field's window.
        imm.hideSoftInputFromWindow(etURL.getWindowToken(), 0);

        Spinner spinnerCommand = (Spinner) findViewById(R.idAdminTestServer.spinnerCommand);
        // These labels must match the strings compared in CustomOnItemSelectedListener exactly.
        // "Scores" has no matching branch, so choosing it falls through to the final else and
        // clears the URL field.
        List<String> list = new ArrayList<String>();
        list.add("BuzzeBees Token");
        list.add("Resume");
        list.add("Permissions");
        list.add("News feed");
        list.add("Noti BuzzeBees(mode=new)");
        list.add("Noti BuzzeBees");
        list.add("Noti Facebook");
        list.add("Points");
        list.add("Scores");
        list.add("Market Campaign");
        list.add("Market Campaign Category");
        list.add("Friend Global");
        list.add("Friend List");
        list.add("Badges");
        list.add("Places");
        list.add("Sponsor Promotion");
        list.add("Stickers");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCommand.setAdapter(dataAdapter);
        // A Spinner also reports its initial selection, so the first entry's URL ("BuzzeBees
        // Token") is already filled in when the screen first lays out.
        spinnerCommand.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }


    /**
     * True only between onResume and onPause.
     */
    private boolean isResumed = false;

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        isResumed = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        OnDestroyView.unbindReferences(this, R.id.layout_main);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Sends whatever the URL field holds, including manual edits. The preset label only chooses
     * the HTTP method.
     */
    public void doGet(View view) {
        String url = etURL.getText().toString();
        // Each press starts a fresh log whose first line is the target URL in blue. Html.fromHtml
        // turns the font tags into spans before the text is shown.
        gStrData = "<font color=blue>" + url + "</font><br>";
        tvDesc.setText(Html.fromHtml(gStrData), TextView.BufferType.SPANNABLE);

        // BuzzeBees
        Spinner spinnerCommand = (Spinner) findViewById(R.idAdminTestServer.spinnerCommand);
        // The choice is made by label text. "Resume" is posted with null params, and every other
        // label, including "Scores", is sent as a GET.
        if(spinnerCommand.getSelectedItem().toString().equals("Resume")) {
            List<Header> headerList = new ArrayList<Header>();
            BuzzbeesRestClient.post(url, null, new GetTestListener());
        } else {
            BuzzbeesRestClient.get(url, null, new GetTestListener());
        }
    }

    /**
     * A new instance is created for each request. Both outcomes end in the same onSuccess path, so
     * every request adds exactly one coloured block to the log.
     */
    private class GetTestListener extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(final int response_code, final String response_text) {
            // Skips both the log update and the redraw once the activity is finishing.
            if (!AdminTestServerActivity.this.isFinishing()) {

                // Only a 200 is shown in green. Any other code is shown in red, including the -500
                // that onFailure passes in, e.g. "CODE:-500" followed by the failure content.
                if(response_code == 200) {
                    gStrData += "<font color=green>" + "CODE:" + response_code + "<br>";
                    gStrData += response_text + "</font><br>";
                } else {
                    gStrData += "<font color=red>" + "CODE:" + response_code + "<br>";
                    gStrData += response_text + "</font><br>";
                }

                // UIUpdate
                runOnUiThread(new Runnable() {
                    public void run() {
                        tvDesc.setText(Html.fromHtml(gStrData), TextView.BufferType.SPANNABLE);
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Prints the stack trace and logs the content before reusing onSuccess. If content is
            // null, string concatenation writes the word "null" into the log.
            error.printStackTrace();
            Log.i("Admin", "PostAuthBuzzeBeesListener|onFailure|errorResponse : " + content);
            // Routes failures through the normal display with the sentinel code -500, so they
            // appear as a red block rather than being dropped.
            onSuccess(-500, content);
            return;
        }
    }


    /**
     * Turns a spinner label into a ready-to-send URL in etURL. Token and user id are read from
     * UserLogin each time, so the URL reflects the current login at the moment of selection.
     */
    private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            String selectedText = parent.getItemAtPosition(pos).toString();
            if (selectedText.equals("BuzzeBees Token")) {
                // Builds the admin token URL from the stored token and a literal password query
                // parameter.
                etURL.setText(AppSetting.API_URL_BUZZEBEES +  "api/admin/token" + "?" + "token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&password=" + "ADMIN_PASSWORD_PLACEHOLDER");
            }else if (selectedText.equals("Resume")) {
                // The resume URL is assembled step by step, e.g.
                // "…api/auth/device_resume?token=T&uuid=ID&platform=MANUFACTURER MODEL&os=android
                // RELEASE&client_version=" followed by AUTH_BUZZEBEES_PREFIX and the versionName.
                // Each value is concatenated as is.
                String url = AppSetting.API_URL_BUZZEBEES;
                url+= "api/auth/device_resume" + "?" + "token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                DeviceHelper deviceHelper = new DeviceHelper(getApplicationContext());
                // UUID
                String android_id = deviceHelper.getAndroidID();
                url += "&uuid=" + android_id;


                // Platform
                String platform = Build.MANUFACTURER + " " + Build.MODEL;
                url += "&platform=" + platform;

                // OS
                String AndroidVersion = Build.VERSION.RELEASE;
                url += "&os=" + "android " + AndroidVersion;

                // MA version(versionName)
                String versionName = "";
                // If the package lookup fails, versionName stays "", so client_version becomes
                // just AUTH_BUZZEBEES_PREFIX.
                try {
                    versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("buzzebees.resume", "Can't get versionName:" + e.getMessage());
                }
                url += "&client_version=" + AppSetting.AUTH_BUZZEBEES_PREFIX + versionName;

                etURL.setText(url);
            }else if (selectedText.equals("Permissions")) {
                // The Facebook presets set the URL only when an active session is open. Otherwise
                // the field keeps its previous text, so a later send targets the earlier preset.
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    etURL.setText("https://graph.facebook.com/me/permissions?access_token=" + UserLogin.GetTokenFacebook(getApplicationContext()));
                }
            } else if (selectedText.equals("News feed")) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    etURL.setText("https://graph.facebook.com/me/home?access_token=" + UserLogin.GetTokenFacebook(getApplicationContext()));
                }
            } else if (selectedText.equals("Noti BuzzeBees(mode=new)")) {
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/noti?mode=new&token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json");
            }  else if (selectedText.equals("Noti BuzzeBees")) {
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/noti?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json");
            } else if (selectedText.equals("Noti Facebook")) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    // The FQL query is placed in the q parameter unencoded. It asks for the ten
                    // most recently updated notifications for the current user that are not hidden
                    // and are not app requests.
                    etURL.setText("https://graph.facebook.com/fql?q=" + "SELECT notification_id,sender_id,recipient_id,created_time,updated_time,title_html,title_text,body_html,body_text,href,app_id,is_unread,is_hidden,object_id,object_type,icon_url,href FROM notification WHERE recipient_id  = me() AND object_type != 'app_request'  AND is_hidden = 0 Order By updated_time desc limit 10 " + "&access_token=" + UserLogin.GetTokenFacebook(getApplicationContext()));
                }
            } else if (selectedText.equals("Points")) {
                // Points and Badges put the stored user id into the path before the token query.
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/profile/" + UserLogin.GetUserId(getApplicationContext()) + "/point" + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()));
            } else if (selectedText.equals("Market Campaign")) {
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/campaign?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json");
            } else if (selectedText.equals("Market Campaign Category")) {
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/campaigncat/full_menu" + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()));
            } else if (selectedText.equals("Friend Global")) {
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/rank/global" + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()));
            } else if (selectedText.equals("Friend List")) {
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/rank/friends" + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json");
            } else if (selectedText.equals("Badges")) {
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/profile/" + UserLogin.GetUserId(getApplicationContext()) + "/badges" + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()));
            } else if (selectedText.equals("Places")) {
                // Sends a fixed center coordinate pair along with the token.
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/place" + "?" + "token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&center=13.7549674,100.5730229");
            } else if (selectedText.equals("Sponsor Promotion")) {
                // SPONSOR_ID is appended right after "sponsor" with no separator, e.g. an id of 12
                // gives "api/config/sponsor12?token=…".
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/config/sponsor" + AppSetting.SPONSOR_ID + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&format=json");
            } else if (selectedText.equals("Stickers")) {
                etURL.setText(AppSetting.API_URL_BUZZEBEES + "api/stickerset" + "?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()));
            } else {
                // Any label without a branch clears the field, so pressing send afterwards
                // requests an empty URL.
                etURL.setText("");
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Clears the URL when the spinner reports no selection.
            etURL.setText("");
        }
    }
}
