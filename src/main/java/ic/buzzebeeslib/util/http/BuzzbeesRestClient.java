package ic.buzzebeeslib.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One shared android-async-http client for requests to full URLs. The handler gets
 * onSuccess(code, body) for a 2xx answer and onFailure(error, body) otherwise, on the thread that
 * made the request (the main thread for the screens). android-async-http 1.4.4 holds a handler only
 * weakly while its answer waits in the main thread's queue, so the handler is kept here until then.
 */
public class BuzzbeesRestClient {
	private static AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * Each request gets a context of its own over the client's: the connection a request runs
		 * on is kept in its context, and with one shared context a request could read another's
		 * connection after it was released ("Connection has been shut down").
		 */
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	/** Requests made, with their handler, until a later call finds them finished. */
	private static final Map<RequestHandle, AsyncHttpResponseHandler> gPending = new HashMap<RequestHandle, AsyncHttpResponseHandler>();
	private static final Handler gMainHandler = new Handler(Looper.getMainLooper());

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		track(client.get(url, params, responseHandler), responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		track(client.post(url, params, responseHandler), responseHandler);
	}

	public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
		track(client.delete(url, responseHandler), responseHandler);
	}

	/**
	 * Called by a screen as it closes: cancels the pending requests whose handler belongs to a
	 * closing screen (as HttpCall.RQ_GET2_CANCEL does), and those made with this context.
	 */
	public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
		synchronized (gPending) {
			removeFinished();
			Iterator<Map.Entry<RequestHandle, AsyncHttpResponseHandler>> it = gPending.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<RequestHandle, AsyncHttpResponseHandler> entry = it.next();
				if (HttpCall.isClosing(HttpCall.ownerOf(entry.getValue()))) {
					entry.getKey().cancel(mayInterruptIfRunning);
					it.remove();
				}
			}
		}
	}

	private static void track(RequestHandle handle, AsyncHttpResponseHandler responseHandler) {
		synchronized (gPending) {
			removeFinished();
			gPending.put(handle, responseHandler);
		}
	}

	/**
	 * Drops the finished requests. Their answers are already queued on the main thread, so their
	 * handlers are released by a task queued behind them.
	 */
	private static void removeFinished() {
		final List<AsyncHttpResponseHandler> finished = new ArrayList<AsyncHttpResponseHandler>();
		Iterator<Map.Entry<RequestHandle, AsyncHttpResponseHandler>> it = gPending.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<RequestHandle, AsyncHttpResponseHandler> entry = it.next();
			if (entry.getKey().isFinished()) {
				finished.add(entry.getValue());
				it.remove();
			}
		}
		if (!finished.isEmpty()) {
			gMainHandler.post(new Runnable() {
				public void run() {
					finished.clear();
				}
			});
		}
	}
}
