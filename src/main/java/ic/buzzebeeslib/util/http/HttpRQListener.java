/*
 * Gives request listeners default handlers for file-not-found, I/O and malformed-URL failures,
 * each logging the message under the "Facebook" tag and printing the stack trace; subclasses
 * supply the other RQListener callbacks.
 */
package ic.buzzebeeslib.util.http;

import ic.buzzebeeslib.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class HttpRQListener implements RQListener {
	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		LogUtil.LogE("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onIOException(IOException e, Object state) {
		LogUtil.LogE("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		LogUtil.LogE("Facebook", e.getMessage());
		e.printStackTrace();
	}
}
