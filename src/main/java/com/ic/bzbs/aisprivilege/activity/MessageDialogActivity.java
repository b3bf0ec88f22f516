package com.ic.bzbs.aisprivilege.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;

import ic.buzzebeeslib.bean.MessageGCM;

/**
 * Shows a pushed message as a dialog. For "message" and "badge" types it lowers the unread count
 * by one, with no floor here, and shows the alert. For other types no dialog is shown and the
 * activity is not finished here.
 */
public class MessageDialogActivity extends Activity {
	private MessageGCM paramMessageGCM;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog);
		// The "messageGCM" extra must be present; a null paramMessageGCM fails on the type check
		// below.
		initialParam();
		runOnUiThread(new Runnable() {
			public void run() {
				if (paramMessageGCM.type.equals("message")
						|| paramMessageGCM.type.equals("badge")) {
					UserLogin.SetNotificationUnReadCount(getApplicationContext(), UserLogin.GetNotificationUnReadCount(getApplicationContext()) - 1);
					showDialogMessage(MessageDialogActivity.this, paramMessageGCM.alert);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this.getApplicationContext());
		
	}
	
	private void initialParam(){
		Intent i = getIntent();
		paramMessageGCM = (MessageGCM) i.getSerializableExtra("messageGCM");
	}
	
	private void showDialogMessage(final Context activityContext, String message) {
		// Skipped when the activity is already finishing, since the dialog needs a live window to
		// attach to.
		if (!isFinishing()){
			final Dialog dialogSerial = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
			dialogSerial.setContentView(R.layout.dialog_message);
			TextView tvHeader = (TextView) dialogSerial.findViewById(R.id.tvHeader);
			TextView tvMessage = (TextView) dialogSerial.findViewById(R.id.tvMessage);
			ImageView imgClose = (ImageView) dialogSerial.findViewById(R.id.imgClose);
			TextView tvClose = (TextView) dialogSerial.findViewById(R.id.tvClose);
			Typeface font = Typeface.createFromAsset(activityContext.getAssets(), "fonts/kit55p.ttf");
			tvHeader.setTypeface(font);
			tvMessage.setTypeface(font);
			tvClose.setTypeface(font);
			tvMessage.setText(message);
			
			imgClose.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View view) {
					  dialogSerial.dismiss();
					  // The activity only carries this dialog, so closing the dialog also finishes
					  // the activity.
					  finish();
				  }
			});

			WindowManager.LayoutParams WMLP = dialogSerial.getWindow().getAttributes();
			WMLP.gravity = Gravity.CENTER;
			dialogSerial.getWindow().setAttributes(WMLP);
			dialogSerial.show();
		}
	 }
}
