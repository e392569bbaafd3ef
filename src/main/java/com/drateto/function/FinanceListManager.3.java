package com.drateto.function;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.navigation.BehaviorUtility;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import ui.fingerprint.FingerprintHelper;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.prefs2.EncryptedPreferences;

import java.util.ArrayList;

/**
 * 觀察清單
 */
public class FinanceListManager extends BaseStockFragment {
    // 目前頁碼
    private int pageIndex;
    private boolean customMode;
    //目前有幾頁
    private int   pageCount2;
    private   ArrayList<NCData> ncDatas;
    private boolean active;
    private View rootView;
    private String[] codes;
    private String[] fieldNames;
    private String groupId;
    private String filterText;
    private int groupIndex;
    private boolean dataChanged;
    private boolean firstLoad;

    private boolean dataReady;
    private boolean pullDownEnabled;
    private int lastIndex;
    private int columnCount;
    private String keyword;
    private boolean hideErrors;
    private DratetoButton leftButton;
    private DratetoButton nextPageButton;

    private int pendingPage;

    private int columnWidth2;
    private int textColor;
    private double maxValue;
    private double minValue;
    private MultipleOrientationSlidingDrawer drawer;

    private final int maxColumns;
    private final int codeFontFactor;

    private String[] columnKeys;
    private TextView columnNameView;
    private View headerView;
    private FinanceListExpanableListView listView;
    private FinanceDataLayout dataLayout;

    private Handler timerHandler;

    private Handler uiHandler;
    private Handler refreshHandler;
    private Handler detailHandler;
    private Handler deleteHandler;
    private Handler itemHandler;

    private ResponseHandler chartProvider;

    private ArrayList<STKItem> fullItems;
    private ArrayList<STKItem> sortedItems;
    private ArrayList<STKItem> customItems;
    private ArrayList<STKItem> displayItems;
    private StockListAdapter adapter;
    private int alertCount;
    private Boolean boxedFalse;
    private Bundle itemBundle;
    private Bundle configBundle3;
    private int keyIndex;

