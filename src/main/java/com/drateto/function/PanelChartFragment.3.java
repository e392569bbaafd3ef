package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.Titled;
import com.drateto.variable.utility.PriceFormatUtils;
import app.chart.data.StockChartData;
import widget.ByteDecoder;
import ui.adapter.ItemListener;
import app.events.StockObserver;
import app.dialog.PriceTextRenderer;
import app.chart.setting.TechSettings;

public class PanelChartFragment extends BaseChartFragment implements StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListener, Titled {

    //	INIT PROP
    private STKItem currentItem;
    private boolean crosshairEnabled = false;

    //	INIT VIEW
    private LinearLayout contentLayout;
    private LinearLayout pnlSubLayout = null;
    private LinearLayout frequencyBar;
    private View chartArea, chartContainer2;

    private TechSettings chartSettings;

    private int currentPeriod = 0;
    private String frequencyKey;

	//	CHART PROP
    private int[] chartPeriods = {2, 0, 0};
    private boolean[] subChartVisible = {false, false, false};//子圖0~2參數
    private ChartView[] subCharts = {null, null, null};

    private boolean[] loadedSeries = {
        false, false, false
    };

    private StockChartData chartData = null;

    private boolean destroyed = false;

    //	BUIL M/S
    private RelativeLayout mainLayout = null;

    // LABEL M
    //主要資訊欄位
    private FuturesNumberChartView chartMain = null;
    private FuturesNumberChartView chartSub1 = null;
    private FuturesNumberChartView chartSub2 = null;
    private FuturesNumberChartView chartSub3 = null;

    private FuturesNumberChartView chartFull1 = null;
    private FuturesNumberChartView chartFull2 = null;
    private FuturesNumberChartView chartFull3 = null;
    private FuturesNumberChartView chartFull4 = null;

    //DATA-Layout1
    private TextView m_txtDate;
    private TextView m_txtChg;
    private TextView m_txtHi;
    private TextView m_txtLow;
    private TextView m_txtClose;
    private TextView m_txtVolume;

    //DATA-Layout2
    private TextView m_txtDate1;
    private TextView m_txtChg1;
    private TextView m_txtHi1;
    private TextView m_txtLow1;
    private TextView m_txtClose1;
    private TextView m_txtVolume1;


    //	CHART M
    private ChartView mainChart = null;		//指定ChartView
    private int chartType = -1;


    // Flag

    private boolean buyEnabled = false;

    //	UPDATE STATUS

