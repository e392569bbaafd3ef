/*
 * Gives fixed int values names that other code can refer to, through 344 public static final
 * fields in a final class with no methods. Each field has a constant initializer, so it is a
 * compile-time constant: the compiler copies the number into every class that reads it, and a
 * changed value only reaches those classes after they are recompiled too. Names are in
 * character-code order, and values rise strictly with them from 2131165203 to 2131165839, so no
 * two names share a value. There is no mutable state and no call order, because every field is
 * fixed where it is declared.
 */
package app.resources2;

/**
 * Being final, the class cannot be extended. No constructor is written, so Java supplies a public
 * no-argument one. An instance holds nothing of its own, since every member is static, so values
 * are read as Dimens.name. Because the values are distinct compile-time constants, they can serve
 * as case labels in one switch. Giving two names the same number would make such a switch fail to
 * compile with a duplicate label.
 */
public final class Dimens {

    /**
     * This is the first and smallest value. The 78 names with this prefix take every value from
     * 2131165203 to 2131165280 with no gap, one per field. The numbers sit near Integer.MAX_VALUE
     * (2147483647), so adding two of them overflows. For example, 2131165203 + 2131165204 is
     * 4262330407, which wraps to -32636889 in int arithmetic. Comparing them for equality or
     * ordering stays exact.
     */
    public static final int abc_action_bar_content_inset_material  = 2131165203;

    public static final int abc_action_bar_content_inset_with_nav  = 2131165204;

    public static final int abc_action_bar_default_height_material  = 2131165205;

    public static final int abc_action_bar_default_padding_end_material  = 2131165206;

    public static final int abc_action_bar_default_padding_start_material  = 2131165207;

    public static final int abc_action_bar_elevation_material  = 2131165208;

    public static final int abc_action_bar_icon_vertical_padding_material  = 2131165209;

    public static final int abc_action_bar_overflow_padding_end_material  = 2131165210;

    public static final int abc_action_bar_overflow_padding_start_material  = 2131165211;

    public static final int abc_action_bar_stacked_max_height  = 2131165212;

    public static final int abc_action_bar_stacked_tab_max_width  = 2131165213;

    public static final int abc_action_bar_subtitle_bottom_margin_material  = 2131165214;

    public static final int abc_action_bar_subtitle_top_margin_material  = 2131165215;

    public static final int abc_action_button_min_height_material  = 2131165216;

    public static final int abc_action_button_min_width_material  = 2131165217;

    public static final int abc_action_button_min_width_overflow_material  = 2131165218;

    public static final int abc_alert_dialog_button_bar_height  = 2131165219;

    public static final int abc_alert_dialog_button_dimen  = 2131165220;

    public static final int abc_button_inset_horizontal_material  = 2131165221;

    public static final int abc_button_inset_vertical_material  = 2131165222;

    public static final int abc_button_padding_horizontal_material  = 2131165223;

    public static final int abc_button_padding_vertical_material  = 2131165224;

    public static final int abc_cascading_menus_min_smallest_width  = 2131165225;

    public static final int abc_config_prefDialogWidth  = 2131165226;

    public static final int abc_control_corner_material  = 2131165227;

    public static final int abc_control_inset_material  = 2131165228;

    public static final int abc_control_padding_material  = 2131165229;

    public static final int abc_dialog_corner_radius_material  = 2131165230;

    public static final int abc_dialog_fixed_height_major  = 2131165231;

    public static final int abc_dialog_fixed_height_minor  = 2131165232;

    public static final int abc_dialog_fixed_width_major  = 2131165233;

    public static final int abc_dialog_fixed_width_minor  = 2131165234;

    public static final int abc_dialog_list_padding_bottom_no_buttons  = 2131165235;

    public static final int abc_dialog_list_padding_top_no_title  = 2131165236;

    public static final int abc_dialog_min_width_major  = 2131165237;

    public static final int abc_dialog_min_width_minor  = 2131165238;

    public static final int abc_dialog_padding_material  = 2131165239;

    public static final int abc_dialog_padding_top_material  = 2131165240;

    public static final int abc_dialog_title_divider_material  = 2131165241;

    public static final int abc_disabled_alpha_material_dark  = 2131165242;

    public static final int abc_disabled_alpha_material_light  = 2131165243;

