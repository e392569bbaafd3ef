package com.drateto.widget;

import com.drateto.function.R;

/**
 * Dimension ids of the widgets in this package, taken from R.
 */
public final class ResDimen {
    public static final int actionbar_button_name_text_size = R.dimen.actionbar_button_name_text_size;
    public static final int actionbar_stock_name_text_size = R.dimen.actionbar_stock_name_text_size;
    public static final int actionbar_stock_sub_name_text_size = R.dimen.actionbar_stock_sub_name_text_size;
    public static final int cell_tool_bar_line = R.dimen.cell_tool_bar_line;
    public static final int cell_tool_bar_padding = R.dimen.cell_tool_bar_padding;
    public static final int diagram_nc_time_text_range = R.dimen.diagram_nc_time_text_range;
}
