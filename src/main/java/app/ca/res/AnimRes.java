/*
 * Holds int ids for animation resources, to pass wherever Android expects an anim resource id.
 * Most are fixed literals, grouped as library animations and the app's own bottom-in and
 * bottom-out ones. Two are taken from a library R class when AnimRes is initialised. The class is
 * final and has only static fields, so it serves purely as a namespace of constants.
 */
package app.ca.res;

public final class AnimRes {
    // AndroidX + Material animations.
    public static final int abc_fade_in = 0x7f010000;
    /**
     * Each inline value is a compile-time constant, so any class reading it keeps its own copy,
     * fixed when that class was compiled. Changing a value here reaches those classes only after
     * they are recompiled as well.
     */
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01001b;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f01001c;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f01001d;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f01001e;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f01001f;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010020;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010021;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010022;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010023;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010024;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010025;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010026;
    public static final int design_bottom_sheet_slide_in = 0x7f010028;
    public static final int design_bottom_sheet_slide_out = 0x7f010029;
    public static final int design_snackbar_in = 0x7f01002a;
    public static final int design_snackbar_out = 0x7f01002b;
    public static final int fragment_close_enter = 0x7f010031;
    public static final int fragment_close_exit = 0x7f010032;
    public static final int fragment_fade_enter = 0x7f010033;
    public static final int fragment_fade_exit = 0x7f010034;
    public static final int fragment_fast_out_extra_slow_in = 0x7f010035;
    public static final int fragment_open_enter = 0x7f010036;
    public static final int fragment_open_exit = 0x7f010037;

    // App animations.
    public static final int phone_i_anim_bottom_in_300 = 0x7f010052;
    public static final int phone_i_anim_bottom_out_300 = 0x7f010053;
    /**
     * These two are blank finals assigned in the static block below, not inline. That makes them
     * not compile-time constants, so code using them reads the value at run time instead of
     * copying it in. They are read from R, since anim ids are not pinned.
     */
    public static final int slide_in_right;
    public static final int slide_out_left;

    static {
        // These take whatever values the library's R.anim fields hold when AnimRes is initialised.
        // As blank finals, each must be assigned exactly once in this block, or the class does not
        // compile.
        slide_in_right = com.drateto.function.R.anim.slide_in_right;
        slide_out_left = com.drateto.function.R.anim.slide_out_left;
    }
}
