package com.drateto.appwidget;

import app.net2.WidgetHelper;

/**
 * Writes the chosen source back into the row item and its shown label.
 */
class DataSourceCallback implements WidgetDataSourceDialog.OnSourceSelectedListener {
    final DataRowClickListener outer;
    final WidgetDataSourceDialog dialog;
    
    DataSourceCallback(DataRowClickListener outer, WidgetDataSourceDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }
    
    @Override
    public void onSourceSelected(String value, String label) {
        // When the chosen value is refused below, the item and the shown label are both put back
        // to the Internet option.
        outer.item.value = value;
        outer.item.label = label;
        outer.valueView.setText(label);
        // Only the plain internet charge option is supported; show the first option's label again
        if (outer.item.sourceType == WidgetDataSourceDialog.SourceType.Type_Charge && !value.equals("Internet")) {
            WidgetHelper.showMessage(outer.owner, label + "資費連線方式，暫不提供此功能!!。");
            // The fallback label is taken from adapter position 0 on the assumption that the first
            // entry is the Internet option.
            WidgetConfig.DataItem defaultItem = (WidgetConfig.DataItem) dialog.getAdapter().getItem(0);
            outer.item.value = "Internet";
            outer.item.label = defaultItem.label;
            outer.valueView.setText(defaultItem.label);
        }
    }
}
