package ic.buzzebeeslib.activity;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.util.BBUtil;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MarketPlaceDetail2Activity extends FragmentActivity {
    private Campaign paramCampaign;
    /**
     * Groups by thousands and keeps at most two decimals, with separators from the default locale:
     * 1234567.891 shows as "1,234,567.89", 1500.0 as "1,500", 0.5 as "0.5".
     */
    private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");

    //layout buy point
    private RelativeLayout gLayoutInfoBuyPoint1;
    private TextView gTvInfoBuyPoint13;  //point

    private RelativeLayout gLayoutInfoBuyPoint2;
    private TextView gTvInfoBuyPoint23;  // point
    private TextView gTvInfoBuyPoint24;  //price

    private RelativeLayout gLayoutInfoBuyPoint3;
    private TextView gTvInfoBuyPoint31;
    private TextView gTvInfoBuyPoint32;
    private TextView gTvInfoBuyPoint33;  // price
    private TextView gTvInfoBuyPoint34;

    private RelativeLayout gLayoutInfoBuyPoint4;
    private TextView gTvInfoBuyPoint42;
    private TextView gTvInfoBuyPoint43;

    private ImageView imgInfoBuyPoint41;
    private TextView gTvline1;
    private TextView gTvline2;
    private TextView gTvline3;
    private TextView gTvline4;

    /**
     * Starts collapsed, so the first tap on imgInfoBuyPoint41 expands. It is not reset here, so
     * calling this method again keeps the last state.
     */
    private boolean isShowAllInfoBuyPoint = false;
    /**
     * Requires paramCampaign and the gTv/gLayout fields to be set first; a null Type throws on the
     * first equals.
     */
    private void setUI_Condition(){
        //tvCondition
        TextView tvCondition = (TextView) findViewById(R.id.tvCondition);
        // An empty condition shows a single space; only text containing "<br" (any case) is parsed
        // as HTML, and everything else, including null, is set as is.
        if (paramCampaign.Condition != null && paramCampaign.Condition.equals(""))
            tvCondition.setText(" ");
        else if (paramCampaign.Condition != null && paramCampaign.Condition.toLowerCase().contains("<br"))
            tvCondition.setText(Html.fromHtml(paramCampaign.Condition));
        else
            tvCondition.setText(paramCampaign.Condition);
        LinearLayout layoutRedeem = (LinearLayout) findViewById(R.id.layoutRedeem);
        TextView tvRedeem = (TextView) findViewById(R.id.tvRedeem);
        // Only the background depends on IsConditionPass; the label below is set either way.
        if (paramCampaign.IsConditionPass) {
            layoutRedeem.setBackgroundResource(R.drawable.bz_style_button_redeem);
        } else {
            layoutRedeem.setBackgroundResource(R.drawable.bz_style_button_redeem_down);
        }
        ImageView ivBuyBasket = (ImageView) findViewById(R.id.ivBuyBasket);
        // Hidden up front so that only type "3" outside the com.samsung.privilege parent package
        // shows the basket icon.
        ivBuyBasket.setVisibility(View.GONE);
        // Type "6" and unknown types leave the label as it already was, unless CustomCaption is
        // set below.
        if(paramCampaign.Type.equals("0")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_draws));
        } else if(paramCampaign.Type.equals("1")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_free));
        } else if(paramCampaign.Type.equals("2")){
            tvRedeem.setText(getString(R.string.mk_detail_cmd_get));
        }else if(paramCampaign.Type.equals("3")){
            // For type "3", this parent package gets a plain buy label and no basket icon; all
            // others get the add-to-cart label with the icon.
            if (LibConst.PACKAGE_PARENT.equals("com.samsung.privilege")) {
                tvRedeem.setText(getString(R.string.mk_detail_cmd_buy));
            }else{
                tvRedeem.setText(getString(R.string.mk_detail_cmd_add_cart));
                ivBuyBasket.setVisibility(View.VISIBLE);
            }
        } else if (paramCampaign.Type.equals("5")) {
            tvRedeem.setText(getString(R.string.campaign_detail_ad_botton_post_watchad));
        } else if (paramCampaign.Type.equals("8")) {
            tvRedeem.setText("Subscribe");
        }

        //button add to basket
        RelativeLayout layoutButtonBasket = (RelativeLayout) findViewById(R.id.layoutButtonBasket);
        // The basket button shows only when the flag is on, the type is neither "5" nor "6", and a
        // non-empty token is stored.
        if(LibUserLogin.GetIsShowShoppingBasket(getApplicationContext())){
            if(paramCampaign.Type.equals("5") || paramCampaign.Type.equals("6")){
                layoutButtonBasket.setVisibility(View.GONE);
            }else {
                String tokenBzBs = LibUserLogin.GetTokenBuzzeBees(getApplicationContext());
                if (tokenBzBs == null || tokenBzBs.equals("")) {
                    layoutButtonBasket.setVisibility(View.GONE);
                } else {
                    layoutButtonBasket.setVisibility(View.VISIBLE);
                }
            }
        }else{
            layoutButtonBasket.setVisibility(View.GONE);
        }
        // Must stay after the type switch, because a non-empty caption overrides whatever label it
        // set.
        if(paramCampaign.CustomCaption != null && !paramCampaign.CustomCaption.equals("")){
            tvRedeem.setText(paramCampaign.CustomCaption);
        }

        // Each type branch fills rows 1, 2 and 4 and registers a tap handler. A later
        // setOnClickListener replaces the earlier one, so only one handler is active.
        if(paramCampaign.IsRequirePoints){

            if(paramCampaign.Type.equals("0")) {
                gTvInfoBuyPoint13.setText( formatterHasDigi.format(paramCampaign.UserRequirePoints) + "");

                gTvInfoBuyPoint23.setText(  " (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+getString(R.string.mk_detail_info_buy_point_line2_2)+") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices) + "");

                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices) + "");

                // Only row 4 is forced visible. Rows 1 to 3 keep their earlier visibility until
                // the first tap.
                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsed leaves only row 4 and hides every divider line.
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_down_2x);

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
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_up_2x);

                            gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);
                            gLayoutInfoBuyPoint2.setVisibility(View.VISIBLE);
                            // Unlike types "1" and "3", type "0" keeps row 3 hidden even when
                            // expanded, so row 3 is never shown for this type.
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
                gTvInfoBuyPoint13.setText( formatterHasDigi.format(paramCampaign.UserRequirePoints) + "");

                gTvInfoBuyPoint23.setText(  " (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+getString(R.string.mk_detail_info_buy_point_line2_2)+") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices) + "");

                // PricePerUnit goes through BBUtil.CTypeDouble before it can be formatted as a
                // number.
                gTvInfoBuyPoint33.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)) + "");

                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices) + "");

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_down_2x);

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
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_up_2x);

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

            } else    if(paramCampaign.Type.equals("2")){
                gTvInfoBuyPoint13.setText( formatterHasDigi.format(paramCampaign.UserRequirePoints) + "");

                gTvInfoBuyPoint23.setText(  " (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+getString(R.string.mk_detail_info_buy_point_line2_2)+") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices) + "");

                // Type "2" fills row 3 with fixed labels instead of a price per unit.
                gTvInfoBuyPoint32.setText(getString(R.string.mk_detail_info_buy_point_line3_3));
                gTvInfoBuyPoint34.setText(getString(R.string.mk_detail_info_buy_point_line3_4));

                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_2));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices) + "");

                gLayoutInfoBuyPoint1.setVisibility(View.VISIBLE);

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                gTvline2.setVisibility(View.VISIBLE);
                gTvline3.setVisibility(View.VISIBLE);
                gTvline4.setVisibility(View.VISIBLE);

                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_down_2x);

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
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_up_2x);

                            gTvInfoBuyPoint31.setVisibility(View.VISIBLE);
                            gTvInfoBuyPoint32.setVisibility(View.VISIBLE);
                            // When expanded, row 3 shows its two label cells and hides the price
                            // cell 33.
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
                gTvInfoBuyPoint13.setText( formatterHasDigi.format(paramCampaign.UserRequirePoints) + "");

                gTvInfoBuyPoint23.setText(  " (" + formatterHasDigi.format(paramCampaign.UserPackagePoints) + " "+getString(R.string.mk_detail_info_buy_point_line2_2)+") ");
                gTvInfoBuyPoint24.setText(formatterHasDigi.format(paramCampaign.UserPackagePrices) + "");

                gTvInfoBuyPoint33.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)) + "");

                // Type "3" uses the line4_1 label, where types "0" to "2" use line4_2.
                gTvInfoBuyPoint42.setText(getString(R.string.mk_detail_info_buy_point_line4_1));
                gTvInfoBuyPoint43.setText(formatterHasDigi.format(paramCampaign.UserSummaryPrices) + "");

                gLayoutInfoBuyPoint4.setVisibility(View.VISIBLE);

                imgInfoBuyPoint41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowAllInfoBuyPoint){
                            isShowAllInfoBuyPoint = false;
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_down_2x);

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
                            imgInfoBuyPoint41.setImageResource(R.drawable.bz_icon_info_buy_point_up_2x);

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
            // Without required points only type "2" changes the rows; other types keep their
            // earlier visibility and no tap handler is set.
            if(paramCampaign.Type.equals("2")) {
                gLayoutInfoBuyPoint1.setVisibility(View.GONE);
                gLayoutInfoBuyPoint2.setVisibility(View.GONE);
                gLayoutInfoBuyPoint3.setVisibility(View.VISIBLE);
                gLayoutInfoBuyPoint4.setVisibility(View.GONE);

                gTvline1.setVisibility(View.GONE);
                gTvline2.setVisibility(View.GONE);
                gTvline3.setVisibility(View.GONE);
                gTvline4.setVisibility(View.GONE);

                // INVISIBLE rather than GONE keeps the side cells' space, so 32 and 33 stay in
                // their positions.
                gTvInfoBuyPoint31.setVisibility(View.INVISIBLE);

                gTvInfoBuyPoint32.setVisibility(View.VISIBLE);
                gTvInfoBuyPoint33.setVisibility(View.VISIBLE);

                gTvInfoBuyPoint34.setVisibility(View.INVISIBLE);

                // Here the second label goes into 33, not 34 as in the points-required branch.
                gTvInfoBuyPoint32.setText(getString(R.string.mk_detail_info_buy_point_line3_3));
                gTvInfoBuyPoint33.setText(getString(R.string.mk_detail_info_buy_point_line3_4));
            }
        }

        // The scroll view is shown only at the end, after every label and row has been set.
        ScrollView scrollMain = (ScrollView) findViewById(R.id.scrollMain);
        scrollMain.setVisibility(View.VISIBLE);
    }
}