    public static final int abc_dropdownitem_icon_width  = 2131165244;

    public static final int abc_dropdownitem_text_padding_left  = 2131165245;

    public static final int abc_dropdownitem_text_padding_right  = 2131165246;

    public static final int abc_edit_text_inset_bottom_material  = 2131165247;

    public static final int abc_edit_text_inset_horizontal_material  = 2131165248;

    public static final int abc_edit_text_inset_top_material  = 2131165249;

    public static final int abc_floating_window_z  = 2131165250;

    public static final int abc_list_item_height_large_material  = 2131165251;

    public static final int abc_list_item_height_material  = 2131165252;

    public static final int abc_list_item_height_small_material  = 2131165253;

    public static final int abc_list_item_padding_horizontal_material  = 2131165254;

    public static final int abc_panel_menu_list_width  = 2131165255;

    public static final int abc_progress_bar_height_material  = 2131165256;

    public static final int abc_search_view_preferred_height  = 2131165257;

    public static final int abc_search_view_preferred_width  = 2131165258;

    public static final int abc_seekbar_track_background_height_material  = 2131165259;

    public static final int abc_seekbar_track_progress_height_material  = 2131165260;

    public static final int abc_select_dialog_padding_start_material  = 2131165261;

    public static final int abc_switch_padding  = 2131165262;

    public static final int abc_text_size_body_1_material  = 2131165263;

    public static final int abc_text_size_body_2_material  = 2131165264;

    public static final int abc_text_size_button_material  = 2131165265;

    public static final int abc_text_size_caption_material  = 2131165266;

    public static final int abc_text_size_display_1_material  = 2131165267;

    public static final int abc_text_size_display_2_material  = 2131165268;

    public static final int abc_text_size_display_3_material  = 2131165269;

    public static final int abc_text_size_display_4_material  = 2131165270;

    public static final int abc_text_size_headline_material  = 2131165271;

    public static final int abc_text_size_large_material  = 2131165272;

    public static final int abc_text_size_medium_material  = 2131165273;

    public static final int abc_text_size_menu_header_material  = 2131165274;

    public static final int abc_text_size_menu_material  = 2131165275;

    public static final int abc_text_size_small_material  = 2131165276;

    public static final int abc_text_size_subhead_material  = 2131165277;

    /**
     * Names are ordered by character code, so a name that is a prefix of another comes first.
     * abc_text_size_title_material (2131165279) precedes abc_text_size_title_material_toolbar
     * (2131165280). This subtitle name sorts before both, because 's' comes before 't', and it
     * takes the lower value 2131165278.
     */
    public static final int abc_text_size_subtitle_material_toolbar  = 2131165278;

    public static final int abc_text_size_title_material  = 2131165279;

    public static final int abc_text_size_title_material_toolbar  = 2131165280;

    /**
     * The values jump from 2131165280 to 2131165297, so the 16 values 2131165281 through
     * 2131165296 belong to no name here. A constant added in this gap keeps both orders in step
     * only if its name also sorts between abc_text_size_title_material_toolbar and
     * action_bar_size.
     */
    public static final int action_bar_size  = 2131165297;

    /**
     * The 15 values from 2131165298 to 2131165312 are skipped before this one, and it stands alone
     * between its neighbors.
     */
    public static final int appcompat_dialog_background_inset  = 2131165313;

    /**
     * A gap of 90 unused values (2131165314 to 2131165403) comes before this name. It is the
     * widest gap in the class. These three names then hold the consecutive values 2131165404,
     * 2131165405 and 2131165406.
     */
    public static final int cardview_compat_inset_shadow  = 2131165404;

    public static final int cardview_default_elevation  = 2131165405;

    public static final int cardview_default_radius  = 2131165406;

    /**
     * The 18 values 2131165407 through 2131165424 are skipped. The seven names with this prefix
     * take 2131165425 to 2131165431 in order.
     */
    public static final int compat_button_inset_horizontal_material  = 2131165425;

    public static final int compat_button_inset_vertical_material  = 2131165426;

    public static final int compat_button_padding_horizontal_material  = 2131165427;

    public static final int compat_button_padding_vertical_material  = 2131165428;

    public static final int compat_control_corner_material  = 2131165429;

    public static final int compat_notification_large_icon_max_height  = 2131165430;

