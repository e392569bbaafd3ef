/*
 * Shows one stock's trade ticks as a paged table whose first column stays fixed while the other
 * columns scroll sideways, under a header row of time, price and change. showLoading posts
 * MSG_RELOAD; the handler then calls loadColumnOrder, which picks the column keys, then
 * setupTitleRow, which also builds the list and posts MSG_CREATE_ADAPTER, then requestTickData,
 * whose response is posted back as MSG_UPDATE_TICKS or MSG_UPDATE_LIST. Pushed quotes arrive
 * through showPair and are merged by mergeTicks, which keeps at most 101 rows. All view updates go
 * through one Handler, which drops messages while paused. One ScrollerCompat drives the title row
 * and every row's right_data, and the paging fields (firstIndex, lastIndex, pageIndex, totalCount,
 * listCount) are shared by the page buttons, the page dialog and the query.
 */
package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import app.alert.DataCallback;
import app.dialog.DialogHelper;
import app.events.StockObserver;
import app.events.SettingsStore;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs.PrefKeys;
import app.telegram.QueryBuilder;

import com.drateto.function.classical.FinanceTickListView;
import com.drateto.function.classical.FinanceTickRowLayout;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 經典版交易明細（個股）頁面。
 * <p>
 * 包含三大區塊：
 * <ol>
 *   <li><b>股票資訊列</b> - 股名、欄位設定、分頁、旋轉等按鈕</li>
 *   <li><b>即時資訊列</b> - 顯示時間、成交價、漲跌的底線動畫</li>
 *   <li><b>交易明細表格</b> - 固定標題列 + ListView 內容列，支援水平捲動與欄位自訂義</li>
 * </ol>
 * 使用 {@link FinanceTickListView} 實現內部水平捲動，並以共用的 scroller 同步所有行的捲動。
 */
