package com.drateto.appwidget;

import android.content.Intent;

import app.db.model.ListItem;

import app.net2.WidgetHelper;

/**
 * Configuration screen for config type 3, paired with StkSoundPlayProvider, which starts the
 * service with the same type.
 */
public class StkSoundPlayConfig extends WidgetConfig {
    public StkSoundPlayConfig() {
        super(3);
    }
    
    @Override
    protected ListItem collectSettings() {
        WidgetConfig.DataItem chargeItem = getChargeItems().get(0);
        WidgetConfig.DataItem stockItem = getDataItems().get(0);
        WidgetConfig.DataItem groupItem = getDataItems().get(0); // the one data row WidgetConfig adds: the stock, which the updater reads from the icon URL
        WidgetConfig.ColorItem colorItem = getColorItems().get(0);
        
        ListItem item = new ListItem();
        // ListItem fields carry the widget setup: sort order holds the config type, title and
        // icon URL the stock value, level and position the colour and its
        // state, description the charge value.
        item.setId(this.widgetId);
        item.setSortOrder(this.configType);
        item.setTitle(stockItem.value);
        item.setIconUrl(groupItem.value);
        item.setLevel(colorItem.color);
        item.setPosition(colorItem.state);
        item.setFlags(0);
        item.setDescription(chargeItem.value);
        return item;
    }
    
    @Override
    protected void saveSettings(ListItem item) {
        // On a failed save, finish() still runs but the result stays as set in onCreate, so the
        // host treats the widget as not configured.
        if (WidgetHelper.saveWidgetConfig(this, this.widgetId, item)) {
            WidgetHelper.startWidgetService(this, this.widgetId, this.configType);
            // -1 equals Activity.RESULT_OK; the host needs it together with the "appWidgetId"
            // extra to keep the new widget.
            this.resultCode = -1;
            Intent resultIntent = new Intent();
            resultIntent.putExtra("appWidgetId", this.widgetId);
            setResult(this.resultCode, resultIntent);
        }
        finish();
    }
}
