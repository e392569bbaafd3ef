package com.drateto.function;

import app.finance.StockBatch;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.chart.data.StockChartData;
import app.chart.indicator.CmPointIndicator;
import com.drateto.finance.chart.ChartLayer;
import com.drateto.finance.chart.ChartOverlayDrawable;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.ShapeFactory;
import com.drateto.finance.chart.TextRenderer;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import app.events.SettingsStore;
import indicator.BaseChart;
import indicator.CandlestickFullIndicator;
import indicator.Param;
import app.net.ResponseHandler;
import app.chart.setting.TechSettings;
import ui.adapter.ItemListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;
import app.resources3.DimenRes;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.widget.PopupWindow;
import app.navigation.StockAppUtils;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingView;
import android.content.res.Resources;
import android.content.res.TypedArray;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import app.util.PhoneDialer;
import com.drateto.variable.utility.ToastUtil;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.prefs.PrefKeys;
import app.telegram.QueryBuilder;
import app.chart.setting.LayerSelectPopup;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import com.drateto.variable.object.DeviceConfig;
import widget.ByteDecoder;
import app.events.StockObserver;
import app.dialog.PriceTextRenderer;
import android.util.TypedValue;
import app.events.StockObserver;
import app.messages.MessageProperties;
import indicator.VolumeStickIndicator;
import ui.fingerprint.FingerprintHelper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import app.net.Record;
import app.telegram.QuoteUrl;
import com.drateto.finance.chart.ChartRenderer;
import com.jakewharton.disklrucache.DiskLruCache;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentDataSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import app.chart.setting.ChartKey;
import app.navigation.BehaviorUtility;
import com.drateto.finance.chart.ChartData;
import app.chart.data.ChartDataTable;
import monitor.ScreenMonitor;
import app.net.AppLog;
import android.view.WindowManager;
import app.dialog.DialogHelper;
import android.widget.BaseAdapter;
import com.drateto.variable.object.EnumSet;
import app.chart.setting.DiagramParamDialog;

/**
 * 技術分析圖表頁面
 */
public class StockChartPage extends BaseChartFragment implements StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListener {

    /**
     * Drives periodic refreshing; the first tick arrives one second after construction, so
     * creating it starts the cycle.
     */
    private class RefreshTimer extends Handler {
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        private long startTime = 0, deadline = 0;
        public boolean enabled = true;

        public RefreshTimer() {
            sendEmptyMessageDelayed(0, 1000);
        }

        /**
         * Clears every pending message and callback on the page's timer before scheduling, so
         * repeated restarts leave a single tick queued one second out.
         */
        public void restart() {
            StockChartPage.this.clockHandler.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, 1000);
        }