    public static final int compat_notification_large_icon_max_width  = 2131165431;

    /**
     * The value 2131165432 follows 2131165431 directly, even though the prefix changes. Unbroken
     * runs of values can cross prefix boundaries, so value adjacency alone does not show where a
     * name group ends.
     */
    public static final int default_dimension  = 2131165432;

    /**
     * After a gap of 7 (2131165433 to 2131165439), the 46 names with this prefix fill 2131165440
     * through 2131165485 with no hole. In this run, each value is 2131165440 plus the name's
     * zero-based position. For example, the fourth name, design_bottom_navigation_elevation, is
     * 2131165440 + 3 = 2131165444.
     */
    public static final int design_appbar_elevation  = 2131165440;

    public static final int design_bottom_navigation_active_item_max_width  = 2131165441;

    public static final int design_bottom_navigation_active_item_min_width  = 2131165442;

    public static final int design_bottom_navigation_active_text_size  = 2131165443;

    public static final int design_bottom_navigation_elevation  = 2131165444;

    public static final int design_bottom_navigation_height  = 2131165445;

    public static final int design_bottom_navigation_icon_size  = 2131165446;

    public static final int design_bottom_navigation_item_max_width  = 2131165447;

    public static final int design_bottom_navigation_item_min_width  = 2131165448;

    public static final int design_bottom_navigation_margin  = 2131165449;

    public static final int design_bottom_navigation_shadow_height  = 2131165450;

    public static final int design_bottom_navigation_text_size  = 2131165451;

    public static final int design_bottom_sheet_elevation  = 2131165452;

    public static final int design_bottom_sheet_modal_elevation  = 2131165453;

    public static final int design_bottom_sheet_peek_height_min  = 2131165454;

    public static final int design_fab_border_width  = 2131165455;

    public static final int design_fab_elevation  = 2131165456;

    public static final int design_fab_image_size  = 2131165457;

    public static final int design_fab_size_mini  = 2131165458;

    public static final int design_fab_size_normal  = 2131165459;

    public static final int design_fab_translation_z_hovered_focused  = 2131165460;

    public static final int design_fab_translation_z_pressed  = 2131165461;

    public static final int design_navigation_elevation  = 2131165462;

    public static final int design_navigation_icon_padding  = 2131165463;

    public static final int design_navigation_icon_size  = 2131165464;

    public static final int design_navigation_item_horizontal_padding  = 2131165465;

    public static final int design_navigation_item_icon_padding  = 2131165466;

    public static final int design_navigation_max_width  = 2131165467;

    public static final int design_navigation_padding_bottom  = 2131165468;

    public static final int design_navigation_separator_vertical_padding  = 2131165469;

    public static final int design_snackbar_action_inline_max_width  = 2131165470;

    public static final int design_snackbar_action_text_color_alpha  = 2131165471;

    public static final int design_snackbar_background_corner_radius  = 2131165472;

    public static final int design_snackbar_elevation  = 2131165473;

    public static final int design_snackbar_extra_spacing_horizontal  = 2131165474;

    public static final int design_snackbar_max_width  = 2131165475;

    public static final int design_snackbar_min_width  = 2131165476;

    public static final int design_snackbar_padding_horizontal  = 2131165477;

    public static final int design_snackbar_padding_vertical  = 2131165478;

    public static final int design_snackbar_padding_vertical_2lines  = 2131165479;

    public static final int design_snackbar_text_size  = 2131165480;

    public static final int design_tab_max_width  = 2131165481;

    public static final int design_tab_scrollable_min_width  = 2131165482;

    public static final int design_tab_text_size  = 2131165483;

    public static final int design_tab_text_size_2line  = 2131165484;

    public static final int design_textinput_caption_translate_y  = 2131165485;

    /**
     * Two values, 2131165486 and 2131165487, are skipped here. This name shares its ending with
     * abc_disabled_alpha_material_dark, yet the two numbers differ (2131165488 against
     * 2131165242). Similar names imply nothing about their values.
     */
    public static final int disabled_alpha_material_dark  = 2131165488;

    public static final int disabled_alpha_material_light  = 2131165489;

    /**
     * A gap of 57 (2131165490 to 2131165546) precedes these three names. It is the second widest
     * in the class. The names then hold 2131165547, 2131165548 and 2131165549.
     */
    public static final int fastscroll_default_thickness  = 2131165547;

