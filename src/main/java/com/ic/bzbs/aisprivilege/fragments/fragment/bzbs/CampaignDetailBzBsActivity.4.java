/*
 * Shows one campaign's details and starts its redemption. setUI_Condition fills in the condition
 * text, the redeem button's icon and caption, and a points-purchase breakdown; which rows it shows
 * depends on the campaign's Type and IsRequirePoints. setUI_Gallery adds or hides a list footer
 * and sets or clears the gallery adapter, depending on whether gallery items exist. showRedeem
 * shows a progress dialog and posts a redeem request for the campaign. All three read the shared
 * fields paramCampaign, the view references, gMarketGalleryView and gSDK_INT, so these must be
 * assigned before the methods run, or they throw NullPointerException.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.bean.MarketGalleryView;
import com.ic.bzbs.aisprivilege.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.http.BuzzbeesRestClient;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class CampaignDetailBzBsActivity extends FragmentActivity{

    /**
     * Groups the integer part in threes and keeps at most two decimals, dropping trailing zeros;
     * for example 1234567.5 becomes "1,234,567.5" and 1000.0 becomes "1,000". The separators come
     * from the default locale.
     */
    private NumberFormat formatterHasDigi   = new DecimalFormat("###,###,###.##");

    /**
     * The campaign every method reads. Type is compared against string codes with equals, so Type
     * must be non-null when setUI_Condition runs.
     */
    private CampaignView paramCampaign;

    private TextView    etCondition;

    private ListView    gListCampaignGallery;

    /**
     * The four rows of the points breakdown, numbered top to bottom. Each click listener shows or
     * hides them as a group.
     */
    private RelativeLayout gLayoutInfoBuyPoint1;
    private RelativeLayout gLayoutInfoBuyPoint2;
    private RelativeLayout gLayoutInfoBuyPoint3;
    private RelativeLayout gLayoutInfoBuyPoint4;

    /**
     * Divider views under the breakdown rows. The click listeners toggle them together with the
     * rows.
     */
    private TextView    gTvline1;
    private TextView    gTvline2;
    private TextView    gTvline3;
    private TextView    gTvline4;

    /**
     * Cells of the breakdown, named by row digit then column digit; for example gTvInfoBuyPoint23
     * is row 2, column 3.
     */
    private TextView    gTvInfoBuyPoint13;
    private TextView    gTvInfoBuyPoint23;
    private TextView    gTvInfoBuyPoint24;
    private TextView    gTvInfoBuyPoint31;
    private TextView    gTvInfoBuyPoint32;
    private TextView    gTvInfoBuyPoint33;
    private TextView    gTvInfoBuyPoint34;
    private TextView    gTvInfoBuyPoint42;
    private TextView    gTvInfoBuyPoint43;

    /**
     * The expand/collapse arrow. Its image is swapped between down and up by whichever listener
     * setUI_Condition attached.
     */
    private ImageView   imgInfoBuyPoint41;

    private View        footerListView;

    /**
     * Items backing the gallery list. An empty list leads setUI_Gallery to drop the footer and set
     * a null adapter.
     */
    private ArrayList<MarketGalleryView> gMarketGalleryView = new ArrayList<MarketGalleryView>();

    /**
     * Compared against 11 to choose how the footer is handled. While it stays 0, setUI_Gallery
     * takes the branch that toggles the footer's layoutRoot instead of adding or removing the
     * footer view.
     */
    private int             gSDK_INT = 0;

    /**
     * Replaced on every showRedeem call; only the most recent dialog is kept here.
     */
    private ProgressDialog  gDialog;

    private String      TAG = CampaignDetailBzBsActivity.class.getName();

    /**
     * Expanded state of the breakdown, false meaning collapsed. Every listener flips it on each
     * click and picks its visibility set from the old value.
     */
    private boolean         isShowAllInfoBuyPoint = false;

    private ScrollView      scrollMain;

    private RelativeLayout  layoutButtonBasket;

    private ImageView           imgRedeem;
    private TextView            tvRedeem;

    private void setUI_Condition(){
        // An empty condition is shown as a single space. A null condition skips both checks and
        // reaches the last branch, where TextView shows it as empty.
        if(paramCampaign.Condition != null && paramCampaign.Condition.equals("")){
            etCondition.setText(" ");
        }else if(paramCampaign.Condition != null && paramCampaign.Condition.toLowerCase().contains("<br")){
            etCondition.setText(android.text.Html.fromHtml(paramCampaign.Condition));
        }else{
            etCondition.setText(paramCampaign.Condition);
        }
        // Only the icon reflects IsConditionPass; the view stays clickable either way.
        if(paramCampaign.IsConditionPass){
            BBUtil.setImageResource(imgRedeem, R.drawable.use, getApplicationContext());
        }else{
            BBUtil.setImageResource(imgRedeem, R.drawable.use_gray, getApplicationContext());
        }

        // Stores the campaign on the view, so code holding only this view can get the campaign
        // back from it.
        imgRedeem.setTag(paramCampaign);

        // Maps type codes to a caption. Codes other than 0, 1, 2, 3, 5 and 8 leave the caption as
        // it was. Later steps can still override it: first a non-empty CustomCaption, then
        // IsRequirePoints, which forces the buy caption over both.
        if(paramCampaign.Type.equals("0")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_draws));
        }else if(paramCampaign.Type.equals("1")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_free));
        }else if(paramCampaign.Type.equals("2")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_get));
        }else if(paramCampaign.Type.equals("3")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_buy));
        }else if(paramCampaign.Type.equals("5")){
            tvRedeem.setText(getString(R.string.campaign_detail_ad_botton_post_watchad));
        }else if(paramCampaign.Type.equals("8")){
            tvRedeem.setText("Subscribe");
        }
        // The basket button's visibility follows a per-user setting read from UserLogin.
        if(UserLogin.GetIsShowShoppingBasket(getApplicationContext())){
            layoutButtonBasket.setVisibility(View.VISIBLE);
        }else{
            layoutButtonBasket.setVisibility(View.GONE);
        }
        if(paramCampaign.CustomCaption != null && paramCampaign.CustomCaption.equals("") == false){
            tvRedeem.setText(paramCampaign.CustomCaption);
        }

        // When points are required, the caption is always the buy caption and the breakdown is
        // filled for types 0 to 3. Any other type fills nothing and installs no listener.
        if(paramCampaign.IsRequirePoints){

            tvRedeem.setText(getString(R.string.mk_detail_cmd_buy));

            if(paramCampaign.Type.equals("0")){

                // Row 1 holds the required points, row 2 the package points and package price, row
                // 4 the summary price. Only row 4 is made visible here, so the breakdown starts
                // collapsed.
                gTvInfoBuyPoint13.setText(formatterHasDigi.format(paramCampaign.UserRequirePoints));
                gTvInfoBuyPoint23.setText(" (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+ getString(R.string.mk_detail_info_buy_point_line2_2) + ") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices));

                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices));

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);
                // Toggle for type 0. Expanding shows rows 1, 2 and 4 and all dividers, but keeps
                // row 3 gone, since type 0 never fills it.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_down_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint3.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.GONE);
                            gTvline2.setVisibility(View.GONE);
                            gTvline3.setVisibility(View.GONE);
                            gTvline4.setVisibility(View.GONE);

                        }else{
                            isShowAllInfoBuyPoint = true;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_up_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint3.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.VISIBLE);
                            gTvline2.setVisibility(View.VISIBLE);
                            gTvline3.setVisibility(View.VISIBLE);
                            gTvline4.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }else if(paramCampaign.Type.equals("1")){

                gTvInfoBuyPoint13.setText(formatterHasDigi.format(paramCampaign.UserRequirePoints));
                gTvInfoBuyPoint23.setText(" (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+ getString(R.string.mk_detail_info_buy_point_line2_2) + ") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices));

                // PricePerUnit is converted with BBUtil.CTypeDouble before it is formatted, while
                // the other amounts are formatted directly.
                gTvInfoBuyPoint33.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)));
                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices));

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);
                // Toggle for type 1. Expanding shows all four rows and all dividers; collapsing
                // leaves only row 4.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_down_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint3.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.GONE);
                            gTvline2.setVisibility(View.GONE);
                            gTvline3.setVisibility(View.GONE);
                            gTvline4.setVisibility(View.GONE);

                        }else{
                            isShowAllInfoBuyPoint = true;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_up_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint3.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.VISIBLE);
                            gTvline2.setVisibility(View.VISIBLE);
                            gTvline3.setVisibility(View.VISIBLE);
                            gTvline4.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }else if(paramCampaign.Type.equals("2")){

                gTvInfoBuyPoint13.setText(formatterHasDigi.format(paramCampaign.UserRequirePoints));
                gTvInfoBuyPoint23.setText(" (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+ getString(R.string.mk_detail_info_buy_point_line2_2) + ") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices));

                // For type 2, row 3 holds two fixed strings instead of a unit price. Rows 1 and 4
                // and dividers 2 to 4 are visible from the start, so the collapsed state of this
                // type already shows the required points.
                gTvInfoBuyPoint32.setText(getString(R.string.mk_detail_info_buy_point_line3_3));
                gTvInfoBuyPoint34.setText(getString(R.string.mk_detail_info_buy_point_line3_4));
                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices));

                gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                gTvline2.setVisibility(View.VISIBLE);
                gTvline3.setVisibility(View.VISIBLE);
                gTvline4.setVisibility(View.VISIBLE);

                // Toggle for type 2. Collapsing keeps row 1 and dividers 2 to 4, unlike the other
                // types, which collapse to row 4 alone.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_down_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint3.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.GONE);
                            gTvline2.setVisibility(View.VISIBLE);
                            gTvline3.setVisibility(View.VISIBLE);
                            gTvline4.setVisibility(View.VISIBLE);

                        }else{
                            isShowAllInfoBuyPoint = true;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_up_2x);

                            // Expanding hides cell 33 and shows cells 31, 32 and 34. Collapsing
                            // does not reset these cells, which is harmless because row 3 is gone
                            // then.
                            gTvInfoBuyPoint31.setVisibility(View.VISIBLE);
                            gTvInfoBuyPoint32.setVisibility(View.VISIBLE);
                            gTvInfoBuyPoint33.setVisibility(View.GONE);
                            gTvInfoBuyPoint34.setVisibility(View.VISIBLE);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint3.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.VISIBLE);
                            gTvline2.setVisibility(View.VISIBLE);
                            gTvline3.setVisibility(View.VISIBLE);
                            gTvline4.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }else if(paramCampaign.Type.equals("3")){

                gTvInfoBuyPoint13.setText(formatterHasDigi.format(paramCampaign.UserRequirePoints));
                gTvInfoBuyPoint23.setText(" (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+ getString(R.string.mk_detail_info_buy_point_line2_2) + ") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices));

                gTvInfoBuyPoint33.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)));
                // Type 3 uses the line4_1 label for the summary row, where types 0 to 2 use
                // line4_2.
                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_1));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices));

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);
                // Toggle for type 3. It behaves like type 1: expanding shows all rows, collapsing
                // leaves only row 4.
                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_down_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint3.setVisibility(View.GONE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.GONE);
                            gTvline2.setVisibility(View.GONE);
                            gTvline3.setVisibility(View.GONE);
                            gTvline4.setVisibility(View.GONE);

                        }else{
                            isShowAllInfoBuyPoint = true;
                            imgInfoBuyPoint41.setImageResource(R.drawable.icon_info_buy_point_up_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint3.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                            gTvline1.setVisibility(View.VISIBLE);
                            gTvline2.setVisibility(View.VISIBLE);
                            gTvline3.setVisibility(View.VISIBLE);
                            gTvline4.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }else{
            // Without required points, only type 2 changes the breakdown: it shows row 3 alone.
            // INVISIBLE cells 31 and 34 keep their space, so 32 and 33 stay in their columns. Here
            // line3_4 goes into cell 33, whereas the points branch puts it into 34. Other types
            // leave the rows as they were.
            if(paramCampaign.Type.equals("2")){
                gLayoutInfoBuyPoint1.setVisibility(View.GONE);
                gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                gLayoutInfoBuyPoint3.setVisibility(View.VISIBLE);
                gLayoutInfoBuyPoint4.setVisibility(View.GONE);

                gTvline1.setVisibility(View.GONE);
                gTvline2.setVisibility(View.GONE);
                gTvline3.setVisibility(View.GONE);
                gTvline4.setVisibility(View.GONE);

                gTvInfoBuyPoint31.setVisibility(View.INVISIBLE);
                gTvInfoBuyPoint32.setVisibility(View.VISIBLE);
                gTvInfoBuyPoint33.setVisibility(View.VISIBLE);
                gTvInfoBuyPoint34.setVisibility(View.INVISIBLE);
                gTvInfoBuyPoint32.setText(getString(R.string.mk_detail_info_buy_point_line3_3));
                gTvInfoBuyPoint33.setText(getString(R.string.mk_detail_info_buy_point_line3_4));
            }
        }

        // The scroll view is shown last, so the screen appears only after every field above has
        // been filled.
        scrollMain.setVisibility(View.VISIBLE);
    }

    private void setUI_Gallery(){
        // The adapter is built even when the list is empty, but it is attached only when items
        // exist.
        CampaignGalleryAdapter marketCampaignGalleryAdapter = new CampaignGalleryAdapter(CampaignDetailBzBsActivity.this,gMarketGalleryView);
        if(gListCampaignGallery != null){
            if(gMarketGalleryView != null && gMarketGalleryView.size() > 0){
                // On API level 11 and above, the footer is added once (the count check prevents a
                // duplicate add) or removed. Below that level, the footer stays in place and only
                // its layoutRoot is shown or hidden. Any exception is logged and swallowed, so the
                // adapter is still set afterwards.
                if(gSDK_INT >= 11){
                    try{
                        if(gListCampaignGallery.getFooterViewsCount() == 0){
                            gListCampaignGallery.addFooterView(footerListView);
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "setUI_Gallery|error := " + e.toString());
                    }
                }else{
                    try {
                        footerListView.findViewById(R.id.layoutRoot).setVisibility(View.VISIBLE);
                    }catch(Exception e){
                        Log.i(TAG,"setUI_Gallery|error := " + e.toString());
                    }
                }
            }else{
                if(gSDK_INT >= 11){
                    try {
                        gListCampaignGallery.removeFooterView(footerListView);
                    } catch (Exception e) {
                        Log.i(TAG, "setUI_Gallery|error := " + e.toString());
                    }
                }else{
                    try {
                        footerListView.findViewById(R.id.layoutRoot).setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.i(TAG,"setUI_Gallery|error := " + e.toString());
                    }
                }
            }

            // A null adapter clears rows left from an earlier call.
            if(gMarketGalleryView != null && gMarketGalleryView.size() > 0) {
                gListCampaignGallery.setAdapter(marketCampaignGalleryAdapter);
            }else{
                gListCampaignGallery.setAdapter(null);
            }
        }
    }

    private void showRedeem(String pCustomInput){
        // Shows an indeterminate dialog with an empty title that the user can cancel with back.
        gDialog = ProgressDialog.show(this, "",getString(R.string.please_wait), true, true);

        String url = null;
        // Only a non-empty pCustomInput builds the URL. It is appended verbatim after "&", so it
        // must already be an encoded key=value query fragment. Otherwise url stays null and is
        // passed to post as is.
        if(pCustomInput != null && pCustomInput.equals("") == false){
            url = AppSetting.API_URL_BUZZEBEES + "api/campaign/" + paramCampaign.ID +"/redeem?token=" + UserLogin.GetTokenBuzzeBees(getApplicationContext()) + "&" + pCustomInput;
        }

        // The URL carries the user's token, so only the campaign is logged
        Log.i(TAG,"OK redeem campaign=" + paramCampaign.ID);
        // Posts with no request params. The response goes to PostDealsGetListener.
        BuzzbeesRestClient.post(url, null, new PostDealsGetListener());
    }
}
