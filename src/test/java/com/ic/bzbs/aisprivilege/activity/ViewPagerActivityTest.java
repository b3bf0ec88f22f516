package com.ic.bzbs.aisprivilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.fragment.CampaignListAISFragment;
import com.ic.bzbs.aisprivilege.fragment.CampaignListAISNearbyFragment;
import com.ic.bzbs.aisprivilege.fragment.DashboardFragmentNew;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.activity.MarketPlaceDetail2Activity;
import ic.buzzebeeslib.fragment.MarketPlaceList3Activity;

import java.time.Duration;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen reached by skipping the sign-in: dashboard tiles, the intro, the sliding menu and its routes. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {
	private BackendStub s;
	private Context ctx;
	private ViewPagerActivity main;
	/**
	 * The sliding menu's ListView; row() and tap() search its adapter rows by caption.
	 */
	private ListView menu;

	@Before
	public void setUp() throws Exception {
		// Started directly rather than through SignIn.backend(), so no SIM operator is set and the
		// AIS-only menu entries refuse until a test sets one.
		s = BackendStub.start();
		AppSetting.API_URL_BUZZEBEES = LibConst.API_URL_BUZZEBEES = s.baseUrl();
		AppSetting.API_URL_BZBS_BLOB = LibConst.API_URL_BZBS_BLOB = s.blobUrl();
		ctx = RuntimeEnvironment.getApplication();
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		start.findViewById(R.id.layoutSkipLogin).performClick();
		// Skipping sign-in makes the start screen start the main screen; that Intent is fed to the
		// ViewPagerActivity built here.
		main = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		menu = (ListView) main.findViewById(android.R.id.list);
		// the categories come in from api/campaigncat/full_menu_sponsor between the menu's lines
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return row(ctx.getString(R.string.menu_slide_point_zone)) > 6; } });
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	@Test
	public void skippingSignInShowsTheBackEndsTilesAndCategories() throws Exception {
		final LinearLayout tiles = (LinearLayout) main.findViewById(R.id.layoutDashboardItem);
		// Tiles arrive from the back end in the background.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return tiles.getChildCount() > 0; } });
		// texts() returns tile texts in layout order: for the first four tiles, the campaign name
		// and then its place.
		List<String> shown = texts(tiles);
		assertEquals(Arrays.asList("Free latte at Sky Cafe", "Sky Cafe", "Scratch for up to 50% off at Siam Fashion", "Siam Fashion Mall",
				"Movie voucher 100 THB", "Ratchada Cinema", "Watch an ad, earn 20 points", "Sky Cafe"), shown.subList(0, 8));
		// The remaining tiles need only be present, in any order.
		assertTrue(shown.containsAll(Arrays.asList("Movie tickets 2 for 1", "Book a concert seat", "Point Zone", "Web site", "Partner app")));
		// the AIS categories, in the device's language (Thai unless English is chosen)
		for (String cat : new String[] {"เอ็กซ์คลูซีฟ", "กินดื่ม", "ช้อปปิ้ง", "ท่องเที่ยว"}) {
			// The category is passed as the assertion message, so a failure names the missing one.
			assertTrue(cat, row(cat) > 0);
		}
	}

	@Test
	public void eachDashboardTileOpensItsScreen() throws Exception {
		final LinearLayout tiles = (LinearLayout) main.findViewById(R.id.layoutDashboardItem);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return tiles.getChildCount() > 0; } });
		// Each open() clicks a tile, takes the started Intent and checks its screen class;
		// campaign_id shows which campaign it goes to.
		assertEquals(101, open(main, tiles, "Free latte at Sky Cafe", CampaignDetailAISActivity.class).getIntExtra("campaign_id", 0));
		assertEquals(105, open(main, tiles, "Book a concert seat", CampaignDetailAISActivity.class).getIntExtra("campaign_id", 0));
		assertEquals(201, open(main, tiles, "Movie voucher 100 THB", MarketPlaceDetail2Activity.class).getIntExtra("campaign_id", 0));
		assertEquals(206, open(main, tiles, "Watch an ad, earn 20 points", CampaignDetailAdActivity.class).getIntExtra("campaign_id", 0));
		open(main, tiles, "Point Zone", MarketPlaceList3Activity.class);
		// A null screen skips the class check, for tiles that start a view Intent on a URL.
		assertEquals("https://example.com/privileges", open(main, tiles, "Web site", null).getDataString());
		// an app that is not installed is offered in the store
		assertEquals("market://details?id=com.example.partner", open(main, tiles, "Partner app", null).getDataString());
	}

	@Test
	public void backLeadsFromAListToTheDashboardAndThereAsksToExit() {
		tap(R.string.menu_slide_nearby);
		// From the nearby list, back returns to the dashboard instead of asking to exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(content() instanceof DashboardFragmentNew);
		tap(R.string.menu_slide_featured);
		// No alert has been shown so far, so the exit question below is new.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Do you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theIntroPlaysOnTheFirstRunOnlyAndItsBlankLastPageClosesIt() {
		View intro = main.findViewById(R.id.contentQT);
		assertEquals(View.VISIBLE, intro.getVisibility());
		ViewPager pages = (ViewPager) main.findViewById(R.id.vpQT);
		// Four pages: moving to page 2 keeps the intro, and moving to page 3, the last and blank
		// one, hides it.
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		assertEquals(View.VISIBLE, intro.getVisibility());
		pages.setCurrentItem(3);
		assertEquals(View.GONE, intro.getVisibility());
		// A second main screen, built in the same test, skips the intro, so the first run is
		// remembered.
		ViewPagerActivity again = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.contentQT).getVisibility());
	}

	@Test
	public void eachMenuEntrySwitchesToItsScreen() {
		assertTrue(tap(R.string.menu_slide_nearby) instanceof CampaignListAISNearbyFragment);
		assertTrue(tap(R.string.menu_slide_featured) instanceof DashboardFragmentNew);
		// Point zone starts its own screen rather than replacing the content frame.
		tap(R.string.menu_slide_point_zone);
		assertEquals(MarketPlaceList3Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// redemption, settings and sign-in are for AIS numbers, and need a sign-in first
		for (int entry : new int[] {R.string.menu_slide_redeem_history, R.string.menu_slide_setting, R.string.menu_slide_auth_login}) {
			// Without an AIS SIM operator, each of these entries shows the AIS-only toast and
			// starts nothing.
			tap(entry);
			assertEquals(ctx.getString(R.string.dialog_serial_label_only_ais), ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(main).getNextStartedActivity());
		}
		// With operator 52001 set, the same entries each start the sign-in screen.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("52001");
		int[] entries = {R.string.menu_slide_redeem_history, R.string.menu_slide_setting, R.string.menu_slide_auth_login};
		// pageMode per entry in order: redemption history 17, settings 18, sign-in 19.
		int[] pageModes = {17, 18, 19};
		for (int i = 0; i < entries.length; i++) {
			tap(entries[i]);
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(AuthLoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(pageModes[i], login.getIntExtra("pageMode", 0));
		}
	}

	@Test
	public void aMenuSearchListsItsCampaigns() throws Exception {
		// Row 0 of the menu adapter holds the search box.
		EditText search = (EditText) menu.getAdapter().getView(0, null, menu).findViewById(R.id.etSearch);
		search.setText("latte");
		// Sending the search action, as the keyboard would, runs the search.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals("latte", header());
		assertEquals(Arrays.asList("Free latte at Sky Cafe"), listed());
	}

	/** Taps the dashboard tile that shows this text; returns what it starts (of this screen, when given). */
	public static Intent open(ViewPagerActivity main, View tiles, String text, Class<?> screen) {
		View v = find(tiles, text);
		// The matching text view may not hold the click listener itself, so climb to the first
		// ancestor that does; if no view shows the text, find() returns null and this line throws.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// Taking the Intent removes it from the queue, so the next open() sees only its own.
		Intent started = shadowOf(main).getNextStartedActivity();
		if (screen != null) {
			assertEquals(screen.getName(), started.getComponent().getClassName());
		}
		return started;
	}

	private static View find(View v, String text) {
		// Depth-first: returns the first TextView whose whole text equals the given text, or null.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		// The loop condition also stops at once for views that are not ViewGroups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String header() {
		// Reads the header of the fragment now in the content frame; after a search it shows the
		// searched text.
		return ((TextView) content().getView().findViewById(R.id.tvPageHeader)).getText().toString();
	}

	/** The campaign names that the list in the content pane shows, once the back end has answered. */
	private List<String> listed() throws Exception {
		final ListView list = (ListView) content().getView().findViewById(R.id.pull_refresh_list_ais);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(); } });
		List<String> names = new ArrayList<String>();
		// Adapter positions between the headers and the footers are the campaign rows.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvAwardName_ais)).getText().toString());
		}
		return names;
	}

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private Fragment tap(int caption) {
		return tap(ctx.getString(caption));
	}

	/** Taps the menu row that shows this caption; returns what the content pane then holds. */
	private Fragment tap(String caption) {
		int i = row(caption);
		// Each row view is built afresh from the adapter; the position is passed as the id as
		// well.
		menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		idle();
		return content();
	}

	private int row(String caption) {
		// Returns -1 while the adapter is missing or while no row shows the caption; setUp waits
		// until point zone sits past row 6, which means the categories have been inserted above
		// it.
		for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
			if (texts(menu.getAdapter().getView(i, null, menu)).contains(caption)) {
				return i;
			}
		}
		return -1;
	}

	private static void idle() {
		// Runs 200 ms of simulated time on the main looper so posted work and fragment changes are
		// done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Hidden views with their children, and empty texts, are left out, so only what the user
		// would see is matched.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.addAll(texts(((ViewGroup) v).getChildAt(i)));
				}
			} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}
}