    public static final int fastscroll_margin  = 2131165548;

    public static final int fastscroll_minimum_range  = 2131165549;

    /**
     * After 26 skipped values (2131165550 to 2131165575), the highlight, hint and
     * item_touch_helper names form one unbroken run of ten, from 2131165576 to 2131165585. It is
     * another run that spans three prefixes.
     */
    public static final int highlight_alpha_material_colored  = 2131165576;

    public static final int highlight_alpha_material_dark  = 2131165577;

    public static final int highlight_alpha_material_light  = 2131165578;

    public static final int hint_alpha_material_dark  = 2131165579;

    public static final int hint_alpha_material_light  = 2131165580;

    public static final int hint_pressed_alpha_material_dark  = 2131165581;

    public static final int hint_pressed_alpha_material_light  = 2131165582;

    public static final int item_touch_helper_max_drag_scroll_per_frame  = 2131165583;

    public static final int item_touch_helper_swipe_escape_max_velocity  = 2131165584;

    public static final int item_touch_helper_swipe_escape_velocity  = 2131165585;

    /**
     * Two values (2131165586, 2131165587) are skipped, then five names take 2131165588 to
     * 2131165592. The two line-height names a few fields below differ only by a trailing
     * _override, and they take adjacent values 2131165591 and 2131165592 in that order.
     */
    public static final int material_emphasis_disabled  = 2131165588;

    public static final int material_emphasis_high_type  = 2131165589;

    public static final int material_emphasis_medium  = 2131165590;

    public static final int material_text_view_test_line_height  = 2131165591;

    public static final int material_text_view_test_line_height_override  = 2131165592;

