/*
 * Supplies the rows of a warrant filter list, one per configured filter, each showing the filter
 * name and the label of its current choice. All lists come from a Properties object, read either
 * as comma-separated strings or as stored String arrays. The chosen position for each filter lives
 * in selectedIndexes. setSelectedIndex changes one position and redraws the list, and the typed
 * getters turn the current choices into codes. The SOS and SOT lists carry an extra first entry,
 * so position 0 means no choice for those two filters.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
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

public class WarrantFilterAdapter extends BaseAdapter {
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
     * One entry per filter row, holding the position chosen in that filter's list. For SOS and
     * SOT, position 0 is the extra entry inserted ahead of the configured ones.
     */
    private int[] selectedIndexes;

    /**
     * Fixed row positions read by the typed getters. They are correct only while
     * WARRANT_FILTER_Code lists the filters in this order.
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
     * Returns the live array, so writes by the caller change the adapter's state without redrawing
     * the list.
     */
    public int[] getSelectedIndexes() {
        return selectedIndexes;
    }

    public void setSelectedIndex(int filterIndex, int selectedIndex) {
        selectedIndexes[filterIndex] = selectedIndex;
        notifyDataSetInvalidated();
    }

    public WarrantFilterAdapter(Context context, Properties properties) {
        this.properties = properties;
        this.context = context;
        initialize();
    }

    /**
     * Falls back to AppConfigHelper's config when no Properties were given, and keeps it for later
     * calls. getProperty yields null for a missing key and for a value that is not a String, so
     * the first branch fetches a stored String[]. Text such as "a,b" becomes {"a", "b"}. A missing
     * key gives null, and so does a value of another type, because its failed cast is swallowed.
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
        // filterCodes must be at least as long as filterNames, since the loop indexes both by i.
        selectedIndexes = new int[filterNames.length];

        for (int i = 0; i < filterNames.length; i++) {
            if (filterCodes[i].equals("SOS")) {
                if (properties.containsKey("SOS_DEFAULT") && !loadValues("SOS_DEFAULT")[0].equals("")) {
                    String[] tempCode = loadValues("SOS_Code");

                    String findCode = loadValues("SOS_DEFAULT")[0];

                    for (int k = 0; k < tempCode.length; k++) {
                        if (tempCode[k].equals(findCode)) {
                            // The plus one accounts for the extra entry inserted ahead of the SOS
                            // codes. With SOS_Code "A,B,C" and SOS_DEFAULT "B", k is 1 and the
                            // index is 2, which is "B" in sosValues. A default that is not in the
                            // list leaves the index at 0.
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

        // Shifts the codes so their positions line up with the SOS labels that getView builds.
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
        // Parses the selected code as a number, so these codes must be integers. The type, side,
        // day, ratio and leverage lists have no inserted entry, so the index maps straight onto
        // them.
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
        View listItem = inflater.inflate(LayoutId.list_cht_ui_item4, null);
        TextView ch01 = (TextView) listItem.findViewById(IdRes.listitem4_textv01);
        TextView ch02 = (TextView) listItem.findViewById(IdRes.listitem4_textv02);
        ImageView imageView = (ImageView) listItem.findViewById(IdRes.listitem4_image);
        ch01.setText(filterNames[position]);

        ch01.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixelSize((Activity) context, 18));

        // Labels are reloaded for every row from the key formed by the code plus "_Name", for
        // example SOS_Name.
        String[] value = loadValues(filterCodes[position] + "_Name");

        // 新增特殊類型
        if (filterCodes[position].equals("SOS")) {
            value = insertValue(value, "不限", 0);
        } else if (filterCodes[position].equals("SOT")) {
            value = insertValue(value, "全部產業", 0);
        }

        // After the insertion above, label positions match the code positions, so the same
        // selected index picks both the label and the code.
        ch02.setText(value[selectedIndexes[position]]);
        ch02.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixelSize((Activity) context, 16));
        return listItem;
    }

}
