/*
 * Holds integer constants for string resources, each named after one string entry. Because they
 * are public static final ints, Java copies their values into the code that uses them at compile
 * time, so changing a value here only takes effect in callers that are recompiled. The names are
 * in alphabetical order and the values rise in that same order. The values skip numbers between
 * some groups, so no value can be derived from its position in the list.
 */
package app.net2;

public final class StringResourceIds {
   /**
    * The abc_ entries run from 0x7f100019 to 0x7f100033 with no gaps, which is 27 consecutive
    * values.
    */
   public static final int abc_action_bar_home_description   = 0x7f100019;
   public static final int abc_action_bar_up_description    = 0x7f10001a;
   public static final int abc_action_menu_overflow_description = 0x7f10001b;
   public static final int abc_action_mode_done             = 0x7f10001c;
   public static final int abc_activity_chooser_view_see_all = 0x7f10001d;
   public static final int abc_activitychooserview_choose_application = 0x7f10001e;
   public static final int abc_capital_off                  = 0x7f10001f;
   public static final int abc_capital_on                   = 0x7f100020;
   public static final int abc_menu_alt_shortcut_label      = 0x7f100021;
   public static final int abc_menu_ctrl_shortcut_label     = 0x7f100022;
   public static final int abc_menu_delete_shortcut_label   = 0x7f100023;
   public static final int abc_menu_enter_shortcut_label    = 0x7f100024;
   public static final int abc_menu_function_shortcut_label = 0x7f100025;
   public static final int abc_menu_meta_shortcut_label     = 0x7f100026;
   public static final int abc_menu_shift_shortcut_label    = 0x7f100027;
   public static final int abc_menu_space_shortcut_label    = 0x7f100028;
   public static final int abc_menu_sym_shortcut_label      = 0x7f100029;
   public static final int abc_prepend_shortcut_label       = 0x7f10002a;
   public static final int abc_search_hint                  = 0x7f10002b;
   public static final int abc_searchview_description_clear = 0x7f10002c;
   public static final int abc_searchview_description_query = 0x7f10002d;
   public static final int abc_searchview_description_search = 0x7f10002e;
   public static final int abc_searchview_description_submit = 0x7f10002f;
   public static final int abc_searchview_description_voice = 0x7f100030;
   public static final int abc_shareactionprovider_share_with = 0x7f100031;
   public static final int abc_shareactionprovider_share_with_application = 0x7f100032;
   public static final int abc_toolbar_collapse_description = 0x7f100033;
   /**
    * The app_ group runs from 0x7f10003e to 0x7f100043, six consecutive values. The first
    * appwidget_ value is 0x7f100045, so 0x7f100044 is not used.
    */
   public static final int app_activity                     = 0x7f10003e;
   public static final int app_name                         = 0x7f10003f;
   public static final int app_pid                          = 0x7f100040;
   public static final int app_sn                           = 0x7f100041;
   public static final int app_widget_charge                = 0x7f100042;
   public static final int app_widget_customstock_database_mode = 0x7f100043;
   /**
    * The appwidget_ entries run without gaps from 0x7f100045 to 0x7f100075, 49 values in all. Any
    * insertion in the middle would shift every later value in this group.
    */
   public static final int appwidget_bal                    = 0x7f100045;
   /**
    * Not the same constant as the unprefixed billion below: the two names carry different values,
    * so swapping one for the other changes which string is looked up.
    */
   public static final int appwidget_billion                = 0x7f100046;
   public static final int appwidget_charge_data            = 0x7f100047;
   public static final int appwidget_data_loading           = 0x7f100048;
   public static final int appwidget_dialog_color_alpha     = 0x7f100049;
   public static final int appwidget_dialog_color_black     = 0x7f10004a;
   public static final int appwidget_dialog_color_theme     = 0x7f10004b;
   public static final int appwidget_dialog_color_title     = 0x7f10004c;
   public static final int appwidget_dialog_color_white     = 0x7f10004d;
   public static final int appwidget_dialog_data_title_charge = 0x7f10004e;
   public static final int appwidget_dialog_data_title_group = 0x7f10004f;
   public static final int appwidget_dialog_data_title_stock = 0x7f100050;
   public static final int appwidget_dialog_new_color_alpha = 0x7f100051;
   public static final int appwidget_dialog_new_color_theme = 0x7f100052;
   public static final int appwidget_dialog_new_color_title = 0x7f100053;
   public static final int appwidget_dnp                    = 0x7f100054;
   public static final int appwidget_down_price             = 0x7f100055;
   public static final int appwidget_hundred                = 0x7f100056;
   public static final int appwidget_loading                = 0x7f100057;
   public static final int appwidget_million                = 0x7f100058;
   public static final int appwidget_minus                  = 0x7f100059;
   public static final int appwidget_one_ten                = 0x7f10005a;
   /**
    * The click-function names sort as left, right, title, top, and their values follow that sorted
    * order rather than any screen layout.
    */
   public static final int appwidget_setting_click_function_left = 0x7f10005b;
   public static final int appwidget_setting_click_function_right = 0x7f10005c;
   public static final int appwidget_setting_click_function_title = 0x7f10005d;
   public static final int appwidget_setting_click_function_top = 0x7f10005e;
   public static final int appwidget_setting_color          = 0x7f10005f;
   public static final int appwidget_setting_color_group    = 0x7f100060;
   public static final int appwidget_setting_data           = 0x7f100061;
   public static final int appwidget_setting_data_charge    = 0x7f100062;
   public static final int appwidget_setting_data_group     = 0x7f100063;
   public static final int appwidget_setting_data_index     = 0x7f100064;
   public static final int appwidget_setting_data_stock     = 0x7f100065;
   public static final int appwidget_setting_detail_price   = 0x7f100066;
   public static final int appwidget_setting_no_group       = 0x7f100067;
   public static final int appwidget_setting_sound_price    = 0x7f100068;
   /**
    * appwidget_setting_title sorts after appwidget_setting_sound_price and before
    * appwidget_setting_update_price, and its value sits between theirs in the same way.
    */
   public static final int appwidget_setting_title          = 0x7f100069;
   public static final int appwidget_setting_update_price   = 0x7f10006a;
   public static final int appwidget_stkgroup_help          = 0x7f10006b;
   public static final int appwidget_stkgroup_info          = 0x7f10006c;
   public static final int appwidget_stkgroup_updatetime    = 0x7f10006d;
   public static final int appwidget_stkgroup_updatetime_onlytime = 0x7f10006e;
   public static final int appwidget_ten                    = 0x7f10006f;
   public static final int appwidget_thousand               = 0x7f100070;
   public static final int appwidget_trillion               = 0x7f100071;
   public static final int appwidget_two                    = 0x7f100072;
   public static final int appwidget_up_price               = 0x7f100073;
   public static final int appwidget_upp                    = 0x7f100074;
   public static final int appwidget_y_close                = 0x7f100075;
   /**
    * From here on the values have wide gaps: billion is 0x7f10007b and cancel is 0x7f10008d.
    */
   public static final int billion                          = 0x7f10007b;
   public static final int cancel                           = 0x7f10008d;
   /**
    * The edge_ entries are eight consecutive values from 0x7f1000d9 to 0x7f1000e0.
    */
   public static final int edge_deal                        = 0x7f1000d9;
   public static final int edge_label_group                 = 0x7f1000da;
   public static final int edge_label_index                 = 0x7f1000db;
   public static final int edge_label_news                  = 0x7f1000dc;
   public static final int edge_no_group                    = 0x7f1000dd;
   public static final int edge_no_item1                    = 0x7f1000de;
   public static final int edge_no_item2                    = 0x7f1000df;
   public static final int edge_volume                      = 0x7f1000e0;
   public static final int hello                            = 0x7f100176;
   public static final int longpress_use_message            = 0x7f100189;
   /**
    * Distinct from appwidget_million above, in the same way as the two billion constants.
    */
   public static final int million                          = 0x7f100195;
   public static final int search_menu_title                = 0x7f10021f;
   /**
    * so_name and so_ver are four values apart, at 0x7f100233 and 0x7f100237.
    */
   public static final int so_name                          = 0x7f100233;
   public static final int so_ver                           = 0x7f100237;
   public static final int status_bar_notification_info_overflow = 0x7f100266;
   /**
    * The four widget-name constants are consecutive, from 0x7f100268 to 0x7f10026b, and follow
    * status_bar_notification_info_overflow after a gap of one.
    */
   public static final int stkchart_widget_name             = 0x7f100268;
   public static final int stkgroup_widget_name             = 0x7f100269;
   public static final int stkgroupfull_widget_name         = 0x7f10026a;
   public static final int stkquote_widget_name             = 0x7f10026b;
   /**
    * The highest value in the class; all values share the 0x7f10 upper half.
    */
   public static final int sure                             = 0x7f100272;
}
