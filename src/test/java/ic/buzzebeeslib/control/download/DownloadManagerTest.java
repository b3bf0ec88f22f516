package ic.buzzebeeslib.control.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The manager fetches a URL from a server on 127.0.0.1 into the request's file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled with (byte)(i*7), so the bytes vary by position and a chunk written at the wrong
	 * offset fails the array comparison.
	 */
	private final byte[] body = new byte[100000];
	private HttpServer server;
	private String base;
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * The last Range header the server saw, or null if the request sent none.
	 */
	private String rangeAsked;

	@Before
	public void startServer() throws IOException {
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 7);
		}
		// Port 0 lets the OS pick a free port; base is built from the port chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file.jpg", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				rangeAsked = exchange.getRequestHeaders().getFirst("Range");
				// All non-digits are stripped, so "bytes=40000-" gives 40000.
				int from = rangeAsked == null ? 0 : Integer.parseInt(rangeAsked.replaceAll("\\D", ""));
				// Answers 200 with the whole body or 206 with the bytes from 'from' on; the
				// declared length matches what is written.
				exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
				OutputStream out = exchange.getResponseBody();
				out.write(body, from, body.length - from);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private DownloadManager manager() {
		DownloadManager manager = new DownloadManager.Builder().setContext(RuntimeEnvironment.getApplication()).setMaxThread(3).build();
		DownloadListener listener = new DownloadListener() {
			public void onStart(DownloadRequest request) { events.add("start"); }
			public void onProgress(DownloadRequest request) { }
			public void onPause(DownloadRequest request) { events.add("pause"); }
			public void onError(DownloadRequest request) { events.add("error"); }
			public void onComplete(DownloadRequest request) { events.add("complete"); }
		};
		// The screens add their listener again with every download; it is still told once.
		manager.addDownloadListener(listener);
		manager.addDownloadListener(listener);
		return manager;
	}

	@Test
	public void downloadWritesTheFileAndReportsCompletionOnce() throws Exception {
		File dest = new File(folder.getRoot(), "FAQ/refund-form.jpg");
		DownloadRequest request = new DownloadRequest(base + "/file.jpg", dest.getAbsolutePath());
		manager().enqueue(request);

		// poll returns null after its timeout, so a missing event fails as a mismatch rather than
		// hanging the test.
		assertEquals("start", events.poll(10, TimeUnit.SECONDS));
		assertEquals("complete", events.poll(10, TimeUnit.SECONDS));
		// No third event within 300 ms: the listener that was added twice is told only once.
		assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
		assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
		assertEquals("status_complete", request.getDownloadStatus());
		assertEquals(body.length, request.getDownloadSize());
		// The .tmp file is gone once the download completes under its final name.
		assertFalse(new File(dest + ".tmp").exists());
	}

	@Test
	public void downloadResumesFromWhatTheTmpFileHolds() throws Exception {
		File dest = new File(folder.getRoot(), "AdVideo/ad.mp4");
		dest.getParentFile().mkdirs();
		FileOutputStream tmp = new FileOutputStream(dest + ".tmp");
		tmp.write(body, 0, 40000);
		tmp.close();
		DownloadRequest request = new DownloadRequest(base + "/file.jpg", dest.getAbsolutePath());
		manager().enqueue(request);

		assertEquals("start", events.poll(10, TimeUnit.SECONDS));
		assertEquals("complete", events.poll(10, TimeUnit.SECONDS));
		// The 40000 bytes already held are skipped by asking for the rest, so this run fetches
		// 100000 - 40000 = 60000.
		assertEquals("bytes=40000-", rangeAsked);
		// The sizes count this run only; the screen adds the .tmp length for its percentage.
		assertEquals(60000, request.getTotalSize());
		assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
	}

	@Test
	public void failedDownloadReportsErrorAndWritesNoFile() throws Exception {
		File dest = new File(folder.getRoot(), "missing.jpg");
		// The server maps no context for /missing.jpg, so the JDK server answers 404.
		DownloadRequest request = new DownloadRequest(base + "/missing.jpg", dest.getAbsolutePath());
		manager().enqueue(request);

		assertEquals("error", events.poll(10, TimeUnit.SECONDS));
		assertEquals("status_error", request.getDownloadStatus());
		// Nothing is left at dest after the error.
		assertFalse(dest.exists());
	}
}
