package com.drateto.function;

// This file is an excerpt of a larger class. It holds a run of public static final integer
// constants that identify view resources, and the other parts of the class hold the rest.
public final class ViewIds {
	
	/**
	 * Fields given a literal value are compile-time constants, so Java copies the number into
	 * every class that reads them. If a value changes, every class that uses it must be
	 * recompiled, or it keeps the old number.
	 */
	public static final int mtrl_picker_text_input_range_end = 2131299787;

	public static final int mtrl_picker_text_input_range_start = 2131299788;

	public static final int mtrl_picker_title_text = 2131299789;

	public static final int multiply = 2131299790;

	/**
	 * This is a blank static final. Java requires it to be assigned exactly once in a static
	 * initializer of this class, and the class fails to compile otherwise. Because it is not a
	 * compile-time constant, it cannot be used as a case label in a switch statement. It is read
	 * at run time, not copied into callers.
	 */
	public static final int music_checkbox;

	public static final int myExpandableListView;

	/**
	 * Like the other blank finals in this class, this field is not a constant expression, so an
	 * if/else chain is needed wherever a switch on ids includes it.
	 */
	public static final int name;

	/**
	 * The numbered name fields from name01 through name092 run on consecutive values from
	 * 2131299794 to 2131299826. Keep each one distinct, because a shared value would make two
	 * lookups return the same view.
	 */
	public static final int name01 = 2131299794;

	public static final int name0101 = 2131299795;

	public static final int name0102 = 2131299796;

	public static final int name011 = 2131299797;

	public static final int name0111 = 2131299798;

	public static final int name0112 = 2131299799;

	public static final int name012 = 2131299800;

	public static final int name0121 = 2131299801;

	public static final int name0122 = 2131299802;

	public static final int name02 = 2131299803;

	public static final int name021 = 2131299804;

	public static final int name022 = 2131299805;

	public static final int name03 = 2131299806;

	public static final int name031 = 2131299807;

	public static final int name032 = 2131299808;

	public static final int name04 = 2131299809;

	public static final int name041 = 2131299810;

	public static final int name042 = 2131299811;

	public static final int name05 = 2131299812;

	public static final int name051 = 2131299813;

	public static final int name052 = 2131299814;

	public static final int name06 = 2131299815;

	public static final int name061 = 2131299816;

	public static final int name062 = 2131299817;

	public static final int name07 = 2131299818;

	public static final int name071 = 2131299819;

	public static final int name072 = 2131299820;

	public static final int name08 = 2131299821;

	public static final int name081 = 2131299822;

	public static final int name082 = 2131299823;

	public static final int name09 = 2131299824;

	public static final int name091 = 2131299825;

	public static final int name092 = 2131299826;

	/**
	 * Single-digit and two-digit suffixes sort as strings, so name1 is followed by name10 through
	 * name18 before name2. The values follow that string order: name1 is 2131299827, name10 is
	 * 2131299828, and name2 is 2131299837.
	 */
	public static final int name1 = 2131299827;

	public static final int name10 = 2131299828;

	public static final int name11 = 2131299829;

	public static final int name12 = 2131299830;

	public static final int name13 = 2131299831;

	public static final int name14 = 2131299832;

	public static final int name15 = 2131299833;

	public static final int name16 = 2131299834;

	public static final int name17 = 2131299835;

	public static final int name18 = 2131299836;

	public static final int name2 = 2131299837;

	public static final int name3 = 2131299838;

	public static final int name4 = 2131299839;

	public static final int name5 = 2131299840;

	public static final int name6 = 2131299841;

	public static final int name7 = 2131299842;

	public static final int name8 = 2131299843;

	public static final int name9 = 2131299844;

	/**
	 * The values skip from name9 at 2131299844 to 2131299847 here. Identifiers outside this run
	 * can occupy the gap, so a gap is not free for reuse.
	 */
	public static final int name_column_framlayout = 2131299847;

	public static final int name_edit;

	public static final int name_to_enternumber;

	public static final int namelight_range = 2131299851;

	public static final int navigation_header_container = 2131299852;

	public static final int nearMonth = 2131299853;

	public static final int need_focus_line = 2131299854;

	public static final int negativeButton = 2131299855;

	/**
	 * This group of net_buy fields mixes blank finals with one initialized constant,
	 * net_buy_title_layout. Only the initialized one may appear in a switch case label.
	 */
	public static final int net_buy_buy;

