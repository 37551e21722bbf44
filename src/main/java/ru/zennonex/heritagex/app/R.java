package ru.zennonex.heritagex.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int accent = 0x7f050019;
        public static final int bg = 0x7f050022;
        public static final int border = 0x7f050023;
        public static final int button_text = 0x7f05002c;
        public static final int card_bg = 0x7f05002d;
        public static final int card_border = 0x7f05002e;
        public static final int error_color = 0x7f05005d;
        public static final int gold = 0x7f050062;
        public static final int primary = 0x7f0502f3;
        public static final int primary_dark = 0x7f0502f4;
        public static final int success_color = 0x7f050303;
        public static final int surface = 0x7f050304;
        public static final int surface_dark = 0x7f050305;
        public static final int text = 0x7f05030c;
        public static final int text_muted = 0x7f05030d;
    }

    public static final class dimen {
        private dimen() {}

        public static final int button_corner_radius = 0x7f060052;
        public static final int button_height = 0x7f060053;
        public static final int card_corner_radius = 0x7f060054;
        public static final int card_elevation = 0x7f060055;
        public static final int icon_size = 0x7f06009e;
        public static final int padding_large = 0x7f060319;
        public static final int padding_medium = 0x7f06031a;
        public static final int padding_small = 0x7f06031b;
        public static final int text_size_large = 0x7f060323;
        public static final int text_size_medium = 0x7f060324;
        public static final int text_size_small = 0x7f060325;
        public static final int text_size_xlarge = 0x7f060326;
        public static final int text_size_xsmall = 0x7f060327;
        public static final int text_size_xxlarge = 0x7f060328;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bg_card = 0x7f07007a;
        public static final int bg_gradient = 0x7f07007b;
        public static final int btn_accent = 0x7f07007d;
        public static final int ic_launcher_background = 0x7f070092;
        public static final int ic_launcher_foreground = 0x7f070093;
        public static final int ic_marker_blue = 0x7f070097;
        public static final int ic_marker_green = 0x7f070098;
        public static final int ic_marker_red = 0x7f070099;
        public static final int ic_pause_circle = 0x7f0700a2;
        public static final int ic_play_circle = 0x7f0700a3;
    }

    public static final class id {
        private id() {}

        public static final int access_status = 0x7f08000f;
        public static final int ask_place_button = 0x7f080054;
        public static final int back_button = 0x7f08005a;
        public static final int btn_play_audio = 0x7f080066;
        public static final int camera_button = 0x7f08006f;
        public static final int category_eat = 0x7f080072;
        public static final int category_guide = 0x7f080073;
        public static final int category_history = 0x7f080074;
        public static final int category_legends = 0x7f080075;
        public static final int category_nature = 0x7f080076;
        public static final int category_poi = 0x7f080077;
        public static final int gallery_button = 0x7f0800d7;
        public static final int guide_text = 0x7f0800e0;
        public static final int map_view = 0x7f080105;
        public static final int payment_progress = 0x7f080170;
        public static final int payment_webview = 0x7f080171;
        public static final int preview_image = 0x7f08017b;
        public static final int promocode_apply = 0x7f08017e;
        public static final int promocode_form = 0x7f08017f;
        public static final int promocode_input = 0x7f080180;
        public static final int promocode_status = 0x7f080181;
        public static final int promocode_toggle = 0x7f080182;
        public static final int settings_access = 0x7f0801a9;
        public static final int settings_api = 0x7f0801aa;
        public static final int settings_back = 0x7f0801ab;
        public static final int settings_button = 0x7f0801ac;
        public static final int settings_language = 0x7f0801ad;
        public static final int settings_offer = 0x7f0801ae;
        public static final int settings_status = 0x7f0801af;
        public static final int settings_tariff = 0x7f0801b0;
        public static final int status_text = 0x7f0801d3;
        public static final int tariffs_access = 0x7f0801e8;
        public static final int tariffs_back = 0x7f0801e9;
        public static final int tariffs_button = 0x7f0801ea;
        public static final int tariffs_container = 0x7f0801eb;
        public static final int tariffs_status = 0x7f0801ec;
        public static final int tv_location = 0x7f08020d;
        public static final int tv_name = 0x7f08020e;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_guide = 0x7f0b001c;
        public static final int activity_main = 0x7f0b001d;
        public static final int activity_payment = 0x7f0b001e;
        public static final int activity_settings = 0x7f0b001f;
        public static final int activity_tariffs = 0x7f0b0020;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}

        public static final int access_active = 0x7f0f001d;
        public static final int access_active_quota = 0x7f0f001e;
        public static final int access_buy_prompt = 0x7f0f001f;
        public static final int access_none = 0x7f0f0020;
        public static final int access_quota_exhausted = 0x7f0f0021;
        public static final int access_starts = 0x7f0f0022;
        public static final int access_unlimited = 0x7f0f0023;
        public static final int account_not_ready = 0x7f0f0024;
        public static final int account_register_error = 0x7f0f0025;
        public static final int api_changed = 0x7f0f0027;
        public static final int api_deepseek = 0x7f0f0028;
        public static final int api_gpt = 0x7f0f0029;
        public static final int app_name = 0x7f0f002a;
        public static final int ask_place_button = 0x7f0f002c;
        public static final int ask_place_empty = 0x7f0f002d;
        public static final int ask_place_hint = 0x7f0f002e;
        public static final int ask_place_message = 0x7f0f002f;
        public static final int ask_place_not_found = 0x7f0f0030;
        public static final int ask_place_send = 0x7f0f0031;
        public static final int ask_place_title = 0x7f0f0032;
        public static final int back_button = 0x7f0f0033;
        public static final int camera_button = 0x7f0f0047;
        public static final int camera_not_available = 0x7f0f0048;
        public static final int camera_permission_denied = 0x7f0f0049;
        public static final int cancel_button = 0x7f0f004a;
        public static final int choose_api = 0x7f0f004e;
        public static final int choose_language = 0x7f0f004f;
        public static final int choose_other = 0x7f0f0050;
        public static final int choose_place_title = 0x7f0f0051;
        public static final int choose_tariff = 0x7f0f0052;
        public static final int clarify_button = 0x7f0f0053;
        public static final int cuisine_string = 0x7f0f0057;
        public static final int eat_button = 0x7f0f0059;
        public static final int error_message = 0x7f0f005c;
        public static final int guess_confirmation_message = 0x7f0f006e;
        public static final int guess_confirmation_title = 0x7f0f006f;
        public static final int guide_button = 0x7f0f0070;
        public static final int history_button = 0x7f0f0073;
        public static final int language_changed = 0x7f0f0076;
        public static final int legends_button = 0x7f0f0077;
        public static final int legends_more = 0x7f0f0078;
        public static final int location_hint = 0x7f0f0079;
        public static final int location_title = 0x7f0f007a;
        public static final int low_probability = 0x7f0f007b;
        public static final int nature_button = 0x7f0f00e6;
        public static final int no = 0x7f0f00e7;
        public static final int no_clarify = 0x7f0f00e8;
        public static final int payment_create_error = 0x7f0f00f0;
        public static final int payment_creating = 0x7f0f00f1;
        public static final int payment_error = 0x7f0f00e9;
        public static final int paywall_message = 0x7f0f00f2;
        public static final int paywall_title = 0x7f0f00f3;
        public static final int poi_button = 0x7f0f00f4;
        public static final int poi_tap_hint = 0x7f0f00f5;
        public static final int price_string = 0x7f0f00f7;
        public static final int processing = 0x7f0f00f8;
        public static final int processing_location = 0x7f0f00f9;
        public static final int promocode_apply = 0x7f0f00fa;
        public static final int promocode_button = 0x7f0f00fb;
        public static final int promocode_error = 0x7f0f00fc;
        public static final int promocode_hint = 0x7f0f00fd;
        public static final int promocode_invalid = 0x7f0f00fe;
        public static final int promocode_success = 0x7f0f00ff;
        public static final int send_photo_button = 0x7f0f0107;
        public static final int settings_access = 0x7f0f010c;
        public static final int settings_api = 0x7f0f010d;
        public static final int settings_audio = 0x7f0f010e;
        public static final int settings_button = 0x7f0f010f;
        public static final int settings_language = 0x7f0f0110;
        public static final int settings_offer = 0x7f0f0111;
        public static final int settings_short_audio = 0x7f0f0112;
        public static final int settings_tariff = 0x7f0f0113;
        public static final int share_location_message = 0x7f0f0114;
        public static final int tariff_free_new = 0x7f0f011b;
        public static final int tariffs_empty = 0x7f0f011c;
        public static final int tariffs_load_error = 0x7f0f011d;
        public static final int tariffs_title = 0x7f0f011e;
        public static final int yes = 0x7f0f0123;
        public static final int yes_correct = 0x7f0f0124;
    }

    public static final class style {
        private style() {}

        public static final int CategoryButton = 0x7f100123;
        public static final int SettingsBackButton = 0x7f100176;
        public static final int SettingsButton = 0x7f100177;
        public static final int Theme_HeritageX = 0x7f10024a;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 0x7f120000;
    }
}
