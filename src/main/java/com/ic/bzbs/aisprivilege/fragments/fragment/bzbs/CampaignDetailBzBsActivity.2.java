/*
 * Activity screen that looks up every view of a campaign detail layout, keeps them in fields, and
 * prepares their starting state: the scroll body, the redeem, OTP, alternate-condition and
 * buy-point sections are hidden, and link detection is turned on for the website, description and
 * condition text. Four touch listeners let a downward swipe on an open info or gallery tab hide it
 * and an upward swipe on its button show it, with gStateShowInfo and gStateShowGall deciding which
 * moves are allowed. Custom typefaces from the app's assets are then applied to the labels.
 * initialLayout must run after the content view is set, since every step uses findViewById.
 */
package com.ic.bzbs.aisprivilege.fragments.fragment.bzbs;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.util.BBUtil;

/**
 * Holds each campaign detail view in a field so later code can fill and show them without looking
 * them up again.
 */
public class CampaignDetailBzBsActivity extends FragmentActivity
{
	/**
	 * Outer scroll container; it starts hidden, so the page body stays out of view until something
	 * sets it visible again.
	 */
	private ScrollView scrollMain;
	private ImageView imgCampaign;
	private ImageView imgRibbon;

	// detail
	private TextView tvCaption;
	private TextView tvHeader;
	private TextView tvDescription;
	private TextView tvDiscountNumber;
	private ImageView imgPoint;
	private TextView tvPointNumber;
	private TextView tvPriceNumber;
	private TextView tvRemainNumber;
	private TextView tvTimeNumber;
	private RelativeLayout layoutRight;
	private RelativeLayout layoutButtonBasket;
	// left
	private RelativeLayout layoutTabInfo;
	private RelativeLayout layoutTabGallery;
	private ProgressBar pbImgLike;
	private RelativeLayout layoutButtonInfo;
	private RelativeLayout layoutButtonGallery;
	private TextView tvLocation;
	// webSite
	private ImageView imgWebSite;
	private TextView tvWebSite;
	private TextView lineWebSite;
	private RelativeLayout layoutWebSite;
	// fanPage
	private ImageView imgFanpage;
	private TextView lineFanPage;
	private RelativeLayout layoutFanpage;
	// delivery
	private TextView tvDelivery;
	// tel
	private TextView tvTel;
	// description
	private TextView etDescription;
	// condition
	private TextView etCondition;
	// redeem
	private RelativeLayout layoutRedeem;
	/**
	 * Redeem-related sections (layoutRedeem, layoutOTP, layoutConditionAlter) are all set to GONE
	 * in initialLayout and start hidden.
	 */
	private RelativeLayout layoutOTP;
	private RelativeLayout layoutConditionAlter;
	private TextView tvRedeemConditionAlter;
	private ImageView imgRedeem;
	private TextView tvRedeem;
	// right
	private ProgressBar pbLoadingCampaign;
	// gallery
	private ListView gListCampaignGallery;
	private View footerListView;
	// LayoutBuyPoint
	private View gincInfoBuyPoint;
	/**
	 * The four buy-point rows and the four divider lines under them (gTvline1 to gTvline4) start
	 * GONE, together with their container gincInfoBuyPoint.
	 */
	private RelativeLayout gLayoutInfoBuyPoint1;
	private TextView gTvInfoBuyPoint11;
	private TextView gTvInfoBuyPoint12;
	private TextView gTvInfoBuyPoint13;
	private TextView gTvInfoBuyPoint14;
	private RelativeLayout gLayoutInfoBuyPoint2;
	private TextView gTvInfoBuyPoint21;
	private TextView gTvInfoBuyPoint22;
	private TextView gTvInfoBuyPoint23;
	private TextView gTvInfoBuyPoint24;
	private TextView gTvInfoBuyPoint25;
	private RelativeLayout gLayoutInfoBuyPoint3;
	private TextView gTvInfoBuyPoint31;
	private TextView gTvInfoBuyPoint32;
	private TextView gTvInfoBuyPoint33;
	private TextView gTvInfoBuyPoint34;
	private RelativeLayout gLayoutInfoBuyPoint4;
	private ImageView imgInfoBuyPoint41;
	private TextView gTvInfoBuyPoint42;
	private TextView gTvInfoBuyPoint43;
	private TextView gTvInfoBuyPoint44;
	// line under LayoutBuyPoint
	private TextView gTvline1;
	private TextView gTvline2;
	private TextView gTvline3;
	private TextView gTvline4;
	// count review
	private TextView gTvCommentCount;
	// Like
	private ImageView gImgLike;
	private TextView gTvLike;
	// state
	private String gStateShowInfo = "GONE";
	/**
	 * Tab state uses the literal strings "GONE" and "VISIBLE", compared with equals; both tabs
	 * start as "GONE", so the first move the gestures allow is showing a tab, not hiding it.
	 */
	private String gStateShowGall = "GONE";

