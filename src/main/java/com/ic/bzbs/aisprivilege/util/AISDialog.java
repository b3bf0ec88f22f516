/*
 * Shows an error message in a full-screen translucent dialog. All of its text uses a font loaded
 * from the app's assets, and the dialog closes when its close area is tapped.
 */
package com.ic.bzbs.aisprivilege.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ic.bzbs.aisprivilege.R;

public class AISDialog {

	
	public static void showDialogError(final Context activityContext, String message) {
		// The context is cast to Activity, so it must be one. If that activity is finishing,
		// nothing is shown and the call simply returns.
		if(!((Activity) activityContext).isFinishing()) {
			//ready to show dialog here
			final Dialog dialogError = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
			// The typeface is loaded from the asset file again on every call and applied to the
			// header, message and close label.
			final Typeface font = Typeface.createFromAsset(activityContext.getAssets(), "fonts/kit55p.ttf");
			
			dialogError.setContentView(R.layout.dialog_error);
			dialogError.setTitle("Message");
			
			TextView tvDialogHeader = (TextView) dialogError.findViewById(R.id.tvDialogHeader);
			TextView tvMessage = (TextView) dialogError.findViewById(R.id.tvMessage);
			TextView tvClose = (TextView) dialogError.findViewById(R.id.tvClose);
			
			tvDialogHeader.setTypeface(font);
			tvMessage.setTypeface(font);
			tvClose.setTypeface(font);
			
			tvMessage.setText(message);
			
			// Tapping anywhere in the close layout, not only on its label, dismisses the dialog.
			RelativeLayout layoutClose = (RelativeLayout) dialogError.findViewById(R.id.layoutClose);
			layoutClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogError.dismiss();
				}
			});
			
			dialogError.show();
		}

	}
	
}
