package com.drateto.function;

/**
 * Integer resources (res/values/*_integers.xml): sizes in dp and text sizes that the screens read
 * with getResources().getInteger(...). The values come from R.
 */
public final class ResourceIntegers {
	public static final int charge_setting_frame_choice_title_text_size = R.integer.charge_setting_frame_choice_title_text_size;
	public static final int charge_setting_frame_content_text_size = R.integer.charge_setting_frame_content_text_size;
	public static final int charge_setting_frame_spinner_text_size = R.integer.charge_setting_frame_spinner_text_size;
	public static final int list_Alert_Pic_size = R.integer.list_Alert_Pic_size;
	public static final int list_data_height = R.integer.list_data_height;
	public static final int list_data_height2 = R.integer.list_data_height2;
	public static final int list_font_size = R.integer.list_font_size;
	public static final int list_title_height = R.integer.list_title_height;
	public static final int list_two_line_font_size = R.integer.list_two_line_font_size;
	public static final int mobile_authorize_change_edittext_text_size = R.integer.mobile_authorize_change_edittext_text_size;
	public static final int mobile_authorize_change_number_button_text_size = R.integer.mobile_authorize_change_number_button_text_size;
	public static final int mobile_authorize_change_number_sample_text_size = R.integer.mobile_authorize_change_number_sample_text_size;
	public static final int mobile_authorize_change_number_subtitle_text_size = R.integer.mobile_authorize_change_number_subtitle_text_size;
	public static final int offline_push_description_context_text_size = R.integer.offline_push_description_context_text_size;
	public static final int patent_frame_context_text_size = R.integer.patent_frame_context_text_size;
	public static final int quote_price_frame_font_size = R.integer.quote_price_frame_font_size;
	public static final int quote_price_frame_font_size_2 = R.integer.quote_price_frame_font_size_2;
	public static final int quote_price_frame_font_size_3 = R.integer.quote_price_frame_font_size_3;
	public static final int quote_price_frame_font_size_4 = R.integer.quote_price_frame_font_size_4;
	public static final int quote_price_frame_font_size_5 = R.integer.quote_price_frame_font_size_5;
	public static final int system_setting_custom_hint_text_size = R.integer.system_setting_custom_hint_text_size;
	public static final int system_setting_custom_main_text_size = R.integer.system_setting_custom_main_text_size;
	public static final int system_version_frame_context_text_size = R.integer.system_version_frame_context_text_size;
	public static final int title_height = R.integer.title_height;
	public static final int mobile_authorize_setting_button_text_size = R.integer.mobile_authorize_setting_button_text_size;
	public static final int mobile_authorize_setting_content_text_size = R.integer.mobile_authorize_setting_content_text_size;
	public static final int mobile_authorize_setting_decription_title_text_size = R.integer.mobile_authorize_setting_decription_title_text_size;
	public static final int mobile_authorize_setting_title_text_size = R.integer.mobile_authorize_setting_title_text_size;
}
