package com.drateto.function;

/*
 * View identifier constants used by screens in the app.
 */
public final class ViewIds {
    /**
     * Blank final: its value is fixed once during class initialization and cannot change
     * afterwards. Code that reads it through ViewIds gets whatever id was assigned at that point.
     */
    public static final int deal_count;
    public static final int deal_price;
    public static final int deal_count_title;
    public static final int deal_price_title;
    public static final int deal_price_line;
    public static final int dealer_title;
    public static final int deal_extend_notift_checkbox_layout;
    public static final int extend_notift_checkbox_layout;
    public static final int deal_extend_notift_checkbox_title;

    public static final int deal_notify_off;
    public static final int deal_notify_on;

    public static final int extend_notify_off;
    public static final int extend_notify_on;

    public static final int deal_music_checkbox;
    public static final int deal_vibrate_checkbox;

    public static final int edit;
    public static final int delete;
    /**
     * Copies the matching R.id entry. If the id is renamed or removed in a layout, this line stops
     * compiling, so the constant and the layout must be changed together.
     */
    public static final int gridView = R.id.gridView;
    public static final int hint;


    public static final int delete_layout;
    public static final int delete_trash_icon;
    public static final int diagram_layout;

    public static final int detail_value;
    public static final int detail_title;

    public static final int dot_layout;

    public static final int down;
    public static final int empty;
    public static final int expand;
    public static final int four;
    public static final int empty_layout;
    public static final int frame_frequency;


    public static final int frequency_minute_1;
    public static final int frequency_minute_5;
    public static final int frequency_minute_15;
    public static final int frequency_minute_30;
    public static final int frequency_minute_60;
    public static final int frequency_day;
    public static final int frequency_week;
    public static final int frequency_month;

    public static final int featured_condition_group;
    public static final int featured_condition_confirm;


    public static final int delete_total;
    public static final int difference;
    public static final int error_text;

    public static final int diagram;
    public static final int divide_line;
    public static final int eight;
    public static final int editText;
    /**
     * Same rule as the other R.id copies: the field name matches the id name, so a search for
     * either one finds both.
     */
    public static final int end= R.id.end;

    public static final int edit_birthday= R.id.edit_birthday;
    public static final int edit_group_rightbtn;
    public static final int edit_remind_talk_me= R.id.edit_remind_talk_me;
    public static final int editlist= R.id.editlist;
    public static final int edt_param_value;
    public static final int error_layout;
    public static final int exit_text= R.id.exit_text;

    public static final int five;
    public static final int flap= R.id.flap;


    public static final int fragment;

    public static final int frequencySelect;
    public static final int frequencySelectLayout;
    public static final int frequencySelectInnerLayout;
    public static final int frequencySelectStage2;
    public static final int frequencySelectLayoutStage2;
    public static final int frequencySelectStage3;
    public static final int frequencySelectLayoutStage3;
    public static final int guideline;
    public static final int guideline1;
    public static final int head;
    public static final int image01;
    public static final int imageViewMiddle;
    public static final int img_layer_select;
    public static final int img_frequency_select;
    public static final int img_line_closebar;
    public static final int fourth_title;

    public static final int func_bar= R.id.func_bar;
    public static final int function_layout= R.id.function_layout;
    public static final int function_no_support;
    public static final int group_title;
    public static final int header_textview= R.id.header_textview;
    public static final int headerName;
    public static final int home= R.id.home;
    public static final int horizontal=R.id.horizontal;
    public static final int icon;
    public static final int imgAdd= R.id.imgAdd;
    public static final int imgAlert;
    public static final int imgUpDn;
    public static final int img_alert;
    public static final int imgAddCustom;

    public static final int imgAlert_layout;

    public static final int group1;
    public static final int icon_layout=R.id.icon_layout;
    public static final int icon_b_layout;
    public static final int icon_c_layout;
    public static final int icon_d_layout;
    public static final int icon_search;

    public static final int icon_select;

    public static final int icon_diagram_list_switch;

    public static final int icon_diagram_switch;

    public static final int drawer;

    public static final int drawImg;
    public static final int drawTitle;

    public static final int first_top_stocklayout=R.id.first_top_stocklayout;

    public static final int home_news1;
    public static final int home_news2;

