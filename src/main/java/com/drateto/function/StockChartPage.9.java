package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ui.adapter.ItemListener;
import app.chart.data.ChartDataTable;
import app.chart.data.StockChartData;
import app.navigation.StockAppUtils;
import app.dialog.DialogHelper;
import app.net.Listener;
import network.TelegramResponse;
import app.events.OnObserverNotifyListener;
import app.chart.setting.TechSettings;
import app.telegram.QueryBuilder;

import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentData;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentDataSet;
import com.drateto.variable.utility.DiskCacheUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

public class StockChartPage extends BaseChartFragment
        implements OnObserverNotifyListener, View.OnClickListener, ChartView.OnChartEventListener, ItemListener {

    private RefreshTimer clockHandler;
    private int chartMode = 0;
    private boolean fullScreen = false;
    private RelativeLayout rootLayout = null;
    private ChartView mainChart = null;
    private ChartView auxChart = null;
    private int[] subChartTypes = new int[]{2, 0, 0};
    private boolean[] menuVisibility = new boolean[]{false, false, false};
    private ChartView[] subCharts = new ChartView[]{null, null, null};
    private CmPointCallback[] chartLoaders = new CmPointCallback[]{null, null, null};
    private boolean[] subChartLoaded = new boolean[]{false, false, false};
    private TechDataRequester chartController = null;
    private ChartView overlayChart = null;
    private ArrayList<NativeCMPointTechAgentData> agentList;
    private StockChartData chartData = null;
    private boolean destroyed = false;
    private boolean isReady = false;
    private boolean isDataReady = false;
    private int layoutMode = -1;
    private boolean autoRefresh = true;
    private STKItem stockItem;
    private String countString = String.valueOf(300);
    private int selectedIndex = -1;
    private TextView pointText;
    private String marketCode;
    private boolean dataReady = false;
    private String defaultIntervalText = String.valueOf(longInterval);
    private UiHandler uiHandler;
    private RelativeLayout mainLayout;
    private PeriodConfig frequencyState;
    /**
     * The field is static, so the pending row count is shared by every instance of this page.
     */
    private static int dataRowCount;
    private DiskLruCache cacheHandle;
    private Properties labelProperties;

    private AdapterView.OnItemClickListener itemClickListener3 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The menu closes on every selection, but the item switches only when stockIndex is 1.
            menuPopup.dismiss();
            if (CommonInfo.stockIndex == 1) {
                switchItem(position);
            }
        }
    };

    /**
     * This timer ticks once a second from construction. extendDeadline pushes the deadline 3
     * seconds past the current time.
     */
    private class RefreshTimer extends Handler {

        private SimpleDateFormat dateFormat;
        private long startTime;
        private long deadline;
        public boolean enabled;

        public RefreshTimer() {
            dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            startTime = 0L;
            deadline = 0L;
            enabled = true;
            sendEmptyMessageDelayed(0, 1000);
        }

        public void restart() {
            // This clears messages on the page's clockHandler, not necessarily on this instance.
            // It is only equivalent when this timer is the one stored there.
            clockHandler.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, 1000);
        }

        public void extendDeadline() {
            deadline = System.currentTimeMillis() + 3000L;
        }
    }

    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Messages that arrive after the page is torn down are dropped, so no view is touched
            // once destroyed is set.
            if (destroyed) {
                return;
            }

            switch (message.what) {
                case 4: // Show main layout
                    mainLayout.setVisibility(View.VISIBLE);
                    break;

                case 5: // Hide main layout
                    mainLayout.setVisibility(View.INVISIBLE);
                    break;

                case 6: // Hide system status bar
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;

                case 7: // Show system status bar
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;

                case 2: // Refresh layout based on orientation
                    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        refreshQuote();
                    } else {
                        refreshChart();
                    }
                    break;

                case 100003: // Draw chart
                    chartData = (StockChartData) message.obj;
                    relayoutCharts();
                    break;

                case 3: // Touch on the page
                    // Touches hide rootLayout only when the page is not the last frame. A
                    // touch-down hides it and any other touch state shows it again.
                    if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
                        if (((Bundle) message.obj).getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootLayout.setVisibility(View.GONE);
                        } else {
                            rootLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case 100005: // Refresh charts
                    switchOrientation();
                    clearChartState();
                    ((View) message.obj).invalidate();
                    for (int i = 0; i < 3; i++) {
                        if (subChartTypes[i] != 0) {
                            if (subCharts[i] != null) {
                                subCharts[i].invalidate();
                            }
                        }
                    }
                    break;

                case 100004: // Refresh chart data
                    if (chartData == null) {
                        break;
                    }

                    switchOrientation();

                    // Preserve scroll position
                    SelectionState scrollState = mainChart.getTimeScale();
                    int dataStart = chartData.getStartIndex() - 1;
                    // Shifting happens only when more than one row arrived and the visible end
                    // lies at or past the first new row. This keeps a user who is watching the
                    // latest bars pinned to them. Example: dataStart 99 and dataRowCount 3 give a
                    // first new row of 97, so endPos 97 or more shifts the view.
                    boolean shouldShift = dataRowCount > 1
                            && ((scrollState.endPos - (dataStart - dataRowCount + 1)) > -1);

                    if (overlayChart != null) {
                        overlayChart.updateLayers(chartData, dataStart);
                    }
                    mainChart.updateLayers(chartData, dataStart);

                    if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
                        auxChart.updateLayers(chartData, dataStart);
                    }

                    for (int i = 0; i < 3; i++) {
                        if (subChartTypes[i] != 0) {
                            if (subCharts[i] != null) {
                                subCharts[i].updateLayers(chartData, dataStart);
                            }
                        }
                    }

                    if (shouldShift) {
                        int oldEnd = scrollState.endPos;
                        // The view scrolls by one less than the row count, presumably because one
                        // arriving row updates the current bar rather than adding one.
                        mainChart.scrollBy(dataRowCount - 1);

                        if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
                            auxChart.scrollBy(dataRowCount - 1);
                        }

                        // The main chart's time scale is read again after scrolling, so the sub
                        // charts copy the shifted window and not the old one.
                        scrollState = mainChart.getTimeScale();

                        for (int i = 0; i < 3; i++) {
                            if (subChartTypes[i] != 0 && subCharts[i] != null) {
                                subCharts[i].setTimeScale(scrollState);
                            }
                        }

                        // In mode 3 the selected point moves by the same amount the window end
                        // moved, so the selection stays on the same bar.
                        if (chartMode == 3) {
                            int posOffset = scrollState.endPos - oldEnd;
                            selectPosition(scrollState.index + posOffset);
                        }
                    }

                    // The count is cleared once it has been applied, so the next refresh does not
                    // shift again for the same rows.
                    dataRowCount = 0;
                    updateDataBar();
                    refreshValueLabels();
                    break;

                case 100001: // Error message
                    DialogHelper
                            .createAlert(activity, (String) message.obj)
                            .show();
                    switchOrientation();
                    break;

                case 8: // Agent point data received
                    try {
                        byte[] payload = (byte[]) message.obj;
                        parsePointData(stockItem.type, frequencyState, chartData, payload);
                        chartController.requestHistory();
                    } catch (Exception ex) {
                        // On a parse failure the cached agent data is removed so the next start
                        // does not reuse a bad payload. Tech data is then requested directly
                        // without points. The count used is countString when isComposite is set
                        // and the interval text otherwise.
                        ex.printStackTrace();
                        DiskCacheUtility.remove(cacheHandle, getAgentCacheKey());
                        chartController.requestTech("", frequencyState,
                                isComposite ? countString : defaultIntervalText);
                    }
                    break;

                case 9: // Tech agent data received
                    try {
                        NativeCMPointTechAgentDataSet dataSet = (NativeCMPointTechAgentDataSet) message.obj;
                        if (dataSet != null && dataSet.agentData != null) {
                            agentList = dataSet.agentData;
                            // An agent is chosen only on the first arrival. The one matching
                            // marketCode is picked, falling back to index 0. marketCode is cleared
                            // after a match so later lists do not re-select it.
                            if (selectedIndex == -1) {
                                selectedIndex = 0;
                                for (int i = 0; i < agentList.size(); i++) {
                                    if (agentList.get(i).agentCode.equals(marketCode)) {
                                        selectedIndex = i;
                                        marketCode = "";
                                        break;
                                    }
                                }
                            }
                            pointText.setText(agentList.get(selectedIndex).agentName);
                            chartLoaders[0].loadPoints(0);
                        } else {
                            // Points are loaded even when no agent list came back.
                            chartLoaders[0].loadPoints(0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case 10:
                    try {
                        // This uses the agentList already stored. A null list throws and is only
                        // logged.
                        if (selectedIndex == -1) {
                            selectedIndex = 0;
                            for (int i = 0; i < agentList.size(); i++) {
                                if (agentList.get(i).agentCode.equals(marketCode)) {
                                    selectedIndex = i;
                                    marketCode = "";
                                    break;
                                }
                            }
                        }
                        pointText.setText(agentList.get(selectedIndex).agentName);
                        chartLoaders[0].loadPoints(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case 11:
                    pointText.setText("暫緩提供");
                    break;

                case 1: // Apply initial layout
                    // In the composite layout with stockIndex 2, mode 2 hides every menu. Any
                    // other mode shows the first one and lays out the charts again before the
                    // layout is applied.
                    if (isComposite && CommonInfo.stockIndex == 2) {
                        if (layoutMode == 2) {
                            menuVisibility = new boolean[]{false, false, false};
                        } else {
                            menuVisibility = new boolean[]{true, false, false};
                            relayoutCharts();
                        }
                    }
                    applyChartLayout();
                    break;

                default:
                    break;
            }
        }
    }

    public class ChartDataFetcher implements Listener {
        private STKItem stock;
        private ChartView chartView;
        private TechSettings.TechFormula callback;
        private int requestId;
        private boolean cancelled = false;
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        private ChartDataTable chartData = null;

        public ChartDataFetcher(STKItem stockItem, ChartView cv, TechSettings.TechFormula techFormula) {
            requestId = -999;
            stock = stockItem;
            chartView = cv;
            callback = techFormula;
        }

        private void requestData(String command, String frequency, long start, long end) {
            QueryBuilder builder = QueryBuilder.getInstance();
            String query = builder.buildTsQuery(
                    StockChartPage.this.stockItem.code,
                    command,
                    frequency,
                    String.valueOf(start),
                    String.valueOf(end)
            );
            int type = PublishTelegram.getInstance().getExchangeServiceType(StockChartPage.this.stockItem.code, true);
            requestId = PublishTelegram.getInstance().sendStockQuery(type, query, this);
        }

        @Override
        public void onMessage(TelegramResponse data) {
            if (cancelled) {
                return;
            }
            // Replies whose serial is not the one from the latest requestData are ignored. An
            // older in-flight query cannot overwrite newer data.
            if (data.serial != requestId) {
                return;
            }

            StockChartData parentData = StockChartPage.this.chartData;

            if (data.resultCode != 0 || data.errorCode != 0) {
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, data.message));
                return;
            }

            // Rows are aligned to the main chart's bars, so nothing can be built before the main
            // data exists. Error replies are still reported above this check.
            if (parentData == null) {
                return;
            }

            try {
                String fullText = StockAppUtils.bytesToString(data.body);
                String[] lines = fullText.split("\n");

                String[] metaFields;
                // A CRLF-terminated header keeps its carriage return. Only the part before it is
                // split into key and value, so the flag compares cleanly.
                if (lines[0].contains("\r")) {
                    String[] tmp = lines[0].split("\r");
                    metaFields = tmp[0].split("=");
                } else {
                    metaFields = lines[0].split("=");
                }

                // Check for empty response or "N" flag
                if (fullText.length() == 0 || metaFields[1].equalsIgnoreCase("N")) {
                    chartData = new ChartDataTable(frequencyState.frequency, stock.code, callback.flagCount);
                    chartData.setHasData(false);
                    chartView.setTableData(chartData);
                    uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));
                    return;
                }

                // Both the reply lines and the parent bars are walked in ascending time order. A
                // parent bar with no matching line gets an empty row. A line older than the
                // current bar is dropped, so the table always holds exactly getEndIndex() rows
                // aligned with the parent. Example: parent bars 1,2,3 and lines 2,4 give rows
                // 1(empty), 2(data), 3(empty).
                if (chartData == null) { // First reply: build the table along the parent's bars
                    chartData = new ChartDataTable(frequencyState.frequency, stock.code, callback.flagCount);
                    int n = parentData.getEndIndex();
                    int lineIndex = 1;
                    int dataLength = lines.length;

                    int i = 0;
                    while (i < n) {
                        long parentTs = parentData.getTimestamp(i);

                        if (lineIndex < dataLength) {
                            String[] fields = lines[lineIndex].split(",");
                            // The first comma field must be a numeric timestamp in the same units
                            // as the parent's timestamps. A non-numeric field throws and lands in
                            // the catch below.
                            long ts = Long.parseLong(fields[0]);

                            // Only an exact timestamp match consumes both the line and the bar.
                            // Otherwise only the older side advances, which keeps the merge in
                            // step.
                            if (parentTs == ts) {
                                chartData.addRow(parentTs, fields);
                                lineIndex++;
                                i++;
                            } else if (parentTs < ts) {
                                chartData.addRow(parentTs, null);
                                i++;
                            } else {
                                // Skip reply lines older than the current bar
                                lineIndex++;
                            }
                        } else {
                            chartData.addRow(parentTs, null);
                            i++;
                        }
                    }

                    chartView.setTableData(chartData);

                    // Keep same visible range as parent
                    SelectionState parentState = mainChart.getTimeScale();
                    chartView.setTimeScale(parentState);

                    uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));

                } else { // Later reply: add the parent's newer bars, then update matching rows
                    int parentEnd = parentData.getEndIndex();
                    int childLen = chartData.getCount();

                    int i = 0;
                    // i advances only when the parent bar is not newer than the table's first
                    // timestamp. Each newer parent bar is inserted, and the comparison is repeated
                    // against the new head. This depends on insertTimestamp changing what
                    // getTimestamp(0) returns.
                    while (i < parentEnd) {
                        long parentTs = parentData.getTimestamp(i);

                        // childLen is read once before the loop and never updated. When it starts
                        // at zero or less, every pass inserts without advancing i.
                        if (childLen <= 0) {
                            chartData.insertTimestamp(parentTs);
                            continue;
                        }

                        long childHead = chartData.getTimestamp(0);

                        if (parentTs == childHead || parentTs < childHead) {
                            i++;
                        } else if (childHead < parentTs) {
                            chartData.insertTimestamp(parentTs);
                        }
                    }

                    // The last line is excluded from the merge, so a body ending in a newline does
                    // not feed an empty field to Long.parseLong.
                    int lineCount = lines.length - 1;
                    chartData.getCount();
                    int childIdx = 0;
                    int lineIndex = 1;

                    // The table timestamps and the reply lines are matched in ascending order.
                    // Matching rows are overwritten, unmatched table rows are skipped, and
                    // unmatched lines are dropped. childIdx is never checked against the table's
                    // count.
                    while (lineIndex < lineCount) {
                        String[] fields = lines[lineIndex].split(",");
                        long childTs = chartData.getTimestamp(childIdx);
                        long ts = Long.parseLong(fields[0]);

                        if (childTs == ts) {
                            chartData.setRow(childIdx, ts, fields);
                            childIdx++;
                            lineIndex++;
                        } else if (childTs < ts) {
                            childIdx++;
                        } else if (ts < childTs) {
                            lineIndex++;
                        }
                    }

                    // lineIndex is the reply line where the merge stopped and is passed on as the
                    // update position.
                    chartView.updateTableData(chartData, lineIndex);
                    uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A reply with neither body nor message is treated like an empty result. Any other
                // parse failure shows the generic data error.
                if (data.body == null && data.message == null) {
                    chartData = new ChartDataTable(frequencyState.frequency, stock.code, callback.flagCount);
                    chartData.setHasData(false);
                    chartView.setTableData(chartData);
                    uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));
                } else {
                    String errMsg = labelProperties.getProperty("GET_DATA_ERROR");
                    uiHandler.sendMessage(uiHandler.obtainMessage(100001, errMsg));
                }
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public void loadHistory(int index) {
            StockChartData parentData = StockChartPage.this.chartData;
            if (parentData == null) {
                return;
            }

            // The slot is marked loaded before the request is sent, and it stays marked even if
            // the reply fails.
            subChartLoaded[index] = true;

            // The first load requests from the parent's first bar's begin time to its time. Later
            // loads start from this table's first bar's time instead.
            if (chartData == null) {
                // No table yet: request the parent's whole range
                long startTs = parentData.getBar(0).beginTime;
                long endTs = parentData.getBar(0).time;
                requestData(callback.commandCode, frequencyState.periodCode, startTs, endTs);
            } else {
                // Request the range after the table's first bar
                long startTs = chartData.getBar(0).time;
                long endTs = parentData.getBar(0).time;
                requestData(callback.commandCode, frequencyState.periodCode, startTs, endTs);
            }
        }

        @Override
        public void onDisconnect() {
            progressHost.dismissProgress();
            String errMsg = labelProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
            uiHandler.sendMessage(uiHandler.obtainMessage(100001, errMsg));
        }
    }

}
