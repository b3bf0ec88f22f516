package ic.buzzebeeslib.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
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
import ic.buzzebeeslib.util.AsyncFileLoader;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.ConnectionDetector;
import ic.buzzebeeslib.util.FontUtil;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.http.HttpCall;
import ic.buzzebeeslib.util.image.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MarketPlaceDetail2Activity extends FragmentActivity {

    private String TAG = MarketPlaceDetail2Activity.class.getName();

    private Campaign paramCampaign;

    private AsyncFileLoader _fileLoader;

    private ProgressDialog _progressDialogDownload;
    private Handler _progressHandler;
    private ConnectionDetector cd;
    private ImageFetcher mImageFetcher;
    // Request Code
    private int RC_WEBVIEW_CUSTOMINPUT = 10;
    private int RC_WEBVIEW_BUY_POINT = 21;

    private ProgressDialog gDialog;
    private int gCurrentDownloadImageIndex = 0;
    private boolean gIsShow = false;

    private void showDialogWinner(String pStrWinnerMessage) {
        if (!isFinishing()) {
            final Dialog dialogSerial = new Dialog(MarketPlaceDetail2Activity.this);
            dialogSerial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSerial.setContentView(R.layout.bz_dialog_new_winner);
            dialogSerial.setCancelable(false);

            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                    || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                Window window = dialogSerial.getWindow();
                window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
                        (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                Window window = dialogSerial.getWindow();
                window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
                        (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Window window = dialogSerial.getWindow();
                window.setLayout(1 * window.getWindowManager().getDefaultDisplay().getWidth(),
                        1 * window.getWindowManager().getDefaultDisplay().getHeight());
            } else {
                Window window = dialogSerial.getWindow();
                window.setLayout((int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.9),
                        (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.7));
            }

            ImageView imgCampaign = (ImageView) dialogSerial.findViewById(R.id.imgCampaign);
            TextView tvCampaignDesc = (TextView) dialogSerial.findViewById(R.id.tvCampaignDesc);
            dialogSerial.findViewById(R.id.tvWinner1);
            TextView tvWinner2 = (TextView) dialogSerial.findViewById(R.id.tvWinner2);
            dialogSerial.findViewById(R.id.tvWinner3);
            Button btnClose = (Button) dialogSerial.findViewById(R.id.btnClose);

            TextView tvShowTimeRedeem = (TextView) dialogSerial.findViewById(R.id.tvShowTimeRedeem);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
            String currentDateandTime = sdf.format(new Date());
            tvShowTimeRedeem.setText(getString(R.string.dialog_new_serial_show_redeemed_on) + " " + currentDateandTime);


            FontUtil.SetFontDefault(tvCampaignDesc, getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault(tvShowTimeRedeem, getApplicationContext(), -1, 0);
            FontUtil.SetFontDefault(btnClose, getApplicationContext());
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvWinner1), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvWinner2), getApplicationContext(), 0, 0);
            FontUtil.SetFontDefault((TextView) dialogSerial.findViewById(R.id.tvWinner3), getApplicationContext(), 0, 0);
            mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(), imgCampaign, null, R.drawable.t1_1, false);
            tvCampaignDesc.setText(paramCampaign.AgencyName);

            tvWinner2.setText(pStrWinnerMessage);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSerial.dismiss();
                    getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));

                    Uri uri = Uri.parse("content://someURI");
                    Intent resultIntent = new Intent(null, uri);
                    MarketPlaceDetail2Activity.this.setResult(RESULT_OK, resultIntent);

                }
            });

            dialogSerial.show();
        }

    }

    private void showCustominput() {
        String url = paramCampaign.CustomInput;
        url = url.replace("{campaign_id}", BBUtil.CtypeString(paramCampaign.ID));
        url = url.replace("{token}", LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())).replace("{return_url}", "bzbs_return_url").replace(
                "{cancel_url}", "bzbs_cancel_url");
        url = url.replace("{locale}", LibUserLogin.GetLocale(getApplicationContext()));
        url = url.replace("{user_id}", LibUserLogin.GetUserId(getApplicationContext()));
        LogUtil.LogI(TAG, "showCustominput|url := " + url);
        Intent intent = new Intent(getApplicationContext(), WebViewCustomInputActivity.class);

        try {
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "https://" + url;
            }
            if (url.contains("?")) {
                url = url + "&token=" +
                        LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
            } else {
                url = url + "?token=" +
                        LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext());
            }
        } catch (Exception e) {
            LogUtil.LogI(TAG, "Exception|showRedeem := " + e.toString());
        }
        LogUtil.LogI(TAG, "showCustominput|url := " + url);
        intent.putExtra("url", url);
        startActivityForResult(intent, RC_WEBVIEW_CUSTOMINPUT);
    }

    public void doActionPurchasing(View v) {
        Campaign campaign = (Campaign) v.getTag();
        if (campaign != null) {
            if (campaign.Type.equals("0")) {
                gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "", getString(R.string.please_wait), true, true);
                String url = LibConst.API_URL_BUZZEBEES + "api/campaign/"
                        + campaign.ID + "/winner?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
                LogUtil.LogI(TAG, "OK redeem url=" + url);
                ArrayList<InputItem> params = new ArrayList<InputItem>();
                HttpCall.RQ_POST(url, params, new PostWinnerListener(), null);
            } else if (BBUtil.CtypeBoolean(campaign.Delivered)) {
                checkAddressBeforePurchasing(campaign);
            } else if (campaign.RedeemCount > 0 && campaign.UseCount == campaign.RedeemCount) {
                gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "", getString(R.string.please_wait), true, true);
                String url = LibConst.API_URL_BUZZEBEES + "api/campaign/"
                        + campaign.ID + "/use?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
                LogUtil.LogI(TAG, "OK redeem url=" + url);
                ArrayList<InputItem> params = new ArrayList<InputItem>();
                HttpCall.RQ_POST(url, params, new PostUsedListener(), null);
            } else {
                showDialogDealsGet();
            }
        }
    }

    private void checkAddressBeforePurchasing(Campaign pCampaign) {
        gDialog = ProgressDialog.show(MarketPlaceDetail2Activity.this, "", getString(R.string.profile_setting_checking_address), true, true);

        String url = LibConst.API_URL_BUZZEBEES + "api/profile/me?token=" + LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
        HttpCall.RQ_GET(url, new CheckAddressBeforePurchasingListener(pCampaign), null);
    }

    public void doBuyPoint() {
        Intent intent = new Intent(getApplicationContext(), WebViewBuyPointActivity.class);

        String url = LibConst.API_URL_BUZZEBEES + "payment/buypoint.aspx?"
                + "token=" + LibUserLogin.GetTokenBuzzeBeesForBuyPoint(getApplicationContext())
                + "&campaignId="
                + paramCampaign.ID + "&return_url=bzbs_buy_return_url&header=true";
        try {
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "https://" + url;
            }
        } catch (Exception e) {
            LogUtil.LogI(TAG, "Exception|showRedeem := " + e.toString());
        }
        LogUtil.LogI(TAG, "doBuyPoint|url := " + url);
        intent.putExtra("url", url);

        startActivityForResult(intent, RC_WEBVIEW_BUY_POINT);
    }

    private void doWatchAdd() {
        if (paramCampaign.campaignExtra.campaignExtraAd.Type.equals("video")) {
            // expected size of the video to download
            final long lgFileSize = BBUtil.CTypeLong(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Size);

            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            _progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (_fileLoader.isCancelled()) {
                        _progressDialogDownload.dismiss();

                        LogUtil.LogD(TAG, "load canceled | msg " + msg);
                    } else if (_fileLoader.getStatus() == AsyncTask.Status.FINISHED) {

                        _progressDialogDownload.dismiss();

                        if ((getOutputFile().exists())
                                && (getOutputFile().length() > 0 && getOutputFile().length() == lgFileSize)

                                ) {


                            getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
                            Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
                            paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
                            intent.putExtra("campaign", paramCampaign);
                            intent.putExtra("IsConditionPass", paramCampaign.IsConditionPass);
                            startActivity(intent);


                        } else {
                            cancelLoad();

                            showDialog(1);
                        }
                    } else {
                        _progressDialogDownload.setProgress(_fileLoader.getLoadedBytePercent());

                        _progressHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            };
            if ((getOutputFile().exists())
                    && (getOutputFile().length() > 0 && getOutputFile().length() == lgFileSize)

                    ) {


                getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
                Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
                paramCampaign.campaignExtra_video_download_uri = getPathOutputFile();
                intent.putExtra("campaign", paramCampaign);
                startActivity(intent);


            } else {
                if (cd.isConnectingToInternet()) {
                    initFileLoader(paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(0).Src);
                    showDialog(0);
                    _progressDialogDownload.setProgress(0);

                    _progressHandler.sendEmptyMessage(0);
                } else {
                    showToast(getString(R.string.message_error_connection));
                }
            }
        } else {

            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            _progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (_fileLoader.isCancelled()) {
                        _progressDialogDownload.dismiss();

                        LogUtil.LogD(TAG, "load canceled | msg " + msg);
                    } else if (_fileLoader.getStatus() == AsyncTask.Status.FINISHED) {

                        String strSrc = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;
                        Bitmap bitmap = Utils.showImage(getOutputFilePIC(strSrc).getAbsolutePath());
                        mImageFetcher.addBitmapToCacheByHack(strSrc, bitmap);

                        if (IsAllLoadFromCache() && gIsShow == false) {
                            // Download Complete
                            gIsShow = true;
                            LogUtil.LogI(TAG, "CampaignDetailAdBuzzActivity");
                            _progressDialogDownload.dismiss();
                            getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
                            Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
                            intent.putExtra("campaign", paramCampaign);
                            startActivity(intent);
                        } else {
                            // download campaignExtraAdItems images not in cache
                            for (int i = 0; i < paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.size(); i++) {
                                String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(i).Src;
                                if (!mImageFetcher.isHasBitmapFromDiskCache(strUrl)) {
                                    // load image to disk cache
                                    if (cd.isConnectingToInternet()) {
                                        gCurrentDownloadImageIndex = i;
                                        initFileLoaderPIC(strUrl);
                                        showDialog(0);
                                        _progressDialogDownload.setProgress(0);

                                        _progressHandler.sendEmptyMessage(0);
                                    } else {
                                        showToast(getString(R.string.message_error_connection));
                                    }
                                }
                            }
                        }


                    } else {
                        _progressDialogDownload.setProgress(_fileLoader.getLoadedBytePercent());

                        _progressHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            };
            if (cd.isConnectingToInternet()) {
                if (IsAllLoadFromCache()) {

                    getCampaign(BBUtil.CTypeInteger(paramCampaign.ID));
                    Intent intent = new Intent(getApplicationContext(), CampaignDetailAdBuzzActivity.class);
                    intent.putExtra("campaign", paramCampaign);
                    startActivity(intent);

                } else {
                    if (cd.isConnectingToInternet()) {
                        gCurrentDownloadImageIndex = 0;
                        String strUrl = paramCampaign.campaignExtra.campaignExtraAd.ArrayCampaignExtraAdItems.get(gCurrentDownloadImageIndex).Src;
                        initFileLoaderPIC(strUrl);
                        showDialog(0);
                        _progressDialogDownload.setProgress(0);
                        _progressHandler.sendEmptyMessage(0);
                    } else {
                        showToast(getString(R.string.message_error_connection));
                    }

                }
            } else {
                showToast(getString(R.string.message_error_connection));
            }


        }


    }

    private void initFileLoader(String srcURL) {
        File outputFile = getOutputFile();
        _fileLoader = new AsyncFileLoader(srcURL, outputFile);

        _fileLoader.execute();
    }

    private String getPathOutputFile() {
        File outputFile = getOutputFile();
        return outputFile.getAbsolutePath();
    }


}
