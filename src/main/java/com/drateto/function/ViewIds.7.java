package com.drateto.function;

/**
 * Holds integer view identifiers under fixed names. Two kinds are mixed here. Fields declared
 * final with a literal are compile-time constants: Java copies their values into every class that
 * reads them when that class is compiled, so changing a number here has no effect on already
 * compiled callers until they are rebuilt. Fields without final or an initializer start at 0 and
 * stay 0 until some code assigns them. Keep each name unique, since callers refer to these fields
 * by name.
 */
public final class ViewIds {
  /**
   * Not final, so it is 0 until assigned at runtime. Any lookup that reads it before that
   * assignment gets 0, not a real identifier. Adding final without a value would not compile,
   * because a static final field needs a value by the end of class initialisation.
   */
  public static int stock_detail_setting_list;

  public static int stock_detail_setting_title;

  public static int stock_detail_setting_title_function;

  public static int stock_detail_setting_title_move;

  /**
   * A final constant. Its literal is copied into referencing classes at compile time, so
   * renumbering it requires recompiling every caller to stay consistent. The final constants rise
   * in the same order as the field names, with gaps left where non-final names fall between them.
   * For example, stock_error is 2131301231 and stock_info_root is 2131301232, while
   * stock_offers_contents at 2131301250 is followed by stock_progressbar at 2131301252.
   */
  public static final int stock_error = 2131301231;

  public static final int stock_info_root = 2131301232;

  public static int stock_info_view;

  public static int stock_info_viewpage;

  public static final int stock_item_layout = 2131301235;

  public static int stock_item_listview;

  public static int stock_item_title;

  public static final int stock_name = 2131301238;

  public static final int stock_name_code_layout = 2131301239;

  public static int stock_note_add;

  public static int stock_note_delete;

  public static int stock_note_listview;

  public static final int stock_note_none = 2131301243;

  public static int stock_note_simple;

  public static final int stock_note_stock = 2131301245;

  public static final int stock_note_stock_name = 2131301246;

  public static final int stock_note_stock_tag = 2131301247;

  public static int stock_note_title;

  public static int stock_note_title_layout;

  public static final int stock_offers_contents = 2131301250;

  /**
   * The step here is 2, not 1, from stock_offers_contents. Do not read a run of values as
   * contiguous, and do not compute one identifier by adding an offset to another.
   */
  public static final int stock_progressbar = 2131301252;

  public static int stock_weight_data;

  public static int stock_weight_title;

  public static int stockinfo_root;

  public static final int stockpage_count_layout = 2131301257;

  public static final int stockpage_count_txt = 2131301258;

  public static final int stockpage_down_btn = 2131301259;

  public static final int stockpage_down_layout = 2131301260;

  public static final int stockpage_up_btn = 2131301261;

  public static final int stockpage_up_layout = 2131301262;

  /**
   * A single-word name like this one sits in the same flat namespace as every prefixed name. A new
   * field called stop elsewhere in this class would fail to compile, not shadow this one.
   */
  public static final int stop = 2131301263;

  public static int strategy_show_img;

  public static int strength_date;

  public static int strength_layout;

  public static int strength_list;

  public static int strength_title;

  public static final int stretch = 2131301269;

  public static int strongroweak_name_txt;

  public static int strongroweak_price_txt;

  public static int subTitle;

  public static int subTitle1;

  public static int subTitle2;

  public static int subTitle2_layout;

  public static int subTitle_layout;

  public static int sub_actionbar_layout;

  public static int sub_brokerage_message;

  public static int sub_chart_index_title1;

  public static int sub_chart_index_title2;

  public static int sub_chart_index_title3;

  public static int sub_chart_index_title4;

  public static int sub_chart_index_title5;

  public static int sub_chart_type_button1;

  public static int sub_chart_type_button2;

  public static int sub_chart_type_button3;

  public static int sub_head_text;

  public static int sub_tab_layout;

  public static int sub_tab_one_text;

