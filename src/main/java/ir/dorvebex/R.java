package ir.dorvebex;

public final class R {
    private R() {}

    public static final class attr {
        public static int fontCaption = 0x7f0301ff;
        public static int fontHeadline = 0x7f030201;
        public static int fontPrice = 0x7f030202;
        public static int fontTitle = 0x7f03020b;

        private attr() {}
    }
    public static final class color {
        public static int app_background = 0x7f05001d;
        public static int black = 0x7f050022;
        public static int bubble_time_text = 0x7f050029;
        public static int button_stroke_selector = 0x7f05002c;
        public static int button_toggle_selector = 0x7f05002d;
        public static int card_background = 0x7f050030;
        public static int checkbox_active = 0x7f050035;
        public static int checkbox_inactive = 0x7f050036;
        public static int config_button_bg = 0x7f050042;
        public static int config_button_text = 0x7f050043;
        public static int currency_title_color = 0x7f050044;
        public static int gold_title_color = 0x7f050073;
        public static int ic_launcher_background = 0x7f050076;
        public static int light_gray = 0x7f050077;
        public static int modern_card_gray = 0x7f0502cf;
        public static int modern_card_stroke = 0x7f0502d0;
        public static int modern_dark_gray = 0x7f0502d1;
        public static int stroke_color = 0x7f050319;
        public static int text_primary = 0x7f050320;
        public static int text_secondary = 0x7f050321;
        public static int toggle_bg = 0x7f050322;
        public static int toggle_bg_selected = 0x7f050323;
        public static int toggle_stroke = 0x7f050324;
        public static int toggle_stroke_selected = 0x7f050325;
        public static int toggle_text_selector = 0x7f050326;
        public static int white = 0x7f050329;
        public static int widget_divider_color = 0x7f05032a;
        public static int widget_divider_dark = 0x7f05032b;
        public static int widget_divider_light = 0x7f05032c;

        private color() {}
    }
    public static final class drawable {
        public static int aed = 0x7f070077;
        public static int afn = 0x7f070078;
        public static int amd = 0x7f070079;
        public static int aud = 0x7f07007a;
        public static int azn = 0x7f07007d;
        public static int background_change_negative = 0x7f07007e;
        public static int background_change_neutral = 0x7f07007f;
        public static int background_change_positive = 0x7f070080;
        public static int background_grid_item = 0x7f070081;
        public static int bhd = 0x7f070082;
        public static int cad = 0x7f07008b;
        public static int chart_gradient_negative = 0x7f07008c;
        public static int chart_gradient_positive = 0x7f07008d;
        public static int checkbox_circle_selector = 0x7f07008e;
        public static int chf = 0x7f07008f;
        public static int cny = 0x7f070090;
        public static int currency_rate = 0x7f0700a6;
        public static int eur = 0x7f0700ac;
        public static int gbp = 0x7f0700ad;
        public static int gel = 0x7f0700ae;
        public static int gold_bag = 0x7f0700af;
        public static int highlight_background = 0x7f0700b2;
        public static int highlight_background_down = 0x7f0700b3;
        public static int highlight_background_up = 0x7f0700b4;
        public static int ic_app_logo = 0x7f0700b5;
        public static int ic_checkbox_off = 0x7f0700bd;
        public static int ic_checkbox_on = 0x7f0700be;
        public static int ic_info = 0x7f0700c1;
        public static int ic_language = 0x7f0700c3;
        public static int ic_launcher_background = 0x7f0700c4;
        public static int ic_launcher_foreground = 0x7f0700c5;
        public static int ic_logo_header = 0x7f0700c6;
        public static int ic_more_vert = 0x7f0700ca;
        public static int ic_settings = 0x7f0700d0;
        public static int ic_splash_logo = 0x7f0700d1;
        public static int ic_star = 0x7f0700d2;
        public static int ic_theme_dark = 0x7f0700d3;
        public static int ic_theme_light = 0x7f0700d4;
        public static int ic_try = 0x7f0700d5;
        public static int ic_widget_help = 0x7f0700d6;
        public static int inr = 0x7f0700d9;
        public static int iqd = 0x7f0700da;
        public static int ir_coin_1g = 0x7f0700db;
        public static int ir_coin_bahar = 0x7f0700dc;
        public static int ir_coin_emami = 0x7f0700dd;
        public static int ir_coin_half = 0x7f0700de;
        public static int ir_coin_quarter = 0x7f0700df;
        public static int ir_gold_18k = 0x7f0700e0;
        public static int ir_gold_24k = 0x7f0700e1;
        public static int jpy = 0x7f0700e2;
        public static int kwd = 0x7f0700e3;
        public static int marker_dot_drawable = 0x7f0700ef;
        public static int myr = 0x7f07011f;
        public static int omr = 0x7f07012e;
        public static int pkr = 0x7f07012f;
        public static int popup_menu_background = 0x7f070130;
        public static int qar = 0x7f070131;
        public static int rub = 0x7f070132;
        public static int sar = 0x7f070133;
        public static int sek = 0x7f070134;
        public static int syp = 0x7f070135;
        public static int thb = 0x7f070137;
        public static int usd = 0x7f07013a;
        public static int usdt_irt = 0x7f07013b;
        public static int widget_background_dark = 0x7f07013c;
        public static int widget_background_light = 0x7f07013d;
        public static int widget_background_white = 0x7f07013e;
        public static int widget_divider_dark = 0x7f07013f;
        public static int widget_divider_light = 0x7f070140;
        public static int widget_divider_line = 0x7f070141;
        public static int widget_item_background = 0x7f070142;
        public static int xauusd = 0x7f070143;

