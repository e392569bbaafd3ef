/*
 * Backs a list of category names and, on a row tap, opens one shared selection popup filled with
 * the names and codes of the currently selected group. Groups come from two comma-separated market
 * code strings: the first gives keys, each looked up as "<key>_Name" and "<key>_Code" in the
 * config, and the second gives each group's type at the same index. The caller sets the selected
 * group with setSelectedIndex before calling setItemNames or setItemCodes, because both write into
 * that group's slot. The list shows no rows until setItemNames supplies them.
 */
package app.customlist2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

public class CategoryAdapter extends BaseAdapter {
    private final boolean flagUnused = false;
    /**
     * Context
     */
    private Activity activity;

    /**
     * 混合式分類窗(只允許顯示一個)
     */
    private static PopupWindow popupWindow;

    /**
     * 子畫面類別介面
     */
    private IFunction function;

    private Bundle bundle;

    /**
     * 自選清單名稱
     */
    private String[] allItems;

    /**
     * 定義的代碼型態別, 對應於設定檔
     */
    private String[] groupKeys;

    /**
     * Parallel to groupKeys: the type at index i decides whether group i takes its names and codes
     * from setItemNames and setItemCodes instead of from the config.
     */
    private String[] groupTypes;

    /**
     * 分類組別名稱
     */
    private String[][] groupNames;

    /**
     * 分類組別代碼
     */
    private String[][] groupCodes;

    /**
     * 分類種類
     */
    private String[] itemNames;

    /**
     * 行高
     */
    private int itemHeight;

    /**
     * 文字欄位寬度
     */
    private int labelWidth;

    /**
     * 箭頭符號寬度
     */
    private int arrowWidth;

    /**
     * 應用設定檔
     */
    private Properties properties;

    /**
     * 目前選取的組別
     */
    private int selectedIndex;

    /**
     * 包含選擇權
     */
    private boolean hasOptionSelection;

    private final String logTag = "TypeItemAdapter";
    private final String categoryTagFirst = "期貨";
    private final String categoryTagSecond = "選擇權";

    public CategoryAdapter(Activity activity, IFunction function, Bundle bundle) {
        this.selectedIndex = 0;
        this.hasOptionSelection = false;
        this.itemHeight = (int) DisplayUtil.dpToPixel(activity, 48);
        this.arrowWidth = (int)DisplayUtil.dpToPixel(activity, 16);
        // The label gets what the arrow and four 5dp gaps leave; with a 1080-pixel screen, a
        // 48-pixel arrow and 15-pixel gaps that is 1080 - 48 - 60 = 972 pixels.
        this.labelWidth = (int) (DisplayUtil.getScreenWidth(activity) - this.arrowWidth - DisplayUtil.dpToPixel(activity, 5) * 4);

        // Index 0 holds the group keys and index 1 the group types, both comma-separated; the
        // bundle's IsFromAlertSetting flag is passed to the lookup.
        String[] codes = StockAppUtils.getAlertMarketCodeArrays(activity, bundle.getBoolean("IsFromAlertSetting"));

        this.activity = activity;
        this.function = function;
        this.bundle = bundle;
        this.groupKeys = codes[0].split(",");
        this.groupTypes = codes[1].split(",");
        this.properties = AppConfigHelper.getConfig(activity);
        ArrayList<String> items = function.getPresenter().getListNames(activity, EnumSet.CustomListType.ALL);
        allItems = items.toArray(new String[items.size()]);

        int keysLength = this.groupKeys.length;
        this.groupNames = new String[keysLength][];
        this.groupCodes = new String[keysLength][];
        // Each group key needs both a _Name and a _Code entry in the config; names and codes at
        // the same index form one group.
        for(int index = 0; index < keysLength; ++index) {
            groupNames[index] = this.properties.getProperty(this.groupKeys[index] + "_Name").split(",");
            groupCodes[index] = this.properties.getProperty(this.groupKeys[index] + "_Code").split(",");
        }
    }

    @Override
    public int getCount() {
        // itemNames stays null until setItemNames is called, so no rows are shown before then.
        return itemNames == null ? 0 : itemNames.length;
    }

    @Override
    public Object getItem(int position) {
        return itemNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CategoryViewHolder holder = null;
        if (view == null) {
            holder = new CategoryViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(LayoutRes.item_common_type_v2, parent, false);
            view.getLayoutParams().height = itemHeight;

            holder.label = (TextView) view.findViewById(ViewIds.name);
            holder.label.getLayoutParams().width = labelWidth;
            holder.label.getLayoutParams().height = itemHeight;

            holder.arrow = (ImageView) view.findViewById(ViewIds.arrow);
            holder.arrow.getLayoutParams().width = arrowWidth;
            holder.arrow.getLayoutParams().height = arrowWidth;

            holder.label.setGravity(Gravity.CENTER_VERTICAL);

            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) view.getTag();
        }
        holder.label.setText("");
        DisplayUtil.setTextWithWidth(holder.label, (String) getItem(position), labelWidth, DisplayUtil.dpToPixel(activity, 16), SkinUtility.getSkinColor(ThemeColors.primaryTextColor));
        // The listener is set again on every bind, so a recycled row always opens the popup for
        // its current position; the group arrays are read at tap time, so a later setSelectedIndex
        // changes what the popup shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 組別選單是否開啟
                if (popupWindow != null && popupWindow.isShowing()) {
                    return;
                }
                // The returned window is kept in the static field so the next tap can check
                // whether it is still showing.
                popupWindow = PopupHelper.showSelectPopup(activity, function, bundle, groupCodes[selectedIndex], groupNames[selectedIndex], position, hasOptionSelection);
            }
        });
        return view;
    }

    private class CategoryViewHolder {
        TextView label;
        // 箭頭預留位置
        ImageView arrow;
    }

    /**
     * 設定商品分類清單
     *
     * @param items 商品分類名稱清單
     */
    public void setItemNames(String[] items) {
        this.itemNames = items;
        // Only groups whose type equals one of the two category tags take their names from here;
        // for any other type only the row list changes and the config names stay.
        if (groupTypes[selectedIndex].equals(categoryTagFirst) || groupTypes[selectedIndex].equals(categoryTagSecond)) {
            groupNames[selectedIndex] = items;
            if (groupTypes[selectedIndex].equals(categoryTagSecond)) {
                // Only the second tag sets this, and nothing here clears it, so once set it stays
                // true even after another group is selected.
                hasOptionSelection = true;
            }
        }
    }

    /**
     * 對應商品分類清單(ItemNames)之代碼
     *
     * @param values 商品分類代碼清單
     */
    public void setItemCodes(String[] values) {
        // Unlike setItemNames, this leaves the row list alone and only replaces the selected
        // group's codes, under the same type check.
        if (groupTypes[selectedIndex].equals(categoryTagFirst) || groupTypes[selectedIndex].equals(categoryTagSecond)) {
            groupCodes[selectedIndex] = values;
            if (groupTypes[selectedIndex].equals(categoryTagSecond)) {
                hasOptionSelection = true;
            }
        }
    }

    /**
     * 設定目前選取組別的索引值
     *
     * @param index 組別索引
     */
    public void setSelectedIndex(int index) {
        // The index is not checked against the group count; an index outside groupTypes makes the
        // next setter call or row tap throw.
        this.selectedIndex = index;
    }
}
