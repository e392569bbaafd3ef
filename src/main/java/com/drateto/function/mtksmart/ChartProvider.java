/*
 * Shows a two-column grid of SmartFace items for the tab picked in a row of four tabs, and lets
 * the user select items or open one in another page. Item lists arrive either from a server reply
 * in loadSmartFaces or from a Bundle in onActivityResult. Both paths post a message to one
 * Handler, which binds the lists to the adapter, repaints the tabs and rewrites tab titles with
 * per-tab selection counts. The adapter, spacing decoration and click handler all index the lists
 * by the shared selectedGroup. In choose mode each click flips an item's status and reports the
 * chosen ids and count to the target fragment, and onPause posts a final report.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogHelper;
import app.finance.PacketDecoder;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.MessagePackRequests;

import com.drateto.function.BaseStockFragment;
import app.resources3.DimenRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.LayoutConfig;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.StockInfo2;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The Handler's report steps call getTargetFragment().onActivityResult directly, so a target
 * fragment must be set before a choose-mode click or onPause. Lifecycle order matters: onCreate
 * computes sizes, onCreateView sets the property tables and builds the list, and only after that
 * can showLoading read those tables.
 */
public class ChartProvider extends BaseStockFragment {

    // UI Components
    private View rootView;                          // 主要 View
    private RecyclerView recyclerView;              // 顯示查詢
    /**
     * Child i of this layout is treated as the tab for group i throughout, so child order must
     * match the order of faceGroups and indexTitles.
     */
    private LinearLayout tabLayout;                 // 查詢的 tab 排列順序
    private TextView typeTab;                       // 查詢型態
    private TextView chipsTab;                      // 查詢籌碼
    private TextView techTab;                       // 查詢技術
    private TextView financeTab;                    // 查詢財務
    private GridLayoutManager gridLayoutManager;    // RecycleView 內 GridView 的 manager
    private IndexFlagAdapter adapter;               // RecycleView Adapter，用於每種 Grid View

    private View actionBarView;                     // ActionBar 上的 View
    private DratetoActionBarButton backButton;       // ActionBar 的返回按鈕
    private DratetoTextView titleView;               // ActionBar 的標題
    private DratetoActionBarButton editButton;       // ActionBar 的編輯按鈕
    private DratetoActionBarButton addConditionButton; // ActionBar 的新增條件按鈕

    // Flag Variables
    private boolean addChooseStock = false;         // 是否在 Add from choose stock （自選股）還是 index（大盤指數）
    /**
     * Taken from the result bundle. When true, msgApplyData moves selectedGroup to the last group,
     * by index, that holds an item with status 1.
     */
    private boolean isOtherPageClick = false;       // 判斷是否由其他頁面點選進入
    private int selectedGroup;                      // 紀錄所選的 Tab 的 Index，預設為 0
    /**
     * Compared with SmartFace.id in choose mode. The matching item gets a fixed style and ignores
     * clicks; the empty default matches only an item whose id is empty.
     */
    private String cannotClickMatch = "";           // 無法點選的項目 ID
    /**
     * Only set from the result bundle or reset to 0 in showLoading and onActivityResult. A value
     * above 0 shows the "餘" label in each cell, and a value of 10 or more blocks new selections in
     * onClick.
     */
    private int chosenCount = 0;                    // 紀錄使用者選擇的數量
    private int statusBarHeight;                    // 狀態列高度
    private int bottomBarHeight;                    // 底部 Bar 高度
    /**
     * Screen height minus the action bar, toolbar, status bar and a 48dp bottom bar. It only feeds
     * the itemHeight formula in onCreate.
     */
    private int listHeight;                         // 列表高度
    private int itemHeight;                         // 每個 item 的高度
    /**
     * Derived from screen height in onCreate. onCreateViewHolder uses it as each cell's height,
     * and half of it is the fit width for the cell's small texts.
     */
    private int itemWidth;                          // 每個 item 的寬度
    private int itemSpacing;                        // item 間的間隔
    /**
     * Only used in the itemHeight formula, where it sets how many items and gaps share 85% of
     * listHeight.
     */
    private int itemsPerColumn = 5;                 // 一個 column 有幾個 item

    // Color Variables
    private final int panelBgColor = 0xFF111416;    // 黑底顏色
    private final int darkBgColor = 0xFF111416;     // 顯示 tab
    private final int selectedTabColor = 0xFF282D30; // 被選擇 tab 的底色
    private final int unselectedTextColor = 0xFF777E81;  // 沒被選擇 tab 的字顏色
    private final int whiteColor = 0xFFFFFFFF;      // 白色
    private final int highlightColor = 0xFF0C7FBC;  // 尚有劑數的顏色
    private final int disabledTextColor = 0xFFA3AEB2; // 已經空集的顏色

    // Group Data
    private ArrayList<ArrayList<SmartFace>> faceGroups; // 用來存放 item 的物件 ArrayList
    private String[] indexTitles;                   // 查詢的 tab 分類

    // Background Size
    private int selectedTextWidth;
    private int smallTextSize;
    private int conditionTextSize;
    private int tabTextSize;
    private int tabMargin;

    // Behavior Constants
    private final int msgInit = 0;
    private final int msgRefresh = 1;
    private final int msgUpdateCount = 2;
    private final int msgReturnResult = 3;
    private final int msgApplyData = 4;
    private final int requestCodeAddStock = 100;