  public static int sub_tab_two_text;

  public static int sub_title;

  public static final int sub_title_layout = 2131301297;

  public static int subcontent;

  public static int subject_icon;

  public static final int submenuarrow = 2131301300;

  public static final int submit_area = 2131301301;

  public static int subscribe_context_title;

  public static final int subscribe_main_layout = 2131301303;

  public static int subtabs;

  public static int subviewpager;

  public static final int summary = 2131301306;

  public static int supportLinePrice;

  public static int supportLineTitle;

  public static int supportLineVolume;

  public static final int sure_to_addstock_btn = 2131301310;

  public static int surplus_item;

  public static int swipeRefreshLayout;

  public static int switch_btn;

  public static final int switch_layout = 2131301317;

  public static final int sync_button = 2131301318;

  public static final int sync_button_layout = 2131301319;

  public static int systemSettingMain;

  public static int systemSettingScrollView;

  public static final int system_default_icon = 2131301322;

  public static final int system_default_layout = 2131301323;

  public static final int system_default_txt = 2131301324;

  public static int system_info_item1;

  public static int system_info_item10;

  public static int system_info_item11;

  public static int system_info_item12;

  public static int system_info_item13;

  public static int system_info_item14;

  public static int system_info_item15;

  public static int system_info_item16;

  public static int system_info_item17;

  public static int system_info_item18;

  public static int system_info_item19;

  public static int system_info_item2;

  public static int system_info_item3;

  public static int system_info_item4;

  public static int system_info_item5;

  public static int system_info_item6;

  public static int system_info_item7;

  public static int system_info_item8;

  public static int system_info_item9;

  public static int system_setting_custom_v2_all_tab;

  public static int system_setting_custom_v2_body;

  public static int system_setting_custom_v2_preference_tab;

  public static int system_setting_custom_v2_scrollview;

  public static int system_setting_editText;

  public static int system_setting_summary_textView1;

  /**
   * This field and the tab_* fields below are separate names with separate values. Whether tab_0
   * and tab_a refer to the same view cannot be known from here, so treat them as distinct.
   */
  public static int tab;

  public static final int tabLayout = 2131301354;

  public static final int tabMode = 2131301355;

  public static int tabSearchThirdLeft;

  public static int tabSearchThirdLeftCount;

  public static int tabSearchThirdLeftCountLayout;

  public static final int tabSearchThirdLeftLayout = 2131301362;

  public static int tabSearchThirdRight;

  public static int tabSearchThirdRightCount;

  public static int tabSearchThirdRightCountLayout;

  public static final int tabSearchThirdRightLayout = 2131301366;

  public static int tabWarrentLeft;

  public static int tabWarrentRight;

  public static int tab_0;

  public static int tab_1;

  public static int tab_2;

  public static int tab_a;

  public static int tab_analysis;

  public static int tab_b;

  public static int tab_buy;

  public static int tab_buy_sell;

  public static int tab_c;

  public static int tab_custom;

  public static int tab_d;

  public static int tab_detail;

  public static int tab_finance;

  public static int tab_focus;

  public static int tab_frequency;

  public static int tab_future;

  public static final int tab_item_count = 2131301385;

  public static int tab_layer;

  public static int tab_layer_list;

  public static int tab_layer_preferred;

  public static int tab_layout;

  public static int tab_left;

  public static int tab_left_right_count_layout;

  public static int tab_left_right_layout;

  public static int tab_money;

  public static int tab_one;

  public static int tab_one_text;

  public static final int tab_one_twenty = 2131301396;

  public static final int tab_one_twenty_down = 2131301397;

  public static final int tab_one_twenty_layout = 2131301398;

  public static final int tab_one_twenty_up = 2131301399;

  public static int tab_one_underline;

  public static int tab_option;

  public static int tab_param;

  public static int tab_param_day;

  public static int tab_param_fifteen_minute;

  public static int tab_param_five_minute;

  public static int tab_param_minute;

