package ic.buzzebeeslib.util;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import ic.buzzebeeslib.LibConst;

/** The shared runner of the library's Graph API posts (the queued posts of PostAsyncUtil). */
public class FacebookUtility {
	@SuppressWarnings("deprecation")
	public static AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(new Facebook(LibConst.APP_ID_FACEBOOK));
}