	public static final int net_buy_date_tv;

	public static final int net_buy_holder;

	public static final int net_buy_layout;

	public static final int net_buy_listview;

	public static final int net_buy_net;

	public static final int net_buy_sell;

	public static final int net_buy_title_layout = 2131299863;

	public static final int net_date_tv;

	public static final int net_sell_buy;

	public static final int net_sell_date_tv;

	public static final int net_sell_holder;

	public static final int net_sell_layout;

	public static final int net_sell_listview;

	public static final int net_sell_net;

	public static final int net_sell_sell;

	public static final int net_sell_title_layout = 2131299872;

	public static final int net_title_layout;

	public static final int network_status_bar;

	public static final int new_main_listview = 2131299877;

	public static final int new_note;

	public static final int news;

	public static final int news1_layout;

	public static final int news2_layout;

	public static final int news_categoryTitle = 2131299882;

	public static final int news_content;

	public static final int news_date;

	public static final int news_date_layout;

	public static final int news_detail;

	public static final int news_detail_html;

	public static final int news_detail_layout;

	public static final int news_details = 2131299889;

	public static final int news_details_content;

	public static final int news_details_line = 2131299891;

	public static final int news_details_scroll;

	public static final int news_details_title;

	public static final int news_list_textsize_layout;

	public static final int news_list_textsize_stage3_layout;

	public static final int news_number = 2131299896;

	public static final int newspage_down_btn = 2131299897;

	public static final int newspage_up_btn = 2131299898;

	public static final int next;

	public static final int next_button = 2131299901;

	public static final int next_content_page;

	public static final int nice_icon = 2131299903;

	public static final int noDataTxt;

	public static final int no_data_text;

	public static final int no_for_exit_app = 2131299907;

	public static final int no_match_result;

	public static final int no_match_text;

	public static final int no_progress_bar;

	public static final int no_use_text = 2131299912;

	public static final int no_user_button = 2131299913;

	public static final int noffset = 2131299915;

	public static final int non_spinner_item_text = 2131299916;

	public static final int none = 2131299917;

	public static final int normal = 2131299918;

	public static final int notFoundItem;

	public static final int not_support_view;

	public static final int note;

	public static final int note_icon = 2131299922;

	public static final int notice = 2131299923;

	public static final int notice_visible_close_imageicon = 2131299924;

	public static final int notice_visibleicon_divide = 2131299925;

	public static final int notice_visibleicon_imageicon = 2131299926;

	public static final int notice_visibleicon_layout = 2131299927;

	public static final int notice_visibleicon_txt = 2131299928;

	public static final int notification;

	public static final int notification_background = 2131299930;

	public static final int notification_main_column = 2131299931;

	public static final int notification_main_column_container = 2131299932;

	public static final int notification_patent_layout;

	public static final int notification_patent_text;

	public static final int notification_setting;

	public static final int notification_setting_layout;

	public static final int notification_setting_text;

	public static final int notify_off;

	public static final int notify_on;

	public static final int nowPrice;

	public static final int nowPricePrice;

	public static final int nowPriceTitle;

	public static final int nowPriceVolume;

	public static final int now_group_choose = 2131299944;

	public static final int now_page_count_txt;

	public static final int now_page_txt_layout = 2131299946;

	/**
	 * num is 2131299949, and the next initialized field in order, number_change_content_layout, is
	 * 2131299951. Identifiers elsewhere can hold the numbers in between.
	 */
	public static final int num = 2131299949;

	public static final int number;

	public static final int number_change_content_layout = 2131299951;

	/**
	 * The odd_ fields are blank finals except odd_deal_btn_layout. Their values are fixed only
	 * when the static initializer runs, so they must not be cached in another class's static
	 * constant.
	 */
	public static final int odd_deal;

	public static final int odd_deal_btn_layout = 2131299967;

	public static final int odd_deal_content;

	public static final int odd_deal_title;

	public static final int odd_info_column_1;

	public static final int odd_info_layout;

	public static final int odd_lot_status;

	public static final int odd_single;

	public static final int odd_single_layout;

	public static final int odd_single_title;

	public static final int odd_spread_layout;

	public static final int odd_time;

	public static final int odd_updn_img;

	public static final int odd_updn_range;