  public static int tab_param_month;

  public static int tab_param_sixty_minute;

  public static int tab_param_thirty_minute;

  public static int tab_param_week;

  public static int tab_rank;

  public static int tab_record;

  public static int tab_right;

  public static int tab_search;

  public static int tab_sell;

  public static final int tab_sixty = 2131301416;

  public static final int tab_sixty_down = 2131301417;

  public static final int tab_sixty_layout = 2131301418;

  public static final int tab_sixty_up = 2131301419;

  public static int tab_strength;

  public static int tab_trend;

  public static final int tab_twenty = 2131301423;

  public static final int tab_twenty_down = 2131301424;

  public static final int tab_twenty_layout = 2131301425;

  public static final int tab_twenty_up = 2131301426;

  public static int tab_two;

  public static final int tab_two_fourty = 2131301428;

  public static final int tab_two_fourty_down = 2131301429;

  public static final int tab_two_fourty_layout = 2131301430;

  public static final int tab_two_fourty_up = 2131301431;

  public static int tab_two_scrollview;

  public static int tab_two_text;

  public static int tab_two_underline;

  public static int tab_type;

  public static final int tab_under_line = 2131301436;

  public static int tab_warrant;

  public static int tabcontent_01;

  public static int tabcontent_02;

  public static int tabcontent_03;

  public static int tabs;

  public static int tabs1;

  public static int tabs2;

  public static int tabs3;

  public static int tabs4;

  public static int tabsLayout;

  public static int tabs_list;

  public static final int tabslayout = 2131301463;

  public static final int tabsmartLayout = 2131301464;

  /**
   * The tag_* constants are plain ints like the rest. Nothing in this class keeps them from
   * equalling a view identifier other than their distinct literal values.
   */
  public static final int tag_accessibility_actions = 2131301478;

  public static final int tag_accessibility_clickable_spans = 2131301479;

  public static final int tag_accessibility_heading = 2131301480;

  public static final int tag_accessibility_pane_title = 2131301481;

  public static final int tag_screen_reader_focusable = 2131301482;

  public static final int tag_transition_group = 2131301483;

  public static final int tag_unhandled_key_event_manager = 2131301484;

  public static final int tag_unhandled_key_listeners = 2131301485;

  public static int target_img;

  public static final int td_layout = 2131301487;

  public static int teb_layout;

  public static final int tech_prdouct_frequency = 2131301489;

  public static final int tech_product_close = 2131301490;

  public static final int tech_product_close_txt = 2131301491;

  public static final int tech_product_high = 2131301492;

  public static final int tech_product_high_txt = 2131301493;

  public static final int tech_product_low = 2131301494;

  public static final int tech_product_low_txt = 2131301495;

  public static final int tech_product_name = 2131301496;

  public static final int tech_product_open = 2131301497;

  public static final int tech_product_open_txt = 2131301498;

  public static final int tech_product_time = 2131301499;

  public static final int telephone_number_edittext = 2131301500;

  public static final int telephone_number_title = 2131301501;

  public static final int telephone_text = 2131301502;

  public static int testTV;

  public static final int test_checkbox_android_button_tint = 2131301505;

  public static final int test_checkbox_app_button_tint = 2131301506;

  /**
   * The test_ip_* fields are all mutable and default to 0. Two of them that are both still
   * unassigned compare equal, so code that tells views apart by these values cannot separate them
   * until each has been set.
   */
  public static int test_ip_adserver;

  public static int test_ip_cn_delay_push;

  public static int test_ip_cn_delay_push_port;

  public static int test_ip_cn_delay_query;

  public static int test_ip_cn_delay_query_port;

  public static int test_ip_cn_push;

  public static int test_ip_cn_push_port;

  public static int test_ip_cn_query;

  public static int test_ip_cn_query_port;

  public static int test_ip_dhkpush;

  public static int test_ip_dhkpush_port;

  public static int test_ip_dhkquery;

