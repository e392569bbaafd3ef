package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ui.adapter.ItemListener;
import app.chart.setting.ChartKey;
import app.chart.setting.LayerSelectPopup;
import app.chart.setting.TechSettings;
import app.events.OnObserverNotifyListener;
import app.events.SettingsStore;
import app.messages.MessageProperties;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.net.AppLog;
import app.net.Record;
import app.prefs.PrefKeys;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.TextRenderer;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.jakewharton.disklrucache.DiskLruCache;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.Titled;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.SlidingView;
import indicator.BaseChart;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 技術分析圖
 */
public class PanelChartFragment extends BaseChartFragment implements OnObserverNotifyListener,
        View.OnClickListener, ChartView.OnChartEventListener, ItemListener, Titled {
    private static BaseChart dataSource;
    private static int sharedIndex;
    private STKItem currentItem;
    private ArrayList<STKItem> itemSet;
    private FrequencyHolder dataRequest;
    private ChartHandler uiHandler;
    private Properties chartProps;
    private BackgroundHandler backgroundHandler;
    private RelativeLayout bottomPanel;

    private LinearLayout frequencyBar;
    private TechSettings chartSettings;
    private boolean fullScreen;
    private DiskLruCache diskCache;
    private boolean cacheEnabled = false;

    protected ArrayList<STKItem> stockList;
    protected int stockIndex;

    private String frequencyKey;

    protected String lastSetting = "";

    private boolean rotated;
    private View panelRoot;

    private View frequencyPanel;
    private LinearLayout panelMiddle;
    private boolean crosshairEnabled = false;
    private RelativeLayout mainLayout = null;
    private ChartView mainChart = null;
    private ChartView secondaryChart = null;
    private int[] chartPeriods = {2, 0, 0};
    private boolean[] subChartVisible = {false, false, false};
    private ChartView[] subCharts = {null, null, null};
    private BaseChart[] subChartLayers = {null, null, null};
    private DataRequester pendingTask = null;
    int[] subChartIds = {ViewIds.chart_sub1, ViewIds.chart_sub2, ViewIds.chart_sub3};
    private ChartView selectedChart = null;
    private int itemsIndex = 0;
    private boolean destroyed = false;
    private int chartType = -1;
    private ViewGroup chartContainer = null;
    private boolean isTouchEnabled = true;
    private boolean buyEnabled = false;
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    int[] pnlValueIds = {ViewIds.pnl_chart_sub1_value, ViewIds.pnl_chart_sub2_value, ViewIds.pnl_chart_sub3_value};
    private SelectionState chartAdapter = null;

    private class LayerEntry implements LayerSelectPopup.Entry {
        public int id;
        public String name;

        public LayerEntry(int id, String name) {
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

    @Override
    public void onScrollReset(int strategy) {
        if (strategy == 0 && chartAdapter != null) {
            mainChart.setScrollIndex(chartAdapter.startPos);
            if (CommonInfo.stockIndex == 3) {
                if (configBundle.getBoolean("Simple")) {
                    secondaryChart.setScrollIndex(chartAdapter.startPos);
                }
            }
            syncTimeScale();
            setSelectedIndex(chartAdapter.index);
            chartAdapter = null;
        }
    }

    public void updateFrequencySelection() {
        int frequencyId = dataRequest.typeIndex;
        // Fold the higher type indexes back into the 0..7 button range by steps of 3, e.g. 9 -> 6
        // and 10 -> 7. Button tags use the folded value, so an index above 7 still finds a button.
        while (frequencyId > 7) {
            frequencyId -= 3;
        }

        // The button row inside panelMiddle is used only for composite mode 2 with chartType 2. In
        // every other case the separate frequency panel is hidden.
        if (CommonInfo.stockIndex == 2 && crosshairEnabled &&
                chartType == 2 && panelMiddle != null) {
            // This clears all eight frequency buttons before the matching one is selected, so only
            // one is ever shown as selected.
            for (int index = 0; index < 8; index++) {
                ((Button)panelMiddle.getChildAt(index)).setSelected(false);
            }

            // Buttons are looked up by an Integer tag equal to the folded frequency index. If no
            // button has that tag, the result is null and the next line throws.
            Button frequencyButton = panelMiddle.findViewWithTag(frequencyId);
            frequencyButton.setSelected(true);
            setFrequencyText(frequencyButton.getText().toString());
        } else if (frequencyPanel != null) {
            frequencyPanel.setVisibility(View.GONE);
        }

        // With chartType other than 2, the selection is shown on frequencyBar instead, but only
        // when the frequency selector view is in the layout.
        if (CommonInfo.stockIndex == 2 && crosshairEnabled &&
                chartType != 2 && mainLayout.findViewById(ViewIds.frequencySelect) != null) {
            for (int index = 0; index < 8; index++) {
                ((Button)frequencyBar.getChildAt(index)).setSelected(false);
            }

            Button frequencyButton = frequencyBar.findViewWithTag(frequencyId);
            frequencyButton.setSelected(true);
            setFrequencyText(frequencyButton.getText().toString());
        }
    }

    /**
     * Redraws every chart and rebuilds the value labels above the main chart and each active sub
     * chart. Each label slot is a TextView at child 2*i followed by its arrow ImageView at 2*i+1,
     * with six slots per container. Any exception is caught and reported, not rethrown.
     */
    public void refreshValueBar2() {
        // After releaseResources the views and handlers are gone, so late refreshes stop here.
        if (destroyed) {
            return;
        }

        try {
            mainLayout.invalidate();

            refreshAllCharts();

            BaseChart chartLayer;
            int itemIndex;
            int itemColor;
            String itemText;
            int itemDirection;
            TextView textView;
            ImageView imageView;

            // All labels read their values at the main chart's current time position, so every
            // value bar shows the same bar index.
            com.drateto.finance.chart.SelectionState state = mainChart.getTimeScale();
            chartContainer = (ViewGroup) mainLayout.findViewById(ViewIds.pnl_chart_main_value);
            for (int labelIndex = 0; labelIndex < dataSource.getLabelCount(); labelIndex++) {
                itemIndex = dataSource.mapIndex(labelIndex);
                itemColor = ChartRenderer.colorOf(itemIndex);
                itemText = dataSource.getLabel(labelIndex, state);
                itemDirection = dataSource.getDirection(labelIndex, state);
                // Child pairs follow the label order: label 2 uses children 4 (text) and 5
                // (arrow).
                textView = (TextView) chartContainer.getChildAt(labelIndex * 2);
                imageView = (ImageView) chartContainer.getChildAt(labelIndex * 2 + 1);

                textView.setText(itemText);
                textView.setTextColor(itemColor);
                textView.setVisibility(View.VISIBLE);

                // A direction of 1 picks the up icon (column 0), -1 the down icon (column 1), and
                // anything else clears the arrow.
                if (itemDirection == 1) {
                    imageView.setImageResource(valueIconIds[itemIndex][0]);
                } else if (itemDirection == -1) {
                    imageView.setImageResource(valueIconIds[itemIndex][1]);
                } else {
                    imageView.setImageDrawable(null);
                }
                imageView.setVisibility(View.VISIBLE);
            }

            // Slots beyond this layer's label count are hidden so values from a previous layer
            // don't linger. This assumes a layer has at most six labels.
            for (int labelIndex = dataSource.getLabelCount(); labelIndex < 6; labelIndex++) {
                textView = (TextView) chartContainer.getChildAt(labelIndex * 2);
                imageView = (ImageView) chartContainer.getChildAt(labelIndex * 2 + 1);

                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }

            for (int subIndex = 0; subIndex < subChartLayers.length; subIndex++) {
                // A period of 0 marks a sub chart as inactive, so it has no layer and no value
                // container to fill.
                if (chartPeriods[subIndex] == 0) {
                    continue;
                }
                ViewGroup subContainer = (ViewGroup) mainLayout.findViewById(pnlValueIds[subIndex]);
                chartLayer = subChartLayers[subIndex];
                for (int labelIndex = 0; labelIndex < chartLayer.getLabelCount(); labelIndex++) {
                    itemIndex = chartLayer.mapIndex(labelIndex);
                    itemColor = ChartRenderer.colorOf(itemIndex);
                    itemText = chartLayer.getLabel(labelIndex, state);
                    itemDirection = chartLayer.getDirection(labelIndex, state);
                    textView = (TextView) subContainer.getChildAt(labelIndex * 2);
                    imageView = (ImageView) subContainer.getChildAt(labelIndex * 2 + 1);

                    textView.setText(itemText);
                    textView.setTextColor(itemColor);
                    textView.setVisibility(View.VISIBLE);

                    if (itemDirection == 1) {
                        imageView.setImageResource(valueIconIds[itemIndex][0]);
                    } else if (itemDirection == -1) {
                        imageView.setImageResource(valueIconIds[itemIndex][1]);
                    } else {
                        imageView.setImageDrawable(null);
                    }
                    imageView.setVisibility(View.VISIBLE);
                }

                for (int labelIndex = chartLayer.getLabelCount(); labelIndex < 6; labelIndex++) {
                    textView = (TextView) subContainer.getChildAt(labelIndex * 2);
                    imageView = (ImageView) subContainer.getChildAt(labelIndex * 2 + 1);

                    textView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                }

            }
            // In composite mode every refresh jumps all charts to the newest bar. Otherwise the
            // jump happens only once, on the first refresh, and isTouchEnabled is then cleared so
            // later refreshes keep the user's scroll position.
            if (crosshairEnabled) {
                mainChart.scrollToEnd();
                if (CommonInfo.stockIndex == 3) {
                    if (configBundle.getBoolean("Simple")) {
                        secondaryChart.scrollToEnd();
                    }
                }

                for (ChartView subChart: subCharts) {
                    if (subChart != null) {
                        subChart.scrollToEnd();
                    }
                }
                // Drawing again after scrolling to the end makes the charts show the new position.
                refreshAllCharts();
            } else {
                if (isTouchEnabled) {
                    mainChart.scrollToEnd();
                    for (ChartView subChart: subCharts) {
                        if (subChart != null) {
                            subChart.scrollToEnd();
                        }
                    }
                    refreshAllCharts();
                    isTouchEnabled = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            buildStackTrace(ex);
            mainFrame.reportError(this, "refreshValueBar()");
        }
    }

    @Override
    protected void onDataReceived(Record message) {
        super.onDataReceived(message);
        // Handles a reply for the current item's exchange service in either variant when it
        // carries zero records. Outside composite mode the list request is sent again and the
        // loading view stays up. Any other reply marks the data as unavailable.
        if ((message.name.equals(PublishTelegram.getInstance().getExchangeServiceType(currentItem.code, true)) ||
                message.name.equals(PublishTelegram.getInstance().getExchangeServiceType(currentItem.code, false)))
                && message.count == 0) {
            if (!crosshairEnabled) {
                try {
                    PublishTelegram tel = PublishTelegram.getInstance();
                    tel.sendStocksByList(tel.getExchangeServiceType(currentItem.code, false), currentItem.code);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            showLoading();
        } else {
            mainFrame.showUnavailable();
        }
    }

    @Override
    public void onObserverEvent(EnumSet.ObserverType type, Bundle datas, Bundle extras) {
        // A window-state change is passed to the UI handler as message 1, with arg1 as the old
        // state and arg2 as the new one. chartType is always updated, but no message is sent when
        // the state did not change.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = datas.getInt("BEFORE_STATUS");
            msg.arg2 = datas.getInt("AFTER_STATUS");
            chartType = msg.arg2;
            if (msg.arg1 != msg.arg2) {
                uiHandler.sendMessage(msg);
            }
        } else if (type == EnumSet.ObserverType.STOCK_CHANGE) {
            // A fresh copy is made, so later edits to the shared extras item don't change this
            // fragment's item.
            currentItem = new STKItem();
            StockItemHelper.copyItem(currentItem, (STKItem) SettingsStore.extras.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
            setSelectedIndex(-1);//當切換商品時, 清空選定的Index

            // The buy flag needs market type 10 and a cBuy value that is neither empty nor "1". A
            // null cBuy counts as false.
            buyEnabled = AppConfigHelper.isMarketType10(activity, currentItem) && ((currentItem.cBuy != null && !currentItem.cBuy.equals("") && !currentItem.cBuy.equals("1")));
            TextRenderer.setItem(buyEnabled, currentItem);
            uiHandler.sendEmptyMessage(2);
        } else if (type == EnumSet.ObserverType.STOCK_PUSH) {
            currentItem = new STKItem();
            StockItemHelper.copyItem(currentItem, (STKItem) SettingsStore.extras.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
            buyEnabled = AppConfigHelper.isMarketType10(activity, currentItem) && ((currentItem.cBuy != null && !currentItem.cBuy.equals("") && !currentItem.cBuy.equals("1")));
            TextRenderer.setItem(buyEnabled, currentItem);
            // Message 100004 carries the updated item to the UI thread.
            uiHandler.sendMessage(uiHandler.obtainMessage(100004, currentItem));
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // The touch extras are passed on unchanged as message 3.
            uiHandler.sendMessage(uiHandler.obtainMessage(3, extras));
        }
    }

    @Override
    public void showPair(STKItem main, STKItem sub) {
        // The selected bar index is cleared only when the product code really changes. A push for
        // the same code keeps the user's selection.
        if (currentItem != null && main != null && !currentItem.code.equals(main.code)) {
            setSelectedIndex(-1);//當切換商品時, 清空選定的Index
        }

        currentItem = new STKItem();
        StockItemHelper.copyItem(currentItem, main);
        buyEnabled = AppConfigHelper.isMarketType10(activity, currentItem) && ((currentItem.cBuy != null && !currentItem.cBuy.equals("") && !currentItem.cBuy.equals("1")));
        TextRenderer.setItem(buyEnabled, currentItem);
        uiHandler.sendMessage(uiHandler.obtainMessage(100004, currentItem));
    }

    @Override
    public void showItem(STKItem newItem) {
        if (currentItem != null && newItem != null && !currentItem.code.equals(newItem.code)) {
            setSelectedIndex(-1);//當切換商品時, 清空選定的Index
        }
        currentItem = new STKItem();
        StockItemHelper.copyItem(currentItem, newItem);
        buyEnabled = AppConfigHelper.isMarketType10(activity, newItem) && ((newItem.cBuy != null && !newItem.cBuy.equals("") && !newItem.cBuy.equals("1")));
        // Unlike showPair, no UI message is posted here. The caller is left to trigger the redraw.
        TextRenderer.setItem(buyEnabled, newItem);
    }

    @Override
    public void onPageReady(Bundle savedInstanceState) {
        super.onPageReady(savedInstanceState);
        // Outside composite mode, message 6 sets up the landscape layout and message 7 the
        // portrait one, before the stock data is requested.
        if (!crosshairEnabled) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                uiHandler.sendEmptyMessage(6);
                if (getActionBar()!=null) {
                    getActionBar().hide();
                }
            } else {
                uiHandler.sendEmptyMessage(7);
            }
            requestStockData();
        }
        // In composite mode 3 with the Medium layout, the host is sent request code 1 with this
        // FunctionCode.
        if (isComposite && CommonInfo.stockIndex == 3) {
            if (configBundle.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                getHostFragment().handleActivityResult(1, 0, intent);
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        Button buttonTag;
        // Request 11 carries a frequency picked elsewhere. Its "data" index defaults to 5 when
        // missing. The new index is stored, the folded value is saved per chart key, and every
        // chart layer is rebuilt for the new frequency.
        if (requestCode == 11) {
            if (data.getStringExtra("functionName").equals("TechnicalDiagram")) {
                if (data.getStringExtra("action").equals("frequencySelect")) {
                    int newIndex = data.getIntExtra("data", 5);
                    if (configBundle.getBoolean("Medium")) {
                        if (frequencyBar.getChildCount() > 0) {
                            for (int index = 0; index < 8; index++) {
                                buttonTag = (Button) frequencyBar.getChildAt(index);
                                buttonTag.setSelected(false);
                                // Only the button whose position equals newIndex is marked
                                // selected. The other seven are cleared.
                                if (index == newIndex) {
                                    buttonTag = (Button) frequencyBar.getChildAt(index);
                                    buttonTag.setSelected(true);
                                }
                            }
                        }
                    }

                    dataRequest.applyType(newIndex);
                    SettingsStore.extras.putInt(PrefKeys.TECHNIQUE_RANGE_INDEX, dataRequest.typeIndex);

                    // This is the same fold as in updateFrequencySelection, but done once: an
                    // index of 8 is saved as 5.
                    int frequency = dataRequest.typeIndex > 7 ? dataRequest.typeIndex - 3 : dataRequest.typeIndex;
                    saveParamByte("TechParam_Frequency_" + frequencyKey, (byte) frequency);

                    applyChartBytes(chartSettings.chartMain, chartSettings.chartMainPoint);
                    applyChartFrequency(0, chartSettings.chartSub1);
                    applyChartFrequency(1, chartSettings.chartSub2);
                    applyChartFrequency(2, chartSettings.chartSub3);
                    refreshValueBar2();
                }
            }
        } else if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode == BehaviorUtility.REQUEST_CODE_C) {
            BehaviorUtility.getInstance().addEventWithIndex(activity, "TechniqueDiagram", requestCode);
        }
    }

    @Override
    public void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        functionCode = "TechniqueDiagram";

        cacheEnabled ="Y".equals(stringProperties.getProperty("TechDiagramEnableCache", "N"));
        chartProps = MessageProperties.loadMessages(activity);
        backgroundHandler = new BackgroundHandler();
        dataRequest = new FrequencyHolder();
        uiHandler = new ChartHandler();
        // Composite mode 3 with the Full layout turns composite behaviour off. Otherwise
        // crosshairEnabled follows isComposite, and trading mode below turns it off again.
        if (isComposite && CommonInfo.stockIndex == 3) {
            if (configBundle.getBoolean("Full")) {
                crosshairEnabled=false;
            } else {
                crosshairEnabled = isComposite;
            }
        } else {
            crosshairEnabled = isComposite;
        }
        // On a first start, the item list comes from the shared extras and falls back to the
        // composite bundle. The current item comes from the composite bundle in composite mode, or
        // from configBundle's "stkItem" otherwise. After a recreate, both are parsed from the
        // saved strings.
        if (savedInstanceState == null) {
            Bundle bundle = StockAppUtils.getCompositeData(compositeKey);
            try {
                if (SettingsStore.extras.containsKey(PrefKeys.COMPOSITE_ITEM_LIST)) {
                    // The list is cloned, so later changes to the shared extras list don't affect
                    // itemSet.
                    itemSet = (ArrayList<STKItem>) SettingsStore.extras.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST).clone();
                }

                if (bundle != null) {
                    itemsIndex = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
                    if (itemSet == null && bundle.containsKey(PrefKeys.COMPOSITE_ITEM_LIST)) {
                        itemSet = bundle.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // If reading the list fails, an empty list is used instead of null.
                itemSet = new ArrayList<STKItem>();
            }
            currentItem = new STKItem();
            if (crosshairEnabled) {
                if (bundle != null &&
                        bundle.containsKey(PrefKeys.COMPOSITE_ITEM_DATA)) {
                    StockItemHelper.copyItem(currentItem, (STKItem) bundle.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
                }
            } else {
                StockItemHelper.copyItem(currentItem, (STKItem) configBundle.getParcelable("stkItem"));
            }
        } else {
            if (savedInstanceState.containsKey("stkItemString")) {
                currentItem = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItemString"));
            }

            if (savedInstanceState.containsKey("ItemSetString")) {
                itemSet = STKItem.simpleStringToSTKItemList(savedInstanceState.getString("ItemSetString"));
            }
            itemsIndex = savedInstanceState.getInt("itemsIndex");
            rotated = savedInstanceState.getBoolean("Rotate");
        }

        buyEnabled = AppConfigHelper.isMarketType10(activity, currentItem) && ((currentItem.cBuy != null && !currentItem.cBuy.equals("") && !currentItem.cBuy.equals("1")));
        TextRenderer.setItem(buyEnabled, currentItem);
        if (isTradingModeOn()) {
            crosshairEnabled = false;
        }
        chartSettings = new TechSettings(activity);
        chartSettings.loadViewParams();
        fullScreen = chartSettings.hasFull;
        frequencyKey = ChartKey.getKey();
        // The stored frequency is kept per chart key and defaults to 5 when nothing has been
        // saved.
        byte frequencyValue = loadByteSetting(
                "TechParam_Frequency_" + frequencyKey, (byte) 5);

        // out-of-range stored frequencies fall back to daily and are written back
        if (frequencyValue > 10) {
            frequencyValue = 5;
            saveParamByte("TechParam_Frequency_" + frequencyKey,
                    frequencyValue);
        }
        dataRequest.applyType(frequencyValue);
        // The shared range index starts as the raw stored value, without the fold used after a
        // user selection.
        SettingsStore.extras.putInt(PrefKeys.TECHNIQUE_RANGE_INDEX, frequencyValue);
        if (currentItem != null && currentItem.marketType != null) {
            String type = currentItem.type;
        }
        if (savedInstanceState!=null) {
            rotated = savedInstanceState.getBoolean("Rotate");
        }

        if (CommonInfo.stockIndex == 0) {
            setFunctionEnabled(false);
        }

        if (cacheEnabled) {
            // The disk cache is opened only when the TechDiagramEnableCache property is "Y".
            // releaseResources flushes it under the same condition.
            diskCache = DiskCacheUtility.open(activity,"TD");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");
        if (!isComposite) {
            mainFrame.setRouteEnabled(CommonInfo.isLevel2Stock(currentItem));
        }

        // Touch-state changes are passed on as scroll-status notices, so the host can respond
        // while the chart is being dragged.
        touchListener.setTouchStateListener(new OnTouchListenerImp1.TouchStateListener() {
            @Override
            public void onTouchStateChanged(boolean enabled) {
                PanelChartFragment.this.notifyScrollStatus(enabled);
            }
        });

        // In mode 1 the host is told which list position is shown, and the sliding title shows
        // that item's name. Errors from the host cast are ignored.
        if (CommonInfo.stockIndex == 1) {
            BaseBundle bundle = StockAppUtils.getCompositeData(compositeKey);
            if (bundle!=null) {
                stockIndex = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
            }
            try {
                ((StockDetailFrameOld) getHostFragment()).selectItemSilently(stockIndex);
            } catch (Exception ex) {
            }
            SlidingView view = slidingView;
            if (view!=null) {
                view.setTextName(stockList.get(stockIndex).name);
            }
        }

        if (crosshairEnabled) {
            // Window change and touch events are subscribed to only in composite mode.
            // releaseResources unsubscribes under the same condition.
            SettingsStore.notifier.register(this, EnumSet.ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.register(this, EnumSet.ObserverType.WINDOW_TOUCH);
            chartType = getSavedMode();
        }

        // Which sub charts are visible depends on the mode and layout, from none up to all three.
        // Composite mode 2 with chartType 2 shows none.
        if (CommonInfo.stockIndex == 1) {
            if (CommonInfo.useCache && isComposite) {
                subChartVisible = new boolean[]{true, false, false};
            } else {
                subChartVisible = new boolean[]{true, true, true};
            }
        } else if (CommonInfo.stockIndex == 3) {
            if (configBundle.getBoolean("Full")) {
                subChartVisible = new boolean[] { true, true, true };
            } else if (configBundle.getBoolean("Medium")) {
                subChartVisible = new boolean[] { true, false, false };
            } else if (configBundle.getBoolean("Simple")) {
                subChartVisible = new boolean[]{false, false, false};
            }
        } else if (CommonInfo.stockIndex == 2) {
            if (isComposite) {
                if (chartType == 2) {
                    subChartVisible = new boolean[] { false, false, false };
                } else {
                    subChartVisible = new boolean[] { true, false, false };
                }
            } else {
                subChartVisible = new boolean[] { true, true, true };
            }
        } else if (CommonInfo.stockIndex == 0) {
            subChartVisible = new boolean[] { true, true, true };
        }

        if (configBundle.getBoolean("IsStockDetailFrame")) {
            hasFullView = true;
        }
        if (configBundle.getBoolean("NewStockDetail")) {
            isNewStockDetail = true;
        } else {
            isNewStockDetail = false;
        }

        if (CommonInfo.stockIndex == 1) {
            if (!CommonInfo.useCache) {
                hasFullView = false;
            }
            itemAdapter = new BaseChartFragment.StockItemAdapter();
            menuPopup = new ListPopupWindow(activity);
            menuPopup.setAdapter(itemAdapter);
            menuPopup.setModal(true);
            menuPopup.setOnItemClickListener(itemClickListener2);
            // The popup background is a mostly opaque dark grey, with alpha 0xF0.
            ColorDrawable dw = new ColorDrawable(0xF0505050);
            menuPopup.setBackgroundDrawable(dw);
        }
        if (CommonInfo.stockIndex == 3) {
            if (configBundle.getBoolean("Full")) {
                itemAdapter = new BaseChartFragment.StockItemAdapter();
                menuPopup = new ListPopupWindow(activity);
                menuPopup.setAdapter(itemAdapter);
                menuPopup.setModal(true);
                menuPopup.setOnItemClickListener(itemClickListener2);
                ColorDrawable dw = new ColorDrawable(0xF0505050);
                menuPopup.setBackgroundDrawable(dw);
            }
        }

        if (!isComposite) {
            shouldRegister = true;
            super.createView(inflater, container, savedInstanceState);
        }
        chartSettings.loadViewParams();
        destroyed = false;

        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActionBar().hide();
        } else {
            getActionBar().show();
        }

        // The panel has to be built before bottomPanel and the orientation roots are looked up
        // inside it.
        panelRoot = buildPanelView();
        if (!isComposite) {
            mainFrame.setRouteEnabled(CommonInfo.isLevel2Stock(currentItem));
        }

        bottomPanel = (RelativeLayout) mainLayout.findViewWithTag("ProgressBar");

        // Only one of the landscape and portrait roots is visible at a time, matching the
        // requested orientation.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            panelRoot.findViewById(ViewIds.root_land).setVisibility(View.VISIBLE);
            panelRoot.findViewById(ViewIds.root_port).setVisibility(View.GONE);
        } else {
            panelRoot.findViewById(ViewIds.root_land).setVisibility(View.GONE);
            panelRoot.findViewById(ViewIds.root_port).setVisibility(View.VISIBLE);
        }
        return panelRoot;
    }

    @Override
    public void releaseResources() {
        if (cacheEnabled) {
            DiskCacheUtility.flushCache(diskCache);
        }
        // View settings are saved before the parent releases its resources.
        chartSettings.saveViewParams();

        if (!isComposite) {
            mainFrame.setRouteEnabled(false);
        }

        super.releaseResources();
        if (crosshairEnabled) {
            SettingsStore.notifier.unregister(this, EnumSet.ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.unregister(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        if (SettingsStore.extras.getBoolean(PrefKeys.IS_FULL_BACK)) {
            SettingsStore.notifier.unregister(this, EnumSet.ObserverType.STOCK_CHANGE);
        }
        // Pending UI and background messages are dropped, and any running request is cancelled, so
        // nothing touches the views afterward. The destroyed flag also blocks later
        // refreshValueBar2 calls.
        uiHandler.removeCallbacksAndMessages(null);
        backgroundHandler.removeCallbacksAndMessages(null);
        if (pendingTask!=null) {
            pendingTask.cancel();
        }
        destroyed = true;
    }

    @Override
    public String getSubtitle() {
        return lastSetting;
    }

    @Override
    public void onWidthChanged(int newWidth) {
    }

    @Override
    public void onPausePage() {
        super.onPausePage();
        // Clearing IS_FULL_BACK means a later release won't unregister STOCK_CHANGE unless
        // something sets the flag again.
        SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, false);
    }
}
