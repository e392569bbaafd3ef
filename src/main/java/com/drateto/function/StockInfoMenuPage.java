/*
 * Shows a grid of functions for one stock, read from layout properties. showItem resolves
 * configured code and name arrays, moves the first entry of each to the end, and builds two views
 * of the same data: per-group arrays for tabbed mode (status 2) and one flat list of group headers
 * followed by their entries for the other modes. Window-mode changes arrive through onObserved and
 * are applied in the handler. Choosing an entry sends a bundle to the parent fragment's
 * onActivityResult with request 1025. When stockIndex is 2, gesture detectors replace clicks. A
 * return target taken from the arguments or from result 1031 is reopened after showItem through
 * handler message 4.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events.StockObserver;
import app.events.SettingsStore;
import app.navigation.BehaviorUtility;
import app.net.AppLog;
import app.prefs.PrefKeys;
import app.prefs2.DebugLog;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;

import theme.DefaultSkinColors;

public class StockInfoMenuPage extends BaseStockFragment implements StockObserver {

    private final String tag = "StockInfoMenu_New1";

    // SpanCount 一列顯示幾個 Item
    private final int spanCount = 3;

    private final int tabCount = 5;

    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    /**
     * Working copy of the displayed stock, filled in onCreate and again in showItem. Its code and
     * the item itself go into every function bundle.
     */
    private STKItem stockItem;

    /**
     * Base of the configuration key. showItem resets it to DETAIL_MENU and may append a _V suffix
     * before reading the _Code and _Name arrays.
     */
    private String menuKey = "DETAIL_MENU";

    private PercentRelativeLayout tabLayout;
    private TextView tab0, tab1, tab2;

    private String[][] groupNames;      // 名稱 [主功能][細部功能]
    private String[][] groupIds;        // 對應代號
    /**
     * Per-entry action values. An empty string marks an entry with no action, which itemType maps
     * to type 0 or 2.
     */
    private String[][] groupItems;

    /**
     * Flat list for the non-tabbed modes. Each group name, with an empty item, is followed by its
     * entries, and the three lists stay index-aligned.
     */
    private ArrayList<String> menuNames;
    private ArrayList<String> menuIds;
    private ArrayList<String> menuItems;

    private int textSize, marginSize;
    /**
     * Comes from getSavedMode. Status 2 shows the tab bar and one group, and any other value shows
     * the flat list.
     */
    private int status;                 // 區域顯示狀態
    private int selectedIndex = 0;      // 目前選取的Tab index

    private MenuAdapter menuAdapter;

    /**
     * Signed ARGB ints. selectedColor is the background of unselected tabs and of the flat list,
     * and highlightColor is used for the selected tab and for the list in tabbed mode.
     */
    private final int selectedColor = -15657962;
    private final int highlightColor = -15064795;
    private final int normalColor = -8946047;
    private final int whiteColor = -1;

    private boolean nativeStock;

    /**
     * Raw IS_NATIVE_STOCK_INFO value, always tested as "false".equals or "true".equals, so a null
     * value matches neither.
     */
    private String nativeStockInfoFlag = "false";
    private boolean needShowNativeBack = false;     // 是否需要顯示native 的返回鈕
    private int nativeBackGroup = 0;                // 返回鈕需顯示的主項目
    private int nativeBackIndex = 0;                // 返回鈕需顯示的子項目

    // 在陣列後方再加上指定元素
    private String[] appendToArray(String[] array, String append) {
        // Copies into an ArrayList because Arrays.asList gives a fixed-size list. For example,
        // {"A","B"} plus "C" returns a new array {"A","B","C"} and leaves the input as it was.
        ArrayList<String> nameList = new ArrayList<>(Arrays.asList(array));
        nameList.add(append);
        return nameList.toArray(new String[nameList.size()]);
    }

    // 依序尋找存在的設定鍵, 都不存在時回傳原鍵
    private String resolveKey(STKItem item, String template) {
        // Example with code C, marketType M, type T and template X: the method tries C_X, then
        // MT_X, then _T_X, then M_X, and falls back to X.
        String key;

        key = item.code + "_" + template;
        if (hasStringProperty(key)) {
            return key;
        }

        key = item.marketType + item.type + "_" + template;
        if (hasStringProperty(key)) {
            return key;
        }

        key = "_" + item.type + "_" + template;
        if (hasStringProperty(key)) {
            return key;
        }

        key = item.marketType + "_" + template;
        if (hasStringProperty(key)) {
            return key;
        }

        return template;
    }

    @Override
    public void showItem(STKItem _stkItem) {
        // stockItem is never null after this line, so of the null tests below only the one on type
        // can fail.
        stockItem = new STKItem();
        StockItemHelper.copyItem(stockItem, _stkItem);

        nativeStockInfoFlag = getStringProperties(activity).getProperty("IS_NATIVE_STOCK_INFO");

        menuKey = "DETAIL_MENU";
        // The first branch keeps DETAIL_MENU for a warrant item when the flag is "false".
        // Otherwise, when layoutVersion is above 1, LoginType starting with Y plus flag "false"
        // gives _V2, flag "true" gives _V3, and any other case appends the version. For example,
        // version 4 gives DETAIL_MENU_V4.
        if (stockItem != null && stockItem.type != null
                && StockTypes.isWarrantItem(activity, stockItem.type)
                && "false".equals(nativeStockInfoFlag)) {
            nativeStock = true;
        } else if (SettingsStore.layoutVersion > 1) {
            nativeStock = false;

            // LoginType[0] is read only when the array is non-empty, so a missing or empty setting
            // falls through to the other branches.
            String[] LoginType = this.getStringArray2("LoginType");
            if (LoginType != null && LoginType.length > 0 && LoginType[0].equals("Y")
                    && "false".equals(nativeStockInfoFlag)) {
                menuKey = menuKey + "_V2";
            } else if ("true".equals(nativeStockInfoFlag)) {
                menuKey = menuKey + "_V3";
            } else {
                menuKey = menuKey + "_V" + Integer.toString(SettingsStore.layoutVersion);
            }
        } else {
            nativeStock = false;
        }

        // 功能代號與功能名稱
        String[] stkCodeList = getStringArray2(resolveKey(stockItem, menuKey + "_Code"));
        String[] stkNameList = getStringArray2(resolveKey(stockItem, menuKey + "_Name"));

        // 功能代號 stkCodeList[] 第一個移到後面
        ArrayList<String> StockListTmp = new ArrayList<>(Arrays.asList(stkCodeList));

        // Rotates the first entry to the end, so codes {A,B,C} become {B,C,A}. The names are
        // rotated the same way, which keeps each name paired with its code.
        StockListTmp.add(stkCodeList[0]);
        StockListTmp.remove(0);
        stkCodeList = StockListTmp.toArray(new String[StockListTmp.size()]);
        StockListTmp.clear();

        // 功能名稱 stkNameList[] 第一個移到後面
        StockListTmp = new ArrayList<>(Arrays.asList(stkNameList));

        StockListTmp.add(stkNameList[0]);
        StockListTmp.remove(0);
        stkNameList = StockListTmp.toArray(new String[StockListTmp.size()]);

        // 以功能代號的總數建立細部功能表
        int funcCount = stkCodeList.length;

        // String [功能代號陣列][細部功能]
        groupNames = new String[funcCount][];
        groupIds = new String[funcCount][];
        groupItems = new String[funcCount][];

        for (int i = 0; i < funcCount; i++) {
            // 取出功能代號，將細部功能, 功能代號存放陣列中
            groupNames[i] = getStringArray2(resolveKey(stockItem, stkCodeList[i] + "_Name"));
            // Group B reads B_Name, B_Code and B_Item, each through resolveKey. The three arrays
            // are indexed together below, so they must be the same length.
            groupIds[i] = getStringArray2(resolveKey(stockItem, stkCodeList[i] + "_Code"));
            groupItems[i] = getStringArray2(resolveKey(stockItem, stkCodeList[i] + "_Item"));
        }

        // 選取的Tab超出範圍時, 回到第一個
        if (selectedIndex >= funcCount) {
            // selectedIndex is kept across showItem calls, so an earlier tab choice survives a new
            // item as long as it still fits.
            selectedIndex = 0;
        }

        menuNames = new ArrayList<>();
        menuIds = new ArrayList<>();
        menuItems = new ArrayList<>();

        // For groups B with entries b1 and b2, and C with entry c1, the names become B, b1, b2, C,
        // c1 and the items become "", x, x, "", x. Header rows are recognised only by their empty
        // item.
        for (int i = 0; i < funcCount; i++) {
            menuNames.add(stkNameList[i]);
            menuIds.add(stkCodeList[i]);
            menuItems.add("");              // 主功能項次無啟動動作

            // 設置細部功能
            for (int j = 0; j < groupNames[i].length; j++) {
                menuNames.add(groupNames[i][j]);
                menuIds.add(groupIds[i][j]);
                menuItems.add(groupItems[i][j]);
            }

            // 每組最後再加一個無啟動動作的項目
            groupNames[i] = appendToArray(groupNames[i], getLayoutProperties(activity).getProperty("DOUBLE_TAP_ZOOM_OUT"));
            groupIds[i] = appendToArray(groupIds[i], "");
            groupItems[i] = appendToArray(groupItems[i], "");
        }

        // Tabbed mode starts with only the selected group. The ArrayList constructor keeps the
        // flat lists themselves rather than copies.
        if (this.status == 2) {
            menuAdapter = new MenuAdapter(groupNames[selectedIndex], groupIds[selectedIndex], groupItems[selectedIndex]);
        } else {
            menuAdapter = new MenuAdapter(menuNames, menuIds, menuItems);
        }

        layoutManager = new GridLayoutManager(activity, spanCount);

        // 標題項目(groupItems為空)佔滿整列
        layoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Only type 0 headers span all 3 columns. Type 2 rows, including the
                        // appended entry, take a single cell like action rows.
                        return menuAdapter.itemType(position) == 0 ? layoutManager.getSpanCount() : 1;
                    }
                }
        );

        // 設置tab content text
        for (int i = 0; i < funcCount; i++) {
            // Tab i gets group name i. The click listener reads the index from the view tag, so
            // each tag in the layout must equal its child position.
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setText(stkNameList[i]);
            tab.setOnClickListener(tabClickListener);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(menuAdapter);

        // The message is queued, so the return target is opened only after showItem has finished
        // setting the adapter and the layout manager.
        if (needShowNativeBack) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Runs on the looper of the thread that created the fragment. Message 3 applies a window-mode
     * change, 5 shows the String in obj as a toast, and 4 opens the saved return target. Any other
     * code returns false.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message _msg) {

            switch (_msg.what) {
                case 3:     // 視窗狀態變更
                    DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " HANDLER_WINDOW_CHANGE :: status = " + status);

                    // Views change only on entering mode 2 from 0 or 1, or on leaving 2 for 0. A
                    // move from 2 to 1, or any change from 1, only updates status.
                    if (status == 0 || status == 1) {
                        status = getSavedMode();

                        if (status == 2) {
                            tabLayout.setVisibility(View.VISIBLE);

                            recyclerView.setBackgroundColor(highlightColor);

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                            // Tabbed mode leaves marginSize below the list, and the flat mode
                            // below sets it back to 0.
                            params.setMargins(0, 0, 0, marginSize);

                            if (menuAdapter != null) {
                                // The adapter switches to fresh lists copied from the selected
                                // group's arrays, and notifyDataSetChanged rebinds them with the
                                // new status.
                                menuAdapter.setGroupData(groupNames[selectedIndex], groupIds[selectedIndex], groupItems[selectedIndex]);
                                menuAdapter.notifyDataSetChanged();
                            }
                        }

                    } else if (status == 2) {
                        status = getSavedMode();
                        if (status == 0) {
                            tabLayout.setVisibility(View.GONE);
                            recyclerView.setBackgroundColor(selectedColor);

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);

                            if (menuAdapter != null) {
                                // The flat mode shares menuNames, menuIds and menuItems with the
                                // adapter by reference.
                                menuAdapter.setData(menuNames, menuIds, menuItems);
                                menuAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (status == 1) {
                        status = getSavedMode();
                    }
                    return true;

                case 5:     // 顯示訊息
                    Object strObj = _msg.obj;
                    if (strObj != null) {
                        ToastUtil.show(activity, (String) strObj);
                    }

                    return true;

                case 4:     // 直接開啟返回鈕指定的子項目
                    if (status == 2) {
                        // Highlights the tab of nativeBackGroup and falls back to group 0 when
                        // that index exceeds the group count. It then shows that group and opens
                        // entry nativeBackIndex within it.
                        selectedIndex = nativeBackGroup;

                        resetTabColors();

                        TextView tab = (TextView) tabLayout.getChildAt(selectedIndex);
                        tab.setBackgroundColor(highlightColor);
                        tab.setTextColor(whiteColor);

                        if (selectedIndex >= groupIds.length) {
                            selectedIndex = 0;
                        }

                        menuAdapter.setGroupData(groupNames[selectedIndex], groupIds[selectedIndex], groupItems[selectedIndex]);
                        menuAdapter.notifyDataSetChanged();
                        menuAdapter.openFunction(nativeBackIndex);
                    } else {
                        // In the flat modes the index counts over the whole flat list, header rows
                        // included.
                        menuAdapter.setData(menuNames, menuIds, menuItems);
                        menuAdapter.notifyDataSetChanged();
                        menuAdapter.openFunction(nativeBackIndex);
                    }
                    return true;
            }

            return false;
        }
    });

    // 選取指定的Tab
    public void selectTab(int id) {
        // Sets the index and then simulates a click. The listener then re-reads the index from the
        // tab's tag.
        selectedIndex = id;
        tabLayout.getChildAt(id).performClick();
    }

    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle bundle, Bundle extra) {
        // Forwards window changes as message 3, so the view updates happen in handleMessage.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message message = new Message();
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 取消觀察視窗變更
        SettingsStore.helper.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshes on creation only inside a composite view, when the global stockIndex is not 0
        // and the fragment is visible to the user.
        if (isComposite && CommonInfo.stockIndex != 0 && getUserVisibleHint()) {
            onRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1031 stores a return target that the next showItem reopens. A result without
        // data leaves any earlier target unchanged.
        if (requestCode == 1031) {
            if (data != null) {
                needShowNativeBack = true;
                nativeBackGroup = data.getIntExtra("NativeBackGroup", 0);
                nativeBackIndex = data.getIntExtra("NativeBackIndex", 0);
            }
        } else if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode == BehaviorUtility.REQUEST_CODE_C) {
            // Requests B and C are logged as behaviour events under this page's name.
            BehaviorUtility.getInstance().addEventWithIndex(activity, "StockInfoMenu_New1", requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stockItem = new STKItem();
        // configBundle is read without a null check, so it must be set before onCreate. Without an
        // stkItem entry, stockItem stays a new empty item.
        if (configBundle.containsKey("stkItem")) {
            StockItemHelper.copyItem(stockItem, (STKItem) configBundle.getParcelable("stkItem"));
        }

        // 執行返回鈕時，需要回到的主子項目
        if (savedInstanceState == null && getArguments().getBoolean("needShowNativeBackView", false)) {
            needShowNativeBack = true;
            nativeBackGroup = getArguments().getInt("nativeGroupPos", 0);
            nativeBackIndex = getArguments().getInt("nativeIndexPos", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle savedInstanceState) {
        AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + getTag() + "}");

        rootView = _inflater.inflate(R.layout.stockinfo_layout, _container, false);

        textSize = DisplayUtil.toPixels(activity, 14);
        marginSize = DisplayUtil.toPixels(activity, 3);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        tabLayout = rootView.findViewById(R.id.tabs);
        // The tab bar height is one sixth of the stored window height, so 1200 gives 200. With no
        // stored value it is 0.
        tabLayout.getLayoutParams().height = getIntSetting(PrefKeys.WINDOWS_HEIGHT, 0) / 6;
        LinearLayout.LayoutParams tablayoutParam = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        tablayoutParam.setMargins(0, marginSize, 0, 0);

        tab0 = rootView.findViewById(R.id.tab_0);
        tab1 = rootView.findViewById(R.id.tab_1);
        tab2 = rootView.findViewById(R.id.tab_2);

        recyclerView.addItemDecoration(new MenuSpacingDecoration());

        // The initial mode sets tab visibility, list background and bottom margin the same way
        // message 3 does for later changes. Tabbed mode also starts on the first tab.
        status = getSavedMode();
        DebugLog.log("WINDOWS_STATUS == " + getClass().getSimpleName() + " onCreateView() :: status = " + status);
        if (status == 2) {
            selectedIndex = 0;
            tabLayout.setVisibility(View.VISIBLE);

            recyclerView.setBackgroundColor(highlightColor);
            ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, marginSize);

        } else {
            tabLayout.setVisibility(View.GONE);

            recyclerView.setBackgroundColor(selectedColor);
            ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        // 註冊觀察視窗變更
        SettingsStore.helper.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);

        // 手勢處理
        if (CommonInfo.stockIndex == 2) {
            // With stockIndex 2, touches on the root, the tab bar and the list share one detector
            // with no target. They only react to double taps, which broadcast the FRAME change.
            final GestureDetector detector = new GestureDetector(activity, new MenuGestureListener());

            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
            tabLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }

        return rootView;
    }

    /**
     * Styles the label once, when the holder is created for a view type. Type 0 uses the skin
     * title colour, left gravity and a transparent background. Types 1 and 2 are centred with 6
     * units of vertical padding, and type 2 is also transparent.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public MenuViewHolder(View v, int ViewType) {
            super(v);

            int gap = DisplayUtil.toPixels(activity, 6);

            label = (TextView) v.findViewById(R.id.text);

            if (ViewType == 0) {
                label.setTextColor(DefaultSkinColors.titleColor);
                label.setGravity(Gravity.LEFT);
                label.setBackgroundColor(0x00000000);
            } else if (ViewType == 2) {
                label.setTextColor(0xFF8B8B8B);
                label.setGravity(Gravity.CENTER);
                label.setPadding(0, gap, 0, gap);
                label.setBackgroundColor(0x00000000);
            } else {
                label.setTextColor(0xFFE1E1E1);
                label.setGravity(Gravity.CENTER);
                label.setPadding(0, gap, 0, gap);
            }

            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Holds three index-aligned lists. The String[] forms copy into new lists, while the ArrayList
     * forms keep the lists passed in.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {
        private ArrayList<String> names;
        private ArrayList<String> ids;
        private ArrayList<String> items;

        public MenuAdapter(String[] N, String[] d, String[] T) {
            names = new ArrayList<>(Arrays.asList(N));
            ids = new ArrayList<>(Arrays.asList(d));
            items = new ArrayList<>(Arrays.asList(T));
        }

        public MenuAdapter(ArrayList<String> N, ArrayList<String> d, ArrayList<String> T) {
            names = N;
            ids = d;
            items = T;
        }

        public void setData(ArrayList<String> N, ArrayList<String> d, ArrayList<String> T) {
            names = N;
            ids = d;
            items = T;
        }

        public void setGroupData(String[] N, String[] d, String[] T) {
            names = new ArrayList<>(Arrays.asList(N));
            ids = new ArrayList<>(Arrays.asList(d));
            items = new ArrayList<>(Arrays.asList(T));
        }

        @Override
        public int getItemCount() {
            // A null names list counts as zero rows.
            return (names == null ? 0 : names.size());
        }

        @Override
        public int getItemViewType(int position) {
            return itemType(position);
        }

        // 0: 標題, 1: 功能項目, 2: 無啟動動作的項目
        public int itemType(int pos) {
            int type;

            // A non-empty item is always type 1. An empty one is a header (0) when status is 0 or
            // stockIndex is 1, and a no-action cell (2) in tabbed mode with stockIndex 2.
            // Otherwise it is an action cell (1). The result depends on status, so rows must be
            // rebound after status changes.
            if (status == 0 || CommonInfo.stockIndex == 1) {
                type = items.get(pos).isEmpty() ? 0 : 1;
            } else if (status == 2 && CommonInfo.stockIndex == 2) {
                type = items.get(pos).isEmpty() ? 2 : 1;
            } else {
                type = 1;
            }

            return type;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup _v, int _vt) {
            View v = LayoutInflater.from(_v.getContext()).inflate(R.layout.stockinfomenu_item, _v, false);
            return new MenuViewHolder(v, _vt);
        }

        @Override
        public void onBindViewHolder(final MenuViewHolder _holder, int _pos) {
            String name = names.get(_pos);

            _holder.label.setText(name);
            _holder.label.setContentDescription(name);

            // Only type 1 rows get a listener. Header and type 2 rows stay inert.
            if (itemType(_pos) == 1) {
                if (CommonInfo.stockIndex == 2) {
                    // Each row gets its own detector holding the position at bind time and the
                    // current lists. A single tap opens that entry, a double tap triggers the
                    // FRAME broadcast, and returning true consumes every touch on the label.
                    final GestureDetector detector = new GestureDetector(activity, new MenuGestureListener(stockItem, _pos, names, ids, items));
                    _holder.label.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            detector.onTouchEvent(event);
                            return true;
                        }
                    });
                } else {
                    _holder.label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time because the holder may have moved
                            // since binding. The parent receives request 1025 with functionItem,
                            // functionID, functionName, stkID and stkItem.
                            int pos = _holder.getAdapterPosition();
                            Bundle bundle = new Bundle();

                            if (status == 0) {
                                bundle.putString("functionItem", items.get(pos));
                                bundle.putString("functionID", ids.get(pos));
                                bundle.putString("functionName", names.get(pos));
                            } else {
                                bundle.putString("functionItem", items.get(pos));
                                bundle.putString("functionID", ids.get(pos));
                                bundle.putString("functionName", names.get(pos));
                            }

                            bundle.putString("stkID", stockItem.code);

                            bundle.putParcelable("stkItem", stockItem);

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            getParentFragment().onActivityResult(1025, 0, intent);
                        }
                    });
                }
            }
        }

        /**
         * Acts only when stockIndex is 2. An index past the end falls back to entry 0, so index 7
         * with 5 entries opens entry 0. The bundle also carries the return-target fields and
         * selectIndex. needShowNativeBack is cleared in every case, so the target is opened once.
         */
        public void openFunction(int pos) {
            if (CommonInfo.stockIndex == 2) {
                Bundle bundle = new Bundle();

                if (items.size() <= pos) {
                    pos = 0;
                }
                bundle.putString("functionItem", items.get(pos));
                bundle.putString("functionID", ids.get(pos));
                bundle.putString("functionName", names.get(pos));
                bundle.putString("stkID", stockItem.code);

                bundle.putParcelable("stkItem", stockItem);

                bundle.putBoolean("needShowNativeBackView", needShowNativeBack);
                bundle.putInt("nativeBackGroup", nativeBackGroup);
                bundle.putInt("nativeBackIndex", nativeBackIndex);
                bundle.putInt("selectIndex", selectedIndex);

                Intent intent = new Intent();
                intent.putExtras(bundle);

                BehaviorUtility.getInstance().addStockInfoViewEvent(activity, ids.get(pos));
                getParentFragment().onActivityResult(1025, 0, intent);
            }
            needShowNativeBack = false;
        }
    }

    /**
     * Adds 4 units of spacing on every side of each cell, so two neighbouring cells end up twice
     * that far apart.
     */
    private class MenuSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public MenuSpacingDecoration() {
            spacing = DisplayUtil.toPixels(activity, 4);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTabColors();

            // The index is the view tag parsed as an int, so each tab's tag must be numeric text.
            selectedIndex = Integer.parseInt(v.getTag().toString());

            TextView tab = (TextView) tabLayout.getChildAt(selectedIndex);
            tab.setBackgroundColor(highlightColor);
            tab.setTextColor(whiteColor);

            // Tabbed mode switches the list to the tapped group. Otherwise the flat list is kept,
            // and a tap only changes the tab colours.
            if (status == 2) {
                menuAdapter.setGroupData(groupNames[selectedIndex], groupIds[selectedIndex], groupItems[selectedIndex]);
            } else {
                menuAdapter.setData(menuNames, menuIds, menuItems);
            }

            menuAdapter.notifyDataSetChanged();
        }
    };

    private void resetTabColors() {
        // Gives all three tab views the unselected look. The callers then highlight the current
        // tab.
        tab0.setBackgroundColor(selectedColor);
        tab1.setBackgroundColor(selectedColor);
        tab2.setBackgroundColor(selectedColor);

        tab0.setTextColor(normalColor);
        tab1.setTextColor(normalColor);
        tab2.setTextColor(normalColor);
    }

    // 手勢處理
    private class MenuGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * The default values mean no target. The no-argument form, used for background touches,
         * ignores single taps.
         */
        private STKItem targetItem = null;
        private int pos = -1;
        private ArrayList<String> names = null;
        private ArrayList<String> ids = null;
        private ArrayList<String> items = null;

        public MenuGestureListener() {
        }

        public MenuGestureListener(STKItem item, int id, ArrayList<String> n, ArrayList<String> d, ArrayList<String> T) {
            targetItem = item;
            pos = id;
            names = n;
            ids = d;
            items = T;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here lets the detector go on to report taps and double taps for this
            // gesture.
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Broadcasts NOTIFICATION_WINDOW_CHANGE with this page's FRAME value. Without a FRAME
            // the double tap is consumed and nothing is sent.
            String frame = configBundle.getString("FRAME");

            if (frame == null) {
                return true;
            }

            Bundle bundle = new Bundle();
            bundle.putString("FRAME", frame);

            SettingsStore.helper.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only for a tap that is not part of a double tap. It opens the bound entry as
            // request 1025 and adds the current selectIndex. The bundle uses the fragment's
            // stockItem, and targetItem serves only as the test for whether a target exists.
            if (targetItem != null) {
                Bundle bundle = new Bundle();

                if (status == 0) {
                    bundle.putString("functionItem", items.get(pos));
                    bundle.putString("functionID", ids.get(pos));
                    bundle.putString("functionName", names.get(pos));
                } else {
                    bundle.putString("functionItem", items.get(pos));
                    bundle.putString("functionID", ids.get(pos));
                    bundle.putString("functionName", names.get(pos));
                }

                bundle.putString("stkID", stockItem.code);
                bundle.putInt("selectIndex", selectedIndex);
                bundle.putParcelable("stkItem", stockItem);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                getParentFragment().onActivityResult(1025, 0, intent);
            }
            return true;
        }
    }

}