    public static final int delete_alarm_imgview;
    public static final int delete_all;
    public static final int deletecontent_number_imgview;
    public static final int delimg_layout=R.id.delimg_layout;
    public static final int  diagram_nc;
    public static final int divide_under_line= R.id.divide_under_line;
    public static final int edit_question= R.id.edit_question;
    public static final int edit_answer= R.id.edit_answer;
    public static final int f10_list;
    public static final int fo_item_title_text_right_3 =R.id.fo_item_title_text_right_3;
    /**
     * The space in "R. id" is legal Java and resolves to the same R.id member as the lines around
     * it.
     */
    public static final int fo_item_title_text_center_3 =R. id.fo_item_title_text_center_3;
    public static final int fo_item_title_text_left_3=R.id.fo_item_title_text_left_3;


    public static final int img_author=R.id.img_author;
    public static final int guba_column_layout= R.id.guba_column_layout;
    public static final int guba_content_title= R.id.guba_content_title;
    public static final int guide_layout;
    public static final int guide_tv;
    public static final int horn_img= R.id.horn_img;
    public static final int hot_stock_header= R.id.hot_stock_header;
    public static final int img_change= R.id.img_change;
    public static final int img_close;
    public static final int img_chg_page= R.id.img_chg_page;
    public static final int img_collect= R.id.img_collect;

    public static final int homepage_today_trend;
    public static final int homepage_point_event;
    public static final int homepage_bargaining_chip;
    public static final int empty_custom_txtone;

    public static final int edge_news_root= R.id.edge_news_root;
    public static final int edge_news_panel_root= R.id.edge_news_panel_root;
    public static final int edge_news_panel_refresh_zone= R.id.edge_news_panel_refresh_zone;
    public static final int edge_news_panel_refresh= R.id.edge_news_panel_refresh;
    public static final int edge_news_panel_progressbar= R.id.edge_news_panel_progressbar;
    public static final int edge_news_title_2= R.id.edge_news_title_2;
    public static final int edge_news_date_2= R.id.edge_news_date_2;
    public static final int edge_news_title_1= R.id.edge_news_title_1;
    public static final int edge_news_date_1= R.id.edge_news_date_1;
    public static final int edge_root= R.id.edge_root;
    public static final int edge_index_root= R.id.edge_index_root;
    public static final int edge_no_group_view_text= R.id.edge_no_group_view_text;

    public static final int easy_product_price;
    public static final int easy_gridchangepercent;
    public static final int easy_gridupdn;

    public static final int easyfund_adapter_mainlayout= R.id.easyfund_adapter_mainlayout;
    public static final int easyfund_volumeProgressBar;

    public static final int horizontalScrollView1 = R.id.horizontalScrollView1;

    /**
     * Short names like img, hi, fill and fade are still separate R.id entries. Two constants only
     * share a value if they are given the same id.
     */
    public static final int img  = R.id.img;

    public static final int detailpage_down_btn=R.id.detailpage_down_btn;
    public static final int detailpage_up_btn=R.id.detailpage_up_btn;

    public static final int expand_list=R.id.expand_list;
    public static final int foreign_title;
    public static final int finance_listview;

    public static final int description_ll=R.id.description_ll;

    public static final int features_listview;
    public static final int dn_layout;

    public static final int easy_action_center_title;

    public static final int easy_updn_line;
    public static final int easy_price_line;
    public static final int easy_range_line;

    public static final int focus_frequency_title;
    public static final int frame_param;

    public static final int imageViewicon = R.id.imageViewicon;

    public static final int description;

    public static final int dtitle_layout;
    public static final int dtab_layout;
    public static final int dtab_twenty;
    public static final int dtab_one_twenty;
    public static final int dtab_two_fourty;
    public static final int dtab_sixty;
    /**
     * The guideline_vertical and guideline_horizontal constants are mixed. Some copy R.id and some
     * are blank finals, so check how a field is declared before you assume where its value comes
     * from.
     */
    public static final int guideline_vertical3 = R.id.guideline_vertical3;
    public static final int guideline_vertical1;
    public static final int guideline_horizontal1;

    public static final int dragLayer;
    public static final int guideline_vertical2 = R.id.guideline_vertical2;
    public static final int guideline_horizontal2 = R.id.guideline_horizontal2;
    public static final int guideline_horizontal3 = R.id.guideline_horizontal3;

    public static final int head_layout = R.id.head_layout;

    public static final int deal_vol_option_list = R.id.deal_vol_option_list;

    public static final int dealMinute = R.id.dealMinute;

    public static final int dealLandGrid = R.id.dealLandGrid;

    /**
     * These match R.id entries whose names look like those of platform or support-library
     * resources. Keeping the same names lets code here refer to those ids through ViewIds.
     */
    public static final int decelerate = R.id.decelerate;
    public static final int decelerateAndComplete = R.id.decelerateAndComplete;
    public static final int decor_content_parent = R.id.decor_content_parent;

