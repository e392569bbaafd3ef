/*
 * Holds integer resource identifiers written as fixed literals, plus the DratetoTextView styleable
 * array and its attribute indices, which are copied from com.drateto.function.R. The literal
 * values stay as written even if the resources are regenerated. The styleable fields are read from
 * the generated R class when this class initializes, so they follow it.
 */
package com.drateto.widget;

/**
 * Contains only static constants. The only runtime work is copying the styleable fields from R
 * during class initialization.
 */
public final class ResourceIds {
    /**
     * Values rise in the code-point order of their names, with uppercase names first, but the
     * sequence has gaps. A missing id therefore cannot be found by adding one to a neighbouring
     * value; each must be copied exactly.
     */
    public static final int Circle = 2131755013;
    public static final int Phone_Style = 2131755024;
    public static final int TriangleDown = 2131755030;
    public static final int TriangleUp = 2131755031;
    /**
     * The 27 abc_ entries run without a gap from 2131755033 to 2131755059, one value per name.
     */
    public static final int abc_action_bar_home_description = 2131755033;
    public static final int abc_action_bar_up_description = 2131755034;
    public static final int abc_action_menu_overflow_description = 2131755035;
    public static final int abc_action_mode_done = 2131755036;
    public static final int abc_activity_chooser_view_see_all = 2131755037;
    public static final int abc_activitychooserview_choose_application = 2131755038;
    public static final int abc_capital_off = 2131755039;
    public static final int abc_capital_on = 2131755040;
    public static final int abc_menu_alt_shortcut_label = 2131755041;
    public static final int abc_menu_ctrl_shortcut_label = 2131755042;
    public static final int abc_menu_delete_shortcut_label = 2131755043;
    public static final int abc_menu_enter_shortcut_label = 2131755044;
    public static final int abc_menu_function_shortcut_label = 2131755045;
    public static final int abc_menu_meta_shortcut_label = 2131755046;
    public static final int abc_menu_shift_shortcut_label = 2131755047;
    public static final int abc_menu_space_shortcut_label = 2131755048;
    public static final int abc_menu_sym_shortcut_label = 2131755049;
    public static final int abc_prepend_shortcut_label = 2131755050;
    public static final int abc_search_hint = 2131755051;
    public static final int abc_searchview_description_clear = 2131755052;
    public static final int abc_searchview_description_query = 2131755053;
    public static final int abc_searchview_description_search = 2131755054;
    public static final int abc_searchview_description_submit = 2131755055;
    public static final int abc_searchview_description_voice = 2131755056;
    public static final int abc_shareactionprovider_share_with = 2131755057;
    public static final int abc_shareactionprovider_share_with_application = 2131755058;
    public static final int abc_toolbar_collapse_description = 2131755059;
    /**
     * A gap follows: app_name is 2131755071, twelve above the last abc_ value, so the block above
     * cannot be extended by incrementing.
     */
    public static final int app_name = 2131755071;
    public static final int appbar_scrolling_view_behavior = 2131755076;
    public static final int bottom_sheet_behavior = 2131755132;
    /**
     * The three character_counter_ entries and chip_text are consecutive, running from 2131755150
     * to 2131755153.
     */
    public static final int character_counter_content_description = 2131755150;
    public static final int character_counter_overflowed_content_description = 2131755151;
    public static final int character_counter_pattern = 2131755152;
    public static final int chip_text = 2131755153;
    public static final int clear_text_end_icon_content_description = 2131755158;
    public static final int common_google_play_services_unknown_issue = 2131755194;
    public static final int error_icon_content_description = 2131755265;
    public static final int exposed_dropdown_menu_content_description = 2131755266;
    public static final int fab_transformation_scrim_behavior = 2131755267;
    public static final int fab_transformation_sheet_behavior = 2131755268;
    public static final int hello = 2131755382;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755384;
    public static final int icon_content_description = 2131755387;
    public static final int isOnline = 2131755392;
    public static final int item_view_role_description = 2131755393;
    public static final int material_slider_range_end = 2131755405;
    public static final int material_slider_range_start = 2131755406;
    /**
     * The 35 mtrl_ entries, from this one through the last mtrl_picker_ name, form one unbroken
     * run from 2131755417 to 2131755451.
     */
    public static final int mtrl_badge_numberless_content_description = 2131755417;
    public static final int mtrl_chip_close_icon_content_description = 2131755418;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131755419;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131755420;
    public static final int mtrl_picker_a11y_next_month = 2131755421;
    public static final int mtrl_picker_a11y_prev_month = 2131755422;
    public static final int mtrl_picker_announce_current_selection = 2131755423;
    public static final int mtrl_picker_cancel = 2131755424;
    public static final int mtrl_picker_confirm = 2131755425;
    public static final int mtrl_picker_date_header_selected = 2131755426;
    public static final int mtrl_picker_date_header_title = 2131755427;
    public static final int mtrl_picker_date_header_unselected = 2131755428;
    public static final int mtrl_picker_day_of_week_column_header = 2131755429;
    public static final int mtrl_picker_invalid_format = 2131755430;
    public static final int mtrl_picker_invalid_format_example = 2131755431;
    public static final int mtrl_picker_invalid_format_use = 2131755432;
    public static final int mtrl_picker_invalid_range = 2131755433;
    public static final int mtrl_picker_navigate_to_year_description = 2131755434;
    public static final int mtrl_picker_out_of_range = 2131755435;
    public static final int mtrl_picker_range_header_only_end_selected = 2131755436;
    public static final int mtrl_picker_range_header_only_start_selected = 2131755437;
    public static final int mtrl_picker_range_header_selected = 2131755438;
    public static final int mtrl_picker_range_header_title = 2131755439;
    public static final int mtrl_picker_range_header_unselected = 2131755440;
    public static final int mtrl_picker_save = 2131755441;
    public static final int mtrl_picker_text_input_date_hint = 2131755442;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131755443;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131755444;
    public static final int mtrl_picker_text_input_day_abbr = 2131755445;
    public static final int mtrl_picker_text_input_month_abbr = 2131755446;
    public static final int mtrl_picker_text_input_year_abbr = 2131755447;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755448;
    public static final int mtrl_picker_toggle_to_day_selection = 2131755449;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131755450;
    public static final int mtrl_picker_toggle_to_year_selection = 2131755451;
    public static final int not_updated_yet = 2131755455;
    /**
     * password_toggle_content_description and the four path_password_ entries are consecutive,
     * running from 2131755523 to 2131755527.
     */
    public static final int password_toggle_content_description = 2131755523;
    public static final int path_password_eye = 2131755524;
    public static final int path_password_eye_mask_strike_through = 2131755525;
    public static final int path_password_eye_mask_visible = 2131755526;
    public static final int path_password_strike_through = 2131755527;
    public static final int pull_to_refresh = 2131755538;
    public static final int refreshing = 2131755543;
    public static final int release_to_refresh = 2131755544;
    public static final int search_menu_title = 2131755551;
    public static final int so_name = 2131755571;
    public static final int so_ver = 2131755575;
    public static final int status_bar_notification_info_overflow = 2131755622;
    public static final int switching_notice = 2131755635;
    public static final int time_error = 2131755675;
    public static final int updated_at = 2131755695;
    public static final int updated_just_now = 2131755696;
    /**
     * widget_cancel, widget_ok and the six xlistview_ entries form one unbroken run from
     * 2131755806 to 2131755813.
     */
    public static final int widget_cancel = 2131755806;
    public static final int widget_ok = 2131755807;
    public static final int xlistview_footer_hint_normal = 2131755808;
    public static final int xlistview_footer_hint_ready = 2131755809;
    public static final int xlistview_header_hint_loading = 2131755810;
    public static final int xlistview_header_hint_normal = 2131755811;
    public static final int xlistview_header_hint_ready = 2131755812;
    public static final int xlistview_header_last_time = 2131755813;

