package com.evnotor.cameraendoscop;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int bg_ad_cta_button = 2131165309;
        public static int bg_ad_cta_small = 2131165310;
        public static int bg_ad_label = 2131165311;
        public static int bg_ad_label_small = 2131165312;
        public static int bg_button_primary = 2131165313;
        public static int bg_button_rec_start = 2131165314;
        public static int bg_button_rec_stop = 2131165315;
        public static int bg_camera_type_card = 2131165316;
        public static int bg_capture_button = 2131165317;
        public static int bg_card_gradient_1 = 2131165318;
        public static int bg_card_gradient_2 = 2131165319;
        public static int bg_card_gradient_3 = 2131165320;
        public static int bg_card_gradient_4 = 2131165321;
        public static int bg_card_gradient_5 = 2131165322;
        public static int bg_circle_button = 2131165323;
        public static int bg_dot_green = 2131165324;
        public static int bg_dot_red = 2131165325;
        public static int bg_lang_card = 2131165326;
        public static int bg_lang_card_selected = 2131165327;
        public static int bg_paywall_button = 2131165328;
        public static int bg_pro_badge = 2131165329;
        public static int bg_settings_row = 2131165330;
        public static int bg_splash_gradient = 2131165331;
        public static int bg_status_connected = 2131165332;
        public static int bg_status_disconnected = 2131165333;
        public static int ic_arrow_forward = 2131165370;
        public static int ic_back = 2131165371;
        public static int ic_camera = 2131165378;
        public static int ic_camera_preview = 2131165379;
        public static int ic_check_circle = 2131165380;
        public static int ic_check_purple = 2131165381;
        public static int ic_close = 2131165384;
        public static int ic_crown = 2131165385;
        public static int ic_dash_gray = 2131165386;
        public static int ic_display = 2131165387;
        public static int ic_focus = 2131165390;
        public static int ic_gallery = 2131165391;
        public static int ic_language = 2131165393;
        public static int ic_launcher_background = 2131165394;
        public static int ic_launcher_foreground = 2131165395;
        public static int ic_mirror = 2131165399;
        public static int ic_no_ads = 2131165405;
        public static int ic_rotate = 2131165406;
        public static int ic_settings = 2131165408;
        public static int ic_star_empty = 2131165409;
        public static int ic_star_filled = 2131165410;
        public static int ic_stop_recording = 2131165411;
        public static int ic_support = 2131165412;
        public static int ic_test = 2131165413;
        public static int ic_tools = 2131165414;
        public static int ic_usb_camera = 2131165415;
        public static int ic_usb_plug = 2131165416;
        public static int ic_zoom_in = 2131165417;
        public static int ic_zoom_out = 2131165418;
        public static int icon = 2131165419;
        public static int image1 = 2131165420;
        public static int image2 = 2131165421;
        public static int image3 = 2131165422;
        public static int image4 = 2131165423;
        public static int usb_svgrepo_com = 2131165504;

        private drawable() {
        }
    }

    public static final class string {
        public static int already_premium = 2131755035;
        public static int already_pro = 2131755036;
        public static int already_pro_enjoy = 2131755037;
        public static int app_name = 2131755039;
        public static int btn_continue = 2131755046;
        public static int btn_get_started = 2131755047;
        public static int btn_next = 2131755048;
        public static int btn_skip = 2131755049;
        public static int camera_connected = 2131755057;
        public static int camera_disconnected = 2131755058;
        public static int camera_no_device = 2131755059;
        public static int camera_permission_denied = 2131755060;
        public static int camera_type_subtitle = 2131755061;
        public static int camera_type_title = 2131755062;
        public static int cancel = 2131755063;
        public static int card_connect = 2131755064;
        public static int card_connect_desc = 2131755065;
        public static int card_gallery = 2131755066;
        public static int card_gallery_desc = 2131755067;
        public static int card_preview = 2131755068;
        public static int card_preview_desc = 2131755069;
        public static int card_test = 2131755070;
        public static int card_test_desc = 2131755071;
        public static int card_tools = 2131755072;
        public static int card_tools_desc = 2131755073;
        public static int gallery_empty = 2131755110;
        public static int gallery_tab_photos = 2131755111;
        public static int gallery_tab_videos = 2131755112;
        public static int gallery_title = 2131755113;
        public static int home_greeting = 2131755115;
        public static int home_subtitle = 2131755116;
        public static int how_to_step_1 = 2131755117;
        public static int how_to_step_2 = 2131755118;
        public static int how_to_step_3 = 2131755119;
        public static int how_to_step_4 = 2131755120;
        public static int how_to_step_5 = 2131755121;
        public static int lang_subtitle = 2131755126;
        public static int lang_title = 2131755127;
        public static int ok = 2131755252;
        public static int onboarding_desc_1 = 2131755254;
        public static int onboarding_desc_2 = 2131755255;
        public static int onboarding_desc_3 = 2131755256;
        public static int onboarding_desc_4 = 2131755257;
        public static int onboarding_title_1 = 2131755258;
        public static int onboarding_title_2 = 2131755259;
        public static int onboarding_title_3 = 2131755260;
        public static int onboarding_title_4 = 2131755261;
        public static int paywall_basic = 2131755267;
        public static int paywall_cta = 2131755268;
        public static int paywall_feature_ads = 2131755269;
        public static int paywall_feature_camera = 2131755270;
        public static int paywall_feature_display = 2131755271;
        public static int paywall_feature_focus = 2131755272;
        public static int paywall_feature_support = 2131755273;
        public static int paywall_link_privacy = 2131755274;
        public static int paywall_link_terms = 2131755275;
        public static int paywall_premium = 2131755276;
        public static int paywall_price_fallback = 2131755277;
        public static int paywall_price_suffix = 2131755278;
        public static int paywall_subtitle = 2131755279;
        public static int paywall_terms = 2131755280;
        public static int paywall_terms_simple = 2131755281;
        public static int paywall_title = 2131755282;
        public static int photo_saved = 2131755283;
        public static int premium_active = 2131755284;
        public static int purchase_error = 2131755285;
        public static int purchase_success = 2131755286;
        public static int rating_google_play = 2131755289;
        public static int rating_not_now = 2131755290;
        public static int rating_submit = 2131755291;
        public static int rating_subtitle = 2131755292;
        public static int rating_thanks = 2131755293;
        public static int rating_title = 2131755294;
        public static int recording_started = 2131755295;
        public static int settings_dark_mode = 2131755308;
        public static int settings_go_pro = 2131755309;
        public static int settings_how_to_use = 2131755310;
        public static int settings_language = 2131755311;
        public static int settings_privacy = 2131755312;
        public static int settings_quality = 2131755313;
        public static int settings_rate = 2131755314;
        public static int settings_remove_ads = 2131755315;
        public static int settings_remove_ads_desc = 2131755316;
        public static int settings_resolution = 2131755317;
        public static int settings_title = 2131755318;
        public static int settings_version = 2131755319;
        public static int video_saved = 2131755326;

        private string() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int colorAccent = 2131034164;
        public static int colorBackground = 2131034165;
        public static int colorCard = 2131034166;
        public static int colorDivider = 2131034167;
        public static int colorError = 2131034168;
        public static int colorNativeAdBg = 2131034169;
        public static int colorNativeAdBorder = 2131034170;
        public static int colorPrimary = 2131034171;
        public static int colorPrimaryDark = 2131034172;
        public static int colorSuccess = 2131034173;
        public static int colorSurface = 2131034174;
        public static int colorTextHint = 2131034175;
        public static int colorTextPrimary = 2131034176;
        public static int colorTextSecondary = 2131034177;
        public static int ic_launcher_background = 2131034237;
        public static int white = 2131035089;

        private color() {
        }
    }

    public static final class dimen {
        public static int card_radius = 2131099732;
        public static int screen_padding = 2131100674;

        private dimen() {
        }
    }

    public static final class style {
        public static int Theme_CameraEvnotor = 2131821160;
        public static int Theme_CameraEvnotor_Fullscreen = 2131821161;

        private style() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class layout {
        public static int activity_camera_type = 2131427356;
        public static int activity_gallery = 2131427357;
        public static int activity_home = 2131427358;
        public static int activity_language = 2131427359;
        public static int activity_onboarding = 2131427360;
        public static int activity_paywall = 2131427361;
        public static int activity_settings = 2131427362;
        public static int activity_splash = 2131427363;
        public static int activity_usb_camera = 2131427364;
        public static int dialog_rating = 2131427384;
        public static int item_camera_type = 2131427388;
        public static int item_gallery = 2131427389;
        public static int item_language = 2131427390;
        public static int item_onboarding = 2131427391;
        public static int layout_native_ad_big = 2131427392;
        public static int layout_native_ad_small = 2131427393;

        private layout() {
        }
    }

    public static final class id {
        public static int ad_body = 2131230791;
        public static int ad_call_to_action = 2131230792;
        public static int ad_headline = 2131230793;
        public static int ad_icon = 2131230794;
        public static int ad_label = 2131230795;
        public static int bottomSection = 2131230829;
        public static int btnBack = 2131230839;
        public static int btnCapture = 2131230840;
        public static int btnClose = 2131230841;
        public static int btnContinue = 2131230842;
        public static int btnNext = 2131230843;
        public static int btnNotNow = 2131230844;
        public static int btnPro = 2131230845;
        public static int btnPurchase = 2131230846;
        public static int btnRecord = 2131230847;
        public static int btnSettings = 2131230848;
        public static int btnSkip = 2131230849;
        public static int btnSubmitRating = 2131230850;
        public static int btnZoomIn = 2131230851;
        public static int btnZoomOut = 2131230852;
        public static int cardConnect = 2131230857;
        public static int cardGallery = 2131230858;
        public static int cardPreview = 2131230859;
        public static int cardTest = 2131230860;
        public static int cardTools = 2131230861;
        public static int dotsIndicator = 2131230921;
        public static int imgCheck = 2131230992;
        public static int imgIcon = 2131230993;
        public static int imgOnBoarding = 2131230994;
        public static int imgSelected = 2131230995;
        public static int imgSplashIcon = 2131230996;
        public static int imgThumbnail = 2131230997;
        public static int layoutEmpty = 2131231012;
        public static int layoutNoCamera = 2131231013;
        public static int layoutStars = 2131231014;
        public static int layoutUsbStatus = 2131231015;
        public static int nativeAdContainer = 2131231084;
        public static int recyclerCameraTypes = 2131231153;
        public static int recyclerLanguages = 2131231154;
        public static int recyclerView = 2131231155;
        public static int settingGoPro = 2131231188;
        public static int settingHowToUse = 2131231189;
        public static int settingLanguage = 2131231190;
        public static int settingPrivacy = 2131231191;
        public static int settingQuality = 2131231192;
        public static int settingRate = 2131231193;
        public static int settingResolution = 2131231194;
        public static int star1 = 2131231223;
        public static int star2 = 2131231224;
        public static int star3 = 2131231225;
        public static int star4 = 2131231226;
        public static int star5 = 2131231227;
        public static int switchDarkMode = 2131231240;
        public static int tabLayout = 2131231241;
        public static int textureView = 2131231274;
        public static int tvDuration = 2131231295;
        public static int tvFlag = 2131231296;
        public static int tvHomeGreeting = 2131231297;
        public static int tvHomeSubtitle = 2131231298;
        public static int tvLangName = 2131231299;
        public static int tvLangNative = 2131231300;
        public static int tvOnBoardingDesc = 2131231301;
        public static int tvOnBoardingTitle = 2131231302;
        public static int tvPrice = 2131231303;
        public static int tvQualityValue = 2131231304;
        public static int tvRatingSubtitle = 2131231305;
        public static int tvRatingTitle = 2131231306;
        public static int tvRecordTimer = 2131231307;
        public static int tvResolution = 2131231308;
        public static int tvResolutionValue = 2131231309;
        public static int tvSplashSubtitle = 2131231310;
        public static int tvSplashTitle = 2131231311;
        public static int tvTerms = 2131231312;
        public static int tvTypeDesc = 2131231313;
        public static int tvTypeName = 2131231314;
        public static int tvUsbStatus = 2131231315;
        public static int viewIconBg = 2131231323;
        public static int viewPager = 2131231324;
        public static int viewStatusDot = 2131231325;

        private id() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951618;
        public static int file_paths = 2131951619;
        public static int usb_device_filter = 2131951625;

        private xml() {
        }
    }
}