    private void loadItems() {

        // Clear requests go out first for the previous filter codes, and dataReady is reset, so
        // the server stops pushing for codes that are about to be replaced.
        sendPendingTelegrams();

        // The push listener and every pending handler message are dropped before the group is
        // reloaded, so no tick or delayed update from the old list can land on the rebuilt
        // bundles.
        NetworkManager.getInstance().removePushListener(chartProvider);

        timerHandler.removeCallbacksAndMessages(null);
        detailHandler.removeCallbacksAndMessages(null);
        deleteHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        itemHandler.removeCallbacksAndMessages(null);

        // 目前是哪一檔的自選股
        groupId = SqliteCacheUtil.loadString(activity, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token);

        BehaviorUtility.getInstance().addSimpleEvent("FinanceListManagerC", "grp_id", groupId);
        // groupId must hold a decimal integer; a missing or non-numeric value makes parseInt throw
        // NumberFormatException. Group "1" maps to groupIndex 0.
        groupIndex = Integer.parseInt(groupId) - 1;
        if (ResourceStringStore.get(activity) != null) {
            codes = ResourceStringStore.load(activity).getStringArray(groupId);
            fieldNames = codes;
        }else {
            codes = null;
            fieldNames = null;
        }
       
        // With no codes the old itemBundle is only emptied, so the same instance survives; with
        // codes a fresh Bundle replaces it, and earlier holders keep the old contents.
        if (codes == null) {
            if (itemBundle != null) {
                itemBundle.clear();
            } else {
                itemBundle = new Bundle();
            }
        } else {
            itemBundle = new Bundle();
        }
        if (configBundle3 != null) {
            configBundle3.clear();
        } else {
            configBundle3 = new Bundle();
        }
        if (codes != null) {
            String[] names = NameCache.getNames(activity, groupId);
            String[] names2 = NameCache.getSecondNames(activity, groupId);
            // The list is cleared only when it already has entries. ncDatas must be non-null
            // before codes is non-empty, or the add below throws.
            if (ncDatas != null && !ncDatas.isEmpty()) {
                ncDatas.clear();
            }
            for (int i = 0; i < codes.length; i++) {
                STKItem item = new STKItem();
                item.code = codes[i];
                // pullDownEnabled only ever turns on here, never back off, so one level-2 code
                // keeps pull-down enabled for later loads as well.
                if (!pullDownEnabled && CommonInfo.hasLevel2Access(item)) {
                    pullDownEnabled = true;
                }
                if (listView != null) {
                    listView.setPullDownEnable(pullDownEnabled);
                }
                if (names == null) {
                    item.name = codes[i];
                } else {
                    try {
                        item.name = names[i];
                        if (names2 != null) {
                            item.name2 = AppConfigHelper.splitStockCode(item.name, names2[i], item);
                        }
                    } catch (IndexOutOfBoundsException err) {
                        item.name2 = null;
                        names = null;
                    }
                }
                itemBundle.putParcelable(codes[i], item);
                // configBundle3 maps each code to its position, so with codes {A, B, C}, B maps to
                // 1. A duplicate code overwrites the earlier entry in both bundles but still adds
                // an NCData, so ncDatas can end up longer than the bundles.
                configBundle3.putInt(codes[i], i);
                ncDatas.add(new NCData());
            }
        }
    }
    private void enableRightButtons() {
        if (rootView.findViewWithTag("BtnRight") != null) {
            rootView.findViewWithTag("BtnRight").setEnabled(true);
        }
        if (rootView.findViewWithTag("ImgBtnRight") != null) {
            rootView.findViewWithTag("ImgBtnRight").setEnabled(true);
        }
        if (rootView.findViewById(ViewIds.right) != null) {
            rootView.findViewById(ViewIds.right).setEnabled(true);
        }
        if (rootView.findViewById(ViewIds.right_two) != null) {
            rootView.findViewById(ViewIds.right_two).setEnabled(true);
        }
        if (rootView.findViewById(ViewIds.right_two) != null) {
            rootView.findViewById(ViewIds.right_two).setEnabled(true);
        }
        if (rootView.findViewById(ViewIds.right_three) != null) {
            rootView.findViewById(ViewIds.right_three).setEnabled(true);
        }
    }
    private void sortBy(final String field, boolean flag) {
        this.applySort(field, flag, false);

    }
    /**
     * field null resets everything: every header arrow is removed and the sort state goes back to
     * unsorted. For columns other than DEAL and UPDN_PRICE, the value sorted on comes from
     * columnKeys[keyIndex], while the arrow is always drawn on columnKeys[2].
     */
    private void applySort(String field, boolean flag, boolean flag2) {
        TextView textView3;
        if (field == null) {
            int i = 0;
            while (i < this.dataLayout.getChildCount()) {
                ((TextView)this.dataLayout.findViewWithTag(this.columnKeys[i])).setCompoundDrawables(null, null,
                        null, null);
                ++i;
            }
            this.lastIndex = 0;
            this.keyword = null;
            return;
        }
        String s;
        if (!field.equals("DEAL") && !field.equals("UPDN_PRICE")) {
            s = this.columnKeys[this.keyIndex];
            field = this.columnKeys[2];
        } else {
            s = field;
        }
        // 同一欄位再次點擊時，依 lastIndex 切換排序狀態
        if ((this.keyword != null) && this.keyword.equals(field)) {
            int i = 0;
            while (i < this.dataLayout.getChildCount()) {
                ((TextView)this.dataLayout.findViewWithTag(this.columnKeys[i])).setCompoundDrawables(null, null, null, null);
                ++i;
            }
            if (this.lastIndex == 0) {
                // 取消排序，還原原本順序
                ((TextView)this.dataLayout.findViewWithTag(field)).setCompoundDrawables(null, null, null, null);
                // The unsorted order is rebuilt from customItems, and only outside custom mode. In
                // custom mode displayItems keeps its current order here, and rebuildCodes restores
                // it later.
                if (!this.configBundle.getBoolean("Custom", false) && this.customMode == false && this.customItems != null) {
                    this.displayItems.clear();
                    for (int k = 0; k < this.customItems.size(); ++k) {
                        this.displayItems.add(this.customItems.get(k));
                    }
                }
            } else if (this.lastIndex == 1) {
                if (s.equals("SMALL_NC")) {
                    ((TextView)this.dataLayout.findViewWithTag(field)).setCompoundDrawables(null, null, null, null);
                    this.lastIndex = 0;
                } else {
                    final Drawable drawable = this.activity.getResources().getDrawable(
                            DrawableRes.ic_arrow_toward_down);
                    final int alertCount = this.alertCount;
                    // alertCount is used as the arrow's width and height in pixels;
                    // setCompoundDrawables draws nothing sensible unless the bounds are set first.
                    drawable.setBounds(0, 0, alertCount, alertCount);
                    ((TextView)this.dataLayout.findViewWithTag(field)).setCompoundDrawables(null, null, drawable, null);
                    this.sortItems(s, false);
                }
            } else if (s.equals("SMALL_NC")) {
                ((TextView)this.dataLayout.findViewWithTag(field)).setCompoundDrawables(null, null, null, null);
                this.lastIndex = 0;
            } else {
                textView3 = (TextView)this.dataLayout.findViewWithTag(field);
                final Resources resources4 = this.activity.getResources();
                int drawable3;
                drawable3 = DrawableRes.ic_arrow_toward_up;
                Drawable drawable2 = resources4.getDrawable(drawable3);
                final int alertCount2 = this.alertCount;
                drawable2.setBounds(0, 0, alertCount2, alertCount2);
                textView3.setCompoundDrawables(null, null, drawable2, null);
                this.sortItems(s, true);
            }
        } else {
            // On a column that isn't the current one, any true flag returns before keyword is
            // updated, so the next click is still treated as the first click on that column.
            if (flag || flag2) {
                return;
            }
            int i = 0;
            while (i < this.dataLayout.getChildCount()) {
                ((TextView)this.dataLayout.findViewWithTag(this.columnKeys[i])).setCompoundDrawables(null, null, null, null);
                ++i;
            }
            if (s.equals("SMALL_NC")) {
                this.sortItems(s, false);
                ((TextView)this.dataLayout.findViewWithTag(field)).setCompoundDrawables(null, null, null, null);
                this.lastIndex = 0;
            } else {
                this.sortItems(s, false);
                this.lastIndex = 1;
                textView3 = (TextView)this.dataLayout.findViewWithTag(field);
                final Resources resources7 = this.activity.getResources();
                int drawable6;
                drawable6 = DrawableRes.ic_arrow_toward_down;
                final Drawable drawable4 = resources7.getDrawable(drawable6);
                final int alertCount3 = this.alertCount;
                drawable4.setBounds(0, 0, alertCount3, alertCount3);
                textView3.setCompoundDrawables(null, null, drawable4, null);
            }
        }
        this.keyword = field;
    }

