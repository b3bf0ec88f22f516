/*
 * Groups int and String code constants into families: byte-size units, login modes, page and media
 * modes, permission groups, stream item types and activity types. Families reuse numbers. For
 * example, 12 is both ENUM_MODE_MEDIA_CHOOSSE_FROM_GALLERY and Enum_StreamType_Event_created, and
 * 56 is both ENUM_PERMISSIONS_FRIENDS and Enum_StreamType_Post_on_wall_from_another_user, so a
 * value has meaning only within its own family.
 */
package ic.buzzebeeslib;

public class LibEnum {
	// VALUE enum.
    public static final int ENUM_BYTES = 1;
    /**
     * Units rise by one from bytes at 1 to yottabytes at 9, so numeric order matches unit order.
     */
    public static final int ENUM_KILOBYTES = 2;
    public static final int ENUM_MEGABYTES = 3;
    public static final int ENUM_GIGABYTES = 4;
    public static final int ENUM_TERABYTES = 5;
    public static final int ENUM_PETABYTES = 6;
    public static final int ENUM_EXABYTES = 7;
    public static final int ENUM_ZETTABYTES = 8;
    public static final int ENUM_YOTTABYTES = 9;
    
    /**
     * The two login modes are Strings, so they must be compared with equals rather than ==.
     */
    public static final String ENUM_MODE_LOGIN_FACEBOOK="1";
    public static final String ENUM_MODE_LOGIN_DEVICE="2";
    /**
     * Page modes fill 21 to 31 with no gaps.
     */
    public static final int ENUM_MODE_PAGE_POST_FROM_WALL=21;
    public static final int ENUM_MODE_PAGE_POST_FROM_PLACE_CHECK_IN=22;// checkin places
    public static final int ENUM_MODE_PAGE_POST_FROM_PLACE_REVIEW=23;//review places
    public static final int ENUM_MODE_PAGE_POST_FROM_MARKET_REVIEW=24;//review product
    public static final int ENUM_MODE_PAGE_SHARE_POST_FROM_WALL=25;
    public static final int ENUM_MODE_PAGE_INVITE_FRIEND=26;//invite friend
    public static final int ENUM_MODE_PAGE_POST_COMMENT=27;//post comment wall
    public static final int ENUM_MODE_PAGE_SHARE_CAMPAIGN=28;//share campaign
    public static final int ENUM_MODE_PAGE_POST_FROM_WALL_ONLY_STICKER=29;
    public static final int ENUM_MODE_PAGE_POST_FROM_WALL_GROUP=30;//post wall group
    public static final int ENUM_MODE_PAGE_POST_SURVEY=31;
    /**
     * 11 and 12 collide with Enum_StreamType_Group_created and Enum_StreamType_Event_created.
     */
    public static final int ENUM_MODE_MEDIA_TAKE_PHOTO=11;
    public static final int ENUM_MODE_MEDIA_CHOOSSE_FROM_GALLERY=12;
    public static final int ENUM_MODE_PLACES_FROM_MARKET_DETAIL=80;
    /**
     * Permission groups fill 51 to 58.
     */
    public static final int ENUM_PERMISSIONS_BASIC=51;
    public static final int ENUM_PERMISSIONS_WALL=52;
    public static final int ENUM_PERMISSIONS_POST=53;
    public static final int ENUM_PERMISSIONS_EVENT=54;
    public static final int ENUM_PERMISSIONS_CHECKINS=55;
    public static final int ENUM_PERMISSIONS_FRIENDS=56;
    public static final int ENUM_PERMISSIONS_PROFILE=57;
    public static final int ENUM_PERMISSIONS_NOTIFICATIONS=58;
    /**
     * Stream type codes are scattered (for example 245, 247 and 257), so a range test cannot
     * select them and each code has to be matched on its own.
     */
    public static final int Enum_StreamType_Photo_posted=247;
    public static final int Enum_StreamType_Photo_Likes=245;
    public static final int Enum_StreamType_Photo_commented=257;
    public static final int Enum_StreamType_Note_created=66;
    public static final int Enum_StreamType_Post_in_Group=308;
    public static final int Enum_StreamType_Video_posted=128;
    public static final int Enum_StreamType_Event_created=12;
    public static final int Enum_StreamType_Status_update=46;
    public static final int Enum_StreamType_Link_posted=80;
    public static final int Enum_StreamType_Friend_Accepted=8;
    public static final int Enum_StreamType_Group_created=11;
    public static final int Enum_StreamType_Change_Profile_Picture=60;
    public static final int Enum_StreamType_Event_from_another_user=279;
    public static final int Enum_StreamType_Post_on_wall_from_another_user=56;
    public static final int Enum_StreamType_Tagged_in_Photo=65;
    public static final int Enum_StreamType_Event_Join=361;
    public static final int Enum_StreamType_App_story_272=272;
    public static final int Enum_StreamType_App_story_237=237;
    /**
     * The negative values from -996 to -999 cannot collide with any positive stream type defined
     * here.
     */
    public static final int Enum_StreamType_Null=-999;
    public static final int Enum_StreamType_Null_Photo=-997;
    public static final int Enum_StreamType_Null_Event=-998;
    public static final int Enum_StreamType_Null_Status=-996;

    /**
     * These four values, 1 to 4, overlap ENUM_BYTES through ENUM_GIGABYTES.
     */
    public final static int ENUM_BUZZEBEES_TYPE_REVIEWED_CAMPAIGN=1;
    public final static int ENUM_BUZZEBEES_TYPE_REVIEWED_LOCATION=2;
    public final static int ENUM_BUZZEBEES_TYPE_REDEEM_CAMPAIGN=3;
    public final static int ENUM_BUZZEBEES_TYPE_UNLOCK_BADGE=4;

}
