package ic.buzzebeeslib.util;

import com.facebook.android.AsyncFacebookRunner;

/**
 * The base of the listeners of the library's Graph API posts (AsyncFacebookRunner.request); each
 * one answers all five callbacks itself.
 */
@SuppressWarnings("deprecation")
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