    /**
     * A single value, 2131165593, is skipped before the longest run in the class. The 163 names
     * with this prefix hold every value from 2131165594 to 2131165756. Any one of them equals
     * 2131165594 plus its zero-based position in the run. For example, mtrl_btn_corner_radius is
     * the eighteenth, so 2131165594 + 17 = 2131165611. A name inserted inside this run cannot keep
     * both orders without shifting every later value.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom  = 2131165594;

    public static final int mtrl_alert_dialog_background_inset_end  = 2131165595;

    public static final int mtrl_alert_dialog_background_inset_start  = 2131165596;

    public static final int mtrl_alert_dialog_background_inset_top  = 2131165597;

    public static final int mtrl_alert_dialog_picker_background_inset  = 2131165598;

    public static final int mtrl_badge_horizontal_edge_offset  = 2131165599;

    public static final int mtrl_badge_long_text_horizontal_padding  = 2131165600;

    public static final int mtrl_badge_radius  = 2131165601;

    public static final int mtrl_badge_text_horizontal_edge_offset  = 2131165602;

    public static final int mtrl_badge_text_size  = 2131165603;

    public static final int mtrl_badge_with_text_radius  = 2131165604;

    /**
     * This camel-case name sorts before mtrl_bottomappbar_fab_bottom_margin. After the shared
     * "fab", it compares 'O' (code 79) against '_' (code 95). So it takes the lower value
     * 2131165605, and the underscore name gets 2131165606.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode  = 2131165605;

    public static final int mtrl_bottomappbar_fab_bottom_margin  = 2131165606;

    public static final int mtrl_bottomappbar_fab_cradle_margin  = 2131165607;

    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius  = 2131165608;

    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset  = 2131165609;

    public static final int mtrl_bottomappbar_height  = 2131165610;

    public static final int mtrl_btn_corner_radius  = 2131165611;

    public static final int mtrl_btn_dialog_btn_min_width  = 2131165612;

    public static final int mtrl_btn_disabled_elevation  = 2131165613;

    public static final int mtrl_btn_disabled_z  = 2131165614;

    public static final int mtrl_btn_elevation  = 2131165615;

    public static final int mtrl_btn_focused_z  = 2131165616;

    public static final int mtrl_btn_hovered_z  = 2131165617;

    public static final int mtrl_btn_icon_btn_padding_left  = 2131165618;

    public static final int mtrl_btn_icon_padding  = 2131165619;

    public static final int mtrl_btn_inset  = 2131165620;

    public static final int mtrl_btn_letter_spacing  = 2131165621;

    public static final int mtrl_btn_padding_bottom  = 2131165622;

    public static final int mtrl_btn_padding_left  = 2131165623;

    public static final int mtrl_btn_padding_right  = 2131165624;

    public static final int mtrl_btn_padding_top  = 2131165625;

    public static final int mtrl_btn_pressed_z  = 2131165626;

    public static final int mtrl_btn_stroke_size  = 2131165627;

    public static final int mtrl_btn_text_btn_icon_padding  = 2131165628;

    public static final int mtrl_btn_text_btn_padding_left  = 2131165629;

    public static final int mtrl_btn_text_btn_padding_right  = 2131165630;

    public static final int mtrl_btn_text_size  = 2131165631;

    public static final int mtrl_btn_z  = 2131165632;

    public static final int mtrl_calendar_action_height  = 2131165633;

    public static final int mtrl_calendar_action_padding  = 2131165634;

    public static final int mtrl_calendar_bottom_padding  = 2131165635;

    public static final int mtrl_calendar_content_padding  = 2131165636;

    public static final int mtrl_calendar_day_corner  = 2131165637;

    public static final int mtrl_calendar_day_height  = 2131165638;

    public static final int mtrl_calendar_day_horizontal_padding  = 2131165639;

    public static final int mtrl_calendar_day_today_stroke  = 2131165640;

    public static final int mtrl_calendar_day_vertical_padding  = 2131165641;

    public static final int mtrl_calendar_day_width  = 2131165642;

    public static final int mtrl_calendar_days_of_week_height  = 2131165643;

    public static final int mtrl_calendar_dialog_background_inset  = 2131165644;

    public static final int mtrl_calendar_header_content_padding  = 2131165645;

    public static final int mtrl_calendar_header_content_padding_fullscreen  = 2131165646;

    public static final int mtrl_calendar_header_divider_thickness  = 2131165647;

    public static final int mtrl_calendar_header_height  = 2131165648;

    public static final int mtrl_calendar_header_height_fullscreen  = 2131165649;

    public static final int mtrl_calendar_header_selection_line_height  = 2131165650;

    public static final int mtrl_calendar_header_text_padding  = 2131165651;

    public static final int mtrl_calendar_header_toggle_margin_bottom  = 2131165652;

    public static final int mtrl_calendar_header_toggle_margin_top  = 2131165653;

    public static final int mtrl_calendar_landscape_header_width  = 2131165654;

    public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis  = 2131165655;

    public static final int mtrl_calendar_month_horizontal_padding  = 2131165656;

    public static final int mtrl_calendar_month_vertical_padding  = 2131165657;

    public static final int mtrl_calendar_navigation_bottom_padding  = 2131165658;

    public static final int mtrl_calendar_navigation_height  = 2131165659;

    public static final int mtrl_calendar_navigation_top_padding  = 2131165660;

    public static final int mtrl_calendar_pre_l_text_clip_padding  = 2131165661;

    public static final int mtrl_calendar_selection_baseline_to_top_fullscreen  = 2131165662;

    public static final int mtrl_calendar_selection_text_baseline_to_bottom  = 2131165663;

    public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen  = 2131165664;

    public static final int mtrl_calendar_selection_text_baseline_to_top  = 2131165665;

    public static final int mtrl_calendar_text_input_padding_top  = 2131165666;

    public static final int mtrl_calendar_title_baseline_to_top  = 2131165667;

    public static final int mtrl_calendar_title_baseline_to_top_fullscreen  = 2131165668;

    public static final int mtrl_calendar_year_corner  = 2131165669;

    public static final int mtrl_calendar_year_height  = 2131165670;

    public static final int mtrl_calendar_year_horizontal_padding  = 2131165671;

    public static final int mtrl_calendar_year_vertical_padding  = 2131165672;

    public static final int mtrl_calendar_year_width  = 2131165673;

    public static final int mtrl_card_checked_icon_margin  = 2131165674;

    public static final int mtrl_card_checked_icon_size  = 2131165675;

    public static final int mtrl_card_corner_radius  = 2131165676;

    public static final int mtrl_card_dragged_z  = 2131165677;

    public static final int mtrl_card_elevation  = 2131165678;

    public static final int mtrl_card_spacing  = 2131165679;

    public static final int mtrl_chip_pressed_translation_z  = 2131165680;

    public static final int mtrl_chip_text_size  = 2131165681;

    public static final int mtrl_edittext_rectangle_top_offset  = 2131165682;

    public static final int mtrl_exposed_dropdown_menu_popup_elevation  = 2131165683;

    public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset  = 2131165684;

    public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding  = 2131165685;

    public static final int mtrl_extended_fab_bottom_padding  = 2131165686;

    public static final int mtrl_extended_fab_corner_radius  = 2131165687;

    public static final int mtrl_extended_fab_disabled_elevation  = 2131165688;

    public static final int mtrl_extended_fab_disabled_translation_z  = 2131165689;

    public static final int mtrl_extended_fab_elevation  = 2131165690;

    public static final int mtrl_extended_fab_end_padding  = 2131165691;

    public static final int mtrl_extended_fab_end_padding_icon  = 2131165692;

    public static final int mtrl_extended_fab_icon_size  = 2131165693;

    public static final int mtrl_extended_fab_icon_text_spacing  = 2131165694;

    public static final int mtrl_extended_fab_min_height  = 2131165695;

    public static final int mtrl_extended_fab_min_width  = 2131165696;

    public static final int mtrl_extended_fab_start_padding  = 2131165697;

    public static final int mtrl_extended_fab_start_padding_icon  = 2131165698;

    public static final int mtrl_extended_fab_top_padding  = 2131165699;

    public static final int mtrl_extended_fab_translation_z_base  = 2131165700;

    public static final int mtrl_extended_fab_translation_z_hovered_focused  = 2131165701;

    public static final int mtrl_extended_fab_translation_z_pressed  = 2131165702;

    public static final int mtrl_fab_elevation  = 2131165703;

    public static final int mtrl_fab_min_touch_target  = 2131165704;

    public static final int mtrl_fab_translation_z_hovered_focused  = 2131165705;

    public static final int mtrl_fab_translation_z_pressed  = 2131165706;

    /**
     * These four names and the four with the other ripple prefix below are separated only by
     * mtrl_large_touch_target (2131165711). The eight values from 2131165707 to 2131165715 stay
     * consecutive across all nine names.
     */
    public static final int mtrl_high_ripple_default_alpha  = 2131165707;