    /**
     * 顯示錯誤顯示或隱藏
     */
    private void updateErrorVisibility() {
        int i = 0;
        while (i < this.adapter.getGroupCount()) {
            if (((STKItem)this.adapter.getGroup(i)).error != null) {
                // getChildAt(i) holds only visible rows, indexed from the first visible position.
                // A group index past the visible children gives null here.
                final ItemViewHolder holder = (ItemViewHolder)this.listView.getChildAt(i).getTag();
                if (this.hideErrors) {
                    holder.errorText.setVisibility(View.GONE);
                } else {
                    holder.errorText.setVisibility(View.VISIBLE);
                }
            }
            ++i;
        }
    }

    private void initPageButtons() {
        rootView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
        leftButton = (DratetoButton)rootView.findViewWithTag("BtnZoomDown");
        leftButton.getLayoutParams().width = (int)(DisplayUtil.getScreenWidth(this.activity) / 10.0f);
        leftButton.setText(ResourceIds.BtnPageUp);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FinanceListManager.this.leftButton.setEnabled(false);
                FinanceListManager.this.nextPageButton.setEnabled(false);
                FinanceListManager.this.sortBy(null, false);
                FinanceListManager.this.firstLoad = true;
                FinanceListManager.this.fieldNames = null;
                // pageIndex changes before requestListData, so the request fetches the new page.
                // Both buttons stay disabled until updatePageButtons runs again.
                FinanceListManager.this.pageIndex--;
                FinanceListManager.this.uiHandler.sendEmptyMessageDelayed(6, 500L);

                // This also removes the message 6 queued two lines above, so it never fires. The
                // earlier send has no effect.
                FinanceListManager.this.uiHandler.removeCallbacksAndMessages(null);
                FinanceListManager.this.timerHandler.removeCallbacksAndMessages(null);
                FinanceListManager.this.requestListData();

            }
        });
        nextPageButton = (DratetoButton)rootView.findViewWithTag("BtnZoomUp");
        nextPageButton.getLayoutParams().width = (int)(DisplayUtil.getScreenWidth(this.activity) / 10.0f);
        nextPageButton.setText(ResourceIds.BtnPageDown);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FinanceListManager.this.leftButton.setEnabled(false);
                FinanceListManager.this.nextPageButton.setEnabled(false);
                FinanceListManager.this.sortBy(null, false);
                FinanceListManager.this.firstLoad = true;
                FinanceListManager.this.fieldNames = null;
                FinanceListManager.this.pageIndex++;

                FinanceListManager.this.uiHandler.sendEmptyMessageDelayed(6, 500L);

                FinanceListManager.this.uiHandler.removeCallbacksAndMessages(null);
                FinanceListManager.this.timerHandler.removeCallbacksAndMessages(null);
                FinanceListManager.this.requestListData();
            }
        });
        leftButton.setEnabled(false);
        nextPageButton.setEnabled(false);
    }
    /**
     * 切換清單模式
     */
    private void switchListMode() {
        final EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
        encryptedPreferences.initDefault();
        final int int1 = encryptedPreferences.getInt("FinanceListMode", 0);
        // The mode cycles 0 → 1 → 2 → 0. Any stored value outside 0 and 1 resets to 0.
        if (int1 == 0) {
            encryptedPreferences.putInt("FinanceListMode", 1);
        } else if (int1 == 1) {
            encryptedPreferences.putInt("FinanceListMode", 2);
        } else {
            encryptedPreferences.putInt("FinanceListMode", 0);
        }
        final Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "FinanceListManager");
        if (this.configBundle == null) {
            this.configBundle = new Bundle();
        }
        this.configBundle.putBoolean("Back", false);
        // Custom is written back with its current value, so the key is always explicitly present
        // in the bundle sent to the reopened list.
        this.configBundle.putBoolean("Custom", this.configBundle.getBoolean("Custom", false));
        bundle.putBundle("Config", this.configBundle);
        this.functionHost.doFunctionEvent(bundle);
    }
    /**
     * 顯示選單
     */
    private void showColumnMenu() {
        final EncryptedPreferences encryptedPreferences = new EncryptedPreferences(activity);
        encryptedPreferences.initDefault();
        final boolean multipleMode = encryptedPreferences.getInt("FinanceListMode", 0) == 0;
        // The column picker is offered multiple-selection mode only when the list mode is 0.
        this.boxedFalse = Boolean.TRUE;
        final Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "FinanceListColumn");
        final Bundle bundle2 = new Bundle();
        bundle2.putString("functionName", stringTable.getProperty("FinanceListColumn"));
        bundle2.putString("functionID", "FinanceListColumn");
        bundle2.putBoolean("MutipleMode", multipleMode);
        bundle.putBundle("Config", bundle2);
        this.functionHost.doFunctionEvent(bundle);
    }



    private void updatePageButtons() {
        // A single page (pageCount2 of 1) hits the first branch and still enables next-page. Page
        // 0 takes priority over the last-page check.
        if (this.pageIndex == 0) {
            this.leftButton.setEnabled(false);
            this.nextPageButton.setEnabled(true);
        } else if (this.pageIndex == this.pageCount2 - 1) {
            this.leftButton.setEnabled(true);
            this.nextPageButton.setEnabled(false);
        } else {
            this.leftButton.setEnabled(true);
            this.nextPageButton.setEnabled(true);
        }
    }

    private void rebuildCodes() {
        if (this.configBundle3 != null) {
            this.configBundle3.clear();
        }
        if (this.configBundle.getBoolean("Custom", false)) {
            if (this.codes == null) {
                this.codes = new String[this.itemBundle.size()];
            }
        } else {
            // Outside custom mode, codes is resized to sortedItems. In the unsorted state it is
            // then filled from fieldNames up to displayItems.size(), so fieldNames must have at
            // least that many entries.
            this.codes = new String[this.sortedItems.size()];
        }
        if (this.lastIndex == 0) {
            final int n = this.configBundle.getBoolean("Custom", false) ? this.itemBundle.size() : this.displayItems.size();
            if (customMode == false) {
                for (int i = 0; i < n; ++i) {
                    this.configBundle3.putInt(this.fieldNames[i], i);
                    this.codes[i] = this.fieldNames[i];
                }
            } else {
                for (int i = 0; i < n; ++i) {
                    this.configBundle3.putInt(this.fieldNames[i], i);
                    this.codes[i] = this.fieldNames[i];
                }
                // 還原為完整清單
                this.displayItems.clear();
                for (int i = 0; i < this.fullItems.size(); ++i) {
                    this.displayItems.add(this.fullItems.get(i));
                }
            }

        } else {
            // In a sorted state, the code order and the code-to-position map follow sortedItems,
            // so quote requests and row positions stay in sort order.
            for (int i = 0; i < this.sortedItems.size(); ++i) {
                this.configBundle3.putInt(this.sortedItems.get(i).code, i);
                this.codes[i] = this.sortedItems.get(i).code;
            }
        }
    }

    private Boolean closeDrawer() {
        if (this.drawer != null) {
            this.drawer.close();
            this.drawer = null;
            // Touch on the list is unlocked only when an open drawer is actually closed. The
            // return value tells the caller whether a close happened.
            this.listView.setUnlockTouch(false);
            return true;
        }
        return false;
    }

    private int compareValues(final String s, final String s2, final boolean b) {
        return this.compareValuesScaled(s, s2, b, 0);
        
    }

    /**
     * Values that don't parse count as 0. n picks which side is divided by 1000: 1 divides the
     * first, 2 the second, 3 both. So with n=1, "5000" versus "6" compares 5 against 6. When b is
     * true the result is ascending, otherwise descending.
     */
    private int compareValuesScaled(final String s, final String s2, final boolean b, final int n) {
        try {
            double n2;
            try {
                n2 = Double.parseDouble(s);
            } catch (Exception ex9) {
                n2 = 0.0;
            }
            double n3;
            try {
                n3 = Double.parseDouble(s2);
            } catch (Exception ex10) {
                n3 = 0.0;
            }

            if (n == 1) {
                n2 /= 1000.0;
            }
            if (n == 2) {
                n3 /= 1000.0;
            }
            if (n == 3) {
                n2 /= 1000.0;
                n3 /= 1000.0;
            }
            if (b) {
                return Double.valueOf(n2).compareTo(n3);
            }
            return Double.valueOf(n3).compareTo(n2);
        }
        catch (Exception ex) {
            return 0;
        }
    }
    private  void setupHeader() {
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) columnNameView.getLayoutParams();
        params.width = columnWidth2;
        columnNameView.setLayoutParams(params);

        DisplayUtil.fitTextWithColor(columnNameView, stringTable.getProperty("STKITEM_PRODUCT", "商品"),
                columnWidth2, DisplayUtil.toPixels(activity, v1().getInteger(ResourceIntegers.list_font_size)),
                textColor);

        ((LinearLayout.LayoutParams) headerView.findViewById(
                ViewIds.title_column_description_layout
        ).getLayoutParams()).width = columnWidth2 *2;
        ((TextView) headerView.findViewById(ViewIds.title_column_description))
                .setText(stringTable.getProperty("DESCRIPTION", ""));
        ((TextView) headerView.findViewById(ViewIds.title_column_description))
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.toPixels(activity, v1().getInteger(ResourceIntegers.list_font_size))
                );

        ((TextView) headerView.findViewById(ViewIds.title_column_description))
                .setPadding(5, 0, 0, 0);


        params = (RelativeLayout.LayoutParams) headerView.findViewById(ViewIds.title_column_name_arrow).getLayoutParams();

        headerView.findViewById(ViewIds.title_column_name_arrow).setBackgroundResource(DrawableRes.btn_more_right);
        params.leftMargin = 15;
        params.height = (int) DisplayUtil.toPixels(activity , 18);
        params.width = (int) DisplayUtil.toPixels(activity , 12);

        params = (RelativeLayout.LayoutParams) headerView.findViewById(ViewIds.title_column_description_arrow).getLayoutParams();

        headerView.findViewById(ViewIds.title_column_description_arrow).setBackgroundResource(DrawableRes.btn_more_left);
        params.leftMargin = 15;
        params.height = (int) DisplayUtil.toPixels(activity , 18);
        params.width = (int) DisplayUtil.toPixels(activity , 12);

        // Set the code column.
        ((LinearLayout.LayoutParams) headerView.findViewById(ViewIds.title_column_code).getLayoutParams()).width = columnWidth2;

        ((TextView) headerView.findViewById(ViewIds.title_column_code)).setText(stringTable.getProperty("STKITEM_CODE", ""));
        ((TextView) headerView.findViewById(ViewIds.title_column_code)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.toPixels(activity, v1().getInteger(
                        ResourceIntegers.list_font_size))
        );

        headerView.findViewById(ViewIds.title_column_code).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FinanceListManager.this.showColumnMenu();
                return true;
            }
        });

        // Add the columns.
        for (int i = 0; i < columnCount; i++) {
            // Create a new column.
            TextView cell = new TextView(activity);
            cell.setTextColor(this.textColor);
            cell.setGravity(17);
            DisplayUtil.fitText(cell, stringTable.getProperty(columnKeys[i], ""), this.columnWidth2,
                    DisplayUtil.toPixels(this.activity, v1().getInteger(ResourceIntegers.list_font_size)));
            cell.setTag(columnKeys[i]);
            cell.setLayoutParams(new LinearLayout.LayoutParams(columnWidth2, -1));

            cell.setCompoundDrawables(null, null, null, null);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinanceListManager.this.closeDrawer();
                    // Header clicks are ignored until dataChanged is set, so no sort can run
                    // before data has arrived.
                    if (FinanceListManager.this.dataChanged == false)
                        return;
                    if (FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                        FinanceListManager.this.sendPendingTelegrams();
                        NetworkManager.getInstance().removePushListener(FinanceListManager.this.chartProvider);
                    }
                    // 切換排序狀態
                    FinanceListManager.this.lastIndex++;
                    if (FinanceListManager.this.lastIndex > 2)
                        FinanceListManager.this.lastIndex = 0;
                    FinanceListManager.this.sortBy(v.getTag().toString(), false);
                    FinanceListManager.this.rebuildCodes();

                    // Outside custom mode the list is redrawn through handler message 21. In
                    // custom mode new quotes are requested for the reordered codes instead.
                    if (!FinanceListManager.this.configBundle
                            .getBoolean("Custom", false))
                        FinanceListManager.this.uiHandler
                                .sendEmptyMessage(21);
                    else
                        FinanceListManager.this.requestQuotes(true);
                }
            }); // end of onClick

            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FinanceListManager.this.showColumnMenu();
                    return true;
                }
            });
            this.dataLayout.addView(cell);
        }
    }
    private void sendPendingTelegrams() {
        dataReady = false;
        if (filterText != null) {
            // filterText is a comma-separated list of codes. Empty pieces such as the one in
            // "A,,B" are skipped and send no clear message.
            String[] filters = filterText.split(",");
            for (int i = 0; i < filters.length; i++) {
                if (filters[i].length() > 0) {
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    telegram.sendClearMessage(telegram.getCodeServiceType(filters[i], false));
                }
            }
        }
    }
    /**
     * Gives the codes joined with commas and no trailing comma, so {A, B} becomes "A,B". An empty
     * array gives "", and codes must not be null.
     */
    private String joinCodes() {
        String res = "";
        for (int i = 0; i < codes.length; i++) {
            res += codes[i];
            // 如果不是最後一個代碼
            if (i != (codes.length - 1)) {
                res += ",";
            }
        }
        return res;
    }


    /**
     * 回首頁或是上一頁
     */
    private void goBack() {
        // When the stack count from m1().e0() is 0, the app goes to the menu event instead of
        // popping a page.
        if (m1().e0() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle);
        } else {
            m1().H0();
        }
    }

    private void hideZoomButtons() {
        rootView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    /**
     * 設置左邊按鈕
     */
    private void setupLeftButton() {
        Button leftButton = rootView.findViewById(ViewIds.left);

        if (configBundle.getBoolean("Custom", false) || configBundle.getBoolean("Internation", false)) {
            leftButton.setBackgroundResource(DrawableRes.btn_menu);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int)
                    DisplayUtil.toPixels(activity, 5);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int)
                    DisplayUtil.toPixels(activity, 30);
            ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int)
                    DisplayUtil.toPixels(activity, 30);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinanceListManager.this.functionHost.openMenu();
                }
            });
        } else {
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonInfo.showMacd) {
                        FingerprintHelper.getInstance().reset();
                        FingerprintHelper.getInstance().hide();
                    }
                    // Pending telegrams are cleared before navigating away, so pushes for this
                    // list stop once it is gone.
                    FinanceListManager.this.sendPendingTelegrams();

                    FinanceListManager.this.goBack();
                    FinanceListManager.this.activity.onBackPressed();
                }
            });
        }
    }

    private class ItemViewHolder {
        TextView description;
        TextView delayBubble;
        ImageView badgeIconView;

        TextView errorText;
        DratetoTextView closeView;
        DratetoTextView priceText;
        DratetoTextView changeText;
        DratetoTextView amountText;
        FinanceTextViewSimple financeText;
        ImageView contentIcon3;
        ImageView contentIcon4;

        RelativeLayout contentLayout;

        View divider;
        MultipleOrientationSlidingDrawer sideDrawer;
        ImageView downIcon;
        LinearLayout rowLayout;
        ImageView alertIcon2;
        ImageView alertIconView;
        ImageView limitIcon;
        ImageView chartIcon;

        InOutBar inOutBar;
        ImageView downArrowView;
        KBar kBar;
        TextView background;
        ImageView alertIcon;
        DiagramSmallNC diagramSmall;
    }


}
