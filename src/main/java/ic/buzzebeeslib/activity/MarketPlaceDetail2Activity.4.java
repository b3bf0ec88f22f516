package ic.buzzebeeslib.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.bitmapfun.util.ImageFetcher;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.bean.InputItem;
import ic.buzzebeeslib.util.DeviceHelper;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.PhoneManagerUtil;
import ic.buzzebeeslib.util.http.BuzzbeesRestClient;
import ic.buzzebeeslib.util.http.HttpCall;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity holding one campaign and showing its condition, draw and buy-point dialogs.
 * paramCampaign and mImageFetcher are read without null checks, so both must be set before any
 * dialog method runs.
 */
public class MarketPlaceDetail2Activity extends FragmentActivity {



    private String TAG = MarketPlaceDetail2Activity.class.getName();
    private ProgressDialog gDialog;

    private Campaign paramCampaign;

    private ImageFetcher mImageFetcher;

    /**
     * Posts a redeem request that carries extra user-entered fields. pCustomInput is appended
     * verbatim after a trailing '&', so it must already be encoded "key=value" pairs with no
     * leading '&'. The URL is built only when pCustomInput is non-empty.
     */
    private void showRedeem(String pCustomInput) {
        // Indeterminate and cancelable, so the user can dismiss the spinner with back while the
        // request is still out.
        gDialog = ProgressDialog.show(this, "",  getString(R.string.please_wait), true, true);
        String url = null;
        if (pCustomInput != null && !pCustomInput.equals("")) {
            DeviceHelper deviceHelper = new DeviceHelper(getApplicationContext());
            String carrier = PhoneManagerUtil.GetSimOperator(getApplicationContext());
            String contact_number = deviceHelper.getPhoneNumber();
            // carrier and contact_number are concatenated without encoding, so their text goes
            // into the query exactly as returned.
            url = LibConst.API_URL_BUZZEBEES
                    + "api/campaign/" + paramCampaign.ID
                    + "/redeem?"
                    + "token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext())
                    + "&carrier=" + carrier
                    + "&contact_number=" + contact_number
                    + "&"
                    + pCustomInput;
        }
        LogUtil.LogI(TAG, "OK redeem campaign=" + paramCampaign.ID);
        BuzzbeesRestClient.post(url,
                null,
                new PostDealsGetListener());
    }

