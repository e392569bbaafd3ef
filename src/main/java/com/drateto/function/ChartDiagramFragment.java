/*
 * Shows a three-tab chart screen for one market, with each tab pairing a header row and a
 * TradeChartView. All three charts draw the same VolumeSeries, using data types 0, 1 and 2.
 * onResume sends the first query, handled by initDataCallback in direct mode and by
 * fallbackInitCallback otherwise. Either callback builds the charts on the UI thread and then
 * posts setupTabsRunnable, which lays out the tabs and registers the fragment as a push listener.
 * Each later onPayload sends a follow-up query whose callback merges newer points into the series
 * held by charts[0] and redraws every chart.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.TrendPoint;
import com.drateto.variable.object.VolumeSeries;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.IndexListener;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TabHost;
import com.drateto.widget.TradeChartView;

import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;

/**
 * As a ResponseHandler the fragment is registered with NetworkManager in setupTabsRunnable and
 * removed in onDestroyView; while registered, each onPayload starts a refresh query.
 */
public class ChartDiagramFragment extends BaseStockFragment implements ResponseHandler {
    /**
     * Root view returned from onCreateView; buildTabs empties and refills it on every successful
     * initial load.
     */
    private LinearLayout contentLayout;
    /**
     * Three charts, one per tab, created by the initial callbacks; onPayload and the update
     * callbacks read charts[0], so they rely on an initial load having finished.
     */
    private TradeChartView[] charts;
    /**
     * Taken from activity in onCreate and used as the Context for every view and lookup built
     * here.
     */
    private Activity hostActivity;
    private String marketType;
    /**
     * Index of the selected tab, 0 to 2, kept in step by the tab-change listener in buildTabs.
     */
    private int currentTabIndex;
    private TabHost tabHost;
    private String functionName;
    private boolean compactMode;
    private String[][] tabExplainKeys;
    /**
     * Header containers, one per tab, created in buildTabs and refilled whenever a tab is
     * selected.
     */
    private LinearLayout[] tabLayouts;
    /**
     * Inflated in onCreateView before setupActionBar reads it, so setupActionBar must not run
     * earlier.
     */
    private View actionBarView = null;
    /**
     * Used to post setupTabsRunnable after the chart-building work has been queued on the UI
     * thread.
     */
    private Handler handler = new Handler();

