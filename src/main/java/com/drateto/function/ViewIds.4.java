package com.drateto.function;

/**
 * Holds one int constant per view name. Callers compare or look up views by these values, so no
 * two fields here may share a value, or two views would become indistinguishable. The assigned
 * values rise in step with the alphabetical order of the names.
 */
public final class ViewIds {
    public static final int img_line_kbar;
    public static final int img_line_usbar;
    public static final int img_move_left;
    public static final int img_move_right;
    public static final int img_next;
    public static final int img_param_select;
    public static final int img_previous;
    public static final int img_remove;
    public static final int img_tick;
    /**
     * Fields given a literal are compile-time constants, so javac copies the number into every
     * class that reads them. Changing the literal has no effect on already compiled callers until
     * they are rebuilt too.
     */
    public static final int img_title_pic = 2131298957;
    public static final int include_alert_setting;
    public static final int income_item;
    public static final int index_chips;
    public static final int index_finance;
    public static final int index_horizontal_tablayout;
    /**
     * These three values run one after another (2131298967 to 2131298969). Inserting a new name
     * between them would need a fresh, unused value rather than a renumbering of its neighbours.
     */
    public static final int index_name = 2131298967;
    public static final int index_price = 2131298968;
    public static final int index_price_change = 2131298969;
    public static final int index_techs;
    public static final int index_type;
    public static final int indexflag_condition_group;
    public static final int indexflag_conform_condition_count;
    public static final int indicator;
    /**
     * indicator_1 to indicator_5 take consecutive values (2131298975 to 2131298979). Code that
     * steps from one to the next by adding 1 depends on that spacing being kept.
     */
    public static final int indicator_1 = 2131298975;
    public static final int indicator_2 = 2131298976;
    public static final int indicator_3 = 2131298977;
    public static final int indicator_4 = 2131298978;
    public static final int indicator_5 = 2131298979;
    public static final int industry_type;
    public static final int info;
    public static final int info_date;
    public static final int info_description;
    public static final int info_icon;
    public static final int info_layout;
    public static final int info_text;
    public static final int info_title;
    public static final int inout;
    public static final int inout_page_data;
    public static final int inout_page_title;
    public static final int inout_percent_data;
    public static final int inout_percent_title;
    public static final int inputConfirmCode;
    /**
     * The gap between 2131298979 and this value leaves room for the fields in between. A value
     * chosen for any of those must stay inside the gap and must not collide with an existing
     * literal.
     */
    public static final int inside = 2131298997;
    public static final int insideSimple = 2131298998;
    public static final int instructionLayout;
    public static final int instructionText;
    public static final int instructionTxt;
    public static final int internation_default;
    public static final int internationstock_close_imageicon = 2131299003;
    public static final int internationstock_divide = 2131299004;
    public static final int internationstock_imageicon = 2131299005;
    public static final int internationstock_lightlayout = 2131299006;
    public static final int internationstock_txt = 2131299007;
    public static final int interrelated;
    public static final int invest_calculating_item_row_layout;
    public static final int invest_title;
    public static final int investment_icon = 2131299011;
    public static final int investment_usercount = 2131299012;
    public static final int invisible = 2131299013;
    public static final int invisibleView = 2131299014;
    public static final int ipa_tls_checkbox;
    public static final int isRead;
    public static final int isuser_layout = 2131299020;
    public static final int italic = 2131299021;
    public static final int item;
    public static final int item1;
    public static final int item2;
    public static final int item3;
    public static final int item4;
    public static final int itemBarArea;
    public static final int itemBarData;
    public static final int itemGoToNextFragmentArrow;
    public static final int itemGoToNextFragmentLayout;
    public static final int itemName;
    public static final int itemPercentBar;
    public static final int itemTypeDescription;
    public static final int item_0;
    public static final int item_1;
    public static final int item_1_bottom;
    public static final int item_1_layout;
    public static final int item_1_sub;
    public static final int item_1_top;
    public static final int item_2;
    public static final int item_2_bottom;
    public static final int item_2_layout;
    public static final int item_2_sub;
    public static final int item_2_top;
    public static final int item_3;
    public static final int item_3_bottom;
    public static final int item_3_layout;
    public static final int item_3_sub;
    public static final int item_3_top;
    public static final int item_4;
    public static final int item_4_bottom;
    public static final int item_4_top;
    public static final int item_5;
    public static final int item_add_rate;
    public static final int item_arrow;
    public static final int item_buy;
    public static final int item_cash;
    public static final int item_conten_count;
    public static final int item_conten_number;
    public static final int item_conten_rate;
    public static final int item_conten_type;
    public static final int item_content;
    public static final int item_content2;
    public static final int item_count_layout;
    public static final int item_date;
    public static final int item_date_range;
    public static final int item_dealer;
    public static final int item_dealer_sub;
    public static final int item_description;
    public static final int item_evaluation;
    /**
     * The two item_finance_grid roots sit 4 apart (2131299071 and 2131299075), with the unassigned
     * grid fields between them alphabetically. Any value given to those must fall within that
     * range to keep the ordering.
     */
    public static final int item_finance_diagram_root = 2131299071;
    public static final int item_finance_grid_body;
    public static final int item_finance_grid_delay;
    public static final int item_finance_grid_error;
    public static final int item_finance_grid_root = 2131299075;
    public static final int item_finance_grid_stock_change_price;
    public static final int item_finance_grid_stock_change_status;
    public static final int item_finance_grid_stock_code;
    public static final int item_finance_grid_stock_name;
    public static final int item_finance_grid_stock_price;
    public static final int item_finance_grid_stock_range;
    public static final int item_finance_grid_stock_status;
    public static final int item_finance_grid_stock_voice;
    public static final int item_finance_grid_title;
    public static final int item_finance_grid_under_line;
    public static final int item_foreign;
    public static final int item_foreign_sub;
    public static final int item_four;
    public static final int item_groupLayout;
    public static final int item_hit = 2131299090;
    public static final int item_hold;
    public static final int item_imageview = 2131299092;
    public static final int item_income;
    public static final int item_invest;
    public static final int item_invest_sub;
    public static final int item_layout;
    public static final int item_list;
    public static final int item_man_number;
    public static final int item_mark;
    public static final int item_money;
    public static final int item_month;
    public static final int item_month_year;
    public static final int item_name;
    public static final int item_net;
    public static final int item_number_layout;
    public static final int item_one;
    public static final int item_one_sub;
    public static final int item_pm_name;
    public static final int item_price;
    public static final int item_price_updn;
    public static final int item_q1;
    public static final int item_q2;
    public static final int item_q3;
    public static final int item_q4;
    public static final int item_q_list;
    public static final int item_q_list_layout;
    public static final int item_range_date;
    public static final int item_rate;
    public static final int item_rate_layout;
    public static final int item_reserve;
    public static final int item_season;
    public static final int item_second_subject;
    public static final int item_sell;
    public static final int item_seltab1;
    public static final int item_seltab2;
    public static final int item_source = 2131299127;
    public static final int item_stock_number;
    public static final int item_subject;
    public static final int item_surplus;
    public static final int item_three;
    public static final int item_title;
    public static final int item_title_count;
    public static final int item_title_number;
    public static final int item_title_rate;
    public static final int item_title_type;
    public static final int item_total;
    /**
     * This is the largest literal in the item_ block (2131299138). Entries after it alphabetically
     * all carry larger values further down.
     */
    public static final int item_touch_helper_previous_elevation = 2131299138;
    public static final int item_two;
    public static final int item_type;
    public static final int item_type_price;
    public static final int item_updn_price;
    public static final int item_year;
    public static final int iten_name;
    public static final int itme_shape;
    /**
     * The values are not contiguous. For example, 2131299138 is followed by 2131299166 here, so
     * missing numbers in between may not be assumed free without checking every literal in this
     * class.
     */
    public static final int iv_linearlayout = 2131299166;
    public static final int iv_order_back;
    public static final int iv_order_menu = 2131299171;
    public static final int jornal_list;
    public static final int jumpToEnd = 2131299180;
    public static final int jumpToStart = 2131299181;
    public static final int kbar = 2131299182;
    public static final int keep_screen_light_txt = 2131299184;
    public static final int keyboard_outside_layout = 2131299187;
    public static final int lab_item1;
    public static final int lab_item2;
    public static final int lab_item3;
    public static final int lab_item4;
    public static final int labeled = 2131299192;
    public static final int largeLabel = 2131299194;
    public static final int layout;
    public static final int layout1;
    public static final int layout2 = 2131299197;
    public static final int layoutAlert = 2131299198;
    public static final int layoutBody;
    public static final int layoutDown = 2131299200;
    public static final int layoutTop = 2131299201;
    public static final int layout_Bottom = 2131299202;
    public static final int layout_add;
    public static final int layout_add_alter = 2131299207;
    public static final int layout_attention = 2131299208;
    public static final int layout_author = 2131299209;
    public static final int layout_body;
    public static final int layout_bottom;
    public static final int layout_bottom_add;
    public static final int layout_bottom_menu;
    public static final int layout_bottom_pin;
    public static final int layout_bottom_share;
    public static final int layout_change_page = 2131299232;
    public static final int layout_col_edit_hide_title;
    public static final int layout_col_edit_recovery;
    public static final int layout_col_edit_show_title;
    public static final int layout_col_edit_title;
    public static final int layout_collect = 2131299237;
    public static final int layout_content;
    public static final int layout_dialog_title_one = 2131299267;
    public static final int layout_dialog_title_three = 2131299268;
    public static final int layout_dialog_title_two = 2131299269;
    public static final int layout_fans = 2131299275;
    public static final int layout_firstview;
    public static final int layout_full_content;
    public static final int layout_indicator = 2131299292;
    public static final int layout_item;
    public static final int layout_item1 = 2131299294;
    public static final int layout_listview;
    public static final int layout_right = 2131299330;
    public static final int layout_root = 2131299331;
    public static final int layout_select = 2131299334;
    public static final int layout_tab_3;
    public static final int layout_text = 2131299345;
    public static final int layout_top;
    public static final int layout_top_item;
    public static final int lbl_close;
    public static final int lbl_description;
    public static final int lbl_hi;
    public static final int lbl_low;
    public static final int lbl_open;
    public static final int lbl_time;
    public static final int lbl_title;
    public static final int lbl_vol;
    public static final int left;
    public static final int leftPage;
    public static final int left_bottom_main_layout = 2131299419;
    public static final int left_bt;
    public static final int left_button;
    public static final int left_content;
    public static final int left_diagram;
    public static final int left_diagram_layout;
    public static final int left_divide_line;
    public static final int left_down;
    public static final int left_down_dot = 2131299427;
    public static final int left_edit_confirm_button;
    public static final int left_head;
    public static final int left_layout = 2131299430;
    public static final int left_listview = 2131299431;
    public static final int left_listview_down;
    public static final int left_listview_up;
    public static final int left_menu_function_list = 2131299434;
    public static final int left_menu_function_list_text = 2131299435;
    public static final int left_menu_head_img;
    public static final int left_menu_left = 2131299437;
    public static final int left_menu_personal_info = 2131299438;
    public static final int left_menu_personal_info_account;
    public static final int left_menu_personal_info_name;
    public static final int left_menu_personal_info_sub = 2131299441;
    public static final int left_menu_right = 2131299442;
    public static final int left_name;
    public static final int left_name_bar;
    public static final int left_name_title = 2131299445;
    public static final int left_range;
    public static final int left_range_title = 2131299447;
    public static final int left_root;
    public static final int left_show_img_layout;
    public static final int left_tab_layout;
    public static final int left_tab_main_layout;
    public static final int left_tab_one_twenty_down;
    public static final int left_tab_one_twenty_layout;
    public static final int left_tab_one_twenty_up;
    public static final int left_tab_sixty_down;
    public static final int left_tab_sixty_layout;
    public static final int left_tab_sixty_up;
    public static final int left_tab_twenty_down;
    public static final int left_tab_twenty_layout;
    public static final int left_tab_twenty_up;
    public static final int left_tab_two_fourty_down;
    public static final int left_tab_two_fourty_layout;
    public static final int left_tab_two_fourty_up;
    public static final int left_title = 2131299464;
    public static final int left_title_layout;
    public static final int left_title_layout_data;
    public static final int left_title_name;
    public static final int left_title_price;
    public static final int left_title_priceType;
    public static final int left_up;
    public static final int left_up_dot = 2131299471;
    public static final int leftchild_listview = 2131299472;
    public static final int leftmain_listview = 2131299473;
    public static final int light = 2131299474;
    public static final int light_deal;
    public static final int light_updn;
    public static final int line;
    public static final int line0 = 2131299478;
    public static final int line1;
    public static final int line2;
    public static final int line3;
    public static final int lineLA = 2131299482;
    public static final int lineRA = 2131299483;
    public static final int lineTxt = 2131299484;
    public static final int line_bottom;
    public static final int line_closebar = 2131299486;
    public static final int line_four = 2131299487;
    public static final int line_kbar = 2131299488;
    public static final int line_one = 2131299489;
    public static final int line_one_left_title;
    public static final int line_one_left_value;
    public static final int line_one_right_title;
    public static final int line_one_right_value;
    public static final int line_switch_down = 2131299494;
    public static final int line_switch_up = 2131299495;
    public static final int line_three = 2131299496;
    public static final int line_top;
    public static final int line_two = 2131299498;
    public static final int line_two_left_title;
    public static final int line_two_left_value;
    public static final int line_two_right_title;
    public static final int line_two_right_value;
    public static final int line_usbar = 2131299503;
    public static final int linear = 2131299504;
    public static final int linearLayout1 = 2131299506;
    public static final int linearLayoutPage = 2131299511;
    public static final int linearLayoutRight;
    public static final int linear_layout = 2131299519;
    public static final int linear_stock_tab = 2131299520;
    public static final int list;
    public static final int listMode = 2131299526;
    public static final int listView;
    public static final int listView1;
    public static final int list_bar = 2131299529;
    public static final int list_item;
    /**
     * The column constants are numbered in string order of their names, not numeric order.
     * list_item_column_10 (2131299532) comes right after list_item_column_1 (2131299531), and
     * list_item_column_2 is 2131299538. Code that maps column index n to an id must not assume
     * base + n - 1.
     */
    public static final int list_item_column_1 = 2131299531;
    public static final int list_item_column_10 = 2131299532;
    public static final int list_item_column_11 = 2131299533;
    public static final int list_item_column_12 = 2131299534;
    public static final int list_item_column_13 = 2131299535;
    public static final int list_item_column_14 = 2131299536;
    public static final int list_item_column_15 = 2131299537;
    /**
     * list_item_column_2 starts after column_15, so columns 2 to 9 span 2131299538 to 2131299545.
     * This keeps the overall sequence ascending by name.
     */
    public static final int list_item_column_2 = 2131299538;
    public static final int list_item_column_3 = 2131299539;
    public static final int list_item_column_4 = 2131299540;
    public static final int list_item_column_5 = 2131299541;
    public static final int list_item_column_6 = 2131299542;
    public static final int list_item_column_7 = 2131299543;
    public static final int list_item_column_8 = 2131299544;
    public static final int list_item_column_9 = 2131299545;
    public static final int list_item_cross_exchange_column_data;
    public static final int list_item_cross_exchange_column_name;
    public static final int list_item_cross_exchange_column_name_line;
    public static final int list_item_cross_exchange_main_title;
    public static final int list_item_cross_exchange_right_data_textview;
    public static final int list_item_option_t_frame_column_row;
    public static final int list_item_option_t_left_column_data;
    public static final int list_item_option_t_middle_column_data;
    public static final int list_item_option_t_right_column_data;
    public static final int list_item_stock_warrant_list_column_data;
    public static final int list_item_stock_warrant_list_column_name;
    public static final int list_item_stock_warrant_list_column_name_line;
    public static final int list_item_stock_warrant_list_main_title;
    public static final int list_item_stock_warrant_list_right_data_textview;
    public static final int list_left = 2131299562;
    public static final int list_main_title;
    public static final int list_right = 2131299564;
    public static final int list_set = 2131299565;
    public static final int list_subject1;
    public static final int list_subject2;
    public static final int list_subject3;
    public static final int list_subject4;
    public static final int list_title;
    public static final int list_view_title;
    public static final int listiew;
    public static final int listitem4_image = 2131299573;
    public static final int listitem4_textv01 = 2131299574;
    public static final int listitem4_textv02 = 2131299575;
    public static final int listview;
    public static final int listview_all = 2131299578;
    public static final int listview_down;
    public static final int listview_friend = 2131299581;
    public static final int listview_guba_author = 2131299582;
    public static final int listview_guba_bar = 2131299583;
    public static final int listview_guba_content = 2131299584;
    public static final int listview_holding_stock;
    public static final int listview_holding_stock_detail;
    public static final int listview_hot = 2131299588;
    public static final int listview_layout;
    public static final int listview_title_tab_arrow;
    public static final int listview_up = 2131299591;
    public static final int ll_date = 2131299593;
    public static final int ll_page_controlbar;
    public static final int ll_point_root;
    public static final int llist_item_option_t_left_data_textview;
    public static final int llist_item_option_t_right_data_textview;
    public static final int lock_off_bg = 2131299601;
    public static final int lock_on_bg = 2131299602;
    /**
     * login_keep_id and login_keep_password are adjacent (2131299616 and 2131299617). Other fields
     * must not reuse either value.
     */
    public static final int login_keep_id = 2131299616;
    public static final int login_keep_password = 2131299617;
    public static final int low = 2131299628;
    public static final int lowSimple = 2131299629;
    public static final int lst_layer_list;
    public static final int lst_layer_preferred;
    public static final int lst_option = 2131299632;
    public static final int lst_stock = 2131299633;
    public static final int mail_date;
    public static final int mail_delete_action = 2131299637;
    public static final int mail_record_action = 2131299638;
    public static final int mail_title;
    public static final int mail_type;
    public static final int main = 2131299641;
    public static final int mainLayout;
    public static final int main_cell_toolbar;
    public static final int main_chart_value_layout = 2131299644;
    public static final int main_deal;
    public static final int main_deal_layout;
    public static final int main_deal_title;
    public static final int main_force;
    public static final int main_force_title;
    public static final int main_fullright_layout = 2131299652;
    public static final int main_layout = 2131299653;
    public static final int main_navigation;
    public static final int main_new_content_text = 2131299655;
    public static final int main_new_datetext = 2131299656;
    public static final int main_table = 2131299658;
    public static final int main_title;
    public static final int mainactivity_layout = 2131299660;
    public static final int manager_btn;
    public static final int masked = 2131299664;
    public static final int media_actions = 2131299665;
    public static final int menu_ads_layout;
    public static final int menu_iconlayout;
    public static final int menu_image = 2131299668;
    public static final int menu_item;
    public static final int menu_iv;
    public static final int menu_new_icon;
    public static final int menu_stage3_listview;
    public static final int menu_text = 2131299675;
    public static final int menu_tv;
    public static final int menu_tv_2;
    public static final int menutablayout;
    public static final int message;
    public static final int message_icon = 2131299683;
    public static final int message_layout = 2131299684;
    public static final int message_magcount = 2131299685;
    public static final int message_view;
    public static final int middle = 2131299688;
    public static final int middle_frame_layout;
    public static final int mini = 2131299690;
    public static final int minute_dateText;
    public static final int minute_price_combine_volumeText;
    public static final int minute_price_dealText;
    public static final int minute_price_error;
    public static final int minute_price_listview;
    public static final int minute_price_main;
    public static final int minute_price_progress;
    public static final int minute_price_progress_bar = 2131299701;
    public static final int minute_price_statusText;
    public static final int minute_price_title;
    public static final int minute_price_volumeText;
    public static final int minute_price_volumebar;
    public static final int minute_volumnText;
    public static final int dratetoIcon = 2131299707;
    /**
     * The drateto_dialog_ constants form one unbroken run from 2131299708 to 2131299718. Adding a
     * dialog id with a name inside this alphabetical range would require shifting every value
     * after it.
     */
    public static final int drateto_dialog_context = 2131299708;
    public static final int drateto_dialog_context_divider = 2131299709;
    public static final int drateto_dialog_context_message = 2131299710;
    public static final int drateto_dialog_layout_button = 2131299711;
    public static final int drateto_dialog_layout_title = 2131299712;
    public static final int drateto_dialog_title = 2131299713;
    public static final int drateto_dialog_title2_left = 2131299714;
    public static final int drateto_dialog_title2_right = 2131299715;
    public static final int drateto_dialog_title3_center = 2131299716;
    public static final int drateto_dialog_title3_left = 2131299717;
    public static final int drateto_dialog_title3_right = 2131299718;
    public static final int drateto_tabs;
    public static final int drateto_text = 2131299723;
    public static final int mobile;
    public static final int mobile_authorize_phone_number;
    public static final int mobile_authorize_setting_description_content;
    public static final int mobile_authorize_setting_description_title;
    public static final int mobile_authorize_setting_left_button;
    public static final int mobile_authorize_setting_right_button;
    public static final int mobile_authorize_setting_root;
    public static final int mobile_authorize_setting_title;
    public static final int monNumber;
    public static final int monTitle;
    public static final int money;
    public static final int money_item;
    public static final int money_listview;
    public static final int money_top_title_layout;
    public static final int month_end_arrow_icon;
    public static final int month_end_layout;
    public static final int month_grid = 2131299743;
    public static final int month_layout;
    public static final int month_list;
    public static final int month_navigation_bar = 2131299746;
    public static final int month_navigation_fragment_toggle = 2131299747;
    public static final int month_navigation_next = 2131299748;
    public static final int month_navigation_previous = 2131299749;
    public static final int month_price_item;
    public static final int month_title;
    public static final int month_trend_date;
    public static final int month_trend_title;
    public static final int month_year_rate_item;
    public static final int more;
    public static final int more_change = 2131299756;
    public static final int more_down = 2131299757;
    public static final int more_progressBar1 = 2131299758;
    public static final int more_refresh = 2131299759;
    public static final int more_row_layout = 2131299760;
    public static final int more_up = 2131299761;
    public static final int more_updatetime = 2131299762;
    public static final int moreaddgroupLayout = 2131299763;
    public static final int morerefreshLayout = 2131299764;
    public static final int motion_base = 2131299765;
    /**
     * The mtrl_ block runs almost without a break from 2131299769 to 2131299786, with only
     * 2131299766 to 2131299768 left unused after motion_base. A new mtrl_ entry placed
     * alphabetically inside the block has no free number available.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131299769;
    public static final int mtrl_calendar_days_of_week = 2131299770;
    public static final int mtrl_calendar_frame = 2131299771;
    public static final int mtrl_calendar_main_pane = 2131299772;
    public static final int mtrl_calendar_months = 2131299773;
    public static final int mtrl_calendar_selection_frame = 2131299774;
    public static final int mtrl_calendar_text_input_frame = 2131299775;
    public static final int mtrl_calendar_year_selector_frame = 2131299776;
    public static final int mtrl_card_checked_layer_id = 2131299777;
    public static final int mtrl_child_content_container = 2131299778;
    public static final int mtrl_internal_children_alpha_tag = 2131299779;
    public static final int mtrl_motion_snapshot_view = 2131299780;
    public static final int mtrl_picker_fullscreen = 2131299781;
    public static final int mtrl_picker_header = 2131299782;
    public static final int mtrl_picker_header_selection_text = 2131299783;
    public static final int mtrl_picker_header_title_and_selection = 2131299784;
    public static final int mtrl_picker_header_toggle = 2131299785;
    /**
     * This is the highest value in the class. A new name sorting after it must take a value above
     * 2131299786 to keep the ascending order.
     */
    public static final int mtrl_picker_text_input_date = 2131299786;
}
