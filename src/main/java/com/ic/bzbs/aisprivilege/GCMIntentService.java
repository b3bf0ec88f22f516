/*
 * Receives Google Cloud Messaging pushes and turns each message's extras into a MessageGCM. Unless
 * the same object was already stored, it records the message, tells registered in-process
 * listeners and may post a system notification whose tap opens an activity chosen by the message
 * type. State lives in UserLogin: the login token gates all handling, the stored notification list
 * is both history and the duplicate check, and an unread counter rises per message. Campaign and
 * ads messages without an agency first fetch the campaign over HTTP, and GetCampaignListener
 * finishes them through processNotiCampaign. Listeners sit in a static list shared by all
 * instances and are reached through onGCMMessage.
 */
package com.ic.bzbs.aisprivilege;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMBaseIntentService;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import com.ic.bzbs.aisprivilege.activity.MessageDialogActivity;
import com.ic.bzbs.aisprivilege.activity.WebViewNotificationActivity;
import com.ic.bzbs.aisprivilege.util.PushNotiUtil;

import ic.buzzebeeslib.activity.CampaignDetailAdActivity;
import ic.buzzebeeslib.activity.MarketPlaceDetail2Activity;
import ic.buzzebeeslib.activity.MarketReviewOfReviewActivity;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.MessageGCM;
import ic.buzzebeeslib.fragment.MarketPlaceList3Activity;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.http.HttpRQListener;

import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

