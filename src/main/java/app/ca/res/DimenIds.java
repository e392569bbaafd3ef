/*
 * Gives named int constants for dimension resources, so other code can refer to each one through a
 * field instead of repeating a raw number. The first 262 fields carry fixed literals listed in
 * strictly ascending order, while the final three copy their values from
 * com.drateto.function.R.dimen. The class declares no methods and nothing changes after class
 * initialization, so callers share only read-only values and need no call order. Keeping that
 * ascending order when adding a literal is what makes a duplicate or out-of-place value visible at
 * a glance.
 */
package app.ca.res;

/**
 * Being final, the class cannot be subclassed, and every member is static, so callers read values
 * as DimenIds.name without creating an instance; no field holds per-instance state.
 */
public final class DimenIds {
    /**
     * Each literal field is a static final int set from a constant expression, which makes it a
     * constant variable: the compiler copies the number into every class that reads it, so a
     * changed literal reaches callers only once they are recompiled. The same property lets these
     * fields serve as switch case labels, and two fields sharing one value would make such a
     * switch fail to compile with a duplicate label.
     */
    public static final int abc_action_bar_content_inset_material = 2131165203;
    public static final int abc_action_bar_content_inset_with_nav = 2131165204;
    public static final int abc_action_bar_default_height_material = 2131165205;
    public static final int abc_action_bar_default_padding_end_material = 2131165206;
    public static final int abc_action_bar_default_padding_start_material = 2131165207;
    public static final int abc_action_bar_elevation_material = 2131165208;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165209;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165210;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165211;
    public static final int abc_action_bar_stacked_max_height = 2131165212;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165213;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165214;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165215;
    public static final int abc_action_button_min_height_material = 2131165216;
    public static final int abc_action_button_min_width_material = 2131165217;
    public static final int abc_action_button_min_width_overflow_material = 2131165218;
    public static final int abc_alert_dialog_button_bar_height = 2131165219;
    public static final int abc_alert_dialog_button_dimen = 2131165220;
    public static final int abc_button_inset_horizontal_material = 2131165221;
    public static final int abc_button_inset_vertical_material = 2131165222;
    public static final int abc_button_padding_horizontal_material = 2131165223;
    public static final int abc_button_padding_vertical_material = 2131165224;
    public static final int abc_cascading_menus_min_smallest_width = 2131165225;
    public static final int abc_config_prefDialogWidth = 2131165226;
    public static final int abc_control_corner_material = 2131165227;
    public static final int abc_control_inset_material = 2131165228;
    public static final int abc_control_padding_material = 2131165229;
    public static final int abc_dialog_corner_radius_material = 2131165230;
    public static final int abc_dialog_fixed_height_major = 2131165231;
    public static final int abc_dialog_fixed_height_minor = 2131165232;
    public static final int abc_dialog_fixed_width_major = 2131165233;
    public static final int abc_dialog_fixed_width_minor = 2131165234;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165235;
    public static final int abc_dialog_list_padding_top_no_title = 2131165236;
    public static final int abc_dialog_min_width_major = 2131165237;
    public static final int abc_dialog_min_width_minor = 2131165238;
    public static final int abc_dialog_padding_material = 2131165239;
    public static final int abc_dialog_padding_top_material = 2131165240;
    public static final int abc_dialog_title_divider_material = 2131165241;
    public static final int abc_disabled_alpha_material_dark = 2131165242;
    public static final int abc_disabled_alpha_material_light = 2131165243;
    public static final int abc_dropdownitem_icon_width = 2131165244;
    public static final int abc_dropdownitem_text_padding_left = 2131165245;
    public static final int abc_dropdownitem_text_padding_right = 2131165246;
    public static final int abc_edit_text_inset_bottom_material = 2131165247;
    public static final int abc_edit_text_inset_horizontal_material = 2131165248;
    public static final int abc_edit_text_inset_top_material = 2131165249;
    public static final int abc_floating_window_z = 2131165250;
    public static final int abc_list_item_height_large_material = 2131165251;
    public static final int abc_list_item_height_material = 2131165252;
    public static final int abc_list_item_height_small_material = 2131165253;
    public static final int abc_list_item_padding_horizontal_material = 2131165254;
    public static final int abc_panel_menu_list_width = 2131165255;
    public static final int abc_progress_bar_height_material = 2131165256;
    public static final int abc_search_view_preferred_height = 2131165257;
    public static final int abc_search_view_preferred_width = 2131165258;
    public static final int abc_seekbar_track_background_height_material = 2131165259;
    public static final int abc_seekbar_track_progress_height_material = 2131165260;
    public static final int abc_select_dialog_padding_start_material = 2131165261;
    public static final int abc_switch_padding = 2131165262;
    public static final int abc_text_size_body_1_material = 2131165263;
    public static final int abc_text_size_body_2_material = 2131165264;
    public static final int abc_text_size_button_material = 2131165265;
    public static final int abc_text_size_caption_material = 2131165266;
    public static final int abc_text_size_display_1_material = 2131165267;
    public static final int abc_text_size_display_2_material = 2131165268;
    public static final int abc_text_size_display_3_material = 2131165269;
    public static final int abc_text_size_display_4_material = 2131165270;
    public static final int abc_text_size_headline_material = 2131165271;
    public static final int abc_text_size_large_material = 2131165272;
    public static final int abc_text_size_medium_material = 2131165273;
    public static final int abc_text_size_menu_header_material = 2131165274;
    public static final int abc_text_size_menu_material = 2131165275;
    public static final int abc_text_size_small_material = 2131165276;
    public static final int abc_text_size_subhead_material = 2131165277;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165278;
    public static final int abc_text_size_title_material = 2131165279;
    /**
     * Values rise by exactly one from 2131165203 to 2131165280, so this opening stretch is one
     * unbroken run: 2131165280 - 2131165203 + 1 = 78, matching the 78 fields from
     * abc_action_bar_content_inset_material down to this one. A field added inside this stretch
     * therefore has no free number between its neighbours.
     */
    public static final int abc_text_size_title_material_toolbar = 2131165280;
    /**
     * The order is ascending but not gapless: after 2131165280 the next value is 2131165292, so
     * 2131165281 through 2131165291 belong to no field in this class. A new literal placed here
     * must still sit between its neighbours' values for the order to hold.
     */
    public static final int accounts_filter_layout_height = 2131165292;
    public static final int accounts_filter_show_dialog_offset = 2131165293;
    public static final int accounts_filter_text_size = 2131165294;
    public static final int accounts_filter_title_height = 2131165295;
    public static final int accounts_filter_title_size = 2131165296;
    /**
     * Adjacent names do not imply adjacent values: actionbar_button_height is 2131165300 and
     * actionbar_button_width is 2131165304, four apart, so a value cannot be inferred from where a
     * name falls alphabetically.
     */
    public static final int actionbar_button_height = 2131165300;
    public static final int actionbar_button_width = 2131165304;
    public static final int actionbar_height = 2131165305;
    /**
     * The jump from 2131165305 to 2131165399 is the widest step so far; nothing in this class
     * depends on the size of a step, only on each value being larger than the one before it.
     */
    public static final int best_five_font_size = 2131165399;
    public static final int browser_actions_context_menu_max_width = 2131165400;
    public static final int browser_actions_context_menu_min_padding = 2131165401;
    public static final int cardview_compat_inset_shadow = 2131165404;
    public static final int cardview_default_elevation = 2131165405;
    public static final int cardview_default_radius = 2131165406;
    /**
     * The com_facebook_ fields run from 2131165409 to 2131165424 without a break, 16 values for
     * the 16 fields, and the compat_ fields that follow continue at 2131165425, so one unbroken
     * run can span two name prefixes.
     */
    public static final int com_facebook_auth_dialog_corner_radius = 2131165409;
    public static final int com_facebook_auth_dialog_corner_radius_oversized = 2131165410;
    public static final int com_facebook_button_corner_radius = 2131165411;
    public static final int com_facebook_button_login_corner_radius = 2131165412;
    public static final int com_facebook_likeboxcountview_border_radius = 2131165413;
    public static final int com_facebook_likeboxcountview_border_width = 2131165414;
    public static final int com_facebook_likeboxcountview_caret_height = 2131165415;
    public static final int com_facebook_likeboxcountview_caret_width = 2131165416;
    public static final int com_facebook_likeboxcountview_text_padding = 2131165417;
    public static final int com_facebook_likeboxcountview_text_size = 2131165418;
    public static final int com_facebook_likeview_edge_padding = 2131165419;
    public static final int com_facebook_likeview_internal_padding = 2131165420;
    public static final int com_facebook_likeview_text_size = 2131165421;
    public static final int com_facebook_profilepictureview_preset_size_large = 2131165422;
    public static final int com_facebook_profilepictureview_preset_size_normal = 2131165423;
    public static final int com_facebook_profilepictureview_preset_size_small = 2131165424;
    public static final int compat_button_inset_horizontal_material = 2131165425;
    public static final int compat_button_inset_vertical_material = 2131165426;
    public static final int compat_button_padding_horizontal_material = 2131165427;
    public static final int compat_button_padding_vertical_material = 2131165428;
    public static final int compat_control_corner_material = 2131165429;
    public static final int compat_notification_large_icon_max_height = 2131165430;
    public static final int compat_notification_large_icon_max_width = 2131165431;
    /**
     * The compat_ run ends at 2131165431 and design_ restarts at 2131165440, leaving 2131165432
     * through 2131165439 to no field in this class.
     */
    public static final int design_appbar_elevation = 2131165440;
    public static final int design_bottom_navigation_active_item_max_width = 2131165441;
    public static final int design_bottom_navigation_active_item_min_width = 2131165442;
    public static final int design_bottom_navigation_active_text_size = 2131165443;
    public static final int design_bottom_navigation_elevation = 2131165444;
    public static final int design_bottom_navigation_height = 2131165445;
    public static final int design_bottom_navigation_icon_size = 2131165446;
    public static final int design_bottom_navigation_item_max_width = 2131165447;
    public static final int design_bottom_navigation_item_min_width = 2131165448;
    public static final int design_bottom_navigation_margin = 2131165449;
    public static final int design_bottom_navigation_shadow_height = 2131165450;
    public static final int design_bottom_navigation_text_size = 2131165451;
    /**
     * Inside the design_ group the values skip from 2131165451 to 2131165453, so a shared prefix
     * does not guarantee a run without gaps; the design_snackbar_ fields show the same step from
     * 2131165470 to 2131165472.
     */
    public static final int design_bottom_sheet_modal_elevation = 2131165453;
    public static final int design_bottom_sheet_peek_height_min = 2131165454;
    public static final int design_fab_border_width = 2131165455;
    public static final int design_fab_elevation = 2131165456;
    public static final int design_fab_image_size = 2131165457;
    public static final int design_fab_size_mini = 2131165458;
    public static final int design_fab_size_normal = 2131165459;
    public static final int design_fab_translation_z_hovered_focused = 2131165460;
    public static final int design_fab_translation_z_pressed = 2131165461;
    public static final int design_navigation_elevation = 2131165462;
    public static final int design_navigation_icon_padding = 2131165463;
    public static final int design_navigation_icon_size = 2131165464;
    public static final int design_navigation_item_horizontal_padding = 2131165465;
    public static final int design_navigation_item_icon_padding = 2131165466;
    public static final int design_navigation_max_width = 2131165467;
    public static final int design_navigation_padding_bottom = 2131165468;
    public static final int design_navigation_separator_vertical_padding = 2131165469;
    public static final int design_snackbar_action_inline_max_width = 2131165470;
    public static final int design_snackbar_background_corner_radius = 2131165472;
    public static final int design_snackbar_elevation = 2131165473;
    public static final int design_snackbar_extra_spacing_horizontal = 2131165474;
    public static final int design_snackbar_max_width = 2131165475;
    public static final int design_snackbar_min_width = 2131165476;
    public static final int design_snackbar_padding_horizontal = 2131165477;
    public static final int design_snackbar_padding_vertical = 2131165478;
    public static final int design_snackbar_padding_vertical_2lines = 2131165479;
    public static final int design_snackbar_text_size = 2131165480;
    public static final int design_tab_max_width = 2131165481;
    public static final int design_tab_scrollable_min_width = 2131165482;
    public static final int design_tab_text_size = 2131165483;
    public static final int design_tab_text_size_2line = 2131165484;
    public static final int design_textinput_caption_translate_y = 2131165485;
    /**
     * These two sit at 2131165488 and 2131165489, apart from the abc_disabled_alpha_ pair at
     * 2131165242 and 2131165243, so fields with similar names hold distinct values and are not
     * aliases of each other.
     */
    public static final int disabled_alpha_material_dark = 2131165488;
    public static final int disabled_alpha_material_light = 2131165489;
    public static final int fab_margin = 2131165546;
    public static final int fastscroll_default_thickness = 2131165547;
    public static final int fastscroll_margin = 2131165548;
    public static final int fastscroll_minimum_range = 2131165549;
    public static final int highlight_alpha_material_colored = 2131165576;
    public static final int highlight_alpha_material_dark = 2131165577;
    public static final int highlight_alpha_material_light = 2131165578;
    public static final int hint_alpha_material_dark = 2131165579;
    public static final int hint_alpha_material_light = 2131165580;
    public static final int hint_pressed_alpha_material_dark = 2131165581;
    public static final int hint_pressed_alpha_material_light = 2131165582;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165583;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165584;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165585;
    /**
     * This field is placed by value, not by name: 2131165593 falls between
     * item_touch_helper_swipe_escape_velocity at 2131165585 and the mtrl_ fields from 2131165605,
     * so it sits here although its name would sort much earlier alphabetically. New fields go in
     * by value to keep that rule.
     */
    public static final int drateto_dialog_radius = 2131165593;
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165605;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165607;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165608;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165609;
    public static final int mtrl_bottomappbar_height = 2131165610;
    public static final int mtrl_btn_corner_radius = 2131165611;
    public static final int mtrl_btn_dialog_btn_min_width = 2131165612;
    public static final int mtrl_btn_disabled_elevation = 2131165613;
    public static final int mtrl_btn_disabled_z = 2131165614;
    public static final int mtrl_btn_elevation = 2131165615;
    public static final int mtrl_btn_focused_z = 2131165616;
    public static final int mtrl_btn_hovered_z = 2131165617;
    public static final int mtrl_btn_icon_btn_padding_left = 2131165618;
    public static final int mtrl_btn_icon_padding = 2131165619;
    public static final int mtrl_btn_inset = 2131165620;
    public static final int mtrl_btn_letter_spacing = 2131165621;
    public static final int mtrl_btn_padding_bottom = 2131165622;
    public static final int mtrl_btn_padding_left = 2131165623;
    public static final int mtrl_btn_padding_right = 2131165624;
    public static final int mtrl_btn_padding_top = 2131165625;
    public static final int mtrl_btn_pressed_z = 2131165626;
    public static final int mtrl_btn_stroke_size = 2131165627;
    public static final int mtrl_btn_text_btn_icon_padding = 2131165628;
    public static final int mtrl_btn_text_btn_padding_left = 2131165629;
    public static final int mtrl_btn_text_btn_padding_right = 2131165630;
    public static final int mtrl_btn_text_size = 2131165631;
    public static final int mtrl_btn_z = 2131165632;
    /**
     * The mtrl_btn_ run ends at 2131165632 and mtrl_card_elevation starts at 2131165678, so values
     * 2131165633 through 2131165677 belong to no field in this class.
     */
    public static final int mtrl_card_elevation = 2131165678;
    public static final int mtrl_card_spacing = 2131165679;
    public static final int mtrl_chip_pressed_translation_z = 2131165680;
    public static final int mtrl_chip_text_size = 2131165681;
    /**
     * mtrl_fab_elevation is 2131165703 and the next field is 2131165705, so a field inserted
     * between them, keeping the order, could take only 2131165704.
     */
    public static final int mtrl_fab_elevation = 2131165703;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131165705;
    public static final int mtrl_fab_translation_z_pressed = 2131165706;
    public static final int mtrl_navigation_elevation = 2131165717;
    public static final int mtrl_navigation_item_horizontal_padding = 2131165718;
    public static final int mtrl_navigation_item_icon_padding = 2131165719;
    public static final int mtrl_snackbar_background_corner_radius = 2131165737;
    public static final int mtrl_snackbar_margin = 2131165739;
    public static final int mtrl_textinput_box_corner_radius_medium = 2131165741;
    public static final int mtrl_textinput_box_corner_radius_small = 2131165742;
    public static final int mtrl_textinput_box_label_cutout_padding = 2131165743;
    public static final int mtrl_textinput_box_stroke_width_default = 2131165744;
    public static final int mtrl_textinput_box_stroke_width_focused = 2131165745;
    public static final int mtrl_textinput_outline_box_expanded_padding = 2131165748;
    public static final int mtrl_toolbar_default_height = 2131165750;
    public static final int new_account_dialog_btn_height = 2131165757;
    /**
     * From here through order_confirm_button_textSize the values climb by one from 2131165759 to
     * 2131165777: 2131165777 - 2131165759 + 1 = 19, one value for each of the 19 fields across the
     * notification_ and order_ prefixes.
     */
    public static final int notification_action_icon_size = 2131165759;
    public static final int notification_action_text_size = 2131165760;
    public static final int notification_big_circle_margin = 2131165761;
    public static final int notification_content_margin_start = 2131165762;
    public static final int notification_large_icon_height = 2131165763;
    public static final int notification_large_icon_width = 2131165764;
    public static final int notification_main_column_padding_top = 2131165765;
    public static final int notification_media_narrow_margin = 2131165766;
    public static final int notification_right_icon_size = 2131165767;
    public static final int notification_right_side_padding_top = 2131165768;
    public static final int notification_small_icon_background_padding = 2131165769;
    public static final int notification_small_icon_size_as_large = 2131165770;
    public static final int notification_subtext_size = 2131165771;
    public static final int notification_top_pad = 2131165772;
    public static final int notification_top_pad_large_text = 2131165773;
    public static final int order_column_height = 2131165774;
    public static final int order_column_paddingH = 2131165775;
    public static final int order_confirm_button_height = 2131165776;
    public static final int order_confirm_button_textSize = 2131165777;
    /**
     * The subtitle_ fields restart at 2131165817 and run four in a row to 2131165820; the
     * title_font_size_ fields that follow step from 2131165826 to 2131165829, so a name ending in
     * a number, such as title_font_size_small_14, carries no value that can be read from that
     * name.
     */
    public static final int subtitle_corner_radius = 2131165817;
    public static final int subtitle_outline_width = 2131165818;
    public static final int subtitle_shadow_offset = 2131165819;
    public static final int subtitle_shadow_radius = 2131165820;
    public static final int title_font_size = 2131165824;
    public static final int title_font_size_big = 2131165825;
    public static final int title_font_size_small = 2131165826;
    public static final int title_font_size_small_14 = 2131165829;
    public static final int tooltip_corner_radius = 2131165832;
    public static final int tooltip_horizontal_padding = 2131165833;
    public static final int tooltip_margin = 2131165834;
    public static final int tooltip_precise_anchor_extra_offset = 2131165835;
    public static final int tooltip_precise_anchor_threshold = 2131165836;
    public static final int tooltip_vertical_padding = 2131165837;
    public static final int tooltip_y_offset_non_touch = 2131165838;
    public static final int tooltip_y_offset_touch = 2131165839;
    /**
     * The closing run 2131165845 to 2131165848 holds the four largest literals, so a literal
     * appended after vote_title_height must be above 2131165848 to keep the order ascending.
     */
    public static final int viewpagertab_height = 2131165845;
    public static final int vote_edittext_height = 2131165846;
    public static final int vote_margin_2 = 2131165847;
    /**
     * The largest literal, 2131165848, stays below Integer.MAX_VALUE of 2147483647, so every
     * number here fits an int without a cast; a literal past that limit would not compile as an
     * int.
     */
    public static final int vote_title_height = 2131165848;

    /** Dimensions that carry no number here take their ids from R. */
    public static final int popmenu_yoff = com.drateto.function.R.dimen.popmenu_yoff;
    /**
     * Unlike the literals above, this value comes from R.dimen, so it follows R whenever R is
     * rebuilt. If that R field is itself a constant variable the number is copied into callers at
     * compile time and the field can be a switch case label; otherwise it is read while this class
     * initializes and cannot be used as a label.
     */
    public static final int acc_strad_month_column_width = com.drateto.function.R.dimen.acc_strad_month_column_width;
    /**
     * Fields copied from R fall outside the ascending-order check used for the literals, so a
     * clash between one of them and a literal above would not show up by reading the order of
     * numbers; only comparing the actual values at run time confirms they differ.
     */
    public static final int acc_strad_row_height = com.drateto.function.R.dimen.acc_strad_row_height;
}
