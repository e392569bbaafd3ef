package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PhoneUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import indicator.CandlestickFullIndicator;
import ui.adapter.ItemListener;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.NetworkManager;
import network.TelegramResponse;
import app.prefs.PrefKeys;
import app.telegram.QueryBuilder;
import app.chart.setting.LayerSelectPopup;
import app.chart.setting.TechSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 個股走勢圖主頁
 * */
public class StockChartPage extends BaseChartFragment implements observer.StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListener {

    private int chartMode = 0;
    private boolean chartReady = false;
    private boolean fullScreen = false;

    // layouts
    private RelativeLayout rootLayout = null;
    private LinearLayout bottomLayout;

    // chart views
    private ChartView mainChart = null;
    private int[] subChartTypes = { 2, 0, 0 };
    private ChartView[] subCharts = { null, null, null };
    int[] subChartIds = new int[] { IdRes.chart_sub1, IdRes.chart_sub2, IdRes.chart_sub3 };

    // chart config
    private TechSettings chartSettings;
    private StockChartData chartData = null;
    private ChartOverlayDrawable chartSettings2 = null;
    private Properties labelProperties;

    private int layoutMode = -1;
    private boolean isLandscapeLocked = false;

    private boolean isInitial = true;

    //position of inquiry
    private int inquiryIndex;

    private boolean canBuy = false;

    private String[] frequencyLabels = new String[7];
    private String[] frequencyValues = new String[7];

    // indicator providers
    private CandlestickFullIndicator chartProvider;

    // UiHandler
    private UiHandler uiHandler;

    //touch listener
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();

    private boolean dataReady = false;

    private OptionFrameFragment frequencyState;
    private View chartRootView;

    private String pageKey;
    private STKItem stockItem;

    protected ArrayList<STKItem> itemList;
    protected int itemIndex;
    protected Bundle indexBundle;

    /**
     * Handler that sends its first empty message one second after construction; extendDeadline
     * pushes the deadline three seconds past the current time.
     */
    private class RefreshTimer extends Handler {

        private SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        private long startTime = 0;
        private long deadline = 0;
        public boolean enabled = true;

        public RefreshTimer() {

            this.sendEmptyMessageDelayed(0, 1000);
        }

        public void restart() {

            // Restarting clears every pending callback and message on the clock handler before
            // scheduling the next tick one second out.
            StockChartPage.this.clockHandler.removeCallbacksAndMessages(null);
            this.sendEmptyMessageDelayed(0, 1000);
        }

        public void extendDeadline() {

            deadline = System.currentTimeMillis() + 3000;
        }

    }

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
                            ParserTelegram tw = ParserTelegram.parse(
                                    ParserTelegram.ParserType.QUERY,
                                    AppConfigHelper.copyAll(response.data));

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
                                            pushDataListener)) {
                                NetworkManager.getInstance()
                                        .addPushListener(
                                                pushDataListener);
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

    int [] zoomButtonIds = new int[] {
            IdRes.btn_chart_sub1_zoom,
            IdRes.btn_chart_sub2_zoom,
            IdRes.btn_chart_sub3_zoom };

    int [] chartButtonIds = new int[] {
            IdRes.btn_chart_sub1,
            IdRes.btn_chart_sub2,
            IdRes.btn_chart_sub3 };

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
                .findViewById(IdRes.pnl_chart);
        ViewGroup panelDn = (ViewGroup) panelGroup
                .findViewById(IdRes.pnl_chart_dn);
        // Default lower-panel height is half of the screen height minus the action bar, status bar
        // and navigation bar; e.g. a 1920 screen with 168, 72 and 120 px bars gives
        // (1920-168-72-120)/2 = 780.
        int defaultHeight = ((int) DisplayUtil.getScreenHeight(activity)
                - (int) actionBarHeight
                - (int) PhoneUtil.getStatusBarHeight(activity)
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
            ((ChartView)rootLayout.findViewById(IdRes.chart_main)).setChartFrequencyText(value);
            ((ChartView)rootLayout.findViewById(IdRes.chart_main)).invalidate();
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
            if (frequencyState.frequency == 9) {
                frequencyState.setFrequency(6);
                saveFrequency("TechParam_Frequency_" + pageKey, (byte) 6);
            }

            if (frequencyState.frequency == 10) {
                frequencyState.setFrequency(7);
                saveFrequency("TechParam_Frequency_" + pageKey, (byte) 7);
            }

            if (frequencyState.frequency == 11) {
                frequencyState.setFrequency(8);
                saveFrequency("TechParam_Frequency_" + pageKey, (byte) 8);
            }
        }



        // Buy signal shows only when the config allows it and cBuy is present, non-empty and not
        // "1".
        canBuy = (AppConfigHelper.isBuySignalEnabled(activity,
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
            rootLayout.findViewById(IdRes.pnl_chart_ctrl).setVisibility(View.GONE);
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
                rootLayout.findViewById(IdRes.pnl_chart_ctrl).setVisibility(View.VISIBLE);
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
            rootLayout.findViewById(IdRes.pnl_stock).setVisibility(View.GONE);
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
        View parentView = rootLayout.findViewById(IdRes.pnl_popup_window);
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
        menuPopup.getListView().setPadding((int) DisplayUtil.dpToPx(activity, 5), 0, (int) DisplayUtil.dpToPx(activity, 5), 0);
        menuPopup.getListView().setDivider(new ColorDrawable(Color.BLACK));
        menuPopup.getListView().setDividerHeight((int) DisplayUtil.dpToPx(activity, 1));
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

}
