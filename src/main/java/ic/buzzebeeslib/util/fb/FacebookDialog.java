package ic.buzzebeeslib.util.fb;

import android.os.Bundle;

/** A Facebook web dialog; a DialogListener hears how it ended. */
public class FacebookDialog {

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
