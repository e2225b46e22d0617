package com.garbevan.tracking;

public final class R {

    public static final class attr {
        public static final int adSize = 2130771999;
        public static final int adSizes = 2130772000;
        public static final int adUnitId = 2130772001;
        public static final int buttonSize = 2130772203;
        public static final int circleCrop = 2130772170;
        public static final int colorScheme = 2130772204;
        public static final int com_facebook_auxiliary_view_position = 2130772263;
        public static final int com_facebook_confirm_logout = 2130772265;
        public static final int com_facebook_foreground_color = 2130772259;
        public static final int com_facebook_horizontal_alignment = 2130772264;
        public static final int com_facebook_is_cropped = 2130772270;
        public static final int com_facebook_login_text = 2130772266;
        public static final int com_facebook_logout_text = 2130772267;
        public static final int com_facebook_object_id = 2130772260;
        public static final int com_facebook_object_type = 2130772261;
        public static final int com_facebook_preset_size = 2130772269;
        public static final int com_facebook_style = 2130772262;
        public static final int com_facebook_tooltip_mode = 2130772268;
        public static final int imageAspectRatio = 2130772169;
        public static final int imageAspectRatioAdjust = 2130772168;
        public static final int scopeUris = 2130772205;
    }

    public static final class color {
        public static final int com_facebook_blue = 2131623964;
        public static final int com_facebook_button_background_color = 2131623965;
        public static final int com_facebook_button_background_color_disabled = 2131623966;
        public static final int com_facebook_button_background_color_pressed = 2131623967;
        public static final int com_facebook_button_like_background_color_selected = 2131623968;
        public static final int com_facebook_button_login_silver_background_color = 2131623969;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131623970;
        public static final int com_facebook_button_send_background_color = 2131623971;
        public static final int com_facebook_button_send_background_color_pressed = 2131623972;
        public static final int com_facebook_likeboxcountview_border_color = 2131623973;
        public static final int com_facebook_likeboxcountview_text_color = 2131623974;
        public static final int com_facebook_likeview_text_color = 2131623975;
        public static final int com_facebook_share_button_text_color = 2131623976;
        public static final int common_action_bar_splitter = 2131623977;
        public static final int common_google_signin_btn_text_dark = 2131624090;
        public static final int common_google_signin_btn_text_dark_default = 2131623978;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623979;
        public static final int common_google_signin_btn_text_dark_focused = 2131623980;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623981;
        public static final int common_google_signin_btn_text_light = 2131624091;
        public static final int common_google_signin_btn_text_light_default = 2131623982;
        public static final int common_google_signin_btn_text_light_disabled = 2131623983;
        public static final int common_google_signin_btn_text_light_focused = 2131623984;
        public static final int common_google_signin_btn_text_light_pressed = 2131623985;
        public static final int common_plus_signin_btn_text_dark = 2131624092;
        public static final int common_plus_signin_btn_text_dark_default = 2131623986;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131623987;
        public static final int common_plus_signin_btn_text_dark_focused = 2131623988;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131623989;
        public static final int common_plus_signin_btn_text_light = 2131624093;
        public static final int common_plus_signin_btn_text_light_default = 2131623990;
        public static final int common_plus_signin_btn_text_light_disabled = 2131623991;
        public static final int common_plus_signin_btn_text_light_focused = 2131623992;
        public static final int common_plus_signin_btn_text_light_pressed = 2131623993;
    }

    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius = 2131361869;
        public static final int com_facebook_likeboxcountview_border_width = 2131361870;
        public static final int com_facebook_likeboxcountview_caret_height = 2131361871;
        public static final int com_facebook_likeboxcountview_caret_width = 2131361872;
        public static final int com_facebook_likeboxcountview_text_padding = 2131361873;
        public static final int com_facebook_likeboxcountview_text_size = 2131361874;
        public static final int com_facebook_likeview_edge_padding = 2131361875;
        public static final int com_facebook_likeview_internal_padding = 2131361876;
        public static final int com_facebook_likeview_text_size = 2131361877;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131361878;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131361879;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131361880;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131361881;
        public static final int com_facebook_share_button_padding_bottom = 2131361882;
        public static final int com_facebook_share_button_padding_left = 2131361883;
        public static final int com_facebook_share_button_padding_right = 2131361884;
        public static final int com_facebook_share_button_padding_top = 2131361885;
        public static final int com_facebook_share_button_text_size = 2131361886;
        public static final int com_facebook_tooltip_horizontal_padding = 2131361887;
    }

    public static final class drawable {
        public static final int com_facebook_button_background = 2130837579;
        public static final int com_facebook_button_icon = 2130837580;
        public static final int com_facebook_button_like_background = 2130837581;
        public static final int com_facebook_button_like_icon_selected = 2130837582;
        public static final int com_facebook_button_login_silver_background = 2130837583;
        public static final int com_facebook_button_send_background = 2130837584;
        public static final int com_facebook_button_send_icon = 2130837585;
        public static final int com_facebook_close = 2130837586;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837587;
        public static final int com_facebook_profile_picture_blank_square = 2130837588;
        public static final int com_facebook_tooltip_black_background = 2130837589;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837590;
        public static final int com_facebook_tooltip_black_topnub = 2130837591;
        public static final int com_facebook_tooltip_black_xout = 2130837592;
        public static final int com_facebook_tooltip_blue_background = 2130837593;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837594;
        public static final int com_facebook_tooltip_blue_topnub = 2130837595;
        public static final int com_facebook_tooltip_blue_xout = 2130837596;
        public static final int common_full_open_on_phone = 2130837597;
        public static final int common_google_signin_btn_icon_dark = 2130837598;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837599;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837600;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837601;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837602;
        public static final int common_google_signin_btn_icon_light = 2130837603;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837604;
        public static final int common_google_signin_btn_icon_light_focused = 2130837605;
        public static final int common_google_signin_btn_icon_light_normal = 2130837606;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837607;
        public static final int common_google_signin_btn_text_dark = 2130837608;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837609;
        public static final int common_google_signin_btn_text_dark_focused = 2130837610;
        public static final int common_google_signin_btn_text_dark_normal = 2130837611;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837612;
        public static final int common_google_signin_btn_text_light = 2130837613;
        public static final int common_google_signin_btn_text_light_disabled = 2130837614;
        public static final int common_google_signin_btn_text_light_focused = 2130837615;
        public static final int common_google_signin_btn_text_light_normal = 2130837616;
        public static final int common_google_signin_btn_text_light_pressed = 2130837617;
        public static final int common_ic_googleplayservices = 2130837618;
        public static final int common_plus_signin_btn_icon_dark = 2130837619;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837620;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837621;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837622;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837623;
        public static final int common_plus_signin_btn_icon_light = 2130837624;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837625;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837626;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837627;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837628;
        public static final int common_plus_signin_btn_text_dark = 2130837629;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837630;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837631;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837632;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837633;
        public static final int common_plus_signin_btn_text_light = 2130837634;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837635;
        public static final int common_plus_signin_btn_text_light_focused = 2130837636;
        public static final int common_plus_signin_btn_text_light_normal = 2130837637;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837638;
        public static final int messenger_bubble_large_blue = 2130837666;
        public static final int messenger_bubble_large_white = 2130837667;
        public static final int messenger_bubble_small_blue = 2130837668;
        public static final int messenger_bubble_small_white = 2130837669;
        public static final int messenger_button_blue_bg_round = 2130837670;
        public static final int messenger_button_blue_bg_selector = 2130837671;
        public static final int messenger_button_send_round_shadow = 2130837672;
        public static final int messenger_button_white_bg_round = 2130837673;
        public static final int messenger_button_white_bg_selector = 2130837674;
    }

    public static final class id {
        public static final int adjust_height = 2131689524;
        public static final int adjust_width = 2131689525;
        public static final int auto = 2131689534;
        public static final int automatic = 2131689545;
        public static final int bottom = 2131689502;
        public static final int box_count = 2131689542;
        public static final int button = 2131689543;
        public static final int center = 2131689503;
        public static final int com_facebook_body_frame = 2131689605;
        public static final int com_facebook_button_xout = 2131689607;
        public static final int com_facebook_fragment_container = 2131689603;
        public static final int com_facebook_login_activity_progress_bar = 2131689604;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131689609;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131689608;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131689606;
        public static final int dark = 2131689535;
        public static final int display_always = 2131689546;
        public static final int icon_only = 2131689531;
        public static final int inline = 2131689544;
        public static final int large = 2131689548;
        public static final int left = 2131689508;
        public static final int light = 2131689536;
        public static final int messenger_send_button = 2131689698;
        public static final int never_display = 2131689547;
        public static final int none = 2131689489;
        public static final int normal = 2131689485;
        public static final int open_graph = 2131689539;
        public static final int page = 2131689540;
        public static final int right = 2131689509;
        public static final int small = 2131689549;
        public static final int standard = 2131689532;
        public static final int top = 2131689511;
        public static final int unknown = 2131689541;
        public static final int wide = 2131689533;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492870;
    }

    public static final class layout {
        public static final int com_facebook_activity_layout = 2130968604;
        public static final int com_facebook_login_fragment = 2130968605;
        public static final int com_facebook_tooltip_bubble = 2130968606;
        public static final int messenger_button_send_blue_large = 2130968643;
        public static final int messenger_button_send_blue_round = 2130968644;
        public static final int messenger_button_send_blue_small = 2130968645;
        public static final int messenger_button_send_white_large = 2130968646;
        public static final int messenger_button_send_white_round = 2130968647;
        public static final int messenger_button_send_white_small = 2130968648;
    }

    public static final class string {
        public static final int accept = 2131165344;
        public static final int com_facebook_image_download_unknown_error = 2131165324;
        public static final int com_facebook_internet_permission_error_message = 2131165325;
        public static final int com_facebook_internet_permission_error_title = 2131165326;
        public static final int com_facebook_like_button_liked = 2131165351;
        public static final int com_facebook_like_button_not_liked = 2131165352;
        public static final int com_facebook_loading = 2131165327;
        public static final int com_facebook_loginview_cancel_action = 2131165328;
        public static final int com_facebook_loginview_log_in_button = 2131165329;
        public static final int com_facebook_loginview_log_in_button_long = 2131165353;
        public static final int com_facebook_loginview_log_out_action = 2131165330;
        public static final int com_facebook_loginview_log_out_button = 2131165331;
        public static final int com_facebook_loginview_logged_in_as = 2131165332;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131165333;
        public static final int com_facebook_send_button_text = 2131165354;
        public static final int com_facebook_share_button_text = 2131165355;
        public static final int com_facebook_tooltip_default = 2131165356;
        public static final int common_google_play_services_api_unavailable_text = 2131165203;
        public static final int common_google_play_services_enable_button = 2131165204;
        public static final int common_google_play_services_enable_text = 2131165205;
        public static final int common_google_play_services_enable_title = 2131165206;
        public static final int common_google_play_services_install_button = 2131165207;
        public static final int common_google_play_services_install_text_phone = 2131165208;
        public static final int common_google_play_services_install_text_tablet = 2131165209;
        public static final int common_google_play_services_install_title = 2131165210;
        public static final int common_google_play_services_invalid_account_text = 2131165211;
        public static final int common_google_play_services_invalid_account_title = 2131165212;
        public static final int common_google_play_services_network_error_text = 2131165213;
        public static final int common_google_play_services_network_error_title = 2131165214;
        public static final int common_google_play_services_notification_ticker = 2131165215;
        public static final int common_google_play_services_resolution_required_text = 2131165216;
        public static final int common_google_play_services_resolution_required_title = 2131165217;
        public static final int common_google_play_services_restricted_profile_text = 2131165218;
        public static final int common_google_play_services_restricted_profile_title = 2131165219;
        public static final int common_google_play_services_sign_in_failed_text = 2131165220;
        public static final int common_google_play_services_sign_in_failed_title = 2131165221;
        public static final int common_google_play_services_unknown_issue = 2131165222;
        public static final int common_google_play_services_unsupported_text = 2131165223;
        public static final int common_google_play_services_unsupported_title = 2131165224;
        public static final int common_google_play_services_update_button = 2131165225;
        public static final int common_google_play_services_update_text = 2131165226;
        public static final int common_google_play_services_update_title = 2131165227;
        public static final int common_google_play_services_updating_text = 2131165228;
        public static final int common_google_play_services_updating_title = 2131165229;
        public static final int common_google_play_services_wear_update_text = 2131165230;
        public static final int common_open_on_phone = 2131165231;
        public static final int common_signin_button_text = 2131165232;
        public static final int common_signin_button_text_long = 2131165233;
        public static final int create_calendar_message = 2131165357;
        public static final int create_calendar_title = 2131165358;
        public static final int decline = 2131165359;
        public static final int event_action_install;
        public static final int event_action_open;
        public static final int messenger_send_button_text = 2131165234;
        public static final int store_picture_message = 2131165386;
        public static final int store_picture_title = 2131165387;
        public static final int tracking_attribution_url;
        public static final int tracking_registration_endpoint;
        public static final int tracking_sdk_version = 2131165391;
        public static final int tracking_url;

        static {
            event_action_install = 2131165361;
            event_action_open = 2131165362;
            tracking_attribution_url = 2131165389;
            tracking_registration_endpoint = 2131165390;
            tracking_url = 2131165392;
        }
    }

    public static final class style {
        public static final int MessengerButton = 2131427517;
        public static final int MessengerButtonText = 2131427524;
        public static final int MessengerButtonText_Blue = 2131427525;
        public static final int MessengerButtonText_Blue_Large = 2131427526;
        public static final int MessengerButtonText_Blue_Small = 2131427527;
        public static final int MessengerButtonText_White = 2131427528;
        public static final int MessengerButtonText_White_Large = 2131427529;
        public static final int MessengerButtonText_White_Small = 2131427530;
        public static final int MessengerButton_Blue = 2131427518;
        public static final int MessengerButton_Blue_Large = 2131427519;
        public static final int MessengerButton_Blue_Small = 2131427520;
        public static final int MessengerButton_White = 2131427521;
        public static final int MessengerButton_White_Large = 2131427522;
        public static final int MessengerButton_White_Small = 2131427523;
        public static final int Theme_IAPTheme = 2131427606;
        public static final int com_facebook_button = 2131427692;
        public static final int com_facebook_button_like = 2131427693;
        public static final int com_facebook_button_send = 2131427694;
        public static final int com_facebook_button_share = 2131427695;
        public static final int com_facebook_loginview_default_style = 2131427696;
        public static final int com_facebook_loginview_silver_style = 2131427697;
        public static final int tooltip_bubble_text = 2131427698;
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
        public static final int[] SignInButton;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] com_facebook_like_view;
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view;
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view;
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;

        static {
            AdsAttrs = new int[]{
                    R.attr.adSize, R.attr.adSizes, R.attr.adUnitId 
            };
            LoadingImageView = new int[]{
                    R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop 
            };
            SignInButton = new int[]{
                    R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris 
            };
            com_facebook_like_view = new int[]{
                    R.attr.com_facebook_foreground_color, R.attr.com_facebook_object_id, R.attr.com_facebook_object_type, R.attr.com_facebook_style, R.attr.com_facebook_auxiliary_view_position, R.attr.com_facebook_horizontal_alignment
            };
            com_facebook_login_view = new int[]{
                    R.attr.com_facebook_confirm_logout, R.attr.com_facebook_login_text, R.attr.com_facebook_logout_text, R.attr.com_facebook_tooltip_mode
            };
            com_facebook_profile_picture_view = new int[]{
                    R.attr.com_facebook_preset_size, R.attr.com_facebook_is_cropped
            };
        }
    }

}
