/*
 * Hosts CampaignListAISNearbyFragment in content_frame of the campaign_list_ais_fragment layout.
 * It applies the saved language, then reuses the fragment saved under "mContent" or creates a new
 * one. It forwards the campaign object, its id, name, category and a latitude/longitude pair from
 * the intent as arguments, and commits a replace tagged with the fragment's class name.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.fragment.CampaignListAISNearbyFragment;
import com.ic.bzbs.aisprivilege.util.LanguageSetting;

import ic.buzzebeeslib.bean.Campaign;

public class CampaignListAISNearbyFragmentActivity extends FragmentActivity {
	private String TAG = CampaignListAISNearbyFragmentActivity.class.getName();

	private Fragment mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LanguageSetting.SetLanguage(getApplicationContext());

		// retrieve saved fragment
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");

		// otherwise create a new fragment
		if (mContent == null)
			mContent = new CampaignListAISNearbyFragment();

		setContentView(R.layout.campaign_list_ais_fragment);

		// Params
		Bundle bundle = new Bundle();
		// The cast throws ClassCastException if the "campaign" extra holds another serializable
		// type; a missing extra passes null.
		bundle.putSerializable("campaign", (Campaign) getIntent().getSerializableExtra("campaign"));

		// An absent campaign_id becomes 0, so the fragment cannot tell it apart from a real id of
		// 0.
		bundle.putInt("campaign_id", getIntent().getIntExtra("campaign_id", 0));
		bundle.putString("campaign_name", getIntent().getStringExtra("campaign_name"));
		bundle.putString("category_id", getIntent().getStringExtra("category_id"));

		// Absent coordinates default to 0.0, the same as a real position at latitude 0 and
		// longitude 0.
		bundle.putDouble("lat", getIntent().getDoubleExtra("lat", 0));
		bundle.putDouble("lon", getIntent().getDoubleExtra("lon", 0));

		mContent.setArguments(bundle);

		// replace content
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, mContent, mContent.getClass().getName());
		transaction.commit();
	}
}
