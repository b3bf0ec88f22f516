/*
 * Defines integer codes in named groups: page modes, event, login and media modes, request-style
 * mode codes, page-flip targets, activity types and stream types. They are plain int constants,
 * not a Java enum, so nothing ties a value to its group. For example, 1 is a detail page mode, a
 * review mode, a login type, an event mode and a flip page, and only the constant's name says
 * which one is meant. Within each group the values are distinct.
 */
package com.ic.bzbs.aisprivilege;

public class BBEnum 
{
	public static final int ENUM_PAGE_MODE_MARKETPLACE_DETAIL_REDEEM_AIS = 1;
	public static final int ENUM_PAGE_MODE_MARKETPLACE_DETAIL_LIKE_CAMPAIGN_AIS = 2;
	public static final int ENUM_PAGE_MODE_MARKETPLACE_DETAIL_SHARE_CAMPAIGN_AIS = 3;
	public static final int ENUM_PAGE_MODE_MARKETPLACE_DETAIL_REDEEM_BzBs = 4;
	public static final int ENUM_PAGE_MODE_MARKETPLACE_DETAIL_LIKE_CAMPAIGN_BzBs = 5;
	public static final int ENUM_PAGE_MODE_MARKETPLACE_DETAIL_SHARE_CAMPAIGN_BzBs = 6;
	public static final int ENUM_PAGE_MODE_MARKETPLACE_DETAIL_WATCH_AdBzBs = 7;
	public static final int ENUM_PAGE_MODE_MARKETPLACE_DETAIL_LIKE_CAMPAIGN_AdBzBs = 8;
	public static final int ENUM_PAGE_MODE_MARKETPLACE_DETAIL_BOOKSEAT_AIS = 9;
	
	/**
	 * Review modes reuse 1 and 2, so a value compared against these must already be known to be a
	 * review mode.
	 */
	public static final int ENUM_PAGE_MODE_MARKETPLACE_REVIEW_POST_REVIEW = 1;
	public static final int ENUM_PAGE_MODE_MARKETPLACE_REVIEW_LIKE_CAMPAIGN_REVIEW = 2;
	
	public static final int ENUM_PAGE_MODE_MENU_REDEMPTION = 17;
	public static final int ENUM_PAGE_MODE_MENU_SETTING = 18;
	public static final int ENUM_PAGE_MODE_MENU_LOGIN = 19;
	
	public static final int ENUM_PAGE_MODE_NFCLANDING_BARCODE = 1;
	
	//--- Event modes.
	public static final int ENUM_MODE_EVENT_MY_ACTIVITY = 0;
	public static final int ENUM_MODE_EVENT_JOIN = 1;
	public static final int ENUM_MODE_EVENT_INVITE = 2;
	public static final int ENUM_MODE_EVENT_BUZZ = 3;
	
	//--- LOGIN_TYPE.
	public static final int ENUM_MODE_LOGIN_FACEBOOK = 1;
	public static final int ENUM_MODE_LOGIN_DEVICE = 2;
	
	//--- Media Take Photo
	public static final int ENUM_MODE_MEDIA_TAKE_PHOTO = 11;
	public static final int ENUM_MODE_MEDIA_CHOOSSE_FROM_GALLERY = 12;
	
	//--- Page Get Post.
	public static final int ENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW = 24;
	
	//--- Page Get PLACES
	public static final int ENUM_MODE_PLACES_FROM_CREATE_EDIT_EVENT = 10;
	public static final int ENUM_MODE_PLACES_FROM_CHECK_IN = 20;
	public static final int ENUM_MODE_PLACES_FROM_MARKET_REVIEW = 70;
	public static final int ENUM_MODE_PLACES_FROM_MARKET_DETAIL = 80;
		
	//--- PAGE SHARE WALL, INVITE FRIEND
	public static final int ENUM_MODE_PAGE_SHARE_CAMPAIGN = 40;
	public static final int ENUM_MODE_PAGE_SHARE_CAMPAIGN_BzBs = 41;
	public static final int ENUM_MODE_PAGE_SHARE_CAMPAIGN_AIS = 48;
	
	//--- PERMISSIONS
	public static final int ENUM_PERMISSIONS_AIS = 51;
	
	//--- PAGE GET POST 
	public static final int ENUM_MODE_PLACES_FROM_WALL_POST = 50;
	
	//--- PAGE Flip
	public static final int ENUM_PAGE_PURCHASING = 1;
	public static final int ENUM_PAGE_PROFILE = 2;
	public static final int ENUM_PAGE_SING_OUT = 3;
	public static final int ENUM_PAGE_RESUME = 4;
	public static final int ENUM_PAGE_GET_POINT = 5;
	public static final int ENUM_PAGE_GET_NOTIFICATION = 6;
	
	//--- Activity Type
	public static final int ENUM_BUZZEBEES_TYPE_REVIEWED_CAMPAIGN = 1;
	public static final int ENUM_BUZZEBEES_TYPE_REVIEWED_LOCATION = 2;
	public static final int ENUM_BUZZEBEES_TYPE_REDEEM_CAMPAIGN = 3;
	public static final int ENUM_BUZZEBEES_TYPE_UNLOCK_BADGE = 4;
	
	//--- StreamType
	public static final int Enum_StreamType_Null = -999;
	public static final int Enum_StreamType_Null_Event = -998;
	public static final int Enum_StreamType_Null_Photo = -997;
	public static final int Enum_StreamType_Null_Status = -996;
	
	//--- Default
	public static final int Enum_StreamType_Change_Profile_Picture = 60;
	public static final int Enum_StreamType_Event_Join = 361;
	
	//--- Event
	public static final int Enum_StreamType_Event_created = 12;
	public static final int Enum_StreamType_Event_from_another_user = 279;
	
	//--- Photo
	public static final int Enum_StreamType_Tagged_in_Photo = 65;
	public static final int Enum_StreamType_Photo_Likes = 245;
	public static final int Enum_StreamType_Photo_commented = 257;
	public static final int Enum_StreamType_Photo_posted = 247;
	
	//--- Friend
	public static final int Enum_StreamType_Friend_Accepted = 8;
	
	//--- Status,Link
	public static final int Enum_StreamType_Status_update = 46;
	public static final int Enum_StreamType_Link_posted = 80;
	
	//--- Note
	public static final int Enum_StreamType_Note_created = 66;
	
	//--- Group
	public static final int Enum_StreamType_Group_created = 11;
	public static final int Enum_StreamType_Post_in_Group = 308;
	
	//--- Video Post
	public static final int Enum_StreamType_Video_posted = 128;
	
	//--- Post on another user wall.
	public static final int Enum_StreamType_Post_on_wall_from_another_user = 56;
	
	//--- App story.
	public static final int Enum_StreamType_App_story_237 = 237;
	public static final int Enum_StreamType_App_story_272 = 272;
}