  public static int test_ip_dhkquery_port;

  public static int test_ip_editor_clear_adserver_btn;

  public static int test_ip_editor_clear_getserver_btn;

  public static int test_ip_editor_clear_tp_redirect_btn;

  public static int test_ip_editor_erease_button;

  public static int test_ip_enable_log;

  public static int test_ip_enable_new_phone;

  public static int test_ip_enable_nginx_test_server;

  public static int test_ip_enable_push_log;

  public static int test_ip_getserver;

  public static int test_ip_hkpush;

  public static int test_ip_hkpush_port;

  public static int test_ip_hkquery;

  public static int test_ip_hkquery_port;

  public static int test_ip_osfpush;

  public static int test_ip_osfpush_port;

  public static int test_ip_osfquery;

  public static int test_ip_osfquery_port;

  public static int test_ip_push;

  public static int test_ip_push_port;

  public static int test_ip_query;

  public static int test_ip_query_port;

  public static int test_ip_securities_webview_url_selector;

  public static int test_ip_securities_webview_url_title;

  public static int test_ip_tp;

  public static int test_ip_tp_port;

  public static int test_ip_tp_proxy;

  public static int test_ip_tp_tls;

  public static int test_ip_tp_tls_port;

  public static int test_ip_us_delay_push;

  public static int test_ip_us_delay_push_port;

  public static int test_ip_us_delay_query;

  public static int test_ip_us_delay_query_port;

  public static int test_ip_us_push;

  public static int test_ip_us_push_port;

  public static int test_ip_us_query;

  public static int test_ip_us_query_port;

  public static int test_ip_ws;

  public static int test_ip_ws_port;

  public static final int test_radiobutton_android_button_tint = 2131301558;

  public static final int test_radiobutton_app_button_tint = 2131301559;

  public static int text;

  public static int text1;

  public static int text2;

  public static int text3;

  public static int textInput;

  public static final int textSpacerNoButtons = 2131301585;

  public static final int textSpacerNoTitle = 2131301586;

  public static int textView0;

  public static int textView01;

  public static int textView1;

  public static final int textView14 = 2131301597;

  public static final int textView15 = 2131301598;

  public static final int textView18 = 2131301601;

  public static final int textView19 = 2131301602;

  public static int textView2;

  public static int textView3;

  public static int textView4;

  /**
   * The gap from textView19 (2131301602) to textWatcher (2131301660) is 58. Values are not dense
   * across alphabetical neighbours, so no count of fields can be inferred from the difference
   * between two values.
   */
  public static final int textWatcher = 2131301660;

  public static final int text_about = 2131301661;

  public static final int text_add_attention = 2131301662;

  public static final int text_addr = 2131301663;

  public static final int text_address = 2131301664;

  public static int text_alert;

  public static int text_alert_date;

  public static int text_alert_name;

  public static int text_alert_status;

  public static final int text_all = 2131301669;

  public static final int text_answer = 2131301670;

  public static final int text_attention = 2131301671;

  public static final int text_attention_num = 2131301672;

  public static final int text_author = 2131301673;

  public static final int text_bar_age = 2131301674;

  public static final int text_bar_name = 2131301675;

  public static int text_bg;

  public static final int text_birthday = 2131301677;

  public static final int text_birthday_ex = 2131301678;

  public static int text_cash;

  public static int text_change_date;

  public static final int text_chg_page = 2131301682;

  public static int text_close;

  public static int text_code;

  public static final int text_collect = 2131301685;

  public static int text_condition_denominator;

  public static int text_condition_numerator;

  public static final int text_condition_unit = 2131301688;

  public static final int text_creationdate = 2131301689;

  public static int text_data;

  public static int text_date;

  public static final int text_delay = 2131301692;

  public static int text_delay_bubble;

  public static int text_describe;

  public static final int text_description = 2131301695;

  public static final int text_discuss = 2131301696;

  public static final int text_discuss_number = 2131301697;

  public static int text_dr_date;

