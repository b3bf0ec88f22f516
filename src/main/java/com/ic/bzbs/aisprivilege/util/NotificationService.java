/*
 * A short-lived started service that posts one status-bar notification and then stops. Each start
 * request goes through handleIntent, which takes a partial wake lock and quits at once if
 * background data is disabled; otherwise it runs PollTask. PollTask does no background work. When
 * it completes, it builds the notification, picks the detail activity by screen size and calls
 * stopSelf, after which onDestroy releases the wake lock.
 */
package com.ic.bzbs.aisprivilege.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.ic.bzbs.aisprivilege.Const;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceDetailAISActivity;
import com.ic.bzbs.aisprivilege.fragments.activity.MarketPlaceDetailNewAISActivity;

public class NotificationService extends Service {
	private PowerManager.WakeLock mWakeLock;
	private static String LOGCAT = "buzzebees.NotificationService";
	@Override
	public IBinder onBind(Intent intent) {
		
		Log.i(LOGCAT, "onBind");
		// Binding is not supported; the service is only started.
		return null;
	}
	
	private void handleIntent(Intent intent) {
		Log.i(LOGCAT, "handleIntent");
		// obtain the wake lock
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running, with the screen allowed to turn off, until
		// onDestroy releases it.
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Const.TAG);
		}
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}

		// check the global background data setting
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// When the system's background data setting is off, the service stops before posting
		// anything, and onDestroy then releases the lock.
		if (!cm.getBackgroundDataSetting()) {
			stopSelf();
			return;
		}

		// do the actual work, in a separate thread
		new PollTask().execute();
	}
		
	/**
	 * Sits alongside onStartCommand; both route into handleIntent.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(LOGCAT, "PollTask|onStart");		
		handleIntent(intent);
	}
	
	/**
	 * Posts a notification that opens the campaign detail screen, then stops the service.
	 */
	private class PollTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Returns at once without doing any work, so onPostExecute follows right away on the main
		 * thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Log.i(LOGCAT, "PollTask|doInBackground");
			
			int i = 2+3;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(LOGCAT, "PollTask|onPostExecute");	
			
			NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	        
			int icon = R.drawable.icon_noti;        // icon from resources
	        CharSequence contentTitle = "Your notification";  // expanded message title
	        CharSequence contentText = "Some data has arrived!";      // expanded message text

	        Intent notificationIntent = null;
	        PendingIntent contentIntent = null;
	        // Fixed notification id 1, so a later run replaces the earlier notification instead of
	        // adding a second one.
	        int SERVER_DATA_RECEIVED = 1;
	        
	        CharSequence tickerText = "Your notification from the service";          // ticker-text
	        long when = System.currentTimeMillis();         // notification time
	        Context context = getApplicationContext();      // application Context
	        
	        Notification notification = new Notification(icon, tickerText, when);
			
			// intent to be launched when the notification is selected
			if((NotificationService.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				notificationIntent = new Intent(context, MarketPlaceDetailAISActivity.class);						

				// Request code 0 with no flags, so if an equal PendingIntent already exists it is
				// returned unchanged.
				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				mNM.notify(SERVER_DATA_RECEIVED, notification);
				
			} 
			else if((NotificationService.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				notificationIntent = new Intent(context, MarketPlaceDetailAISActivity.class);						

				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				mNM.notify(SERVER_DATA_RECEIVED, notification);
			} 
			else if((NotificationService.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				notificationIntent = new Intent(context, MarketPlaceDetailNewAISActivity.class);									

				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				mNM.notify(SERVER_DATA_RECEIVED, notification);
			} 
			else if((NotificationService.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				notificationIntent = new Intent(context, MarketPlaceDetailNewAISActivity.class);									

				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				mNM.notify(SERVER_DATA_RECEIVED, notification);
			}
			
			// Runs after every branch, including when no size matched, so the service ends after a
			// single pass.
			NotificationService.this.stopSelf();
		}
				
	}
	
	/**
	 * START_NOT_STICKY: the service is not recreated if its process is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.i(LOGCAT, "PollTask|onStartCommand");
		handleIntent(intent);
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Releases the wake lock acquired in handleIntent.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(LOGCAT, "PollTask|onDestroy");
		mWakeLock.release();
	}

}
