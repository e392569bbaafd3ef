package app.settings;

import com.drateto.function.R;

/**
 * Color resource ids by name; the code gives them no numbers, so they are read from R.
 */
public final class ColorRes {
	public static final int Green_dark = R.color.Green_dark;
	public static final int Red_dark = R.color.Red_dark;
	public static final int actionbar_normal_v2_bg = R.color.actionbar_normal_v2_bg;
	public static final int appwidget_dialog_background = R.color.appwidget_dialog_background;
	public static final int appwidget_round_background = R.color.appwidget_round_background;
	public static final int cht_tab_intent_indicator_text = R.color.cht_tab_intent_indicator_text;
	public static final int color_menu_scrollview_text = R.color.color_menu_scrollview_text;
	public static final int green = R.color.green;
	public static final int limit_down_bg = R.color.limit_down_bg;
	public static final int limit_up_bg = R.color.limit_up_bg;
	public static final int manual_ip_setup_dialog_title_bg = R.color.manual_ip_setup_dialog_title_bg;
	public static final int order_page_background_buy = R.color.order_page_background_buy;
	public static final int order_page_background_none = R.color.order_page_background_none;
	public static final int order_page_background_sell = R.color.order_page_background_sell;
	public static final int red = R.color.red;
	public static final int segment_radio_text = R.color.segment_radio_text;
	public static final int seldarex_deal_price_color = R.color.seldarex_deal_price_color;
	public static final int seldarex_downprice_color = R.color.seldarex_downprice_color;
	public static final int seldarex_hi_line_color = R.color.seldarex_hi_line_color;
	public static final int seldarex_listview_divider_color = R.color.seldarex_listview_divider_color;
	public static final int seldarex_low_line_color = R.color.seldarex_low_line_color;
	public static final int seldarex_price_normal = R.color.seldarex_price_normal;
	public static final int seldarex_price_pressed = R.color.seldarex_price_pressed;
	public static final int seldarex_reference_line_color = R.color.seldarex_reference_line_color;
	public static final int seldarex_upprice_color = R.color.seldarex_upprice_color;
	public static final int system_setting_custom_new_version_text_color = R.color.system_setting_custom_new_version_text_color;
	public static final int weight_votes_color = R.color.weight_votes_color;
	public static final int white = R.color.white;
}
