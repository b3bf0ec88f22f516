/*
 * Full-screen host for CampaignListAISFragment. It applies the saved language and reuses the
 * fragment saved under "mContent", or builds a new one. It then copies the place_key and
 * place_name intent extras into the fragment's arguments and puts it into content_frame, tagged
 * with its class name.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.fragment.CampaignListAISFragment;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;

public class CampaignListAISFragmentActivity extends FragmentActivity {
	private String TAG = CampaignListAISFragmentActivity.class.getName();

	private Fragment mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because Android rejects them
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LanguageSetting.SetLanguage(getApplicationContext());

		// retrieve saved fragment
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");

		// otherwise create a new fragment
		if (mContent == null)
			mContent = new CampaignListAISFragment();

		setContentView(R.layout.campaign_list_ais_fragment);

		// Params
		Bundle bundle = new Bundle();
		// A missing extra gives null, which is stored in the arguments as is.
		bundle.putString("place_key", getIntent().getStringExtra("place_key"));
		bundle.putString("place_name", getIntent().getStringExtra("place_name"));
		mContent.setArguments(bundle);

		// replace content
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Tagging with the class name lets the fragment be found by tag later.
		transaction.replace(R.id.content_frame, mContent, mContent.getClass().getName());
		transaction.commit();
	}
}