        private drawable() {}
    }
    public static final class id {
        public static int app_logo_imageview = 0x7f090052;
        public static int btn_1d = 0x7f090065;
        public static int btn_30d = 0x7f090066;
        public static int btn_7d = 0x7f090067;
        public static int btn_about_info_popup = 0x7f090068;
        public static int btn_check_update = 0x7f090069;
        public static int btn_language_toggle_popup = 0x7f09006a;
        public static int btn_pin_widget = 0x7f09006b;
        public static int btn_rating_info_popup = 0x7f09006c;
        public static int btn_rating_later = 0x7f09006d;
        public static int btn_rating_never = 0x7f09006e;
        public static int btn_rating_submit = 0x7f09006f;
        public static int btn_save_config = 0x7f090070;
        public static int btn_settings_gear = 0x7f090071;
        public static int btn_settings_theme = 0x7f090072;
        public static int btn_theme_toggle_popup = 0x7f090073;
        public static int btn_update_bazaar = 0x7f090074;
        public static int btn_update_direct = 0x7f090075;
        public static int btn_update_later = 0x7f090076;
        public static int btn_update_market = 0x7f090077;
        public static int btn_widget_info_popup = 0x7f090078;
        public static int card1_name = 0x7f09007d;
        public static int card1_price = 0x7f09007e;
        public static int card2_name = 0x7f09007f;
        public static int card2_price = 0x7f090080;
        public static int chart_change_arrow = 0x7f09008a;
        public static int chart_container = 0x7f09008b;
        public static int chart_high = 0x7f09008c;
        public static int chart_icon = 0x7f09008d;
        public static int chart_low = 0x7f09008e;
        public static int chart_name = 0x7f09008f;
        public static int chart_price = 0x7f090090;
        public static int chart_symbol = 0x7f090091;
        public static int config_recycler_view = 0x7f09009d;
        public static int config_root_view = 0x7f09009e;
        public static int config_title_textview = 0x7f09009f;
        public static int currency_name_textview = 0x7f0900ab;
        public static int currency_price_textview = 0x7f0900ac;
        public static int floating_dot = 0x7f0900ed;
        public static int floating_line = 0x7f0900ee;
        public static int floating_price_bubble = 0x7f0900ef;
        public static int floating_time_bubble = 0x7f0900f0;
        public static int footer_dev_name = 0x7f0900f1;
        public static int footer_github_username = 0x7f0900f2;
        public static int footer_root = 0x7f0900f3;
        public static int github_link_container = 0x7f0900fa;
        public static int header_layout = 0x7f090101;
        public static int highlight_overlay = 0x7f090105;
        public static int img_item_change = 0x7f090111;
        public static int img_item_name = 0x7f090112;
        public static int img_item_price = 0x7f090113;
        public static int img_item_symbol = 0x7f090114;
        public static int info_desc1 = 0x7f090119;
        public static int info_desc2 = 0x7f09011a;
        public static int info_desc3 = 0x7f09011b;
        public static int info_desc4 = 0x7f09011c;
        public static int info_subtitle1 = 0x7f09011d;
        public static int info_subtitle2 = 0x7f09011e;
        public static int info_subtitle3 = 0x7f09011f;
        public static int info_title = 0x7f090120;
        public static int item_change_percent = 0x7f090125;
        public static int item_checkbox = 0x7f090126;
        public static int item_icon = 0x7f090127;
        public static int item_name = 0x7f090128;
        public static int item_price = 0x7f090129;
        public static int item_root = 0x7f09012a;
        public static int item_symbol = 0x7f09012b;
        public static int left_contents = 0x7f090133;
        public static int line_chart = 0x7f090138;
        public static int main_recyclerview = 0x7f09013d;
        public static int marker_dot = 0x7f09013e;
        public static int marker_price = 0x7f09013f;
        public static int name_symbol_layout = 0x7f09017b;
        public static int pin_widget_container = 0x7f0901ae;
        public static int rating_desc = 0x7f0901b6;
        public static int rating_title = 0x7f0901b7;
        public static int right_contents = 0x7f0901be;
        public static int section_icon_imageview = 0x7f0901d7;
        public static int section_title_textview = 0x7f0901d8;
        public static int section_update_time = 0x7f0901d9;
        public static int settings_github_link = 0x7f0901dd;
        public static int settings_version = 0x7f0901de;
        public static int settings_website_link = 0x7f0901df;
        public static int swipe_refresh_layout = 0x7f090207;
        public static int update_changelog = 0x7f09023d;
        public static int update_check_progress = 0x7f09023e;
        public static int update_title = 0x7f09023f;
        public static int widget_error_text = 0x7f09024c;
        public static int widget_info_container = 0x7f09024d;
        public static int widget_listview = 0x7f09024e;
        public static int widget_progress = 0x7f09024f;
        public static int widget_root = 0x7f090250;

