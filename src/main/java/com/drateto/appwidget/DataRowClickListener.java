/*
 * Opens a source-picker dialog when a settings row is tapped, preloading the row's source type
 * and, for stock rows only, its current value. The selection comes back through a callback that
 * holds this listener and writes into the same item and value view.
 */
package com.drateto.appwidget;

import android.view.View;
import android.widget.TextView;

import app.net2.WidgetHelper;

class DataRowClickListener implements View.OnClickListener {
    final WidgetConfig owner;
    final WidgetConfig.DataItem item;
    final TextView valueView;
    
    DataRowClickListener(WidgetConfig owner, WidgetConfig.DataItem item, TextView valueView) {
        this.owner = owner;
        this.item = item;
        this.valueView = valueView;
    }
    
    @Override
    public void onClick(View v) {
        WidgetDataSourceDialog dialog = new WidgetDataSourceDialog(owner);
        dialog.setSourceType(item.sourceType);
        if (item.sourceType == WidgetDataSourceDialog.SourceType.Type_Stock) {
            dialog.setSelectedValue(item.value);
        }
        dialog.setListener(new DataSourceCallback(this, dialog));
        WidgetHelper.showDialogWithDefaultBackground(dialog);
    }
}
