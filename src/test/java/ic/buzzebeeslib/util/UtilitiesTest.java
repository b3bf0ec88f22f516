package ic.buzzebeeslib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ic.buzzebeeslib.LibUserLogin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The ad media download: the file holds what was served; a failed download leaves none. */
	@Test
	public void fileLoaderSavesTheDownloadAndLeavesNoFileOnFailure() throws Exception {
		final byte[] video = new byte[100000];
		for (int i = 0; i < video.length; i++) {
			video[i] = (byte) i;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				boolean found = ex.getRequestURI().getPath().equals("/clip.mp4");
				ex.sendResponseHeaders(found ? 200 : 404, found ? video.length : -1);
				OutputStream out = ex.getResponseBody();
				if (found) {
					out.write(video);
				}
				out.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			File file = new File(folder.getRoot(), "clip.mp4");
			AsyncFileLoader loader = new AsyncFileLoader(base + "/clip.mp4", file);
			loader.execute();
			waitFor(loader);
			assertArrayEquals(video, Files.readAllBytes(file.toPath()));
			assertEquals(100, loader.getLoadedBytePercent());

			File missing = new File(folder.getRoot(), "gone.mp4");
			AsyncFileLoader failed = new AsyncFileLoader(base + "/gone.mp4", missing);
			failed.execute();
			waitFor(failed);
			assertFalse(missing.exists());
		} finally {
			server.stop(0);
		}
	}

	/** Nearby campaigns: a position only when a provider is on, and then the last fix. */
	@Test
	public void gpsTrackerGivesTheLastFixOfAProviderThatIsOn() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(new GPSTracker(context).canGetLocation());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(13.7563);
		fix.setLongitude(100.5018);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		GPSTracker gps = new GPSTracker(context);
		assertTrue(gps.canGetLocation());
		assertEquals(13.7563, gps.getLatitude(), 1e-9);
		assertEquals(100.5018, gps.getLongitude(), 1e-9);
		gps.stopUsingGPS();
	}

	@Test
	public void noActiveNetworkMeansNoInternet() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(new ConnectionDetector(context).isConnectingToInternet());
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(new ConnectionDetector(context).isConnectingToInternet());
	}

	/** The library reads the locale LibUserLogin holds: "1054" is Thai, anything else English. */
	@Test
	public void libraryLanguageFollowsTheLocaleCopiedIntoLibUserLogin() {
		Context context = RuntimeEnvironment.getApplication();
		Locale before = Locale.getDefault();
		try {
			LibUserLogin.SetLocale(context, "1054");
			LanguageSetting.SetLanguage(context);
			assertEquals("th", context.getResources().getConfiguration().locale.getLanguage());
			LibUserLogin.SetLocale(context, "1033");
			LanguageSetting.SetLanguage(context);
			assertEquals("en", context.getResources().getConfiguration().locale.getLanguage());
			assertEquals("en", LanguageSetting.GetLocale(context).getLanguage());
		} finally {
			Locale.setDefault(before);
		}
	}

	private static void waitFor(AsyncFileLoader loader) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (loader.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(AsyncTask.Status.FINISHED, loader.getStatus());
	}
}
