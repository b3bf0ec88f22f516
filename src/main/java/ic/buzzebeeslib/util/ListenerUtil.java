/*
 * Callbacks around a Facebook feed dialog. When the dialog completes, the post id from its result
 * bundle is sent with the stored Facebook access token to the BuzzeBees facebook/dialog/feed
 * endpoint, and the HTTP result is only logged. Dialog errors are shown to the user as a long
 * toast posted through the supplied Handler. Each listener keeps the Context and Handler given at
 * construction; the Context is read for the stored tokens.
 */
package ic.buzzebeeslib.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.util.fb.DialogError;
import ic.buzzebeeslib.util.fb.FacebookDialog;
import ic.buzzebeeslib.util.fb.FacebookError;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ListenerUtil {

	private static final String LOGCAT = "ListenerUtil";
	
	/**
	 * Receives the result of the POST made in FacebookDialogListener.onComplete. Any code other
	 * than 200 is logged a second time as an error, and nothing else is done with the response.
	 */
	public static class SetDataToBuzzeBeesListener extends HttpRQListener {

		Context gActivityContext;
		Handler gHandler;

		public SetDataToBuzzeBeesListener(Context objActivityContext,Handler objHandler) {
			gActivityContext = objActivityContext;
			gHandler = objHandler;
		}

		public void onComplete(int response_code, String response_text,
				Object state) {

			LogUtil.LogI(LOGCAT,
					"(SetDataToBuzzeBeesListener|onComplete)response={" + response_code + "}:" + response_text);

			if (response_code != 200) {

				//Error

				LogUtil.LogI(
								LOGCAT,
								"error : response_code := " + response_code + " response_text := " + response_text);

			}
		}
	}
	
	/**
	 * Same logging as SetDataToBuzzeBeesListener, but in the AsyncHttpResponseHandler callback
	 * style.
	 */
	public static class SetDataToBuzzeBeesAsyncHttpResponseHandler extends
			AsyncHttpResponseHandler {

		Context gActivityContext;
		Handler gHandler;

		public SetDataToBuzzeBeesAsyncHttpResponseHandler(
				Context objActivityContext, Handler objHandler) {
			gActivityContext = objActivityContext;
			gHandler = objHandler;
		}

		@Override
		public void onSuccess(int response_code, String response_text) {

			LogUtil.LogI(LOGCAT,
					"(SetDataToBuzzeBeesAsyncHttpResponseHandler|onComplete)response={" + response_code + "}:" + response_text);

			if (response_code != 200) {

				//Error

				LogUtil.LogI(
							LOGCAT,
							"error : response_code := " + response_code + " response_text := " + response_text);

			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			error.printStackTrace();
			// Routes a failure through onSuccess with the code -500, so it takes the non-200
			// logging branch with the failure content as its text.
			this.onSuccess(-500, content);
		}
	}
	
	public static class FacebookDialogListener implements FacebookDialog.DialogListener {

		Context gActivityContext;
		Handler gHandler;

		public FacebookDialogListener(Context objActivityContext, Handler objHandler) {
			gActivityContext = objActivityContext;
			gHandler = objHandler;
		}

		public void onComplete(Bundle values) {
			
			LogUtil.LogI(LOGCAT,
					"(FacebookDialogListener|onComplete)values:" + values);
			
			String post_id ="";
			if (values != null) {
				// Any key containing "post_id" matches, and a later match overwrites an earlier
				// one. With several such keys, the last one met in the bundle's iteration order
				// wins.
				Set<String> keys = values.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String key = it.next();
					if (key != null	&& key.toString().contains("post_id")) {
						post_id = values.get(key).toString();
					}
				}
			}
			
			LogUtil.LogI(LOGCAT,"post_id:"	+ post_id);
			LogUtil.LogI(LOGCAT,"access_token:"+LibUserLogin.GetTokenFacebook(gActivityContext));
			
			// No request is made when no post id was found, for example when the bundle is null or
			// has no matching key.
			if(post_id!=null && !post_id.equals("")){
				
				//Call สำหรับการให้คะแนน
				
				ArrayList<InputItem> params = new ArrayList<InputItem>();
				params.add(new InputItem("post_id",post_id));
				params.add(new InputItem("access_token",LibUserLogin.GetTokenFacebook(gActivityContext)));

				// The BuzzeBees token goes in the query string, while the Facebook token travels
				// as a POST parameter next to the post id.
				String strUrl = LibConst.API_URL_BUZZEBEES + "api/facebook/dialog/feed?token=" + LibUserLogin.GetTokenBuzzeBees(gActivityContext);

				LogUtil.LogI(
									LOGCAT,
									"(call for point)post_id:" + post_id + "url:" + strUrl);

				HttpCall.RQ_POST(
								strUrl,
								params, new SetDataToBuzzeBeesListener(
										gActivityContext, gHandler), null);
				
			}
		}

		public void onFacebookError(FacebookError e) {
			LogUtil.LogI(LOGCAT,
					"(FacebookDialogListener|onFacebookError):" + e.toString());
			showToast(gActivityContext, gHandler, "error:" + e.toString());
		}

		public void onError(DialogError e) {
			LogUtil.LogI(LOGCAT,
					"(FacebookDialogListener|onError):" + e.toString());
			showToast(gActivityContext, gHandler, "error:" + e.toString());
		}

		public void onCancel() {

		}

	}
	
	//===========================Function===========================================================
	private static void showToast(final Context objActivityContext, Handler objHandler, final String msg) {

		// The Toast is built inside a Runnable posted to the Handler, so it runs on the thread
		// that Handler is bound to rather than on the caller's thread. A null Handler throws here.
		objHandler.post(new Runnable() {
			public void run() {

				Toast toast = Toast.makeText(objActivityContext, msg,
						Toast.LENGTH_LONG);
				toast.show();

			}
		});
	}


}
