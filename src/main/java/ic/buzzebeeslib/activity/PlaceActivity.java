/*
 * Hosts one fragment in framePlace. On first creation it is a new PlaceMainFragment built from the
 * intent's page mode and campaign; after recreation it is the fragment saved in the instance
 * state. onSaveInstanceState writes the fragment and its tag under the same keys that onCreate
 * reads, so the two must stay in step.
 */
package ic.buzzebeeslib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.fragment.PlaceMainFragment;
import ic.buzzebeeslib.util.ThemesUtil;

public class PlaceActivity extends FragmentActivity {

	private Fragment mContent;
	private String FragmentTag;

	// -----------------------------------------
	//
	// Intial Param
	//
	// -----------------------------------------
	private int gParamPAGE_MODE;
	private Campaign gParamCampaign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both the window feature and the theme are applied before setContentView inflates the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        ThemesUtil.onActivityCreateSetTheme(this);

		// -----------------------------------
		// layout
		// -----------------------------------
		setContentView(R.layout.bz_place);

		// ---------------------------------------------------------
		//
		// อ่านค่าที่ป้อน
		//
		// ---------------------------------------------------------
		initialParam();

		// -----------------------------------
		// FRAGMENT : Place
		// -----------------------------------
		if (savedInstanceState != null) {
			// When restoring, the intent values read just before are not used for the fragment,
			// because the saved fragment is reused as it is.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			FragmentTag = savedInstanceState.getString("FragmentTag");
		} else {
			mContent = new PlaceMainFragment(gParamPAGE_MODE,gParamCampaign);
			FragmentTag = PlaceMainFragment.class.getName();
		}

		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment framePlace already holds, so only one fragment ends up
		// there, under FragmentTag.
		mFragmentTransaction.replace(R.id.framePlace, mContent, FragmentTag);
		mFragmentTransaction.commit();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		outState.putString("FragmentTag", FragmentTag);
	}

	// ********************************************************
	//
	// ฟังก์ชั่น  กำหนดค่าเริ่มต้น
	//
	// ********************************************************
	private void initialParam() {

		Intent intent = getIntent();

		// PAGE_MODE_ACTIVITY defaults to 80 when absent, and the campaign is null when the extra
		// is missing.
		gParamPAGE_MODE    = Integer.valueOf(intent.getIntExtra("PAGE_MODE_ACTIVITY", 80));
		gParamCampaign   =     (Campaign) intent.getSerializableExtra("campaign");
	}
}
