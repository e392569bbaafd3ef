package com.drateto.function;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.NCData;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import app.customlist.CustomListService;
import data.SharedData;
import app.dialog.DialogHelper;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import prefs.PreferenceStore;
import push.PushController;
import sync.CustomListSync;

import java.util.ArrayList;

public class FinanceListManager extends BaseStockFragment {
    private String[] customListIds;
    private FinanceListExpanableListView listView;
    private StockListAdapter stockListAdapter;
    private PushController pushController;
    private FinanceDataLayout dataLayout;
    private RelativeLayout contentLayout;
    private LinearLayout headerLayout;
    private boolean isDragging;
    private boolean isScrolling;
    private String[] internationalTabNames;
    private String[] internationalCodes;
    private String[] marketCodes;
    private String customerInternationalList;
    private String showInternationalList;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private int rowHeight;
    private ScrollerCompat scroller;
    private Bundle groupNames;
    private Bundle itemBundle;
    private Bundle extraBundle;
    private String marketType;
    private String stockCode;
    private String[] codes;
    private String[] customerInternationalCodes;
    private String hotTab;
    private String[] showInternationalCodes;
    private String[][] codeTable;
    private String[] originalCodes;
    private int textColor;
    private String[] columnKeys;
    private Bundle pendingBundle;
    private ArrayList<STKItem> stockList;
    private View rootView;
    private View titleView;
    private ArrayList<STKItem> customItems;
    private CustomDialog groupDialog;
    private int columnWidth;
    private ExpandableListView customExpandableList;
    private CustomGroupMenuAdapter customAdapter;
    private String groupId;
    private final int columnCount;
    private final int rowCount;
    private boolean isVisible;
    private boolean isLeftPanelShown;
    private boolean isPullDownEnabled;
    private int dataScrollX;
    private boolean useAbsoluteScroll;
    private boolean clickable;
    private int displayMode;
    private boolean isStopped;
    private int sortIndex;
    private Boolean isFirstLoad;
    private boolean keepRefreshing;
    private boolean flashItemName;
    private boolean isGroupLoaded;
    private int columnIndex;
    private boolean openDetailOnClick;
    private int tabIndex;
    private boolean crossExchangeEnabled;
    private boolean isMarket0501;
    private boolean isGlobalMarket;
    private boolean isMarket0504;
    private boolean isDestroyed;
    private boolean hasSmallNc;
    String[] hotSubCodes;
    String[] hotSubNames;
    private boolean isOverSea;
    private String internationalCode;
    private int selectedGroupIndex;
    private ResponseHandler responseHandler;
    private Handler mainHandler;
    private Handler timerHandler;
    private Handler refreshHandler;
    private Handler pushHandler;
    private ExpandableListView.OnGroupClickListener groupClickListener;
    private ExpandableListView.OnChildClickListener childClickListener;
    private Handler delayHandler;
    private Handler requestHandler;

