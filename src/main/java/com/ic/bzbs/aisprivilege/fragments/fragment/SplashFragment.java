/*
 * Builds the splash screen, which offers two ways in: a Facebook login button limited to the read
 * permissions from AppSetting, and an image button that sets login mode "2" through UserLogin and
 * opens MarketPlaceAISActivity. Before the view is built, onCreate stores the display's pixel
 * width, height and density dpi in static AppSetting fields, so any code that reads them needs
 * this fragment to have been created first. When its view is destroyed, the fragment unbinds
 * references under R.id.layout_main and drops its hold on the inflated root.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceAISActivity;
import ic.buzzebeeslib.util.OnDestroyView;

import java.util.List;

public class SplashFragment extends Fragment {
    /**
     * Shared read-permission list from AppSetting, handed to the Facebook login button in
     * onCreateView.
     */
    private static final List<String> PERMISSIONS_READ_AIS = AppSetting.Permissons_AIS_Read_List;
    
    /**
     * Inflated root view, kept only so onDestroyView can release it.
     */
    private View mLeak;
    private ProgressBar mProgress_bar;

    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment manager attaches the returned view itself.
    	mLeak = inflater.inflate(R.layout.splash, container, false);
    	
    	LoginButton authButton = (LoginButton) mLeak
                .findViewById(R.id.btnLoginFB);
        
        authButton.setReadPermissions(PERMISSIONS_READ_AIS);

        ImageButton btnLoginDevice = (ImageButton) mLeak
                .findViewById(R.id.btnLoginDevice);
        // Color 0 is fully transparent ARGB, so only the button's image shows.
        btnLoginDevice.setBackgroundColor(0);

        btnLoginDevice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 2 = device login mode
                UserLogin.SetTypeLoginMode(getActivity(),
                        String.valueOf(2));
                Intent intent = new Intent(getActivity(),
                        MarketPlaceAISActivity.class);
                // If MarketPlaceAISActivity is already in the task, the activities above it are
                // finished rather than a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        
        mProgress_bar = (ProgressBar) mLeak.findViewById(R.id.progress_bar);
        // The progress bar starts hidden.
        mProgress_bar.setVisibility(View.GONE);
        
        // The header's presence only gates the font load, and the font goes to the login button.
        // Any failure, such as a missing asset, is swallowed so the view is still returned with
        // the default font.
        try {
            TextView tvPageHeader = (TextView) mLeak
                    .findViewById(R.id.tvPageHeader);
            if (tvPageHeader != null) {
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/kit55p.ttf");
                authButton.setTypeface(font);
            }
        } catch (Exception ignored) {

        }
       
        return mLeak;    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the AppSetting size fields are filled before any
        // layout work.
        initScreenSize();
    }

    
    private void initScreenSize() {
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        AppSetting.screenWidth = display.getWidth();
        AppSetting.screenHeight = display.getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // densityDpi is the screen density bucket, for example 160 for mdpi or 320 for xhdpi.
        AppSetting.dpi = metrics.densityDpi;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding runs only while the fragment is still attached to an activity.
        if (getActivity() != null) {
            OnDestroyView.unbindReferences(SplashFragment.this, R.id.layout_main);
        }
        // Nulling the root stops the fragment from holding the destroyed view tree across its
        // remaining lifetime.
        mLeak = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
