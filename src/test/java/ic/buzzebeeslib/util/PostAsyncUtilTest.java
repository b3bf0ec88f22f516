/*
 * Drives the review post queue end to end under Robolectric against a stub back end. The first
 * test follows a post with a camera photo from the review list through the queue folder to the
 * photo viewer. The second routes every library call through a local gate that answers 503 until
 * opened, so the post lands in the fail folder and raises a notification, and Retry puts it back.
 * setUp clears the static task so each test runs its own.
 */
package ic.buzzebeeslib.util;

import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.get;
import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.row;
import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.rows;
import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.text;
import static ic.buzzebeeslib.activity.MarketReviewList2ActivityTest.waitForReviews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.ic.bzbs.aisprivilege.activity.AuthLoginActivityTest;
import com.ic.bzbs.aisprivilege.activity.SignIn;
import com.ic.bzbs.aisprivilege.activity.ViewPagerActivity;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.activity.CampaignPostActivity;
import ic.buzzebeeslib.activity.MarketReviewList2Activity;
import ic.buzzebeeslib.activity.NotificationPostAsyncDialogBoxActivity;
import ic.buzzebeeslib.activity.PhotoViewerActivity;
import ic.buzzebeeslib.bean.Campaign;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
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
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** The post queue on disk: a review written on CampaignPostActivity is sent by the task that the main screen starts. */
@RunWith(RobolectricTestRunner.class)
public class PostAsyncUtilTest {
	/**
	 * Stub back end from SignIn.backend; its baseUrl serves the test's direct checks, and tearDown
	 * stops it.
	 */
	private BackendStub s;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		s = SignIn.backend();
		ctx = RuntimeEnvironment.getApplication();
		// the queue task is started once a process; each test's app has its own folders, so it starts again here
		ReflectionHelpers.setStaticField(PostAsyncUtil.class, "gCheckFileTask", null);
	}

	@After
	public void tearDown() {
		SignIn.stop(s);
	}

	@Test
	public void aReviewWithAPhotoWaitsInTheQueueAndTheMainScreensTaskSendsIt() throws Exception {
		// Signs in from the menu and switches the main screen to the point zone before any review
		// is written.
		ViewPagerActivity main = SignIn.fromMenu(s, "0812345678").get();
		main.switchFragmentContent("POINT_ZONE", "", "");
		String token = LibUserLogin.GetTokenBuzzeBees(ctx);
		// Campaign 201 is read straight from the stub with the stored token and handed to the
		// review list as an extra.
		Campaign campaign = new Campaign(new JSONObject(get(s.baseUrl() + "api/campaign/201?token=" + token)));
		ActivityController<MarketReviewList2Activity> reviews = Robolectric.buildActivity(MarketReviewList2Activity.class,
				new Intent(ctx, MarketReviewList2Activity.class).putExtra("campaign", campaign)).setup();
		final ListView list = (ListView) reviews.get().findViewById(R.id.listMarketReview);
		// The list must first show its one existing review, so the later count of two rows means
		// the new review arrived.
		waitForReviews(reviews.get(), list, 1);
		// Posts a first name to the stub's profile so the post screen has a name to show.
		HttpURLConnection named = (HttpURLConnection) new URL(s.baseUrl() + "api/profile/me/user?token=" + token + "&firstname=Somchai").openConnection();
		named.setRequestMethod("POST");
		assertEquals(200, named.getResponseCode());

		// doPostMarketReview starts the post screen; the test builds it from that started intent
		// and pauses the list as the platform would.
		reviews.get().doPostMarketReview(null);
		ActivityController<CampaignPostActivity> post = Robolectric.buildActivity(CampaignPostActivity.class,
				shadowOf(reviews.get()).getNextStartedActivity());
		reviews.pause();
		CampaignPostActivity p = post.setup().get();
		// the post screen shows the writer's first name from the profile
		final TextView name = (TextView) p.findViewById(R.idCampaignPost.tvCampaignLine01);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return name.getText().toString().equals("Somchai"); } });
		// "Take Photo": the camera writes to the file it is given (the platform has the media store scan it first)
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		// Menu item 2 starts the camera for a result; its intent carries the output Uri under
		// EXTRA_OUTPUT.
		p.onContextItemSelected(new RoboMenuItem(2));
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		// Writes an 8 by 8 JPEG at quality 90 to that path, then delivers RESULT_OK so the screen
		// takes the photo.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) p.findViewById(R.idCampaignPost.etTextPost)).setText("Photo of my latte");
		// Tapping the post button queues the post and finishes the screen; the queue folder then
		// holds two files for this one post.
		p.findViewById(R.idCampaignPost.imgPost).performClick();
		assertTrue(p.isFinishing());
		final File queue = new File(PostAsyncUtil.PATH_QUEUE(ctx));
		assertEquals(2, queue.listFiles().length);
		// Hands the foreground back to the list before destroying the post screen, in the order a
		// real return takes.
		post.pause();
		reviews.resume();
		post.stop().destroy();

		// Waits until the post has been sent and the list shows it as a second row, placed first.
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return rows(list) == 2; } });
		View first = row(list, 0);
		assertEquals("Photo of my latte", text(first, R.id.tvStatus));
		// Sending empties the queue folder, and the stub reports 1010 points afterwards.
		assertEquals(0, queue.listFiles().length);
		assertEquals(1010, new JSONObject(get(s.baseUrl() + "api/profile/me/updated_points?token=" + token)).getInt("points"));

		// the photo opens in the viewer
		first.findViewById(R.id.imgPhotoSmart).performClick();
		// The photo tap opens PhotoViewerActivity, which is then set up and polled until its image
		// is loaded.
		Intent next = shadowOf(reviews.get()).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), next.getComponent().getClassName());
		final ImageView photo = (ImageView) Robolectric.buildActivity(PhotoViewerActivity.class, next).setup().get().findViewById(R.id.imageTouch);
		AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() { return photo.getDrawable() != null; } });
	}

	@Test
	public void aPostThatFailsShowsTheRetryNotificationAndRetryQueuesItAgain() throws Exception {
		ViewPagerActivity main = SignIn.fromMenu(s, "0812345678").get();
		main.switchFragmentContent("POINT_ZONE", "", "");
		final String token = LibUserLogin.GetTokenBuzzeBees(ctx);
		Campaign campaign = new Campaign(new JSONObject(get(s.baseUrl() + "api/campaign/201?token=" + token)));
		// the back end is out of reach behind a gate until the gate opens
		final boolean[] open = {false};
		HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gate.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Closed: 503 with length -1, meaning no response body.
				if (!open[0]) {
					ex.sendResponseHeaders(503, -1);
				} else {
					// Open: forwards to the stub with the path's leading slash dropped, as baseUrl
					// already ends in one, keeping method, content type and, for a POST, the body.
					HttpURLConnection c = (HttpURLConnection) new URL(s.baseUrl() + ex.getRequestURI().toString().substring(1)).openConnection();
					c.setRequestMethod(ex.getRequestMethod());
					c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
					if (ex.getRequestMethod().equals("POST")) {
						c.setDoOutput(true);
						copy(ex.getRequestBody(), c.getOutputStream());
					}
					// Length 0 sends the stub's answer chunked; codes of 400 and up are read from
					// the error stream, since getInputStream throws for them.
					ex.sendResponseHeaders(c.getResponseCode(), 0);
					copy(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), ex.getResponseBody());
				}
				ex.close();
			}
		});
		gate.start();
		try {
			LibConst.API_URL_BUZZEBEES = "http://127.0.0.1:" + gate.getAddress().getPort() + "/";
			// The post screen is opened directly with the campaign extra, without the review list.
			CampaignPostActivity p = Robolectric.buildActivity(CampaignPostActivity.class, new Intent(ctx, CampaignPostActivity.class)
					.putExtra("PAGE_MODE", 24).putExtra("campaign", campaign)).setup().get();
			((EditText) p.findViewById(R.idCampaignPost.etTextPost)).setText("Written offline");
			p.findViewById(R.idCampaignPost.imgPost).performClick();

			final ShadowNotificationManager notifications = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
			// Waits for the single failure notification to have its tap intent set.
			AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() {
				return notifications.size() == 1 && notifications.getAllNotifications().get(0).contentIntent != null; } });
			Notification failed = notifications.getAllNotifications().get(0);
			assertEquals(ctx.getString(R.string.app_name) + ": fail !", failed.tickerText.toString());
			final File queue = new File(PostAsyncUtil.PATH_QUEUE(ctx));
			// The failed post has left the queue; the fail folder holds one file besides any .txt
			// files.
			assertEquals(0, queue.listFiles().length);
			assertEquals(1, new File(PostAsyncUtil.PATH_FAIL(ctx)).listFiles(new FileFilter() {
				public boolean accept(File f) { return !f.getName().endsWith(".txt"); } }).length);

			// a while later (the task waits on the failed post's file for up to a second) its tap asks
			// Retry, Cancel or Close; Retry puts the post back in the queue
			Thread.sleep(2000);
			// Opens the dialog screen with the Intent saved in the notification's PendingIntent,
			// as a tap would.
			Robolectric.buildActivity(NotificationPostAsyncDialogBoxActivity.class, shadowOf(failed.contentIntent).getSavedIntent()).setup();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the main thread's pending work so Retry takes effect before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, queue.listFiles().length);
			assertEquals(0, notifications.size());
			// With the gate open the queued post can go out; the wait ends once the queue is empty
			// and the stub's buzz list for campaign 201 has the text.
			open[0] = true;
			AuthLoginActivityTest.waitFor(new Callable<Boolean>() { public Boolean call() throws Exception {
				return queue.listFiles().length == 0 && get(s.baseUrl() + "api/campaign/201/buzz?token=" + token).contains("Written offline"); } });
		} finally {
			// Stopped in finally with no delay so a failed assertion does not leave the port
			// bound.
			gate.stop(0);
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes the output, which ends the
	 * request body or the exchange's response.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		out.close();
	}

	/** The device's media store, as far as the camera Intent needs it: a scanned file keeps its file Uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Whatever method is called, answers with the file Uri of the path given as arg under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * onCreate returns true so creation succeeds; the other operations return null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
