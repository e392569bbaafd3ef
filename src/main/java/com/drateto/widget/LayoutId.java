package com.drateto.widget;

import com.drateto.function.R;

/**
 * Layout ids of the widgets in this package, taken from R.
 */
public final class LayoutId {
    public static final int appraise_widget_layout = R.layout.appraise_widget_layout;
    public static final int dialog_warrant_feature = R.layout.dialog_warrant_feature;
    public static final int drateto_dialog = R.layout.drateto_dialog;
    public static final int drateto_dialog_listview_item = R.layout.drateto_dialog_listview_item;
    public static final int drateto_dialog_v2 = R.layout.drateto_dialog_v2;
    public static final int drateto_switch_button = R.layout.drateto_switch_button;
    public static final int item_appraise = R.layout.item_appraise;
    public static final int item_tab_item = R.layout.item_tab_item;
    public static final int item_tab_item_v2 = R.layout.item_tab_item_v2;
    public static final int item_tab_smart_item = R.layout.item_tab_smart_item;
    public static final int list_cht_ui_item1 = R.layout.list_cht_ui_item1;
    public static final int list_cht_ui_item1_widget_v3 = R.layout.list_cht_ui_item1_widget_v3;
    public static final int list_cht_ui_item4 = R.layout.list_cht_ui_item4;
    public static final int list_cht_ui_item4_widget_v3 = R.layout.list_cht_ui_item4_widget_v3;
    public static final int list_item_single_choice_view = R.layout.list_item_single_choice_view;
    public static final int merge_cell_toolbar_v2 = R.layout.merge_cell_toolbar_v2;
    public static final int merge_cross_view = R.layout.merge_cross_view;
    public static final int merge_sliding_view = R.layout.merge_sliding_view;
    public static final int popup_type_note = R.layout.popup_type_note;
    public static final int pull_to_refresh = R.layout.pull_to_refresh;
    public static final int select_accounts_dialog = R.layout.select_accounts_dialog;
    public static final int sliding_tab_fill_screen_textview = R.layout.sliding_tab_fill_screen_textview;
    public static final int sliding_tab_textview = R.layout.sliding_tab_textview;
    public static final int switch_button = R.layout.switch_button;
    public static final int switch_button2 = R.layout.switch_button2;
    public static final int switch_button3 = R.layout.switch_button3;
    public static final int switch_button3_title = R.layout.switch_button3_title;
    public static final int merge_cell_toolbar = R.layout.merge_cell_toolbar;
}
