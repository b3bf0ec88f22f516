package ic.buzzebeeslib;

public final class R {
    public static final class idAdsList {
        public static final int tvPageHeader = 2131951616;
    }
    public static final class idBadgeAlert {
        public static final int imgBadgeLarge = 2131755009;
        public static final int imgBadgePoint = 2131755013;
        public static final int imgNewbieMarket = 2131755017;
        public static final int layoutBadgeName = 2131755010;
        public static final int layoutNewbie = 2131755015;
        public static final int layoutRoot = 2131755008;
        public static final int tvBadgeName = 2131755011;
        public static final int tvBadgePoint = 2131755014;
        public static final int tvBadgeTitle = 2131755012;
        public static final int tvNewbie = 2131755016;
    }
    public static final class idCampaignDetailAd {
        public static final int btnWatch = 2131886093;
        public static final int btnWatchLoad = 2131886094;
        public static final int imgCamp = 2131886084;
        public static final int layoutBadgeAlert = 2131886102;
        public static final int layoutHeader = 2131886080;
        public static final int layoutImg = 2131886083;
        public static final int layoutPoints = 2131886101;
        public static final int linComment = 2131886091;
        public static final int linLike = 2131886089;
        public static final int pbImgLike = 2131886090;
        public static final int pbLoadingAds = 2131886081;
        public static final int pbLoadingBtnAds = 2131886095;
        public static final int pbLoadingImg = 2131886085;
        public static final int tvLike = 2131886088;
        public static final int tvPageHeader = 2131886082;
        public static final int txtComment = 2131886092;
        public static final int txtCondition = 2131886100;
        public static final int txtDescription = 2131886098;
        public static final int txtDetail = 2131886086;
        public static final int txtDetail2 = 2131886087;
        public static final int txtHeadCondition = 2131886099;
        public static final int txtHeadDetail = 2131886097;
        public static final int txtWatched = 2131886096;
    }
    public static final class idCampaignPost {
        public static final int etTextPost = 2132148228;
        public static final int gridSticker = 2132148234;
        public static final int gridStickerSet = 2132148233;
        public static final int imgPost = 2132148230;
        public static final int imgSticker = 2132148227;
        public static final int layoutButtonPost = 2132148229;
        public static final int layoutCenter = 2132148224;
        public static final int layoutRoot = 2132148232;
        public static final int layoutScrollMain = 2132148225;
        public static final int layoutTextPost = 2132148226;
        public static final int tvCampaignLine01 = 2132148231;
    }
    public static final class idDashboard {
        public static final int imgLoading = 2132279296;
        public static final int layoutDashboardItem = 2132279297;
    }
    public static final class idDashboardItem {
        public static final int imgPhoto = 2132213761;
        public static final int imgPhotoA = 2132213768;
        public static final int imgPhotoB = 2132213771;
        public static final int layoutItemA = 2132213767;
        public static final int layoutItemB = 2132213770;
        public static final int layoutPagerNext = 2132213766;
        public static final int layoutPagerPrev = 2132213765;
        public static final int pagerPhoto = 2132213764;
        public static final int tvCaption = 2132213762;
        public static final int tvCaptionA = 2132213769;
        public static final int tvCaptionB = 2132213772;
        public static final int viewBottom = 2132213763;
        public static final int viewTop = 2132213760;
    }
    public static final class idDialogSerial {
        public static final int imgCampaign = 2132344833;
        public static final int imgClose = 2132344842;
        public static final int imgHistory = 2132344840;
        public static final int layoutHeader = 2132344832;
        public static final int layoutSerial = 2132344835;
        public static final int layoutSerial2 = 2132344836;
        public static final int tvCampaign = 2132344834;
        public static final int tvClose = 2132344843;
        public static final int tvDateTime = 2132344839;
        public static final int tvHistory = 2132344841;
        public static final int tvPrivilegeMessage = 2132344838;
        public static final int tvSerial = 2132344837;
    }
    public static final class idFriendRanking3Fragment {
        public static final int friend_ranking_3_fragment_tab_header = 2132410370;
        public static final int friend_ranking_3_fragment_tab_menu_slide = 2132410372;
        public static final int friend_ranking_3_fragment_tab_titilebar = 2132410368;
        public static final int fragment_content = 2132410371;
        public static final int fragment_tab = 2132410369;
    }
    public static final class idFriendRanking3FragmentGlobalRow {
        public static final int imgBtnInviteLeft = 2132475916;
        public static final int imgBtnInviteRight = 2132475919;
        public static final int imgLevel = 2132475911;
        public static final int imgUser = 2132475905;
        public static final int layoutInvite = 2132475915;
        public static final int layoutInviteCenter = 2132475917;
        public static final int layoutLevel = 2132475908;
        public static final int layoutLevelExtend = 2132475913;
        public static final int layoutLevelTop10 = 2132475910;
        public static final int layoutMain = 2132475904;
        public static final int layoutPoint = 2132475907;
        public static final int tvInvite = 2132475918;
        public static final int tvLevelExtend = 2132475914;
        public static final int tvLevelTop10 = 2132475912;
        public static final int tvName = 2132475906;
        public static final int tvPoint = 2132475909;
    }
    public static final class idFriendRanking3FragmentTab {
        public static final int etTextSearch = 2132541450;
        public static final int friend_ranking_3_fragment_tab_header = 2132541440;
        public static final int friend_ranking_3_fragment_tab_menu_tab = 2132541441;
        public static final int header_dotted1 = 2132541445;
        public static final int header_dotted2 = 2132541446;
        public static final int imgDeleteTextSearch = 2132541451;
        public static final int imgFilterCategory = 2132541481;
        public static final int imgFilterGroupCheckbox = 2132541471;
        public static final int imgFilterNameCheckbox = 2132541467;
        public static final int imgFilterPageCheckbox = 2132541469;
        public static final int imgLevel = 2132541459;
        public static final int imgUser = 2132541453;
        public static final int layoutButtonPost = 2132541480;
        public static final int layoutHeader = 2132541482;
        public static final int layoutHeader1 = 2132541452;
        public static final int layoutHeader2 = 2132541448;
        public static final int layoutLevel = 2132541456;
        public static final int layoutLevelExtend = 2132541461;
        public static final int layoutLevelTop10 = 2132541458;
        public static final int layoutMain = 2132541447;
        public static final int layoutMenuFilter = 2132541464;
        public static final int layoutMenuSlide = 2132541463;
        public static final int layoutPoint = 2132541455;
        public static final int layoutSearch = 2132541449;
        public static final int pbLoadingCampaign = 2132541479;
        public static final int tabInviteFriend1 = 2132541475;
        public static final int tabInviteFriend2 = 2132541476;
        public static final int tabLayoutMainMenu = 2132541472;
        public static final int tabMyFriends1 = 2132541473;
        public static final int tabMyFriends2 = 2132541474;
        public static final int tabWinners1 = 2132541477;
        public static final int tabWinners2 = 2132541478;
        public static final int tvCaptionRank = 2132541444;
        public static final int tvCaptionScore = 2132541443;
        public static final int tvFriendGroup = 2132541470;
        public static final int tvFriendName = 2132541466;
        public static final int tvFriendPage = 2132541468;
        public static final int tvInviteFriend = 2132541465;
        public static final int tvLevelExtend = 2132541462;
        public static final int tvLevelTop10 = 2132541460;
        public static final int tvName = 2132541454;
        public static final int tvPageHeader = 2132541442;
        public static final int tvPoint = 2132541457;
    }
    public static final class idFriendRanking3FragmentWinnersRow {
        public static final int imgUser = 2132672513;
        public static final int layoutMain = 2132672512;
        public static final int tvName = 2132672514;
        public static final int tvReward = 2132672515;
    }
    public static final class idHeaderNoReview {
        public static final int layoutRoot = 2132738049;
        public static final int tvInfo = 2132738048;
    }
    public static final class idKeyboardIcon {
        public static final int gridSticker = 2132803586;
        public static final int gridStickerSet = 2132803585;
        public static final int layoutRoot = 2132803584;
    }
    public static final class idKeyboardStickerRow {
        public static final int imgSticker = 2132869121;
        public static final int progressBarLoading = 2132869120;
        public static final int tvStickerName = 2132869122;
    }
    public static final class idKeyboardStickerSetRow {
        public static final int imgStickerSet = 2132934657;
        public static final int progressBarLoading = 2132934656;
        public static final int tvStickerSetName = 2132934658;
    }
    public static final class idLikeRow {
        public static final int imgUser = 2133590017;
        public static final int layoutMain = 2133590016;
        public static final int layoutPoint = 2133590019;
        public static final int tvName = 2133590018;
    }
    public static final class idMarketPlace {
        public static final int etTextSearch = 2133393419;
        public static final int imgCancelSearch = 2133393418;
        public static final int layoutTextSearch = 2133393416;
        public static final int tabAll1 = 2133393414;
        public static final int tabAll2 = 2133393415;
        public static final int tabDeal1 = 2133393412;
        public static final int tabDeal2 = 2133393413;
        public static final int tabDraw1 = 2133393410;
        public static final int tabDraw2 = 2133393411;
        public static final int tabFree1 = 2133393408;
        public static final int tabFree2 = 2133393409;
        public static final int tvSearchCaption = 2133393417;
    }
    public static final class idMarketPlace3Fragment {
        public static final int fragment_content = 2133131266;
        public static final int fragment_tab = 2133131265;
        public static final int layoutBadgeAlert = 2133131269;
        public static final int layoutPoints = 2133131268;
        public static final int marketPlace_3_fragment_tab_menu_dynamic = 2133131267;
        public static final int marketPlace_3_fragment_tab_titilebar = 2133131264;
    }
    public static final class idMarketPlace3FragmentCategory {
        public static final int chkCategoryName = 2133262337;
        public static final int layoutRoot = 2133262336;
        public static final int tvCategoryName = 2133262338;
    }
    public static final class idMarketPlace3FragmentTab {
        public static final int LayoutTabMainHeader = 2132606982;
        public static final int RaloutMenuGotoCategory = 2132607030;
        public static final int RaloutMenuGotoFilterDeal = 2132607022;
        public static final int RaloutMenuGotoFilterDraw = 2132607014;
        public static final int RaloutMenuGotoFilterFree = 2132607018;
        public static final int RaloutMenuGotoFilterGroup = 2132606979;
        public static final int RaloutMenuGotoFilterHot = 2132607006;
        public static final int RaloutMenuGotoFilterName = 2132606977;
        public static final int RaloutMenuGotoFilterNearBy = 2132607026;
        public static final int RaloutMenuGotoFilterPage = 2132606978;
        public static final int RaloutMenuGotoFilterSponsor = 2132607010;
        public static final int RaloutMenuGotoInviteFriend = 2132606976;
        public static final int RaloutMenuGotoPurchasingList = 2132607003;
        public static final int etTextSearch = 2132606999;
        public static final int header_dotted1 = 2132607038;
        public static final int header_dotted2 = 2132607039;
        public static final int imgCancelSearch = 2132607002;
        public static final int imgCash1 = 2132606995;
        public static final int imgCash2 = 2132606994;
        public static final int imgCash3 = 2132606993;
        public static final int imgCash4 = 2132606991;
        public static final int imgCash5 = 2132606990;
        public static final int imgCash6 = 2132606989;
        public static final int imgCash7 = 2132606987;
        public static final int imgCash8 = 2132606986;
        public static final int imgCash9 = 2132606985;
        public static final int imgComma1 = 2132606992;
        public static final int imgComma2 = 2132606988;
        public static final int imgFilterBuy = 2132607023;
        public static final int imgFilterBuyCheckbox = 2132607025;
        public static final int imgFilterCategory = 2132607033;
        public static final int imgFilterCategoryCheckbox = 2132607032;
        public static final int imgFilterDraw = 2132607015;
        public static final int imgFilterDrawCheckbox = 2132607017;
        public static final int imgFilterGet = 2132607019;
        public static final int imgFilterGetCheckbox = 2132607021;
        public static final int imgFilterHot = 2132607009;
        public static final int imgFilterHotCheckbox = 2132607008;
        public static final int imgFilterNearBy = 2132607029;
        public static final int imgFilterNearByCheckbox = 2132607028;
        public static final int imgFilterPurchasingCheckbox = 2132607005;
        public static final int imgFilterSponsor = 2132607013;
        public static final int imgFilterSponsorCheckbox = 2132607012;
        public static final int imgPoint25x25 = 2132606984;
        public static final int imgSearch = 2132607000;
        public static final int layoutButtonPost = 2132607037;
        public static final int layoutMainSearch = 2132606998;
        public static final int layoutMenuFilter = 2132606997;
        public static final int layoutMenuSlide = 2132606996;
        public static final int listCategory = 2132607034;
        public static final int listNearBy = 2132607035;
        public static final int marketPlace_3_fragment_tab_header = 2132606980;
        public static final int marketPlace_3_fragment_tab_menu_tab = 2132606981;
        public static final int pbLoadingCampaign = 2132607036;
        public static final int pbLoadingPlace = 2132607040;
        public static final int tvCategory = 2132607031;
        public static final int tvMarketPlaceBuy = 2132607024;
        public static final int tvMarketPlaceDraw = 2132607016;
        public static final int tvMarketPlaceGet = 2132607020;
        public static final int tvMarketPlaceHOT = 2132607007;
        public static final int tvMarketPlaceNearBy = 2132607027;
        public static final int tvMarketPlacePurchasing = 2132607004;
        public static final int tvMarketPlaceSponsor = 2132607011;
        public static final int tvMyPoint = 2132606983;
        public static final int tvTextSearch = 2132607001;
    }
    public static final class idMarketPlace3PullToRefresh {
        public static final int layoutBuyPoint = 2133327872;
        public static final int pull_refresh_list = 2133327873;
    }
    public static final class idMarketReviewList {
        public static final int header_dotted1 = 2133655556;
        public static final int header_dotted2 = 2133655557;
        public static final int imgFacebook = 2133655554;
        public static final int layoutBadgeAlert = 2133655560;
        public static final int layoutButtonPost = 2133655553;
        public static final int layoutPoints = 2133655559;
        public static final int listMarketReview = 2133655558;
        public static final int pbLoadingReview = 2133655552;
        public static final int textView1 = 2133655555;
        public static final int tvNoReview = 2133655561;
    }
    public static final class idMarketReviewRow {
        public static final int imgBarPhotoTemp = 2131820579;
        public static final int imgComment02 = 2131820572;
        public static final int imgCommentIcon = 2131820550;
        public static final int imgCreateTime = 2131820576;
        public static final int imgCreateTimePhoto = 2131820560;
        public static final int imgImageBar = 2131820580;
        public static final int imgLike = 2131820569;
        public static final int imgPhotoSmart = 2131820551;
        public static final int imgProfile = 2131820544;
        public static final int layoutBackWhite = 2131820553;
        public static final int layoutBarLikeComment = 2131820566;
        public static final int layoutBarPhoto = 2131820564;
        public static final int layoutBarProfile = 2131820577;
        public static final int layoutBarProfileName = 2131820565;
        public static final int layoutCommentCount = 2131820571;
        public static final int layoutCreateTime = 2131820575;
        public static final int layoutIcon = 2131820562;
        public static final int layoutLike = 2131820567;
        public static final int layoutPhoto = 2131820556;
        public static final int layoutPhotoContent = 2131820555;
        public static final int layoutSeeMore = 2131820563;
        public static final int layoutStatus = 2131820548;
        public static final int pbImgLike = 2131820568;
        public static final int pbLoadingPhotoSmart = 2131820557;
        public static final int progressBarLoadingIcon = 2131820549;
        public static final int ratingBarPhoto = 2131820558;
        public static final int ratingBarStatus = 2131820574;
        public static final int tvCommentCount = 2131820573;
        public static final int tvCreateTime = 2131820552;
        public static final int tvCreateTimePhoto = 2131820561;
        public static final int tvDisplayName = 2131820545;
        public static final int tvLike = 2131820570;
        public static final int tvLocationNamePhoto = 2131820559;
        public static final int tvSeeMore = 2131820547;
        public static final int tvStatus = 2131820546;
        public static final int tvTempForPhoto = 2131820578;
        public static final int tvTempForSeeMore = 2131820554;
    }
    public static final class idMenuDynamic {
        public static final int etMenuSearch = 2133196805;
        public static final int gridCategory = 2133196813;
        public static final int gridType = 2133196811;
        public static final int imgCategory = 2133196801;
        public static final int imgMenuSearchCancel = 2133196806;
        public static final int layoutCategoryRoot = 2133196800;
        public static final int layoutMenuPurchases = 2133196807;
        public static final int layoutMenuRoot = 2133196803;
        public static final int layoutMenuSearch = 2133196804;
        public static final int layoutMenuShoppingBasket = 2133196809;
        public static final int tvCategoryName = 2133196802;
        public static final int tvMenuCategory = 2133196812;
        public static final int tvMenuPurchases = 2133196808;
        public static final int tvMenuShoppingBasket = 2133196810;
    }
    public static final class idMenuDynamicRow {
        public static final int imgType = 2133458945;
        public static final int layoutTypeRoot = 2133458944;
        public static final int tvMenuCaption = 2133458946;
    }
    public static final class idMenuImage {
        public static final int imageTouch = 2133721089;
        public static final int pbLoading = 2133721088;
    }
}