    /**
     * Built with only a callback, so it runs on the looper of the thread that creates the
     * fragment. The network listener therefore hands its lists over as a message instead of
     * touching views from its own thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case msgInit:

                    // A null obj leaves the current groups in place. Tab titles and colours are
                    // not touched here, unlike msgApplyData.
                    if (msg.obj != null) {
                        faceGroups = (ArrayList<ArrayList<SmartFace>>) msg.obj;

                        adapter.setGroups(faceGroups);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case msgRefresh:
                    // 先收合其他 TAB 的顏色
                    resetTabColors();

                    // 把選擇到的 TAB 更新顏色
                    TextView selectedTab = (TextView) tabLayout.getChildAt(selectedGroup);
                    selectedTab.setBackgroundColor(selectedTabColor);
                    selectedTab.setTextColor(whiteColor);

                    // Rebinding after a tab switch needs no new data. getItemCount and
                    // getItemViewType read groups.get(selectedGroup), so notifyDataSetChanged
                    // alone swaps the visible list.
                    if (faceGroups != null) {

                        adapter.setGroups(faceGroups);
                        adapter.notifyDataSetChanged();

                    }

                    break;
                case msgReturnResult:

                    Intent intent1 = new Intent();
                    Bundle bundle1 = new Bundle();
                    StringBuilder stringBuilder = new StringBuilder();
                    int count_ = 0;
                    if (adapter.groups != null) {

                        for (int i = 0; i < adapter.groups.size(); i++) {
                            ArrayList<SmartFace> smartFaces = adapter.groups.get(i);

                            for (int j = 0; j < smartFaces.size(); j++) {

                                if (smartFaces.get(j).status == 1) {
                                    count_++;
                                    stringBuilder.append(smartFaces.get(j).id);
                                    stringBuilder.append(",");
                                }
                            }
                        }

                        bundle1.putString("isCheckID_Flag", stringBuilder.toString());
                        bundle1.putInt("isCheckCount_Flag", count_);
                        intent1.putExtra("indexFlagCount", bundle1);
                        getTargetFragment().onActivityResult(1, 1, intent1);

                        // Each tab title is rewritten with its own count, for example "籌碼(2)", or
                        // the bare title when the count is 0. Because this loops over every group,
                        // groups must not outnumber the tabs or the titles.
                        for (int i = 0; i < adapter.groups.size(); i++) {
                            int group_count = 0;

                            for (int j = 0; j < adapter.groups.get(i).size(); j++) {

                                if (adapter.groups.get(i).get(j).status == 1) {

                                    group_count++;
                                }
                            }

                            if (group_count != 0) {
                                ((TextView) tabLayout.getChildAt(i)).setText(indexTitles[i] + "(" + group_count + ")");
                            } else {
                                ((TextView) tabLayout.getChildAt(i)).setText(indexTitles[i]);
                            }
                        }
                    }

                    break;
                case msgUpdateCount:

                    Intent intent2 = new Intent();
                    Bundle bundle2 = new Bundle();
                    int count_1 = 0;
                    StringBuilder stringBuilder1 = new StringBuilder();
                    if (adapter.groups != null) {

                        for (int i = 0; i < adapter.groups.size(); i++) {
                            ArrayList<SmartFace> smartFaces = adapter.groups.get(i);

                            for (int j = 0; j < smartFaces.size(); j++) {

                                if (smartFaces.get(j).status == 1) {
                                    count_1++;
                                    stringBuilder1.append(smartFaces.get(j).id);
                                    stringBuilder1.append(",");
                                }
                            }
                        }

                        bundle2.putString("isCheckID_Flag", stringBuilder1.toString());
                        bundle2.putInt("isCheckCount_Flag", count_1);
                        intent2.putExtra("indexFlagCount", bundle2);
                        getTargetFragment().onActivityResult(1, 0, intent2);

                        int group_count = 0;

                        for (int j = 0; j < adapter.groups.get(selectedGroup).size(); j++) {

                            if (adapter.groups.get(selectedGroup).get(j).status == 1) {

                                group_count++;
                            }
                        }

                        if (group_count != 0) {
                            ((TextView) tabLayout.getChildAt(selectedGroup)).setText(indexTitles[selectedGroup] + "(" + group_count + ")");
                        } else {
                            ((TextView) tabLayout.getChildAt(selectedGroup)).setText(indexTitles[selectedGroup]);
                        }
                    }
                    break;
                case msgApplyData:
                    // 將資料更新到 RecyclerView 上，並更新各 tab 的選取數量
                    if (faceGroups != null) {
                        adapter.setGroups(faceGroups);
                        adapter.notifyDataSetChanged();

                        for (int i = 0; i < adapter.groups.size(); i++) {
                            int group_count = 0;

                            for (int j = 0; j < adapter.groups.get(i).size(); j++) {

                                if (adapter.groups.get(i).get(j).status == 1) {

                                    group_count++;
                                    // 由其他頁面進入時，切換到有選取項目的 tab
                                    if (isOtherPageClick) {
                                        selectedGroup = i;
                                    }
                                }
                            }

                            if (group_count != 0) {
                                ((TextView) tabLayout.getChildAt(i)).setText(indexTitles[i] + "(" + group_count + ")");
                            } else {
                                ((TextView) tabLayout.getChildAt(i)).setText(indexTitles[i]);
                            }
                        }

                        resetTabColors();

                        TextView currentTab = (TextView) tabLayout.getChildAt(selectedGroup);
                        currentTab.setBackgroundColor(selectedTabColor);
                        currentTab.setTextColor(whiteColor);
                    }
                    break;
                default:
                    // Unknown codes return false, which lets the Handler fall through to its own
                    // handleMessage.
                    return false;
            }
            return true;
        }
    });

    /**
     * Covers only the four known tab views, whatever the number of titles loaded from config.
     */
    private void resetTabColors() {

        typeTab.setBackgroundColor(darkBgColor);
        chipsTab.setBackgroundColor(darkBgColor);
        techTab.setBackgroundColor(darkBgColor);
        financeTab.setBackgroundColor(darkBgColor);
        typeTab.setTextColor(unselectedTextColor);
        chipsTab.setTextColor(unselectedTextColor);
        techTab.setTextColor(unselectedTextColor);
        financeTab.setTextColor(unselectedTextColor);

    }

