package ic.buzzebeeslib.activity;

import static ic.buzzebeeslib.util.http.HttpCallTest.read;
import static ic.buzzebeeslib.util.http.HttpCallTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bitmapfun.util.ImageFetcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.Executors;

import org.json.JSONArray;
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
 * The ad campaign screens as their callers open them: the survey posts its answers with the
 * redeem, the ad shows the pictures already on disk and redeems, and the survey's rules hold the
 * user back. The back end is a small server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSurveyTest {
	private HttpServer server;
	private volatile String redeemRequest;
	private volatile int redeemCode = 200;
	private volatile String redeemReply = "{\"buzzebees\":{\"points\":25}}";
	private String campaignJson;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				if (path.endsWith("/redeem")) {
					redeemRequest = ex.getRequestURI().getQuery() + " " + URLDecoder.decode(read(ex.getRequestBody()), "UTF-8");
					reply(ex, redeemCode, redeemReply);
				} else if (path.equals("/api/campaign/7")) {
					reply(ex, 200, campaignJson);
				} else {
					reply(ex, 200, "{}");
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		LibConst.API_URL_BUZZEBEES = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		LibUserLogin.SetTokenBuzzeBees(context, "T1");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void theSurveyShowsThePicturesOnDiskAndPostsTheAnswersGivenWithTheRedeem() throws Exception {
		JSONObject ad = new JSONObject().put("type", "image").put("items", new JSONArray()
				.put(new JSONObject().put("src", "http://127.0.0.1/ad1.png")));
		JSONArray pages = new JSONArray()
				.put(new JSONObject().put("title", "Q1").put("inputs", new JSONArray()
						.put(new JSONObject().put("caption", "Red").put("type", "radio"))
						.put(new JSONObject().put("caption", "Blue").put("type", "radio"))))
				.put(new JSONObject().put("title", "Q2").put("inputs", new JSONArray()
						.put(new JSONObject().put("caption", "Why?").put("type", "text").put("required", true))));
		Campaign campaign = campaign(ad, pages, 0);
		// CampaignDetailAdActivity opens the survey once the picture is in the fetcher's disk cache
		ImageFetcher fetcher = new ImageFetcher(context, 100);
		File dir = fetcher.getDiskCacheDir(context, context.getString(R.string.app_name));
		dir.mkdirs();
		write(new File(dir, fetcher.gethashKeyForDisk("http://127.0.0.1/ad1.png")), 0);
		CampaignDetailAdActivity detail = Robolectric.buildActivity(CampaignDetailAdActivity.class,
				new Intent(context, CampaignDetailAdActivity.class).putExtra("campaign", campaign)).setup().get();
		detail.doWatchAdd(null);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(SurveyFragmentActivity.class.getName(), next.getComponent().getClassName());

		SurveyFragmentActivity survey = Robolectric.buildActivity(SurveyFragmentActivity.class, next).setup().get();
		assertNotNull(((ImageView) survey.findViewById(R.id.image)).getDrawable());
		choice(page(survey, "Q1"), "Blue").setChecked(true);
		((EditText) page(survey, "Q2").findViewById(R.idSurvey.etFieldInput)).setText("to see it");
		ViewPager pager = (ViewPager) survey.findViewById(R.id.view_pager);
		pager.setCurrentItem(3);
		assertEquals(3, pager.getCurrentItem());
		survey.findViewById(R.id.btnSaveSurvey).performClick();

		awaitFinish(survey);
		assertTrue(redeemRequest, redeemRequest.startsWith("token=T1 survey="));
		JSONArray answers = new JSONArray(redeemRequest.substring(redeemRequest.indexOf("survey=") + 7));
		assertEquals("Blue", answers.getJSONObject(0).getString("answer"));
		assertEquals("Q2", answers.getJSONObject(1).getString("title"));
		assertEquals("to see it", answers.getJSONObject(1).getString("answer"));
		assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
	}

	@Test
	public void theAdPlaysTheVideoOnDiskAndRedeems() throws Exception {
		Campaign campaign = campaign(video("clip.mp4", 4), new JSONArray(), 0);
		// MarketPlaceDetail2Activity opens the ad once the whole video is on disk
		File videoDir = new File(LibConst.ANDROID_DATA_PATH(context) + "/AdVideo");
		videoDir.mkdirs();
		File videoFile = new File(videoDir, "clip.mp4");
		write(videoFile, 4);
		MarketPlaceDetail2Activity detail = Robolectric.buildActivity(MarketPlaceDetail2Activity.class,
				new Intent(context, MarketPlaceDetail2Activity.class).putExtra("campaign", campaign)).setup().get();
		detail.doAction(null);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(CampaignDetailAdBuzzActivity.class.getName(), next.getComponent().getClassName());

		CampaignDetailAdBuzzActivity adBuzz = Robolectric.buildActivity(CampaignDetailAdBuzzActivity.class, next).setup().get();
		VideoView video = (VideoView) adBuzz.findViewById(R.id.videoSurface);
		assertEquals(videoFile.getAbsolutePath(), shadowOf(video).getVideoPath());
		((ViewPager) adBuzz.findViewById(R.id.view_pager)).setCurrentItem(1);
		adBuzz.findViewById(R.id.btnSaveSurvey).performClick();
		awaitFinish(adBuzz);
		assertEquals("token=T1 ", redeemRequest);
	}

	@Test
	public void unansweredAndWrongAnswersHoldTheUserBackAndARefusedRedeemSaysWhy() throws Exception {
		JSONArray pages = new JSONArray()
				.put(new JSONObject().put("title", "Q1").put("answer", "Blue").put("force_correct_answer", true)
						.put("fields", new JSONArray().put("Red").put("Blue")))
				.put(new JSONObject().put("title", "Q2").put("inputs", new JSONArray()
						.put(new JSONObject().put("caption", "Why?").put("type", "textarea").put("min_length", 5))));
		Campaign campaign = campaign(video("clip.mp4", 4), pages, 2);
		campaign.campaignExtra_video_download_uri = "/sdcard/clip.mp4";
		CampaignDetailAdBuzzActivity adBuzz = Robolectric.buildActivity(CampaignDetailAdBuzzActivity.class,
				new Intent(context, CampaignDetailAdBuzzActivity.class).putExtra("campaign", campaign)).setup().get();
		ViewPager pager = (ViewPager) adBuzz.findViewById(R.id.view_pager);
		View q1 = page(adBuzz, "Q1");

		pager.setCurrentItem(2);
		assertEquals(1, pager.getCurrentItem());
		choice(q1, "Red").setChecked(true);
		q1.findViewById(R.idSurvey.ivSubmit).performClick();
		assertEquals(1, pager.getCurrentItem());
		// the second wrong answer reaches incorrect_limit: back to the ad
		q1.findViewById(R.idSurvey.ivSubmit).performClick();
		assertEquals(0, pager.getCurrentItem());

		choice(q1, "Blue").setChecked(true);
		assertFalse(choice(q1, "Red").isChecked());
		((EditText) page(adBuzz, "Q2").findViewById(R.idSurvey.etFieldTextArea)).setText("abc");
		pager.setCurrentItem(3);
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.msg_alert_survey_character, 5), ShadowToast.getTextOfLatestToast());

		((EditText) page(adBuzz, "Q2").findViewById(R.idSurvey.etFieldTextArea)).setText("abcdef");
		pager.setCurrentItem(3);
		redeemCode = 409;
		redeemReply = "{\"error\":{\"message\":\"Already redeemed\"}}";
		View btnSaveSurvey = adBuzz.findViewById(R.id.btnSaveSurvey);
		btnSaveSurvey.performClick();
		long end = System.currentTimeMillis() + 10000;
		while (btnSaveSurvey.isEnabled() == false && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Already redeemed", ShadowToast.getTextOfLatestToast());
		assertFalse(adBuzz.isFinishing());
	}

	private Campaign campaign(JSONObject ad, JSONArray pages, int incorrectLimit) throws Exception {
		JSONObject extra = new JSONObject().put("ad", ad)
				.put("survey", new JSONObject().put("incorrect_limit", incorrectLimit).put("pages", pages));
		campaignJson = new JSONObject().put("ID", "7").put("Name", "Watch and win").put("Type", "5")
				.put("IsConditionPass", true).put("PointPerUnit", "25").put("Extra", extra.toString()).toString();
		return new Campaign(new JSONObject(campaignJson));
	}

	private static JSONObject video(String name, int size) throws Exception {
		return new JSONObject().put("type", "video").put("items", new JSONArray()
				.put(new JSONObject().put("src", "http://127.0.0.1/media/" + name).put("size", "" + size).put("quality", "hd")));
	}

	/** The survey page of the pager whose title is given. */
	private static View page(Activity activity, String title) {
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView tvTitle = (TextView) pager.getChildAt(i).findViewById(R.idSurvey.tvTitle);
			if (tvTitle != null && tvTitle.getText().toString().equals(title)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + title);
	}

	private static CheckBox choice(View page, String caption) {
		ViewGroup layoutQuestion = (ViewGroup) page.findViewById(R.idSurvey.layoutQuestion);
		for (int i = 0; i < layoutQuestion.getChildCount(); i++) {
			CheckBox chk = (CheckBox) layoutQuestion.getChildAt(i).findViewById(R.idSurvey.chkFieldChoice);
			if (chk.getText().toString().equals(caption)) {
				return chk;
			}
		}
		throw new AssertionError("no choice " + caption);
	}

	private static void awaitFinish(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (activity.isFinishing() == false && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("finished", activity.isFinishing());
	}

	private static void write(File file, int size) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		if (size == 0) {
			// a small picture
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		} else {
			out.write(new byte[size]);
		}
		out.close();
	}
}