    /**
     * Shows the deal condition dialog. OK either moves on to custom input or redeems at once,
     * depending on whether the campaign has CustomInput.
     */
    private void showDialogConditionDealsGet() {

        // A dialog shown on a finishing activity has no valid window token and throws, so nothing
        // is built once finishing has begun.
        if (!isFinishing()) {
            final Dialog dialogSerial;
            dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_condition);
            dialogSerial.setCancelable(true);
            // Large, xlarge and normal screens use 90% of the display width and 70% of its height.
            // For example, 1080x1920 gives 972x1344, with the cast truncating any fraction. Small
            // screens take the full display.
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Window window = dialogSerial.getWindow();
                // The "* 1" keeps the full display size, so on small screens the dialog covers the
                // whole screen.
                int screenWidth = window.getWindowManager().getDefaultDisplay().getWidth() * 1;
                int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight() * 1;
                window.setLayout(screenWidth, screenHeight);
            } else {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            }
            ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            TextView tvCondition1 = (TextView) dialogSerial.findViewById(R.id.tvCondition1);
            TextView tvCondition3 = (TextView) dialogSerial.findViewById(R.id.tvCondition3);
            // The auto-link mask applies only to text set after it, so it has to come before the
            // setText calls below.
            tvCondition3.setAutoLinkMask(Linkify.WEB_URLS);
            Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);
            Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);


            // Uses the device clock and default locale at the moment the dialog opens, so the
            // month name follows the device language. It is not a time returned by the server.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on) + " " + currentDateandTime);

            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), Color.WHITE, 0);
            FontUtil.SetFontDefault(btnOK, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition3), getApplicationContext(), 0, 0);

            // When extra input is required, OK leads to a registration step rather than an
            // immediate redeem, and the label says so.
            if (paramCampaign.CustomInput != null
                    && !paramCampaign.CustomInput.equals("")) {
                btnOK.setText(getString(R.string.dialog_new_serial_label_button_registration));
            }

            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(),
                    imgCampaign,
                    null,
                    R.drawable.t1_1,
                    false);
            tvCampaignDesc.setText(paramCampaign.AgencyName);
            tvCondition1.setText(paramCampaign.Name);
            // Condition must be non-null. It is parsed as HTML only when it contains a "<br" tag
            // in any case. Otherwise it is shown as plain text, so any other markup appears
            // literally.
            if (paramCampaign.Condition.toLowerCase().contains("<br")) {
                tvCondition3.setText(Html.fromHtml(paramCampaign.Condition));
            } else {
                tvCondition3.setText(paramCampaign.Condition);
            }
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing still reports RESULT_OK with an intent, so the caller cannot tell
                    // closing from confirming by result code alone.
                    dialogSerial.dismiss();
                    Uri uri = Uri.parse("content://someURI");
                    Intent intent = new Intent(null, uri);
                    setResult(RESULT_OK, intent);
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();
                    // With custom input, the result is set first and showCustominput() collects
                    // the fields. No request is sent from here in that case.
                    if (paramCampaign.CustomInput != null
                            && !paramCampaign.CustomInput.equals("")) {
                        dialogSerial.dismiss();
                        Uri uri = Uri.parse("content://someURI");
                        Intent intent = new Intent(null, uri);
                        setResult(RESULT_OK, intent);
                        showCustominput();
                    } else {
                        // Without custom input, the redeem goes out straight away with only token,
                        // carrier and contact number in the query.
                        gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "",
                                getString(R.string.please_wait), true, true);
                        DeviceHelper deviceHelper = new DeviceHelper(getApplicationContext());
                        String carrier = PhoneManagerUtil.GetSimOperator(getApplicationContext());
                        String contact_number = deviceHelper.getPhoneNumber();
                        String url = LibConst.API_URL_BUZZEBEES
                                + "api/campaign/" + paramCampaign.ID
                                + "/redeem?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext())
                                + "&carrier=" + carrier
                                + "&contact_number=" + contact_number;
                        LogUtil.LogI(TAG, "OK redeem campaign=" + paramCampaign.ID);
                        BuzzbeesRestClient.post(url,
                                null,
                                new PostDealsGetListener());
                    }
                }
            });
            dialogSerial.show();
        }
    }

    /**
     * Shown to offer buying points. It is not cancelable, so back and outside taps do nothing and
     * only the two buttons close it.
     */
    private void showDialogBuyPoint() {
        if (!isFinishing()) {
            final Dialog dialogSerial;
            dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_show_buy_point);
            dialogSerial.setCancelable(false);
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Window window = dialogSerial.getWindow();
                int screenWidth = window.getWindowManager().getDefaultDisplay().getWidth() * 1;
                int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight() * 1;
                window.setLayout(screenWidth, screenHeight);
            } else {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            }

            Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);
            Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            FontUtil.SetFontDefault(btnOK, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet1), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet2), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet3), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet4), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet5), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet6), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet7), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet8), getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvDealsGet9), getApplicationContext());
            // For this one parent package the buy option is hidden and only Close is left.
            if(LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")){
                btnOK.setVisibility(View.GONE);
            }
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();
                    // The dialog is dismissed before doBuyPoint() runs, so it is already gone
                    // whatever doBuyPoint does next.
                    doBuyPoint();
                }
            });
            dialogSerial.show();
        }
    }

    /**
     * Same layout and sizing as the deal condition dialog, but OK redeems a draw: it sends no
     * carrier or contact number and goes through HttpCall with PostDrawsListener.
     */
    private void showDialogConditionDraws() {

        if (!isFinishing()) {
            final Dialog dialogSerial;
            dialogSerial = new Dialog(this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_condition);
            dialogSerial.setCancelable(true);
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            } else if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Window window = dialogSerial.getWindow();
                int screenWidth = window.getWindowManager().getDefaultDisplay().getWidth() * 1;
                int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight() * 1;
                window.setLayout(screenWidth, screenHeight);
            } else {
                Window window = dialogSerial.getWindow();
                int screenWidth = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
                int screenHeight = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7);
                window.setLayout(screenWidth, screenHeight);
            }

            ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
            TextView tvCondition1 = (TextView) dialogSerial.findViewById(R.id.tvCondition1);
            TextView tvCondition3 = (TextView) dialogSerial.findViewById(R.id.tvCondition3);
            tvCondition3.setAutoLinkMask(Linkify.WEB_URLS);
            Button btnOK = (Button) dialogSerial.findViewById(R.id.btnOK);
            Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);
            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), Color.WHITE, 0);
            FontUtil.SetFontDefault(btnOK, getApplicationContext());
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition2), getApplicationContext(), 0, 0);
            // tvCondition2 gets only its font here. Its text comes from the layout.
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvCondition3), getApplicationContext(), 0, 0);

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on) + " " + currentDateandTime);

            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(),
                    imgCampaign,
                    null,
                    R.drawable.t1_1,
                    false);
            tvCampaignDesc.setText(paramCampaign.AgencyName);
            tvCondition1.setText(paramCampaign.Name);
            // Condition must be non-null here too. Only text containing "<br" is rendered as HTML.
            if (paramCampaign.Condition.toLowerCase().contains("<br")) {
                tvCondition3.setText(Html.fromHtml(paramCampaign.Condition));
            } else {
                tvCondition3.setText(paramCampaign.Condition);
            }
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As in the deal dialog, closing also reports RESULT_OK to the caller.
                    dialogSerial.dismiss();
                    Uri uri = Uri.parse("content://someURI");
                    Intent intent = new Intent(null, uri);
                    setResult(RESULT_OK, intent);
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();

                    gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "",
                            getString(R.string.please_wait), true, true);
                    // Only the token is sent in the query. The redeem call passes an empty
                    // parameter list as its body.
                    String url = LibConst.API_URL_BUZZEBEES
                            + "api/campaign/" + paramCampaign.ID
                            + "/redeem?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
                    LogUtil.LogI(TAG, "OK redeem campaign=" + paramCampaign.ID);
                    ArrayList<InputItem> params = new ArrayList<InputItem>();
                    HttpCall.RQ_POST(url,
                            params,
                            new PostDrawsListener(),
                            null);
                }
            });
            dialogSerial.show();
        }
    }

}
