/*
 * Fills a campaign detail screen from the CampaignView in paramCampaign. setUI_Campaign sets the
 * like state and counts, redeem controls, prices, points icon, remaining stock and days, ribbon,
 * caption and the main image. setUI_Info fills the delivery, phone, address, website and fan-page
 * rows, and setUI_Description fills the long text. All three only read paramCampaign and write to
 * the view fields, so the campaign, the views and mImageFetcher must already be assigned when any
 * of them runs.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.ic.bzbs.aisprivilege.AppSetting;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.UserLogin;
import com.ic.bzbs.aisprivilege.bean.CampaignView;
import com.ic.bzbs.aisprivilege.util.BBUtil;
import com.ic.bzbs.aisprivilege.util.OnDestroyView;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CampaignDetailBzBsActivity extends FragmentActivity {

	/**
	 * Groups thousands and drops any fraction, so 1234567.0 prints as "1,234,567".
	 * formatterHasDigi keeps up to two decimals and omits zero ones: 1500.5 prints "1,500.5" and
	 * 1500.0 prints "1,500".
	 */
	private NumberFormat formatter = new DecimalFormat("###,###,###");
	private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");

	private ImageFetcher mImageFetcher;

	/**
	 * Compared against 10 in setUI_Campaign; at its initial 0 the old-device background branch
	 * applies.
	 */
	private int gSDK_INT = 0;

	private ImageView imgCampaign;
	private ImageView imgPoint;
	private ImageView imgRibbon;
	private TextView tvDiscountNumber;
	private TextView tvPriceNumber;
	private TextView tvRemainNumber;
	private TextView tvPointNumber;
	private TextView tvCaption;
	private TextView tvTimeNumber;
	private TextView tvHeader;
	private TextView tvDescription;
	private RelativeLayout layoutRight;

	private RelativeLayout layoutRedeem;
	private RelativeLayout layoutOTP;
	private ImageView gImgLike;
	private TextView gTvLike;
	private TextView gTvCommentCount;

	private RelativeLayout layoutConditionAlter;
	private TextView tvRedeemConditionAlter;

	private CampaignView paramCampaign;
	private View gincInfoBuyPoint;

	private ImageView imgWebSite;
	private RelativeLayout layoutWebSite;
	private TextView tvWebSite;
	private TextView lineWebSite;

	private ImageView imgFanpage;
	private RelativeLayout layoutFanpage;
	private TextView lineFanPage;

	private TextView tvDelivery;
	private TextView tvTel;
	private TextView tvLocation;
	private TextView etDescription;
	private String TAG = CampaignDetailBzBsActivity.class.getName();

	/**
	 * When isFromServer is false, both redeem and OTP layouts are hidden and the condition alert
	 * and buy-point views are left untouched.
	 */
	private void setUI_Campaign(boolean isFromServer)
	{
		//Like
		if(paramCampaign.IsLike){
			BBUtil.setImageResource(gImgLike,R.drawable.like_icon_gray_2x, getApplicationContext());
		}else{
			BBUtil.setImageResource(gImgLike,R.drawable.like_icon_2x,getApplicationContext());
		}


		gTvLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));
		gTvCommentCount.setText(BBUtil.formatK(paramCampaign.Buzz));


		if(isFromServer){

			// With no condition alert, a redeem-capable login shows the Redeem layout and
			// otherwise the OTP layout. An exception from GetCanRedeem is only logged, leaving
			// IsCanRedeem false, so OTP is shown.
			if(paramCampaign.ConditionAlert == null || paramCampaign.ConditionAlert.equals("")){
				tvRedeemConditionAlter.setText("");
				layoutConditionAlter.setVisibility(View.GONE);

				boolean IsCanRedeem = false;
				try{
					IsCanRedeem = UserLogin.GetCanRedeem(getApplicationContext());
				}catch(Exception ex){
					Log.i(TAG, "Exception|Check can redeem"+ ex.toString());
				}

				if(IsCanRedeem){
					layoutRedeem.setVisibility(View.VISIBLE);
					layoutOTP.setVisibility(View.GONE);

				}else{
					layoutRedeem.setVisibility(View.GONE);
					layoutOTP.setVisibility(View.VISIBLE);
				}

				if(paramCampaign.IsRequirePoints){
					gincInfoBuyPoint.setVisibility(View.VISIBLE);
				}else{//Free
					// Campaigns that need no points still show the buy-point info when Type is
					// "2".
					if(paramCampaign.Type.equals("2")){
						gincInfoBuyPoint.setVisibility(View.VISIBLE);

					}else{
						gincInfoBuyPoint.setVisibility(View.GONE);
					}
				}

			}else{
				// A non-empty alert replaces both redeem controls and leaves gincInfoBuyPoint as
				// it was.
				tvRedeemConditionAlter.setText(paramCampaign.ConditionAlert);
				layoutConditionAlter.setVisibility(View.VISIBLE);
				layoutRedeem.setVisibility(View.GONE);
				layoutOTP.setVisibility(View.GONE);
			}

		}else{
			layoutRedeem.setVisibility(View.GONE);
			layoutOTP.setVisibility(View.GONE);
		}

		tvHeader.setText(paramCampaign.AgencyName);
		tvDescription.setText(paramCampaign.Name);
		// The discount is parsed, passed through roundMyData with 5, then printed with no fraction
		// and a " %" suffix.
		tvDiscountNumber.setText(formatter.format(BBUtil.roundMyData(BBUtil
				.CTypeDouble(paramCampaign.Discount), 5))
				+ " %");

		tvPointNumber.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PointPerUnit)));
		tvPriceNumber.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)));



		//////////Check for point
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_SMALL){

			// On small screens the point icon is hidden for any value from 100,000 up.
			if(BBUtil.CTypeDouble(paramCampaign.PointPerUnit) >= 100000){
				imgPoint.setVisibility(View.GONE);
			}else{
				imgPoint.setVisibility(View.VISIBLE); }
		}else
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_NORMAL){

			// On normal screens a large point value hides the icon only at dpi 240 or below; at
			// higher dpi its visibility is not changed here. Large and extra-large screens always
			// show it.
			if(BBUtil.CTypeDouble(paramCampaign.PointPerUnit) >= 100000){

				//hdpi
				if(AppSetting.dpi <= 240){
					imgPoint.setVisibility(View.GONE);
				}
			}else{
				imgPoint.setVisibility(View.VISIBLE);
			}


		}else{
			imgPoint.setVisibility(View.VISIBLE);
		}


		// Remain item
		double itemRemain = paramCampaign.Qty;
		// Stock comes from Qty, or from ItemRemain when the campaign came from a notification.
		// Zero or less shows the sold-out text in red.
		if (paramCampaign.isFromNoti) {
			itemRemain = paramCampaign.ItemRemain;
		}
		if (itemRemain > 0) {
			tvRemainNumber.setText(formatterHasDigi.format(itemRemain));
			tvRemainNumber.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tvRemainNumber.setText(getString(R.string.market_soldout));
			tvRemainNumber.setTextColor(Color.parseColor("#ff0000"));
		}

		// Remain day
		if (BBUtil.CTypeInteger(paramCampaign.DayRemain) > 0) {
			tvTimeNumber.setText(""+paramCampaign.DayRemain + " "
					+ getString(R.string.market_days));
			tvTimeNumber.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tvTimeNumber.setText("Time Over");

			tvTimeNumber.setTextColor(Color.parseColor("#ff0000"));
		}

		// set ribbon
		double intRemain = paramCampaign.Qty;


		if( (BBUtil.CTypeInteger(paramCampaign.DayRemain) > 0)
				&& (BBUtil.CTypeInteger(paramCampaign.DayRemain) < 3)){

			imgRibbon.setVisibility(View.VISIBLE);

			BBUtil.setImageResource(imgRibbon,
				R.drawable.ribbon_dayremain, getApplicationContext());

		} else if (intRemain > 0 && intRemain < 10) {

			imgRibbon.setVisibility(View.VISIBLE);
			BBUtil.setImageResource(imgRibbon,
					R.drawable.ribbon_itemremain, getApplicationContext());

		} else if (paramCampaign.DayProceed <= 3 && intRemain > 0){

			imgRibbon.setVisibility(View.VISIBLE);
			BBUtil.setImageResource(imgRibbon, R.drawable.ribbon_new,
				getApplicationContext());
		} else {
			imgRibbon.setVisibility(View.GONE);
		}


		if(paramCampaign.Caption != null && (!paramCampaign.Caption.equals(""))){
			tvCaption.setText(paramCampaign.Caption);
			tvCaption.setVisibility(View.VISIBLE);
		}else{
			tvCaption.setText("");
			tvCaption.setVisibility(View.GONE);
		}

		// Old devices drop the current background drawable before getting a different border and
		// zero padding.
		if (gSDK_INT <= 10) {
			// Old phone
			OnDestroyView.unbindViewDrawable(layoutRight);

			layoutRight.setBackgroundResource(R.drawable.back_border_campaign_row_right_bug);
			layoutRight.setPadding(0, 0, 0, 0);
		}
		// Hands the large image URL to mImageFetcher, which fills imgCampaign.
		mImageFetcher.loadImage(paramCampaign.FullImageUrlLarge(),
				imgCampaign, false);

	}

	private void setUI_Info()
	{
		// Only the exact string "true" means delivery by post; any other value shows delivery at
		// the shop.
		if(paramCampaign.Delivered.equals("true") )
		{
			tvDelivery.setText(R.string.mk_detail_info_tab_delivery_by_post);
		}
		else
		{
			tvDelivery.setText(R.string.mk_detail_info_tab_delivery_at_shop);
		}

		if(paramCampaign.AgencyTel == null || paramCampaign.AgencyTel.equals("")){
			tvTel.setText("");
		}else{
			tvTel.setText(paramCampaign.AgencyTel);
		}

		// Only an empty, non-null Location gives a blank; null or any other Location shows the
		// agency address, city and country joined by spaces, not the Location itself.
		if (paramCampaign.Location != null && paramCampaign.Location.equals(""))
		{
			tvLocation.setText(" ");
		}
		else
		{
			String strAddress = paramCampaign.AgencyAddress + " " + paramCampaign.AgencyCity + " " + paramCampaign.AgencyCountry;

			tvLocation.setText(strAddress);
		}

		// The website rows are hidden only for an empty, non-null value; a null website leaves
		// them visible.
		if(paramCampaign.AgencyWebsite != null && paramCampaign.AgencyWebsite.equals(""))
		{
			imgWebSite.setVisibility(View.GONE);
			layoutWebSite.setVisibility(View.GONE);
			lineWebSite.setVisibility(View.GONE);
			tvWebSite.setText("");

		}else{
			imgWebSite.setVisibility(View.VISIBLE);
			layoutWebSite.setVisibility(View.VISIBLE);
			lineWebSite.setVisibility(View.VISIBLE);
			tvWebSite.setText(paramCampaign.AgencyWebsite);

		}



		// Unlike the website check, a null FanPageId also hides the fan-page rows.
		if(paramCampaign.FanPageId != null && !paramCampaign.FanPageId.equals(""))
		{
			imgFanpage.setVisibility(View.VISIBLE);
			layoutFanpage.setVisibility(View.VISIBLE);
			lineFanPage.setVisibility(View.VISIBLE);

		}else{

			imgFanpage.setVisibility(View.GONE);
			layoutFanpage.setVisibility(View.GONE);
			lineFanPage.setVisibility(View.GONE);
		}
	}


	private void setUI_Description() {

		// An empty Detail shows a single space. A Detail containing "<br" in any letter case is
		// rendered as HTML, and anything else, including null, is set as plain text.
		if (paramCampaign.Detail != null && paramCampaign.Detail.equals("")) {
			etDescription.setText(" ");
		}
		else if (paramCampaign.Detail != null && paramCampaign.Detail.toLowerCase().contains("<br"))
		{
			etDescription.setText(Html.fromHtml(paramCampaign.Detail));
		}
		else
		{
			etDescription.setText(paramCampaign.Detail);
		}
	}

}