	/**
	 * Resolves the views, attaches the tab gestures, sets starting visibility and then fonts, in
	 * that order. The font block reads gTvInfoBuyPoint fields, so those lookups must come before
	 * it.
	 */
	private void initialLayout()
	{
		scrollMain = (ScrollView) findViewById(R.id.scrollMain);
		// Hidden from the start; nothing else in this method makes it visible again.
		scrollMain.setVisibility(View.GONE);
		// top
		imgCampaign = (ImageView) findViewById(R.id.imgCampaign);
		imgRibbon = (ImageView) findViewById(R.id.imgRibbon);
		// detail
		tvCaption = (TextView) findViewById(R.id.tvCaption);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvDiscountNumber = (TextView) findViewById(R.id.tvDiscountNumber);
		imgPoint = (ImageView) findViewById(R.id.imgPoint);
		tvPointNumber = (TextView) findViewById(R.id.tvPointNumber);
		tvPriceNumber = (TextView) findViewById(R.id.tvPriceNumber);
		tvRemainNumber = (TextView) findViewById(R.id.tvRemainNumber);
		tvTimeNumber = (TextView) findViewById(R.id.tvTimeNumber);
		layoutRight = (RelativeLayout) findViewById(R.id.layoutRight);
		layoutButtonBasket = (RelativeLayout) findViewById(R.id.layoutButtonBasket);
		layoutTabInfo = (RelativeLayout) findViewById(R.id.layoutTabInfo);
		// Swipe handling for the open info tab: only a downward slide, and only while
		// gStateShowInfo is "VISIBLE", calls HideTabInfo.
		layoutTabInfo.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Both conditions must hold. A downward slide while the state is "GONE" does
				// nothing, so hiding a tab that is already hidden is skipped.
				if (BBUtil.IsSlideToDown(v, event) && gStateShowInfo.equals("VISIBLE"))
				{
					HideTabInfo();
				}
				// Returning true takes every touch on the tab, including ones that are not a
				// downward slide, so the views behind it never receive them.
				return true;
			}
		});
		layoutTabGallery = (RelativeLayout) findViewById(R.id.layoutTabGallery);
		layoutTabGallery.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// Same rule as the info tab, written as nested ifs: HideTabGall runs only on a
				// downward slide while gStateShowGall is "VISIBLE".
				if (BBUtil.IsSlideToDown(v, event))
				{
					if (gStateShowGall.equals("VISIBLE"))
					{
						HideTabGall();
					}
				}
				return true;
			}
		});

		pbImgLike = (ProgressBar) findViewById(R.id.pbImgLike);
		layoutButtonInfo = (RelativeLayout) findViewById(R.id.layoutButtonInfo);
		layoutButtonInfo.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// An upward slide on the info button starts PlayAnimationInfo only while the tab
				// state is "GONE", so a repeated swipe while the tab is open does not replay the
				// animation. All touches are consumed.
				if (BBUtil.IsSlideToUp(v, event))
				{
					if (gStateShowInfo.equals("GONE"))
					{
						PlayAnimationInfo();
					}
				}
				return true;
			}
		});
		layoutButtonGallery = (RelativeLayout) findViewById(R.id.layoutButtonGallery);
		layoutButtonGallery.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (BBUtil.IsSlideToUp(v, event))
				{
					// The gallery button follows the same rule, keyed on gStateShowGall.
					if (gStateShowGall.equals("GONE"))
					{
						PlayAnimationGall();
					}
				}
				return true;
			}
		});
		tvDelivery = (TextView) findViewById(R.id.tvDelivery);
		tvTel = (TextView) findViewById(R.id.tvTel);
		tvLocation = (TextView) findViewById(R.id.tvLocation);

		imgWebSite = (ImageView) findViewById(R.id.imgWebSite);
		tvWebSite = (TextView) findViewById(R.id.tvWebSite);

		// Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the text
		// into links. LinkMovementMethod is what makes those links respond to taps.
		tvWebSite.setAutoLinkMask(android.text.util.Linkify.ALL);
		tvWebSite.setMovementMethod(LinkMovementMethod.getInstance());

		lineWebSite = (TextView) findViewById(R.id.lineWebSite);
		layoutWebSite = (RelativeLayout) findViewById(R.id.layoutWebSite);

		imgFanpage = (ImageView) findViewById(R.id.imgFanPage);
		lineFanPage = (TextView) findViewById(R.id.lineFanPage);
		layoutFanpage = (RelativeLayout) findViewById(R.id.layoutFanPage);
		// description
		etDescription = (TextView) findViewById(R.id.etDescription);
		// Description and condition text get the same link handling as the website line.
		etDescription.setAutoLinkMask(android.text.util.Linkify.ALL);
		etDescription.setMovementMethod(LinkMovementMethod.getInstance());
		// condition
		etCondition = (TextView) findViewById(R.id.etCondition);
		etCondition.setAutoLinkMask(android.text.util.Linkify.ALL);
		etCondition.setMovementMethod(LinkMovementMethod.getInstance());
		// right
		// redeem
		layoutRedeem = (RelativeLayout) findViewById(R.id.layoutRedeem);
		layoutOTP = (RelativeLayout) findViewById(R.id.layoutOTP);
		layoutConditionAlter = (RelativeLayout) findViewById(R.id.layoutConditionAlter);
		tvRedeemConditionAlter = (TextView) findViewById(R.id.tvRedeemConditionAlter);
		imgRedeem = (ImageView) findViewById(R.id.imgRedeem);
		tvRedeem = (TextView) findViewById(R.id.tvRedeem);
		// gallery
		gListCampaignGallery = (ListView) findViewById(R.id.ListViewGallery);
		// The gallery footer is inflated with no parent, so it is not attached here and its root
		// layout parameters are not applied until it is added to the list.
		footerListView = getLayoutInflater().inflate(R.layout.campaign_detail_gallery_footer, null);
		// buy point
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
		// Set Visibility
		layoutRedeem.setVisibility(View.GONE);
		// counpon otp
		layoutOTP.setVisibility(View.GONE);
		// redeem condition alter
		layoutConditionAlter.setVisibility(View.GONE);
		// right
		pbLoadingCampaign = (ProgressBar) findViewById(R.id.pbLoadingCampaign);
		// top
		gTvCommentCount = (TextView) findViewById(R.id.tvReview);
		gImgLike = (ImageView) findViewById(R.id.imgLike);
		gTvLike = (TextView) findViewById(R.id.tvLike);
		// These two hides repeat the earlier calls for layoutRedeem and layoutConditionAlter. The
		// result is the same either way, since both views stay GONE.
		layoutRedeem.setVisibility(View.GONE);
		layoutConditionAlter.setVisibility(View.GONE);
		// buy point
		// sub
		gincInfoBuyPoint.setVisibility(View.GONE);
		gLayoutInfoBuyPoint1.setVisibility(View.GONE);
		gLayoutInfoBuyPoint2.setVisibility(View.GONE);
		gLayoutInfoBuyPoint3.setVisibility(View.GONE);
		gLayoutInfoBuyPoint4.setVisibility(View.GONE);
		gTvline1.setVisibility(View.GONE);
		gTvline2.setVisibility(View.GONE);
		gTvline3.setVisibility(View.GONE);
		gTvline4.setVisibility(View.GONE);

		// Header font step in which any failure, such as a missing asset or absent view, is caught
		// and ignored, and tvPageHeader is null-checked first.
		try
		{
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			if (tvPageHeader != null)
			{
				// Loads the header typeface from the assets folder by relative path.
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");
				tvPageHeader.setTypeface(font);
			}
		}
		catch (Exception ex)
		{

		}

		if (true)
		{
			// Font
			Typeface font_HEADER = Typeface.createFromAsset(getAssets(), "fonts/DSNSKW_.TTF");;
			// Body typeface shared by every label below. Unlike the guarded block above, nothing
			// here is caught, so a missing asset or a view id absent from the layout (null, then
			// setTypeface) throws out of initialLayout.
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
			// side
			TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHeader);
			// These locals have the same names as the fields, so inside this block they hide the
			// fields; they point to the same views because the same ids are looked up.
			TextView tvCaption = (TextView) findViewById(R.id.tvCaption);
			TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
			TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
			TextView tvDiscountNumber = (TextView) findViewById(R.id.tvDiscountNumber);
			TextView tvPointNumber = (TextView) findViewById(R.id.tvPointNumber);
			TextView tvPriceNumber = (TextView) findViewById(R.id.tvPriceNumber);
			TextView tvRemainNumber = (TextView) findViewById(R.id.tvRemainNumber);
			TextView tvTimeNumber = (TextView) findViewById(R.id.tvTimeNumber);
			TextView tvDiscountCaption = (TextView) findViewById(R.id.tvDiscountCaption);
			TextView tvPointCaption = (TextView) findViewById(R.id.tvPointCaption);
			TextView tvPriceCaption = (TextView) findViewById(R.id.tvPriceCaption);
			TextView tvRemainCaption = (TextView) findViewById(R.id.tvRemainCaption);
			TextView tvTimeCaption = (TextView) findViewById(R.id.tvTimeCaption);
			TextView tvShare = (TextView) findViewById(R.id.tvShare);
			TextView tvMap = (TextView) findViewById(R.id.tvMap);
			TextView tvLike = (TextView) findViewById(R.id.tvLike);
			TextView tvReview = (TextView) findViewById(R.id.tvReview);
			TextView tvRedeem = (TextView) findViewById(R.id.tvRedeem);
			TextView tvOTP = (TextView) findViewById(R.id.tvOTP);
			TextView tvRedeemConditionAlter = (TextView) findViewById(R.id.tvRedeemConditionAlter);
			TextView tvHeaderDescription = (TextView) findViewById(R.id.tvHeaderDescription);
			TextView tvHeaderCondition = (TextView) findViewById(R.id.tvHeaderCondition);
			TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
			TextView tvMenuInfo = (TextView) findViewById(R.id.tvMenuInfo);
			TextView tvDeliveryLabel = (TextView) findViewById(R.id.tvDeliveryLabel);
			TextView tvDelivery = (TextView) findViewById(R.id.tvDelivery);
			TextView tvTelLabel = (TextView) findViewById(R.id.tvTelLabel);
			TextView tvTel = (TextView) findViewById(R.id.tvTel);
			TextView tvLocationLabel = (TextView) findViewById(R.id.tvLocationLabel);
			TextView tvLocation = (TextView) findViewById(R.id.tvLocation);
			TextView tvWebSiteLabel = (TextView) findViewById(R.id.tvWebSiteLabel);
			TextView tvWebSite = (TextView) findViewById(R.id.tvWebSite);
			TextView etDescription = (TextView) findViewById(R.id.etDescription);
			TextView etCondition = (TextView) findViewById(R.id.etCondition);
			TextView tvGallery = (TextView) findViewById(R.id.tvGallery);
			TextView tvMenuGallery = (TextView) findViewById(R.id.tvMenuGallery);
			// set font
			// side
			tvPageHeader.setTypeface(font_HEADER);
			// Every side label, caption, number and link text gets the body font; only
			// tvPageHeader gets the header font.
			tvCaption.setTypeface(font);
			tvHeader.setTypeface(font);
			tvDescription.setTypeface(font);
			tvDiscountNumber.setTypeface(font);
			tvPointNumber.setTypeface(font);
			tvPriceNumber.setTypeface(font);
			tvRemainNumber.setTypeface(font);
			tvTimeNumber.setTypeface(font);
			tvDiscountCaption.setTypeface(font);
			tvPointCaption.setTypeface(font);
			tvPriceCaption.setTypeface(font);
			tvRemainCaption.setTypeface(font);
			tvTimeCaption.setTypeface(font);
			tvShare.setTypeface(font);
			tvMap.setTypeface(font);
			tvLike.setTypeface(font);
			tvReview.setTypeface(font);
			tvRedeem.setTypeface(font);
			tvOTP.setTypeface(font);
			tvRedeemConditionAlter.setTypeface(font);
			tvHeaderDescription.setTypeface(font);
			tvHeaderCondition.setTypeface(font);
			tvInfo.setTypeface(font);
			tvMenuInfo.setTypeface(font);
			tvDeliveryLabel.setTypeface(font);
			tvDelivery.setTypeface(font);
			tvTelLabel.setTypeface(font);
			tvTel.setTypeface(font);
			tvLocationLabel.setTypeface(font);
			tvLocation.setTypeface(font);
			tvWebSiteLabel.setTypeface(font);
			tvWebSite.setTypeface(font);
			etDescription.setTypeface(font);
			etCondition.setTypeface(font);
			tvGallery.setTypeface(font);
			tvMenuGallery.setTypeface(font);
			// sub
			gTvInfoBuyPoint12.setTypeface(font);
			// Only columns 2 to 4 (and 5 in row 2) of each buy-point row get the body font.
			// gTvInfoBuyPoint11, 21 and 31, and imgInfoBuyPoint41, keep the font or image from the
			// layout.
			gTvInfoBuyPoint13.setTypeface(font);
			gTvInfoBuyPoint14.setTypeface(font);
			gTvInfoBuyPoint22.setTypeface(font);
			gTvInfoBuyPoint23.setTypeface(font);
			gTvInfoBuyPoint24.setTypeface(font);
			gTvInfoBuyPoint25.setTypeface(font);
			gTvInfoBuyPoint32.setTypeface(font);
			gTvInfoBuyPoint33.setTypeface(font);
			gTvInfoBuyPoint34.setTypeface(font);
			gTvInfoBuyPoint42.setTypeface(font);
			gTvInfoBuyPoint43.setTypeface(font);
			gTvInfoBuyPoint44.setTypeface(font);
		}
	}
}
