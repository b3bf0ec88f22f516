/*
 * Checks the nearby map, reached from the NEARBY menu item or from a campaign detail's map button,
 * against a device position set in the test. setUp takes the server from SignIn.backend and grants
 * fine location, and locate sends a GPS position through the shadow LocationManager, before or
 * after the screen opens. nearby switches the main screen's content and waits for the map
 * fragment, and pins waits for the map to hold enough children and keys them by place name. The
 * tests cover which places are pinned, what a pin's window opens, a screen rebuild, and leaving
 * the map before the places reply.
 */
package com.ic.bzbs.aisprivilege.fragment;

import static com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import com.ic.bzbs.aisprivilege.activity.CampaignListAISFragmentActivity;
import com.ic.bzbs.aisprivilege.activity.CampaignListAISNearbyFragmentActivity;
import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The nearby map of the menu item NEARBY, around the device's position, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CampaignListAISNearbyFragmentTest {
	private BackendStub s;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
		// The permission is granted before any screen starts, so the nearby screens can read the
		// position set by locate.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Puts the device at the given place. */
	private static void locate(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider has to be enabled before the position is simulated, and simulateLocation
		// passes it to the registered listeners and keeps it as the last known GPS position.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		// The position carries the current time rather than zero.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	/** The pins of a map, by place name, once there are the given number. */
	private static Map<String, View> pins(final ViewGroup map, final int count) throws Exception {
		// At least count children are waited for; if there are more, all of them end up in the
		// map.
		waitFor(new Callable<Boolean>() { public Boolean call() { return map.getChildCount() >= count; } });
		// TreeMap keeps the names sorted, so keySet().toString() reads the same whatever order the
		// pins were added in, e.g. "[Siam Fashion Mall, Sky Cafe Siam, Sky Cafe Silom]"; two pins
		// with one name count once, and a missing description becomes "null".
		Map<String, View> pins = new TreeMap<String, View>();
		for (int i = 0; i < map.getChildCount(); i++) {
			pins.put(String.valueOf(map.getChildAt(i).getContentDescription()), map.getChildAt(i));
		}
		return pins;
	}

	private static ViewGroup nearby(final ViewPagerActivity main) throws Exception {
		main.switchFragmentContent("NEARBY", "", "");
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CampaignListAISNearbyFragment; } });
		// The map is looked up on the activity, since the fragment's view sits in the activity's
		// content frame.
		return (ViewGroup) main.findViewById(R.id.mapView);
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	@Test
	public void theNearbyMenuPinsThePlacesAroundTheDeviceAndAPlaceOpensItsCampaign() throws Exception {
		locate(13.7460, 100.5340);
		ViewPagerActivity main = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		ViewGroup map = nearby(main);
		// within AppSetting.NEARBY_FILTER_KM (2 km): the two cafe branches and the mall; the cinema (4 km) stays off
		Map<String, View> pins = pins(map, 3);
		assertEquals("[Siam Fashion Mall, Sky Cafe Siam, Sky Cafe Silom]", pins.keySet().toString());
		// On the main screen, the button that lists the nearby places is shown.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutButtonListview).getVisibility());

		pins.get("Sky Cafe Siam").performClick();
		// The window opened by a pin tap is taken to be the last child added to the map.
		View window = map.getChildAt(map.getChildCount() - 1);
		assertEquals("Sky Cafe Siam", ((TextView) window.findViewById(R.id.tvPlaceName)).getText().toString());
		assertEquals("Free latte at Sky Cafe", ((TextView) window.findViewById(R.id.tvCampaignName)).getText().toString());
		window.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CampaignDetailAISActivity.class.getName(), detail.getComponent().getClassName());
		// getIntExtra falls back to 0, so a missing campaign_id fails here as 0, not as an
		// exception.
		assertEquals(101, detail.getIntExtra("campaign_id", 0));
	}

	@Test
	public void aPlaceOfSeveralCampaignsOpensItsListAndTheListButtonListsWhatIsNearby() throws Exception {
		// From this position only the cinema is in range, so the map holds a single pin.
		locate(13.7650, 100.5690);
		ViewPagerActivity main = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		ViewGroup map = nearby(main);
		Map<String, View> pins = pins(map, 1);
		assertEquals("[Ratchada Cinema]", pins.keySet().toString());
		pins.get("Ratchada Cinema").performClick();
		View window = map.getChildAt(map.getChildCount() - 1);
		// Two children in the window's root layout stand for two campaigns at the place, which is
		// why tapping the window opens a list rather than one detail.
		assertEquals(2, ((ViewGroup) window.findViewById(R.id.layoutRoot)).getChildCount());
		window.performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(CampaignListAISFragmentActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("p4", list.getStringExtra("place_key"));
		assertEquals("Ratchada Cinema", list.getStringExtra("place_name"));

		main.findViewById(R.id.layoutButtonListview).performClick();
		// The looper is drained so the fragment transaction started by the list button is
		// committed before the frame is read.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(f instanceof CampaignListAISFragment);
		// The centre is the position as Java prints the doubles, so 13.7650 and 100.5690 give
		// "13.765,100.569".
		assertEquals("13.765,100.569", f.getArguments().getString("center"));
	}

	@Test
	public void aTurnOfTheScreenPinsThePlacesOnTheNewMap() throws Exception {
		locate(13.7460, 100.5340);
		ActivityController<ViewPagerActivity> screen = Robolectric.buildActivity(ViewPagerActivity.class).setup();
		pins(nearby(screen.get()), 3);
		// recreate destroys the activity and builds a new one, so screen.get() now returns a new
		// instance, and the fragment and map have to be waited for again.
		screen.recreate();
		final ViewPagerActivity turned = screen.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return turned.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CampaignListAISNearbyFragment; } });
		Map<String, View> pins = pins((ViewGroup) turned.findViewById(R.id.mapView), 3);
		assertEquals("[Siam Fashion Mall, Sky Cafe Siam, Sky Cafe Silom]", pins.keySet().toString());
	}

	@Test
	public void leavingTheMapBeforeItsPlacesArriveKeepsTheAppRunning() throws Exception {
		// The provider is on but no position is set yet, so the map opens before the places are
		// asked for.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ViewPagerActivity main = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		nearby(main);
		// the first fix asks for the places, and the dashboard is opened before they come
		locate(13.7460, 100.5340);
		shadowOf(Looper.getMainLooper()).idle();
		main.switchFragmentContent("FEATURED", "", "");
		// Committing the switch at once makes sure the nearby fragment is gone before its places
		// can arrive.
		main.getSupportFragmentManager().executePendingTransactions();
		// The pause gives the places request time to answer, and the next idle runs any callbacks
		// it posted to the main thread after the map has left.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragmentNew);
	}

	@Test
	public void theDetailsMapButtonPinsThePlacesOfItsCampaign() throws Exception {
		locate(13.7460, 100.5340);
		// The detail screen is opened directly with campaign 101, the campaign whose window the
		// first test shows.
		Intent tile = new Intent(RuntimeEnvironment.getApplication(), CampaignDetailAISActivity.class).putExtra("campaign_id", 101);
		final CampaignDetailAISActivity detail = Robolectric.buildActivity(CampaignDetailAISActivity.class, tile).setup().get();
		// The map button is tapped only once its round layout is visible.
		waitFor(new Callable<Boolean>() { public Boolean call() { return detail.findViewById(R.id.layoutMapRound).getVisibility() == View.VISIBLE; } });
		detail.findViewById(R.id.imgMap).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(CampaignListAISNearbyFragmentActivity.class.getName(), started.getComponent().getClassName());

		CampaignListAISNearbyFragmentActivity a = Robolectric.buildActivity(CampaignListAISNearbyFragmentActivity.class, started).setup().get();
		// Only the places of campaign 101 are pinned, so the mall near the same position is
		// absent.
		assertEquals("[Sky Cafe Siam, Sky Cafe Silom]", pins((ViewGroup) a.findViewById(R.id.mapView), 2).keySet().toString());
		// outside the main screen, the header button goes back
		a.findViewById(R.id.layoutButtonSetting).performClick();
		// isFinishing is true once the activity has called finish().
		assertTrue(a.isFinishing());
	}
}
