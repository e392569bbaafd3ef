package com.drateto.function;

import app.settings.LayoutIds;
import ui.adapter.ItemListener;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartLayer;
import com.drateto.finance.chart.ChartOverlayDrawable;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.ShapeFactory;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.Titled;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.chart.data.StockChartData;
import app.events.SettingsStore;
import app.events.StockObserver;
import indicator.BaseChart;
import indicator.Param;
import indicator.VolumeStickIndicator;
import java.util.ArrayList;
import java.util.Properties;
import app.messages.MessageProperties;
import app.navigation.BehaviorUtility;
import app.prefs.PrefKeys;
import app.chart.setting.TechSettings;

public class PanelChartFragment extends BaseChartFragment implements StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListener, Titled {

    private static BaseChart createChartACandlestick;//main
    private static BaseChart createChartBCandlestick;//point

    private static int precision;

    private LinearLayout layout;

    private TextView openValueText;
    private TextView changeValueText;
    private TextView lowValueText;
    private TextView highValueText;
    private TextView openValue;
    private TextView changeText;

    private LinearLayout dataBoxLayout;

    private TextView openValueText2;
    private TextView changeValueText2;
    private TextView lowValueText2;
    private TextView highValueText2;
    private TextView boxLowText;
    private TextView boxVolumeText;

    private View bottomBar;
    private View barLayout2;
    private TechSettings chartSettings;
    private boolean fullScreen;
    private String frequencyKey;
    private Properties chartProps;
    private PanelChartFragment.FrequencyHolder dataRequest;
    private View barLayout_t;
    private LinearLayout frequencyBar;
    private View barLayout;
    private LinearLayout panelMiddle;

    private boolean crosshairEnabled = false;

    private RelativeLayout mainLayout = null;
    private RelativeLayout simpleLayout = null;

    private FuturesNumberChartView openFuturesBar = null;
    private FuturesNumberChartView highFractionBar = null;
    private FuturesNumberChartView lowFractionBar = null;
    private FuturesNumberChartView changeFractionBar = null;

    private FuturesNumberChartView openFuturesBar2 = null;
    private FuturesNumberChartView highFractionBar2 = null;
    private FuturesNumberChartView lowFractionBar2 = null;
    private FuturesNumberChartView changeFractionBar2 = null;

    private ChartView mainChart = null;
    private ChartView secondaryChart = null;
    private ChartView[] subCharts = { null, null, null };
    private DataRequester pendingTask = null;
    int[] subChartIds = {ViewIds.chart_sub1, ViewIds.chart_sub2, ViewIds.chart_sub3};
    private TouchHandler timerTask = new TouchHandler();

    private ChartView activeChart = null;
    private StockChartData chartData = null;
    private ChartOverlayDrawable timeLabelLayer = null;

    private int chartType = -1;

    private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();

    private LinearLayout pnlSubLayout = null;

    int[] btnzoomtovalues = {ViewIds.btn_chart_sub1, ViewIds.btn_chart_sub2, ViewIds.btn_chart_sub3};
    int[] clicktodosths = {ViewIds.pnl_chart_sub1_ctrl, ViewIds.pnl_chart_sub2_ctrl, ViewIds.pnl_chart_sub3_ctrl};

