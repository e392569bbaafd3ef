package com.drateto.function;

/**
 * Static integer constants that identify view resources, covering price, product,
 * progress, quote, region, right-tab, search, section, stock and other screen elements.
 */
public final class ViewIds {
	/**
	 * Ids with a literal value rise with alphabetical order of the name but leave gaps, so two ids
	 * are never related by a fixed offset unless their literals show it. Compare ids only for
	 * equality and never do arithmetic on them in general.
	 */
	public final static int price_refreshline;
	public final static int price_screen_insidetitle;
	/**
	 * price_screen_layout (2131300380) and price_update_layout (2131300383) are 3 apart, so code
	 * stepping from one to the other by 1 would land on an id that is not one of these two.
	 */
	public final static int price_screen_layout=2131300380;
	public final static int price_title;
	public final static int price_update_insidetitle;
	public final static int price_update_layout=2131300383;
	/**
	 * The product_* literals run 2131300385 through 2131300392 without a gap, from product_deal to
	 * product_sinmple. Keep the name product_sinmple as written, because layouts and lookups match
	 * it exactly.
	 */
	public final static int product_deal=2131300385;
	public final static int product_edittext=2131300386;
	public final static int product_information_layout=2131300387;
	public final static int product_name=2131300388;
	public final static int product_range=2131300389;
	public final static int product_search=2131300390;
	public final static int product_show=2131300391;
	public final static int product_sinmple=2131300392;
	public final static int product_status_img;
	public final static int product_title;
	public final static int product_updown=2131300395;
	public final static int profit_rate_layout;
	public final static int progress;
	public final static int progress1;
	/**
	 * progressBar1 (2131300401) and progressDialog (2131300403) differ in case only from
	 * progress_bar and progressbar, so each spelling is its own id and they cannot be swapped for
	 * one another.
	 */
	public final static int progressBar1=2131300401;
	public final static int progressBarLayout;
	public final static int progressDialog=2131300403;
	public final static int progressTitle;
	public final static int progress_bar;
	public final static int progress_bar_layout;
	public final static int progress_circular=2131300407;
	public final static int progress_horizontal=2131300409;
	public final static int progressbar;
	public final static int provider=2131300413;
	public final static int provider_name=2131300414;
	public final static int psc_extend_ip;
	public final static int psc_extend_ip_port;
	public final static int psc_extend_ip_section;
	public final static int psc_extend_ip_text;
	public final static int pull_to_refresh_head=2131300419;
	public final static int push_close_imageicon=2131300420;
	public final static int push_imageicon=2131300421;
	public final static int pw=2131300422;
	public final static int pw_label=2131300423;
	public final static int quarter_item;
	public final static int quarter_layout;
	public final static int query_bt;
	public final static int question_report_icon=2131300429;
	public final static int question_report_layout=2131300430;
	public final static int question_report_txt=2131300431;
	public final static int quoteLayout;
	public final static int quotePrice;
	public final static int quotePrice_under_line;
	public final static int quoteV3Item;
	public final static int quote_item_view_page=2131300436;
	public final static int quote_price_left_panel;
	public final static int quote_price_simple_detail_price_view;
	public final static int quote_price_simple_five_price_view;
	public final static int quotes_center_frame=2131300440;
	public final static int quotes_edit_column_choose;
	public final static int quotes_edit_column_group;
	public final static int quotes_edit_column_notice;
	public final static int quotes_edit_column_product;
	public final static int quotes_edit_column_sort;
	public final static int quotes_edit_column_voice;
	public final static int quotes_edit_name_layout=2131300447;
	public final static int quotes_edit_title;
	public final static int quotes_up_frame=2131300449;
	/**
	 * The names radiio_group and radio are separate members with values 2131300450 and 2131300451.
	 * Keep the spelling radiio_group as it stands.
	 */
	public final static int radiio_group=2131300450;
	public final static int radio=2131300451;
	public final static int radio_group_range;
	public final static int radio_main_chart;
	/**
	 * The two kdj selectors are adjacent, 2131300454 and 2131300455, and rgp_param_value_kdj
	 * (2131300567) is far from them. Do not derive one from another.
	 */
	public final static int radio_param_select_kdj1=2131300454;
	public final static int radio_param_select_kdj2=2131300455;
	public final static int radio_sub_chart;
	public final static int range;
	public final static int rangeSimple=2131300463;
	public final static int rate_item;
	public final static int rate_title;
	public final static int rating_bar_a;
	public final static int rating_bar_b;
	public final static int rating_bar_c;
	public final static int ratio;
	public final static int read_icon=2131300486;
	public final static int realize_viewpager=2131300487;
	public final static int really_want_to_exitapp=2131300488;
	public final static int realtabcontent;
	public final static int reckon=2131300490;
	public final static int recommand_share_icon=2131300491;
	public final static int recommand_share_layout=2131300492;
	public final static int recommand_share_txt=2131300493;
	public final static int recommendNote=2131300494;
	public final static int record_content;
	public final static int record_function=2131300496;
	public final static int record_function_content=2131300497;
	public final static int record_listview;
	public final static int record_title;
	public final static int recovery_default_btn;
	public final static int rectangles=2131300501;
	public final static int recyclerView;
	public final static int recycler_view;
	public final static int recyclerview;
	public final static int refresh;
	public final static int refresh_five;
	public final static int refresh_image=2131300508;
	public final static int refresh_layout=2131300509;
	public final static int refresh_layout_all;
	public final static int refresh_norefresh;
	public final static int refresh_ten;
	public final static int refresh_thirty;
	public final static int refresh_title=2131300514;
	public final static int refresh_twenty;
	public final static int refreshable_view=2131300516;
	public final static int region_1_drag_grid;
	/**
	 * Each region N has item_layout and title ids one apart, for example 2131300518 and 2131300519
	 * for region 1. The step from one region to the next is 3 (2131300518, 2131300521, 2131300524,
	 * 2131300527), so an index of 0 to 3 maps to region_1_item_layout plus 3 times the index only
	 * while all four literals stay as shown.
	 */
	public final static int region_1_item_layout=2131300518;
	public final static int region_1_title=2131300519;
	public final static int region_2_drag_grid;
	public final static int region_2_item_layout=2131300521;
	public final static int region_2_title=2131300522;
	public final static int region_3_drag_grid;
	public final static int region_3_item_layout=2131300524;
	public final static int region_3_title=2131300525;
	public final static int region_4_drag_grid;
	public final static int region_4_item_layout=2131300527;
	public final static int region_4_title=2131300528;
	public final static int relative_layout=2131300533;
	public final static int relative_title;
	public final static int releative_discuss=2131300536;
	public final static int releative_post=2131300537;
	public final static int releative_sort=2131300538;
	public final static int releative_trans_page=2131300539;
	public final static int rename_group_hintone;
	public final static int rename_group_hinttwo;
	public final static int renewable_table_layout001=2131300544;
	public final static int report_author_img=2131300545;
	public final static int report_author_name=2131300546;
	public final static int report_laud=2131300547;
	public final static int report_reply=2131300548;
	public final static int reserve_item;
	public final static int resetMobile;
	public final static int reverseSawtooth=2131300553;
	public final static int rewardLayout;
	public final static int rgp_param_value;
	public final static int rgp_param_value_kdj=2131300567;
	public final static int rgroup1;
	public final static int rgroup2;
	public final static int rgroup3;
	public final static int rgroup4;
	public final static int right;
	public final static int rightPage;
	public final static int right_bottom_main_layout=2131300576;
	public final static int right_bt;
	public final static int right_button;
	public final static int right_content;
	public final static int right_data;
	public final static int right_data2;
	public final static int right_data_relativy;
	public final static int right_data_textview;
	public final static int right_diagram;
	public final static int right_diagram_layout;
	public final static int right_divide_line;
	public final static int right_down;
	public final static int right_edit_delete_button;
	public final static int right_head;
	public final static int right_icon=2131300590;
	public final static int right_layout=2131300591;
	public final static int right_listview=2131300592;
	public final static int right_listview_down;
	public final static int right_listview_up;
	public final static int right_name;
	public final static int right_name_title=2131300596;
	public final static int right_range;
	public final static int right_range_title=2131300598;
	public final static int right_root;
	public final static int right_side=2131300600;
	public final static int right_status_layout=2131300601;
	public final static int right_tab_layout;
	public final static int right_tab_main_layout;
	/**
	 * The right_tab *_down literals step by 3 in the order one_twenty, sixty, twenty, two_fourty
	 * (2131300604, 2131300607, 2131300610, 2131300613). That order is alphabetical, not numeric,
	 * so a tab for 20 does not sort before one for 60 by id.
	 */
	public final static int right_tab_one_twenty_down=2131300604;
	public final static int right_tab_one_twenty_layout;
	public final static int right_tab_one_twenty_up;
	public final static int right_tab_sixty_down=2131300607;
	public final static int right_tab_sixty_layout;
	public final static int right_tab_sixty_up;
	public final static int right_tab_twenty_down=2131300610;
	public final static int right_tab_twenty_layout;
	public final static int right_tab_twenty_up;
	public final static int right_tab_two_fourty_down=2131300613;
	public final static int right_tab_two_fourty_layout;
	public final static int right_tab_two_fourty_up;
	public final static int right_three;
	public final static int right_title_layout;
	public final static int right_title_layout_data;
	public final static int right_title_name;
	public final static int right_title_percent;
	public final static int right_two;
	public final static int right_up;
	public final static int rl_subscribe=2131300624;
	public final static int root_data;
	public final static int root_land;
	public final static int root_layout;
	public final static int root_menu_common=2131300630;
	public final static int root_port;
	public final static int root_tab;
	public final static int root_title;
	public final static int root_video;
	public final static int rounded=2131300638;
	public final static int row1;
	public final static int row1_company_txt;
	public final static int row1_image;
	public final static int row1_line;
	public final static int row1_select;
	public final static int row1_title_txt;
	public final static int row2;
	public final static int row2_fondation_txt;
	public final static int row2_image;
	public final static int row2_line;
	public final static int row2_select;
	public final static int row2_title_txt;
	public final static int row3;
	public final static int row3_edittext;
	public final static int row3_line;
	public final static int row3_title_txt;
	public final static int row4;
	public final static int row4_edittext;
	public final static int row4_line;
	public final static int row4_money_type_txt;
	public final static int row4_title_txt;
	public final static int row5;
	public final static int row5_line;
	public final static int row5_title_txt;
	public final static int row6;
	public final static int row6_edittext;
	public final static int row6_title_txt;
	/**
	 * row_index_key sits in the same id space as the view ids. Used as a tag key, it should only
	 * be compared with row_index_key itself.
	 */
	public final static int row_index_key=2131300666;
	public final static int row_layout;
	public final static int row_refresh;
	public final static int rt_layout;
	public final static int rule_authorize_button=2131300670;
	public final static int rule_authorize_content_layout=2131300671;
	public final static int rule_authorize_listview=2131300672;
	public final static int rule_authorize_title=2131300673;
	public final static int sample_content1;
	public final static int sample_content2;
	public final static int sample_content3;
	public final static int sample_title;
	public final static int san_hu_up_dn_stock=2131300685;
	public final static int save_non_transition_alpha=2131300687;
	public final static int save_overlay_view=2131300689;
	public final static int sawtooth=2131300690;
	public final static int scale=2131300692;
	public final static int screen=2131300693;
	public final static int screen_lightlayout=2131300694;
	public final static int scroll=2131300696;
	public final static int scrollContent=2131300697;
	public final static int scrollIndicatorDown=2131300698;
	public final static int scrollIndicatorUp=2131300699;
	public final static int scrollView;
	public final static int scrollView1;
	public final static int scrollView2=2131300702;
	public final static int scroll_bar_img=2131300705;
	public final static int scroll_view;
	public final static int scroll_view_root;
	public final static int scrollable=2131300710;
	public final static int scroller=2131300711;
	public final static int scrollview_bar_layout=2131300712;
	public final static int scrollview_layout=2131300713;
	public final static int scroollContainter=2131300714;
	public final static int scs_tv_header;
	public final static int scs_tv_item_icon;
	public final static int scs_tv_item_name;
	public final static int sdz_quote_price=2131300720;
	public final static int search;
	public final static int searchLayout;
	public final static int search_badge=2131300726;
	public final static int search_bar=2131300727;
	public final static int search_btn;
	public final static int search_button;
	public final static int search_cancel=2131300731;
	public final static int search_close_btn;
	public final static int search_content=2131300733;
	public final static int search_contentv3;
	public final static int search_divide_under_line;
	public final static int search_edit=2131300737;
	public final static int search_edit_frame;
	public final static int search_edit_text=2131300739;
	public final static int search_edittext;
	public final static int search_func_btn;
	public final static int search_function=2131300742;
	public final static int search_function_content=2131300743;
	public final static int search_function_header;
	public final static int search_go_btn=2131300745;
	public final static int search_guba_author=2131300746;
	public final static int search_guba_bar=2131300747;
	public final static int search_guba_content=2131300748;
	public final static int search_horizontalScrollView1;
	public final static int search_icon;
	public final static int search_image=2131300751;
	public final static int search_layout;
	public final static int search_layout_2;
	public final static int search_list;
	public final static int search_listview;
	public final static int search_mag_icon;
	public final static int search_plate=2131300757;
	public final static int search_result_linearlayout;
	public final static int search_result_listview;
	public final static int search_scrollview_layout=2131300760;
	public final static int search_src_text;
	public final static int search_tab_layout=2131300762;
	public final static int search_text;
	public final static int search_title=2131300764;
	public final static int search_type_etf;
	public final static int search_type_feature_change;
	public final static int search_type_feature_stock;
	public final static int search_type_feature_value;
	public final static int search_type_opt_change;
	public final static int search_type_opt_etf;
	public final static int search_type_opt_stock;
	public final static int search_type_opt_value;
	public final static int search_voice_btn=2131300773;
	public final static int season_content_title1;
	public final static int season_content_title2;
	public final static int season_content_title3;
	public final static int season_content_title4;
	public final static int season_content_title5;
	public final static int season_content_title6;
	public final static int season_content_title7;
	public final static int season_content_title7_layout;
	public final static int season_content_title_layout;
	public final static int season_title;
	public final static int season_title_layout;
	public final static int sec_layout=2131300785;
	public final static int sec_layout_author=2131300786;
	public final static int second_bottom_stocklayout=2131300787;
	public final static int second_cell_toolbar=2131300788;
	public final static int second_layout=2131300789;
	public final static int second_title;
	public final static int second_top_layout;
	public final static int section_cn;
	public final static int section_cn_delay;
	public final static int section_hk;
	public final static int section_hk_delay;
	public final static int section_ipb;
	public final static int section_osf;
	public final static int section_tp;
	public final static int section_us;
	public final static int section_us_delay;
	public final static int section_webview_url=2131300801;
	public final static int section_ws;
	public final static int selectImg;
	public final static int selectLayout;
	public final static int select_button=2131300815;
	public final static int select_dialog_listview=2131300816;
	public final static int select_title;
	public final static int selected=2131300818;
	public final static int self_choose_content;
	public final static int self_choose_each_title;
	public final static int self_group_gridview;
	public final static int self_group_listview;
	public final static int self_price_txt;
	public final static int self_range_txt;
	public final static int self_updn_txt;
	public final static int sell;
	public final static int sellAdv=2131300827;
	public final static int sellPrice;
	public final static int sellSimple=2131300829;
	public final static int sellTitle;
	public final static int sellTotal;
	public final static int sell_btn;
	public final static int sell_content;
	public final static int sell_count_layout=2131300834;
	public final static int send;
	public final static int sendConfirmCode;
	public final static int setting_click_function=2131300839;
	public final static int setting_color=2131300840;
	public final static int setting_color_list=2131300841;
	public final static int setting_data=2131300842;
	public final static int setting_data_expandlist=2131300843;
	public final static int setting_data_list=2131300844;
	public final static int setting_header_name;
	public final static int setting_insidetitle;
	public final static int setting_sync_layout=2131300847;
	public final static int setting_sync_update=2131300848;
	public final static int setting_title_text=2131300849;
	public final static int seven;
	public final static int shape;
	public final static int share_icon=2131300853;
	public final static int share_view_icon=2131300854;
	public final static int short_cut_edit_popup_colse;
	public final static int short_cut_edit_popup_title;
	public final static int short_cut_line=2131300857;
	public final static int short_cut_title;
	public final static int short_cut_title_edit=2131300859;
	public final static int short_cut_title_text=2131300860;
	public final static int shortcut=2131300861;
	public final static int show_all_product_listView=2131300868;
	public final static int show_product_name=2131300869;
	public final static int simpel_table_layout=2131300870;
	public final static int simplePrice=2131300871;
	public final static int simplePriceText=2131300872;
	public final static int simpleUpdnPrice=2131300873;
	public final static int simpleVolume=2131300874;
	public final static int sin=2131300875;
	public final static int singleName=2131300876;
	public final static int singleVolumeLayout;
	public final static int six;
	public final static int sixMon;
	public final static int skip_button=2131300881;
	public final static int slide=2131300882;
	public final static int slidingDownTabLayout;
	public final static int slidingDownTabLine;
	public final static int slidingTabLayout=2131300886;
	public final static int slidingTitle;
	public final static int slidingUpTabLayout;
	public final static int slidingUpTabLine;
	public final static int smallLabel=2131300891;
	public final static int small_before_match_icon;
	public final static int small_img_updn;
	public final static int small_odd_content_layout;
	public final static int small_odd_deal;
	public final static int small_range;
	public final static int small_time;
	public final static int small_up_dn;
	public final static int smart_choose_stock_area_1;
	public final static int smart_choose_stock_area_2;
	public final static int smart_choose_stock_image_1;
	public final static int smart_choose_stock_image_2;
	public final static int smart_choose_stock_text_1;
	public final static int smart_choose_stock_text_2;
	public final static int smart_content_bottom_layout;
	public final static int smart_content_scrollview;
	public final static int smart_crossday_bar_layout;
	public final static int smart_crossday_bottom_layout;
	public final static int smart_custom_fram_layout;
	public final static int smart_detail_listview;
	public final static int smart_indexflag_fram_layout;
	public final static int smart_range_status_icon;
	public final static int smart_stock_countshow_layout=2131300913;
	public final static int smart_update_date;
	public final static int smart_update_time;
	public final static int smartchoose_viewpager;
	public final static int snackbar_action=2131300917;
	public final static int snackbar_text=2131300918;
	public final static int snapshot;
	/**
	 * sort (2131300944) and spacer (2131300956) are 12 apart, and spline jumps to 2131301128. That
	 * shows the sequence is not dense, which is another reason not to rely on neighbouring values.
	 */
	public final static int sort=2131300944;
	public final static int space_down;
	public final static int space_layout;
	public final static int space_up;
	public final static int spacer=2131300956;
	public final static int speak_now;
	public final static int spinner;
	public final static int spinner1;
	public final static int spinnerLayout;
	public final static int spinner_item_text;
	public final static int spinner_webview_url;
	/**
	 * spline, split_action_bar, spread and spread_inside are consecutive from 2131301128 to
	 * 2131301130, with spread_inside at 2131301134. Entries between them without a literal take no
	 * part in that run.
	 */
	public final static int spline=2131301128;
	public final static int split_action_bar=2131301129;
	public final static int spread=2131301130;
	public final static int spread_btn_layout;
	public final static int spread_content;
	public final static int spread_deal;
	public final static int spread_inside=2131301134;
	public final static int spread_select_icon;
	public final static int spread_title;
	/**
	 * src_atop, src_in and src_over are consecutive (2131301138 to 2131301140) and sit next to
	 * square and srg_frequency, so their order follows their names and not any blending order.
	 */
	public final static int square=2131301137;
	public final static int src_atop=2131301138;
	public final static int src_in=2131301139;
	public final static int src_over=2131301140;
	public final static int srg_frequency=2131301141;
	public final static int srg_layer_chart;
	public final static int srg_layer_group;
	public final static int srg_layer_type;
	public final static int srg_param_chart;
	public final static int srg_param_chart_main;
	public final static int srg_param_chart_sub;
	public final static int stage3_common_item;
	public final static int stage3_share_button;
	public final static int stage3_webview;
	public final static int stage3_webview_left_button;
	public final static int stage3_webview_right_button;
	public final static int stage3_zoom_button;
	public final static int standard=2131301155;
	/**
	 * start and start1 through start5 run without a gap from 2131301156 to 2131301161, so start1 +
	 * (n - 1) gives startN for n from 1 to 5. For example, n = 3 gives 2131301159, which is
	 * start3.
	 */
	public final static int start=2131301156;
	public final static int start1=2131301157;
	public final static int start2=2131301158;
	public final static int start3=2131301159;
	public final static int start4=2131301160;
	public final static int start5=2131301161;
	public final static int startDay;
	/**
	 * startDaySimple (2131301164) is 3 past start5, and startHorizontal and startVertical follow
	 * at 2131301166 and 2131301167. Any loop over start1 to start5 must stop at n = 5.
	 */
	public final static int startDaySimple=2131301164;
	public final static int startDayTitle;
	public final static int startHorizontal=2131301166;
	public final static int startVertical=2131301167;
	public final static int staticLayout=2131301168;
	public final static int staticPostLayout=2131301169;
	public final static int statistics_layout;
	public final static int status_bar_latest_event_content=2131301171;
	public final static int status_count;
	public final static int status_expand_list=2131301173;
	public final static int status_text;
	public final static int status_view_title=2131301175;
	public final static int stick_bar_layout;
	public final static int stk_code_tv=2131301177;
	public final static int stk_data;
	public final static int stk_description_tv=2131301179;
	public final static int stk_name;
	public final static int stk_name_layout;
	public final static int stk_name_tv=2131301182;
	public final static int stkgroup_info=2131301183;
	/**
	 * stkgroup_row01 to stkgroup_row12 are consecutive (2131301185 to 2131301196), so row k is
	 * stkgroup_row01 + (k - 1) for k from 1 to 12. For example, k = 12 gives 2131301196.
	 * stkgroup_row (2131301184) lies just below row01 and must not be counted as row 0 by a loop
	 * that starts at row01.
	 */
	public final static int stkgroup_row=2131301184;
	public final static int stkgroup_row01=2131301185;
	public final static int stkgroup_row02=2131301186;
	public final static int stkgroup_row03=2131301187;
	public final static int stkgroup_row04=2131301188;
	public final static int stkgroup_row05=2131301189;
	public final static int stkgroup_row06=2131301190;
	public final static int stkgroup_row07=2131301191;
	public final static int stkgroup_row08=2131301192;
	public final static int stkgroup_row09=2131301193;
	public final static int stkgroup_row10=2131301194;
	public final static int stkgroup_row11=2131301195;
	public final static int stkgroup_row12=2131301196;
	/**
	 * stkgroup_updatetime (2131301197) directly follows row12. An index of 13 from the formula
	 * above would therefore hit this id instead of a row.
	 */
	public final static int stkgroup_updatetime=2131301197;
	public final static int stkgrouplistview=2131301198;
	public final static int stkgrouplistviewlayout=2131301199;
	public final static int stock;
	public final static int stock_card_view;
	public final static int stock_code=2131301205;
	public final static int stock_column_three=2131301206;
	public final static int stock_content;
	public final static int stock_count_title;
	public final static int stock_data_layout=2131301209;
	public final static int stock_detail_frame_bottom;
	/**
	 * stock_detail_frame_bottom_1 to _5 run from 2131301211 to 2131301215, so slot i from 1 to 5
	 * is 2131301210 + i. stock_detail_frame_bottom without a suffix is a separate member and is
	 * not slot 0 in that arithmetic.
	 */
	public final static int stock_detail_frame_bottom_1=2131301211;
	public final static int stock_detail_frame_bottom_2=2131301212;
	public final static int stock_detail_frame_bottom_3=2131301213;
	public final static int stock_detail_frame_bottom_4=2131301214;
	public final static int stock_detail_frame_bottom_5=2131301215;
	public final static int stock_detail_frame_id_time;
	public final static int stock_detail_frame_tab;
	public final static int stock_detail_frame_text_stock_id;
	public final static int stock_detail_frame_text_stock_time;
	public final static int stock_detail_frame_view_page;
	public final static int stock_detail_frame_view_top;
	public final static int stock_detail_hint_button;
	public final static int stock_detail_name_code;
	public final static int stock_detail_name_code_menu;
	public final static int stock_detail_name_code_root;
	public final static int stock_detail_setting_button;
}
