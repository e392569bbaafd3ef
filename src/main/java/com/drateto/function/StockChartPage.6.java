package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.events.OnObserverNotifyListener;
import app.events.SettingsStore;
import app.navigation.StockAppUtils;
import app.net.Listener;
import net.Response;
import net.TelegramResponse;
import app.prefs.PrefKeys;
import app.telegram.QuoteUrl;
import app.chart.data.StockChartData;
import indicator.BaseChart;
import indicator.CandlestickFullIndicator;
import ui.adapter.ItemListener;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.TextRenderer;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentData;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentDataSet;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.DisplayUtil;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chart page for one stock: a main chart, an optional overlay and up to three sub charts. It
 * reacts to observer events, chart touches and item selection, and all UI work goes through
 * uiHandler.
 */
public class StockChartPage extends BaseChartFragment implements OnObserverNotifyListener, View.OnClickListener, ChartView.OnChartEventListener, ItemListener {

    protected Bundle indexBundle;
    protected int itemIndex;
    private STKItem stockItem;
    protected ArrayList<STKItem> itemList;
    private CandlestickFullIndicator chartProvider;
    private DiskLruCache cacheHandle;
    private int chartMode = 0;

    private boolean chartReady = false;
    private boolean fullScreen = false;
    private RelativeLayout rootLayout = null;
    private ChartView mainChart = null;
    /**
     * The four sub chart arrays are parallel, indexed by slot 0..2. A type of 0 means the slot is
     * off, and refreshValueLabels skips it.
     */
    private int[] subChartTypes = new int[]{2, 0, 0};
    private ChartView[] subCharts = new ChartView[]{null, null, null};
    private BaseChart[] subChartData = new BaseChart[]{null, null, null};
    private SubChartListener[] chartLoaders = new SubChartListener[]{null, null, null};
    private TechDataRequester chartController = null;
    private ChartView overlayChart = null;
    private StockChartData chartData = null;

    private int layoutMode = -1;
    private ViewGroup chartParent = null;
    private boolean isLandscapeLocked = false;
    private boolean isInitial = true;
    private boolean autoRefresh = true;
    private boolean canBuy = false;
    private boolean cacheEnabled = false; //是否使用cache功能
    private int defaultCount = 300;
    private int longInterval = 1000;

    /**
     * Static, so every instance of this page shares them. The parsers set their precision after
     * each batch of rows.
     */
    private static BaseChart chartDataStore;
    private static BaseChart chartDataMain;

    private ArrayList<NativeCMPointTechAgentData> agentList;
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    int[] subChartValueIds = new int[]{ViewIds.pnl_chart_sub1_value, ViewIds.pnl_chart_sub2_value, ViewIds.pnl_chart_sub3_value};
    /**
     * -999 is a sentinel for "no selection" or "no pending request".
     */
    private int lastSelectedIndex = -999;
    /**
     * Holds the id of the request that was sent last. Replies whose requestId does not match it
     * are dropped.
     */
    private int lastDataIndex = -999;

    private int selectedIndex = -1;
    //----Request Parameter-----//
    private int currentPeriod;
    private int currentChartType;
    /**
     * Static, so this value is shared across instances and is overwritten by whichever parser ran
     * last.
     */
    private static int pointCount;
    private static int dataRowCount;
    private TextView pointText;
    private UiHandler uiHandler;
    private boolean dataReady = false;
    private Properties labelProperties;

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
    public void onRefreshData() {
        super.onRefreshData();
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
                    if ((response.status == 0 && response.errorCode == 0) && StockItemHelper.decodeUtf8(response.content).indexOf("000") > 0) {
                        NativeCMPointTechAgentDataSet dataSet = RDXParser.parseTechAgentSet(StockItemHelper.decodeUtf8(
                                response.content));
                        uiHandler.sendMessage(uiHandler.obtainMessage(9, dataSet));
                    } else if (StockItemHelper.decodeUtf8(response.content).indexOf("005") > 0) {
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
            touchListener.touchStateListener.onStateChanged(true);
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
    protected void onDataReceived(Response response) {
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
                int col = ChartRenderer.getLineColor(index);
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
                    int col = ChartRenderer.getLineColor(index);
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


}
