package ic.buzzebeeslib.control.download;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads each enqueued request over HTTP on a pool of background threads and reports its steps
 * to every listener added.
 */
public class DownloadManager {

	private static final long PROGRESS_INTERVAL_MS = 200;

	private final ExecutorService mExecutor;
	private final CopyOnWriteArrayList<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();

	public static class Builder {
		private int mMaxThread = 1;

		/** The manager needs only the URL and the path of each request, so the context is not kept. */
		public Builder setContext(Context context) {
			return this;
		}

		public Builder setMaxThread(int maxThread) {
			mMaxThread = Math.max(1, maxThread);
			return this;
		}

		public DownloadManager build() {
			return new DownloadManager(mMaxThread);
		}
	}

	private DownloadManager(int maxThread) {
		mExecutor = Executors.newFixedThreadPool(maxThread, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "DownloadManager");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/** Adding a listener that is already there changes nothing. */
	public void addDownloadListener(DownloadListener listener) {
		mListeners.addIfAbsent(listener);
	}

	/** Starts or resumes the request, unless it is already queued, running or complete. */
	public void enqueue(final DownloadRequest request) {
		synchronized (request) {
			if (request.mQueued || DownloadRequest.STATUS_COMPLETE.equals(request.mStatus)) {
				return;
			}
			request.mQueued = true;
			request.mStop = false;
			request.mDeleted = false;
			request.mStatus = DownloadRequest.STATUS_WAIT;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(request);
			}
		});
	}

	/** Stops the request; what it received stays in its .tmp file for a later enqueue. */
	public void pause(DownloadRequest request) {
		request.mStop = true;
	}

	/**
	 * Stops the request without telling the listeners (the screen that asked is going away). The
	 * .tmp file stays, so a later download of the same file resumes from it.
	 */
	public void delete(DownloadRequest request) {
		request.mDeleted = true;
		request.mStop = true;
	}

	private void download(DownloadRequest request) {
		File tmp = new File(request.getDestUri() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		String end;
		try {
			tmp.getAbsoluteFile().getParentFile().mkdirs();
			long have = tmp.length();
			conn = (HttpURLConnection) new URL(request.getSrcUri()).openConnection();
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			in = conn.getInputStream();
			// A server that ignores the range sends the whole file again.
			out = new FileOutputStream(tmp, code == HttpURLConnection.HTTP_PARTIAL);
			request.mTotalSize = conn.getContentLength();
			request.mDownloadSize = 0;
			request.mStatus = DownloadRequest.STATUS_START;
			for (DownloadListener listener : mListeners) {
				listener.onStart(request);
			}
			byte[] buffer = new byte[8192];
			long lastReport = System.currentTimeMillis();
			int n;
			while (!request.mStop && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				request.mDownloadSize += n;
				if (System.currentTimeMillis() - lastReport >= PROGRESS_INTERVAL_MS) {
					lastReport = System.currentTimeMillis();
					for (DownloadListener listener : mListeners) {
						listener.onProgress(request);
					}
				}
			}
			out.close();
			if (request.mStop) {
				end = DownloadRequest.STATUS_PAUSE;
			} else {
				File dest = new File(request.getDestUri());
				dest.delete();
				if (!tmp.renameTo(dest)) {
					throw new IOException("cannot move " + tmp + " to " + dest);
				}
				end = DownloadRequest.STATUS_COMPLETE;
			}
		} catch (IOException e) {
			end = DownloadRequest.STATUS_ERROR;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		request.mStatus = end;
		request.mQueued = false;
		if (request.mDeleted) {
			return;
		}
		for (DownloadListener listener : mListeners) {
			if (end == DownloadRequest.STATUS_PAUSE) {
				listener.onPause(request);
			} else if (end == DownloadRequest.STATUS_ERROR) {
				listener.onError(request);
			} else {
				listener.onComplete(request);
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