  public static int text_error;

  public static final int text_fans = 2131301700;

  public static final int text_fans_num = 2131301701;

  public static final int text_fans_number = 2131301702;

  public static int text_finish;

  public static final int text_first_user_name = 2131301704;

  public static final int text_forget_pw = 2131301705;

  public static final int text_friend_content = 2131301706;

  public static final int text_friend_hit = 2131301707;

  public static final int text_friend_name = 2131301708;

  public static final int text_good_numbers = 2131301709;

  public static final int text_gubarage = 2131301710;

  public static final int text_hot = 2131301711;

  public static int text_id;

  public static final int text_input_end_icon = 2131301713;

  public static final int text_input_start_icon = 2131301714;

  public static int text_item;

  public static int text_item_circle;

  public static final int text_item_name = 2131301717;

  public static int text_itemq1;

  public static int text_itemq2;

  public static int text_itemq3;

  public static final int text_job = 2131301721;

  public static int text_jornal_title;

  public static int text_jornal_value;

  public static final int text_lauds = 2131301724;

  public static int text_law;

  public static int text_line_closebar;

  public static int text_line_kbar;

  public static int text_line_usbar;

  public static final int text_lock_account = 2131301729;

  public static final int text_mail = 2131301730;

  public static int text_main_title;

  public static int text_man;

  public static final int text_mobile = 2131301733;

  public static final int text_mode = 2131301734;

  public static int text_money;

  public static int text_more;

  public static int text_name;

  public static int text_name_sub_1;

  public static int text_name_sub_2;

  public static int text_name_sub_layout;

  public static final int text_nickname = 2131301741;

  public static int text_no_alert_data;

  public static int text_no_data;

  public static int text_no_setting;

  public static int text_number;

  public static final int text_old_password = 2131301746;

  public static final int text_page_number = 2131301747;

  public static final int text_password = 2131301748;

  public static final int text_password2 = 2131301749;

  public static final int text_photo = 2131301750;

  public static final int text_photo_ex = 2131301751;

  public static final int text_port = 2131301752;

  public static final int text_post_content = 2131301753;

  public static final int text_post_title = 2131301754;

  public static int text_price;

  public static final int text_privacy = 2131301756;

  public static final int text_privacy_ex = 2131301757;

  public static final int text_pw = 2131301758;

  public static final int text_pw2 = 2131301759;

  public static final int text_qq = 2131301760;

  public static final int text_question = 2131301761;

  public static final int text_read = 2131301762;

  public static final int text_reg_dec1 = 2131301763;

  public static final int text_remind_add_fans = 2131301764;

  public static final int text_remind_add_fans_ex = 2131301765;

  public static final int text_remind_comment = 2131301766;

  public static final int text_remind_comment_ex = 2131301767;

  public static final int text_remind_talk_me = 2131301768;

  public static final int text_remind_talk_me_ex = 2131301769;

  public static final int text_reply = 2131301770;

  public static final int text_replys = 2131301771;

  public static final int text_report = 2131301772;

  public static final int text_report_effect = 2131301773;

  public static int text_reserve;

  public static int text_revers_number;

  public static int text_revers_stock;

  public static int text_reverser;

  public static int text_search_result;

  public static final int text_sel = 2131301779;

  public static final int text_sel_num = 2131301780;

  public static int text_select_all;

  public static int text_set_number;

  public static int text_set_stock;

  public static final int text_sex = 2131301784;

  public static final int text_sex_ex = 2131301785;

  public static final int text_sort = 2131301786;

  public static final int text_stock_bar = 2131301787;

  public static final int text_stock_friend = 2131301788;

  public static int text_surplus;

  public static final int text_tab_about = 2131301790;

  public static final int text_tab_addr = 2131301791;

  public static final int text_tab_bar_age = 2131301792;

  public static final int text_tab_birthday = 2131301793;

  public static final int text_tab_creationdate = 2131301794;

  public static final int text_tab_mail = 2131301795;