    public static final int default_activity_button = R.id.default_activity_button;
    public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
    public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
    public static final int delay_item = R.id.delay_item;
    public static final int deltaRelative = R.id.deltaRelative;
    public static final int design_menu_item_text = R.id.design_menu_item_text;

    public static final int design_navigation_view = R.id.design_navigation_view;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int down_img;
    public static final int dialog_button = R.id.dialog_button;
    public static final int dropdown_menu = R.id.dropdown_menu;
    public static final int easy_right;
    public static final int easy_left;
    public static final int easy_detail_viewpager = R.id.easy_detail_viewpager;
    public static final int easy_list_productname;
    public static final int easy_list_productcode;
    public static final int easy_deatil_rtdiagram = R.id.easy_deatil_rtdiagram;
    public static final int expand_tv;
    public static final int expanablelistview;
    public static final int expanable_group_img;
    public static final int expanable_grouptitle_txt;

    public static final int editext = R.id.editext;
    /**
     * The numbered edge_index_panel constants, from 1 to 4, each map one-to-one to their own R.id
     * entry. Adding a fifth panel needs a new field for every part, such as range, name, status,
     * deal, time, pin, progressbar and refresh zone.
     */
    public static final int edge_index_panel_range_2 = R.id.edge_index_panel_range_2;
    public static final int edge_index_panel_volume_2 = R.id.edge_index_panel_volume_2;
    public static final int edge_index_panel_time_2 = R.id.edge_index_panel_time_2;
    public static final int edge_index_panel_refresh_zone_1 = R.id.edge_index_panel_refresh_zone_1;
    public static final int edge_index_panel_progressbar_1 = R.id.edge_index_panel_progressbar_1;
    public static final int edge_index_panel_pin_1 = R.id.edge_index_panel_pin_1;
    public static final int edge_index_panel_name_zone_1 = R.id.edge_index_panel_name_zone_1;
    public static final int edge_index_panel_price_status_1 = R.id.edge_index_panel_price_status_1;
    public static final int edge_index_panel_item_status_1 = R.id.edge_index_panel_item_status_1;
    public static final int edge_index_panel_deal_1 = R.id.edge_index_panel_deal_1;
    public static final int easytabs_detail = R.id.easytabs_detail;
    public static final int easytabs2 = R.id.easytabs2;
    public static final int end_padder = R.id.end_padder;
    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int edge_index_panel_volume_1 = R.id.edge_index_panel_volume_1;
    public static final int edge_index_panel_time_1 = R.id.edge_index_panel_time_1;
    public static final int edge_index_panel_refresh_zone_2 = R.id.edge_index_panel_refresh_zone_2;
    public static final int edge_index_panel_progressbar_2 = R.id.edge_index_panel_progressbar_2;
    public static final int edge_index_panel_pin_2 = R.id.edge_index_panel_pin_2;
    public static final int edge_index_panel_name_2 = R.id.edge_index_panel_name_2;
    public static final int edge_index_panel_price_status_2 = R.id.edge_index_panel_price_status_2;
    public static final int edge_index_panel_item_status_2 = R.id.edge_index_panel_item_status_2;
    public static final int edge_index_panel_deal_2 = R.id.edge_index_panel_deal_2;
    public static final int edge_index_panel_range_1 = R.id.edge_index_panel_range_1;
    public static final int edge_index_panel_name_1 = R.id.edge_index_panel_name_1;
    public static final int edge_news_no_2 = R.id.edge_news_no_2;
    public static final int edge_news_no_1 = R.id.edge_news_no_1;
    public static final int edge_index_panel_normal_1 = R.id.edge_index_panel_normal_1;
    public static final int edge_index_panel_normal_2 = R.id.edge_index_panel_normal_2;
    public static final int edge_index_panel_normal_3 = R.id.edge_index_panel_normal_3;
    public static final int edge_index_panel_normal_4 = R.id.edge_index_panel_normal_4;
    public static final int edge_index_panel_range_3 = R.id.edge_index_panel_range_3;
    public static final int edge_index_panel_name_3 = R.id.edge_index_panel_name_3;
    public static final int edge_index_panel_price_status_3 = R.id.edge_index_panel_price_status_3;
    public static final int edge_index_panel_item_status_3 = R.id.edge_index_panel_item_status_3;
    public static final int edge_index_panel_deal_3 = R.id.edge_index_panel_deal_3;
    public static final int edge_index_panel_range_4 = R.id.edge_index_panel_range_4;
    public static final int edge_index_panel_name_4 = R.id.edge_index_panel_name_4;
    public static final int edge_index_panel_price_status_4 = R.id.edge_index_panel_price_status_4;
    public static final int edge_index_panel_item_status_4 = R.id.edge_index_panel_item_status_4;
    public static final int edge_index_panel_deal_4 = R.id.edge_index_panel_deal_4;
    public static final int edge_index_panel_progressbar_3 = R.id.edge_index_panel_progressbar_3;
    public static final int edge_index_panel_pin_3 = R.id.edge_index_panel_pin_3;
    public static final int edge_index_panel_time_3 = R.id.edge_index_panel_time_3;
    public static final int edge_index_panel_refresh_zone_4 = R.id.edge_index_panel_refresh_zone_4;
    public static final int edge_index_panel_progressbar_4 = R.id.edge_index_panel_progressbar_4;
    public static final int edge_index_panel_pin_4 = R.id.edge_index_panel_pin_4;
    public static final int edge_index_panel_time_4 = R.id.edge_index_panel_time_4;
    public static final int edge_index_panel_refresh_zone_3 = R.id.edge_index_panel_refresh_zone_3;
    public static final int edit_post = R.id.edit_post;
    public static final int edit_post_title = R.id.edit_post_title;
    public static final int edit_repost = R.id.edit_repost;

