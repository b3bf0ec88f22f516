package ic.buzzebeeslib.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file in the background. The screen polls getLoadedBytePercent for its
 * progress bar and getStatus for the end. A download that fails or is cancelled leaves no file,
 * so that a part file is never taken for a loaded one.
 */
public class AsyncFileLoader extends AsyncTask<Void, Integer, Boolean> {
	private final String mUrl;
	private final File mFile;
	private volatile int loadedBytePercent = 0;

	public AsyncFileLoader(String url, File file) {
		this.mUrl = url;
		this.mFile = file;
	}

	public int getLoadedBytePercent() {
		return loadedBytePercent;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mFile.delete();
				return false;
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(mFile);
			try {
				byte[] buffer = new byte[8192];
				long loaded = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (isCancelled()) {
						break;
					}
					out.write(buffer, 0, n);
					loaded += n;
					if (total > 0) {
						loadedBytePercent = (int) (loaded * 100 / total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (isCancelled()) {
				mFile.delete();
				return false;
			}
			loadedBytePercent = 100;
			return true;
		} catch (Exception e) {
			LogUtil.LogE("AsyncFileLoader", "" + e);
			if (mFile != null) {
				mFile.delete();
			}
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
