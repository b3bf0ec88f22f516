/*
 * Receives a broadcast and starts GCMStarterService so that push registration runs. The intent's
 * action is never checked, so any broadcast delivered to this receiver starts the service.
 */
package com.ic.bzbs.aisprivilege.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ic.buzzebeeslib.util.LogUtil;

public class Autostart extends BroadcastReceiver  {


	@Override
	public void onReceive(Context context, Intent intent) {
        LogUtil.LogD("Autostart", "BOOT_COMPLETED broadcast received. Executing starter service.");
        
        Intent startServiceIntent = new Intent(context, GCMStarterService.class);
        context.startService(startServiceIntent);
	}
}
