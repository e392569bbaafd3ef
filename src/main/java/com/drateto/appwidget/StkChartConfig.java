/*
 * Configuration activity for one widget type. When the user saves, it stores the chosen settings,
 * asks the server for a sound map, starts the widget's update service and returns RESULT_OK with
 * the widget ID. Only a successful config save leads to the request and the OK result, and the
 * activity finishes either way.
 */
package com.drateto.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import app.db.model.ListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net2.WidgetHelper;

import app.widget.sound.NetworkClient;
import app.widget.sound.SoundFiles;

import callback.ResultCallback;

public class StkChartConfig extends WidgetConfig
{
    private static final String logTag = "StkChartConfig";
    private static boolean debugLogging = false;
    /**
     * Shared client instance; the callback and host it uses are static fields set in saveSettings.
     */
    protected final NetworkClient configStore = NetworkClient.getInstance();

    public StkChartConfig()
    {
        // Passes 3 to the WidgetConfig constructor.
        super(3);
    }

    /**
     * UTF-8 support is required on every Java platform, so the null return after the exception is
     * not reached in practice.
     */
    public static final byte[] toUtf8Bytes(String utf8String)
    {
        byte[] bytes = null;
        try
        {
            bytes = utf8String.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    protected void saveSettings(ListItem settings)
    {
        // If saving fails, none of the steps below run, no result is set here, and the activity
        // still finishes.
        if (WidgetHelper.saveWidgetConfig(this, widgetId, settings))
        {
            // The callback is set before startRequest so the response finds it. A failed request
            // is ignored and any sound map saved earlier stays as it is.
            NetworkClient.setListener(new ResultCallback()
            {
                @Override
                public void onFailure(int commandId, Object result)
                {

                }

                @Override
                public void onSuccess(int commandId, Object result)
                {
                    try
                    {
                        JSONObject jsonObjRoot = ((JSONObject) result).getJSONObject("root");
                        String rc = jsonObjRoot.getString("rc");
                        if (debugLogging)
                        {
                            Log.d(logTag, " rc = " + rc);
                        }

                        // Result code "000" writes the server's "soundmap" array as UTF-8 JSON
                        // text to "soundWidget.map"; "001" leaves the file alone, and any other
                        // code does nothing.
                        if (rc.equals("000"))
                        {
                            if (debugLogging)
                            {
                                Log.d(logTag, "  發現新版本需做更新 ");
                            }

                            JSONArray jsonArrayMap = jsonObjRoot.getJSONArray("soundmap");
                            String mapResult = jsonArrayMap.toString();
                            if (debugLogging)
                            {
                                Log.d(logTag, "  mapResult = " + mapResult);
                            }
                            SoundFiles.writeFile(StkChartConfig.this, "soundWidget.map", toUtf8Bytes(mapResult));
                        } else if (rc.equals("001"))
                        {
                            if (debugLogging)
                            {
                                Log.d(logTag, "  已為最新版本不做更新 ");
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // The host comes from the "WIDGET_SOUND_URL" property, falling back to the current
            // host value when the property is absent.
            NetworkClient.host = com.drateto.variable.utility.AppConfigHelper.getConfig(this).getProperty("WIDGET_SOUND_URL", NetworkClient.host);
            configStore.setSoundmapUrl();
            configStore.startRequest();

            WidgetHelper.startWidgetService(this, widgetId, configType);

            // An app widget configuration activity must return RESULT_OK with EXTRA_APPWIDGET_ID
            // to confirm the widget being added.
            resultCode = Activity.RESULT_OK;
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(resultCode, resultValue);
        }

        finish();
    }

    @Override
    protected ListItem collectSettings()
    {
        // Each list must have at least one item, because only the first of each is read and an
        // empty list makes get(0) throw.
        DataItem itemNum = getChargeItems().get(0);
        DataItem itemServerId = getDataItems().get(0);
        ColorItem itemColors = getColorItems().get(0);

        ListItem config = new ListItem();
        config.setId(widgetId);
        config.setSortOrder(configType);
        // The settings are stored in reused ListItem fields: the server ID goes into iconUrl, the
        // colour into level, the colour state into position and the charge value into description.
        config.setIconUrl(itemServerId.value);
        config.setLevel(itemColors.color);
        config.setPosition(itemColors.state);
        config.setFlags(0);
        config.setDescription(itemNum.value);

        return config;
    }
}
