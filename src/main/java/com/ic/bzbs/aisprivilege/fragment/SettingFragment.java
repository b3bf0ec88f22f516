/*
 * Settings screen that wires the menu rows to their actions, shows the app version, and keeps a
 * notification toggle in step with the server profile. After the view is inflated, getProfileData
 * fetches the profile and GetProfileDataListener sets and reveals the toggle. Tapping the toggle
 * posts the new state through doUpdateNotification under a progress dialog.
 * UpdateNotificationListener then stores the returned token and flag and registers or unregisters
 * push, or flips the toggle back on failure. Network callbacks touch views only through mHandler.
 * Every view lookup goes through mLeak, which exists only between onCreateView and onDestroyView.
 */
package com.ic.bzbs.aisprivilege.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.BaseActivity;
import com.ic.bzbs.aisprivilege.activity.LanguageChangeActivity;
import com.ic.bzbs.aisprivilege.activity.ProfileSettingActivity;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;
import com.ic.bzbs.aisprivilege.util.PushNotiUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LocalFileHelper;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import org.json.JSONObject;

public class SettingFragment extends Fragment {

    private static String TAG = SettingFragment.class.getName();

    /**
     * Root of the inflated layout, set in onCreateView and cleared in onDestroyView. Every
     * findViewById in this class reads it, so code that may run after the view is destroyed must
     * expect null.
     */
    private View mLeak;
    /**
     * Assigned only in doUpdateNotification. Each listener dismisses it when it is non-null.
     */
    private ProgressDialog gDialog;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread,
     * where network results may safely change views.
     */
    private Handler mHandler;

    /**
     * Request code that ties the language screen's launch to the check in onActivityResult.
     */
    private int RC_LANGUAGE_CHANGE = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes without running onCreate again.
        // onCreateView still runs for each new view, which refreshes mLeak.
        setRetainInstance(true);

        mHandler = new Handler();