	public static final int odd_volume;

	public static final int odd_volume_layout;

	public static final int odd_volume_title;

	public static final int off = 2131299986;

	public static final int off_ball = 2131299987;

	public static final int off_bg = 2131299988;

	public static final int off_layout = 2131299989;

	public static final int off_text = 2131299990;

	public static final int ok;

	public static final int okButton = 2131299992;

	public static final int on = 2131299993;

	public static final int onAttachStateChangeListener = 2131299994;

	public static final int onDateChanged = 2131299995;

	public static final int on_ball = 2131299996;

	public static final int on_bg = 2131299997;

	public static final int on_layout = 2131299998;

	public static final int on_text = 2131299999;

	/**
	 * The value 2131300000 falls in the same ordered sequence as its neighbours. Only equality
	 * comparisons are meaningful, so nothing should treat it as a boundary.
	 */
	public static final int oncabinet_funds_color = 2131300000;

	public static final int oncabinet_funds_icon = 2131300001;

	public static final int oncabinet_funds_layout = 2131300002;

	public static final int oncabinet_funds_listview;

	public static final int oncabinet_funds_title;

	public static final int oncabinet_strong_color = 2131300005;

	public static final int oncabinet_strong_gridview;

	public static final int oncabinet_strong_icon = 2131300007;

	public static final int oncabinet_strong_layout = 2131300008;

	public static final int oncabinet_strong_title;

	public static final int oncabinet_weak_color = 2131300010;

	public static final int oncabinet_weak_gridview;

	public static final int oncabinet_weak_icon = 2131300012;

	public static final int oncabinet_weak_layout = 2131300013;

	public static final int oncabinet_weak_title;

	public static final int one;

	public static final int oneMon;

	public static final int oneYear;

	public static final int one_main_one_sub;

	public static final int one_main_three_sub;

	public static final int one_main_two_sub;

	public static final int onmarket_funds_color = 2131300021;

	public static final int onmarket_funds_icon = 2131300022;

	public static final int onmarket_funds_layout = 2131300023;

	public static final int onmarket_funds_listview;

	public static final int onmarket_funds_title;

	public static final int onmarket_strong_color = 2131300026;

	public static final int onmarket_strong_gridview;

	public static final int onmarket_strong_icon = 2131300028;

	public static final int onmarket_strong_layout = 2131300029;

	public static final int onmarket_strong_title;

	public static final int onmarket_weak_color = 2131300031;

	public static final int onmarket_weak_gridview;

	public static final int onmarket_weak_icon = 2131300033;

	public static final int onmarket_weak_layout = 2131300034;

	public static final int onmarket_weak_title;

	public static final int open = 2131300036;

	public static final int openSimple = 2131300037;

	public static final int open_shape = 2131300040;

	/**
	 * optionName01 through optionName09, then optionName1, optionName10 to optionName12, and
	 * optionName2, follow string sort order. For example, optionName1 is 2131300051 while
	 * optionName2 is 2131300055. Indexing them arithmetically by suffix would pick the wrong
	 * field.
	 */
	public static final int optionName = 2131300041;

	public static final int optionName01 = 2131300042;

	public static final int optionName02 = 2131300043;

	public static final int optionName03 = 2131300044;

	public static final int optionName04 = 2131300045;

	public static final int optionName05 = 2131300046;

	public static final int optionName06 = 2131300047;

	public static final int optionName07 = 2131300048;

	public static final int optionName08 = 2131300049;

	public static final int optionName09 = 2131300050;

	public static final int optionName1 = 2131300051;

	public static final int optionName10 = 2131300052;

	public static final int optionName11 = 2131300053;

	public static final int optionName12 = 2131300054;

	public static final int optionName2 = 2131300055;

	public static final int option_content;

	public static final int option_listview;

	/**
	 * The option_t_frame fields are all blank finals. They receive their values only when the
	 * class is initialized, so a check against them in a switch must be written as an if/else
	 * chain.
	 */
	public static final int option_t_frame_call;

	public static final int option_t_frame_call_put_layout;

	public static final int option_t_frame_change_month_btn;

	public static final int option_t_frame_column_left_title;

	public static final int option_t_frame_column_main_title;

	public static final int option_t_frame_column_middle_title;

	public static final int option_t_frame_column_right_title;

	public static final int option_t_frame_dvprice;

