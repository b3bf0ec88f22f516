/*
 * Drives the review list of campaign 201 through Robolectric against the BackendStub server from
 * SignIn.backend(), reading the campaign's JSON over HTTP with the token LibUserLogin holds after
 * sign-in. setUp must run the menu's Point Zone switch before any test reads that token, and
 * tearDown stops the server. Each screen is built by hand from the Intent the previous one
 * started. The tests then poll with AuthLoginActivityTest.waitFor until background loads reach the
 * list. The static helpers at the end do the fetching and row reading, and
 * MarketPlaceList3ActivityTest uses get() as well.
 */
package ic.buzzebeeslib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibData;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.CampaignReview;
import ic.buzzebeeslib.fragment.MarketPlaceList3Activity;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The reviews of a point-zone campaign, opened by the detail's review button, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketReviewList2ActivityTest {
	/**
	 * Started fresh for each test by setUp and stopped in tearDown; every URL in these tests is
	 * built from its baseUrl().
	 */
	private BackendStub s;
	private Context ctx;
	private String token;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
		ctx = RuntimeEnvironment.getApplication();
		// the point zone menu hands the sign-in to the library and opens the marketplace
		ViewPagerActivity main = SignIn.fromMenu(s, "0812345678").get();
		main.switchFragmentContent("POINT_ZONE", "", "");
		assertEquals(MarketPlaceList3Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Read only after the Point Zone switch above; the GET calls below append it as the token
		// query parameter.
		token = LibUserLogin.GetTokenBuzzeBees(ctx);
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	@Test
	public void theReviewButtonListsTheReviewsAndAPostAndALikeShow() throws Exception {
		// The campaign is built from the server's own JSON for id 201, so the Intent extra carries
		// what the back end holds for that id.
		Campaign campaign = new Campaign(new JSONObject(get(s.baseUrl() + "api/campaign/201?token=" + token)));
		MarketPlaceDetail2Activity detail = Robolectric.buildActivity(MarketPlaceDetail2Activity.class,
				new Intent(ctx, MarketPlaceDetail2Activity.class).putExtra("campaign", campaign)).setup().get();
		detail.doMarketPlaceReview(null);
		// Robolectric records the started Intent instead of launching it, so the review list is
		// built from that Intent by hand; the comments and likes screens below follow the same
		// pattern.
		Intent next = shadowOf(detail).getNextStartedActivity();
		final MarketReviewList2Activity a = Robolectric.buildActivity(MarketReviewList2Activity.class, next).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listMarketReview);
		// One row: the single review the server holds for campaign 201, checked next by its text.
		waitForReviews(a, list, 1);
		assertEquals("Easy to use at the counter.", text(row(list, 0), R.id.tvStatus));

		((EditText) a.findViewById(R.id.etTextMessage)).setText("Worth the points");
		// Posting puts the new review at row 0, so the wait is for two rows, and the message box
		// must be empty after the post.
		a.findViewById(R.id.btnPost).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return rows(list) == 2; } });
		assertEquals("Worth the points", text(row(list, 0), R.id.tvStatus));
		assertEquals("", ((EditText) a.findViewById(R.id.etTextMessage)).getText().toString());

		// Kept so that the like count can be read again on this same view after the like is
		// clicked.
		final View first = row(list, 0);
		assertEquals("0", text(first, R.id.tvLike));
		first.findViewById(R.id.layoutLike).performClick();
		// The like shows once this view's count reads 1, and the server's buzz listing is then
		// asked to confirm that it stored one like.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return text(first, R.id.tvLike).equals("1"); } });
		assertTrue(get(s.baseUrl() + "api/campaign/201/buzz?token=" + token).contains("\"Likes\":1"));

		// the comment count opens the comments, where a comment is posted
		first.findViewById(R.id.layoutCommentCount).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(MarketReviewOfReviewActivity.class.getName(), next.getComponent().getClassName());
		MarketReviewOfReviewActivity comments = Robolectric.buildActivity(MarketReviewOfReviewActivity.class, next).setup().get();
		final ListView commentList = (ListView) comments.findViewById(R.idMarketReviewList.listMarketReview);
		((EditText) comments.findViewById(R.id.txtPostComment)).setText("Agreed");
		comments.findViewById(R.id.btnPostComment).performClick();
		// The comment list starts empty, so one row means the posted comment came back.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return rows(commentList) == 1; } });
		assertEquals("Agreed", text(row(commentList, 0), R.idMarketReviewRow.tvStatus));

		// the row's menu lists who liked it
		first.findViewById(R.id.layoutBackWhite).performClick();
		// The RoboMenuItem carries only a title, so the screen matches the choice by its title
		// text, not by an item id.
		a.onContextItemSelected(new RoboMenuItem().setTitle(a.getString(R.string.menu_popup_like)));
		next = shadowOf(a).getNextStartedActivity();
		MarketReviewLikeListActivity likes = Robolectric.buildActivity(MarketReviewLikeListActivity.class, next).setup().get();
		final ListView likeList = (ListView) likes.findViewById(R.id.listWhoClickLike);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return rows(likeList) == 1; } });
		// The single liker is shown by a masked phone number.
		assertEquals("081-xxx-5678", text(row(likeList, 0), R.id.tvName));

		// the writer's menu deletes it, once confirmed
		a.onContextItemSelected(new RoboMenuItem().setTitle(a.getString(R.string.menu_popup_delete)));
		// The delete asks first; pressing the dialog's positive button sends it, and the list
		// falls back to the one seeded review.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return rows(list) == 1; } });
		assertEquals("Easy to use at the counter.", text(row(list, 0), R.id.tvStatus));
	}

	@Test
	public void aBadgeInTheLikeAnswerShowsOverTheList() throws Exception {
		// A static flag, reset so that a value left by an earlier test in the same process cannot
		// change this test's outcome.
		LibData.gIsAnimatingBadgeAlert = false;
		Campaign campaign = new Campaign(new JSONObject(get(s.baseUrl() + "api/campaign/201?token=" + token)));
		// Opened straight from an Intent with the campaign extra, skipping the detail screen.
		MarketReviewList2Activity a = Robolectric.buildActivity(MarketReviewList2Activity.class,
				new Intent(ctx, MarketReviewList2Activity.class).putExtra("campaign", campaign)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listMarketReview);
		waitForReviews(a, list, 1);
		// the stand-in's seed gives the badge "Newcomer" for a first like
		row(list, 0).findViewById(R.id.layoutLike).performClick();
		final ViewGroup badgeAlert = (ViewGroup) a.findViewById(R.id.layoutBadgeAlert);
		// The alert is added as a child of layoutBadgeAlert, so one child means the like's answer
		// carried a badge.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return badgeAlert.getChildCount() == 1; } });
		assertEquals(" Newcomer ", text(badgeAlert, R.idBadgeAlert.tvBadgeName));
		assertEquals(View.VISIBLE, badgeAlert.getChildAt(0).getVisibility());
	}

	@Test
	public void theReviewsShowAgainAfterTheScreenTurns() throws Exception {
		Campaign campaign = new Campaign(new JSONObject(get(s.baseUrl() + "api/campaign/201?token=" + token)));
		ActivityController<MarketReviewList2Activity> c = Robolectric.buildActivity(MarketReviewList2Activity.class,
				new Intent(ctx, MarketReviewList2Activity.class).putExtra("campaign", campaign)).setup();
		waitForReviews(c.get(), (ListView) c.get().findViewById(R.id.listMarketReview), 1);
		// recreate() destroys and rebuilds the activity as a rotation does; c.get() then returns
		// the new instance, whose views must be looked up again.
		c.recreate();
		MarketReviewList2Activity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.listMarketReview);
		waitForReviews(a, list, 1);
		assertEquals("Easy to use at the counter.", text(row(list, 0), R.id.tvStatus));
	}

	@Test
	public void openedByIdWhenTheCampaignRequestFailsARefreshFetchesTheCampaignAndItsReviews() throws Exception {
		// the stand-in knows no calls under "down/", so the campaign's request fails
		LibConst.API_URL_BUZZEBEES = s.baseUrl() + "down/";
		final MarketReviewList2Activity a = Robolectric.buildActivity(MarketReviewList2Activity.class,
				new Intent(ctx, MarketReviewList2Activity.class).putExtra("campaignID", "201")).setup().get();
		// Only the campaign id is passed, so the screen must fetch the campaign first; the spinner
		// going GONE marks that the failed fetch has ended.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return a.findViewById(R.id.pbLoadingReview).getVisibility() == View.GONE; } });
		// LibConst's URL is static and shared by later tests, so it is put back before the
		// refresh.
		LibConst.API_URL_BUZZEBEES = s.baseUrl();
		// doRefresh now fetches the campaign by its id and then its reviews, ending with the one
		// seeded review.
		a.doRefresh(null);
		ListView list = (ListView) a.findViewById(R.id.listMarketReview);
		waitForReviews(a, list, 1);
		assertEquals("Easy to use at the counter.", text(row(list, 0), R.id.tvStatus));
	}

	@Test
	public void aPictureWithoutAFilePathAsksForAnotherPicture() throws Exception {
		Campaign campaign = new Campaign(new JSONObject(get(s.baseUrl() + "api/campaign/201?token=" + token)));
		MarketReviewList2Activity a = Robolectric.buildActivity(MarketReviewList2Activity.class,
				new Intent(ctx, MarketReviewList2Activity.class).putExtra("campaign", campaign)).setup().get();
		// the gallery's document provider hands back a picture that has no file path
		a.openGallery(null);
		// The result is delivered by hand with a content URI, and the main looper is then drained
		// so that the posted toast exists before it is read.
		a.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.documents/document/7")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.post_check_your_picture), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLikeListStopsLoadingWhenItsReviewIsGone() throws Exception {
		// the review was deleted meanwhile, so the back end answers its likes with 404
		CampaignReview gone = new CampaignReview(new JSONObject().put("BuzzKey", "gone"));
		final MarketReviewLikeListActivity likes = Robolectric.buildActivity(MarketReviewLikeListActivity.class,
				new Intent(ctx, MarketReviewLikeListActivity.class).putExtra("MarketReview", gone)).setup().get();
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() {
			return likes.findViewById(R.id.pbLoadingList).getVisibility() == View.GONE; } });
	}

	/** The back end's answer to a GET. */
	public static String get(String url) throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token; an empty body makes next() throw NoSuchElementException.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/**
	 * Waits until the reviews show n rows and the list has found its end: the first page turns
	 * load-more on and the list asks for the next as it lays out, and the screen loads one page at
	 * a time, dropping a refresh asked for meanwhile.
	 */
	public static void waitForReviews(final MarketReviewList2Activity a, final ListView list, final int n) throws Exception {
		// gLoading and gIsHaveMoreData are private fields read by reflection, so renaming either
		// in the activity breaks this wait; both false together with n rows means no page load is
		// running or due.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() {
			return rows(list) == n && !(Boolean) ReflectionHelpers.getField(a, "gLoading") && !(Boolean) ReflectionHelpers.getField(a, "gIsHaveMoreData"); } });
	}

	public static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The adapter also counts header and footer rows: an adapter count of 3 with one header
		// and one footer is one review row. A list with no adapter yet counts as empty.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static View row(ListView list, int i) {
		// Position i is offset past the header rows, and the null convertView makes the adapter
		// build a new view on each call.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	public static String text(View v, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if v has
		// no view with that id.
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
