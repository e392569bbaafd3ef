package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.jakewharton.disklrucache.DiskLruCache;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.Titled;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import app.chart.data.ChartDataTable;
import app.chart.data.StockChartData;
import app.chart.setting.LayerSelectPopup;
import app.chart.setting.TechSettings;
import app.net.AppLog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.navigation.StockAppUtils;
import app.telegram.QueryBuilder;
import app.events.StockObserver;
import ui.adapter.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class PanelChartFragment extends StockDetailBaseFragment implements StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListener, Titled
{
    private int currentPeriod = 0;

    private boolean isHeaderSelected = false;

    private boolean crosshairEnabled = false;

    private RelativeLayout mainLayout = null;
    private LinearLayout contentLayout = null;

    private ChartView mainChart = null;

    private FrequencyHolder dataRequest;
    private Properties chartProps;
    private STKItem currentItem;

    private ChartHandler uiHandler;
    private BackgroundHandler backgroundHandler;

    private TechSettings chartSettings;
    /**
     * There is one flag per technical layer slot, and loadSeries sets it. A slot index of 3 or
     * more throws.
     */
    private boolean[] loadedSeries = new boolean[]{false, false, false};
    private DataRequester pendingTask = null;

    /**
     * This is indexed by chartSettings.refreshMode, in milliseconds. Long.MAX_VALUE makes the
     * elapsed-time test always false, so that mode never refetches on push.
     */
    private long[] refreshIntervals = new long[]{5000, 10000, 20000, 30000, Long.MAX_VALUE};

    private ChartView activeChart = null;

    private StockChartData chartData = null;

    private boolean destroyed = false;

    private boolean isRefreshing = false;

    private boolean inBackground = false;

    private DiskLruCache contextView;

    private boolean cacheEnabled = false;
    private static int barCount;
    private boolean fullScreen;

    private String extendedCount = String.valueOf(300);
    private String defaultCount = String.valueOf(fullTickLimit);
    /**
     * -999 is a request id no send returns before the first request, so no response matches until
     * a query has been sent.
     */
    private int lastPeriodIndex = -999;

    // 技術圖層選項
    private class LayerOption implements LayerSelectPopup.Option
    {
        public int id;
        public String name;

        public LayerOption(int id, String name)
        {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }
    }

    public class FrequencyHolder
    {
        private ChartData.Frequency frequency = ChartData.Frequency.Minute;
        private String timeLabel = null;
        int periodType = 0;
        private String periodCode = null;

        private String requestCode = null;

        private String typeCode = null;
        private int typeIndex = 0;
        private String revertFlag = "N";

        /**
         * With no index given, the holder starts at type 5, which is the daily composite.
         */
        private FrequencyHolder()
        {
            applyType(5);
        }

        private FrequencyHolder(int index)
        {
            applyType(index);
        }

        public boolean applyType(int index)
        {
            // Every field is reset first. An index outside 0–10 leaves empty codes and a null
            // frequency and returns false.
            requestCode = "";
            typeCode = "";
            timeLabel = "";
            frequency = null;

            typeIndex = index;
            boolean valid = true;

            switch (index)
            {
                case 0:
                    periodCode = "A";
                    requestCode = "N1";
                    typeCode = "1";

                    timeLabel = chartProps.getProperty("TIME_MINUTE");
                    frequency = ChartData.Frequency.Minute;
                    periodType = 0;
                    revertFlag = "N";
                    break;
                case 1:
                    periodCode = "3";
                    requestCode = "N5";
                    typeCode = "2";

                    timeLabel = chartProps.getProperty("TIME_FIVE_MINUTE");
                    frequency = ChartData.Frequency.FiveMinute;
                    periodType = 4;
                    revertFlag = "N";
                    break;
                case 2:
                    periodCode = "8";
                    requestCode = "N15";
                    typeCode = "3";

                    timeLabel = chartProps.getProperty("TIME_QUARTER");
                    frequency = ChartData.Frequency.QuarterHour;
                    periodType = 5;
                    revertFlag = "N";
                    break;
                case 3:
                    periodCode = "9";
                    requestCode = "N30";
                    typeCode = "4";

                    timeLabel = chartProps.getProperty("TIME_HALF_HOUR");
                    frequency = ChartData.Frequency.HalfHour;
                    periodType = 6;
                    revertFlag = "N";
                    break;
                case 4:
                    periodCode = "4";
                    requestCode = "N60";
                    typeCode = "5";

                    timeLabel = chartProps.getProperty("TIME_HOUR");
                    frequency = ChartData.Frequency.Hour;
                    periodType = 7;
                    revertFlag = "N";
                    break;
                case 5:
                    periodCode = "5";
                    requestCode = "D";
                    typeCode = "6";

                    timeLabel = chartProps.getProperty("TIME_DAY_COMPOSITE");
                    frequency = ChartData.Frequency.Day;
                    periodType = 1;
                    revertFlag = "N";
                    break;
                case 6:
                    periodCode = "6";
                    requestCode = "W";
                    typeCode = "7";

                    timeLabel = chartProps.getProperty("TIME_WEEK_COMPOSITE");
                    frequency = ChartData.Frequency.Week;
                    periodType = 2;
                    revertFlag = "N";
                    break;
                case 7:
                    periodCode = "7";
                    requestCode = "M";
                    typeCode = "8";

                    timeLabel = chartProps.getProperty("TIME_MONTH_COMPOSITE");
                    frequency = ChartData.Frequency.Month;
                    periodType = 3;
                    revertFlag = "N";
                    break;
                case 8:
                    // Cases 8–10 do not set periodCode, so it keeps whatever the previous type set
                    // (null on a fresh holder).
                    requestCode = "D";
                    typeCode = "6X";

                    timeLabel = chartProps.getProperty("TIME_REVERT_DAY");
                    frequency = ChartData.Frequency.Day;
                    periodType = 1;
                    // "Y" marks the revert variant. It shares the request code and frequency with
                    // cases 5–7, and only typeCode and the label differ.
                    revertFlag = "Y";
                    break;
                case 9:
                    requestCode = "W";
                    typeCode = "7X";

                    timeLabel = chartProps.getProperty("TIME_REVERT_WEEK");
                    frequency = ChartData.Frequency.Week;
                    periodType = 2;
                    revertFlag = "Y";
                    break;
                case 10:
                    requestCode = "M";
                    typeCode = "8X";

                    timeLabel = chartProps.getProperty("TIME_REVERT_MONTH");
                    frequency = ChartData.Frequency.Month;
                    periodType = 3;
                    revertFlag = "Y";
                    break;
                default:
                    valid = false;
                    break;
            }

            // The label is pushed to the UI even when the index was invalid, in which case it is
            // empty.
            setFrequencyText(timeLabel);

            return valid;
        }
    }

    private class BackgroundHandler extends Handler
    {
        private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        private long lastFetchTime = 0;
        private long nextRefreshTime = 0;
        public boolean running = true;

        public BackgroundHandler()
        {
            // The tick starts as soon as the handler is built, so chartSettings and the other
            // fields it reads must already be set or null-checked.
            sendEmptyMessageDelayed(0, 1000);
        }

        public void restartTimer()
        {
            // This clears every pending message on the fragment's handler before one new tick is
            // queued, so ticks never stack.
            backgroundHandler.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, 1000);
        }

        public void postponeRefresh()
        {
            // This moves the period switch three seconds ahead of now.
            nextRefreshTime = System.currentTimeMillis() + 3000;
        }

        @Override
        public void handleMessage(Message message)
        {
            if (destroyed)
                return;

            if (currentItem != null && currentItem.error == null && chartData != null)
            {
                long now = System.currentTimeMillis();
                // 收到Push資料後，每經過refreshInterval重新取得圖形資料
                if (pendingTask != null && pendingTask.pushReceived && now - lastFetchTime > refreshIntervals[chartSettings.refreshMode] && isRefreshing && !inBackground)
                {
                    // Clearing the flag here means a later tick refetches only after another push
                    // sets it again.
                    isRefreshing = false;
                    lastFetchTime = now;

                    // 尚未載入過資料時從頭取得
                    if (chartData.getStartIndex() == 0)
                    {
                        try
                        {
                            if (cacheEnabled && contextView != null)
                            {
                                byte[] cachedData = DiskCacheUtility.readBytes(contextView, getChartKey());
                                if (cachedData != null && cachedData.length > 0)
                                {
                                    parseChartData(currentItem.type, dataRequest, chartData, cachedData);
                                }
                                else
                                {
                                    // crosshairEnabled selects the larger bar count (300).
                                    // Otherwise defaultCount is used.
                                    pendingTask.requestData("", dataRequest, crosshairEnabled ? extendedCount : defaultCount);
                                }
                            }
                            else
                            {
                                pendingTask.requestData("", dataRequest, crosshairEnabled ? extendedCount : defaultCount);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // The error text is handed to the UI thread through the message rather
                            // than shown from this handler.
                            uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("GET_DATA_ERROR")));
                        }
                    }
                    else
                    {
                        // Ask only for bars after the newest one held. The timestamp is
                        // right-padded with zeros to 14 digits to fit the yyyyMMddHHmmss offset
                        // form. A 12-digit minute value gets two zeros, and an 8-digit day value
                        // gets six.
                        String maxOffset = String.valueOf(chartData.getTimestamp(chartData.getStartIndex() - 1));
                        // The padding appends zeros only, so a value already 14 digits or longer
                        // is sent unchanged.
                        while (maxOffset.length() < 14)
                        {
                            maxOffset += "0";
                        }
                        // The empty count lets the server decide how many newer bars to return
                        // after the offset.
                        pendingTask.requestData(maxOffset, dataRequest, "");
                    }
                }

                // The period state only advances when the header is not selected or the screen is
                // in portrait.
                if (!isHeaderSelected || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                {
                    // currentPeriod為0時設定nextRefreshTime並進入1；為1時，現在時間超過nextRefreshTime後進入2
                    switch (currentPeriod)
                    {
                        case 0:
                            // 設定一個很長的時間，讓currentPeriod先保持在1一大段時間
                            nextRefreshTime = now + 1000000 * 30;
                            currentPeriod = 1;
                            break;
                        case 1:
                            if (now > nextRefreshTime)
                            {
                                currentPeriod = 2;
                            }
                            break;
                    }
                }
            }

            // Clearing running stops the one-second tick. Otherwise each message schedules the
            // next one.
            if (running)
            {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }


    private class DataRequester implements Listener, ResponseHandler
    {
        private boolean pushReceived = false;
        private boolean cancelled = false;
        private int responseCount = 0;

        public DataRequester()
        {
            // The check keeps the same requester from being registered twice and receiving each
            // push twice.
            if (!NetworkManager.getInstance().containsPushListener(this))
            {
                NetworkManager.getInstance().addPushListener(this);
            }
        }

        private void requestData(String offset, FrequencyHolder frequency, String count)
        {
            if (CommonInfo.isVip())
            {
                String queryString = QueryBuilder.getInstance().buildTypeUrl(currentItem.code, frequency.typeCode, frequency.revertFlag, offset, count, false);
                // The id is remembered so onResponse can drop replies to any earlier request.
                lastPeriodIndex = PublishTelegram.getInstance().sendRdxGetQuery(queryString, this);
            }
            else
            {
                String queryString = QueryBuilder.getInstance().buildChart2Query(
                        currentItem.code,
                        currentItem.marketType + currentItem.type,
                        frequency.requestCode,
                        frequency.revertFlag,
                        offset,
                        count);
                lastPeriodIndex = PublishTelegram.getInstance().sendStockQuery(
                                PublishTelegram.getInstance().getExchangeServiceType(currentItem.code, true),
                                queryString,
                                this);
            }
        }

        @Override
        public void onStatus(String tag, String status)
        {

        }

        @Override
        public void onPushData(String tag, String type, byte[] data)
        {
            if (!cancelled)
            {
                // Only the first parsed item is used. A push for another code is ignored.
                STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);

                if (currentItem != null && currentItem.code.equals(item.code))
                {
                    // This marks that a push has arrived, so the background tick may refetch.
                    isRefreshing = true;
                    StockItemHelper.updateItem(currentItem, item);
                    if (currentItem.marketType != null && currentItem.marketType.equals("06"))
                    {
                        // For market type "06" the pushed volume is divided by 1000 with integer
                        // division, so 12345 becomes 12. A non-numeric volume throws here.
                        currentItem.volume = String.valueOf(Long.parseLong(currentItem.volume) / 1000);
                    }

                    pushReceived = true;
                }
            }
        }

        @Override
        public void onResponse(TelegramResponse result)
        {
            // The progress indicator is dismissed even for cancelled requests or failed ones.
            functionHost.dismissProgress();

            if (!cancelled)
            {
                if (result.status == 0 && result.resultCode == 0)
                {
                    try
                    {
                        // 確認是否為最後一個request
                        if (result.requestId != lastPeriodIndex)
                        {
                            return;
                        }

                        if (currentItem != null)
                        {
                            // 依決定拆解資料方式
                            if(CommonInfo.isVip())
                            {
                                parseJsonTicks(currentItem.type, dataRequest, chartData, result.jsonContent);
                            }
                            else
                            {
                                parseTechniqueData(currentItem.type, dataRequest, chartData, result.content);
                            }

                            // The first successful reply after a reload posts 100003 for the full
                            // draw. Later replies post 100004 for incremental updates.
                            if (responseCount == 0)
                            {
                                responseCount = 1;
                                // 第一次get
                                uiHandler.sendMessage(uiHandler.obtainMessage(100003, chartData));
                            }
                            else
                            {
                                // 之後的get
                                uiHandler.sendMessage(uiHandler.obtainMessage(100004, chartData));
                            }
                        }
                        else
                        {
                            uiHandler.sendMessage(uiHandler.obtainMessage(100001, "TechniqueDiagram=mItemData==null"));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("GET_DATA_ERROR")));
                    }
                }
                else
                {
                    if (AppLog.level > 0)
                        AppLog.debug("TechDiagram Server ERROR");
                }
            }
        }

        public void cancel()
        {
            cancelled = true;
            // After cancel, pushes and responses are ignored and the listener is unregistered.
            NetworkManager.getInstance().removePushListener(this);
        }

        public void reloadData()
        {
            if (!crosshairEnabled)
            {
                DisplayUtil.fitTextSize((TextView) mainLayout.findViewById(ViewIds.btn_frequency), dataRequest.timeLabel, (int) DisplayUtil.getScreenWidth(activity) / 7, Math.min(DisplayUtil.getRatioSize(activity, 14), 16 * activity.getResources().getDisplayMetrics().density));
            }

            requestRedraw();

            // Counters and data are reset before the request, so the next reply counts as the
            // first load into a fresh table.
            responseCount = 0;
            pushReceived = false;
            currentPeriod = 0;
            chartData = new StockChartData(dataRequest.frequency, currentItem.code, 2);

            try
            {
                if (cacheEnabled && contextView != null)
                {
                    byte[] cachedData = DiskCacheUtility.readBytes(contextView, getChartKey());
                    if (cachedData != null && cachedData.length > 0)
                    {
                        // Cached bytes are parsed on the UI thread via message 8 instead of being
                        // requested again.
                        uiHandler.sendMessage(uiHandler.obtainMessage(8, cachedData));
                    }
                    else
                    {
                        // Here the count depends on isComposite, not on crosshairEnabled as in the
                        // timer path.
                        requestData("", dataRequest, isComposite ? extendedCount : defaultCount);
                    }
                }
                else
                {
                    requestData("", dataRequest, isComposite ? extendedCount : defaultCount);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("GET_DATA_ERROR")));
            }
        }

        @Override
        public void onTimeout()
        {
            functionHost.dismissProgress();

            // A timeout is reported only when no chart table exists yet. Later timeouts keep the
            // old data silently.
            if (chartData == null)
            {
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("ERROR_PUBLISH_TIMEOUT")));
            }
        }

        public void loadEarlier()
        {
            // This requires at least one loaded bar. A start index of 0 reads index -1.
            long earliestOffset = chartData.getTimestamp(chartData.getStartIndex() - 1);
            // Minute-based codes ("N…") get "00" appended to the timestamp as seconds. Day, week
            // and month codes send it as is.
            if (dataRequest.requestCode.startsWith("N"))
            {
                pendingTask.requestData(String.valueOf(earliestOffset) + "00", dataRequest, "");
            }
            else
            {
                pendingTask.requestData(String.valueOf(earliestOffset), dataRequest, "");
            }
        }
    }

    public class ChartDataLoader implements Listener
    {
        private STKItem item;
        private ChartView chartView;
        private TechSettings.TechFormula callback;
        private boolean cancelled = false;
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        private ChartDataTable chartData = null;
        private int requestId = -999;

        public ChartDataLoader(STKItem item, ChartView chartView, TechSettings.TechFormula table)
        {
            this.item = item;
            this.chartView = chartView;
            this.callback = table;
        }

        private void requestRange(String tag, String frequency, long rangeMin, long rangeMax)
        {
            String queryString = QueryBuilder.getInstance().buildTsQuery(currentItem.code, tag, frequency, String.valueOf(rangeMin), String.valueOf(rangeMax));
            requestId = PublishTelegram.getInstance().sendStockQuery(
                            PublishTelegram.getInstance().getExchangeServiceType(currentItem.code, true),
                            queryString,
                            this);
        }

        @Override
        public void onResponse(TelegramResponse result)
        {
            if (cancelled)
                return;
            // Only the reply to the latest requestRange call is merged.
            if (result.requestId != requestId)
                return;

            ChartDataTable original = chartData;
            StockChartData mergeSource = PanelChartFragment.this.chartData;

            if (result.status == 0 && result.resultCode == 0)
            {
                if (mergeSource != null)
                {
                    try
                    {

                        String response = StockAppUtils.bytesToString(result.content);
                        String[] segments = response.split("\n");
                        // Row 0 is a "key=value" header, and a value of "N" means no data. Data
                        // rows start at index 1 as "time,fields…".
                        String[] firstRow = segments[0].split("=");
                        // With no data, an empty table marked unavailable is installed, so the
                        // layer draws as blank instead of keeping old values.
                        if (response.length() == 0 || firstRow[1].equalsIgnoreCase("N"))
                        {
                            chartData = new ChartDataTable(dataRequest.frequency, item.code, callback.flagCount);
                            chartData.setAvailable(false);
                            chartView.setTechData(chartData);
                            uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));
                        }
                        else
                        {
                            int originTail;
                            if (original == null)
                            {
                                chartData = new ChartDataTable(dataRequest.frequency, item.code, callback.flagCount);

                                // 以本地的日期做ofs
                                originTail = mergeSource.getEndIndex();
                                int top = segments.length;
                                int localOfs = 0;
                                int remoteOfs = 1;
                                // This is a merge by timestamp that is driven by the main chart's
                                // bars. Each local bar gets the remote row with the same time, or
                                // null when the server has none. Remote rows older than the
                                // current local bar are skipped. Both sequences are assumed
                                // ascending.
                                while (localOfs < originTail)
                                {
                                    long localBarDate = mergeSource.getTimestamp(localOfs);
                                    long remoteBarDate;

                                    if (remoteOfs < top)
                                    {
                                        String[] dataDesc = segments[remoteOfs].split(",");
                                        remoteBarDate = Long.parseLong(dataDesc[0]);
                                        if (localBarDate == remoteBarDate)
                                        {
                                            chartData.appendBar(localBarDate, dataDesc);
                                            ++localOfs;
                                            ++remoteOfs;
                                        }
                                        else
                                        {
                                            if (localBarDate < remoteBarDate)
                                            {
                                                chartData.appendBar(localBarDate, null);
                                                ++localOfs;
                                            }
                                            else if (localBarDate > remoteBarDate)
                                            {
                                                ++remoteOfs;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Once the remote rows run out, the remaining local bars
                                        // are filled with empty entries, so both tables keep the
                                        // same length.
                                        chartData.appendBar(localBarDate, null);
                                        ++localOfs;
                                    }
                                }

                                chartView.setTechData(chartData);

                                SelectionState localTimeScale = mainChart.getTimeScale();
                                // The layer shares the main chart's time scale, so its bars line
                                // up with the price bars.
                                chartView.setTimeScale(localTimeScale);

                                uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));
                            }
                            else
                            {
                                originTail = mergeSource.getEndIndex();
                                int originEndTime = chartData.getEndIndex();

                                // 將主圖中較新的時間點補進技術資料
                                int x = 0;
                                // Main-chart times newer than the table's first timestamp are
                                // inserted as empty bars. x advances only when a time is not
                                // newer, so each insert must change getTimestamp(0) or the loop
                                // does not end.
                                while (x < originTail)
                                {

                                    long remoteTime = mergeSource.getTimestamp(x);

                                    if (originEndTime > 0)
                                    {

                                        long localTime = chartData.getTimestamp(0);

                                        if (remoteTime == localTime || remoteTime < localTime)
                                        {
                                            x++;
                                            continue;
                                        }

                                        if (localTime < remoteTime)
                                        {

                                            chartData.insertBar(remoteTime);
                                        }
                                        continue;
                                    }

                                    chartData.insertBar(remoteTime);
                                }

                                // The bound is length - 1, so the last segment is never merged.
                                int localTop = segments.length - 1;
                                int localOfs = 0;
                                int remoteOfs = 1;

                                originEndTime = chartData.getEndIndex();

                                // Rows are matched to existing bars by time. Matching rows fill
                                // the bar, an older row is skipped, and a newer row moves to the
                                // next local bar.
                                while (remoteOfs < localTop)
                                {
                                    String[] dataDesc = segments[remoteOfs].split(",");

                                    long remoteTime = chartData.getTimestamp(localOfs);

                                    long localTime = Long.parseLong(dataDesc[0]);

                                    if (remoteTime == localTime)
                                    {

                                        chartData.setBar(localOfs++, remoteTime, dataDesc);

                                        remoteOfs++;
                                    }
                                    else
                                    {

                                        if (remoteTime >= localTime)
                                        {

                                            if (localTime < remoteTime)
                                            {

                                                remoteOfs++;
                                            }
                                        }
                                        else
                                        {

                                            localOfs++;
                                        }
                                    }
                                }

                                // remoteOfs is passed as the count of remote rows consumed.
                                chartView.updateTechData(chartData, remoteOfs);

                                uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("GET_DATA_ERROR")));
                    }
                }
            }
            else
            {
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, result.message));
            }
        }

        public void cancel()
        {
            cancelled = true;
        }

        public void loadSeries(int slot)
        {
            StockChartData mergeSource = PanelChartFragment.this.chartData;
            if (mergeSource == null)
                return;

            // The slot is marked loaded before the request is sent, even if the request later
            // fails.
            loadedSeries[slot] = true;

            if (chartData == null)
            {
                // The first load asks for the time span of the main chart's bar 0. Later loads ask
                // only from the layer's bar-0 end time up to the main chart's, which fetches just
                // the newer range.
                requestRange(callback.tag, dataRequest.requestCode, mergeSource.getBar(0).startTime, mergeSource.getBar(0).endTime);
            }
            else
            {
                requestRange(callback.tag, dataRequest.requestCode, chartData.getBar(0).endTime, mergeSource.getBar(0).endTime);
            }
        }

        @Override
        public void onTimeout()
        {
            functionHost.dismissProgress();
            uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
        }
    }

}
