/*
 * Activity for setting up a home-screen widget. onCreate reads the widget id from the launch
 * intent, picks a layout by SDK level and config type, and fills it with tappable rows for the
 * charge option, the data source and, when background images are used, the background colour. Each
 * row edits its DataItem or ColorItem in place through a dialog. On OK and confirmation,
 * collectSettings builds a ListItem that goes to saveSettings; in this class they return null and
 * only finish, and subclasses such as StkSoundPlayConfig override them.
 */
package com.drateto.appwidget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.db.model.ListItem;

import app.settings.ColorRes;
import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;
import app.net2.StringResourceIds;
import app.net2.WidgetHelper;

import widget.WidgetStockList;
import app.prefs2.SettingsStore;

public class WidgetConfig extends Activity {
    /**
     * Stays 0 until onCreate reads the intent extra. A 0 there means no widget id was passed, and
     * the activity closes.
     */
    protected int widgetId;
    /**
     * Passed to setResult at the start of onCreate, so the launch reports 0 (RESULT_CANCELED)
     * unless a subclass later sets -1 (RESULT_OK) with the id.
     */
    protected int resultCode;
    /**
     * Chooses the rows onCreate shows: types 0 and 1 get a group row; 2, 3 and -3 get a stock row;
     * any other value shows no data rows.
     */
    protected int configType;
    /**
     * Null until onCreate builds it, so getDataItems returns null for types outside the row block.
     */
    protected ArrayList<DataItem> dataItems;
    /**
     * Filled by onCreate when the charge row is shown, otherwise lazily by getChargeItems with the
     * Internet default.
     */
    protected ArrayList<DataItem> chargeItems;
    /**
     * Filled by onCreate when the colour row is shown, otherwise lazily by getColorItems with a
     * state 0 default.
     */
    protected ArrayList<ColorItem> colorItems;
    
    public WidgetConfig(int configType) {
        this.widgetId = 0;
        this.resultCode = 0;
        this.configType = configType;
    }
    
    /**
     * Value and label of the preset stock row, used for every type that gets a stock row.
     */
    private String[] defaultSourceInfo() {
        return new String[]{"POW00", "加權指"};
    }
    
