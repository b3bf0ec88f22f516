/*
 * Keeps the device's push registration, and the server's record of it, in step. registerGCM starts
 * registration when the registrar holds no id, or else stores the existing id and reports it.
 * unRegisterGCM clears the id and reports an empty one. callUpdateDeviceNoti posts device details
 * only when the pair of app token and device id differs from the last pair the server accepted.
 * The listener saves that pair once the server returns a 2xx response.
 */
package com.ic.bzbs.aisprivilege.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.UserLogin;

import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.util.DeviceHelper;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class PushNotiUtil {
	
	public static void registerGCM(Context appContext) {
		Log.i("GCM", "Call registerGCM()");
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(appContext);
		
		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(appContext);

		// Check if regid already presents
		if (regId.length() == 0) {
			// Registration is not present, register now with GCM			
			GCMRegistrar.register(appContext, AppSetting.NOTIFICATION_ID);
		} else {
			// Device is already registered on GCM
			Log.d("GCM", "Existing registration: " + regId);
			// Only an id the registrar already holds is stored and sent to the server on this
			// path.
			UserLogin.SetGCM_ID(appContext, regId);
			callUpdateDeviceNoti(appContext);
		}
	} 
	
	
	public static void unRegisterGCM(Context appContext) {
		Log.i("GCM", "Call unRegisterGCM()");
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(appContext);
	
		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(appContext);

		// Unregister only if a registration id is present
		if (regId.length() != 0) {
			Log.d("GCM", "UnRegister from: " + regId);
			GCMRegistrar.unregister(appContext);
		}
		
		// The stored id is cleared even when nothing was registered, so the update below sends an
		// empty device token.
		UserLogin.SetGCM_ID(appContext, "");
		
		callUpdateDeviceNoti(appContext);
	}
	
	public static void callUpdateDeviceNoti(Context appContext) {

		// Without a nonempty app token nothing is sent. With one, the OS version, device token,
		// notification flag and Android ID go as form inputs.
		String strTokenBuzzeBees = UserLogin.GetTokenBuzzeBees(appContext);
		if (strTokenBuzzeBees != null && !strTokenBuzzeBees.equals("")) {
			// Token BuzzeBees.
			String strUrl = AppSetting.API_URL_BUZZEBEES + "api/auth/update_device?token=" + strTokenBuzzeBees;
			
		    ArrayList<InputItem> aoInputItem = new ArrayList<InputItem>();
		    
		    DeviceHelper objDeviceHelper = new DeviceHelper(appContext);
		    
		    String AndroidVersion = Build.VERSION.RELEASE;
		    
		    aoInputItem.add(new InputItem("os", "android " + AndroidVersion));
		    aoInputItem.add(new InputItem("device_token", UserLogin.GetGCM_ID(appContext)));
		    
		    if(UserLogin.GetIsNotificationOn(appContext)) {
		    	// The notification setting is sent as the literal text "true" or "false".
		    	aoInputItem.add(new InputItem("device_noti_enable", "true"));
		    }
		    else  {
		    	aoInputItem.add(new InputItem("device_noti_enable", "false"));
		    }
		    
		    String Android_id = objDeviceHelper.getAndroidID();
		    // The Android ID is sent under the mac_address key.
		    aoInputItem.add(new InputItem("mac_address", Android_id));
		    
		    LogUtil.LogI("GCM", "update_device=" + AppSetting.API_URL_BUZZEBEES + "api/auth/update_device");
		    for (int nInput = 0; nInput < aoInputItem.size(); nInput++) {
		    	InputItem obj = aoInputItem.get(nInput);
		    	LogUtil.LogI("GCM", "  key=" + obj.key + ", value=" + obj.value);
			}
			
			// The key covers only the app token and the device token, so changing just the
			// notification setting posts nothing. For example, "token=abc,device_token=" after
			// unregistering differs from a stored key that had an id, so it is posted.
			String strUpdateDevice = "token=" + strTokenBuzzeBees + ",device_token=" + UserLogin.GetGCM_ID(appContext);
			if(!strUpdateDevice.equals(UserLogin.GetLastUpdateDevice(appContext))) { // Post only when token or device token changed
				    GetUpdateDeviceListener objListener = new GetUpdateDeviceListener(appContext);
				    // The key is handed to the listener instead of being saved now, so it is
				    // stored only after the server accepts it.
				    objListener.gUpdateDevice = strUpdateDevice;
				    HttpCall.RQ_POST(strUrl, aoInputItem, objListener, null);
			}
		}
	}
	
	/**
	 * Saves the update key after a successful response; the outer class sets gUpdateDevice after
	 * construction.
	 */
	private static class GetUpdateDeviceListener extends HttpRQListener {
	    private Context gAppContext = null;
	    private String gUpdateDevice = null;

	    public GetUpdateDeviceListener(Context i_Context) {
	      gAppContext = i_Context;
	    }

	    @Override
	    public void onComplete(int i_ResponseCode, String i_Response, Object i_State) {
	      LogUtil.LogD("GCM", "(GetUpdateDeviceListener|onComplete)response={" + i_ResponseCode + "}:" + i_Response);
	      // For example, 200 or 204 saves the key, while 500 leaves the old one, so the next call
	      // posts again.
	      if (i_ResponseCode >= 200 && i_ResponseCode < 300 && gUpdateDevice != null) {
	        UserLogin.SetLastUpdateDevice(gAppContext, gUpdateDevice);
	      }
	    }

	    @Override
	    public void onFileNotFoundException(FileNotFoundException i_Exception, Object i_State) {
	      // Each error handler defers to the base class and then logs; none saves the key, so a
	      // later call retries.
	      super.onFileNotFoundException(i_Exception, i_State);

	      LogUtil.LogD("GCM", "(onFileNotFoundException|GetResumeListener):" + i_Exception.getMessage());
	    }

	    @Override
	    public void onIOException(IOException i_Exception, Object i_State) {
	      super.onIOException(i_Exception, i_State);

	      LogUtil.LogD("GCM", "(onIOException|GetResumeListener):" + i_Exception.getMessage());
	    }

	    @Override
	    public void onMalformedURLException(MalformedURLException i_Exception, Object i_State) {
	      super.onMalformedURLException(i_Exception, i_State);

	      LogUtil.LogD("GCM", "(onMalformedURLException|GetResumeListener):" + i_Exception.getMessage());
	    }
	  }
}
