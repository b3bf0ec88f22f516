/*
 * Opens the Point Zone marketplace from the main screen, signed in or out, and checks its campaign
 * grid, category filters, points box, FAQ page and basket page against the BackendStub server.
 * open() is the shared entry. It reads the Intent the menu switch starts, can add a category to
 * it, and builds the screen. It then waits for the grid and lets a trailing next-page load finish.
 * The other static helpers reach the GridView inside PullToRefreshGridView and read its captions
 * in adapter order, and the review-list test's get() fetches pages by URL.
 */
package ic.buzzebeeslib.fragment;

import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest;
import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;

import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.activity.MarketPlaceDetail2Activity;
import ic.buzzebeeslib.activity.MyPointActivity;
import ic.buzzebeeslib.activity.WebViewBuyPointActivity;
import ic.buzzebeeslib.activity.WebViewFAQActivity;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.control.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Point Zone marketplace, opened from the main screen's menu, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketPlaceList3ActivityTest {
	private BackendStub s;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	/** Signs in (or not), taps the menu's Point Zone and waits for the campaigns. */
	public static MarketPlaceList3Activity open(BackendStub s, boolean signIn, String cat) throws Exception {
		// Signed out, a plain ViewPagerActivity is built instead, so the marketplace opens with no
		// token.
		ActivityController<ViewPagerActivity> main = signIn ? SignIn.fromMenu(s, "0812345678")
				: Robolectric.buildActivity(ViewPagerActivity.class).setup();
		main.get().switchFragmentContent("POINT_ZONE", "", "");
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MarketPlaceList3Activity.class.getName(), started.getComponent().getClassName());
		if (cat != null) {
			// a dashboard tile of type bzbs_cat sends its category
			started.putExtra("cat", cat);
		}
		final MarketPlaceList3Activity m = Robolectric.buildActivity(MarketPlaceList3Activity.class, started).setup().get();
		final GridView grid = grid(m);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter() != null && grid.getAdapter().getCount() > 0; } });
		// the list's end asks for a next page, and a load in progress turns other loads away: let it end
		final long end = System.currentTimeMillis() + 1500;
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return System.currentTimeMillis() > end; } });
		return m;
	}

	public static GridView grid(Activity m) {
		// The grid sits inside PullToRefreshGridView and is reached through getRefreshableView().
		return ((PullToRefreshGridView) m.findViewById(R.id.gridCampaign)).getRefreshableView();
	}

	public static List<String> names(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each caption comes from a newly built row view, so the order is the adapter's,
			// whatever is on screen.
			out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvCaption)).getText().toString());
		}
		return out;
	}

	@Test
	public void thePointZoneListsItsCampaignsAndTheUsersPointsAndARowOpensTheDetail() throws Exception {
		MarketPlaceList3Activity m = open(s, true, null);
		GridView grid = grid(m);
		// The unfiltered grid holds nine campaigns.
		assertEquals(9, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("Movie voucher 100 THB", ((TextView) first.findViewById(R.id.tvCaption)).getText().toString());
		assertEquals("Use 300 points", ((TextView) first.findViewById(R.id.tvPoint)).getText().toString());
		// the new user's 1,000 points, one picture a character
		assertEquals(5, ((ViewGroup) m.findViewById(R.id.layoutMyPointItems)).getChildCount());

		// A null view with position 0 is enough here, and the started Intent carries the Campaign
		// as a Serializable extra whose ID is 201.
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(m).getNextStartedActivity();
		assertEquals(MarketPlaceDetail2Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", ((Campaign) detail.getSerializableExtra("campaign")).ID);
		// an ad campaign opens the ad screen
		grid.performItemClick(null, names(grid).indexOf("Watch an ad, earn 20 points"), 0);
		assertEquals(CampaignDetailAdActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCategoryFromTheCallerOrTheFilterListNarrowsTheList() throws Exception {
		// The category arrives as the "cat" extra before the screen is built, and the grid shows
		// just three campaigns for it.
		MarketPlaceList3Activity m = open(s, true, "900329");
		final GridView grid = grid(m);
		assertEquals(Arrays.asList("Bluetooth speaker", "Smartwatch", "Lucky draw: a new phone"), names(grid));

		ListView filter = (ListView) m.findViewById(R.id.listFilter);
		// Six filter rows; row 3 switches to another category, and the grid is then waited on
		// until it shows that category's three captions.
		assertEquals(6, filter.getAdapter().getCount());
		filter.performItemClick(null, 3, 0);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter().getCount() == 3 && names(grid).contains("Free snack box"); } });
		assertEquals(Arrays.asList("Free snack box", "Watch an ad, earn 20 points", "Quick survey, earn 30 points"), names(grid));
	}

	@Test
	public void theFreeFilterLeavesTheFullListForTheNextVisit() throws Exception {
		MarketPlaceList3Activity m = open(s, true, null);
		final GridView grid = grid(m);
		final List<String> all = names(grid);
		// row 1 of the filter list is Free
		((ListView) m.findViewById(R.id.listFilter)).performItemClick(null, 1, 0);
		// Waits until the Free filter has changed the captions.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return !names(grid).equals(all); } });
		// the next visit draws the list from its cache
		assertEquals(all, names(grid(open(s, false, null))));
	}

	@Test
	public void myPointsShowsThePointsPictureAndTheFaqAndTheBasketOpensThePaymentPage() throws Exception {
		MarketPlaceList3Activity m = open(s, true, null);
		m.findViewById(R.id.layoutMyPointRoot).performClick();
		Intent started = shadowOf(m).getNextStartedActivity();
		assertEquals(MyPointActivity.class.getName(), started.getComponent().getClassName());
		final MyPointActivity myPoint = Robolectric.buildActivity(MyPointActivity.class, started).setup().get();
		final ImageView picture = (ImageView) myPoint.findViewById(R.id.imageTouch);
		// The picture loads in the background, and the spinner going GONE marks the end of that
		// load whether or not it succeeded, hence the width check below.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return myPoint.findViewById(R.id.pbLoading).getVisibility() == View.GONE; } });
		// the stand-in's picture, not the loader's error picture
		assertEquals(120, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// doFaq starts WebViewFAQActivity, whose WebView's last loaded URL is the page chosen for
		// the user's language.
		myPoint.doFaq(null);
		WebViewFAQActivity faq = Robolectric.buildActivity(WebViewFAQActivity.class, shadowOf(myPoint).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl();
		// the signed-in user's locale is Thai
		assertEquals(s.blobUrl() + "content/faq_th.htm", url);
		// The page itself is fetched to check that the server serves it.
		assertTrue(get(url).contains("Point Zone"));

		m.doBasket(null);
		started = shadowOf(m).getNextStartedActivity();
		WebViewBuyPointActivity buy = Robolectric.buildActivity(WebViewBuyPointActivity.class, started).setup().get();
		WebView web = (WebView) buy.findViewById(R.id.webView);
		url = shadowOf(web).getLastLoadedUrl();
		// Only the payment page and the token query name are checked, not the token's value.
		assertTrue(url, url.startsWith(s.baseUrl() + "payment/ShoppingCart.aspx?token="));
		// the page's return link closes it with the result
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, s.baseUrl() + "payment/bzbs_buy_return_url");
		assertTrue(buy.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
	}

	@Test
	public void signedOutTheMyPointsBoxAsksToSignInAndTheBasketIsHidden() throws Exception {
		MarketPlaceList3Activity m = open(s, false, null);
		// Signed out, both the points box and the basket are GONE.
		assertEquals(View.GONE, m.findViewById(R.id.layoutMyPointRoot).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.layoutButtonBasket).getVisibility());
		m.findViewById(R.id.layoutMyPointNotLoginRoot).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The sign-in prompt is only a dialog; no activity is started.
		assertEquals(null, shadowOf(m).getNextStartedActivity());
	}
}
