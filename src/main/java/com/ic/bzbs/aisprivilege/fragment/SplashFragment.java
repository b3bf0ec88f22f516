/*
 * Splash screen offering Facebook login or a skip link. onCreate records the screen's width,
 * height and density into static AppSetting fields, before any view exists. onCreateView inflates
 * the layout and gives the LoginButton the shared read permission list. The skip link sets login
 * mode 2 and opens ViewPagerActivity with FLAG_ACTIVITY_CLEAR_TOP. The font asset kit55p.ttf is
 * applied to the login button and to the underlined skip text.
 */
package com.ic.bzbs.aisprivilege.fragment;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;

import java.util.List;

public class SplashFragment extends Fragment {

    /**
     * Refers to the same list object as AppSetting, so changes to that list affect the permissions
     * requested here.
     */
    private static final List<String> PERMISSIONS_READ_AIS = AppSetting.Permissons_AIS_Read_List;

    private View mLeak;

    private ProgressBar mProgress_bar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLeak = inflater.inflate(R.layout.splash, container, false);

        LoginButton authButton = (LoginButton) mLeak.findViewById(R.id.btnLoginFB);

        authButton.setReadPermissions(PERMISSIONS_READ_AIS);



        RelativeLayout layoutSkipLogin = (RelativeLayout) mLeak.findViewById(R.id.layoutSkipLogin);
        layoutSkipLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login mode 2: continue without logging in.
                UserLogin.SetTypeLoginMode(getActivity(),String.valueOf(2));
                Intent intent = new Intent(getActivity(),ViewPagerActivity.class);
                // If a ViewPagerActivity is already in the task, the activities above it are
                // closed and it comes to the front. Otherwise a new one starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        mProgress_bar = (ProgressBar)mLeak.findViewById(R.id.progress_bar);
        mProgress_bar.setVisibility(View.GONE);

        // The login button gets the custom font only when tvPageHeader exists in the layout. Any
        // failure to load the font is ignored.
        try{
            TextView tvPageHeader = (TextView)mLeak.findViewById(R.id.tvPageHeader);
            if(tvPageHeader != null){
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
                authButton.setTypeface(font);
            }

        }catch (Exception e){

        }


        TextView tvSkipLogin = (TextView)mLeak.findViewById(R.id.tvSkipLogin);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
        tvSkipLogin.setTypeface(font);
        // The bitwise OR adds underlining while keeping the paint flags already set.
        tvSkipLogin.setPaintFlags(tvSkipLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return mLeak;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initScreenSize();
    }

    /**
     * Stores raw pixel sizes from Display.getWidth and getHeight, and densityDpi such as 320 on an
     * xhdpi screen. It runs in onCreate, which comes before onCreateView, while the fragment is
     * attached so getActivity is available.
     */
    private void initScreenSize(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        AppSetting.screenWidth = display.getWidth();
        AppSetting.screenHeight = display.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppSetting.dpi = metrics.densityDpi;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity();
        mLeak = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }
}
