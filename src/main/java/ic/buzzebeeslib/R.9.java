package ic.buzzebeeslib;

public final class R {

    public static final class style {

        public static final int PhotoGridLayout = 2131230824;


        public static final int NoTitleBar = 2131230820;

        // Define Misc
        public static final int com_facebook_loginview_default_style = 2131230816;
        public static final int com_facebook_loginview_silver_style = 2131230817;
        public static final int tooltip_bubble_text = 2131230818;
        public static final int full_screen_dialog = 2131230819;
        public static final int NotificationText = 2131230821;
        public static final int NotificationTitle = 2131230822;
        public static final int Theme = 2131231001;

        public static final int campaign_text_all_dialog_bzbs = 2131230912;
        public static final int campaign_text_all_dialog_smsg = 2131231000;


        public static final int campaign_list_row_layout_right_bzbs = 2131230883;
        public static final int campaign_list_row_layout_right_smsg = 2131230971;

        // Menu header
        public static final int campaign_list_menu_header_image_setting_bzbs = 2131230877;
        public static final int campaign_list_menu_header_image_setting_smsg = 2131230965;

        public static final int list_divider = 2131230823;


        public static final int market_place_layout_main_bzbs = 2131230825;
        public static final int market_place_layout_main_smsg = 2131230913;
        public static final int market_place_header_dotted1_bzbs = 2131230828;
        public static final int market_place_header_dotted1_smsg = 2131230916;
        public static final int market_place_header_dotted2_bzbs = 2131230829;
        public static final int market_place_header_dotted2_smsg = 2131230917;
        public static final int market_place_layoutButtonPost_bzbs = 2131230830;
        public static final int market_place_layoutButtonPost_smsg = 2131230918;
        public static final int market_place_layoutHeader_bzbs = 2131230826;
        public static final int market_place_layoutHeader_smsg = 2131230914;
        public static final int market_place_tvPageHeader_bzbs = 2131230827;
        public static final int market_place_tvPageHeader_smsg = 2131230915;
        public static final int campaign_list_row_layout_point_and_price_bzbs = 2131230881;
        public static final int campaign_list_row_layout_point_and_price_smsg = 2131230969;
        public static final int campaign_list_row_line_point_and_price_1_bzbs = 2131230886;
        public static final int campaign_list_row_line_point_and_price_1_smsg = 2131230974;
        public static final int campaign_list_row_layout_remain_bzbs = 2131230882;
        public static final int campaign_list_row_layout_remain_smsg = 2131230970;
        public static final int campaign_list_row_layout_discount_bzbs = 2131230880;
        public static final int campaign_list_row_layout_discount_smsg = 2131230968;
        public static final int campaign_list_row_line_discount_1_bzbs = 2131230884;
        public static final int campaign_list_row_line_discount_1_smsg = 2131230972;
        public static final int campaign_list_row_line_remain_1_bzbs = 2131230888;
        public static final int campaign_list_row_line_remain_1_smsg = 2131230976;
        public static final int campaign_list_row_line_discount_2_bzbs = 2131230885;
        public static final int campaign_list_row_line_discount_2_smsg = 2131230973;
        public static final int campaign_list_row_line_remain_2_bzbs = 2131230889;
        public static final int campaign_list_row_line_remain_2_smsg = 2131230977;
        public static final int campaign_list_row_line_point_and_price_2_bzbs = 2131230887;
        public static final int campaign_list_row_line_point_and_price_2_smsg = 2131230975;
        public static final int campaign_list_back_border_market_tab_gray_1_bzbs = 2131230878;
        public static final int campaign_list_back_border_market_tab_gray_1_smsg = 2131230966;
        public static final int campaign_list_back_border_market_tab_gray_2_bzbs = 2131230879;
        public static final int campaign_list_back_border_market_tab_gray_2_smsg = 2131230967;