    /** The attributes of DratetoTextView (R.styleable), read in its constructor. */
    public static final int[] DratetoTextView = com.drateto.function.R.styleable.DratetoTextView;
    /**
     * Each index is a position within the DratetoTextView array. It is used with a TypedArray
     * obtained for that array; for example, reading at DratetoTextView_android_textSize returns
     * the textSize attribute.
     */
    public static final int DratetoTextView_android_typeface = com.drateto.function.R.styleable.DratetoTextView_android_typeface;
    public static final int DratetoTextView_android_textStyle = com.drateto.function.R.styleable.DratetoTextView_android_textStyle;
    public static final int DratetoTextView_android_textSize = com.drateto.function.R.styleable.DratetoTextView_android_textSize;
    public static final int DratetoTextView_android_textColor = com.drateto.function.R.styleable.DratetoTextView_android_textColor;
    public static final int DratetoTextView_android_text = com.drateto.function.R.styleable.DratetoTextView_android_text;
    public static final int DratetoTextView_android_gravity = com.drateto.function.R.styleable.DratetoTextView_android_gravity;
    /**
     * The only index here without the android_ prefix, so it refers to an attribute declared by
     * the app rather than one from the platform namespace.
     */
    public static final int DratetoTextView_stkItemKey = com.drateto.function.R.styleable.DratetoTextView_stkItemKey;
}
