/*
 * Holds int constants naming drawable-style entries, laid out the same way as the dimension table,
 * with one public static final field per entry. Of the 108 fields, 46 are left blank and filled in
 * by the static block, and the rest are set in their declaration and compiled into callers. Taken
 * in declaration order, inline and block values together form one ascending sequence with no
 * repeats, rising by one inside each run. Nothing is computed and no field is ever reassigned.
 */
package app.resources;

/**
 * Final and all-static, so it is used only through DrawableResources.field reads; no instance
 * carries any state.
 */
public final class DrawableResources {
    /**
     * First blank final: it receives 2131230726 in the static block, one below the inline
     * 2131230727 of abc_action_bar_item_background_material. The first two entries therefore
     * already alternate between the two ways of assigning.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    public static final int abc_action_bar_item_background_material = 2131230727;
    /**
     * Three blank fields in a row take 2131230728 through 2131230730 before an inline pair. The
     * combined order stays ascending only while each block value keeps fitting between its inline
     * neighbours.
     */
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * An inline constant expression, so 2131230731 is copied into referencing classes at compile
     * time, and a change here needs those classes rebuilt. Blank fields avoid that, because their
     * value is read when the class initializes.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230738;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131230744;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230748;
    public static final int abc_ic_clear_material = 2131230749;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131230751;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131230754;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131230758;
    public static final int abc_ic_star_black_16dp = 2131230759;
    public static final int abc_ic_star_black_36dp = 2131230760;
    public static final int abc_ic_star_black_48dp = 2131230761;
    public static final int abc_ic_star_half_black_16dp = 2131230762;
    public static final int abc_ic_star_half_black_36dp = 2131230763;
    public static final int abc_ic_star_half_black_48dp = 2131230764;
    public static final int abc_ic_voice_search_api_material = 2131230765;
    public static final int abc_item_background_holo_dark = 2131230766;
    public static final int abc_item_background_holo_light = 2131230767;
    public static final int abc_list_divider_material = 2131230768;
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131230770;
    public static final int abc_list_longpressed_holo = 2131230771;
    public static final int abc_list_pressed_holo_dark = 2131230772;
    public static final int abc_list_pressed_holo_light = 2131230773;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230774;
    public static final int abc_list_selector_background_transition_holo_light = 2131230775;
    public static final int abc_list_selector_disabled_holo_dark = 2131230776;
    public static final int abc_list_selector_disabled_holo_light = 2131230777;
    public static final int abc_list_selector_holo_dark = 2131230778;
    public static final int abc_list_selector_holo_light = 2131230779;
    /**
     * Five blank fields in a row take 2131230780 through 2131230784. They sit between
     * abc_list_selector_holo_light at 2131230779 and abc_scrubber_control_off_mtrl_alpha at
     * 2131230785.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230785;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230787;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230788;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230789;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230798;
    /**
     * Twelve blank fields, from here through abc_textfield_search_material, take 2131230799
     * through 2131230810, the longest such run. abc_tab_indicator_mtrl_alpha sits inline just
     * before at 2131230798 and abc_vector_test just after at 2131230811.
     */
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    public static final int abc_vector_test = 2131230811;
    /**
     * From here on every field is inline. The values jump from 2131230811 to 2131231230, then rise
     * by one within each name group, for example 2131231230 through 2131231233 for the four
     * btn_checkbox_ fields.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231230;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231231;
    public static final int btn_checkbox_unchecked_mtrl = 2131231232;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231233;
    public static final int btn_radio_off_mtrl = 2131231485;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231486;
    public static final int btn_radio_on_mtrl = 2131231487;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231488;
    public static final int notification_action_background = 2131232414;
    public static final int notification_bg = 2131232415;
    public static final int notification_bg_low = 2131232416;
    public static final int notification_bg_low_normal = 2131232417;
    public static final int notification_bg_low_pressed = 2131232418;
    public static final int notification_bg_normal = 2131232419;
    public static final int notification_bg_normal_pressed = 2131232420;
    public static final int notification_icon_background = 2131232421;
    public static final int notification_template_icon_bg = 2131232422;
    public static final int notification_template_icon_low_bg = 2131232423;
    public static final int notification_tile_bg = 2131232424;
    public static final int notify_panel_notification_icon_bg = 2131232425;
    public static final int tooltip_frame_dark = 2131232944;
    /**
     * Last field and highest value, 2131232945, one above tooltip_frame_dark; no blank field
     * follows the last inline run.
     */
    public static final int tooltip_frame_light = 2131232945;

    static {
        // Executes once during class initialization, for example on the first read of a blank
        // field. Reads of inline constants do not trigger it, since the compiler has already
        // copied those values into the reader. Each statement writes one blank final and reads
        // none, so their order has no effect on the results.
        abc_ab_share_pack_mtrl_alpha = 2131230726;
        abc_btn_borderless_material = 2131230728;
        abc_btn_check_material = 2131230729;
        abc_btn_check_material_anim = 2131230730;
        abc_btn_colored_material = 2131230733;
        abc_btn_default_mtrl_shape = 2131230734;
        abc_btn_radio_material = 2131230735;
        abc_btn_radio_material_anim = 2131230736;
        abc_cab_background_internal_bg = 2131230741;
        abc_cab_background_top_material = 2131230742;
        abc_cab_background_top_mtrl_alpha = 2131230743;
        abc_dialog_material_background = 2131230745;
        abc_edit_text_material = 2131230746;
        abc_ic_ab_back_material = 2131230747;
        abc_ic_commit_search_api_mtrl_alpha = 2131230750;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
        abc_ic_menu_cut_mtrl_alpha = 2131230753;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
        abc_ic_menu_selectall_mtrl_alpha = 2131230756;
        abc_ic_menu_share_mtrl_alpha = 2131230757;
        abc_list_divider_mtrl_alpha = 2131230769;
        abc_menu_hardkey_panel_mtrl_mult = 2131230780;
        abc_popup_background_mtrl_mult = 2131230781;
        abc_ratingbar_indicator_material = 2131230782;
        abc_ratingbar_material = 2131230783;
        abc_ratingbar_small_material = 2131230784;
        abc_seekbar_thumb_material = 2131230790;
        abc_seekbar_tick_mark_material = 2131230791;
        abc_seekbar_track_material = 2131230792;
        abc_spinner_mtrl_am_alpha = 2131230793;
        abc_spinner_textfield_background_material = 2131230794;
        abc_switch_thumb_material = 2131230795;
        abc_switch_track_mtrl_alpha = 2131230796;
        abc_tab_indicator_material = 2131230797;
        abc_text_cursor_material = 2131230799;
        abc_text_select_handle_left_mtrl_dark = 2131230800;
        abc_text_select_handle_left_mtrl_light = 2131230801;
        abc_text_select_handle_middle_mtrl_dark = 2131230802;
        abc_text_select_handle_middle_mtrl_light = 2131230803;
        abc_text_select_handle_right_mtrl_dark = 2131230804;
        abc_text_select_handle_right_mtrl_light = 2131230805;
        abc_textfield_activated_mtrl_alpha = 2131230806;
        abc_textfield_default_mtrl_alpha = 2131230807;
        abc_textfield_search_activated_mtrl_alpha = 2131230808;
        abc_textfield_search_default_mtrl_alpha = 2131230809;
        // Final assignment, 2131230810. Every blank final must be assigned exactly once by the end
        // of this block, so a blank field added above without a line here, or one assigned twice,
        // stops the class from compiling.
        abc_textfield_search_material = 2131230810;
    }
}