        public static final int campaign_detail_bar_layout_cmd_like_bzbs = 2131230892;
        public static final int campaign_detail_bar_layout_cmd_like_smsg = 2131230980;
        public static final int campaign_detail_bar_layout_cmd_share_bzbs = 2131230890;
        public static final int campaign_detail_bar_layout_cmd_share_smsg = 2131230978;
        public static final int campaign_detail_bar_layout_cmd_map_bzbs = 2131230891;
        public static final int campaign_detail_bar_layout_cmd_map_smsg = 2131230979;
        public static final int campaign_detail_bar_layout_cmd_comment_bzbs = 2131230893;
        public static final int campaign_detail_bar_layout_cmd_comment_smsg = 2131230981;
        public static final int campaign_detail_bar_left_tab_1_bzbs = 2131230894;
        public static final int campaign_detail_bar_left_tab_1_smsg = 2131230982;
        public static final int campaign_detail_bar_left_tab_2_bzbs = 2131230895;
        public static final int campaign_detail_bar_left_tab_2_smsg = 2131230983;
        public static final int campaign_detail_bar_left_tab_3_bzbs = 2131230896;
        public static final int campaign_detail_bar_left_tab_3_smsg = 2131230984;
        public static final int campaign_detail_bar_left_tab_4_bzbs = 2131230897;
        public static final int campaign_detail_bar_left_tab_4_smsg = 2131230985;
        public static final int campaign_detail_bar_left_tab_5_bzbs = 2131230898;
        public static final int campaign_detail_bar_left_tab_5_smsg = 2131230986;

        public static final int campaign_detail_info_layout_tab_info_1_bzbs = 2131230900;
        public static final int campaign_detail_info_layout_tab_info_1_smsg = 2131230988;
        public static final int campaign_detail_info_layout_tab_info_2_bzbs = 2131230901;
        public static final int campaign_detail_info_layout_tab_info_2_smsg = 2131230989;
        public static final int campaign_detail_info_line_layout_tab_info_1_bzbs = 2131230902;
        public static final int campaign_detail_info_line_layout_tab_info_1_smsg = 2131230990;
        public static final int campaign_detail_description_layout_tab_description_1_bzbs = 2131230903;
        public static final int campaign_detail_description_layout_tab_description_1_smsg = 2131230991;
        public static final int campaign_detail_description_layout_tab_description_2_bzbs = 2131230904;
        public static final int campaign_detail_description_layout_tab_description_2_smsg = 2131230992;
        public static final int campaign_detail_description_line_layout_tab_description_1_bzbs = 2131230905;
        public static final int campaign_detail_description_line_layout_tab_description_1_smsg = 2131230993;

        public static final int campaign_detail_condition_layout_tab_condition_1_bzbs = 2131230906;
        public static final int campaign_detail_condition_layout_tab_condition_1_smsg = 2131230994;
        public static final int campaign_detail_condition_layout_tab_condition_2_bzbs = 2131230907;
        public static final int campaign_detail_condition_layout_tab_condition_2_smsg = 2131230995;
        public static final int campaign_detail_condition_line_layout_tab_condition_1_bzbs = 2131230908;
        public static final int campaign_detail_condition_line_layout_tab_condition_1_smsg = 2131230996;

        public static final int campaign_detail_gallery_layout_tab_gallery_1_bzbs = 2131230909;
        public static final int campaign_detail_gallery_layout_tab_gallery_1_smsg = 2131230997;
        public static final int campaign_detail_gallery_layout_tab_gallery_2_bzbs = 2131230910;
        public static final int campaign_detail_gallery_layout_tab_gallery_2_smsg = 2131230998;
        public static final int campaign_detail_gallery_line_layout_tab_gallery_1_bzbs = 2131230911;
        public static final int campaign_detail_gallery_line_layout_tab_gallery_1_smsg = 2131230999;

        public static final int campaign_detail_bar_info_bar_top_bzbs = 2131230899;
        public static final int campaign_detail_bar_info_bar_top_smsg = 2131230987;

        // - post
        public static final int post_layout_main_bzbs = 2131230856;
        public static final int post_layout_main_smsg = 2131230944;
        public static final int post_layoutHeader_bzbs = 2131230857;
        public static final int post_layoutHeader_smsg = 2131230945;
        public static final int post_tvPageHeader_bzbs = 2131230858;
        public static final int post_tvPageHeader_smsg = 2131230946;
        public static final int post_header_dotted1_bzbs = 2131230859;
        public static final int post_header_dotted1_smsg = 2131230947;
        public static final int post_header_dotted2_bzbs = 2131230860;
        public static final int post_header_dotted2_smsg = 2131230948;
        public static final int post_layoutButtonPost_bzbs = 2131230861;
        public static final int post_layoutButtonPost_smsg = 2131230949;

