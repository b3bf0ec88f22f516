/*
 * Follows an ad campaign from the Point Zone grid through CampaignDetailAdActivity to
 * SurveyFragmentActivity, with a BackendStub started before and stopped after each test. The watch
 * button downloads the ad picture into the disk cache that ImageFetcher reads, then starts the
 * survey carrying the Campaign, whose Src points at the stub's blob URL. The survey's answers then
 * redeem the campaign's points. A second test opens the ad by an id the stub lacks and recreates
 * the activity before any campaign can arrive.
 */
package ic.buzzebeeslib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import backend.BackendStub;

import com.bitmapfun.util.ImageFetcher;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest;
import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;

import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.control.PullToRefreshGridView;
import ic.buzzebeeslib.fragment.MarketPlaceList3Activity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** An ad campaign opened from a Point Zone row: its picture is downloaded from the back-end stand-in, then the survey opens and its answers redeem it. */
@RunWith(RobolectricTestRunner.class)
public class CampaignDetailAdActivityTest {
	private BackendStub s;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	@Test
	public void aPointZoneAdRowDownloadsThePictureThenOpensTheSurvey() throws Exception {
		ViewPagerActivity main = SignIn.fromMenu(s, "0812345678").get();
		// switchFragmentContent with POINT_ZONE starts MarketPlaceList3Activity, which is built
		// here from the recorded intent.
		main.switchFragmentContent("POINT_ZONE", "", "");
		final MarketPlaceList3Activity zone = Robolectric.buildActivity(MarketPlaceList3Activity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final GridView grid = ((PullToRefreshGridView) zone.findViewById(R.id.gridCampaign)).getRefreshableView();
		// The grid loads asynchronously, so position is polled until campaign 208 appears; until
		// then it returns -1.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return position(grid, "208") >= 0; } });
		grid.performItemClick(null, position(grid, "208"), 0);
		Intent next = shadowOf(zone).getNextStartedActivity();
		assertEquals(CampaignDetailAdActivity.class.getName(), next.getComponent().getClassName());

		final CampaignDetailAdActivity ad = Robolectric.buildActivity(CampaignDetailAdActivity.class, next).setup().get();
		// btnWatch starts the survey only after the download, so the test peeks for a started
		// activity before taking it.
		ad.findViewById(R.idCampaignDetailAd.btnWatch).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(ad).peekNextStartedActivity() != null; } });
		next = shadowOf(ad).getNextStartedActivity();
		assertEquals(SurveyFragmentActivity.class.getName(), next.getComponent().getClassName());
		// The first ad item's Src, the stub's blobUrl followed by ads/208.jpg, is the key the
		// fetcher hashes into a file name.
		String src = ((Campaign) next.getSerializableExtra("campaign")).campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src;
		assertEquals(s.blobUrl() + "ads/208.jpg", src);
		// the picture lies where the survey's fetcher reads it
		ImageFetcher fetcher = new ImageFetcher(ad, 100);
		// The file is the fetcher's disk hash of src under the app_name cache directory; a
		// non-empty length shows the download wrote exactly where the survey reads.
		assertTrue(new File(fetcher.getDiskCacheDir(ad, ad.getString(R.string.app_name)), fetcher.gethashKeyForDisk(src)).length() > 0);

		// the answers go with the redeem, which adds the campaign's points
		SurveyFragmentActivity survey = Robolectric.buildActivity(SurveyFragmentActivity.class, next).setup().get();
		// The survey's image view must hold a drawable as soon as it is set up.
		assertNotNull(((ImageView) survey.findViewById(R.id.image)).getDrawable());
		AdSurveyTest.choice(AdSurveyTest.page(survey, "Coffee"), "Latte").setChecked(true);
		((EditText) AdSurveyTest.page(survey, "Shop").findViewById(R.idSurvey.etFieldInput)).setText("Siam");
		((ViewPager) survey.findViewById(R.id.view_pager)).setCurrentItem(3);
		// Saving from page 3 redeems; after the finish, the stub's balance, read with the library
		// token, must be 1030.
		survey.findViewById(R.id.btnSaveSurvey).performClick();
		AdSurveyTest.awaitFinish(survey);
		assertEquals("1030", MarketReviewList2ActivityTest.get(s.baseUrl() + "api/profile/me/point?token=" + LibUserLogin.GetTokenBuzzeBees(ad)));
	}

	@Test
	public void anAdOpenedByIdSurvivesARotationBeforeItsCampaignArrives() throws Exception {
		// a push's campaign that the back end no longer has: no campaign ever arrives
		Intent byId = new Intent(RuntimeEnvironment.getApplication(), CampaignDetailAdActivity.class).putExtra("campaign_id", 999);
		ActivityController<CampaignDetailAdActivity> ad = Robolectric.buildActivity(CampaignDetailAdActivity.class, byId).setup();
		// recreate destroys the activity and creates it again from saved state while campaign 999
		// has not loaded; the new instance must not be finishing.
		ad.recreate();
		assertFalse(ad.get().isFinishing());
	}

	/**
	 * A linear scan comparing each adapter item's Campaign.ID string. Items that are not Campaign
	 * are skipped, and the result is -1 while the adapter is unset or the id is absent, which the
	 * wait relies on.
	 */
	private static int position(GridView grid, String id) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof Campaign && ((Campaign) item).ID.equals(id)) {
				return i;
			}
		}
		return -1;
	}
}
