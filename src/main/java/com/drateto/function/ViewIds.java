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

  /**
   * These values are compile-time constants, so Java copies them into every class that reads
   * them. Changing one here has no effect on already-compiled callers until they are recompiled.
   */
  public static final int app_update_layout=2131297427;
  public static final int app_update_sec=2131297428;
  public static final int app_update_txt=2131297429;
  public static final int appraise;
  public static final int aright_down;
  public static final int aright_up;
  public static final int arrow;
  /**
   * Only fields with an initializer are constant expressions. Only those can serve as case
   * labels in a switch over a view id.
   */
  public static final int arrow_down=2131297436;
  public static final int arrow_left;
  public static final int arrow_left_hint;
  public static final int arrow_right;
  /**
   * The step from arrow_down (2131297436) to arrow_up (2131297440) is 4. Three names sit between
   * them, so the sequence stays contiguous.
   */
  public static final int arrow_up=2131297440;
  public static final int asConfigured=2131297441;
  public static final int async=2131297446;
  public static final int atab_layout;
  public static final int atab_one_twenty;
  public static final int atab_sixty;
  public static final int atab_twenty;
  public static final int atab_two_fourty;
  public static final int atitle_layout;
  public static final int authorizeDescText;
  public static final int authorizeText;
  public static final int authorize_content_text=2131297455;
  public static final int auto=2131297456;
  public static final int autoComplete=2131297457;
  public static final int autoCompleteToEnd=2131297458;
  public static final int autoCompleteToStart=2131297459;
  public static final int avg;
  public static final int b_main_layoyt;
  public static final int back;
  public static final int back_button=2131297465;
  public static final int back_to_former_layer_button;
  public static final int background_color_layout;
  public static final int background_image_bottom=2131297470;
  public static final int background_image_middle=2131297471;
  public static final int background_image_top=2131297472;
  public static final int bar_layout;
  public static final int barfinance_together;
  public static final int bargaining_listview;
  public static final int bargaining_row_layout;
  public static final int barpage_together;
  public static final int bartaichan_never;
  public static final int bartaiindex_never;
  public static final int bartext=2131297481;
  public static final int barthree_large;
  public static final int base_linearlayout=2131297483;
  public static final int base_ll=2131297484;
  public static final int base_relative_layout=2131297485;
  public static final int basedata_listview;
  public static final int baseline=2131297487;
  public static final int bdiagram;
  public static final int bdiagram_layout;
  public static final int before_match;
  public static final int before_match1;
  public static final int before_match_icon;
  public static final int bestPrice=2131297498;
  public static final int best_five_frame_view_best_five;
  public static final int best_five_frame_view_detail_quote;
  public static final int best_five_frame_view_imageview_in_out=2131297501;
  public static final int best_five_frame_view_inout_bar;
  public static final int best_five_frame_view_progress_bar_in_out;
  public static final int best_five_frame_view_scrollview_root;
  public static final int best_five_frame_view_text_in;
  public static final int best_five_frame_view_text_in_out;
  public static final int best_five_frame_view_text_out;
  public static final int best_five_frame_view_transaction_detail;
  public static final int best_five_view;
  public static final int bg_bottom;
  public static final int bg_expand;
  public static final int bg_select_all;
  public static final int bg_switch=2131297515;
  public static final int bg_top;
  public static final int big_down_layout=2131297524;
  public static final int bkfubon_custom_progress_dialog=2131297528;
  public static final int bktcb_custom_progress_dialog_body=2131297529;
  public static final int bktcb_custom_progress_dialog_progress=2131297530;
  public static final int blackTheme_layout=2131297531;
  public static final int black_block_keyboard_layout=2131297532;
  public static final int black_theme_txt=2131297533;
  public static final int blistview;
  public static final int blocking=2131297536;
  public static final int board_deal_btn_layout;
  public static final int board_deal_content;
  public static final int board_deal_select_icon;
  public static final int board_deal_title;
  public static final int body=2131297541;
  public static final int body_left_layout=2131297542;
  public static final int body_left_progressbar_layout=2131297543;
  public static final int body_right_layout=2131297544;
  public static final int body_top_layout=2131297545;
  public static final int bottom=2131297547;
  public static final int bottomLayout=2131297548;
  public static final int bottom_close_button;
  public static final int bottom_close_button_layout;
  public static final int bottom_close_button_layout_underline;
  public static final int bottom_content_layout=2131297553;
  public static final int bottom_frame_layout=2131297555;
  public static final int bottom_framelayout=2131297556;
  public static final int bottom_layout=2131297557;
  public static final int bottom_line;
  public static final int bottom_linearlayout=2131297559;
  public static final int bottom_main_layout=2131297560;
  public static final int bounce=2131297561;
  public static final int box_txt_close;
  public static final int box_txt_close_fraction;
  public static final int box_txt_hi;
  public static final int box_txt_hi_fraction;
  public static final int box_txt_low;
  public static final int box_txt_low_fraction;
  public static final int box_txt_open;
  public static final int box_txt_open_fraction;
  public static final int box_txt_time;
  public static final int box_txt_vol;
  public static final int bt_layout;
  public static final int btab_layout;
  public static final int btab_one_twenty;
  public static final int btab_sixty;
  public static final int btab_twenty;
  public static final int btab_two_fourty;
  public static final int btitle_layout;
  public static final int btn;
  /**
   * btn1 to btn3 are consecutive, 2131297591 to 2131297593. An index can reach them as btn1 + i
   * for i in 0..2, but only while that contiguity holds.
   */
  public static final int btn1=2131297591;
  public static final int btn2=2131297592;
  public static final int btn3=2131297593;
  public static final int btnDown;
  public static final int btnFrequencySetChange;
  public static final int btnPageLayout;
  public static final int btnRecovery;
  public static final int btnUp;
  public static final int btnZoomToFull;
  public static final int btnZoomToFullStage2;
  public static final int btnZoomToFullStage2Layout;
  public static final int btnZoomToFullStage3;
  public static final int btnZoomToFullStage3Layout;
  public static final int btn_0;
  public static final int btn_1;
  public static final int btn_10;
  public static final int btn_11;
  public static final int btn_2;
  public static final int btn_3;
  public static final int btn_4;
  public static final int btn_5;
  public static final int btn_6;
  public static final int btn_7;
  public static final int btn_8;
  public static final int btn_9;
  public static final int btn_add;
  public static final int btn_add_custom;
  public static final int btn_back=2131297623;
  public static final int btn_bargaining_chip;
  public static final int btn_base;
  public static final int btn_cancel;
  public static final int btn_chart_full;
  public static final int btn_chart_full_close=2131297634;
  public static final int btn_chart_main;
  public static final int btn_chart_main_point;
  public static final int btn_chart_sub1;
  public static final int btn_chart_sub1_text=2131297638;
  public static final int btn_chart_sub1_zoom;
  public static final int btn_chart_sub2;
  public static final int btn_chart_sub2_zoom;
  public static final int btn_chart_sub3;
  public static final int btn_chart_sub3_zoom;
  public static final int btn_close;
  public static final int btn_confirm;
  public static final int btn_default;
  public static final int btn_default_all;
  public static final int btn_delete;
  public static final int btn_extend;
  public static final int btn_features;
  public static final int btn_finance;
  public static final int btn_first;
  public static final int btn_frequency;
  public static final int btn_function;
  public static final int btn_good=2131297667;
  /**
   * btn_img_1 to btn_img_5 span 2131297668 to 2131297672, five consecutive values, one per image
   * button.
   */
  public static final int btn_img_1=2131297668;
  public static final int btn_img_2=2131297669;
  public static final int btn_img_3=2131297670;
  public static final int btn_img_4=2131297671;
  public static final int btn_img_5=2131297672;
  public static final int btn_layout;
  public static final int btn_layout_left=2131297675;
  public static final int btn_layout_right;
  public static final int btn_login=2131297679;
  public static final int btn_menu=2131297683;
  public static final int btn_minus;
  public static final int btn_move_next=2131297685;
  public static final int btn_move_prev=2131297686;
  public static final int btn_news_subscribe;
  public static final int btn_next;
  public static final int btn_note_cancel=2131297689;
  public static final int btn_note_finish=2131297690;
  public static final int btn_options;
  public static final int btn_order;
  public static final int btn_page_down;
  public static final int btn_page_up;
  public static final int btn_plus;
  public static final int btn_prev;
  public static final int btn_read=2131297713;
  public static final int btn_reg=2131297714;
  public static final int btn_revert;
  public static final int btn_reviews=2131297717;
  public static final int btn_rotate=2131297718;
  public static final int btn_send=2131297721;
  public static final int btn_setting;
  public static final int btn_share=2131297723;
  public static final int btn_shrink;
  public static final int btn_split;
  public static final int btn_stock_list=2131297727;
  public static final int btn_sumit;
  public static final int btn_switch_hot;
  public static final int btn_switch_record;
  public static final int btn_type0;
  public static final int btn_type1;
  public static final int btn_warrants;
  public static final int btn_zoom=2131297738;
  public static final int btnleft=2131297739;
  public static final int btnright=2131297741;
  public static final int buttom_close_btn=2131297743;
  public static final int buttom_post=2131297744;
  public static final int button01;
  public static final int button02;
  public static final int button03=2131297748;
  public static final int button04=2131297749;
  public static final int button05=2131297750;
  /**
   * button1 to button4 run 2131297751 to 2131297754 and continue directly from button05 at
   * 2131297750.
   */
  public static final int button1=2131297751;
  public static final int button2=2131297752;
  public static final int button3=2131297753;
  public static final int button4=2131297754;
  public static final int buttonGroup;
  public static final int buttonPanel=2131297757;
  public static final int button_bar=2131297760;
  public static final int button_cancel=2131297761;
  public static final int button_layout;
  public static final int button_left;
  public static final int button_ok=2131297764;
  public static final int button_right;
  public static final int button_search_confirm;
  public static final int button_title_tv=2131297768;
  public static final int buy;
  public static final int buyAdv=2131297770;
  public static final int buyPrice;
  public static final int buySimple=2131297772;
  public static final int buyTitle;
  public static final int buy_btn;
  public static final int buy_content;
  public static final int buy_count_layout=2131297776;
  public static final int buy_icon;
  public static final int buy_layout;
  public static final int buy_sell_title;
  public static final int c_main_layoyt;
  public static final int calculute_howmany_stock_layout;
  public static final int calendar;
  public static final int canBuyCount;
  public static final int cancel;
  public static final int cancelButton=2131297790;
  public static final int cancel_action=2131297791;
  public static final int cancel_btn;
  public static final int cancel_button=2131297793;
  public static final int cap_login_actionbar_link;
  public static final int cash_item;
  public static final int category_channel;
  public static final int category_func_btn;
  public static final int category_mtk;
  public static final int category_name;
  public static final int category_new;
  public static final int category_video;
  public static final int cbVolume=2131297807;
  public static final int cbVolumeSimple=2131297808;
  public static final int cdiagram;
  public static final int cdiagram_layout;
  public static final int cell_layout;
  public static final int cell_layout_2;
  public static final int cell_toolbar=2131297819;
  public static final int center;
  public static final int center_bar;
  public static final int center_bottom;
  public static final int center_date_data;
  public static final int center_date_title;
  public static final int center_line;
  public static final int center_listview=2131297827;
  public static final int center_top;
  public static final int chagre_data=2131297833;
  public static final int chain=2131297834;
  public static final int change_group_layout=2131297836;
  public static final int change_page_layout=2131297837;
  public static final int channel;
  public static final int channel_name;
  public static final int charge_data_list=2131297840;
  public static final int chart_full;
  public static final int chart_image=2131297842;
  public static final int chart_layout;
  public static final int chart_main;
  /**
   * chart_main_img_value1 to 6 take 2131297845 to 2131297850. chart_main_txt_value1 to 6 follow
   * at 2131297851 to 2131297856, so img_valueN + 6 equals txt_valueN in this block.
   */
  public static final int chart_main_img_value1=2131297845;
  public static final int chart_main_img_value2=2131297846;
  public static final int chart_main_img_value3=2131297847;
  public static final int chart_main_img_value4=2131297848;
  public static final int chart_main_img_value5=2131297849;
  public static final int chart_main_img_value6=2131297850;
  public static final int chart_main_txt_value1=2131297851;
  public static final int chart_main_txt_value2=2131297852;
  public static final int chart_main_txt_value3=2131297853;
  public static final int chart_main_txt_value4=2131297854;
  public static final int chart_main_txt_value5=2131297855;
  public static final int chart_main_txt_value6=2131297856;
  public static final int chart_sub1;
  /**
   * The same layout repeats for sub-chart 1. img values run 2131297858 to 2131297863 and txt
   * values run 2131297864 to 2131297869.
   */
  public static final int chart_sub1_img_value1=2131297858;
  public static final int chart_sub1_img_value2=2131297859;
  public static final int chart_sub1_img_value3=2131297860;
  public static final int chart_sub1_img_value4=2131297861;
  public static final int chart_sub1_img_value5=2131297862;
  public static final int chart_sub1_img_value6=2131297863;
  public static final int chart_sub1_txt_value1=2131297864;
  public static final int chart_sub1_txt_value2=2131297865;
  public static final int chart_sub1_txt_value3=2131297866;
  public static final int chart_sub1_txt_value4=2131297867;
  public static final int chart_sub1_txt_value5=2131297868;
  public static final int chart_sub1_txt_value6=2131297869;
  public static final int chart_sub2;
  /**
   * Sub-chart 2 follows the same pattern. img values run 2131297871 to 2131297876 and txt values
   * run 2131297877 to 2131297882, a 13-value stride from sub-chart 1.
   */
  public static final int chart_sub2_img_value1=2131297871;
  public static final int chart_sub2_img_value2=2131297872;
  public static final int chart_sub2_img_value3=2131297873;
  public static final int chart_sub2_img_value4=2131297874;
  public static final int chart_sub2_img_value5=2131297875;
  public static final int chart_sub2_img_value6=2131297876;
  public static final int chart_sub2_txt_value1=2131297877;
  public static final int chart_sub2_txt_value2=2131297878;
  public static final int chart_sub2_txt_value3=2131297879;
  public static final int chart_sub2_txt_value4=2131297880;
  public static final int chart_sub2_txt_value5=2131297881;
  public static final int chart_sub2_txt_value6=2131297882;
  public static final int chart_sub3;
  public static final int chart_title;
  public static final int chart_view_layout;
  public static final int check_box_trans_my_page=2131297888;
  public static final int checkbox=2131297889;
  public static final int checkbox01;
  public static final int checked=2131297891;
  public static final int child_divider;
  public static final int chip=2131297893;
  /**
   * chip through chip_group are consecutive, 2131297893 to 2131297897.
   */
  public static final int chip1=2131297894;
  public static final int chip2=2131297895;
  public static final int chip3=2131297896;
  public static final int chip_group=2131297897;
  public static final int choose_condition_conform;
  public static final int choose_condition_message;
  public static final int choose_condition_name;
  public static final int choose_condition_remainder;
  public static final int choose_group_condition_count;
  public static final int choose_group_message;
  public static final int choose_group_name;
  public static final int choose_group_remainder;
  public static final int choose_item=2131297906;
  public static final int choose_name_txt;
  public static final int choose_new_stock_sure;
  public static final int choose_self_stocks_count;
  public static final int chronometer=2131297910;
  public static final int circle_layout;
  public static final int circle_pie;
  public static final int classic_delay_hint;
  public static final int classic_stock_main_fragment;
  public static final int classic_stock_main_layout=2131297917;
  public static final int clean_btn=2131297918;
  public static final int clear_edittext;
  public static final int clear_text=2131297920;
  public static final int clickLayout;
  public static final int click_choose_img;
  public static final int click_layout=2131297923;
  public static final int click_select_all;
  public static final int clistview;
  public static final int close;
  public static final int close_btn;
  public static final int cloud_sync_insidetitle;
  public static final int cloud_sync_layout=2131297935;
  public static final int cloud_sync_update=2131297936;
  public static final int cmpoint_function_layout;
  public static final int cn_section;
  public static final int code;
  public static final int codeAndTimeLayout;
  public static final int code_number_edit=2131297941;
  public static final int coindeal_number=2131297942;
  public static final int coinrange_number=2131297943;
  public static final int coinsimple_number=2131297944;
  public static final int coinupdn_number=2131297945;
  public static final int color_alpha=2131297947;
  public static final int color_rect=2131297948;
  public static final int color_text=2131297950;
  public static final int color_theme=2131297951;
  /**
   * color_theme_black (2131297952) and color_theme_white (2131297953) are adjacent, one above
   * color_theme (2131297951).
   */
  public static final int color_theme_black=2131297952;
  public static final int color_theme_white=2131297953;
  public static final int command_icon=2131297964;
  public static final int commun_info;
  public static final int company_data;
  public static final int complex_down_layout=2131297967;
  public static final int composite_title;
  public static final int comprehensive_view_dot_down=2131297969;
  public static final int comprehensive_view_dot_up=2131297970;
  public static final int comprehensive_view_drag=2131297971;
  public static final int comprehensive_view_empty=2131297972;
  public static final int comprehensive_view_image_drag=2131297973;
  public static final int comprehensive_view_page_down;
  public static final int comprehensive_view_page_up;
  public static final int comprehensive_view_real_drag=2131297976;
  public static final int comprehensive_view_root=2131297977;
  public static final int comprehensive_view_text_stock_id;
  public static final int comprehensive_view_text_stock_time;
  public static final int comprehensive_view_top;
  public static final int condition_counter_tv;
  public static final int confirmCode;
  public static final int confirm_btn=2131297984;
  public static final int confirm_button=2131297985;
  public static final int confirm_number_txt=2131297986;
  public static final int confirm_ps1=2131297987;
  public static final int contain_upkey=2131297989;
  public static final int container=2131297990;
  public static final int content;
  public static final int content01;
  public static final int content02=2131297993;
  public static final int content03=2131297994;
  public static final int content2=2131297995;
  public static final int content3=2131297996;
  public static final int contentLayout;
  public static final int contentPanel=2131297998;
  public static final int contentView;
  public static final int content_analysis;
  public static final int content_author=2131298001;
  public static final int content_background_color_view;
  public static final int content_bottom_menu;
  public static final int content_center=2131298004;
  public static final int content_finance;
  public static final int content_frame;
  public static final int content_image=2131298007;
  public static final int content_layout;
  public static final int content_left=2131298009;
  public static final int content_left_layout=2131298010;
  public static final int content_listview;
  public static final int content_money;
  public static final int content_right=2131298013;
  public static final int content_right_layout=2131298014;
  public static final int content_root;
  public static final int content_scrollview=2131298016;
  public static final int content_title_bar_layout=2131298017;
  public static final int content_type;
  public static final int content_view;
  public static final int contentfram_smart_viewpager;
  public static final int coordinator=2131298022;
  public static final int cos=2131298023;
  public static final int count;
  public static final int count_edittext=2131298026;
  public static final int count_of_delete_stocks;
  public static final int count_of_stocks;
  public static final int count_stocks_txt;
  public static final int count_title=2131298030;
  public static final int count_total_txt;
  public static final int coverflow=2131298032;
  public static final int cpchange_page_layout=2131298033;
  public static final int cpleft_content_layout=2131298034;
  /**
   * cppage_countA_txt to cppage_count_layout and the page up/down controls form a contiguous run
   * from 2131298035 to 2131298042.
   */
  public static final int cppage_countA_txt=2131298035;
  public static final int cppage_countB_txt=2131298036;
  public static final int cppage_countC_txt=2131298037;
  public static final int cppage_count_layout=2131298038;
  public static final int cppage_down_btn=2131298039;
  public static final int cppage_down_layout=2131298040;
  public static final int cppage_up_btn=2131298041;
  public static final int cppage_up_layout=2131298042;
  public static final int cross_day_listview;
  public static final int cross_exchange_expanablelistview;
  public static final int cross_exchange_main_title;
  public static final int cross_exchange_title_column_data;
  public static final int cross_exchange_title_column_name;
  public static final int cross_view=2131298048;
  public static final int csVolume=2131298049;
  public static final int csVolumeSimple=2131298050;
  public static final int ctab_layout;
  public static final int ctab_one_twenty;
  public static final int ctab_sixty;
  public static final int ctab_twenty;
  public static final int ctab_two_fourty;
  public static final int ctitle_layout;
  public static final int custom=2131298060;
  public static final int customPanel=2131298061;
  public static final int custom_alertdialog_view_edit;
  public static final int custom_bottom_menu;
  public static final int custom_content=2131298064;
  public static final int custom_contentv3;
  public static final int custom_divide_under_line=2131298067;
  public static final int custom_function=2131298069;
  public static final int custom_function_content=2131298070;
  public static final int custom_horizontalScrollView1=2131298071;
  public static final int custom_ip_button_cancel;
  public static final int custom_ip_button_layout=2131298073;
  public static final int custom_ip_button_offical_site;
  public static final int custom_ip_button_test_site;
  public static final int custom_list_func_btn;
  public static final int custom_listview;
  public static final int custom_param_input;
  public static final int custom_param_setting_view;
  public static final int custom_scrollview_layout=2131298081;
  public static final int cut=2131298082;
  public static final int d_main_layoyt;
  public static final int dark=2131298084;
  public static final int dataBinding=2131298085;
  public static final int dataLayout;
  public static final int dataList;
  public static final int dataName=2131298088;
  public static final int dataValue=2131298089;
  public static final int data_a;
  public static final int data_a_down;
  public static final int data_a_up;
  public static final int data_b;
  public static final int data_b_down;
  public static final int data_b_up;
  public static final int data_c;
  public static final int data_c_down;
  public static final int data_c_up;
  public static final int data_d;
  public static final int data_d_down;
  public static final int data_d_up;
  public static final int data_layout=2131298102;
  public static final int date;
  public static final int dateSimple=2131298105;
  public static final int date_down;
  public static final int date_picker_actions=2131298108;
  public static final int date_title;
  public static final int date_up;
  public static final int day_list;
  public static final int day_trend_date;
  public static final int day_trend_title;
  public static final int daytrade_icon;
  public static final int ddiagram;
  public static final int ddiagram_layout;
  /**
   * deal, dealAdv and dealLand are consecutive: 2131298120, 2131298121 and 2131298122.
   */
  public static final int deal=2131298120;
  public static final int dealAdv=2131298121;
  public static final int dealLand=2131298122;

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

  /**
   * Constants are listed in name order, and their values rise in the same order. Values are not
   * always adjacent, though: title_image is 2131301912 and title_name is 2131301919, with no
   * field between them holding the numbers in the gap.
   */
  public static final int title_column_nowprice;
  public static final int title_column_other_price;
  public static final int title_column_selfchoose;
  public static final int title_date;
  public static final int title_image = 2131301912;
  public static final int title_img;
  public static final int title_layout;
  public static final int title_layout_data;
  public static final int title_layout_slide;
  public static final int title_left;
  public static final int title_name = 2131301919;
  public static final int title_one;
  public static final int title_price;
  public static final int title_priceType;
  public static final int title_price_screen = 2131301924;
  public static final int title_price_update = 2131301925;
  public static final int title_right;
  public static final int title_root;
  public static final int title_source = 2131301930;
  public static final int title_stock_name = 2131301931;
  public static final int title_stock_time = 2131301932;
  public static final int title_template = 2131301934;
  public static final int title_text = 2131301935;
  public static final int title_theme_color = 2131301936;
  public static final int title_topic = 2131301937;
  public static final int title_two;
  public static final int title_txt;
  public static final int title_type = 2131301940;
  public static final int title_update = 2131301941;
  public static final int titlemethod = 2131301942;
  public static final int today_productdata;
  public static final int today_productname = 2131301951;
  public static final int today_productprice = 2131301952;
  public static final int today_productrange = 2131301953;
  public static final int today_productupdn = 2131301954;
  public static final int todaytrend_rowlayout;
  public static final int top;
  public static final int topLefttouchLayout = 2131301960;
  public static final int topLine = 2131301961;
  public static final int topLineView = 2131301962;
  public static final int topPanel = 2131301963;
  public static final int top_conditition_layout;
  public static final int top_conditition_textview;
  public static final int top_frame_layout = 2131301967;
  public static final int top_guideline = 2131301968;
  public static final int top_header_ll = 2131301969;
  public static final int top_layout;
  public static final int top_stkitem_info_layout = 2131301972;
  public static final int top_the_add_stocklayout = 2131301973;
  public static final int top_title = 2131301974;
  public static final int topaddgroupLayout = 2131301975;
  public static final int topcontent_detail_layout = 2131301976;
  public static final int topic_column_layout = 2131301977;
  public static final int topic_date = 2131301978;
  public static final int topic_guba_tab = 2131301979;
  public static final int topic_image = 2131301980;
  public static final int topic_name = 2131301981;
  public static final int topic_source = 2131301982;
  public static final int toprefreshLayout = 2131301983;
  public static final int totalGainLost;
  public static final int totalPercent_title;
  public static final int totalReward;
  public static final int totalTitle;
  public static final int totalVol;
  public static final int totalVolume = 2131301989;
  public static final int total_hold;
  public static final int total_item;
  public static final int total_layout;
  public static final int total_title;
  public static final int touch_outside = 2131301995;
  public static final int trade_function = 2131302001;
  public static final int trans_arrow = 2131302002;
  public static final int trans_invest_company;
  public static final int trans_report = 2131302004;
  public static final int transaction_detail_title_deal_val_under_line;
  public static final int transaction_detail_title_time_val_under_line;
  public static final int transaction_detail_title_updnl_val_under_line;
  public static final int transition_current_scene = 2131302010;
  public static final int transition_layout_save = 2131302011;
  public static final int transition_position = 2131302012;
  public static final int transition_scene_layoutid_cache = 2131302013;
  public static final int transition_transform = 2131302014;
  public static final int transparent_view = 2131302015;
  public static final int trendView;
  public static final int trend_analysis_list = 2131302017;
  public static final int trend_layout;
  public static final int trendtabC;
  public static final int trendtabL;
  public static final int trendtabR;
  public static final int triangle = 2131302022;
  public static final int triangleAndUpdnPrice = 2131302023;
  public static final int turnover_data;
  public static final int turnover_title;
  public static final int tv_Center_forComplex_layout = 2131302028;
  public static final int tv_Center_layout = 2131302029;
  public static final int tv_Left_layout = 2131302030;
  public static final int tv_Right_forComplex_layout = 2131302034;
  public static final int tv_Right_layout = 2131302035;
  public static final int tv_average_txt = 2131302041;
  public static final int tv_average_value = 2131302042;
  public static final int tv_back_button = 2131302043;
  public static final int tv_bottom_view = 2131302052;
  /**
   * tv_button0 through tv_button9 happen to be consecutive, from 2131302056 to 2131302065.
   * Nothing in this class requires that, so look each one up by name rather than computing
   * tv_button0 + n.
   */
  public static final int tv_button0 = 2131302056;
  public static final int tv_button1 = 2131302057;
  public static final int tv_button2 = 2131302058;
  public static final int tv_button3 = 2131302059;
  public static final int tv_button4 = 2131302060;
  public static final int tv_button5 = 2131302061;
  public static final int tv_button6 = 2131302062;
  public static final int tv_button7 = 2131302063;
  public static final int tv_button8 = 2131302064;
  public static final int tv_button9 = 2131302065;
  public static final int tv_button_confirm = 2131302066;
  public static final int tv_button_delete = 2131302067;
  public static final int tv_buy_count = 2131302069;
  public static final int tv_buy_count_layout = 2131302070;
  public static final int tv_buy_price = 2131302071;
  public static final int tv_buy_txt = 2131302073;
  public static final int tv_buy_txt_layout = 2131302074;
  public static final int tv_close_layout = 2131302093;
  public static final int tv_compitem_code = 2131302094;
  public static final int tv_compitem_name = 2131302095;
  public static final int tv_compitem_time = 2131302096;
  public static final int tv_confirm_edittext = 2131302098;
  public static final int tv_confirm_layout = 2131302099;
  public static final int tv_deal;
  public static final int tv_deal_title;
  public static final int tv_error_desc;
  public static final int tv_finance_listview = 2131302132;
  public static final int tv_fulllayout = 2131302137;
  public static final int tv_high_layout = 2131302141;
  public static final int tv_highest_txt = 2131302142;
  public static final int tv_highest_value = 2131302143;
  public static final int tv_inner_txt = 2131302145;
  public static final int tv_inner_value = 2131302146;
  public static final int tv_inter_view_kbar = 2131302147;
  public static final int tv_item_code = 2131302149;
  public static final int tv_item_count = 2131302150;
  public static final int tv_item_name = 2131302152;
  public static final int tv_item_time = 2131302156;
  /**
   * The four keyboard-row identifiers run from 2131302159 to 2131302162. Refer to each by name
   * rather than by an offset from tv_keyBoard_row1.
   */
  public static final int tv_keyBoard_row1 = 2131302159;
  public static final int tv_keyBoard_row2 = 2131302160;
  public static final int tv_keyBoard_row3 = 2131302161;
  public static final int tv_keyBoard_row4 = 2131302162;
  public static final int tv_left_downpart = 2131302165;
  public static final int tv_left_uppart = 2131302166;
  public static final int tv_logo = 2131302169;
  public static final int tv_low_layout = 2131302170;
  public static final int tv_lowest_txt = 2131302171;
  public static final int tv_lowest_value = 2131302172;
  public static final int tv_news_listview = 2131302181;
  public static final int tv_open_layout = 2131302184;
  public static final int tv_open_txt = 2131302185;
  public static final int tv_open_value = 2131302186;
  public static final int tv_outer_txt = 2131302205;
  public static final int tv_outer_value = 2131302206;
  public static final int tv_quotePrice = 2131302217;
  public static final int tv_quotePrice_under_line = 2131302218;
  public static final int tv_range;
  public static final int tv_range_txt = 2131302220;
  public static final int tv_range_value = 2131302221;
  public static final int tv_right_downpart = 2131302224;
  public static final int tv_right_uppart = 2131302225;
  public static final int tv_sell_count = 2131302229;
  public static final int tv_sell_count_layout = 2131302230;
  public static final int tv_sell_price = 2131302231;
  public static final int tv_sell_txt = 2131302232;
  public static final int tv_sell_txt_layout = 2131302233;
  public static final int tv_simple_txt = 2131302235;
  public static final int tv_simple_value = 2131302236;
  public static final int tv_time;
  public static final int tv_time_layout = 2131302248;
  public static final int tv_time_title;
  public static final int tv_title = 2131302251;
  public static final int tv_top_info_layout = 2131302268;
  public static final int tv_total_txt = 2131302270;
  public static final int tv_total_value = 2131302271;
  public static final int tv_upDnPrice = 2131302281;
  public static final int tv_updn;
  public static final int tv_whatsnews = 2131302324;
  public static final int tv_yesterday_txt = 2131302325;
  public static final int tv_yesterday_value = 2131302326;
  public static final int twelve_month_title_layout;
  public static final int two;
  public static final int twoYear;
  public static final int twstock_close_imageicon = 2131302330;
  public static final int twstock_divide = 2131302331;
  public static final int twstock_first_product_name = 2131302332;
  public static final int twstock_first_product_percent = 2131302333;
  public static final int twstock_first_product_price = 2131302334;
  public static final int twstock_first_product_updn = 2131302335;
  public static final int twstock_imageicon = 2131302336;
  public static final int twstock_layout = 2131302337;
  public static final int twstock_second_product_name = 2131302338;
  public static final int twstock_second_product_percent = 2131302339;
  public static final int twstock_second_product_price = 2131302340;
  public static final int twstock_second_product_updn = 2131302341;
  public static final int twstock_txt = 2131302342;
  public static final int txt = 2131302343;
  /**
   * The txtN values follow name order, not numeric order, because txt10 to txt15 sort between
   * txt1 and txt2. For example, txt1 is 2131302344, txt10 is 2131302345 and txt2 is 2131302351.
   * So txt1 + 1 gives txt10, not txt2, and indexing by offset picks the wrong view.
   */
  public static final int txt1 = 2131302344;
  public static final int txt10 = 2131302345;
  public static final int txt11 = 2131302346;
  public static final int txt12 = 2131302347;
  public static final int txt13 = 2131302348;
  public static final int txt14 = 2131302349;
  public static final int txt15 = 2131302350;
  public static final int txt2 = 2131302351;
  public static final int txt3 = 2131302352;
  public static final int txt4 = 2131302353;
  public static final int txt5 = 2131302354;
  public static final int txt6 = 2131302355;
  public static final int txt7 = 2131302356;
  public static final int txt8 = 2131302357;
  public static final int txt9 = 2131302358;
  public static final int txtBuy = 2131302359;
  public static final int txtLeft = 2131302360;
  public static final int txtOption = 2131302361;
  public static final int txtOrder = 2131302362;
  public static final int txtPercent = 2131302363;
  public static final int txtPrice = 2131302364;
  public static final int txtRight = 2131302365;
  public static final int txtSell = 2131302366;
  public static final int txtStartDay = 2131302367;
  public static final int txtStatus = 2131302368;
  public static final int txtTitle = 2131302369;
  public static final int txtVol = 2131302371;
  public static final int txt_change = 2131302373;
  public static final int txt_close;
  public static final int txt_close_fraction;
  public static final int txt_delete;
  public static final int txt_error;
  public static final int txt_header;
  public static final int txt_hi;
  public static final int txt_hi_fraction;
  public static final int txt_low;
  public static final int txt_low_fraction;
  public static final int txt_name;
  public static final int txt_name2_1;
  public static final int txt_name2_2;
  public static final int txt_open;
  public static final int txt_open_fraction;
  public static final int txt_param_description;
  public static final int txt_param_name;
  public static final int txt_param_name2;
  public static final int txt_param_not_support;
  public static final int txt_preferred;
  public static final int txt_price = 2131302393;
  public static final int txt_row = 2131302394;
  public static final int txt_stocks;
  public static final int txt_support;
  public static final int txt_time;
  public static final int txt_total;
  public static final int txt_vol;
  public static final int type;
  public static final int type_content = 2131302401;
  public static final int type_contentv3;
  public static final int type_divide_under_line = 2131302403;
  public static final int type_function = 2131302404;
  public static final int type_function_content = 2131302405;
  public static final int type_horizontalScrollView1 = 2131302406;
  public static final int type_listview;
  public static final int type_quote_v3_header_group = 2131302408;
  public static final int type_quote_v3_header_group2 = 2131302409;
  public static final int type_quote_v3_listview = 2131302410;
  public static final int type_scrollview_layout = 2131302411;
  public static final int type_top_empty;
  public static final int type_top_left_text;
  public static final int type_top_right_text;
  public static final int type_top_title_layout;
  public static final int uid = 2131302416;
  public static final int uid_label = 2131302417;
  public static final int unchecked = 2131302418;
  public static final int underAllView = 2131302419;
  public static final int under_0 = 2131302420;
  public static final int under_layout = 2131302421;
  public static final int underline;
  public static final int uniform = 2131302423;
  public static final int unlabeled = 2131302425;
  public static final int unrealize_viewpager = 2131302426;
  public static final int up = 2131302427;
  public static final int upAllView = 2131302428;
  public static final int upDn;
  public static final int upDnPrice;
  public static final int upDnlayout;
  public static final int upTxt;
  public static final int up_detail_layout = 2131302433;
  public static final int up_down_value;
  public static final int up_layout = 2131302435;
  public static final int up_title;
  public static final int up_trend_listview;
  public static final int up_trend_top_title_layout;
  public static final int up_update_time;
  public static final int up_update_time_layout;
  public static final int up_update_time_value;
  public static final int update_time;
  public static final int updatetime = 2131302443;
  public static final int updnPrice = 2131302444;
  public static final int updnPriceAndRange = 2131302445;
  public static final int updnPriceLand = 2131302446;
  public static final int updnPriceLandGrid = 2131302447;
  public static final int updn_img;
  public static final int updn_layout;
  public static final int updn_percent_txt;
  public static final int updn_price_txt;
  public static final int upmove_text;
  public static final int upper_ll = 2131302455;
  public static final int upper_relativelayout = 2131302456;
  public static final int upper_search_layout;
  public static final int us_section;
  public static final int userGridView;
  public static final int user_icon_image = 2131302463;
  public static final int user_img = 2131302464;
  public static final int vPager = 2131302465;
  /**
   * The valN values follow the same name order: val1 is 2131302466, val10 is 2131302467 and val2
   * is 2131302473. An index n does not map to val1 + (n - 1).
   */
  public static final int val1 = 2131302466;
  public static final int val10 = 2131302467;
  public static final int val11 = 2131302468;
  public static final int val12 = 2131302469;
  public static final int val13 = 2131302470;
  public static final int val14 = 2131302471;
  public static final int val15 = 2131302472;
  public static final int val2 = 2131302473;
  public static final int val3 = 2131302474;
  public static final int val4 = 2131302475;
  public static final int val5 = 2131302476;
  public static final int val6 = 2131302477;
  public static final int val7 = 2131302478;
  public static final int val8 = 2131302479;
  public static final int val9 = 2131302480;
  public static final int valBuy = 2131302481;
  public static final int valDeal = 2131302482;
  public static final int valName = 2131302483;
  public static final int valRange = 2131302484;
  public static final int valSell = 2131302485;
  public static final int valStartDay = 2131302486;
  public static final int valSymbol = 2131302487;
  public static final int valUpDnPrice = 2131302488;
  public static final int valValue = 2131302489;
  public static final int valVol = 2131302490;
  /**
   * value1 to value18 follow the same name order. value1 is 2131302491, value10 to value18 take
   * 2131302492 to 2131302500, and value2 is 2131302501.
   */
  public static final int value1 = 2131302491;
  public static final int value10 = 2131302492;
  public static final int value11 = 2131302493;
  public static final int value12 = 2131302494;
  public static final int value13 = 2131302495;
  public static final int value14 = 2131302496;
  public static final int value15 = 2131302497;
  public static final int value16 = 2131302498;
  public static final int value17 = 2131302499;
  public static final int value18 = 2131302500;
  public static final int value2 = 2131302501;
  public static final int value3 = 2131302502;
  public static final int value4 = 2131302503;
  public static final int value5 = 2131302504;
  public static final int value6 = 2131302505;
  public static final int value7 = 2131302506;
  public static final int value8 = 2131302507;
  public static final int value9 = 2131302508;
  public static final int version_code;
  public static final int version_download_divide = 2131302510;
  public static final int vertical = 2131302511;
  public static final int vibrate_checkbox;
  public static final int video_platform_live = 2131302513;
  public static final int video_platform_view = 2131302514;
  public static final int video_relative_text;
  public static final int viewPage;
  public static final int view_arrow = 2131302519;
  public static final int view_before_match;
  public static final int view_best_five_frame = 2131302522;
  public static final int view_column = 2131302523;
  public static final int view_data = 2131302524;
  public static final int view_deline = 2131302525;
  public static final int view_divide = 2131302526;
  public static final int view_guideline = 2131302527;
  public static final int view_inoutbar;
  public static final int view_kbar;
  public static final int view_left = 2131302531;
  public static final int view_line = 2131302532;
  public static final int view_line_title;
  public static final int view_main;
  public static final int view_name;
  public static final int view_not_support;
  public static final int view_offset_helper = 2131302537;
  public static final int view_price;
  public static final int view_quote_price = 2131302539;
  public static final int view_range;
  public static final int view_right = 2131302541;
  public static final int view_root;
  public static final int view_show_mode_title;
  public static final int view_stock_context = 2131302544;
  public static final int view_stock_info;
  public static final int view_title = 2131302546;
  public static final int view_transaction_detail_title;
  /**
   * These three identifiers are adjacent, from 2131302548 to 2131302550. Only their names
   * distinguish them, so no code should assume one identifier can be derived from another.
   */
  public static final int view_tree_lifecycle_owner = 2131302548;
  public static final int view_tree_saved_state_registry_owner = 2131302549;
  public static final int view_tree_view_model_store_owner = 2131302550;
  public static final int view_updn_price;
  public static final int view_window = 2131302552;
  public static final int viewpager;
  public static final int viewpager1;
  public static final int viewpager2;
  public static final int viewpager3;
  public static final int viewpager4;
  public static final int viewpagerCenter2;
  public static final int viewpagerCenter_self;
  public static final int viewpagerTop;
  public static final int viewpager_down = 2131302561;
  public static final int viewpager_list;
  public static final int viewpager_up = 2131302563;
  public static final int visible = 2131302564;
  public static final int visible_removing_fragment_view_tag = 2131302565;
  public static final int vocal;
  public static final int voice;
  public static final int voice_off = 2131302568;
  public static final int voice_open = 2131302569;
  public static final int volume = 2131302570;
  public static final int volumeProgressBar;
  public static final int volumeSimple = 2131302572;
  public static final int volume_data;
  public static final int volume_title;
  /**
   * This block of warrant calculator fields has no literal initializers. They are not
   * compile-time constants, so other classes read them at runtime instead of having a copy
   * compiled in.
   */
  public static final int warrant_calculator_button_submit;
  public static final int warrant_calculator_input_edit1;
  public static final int warrant_calculator_input_edit2;
  public static final int warrant_calculator_input_edit3;
  public static final int warrant_calculator_input_edit4;
  public static final int warrant_calculator_input_edit5;
  public static final int warrant_calculator_input_edit6;
  public static final int warrant_calculator_input_edit7;
  public static final int warrant_calculator_input_title1;
  public static final int warrant_calculator_input_title2;
  public static final int warrant_calculator_input_title3;
  public static final int warrant_calculator_input_title4;
  public static final int warrant_calculator_input_title5;
  public static final int warrant_calculator_input_title5_subhint;
  public static final int warrant_calculator_input_title6;
  public static final int warrant_calculator_input_title6_subhint;
  public static final int warrant_calculator_input_title7;
  public static final int warrant_calculator_input_title7_image;
  public static final int warrant_calculator_search_button;
  public static final int warrant_calculator_search_title_edit;
  public static final int warrant_calculator_search_title_name;
  public static final int warrant_calculator_search_title_text;
  public static final int warrant_content;
  public static final int warrant_content_layout = 2131302606;
  public static final int warrant_filter_button;
  public static final int warrant_filter_list;
  public static final int warrant_list_expanablelistview;
  public static final int warrant_list_main_title;
  public static final int warrant_list_title_column_data;
  public static final int warrant_list_title_column_name;
  public static final int warrant_listview;
  public static final int warrants_listview;
  public static final int webView;
  public static final int webViewLayout;
  public static final int web_after_down_buttons = 2131302630;
  public static final int web_after_header = 2131302631;
  public static final int web_after_webview_layout;
  public static final int web_scroll_bar_img = 2131302635;
  public static final int web_scrollview_bar_layout = 2131302636;
  public static final int webview;
  public static final int webview_img = 2131302639;
  public static final int webview_layout;
  public static final int webview_stage3_layout;
  public static final int week_list;
  public static final int week_trend_date;
  public static final int week_trend_title;
  public static final int weight;
  public static final int whiteTheme_layout = 2131302647;
  public static final int white_theme_txt = 2131302648;
  public static final int wide = 2131302649;
  public static final int widget_frame = 2131302650;
  public static final int widget_update_configtxt = 2131302651;
  public static final int widget_update_layout = 2131302652;
  public static final int widget_update_sec = 2131302653;
  public static final int widget_update_txt = 2131302654;
  public static final int withinBounds = 2131302656;
  public static final int would_add_productname = 2131302657;
  public static final int wrap = 2131302658;
  public static final int wrap_content = 2131302659;
  public static final int ws_section;
  /**
   * The xlistview header and footer identifiers form one adjacent run, from 2131302663 to
   * 2131302671. Footer entries sort before header entries, so the footer values are the lower
   * ones.
   */
  public static final int xlistview_footer_content = 2131302663;
  public static final int xlistview_footer_hint_textview = 2131302664;
  public static final int xlistview_footer_progressbar = 2131302665;
  public static final int xlistview_header_arrow = 2131302666;
  public static final int xlistview_header_content = 2131302667;
  public static final int xlistview_header_hint_textview = 2131302668;
  public static final int xlistview_header_progressbar = 2131302669;
  public static final int xlistview_header_text = 2131302670;
  public static final int xlistview_header_time = 2131302671;
  public static final int yClose = 2131302672;
  public static final int yClose2 = 2131302673;
  public static final int yCloseSimple = 2131302674;
  public static final int yearNumber;
  public static final int yearTitle = 2131302677;
  public static final int yearTtile;
  public static final int year_item;
  public static final int year_layout;
  /**
   * year_title_1 to year_title_4 have no literal values, so their relative order cannot be taken
   * from this file. Reference each one by name.
   */
  public static final int year_title_1;
  public static final int year_title_2;
  public static final int year_title_3;
  public static final int year_title_4;
  public static final int yes_for_exit_app = 2131302685;
  public static final int youtube_player_fragment;
  public static final int zero_corner_chip = 2131302687;
  public static final int zoom_button_stage3_layout;
  public static final int zoom_change_button_layout;
  public static final int zoom_in;
  public static final int zoom_out;

  /**
   * Ids that the screens look up and the layouts define by name. They are blank finals like the
   * others; the static initializer takes their values from R.id.
   */
  public static final int webview_progressbar;
  public static final int stock_detail_top_change;
  public static final int stock_detail_top_name;
  public static final int stock_detail_top_price;
  public static final int stock_detail_top_range;
  public static final int BTN_DETAIL;
  public static final int B_CURR1;
  public static final int B_CURR2;
  public static final int B_CURR3;
  public static final int B_FO_DOPW;
  public static final int BestFive;
  public static final int BestTen;
  public static final int Btn_Account_deal;
  public static final int Btn_Account_entrust;
  public static final int Btn_Account_modify;
  public static final int Btn_GetPrice;
  public static final int But_Cancel;
  public static final int But_Change;
  public static final int But_Confirm;
  public static final int But_SelectSEC;
  public static final int CALL_BSGroup;
  public static final int CALL_HScroll;
  public static final int CALL_Month_Layout;
  public static final int CB_TPWD;
  public static final int CKB_FirstSell;
  public static final int COST_PRICE;
  public static final int ClearLayout;
  public static final int ComfirmClose;
  public static final int ComfirmLayout;
  public static final int ComfirmOpen;
  public static final int DefaultBSLayout;
  public static final int DefaultPriceLayout;
  public static final int ED_CWatchPW;
  public static final int ED_UserPW;
  public static final int ED_WatchPW;
  public static final int EOVolLayout;
  public static final int EO_hiden_text;
  public static final int ET_Alter;
  public static final int ET_AlterPrice;
  public static final int ET_Birthday;
  public static final int ET_CAComfirmpw;
  public static final int ET_CApw;
  public static final int ET_CApw_text_title;
  public static final int ET_CURR1;
  public static final int ET_CURR2;
  public static final int ET_CURR3;
  public static final int ET_ChangePrice;
  public static final int ET_Comfirmpw;
  public static final int ET_Custom;
  public static final int ET_EMAIL;
  public static final int ET_EO_VOL;
  public static final int ET_FUTURE_VOL;
  public static final int ET_GO_VOL;
  public static final int ET_ITEMID_INPUT;
  public static final int ET_Newpw;
  public static final int ET_OPTION_VOL;
  public static final int ET_Oldpw;
  public static final int ET_PHONE;
  public static final int ET_PRICE_FUTURE;
  public static final int ET_PRICE_MOVE;
  public static final int ET_PRICE_MOVE_BASE;
  public static final int ET_PRICE_TWO_1;
  public static final int ET_PRICE_TWO_2;
  public static final int ET_Price;
  public static final int ET_Price2;
  public static final int ET_STOCK_VOL;
  public static final int ET_STOCK_ZERO_VOL;
  public static final int ET_TPWD;
  public static final int ET_VOL;
  public static final int ET_VOL2;
  public static final int ET_checkid;
  public static final int FO_SRG_BS;
  public static final int FO_SRG_BS2;
  public static final int FO_hiden_text;
  public static final int Five_InRedGreen;
  public static final int FutureVolLayout;
  public static final int GOVolLayout;
  public static final int GO_MarketLayout;
  public static final int GO_hiden_text;
  public static final int ID_spinner;
  public static final int IN_OUT_BAR;
  public static final int IV_QuerySM;
  public static final int IV_VOL_ADD;
  public static final int IV_VOL_ADD2;
  public static final int IV_VOL_DEC;
  public static final int IV_VOL_DEC2;
  public static final int InGreen;
  public static final int InRed;
  public static final int Layout_CA_APPLY;
  public static final int Layout_CA_DEL;
  public static final int Layout_CA_DOWNLOAD;
  public static final int Layout_CA_OPEN;
  public static final int Layout_CA_UPDATE;
  public static final int Layout_CA_UPLOAD;
  public static final int Layout_ChangePW;
  public static final int Layout_CheckEMAIL;
  public static final int Layout_CheckID;
  public static final int Layout_CheckPHONE;
  public static final int Layout_Custom;
  public static final int Layout_Hint;
  public static final int Layout_Personal_EO;
  public static final int Layout_Personal_FO;
  public static final int Layout_Personal_GO;
  public static final int Layout_Personal_IO;
  public static final int Layout_Personal_SO;
  public static final int Layout_Personal_TO;
  public static final int Layout_SEC;
  public static final int Layout_Top_mpmsg;
  public static final int Layout_mpmsg;
  public static final int LinearLayout02;
  public static final int LinearLayout05;
  public static final int ListView_EO;
  public static final int ListView_FO;
  public static final int ListView_GO;
  public static final int ListView_IO;
  public static final int ListView_SO;
  public static final int ListView_estock;
  public static final int ListView_fund;
  public static final int ListView_futures;
  public static final int ListView_hkstk;
  public static final int ListView_istock;
  public static final int ListView_ostock;
  public static final int ListView_securities;
  public static final int MarginTypeLayout;
  public static final int OFTEN_LIST;
  public static final int OFTEN_TEXT;
  public static final int OptionPriceView;
  public static final int OptionVolLayout;
  public static final int OrcnLayout;
  public static final int OrderConfirmViewGroup;
  public static final int OrderConfirmViewLayout;
  public static final int OrderMPLayout;
  public static final int PRICE_Group;
  public static final int PUT_BSGroup;
  public static final int PUT_HScroll;
  public static final int PUT_Month_Layout;
  public static final int PriceDetailView;
  public static final int PriceView;
  public static final int PriceViewForm_V2;
  public static final int Price_Dec;
  public static final int Price_Dec2;
  public static final int Price_In;
  public static final int Price_In2;
  public static final int RB_After;
  public static final int RB_After_Odd_lot;
  public static final int RB_BUY;
  public static final int RB_CURRENCY_MUT;
  public static final int RB_CURRENCY_NT;
  public static final int RB_CheckAfterButton;
  public static final int RB_CheckAfterChange;
  public static final int RB_CheckAfterType;
  public static final int RB_ClearClose;
  public static final int RB_ClearOpen;
  public static final int RB_DefaultBS_BUY;
  public static final int RB_DefaultBS_NO;
  public static final int RB_DefaultBS_SELL;
  public static final int RB_DefaultPrice_BUY;
  public static final int RB_DefaultPrice_DEAL;
  public static final int RB_DefaultPrice_SELL;
  public static final int RB_FOK;
  public static final int RB_GO_HK;
  public static final int RB_GO_US;
  public static final int RB_IOC;
  public static final int RB_Intraday_Odd_lot;
  public static final int RB_MULT;
  public static final int RB_Normal;
  public static final int RB_OrderConfirmView_CLOSE;
  public static final int RB_OrderConfirmView_OPEN;
  public static final int RB_OrderMP_ALL;
  public static final int RB_OrderMP_NO;
  public static final int RB_OrderMP_ONE;
  public static final int RB_PayAll;
  public static final int RB_PayLoan;
  public static final int RB_PayTicket;
  public static final int RB_ROD;
  public static final int RB_RealTimeMarginItemClose;
  public static final int RB_RealTimeMarginItemOpen;
  public static final int RB_SINGLE;
  public static final int RB_SO_FOK;
  public static final int RB_SO_IOC;
  public static final int RB_SO_ROD;
  public static final int RB_Share;
  public static final int RB_SwitchItemClose;
  public static final int RB_SwitchItemOpen;
  public static final int RB_TouchBS_DIFF;
  public static final int RB_TouchBS_NO;
  public static final int RB_TouchBS_SAME;
  public static final int RadioButton01;
  public static final int RadioButton02;
  public static final int RadioButton03;
  public static final int RadioGroup_BS;
  public static final int RealTimeMarginLayout;
  public static final int SERVICE_LIST;
  public static final int SERVICE_TEXT;
  public static final int SO_OrcnLayout;
  public static final int SO_SRG_BS;
  public static final int SO_SRG_CONDITION;
  public static final int SO_SRG_PRICE_TYPE;
  public static final int SO_SRG_TRADETYPE;
  public static final int SO_SRG_TYPE;
  public static final int SO_hiden_text;
  public static final int SP_CURR;
  public static final int SP_MPrice;
  public static final int SRG_MODE;
  public static final int SRG_ORCN;
  public static final int SRG_OTRADE;
  public static final int SaveTradePWFET;
  public static final int SaveTradePWFL;
  public static final int SaveTradePWLayout;
  public static final int SaveTradePWSCB;
  public static final int SaveTradePWTCB;
  public static final int SaveTradePWTTXHint;
  public static final int SeekBar;
  public static final int StockDayTradeMsg;
  public static final int StockNameTextView;
  public static final int StockTypeLayout;
  public static final int StockVolLayout;
  public static final int StockVolZeroLayout;
  public static final int SwitchItemLayout;
  public static final int TO_hiden_text;
  public static final int TV_AlterTitle;
  public static final int TV_CADEL;
  public static final int TV_CAOPEN;
  public static final int TV_CAORDER;
  public static final int TV_CAUPDATE;
  public static final int TV_CA_CHANGE_PWD;
  public static final int TV_CA_DETAIL;
  public static final int TV_CA_DOWNLOAD;
  public static final int TV_CA_Information;
  public static final int TV_CA_UPLOAD;
  public static final int TV_ChangePrice;
  public static final int TV_Comment;
  public static final int TV_DATTRADE;
  public static final int TV_Data;
  public static final int TV_Data2;
  public static final int TV_Data3;
  public static final int TV_Data4;
  public static final int TV_EO_DETAIL;
  public static final int TV_FO_DETAIL;
  public static final int TV_GO_DETAIL;
  public static final int TV_ID_SEQ;
  public static final int TV_IN;
  public static final int TV_IO_DETAIL;
  public static final int TV_Loan;
  public static final int TV_Move_TouchPrice;
  public static final int TV_NAME_SEQ;
  public static final int TV_Notice;
  public static final int TV_OUT;
  public static final int TV_O_DETAIL;
  public static final int TV_PRICE_INTERVAL;
  public static final int TV_PRICE_INTERVAL2;
  public static final int TV_PriceBuy;
  public static final int TV_PriceDeal;
  public static final int TV_PriceSell;
  public static final int TV_SRow_1;
  public static final int TV_SRow_2;
  public static final int TV_Sec;
  public static final int TV_TITLE_NAME;
  public static final int TV_TO_DETAIL;
  public static final int TV_TPWD;
  public static final int TV_TWCA_STATE;
  public static final int TV_Top_mpmsg;
  public static final int TV_UNIT_INTERVAL;
  public static final int TV_URow10_0;
  public static final int TV_URow10_1;
  public static final int TV_URow10_2;
  public static final int TV_URow10_3;
  public static final int TV_URow10_4;
  public static final int TV_URow10_5;
  public static final int TV_URow1_0;
  public static final int TV_URow1_1;
  public static final int TV_URow1_2;
  public static final int TV_URow1_3;
  public static final int TV_URow1_4;
  public static final int TV_URow1_5;
  public static final int TV_URow2_0;
  public static final int TV_URow2_1;
  public static final int TV_URow2_2;
  public static final int TV_URow2_3;
  public static final int TV_URow2_4;
  public static final int TV_URow2_5;
  public static final int TV_URow3_0;
  public static final int TV_URow3_1;
  public static final int TV_URow3_2;
  public static final int TV_URow3_3;
  public static final int TV_URow3_4;
  public static final int TV_URow3_5;
  public static final int TV_URow4_0;
  public static final int TV_URow4_1;
  public static final int TV_URow4_2;
  public static final int TV_URow4_3;
  public static final int TV_URow4_4;
  public static final int TV_URow4_5;
  public static final int TV_URow5_0;
  public static final int TV_URow5_1;
  public static final int TV_URow5_2;
  public static final int TV_URow5_3;
  public static final int TV_URow5_4;
  public static final int TV_URow5_5;
  public static final int TV_URow6_0;
  public static final int TV_URow6_1;
  public static final int TV_URow6_2;
  public static final int TV_URow6_3;
  public static final int TV_URow6_4;
  public static final int TV_URow6_5;
  public static final int TV_URow7_0;
  public static final int TV_URow7_1;
  public static final int TV_URow7_2;
  public static final int TV_URow7_3;
  public static final int TV_URow7_4;
  public static final int TV_URow7_5;
  public static final int TV_URow8_0;
  public static final int TV_URow8_1;
  public static final int TV_URow8_2;
  public static final int TV_URow8_3;
  public static final int TV_URow8_4;
  public static final int TV_URow8_5;
  public static final int TV_URow9_0;
  public static final int TV_URow9_1;
  public static final int TV_URow9_2;
  public static final int TV_URow9_3;
  public static final int TV_URow9_4;
  public static final int TV_URow9_5;
  public static final int TV_Unit;
  public static final int TV_Yellow_Buy;
  public static final int TV_Yellow_Sell;
  public static final int TV_best5_iteminfo;
  public static final int TV_best5_itemprice;
  public static final int TV_best5_pricerange;
  public static final int TV_best5_time;
  public static final int TV_best5_vol;
  public static final int TV_change_msg1;
  public static final int TV_change_msg2;
  public static final int TV_change_msg3;
  public static final int TV_change_msg4;
  public static final int TV_change_value;
  public static final int TV_mainmsg;
  public static final int TV_mpmsg;
  public static final int TV_warningText;
  public static final int TX_CHANGEPW_ACCOUNT;
  public static final int TX_CHANGEPW_ID;
  public static final int TX_Custom_Explain;
  public static final int TX_NEW_PW;
  public static final int TX_NEW_PW2;
  public static final int TX_SOURCE_PW;
  public static final int TabEoOrderOption;
  public static final int Title_Buy;
  public static final int Title_Sell;
  public static final int TouchBSLayout;
  public static final int TradeCommName;
  public static final int TradePWSettingLayout;
  public static final int VolLayout;
  public static final int W1000;
  public static final int account;
  public static final int accountInfo;
  public static final int accountInfo_linearlayout;
  public static final int accountInfo_type;
  public static final int accountLayout;
  public static final int account_ca_state;
  public static final int account_detail_content;
  public static final int account_editor_content_layout;
  public static final int account_editor_footer_layout;
  public static final int account_editor_list;
  public static final int account_editor_row_cheack_box;
  public static final int account_editor_row_name;
  public static final int account_editor_row_number;
  public static final int account_listview;
  public static final int account_manager_btn;
  public static final int account_manager_content_layout;
  public static final int account_name;
  public static final int account_number;
  public static final int account_sign_in_button;
  public static final int account_table;
  public static final int accounts_detail_header;
  public static final int action_viewpager;
  public static final int actionbar_title_left_icon;
  public static final int actionbar_title_left_icon_x;
  public static final int actionbar_title_right_icon;
  public static final int actionbar_title_right_tv;
  public static final int active_message_guide_view_1;
  public static final int active_message_guide_view_2;
  public static final int active_pop_msg1;
  public static final int active_pop_msg2;
  public static final int active_pop_msg_item;
  public static final int active_pop_msg_layout;
  public static final int active_pop_msg_order_type;
  public static final int after_order_time;
  public static final int afterhours_trading_selector;
  public static final int ampm;
  public static final int androidcht_ui_account_bottom_dialog_button;
  public static final int androidcht_ui_account_bottom_dialog_button_view;
  public static final int androidcht_ui_account_bottom_dialog_titleTextView;
  public static final int backBtn;
  public static final int back_ordersetup;
  public static final int bestFive_layout;
  public static final int bestFive_title;
  public static final int bestfive_go;
  public static final int bgLayout;
  public static final int bg_view;
  public static final int bid_ask_ration_bar_layout;
  public static final int binst;
  public static final int branch_address;
  public static final int branch_name;
  public static final int branch_phone;
  public static final int branch_type;
  public static final int bsinst;
  public static final int btnView;
  public static final int btn_Birthday;
  public static final int btn_Right_dummy_view;
  public static final int btn_approve;
  public static final int btn_best;
  public static final int btn_best5_1;
  public static final int btn_best5_2;
  public static final int btn_browse_data;
  public static final int btn_choice;
  public static final int btn_choice_avg;
  public static final int btn_current_price;
  public static final int btn_date_select;
  public static final int btn_detail_item_vote;
  public static final int btn_edate;
  public static final int btn_f_move_price;
  public static final int btn_f_setprice;
  public static final int btn_forfeit;
  public static final int btn_item;
  public static final int btn_limit_down;
  public static final int btn_limit_up;
  public static final int btn_market;
  public static final int btn_o_setprice;
  public static final int btn_ok;
  public static final int btn_opposition;
  public static final int btn_otrade;
  public static final int btn_price;
  public static final int btn_price1;
  public static final int btn_price2;
  public static final int btn_price_down;
  public static final int btn_price_limit;
  public static final int btn_price_market;
  public static final int btn_price_market_range;
  public static final int btn_price_type;
  public static final int btn_price_type0;
  public static final int btn_price_up;
  public static final int btn_reset;
  public static final int btn_sdate;
  public static final int btn_select;
  public static final int btn_tactic_cancel;
  public static final int btn_vote_cancel;
  public static final int btn_vote_query;
  public static final int button_PWCHANGE;
  public static final int button_sequence;
  public static final int caLayout;
  public static final int calendarView1;
  public static final int categoryLabelTextView;
  public static final int category_divider;
  public static final int category_guide;
  public static final int category_title;
  public static final int cb_candidate;
  public static final int cb_daytrade;
  public static final int cgca_layout_birthday;
  public static final int cgca_layout_capw;
  public static final int check_box;
  public static final int cl_detail;
  public static final int close_bg_view;
  public static final int close_img;
  public static final int close_view;
  public static final int color_select_spinner;
  public static final int costexplanation_layout;
  public static final int custom_flag_view;
  public static final int datePicker;
  public static final int date_picker;
  public static final int date_time_cancel;
  public static final int date_time_set;
  public static final int day;
  public static final int deal_text;
  public static final int descriptionMaxTextView;
  public static final int description_detail;
  public static final int description_divider;
  public static final int detial_layout_PriceView;
  public static final int dialog_finger_touch_biometric;
  public static final int dialog_finger_touch_button_enable;
  public static final int dialog_finger_touch_button_ignore;
  public static final int dialog_finger_touch_button_no_more_show;
  public static final int dialog_finger_touch_description;
  public static final int dialog_finger_touch_fingerprint;
  public static final int dialog_finger_touch_id;
  public static final int dialog_finger_touch_layout_switch;
  public static final int dialog_finger_touch_switch_button;
  public static final int dialog_finger_touch_switch_on;
  public static final int dialog_title_icon;
  public static final int displayNameGuide;
  public static final int divider;
  public static final int edittext_nickname;
  public static final int empty_row_item;
  public static final int empty_row_item_divider;
  public static final int eo_account_detail;
  public static final int eo_btn_price_add;
  public static final int eo_btn_price_dec;
  public static final int eo_btn_touch_price_add;
  public static final int eo_btn_touch_price_dec;
  public static final int eo_btn_vol_add;
  public static final int eo_btn_vol_dec;
  public static final int eo_et_price;
  public static final int eo_et_price_member;
  public static final int eo_et_touch_price;
  public static final int eo_et_touch_price_member;
  public static final int eo_et_vol;
  public static final int eo_layout_group_overseas_future;
  public static final int eo_layout_group_overseas_option;
  public static final int eo_layout_otrade2;
  public static final int eo_layout_price_member;
  public static final int eo_layout_price_space;
  public static final int eo_layout_touch_price;
  public static final int eo_layout_touch_price_edit_layout;
  public static final int eo_layout_touch_price_member;
  public static final int eo_layout_touch_price_space;
  public static final int eo_layout_trade_checkbox_type;
  public static final int eo_layout_trade_multi_type;
  public static final int eo_layout_type;
  public static final int eo_layout_type2;
  public static final int eo_option_tr_item1;
  public static final int eo_rb_buy;
  public static final int eo_rb_otrade1;
  public static final int eo_rb_otrade2;
  public static final int eo_rb_otrade3;
  public static final int eo_rb_sell;
  public static final int eo_rg_bs;
  public static final int eo_rg_otrade;
  public static final int eo_sp_eotread;
  public static final int eo_sp_otrade;
  public static final int eo_sp_type;
  public static final int eo_sp_type2;
  public static final int eo_sp_type_option;
  public static final int eo_tv_buy;
  public static final int eo_tv_deal;
  public static final int eo_tv_price_member;
  public static final int eo_tv_sell;
  public static final int eo_tv_touch_price_member;
  public static final int et;
  public static final int et_candidate_account_no;
  public static final int et_candidate_agency_name;
  public static final int et_candidate_id;
  public static final int et_candidate_name;
  public static final int et_candidate_votes;
  public static final int et_show_mp;
  public static final int et_show_mp_eye;
  public static final int et_twca_order_birthday;
  public static final int et_vote_main_query;
  public static final int expandableListView;
  public static final int extend_text;
  public static final int f_item_rb_buy;
  public static final int f_item_rb_buy2;
  public static final int f_item_rb_sell;
  public static final int f_item_rb_sell2;
  public static final int f_rb_buy;
  public static final int f_rb_buy1;
  public static final int f_rb_buy2;
  public static final int f_rb_fok;
  public static final int f_rb_ioc;
  public static final int f_rb_otrade1;
  public static final int f_rb_otrade2;
  public static final int f_rb_otrade2_1;
  public static final int f_rb_otrade2_2;
  public static final int f_rb_otrade2_3;
  public static final int f_rb_otrade2_4;
  public static final int f_rb_otrade3;
  public static final int f_rb_otrade4;
  public static final int f_rb_rod;
  public static final int f_rb_sell;
  public static final int f_rb_sell1;
  public static final int f_rb_sell2;
  public static final int filterBtn;
  public static final int fo_account_detail;
  public static final int fo_item_date;
  public static final int fo_item_deal;
  public static final int fo_layout_get_price_button;
  public static final int fo_layout_type;
  public static final int fo_trading_time_afterhours;
  public static final int fo_trading_time_normal;
  public static final int fo_trading_time_radiogroup;
  public static final int fo_trading_time_title;
  public static final int fo_tv_type;
  public static final int frame;
  public static final int funcBTNLayout;
  public static final int g_rb_buy;
  public static final int g_rb_sell;
  public static final int go_SRG_BS;
  public static final int go_SRG_currency;
  public static final int go_account_detail;
  public static final int go_account_title;
  public static final int go_cb_gtc;
  public static final int go_currency_setting;
  public static final int go_customize1_find_balance;
  public static final int go_customize1_find_in_stock;
  public static final int go_layout_bestfive;
  public static final int go_layout_currency;
  public static final int go_layout_customize1_find_balance_and__in_stock;
  public static final int go_layout_customize2_curr;
  public static final int go_layout_customize2_delegate_type;
  public static final int go_layout_customize3_currency_description;
  public static final int go_layout_customize3_preamount;
  public static final int go_layout_customize4_aon;
  public static final int go_layout_customize4_gtc;
  public static final int go_layout_market;
  public static final int go_layout_market_and_currency;
  public static final int go_layout_nowprice1;
  public static final int go_layout_nowprice2;
  public static final int go_layout_nowprice_all;
  public static final int go_layout_price1;
  public static final int go_layout_price2;
  public static final int go_layout_price_view;
  public static final int go_layout_vol;
  public static final int go_market_and_currency_currency_text;
  public static final int go_market_and_currency_market_text;
  public static final int go_market_market_text;
  public static final int go_nowprice1_TV_YCLOSE;
  public static final int go_nowprice1_TV_YCLOSE_DATE;
  public static final int go_nowprice1_yclose_price_title;
  public static final int go_nowprice2_TV_NOWPRICE;
  public static final int go_nowprice2_TV_YCLOSE;
  public static final int go_nowprice2_nowprice_title;
  public static final int go_rb_any;
  public static final int go_rb_aon;
  public static final int go_rg_aon;
  public static final int go_sp_curr;
  public static final int go_tv_gtc_date;
  public static final int go_tv_preamount1;
  public static final int go_tv_preamount2;
  public static final int hour;
  public static final int hsv_item_name;
  public static final int ib_info;
  public static final int ib_info2;
  public static final int ic_multi_account;
  public static final int imageView6;
  public static final int imgView;
  public static final int img_vote_menu;
  public static final int imv_show_mp;
  public static final int io_account_detail;
  public static final int item_name_animation_layout;
  public static final int iv_base_fo_stop_move_add;
  public static final int iv_base_fo_stop_move_dec;
  public static final int iv_fo_stop_add;
  public static final int iv_fo_stop_dec;
  public static final int iv_fo_stop_move_add;
  public static final int iv_fo_stop_move_dec;
  public static final int iv_fo_stop_two_add1;
  public static final int iv_fo_stop_two_add2;
  public static final int iv_fo_stop_two_dec1;
  public static final int iv_fo_stop_two_dec2;
  public static final int iv_option_state;
  public static final int iv_option_tactics_select;
  public static final int layout_TabEoOrderOption;
  public static final int layout_best5_title;
  public static final int layout_button;
  public static final int layout_comfirm;
  public static final int layout_condition;
  public static final int layout_curr;
  public static final int layout_detail_admit_matters_context;
  public static final int layout_detail_admit_matters_title;
  public static final int layout_detail_discuss_matters_context;
  public static final int layout_detail_discuss_matters_title;
  public static final int layout_detail_option_text;
  public static final int layout_detail_other_matters_context;
  public static final int layout_detail_other_matters_title;
  public static final int layout_detail_report_matters_context;
  public static final int layout_detail_report_matters_title;
  public static final int layout_detail_special_matters_context;
  public static final int layout_detail_special_matters_title;
  public static final int layout_detail_state;
  public static final int layout_detail_title;
  public static final int layout_detail_title_vote;
  public static final int layout_detail_vote_matters_context;
  public static final int layout_detail_vote_matters_title;
  public static final int layout_et_tpwd_eye;
  public static final int layout_experience;
  public static final int layout_fn_name;
  public static final int layout_identity_type;
  public static final int layout_in_out_bar;
  public static final int layout_last_revocation_time;
  public static final int layout_last_vote_time;
  public static final int layout_month2;
  public static final int layout_new_pw;
  public static final int layout_new_pw2;
  public static final int layout_nowprice;
  public static final int layout_option_best5;
  public static final int layout_option_bs;
  public static final int layout_option_price;
  public static final int layout_option_tactics_title;
  public static final int layout_option_type;
  public static final int layout_orginalpw;
  public static final int layout_priceseekbar;
  public static final int layout_showPWCB;
  public static final int layout_stprice;
  public static final int layout_stprice1;
  public static final int layout_stprice2;
  public static final int layout_time_end;
  public static final int layout_time_start;
  public static final int layout_twca_order_birthday;
  public static final int layout_twca_order_pw1;
  public static final int layout_twca_order_pw2;
  public static final int layout_type;
  public static final int layout_vote_confirm_cancel;
  public static final int layout_vote_confirm_fix;
  public static final int layout_vote_confirm_fix_view;
  public static final int layout_vote_confirm_ok;
  public static final int layout_vote_confirm_view;
  public static final int layout_vote_delete;
  public static final int layout_vote_first_confirm;
  public static final int layout_vote_matter_describe;
  public static final int layout_vote_query_load_info;
  public static final int layout_vote_rule_agree;
  public static final int layout_vote_rule_agree_no;
  public static final int layout_vote_search;
  public static final int layout_vote_select;
  public static final int linearLayout2;
  public static final int linearlayout_button;
  public static final int listview01;
  public static final int loginLayout;
  public static final int lv_vote_query;
  public static final int main_check_box;
  public static final int map;
  public static final int mins;
  public static final int month;
  public static final int nameMaxTextView;
  public static final int name_divider;
  public static final int nobuynosell;
  public static final int o_btn_cancel;
  public static final int o_btn_ok;
  public static final int o_btn_reset;
  public static final int o_rb_fok;
  public static final int o_rb_ioc;
  public static final int o_rb_mult;
  public static final int o_rb_otrade1;
  public static final int o_rb_otrade2;
  public static final int o_rb_otrade3;
  public static final int o_rb_rod;
  public static final int o_rb_single;
  public static final int o_rg_mode;
  public static final int o_rg_orcn;
  public static final int o_rg_otrade;
  public static final int option_tr_item;
  public static final int option_tr_item1;
  public static final int option_tr_item2;
  public static final int order_afterhours_notify_message;
  public static final int order_amuount_vale;
  public static final int order_bestfive_listitem;
  public static final int order_count;
  public static final int order_safty_care;
  public static final int order_safty_care_futures_option_order_condition;
  public static final int order_safty_care_futures_option_order_condition_rediogroup;
  public static final int order_safty_care_futures_options_title;
  public static final int order_safty_care_futures_options_unit_restrict;
  public static final int order_safty_care_futures_options_unit_restrict_input;
  public static final int order_safty_care_stock_single_order_money_restrict;
  public static final int order_safty_care_stock_single_order_money_restrict_input;
  public static final int order_safty_care_stock_single_order_unit_restrict;
  public static final int order_safty_care_stock_single_order_unit_restrict_input;
  public static final int order_safty_care_stock_title;
  public static final int order_text;
  public static final int order_time_period;
  public static final int order_tppwd;
  public static final int order_validate_date;
  public static final int overseas_futures_account;
  public static final int progress_download_file;
  public static final int progress_number;
  public static final int progress_percent;
  public static final int radiobutton_close;
  public static final int radiobutton_open;
  public static final int rb1;
  public static final int rb2;
  public static final int rb3;
  public static final int rb4;
  public static final int rb_buy;
  public static final int rb_choise1;
  public static final int rb_choise2;
  public static final int rb_sell;
  public static final int refreshBtn;
  public static final int reloadButton;
  public static final int rg;
  public static final int rg_bs;
  public static final int rg_bs1;
  public static final int rg_bs2;
  public static final int rg_orcn;
  public static final int rg_order_type;
  public static final int rg_otrade;
  public static final int rg_otrade2;
  public static final int rg_questionaries;
  public static final int root;
  public static final int rootView;
  public static final int root_view;
  public static final int s_rb_buy;
  public static final int s_rb_fok;
  public static final int s_rb_ioc;
  public static final int s_rb_price_type1;
  public static final int s_rb_price_type2;
  public static final int s_rb_rod;
  public static final int s_rb_sell;
  public static final int save_ordersetup;
  public static final int screen_locker;
  public static final int scroll_view_layout;
  public static final int searchIncludedContainer;
  public static final int search_branch;
  public static final int search_description;
  public static final int securitiesCheck;
  public static final int securitiesIcon;
  public static final int securitiesName;
  public static final int seldarex_finance_edit_add_button;
  public static final int seldarex_finance_edit_add_button_text;
  public static final int seldarex_finance_edit_history_item_list;
  public static final int seldarex_finance_edit_list_item_add;
  public static final int seldarex_finance_edit_list_item_btn_confirm_delete;
  public static final int seldarex_finance_edit_list_item_delete;
  public static final int seldarex_finance_edit_list_item_order;
  public static final int seldarex_finance_edit_list_item_stock_name;
  public static final int seldarex_finance_edit_online_item_list;
  public static final int seldarex_finance_list_item_view_dealprice;
  public static final int seldarex_finance_list_item_view_updnrange;
  public static final int seldarex_function;
  public static final int seldarex_function_stock_daytrade;
  public static final int seldarex_list_item_price_area;
  public static final int seldarex_list_item_text1;
  public static final int seldarex_listitem_ask_view;
  public static final int seldarex_listitem_bestfive_buy_volume;
  public static final int seldarex_listitem_bestfive_sell_volume;
  public static final int seldarex_listitem_bid_view;
  public static final int seldarex_listitem_bottom_line;
  public static final int seldarex_listitem_buy_delegate_and_deal_count;
  public static final int seldarex_listitem_deal_price;
  public static final int seldarex_listitem_deal_price_hight_label;
  public static final int seldarex_listitem_deal_price_low_label;
  public static final int seldarex_listitem_deal_price_single_volume;
  public static final int seldarex_listitem_sell_delegate_and_deal_count;
  public static final int seldarex_listitem_top_line;
  public static final int seldarex_lock;
  public static final int seldarex_main_content_top_hot_key_section;
  public static final int seldarex_main_position_center;
  public static final int seldarex_option_search_listitem_call_radiobutton;
  public static final int seldarex_option_search_listitem_put_radiobutton;
  public static final int seldarex_option_search_listitem_text;
  public static final int seldarex_stock_flag1;
  public static final int seldarex_stock_flag2;
  public static final int seldarex_stock_flag3;
  public static final int seldarex_stock_orderinfo_column1_view1;
  public static final int seldarex_stock_orderinfo_column1_view2;
  public static final int seldarex_stock_orderinfo_column2_view1;
  public static final int seldarex_stock_orderinfo_column2_view2;
  public static final int seldarex_stock_orderinfo_column4_view1;
  public static final int seldarex_stock_orderinfo_column4_view2;
  public static final int seldarex_stock_orderinfo_column5_view1;
  public static final int seldarex_stock_orderinfo_column5_view2;
  public static final int seldarex_stock_orderinfo_column_left1;
  public static final int seldarex_stock_orderinfo_column_left2;
  public static final int seldarex_stock_orderinfo_column_right1;
  public static final int seldarex_stock_orderinfo_column_right2;
  public static final int seldarex_top_futures_condition_ordertype;
  public static final int seldarex_top_futures_condition_tradetype;
  public static final int seldarex_top_hotkey1;
  public static final int seldarex_top_hotkey2;
  public static final int seldarex_top_hotkey3;
  public static final int seldarex_top_osf_condition_daytrade;
  public static final int seldarex_top_osf_condition_price_type;
  public static final int seldarex_top_stock_condition_condition;
  public static final int seldarex_top_stock_condition_imageview;
  public static final int seldarex_top_stock_condition_ordertype;
  public static final int seldarex_top_stock_condition_unit;
  public static final int select1;
  public static final int select2;
  public static final int select3;
  public static final int seppedorder_finance_list_item_view_stock_name;
  public static final int showData;
  public static final int showPWCB;
  public static final int so_layout_PriceView;
  public static final int so_layout_firstsell;
  public static final int so_layout_getprice_button;
  public static final int so_layout_loan;
  public static final int so_layout_pricebar;
  public static final int so_layout_trade;
  public static final int sp;
  public static final int sp_changepw;
  public static final int sp_drop_text;
  public static final int sp_text;
  public static final int stock_account_detail;
  public static final int stock_amount_split_check_item;
  public static final int stock_amount_split_layout;
  public static final int stock_state_layout;
  public static final int sub_check_block;
  public static final int sub_check_box;
  public static final int sub_check_id;
  public static final int sub_checkid_box;
  public static final int switch_button;
  public static final int switch_button_disable_mask;
  public static final int tabEoOrderOptionImgView;
  public static final int tabFloatingLayout;
  public static final int tabOptionorder;
  public static final int tabOptionorderImgView;
  public static final int tabOptionorderView;
  public static final int tabaccount;
  public static final int tabaccount_tradetext;
  public static final int tabcontent_04;
  public static final int tabhost;
  public static final int tablelayout01;
  public static final int tablemainlayout;
  public static final int taborder;
  public static final int taborderImgView;
  public static final int taborderView;
  public static final int tabstoporder;
  public static final int tabstoporderImgView;
  public static final int tabstoporderView;
  public static final int tabtouchorder;
  public static final int tabtouchorderImgView;
  public static final int tabtouchorderView;
  public static final int tactic_main_layout;
  public static final int tactics_icon;
  public static final int tactics_info;
  public static final int tactics_name;
  public static final int tetxview_r1c1;
  public static final int tetxview_r1c1_1;
  public static final int tetxview_r1c1_2;
  public static final int tetxview_r1c2;
  public static final int tetxview_r1c3;
  public static final int tetxview_r1c4;
  public static final int tetxview_r1c5;
  public static final int tetxview_r2c2;
  public static final int tetxview_r2c3;
  public static final int tetxview_r2c4;
  public static final int tetxview_r2c5;
  public static final int text01;
  public static final int text02;
  public static final int textView;
  public static final int text_cancel;
  public static final int textview;
  public static final int textview_accName;
  public static final int textview_circle_number;
  public static final int three_percent_alert;
  public static final int time_picker;
  public static final int title_account;
  public static final int title_ca;
  public static final int title_clear;
  public static final int title_delete;
  public static final int title_login;
  public static final int title_pw;
  public static final int title_switch;
  public static final int tmp_layout;
  public static final int to_account_detail;
  public static final int tv;
  public static final int tv_OrderConfirmView;
  public static final int tv_acc;
  public static final int tv_account_title;
  public static final int tv_add_account_message;
  public static final int tv_add_account_message2;
  public static final int tv_bs;
  public static final int tv_bs1;
  public static final int tv_bs2;
  public static final int tv_buy;
  public static final int tv_buy_sell;
  public static final int tv_buy_vol;
  public static final int tv_candidate_account_no;
  public static final int tv_candidate_agency_name;
  public static final int tv_candidate_id;
  public static final int tv_candidate_name;
  public static final int tv_candidate_state;
  public static final int tv_candidate_type;
  public static final int tv_candidate_type_desc;
  public static final int tv_caopen_tx;
  public static final int tv_caupload_tx;
  public static final int tv_chairman_desc;
  public static final int tv_cp;
  public static final int tv_cp1;
  public static final int tv_cp2;
  public static final int tv_curr;
  public static final int tv_curr_show1;
  public static final int tv_curr_show2;
  public static final int tv_curr_show3;
  public static final int tv_date;
  public static final int tv_date1;
  public static final int tv_date2;
  public static final int tv_detail;
  public static final int tv_detail_expand;
  public static final int tv_detail_icon;
  public static final int tv_detail_item_text;
  public static final int tv_detail_state;
  public static final int tv_director_describe;
  public static final int tv_duplicate;
  public static final int tv_edate_data;
  public static final int tv_edate_title;
  public static final int tv_experience_cht;
  public static final int tv_experience_eng;
  public static final int tv_fn_desc;
  public static final int tv_fn_name;
  public static final int tv_function_title;
  public static final int tv_identity_type;
  public static final int tv_item;
  public static final int tv_item_name_animation1;
  public static final int tv_item_name_animation2;
  public static final int tv_last_revocation_time;
  public static final int tv_last_vote_time;
  public static final int tv_load_info_query;
  public static final int tv_market;
  public static final int tv_month;
  public static final int tv_month2;
  public static final int tv_msg;
  public static final int tv_msg2;
  public static final int tv_now_price;
  public static final int tv_option_buy1;
  public static final int tv_option_buy2;
  public static final int tv_option_deal1;
  public static final int tv_option_deal2;
  public static final int tv_option_item1;
  public static final int tv_option_item2;
  public static final int tv_option_mark;
  public static final int tv_option_price1;
  public static final int tv_option_price2;
  public static final int tv_option_price_total;
  public static final int tv_option_sell1;
  public static final int tv_option_sell2;
  public static final int tv_option_state;
  public static final int tv_option_tactics_select;
  public static final int tv_option_text;
  public static final int tv_original_price;
  public static final int tv_price;
  public static final int tv_price_diff;
  public static final int tv_price_range;
  public static final int tv_price_updn;
  public static final int tv_query_itemid;
  public static final int tv_query_itemname;
  public static final int tv_query_state;
  public static final int tv_query_time;
  public static final int tv_sdate_data;
  public static final int tv_sdate_title;
  public static final int tv_sell;
  public static final int tv_sell_vol;
  public static final int tv_spreadsheet;
  public static final int tv_stock_name_for_calculate;
  public static final int tv_stprice;
  public static final int tv_stprice1;
  public static final int tv_stprice2;
  public static final int tv_tactics_info_text;
  public static final int tv_time_end;
  public static final int tv_time_start;
  public static final int tv_title_month;
  public static final int tv_total_qty;
  public static final int tv_twca_order;
  public static final int tv_vol;
  public static final int tv_vote_account_name;
  public static final int tv_vote_account_no;
  public static final int tv_vote_account_weight_votes;
  public static final int tv_vote_detail_admit_matters;
  public static final int tv_vote_detail_discuss_matters;
  public static final int tv_vote_detail_other_matters;
  public static final int tv_vote_detail_report_matters;
  public static final int tv_vote_detail_special_matters;
  public static final int tv_vote_detail_title;
  public static final int tv_vote_detail_vote_matters;
  public static final int tv_vote_first;
  public static final int tv_vote_matter_describe;
  public static final int tv_vote_menu;
  public static final int tv_vote_rule_context;
  public static final int tv_vote_rule_version;
  public static final int tv_vote_state;
  public static final int tv_vote_title_meeting_date_text;
  public static final int tv_vote_title_text;
  public static final int tv_vote_version;
  public static final int tv_warning;
  public static final int tv_weight_votes_done;
  public static final int tv_weight_votes_not;
  public static final int tv_weights_vote;
  public static final int txtView;
  public static final int url_webview;
  public static final int view1;
  public static final int view_inoutbar_RG;
  public static final int vote_table_list;
  public static final int warningText_layout;
  public static final int wv_issue_data;
  public static final int year;

  // Ids whose fields are declared with the rest of this class
  static {
    TypeText = 2131297087;
    Stock_type_list = 2131296774;
    ItemName_Text = 2131296454;
    ItemID_Text = 2131296453;
    ItemText = 2131296455;
    /**
     * Fields in each group are not sorted by name or value, so look a field up by name rather than
     * by where it sits.
     */
    Text_Back = 2131297064;

    /**
     * The four ItemUnit ids are separate views. Decrease and Increase have their own ids, so a
     * click handler can tell them apart by comparing against these fields.
     */
    ItemUnit_Text = 2131296459;
    ItemUnit_Input = 2131296458;
    ItemUnit_Decrease = 2131296456;
    ItemUnit_Increase = 2131296457;
    StockDetailContent = 2131296767;

    /**
     * TradeUnit_Selection, TradeUnit_Text and TradeUnit_Query follow the same Selection, Text and
     * Query pattern as the ItemDate fields further down.
     */
    TradeUnit_Selection = 2131297085;
    TradeUnit_Text = 2131297086;
    TradeUnit_Query = 2131297084;

    ZoomBtnStage3Right = 2131297102;
    /**
     * ScreenshotCacheBitmapDirtyKey and ScreenshotCacheBitmapKey have different values. If they
     * were equal, anything stored under one key would overwrite what was stored under the other.
     */
    ScreenshotCacheBitmapDirtyKey = 2131296715;
    ScreenshotCacheBitmapKey = 2131296716;

    /**
     * Spinner_Query and Spinner_Push are distinct values, so a handler shared by both spinners can
     * branch on the view id.
     */
    Spinner_Query = 2131296756;
    Spinner_Push = 2131296755;

    TV_HIDE_STR = 2131296859;
    TV_SHOW_STR = 2131296905;
    TV_STR2 = 2131296914;
    TV_STR = 2131296913;

    /**
     * Title_1 to Title_6 and Func_1 to Func_6 are declared in falling order, but each value rises
     * with its number. Code that builds an id from an index cannot use declaration order and
     * should read the fields by name.
     */
    Title_6 = 2131297070;
    Title_5 = 2131297069;
    Title_4 = 2131297068;
    Title_3 = 2131297067;
    Title_2 = 2131297066;
    Title_1 = 2131297065;
    /**
     * Func_n is a separate id from Title_n for each n. Keep the two series one-to-one if a caller
     * pairs them by number.
     */
    Func_6 = 2131296418;
    Func_5 = 2131296417;
    Func_4 = 2131296416;
    Func_3 = 2131296415;
    Func_2 = 2131296414;
    Func_1 = 2131296413;

    /**
     * Each market has a PUSH and a QUERY spinner id, and the delayed variants carry a D prefix.
     * Spinner_IPB, Spinner_TP and Spinner_WS have only one id each.
     */
    Spinner_CNPUSH = 2131296721;
    Spinner_CNQUERY = 2131296722;
    Spinner_DCNPUSH = 2131296725;
    Spinner_DCNQUERY = 2131296726;
    Spinner_DHKPUSH = 2131296727;
    Spinner_DHKQUERY = 2131296728;
    Spinner_DUSPUSH = 2131296729;
    Spinner_DUSQUERY = 2131296730;
    Spinner_HKPUSH = 2131296735;
    Spinner_HKQUERY = 2131296736;
    Spinner_IPB = 2131296737;
    Spinner_OSFPUSH = 2131296746;
    Spinner_OSFQUERY = 2131296747;
    Spinner_TP = 2131296760;
    Spinner_USPUSH = 2131296762;
    Spinner_USQUERY = 2131296763;
    Spinner_WS = 2131296764;
    StockDetailScrollView = 2131296768;
    PriceText = 2131296576;
    PriceValue = 2131296577;

    /**
     * a_main_layoyt keeps this exact spelling. Field names must match the layout names they
     * mirror, so correcting the spelling here alone would break the link.
     */
    a_main_layoyt = 2131297103;
    ability = 2131297104;
    action_layout = 2131297190;
    /**
     * The actionbar_ ids are all distinct. Handlers that switch on the clicked view id rely on no
     * two of them sharing a value.
     */
    actionbar = 2131297200;
    actionbar_back = 2131297201;
    actionbar_close = 2131297206;
    actionbar_edit = 2131297207;
    actionbar_icon = 2131297209;
    actionbar_left = 2131297214;
    actionbar_mode = 2131297217;
    actionbar_page_left = 2131297218;
    actionbar_page_right = 2131297219;
    actionbar_price_title = 2131297220;
    actionbar_pricerefresh_btn = 2131297221;
    actionbar_refresh_btn = 2131297222;
    actionbar_right = 2131297223;
    actionbar_search_btn = 2131297226;
    actionbar_self_title = 2131297227;
    actionbar_showmode_btn = 2131297228;
    actionbar_smart_addnewcondition = 2131297229;
    actionbar_smart_addnewcondition_home = 2131297230;
    actionbar_smart_condition_edit = 2131297231;
    actionbar_smart_edit = 2131297232;
    actionbar_title = 2131297234;
    actionbar_zoom_left = 2131297241;
    actionbar_zoom_right = 2131297242;
    actionbar_zoom_smart_left = 2131297243;
    adate = 2131297265;

    /**
     * This group declares the same kind of id as the one above.
     */
    Btn_Alert_Add = 2131296290;
    Btn_left = 2131296292;
    /**
     * CHECK_*_FUNCTION and CHECK_*_FUNCTION_DELAY are paired by market where a delayed variant
     * exists. CHECK_IPB, OSF, TP and WS have no DELAY partner.
     */
    CHECK_CN_FUNCTION = 2131296312;
    CHECK_CN_FUNCTION_DELAY = 2131296313;
    CHECK_HK_FUNCTION = 2131296314;
    CHECK_HK_FUNCTION_DELAY = 2131296315;
    CHECK_IPB_FUNCTION = 2131296316;
    CHECK_NGINX_TEST_SERVER = 2131296317;
    CHECK_OSF_FUNCTION = 2131296318;
    CHECK_TP_FUNCTION = 2131296319;
    CHECK_US_FUNCTION = 2131296320;
    CHECK_US_FUNCTION_DELAY = 2131296321;
    CHECK_WS_FUNCTION = 2131296322;
    /**
     * BtnLeft and BtnRight are separate from Btn_left above. The names differ by underscore and
     * case, and the values differ too, so they are not interchangeable.
     */
    BtnConditionValue = 2131296283;
    BtnLeft = 2131296285;
    BtnRight = 2131296286;
    Condition_Text = 2131296339;
    /**
     * Description here is a different field and value from the lower-case description assigned in
     * the static block. Java names are case-sensitive, so both can exist side by side.
     */
    Description = 2131296347;

    MinutePriceView = 2131296546;
    EditConditionValue = 2131296404;
    ItemDate_Query = 2131296449;
    ItemDate_Selection = 2131296450;
    ItemDate_Text = 2131296451;
    ItemID_Input = 2131296452;

    /**
     * Recyclerview here and recyclerView and recyclerview in the static block are three distinct
     * fields with three distinct values. Pick the one that matches the layout you are using.
     */
    Recyclerview = 2131296678;

    /**
     * Strategy_Button1 and Strategy_Button2 have adjacent values, but code should not compute one
     * from the other.
     */
    Strategy_Button1 = 2131296775;
    Strategy_Button2 = 2131296776;
    Strategy_Text = 2131296777;
    SubBtnLeft = 2131296778;

    TEXT_IPB = 2131296791;
    TextConditionCountSelect = 2131297049;
    TextConditionSelect = 2131297051;
    TextConditionUnit = 2131297052;
    TextNotificationCondition = 2131297055;
    TextNotificationCount = 2131297056;
    TextNotificationValue = 2131297057;
    /**
     * The View* ids from ViewAddAlert to ViewValue have consecutive values. That is a fact about
     * these numbers, not a rule the rest of the class keeps.
     */
    ViewAddAlert = 2131297090;
    ViewCount = 2131297091;
    ViewNotify = 2131297092;
    ViewShowAlert = 2131297093;
    ViewShowAlertList = 2131297094;
    ViewSubTitleAddAlert = 2131297095;
    ViewSubTitleShowAlert = 2131297096;
    ViewValue = 2131297097;

    // Fields given their value in this block are not compile-time constants. They cannot be
    // used as case labels in a switch and are read at run time instead of being copied into
    // callers. Moving a field between here and the declarations above changes which of these
    // two rules applies.
    actionbar_zoom_smart_right = 2131297244;
    activity_baseline = 2131297252;
    activity_delay_hint = 2131297254;
    activity_full_screen_progress_bar = 2131297255;
    activity_progress_bar = 2131297257;
    activity_toolbar = 2131297259;
    adapter_nowprice_textview = 2131297261;
    adapter_otherprice_textview = 2131297262;
    adapter_range_textview = 2131297263;
    adapter_selfchoose_textview = 2131297264;
    // add, add_btn and the other add_ ids are separate views. Each needs its own value,
    // because a lookup returns only the view whose id matches exactly.
    add = 2131297266;
    add_btn = 2131297267;
    add_condition = 2131297268;
    add_custom = 2131297269;
    add_custom_checkbox = 2131297270;
    add_custom_dialog_content_edit_text = 2131297271;
    add_custom_dialog_content_title = 2131297272;
    add_custom_list_cancelall_btn = 2131297273;
    add_custom_list_gridiew = 2131297274;
    add_custom_list_group_btn = 2131297275;
    add_custom_list_selectall_btn = 2131297276;
    add_delete_news_imgview = 2131297278;
    // add_excute__listview keeps its double underscore and spelling, because the name must
    // stay identical to the layout name.
    add_excute__listview = 2131297279;
    add_img = 2131297281;
    add_layout = 2131297282;
    add_new_tabs = 2131297283;
    add_smartchoose_viewpager = 2131297285;
    addition_news_count = 2131297290;
    addstock_bottom_codition = 2131297291;
    addstock_bottom_confirm = 2131297292;
    addstock_bottom_know = 2131297293;
    addstock_bottom_sureconfirm = 2131297294;
    adiagram = 2131297295;
    adiagram_layout = 2131297296;
    adjornal_listview = 2131297297;
    adview_root = 2131297302;
    agree = 2131297305;
    alarm_setting_number_imgview = 2131297307;
    aleft_down = 2131297308;
    aleft_down_dot = 2131297309;
    aleft_up = 2131297310;
    aleft_up_dot = 2131297311;
    alert = 2131297312;
    alert_name_layout = 2131297317;
    alistview = 2131297321;
    already_choose_condition_count = 2131297324;
    already_confirm_condition_count = 2131297325;
    analysis_listview = 2131297328;
    analysis_top_title_layout = 2131297329;
    androidcht_ui_alerm_setting_confirm_button = 2131297334;
    androidcht_ui_alerm_setting_delete_button = 2131297335;
    androidcht_ui_calculating_tabcontent1 = 2131297336;
    androidcht_ui_calculating_tabcontent1_calculating = 2131297337;
    androidcht_ui_calculating_tabcontent1_cash_dividends = 2131297338;
    androidcht_ui_calculating_tabcontent1_last_closing_price = 2131297339;
    androidcht_ui_calculating_tabcontent1_reference_price = 2131297340;
    androidcht_ui_calculating_tabcontent1_reference_price_title = 2131297341;
    androidcht_ui_calculating_tabcontent1_stock_dividends = 2131297342;
    androidcht_ui_calculating_tabcontent1_up = 2131297343;
    androidcht_ui_calculating_tabcontent2_buy_average_price = 2131297345;
    androidcht_ui_calculating_tabcontent2_buy_average_price_title = 2131297346;
    androidcht_ui_calculating_tabcontent2_buy_stock_amount = 2131297347;
    androidcht_ui_calculating_tabcontent2_buy_stock_amount_title = 2131297348;
    androidcht_ui_calculating_tabcontent2_calculating = 2131297349;
    androidcht_ui_calculating_tabcontent2_cash_dividends = 2131297350;
    androidcht_ui_calculating_tabcontent2_cash_dividends_title = 2131297351;
    androidcht_ui_calculating_tabcontent2_listview = 2131297354;
    androidcht_ui_calculating_tabcontent2_sell_average_price = 2131297355;
    androidcht_ui_calculating_tabcontent2_sell_average_price_title = 2131297356;
    androidcht_ui_calculating_tabcontent2_stock_dividends = 2131297357;
    androidcht_ui_calculating_tabcontent2_stock_dividends_title = 2131297358;
    androidcht_ui_custom_bottom_dialog_button = 2131297360;
    androidcht_ui_custom_bottom_dialog_button_view_control1 = 2131297362;
    androidcht_ui_custom_bottom_dialog_button_view_control2 = 2131297363;
    androidcht_ui_custom_bottom_dialog_button_view_control3 = 2131297364;
    androidcht_ui_custom_bottom_dialog_button_view_control4 = 2131297365;
    androidcht_ui_custom_bottom_dialog_titleTextView = 2131297367;
    androidcht_ui_finance_edit_confirm_button = 2131297368;
    androidcht_ui_finance_edit_delete_button = 2131297369;
    androidcht_ui_finance_edit_layout = 2131297370;
    androidcht_ui_input_type_alert_dialog_edittext = 2131297372;
    androidcht_ui_invest_calculating_add_product_cancel_button = 2131297373;
    androidcht_ui_invest_calculating_add_product_confirm_button = 2131297374;
    androidcht_ui_invest_calculating_add_product_content_layout = 2131297375;
    androidcht_ui_invest_calculating_add_product_price = 2131297376;
    androidcht_ui_invest_calculating_add_product_prodinput = 2131297377;
    androidcht_ui_invest_calculating_add_product_prodname = 2131297378;
    androidcht_ui_invest_calculating_add_product_prodsearch = 2131297379;
    androidcht_ui_invest_calculating_add_product_stock_amount = 2131297380;
    androidcht_ui_invest_calculating_add_product_toolbar_buy = 2131297382;
    androidcht_ui_invest_calculating_add_product_toolbar_sell = 2131297383;
    androidcht_ui_invest_calculating_title_totalprofitloss = 2131297409;
    androidcht_ui_invest_calculating_title_totalprofitlossrate = 2131297410;
    androidcht_ui_invest_calculating_totalprofitloss = 2131297411;
    androidcht_ui_invest_calculating_totalprofitlossrate = 2131297412;
    androidcht_ui_listitem1_image = 2131297413;
    androidcht_ui_listitem1_text = 2131297414;
    androidcht_ui_listitem1_text2 = 2131297415;
    androidcht_ui_popular_stock_warrant_rank_content_list = 2131297416;
    androidcht_ui_webview_framelayout_webview = 2131297421;
    appraise = 2131297432;
    aright_down = 2131297433;
    aright_up = 2131297434;
    arrow = 2131297435;
    arrow_left = 2131297437;
    arrow_left_hint = 2131297438;
    arrow_right = 2131297439;
    // The atab_, btab_, ctab_ and dtab_ groups each have the same five members: layout,
    // one_twenty, sixty, twenty and two_fourty. Keep the groups parallel if code picks a group
    // by its letter.
    atab_layout = 2131297447;
    atab_one_twenty = 2131297448;
    atab_sixty = 2131297449;
    atab_twenty = 2131297450;
    atab_two_fourty = 2131297451;
    atitle_layout = 2131297452;
    authorizeDescText = 2131297453;
    authorizeText = 2131297454;
    avg = 2131297461;
    // b_main_layoyt, c_main_layoyt and d_main_layoyt repeat the spelling of a_main_layoyt and
    // must stay in step with the layouts.
    b_main_layoyt = 2131297462;
    back = 2131297463;
    back_to_former_layer_button = 2131297467;
    background_color_layout = 2131297469;
    bar_layout = 2131297473;
    barfinance_together = 2131297474;
    bargaining_listview = 2131297475;
    bargaining_row_layout = 2131297476;
    barpage_together = 2131297477;
    bartaichan_never = 2131297479;
    bartaiindex_never = 2131297480;
    barthree_large = 2131297482;
    basedata_listview = 2131297486;
    bdiagram = 2131297488;
    bdiagram_layout = 2131297489;
    before_match = 2131297490;
    before_match1 = 2131297491;
    before_match_icon = 2131297492;
    best_five_frame_view_best_five = 2131297499;
    best_five_frame_view_detail_quote = 2131297500;
    best_five_frame_view_inout_bar = 2131297502;
    best_five_frame_view_progress_bar_in_out = 2131297503;
    best_five_frame_view_scrollview_root = 2131297504;
    best_five_frame_view_text_in = 2131297505;
    best_five_frame_view_text_in_out = 2131297506;
    best_five_frame_view_text_out = 2131297507;
    best_five_frame_view_transaction_detail = 2131297508;
    best_five_view = 2131297509;
    bg_bottom = 2131297512;
    bg_expand = 2131297513;
    bg_select_all = 2131297514;
    bg_top = 2131297516;
    blistview = 2131297534;
    board_deal_btn_layout = 2131297537;
    board_deal_content = 2131297538;
    board_deal_select_icon = 2131297539;
    board_deal_title = 2131297540;
    bottom_close_button = 2131297550;
    bottom_close_button_layout = 2131297551;
    bottom_close_button_layout_underline = 2131297552;
    bottom_line = 2131297558;
    box_txt_close = 2131297563;
    box_txt_close_fraction = 2131297564;
    box_txt_hi = 2131297565;
    box_txt_hi_fraction = 2131297566;
    box_txt_low = 2131297567;
    box_txt_low_fraction = 2131297568;
    box_txt_open = 2131297569;
    box_txt_open_fraction = 2131297570;
    box_txt_time = 2131297571;
    box_txt_vol = 2131297572;
    bt_layout = 2131297583;
    btab_layout = 2131297584;
    btab_one_twenty = 2131297585;
    btab_sixty = 2131297586;
    btab_twenty = 2131297587;
    btab_two_fourty = 2131297588;
    btitle_layout = 2131297589;
    btn = 2131297590;
    btnDown = 2131297594;
    btnFrequencySetChange = 2131297595;
    btnPageLayout = 2131297596;
    btnRecovery = 2131297597;
    btnUp = 2131297598;
    btnZoomToFull = 2131297600;
    btnZoomToFullStage2 = 2131297601;
    btnZoomToFullStage2Layout = 2131297602;
    btnZoomToFullStage3 = 2131297603;
    btnZoomToFullStage3Layout = 2131297604;
    // btn_0 to btn_11 are listed in text order, so btn_10 and btn_11 come before btn_2, and
    // their values follow that same order. Code that maps a digit to its button must look up
    // each field by name. Adding a number to a base id gives the wrong button for digits 2 and
    // up.
    btn_0 = 2131297605;
    btn_1 = 2131297606;
    btn_10 = 2131297607;
    btn_11 = 2131297608;
    btn_2 = 2131297609;
    btn_3 = 2131297610;
    btn_4 = 2131297611;
    btn_5 = 2131297612;
    btn_6 = 2131297613;
    btn_7 = 2131297614;
    btn_8 = 2131297615;
    btn_9 = 2131297616;
    btn_add = 2131297619;
    btn_add_custom = 2131297620;
    btn_bargaining_chip = 2131297624;
    btn_base = 2131297625;
    btn_cancel = 2131297631;
    btn_chart_full = 2131297633;
    btn_chart_main = 2131297635;
    btn_chart_main_point = 2131297636;
    btn_chart_sub1 = 2131297637;
    btn_chart_sub1_zoom = 2131297639;
    btn_chart_sub2 = 2131297640;
    btn_chart_sub2_zoom = 2131297641;
    btn_chart_sub3 = 2131297642;
    btn_chart_sub3_zoom = 2131297643;
    btn_close = 2131297646;
    btn_confirm = 2131297648;
    btn_default = 2131297652;
    btn_default_all = 2131297653;
    btn_delete = 2131297654;
    btn_extend = 2131297658;
    btn_features = 2131297661;
    btn_finance = 2131297662;
    btn_first = 2131297663;
    btn_frequency = 2131297665;
    btn_function = 2131297666;
    btn_layout = 2131297674;
    btn_layout_right = 2131297676;
    btn_minus = 2131297684;
    btn_news_subscribe = 2131297687;
    btn_next = 2131297688;
    btn_options = 2131297694;
    btn_order = 2131297696;
    btn_page_down = 2131297698;
    btn_page_up = 2131297699;
    btn_plus = 2131297701;
    btn_prev = 2131297702;
    btn_revert = 2131297716;
    btn_setting = 2131297722;
    btn_shrink = 2131297724;
    btn_split = 2131297725;
    btn_sumit = 2131297728;
    btn_switch_hot = 2131297729;
    btn_switch_record = 2131297730;
    btn_type0 = 2131297732;
    btn_type1 = 2131297733;
    btn_warrants = 2131297737;
    button01 = 2131297746;
    button02 = 2131297747;
    buttonGroup = 2131297756;
    button_layout = 2131297762;
    button_left = 2131297763;
    button_right = 2131297765;
    button_search_confirm = 2131297766;
    buy = 2131297769;
    buyPrice = 2131297771;
    buyTitle = 2131297773;
    buy_btn = 2131297774;
    buy_content = 2131297775;
    buy_icon = 2131297777;
    buy_layout = 2131297778;
    buy_sell_title = 2131297779;
    c_main_layoyt = 2131297780;
    calculute_howmany_stock_layout = 2131297783;
    calendar = 2131297784;
    canBuyCount = 2131297787;
    cancel = 2131297789;
    cancel_btn = 2131297792;
    cap_login_actionbar_link = 2131297794;
    cash_item = 2131297796;
    category_channel = 2131297798;
    category_func_btn = 2131297800;
    category_mtk = 2131297802;
    category_name = 2131297803;
    category_new = 2131297804;
    category_video = 2131297806;
    cdiagram = 2131297814;
    cdiagram_layout = 2131297815;
    cell_layout = 2131297817;
    cell_layout_2 = 2131297818;
    center = 2131297820;
    center_bar = 2131297821;
    center_bottom = 2131297822;
    center_date_data = 2131297823;
    center_date_title = 2131297824;
    center_line = 2131297826;
    center_top = 2131297828;
    channel = 2131297838;
    channel_name = 2131297839;
    // chart_main, chart_sub1, chart_sub2 and chart_sub3 have values far apart. Do not derive
    // one sub chart id from another by adding a step.
    chart_full = 2131297841;
    chart_layout = 2131297843;
    chart_main = 2131297844;
    chart_sub1 = 2131297857;
    chart_sub2 = 2131297870;
    chart_sub3 = 2131297883;
    chart_title = 2131297884;
    chart_view_layout = 2131297885;
    checkbox01 = 2131297890;
    child_divider = 2131297892;
    choose_condition_conform = 2131297898;
    choose_condition_message = 2131297899;
    choose_condition_name = 2131297900;
    choose_condition_remainder = 2131297901;
    choose_group_condition_count = 2131297902;
    choose_group_message = 2131297903;
    choose_group_name = 2131297904;
    choose_group_remainder = 2131297905;
    choose_name_txt = 2131297907;
    choose_new_stock_sure = 2131297908;
    choose_self_stocks_count = 2131297909;
    circle_layout = 2131297911;
    circle_pie = 2131297912;
    classic_delay_hint = 2131297915;
    classic_stock_main_fragment = 2131297916;
    clear_edittext = 2131297919;
    clickLayout = 2131297921;
    click_choose_img = 2131297922;
    click_select_all = 2131297924;
    clistview = 2131297927;
    close = 2131297928;
    close_btn = 2131297930;
    cloud_sync_insidetitle = 2131297934;
    cmpoint_function_layout = 2131297937;
    cn_section = 2131297938;
    code = 2131297939;
    codeAndTimeLayout = 2131297940;
    commun_info = 2131297965;
    company_data = 2131297966;
    composite_title = 2131297968;
    comprehensive_view_page_down = 2131297974;
    comprehensive_view_page_up = 2131297975;
    comprehensive_view_text_stock_id = 2131297978;
    comprehensive_view_text_stock_time = 2131297979;
    comprehensive_view_top = 2131297980;
    condition_counter_tv = 2131297982;
    confirmCode = 2131297983;
    content = 2131297991;
    content01 = 2131297992;
    contentLayout = 2131297997;
    contentView = 2131297999;
    content_analysis = 2131298000;
    content_background_color_view = 2131298002;
    content_bottom_menu = 2131298003;
    content_finance = 2131298005;
    content_frame = 2131298006;
    content_layout = 2131298008;
    content_listview = 2131298011;
    content_money = 2131298012;
    content_root = 2131298015;
    content_type = 2131298018;
    content_view = 2131298019;
    contentfram_smart_viewpager = 2131298020;
    count = 2131298025;
    count_of_delete_stocks = 2131298027;
    count_of_stocks = 2131298028;
    count_stocks_txt = 2131298029;
    count_total_txt = 2131298031;
    cross_day_listview = 2131298043;
    cross_exchange_expanablelistview = 2131298044;
    cross_exchange_main_title = 2131298045;
    cross_exchange_title_column_data = 2131298046;
    cross_exchange_title_column_name = 2131298047;
    ctab_layout = 2131298051;
    ctab_one_twenty = 2131298052;
    ctab_sixty = 2131298053;
    ctab_twenty = 2131298054;
    ctab_two_fourty = 2131298055;
    ctitle_layout = 2131298056;
    custom_alertdialog_view_edit = 2131298062;
    custom_bottom_menu = 2131298063;
    custom_contentv3 = 2131298065;
    custom_ip_button_cancel = 2131298072;
    custom_ip_button_offical_site = 2131298074;
    custom_ip_button_test_site = 2131298075;
    custom_list_func_btn = 2131298077;
    custom_listview = 2131298078;
    custom_param_input = 2131298079;
    custom_param_setting_view = 2131298080;
    d_main_layoyt = 2131298083;
    dataLayout = 2131298086;
    dataList = 2131298087;
    // Each of data_a to data_d has _down and _up companions with the next two values. For
    // example, data_a is followed by data_a_down and then data_a_up. Only the shown values
    // show this spacing, so read them by name.
    data_a = 2131298090;
    data_a_down = 2131298091;
    data_a_up = 2131298092;
    data_b = 2131298093;
    data_b_down = 2131298094;
    data_b_up = 2131298095;
    data_c = 2131298096;
    data_c_down = 2131298097;
    data_c_up = 2131298098;
    data_d = 2131298099;
    data_d_down = 2131298100;
    data_d_up = 2131298101;
    date = 2131298103;
    date_down = 2131298106;
    date_title = 2131298111;
    date_up = 2131298112;
    day_list = 2131298114;
    day_trend_date = 2131298115;
    day_trend_title = 2131298116;
    daytrade_icon = 2131298117;
    ddiagram = 2131298118;
    ddiagram_layout = 2131298119;
    deal_count = 2131298125;
    deal_count_title = 2131298126;
    deal_extend_notift_checkbox_layout = 2131298127;
    deal_extend_notift_checkbox_title = 2131298128;
    deal_extend_notify_off = 2131298129;
    deal_extend_notify_on = 2131298130;
    deal_music_checkbox = 2131298132;
    deal_notify_off = 2131298133;
    deal_notify_on = 2131298134;
    deal_price = 2131298135;
    deal_price_line = 2131298136;
    deal_price_title = 2131298137;
    deal_vibrate_checkbox = 2131298139;
    dealer_title = 2131298141;
    delay_message = 2131298148;
    delay_text_msg = 2131298149;
    delete = 2131298152;
    delete_alarm_imgview = 2131298153;
    delete_all = 2131298154;
    delete_layout = 2131298155;
    delete_total = 2131298156;
    delete_trash_icon = 2131298157;
    deletecontent_number_imgview = 2131298158;
    description = 2131298162;
    detail_quote_down = 2131298173;
    detail_quote_up = 2131298174;
    detail_title = 2131298175;
    detail_value = 2131298176;
    diagram = 2131298180;
    diagram_big_nc = 2131298181;
    diagram_layout = 2131298182;
    diagram_nc = 2131298183;
    diagram_small_nc = 2131298184;
    dialog_button_cancel = 2131298186;
    dialog_button_confirm = 2131298188;
    difference = 2131298203;
    divide_line = 2131298212;
    dlistview = 2131298216;
    dn_layout = 2131298217;
    dot_layout = 2131298218;
    down = 2131298219;
    down_img = 2131298222;
    down_title = 2131298224;
    down_trend_data_one_layout = 2131298225;
    down_trend_data_two_layout = 2131298226;
    down_trend_top_title_layout = 2131298227;
    down_update_time = 2131298228;
    down_update_time_layout = 2131298229;
    down_update_time_value = 2131298230;
    dragLayer = 2131298239;
    drawImg = 2131298244;
    drawTitle = 2131298245;
    drawer = 2131298246;
    dtab_layout = 2131298248;
    dtab_one_twenty = 2131298249;
    dtab_sixty = 2131298250;
    dtab_twenty = 2131298251;
    dtab_two_fourty = 2131298252;
    dtitle_layout = 2131298253;
    easy_action_center_title = 2131298257;
    easy_gridchangepercent = 2131298260;
    easy_gridupdn = 2131298261;
    easy_left = 2131298262;
    easy_list_productcode = 2131298263;
    easy_list_productname = 2131298264;
    easy_price_line = 2131298265;
    easy_product_price = 2131298266;
    easy_range_line = 2131298267;
    easy_right = 2131298268;
    easy_updn_line = 2131298269;
    easyfund_volumeProgressBar = 2131298271;
    easytabs_self = 2131298274;
    edit = 2131298335;
    editText = 2131298336;
    edit_back_btn = 2131298339;
    edit_group_rightbtn = 2131298343;
    edittext_search = 2131298373;
    edt_param_value = 2131298374;
    eight = 2131298376;
    empty = 2131298379;
    empty_custom_txtone = 2131298381;
    empty_layout = 2131298382;
    error = 2131298448;
    error_layout = 2131298449;
    error_text = 2131298451;
    expanable_group_img = 2131298499;
    expanable_grouptitle_txt = 2131298500;
    expanablelistview = 2131298501;
    expand = 2131298502;
    expand_tv = 2131298505;
    expandable_listview = 2131298507;
    extend_notift_checkbox_layout = 2131298510;
    extend_notift_checkbox_title = 2131298511;
    extend_notify_off = 2131298512;
    extend_notify_on = 2131298513;
    f10_list = 2131298515;
    featured_condition_confirm = 2131298542;
    featured_condition_group = 2131298543;
    features_listview = 2131298544;
    // finance_content_0 to finance_content_6 run in order with consecutive values. They are
    // still separate constants, not a range that code may count through.
    finance_content_0 = 2131298553;
    finance_content_1 = 2131298554;
    finance_content_2 = 2131298555;
    finance_content_3 = 2131298556;
    finance_content_4 = 2131298557;
    finance_content_5 = 2131298558;
    finance_content_6 = 2131298559;
    finance_drawer = 2131298561;
    finance_handle = 2131298562;
    finance_list_item_code = 2131298567;
    finance_list_item_description = 2131298568;
    finance_list_item_row_layout = 2131298569;
    finance_list_maamger_header_progressbar = 2131298570;
    finance_list_maamger_header_text = 2131298571;
    finance_list_manager_header = 2131298572;
    finance_list_manager_header_group = 2131298573;
    finance_list_manager_header_group2 = 2131298574;
    finance_list_manager_main_body = 2131298575;
    finance_list_manager_main_layout = 2131298576;
    finance_list_manager_main_title = 2131298577;
    finance_list_manager_viewpager = 2131298578;
    finance_listview = 2131298583;
    first_tick_column = 2131298590;
    first_tick_title = 2131298591;
    first_title = 2131298592;
    five = 2131298595;
    focus_frequency_title = 2131298623;
    focusline_id = 2131298624;
    fondationName = 2131298625;
    fondation_name = 2131298626;
    fondation_name_title = 2131298627;
    fondation_recyclerView = 2131298628;
    font = 2131298629;
    font_minus = 2131298630;
    font_plus = 2131298631;
    foreign_title = 2131298634;
    four = 2131298636;
    four_season_end_arrow_icon = 2131298637;
    four_season_time_arrow_icon = 2131298638;
    four_season_title_layout = 2131298639;
    fourth_title = 2131298640;
    fragment = 2131298641;
    fragmentLayoutCenter1 = 2131298642;
    fragment_frame = 2131298646;
    fragment_stock_detail_old = 2131298647;
    frame_frequency = 2131298649;
    frame_layer = 2131298650;
    frame_layout = 2131298651;
    frame_param = 2131298652;
    frequencySelect = 2131298654;
    frequencySelectInnerLayout = 2131298655;
    frequencySelectLayout = 2131298656;
    frequencySelectLayoutStage2 = 2131298657;
    frequencySelectLayoutStage3 = 2131298658;
    frequencySelectStage2 = 2131298659;
    frequencySelectStage3 = 2131298660;
    // The frequency_ ids list the minute periods in text order, so 15 comes before 5. Code
    // that chooses a period should map it to its field explicitly.
    frequency_day = 2131298661;
    frequency_minute_1 = 2131298662;
    frequency_minute_15 = 2131298663;
    frequency_minute_30 = 2131298664;
    frequency_minute_5 = 2131298665;
    frequency_minute_60 = 2131298666;
    frequency_month = 2131298667;
    frequency_week = 2131298668;
    full_screen_progress_text = 2131298670;
    function_no_support = 2131298674;
    fundeasy_productdeal = 2131298676;
    fundeasy_productname = 2131298677;
    fundeasy_productrange = 2131298678;
    future_content = 2131298680;
    future_listview = 2131298681;
    go = 2131298687;
    gridproduct_code = 2131298758;
    gridproduct_name = 2131298759;
    group1 = 2131298760;
    groupLayout = 2131298761;
    group_name_change_edit = 2131298763;
    group_name_change_txt = 2131298764;
    group_nocomposite = 2131298765;
    group_search_type = 2131298766;
    group_title = 2131298767;
    group_topbar = 2131298768;
    group_video = 2131298769;
    guide_layout = 2131298780;
    guide_tv = 2131298781;
    guideline = 2131298783;
    guideline1 = 2131298784;
    guideline_h1 = 2131298789;
    guideline_horizontal1 = 2131298790;
    guideline_vertical1 = 2131298801;
    handle = 2131298807;
    have_other_price_btn = 2131298809;
    head = 2131298810;
    headScrollView = 2131298811;
    head_add_custom = 2131298812;
    head_back_button = 2131298813;
    head_buy_in = 2131298814;
    head_buy_price = 2131298815;
    head_close_button = 2131298816;
    head_code = 2131298817;
    head_img = 2131298818;
    head_name = 2131298820;
    head_sell_out = 2131298821;
    head_text = 2131298822;
    headerName = 2131298825;
    height_anchor = 2131298827;
    hint = 2131298831;
    hint_dot_layout = 2131298832;
    hint_img = 2131298833;
    hint_message = 2131298834;
    hint_root = 2131298835;
    history_func_btn = 2131298837;
    hk_section = 2131298838;
    hold = 2131298839;
    hold_title = 2131298840;
    home_news1 = 2131298843;
    home_news2 = 2131298844;
    homepage_bargaining_chip = 2131298845;
    homepage_point_event = 2131298846;
    homepage_today_trend = 2131298847;
    ic_alert_delete = 2131298862;
    ic_news_subscribe = 2131298864;
    ic_news_subscribe_layout = 2131298865;
    icon = 2131298866;
    icon_a = 2131298867;
    icon_a_layout = 2131298868;
    icon_a_text = 2131298869;
    icon_arrow = 2131298870;
    icon_b = 2131298871;
    icon_b_layout = 2131298872;
    icon_b_text = 2131298873;
    icon_background = 2131298874;
    icon_c = 2131298875;
    icon_c_layout = 2131298876;
    icon_c_text = 2131298877;
    icon_d = 2131298878;
    icon_d_layout = 2131298879;
    icon_diagram_list_switch = 2131298881;
    icon_diagram_switch = 2131298882;
    icon_e = 2131298883;
    icon_e_layout = 2131298884;
    icon_search = 2131298888;
    icon_select = 2131298889;
    icon_select_all = 2131298890;
    ignore = 2131298892;
    image = 2131298894;
    image01 = 2131298895;
    imageView1 = 2131298902;
    imageViewMiddle = 2131298917;
    image_delete_action = 2131298920;
    image_horn = 2131298921;
    image_product_states_1 = 2131298923;
    image_product_states_2 = 2131298924;
    image_rotate = 2131298927;
    imgAddCustom = 2131298931;
    imgAlert = 2131298932;
    imgAlert_layout = 2131298933;
    imgUpDn = 2131298934;
    img_alert = 2131298936;
    img_close = 2131298941;
    img_frequency_select = 2131298943;
    img_layer_select = 2131298944;
    img_line = 2131298945;
    img_line_closebar = 2131298946;
    img_line_kbar = 2131298947;
    img_line_usbar = 2131298948;
    img_move_left = 2131298949;
    img_move_right = 2131298950;
    img_next = 2131298951;
    img_param_select = 2131298952;
    img_previous = 2131298953;
    img_remove = 2131298954;
    img_tick = 2131298956;
    include_alert_setting = 2131298961;
    income_item = 2131298962;
    index_chips = 2131298964;
    index_finance = 2131298965;
    index_horizontal_tablayout = 2131298966;
    index_techs = 2131298970;
    index_type = 2131298971;
    indexflag_condition_group = 2131298972;
    indexflag_conform_condition_count = 2131298973;
    indicator = 2131298974;
    industry_type = 2131298980;
    info = 2131298981;
    info_date = 2131298982;
    info_description = 2131298983;
    info_icon = 2131298984;
    info_layout = 2131298985;
    info_text = 2131298986;
    info_title = 2131298987;
    inout = 2131298990;
    inout_page_data = 2131298991;
    inout_page_title = 2131298992;
    inout_percent_data = 2131298993;
    inout_percent_title = 2131298994;
    inputConfirmCode = 2131298995;
    instructionLayout = 2131298999;
    instructionText = 2131299000;
    instructionTxt = 2131299001;
    internation_default = 2131299002;
    interrelated = 2131299008;
    invest_calculating_item_row_layout = 2131299009;
    invest_title = 2131299010;
    ipa_tls_checkbox = 2131299018;
    isRead = 2131299019;
    item = 2131299022;
    item1 = 2131299023;
    item2 = 2131299024;
    item3 = 2131299025;
    item4 = 2131299026;
    itemBarArea = 2131299027;
    itemBarData = 2131299028;
    itemGoToNextFragmentArrow = 2131299029;
    itemGoToNextFragmentLayout = 2131299030;
    itemName = 2131299031;
    itemPercentBar = 2131299032;
    itemTypeDescription = 2131299033;
    // item_0 to item_5 and the item_n_top, item_n_bottom and item_n_sub groups are separate
    // views. item_4 has no _layout or _sub id and item_5 has only the base id, so code that
    // loops over the groups must allow for these gaps.
    item_0 = 2131299034;
    item_1 = 2131299035;
    item_1_bottom = 2131299036;
    item_1_layout = 2131299037;
    item_1_sub = 2131299038;
    item_1_top = 2131299039;
    item_2 = 2131299040;
    item_2_bottom = 2131299041;
    item_2_layout = 2131299042;
    item_2_sub = 2131299043;
    item_2_top = 2131299044;
    item_3 = 2131299045;
    item_3_bottom = 2131299046;
    item_3_layout = 2131299047;
    item_3_sub = 2131299048;
    item_3_top = 2131299049;
    item_4 = 2131299050;
    item_4_bottom = 2131299051;
    item_4_top = 2131299052;
    item_5 = 2131299053;
    item_add_rate = 2131299054;
    item_arrow = 2131299055;
    item_buy = 2131299056;
    item_cash = 2131299057;
    item_conten_count = 2131299058;
    item_conten_number = 2131299059;
    item_conten_rate = 2131299060;
    item_conten_type = 2131299061;
    item_content = 2131299062;
    item_content2 = 2131299063;
    item_count_layout = 2131299064;
    item_date = 2131299065;
    item_date_range = 2131299066;
    item_dealer = 2131299067;
    item_dealer_sub = 2131299068;
    item_description = 2131299069;
    item_evaluation = 2131299070;
    item_finance_grid_body = 2131299072;
    item_finance_grid_delay = 2131299073;
    item_finance_grid_error = 2131299074;
    item_finance_grid_stock_change_price = 2131299076;
    item_finance_grid_stock_change_status = 2131299077;
    item_finance_grid_stock_code = 2131299078;
    item_finance_grid_stock_name = 2131299079;
    item_finance_grid_stock_price = 2131299080;
    item_finance_grid_stock_range = 2131299081;
    item_finance_grid_stock_status = 2131299082;
    item_finance_grid_stock_voice = 2131299083;
    item_finance_grid_title = 2131299084;
    item_finance_grid_under_line = 2131299085;
    item_foreign = 2131299086;
    item_foreign_sub = 2131299087;
    item_four = 2131299088;
    item_groupLayout = 2131299089;
    item_hold = 2131299091;
    item_income = 2131299093;
    item_invest = 2131299094;
    item_invest_sub = 2131299095;
    item_layout = 2131299096;
    item_list = 2131299097;
    item_man_number = 2131299098;
    item_mark = 2131299099;
    item_money = 2131299100;
    item_month = 2131299101;
    item_month_year = 2131299102;
    item_name = 2131299103;
    item_net = 2131299105;
    item_number_layout = 2131299106;
    item_one = 2131299107;
    item_one_sub = 2131299108;
    item_pm_name = 2131299109;
    item_price = 2131299110;
    item_price_updn = 2131299111;
    item_q1 = 2131299112;
    item_q2 = 2131299113;
    item_q3 = 2131299114;
    item_q4 = 2131299115;
    item_q_list = 2131299116;
    item_q_list_layout = 2131299117;
    item_range_date = 2131299118;
    item_rate = 2131299119;
    item_rate_layout = 2131299120;
    item_reserve = 2131299121;
    item_season = 2131299122;
    item_second_subject = 2131299123;
    item_sell = 2131299124;
    item_seltab1 = 2131299125;
    item_seltab2 = 2131299126;
    item_stock_number = 2131299128;
    item_subject = 2131299129;
    item_surplus = 2131299130;
    item_three = 2131299131;
    item_title = 2131299132;
    item_title_count = 2131299133;
    item_title_number = 2131299134;
    item_title_rate = 2131299135;
    item_title_type = 2131299136;
    item_total = 2131299137;
    item_two = 2131299139;
    item_type = 2131299140;
    item_type_price = 2131299141;
    item_updn_price = 2131299142;
    item_year = 2131299143;
    iten_name = 2131299146;
    itme_shape = 2131299147;
    iv_order_back = 2131299170;
    jornal_list = 2131299179;
    lab_item1 = 2131299188;
    lab_item2 = 2131299189;
    lab_item3 = 2131299190;
    lab_item4 = 2131299191;
    layout = 2131299195;
    layout1 = 2131299196;
    layoutBody = 2131299199;
    layout_add = 2131299205;
    layout_body = 2131299218;
    layout_bottom = 2131299219;
    layout_bottom_add = 2131299220;
    layout_bottom_menu = 2131299221;
    layout_bottom_pin = 2131299222;
    layout_bottom_share = 2131299223;
    layout_col_edit_hide_title = 2131299233;
    layout_col_edit_recovery = 2131299234;
    layout_col_edit_show_title = 2131299235;
    layout_col_edit_title = 2131299236;
    layout_content = 2131299240;
    layout_firstview = 2131299276;
    layout_full_content = 2131299280;
    layout_item = 2131299293;
    layout_listview = 2131299299;
    layout_tab_3 = 2131299343;
    layout_top = 2131299349;
    layout_top_item = 2131299350;
    lbl_close = 2131299407;
    lbl_description = 2131299408;
    lbl_hi = 2131299409;
    lbl_low = 2131299410;
    lbl_open = 2131299411;
    lbl_time = 2131299412;
    lbl_title = 2131299413;
    lbl_vol = 2131299414;
    left = 2131299415;
    leftPage = 2131299417;
    left_bt = 2131299420;
    left_button = 2131299421;
    left_content = 2131299422;
    left_diagram = 2131299423;
    left_diagram_layout = 2131299424;
    left_divide_line = 2131299425;
    left_down = 2131299426;
    left_edit_confirm_button = 2131299428;
    left_head = 2131299429;
    left_listview_down = 2131299432;
    left_listview_up = 2131299433;
    left_menu_head_img = 2131299436;
    left_menu_personal_info_account = 2131299439;
    left_menu_personal_info_name = 2131299440;
    left_name = 2131299443;
    left_name_bar = 2131299444;
    left_range = 2131299446;
    left_root = 2131299448;
    left_show_img_layout = 2131299449;
    left_tab_layout = 2131299450;
    left_tab_main_layout = 2131299451;
    // Each left_tab_ period has down, layout and up ids. The right_tab_ groups further down
    // have only layout and up.
    left_tab_one_twenty_down = 2131299452;
    left_tab_one_twenty_layout = 2131299453;
    left_tab_one_twenty_up = 2131299454;
    left_tab_sixty_down = 2131299455;
    left_tab_sixty_layout = 2131299456;
    left_tab_sixty_up = 2131299457;
    left_tab_twenty_down = 2131299458;
    left_tab_twenty_layout = 2131299459;
    left_tab_twenty_up = 2131299460;
    left_tab_two_fourty_down = 2131299461;
    left_tab_two_fourty_layout = 2131299462;
    left_tab_two_fourty_up = 2131299463;
    left_title_layout = 2131299465;
    left_title_layout_data = 2131299466;
    left_title_name = 2131299467;
    left_title_price = 2131299468;
    left_title_priceType = 2131299469;
    left_up = 2131299470;
    light_deal = 2131299475;
    light_updn = 2131299476;
    line = 2131299477;
    line1 = 2131299479;
    line2 = 2131299480;
    line3 = 2131299481;
    line_bottom = 2131299485;
    line_one_left_title = 2131299490;
    line_one_left_value = 2131299491;
    line_one_right_title = 2131299492;
    line_one_right_value = 2131299493;
    line_top = 2131299497;
    line_two_left_title = 2131299499;
    line_two_left_value = 2131299500;
    line_two_right_title = 2131299501;
    line_two_right_value = 2131299502;
    linearLayoutRight = 2131299512;
    list = 2131299524;
    listView = 2131299527;
    listView1 = 2131299528;
    list_item = 2131299530;
    list_item_cross_exchange_column_data = 2131299546;
    list_item_cross_exchange_column_name = 2131299547;
    list_item_cross_exchange_column_name_line = 2131299548;
    list_item_cross_exchange_main_title = 2131299549;
    list_item_cross_exchange_right_data_textview = 2131299550;
    list_item_option_t_frame_column_row = 2131299552;
    list_item_option_t_left_column_data = 2131299553;
    list_item_option_t_middle_column_data = 2131299554;
    list_item_option_t_right_column_data = 2131299555;
    list_item_stock_warrant_list_column_data = 2131299556;
    list_item_stock_warrant_list_column_name = 2131299557;
    list_item_stock_warrant_list_column_name_line = 2131299558;
    list_item_stock_warrant_list_main_title = 2131299559;
    list_item_stock_warrant_list_right_data_textview = 2131299560;
    list_main_title = 2131299563;
    list_subject1 = 2131299566;
    list_subject2 = 2131299567;
    list_subject3 = 2131299568;
    list_subject4 = 2131299569;
    list_title = 2131299570;
    list_view_title = 2131299571;
    // listiew, listView, listview and listView1 are four distinct fields and values. A lookup
    // with the wrong spelling returns a different view, or no view.
    listiew = 2131299572;
    listview = 2131299576;
    listview_down = 2131299579;
    listview_holding_stock = 2131299586;
    listview_holding_stock_detail = 2131299587;
    listview_layout = 2131299589;
    listview_title_tab_arrow = 2131299590;
    ll_page_controlbar = 2131299596;
    ll_point_root = 2131299597;
    llist_item_option_t_left_data_textview = 2131299599;
    llist_item_option_t_right_data_textview = 2131299600;
    lst_layer_list = 2131299630;
    lst_layer_preferred = 2131299631;
    mail_date = 2131299636;
    mail_title = 2131299639;
    mail_type = 2131299640;
    mainLayout = 2131299642;
    main_cell_toolbar = 2131299643;
    main_deal = 2131299647;
    main_deal_layout = 2131299648;
    main_deal_title = 2131299649;
    main_force = 2131299650;
    main_force_title = 2131299651;
    main_navigation = 2131299654;
    main_title = 2131299659;
    manager_btn = 2131299661;
    menu_ads_layout = 2131299666;
    menu_iconlayout = 2131299667;
    menu_item = 2131299669;
    menu_iv = 2131299672;
    menu_new_icon = 2131299673;
    menu_stage3_listview = 2131299674;
    menu_tv = 2131299676;
    menu_tv_2 = 2131299677;
    menutablayout = 2131299678;
    message = 2131299679;
    message_view = 2131299686;
    middle_frame_layout = 2131299689;
    minute_dateText = 2131299694;
    minute_price_combine_volumeText = 2131299695;
    minute_price_dealText = 2131299696;
    minute_price_error = 2131299697;
    minute_price_listview = 2131299698;
    minute_price_main = 2131299699;
    minute_price_progress = 2131299700;
    minute_price_statusText = 2131299702;
    minute_price_title = 2131299703;
    minute_price_volumeText = 2131299704;
    minute_price_volumebar = 2131299705;
    minute_volumnText = 2131299706;
    drateto_tabs = 2131299722;
    mobile = 2131299726;
    mobile_authorize_phone_number = 2131299727;
    mobile_authorize_setting_description_content = 2131299728;
    mobile_authorize_setting_description_title = 2131299729;
    mobile_authorize_setting_left_button = 2131299730;
    mobile_authorize_setting_right_button = 2131299731;
    mobile_authorize_setting_root = 2131299732;
    mobile_authorize_setting_title = 2131299733;
    monNumber = 2131299734;
    monTitle = 2131299735;
    money = 2131299736;
    money_item = 2131299737;
    money_listview = 2131299738;
    money_top_title_layout = 2131299739;
    month_end_arrow_icon = 2131299741;
    month_end_layout = 2131299742;
    month_layout = 2131299744;
    month_list = 2131299745;
    month_price_item = 2131299750;
    month_title = 2131299751;
    month_trend_date = 2131299752;
    month_trend_title = 2131299753;
    month_year_rate_item = 2131299754;
    more = 2131299755;
    music_checkbox = 2131299791;
    myExpandableListView = 2131299792;
    name = 2131299793;
    name_edit = 2131299849;
    name_to_enternumber = 2131299850;
    net_buy_buy = 2131299856;
    net_buy_date_tv = 2131299857;
    net_buy_holder = 2131299858;
    net_buy_layout = 2131299859;
    net_buy_listview = 2131299860;
    net_buy_net = 2131299861;
    net_buy_sell = 2131299862;
    net_date_tv = 2131299864;
    net_sell_buy = 2131299865;
    net_sell_date_tv = 2131299866;
    net_sell_holder = 2131299867;
    net_sell_layout = 2131299868;
    net_sell_listview = 2131299869;
    net_sell_net = 2131299870;
    net_sell_sell = 2131299871;
    net_title_layout = 2131299873;
    network_status_bar = 2131299874;
    new_note = 2131299878;
    news = 2131299879;
    news1_layout = 2131299880;
    news2_layout = 2131299881;
    news_content = 2131299883;
    news_date = 2131299884;
    news_date_layout = 2131299885;
    news_detail = 2131299886;
    news_detail_html = 2131299887;
    news_detail_layout = 2131299888;
    news_details_content = 2131299890;
    news_details_scroll = 2131299892;
    news_details_title = 2131299893;
    news_list_textsize_layout = 2131299894;
    news_list_textsize_stage3_layout = 2131299895;
    next = 2131299899;
    next_content_page = 2131299902;
    noDataTxt = 2131299904;
    no_data_text = 2131299906;
    no_match_result = 2131299908;
    no_match_text = 2131299909;
    no_progress_bar = 2131299910;
    notFoundItem = 2131299919;
    not_support_view = 2131299920;
    note = 2131299921;
    notification = 2131299929;
    notification_patent_layout = 2131299933;
    notification_patent_text = 2131299934;
    notification_setting = 2131299935;
    notification_setting_layout = 2131299936;
    notification_setting_text = 2131299937;
    notify_off = 2131299938;
    notify_on = 2131299939;
    nowPrice = 2131299940;
    nowPricePrice = 2131299941;
    nowPriceTitle = 2131299942;
    nowPriceVolume = 2131299943;
    now_page_count_txt = 2131299945;
    number = 2131299950;
    odd_deal = 2131299966;
    odd_deal_content = 2131299968;
    odd_deal_title = 2131299969;
    odd_info_column_1 = 2131299972;
    odd_info_layout = 2131299973;
    odd_lot_status = 2131299975;
    odd_single = 2131299976;
    odd_single_layout = 2131299977;
    odd_single_title = 2131299978;
    odd_spread_layout = 2131299979;
    odd_time = 2131299980;
    odd_updn_img = 2131299981;
    odd_updn_range = 2131299982;
    odd_volume = 2131299983;
    odd_volume_layout = 2131299984;
    odd_volume_title = 2131299985;
    ok = 2131299991;
    oncabinet_funds_listview = 2131300003;
    oncabinet_funds_title = 2131300004;
    oncabinet_strong_gridview = 2131300006;
    oncabinet_strong_title = 2131300009;
    oncabinet_weak_gridview = 2131300011;
    oncabinet_weak_title = 2131300014;
    one = 2131300015;
    oneMon = 2131300016;
    oneYear = 2131300017;
    one_main_one_sub = 2131300018;
    one_main_three_sub = 2131300019;
    one_main_two_sub = 2131300020;
    onmarket_funds_listview = 2131300024;
    onmarket_funds_title = 2131300025;
    onmarket_strong_gridview = 2131300027;
    onmarket_strong_title = 2131300030;
    onmarket_weak_gridview = 2131300032;
    onmarket_weak_title = 2131300035;
    option_content = 2131300056;
    option_listview = 2131300058;
    option_t_frame_call = 2131300059;
    option_t_frame_call_put_layout = 2131300060;
    option_t_frame_change_month_btn = 2131300061;
    option_t_frame_column_left_title = 2131300062;
    option_t_frame_column_main_title = 2131300063;
    option_t_frame_column_middle_title = 2131300064;
    option_t_frame_column_right_title = 2131300065;
    option_t_frame_dvprice = 2131300066;
    option_t_frame_expanablelistview = 2131300067;
    option_t_frame_horizental_dn_btn = 2131300068;
    option_t_frame_horizental_rotate_btn = 2131300069;
    option_t_frame_horizental_sub_title = 2131300070;
    option_t_frame_horizental_sub_title_main_layout = 2131300071;
    option_t_frame_horizental_up_btn = 2131300072;
    option_t_frame_put = 2131300073;
    option_t_frame_title_price = 2131300074;
    option_t_frame_title_price_val = 2131300075;
    option_t_frame_title_price_val_under_line = 2131300076;
    option_t_frame_title_time = 2131300077;
    option_t_frame_title_time_layout = 2131300078;
    option_t_frame_title_time_val = 2131300079;
    option_t_frame_title_time_val_under_line = 2131300080;
    option_t_frame_up_dn_price_val = 2131300081;
    option_t_frame_up_dn_price_val_under_line = 2131300082;
    option_t_frame_vertical_rotate_btn = 2131300083;
    option_t_frame_vertical_sub_title = 2131300084;
    option_t_frame_vertical_sub_title_main_layout = 2131300085;
    option_t_header_group = 2131300086;
    option_t_header_group2 = 2131300087;
    options_listview = 2131300093;
    otherGridView = 2131300133;
    other_app_insidetitle = 2131300134;
    other_price_layout = 2131300138;
    overday_already_outitem = 2131300150;
    pageNum = 2131300156;
    pageSelect = 2131300157;
    page_list = 2131300165;
    panel = 2131300169;
    panel_data_bar = 2131300170;
    panel_data_box = 2131300171;
    panel_setup_bar = 2131300172;
    param_data = 2131300174;
    param_index = 2131300175;
    patentView = 2131300183;
    percent = 2131300187;
    personal_message_cancel = 2131300188;
    personal_message_delete_all = 2131300189;
    personal_message_delete_ok = 2131300190;
    personal_message_edit_bar = 2131300191;
    personal_message_listview = 2131300192;
    phone_progress = 2131300196;
    pnlTopInfoBar = 2131300199;
    pnl_chart = 2131300200;
    pnl_chart_bar_type = 2131300201;
    pnl_chart_ctrl = 2131300202;
    pnl_chart_dn = 2131300203;
    pnl_chart_full = 2131300204;
    pnl_chart_full_ctrl = 2131300205;
    pnl_chart_main_value = 2131300206;
    pnl_chart_main_value_layout = 2131300207;
    pnl_chart_sub1 = 2131300208;
    pnl_chart_sub1_ctrl = 2131300209;
    pnl_chart_sub1_value = 2131300210;
    pnl_chart_sub2 = 2131300211;
    pnl_chart_sub2_ctrl = 2131300212;
    pnl_chart_sub2_value = 2131300213;
    pnl_chart_sub3 = 2131300214;
    pnl_chart_sub3_ctrl = 2131300215;
    pnl_chart_sub3_value = 2131300216;
    pnl_chart_up = 2131300217;
    pnl_data_bar_close = 2131300218;
    pnl_data_bar_hide = 2131300219;
    pnl_date_type = 2131300220;
    pnl_date_type_text = 2131300221;
    pnl_error = 2131300223;
    pnl_ftype = 2131300224;
    pnl_ftype_text = 2131300225;
    pnl_header = 2131300226;
    pnl_header_button = 2131300227;
    pnl_inquiry = 2131300228;
    pnl_inquiry_findprice = 2131300229;
    pnl_layer = 2131300230;
    pnl_layer_list = 2131300231;
    pnl_layer_preferred = 2131300232;
    pnl_layout = 2131300233;
    pnl_name2 = 2131300234;
    pnl_param = 2131300235;
    pnl_param_head = 2131300236;
    pnl_param_scroll = 2131300237;
    pnl_param_value = 2131300238;
    pnl_params = 2131300239;
    pnl_point = 2131300240;
    pnl_point_text = 2131300241;
    pnl_popup_content = 2131300242;
    pnl_popup_content_full = 2131300243;
    pnl_popup_window = 2131300244;
    pnl_refresh = 2131300245;
    pnl_revert = 2131300246;
    pnl_rotate = 2131300247;
    pnl_setup = 2131300249;
    pnl_setup_setting = 2131300250;
    pnl_space = 2131300251;
    pnl_stock = 2131300252;
    pnl_time = 2131300253;
    pnl_time_scale = 2131300254;
    pnl_time_scale_ctrl = 2131300255;
    pnl_top = 2131300256;
    pnl_zoom = 2131300257;
    point_event_layout = 2131300258;
    popupView = 2131300259;
    popup_listview = 2131300260;
    popup_listview_txt = 2131300262;
    pre_content_page = 2131300270;
    pressureLinePrice = 2131300271;
    pressureLineTitle = 2131300272;
    pressureLineVolume = 2131300273;
    previous = 2131300274;
    price = 2131300276;
    priceType = 2131300290;
    priceTypeTitle = 2131300291;
    price_expandlist = 2131300375;
    price_listview = 2131300376;
    price_percent = 2131300377;
    price_refreshline = 2131300378;
    price_screen_insidetitle = 2131300379;
    price_title = 2131300381;
    price_update_insidetitle = 2131300382;
    product_status_img = 2131300393;
    product_title = 2131300394;
    profit_rate_layout = 2131300397;
    progress = 2131300398;
    progress1 = 2131300399;
    progressBarLayout = 2131300402;
    progressTitle = 2131300404;
    progress_bar = 2131300405;
    progress_bar_layout = 2131300406;
    progressbar = 2131300412;
    psc_extend_ip = 2131300415;
    psc_extend_ip_port = 2131300416;
    psc_extend_ip_section = 2131300417;
    psc_extend_ip_text = 2131300418;
    quarter_item = 2131300426;
    quarter_layout = 2131300427;
    query_bt = 2131300428;
    quoteLayout = 2131300432;
    quotePrice = 2131300433;
    quotePrice_under_line = 2131300434;
    quoteV3Item = 2131300435;
    quote_price_left_panel = 2131300437;
    quote_price_simple_detail_price_view = 2131300438;
    quote_price_simple_five_price_view = 2131300439;
    quotes_edit_column_choose = 2131300441;
    quotes_edit_column_group = 2131300442;
    quotes_edit_column_notice = 2131300443;
    quotes_edit_column_product = 2131300444;
    quotes_edit_column_sort = 2131300445;
    quotes_edit_column_voice = 2131300446;
    quotes_edit_title = 2131300448;
    radio_group_range = 2131300452;
    radio_main_chart = 2131300453;
    radio_sub_chart = 2131300456;
    range = 2131300462;
    rate_item = 2131300464;
    rate_title = 2131300465;
    rating_bar_a = 2131300466;
    rating_bar_b = 2131300467;
    rating_bar_c = 2131300468;
    ratio = 2131300469;
    realtabcontent = 2131300489;
    record_content = 2131300495;
    record_listview = 2131300498;
    record_title = 2131300499;
    recovery_default_btn = 2131300500;
    recyclerView = 2131300502;
    recycler_view = 2131300503;
    recyclerview = 2131300504;
    refresh = 2131300505;
    refresh_five = 2131300507;
    refresh_layout_all = 2131300510;
    refresh_norefresh = 2131300511;
    refresh_ten = 2131300512;
    refresh_thirty = 2131300513;
    refresh_twenty = 2131300515;
    region_1_drag_grid = 2131300517;
    region_2_drag_grid = 2131300520;
    region_3_drag_grid = 2131300523;
    region_4_drag_grid = 2131300526;
    relative_title = 2131300535;
    rename_group_hintone = 2131300542;
    rename_group_hinttwo = 2131300543;
    reserve_item = 2131300549;
    resetMobile = 2131300550;
    rewardLayout = 2131300554;
    rgp_param_value = 2131300566;
    rgroup1 = 2131300568;
    rgroup2 = 2131300569;
    rgroup3 = 2131300570;
    rgroup4 = 2131300571;
    right = 2131300572;
    rightPage = 2131300574;
    right_bt = 2131300577;
    right_button = 2131300578;
    right_content = 2131300579;
    right_data = 2131300580;
    right_data2 = 2131300581;
    right_data_relativy = 2131300582;
    right_data_textview = 2131300583;
    right_diagram = 2131300584;
    right_diagram_layout = 2131300585;
    right_divide_line = 2131300586;
    right_down = 2131300587;
    right_edit_delete_button = 2131300588;
    right_head = 2131300589;
    right_listview_down = 2131300593;
    right_listview_up = 2131300594;
    right_name = 2131300595;
    right_range = 2131300597;
    right_root = 2131300599;
    right_tab_layout = 2131300602;
    right_tab_main_layout = 2131300603;
    right_tab_one_twenty_layout = 2131300605;
    right_tab_one_twenty_up = 2131300606;
    right_tab_sixty_layout = 2131300608;
    right_tab_sixty_up = 2131300609;
    right_tab_twenty_layout = 2131300611;
    right_tab_twenty_up = 2131300612;
    right_tab_two_fourty_layout = 2131300614;
    right_tab_two_fourty_up = 2131300615;
    right_three = 2131300616;
    right_title_layout = 2131300617;
    right_title_layout_data = 2131300618;
    right_title_name = 2131300619;
    right_title_percent = 2131300620;
    right_two = 2131300621;
    right_up = 2131300622;
    root_data = 2131300627;
    root_land = 2131300628;
    root_layout = 2131300629;
    root_port = 2131300631;
    root_tab = 2131300632;
    root_title = 2131300633;
    root_video = 2131300634;
    // row1 to row6 do not all have the same children. Only some rows have _edittext, _image,
    // _select or _line ids, so a loop over rows must check which ids each row has.
    row1 = 2131300639;
    row1_company_txt = 2131300640;
    row1_image = 2131300641;
    row1_line = 2131300642;
    row1_select = 2131300643;
    row1_title_txt = 2131300644;
    row2 = 2131300645;
    row2_fondation_txt = 2131300646;
    row2_image = 2131300647;
    row2_line = 2131300648;
    row2_select = 2131300649;
    row2_title_txt = 2131300650;
    row3 = 2131300651;
    row3_edittext = 2131300652;
    row3_line = 2131300653;
    row3_title_txt = 2131300654;
    row4 = 2131300655;
    row4_edittext = 2131300656;
    row4_line = 2131300657;
    row4_money_type_txt = 2131300658;
    row4_title_txt = 2131300659;
    row5 = 2131300660;
    row5_line = 2131300661;
    row5_title_txt = 2131300662;
    row6 = 2131300663;
    row6_edittext = 2131300664;
    row6_title_txt = 2131300665;
    row_layout = 2131300667;
    row_refresh = 2131300668;
    rt_layout = 2131300669;
    sample_content1 = 2131300681;
    sample_content2 = 2131300682;
    sample_content3 = 2131300683;
    sample_title = 2131300684;
    scrollView = 2131300700;
    scrollView1 = 2131300701;
    scroll_view = 2131300707;
    scroll_view_root = 2131300709;
    scs_tv_header = 2131300717;
    scs_tv_item_icon = 2131300718;
    scs_tv_item_name = 2131300719;
    search = 2131300721;
    searchLayout = 2131300724;
    search_btn = 2131300729;
    search_button = 2131300730;
    search_close_btn = 2131300732;
    search_contentv3 = 2131300734;
    search_divide_under_line = 2131300736;
    search_edit_frame = 2131300738;
    search_edittext = 2131300740;
    search_func_btn = 2131300741;
    search_function_header = 2131300744;
    search_horizontalScrollView1 = 2131300749;
    search_icon = 2131300750;
    search_layout = 2131300752;
    search_layout_2 = 2131300753;
    search_list = 2131300754;
    search_listview = 2131300755;
    search_mag_icon = 2131300756;
    search_result_linearlayout = 2131300758;
    search_result_listview = 2131300759;
    search_src_text = 2131300761;
    search_text = 2131300763;
    search_type_etf = 2131300765;
    search_type_feature_change = 2131300766;
    search_type_feature_stock = 2131300767;
    search_type_feature_value = 2131300768;
    search_type_opt_change = 2131300769;
    search_type_opt_etf = 2131300770;
    search_type_opt_stock = 2131300771;
    search_type_opt_value = 2131300772;
    season_content_title1 = 2131300774;
    season_content_title2 = 2131300775;
    season_content_title3 = 2131300776;
    season_content_title4 = 2131300777;
    season_content_title5 = 2131300778;
    season_content_title6 = 2131300779;
    season_content_title7 = 2131300780;
    season_content_title7_layout = 2131300781;
    season_content_title_layout = 2131300782;
    season_title = 2131300783;
    season_title_layout = 2131300784;
    second_title = 2131300790;
    second_top_layout = 2131300791;
    // section_ ids cover the same markets as the CHECK_*_FUNCTION fields, with _delay variants
    // for cn, hk and us.
    section_cn = 2131300792;
    section_cn_delay = 2131300793;
    section_hk = 2131300794;
    section_hk_delay = 2131300795;
    section_ipb = 2131300796;
    section_osf = 2131300797;
    section_tp = 2131300798;
    section_us = 2131300799;
    section_us_delay = 2131300800;
    section_ws = 2131300802;
    selectImg = 2131300813;
    selectLayout = 2131300814;
    select_title = 2131300817;
    self_choose_content = 2131300819;
    self_choose_each_title = 2131300820;
    self_group_gridview = 2131300821;
    self_group_listview = 2131300822;
    self_price_txt = 2131300823;
    self_range_txt = 2131300824;
    self_updn_txt = 2131300825;
    sell = 2131300826;
    sellPrice = 2131300828;
    sellTitle = 2131300830;
    sellTotal = 2131300831;
    sell_btn = 2131300832;
    sell_content = 2131300833;
    send = 2131300835;
    sendConfirmCode = 2131300836;
    setting_header_name = 2131300845;
    setting_insidetitle = 2131300846;
    seven = 2131300850;
    shape = 2131300852;
    short_cut_edit_popup_colse = 2131300855;
    short_cut_edit_popup_title = 2131300856;
    short_cut_title = 2131300858;
    singleVolumeLayout = 2131300877;
    six = 2131300878;
    sixMon = 2131300879;
    slidingDownTabLayout = 2131300884;
    slidingDownTabLine = 2131300885;
    slidingTitle = 2131300887;
    slidingUpTabLayout = 2131300888;
    slidingUpTabLine = 2131300889;
    small_before_match_icon = 2131300892;
    small_img_updn = 2131300893;
    small_odd_content_layout = 2131300894;
    small_odd_deal = 2131300895;
    small_range = 2131300896;
    small_time = 2131300897;
    small_up_dn = 2131300898;
    smart_choose_stock_area_1 = 2131300899;
    smart_choose_stock_area_2 = 2131300900;
    smart_choose_stock_image_1 = 2131300901;
    smart_choose_stock_image_2 = 2131300902;
    smart_choose_stock_text_1 = 2131300903;
    smart_choose_stock_text_2 = 2131300904;
    smart_content_bottom_layout = 2131300905;
    smart_content_scrollview = 2131300906;
    smart_crossday_bar_layout = 2131300907;
    smart_crossday_bottom_layout = 2131300908;
    smart_custom_fram_layout = 2131300909;
    smart_detail_listview = 2131300910;
    smart_indexflag_fram_layout = 2131300911;
    smart_range_status_icon = 2131300912;
    smart_update_date = 2131300914;
    smart_update_time = 2131300915;
    smartchoose_viewpager = 2131300916;
    snapshot = 2131300921;
    space_down = 2131300953;
    space_layout = 2131300954;
    space_up = 2131300955;
    speak_now = 2131300957;
    spinner = 2131301121;
    spinner1 = 2131301122;
    spinnerLayout = 2131301124;
    spinner_item_text = 2131301126;
    spinner_webview_url = 2131301127;
    spread_btn_layout = 2131301131;
    spread_content = 2131301132;
    spread_deal = 2131301133;
    spread_select_icon = 2131301135;
    spread_title = 2131301136;
    srg_layer_chart = 2131301142;
    srg_layer_group = 2131301143;
    srg_layer_type = 2131301144;
    srg_param_chart = 2131301145;
    srg_param_chart_main = 2131301146;
    srg_param_chart_sub = 2131301147;
    stage3_common_item = 2131301149;
    stage3_share_button = 2131301150;
    stage3_webview = 2131301151;
    stage3_webview_left_button = 2131301152;
    stage3_webview_right_button = 2131301153;
    stage3_zoom_button = 2131301154;
    startDay = 2131301163;
    startDayTitle = 2131301165;
    statistics_layout = 2131301170;
    status_count = 2131301172;
    status_text = 2131301174;
    stick_bar_layout = 2131301176;
    stk_data = 2131301178;
    stk_name = 2131301180;
    stk_name_layout = 2131301181;
    stock = 2131301200;
    stock_card_view = 2131301204;
    stock_content = 2131301207;
    stock_count_title = 2131301208;
    stock_detail_frame_bottom = 2131301210;
    stock_detail_frame_id_time = 2131301216;
    stock_detail_frame_tab = 2131301217;
    stock_detail_frame_text_stock_id = 2131301218;
    stock_detail_frame_text_stock_time = 2131301219;
    stock_detail_frame_view_page = 2131301220;
    stock_detail_frame_view_top = 2131301221;
    stock_detail_hint_button = 2131301222;
    stock_detail_name_code = 2131301223;
    stock_detail_name_code_menu = 2131301224;
    stock_detail_name_code_root = 2131301225;
    stock_detail_setting_button = 2131301226;
    stock_detail_setting_list = 2131301227;
    stock_detail_setting_title = 2131301228;
    stock_detail_setting_title_function = 2131301229;
    stock_detail_setting_title_move = 2131301230;
    stock_info_view = 2131301233;
    stock_info_viewpage = 2131301234;
    stock_item_listview = 2131301236;
    stock_item_title = 2131301237;
    stock_note_add = 2131301240;
    stock_note_delete = 2131301241;
    stock_note_listview = 2131301242;
    stock_note_simple = 2131301244;
    stock_note_title = 2131301248;
    stock_note_title_layout = 2131301249;
    stock_weight_data = 2131301254;
    stock_weight_title = 2131301255;
    stockinfo_root = 2131301256;
    strategy_show_img = 2131301264;
    strength_date = 2131301265;
    strength_layout = 2131301266;
    strength_list = 2131301267;
    strength_title = 2131301268;
    strongroweak_name_txt = 2131301270;
    strongroweak_price_txt = 2131301271;
    subTitle = 2131301272;
    subTitle1 = 2131301273;
    subTitle2 = 2131301274;
    subTitle2_layout = 2131301275;
    subTitle_layout = 2131301276;
    sub_actionbar_layout = 2131301277;
    sub_brokerage_message = 2131301278;
    sub_chart_index_title1 = 2131301279;
    sub_chart_index_title2 = 2131301280;
    sub_chart_index_title3 = 2131301281;
    sub_chart_index_title4 = 2131301282;
    sub_chart_index_title5 = 2131301283;
    sub_chart_type_button1 = 2131301284;
    sub_chart_type_button2 = 2131301285;
    sub_chart_type_button3 = 2131301286;
    sub_head_text = 2131301292;
    sub_tab_layout = 2131301293;
    sub_tab_one_text = 2131301294;
    sub_tab_two_text = 2131301295;
    sub_title = 2131301296;
    subcontent = 2131301298;
    subject_icon = 2131301299;
    subscribe_context_title = 2131301302;
    subtabs = 2131301304;
    subviewpager = 2131301305;
    supportLinePrice = 2131301307;
    supportLineTitle = 2131301308;
    supportLineVolume = 2131301309;
    surplus_item = 2131301312;
    swipeRefreshLayout = 2131301313;
    switch_btn = 2131301314;
    systemSettingMain = 2131301320;
    systemSettingScrollView = 2131301321;
    // system_info_item1 to system_info_item19 are in text order, so item10 to item19 come
    // between item1 and item2. A value cannot be computed from the item number by adding an
    // offset.
    system_info_item1 = 2131301325;
    system_info_item10 = 2131301326;
    system_info_item11 = 2131301327;
    system_info_item12 = 2131301328;
    system_info_item13 = 2131301329;
    system_info_item14 = 2131301330;
    system_info_item15 = 2131301331;
    system_info_item16 = 2131301332;
    system_info_item17 = 2131301333;
    system_info_item18 = 2131301334;
    system_info_item19 = 2131301335;
    system_info_item2 = 2131301336;
    system_info_item3 = 2131301337;
    system_info_item4 = 2131301338;
    system_info_item5 = 2131301339;
    system_info_item6 = 2131301340;
    system_info_item7 = 2131301341;
    system_info_item8 = 2131301342;
    system_info_item9 = 2131301343;
    system_setting_custom_v2_all_tab = 2131301344;
    system_setting_custom_v2_body = 2131301345;
    system_setting_custom_v2_preference_tab = 2131301346;
    system_setting_custom_v2_scrollview = 2131301347;
    system_setting_editText = 2131301348;
    system_setting_summary_textView1 = 2131301349;
    tab = 2131301350;
    tabSearchThirdLeft = 2131301359;
    tabSearchThirdLeftCount = 2131301360;
    tabSearchThirdLeftCountLayout = 2131301361;
    tabSearchThirdRight = 2131301363;
    tabSearchThirdRightCount = 2131301364;
    tabSearchThirdRightCountLayout = 2131301365;
    tabWarrentLeft = 2131301367;
    tabWarrentRight = 2131301368;
    tab_0 = 2131301369;
    tab_1 = 2131301370;
    tab_2 = 2131301371;
    tab_a = 2131301372;
    tab_analysis = 2131301373;
    tab_b = 2131301374;
    tab_buy = 2131301375;
    tab_buy_sell = 2131301376;
    tab_c = 2131301377;
    tab_custom = 2131301378;
    tab_d = 2131301379;
    tab_detail = 2131301380;
    tab_finance = 2131301381;
    tab_focus = 2131301382;
    tab_frequency = 2131301383;
    tab_future = 2131301384;
    tab_layer = 2131301386;
    tab_layer_list = 2131301387;
    tab_layer_preferred = 2131301388;
    tab_layout = 2131301389;
    tab_left = 2131301390;
    tab_left_right_count_layout = 2131301391;
    tab_left_right_layout = 2131301392;
    tab_money = 2131301393;
    tab_one = 2131301394;
    tab_one_text = 2131301395;
    tab_one_underline = 2131301400;
    tab_option = 2131301401;
    tab_param = 2131301402;
    tab_param_day = 2131301403;
    tab_param_fifteen_minute = 2131301404;
    tab_param_five_minute = 2131301405;
    tab_param_minute = 2131301406;
    tab_param_month = 2131301407;
    tab_param_sixty_minute = 2131301408;
    tab_param_thirty_minute = 2131301409;
    tab_param_week = 2131301410;
    tab_rank = 2131301411;
    tab_record = 2131301412;
    tab_right = 2131301413;
    tab_search = 2131301414;
    tab_sell = 2131301415;
    tab_strength = 2131301421;
    tab_trend = 2131301422;
    tab_two = 2131301427;
    tab_two_scrollview = 2131301432;
    tab_two_text = 2131301433;
    tab_two_underline = 2131301434;
    tab_type = 2131301435;
    tab_warrant = 2131301437;
    tabcontent_01 = 2131301440;
    tabcontent_02 = 2131301441;
    tabcontent_03 = 2131301442;
    tabs = 2131301456;
    tabs1 = 2131301457;
    tabs2 = 2131301458;
    tabs3 = 2131301459;
    tabs4 = 2131301460;
    tabsLayout = 2131301461;
    tabs_list = 2131301462;
    target_img = 2131301486;
    teb_layout = 2131301488;
    testTV = 2131301504;
    // The test_ip_ host fields each have a matching _port field with the next value.
    // test_ip_tp_proxy has no port partner, and test_ip_tp_tls has its own _port.
    test_ip_adserver = 2131301507;
    test_ip_cn_delay_push = 2131301508;
    test_ip_cn_delay_push_port = 2131301509;
    test_ip_cn_delay_query = 2131301510;
    test_ip_cn_delay_query_port = 2131301511;
    test_ip_cn_push = 2131301512;
    test_ip_cn_push_port = 2131301513;
    test_ip_cn_query = 2131301514;
    test_ip_cn_query_port = 2131301515;
    test_ip_dhkpush = 2131301516;
    test_ip_dhkpush_port = 2131301517;
    test_ip_dhkquery = 2131301518;
    test_ip_dhkquery_port = 2131301519;
    test_ip_editor_clear_adserver_btn = 2131301520;
    test_ip_editor_clear_getserver_btn = 2131301521;
    test_ip_editor_clear_tp_redirect_btn = 2131301522;
    test_ip_editor_erease_button = 2131301523;
    test_ip_enable_log = 2131301524;
    test_ip_enable_new_phone = 2131301525;
    test_ip_enable_nginx_test_server = 2131301526;
    test_ip_enable_push_log = 2131301527;
    test_ip_getserver = 2131301528;
    test_ip_hkpush = 2131301529;
    test_ip_hkpush_port = 2131301530;
    test_ip_hkquery = 2131301531;
    test_ip_hkquery_port = 2131301532;
    test_ip_osfpush = 2131301533;
    test_ip_osfpush_port = 2131301534;
    test_ip_osfquery = 2131301535;
    test_ip_osfquery_port = 2131301536;
    test_ip_push = 2131301537;
    test_ip_push_port = 2131301538;
    test_ip_query = 2131301539;
    test_ip_query_port = 2131301540;
    test_ip_securities_webview_url_selector = 2131301541;
    test_ip_securities_webview_url_title = 2131301542;
    test_ip_tp = 2131301543;
    test_ip_tp_port = 2131301544;
    test_ip_tp_proxy = 2131301545;
    test_ip_tp_tls = 2131301546;
    test_ip_tp_tls_port = 2131301547;
    test_ip_us_delay_push = 2131301548;
    test_ip_us_delay_push_port = 2131301549;
    test_ip_us_delay_query = 2131301550;
    test_ip_us_delay_query_port = 2131301551;
    test_ip_us_push = 2131301552;
    test_ip_us_push_port = 2131301553;
    test_ip_us_query = 2131301554;
    test_ip_us_query_port = 2131301555;
    test_ip_ws = 2131301556;
    test_ip_ws_port = 2131301557;
    text = 2131301577;
    text1 = 2131301580;
    text2 = 2131301581;
    text3 = 2131301582;
    textInput = 2131301584;
    // textView0 to textView4 do not have evenly spaced values. For example, textView1 to
    // textView2 is 12 apart and textView3 to textView4 is 11 apart, so do not compute one from
    // another.
    textView0 = 2131301589;
    textView01 = 2131301590;
    textView1 = 2131301591;
    textView2 = 2131301603;
    textView3 = 2131301615;
    textView4 = 2131301626;
    text_alert = 2131301665;
    text_alert_date = 2131301666;
    text_alert_name = 2131301667;
    text_alert_status = 2131301668;
    text_bg = 2131301676;
    text_cash = 2131301680;
    text_change_date = 2131301681;
    text_close = 2131301683;
    text_code = 2131301684;
    text_condition_denominator = 2131301686;
    text_condition_numerator = 2131301687;
    text_data = 2131301690;
    text_date = 2131301691;
    text_delay_bubble = 2131301693;
    text_describe = 2131301694;
    text_dr_date = 2131301698;
    text_error = 2131301699;
    text_finish = 2131301703;
    text_id = 2131301712;
    text_item = 2131301715;
    text_item_circle = 2131301716;
    text_itemq1 = 2131301718;
    text_itemq2 = 2131301719;
    text_itemq3 = 2131301720;
    text_jornal_title = 2131301722;
    text_jornal_value = 2131301723;
    text_law = 2131301725;
    text_line_closebar = 2131301726;
    text_line_kbar = 2131301727;
    text_line_usbar = 2131301728;
    text_main_title = 2131301731;
    text_man = 2131301732;
    text_money = 2131301735;
    text_more = 2131301736;
    text_name = 2131301737;
    text_name_sub_1 = 2131301738;
    text_name_sub_2 = 2131301739;
    text_name_sub_layout = 2131301740;
    text_no_alert_data = 2131301742;
    text_no_data = 2131301743;
    text_no_setting = 2131301744;
    text_number = 2131301745;
    text_price = 2131301755;
    text_reserve = 2131301774;
    text_revers_number = 2131301775;
    text_revers_stock = 2131301776;
    text_reverser = 2131301777;
    text_search_result = 2131301778;
    text_select_all = 2131301781;
    text_set_number = 2131301782;
    text_set_stock = 2131301783;
    text_surplus = 2131301789;
    text_title = 2131301802;
    text_total = 2131301807;
    text_type = 2131301811;
    text_value = 2131301812;
    text_year_title = 2131301824;
    textview_item = 2131301835;
    the_all = 2131301842;
    the_cash = 2131301843;
    the_income = 2131301844;
    the_month = 2131301845;
    the_year = 2131301847;
    theme_color_insidetitle = 2131301849;
    third_title = 2131301857;
    three = 2131301858;
    threeMon = 2131301859;
    threeYear = 2131301860;
    tick_column = 2131301862;
    time = 2131301863;
    tips_left = 2131301867;
    tips_text = 2131301869;
    title = 2131301871;
    title1 = 2131301872;
    title2 = 2131301873;
    title3 = 2131301874;
    title4 = 2131301875;
    titleLayout = 2131301877;
    titleLine = 2131301878;
    titleView = 2131301879;
    // title_0, title_1 and title1 to title4 are separate series with different values. title_1
    // is not the same as title1.
    title_0 = 2131301880;
    title_1 = 2131301881;
    title_Bottom = 2131301884;
    title_bottom_layout = 2131301887;
    title_btn = 2131301888;
    title_column = 2131301894;
    title_column_add = 2131301895;
    title_column_code = 2131301896;
    title_column_data = 2131301897;
    title_column_description = 2131301898;
    title_column_description_arrow = 2131301899;
    title_column_description_layout = 2131301900;
    title_column_name = 2131301902;
    title_column_name1 = 2131301903;
    title_column_name2 = 2131301904;
    title_column_name_arrow = 2131301905;
    title_column_name_layout = 2131301906;
    title_column_nowprice = 2131301907;
    title_column_other_price = 2131301908;
    title_column_selfchoose = 2131301909;
    title_date = 2131301910;
    title_img = 2131301913;
    title_layout = 2131301914;
    title_layout_data = 2131301915;
    title_layout_slide = 2131301916;
    title_left = 2131301917;
    title_one = 2131301920;
    title_price = 2131301922;
    title_priceType = 2131301923;
    title_right = 2131301928;
    title_root = 2131301929;
    title_two = 2131301938;
    title_txt = 2131301939;
    today_productdata = 2131301950;
    todaytrend_rowlayout = 2131301955;
    top = 2131301958;
    top_conditition_layout = 2131301964;
    top_conditition_textview = 2131301965;
    top_layout = 2131301970;
    totalGainLost = 2131301984;
    totalPercent_title = 2131301985;
    totalReward = 2131301986;
    totalTitle = 2131301987;
    totalVol = 2131301988;
    total_hold = 2131301990;
    total_item = 2131301991;
    total_layout = 2131301992;
    total_title = 2131301993;
    trans_invest_company = 2131302003;
    transaction_detail_title_deal_val_under_line = 2131302005;
    transaction_detail_title_time_val_under_line = 2131302006;
    transaction_detail_title_updnl_val_under_line = 2131302007;
    trendView = 2131302016;
    trend_layout = 2131302018;
    trendtabC = 2131302019;
    trendtabL = 2131302020;
    trendtabR = 2131302021;
    turnover_data = 2131302025;
    turnover_title = 2131302026;
    tv_deal = 2131302116;
    tv_deal_title = 2131302117;
    tv_error_desc = 2131302129;
    tv_range = 2131302219;
    tv_time = 2131302246;
    tv_time_title = 2131302250;
    tv_updn = 2131302282;
    twelve_month_title_layout = 2131302327;
    two = 2131302328;
    twoYear = 2131302329;
    txt_close = 2131302374;
    txt_close_fraction = 2131302375;
    txt_delete = 2131302376;
    txt_error = 2131302377;
    txt_header = 2131302378;
    txt_hi = 2131302379;
    txt_hi_fraction = 2131302380;
    txt_low = 2131302381;
    txt_low_fraction = 2131302382;
    txt_name = 2131302383;
    txt_name2_1 = 2131302384;
    txt_name2_2 = 2131302385;
    txt_open = 2131302386;
    txt_open_fraction = 2131302387;
    txt_param_description = 2131302388;
    txt_param_name = 2131302389;
    txt_param_name2 = 2131302390;
    txt_param_not_support = 2131302391;
    txt_preferred = 2131302392;
    txt_stocks = 2131302395;
    txt_support = 2131302396;
    txt_time = 2131302397;
    txt_total = 2131302398;
    txt_vol = 2131302399;
    type = 2131302400;
    type_contentv3 = 2131302402;
    type_listview = 2131302407;
    type_top_empty = 2131302412;
    type_top_left_text = 2131302413;
    type_top_right_text = 2131302414;
    type_top_title_layout = 2131302415;
    underline = 2131302422;
    upDn = 2131302429;
    upDnPrice = 2131302430;
    upDnlayout = 2131302431;
    upTxt = 2131302432;
    up_down_value = 2131302434;
    up_title = 2131302436;
    up_trend_listview = 2131302437;
    up_trend_top_title_layout = 2131302438;
    up_update_time = 2131302439;
    up_update_time_layout = 2131302440;
    up_update_time_value = 2131302441;
    update_time = 2131302442;
    updn_img = 2131302448;
    updn_layout = 2131302449;
    updn_percent_txt = 2131302450;
    updn_price_txt = 2131302451;
    upmove_text = 2131302454;
    upper_search_layout = 2131302457;
    us_section = 2131302459;
    userGridView = 2131302462;
    version_code = 2131302509;
    vibrate_checkbox = 2131302512;
    video_relative_text = 2131302515;
    viewPage = 2131302517;
    view_before_match = 2131302521;
    view_inoutbar = 2131302528;
    view_kbar = 2131302530;
    view_line_title = 2131302533;
    view_main = 2131302534;
    view_name = 2131302535;
    view_not_support = 2131302536;
    view_price = 2131302538;
    view_range = 2131302540;
    view_root = 2131302542;
    view_show_mode_title = 2131302543;
    view_stock_info = 2131302545;
    view_transaction_detail_title = 2131302547;
    view_updn_price = 2131302551;
    viewpager = 2131302553;
    // viewpager1 to viewpager4 are consecutive, but viewpager, viewpager_list and the Center
    // and Top variants are separate views. Reference each one by its own field.
    viewpager1 = 2131302554;
    viewpager2 = 2131302555;
    viewpager3 = 2131302556;
    viewpager4 = 2131302557;
    viewpagerCenter2 = 2131302558;
    viewpagerCenter_self = 2131302559;
    viewpagerTop = 2131302560;
    viewpager_list = 2131302562;
    vocal = 2131302566;
    voice = 2131302567;
    volumeProgressBar = 2131302571;
    volume_data = 2131302573;
    volume_title = 2131302574;
    // warrant_calculator_input_edit1 to edit7 pair with input_title1 to title7 by number.
    // Titles 5 and 6 also have _subhint ids and title 7 has an _image id, so the title fields
    // are not an even series.
    warrant_calculator_button_submit = 2131302583;
    warrant_calculator_input_edit1 = 2131302584;
    warrant_calculator_input_edit2 = 2131302585;
    warrant_calculator_input_edit3 = 2131302586;
    warrant_calculator_input_edit4 = 2131302587;
    warrant_calculator_input_edit5 = 2131302588;
    warrant_calculator_input_edit6 = 2131302589;
    warrant_calculator_input_edit7 = 2131302590;
    warrant_calculator_input_title1 = 2131302591;
    warrant_calculator_input_title2 = 2131302592;
    warrant_calculator_input_title3 = 2131302593;
    warrant_calculator_input_title4 = 2131302594;
    warrant_calculator_input_title5 = 2131302595;
    warrant_calculator_input_title5_subhint = 2131302596;
    warrant_calculator_input_title6 = 2131302597;
    warrant_calculator_input_title6_subhint = 2131302598;
    warrant_calculator_input_title7 = 2131302599;
    warrant_calculator_input_title7_image = 2131302600;
    warrant_calculator_search_button = 2131302601;
    warrant_calculator_search_title_edit = 2131302602;
    warrant_calculator_search_title_name = 2131302603;
    warrant_calculator_search_title_text = 2131302604;
    warrant_content = 2131302605;
    warrant_filter_button = 2131302607;
    warrant_filter_list = 2131302608;
    warrant_list_expanablelistview = 2131302609;
    warrant_list_main_title = 2131302610;
    warrant_list_title_column_data = 2131302611;
    warrant_list_title_column_name = 2131302612;
    warrant_listview = 2131302613;
    warrants_listview = 2131302623;
    webView = 2131302624;
    webViewLayout = 2131302625;
    web_after_webview_layout = 2131302632;
    webview = 2131302638;
    webview_layout = 2131302640;
    webview_stage3_layout = 2131302642;
    week_list = 2131302643;
    week_trend_date = 2131302644;
    week_trend_title = 2131302645;
    weight = 2131302646;
    ws_section = 2131302660;
    yearNumber = 2131302676;
    yearTtile = 2131302678;
    year_item = 2131302679;
    year_layout = 2131302680;
    year_title_1 = 2131302681;
    year_title_2 = 2131302682;
    year_title_3 = 2131302683;
    year_title_4 = 2131302684;
    youtube_player_fragment = 2131302686;
    zoom_button_stage3_layout = 2131302688;
    zoom_change_button_layout = 2131302689;
    // zoom_in and zoom_out have adjacent values, but handlers should still compare against
    // each field rather than rely on that.
    zoom_in = 2131302690;
    zoom_out = 2131302691;
    // The ids declared without a number take theirs from R.
    webview_progressbar = R.id.webview_progressbar;
    stock_detail_top_change = R.id.stock_detail_top_change;
    stock_detail_top_name = R.id.stock_detail_top_name;
    stock_detail_top_price = R.id.stock_detail_top_price;
    stock_detail_top_range = R.id.stock_detail_top_range;
    BTN_DETAIL = R.id.BTN_DETAIL;
    B_CURR1 = R.id.B_CURR1;
    B_CURR2 = R.id.B_CURR2;
    B_CURR3 = R.id.B_CURR3;
    B_FO_DOPW = R.id.B_FO_DOPW;
    BestFive = R.id.BestFive;
    BestTen = R.id.BestTen;
    Btn_Account_deal = R.id.Btn_Account_deal;
    Btn_Account_entrust = R.id.Btn_Account_entrust;
    Btn_Account_modify = R.id.Btn_Account_modify;
    Btn_GetPrice = R.id.Btn_GetPrice;
    But_Cancel = R.id.But_Cancel;
    But_Change = R.id.But_Change;
    But_Confirm = R.id.But_Confirm;
    But_SelectSEC = R.id.But_SelectSEC;
    CALL_BSGroup = R.id.CALL_BSGroup;
    CALL_HScroll = R.id.CALL_HScroll;
    CALL_Month_Layout = R.id.CALL_Month_Layout;
    CB_TPWD = R.id.CB_TPWD;
    CKB_FirstSell = R.id.CKB_FirstSell;
    COST_PRICE = R.id.COST_PRICE;
    ClearLayout = R.id.ClearLayout;
    ComfirmClose = R.id.ComfirmClose;
    ComfirmLayout = R.id.ComfirmLayout;
    ComfirmOpen = R.id.ComfirmOpen;
    DefaultBSLayout = R.id.DefaultBSLayout;
    DefaultPriceLayout = R.id.DefaultPriceLayout;
    ED_CWatchPW = R.id.ED_CWatchPW;
    ED_UserPW = R.id.ED_UserPW;
    ED_WatchPW = R.id.ED_WatchPW;
    EOVolLayout = R.id.EOVolLayout;
    EO_hiden_text = R.id.EO_hiden_text;
    ET_Alter = R.id.ET_Alter;
    ET_AlterPrice = R.id.ET_AlterPrice;
    ET_Birthday = R.id.ET_Birthday;
    ET_CAComfirmpw = R.id.ET_CAComfirmpw;
    ET_CApw = R.id.ET_CApw;
    ET_CApw_text_title = R.id.ET_CApw_text_title;
    ET_CURR1 = R.id.ET_CURR1;
    ET_CURR2 = R.id.ET_CURR2;
    ET_CURR3 = R.id.ET_CURR3;
    ET_ChangePrice = R.id.ET_ChangePrice;
    ET_Comfirmpw = R.id.ET_Comfirmpw;
    ET_Custom = R.id.ET_Custom;
    ET_EMAIL = R.id.ET_EMAIL;
    ET_EO_VOL = R.id.ET_EO_VOL;
    ET_FUTURE_VOL = R.id.ET_FUTURE_VOL;
    ET_GO_VOL = R.id.ET_GO_VOL;
    ET_ITEMID_INPUT = R.id.ET_ITEMID_INPUT;
    ET_Newpw = R.id.ET_Newpw;
    ET_OPTION_VOL = R.id.ET_OPTION_VOL;
    ET_Oldpw = R.id.ET_Oldpw;
    ET_PHONE = R.id.ET_PHONE;
    ET_PRICE_FUTURE = R.id.ET_PRICE_FUTURE;
    ET_PRICE_MOVE = R.id.ET_PRICE_MOVE;
    ET_PRICE_MOVE_BASE = R.id.ET_PRICE_MOVE_BASE;
    ET_PRICE_TWO_1 = R.id.ET_PRICE_TWO_1;
    ET_PRICE_TWO_2 = R.id.ET_PRICE_TWO_2;
    ET_Price = R.id.ET_Price;
    ET_Price2 = R.id.ET_Price2;
    ET_STOCK_VOL = R.id.ET_STOCK_VOL;
    ET_STOCK_ZERO_VOL = R.id.ET_STOCK_ZERO_VOL;
    ET_TPWD = R.id.ET_TPWD;
    ET_VOL = R.id.ET_VOL;
    ET_VOL2 = R.id.ET_VOL2;
    ET_checkid = R.id.ET_checkid;
    FO_SRG_BS = R.id.FO_SRG_BS;
    FO_SRG_BS2 = R.id.FO_SRG_BS2;
    FO_hiden_text = R.id.FO_hiden_text;
    Five_InRedGreen = R.id.Five_InRedGreen;
    FutureVolLayout = R.id.FutureVolLayout;
    GOVolLayout = R.id.GOVolLayout;
    GO_MarketLayout = R.id.GO_MarketLayout;
    GO_hiden_text = R.id.GO_hiden_text;
    ID_spinner = R.id.ID_spinner;
    IN_OUT_BAR = R.id.IN_OUT_BAR;
    IV_QuerySM = R.id.IV_QuerySM;
    IV_VOL_ADD = R.id.IV_VOL_ADD;
    IV_VOL_ADD2 = R.id.IV_VOL_ADD2;
    IV_VOL_DEC = R.id.IV_VOL_DEC;
    IV_VOL_DEC2 = R.id.IV_VOL_DEC2;
    InGreen = R.id.InGreen;
    InRed = R.id.InRed;
    Layout_CA_APPLY = R.id.Layout_CA_APPLY;
    Layout_CA_DEL = R.id.Layout_CA_DEL;
    Layout_CA_DOWNLOAD = R.id.Layout_CA_DOWNLOAD;
    Layout_CA_OPEN = R.id.Layout_CA_OPEN;
    Layout_CA_UPDATE = R.id.Layout_CA_UPDATE;
    Layout_CA_UPLOAD = R.id.Layout_CA_UPLOAD;
    Layout_ChangePW = R.id.Layout_ChangePW;
    Layout_CheckEMAIL = R.id.Layout_CheckEMAIL;
    Layout_CheckID = R.id.Layout_CheckID;
    Layout_CheckPHONE = R.id.Layout_CheckPHONE;
    Layout_Custom = R.id.Layout_Custom;
    Layout_Hint = R.id.Layout_Hint;
    Layout_Personal_EO = R.id.Layout_Personal_EO;
    Layout_Personal_FO = R.id.Layout_Personal_FO;
    Layout_Personal_GO = R.id.Layout_Personal_GO;
    Layout_Personal_IO = R.id.Layout_Personal_IO;
    Layout_Personal_SO = R.id.Layout_Personal_SO;
    Layout_Personal_TO = R.id.Layout_Personal_TO;
    Layout_SEC = R.id.Layout_SEC;
    Layout_Top_mpmsg = R.id.Layout_Top_mpmsg;
    Layout_mpmsg = R.id.Layout_mpmsg;
    LinearLayout02 = R.id.LinearLayout02;
    LinearLayout05 = R.id.LinearLayout05;
    ListView_EO = R.id.ListView_EO;
    ListView_FO = R.id.ListView_FO;
    ListView_GO = R.id.ListView_GO;
    ListView_IO = R.id.ListView_IO;
    ListView_SO = R.id.ListView_SO;
    ListView_estock = R.id.ListView_estock;
    ListView_fund = R.id.ListView_fund;
    ListView_futures = R.id.ListView_futures;
    ListView_hkstk = R.id.ListView_hkstk;
    ListView_istock = R.id.ListView_istock;
    ListView_ostock = R.id.ListView_ostock;
    ListView_securities = R.id.ListView_securities;
    MarginTypeLayout = R.id.MarginTypeLayout;
    OFTEN_LIST = R.id.OFTEN_LIST;
    OFTEN_TEXT = R.id.OFTEN_TEXT;
    OptionPriceView = R.id.OptionPriceView;
    OptionVolLayout = R.id.OptionVolLayout;
    OrcnLayout = R.id.OrcnLayout;
    OrderConfirmViewGroup = R.id.OrderConfirmViewGroup;
    OrderConfirmViewLayout = R.id.OrderConfirmViewLayout;
    OrderMPLayout = R.id.OrderMPLayout;
    PRICE_Group = R.id.PRICE_Group;
    PUT_BSGroup = R.id.PUT_BSGroup;
    PUT_HScroll = R.id.PUT_HScroll;
    PUT_Month_Layout = R.id.PUT_Month_Layout;
    PriceDetailView = R.id.PriceDetailView;
    PriceView = R.id.PriceView;
    PriceViewForm_V2 = R.id.PriceViewForm_V2;
    Price_Dec = R.id.Price_Dec;
    Price_Dec2 = R.id.Price_Dec2;
    Price_In = R.id.Price_In;
    Price_In2 = R.id.Price_In2;
    RB_After = R.id.RB_After;
    RB_After_Odd_lot = R.id.RB_After_Odd_lot;
    RB_BUY = R.id.RB_BUY;
    RB_CURRENCY_MUT = R.id.RB_CURRENCY_MUT;
    RB_CURRENCY_NT = R.id.RB_CURRENCY_NT;
    RB_CheckAfterButton = R.id.RB_CheckAfterButton;
    RB_CheckAfterChange = R.id.RB_CheckAfterChange;
    RB_CheckAfterType = R.id.RB_CheckAfterType;
    RB_ClearClose = R.id.RB_ClearClose;
    RB_ClearOpen = R.id.RB_ClearOpen;
    RB_DefaultBS_BUY = R.id.RB_DefaultBS_BUY;
    RB_DefaultBS_NO = R.id.RB_DefaultBS_NO;
    RB_DefaultBS_SELL = R.id.RB_DefaultBS_SELL;
    RB_DefaultPrice_BUY = R.id.RB_DefaultPrice_BUY;
    RB_DefaultPrice_DEAL = R.id.RB_DefaultPrice_DEAL;
    RB_DefaultPrice_SELL = R.id.RB_DefaultPrice_SELL;
    RB_FOK = R.id.RB_FOK;
    RB_GO_HK = R.id.RB_GO_HK;
    RB_GO_US = R.id.RB_GO_US;
    RB_IOC = R.id.RB_IOC;
    RB_Intraday_Odd_lot = R.id.RB_Intraday_Odd_lot;
    RB_MULT = R.id.RB_MULT;
    RB_Normal = R.id.RB_Normal;
    RB_OrderConfirmView_CLOSE = R.id.RB_OrderConfirmView_CLOSE;
    RB_OrderConfirmView_OPEN = R.id.RB_OrderConfirmView_OPEN;
    RB_OrderMP_ALL = R.id.RB_OrderMP_ALL;
    RB_OrderMP_NO = R.id.RB_OrderMP_NO;
    RB_OrderMP_ONE = R.id.RB_OrderMP_ONE;
    RB_PayAll = R.id.RB_PayAll;
    RB_PayLoan = R.id.RB_PayLoan;
    RB_PayTicket = R.id.RB_PayTicket;
    RB_ROD = R.id.RB_ROD;
    RB_RealTimeMarginItemClose = R.id.RB_RealTimeMarginItemClose;
    RB_RealTimeMarginItemOpen = R.id.RB_RealTimeMarginItemOpen;
    RB_SINGLE = R.id.RB_SINGLE;
    RB_SO_FOK = R.id.RB_SO_FOK;
    RB_SO_IOC = R.id.RB_SO_IOC;
    RB_SO_ROD = R.id.RB_SO_ROD;
    RB_Share = R.id.RB_Share;
    RB_SwitchItemClose = R.id.RB_SwitchItemClose;
    RB_SwitchItemOpen = R.id.RB_SwitchItemOpen;
    RB_TouchBS_DIFF = R.id.RB_TouchBS_DIFF;
    RB_TouchBS_NO = R.id.RB_TouchBS_NO;
    RB_TouchBS_SAME = R.id.RB_TouchBS_SAME;
    RadioButton01 = R.id.RadioButton01;
    RadioButton02 = R.id.RadioButton02;
    RadioButton03 = R.id.RadioButton03;
    RadioGroup_BS = R.id.RadioGroup_BS;
    RealTimeMarginLayout = R.id.RealTimeMarginLayout;
    SERVICE_LIST = R.id.SERVICE_LIST;
    SERVICE_TEXT = R.id.SERVICE_TEXT;
    SO_OrcnLayout = R.id.SO_OrcnLayout;
    SO_SRG_BS = R.id.SO_SRG_BS;
    SO_SRG_CONDITION = R.id.SO_SRG_CONDITION;
    SO_SRG_PRICE_TYPE = R.id.SO_SRG_PRICE_TYPE;
    SO_SRG_TRADETYPE = R.id.SO_SRG_TRADETYPE;
    SO_SRG_TYPE = R.id.SO_SRG_TYPE;
    SO_hiden_text = R.id.SO_hiden_text;
    SP_CURR = R.id.SP_CURR;
    SP_MPrice = R.id.SP_MPrice;
    SRG_MODE = R.id.SRG_MODE;
    SRG_ORCN = R.id.SRG_ORCN;
    SRG_OTRADE = R.id.SRG_OTRADE;
    SaveTradePWFET = R.id.SaveTradePWFET;
    SaveTradePWFL = R.id.SaveTradePWFL;
    SaveTradePWLayout = R.id.SaveTradePWLayout;
    SaveTradePWSCB = R.id.SaveTradePWSCB;
    SaveTradePWTCB = R.id.SaveTradePWTCB;
    SaveTradePWTTXHint = R.id.SaveTradePWTTXHint;
    SeekBar = R.id.SeekBar;
    StockDayTradeMsg = R.id.StockDayTradeMsg;
    StockNameTextView = R.id.StockNameTextView;
    StockTypeLayout = R.id.StockTypeLayout;
    StockVolLayout = R.id.StockVolLayout;
    StockVolZeroLayout = R.id.StockVolZeroLayout;
    SwitchItemLayout = R.id.SwitchItemLayout;
    TO_hiden_text = R.id.TO_hiden_text;
    TV_AlterTitle = R.id.TV_AlterTitle;
    TV_CADEL = R.id.TV_CADEL;
    TV_CAOPEN = R.id.TV_CAOPEN;
    TV_CAORDER = R.id.TV_CAORDER;
    TV_CAUPDATE = R.id.TV_CAUPDATE;
    TV_CA_CHANGE_PWD = R.id.TV_CA_CHANGE_PWD;
    TV_CA_DETAIL = R.id.TV_CA_DETAIL;
    TV_CA_DOWNLOAD = R.id.TV_CA_DOWNLOAD;
    TV_CA_Information = R.id.TV_CA_Information;
    TV_CA_UPLOAD = R.id.TV_CA_UPLOAD;
    TV_ChangePrice = R.id.TV_ChangePrice;
    TV_Comment = R.id.TV_Comment;
    TV_DATTRADE = R.id.TV_DATTRADE;
    TV_Data = R.id.TV_Data;
    TV_Data2 = R.id.TV_Data2;
    TV_Data3 = R.id.TV_Data3;
    TV_Data4 = R.id.TV_Data4;
    TV_EO_DETAIL = R.id.TV_EO_DETAIL;
    TV_FO_DETAIL = R.id.TV_FO_DETAIL;
    TV_GO_DETAIL = R.id.TV_GO_DETAIL;
    TV_ID_SEQ = R.id.TV_ID_SEQ;
    TV_IN = R.id.TV_IN;
    TV_IO_DETAIL = R.id.TV_IO_DETAIL;
    TV_Loan = R.id.TV_Loan;
    TV_Move_TouchPrice = R.id.TV_Move_TouchPrice;
    TV_NAME_SEQ = R.id.TV_NAME_SEQ;
    TV_Notice = R.id.TV_Notice;
    TV_OUT = R.id.TV_OUT;
    TV_O_DETAIL = R.id.TV_O_DETAIL;
    TV_PRICE_INTERVAL = R.id.TV_PRICE_INTERVAL;
    TV_PRICE_INTERVAL2 = R.id.TV_PRICE_INTERVAL2;
    TV_PriceBuy = R.id.TV_PriceBuy;
    TV_PriceDeal = R.id.TV_PriceDeal;
    TV_PriceSell = R.id.TV_PriceSell;
    TV_SRow_1 = R.id.TV_SRow_1;
    TV_SRow_2 = R.id.TV_SRow_2;
    TV_Sec = R.id.TV_Sec;
    TV_TITLE_NAME = R.id.TV_TITLE_NAME;
    TV_TO_DETAIL = R.id.TV_TO_DETAIL;
    TV_TPWD = R.id.TV_TPWD;
    TV_TWCA_STATE = R.id.TV_TWCA_STATE;
    TV_Top_mpmsg = R.id.TV_Top_mpmsg;
    TV_UNIT_INTERVAL = R.id.TV_UNIT_INTERVAL;
    TV_URow10_0 = R.id.TV_URow10_0;
    TV_URow10_1 = R.id.TV_URow10_1;
    TV_URow10_2 = R.id.TV_URow10_2;
    TV_URow10_3 = R.id.TV_URow10_3;
    TV_URow10_4 = R.id.TV_URow10_4;
    TV_URow10_5 = R.id.TV_URow10_5;
    TV_URow1_0 = R.id.TV_URow1_0;
    TV_URow1_1 = R.id.TV_URow1_1;
    TV_URow1_2 = R.id.TV_URow1_2;
    TV_URow1_3 = R.id.TV_URow1_3;
    TV_URow1_4 = R.id.TV_URow1_4;
    TV_URow1_5 = R.id.TV_URow1_5;
    TV_URow2_0 = R.id.TV_URow2_0;
    TV_URow2_1 = R.id.TV_URow2_1;
    TV_URow2_2 = R.id.TV_URow2_2;
    TV_URow2_3 = R.id.TV_URow2_3;
    TV_URow2_4 = R.id.TV_URow2_4;
    TV_URow2_5 = R.id.TV_URow2_5;
    TV_URow3_0 = R.id.TV_URow3_0;
    TV_URow3_1 = R.id.TV_URow3_1;
    TV_URow3_2 = R.id.TV_URow3_2;
    TV_URow3_3 = R.id.TV_URow3_3;
    TV_URow3_4 = R.id.TV_URow3_4;
    TV_URow3_5 = R.id.TV_URow3_5;
    TV_URow4_0 = R.id.TV_URow4_0;
    TV_URow4_1 = R.id.TV_URow4_1;
    TV_URow4_2 = R.id.TV_URow4_2;
    TV_URow4_3 = R.id.TV_URow4_3;
    TV_URow4_4 = R.id.TV_URow4_4;
    TV_URow4_5 = R.id.TV_URow4_5;
    TV_URow5_0 = R.id.TV_URow5_0;
    TV_URow5_1 = R.id.TV_URow5_1;
    TV_URow5_2 = R.id.TV_URow5_2;
    TV_URow5_3 = R.id.TV_URow5_3;
    TV_URow5_4 = R.id.TV_URow5_4;
    TV_URow5_5 = R.id.TV_URow5_5;
    TV_URow6_0 = R.id.TV_URow6_0;
    TV_URow6_1 = R.id.TV_URow6_1;
    TV_URow6_2 = R.id.TV_URow6_2;
    TV_URow6_3 = R.id.TV_URow6_3;
    TV_URow6_4 = R.id.TV_URow6_4;
    TV_URow6_5 = R.id.TV_URow6_5;
    TV_URow7_0 = R.id.TV_URow7_0;
    TV_URow7_1 = R.id.TV_URow7_1;
    TV_URow7_2 = R.id.TV_URow7_2;
    TV_URow7_3 = R.id.TV_URow7_3;
    TV_URow7_4 = R.id.TV_URow7_4;
    TV_URow7_5 = R.id.TV_URow7_5;
    TV_URow8_0 = R.id.TV_URow8_0;
    TV_URow8_1 = R.id.TV_URow8_1;
    TV_URow8_2 = R.id.TV_URow8_2;
    TV_URow8_3 = R.id.TV_URow8_3;
    TV_URow8_4 = R.id.TV_URow8_4;
    TV_URow8_5 = R.id.TV_URow8_5;
    TV_URow9_0 = R.id.TV_URow9_0;
    TV_URow9_1 = R.id.TV_URow9_1;
    TV_URow9_2 = R.id.TV_URow9_2;
    TV_URow9_3 = R.id.TV_URow9_3;
    TV_URow9_4 = R.id.TV_URow9_4;
    TV_URow9_5 = R.id.TV_URow9_5;
    TV_Unit = R.id.TV_Unit;
    TV_Yellow_Buy = R.id.TV_Yellow_Buy;
    TV_Yellow_Sell = R.id.TV_Yellow_Sell;
    TV_best5_iteminfo = R.id.TV_best5_iteminfo;
    TV_best5_itemprice = R.id.TV_best5_itemprice;
    TV_best5_pricerange = R.id.TV_best5_pricerange;
    TV_best5_time = R.id.TV_best5_time;
    TV_best5_vol = R.id.TV_best5_vol;
    TV_change_msg1 = R.id.TV_change_msg1;
    TV_change_msg2 = R.id.TV_change_msg2;
    TV_change_msg3 = R.id.TV_change_msg3;
    TV_change_msg4 = R.id.TV_change_msg4;
    TV_change_value = R.id.TV_change_value;
    TV_mainmsg = R.id.TV_mainmsg;
    TV_mpmsg = R.id.TV_mpmsg;
    TV_warningText = R.id.TV_warningText;
    TX_CHANGEPW_ACCOUNT = R.id.TX_CHANGEPW_ACCOUNT;
    TX_CHANGEPW_ID = R.id.TX_CHANGEPW_ID;
    TX_Custom_Explain = R.id.TX_Custom_Explain;
    TX_NEW_PW = R.id.TX_NEW_PW;
    TX_NEW_PW2 = R.id.TX_NEW_PW2;
    TX_SOURCE_PW = R.id.TX_SOURCE_PW;
    TabEoOrderOption = R.id.TabEoOrderOption;
    Title_Buy = R.id.Title_Buy;
    Title_Sell = R.id.Title_Sell;
    TouchBSLayout = R.id.TouchBSLayout;
    TradeCommName = R.id.TradeCommName;
    TradePWSettingLayout = R.id.TradePWSettingLayout;
    VolLayout = R.id.VolLayout;
    W1000 = R.id.W1000;
    account = R.id.account;
    accountInfo = R.id.accountInfo;
    accountInfo_linearlayout = R.id.accountInfo_linearlayout;
    accountInfo_type = R.id.accountInfo_type;
    accountLayout = R.id.accountLayout;
    account_ca_state = R.id.account_ca_state;
    account_detail_content = R.id.account_detail_content;
    account_editor_content_layout = R.id.account_editor_content_layout;
    account_editor_footer_layout = R.id.account_editor_footer_layout;
    account_editor_list = R.id.account_editor_list;
    account_editor_row_cheack_box = R.id.account_editor_row_cheack_box;
    account_editor_row_name = R.id.account_editor_row_name;
    account_editor_row_number = R.id.account_editor_row_number;
    account_listview = R.id.account_listview;
    account_manager_btn = R.id.account_manager_btn;
    account_manager_content_layout = R.id.account_manager_content_layout;
    account_name = R.id.account_name;
    account_number = R.id.account_number;
    account_sign_in_button = R.id.account_sign_in_button;
    account_table = R.id.account_table;
    accounts_detail_header = R.id.accounts_detail_header;
    action_viewpager = R.id.action_viewpager;
    actionbar_title_left_icon = R.id.actionbar_title_left_icon;
    actionbar_title_left_icon_x = R.id.actionbar_title_left_icon_x;
    actionbar_title_right_icon = R.id.actionbar_title_right_icon;
    actionbar_title_right_tv = R.id.actionbar_title_right_tv;
    active_message_guide_view_1 = R.id.active_message_guide_view_1;
    active_message_guide_view_2 = R.id.active_message_guide_view_2;
    active_pop_msg1 = R.id.active_pop_msg1;
    active_pop_msg2 = R.id.active_pop_msg2;
    active_pop_msg_item = R.id.active_pop_msg_item;
    active_pop_msg_layout = R.id.active_pop_msg_layout;
    active_pop_msg_order_type = R.id.active_pop_msg_order_type;
    after_order_time = R.id.after_order_time;
    afterhours_trading_selector = R.id.afterhours_trading_selector;
    ampm = R.id.ampm;
    androidcht_ui_account_bottom_dialog_button = R.id.androidcht_ui_account_bottom_dialog_button;
    androidcht_ui_account_bottom_dialog_button_view = R.id.androidcht_ui_account_bottom_dialog_button_view;
    androidcht_ui_account_bottom_dialog_titleTextView = R.id.androidcht_ui_account_bottom_dialog_titleTextView;
    backBtn = R.id.backBtn;
    back_ordersetup = R.id.back_ordersetup;
    bestFive_layout = R.id.bestFive_layout;
    bestFive_title = R.id.bestFive_title;
    bestfive_go = R.id.bestfive_go;
    bgLayout = R.id.bgLayout;
    bg_view = R.id.bg_view;
    bid_ask_ration_bar_layout = R.id.bid_ask_ration_bar_layout;
    binst = R.id.binst;
    branch_address = R.id.branch_address;
    branch_name = R.id.branch_name;
    branch_phone = R.id.branch_phone;
    branch_type = R.id.branch_type;
    bsinst = R.id.bsinst;
    btnView = R.id.btnView;
    btn_Birthday = R.id.btn_Birthday;
    btn_Right_dummy_view = R.id.btn_Right_dummy_view;
    btn_approve = R.id.btn_approve;
    btn_best = R.id.btn_best;
    btn_best5_1 = R.id.btn_best5_1;
    btn_best5_2 = R.id.btn_best5_2;
    btn_browse_data = R.id.btn_browse_data;
    btn_choice = R.id.btn_choice;
    btn_choice_avg = R.id.btn_choice_avg;
    btn_current_price = R.id.btn_current_price;
    btn_date_select = R.id.btn_date_select;
    btn_detail_item_vote = R.id.btn_detail_item_vote;
    btn_edate = R.id.btn_edate;
    btn_f_move_price = R.id.btn_f_move_price;
    btn_f_setprice = R.id.btn_f_setprice;
    btn_forfeit = R.id.btn_forfeit;
    btn_item = R.id.btn_item;
    btn_limit_down = R.id.btn_limit_down;
    btn_limit_up = R.id.btn_limit_up;
    btn_market = R.id.btn_market;
    btn_o_setprice = R.id.btn_o_setprice;
    btn_ok = R.id.btn_ok;
    btn_opposition = R.id.btn_opposition;
    btn_otrade = R.id.btn_otrade;
    btn_price = R.id.btn_price;
    btn_price1 = R.id.btn_price1;
    btn_price2 = R.id.btn_price2;
    btn_price_down = R.id.btn_price_down;
    btn_price_limit = R.id.btn_price_limit;
    btn_price_market = R.id.btn_price_market;
    btn_price_market_range = R.id.btn_price_market_range;
    btn_price_type = R.id.btn_price_type;
    btn_price_type0 = R.id.btn_price_type0;
    btn_price_up = R.id.btn_price_up;
    btn_reset = R.id.btn_reset;
    btn_sdate = R.id.btn_sdate;
    btn_select = R.id.btn_select;
    btn_tactic_cancel = R.id.btn_tactic_cancel;
    btn_vote_cancel = R.id.btn_vote_cancel;
    btn_vote_query = R.id.btn_vote_query;
    button_PWCHANGE = R.id.button_PWCHANGE;
    button_sequence = R.id.button_sequence;
    caLayout = R.id.caLayout;
    calendarView1 = R.id.calendarView1;
    categoryLabelTextView = R.id.categoryLabelTextView;
    category_divider = R.id.category_divider;
    category_guide = R.id.category_guide;
    category_title = R.id.category_title;
    cb_candidate = R.id.cb_candidate;
    cb_daytrade = R.id.cb_daytrade;
    cgca_layout_birthday = R.id.cgca_layout_birthday;
    cgca_layout_capw = R.id.cgca_layout_capw;
    check_box = R.id.check_box;
    cl_detail = R.id.cl_detail;
    close_bg_view = R.id.close_bg_view;
    close_img = R.id.close_img;
    close_view = R.id.close_view;
    color_select_spinner = R.id.color_select_spinner;
    costexplanation_layout = R.id.costexplanation_layout;
    custom_flag_view = R.id.custom_flag_view;
    datePicker = R.id.datePicker;
    date_picker = R.id.date_picker;
    date_time_cancel = R.id.date_time_cancel;
    date_time_set = R.id.date_time_set;
    day = R.id.day;
    deal_text = R.id.deal_text;
    descriptionMaxTextView = R.id.descriptionMaxTextView;
    description_detail = R.id.description_detail;
    description_divider = R.id.description_divider;
    detial_layout_PriceView = R.id.detial_layout_PriceView;
    dialog_finger_touch_biometric = R.id.dialog_finger_touch_biometric;
    dialog_finger_touch_button_enable = R.id.dialog_finger_touch_button_enable;
    dialog_finger_touch_button_ignore = R.id.dialog_finger_touch_button_ignore;
    dialog_finger_touch_button_no_more_show = R.id.dialog_finger_touch_button_no_more_show;
    dialog_finger_touch_description = R.id.dialog_finger_touch_description;
    dialog_finger_touch_fingerprint = R.id.dialog_finger_touch_fingerprint;
    dialog_finger_touch_id = R.id.dialog_finger_touch_id;
    dialog_finger_touch_layout_switch = R.id.dialog_finger_touch_layout_switch;
    dialog_finger_touch_switch_button = R.id.dialog_finger_touch_switch_button;
    dialog_finger_touch_switch_on = R.id.dialog_finger_touch_switch_on;
    dialog_title_icon = R.id.dialog_title_icon;
    displayNameGuide = R.id.displayNameGuide;
    divider = R.id.divider;
    edittext_nickname = R.id.edittext_nickname;
    empty_row_item = R.id.empty_row_item;
    empty_row_item_divider = R.id.empty_row_item_divider;
    eo_account_detail = R.id.eo_account_detail;
    eo_btn_price_add = R.id.eo_btn_price_add;
    eo_btn_price_dec = R.id.eo_btn_price_dec;
    eo_btn_touch_price_add = R.id.eo_btn_touch_price_add;
    eo_btn_touch_price_dec = R.id.eo_btn_touch_price_dec;
    eo_btn_vol_add = R.id.eo_btn_vol_add;
    eo_btn_vol_dec = R.id.eo_btn_vol_dec;
    eo_et_price = R.id.eo_et_price;
    eo_et_price_member = R.id.eo_et_price_member;
    eo_et_touch_price = R.id.eo_et_touch_price;
    eo_et_touch_price_member = R.id.eo_et_touch_price_member;
    eo_et_vol = R.id.eo_et_vol;
    eo_layout_group_overseas_future = R.id.eo_layout_group_overseas_future;
    eo_layout_group_overseas_option = R.id.eo_layout_group_overseas_option;
    eo_layout_otrade2 = R.id.eo_layout_otrade2;
    eo_layout_price_member = R.id.eo_layout_price_member;
    eo_layout_price_space = R.id.eo_layout_price_space;
    eo_layout_touch_price = R.id.eo_layout_touch_price;
    eo_layout_touch_price_edit_layout = R.id.eo_layout_touch_price_edit_layout;
    eo_layout_touch_price_member = R.id.eo_layout_touch_price_member;
    eo_layout_touch_price_space = R.id.eo_layout_touch_price_space;
    eo_layout_trade_checkbox_type = R.id.eo_layout_trade_checkbox_type;
    eo_layout_trade_multi_type = R.id.eo_layout_trade_multi_type;
    eo_layout_type = R.id.eo_layout_type;
    eo_layout_type2 = R.id.eo_layout_type2;
    eo_option_tr_item1 = R.id.eo_option_tr_item1;
    eo_rb_buy = R.id.eo_rb_buy;
    eo_rb_otrade1 = R.id.eo_rb_otrade1;
    eo_rb_otrade2 = R.id.eo_rb_otrade2;
    eo_rb_otrade3 = R.id.eo_rb_otrade3;
    eo_rb_sell = R.id.eo_rb_sell;
    eo_rg_bs = R.id.eo_rg_bs;
    eo_rg_otrade = R.id.eo_rg_otrade;
    eo_sp_eotread = R.id.eo_sp_eotread;
    eo_sp_otrade = R.id.eo_sp_otrade;
    eo_sp_type = R.id.eo_sp_type;
    eo_sp_type2 = R.id.eo_sp_type2;
    eo_sp_type_option = R.id.eo_sp_type_option;
    eo_tv_buy = R.id.eo_tv_buy;
    eo_tv_deal = R.id.eo_tv_deal;
    eo_tv_price_member = R.id.eo_tv_price_member;
    eo_tv_sell = R.id.eo_tv_sell;
    eo_tv_touch_price_member = R.id.eo_tv_touch_price_member;
    et = R.id.et;
    et_candidate_account_no = R.id.et_candidate_account_no;
    et_candidate_agency_name = R.id.et_candidate_agency_name;
    et_candidate_id = R.id.et_candidate_id;
    et_candidate_name = R.id.et_candidate_name;
    et_candidate_votes = R.id.et_candidate_votes;
    et_show_mp = R.id.et_show_mp;
    et_show_mp_eye = R.id.et_show_mp_eye;
    et_twca_order_birthday = R.id.et_twca_order_birthday;
    et_vote_main_query = R.id.et_vote_main_query;
    expandableListView = R.id.expandableListView;
    extend_text = R.id.extend_text;
    f_item_rb_buy = R.id.f_item_rb_buy;
    f_item_rb_buy2 = R.id.f_item_rb_buy2;
    f_item_rb_sell = R.id.f_item_rb_sell;
    f_item_rb_sell2 = R.id.f_item_rb_sell2;
    f_rb_buy = R.id.f_rb_buy;
    f_rb_buy1 = R.id.f_rb_buy1;
    f_rb_buy2 = R.id.f_rb_buy2;
    f_rb_fok = R.id.f_rb_fok;
    f_rb_ioc = R.id.f_rb_ioc;
    f_rb_otrade1 = R.id.f_rb_otrade1;
    f_rb_otrade2 = R.id.f_rb_otrade2;
    f_rb_otrade2_1 = R.id.f_rb_otrade2_1;
    f_rb_otrade2_2 = R.id.f_rb_otrade2_2;
    f_rb_otrade2_3 = R.id.f_rb_otrade2_3;
    f_rb_otrade2_4 = R.id.f_rb_otrade2_4;
    f_rb_otrade3 = R.id.f_rb_otrade3;
    f_rb_otrade4 = R.id.f_rb_otrade4;
    f_rb_rod = R.id.f_rb_rod;
    f_rb_sell = R.id.f_rb_sell;
    f_rb_sell1 = R.id.f_rb_sell1;
    f_rb_sell2 = R.id.f_rb_sell2;
    filterBtn = R.id.filterBtn;
    fo_account_detail = R.id.fo_account_detail;
    fo_item_date = R.id.fo_item_date;
    fo_item_deal = R.id.fo_item_deal;
    fo_layout_get_price_button = R.id.fo_layout_get_price_button;
    fo_layout_type = R.id.fo_layout_type;
    fo_trading_time_afterhours = R.id.fo_trading_time_afterhours;
    fo_trading_time_normal = R.id.fo_trading_time_normal;
    fo_trading_time_radiogroup = R.id.fo_trading_time_radiogroup;
    fo_trading_time_title = R.id.fo_trading_time_title;
    fo_tv_type = R.id.fo_tv_type;
    frame = R.id.frame;
    funcBTNLayout = R.id.funcBTNLayout;
    g_rb_buy = R.id.g_rb_buy;
    g_rb_sell = R.id.g_rb_sell;
    go_SRG_BS = R.id.go_SRG_BS;
    go_SRG_currency = R.id.go_SRG_currency;
    go_account_detail = R.id.go_account_detail;
    go_account_title = R.id.go_account_title;
    go_cb_gtc = R.id.go_cb_gtc;
    go_currency_setting = R.id.go_currency_setting;
    go_customize1_find_balance = R.id.go_customize1_find_balance;
    go_customize1_find_in_stock = R.id.go_customize1_find_in_stock;
    go_layout_bestfive = R.id.go_layout_bestfive;
    go_layout_currency = R.id.go_layout_currency;
    go_layout_customize1_find_balance_and__in_stock = R.id.go_layout_customize1_find_balance_and__in_stock;
    go_layout_customize2_curr = R.id.go_layout_customize2_curr;
    go_layout_customize2_delegate_type = R.id.go_layout_customize2_delegate_type;
    go_layout_customize3_currency_description = R.id.go_layout_customize3_currency_description;
    go_layout_customize3_preamount = R.id.go_layout_customize3_preamount;
    go_layout_customize4_aon = R.id.go_layout_customize4_aon;
    go_layout_customize4_gtc = R.id.go_layout_customize4_gtc;
    go_layout_market = R.id.go_layout_market;
    go_layout_market_and_currency = R.id.go_layout_market_and_currency;
    go_layout_nowprice1 = R.id.go_layout_nowprice1;
    go_layout_nowprice2 = R.id.go_layout_nowprice2;
    go_layout_nowprice_all = R.id.go_layout_nowprice_all;
    go_layout_price1 = R.id.go_layout_price1;
    go_layout_price2 = R.id.go_layout_price2;
    go_layout_price_view = R.id.go_layout_price_view;
    go_layout_vol = R.id.go_layout_vol;
    go_market_and_currency_currency_text = R.id.go_market_and_currency_currency_text;
    go_market_and_currency_market_text = R.id.go_market_and_currency_market_text;
    go_market_market_text = R.id.go_market_market_text;
    go_nowprice1_TV_YCLOSE = R.id.go_nowprice1_TV_YCLOSE;
    go_nowprice1_TV_YCLOSE_DATE = R.id.go_nowprice1_TV_YCLOSE_DATE;
    go_nowprice1_yclose_price_title = R.id.go_nowprice1_yclose_price_title;
    go_nowprice2_TV_NOWPRICE = R.id.go_nowprice2_TV_NOWPRICE;
    go_nowprice2_TV_YCLOSE = R.id.go_nowprice2_TV_YCLOSE;
    go_nowprice2_nowprice_title = R.id.go_nowprice2_nowprice_title;
    go_rb_any = R.id.go_rb_any;
    go_rb_aon = R.id.go_rb_aon;
    go_rg_aon = R.id.go_rg_aon;
    go_sp_curr = R.id.go_sp_curr;
    go_tv_gtc_date = R.id.go_tv_gtc_date;
    go_tv_preamount1 = R.id.go_tv_preamount1;
    go_tv_preamount2 = R.id.go_tv_preamount2;
    hour = R.id.hour;
    hsv_item_name = R.id.hsv_item_name;
    ib_info = R.id.ib_info;
    ib_info2 = R.id.ib_info2;
    ic_multi_account = R.id.ic_multi_account;
    imageView6 = R.id.imageView6;
    imgView = R.id.imgView;
    img_vote_menu = R.id.img_vote_menu;
    imv_show_mp = R.id.imv_show_mp;
    io_account_detail = R.id.io_account_detail;
    item_name_animation_layout = R.id.item_name_animation_layout;
    iv_base_fo_stop_move_add = R.id.iv_base_fo_stop_move_add;
    iv_base_fo_stop_move_dec = R.id.iv_base_fo_stop_move_dec;
    iv_fo_stop_add = R.id.iv_fo_stop_add;
    iv_fo_stop_dec = R.id.iv_fo_stop_dec;
    iv_fo_stop_move_add = R.id.iv_fo_stop_move_add;
    iv_fo_stop_move_dec = R.id.iv_fo_stop_move_dec;
    iv_fo_stop_two_add1 = R.id.iv_fo_stop_two_add1;
    iv_fo_stop_two_add2 = R.id.iv_fo_stop_two_add2;
    iv_fo_stop_two_dec1 = R.id.iv_fo_stop_two_dec1;
    iv_fo_stop_two_dec2 = R.id.iv_fo_stop_two_dec2;
    iv_option_state = R.id.iv_option_state;
    iv_option_tactics_select = R.id.iv_option_tactics_select;
    layout_TabEoOrderOption = R.id.layout_TabEoOrderOption;
    layout_best5_title = R.id.layout_best5_title;
    layout_button = R.id.layout_button;
    layout_comfirm = R.id.layout_comfirm;
    layout_condition = R.id.layout_condition;
    layout_curr = R.id.layout_curr;
    layout_detail_admit_matters_context = R.id.layout_detail_admit_matters_context;
    layout_detail_admit_matters_title = R.id.layout_detail_admit_matters_title;
    layout_detail_discuss_matters_context = R.id.layout_detail_discuss_matters_context;
    layout_detail_discuss_matters_title = R.id.layout_detail_discuss_matters_title;
    layout_detail_option_text = R.id.layout_detail_option_text;
    layout_detail_other_matters_context = R.id.layout_detail_other_matters_context;
    layout_detail_other_matters_title = R.id.layout_detail_other_matters_title;
    layout_detail_report_matters_context = R.id.layout_detail_report_matters_context;
    layout_detail_report_matters_title = R.id.layout_detail_report_matters_title;
    layout_detail_special_matters_context = R.id.layout_detail_special_matters_context;
    layout_detail_special_matters_title = R.id.layout_detail_special_matters_title;
    layout_detail_state = R.id.layout_detail_state;
    layout_detail_title = R.id.layout_detail_title;
    layout_detail_title_vote = R.id.layout_detail_title_vote;
    layout_detail_vote_matters_context = R.id.layout_detail_vote_matters_context;
    layout_detail_vote_matters_title = R.id.layout_detail_vote_matters_title;
    layout_et_tpwd_eye = R.id.layout_et_tpwd_eye;
    layout_experience = R.id.layout_experience;
    layout_fn_name = R.id.layout_fn_name;
    layout_identity_type = R.id.layout_identity_type;
    layout_in_out_bar = R.id.layout_in_out_bar;
    layout_last_revocation_time = R.id.layout_last_revocation_time;
    layout_last_vote_time = R.id.layout_last_vote_time;
    layout_month2 = R.id.layout_month2;
    layout_new_pw = R.id.layout_new_pw;
    layout_new_pw2 = R.id.layout_new_pw2;
    layout_nowprice = R.id.layout_nowprice;
    layout_option_best5 = R.id.layout_option_best5;
    layout_option_bs = R.id.layout_option_bs;
    layout_option_price = R.id.layout_option_price;
    layout_option_tactics_title = R.id.layout_option_tactics_title;
    layout_option_type = R.id.layout_option_type;
    layout_orginalpw = R.id.layout_orginalpw;
    layout_priceseekbar = R.id.layout_priceseekbar;
    layout_showPWCB = R.id.layout_showPWCB;
    layout_stprice = R.id.layout_stprice;
    layout_stprice1 = R.id.layout_stprice1;
    layout_stprice2 = R.id.layout_stprice2;
    layout_time_end = R.id.layout_time_end;
    layout_time_start = R.id.layout_time_start;
    layout_twca_order_birthday = R.id.layout_twca_order_birthday;
    layout_twca_order_pw1 = R.id.layout_twca_order_pw1;
    layout_twca_order_pw2 = R.id.layout_twca_order_pw2;
    layout_type = R.id.layout_type;
    layout_vote_confirm_cancel = R.id.layout_vote_confirm_cancel;
    layout_vote_confirm_fix = R.id.layout_vote_confirm_fix;
    layout_vote_confirm_fix_view = R.id.layout_vote_confirm_fix_view;
    layout_vote_confirm_ok = R.id.layout_vote_confirm_ok;
    layout_vote_confirm_view = R.id.layout_vote_confirm_view;
    layout_vote_delete = R.id.layout_vote_delete;
    layout_vote_first_confirm = R.id.layout_vote_first_confirm;
    layout_vote_matter_describe = R.id.layout_vote_matter_describe;
    layout_vote_query_load_info = R.id.layout_vote_query_load_info;
    layout_vote_rule_agree = R.id.layout_vote_rule_agree;
    layout_vote_rule_agree_no = R.id.layout_vote_rule_agree_no;
    layout_vote_search = R.id.layout_vote_search;
    layout_vote_select = R.id.layout_vote_select;
    linearLayout2 = R.id.linearLayout2;
    linearlayout_button = R.id.linearlayout_button;
    listview01 = R.id.listview01;
    loginLayout = R.id.loginLayout;
    lv_vote_query = R.id.lv_vote_query;
    main_check_box = R.id.main_check_box;
    map = R.id.map;
    mins = R.id.mins;
    month = R.id.month;
    nameMaxTextView = R.id.nameMaxTextView;
    name_divider = R.id.name_divider;
    nobuynosell = R.id.nobuynosell;
    o_btn_cancel = R.id.o_btn_cancel;
    o_btn_ok = R.id.o_btn_ok;
    o_btn_reset = R.id.o_btn_reset;
    o_rb_fok = R.id.o_rb_fok;
    o_rb_ioc = R.id.o_rb_ioc;
    o_rb_mult = R.id.o_rb_mult;
    o_rb_otrade1 = R.id.o_rb_otrade1;
    o_rb_otrade2 = R.id.o_rb_otrade2;
    o_rb_otrade3 = R.id.o_rb_otrade3;
    o_rb_rod = R.id.o_rb_rod;
    o_rb_single = R.id.o_rb_single;
    o_rg_mode = R.id.o_rg_mode;
    o_rg_orcn = R.id.o_rg_orcn;
    o_rg_otrade = R.id.o_rg_otrade;
    option_tr_item = R.id.option_tr_item;
    option_tr_item1 = R.id.option_tr_item1;
    option_tr_item2 = R.id.option_tr_item2;
    order_afterhours_notify_message = R.id.order_afterhours_notify_message;
    order_amuount_vale = R.id.order_amuount_vale;
    order_bestfive_listitem = R.id.order_bestfive_listitem;
    order_count = R.id.order_count;
    order_safty_care = R.id.order_safty_care;
    order_safty_care_futures_option_order_condition = R.id.order_safty_care_futures_option_order_condition;
    order_safty_care_futures_option_order_condition_rediogroup = R.id.order_safty_care_futures_option_order_condition_rediogroup;
    order_safty_care_futures_options_title = R.id.order_safty_care_futures_options_title;
    order_safty_care_futures_options_unit_restrict = R.id.order_safty_care_futures_options_unit_restrict;
    order_safty_care_futures_options_unit_restrict_input = R.id.order_safty_care_futures_options_unit_restrict_input;
    order_safty_care_stock_single_order_money_restrict = R.id.order_safty_care_stock_single_order_money_restrict;
    order_safty_care_stock_single_order_money_restrict_input = R.id.order_safty_care_stock_single_order_money_restrict_input;
    order_safty_care_stock_single_order_unit_restrict = R.id.order_safty_care_stock_single_order_unit_restrict;
    order_safty_care_stock_single_order_unit_restrict_input = R.id.order_safty_care_stock_single_order_unit_restrict_input;
    order_safty_care_stock_title = R.id.order_safty_care_stock_title;
    order_text = R.id.order_text;
    order_time_period = R.id.order_time_period;
    order_tppwd = R.id.order_tppwd;
    order_validate_date = R.id.order_validate_date;
    overseas_futures_account = R.id.overseas_futures_account;
    progress_download_file = R.id.progress_download_file;
    progress_number = R.id.progress_number;
    progress_percent = R.id.progress_percent;
    radiobutton_close = R.id.radiobutton_close;
    radiobutton_open = R.id.radiobutton_open;
    rb1 = R.id.rb1;
    rb2 = R.id.rb2;
    rb3 = R.id.rb3;
    rb4 = R.id.rb4;
    rb_buy = R.id.rb_buy;
    rb_choise1 = R.id.rb_choise1;
    rb_choise2 = R.id.rb_choise2;
    rb_sell = R.id.rb_sell;
    refreshBtn = R.id.refreshBtn;
    reloadButton = R.id.reloadButton;
    rg = R.id.rg;
    rg_bs = R.id.rg_bs;
    rg_bs1 = R.id.rg_bs1;
    rg_bs2 = R.id.rg_bs2;
    rg_orcn = R.id.rg_orcn;
    rg_order_type = R.id.rg_order_type;
    rg_otrade = R.id.rg_otrade;
    rg_otrade2 = R.id.rg_otrade2;
    rg_questionaries = R.id.rg_questionaries;
    root = R.id.root;
    rootView = R.id.rootView;
    root_view = R.id.root_view;
    s_rb_buy = R.id.s_rb_buy;
    s_rb_fok = R.id.s_rb_fok;
    s_rb_ioc = R.id.s_rb_ioc;
    s_rb_price_type1 = R.id.s_rb_price_type1;
    s_rb_price_type2 = R.id.s_rb_price_type2;
    s_rb_rod = R.id.s_rb_rod;
    s_rb_sell = R.id.s_rb_sell;
    save_ordersetup = R.id.save_ordersetup;
    screen_locker = R.id.screen_locker;
    scroll_view_layout = R.id.scroll_view_layout;
    searchIncludedContainer = R.id.searchIncludedContainer;
    search_branch = R.id.search_branch;
    search_description = R.id.search_description;
    securitiesCheck = R.id.securitiesCheck;
    securitiesIcon = R.id.securitiesIcon;
    securitiesName = R.id.securitiesName;
    seldarex_finance_edit_add_button = R.id.seldarex_finance_edit_add_button;
    seldarex_finance_edit_add_button_text = R.id.seldarex_finance_edit_add_button_text;
    seldarex_finance_edit_history_item_list = R.id.seldarex_finance_edit_history_item_list;
    seldarex_finance_edit_list_item_add = R.id.seldarex_finance_edit_list_item_add;
    seldarex_finance_edit_list_item_btn_confirm_delete = R.id.seldarex_finance_edit_list_item_btn_confirm_delete;
    seldarex_finance_edit_list_item_delete = R.id.seldarex_finance_edit_list_item_delete;
    seldarex_finance_edit_list_item_order = R.id.seldarex_finance_edit_list_item_order;
    seldarex_finance_edit_list_item_stock_name = R.id.seldarex_finance_edit_list_item_stock_name;
    seldarex_finance_edit_online_item_list = R.id.seldarex_finance_edit_online_item_list;
    seldarex_finance_list_item_view_dealprice = R.id.seldarex_finance_list_item_view_dealprice;
    seldarex_finance_list_item_view_updnrange = R.id.seldarex_finance_list_item_view_updnrange;
    seldarex_function = R.id.seldarex_function;
    seldarex_function_stock_daytrade = R.id.seldarex_function_stock_daytrade;
    seldarex_list_item_price_area = R.id.seldarex_list_item_price_area;
    seldarex_list_item_text1 = R.id.seldarex_list_item_text1;
    seldarex_listitem_ask_view = R.id.seldarex_listitem_ask_view;
    seldarex_listitem_bestfive_buy_volume = R.id.seldarex_listitem_bestfive_buy_volume;
    seldarex_listitem_bestfive_sell_volume = R.id.seldarex_listitem_bestfive_sell_volume;
    seldarex_listitem_bid_view = R.id.seldarex_listitem_bid_view;
    seldarex_listitem_bottom_line = R.id.seldarex_listitem_bottom_line;
    seldarex_listitem_buy_delegate_and_deal_count = R.id.seldarex_listitem_buy_delegate_and_deal_count;
    seldarex_listitem_deal_price = R.id.seldarex_listitem_deal_price;
    seldarex_listitem_deal_price_hight_label = R.id.seldarex_listitem_deal_price_hight_label;
    seldarex_listitem_deal_price_low_label = R.id.seldarex_listitem_deal_price_low_label;
    seldarex_listitem_deal_price_single_volume = R.id.seldarex_listitem_deal_price_single_volume;
    seldarex_listitem_sell_delegate_and_deal_count = R.id.seldarex_listitem_sell_delegate_and_deal_count;
    seldarex_listitem_top_line = R.id.seldarex_listitem_top_line;
    seldarex_lock = R.id.seldarex_lock;
    seldarex_main_content_top_hot_key_section = R.id.seldarex_main_content_top_hot_key_section;
    seldarex_main_position_center = R.id.seldarex_main_position_center;
    seldarex_option_search_listitem_call_radiobutton = R.id.seldarex_option_search_listitem_call_radiobutton;
    seldarex_option_search_listitem_put_radiobutton = R.id.seldarex_option_search_listitem_put_radiobutton;
    seldarex_option_search_listitem_text = R.id.seldarex_option_search_listitem_text;
    seldarex_stock_flag1 = R.id.seldarex_stock_flag1;
    seldarex_stock_flag2 = R.id.seldarex_stock_flag2;
    seldarex_stock_flag3 = R.id.seldarex_stock_flag3;
    seldarex_stock_orderinfo_column1_view1 = R.id.seldarex_stock_orderinfo_column1_view1;
    seldarex_stock_orderinfo_column1_view2 = R.id.seldarex_stock_orderinfo_column1_view2;
    seldarex_stock_orderinfo_column2_view1 = R.id.seldarex_stock_orderinfo_column2_view1;
    seldarex_stock_orderinfo_column2_view2 = R.id.seldarex_stock_orderinfo_column2_view2;
    seldarex_stock_orderinfo_column4_view1 = R.id.seldarex_stock_orderinfo_column4_view1;
    seldarex_stock_orderinfo_column4_view2 = R.id.seldarex_stock_orderinfo_column4_view2;
    seldarex_stock_orderinfo_column5_view1 = R.id.seldarex_stock_orderinfo_column5_view1;
    seldarex_stock_orderinfo_column5_view2 = R.id.seldarex_stock_orderinfo_column5_view2;
    seldarex_stock_orderinfo_column_left1 = R.id.seldarex_stock_orderinfo_column_left1;
    seldarex_stock_orderinfo_column_left2 = R.id.seldarex_stock_orderinfo_column_left2;
    seldarex_stock_orderinfo_column_right1 = R.id.seldarex_stock_orderinfo_column_right1;
    seldarex_stock_orderinfo_column_right2 = R.id.seldarex_stock_orderinfo_column_right2;
    seldarex_top_futures_condition_ordertype = R.id.seldarex_top_futures_condition_ordertype;
    seldarex_top_futures_condition_tradetype = R.id.seldarex_top_futures_condition_tradetype;
    seldarex_top_hotkey1 = R.id.seldarex_top_hotkey1;
    seldarex_top_hotkey2 = R.id.seldarex_top_hotkey2;
    seldarex_top_hotkey3 = R.id.seldarex_top_hotkey3;
    seldarex_top_osf_condition_daytrade = R.id.seldarex_top_osf_condition_daytrade;
    seldarex_top_osf_condition_price_type = R.id.seldarex_top_osf_condition_price_type;
    seldarex_top_stock_condition_condition = R.id.seldarex_top_stock_condition_condition;
    seldarex_top_stock_condition_imageview = R.id.seldarex_top_stock_condition_imageview;
    seldarex_top_stock_condition_ordertype = R.id.seldarex_top_stock_condition_ordertype;
    seldarex_top_stock_condition_unit = R.id.seldarex_top_stock_condition_unit;
    select1 = R.id.select1;
    select2 = R.id.select2;
    select3 = R.id.select3;
    seppedorder_finance_list_item_view_stock_name = R.id.seppedorder_finance_list_item_view_stock_name;
    showData = R.id.showData;
    showPWCB = R.id.showPWCB;
    so_layout_PriceView = R.id.so_layout_PriceView;
    so_layout_firstsell = R.id.so_layout_firstsell;
    so_layout_getprice_button = R.id.so_layout_getprice_button;
    so_layout_loan = R.id.so_layout_loan;
    so_layout_pricebar = R.id.so_layout_pricebar;
    so_layout_trade = R.id.so_layout_trade;
    sp = R.id.sp;
    sp_changepw = R.id.sp_changepw;
    sp_drop_text = R.id.sp_drop_text;
    sp_text = R.id.sp_text;
    stock_account_detail = R.id.stock_account_detail;
    stock_amount_split_check_item = R.id.stock_amount_split_check_item;
    stock_amount_split_layout = R.id.stock_amount_split_layout;
    stock_state_layout = R.id.stock_state_layout;
    sub_check_block = R.id.sub_check_block;
    sub_check_box = R.id.sub_check_box;
    sub_check_id = R.id.sub_check_id;
    sub_checkid_box = R.id.sub_checkid_box;
    switch_button = R.id.switch_button;
    switch_button_disable_mask = R.id.switch_button_disable_mask;
    tabEoOrderOptionImgView = R.id.tabEoOrderOptionImgView;
    tabFloatingLayout = R.id.tabFloatingLayout;
    tabOptionorder = R.id.tabOptionorder;
    tabOptionorderImgView = R.id.tabOptionorderImgView;
    tabOptionorderView = R.id.tabOptionorderView;
    tabaccount = R.id.tabaccount;
    tabaccount_tradetext = R.id.tabaccount_tradetext;
    tabcontent_04 = R.id.tabcontent_04;
    tabhost = R.id.tabhost;
    tablelayout01 = R.id.tablelayout01;
    tablemainlayout = R.id.tablemainlayout;
    taborder = R.id.taborder;
    taborderImgView = R.id.taborderImgView;
    taborderView = R.id.taborderView;
    tabstoporder = R.id.tabstoporder;
    tabstoporderImgView = R.id.tabstoporderImgView;
    tabstoporderView = R.id.tabstoporderView;
    tabtouchorder = R.id.tabtouchorder;
    tabtouchorderImgView = R.id.tabtouchorderImgView;
    tabtouchorderView = R.id.tabtouchorderView;
    tactic_main_layout = R.id.tactic_main_layout;
    tactics_icon = R.id.tactics_icon;
    tactics_info = R.id.tactics_info;
    tactics_name = R.id.tactics_name;
    tetxview_r1c1 = R.id.tetxview_r1c1;
    tetxview_r1c1_1 = R.id.tetxview_r1c1_1;
    tetxview_r1c1_2 = R.id.tetxview_r1c1_2;
    tetxview_r1c2 = R.id.tetxview_r1c2;
    tetxview_r1c3 = R.id.tetxview_r1c3;
    tetxview_r1c4 = R.id.tetxview_r1c4;
    tetxview_r1c5 = R.id.tetxview_r1c5;
    tetxview_r2c2 = R.id.tetxview_r2c2;
    tetxview_r2c3 = R.id.tetxview_r2c3;
    tetxview_r2c4 = R.id.tetxview_r2c4;
    tetxview_r2c5 = R.id.tetxview_r2c5;
    text01 = R.id.text01;
    text02 = R.id.text02;
    textView = R.id.textView;
    text_cancel = R.id.text_cancel;
    textview = R.id.textview;
    textview_accName = R.id.textview_accName;
    textview_circle_number = R.id.textview_circle_number;
    three_percent_alert = R.id.three_percent_alert;
    time_picker = R.id.time_picker;
    title_account = R.id.title_account;
    title_ca = R.id.title_ca;
    title_clear = R.id.title_clear;
    title_delete = R.id.title_delete;
    title_login = R.id.title_login;
    title_pw = R.id.title_pw;
    title_switch = R.id.title_switch;
    tmp_layout = R.id.tmp_layout;
    to_account_detail = R.id.to_account_detail;
    tv = R.id.tv;
    tv_OrderConfirmView = R.id.tv_OrderConfirmView;
    tv_acc = R.id.tv_acc;
    tv_account_title = R.id.tv_account_title;
    tv_add_account_message = R.id.tv_add_account_message;
    tv_add_account_message2 = R.id.tv_add_account_message2;
    tv_bs = R.id.tv_bs;
    tv_bs1 = R.id.tv_bs1;
    tv_bs2 = R.id.tv_bs2;
    tv_buy = R.id.tv_buy;
    tv_buy_sell = R.id.tv_buy_sell;
    tv_buy_vol = R.id.tv_buy_vol;
    tv_candidate_account_no = R.id.tv_candidate_account_no;
    tv_candidate_agency_name = R.id.tv_candidate_agency_name;
    tv_candidate_id = R.id.tv_candidate_id;
    tv_candidate_name = R.id.tv_candidate_name;
    tv_candidate_state = R.id.tv_candidate_state;
    tv_candidate_type = R.id.tv_candidate_type;
    tv_candidate_type_desc = R.id.tv_candidate_type_desc;
    tv_caopen_tx = R.id.tv_caopen_tx;
    tv_caupload_tx = R.id.tv_caupload_tx;
    tv_chairman_desc = R.id.tv_chairman_desc;
    tv_cp = R.id.tv_cp;
    tv_cp1 = R.id.tv_cp1;
    tv_cp2 = R.id.tv_cp2;
    tv_curr = R.id.tv_curr;
    tv_curr_show1 = R.id.tv_curr_show1;
    tv_curr_show2 = R.id.tv_curr_show2;
    tv_curr_show3 = R.id.tv_curr_show3;
    tv_date = R.id.tv_date;
    tv_date1 = R.id.tv_date1;
    tv_date2 = R.id.tv_date2;
    tv_detail = R.id.tv_detail;
    tv_detail_expand = R.id.tv_detail_expand;
    tv_detail_icon = R.id.tv_detail_icon;
    tv_detail_item_text = R.id.tv_detail_item_text;
    tv_detail_state = R.id.tv_detail_state;
    tv_director_describe = R.id.tv_director_describe;
    tv_duplicate = R.id.tv_duplicate;
    tv_edate_data = R.id.tv_edate_data;
    tv_edate_title = R.id.tv_edate_title;
    tv_experience_cht = R.id.tv_experience_cht;
    tv_experience_eng = R.id.tv_experience_eng;
    tv_fn_desc = R.id.tv_fn_desc;
    tv_fn_name = R.id.tv_fn_name;
    tv_function_title = R.id.tv_function_title;
    tv_identity_type = R.id.tv_identity_type;
    tv_item = R.id.tv_item;
    tv_item_name_animation1 = R.id.tv_item_name_animation1;
    tv_item_name_animation2 = R.id.tv_item_name_animation2;
    tv_last_revocation_time = R.id.tv_last_revocation_time;
    tv_last_vote_time = R.id.tv_last_vote_time;
    tv_load_info_query = R.id.tv_load_info_query;
    tv_market = R.id.tv_market;
    tv_month = R.id.tv_month;
    tv_month2 = R.id.tv_month2;
    tv_msg = R.id.tv_msg;
    tv_msg2 = R.id.tv_msg2;
    tv_now_price = R.id.tv_now_price;
    tv_option_buy1 = R.id.tv_option_buy1;
    tv_option_buy2 = R.id.tv_option_buy2;
    tv_option_deal1 = R.id.tv_option_deal1;
    tv_option_deal2 = R.id.tv_option_deal2;
    tv_option_item1 = R.id.tv_option_item1;
    tv_option_item2 = R.id.tv_option_item2;
    tv_option_mark = R.id.tv_option_mark;
    tv_option_price1 = R.id.tv_option_price1;
    tv_option_price2 = R.id.tv_option_price2;
    tv_option_price_total = R.id.tv_option_price_total;
    tv_option_sell1 = R.id.tv_option_sell1;
    tv_option_sell2 = R.id.tv_option_sell2;
    tv_option_state = R.id.tv_option_state;
    tv_option_tactics_select = R.id.tv_option_tactics_select;
    tv_option_text = R.id.tv_option_text;
    tv_original_price = R.id.tv_original_price;
    tv_price = R.id.tv_price;
    tv_price_diff = R.id.tv_price_diff;
    tv_price_range = R.id.tv_price_range;
    tv_price_updn = R.id.tv_price_updn;
    tv_query_itemid = R.id.tv_query_itemid;
    tv_query_itemname = R.id.tv_query_itemname;
    tv_query_state = R.id.tv_query_state;
    tv_query_time = R.id.tv_query_time;
    tv_sdate_data = R.id.tv_sdate_data;
    tv_sdate_title = R.id.tv_sdate_title;
    tv_sell = R.id.tv_sell;
    tv_sell_vol = R.id.tv_sell_vol;
    tv_spreadsheet = R.id.tv_spreadsheet;
    tv_stock_name_for_calculate = R.id.tv_stock_name_for_calculate;
    tv_stprice = R.id.tv_stprice;
    tv_stprice1 = R.id.tv_stprice1;
    tv_stprice2 = R.id.tv_stprice2;
    tv_tactics_info_text = R.id.tv_tactics_info_text;
    tv_time_end = R.id.tv_time_end;
    tv_time_start = R.id.tv_time_start;
    tv_title_month = R.id.tv_title_month;
    tv_total_qty = R.id.tv_total_qty;
    tv_twca_order = R.id.tv_twca_order;
    tv_vol = R.id.tv_vol;
    tv_vote_account_name = R.id.tv_vote_account_name;
    tv_vote_account_no = R.id.tv_vote_account_no;
    tv_vote_account_weight_votes = R.id.tv_vote_account_weight_votes;
    tv_vote_detail_admit_matters = R.id.tv_vote_detail_admit_matters;
    tv_vote_detail_discuss_matters = R.id.tv_vote_detail_discuss_matters;
    tv_vote_detail_other_matters = R.id.tv_vote_detail_other_matters;
    tv_vote_detail_report_matters = R.id.tv_vote_detail_report_matters;
    tv_vote_detail_special_matters = R.id.tv_vote_detail_special_matters;
    tv_vote_detail_title = R.id.tv_vote_detail_title;
    tv_vote_detail_vote_matters = R.id.tv_vote_detail_vote_matters;
    tv_vote_first = R.id.tv_vote_first;
    tv_vote_matter_describe = R.id.tv_vote_matter_describe;
    tv_vote_menu = R.id.tv_vote_menu;
    tv_vote_rule_context = R.id.tv_vote_rule_context;
    tv_vote_rule_version = R.id.tv_vote_rule_version;
    tv_vote_state = R.id.tv_vote_state;
    tv_vote_title_meeting_date_text = R.id.tv_vote_title_meeting_date_text;
    tv_vote_title_text = R.id.tv_vote_title_text;
    tv_vote_version = R.id.tv_vote_version;
    tv_warning = R.id.tv_warning;
    tv_weight_votes_done = R.id.tv_weight_votes_done;
    tv_weight_votes_not = R.id.tv_weight_votes_not;
    tv_weights_vote = R.id.tv_weights_vote;
    txtView = R.id.txtView;
    url_webview = R.id.url_webview;
    view1 = R.id.view1;
    view_inoutbar_RG = R.id.view_inoutbar_RG;
    vote_table_list = R.id.vote_table_list;
    warningText_layout = R.id.warningText_layout;
    wv_issue_data = R.id.wv_issue_data;
    year = R.id.year;
  }
}
