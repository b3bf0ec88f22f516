/*
 * Handles a scanned NFC tag: onResume reads the payload of the first NDEF record as a task string
 * and either runs it at once or, when the user cannot redeem yet, opens AuthLoginActivity and
 * resumes from the auth listener callbacks. processNFC_QR parses the string as a JSON array of
 * actions and sends each to NfcUtils by action name; when no action parses, it posts the string to
 * the server's nfc endpoint, and PostNFCEncyptListener turns the reply into an NFCResult. That
 * result, kept in gNfcResult, runs a single promotion plan directly or offers up to ten in a
 * context menu on the NFC image, then runs every action plan. gIsResumeNfc and gIsNFCRedeem stop a
 * tag being processed twice, and gIsResumeNfc and gNfcResult are saved across recreation. Toasts
 * and the 50 ms delayed follow-ups all run through gHandler, which onCreate creates.
 */
package com.ic.bzbs.aisprivilege.fragments.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.activity.AuthLoginActivity;
import com.ic.bzbs.aisprivilege.activity.MainActivity;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.event.AuthBzbsEvents;
import ic.buzzebeeslib.bean.NFCPlan;
import ic.buzzebeeslib.bean.NFCResult;
import ic.buzzebeeslib.bean.NFCTag;
import com.ic.bzbs.aisprivilege.util.DialogUtil;
import com.ic.bzbs.aisprivilege.util.NfcUtils;
import ic.buzzebeeslib.util.OnDestroyView;
import com.ic.bzbs.aisprivilege.util.ResumeUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFCLandingActivity extends FragmentActivity {

    // PRIVATE USEFUL VALUE **************************************************
    private ProgressDialog gDialog;
    /**
     * Created in onCreate on the main thread, so runnables posted here (toasts, the delayed auth
     * follow-ups, and whatever NfcUtils posts) run on the UI thread; any use before onCreate would
     * find it null.
     */
    private Handler gHandler;
    /**
     * Anchor view for the promotion-plan context menu opened from PostNFCEncyptListener.
     */
    private ImageView gImgNfc;

    // google analytics
    private GoogleAnalytics mGaInstance;
    /**
     * Sends one "NFC" page view for each tag that onResume processes.
     */
    private Tracker mGaTracker;

    // NFC Promotion
    private boolean gIsNFCRedeem = false;
    /**
     * Null until a server reply is parsed in PostNFCEncyptListener; onCreateContextMenu and
     * onContextItemSelected read it, so they rely on that reply having arrived first.
     */
    private NFCResult gNfcResult = null;

    /**
     * Request code matched in onActivityResult; results with any other code pass through
     * untouched.
     */
    private int RC_BARCODE_SCANNER = 123;
    private String TAG = NFCLandingActivity.class.getName();
    private boolean isShow = false;

    /**
     * Receives the Facebook session lifecycle: onCreate, onResume, onPause, onDestroy and
     * onSaveInstanceState each forward to the matching uiHelper method.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Session status changes arrive here and are passed on to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    /**
     * Set to true when a tag is first handled and saved in onSaveInstanceState, so a recreated
     * activity holding the same NDEF intent does not handle the tag again.
     */
    private boolean gIsResumeNfc = false;

    /**
     * Each id serves as both menu item id and order, and maps to plan index id minus one; for
     * example MENU_PLAN_3 = 3 selects planes_promp.get(2).
     */
    private int MENU_PLAN_1 = 1;
    private int MENU_PLAN_2 = 2;
    private int MENU_PLAN_3 = 3;
    private int MENU_PLAN_4 = 4;
    private int MENU_PLAN_5 = 5;
    private int MENU_PLAN_6 = 6;
    private int MENU_PLAN_7 = 7;
    private int MENU_PLAN_8 = 8;
    private int MENU_PLAN_9 = 9;
    private int MENU_PLAN_10 = 10;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; asking for a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.nfc_landing);

        gHandler = new Handler();

        mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());

        // The tracker is fetched once here and later used in onResume.
        mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
        gImgNfc = (ImageView) findViewById(R.id.imgNfc);
        // Facebook Management **********************************************************************
        uiHelper = new UiLifecycleHelper(this, callback);
        // Must receive the saved bundle so the Facebook helper can restore its own session state.
        uiHelper.onCreate(savedInstanceState);
        // ******************************************************************************************
        if (savedInstanceState != null) {
            // Restores gIsResumeNfc before onResume runs, which is what keeps the once-only tag
            // guard across rotation.
            restoreInstanceState(savedInstanceState);
        }

    }

    /**
     * Runs on every return to the foreground, including after AuthLoginActivity and dialogs close;
     * the gIsResumeNfc guard keeps the tag from being reprocessed on those returns.
     */
    public void onResume() {
        super.onResume();

        uiHelper.onResume();

        // A fresh auth listener is registered on each resume and cleared again in onPause.
        Log.i(TAG, "public void onResume() {");
        // setup auth listener *******************************************
        AuthBzbsEvents.addAuthListener(new BuzzebeesAuthListener());
        // ***************************************************************
        String strLoginMode = UserLogin.GetTypeLoginMode(getApplicationContext());
        // A null or empty login mode means no signed-in user: a toast is shown and MainActivity is
        // started with FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above an existing
        // MainActivity instance in the task.
        if ((strLoginMode == null) || (strLoginMode.equals(""))) {

            showToast(getString(R.string.auth_must_login));
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Only the action of the intent that launched this activity is checked; any other
            // action skips tag handling.
            String action = getIntent().getAction();
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                Log.i(TAG, "NFC work");
                // Process the tag only once ---------------------------------------
                if (!gIsResumeNfc) {
                    // Set before any processing so a later onResume cannot start a second run even
                    // if this one is still waiting on login.
                    gIsResumeNfc = true;
                    // ------------------------------------------------------------------
                    NdefMessage[] messages = NfcUtils.getNdefMessages(getIntent());
                    // Expects at least one message holding at least one record; only the first
                    // record's payload is used and any further records are ignored.
                    NdefRecord record = messages[0].getRecords()[0];
                    byte[] payload = record.getPayload();
                    // The raw payload bytes are decoded with the platform default charset; this
                    // string is what processNFC_QR receives.
                    String strTasks = new String(payload);

                    // Send Page View ---------------------------------------------------
                    mGaTracker.sendView("NFC");
                    // ------------------------------------------------------------------
                    if (UserLogin.GetTypeLoginMode(getApplicationContext()).equals("1")) {
                        // If the user can redeem, the tasks run now; otherwise a cancelable
                        // progress dialog is shown and AuthLoginActivity is started, and the tasks
                        // continue later via onAuthSucceed or onAuthHasNewVersion. The branch for
                        // other login modes below repeats these same steps.
                        if (UserLogin.GetCanRedeem(getApplicationContext()) == true) {
                            processNFC_QR(strTasks);
                        } else {
                            // Show Waittime Dialog Here
                            gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
                            // Log in first, then process the NFC tasks -------------------------
                            Intent intent = new Intent(this, AuthLoginActivity.class);
                            // The task string travels with the login request; the auth listener
                            // callbacks below receive a task string and run it.
                            intent.putExtra("pageMode", 0);
                            intent.putExtra("NFCTasks", strTasks);
                            startActivity(intent);
                        }
                    } else {
                        // Same handling as the login mode "1" branch above.
                        if (UserLogin.GetCanRedeem(getApplicationContext()) == true) {
                            processNFC_QR(strTasks);
                        } else {
                            // Show Waittime Dialog Here
                            gDialog = ProgressDialog.show(this, "", getString(R.string.login_message_connecting_buzzebees_pleasewait), true, true);
                            // Log in first, then process the NFC tasks -------------------------
                            Intent intent = new Intent(this, AuthLoginActivity.class);
                            intent.putExtra("pageMode", 0);
                            intent.putExtra("NFCTasks", strTasks);
                            startActivity(intent);
                        }
                    }
                }
            }
        }

        // Reports app activation on every resume, whichever login branch was taken.
        AppEventsLogger.activateApp(getApplicationContext().getApplicationContext());

    }

    // Shows a dialog about a newer app version with a button that opens the Play Store
    private void showDialogHasNewVersion(int pageMode, String NFCTasks) {


        // Skipped while finishing, because showing a dialog on a finishing activity can fail with
        // a bad window token.
        if (!isFinishing()) {
            final Dialog dialogSerial = new Dialog(this);


            // Like the activity window, the dialog must drop its title before its content view is
            // set.
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // use dialog_login_has_new_version as the dialog layout
            dialogSerial.setContentView(R.layout.dialog_login_has_new_version);


            // Large and xlarge screens get 90% of display width by 70% of height; for a 1280 by
            // 800 display the cast truncates to 1152 by 560. Small screens get the full display
            // size, and every other size gets the same 90% by 70%.
            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                    ||
                    ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {

                Window window = dialogSerial.getWindow();
                window.setLayout((int) (((window.getWindowManager().getDefaultDisplay().getWidth())) * 0.9), (int) (((window.getWindowManager().getDefaultDisplay().getHeight())) * 0.7));


            } else {
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    Window window = dialogSerial.getWindow();
                    // Multiplying by 1 keeps the full display width and height.
                    window.setLayout(((window.getWindowManager().getDefaultDisplay().getWidth())) * 1, ((window.getWindowManager().getDefaultDisplay().getHeight())) * 1);

                } else {
                    Window window = dialogSerial.getWindow();
                    window.setLayout((int) (((window.getWindowManager().getDefaultDisplay().getWidth())) * 0.9), (int) (((window.getWindowManager().getDefaultDisplay().getHeight())) * 0.7));
                }


            }


            TextView tvCondition = (TextView) dialogSerial.findViewById(R.id.tvCondition);
            Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);
            Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);


            // With Close hidden, OK is the only button the dialog offers.
            btnClose.setVisibility(View.GONE);

            //set font
            Typeface font;
            try {
                // Any failure loading the asset font is swallowed, leaving all three views in the
                // default typeface.
                font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
                tvCondition.setTypeface(font);
                btnOK.setTypeface(font);
                btnClose.setTypeface(font);
            } catch (Exception ex) {

            }
            // ************************************************************************************************************
            tvCondition.setText(getString(R.string.has_new_version_message));
            // ************************************************************************************************************


            btnClose.setOnClickListener(new Button.OnClickListener() {
                // Dismisses the dialog, sets an OK result, then after 50 ms runs the tasks if the
                // user can redeem, or shows the must-activate dialog otherwise.
                public void onClick(View v) {

                    dialogSerial.dismiss();


                    Uri uri = Uri.parse("content://someURI");
                    Intent result = new Intent(null, uri);
                    // The result only reaches a caller if this activity was started for a result.
                    setResult(RESULT_OK, result);

                    // continue with the NFC tasks ------------------------------------------
                    gHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (UserLogin.GetCanRedeem(getApplicationContext()) == true) {
                                processNFC_QR(NFCTasks);
                            } else {
                                DialogUtil.showDialogMustActivate(NFCLandingActivity.this);
                            }

                        }
                    }, 50);

                    // ---------------------------------------------------------------------

                }
            });
            // Opens the store page for the package name in AppSetting.UriPlayStore; the NFC tasks
            // are not run on this path.
            btnOK.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialogSerial.dismiss();

                    final String appGooglePlayName = AppSetting.UriPlayStore;

                    try {
                        // The market scheme opens the installed store app directly.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appGooglePlayName)));
                    } catch (ActivityNotFoundException anfe) {
                        // When no app handles the market scheme, startActivity throws
                        // ActivityNotFoundException and the web store page opens instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appGooglePlayName)));

                    }


                }
            });

            // The dialog is only built and shown when the activity is not finishing.
            dialogSerial.show();
        }


    }

    // Runs the tasks read from an NFC tag or QR code; if no JSON tasks can be read,
    // the data is sent to the server to be decoded
    private void processNFC_QR(final String strTasks) {
        // dismiss dialog progress after processing nfc
        if (gDialog != null) {
            // Closes the progress dialog shown before AuthLoginActivity, so the spinner goes away
            // whichever path led here.
            gDialog.dismiss();
        }
        if (!gIsNFCRedeem) {
            // This flag is not saved in the bundle, so it guards one activity instance only: a
            // second onAuthSucceed or a barcode result after the first run does nothing.
            gIsNFCRedeem = true;

            // Stays empty when parsing fails, which sends the string to the server below.
            ArrayList<NFCTag> gArrayNFCTag = new ArrayList<>();

            // extract NFC tasks --------
            try {
                // The whole string must be a JSON array; a JSON object or a bare token throws
                // here, leaves the list empty, and is then treated as a server token.
                JSONArray jsonRoot = new JSONArray(strTasks);
                for (int i = 0; i < jsonRoot.length(); i++) {
                    try {
                        // An element that is not an object, or one that the NFCTag constructor
                        // rejects with JSONException, is reported in a toast and skipped while the
                        // remaining elements are still read.
                        JSONObject jsonAction = jsonRoot.getJSONObject(i);
                        gArrayNFCTag.add(new NFCTag("nfc", jsonAction));
                    } catch (JSONException e) {
                        showToast("Invalid NFC Action:" + strTasks + "\r\n" + e.getMessage());
                    }
                }
            } catch (JSONException e) {
                // Only logged; the string then goes to the server path because the list is empty.
                Log.i(TAG, "Invalid NFC Task:" + strTasks);
            }
            // *********************************************************************************************************************
            if (gArrayNFCTag.size() == 0) {//QR Code
                // Request Data from Parameter ------------------------------------------
                String strEncrpt = Uri.encode(strTasks.replace("\"", ""));

                // Double quotes are stripped before URL encoding, so a payload "ab cd" with quotes
                // becomes ab%20cd. The request carries the user's token, but the log line below
                // leaves it out.
                String url = AppSetting.API_URL_BUZZEBEES + "api/nfc?nfc_token=" + strEncrpt + "&token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext());
                Log.i(TAG, "url=" + AppSetting.API_URL_BUZZEBEES + "api/nfc?nfc_token=" + strEncrpt);
                // Log Data for Check Error ****************************************************************************************************
                if (UserLogin.IS_ADMIN(getApplicationContext()) == true) {
                    // Only admin users have the full request URL, token included, written to the
                    // app log.
                    AppSetting.LOG("NFC", "RQ=" + url);
                }
                // Add to URL Request ----------------------------------------------
                BuzzbeesRestClient.post(url, null, new PostNFCEncyptListener());
                // ----------------------------------------------------------------
            } else {
                // Actions run in list order, and names are compared case-insensitively. For
                // [Share, ReDeem, CheckIn]: Share at 0 takes the ReDeem at 1 as its follow-up,
                // ReDeem at 1 is skipped because Share precedes it, and CheckIn at 2 runs.
                for (int i = 0; i < gArrayNFCTag.size(); i++) {
                    NFCTag objNFCTag = gArrayNFCTag.get(i);
                    boolean isSkip = false;
                    if (i > 0) {
                        // A skip only happens when the action just before the ReDeem is Share;
                        // ReDeem as the first element is never skipped.
                        if (objNFCTag.ActionName.toLowerCase().equals("ReDeem".toLowerCase())) {
                            NFCTag objNFCTagPrev = gArrayNFCTag.get(i - 1);
                            if (objNFCTagPrev.ActionName.toLowerCase().equals("Share".toLowerCase())) {
                                // ReDeem right after Share is handled by the Share action
                                isSkip = true;
                            }
                        }
                    }
                    if (!isSkip) {
                        if (objNFCTag.ActionName.toLowerCase().equals("Status".toLowerCase())) {
                            // Status posts its work through gHandler, as Share and CheckIn do.
                            NfcUtils.Action_Status(objNFCTag, NFCLandingActivity.this, gHandler);
                        } else if (objNFCTag.ActionName.toLowerCase().equals("Share".toLowerCase())) {
                            // Check if ReDeem Action in Next Index ----------------------------------------------------------
                            NFCTag objNFCTagReDeem = null;
                            try {
                                // Past the end, get throws IndexOutOfBoundsException and the catch
                                // leaves the follow-up null, so a Share in last place runs alone.
                                objNFCTagReDeem = gArrayNFCTag.get(i + 1);
                                if (objNFCTagReDeem != null) {
                                    // A following action that is not ReDeem is not passed to Share
                                    // and later runs on its own turn of the loop.
                                    if (!objNFCTagReDeem.ActionName.toLowerCase().equals("ReDeem".toLowerCase())) {
                                        objNFCTagReDeem = null;
                                    }
                                }
                            } catch (Exception ex) {
                                objNFCTagReDeem = null;
                            }
                            // Share Action ----
                            NfcUtils.Action_Share(objNFCTag, objNFCTagReDeem, NFCLandingActivity.this, gHandler);
                        } else if (objNFCTag.ActionName.toLowerCase().equals("CheckIn".toLowerCase())) {
                            // Check In Action ----
                            NfcUtils.Action_CheckIn(objNFCTag, NFCLandingActivity.this, gHandler);
                        } else if (objNFCTag.ActionName.toLowerCase().equals("ReDeem".toLowerCase())) {
                            // Attach the next action to ReDeem ---------------------------------------------
                            try {
                                // True when a next element exists; with size 3 and i = 1, 2 > 2 is
                                // false, so the element at index 2 is attached.
                                if (!(i + 1 > gArrayNFCTag.size() - 1)) {
                                    NFCTag objNFCTagNext = gArrayNFCTag.get(i + 1);
                                    if (objNFCTagNext != null) {
                                        objNFCTag.NextNFCTag = objNFCTagNext;
                                    }
                                }
                            } catch (Exception ex) {
                            }
                            // ----------------------------------------------------------------------------------
                            // ReDeem Action ---
                            NfcUtils.Action_ReDeem(objNFCTag, NFCLandingActivity.this);
                            // ReDeem ends the loop; an action after it reaches NfcUtils only as
                            // NextNFCTag. For [ReDeem, Status, CheckIn], Status is attached and
                            // CheckIn is never run.
                            break;
                        } else {
                            // Unknown names are reported in a toast and the loop moves on to the
                            // next action.
                            showToast("Invalid NFC ActionName:" + objNFCTag.ActionName);
                        }
                    }
                }
            }
        }
    }


    // Handles the barcode scanner result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result carrying this request code is processed; cancelled scans and
        // other request codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_SCANNER) {
            if (resultCode == RESULT_OK) {
                // Expects data to be non-null on RESULT_OK; the scanned text goes through the same
                // path as an NFC payload, subject to the once-per-instance gIsNFCRedeem guard.
                String result = data.getStringExtra("SCAN_RESULT");
                Log.i(TAG, "result : "+result);
                // Handle successful scan
                processNFC_QR(result);
            }
        }
    }
    public void onPause() {
        super.onPause();
        //Facebook Management
        uiHelper.onPause();

        // Paired with the addAuthListener call in onResume, so auth callbacks are handled while
        // the activity is in the foreground.
        AuthBzbsEvents.clearAuthListener();
    }

    public void onDestroy() {
        super.onDestroy();
        // Closing a still-open progress dialog here keeps its window from outliving the activity.
        if (gDialog != null) {
            gDialog.dismiss();
        }
        // Forwarded to the Facebook helper, as in the other lifecycle methods.
        uiHelper.onDestroy();
        // ----------------------------------------------------------------------------------------------------------
        // delete auth listener ------------
        AuthBzbsEvents.removeAuthListener(new BuzzebeesAuthListener());
        // ---------------------------------

        OnDestroyView.unbindReferences(this, R.id.layout_main);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        // Marker key that restoreInstanceState checks before it reads the other two values.
        outState.putBoolean("onSaveInstanceState", true);
        // ----
        outState.putSerializable("gNfcResult", gNfcResult);
        // NFCResult must implement Serializable for putSerializable above to compile; these two
        // values are all the NFC state that is saved.
        outState.putBoolean("gIsResumeNfc", gIsResumeNfc);
    }

    /**
     * Restoration happens in onCreate through restoreInstanceState; this override only logs.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "public void onRestoreInstanceState(Bundle savedInstanceState) {");
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        Log.i("buzzebees.market", "private void restoreInstanceState(Bundle savedInstanceState) {");
        // Without the marker key nothing is restored and both fields keep their defaults.
        if (savedInstanceState.containsKey("onSaveInstanceState")) {
            gNfcResult = (NFCResult) savedInstanceState.getSerializable("gNfcResult");
            // Restores the once-only tag guard, so onResume skips a tag this instance's
            // predecessor already handled.
            gIsResumeNfc = savedInstanceState.getBoolean("gIsResumeNfc");
        }
    }


    // Builds the menu for choosing one of up to ten promotion plans
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Cleared first so that each time the menu opens it lists only the current plans.
        menu.clear();

        // Needs gNfcResult to be set; with no promotion plans, no header or items are added.
        if (gNfcResult.planes_promp.size() > 0) {
            menu.setHeaderTitle(getString(R.string.nfc_select_promotion));

            // The checks are cumulative: with 3 plans the first three pass and items 1 to 3 are
            // added in group 1, while any plan after the tenth is not offered.
            if (gNfcResult.planes_promp.size() >= 1) {
                menu.add(1, MENU_PLAN_1, MENU_PLAN_1, gNfcResult.planes_promp.get(0).PlanDetail);
            }
            if (gNfcResult.planes_promp.size() >= 2) {
                menu.add(1, MENU_PLAN_2, MENU_PLAN_2, gNfcResult.planes_promp.get(1).PlanDetail);
            }
            if (gNfcResult.planes_promp.size() >= 3) {
                menu.add(1, MENU_PLAN_3, MENU_PLAN_3, gNfcResult.planes_promp.get(2).PlanDetail);
            }
            if (gNfcResult.planes_promp.size() >= 4) {
                menu.add(1, MENU_PLAN_4, MENU_PLAN_4, gNfcResult.planes_promp.get(3).PlanDetail);
            }
            if (gNfcResult.planes_promp.size() >= 5) {
                menu.add(1, MENU_PLAN_5, MENU_PLAN_5, gNfcResult.planes_promp.get(4).PlanDetail);
            }
            if (gNfcResult.planes_promp.size() >= 6) {
                menu.add(1, MENU_PLAN_6, MENU_PLAN_6, gNfcResult.planes_promp.get(5).PlanDetail);
            }
            if (gNfcResult.planes_promp.size() >= 7) {
                menu.add(1, MENU_PLAN_7, MENU_PLAN_7, gNfcResult.planes_promp.get(6).PlanDetail);
            }
            if (gNfcResult.planes_promp.size() >= 8) {
                menu.add(1, MENU_PLAN_8, MENU_PLAN_8, gNfcResult.planes_promp.get(7).PlanDetail);
            }
            if (gNfcResult.planes_promp.size() >= 9) {
                menu.add(1, MENU_PLAN_9, MENU_PLAN_9, gNfcResult.planes_promp.get(8).PlanDetail);
            }
            if (gNfcResult.planes_promp.size() >= 10) {
                menu.add(1, MENU_PLAN_10, MENU_PLAN_10, gNfcResult.planes_promp.get(9).PlanDetail);
            }
        }
    }


    // Runs the action of the selected promotion plan
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Item id n runs planes_promp.get(n - 1); for example MENU_PLAN_4 runs the plan at index
        // 3.
        if (item.getItemId() == MENU_PLAN_1) {
            doActionNFC(gNfcResult.planes_promp.get(0), gNfcResult);
        } else if (item.getItemId() == MENU_PLAN_2) {
            doActionNFC(gNfcResult.planes_promp.get(1), gNfcResult);
        } else if (item.getItemId() == MENU_PLAN_3) {
            doActionNFC(gNfcResult.planes_promp.get(2), gNfcResult);
        } else if (item.getItemId() == MENU_PLAN_4) {
            doActionNFC(gNfcResult.planes_promp.get(3), gNfcResult);
        } else if (item.getItemId() == MENU_PLAN_5) {
            doActionNFC(gNfcResult.planes_promp.get(4), gNfcResult);
        } else if (item.getItemId() == MENU_PLAN_6) {
            doActionNFC(gNfcResult.planes_promp.get(5), gNfcResult);
        } else if (item.getItemId() == MENU_PLAN_7) {
            doActionNFC(gNfcResult.planes_promp.get(6), gNfcResult);
        } else if (item.getItemId() == MENU_PLAN_8) {
            doActionNFC(gNfcResult.planes_promp.get(7), gNfcResult);
        } else if (item.getItemId() == MENU_PLAN_9) {
            doActionNFC(gNfcResult.planes_promp.get(8), gNfcResult);
        } else if (item.getItemId() == MENU_PLAN_10) {
            doActionNFC(gNfcResult.planes_promp.get(9), gNfcResult);
        }
        // Returns true for every item, so the selection is treated as handled here.
        return true;
    }

    // Runs the NFC action matching the plan type
    private void doActionNFC(NFCPlan nfcPlan, NFCResult nfcResult) {

        // The plan type is matched case-insensitively by prefix and the first match wins, so
        // "CheckIn_Page" runs check-in. Link and video types both open a URL, and campaign and
        // redeem types both run redeem.
        if (nfcPlan.Type.toLowerCase().startsWith("checkin")) {
            Log.i(TAG, "NFCType=checkin");
            NfcUtils.Action_CheckIn(new NFCTag("nfc", nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), NFCLandingActivity.this, gHandler);
        } else if (nfcPlan.Type.toLowerCase().startsWith("post")) {
            Log.i(TAG, "NFCType=post");
            NfcUtils.Action_Status(new NFCTag("nfc", nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), NFCLandingActivity.this, gHandler);
        } else if (nfcPlan.Type.toLowerCase().startsWith("share")) {
            Log.i(TAG, "NFCType=share");
            NFCTag objNFCTag = new NFCTag("nfc",nfcPlan,nfcResult, "YOUR_FACEBOOK_APP_ID");
            NFCTag objNFCTagReDeem = null;
            // A ReDeem follow-up is passed only when the tag built from the plan already carries
            // one; this name test is case-sensitive, unlike the one in processNFC_QR.
            if(objNFCTag.NextNFCTag != null && objNFCTag.NextNFCTag.ActionName.equals("ReDeem")) {
                objNFCTagReDeem = objNFCTag.NextNFCTag;
            }

            NfcUtils.Action_Share(objNFCTag, objNFCTagReDeem, NFCLandingActivity.this, gHandler);
        } else if (nfcPlan.Type.toLowerCase().startsWith("openapp")) {
            Log.i(TAG, "NFCType=openapp");
            NfcUtils.Action_OpenApp(new NFCTag("nfc", nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), NFCLandingActivity.this);
        } else if (nfcPlan.Type.toLowerCase().startsWith("link")) {
            Log.i(TAG, "NFCType=link");
            NfcUtils.Action_OpenUrl(new NFCTag("nfc", nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), NFCLandingActivity.this);
        } else if (nfcPlan.Type.toLowerCase().startsWith("video")) {
            Log.i(TAG, "NFCType=video");
            NfcUtils.Action_OpenUrl(new NFCTag("nfc", nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), NFCLandingActivity.this);
        } else if (nfcPlan.Type.toLowerCase().startsWith("campaign")) {
            Log.i(TAG, "NFCType=campaign");
            NfcUtils.Action_ReDeem(new NFCTag("nfc", nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), NFCLandingActivity.this);
        } else if (nfcPlan.Type.toLowerCase().startsWith("redeem")) {
            Log.i(TAG, "NFCType=redeem");
            NfcUtils.Action_ReDeem(new NFCTag("nfc", nfcPlan, nfcResult, "YOUR_FACEBOOK_APP_ID"), NFCLandingActivity.this);
        } else {
            // Unknown types only produce a toast, so a batch of action plans carries on with its
            // next plan.
            showToast("Invalid NFC Type:" + nfcPlan.Type);
        }
    }


    // ******************************************************************************************
    // Login via Facebook Connect *---------------------------------------
    // ******************************************************************************************
    private void onSessionStateChange(Session session, SessionState state,
                                      Exception exception) {
        // An opened session needs nothing here; any state the SDK reports as closed sends the user
        // back to MainActivity, clearing activities above it.
        if (state.equals(SessionState.OPENED)) {
            // Do Nothing
        } else if (state.isClosed()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    // *************************************************************************************************************
    // Shows a long toast on the handler's thread
    public void showToast(final String msg) {
        // Posting through gHandler lets background callbacks call this, since the toast is then
        // created and shown on the UI thread.
        gHandler.post(new Runnable() {
            public void run() {
                // Create The Toast
                Toast toast = Toast.makeText(NFCLandingActivity.this, msg, Toast.LENGTH_LONG);
                // Show The Toast
                toast.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        // Back finishes this activity directly and consumes the key; all other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    // Listener From Auth Buzzebees
    private class BuzzebeesAuthListener implements AuthBzbsEvents.BzBsAuthListener {
        /**
         * Nothing to do at the start of authentication; the progress dialog is already shown by
         * onResume.
         */
        @Override
        public void onAuthBegin() {
        }

        @Override
        public void onAuthSucceed(final int pageMode, final String NFCTasks) {

            // Waits 50 ms, then repeats the redeem check from onResume: tasks run if the user can
            // now redeem, otherwise the must-activate dialog is shown.
            gHandler.postDelayed(new Runnable() {
                public void run() {
                    if (UserLogin.GetCanRedeem(getApplicationContext()) == true) {
                        processNFC_QR(NFCTasks);
                    } else {
                        DialogUtil.showDialogMustActivate(NFCLandingActivity.this);
                    }
                }
            }, 50);


        }

        @Override
        public void onAuthBlankVersion() {
            // Shows the dialog for a blank app version, using the app name as its title.
            gHandler.postDelayed(new Runnable() {
                public void run() {
                    ResumeUtil.showDialogCloseAppication(getString(R.string.app_name)
                            , getString(R.string.buzzebees_error_message)
                            , NFCLandingActivity.this);
                }
            }, 50);
        }

        @Override
        public void onAuthNotAllowUse() {
            // Shows the not-allowed dialog, using the app name as its title.
            gHandler.postDelayed(new Runnable() {
                public void run() {
                    ResumeUtil.showDialogAllowUse(getString(R.string.app_name)
                            , getString(R.string.allow_use_message)
                            , NFCLandingActivity.this);
                }
            }, 50);
        }

        @Override
        public void onAuthHasNewVersion(final int pageMode, final String NFCTasks) {
            // The dialog receives the page mode and task string so its button can continue the NFC
            // tasks.
            gHandler.postDelayed(new Runnable() {
                public void run() {
                    showDialogHasNewVersion(pageMode, NFCTasks);
                }
            }, 50);
        }

        @Override
        public void onAuthFail(String error) {

            // The error text is not used; the user sees a fixed message in a toast.
            gHandler.postDelayed(new Runnable() {
                public void run() {
                    showToast(getString(R.string.dialog_serial_label_only_ais));
                }
            }, 50);

        }

        @Override
        public void onAuthEnd() {
            // Closes the progress dialog that onResume showed before login.
            if (gDialog != null) gDialog.dismiss();
        }
    }

    // NFC Connect
    private class PostNFCEncyptListener extends AsyncHttpResponseHandler {

        /**
         * Parses the server reply into gNfcResult, then runs its plans through doActionNFC; the UI
         * work is queued with runOnUiThread.
         */
        @Override
        public void onSuccess(int response_code, String response_text) {
            // Replies that arrive after the activity starts finishing are ignored.
            if (!isFinishing()) {
                Log.i(TAG, "(PostNFCEncyptListener|onComplete):response_code=" + response_code + ",response_text=" + response_text);
                // Log Data for Check Error ****************************************************************************************************
                if (UserLogin.IS_ADMIN(getApplicationContext()) == true) {
                    // Only admin users get the raw server reply written to the app log.
                    AppSetting.LOG("NFC", "response_code=" + response_code + ",response_text=" + response_text);
                }
                // Extract Response from Server ----------------------
                try {
                    // The reply must be a JSON object; anything else goes to the catch, which
                    // shows a toast and finishes.
                    JSONObject jsonRoot = new JSONObject(response_text);
                    gNfcResult = new NFCResult(jsonRoot);

                    String message = getString(R.string.nfc_not_found_plan);
                    // The server's alert_no_plan text replaces the default message unless it is
                    // null or empty.
                    if ((gNfcResult.alert_no_plan != null) && (!gNfcResult.alert_no_plan.equals(""))) {
                        message = gNfcResult.alert_no_plan;
                    }
                    final String message_final = message;

                    // No plans of either kind shows the message. Exactly one promotion plan runs
                    // at once. Any other mix opens the context menu, including zero promotion
                    // plans with some action plans, in which case onCreateContextMenu adds no
                    // items.
                    if (gNfcResult.planes_promp.size() == 0
                            && gNfcResult.planes_action.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showDialogMessage(NFCLandingActivity.this, message_final);
                            }

                        });

                    } else if (gNfcResult.planes_promp.size() == 1) {
                        // Single promotion: run its action without asking ---------------
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doActionNFC(gNfcResult.planes_promp.get(0), gNfcResult);
                            }

                        });

                    } else {
                        // Several promotions: let the user choose from a context menu ------
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Registering, opening and unregistering in one step shows the
                                // menu now without leaving a long-press menu on the image
                                // afterwards; the items come from onCreateContextMenu.
                                registerForContextMenu(gImgNfc);
                                openContextMenu(gImgNfc);
                                unregisterForContextMenu(gImgNfc);
                            }
                        });
                    }
                    // Run every plan action ---------------------------------------------
                    runOnUiThread(new Runnable() {
                        // Runs every action plan in list order, whatever happened with the
                        // promotion plans above; one promotion plan with two action plans gives
                        // three doActionNFC calls in all.
                        @Override
                        public void run() {
                            for (int i = 0; i < gNfcResult.planes_action.size(); i++) {
                                doActionNFC(gNfcResult.planes_action.get(i), gNfcResult);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A reply that is not valid JSON is logged and shown in a toast, and the
                    // activity closes.
                    Log.e(TAG, "(PostNFCEncyptListener|onComplete|JSONException):" + e.getMessage());
                    showToast("Invalid NFC Result:" + e.getMessage());
                    // Finishing here ends the flow after any parse error, including one on the
                    // failure path.
                    finish();
                }
                //*************************************************************************************************************************
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // The failure is printed, then its body goes through onSuccess with code -500; a null
            // body becomes "", which fails to parse and takes the toast-and-finish path.
            error.printStackTrace();
            onSuccess(-500, content == null ? "" : content);
        }
    }

}
