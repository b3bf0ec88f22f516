/*
 * Lets an admin point the app at production or staging API and blob URLs and change the sponsor
 * id, all held in static AppSetting fields. onCreate shows the current values, and the three
 * handlers take a View argument. Each handler opens a confirmation dialog that cannot be
 * cancelled, built from the edit fields' text at that moment. On Yes it logs an HTML-formatted
 * change record and then overwrites the AppSetting fields. A server swap ends with
 * UserLogin.Logout, but a sponsor change does not. The new values are read straight from the
 * EditTexts, so whatever the admin typed is used without checks.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.OnDestroyView;

/**
 * @fileName AdminServerConfigActivity
 * @note Describe UI for switching between production and staging servers and the sponsor id.
 */
public class AdminServerConfigActivity extends Activity {
	/* Declarations */
	private EditText etCurrentAPI, etCurrentBLOB, etCurrentSponsorID;
	/**
	 * The production and staging fields are not filled in onCreate, so their text comes from the
	 * layout or from what the admin types.
	 */
	private EditText etProductionAPI, etProductionBLOB;
	private EditText etStagingAPI, etStagingBLOB;
	/**
	 * Editable sponsor id input, kept apart from etCurrentSponsorID, which shows the value in
	 * force when the screen opened.
	 */
	private EditText etSponsorID;

	/** Activity Functions */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_server_config);

		/* Initialize Objects */
		this.etCurrentAPI = (EditText) findViewById(R.idAdminServerConfig.etCurrentAPI);
		this.etCurrentBLOB = (EditText) findViewById(R.idAdminServerConfig.etCurrentBLOB);
		this.etCurrentSponsorID = (EditText) findViewById(R.idAdminServerConfig.etCurrentSponsorID);

		this.etProductionAPI = (EditText) findViewById(R.idAdminServerConfig.etProductionAPI);
		this.etProductionBLOB = (EditText) findViewById(R.idAdminServerConfig.etProductionBLOB);

		this.etStagingAPI = (EditText) findViewById(R.idAdminServerConfig.etStagingAPI);
		this.etStagingBLOB = (EditText) findViewById(R.idAdminServerConfig.etStagingBLOB);

		this.etSponsorID = (EditText) findViewById(R.idAdminServerConfig.etSponsorID);

		// Display current server's api path
		this.etCurrentAPI.setText(AppSetting.API_URL_BUZZEBEES);
		this.etCurrentBLOB.setText(AppSetting.API_URL_BZBS_BLOB);
		// SPONSOR_ID is written back through BBUtil.CTypeInteger, so it is turned into text here
		// for display, and it seeds both the current field and the editable field.
		this.etCurrentSponsorID.setText(String.valueOf(AppSetting.SPONSOR_ID));
		this.etSponsorID.setText(String.valueOf(AppSetting.SPONSOR_ID));
	}

	@Override
	public void onResume() {
		// Adds nothing beyond the superclass; the current fields are not refreshed after a change
		// until onCreate runs again.
		super.onResume();
	}

	/* Button Handlers */

	public void doUseProduction(View v) {
		// The message lists the production API URL and the blob URL on separate lines so the admin
		// can check both before confirming.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Use this production url?");
		String message = this.etProductionAPI.getText().toString();
		message += "\r\n" + this.etProductionBLOB.getText().toString();

		// Because the dialog cannot be cancelled, the admin must press Yes or No and cannot
		// dismiss it with the back button.
		builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				// The log is written before the assignment so the "from" part still holds the old
				// API URL.
				AppSetting.LOG("APP", "Swap server from <font color=blue>{" + AppSetting.API_URL_BUZZEBEES + "}</font> to <font color=green>{"
						+ AdminServerConfigActivity.this.etProductionAPI.getText().toString() + "},{" + 
						AdminServerConfigActivity.this.etProductionBLOB.getText().toString() + "}</font>.<br>");

				// The API and blob URLs are replaced together so that the two never point at
				// different environments.
				AppSetting.API_URL_BUZZEBEES = AdminServerConfigActivity.this.etProductionAPI.getText().toString();
				AppSetting.API_URL_BZBS_BLOB = AdminServerConfigActivity.this.etProductionBLOB.getText().toString();

				// Logout runs only after both URLs have been replaced.
				UserLogin.Logout(AdminServerConfigActivity.this);
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Mirrors doUseProduction step for step, using the staging fields instead.
	 */
	public void doUseStaging(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Use this staging url?");
		String message = this.etStagingAPI.getText().toString();
		message += "\r\n" + this.etStagingBLOB.getText().toString();

		builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				AppSetting.LOG("APP", "Swap server from <font color=blue>{" + AppSetting.API_URL_BUZZEBEES + "}</font> to <font color=green>{"
						+ AdminServerConfigActivity.this.etStagingAPI.getText().toString() + "},{" + 
						AdminServerConfigActivity.this.etStagingBLOB.getText().toString() + "}</font>.<br>");

				AppSetting.API_URL_BUZZEBEES = AdminServerConfigActivity.this.etStagingAPI.getText().toString();
				AppSetting.API_URL_BZBS_BLOB = AdminServerConfigActivity.this.etStagingBLOB.getText().toString();

				UserLogin.Logout(AdminServerConfigActivity.this);
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void doUseSponsor(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Use this sponsor id?");
		// The message shows the raw text of the sponsor field, before any conversion to a number.
		String message = this.etSponsorID.getText().toString();

		builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				// Like the server swaps, the log runs before the assignment so it records the old
				// sponsor id.
				AppSetting.LOG("APP", "Swap sponsor from <font color=blue>{" + AppSetting.SPONSOR_ID + "}</font> to <font color=green>{"
						+ AdminServerConfigActivity.this.etSponsorID.getText().toString() + "}</font>.<br>");

				// Unlike the server swaps, no Logout follows, so the new sponsor id takes effect
				// without ending the session.
				AppSetting.SPONSOR_ID = String.valueOf(BBUtil.CTypeInteger(AdminServerConfigActivity.this.etSponsorID.getText().toString()));
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onDestroy() {
		// The superclass teardown runs first, then the views under layout_main are unbound.
		super.onDestroy();

		// Unbind all UI references
		OnDestroyView.unbindReferences(this, R.id.layout_main);
	}
}