    private void updatePanelData2() {
        // Once the fragment is marked destroyed, the views may be gone, so nothing is touched
        // after that point.
        if (destroyed) {
            return;
        }
        try {
            // Periods 0 and 1 show the chart and hide the data panel. The second chart container
            // stays hidden while the crosshair is on.
            if (currentPeriod == 0 || currentPeriod == 1) {
                chartArea.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                if (chartContainer2 != null && !crosshairEnabled) {
                    chartContainer2.setVisibility(View.VISIBLE);
                }
            } else {
                if (chartContainer2 != null) {
                    chartContainer2.setVisibility(View.GONE);
                }
                if (!crosshairEnabled) {
                    chartArea.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
                int currentIndex = 0;
                if (currentPeriod == 2) {
                    // Period 2 shows the last bar (endIndex - 1). Period 3 shows the bar picked on
                    // the main chart.
                    currentIndex = chartData.getEndIndex() - 1;
                    contentLayout.findViewById(ViewIds.pnl_data_bar_hide).setVisibility(View.VISIBLE);
                    contentLayout.findViewById(ViewIds.pnl_data_bar_close).setVisibility(View.GONE);
                } else if (currentPeriod == 3) {
                    currentIndex = mainChart.getSelect();
                    contentLayout.findViewById(ViewIds.pnl_data_bar_hide).setVisibility(View.GONE);
                    contentLayout.findViewById(ViewIds.pnl_data_bar_close).setVisibility(View.VISIBLE);
                }
                // The reference value is the high of the previous bar, and the index is clamped at
                // 0. For example, index 5 compares against the high of bar 4, and index 0 against
                // bar 0 itself. Index 0 is coloured yellow below anyway, so that self-comparison
                // is never used for colour.
                double refValue = chartData.getHigh(currentIndex - 1 <= -1 ? 0 : currentIndex - 1);
                m_txtDate.setTextColor(Color.YELLOW);
                m_txtDate.setText(chartData.getDateText(currentIndex));
                m_txtDate1.setTextColor(Color.YELLOW);
                m_txtDate1.setText(chartData.getDateText(currentIndex));
                m_txtDate1.invalidate();
                // The first bar has no previous bar to compare with, so every open field gets a
                // fixed yellow.
                if (currentIndex == 0) {
                    m_txtChg.setTextColor(Color.YELLOW);
                    chartMain.setTextColor(Color.YELLOW);
                    m_txtChg1.setTextColor(Color.YELLOW);
                    chartFull1.setTextColor(Color.YELLOW);
                } else {
                    m_txtChg.setTextColor(pickTrendColor(refValue, chartData.getOpen(currentIndex)));
                    chartMain.setTextColor(pickTrendColor(refValue, chartData.getOpen(currentIndex)));
                    m_txtChg1.setTextColor(pickTrendColor(refValue, chartData.getOpen(currentIndex)));
                    chartFull1.setTextColor(pickTrendColor(refValue, chartData.getOpen(currentIndex)));
                }
                // The buy flag decides which of each pair is visible: the formatted
                // FuturesNumberChartView or the plain TextView. Exactly one of the pair is shown.
                if (buyEnabled) {
                    m_txtChg.setVisibility(View.GONE);
                    chartMain.setVisibility(View.VISIBLE);
                    chartMain.setText(PriceTextRenderer.formatPrice(chartData.getOpen(currentIndex), currentItem, null));
                } else {
                    chartMain.setVisibility(View.GONE);
                    m_txtChg.setVisibility(View.VISIBLE);
                    m_txtChg.setText(chartData.getOpenText(currentIndex));
                }

                if (buyEnabled) {
                    m_txtChg1.setVisibility(View.GONE);
                    chartFull1.setVisibility(View.VISIBLE);
                    // The number view takes the height of the date text in the second layout so
                    // both rows line up. getHeight() is 0 until that view has been laid out.
                    chartFull1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, m_txtDate1.getHeight()));
                    chartFull1.setText(PriceTextRenderer.formatPrice(chartData.getOpen(currentIndex), currentItem, null));
                } else {
                    chartFull1.setVisibility(View.GONE);
                    m_txtChg1.setVisibility(View.VISIBLE);
                    m_txtChg1.setText(chartData.getOpenText(currentIndex));
                }
                if (currentIndex == 0) {
                    m_txtHi.setTextColor(Color.YELLOW);
                    chartSub3.setTextColor(Color.YELLOW);
                    m_txtHi1.setTextColor(Color.YELLOW);
                    chartFull4.setTextColor(Color.YELLOW);
                } else {
                    m_txtHi.setTextColor(pickTrendColor(refValue, chartData.getHigh(currentIndex)));
                    chartSub3.setTextColor(pickTrendColor(refValue, chartData.getHigh(currentIndex)));
                    m_txtHi1.setTextColor(pickTrendColor(refValue, chartData.getHigh(currentIndex)));
                    chartFull4.setTextColor(pickTrendColor(refValue, chartData.getHigh(currentIndex)));
                }
                if (buyEnabled) {
                    m_txtHi.setVisibility(View.GONE);
                    chartSub3.setVisibility(View.VISIBLE);
                    chartSub3.setText(PriceTextRenderer.formatPrice(chartData.getHigh(currentIndex), currentItem, null));
                } else {
                    chartSub3.setVisibility(View.GONE);
                    m_txtHi.setVisibility(View.VISIBLE);
                    m_txtHi.setText(chartData.getHighText(currentIndex));
                }
                if (buyEnabled) {
                    m_txtHi1.setVisibility(View.GONE);
                    chartFull4.setVisibility(View.VISIBLE);
                    chartFull4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, m_txtDate1.getHeight()));
                    chartFull4.setText(PriceTextRenderer.formatPrice(chartData.getHigh(currentIndex), currentItem, null));
                } else {
                    chartFull4.setVisibility(View.GONE);
                    m_txtHi1.setVisibility(View.VISIBLE);
                    m_txtHi1.setText(chartData.getHighText(currentIndex));
                }
                if (currentIndex == 0) {
                    m_txtLow.setTextColor(Color.YELLOW);
                    chartSub1.setTextColor(Color.YELLOW);
                    m_txtLow1.setTextColor(Color.YELLOW);
                    chartFull2.setTextColor(Color.YELLOW);
                } else {
                    m_txtLow.setTextColor(pickTrendColor(refValue, chartData.getLow(currentIndex)));
                    chartSub1.setTextColor(pickTrendColor(refValue, chartData.getLow(currentIndex)));
                    m_txtLow1.setTextColor(pickTrendColor(refValue, chartData.getLow(currentIndex)));

                    chartFull2.setTextColor(pickTrendColor(refValue, chartData.getLow(currentIndex)));

                }


