package com.google.android.gms.ads;

public final class R {
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837619;
        public static final int common_ic_googleplayservices = 2130837620;
        public static final int common_signin_btn_icon_dark = 2130837621;
        public static final int common_signin_btn_icon_disabled_dark = 2130837622;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837623;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837624;
        public static final int common_signin_btn_icon_disabled_light = 2130837625;
        public static final int common_signin_btn_icon_focus_dark = 2130837626;
        public static final int common_signin_btn_icon_focus_light = 2130837627;
        public static final int common_signin_btn_icon_light = 2130837628;
        public static final int common_signin_btn_icon_normal_dark = 2130837629;
        public static final int common_signin_btn_icon_normal_light = 2130837630;
        public static final int common_signin_btn_icon_pressed_dark = 2130837631;
        public static final int common_signin_btn_icon_pressed_light = 2130837632;
        public static final int common_signin_btn_text_dark = 2130837633;
        public static final int common_signin_btn_text_disabled_dark = 2130837634;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837635;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837636;
        public static final int common_signin_btn_text_disabled_light = 2130837637;
        public static final int common_signin_btn_text_focus_dark = 2130837638;
        public static final int common_signin_btn_text_focus_light = 2130837639;
        public static final int common_signin_btn_text_light = 2130837640;
        public static final int common_signin_btn_text_normal_dark = 2130837641;
        public static final int common_signin_btn_text_normal_light = 2130837642;
        public static final int common_signin_btn_text_pressed_dark = 2130837643;
        public static final int common_signin_btn_text_pressed_light = 2130837644;
        public static final int ic_plusone_medium_off_client = 2130837648;
        public static final int ic_plusone_small_off_client = 2130837649;
        public static final int ic_plusone_standard_off_client = 2130837650;
        public static final int ic_plusone_tall_off_client = 2130837651;
    }

    public static final class id {
        public static final int normal = 2131296268;
        public static final int adjust_height = 2131296307;
        public static final int adjust_width = 2131296308;
        public static final int none = 2131296272;
        public static final int wrap_content = 2131296282;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361798;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131034112;
    }

    public static final class string {
        public static final int accept = 2131427347;
        public static final int auth_google_play_services_client_facebook_display_name = 2131427351;
        public static final int auth_google_play_services_client_google_display_name = 2131427352;
        public static final int common_android_wear_notification_needs_update_text = 2131427381;
        public static final int common_android_wear_update_text = 2131427382;
        public static final int common_android_wear_update_title = 2131427383;
        public static final int common_google_play_services_api_unavailable_text = 2131427384;
        public static final int common_google_play_services_enable_button = 2131427385;
        public static final int common_google_play_services_enable_text = 2131427386;
        public static final int common_google_play_services_enable_title = 2131427387;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131427388;
        public static final int common_google_play_services_install_button = 2131427389;
        public static final int common_google_play_services_install_text_phone = 2131427390;
        public static final int common_google_play_services_install_text_tablet = 2131427391;
        public static final int common_google_play_services_install_title = 2131427392;
        public static final int common_google_play_services_invalid_account_text = 2131427393;
        public static final int common_google_play_services_invalid_account_title = 2131427394;
        public static final int common_google_play_services_needs_enabling_title = 2131427395;
        public static final int common_google_play_services_network_error_text = 2131427396;
        public static final int common_google_play_services_network_error_title = 2131427397;
        public static final int common_google_play_services_notification_needs_update_title = 2131427398;
        public static final int common_google_play_services_notification_ticker = 2131427399;
        public static final int common_google_play_services_sign_in_failed_text = 2131427400;
        public static final int common_google_play_services_sign_in_failed_title = 2131427401;
        public static final int common_google_play_services_unknown_issue = 2131427402;
        public static final int common_google_play_services_unsupported_text = 2131427403;
        public static final int common_google_play_services_unsupported_title = 2131427404;
        public static final int common_google_play_services_update_button = 2131427405;
        public static final int common_google_play_services_update_text = 2131427406;
        public static final int common_google_play_services_update_title = 2131427407;
        public static final int common_google_play_services_updating_text = 2131427408;
        public static final int common_google_play_services_updating_title = 2131427409;
        public static final int common_open_on_phone = 2131427410;
        public static final int common_signin_button_text = 2131427411;
        public static final int common_signin_button_text_long = 2131427412;
        public static final int create_calendar_message = 2131427413;
        public static final int create_calendar_title = 2131427414;
        public static final int decline = 2131427415;
        public static final int store_picture_message = 2131427514;
        public static final int store_picture_title = 2131427515;
    }

    public static final class color {
        public static final int common_signin_btn_text_light = 2131165294;
        public static final int common_signin_btn_default_background = 2131165218;
        public static final int common_signin_btn_dark_text_default = 2131165214;
        public static final int common_signin_btn_dark_text_disabled = 2131165215;
        public static final int common_signin_btn_dark_text_focused = 2131165216;
        public static final int common_signin_btn_dark_text_pressed = 2131165217;
        public static final int common_signin_btn_light_text_default = 2131165219;
        public static final int common_signin_btn_light_text_disabled = 2131165220;
        public static final int common_signin_btn_light_text_focused = 2131165221;
        public static final int common_signin_btn_light_text_pressed = 2131165222;
        public static final int common_signin_btn_text_dark = 2131165293;
        public static final int common_action_bar_splitter = 2131165213;
    }

    public static final class attr {
        public static final int adSize = 2130771999;
        public static final int adSizes = 2130772000;
        public static final int adUnitId = 2130772001;
        public static final int imageAspectRatio = 2130772180;
        public static final int imageAspectRatioAdjust = 2130772179;
        public static final int circleCrop = 2130772181;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131493119;
    }

    public static final class styleable {
        public static final int[] AdsAttrs;
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        static {
            int[] attrs = new int[3];
            attrs[0] = 2130771999;
            attrs[1] = 2130772000;
            attrs[2] = 2130772001;
            AdsAttrs = attrs;
            attrs = new int[3];
            attrs[0] = 2130772179;
            attrs[1] = 2130772180;
            attrs[2] = 2130772181;
            LoadingImageView = attrs;
        }
    }
}