    private Listener initDataCallback = new Listener() {
        @Override
        public void onMessage(final TelegramResponse response) {
            // Success needs the decoded status text of the raw reply to be "000" as well as zero
            // result and error codes; any other reply shows its message and closes the progress
            // dialog.
            final String statusCode = ParserTelegram.decodeText(response.rawData);

            if (response.resultCode != 0 || response.errorCode != 0 || !statusCode.equals("000")) {
                ToastUtil.showMessage(activity, response.message);
                functionHost.dismissProgressDialog();
                return;
            }

            // Bundle passed to getRtDiagramRange to look up the axis labels under the
            // "RTDiagram_Range" key; it holds the same fixed values whatever marketType is.
            final Bundle barBundle = new Bundle();
            barBundle.putString("CODE", "POW00");
            barBundle.putString("MARKET_TYPE", "01");
            barBundle.putString("TYPE", "ZZ");

            // The chart views are built on the UI thread, and this work is queued before
            // setupTabsRunnable is posted at the end of the method; buildTabs reads charts, so
            // this order must be kept.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VolumeSeries data = new VolumeSeries(response.rawData);
                    // Labels come from the range lookup, not from the reply; the update callbacks
                    // carry these labels over when they replace the whole series.
                    data.labels = StockAppUtils.getRtDiagramRange(hostActivity, barBundle, "RTDiagram_Range");
                    // Always three charts, matching the three tab content IDs and labels in
                    // buildTabs.
                    charts = new TradeChartView[3];

                    for (int i = 0; i < 3; i++) {
                        charts[i] = new TradeChartView(hostActivity, new IndexListener() {
                            @Override
                            public void onIndexSelected(int index) {
                            }
                        });
                        charts[i].setData(data);
                        // Chart i gets data type i, and all three are handed the same VolumeSeries
                        // instance, which the update callbacks later change through charts[0].
                        charts[i].setDataType(i);
                        charts[i].setDataMode(true);
                        // calculate is called here after setData and again after every merge or
                        // replacement in the update callbacks.
                        charts[i].calculate();
                    }
                }
            });

            handler.post(setupTabsRunnable);
        }

        @Override
        public void onDisconnect() {
            // On disconnect the user sees the timeout text from layoutProperties and the progress
            // dialog closes; no retry is made here.
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgressDialog();
        }
    };

    /**
     * Builds the header row for one tab: a single text view, weighted to fill the row and centred
     * vertically on the left. index must be 0, 1 or 2, since it picks from a three-entry array.
     */
    private LinearLayout createColumnLayout(int index) {
        String[] texts = new String[]{layoutProperties.getProperty("JB_NUMBER_TEXT"), layoutProperties.getProperty("JB_COUNT_TEXT"), layoutProperties.getProperty("JB_AVRAGE_NUMBER_TEXT")};
        LinearLayout column = new LinearLayout(hostActivity);
        column.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.weight = 1f;
        titleParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        column.addView(DisplayUtil.createTextView(hostActivity, texts[index],
                18, true, compactMode ? 0 : 1, -0x100, false, -999, Gravity.LEFT), titleParams);
        return column;
    }

    /**
     * The view IDs looked up here must exist in the layout chosen by the same uiStyle check in
     * onCreateView; if the two checks disagree, findViewById returns null and the casts and calls
     * below fail.
     */
    private void setupActionBar() {
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        View backButton;
        if (CommonInfo.uiStyle == 3) {
            View title = actionBarView.findViewById(R.id.text);
            backButton = actionBarView.findViewById(R.id.left);
            backButton.setBackgroundResource(R.drawable.btn_back_2);
            ((TextView) title).setTextColor(-1);
            ((TextView) title).setText(functionName);
        } else {
            View title = actionBarView.findViewById(R.id.actionbar_title);
            backButton = actionBarView.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) backButton).setText(layoutProperties.getProperty("BACK", ""));
            ((DratetoTextView) title).setGravity(Gravity.CENTER);
            ((DratetoTextView) title).setTextSize(DisplayUtil.scaleSize(activity, 20));
            ((DratetoTextView) title).setText(functionName);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the fragment manager's back stack rather than finishing the activity.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Notices are ignored; only onPayload reacts to pushes.
     */
    @Override
    public void onNotice(String type, String message) {

    }

    /**
     * Each resume sends a fresh full query, so returning to the screen reloads the series and
     * rebuilds the charts and tabs through the initial callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        int result;
        if (CommonInfo.isDirectMode()) {
            // "1" is sent only when marketType is exactly "POW"; any other value, such as "01ZZ",
            // sends "2".
            String type = marketType.equals("POW") ? "1" : "2";
            result = PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().textOf(type), initDataCallback);
        } else {
            // The empty first part of the pair is the same value onPayload sends when the chart
            // holds no points, so this asks for the whole series.
            result = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildPair("", marketType), fallbackInitCallback);
        }
        // A negative send result is treated as failure and closes the progress dialog at once,
        // since no callback is set to do it.
        if (result < 0) {
            functionHost.dismissProgressDialog();
        }
    }

    /**
     * Counterpart of initDataCallback for non-direct mode: it checks only the result and error
     * codes, reads the series from response.content rather than rawData, and also sets a content
     * description on each chart.
     */
    private Listener fallbackInitCallback = new Listener() {
        @Override
        public void onMessage(final TelegramResponse response) {
            if (response.resultCode != 0 || response.errorCode != 0) {
                ToastUtil.showMessage(activity, response.message);
                functionHost.dismissProgressDialog();
                return;
            }

            final Bundle barBundle = new Bundle();
            barBundle.putString("CODE", "POW00");
            barBundle.putString("MARKET_TYPE", "01");
            barBundle.putString("TYPE", "ZZ");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VolumeSeries data = new VolumeSeries(response.content);
                    data.labels = StockAppUtils.getRtDiagramRange(hostActivity, barBundle, "RTDiagram_Range");
                    charts = new TradeChartView[3];
                    for (int i = 0; i < charts.length; i++) {
                        charts[i] = new TradeChartView(hostActivity, new IndexListener() {
                            @Override
                            public void onIndexSelected(int index) {
                            }
                        });
                        charts[i].setData(data);
                        charts[i].setDataType(i);
                        charts[i].setDataMode(true);
                        charts[i].calculate();
                        charts[i].setContentDescription("江波線圖");
                    }
                }
            });

            handler.post(setupTabsRunnable);
        }

        @Override
        public void onDisconnect() {
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgressDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this.activity;
        // layoutProperties is read using hostActivity, which is assigned just above.
        layoutProperties = AppConfigHelper.getProperties(hostActivity);
        // Both keys must be present in configBundle; marketType is compared with equals in
        // onResume and onPayload.
        marketType = configBundle.getString("MarketType");
        functionName = configBundle.getString("FunctionName");
        tabExplainKeys = new String[][]{
                new String[]{"JB_TAB_EXPLAIN_7", "JB_TAB_EXPLAIN_8", "JB_TAB_EXPLAIN_9"},
                new String[]{"JB_TAB_EXPLAIN_4", "JB_TAB_EXPLAIN_5", "JB_TAB_EXPLAIN_6"}
        };
        // Three slots, one per tab, filled by buildTabs.
        tabLayouts = new LinearLayout[3];

        if (!marketType.equals("01ZZ")) {
            marketType.equals("02ZZ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        functionHost.setCancelable(true);
        contentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_jiang_bo_diagram, container, false);
        if (CommonInfo.uiStyle == 3) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        }
        // Runs only after actionBarView has been inflated just above.
        setupActionBar();
        return contentLayout;
    }

    /**
     * The payload itself is not read: each push triggers a query, whose reply is merged by
     * updateCallback in direct mode and by incrementalUpdateCallback otherwise.
     */
    @Override
    public void onPayload(String type, String statusCode, byte[] payload) {
        int result;
        if (CommonInfo.isDirectMode()) {
            String marketTag = marketType.equals("POW") ? "1" : "2";
            result = PublishTelegram.getInstance().sendRdxGetQuery(QueryBuilder.getInstance().textOf(marketTag), updateCallback);
        } else {
            // Non-direct mode asks only for points after the last time charts[0] holds, or for the
            // whole series when it holds none.
            TradeChartView chart = charts[0];
            result = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildPair(chart.getData().count == 0 ? "" : chart.getLastTime(), marketType), incrementalUpdateCallback);
        }
        handleResultCode(result);
    }

    /**
     * Rebuilds the whole tab area from scratch; because contentLayout is cleared first, calling
     * this again on a later load replaces the tab host instead of stacking a second one.
     */
    public void buildTabs() {
        contentLayout.removeAllViews();
        tabHost = null;
        tabHost = (TabHost) LayoutInflater.from(hostActivity).inflate(R.layout.jb_tab, null);
        tabHost.setup();
        // Each tabLayouts entry is created before its tab is added, so this listener can index it
        // even if adding a tab fires a tab change.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangedListener() {
            @Override
            public void onTabChanged(String tabId) {
                currentTabIndex = tabHost.getCurrentTab();
                tabLayouts[currentTabIndex].removeAllViews();
                tabLayouts[currentTabIndex].addView(createColumnLayout(currentTabIndex), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });

        // Content IDs of the three tab panes; their order matches the chart, header and label
        // indexes.
        int[] tabIds = new int[]{R.id.tabcontent_01, R.id.tabcontent_02, R.id.tabcontent_03};

        try {
            String[] tabLabels = new String[]{layoutProperties.getProperty("INDEX_JB_TAB_NUMBER"), layoutProperties.getProperty("INDEX_JB_TAB_COUNT"), layoutProperties.getProperty("INDEX_JB_TAB_AVRAGE_NUMBER")};

            for (int i = 0; i < 3; i++) {
                ViewGroup tabContent = (LinearLayout) tabHost.findViewById(tabIds[i]);
                tabLayouts[i] = new LinearLayout(hostActivity);
                tabLayouts[i].addView(createColumnLayout(i), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tabContent.addView(tabLayouts[i]);

                LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                chartParams.weight = 1f;
                // With weight 1 the chart takes the height left under its header.
                tabContent.addView(charts[i], chartParams);

                TextView tabIndicator = new TextView(hostActivity);
                tabIndicator.setTextColor(SkinUtility.getSkinColor(ThemeColors.TAB_TEXT));
                tabIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(hostActivity, 18));
                tabIndicator.setHeight((int) DisplayUtil.scaleSize(hostActivity, 48));
                tabIndicator.setText(tabLabels[i]);
                tabIndicator.setContentDescription(tabLabels[i]);
                tabIndicator.setGravity(Gravity.CENTER);
                tabIndicator.setBackgroundResource(R.drawable.cht_tab_indicator_background);
                tabIndicator.setTextColor(hostActivity.getResources().getColorStateList(R.color.cht_tab_intent_indicator_text));
                // The label text also serves as the tab's tag in newTabSpec.
                tabHost.addTab(tabHost.newTabSpec(tabLabels[i]).setIndicator(tabIndicator).setContent(tabIds[i]));
            }

            LinearLayout.LayoutParams tabHostParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabHostParams.weight = 1f;
            // The tab host is added only after all three tabs are built; an exception leaves
            // contentLayout empty and only prints the stack trace.
            contentLayout.addView(tabHost, tabHostParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        functionHost.dismissProgressDialog();
        // Removing the listener stops onPayload queries once the view is gone; setupTabsRunnable
        // adds it again on the next successful load.
        NetworkManager.getInstance().removePushListener(this);
    }

    private Runnable setupTabsRunnable = new Runnable() {
        @Override
        public void run() {
            // The reply can arrive after the view is destroyed; without this check buildTabs would
            // fill a detached layout and re-register the push listener that onDestroyView removed.
            if (getView() == null) {
                return;
            }
            buildTabs();
            // The contains check stops the fragment from being registered twice when the tabs are
            // rebuilt on a later resume.
            if (!NetworkManager.getInstance().containsPushListener(ChartDiagramFragment.this)) {
                NetworkManager.getInstance().addPushListener(ChartDiagramFragment.this);
            }
            // Sent only after the listener is registered, with marketType followed by "00" as the
            // list.
            PublishTelegram.getInstance().sendStocksByList("P", marketType + "00");
        }
    };

    /**
     * Direct-mode merge: it applies the same three success checks as initDataCallback and then
     * appends only the points in the reply that are newer than the last stored point.
     */
    private Listener updateCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            String statusCode = ParserTelegram.decodeText(response.rawData);
            if (response.resultCode == 0 && response.errorCode == 0 && statusCode.equals("000")) {
                VolumeSeries existingData = charts[0].getData();
                VolumeSeries newData = new VolumeSeries(response.rawData);
                // Example: a stored series of 5 points ending at 9:30 gives 570 minutes; for a
                // reply at 9:29, 9:30, 9:31 and 9:32 (569 to 572) the scan stops at index 2. If no
                // point is later, startIndex stays -1 and nothing is merged.
                int startIndex = -1;

                if (existingData.count != 0) {
                    // Times are compared in minutes (hour * 60 + minute)
                    double lastDataTime = 60.0 * existingData.buyRecords.get(existingData.buyRecords.size() - 1).hour + existingData.buyRecords.get(existingData.buyRecords.size() - 1).minute;
                    int i = 0;

                    // First incoming point later than the last stored one, or -1
                    while (true) {
                        if (i < newData.count) {
                            double currentDataTime = 60.0 * newData.buyRecords.get(i).hour + newData.buyRecords.get(i).minute;
                            if (lastDataTime < currentDataTime) break;
                            i++;
                        } else {
                            i = -1;
                            break;
                        }
                    }

                    startIndex = i;

                    // An empty store (count 0) is not merged here; the else branch below takes
                    // the incoming data instead.
                    if (startIndex > -1) {
                        // Continuing the example, 5 + 4 - 2 = 7 points after the merge, with reply
                        // entries 2 and 3 appended to each of the three record lists.
                        int insertCount = existingData.count + newData.count - startIndex;
                        existingData.count = insertCount;

                        // Each record list is replaced by a new ArrayList copied from the old one
                        // and then extended, so earlier entries keep their places and order.
                        ArrayList<TrendPoint> tempH = existingData.buyRecords;
                        existingData.buyRecords = null;
                        existingData.buyRecords = new ArrayList<>();
                        existingData.buyRecords = new ArrayList<>(tempH);
                        for (int k = startIndex; k < newData.buyRecords.size(); k++)
                            existingData.buyRecords.add(newData.buyRecords.get(k));

                        ArrayList tempI = existingData.sellRecords;
                        existingData.sellRecords = null;
                        existingData.sellRecords = new ArrayList<>();
                        existingData.sellRecords = new ArrayList<>(tempI);
                        for (int k = startIndex; k < newData.sellRecords.size(); k++)
                            existingData.sellRecords.add(newData.sellRecords.get(k));

                        ArrayList tempJ = existingData.ratioRecords;
                        existingData.ratioRecords = null;
                        existingData.ratioRecords = new ArrayList<>();
                        existingData.ratioRecords = new ArrayList<>(tempJ);
                        for (int k = startIndex; k < newData.ratioRecords.size(); k++)
                            existingData.ratioRecords.add(newData.ratioRecords.get(k));

                        // Each extreme takes the wider value of the two series, so these ranges
                        // never shrink after a merge.
                        existingData.peakValue = Math.max(newData.peakValue, existingData.peakValue);
                        existingData.maxBuySellDiff = Math.max(newData.maxBuySellDiff, existingData.maxBuySellDiff);
                        existingData.minBuySellDiff = Math.min(newData.minBuySellDiff, existingData.minBuySellDiff);
                        existingData.peakCount = Math.max(newData.peakCount, existingData.peakCount);
                        existingData.maxCountDiff = Math.max(newData.maxCountDiff, existingData.maxCountDiff);
                        existingData.minCountDiff = Math.min(newData.minCountDiff, existingData.minCountDiff);
                        existingData.peakRatio = Math.max(newData.peakRatio, existingData.peakRatio);
                        existingData.maxRatioDiff = Math.max(newData.maxRatioDiff, existingData.maxRatioDiff);
                        existingData.minRatioDiff = Math.min(newData.minRatioDiff, existingData.minRatioDiff);
                    }
                } else if (newData.count != 0) {
                    newData.labels = existingData.labels;
                    for (int j = 0; j < charts.length; j++)
                        charts[j].setData(newData);
                }

                // Recalculation and redraw run for every successful reply, even when nothing was
                // merged; postInvalidate schedules the redraw and may be called from any thread.
                for (int j = 0; j < charts.length; j++) {
                    charts[j].calculate();
                    charts[j].postInvalidate();
                }
            } else {
                ToastUtil.showMessage(activity, response.message);
                functionHost.dismissProgressDialog();
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgressDialog();
        }
    };

    /**
     * Non-direct counterpart of updateCallback: it parses response.content, accepts any reply with
     * zero result and error codes, and merges the same way. It reads the last stored time at index
     * count - 1 of buyRecords.
     */
    private Listener incrementalUpdateCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            if (response.resultCode != 0 || response.errorCode != 0) {
                ToastUtil.showMessage(activity, response.message);
                functionHost.dismissProgressDialog();
                return;
            }
            VolumeSeries volumeData = charts[0].getData();
            VolumeSeries incomingData = new VolumeSeries(response.content);
            int matchIndex = -1;

            if (volumeData.count != 0) {
                // Times are compared in minutes (hour * 60 + minute)
                double lastTimePoint = volumeData.buyRecords.get(volumeData.count - 1).hour * 60.0 + volumeData.buyRecords.get(volumeData.count - 1).minute;
                int i = 0;

                // First incoming point later than the last stored one, or -1
                while (true) {
                    if (i < incomingData.count) {
                        double candidateTime = incomingData.buyRecords.get(i).hour * 60.0 + incomingData.buyRecords.get(i).minute;
                        if (lastTimePoint < candidateTime) {
                            break;
                        }
                    } else {
                        i = -1;
                        break;
                    }
                    // i moves on only while the candidate is not later; the break above leaves i
                    // at the first later point.
                    i++;
                }
                matchIndex = i;

                // An empty store (count 0) is not merged here; the else branch below takes the
                // incoming data instead.
                if (matchIndex > -1) {
                    // Same arithmetic as in updateCallback: the stored count plus the reply's
                    // points from matchIndex on.
                    int totalCount = volumeData.count + incomingData.count - matchIndex;
                    volumeData.count = totalCount;
                    ArrayList<TrendPoint> tempH = volumeData.buyRecords;
                    volumeData.buyRecords = null;
                    volumeData.buyRecords = new ArrayList<>();
                    volumeData.buyRecords = new ArrayList<>(tempH);
                    for (int k = matchIndex; k < incomingData.buyRecords.size(); k++)
                        volumeData.buyRecords.add(incomingData.buyRecords.get(k));

                    ArrayList tempI = volumeData.sellRecords;
                    volumeData.sellRecords = null;
                    volumeData.sellRecords = new ArrayList<>();
                    volumeData.sellRecords = new ArrayList<>(tempI);
                    for (int k = matchIndex; k < incomingData.sellRecords.size(); k++)
                        volumeData.sellRecords.add(incomingData.sellRecords.get(k));

                    ArrayList tempJ = volumeData.ratioRecords;
                    volumeData.ratioRecords = null;
                    volumeData.ratioRecords = new ArrayList<>();
                    volumeData.ratioRecords = new ArrayList<>(tempJ);
                    for (int k = matchIndex; k < incomingData.ratioRecords.size(); k++)
                        volumeData.ratioRecords.add(incomingData.ratioRecords.get(k));

                    volumeData.peakValue = Math.max(incomingData.peakValue, volumeData.peakValue);
                    volumeData.maxBuySellDiff = Math.max(incomingData.maxBuySellDiff, volumeData.maxBuySellDiff);
                    volumeData.minBuySellDiff = Math.min(incomingData.minBuySellDiff, volumeData.minBuySellDiff);
                    volumeData.peakCount = Math.max(incomingData.peakCount, volumeData.peakCount);
                    volumeData.maxCountDiff = Math.max(incomingData.maxCountDiff, volumeData.maxCountDiff);
                    volumeData.minCountDiff = Math.min(incomingData.minCountDiff, volumeData.minCountDiff);

                    volumeData.peakRatio = Math.max(incomingData.peakRatio, volumeData.peakRatio);
                    volumeData.maxRatioDiff = Math.max(incomingData.maxRatioDiff, volumeData.maxRatioDiff);
                    volumeData.minRatioDiff = Math.min(incomingData.minRatioDiff, volumeData.minRatioDiff);
                }
            } else if (incomingData.count != 0) {
                incomingData.labels = volumeData.labels;
                for (int j = 0; j < charts.length; j++)
                    charts[j].setData(incomingData);
            }

            for (int j = 0; j < charts.length; j++) {
                charts[j].calculate();
                charts[j].postInvalidate();
            }
        }

        @Override
        public void onDisconnect() {
            ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgressDialog();
        }
    };
}
