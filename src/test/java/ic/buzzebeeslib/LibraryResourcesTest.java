/*
 * Checks that ids in the library's R resolve, when its layouts are inflated, to views of the
 * expected types, and that a layout id maps back to its entry name. The second test also adds the
 * badge and points alert views into the detail screen's containers. addView throws if a child
 * already has a parent, so this checks that each added view is the inflated root.
 */
package ic.buzzebeeslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's hand-written R and the compiled resources agree (the build's pins). */
@RunWith(RobolectricTestRunner.class)
public class LibraryResourcesTest {

	@Test
	public void libraryLayoutInflatesWithTheNumbersOfItsR() {
		// Inflating with a null parent returns the layout's root; if R and the compiled ids
		// disagreed, findViewById would return null and the instanceof checks would fail.
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.bz_dialog_error, null);

		assertTrue(root.findViewById(R.id.tvDialogHeader) instanceof TextView);
		assertTrue(root.findViewById(R.id.tvMessage) instanceof TextView);
		assertTrue(root.findViewById(R.id.btnClose) instanceof Button);
		// getResourceEntryName turns the number back into its name, so a wrong R.layout value
		// fails here even when some other layout inflates.
		assertEquals("bz_dialog_error", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(R.layout.bz_dialog_error));
	}

	/** The campaign detail screen holds what MarketPlaceDetail2Activity binds, and takes the badge and points alerts. */
	@Test
	public void campaignDetailScreenTakesItsViewsAndAlerts() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		View screen = inflater.inflate(R.layout.bz_market_place_detail2, null);

		assertTrue(screen.findViewById(R.id.scrollMain) instanceof ScrollView);
		assertTrue(screen.findViewById(R.id.pagerImageCampaign).getParent() instanceof RelativeLayout);
		assertTrue(screen.findViewById(R.id.layoutRedeem) instanceof LinearLayout);
		assertTrue(screen.findViewById(R.id.tvRedeem) instanceof TextView);
		assertTrue(screen.findViewById(R.id.vpQT) instanceof ViewPager);
		// contentQT must start hidden as GONE in the layout itself.
		assertEquals(View.GONE, screen.findViewById(R.id.contentQT).getVisibility());

		// playBadge adds the alert's layoutRoot to layoutBadgeAlert, so it must be the inflated root
		View badge = inflater.inflate(R.layout.bz_badge_alert, null);
		// R.idBadgeAlert and R.idPoints are nested id classes of the library's R, used for the
		// alert layouts.
		View badgeRoot = badge.findViewById(R.idBadgeAlert.layoutRoot);
		assertTrue(badge.findViewById(R.idBadgeAlert.imgBadgeLarge) instanceof ImageView);
		((ViewGroup) screen.findViewById(R.id.layoutBadgeAlert)).addView(badgeRoot);

		View points = inflater.inflate(R.layout.bz_point_alert, null);
		// The points layout is added whole, since its inflated root has no parent yet.
		assertTrue(points.findViewById(R.idPoints.layoutRootAnimation) instanceof RelativeLayout);
		assertTrue(points.findViewById(R.idPoints.imgCash1) instanceof ImageView);
		((ViewGroup) screen.findViewById(R.id.layoutPoints)).addView(points);
	}
}