    public static final int mtrl_high_ripple_focused_alpha  = 2131165708;

    public static final int mtrl_high_ripple_hovered_alpha  = 2131165709;

    public static final int mtrl_high_ripple_pressed_alpha  = 2131165710;

    public static final int mtrl_large_touch_target  = 2131165711;

    public static final int mtrl_low_ripple_default_alpha  = 2131165712;

    public static final int mtrl_low_ripple_focused_alpha  = 2131165713;

    public static final int mtrl_low_ripple_hovered_alpha  = 2131165714;

    public static final int mtrl_low_ripple_pressed_alpha  = 2131165715;

    public static final int mtrl_min_touch_target_size  = 2131165716;

    public static final int mtrl_navigation_elevation  = 2131165717;

    public static final int mtrl_navigation_item_horizontal_padding  = 2131165718;

    public static final int mtrl_navigation_item_icon_padding  = 2131165719;

    public static final int mtrl_navigation_item_icon_size  = 2131165720;

    public static final int mtrl_navigation_item_shape_horizontal_margin  = 2131165721;

    public static final int mtrl_navigation_item_shape_vertical_margin  = 2131165722;

    public static final int mtrl_shape_corner_size_large_component  = 2131165723;

    public static final int mtrl_shape_corner_size_medium_component  = 2131165724;

    public static final int mtrl_shape_corner_size_small_component  = 2131165725;

    public static final int mtrl_slider_halo_radius  = 2131165726;

    public static final int mtrl_slider_label_padding  = 2131165727;

    public static final int mtrl_slider_label_radius  = 2131165728;

    public static final int mtrl_slider_label_square_side  = 2131165729;

    public static final int mtrl_slider_thumb_elevation  = 2131165730;

    public static final int mtrl_slider_thumb_radius  = 2131165731;

    public static final int mtrl_slider_track_height  = 2131165732;

    public static final int mtrl_slider_track_side_padding  = 2131165733;

    public static final int mtrl_slider_track_top  = 2131165734;

    public static final int mtrl_slider_widget_height  = 2131165735;

