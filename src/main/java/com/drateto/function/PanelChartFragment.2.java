package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import app.navigation.StockAppUtils;
import app.chart.data.StockChartData;
import com.drateto.finance.chart.ChartOverlayDrawable;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.TextRenderer;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.Titled;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import indicator.BaseChart;
import indicator.CandlestickFullIndicator;
import java.util.ArrayList;
import java.util.Properties;
import ui.adapter.ItemListener;
import app.events.StockObserver;
import app.telegram.QueryBuilder;
import app.chart.setting.LayerSelectPopup;
import app.chart.setting.TechSettings;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;

public class PanelChartFragment extends StockDetailBaseFragment implements
        StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListener,
        Titled {

    private static BaseChart dataSource;
    private static BaseChart frequencyMapA;
    private static int barCount;
    private static int dataCount;

    private LinearLayout crosshairLayout;

    // Chart
    private StockChartData chartData = null;
    private TechSettings chartSettings;

    protected ArrayList<STKItem> stockList;
    protected int stockIndex;

    private STKItem currentItem;
    private int chartType = -1;
    private ChartHandler uiHandler;
    private Properties chartProps;

    private FrequencyHolder dataRequest;

    protected String lastSetting = "";
    private String frequencyKey;

    private boolean isHeaderSelected = false;
    private boolean crosshairEnabled = false;

    private RelativeLayout mainLayout = null;
    private int chartSubCount;
    private RelativeLayout simpleLayout = null;
    private ChartView mainChart = null;
    private ChartView secondaryChart = null;

    private ChartView[] subCharts = { null, null, null };
    int[] subChartIds = { R.id.chart_sub1, R.id.chart_sub2, R.id.chart_sub3 };
    int[] zoomButtonIds = { R.id.btn_chart_sub1_zoom,
            R.id.btn_chart_sub2_zoom, R.id.btn_chart_sub3_zoom };
    int[] buttonIds = { R.id.btn_chart_sub1, R.id.btn_chart_sub2,
            R.id.btn_chart_sub3 };

    private int[] chartPeriods = { 2, 0, 0 };

    private boolean fullScreen;
    private CandlestickFullIndicator fullLayer;
    private ChartOverlayDrawable chartDrawable = null;

    private boolean isReady = false;

    private int currentPeriod = 0;
    private boolean buyEnabled = false;

    // Touch
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    private boolean dataLoaded = false;
    private boolean autoRefresh = true;

    private class ChartOption implements LayerSelectPopup.LayerItem {
        public int id;
        public String name;

        public ChartOption(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private void parseChartData(String content, FrequencyHolder requestInfo,
                                StockChartData chartData, byte[] data) {


        // The payload uses control characters as separators: char 2 splits key=value fields within
        // a line, char 3 splits lines. Neither can appear inside a value, so a plain split is
        // enough.
        String strId = String.valueOf(((char) 2));
        String strLine = String.valueOf(((char) 3));

        String result = StockAppUtils.bytesToString(AppConfigHelper
                .copyAll(data));

        // An empty payload returns before anything is parsed, so chartData is left exactly as the
        // caller passed it.
        if (result.length() <= 0)
            return;

        String lines[] = result.split(strLine);

        String fields[] = null;
        String field[] = null;
        for (int i = 0; i < lines.length; i++) {

            fields = lines[i].split(strId);

            for (int j = 0; j < fields.length; j++) {
                // A field is split on "=" as key then value. Only the "D" branch checks that a
                // value exists, so an "S" or "C" field without "=" throws
                // ArrayIndexOutOfBoundsException.
                field = fields[j].split("=");

                if (field[0].equalsIgnoreCase("S")) {
                    // stock quote information
                    String quoteInfo = field[1];
                } else if (field[0].equalsIgnoreCase("T")) {
                    // chart title
                } else if (field[0].equalsIgnoreCase("C")) {
                    // selected item code
                    String selectedCode = field[1];
                } else if (field[0].equalsIgnoreCase("D") && field.length > 1) {
                    // data
                    String list[] = field[1].split("\n");
                    String aline[];
                    // Items whose specialTag holds "I_E3" scale prices with their own tag rules.
                    // Every other item formats by marketType, and that includes the time column.
                    boolean isSpecialMarket = currentItem.specialTag != null
                            && currentItem.specialTag.containsKey("I_E3");
                    // dataCount records the number of rows in the latest "D" block, not a running
                    // total. A second "D" field in the same payload overwrites it.
                    dataCount = list.length;
                    for (int k = 0; k < list.length; k++) {
                        // Each row must hold at least six comma-separated columns: time, open,
                        // high, low, close, volume. A shorter row throws and ends the whole parse.
                        aline = list[k].split(",");

                        long timesecond;
                        float openp;
                        float highp;
                        float lowp;
                        float closep;
                        long volume;
                        if (isSpecialMarket) {
                            // 0 := time
                            timesecond = Long.parseLong(aline[0]);

                            // 1 := Open
                            openp = Float.parseFloat(StockItemHelper
                                    .scaleByTag(currentItem.specialTag,
                                            aline[1]));

                            // 2 := High
                            highp = Float.parseFloat(StockItemHelper
                                    .scaleByTag(currentItem.specialTag,
                                            aline[2]));

                            // 3 := Low
                            lowp = Float.parseFloat(StockItemHelper
                                    .scaleByTag(currentItem.specialTag,
                                            aline[3]));

                            // 4 := Close

                            closep = Float.parseFloat(StockItemHelper
                                    .scaleByTag(currentItem.specialTag,
                                            aline[4]));
                        } else {
                            // 0 := time
                            timesecond = Long.parseLong(PriceFormatUtils
                                    .formatByMarket(currentItem.marketType, aline[0]));

                            openp = Float.parseFloat(PriceFormatUtils
                                    .formatByMarket(currentItem.marketType, aline[1]));

                            highp = Float.parseFloat(PriceFormatUtils
                                    .formatByMarket(currentItem.marketType, aline[2]));

                            lowp = Float.parseFloat(PriceFormatUtils
                                    .formatByMarket(currentItem.marketType, aline[3]));

                            closep = Float.parseFloat(PriceFormatUtils
                                    .formatByMarket(currentItem.marketType, aline[4]));
                        }

                        // 5 := Volume
                        volume = aline[5].indexOf(".") > -1 ? (long) Float
                                .parseFloat(aline[5]) : Long
                                .parseLong(aline[5]);
                        // The append order is open, close, high, low, which differs from the
                        // column order in the row, so keep the arguments in this order.
                        chartData.append(timesecond, openp, closep, highp,
                                lowp, volume);
                    }
                    // The decimal count is assigned once to the static barCount and shared by the
                    // data and both static charts, so all three show prices at the same precision.
                    chartData.setDecimals(barCount = getPriceDecimals());
                    frequencyMapA.setPrecision(barCount);
                    dataSource.setPrecision(barCount);
                    chartData.label = currentItem.type;
                }
            }

        }
    }

    // 切換橫直式
    private void toggleOrientation() {
        // View parameters are saved before the orientation changes, because the switch can
        // recreate the activity and the current layout state would be lost.
        chartSettings.saveViewParams();

        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                // 豎
                activity
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isReady = true;
                break;
            default:
                // 橫
                notifyFunctionCode();

                // Leaving landscape depends on the display mode. Modes 1 with cache and 2 go back
                // a page, and mode 3 with "Full" routes to function 104. Any other mode only gets
                // the function-code notification.
                if (CommonInfo.stockIndex == 1
                        && CommonInfo.useCache) {
                    getPageManager().goBack();
                } else if (CommonInfo.stockIndex == 2) {
                    getPageManager().goBack();
                } else if (CommonInfo.stockIndex == 3
                        && setting.getBoolean("Full")) {
                    getFunctionRouter().route(104, 0, null);
                }
                break;
        }
    }

    private void requestStockData() {
        // An item that already carries an error is never queried, so no loading indicator is
        // started for it.
        if (this.currentItem.error != null) {
            return;
        }
        requestRedraw();
        // 商品基本資料
        PublishTelegram publisher = PublishTelegram.getInstance();
        String serviceType = publisher.getExchangeServiceType(
                this.currentItem.code, true);

        QueryBuilder qb = QueryBuilder.getInstance();

        String query = qb.buildDefaultStockQuery(this.currentItem.code);

        publisher.sendStockQuery(serviceType, query, new Listener() {
            @Override
            public void onMessage(TelegramResponse tres) {

                hideLoading();

                // The reply is used only when both the transport status and the result code are 0.
                // Anything else shows the server message as a toast.
                if (tres.status == 0 && tres.resultCode == 0) {
                    STKItem current = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.copyAll(tres.data)).items.get(0);

                    StockItemHelper.updateItem(currentItem, current);
                    // updateItem can set an error on the item. In that case the subscription, the
                    // push listener and the UI refresh are all skipped.
                    if (currentItem.error != null) {
                        return;
                    }

                    if (!isComposite) {
                        // 訂閱即時報價
                        String exchangeServiceType;
                        PublishTelegram pt = PublishTelegram.getInstance();
                        exchangeServiceType = pt.getExchangeServiceType(
                                currentItem.code, false);
                        pt.sendStocksByList(exchangeServiceType,
                                currentItem.code);
                    }

                    // The check keeps one shared push listener from being registered more than
                    // once when the stock is reloaded.
                    if (!NetworkManager.getInstance().containsPushListener(
                            pushListener)) {
                        NetworkManager.getInstance().addPushListener(
                                pushListener);
                    }
                    stockList.set(stockIndex, currentItem);

                    // The callback may run off the UI thread, so all view updates are posted to
                    // it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshChartLayout(true);
                            dataLoaded = true;
                            autoRefresh = true;
                            refreshContent();
                            if (slidingView != null) {
                                try {
                                    // For market types "11", "12" and "13" the title shows the
                                    // code instead of the name. A null marketType falls into the
                                    // catch block, which then uses the name.
                                    if (!stockList.get(stockIndex).marketType
                                            .equals("11")
                                            && !stockList.get(stockIndex).marketType
                                            .equals("12")
                                            && !stockList.get(stockIndex).marketType
                                            .equals("13")) {
                                        slidingView
                                                .setTextName(stockList
                                                        .get(stockIndex).name);
                                    } else {
                                        slidingView
                                                .setTextName(stockList
                                                        .get(stockIndex).code);
                                    }
                                } catch (Exception e) {
                                    slidingView.setTextName(stockList
                                            .get(stockIndex).name);
                                    e.printStackTrace();
                                }
                            }

                            if (secondarySlidingView != null) {
                                try {
                                    if (!stockList.get(stockIndex).marketType
                                            .equals("11")
                                            && !stockList.get(stockIndex).marketType
                                            .equals("12")
                                            && !stockList.get(stockIndex).marketType
                                            .equals("13"))
                                        secondarySlidingView
                                                .setTextName(stockList
                                                        .get(stockIndex).name);
                                    else
                                        secondarySlidingView
                                                .setTextName(stockList
                                                        .get(stockIndex).code);
                                } catch (Exception e) {
                                    secondarySlidingView.setTextName(stockList
                                            .get(stockIndex).name);
                                    e.printStackTrace();
                                }
                            }

                            // 更新 MenuAdapter
                            refreshMenuAdapter();
                        }
                    });
                } else {
                    ToastUtil.show(activity, tres.message);
                }
            }

            @Override
            public void onDisconnect() {
                ToastUtil.show(
                        activity,
                        getLayoutProperties(activity).getProperty(
                                "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                hideLoading();
            }
        });
    }

    private void syncTimeScale() {
        SelectionState timeScale = mainChart.getTimeScale();
        for (int i = 0; i < chartPeriods.length; i++) {
            if (chartPeriods[i] != 0 && subCharts[i] != null)
                subCharts[i].setTimeScale(timeScale);
        }

        // A selection that falls outside the new visible window is clamped to the nearer edge, so
        // the crosshair stays on screen.
        if (timeScale.index != -1) {
            if (timeScale.index < timeScale.startPos)
                setSelectedIndex(timeScale.startPos);
            else if (timeScale.index > timeScale.endPos)
                setSelectedIndex(timeScale.endPos);
        }
        if (fullLayer != null) {
            fullLayer.setHighlight(timeScale.startPos, timeScale.endPos);
        }
        refreshValueBar2();
        chartDrawable.invalidateSelf();

    }

    // 依各副圖狀態 (1 收合, 2 一般, 3 放大) 更新縮放按鈕圖示與顯示
    private void updateZoomButtons() {
        for (int i = 0; i < buttonIds.length; i++) {
            if (subCharts[i] != null) {
                ImageView zoomButton = (ImageView) mainLayout
                        .findViewById(zoomButtonIds[i]);
                // The state comes from chartPeriods: 1 is collapsed, 2 is normal, 3 is zoomed, and
                // 0 means the slot is unused and is left untouched.
                int state = chartPeriods[i];
                if (state == 1) {
                    zoomButton.setImageResource(R.drawable.slt_ico_extend);
                    zoomButton.invalidate();
                    subCharts[i].setVisibility(View.GONE);
                    subCharts[i].requestLayout();
                } else if (state == 2) {
                    zoomButton.setImageResource(R.drawable.slt_ico_mini);
                    zoomButton.invalidate();
                    subCharts[i].setVisibility(View.VISIBLE);
                    subCharts[i].requestLayout();
                } else if (state == 3) {
                    zoomButton.setImageResource(R.drawable.slt_ico_shrink);
                    zoomButton.invalidate();
                    subCharts[i].setVisibility(View.VISIBLE);
                    subCharts[i].requestLayout();
                }
            }
        }
    }

    private void setStockItem(STKItem item, boolean newFreq) {
        STKItem oldItem = currentItem;
        // The selection is cleared only when the stock code actually changes. Reloading the same
        // item keeps the cursor where it is.
        if (oldItem != null && item != null && !oldItem.code.equals(item.code))
            setSelectedIndex(-1);
        // The fragment works on its own copy, so later edits to currentItem do not touch the
        // caller's item.
        currentItem = new STKItem();
        StockItemHelper.copyItem(currentItem, item);

        // Outside markets "01" and "02", and for type "ZZ", frequency types 8, 9 and 10 are
        // stepped down to 5, 6 and 7. The downgraded type is also saved, so it is reused next
        // time.
        if (!("01".equals(currentItem.marketType) || "02"
                .equals(currentItem.marketType))
                || "ZZ".equals(currentItem.type)) {

            if (dataRequest.typeIndex == 8) {
                dataRequest.applyType(5);
                saveParamByte("TechParam_Frequency_" + frequencyKey, (byte) 5);
            }
            if (dataRequest.typeIndex == 9) {
                dataRequest.applyType(6);
                saveParamByte("TechParam_Frequency_" + frequencyKey, (byte) 6);
            }
            if (dataRequest.typeIndex == 10) {
                dataRequest.applyType(7);
                saveParamByte("TechParam_Frequency_" + frequencyKey, (byte) 7);
            }
        }


        // Buying is enabled only for market type 10 items whose cBuy is present, not empty and not
        // "1".
        buyEnabled = AppConfigHelper.isMarketType10(activity, item) && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1");

        TextRenderer.setItem(buyEnabled, item);

    }

    private void setSelectedIndex(int index) {
        if (mainLayout == null || mainChart == null)
            return;

        if (index == -1 || chartData == null) {
            currentPeriod = 0;
            if (touchListener != null)
                touchListener.setInterceptMode(0);
            mainLayout.findViewById(R.id.pnl_chart_ctrl).setVisibility(
                    View.GONE);
        } else {
            // The index is clamped to the range 0 to getEndIndex()-1. With an end index of 100, a
            // request for 120 becomes 99 and a request for -5 becomes 0.
            index = Math.min(chartData.getEndIndex() - 1, Math.max(0, index));
            currentPeriod = 3;
            if (!crosshairEnabled)
                mainLayout.findViewById(R.id.pnl_chart_ctrl).setVisibility(
                        View.VISIBLE);
        }
        mainChart.setSelect(index);
        if (CommonInfo.stockIndex == 3 && setting.getBoolean("Simple"))
            secondaryChart.setSelect(index);
        chartDrawable.invalidateSelf();

        for (int i = 0; i < subChartIds.length; i++) {
            if (chartPeriods[i] != 0 && subCharts[i] != null)
                subCharts[i].setSelect(index);
        }

        if (index != -1) {
            isHeaderSelected = false;
            mainLayout.findViewById(R.id.pnl_stock).setVisibility(View.GONE);
            chartSubCount = index;
            SelectionState timeScale = mainChart.getTimeScale();
            // When the selection lies outside the visible window, every chart scrolls by the
            // shortfall. With a window of 10 to 40 and an index of 45, delta is 5.
            int delta = 0;
            if (index < timeScale.startPos)
                delta = index - timeScale.startPos;
            else if (index > timeScale.endPos)
                delta = index - timeScale.endPos;
            if (delta != 0) {
                mainChart.scrollBy(delta);
                if (CommonInfo.stockIndex == 3 && setting.getBoolean("Simple"))
                    secondaryChart.scrollBy(delta);
                for (int i = 0; i < chartPeriods.length; i++) {
                    if (chartPeriods[i] != 0 && subCharts[i] != null)
                        subCharts[i].setTimeScale(timeScale);
                }
                if (fullLayer != null) {
                    fullLayer
                            .setHighlight(timeScale.startPos, timeScale.endPos);
                }
            }
        }

        SelectionState timeScale = mainChart.getTimeScale();
        if ((CommonInfo.stockIndex == 1
                || CommonInfo.stockIndex == 2) && crosshairEnabled) {
            if (index == -1) {
                crosshairLayout.setVisibility(View.INVISIBLE);
            } else {
                // Position is the fraction of the window to the left of the cursor. When it is
                // over one half, the info box moves to the left edge so it does not cover the
                // cursor. If startPos equals endPos, the integer division is 0 over 0, giving NaN.
                double position = (double) (index - timeScale.startPos)
                        / (timeScale.endPos - timeScale.startPos);
                int snap = mainChart.getWidth() - mainChart.getWidthValueScale();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) crosshairLayout
                        .getLayoutParams();
                lp.setMargins(snap / 8, 0, mainChart.getWidthValueScale() + snap / 8,
                        0);

                if (position > 0.5) {
                    // The opposite alignment rule is cleared first. RelativeLayout would otherwise
                    // keep both rules and stretch the box across the chart.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                crosshairLayout.setVisibility(View.VISIBLE);
            }
        }

        updatePanelData2();

        refreshValueBar2();
    }

    private void setFrequencyText(String text) {
        int mode = CommonInfo.stockIndex;
        // The frequency label is blanked everywhere except mode 2 with saved mode 2, and mode 3 in
        // simple layout with a main chart present.
        if (mode == 2 ? getSavedMode() != 2
                : mode != 3 || mainChart == null || !setting.getBoolean("Simple"))
            text = "";

        if (crosshairEnabled && mainChart != null) {
            if (CommonInfo.stockIndex == 3
                    && setting.getBoolean("Simple")) {
                ((ChartView) simpleLayout.findViewById(R.id.chart_main))
                        .setChartFrequencyText(text);
                ((ChartView) simpleLayout.findViewById(R.id.chart_main))
                        .invalidate();
            } else {
                ((ChartView) mainLayout.findViewById(R.id.chart_main))
                        .setChartFrequencyText(text);
                ((ChartView) mainLayout.findViewById(R.id.chart_main))
                        .invalidate();
            }
        }

    }

    private void saveParamByte(String prefName, byte value) {
        byte[] data = new byte[1];
        data[0] = value;
        SqliteCacheUtil.saveBytes(this.activity, prefName, data);
    }

    /**
     * @param contentHeight requested chart height, -1 for the default height
     */
    private void resizeChartLayout(int contentHeight) {
        Resources res = activity.getResources();
        final int[] attrs = new int[]{android.R.attr.actionBarSize};
        TypedArray ta = activity.obtainStyledAttributes(attrs);
        float actionBarSize = ta.getDimension(0, 0);
        ta.recycle();

        View mainChartLayout = ((ViewGroup) mainLayout
                .findViewById(R.id.pnl_chart)).findViewById(R.id.pnl_chart_dn);

        // The height limit is half of what is left of the screen after the action bar, status bar
        // and navigation bar. For example, (1920 - 112 - 63 - 0) / 2 = 872.
        int maxHeight = ((int) DisplayUtil.getScreenHeight(activity)
                - (int) actionBarSize - (int) PhoneDialer.getStatusBarHeight(activity)
                - DisplayUtil.getNavigationBarHeight(activity)) / 2;

        // A value of -1 asks for the default height, which is 10 pixels under the maximum.
        if (contentHeight == -1) {
            contentHeight = maxHeight - 10;
        }

        int extra = 0;
        // Chart type 2 reserves no space for sub-charts or the full bar, so extra stays at 0.
        if (chartType != 2) {
            for (int i = 0; i < chartPeriods.length; i++) {
                if (chartPeriods[i] != 0)
                    extra += res.getDimensionPixelSize(
                            R.dimen.dmn_pnl_chart_sub_height);
            }
            if (fullScreen) {
                extra += res.getDimensionPixelSize(
                        R.dimen.dmn_pnl_chart_full_height);
            }
        }

        if (contentHeight > maxHeight)
            contentHeight = maxHeight;

        // The content is never shorter than the reserved extra height. When the two are equal, the
        // sub-charts get zero height and no weight.
        if (contentHeight < extra)
            contentHeight = extra;

        LinearLayout.LayoutParams lp = null;
        if (contentHeight != extra) {
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, contentHeight, 1);
        } else {

            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
        }

        // 技術線圖
        for (int i = 0; i < chartPeriods.length; i++) {
            if (subCharts[i] != null)
                subCharts[i].setLayoutParams(lp);
        }

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight, 0);
        mainChartLayout.setLayoutParams(lp);

        // The resulting height is stored separately for landscape and portrait, so each
        // orientation restores its own split.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//保存直屏或橫屏的的時候,底部動態變化後的高度
            chartSettings.setHeightDnH(contentHeight);
        } else {
            chartSettings.setHeightDnV(contentHeight);
        }
        chartSettings.saveViewParams();
    }

    private String buildStackTrace(Exception e) {
        StackTraceElement[] cause = e.getStackTrace();
        StringBuilder messageStr = new StringBuilder();

        for (int i = 0; i < cause.length; i++) {
            messageStr.append(cause[i].toString());
            messageStr.append("\n");
            // The trace is cut after 12 frames, at indices 0 through 11, to keep lastSetting
            // short.
            if (i > 10)
                break;
        }
        lastSetting = messageStr.toString();
        return lastSetting;
    }

    private void showIndicatorPopup(View target, int chartType, byte indicatorId) {
        String items[];
        TechSettings.TechFormula formula[][];

        // The two extra groups, bargaining chip and finance, appear only when either flag is "Y".
        // ForceIncludeNewSub must exist, or the equals call throws a NullPointerException.
        if (((stringProperties.getProperty("TechDiagramIncludeNewSub") != null
                && stringProperties.getProperty("TechDiagramIncludeNewSub")
                .equals("Y")) || stringProperties.getProperty("ForceIncludeNewSub").equals("Y"))) {
            items = new String[]{chartProps.getProperty("COMMON"),
                    chartProps.getProperty("PRICE_AND_VOLUME"),
                    chartProps.getProperty("BARGAINING_CHIP"),
                    chartProps.getProperty("FINANCE")};
            formula = new TechSettings.TechFormula[][]{
                    chartSettings.preferredLists[1]
                            .toArray(new TechSettings.TechFormula[0]),
                    TechSettings.formulaGroups[2][0],
                    TechSettings.formulaGroups[2][1],
                    TechSettings.formulaGroups[2][2]};
        } else {
            items = new String[]{chartProps.getProperty("COMMON"),
                    chartProps.getProperty("PRICE_AND_VOLUME")};
            formula = new TechSettings.TechFormula[][]{
                    chartSettings.preferredLists[1]
                            .toArray(new TechSettings.TechFormula[0]),
                    TechSettings.formulaGroups[2][0]};
        }

        LayerSelectPopup popup = new LayerSelectPopup(activity, this,
                chartType, chartProps.getProperty("SUB_DIAGRAM_INDEX"),
                indicatorId, items, formula);

        View anchor = mainLayout.findViewById(R.id.pnl_popup_window);
        // A dedicated anchor view in the layout takes priority. Without one, the popup opens over
        // the target at 70% of the layout's width and 80% of its height.
        if (anchor != null)
            popup.attachToView(anchor);
        else
            popup.showPopup(target, (int) (mainLayout.getWidth() * 0.7),
                    (int) (mainLayout.getHeight() * 0.8));
    }

    private void requestRedraw() {
        // In landscape the controller shows the loading indicator directly. Every other
        // orientation posts message 4 to uiHandler, which must already be set.
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                mainController.showLoading();
                break;
            default:
                Handler h = uiHandler;
                h.sendMessage(h.obtainMessage(4, null));
                break;
        }
    }
}