        LanguageSetting.SetLanguage(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLeak = inflater.inflate(R.layout.setting, container, false);
        // Must follow the inflate, because initialFont reads its views through mLeak.
        initialFont();
        return mLeak;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreate because mLeak is only set once onCreateView has
        // returned.
        bindingEvent();

        try {
            // A failed package lookup or a missing tvVersion view is swallowed, leaving the
            // version text as laid out.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            TextView tvVersion = (TextView) mLeak.findViewById(R.id.tvVersion);
            tvVersion.setText("version "+versionName);
        } catch (Exception e) {
        }

        getProfileData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the retained fragment does not hold a destroyed view. A profile
        // response that arrives later makes its lookup throw inside that listener's try, and the
        // exception is ignored.
        mLeak = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK for the language request. A cancelled language screen changes
        // nothing. The restart happens only when the host is a ViewPagerActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_LANGUAGE_CHANGE) {

            // The language was changed; restart the activity to apply it.
            if (getActivity() instanceof ViewPagerActivity) {
                ViewPagerActivity ra = (ViewPagerActivity) getActivity();
                ra.restartActivity("SettingFragment");
            }
        }
    }

    /**
     * Posts through mHandler, so it can be called from network callback threads.
     */
    public void showToast(final String msg){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    private void initialFont(){

        // Each call looks its view up through mLeak, so this works only after inflation.
        FontUtil.SetFontDefaultOnly((TextView) mLeak.findViewById(R.id.tvPageHeader),getActivity());
        FontUtil.SetFontDefaultOnly((TextView) mLeak.findViewById(R.id.tvMenuLanguage),getActivity());
        FontUtil.SetFontDefaultOnly((TextView) mLeak.findViewById(R.id.tvMenuLanguageCurrent),getActivity());
        FontUtil.SetFontDefaultOnly((TextView) mLeak.findViewById(R.id.tvMenuPersonal),getActivity());
        FontUtil.SetFontDefaultOnly((TextView) mLeak.findViewById(R.id.tvMenuNotifications),getActivity());
        FontUtil.SetFontDefaultOnly((TextView) mLeak.findViewById(R.id.tvMenuAisWebsite),getActivity());
        FontUtil.SetFontDefaultOnly((TextView) mLeak.findViewById(R.id.tvMenuAisCallCenter),getActivity());
        FontUtil.SetFontDefaultOnly((TextView) mLeak.findViewById(R.id.tvVersion),getActivity());
        FontUtil.SetFontDefaultOnly((TextView) mLeak.findViewById(R.id.tvCompany1),getActivity());
        FontUtil.SetFontDefaultOnly((TextView) mLeak.findViewById(R.id.tvCompany2),getActivity());

    }

    private void bindingEvent(){

        RelativeLayout layoutButtonSetting = (RelativeLayout) mLeak.findViewById(R.id.layoutButtonSetting);
        layoutButtonSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getActivity() != null && getActivity() instanceof BaseActivity) {
                    BaseActivity ra = (BaseActivity) getActivity();
                    ra.ShowSlidingMenu();
                }
            }
        });

        LinearLayout layoutMenuLanguage = (LinearLayout) mLeak.findViewById(R.id.layoutMenuLanguage);
        layoutMenuLanguage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),LanguageChangeActivity.class);
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult.
                startActivityForResult(intent, RC_LANGUAGE_CHANGE);

            }
        });

        LinearLayout layoutMenuPersonal = (LinearLayout) mLeak.findViewById(R.id.layoutMenuPersonal);
        layoutMenuPersonal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),ProfileSettingActivity.class);

                startActivity(intent);
            }
        });

        LinearLayout layoutMenuAisWebsite = (LinearLayout) mLeak.findViewById(R.id.layoutMenuAisWebsite);
        layoutMenuAisWebsite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.ais.co.th"));
                startActivity(openUrlIntent);
            }
        });

        LinearLayout layoutMenuAisCallCenter = (LinearLayout) mLeak.findViewById(R.id.layoutMenuAisCallCenter);
        layoutMenuAisCallCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri number = Uri.parse("tel:1175");
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        });

        ToggleButton toggleButtonNotification = (ToggleButton) mLeak.findViewById(R.id.toggleButtonNotification);
        // A ToggleButton flips its checked state before calling the click listener, so
        // doUpdateNotification reads the state the user just chose.
        toggleButtonNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doUpdateNotification();
            }
        });

    }

    private void getProfileData() {


        //api/profile/me
        //Get:ข้อมูลผู้ใช้งาน
        String url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token=" + UserLogin.GetTokenBuzzeBees(getActivity());
        Log.i(TAG,"getProfileData="+AppSetting.API_URL_BUZZEBEES + "api/profile/me");
        // The token goes in the query string. The log line above leaves it out and prints only the
        // endpoint.
        BuzzbeesRestClient.get(url, null, new GetProfileDataListener());


    }

    /**
     * Sends the notification toggle state to the profile API.
     */
    public void doUpdateNotification() {

        // Same endpoint as getProfileData, but sent as a POST whose "notification" parameter is
        // the toggle's new state, "true" or "false".
        String url = AppSetting.API_URL_BUZZEBEES + "api/profile/me?token=" + UserLogin.GetTokenBuzzeBees(getActivity());
        RequestParams paramsRequestParams = new RequestParams();
        ToggleButton toggleButtonNotification = (ToggleButton) mLeak.findViewById(R.id.toggleButtonNotification);
        if(toggleButtonNotification.isChecked()){
            paramsRequestParams.put("notification","true");
        }else{
            paramsRequestParams.put("notification","false");
        }

        // Indeterminate and cancelable, so the user can dismiss it with back. Both outcomes of the
        // request also dismiss it.
        gDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true,true);

        AsyncHttpClient myClient = new AsyncHttpClient();
        // The timeout is 120000 ms, two minutes, on a client created just for this request instead
        // of BuzzbeesRestClient.
        myClient.setTimeout(120000);

        Log.i(TAG,"doUpdateNotification="+AppSetting.API_URL_BUZZEBEES + "api/profile/me");
        myClient.post(url, paramsRequestParams, new UpdateNotificationListener());

    }

    /**
     * Handles both outcomes of the profile fetch. Failures are routed into onSuccess with code
     * -500, so a network error ends in the same "could not load profile" toast as any non-200
     * reply.
     */
    private class GetProfileDataListener extends AsyncHttpResponseHandler {

        public void onSuccess(final int response_code, final String response_text) {
            Log.i(TAG, "response_code : "+response_code+" response_text : "+response_text);
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Only a 200 reply is parsed. The toggle is set from NotificationEnable and
                    // becomes visible only when parsing succeeds, and a parse error leaves it
                    // unchanged.
                    if (response_code == 200){

                        try{
                            JSONObject json = new JSONObject(response_text);
                            boolean NotificationEnable = JsonUtil.getBoolean(json, "NotificationEnable");
                            ToggleButton toggleButtonNotification = (ToggleButton) mLeak.findViewById(R.id.toggleButtonNotification);
                            if(NotificationEnable){
                                toggleButtonNotification.setChecked(true);
                            }else{

                                toggleButtonNotification.setChecked(false);
                            }
                            toggleButtonNotification.setVisibility(View.VISIBLE);



                        }catch(Exception e){
                        }

                    }else{

                        showToast(getString(R.string.profile_setting_not_load_profile));
                    }

                }
            });
            // Runs on the callback thread right away, not in the posted runnable. Since only
            // doUpdateNotification assigns gDialog, this closes an update dialog that is still
            // showing.
            if (gDialog != null) {
                gDialog.dismiss();
            }
        }

        public void onFailure(Throwable error,
                              String content) {

            Log.i(TAG, "GetProfileDataListener|onFailure|content "+content);
            onSuccess(-500, content);
        }
    }

    /**
     * Handles a language update reply. It stores the returned Token, clears cached files,
     * reapplies the language and restarts a ViewPagerActivity host. Any exception becomes an error
     * toast, and the dialog is dismissed in every case.
     */
    private class UpdateLanguageListener extends  AsyncHttpResponseHandler {

        @Override
        public void onSuccess(final String response) {
            Log.i(TAG,"UpdateLanguageListener|onSuccess");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try{

                        JSONObject jsonRoot = new JSONObject(response);
                        String NewToken = JsonUtil.getString(jsonRoot, "Token");
                        UserLogin.SetTokenBuzzeBees(getActivity(),NewToken);

                        LocalFileHelper.clearCatchFile(getActivity());
                        LanguageSetting.SetLanguage(getActivity());

                        if (getActivity() instanceof ViewPagerActivity) {
                            ViewPagerActivity ra = (ViewPagerActivity) getActivity();
                            ra.restartActivity("SettingFragment");
                        }

                    }catch(Exception e){
                        showToast("error " + e.toString());
                    }

                    if (gDialog != null) {
                        gDialog.dismiss();
                    }

                }
            });

        }

        @Override
        public void onFailure(Throwable e, String response) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    showToast("error " + response);
                    if (gDialog != null) {
                        gDialog.dismiss();
                    }
                }
            });
        }
    }

    private class UpdateNotificationListener extends  AsyncHttpResponseHandler {

        /**
         * Runs on the callback thread and moves all work to the UI thread through mHandler.
         */
        @Override
        public void onSuccess(final String response) {
            Log.i(TAG,"UpdateNotificationListener|onSuccess");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try{

                        JSONObject jsonRoot = new JSONObject(response);
                        // Stores the returned Token so later requests use the new one.
                        String NewToken = JsonUtil.getString(jsonRoot, "Token");
                        UserLogin.SetTokenBuzzeBees(getActivity(),NewToken);

                        // The flag from the reply, not the toggle, decides the stored setting and
                        // whether push is registered or unregistered, so the server's answer wins.
                        boolean NotificationEnable = JsonUtil.getBoolean(jsonRoot, "NotificationEnable");
                        UserLogin.SetIsNotificationOn(getActivity(), NotificationEnable);
                        if(NotificationEnable){

                            PushNotiUtil.registerGCM(getActivity());

                        }else{
                            PushNotiUtil.unRegisterGCM(getActivity());
                        }


                    }catch(Exception e){
                        showToast("error " + e.toString());
                    }

                    if (gDialog != null) {
                        gDialog.dismiss();
                    }

                }
            });

        }

        @Override
        public void onFailure(Throwable e, String response) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    showToast("error " + response);
                    // Flips the toggle back to undo the user's tap, since the server did not
                    // accept the change. The null check covers a view destroyed while the request
                    // was running.
                    if (mLeak != null) {
                        ToggleButton toggleButtonNotification = (ToggleButton) mLeak.findViewById(R.id.toggleButtonNotification);
                        toggleButtonNotification.setChecked(!toggleButtonNotification.isChecked());
                    }
                    if (gDialog != null) {
                        gDialog.dismiss();
                    }
                }
            });
        }
    }
}