public class ClassicTransactionDetailFragment extends BaseStockFragment implements
        StockObserver {
    private final String logTag = "FinanceListManagerV2";

    private final boolean DEBUG = false;

    /**
     * Message codes handled by the handler callback. MSG_NOOP carries window-status changes in
     * arg1/arg2, but its case only breaks. The values only need to differ from one another, so
     * their order has no meaning.
     */
    private final int MSG_NOOP = 0;

    private final int MSG_HIDE_PROGRESS = 1;

    private final int MSG_SHOW_PROGRESS = 2;

    private final int MSG_SHOW_TOAST = 3;

    private final int MSG_UPDATE_TICKS = 4;

    private final int MSG_REQUEST_TICKS = 5;

    private final int MSG_UPDATE_HEADER = 12;

    private final int MSG_LOAD_DELAYED = 6;

    private final int MSG_RELOAD = 7;

    private final int MSG_CLEAR_TICKS = 8;

    private final int MSG_TIMEOUT = 9;

    private final int MSG_TOUCH = 10;

    private final int MSG_UPDATE_LIST = 11;

    private final int MSG_CREATE_ADAPTER = 13;

    private final int refreshDelayMs = 1500;

    private final int scrollDelayMs = 250;

    private final int loadTimeoutMs = 800;

    /**
     * States for transactionState and windowStatus. transactionState becomes STATE_ACTIVE when the
     * paging bar is set up, and showPair merges pushed ticks only while it is not STATE_ACTIVE.
     */
    private final int STATE_IDLE = 0;

    private final int STATE_ACTIVE = 1;

    /**
     * Holds the AFTER_STATUS value of the latest WINDOW_CHANGE event, or the value from
     * getSavedMode when the view is created in layout type 2.
     */
    private int windowStatus = STATE_IDLE;

    /**
     * ARGB colour shared by the three header underlines that flash when time, price or change
     * moves.
     */
    private final int highlightColor = 0xFFFF23FF;

    private View rootView;

    private Button pageUpButton;

    private Button pageDownButton;

    private TextView pageCountView;

    private View pageBarView;

    private View bottomView;

    private TickData tickData;

    private RelativeLayout progressView;

    private RelativeLayout notSupportView;

    private FinanceTickListView listView;

    private TickDataAdapter adapter;

    private ScrollerCompat scroller;

    /**
     * Zero-based page number. updatePageControls shows it plus one, so index 0 reads as "1/n".
     */
    private int pageIndex = 0;

    /**
     * Total tick count taken from the response's pageCount. The number of pages is the ceiling of
     * totalCount / listCount; for example, 250 ticks at 100 per page gives 3 pages.
     */
    private int totalCount = 0;

    /**
     * Starting tick index sent with each query; -1 on a fresh start. The First entry sets
     * totalCount - 1 and the Last entry sets listCount - 1, so the index falls as pages advance
     * and Previous adds listCount back.
     */
    private int firstIndex;

    /**
     * Index reported by the last response (its pageIndex field). Next and page-down use it as the
     * following page's firstIndex, and a value of 0 falls back to listCount - 1.
     */
    private int lastIndex;

    /**
     * Rows per page, read from the "ListCount" config entry. It is replaced by limitCount after a
     * query is sent while limitCount is above zero, and it also caps the adapter's row count.
     */
    private int listCount;

    /**
     * List position and offset saved with the instance state. Every page change resets both to 0.
     */
    private int listPosition = 0;

    private int listScrollY = 0;

    private int transactionState;

    private boolean showFlag = true;

    /**
     * All items the user can step through with the previous/next buttons, with the current item's
     * position in that set. Both are saved as simple strings when not composite.
     */
    private ArrayList<STKItem> itemSet;

    private int itemPosition;

    private STKItem stkItem;

    /**
     * False while a query is outstanding and set to true by either listener callback. mergeTicks
     * ignores pushed ticks until the page they would join has arrived.
     */
    private boolean dataLoaded;

    private boolean landscapeMode;

    /**
     * Ordered column keys. Index 0 is the pinned first column and the rest form the horizontally
     * scrolled area; the keys also serve as label keys in layoutProperties and as tags on title
     * cells.
     */
    private String[] columnKeys;

    private LinearLayout firstView;

    private DratetoTextView timeView;

    private DratetoTextView dealView;

    private DratetoTextView updnView;

    /**
     * Last seen deal and up/down values. updateStockHeader compares against them to decide which
     * underline to flash; setupFirstView creates it, so header updates need that call first.
     */
    private STKItem previousItem;

    private View timeUnderline;

    private View dealUnderline;

    private View updnUnderline;

    private final int DEFAULT_TEXT_SIZE_UNUSED = 16;

    private TextView titleView;

    private LinearLayout.LayoutParams buttonParams;

    private LinearLayout stockInfoLayout;

    /**
     * Above zero, the view runs in compact mode: the info bar and header row are hidden, each row
     * is a fifth of the list height, at most limitCount rows are shown, and an empty result shows
     * 3 placeholder rows.
     */
    private int limitCount = 0;

    /**
     * Read from the "TODAY" config flag. It enables the bottom paging bar and the page-selection
     * button.
     */
    private boolean isToday = false;

    private CustomDialog pageDialog;

    /**
     * Time last shown, as "h:m:s". A different string on the next update flashes the time
     * underline.
     */
    private String lastTimeText = "";

    private boolean viewCreated2;

    /**
     * Static, so one previous/next navigator is shared by every instance of this fragment; set
     * through setCallback and may be null.
     */
    private static DataCallback sNavigator;

    /**
     * True when the column order came from loadColumnOrder(true). It is passed to each tick view,
     * and mergeTicks then reads the tick time from field 6 instead of field 4.
     */
    private boolean twIndexPoint;

    /**
     * Set as a side effect of the adapter's getCount and read by getItem and getView, so rows are
     * only bound correctly after getCount has run, as ListView does.
     */
    private boolean showEmptyRow = false;

    private int scrollYPos = 0;

    private int scrollYTop = 0;

    /**
     * Horizontal offset shared by the title row and all rows. Newly bound rows scroll to it, and
     * isScrollTo records whether the last drag was clamped at an edge.
     */
    private int scrollXPos = 0;

    private boolean isScrollTo = false;

    /**
     * Number of columns beyond those that fit on screen. Multiplied by the cell width it gives the
     * furthest horizontal scroll; for example, 8 columns in 4 cells gives 4 × cellWidth.
     */
    private int maxScrollOffset = 0;

    /**
     * Compares the raw screen height in pixels against 1334.
     */
    private boolean isSmallScreen;

    /**
     * Underline thickness in pixels, used as the height of all three underline layouts.
     */
    private int underlineHeight = 5;

    private FinanceTickRowLayout titleRow;

    /**
     * Row of "--" strings sized to columnKeys, rebuilt by getItem whenever placeholders are shown.
     */
    private String[] placeholderRow;

    /**
     * 清除股票資訊欄（時間、成交價、漲跌幅）的資料
     */
    private void clearStockHeader() {
        timeView.setSTKItem(null);
        dealView.setSTKItem(null);
        updnView.setSTKItem(null);
    }

    /**
     * 建立上方股票資訊列
     * <p>
     * 單行顯示股名（代碼）與設定/分頁/旋轉按鈕；橫式模式且有多檔商品時，再加上前一檔/下一檔按鈕。
     */
    private void buildInfoBar() {

        // The bar is rebuilt on rotation and configuration changes, so old children are removed
        // first or the rows would stack.
        if (stockInfoLayout.getChildCount() != 0) {
            stockInfoLayout.removeAllViews();
        }

        LinearLayout hLay = new LinearLayout(activity);
        hLay.setOrientation(LinearLayout.HORIZONTAL);
        hLay.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) DisplayUtil
                        .scaleSize(activity, 60) / 2));

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        tvParams.weight = 1;

        // Title is the name followed by "(code)". The code is left out when marketType is null or
        // equals "10", and the name is left out when there is no item.
        StringBuffer sb = new StringBuffer();
        if (stkItem != null) {
            sb.append(stkItem.name);
        }
        if (stkItem != null && stkItem.marketType != null
                && !stkItem.marketType.equals("10")) {
            sb.append("(");
            sb.append(stkItem.code);
            sb.append(")");
        }
        titleView = DisplayUtil.createTextView(
                activity,
                String.valueOf(sb),
                18,
                true,
                (landscapeMode == true) ? 2 : 1,
                -1,
                false,
                -999,
                3);

        // Lets a long title scroll inside its own view. The size is then forced in pixels,
        // overriding whatever createTextView set.
        titleView.setMovementMethod(new ScrollingMovementMethod());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 16));
        hLay.addView(titleView, tvParams);

        // Shared by the setting and page buttons and reused by buildPageButtons, so it must be
        // assigned before buildPageButtons runs further down.
        buttonParams = new LinearLayout.LayoutParams(
                (int) DisplayUtil.scaleSize(activity, 90) / 2,
                LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        // A missing item or an item carrying an error gets no setting, page or rotate controls,
        // only the title.
        if (stkItem != null && stkItem.error == null) {
            Button setBtn = new Button(activity);
            setBtn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
            setBtn.setTextColor(Color.WHITE);
            setBtn.setTextSize(14);
            setBtn.setSingleLine(true);
            setBtn.setText(layoutProperties.getProperty("SETTING", "設定"));
            applyButtonStyle(setBtn);

            setBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opens the column-setting screen by handing the host a state bundle with the
                    // current stkItem under "Config". The new order is later read back by
                    // loadColumnOrder from the same cache keys.
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent",
                            "ClassicTransactionDetailColumnSetting");
                    Bundle tempCfg = new Bundle();
                    tempCfg.putParcelable("stkItem", stkItem);
                    data.putBundle("Config", tempCfg);
                    EnumSet.EventType event = EnumSet.EventType.CHARGE;
                    functionHost.loadState(data);

                }
            });

            hLay.addView(setBtn, buttonParams);

            // Page selection is only offered for the today view, which is the only mode that
            // pages.
            if (isToday) {
                Button pageBtn = new Button(activity);
                pageBtn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
                pageBtn.setTextColor(Color.WHITE);
                pageBtn.setTextSize(14);
                pageBtn
                        .setSingleLine(true);
                pageBtn.setText(layoutProperties.getProperty(
                        "CLASSIC_TRANSACTIONDETAIL_PAGE_SELECTION", "分頁"));
                applyButtonStyle(pageBtn);

                pageBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Builds two comma-joined lists in step, display labels and internal keys,
                        // so position i in the dialog maps to pageIndexName[i] after both are
                        // split.
                        StringBuilder pageItem = new StringBuilder();
                        StringBuilder pageKeys = new StringBuilder();
                        pageItem.append(layoutProperties.getProperty(
                                "CLASSIC_TRANSACTIONDETAIL_PAGE_FIRST", "第一頁"));
                        pageItem.append(",");
                        pageKeys.append("First");
                        pageKeys.append(",");
                        // "Previous" is only listed off the first page, and "Next" only off the
                        // last.
                        if (pageIndex != 0) {
                            pageItem
                                    .append(layoutProperties
                                            .getProperty(
                                                    "CLASSIC_TRANSACTIONDETAIL_PAGE_UP",
                                                    "上一頁"));
                            pageItem.append(",");
                            pageKeys.append("Previous");
                            pageKeys.append(",");
                        }
                        // Last page index is ceil(totalCount / listCount) - 1; for example, 250
                        // and 100 give 2 + 1 - 1 = 2, so "Next" is hidden on page 2.
                        if (pageIndex != totalCount / listCount
                                + (totalCount % listCount == 0 ? 0 : 1) - 1) {
                            pageItem.append(layoutProperties
                                    .getProperty(
                                            "CLASSIC_TRANSACTIONDETAIL_PAGE_DOWN",
                                            "下一頁"));
                            pageItem.append(",");
                            pageKeys.append("Next");
                            pageKeys.append(",");
                        }
                        pageItem.append(layoutProperties.getProperty(
                                "CLASSIC_TRANSACTIONDETAIL_PAGE_LAST", "最後一頁"));
                        pageItem.append(",");
                        pageKeys.append("Last");
                        pageKeys.append(",");
                        pageItem.append(layoutProperties.getProperty("BACK",
                                "返回"));
                        pageKeys.append("Back");
                        final String pageIndexName[] = String.valueOf(pageKeys).split(",");
                        String pageItemName[] = String.valueOf(pageItem).split(",");

                        pageDialog = DialogHelper.createListDialog(activity, pageItemName,
                                layoutProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_SELECT", "頁面選擇"), false, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Each choice resets list position, shows progress, moves the
                                // paging fields, refreshes the page label and posts
                                // MSG_REQUEST_TICKS. That only re-queries; unlike the bottom
                                // buttons, it does not rebuild columns.
                                if (pageIndexName[position].equals("First")) {
                                    pageDialog.dismiss();
                                    listPosition = 0;
                                    listScrollY = 0;
                                    progressView.setVisibility(View.VISIBLE);
                                    pageIndex = 0;
                                    firstIndex = totalCount - 1;
                                    updatePageControls();
                                    handler.sendEmptyMessage(MSG_REQUEST_TICKS);
                                } else if (pageIndexName[position].equals("Previous")) {
                                    pageDialog.dismiss();
                                    listPosition = 0;
                                    listScrollY = 0;
                                    progressView.setVisibility(View.VISIBLE);
                                    // Going back to page 0 restarts from totalCount - 1; other
                                    // steps back add one page, for example 149 + 100 = 249.
                                    pageIndex--;
                                    if (pageIndex == 0) {
                                        firstIndex = totalCount
                                                - 1;
                                    } else {
                                        firstIndex = firstIndex + listCount;
                                    }
                                    updatePageControls();
                                    handler.sendEmptyMessage(MSG_REQUEST_TICKS);
                                } else if (pageIndexName[position].equals("Next")) {
                                    pageDialog.dismiss();
                                    listPosition = 0;
                                    listScrollY = 0;
                                    progressView.setVisibility(View.VISIBLE);
                                    pageIndex++;
                                    // Next continues from the index the server returned; 0 means
                                    // none was given, so it uses listCount - 1.
                                    if (lastIndex == 0) {
                                        firstIndex = listCount - 1;
                                    } else
                                        firstIndex = lastIndex;
                                    updatePageControls();
                                    handler.sendEmptyMessage(MSG_REQUEST_TICKS);
                                } else if (pageIndexName[position].equals("Last")) {
                                    pageDialog.dismiss();
                                    listPosition = 0;
                                    listScrollY = 0;
                                    progressView.setVisibility(View.VISIBLE);
                                    // Jumps to ceil(totalCount / listCount) - 1 and starts at
                                    // listCount - 1; with 100 per page the query starts at 99.
                                    pageIndex = totalCount
                                            / listCount
                                            + (totalCount % listCount == 0 ? 0
                                            : 1) - 1;
                                    firstIndex = listCount - 1;
                                    updatePageControls();
                                    handler.sendEmptyMessage(MSG_REQUEST_TICKS);
                                } else
                                    pageDialog.dismiss();
                            }
                        });
                        pageDialog.show();

                    }
                });
                hLay.addView(pageBtn, buttonParams);
            }

            // Rotate toggles landscapeMode, requests the matching orientation, hides the bottom
            // menu in landscape and rebuilds the bar so the previous/next buttons appear or
            // disappear.
            ImageView rotate = new ImageView(activity);
            rotate.setImageResource(R.drawable.ic_screen_rotate);
            rotate.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
            rotate.setContentDescription("rotateView");

            rotate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!landscapeMode) {
                        landscapeMode = true;
                        activity
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        functionHost.setBottomMenuVisible(false);
                        buildInfoBar();
                    } else {
                        landscapeMode = false;
                        activity
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        functionHost.setBottomMenuVisible(true);
                        buildInfoBar();
                    }

                }
            });

            hLay.addView(rotate, new LayoutParams((int) DisplayUtil.scaleSize(
                    getActivity(), 78) / 2, LayoutParams.MATCH_PARENT));
        }

        // Previous/next buttons only make sense in landscape with more than one item to step
        // through.
        if (true == landscapeMode && itemSet != null && itemSet.size() > 1) {
            hLay.addView(buildPageButtons());
        }

        stockInfoLayout.addView(hLay);
    }

    /**
     * 建立前一檔/下一檔導航按鈕（橫式模式使用）
     */
    private LinearLayout buildPageButtons() {
        // Both buttons are fitted to a scaled width of 78 with a text size of 14, then added with
        // the shared buttonParams.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        Button btnPrev = new Button(activity);
        applyButtonStyle(btnPrev);
        btnPrev.setTextColor(Color.WHITE);
        DisplayUtil.setButtonTextFitWidth(btnPrev,
                getResources().getString(R.string.menu_header_pre),
                (int) DisplayUtil.scaleSize(activity, 78),
                DisplayUtil.scaleSize(activity, 14), -1);

        btnPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while the host reports loading, so a stock switch cannot start
                // in the middle of a load.
                if (functionHost.isLoading()) {
                    return;
                }
                if (null != sNavigator) {
                    sNavigator.showPrevious();
                }
            }
        });

        Button btnNext = new Button(activity);
        applyButtonStyle(btnNext);
        btnNext.setTextColor(Color.WHITE);
        DisplayUtil.setButtonTextFitWidth(
                btnNext,
                getResources().getString(
                        R.string.menu_header_next),
                (int) DisplayUtil.scaleSize(
                        activity, 78),
                DisplayUtil.scaleSize(activity, 14), -1);

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (functionHost.isLoading()) {
                    return;
                }
                if (null != sNavigator) {
                    sNavigator.showNext();
                }
            }
        });

        layout.addView(btnPrev, buttonParams);
        layout.addView(btnNext, buttonParams);

        return layout;
    }

    /**
     * 設定類別按鈕的外觀，根據裝置類型調整
     */
    public void applyButtonStyle(Button button) {
        // Tablets get a smaller pixel text size and a different background; on phones the text
        // size set by the caller is kept.
        if (StockAppUtils.isTabletLayout(activity)) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 12));
            button.setBackgroundResource(R.drawable.phn_btn_selector_transparent_3);
        } else {
            button.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
    }

    /**
     * Chooses columnKeys. true reads the order saved under the _ZZ_OLD key, falling back to the
     * config list; false reads the _OLD key with built-in defaults. For the TWOption item types, a
     * saved order loses STARTDAY and ODD_STARTDAY and has VOLUME renamed:
     * "DATE,BUY,STARTDAY,VOLUME" becomes DATE, BUY, SIMPLE_TOTAL_DEAL_MONEY.
     */
    private void loadColumnOrder(boolean flag) {
        if (flag) {
            twIndexPoint = true;
            String columnOrder = SqliteCacheUtil.loadString(activity, CommonInfo.appCode
                    + "_TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD");
            // Both a missing and an empty saved order fall back to the config default.
            if (columnOrder == null || columnOrder.equals("")) {
                columnKeys = stringProperties.getProperty(
                        "TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD").split(
                        ",");
            } else {
                String headList[] = columnOrder.split(",");
                columnKeys = null;
                columnKeys = new String[headList.length];
                for (int i = 0; i < headList.length; i++) {
                    columnKeys[i] = headList[i];
                }
            }
        } else {
            twIndexPoint = false;
            boolean TWOption = false;
            // TWOption holds for type 02 or 03 under market 05, and for type ZZ under markets 07,
            // 08 or 09. Null type or market leaves it false.
            if (null != stkItem && stkItem.marketType != null && stkItem.type != null && ((stkItem.marketType.equals("05")
                    && (stkItem.type.equals("02") || stkItem.type.equals("03")))
                    || (stkItem.type.equals("ZZ") && (stkItem.marketType.equals("07") || stkItem.marketType.equals("08")
                    || stkItem.marketType.equals("09"))))) {
                TWOption = true;
            }
            String columnOrder = SqliteCacheUtil.loadString(activity, CommonInfo.appCode
                    + "_TRANSACTIONDETAIL_COLUMN_ORDER_OLD");
            if (columnOrder == null || columnOrder.equals("")) {
                // The config properties are loaded here if they are not yet set.
                if (stringProperties == null) {
                    stringProperties = AppConfigHelper.getConfigProperties(activity);
                }
                if (TWOption) {
                    columnKeys = stringProperties
                            .getProperty(
                                    "TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD_TW",
                                    "DATE,BUY,SELL,DEAL,UPDN_PRICE,RANGE,SIMPLE_TOTAL_DEAL_MONEY")
                            .split(",");
                } else {
                    columnKeys = stringProperties
                            .getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD",
                                    "DATE,BUY,SELL,DEAL,STARTDAY,UPDN_PRICE,RANGE,VOLUME")
                            .split(",");
                }
            } else {
                String[] headList = columnOrder.split(",");
                // A first pass counts the kept entries so the array is exactly the right size;
                // without TWOption every entry is kept.
                int subCount = 0;
                if (TWOption) {
                    for (int i = 0; i < headList.length; i++) {
                        if (!headList[i].equals("STARTDAY") && !headList[i].equals("ODD_STARTDAY")) {
                            subCount++;
                        }
                    }
                } else {
                    subCount = headList.length;
                }

                columnKeys = null;
                columnKeys = new String[subCount];

                // tmpI only advances for kept entries, so skipped STARTDAY entries leave no gaps.
                for (int i = 0, tmpI = 0; i < headList.length; i++) {
                    if (TWOption) {
                        if (headList[i].equals("VOLUME")) {
                            headList[i] = "SIMPLE_TOTAL_DEAL_MONEY";
                        } else if (headList[i].equals("STARTDAY") || headList[i].equals("ODD_STARTDAY")) {
                            continue;
                        }
                        columnKeys[tmpI++] = headList[i];
                    } else {
                        columnKeys[i] = headList[i];
                    }
                }
            }
        }
    }

    /**
     * Creates a new scroller on every call, which replaces the one the title row and rows share.
     * The adapter is created by posting MSG_CREATE_ADAPTER, so it only exists after the handler's
     * next turn.
     */
    private void setupListView() {

        scroller = ScrollerCompat.create(activity);
        listView = (FinanceTickListView) rootView.findViewById(R.id.listView1);
        handler.sendEmptyMessage(MSG_CREATE_ADAPTER);

        int cellWidth = 0;

        // When the requested orientation equals ORIENTATION_PORTRAIT the width is split into 4
        // cells, otherwise into 6. For example, width 1080 with 8 columns gives 270 px cells and
        // maxScrollOffset 4, so the furthest scroll is 1080 px.
        if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            cellWidth = (int) DisplayUtil.getScreenWidth(activity) / 4;
            maxScrollOffset = columnKeys.length - 4;
        } else {
            cellWidth = (int) DisplayUtil.getScreenWidth(activity) / 6;
            maxScrollOffset = columnKeys.length - 6;
        }

        final int finalCellWidth = cellWidth;

        listView.init(activity, new FinanceTickListView.TouchCallback() {

            @Override
            public void onFling(int velocityX, int startX, int minX,
                                int maxX, int minY, int maxY, int overX, int overY,
                                int distanceX, int distanceY) {

                // The fling runs on the shared scroller from the title row's current offset,
                // bounded by cell width × maxScrollOffset. The title and every visible right_data
                // are invalidated, and the final X is kept in scrollXPos for rows bound later.
                scroller.fling(
                        titleRow.getScrollX(),
                        startX,
                        minX,
                        maxX,
                        minY,
                        finalCellWidth * maxScrollOffset,
                        overX,
                        overY,
                        distanceX,
                        distanceY);

                titleRow.invalidate();
                for (int k = 0; k < listView.getChildCount(); k++) {
                    if (((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data) != null) {
                        ((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data).invalidate();
                    }
                }
                scrollXPos = scroller.getFinalX();
            }

            @Override
            public void onHorizontalScroll(int gap) {

                // Three cases: dragging left at or before 0 pins everything to 0; dragging right
                // past the limit pins everything to the limit; otherwise every row and the title
                // move by gap. For example, with a limit of 1080, scrollX 1100 and gap 20 snap to
                // 1080.
                if (titleRow.getScrollX() <= 0 && gap < 0) {
                    for (int k = 0; k < listView.getChildCount(); k++) {
                        if (((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data).scrollTo(0, 0);
                        }
                    }
                    titleRow.scrollTo(0, 0);
                    scrollXPos = 0;
                    isScrollTo = true;
                } else if (titleRow.getScrollX() > finalCellWidth * maxScrollOffset
                        && gap > 0) {
                    for (int k = 0; k < listView.getChildCount(); k++) {
                        if (((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data).scrollTo(
                                    finalCellWidth * maxScrollOffset, 0);
                        }
                    }
                    titleRow.scrollTo(
                            finalCellWidth * maxScrollOffset, 0);
                    scrollXPos = finalCellWidth * maxScrollOffset;
                    isScrollTo = true;
                } else {
                    for (int k = 0; k < listView.getChildCount(); k++) {
                        if (((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data).scrollBy(gap, 0);
                        }
                    }
                    titleRow.scrollBy(gap, 0);
                    scrollXPos += gap;
                    isScrollTo = false;
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                // If a fling is still running, a touch aborts it and pins the title and every
                // visible row to the scroller's current X, so they stop together.
                if (scroller.computeScrollOffset()) {
                    scroller.abortAnimation();
                    titleRow.scrollTo(scroller.getCurrX(), 0);
                    titleRow.invalidate();
                    for (int k = 0; k < listView.getChildCount(); k++) {
                        if (((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data).scrollTo(
                                    scroller.getCurrX(), 0);
                            ((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data).invalidate();
                        }
                    }
                }
            }

            @Override
            public void onTouchDown(float x, float y) {
                if (scroller.computeScrollOffset()) {
                    scroller.abortAnimation();
                    titleRow.scrollTo(scroller.getCurrX(), 0);
                    titleRow.invalidate();
                    for (int k = 0; k < listView.getChildCount(); k++) {
                        if (((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data).scrollTo(
                                    scroller.getCurrX(), 0);
                            ((RelativeLayout) listView.getChildAt(k)).findViewById(R.id.right_data).invalidate();
                        }
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Calls setupListView first so the new scroller exists before it is handed to the title row.
     * Old title cells are removed, columnKeys[0] goes into the fixed title cell and the rest are
     * added to titleRow.
     */
    private void setupTitleRow() {
        setupListView();
        titleRow = (FinanceTickRowLayout) rootView.findViewById(R.id.title_column);

        if (titleRow.getChildCount() != 0) {
            titleRow.removeAllViews();
        }
        titleRow.setScroller(scroller);
        titleRow.setIsTitle(true);

        int cellWidth = 0;

        // Same 4-or-6 cell split as setupListView, so title cells line up with row cells.
        if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            cellWidth = (int) DisplayUtil.getScreenWidth(activity) / 4;
        } else {
            cellWidth = (int) DisplayUtil.getScreenWidth(activity) / 6;
        }

        TextView first = (TextView) rootView
                .findViewById(R.id.first_tick_title);
        first.setTextColor(Color.WHITE);

        first.setGravity(Gravity.CENTER);
        DisplayUtil.setTextFitWidth(
                first,
                layoutProperties.getProperty(columnKeys[0], ""),
                cellWidth,
                DisplayUtil.scaleSize(activity, 16));
        first.setTag(columnKeys[0]);
        first.setBackgroundResource(R.drawable.title_bar);
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                cellWidth, LayoutParams.MATCH_PARENT);
        // Each cell keeps a 1 px right margin, which shows as a separator against the row
        // background.
        params0.setMargins(0, 0, 1, 0);
        first.setLayoutParams(params0);

        for (int i = 1; i < columnKeys.length; i++) {
            TextView view = new TextView(activity);
            view.setTextColor(Color.WHITE);

            view.setGravity(Gravity.CENTER);
            DisplayUtil.setTextFitWidth(
                    view,
                    layoutProperties.getProperty(columnKeys[i], ""),
                    cellWidth,
                    DisplayUtil.scaleSize(activity, 16));
            view.setTag(columnKeys[i]);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    cellWidth, LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 1, 0);
            view.setLayoutParams(params);
            view.setCompoundDrawables(null, null, null, null);
            view.setBackgroundResource(R.drawable.title_bar);
            titleRow.addView(view);
        }

        // A rebuild always returns the title and scrollXPos to offset 0, so rows bound afterwards
        // start unscrolled.
        titleRow.scrollTo(0, 0);
        scrollXPos = 0;
    }

    private void requestTickData() {
        // With no item, or an item that carries an error, no query is sent; progress is hidden and
        // the not-supported message is shown.
        if (null == stkItem || stkItem.error != null) {
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            ((TextView) notSupportView.findViewWithTag("Text")).setText(String.format(
                    layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
                    layoutProperties.getProperty("TRANSACTION_DETAIL")));
            notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
            notSupportView.setVisibility(View.VISIBLE);
            return;
        }
        dataLoaded = false;
        notSupportView.setVisibility(View.GONE);
        String MarketType = stkItem.marketType == null ? "" : stkItem.marketType;
        String StockType = stkItem.type == null ? "" : stkItem.type;

        // Type ZZ in market 01 or 02 uses GETETICK; everything else uses GETTICK. The response
        // parser is chosen by the func name the reply echoes back.
        String telegramType = "GETTICK";
        if (StockType.equals("ZZ")
                && (MarketType.equals("01") || MarketType.equals("02"))) {
            telegramType = "GETETICK";
        }
        PublishTelegram instance = PublishTelegram.getInstance();
        // The query asks for listCount ticks starting at firstIndex. A negative return value means
        // it was not sent and is handled below.
        int result = instance.sendStockQuery(
                instance.getExchangeServiceType(stkItem.code, true),
                QueryBuilder.getInstance().buildTickQuery(
                        telegramType,
                        stkItem.marketType,
                        stkItem.code,
                        firstIndex,
                        listCount),
                new Listener() {

                    @Override
                    public void onMessage(TelegramResponse tele) {

                        dataLoaded = true;
                        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        if (tele.errorCode == 0 && tele.resultCode == 0) {
                            TickData tickDataService = null;
                            if (tele.func.equals("GETTICK")) {
                                tickDataService = ParserTelegram.parseFlaggedQuoteRows(tele.rawData, false);
                            } else if (tele.func.equals("GETETICK")) {
                                tickDataService = ParserTelegram.parseQuoteRows(tele.rawData);
                            }
                            if (tickDataService != null) {
                                // Stores the index for the next page and the total used to count
                                // pages before the rows are shown.
                                lastIndex = tickDataService.pageIndex;
                                totalCount = tickDataService.pageCount;

                                // Outside composite mode, a stock request for the same code is
                                // also sent after a successful page.
                                if (!isComposite) {
                                    PublishTelegram instance = PublishTelegram.getInstance();
                                    instance.sendStocksByList(
                                            instance.getExchangeServiceType(stkItem.code, false),
                                            stkItem.code);
                                }
                                // Rows are shown only when the fragment is visible or in layout
                                // type 0. Normal mode posts the new page and refreshes the header
                                // 500 ms later; compact mode stores the data and posts a list
                                // refresh.
                                if (isVisible() || CommonInfo.layoutType == 0) {
                                    if (limitCount == 0) {
                                        Message msg = new Message();
                                        msg.what = MSG_UPDATE_TICKS;
                                        msg.obj = tickDataService;
                                        handler.sendMessage(msg);
                                        handler.sendEmptyMessageDelayed(MSG_LOAD_DELAYED, 500);
                                    } else {
                                        tickData = tickDataService;
                                        handler.sendEmptyMessage(MSG_UPDATE_LIST);
                                    }
                                }
                            }
                        } else {
                            // On a server error, non-composite screens get a dialog and every
                            // screen gets a toast with the same message.
                            if (!isComposite) {
                                Message msg = new Message();
                                msg.what = MSG_SHOW_TOAST;
                                msg.obj = tele.message;
                                handler.sendMessage(msg);
                            }
                            ToastUtil.show(activity, tele.message);
                        }
                    }

                    @Override
                    public void onDisconnect() {

                        dataLoaded = true;
                        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        if (!isComposite) {
                            Message msg = new Message();
                            msg.what = MSG_SHOW_TOAST;
                            msg.obj = layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                            handler.sendMessage(msg);
                        }
                    }
                });

        if (result < 0) {
            handleResultCode(result);
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
        // After the first send in compact mode, listCount becomes limitCount. The first query
        // therefore asks for the configured ListCount and later ones for limitCount.
        if (limitCount > 0) {
            listCount = limitCount;
        }
    }

    /**
     * Binds the time, price and change views to the current item under the keys DATE, DEAL and
     * UPDN_PRICE and places three hidden underlines along the bottom edge. The time underline
     * spans right of its label; the other two are a quarter of the screen wide and right-aligned
     * with their values.
     */
    private void setupFirstView() {
        firstView = (LinearLayout) rootView.findViewById(R.id.layout_firstview);
        firstView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) DisplayUtil.scaleSize(activity, 25)));
        firstView.setBackgroundResource(R.drawable.shape_first_view_classic);
        firstView.invalidate();
        ((TextView) rootView.findViewById(R.id.tv_time_title)).setText(layoutProperties
                .getProperty("OPTION_TIME", "時:"));
        ((TextView) rootView.findViewById(R.id.tv_deal_title)).setText(layoutProperties
                .getProperty("OPTION_PRICE", "價:"));
        timeView = (DratetoTextView) rootView.findViewById(R.id.tv_time);
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        timeView.setTextSize(DisplayUtil.scaleSize(activity, 16));
        timeView.setStkItemKey("DATE");
        timeView.setSTKItem(stkItem);
        timeView.setFixedTextColor(Color.WHITE, true);

        dealView = (DratetoTextView) rootView.findViewById(R.id.tv_deal);
        dealView.setGravity(Gravity.RIGHT);
        dealView.setTextSize(DisplayUtil.scaleSize(activity, 16));
        dealView.setStkItemKey("DEAL");
        dealView.setSTKItem(stkItem);

        updnView = (DratetoTextView) rootView.findViewById(R.id.tv_updn);
        updnView.setGravity(Gravity.RIGHT);
        updnView.setTextSize(DisplayUtil.scaleSize(activity, 16));
        updnView.setStkItemKey("UPDN_PRICE");
        updnView.setSTKItem(stkItem);
        timeView.invalidate();
        dealView.invalidate();
        updnView.invalidate();

        timeUnderline = firstView.findViewById(R.id.transaction_detail_title_time_val_under_line);
        timeUnderline.setVisibility(View.INVISIBLE);
        timeUnderline.setBackgroundColor(highlightColor);
        RelativeLayout.LayoutParams underLineparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, underlineHeight);
        underLineparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        underLineparams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
        timeUnderline.setLayoutParams(underLineparams);
        timeUnderline.invalidate();

        dealUnderline = firstView.findViewById(R.id.transaction_detail_title_deal_val_under_line);
        dealUnderline.setVisibility(View.INVISIBLE);
        dealUnderline.setBackgroundColor(highlightColor);
        RelativeLayout.LayoutParams underLineparams2 = new RelativeLayout.LayoutParams(
                (int) DisplayUtil.getScreenWidth(activity)/4, underlineHeight);
        underLineparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        underLineparams2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
        dealUnderline.setLayoutParams(underLineparams2);
        dealUnderline.invalidate();

        updnUnderline = firstView.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
        updnUnderline.setVisibility(View.INVISIBLE);
        updnUnderline.setBackgroundColor(highlightColor);
        RelativeLayout.LayoutParams underLineparams3 = new RelativeLayout.LayoutParams(
                (int) DisplayUtil.getScreenWidth(activity) /4, underlineHeight);
        underLineparams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        underLineparams3.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_updn);
        updnUnderline.setLayoutParams(underLineparams3);
        updnUnderline.invalidate();
        // A fresh previousItem has null deal and up/down values, so the first updateStockHeader
        // after this does not flash those underlines.
        previousItem = new STKItem();
    }

    public static void setCallback(DataCallback callback) {
        sNavigator = callback;
    }

    /**
     * Updates the "page/pages" label and button states. For example, 250 ticks at 100 per page on
     * page 0 shows "1/3" with up disabled and down enabled; 80 ticks shows "1/1" with both
     * disabled; no total shows "--/--".
     */
    private void updatePageControls() {
        if (totalCount > 0) {
            pageCountView.setText(String.format(
                    "%d/%d",
                    pageIndex + 1,
                    totalCount / listCount + (totalCount % listCount == 0 ? 0 : 1)));
            // 第一頁
            if (pageIndex == 0) {
                pageUpButton.setEnabled(false);
                if (totalCount > listCount) {
                    pageDownButton.setEnabled(true);
                } else {
                    pageDownButton.setEnabled(false);
                }
            } else if (pageIndex == totalCount / listCount + (totalCount % listCount == 0 ? 0 : 1) - 1) { // 最後一頁
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(false);
            } else {
                pageUpButton.setEnabled(true);
                pageDownButton.setEnabled(true);
            }
        } else {
            pageCountView.setText("--/--");
            pageUpButton.setEnabled(false);
            pageDownButton.setEnabled(false);
        }
    }

    private void updateStockHeader() {
        if (stkItem != null) {
            // Time is compared as the text "hour:minute:second", so any change of second flashes
            // the time underline.
            String currentTime = String.format(
                    "%s:%s:%s",
                    stkItem.hour,
                    stkItem.minute,
                    stkItem.second);

            if (!lastTimeText.equals(currentTime)) {
                StockAppUtils.hideViewWithAnimation(
                        activity,
                        this.timeUnderline,
                        R.anim.push_fade_in_out);
                timeView.setSTKItem(stkItem);
                timeView.invalidate();
            }

            // Deal and up/down only flash after a previous value exists, which skips the first
            // update after setupFirstView.
            if (previousItem.deal != null && !previousItem.deal.equals(stkItem.deal)) {
                StockAppUtils.hideViewWithAnimation(
                        activity,
                        this.dealUnderline,
                        R.anim.push_fade_in_out);
                dealView.setSTKItem(stkItem);
                dealView.invalidate();
            }

            if (previousItem.upDnPrice != null
                    && !previousItem.upDnPrice.equals(stkItem.upDnPrice)) {
                StockAppUtils.hideViewWithAnimation(
                        activity,
                        this.updnUnderline,
                        R.anim.push_fade_in_out);
                updnView.setSTKItem(stkItem);
                updnView.invalidate();
            }

            // The current values are stored after the comparisons so the next push is measured
            // against them.
            lastTimeText = currentTime;
            previousItem.deal = stkItem.deal;
            previousItem.upDnPrice = stkItem.upDnPrice;
        }
    }

    /**
     * Merges pushed ticks, newest first, into the current page. More than 101 incoming rows
     * replace the list with the first 101. Otherwise the leading incoming rows newer than the
     * stored newest row go in front, in order. For example, stored newest 93005 and incoming
     * 93010, 93008, 93005, 93001 gives receiveIndex 1, so 93010 and 93008 are added.
     */
    private void mergeTicks(ArrayList<String[]> ticks) {
        if (dataLoaded == false) {
            return;
        }
        String rec[];
        if (ticks != null) {
            if (ticks.size() > 101) {
                tickData.rows.clear();
                for (int i = 0; i < 101; i++) {
                    tickData.rows.add(ticks.get(i));
                }
            } else {
                // Time field position depends on the column mode: 6 when twIndexPoint, else 4.
                // With no stored rows lastTime stays 0, so every row with a positive time counts
                // as new.
                int index = (twIndexPoint) ? 6 : 4;
                long lastTime = 0;
                if (tickData.rows.size() > 0) {
                    rec = tickData.rows.get(0);
                    if (rec != null) {
                        lastTime = Long.parseLong(rec[index]);
                    }
                }
                int receiveIndex = -1;
                if (!ticks.isEmpty()) {
                    // Scans from the oldest incoming row and stops at the first newer one, so
                    // receiveIndex is the last position still newer than lastTime. A row whose
                    // time fails to parse is logged and skipped.
                    for (int i = ticks.size() - 1; i >= 0; i--) {
                        try {
                            if (Long.parseLong(ticks.get(i)[index]) > lastTime) {
                                receiveIndex = i;
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (receiveIndex >= 0) {
                    // Inserting from receiveIndex down to 0 at the front keeps the incoming order,
                    // with ticks[0] ending at the top.
                    for (int i = receiveIndex; i >= 0; i--) {
                        if(i<ticks.size()){
                            tickData.rows.add(0, ticks.get(i));
                        }
                    }
                }

                // Trims from the end so the oldest rows go first and at most 101 remain.
                if (tickData.rows.size() > 101) {
                    for (int i = tickData.rows.size() - 1; i >= 101; i--) {
                        tickData.rows.remove(i);
                    }
                }
            }
        }
        handler.sendEmptyMessage(MSG_UPDATE_LIST);
    }

    /**
     * Unlike buildInfoBar, this always shows the code in brackets, whatever the market type.
     */
    private void updateTitle() {
        if (titleView != null && stkItem != null) {
            titleView.setText(stkItem.name + "(" + stkItem.code + ")");
        }
    }

    /**
     * Built as a field, so the handler uses the looper of the thread that constructs the fragment.
     * Returning false while paused sends the message to the empty default handleMessage, so it is
     * dropped rather than queued.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (paused) {
                return false;
            }
            switch (msg.what) {
                case MSG_NOOP:
                    break;
                case MSG_HIDE_PROGRESS:
                    ((BaseStockFragment) getParentFragment()).functionHost.dismissProgress();
                    progressView.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_PROGRESS:
                    progressView.setVisibility(View.VISIBLE);
                    return true;
                case MSG_SHOW_TOAST:
                    DialogHelper.createMessageDialog(activity, ((String) msg.obj), null).show();
                    return true;
                // Rebuilds the column keys (same market test as onCreateView), the title row, list
                // scroller and adapter, then queries. The bottom page buttons use this; the page
                // dialog only re-queries.
                case MSG_RELOAD:
                    if (stkItem != null && stkItem.type != null && stkItem.marketType != null && stkItem.type.equals("ZZ")
                            && (stkItem.marketType.equals("01") || stkItem.marketType.equals("02"))) {
                        loadColumnOrder(true);
                    } else {
                        loadColumnOrder(false);
                    }
                    setupTitleRow();
                    requestTickData();
                    return true;
                case MSG_CLEAR_TICKS:
                    if (tickData != null && tickData.rows != null) {
                        tickData.rows.clear();
                        adapter.setData(tickData);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                case MSG_REQUEST_TICKS:
                    requestTickData();
                    return true;
                // The today view refreshes the page label before the new page replaces tickData
                // and the adapter is told to redraw.
                case MSG_UPDATE_TICKS:
                    if (isToday) {
                        updatePageControls();
                    }
                    tickData = (TickData) msg.obj;
                    adapter.setData(tickData);
                    adapter.notifyDataSetChanged();
                    return true;
                // Runs 500 ms after a page is shown, in layout type 0 only, to refresh the title
                // and header from the latest item.
                case MSG_LOAD_DELAYED:
                    if (CommonInfo.layoutType == 0) {
                        updateTitle();
                        updateStockHeader();
                    }
                    return true;
                case MSG_UPDATE_LIST:
                    if (adapter != null) {
                        adapter.setData(tickData);
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                // Composite screens show the timeout text inline in the not-supported view; others
                // show a dialog.
                case MSG_TIMEOUT:
                    if (isComposite) {
                        ((TextView) notSupportView.findViewWithTag("Text")).setText(
                                layoutProperties.getProperty(
                                        "WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
                        notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
                        notSupportView.findViewWithTag("Text").setVisibility(View.VISIBLE);
                    } else {
                        DialogHelper.createMessageDialog(
                                activity,
                                layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"),
                                null).show();
                    }
                    return true;
                case MSG_UPDATE_HEADER:
                    updateStockHeader();
                    return true;
                // Only when the bundle's page setting differs from StockAppUtils.getFrameSize: the
                // whole view is hidden for a touch-down report and shown again for any other
                // value.
                case MSG_TOUCH:
                    if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                case MSG_CREATE_ADAPTER:
                    // The adapter wraps whatever tickData holds now; a null or empty value simply
                    // gives no rows until the next update.
                    adapter = new TickDataAdapter(tickData);
                    listView.setAdapter(adapter);
                    return true;
                default:
                    return false;
            }
            return true;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // In layout type 0, a composite screen that is not a new stock detail forwards request
        // code 105 to its parent's onActivityResult on every resume.
        if (CommonInfo.layoutType == 0 && isComposite == true && isNewStockDetail != true) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match those read back in onCreate. "PageCount" holds pageIndex and
        // "PageTotal" holds totalCount.
        outState.putInt("ListviewPosition", listPosition);
        outState.putInt("ListviewY", listScrollY);
        outState.putInt("TransactionState", transactionState);
        outState.putInt("PageCount", pageIndex);
        outState.putInt("PageTotal", totalCount);
        outState.putParcelable("TransactionData", tickData);
        outState.putBoolean("Flag", showFlag);
        outState.putInt("FirstIndex", firstIndex);
        outState.putInt("LastIndex", lastIndex);
        outState.putInt("ListCount", listCount);
        outState.putBoolean("isScrollTo", isScrollTo);
        outState.putInt("scrollYPos", scrollYPos);
        outState.putInt("scrollYTop", scrollYTop);
        outState.putInt("scrollXPos", scrollXPos);

        // Orientation and compact limit are only saved, and restored, for layout type 0.
        if (CommonInfo.layoutType == 0) {
            outState.putBoolean("LandscapeMode", landscapeMode);
            outState.putInt("LimitCount", limitCount);
        }
        // Composite screens restore their item from composite data, so only non-composite screens
        // save it as strings.
        if (!isComposite) {
            outState.putString("stkItemString", stkItem.getSimpleString());
            outState.putInt("ItemPosition", itemPosition);
            outState.putString("ItemSetString", STKItem.getSimpleListString(itemSet));
        }
    }

    @Override
    public void showLoading() {
        // Layout type 0 sets the bottom menu for the orientation, rebuilds the bar in normal mode,
        // hides the bar and header in compact mode and rebinds the header row. Exceptions from
        // setupFirstView are only logged. The reload is posted in every layout type.
        if (CommonInfo.layoutType == 0) {
            if (landscapeMode) {
                functionHost.setBottomMenuVisible(false);
            } else {
                functionHost.setBottomMenuVisible(true);
            }
            if (stkItem != null && limitCount == 0) {
                buildInfoBar();
            }
            if (limitCount > 0) {
                stockInfoLayout = (LinearLayout) rootView
                        .findViewById(R.id.view_stock_info);
                stockInfoLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_firstview).setVisibility(
                        View.GONE);
            } else {
                updateTitle();
                clearStockHeader();
                updateStockHeader();
            }
            if (stkItem != null) {
                try {
                    setupFirstView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        handler.sendEmptyMessage(MSG_RELOAD);
    }

    @Override
    public void hideLoading() {
        // Drops every pending message and returns paging to a fresh start, re-reading ListCount
        // from config so an earlier limitCount swap is undone.
        handler.removeCallbacksAndMessages(null);

        listPosition = 0;
        listScrollY = 0;

        tickData = new TickData();

        firstIndex = -1;
        lastIndex = -1;

        listCount = Integer.parseInt(AppConfigHelper.getConfigProperties(activity).getProperty("ListCount"));
        pageIndex = 0;
        totalCount = 0;
    }

    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle data, Bundle touchBundle) {

        // Composite children only record the new window status; others also post it as MSG_NOOP.
        // Touch events are forwarded with their bundle for the handler's MSG_TOUCH case.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            if (isCompositeChild) {
                windowStatus = data.getInt("AFTER_STATUS");
            } else {
                Message msg = new Message();
                msg.what = MSG_NOOP;
                msg.arg1 = data.getInt("BEFORE_STATUS");
                msg.arg2 = data.getInt("AFTER_STATUS");
                windowStatus = msg.arg2;
                handler.sendMessage(msg);
            }

        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = MSG_TOUCH;
            msg.setData(touchBundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void showPair(STKItem stkItem, STKItem s1Item) {
        this.stkItem = stkItem;

        // The header is refreshed through the handler only in layout type 0 outside compact mode.
        if (CommonInfo.layoutType == 0 && limitCount == 0) {
            handler.sendEmptyMessage(MSG_UPDATE_HEADER);
        }

        // Pushed ticks are merged only in composite mode, when not in the paged today state, and
        // when the item carries ticks. Rows are copied into a new list and handed to mergeTicks on
        // the UI thread.
        if (tickData.rows != null && transactionState != STATE_ACTIVE && isComposite && stkItem != null
                && stkItem.tick != null && stkItem.tick.size() > 0) {
            final ArrayList<String[]> rows = new ArrayList<String[]>();
            for (int i = 0; i < stkItem.tick.size(); i++) {
                try {
                    String[] elements = stkItem.tick.get(i);
                    rows.add(elements);
                } catch (Exception ex) {
                }
            }

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mergeTicks(rows);
                }
            });
        }
    }

    @Override
    public void showItem(STKItem stkItem) {
        // Only stores the item; no redraw or query follows.
        this.stkItem = stkItem;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutProperties = AppConfigHelper.getMessageProperties(activity);
        stringProperties = AppConfigHelper.getConfigProperties(activity);

        isScrollTo = false;
        scrollYPos = 0;
        scrollYTop = 0;
        scrollXPos = 0;

        // limitCount is taken from config only when it is positive, so compact mode depends on a
        // "LimitCount" entry above zero.
        if (configBundle.getInt("LimitCount") > 0) {
            limitCount = configBundle.getInt("LimitCount");
        }
        isToday = configBundle.getBoolean("TODAY");

        // Fresh start: paging begins unset with firstIndex -1 and the configured page size. The
        // item and item set come from composite data or from the config bundle.
        if (savedInstanceState == null) {
            tickData = new TickData();
            firstIndex = -1;
            lastIndex = -1;
            listCount = Integer.parseInt(stringProperties.getProperty("ListCount"));
            pageIndex = 0;
            totalCount = 0;

            if (isComposite) {
                stkItem = (STKItem) StockAppUtils.getCompositeData(
                        compositeKey).getParcelable(
                        PrefKeys.COMPOSITE_ITEM_DATA);
                itemSet = StockAppUtils.getCompositeData(
                        compositeKey).getParcelableArrayList(
                        PrefKeys.COMPOSITE_ITEM_LIST);
                itemPosition = StockAppUtils.getCompositeData(
                        compositeKey).getInt(
                        PrefKeys.COMPOSITE_ITEM_POSITION);
            } else {
                stkItem = configBundle.getParcelable("stkItem");
                itemSet = configBundle.getParcelableArrayList("ItemSet");
                itemPosition = configBundle.getInt("ItemPosition");
            }
        } else {
            if (isComposite) {
                stkItem = (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(
                        PrefKeys.COMPOSITE_ITEM_DATA);
                itemSet = StockAppUtils.getCompositeData(compositeKey).getParcelableArrayList(
                        PrefKeys.COMPOSITE_ITEM_LIST);
                itemPosition = StockAppUtils.getCompositeData(compositeKey).getInt(
                        PrefKeys.COMPOSITE_ITEM_POSITION);

            } else {
                stkItem = STKItem.simpleStringToSTKItem(savedInstanceState
                        .getString("stkItemString"));
                itemSet = STKItem.simpleStringToSTKItemList(savedInstanceState
                        .getString("ItemSetString"));
                itemPosition = savedInstanceState.getInt("ItemPosition");
            }
            listPosition = savedInstanceState.getInt("ListviewPosition", 0);
            listScrollY = savedInstanceState.getInt("ListviewY", 0);
            transactionState = savedInstanceState.getInt("TransactionState", 0);
            pageIndex = savedInstanceState.getInt("PageCount", 1);
            totalCount = savedInstanceState.getInt("PageTotal", 0);
            tickData = savedInstanceState.getParcelable("TransactionData");
            showFlag = isComposite || savedInstanceState.getBoolean("Flag");
            firstIndex = savedInstanceState.getInt("FirstIndex");
            lastIndex = savedInstanceState.getInt("LastIndex");
            listCount = savedInstanceState.getInt("ListCount");

            if (CommonInfo.layoutType == 0) {
                landscapeMode = savedInstanceState.getBoolean("LandscapeMode");
                limitCount = savedInstanceState.getInt("LimitCount");
            }
            isScrollTo = savedInstanceState.getBoolean("isScrollTo");
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            scrollYTop = savedInstanceState.getInt("scrollYTop");
            scrollXPos = savedInstanceState.getInt("scrollXPos");
        }
        viewCreated2 = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Composite screens in layout type 2 register for window changes, and top-level ones also
        // for touches; onDestroyView unregisters them. The item is re-read from composite data so
        // the view reflects the latest selection.
        super.onCreateView(inflater, container, savedInstanceState);

        if (isComposite) {
            if (CommonInfo.layoutType == 2) {
                windowStatus = getSavedMode();
                SettingsStore.helper.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
                if (!isCompositeChild) {
                    SettingsStore.helper.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
                }
            }
            stkItem = (STKItem) StockAppUtils.getCompositeData(compositeKey).getParcelable(
                    PrefKeys.COMPOSITE_ITEM_DATA);
        }

        // Column keys must be chosen before the layout is built, because setupTitleRow at the end
        // of this method reads them.
        if (stkItem != null && stkItem.marketType != null && stkItem.type != null && stkItem.type.equals("ZZ")
                && (stkItem.marketType.equals("01") || stkItem.marketType.equals("02"))) {
            loadColumnOrder(true);
        } else {
            loadColumnOrder(false);
        }

        isSmallScreen = DisplayUtil.getScreenHeight(activity) < 1334.0F;
        rootView =  inflater.inflate(R.layout.fragment_transaction_detail_old, container, false);
        rootView.setBackgroundColor(Color.BLACK);
        progressView = (RelativeLayout)
                rootView.findViewWithTag("ProgressBar");

        notSupportView = (RelativeLayout)
                rootView.findViewWithTag("ViewNotSupport");
        notSupportView.setBackgroundColor(Color.BLACK);
        ((TextView) notSupportView.findViewWithTag("Text")).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 16));
        notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);

        // A top-level composite screen insets the progress view by scaled margins of 5 vertically
        // and 10 horizontally.
        if (isComposite && !isCompositeChild) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    progressView.getLayoutParams();
            layoutParams.topMargin = (int) DisplayUtil.scaleSize(activity, 5);
            layoutParams.bottomMargin = (int) DisplayUtil.scaleSize(activity, 5);
            layoutParams.leftMargin = (int) DisplayUtil.scaleSize(activity, 10);
            layoutParams.rightMargin = (int) DisplayUtil.scaleSize(activity, 10);
            progressView.setLayoutParams(layoutParams);
        }
        bottomView = rootView.findViewWithTag("ViewBottom");
        if (!isToday) {
            bottomView.setVisibility(View.GONE);
        }
        // The today view resets paging, marks the state active and wires the bottom bar. Progress
        // shows at once unless this is layout type 0 and not a new stock detail.
        if (bottomView != null && isToday) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    bottomView.getLayoutParams();
            layoutParams.height = (int) DisplayUtil.scaleSize(activity, 35);
            bottomView.setLayoutParams(layoutParams);
            pageIndex = 0;
            totalCount = 0;
            firstIndex = -1;
            lastIndex = -1;
            listPosition = 0;
            listScrollY = 0;
            if (CommonInfo.layoutType == 0 && isNewStockDetail != true) {
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
            transactionState = STATE_ACTIVE;
            pageBarView = rootView.findViewWithTag("ViewPage");
            pageBarView.setVisibility(View.VISIBLE);
            pageUpButton = (Button) bottomView.findViewWithTag("BtnPageUp");
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)
                    pageUpButton.getLayoutParams();
            layoutParams1.width = (int) DisplayUtil.scaleSize(activity, 50);
            pageUpButton.setLayoutParams(layoutParams1);
            pageUpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Page up moves back one page by adding listCount, for example 149 → 249, then
                    // posts MSG_RELOAD, which also rebuilds columns and the title row.
                    listPosition = 0;
                    listScrollY = 0;
                    firstIndex = firstIndex + listCount;
                    progressView.setVisibility(View.VISIBLE);
                    pageIndex--;
                    updatePageControls();
                    handler.sendEmptyMessage(MSG_RELOAD);

                }
            });

            pageDownButton = (Button) bottomView.findViewWithTag("BtnPageDown");
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)
                    pageDownButton.getLayoutParams();
            layoutParams2.width = (int) DisplayUtil.scaleSize(activity, 50);
            pageDownButton.setLayoutParams(layoutParams2);
            pageDownButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Page down continues from the server's lastIndex, falling back to listCount -
                    // 1 when that is 0.
                    listPosition = 0;
                    listScrollY = 0;
                    if (lastIndex == 0) {
                        firstIndex = listCount - 1;
                    } else
                        firstIndex = lastIndex;
                    progressView.setVisibility(View.VISIBLE);
                    pageIndex++;
                    updatePageControls();
                    handler.sendEmptyMessage(MSG_RELOAD);

                }
            });
            pageCountView = (TextView) bottomView.findViewWithTag("TextPageCount");
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams)
                    pageCountView.getLayoutParams();
            layoutParams3.width = (int) DisplayUtil.scaleSize(activity, 50);
            pageCountView.setLayoutParams(layoutParams3);
            pageCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 16));
            // transactionState was just set to STATE_ACTIVE above, so the bar is made visible
            // here.
            pageBarView.setVisibility(transactionState == STATE_ACTIVE ? View.VISIBLE : View.INVISIBLE);
            updatePageControls();
        }
        // Layout type 0 stretches the not-supported view over the screen outside compact mode and
        // reads landscape from the requested orientation. It hides the bottom bar, since paging
        // goes through the page dialog there, and builds the info bar and header row.
        if (CommonInfo.layoutType == 0) {
            if (limitCount == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        notSupportView.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                notSupportView.setLayoutParams(layoutParams);
                notSupportView.bringToFront();
            }

            landscapeMode = getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            stockInfoLayout = (LinearLayout) rootView
                    .findViewById(R.id.view_stock_info);
            stockInfoLayout.setVisibility(View.VISIBLE);

            if (bottomView != null && isToday) {
                pageBarView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }

            buildInfoBar();
            setupFirstView();
            updateTitle();
        }
        // Compact mode hides the info bar and header row in every layout type.
        if (limitCount > 0) {
            stockInfoLayout = (LinearLayout) rootView.findViewById(R.id.view_stock_info);
            stockInfoLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_firstview).setVisibility(View.GONE);
        }
        setupTitleRow();
        // The bottom bar is shown only when isToday and not in layout type 0.
        if (!isToday || CommonInfo.layoutType == 0) {

        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated2 = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Composite screens in layout type 2 drop their observer registrations, including
        // STOCK_PUSH; all others call unregisterDataListener. The list's listeners and adapter are
        // then detached.
        if (isComposite == true && CommonInfo.layoutType == 2) {
            SettingsStore.helper.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            SettingsStore.helper.unregister(this, EnumSet.ObserverType.STOCK_PUSH);
            if (!isCompositeChild) {
                SettingsStore.helper.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        } else
            unregisterDataListener();
        rootView.setOnTouchListener(null);
        listView.setOnTouchListener(null);
        listView.setAdapter(null);
        listView.setOnScrollListener(null);

    }

    /**
     * Adapter over a TickData page. setData only swaps the reference, so callers follow it with
     * notifyDataSetChanged.
     */
    public class TickDataAdapter extends BaseAdapter {

        TickData data;

        public TickDataAdapter(TickData data) {
            this.data = data;
        }

        public void setData(TickData data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Row count rules, in order: no data gives 0; compact mode with more rows than
            // limitCount gives limitCount; more rows than listCount gives listCount; compact mode
            // with no rows gives 3 placeholders. For example, limit 5 with 8 rows gives 5, and
            // limit 5 with 0 rows gives 3.
            if (data == null || data.rows == null) {
                if (limitCount > 0) {
                    showEmptyRow = true;
                }
                return 0;
            } else if (limitCount > 0 && data.rows.size() > limitCount) {
                showEmptyRow = false;
                return limitCount;
            } else if (data.rows.size() > listCount) {
                return listCount;
            } else {
                int cout = data.rows.size();
                if (limitCount > 0 && cout == 0) {
                    showEmptyRow = true;
                    return 3;
                }
                showEmptyRow = false;
                return cout;
            }
        }

        @Override
        public Object getItem(int position) {

            // In compact mode with placeholders, every position returns a row of "--" strings
            // sized to the column keys.
            if (limitCount > 0 && showEmptyRow) {
                TickData rowData = new TickData();
                placeholderRow = new String[columnKeys.length];
                for (int i = 0; i < placeholderRow.length; i++) {
                    placeholderRow[i] = "--";
                }
                rowData.rows.add(0, placeholderRow);
                return rowData.rows.get(0);
            }
            return data.rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Row views are inflated once and then recycled. A new view is 30 scaled units high,
            // or a fifth of the list height in compact mode, and its right_data gets the scroller
            // current at that moment.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.item_transaction_detail_classic, parent, false);
                if (limitCount == 0) {
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.scaleSize(
                            activity, 30)));
                } else {
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, listView.getHeight() / 5));
                }

                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).setScroller(scroller);
                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).setIsTitle(false);

            }
            String[] rowsData = (String[]) getItem(position);
            FinanceTickView first = (FinanceTickView) view.findViewById(R.id.first_tick_column);
            first.setColumnKey(columnKeys[0]);
            first.setIsTWIndexPoint(twIndexPoint);
            first.setTickData(rowsData);
            first.setSTKItem(stkItem);
            first.setTextSize(DisplayUtil.scaleSize(activity, 16));
            first.setDateTextSize(DisplayUtil.scaleSize(activity, 16));
            first.setGravity(Gravity.RIGHT);
            first.bringToFront();

            if (showEmptyRow) {
                first.setLastVolume(0L);
            } else {
                // Each row also receives the volume of the next, older row (field 4). The last row
                // of a page that fits within listCount has no next row and gets 0.
                if (data.rows.size() <= listCount && position == data.rows.size() - 1) {
                    first.setLastVolume(0L);
                } else {
                    // BigDecimal turns exponent forms into plain digits, for example "1.2E3" to
                    // "1200". A fractional value such as "12.5" fails parsing and is cut at the
                    // dot to 12.
                    String volume = new BigDecimal(data.rows.get(position + 1)[4])
                            .toPlainString();
                    try {
                        first.setLastVolume(Long.parseLong(volume));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        first.setLastVolume(Long.parseLong(volume.substring(0,
                                volume.indexOf("."))));
                    }
                }
            }

            int cellWidth = 0;

            if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                cellWidth = (int) DisplayUtil.getScreenWidth(activity) / 4;
            } else {
                cellWidth = (int) DisplayUtil.getScreenWidth(activity) / 6;
            }

            first.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, LayoutParams.MATCH_PARENT));
            FinanceTickView second = (FinanceTickView) view.findViewById(R.id.tick_column);
            // Passes every key except the first: Arrays.toString gives "[A, B, C]", the text after
            // the first ", " and before "]" is "B, C", and splitting that gives B and C.
            second.setColumnKey(Arrays.toString(columnKeys).split(", ", 2)[1].split("]")[0].split(", "));
            second.setIsTWIndexPoint(twIndexPoint);
            second.setTickData(rowsData);
            second.setSTKItem(stkItem);
            second.setTextSize(DisplayUtil.scaleSize(activity, 16));
            second.setDateTextSize(DisplayUtil.scaleSize(activity, 16));
            second.setGravity(Gravity.RIGHT);

            if (showEmptyRow) {
                second.setLastVolume(0L);
            } else {
                if (data.rows.size() <= listCount && position == data.rows.size() - 1) {
                    second.setLastVolume(0L);
                } else {
                    String volume = new BigDecimal(data.rows.get(position + 1)[4])
                            .toPlainString();
                    try {
                        second.setLastVolume(Long.parseLong(volume));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        second.setLastVolume(Long.parseLong(volume.substring(0,
                                volume.indexOf("."))));
                    }
                }
            }

            // The scrolled area is cell width × (columns − 1) wide; 8 columns at 270 px gives 1890
            // px.
            int totalCells = columnKeys.length - 1;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).getLayoutParams();
            int newWidth = cellWidth * totalCells;
            layoutParams.width = newWidth;

            LinearLayout.LayoutParams secondLayoutParams = (LinearLayout.LayoutParams)
                    second.getLayoutParams();
            secondLayoutParams.width = newWidth;

            first.invalidate();
            second.invalidate();
            // New rows adopt the remembered offset; when it is 0 they take the scroller's current
            // X so they match any fling in progress.
            if (scrollXPos != 0) {
                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).scrollTo(scrollXPos, 0);
            } else {
                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).scrollTo(scroller.getCurrX(), 0);
            }

            view.setBackgroundColor(Color.BLACK);
            return view;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        int orientation = activity.getRequestedOrientation();

        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            functionHost.setBottomMenuVisible(false);
            landscapeMode = true;
        } else {
            functionHost.setBottomMenuVisible(true);
            landscapeMode = false;
        }
        if (CommonInfo.layoutType == 0) {
            buildInfoBar();
            setupFirstView();
        }
        setupTitleRow();
    }

}
