/*
 * Shows a real-time price chart for one stock item and keeps it current. Requests go out through
 * PublishTelegram with telegramCallback, and each reply is posted to handler tagged with
 * requestType, so the value of that shared field when the reply arrives picks the branch that
 * parses it: 0 for a quote, 1 for a full chart load, 3 for a dot-chart push update, plus 2, which
 * showPair posts for range charts. Dot-chart items (StockChartView) are kept fresh by a background
 * polling thread started after each full load; other items use ProductDiagramView. rebuildLayout
 * rebuilds the view tree from stockItem, errorMessage and whichever chart exists, adding prev/next
 * buttons and the info overlay only in landscape.
 */
package app.alert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.FinanceAnalysisPage;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;

import app.events.SettingsStore;
import app.finance.QuoteParser;
import app.finance.StockBatch;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs.PrefKeys;
import app.telegram.QueryBuilder;

import java.util.ArrayList;
import java.util.Properties;

public class RtDiagramFragment extends BaseStockFragment implements PageChangeListener {
    /**
     * Message texts looked up by key for hints and errors; loaded in onCreate.
     */
    protected Properties stringTable;
    /**
     * True while laid out for landscape; set in onCreateView and onConfigurationChanged, and it
     * decides whether rebuildLayout adds the nav buttons and the info overlay.
     */
    private boolean landscapeMode;

    /**
     * Set on each type-0 reply: true only when stockService.isActiveBack() holds, the item's type
     * isn't "ZZ" and its marketType is neither "03" nor "04"; rebuildLayout then wraps the
     * landscape range chart in chartFrame with an info button.
     */
    private boolean showInfoButton;
    /**
     * Becomes true once onResume or onRefresh sees a non-null marketType and is not reset in this
     * class; while it is false, rebuildLayout shows a message instead of a chart.
     */
    private boolean hasMarketType;
    /**
     * Raised by showPair in dot-chart mode and consumed by the push thread, which turns it into
     * one incremental request.
     */
    private volatile boolean pushPending;
    /**
     * True from the moment the push thread sends a request until a type-1 or type-3 reply clears
     * it, so the thread keeps at most one push request outstanding.
     */
    private volatile boolean requestInFlight;
    /**
     * Wall-clock time of the last push request; the thread waits until more than pushIntervalMs
     * has passed since it.
     */
    private volatile long lastPushTime;
    /**
     * Push throttle and loop sleep in milliseconds; onRefresh sets it from the
     * RTDiagram_Push_Delay_Time setting, given in seconds, so "3" gives 3000.
     */
    private int pushIntervalMs;
    /**
     * The current polling thread; a thread keeps looping only while it is still the one stored
     * here, so replacing or nulling it retires the old one on its next pass.
     */
    private volatile Thread pushThread;
    private volatile boolean pushRunning;
    /**
     * When set, onCreate forces portrait and the next onConfigurationChanged consumes the flag
     * instead of passing the new orientation to the chart.
     */
    private boolean restoreOrientation;
    /**
     * Whether stockItem counts as an overseas item, written by showItem through setOverseas.
     */
    private boolean overseas;
    /**
     * Chooses StockChartView (true) or ProductDiagramView; true for marketType "05", "10", "11",
     * "12" or "13" or a code matching STKItem.OSF_CODE, recomputed in onResume, onRefresh and
     * showItem.
     */
    private boolean usesDotChart;
    /**
     * Read from the "isStockMainCome" config entry only on a fresh onCreate; when true and the
     * exchange is connected, onResume starts a full chart load.
     */
    private boolean fromStockMain;
    /**
     * Reused builders for the range-chart query's two time bounds, emptied and refilled on each
     * requestData call that takes that path.
     */
    private StringBuffer startTimeBuffer = new StringBuffer();
    private StringBuffer endTimeBuffer = new StringBuffer();
    /**
     * Tags the next reply from telegramCallback; the handler branches on the value current when
     * the reply arrives, so it has to be set before the matching request is sent.
     */
    private volatile int requestType = -1;


    // start data
    private STKItem stockItem;
    /**
     * Sibling items for paging; its size decides whether the landscape prev/next buttons show, and
     * it is saved and restored with the instance state.
     */
    private ArrayList<STKItem> itemList;
    /**
     * Position of stockItem within itemList, carried through the instance state.
     */
    private int itemPosition;
    /**
     * Set true after a successful full chart load and reset in onCreate.
     */
    private boolean dataLoaded = false;
    // end data

    // start data group
    private View rootView;
    /**
     * The rt_layout container, looked up again on each rebuildLayout after its old children are
     * removed.
     */
    private LinearLayout chartContainer;
    /**
     * Stacks the range chart under the info-button overlay when showInfoButton is true; kept and
     * emptied between rebuilds, dropped in onDetach.
     */
    private FrameLayout chartFrame;
    /**
     * Built on the first successful type-1 reply in dot-chart mode and updated in place
     * afterwards; once it is nulled by onClear or onCreate, the next reply builds a fresh one.
     */
    private StockChartView dotChart;
    /**
     * Built on the first successful type-1 reply in range mode; nulled by onRefresh, onClear and
     * onCreate so the next reply builds a fresh view.
     */
    private ProductDiagramView rangeChart;
    /**
     * When non-null, shown in red in place of the chart; set from failed replies or item errors
     * and cleared by onRefresh, onClear and onCreate.
     */
    private String errorMessage;

