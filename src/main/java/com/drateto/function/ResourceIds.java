/*
 * Gathers 289 named int constants in one final class so that other code can use fixed integer keys
 * by name instead of by literal. Nothing here runs: there are no methods, each member is a public
 * static final int with a literal initialiser, and no state changes once the class is loaded.
 * Names are declared in ASCII order, uppercase before lowercase, and the values rise strictly with
 * that order from 2131755008 to 2131755815, so no two names share a value. Java treats each field
 * as a constant variable, so classes that read one embed the number itself, and a changed value
 * here reaches them only when they are rebuilt too.
 */
package com.drateto.function;

/**
 * Being final, the class cannot be extended, and since all members are static, callers read them
 * through the class name with no instance. As constant expressions the fields can serve as case
 * labels in a switch, and because every value differs, a switch over any mix of them never meets a
 * duplicate-label error.
 */
public final class ResourceIds {
   /**
    * Lowest value in the class and the floor of the range up to 2131755815; that range holds 808
    * integers but only 289 names use them, so subtracting this base from a value does not give a
    * dense index into an array.
    */
   public static final int BtnPageDown = 2131755008;
   public static final int BtnPageUp = 2131755009;
   public static final int BtnZoomDown = 2131755010;
   public static final int BtnZoomUp = 2131755011;
   public static final int CHTForceLoginS = 2131755012;
   public static final int Circle = 2131755013;
   public static final int Dash = 2131755014;
   /**
    * The value steps by two after Dash (2131755014), leaving 2131755015 unused, so code that walks
    * these numbers one at a time lands on values no name here carries.
    */
   public static final int FORMULA_NAME_CLOSE_LINE = 2131755016;
   public static final int FORMULA_NAME_OHLC = 2131755017;
   public static final int FUND = 2131755018;
   /**
    * Phone_Style at 2131755024 follows FUND at 2131755018 with five numbers unused between them,
    * so alphabetical neighbours do not imply adjacent values.
    */
   public static final int Phone_Style = 2131755024;
   public static final int SKString = 2131755027;
   public static final int Square = 2131755028;
   public static final int Star = 2131755029;
   public static final int TriangleDown = 2131755030;
   public static final int TriangleUp = 2131755031;
   public static final int USDD = 2131755032;
   /**
    * The 27 names with this abc_ prefix hold consecutive values 2131755033 through 2131755059 with
    * no gap, so within this run a name's value is 2131755033 plus its zero-based position.
    */
   public static final int abc_action_bar_home_description = 2131755033;
   public static final int abc_action_bar_up_description = 2131755034;
   public static final int abc_action_menu_overflow_description = 2131755035;
   public static final int abc_action_mode_done = 2131755036;
   public static final int abc_activity_chooser_view_see_all = 2131755037;
   public static final int abc_activitychooserview_choose_application = 2131755038;
   public static final int abc_capital_off = 2131755039;
   public static final int abc_capital_on = 2131755040;
   public static final int abc_menu_alt_shortcut_label = 2131755041;
   public static final int abc_menu_ctrl_shortcut_label = 2131755042;
   public static final int abc_menu_delete_shortcut_label = 2131755043;
   public static final int abc_menu_enter_shortcut_label = 2131755044;
   public static final int abc_menu_function_shortcut_label = 2131755045;
   public static final int abc_menu_meta_shortcut_label = 2131755046;
   public static final int abc_menu_shift_shortcut_label = 2131755047;
   public static final int abc_menu_space_shortcut_label = 2131755048;
   public static final int abc_menu_sym_shortcut_label = 2131755049;
   public static final int abc_prepend_shortcut_label = 2131755050;
   public static final int abc_search_hint = 2131755051;
   public static final int abc_searchview_description_clear = 2131755052;
   public static final int abc_searchview_description_query = 2131755053;
   public static final int abc_searchview_description_search = 2131755054;
   public static final int abc_searchview_description_submit = 2131755055;
   public static final int abc_searchview_description_voice = 2131755056;
   public static final int abc_shareactionprovider_share_with = 2131755057;
   public static final int abc_shareactionprovider_share_with_application = 2131755058;
   public static final int abc_toolbar_collapse_description = 2131755059;
   /**
    * The value jumps from 2131755059 to 2131755067, leaving seven numbers unused, and two more
    * (2131755068 and 2131755069) are skipped before the next name.
    */
   public static final int androidx_startup = 2131755067;
   /**
    * From here down to authorization_statement the values run unbroken from 2131755070 to
    * 2131755126, 57 names for 57 numbers, which takes in the whole appwidget_ block.
    */
   public static final int app_activity = 2131755070;
   public static final int app_name = 2131755071;
   public static final int app_pid = 2131755072;
   public static final int app_sn = 2131755073;
   public static final int app_widget_charge = 2131755074;
   public static final int app_widget_customstock_database_mode = 2131755075;
   public static final int appbar_scrolling_view_behavior = 2131755076;
   public static final int appwidget_bal = 2131755077;
   public static final int appwidget_billion = 2131755078;
   public static final int appwidget_charge_data = 2131755079;
   public static final int appwidget_data_loading = 2131755080;
   public static final int appwidget_dialog_color_alpha = 2131755081;
   public static final int appwidget_dialog_color_black = 2131755082;
   public static final int appwidget_dialog_color_theme = 2131755083;
   public static final int appwidget_dialog_color_title = 2131755084;
   public static final int appwidget_dialog_color_white = 2131755085;
   public static final int appwidget_dialog_data_title_charge = 2131755086;
   public static final int appwidget_dialog_data_title_group = 2131755087;
   public static final int appwidget_dialog_data_title_stock = 2131755088;
   public static final int appwidget_dialog_new_color_alpha = 2131755089;
   public static final int appwidget_dialog_new_color_theme = 2131755090;
   public static final int appwidget_dialog_new_color_title = 2131755091;
   public static final int appwidget_dnp = 2131755092;
   public static final int appwidget_down_price = 2131755093;
   public static final int appwidget_hundred = 2131755094;
   public static final int appwidget_loading = 2131755095;
   public static final int appwidget_million = 2131755096;
   public static final int appwidget_minus = 2131755097;
   public static final int appwidget_one_ten = 2131755098;
   public static final int appwidget_setting_click_function_left = 2131755099;
   public static final int appwidget_setting_click_function_right = 2131755100;
   public static final int appwidget_setting_click_function_title = 2131755101;
   public static final int appwidget_setting_click_function_top = 2131755102;
   public static final int appwidget_setting_color = 2131755103;
   public static final int appwidget_setting_color_group = 2131755104;
   public static final int appwidget_setting_data = 2131755105;
   public static final int appwidget_setting_data_charge = 2131755106;
   public static final int appwidget_setting_data_group = 2131755107;
   public static final int appwidget_setting_data_index = 2131755108;
   public static final int appwidget_setting_data_stock = 2131755109;
   public static final int appwidget_setting_detail_price = 2131755110;
   public static final int appwidget_setting_no_group = 2131755111;
   public static final int appwidget_setting_sound_price = 2131755112;
   public static final int appwidget_setting_title = 2131755113;
   public static final int appwidget_setting_update_price = 2131755114;
   public static final int appwidget_stkgroup_help = 2131755115;
   public static final int appwidget_stkgroup_info = 2131755116;
   /**
    * ASCII puts a shorter name before any longer name that begins with it, and "_" (95) before "p"
    * (112), so this entry precedes the _onlytime variant and appwidget_up_price precedes
    * appwidget_upp; their values follow the same order, 2131755117 before 2131755118 and
    * 2131755123 before 2131755124.
    */
   public static final int appwidget_stkgroup_updatetime = 2131755117;
   public static final int appwidget_stkgroup_updatetime_onlytime = 2131755118;
   public static final int appwidget_ten = 2131755119;
   public static final int appwidget_thousand = 2131755120;
   public static final int appwidget_trillion = 2131755121;
   public static final int appwidget_two = 2131755122;
   public static final int appwidget_up_price = 2131755123;
   public static final int appwidget_upp = 2131755124;
   public static final int appwidget_y_close = 2131755125;
   public static final int authorization_statement = 2131755126;
   /**
    * The value 2131755127 is skipped after authorization_statement, and holes like this recur
    * through the rest of the class.
    */
   public static final int back_button_label = 2131755128;
   public static final int billion = 2131755131;
   public static final int bottom_sheet_behavior = 2131755132;
   public static final int btn_screen_capture_notify_negative = 2131755135;
   public static final int btn_screen_capture_notify_positive = 2131755136;
   /**
    * The value jumps from 2131755136 to 2131755149, leaving twelve numbers unused.
    */
   public static final int cancel = 2131755149;
   public static final int character_counter_content_description = 2131755150;
   public static final int character_counter_overflowed_content_description = 2131755151;
   public static final int character_counter_pattern = 2131755152;
   public static final int chip_text = 2131755153;
   public static final int cht_wifi_description = 2131755154;
   public static final int cht_wifi_login_dialog_title = 2131755155;
   public static final int cht_wifi_pw_empty = 2131755156;
   public static final int cht_wifi_uid_empty = 2131755157;
   public static final int clear_text_end_icon_content_description = 2131755158;
   /**
    * The 15 names sharing this common_ prefix run consecutively from 2131755186 to 2131755200,
    * after 27 unused values above clear_text_end_icon_content_description; 2131755201 is then
    * skipped before common_open_on_phone.
    */
   public static final int common_google_play_services_enable_button = 2131755186;
   public static final int common_google_play_services_enable_text = 2131755187;
   public static final int common_google_play_services_enable_title = 2131755188;
   public static final int common_google_play_services_install_button = 2131755189;
   public static final int common_google_play_services_install_text = 2131755190;
   public static final int common_google_play_services_install_title = 2131755191;
   public static final int common_google_play_services_notification_channel_name = 2131755192;
   public static final int common_google_play_services_notification_ticker = 2131755193;
   public static final int common_google_play_services_unknown_issue = 2131755194;
   public static final int common_google_play_services_unsupported_text = 2131755195;
   public static final int common_google_play_services_update_button = 2131755196;
   public static final int common_google_play_services_update_text = 2131755197;
   public static final int common_google_play_services_update_title = 2131755198;
   public static final int common_google_play_services_updating_text = 2131755199;
   public static final int common_google_play_services_wear_update_text = 2131755200;
   public static final int common_open_on_phone = 2131755202;
   public static final int common_signin_button_text = 2131755203;
   public static final int common_signin_button_text_long = 2131755204;
   /**
    * The value jumps from 2131755204 to 2131755214 here, and again from 2131755217 to 2131755224
    * just below, so names that are neighbours in this list can be far apart in value.
    */
   public static final int debug_level = 2131755214;
   public static final int default_function = 2131755217;
   public static final int develop_show_mode = 2131755224;
   public static final int edge_deal = 2131755225;
   public static final int edge_label_group = 2131755226;
   public static final int edge_label_index = 2131755227;
   public static final int edge_label_news = 2131755228;
   public static final int edge_no_group = 2131755229;
   public static final int edge_no_item1 = 2131755230;
   public static final int edge_no_item2 = 2131755231;
   public static final int edge_volume = 2131755232;
   public static final int enableHttpGetFileDebugMode = 2131755239;
   public static final int error_icon_content_description = 2131755265;
   public static final int exposed_dropdown_menu_content_description = 2131755266;
   public static final int fab_transformation_scrim_behavior = 2131755267;
   public static final int fab_transformation_sheet_behavior = 2131755268;
   public static final int fcm_fallback_notification_channel_label = 2131755275;
   public static final int finance_list_mode = 2131755276;
   public static final int fo_rule_msg_content = 2131755297;
   public static final int fo_rule_msg_title = 2131755298;
   public static final int fo_rule_secname = 2131755299;
   /**
    * Eighty-one numbers go unused between fo_rule_secname at 2131755299 and this entry at
    * 2131755381.
    */
   public static final int has_app_widget = 2131755381;
   public static final int hello = 2131755382;
   public static final int hide_bottom_view_on_scroll_behavior = 2131755384;
   public static final int http_get_file_url = 2131755386;
   public static final int icon_content_description = 2131755387;
   public static final int installer_verify_failed_message = 2131755391;
   public static final int isOnline = 2131755392;
   public static final int item_view_role_description = 2131755393;
   public static final int longpress_use_message = 2131755401;
   public static final int material_slider_range_end = 2131755405;
   public static final int material_slider_range_start = 2131755406;
   public static final int menu_header_next = 2131755407;
   public static final int menu_header_next_h = 2131755408;
   public static final int menu_header_pre = 2131755409;
   public static final int menu_header_pre_h = 2131755410;
   public static final int million = 2131755413;
   public static final int msg_screen_capture_notify = 2131755416;
   /**
    * Another unbroken run starts here: 35 names with values 2131755417 to 2131755451, covering
    * every mtrl_ entry, after which 2131755452 is skipped.
    */
   public static final int mtrl_badge_numberless_content_description = 2131755417;
   public static final int mtrl_chip_close_icon_content_description = 2131755418;
   public static final int mtrl_exceed_max_badge_number_content_description = 2131755419;
   public static final int mtrl_exceed_max_badge_number_suffix = 2131755420;
   public static final int mtrl_picker_a11y_next_month = 2131755421;
   public static final int mtrl_picker_a11y_prev_month = 2131755422;
   public static final int mtrl_picker_announce_current_selection = 2131755423;
   public static final int mtrl_picker_cancel = 2131755424;
   public static final int mtrl_picker_confirm = 2131755425;
   public static final int mtrl_picker_date_header_selected = 2131755426;
   public static final int mtrl_picker_date_header_title = 2131755427;
   public static final int mtrl_picker_date_header_unselected = 2131755428;
   public static final int mtrl_picker_day_of_week_column_header = 2131755429;
   public static final int mtrl_picker_invalid_format = 2131755430;
   public static final int mtrl_picker_invalid_format_example = 2131755431;
   public static final int mtrl_picker_invalid_format_use = 2131755432;
   public static final int mtrl_picker_invalid_range = 2131755433;
   public static final int mtrl_picker_navigate_to_year_description = 2131755434;
   public static final int mtrl_picker_out_of_range = 2131755435;
   public static final int mtrl_picker_range_header_only_end_selected = 2131755436;
   public static final int mtrl_picker_range_header_only_start_selected = 2131755437;
   public static final int mtrl_picker_range_header_selected = 2131755438;
   public static final int mtrl_picker_range_header_title = 2131755439;
   public static final int mtrl_picker_range_header_unselected = 2131755440;
   public static final int mtrl_picker_save = 2131755441;
   public static final int mtrl_picker_text_input_date_hint = 2131755442;
   public static final int mtrl_picker_text_input_date_range_end_hint = 2131755443;
   public static final int mtrl_picker_text_input_date_range_start_hint = 2131755444;
   public static final int mtrl_picker_text_input_day_abbr = 2131755445;
   public static final int mtrl_picker_text_input_month_abbr = 2131755446;
   public static final int mtrl_picker_text_input_year_abbr = 2131755447;
   public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755448;
   public static final int mtrl_picker_toggle_to_day_selection = 2131755449;
   public static final int mtrl_picker_toggle_to_text_input_mode = 2131755450;
   public static final int mtrl_picker_toggle_to_year_selection = 2131755451;
   public static final int next_button_label = 2131755453;
   public static final int not_updated_yet = 2131755455;
   /**
    * Sixty-seven unused values lie between not_updated_yet at 2131755455 and this entry at
    * 2131755523.
    */
   public static final int password_toggle_content_description = 2131755523;
   public static final int path_password_eye = 2131755524;
   public static final int path_password_eye_mask_strike_through = 2131755525;
   public static final int path_password_eye_mask_visible = 2131755526;
   public static final int path_password_strike_through = 2131755527;
   /**
    * prod_id sorts before product_type because "_" (95) is lower than "u" (117), and its value
    * 2131755534 is one below that of product_type.
    */
   public static final int prod_id = 2131755534;
   public static final int product_type = 2131755535;
   public static final int pull_to_refresh = 2131755538;
   public static final int record_exception = 2131755542;
   public static final int refreshing = 2131755543;
   public static final int release_to_refresh = 2131755544;
   public static final int root_detect_negative_button = 2131755545;
   public static final int root_detect_positive_button = 2131755546;
   public static final int root_detect_warring_message = 2131755547;
   public static final int search_etf_btn = 2131755550;
   public static final int search_menu_title = 2131755551;
   public static final int search_mix_btn = 2131755552;
   public static final int search_stock_btn = 2131755556;
   public static final int search_value_btn = 2131755557;
   public static final int setting_directory = 2131755563;
   public static final int show_select_charge = 2131755564;
   public static final int skip_button_label = 2131755568;
   public static final int so_name = 2131755571;
   public static final int so_ver = 2131755575;
   /**
    * Forty-six unused values separate so_ver at 2131755575 from this entry at 2131755622.
    */
   public static final int status_bar_notification_info_overflow = 2131755622;
   public static final int stkchart_widget_name = 2131755624;
   public static final int stkgroup_widget_name = 2131755625;
   public static final int stkgroupfull_widget_name = 2131755626;
   public static final int stkquote_widget_name = 2131755627;
   /**
    * From here through test_tw_query_ip, 33 names take consecutive values from 2131755634 to
    * 2131755666 with no gap.
    */
   public static final int sure = 2131755634;
   public static final int switching_notice = 2131755635;
   public static final int tcc_auth_wifi_fail = 2131755636;
   public static final int test_getserver_ip = 2131755637;
   public static final int test_getserver_ip_desc = 2131755638;
   /**
    * Within the test_ip_editor_ names a shorter name comes before any longer one that begins with
    * it, so hint_tp precedes hint_tp_tls and title_tp precedes title_tp_proxyip and title_tp_tls,
    * and their values rise in that same order.
    */
   public static final int test_ip_editor_button_clear_adserver_ip = 2131755639;
   public static final int test_ip_editor_button_clear_getserver_ip = 2131755640;
   public static final int test_ip_editor_button_clear_tp_redirect_ip = 2131755641;
   public static final int test_ip_editor_button_erease = 2131755642;
   public static final int test_ip_editor_hint_osf_push = 2131755643;
   public static final int test_ip_editor_hint_osf_query = 2131755644;
   public static final int test_ip_editor_hint_push = 2131755645;
   public static final int test_ip_editor_hint_query = 2131755646;
   public static final int test_ip_editor_hint_tp = 2131755647;
   public static final int test_ip_editor_hint_tp_tls = 2131755648;
   public static final int test_ip_editor_hint_ws = 2131755649;
   public static final int test_ip_editor_title_ad_ip = 2131755650;
   public static final int test_ip_editor_title_getserver_ip = 2131755651;
   public static final int test_ip_editor_title_osfpush = 2131755652;
   public static final int test_ip_editor_title_osfquery = 2131755653;
   public static final int test_ip_editor_title_password = 2131755654;
   public static final int test_ip_editor_title_push = 2131755655;
   public static final int test_ip_editor_title_query = 2131755656;
   public static final int test_ip_editor_title_tp = 2131755657;
   public static final int test_ip_editor_title_tp_proxyip = 2131755658;
   public static final int test_ip_editor_title_tp_tls = 2131755659;
   public static final int test_ip_editor_title_ws = 2131755660;
   /**
    * test_ipb_ip sorts after every test_ip_editor_ name because "_" (95) is lower than "b" (98) in
    * ASCII, and its value 2131755661 is one above the last of those names.
    */
   public static final int test_ipb_ip = 2131755661;
   public static final int test_osf_push_ip = 2131755662;
   public static final int test_osf_query_ip = 2131755663;
   public static final int test_tp_ip = 2131755664;
   public static final int test_tw_push_ip = 2131755665;
   public static final int test_tw_query_ip = 2131755666;
   /**
    * Eight unused values lie between 2131755666 and this entry at 2131755675.
    */
   public static final int time_error = 2131755675;
   public static final int unique_id = 2131755693;
   public static final int updated_at = 2131755695;
   public static final int updated_just_now = 2131755696;
   public static final int usb_debug_negative_button = 2131755699;
   public static final int usb_debug_positive_button = 2131755700;
   public static final int usb_debug_warring_message = 2131755701;
   public static final int version_com_drateto_finance_chart = 2131755702;
   /**
    * This is the widest gap in the class: the value is 104 above 2131755702, leaving 103 numbers
    * unused.
    */
   public static final int widget_cancel = 2131755806;
   public static final int widget_ok = 2131755807;
   public static final int xlistview_footer_hint_normal = 2131755808;
   public static final int xlistview_footer_hint_ready = 2131755809;
   public static final int xlistview_header_hint_loading = 2131755810;
   public static final int xlistview_header_hint_normal = 2131755811;
   public static final int xlistview_header_hint_ready = 2131755812;
   public static final int xlistview_header_last_time = 2131755813;
   /**
    * This is the highest value in the class and the top of its range; 2131755814 is skipped just
    * before it, so xlistview_header_last_time at 2131755813 is not its immediate predecessor by
    * value.
    */
   public static final int yt_key = 2131755815;
}