// *** GCM ***
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Wall-clock millis of the last notification that got a sound, shared by every message in the
	 * process; -1 lets the first one always ring, since any current time exceeds 59999.
	 */
	private static long gLastTimePlaySound = -1;
	/**
	 * Implemented by in-process code that wants each stored push as it arrives; called from
	 * onGCMMessage.
	 */
	public interface GCMMessageListener {
		public void onGCMMessage(MessageGCM messageGCM);
	}
	/**
	 * Static registry: listeners stay registered until removed or cleared. Access is synchronized
	 * on the class, and onGCMMessage iterates a copy.
	 */
	private static LinkedList<GCMMessageListener> mGCMMessageListeners=new LinkedList<GCMMessageListener>();
	
	public GCMIntentService() {
		// AppSetting.NOTIFICATION_ID is handed to the base class as the GCM sender id used for
		// registration.
		super(AppSetting.NOTIFICATION_ID);
		LogUtil.LogI("GCM", "APP_NOTIFICATION_ID="+AppSetting.NOTIFICATION_ID);
	}
	
	@Override
	protected void onRegistered(Context ctxt, String regId) {
		LogUtil.LogD("GCM", "onRegistered: " + regId);
		// The registration id is stored before callUpdateDeviceNoti runs, so the stored value is
		// already the new one during that call.
		UserLogin.SetGCM_ID(ctxt, regId);
		PushNotiUtil.callUpdateDeviceNoti(ctxt);
	}

	@Override
	protected void onUnregistered(Context ctxt, String regId) {
		LogUtil.LogD("GCM", "onUnregistered: " + regId);
	}

	@Override
	protected void onMessage(Context ctxt, Intent message) {
		try{
			String strToken = UserLogin.GetTokenBuzzeBees(ctxt);
			// No stored token means no logged-in user, so the push is dropped without being
			// counted or stored.
			if(strToken == null || strToken.equals("")) return;

			LogUtil.LogD("GCM", "onMessage");
			Bundle extras = message.getExtras();
			MessageGCM messageGCM = new MessageGCM();
			// Only the eight known keys are copied and the others are ignored; getString yields
			// null for a value that is not a string.
			for(String key:extras.keySet()) {
				if(key==null) continue;
				String value = extras.getString(key);
				LogUtil.LogD("GCM", String.format("  onMessage: %s=%s", key,value));
				if(key.equals("collapse_key")) {
					messageGCM.collapse_key=value;
				} else if(key.equals("from")) {
					messageGCM.from=value;
				} else if(key.equals("type")) {
					messageGCM.type=value;
				} else if(key.equals("alert")) {
					messageGCM.alert=value;
				} else if(key.equals("object_id")) {
					messageGCM.object_id=value;
				} else if(key.equals("subject")) {
					messageGCM.subject=value;
				}else if(key.equals("agency_id")) {
					messageGCM.agency_id=value;
				} else if(key.equals("url")) {
					messageGCM.url=value;
				}
			}
			
			//Check noti same?
			String oldNoti = UserLogin.GetNotificationList(ctxt.getApplicationContext());
			// A message is skipped as a duplicate when the stored list text already holds
			// "object_id=<id>"; for id 123 it must contain "object_id=123". Category pushes are
			// never treated as duplicates, and an empty object_id skips the check.
			boolean isSameNoti=false;
			if(!messageGCM.object_id.equals("")) {
				if(messageGCM.type.equals("cat")) {
					isSameNoti=false;
				} else {
					if(oldNoti.indexOf("object_id="+messageGCM.object_id) > 0) {
						isSameNoti=true;
					}
				}
			} 
			if(!isSameNoti) {
				// For campaigns a non-empty subject replaces the app name as the notification
				// title.
				String applicationName = ctxt.getString(R.string.app_name);
				if(messageGCM.type.equals("campaign")) {
					if(messageGCM.subject!=null && !messageGCM.subject.equals("")) {
						applicationName = messageGCM.subject;
					}
				}
				// The low 32 bits of the clock give the PendingIntent a request code that differs
				// between messages.
				int intRequestCode = (int)System.currentTimeMillis();
				if(messageGCM.type.equals("campaign") || messageGCM.type.equals("ads")) {
					// Both the campaign and ads paths end in processNotiCampaign; without an
					// agency id the target activity can't be chosen yet, so the campaign is
					// fetched and the listener carries the request code, message and title over to
					// the callback.
					if(messageGCM.agency_id==null || messageGCM.agency_id.equals("")) {
						// Agency unknown: load the campaign first
						String url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + messageGCM.object_id;
						LogUtil.LogI("GCM", "url="+url);
						// Captured here so the listener can report the load time to analytics.
						long startTime = new Date().getTime();
						HttpCall.RQ_GET(url, new GetCampaignListener(ctxt,intRequestCode,messageGCM,applicationName,startTime), null);
					} else {
						processNotiCampaign(ctxt, intRequestCode, messageGCM, applicationName, messageGCM.object_id, messageGCM.agency_id);
					}
				} else if(messageGCM.type.equals("badge")) {
					// Every non-duplicate type does the same three steps before any notification:
					// raise the unread count, append the message text to the stored list (which
					// the duplicate check above reads on later pushes), then tell listeners. These
					// run even when the user has turned notifications off.
					UserLogin.SetNotificationUnReadCount(ctxt, UserLogin.GetNotificationUnReadCount(ctxt)+1);
					UserLogin.SetNotificationListAppend(ctxt, messageGCM.toString());
					onGCMMessage(messageGCM);
					
					if(UserLogin.GetIsNotificationOn(ctxt)) {
						Intent intent = new Intent(ctxt, MessageDialogActivity.class);
						// A unique action per intent keeps PendingIntents apart, since extras are
						// not part of PendingIntent matching and flag 0 would otherwise return an
						// earlier one with its old extras.
						intent.setAction("com.ic.bzbs.aisprivilege.service" + System.currentTimeMillis());
						intent.putExtra("messageGCM", messageGCM);
						PendingIntent activity = PendingIntent.getActivity(ctxt, intRequestCode, intent, 0);
						Notification notif = new Notification(R.drawable.icon_noti,
								applicationName, System.currentTimeMillis());
						notif.flags |= Notification.FLAG_AUTO_CANCEL;
						notif.setLatestEventInfo(ctxt, applicationName, messageGCM.alert, activity);
						// Play the sound at most once a minute
						Date date = new Date();
				        // With the last sound at 1,000,000 ms, a push at 1,030,000 ms stays silent
				        // because it is not past 1,060,000; one at 1,070,000 rings and becomes the
				        // new mark.
				        if (date.getTime() > gLastTimePlaySound + 60000) {
				        	 Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				        	 notif.sound=sound;
				        	 gLastTimePlaySound = date.getTime();
				        }
						NotificationManager notifyManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
						// A fresh id per notification keeps each push as its own entry instead of
						// replacing an earlier one.
						int intNumberNotification = (int) System.currentTimeMillis();
						notifyManager.notify(intNumberNotification, notif);
					}
				} else if(messageGCM.type.equals("comment")) {
					UserLogin.SetNotificationUnReadCount(ctxt, UserLogin.GetNotificationUnReadCount(ctxt)+1);
					UserLogin.SetNotificationListAppend(ctxt, messageGCM.toString());
					onGCMMessage(messageGCM);
					
					if(UserLogin.GetIsNotificationOn(ctxt)) {
						Notification notif = new Notification(R.drawable.icon_noti,
								applicationName, System.currentTimeMillis());
						notif.flags |= Notification.FLAG_AUTO_CANCEL;
						
						// The part of object_id before "|" is the BuzzKey
						int index = messageGCM.object_id.indexOf("|");
						if(index>-1) {
							String BuzzKey = messageGCM.object_id.substring(0,index);
							// Called before launching an activity from the ic.buzzebeeslib
							// package, as is done in each such branch.
							AppSetting.InitialLibBuzzebeesConfig(ctxt);
							if(messageGCM.object_id.indexOf("f-")>=0) {
								Intent intent = new Intent(ctxt, MarketReviewOfReviewActivity.class);
								intent.setAction("com.ic.bzbs.aisprivilege.service" + System.currentTimeMillis());
								intent.putExtra("BuzzKey", BuzzKey);
								intent.putExtra("messageGCM", messageGCM);
								PendingIntent activity = PendingIntent.getActivity(ctxt, intRequestCode, intent, 0);
								notif.setLatestEventInfo(ctxt, applicationName, messageGCM.alert, activity);
							} else {
								Intent intent = new Intent(ctxt, MarketReviewOfReviewActivity.class);
								intent.setAction("com.ic.bzbs.aisprivilege.service" + System.currentTimeMillis());
								intent.putExtra("BuzzKey", BuzzKey);
								intent.putExtra("messageGCM", messageGCM);
								PendingIntent activity = PendingIntent.getActivity(ctxt, intRequestCode, intent, 0);
								notif.setLatestEventInfo(ctxt, applicationName, messageGCM.alert, activity);
							}
						} else {
							Intent intent = new Intent(ctxt, MessageDialogActivity.class);
							intent.setAction("com.ic.bzbs.aisprivilege.service" + System.currentTimeMillis());
							intent.putExtra("messageGCM", messageGCM);
							PendingIntent activity = PendingIntent.getActivity(ctxt, intRequestCode, intent, 0);
							notif.setLatestEventInfo(ctxt, applicationName, messageGCM.alert, activity);
						}
						
						Date date = new Date();
				        if (date.getTime() > gLastTimePlaySound + 60000) {
				        	 Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				        	 notif.sound=sound;
				        	 gLastTimePlaySound = date.getTime();
				        }
						NotificationManager notifyManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
						int intNumberNotification = (int) System.currentTimeMillis();
						notifyManager.notify(intNumberNotification, notif);
					}
				} else if(messageGCM.type.equals("link")) {
					UserLogin.SetNotificationUnReadCount(ctxt, UserLogin.GetNotificationUnReadCount(ctxt)+1);
					UserLogin.SetNotificationListAppend(ctxt, messageGCM.toString());
					onGCMMessage(messageGCM);
					
					if(UserLogin.GetIsNotificationOn(ctxt)) {
						//Web browser
						Intent intent = new Intent(ctxt, WebViewNotificationActivity.class);
						intent.setAction("com.ic.bzbs.aisprivilege.service" + System.currentTimeMillis());
						intent.putExtra("url", messageGCM.url);
						intent.putExtra("message", messageGCM.alert);
						intent.putExtra("isNoti", true);
						PendingIntent activity = PendingIntent.getActivity(ctxt, intRequestCode, intent, 0);
						Notification notif = new Notification(R.drawable.icon_noti,
								applicationName, System.currentTimeMillis());
						notif.flags |= Notification.FLAG_AUTO_CANCEL;
						notif.setLatestEventInfo(ctxt, applicationName, messageGCM.alert, activity);
						
						Date date = new Date();
				        if (date.getTime() > gLastTimePlaySound + 60000) {
				        	 Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				        	 notif.sound=sound;
				        	 gLastTimePlaySound = date.getTime();
				        }
						NotificationManager notifyManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
						int intNumberNotification = (int) System.currentTimeMillis();
						notifyManager.notify(intNumberNotification, notif);
					}
				} else if(messageGCM.type.equals("cat")) {
					UserLogin.SetNotificationUnReadCount(ctxt, UserLogin.GetNotificationUnReadCount(ctxt)+1);
					UserLogin.SetNotificationListAppend(ctxt, messageGCM.toString());
					onGCMMessage(messageGCM);
					
					if(UserLogin.GetIsNotificationOn(ctxt)) {
						
						// Only categories of other agencies than the sponsor get a notification
						boolean catAIS=true;
						if(messageGCM.agency_id==null || messageGCM.agency_id.equals("")) {
							catAIS=true;
						}else if(messageGCM.agency_id.equals(AppSetting.SPONSOR_ID)) {
							catAIS=true;
						} else {
							catAIS=false;
						}
						
						if(!catAIS) {
							AppSetting.InitialLibBuzzebeesConfig(ctxt);
							Intent intent = new Intent(ctxt, MarketPlaceList3Activity.class);
							intent.setAction("com.ic.bzbs.aisprivilege.service" + System.currentTimeMillis());
							// For this type object_id carries the category id.
							intent.putExtra("cat", messageGCM.object_id);
							intent.putExtra("isNoti", true);
							PendingIntent activity = PendingIntent.getActivity(ctxt, intRequestCode, intent, 0);
							Notification notif = new Notification(R.drawable.icon_noti,
									applicationName, System.currentTimeMillis());
							notif.flags |= Notification.FLAG_AUTO_CANCEL;
							notif.setLatestEventInfo(ctxt, applicationName, messageGCM.alert, activity);
							Date date = new Date();
					        if (date.getTime() > gLastTimePlaySound + 60000) {
					        	 Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					        	 notif.sound=sound;
					        	 gLastTimePlaySound = date.getTime();
					        }
							NotificationManager notifyManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
							int intNumberNotification = (int) System.currentTimeMillis();
							notifyManager.notify(intNumberNotification, notif);
						}
					}
				}  else {
					UserLogin.SetNotificationUnReadCount(ctxt, UserLogin.GetNotificationUnReadCount(ctxt)+1);
					UserLogin.SetNotificationListAppend(ctxt, messageGCM.toString());
					onGCMMessage(messageGCM);
					
					if(UserLogin.GetIsNotificationOn(ctxt)) {
						Intent intent = new Intent(ctxt, MessageDialogActivity.class);
						intent.setAction("com.ic.bzbs.aisprivilege.service" + System.currentTimeMillis());
						intent.putExtra("messageGCM", messageGCM);
						PendingIntent activity = PendingIntent.getActivity(ctxt, intRequestCode, intent, 0);
						Notification notif = new Notification(R.drawable.icon_noti,
								applicationName, System.currentTimeMillis());
						notif.flags |= Notification.FLAG_AUTO_CANCEL;
						notif.setLatestEventInfo(ctxt, applicationName, messageGCM.alert, activity);
						Date date = new Date();
				        if (date.getTime() > gLastTimePlaySound + 60000) {
				        	 Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				        	 notif.sound=sound;
				        	 gLastTimePlaySound = date.getTime();
				        }
						NotificationManager notifyManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
						int intNumberNotification = (int) System.currentTimeMillis();
						notifyManager.notify(intNumberNotification, notif);
					}
				}
			}

		}
		catch(Exception ex) {
			// Any exception while parsing or posting ends up here, so one bad push only logs and
			// the service keeps running; steps already done, such as raising the unread count,
			// stay done.
			LogUtil.LogE("GCM", "onMessage:Exception=" + ex.getMessage());
		}
	}
	/**
	 * Non-static inner class so that onComplete can call the service's processNotiCampaign; it
	 * holds everything onMessage had computed for this push.
	 */
	public class GetCampaignListener extends HttpRQListener {
		private Context ctxt;
		private int intRequestCode;
		private MessageGCM messageGCM;
		private String applicationName;
		private long gStartTime;
		
		public GetCampaignListener(Context ctxt, int intRequestCode,
				MessageGCM messageGCM, String applicationName,long startTime) {
			this.ctxt=ctxt;
			this.intRequestCode=intRequestCode;
			this.messageGCM=messageGCM;
			this.applicationName=applicationName;
			gStartTime=startTime;
		}

		@Override
		public void onComplete(int response_code, String response_text, Object state) {
			LogUtil.LogI("GCM", "response_code="+response_code+",response_text="+response_text);
			
			try {
				// Analytics timing: a request started at 1000 ms and answered at 1350 ms sends 350
				// ms labelled like "123:200"; any failure here is ignored so it can't stop the
				// notification.
				GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(ctxt);
		        Tracker mGaTracker = mGaInstance.getTracker(AppSetting.GA_TRACKING_ID);
		        long endTime = new Date().getTime();
		        long spentTime = endTime - gStartTime;
		        mGaTracker.sendTiming("campaign_gift_noti", spentTime, "load", messageGCM.object_id + ":" + response_code);
			} catch(Exception ex) {
				
			}
			
			// Any other response code, or a body that won't parse, drops the push silently:
			// nothing is counted, stored or shown.
			if(response_code==200) {
				try {
					JSONObject jsonRoot = new JSONObject(response_text);
					Campaign campaign = new Campaign(jsonRoot);
					
					// The fetched agency and category are written into the message before it is
					// stored, so the stored text and the listeners see them.
					messageGCM.agency_id = campaign.AgencyID;
					messageGCM.cp_cat_id = campaign.CategoryID;
					// The campaign's own ID, not object_id, is what the detail page receives.
					processNotiCampaign(ctxt, intRequestCode, messageGCM, applicationName, campaign.ID, campaign.AgencyID);
				}
				catch(Exception ex) {
					
				}
			}
		}
		
	}
	/**
	 * Finishes campaign and ads pushes with the same count, store and listener steps as onMessage,
	 * then a notification whose target depends on agency and type. Unlike the other types it never
	 * sets a sound, and it uses the alert as title with applicationName as text. agencyID must be
	 * non-null here.
	 */
	private void processNotiCampaign(Context ctxt,int intRequestCode,MessageGCM messageGCM,String applicationName,String campaignID,String agencyID) {
		UserLogin.SetNotificationUnReadCount(ctxt, UserLogin.GetNotificationUnReadCount(ctxt)+1);
		UserLogin.SetNotificationListAppend(ctxt, messageGCM.toString());
		onGCMMessage(messageGCM);
		
		if(UserLogin.GetIsNotificationOn(ctxt)) {
			Notification notif = new Notification(R.drawable.icon_noti,
					applicationName, System.currentTimeMillis());
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
			
			// Sponsor campaigns open the app's own detail page; other agencies open library pages,
			// with ads and other campaigns handled separately.
			if(agencyID.equals(AppSetting.SPONSOR_ID)) {
				Intent intent = new Intent(ctxt, CampaignDetailAISActivity.class);
				intent.setAction("com.ic.bzbs.aisprivilege.service" + System.currentTimeMillis());
				intent.putExtra("campaign_id", BBUtil.CTypeInteger(campaignID));
				intent.putExtra("from_noti", true);
				PendingIntent activity = PendingIntent.getActivity(ctxt, intRequestCode, intent, 0);
				notif.setLatestEventInfo(ctxt, messageGCM.alert, applicationName, activity);
			} else {
				AppSetting.InitialLibBuzzebeesConfig(ctxt);
				if(messageGCM.type.equals("ads")) {
					Intent intent = new Intent(ctxt, CampaignDetailAdActivity.class);
					intent.setAction("com.ic.bzbs.aisprivilege.service" + System.currentTimeMillis());
					intent.putExtra("campaign_id", BBUtil.CTypeInteger(campaignID));
					intent.putExtra("from_noti", true);
					PendingIntent activity = PendingIntent.getActivity(ctxt, intRequestCode, intent, 0);
					notif.setLatestEventInfo(ctxt, messageGCM.alert, applicationName, activity);
				} else {
					Intent intent = new Intent(ctxt, MarketPlaceDetail2Activity.class);
					intent.setAction("com.ic.bzbs.aisprivilege.service" + System.currentTimeMillis());
					intent.putExtra("campaign_id", BBUtil.CTypeInteger(campaignID));
					intent.putExtra("from_noti", true);
					PendingIntent activity = PendingIntent.getActivity(ctxt, intRequestCode, intent, 0);
					notif.setLatestEventInfo(ctxt, messageGCM.alert, applicationName, activity);
				}
			}
			
			NotificationManager notifyManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
			int intNumberNotification = (int) System.currentTimeMillis();
			notifyManager.notify(intNumberNotification, notif);
		}
	}
	@Override
	protected void onError(Context ctxt, String errorMsg) {
		LogUtil.LogD("GCM", "onError: " + errorMsg);
	}

	@Override
	protected boolean onRecoverableError(Context ctxt, String errorMsg) {
		// log message
		LogUtil.LogD("GCM", "onRecoverableError: " + errorMsg);

		// Returning true lets the base class go on retrying after a recoverable error.
		return(true);
	}
	public static synchronized void addGCMMessageListener(GCMMessageListener listener) {
		mGCMMessageListeners.add(listener);
	}
	public static synchronized void removeGCMMessageListener(GCMMessageListener listener) {
		mGCMMessageListeners.remove(listener);
	}
	public static synchronized void clearGCMMessageListener() {
		mGCMMessageListeners.clear();
	}
	/**
	 * The list is copied under the class lock and listeners run outside it, so a listener may add
	 * or remove listeners during its callback without disturbing this loop or holding the lock.
	 * Callbacks run on the caller's thread.
	 */
	public static void onGCMMessage(MessageGCM messageGCM) {
		LinkedList<GCMMessageListener> listeners;
		synchronized (GCMIntentService.class) {
			listeners = new LinkedList<GCMMessageListener>(mGCMMessageListeners);
		}
		for(GCMMessageListener listener: listeners) {
			listener.onGCMMessage(messageGCM);
		}
	}
}
