package com.drateto.function;

/**
 * Holds int ids for views, one static final field per id. Fields with an initializer are
 * compile-time constants, so javac copies their values into every class that reads them. Changing
 * one of those values here has no effect on already-compiled callers until they are rebuilt.
 * Fields without an initializer are blank finals. Each one must be assigned exactly once in a
 * static initializer of this class before it is read, and readers load the value at run time
 * rather than inlining it.
 */
public final class ViewIds
{
  /**
   * The numbers are not arbitrary and must match the ids the layouts and views actually carry. A
   * value that is edited by hand so it no longer matches makes lookups by that id find no view or
   * the wrong view. Ids in this class only grow in the order the names are sorted, so each value
   * should stay above the one declared before it.
   */
  public static final int BOTTOM_END = 2131296258;
  public static final int BOTTOM_START = 2131296259;
  /**
   * This is a blank final, and the same applies to every other field here with no "=". Reading it
   * before the static initializer assigns it yields 0, and a switch case cannot use it because it
   * is not a constant expression.
   */
  public static final int BtnConditionValue;
  public static final int BtnDelete = 2131296284;
  public static final int BtnLeft;
  public static final int BtnRight;
  public static final int Btn_Alert_Add;
  public static final int Btn_left;
  public static final int CB_ALERT_CHECK = 2131296306;
  public static final int CHECK_CN_FUNCTION;
  public static final int CHECK_CN_FUNCTION_DELAY;
  public static final int CHECK_HK_FUNCTION;
  public static final int CHECK_HK_FUNCTION_DELAY;
  public static final int CHECK_IPB_FUNCTION;
  public static final int CHECK_NGINX_TEST_SERVER;
  public static final int CHECK_OSF_FUNCTION;
  public static final int CHECK_TP_FUNCTION;
  public static final int CHECK_US_FUNCTION;
  public static final int CHECK_US_FUNCTION_DELAY;
  public static final int CHECK_WS_FUNCTION;
  public static final int Condition_Text;
  public static final int Description;
  public static final int EditConditionValue;
  /**
   * Names that differ only in case, such as LinearLayout1 and the lowercase names below it, are
   * separate fields. Uppercase names sort first, which is why they open the class.
   */
  public static final int FrameLayout1 = 2131296412;
  public static final int Func_1;
  public static final int Func_2;
  public static final int Func_3;
  public static final int Func_4;
  public static final int Func_5;
  public static final int Func_6;
  /**
   * Gaps between neighbouring initialized values, such as 2131296284 for BtnDelete and 2131296443
   * here, are taken by the blank finals declared between them. Renumbering one field can therefore
   * collide with an id assigned elsewhere.
   */
  public static final int ImageDelete = 2131296443;
  public static final int ItemDate_Query;
  public static final int ItemDate_Selection;
  public static final int ItemDate_Text;
  public static final int ItemID_Input;
  public static final int ItemID_Text;
  public static final int ItemName_Text;
  public static final int ItemText;
  public static final int ItemUnit_Decrease;
  public static final int ItemUnit_Increase;
  public static final int ItemUnit_Input;
  public static final int ItemUnit_Text;
  public static final int Layout_alert_check = 2131296510;
  public static final int LinearLayout1 = 2131296518;
  public static final int LinearLayout2 = 2131296519;
  public static final int MinutePriceView;
  public static final int NO_DEBUG = 2131296549;
  public static final int PriceText;
  public static final int PriceValue;
  public static final int Recyclerview;
  public static final int RelativeLayout1 = 2131296679;
  public static final int SHOW_ALL = 2131296683;
  public static final int SHOW_PATH = 2131296684;
  public static final int SHOW_PROGRESS = 2131296685;
  public static final int ScreenshotCacheBitmapDirtyKey;
  public static final int ScreenshotCacheBitmapKey;
  public static final int Spinner_CNPUSH;
  public static final int Spinner_CNQUERY;
  public static final int Spinner_DCNPUSH;
  public static final int Spinner_DCNQUERY;
  public static final int Spinner_DHKPUSH;
  public static final int Spinner_DHKQUERY;
  public static final int Spinner_DUSPUSH;
  public static final int Spinner_DUSQUERY;
  public static final int Spinner_HKPUSH;
  public static final int Spinner_HKQUERY;
  public static final int Spinner_IPB;
  public static final int Spinner_OSFPUSH;
  public static final int Spinner_OSFQUERY;
  public static final int Spinner_Push;
  public static final int Spinner_Query;
  public static final int Spinner_TP;
  public static final int Spinner_USPUSH;
  public static final int Spinner_USQUERY;
  public static final int Spinner_WS;
  public static final int StockDetailContent;
  public static final int StockDetailScrollView;
  public static final int Stock_type_list;
  public static final int Strategy_Button1;
  public static final int Strategy_Button2;
  public static final int Strategy_Text;
  public static final int SubBtnLeft;
  /**
   * TEXT_CNPUSH through TEXT_WS run in steps of one, from 2131296781 to 2131296797. TEXT_IPB sits
   * between TEXT_HKQUERY at 2131296790 and TEXT_OSFPUSH at 2131296792, so a new entry cannot be
   * placed in this run without shifting every id after it.
   */
  public static final int TEXT_CNPUSH = 2131296781;
  public static final int TEXT_CNQUERY = 2131296782;
  public static final int TEXT_DCNPUSH = 2131296783;
  public static final int TEXT_DCNQUERY = 2131296784;
  public static final int TEXT_DHKPUSH = 2131296785;
  public static final int TEXT_DHKQUERY = 2131296786;
  public static final int TEXT_DUSPUSH = 2131296787;
  public static final int TEXT_DUSQUERY = 2131296788;
  public static final int TEXT_HKPUSH = 2131296789;
  public static final int TEXT_HKQUERY = 2131296790;
  public static final int TEXT_IPB;
  public static final int TEXT_OSFPUSH = 2131296792;
  public static final int TEXT_OSFQUERY = 2131296793;
  public static final int TEXT_TP = 2131296794;
  public static final int TEXT_USPUSH = 2131296795;
  public static final int TEXT_USQUERY = 2131296796;
  public static final int TEXT_WS = 2131296797;
  /**
   * TOP_END at 2131296799 and TOP_START at 2131296800 are adjacent, in the same way as BOTTOM_END
   * and BOTTOM_START at the top of the class. Code that compares these ids must use the fields and
   * not rely on their order.
   */
  public static final int TOP_END = 2131296799;
  public static final int TOP_START = 2131296800;
  public static final int TV_HIDE_STR;
  public static final int TV_MSG = 2131296875;
  public static final int TV_SHOW_STR;
  public static final int TV_STR;
  public static final int TV_STR2;
  public static final int TableRow01 = 2131297034;
  public static final int TableRow02 = 2131297035;
  public static final int TableRow03 = 2131297036;
  public static final int TextConditionCount = 2131297048;
  public static final int TextConditionCountSelect;
  public static final int TextConditionName = 2131297050;
  public static final int TextConditionSelect;
  public static final int TextConditionUnit;
  public static final int TextConditionValue = 2131297053;
  public static final int TextConditionValueFraction = 2131297054;
  public static final int TextNotificationCondition;
  public static final int TextNotificationCount;
  public static final int TextNotificationValue;
  public static final int TextStockTime = 2131297058;
  public static final int Text_Back;
  public static final int Title_1;
  public static final int Title_2;
  public static final int Title_3;
  public static final int Title_4;
  public static final int Title_5;
  public static final int Title_6;
  public static final int TradeUnit_Query;
  public static final int TradeUnit_Selection;
  public static final int TradeUnit_Text;
  public static final int TypeText;
  public static final int UpperRightCorner_button = 2131297088;
  public static final int UpperRightCorner_button_layout = 2131297089;
  public static final int ViewAddAlert;
  public static final int ViewCount;
  public static final int ViewNotify;
  public static final int ViewShowAlert;
  public static final int ViewShowAlertList;
  public static final int ViewSubTitleAddAlert;
  public static final int ViewSubTitleShowAlert;
  public static final int ViewValue;
  public static final int ZoomBtnStage3Right;
  public static final int a_main_layoyt;
  public static final int ability;
  public static final int aboutme_alert_txt = 2131297105;
  public static final int aboutme_alertlayout = 2131297106;
  public static final int aboutme_investment_txt = 2131297107;
  public static final int aboutme_investmentlayout = 2131297108;
  public static final int aboutme_message_txt = 2131297109;
  public static final int aboutme_messagelayout = 2131297110;
  public static final int aboutme_note_txt = 2131297111;
  public static final int aboutme_notelayout = 2131297112;
  public static final int accelerate = 2131297113;
  /**
   * This is a single action id set apart from the numbered custom actions that follow it.
   */
  public static final int accessibility_action_clickable_span = 2131297115;
  /**
   * The accessibility_custom_action_N ids follow string order, not numeric order. For example, _19
   * is 2131297127 and _2 is 2131297128, and _31 (2131297141) is followed by _4 (2131297142). Code
   * that maps an index N to an id must look up the field by name. Adding N to the id of _0 gives
   * the wrong view for every N above 1.
   */
  public static final int accessibility_custom_action_0 = 2131297116;
  public static final int accessibility_custom_action_1 = 2131297117;
  public static final int accessibility_custom_action_10 = 2131297118;
  public static final int accessibility_custom_action_11 = 2131297119;
  public static final int accessibility_custom_action_12 = 2131297120;
  public static final int accessibility_custom_action_13 = 2131297121;
  public static final int accessibility_custom_action_14 = 2131297122;
  public static final int accessibility_custom_action_15 = 2131297123;
  public static final int accessibility_custom_action_16 = 2131297124;
  public static final int accessibility_custom_action_17 = 2131297125;
  public static final int accessibility_custom_action_18 = 2131297126;
  public static final int accessibility_custom_action_19 = 2131297127;
  public static final int accessibility_custom_action_2 = 2131297128;
  public static final int accessibility_custom_action_20 = 2131297129;
  public static final int accessibility_custom_action_21 = 2131297130;
  public static final int accessibility_custom_action_22 = 2131297131;
  public static final int accessibility_custom_action_23 = 2131297132;
  public static final int accessibility_custom_action_24 = 2131297133;
  public static final int accessibility_custom_action_25 = 2131297134;
  public static final int accessibility_custom_action_26 = 2131297135;
  public static final int accessibility_custom_action_27 = 2131297136;
  public static final int accessibility_custom_action_28 = 2131297137;
  public static final int accessibility_custom_action_29 = 2131297138;
  public static final int accessibility_custom_action_3 = 2131297139;
  public static final int accessibility_custom_action_30 = 2131297140;
  public static final int accessibility_custom_action_31 = 2131297141;
  public static final int accessibility_custom_action_4 = 2131297142;
  public static final int accessibility_custom_action_5 = 2131297143;
  public static final int accessibility_custom_action_6 = 2131297144;
  public static final int accessibility_custom_action_7 = 2131297145;
  public static final int accessibility_custom_action_8 = 2131297146;
  /**
   * This is the last of the 32 numbered actions, 0 through 31, which span 2131297116 to 2131297147
   * with no gaps.
   */
  public static final int accessibility_custom_action_9 = 2131297147;
  /**
   * From 2131297147 to this value of 2131297178 is a jump of 31 that no field in this class fills.
   * Ids in that range are assigned outside this class and must not be reused here.
   */
  public static final int action0 = 2131297178;
  public static final int action_bar = 2131297179;
  public static final int action_bar_activity_content = 2131297180;
  public static final int action_bar_container = 2131297181;
  public static final int action_bar_root = 2131297182;
  public static final int action_bar_spinner = 2131297183;
  public static final int action_bar_subtitle = 2131297184;
  public static final int action_bar_title = 2131297185;
  public static final int action_container = 2131297186;
  public static final int action_context_bar = 2131297187;
  public static final int action_divider = 2131297188;
  public static final int action_image = 2131297189;
  /**
   * action_layout has no initializer, and the ids around it skip 2131297190. Code that assumes
   * action_layout equals 2131297190 breaks if the static initializer assigns something else.
   */
  public static final int action_layout;
  public static final int action_menu_divider = 2131297191;
  public static final int action_menu_linearlayout = 2131297192;
  public static final int action_menu_listview1 = 2131297193;
  public static final int action_menu_presenter = 2131297194;
  public static final int action_mode_bar = 2131297195;
  public static final int action_mode_bar_stub = 2131297196;
  public static final int action_mode_close_button = 2131297197;
  public static final int action_text = 2131297198;
  /**
   * Most actionbar_* ids are blank finals, so they cannot be used as switch case labels. Code that
   * dispatches on them must use if/else comparisons.
   */
  public static final int actionbar;
  public static final int actionbar_back;
  public static final int actionbar_center = 2131297205;
  public static final int actionbar_close;
  public static final int actionbar_edit;
  public static final int actionbar_icon;
  public static final int actionbar_layout = 2131297213;
  public static final int actionbar_left;
  public static final int actionbar_link = 2131297215;
  public static final int actionbar_main_layout = 2131297216;
  public static final int actionbar_mode;
  public static final int actionbar_page_left;
  public static final int actionbar_page_right;
  public static final int actionbar_price_title;
  public static final int actionbar_pricerefresh_btn;
  public static final int actionbar_refresh_btn;
  public static final int actionbar_right;
  public static final int actionbar_search_btn;
  public static final int actionbar_self_title;
  public static final int actionbar_showmode_btn;
  public static final int actionbar_smart_addnewcondition;
  public static final int actionbar_smart_addnewcondition_home;
  public static final int actionbar_smart_condition_edit;
  public static final int actionbar_smart_edit;
  public static final int actionbar_title;
  public static final int actionbar_zoom_left;
  public static final int actionbar_zoom_right;
  public static final int actionbar_zoom_smart_left;
  public static final int actionbar_zoom_smart_right;
  public static final int actions = 2131297245;
  public static final int activity_baseline;
  public static final int activity_chooser_view_content = 2131297253;
  public static final int activity_delay_hint;
  public static final int activity_full_screen_progress_bar;
  public static final int activity_live_video_view = 2131297256;
  public static final int activity_progress_bar;
  public static final int activity_root = 2131297258;
  public static final int activity_toolbar;
  public static final int ad_template = 2131297260;
  public static final int adapter_nowprice_textview;
  public static final int adapter_otherprice_textview;
  public static final int adapter_range_textview;
  public static final int adapter_selfchoose_textview;
  public static final int adate;
  public static final int add;
  public static final int add_btn;
  public static final int add_condition;
  public static final int add_custom;
  public static final int add_custom_checkbox;
  public static final int add_custom_dialog_content_edit_text;
  public static final int add_custom_dialog_content_title;
  public static final int add_custom_list_cancelall_btn;
  public static final int add_custom_list_gridiew;
  public static final int add_custom_list_group_btn;
  public static final int add_custom_list_selectall_btn;
  public static final int add_custom_list_top_layout = 2131297277;
  public static final int add_delete_news_imgview;
  public static final int add_excute__listview;
  public static final int add_excute_header = 2131297280;
  public static final int add_img;
  public static final int add_layout;
  public static final int add_new_tabs;
  public static final int add_newstock_confirm_layout = 2131297284;
  public static final int add_smartchoose_viewpager;
  public static final int add_to_selfchoose = 2131297286;
  public static final int adddata_layout = 2131297287;
  public static final int addgroup_popuplistview = 2131297288;
  public static final int addgroup_popuptitle = 2131297289;
  public static final int addition_news_count;
  public static final int addstock_bottom_codition;
  public static final int addstock_bottom_confirm;
  public static final int addstock_bottom_know;
  public static final int addstock_bottom_sureconfirm;
  public static final int adiagram;
  public static final int adiagram_layout;
  public static final int adjornal_listview;
  public static final int adjust_height = 2131297298;
  public static final int adjust_width = 2131297299;
  public static final int advPrice = 2131297300;
  public static final int advPriceSimple = 2131297301;
  public static final int adview_root;
  public static final int agree;
  public static final int alarm_setting_number_btn = 2131297306;
  public static final int alarm_setting_number_imgview;
  public static final int aleft_down;
  public static final int aleft_down_dot;
  public static final int aleft_up;
  public static final int aleft_up_dot;
  public static final int alert;
  public static final int alertTitle = 2131297313;
  public static final int alert_count = 2131297314;
  public static final int alert_icon = 2131297315;
  public static final int alert_name_layout;
  public static final int alignBounds = 2131297318;
  public static final int alignMargins = 2131297319;
  public static final int aligned = 2131297320;
  public static final int alistview;
  public static final int all_layout = 2131297323;
  public static final int already_choose_condition_count;
  public static final int already_confirm_condition_count;
  public static final int analysis_listview;
  public static final int analysis_top_title_layout;
  public static final int androidcht_ui_alerm_setting_confirm_button;
  public static final int androidcht_ui_alerm_setting_delete_button;
  public static final int androidcht_ui_calculating_tabcontent1;
  public static final int androidcht_ui_calculating_tabcontent1_calculating;
  public static final int androidcht_ui_calculating_tabcontent1_cash_dividends;
  public static final int androidcht_ui_calculating_tabcontent1_last_closing_price;
  public static final int androidcht_ui_calculating_tabcontent1_reference_price;
  public static final int androidcht_ui_calculating_tabcontent1_reference_price_title;
  public static final int androidcht_ui_calculating_tabcontent1_stock_dividends;
  public static final int androidcht_ui_calculating_tabcontent1_up;
  /**
   * This is one of the few initialized entries in the tabcontent2 group. Its siblings are assigned
   * at run time, so comparing against this constant in a compiled caller will not pick up a change
   * made here without recompiling that caller.
   */
  public static final int androidcht_ui_calculating_tabcontent2 = 2131297344;
  public static final int androidcht_ui_calculating_tabcontent2_buy_average_price;
  public static final int androidcht_ui_calculating_tabcontent2_buy_average_price_title;
  public static final int androidcht_ui_calculating_tabcontent2_buy_stock_amount;
  public static final int androidcht_ui_calculating_tabcontent2_buy_stock_amount_title;
  public static final int androidcht_ui_calculating_tabcontent2_calculating;
  public static final int androidcht_ui_calculating_tabcontent2_cash_dividends;
  public static final int androidcht_ui_calculating_tabcontent2_cash_dividends_title;
  public static final int androidcht_ui_calculating_tabcontent2_listitem_result = 2131297352;
  public static final int androidcht_ui_calculating_tabcontent2_listitem_title = 2131297353;
  public static final int androidcht_ui_calculating_tabcontent2_listview;
  public static final int androidcht_ui_calculating_tabcontent2_sell_average_price;
  public static final int androidcht_ui_calculating_tabcontent2_sell_average_price_title;
  public static final int androidcht_ui_calculating_tabcontent2_stock_dividends;
  public static final int androidcht_ui_calculating_tabcontent2_stock_dividends_title;
  public static final int androidcht_ui_custom_bottom_dialog = 2131297359;
  public static final int androidcht_ui_custom_bottom_dialog_button;
  public static final int androidcht_ui_custom_bottom_dialog_button_view = 2131297361;
  public static final int androidcht_ui_custom_bottom_dialog_button_view_control1;
  public static final int androidcht_ui_custom_bottom_dialog_button_view_control2;
  public static final int androidcht_ui_custom_bottom_dialog_button_view_control3;
  public static final int androidcht_ui_custom_bottom_dialog_button_view_control4;
  public static final int androidcht_ui_custom_bottom_dialog_listview = 2131297366;
  public static final int androidcht_ui_custom_bottom_dialog_titleTextView;
  public static final int androidcht_ui_finance_edit_confirm_button;
  public static final int androidcht_ui_finance_edit_delete_button;
  public static final int androidcht_ui_finance_edit_layout;
  public static final int androidcht_ui_input_type_alert_dialog = 2131297371;
  public static final int androidcht_ui_input_type_alert_dialog_edittext;
  public static final int androidcht_ui_invest_calculating_add_product_cancel_button;
  public static final int androidcht_ui_invest_calculating_add_product_confirm_button;
  public static final int androidcht_ui_invest_calculating_add_product_content_layout;
  public static final int androidcht_ui_invest_calculating_add_product_price;
  public static final int androidcht_ui_invest_calculating_add_product_prodinput;
  public static final int androidcht_ui_invest_calculating_add_product_prodname;
  public static final int androidcht_ui_invest_calculating_add_product_prodsearch;
  public static final int androidcht_ui_invest_calculating_add_product_stock_amount;
  public static final int androidcht_ui_invest_calculating_add_product_toolbar = 2131297381;
  public static final int androidcht_ui_invest_calculating_add_product_toolbar_buy;
  public static final int androidcht_ui_invest_calculating_add_product_toolbar_sell;
  /**
   * androidcht_ui_invest_calculating_adjust_stocks_amount through the tabcontent_listview entry
   * run in steps of one, from 2131297384 to 2131297408. This block of 25 must stay contiguous for
   * the ids that follow it to keep their values.
   */
  public static final int androidcht_ui_invest_calculating_adjust_stocks_amount = 2131297384;
  public static final int androidcht_ui_invest_calculating_adjust_stocks_btn_cancel = 2131297385;
  public static final int androidcht_ui_invest_calculating_adjust_stocks_btn_confirm = 2131297386;
  public static final int androidcht_ui_invest_calculating_adjust_stocks_net_price = 2131297387;
  public static final int androidcht_ui_invest_calculating_adjust_stocks_productname = 2131297388;
  public static final int androidcht_ui_invest_calculating_adjust_stocks_title = 2131297389;
  public static final int androidcht_ui_invest_calculating_adjust_stocks_type = 2131297390;
  public static final int androidcht_ui_invest_calculating_fee_setting_btn_cancel = 2131297391;
  public static final int androidcht_ui_invest_calculating_fee_setting_btn_confirm = 2131297392;
  public static final int androidcht_ui_invest_calculating_fee_setting_btn_resetdefault = 2131297393;
  public static final int androidcht_ui_invest_calculating_fee_setting_edit_discount = 2131297394;
  public static final int androidcht_ui_invest_calculating_fee_setting_edit_discount_rail = 2131297395;
  public static final int androidcht_ui_invest_calculating_fee_setting_edit_discount_title = 2131297396;
  public static final int androidcht_ui_invest_calculating_fee_setting_edit_fee = 2131297397;
  public static final int androidcht_ui_invest_calculating_fee_setting_edit_fee_title = 2131297398;
  public static final int androidcht_ui_invest_calculating_fee_setting_edit_tax = 2131297399;
  public static final int androidcht_ui_invest_calculating_fee_setting_edit_tax_loan = 2131297400;
  public static final int androidcht_ui_invest_calculating_fee_setting_edit_tax_loan_title = 2131297401;
  public static final int androidcht_ui_invest_calculating_fee_setting_edit_tax_title = 2131297402;
  public static final int androidcht_ui_invest_calculating_fee_setting_title = 2131297403;
  public static final int androidcht_ui_invest_calculating_indicator = 2131297404;
  public static final int androidcht_ui_invest_calculating_tabcontent1 = 2131297405;
  public static final int androidcht_ui_invest_calculating_tabcontent1_viewfliper_view = 2131297406;
  public static final int androidcht_ui_invest_calculating_tabcontent2 = 2131297407;
  public static final int androidcht_ui_invest_calculating_tabcontent_listview = 2131297408;
  public static final int androidcht_ui_invest_calculating_title_totalprofitloss;
  public static final int androidcht_ui_invest_calculating_title_totalprofitlossrate;
  public static final int androidcht_ui_invest_calculating_totalprofitloss;
  public static final int androidcht_ui_invest_calculating_totalprofitlossrate;
  public static final int androidcht_ui_listitem1_image;
  public static final int androidcht_ui_listitem1_text;
  public static final int androidcht_ui_listitem1_text2;
  public static final int androidcht_ui_popular_stock_warrant_rank_content_list;
  public static final int androidcht_ui_smart_choose_sotock_content_list = 2131297417;
  public static final int androidcht_ui_smart_choose_stock_item_listview = 2131297418;
  public static final int androidcht_ui_smart_choose_stock_item_title = 2131297419;
  public static final int androidcht_ui_webview_framelayout = 2131297420;
  public static final int androidcht_ui_webview_framelayout_webview;
  /**
   * animateToEnd and animateToStart sit next to each other, at 2131297422 and 2131297423. Like the
   * TOP_ and BOTTOM_ pairs, the End value sorts and numbers before the Start value.
   */
  public static final int animateToEnd = 2131297422;
  public static final int animateToStart = 2131297423;
  public static final int app_icon = 2131297424;
  public static final int app_micro = 2131297425;
  /**
   * This is the last id in the class, at 2131297426. A new name that sorts after it takes a higher
   * value and does not disturb the values of the existing fields.
   */
  public static final int app_update_configtxt = 2131297426;
}