	public static final int option_t_frame_expanablelistview;

	public static final int option_t_frame_horizental_dn_btn;

	public static final int option_t_frame_horizental_rotate_btn;

	public static final int option_t_frame_horizental_sub_title;

	public static final int option_t_frame_horizental_sub_title_main_layout;

	public static final int option_t_frame_horizental_up_btn;

	public static final int option_t_frame_put;

	public static final int option_t_frame_title_price;

	public static final int option_t_frame_title_price_val;

	public static final int option_t_frame_title_price_val_under_line;

	public static final int option_t_frame_title_time;

	public static final int option_t_frame_title_time_layout;

	public static final int option_t_frame_title_time_val;

	public static final int option_t_frame_title_time_val_under_line;

	public static final int option_t_frame_up_dn_price_val;

	public static final int option_t_frame_up_dn_price_val_under_line;

	public static final int option_t_frame_vertical_rotate_btn;

	public static final int option_t_frame_vertical_sub_title;

	public static final int option_t_frame_vertical_sub_title_main_layout;

	public static final int option_t_header_group;

	public static final int option_t_header_group2;

	public static final int options_listview;

	public static final int order_layout_title = 2131300108;

	public static final int osf_section = 2131300132;

	public static final int otherGridView;

	public static final int other_app_insidetitle;

	public static final int other_app_layout = 2131300135;

	public static final int other_app_txt = 2131300136;

	public static final int other_price_layout;

	public static final int outSide = 2131300143;

	public static final int outSideSimple = 2131300144;

	public static final int outline = 2131300145;

	public static final int outside_more_progressBar1 = 2131300146;

	public static final int outside_more_refresh = 2131300147;

	public static final int outside_more_row = 2131300148;

	public static final int outside_more_updatetime = 2131300149;

	public static final int overday_already_outitem;

	public static final int packed = 2131300153;

	public static final int pageLayout = 2131300155;

	public static final int pageNum;

	public static final int pageSelect;

	public static final int page_countA_txt = 2131300158;

	public static final int page_countB_txt = 2131300159;

	public static final int page_countC_txt = 2131300160;

	public static final int page_count_layout = 2131300161;

	public static final int page_down_btn = 2131300162;

	public static final int page_down_layout = 2131300163;

	public static final int page_indicators = 2131300164;

	public static final int page_list;

	public static final int page_up_btn = 2131300166;

	public static final int page_up_layout = 2131300167;

	public static final int paged_view = 2131300168;

	public static final int panel;

	public static final int panel_data_bar;

	public static final int panel_data_box;

	public static final int panel_setup_bar;

	public static final int parallax = 2131300173;

	public static final int param_data;

	public static final int param_index;

	public static final int parent = 2131300176;

	public static final int parentPanel = 2131300177;

	public static final int parentRelative = 2131300178;

	public static final int parent_matrix = 2131300179;

	public static final int password_toggle = 2131300180;

	public static final int patentView;

	public static final int path = 2131300184;

	public static final int pathRelative = 2131300185;

	public static final int percent;

	public static final int personal_message_cancel;

	public static final int personal_message_delete_all;

	public static final int personal_message_delete_ok;

	public static final int personal_message_edit_bar;

	public static final int personal_message_listview;

	public static final int phone_icon = 2131300193;

	public static final int phone_note_txt = 2131300194;

	public static final int phone_notelayout = 2131300195;

	public static final int phone_progress;

	public static final int picker_layout = 2131300197;

	public static final int pin = 2131300198;

	/**
	 * The pnl_ fields are blank finals apart from pnl_delete and pnl_setting_layout. Only those
	 * two may serve as switch case labels or annotation values.
	 */
	public static final int pnlTopInfoBar;

	public static final int pnl_chart;

	public static final int pnl_chart_bar_type;

	public static final int pnl_chart_ctrl;

	public static final int pnl_chart_dn;

	public static final int pnl_chart_full;

	public static final int pnl_chart_full_ctrl;

	public static final int pnl_chart_main_value;

	public static final int pnl_chart_main_value_layout;

	public static final int pnl_chart_sub1;

	public static final int pnl_chart_sub1_ctrl;

	public static final int pnl_chart_sub1_value;

	public static final int pnl_chart_sub2;

	public static final int pnl_chart_sub2_ctrl;

	public static final int pnl_chart_sub2_value;