    /* 初始化圖表 */
    private View buildChartView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The chart layout is inflated once and reused afterwards. On reuse it is detached from
        // its old parent only in composite mode, since a view with a parent cannot be added to
        // another container.
        if (bottomBar == null) {
            bottomBar = LayoutInflater.from(activity).inflate(LayoutIds.fragment_tech_diagram_chart, null, false);
        } else {
            if ((bottomBar.getParent() != null) && (bottomBar.getParent() instanceof ViewGroup) && isComposite) {
                ((ViewGroup) bottomBar.getParent()).removeView(bottomBar);
            }
        }
        // The landscape or portrait root is chosen from the requested orientation, not the current
        // one. Any orientation other than landscape, including unspecified, uses the portrait
        // root.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mainLayout = (RelativeLayout) bottomBar.findViewById(ViewIds.root_land);
        } else {
            mainLayout = (RelativeLayout) bottomBar.findViewById(ViewIds.root_port);
        }
        if (AppConfigHelper.isTaggingEnabled(activity)) {
            AppConfigHelper.tagViews("TechniqueDiagram", mainLayout);
        }
        simpleLayout = (RelativeLayout) inflater.inflate(LayoutIds.fragment_tech_diagram_chart_composite, null, false);
        mainLayout.setBackgroundResource(DrawableRes.shape_black);
        simpleLayout.setBackgroundResource(DrawableRes.shape_black);
        /* 取得主要layout */
        if (CommonInfo.layoutMode == 3 && configBundle.getBoolean("Simple")) {
            pnlSubLayout = (LinearLayout) simpleLayout.findViewById(ViewIds.pnl_time);
        } else {
            pnlSubLayout = (LinearLayout) mainLayout.findViewById(ViewIds.pnl_time);
        }

        // Both branches make the panel visible, so the crosshair and chartType do not change the
        // result here.
        if (crosshairEnabled && chartType == 2) {
            pnlSubLayout.setVisibility(View.VISIBLE);
        } else {
            pnlSubLayout.setVisibility(View.VISIBLE);
        }

        // layout is assigned inline here and reused for the data bar fields below, so this line
        // must run before them.
        openValueText = (TextView) (layout = (LinearLayout) mainLayout.findViewById(ViewIds.panel_data_bar)).findViewById(ViewIds.txt_time);//panel_data_bar
        changeValueText = (TextView) layout.findViewById(ViewIds.txt_open);
        lowValueText = (TextView) layout.findViewById(ViewIds.txt_close);
        highValueText = (TextView) layout.findViewById(ViewIds.txt_hi);

        openValue = (TextView) layout.findViewById(ViewIds.txt_low);
        changeText = (TextView) layout.findViewById(ViewIds.txt_vol);

        openFuturesBar = (FuturesNumberChartView) layout.findViewById(ViewIds.txt_open_fraction);
        changeFractionBar = (FuturesNumberChartView) layout.findViewById(ViewIds.txt_close_fraction);
        highFractionBar = (FuturesNumberChartView) layout.findViewById(ViewIds.txt_hi_fraction);
        lowFractionBar = (FuturesNumberChartView) layout.findViewById(ViewIds.txt_low_fraction);

        /* 取得十字線layout */
        dataBoxLayout = (LinearLayout) mainLayout.findViewById(ViewIds.panel_data_box);
        dataBoxLayout.setOnClickListener(this);
        openValueText2 = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_time);
        changeValueText2 = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_open);
        lowValueText2 = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_close);
        highValueText2 = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_hi);
        boxLowText = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_low);
        boxVolumeText = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_vol);
        openFuturesBar2 = (FuturesNumberChartView) dataBoxLayout.findViewById(ViewIds.box_txt_open_fraction);
        changeFractionBar2 = (FuturesNumberChartView) dataBoxLayout.findViewById(ViewIds.box_txt_close_fraction);
        highFractionBar2 = (FuturesNumberChartView) dataBoxLayout.findViewById(ViewIds.box_txt_hi_fraction);
        lowFractionBar2 = (FuturesNumberChartView) dataBoxLayout.findViewById(ViewIds.box_txt_low_fraction);

        layout.findViewById(ViewIds.pnl_data_bar_hide).setOnClickListener(this);
        layout.findViewById(ViewIds.pnl_data_bar_close).setOnClickListener(this);

        /*****************************************************/
        /* 取得參數layout */
        barLayout2 = mainLayout.findViewById(ViewIds.panel_setup_bar);
        barLayout2.setOnClickListener(this);
        mainLayout.findViewById(ViewIds.btn_chart_main).setOnClickListener(this);

        Drawable icon = activity.getResources().getDrawable(DrawableRes.tech_button_arrow2);
        // The arrow icon is given explicit 10dp bounds because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws nothing when bounds are empty.
        icon.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 10), (int) DisplayUtil.dpToPx(activity, 10));
        ((Button) mainLayout.findViewById(ViewIds.btn_frequency)).setCompoundDrawables(null, null, icon, null);
        ((Button) mainLayout.findViewById(ViewIds.btn_chart_main_point)).setCompoundDrawables(null, null, icon, null);
        ((Button) mainLayout.findViewById(ViewIds.btn_chart_sub1)).setCompoundDrawables(null, null, icon, null);
        ((Button) mainLayout.findViewById(ViewIds.btn_chart_sub2)).setCompoundDrawables(null, null, icon, null);
        ((Button) mainLayout.findViewById(ViewIds.btn_chart_main)).setCompoundDrawables(null, null, icon, null);

        barLayout_t = mainLayout.findViewById(ViewIds.frequencySelectLayoutStage3);

        // barLayout and panelMiddle are only looked up in layoutMode 2 with the crosshair enabled;
        // otherwise they keep whatever value they already had.
        if (CommonInfo.layoutMode == 2 && crosshairEnabled)
            barLayout = mainLayout.findViewById(ViewIds.frequencySelectLayoutStage2);

        /* 依 layoutMode 取得週期Layout */
        if (CommonInfo.layoutMode == 3) {
            if (configBundle.getBoolean("Simple"))
                frequencyBar = (LinearLayout) simpleLayout.findViewById(ViewIds.frequencySelectStage3);
            else
                frequencyBar = (LinearLayout) mainLayout.findViewById(ViewIds.frequencySelectStage3);
        } else {
            frequencyBar = (LinearLayout) mainLayout.findViewById(ViewIds.frequencySelectStage3);
        }

        // The stored frequency index is applied before the buttons are built, so the label shown
        // on btn_frequency below matches the saved choice.
        dataRequest.applyType(SettingsStore.extras.getInt(PrefKeys.TECHNIQUE_RANGE_INDEX));
        if (frequencyBar != null) {
            frequencyBar.removeAllViews();

            LinearLayout.LayoutParams lpBtnLandscape = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lpBtnLandscape.setMargins(0, 0, (int) DisplayUtil.dpToPx(activity, 1), 0);
            // 999 acts as a start value so that the first fitted size always becomes the minimum.
            float minFontSize = 999;
            // Exactly eight frequency buttons are built. Each button's id and tag equal its index,
            // and the click handlers pass that id on as the frequency index.
            for (int i = 0; i < 8; i++) {
                Button btn = (Button) inflater.inflate(LayoutIds.radio_button_for_tech_diagram_stage3, frequencyBar, false);
                btn.setId(i);
                btn.setTag(Integer.valueOf(i));
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View btnSel) {
                        // The selection index is reset to -1 before the chosen button is marked,
                        // so no previous selection survives the frequency change.
                        setSelectedIndex(-1);
                        //點下去後顯示灰白色 (先清空再設定選取)
                        for (int i = 0; i < 8; i++)
                            ((Button) frequencyBar.getChildAt(i)).setSelected(false);
                        btnSel.setSelected(true);
                        BehaviorUtility.getInstance().recordSelection(activity, btnSel.getId());
                        //呼叫動作
                        onSelectionChanged(1, btnSel.getId());
                    }
                });
                //TextViews設定,在狭小空间以最小的字体显示在TextView上
                float fontSize = DisplayUtil.fitTextSize(btn, new FrequencyHolder(i).timeLabel, (int) (DisplayUtil.getScreenWidth(activity) / 16f), DisplayUtil.dpToPx(activity, 12), Color.WHITE);
                btn.setContentDescription(new FrequencyHolder(i).timeLabel);
                if (fontSize < minFontSize)
                    minFontSize = fontSize;
                frequencyBar.addView(btn, lpBtnLandscape);
            }
            // In portrait, every button is resized to the smallest fitted size so all labels share
            // one font size. In landscape, each button keeps its own fitted size.
            for (int i = 0; i < frequencyBar.getChildCount(); i++) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    DisplayUtil.applyTextSize((Button) frequencyBar.getChildAt(i), new FrequencyHolder(i).timeLabel, (int) (DisplayUtil.getScreenWidth(activity) / 16f), minFontSize, Color.WHITE);
                }
            }
        } else {
            // With no frequency bar present, barLayout_t is replaced by a detached View so later
            // code can use it without a null check.
            barLayout_t = new View(activity);
        }
        if (CommonInfo.layoutMode == 2 && crosshairEnabled) {
            panelMiddle = (LinearLayout) mainLayout.findViewById(ViewIds.frequencySelectStage2);
        }
        if (panelMiddle != null) {
            panelMiddle.removeAllViews();
            float fontSize;
            float minFontSize = 999;
            for (int i = 0; i < 8; i++) {
                Button btn = (Button) inflater.inflate(LayoutIds.radio_button_for_tech_diagram_stage3, panelMiddle, false);
                btn.setId(i);
                btn.setTag(Integer.valueOf(i));
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View btnSel) {
                        for (int i = 0; i < 8; i++)
                            ((Button) panelMiddle.getChildAt(i)).setSelected(false);
                        btnSel.setSelected(true);
                        setSelectedIndex(-1);
                        dataRequest.applyType(btnSel.getId());
                        BehaviorUtility.getInstance().recordSelection(activity, btnSel.getId());
                        int freqIndex = dataRequest.typeIndex;
                        SettingsStore.extras.putInt(PrefKeys.TECHNIQUE_RANGE_INDEX, dataRequest.typeIndex);
                        // 週期索引大於 7 時減 3 後存入
                        if (freqIndex > 7)
                            freqIndex -= 3;
                        saveParamByte("TechParam_Frequency_" + frequencyKey, (byte) freqIndex);
                        // Dropping chartData before the formulas and sub charts are replaced makes
                        // the next data load rebuild from scratch instead of reusing data fetched
                        // for the previous frequency.
                        chartData = null;
                        // 置換技術圖表
                        applyMainChartFormulas(chartSettings.chartMain, chartSettings.chartMainPoint);
                        // 置換副圖
                        applyChartFrequency(0, chartSettings.chartSub1);
                        applyChartFrequency(1, chartSettings.chartSub2);
                        applyChartFrequency(2, chartSettings.chartSub3);
                        refreshValueBar2();
                        // 重新下載報價

                        try {
                            pendingTask.reloadData();
                        } catch (Exception e) {
                            pendingTask = new DataRequester();
                            pendingTask.reloadData();
                            e.printStackTrace();
                        }

                        if (barLayout != null)
                            barLayout.setVisibility(View.GONE);
                    }
                });
                fontSize = DisplayUtil.fitTextSize(btn, new FrequencyHolder(i).timeLabel, (int) (DisplayUtil.getScreenWidth(activity) / 16f), DisplayUtil.dpToPx(activity, 12), Color.WHITE);
                if (fontSize < minFontSize)
                    minFontSize = fontSize;
                LinearLayout.LayoutParams lpBtnLandscape = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                lpBtnLandscape.setMargins(0, 0, (int) DisplayUtil.dpToPx(activity, 1), 0);
                panelMiddle.addView(btn, lpBtnLandscape);
            }
            for (int i = 0; i < panelMiddle.getChildCount(); i++) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    DisplayUtil.applyTextSize((Button) panelMiddle.getChildAt(i), new FrequencyHolder(i).timeLabel, (int) (DisplayUtil.getScreenWidth(activity) / 16f), minFontSize, Color.WHITE);
                }
            }
        }
        Button btnFrequency = (Button) mainLayout.findViewById(ViewIds.btn_frequency);
        btnFrequency.setOnClickListener(this);
        btnFrequency.setText(dataRequest.timeLabel);

        //將 放大縮小轉向
        LinearLayout btnZoomToFullStage2layout = (LinearLayout) mainLayout.findViewById(ViewIds.btnZoomToFullStage3Layout);
        if (btnZoomToFullStage2layout != null) {
            LinearLayout.LayoutParams lpbtnZoomToFull = new LinearLayout.LayoutParams((int) DisplayUtil.dpToPx(activity, 48), LinearLayout.LayoutParams.MATCH_PARENT);
            btnZoomToFullStage2layout.setLayoutParams(lpbtnZoomToFull);
            btnZoomToFullStage2layout.setContentDescription("zoomFullLayout");
            btnZoomToFullStage2layout.setOnClickListener(this);
        }
        Button btnZoomToFullStage2 = (Button) mainLayout.findViewById(ViewIds.btnZoomToFullStage3);
        if (btnZoomToFullStage2 != null) {
            btnZoomToFullStage2.setContentDescription("BtnZoomToFull");
            btnZoomToFullStage2.setOnClickListener(this);
        }
        // This block assumes the Stage2 zoom layout and button exist in mode 2 layouts, because
        // neither lookup is null-checked.
        if (CommonInfo.layoutMode == 2 && crosshairEnabled) {

            btnZoomToFullStage2layout = (LinearLayout) mainLayout.findViewById(ViewIds.btnZoomToFullStage2Layout);
            LinearLayout.LayoutParams lpbtnZoomToFull = new LinearLayout.LayoutParams((int) DisplayUtil.dpToPx(activity, 48), LinearLayout.LayoutParams.MATCH_PARENT);
            btnZoomToFullStage2layout.setLayoutParams(lpbtnZoomToFull);
            btnZoomToFullStage2layout.setContentDescription("zoomFullLayout");
            btnZoomToFullStage2layout.setOnClickListener(this);
            btnZoomToFullStage2 = (Button) mainLayout.findViewById(ViewIds.btnZoomToFullStage2);
            btnZoomToFullStage2.setOnClickListener(this);
        }

        /*****************************************************/
        /* 底部的数据显示选择面板 (查价 设定 放大) */
        /* 開啟查價表單 */
        mainLayout.findViewById(ViewIds.pnl_inquiry).setOnClickListener(this);
        /* 開啟型態設定 */
        mainLayout.findViewById(ViewIds.pnl_setup).setOnClickListener(this);
        /* 按下時開啟全螢幕 */
        mainLayout.findViewById(ViewIds.pnl_zoom).setOnClickListener(this);

        mainLayout.findViewById(ViewIds.pnl_zoom).setContentDescription("BtnFullToZoom");
        // The zoom panel is hidden in layoutMode 0.
        if (CommonInfo.layoutMode == 0)
            mainLayout.findViewById(ViewIds.pnl_zoom).setVisibility(View.GONE);

        View nextOri = mainLayout.findViewById(ViewIds.pnl_rotate);
        if (nextOri != null) {
            nextOri.setContentDescription("RotateBtn");
            nextOri.setOnClickListener(this);
        }
        /*****************************************************/
        mainChart = (ChartView) mainLayout.findViewById(ViewIds.chart_main);
        // In Simple mode 3, secondaryChart is only assigned here. Every later use of it is guarded
        // by the same mode check, because it stays null otherwise.
        mainChart.active = true;
        if (CommonInfo.layoutMode == 3 && configBundle.getBoolean("Simple")) {
            secondaryChart = (ChartView) simpleLayout.findViewById(ViewIds.chart_main);
            secondaryChart.active = true;
        }
        /* 設定事件處理者 */
        mainChart.setOnChartEventListener(this);
        mainChart.setOnTouchListener(touchListener);

        mainLayout.findViewById(ViewIds.img_move_left).setOnClickListener(this);
        mainLayout.findViewById(ViewIds.zoom_in).setOnClickListener(this);
        mainLayout.findViewById(ViewIds.zoom_out).setOnClickListener(this);
        mainLayout.findViewById(ViewIds.img_move_right).setOnClickListener(this);
        mainLayout.findViewById(ViewIds.btn_chart_main_point).setOnClickListener(this);

        /* 讓所有事件都跑到 touchListener 處理 */
        mainLayout.findViewById(ViewIds.pnl_space).setOnTouchListener(touchListener);
        mainLayout.findViewById(ViewIds.pnl_time).setOnTouchListener(touchListener);
        /* 初始化時間範圍顯示Drawable */
        if (CommonInfo.layoutMode == 3 && configBundle.getBoolean("Simple")) {
            timeLabelLayer = secondaryChart.getTimeScaleDrawable();
            View panel = simpleLayout.findViewById(ViewIds.pnl_time_scale);
            panel.setBackgroundDrawable(timeLabelLayer);
            timeLabelLayer.attachView(panel);
        } else {
            timeLabelLayer = mainChart.getTimeScaleDrawable();
            View panel = mainLayout.findViewById(ViewIds.pnl_time_scale);
            panel.setBackgroundDrawable(timeLabelLayer);
            timeLabelLayer.attachView(panel);
        }
        /* 設定子圖表跟其控制面版的Listener */
        for (int i = 0; i < subChartIds.length; i++) {
            subCharts[i] = (ChartView) mainLayout.findViewById(subChartIds[i]);
            if (subCharts[i] != null) {
                subCharts[i].setOnTouchListener(touchListener);
                mainLayout.findViewById(btnzoomtovalues[i]).setOnClickListener(this);
                mainLayout.findViewById(clicktodosths[i]).setOnClickListener(this);
            }
        }
        /* 放大的Panel */
        View panel = mainLayout.findViewById(ViewIds.pnl_chart_full);
        // The enlarged chart panel is optional. When it exists it starts hidden unless fullScreen
        // is set.
        if (panel != null) {
            activeChart = (ChartView) panel.findViewById(ViewIds.chart_full);
            activeChart.setOnTouchListener(touchListener);
            panel.findViewById(ViewIds.pnl_chart_full_ctrl).setOnClickListener(this);
            if (!fullScreen)
                panel.setVisibility(View.GONE);
        }

        /* 根據參數設定Panel */
        int prefWidth = chartSettings.getUnitWidth();
        // A saved unit width is applied only when it is greater than 3. Smaller values leave each
        // chart's own width in place.
        if (prefWidth > 3) {
            mainChart.setUnitWidth(prefWidth);
            if (CommonInfo.layoutMode == 3 && configBundle.getBoolean("Simple")) {
                secondaryChart.setUnitWidth(prefWidth);
            }
            for (int i = 0; i < subChartIds.length; i++) {
                if (subCharts[i] != null)
                    subCharts[i].setUnitWidth(prefWidth);
            }
        }
        refreshChartLayout(true);

        // The touch listener is initialised only after all views have been registered with it.
        touchListener.init(activity, timerTask);


        // The setting and find-price labels are set only in portrait. If chartProps is null, the
        // resulting exception reloads the messages and the labels are set only if both keys are
        // present.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            try {
                ((TextView) mainLayout.findViewById(ViewIds.pnl_setup_setting)).setText(chartProps.getProperty("SETTING"));
                ((TextView) mainLayout.findViewById(ViewIds.pnl_inquiry_findprice)).setText(chartProps.getProperty("FIND_PRICE"));
            } catch (Exception e) {
                e.printStackTrace();
                chartProps = MessageProperties.load(activity);
                if (chartProps != null && chartProps.getProperty("SETTING") != null && chartProps.getProperty("FIND_PRICE") != null) {
                    if (mainLayout.findViewById(ViewIds.pnl_setup_setting) != null) {
                        ((TextView) mainLayout.findViewById(ViewIds.pnl_setup_setting)).setText(chartProps.getProperty("SETTING"));
                    }
                    if (mainLayout.findViewById(ViewIds.pnl_inquiry_findprice) != null) {
                        ((TextView) mainLayout.findViewById(ViewIds.pnl_inquiry_findprice)).setText(chartProps.getProperty("FIND_PRICE"));
                    }
                }
            }
        }

        // These label lookups assume chartProps is non-null by this point; in landscape no reload
        // path runs before them.
        TextView time = ((TextView) layout.findViewById(ViewIds.lbl_time));
        time.setText(chartProps.getProperty("LABEL_TIME"));

        TextView open = ((TextView) layout.findViewById(ViewIds.lbl_open));
        open.setText(chartProps.getProperty("LABEL_OPEN"));

        TextView hi = ((TextView) layout.findViewById(ViewIds.lbl_hi));
        hi.setText(chartProps.getProperty("LABEL_HI"));

        TextView low = ((TextView) layout.findViewById(ViewIds.lbl_low));
        low.setText(chartProps.getProperty("LABEL_LOW"));

        TextView close = ((TextView) layout.findViewById(ViewIds.lbl_close));
        close.setText(chartProps.getProperty("LABEL_CLOSE"));

        TextView vol = ((TextView) layout.findViewById(ViewIds.lbl_vol));
        vol.setText(chartProps.getProperty("LABEL_VOLUME"));

        return bottomBar;
    }

    //設定主圖與疊加指標, 並更新上方按鈕文字
    private void applyMainChartFormulas(byte formulaMain, byte formulaMainPoint) {
        // The main and overlay shapes are rebuilt from formula codes each time. They are stored in
        // static fields, so every instance of this fragment shares the most recent pair.
        TechSettings.TechFormula fc = chartSettings.findFormula(formulaMain);
        TechSettings.TechFormula fc2 = chartSettings.findFormula(formulaMainPoint);

        createChartACandlestick = ShapeFactory.createShape(fc.code);
        createChartBCandlestick = ShapeFactory.createShape(fc2.code);

        // Precision and saved parameters are applied only when the overlay shape exists. When
        // createChartBCandlestick is null, the main shape keeps its default precision, and the
        // getName call further down would fail on the null overlay.
        if (createChartBCandlestick != null) {
            createChartBCandlestick.setPrecision(precision);
            createChartACandlestick.setPrecision(precision);
            Param param = createChartBCandlestick.getParam();
            // Saved overlay parameters are keyed by period type plus frequencyKey, so each period
            // and frequency pair keeps its own settings. The parameter is applied only when
            // loadChart reports success.
            if (param != null && chartSettings.loadChart(param.getKey(), String.valueOf(dataRequest.periodType) + "_" + frequencyKey, param))
                createChartBCandlestick.setParam(param);
        }

        ArrayList<ChartLayer> layers = new ArrayList<ChartLayer>();
        // Which layout modes add the volume layer and make the main shape pageable depends on
        // layoutMode and the Simple, Medium and composite flags. Only the mode 2 saved-mode
        // composite case and the mode 3 Simple case add VolumeStickIndicator.
        if (CommonInfo.layoutMode == 2) {
            if (getSavedMode() == 2 && isComposite) {
                layers.add(new VolumeStickIndicator());
                createChartACandlestick.setPageable(Boolean.TRUE);
            } else if (isComposite) {
                createChartACandlestick.setPageable(Boolean.TRUE);
            }
        } else if (CommonInfo.layoutMode == 3) {
            if (configBundle.getBoolean("Simple")) {
                layers.add(new VolumeStickIndicator());
                createChartACandlestick.setPageable(Boolean.TRUE);
            } else if (configBundle.getBoolean("Medium")) {
                createChartACandlestick.setPageable(Boolean.TRUE);
            }
        } else if (CommonInfo.layoutMode == 1) {
            if (isComposite)
                createChartACandlestick.setPageable(Boolean.TRUE);
        } else {
            if (isComposite)
                createChartACandlestick.setPageable(Boolean.TRUE);
        }

        // Layer order is volume first when present, then the main shape, then the overlay, so
        // later layers are added on top of earlier ones. The overlay may be null here.
        layers.add(createChartACandlestick);
        layers.add(createChartBCandlestick);
        mainChart.setLayers(layers);
        mainChart.resetLayout();
        mainChart.invalidate();

        // In Simple mode 3 the secondary chart shares the same layer list instance as mainChart,
        // so both charts display the same shape objects.
        if (CommonInfo.layoutMode == 3 && configBundle.getBoolean("Simple")) {
            secondaryChart.setLayers(layers);
            secondaryChart.resetLayout();
            secondaryChart.invalidate();
        }

        ((Button) mainLayout.findViewById(ViewIds.btn_chart_main)).setText(createChartACandlestick.getName());
        // The main formula button is shown only in layoutMode 0; in every other mode its text is
        // still set but the button stays hidden.
        if (CommonInfo.layoutMode != 0) {
            ((Button) mainLayout.findViewById(ViewIds.btn_chart_main)).setVisibility(View.GONE);
        } else {
            ((Button) mainLayout.findViewById(ViewIds.btn_chart_main)).setVisibility(View.VISIBLE);
        }

        ((Button) mainLayout.findViewById(ViewIds.btn_chart_main_point)).setText(createChartBCandlestick.getName());

        // Frequency selection is refreshed and the view parameters are saved only after both
        // charts have their new layers.
        updateFrequencySelection();
        chartSettings.saveViewParams();

    }

}