  public static final int text_tab_mobile = 2131301796;

  public static final int text_tab_nickname = 2131301797;

  public static final int text_tab_qq = 2131301798;

  public static final int text_tab_sex = 2131301799;

  public static final int text_tab_weibo = 2131301800;

  public static final int text_the_page = 2131301801;

  public static int text_title;

  public static final int text_top_date = 2131301803;

  public static final int text_top_tab = 2131301804;

  public static final int text_top_title = 2131301805;

  public static final int text_topic_bar = 2131301806;

  public static int text_total;

  public static final int text_tottal_page = 2131301808;

  public static final int text_trans = 2131301809;

  public static final int text_trans_page = 2131301810;

  public static int text_type;

  public static int text_value;

  public static final int text_view_0 = 2131301813;

  public static final int text_view_0_0 = 2131301814;

  public static final int text_view_0_icon = 2131301815;

  public static final int text_view_0_tts_indicator = 2131301816;

  public static final int text_view_1_icon = 2131301817;

  public static final int text_view_sub = 2131301818;

  public static final int text_view_sub_0 = 2131301819;

  public static final int text_view_sub_1 = 2131301820;

  public static final int text_warrant_name = 2131301821;

  public static final int text_webview_url = 2131301822;

  public static final int text_weibo = 2131301823;

  public static int text_year_title;

  public static final int textinput_counter = 2131301825;

  public static final int textinput_error = 2131301826;

  public static final int textinput_helper_text = 2131301827;

  public static final int textinput_placeholder = 2131301828;

  public static final int textinput_prefix_text = 2131301829;

  public static final int textinput_suffix_text = 2131301830;

  public static int textview_item;

  public static int the_all;

  public static int the_cash;

  public static int the_income;

  public static int the_month;

  public static final int the_soundplay_layout = 2131301846;

  public static int the_year;

  public static final int theme_balck_icon = 2131301848;

  public static int theme_color_insidetitle;

  public static final int theme_color_layout = 2131301850;

  public static final int theme_divide = 2131301851;

  public static final int theme_each_layout = 2131301852;

  public static final int theme_each_txt = 2131301853;

  public static final int theme_white_icon = 2131301854;

  public static final int third_colum = 2131301855;

  public static final int third_layout = 2131301856;

  public static int third_title;

  public static int three;

  public static int threeMon;

  public static int threeYear;

  public static int tick_column;

  public static int time;

  public static int tips_left;

  public static final int tips_right = 2131301868;

  public static int tips_text;

  /**
   * Generic names such as title, text and tab are non-final and start at 0 like the other
   * unassigned fields. A class reading them gets whatever value was last written, because nothing
   * here stops them being reassigned later.
   */
  public static int title;

  public static int title1;

  public static int title2;

  public static int title3;

  public static int title4;

  public static final int titleDividerNoCustom = 2131301876;

  public static int titleLayout;

  public static int titleLine;

  public static int titleView;

  public static int title_0;

  public static int title_1;

  public static final int title_2 = 2131301882;

  public static final int title_3 = 2131301883;

  public static int title_Bottom;

  public static final int title_age_old = 2131301886;

  public static int title_bottom_layout;

  public static int title_btn;

  public static final int title_button_buy = 2131301889;

  public static final int title_button_sell = 2131301890;

  public static final int title_center = 2131301892;

  public static int title_column;

  public static int title_column_add;

  public static int title_column_code;

  public static int title_column_data;

  public static int title_column_description;

  public static int title_column_description_arrow;

  public static int title_column_description_layout;

  /**
   * A final constant surrounded by mutable title_column_* fields. Changing any of the neighbours
   * to final with a literal would make its value fixed at compile time in callers, the same as
   * here.
   */
  public static final int title_column_layout = 2131301901;

  public static int title_column_name;

  public static int title_column_name1;

  public static int title_column_name2;

  public static int title_column_name_arrow;

  public static int title_column_name_layout;
}