    private Button prevButton; // 上一頁按鈕
    private Button nextButton; // 下一頁按鈕
    // end data group

    private static DataCallback sNavigator;

    /**
     * Static, so once one instance shows the pause alert, no instance shows it again until
     * something sets this true.
     */
    public static boolean pauseAlertShown = true; // 暫停交易提示：是否提示

    /**
     * Stores one navigator for every instance; the prev/next buttons call it and do nothing while
     * it is null.
     */
    public static void setNavigator(DataCallback navigator) {
        sNavigator = navigator;
    }


    // start event group
    // 用來接收電文事件
    private Listener telegramCallback = new Listener() {
        // 用來接收電文回應訊息
        @Override
        public void onMessage(TelegramResponse obj) {
            // Copies requestType into what when the reply arrives and hands the response to
            // handler, so parsing and view changes run on the handler's thread rather than the
            // network callback's.
            Message message;
            message = handler.obtainMessage();
            message.what = requestType;
            message.obj = obj;
            handler.sendMessage(message);
        }

        // Disconnects are ignored here; no message is posted.
        @Override
        public void onDisconnect() {
        }
    };

    // 用來接收 telegramCallback 事件處理時所發出來的訊息
    private Handler handler = new Handler() {
        // Bound to the looper of the thread that constructs the fragment; msg.what picks the
        // branch.
        @Override
        public void handleMessage(Message msg) {
            // For the type-2 message from showPair, obj is null, so result is null; that branch
            // never reads it.
            TelegramResponse result = (TelegramResponse) msg.obj;
            if (msg.what == 0) { // 0就是報價（簡單查詢）
                // 過濾內部錯誤及伺服器錯誤
                if (!result.isSuccess()) {
                    // 錯誤訊息為伺服器回覆
                    errorMessage = result.message;
                    functionHost.dismissProgressDialog();
                    rebuildLayout();
                    return;
                }

                // 解析電文
                StockBatch queryData = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                        AppConfigHelper.copyAll(result.rawData));

                // Only the first returned item is used; on success the chain goes on by switching
                // to requestType 1 and sending the chart request, leaving the progress dialog up
                // until that reply.
                if (queryData.items != null && queryData.items.size() > 0) {
                    stockItem = queryData.items.get(0);
                    showInfoButton = PluginRegistry.stockService.isActiveBack() &&
                            stockItem != null && stockItem.type != null && !stockItem.type.equals("ZZ") &&
                            stockItem.marketType != null &&
                            !stockItem.marketType.equals("03") && !stockItem.marketType.equals("04");
                    if (stockItem.error == null) {

                        // Set before the send so the reply lands in the full-load branch; false
                        // asks for incremental dot data only when a dot chart already exists.
                        requestType = 1;
                        requestData(false);

                    } else { // 錯誤訊息為 Server 所回傳
                        errorMessage = stockItem.error;
                        functionHost.dismissProgressDialog();
                        rebuildLayout();
                    }

                } else {
                    // 無股票資料
                    errorMessage = stringTable.getProperty("SERVER_NO_RETURN_ANY_STOCK_DATA");
                    functionHost.dismissProgressDialog();
                    rebuildLayout();
                }

            } else if (1 == msg.what) {
                functionHost.dismissProgressDialog();
                // A full load supersedes any outstanding push request.
                requestInFlight = false;
                // 過濾內部錯誤及伺服器錯誤
                if (!result.isSuccess()) {
                    // 錯誤訊息為伺服器回覆
                    errorMessage = result.message;
                    rebuildLayout();
                    return;
                }
                // Any exception while parsing or building the chart ends in the GET_DATA_ERROR
                // message being shown.
                try {
                    if (usesDotChart) {
                        FinanceAnalysisPage dotData = QuoteParser.parseStockDetail(stockItem, result.rawData);
                        Bundle range_param = new Bundle();
                        range_param.putString("CODE", stockItem.code);
                        range_param.putString("MARKET_TYPE", stockItem.marketType);
                        range_param.putString("TYPE", stockItem.type);

                        // The configured dot count for this code, market type and type is the
                        // first entry of the returned array.
                        String[] time = StockAppUtils.getRtDiagramRange(activity, range_param, "RTDiagram_Dot_Count");
                        dotData.dotCount = time[0];

                        if (dotChart == null) {
                            dotChart = new StockChartView(activity, RtDiagramFragment.this);
                            dotChart.setData(stockItem, dotData);
                        } else {
                            dotChart.updateData(dotData);
                        }
                    } else {
                        DiagramData diagramdata = QuoteParser.parseDiagram(stockItem.code, "1", result.rawData);

                        Bundle range_param = new Bundle();
                        range_param.putString("CODE", stockItem.code);
                        range_param.putString("MARKET_TYPE", stockItem.marketType);
                        range_param.putString("TYPE", stockItem.type);

                        // The RTDiagram_Range array is stored whole in diagramdata.colors.
                        String[] time = StockAppUtils.getRtDiagramRange(activity, range_param, "RTDiagram_Range");

                        diagramdata.colors = time;

                        if (rangeChart == null) {
                            rangeChart = new ProductDiagramView(activity, RtDiagramFragment.this);
                            rangeChart.setData(stockItem, diagramdata);
                        } else {
                            // An existing range chart is given the newly parsed diagramdata.
                            rangeChart.setData(stockItem, diagramdata);
                        }

                    }
                    // The layout is rebuilt only after the chart exists, so rebuildLayout has a
                    // view to add.
                    rebuildLayout();
                    dataLoaded = true;
                    if (usesDotChart) {
                        // A new thread is created on every type-1 reply in dot-chart mode; the
                        // one it replaces stops at its next pass.
                        pushThread = null;
                        // The loop sends a request only when none is in flight, a push is pending
                        // and more than pushIntervalMs has passed since the last send; e.g. with
                        // 3000 ms and the last send at time t, a push flagged at t+1000 goes out
                        // on the first pass after t+3000. Each pass then sleeps pushIntervalMs.
                        pushThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Loop exits once pushRunning turns false (o2 clears it) or a
                                // newer thread has replaced this one.
                                while ((true == pushRunning) && (Thread.currentThread() == pushThread)) {
                                    if ((false == requestInFlight) && (true == pushPending)
                                            && (System.currentTimeMillis() - lastPushTime > pushIntervalMs)) {
                                        // Flags are set before sending so no second request goes
                                        // out until a reply clears requestInFlight;
                                        // requestData(false) runs on this background thread and,
                                        // with a chart present, asks only for ticks from
                                        // getNextIDX onward.
                                        requestInFlight = true;
                                        pushPending = false;
                                        requestType = 3;
                                        lastPushTime = System.currentTimeMillis();

                                        requestData(false);
                                    }

                                    try {
                                        Thread.sleep(pushIntervalMs);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // pushRunning is set after the thread is created but before it starts, so
                        // the loop condition holds on its first check.
                        pushRunning = true;
                        pushThread.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 封包持有資料有錯誤
                    errorMessage = stringTable.getProperty("GET_DATA_ERROR");
                    rebuildLayout();
                }

            } else if (2 == msg.what) {
                // Range-chart push: refreshes the title from the updated stockItem, found by the
                // 90001 id rebuildLayout gives it, then adds one point; skipped while no layout
                // exists.
                if (chartContainer != null) {
                    LinearLayout titleLayout = (LinearLayout) chartContainer.findViewById(90001);

                    // 更新標題
                    titleLayout.removeAllViews();
                    buildTitleBar(titleLayout);

                    // 更新走勢圖
                    if (rangeChart != null) {
                        rangeChart.addPoint();
                    }
                }
            } else if (3 == msg.what) {
                // Failed or empty replies leave the chart as it is.
                if ((result.isSuccess())
                        && ((result.rawData != null) && (result.rawData.length > 0))) {
                    FinanceAnalysisPage dotData = QuoteParser.parseStockDetail(stockItem, result.rawData);
                    // A full reload replaces the incremental merge once getTotalTickCount() is no
                    // more than the ticks held plus the new ones: with a total of 300, 280 held
                    // and 25 new, 300 <= 305, so requestType becomes 1 and requestData(true)
                    // fetches from index 0; with 10 new, 290 is below 300 and updateData merges
                    // them.
                    if ((true == pushRunning)
                            && (dotChart != null)
                            && (dotChart.getTotalTickCount() <= (dotChart.getData().tickCount + dotData.tickCount))) {
                        requestType = 1;
                        requestData(true);
                    } else {
                        if (dotChart == null) {
                            // 封包持有資料有錯誤
                            errorMessage = stringTable.getProperty("GET_DATA_ERROR");
                            rebuildLayout();
                        } else {
                            // Same title refresh as the type-2 branch, before the new ticks are
                            // merged.
                            LinearLayout titleLayout = (LinearLayout) chartContainer.findViewById(90001);

                            // 更新標題
                            titleLayout.removeAllViews();
                            buildTitleBar(titleLayout);

                            // 更新走勢圖
                            dotChart.updateData(dotData);
                        }
                    }
                } else {

                    if (result.message != null) {
                        String errorMessage = result.message;
                        errorMessage.equals("");
                    }
                }
                // Cleared after every type-3 reply, success or not, so the push thread may send
                // the next one.
                requestInFlight = false;
            }
        }
    };
    // end event group

    // start private method
    // 表格內容改變
    private void rebuildLayout() {
        // Needs rootView and a non-null stockItem; old children are removed first so each call
        // leaves a single title row and one chart or message.
        if (chartContainer != null) {
            chartContainer.removeAllViews(); //rebuild
        }
        chartContainer = (LinearLayout) rootView.findViewById(ViewIds.rt_layout);

        // chartFrame is created once and emptied on later calls so the range chart can be added to
        // it again.
        if (true == showInfoButton) {
            if (chartFrame == null) {
                chartFrame = new FrameLayout(activity);
                chartFrame.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                chartFrame.removeAllViews();
            }
        }

        // init title layout
        LinearLayout titleLayout = new LinearLayout(activity);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The fixed id 90001 is how the type-2 and type-3 branches find this row later to refresh
        // the title without a full rebuild.
        titleLayout.setId(90001);
        titleLayout.setTag("titleLayout");
        buildTitleBar(titleLayout);

        chartContainer.addView(titleLayout);


        // In portrait the host progress can be cancelled; the landscape paths in onCreateView and
        // onConfigurationChanged make it non-cancelable.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            functionHost.setCancelable(true);
        // Every rebuild clears SettingsStore.dirty.
        if (SettingsStore.dirty)
            SettingsStore.dirty = false;

        // Weight 1 lets the chart or message take the height left below the title.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        //填滿分配版面大小
        if (null == chartContainer) return;
        if (true == landscapeMode) {
            // Delayed HK or US quotes get the FINANCE_LIST_DELAY_HINT banner above the chart.
            if (((true == STKItem.isHkItem(stockItem)) && (true == CommonInfo.isHkDelayed()))
                    || ((true == STKItem.isUSItem(stockItem)) && (true == CommonInfo.isUsDelayed()))) {
                View delay_msg = activity.getLayoutInflater().inflate(LayoutRes.finance_list_delay_msg, null);
                TextView delay_text_msg = (TextView) delay_msg.findViewById(ViewIds.delay_text_msg);
                delay_text_msg.setText(stringTable.getProperty("FINANCE_LIST_DELAY_HINT"));
                chartContainer.addView(delay_msg);
            }

            // A message replaces the chart when there is an error, the item has no market type, or
            // hasMarketType is still false; NO_SUPPORT_PRODUCT_FUNCTION is chosen only when a
            // market type exists, dot-chart mode applies and hasMarketType is false, otherwise
            // errorMessage is shown.
            if ((null != errorMessage) || (null == stockItem.marketType) || (false == hasMarketType)) {
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.weight = 1;
                layoutParams1.gravity = Gravity.CENTER;
                if ((null != stockItem.marketType) && (true == usesDotChart) && (false == hasMarketType)) {
                    chartContainer.addView(DisplayUtil.createTextView(activity,
                                    stringTable.getProperty("NO_SUPPORT_PRODUCT_FUNCTION"),
                                    18, true, 2,
                                    Color.RED, false, -999,
                                    Gravity.CENTER), layoutParams1);
                } else {
                    chartContainer.addView(DisplayUtil.createTextView(activity,
                            errorMessage,
                            18, true, 2,
                            Color.RED, false, -999, Gravity.CENTER), layoutParams);
                }

            } else {
                // If the chart for the current mode doesn't exist yet, the layout stops at the
                // title row; the next type-1 reply rebuilds it.
                if (usesDotChart) {
                    if (dotChart == null) {
                        return;
                    }
                    chartContainer.addView(dotChart, layoutParams);
                } else {
                    if (rangeChart == null) {
                        return;
                    }
                    // With the info button, the range chart goes inside chartFrame beneath the
                    // overlay.
                    if (true == showInfoButton) {
                        chartFrame.addView(rangeChart);
                        addInfoButton(chartFrame);
                        chartContainer.addView(chartFrame, layoutParams);
                    } else {
                        chartContainer.addView(rangeChart, layoutParams);
                    }
                }
            }
        } else {
            // Portrait follows the same rules as landscape, using simple text views and never
            // adding the info overlay.
            if (((true == STKItem.isHkItem(stockItem)) && (true == CommonInfo.isHkDelayed()))
                    || ((true == STKItem.isUSItem(stockItem)) && (true == CommonInfo.isUsDelayed()))) {
                View delay_msg = activity.getLayoutInflater().inflate(LayoutRes.finance_list_delay_msg, null);
                TextView delay_text_msg = (TextView) delay_msg.findViewById(ViewIds.delay_text_msg);
                delay_text_msg.setText(stringTable.getProperty("FINANCE_LIST_DELAY_HINT"));
                chartContainer.addView(delay_msg);
            }

            if ((null != errorMessage) || (null == stockItem.marketType) || (false == hasMarketType)) {
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.weight = 1;
                layoutParams1.gravity = Gravity.CENTER;
                if ((null != stockItem.marketType) && (true == usesDotChart) && (false == hasMarketType)) {
                    chartContainer.addView(DisplayUtil.createSimpleTextView(activity,
                            stringTable.getProperty("NO_SUPPORT_PRODUCT_FUNCTION"),
                            18, Color.RED, -999, Gravity.CENTER), layoutParams1);
                } else {
                    // The error text fills the whole container.
                    layoutParams1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    chartContainer.addView(DisplayUtil.createSimpleTextView(activity,
                            errorMessage, 18, Color.RED, -999, Gravity.CENTER), layoutParams1);
                }
            } else {
                if (usesDotChart) {
                    chartContainer.addView(dotChart, layoutParams);
                } else {
                    chartContainer.addView(rangeChart, layoutParams);
                }
            }
        }
    }


    /**
     * Lays out the item name, its quote time and, in landscape, the paging buttons into the given
     * row, which it empties first.
     */
    private void buildTitleBar(LinearLayout titleLayout) {
        int maxNameWidth = (int) DisplayUtil.getScreenWidth(activity);

        if (titleLayout != null) {
            titleLayout.removeAllViews();
        }

        String timeString = "";
        // With a time such as "09:30:15", the name gets the screen width minus that text's width
        // at 18dp; if any of the three parts is missing, the time is empty and the name may use
        // the full width.
        if (stockItem.hour != null && stockItem.minute != null && stockItem.second != null) {
            timeString = stockItem.hour + ":" + stockItem.minute + ":" + stockItem.second;
            int tempTimeWidth = (int) DisplayUtil.measureTextWidth(timeString,
                    DisplayUtil.dpToPx(activity, 18));
            maxNameWidth = (int) DisplayUtil.getScreenWidth(activity) - tempTimeWidth;
        }
        int itemColor = StockColors.getItemColor(stockItem);

        // Overseas items and options show the name only, sized by calcFitTextSize; other items
        // show "name(code)" fitted by setAutoFitText.
        if (STKItem.isOverseasItem(stockItem) || STKItem.isTWOption(stockItem) || STKItem.isOSOption(stockItem)) {
            TextView title = new TextView(activity);
            title.setTextSize((int) DisplayUtil.calcFitTextSize(title, stockItem.name, maxNameWidth, 18f));
            title.setText(stockItem.name);
            title.setTextColor(itemColor);
            title.setGravity(Gravity.CENTER);
            titleLayout.addView(title);

        } else {
            TextView title = new TextView(activity);
            DisplayUtil.setAutoFitText(
                    title, stockItem.name + "(" + stockItem.code + ")",
                    maxNameWidth,
                    DisplayUtil.dpToPx(activity, 18),
                    itemColor);
            title.setGravity(Gravity.CENTER);
            titleLayout.addView(title);
        }

        LinearLayout.LayoutParams layoutParams;

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // The time sits right-aligned with weight 1, taking the space after the name.
        titleLayout.addView(DisplayUtil.createTextView(activity, timeString, 18, true, 2,
                Color.WHITE, false, -999, Gravity.RIGHT), layoutParams);

        // Buttons are squares of one fifteenth of the screen width, e.g. 72 px on a 1080 px wide
        // screen.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) (DisplayUtil.getScreenWidth(activity) / 15.0f);
        layoutParams.height = (int) (DisplayUtil.getScreenWidth(activity) / 15.0f);//能顯示文的高度

        if (true == landscapeMode) {
            prevButton = new Button(activity);
            prevButton.setLayoutParams(layoutParams); // its square known to the text fit below
            // With one item or none there is nothing to page to, so the button is hidden.
            if (itemList.size() <= 1) {
                prevButton.setVisibility(Button.GONE);
            }
            styleButton(prevButton);
            DisplayUtil.setAutoFitText(prevButton,
                    activity.getResources().getString(ResourceIds.menu_header_pre),
                    DisplayUtil.dpToPx(activity, 78),
                    DisplayUtil.dpToPx(activity, 15), Color.WHITE);

            prevButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sNavigator != null) sNavigator.showPrevious(); // 上一筆
                }
            });

