/*
 * Settings screen for a quick-quote widget: collectSettings packs the first refresh, data and
 * color choices into a ListItem, and saveSettings stores it and starts the widget service.
 */
package com.drateto.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import app.db.model.ListItem;

import app.net2.WidgetHelper;

// 快速報價小工具設定
public class StkQuoteConfig extends WidgetConfig {
    public StkQuoteConfig() {
        super(2);
    }

    @Override
    protected void saveSettings(ListItem item) {
        // Only a successful save starts the service and returns RESULT_OK with the widget id; the
        // screen closes either way.
        if (WidgetHelper.saveWidgetConfig(this, widgetId, item)) {
            WidgetHelper.startWidgetService(this, widgetId, configType);

            resultCode = RESULT_OK;
            Intent intent = new Intent();
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(resultCode, intent);
        }

        finish();
    }

    @Override
    protected ListItem collectSettings() {
        DataItem refresh = getChargeItems().get(0);
        DataItem stkgroup = getDataItems().get(0);
        ColorItem quoteCategory = getColorItems().get(0);

        ListItem item = new ListItem();
        item.setId(widgetId);
        item.setSortOrder(configType);
        // StkGroupUpdater reads these back: iconUrl as the group name, position and level as the
        // quote category, and description in the query.
        item.setIconUrl(stkgroup.value);
        item.setLevel(quoteCategory.color);
        item.setPosition(quoteCategory.state);
        item.setFlags(0);
        item.setDescription(refresh.value);

        return item;
    }// protected ListItem collectSettings()
}// public class StkQuoteConfig extends WidgetConfig
