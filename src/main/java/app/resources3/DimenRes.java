/*
 * Dimension resource ids kept as public static final ints in a final class with no methods. The
 * first block and the three actionbar entries are fixed integer literals, while the remaining
 * entries take their values from R.dimen. The class holds no state beyond these constants.
 */
package app.resources3;

import com.drateto.function.R;

public final class DimenRes {
    /**
     * A literal id is only right while it matches the id assigned to the same resource in the
     * packaged R; if resources are regenerated with different ids, a lookup with the literal
     * returns another resource or throws Resources.NotFoundException. As compile-time constants,
     * literals are copied into the classes that read them, so changing one here needs those
     * callers recompiled.
     */
    public static final int compat_button_inset_horizontal_material = 2131165425;
    public static final int compat_button_inset_vertical_material = 2131165426;
    public static final int compat_button_padding_horizontal_material = 2131165427;
    public static final int compat_button_padding_vertical_material = 2131165428;
    public static final int compat_control_corner_material = 2131165429;
    public static final int compat_notification_large_icon_max_height = 2131165430;
    public static final int compat_notification_large_icon_max_width = 2131165431;
    /**
     * Kept as literals like the compat block above, so the same matching rule applies.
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

    // Dimensions without a number in the code read R.
    public static final int actionbar_button_height = 2131165300;
    public static final int actionbar_button_width = 2131165304;
    public static final int actionbar_height = 2131165305;
    /**
     * From here on each value is copied from R.dimen, so it follows the generated R without this
     * class being edited.
     */
    public static final int actionbar_stock_name_text_size = R.dimen.actionbar_stock_name_text_size;
    public static final int actionbar_title_name_text_size = R.dimen.actionbar_title_name_text_size;
    public static final int appwidget_background_image_height = R.dimen.appwidget_background_image_height;
    public static final int appwidget_chart_height = R.dimen.appwidget_chart_height;
    public static final int appwidget_chart_width = R.dimen.appwidget_chart_width;
    public static final int appwidget_fivecolumn_four_cell_width = R.dimen.appwidget_fivecolumn_four_cell_width;
    public static final int appwidget_four_cell_width = R.dimen.appwidget_four_cell_width;
    /**
     * The htc_one_max variants are separate resources with their own ids, not derived from the
     * base width and height entries.
     */
    public static final int appwidget_four_cell_width_htc_one_max = R.dimen.appwidget_four_cell_width_htc_one_max;
    public static final int appwidget_group_stk_item_name_text_size = R.dimen.appwidget_group_stk_item_name_text_size;
    public static final int appwidget_one_cell_height = R.dimen.appwidget_one_cell_height;
    public static final int appwidget_one_cell_height_htc_one_max = R.dimen.appwidget_one_cell_height_htc_one_max;
    public static final int appwidget_one_cell_minheight = R.dimen.appwidget_one_cell_minheight;
    public static final int appwidget_sound_four_cell_width = R.dimen.appwidget_sound_four_cell_width;
    public static final int appwidget_stk_item_name_text_size = R.dimen.appwidget_stk_item_name_text_size;
    public static final int appwidget_two_cell_height = R.dimen.appwidget_two_cell_height;
    public static final int appwidget_two_cell_height_htc_one_max = R.dimen.appwidget_two_cell_height_htc_one_max;
    public static final int appwidget_two_cell_width = R.dimen.appwidget_two_cell_width;
    public static final int appwidget_two_cell_width_htc_one_max = R.dimen.appwidget_two_cell_width_htc_one_max;
    public static final int dmn_pnl_chart_sub_height = R.dimen.dmn_pnl_chart_sub_height;
    public static final int dmn_txt_textsize = R.dimen.dmn_txt_textsize;
    public static final int toolbar_height = R.dimen.toolbar_height;
}