        private id() {}
    }
    public static final class layout {
        public static int activity_main = 0x7f0c001c;
        public static int activity_widget_config = 0x7f0c001d;
        public static int item_app_footer = 0x7f0c0030;
        public static int item_app_header = 0x7f0c0031;
        public static int item_config_currency = 0x7f0c0032;
        public static int item_price_grid = 0x7f0c0033;
        public static int item_section_title = 0x7f0c0034;
        public static int list_item = 0x7f0c0035;
        public static int sheet_chart = 0x7f0c0072;
        public static int sheet_rating = 0x7f0c0073;
        public static int sheet_settings = 0x7f0c0074;
        public static int sheet_update = 0x7f0c0075;
        public static int sheet_widget_info = 0x7f0c0076;
        public static int view_chart_marker = 0x7f0c0079;
        public static int view_popup_settings = 0x7f0c007a;
        public static int view_widget_divider = 0x7f0c007b;
        public static int widget_card_item = 0x7f0c007c;
        public static int widget_item_list = 0x7f0c007d;
        public static int widget_item_list_dark = 0x7f0c007e;
        public static int widget_item_list_dark_fa = 0x7f0c007f;
        public static int widget_item_list_fa = 0x7f0c0080;
        public static int widget_style_double = 0x7f0c0081;
        public static int widget_style_list = 0x7f0c0082;
        public static int widget_style_list_fa = 0x7f0c0083;
        public static int widget_style_loading = 0x7f0c0084;
        public static int widget_style_single = 0x7f0c0085;
        public static int widget_style_single_fa = 0x7f0c0086;

        private layout() {}
    }
    public static final class font {
        public static int app_font = 0x7f080000;
        public static int app_font_semibold = 0x7f080001;
        public static int iransans_fanum_black = 0x7f080002;
        public static int iransans_fanum_bold = 0x7f080003;
        public static int iransans_fanum_medium = 0x7f080004;
        public static int iransans_fanum_regular = 0x7f080005;
        public static int iransans_fanum_semibold = 0x7f080006;
        public static int iransans_font = 0x7f080007;
        public static int iransans_font_semibold = 0x7f080008;
        public static int sf_black = 0x7f080009;
        public static int sf_bold = 0x7f08000a;
        public static int sf_medium = 0x7f08000b;
        public static int sf_regular = 0x7f08000c;
        public static int sf_semibold = 0x7f08000d;

