package ic.buzzebeeslib;

public final class R {

    public static final class idPlaces3Fragment {
        public static final int places_3_fragment_tab_titilebar = 2133786624;
        public static final int fragment_tab = 2133786625;
        public static final int fragment_content = 2133786626;
        public static final int layoutPoints = 2133786627;
        public static final int layoutBadgeAlert = 2133786628;
    }

    public static final class idPoints {
        public static final int imgPoint25x25 = 2133983234;
        public static final int tvPoint = 2133983233;
        public static final int layoutRootAnimation = 2133983232;
        public static final int imgPoint = 2133983247;
        public static final int imgRadius = 2133983246;
        public static final int imgCash1 = 2133983235;
        public static final int imgCash2 = 2133983236;
        public static final int imgCash3 = 2133983237;
        public static final int imgComma1 = 2133983238;
        public static final int imgCash4 = 2133983239;
        public static final int imgCash5 = 2133983240;
        public static final int imgCash6 = 2133983241;
        public static final int imgComma2 = 2133983242;
        public static final int imgCash7 = 2133983243;
        public static final int imgCash8 = 2133983244;
        public static final int imgCash9 = 2133983245;
    }

    public static final class idPlaces3FragmentTab {
        public static final int places_3_fragment_tab_header = 2133917696;
        public static final int places_3_fragment_tab_menu_tab = 2133917697;
        public static final int layoutHeader2 = 2133917698;
        public static final int etTextSearch = 2133917700;
        public static final int RelativeLayoutSearch = 2133917699;
        public static final int imgDeleteTextSearch = 2133917701;
        public static final int LayoutMainMenuTab = 2133917702;
        public static final int imgNearBy = 2133917704;
        public static final int tabNearBy1 = 2133917703;
        public static final int imgPlaces = 2133917706;
        public static final int tabPlaces1 = 2133917705;
        public static final int imgDeals = 2133917708;
        public static final int tabDeals1 = 2133917707;
        public static final int imgTopReviews = 2133917710;
        public static final int tabTopReviews1 = 2133917709;
    }

    public static final class idPlaces3PullToRefresh {
        public static final int pull_refresh_list = 2133852160;
        public static final int pbLoadingPage = 2133852161;
        public static final int tvLoadingPage = 2133852162;
    }

    public static final class idPullRefreshHeader {
        public static final int imageRibbon = 2133065728;
    }

    public static final class idWallListFooter {
        public static final int layoutRoot = 2133000192;
        public static final int layoutMain = 2133000193;
        public static final int pull_to_refresh_image = 2133000194;
        public static final int spinner = 2133000196;
        public static final int imageLine = 2133000195;
        public static final int pull_to_refresh_text = 2133000197;
    }

    public static final class idPostAsyncNotification {
        public static final int imgThumb = 2134179840;
        public static final int imgBuzzeBees = 2134179841;
        public static final int tvTitle = 2134179842;
        public static final int post_spinner = 2134179843;
    }

    public static final class idPost {
        public static final int spinnerShare = 2134048769;
        public static final int layoutBody = 2134048770;
        public static final int tvPost = 2134048768;
        public static final int layoutPost = 2134048771;
        public static final int etTextPost = 2134048772;
        public static final int txtPostIcon = 2134048773;
        public static final int btnDeletePostIcon = 2134048775;
        public static final int imgPostIcon = 2134048774;
        public static final int chkPostToReview = 2134048777;
        public static final int layoutPostToReview = 2134048776;
        public static final int layoutCommand = 2134048780;
        public static final int btnSelectPhoto = 2134048781;
        public static final int btnSticker = 2134048782;
        public static final int btnWithFriend = 2134048783;
        public static final int layoutReviewStart = 2134048785;
        public static final int layoutWithFriends = 2134048796;
        public static final int starReview1 = 2134048786;
        public static final int starReview2 = 2134048787;
        public static final int starReview5 = 2134048788;
        public static final int starReview3 = 2134048789;
        public static final int starReview4 = 2134048790;
        public static final int layoutRating = 2134048794;
        public static final int tvCheckIn = 2134048793;
        public static final int ratingBar1 = 2134048795;
        public static final int ratingBarPostToReview = 2134048779;
        public static final int LayoutCheckIn = 2134048791;
        public static final int btnCheckIn = 2134048792;
        public static final int tvShareWithFriend = 2134048784;
        public static final int tvPostToReview = 2134048778;
        public static final int tvWithFriend = 2134048797;
        public static final int gridFriends = 2134048798;
        public static final int layoutSharedPreview = 2134048799;
        public static final int imgSharedPreviewPhoto = 2134048800;
        public static final int tvSharedPreviewHeader = 2134048801;
        public static final int tvSharedPreviewDetail = 2134048802;
        public static final int layoutMenuSlide = 2134048803;
        public static final int layoutKeyboardIcon = 2134048804;
    }