    private class RowViewHolder {
        TextView nameText;
        DratetoTextView codeText;
        LinearLayout columnLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView timeText;
        DratetoTextView firstValue;
        DratetoTextView secondValue;
        DratetoTextView thirdValue;
        ImageView menuIcon;
        ImageView flagIcon;
        ImageView alertIcon;
        FinanceTextViewSimple financeText;
        MultipleOrientationSlidingDrawer drawer;
        View drawerHandle;
        ImageView addButton;
        ImageView removeButton;
        ImageView topButton;
        ImageView alertButton;
        ImageView noteButton;
        ImageView newsButton;
        ImageView moreButton;
        DiagramSmallNC smallNcDiagram;
        RelativeLayout ncLayout;
        TextView ncTitle;
        TextView ncValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Must be set before super.onCreateView so the base fragment knows this page supplies its
        // own view.
        hasCustomView = true;
        super.onCreateView(inflater, group, bundle);
        isGlobalMarket = false;
        this.columnKeys = StockItemHelper.getFieldKeys(activity, 1);
        // isFirstLoad is a Boolean and is unboxed here, so it has to be non-null when the view is
        // first created.
        if (isFirstLoad) {
            isFirstLoad = Boolean.FALSE;
            // Only the first creation resets the rotating column to 2. Later recreations keep the
            // column the user last picked.
            columnIndex = 2;
        }
        hasSmallNc = false;
        // The loop does not break, so a duplicate "SMALL_NC" key only sets the same flag again.
        for (String key : columnKeys) {
            if (key.equals("SMALL_NC")) {
                hasSmallNc = true;
            }
        }
        functionCallback.refreshTitleBar();
        functionCallback.setBottomMenuEnabled(true);
        if (configBundle.getBoolean("Internation", false)) {
            marketCodes = configProperties.getProperty("INTERNATIONAL_Code").split(",");
            internationalTabNames = configProperties.getProperty("INTERNATIONAL_Name").split(",");
            internationalCodes = configProperties.getProperty("INTERNATIONAL_Code").split(",");
            // tabIndex indexes the comma-split "INTERNATIONAL_Code" list, so it must stay below
            // the number of configured codes.
            configBundle.putString("MarketType", marketCodes[tabIndex]);
            configBundle.putString("FunctionName", internationalTabNames[tabIndex]);
            if (marketCodes[tabIndex].equals("0502")) {
                isGlobalMarket = true;
                internationalCode = "0502";
            } else {
                isGlobalMarket = false;
            }
            if (marketCodes[tabIndex].equals("0504")) {
                isMarket0504 = true;
                internationalCode = "0504";
            } else {
                isMarket0504 = false;
            }
            if (marketCodes[tabIndex].equals("0501")) {
                isMarket0501 = true;
                internationalCode = "0501";
            }
        }
        // Each data column gets a quarter of the screen width. On a 1080 px wide screen that is
        // 270 px, and the header below spans 4 × 270 = 1080 px.
        this.columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0F);
        rootView = inflater.inflate(Layouts.fragment_finance_list_manager_v3, group, false);
        rootView.findViewById(Ids.finance_list_manager_main_layout).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity);
        // Opaque black background (ARGB 0xFF000000).
        rootView.setBackgroundColor(-16777216);
        contentLayout = (RelativeLayout) rootView.findViewById(Ids.finance_list_manager_main_body);
        headerLayout = (LinearLayout) rootView.findViewById(Ids.finance_list_manager_header);
        // The pull-to-refresh header is one eighth of the screen height, for example 240 px on a
        // 1920 px tall screen.
        headerLayout.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) / 8.0F);
        headerLayout.getLayoutParams().width = this.columnWidth * 4;
        ProgressBar progressBar = (ProgressBar) headerLayout.findViewById(Ids.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        // The spinner is a square a quarter of a column wide, for example 270 / 4 = 67 px.
        layoutParams.width = columnWidth / 4;
        layoutParams.height = columnWidth / 4;
        progressBar.setLayoutParams(layoutParams);
        DisplayUtil.fitTextSize((TextView) headerLayout.findViewById(Ids.finance_list_maamger_header_text),
                messageProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "\u4e0b\u62c9\u53ef\u5237\u65b0"), this.columnWidth * 2,
                DisplayUtil.getTextSize(activity, 14));
        if (configBundle.getBoolean("Custom", false)) {
            SharedData.bundle.putBoolean("IS_CUSTOM", true);
            resetCustomData();
            EnumSet.CustomListType type = EnumSet.CustomListType.ALL;
            groupNames = customListService.getGroupNames(activity, type);
            ArrayList list = customListService.getGroupIds(activity, type);
            // customListIds keeps the same order as the group ids returned by the service.
            // selectTab relies on that order when it maps a tab index to a group.
            customListIds = (String[]) list.toArray(new String[list.size()]);
            if (pushController != null) {
                pushController.start();
            }
        } else {
            if (isGlobalMarket) {
                customerInternationalList = SqliteCacheUtil.load(activity, "CUSTOMERINTERNATIONLIST");
                showInternationalList = SqliteCacheUtil.load(activity, "SHOWINTERNATIONLIST");
                if (customerInternationalList != null) {
                    customerInternationalCodes = customerInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    showInternationalCodes = showInternationalList.split(",");
                }
            } else if (isMarket0501) {
                customerInternationalList = SqliteCacheUtil.load(activity, "CUSTOMERINTERNATIONLIST0501");
                showInternationalList = SqliteCacheUtil.load(activity, "SHOWINTERNATIONLIST0501");
                if (customerInternationalList != null) {
                    customerInternationalCodes = customerInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    showInternationalCodes = showInternationalList.split(",");
                }
            } else if (isMarket0504) {
                customerInternationalList = SqliteCacheUtil.load(activity, "CUSTOMERINTERNATIONLIST0504");
                showInternationalList = SqliteCacheUtil.load(activity, "SHOWINTERNATIONLIST0504");
                if (customerInternationalList != null) {
                    customerInternationalCodes = customerInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    showInternationalCodes = showInternationalList.split(",");
                }
            }
            // The list object is reused across view recreations and only emptied, because other
            // code may hold a reference to it.
            if (stockList == null) {
                stockList = new ArrayList<>();
            }
            if (stockList.size() > 0) {
                stockList.clear();
            }
            if (configBundle.containsKey("MarketType")) {
                // getString is tried first. If it throws, the raw value is read and cast to String
                // instead.
                try {
                    marketType = configBundle.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) configBundle.get("MarketType");
                }
            }
            if (configBundle.containsKey("isOverSea")) {
                isOverSea = configBundle.getBoolean("isOverSea");
            }
            String crossExchange;
            try {
                crossExchange = (String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                crossExchange = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            // A missing "CROSS_EXCHANGE_DEFAULT_SWITCH" entry counts as disabled.
            if (crossExchange == null) {
                crossExchangeEnabled = false;
            } else {
                crossExchangeEnabled = Boolean.parseBoolean(crossExchange);
            }
            functionCallback.resetState();
        }
        String flashingSetting = SqliteCacheUtil.load(activity, "FlashingItemNameSetting");
        try {
            // Boolean.parseBoolean returns false for null or any text other than "true", so a
            // missing setting turns flashing off.
            flashItemName = Boolean.parseBoolean(flashingSetting);
        } catch (Exception e) {
            flashItemName = false;
        }
        // These init steps run after the config fields above are filled, because they read them.
        initData();
        initViews(inflater, group);
        initTitle();
        initList();
        initTabs();
        // The group picker dialog is built once, and only for custom lists. The same list view and
        // dialog are reused on later recreations.
        if (configBundle.getBoolean("Custom", false) && customExpandableList == null) {
            customExpandableList = new ExpandableListView(activity);
            customAdapter = new CustomGroupMenuAdapter();
            customExpandableList.setGroupIndicator(null);
            customExpandableList.setOnGroupClickListener(groupClickListener);
            customExpandableList.setCacheColorHint(0);
            customExpandableList.setOnGroupExpandListener(null);
            customExpandableList.setOnChildClickListener(childClickListener);
            // Light grey child divider (ARGB 0xFFCCCCCC).
            customExpandableList.setChildDivider(new ColorDrawable(-3355444));
            customExpandableList.setAdapter(customAdapter);
            // White background (ARGB 0xFFFFFFFF).
            customExpandableList.setBackgroundColor(-1);
            if (groupDialog == null) {
                groupDialog = (CustomDialog) DialogHelper.create(activity).setView(customExpandableList)
                        .setNegativeButton(messageProperties.getProperty("BACK", ""), null).build();
            }
        }
        if (CommonInfo.productId.equalsIgnoreCase("MTK") && configBundle.getBoolean("Custom") && CommonInfo.customSyncEnabled) {
            CustomListSync.getInstance().start(activity);
        }
        ((FinanceRowLayout) rootView.findViewById(Ids.finance_list_manager_main_title))
                .scrollTo(isLeftPanelShown ? 0 : (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0);
        // useAbsoluteScroll picks between scrolling to dataScrollX and moving by it from the
        // current offset.
        if (!useAbsoluteScroll) {
            dataLayout.scrollBy(dataScrollX, 0);
        } else {
            dataLayout.scrollTo(dataScrollX, 0);
        }
        // The view is returned before these queued messages are handled, so their work runs after
        // layout starts.
        mainHandler.sendEmptyMessage(14);
        updateTitleColumn(null, false);
        mainHandler.sendEmptyMessage(3);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Every handler below is cleared so that no queued message touches this fragment after it
        // is destroyed.
        super.onDestroy();
        functionCallback.setLoading(false);
        keepRefreshing = false;
        if (configBundle.getBoolean("Custom")) {
            CommonInfo.isCustomPage = false;
            if (pushController != null) {
                pushController.stop();
                pushController.setListener(null);
            }
            if (customItems != null) {
                customItems.clear();
            }
        }
        SharedData.bundle.putBoolean("IS_CUSTOM", false);
        stopRefresh();
        NetworkManager.getInstance().removeResponseHandler(responseHandler);
        // refreshHandler is cleared again near the end of this method.
        refreshHandler.removeCallbacksAndMessages(null);
        requestHandler.removeCallbacksAndMessages(null);
        if (pendingBundle != null) {
            pendingBundle.clear();
        }
        delayHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        clickable = true;
        isStopped = true;
        // Each codeTable row must have at least three entries. Index 2 is reset to "NO" for every
        // row.
        if (codeTable != null) {
            for (int i = 0; i < codeTable.length; i++) {
                codeTable[i][2] = "NO";
            }
        }
        isDestroyed = true;
        functionCallback.onFunctionDestroyed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same reset runs when only the view is torn down, so recreating the view starts from
        // "NO" rows.
        if (codeTable != null) {
            for (int i = 0; i < codeTable.length; i++) {
                codeTable[i][2] = "NO";
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Every other key goes to the base fragment.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        if (isLeftPanelShown) {
            // Back first slides the columns back instead of leaving the page
            isLeftPanelShown = false;
            leftArrow.setVisibility(8);
            rightArrow.setVisibility(0);
            // 3/4 of the screen width is the column offset used in onCreateView when the left
            // panel is hidden, for example 810 px on a 1080 px screen.
            scroller.k(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
            // Rows are only redrawn this way on API level 17 and above.
            if (DeviceConfig.sdkVersion >= 17) {
                listView.invalidateViews();
            }
            return true;
        }
        // Pending refresh and request messages are dropped before leaving, so they cannot fire on
        // a page that is going away.
        stopRefresh();
        mainHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        pushHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        requestHandler.removeCallbacksAndMessages(null);
        // Back is reported as handled in both paths, so the base fragment never sees it.
        goBack();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The later removeCallbacksAndMessages(null) already clears message 0 as well.
        if (refreshHandler.hasMessages(0)) {
            refreshHandler.removeMessages(0);
        }
        refreshHandler.removeCallbacksAndMessages(null);
        if (pendingBundle != null) {
            pendingBundle.clear();
        }
        // Custom-list sync stays active across a pause only while keepRefreshing is set.
        if (!keepRefreshing) {
            CustomListSync.getInstance().setActive(false);
        }
    }

    public boolean selectTab(int index) {
        // Queued data from the previous tab is dropped before switching.
        if (pendingBundle != null) {
            pendingBundle.clear();
        }
        if (configBundle.getBoolean("Custom", false)) {
            // index must be within customListIds, which follows the order of the group ids read in
            // onCreateView.
            selectedGroupIndex = index;
            isGroupLoaded = false;
            groupId = customListIds[index];
            // The chosen group is stored under a key built from the product id and the user id, so
            // each user on each product keeps their own choice.
            SqliteCacheUtil.save(activity, "GID_" + CommonInfo.productId + "_" + CommonInfo.userId, groupId);
            ((TextView) titleView.findViewById(Ids.text)).setText(groupNames.getString(groupId));
            PreferenceStore preferences = new PreferenceStore(activity);
            preferences.load();
            if (index == 0) {
                preferences.putInt(PrefKeys.CUSTOM_TAB_SCROLL_X, 0);
            } else {
                // The saved tab scroll is name length × (index − 1) × text size. For a 4-character
                // name, index 3 and a text size of 14, that gives 4 × 2 × 14 = 112.
                preferences.putInt(PrefKeys.CUSTOM_TAB_SCROLL_X,
                        (int) (groupNames.getString(groupId).length() * (index - 1) * DisplayUtil.getTextSize(activity, 14)));
            }
            // Both code arrays point to the same group list read from the data source.
            originalCodes = codes = primaryDataSource.getCustomListBundle(activity).getStringArray(groupId);
            // Pull-to-refresh is turned off while the new group's data is requested.
            isPullDownEnabled = false;
            listView.setPullDownEnable(false);
            resetCustomData();
            requestCustomData(true);
            // The picker dialog is closed once the new group is loaded, if it is still showing.
            Dialog dialog = this.groupDialog;
            if (dialog != null && dialog.isShowing()) {
                this.groupDialog.dismiss();
            }
            updateTitleColumn(null, false);
        } else if (configBundle.getBoolean("Hot", false)) {
            hotTab = configBundle.getString("HotTab");
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            hotSubCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
            hotSubNames = configProperties.getProperty("HOT_SUB_Name").split(",");
            Bundle config = new Bundle();
            // The hot market type is "HT" + hot tab + sub code. index must be within the
            // "HOT_SUB_Code" and "HOT_SUB_Name" lists.
            config.putString("MarketType", "HT" + hotTab + hotSubCodes[index]);
            config.putString("FunctionName", hotSubNames[index]);
            config.putString("HotTab", hotTab);
            config.putBoolean("Hot", true);
            bundle.putString("FunctionEvent", "FinanceListManager");
            bundle.putBundle("Config", config);
            // "Back" is set to false after the config is already attached. Bundles hold a
            // reference, so the flag still reaches the event.
            config.putBoolean("Back", false);
            functionCallback.doFunctionEvent(bundle);
        } else {
            tabIndex = index;
            PreferenceStore preferences = new PreferenceStore(activity);
            preferences.load();
            preferences.putInt("INTERNATION_TAB_INDEX", tabIndex);
            // Each tab must have views tagged "tabindex1"+i (a text view) and "tabindex2"+i. A
            // missing tag throws at this point.
            for (int i = 0; i < internationalTabNames.length; i++) {
                if (i == index) {
                    ((TextView) rootView.findViewWithTag("tabindex1" + i)).setTextColor(-16667653);
                    // 0 is View.VISIBLE. The selected tab shows its marker and gets the highlight
                    // text color.
                    rootView.findViewWithTag("tabindex2" + i).setVisibility(0);
                } else {
                    ((TextView) rootView.findViewWithTag("tabindex1" + i)).setTextColor(textColor);
                    // 4 is View.INVISIBLE. The marker is hidden but keeps its space, so the tabs
                    // do not shift.
                    rootView.findViewWithTag("tabindex2" + i).setVisibility(4);
                }
            }
            functionCallback.resetState();
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            Bundle config = new Bundle();
            config.putString("MarketType", marketCodes[index]);
            config.putString("FunctionName", internationalTabNames[index]);
            config.putBoolean("Internation", true);
            config.putInt("tabIndex", tabIndex);
            // Only market "0502" is marked as global in the new config.
            if (marketCodes[index].equals("0502")) {
                config.putBoolean("Global", true);
            }
            bundle.putString("FunctionEvent", "FinanceListManager");
            config.putBoolean("Back", false);
            bundle.putBundle("Config", config);
            functionCallback.doFunctionEvent(bundle);
        }
        return true;
    }

    private class StockListAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> items;
        private ArrayList<NCData> ncDataList;

        /**
         * Returns null when there is no NC data. A non-empty list must have an entry at every
         * requested position.
         */
        private NCData getNcData(int position) {
            if (ncDataList != null && !ncDataList.isEmpty()) {
                return ncDataList.get(position);
            }
            return null;
        }

        // Opens the stock detail page, or cycles the displayed column
        private void onItemClick(int position) {
            if (isBusy()) {
                return;
            }
            if (clickable) {
                if (openDetailOnClick) {
                    // Clicks are blocked until the detail page is opened, which stops a double tap
                    // from opening it twice. An item with an error unblocks clicks and returns.
                    clickable = false;
                    if (((STKItem) stockListAdapter.getGroup(position)).error != null) {
                        clickable = true;
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle config = new Bundle();
                    if (configBundle.getBoolean("Custom", false)) {
                        ArrayList<STKItem> list = new ArrayList<>();
                        // For custom lists the detail page gets items in codes order, taken from
                        // itemBundle. Each code needs a parcelable entry there, or null is added.
                        for (String code : codes) {
                            list.add((STKItem) itemBundle.getParcelable(code));
                        }
                        config.putParcelableArrayList("ItemSet", list);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet", stockList);
                    }
                    config.putInt("ItemPosition", position);
                    bundle.putBundle("Config", config);
                    functionCallback.doFunctionEvent(bundle);
                } else {
                    columnIndex++;
                    // The rotating column skips the first two keys. With 5 keys it cycles 2, 3, 4,
                    // 2.
                    if (columnIndex >= columnKeys.length) {
                        columnIndex = 2;
                    }
                    // displayMode 0 only updates the title and redraws. Other modes also request
                    // data for the new column.
                    if (displayMode == 0) {
                        updateTitleColumn(columnKeys[columnIndex], true);
                        mainHandler.sendEmptyMessage(4);
                    } else {
                        updateColumn(columnKeys[columnIndex], false, true);
                        refreshVisibleRows();
                        if (configBundle.getBoolean("Custom")) {
                            requestCustomData(true);
                        } else {
                            mainHandler.sendEmptyMessage(0);
                        }
                    }
                    mainHandler.sendEmptyMessage(3);
                }
            }
        }

        private boolean onItemLongClick(RowViewHolder holder, int position) {
            // The long-click menu only opens when the list is neither scrolling nor being dragged
            // and scroller.i() is true.
            if (!isScrolling && !isDragging && scroller.i()) {
                ImageView icon;
                // Only a row on screen has a live menu icon to anchor the menu. Off-screen
                // positions get a detached ImageView instead.
                if (position >= listView.getFirstVisiblePosition()
                        && position < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                    icon = holder.menuIcon;
                } else {
                    icon = new ImageView(activity);
                }
                FinanceListManager.this.new LongClickMenuListener((STKItem) stockListAdapter.getGroup(position), icon, position).onLongClick(icon);
                return true;
            }
            return false;
        }

        public void setItems(ArrayList<STKItem> items) {
            this.items = items;
        }

        public void setNcData(ArrayList<NCData> ncDataList) {
            this.ncDataList = ncDataList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Needs a "PUSH_DATA" bundle in SharedData with a list under each group's code. codes
            // and the groups must share the same order.
            return SharedData.bundle.getBundle("PUSH_DATA").getParcelableArrayList(codes[groupPosition]).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child reports the same id, 0.
            return 0L;
        }
    }
}
