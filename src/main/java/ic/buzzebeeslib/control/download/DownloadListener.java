package ic.buzzebeeslib.control.download;

/**
 * Receives the steps of each download of a DownloadManager. Calls come from the download's own
 * thread, so a listener moves view work to the main thread itself.
 */
public interface DownloadListener {
	public void onStart(DownloadRequest request);

	public void onProgress(DownloadRequest request);

	public void onPause(DownloadRequest request);

	public void onError(DownloadRequest request);

	public void onComplete(DownloadRequest request);
}