        private font() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {}
    }
    public static final class string {
        public static int about_title = 0x7f11001b;
        public static int app_header_title = 0x7f11001d;
        public static int app_is_latest_version = 0x7f11001e;
        public static int app_name = 0x7f11001f;
        public static int btn_add_widget_desc = 0x7f110027;
        public static int btn_add_widget_to_home = 0x7f110028;
        public static int btn_rating_later = 0x7f110029;
        public static int btn_rating_never = 0x7f11002a;
        public static int btn_rating_submit = 0x7f11002b;
        public static int btn_update_bazaar = 0x7f11002c;
        public static int btn_update_direct = 0x7f11002d;
        public static int btn_update_later = 0x7f11002e;
        public static int btn_update_market = 0x7f11002f;
        public static int chart_1d = 0x7f11003a;
        public static int chart_30d = 0x7f11003b;
        public static int chart_7d = 0x7f11003c;
        public static int check_for_updates = 0x7f11003d;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f11003f;
        public static int com_google_firebase_crashlytics_version_control_info = 0x7f110040;
        public static int copyright_text = 0x7f110053;
        public static int currency_title = 0x7f110054;
        public static int data_up_to_date = 0x7f110055;
        public static int developed_by = 0x7f110056;
        public static int disclaimer_content = 0x7f110057;
        public static int disclaimer_title = 0x7f110058;
        public static int error_occurred = 0x7f11005b;
        public static int gcm_defaultSenderId = 0x7f11005f;
        public static int github_link = 0x7f110060;
        public static int gold_title = 0x7f110061;
        public static int google_api_key = 0x7f110062;
        public static int google_app_id = 0x7f110063;
        public static int google_crash_reporting_api_key = 0x7f110064;
        public static int google_storage_bucket = 0x7f110065;
        public static int high_label = 0x7f110067;
        public static int low_label = 0x7f11006a;
        public static int network_error = 0x7f1100cf;
        public static int no_data_available = 0x7f1100d0;
        public static int project_id = 0x7f1100d6;
        public static int rating_dialog_desc = 0x7f1100d7;
        public static int rating_dialog_title = 0x7f1100d8;
        public static int server_error = 0x7f1100dd;
        public static int title_app_name = 0x7f1100e1;
        public static int update_check_failed = 0x7f1100e2;
        public static int update_dialog_title = 0x7f1100e3;
        public static int update_failed = 0x7f1100e4;
        public static int update_success = 0x7f1100e5;
        public static int website_link = 0x7f1100e6;
        public static int widget_config_save = 0x7f1100e7;
        public static int widget_config_title = 0x7f1100e8;
        public static int widget_info_desc1 = 0x7f1100e9;
        public static int widget_info_desc2 = 0x7f1100ea;
        public static int widget_info_desc3 = 0x7f1100eb;
        public static int widget_info_desc4 = 0x7f1100ec;
        public static int widget_info_subtitle1 = 0x7f1100ed;
        public static int widget_info_subtitle2 = 0x7f1100ee;
        public static int widget_info_subtitle3 = 0x7f1100ef;
        public static int widget_info_title = 0x7f1100f0;
        public static int widget_loading_data = 0x7f1100f1;
        public static int widget_pinned_success_toast = 0x7f1100f2;
        public static int widget_pinned_toast = 0x7f1100f3;
        public static int widget_reconfigure = 0x7f1100f4;
        public static int widget_select_items = 0x7f1100f5;

        private string() {}
    }
    public static final class style {
        public static int Base_Theme_feeo = 0x7f12007b;
        public static int ShapeAppearance_App_Circle = 0x7f12015d;
        public static int TextAppearance_App = 0x7f12019c;
        public static int TextAppearance_App_Caption = 0x7f12019d;
        public static int TextAppearance_App_ChangePercent = 0x7f12019e;
        public static int TextAppearance_App_Headline = 0x7f12019f;
        public static int TextAppearance_App_Price = 0x7f1201a0;
        public static int TextAppearance_App_Title = 0x7f1201a1;
        public static int Theme_App_Starting = 0x7f12021a;
        public static int Theme_feeo = 0x7f120287;

        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int smart_widget_info = 0x7f140002;

        private xml() {}
    }
}