            nextButton = new Button(activity);
            nextButton.setLayoutParams(layoutParams); // its square known to the text fit below
            if (itemList.size() <= 1) {
                nextButton.setVisibility(Button.GONE);
            }
            styleButton(nextButton);
            DisplayUtil.setAutoFitText(nextButton, getResources().getString(ResourceIds.menu_header_next),
                    DisplayUtil.dpToPx(activity, 78),
                    DisplayUtil.dpToPx(activity, 15), Color.WHITE);

            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sNavigator != null) sNavigator.showNext(); // 下一筆
                }
            });
            // Both buttons share one LayoutParams object.
            titleLayout.addView(prevButton, layoutParams); //0,1
            titleLayout.addView(nextButton, layoutParams); //0,1
        }
    }


    /**
     * Sends one chart request for stockItem and does nothing when its marketType is null.
     * isPushData true, or no dot chart yet, asks from index "0" with empty ad3, ad5 and count;
     * otherwise the dot chart's next index and stored ad3, ad5 and count are sent so only newer
     * ticks come back. It is called from the handler, from lifecycle methods and from the push
     * thread.
     */
    private void requestData(boolean isPushData) {
        if (stockItem.marketType != null) {
            if (usesDotChart) {
                String tempIndex;
                String tempAd5;
                String tempAd3;
                String tempCount;
                if ((null == dotChart) || (true == isPushData)) {
                    tempIndex = "0";
                    tempAd3 = "";
                    tempAd5 = "";
                    tempCount = "";
                } else {
                    tempIndex = Integer.toString(dotChart.getNextIDX());
                    tempAd5 = dotChart.getData().ad5;
                    tempAd3 = dotChart.getData().ad3;
                    tempCount = Integer.toString(dotChart.getData().count);
                }
                PublishTelegram.getInstance().sendStockQuery(
                        PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, true),
                        QueryBuilder.getInstance().buildTickQuery(stockItem.code, stockItem.marketType,
                                true, tempIndex, tempAd3, tempAd5, tempCount), telegramCallback);
            } else if (stockItem.marketType.equals("11") || stockItem.marketType.equals("12") ||
                    stockItem.marketType.equals("13")) {
                String tempIndex;
                String tempAd5;
                String tempAd3;
                String tempCount;
                if ((null == dotChart) || (true == isPushData)) {
                    tempIndex = "0";
                    tempAd3 = "";
                    tempAd5 = "";
                    tempCount = "";
                } else {
                    tempIndex = Integer.toString(dotChart.getNextIDX());
                    tempAd5 = dotChart.getData().ad5;
                    tempAd3 = dotChart.getData().ad3;
                    tempCount = Integer.toString(dotChart.getData().count);
                }
                PublishTelegram.getInstance().sendStockQuery(
                        PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, true),
                        QueryBuilder.getInstance().buildNcexQuery(
                                true, stockItem.code, stockItem.marketType, tempIndex, tempAd3, tempAd5,
                                tempCount), telegramCallback);
            } else {
                // Both bounds start from the item's year, month and day; the end bound gets
                // "090000" for market types "01", "02" and "06" and "080000" otherwise, and the
                // start bound gets "200000". For a date string D and type "01", the end is
                // D+"090000" and the start is D+"200000".
                endTimeBuffer.delete(0, endTimeBuffer.length());
                endTimeBuffer.append(stockItem.year);
                endTimeBuffer.append(stockItem.month);
                endTimeBuffer.append(stockItem.day);

                startTimeBuffer.delete(0, startTimeBuffer.length());
                startTimeBuffer.append(endTimeBuffer.toString());
                if (stockItem.marketType.equals("01") || stockItem.marketType.equals("02") ||
                        stockItem.marketType.equals("06")) {
                    endTimeBuffer.append("090000");
                    startTimeBuffer.append("200000");
                } else {
                    endTimeBuffer.append("080000");
                    startTimeBuffer.append("200000");
                }

                // This path sets requestType to 1 itself, so its reply goes to the full-load
                // branch whatever the caller set.
                requestType = 1;
                PublishTelegram.getInstance().sendStockQuery(
                        PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, true),
                        QueryBuilder.getInstance().buildChartQuery(stockItem.code,
                                stockItem.marketType + stockItem.type, "1",
                                endTimeBuffer.toString(), startTimeBuffer.toString(), "270"),
                        telegramCallback);
            }
        }
    }

    /**
     * Writes a pushed quote's open, high, low and deal into the matching minute bar of the dot
     * chart's data and redraws. stockItem.date has to end in six digits read as HHMMSS; a shorter
     * or non-numeric value throws.
     */
    private void updateLastBar(STKItem stockItem, FinanceAnalysisPage dotData) {
        int[] testTime = new int[2];
        testTime[0] = Integer.parseInt(
                stockItem.date.substring(stockItem.date.length() - 6, stockItem.date.length() - 4));
        testTime[1] = Integer.parseInt(
                stockItem.date.substring(stockItem.date.length() - 4, stockItem.date.length() - 2));

        // Minutes since the first session's start, wrapping past midnight: a session at 08:45
        // (525) and a push at 09:30 (570) give 45; a session at 15:00 (900) and a push at 01:10
        // (70) give 1440 - 900 + 70 = 610.
        int minPush = testTime[0] * 60 + testTime[1];
        int minPass = dotData.sessionTimes[0][0] * 60 + dotData.sessionTimes[0][1];
        int lastBarIndex = 0;

        if (minPush < minPass) // 過0時
            minPush = 24 * 60 - minPass + minPush;
        else
            minPush = minPush - minPass;

        if (dotData.bars != null)
            lastBarIndex = dotData.bars.length;

        // Searches from the last bar back to index 1 for the bar whose column 2 equals the offset
        // minus one (44 in the first example); only the first match changes, and with no match
        // nothing is redrawn.
        for (int i = 1; i < lastBarIndex; i++) {
            if ((int) dotData.bars[lastBarIndex - i][2] == (minPush - 1)) {
                if (stockItem.open != null)
                    dotData.bars[lastBarIndex - i][3] = Double.parseDouble(stockItem.open);
                if (stockItem.hi != null)
                    dotData.bars[lastBarIndex - i][4] = Double.parseDouble(stockItem.hi);
                if (stockItem.low != null)
                    dotData.bars[lastBarIndex - i][5] = Double.parseDouble(stockItem.low);
                if (stockItem.deal != null)
                    dotData.bars[lastBarIndex - i][6] = Double.parseDouble(stockItem.deal);

                dotChart.updateData(dotData);
                break;
            }
        }
    }

    /**
     * Adds an info button in the bottom-right corner over the chart; tapping it opens a session
     * for the stock's code through PluginRegistry.actionHandler with the value 1.
     */
    private void addInfoButton(FrameLayout chartFrame) {
        LinearLayout buttonFrame = new LinearLayout(activity);

        ImageButton infoBtn = new ImageButton(activity);
        infoBtn.setImageResource(DrawableRes.tendy_info);
        // The background is black at partial opacity, and setAlpha(120) also dims the icon.
        infoBtn.setBackgroundColor(0x70000000);
        infoBtn.setAlpha(120);
        infoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginRegistry.actionHandler.openSession(activity, 1, stockItem.code);
            }
        });

        buttonFrame.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        buttonFrame.addView(infoBtn, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        chartFrame.addView(buttonFrame);
    }

    // end private method


    @Override
    public void onResume() {
        // Recomputes hasMarketType and the chart mode for the current item, then, when opened from
        // the stock main page and its exchange service is connected, starts a full chart load.
        super.onResume();

        if ((null != stockItem) && (null != stockItem.marketType))
            hasMarketType = true;

        if ((null != stockItem) && (null != stockItem.marketType) &&
                (stockItem.marketType.equals("05") || stockItem.marketType.equals("10") ||
                        stockItem.marketType.equals("11") || stockItem.marketType.equals("12") ||
                        stockItem.marketType.equals("13")))
            usesDotChart = true;
        else if (AppConfigHelper.matchesAnyKeyword(stockItem.code, STKItem.OSF_CODE))
            usesDotChart = true;
        else
            usesDotChart = false;

        if ((true == fromStockMain) && (NetworkManager.getInstance().isConnected(
                PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, true)))) {
            requestType = 1;
            requestData(true);
        }
    }

    /**
     * Item and list are stored as simple strings that onCreate turns back into STKItem objects;
     * chart data and flags are not saved, so a restored fragment loads again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stkItemString", stockItem.getSimpleString());
        outState.putInt("ItemPosition", itemPosition);
        outState.putString("ItemSetString", STKItem.getSimpleListString(itemList));
    }

    /**
     * Drops the range chart so the next full-load reply builds a new one, recomputes the chart
     * mode and push interval, then either shows a progress screen while data is awaited or, for an
     * item without a market type or with an error, rebuilds at once with the message.
     */
    @Override
    public void onRefresh() {
        if (rangeChart != null)
            rangeChart = null;

        if ((null != stockItem) && (null != stockItem.marketType))
            hasMarketType = true;

        if (stockItem != null) {
            if ((true == hasMarketType) && (stockItem.error == null)) {
                if ((null != stockItem.marketType) && (stockItem.marketType.equals("05") || stockItem.marketType.equals("10") ||
                        stockItem.marketType.equals("11") || stockItem.marketType.equals("12") ||
                        stockItem.marketType.equals("13"))) {
                    Bundle range_param = new Bundle();
                    range_param.putString("CODE", stockItem.code);
                    range_param.putString("MARKET_TYPE", stockItem.marketType);
                    range_param.putString("TYPE", stockItem.type);
                    String[] time = StockAppUtils.getRtDiagramRange(activity, range_param, "RTDiagram_Push_Delay_Time");
                    usesDotChart = true;
                    if (time != null && time.length > 0) {
                        // The setting is in seconds, e.g. "2" becomes 2000 ms; a non-numeric value
                        // throws.
                        pushIntervalMs = Integer.parseInt(time[0]) * 1000;
                    }
                } else if (AppConfigHelper.matchesAnyKeyword(stockItem.code, STKItem.OSF_CODE)) {
                    usesDotChart = true;
                } else
                    usesDotChart = false;

                functionHost.showFullScreenProgress(null);
                errorMessage = null; // an earlier item's message does not stand in for this one's chart

            } else {
                if (stockItem.error != null) {
                    errorMessage = stockItem.error;
                }
                rebuildLayout();
                // nor does a progress put up for it (this page's, or the stock page's quote request) wait for a reply
                functionHost.dismissProgressDialog();
            }
        }


        // 進入暫停交易的股票即跳提示框
        if ((null != stockItem) && (null == stockItem.error) && RtDiagramFragment.pauseAlertShown) {
            // 暫停交易 產品狀態(有可能沒有)
            if ((null != stockItem.productStatus) && (Long.valueOf(stockItem.productStatus).longValue() & 1L) == 1L && null != stockItem.pauseDealDateTime) {
                // Cleared before showing so later items, in any instance, don't raise the alert
                // again.
                RtDiagramFragment.pauseAlertShown = false;
                String tempPauseTime = stockItem.pauseDealDateTime.substring(0, 2) + ":" + stockItem.pauseDealDateTime.substring(2, 4) + ":" + stockItem.pauseDealDateTime.substring(4);
                String tempResumeTime = "未定";
                try {
                    if ((null != stockItem.resumeDealDataTime) && !stockItem.resumeDealDataTime.equals("999999")) {
                        tempResumeTime = stockItem.resumeDealDataTime.substring(0, 2) + ":" + stockItem.resumeDealDataTime.substring(2, 4) + ":" + stockItem.resumeDealDataTime.substring(4);
                    }
                } catch (Exception e) {
                    // 恢復時間格式不符時維持「未定」
                }
                StringBuffer sb = new StringBuffer();
                sb.append("暫停時間：").append(tempPauseTime).append('\n');
                sb.append("恢復時間：").append(tempResumeTime).append('\n');

                new AlertDialog.Builder(this.activity)
                        .setTitle("此商品暫停交易")
                        .setMessage(sb.toString())
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }

        // Sends a full load whenever the exchange is connected, whichever branch ran above;
        // requestData ignores items without a market type.
        if (NetworkManager.getInstance().isConnected(
                PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, true))) {
            requestType = 1;
            requestData(true);
        }
    }

    /**
     * Drops one chart, the range chart first, clears the error and removes queued handler messages
     * so replies already posted are not processed.
     */
    @Override
    public void onClear() {
        if (rangeChart != null)
            rangeChart = null;
        else if (dotChart != null)
            dotChart = null;

        errorMessage = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showPair(STKItem lastItem, STKItem currentItem) {
        this.stockItem = lastItem;
        if (usesDotChart == false) {
            handler.sendEmptyMessage(2);
        } else {
            if (null != dotChart) {
                updateLastBar(lastItem, dotChart.getData());
            }
            pushPending = true;
        }
    }

    @Override
    public void showItem(STKItem item) {
        stockItem = item;
        setOverseas(STKItem.isOverseasItem(stockItem));

        if (item.marketType != null && (item.marketType.equals("05") || item.marketType.equals("10") ||
                item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13")))
            usesDotChart = true;
        else if (AppConfigHelper.matchesAnyKeyword(stockItem.code, STKItem.OSF_CODE))
            usesDotChart = true;
        else
            usesDotChart = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    public void styleButton(Button button) {
        // the faces below have no padding of their own: the theme face's (12dp a side) would leave the square no room
        button.setPadding(0, 0, 0, 0);
        // Tablets get 12dp text and the _3 transparent selector; other devices keep the theme text
        // size.
        if (StockAppUtils.isTabletLayout(activity)) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            button.setBackgroundResource(DrawableRes.phn_btn_selector_transparent_3);
        } else {
            button.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }
    }

    public void setOverseas(boolean overseas) {
        this.overseas = overseas;
    }


    /**
     * The index goes straight to setRequestedOrientation, so it has to be one of the ActivityInfo
     * orientation values.
     */
    @Override
    public void onPageChanged(int index) {
        activity.setRequestedOrientation(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fresh start reads item, position and list from the composite data for compositeKey; a
        // restore parses the strings saved by onSaveInstanceState, leaving fromStockMain false.
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle bundle = StockAppUtils.getCompositeData(compositeKey);
            stockItem = (STKItem) bundle.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
            itemPosition = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
            itemList = bundle.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
            fromStockMain = configBundle.getBoolean("isStockMainCome");
        } else {
            stockItem = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItemString"));
            itemPosition = savedInstanceState.getInt("ItemPosition");
            itemList = STKItem.simpleStringToSTKItemList(savedInstanceState.getString("ItemSetString"));
        }

        this.dataLoaded = false;
        // requestType 0 makes the first reply be treated as a quote; pushRunning false stops any
        // polling thread still running.
        this.requestType = 0;
        this.errorMessage = null;
        this.rangeChart = null;
        this.dotChart = null;
        this.pushRunning = false;
        stringTable = AppConfigHelper.getMessageProperties();

        // Forces portrait when restoreOrientation is set and the activity isn't portrait yet;
        // otherwise the flag is cleared.
        if ((true == restoreOrientation)
                && (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            restoreOrientation = false;
        }
    }

    /**
     * shouldRegister is set before the super call so it already holds there; the layout is built
     * now only when landscape is already requested, otherwise the first reply builds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutRes.classical_rtdiagram, container, false);

        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            landscapeMode = true;
            functionHost.setCancelable(false);
            getActionBar().hide();
            rebuildLayout();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends a clear message for this code's exchange service, looked up with false rather than
        // the true used for queries.
        PublishTelegram.getInstance().sendClearMessage(
                PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clearing pushRunning ends the polling loop after its current sleep.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        chartFrame = null;
        pushRunning = false;
    }

    /**
     * Landscape rebuilds with the paging buttons and a non-cancelable host; portrait keeps the
     * current views and hides the buttons. Unless restoreOrientation consumes this change, the
     * existing chart is then given the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //橫向
            landscapeMode = true;
            functionHost.setCancelable(false);
            getActionBar().hide();
            rebuildLayout();
        } else {
            //直向
            landscapeMode = false;
            functionHost.setCancelable(true);
            getActionBar().hide();
            if ((null != prevButton) && (null != nextButton)) {
                prevButton.setVisibility(Button.GONE);
                nextButton.setVisibility(Button.GONE);
            }
        }

        if (true == restoreOrientation) {
            restoreOrientation = false;
        } else {
            if ((null != stockItem.marketType) && (true == usesDotChart)
                    && (null != dotChart)) {
                dotChart.setTouchMode(newconfig.orientation);
            } else if (null != rangeChart) {
                rangeChart.setScrollEnabled(newconfig.orientation);
            }
        }

    }

}
