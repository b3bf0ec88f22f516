/*
 * A started service that runs push registration through PushNotiUtil.registerGCM each time it is
 * started. It cannot be bound, and it shows a toast when it is destroyed.
 */
package com.ic.bzbs.aisprivilege.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.ic.bzbs.aisprivilege.util.PushNotiUtil;

import ic.buzzebeeslib.util.LogUtil;

public class GCMStarterService extends Service {
	private static final String TAG = "GCMStarterService";
	
	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.LogD(TAG, "onStart");	
		PushNotiUtil.registerGCM(getApplicationContext());
	}
	@Override 
    public IBinder onBind(Intent intent) { 
            // Returning null means no client can bind, so the service is only ever started.
            return null; 
    }


    @Override 
    public void onDestroy() { 
    	LogUtil.LogD(TAG, "onDestroy");	
            Toast.makeText(this, "GCM Service stopped", Toast.LENGTH_LONG).show(); 
    }
}