	public static final int pnl_chart_sub3;

	public static final int pnl_chart_sub3_ctrl;

	public static final int pnl_chart_sub3_value;

	public static final int pnl_chart_up;

	public static final int pnl_data_bar_close;

	public static final int pnl_data_bar_hide;

	public static final int pnl_date_type;

	public static final int pnl_date_type_text;

	public static final int pnl_delete = 2131300222;

	public static final int pnl_error;

	public static final int pnl_ftype;

	public static final int pnl_ftype_text;

	public static final int pnl_header;

	public static final int pnl_header_button;

	public static final int pnl_inquiry;

	public static final int pnl_inquiry_findprice;

	public static final int pnl_layer;

	public static final int pnl_layer_list;

	public static final int pnl_layer_preferred;

	public static final int pnl_layout;

	public static final int pnl_name2;

	public static final int pnl_param;

	public static final int pnl_param_head;

	public static final int pnl_param_scroll;

	public static final int pnl_param_value;

	public static final int pnl_params;

	public static final int pnl_point;

	public static final int pnl_point_text;

	public static final int pnl_popup_content;

	public static final int pnl_popup_content_full;

	public static final int pnl_popup_window;

	public static final int pnl_refresh;

	public static final int pnl_revert;

	public static final int pnl_rotate;

	public static final int pnl_setting_layout = 2131300248;

	public static final int pnl_setup;

	public static final int pnl_setup_setting;

	public static final int pnl_space;

	public static final int pnl_stock;

	public static final int pnl_time;

	public static final int pnl_time_scale;

	public static final int pnl_time_scale_ctrl;

	public static final int pnl_top;

	public static final int pnl_zoom;

	public static final int point_event_layout;

	public static final int popupView;

	public static final int popup_listview;

	public static final int popup_listview_item = 2131300261;

	public static final int popup_listview_txt;

	public static final int popupwindow_productname = 2131300264;

	public static final int position = 2131300265;

	public static final int positiveButton = 2131300266;

	public static final int postLayout = 2131300267;

	public static final int post_layout = 2131300268;

	public static final int pre_content_page;

	public static final int pressureLinePrice;

	public static final int pressureLineTitle;

	public static final int pressureLineVolume;

	public static final int previous;

	public static final int prgPercent = 2131300275;

	public static final int price;

	/**
	 * price01 to price12 occupy consecutive values from 2131300277 to 2131300288. Code that steps
	 * through them by adding an offset to price01 depends on this exact run staying contiguous.
	 */
	public static final int price01 = 2131300277;

	public static final int price02 = 2131300278;

	public static final int price03 = 2131300279;

	public static final int price04 = 2131300280;

	public static final int price05 = 2131300281;

	public static final int price06 = 2131300282;

	public static final int price07 = 2131300283;

	public static final int price08 = 2131300284;

	public static final int price09 = 2131300285;

	public static final int price10 = 2131300286;

	public static final int price11 = 2131300287;

	public static final int price12 = 2131300288;

	public static final int priceDiff = 2131300289;

	public static final int priceType;

	public static final int priceTypeTitle;

	/**
	 * price_arrow01 to price_arrow12 run from 2131300293 to 2131300304, one greater than the
	 * matching price field plus 16. For example, price05 is 2131300281 and price_arrow05 is
	 * 2131300297. Code that pairs the two families should look up each field by name, not by
	 * offset.
	 */
	public static final int price_arrow = 2131300292;

	public static final int price_arrow01 = 2131300293;

	public static final int price_arrow02 = 2131300294;

	public static final int price_arrow03 = 2131300295;

	public static final int price_arrow04 = 2131300296;

	public static final int price_arrow05 = 2131300297;

	public static final int price_arrow06 = 2131300298;

	public static final int price_arrow07 = 2131300299;

	public static final int price_arrow08 = 2131300300;

	public static final int price_arrow09 = 2131300301;

	public static final int price_arrow10 = 2131300302;

	public static final int price_arrow11 = 2131300303;

	public static final int price_arrow12 = 2131300304;

	public static final int price_change = 2131300305;

	public static final int price_change01 = 2131300306;

	public static final int price_change02 = 2131300307;

	public static final int price_change03 = 2131300308;

	public static final int price_change04 = 2131300309;

	public static final int price_change05 = 2131300310;

