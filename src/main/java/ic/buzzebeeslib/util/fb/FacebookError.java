package ic.buzzebeeslib.util.fb;

/** An error answered by Facebook to a dialog. */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