    public static final class idStickerLayerRow {
        public static final int layoutRoot = 2134310912;
        public static final int imgImagePreview = 2134310913;
        public static final int tvLayerName = 2134310914;
        public static final int layoutDelete = 2134310915;
    }

    public static final class idPurchasingList {
        public static final int header_dotted1 = 2132082688;
    }

    public static final class idWhoClickLikeList {
        public static final int layoutHeader1 = 2133524480;
        public static final int pbLoadingList = 2133524481;
        public static final int layoutHeader0 = 2133524482;
        public static final int layoutHeader2 = 2133524483;
        public static final int etTextSearch = 2133524484;
        public static final int listWhoClickLike = 2133524485;
    }

    public static final class idWhoClickLikeRow {
        public static final int layoutMain = 2134507520;
        public static final int imgUser = 2134507521;
        public static final int tvName = 2134507522;
        public static final int layoutPoint = 2134507523;
    }

    public static final class idSurvey {
        public static final int layoutRootGray = 2132017152;
        public static final int layoutRootSurvey = 2132017153;
        public static final int ivExit = 2132017154;
        public static final int ivReload = 2132017155;
        public static final int ivSubmit = 2132017156;
        public static final int layoutQuestion = 2132017157;
        public static final int tvFieldAnswer = 2132017158;
        public static final int layoutInfoChoice = 2132017159;
        public static final int chkFieldChoice = 2132017160;
        public static final int layoutInfoInput = 2132017161;
        public static final int tvFieldTitle = 2132017162;
        public static final int etFieldInput = 2132017163;
        public static final int layoutInfoTextArea = 2132017164;
        public static final int etFieldTextArea = 2132017165;
        public static final int tvTitle = 2132017166;
    }

    public static final class idWallPostFriendList {
        public static final int layoutHeader0 = 2134114304;
        public static final int imgFriendList = 2134114305;
        public static final int layoutHeader2 = 2134114306;
        public static final int etTextSearch = 2134114307;
        public static final int laoutFooter01 = 2134114308;
        public static final int btnDone = 2134114310;
        public static final int listFriends = 2134114309;
    }

    public static final class idWallPostFriendListRow {
        public static final int imgCheckbox = 2134441984;
        public static final int imgFriend = 2134441985;
        public static final int FriendName = 2134441986;
    }

    public static final class idWallPostFriendGridRow {
        public static final int GridItem = 2134376448;
        public static final int grid_item_image = 2134376449;
        public static final int grid_item_title = 2134376450;
    }

    public static final class idProfileSetting {
        public static final int layoutMain = 2134245376;
        public static final int layoutScrollView = 2134245377;
        public static final int layoutScrollMain = 2134245378;
        public static final int imgProfile = 2134245379;
        public static final int tvFullName = 2134245380;
        public static final int tvLogoProfileSettingWith = 2134245381;
        public static final int imgLogoProfileSettingWith = 2134245382;
        public static final int tvPersonal = 2134245383;
        public static final int imgLockKey1 = 2134245384;
        public static final int tvFirstname0 = 2134245385;
        public static final int tvFirstname = 2134245386;
        public static final int imgLockKey2 = 2134245387;
        public static final int tvLastname0 = 2134245388;
        public static final int tvLastname = 2134245389;
        public static final int imgLockKey3 = 2134245390;
        public static final int tvSex0 = 2134245391;
        public static final int tvSex = 2134245392;
        public static final int imgLockKey4 = 2134245393;
        public static final int tvBirthday0 = 2134245394;
        public static final int tvBirthday = 2134245395;
        public static final int tvContact = 2134245396;
        public static final int imgLockKey5 = 2134245397;
        public static final int tvMobile0 = 2134245398;
        public static final int tvMobile = 2134245399;
        public static final int imgLockKey6 = 2134245400;
        public static final int tvEmail0 = 2134245401;
        public static final int tvEmail = 2134245402;
        public static final int tvAddress0 = 2134245403;
        public static final int tvAddress = 2134245404;
        public static final int tvNotification0 = 2134245405;
        public static final int toggleNotificationButton = 2134245406;
        public static final int tvLanguage0 = 2134245407;
        public static final int LayoutSelectLanguage = 2134245408;
        public static final int tvDisplayLanguage = 2134245409;
        public static final int imgDisplayLanguage = 2134245410;
        public static final int btUpdate = 2134245411;
        public static final int pbLoadingProfile = 2134245412;
    }

    public static final class idProfile {
    }

    public static final class idPopupWelcome {
        public static final int layoutPopupWelcome = 2134769664;
        public static final int imagePopupWelcome1 = 2134769665;
        public static final int imagePopupWelcome2 = 2134769666;
        public static final int layoutButton = 2134769667;
        public static final int layoutBack = 2134769668;
        public static final int imageBack = 2134769669;
        public static final int tvBack = 2134769670;
        public static final int layoutNext = 2134769671;
        public static final int imageNext = 2134769672;
        public static final int tvNext = 2134769673;
    }

}