    public static final int mtrl_snackbar_action_text_color_alpha  = 2131165736;

    public static final int mtrl_snackbar_background_corner_radius  = 2131165737;

    public static final int mtrl_snackbar_background_overlay_color_alpha  = 2131165738;

    public static final int mtrl_snackbar_margin  = 2131165739;

    public static final int mtrl_switch_thumb_elevation  = 2131165740;

    public static final int mtrl_textinput_box_corner_radius_medium  = 2131165741;

    public static final int mtrl_textinput_box_corner_radius_small  = 2131165742;

    public static final int mtrl_textinput_box_label_cutout_padding  = 2131165743;

    public static final int mtrl_textinput_box_stroke_width_default  = 2131165744;

    public static final int mtrl_textinput_box_stroke_width_focused  = 2131165745;

    public static final int mtrl_textinput_counter_margin_start  = 2131165746;

    public static final int mtrl_textinput_end_icon_margin_start  = 2131165747;

    public static final int mtrl_textinput_outline_box_expanded_padding  = 2131165748;

    public static final int mtrl_textinput_start_icon_margin_end  = 2131165749;

    public static final int mtrl_toolbar_default_height  = 2131165750;

    /**
     * Camel-case parts are compared by character code like any other, and arrowSize sorts before
     * cornerSize because 'a' precedes 'c'. The tooltip names run 2131165751 to 2131165755.
     * mtrl_transition_shared_axis_slide_distance then ends the long run at 2131165756.
     */
    public static final int mtrl_tooltip_arrowSize  = 2131165751;

    public static final int mtrl_tooltip_cornerSize  = 2131165752;

    public static final int mtrl_tooltip_minHeight  = 2131165753;

    public static final int mtrl_tooltip_minWidth  = 2131165754;

    public static final int mtrl_tooltip_padding  = 2131165755;

    public static final int mtrl_transition_shared_axis_slide_distance  = 2131165756;

    /**
     * Two values (2131165757, 2131165758) are skipped. The 15 names with this prefix then fill
     * 2131165759 through 2131165773 with no gap. In this run, a value equals 2131165759 plus the
     * name's position from zero.
     */
    public static final int notification_action_icon_size  = 2131165759;

    public static final int notification_action_text_size  = 2131165760;

    public static final int notification_big_circle_margin  = 2131165761;

    public static final int notification_content_margin_start  = 2131165762;

    public static final int notification_large_icon_height  = 2131165763;

    public static final int notification_large_icon_width  = 2131165764;

    public static final int notification_main_column_padding_top  = 2131165765;

    public static final int notification_media_narrow_margin  = 2131165766;

    public static final int notification_right_icon_size  = 2131165767;

    public static final int notification_right_side_padding_top  = 2131165768;

    public static final int notification_small_icon_background_padding  = 2131165769;

    public static final int notification_small_icon_size_as_large  = 2131165770;

    public static final int notification_subtext_size  = 2131165771;

    public static final int notification_top_pad  = 2131165772;

    public static final int notification_top_pad_large_text  = 2131165773;

    /**
     * A lone value with a gap of 49 before it (2131165774 to 2131165822) and 8 after it
     * (2131165824 to 2131165831). Its name begins with "test_", so it sorts after every
     * "notification_" name and before every "tooltip_" name, as its value does.
     */
    public static final int test_mtrl_calendar_day_cornerSize  = 2131165823;

    /**
     * The last eight names share this prefix and hold 2131165832 to 2131165839 in order.
     */
    public static final int tooltip_corner_radius  = 2131165832;

    public static final int tooltip_horizontal_padding  = 2131165833;

    public static final int tooltip_margin  = 2131165834;

    public static final int tooltip_precise_anchor_extra_offset  = 2131165835;

    public static final int tooltip_precise_anchor_threshold  = 2131165836;

    public static final int tooltip_vertical_padding  = 2131165837;

    public static final int tooltip_y_offset_non_touch  = 2131165838;

    /**
     * This is the largest value. Across the class, the values span 637 numbers from 2131165203 to
     * 2131165839. 344 of them are named and 293 are left in 13 gaps. The headroom up to
     * Integer.MAX_VALUE is 2147483647 - 2131165839 = 16317808.
     */
    public static final int tooltip_y_offset_touch  = 2131165839;
}
