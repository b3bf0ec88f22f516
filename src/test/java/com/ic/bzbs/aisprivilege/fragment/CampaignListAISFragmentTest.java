/*
 * Checks that choosing the Exclusive menu category fills the campaign list from the server and
 * that tapping a row opens that campaign's detail. setUp starts a BackendStub and points both the
 * app's and the library's URL fields at it, and tearDown hands it to SignIn.stop. The test waits,
 * through waitFor, first for the fragment to sit in the content frame and then for its list to
 * hold campaign rows. It then checks the header, the row count, the rows after a scroll down and
 * back, and the intent a tap starts.
 */
package com.ic.bzbs.aisprivilege.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.bean.Campaign;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The campaign list of a menu category, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CampaignListAISFragmentTest {
	private BackendStub s;

	@Before
	public void setUp() throws Exception {
		s = BackendStub.start();
		// AppSetting and LibConst each keep their own API URL, and the chained assignment gives
		// both the server's address, so calls made by the app screens and by the library reach the
		// same server.
		AppSetting.API_URL_BUZZEBEES = LibConst.API_URL_BUZZEBEES = s.baseUrl();
		AppSetting.API_URL_BZBS_BLOB = LibConst.API_URL_BZBS_BLOB = s.blobUrl();
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	@Test
	public void aMenuCategoryListsItsCampaignsAndATapOpensTheDetail() throws Exception {
		ViewPagerActivity main = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		main.switchFragmentContent("CAT", "Exclusive", AppSetting.CAT_EXCLUSIVE);
		com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CampaignListAISFragment; } });
		final CampaignListAISFragment f = (CampaignListAISFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		final ListView list = (ListView) f.getView().findViewById(R.id.pull_refresh_list_ais);
		com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest.waitFor(new Callable<Boolean>() {
			// A ListView adapter counts header and footer views as entries, so rows exist only
			// once the count is above their sum; a count of 6 with one header and no footer means
			// 5 campaign rows.
			public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(); } });

		assertEquals("Exclusive", ((TextView) f.getView().findViewById(R.id.tvPageHeader)).getText().toString());
		// Campaign rows start right after the header views, so this is the adapter position of the
		// first campaign.
		int first = list.getHeaderViewsCount();
		assertEquals(5, list.getAdapter().getCount() - first - list.getFooterViewsCount());
		// scrolled down and back up, the rows that left the screen are bound again
		list.setSelection(first + 4);
		// Draining the main looper lets the list lay out the new selection before it is moved
		// again, so the rows that went off screen really are rebound.
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(first);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt takes an index among the visible children, so the adapter position is shifted
		// by the first visible position; with first at 1 and the list showing from position 0,
		// child 1 is read.
		String name = ((TextView) list.getChildAt(first - list.getFirstVisiblePosition()).findViewById(R.id.tvAwardName_ais)).getText().toString();
		assertEquals("Movie tickets 2 for 1", name);
		// Only the position matters to the tap handler here; the view is null and the id is 0.
		list.performItemClick(null, first, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CampaignDetailAISActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", ((Campaign) detail.getSerializableExtra("campaign")).ID);
	}
}
