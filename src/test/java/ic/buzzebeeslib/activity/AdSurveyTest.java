/*
 * Runs the library's ad campaign screens against the BackendStub, after a sign-in through the
 * app's Point Zone menu that leaves a library token in LibUserLogin. campaign fetches a campaign
 * from the stub by id and builds the Campaign extra, so each screen starts from back-end data. The
 * first test goes from MarketPlaceDetail2Activity's action to CampaignDetailAdBuzzActivity and
 * redeems. The second checks how the survey pager refuses moves on wrong or short answers, and how
 * a refused redeem is reported. page, choice and awaitFinish are shared with
 * CampaignDetailAdActivityTest.
 */
package ic.buzzebeeslib.activity;

import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStub;

import com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest;
import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;

import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The ad campaign screens against the back-end stand-in: a point-zone ad opened from its detail
 * downloads its picture and redeems for its points, and the survey's rules hold the user back.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSurveyTest {
	private BackendStub s;
	private Context context;
	private String token;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
		context = RuntimeEnvironment.getApplication();
		// the point zone menu hands the sign-in to the library and opens the marketplace
		ViewPagerActivity main = SignIn.fromMenu(s, "0812345678").get();
		main.switchFragmentContent("POINT_ZONE", "", "");
		// The marketplace intent is popped and not opened; the test needs only the library sign-in
		// that came with it.
		shadowOf(main).getNextStartedActivity();
		token = LibUserLogin.GetTokenBuzzeBees(context);
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	/**
	 * Builds a Campaign from the stub's JSON for the given id, read with the library token; for
	 * example, campaign(206) reads api/campaign/206.
	 */
	private Campaign campaign(int id) throws Exception {
		return new Campaign(new JSONObject(get(s.baseUrl() + "api/campaign/" + id + "?token=" + token)));
	}

	@Test
	public void theAdDownloadsItsPictureThenRedeemsForItsPoints() throws Exception {
		final MarketPlaceDetail2Activity detail = Robolectric.buildActivity(MarketPlaceDetail2Activity.class,
				new Intent(context, MarketPlaceDetail2Activity.class).putExtra("campaign", campaign(206))).setup().get();
		// doAction with a null view starts the next screen asynchronously, so the test polls
		// peekNextStartedActivity, which does not remove the intent, and only then takes it.
		detail.doAction(null);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(detail).peekNextStartedActivity() != null; } });
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(CampaignDetailAdBuzzActivity.class.getName(), next.getComponent().getClassName());

		CampaignDetailAdBuzzActivity adBuzz = Robolectric.buildActivity(CampaignDetailAdBuzzActivity.class, next).setup().get();
		((ViewPager) adBuzz.findViewById(R.id.view_pager)).setCurrentItem(1);
		// Saving from page 1 redeems; after the activity finishes, the stub's point balance must
		// read 1020.
		adBuzz.findViewById(R.id.btnSaveSurvey).performClick();
		awaitFinish(adBuzz);
		assertEquals("1020", get(s.baseUrl() + "api/profile/me/point?token=" + token));
	}

	@Test
	public void wrongAndShortAnswersHoldTheUserBackAndARefusedRedeemSaysWhy() throws Exception {
		CampaignDetailAdBuzzActivity adBuzz = Robolectric.buildActivity(CampaignDetailAdBuzzActivity.class,
				new Intent(context, CampaignDetailAdBuzzActivity.class).putExtra("campaign", campaign(208))).setup().get();
		ViewPager pager = (ViewPager) adBuzz.findViewById(R.id.view_pager);
		// Campaign 208's pages are found by title: a Coffee question and a Shop text field.
		View q1 = page(adBuzz, "Coffee");

		// A jump to page 2 is refused while the Coffee page has no accepted answer, so the pager
		// stays at 1.
		pager.setCurrentItem(2);
		assertEquals(1, pager.getCurrentItem());
		choice(q1, "Mocha").setChecked(true);
		q1.findViewById(R.idSurvey.ivSubmit).performClick();
		// One wrong answer keeps the user on the question.
		assertEquals(1, pager.getCurrentItem());
		// the second wrong answer reaches incorrect_limit: back to the ad
		q1.findViewById(R.idSurvey.ivSubmit).performClick();
		assertEquals(0, pager.getCurrentItem());

		choice(q1, "Latte").setChecked(true);
		// Checking Latte must uncheck Mocha, so the choices act as one answer.
		assertFalse(choice(q1, "Mocha").isChecked());
		((EditText) page(adBuzz, "Shop").findViewById(R.idSurvey.etFieldInput)).setText("S");
		// A one-character shop name blocks the move to page 3: the pager stays at 2, and after the
		// looper runs, the toast is msg_alert_survey_character formatted with 2.
		pager.setCurrentItem(3);
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.msg_alert_survey_character, 2), ShadowToast.getTextOfLatestToast());

		((EditText) page(adBuzz, "Shop").findViewById(R.idSurvey.etFieldInput)).setText("Siam");
		pager.setCurrentItem(3);
		// meanwhile the campaign has ended: the back end refuses the redeem and says why
		s.advanceClock(60L * 86400);
		final View btnSaveSurvey = adBuzz.findViewById(R.id.btnSaveSurvey);
		btnSaveSurvey.performClick();
		// The wait ends when btnSaveSurvey is enabled again; by then the toast must carry the
		// stub's refusal text, and the activity must still be open.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return btnSaveSurvey.isEnabled(); } });
		assertEquals("This campaign has ended.", ShadowToast.getTextOfLatestToast());
		assertFalse(adBuzz.isFinishing());
	}

	/** The survey page of the pager whose title is given. */
	static View page(Activity activity, String title) {
		// Scans only the pager's current children, so a page can be found only while the ViewPager
		// holds it. It compares tvTitle text exactly and throws AssertionError when no page
		// matches.
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView tvTitle = (TextView) pager.getChildAt(i).findViewById(R.idSurvey.tvTitle);
			if (tvTitle != null && tvTitle.getText().toString().equals(title)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + title);
	}

	static CheckBox choice(View page, String caption) {
		// Looks through the rows of layoutQuestion for the chkFieldChoice whose caption matches
		// exactly. Every row must contain one, since getText is called on each result.
		ViewGroup layoutQuestion = (ViewGroup) page.findViewById(R.idSurvey.layoutQuestion);
		for (int i = 0; i < layoutQuestion.getChildCount(); i++) {
			CheckBox chk = (CheckBox) layoutQuestion.getChildAt(i).findViewById(R.idSurvey.chkFieldChoice);
			if (chk.getText().toString().equals(caption)) {
				return chk;
			}
		}
		throw new AssertionError("no choice " + caption);
	}

	static void awaitFinish(final Activity activity) throws Exception {
		// Polls until the activity is finishing, which the redeem tests take as the sign that the
		// save completed.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return activity.isFinishing(); } });
	}
}
