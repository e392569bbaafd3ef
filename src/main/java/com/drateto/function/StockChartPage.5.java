package com.drateto.function;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartLayer;
import com.drateto.finance.chart.ChartOverlayDrawable;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.ShapeFactory;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.chart.setting.TechSettings;
import app.events.StockObserver;
import app.messages.MessageProperties;
import app.navigation.StockAppUtils;
import indicator.BaseChart;
import indicator.Param;
import indicator.VolumeStickIndicator;
import ui.adapter.ItemListener;
import ui.fingerprint.FingerprintHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 技術分析圖頁面，含主圖、副圖與頻率切換。
 */
public class StockChartPage extends BaseChartFragment implements StockObserver,
        View.OnClickListener, ChartView.OnChartEventListener, ItemListener {
    private class RefreshTimer extends Handler {
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        private long lastTime = 0L;
        private long resumeTime = 0L;
        public boolean enabled = true;

        public RefreshTimer() {
            // The first tick is queued as soon as the timer is built, so creating a RefreshTimer
            // starts it ticking after 1000 ms with no further call.
            sendEmptyMessageDelayed(0, 1000L);
        }

        public void restart() {
            // restart() clears every pending message and callback on the shared clockHandler
            // before queueing a fresh tick 1000 ms out. This keeps repeated onResume calls from
            // stacking several tick chains on the same handler.
            StockChartPage.this.clockHandler.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, 1000L);
        }

        // 延後 3 秒
        public void delayUpdate() {
            // This stores an absolute wall-clock deadline, now plus 3000 ms, rather than a
            // relative delay. For example, a call at 1,000,000 ms sets resumeTime to 1,003,000 ms,
            // and a second call moves the deadline forward again instead of adding to it.
            resumeTime = System.currentTimeMillis() + 3000L;
        }
    }

    /**
     * chartDataMain and chartDataStore are static, so they are shared by every instance of this
     * page. updateSeries replaces both on each call, which means the layers built by one page can
     * be swapped out by another page.
     */
    private static BaseChart chartDataMain;
    private RefreshTimer clockHandler;
    private View mainView;
    private TextView ftypeText;
    private TextView pointText;
    private RelativeLayout mainLayout;
    private ImageView stateIcon;
    private TextView dateTypeText;
    private LinearLayout subChartsLayout;
    private LinearLayout bottomLayout;
    private boolean rotated;
    private TextView dateText;
    private TextView changeLabel;
    private TextView closeLabel;
    private TextView highLabel;
    private TextView lowLabel;
    private TextView openLabel;
    private FuturesNumberChartView firstValueChart = null;
    private FuturesNumberChartView futuresChart2 = null;
    private FuturesNumberChartView fourthValueChart = null;
    private FuturesNumberChartView futuresChart4 = null;
    private boolean fullScreen = false;
    private RelativeLayout rootLayout = null;
    private ChartView mainChart = null;
    private ChartView[] subCharts = {null, null, null};
    private View chartRootView;
    private TechDataRequester chartController = null;
    int[] subChartIds = {IdRes.chart_sub1, IdRes.chart_sub2, IdRes.chart_sub3};
    private ChartTouchHandler subTouchHandler = new ChartTouchHandler();
    private boolean isPaused = false;
    private String pageKey;
    private ChartOverlayDrawable chartSettings2 = null;
    private int layoutMode = -1;
    private OptionFrameFragment frequencyState;
    /**
     * This array has seven slots, one for each entry in periodLabels, and currentPeriod indexes
     * into periodLabels.
     */
    private String[] frequencyValues = new String[7];
    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    protected ListPopupWindow periodPopup;
    protected ListPopupWindow dateTypePopup;
    private LinearLayout activeLayout = null;
    protected Drawable bgNormal;
    protected Drawable bgPressed;
    protected Drawable arrowDrawable;
    protected Drawable bgDisabled;
    protected Drawable bgAlt;
    protected Drawable bgFocus;
    private TechSettings chartSettings;
    private int textSize = 12;
    private STKItem stockItem;
    private int currentPeriod;
    private int currentChartType;
    private Properties labelProperties;
    protected String[] periodLabels = {"近日", "5日", "10日", "20日", "60日", "120日", "240日"};
    /**
     * pointCount is static and is applied as the precision of both series in updateSeries, so
     * every instance uses the same value.
     */
    private static int pointCount;
    private boolean dataReady = false;
    private static BaseChart chartDataStore;
    private View dataPanel;
    int[] chartButtonIds = {IdRes.btn_chart_sub1, IdRes.btn_chart_sub2, IdRes.btn_chart_sub3};
    int[] controlPanelIds = {IdRes.pnl_chart_sub1_ctrl, IdRes.pnl_chart_sub2_ctrl, IdRes.pnl_chart_sub3_ctrl};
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
        rootLayout.findViewById(IdRes.pnl_ftype).setOnClickListener(this);
        ftypeText = (TextView) rootLayout.findViewById(IdRes.pnl_ftype_text);
        if (ftypeText != null) {
            ViewGroup.LayoutParams textLayoutParams = ftypeText.getLayoutParams();
            textLayoutParams.width = DisplayUtil.dpToPixels(activity, 50);
            ftypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.dpToFloat(activity, textSize));
            // currentChartType must be a valid index into statLabels, or this line throws.
            ftypeText.setText(statLabels[currentChartType]);
            ftypeText.setCompoundDrawables(null, null, bgNormal, null);

            periodPopup = new ListPopupWindow(activity);
            periodPopup.setWidth(DisplayUtil.dpToPixels(activity, 50));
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

        rootLayout.findViewById(IdRes.pnl_date_type).setOnClickListener(this);
        dateTypeText = (TextView) rootLayout.findViewById(IdRes.pnl_date_type_text);
        if (dateTypeText != null) {
            ViewGroup.LayoutParams textLayoutParams = dateTypeText.getLayoutParams();
            textLayoutParams.width = DisplayUtil.dpToPixels(activity, 50);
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
            dateTypePopup.setWidth(DisplayUtil.dpToPixels(activity, 50));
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

        rootLayout.findViewById(IdRes.pnl_point).setOnClickListener(this);
        pointText = (TextView) rootLayout.findViewById(IdRes.pnl_point_text);
        // The 120 dp width applies only when landscape was explicitly requested. A sensor or
        // unspecified orientation keeps the width from the layout.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            pointText.setWidth(DisplayUtil.dpToPixels(activity, 120));
        }
        pointText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToFloat(activity, textSize));
        pointText.setCompoundDrawables(null, null, bgAlt, null);
        activeLayout = (LinearLayout) rootLayout.findViewById(IdRes.pnl_time);
        if (fullScreen && layoutMode == 2) {
            activeLayout.setVisibility(View.VISIBLE);
        } else {
            activeLayout.setVisibility(View.VISIBLE);
        }

        bottomLayout = (LinearLayout) rootLayout.findViewById(IdRes.panel_data_bar);
        dateText = (TextView) bottomLayout.findViewById(IdRes.txt_time);
        changeLabel = (TextView) bottomLayout.findViewById(IdRes.txt_open);
        closeLabel = (TextView) bottomLayout.findViewById(IdRes.txt_close);
        highLabel = (TextView) bottomLayout.findViewById(IdRes.txt_hi);
        lowLabel = (TextView) bottomLayout.findViewById(IdRes.txt_low);
        openLabel = (TextView) bottomLayout.findViewById(IdRes.txt_vol);
        // The value views in the data bar are FuturesNumberChartView instances looked up by the
        // "*_fraction" ids. Their field names do not follow the open/close/hi/lo order of those
        // ids.
        firstValueChart = bottomLayout.findViewById(IdRes.txt_open_fraction);
        futuresChart4 = bottomLayout.findViewById(IdRes.txt_close_fraction);
        futuresChart2 = bottomLayout.findViewById(IdRes.txt_hi_fraction);
        fourthValueChart = bottomLayout.findViewById(IdRes.txt_low_fraction);

        bottomLayout.findViewById(IdRes.pnl_data_bar_hide).setOnClickListener(this);
        bottomLayout.findViewById(IdRes.pnl_data_bar_close).setOnClickListener(this);

        mainView = rootLayout.findViewById(IdRes.panel_setup_bar);
        mainView.setOnClickListener(this);
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            StockAppUtils.setViewBackgroundDefault(mainView);
        }

        Drawable mDrawable = getResources().getDrawable(DrawableRes.tech_button_arrow2);
        mDrawable.setBounds(0, 0, (int) DisplayUtil.dpToFloat(activity, 10),
                (int) DisplayUtil.dpToFloat(activity, 10));
        ((Button) rootLayout.findViewById(IdRes.btn_chart_main_point))
                .setCompoundDrawables(null, null, mDrawable, null);
        ((Button) rootLayout.findViewById(IdRes.btn_chart_sub2))
                .setCompoundDrawables(null, null, mDrawable, null);

        // chartRootView is first taken from the layout. If the stage-3 container is absent, it is
        // replaced by a detached placeholder View, so later uses never see null.
        chartRootView     = rootLayout.findViewById(IdRes.frequencySelectLayoutStage3);
        if (CommonInfo.I == 2 && fullScreen) {
            dataPanel = rootLayout.findViewById(IdRes.frequencySelectLayoutStage2);
        }

        subChartsLayout = (LinearLayout) rootLayout.findViewById(IdRes.frequencySelectStage3);
        // The frequency is forced to 6 here, and again on every onResume, so any previously
        // selected frequency is reset.
        frequencyState.selectFrequency(6);

        if (subChartsLayout != null) {
            chartRootView.setVisibility(View.VISIBLE);

            stateIcon = (ImageView) rootLayout.findViewById(IdRes.btnFrequencySetChange);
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
                (LinearLayout) rootLayout.findViewById(IdRes.btnZoomToFullStage3Layout);
        if (fullScreenBtnLayout != null) {
            fullScreenBtnLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            (int) DisplayUtil.dpToFloat(activity, 36),
                            ViewGroup.LayoutParams.MATCH_PARENT));
            fullScreenBtnLayout.setContentDescription("zoomFullLayout");
            fullScreenBtnLayout.setOnClickListener(this);
        }

        Button fullScreenButton = (Button) rootLayout.findViewById(IdRes.btnZoomToFullStage3);
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(this);
        }

        // When CommonInfo.I is 2 in full-screen mode, the stage-2 zoom views are assumed to exist
        // in the layout and are used without null checks.
        if (CommonInfo.I == 2 && fullScreen) {
            LinearLayout fullScreenBtnLayout2 =
                    (LinearLayout) rootLayout.findViewById(IdRes.btnZoomToFullStage2Layout);
            fullScreenBtnLayout2.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            (int) DisplayUtil.dpToFloat(activity, 48),
                            ViewGroup.LayoutParams.MATCH_PARENT));
            fullScreenBtnLayout2.setContentDescription("zoomFullLayout");
            fullScreenBtnLayout2.setOnClickListener(this);

            Button fullScreenBtn2 = (Button) rootLayout.findViewById(IdRes.btnZoomToFullStage2);
            fullScreenBtn2.setOnClickListener(this);
        }

        if (rootLayout.findViewById(IdRes.pnl_zoom) != null) {
            rootLayout.findViewById(IdRes.pnl_zoom).setOnClickListener(this);
            // When CommonInfo.I is 0, the zoom panel is hidden but its click listener is still
            // attached.
            if (CommonInfo.I == 0) {
                rootLayout.findViewById(IdRes.pnl_zoom).setVisibility(View.GONE);
            }
        }

        rootLayout.findViewById(IdRes.pnl_inquiry).setOnClickListener(this);

        View rotateButton = rootLayout.findViewById(IdRes.pnl_rotate);
        if (rotateButton != null) {
            rotateButton.setContentDescription("RotateBtn");
            rotateButton.setOnClickListener(this);
        }

        mainChart = (ChartView) rootLayout.findViewById(IdRes.chart_main);
        mainChart.setContentDescription("TechUpDiagram");
        mainChart.isMainChart = true;
        mainChart.setOnChartEventListener(this);
        mainChart.setOnTouchListener(touchListener);
        rootLayout.findViewById(IdRes.img_move_left).setOnClickListener(this);
        rootLayout.findViewById(IdRes.zoom_in).setOnClickListener(this);
        rootLayout.findViewById(IdRes.zoom_out).setOnClickListener(this);
        rootLayout.findViewById(IdRes.img_move_right).setOnClickListener(this);

        rootLayout.findViewById(IdRes.btn_chart_main_point).setOnClickListener(this);
        if (rootLayout.findViewById(IdRes.cmpoint_function_layout) != null) {
            rootLayout.findViewById(IdRes.cmpoint_function_layout)
                    .setOnTouchListener(touchListener);
            rootLayout.findViewById(IdRes.cmpoint_function_layout).setOnClickListener(this);
        }

        rootLayout.findViewById(IdRes.pnl_space).setOnTouchListener(touchListener);
        rootLayout.findViewById(IdRes.pnl_time).setOnTouchListener(touchListener);
        chartSettings2 = mainChart.getTimeScaleDrawable();
        View pnlTimeScale = rootLayout.findViewById(IdRes.pnl_time_scale);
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

        View pnlChartFull = rootLayout.findViewById(IdRes.pnl_chart_full);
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
                ((TextView) rootLayout.findViewById(IdRes.pnl_inquiry_findprice))
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToFloat(activity, textSize));
                ((TextView) rootLayout.findViewById(IdRes.pnl_inquiry_findprice))
                        .setText(labelProperties.getProperty("FIND_PRICE"));
            } catch (Exception e) {
                e.printStackTrace();
                labelProperties = MessageProperties.loadMessages(activity);
                if (labelProperties != null && labelProperties.getProperty("SETTING") != null &&
                        labelProperties.getProperty("FIND_PRICE") != null) {
                    if (rootLayout.findViewById(IdRes.pnl_inquiry_findprice) != null) {
                        ((TextView) rootLayout.findViewById(IdRes.pnl_inquiry_findprice)).setText(
                                labelProperties.getProperty("FIND_PRICE"));
                    }
                }
            }
        }

        ((TextView) bottomLayout.findViewById(IdRes.lbl_time))
                .setText(labelProperties.getProperty("LABEL_TIME"));
        ((TextView) bottomLayout.findViewById(IdRes.lbl_open))
                .setText(labelProperties.getProperty("LABEL_OPEN"));
        ((TextView) bottomLayout.findViewById(IdRes.lbl_hi))
                .setText(labelProperties.getProperty("LABEL_HI"));
        ((TextView) bottomLayout.findViewById(IdRes.lbl_low))
                .setText(labelProperties.getProperty("LABEL_LOW"));
        ((TextView) bottomLayout.findViewById(IdRes.lbl_close))
                .setText(labelProperties.getProperty("LABEL_CLOSE"));
        ((TextView) bottomLayout.findViewById(IdRes.lbl_vol))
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

        chartDataMain = ShapeFactory.createShape(mainFormula.type);
        chartDataStore = ShapeFactory.createShape(pointFormula.type);
        if (chartDataStore != null) {
            chartDataStore.setPrecision(pointCount);
            // Precision is set on the main series only when the overlay exists, but later code
            // dereferences chartDataStore anyway. So both createShape calls are expected to return
            // a shape here.
            chartDataMain.setPrecision(pointCount);
            Param pointParam = chartDataStore.getParam();
            // Saved overlay parameters are keyed by frequency and pageKey, for example "6_"
            // followed by pageKey. Different frequencies therefore keep separate settings, and the
            // loaded parameters are applied only when loadChart reports success.
            if (pointParam != null && chartSettings.loadChart(
                    pointParam.getKey(), String.valueOf(frequencyState.frequency) +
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

        ((Button) rootLayout.findViewById(IdRes.btn_chart_main_point))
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

        frequencyState.selectFrequency(6);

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
}
