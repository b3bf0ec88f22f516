package ic.buzzebeeslib.control.download;

/**
 * One file to fetch: the URL and the path it is saved to. While it runs, the bytes go to the path
 * plus ".tmp", which becomes the file when the download completes; a paused or failed download
 * resumes from what the .tmp holds. The sizes count the bytes of the current run only.
 */
public class DownloadRequest {

	public static final String STATUS_WAIT = "status_wait";
	public static final String STATUS_START = "status_start";
	public static final String STATUS_PAUSE = "status_pause";
	public static final String STATUS_ERROR = "status_error";
	public static final String STATUS_COMPLETE = "status_complete";

	private final String mSrcUri;
	private final String mDestUri;
	volatile String mStatus = STATUS_WAIT;
	volatile long mDownloadSize;
	volatile long mTotalSize;
	volatile boolean mStop;
	volatile boolean mQueued;
	volatile boolean mDeleted;

	public DownloadRequest(String srcUri, String destUri) {
		mSrcUri = srcUri;
		mDestUri = destUri;
	}

	public String getSrcUri() {
		return mSrcUri;
	}

	public String getDestUri() {
		return mDestUri;
	}

	/** Bytes received in the current run. */
	public long getDownloadSize() {
		return mDownloadSize;
	}

	/** Bytes the server announced for the current run, or -1 when it gave no length. */
	public long getTotalSize() {
		return mTotalSize;
	}

	/** One of the STATUS_ values. */
	public String getDownloadStatus() {
		return mStatus;
	}
}
