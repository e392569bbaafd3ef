/*
 * Holds named integer constants for animation resources in one final class that other code
 * references. Each field except push_fade_in_out and push_fade_in_out_v2 is set from a literal,
 * which makes it a compile-time constant that javac copies into every caller, so a changed value
 * only reaches code recompiled against this class. The two exceptions are blank finals filled from
 * R.anim in the static initializer. They are read at run time, cannot be used as switch case
 * labels, and take whatever ids the running build generated.
 */
package com.drateto.function;

/**
 * Final, so no subclass can add to or shadow these constants; every member is static and the class
 * keeps no instance state.
 */
public final class AnimIds {
    /**
     * Each literal field is a fixed int, and nothing here checks that two names hold different
     * values, so callers comparing ids could not tell apart two names that shared one.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    public static final int anm_bottom_in = 2130771980;
    public static final int anm_bottom_out = 2130771981;
    public static final int anm_finance_list_manager_delay_text_fade_out = 2130771982;
    public static final int anm_func_win_alpha_0 = 2130771983;
    public static final int anm_func_win_alpha_1 = 2130771984;
    public static final int anm_left_in = 2130771985;
    public static final int anm_left_out = 2130771986;
    public static final int anm_right_in = 2130771987;
    public static final int anm_right_out = 2130771988;
    public static final int anm_top_in = 2130771989;
    public static final int anm_top_out = 2130771990;
    public static final int appwidget_bottom_in = 2130771991;
    public static final int appwidget_bottom_out = 2130771992;
    public static final int appwidget_top_in = 2130771993;
    public static final int appwidget_top_out = 2130771994;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771995;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771996;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771997;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771998;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771999;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130772000;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130772001;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130772002;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130772003;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130772004;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130772005;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772006;
    public static final int design_bottom_sheet_slide_in = 2130772008;
    public static final int design_bottom_sheet_slide_out = 2130772009;
    public static final int design_snackbar_in = 2130772010;
    public static final int design_snackbar_out = 2130772011;
    public static final int disappear = 2130772012;
    public static final int edge_slide_in_bottom = 2130772013;
    public static final int edge_slide_in_left = 2130772014;
    public static final int edge_slide_out_right = 2130772015;
    public static final int edge_slide_out_top = 2130772016;
    public static final int fragment_close_enter = 2130772017;
    public static final int fragment_close_exit = 2130772018;
    public static final int fragment_fade_enter = 2130772019;
    public static final int fragment_fade_exit = 2130772020;
    public static final int fragment_fast_out_extra_slow_in = 2130772021;
    public static final int fragment_open_enter = 2130772022;
    public static final int fragment_open_exit = 2130772023;
    public static final int grow_from_bottom = 2130772024;
    public static final int grow_from_bottomleft_to_topright = 2130772025;
    public static final int grow_from_bottomright_to_topleft = 2130772026;
    public static final int grow_from_top = 2130772027;
    public static final int grow_from_topleft_to_bottomright = 2130772028;
    public static final int grow_from_topright_to_bottomleft = 2130772029;
    public static final int drateto_grow_from_bottom = 2130772031;
    public static final int drateto_grow_from_bottomleft_to_topright = 2130772032;
    public static final int drateto_grow_from_bottomright_to_topleft = 2130772033;
    public static final int drateto_grow_from_top = 2130772034;
    public static final int drateto_grow_from_topleft_to_bottomright = 2130772035;
    public static final int drateto_grow_from_topright_to_bottomleft = 2130772036;
    public static final int drateto_shrink_from_bottom = 2130772037;
    public static final int drateto_shrink_from_bottomleft_to_topright = 2130772038;
    public static final int drateto_shrink_from_bottomright_to_topleft = 2130772039;
    public static final int drateto_shrink_from_top = 2130772040;
    public static final int drateto_shrink_from_topleft_to_bottomright = 2130772041;
    public static final int drateto_shrink_from_topright_to_bottomleft = 2130772042;
    public static final int mtrl_bottom_sheet_slide_in = 2130772043;
    public static final int mtrl_bottom_sheet_slide_out = 2130772044;
    public static final int mtrl_card_lowers_interpolator = 2130772045;
    public static final int phone_anim_bottom_in_300 = 2130772046;
    public static final int phone_anim_bottom_out_300 = 2130772047;
    public static final int phone_i_anim_bottom_in_300 = 2130772050;
    public static final int phone_i_anim_bottom_out_300 = 2130772051;
    public static final int pump_bottom = 2130772058;
    public static final int pump_top = 2130772059;
    /**
     * Blank final: Java requires exactly one assignment to it in a static initializer, and because
     * it is not a constant expression, callers read the field at run time instead of inlining a
     * number.
     */
    public static final int push_fade_in_out;
    /**
     * Follows the same scheme as push_fade_in_out; deleting its assignment below would stop the
     * class from compiling.
     */
    public static final int push_fade_in_out_v2;
    public static final int shrink_from_bottom = 2130772067;
    public static final int shrink_from_bottomleft_to_topright = 2130772068;
    public static final int shrink_from_bottomright_to_topleft = 2130772069;
    public static final int shrink_from_top = 2130772070;
    public static final int shrink_from_topleft_to_bottomright = 2130772071;
    public static final int shrink_from_topright_to_bottomleft = 2130772072;

    static {
        // The build does not pin anim ids, so these two (the only ones the code uses) read R.
        push_fade_in_out = R.anim.push_fade_in_out;
        // Both assignments run once, when the class is first initialized, and that happens before
        // any code outside this class can read either field, so outside callers never see the
        // default zero.
        push_fade_in_out_v2 = R.anim.push_fade_in_out_v2;
    }
}