        // - purchasing list
        public static final int purchasing_list_layout_main_bzbs = 2131230864;
        public static final int purchasing_list_layout_main_smsg = 2131230952;
        public static final int purchasing_list_layoutHeader_bzbs = 2131230865;
        public static final int purchasing_list_layoutHeader_smsg = 2131230953;
        public static final int purchasing_list_tvPageHeader_bzbs = 2131230866;
        public static final int purchasing_list_tvPageHeader_smsg = 2131230954;
        public static final int purchasing_list_header_dotted1_bzbs = 2131230867;
        public static final int purchasing_list_header_dotted1_smsg = 2131230955;
        public static final int purchasing_list_header_dotted2_bzbs = 2131230868;
        public static final int purchasing_list_header_dotted2_smsg = 2131230956;
        public static final int purchasing_list_layoutButtonPost_bzbs = 2131230869;
        public static final int purchasing_list_layoutButtonPost_smsg = 2131230957;
        public static final int purchasing_list_textView1_bzbs = 2131230870;
        public static final int purchasing_list_textView1_smsg = 2131230958;

        // - permission
        public static final int permissions_layout_main_bzbs = 2131230871;
        public static final int permissions_layout_main_smsg = 2131230959;
        public static final int permissions_layoutHeader_bzbs = 2131230872;
        public static final int permissions_layoutHeader_smsg = 2131230960;
        public static final int permissions_tvPageHeader_bzbs = 2131230873;
        public static final int permissions_tvPageHeader_smsg = 2131230961;
        public static final int permissions_header_dotted1_bzbs = 2131230874;
        public static final int permissions_header_dotted1_smsg = 2131230962;
        public static final int permissions_header_dotted2_bzbs = 2131230875;
        public static final int permissions_header_dotted2_smsg = 2131230963;
        public static final int permissions_tvPermissionDetail_bzbs = 2131230876;
        public static final int permissions_tvPermissionDetail_smsg = 2131230964;

        public static final int post_tvWithFriend_bzbs = 2131230863;
        public static final int post_tvWithFriend_smsg = 2131230951;
        public static final int post_textView1_bzbs = 2131230862;
        public static final int post_textView1_smsg = 2131230950;

        // - detail
        public static final int market_place_detail_layout_main_bzbs = 2131230832;
        public static final int market_place_detail_layout_main_smsg = 2131230920;
        public static final int market_place_detail_layoutHeader_bzbs = 2131230833;
        public static final int market_place_detail_layoutHeader_smsg = 2131230921;
        public static final int market_place_detail_tvPageHeader_bzbs = 2131230834;
        public static final int market_place_detail_tvPageHeader_smsg = 2131230922;
        public static final int market_place_detail_header_dotted1_bzbs = 2131230835;
        public static final int market_place_detail_header_dotted1_smsg = 2131230923;
        public static final int market_place_detail_header_dotted2_bzbs = 2131230836;
        public static final int market_place_detail_header_dotted2_smsg = 2131230924;
        public static final int market_place_detail_tvAwardName_bzbs = 2131230837;
        public static final int market_place_detail_tvAwardName_smsg = 2131230925;

        public static final int market_place_detail_imgPoint_bzbs = 2131230838;
        public static final int market_place_detail_imgPoint_smsg = 2131230926;
        public static final int market_place_detail_imgPrice_bzbs = 2131230839;
        public static final int market_place_detail_imgPrice_smsg = 2131230927;
        public static final int market_place_detail_imgRemain_bzbs = 2131230840;
        public static final int market_place_detail_imgRemain_smsg = 2131230928;
        public static final int market_place_detail_imgReview_bzbs = 2131230841;
        public static final int market_place_detail_imgReview_smsg = 2131230929;

