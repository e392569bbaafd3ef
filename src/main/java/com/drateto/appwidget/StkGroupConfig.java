/*
 * Configuration screen for the group widget. collectSettings packs the chosen widget type, group
 * and background colour into a ListItem, and saveSettings stores it, starts the widget service and
 * returns the widget id to the host.
 */
package com.drateto.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import app.db.model.ListItem;

import app.net2.WidgetHelper;

public class StkGroupConfig extends WidgetConfig
{
    public StkGroupConfig()
    {
        super(1);
    }

    @Override
    protected void saveSettings(ListItem item)
    {
        // Only a successful save starts the service and reports RESULT_OK with the widget id;
        // otherwise no result is set here. The host treats a configuration activity that does not
        // return RESULT_OK as cancelled. The activity finishes in both cases.
        if (WidgetHelper.saveWidgetConfig(this, widgetId, item))
        {
            WidgetHelper.startWidgetService(this, widgetId, configType);
            resultCode = RESULT_OK;
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(resultCode, resultValue);
        }
        finish();
    }

    @Override
    protected ListItem collectSettings()
    {
    	// The group id is stored in the title and, as StkGroupFullConfig stores it, in the icon
    	// URL; readers of ListItem must use the same fields.
    	DataItem widgetType = getChargeItems().get(0);
        DataItem groupId = getDataItems().get(0);
        DataItem groupName = getDataItems().get(0);
        ColorItem bgcColor = getColorItems().get(0);
        ListItem item = new ListItem();
        item.setId(widgetId);
        item.setSortOrder(configType);
        item.setTitle(groupId.value);
        item.setIconUrl(groupName.value);
        item.setLevel(bgcColor.color);
        item.setPosition(bgcColor.state);
        item.setFlags(0);
        item.setDescription(widgetType.value);
        return item;
    }
}