        /**
         * Moves the deadline to three seconds from now on each call, so calls in quick succession
         * keep pushing it later.
         */
        public void extendDeadline() {
            deadline = System.currentTimeMillis() + 3000;
        }
    }

    private static BaseChart primaryIndicator;
    private static BaseChart secondaryIndicator;
    private static int primaryIndex;
    private static int secondaryIndex;

    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;
    private TextView infoText4;
    private TextView infoText5;
    private TextView infoText6;
    private boolean isExpanded;
    private View overlayView;
    private ImageView arrowIcon;
    private TextView statText1;
    private TextView statText2;
    private TextView statText3;
    private int statTypeIndex;
    private int statPeriodIndex;
    private String statQueryKey;
    private TechSettings chartSettings;
    private ArrayList<NativeCMPointTechAgentData> agentDataList;
    protected ListPopupWindow typePopup;
    private String pageKey;
    protected ListPopupWindow periodPopup;
    private STKItem stockItem;
    protected ListPopupWindow optionPopup;
    private ArrayList<STKItem> stockList;
    protected Drawable indicatorIcon1;
    protected Drawable indicatorIcon2;
    private Properties labelProperties;
    protected Drawable indicatorIcon3;
    private RefreshTimer clockHandler;
    protected Drawable indicatorIcon4;
    private PeriodConfig frequencyState;
    protected Drawable indicatorIcon5;
    protected Drawable indicatorIcon6;
    private UiHandler uiHandler;
    protected ArrayList<STKItem> itemList;
    protected int itemIndex;
    protected Bundle savedArgs;
    private CandlestickFullIndicator chartProvider;
    private int inquiryIndex;
    private DiskLruCache cacheHandle;
    private RelativeLayout chartContainer;
    private View mainView;
    private LinearLayout titlePanel;
    private View subView;
    private LinearLayout valuePanel;
    private int pageMode = 0;
    private boolean isInitialized = false;
    private boolean rotated = false;

    private RelativeLayout rootLayout = null;
    private RelativeLayout subRootLayout = null;

    private FuturesNumberChartView firstValueChart = null;
    private FuturesNumberChartView futuresChart2 = null;
    private FuturesNumberChartView fourthValueChart = null;
    private FuturesNumberChartView futuresChart4 = null;

    private ChartView mainChart = null;
    private ChartView auxChart = null;
    private int[] subChartTypes = {2, 0, 0};

    private boolean[] menuVisibility = {false, false, false};

    private ChartView[] subCharts = {null, null, null};
    private BaseChart[] subChartData = {null, null, null};
    private ChartDataFetcher[] subChartControllers = {null, null, null};
    private CmPointCallback[] chartLoaders = {null, null, null};
    private boolean[] subChartLoaded = {false, false, false};

    private TechDataRequester chartController = null;

    int[] subChartIds = {ViewIds.chart_sub1, ViewIds.chart_sub2, ViewIds.chart_sub3};
    /**
     * Time-scale steps in milliseconds; the last entry, Long.MAX_VALUE, acts as a step with no
     * upper limit.
     */
    private long[] timeScaleIntervals = {5000, 10000, 20000, 30000, Long.MAX_VALUE};
    private ChartTouchHandler subTouchHandler = new ChartTouchHandler();

    private ChartView overlayChart = null;
    private int itemPosition = 0;
    private StockChartData chartData = null;

    private boolean destroyed = false;
    private boolean isReady = false;
    private boolean isDataReady = false;
    private boolean isPaused = false;

    private ChartOverlayDrawable chartSettings2 = null;
    private int layoutMode = -1;
    private ViewGroup chartParent = null;
    private boolean isLoadingHistory = false;
    private boolean isInitial = true;
    private boolean autoRefresh = true;
    private boolean canBuy = false;
    private boolean fullScreen = false;
    private int requestCount = 300;
    private int longInterval = 1000;

    private String countString = String.valueOf(300);
    private String defaultIntervalText = String.valueOf(longInterval);
    private String[] periodValues = new String[7];
    private String[] periodTexts = new String[7];
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();

    int[] subChartValueIds = {ViewIds.pnl_chart_sub1_value, ViewIds.pnl_chart_sub2_value, ViewIds.pnl_chart_sub3_value};
    int[][] upDownIconIds = {{DrawableRes.img_ico_value_up1, DrawableRes.img_ico_value_dn1}, {DrawableRes.img_ico_value_up2, DrawableRes.img_ico_value_dn2},
            {DrawableRes.img_ico_value_up3, DrawableRes.img_ico_value_dn3}, {DrawableRes.img_ico_value_up4, DrawableRes.img_ico_value_dn4},
            {DrawableRes.img_ico_value_up5, DrawableRes.img_ico_value_dn5}, {DrawableRes.img_ico_value_up6, DrawableRes.img_ico_value_dn6}};
    private LinearLayout valueLayout = null;
    /**
     * -999 marks that no touch range has been recorded yet.
     */
    private int touchStartIndex = -999;
    private int touchEndIndex = -999;
    private boolean statShown = false;
    private boolean statLoaded = false;
    private int menuItemCount = 12;
    private int[][] pageIndexGroups = {{0, 1, 2, 3, 4, 5, 6}, {6, 7, 8, 9, 10, 11}};
    private boolean isAgentMode = false;

    protected String[] statLabels = { "買超", "賣超", "買張", "賣張", "買金額", "賣金額", "交易量", "獲利", "虧損", "囤貨", "出貨",
            "贏家", "輸家", "作量" };
    protected String[] periodLabels = { "近日", "5日", "10日", "20日", "60日", "120日", "240日" };

    private int selectedIndex = -1;
    private boolean dataReady = false;

    int[] zoomButtonIds = {ViewIds.btn_chart_sub1_zoom, ViewIds.btn_chart_sub2_zoom, ViewIds.btn_chart_sub3_zoom};
    int[] chartButtonIds = {ViewIds.btn_chart_sub1, ViewIds.btn_chart_sub2, ViewIds.btn_chart_sub3};

    private SelectionState pendingTimeScale = null;

    int[] controlPanelIds = {ViewIds.pnl_chart_sub1_ctrl, ViewIds.pnl_chart_sub2_ctrl, ViewIds.pnl_chart_sub3_ctrl};

    /**
     * The popup is always dismissed, but the chosen item is applied only when
     * CommonInfo.stockIndex is 1.
     */
    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StockChartPage.this.menuPopup.dismiss();
            if (CommonInfo.stockIndex == 1) {
                StockChartPage.this.switchItem(position);
            }
        }
    };

    private ResponseHandler pushListener = new ResponseHandler() {
        @Override
        public void onNotice(String status, String message) {}

        // Pushes that arrive before dataReady is set are dropped, not queued, so nothing merges
        // into stockItem before the page has data.
        @Override
        public void onPayload(String status, String message, byte[] data) {
            if (!StockChartPage.this.dataReady) {
                return;
            }
            ArrayList<STKItem> items = RDXParser.parseByType(RDXParser.ParserType.PUSH, data).items;
            // Only the first parsed item is looked at; a push carrying several items updates at
            // most one.
            STKItem item = items.get(0);
            String code = item.code;
            if (code == null) {
                return;
            }
            // Pushes for other codes are ignored; a match is merged into the held item and not
            // swapped in for it.
            if (code.equals(StockChartPage.this.stockItem.code)) {
                StockItemHelper.merge(StockChartPage.this.stockItem, item);
                StockChartPage page = StockChartPage.this;
                // Buying is enabled only when the item is tradable and cBuy is present, non-empty
                // and not "1".
                page.canBuy = AppConfigHelper.isMarketType10(page.activity, page.stockItem) && page.stockItem.cBuy != null
                        && !page.stockItem.cBuy.equals("") && !page.stockItem.cBuy.equals("1");
                TextRenderer.setItem(StockChartPage.this.canBuy, StockChartPage.this.stockItem);
                // Message 100004 carries the merged item so the labels are redrawn on the UI
                // thread.
                StockChartPage.this.uiHandler.sendMessage(StockChartPage.this.uiHandler.obtainMessage(100004, StockChartPage.this.stockItem));
            }
        }
    };

    /**
     * Rebuilds one sub chart. Position 0 always uses the fixed CmPoint formula and ignores
     * chartFormulaCode; positions 1 and 2 look the code up in the settings.
     */
    private void setupSubChart(int position, byte chartFormulaCode) {
        ChartView chartView = subCharts[position];
        if (chartView == null)
            return;

        // 先清空資料
        chartView.setData((StockChartData) null);

        TechSettings.TechFormula inputFormula = chartSettings.findFormula(chartFormulaCode);

        if (position == 0) {
            inputFormula = new TechSettings.TechFormula((byte)60, 335, null, CmPointIndicator.cmPointName, 2, "18" , 1 , 1 ,1);
        }

        // With no matching formula the chart is left empty, but view parameters are still saved so
        // the settings stay consistent.
        if (inputFormula == null) {
            chartSettings.saveViewParams();
            return;
        }

        subChartData[position] = ShapeFactory.createShape(inputFormula.code);
        if (subChartData[position] != null) {
            subChartData[position].setStock(stockItem);

            Param param = subChartData[position].getParam();
            if (param != null) {
                String key = param.getKey();
                // Saved parameters are keyed per period and page, as "periodIndex_pageKey", so
                // each frequency keeps its own indicator settings.
                String local = String.valueOf(frequencyState.periodIndex) + "_" + pageKey;
                if (chartSettings.loadChart(key, local, param)) {
                    subChartData[position].setParam(param);
                }
            }
        }

        ArrayList<ChartLayer> modules = new ArrayList<>();
        modules.add(subChartData[position]);
        subCharts[position].setLayers(modules);

        // The formula level picks the data source. 0 reuses the main chart's data, 1 fetches
        // history through ChartDataFetcher, 2 uses a CmPointCallback. Each branch cancels and
        // nulls the other source first, so a position never has two loaders running.
        int param = inputFormula.level;
        if (param == 0) {

            if (subChartControllers[position] != null) {
                subChartControllers[position].cancel();
            }
            subChartControllers[position] = null;

            if (chartLoaders[position] != null) {
                chartLoaders[position].cancel();
            }
            chartLoaders[position] = null;

            subCharts[position].setData(chartData);
        } else if (param == 1) {

            if (chartLoaders[position] != null) {
                chartLoaders[position].cancel();
            }
            chartLoaders[position] = null;

            subCharts[position].setData((StockChartData) null);

            subChartControllers[position] = new ChartDataFetcher(stockItem, subCharts[position], inputFormula);
            // History is requested only while the sub chart's menu is visible; otherwise
            // relayoutCharts triggers the load later.
            if (menuVisibility[position]) {
                subChartControllers[position].loadHistory(position);
            }
        } else if (param == 2) {

            if (subChartControllers[position] != null) {
                subChartControllers[position].cancel();
            }
            subChartControllers[position] = null;
            subCharts[position].setData((StockChartData) null);

            chartLoaders[position] = new CmPointCallback(stockItem, subCharts[position], inputFormula);
            boolean visible = menuVisibility[position];
        }

        // 同步主圖時間軸
        SelectionState timeScale = mainChart.getTimeScale();
        subCharts[position].setTimeScale(timeScale);

        if (rotated) {
            subCharts[position].setChartFrequencyText(inputFormula.title);
        }

        subCharts[position].invalidate();
        ((Button) rootLayout.findViewById(chartButtonIds[position])).setText(inputFormula.title);

        chartSettings.saveViewParams();
    }

    /**
     * Recomputes the value-scale width from the main chart's data and applies that one width to
     * every visible panel, so the plot areas stay aligned.
     */
    private void relayoutCharts() {
        switchOrientation();
        mainChart.setDataAndScroll(chartData, true);

        int valueScaleWidth = mainChart.computeValueScaleWidth();
        for (int i = 0; i < subChartTypes.length; i++) {
            if (subChartTypes[i] != 0 && subCharts[i] != null) {
                // Sub charts without a fetcher share the main data. Fetched ones load only when
                // visible, not yet loaded, and the first main bar has nonzero d and c, so no
                // request goes out before real main data exists.
                if (subChartControllers[i] == null) {
                    subCharts[i].setData(chartData);
                } else {
                    if (menuVisibility[i]) {
                        if (chartData != null && chartData.getBar(0) != null && chartData.getBar(0).firstTime != 0L && chartData.getBar(0).lastTime != 0L && !subChartLoaded[i]) {
                            subChartControllers[i].loadHistory(i);
                        }
                    }
                }
            }
        }
        if (overlayChart != null) {
            overlayChart.setData(chartData);
        }

        // -1 clears any selection after the data changes.
        selectPosition(-1);

        mainChart.setWidthValueScale(valueScaleWidth);
        View root = rootLayout.findViewById(ViewIds.pnl_chart_ctrl);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
        // The extra 10 pixels keep the control panel clear of the value scale.
        params.rightMargin = valueScaleWidth + 10;

        root.setLayoutParams(params);
        LinearLayout.LayoutParams valueScaleParam = new LinearLayout.LayoutParams(valueScaleWidth, -1);
        rootLayout.findViewById(ViewIds.pnl_space).setLayoutParams(valueScaleParam);
        rootLayout.findViewById(ViewIds.pnl_time_scale_ctrl).setLayoutParams(valueScaleParam);
        for (int i = 0; i < subChartIds.length; i++) {
            if (subChartTypes[i] != 0 && subCharts[i] != null) {
                rootLayout.findViewById(controlPanelIds[i]).setLayoutParams(valueScaleParam);
                ChartView chart = subCharts[i];
                if (chart != null) {
                    chart.setWidthValueScale(valueScaleWidth);
                }
            }

        }

        clearChartState();
        rootLayout.findViewById(ViewIds.pnl_time_scale).refreshDrawableState();
        updateDataBar();
        // Runs once: the first full layout turns auto refresh on.
        if (isInitial) {
            isInitial = false;
            autoRefresh = true;
        }
        refreshValueLabels();
    }

    /**
     * Type 0 reloads saved parameters into the existing layer and assumes subChartData[position]
     * is already set. Types 1, 2 and 3 switch to sub-chart types 3, 1 and 2.
     */
    private void handleChartEvent(int type, int position, byte code) {
        // 0: 重新載入參數，其餘切換副圖類型
        switch (type) {
            case 0:
                Param param = subChartData[position].getParam();

                String key = param.getKey();
                String local = String.valueOf(frequencyState.periodIndex) + "_" + pageKey;
                chartSettings.loadChart(key, local, param);
                subChartData[position].setParam(param);

                refreshValueLabels();
                break;
            case 1:
                cycleSubChartType(position, 3);
                break;
            case 2:
                cycleSubChartType(position, 1);
                break;
            case 3:
                cycleSubChartType(position, 2);
                break;
            default:
                break;
        }
    }

    /**
     * When stockIndex is 1 and the cache is used, the scroll flag is sent without a frame tag.
     * Otherwise a FRAME tag is required, and without one nothing is sent.
     */
    private void onChartTouched(boolean intercept) {

        if (CommonInfo.stockIndex == 1 && CommonInfo.useCache) {
            Bundle b = new Bundle();
            b.putBoolean("IsScroll", intercept);
            SettingsStore.notifier.dispatch(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, b, null);
        } else {
            String tag = configBundle.getString("FRAME");
            if (tag == null) {
                return;
            }
            Bundle b = new Bundle();
            b.putString("FRAME", tag);
            b.putBoolean("IsScroll", intercept);
            SettingsStore.notifier.dispatch(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, b, null);
        }
    }

    /**
     * scale unit width
     *
     * @param ratio  scale ratio
     * @param factor divisor of the plot width
     * @return whether the unit width changed
     */
    private boolean scaleUnitWidth(float ratio, int factor) {
        // The unit width must stay between 4 and 89 inclusive. For example, plotWidth 600 with
        // factor 10 gives 60 and is applied, while factor 200 gives 3 and is rejected with false.
        int newUnitWidth = mainChart.chartRect.innerWidth / factor;
        if (newUnitWidth > 3 && newUnitWidth < 90) {
            chartSettings.setUnitWidth(newUnitWidth);
            mainChart.zoomUnitWidth(newUnitWidth, ratio);
            // The selected index is read before clearChartState and selected again afterwards, so
            // zooming keeps the cursor on the same bar.
            int selectedIndex = mainChart.getTimeScale().index;
            clearChartState();
            if (selectedIndex != -1) {
                selectPosition(selectedIndex);
            }
            return true;
        }
        return false;
    }

    /** size up */
    private void increaseUnitWidth() {
        int unitWidth = mainChart.getUnitWidth() + 1;
        // Upper bound 89, matching scaleUnitWidth.
        if (unitWidth < 90) {
            chartSettings.setUnitWidth(unitWidth);
            mainChart.setUnitWidth(unitWidth);
            int selectedIndex = mainChart.getTimeScale().index;
            clearChartState();
            if (selectedIndex != -1)
                selectPosition(selectedIndex);
        }
    }

    /** size down */
    private void decreaseUnitWidth() {
        int unitWidth = mainChart.getUnitWidth() - 1;
        // Lower bound 4, matching scaleUnitWidth.
        if (unitWidth > 3) {
            chartSettings.setUnitWidth(unitWidth);
            mainChart.setUnitWidth(unitWidth);
            int selectedIndex = mainChart.getTimeScale().index;
            clearChartState();
            if (selectedIndex != -1)
                selectPosition(selectedIndex);
        }
    }

    /** 字串作成 */
    private String buildCacheKey() {
        // The parts are joined with no separator. The trailing "C" or "F" keeps rotated and
        // unrotated layouts in separate cache entries.
        return new StringBuilder().append(frequencyState.fieldKey).append(frequencyState.revertFlag).append(stockItem.code).append(rotated ? "C" : "F").toString();
    }

    /** 顏色比較 */
    private int compareColor(double cur, double prev) {
        // Equal values, or a NaN on either side, fall through to yellow.
        if (cur > prev) {
            return Color.GREEN;
        }
        return (cur < prev) ? Color.RED : Color.YELLOW;
    }

    /** orientation switch */
    private void switchOrientation() {
        // In landscape this toggles full screen directly; otherwise message 5 is posted to the UI
        // handler.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            functionHost.toggleFullScreen();
        } else {
            uiHandler.sendMessage(uiHandler.obtainMessage(5, null));
        }
    }

    /**
     * toggle sub charts visibility and relayout based on settings.
     *
     * @param silent whether to reset the sub chart types.
     */
    private void updateSubChartVisibility(boolean silent) {
        // Silent mode resets each shown sub chart to type 2. Hidden charts always get type 0 so
        // the layout loops skip them.
        subChartTypes[0] = silent ? 2 : subChartTypes[0];

        // Layout above 0 shows the second sub chart, and above 1 the third. The first sub panel is
        // touch-handled only while the second is hidden.
        if (chartSettings.layout > 0) {
            subCharts[1].setVisibility(View.VISIBLE);
            rootLayout.findViewById(ViewIds.pnl_chart_sub1_ctrl).setOnTouchListener(null);
            rootLayout.findViewById(ViewIds.btn_chart_sub1_zoom).setVisibility(View.VISIBLE);
            rootLayout.findViewById(ViewIds.pnl_chart_sub2).setVisibility(View.VISIBLE);
            if (silent) {
                subChartTypes[1] = 2;
            }
        } else {
            subCharts[1].setVisibility(View.GONE);
            rootLayout.findViewById(ViewIds.pnl_chart_sub1_ctrl).setOnTouchListener(touchListener);
            rootLayout.findViewById(ViewIds.btn_chart_sub1_zoom).setVisibility(View.GONE);
            rootLayout.findViewById(ViewIds.pnl_chart_sub2).setVisibility(View.GONE);
            subChartTypes[1] = 0;
        }

        // A missing third chart view forces type 0 regardless of layout.
        if (subCharts[2] == null) {
            subChartTypes[2] = 0;
        } else {
            if (chartSettings.layout > 1) {
                subCharts[2].setVisibility(View.VISIBLE);
                rootLayout.findViewById(ViewIds.pnl_chart_sub3).setVisibility(View.VISIBLE);
                if (silent) {
                    subChartTypes[2] = 2;
                }
            } else {
                subCharts[2].setVisibility(View.GONE);
                rootLayout.findViewById(ViewIds.pnl_chart_sub3).setVisibility(View.GONE);
                subChartTypes[2] = 0;
            }
        }

        // Order matters: buttons and main series come first, then each sub chart is rebuilt
        // against the current main time scale, and labels and layout come last.
        updateSubChartButtons();
        updateSeries(chartSettings.chartMain, chartSettings.chartMainPoint);
        setupSubChart(0, (byte) 79);
        setupSubChart(1, chartSettings.chartSub2);
        setupSubChart(2, chartSettings.chartSub3);
        refreshValueLabels();
        rootLayout.findViewById(ViewIds.pnl_chart).requestLayout();
        applyChartLayout();
    }

    /** cache data convert << byte >> */
    private byte readFirstByte(String key , byte defaultValue) {
        try {
            byte[] data = SqliteCacheUtil.loadBytes(activity, key);

            if (data!= null && data.length >= 1) {
                return data[0];
            }
        } catch (Exception e) {

        }

        return defaultValue;
    }

    private static BaseChart chartDataMain;

    private static BaseChart chartDataStore;

    private static int pointCount;

    private static int dataRowCount;

    private boolean chartReady = false;

    private boolean isFullScreen = false;

    private boolean isLandscapeLocked = false;

    private int defaultCount = 300;

    private int maxCacheCount = 1000;

    private boolean returnToPortrait = false;

    private boolean stateFlag = false;


    private void refreshChart() {
        for (int i = 0; i < subChartLoaded.length; i++) {
            subChartLoaded[i] = false;
        }
        if (mainChart == null) {
            return;
        }
        if (!isComposite) {
            functionHost.setOrderEnabled(isMarketEnabled(stockItem.code));
        }
        if (overlayChart != null) {
            overlayChart.setData(null);
        }
        if (chartController != null) {
            chartController.dispose();
        }
        chartController = new TechDataRequester();
        for (int i = 0; i < chartButtonIds.length; i++) {
            ChartView subChart = subCharts[i];
            if (subChart == null) {
                continue;
            }
            subChart.setData(null);
            if (subChartTypes[i] != 0) {
                ChartDataFetcher fetcher = subChartControllers[i];
                if (fetcher != null) {
                    fetcher.cancel();
                    TechSettings.TechFormula formula;
                    if (i == 0) {
                        formula = chartSettings.findFormula(chartSettings.chartSub1);
                    } else if (i == 1) {
                        formula = chartSettings.findFormula(chartSettings.chartSub2);
                    } else if (i == 2) {
                        formula = chartSettings.findFormula(chartSettings.chartSub3);
                    } else {
                        formula = null;
                    }
                    subChartControllers[i] = new ChartDataFetcher(this.stockItem, subCharts[i], formula);
                }
            }
        }

        TextView localTextView1 = (TextView) this.rootLayout.findViewById(ViewIds.txt_header);
        LinearLayout localLinearLayout2 = (LinearLayout) this.rootLayout.findViewById(ViewIds.pnl_name2);
        if (this.rootLayout != null) {
            this.rootLayout.findViewById(ViewIds.pnl_header);
        }

        if ((localTextView1 != null) && (!this.isFullScreen)) {
            if (this.stockItem.name2 != null) {
                TextView name2First = (TextView) this.rootLayout.findViewById(ViewIds.txt_name2_1);
                TextView name2Second = (TextView) this.rootLayout.findViewById(ViewIds.txt_name2_2);
                name2First.setText(this.stockItem.name2[0]);
                name2Second.setText(this.stockItem.name2[1]);
                localTextView1.setVisibility(8);
                localLinearLayout2.setVisibility(0);
            } else {
                if (this.stockItem.marketType == null)
                    localTextView1.setText(this.stockItem.name == null ? this.stockItem.code : this.stockItem.name);
                else if ((this.stockItem.marketType.equals("11")) || (this.stockItem.marketType.equals("12")) || (this.stockItem.marketType.equals("13")))
                    localTextView1.setText(this.stockItem.code);
                else
                    localTextView1.setText(this.stockItem.name);
                localTextView1.setVisibility(0);
                localLinearLayout2.setVisibility(8);
            }
        }

        this.secondarySlidingView = ((SlidingView) this.rootLayout.findViewById(ViewIds.slidingTitle));
        if (this.activity.getRequestedOrientation() == 0) {
            this.titleView = ((DratetoTextView) this.rootLayout.findViewById(ViewIds.actionbar_title));
            this.bottomButton = ((DratetoActionBarButton) this.rootLayout.findViewById(ViewIds.title_Bottom));
            this.overlayView = this.rootLayout.findViewById(ViewIds.title_bottom_layout);
            this.leftIcon = ((ImageView) this.rootLayout.findViewById(ViewIds.title_left));
            this.rightIcon = ((ImageView) this.rootLayout.findViewById(ViewIds.title_right));
        } else {
            this.overlayView = this.contentView.findViewById(ViewIds.title_bottom_layout);
        }

        if (this.secondarySlidingView != null) {
            if (this.stockItem.name2 != null) {
                this.secondarySlidingView.setTextName(this.stockItem.name);
                this.titleView.setText(this.stockItem.name);
            } else {
                if (this.stockItem.marketType == null) {
                    localTextView1.setText(this.stockItem.name == null ? this.stockItem.code : this.stockItem.name);
                    this.titleView.setText(this.stockItem.name);
                } else if ((this.stockItem.marketType.equals("11")) || (this.stockItem.marketType.equals("12")) || (this.stockItem.marketType.equals("13"))) {
                    this.secondarySlidingView.setTextName(this.stockItem.code);
                    this.titleView.setText(this.stockItem.code);
                } else {
                    this.secondarySlidingView.setTextName(this.stockItem.name);
                    this.titleView.setText(this.stockItem.name);
                }
            }

            if (CommonInfo.showVolumeLine) {
                if (!this.isLandscapeLocked) {
                    this.secondarySlidingView.setEnableSliding(this.itemList.size() > 1);
                }
                this.secondarySlidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
                    @Override
                    public void onSelectedChanged(boolean open) {
                        int i = CommonInfo.stockIndex;
                        if (open) {
                            if ((i == 0) || (i == 1) || (i == 2) || (i == 3)) {
                                menuPopup.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 2.0F / 3.0F));
                                menuPopup.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3.0F));
                                menuPopup.setAnchorView(secondarySlidingView);
                                menuPopup.show();
                                menuPopup.getListView().setSelection(itemIndex);
                                menuPopup.getListView().setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
                                menuPopup.getListView().setDivider(new ColorDrawable(-16777216));
                                menuPopup.getListView().setDividerHeight(DisplayUtil.dpToPx(activity, 1));
                                menuPopup.getListView().setCacheColorHint(0);
                            }
                        } else {
                            if ((i == 0) || (i == 1) || (i == 2) || (i == 3)) {
                                menuPopup.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onSwipeLeft() {
                        isLandscapeLocked = true;
                        if ((CommonInfo.stockIndex == 2) || (CommonInfo.stockIndex == 1) || (CommonInfo.stockIndex == 0))
                            StockChartPage.this.showPreviousItem();
                    }

                    @Override
                    public void onSwipeRight() {
                        isLandscapeLocked = true;
                        if ((CommonInfo.stockIndex == 2) || (CommonInfo.stockIndex == 1) || (CommonInfo.stockIndex == 0))
                            StockChartPage.this.showNextItem();
                    }
                });
            } else {
                this.secondarySlidingView.setVisibility(8);
                if (this.activity.getRequestedOrientation() == 0) {
                    this.titleView.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(this.activity) / 6;
                } else {
                    this.titleView.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(this.activity) / 5;
                }
                this.titleView.setTextSize(this.activity.getResources().getDimensionPixelSize(DimenRes.actionbar_stock_name_text_size));
                this.titleView.setGravity(17);
                this.titleView.setTextColor(-1);

                this.bottomButton.getLayoutParams().height = this.bottomButton.getLayoutParams().width = DisplayUtil.dpToPxInt(this.activity, 8);
                this.bottomButton.setBackgroundResource(DrawableRes.bk_icon_arrow_down_solid_5_p);

                if ((this.itemList != null) && (this.itemList.size() > 1)) {
                    this.leftIcon.getLayoutParams().width = this.rightIcon.getLayoutParams().width = DisplayUtil.dpToPxInt(this.activity, 20);

                    this.leftIcon.setImageResource(DrawableRes.bk_icon_arrow_left_solid_20_n);
                    this.rightIcon.setImageResource(DrawableRes.bk_icon_arrow_right_solid_20_n);

                    this.leftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            showPreviousItem();
                        }
                    });
                    this.rightIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            showNextItem();
                        }
                    });

                    View leftRoot;
                    if (this.activity.getRequestedOrientation() == 0) {
                        leftRoot = this.rootLayout.findViewById(ViewIds.left_root);
                        leftRoot.getLayoutParams().height = leftRoot.getLayoutParams().width = DisplayUtil.dpToPxInt(this.activity, 25);
                    } else {
                        leftRoot = this.contentView.findViewById(ViewIds.left_root);
                    }

                    leftRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            showPreviousItem();
                        }
                    });

                    View rightRoot;
                    if (this.activity.getRequestedOrientation() == 0) {
                        rightRoot = this.rootLayout.findViewById(ViewIds.right_root);
                        rightRoot.getLayoutParams().height = rightRoot.getLayoutParams().width = DisplayUtil.dpToPxInt(this.activity, 25);
                    } else {
                        rightRoot = this.contentView.findViewById(ViewIds.right_root);
                    }

                    rightRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            showNextItem();
                        }
                    });

                    this.titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            showStockListDropdown();
                        }
                    });

                    this.titleView.setVisibility(0);
                    leftRoot.setVisibility(0);
                    rightRoot.setVisibility(0);
                    this.overlayView.setVisibility(0);
                } else {
                    this.leftIcon.setVisibility(8);
                    this.rightIcon.setVisibility(8);
                    this.overlayView.setVisibility(8);
                }
            }

            ListPopupWindow window = this.menuPopup;
            if (window != null) {
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SlidingView view = StockChartPage.this.secondarySlidingView;
                        if (view != null) {
                            view.reset();
                            StockChartPage.this.bottomButton.setBackgroundResource(DrawableRes.bk_icon_arrow_down_solid_5_p);
                            StockChartPage.this.titleView.setTextColor(-1);
                            StockChartPage.this.updateTitle(StockChartPage.this.itemList.get(StockChartPage.this.itemIndex));
                        }
                    }
                });
            }
        }

        if (!this.isFullScreen) {
            this.rootLayout.findViewById(ViewIds.pnl_stock).setVisibility(this.chartReady ? 0 : 8);
            if (this.rootLayout.findViewById(ViewIds.pnl_header) != null) {
                this.rootLayout.findViewById(ViewIds.pnl_header).setSelected(this.chartReady);
            }
        }

        if ((this.stockItem != null) && (this.stockItem.error == null)) {
            this.chartController.startRequest();
            this.rootLayout.findViewById(ViewIds.pnl_chart).setVisibility(View.VISIBLE);
            this.rootLayout.findViewById(ViewIds.pnl_error).setVisibility(View.GONE);
        } else {
            this.chartData = null;
            TextView localTextView2 = (TextView) this.rootLayout.findViewById(ViewIds.txt_error);

            if (this.stockItem != null)
                DisplayUtil.fitText(localTextView2, this.stockItem.error + "(\u6280\u8853\u7dda\u5716)", (int) DisplayUtil.getScreenWidth(this.activity), DisplayUtil.dpToPx(this.activity, 16), -1);
            else {
                DisplayUtil.fitText(localTextView2, "error(\u6280\u8853\u7dda\u5716)", (int) DisplayUtil.getScreenWidth(this.activity), DisplayUtil.dpToPx(this.activity, 16), -1);
            }
            this.rootLayout.findViewById(ViewIds.pnl_chart).setVisibility(View.GONE);
            this.rootLayout.findViewById(ViewIds.pnl_error).setVisibility(View.VISIBLE);
        }

        if (this.isLandscapeLocked) {
            this.isLandscapeLocked = false;
        }
    }


    private void mergeCachedData(String cacheKey, String[] replyParts) {
        byte[] cache = DiskCacheUtility.readBytes(this.cacheHandle, buildCacheKey());
        if (cache == null)
            return;

        // field and record separators of the reply format
        String fieldSeparator = String.valueOf('\u0002');
        String recordSeparator = String.valueOf('\u0003');
        String cached = StockAppUtils.bytesToString(AppConfigHelper.copyAll(cache));
        if (cached.length() > 0) {
            String[] records = cached.split(recordSeparator);
            String cachedData = null;
            int cachedCount = 0;
            for (int i = 0; i < records.length; i++) {
                String[] fields = records[i].split(fieldSeparator);
                for (int j = 0; j < fields.length; j++) {
                    String[] pair = fields[j].split("=");
                    if (pair[0].equalsIgnoreCase("S") && pair.length > 1) {
                        if (!this.stockItem.code.equals(pair[1])) {
                            return;
                        }
                    } else if (pair[0].equalsIgnoreCase("T") && pair.length > 1) {
                        if (!this.frequencyState.fieldKey.equals(pair[1])) {
                            return;
                        }
                    } else if (pair[0].equalsIgnoreCase("C") && pair.length > 1) {
                        cachedCount = Integer.parseInt(pair[1]);
                    } else if (pair[0].equalsIgnoreCase("D") && pair.length > 1) {
                        cachedData = pair[1];
                    }
                }
            }
            int newCount = 0;
            String newData = null;
            for (int i = 0; i < replyParts.length; i++) {
                String[] fields = replyParts[i].split(fieldSeparator);
                for (int j = 0; j < fields.length; j++) {
                    String[] pair = fields[j].split("=");
                    if (pair[0].equalsIgnoreCase("C") && pair.length > 1) {
                        newCount = Integer.parseInt(pair[1]);
                    } else if (pair[0].equalsIgnoreCase("D") && pair.length > 1) {
                        newData = pair[1];
                        break;
                    }
                }
            }
            String lastCachedTime = cachedData.substring(cachedData.lastIndexOf("\n") + 1, cachedData.length()).split(",")[0];
            if (!lastCachedTime.equals(newData.substring(0, newData.indexOf(",")))) {
                DiskCacheUtility.remove(this.cacheHandle, cacheKey);
                DiskCacheUtility.flushCache(this.cacheHandle);
                return;
            }
            int limit;
            if (this.isFullScreen) {
                limit = this.defaultCount;
            } else {
                limit = this.maxCacheCount;
            }
            if (cachedCount + newCount > limit && newCount < limit) {
                // drop the oldest cached rows so that old and new rows together stay within the limit
                String[] parts = cached.split("D=");
                int offset = 0;
                for (int i = 0; i < newCount - 1; i++) {
                    offset = parts[1].indexOf("\n", offset) + 1;
                }
                String head = parts[0];
                String body = parts[1];
                String merged = (head + "D=" + body.substring(offset, body.length())).split(lastCachedTime)[0] + newData;
                merged.trim();
                DiskCacheUtility.writeBytes(this.cacheHandle, cacheKey, StockAppUtils.stringToUtf8Bytes(merged));
                DiskCacheUtility.flushCache(this.cacheHandle);
            } else {
                DiskCacheUtility.remove(this.cacheHandle, cacheKey);
                DiskCacheUtility.flushCache(this.cacheHandle);
            }
        }
    }


    private void parseChartData(String key, PeriodConfig state, StockChartData data, byte[] bytes) {
        String fieldSeparator = String.valueOf('\u0002');
        String recordSeparator = String.valueOf('\u0003');
        String text = StockAppUtils.bytesToString(AppConfigHelper.copyAll(bytes));
        if (text.length() > 0) {
            String[] records = text.split(recordSeparator);
            for (int i = 0; i < records.length; i++) {
                String[] fields = records[i].split(fieldSeparator);
                for (int j = 0; j < fields.length; j++) {
                    String[] pair = fields[j].split("=");
                    if (pair[0].equalsIgnoreCase("S")) {
                        String value = pair[1];
                    } else if (!pair[0].equalsIgnoreCase("T")) {
                        if (pair[0].equalsIgnoreCase("C")) {
                            String value = pair[1];
                        } else if (pair[0].equalsIgnoreCase("D") && pair.length > 1) {
                            String[] rows = pair[1].split("\n");
                            BaseBundle specialTag = this.stockItem.specialTag;
                            boolean scaledByTag = specialTag != null && specialTag.containsKey("I_E3");
                            dataRowCount = rows.length;
                            for (int k = 0; k < rows.length; k++) {
                                String[] cols = rows[k].split(",");
                                long time;
                                float open;
                                float high;
                                float low;
                                float close;
                                if (scaledByTag) {
                                    time = Long.parseLong(cols[0]);
                                    open = Float.parseFloat(StockItemHelper.scaleByTag(this.stockItem.specialTag, cols[1]));
                                    high = Float.parseFloat(StockItemHelper.scaleByTag(this.stockItem.specialTag, cols[2]));
                                    low = Float.parseFloat(StockItemHelper.scaleByTag(this.stockItem.specialTag, cols[3]));
                                    close = Float.parseFloat(StockItemHelper.scaleByTag(this.stockItem.specialTag, cols[4]));
                                } else {
                                    time = Long.parseLong(PriceFormatUtils.formatByMarket(this.stockItem.marketType, cols[0]));
                                    open = Float.parseFloat(PriceFormatUtils.formatByMarket(this.stockItem.marketType, cols[1]));
                                    high = Float.parseFloat(PriceFormatUtils.formatByMarket(this.stockItem.marketType, cols[2]));
                                    low = Float.parseFloat(PriceFormatUtils.formatByMarket(this.stockItem.marketType, cols[3]));
                                    close = Float.parseFloat(PriceFormatUtils.formatByMarket(this.stockItem.marketType, cols[4]));
                                }
                                data.append(time, open, close, high, low,
                                        cols[5].indexOf(".") > -1 ? (long) Float.parseFloat(cols[5]) : Long.parseLong(cols[5]));
                            }
                            data.setDecimals(pointCount = getDecimalDigits());
                            chartDataStore.setPrecision(pointCount);
                            chartDataMain.setPrecision(pointCount);
                            data.label = this.stockItem.type;
                        }
                    }
                }
            }
        }
    }


    private void handleBackPressed() {
        this.chartSettings.saveViewParams();
        if (this.activity.getRequestedOrientation() == 0) {
            this.activity.setRequestedOrientation(1);
            this.returnToPortrait = true;
            return;
        }
        getActionBar().show();
        if (CommonInfo.stockIndex == 1 && CommonInfo.popOnBack) {
            getFragmentManager().popBackStack();
        } else if (CommonInfo.stockIndex == 2) {
            getFragmentManager().popBackStack();
        }
    }


    private int chartMode = 0;

    private LinearLayout bottomLayout;


    private String[] frequencyLabels = new String[7];

    private String[] frequencyValues = new String[7];

    private View chartRootView;

    protected Bundle indexBundle;


    private void refreshQuote() {

        // A stock already marked with an error is not queried again.
        if (stockItem.error != null) {
            return;
        }

        // Marks data as not ready and shows loading (landscape) or posts UI message 4 (portrait)
        // before the query is sent.
        dataReady = false;
        switchOrientation2();

        PublishTelegram telegram = PublishTelegram.getInstance();

        telegram.sendStockQuery(
                telegram.getExchangeServiceType(stockItem.code, true),
                QueryBuilder.getInstance().buildDefaultStockQuery(stockItem.code),
                new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {

                        switchOrientation();

                        if (response.resultCode == 0
                                && response.errorCode == 0) {
                            StockBatch tw = ParserTelegram.parse(
                                    ParserTelegram.ParserType.QUERY,
                                    AppConfigHelper.copyAll(response.rawData));

                            // Only the first parsed item is used to update the current stock.
                            STKItem item = tw.items.get(0);

                            StockItemHelper.updateItem(stockItem, item);

                            // The update may set an error on the stock, in which case the rest of
                            // the refresh is skipped.
                            if (stockItem.error != null) {
                                return;
                            }

                            if (!isComposite) {
                                PublishTelegram telegram = PublishTelegram
                                        .getInstance();

                                telegram.sendStocksByList(
                                        telegram.getExchangeServiceType(stockItem.code, false),
                                        stockItem.code);

                                // The updated stock is written back at the position indexBundle
                                // maps its code to, and the list is stored again in the composite
                                // data.
                                itemList.set(
                                        indexBundle.getInt(item.code),
                                        stockItem);
                                StockAppUtils.getCompositeData(compositeKey)
                                        .putParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST, itemList);
                            }

                            // The push listener is registered only once, so repeated refreshes do
                            // not add duplicate listeners.
                            if (!NetworkManager.getInstance()
                                    .containsPushListener(
                                            pushListener)) {
                                NetworkManager.getInstance()
                                        .addPushListener(
                                                pushListener);
                            }

                            itemList.set(itemIndex, stockItem);

                            // View changes run on the UI thread because the response arrives on
                            // the network callback.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    updateSubChartVisibility(true);

                                    if (!isComposite) {
                                        isLandscapeLocked = true;
                                    }

                                    isInitial = true;
                                    refreshChart();

                                    if (slidingView != null) {
                                        // Market types "11", "12" and "13" show the code as the
                                        // title; other types, or a null market type that throws,
                                        // show the name.
                                        try {
                                            if (itemList.get(itemIndex).marketType.equals("11")) {
                                                slidingView.setTextName(itemList.get(itemIndex).code);
                                            } else if (itemList.get(itemIndex).marketType.equals("12")) {
                                                slidingView.setTextName(itemList.get(itemIndex).code);
                                            } else if (itemList.get(itemIndex).marketType.equals("13")) {
                                                slidingView.setTextName(itemList.get(itemIndex).code);
                                            } else {
                                                slidingView.setTextName(itemList.get(itemIndex).name);
                                            }
                                        } catch (Exception e) {
                                            slidingView.setTextName(itemList.get(itemIndex).name);
                                            e.printStackTrace();
                                        }
                                    }

                                    if (secondarySlidingView != null) {
                                        try {
                                            if (itemList.get(itemIndex).marketType.equals("11")) {
                                                secondarySlidingView.setTextName(itemList.get(itemIndex).code);
                                            } else if (itemList.get(itemIndex).marketType.equals("12")) {
                                                secondarySlidingView.setTextName(itemList.get(itemIndex).code);
                                            } else if (itemList.get(itemIndex).marketType.equals("13")) {
                                                secondarySlidingView.setTextName(itemList.get(itemIndex).code);
                                            } else {
                                                secondarySlidingView.setTextName(itemList.get(itemIndex).name);
                                            }
                                        } catch (Exception e) {
                                            secondarySlidingView.setTextName(itemList.get(itemIndex).name);
                                            e.printStackTrace();
                                        }
                                    }

                                    refreshMenuAdapter();
                                }

                            });
                        } else {
                            ToastUtil.showMessage(activity,
                                    response.message);
                        }
                    }

                    @Override
                    public void onDisconnect() {

                        ToastUtil.showMessage(activity,
                                getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                        switchOrientation();
                    }
                });
    }


    private void clearChartState() {

        SelectionState timeScale = mainChart.getTimeScale();

        // Type 0 marks an unused sub-chart slot, so it is skipped along with slots that have no
        // view.
        for (int i = 0; i < subChartTypes.length; i++) {
            if (subChartTypes[i] == 0
                    || subCharts[i] == null) {
                continue;
            }

            subCharts[i].setTimeScale(timeScale);
        }

        // After the sub charts take the main chart's time scale, a selection that fell outside the
        // new window is pulled back to the nearest edge; -1 means nothing is selected and is left
        // alone.
        if (timeScale.index != -1) {
            if (timeScale.index < timeScale.startPos) {
                selectPosition(timeScale.startPos);
            } else if (timeScale.index > timeScale.endPos) {
                selectPosition(timeScale.endPos);
            }
        }

        if (chartProvider != null) {
            chartProvider.setHighlight(timeScale.startPos, timeScale.endPos);
        }
        refreshValueLabels();
        chartSettings2.invalidateSelf();
    }


    private void updateSubChartButtons() {

        int id = 0;
        for (int i = 0; i < chartButtonIds.length; i++) {

            if (subCharts[i] != null) {
                id = zoomButtonIds[i];
                ImageView zoomButton = (ImageView) rootLayout.findViewById(id);

                // Type 2 is shown with the mini icon, type 1 is hidden with the extend icon and
                // type 3 is shown with the shrink icon; other types leave the button unchanged.
                switch (subChartTypes[i]) {
                    case 2:
                        zoomButton.setImageResource(DrawableRes.slt_ico_mini);
                        zoomButton.invalidate();
                        subCharts[i].setVisibility(View.VISIBLE);
                        subCharts[i].requestLayout();

                        break;
                    case 1:
                        zoomButton.setImageResource(DrawableRes.slt_ico_extend);
                        zoomButton.invalidate();
                        subCharts[i].setVisibility(View.GONE);
                        subCharts[i].requestLayout();
                        break;
                    case 3:
                        zoomButton.setImageResource(DrawableRes.slt_ico_shrink);
                        zoomButton.invalidate();
                        subCharts[i].setVisibility(View.VISIBLE);
                        subCharts[i].requestLayout();
                        break;

                }
            }
        }
    }


    /**
     * Stores the frequency as a single byte in the SQLite cache under the given key.
     */
    private void saveFrequency(String key, byte frequency) {
        byte[] bytes = new byte[1];
        bytes[0] = frequency  ;

        SqliteCacheUtil.saveBytes(activity, key, bytes);
    }


    private void resizeSubCharts(int sizeDn) {
        Resources res = activity.getResources();

        // The action bar height is read from the theme attribute and the TypedArray is recycled
        // immediately after.
        TypedArray ta = activity.obtainStyledAttributes(new int[] {android.R.attr.actionBarSize });
        float actionBarHeight = ta.getDimension(0, 0);
        ta.recycle();

        ViewGroup panelGroup = (ViewGroup) rootLayout
                .findViewById(ViewIds.pnl_chart);
        ViewGroup panelDn = (ViewGroup) panelGroup
                .findViewById(ViewIds.pnl_chart_dn);
        // Default lower-panel height is half of the screen height minus the action bar, status bar
        // and navigation bar; e.g. a 1920 screen with 168, 72 and 120 px bars gives
        // (1920-168-72-120)/2 = 780.
        int defaultHeight = ((int) DisplayUtil.getScreenHeight(activity)
                - (int) actionBarHeight
                - PhoneDialer.getStatusBarHeight(activity)
                - DisplayUtil.getNavigationBarHeight(activity)) / 2;

        // -1 asks for the default size, 10 px below the computed half height.
        if (sizeDn == -1) {
            sizeDn = defaultHeight - 10;
        }

        // Sums one fixed sub-chart height per sub chart whose type is not 0; layout mode 2
        // reserves nothing, so the minimum height stays 0 there.
        int subHeight = 0;
        if (layoutMode != 2) {
            for (int i = 0; i < subChartTypes.length; i++) {
                if (subChartTypes[i] != 0) {
                    subHeight += res
                            .getDimensionPixelSize(DimenRes.dmn_pnl_chart_sub_height);
                }
            }
        }

        // The requested height is first capped at the default half height and then raised to at
        // least the reserved sub-chart height, so the lower bound wins if the two conflict.
        sizeDn = Math.min(defaultHeight, sizeDn);
        sizeDn = Math.max(subHeight, sizeDn);

        LinearLayout.LayoutParams lp;
        // When the panel shrinks to exactly the reserved minimum the sub charts get zero height
        // and zero weight; otherwise they share the panel by weight.
        if (sizeDn == subHeight) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
                    0.0f);
        } else {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    sizeDn, 1.0f);
        }

        for (int i = 0; i < subChartIds.length; i++) {
            if (subCharts[i] != null) {
                subCharts[i].setLayoutParams(lp);
            }
        }

        panelDn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                sizeDn, 0.0f));

        // The height is stored separately for landscape and portrait so each orientation keeps its
        // own panel size.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            chartSettings.setHeightDnH(sizeDn);
        } else {
            chartSettings.setHeightDnV(sizeDn);
        }

        chartSettings.saveViewParams();
    }


    private void setFrequencyText(String value) {
        // Frequency text is shown only when stockIndex is 2 and the saved mode is 2; otherwise it
        // is cleared to an empty string.
        if (CommonInfo.stockIndex != 2
                || getSavedMode() != 2) {
            value = "";
        }

        if (fullScreen && mainChart != null) {
            ((ChartView)rootLayout.findViewById(ViewIds.chart_main)).setChartFrequencyText(value);
            ((ChartView)rootLayout.findViewById(ViewIds.chart_main)).invalidate();
        }
    }


    private void setStockItem(STKItem item, boolean noNeedAd) {

        stockItem = item;

        frequencyLabels = new String[7];
        frequencyValues = new String[7];

        // For items whose market type is neither "01" nor "02", or whose type is "ZZ", frequencies
        // 9, 10 and 11 are mapped down to 6, 7 and 8 and the mapped value is persisted under this
        // page's key.
        if (!"01".equals(stockItem.marketType)
                && !"02".equals(stockItem.marketType)
                || "ZZ".equals(stockItem.type)) {
            if (frequencyState.periodType == 9) {
                frequencyState.selectPeriod(6);
                saveFrequency("TechParam_Frequency_" + pageKey, (byte) 6);
            }

            if (frequencyState.periodType == 10) {
                frequencyState.selectPeriod(7);
                saveFrequency("TechParam_Frequency_" + pageKey, (byte) 7);
            }

            if (frequencyState.periodType == 11) {
                frequencyState.selectPeriod(8);
                saveFrequency("TechParam_Frequency_" + pageKey, (byte) 8);
            }
        }



        // Buy signal shows only when the config allows it and cBuy is present, non-empty and not
        // "1".
        canBuy = (AppConfigHelper.isMarketType10(activity,
                stockItem) && (stockItem.cBuy != null
                && !stockItem.cBuy.equals("") && !stockItem.cBuy.equals("1")));

        TextRenderer.setItem(canBuy, stockItem);
    }


    private void selectPosition(int index) {

        // A null data set or index -1 ends selection mode: touch interception is reset and the
        // control panel is hidden.
        if (chartData == null
                || index == -1) {
            chartMode = 0;
            if (touchListener != null) {
                touchListener.setInterceptMode(0);
            }
            rootLayout.findViewById(ViewIds.pnl_chart_ctrl).setVisibility(View.GONE);
        } else {
            // Clamps the selection into 0..getEndIndex()-1, so an index past the data (e.g. 250
            // with an end index of 200) selects 199 and a negative index selects 0; -1 never
            // reaches here because it takes the branch above.
            index = Math
                    .min(chartData.getEndIndex() - 1, Math.max(
                            0,
                            index));

            chartMode = 3;
            // In full screen the control panel stays hidden even while a bar is selected.
            if (!fullScreen) {
                rootLayout.findViewById(ViewIds.pnl_chart_ctrl).setVisibility(View.VISIBLE);
            }
        }

        mainChart.setSelect(index);
        chartSettings2.invalidateSelf();

        for (int i = 0; i < subChartIds.length; i++) {
            if (subChartTypes[i] == 0
                    || subCharts[i] == null) {
                continue;
            }
            subCharts[i].setSelect(index);
        }

        if (index != -1) {
            chartReady = false;
            rootLayout.findViewById(ViewIds.pnl_stock).setVisibility(View.GONE);
            inquiryIndex = index;

            SelectionState state = mainChart.getTimeScale();

            int delta = 0;

            if (index < state.startPos) {
                delta = index - state.startPos;
            } else if (index > state.endPos) {
                delta = index - state.endPos;
            }

            if (delta != 0) {
                mainChart.scrollBy(delta);

                for (int i = 0; i < subChartTypes.length; i++) {
                    if (subChartTypes[i] == 0
                            || subCharts[i] == null) {
                        continue;
                    }

                    subCharts[i].setTimeScale(state);
                }
                if (chartProvider != null) {
                    chartProvider.setHighlight(state.startPos, state.endPos);
                }
            }
        }

        mainChart.getTimeScale();
        // In full screen, for stockIndex 1 or 2, the chart root view and the bottom bar swap
        // visibility depending on whether a bar is selected.
        if (CommonInfo.stockIndex == 1 || CommonInfo.stockIndex == 2) {
            if (fullScreen) {
                if (index == -1) {
                    chartRootView.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.INVISIBLE);
                } else {
                    chartRootView.setVisibility(View.INVISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        updateDataBar();
        refreshValueLabels();
    }


    private void showDiagramPopup(View refView, int refType, byte frequencyType) {

        String[] layerTxts;
        TechSettings.TechFormula[][] allLayers;

        // The extra chip and finance groups are offered when TechDiagramIncludeNewSub is "Y" or
        // ForceIncludeNewSub is "Y".
        if ((stringProperties.getProperty("TechDiagramIncludeNewSub") != null && stringProperties.getProperty("TechDiagramIncludeNewSub").equals("Y"))
                || stringProperties.getProperty("ForceIncludeNewSub").equals("Y")) {
            layerTxts = new String[] {
                    labelProperties.getProperty("COMMON"),
                    labelProperties.getProperty("PRICE_AND_VOLUME"),
                    labelProperties.getProperty("BARGAINING_CHIP"),
                    labelProperties.getProperty("FINANCE")
            };

            allLayers = new TechSettings.TechFormula[][] {
                    chartSettings.preferredLists[1].toArray(new TechSettings.TechFormula[]{}),
                    TechSettings.getFormulaGroups()[2][0],
                    TechSettings.getFormulaGroups()[2][1],
                    TechSettings.getFormulaGroups()[2][2]
            };
        } else {
            layerTxts = new String[] {
                    labelProperties.getProperty("COMMON"),
                    labelProperties.getProperty("PRICE_AND_VOLUME")
            };

            allLayers = new TechSettings.TechFormula[][] {
                    chartSettings.preferredLists[1].toArray(new TechSettings.TechFormula[]{}),
                    TechSettings.getFormulaGroups()[2][0]
            };
        }

        LayerSelectPopup popup = new LayerSelectPopup(activity,
                StockChartPage.this, refType,
                labelProperties.getProperty("SUB_DIAGRAM_INDEX"),
                frequencyType, layerTxts, allLayers);

        // The popup is attached to a host panel when the layout has one; otherwise it floats at
        // 70% of the root width and 80% of the root height.
        View parentView = rootLayout.findViewById(ViewIds.pnl_popup_window);
        if (parentView != null) {
            popup.attachToView(parentView);
        } else {
            popup.showPopup(refView,
                    (int) (rootLayout.getWidth() * 0.7D),
                    (int) (rootLayout.getHeight() * 0.8D));
        }
    }


    private void showStockListDropdown() {
        // The dropdown occupies the right third of the screen, offset by two thirds of the screen
        // width.
        menuPopup.setHorizontalOffset((int)(DisplayUtil.getScreenWidth(activity)*2.0F/3.0F));
        menuPopup.setWidth((int)(DisplayUtil.getScreenWidth(activity)/3.0F));
        menuPopup.setAnchorView(secondarySlidingView);
        menuPopup.show();
        titleView.setTextColor(highlightColor);
        updateTitle(itemList.get(itemIndex));
        bottomButton.setBackgroundResource(DrawableRes.bk_icon_arrow_up_solid_5_p);

        menuPopup.getListView().setSelection(itemIndex);
        menuPopup.getListView().setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
        menuPopup.getListView().setDivider(new ColorDrawable(Color.BLACK));
        menuPopup.getListView().setDividerHeight(DisplayUtil.dpToPx(activity, 1));
        menuPopup.getListView().setCacheColorHint(0);
    }


    private void switchOrientation2() {

        // Landscape shows the host's loading indicator; portrait sends message 4 to the UI handler
        // instead.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            functionHost.showLoading();
        } else {
            uiHandler
                    .sendMessage(uiHandler.obtainMessage(4, null));
        }
    }


	private TextView dateText, changeLabel, openLabel, closeLabel, highLabel, lowLabel;


	private LinearLayout subChartsLayout;


	private LinearLayout activeLayout = null;


	/**
	 * Modes 0 and 1 show the chart and hide the data bar; modes 2 and 3 hide the main view and
	 * fill the data bar with one bar's values. In full screen the chart stays visible and the data
	 * bar is not shown.
	 */
	private void updateDataBar() {
		if ((chartMode == 0) || (chartMode == 1)) {
			chartRootView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			if ((mainView != null) && !fullScreen) {
				mainView.setVisibility(View.VISIBLE);
			}
		} else {
			if (mainView != null) {
				mainView.setVisibility(View.GONE);
			}
			if (!fullScreen) {
				chartRootView.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
			}

			// mode 2 shows the last bar, mode 3 the bar under the cross-hair
			int index = 0;
			if (chartMode == 2) {
				// The last loaded bar sits one before getEndIndex, so getEndIndex() must be at
				// least 1 or index becomes negative.
				index = chartData.getEndIndex() - 1;
				bottomLayout.findViewById(ViewIds.pnl_data_bar_hide).setVisibility(View.VISIBLE);
				bottomLayout.findViewById(ViewIds.pnl_data_bar_close).setVisibility(View.GONE);
			} else if (chartMode == 3) {
				// In mode 3 the bar comes from the main chart's current selection, so mainChart
				// must already be built.
				index = mainChart.getSelect();
				bottomLayout.findViewById(ViewIds.pnl_data_bar_hide).setVisibility(View.GONE);
				bottomLayout.findViewById(ViewIds.pnl_data_bar_close).setVisibility(View.VISIBLE);
			}

			// Clamps the previous-bar index at 0, so for index 0 or 1 both read bar 0; e.g. index
			// 5 compares against bar 4.
			int selectIndex = index - 1 > -1 ? index - 1 : 0;
			// The bars are appended as (open, close, high, low) into append(open, high, low, close),
			// so getHigh holds a bar's close, getLow its high and getClose its low. The reference
			// value for every colour below is the previous bar's close.
			double yClose = chartData.getHigh(selectIndex);

			dateText.setTextColor(Color.YELLOW);
			dateText.setText(chartData.getDateText(index));

			// The first bar has no previous bar to compare with, so all four value fields fall
			// back to plain yellow.
			if (index == 0) {
				changeLabel.setTextColor(Color.YELLOW);
				firstValueChart.setTextColor(Color.YELLOW);
			} else {
				changeLabel.setTextColor(compareColor(yClose, chartData.getOpen(index)));
				firstValueChart.setTextColor(compareColor(yClose, chartData.getOpen(index)));
			}
			// When canBuy is set, the number-chart view shows the price formatted with stockItem
			// and the plain label is hidden; otherwise the label shows the text from chartData.
			// Exactly one of each pair is visible afterwards.
			if (canBuy) {
				changeLabel.setVisibility(View.GONE);
				firstValueChart.setVisibility(View.VISIBLE);
				firstValueChart.setText(PriceTextRenderer.formatPrice(chartData.getOpen(index), stockItem, null));
			} else {
				firstValueChart.setVisibility(View.GONE);
				changeLabel.setVisibility(View.VISIBLE);
				changeLabel.setText(chartData.getOpenText(index));
			}

			if (index == 0) {
				closeLabel.setTextColor(Color.YELLOW);
				futuresChart4.setTextColor(Color.YELLOW);
			} else {
				closeLabel.setTextColor(compareColor(yClose, chartData.getHigh(index)));
				futuresChart4.setTextColor(compareColor(yClose, chartData.getHigh(index)));
			}
			if (canBuy) {
				closeLabel.setVisibility(View.GONE);
				futuresChart4.setVisibility(View.VISIBLE);
				futuresChart4.setText(PriceTextRenderer.formatPrice(chartData.getHigh(index), stockItem, null));
			} else {
				futuresChart4.setVisibility(View.GONE);
				closeLabel.setVisibility(View.VISIBLE);
				closeLabel.setText(chartData.getHighText(index));
			}
			if (index == 0) {
				highLabel.setTextColor(Color.YELLOW);
				futuresChart2.setTextColor(Color.YELLOW);
			} else {
				highLabel.setTextColor(compareColor(yClose, chartData.getLow(index)));
				futuresChart2.setTextColor(compareColor(yClose, chartData.getLow(index)));
			}
			if (canBuy) {
				highLabel.setVisibility(View.GONE);
				futuresChart2.setVisibility(View.VISIBLE);
				futuresChart2.setText(PriceTextRenderer.formatPrice(chartData.getLow(index), stockItem, null));
			} else {
				futuresChart2.setVisibility(View.GONE);
				highLabel.setVisibility(View.VISIBLE);
				highLabel.setText(chartData.getLowText(index));
			}

			if (index == 0) {
				lowLabel.setTextColor(Color.YELLOW);
				fourthValueChart.setTextColor(Color.YELLOW);
			} else {
				lowLabel.setTextColor(compareColor(yClose, chartData.getClose(index)));
				fourthValueChart.setTextColor(compareColor(yClose, chartData.getClose(index)));
			}

			if (canBuy) {
				lowLabel.setVisibility(View.GONE);
				fourthValueChart.setVisibility(View.VISIBLE);
				fourthValueChart.setText(PriceTextRenderer.formatPrice(chartData.getClose(index), stockItem, null));
			} else {
				fourthValueChart.setVisibility(View.GONE);
				lowLabel.setVisibility(View.VISIBLE);
				lowLabel.setText(chartData.getCloseText(index));
			}

			openLabel.setTextColor(Color.YELLOW);
			// Volume is turned to text first and then formatted for the stock's market type before
			// display.
			String total = Long.toString(chartData.getVolume(index));
			total = PriceFormatUtils.formatAmount(activity, stockItem.marketType, total);
			openLabel.setText(total);
		}
	}


	/**
	 * Returns the largest number of decimal places among the stock's price fields once formatted
	 * for its market, e.g. "12.5" and "3.125" give 3. Null or empty fields are skipped, and a null
	 * stockItem gives 0.
	 */
	private int getDecimalDigits() {
		if (stockItem == null) {
			return 0;
		}
		String prices[] = new String[] { stockItem.open, stockItem.hi, stockItem.low, stockItem.deal, stockItem.upPrice, stockItem.downPrice, stockItem.yClose };
		int decimalDigits = 0;
		for (String price: prices) {
			if (price != null && price.length() > 0) {
				price = PriceFormatUtils.formatByMarket(stockItem.marketType, price);
				int pt = price.indexOf(".");
				if (pt > -1) {
					decimalDigits =  Math.max(decimalDigits, price.length() - pt - 1);
				}
			}
		}
		return decimalDigits;
	}


	/**
	 * Sub-chart type 0 marks an unused slot and is never changed here. Menu 3 sets slot k to 3 and
	 * every other used slot to 1.
	 */
	private void cycleSubChartType(int k, int menuId) {
		if (menuId == 3) {
			for (int i = 0; i < 3; i++) {
				if (subChartTypes[i] != 0) {
					if (k == i) {
						subChartTypes[i] = 3;
					} else {
						subChartTypes[i] = 1;
					}
				}
			}
		} else if (menuId == 2) {
			// Menu 2 sets slot k to 2 and turns the first slot found with 3 back to 2; if slot k
			// already held 3, every used slot becomes 2.
			if (subChartTypes[k] != 3) {
				subChartTypes[k] = 2;
				for (int i = 0; i < 3; i++) {
					if (subChartTypes[i] == 3) {
						subChartTypes[i] = 2;
						break;
					}
				}
			} else {
				for (int i = 0; i < 3; i++) {
					if (subChartTypes[i] != 0) {
						subChartTypes[i] = 2;
					}
				}
			}
		} else if (menuId == 1) {
			// Menu 1 sets slot k to 1; if exactly one slot is left at 2, that slot is raised to 3.
			subChartTypes[k] = 1;

			int count = 0;
			for (int i = 0; i < 3; i++) {
				if (subChartTypes[i] == 2) {
					count++;
				}
			}
			if (count == 1) {
				for (int i = 0; i < 3; i++) {
					if (subChartTypes[i] == 2) {
						subChartTypes[i] = 3;
						break;
					}
				}
			}
		}
		// Buttons are refreshed after every call, even when menuId matches no branch.
		updateSubChartButtons();
	}


	/********************************** ui ********************************************************/

	private void applyChartLayout() {
		try {
			updateSeries(chartSettings.chartMain, chartSettings.chartMainPoint);
			if (fullScreen) {
				chartRootView.setVisibility(View.VISIBLE);
				mainView.setVisibility(View.GONE);

				rootLayout.findViewById(ViewIds.btn_chart_main_point).setVisibility(View.GONE);
				rootLayout.findViewById(ViewIds.btn_chart_sub1).setVisibility(View.GONE);
				rootLayout.findViewById(ViewIds.btn_chart_sub1_zoom).setVisibility(View.GONE);
				rootLayout.findViewById(ViewIds.btn_split).setVisibility(View.GONE);

				// Layout mode 2 shows only the upper chart: the lower panel and all sub-charts are
				// hidden, and the upper panel takes all the weight before returning early.
				if (layoutMode == 2) {
					// Reads the stored frequency for this page key, falling back to 6 when nothing
					// is stored.
					byte freq = readFirstByte("TechParam_Frequency_" + pageKey, (byte) 6);
					if (rootLayout.findViewById(ViewIds.frequencySelect) != null) {
						Button frequencyBtn = ((Button) subChartsLayout.findViewWithTag((int) freq));
					}
					activeLayout.setVisibility(View.VISIBLE);
					rootLayout.findViewById(ViewIds.pnl_chart_dn).setVisibility(View.GONE);
					rootLayout.findViewById(ViewIds.pnl_chart_main_value_layout).setVisibility(View.GONE);
					if (rootLayout.findViewById(ViewIds.pnlTopInfoBar) != null) {
						rootLayout.findViewById(ViewIds.pnlTopInfoBar).setVisibility(View.VISIBLE);
					}
					subCharts[0].setVisibility(View.GONE);
					rootLayout.findViewById(ViewIds.pnl_chart_sub1).setVisibility(View.GONE);
					subCharts[1].setVisibility(View.GONE);
					rootLayout.findViewById(ViewIds.pnl_chart_sub2).setVisibility(View.GONE);
					if (subCharts[2] != null) {
						subCharts[2].setVisibility(View.GONE);
						rootLayout.findViewById(ViewIds.pnl_chart_sub3).setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams mainParam = (LinearLayout.LayoutParams) rootLayout.findViewById(ViewIds.pnl_chart_up).getLayoutParams();
					LinearLayout.LayoutParams mainLaypoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							0);
					mainLaypoutParam.weight = 1;
					rootLayout.findViewById(ViewIds.pnl_chart_up).setLayoutParams(mainLaypoutParam);

					rootLayout.requestLayout();
					return;
				}

				setFrequencyText(""); // 此行落在try catch區塊範圍內，NullPointerException的錯誤會屬於針對null的錯誤

				PackageManager packageManager = this.activity.getPackageManager();

				// Stays 0 if the package lookup fails, which selects the 1:2 split below.
				int applicationTargetSdkVersion = 0;
				try {

					ApplicationInfo applicationInfo;
					applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);

					if (applicationInfo != null) {
						applicationTargetSdkVersion = applicationInfo.targetSdkVersion;
					}

				} catch (Exception e) {
					applicationTargetSdkVersion = 0;
				}

				rootLayout.findViewById(ViewIds.pnl_chart_dn).setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams mainParam = (LinearLayout.LayoutParams) rootLayout.findViewById(ViewIds.pnl_chart_up).getLayoutParams();
				LinearLayout.LayoutParams mainLaypoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						0);
				// An app targeting 26 or higher on a device at 24 or above gives the upper and
				// lower panels a 2:1 height split; otherwise the split is 1:2. The two weights
				// below must be changed together.
				if ((applicationTargetSdkVersion >= 26) && (DeviceConfig.sdkVersion >= 24)) {
					mainLaypoutParam.weight = 2;
				} else {
					mainLaypoutParam.weight = 1;
				}
				rootLayout.findViewById(ViewIds.pnl_chart_up).setLayoutParams(mainLaypoutParam);

				LinearLayout.LayoutParams downLayoutParams = (LinearLayout.LayoutParams) rootLayout.findViewById(ViewIds.pnl_chart_dn).getLayoutParams();
				LinearLayout.LayoutParams downLaypoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						0);
				if ((applicationTargetSdkVersion >= 26) && (DeviceConfig.sdkVersion >= 24)) {
					downLaypoutParam.weight = 1;
				} else {
					downLaypoutParam.weight = 2;
				}
				rootLayout.findViewById(ViewIds.pnl_chart_dn).setLayoutParams(downLaypoutParam);
				if (rootLayout.findViewById(ViewIds.pnlTopInfoBar) != null) {
					rootLayout.findViewById(ViewIds.pnlTopInfoBar).setVisibility(View.VISIBLE);
				}
				rootLayout.findViewById(ViewIds.pnl_chart_up).invalidate();
				rootLayout.findViewById(ViewIds.pnl_chart_dn).invalidate();
				if (rootLayout.findViewById(ViewIds.pnl_chart_main_value_layout) != null) {
					rootLayout.findViewById(ViewIds.pnl_chart_main_value_layout).setVisibility(View.VISIBLE);
				}
				activeLayout.setVisibility(View.VISIBLE);
				// In full screen, only the first sub-chart is shown; the second and third stay
				// hidden.
				subCharts[0].setVisibility(View.VISIBLE);
				if (rootLayout.findViewById(ViewIds.pnl_chart_sub1) != null) {
					rootLayout.findViewById(ViewIds.pnl_chart_sub1).setVisibility(View.VISIBLE);
				}
				subCharts[1].setVisibility(View.GONE);
				if (rootLayout.findViewById(ViewIds.pnl_chart_sub2) != null) {
					rootLayout.findViewById(ViewIds.pnl_chart_sub2).setVisibility(View.GONE);
				}
				if (subCharts[2] != null) {
					subCharts[2].setVisibility(View.GONE);
					rootLayout.findViewById(ViewIds.pnl_chart_sub3).setVisibility(View.GONE);
				}

				rootLayout.requestLayout();
			} else {
				// Outside full screen, all three sub-chart menus are marked visible, and view
				// sizes are reloaded from the settings before the sub-charts are resized.
				menuVisibility = new boolean[] { true, true, true };

				chartSettings.loadViewParams();

				// Only a requested orientation of exactly landscape or exactly portrait resizes
				// the sub-charts; any other requested orientation leaves their size unchanged.
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					int offsetHeightDnH = chartSettings.getHeightDnH();
					resizeSubCharts(offsetHeightDnH);
				} else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					int heightOfSubChartDnV = chartSettings.getHeightDnV();
					resizeSubCharts(heightOfSubChartDnV);
				}

				chartRootView.setVisibility(View.VISIBLE);
				mainView.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

    private TextView ftypeText;

    private TextView pointText;

    private RelativeLayout mainLayout;

    private ImageView stateIcon;

    private TextView dateTypeText;

    protected ListPopupWindow dateTypePopup;

    protected Drawable bgNormal;

    protected Drawable bgPressed;

    protected Drawable arrowDrawable;

    protected Drawable bgDisabled;

    protected Drawable bgAlt;

    protected Drawable bgFocus;

    private int textSize = 12;

    private int currentPeriod;

    private int currentChartType;

    private View dataPanel;

    /**
     * initView builds the chart layout and wires its listeners. It reads chartSettings,
     * frequencyState, labelProperties and the current type/period indexes, so those must be set
     * before it runs. pointText, bottomLayout, mainChart and the pnl_time_scale view are
     * dereferenced without null checks, so the inflated layout must contain them.
     */
    private void initView() {
        rootLayout = (RelativeLayout) activity.getLayoutInflater()
                .inflate(LayoutRes.fragment_tech_diagram_chart_after, null, false);
        bgNormal = this.getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        // All six indicator drawables are bounded to 8 dp squares, because setCompoundDrawables
        // draws nothing for a drawable without bounds.
        bgNormal.setBounds(0, 0, (int) DisplayUtil.dpToFloat(activity, 8),
                (int) DisplayUtil.dpToFloat(activity, 8));
        bgPressed = this.getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        bgPressed.setBounds(0, 0, (int) DisplayUtil.dpToFloat(activity, 8),
                (int) DisplayUtil.dpToFloat(activity, 8));

        arrowDrawable = this.getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        arrowDrawable.setBounds(0, 0, (int) DisplayUtil.dpToFloat(activity, 8),
                (int) DisplayUtil.dpToFloat(activity, 8));

        bgDisabled = this.getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        bgDisabled.setBounds(0, 0, (int) DisplayUtil.dpToFloat(activity, 8),
                (int) DisplayUtil.dpToFloat(activity, 8));

        bgAlt = this.getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        bgAlt.setBounds(0, 0, (int) DisplayUtil.dpToFloat(activity, 8),
                (int) DisplayUtil.dpToFloat(activity, 8));

        bgFocus = this.getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        bgFocus.setBounds(0, 0, (int) DisplayUtil.dpToFloat(activity, 8),
                (int) DisplayUtil.dpToFloat(activity, 8));
        if (AppConfigHelper.isLayoutDebugEnabled(activity)) {
            AppConfigHelper.waitForLayout("TechniqueDiagram", rootLayout);
        }
        rootLayout.setBackgroundResource(DrawableRes.shape_black);
        rootLayout.findViewById(ViewIds.pnl_ftype).setOnClickListener(this);
        ftypeText = (TextView) rootLayout.findViewById(ViewIds.pnl_ftype_text);
        if (ftypeText != null) {
            ViewGroup.LayoutParams textLayoutParams = ftypeText.getLayoutParams();
            textLayoutParams.width = DisplayUtil.dpToPx(activity, 50);
            ftypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.dpToFloat(activity, textSize));
            // currentChartType must be a valid index into statLabels, or this line throws.
            ftypeText.setText(statLabels[currentChartType]);
            ftypeText.setCompoundDrawables(null, null, bgNormal, null);

            periodPopup = new ListPopupWindow(activity);
            periodPopup.setWidth(DisplayUtil.dpToPx(activity, 50));
            periodPopup.setModal(true);
            periodPopup.setAnchorView(ftypeText);
            PeriodListAdapter adapter = new PeriodListAdapter(statLabels, true);
            periodPopup.setAdapter(adapter);

            // On dismiss, the arrow icon and the current type label are restored, whether or not a
            // new item was picked.
            periodPopup.setOnDismissListener(
                    new PopupWindow.OnDismissListener() {
                        public void onDismiss() {

                            ftypeText.setCompoundDrawables(
                                    null,
                                    null,
                                    bgNormal,
                                    null);

                            ftypeText.setText(statLabels[currentChartType]);

                        }
                    }
            );
        }

        rootLayout.findViewById(ViewIds.pnl_date_type).setOnClickListener(this);
        dateTypeText = (TextView) rootLayout.findViewById(ViewIds.pnl_date_type_text);
        if (dateTypeText != null) {
            ViewGroup.LayoutParams textLayoutParams = dateTypeText.getLayoutParams();
            textLayoutParams.width = DisplayUtil.dpToPx(activity, 50);
            dateTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToFloat(activity, textSize));
            dateTypeText.setText(periodLabels[currentPeriod]);
            // Chart types 9 through 13 inclusive show the period selector faded to 0.3 alpha with
            // no arrow, marking the period choice as not applicable for those types. The popup is
            // still built for them.
            if (currentChartType >= 9 && currentChartType <= 13) {
                dateTypeText.setCompoundDrawables(null, null, null, null);
                dateTypeText.setAlpha(0.3F);
            } else {
                dateTypeText.setCompoundDrawables(null, null, arrowDrawable, null);
                dateTypeText.setAlpha(1.0F);
            }

            dateTypePopup = new ListPopupWindow(activity);
            dateTypePopup.setWidth(DisplayUtil.dpToPx(activity, 50));
            dateTypePopup.setModal(true);
            dateTypePopup.setAnchorView(dateTypeText);
            SubPeriodListAdapter adapter = new SubPeriodListAdapter(periodLabels, true);
            dateTypePopup.setAdapter(adapter);

            dateTypePopup.setOnDismissListener(
                    new PopupWindow.OnDismissListener() {
                        public void onDismiss() {

                            dateTypeText.setCompoundDrawables(
                                    null,
                                    null,
                                    arrowDrawable,
                                    null);
                            dateTypeText.setText(periodLabels[currentPeriod]);
                        }
                    }
            );
        }

        rootLayout.findViewById(ViewIds.pnl_point).setOnClickListener(this);
        pointText = (TextView) rootLayout.findViewById(ViewIds.pnl_point_text);
        // The 120 dp width applies only when landscape was explicitly requested. A sensor or
        // unspecified orientation keeps the width from the layout.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            pointText.setWidth(DisplayUtil.dpToPx(activity, 120));
        }
        pointText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToFloat(activity, textSize));
        pointText.setCompoundDrawables(null, null, bgAlt, null);
        activeLayout = (LinearLayout) rootLayout.findViewById(ViewIds.pnl_time);
        if (fullScreen && layoutMode == 2) {
            activeLayout.setVisibility(View.VISIBLE);
        } else {
            activeLayout.setVisibility(View.VISIBLE);
        }

        bottomLayout = (LinearLayout) rootLayout.findViewById(ViewIds.panel_data_bar);
        dateText = (TextView) bottomLayout.findViewById(ViewIds.txt_time);
        changeLabel = (TextView) bottomLayout.findViewById(ViewIds.txt_open);
        closeLabel = (TextView) bottomLayout.findViewById(ViewIds.txt_close);
        highLabel = (TextView) bottomLayout.findViewById(ViewIds.txt_hi);
        lowLabel = (TextView) bottomLayout.findViewById(ViewIds.txt_low);
        openLabel = (TextView) bottomLayout.findViewById(ViewIds.txt_vol);
        // The value views in the data bar are FuturesNumberChartView instances looked up by the
        // "*_fraction" ids. Their field names do not follow the open/close/hi/lo order of those
        // ids.
        firstValueChart = bottomLayout.findViewById(ViewIds.txt_open_fraction);
        futuresChart4 = bottomLayout.findViewById(ViewIds.txt_close_fraction);
        futuresChart2 = bottomLayout.findViewById(ViewIds.txt_hi_fraction);
        fourthValueChart = bottomLayout.findViewById(ViewIds.txt_low_fraction);

        bottomLayout.findViewById(ViewIds.pnl_data_bar_hide).setOnClickListener(this);
        bottomLayout.findViewById(ViewIds.pnl_data_bar_close).setOnClickListener(this);

        mainView = rootLayout.findViewById(ViewIds.panel_setup_bar);
        mainView.setOnClickListener(this);
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            StockAppUtils.setViewBackgroundDefault(mainView);
        }

        Drawable mDrawable = getResources().getDrawable(DrawableRes.tech_button_arrow2);
        mDrawable.setBounds(0, 0, (int) DisplayUtil.dpToFloat(activity, 10),
                (int) DisplayUtil.dpToFloat(activity, 10));
        ((Button) rootLayout.findViewById(ViewIds.btn_chart_main_point))
                .setCompoundDrawables(null, null, mDrawable, null);
        ((Button) rootLayout.findViewById(ViewIds.btn_chart_sub2))
                .setCompoundDrawables(null, null, mDrawable, null);

        // chartRootView is first taken from the layout. If the stage-3 container is absent, it is
        // replaced by a detached placeholder View, so later uses never see null.
        chartRootView     = rootLayout.findViewById(ViewIds.frequencySelectLayoutStage3);
        if (CommonInfo.I == 2 && fullScreen) {
            dataPanel = rootLayout.findViewById(ViewIds.frequencySelectLayoutStage2);
        }

        subChartsLayout = (LinearLayout) rootLayout.findViewById(ViewIds.frequencySelectStage3);
        // The frequency is forced to 6 here, and again on every onResume, so any previously
        // selected frequency is reset.
        frequencyState.selectPeriod(6);

        if (subChartsLayout != null) {
            chartRootView.setVisibility(View.VISIBLE);

            stateIcon = (ImageView) rootLayout.findViewById(ViewIds.btnFrequencySetChange);
            if (stateIcon != null) {
                stateIcon.setContentDescription("技術分析切換頻率");
                LinearLayout.MarginLayoutParams imgLayoutParams =
                        new LinearLayout.LayoutParams(
                                (int) DisplayUtil.dpToFloat(activity, 24),
                                ViewGroup.LayoutParams.MATCH_PARENT);
                int imgMargin = (int) DisplayUtil.dpToFloat(activity, 6);
                imgLayoutParams.setMargins(imgMargin, 0, imgMargin, 0);
                stateIcon.setLayoutParams(imgLayoutParams);
                stateIcon.setOnClickListener(this);
            }
        } else {
            chartRootView = new View(activity);
        }

        // 全螢幕按鈕初始化
        LinearLayout fullScreenBtnLayout =
                (LinearLayout) rootLayout.findViewById(ViewIds.btnZoomToFullStage3Layout);
        if (fullScreenBtnLayout != null) {
            fullScreenBtnLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            (int) DisplayUtil.dpToFloat(activity, 36),
                            ViewGroup.LayoutParams.MATCH_PARENT));
            fullScreenBtnLayout.setContentDescription("zoomFullLayout");
            fullScreenBtnLayout.setOnClickListener(this);
        }

        Button fullScreenButton = (Button) rootLayout.findViewById(ViewIds.btnZoomToFullStage3);
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(this);
        }

        // When CommonInfo.I is 2 in full-screen mode, the stage-2 zoom views are assumed to exist
        // in the layout and are used without null checks.
        if (CommonInfo.I == 2 && fullScreen) {
            LinearLayout fullScreenBtnLayout2 =
                    (LinearLayout) rootLayout.findViewById(ViewIds.btnZoomToFullStage2Layout);
            fullScreenBtnLayout2.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            (int) DisplayUtil.dpToFloat(activity, 48),
                            ViewGroup.LayoutParams.MATCH_PARENT));
            fullScreenBtnLayout2.setContentDescription("zoomFullLayout");
            fullScreenBtnLayout2.setOnClickListener(this);

            Button fullScreenBtn2 = (Button) rootLayout.findViewById(ViewIds.btnZoomToFullStage2);
            fullScreenBtn2.setOnClickListener(this);
        }

        if (rootLayout.findViewById(ViewIds.pnl_zoom) != null) {
            rootLayout.findViewById(ViewIds.pnl_zoom).setOnClickListener(this);
            // When CommonInfo.I is 0, the zoom panel is hidden but its click listener is still
            // attached.
            if (CommonInfo.I == 0) {
                rootLayout.findViewById(ViewIds.pnl_zoom).setVisibility(View.GONE);
            }
        }

        rootLayout.findViewById(ViewIds.pnl_inquiry).setOnClickListener(this);

        View rotateButton = rootLayout.findViewById(ViewIds.pnl_rotate);
        if (rotateButton != null) {
            rotateButton.setContentDescription("RotateBtn");
            rotateButton.setOnClickListener(this);
        }

        mainChart = (ChartView) rootLayout.findViewById(ViewIds.chart_main);
        mainChart.setContentDescription("TechUpDiagram");
        mainChart.selectionVisible = true;
        mainChart.setOnChartEventListener(this);
        mainChart.setOnTouchListener(touchListener);
        rootLayout.findViewById(ViewIds.img_move_left).setOnClickListener(this);
        rootLayout.findViewById(ViewIds.zoom_in).setOnClickListener(this);
        rootLayout.findViewById(ViewIds.zoom_out).setOnClickListener(this);
        rootLayout.findViewById(ViewIds.img_move_right).setOnClickListener(this);

        rootLayout.findViewById(ViewIds.btn_chart_main_point).setOnClickListener(this);
        if (rootLayout.findViewById(ViewIds.cmpoint_function_layout) != null) {
            rootLayout.findViewById(ViewIds.cmpoint_function_layout)
                    .setOnTouchListener(touchListener);
            rootLayout.findViewById(ViewIds.cmpoint_function_layout).setOnClickListener(this);
        }

        rootLayout.findViewById(ViewIds.pnl_space).setOnTouchListener(touchListener);
        rootLayout.findViewById(ViewIds.pnl_time).setOnTouchListener(touchListener);
        chartSettings2 = mainChart.getTimeScaleDrawable();
        View pnlTimeScale = rootLayout.findViewById(ViewIds.pnl_time_scale);
        // The time-scale strip paints the main chart's time-scale drawable, and attachView binds
        // that drawable to this view.
        pnlTimeScale.setBackgroundDrawable(chartSettings2);
        chartSettings2.attachView(pnlTimeScale);

        // subChartIds, chartButtonIds and controlPanelIds are parallel arrays of length 3. Slot i
        // of each belongs to the same sub-chart. When a sub-chart is present, its button and
        // control panel are expected to exist too.
        for (int i = 0; i < subChartIds.length; i++) {
            subCharts[i] = (ChartView) rootLayout.findViewById(subChartIds[i]);
            if (subCharts[i] != null) {
                subCharts[i].setOnTouchListener(touchListener);
                rootLayout.findViewById(chartButtonIds[i]).setOnClickListener(this);
                rootLayout.findViewById(controlPanelIds[i]).setOnClickListener(this);
            }
        }

        View pnlChartFull = rootLayout.findViewById(ViewIds.pnl_chart_full);
        if (pnlChartFull != null) {
            pnlChartFull.setVisibility(View.GONE);
        }

        int savedUnitWidth = chartSettings.getUnitWidth();
        // A saved unit width of 3 or less is ignored, and the views keep their default width. A
        // larger value is applied to the main chart and every present sub-chart, so candles stay
        // aligned across them.
        if (savedUnitWidth > 3) {
            this.mainChart.setUnitWidth(savedUnitWidth);
            for (int i = 0; i < subChartIds.length; i++) {
                if (subCharts[i] != null) {
                    subCharts[i].setUnitWidth(savedUnitWidth);
                }
            }
        }
        // The sub-chart visibility update runs before the touch listener is initialised with
        // subTouchHandler.
        updateSubChartVisibility(true);

        touchListener.init(activity, subTouchHandler);

        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // If labelProperties is not loaded yet, or the find-price view is missing, the call
            // throws. The catch block then reloads the messages and sets the text only when
            // SETTING and FIND_PRICE are both present.
            try {
                ((TextView) rootLayout.findViewById(ViewIds.pnl_inquiry_findprice))
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToFloat(activity, textSize));
                ((TextView) rootLayout.findViewById(ViewIds.pnl_inquiry_findprice))
                        .setText(labelProperties.getProperty("FIND_PRICE"));
            } catch (Exception e) {
                e.printStackTrace();
                labelProperties = MessageProperties.loadMessages(activity);
                if (labelProperties != null && labelProperties.getProperty("SETTING") != null &&
                        labelProperties.getProperty("FIND_PRICE") != null) {
                    if (rootLayout.findViewById(ViewIds.pnl_inquiry_findprice) != null) {
                        ((TextView) rootLayout.findViewById(ViewIds.pnl_inquiry_findprice)).setText(
                                labelProperties.getProperty("FIND_PRICE"));
                    }
                }
            }
        }

        ((TextView) bottomLayout.findViewById(ViewIds.lbl_time))
                .setText(labelProperties.getProperty("LABEL_TIME"));
        ((TextView) bottomLayout.findViewById(ViewIds.lbl_open))
                .setText(labelProperties.getProperty("LABEL_OPEN"));
        ((TextView) bottomLayout.findViewById(ViewIds.lbl_hi))
                .setText(labelProperties.getProperty("LABEL_HI"));
        ((TextView) bottomLayout.findViewById(ViewIds.lbl_low))
                .setText(labelProperties.getProperty("LABEL_LOW"));
        ((TextView) bottomLayout.findViewById(ViewIds.lbl_close))
                .setText(labelProperties.getProperty("LABEL_CLOSE"));
        ((TextView) bottomLayout.findViewById(ViewIds.lbl_vol))
                .setText(labelProperties.getProperty("LABEL_VOLUME"));

    }

    /**
     * updateSeries rebuilds the main-chart layers from two formulas: chartIndex for the main
     * series and pointIndex for the overlay series. Both formulas must resolve, because their type
     * fields are read without checks. The overlay's name then becomes the label of the point
     * button.
     */
    private void updateSeries(byte chartIndex, byte pointIndex) {
        TechSettings.TechFormula mainFormula =
                chartSettings.findFormula(chartIndex);
        TechSettings.TechFormula pointFormula =
                chartSettings.findFormula(pointIndex);

        chartDataMain = ShapeFactory.createShape(mainFormula.code);
        chartDataStore = ShapeFactory.createShape(pointFormula.code);
        if (chartDataStore != null) {
            chartDataStore.setPrecision(pointCount);
            // Precision is set on the main series only when the overlay exists, but later code
            // dereferences chartDataStore anyway. So both createShape calls are expected to return
            // a shape here.
            chartDataMain.setPrecision(pointCount);
            Param pointParam = chartDataStore.getParam();
            // Saved overlay parameters are keyed by period index and pageKey, for example "1_"
            // followed by pageKey. Different periods therefore keep separate settings, and the
            // loaded parameters are applied only when loadChart reports success.
            if (pointParam != null && chartSettings.loadChart(
                    pointParam.getKey(), String.valueOf(frequencyState.periodIndex) +
                            "_" + pageKey, pointParam)) {
                chartDataStore.setParam(pointParam);
            }
        }

        ArrayList<ChartLayer> layers = new ArrayList<ChartLayer>();
        if (CommonInfo.I == 2) {
            // A volume-stick layer is added only when CommonInfo.I is 2, the saved mode is 2, and
            // the chart is composite. It is added first, so it sits beneath the price series. In
            // every mode, a composite chart makes the main series pageable.
            if (getSavedMode() == 2 && isComposite) {
                layers.add(new VolumeStickIndicator());
                chartDataMain.setPageable(true);
            } else if (isComposite) {
                chartDataMain.setPageable(true);
            }
        } else if (CommonInfo.I == 1) {

            if (isComposite) {
                chartDataMain.setPageable(true);
            }
        } else {
            if (isComposite) {
                chartDataMain.setPageable(true);
            }
        }

        // Layer order is volume (if present), then main series, then overlay. updateScale must run
        // after setLayers so the scale covers the new layers.
        layers.add(chartDataMain);
        layers.add(chartDataStore);
        this.mainChart.setLayers(layers);
        this.mainChart.updateScale();
        this.mainChart.invalidate();

        ((Button) rootLayout.findViewById(ViewIds.btn_chart_main_point))
                .setText(chartDataStore.getName());
        // The current view parameters are saved after every series rebuild.
        chartSettings.saveViewParams();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The data requester is created once and reused across resumes.
        if (chartController == null) {
            chartController = new TechDataRequester();
        }

        isPaused = false;

        frequencyState.selectPeriod(6);

        FingerprintHelper.getInstance().setEnabled(true);
        // clockHandler may be null here. Without it, onResume simply skips restarting the tick.
        if (clockHandler != null) {
            clockHandler.restart();
        }
    }


    // 記錄商品與旋轉狀態至 Bundle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stock item is not saved in full-screen mode, but the rotation flag is always saved.
        if (!fullScreen) {
            outState.putParcelable("stkItem", stockItem);
        }
        outState.putBoolean("Rotate", rotated);
    }

    private boolean cacheEnabled = false;


    private ArrayList<NativeCMPointTechAgentData> agentList;

    /**
     * -999 is a sentinel for "no selection" or "no pending request".
     */
    private int lastSelectedIndex = -999;

    /**
     * Holds the id of the request that was sent last. Replies whose requestId does not match it
     * are dropped.
     */
    private int lastDataIndex = -999;


    /**
     * Switches the page to a new item. Pending work for the old item is cancelled before the new
     * one is shown, so late replies and queued messages cannot draw old data.
     */
    @Override
    protected void onItemChanged(STKItem item) {
        super.onItemChanged(item);
        // Reset before dispose, so a reply for the old item no longer matches lastDataIndex.
        lastDataIndex = -999;
        chartController.dispose();
        if (chartLoaders != null) {
            for (int i = 0; i < chartLoaders.length; i++) {
                if (chartLoaders[i] != null) {
                    chartLoaders[i].cancel();
                }
            }
        }
        // Drops every queued message, not only those of one type.
        uiHandler.removeCallbacksAndMessages(null);
        setStockItem(item, false);
        selectedIndex = -1;
        pointText.setText("");
        agentList = null;
        this.stockItem = item;

        // A composite page not yet in landscape locks the layout and redraws the chart itself.
        // Otherwise only the quote is refreshed.
        if (isComposite && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            updateSubChartVisibility(true);
            isLandscapeLocked = true;
            isInitial = true;
            refreshChart();

            //更新slidingview的名字
            if (slidingView != null) {
                try {
                    // For market types "11", "12" and "13" the sliding view shows the code instead
                    // of the name. A null marketType throws here and falls back to the name in the
                    // catch.
                    if (!itemList.get(itemIndex).marketType.equals("11") && !itemList.get(itemIndex).marketType.equals("12") && !itemList.get(itemIndex).marketType.equals("13")) {
                        slidingView.setTextName(itemList.get(itemIndex).name);
                    } else {
                        slidingView.setTextName(itemList.get(itemIndex).code);
                    }


                } catch (Exception e) {
                    slidingView.setTextName(itemList.get(itemIndex).name);
                    e.printStackTrace();
                }
            }
            if (secondarySlidingView != null) {
                try {
                    if (!itemList.get(itemIndex).marketType.equals("11") && !itemList.get(itemIndex).marketType.equals("12") && !itemList.get(itemIndex).marketType.equals("13")) {
                        secondarySlidingView.setTextName(itemList.get(itemIndex).name);
                    } else {
                        secondarySlidingView.setTextName(itemList.get(itemIndex).code);
                    }
                } catch (Exception e) {
                    secondarySlidingView.setTextName(itemList.get(itemIndex).name);
                    e.printStackTrace();
                }
            }

        } else {
            refreshQuote();
        }
        // An item carrying an error clears chartData and swaps the chart panel for the error
        // panel. The sliding views then show the code.
        if (stockItem != null && stockItem.error != null) {
            //更新slidingview的名字
            if (slidingView != null) {
                slidingView.setTextName(itemList.get(itemIndex).code);
            }
            if (secondarySlidingView != null) {
                secondarySlidingView.setTextName(itemList.get(itemIndex).code);
            }
            chartData = null;
            TextView txt_error = (TextView) rootLayout.findViewById(ViewIds.txt_error);
            if (stockItem != null) {
                DisplayUtil.setAutoSizeText(txt_error, stockItem.error + "(技術線圖)", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getTextSize(activity, 16), Color.WHITE);
            } else {
                DisplayUtil.setAutoSizeText(txt_error, "error" + "(技術線圖)", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getTextSize(activity, 16), Color.WHITE);
            }
            rootLayout.findViewById(ViewIds.pnl_chart).setVisibility(View.GONE);
            rootLayout.findViewById(ViewIds.pnl_error).setVisibility(View.VISIBLE);

        }


    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshQuote();
    }


    @Override
    public void showLoading() {
    }


    @Override
    public void hideLoading() {
        // Clears the selection sentinel and any queued UI messages, so a hidden page does not
        // apply pending updates.
        lastSelectedIndex = -999;
        uiHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void setItemList(ArrayList<STKItem> list) {
        itemList = list;
    }


    @Override
    protected void setItemPosition(int index) {
        itemIndex = index;
    }


    @Override
    protected void restoreItemTable(Bundle table) {
        this.indexBundle = table;
    }


    /**
     * Decides by the suffix after the dot. A code with no dot, or an unknown suffix, gives false.
     * The code must not be null.
     */
    public  boolean isMarketEnabled(String code){
        if(code.contains(".")) {
            if (code.contains(".SH") || code.contains(".SZ")) {
                return StockAppUtils.isDelayMarket("08");
            } else if (code.contains(".HK")) {
                return StockAppUtils.isDelayMarket("09");
            } else if (code.contains(".US")) {
                return StockAppUtils.isDelayMarket("13");
            } else if (code.contains(".IF") || code.contains(".IO")) {
                return StockAppUtils.isDelayMarket("10");
            }
        }
        return false;
    }




    @Override
    public void onObserved(ObserverType observerType, Bundle arg, Bundle responseStatus) {
        // layoutMode always takes the new status. Message 1 is posted only when the before and
        // after status differ.
        if (observerType == ObserverType.WINDOW_CHANGE) {
            Message message = new Message();
            message.what = 1;
            message.arg1 = arg.getInt("BEFORE_STATUS");
            message.arg2 = arg.getInt("AFTER_STATUS");
            layoutMode = message.arg2;
            if(message.arg1 != message.arg2){
                uiHandler.sendMessage(message);
            }

        } else if (observerType == ObserverType.STOCK_CHANGE) {
            stockItem = (STKItem) SettingsStore.extras.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
            // canBuy needs the market check to pass and a cBuy that is non-null, non-empty and not
            // "1".
            canBuy = AppConfigHelper.isMarketType10(activity, stockItem) && stockItem.cBuy != null && !stockItem.cBuy.equals("") && !stockItem.cBuy.equals("1");
            TextRenderer.setItem(canBuy, stockItem);
            uiHandler.sendEmptyMessage(2);
        } else if (observerType == ObserverType.WINDOW_TOUCH) {
            // The touch state travels in the message's obj, so it is handled on the UI thread.
            uiHandler.sendMessage(uiHandler.obtainMessage(3, responseStatus));
        }

    }


    /**
     * Parses a packet whose records are split by char 3 and whose fields are split by char 2. Each
     * field is "key=value". S and T fields are ignored. C carries the row count used for caching.
     * D carries the candle rows.
     */
    public void parseBinaryTicks(String code, PeriodConfig timeScale, StockChartData chartData, byte[] data) {
        String tick = String.valueOf((char) 2);
        String row = String.valueOf((char) 3);
        String all = StockAppUtils.bytesToString(AppConfigHelper.copyAll(data));
        if ((all.length() > 0)) {
            String[] ts = all.split(row);
            for (int i = 0; i < ts.length; i++) {
                String[] tickData = ts[i].split(tick);

                for (int p = 0; p < tickData.length; p++) {
                    String[] second = tickData[p].split("=");
                    if (second[0].equalsIgnoreCase("S")) {
                    } else if (second[0].equalsIgnoreCase("T")) {
                    } else if (second[0].equalsIgnoreCase("C")) {
                        String count = second[1];

                        if (cacheEnabled && cacheHandle != null) {
                            try {

                                // A full batch, with count equal to defaultCount (full screen) or
                                // to longInterval, replaces the cache entry. Counts of 0 or 1 are
                                // not cached. Any other count is merged into the entry already
                                // there.
                                if (fullScreen) {
                                    if (Integer.parseInt(count) == defaultCount) {
                                        DiskCacheUtility.writeBytes(cacheHandle, buildCacheKey(), StockAppUtils.stringToUtf8Bytes(all));
                                        DiskCacheUtility.flushCache(cacheHandle);
                                    } else {
                                        if (!count.equals("1") && !count.equals("0")) {
                                            mergeCachedData(buildCacheKey(), tickData);
                                        }
                                    }

                                } else {
                                    if (Integer.parseInt(count) == longInterval) {
                                        DiskCacheUtility.writeBytes(cacheHandle, buildCacheKey(), StockAppUtils.stringToUtf8Bytes(all));
                                        DiskCacheUtility.flushCache(cacheHandle);
                                    } else {
                                        if (!count.equals("1") && !count.equals("0")) {
                                            mergeCachedData(buildCacheKey(), tickData);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (second[0].equalsIgnoreCase("D")) {

                        if (second.length > 1) {
                            // Rows are split by newline. The fields are date, open, high, low,
                            // close, volume, separated by commas.
                            String[] dateOHLCArr = second[1].split("\n");
                            // Items tagged "I_E3" scale prices by their tag. Others are formatted
                            // by market type, and that includes the date field.
                            boolean multiple = stockItem.specialTag != null && stockItem.specialTag.containsKey("I_E3");
                            dataRowCount = dateOHLCArr.length;
                            for (int n = 0; n < dateOHLCArr.length; n++) {
                                try {
                                    String[] dateOHLCStr = dateOHLCArr[n].split(",");
                                    long date = 0;
                                    float open = 0;
                                    float high = 0;
                                    float low = 0;
                                    float close = 0;

                                    if (multiple) {
                                        date = Long.parseLong(dateOHLCStr[0]);
                                        open = Float.parseFloat(StockItemHelper.scaleByTag(stockItem.specialTag, dateOHLCStr[1]));
                                        high = Float.parseFloat(StockItemHelper.scaleByTag(stockItem.specialTag, dateOHLCStr[2]));
                                        low = Float.parseFloat(StockItemHelper.scaleByTag(stockItem.specialTag, dateOHLCStr[3]));
                                        close = Float.parseFloat(StockItemHelper.scaleByTag(stockItem.specialTag, dateOHLCStr[4]));
                                    } else {
                                        date = Long.parseLong(PriceFormatUtils.formatByMarketWithZero(stockItem.marketType, dateOHLCStr[0], true));
                                        open = Float.parseFloat(PriceFormatUtils.formatByMarketWithZero(stockItem.marketType, dateOHLCStr[1], true));
                                        high = Float.parseFloat(PriceFormatUtils.formatByMarketWithZero(stockItem.marketType, dateOHLCStr[2], true));
                                        low = Float.parseFloat(PriceFormatUtils.formatByMarketWithZero(stockItem.marketType, dateOHLCStr[3], true));
                                        close = Float.parseFloat(PriceFormatUtils.formatByMarketWithZero(stockItem.marketType, dateOHLCStr[4], true));
                                    }
                                    // A volume with a decimal point is truncated toward zero, so
                                    // "12.9" becomes 12.
                                    long volume = (dateOHLCStr[5].indexOf(".") > -1) ? (long) Float.parseFloat(dateOHLCStr[5]) : Long.parseLong(dateOHLCStr[5]);


                                    if (code != null) {
                                        if (code.equals("ZZ")) {
                                        } else {
                                        }
                                    }
                                    // append takes open, close, high, low, in a different order
                                    // from the row. A row that fails to parse is skipped, and the
                                    // rows after it still load.
                                    chartData.append(date, open, close, high, low, volume);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // Precision is applied once, after all rows are added, to the data and
                            // to both shared charts.
                            pointCount = getDecimalDigits();
                            chartData.setDecimals(pointCount);
                            chartDataStore.setPrecision(pointCount);
                            chartDataMain.setPrecision(pointCount);
                            chartData.bytes = data;
                            chartData.label = stockItem.type;
                        }
                    }
                }
            }
        }
    }





    /**
     * Only rc "000" is parsed. Any other code is logged. An empty tick array leaves chartData and
     * the precision unchanged.
     */
    public void parseJsonTicks(String code, PeriodConfig config, StockChartData chartData, String data) {
        try {
            JSONObject dataJSON = new JSONObject(data);
            JSONObject dataroot = dataJSON.getJSONObject("root");
            if (dataroot.getString("rc").equals("000")) {
                JSONArray rowArray = dataroot.getJSONArray("tick");
                if (rowArray.length() > 0) {
                    float high = 0.0f;
                    float low = 0.0f;
                    dataRowCount = rowArray.length();
                    // Reset to 0 first, then set from getDecimalDigits once all rows are in.
                    pointCount = 0;
                    for (int i = 0; i < rowArray.length(); i++) {
                        JSONObject jsonObject = rowArray.getJSONObject(i);

                        String ostr = jsonObject.getString("o");
                        String hstr = jsonObject.getString("h");
                        String lstr = jsonObject.getString("l");
                        String cstr = jsonObject.getString("c");

                        long date = Long.parseLong(jsonObject.getString("t"));
                        float open = Float.parseFloat(StockItemHelper.scaleByTag(stockItem.specialTag, jsonObject.getString("o")));
                        high = Float.parseFloat(StockItemHelper.scaleByTag(stockItem.specialTag, jsonObject.getString("h")));
                        low = Float.parseFloat(StockItemHelper.scaleByTag(stockItem.specialTag, jsonObject.getString("l")));
                        float close = Float.parseFloat(StockItemHelper.scaleByTag(stockItem.specialTag, jsonObject.getString("c")));
                        long volume = 0;
                        // A missing, empty or "-" volume stays 0. A decimal volume is truncated.
                        if (jsonObject.has("v")) {
                            if (jsonObject.getString("v").indexOf(".") > -1) {
                                volume = (long) Float.parseFloat(jsonObject.getString("v"));
                            } else if (!jsonObject.getString("v").equals("") && !jsonObject.getString("v").equals("-")) {
                                // empty or "-" volume stays 0
                                volume = Long.parseLong(jsonObject.getString("v"));
                            }
                        }



                        if (code != null) {
                            if (code.equals("ZZ")) {

                            }
                        }
                        // As in the binary parser, append takes open, close, high, low.
                        chartData.append(date, open, close, high, low, volume);


                    }
                    pointCount = getDecimalDigits();
                    chartData.setDecimals(pointCount);
                    chartDataStore.setPrecision(pointCount);
                    chartDataMain.setPrecision(pointCount);
                    chartData.label = stockItem.type;
                }
            } else {

                Log.d("TechniqueDiagram", "tele error!!\n" + dataJSON.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showPair(STKItem currentPair, STKItem filterObj) {
        // Stores the pair and recomputes canBuy. The redraw is then posted to the UI thread as
        // message 100004.
        stockItem = currentPair;
        canBuy = AppConfigHelper.isMarketType10(activity, stockItem) && stockItem.cBuy != null && !stockItem.cBuy.equals("") && !stockItem.cBuy.equals("1");
        TextRenderer.setItem(canBuy, stockItem);
        uiHandler.sendMessage(uiHandler.obtainMessage(100004, stockItem));
    }


    public void requestCmPointData() {
        // Cleared first, so stale agent data is not shown while the request is in flight.
        agentList = null;
        String q = "SpCMPoint";
        String code = stockItem.code;
        String exchangeType = "17";
        // ftype and d are sent one-based. For example, currentChartType 0 and currentPeriod 2 give
        // "&ftype=1&d=3".
        String url = QuoteUrl.buildGfqsUrl(q, code, exchangeType) + "&ftype=" + (currentChartType + 1) + "&d=" + (currentPeriod + 1);
        lastDataIndex = PublishTelegram.getInstance().sendStockQuery(PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, true), url, new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // Replies from earlier requests are ignored, because each new send or item change
                // replaces lastDataIndex.
                if (response.requestId == lastDataIndex) {
                    // indexOf(...) > 0 needs the marker after the first character. A match at
                    // position 0 does not count. A "005" reply posts a null data set.
                    if ((response.resultCode == 0 && response.errorCode == 0) && StockAppUtils.bytesToString(response.rawData).indexOf("000") > 0) {
                        NativeCMPointTechAgentDataSet dataSet = RDXParser.parseTechAgentSet(
                                StockAppUtils.bytesToString(response.rawData));
                        uiHandler.sendMessage(uiHandler.obtainMessage(9, dataSet));
                    } else if (StockAppUtils.bytesToString(response.rawData).indexOf("005") > 0) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(9, null));
                    } else {
                        ToastUtil.showMessage(activity, response.message);
                        uiHandler.sendEmptyMessage(11);

                    }
                }
            }

            // On disconnect a timeout text is posted as message 100001, and then message 11.
            @Override
            public void onDisconnect() {
                functionHost.dismissProgressDialog();
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, labelProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
                uiHandler.sendEmptyMessage(11);
            }
        });
    }


    @Override
    public void showItem(STKItem item) {
        stockItem = item;
        canBuy = AppConfigHelper.isMarketType10(activity, stockItem) && stockItem.cBuy != null && !stockItem.cBuy.equals("") && !stockItem.cBuy.equals("1");

        TextRenderer.setItem(canBuy, stockItem);
        refreshChart();
        if (touchListener != null) {
            // Tells the touch listener that a fresh item is showing, so its state is reset.
            touchListener.touchStateListener.onTouchStateChanged(true);
        }


    }



    /**
     * Redraws every chart that exists. Exceptions are only logged, so one failing chart stops the
     * rest from redrawing.
     */
    public void invalidateCharts() {
        try {
            mainChart.invalidate();
            if (overlayChart != null) {
                overlayChart.invalidate();
            }
            for (ChartView chart : subCharts) {
                if (chart != null) {
                    chart.invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDataReceived(Record response) {
        super.onDataReceived(response);
        // A reply with count 0 on either service type for this code means no data came. Outside
        // full screen the stock list is requested again on the non-default service type.
        if ((response.name.equals(PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, true)) ||
                response.name.equals(PublishTelegram.getInstance().getExchangeServiceType(stockItem.code, false))) && response.count == 0) {
            if(!fullScreen){
                try{
                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                    publishTelegram.sendStocksByList(publishTelegram.getExchangeServiceType(stockItem.code, false), stockItem.code);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            showLoading();
        } else {
            functionHost.dismissProgressDialog();
        }
    }


    /**
     * Each value panel holds up to 6 labels, two children per label: the text at 2i and the arrow
     * at 2i+1. Labels beyond the indicator's count are hidden. For example, 4 labels show children
     * 0..7 and hide 8..11.
     */
    public void refreshValueLabels() {
        rootLayout.invalidate();
        invalidateCharts();
        SelectionState state = mainChart.getTimeScale();
        // main value
        chartParent = (ViewGroup) rootLayout.findViewById(ViewIds.pnl_chart_main_value);
        int i = 0;
        for (i = 0; i < chartDataStore.getLabelCount(); i++) {
            try {
                int index = chartDataStore.mapIndex(i);
                int col = ChartRenderer.paletteColor(index);
                String value = chartDataStore.getLabel(i, state);
                int move = chartDataStore.getDirection(i, state);

                TextView lblValue = (TextView) chartParent.getChildAt(i * 2);
                ImageView imgArrow = (ImageView) chartParent.getChildAt(i * 2 + 1);
                lblValue.setText(value);
                lblValue.setTextColor(col);
                lblValue.setVisibility(View.VISIBLE);
                // Direction 1 picks the up icon and -1 the down icon. Any other value clears the
                // icon.
                if (move == 1) {
                    imgArrow.setImageResource(upDownIconIds[index][0]);
                } else if (move == -1) {
                    imgArrow.setImageResource(upDownIconIds[index][1]);
                } else {
                    imgArrow.setImageDrawable(null);
                }
                imgArrow.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } // end for
        for (; i < 6; i++) {
            TextView lblValue = (TextView) chartParent.getChildAt(i * 2);
            ImageView imgArrow = (ImageView) chartParent.getChildAt(i * 2 + 1);
            lblValue.setVisibility(View.GONE);
            imgArrow.setVisibility(View.GONE);
        }
        // sub value
        for (int j = 0; j < subChartData.length; j++) {
            if (subChartTypes[j] == 0) {
                continue;
            }
            ViewGroup parent = (ViewGroup) rootLayout.findViewById(subChartValueIds[j]);
            BaseChart data = subChartData[j];
            int k;
            for (k = 0; k < data.getLabelCount(); k++) {
                try {
                    int index = data.mapIndex(k);
                    int col = ChartRenderer.paletteColor(index);
                    String value = data.getLabel(k, state);
                    int move = data.getDirection(k, state);

                    TextView lblValue = (TextView) parent.getChildAt(k * 2);
                    ImageView imgArrow = (ImageView) parent.getChildAt(k * 2 + 1);
                    // Labels with no data carry HTML markup and keep their current color.
                    if (data.hasNoData(k)) {
                        lblValue.setText(Html.fromHtml(value));
                    } else {
                        lblValue.setText(value);
                        lblValue.setTextColor(col);
                    }
                    lblValue.setVisibility(View.VISIBLE);
                    if (move == 1) {
                        imgArrow.setImageResource(upDownIconIds[index][0]);
                    } else if (move == -1) {
                        imgArrow.setImageResource(upDownIconIds[index][1]);
                    } else {
                        imgArrow.setImageDrawable(null);
                    }
                    imgArrow.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } // end for
            for (; k < 6; k++) {
                TextView lblValue = (TextView) parent.getChildAt(k * 2);
                ImageView imgArrow = (ImageView) parent.getChildAt(k * 2 + 1);
                lblValue.setVisibility(View.GONE);
                imgArrow.setVisibility(View.GONE);
            }
        } // end for
        // Full screen always scrolls to the latest candle. Otherwise it scrolls only once, while
        // autoRefresh is still true, so a user's scroll position is kept on later refreshes.
        if(fullScreen){
            mainChart.scrollToEnd();
            for (ChartView chart : subCharts) {
                if (chart != null) {
                    chart.scrollToEnd();
                }
            }
            invalidateCharts();
        }else {
            if(autoRefresh){
                mainChart.scrollToEnd();
                for (ChartView chart : subCharts) {
                    if (chart != null) {
                        chart.scrollToEnd();
                    }
                }
                invalidateCharts();
                autoRefresh = false;
            }
        }


    }

	/** 點位組合選單 */
	protected ListPopupWindow pointPopup;

	/** 點位參數 */
	private String marketCode;

	/** 功能應用產品集合(複合版面) */
	private ArrayList<STKItem> itemSet;

	/** 圖表元件是否正在被使用者觸摸 */
	private boolean isTouchingChart = false;


	private AdapterView.OnItemClickListener itemClickListener3 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			menuPopup.dismiss();
			if (CommonInfo.stockIndex == 1) {
				switchItem(position);
			}
		}
	};


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!fullScreen) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				uiHandler.sendEmptyMessage(6);
				if (getActionBar() != null)
					getActionBar().hide();
			} else
				uiHandler.sendEmptyMessage(7);
			refreshQuote();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode==BehaviorUtility.REQUEST_CODE_A){

			BehaviorUtility.getInstance().addEventWithIndex(activity,"TechniqueDiagram",BehaviorUtility.REQUEST_CODE_A);

		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.hasFullView = true;

		this.functionCode = "TechniqueDiagram";

		this.currentPeriod = configBundle.getInt("d_type");
		this.currentChartType = configBundle.getInt("f_type");
		this.marketCode = configBundle.getString("point");
		this.cacheEnabled = "Y".equals(stringProperties.getProperty("TechDiagramEnableCache", "N"));
		this.labelProperties = MessageProperties.loadMessages(this.activity);
		this.clockHandler = new RefreshTimer();
		this.frequencyState = new PeriodConfig();
		this.uiHandler = new UiHandler();

		// 是否開啟於全螢幕模式
		this.fullScreen = isComposite;

		// 複合式裝置功能
		Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);
		itemPosition = (compositeData != null) ? compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION) : 0;

		itemSet = SettingsStore.extras.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
		// The composite list is read from the bundle only when the shared extras give no list or
		// itemList is unset, so an existing non-empty shared list wins.
		if ((itemList == null || itemSet == null || itemSet.isEmpty())
				&& compositeData != null && compositeData.containsKey(PrefKeys.COMPOSITE_ITEM_LIST)) {
			itemSet = compositeData.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
		}

		if (fullScreen) {
			// In full-screen mode compositeData must be non-null here; getCompositeData returning
			// null would throw on this line.
			this.stockItem = compositeData.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
			// Buying is allowed only for market type 10 items whose cBuy is set, non-empty and not
			// "1"; an item with cBuy null, "" or "1" leaves canBuy false.
			this.canBuy = AppConfigHelper.isMarketType10(this.activity, this.stockItem) && this.stockItem.cBuy != null
					&& !this.stockItem.cBuy.equals("") && !this.stockItem.cBuy.equals("1");
			TextRenderer.setItem(canBuy, this.stockItem);
			// 非 01、02 市場或 ZZ 類型時，將期別 9~11 降為 6~8
			if (!"01".equals(this.stockItem.marketType) && !"02".equals(this.stockItem.marketType)
					|| "ZZ".equals(this.stockItem.type)) {
				// These remaps run before selectPeriod(6) further down, which overwrites
				// periodType for every path, so only the saved frequency keeps the lowered value.
				if (frequencyState.periodType == 9) {
					frequencyState.selectPeriod(6);
					// pageKey is assigned later in this method, so on first creation this key is
					// built from whatever pageKey held before.
					saveFrequency("TechParam_Frequency_" + pageKey, (byte) 6);
				}
				if (frequencyState.periodType == 10) {
					frequencyState.selectPeriod(7);
					saveFrequency("TechParam_Frequency_" + pageKey, (byte) 7);
				}
				if (frequencyState.periodType == 11) {
					frequencyState.selectPeriod(8);
					saveFrequency("TechParam_Frequency_" + pageKey, (byte) 8);
				}
			}
		} else if (savedInstanceState == null) {
			this.stockItem = configBundle.getParcelable("stkItem");
			this.canBuy = AppConfigHelper.isMarketType10(this.activity, this.stockItem) && this.stockItem.cBuy != null
					&& !this.stockItem.cBuy.equals("") && !this.stockItem.cBuy.equals("1");
			TextRenderer.setItem(canBuy, this.stockItem);
		} else {
			stockItem = savedInstanceState.getParcelable("stkItem");
			canBuy = AppConfigHelper.isMarketType10(activity, this.stockItem) && this.stockItem.cBuy != null
					&& !this.stockItem.cBuy.equals("") && !this.stockItem.cBuy.equals("1");
			TextRenderer.setItem(canBuy, this.stockItem);
		}

		// Trading mode overrides the composite flag after the item is loaded, so the observers and
		// saved layout mode in onCreateView are skipped for it.
		if (isTradingModeOn()) {
			this.fullScreen = false;
		}

		// Load Chart Settings
		chartSettings = new TechSettings(activity);
		chartSettings.loadViewParams();

		pageKey = ChartKey.getKey();

		// Decide period
		frequencyState.selectPeriod(6);

		if (stockItem != null && stockItem.marketType != null) {
			String type = stockItem.type;
		}

		if (savedInstanceState != null) {
			rotated = savedInstanceState.getBoolean("Rotate");
		}

		if (CommonInfo.stockIndex == 0) {
			this.setFunctionEnabled(false);
		}

		if (cacheEnabled) {
			cacheHandle = DiskCacheUtility.open(activity, "TD");
		}

	}


	@Override
	public void onScrollReset(int position) {
		// A pending scale is applied only once the chart reports scrolling back to position 0; it
		// is cleared afterwards so later resets do nothing.
		if (position == 0 && pendingTimeScale != null) {
			// Scroll is restored before the selection so selectPosition works against the restored
			// visible range.
			mainChart.setScrollIndex(pendingTimeScale.startPos);
			clearChartState();
			selectPosition(pendingTimeScale.index);
			pendingTimeScale = null;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!isComposite) {
			functionHost.setOrderEnabled(isMarketEnabled(stockItem.code));
		}
		// Setup touch adaptor
		touchListener.setTouchStateListener(new OnTouchListenerImp1.TouchStateListener() {
			@Override
			public void onTouchStateChanged(boolean active) {
				StockChartPage.this.onChartTouched(active);
			}
		});

		if (CommonInfo.stockIndex == 1) {
			// Assumes composite data exists whenever stockIndex is 1; a null bundle throws here.
			itemIndex = StockAppUtils.getCompositeData(compositeKey).getInt(PrefKeys.COMPOSITE_ITEM_POSITION);

			// Failures of the silent selection are swallowed so view creation continues.
			try {
				((StockDetailFrameOld) getParentFragment()).selectItemSilently(itemIndex);
			} catch (Exception e) {
			}
			if (slidingView != null) {
				// itemIndex must be a valid index into itemList, or get() throws.
				slidingView.setTextName(itemList.get(itemIndex).name);
			}
		}

		if (fullScreen) {
			SettingsStore.helper.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
			SettingsStore.helper.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
			this.layoutMode = getSavedMode();
		}

		// The three flags decide which of the three menus show; the branches cover stockIndex 0, 1
		// and 2, and any other index keeps the field's earlier value.
		if (CommonInfo.stockIndex == 1) {
			if (CommonInfo.useCache && isComposite) {
				menuVisibility = new boolean[] { true, false, false };
			} else {
				menuVisibility = new boolean[] { true, true, true };
			}
		} else if (CommonInfo.stockIndex == 2 && isComposite) {
			// layoutMode is only read from saved state when fullScreen, otherwise it stays -1 and
			// the first menu shows.
			if (this.layoutMode == 2) {
				menuVisibility = new boolean[] { false, false, false };
			} else {
				menuVisibility = new boolean[] { true, false, false };
			}
		} else if (CommonInfo.stockIndex == 2 && !isComposite) {
			menuVisibility = new boolean[] { true, true, true };
		} else if (CommonInfo.stockIndex == 0) {
			menuVisibility = new boolean[] { true, true, true };
		}
		if (configBundle.getBoolean("IsStockDetailFrame")) {
			hasFullView = true;
		}
		if (configBundle.getBoolean("NewStockDetail"))
			isNewStockDetail = true;
		else
			isNewStockDetail = false;
		// The item switch popup is built only for stockIndex 1, so itemClickListener3 and
		// menuPopup are used only in that mode.
		if (CommonInfo.stockIndex == 1) {
			if (!CommonInfo.useCache) {
				hasFullView = false;
			}
			itemAdapter = new BaseChartFragment.StockItemAdapter();
			menuPopup = new ListPopupWindow(activity);
			menuPopup.setAdapter(itemAdapter);
			menuPopup.setModal(true);
			menuPopup.setOnItemClickListener(itemClickListener3);
			ColorDrawable drawable = new ColorDrawable(0xF0505050);
			menuPopup.setBackgroundDrawable(drawable);
		}

		// The base view is created and registered only outside composite layouts, before
		// rootLayout is read below.
		if (!isComposite) {
			shouldRegister = true;
			super.onCreateView(inflater, container, savedInstanceState);
			this.functionHost.setMenuEnabled(false);
		}

		chartSettings.loadViewParams();

		destroyed = false;

		// full screen. set ActionBar as invisible.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			getActionBar().hide();
		} else {
			getActionBar().show();
		}

		updateTitle(stockItem);

		if (!isComposite) {
			functionHost.setOrderEnabled(isMarketEnabled(stockItem.code));
		}

		initView();

		if (CommonInfo.stockIndex == 0) {
			mainLayout = rootLayout.findViewWithTag("ProgressBar");
			return rootLayout;
		}
		mainLayout = rootLayout.findViewWithTag("ProgressBar");
		return rootLayout;
	}


	@Override
	public void onDestroyView() {
		// The disk cache is flushed only when it was opened in onCreate, since cacheHandle is set
		// only under the same flag.
		if (cacheEnabled) {
			DiskCacheUtility.flushCache(cacheHandle);
		}

		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}

		chartSettings.saveViewParams();

		if (!isComposite) {
			this.functionHost.setOrderEnabled(false);
		}

		// The parent view is torn down after settings are saved and order is disabled, but before
		// observers and handlers are released.
		super.onDestroyView();

		if (fullScreen) {
			SettingsStore.helper.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
			SettingsStore.helper.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}

		// STOCK_CHANGE is removed only when the page left by a full-screen transition; onPause
		// resets this flag, so it usually reads false here.
		if (SettingsStore.extras.getBoolean(PrefKeys.IS_FULL_BACK)) {
			SettingsStore.helper.unregister(this, EnumSet.ObserverType.STOCK_CHANGE);
		}

		// Pending handler messages are dropped so no UI message or timer tick runs against a
		// destroyed view.
		uiHandler.removeCallbacksAndMessages(null);
		clockHandler.removeCallbacksAndMessages(null);

		if (chartController != null) {
			chartController.dispose();
		}

		destroyed = true;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cacheEnabled && cacheHandle != null) {
			try {
				cacheHandle.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onWidthChanged(int newWidth) {
	}


	@Override
	public void onPause() {
		super.onPause();
		SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, false);
		isPaused = true;
		ScreenMonitor.getInstance().setActive(false);
	}


	@Override
	public void onClick(View v) {
		// Any click pushes the timer deadline to three seconds from now.
		clockHandler.extendDeadline();
		
		if (v.getId() == ViewIds.btn_close || v.getId() == ViewIds.btn_function || v.getId() == ViewIds.btn_order
				|| v.getId() == ViewIds.pnl_revert) {
			// 忽略這些按鈕動作
		} else if (v.getId() == ViewIds.pnl_data_bar_hide) {
			selectPosition(-1);
		} else if (v.getId() == ViewIds.pnl_data_bar_close) {
			selectPosition(-1);
		} else if (v.getId() == ViewIds.pnl_inquiry) {
			// Mode 3 treats the inquiry button as a toggle that clears the selection.
			if (chartMode == 3) {
				selectPosition(-1);
			} else {
				// 取得目前所有顯示的索引位置狀態
				SelectionState range = mainChart.getTimeScale();
				// 查詢位置在顯示範圍內則選取它，否則選取範圍末端
				if (range.startPos <= inquiryIndex && inquiryIndex <= range.endPos) {
					selectPosition(inquiryIndex);
				} else {
					selectPosition(range.endPos);
				}
			}
		} else if (v.getId() == ViewIds.pnl_rotate) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				getActionBar().show();
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// Only stockIndex 3 relayouts at once on return to portrait; other modes rely on
				// the configuration change.
				if (CommonInfo.stockIndex == 3) {
					this.applyChartLayout();
					uiHandler.sendEmptyMessage(7);
				}
			} else {
				// Marks that the user rotated to landscape; onConfigurationChanged clears it on
				// return to portrait.
				rotated = true;

				getActionBar().hide();
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (v.getId() == ViewIds.pnl_zoom) {
			applyChartLayout();
		} else if (v.getId() == ViewIds.btn_chart_main) {
			if (fullScreen) {
				return;
			}

			String[] labels = new String[] { "" };
			TechSettings.TechFormula[][] entries = new TechSettings.TechFormula[][] { TechSettings.getFormulaGroups()[0][0] };

			LayerSelectPopup adapter = new LayerSelectPopup(activity, this, 2, labelProperties.getProperty("MAIN_TYPE"),
					chartSettings.chartMain, labels, entries);

			View pnl = rootLayout.findViewById(ViewIds.pnl_popup_window);
			if (pnl != null) {
				adapter.attachToView(pnl);
			} else {
				// Without an embedded popup panel, the popup takes 70% of the root width and 80%
				// of its height; for 1000 by 600 pixels that is 700 by 480.
				adapter.showPopup(v, (int) (rootLayout.getWidth() * 0.7), (int) (rootLayout.getHeight() * 0.8));
			}
		} else if (v.getId() == ViewIds.btn_chart_main_point) {
			String[] labels = new String[] { "常用", "全部" };
			TechSettings.TechFormula[][] entries = new TechSettings.TechFormula[][] {
					chartSettings.preferredLists[0].toArray(new TechSettings.TechFormula[0]), TechSettings.getFormulaGroups()[1][0] };

			LayerSelectPopup adapter = new LayerSelectPopup(activity, this, 3,
					labelProperties.getProperty("MAIN_DIAGRAM_INDEX"), chartSettings.chartMainPoint, labels, entries);

			View pnl = rootLayout.findViewById(ViewIds.pnl_popup_window);
			if (pnl != null) {
				adapter.attachToView(pnl);
			} else {
				adapter.showPopup(v, (int) (rootLayout.getWidth() * 0.7), (int) (rootLayout.getHeight() * 0.8));
			}
		} else if (v.getId() == ViewIds.btn_chart_sub1) {
			// 副圖一不開啟選單
		} else if (v.getId() == ViewIds.btn_chart_sub2) {
			showDiagramPopup(rootLayout, 5, chartSettings.chartSub2);
		} else if (v.getId() == ViewIds.btn_chart_sub3) {
			showDiagramPopup(rootLayout, 9, chartSettings.chartSub3);
		} else if (v.getId() == ViewIds.zoom_in) {
			increaseUnitWidth();
		} else if (v.getId() == ViewIds.zoom_out) {
			decreaseUnitWidth();
		} else if (v.getId() == ViewIds.img_move_left) {
			int select = mainChart.getSelect();
			// Left movement stops at index 0 and reselects the same position instead of going
			// negative.
			if (select > 0) {
				selectPosition(select - 1);
			} else {
				selectPosition(select);
			}
		} else if (v.getId() == ViewIds.img_move_right) {
			int select = mainChart.getSelect();
			// Right movement stops at getEndIndex() - 1, the last valid index.
			if (select < chartData.getEndIndex() - 1) {
				selectPosition(select + 1);
			} else {
				selectPosition(select);
			}
		} else if (v.getId() == ViewIds.pnl_chart_sub1_ctrl) {
			// Types 1 and 3 switch to 2, type 2 switches to 1; other values are ignored.
			switch (subChartTypes[0]) {
				case 1:
					cycleSubChartType(0, 2);
					break;
				case 2:
					cycleSubChartType(0, 1);
					break;
				case 3:
					cycleSubChartType(0, 2);
					break;
			}
		} else if (v.getId() == ViewIds.pnl_chart_sub2_ctrl) {
			switch (subChartTypes[1]) {
				case 1:
					cycleSubChartType(1, 2);
					break;
				case 2:
					cycleSubChartType(1, 1);
					break;
				case 3:
					cycleSubChartType(1, 2);
					break;
			}
		} else if (v.getId() == ViewIds.pnl_chart_sub3_ctrl) {
			switch (subChartTypes[2]) {
				case 1:
					cycleSubChartType(2, 2);
					break;
				case 2:
					cycleSubChartType(2, 1);
					break;
				case 3:
					cycleSubChartType(2, 2);
					break;
			}
		} else if (v.getId() == ViewIds.btnZoomToFull || v.getId() == ViewIds.btnZoomToFullStage3 || v.getId() == ViewIds.btnZoomToFullStage3Layout) {
			// Settings and the period are saved before opening the full view so it loads the same
			// state.
			chartSettings.saveViewParams();
			saveFrequency("TechParam_Frequency_" + pageKey, (byte) this.frequencyState.periodType);

			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TechniqueDiagram");

			Bundle config = new Bundle();
			config.putParcelable("stkItem", stockItem);
			config.putParcelableArrayList("ItemSet", itemSet);
			config.putInt("ItemPosition", itemPosition);
			if (fullScreen) {
				config.putBoolean("IsStockDetailFrame", true);
			}
			config.putInt("CompositeKey", compositeKey);
			bundle.putBundle("Config", config);
			functionHost.attachFragment(bundle, 100, getParentFragment());
			// Marks the full-screen trip so onDestroyView removes the STOCK_CHANGE observer.
			SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);
		
		} else if (v.getId() == ViewIds.btnZoomToFullStage2 || v.getId() == ViewIds.btnZoomToFullStage2Layout) {
			// Stage 2 hides the data panel before the same full-view event used by stage 3.
			dataPanel.setVisibility(View.GONE);
			
			chartSettings.saveViewParams();
			saveFrequency("TechParam_Frequency_" + pageKey, (byte) this.frequencyState.periodType);

			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TechniqueDiagram");

			Bundle config = new Bundle();
			config.putParcelable("stkItem", stockItem);
			config.putParcelableArrayList("ItemSet", itemSet);
			config.putInt("ItemPosition", itemPosition);
			if (fullScreen) {
				config.putBoolean("IsStockDetailFrame", true);
			}
			config.putInt("CompositeKey", compositeKey);
			bundle.putBundle("Config", config);
			functionHost.attachFragment(bundle, 100, getParentFragment());
			SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);

		} else if (v.getId() == ViewIds.panel_data_box) {
			if (chartMode == 3) {
				selectPosition(-1);
				// Clearing the selection in mode 3 also reports an active touch, like a touch on
				// the chart.
				touchListener.touchStateListener.onTouchStateChanged(true);
			}
		} else if (v.getId() == ViewIds.pnl_ftype) {
			ftypeText.setCompoundDrawables(null, null, bgPressed, null);
			ftypeText.invalidate();
			periodPopup.show();
		} else if (v.getId() == ViewIds.pnl_date_type) {
			// Chart types 9 through 13 do not open the date type menu.
			if (currentChartType > 8 && currentChartType < 14) {
				return;
			}
			dateTypeText.setCompoundDrawables(null, null, bgDisabled, null);
			dateTypeText.invalidate();
			dateTypePopup.show();
		} else if (v.getId() == ViewIds.pnl_point) {
			// No popup is shown when the agent list is null or empty.
			if (agentList == null || agentList.size() <= 0)
				return;
			// A new popup is built on every click so it reflects the current agentList.
			pointPopup = new ListPopupWindow(activity);
			pointPopup.setWidth(DisplayUtil.toPixels(activity, 150));
			pointPopup.setModal(true);
			pointPopup.setAnchorView(pointText);
			pointPopup.setHorizontalOffset(DisplayUtil.toPixels(activity, -15));
			pointPopup.setAdapter(new AgentListAdapter(agentList, true));

			pointPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// The label only updates for an index inside the current list, guarding
					// against a list that shrank.
					if (selectedIndex > -1 && agentList.size() > selectedIndex) {
						pointText.setText(agentList.get(selectedIndex).agentName);
						pointText.setCompoundDrawables(null, null, bgAlt, null);
					}
				}
			});

			pointPopup.show();
			pointText.setCompoundDrawables(null, null, bgFocus, null);
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change during a chart touch only restores the layout and skips the
		// fragment reattach below.
		if (isTouchingChart) {
			isTouchingChart = false;
			applyChartLayout();
			return;
		}else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setFunctionEnabled(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			rotated = false;
			this.setFunctionEnabled(false);
		}

		getFragmentManager().beginTransaction().remove(selfFragment).add(selfFragment.getId(), selfFragment).commitAllowingStateLoss();
	}


	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		// Back in landscape returns to portrait and consumes the key instead of leaving the page.
		if (code == KeyEvent.KEYCODE_BACK) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getActionBar().show();
				return true;
			} else if (isNewStockDetail) {
				return super.onKeyDown(code, event);
			} else if (CommonInfo.stockIndex == 0) {
				getActionBar().show();
				getFragmentManager().popBackStack();
				return true;
			}
		}
		// In stockIndex 3 every key, not only back, restores the layout and is consumed.
		if (CommonInfo.stockIndex == 3) {
			applyChartLayout();
			return true;
		}
		return super.onKeyDown(code, event);
	}

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            menuPopup.dismiss();
            if (CommonInfo.listMode == 1) {
                switchItem(position);
            }
        }
    };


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
                        parseJsonTicks(stockItem.type, frequencyState, chartData, telegramData.content);
                    } else {
                        parseBinaryTicks(stockItem.type, frequencyState, chartData, telegramData.rawData);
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

                String query = QuoteUrl.buildGfqsUrl("SpCMPoint", stockItem.code, "18") +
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
                    String content = StockAppUtils.bytesToString(networkEvent.rawData);
                    json = new JSONObject(content);
                    if (json.length() == 0 || !json.getJSONObject("root").getString("rc").equals("000")) {
                        // error response
                        pendingData = new ChartDataTable(frequencyState.frequency, item.code, sink.flagCount);
                        pendingData.setEnabled(false);
                        chart.setData(pendingData);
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
                                        pendingData.addRow(time, null);
                                    } else {
                                        ++j;
                                        continue;
                                    }
                                } else {
                                    pendingData.addRow(time, null);
                                }
                                ++i;
                            }
                            chart.setData(pendingData);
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
                    pendingData.setEnabled(false);
                    chart.setData(pendingData);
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
                pendingData.setEnabled(false);
                chart.setData(pendingData);
                uiHandler.sendMessage(uiHandler.obtainMessage(100005, chart));
                return;
            }
            StockChartData data = chartData;
            if (data != null) {
                pendingData = null;
                requestCmPoint(sink.tag, frequencyState.compositeType, data.getBar(0).firstTime, data.getBar(0).lastTime);
            }
        }
    }




    @Override
    protected ArrayList<STKItem> getItemList() {
        return itemList;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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

                    if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple") && auxChart != null) {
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

                        if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple") && auxChart != null) {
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
                        parseBinaryTicks(stockItem.type, frequencyState, chartData, payload);
                        chartController.requestHistory();
                    } catch (Exception ex) {
                        // On a parse failure the cached agent data is removed so the next start
                        // does not reuse a bad payload. Tech data is then requested directly
                        // without points. The count used is countString when isComposite is set
                        // and the interval text otherwise.
                        ex.printStackTrace();
                        DiskCacheUtility.remove(cacheHandle, buildCacheKey());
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
            String type = PublishTelegram.getInstance().getExchangeServiceType(StockChartPage.this.stockItem.code, true);
            requestId = PublishTelegram.getInstance().sendStockQuery(type, query, this);
        }

        @Override
        public void onMessage(TelegramResponse data) {
            if (cancelled) {
                return;
            }
            // Replies whose serial is not the one from the latest requestData are ignored. An
            // older in-flight query cannot overwrite newer data.
            if (data.requestId != requestId) {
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
                String fullText = StockAppUtils.bytesToString(data.rawData);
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
                    chartData.setEnabled(false);
                    chartView.setData(chartData);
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

                    chartView.setData(chartData);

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
                        // at zero or less, each parent bar is inserted once and i advances.
                        if (childLen <= 0) {
                            chartData.insertTimestamp(parentTs);
                            i++;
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
                    chartView.updateLayers(chartData, lineIndex);
                    uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A reply with neither body nor message is treated like an empty result. Any other
                // parse failure shows the generic data error.
                if (data.rawData == null && data.message == null) {
                    chartData = new ChartDataTable(frequencyState.frequency, stock.code, callback.flagCount);
                    chartData.setEnabled(false);
                    chartView.setData(chartData);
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
                long startTs = parentData.getBar(0).firstTime;
                long endTs = parentData.getBar(0).lastTime;
                requestData(callback.tag, frequencyState.fieldKey, startTs, endTs);
            } else {
                // Request the range after the table's first bar
                long startTs = chartData.getBar(0).lastTime;
                long endTs = parentData.getBar(0).lastTime;
                requestData(callback.tag, frequencyState.fieldKey, startTs, endTs);
            }
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            String errMsg = labelProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
            uiHandler.sendMessage(uiHandler.obtainMessage(100001, errMsg));
        }
    }

    private boolean gestureEnabled = false;


	private boolean toggleState = false;


	/**
	 * Routes touch gestures from the chart area views by view id; each handled gesture calls
	 * extendDeadline on the refresh timer to keep it running while the user interacts.
	 */
	private class ChartTouchHandler implements OnTouchListenerImp1.GestureListener {
		private int dragStartIndex = -1;
		long lastScrollTime = 0, burstStartTime = 0;

		@Override
		public boolean onDown(View v, float x, float y) {
			return false;
		}
		
		@Override
		public boolean onUp(View v) {
			if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 ||
					v.getId() == ViewIds.chart_sub3) {
				dragStartIndex = -1;
			}
			return true;
		}
		
		@Override
		public boolean onDrag(View v, float x0, float y0, float x1, float y1) {
			// In full screen, dragging only acts in selection mode; otherwise the gesture is
			// ignored.
			if (fullScreen && chartMode != 3) return false;
			int viewId = v.getId();
			clockHandler.extendDeadline();
			// 拖曳分隔調整子圖比例
			if (viewId == ViewIds.pnl_time || viewId == ViewIds.pnl_space || viewId == ViewIds.pnl_chart_sub1_ctrl) {
				int heightFull = ((ViewGroup) ((ViewGroup) rootLayout.findViewById(ViewIds.pnl_chart)).findViewById(ViewIds.pnl_chart_dn)).getHeight();
				// The new lower-area height is the container height minus the touch y, so dragging
				// the divider up enlarges the sub charts.
				int heightAfter = (int) (heightFull - y1);
				resizeSubCharts(heightAfter);
				return false;
			}
			// 拖曳全覽圖捲動主圖
			if (viewId == ViewIds.chart_full) {
				int start = chartProvider.getHighlightStart();
				// Half the width of the highlighted window in the overview chart, so the touched
				// bar becomes the centre of the main chart view rather than its left edge; e.g.
				// highlight 100..160 gives middle 30.
				int middle = (chartProvider.getHighlightEnd() - start) / 2;
				int index1 = overlayChart.indexAt(x1, y1);
				mainChart.setScrollIndex(index1 - middle);
				clearChartState();
				return true;
			}
			// 移動大圖
			if (viewId == ViewIds.chart_main ||
					((viewId == ViewIds.chart_sub1 || viewId == ViewIds.chart_sub2 || viewId == ViewIds.chart_sub3)
							&& (chartMode == 3 || !gestureEnabled))) {
				// 選取位置
				if (chartMode == 3) {
					int index = mainChart.indexAt(x1, y1);
					if (index != -1) {
						SelectionState state = mainChart.getTimeScale();
						// In selection mode the chosen bar is clamped to the visible range so the
						// cursor never lands on an off-screen bar.
						if (index < state.startPos) index = state.startPos;
						if (index > state.endPos) index = state.endPos;
						selectPosition(index);
					}
					return false;
				}
				if (chartData == null) return false;
				// 連續拖曳時加速捲動
				long currentTimeMillis = System.currentTimeMillis();
				float factor = 1;
				// A gap of one second or more since the previous drag event starts a new burst, so
				// scrolling speed resets to factor 1.
				if (currentTimeMillis - lastScrollTime >= 1000)
					burstStartTime = currentTimeMillis;
				else {
					// Integer division of the burst duration by 2000 yields whole steps only:
					// drags within the first 2 seconds of a burst give 0, clamped up to 1; after
					// 5000 ms the value is 2, after 9000 ms it is 4, and it never exceeds 4.
					factor = (currentTimeMillis - burstStartTime) / 2000;
					if (factor < 1) factor = 1;
					if (factor > 4) factor = 4;
				}
				lastScrollTime = currentTimeMillis;
				SelectionState scale = mainChart.getTimeScale();
				// Pixel distance divided by the width of one bar gives the number of bars to
				// shift; e.g. a 120 px drag with step 10 and factor 2 moves 24 bars. Dragging left
				// (x0 > x1) gives a positive offset and moves later in time.
				int offset = (int) ((x0 - x1) / scale.step * factor);
				// The start position is captured once per drag and every later event offsets from
				// it, so offsets are measured from the drag's origin rather than accumulating;
				// onUp and onFling reset it to -1.
				if (dragStartIndex == -1) dragStartIndex = scale.startPos;
				int startIndex = dragStartIndex + offset;
				mainChart.setScrollIndex(startIndex);
				clearChartState();
				return false;
			}
			return false;
		}	

		@Override
		public boolean onDoubleTap(View v, float x, float y) {
			// A FRAME argument means this page is embedded; double tap then hides the data panel
			// and asks observers to change the window instead of acting on the chart.
			String frame = configBundle.getString("FRAME");
			if (frame == null) {
				clockHandler.extendDeadline();
				if (v.getId() == ViewIds.chart_main) {
					if (fullScreen && CommonInfo.stockIndex == 2)
						return false;
					if (CommonInfo.stockIndex == 1 && CommonInfo.enableFullScreen) {
						switchOrientation();
					} else if (CommonInfo.stockIndex == 2) {
						switchOrientation();
					}
				} else {
					// 副圖雙擊切換圖形類型
					for (int i = 0; i < 3; i++) {
						if (subCharts[i] != null && v.getId() == subCharts[i].getId()) {
							// Double tap toggles a sub chart between types 2 and 3; any other type
							// switches to 3.
							if (subChartTypes[i] == 3)
								cycleSubChartType(i, 2);
							else
								cycleSubChartType(i, 3);
							return true;
						}
					}
				}
			} else if (CommonInfo.stockIndex == 2) {
				if (dataPanel != null) {
					dataPanel.setVisibility(View.GONE);
				}
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", frame);
				SettingsStore.notifier.dispatch(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}
			return true;
		}
		
		@Override
		public boolean onLongPress(View v, float x, float y) {
			clockHandler.extendDeadline();
			// 長按選取位置
			if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 ||
					v.getId() == ViewIds.chart_sub3) {
				if (dataPanel != null && dataPanel.getVisibility() == View.VISIBLE) {
					dataPanel.setVisibility(View.GONE);
				}
				// 選取位置
				if (chartMode == 3) {
					selectPosition(-1);
				} else {
					if (touchListener != null)
					{
						// Entering selection on long press sets the touch listener's intercept
						// mode to 3, matching chartMode 3, so later moves select bars instead of
						// scrolling.
						touchListener.setInterceptMode(3);
					}
					int index = mainChart.indexAt(x, y);
					// When the press misses every bar, the last visible bar is selected.
					if (index == -1)
						selectPosition(mainChart.getTimeScale().endPos);
					else 
						selectPosition(index);
				}
				if (touchListener.touchStateListener != null)
					touchListener.touchStateListener.onTouchStateChanged(false);
				
				return true;
			}
			return false;
		}


		@Override
		public boolean onSingleTap(View v, float x, float y)
        {
			clockHandler.extendDeadline();
			if (v.getId() == ViewIds.pnl_header) {
				chartReady = !chartReady;
				rootLayout.findViewById(ViewIds.pnl_stock).setVisibility(chartReady ? View.VISIBLE : View.GONE);
				v.setSelected(chartReady);
				return true;
			}

			if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 ||
					v.getId() == ViewIds.chart_sub3)
            {
				//全屏Mode
				if(fullScreen)
				{
					if (v.getId() == ViewIds.chart_sub1)
                    {
						//選取Mode
						if( chartMode== 3)
                        {
							// 點在數值刻度區外才選取
							if (x < (v.getWidth() - mainChart.widthValueScale))
                            {
								int index = mainChart.indexAt(x, y);
								if (index != -1)
									selectPosition(index);
							}
						}
						// 切換到下一個允許的副圖類型
                        else
                        {
							//取得下個允許的類型
							byte newType = chartSettings.nextPreferredSub(chartSettings.chartSub1);
							if (newType != -1)
                            {
								chartSettings.chartSub1 = newType;
								// This passes the fixed value 79 as the type rather than
								// chartSub1, unlike the sub2 and sub3 branches.
								setupSubChart(0, (byte) 79);
								relayoutCharts();
							}
						}
					} else if (v.getId() == ViewIds.chart_sub2)
                    {
						if( chartMode== 3)
                        {
							// 點在數值刻度區外才選取
							if (x < (v.getWidth() - mainChart.widthValueScale))
                            {
								int index = mainChart.indexAt(x, y);
								if (index != -1)
									selectPosition(index);
							}
						}
                        else
                        {
							byte newType = chartSettings.nextPreferredSub(chartSettings.chartSub2);
							if (newType != -1) {
								chartSettings.chartSub2 = newType;
								setupSubChart(1, chartSettings.chartSub2);
								relayoutCharts();
							}
						}
					} 
					else if(v.getId() == ViewIds.chart_sub3)
					{
						byte newType = chartSettings.nextPreferredSub(chartSettings.chartSub3);
						if (newType != -1) 
						{
							chartSettings.chartSub3 = newType;
							setupSubChart(2, chartSettings.chartSub3);
							relayoutCharts();
						}
					}
					else if (CommonInfo.stockIndex == 2 && layoutMode == 2 && v.getId() == ViewIds.chart_main)
					{
						// 點在數值刻度區外才選取
						if( chartMode== 3 && x < (v.getWidth() - mainChart.widthValueScale))
                        {
							int index = mainChart.indexAt(x, y);
							if (index != -1)
								selectPosition(index);
						}
					}
					else if(CommonInfo.stockIndex == 2 && layoutMode != 2
							&& v.getId() == ViewIds.chart_main)
					{
						if( chartMode== 3)
                        {
							// 點在數值刻度區外才選取
							if (x < (v.getWidth() - mainChart.widthValueScale))
                            {
								int index = mainChart.indexAt(x, y);
								if (index != -1)
									selectPosition(index);
							}
						}
					}
					return false;
				}
				
				// Left of the value scale the tap selects or changes the chart; on the scale
				// itself it opens the indicator parameter dialog.
				if (x < v.getWidth() - mainChart.widthValueScale) {
					// 若是選取模式，選取位置
					if (chartMode == 3) {
						int index = mainChart.indexAt(x, y);
						if (index != -1)
							selectPosition(index);
					}
                    // 不是選取模式，變更圖形
					else {
						if (v.getId() == ViewIds.chart_main) {

                            if (!fullScreen) {
                                // Tapping the main chart toggles chartMode between 2 and 0;
                                // switching into mode 2 requires the info area to be collapsed or
                                // the requested orientation to be portrait.
                                if (chartMode == 2) {
                                    chartMode = 0;		//目前的圖形模式
                                    updateDataBar();
                                } else
                                if (!chartReady
                                        ||activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                    chartMode = 2;		//目前的圖形模式
                                    updateDataBar();
                                }
                            }
						} else if (v.getId() == ViewIds.chart_sub1) {
							// 副圖一點擊不變更圖形
						} else if (v.getId() == ViewIds.chart_sub2) {
							// 全螢幕模式不可以改圖形
							if (!fullScreen)
                            {
								byte newType = chartSettings.nextPreferredSub(chartSettings.chartSub2);
								if (newType != -1) {
									chartSettings.chartSub2 = newType;
									setupSubChart(1, chartSettings.chartSub2);
									refreshValueLabels();
								}
							}	
						} else if (v.getId() == ViewIds.chart_sub3) {
							// 全螢幕模式不可以改圖形
							if (!fullScreen)
							{
								byte newType = chartSettings.nextPreferredSub(chartSettings.chartSub3);
								if (newType != -1) {
									chartSettings.chartSub3 = newType;
									setupSubChart(2, chartSettings.chartSub3);
									refreshValueLabels();
								}
							}
						}
					}
				} else {
					// 不是全螢幕模式，可以查看圖的參數說明
					if (!fullScreen)
					{
						TechSettings.TechFormula formula = null;
						Param param = null;
						int type = 0;
						int id = 0;
						String fname = "";
						if (v.getId() == ViewIds.chart_main) {
							formula = chartSettings.findFormula(chartSettings.chartMainPoint);
							if (chartDataStore != null) {
								param = chartDataStore.getParam();
								// Dialog title is the formula group prefix, if any, joined to the
								// indicator name, e.g. "group-name".
								fname = formula.group != null? (formula.group + "-"): "";
								fname += chartDataStore.getName();
							}
							id = 6;
							type = 0;
						} else if (v.getId() == ViewIds.chart_sub1) {
							return false;
						} else if (v.getId() == ViewIds.chart_sub2) {
							type = subChartTypes[1];
							formula = chartSettings.findFormula(chartSettings.chartSub2);
							if (subChartData[1] != null) {
								param = subChartData[1].getParam();
								fname = formula.group != null? (formula.group + "-"): "";
								fname += subChartData[1].getName();
							}
							id = 8;
						} else if (v.getId() == ViewIds.chart_sub3) {
							type = subChartTypes[2];
							formula = chartSettings.findFormula(chartSettings.chartSub3);
							if (subChartData[2] != null) {
								param = subChartData[2].getParam();
								fname = formula.group != null? (formula.group + "-"): "";
								fname += subChartData[2].getName();
							}
							id = 10;
						}
						if (formula != null) {
							DiagramParamDialog dialog;
							if ( param == null ) {
								dialog = new DiagramParamDialog(activity, 
										StockChartPage.this, id, type, formula, chartSettings, "", "", fname);
							} else {
								dialog = new DiagramParamDialog(activity,
										StockChartPage.this, id, type, formula, chartSettings, param.getKey(),
										String.valueOf(frequencyState.periodIndex) + "_" + pageKey, param.copy(), fname, frequencyState.periodIndex);
							}
							// The dialog is sized to 90% of the page in both dimensions.
							dialog.showPopup(v, (int) (rootLayout.getWidth() * 0.9), (int) (rootLayout.getHeight() * 0.9));
						}
					}
				}
			} else if (v.getId() == ViewIds.chart_full) {
				int start = chartProvider.getHighlightStart();
				int middle = (chartProvider.getHighlightEnd() - start) / 2;
				int index1 = overlayChart.indexAt(x, y);
				mainChart.setScrollIndex(index1 - middle);
				clearChartState();
				return true;
			} else if (v.getId() == ViewIds.panel_setup_bar) {
				return true;
			}else if (v.getId() == ViewIds.cmpoint_function_layout) {
				return true;
			}
			else if (v.getId() == ViewIds.pnlTopInfoBar)
			{
				return true;
			}
			return false;
		}



		@Override
		public boolean onZoomIn(View v, float x, int scale) {
			clockHandler.extendDeadline();
			// A zoom scale below 1 is ignored.
			if (scale < 1)
				return false;
			if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 ||
					v.getId() == ViewIds.chart_sub3) 
			{
				return scaleUnitWidth(x, scale);
			}
			return false;
		}

		
		@Override
		public boolean onZoomOut(View v, float x, int scale) {
			if (scale < 1)
				return false;
			clockHandler.extendDeadline();
			if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 ||
					v.getId() == ViewIds.chart_sub3) {
				return scaleUnitWidth(x, scale);
			}
			return false;
		}
		
		@Override
		public boolean onFling(View v, float x, float y) {
			if (fullScreen) return false;
			if (!gestureEnabled) return false;
			clockHandler.extendDeadline();
			if (v.getId() != ViewIds.pnl_header)
			{
				// 僅非選取模式下的副圖可滑動換股
				if (!(v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 || v.getId() == ViewIds.chart_sub3) || chartMode == 3) {
					if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 || v.getId() == ViewIds.chart_sub3)
						dragStartIndex = -1;		
					return false;
				}
			}

			// 滑動切換股票
			if (!chartReady && stockItem != null) {
				rootLayout.findViewById(ViewIds.pnl_header_button);
				if (x > 0){
					isLandscapeLocked = true;
					if (CommonInfo.stockIndex == 2) {
						showPreviousItem();
					} else if (CommonInfo.stockIndex == 1) {
						// 向前滑動為上一股票
						showPreviousItem();
					}
				} else {
					if (CommonInfo.stockIndex == 2) {
						isLandscapeLocked = true;
						showNextItem();
					} else if (CommonInfo.stockIndex == 1) {
						// 向後滑動為下一股票
						showNextItem();
					}
				}
			}
			return true;
		}
	}


	/**
	 * Popup list adapter for the chart type selection; the highlighted row is the current chart
	 * type captured at construction.
	 */
	protected class PeriodListAdapter extends BaseAdapter {

		String[] items;
		boolean checkable;
		String prefix = "";
		int selectedIndex;
		
		public PeriodListAdapter(String[] items, boolean checkable){
			this.items = items;
			this.checkable = checkable;
			selectedIndex = currentChartType;
		}
		
		@Override
		public int getCount() {
			return items.length;
		}
		
		@Override
		public Object getItem(int pos) {
			return items[pos];
		}
		
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item_left_right_no_padding, parent, false);
			}
			TextView itemTextView = (TextView) view.findViewById(ViewIds.textview_item);
			itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, textSize));
			itemTextView.setText(prefix + items[position]);
			// The selected row uses the highlight colour and all others the default background.
			if (position == selectedIndex)
				itemTextView.setBackgroundColor(0xFF0C8BCE);
			else
				itemTextView.setBackgroundColor(0xFF2D3236);
			itemTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectedIndex != position) {
						selectedIndex = position;
						// Changing the type resets the stored selection index to 0 before new data
						// is requested.
						lastSelectedIndex = 0;
						currentChartType = position;
						periodPopup.dismiss();
						ftypeText.setText(statLabels[currentChartType]);
						// 此類型固定歷史天數並停用選單
                        if(currentChartType >= 9 && currentChartType <= 13)
                        {
                        	currentPeriod = 5;
                        	dateTypeText.setText(periodLabels[currentPeriod]);
                            dateTypeText.setAlpha((float) 0.3);
                            dateTypeText.setCompoundDrawables(null, null, null, null);
                        }
                        else
                        {
                            dateTypeText.setAlpha((float) 1);
                            dateTypeText.setCompoundDrawables(null, null, arrowDrawable, null);
                        }


                        // Update Data
						requestCmPointData();
					}
				}
			});
			return view;
		}
	}


	/**
	 * Popup list adapter for the history period options; the highlight follows currentPeriod
	 * directly, so it stays in step with changes made elsewhere.
	 */
	protected class SubPeriodListAdapter extends BaseAdapter {

		String[] items;
		boolean checkable;
		String prefix = "";
		
		public SubPeriodListAdapter(String[] items, boolean checkable){
			this.items = items;
			this.checkable = checkable;
		}
		
		@Override
		public int getCount() {
			return items.length;
		}
		
		@Override
		public Object getItem(int pos) {
			return items[pos];
		}
		
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item_left_right_no_padding, parent, false);
			}
			TextView itemTextView = (TextView) view.findViewById(ViewIds.textview_item);
			itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, textSize));
			itemTextView.setText(prefix + items[position]);
			if (position == currentPeriod)
				itemTextView.setBackgroundColor(0xFF0C8BCE);
			else
				itemTextView.setBackgroundColor(0xFF2D3236);
			itemTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Choosing the row that is already selected does nothing and sends no request.
					if (currentPeriod != position) {
						currentPeriod = position;
						currentPeriod = position;
						lastSelectedIndex = 0;
						dateTypePopup.dismiss();
					
						dateTypeText.setText(periodLabels[currentPeriod]);

						// Update Data
						requestCmPointData();
					}
				}
			});
			return view;
		}
	}


    protected class AgentListAdapter extends BaseAdapter {
        String prefix = "";
        ArrayList<NativeCMPointTechAgentData> agents;
        boolean showDetail;
        int selectedPosition;

        public AgentListAdapter(ArrayList<NativeCMPointTechAgentData> agentList, boolean showDetail2) {
            this.agents = agentList;
            this.showDetail = showDetail2;
            // Copies the page's current selection once, so a selection changed elsewhere is not
            // seen until a new adapter is built.
            this.selectedPosition = outerPage().selectedIndex;
        }

        @Override
        public int getCount() {
            return this.agents.size();
        }

        @Override
        public Object getItem(int position) {
            return this.agents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = StockChartPage.this.activity.getLayoutInflater().inflate(LayoutRes.listpopup_item_left_right_no_padding, parent, false);
            }
            TextView itemTextView = (TextView) convertView.findViewById(ViewIds.textview_item);
            // unit 0 is TypedValue.COMPLEX_UNIT_PX
            itemTextView.setTextSize(0, DisplayUtil.toPixelSize(StockChartPage.this.activity, StockChartPage.this.textSize));
            // The prefix defaults to an empty string, so names show unchanged unless a caller sets
            // it.
            itemTextView.setText(this.prefix + this.agents.get(position).agentName);
            if (position == this.selectedPosition) {
                itemTextView.setBackgroundColor(-15954994);
            } else {
                itemTextView.setBackgroundColor(-13815242);
            }
            // The position is copied into a final local because the anonymous listener must
            // capture it, and the listener is re-set on every bind since rows are recycled.
            final int i = position;
            itemTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the already selected row does nothing: no message is sent and the
                    // popup stays open.
                    if (AgentListAdapter.this.selectedPosition != i) {
                        AgentListAdapter.this.selectedPosition = i;
                        // The page field is updated too, so the choice survives dismissal and
                        // seeds the next adapter created for the popup.
                        AgentListAdapter.this.outerPage().selectedIndex = i;
                        // Message 10 is posted to the UI handler rather than handled inline; the
                        // popup is dismissed right after posting.
                        StockChartPage.this.uiHandler.sendEmptyMessage(10);
                        StockChartPage.this.pointPopup.dismiss();
                    }
                }
            });
            return convertView;
        }

        final StockChartPage outerPage() {
            return StockChartPage.this;
        }
    }
}
