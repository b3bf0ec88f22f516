package ic.buzzebeeslib.activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.bean.Campaign;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.FontUtil;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MarketPlaceDetail2Activity extends FragmentActivity {
	
	private Campaign paramCampaign = null;
	private ProgressBar pbLoadingCampaign = null;
	private View gincInfoBuyPoint = null;
	private RelativeLayout gLayoutInfoBuyPoint1 = null, gLayoutInfoBuyPoint2 = null, gLayoutInfoBuyPoint3 = null, gLayoutInfoBuyPoint4 = null;
	private TextView gTvInfoBuyPoint11 = null, gTvInfoBuyPoint12 = null, gTvInfoBuyPoint13 = null, gTvInfoBuyPoint14 = null;
	private TextView gTvInfoBuyPoint21 = null, gTvInfoBuyPoint22 = null, gTvInfoBuyPoint23 = null, gTvInfoBuyPoint24 = null, gTvInfoBuyPoint25 = null;
	private TextView gTvInfoBuyPoint31 = null, gTvInfoBuyPoint32 = null, gTvInfoBuyPoint33 = null, gTvInfoBuyPoint34 = null;
	private ImageView imgInfoBuyPoint41 = null;
	private TextView gTvInfoBuyPoint42 = null, gTvInfoBuyPoint43 = null, gTvInfoBuyPoint44 = null;
	private TextView gTvline1 = null, gTvline2 = null, gTvline3 = null, gTvline4 = null;
	
	/**
	 * Must run after the content view is set, and before setUI_Campaign, because that method uses
	 * gincInfoBuyPoint, which is assigned here. Redeem, the condition alert, the buy-point panel
	 * with its four rows, and their separator lines all start hidden.
	 */
	private void initialLayout(){
		
		ScrollView scrollMain = (ScrollView) findViewById(R.id.scrollMain);
		scrollMain.setVisibility(View.GONE);
		
		TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
		// With this mask, web URLs in the text become clickable each time the text is set.
		tvDescription.setAutoLinkMask(Linkify.WEB_URLS);
		
		TextView tvCondition = (TextView) findViewById(R.id.tvCondition);
		tvCondition.setAutoLinkMask(Linkify.WEB_URLS);
		
		TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvInfo.setAutoLinkMask(Linkify.WEB_URLS);
		
		pbLoadingCampaign = (ProgressBar) findViewById(R.id.pbLoadingCampaign);

		gincInfoBuyPoint = findViewById(R.id.incInfoBuyPoint);
		gLayoutInfoBuyPoint1 = (RelativeLayout) findViewById(R.id.LayoutInfoBuyPoint1);
		gLayoutInfoBuyPoint2 = (RelativeLayout) findViewById(R.id.LayoutInfoBuyPoint2);
		gLayoutInfoBuyPoint3 = (RelativeLayout) findViewById(R.id.LayoutInfoBuyPoint3);
		gLayoutInfoBuyPoint4 = (RelativeLayout) findViewById(R.id.LayoutInfoBuyPoint4);
		gTvInfoBuyPoint11 = (TextView) findViewById(R.id.tvInfoBuyPoint11);
		gTvInfoBuyPoint12 = (TextView) findViewById(R.id.tvInfoBuyPoint12);
		gTvInfoBuyPoint13 = (TextView) findViewById(R.id.tvInfoBuyPoint13);
		gTvInfoBuyPoint14 = (TextView) findViewById(R.id.tvInfoBuyPoint14);
		gTvInfoBuyPoint21 = (TextView) findViewById(R.id.tvInfoBuyPoint21);
		gTvInfoBuyPoint22 = (TextView) findViewById(R.id.tvInfoBuyPoint22);
		gTvInfoBuyPoint23 = (TextView) findViewById(R.id.tvInfoBuyPoint23);
		gTvInfoBuyPoint24 = (TextView) findViewById(R.id.tvInfoBuyPoint24);
		gTvInfoBuyPoint25 = (TextView) findViewById(R.id.tvInfoBuyPoint25);
		gTvInfoBuyPoint31 = (TextView) findViewById(R.id.tvInfoBuyPoint31);
		gTvInfoBuyPoint32 = (TextView) findViewById(R.id.tvInfoBuyPoint32);
		gTvInfoBuyPoint33 = (TextView) findViewById(R.id.tvInfoBuyPoint33);
		gTvInfoBuyPoint34 = (TextView) findViewById(R.id.tvInfoBuyPoint34);
		imgInfoBuyPoint41 = (ImageView) findViewById(R.id.imgInfoBuyPoint41);
		gTvInfoBuyPoint42 = (TextView) findViewById(R.id.tvInfoBuyPoint42);
		gTvInfoBuyPoint43 = (TextView) findViewById(R.id.tvInfoBuyPoint43);
		gTvInfoBuyPoint44 = (TextView) findViewById(R.id.tvInfoBuyPoint44);
		gTvline1 = (TextView) findViewById(R.id.tvline1);
		gTvline2 = (TextView) findViewById(R.id.tvline2);
		gTvline3 = (TextView) findViewById(R.id.tvline3);
		gTvline4 = (TextView) findViewById(R.id.tvline4);
		
		LinearLayout layoutRedeem = (LinearLayout) findViewById(R.id.layoutRedeem);
		layoutRedeem.setVisibility(View.GONE);
		
		RelativeLayout layoutConditionAlert = (RelativeLayout) findViewById(R.id.layoutConditionAlert);
		layoutConditionAlert.setVisibility(View.GONE);
		
		gincInfoBuyPoint.setVisibility(View.GONE);
		gLayoutInfoBuyPoint1.setVisibility(View.GONE);
		gLayoutInfoBuyPoint2.setVisibility(View.GONE);
		gLayoutInfoBuyPoint3.setVisibility(View.GONE);
		gLayoutInfoBuyPoint4.setVisibility(View.GONE);
		gTvline1.setVisibility(View.GONE);
		gTvline2.setVisibility(View.GONE);
		gTvline3.setVisibility(View.GONE);
		gTvline4.setVisibility(View.GONE);
		
		FontUtil.SetFontDefault(gTvInfoBuyPoint12, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint13, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint14, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint22, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint23, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint24, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint25, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint32, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint33, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint34, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint42, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint43, getApplicationContext());
		FontUtil.SetFontDefault(gTvInfoBuyPoint44, getApplicationContext());
		
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvPageHeader), getApplicationContext(), 2, Typeface.BOLD);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvToolShare), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvToolMap), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvToolLike), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvToolComment), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvCaption), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvName), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvType), getApplicationContext(), 10, Typeface.BOLD);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvPriceFull), getApplicationContext(), -2, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvPrice), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvPointCaption), getApplicationContext(), -2, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvPoint), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvTimeCaption), getApplicationContext(), -2, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvTime), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvDescriptionCaption), getApplicationContext(), 2, Typeface.BOLD);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvDescription), getApplicationContext(), -1, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvConditionCaption), getApplicationContext(), 2, Typeface.BOLD);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvCondition), getApplicationContext(), -1, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvInfoCaption), getApplicationContext(), 2, Typeface.BOLD);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvInfo), getApplicationContext(), -1, Typeface.NORMAL);
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvRedeemConditionAlert), getApplicationContext());
		FontUtil.SetFontDefault((TextView) findViewById(R.id.tvRedeem), getApplicationContext(), 2, Typeface.BOLD);
		
	}
	
	/**
	 * Groups thousands and prints no decimals, rounding half-even, so 12345.6 shows as "12,346".
	 */
	private NumberFormat formatter = new DecimalFormat("###,###,###");
	/**
	 * Keeps up to two decimals and drops trailing zeros, so 1234.5 shows as "1,234.5" and 1234.0
	 * shows as "1,234".
	 */
	private NumberFormat formatterHasDigi = new DecimalFormat("###,###,###.##");
	private void setUI_Campaign(boolean isFromServer){
		
		ImageView ivToolLike = (ImageView) findViewById(R.id.ivToolLike);
		TextView tvToolLike = (TextView) findViewById(R.id.tvToolLike);
		TextView tvToolComment = (TextView) findViewById(R.id.tvToolComment);
		RelativeLayout layoutConditionAlert = (RelativeLayout) findViewById(R.id.layoutConditionAlert);
		TextView tvRedeemConditionAlert = (TextView) findViewById(R.id.tvRedeemConditionAlert);
		LinearLayout layoutRedeem = (LinearLayout) findViewById(R.id.layoutRedeem);
		
		// The coloured like icon marks a campaign the user has liked. Otherwise the grey one is
		// used.
		if (paramCampaign.IsLike) {
    		BBUtil.setImageResource(ivToolLike, R.drawable.bz_tool_like, getApplicationContext());
    	}else {
    		BBUtil.setImageResource(ivToolLike, R.drawable.bz_tool_like_gray, getApplicationContext());
		}
		tvToolLike.setText(BBUtil.formatK(paramCampaign.PeopleLike));
		tvToolComment.setText(BBUtil.formatK(paramCampaign.Buzz));
		
		// Pager
    	setUI_Pager();
		
    	// Only data from the server can show the redeem area. Without it, redeem and the buy-point
    	// panel stay hidden whatever the campaign holds. A non-empty ConditionAlert takes priority
    	// over everything else: it shows the alert and hides both redeem and the buy-point panel.
    	if (isFromServer) {
    		if (paramCampaign.ConditionAlert != null && !paramCampaign.ConditionAlert.equals("")) {
    			tvRedeemConditionAlert.setText(paramCampaign.ConditionAlert);
    			layoutConditionAlert.setVisibility(View.VISIBLE);
    			layoutRedeem.setVisibility(View.GONE);
    			gincInfoBuyPoint.setVisibility(View.GONE);
    		}else {
    			tvRedeemConditionAlert.setText("");
    			layoutConditionAlert.setVisibility(View.GONE);
    			layoutRedeem.setVisibility(View.VISIBLE);
    			// The buy-point panel needs two things: the campaign requires points or has Type
    			// "2", and the logged-in user is allowed to buy points. If either is missing, the
    			// panel is hidden.
    			if (paramCampaign.IsRequirePoints) {
    				if (LibUserLogin.Get_can_buy_point(getApplicationContext())) {
    					gincInfoBuyPoint.setVisibility(View.VISIBLE);
    				}else {
    					gincInfoBuyPoint.setVisibility(View.GONE);
    				}
    			}else if (paramCampaign.Type.equals("2")) {
    				if (LibUserLogin.Get_can_buy_point(getApplicationContext())) {
    					gincInfoBuyPoint.setVisibility(View.VISIBLE);
    				}else {
    					gincInfoBuyPoint.setVisibility(View.GONE);
    				}
    			}else {
    				gincInfoBuyPoint.setVisibility(View.GONE);
    			}
    		}
    		
		}else {
			layoutRedeem.setVisibility(View.GONE);
			gincInfoBuyPoint.setVisibility(View.GONE);
		}
    	
    	TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
		tvPageHeader.setText(paramCampaign.AgencyName);
    	
    	TextView tvName = (TextView) findViewById(R.id.tvName);
    	tvName.setText(paramCampaign.Name);
    	
    	TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
    	tvDescription.setText(paramCampaign.Name);
    	
    	TextView tvType = (TextView) findViewById(R.id.tvType);
    	if (BBUtil.CTypeDouble(paramCampaign.Discount) == 0) {
    		tvType.setVisibility(View.GONE);
		}else{
			tvType.setVisibility(View.VISIBLE);
			// The formatter prints whole numbers only, so the value from roundMyData is rounded
			// half-even to a whole percent before "%" is appended.
			tvType.setText(formatter.format(BBUtil.roundMyData(BBUtil.CTypeDouble(paramCampaign.Discount), 5)) + "%");
		}
	    	
		TextView tvPoint = (TextView) findViewById(R.id.tvPoint);
		// Prefixing "0" turns an empty PointPerUnit into "0" and ".5" into "0.5", and it leaves
		// plain digits unchanged in value, so "12" becomes "012", which is still 12.
		double point_per_unit = BBUtil.CTypeDouble("0" + paramCampaign.PointPerUnit);
		if (LibConst.PACKAGE_PARENT.equals("com.ptt.BlueCard")) {
		}
		tvPoint.setText(formatterHasDigi.format(point_per_unit));
		
		TextView tvPointCaption = (TextView) findViewById(R.id.tvPointCaption);
		// The singular caption covers 0, 1 and fractions such as 0.5. Only values above 1 use the
		// plural.
		if (point_per_unit <= 1) {
			tvPointCaption.setText(getString(R.string.market_point));    				
		}else {
			tvPointCaption.setText(getString(R.string.market_points));
		}
		
		
		TextView tvPriceFull = (TextView) findViewById(R.id.tvPriceFull);
		tvPriceFull.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.OriginalPrice)) + " " + getString(R.string.mk_detail_thb));
		// OR-ing in the strike-through flag keeps the view's other paint flags. It is also
		// harmless to apply again when the campaign UI is redrawn.
		tvPriceFull.setPaintFlags(tvPriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(formatterHasDigi.format(BBUtil.CTypeDouble(paramCampaign.PricePerUnit)) + " " + getString(R.string.mk_detail_thb));
		
		TextView tvTime = (TextView) findViewById(R.id.tvTime);
		// The comparison uses the integer value, but the raw DayRemain string is what gets
		// displayed. Zero or negative days show "Time Over" in red.
		if (BBUtil.CTypeInteger(paramCampaign.DayRemain) > 0) {
			tvTime.setText(paramCampaign.DayRemain + " " + getString(R.string.market_days));
			tvTime.setTextColor(Color.parseColor("#070707"));
		}else {
			tvTime.setText("Time Over");
			tvTime.setTextColor(Color.parseColor("#ff0000"));
		}
			
		TextView tvCaption = (TextView) findViewById(R.id.tvCaption);
		
		// An empty or null Caption clears the view and removes it from the layout.
		if (paramCampaign.Caption != null && !paramCampaign.Caption.equals("")) {
			tvCaption.setText(paramCampaign.Caption);
			tvCaption.setVisibility(View.VISIBLE);
		}else {
			tvCaption.setText("");
			tvCaption.setVisibility(View.GONE);
		}
		
		
		
	}
	
	/**
	 * Builds one HTML block for the info view. Each labelled line ends with "<br>" even when its
	 * value is empty, so the labels always stay on separate lines.
	 */
	private void setUI_Info(){
		
		String strAddress = "";
		
		TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
		String strHtml = "";
		
		///////////// Delivery /////////////
		
		strHtml += "<b>" + getString(R.string.mk_detail_info_tab_label_delivery) + "</b>";
		// Any Delivered value other than exactly "true" is shown as pickup at the shop.
		if (paramCampaign.Delivered.equals("true")) {
			strHtml += " " + getString(R.string.mk_detail_info_tab_delivery_by_post) + "<br>";
		}else {
			strHtml += " " + getString(R.string.mk_detail_info_tab_delivery_at_shop) + "<br>";
		}
		
		///////////// Phone Number /////////////

		strHtml += "<b>" + getString(R.string.mk_detail_info_tab_label_tel) + "</b>";
		if (paramCampaign.AgencyTel != null && !paramCampaign.AgencyTel.equals("")) {
			strHtml += " " + paramCampaign.AgencyTel + "<br>";
		}else {
			strHtml +=" <br>";
		}
		
		///////////// Location /////////////
		
		strHtml += "<b>" + getString(R.string.mk_detail_info_tab_label_location) + "</b>";
		// Location only decides whether the address appears; the text itself comes from the agency
		// address, city and country, joined by spaces.
		if (paramCampaign.Location != null && !paramCampaign.Location.equals("")) {
			
			strAddress = paramCampaign.AgencyAddress + " " + paramCampaign.AgencyCity + " " + paramCampaign.AgencyCountry; 
			strHtml += " " + strAddress + "<br>";
			
		}else {
			strHtml +=" <br>";
		}
		
		///////////// Website /////////////
		
		strHtml += "<b>" + getString(R.string.mk_detail_info_tab_label_website) + "</b>";
		if (paramCampaign.AgencyWebsite != null && !paramCampaign.AgencyWebsite.equals("")) {
			// The same website string is used for both the link target and its visible text.
			strHtml += " " + "<a href='" + paramCampaign.AgencyWebsite + "'>" + paramCampaign.AgencyWebsite + "</a><br>";
		}else {
			strHtml +=" <br>";
		}

		///////////// FanPage /////////////
		
		if (paramCampaign.FanPageId != null && !paramCampaign.FanPageId.equals("")) {
			strHtml += "<b>FanPage:</b>";
			// The FanPage line appears only when FanPageId is non-empty. Unlike the lines above,
			// it is left out entirely rather than shown blank.
			String url = "https://www.facebook.com/" + paramCampaign.FanPageId;
			strHtml += " " + "<a href='" + url + "'>" + url + "</a><br>";
		}
		
		/////////////////////////////////////
		tvInfo.setText(Html.fromHtml(strHtml));
	}
	
	private void setUI_Description(){
		TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
		// An empty Detail is shown as a single space rather than as empty text.
		if (paramCampaign.Detail != null && paramCampaign.Detail.equals("")) {
			tvDescription.setText(" ");
		} else {
			// Detail is parsed as HTML only if it contains "<br" in any letter case. Otherwise it
			// is set as plain text, so any markup characters appear literally.
			if (paramCampaign.Detail != null && paramCampaign.Detail.toLowerCase().contains("<br")) {
				tvDescription.setText(Html.fromHtml(paramCampaign.Detail));
			} else {
				tvDescription.setText(paramCampaign.Detail);
			}
		}
	}
}
