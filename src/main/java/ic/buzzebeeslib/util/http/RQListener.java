package ic.buzzebeeslib.util.http;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Callbacks of a request made through HttpCall, all delivered on the main thread. onComplete gets
 * the HTTP status code and the body; a request that gets no answer first gets the exception
 * callback that matches its failure, then onComplete with the code -500.
 */
public interface RQListener {
	public void onComplete(int response_code, String response_text, Object state);

	public void onIOException(IOException e, Object state);

	public void onFileNotFoundException(FileNotFoundException e, Object state);

	public void onMalformedURLException(MalformedURLException e, Object state);
}