	public static final int price_change06 = 2131300311;

	public static final int price_change07 = 2131300312;

	public static final int price_change08 = 2131300313;

	public static final int price_change09 = 2131300314;

	public static final int price_change10 = 2131300315;

	public static final int price_change11 = 2131300316;

	public static final int price_change12 = 2131300317;

	/**
	 * Rows 01 to 03 carry a bare price_change_lineNN entry in addition to their _01 to _03
	 * entries, while rows 04 to 12 carry only the suffixed entries. A loop over all twelve rows
	 * must therefore not expect a bare entry beyond row 03.
	 */
	public static final int price_change_line01 = 2131300318;

	public static final int price_change_line01_01 = 2131300319;

	public static final int price_change_line01_02 = 2131300320;

	public static final int price_change_line01_03 = 2131300321;

	public static final int price_change_line02 = 2131300322;

	public static final int price_change_line02_01 = 2131300323;

	public static final int price_change_line02_02 = 2131300324;

	public static final int price_change_line02_03 = 2131300325;

	public static final int price_change_line03 = 2131300326;

	public static final int price_change_line03_01 = 2131300327;

	public static final int price_change_line03_02 = 2131300328;

	public static final int price_change_line03_03 = 2131300329;

	public static final int price_change_line04_01 = 2131300330;

	public static final int price_change_line04_02 = 2131300331;

	public static final int price_change_line04_03 = 2131300332;

	public static final int price_change_line05_01 = 2131300333;

	public static final int price_change_line05_02 = 2131300334;

	public static final int price_change_line05_03 = 2131300335;

	public static final int price_change_line06_01 = 2131300336;

	public static final int price_change_line06_02 = 2131300337;

	public static final int price_change_line06_03 = 2131300338;

	public static final int price_change_line07_01 = 2131300339;

	public static final int price_change_line07_02 = 2131300340;

	public static final int price_change_line07_03 = 2131300341;

	public static final int price_change_line08_01 = 2131300342;

	public static final int price_change_line08_02 = 2131300343;

	public static final int price_change_line08_03 = 2131300344;

	public static final int price_change_line09_01 = 2131300345;

	public static final int price_change_line09_02 = 2131300346;

	public static final int price_change_line09_03 = 2131300347;

	public static final int price_change_line10_01 = 2131300348;

	public static final int price_change_line10_02 = 2131300349;

	public static final int price_change_line10_03 = 2131300350;

	public static final int price_change_line11_01 = 2131300351;

	public static final int price_change_line11_02 = 2131300352;

	public static final int price_change_line11_03 = 2131300353;

	public static final int price_change_line12_01 = 2131300354;

	public static final int price_change_line12_02 = 2131300355;

	public static final int price_change_line12_03 = 2131300356;

	/**
	 * price_change_line_01 to price_change_line_03 sort after the numbered rows because an
	 * underscore follows the digits in string order. They are separate ids from
	 * price_change_line01_01 and its siblings.
	 */
	public static final int price_change_line_01 = 2131300357;

	public static final int price_change_line_02 = 2131300358;

	public static final int price_change_line_03 = 2131300359;

	/**
	 * price_change_percent01 to price_change_percent12 run from 2131300361 to 2131300372, each
	 * exactly 55 above the matching price_change field. For example, price_change01 is 2131300306
	 * and price_change_percent01 is 2131300361.
	 */
	public static final int price_change_percent = 2131300360;

	public static final int price_change_percent01 = 2131300361;

	public static final int price_change_percent02 = 2131300362;

	public static final int price_change_percent03 = 2131300363;

	public static final int price_change_percent04 = 2131300364;

	public static final int price_change_percent05 = 2131300365;

	public static final int price_change_percent06 = 2131300366;

	public static final int price_change_percent07 = 2131300367;

	public static final int price_change_percent08 = 2131300368;

	public static final int price_change_percent09 = 2131300369;

	public static final int price_change_percent10 = 2131300370;

	public static final int price_change_percent11 = 2131300371;

	public static final int price_change_percent12 = 2131300372;

	public static final int price_divide = 2131300373;

	public static final int price_edittext = 2131300374;

	/**
	 * The last three fields are blank finals, so their values exist only after this class is
	 * initialized.
	 */
	public static final int price_expandlist;

	public static final int price_listview;

	public static final int price_percent;

}