    /**
     * Uses only the first ColorItem. The preview's background must be a GradientDrawable or the
     * casts fail. mutate() gives this view its own drawable state, so recolouring it does not
     * change other views that share the same background resource.
     */
    private LinearLayout createColorRow(Context context, ArrayList<ColorItem> items) {
        LinearLayout rowLayout = (LinearLayout) LayoutInflater.from(context).inflate(
            LayoutRes.appwidget_setting_color_layout, null);
        final ColorItem colorItem = items.get(0);
        final TextView colorSquare = (TextView) rowLayout.findViewById(ViewIds.title);
        colorSquare.setText(colorItem.title);
        TextView colorPreview = (TextView) rowLayout.findViewById(ViewIds.item);
        final GradientDrawable drawable = (GradientDrawable) colorPreview.getBackground().mutate();
        drawable.setColor(colorItem.color);
        drawable.setStroke(colorItem.strokeWidth, colorItem.strokeColor);
        drawable.invalidateSelf();
        final TextView finalPreview = colorPreview;
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the item's current state and colour. On selection,
                // applyStyle updates the item first, then the preview is redrawn with the new fill
                // and the stroke derived from it.
                ColorPickerDialog dialog = new ColorPickerDialog(WidgetConfig.this);
                dialog.setTheme(colorItem.state);
                dialog.setColor(colorItem.color);
                dialog.setListener(new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int newState, int newColor) {
                        colorItem.applyStyle(newState, newColor);
                        GradientDrawable updatedDrawable = (GradientDrawable) finalPreview.getBackground().mutate();
                        updatedDrawable.setColor(colorItem.color);
                        updatedDrawable.setStroke(colorItem.strokeWidth, colorItem.strokeColor);
                        finalPreview.setBackgroundDrawable(updatedDrawable);
                    }
                });
                WidgetHelper.showDialogWithDefaultBackground(dialog);
            }
        });
        return rowLayout;
    }
    
    /**
     * The listener keeps dataItem and valueView, so a choice in the source dialog updates this
     * same item and this row's text.
     */
    private LinearLayout createDataRow(Context context, DataItem dataItem) {
        LinearLayout rowLayout = (LinearLayout) LayoutInflater.from(context).inflate(
            LayoutRes.appwidget_setting_data_layout, null);
        TextView labelView = (TextView) rowLayout.findViewById(ViewIds.title);
        labelView.setText(dataItem.title);
        TextView valueView = (TextView) rowLayout.findViewById(ViewIds.item);
        valueView.setText(dataItem.label);
        rowLayout.setOnClickListener(new DataRowClickListener(this, dataItem, valueView));
        return rowLayout;
    }
    
    /**
     * Here it only closes. StkSoundPlayConfig overrides it to save the item and set RESULT_OK with
     * the id before finishing.
     */
    protected void saveSettings(ListItem item) {
        finish();
    }
    
    /**
     * Lazily creates the single Internet entry, so collectSettings gets an item even when onCreate
     * did not show a charge row. When onCreate does show one, it replaces this list.
     */
    protected ArrayList<DataItem> getChargeItems() {
        if (this.chargeItems == null) {
            this.chargeItems = new ArrayList<>();
            this.chargeItems.add(new DataItem(
                getString(StringResourceIds.appwidget_setting_data_charge), 
                "Internet", 
                "一般網際網路", 
                WidgetDataSourceDialog.SourceType.Type_Charge));
        }
        return this.chargeItems;
    }
    
    /**
     * Lazy default with state 0 and the round-background colour, while the colour row that
     * onCreate shows starts at state 1.
     */
    protected ArrayList<ColorItem> getColorItems() {
        if (this.colorItems == null) {
            this.colorItems = new ArrayList<>();
            this.colorItems.add(new ColorItem(
                getString(StringResourceIds.appwidget_setting_color_group), 
                0, 
                getResources().getColor(ColorRes.appwidget_round_background)));
        }
        return this.colorItems;
    }
    
    public void clickCancel(View view) {
        finish();
    }
    
    /**
     * Settings are saved only after the user confirms the notice about data charges. The negative
     * button closes without saving, and a null from collectSettings leaves the activity open with
     * nothing saved.
     */
    public void clickOk(View view) {
        DataItem chargeItem = getChargeItems().get(0);
        WidgetHelper.showConfirmDialog(this, 
            "【提醒您】您所使用的連線資費可能不包含此報價推播功能之傳輸費，用戶將需自行負擔網路傳輸費，如需協助請洽範例客服(00)1234-5678#100，謝謝您!", 
            "確定", 
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ListItem item = collectSettings();
                    if (item != null) {
                        saveSettings(item);
                    }
                }
            }, 
            "取消", 
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
    }
    
    protected ArrayList<DataItem> getDataItems() {
        return this.dataItems;
    }
    
    protected ListItem collectSettings() {
        return null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any early finish() below, so leaving by any of those paths reports resultCode
        // 0.
        setResult(this.resultCode);
        
        Intent intent = getIntent();
        this.widgetId = intent.getIntExtra("appWidgetId", 0);
        
        if (this.widgetId == 0) {
            finish();
        } else if (SettingsStore.read(this, "AppWidgetUID" + getString(StringResourceIds.app_pid)) == null) {
            // No stored widget user id for this app yet, so there is nothing to configure
            finish();
            // Also reached when the stored user id for this app's pid is missing. The toast still
            // shows after finish() because finishing does not happen until onCreate returns.
            Toast.makeText(this, StringResourceIds.appwidget_setting_no_group, Toast.LENGTH_SHORT).show();
        } else {
            // Build.VERSION.SDK is the API level as a string. Above 10, type 0 and type 2 each get
            // their own v2 layout, and every other type shares one; lower levels all use the plain
            // layout.
            if (Integer.parseInt(Build.VERSION.SDK) > 10) {
                if (this.configType == 0) {
                    setContentView(LayoutRes.appwidget_config_v2);
                } else if (this.configType == 2) {
                    setContentView(LayoutRes.appwidget_config_foronenew2);
                } else {
                    setContentView(LayoutRes.appwidget_config_for_fouronev2);
                }
            } else {
                setContentView(LayoutRes.appwidget_config);
            }
            
            if (this.configType == 0 || this.configType == 1 || this.configType == 2 || 
                this.configType == -3 || this.configType == 3) {
                LinearLayout settingDataLayout = (LinearLayout) findViewById(ViewIds.setting_data);
                settingDataLayout.setVisibility(View.VISIBLE);
                
                // The charge row appears only when the app_widget_charge string equals Y in any
                // case, and it starts at the first value and label.
                if (getString(StringResourceIds.app_widget_charge).equalsIgnoreCase("Y")) {
                    String[] chargeValues = {"Internet", "CHT", "FET"};
                    String[] chargeLabels = {"一般網際網路", "中華至尊優惠包", "遠傳e券商"};
                    this.chargeItems = new ArrayList<>();
                    this.chargeItems.add(new DataItem(
                        getString(StringResourceIds.appwidget_setting_data_charge), 
                        chargeValues[0], 
                        chargeLabels[0], 
                        WidgetDataSourceDialog.SourceType.Type_Charge));
                    ((LinearLayout) findViewById(ViewIds.chagre_data)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(ViewIds.charge_data_list)).addView(
                        createDataRow(this, this.chargeItems.get(0)));
                }
                
                // A fresh list that always holds exactly one row, so index 0 is the only entry
                // subclasses read.
                this.dataItems = new ArrayList<>();
                String[] sourceInfo = defaultSourceInfo();
                
                if (this.configType == 0 || this.configType == 1) {
                    // The group row uses value "1", with its label looked up for "1" in
                    // WidgetStockList.
                    WidgetStockList groupStore = new WidgetStockList(this);
                    this.dataItems.add(new DataItem(
                        getString(StringResourceIds.appwidget_setting_data_group), 
                        "1", 
                        groupStore.findValue("1"), 
                        WidgetDataSourceDialog.SourceType.Type_Group));
                    ((LinearLayout) findViewById(ViewIds.setting_data_list)).addView(
                        createDataRow(this, this.dataItems.get(0)));
                } else {
                    this.dataItems.add(new DataItem(
                        getString(StringResourceIds.appwidget_setting_data_stock), 
                        sourceInfo[0], 
                        sourceInfo[1], 
                        WidgetDataSourceDialog.SourceType.Type_Stock));
                    ((LinearLayout) findViewById(ViewIds.setting_data_list)).addView(
                        createDataRow(this, this.dataItems.get(0)));
                }
                
                if (WidgetHelper.useBackgroundImage()) {
                    // The shown colour row starts at state 1, which gives a white stroke, unlike
                    // the state 0 lazy default.
                    this.colorItems = new ArrayList<>();
                    this.colorItems.add(new ColorItem(
                        getString(StringResourceIds.appwidget_setting_color_group), 
                        1, 
                        getResources().getColor(ColorRes.appwidget_round_background)));
                    ((LinearLayout) findViewById(ViewIds.setting_color)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(ViewIds.setting_color_list)).addView(
                        createColorRow(this, this.colorItems));
                }
            }
            
            // The click-function section shows for types 0, 1 and 3 only, separately from the data
            // rows above.
            if (this.configType == 0 || this.configType == 1 || this.configType == 3) {
                findViewById(ViewIds.setting_click_function).setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Inner, non-static class, so each instance holds its WidgetConfig. Stroke colour and width
     * are only ever set through applyStyle.
     */
    public class ColorItem {
        String title;
        int state;
        int color;
        int strokeColor;
        int strokeWidth;
        
        public ColorItem(String title, int state, int color) {
            this.title = title;
            applyStyle(state, color);
        }
        
        /**
         * Example: applyStyle(1, c) sets fill c, a white stroke and width 2, while any other state
         * gives a black stroke of the same width.
         */
        public void applyStyle(int newState, int newColor) {
            this.state = newState;
            this.color = newColor;
            this.strokeColor = newState == 1 ? Color.WHITE : Color.BLACK;
            this.strokeWidth = 2;
        }
    }
    
    /**
     * value is what gets saved and label is what the row shows. The source dialog callback
     * rewrites both together.
     */
    public class DataItem {
        String title;
        String value;
        String label;
        WidgetDataSourceDialog.SourceType sourceType;
        
        public DataItem(String title, String value, String label, WidgetDataSourceDialog.SourceType sourceType) {
            this.title = title;
            this.value = value;
            this.label = label;
            this.sourceType = sourceType;
        }
    }
}
