/*
 * Holds a flat table of named int constants, one per dimension-style entry, which other code reads
 * through static field access. Most fields get their value in the declaration, while a dozen are
 * declared blank and assigned in the static block at the end. So the class mixes compile-time
 * constants with values fixed only when the class is initialized. Within each run the values rise
 * by one in declaration order, and the block's assignments slot between their neighbouring fields.
 * Read together, fields and block give one ascending sequence with no repeats. There is no method
 * and no mutable state: every value is set once and never changes.
 */
package app.resources;

/**
 * Final, so no subclass can add or shadow entries; every field is public static final, so callers
 * read them as DimenResources.field without any instance.
 */
public final class DimenResources {
    /**
     * This value is a constant expression in the declaration, so the compiler copies 2131165203
     * into any class that references the field. A change here reaches those classes only after
     * they are recompiled as well.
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
    /**
     * Blank final: the compiler rejects the class unless the static block assigns this field
     * exactly once. Readers get the value at class initialization instead of an inlined literal.
     * It sits between 2131165211 above and 2131165214 below and receives 2131165212, which keeps
     * the sequence unbroken.
     */
    public static final int abc_action_bar_stacked_max_height;
    public static final int abc_action_bar_stacked_tab_max_width;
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
    /**
     * Like the other blank fields, this one cannot serve as a switch case label or an annotation
     * element value, since both need compile-time constants; the inline-initialized fields can
     * serve there.
     */
    public static final int abc_cascading_menus_min_smallest_width;
    public static final int abc_config_prefDialogWidth;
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
    public static final int abc_dropdownitem_icon_width;
    public static final int abc_dropdownitem_text_padding_left;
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
    /**
     * Its block value, 2131165257, follows abc_progress_bar_height_material at 2131165256, and
     * abc_search_view_preferred_width takes 2131165258 just before the inline 2131165259 below.
     */
    public static final int abc_search_view_preferred_height;
    public static final int abc_search_view_preferred_width;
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
    public static final int abc_text_size_title_material_toolbar = 2131165280;
    /**
     * The sequence jumps here from 2131165280 to 2131165425. Inside this compat_ group and each
     * later name group the values again rise by one, for example 2131165425 through 2131165431 for
     * these seven fields.
     */
    public static final int compat_button_inset_horizontal_material = 2131165425;
    public static final int compat_button_inset_vertical_material = 2131165426;
    public static final int compat_button_padding_horizontal_material = 2131165427;
    public static final int compat_button_padding_vertical_material = 2131165428;
    public static final int compat_control_corner_material = 2131165429;
    public static final int compat_notification_large_icon_max_height = 2131165430;
    public static final int compat_notification_large_icon_max_width = 2131165431;
    public static final int disabled_alpha_material_dark = 2131165488;
    public static final int disabled_alpha_material_light = 2131165489;
    public static final int highlight_alpha_material_colored = 2131165576;
    public static final int highlight_alpha_material_dark = 2131165577;
    public static final int highlight_alpha_material_light = 2131165578;
    public static final int hint_alpha_material_dark = 2131165579;
    public static final int hint_alpha_material_light = 2131165580;
    public static final int hint_pressed_alpha_material_dark = 2131165581;
    public static final int hint_pressed_alpha_material_light = 2131165582;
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
    public static final int tooltip_corner_radius = 2131165832;
    public static final int tooltip_horizontal_padding = 2131165833;
    public static final int tooltip_margin = 2131165834;
    /**
     * The last four blank fields are interleaved with an inline one. This field and the next take
     * 2131165835 and 2131165836, tooltip_vertical_padding is inline at 2131165837, and the final
     * two take 2131165838 and 2131165839 from the block.
     */
    public static final int tooltip_precise_anchor_extra_offset;
    public static final int tooltip_precise_anchor_threshold;
    public static final int tooltip_vertical_padding = 2131165837;
    public static final int tooltip_y_offset_non_touch;
    public static final int tooltip_y_offset_touch;

    static {
        // Runs once, when the class is first initialized, for example on the first read of one of
        // the blank fields. Reading an inline constant does not trigger it, because that value is
        // already compiled into the reader. No assignment here reads another field, so their order
        // has no effect.
        abc_action_bar_stacked_max_height = 2131165212;
        abc_action_bar_stacked_tab_max_width = 2131165213;
        abc_cascading_menus_min_smallest_width = 2131165225;
        abc_config_prefDialogWidth = 2131165226;
        abc_dropdownitem_icon_width = 2131165244;
        abc_dropdownitem_text_padding_left = 2131165245;
        abc_search_view_preferred_height = 2131165257;
        abc_search_view_preferred_width = 2131165258;
        tooltip_precise_anchor_extra_offset = 2131165835;
        tooltip_precise_anchor_threshold = 2131165836;
        tooltip_y_offset_non_touch = 2131165838;
        // The highest value in the class, 2131165839. A blank final field added above needs its
        // own assignment in this block, or the class no longer compiles.
        tooltip_y_offset_touch = 2131165839;
    }
}