        public static final int market_place_detail_tvPoint_bzbs = 2131230842;
        public static final int market_place_detail_tvPoint_smsg = 2131230930;
        public static final int market_place_detail_tvPrice_bzbs = 2131230843;
        public static final int market_place_detail_tvPrice_smsg = 2131230931;
        public static final int market_place_detail_tvRemaining_bzbs = 2131230844;
        public static final int market_place_detail_tvRemaining_smsg = 2131230932;
        public static final int market_place_detail_tvReview_bzbs = 2131230845;
        public static final int market_place_detail_tvReview_smsg = 2131230933;
        public static final int market_place_detail_imgComment_bzbs = 2131230846;
        public static final int market_place_detail_imgComment_smsg = 2131230934;
        public static final int market_place_detail_imgComment02_bzbs = 2131230847;
        public static final int market_place_detail_imgComment02_smsg = 2131230935;
        public static final int market_place_detail_tvCommentCount_bzbs = 2131230848;
        public static final int market_place_detail_tvCommentCount_smsg = 2131230936;

        // - detail of list of comment
        public static final int market_place_review_list_layout_main_bzbs = 2131230849;
        public static final int market_place_review_list_layout_main_smsg = 2131230937;
        public static final int market_place_review_list_layoutHeader_bzbs = 2131230850;
        public static final int market_place_review_list_layoutHeader_smsg = 2131230938;
        public static final int market_place_review_list_tvPageHeader_bzbs = 2131230851;
        public static final int market_place_review_list_tvPageHeader_smsg = 2131230939;
        public static final int market_place_review_list_header_dotted1_bzbs = 2131230852;
        public static final int market_place_review_list_header_dotted1_smsg = 2131230940;
        public static final int market_place_review_list_header_dotted2_bzbs = 2131230853;
        public static final int market_place_review_list_header_dotted2_smsg = 2131230941;
        public static final int market_place_review_list_layoutButtonPost_bzbs = 2131230854;
        public static final int market_place_review_list_layoutButtonPost_smsg = 2131230942;
        public static final int market_place_textView1_bzbs = 2131230831;
        public static final int market_place_textView1_smsg = 2131230919;
        public static final int market_place_review_list_textView1_bzbs = 2131230855;
        public static final int market_place_review_list_textView1_smsg = 2131230943;

        // SAM SUNG
        public static final int Theme_Samsung;

        public static final int Theme_BuzzeBees;

        static {
            Theme_BuzzeBees = 2131231002;
            Theme_Samsung = 2131231003;
        }

    }

    public static final class styleable {

        public static final int[] GalleryTheme = {
                android.R.attr.galleryItemBackground
        };
        public static final int GalleryTheme_android_galleryItemBackground = 0;
        public static final int[] PullToRefresh ={
                2130772230,
                2130772231,
                2130772232,
                2130772233,
                2130772234,

                2130772235,
                2130772236,
                2130772237,
                2130772238,
                2130772239,

                2130772240,
                2130772241,
                2130772242,
                2130772243,
                2130772244,

                2130772245,
                2130772246,
                2130772247,
                2130772248
        };
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;

        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;

        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int[] com_facebook_friend_picker_fragment = {
                2130772129
        };
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_like_view = {
                2130772140, 2130772141, 2130772142, 2130772143, 2130772144
        };
        public static final int com_facebook_like_view_foreground_color = 0;
        public static final int com_facebook_like_view_object_id = 1;
        public static final int com_facebook_like_view_style = 2;
        public static final int com_facebook_like_view_auxiliary_view_position = 3;
        public static final int com_facebook_like_view_horizontal_alignment = 4;
        public static final int[] com_facebook_login_view = {
                2130772134, 2130772135, 2130772136, 2130772137
        };
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int[] com_facebook_picker_fragment = {
                2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127, 2130772128
        };
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int[] com_facebook_place_picker_fragment = {
                2130772130, 2130772131, 2130772132, 2130772133
        };
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int[] com_facebook_profile_picture_view = {
                2130772138, 2130772139
        };
        public static final int com_facebook_profile_picture_view_preset_size = 0;
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
    }

    public static final class xml {
        public static final int ecommerce_tracker = 2131034112;
        public static final int global_tracker = 2131034113;
        public static final int preferences = 2131034114;
    }
}