    public static final int font_minus;
    public static final int font_plus;
    /**
     * Each layout, subtxt and txt triple maps to its own R.id entry. The phone variants are
     * separate ids, not derived from the others.
     */
    public static final int download_threebambao_layout = R.id.download_threebambao_layout;
    public static final int download_threebambao_subtxt = R.id.download_threebambao_subtxt;
    public static final int download_threebambao_txt = R.id.download_threebambao_txt;
    public static final int download_threebambao_phone_layout = R.id.download_threebambao_phone_layout;
    public static final int download_threebambao_phone_subtxt = R.id.download_threebambao_phone_subtxt;
    public static final int download_threebambao_phone_txt = R.id.download_threebambao_phone_txt;



    public static final int delay_message;
    public static final int delay_text_msg;
    public static final int dragUp = R.id.dragUp;
    public static final int dragDown = R.id.dragDown;
    public static final int group_divider = R.id.group_divider;
    public static final int guideline2 = R.id.guideline2;
    public static final int guideline3 = R.id.guideline3;
    public static final int guideline4 = R.id.guideline4;
    public static final int guideline_h1;
    public static final int focusline_id;
    public static final int fixed = R.id.fixed;
    public static final int dragLeft = R.id.dragLeft;
    public static final int dragRight = R.id.dragRight;

    public static final int error_msg = R.id.error_msg;
    public static final int fill = R.id.fill;
    public static final int filled = R.id.filled;
    public static final int forever = R.id.forever;

    public static final int fondationName;

    public static final int go;
    public static final int full_screen_progress = R.id.full_screen_progress;
    public static final int full_screen_progress_text;
    public static final int ghost_view = R.id.ghost_view;
    public static final int ghost_view_holder = R.id.ghost_view_holder;
    public static final int gone = R.id.gone;
    public static final int fragment_frame;
    public static final int fade = R.id.fade;
    public static final int edit_query = R.id.edit_query;

    public static final int hot_stock_down_buttons = R.id.hot_stock_down_buttons;
    public static final int image_horn;
    public static final int image_delete_action;
    public static final int headScrollView;
    public static final int hScl_chart_main_value = R.id.hScl_chart_main_value;
    public static final int hScl_chart_sub1_value = R.id.hScl_chart_sub1_value;
    public static final int hScl_chart_sub2_value = R.id.hScl_chart_sub2_value;

    public static final int have_other_price_btn;

    public static final int guide_view = R.id.guide_view;
    public static final int for_keyboard_layout = R.id.for_keyboard_layout;

    public static final int group_name_change_txt;
    public static final int group_name_change_edit;
    public static final int group_topbar;
    public static final int head_buy_price;

    public static final int down_update_time_layout;

    public static final int img_line;

    public static final int fragment_stock_detail_old;


    public static final int future_listview;
    public static final int fragment_detail_quote_frame = R.id.fragment_detail_quote_frame;

    public static final int fragment_detail_quote = R.id.fragment_detail_quote;

    public static final int finance_list_item_row_layout;
    public static final int finance_list_item_code;
    public static final int finance_list_item_description;

