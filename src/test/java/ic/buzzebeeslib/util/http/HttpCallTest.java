/*
 * Tests HttpCall and BuzzbeesRestClient against an HttpServer on a random local port with three
 * paths: /echo returns what it got, /missing a 404 JSON error, /slow answers after a second. Each
 * test starts requests, then pumps the main Looper in await or settle, since answers reach
 * listeners through the main thread. Result records each callback; Screen supplies listeners whose
 * enclosing instance is an Activity, so cancelling a closing screen's calls can be checked.
 */
package ic.buzzebeeslib.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ic.buzzebeeslib.bean.InputItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HttpCall and BuzzbeesRestClient against a small server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpCallTest {
	private HttpServer server;
	private String base;
	/**
	 * Counted down when /slow is entered, so a test knows a request is in flight before closing
	 * its screen.
	 */
	private final CountDownLatch slowRequestArrived = new CountDownLatch(1);

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// echoes the method, the query and the decoded form body
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The form body is decoded as a whole, so the echo shows field values as they were
				// before encoding.
				String body = URLDecoder.decode(read(ex.getRequestBody()), "UTF-8");
				// Reply is method, query and body joined by spaces; a URL with no query echoes the
				// word null there.
				reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + body);
			}
		});
		server.createContext("/missing", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				reply(ex, 404, "{\"error\":{\"message\":\"no such campaign\"}}");
			}
		});
		server.createContext("/slow", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				slowRequestArrived.countDown();
				try {
					// A one-second delay, long enough for a screen to close while the answer is
					// pending.
					Thread.sleep(1000);
				} catch (InterruptedException ignore) {
				}
				reply(ex, 200, "late");
			}
		});
		// A thread pool lets /echo answer while /slow sleeps; the default executor runs exchanges
		// one at a time on the server's own thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getAndFormPostHandTheCodeAndBodyToTheListenerOnTheMainThread() {
		Result get = new Result();
		HttpCall.RQ_GET(base + "/echo?token=abc", get, "state1");
		await(get);
		assertEquals(200, get.code);
		// A GET carries no body, so the echo ends in a space.
		assertEquals("GET token=abc ", get.text);
		assertEquals("state1", get.state);
		assertTrue(get.onMainThread);

		ArrayList<InputItem> fields = new ArrayList<InputItem>();
		// Non-ASCII text and an ampersand must survive form encoding; a null value is sent as an
		// empty field, giving empty=.
		fields.add(new InputItem("message", "สวัสดี & hello"));
		fields.add(new InputItem("empty", null));
		Result post = new Result();
		HttpCall.RQ_POST(base + "/echo?token=abc", fields, post, null);
		await(post);
		assertEquals(200, post.code);
		assertEquals("POST token=abc message=สวัสดี & hello&empty=", post.text);
	}

	@Test
	public void anErrorAnswerKeepsItsCodeAndBodyAndNoAnswerIsMinus500() throws IOException {
		Result missing = new Result();
		// A 404 reaches onComplete with code and body intact, and onIOException is not called.
		HttpCall.RQ_DELETE(base + "/missing", null, missing, null);
		await(missing);
		assertEquals(404, missing.code);
		assertEquals("{\"error\":{\"message\":\"no such campaign\"}}", missing.text);
		assertNull(missing.exception);

		// Binding port 0 and then closing it gives a port nothing listens on, so the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		Result refused = new Result();
		HttpCall.RQ_GET("http://127.0.0.1:" + closedPort + "/echo", refused, null);
		await(refused);
		// With no answer the code is -500, and onIOException also gets the exception besides that
		// one onComplete.
		assertEquals(-500, refused.code);
		assertTrue(refused.exception instanceof IOException);
	}

	@Test
	public void cancelDropsTheGetsOfAClosingScreenOnly() throws Exception {
		Screen closing = Robolectric.buildActivity(Screen.class).setup().get();
		Screen staying = Robolectric.buildActivity(Screen.class).setup().get();
		Result ofClosing = new Result();
		Result ofStaying = new Result();
		Result ofClosingsClick = new Result();
		HttpCall.RQ_GET(base + "/slow", closing.listener(ofClosing), null);
		// The first request must reach the server before the screen closes, so the cancel meets a
		// request in flight.
		assertTrue(slowRequestArrived.await(5, TimeUnit.SECONDS));
		HttpCall.RQ_GET(base + "/slow", closing.listenerMadeInAClick(ofClosingsClick), null);
		HttpCall.RQ_GET(base + "/echo", staying.listener(ofStaying), null);
		// Finishing, then RQ_GET2_CANCEL, must drop both of the closing screen's GETs while the
		// staying screen's echo is still answered.
		closing.finish();
		HttpCall.RQ_GET2_CANCEL();
		await(ofStaying);
		// 1.5 seconds of pumping covers /slow's one-second delay, so a late answer would be
		// caught.
		settle(1500);
		assertEquals(0, ofClosing.calls);
		assertEquals(0, ofClosingsClick.calls);
		assertEquals(200, ofStaying.code);
	}

	/** A screen whose listeners are inner classes, as the app's are. */
	public static class Screen extends Activity {
		/**
		 * An anonymous class in an instance method, so its enclosing instance is this Screen.
		 */
		HttpRQListener listener(final Result result) {
			return new HttpRQListener() {
				@Override
				public void onComplete(int response_code, String response_text, Object state) {
					result.onComplete(response_code, response_text, state);
				}
			};
		}

		/** A listener made inside a click handler, as many screens make theirs. */
		HttpRQListener listenerMadeInAClick(final Result result) {
			// Made inside an OnClickListener, this listener reaches the Screen only through that
			// listener's enclosing instance, two steps away.
			final HttpRQListener[] made = new HttpRQListener[1];
			new View.OnClickListener() {
				public void onClick(View v) {
					made[0] = new HttpRQListener() {
						@Override
						public void onComplete(int response_code, String response_text, Object state) {
							result.onComplete(response_code, response_text, state);
						}
					};
				}
			}.onClick(null);
			return made[0];
		}

		/**
		 * onFailure maps any failure to -500 with whatever body came back.
		 */
		AsyncHttpResponseHandler handler(final Result result) {
			return new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					result.onComplete(statusCode, content, null);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					result.onComplete(-500, content, null);
				}
			};
		}
	}

	@Test
	public void restClientPostsFormParamsReportsFailuresAndCancelsAClosingScreensRequests() throws Exception {
		RequestParams params = new RequestParams();
		params.put("locale", "1033");
		final Result ok = new Result();
		BuzzbeesRestClient.post(base + "/echo?token=abc", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				ok.onComplete(statusCode, content, null);
			}
		});
		await(ok);
		assertEquals(200, ok.code);
		// RequestParams go as a form body on POST, beside the query in the URL.
		assertEquals("POST token=abc locale=1033", ok.text);

		final Result failed = new Result();
		BuzzbeesRestClient.get(base + "/missing", null, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				failed.onComplete(-500, content, null);
			}
		});
		await(failed);
		// A 404 goes to onFailure with the error body as content.
		assertEquals("{\"error\":{\"message\":\"no such campaign\"}}", failed.text);

		// a closing screen's request is cancelled, another screen's is answered
		Screen closing = Robolectric.buildActivity(Screen.class).setup().get();
		Screen staying = Robolectric.buildActivity(Screen.class).setup().get();
		Result ofClosing = new Result();
		Result ofStaying = new Result();
		BuzzbeesRestClient.get(base + "/slow", null, closing.handler(ofClosing));
		BuzzbeesRestClient.get(base + "/echo", null, staying.handler(ofStaying));
		closing.finish();
		// Cancels by the application context with interruption allowed; only the closing screen's
		// handler is checked to stay silent.
		BuzzbeesRestClient.cancelRequests(closing.getApplicationContext(), true);
		await(ofStaying);
		settle(1500);
		assertEquals(0, ofClosing.calls);
	}

	@Test
	public void anAnswerQueuedOnTheMainThreadStillReachesItsHandlerAfterAGarbageCollection() throws Exception {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		Result first = new Result();
		BuzzbeesRestClient.get(base + "/echo", null, screen.handler(first));
		// Spins until the first answer has been posted to the main Looper, then waits a little
		// more so it is surely queued there.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		Thread.sleep(300);
		// the next request lets go of the finished one while its answer still waits
		BuzzbeesRestClient.get(base + "/echo", null, screen.handler(new Result()));
		System.gc();
		await(first);
	}

	/** Lets the main thread run for a while, for answers that should not come. */
	private static void settle(long millis) throws InterruptedException {
		// Pumps the main Looper every 20 ms until the time is up, never stopping early.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void await(Result result) {
		// Polls for up to 10 seconds, running posted main-thread work every 10 ms; the closing
		// check demands exactly one callback, so a timeout fails it.
		long end = System.currentTimeMillis() + 10000;
		while (result.calls == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertEquals("callbacks", 1, result.calls);
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void reply(HttpExchange ex, int code, String text) throws IOException {
		// Content length counts UTF-8 bytes rather than characters, so multi-byte text is sent
		// whole.
		byte[] bytes = text.getBytes("UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static class Result extends HttpRQListener {
		/**
		 * volatile so values written on another thread are seen by await's polling loop.
		 */
		volatile int calls, code;
		volatile String text;
		Object state;
		Exception exception;
		boolean onMainThread;

		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			code = response_code;
			text = response_text;
			this.state = state;
			// Recorded so a test can check that the callback ran on the main thread.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			calls++;
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// Only kept here; onComplete is still called separately for the same failure.
			exception = e;
		}
	}
}