    /**
     * The tab's tag text is parsed as its group index; a tag that is not an integer string makes
     * parseInt throw. Repainting is posted rather than done in place, so it goes through the same
     * msgRefresh path as the initial setup.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedGroup = Integer.parseInt(v.getTag().toString());
            handler.sendEmptyMessage(msgRefresh);
        }
    };

    /**
     * Sends a request through PublishTelegram and builds one SmartFace list per decoded Group2.
     * Each Cell's column becomes the id and its span becomes the remainder: a cell with column 15
     * and span 3 gives id "15" and remainder "3". The reply is handled on the listener's thread,
     * so the result goes to the Handler as msgInit. onDisconnect does nothing.
     */
    private void loadSmartFaces() {
        PublishTelegram.getInstance().sendSmartRequest(
                MessagePackRequests.packPing(102), new Listener() {
                    @Override
                    public void onMessage(TelegramResponse pack) {
                        ArrayList<ArrayList<SmartFace>> loadedGroups = new ArrayList<>();
                        ArrayList<LayoutConfig.Group2> layoutGroups = PacketDecoder.decodeDepthBook(pack.rawData).groups;

                        // When the decoded packet has no groups, loadedGroups stays empty; msgInit
                        // then installs an empty list and the adapter reports no items.
                        if (layoutGroups != null) {
                            for (LayoutConfig.Group2 layoutGroup2 : layoutGroups) {
                                ArrayList<SmartFace> smartFaces = new ArrayList<>();
                                ArrayList<LayoutConfig.Cell> cells = layoutGroup2.cells;

                                if (cells != null) {
                                    for (LayoutConfig.Cell cell : cells) {
                                        SmartFace smartFace = new SmartFace();
                                        String strategyID = Integer.toString(cell.column);
                                        smartFace.id = strategyID;

                                        // When no strategy table is loaded, or the id is not in it,
                                        // the item shows "--" with icon "0", which bindFaceIcon
                                        // treats as no icon.
                                        StockInfo2 stockInfo2 = SmartStrategyStore.strategies != null ? SmartStrategyStore.strategies.get(strategyID) : null;
                                        if (stockInfo2 != null) {
                                            smartFace.name = stockInfo2.name;
                                            smartFace.icon = stockInfo2.icon;
                                        } else {
                                            smartFace.name = "--";
                                            smartFace.icon = "0";
                                        }

                                        // Kept as a string so that onBindViewHolder can compare it
                                        // with "0" to grey out items that have no matches left.
                                        smartFace.remainder = Integer.toString(cell.span);
                                        smartFaces.add(smartFace);
                                        smartFaces = SmartStrategyStore.filterByStrategyIds(smartFaces);
                                    }
                                }
                                loadedGroups.add(smartFaces);
                            }
                        }

                        Message msg = new Message();
                        msg.obj = loadedGroups;
                        msg.what = msgInit;
                        handler.sendMessage(msg);

                        // Dismissed right after posting, so the progress can close before the
                        // Handler has bound the new lists.
                        functionHost.dismissProgress();
                    }

                    @Override
                    public void onDisconnect() {
                    }
                });
    }