    public static final int four_season_time_arrow_icon;
    public static final int four_season_end_arrow_icon;
    public static final int finance_list_title = R.id.finance_list_title;

    public static final int deal_extend_notify_off;
    public static final int deal_extend_notify_on;
    public static final int detail_quote_down;
    public static final int detail_quote_up;
    public static final int diagram_big_nc;
    public static final int diagram_small_nc;
    public static final int dialog_button_cancel;
    public static final int dialog_button_center = R.id.dialog_button_center;
    public static final int dialog_button_confirm;
    public static final int dialog_button_divider = R.id.dialog_button_divider;
    public static final int dialog_button_divider2 = R.id.dialog_button_divider2;
    public static final int dialog_textView_to_show = R.id.dialog_textView_to_show;
    public static final int dlistview;
    public static final int downTxt = R.id.downTxt;
    public static final int down_forkey = R.id.down_forkey;
    public static final int down_refresh_layout = R.id.down_refresh_layout;
    public static final int down_title;
    public static final int down_trend_data_one_layout;
    public static final int down_trend_data_two_layout;
    public static final int down_trend_top_title_layout;
    public static final int down_update_time;
    public static final int down_update_time_value;
    public static final int dragEnd = R.id.dragEnd;
    public static final int dragStart = R.id.dragStart;
    public static final int easeIn = R.id.easeIn;
    public static final int easeInOut = R.id.easeInOut;
    public static final int easeOut = R.id.easeOut;
    public static final int easytabs_self;
    public static final int edge_index_panel_name_zone_2 = R.id.edge_index_panel_name_zone_2;
    public static final int edge_index_panel_name_zone_3 = R.id.edge_index_panel_name_zone_3;
    public static final int edge_index_panel_name_zone_4 = R.id.edge_index_panel_name_zone_4;
    public static final int edit_address = R.id.edit_address;
    public static final int edit_back_btn;
    public static final int edit_content = R.id.edit_content;
    public static final int edit_description = R.id.edit_description;
    public static final int edit_id = R.id.edit_id;
    public static final int edit_job = R.id.edit_job;
    public static final int edit_mail = R.id.edit_mail;
    public static final int edit_mobile = R.id.edit_mobile;
    public static final int edit_name = R.id.edit_name;
    public static final int edit_nickname = R.id.edit_nickname;
    public static final int edit_old_password = R.id.edit_old_password;
    public static final int edit_page = R.id.edit_page;
    public static final int edit_password = R.id.edit_password;
    public static final int edit_password2 = R.id.edit_password2;
    public static final int edit_photo = R.id.edit_photo;
    public static final int edit_privacy = R.id.edit_privacy;
    public static final int edit_pw = R.id.edit_pw;
    public static final int edit_pw2 = R.id.edit_pw2;
    public static final int edit_qq = R.id.edit_qq;
    public static final int edit_remind_add_fans = R.id.edit_remind_add_fans;
    public static final int edit_remind_comment = R.id.edit_remind_comment;
    public static final int edit_row = R.id.edit_row;
    public static final int edit_sex = R.id.edit_sex;
    public static final int edit_weibo = R.id.edit_weibo;
    public static final int edittext_search;
    public static final int effect_text = R.id.effect_text;
    public static final int error;
    public static final int example1 = R.id.example1;
    public static final int example2 = R.id.example2;
    public static final int example3 = R.id.example3;
    public static final int example4 = R.id.example4;
    public static final int example5 = R.id.example5;
    public static final int expandable_listview;
    public static final int expandlistview = R.id.expandlistview;
    public static final int extend_notift_checkbox_title;
    public static final int finance_analysis_list = R.id.finance_analysis_list;
    public static final int finance_content = R.id.finance_content;
    /**
     * finance_content_0 to finance_content_6 are separate blank finals. They follow no numeric
     * pattern, so nothing can compute one of them from an index.
     */
    public static final int finance_content_0;
    public static final int finance_content_1;
    public static final int finance_content_2;
    public static final int finance_content_3;
    public static final int finance_content_4;
    public static final int finance_content_5;
    public static final int finance_content_6;
    public static final int finance_content_layout = R.id.finance_content_layout;
    public static final int finance_drawer;
    public static final int finance_handle;
    public static final int finance_list_column_one = R.id.finance_list_column_one;
    public static final int finance_list_column_three = R.id.finance_list_column_three;
    public static final int finance_list_column_two = R.id.finance_list_column_two;
    public static final int finance_list_expandlistview = R.id.finance_list_expandlistview;
    public static final int finance_list_maamger_header_progressbar;
    public static final int finance_list_maamger_header_text;
    public static final int finance_list_manager_header;
    public static final int finance_list_manager_header_group;
    public static final int finance_list_manager_header_group2;
    public static final int finance_list_manager_main_body;
    public static final int finance_list_manager_main_layout;
    public static final int finance_list_manager_main_title;
    public static final int finance_list_manager_viewpager;
    public static final int finance_list_manager_viewpager_indicator = R.id.finance_list_manager_viewpager_indicator;
    public static final int finance_list_manager_viewpager_main_body = R.id.finance_list_manager_viewpager_main_body;
    public static final int finance_list_no_data = R.id.finance_list_no_data;
    public static final int first_layout = R.id.first_layout;
    public static final int first_layout_author = R.id.first_layout_author;
    public static final int first_tick_column;
    public static final int first_tick_title;
    public static final int first_title;
    public static final int five_min_up_dn_stock = R.id.five_min_up_dn_stock;
    public static final int flapSimple = R.id.flapSimple;
    public static final int flip = R.id.flip;
    public static final int floating = R.id.floating;
    public static final int fondation_name;
    public static final int fondation_name_title;
    public static final int fondation_recyclerView;
    public static final int font;
    public static final int footer = R.id.footer;
    public static final int four_season_title_layout;
    public static final int fragmentLayoutCenter1;
    public static final int fragment_container_view_tag = R.id.fragment_container_view_tag;
    public static final int frame_layer;
    public static final int frame_layout;
    public static final int fundeasy_productdeal;
    public static final int fundeasy_productname;
    public static final int fundeasy_productrange;
    public static final int fundeasy_progressBarLayout = R.id.fundeasy_progressBarLayout;
    public static final int future_content;
    public static final int gridproduct_code;
    public static final int gridproduct_name;
    public static final int groupLayout;
    public static final int group_nocomposite;
    public static final int group_search_type;
    public static final int group_video;
    public static final int guba_author_pic = R.id.guba_author_pic;
    public static final int guba_content = R.id.guba_content;
    public static final int guba_content_ftab = R.id.guba_content_ftab;
    public static final int guba_content_webview = R.id.guba_content_webview;
    public static final int guba_finance_list_manager_main_body = R.id.guba_finance_list_manager_main_body;
    public static final int guba_right_btns = R.id.guba_right_btns;
    public static final int handle;
    public static final int head_add_custom;
    public static final int head_back_button;
    public static final int head_buy_in;
    public static final int head_close_button;
    public static final int head_code;
    public static final int head_img;
    public static final int head_name;
    public static final int head_sell_out;
    public static final int head_text;
    public static final int head_title = R.id.head_title;
    public static final int height_anchor;
    public static final int hi = R.id.hi;
    public static final int hiSimple = R.id.hiSimple;
    public static final int hint_dot_layout;
    public static final int hint_img;
    public static final int hint_message;
    public static final int hint_root;
    public static final int hint_text = R.id.hint_text;
    public static final int history_func_btn;
    public static final int hk_section;
    public static final int hold;
    public static final int hold_title;
    public static final int honorRequest = R.id.honorRequest;
    public static final int ic_alert_delete;
    public static final int ic_news_subscribe;
    public static final int ic_news_subscribe_layout;
    public static final int icon_a;
    public static final int icon_a_layout;
    public static final int icon_a_text;
    public static final int icon_arrow;
    public static final int icon_b;
    public static final int icon_b_text;
    public static final int icon_background;
    public static final int icon_c;
    public static final int icon_c_text;
    public static final int icon_d;
    public static final int icon_delete = R.id.icon_delete;
    public static final int icon_e;
    public static final int icon_e_layout;
    public static final int icon_group = R.id.icon_group;
    public static final int icon_only = R.id.icon_only;
    public static final int icon_select_all;
    public static final int ignore;
    public static final int ignoreRequest = R.id.ignoreRequest;
    public static final int image;
    public static final int image1 = R.id.image1;
    public static final int image2 = R.id.image2;
    public static final int image3 = R.id.image3;
    public static final int imageView1;
    public static final int image_name = R.id.image_name;
    public static final int image_product_states_1;
    public static final int image_product_states_2;
    public static final int image_pw = R.id.image_pw;
    public static final int image_reg_icon1 = R.id.image_reg_icon1;
    public static final int image_rotate;
    public static final int image_video = R.id.image_video;
    public static final int img_btn_arrow = R.id.img_btn_arrow;
}
