package com.drateto.function;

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
import com.drateto.variable.object.DataCache;
import com.drateto.variable.object.EnumSet$ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import app.events.OnObserverNotifyListener;
import app.events.SettingsStore;
import indicator.BaseChart;
import indicator.CandlestickFullIndicator;
import indicator.Param;
import push.PushListener;
import app.chart.setting.TechSettings;
import ui.adapter.ItemListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 技術分析圖表頁面
 */
public class StockChartPage extends BaseChartFragment implements OnObserverNotifyListener, View.OnClickListener, ChartView.OnChartEventListener, ItemListener {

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
            StockChartPage.this.refreshTimer.removeCallbacksAndMessages(null);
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
    private RefreshTimer refreshTimer;
    protected Drawable indicatorIcon4;
    private PeriodConfig frequencyState;
    protected Drawable indicatorIcon5;
    protected Drawable indicatorIcon6;
    private UiHandler uiHandler;
    private View contentView;
    protected ArrayList<STKItem> itemList;
    protected int itemIndex;
    protected Bundle savedArgs;
    private CandlestickFullIndicator chartProvider;
    private int inquiryIndex;
    private DataCache cacheHandle;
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
    int[][] upDownIconIds = {{DrawableIds.img_ico_value_up1, DrawableIds.img_ico_value_dn1}, {DrawableIds.img_ico_value_up2, DrawableIds.img_ico_value_dn2},
            {DrawableIds.img_ico_value_up3, DrawableIds.img_ico_value_dn3}, {DrawableIds.img_ico_value_up4, DrawableIds.img_ico_value_dn4},
            {DrawableIds.img_ico_value_up5, DrawableIds.img_ico_value_dn5}, {DrawableIds.img_ico_value_up6, DrawableIds.img_ico_value_dn6}};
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
            StockChartPage.this.listPopup.dismiss();
            if (CommonInfo.stockIndex == 1) {
                StockChartPage.this.selectMenuItem(position);
            }
        }
    };

    private PushListener pushListener = new PushListener() {
        @Override
        public void onStatus(String status, String message) {}

        // Pushes that arrive before dataReady is set are dropped, not queued, so nothing merges
        // into stockItem before the page has data.
        @Override
        public void onPush(String status, String message, byte[] data) {
            if (!StockChartPage.this.dataReady) {
                return;
            }
            ArrayList<STKItem> items = RDXParser.parse(RDXParser.ParserType.PUSH, data).stockList;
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
                page.canBuy = AppConfigHelper.isTradable(page.activity, page.stockItem) && page.stockItem.cBuy != null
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
        mainChart.setData(chartData, true);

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
                        if (chartData != null && chartData.getBar(0) != null && chartData.getBar(0).d != 0L && chartData.getBar(0).c != 0L && !subChartLoaded[i]) {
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
            SettingsStore.notifier.notify(EnumSet$ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, b, null);
        } else {
            String tag = configBundle.getString("FRAME");
            if (tag == null) {
                return;
            }
            Bundle b = new Bundle();
            b.putString("FRAME", tag);
            b.putBoolean("IsScroll", intercept);
            SettingsStore.notifier.notify(EnumSet$ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, b, null);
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
        int newUnitWidth = mainChart.layoutInfo.plotWidth / factor;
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

}