                if (buyEnabled) {
                    m_txtLow.setVisibility(View.GONE);
                    chartSub1.setVisibility(View.VISIBLE);
                    chartSub1.setText(PriceTextRenderer.formatPrice(chartData.getLow(currentIndex), currentItem, null));
                } else {
                    chartSub1.setVisibility(View.GONE);
                    m_txtLow.setVisibility(View.VISIBLE);
                    m_txtLow.setText(chartData.getLowText(currentIndex));
                }
                if (buyEnabled) {
                    m_txtLow1.setVisibility(View.GONE);
                    chartFull2.setVisibility(View.VISIBLE);
                    chartFull2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, m_txtDate1.getHeight()));
                    chartFull2.setText(PriceTextRenderer.formatPrice(chartData.getLow(currentIndex), currentItem, null));
                } else {
                    chartFull2.setVisibility(View.GONE);
                    m_txtLow1.setVisibility(View.VISIBLE);
                    m_txtLow1.setText(chartData.getLowText(currentIndex));
                }
                if (currentIndex == 0) {
                    m_txtClose.setTextColor(Color.YELLOW);
                    chartSub2.setTextColor(Color.YELLOW);
                    m_txtClose1.setTextColor(Color.YELLOW);
                    chartFull3.setTextColor(Color.YELLOW);
                } else {
                    m_txtClose.setTextColor(pickTrendColor(refValue, chartData.getClose(currentIndex)));
                    chartSub2.setTextColor(pickTrendColor(refValue, chartData.getClose(currentIndex)));
                    m_txtClose1.setTextColor(pickTrendColor(refValue, chartData.getClose(currentIndex)));
                    chartFull3.setTextColor(pickTrendColor(refValue, chartData.getClose(currentIndex)));
                }
                if (buyEnabled) {
                    m_txtClose.setVisibility(View.GONE);
                    chartSub2.setVisibility(View.VISIBLE);
                    chartSub2.setText(PriceTextRenderer.formatPrice(chartData.getClose(currentIndex), currentItem, null));
                } else {
                    chartSub2.setVisibility(View.GONE);
                    m_txtClose.setVisibility(View.VISIBLE);
                    m_txtClose.setText(chartData.getCloseText(currentIndex));
                }

                if (buyEnabled) {
                    m_txtClose1.setVisibility(View.GONE);
                    chartFull3.setVisibility(View.VISIBLE);
                    chartFull3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, m_txtDate1.getHeight()));
                    chartFull3.setText(PriceTextRenderer.formatPrice(chartData.getClose(currentIndex), currentItem, null));
                } else {
                    chartFull3.setVisibility(View.GONE);
                    m_txtClose1.setVisibility(View.VISIBLE);
                    m_txtClose1.setText(chartData.getCloseText(currentIndex));
                }
                m_txtVolume.setTextColor(Color.YELLOW);
                m_txtVolume1.setTextColor(Color.YELLOW);

                // The volume is passed to the formatter as a plain decimal string, together with
                // the item's market type.
                String volume = Long.toString(chartData.getVolume(currentIndex));
                String decVol = ByteDecoder.formatVolume(activity, currentItem.marketType, volume);
                m_txtVolume.setText(decVol);
                m_txtVolume1.setText(decVol);
            }
        } catch (Exception e) {
            e.printStackTrace();
            buildStackTrace(e);
            mainFrame.reportError(this, "updatePanelData()");
        }
    }

    /**
     * Returns the largest count of decimal places among the item's price fields after market
     * formatting. It returns 0 when there is no item or no usable price.
     */
    private int getPriceDecimals() {
        if (currentItem == null)
            return 0;

        String[] prices = new String[]{
                currentItem.open,
                currentItem.hi,
                currentItem.low,
                currentItem.deal,
                currentItem.upPrice,
                currentItem.downPrice,
                currentItem.yClose,

        };

        int decimals = 0;
        for (String value : prices) {
            // Null and empty prices are skipped so they cannot reduce or break the count.
            if (value == null || value.length() <= 0)
                continue;

            String foramtedPrice = PriceFormatUtils.formatByMarket(currentItem.marketType, value);

            int index = foramtedPrice.indexOf(".");
            if (index > -1) {
                // Decimals are the characters after the dot. For "12.35" the dot is at index 2 and
                // the length is 5, so 5 - 2 - 1 = 2. The maximum over all fields wins.
                decimals = Math.max(decimals, foramtedPrice.length() - index - 1);
            }
        }

        return decimals;
    }

    // Moves the chart at the given index to the given state (1 to 3) and adjusts the other charts to match.
    private void updateChartState(int index, int state) {
        int i = 0;
        // State 3 gives index the value 3 and sets every other non-zero entry to 1. For example,
        // {2,2,0} with index 1 becomes {1,3,0}.
        if (state == 3) {
            for (; i < 3; i++) {
                if (chartPeriods[i] != 0) {
                    if (index == i) {
                        chartPeriods[i] = 3;
                    } else {
                        chartPeriods[i] = 1;
                    }
                }
            }
        } else if (state == 2) {
            // If the target is not already 3, it becomes 2, and only the first entry found at 3 is
            // lowered to 2.
            if (chartPeriods[index] != 3) {
                chartPeriods[index] = 2;
                for (; i < 3; i++) {
                    if (chartPeriods[i] == 3) {
                        chartPeriods[i] = 2;
                        break;
                    }
                }
            } else {
                // If the target was 3, every non-zero entry becomes 2. For example, {1,3,0}
                // becomes {2,2,0}.
                for (; i < 3; i++) {
                    if (chartPeriods[i] != 0) {
                        chartPeriods[i] = 2;
                    }
                }
            }
        } else if (state == 1) {
            // After setting the target to 1, exactly one remaining entry at 2 is promoted to 3.
            // For example, {2,2,0} with index 0 becomes {1,2,0} and then {1,3,0}.
            chartPeriods[index] = 1;
            int count = 0;
            for (int j = 0; j < 3; j++) {
                if (chartPeriods[j] == 2) {
                    count++;
                }
            }
            if (count == 1) {
                for (; i < 3; i++) {
                    if (chartPeriods[i] == 2) {
                        chartPeriods[i] = 3;
                        break;
                    }
                }
            }
        }
        // The sub-chart buttons are refreshed after every state change, including calls that
        // changed nothing.
        updateSubChartButtons();
    }

	//	UPDATE LAYOUT
    private void updateChartLayout() {
        try {
            // The main chart selection is applied first, before either layout branch returns
            // early.
            applyChartSelection(chartSettings.chartMain, chartSettings.chartMainPoint);
            //子圖狀態
            if (!crosshairEnabled) {
                //設定應顯示的圖
                subChartVisible = new boolean[]{true, true, true};
                chartSettings.loadViewParams();
                //圖高
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    resizeChartLayout(chartSettings.getHeightDnH());
                } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    resizeChartLayout(chartSettings.getHeightDnV());
                }
                chartArea.setVisibility(View.GONE);
                chartContainer2.setVisibility(View.VISIBLE);
                return;
            } else {
                chartArea.setVisibility(View.VISIBLE);
                chartContainer2.setVisibility(View.GONE);
                //設定應顯示的圖
                mainLayout.findViewById(ViewIds.btn_chart_main_point).setVisibility(View.GONE);
                mainLayout.findViewById(ViewIds.btn_chart_sub1).setVisibility(View.GONE);
                mainLayout.findViewById(ViewIds.pnl_chart_full).setVisibility(View.GONE);
                mainLayout.findViewById(ViewIds.btn_chart_sub1_zoom).setVisibility(View.GONE);
                mainLayout.findViewById(ViewIds.btn_split).setVisibility(View.GONE);
            }
            // Chart type 2 shows only the upper chart panel, which fills the space with weight 1,
            // and hides the lower panel, the value bar, the top info bar and all three sub-charts.
            if (chartType == 2) {

                // The frequency defaults to 5 when nothing is saved under this key. Buttons are
                // looked up by an Integer tag equal to that byte.
                byte freq = loadByteSetting("TechParam_Frequency_" + frequencyKey, (byte) 5);

                if (mainLayout.findViewById(ViewIds.frequencySelect) != null) {
                    // If no button carries the saved tag, this throws a NullPointerException. The
                    // catch at the end swallows it and leaves the layout partly updated.
                    setFrequencyText(((Button) frequencyBar.findViewWithTag((int) freq)).getText().toString());
                }

                pnlSubLayout.setVisibility(View.VISIBLE);

                mainLayout.findViewById(ViewIds.pnl_chart_dn).setVisibility(View.GONE);
                mainLayout.findViewById(ViewIds.pnl_chart_main_value_layout).setVisibility(View.GONE);
                mainLayout.findViewById(ViewIds.pnlTopInfoBar).setVisibility(View.GONE);

                // subCharts 0 to 2 are not null-checked in this branch, so all three must exist
                // before chart type 2 is laid out.
                subCharts[0].setVisibility(View.GONE);
                mainLayout.findViewById(ViewIds.pnl_chart_sub1).setVisibility(View.GONE);

                subCharts[1].setVisibility(View.GONE);
                mainLayout.findViewById(ViewIds.pnl_chart_sub2).setVisibility(View.GONE);

                subCharts[2].setVisibility(View.GONE);
                mainLayout.findViewById(ViewIds.pnl_chart_sub3).setVisibility(View.GONE);

                LinearLayout.LayoutParams LayoutUp = (LinearLayout.LayoutParams) mainLayout.findViewById(ViewIds.pnl_chart_up).getLayoutParams();

                LinearLayout.LayoutParams mainUpLayoutP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                mainUpLayoutP.weight = 1;

                mainLayout.findViewById(ViewIds.pnl_chart_up).setLayoutParams(mainUpLayoutP);

                mainLayout.requestLayout();
                return;
            } else {
                // Other chart types clear the frequency label and split the space between the
                // upper and lower panels.
                setFrequencyText("");

                //TARGET SDK >= API26 (ANDROID8)
                PackageManager packageManager = activity.getPackageManager();
                // If the package lookup fails, targetSdk stays 0 and the older 1:2 split is used.
                int targetSdk = 0;
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
                    if (applicationInfo != null) {
                        targetSdk = applicationInfo.targetSdkVersion;
                    }
                } catch (Exception e) {
                }

                mainLayout.findViewById(ViewIds.pnl_chart_dn).setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams mainUpLayoutP = (LinearLayout.LayoutParams) mainLayout.findViewById(ViewIds.pnl_chart_up).getLayoutParams();
                LinearLayout.LayoutParams mainUpLayoutP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                // The upper to lower weights are 2:1 when the app targets API 26 or later and the
                // device runs API 24 or later, and 1:2 otherwise. The same condition is checked
                // again at line 443, so the two weights always stay paired.
                if (targetSdk >= 26 && DeviceConfig.sdkVersion >= 24) {
                    mainUpLayoutP2.weight = 2;
                } else {
                    mainUpLayoutP2.weight = 1;
                }

                mainLayout.findViewById(ViewIds.pnl_chart_up).setLayoutParams(mainUpLayoutP2);

                LinearLayout.LayoutParams mainDnLayoutP = (LinearLayout.LayoutParams) mainLayout.findViewById(ViewIds.pnl_chart_dn).getLayoutParams();
                LinearLayout.LayoutParams mainDnLayoutP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                if (targetSdk >= 26 && DeviceConfig.sdkVersion >= 24) {
                    mainDnLayoutP2.weight = 1;
                } else {
                    mainDnLayoutP2.weight = 2;
                }

                mainLayout.findViewById(ViewIds.pnl_chart_dn).setLayoutParams(mainDnLayoutP2);

                mainLayout.findViewById(ViewIds.pnlTopInfoBar).setVisibility(View.VISIBLE);
                mainLayout.findViewById(ViewIds.pnl_chart_up).invalidate();
                mainLayout.findViewById(ViewIds.pnl_chart_dn).invalidate();

                mainLayout.findViewById(ViewIds.pnl_chart_main_value_layout).setVisibility(View.VISIBLE);
                pnlSubLayout.setVisibility(View.VISIBLE);

                // Only the first sub-chart and its frame are shown in this layout. The second is
                // always hidden.
                subCharts[0].setVisibility(View.VISIBLE);//sub 1
                mainLayout.findViewById(ViewIds.pnl_chart_sub1).setVisibility(View.VISIBLE);//框


                subCharts[1].setVisibility(View.GONE);
                mainLayout.findViewById(ViewIds.pnl_chart_sub2).setVisibility(View.GONE);

                // subCharts[2] may be null here, unlike the first two, so it is hidden only when
                // present.
                if (subCharts[2] != null) {
                    subCharts[2].setVisibility(View.GONE);
                    mainLayout.findViewById(ViewIds.pnl_chart_sub3).setVisibility(View.GONE);
                }

                mainLayout.requestLayout();
            }
        } catch (NullPointerException e) {

        }
    }

}
