package ic.buzzebeeslib.util.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import ic.buzzebeeslib.bean.InputItem;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Requests to the full URL given, each on a worker thread. The listener gets the status code and
 * the body (the error body for a 4xx/5xx answer) on the main thread. A request that gets no answer
 * reports its exception and then onComplete(-500, the exception's text). Form fields of RQ_POST
 * are sent url-encoded in the body, those of RQ_DELETE in the query string.
 * <p>
 * Screens call RQ_GET2_CANCEL as they close. It drops the GETs whose listener belongs to a screen
 * that is closing (the Activity or support Fragment the listener class is declared in), so that
 * their answers never reach it; the GETs of the other screens, and of services, go on.
 */
public class HttpCall {
	private static final int CODE_NO_RESPONSE = -500;
	private static final int TIMEOUT = 30000;

	private static final Handler gMainHandler = new Handler(Looper.getMainLooper());
	private static final ExecutorService gExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpCall");
			t.setDaemon(true);
			return t;
		}
	});
	/** GET requests not yet delivered. */
	private static final Set<Request> gPendingGets = new HashSet<Request>();

	public static void RQ_GET(String url, RQListener listener, Object state) {
		Request request = new Request("GET", url, null, listener, state);
		synchronized (gPendingGets) {
			gPendingGets.add(request);
		}
		gExecutor.execute(request);
	}

	public static void RQ_POST(String url, ArrayList<InputItem> params, RQListener listener, Object state) {
		gExecutor.execute(new Request("POST", url, encode(params), listener, state));
	}

	public static void RQ_DELETE(String url, ArrayList<InputItem> params, RQListener listener, Object state) {
		String query = encode(params);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		gExecutor.execute(new Request("DELETE", url, null, listener, state));
	}

	/** Cancels the pending GETs of closing screens: their connection is closed, their listener not called. */
	public static void RQ_GET2_CANCEL() {
		synchronized (gPendingGets) {
			Iterator<Request> it = gPendingGets.iterator();
			while (it.hasNext()) {
				Request request = it.next();
				if (isClosing(ownerOf(request.listener))) {
					request.cancel();
					it.remove();
				}
			}
		}
	}

	/** The object an inner or anonymous listener class was created in, followed out to its enclosing screen, if any. */
	static Object ownerOf(Object listener) {
		if (listener == null) return null;
		for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isSynthetic() && field.getName().startsWith("this$")) {
					try {
						field.setAccessible(true);
						Object owner = field.get(listener);
						Object outer = owner instanceof Activity || owner instanceof Fragment ? null : ownerOf(owner);
						return outer != null ? outer : owner;
					} catch (Exception e) {
						return null;
					}
				}
			}
		}
		return null;
	}

	/** Whether the owner of a listener is a screen that is closing. */
	static boolean isClosing(Object owner) {
		if (owner instanceof Activity) {
			return ((Activity) owner).isFinishing();
		}
		if (owner instanceof Fragment) {
			Fragment fragment = (Fragment) owner;
			return fragment.isRemoving() || fragment.getActivity() == null || fragment.getActivity().isFinishing();
		}
		return false;
	}

	private static String encode(ArrayList<InputItem> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (InputItem item : params) {
				if (sb.length() > 0) sb.append('&');
				try {
					sb.append(URLEncoder.encode(item.key, "UTF-8")).append('=').append(URLEncoder.encode(item.value, "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return sb.toString();
	}

	private static class Request implements Runnable {
		private final String method, url, body;
		private final RQListener listener;
		private final Object state;
		private volatile boolean cancelled = false;
		private volatile HttpURLConnection conn;

		Request(String method, String url, String body, RQListener listener, Object state) {
			this.method = method;
			this.url = url;
			this.body = body;
			this.listener = listener;
			this.state = state;
		}

		void cancel() {
			cancelled = true;
			HttpURLConnection c = conn;
			if (c != null) c.disconnect();
		}

		public void run() {
			int code;
			String text;
			Exception error = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod(method);
				if (body != null) {
					byte[] bytes = body.getBytes("UTF-8");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(bytes.length);
					OutputStream out = conn.getOutputStream();
					out.write(bytes);
					out.close();
				}
				code = conn.getResponseCode();
				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				text = in == null ? "" : read(in);
			} catch (Exception e) {
				error = e;
				code = CODE_NO_RESPONSE;
				text = e.toString();
			} finally {
				if (conn != null) conn.disconnect();
			}
			deliver(code, text, error);
		}

		private void deliver(final int code, final String text, final Exception error) {
			gMainHandler.post(new Runnable() {
				public void run() {
					synchronized (gPendingGets) {
						gPendingGets.remove(Request.this);
					}
					if (cancelled || listener == null) return;
					if (error instanceof MalformedURLException) {
						listener.onMalformedURLException((MalformedURLException) error, state);
					} else if (error instanceof FileNotFoundException) {
						listener.onFileNotFoundException((FileNotFoundException) error, state);
					} else if (error instanceof IOException) {
						listener.onIOException((IOException) error, state);
					}
					listener.onComplete(code, text, state);
				}
			});
		}

		private static String read(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		}
	}
}
