package com.drateto.function;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CacheStore;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentData;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.StockItemHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chart.data.ChartDataTable;
import app.chart.data.StockChartData;
import app.navigation.StockAppUtils;
import indicator.BaseChart;
import indicator.Param;
import ui.adapter.ItemListener;
import monitor.ScreenMonitor;
import app.net.AppLog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import network.TelegramResponse;
import observer.StockObserver;
import app.chart.setting.TechSettings;
import app.telegram.QueryBuilder;
import app.telegram.QuoteUrl;

public class StockChartPage extends StockDetailBaseFragment implements StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListener {

    private int chartMode = 0;
    private boolean chartReady = false;
    private boolean fullScreen = false;
    private TextView pointText;
    private TextView dateText;
    private TechSettings chartSettings;

    private RelativeLayout rootLayout = null;
    private RelativeLayout chartContainer;
    private ChartView mainChart = null;
    private TechDataRequester chartController = null;
    private StockChartData chartData = null;
    private CacheStore cacheHandle;
    private ArrayList<NativeCMPointTechAgentData> agentList;

    private static BaseChart chartDataStore;
    private static int dataRowCount = 0;

    private String pageKey;
    private boolean isDataReady = false;
    private boolean isPaused = false;
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    private boolean autoRefresh = true;
    private boolean cacheEnabled = false;
    private int defaultCount = 300;
    private String countString = String.valueOf(defaultCount);
    private String defaultIntervalText = String.valueOf(longInterval);
    private Properties labelProperties;

    protected int itemIndex;//目前股票在itemList的位置
    protected ArrayList<STKItem> itemList;//這顆chart所接收商品的list
    protected Bundle indexBundle;
    private PeriodConfig frequencyState;

