/*
 * Helpers that read NDEF messages from an NFC intent, write a message to a tag, and carry out the
 * actions a scanned tag describes. Those actions are posting a Facebook status or feed share,
 * opening the campaign detail screen for redeeming, launching another app, or opening a URL. The
 * NFCTag bean carries each action's settings. Sharing is linked to redeeming: after a feed post,
 * the post id goes to the server and the campaign screen may open, depending on whether the tag
 * requires sharing before redeeming. Toasts raised from callbacks go through the caller's Handler.
 */
package com.ic.bzbs.aisprivilege.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.activity.CampaignDetailAISActivity;
import com.loopj.android.http.RequestParams;

import ic.buzzebeeslib.bean.NFCTag;
import ic.buzzebeeslib.util.ListenerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

public class NfcUtils {
	
	/**
	 * Logging tag; it holds the fully qualified class name.
	 */
	private static String TAG = NfcUtils.class.getName();
	
	/**
	 * Returns null for any action other than tag-discovered or NDEF-discovered. For those two
	 * actions it returns the messages from the intent extra. When that extra is absent, it returns
	 * a one-element array holding a message with a single empty record of unknown type, so a
	 * discovered tag always yields at least one message.
	 */
	public static NdefMessage[] getNdefMessages(Intent intent){
	    NdefMessage[] msgs = null;
	    String action = intent.getAction();
	    if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
	            || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
	        Parcelable[] rawMsgs = intent
	                .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
	        if (rawMsgs != null) {
	            msgs = new NdefMessage[rawMsgs.length];
	            for (int i = 0; i < rawMsgs.length; i++) {
	                // Each parcelable is cast straight to NdefMessage with no type check.
	                msgs[i] = (NdefMessage) rawMsgs[i];
	            }
	        } else {
	            byte[] empty = new byte[] {};
	            // Type, id and payload are all the same empty byte array.
	            NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
	            NdefMessage msg = new NdefMessage(new NdefRecord[] {
	                    record
	            });
	            msgs = new NdefMessage[] {
	                msg
	            };
	        }
	    } else {
	        Log.d(TAG, "Unknown intent.");
	    }
	    return msgs;
	}

	/**
	 * Unlike the other members, this is an instance method. If the tag already supports NDEF it
	 * writes there; otherwise it formats a formattable tag together with the message. It returns a
	 * status text on success. Every failure, including the checks below, is rethrown as a plain
	 * Exception whose message starts with "Failed to write tag:".
	 */
	public String writeTag(NdefMessage message, Tag tag) throws Exception{
	    // The size is the full serialized message, used for the capacity check below.
	    int size = message.toByteArray().length;
	    String s = "";
	    try {
	        Ndef ndef = Ndef.get(tag);
	        if (ndef != null) {
	            ndef.connect();
	            try {
	            if (!ndef.isWritable()) {
	                throw new Exception("Tag is read-only.");
	            }
	            // For example, a tag reporting 137 bytes and a 200-byte message fails with "Failed
	            // to write tag:Tag capacity is 137 bytes, message is 200 bytes.".
	            if (ndef.getMaxSize() < size) {
	                throw new Exception("Tag capacity is " + ndef.getMaxSize()
	                        + " bytes, message is " + size + " bytes.");
	            }
	            // This line is reached only after both checks pass, so a read-only or too-small
	            // tag is never written.
	            ndef.writeNdefMessage(message);
	            s = "Wrote message to pre-formatted tag.";
	            } finally {
	                // Closing sits in finally so the connection is released whether the checks or
	                // the write threw. An IOException while closing is ignored.
	                try { ndef.close(); } catch (IOException e) { }
	            }
	        } else {
	            NdefFormatable format = NdefFormatable.get(tag);
	            if (format != null) {
	                try {
	                    format.connect();
	                    // Formatting and writing the message happen in this single call.
	                    format.format(message);
	                   s = "Formatted tag and wrote message";
	                } catch (IOException e) {
	                    // The IOException's own detail is dropped; only this text, prefixed by the
	                    // outer catch, reaches the caller.
	                    throw new Exception("Failed to format tag.");
	                } finally {
	                    try { format.close(); } catch (IOException e) { }
	                }
	            } else {
	                // A tag that supports neither NDEF nor NDEF formatting ends here.
	                throw new Exception("Tag doesn't support NDEF.");
	            }
	        }
	    } catch (Exception e) {
	    	throw new Exception("Failed to write tag:"+e.getMessage());
	    }
	    return s;
	}
	
	
	
	public static void Action_Status(final NFCTag objNFCTag, final Activity objActivity, final Handler objHandler) {
		// Does nothing when the status message is null or empty. Otherwise it presents a Facebook
		// share dialog with a fixed name and the status message as its description. Any exception
		// from building or presenting the dialog is caught with no feedback.
		if(objNFCTag.Status_Message != null && !objNFCTag.Status_Message.equals("")) {
			try {
				FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(objActivity);
				builder.setName("AIS PRIVILEGE");
				builder.setDescription(objNFCTag.Status_Message);
				builder.build().present();
			} catch (Exception e) {
			}
		}
	}
	
	public static void Action_Share(final NFCTag objNFCTag, final NFCTag objNFCTagReDeem, final Context objActivityContext, final Handler objHandler) {
			// Builds feed parameters addressed to the stored Facebook user id. The app id and link
			// are always put, while name, caption, picture and description are added only when
			// nonempty. All follow-up work happens in the completion listener.
			Bundle params = new Bundle();
			params.putString("app_id", objNFCTag.Share_app_id);
			params.putString("to", UserLogin.GetFacebookUID(objActivityContext));
			params.putString("link", objNFCTag.Share_link);
			if(objNFCTag.Share_name != null && !objNFCTag.Share_name.equals("")) {
				params.putString("name", objNFCTag.Share_name);
			}
			
			if(objNFCTag.Share_caption != null && !objNFCTag.Share_caption.equals("")) {
				params.putString("caption", objNFCTag.Share_caption);
			}
			
			if(objNFCTag.Share_picture != null && !objNFCTag.Share_picture.equals("")) {
				params.putString("picture", objNFCTag.Share_picture);
			}
			
			if(objNFCTag.Share_description != null && !objNFCTag.Share_description.equals("")) {
				params.putString("description", objNFCTag.Share_description);
			}
			
			WebDialog.Builder builder = new WebDialog.Builder( objActivityContext, Session.getActiveSession(), "feed", params);
			builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					// A cancellation and any other error show different toasts and never redeem.
					// When both error and values are null, nothing happens.
					if (error != null) {
						if (error instanceof FacebookOperationCanceledException) {
							Toast.makeText(objActivityContext, "share cancelled", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(objActivityContext,"Network Error", Toast.LENGTH_SHORT).show();
						}
					} else if (values != null) {
						// On success the keys are scanned for the first one whose name contains
						// "post_id"; only that first match is acted on.
						Set<String> keys = values.keySet();
						Iterator<String> iterator = keys.iterator();
						boolean found = false;
						
						while (iterator.hasNext()) {
							String key = iterator.next();
							if (key != null && key.toString().contains("post_id")) {

								// These params shadow the dialog's Bundle. They send the post id
								// and the stored Facebook token to the server, with the app token
								// in the query string.
								RequestParams params = new RequestParams();
								String post_id = values.get(key).toString();
								params.put("post_id", post_id);
								params.put("access_token", UserLogin.GetTokenFacebook(objActivityContext));
								String strUrl = AppSetting.API_URL_BUZZEBEES + "api/facebook/dialog/feed?token=" + UserLogin.GetTokenBuzzeBees(objActivityContext);
								
								// Send Info to BuzzeBees Server
								BuzzbeesRestClient.post(strUrl, params, new ListenerUtil.SetDataToBuzzeBeesAsyncHttpResponseHandler(objActivityContext, objHandler));
								
								// With a redeem tag present, the campaign screen opens when the
								// post id is nonempty. When it is empty, the screen opens only if
								// the share tag does not require sharing; otherwise a toast is
								// posted. All four screen-size branches do the same thing, and a
								// screen size outside them does nothing here.
								if(objNFCTagReDeem != null) {
									if((objActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
										if(post_id != null && !post_id.equals("")) {
											Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
											objIntent.putExtra("campaign_id", objNFCTagReDeem.ReDeem_CampaignID);
											objIntent.putExtra("nfc_tag", objNFCTagReDeem);
											objActivityContext.startActivity(objIntent);
										}
										else {
											if(objNFCTag.Share_RequireForReDeem) {
												showToast(objActivityContext, objHandler, objActivityContext.getString(R.string.nfc_require_share)); //Error
											}
											else {
												Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
												objIntent.putExtra("campaign_id", objNFCTagReDeem.ReDeem_CampaignID);
												objIntent.putExtra("nfc_tag", objNFCTagReDeem);
												objActivityContext.startActivity(objIntent);
											}
										}
									}
									else if((objActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
										if(post_id != null && !post_id.equals("")) {
											Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
											objIntent.putExtra("campaign_id", objNFCTagReDeem.ReDeem_CampaignID);
											objIntent.putExtra("nfc_tag", objNFCTagReDeem);
											objActivityContext.startActivity(objIntent);
										}
										else {
											if(objNFCTag.Share_RequireForReDeem) {
												showToast(objActivityContext, objHandler, objActivityContext.getString(R.string.nfc_require_share)); //Error
											}
											else {
												Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
												objIntent.putExtra("campaign_id", objNFCTagReDeem.ReDeem_CampaignID);
												objIntent.putExtra("nfc_tag", objNFCTagReDeem);
												objActivityContext.startActivity(objIntent);
											}
										}
									}
									else if((objActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
										if(post_id != null && !post_id.equals("")) {
											Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
											objIntent.putExtra("campaign_id", objNFCTagReDeem.ReDeem_CampaignID);
											objIntent.putExtra("nfc_tag", objNFCTagReDeem);
											objActivityContext.startActivity(objIntent);
										}
										else {
											if(objNFCTag.Share_RequireForReDeem) {
												showToast(objActivityContext, objHandler, objActivityContext.getString(R.string.nfc_require_share)); //Error
											}
											else {
												Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
												objIntent.putExtra("campaign_id", objNFCTagReDeem.ReDeem_CampaignID);
												objIntent.putExtra("nfc_tag", objNFCTagReDeem);
												objActivityContext.startActivity(objIntent);
											}
										}
									}
									else if((objActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
										if(post_id != null && !post_id.equals("")) {
											Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
											objIntent.putExtra("campaign_id", objNFCTagReDeem.ReDeem_CampaignID);
											objIntent.putExtra("nfc_tag", objNFCTagReDeem);
											objActivityContext.startActivity(objIntent);
										}
										else {
											if(objNFCTag.Share_RequireForReDeem) {
												showToast(objActivityContext, objHandler, objActivityContext.getString(R.string.nfc_require_share)); //Error
											}
											else {
												Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
												objIntent.putExtra("campaign_id", objNFCTagReDeem.ReDeem_CampaignID);
												objIntent.putExtra("nfc_tag", objNFCTagReDeem);
												objActivityContext.startActivity(objIntent);
											}
										}
									}
										
								}

								// Marking the key as found skips the fallback below, and the scan
								// stops at this first match.
								found = true;
								break;
							}
						}
						// With no post id key, redeeming still goes ahead if a redeem tag exists
						// and sharing is not required. If sharing is required, nothing further
						// happens.
						if (!found && objNFCTagReDeem != null && !objNFCTag.Share_RequireForReDeem) {
							Action_ReDeem(objNFCTagReDeem, objActivityContext);
						}
					}
				}
			});
			// The dialog is shown at once; the listener runs later, when the dialog completes.
			WebDialog mFeedDialog = builder.build();
			mFeedDialog.show();
	}
	
	public static void Action_CheckIn(NFCTag objNFCTag, Context objActivityContext, Handler objHandler) {
		
	}
	
	/**
	 * Opens the campaign detail screen, passing the tag's campaign id and the tag itself as
	 * extras. Only small, normal, large and xlarge screens are matched, each doing the same thing,
	 * so an undefined size opens nothing.
	 */
	public static void Action_ReDeem(NFCTag objNFCTag, Context objActivityContext) {
		if((objActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
			objIntent.putExtra("campaign_id", objNFCTag.ReDeem_CampaignID);
			objIntent.putExtra("nfc_tag", objNFCTag);
			objActivityContext.startActivity(objIntent);
		}
		else if((objActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
			Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
			objIntent.putExtra("campaign_id", objNFCTag.ReDeem_CampaignID);
			objIntent.putExtra("nfc_tag", objNFCTag);
			objActivityContext.startActivity(objIntent);
		}
		else if((objActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
			Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
			objIntent.putExtra("campaign_id", objNFCTag.ReDeem_CampaignID);
			objIntent.putExtra("nfc_tag", objNFCTag);
			objActivityContext.startActivity(objIntent);
		}
		else if((objActivityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
			Intent objIntent = new Intent(objActivityContext, CampaignDetailAISActivity.class);
			objIntent.putExtra("campaign_id", objNFCTag.ReDeem_CampaignID);
			objIntent.putExtra("nfc_tag", objNFCTag);
			objActivityContext.startActivity(objIntent);
		}
	}
	
	public static void Action_OpenApp(NFCTag objNFCTag, Context objActivityContext) {//openapp
		// First tries to launch the installed app named by the tag's package. If the lookup or
		// launch throws, it opens the store listing through a market URI, and if no activity
		// handles that, the web store page.
		try {    
		    Intent LaunchApp = objActivityContext.getPackageManager().getLaunchIntentForPackage(objNFCTag.OpenApp_NameSpace);
		    objActivityContext.startActivity(LaunchApp);
		} catch ( Exception e ) {
		    try {
		    	objActivityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + objNFCTag.OpenApp_NameSpace)));
		    } catch (ActivityNotFoundException anfe) {
		    	// An exception from this last attempt reaches the caller.
		    	objActivityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + objNFCTag.OpenApp_NameSpace)));
		    }
		}
	}
	
	public static void Action_OpenUrl(NFCTag objNFCTag, Context objActivityContext) { //openurl
		// The link is parsed as it stands; an exception from startActivity reaches the caller.
		objActivityContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(objNFCTag.OpenUrl_Link)));  
	}
	
	private static void showToast(final Context objActivityContext, final Handler objHandler, final String msg) {
		// Posting to the handler makes the toast show on that handler's thread rather than the
		// calling one.
		objHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast objToast = Toast.makeText(objActivityContext, msg, Toast.LENGTH_LONG);
				objToast.show();
			}
		});
	}
	
}
