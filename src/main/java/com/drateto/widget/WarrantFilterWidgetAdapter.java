/*
 * Provides the rows of a warrant filter list in a themed style: skin background colour, white
 * text, a fixed row height and a small icon_function_next image. Filter names, codes, labels and
 * defaults come from Properties, either given or taken from the app config, as comma-separated
 * text or stored String arrays. Each filter's current choice is kept as a list position in
 * selectedIndexes and changed through setSelectedIndex. The typed getters convert those positions
 * into codes. For SOS and SOT an extra first entry is inserted into both labels and codes, so
 * position 0 stands for no choice.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Properties;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

public class WarrantFilterWidgetAdapter extends BaseAdapter {
    private Context context;

    private String[] sotValues;

    private String[] sosValues;

    private String[] ratioValues;

    private String[] leverageValues;

    private String[] sideValues;

    private String[] typeValues;

    private String[] dayValues;

    private String[] filterNames;

    private String[] filterCodes;

    /**
     * Holds one position per filter row. For SOS and SOT, 0 selects the inserted entry and
     * configured entries start at 1.
     */
    private int[] selectedIndexes;

    /**
     * Row positions used by the typed getters. They hold only while WARRANT_FILTER_Code lists SOS,
     * SOT, type, side, day, ratio and leverage in that order.
     */
    private final int sosIndex = 0;

    private final int sotIndex = 1;

    private final int typeIndex = 2;

    private final int sideIndex = 3;

    private final int dayIndex = 4;

    private final int ratioIndex = 5;

    private final int leverageIndex = 6;

    private int screenWidth;

    private Properties properties;

    /**
     * Hands out the adapter's own array, so changes made through it skip the list refresh that
     * setSelectedIndex triggers.
     */
    public int[] getSelectedIndexes() {
        return selectedIndexes;
    }

    /**
     * notifyDataSetInvalidated makes the list rebuild its rows, so the new label shows at once.
     */
    public void setSelectedIndex(int filterIndex, int selectedIndex) {
        selectedIndexes[filterIndex] = selectedIndex;
        notifyDataSetInvalidated();
    }

    public WarrantFilterWidgetAdapter(Context context, Properties properties) {
        this.properties = properties;
        this.context = context;
        initialize();
    }

    /**
     * Uses the app config when no Properties were passed, and stores it for later calls. A value
     * held as text is split on commas, while a non-String value is read through get and cast to
     * String[]. A missing key, or a failing cast whose exception is ignored, returns null.
     */
    private String[] loadValues(String key) {
        String[] values = null;
        if (properties == null) {
            properties = AppConfigHelper.getConfig(context);
        }

        try {
            if (properties.getProperty(key) == null) {
                values = (String[]) properties.get(key);
            } else {
                values = properties.getProperty(key).split(",");
            }
        } catch (Exception e) {
        }

        return values;
    }

    private void initialize() {
        filterNames = loadValues("WARRANT_FILTER_Name");
        filterCodes = loadValues("WARRANT_FILTER_Code");
        // Sized by filterNames, so filterCodes needs at least as many entries for the loop below.
        selectedIndexes = new int[filterNames.length];

        for (int i = 0; i < filterNames.length; i++) {
            if (filterCodes[i].equals("SOS")) {
                if (properties.containsKey("SOS_DEFAULT") && !loadValues("SOS_DEFAULT")[0].equals("")) {
                    String[] tempCode = loadValues("SOS_Code");

                    String findCode = loadValues("SOS_DEFAULT")[0];

                    for (int k = 0; k < tempCode.length; k++) {
                        if (tempCode[k].equals(findCode)) {
                            // Adds one to skip the inserted first entry. For example, with
                            // SOS_Code "X,Y" and SOS_DEFAULT "Y", k is 1 and the stored position
                            // is 2, matching "Y" in sosValues after insertion. With no match, the
                            // position stays 0.
                            selectedIndexes[i] = k + 1;
                            break;
                        }
                    }
                }
            } else {
                selectedIndexes[i] = 0;
            }
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        screenWidth = (windowManager.getDefaultDisplay().getWidth());

        sosValues = loadValues("SOS_Code");

        // The empty first code pairs with the extra label added in getView, keeping the code and
        // label positions aligned.
        sosValues = insertValue(sosValues, "", 0);

        sotValues = loadValues("SOT_Code");

        sotValues = insertValue(sotValues, "", 0);

        typeValues = loadValues("WF_TYPE_Code");
        sideValues = loadValues("WF_SIDE_Code");
        dayValues = loadValues("WF_DAY_Code");
        leverageValues = loadValues("WF_LEVERAGE_Code");
        ratioValues = loadValues("WF_RATIO_Code");
    }

    // Returns a copy of source with value inserted at index.
    private String[] insertValue(String[] source, String value, int index) {
        String[] temp = new String[source.length + 1];

        System.arraycopy(source, 0, temp, 0, index);

        System.arraycopy(source, index, temp, index + 1, source.length - index);

        temp[index] = value;

        return temp;

    }

    public int getDayValue() {
        // Integer.parseInt throws if the selected code is not numeric. This list has no inserted
        // entry, so the stored position indexes it directly.
        return Integer.parseInt(dayValues[selectedIndexes[dayIndex]]);
    }

    public Object getFilterCode(int position) {
        return filterCodes[position];
    }

    public int getLeverageValue() {
        return Integer.parseInt(leverageValues[selectedIndexes[leverageIndex]]);
    }

    public String getSosValue() {
        int index = selectedIndexes[sosIndex];
        // Position 0 is the inserted entry and gives an empty string; any other position returns
        // the shifted SOS code.
        return index == 0 ? "" : sosValues[index];
    }

    public int getRatioValue() {
        return Integer.parseInt(ratioValues[selectedIndexes[ratioIndex]]);
    }

    public String getSotValue() {
        int index = selectedIndexes[sotIndex];
        return index == 0 ? "" : sotValues[index];
    }

    public int getSideValue() {
        return Integer.parseInt(sideValues[selectedIndexes[sideIndex]]);
    }

    public int getTypeValue() {
        return Integer.parseInt(typeValues[selectedIndexes[typeIndex]]);
    }

    @Override
    public int getCount() {
        return filterNames.length;
    }

    @Override
    public Object getItem(int i) {
        return filterNames[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listItem = inflater.inflate(LayoutId.list_cht_ui_item4_widget_v3, null);
        // The background colour is read from the current skin each time a row is built.
        listItem.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.listItemBackground));
        TextView ch01 = (TextView) listItem.findViewById(IdRes.listitem4_textv01);
        TextView ch02 = (TextView) listItem.findViewById(IdRes.listitem4_textv02);
        ImageView imageView = (ImageView) listItem.findViewById(IdRes.listitem4_image);
        ch01.setText(filterNames[position]);
        ch01.setTextColor(Color.WHITE);

        // Row height is set in pixels converted from 48 through DisplayUtil, and both texts use
        // the converted size of 18.
        ch01.getLayoutParams().height = (int) DisplayUtil.toPixelSize((Activity) context, 48);
        ch01.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixelSize((Activity) context, 18));

        // Labels come from the key formed by the filter code plus "_Name" and are loaded again for
        // every row.
        String[] value = loadValues(filterCodes[position] + "_Name");

        // 新增特殊類型
        if (filterCodes[position].equals("SOS")) {
            value = insertValue(value, "不限", 0);
        } else if (filterCodes[position].equals("SOT")) {
            value = insertValue(value, "全部產業", 0);
        }

        // The selected position indexes the label list after the insertion above, so SOS and SOT
        // labels stay in step with their codes.
        ch02.setText(value[selectedIndexes[position]]);
        ch02.setTextColor(Color.WHITE);
        ch02.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixelSize((Activity) context, 18));

        // The icon is forced to a square of the converted size of 16 pixels on both sides.
        imageView.getLayoutParams().height = (int) DisplayUtil.toPixelSize((Activity) context, 16);
        imageView.getLayoutParams().width = (int) DisplayUtil.toPixelSize((Activity) context, 16);
        imageView.setImageResource(DrawableId.icon_function_next);
        return listItem;
    }

}