    private STKItem stockItem;
    private int lastSelectedIndex = -999;
    private int selectedIndex = -1;
    private boolean dataReady = false;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            popupWindow.dismiss();
            if (CommonInfo.listMode == 1) {
                selectItem(position);
            }
        }
    };

    private UiHandler uiHandler;

    @Override
    public void onSelectionChanged(int index, int... values) {
        switch (index) {
            case 0:
                chartSettings = new TechSettings(activity);
                chartSettings.loadViewParams();
                updateSubChartVisibility(true);
                chartReady = false;
                refreshChart();
                resizeSubCharts(((ViewGroup)rootLayout.findViewById(ViewIds.pnl_chart_dn)).getHeight());
                break;
            case 2:
                chartSettings.chartMain = (byte) values[0];
                updateSeries(chartSettings.chartMain, chartSettings.chartMainPoint);
                break;
            case 4:
                chartSettings.chartSub1 = (byte)values[0];
                setupSubChart(0, (byte) 79);
                refreshValueLabels();
                break;
            case 5:
                chartSettings.chartSub2 = (byte)values[0];
                setupSubChart(1, chartSettings.chartSub2);
                refreshValueLabels();
                break;
            case 9:
                chartSettings.chartSub3 = (byte)values[0];
                setupSubChart(2, chartSettings.chartSub3);
                refreshValueLabels();
                break;
            case 6:
                Param param = chartDataStore.getParam();
                chartSettings.loadChart(param.getKey(), String.valueOf(frequencyState.periodIndex) + "_" + pageKey, param);
                chartDataStore.setParam(param);
                refreshValueLabels();
                break;
            case 3:
                chartSettings.chartMainPoint = (byte)values[0];
                updateSeries(chartSettings.chartMain, chartSettings.chartMainPoint);
                refreshValueLabels();
                break;
            case 7:
                handleChartEvent(values[0], 0, chartSettings.chartSub1);
                break;
            case 8:
                handleChartEvent(values[0], 1, chartSettings.chartSub1);
                break;
            case 10:
                handleChartEvent(values[0], 2, chartSettings.chartSub1);
                break;
        }
    }

    public class PeriodConfig {
        private ChartData.Frequency frequency = ChartData.Frequency.Minute;//週期
        private String timeLabel = null;//週期的文字
        int periodIndex = 0;
        private String requestCode = null;
        private String fieldKey = null;
        private String periodId = null;
        private String compositeType = null;
        private String historyKey = null;
        private String lastKey = null;
        private int periodType = 0;
        private int stepIndex = 0;
        private String revertFlag = "N";

        private PeriodConfig() {
            selectPeriod(6);
        }

        public boolean selectPeriod(int type) {
            boolean result = true;
            fieldKey = "";
            periodId = "";
            compositeType = "";
            timeLabel = "";
            frequency = null;
            periodType = type;

            switch (type) {
                case 0:
                    requestCode = "A";
                    fieldKey = "N1";
                    periodId = "1";
                    timeLabel = labelProperties.getProperty("TIME_MINUTE");
                    frequency = ChartData.Frequency.Minute;
                    periodIndex = 0;
                    revertFlag = "N";
                    break;
                case 2:
                    requestCode = "3";
                    fieldKey = "N5";
                    periodId = "2";
                    timeLabel = labelProperties.getProperty("TIME_FIVE_MINUTE");
                    frequency = ChartData.Frequency.FiveMinute;
                    periodIndex = 4;
                    revertFlag = "N";
                    break;
                case 3:
                    requestCode = "8";
                    fieldKey = "N15";
                    periodId = "3";
                    timeLabel = labelProperties.getProperty("TIME_QUARTER");
                    frequency = ChartData.Frequency.QuarterHour;
                    periodIndex = 5;
                    revertFlag = "N";
                    break;
                case 4:
                    requestCode = "9";
                    fieldKey = "N30";
                    periodId = "4";
                    timeLabel = labelProperties.getProperty("TIME_HALF_HOUR");
                    frequency = ChartData.Frequency.HalfHour;
                    periodIndex = 6;
                    revertFlag = "N";
                    break;
                case 5:
                    requestCode = "4";
                    fieldKey = "N60";
                    periodId = "5";
                    timeLabel = labelProperties.getProperty("TIME_HOUR");
                    frequency = ChartData.Frequency.Hour;
                    periodIndex = 7;
                    revertFlag = "N";
                    break;
                case 6:
                    requestCode = "5";
                    fieldKey = "D";
                    periodId = "6";
                    compositeType = "D";
                    timeLabel = labelProperties.getProperty("TIME_DAY_COMPOSITE");
                    frequency = ChartData.Frequency.Day;
                    periodIndex = 1;
                    revertFlag = "N";
                    break;
                case 7:
                    requestCode = "6";
                    fieldKey = "W";
                    periodId = "7";
                    compositeType = "W";
                    timeLabel = labelProperties.getProperty("TIME_WEEK_COMPOSITE");
                    frequency = ChartData.Frequency.Week;
                    periodIndex = 2;
                    revertFlag = "N";
                    break;
                case 8:
                    requestCode = "7";
                    fieldKey = "M";
                    periodId = "8";
                    compositeType = "M";
                    timeLabel = labelProperties.getProperty("TIME_MONTH_COMPOSITE");
                    frequency = ChartData.Frequency.Month;
                    periodIndex = 3;
                    revertFlag = "N";
                    break;
                case 9:
                    fieldKey = "D";
                    periodId = "6X";
                    compositeType = "D";
                    timeLabel = labelProperties.getProperty("TIME_REVERT_DAY");
                    frequency = ChartData.Frequency.Day;
                    periodIndex = 1;
                    revertFlag = "Y";
                    break;
                case 10:
                    fieldKey = "W";
                    periodId = "7X";
                    compositeType = "W";
                    timeLabel = labelProperties.getProperty("TIME_REVERT_WEEK");
                    frequency = ChartData.Frequency.Week;
                    periodIndex = 2;
                    revertFlag = "Y";
                    break;
                case 11:
                    fieldKey = "M";
                    periodId = "8X";
                    compositeType = "M";
                    timeLabel = labelProperties.getProperty("TIME_REVERT_MONTH");
                    frequency = ChartData.Frequency.Month;
                    periodIndex = 3;
                    revertFlag = "Y";
                    break;
                default:
                    result = false;
            }

            setFrequencyText(timeLabel);
            return result;
        }
    }

    private class TechDataRequester implements Listener, ResponseHandler {
        private boolean pushed = false;
        private boolean disposed = false;
        private int loadState = 0;

        public TechDataRequester() {
            if (!NetworkManager.getInstance().containsPushListener(this)) {
                NetworkManager.getInstance().addPushListener(this);
            }
        }

        private void requestTech(String updateId, PeriodConfig periodConfig, String countStr) {
            String query;
            if (CommonInfo.isVip()) {
                query = QueryBuilder.getInstance().buildTypeUrl(stockItem.code, periodConfig.periodId, periodConfig.revertFlag, updateId, countStr, false);
                lastSelectedIndex = PublishTelegram.getInstance().sendRdxGetQuery(query, this);
            } else {
                query = QueryBuilder.getInstance().buildChart2Query(stockItem.code, stockItem.marketType + stockItem.type, periodConfig.fieldKey, periodConfig.revertFlag, updateId, countStr);
                lastSelectedIndex = PublishTelegram.getInstance().sendStockQuery(PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, true), query, this);
            }
        }

        @Override
        public void onMessage(TelegramResponse telegramData) {
            functionHost.dismissProgress();
            if (disposed) {
                return;
            }
            dataReady = true;
            if (telegramData.resultCode != 0 || telegramData.errorCode != 0) {
                if (AppLog.level > 0) {
                    AppLog.log("TechDiagram Server ERROR");
                }
                return;
            }

            try {
                if (telegramData.requestId != lastSelectedIndex) return;

                if (stockItem != null) {
                    if (CommonInfo.isVip()) {
                        parseJsonTicks(stockItem.type, frequencyState, chartData, telegramData.text);
                    } else {
                        parseBinaryTicks(stockItem.type, frequencyState, chartData, telegramData.content);
                    }
                    if (loadState == 0) {
                        loadState = 1;
                        uiHandler.sendMessage(uiHandler.obtainMessage(100003, chartData));
                        requestCmPointData();
                    } else
                        uiHandler.sendMessage(uiHandler.obtainMessage(100004, chartData));
                } else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(100001, "TechniqueDiagram=mItemData==null"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, labelProperties.getProperty("GET_DATA_ERROR")));
            }
        }

        @Override
        public void onPayload(String stockCode, String updateId, byte[] payload) {
            if (!disposed && dataReady) {
                STKItem newitem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, payload).items.get(0);
                if (stockItem != null && stockItem.code.equals(newitem.code)) {
                    isDataReady = true;
                    StockItemHelper.updateItem(stockItem, newitem);
                    if (stockItem.marketType != null && stockItem.marketType.equals("06")) {
                        stockItem.volume = String.valueOf(Long.parseLong(stockItem.volume) / 1000L);
                    }
                    pushed = true;
                }
            }
        }

        @Override
        public void onNotice(String stockCode, String updateId) {
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            if (chartData == null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, labelProperties.getProperty("ERROR_PUBLISH_TIMEOUT")));
            }
        }

        public void dispose() {
            disposed = true;
            if (NetworkManager.getInstance().containsPushListener(this)) {
                NetworkManager.getInstance().removePushListener(this);
            }
        }

        public void startRequest() {
            boolean originState = fullScreen;
            switchOrientation2();
            loadState = 0;
            pushed = false;
            chartMode = 0;

            chartData = new StockChartData(frequencyState.frequency, stockItem.code, 2);
            try {
                if (cacheEnabled && cacheHandle != null) {
                    byte[] buf = DiskCacheUtility.readBytes(cacheHandle, buildCacheKey());
                    if (buf != null && buf.length > 0) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(8, buf));
                        return;
                    }
                }

                String sizeStr = isComposite ? countString : defaultIntervalText;
                requestTech("", frequencyState, sizeStr);
            } catch (Exception e) {
                e.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, labelProperties.getProperty("GET_DATA_ERROR")));
            }
        }

        public void requestHistory() {
            long startIndex = chartData.getTimestamp(chartData.getStartIndex() - 1);
            if (frequencyState.fieldKey.startsWith("N")) {
                chartController.requestTech(String.valueOf(startIndex) + "00", frequencyState, "");
            } else {
                chartController.requestTech(String.valueOf(startIndex), frequencyState, "");
            }
        }
    }

    // 呼叫主力進出圖資料
    public class CmPointCallback implements Listener {
        private boolean cancelled = false;
        private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd");
        private ChartDataTable pendingData = null;
        private int pendingRequestId = -1;
        private STKItem item;
        private ChartView chart;
        private TechSettings.TechFormula sink;

        public CmPointCallback(STKItem item, ChartView chart, TechSettings.TechFormula sink) {
            this.item = item;
            this.chart = chart;
            this.sink = sink;
        }

        private void requestCmPoint(String stockType, String aveType, long startDate, long endDate) {
            // point: 主力表號, start: 日期起始, end: 日期結束
            if (selectedIndex > -1 && agentList != null && agentList.size() > selectedIndex) {
                String startString = String.valueOf(startDate), endString = String.valueOf(endDate);

                if (startString.length() > 7) startString = startString.substring(0, 8);
                if (endString.length() > 7) endString = endString.substring(0, 8);

                String query = QuoteUrl.buildUrl("SpCMPoint", stockItem.code, "18") +
                        "&point=" + agentList.get(selectedIndex).agentCode + "&start=" + startString +
                        "&end=" + endString;

                pendingData = null;
                pendingRequestId = PublishTelegram.getInstance().sendStockQuery(PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, true), query, this);
            }
        }

        @Override
        public void onMessage(TelegramResponse networkEvent) {
            if (cancelled) return;

            if (networkEvent.requestId != pendingRequestId) return;

            StockChartData data = chartData;

            if (networkEvent.resultCode != 0 || networkEvent.errorCode != 0) return;

            try {
                if (chartData != null) {
                    JSONObject json;
                    String content = StockAppUtils.bytesToString(networkEvent.content);
                    json = new JSONObject(content);
                    if (json.length() == 0 || !json.getJSONObject("root").getString("rc").equals("000")) {
                        // error response
                        pendingData = new ChartDataTable(frequencyState.frequency, item.code, sink.flagCount);
                        pendingData.setHasData(false);
                        chart.setDataTable(pendingData);
                        uiHandler.sendMessage(uiHandler.obtainMessage(100005, chart));
                    } else {
                        if (pendingData == null) {
                            pendingData = new ChartDataTable(frequencyState.frequency, item.code, sink.flagCount);
                            JSONArray itemArray = json.getJSONObject("root").getJSONArray("item");
                            int end = data.getEndIndex();
                            int length = itemArray.length();
                            // 依時間對齊主力資料，沒有對應資料的時間點補空值
                            int i = 0, j = 0;
                            while (i < end) {
                                long time = data.getTimestamp(i);
                                if (j < length) {
                                    JSONObject cmPoint = itemArray.getJSONObject(j);
                                    long cmPointTime = Long.parseLong(cmPoint.getString("a"));
                                    if (time == cmPointTime) {
                                        pendingData.addItem(time, cmPoint);
                                        ++j;
                                    } else if (time < cmPointTime) {
                                        pendingData.addEmpty(time, null);
                                    } else {
                                        ++j;
                                        continue;
                                    }
                                } else {
                                    pendingData.addEmpty(time, null);
                                }
                                ++i;
                            }
                            chart.setDataTable(pendingData);
                            SelectionState timeScale = mainChart.getTimeScale();
                            chart.setTimeScale(timeScale);
                            uiHandler.sendMessage(uiHandler.obtainMessage(100005, chart));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (networkEvent.content == null && networkEvent.message == null) {
                    pendingData = new ChartDataTable(frequencyState.frequency, item.code, sink.flagCount);
                    pendingData.setHasData(false);
                    chart.setDataTable(pendingData);
                    uiHandler.sendMessage(uiHandler.obtainMessage(100005, chart));
                } else
                    uiHandler.sendMessage(uiHandler.obtainMessage(100001, labelProperties.getProperty("GET_DATA_ERROR")));
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            uiHandler.sendMessage(uiHandler.obtainMessage(100001, labelProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
        }

        public void cancel() {
            cancelled = true;
        }

        public void loadPoints(int index) {
            if (agentList == null || agentList.size() == 0) {
                pointText.setText("此商品不支援");
                pendingData = new ChartDataTable(frequencyState.frequency, item.code, sink.flagCount);
                pendingData.setHasData(false);
                chart.setDataTable(pendingData);
                uiHandler.sendMessage(uiHandler.obtainMessage(100005, chart));
                return;
            }
            StockChartData data = chartData;
            if (data != null) {
                pendingData = null;
                requestCmPoint(sink.tag, frequencyState.compositeType, data.getBar(0).startTime, data.getBar(0).endTime);
            }
        }
    }

    private class RefreshTimer extends Handler {
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        private long startTime = 0;
        private long deadline = 0;
        public boolean enabled = true;

        public RefreshTimer() {
            sendEmptyMessageDelayed(0, 1000);
        }

        public void restart() {
            clockHandler.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, 1000);
        }

        public void extendDeadline() {
            deadline = System.currentTimeMillis() + 3000;
        }
    }

    @Override
    public void pausePage() {
        super.pausePage();
        isPaused = true;
        ScreenMonitor.getInstance().setActive(false);
    }

    @Override
    protected ArrayList<STKItem> getItemList() {
        return itemList;
    }

    @Override
    public void onHiddenStateChanged(boolean hidden) {
        super.onHiddenStateChanged(hidden);
        if (!hidden) {
            OnTouchListenerImp1.TouchStateListener listener = touchListener.touchStateListener;
            if (listener != null) {
                listener.onTouchStateChanged(true);
            }
        }
    }

    @Override
    protected int getItemPosition() {
        return itemIndex;
    }

    @Override
    protected Bundle getItemTable() {
        return indexBundle;
    }

}
