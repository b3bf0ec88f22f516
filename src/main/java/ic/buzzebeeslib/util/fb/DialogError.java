package ic.buzzebeeslib.util.fb;

/** The error a Facebook dialog reports when its page cannot be loaded. */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