    /**
     * Tab titles come from the config value, split on commas. The default gives four titles, one
     * per tab child. A value with more titles than tabLayout has children makes getChildAt return
     * null and fail. The grid has two spans, and the footer row spans both.
     */
    private void setupTabsAndList() {

        int tabCount;

        indexTitles = AppConfigHelper.getConfig(activity).getProperty("SMART_INDEX_FLAG_TITLE", "型態,籌碼,技術,財務").split(",");

        tabCount = indexTitles.length;
        for (int i = 0; i < tabCount; i++) {
            TextView tabView = ((TextView) tabLayout.getChildAt(i));
            tabView.setText(indexTitles[i]);
            tabView.setOnClickListener(tabClickListener);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        }

        adapter = new IndexFlagAdapter(activity);

        gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 3 is the adapter's typeFooter value, so the hint footer takes the full row while
                // face cells take one of the two columns.
                if (adapter.getItemViewType(position) == 3) {
                    return gridLayoutManager.getSpanCount();
                }

                return 1;
            }
        });

        recyclerView.addItemDecoration(new GridSpacingDecoration());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // Posted before any data arrives, so the tab at selectedGroup (0 on first creation) is lit
        // even while the grid is still empty.
        handler.sendEmptyMessage(msgRefresh);
    }

    /**
     * Gives each cell insets by its place in the two-column grid, using the same item count as the
     * adapter. Choose mode adds two spacer rows after the footer, which moves the footer to
     * itemCount - 3.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int positionOther = 0;
        private final int positionFirstColumn = 1;
        private final int positionSecondColumn = 2;
        private final int positionLastRow = 3;
        private final int positionOnlyRow = 4;

        /**
         * Worked case without choose mode and five faces, so itemCount is 6: position 5 is the
         * footer and gets positionOnlyRow, even position 4 equals itemCount - 2 and gets
         * positionLastRow, positions 0 and 2 get positionFirstColumn, and 1 and 3 get
         * positionOther. In choose mode, itemCount is 8, the footer is at 5, position 6 gets
         * positionLastRow and position 7 gets positionSecondColumn.
         */
        private int getSpacingType(int position, int itemCount) {
            if (addChooseStock) {
                if (position == itemCount - 3) {
                    return positionOnlyRow;
                }
            } else {
                if (position == itemCount - 1) {
                    return positionOnlyRow;
                }
            }

            if (position % 2 == 0) {

                if (position == itemCount - 1 || position == itemCount - 2) {
                    return positionLastRow;
                } else {
                    return positionFirstColumn;
                }
            } else {
                if (position == itemCount - 1) {
                    return positionSecondColumn;
                }
            }
            return positionOther;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int itemCount = parent.getAdapter().getItemCount();
            int adapterPosition = parent.getChildAdapterPosition(view);
            int spacingType = getSpacingType(adapterPosition, itemCount);

            switch (spacingType) {
                case positionFirstColumn:
                    // Left cells get the full gap outside and half a gap on the inner side. With
                    // itemSpacing 4 that is (4, 4, 2, 0), so two neighbouring halves add up to one
                    // full 4px gap.
                    outRect.set(itemSpacing, itemSpacing, itemSpacing / 2, 0);

                    break;
                case positionSecondColumn:
                    outRect.set(itemSpacing / 2, itemSpacing, itemSpacing, itemSpacing);

                    break;
                case positionLastRow:
                    outRect.set(itemSpacing, itemSpacing, itemSpacing / 2, itemSpacing);

                    break;
                case positionOnlyRow:
                    // The full-width footer gets only a half-gap above it and no side insets.
                    outRect.set(0, itemSpacing / 2, 0, 0);

                    break;
                case positionOther:
                    outRect.set(itemSpacing / 2, itemSpacing, itemSpacing, 0);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps positions 0 to n-1 onto the n faces of groups.get(selectedGroup). Position n is the
     * hint footer, and any later position is a blank spacer. Every lookup goes through
     * selectedGroup, so it must stay below groups.size().
     */
    private class IndexFlagAdapter extends RecyclerView.Adapter<IndexFlagViewHolder> {

        private ArrayList<ArrayList<SmartFace>> groups;
        private final int typeSpacer = 1;
        private final int typeFace = 2;
        private final int typeFooter = 3;
        private final int typeHeader = 4;
        private Context context;

        // 建構子
        public IndexFlagAdapter(Context context) {
            this.context = context;
        }

        /**
         * Looks up the strategy by id and uses its status colour. A null id, an unloaded strategy
         * table or an unknown id all fall back to disabledTextColor.
         */
        private int getStockColor(String strategyId) {


            if (strategyId != null && SmartStrategyStore.strategies != null) {
                StockInfo2 stockInfo2 = SmartStrategyStore.strategies.get(strategyId);

                if (stockInfo2 != null) {
                    return SmartStrategyStore.getStatusColor(stockInfo2.status);
                }
            }

            return disabledTextColor;
        }

        /**
         * The image starts hidden so that a recycled holder does not keep the previous item's
         * icon. The icon string is parsed as an integer. Values 1 to 4 pick one of four drawables;
         * anything else, including the "0" placeholder set in loadSmartFaces, leaves it hidden. A
         * non-numeric string makes Integer.valueOf throw.
         */
        private void bindFaceIcon(SmartFace smartFace, IndexFlagViewHolder holder) {
            holder.targetImage.setVisibility(View.INVISIBLE);
            if (smartFace.icon != null) {
                int iconStatus = Integer.valueOf(smartFace.icon);
                if (iconStatus == 1) {
                    holder.targetImage.setVisibility(View.VISIBLE);
                    holder.targetImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_latest));
                } else if (iconStatus == 2) {
                    holder.targetImage.setVisibility(View.VISIBLE);
                    holder.targetImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_hot));
                } else if (iconStatus == 4) {
                    holder.targetImage.setVisibility(View.VISIBLE);
                    holder.targetImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_paid));
                } else if (iconStatus == 3) {
                    holder.targetImage.setVisibility(View.VISIBLE);
                    holder.targetImage.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.icon_experience));
                } else {
                    holder.targetImage.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.targetImage.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(IndexFlagViewHolder holder, int position) {

            if (getItemViewType(position) == typeFace) {
                holder.itemRoot.setVisibility(View.VISIBLE);
                holder.hintRoot.setVisibility(View.GONE);

                if (groups != null && groups.size() > 0) {
                    // The adapter position is used directly as the list index, because face cells
                    // occupy positions 0 to n-1 of the current group.
                    SmartFace smartFace = groups.get(selectedGroup).get(position);

                    bindFaceIcon(smartFace, holder);

                    // With chosenCount above 0 the "餘" label is shown. A remainder of exactly "0"
                    // greys all three texts, and any other value uses the highlight colours. With
                    // chosenCount at 0 the label is hidden and the count is always grey.
                    if (chosenCount > 0) {

                        holder.remainderView.setVisibility(View.VISIBLE);
                        if (groups.get(selectedGroup).get(position).remainder != null && groups.get(selectedGroup).get(position).remainder.equals("0")) {
                            DisplayUtil.setFittedText(holder.remainderView, "餘", itemWidth / 2, smallTextSize, disabledTextColor);

                            DisplayUtil.setFittedText(holder.conditionCountView, groups.get(selectedGroup).get(position).remainder == null ? "" : groups.get(selectedGroup).get(position).remainder, itemWidth / 2, smallTextSize, disabledTextColor);
                            DisplayUtil.setFittedText(holder.messageView, "檔符合", itemWidth / 2, smallTextSize, disabledTextColor);
                        } else {
                            DisplayUtil.setFittedText(holder.remainderView, "餘", itemWidth / 2, smallTextSize, highlightColor);

                            DisplayUtil.setFittedText(holder.conditionCountView, groups.get(selectedGroup).get(position).remainder == null ? "" : groups.get(selectedGroup).get(position).remainder, itemWidth / 2, smallTextSize, whiteColor);
                            DisplayUtil.setFittedText(holder.messageView, "檔符合", itemWidth / 2, smallTextSize, highlightColor);
                        }

                    } else {
                        holder.remainderView.setVisibility(View.GONE);

                        DisplayUtil.setFittedText(holder.conditionCountView, groups.get(selectedGroup).get(position).remainder == null ? "" : groups.get(selectedGroup).get(position).remainder, itemWidth / 2, smallTextSize, disabledTextColor);
                        DisplayUtil.setFittedText(holder.messageView, "檔符合", itemWidth / 2, smallTextSize, disabledTextColor);
                    }

                    // Choose mode has three looks: the item matching cannotClickMatch, an
                    // unselected item (status 0), and any other status treated as selected. Each
                    // branch sets background, group colour, count visibility, check image and
                    // gravity, so a recycled holder never keeps another state's look.
                    if (addChooseStock) {

                        if (adapter.groups != null && position >= 0) {

                            if (adapter.groups.get(selectedGroup).get(position).id.equals(cannotClickMatch)) {
                                holder.itemRoot.setBackgroundColor(0xFFE1E1E1);
                                holder.conditionGroup.setBackgroundColor(0xFF1A2125);
                                holder.conformCountGroup.setVisibility(View.GONE);
                                holder.chooseImage.setVisibility(View.GONE);
                                holder.groupNameView.setGravity(Gravity.CENTER);
                                DisplayUtil.setCenteredFittedText(holder.groupNameView,
                                        groups.get(selectedGroup).get(position).name != null ? groups.get(selectedGroup).get(position).name : "",
                                        selectedTextWidth, conditionTextSize,
                                        getStockColor(groups.get(selectedGroup).get(position).id));

                            } else if (adapter.groups.get(selectedGroup).get(position).status == 0) {
                                holder.itemRoot.setBackgroundColor(selectedTabColor);
                                holder.conditionGroup.setBackgroundColor(panelBgColor);
                                holder.conformCountGroup.setVisibility(View.VISIBLE);
                                holder.chooseImage.setVisibility(View.GONE);
                                holder.groupNameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                DisplayUtil.setFittedText(holder.groupNameView,
                                        groups.get(selectedGroup).get(position).name != null
                                                ? groups.get(selectedGroup).get(position).name
                                                : "",
                                        itemWidth / 2, smallTextSize,
                                        getStockColor(groups.get(selectedGroup).get(position).id));

                            } else {
                                holder.itemRoot.setBackgroundColor(0xFF0C8BCF);
                                holder.conditionGroup.setBackgroundColor(panelBgColor);
                                holder.conformCountGroup.setVisibility(View.GONE);
                                holder.chooseImage.setVisibility(View.VISIBLE);
                                holder.groupNameView.setGravity(Gravity.CENTER);
                                DisplayUtil.setCenteredFittedText(holder.groupNameView,
                                        groups.get(selectedGroup).get(position).name != null
                                                ? groups.get(selectedGroup).get(position).name
                                                : "",
                                        selectedTextWidth, conditionTextSize,
                                        getStockColor(groups.get(selectedGroup).get(position).id));

                            }

                        } else {
                            holder.itemRoot.setBackgroundColor(selectedTabColor);
                            holder.conditionGroup.setBackgroundColor(panelBgColor);
                            holder.conformCountGroup.setVisibility(View.VISIBLE);
                            holder.chooseImage.setVisibility(View.GONE);
                            holder.groupNameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            DisplayUtil.setFittedText(holder.groupNameView, groups.get(selectedGroup).get(position).name != null ? groups.get(selectedGroup).get(position).name : "",
                                    itemWidth / 2, smallTextSize,
                                    getStockColor(groups.get(selectedGroup).get(position).id));
                        }

                    } else {

                        holder.groupNameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        DisplayUtil.setFittedText(holder.groupNameView, groups.get(selectedGroup).get(position).name != null ? groups.get(selectedGroup).get(position).name : "",
                                itemWidth / 2, smallTextSize,
                                getStockColor(groups.get(selectedGroup).get(position).id));
                    }

                }
            } else if (getItemViewType(position) == typeFooter) {
                // The footer hides both condition groups and shows the hint block in a row 28sp
                // tall, converted to pixels.
                holder.conditionGroup.setVisibility(View.GONE);
                holder.conformCountGroup.setVisibility(View.GONE);
                holder.itemRoot.setVisibility(View.VISIBLE);
                holder.itemRoot.getLayoutParams().height = (int) DisplayUtil.spToPx(activity, 28);
                holder.itemRoot.setBackgroundColor(panelBgColor);
                holder.hintRoot.setVisibility(View.VISIBLE);
            } else {
                // Spacer rows are invisible and get fresh params 9% of screen height tall. On a
                // 1136px-tall screen that is 1136 * 9 / 100 = 102px.
                holder.itemRoot.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.getScreenHeight(activity) * 9 / 100);
                holder.itemRoot.setLayoutParams(params);
            }


            if (holder.itemView != null) {
                // Every row gets an accessibility label from its position, for example
                // "SmartGridIndex4" for the fifth row.
                holder.itemView.setContentDescription("SmartGridIndex" + position);
            }

        }

        @Override
        public IndexFlagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each inflated cell's height is set to itemWidth. Its width comes from the grid span,
            // and the footer and spacer heights are reset later in onBindViewHolder.
            View itemView = LayoutInflater.from(activity).inflate(LayoutRes.indexflag_grid_adapterholder_view, viewGroup, false);
            ((RecyclerView.LayoutParams) itemView.getLayoutParams()).height = itemWidth;
            return new IndexFlagViewHolder(context, itemView);
        }

        @Override
        public int getItemCount() {
            if (addChooseStock) {
                if (groups != null && groups.size() > 0 && groups.get(selectedGroup) != null) {
                    return groups.get(selectedGroup).size() + 3;
                } else {
                    return 0;
                }
            } else {
                if (groups != null && groups.size() > 0 && groups.get(selectedGroup) != null) {
                    return groups.get(selectedGroup).size() + 1;
                } else {
                    return 0;
                }
            }
        }

        /**
         * Keeps the caller's list reference rather than a copy, which is why adapter.groups and
         * faceGroups are the same object.
         */
        public void setGroups(ArrayList<ArrayList<SmartFace>> newGroups) {
            if (newGroups != null) {
                groups = newGroups;
            } else {
                groups = null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (groups != null && groups.size() > 0) {
                int dataLength = groups.get(selectedGroup).size();
                if (position == dataLength) {
                    return typeFooter;
                } else if (position > dataLength) {
                    return typeSpacer;
                } else {
                    return typeFace;
                }
            } else {
                return typeFace;
            }
        }
    }

    /**
     * Looks up and sizes the cell's views once: the check image and centre line are 15sp wide, and
     * the target icon is 30sp square. The two hint texts are loaded from the layout properties by
     * key. The whole cell is its own click target.
     */
    public class IndexFlagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemRoot;
        private View centerLine;
        private RelativeLayout conditionGroup;
        private RelativeLayout conformCountGroup;
        private TextView groupNameView;
        private ImageView targetImage;
        private TextView conditionCountView;
        private TextView remainderView;
        private ImageView chooseImage;
        private TextView messageView;
        private LinearLayout hintRoot;
        private DratetoTextView hintView;
        private DratetoTextView hintMessageView;

        public IndexFlagViewHolder(Context context, View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemRoot = itemView;

            conditionGroup = (RelativeLayout) itemView.findViewById(ViewIds.indexflag_condition_group);
            conditionGroup.setBackgroundColor(panelBgColor);
            conditionGroup.setVisibility(View.VISIBLE);
            conformCountGroup = (RelativeLayout) itemView.findViewById(ViewIds.indexflag_conform_condition_count);
            conformCountGroup.setBackgroundColor(panelBgColor);
            conformCountGroup.setVisibility(View.VISIBLE);

            groupNameView = (TextView) itemView.findViewById(ViewIds.choose_group_name);
            chooseImage = (ImageView) itemView.findViewById(ViewIds.click_choose_img);
            chooseImage.setVisibility(View.GONE);
            RelativeLayout.LayoutParams chooseImageParams = (RelativeLayout.LayoutParams) chooseImage.getLayoutParams();
            chooseImageParams.height = (int) DisplayUtil.spToPx(activity, 15);
            chooseImageParams.width = (int) DisplayUtil.spToPx(activity, 15);
            chooseImage.setLayoutParams(chooseImageParams);

            conditionCountView = (TextView) itemView.findViewById(ViewIds.choose_group_condition_count);
            remainderView = (TextView) itemView.findViewById(ViewIds.choose_group_remainder);
            messageView = (TextView) itemView.findViewById(ViewIds.choose_group_message);
            centerLine = itemView.findViewById(ViewIds.center_line);
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) centerLine.getLayoutParams();
            lineParams.width = (int) DisplayUtil.spToPx(activity, 15);
            centerLine.setLayoutParams(lineParams);

            hintRoot = (LinearLayout) itemView.findViewById(ViewIds.hint_root);
            hintView = (DratetoTextView) itemView.findViewById(ViewIds.version_code);
            // setTextSize is given a pixel value from spToPx. How it is read depends on
            // DratetoTextView.
            hintView.setTextSize(DisplayUtil.spToPx(activity, 12));
            hintView.setText(getLayoutProperties(activity).getProperty("SMART_CHOOSE_HINT"));
            hintView.setGravity(17);
            hintView.setTextColor(0xFF7F878B);

            hintMessageView = (DratetoTextView) itemView.findViewById(ViewIds.hint_message);
            hintMessageView.setTextSize(DisplayUtil.spToPx(activity, 12));
            hintMessageView.setText(getLayoutProperties(activity).getProperty("SMART_CHOOSE_HINT_1"));
            hintMessageView.setGravity(17);
            hintMessageView.setTextColor(0xFF7F878B);


            targetImage = (ImageView) itemView.findViewById(ViewIds.target_img);
            targetImage.getLayoutParams().width = targetImage.getLayoutParams().height = (int) DisplayUtil.spToPx(activity, 30);
        }

        @Override
        public void onClick(View v) {

            // Clicks on the footer and spacer rows, whose positions are at or after the group
            // size, are ignored.
            if (getAdapterPosition() >= adapter.groups.get(selectedGroup).size()) {
                return;
            }

            if (addChooseStock) {

                // The item matching cannotClickMatch ignores clicks. Otherwise status 0 selects
                // the item, unless chosenCount has reached 10, in which case a message dialog
                // (text from config, with a default) is shown and nothing changes.
                if (!adapter.groups.get(selectedGroup).get(getAdapterPosition()).id.equals(cannotClickMatch)) {
                    if (adapter.groups.get(selectedGroup).get(getAdapterPosition()).status == 0) {
                        if (chosenCount >= 10) {
                            DialogHelper.createMessageDialog(activity, AppConfigHelper.getMessages(activity).getProperty("SMART_LIMIT_OF_CONDITION_COUNT", "選擇條件數已達上限"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else {
                            // Loading is shown, the status is flipped, and only this cell is
                            // redrawn. msgUpdateCount then reports the new selection and recounts
                            // the tab title; the target's reload dismisses the progress.
                            functionHost.showLoading();
                            adapter.groups.get(selectedGroup).get(getAdapterPosition()).status = 1;
                            adapter.notifyItemChanged(getAdapterPosition());
                            handler.sendEmptyMessage(msgUpdateCount);
                        }

                    } else {

                        // Deselecting follows the same steps as selecting, setting status back to
                        // 0, and has no limit check.
                        functionHost.showLoading();
                        adapter.groups.get(selectedGroup).get(getAdapterPosition()).status = 0;
                        adapter.notifyItemChanged(getAdapterPosition());
                        handler.sendEmptyMessage(msgUpdateCount);
                    }
                }

            } else {

                // Outside choose mode the whole current group and the clicked position are bundled
                // with fixed flags and sent to "SmartGroupChangeFram" through "EventManager". The
                // list is the faceGroups entry itself, the same object the adapter shows.
                Bundle bundle = new Bundle();
                ArrayList<SmartFace> smartFaces = new ArrayList<>();

                smartFaces = faceGroups.get(selectedGroup);

                bundle.putParcelableArrayList("SmartEditConditionList", smartFaces);
                bundle.putInt("SmartEditPosition", getAdapterPosition());
                bundle.putBoolean("SMART_SAVED_GROUP_BOL", false);
                bundle.putBoolean("SMART_OTHER_PAGE_ENTER", true);
                bundle.putBoolean("SMART_FROM_INDEX_ENTER", true);
                bundle.putBoolean("SMART_IS_SHOW_TOOLBAR", true);
                sendFunctionEventTo("EventManager", "SmartGroupChangeFram", bundle, false, 0, null);

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Posted rather than run inline, so the final report and title recount happen on the next
        // loop pass after onPause returns.
        handler.sendEmptyMessage(msgReturnResult);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the mode flag is saved; the item lists and selectedGroup are rebuilt from data on
        // recreation.
        outState.putBoolean("isAddChooseStock", addChooseStock);
    }

    @Override
    public void showLoading() {
        super.showLoading();

        chosenCount = 0;

        // Handle action bar
        actionBarView = LayoutInflater.from(activity).inflate(LayoutRes.smart_choose_actionbar_layout, null);

        backButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        // layoutProperties and stringProperties are assigned in onCreateView, so this must not run
        // before the view is created.
        backButton.setText(layoutProperties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);

                    sendEventManagerEvent("Menu", bundle);
                } else {
                    getFragmentManager().popBackStack();
                }

            }
        });

        titleView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        titleView.setTextSize(DisplayUtil.spToPx(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(stringProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        editButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_smart_edit);
        editButton.setVisibility(View.INVISIBLE);

        addConditionButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_smart_addnewcondition);
        addConditionButton.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            Bundle bundle = data.getBundleExtra("CheckIDBundle");

            if (faceGroups != null) {
                faceGroups.clear();
            } else {
                faceGroups = new ArrayList<ArrayList<SmartFace>>();
            }

            isOtherPageClick = bundle.getBoolean("isOtherPageClick", false);
            cannotClickMatch = bundle.getString("matchCanNotClick", "");
            chosenCount = bundle.getInt("alreadyChooseCount", 0);

            ArrayList<SmartFace> faceGroups_type = bundle.getParcelableArrayList("ChangeData_type");
            ArrayList<SmartFace> faceGroups_chips = bundle.getParcelableArrayList("ChangeData_chips");
            ArrayList<SmartFace> faceGroups_tech = bundle.getParcelableArrayList("ChangeData_tech");
            ArrayList<SmartFace> faceGroups_finance = bundle.getParcelableArrayList("ChangeData_finance");

            // Each list passes through filterByStrategyIds before it is stored, the same filter
            // loadSmartFaces applies to server data.
            faceGroups_type = SmartStrategyStore.filterByStrategyIds(faceGroups_type);
            faceGroups_chips = SmartStrategyStore.filterByStrategyIds(faceGroups_chips);
            faceGroups_tech = SmartStrategyStore.filterByStrategyIds(faceGroups_tech);
            faceGroups_finance = SmartStrategyStore.filterByStrategyIds(faceGroups_finance);


            // The add order fixes the group index of each tab: 0 type, 1 chips, 2 tech, 3 finance,
            // matching the tab children.
            faceGroups.add(faceGroups_type);
            faceGroups.add(faceGroups_chips);
            faceGroups.add(faceGroups_tech);
            faceGroups.add(faceGroups_finance);

            handler.sendEmptyMessage(msgApplyData);
        } else {
            chosenCount = 0;
        }

        if (resultCode == requestCodeAddStock) {
            loadSmartFaces();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bottomBarHeight = DisplayUtil.dpToPx(activity, 48);

        // Layout params
        statusBarHeight = DisplayUtil.getStatusBarHeight(activity);
        // Example on a 1920px-tall screen with a 168px action bar, 144px toolbar, 72px status bar
        // and a 144px bottom bar (48dp at 3x): 1920 - 168 - 144 - 72 - 144 = 1392.
        listHeight = (int) DisplayUtil.getScreenHeight(activity) - activity.getResources().getDimensionPixelSize(DimenRes.actionbar_height) - activity.getResources().getDimensionPixelSize(DimenRes.toolbar_height) - statusBarHeight - bottomBarHeight;
        itemSpacing = (int) DisplayUtil.spToPx(activity, 2);
        // Continuing that example with itemSpacing 6px: 1392 * 85 / 100 = 1183, minus 6 gaps of 6
        // = 1147, divided by 5 = 229 after integer division.
        itemHeight = (listHeight * 85 / 100 - (itemsPerColumn + 1) * itemSpacing) / itemsPerColumn;
        // The cast applies before the multiply. On a 1920px-tall screen: 1920 * 76 / 568 = 256
        // after integer division.
        itemWidth = (int) DisplayUtil.getScreenHeight(activity) * 76 / 568;

        selectedTextWidth = (int) DisplayUtil.getScreenWidth(activity) * 11 / 24;
        smallTextSize = (int) DisplayUtil.spToPx(activity, 14);
        conditionTextSize = (int) DisplayUtil.spToPx(activity, 16);

        // On first creation the mode comes from configBundle, defaulting to false; after
        // recreation the saved flag wins.
        if (savedInstanceState == null) {
            if (configBundle != null) {
                addChooseStock = configBundle.getBoolean("isAddChooseStock", false);
            }
        } else {
            addChooseStock = savedInstanceState.getBoolean("isAddChooseStock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        tabTextSize = (int) DisplayUtil.spToPx(activity, 14);
        tabMargin = (int) DisplayUtil.spToPx(activity, 3);

        rootView = LayoutInflater.from(activity).inflate(LayoutRes.smart_index_flag_mainlayout, container, false);
        rootView.setBackgroundColor(panelBgColor);

        tabLayout = (LinearLayout) rootView.findViewById(ViewIds.index_horizontal_tablayout);
        // The cast requires the tab row's params to be PercentRelativeLayout params, so the tab
        // row must sit in a PercentRelativeLayout. The margins leave tabMargin on the left, top
        // and right, and none below.
        ViewGroup.MarginLayoutParams marginLayoutParams = (PercentRelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        marginLayoutParams.setMargins(tabMargin, tabMargin, tabMargin, 0);

        typeTab = (TextView) rootView.findViewById(ViewIds.index_type);
        typeTab.setContentDescription("tabType");
        chipsTab = (TextView) rootView.findViewById(ViewIds.index_chips);
        chipsTab.setContentDescription("tabChips");
        techTab = (TextView) rootView.findViewById(ViewIds.index_techs);
        techTab.setContentDescription("tabTech");
        financeTab = (TextView) rootView.findViewById(ViewIds.index_finance);
        financeTab.setContentDescription("tabFinance");

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.smart_indexflag_fram_layout);
        recyclerView.setBackgroundColor(panelBgColor);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        // With no item animator, notifyItemChanged after a toggle redraws the cell at once,
        // without a change animation.
        recyclerView.setItemAnimator(null);

        setupTabsAndList();

        return rootView;
    }
}
