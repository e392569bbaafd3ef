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
import ui.adapter.ItemListener;
import app.chart.data.StockChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PriceFormatUtils;
import formatting.ByteDecoder;
import java.util.Properties;
import observer.StockObserver;
import app.dialog.PriceTextRenderer;
import app.chart.setting.TechSettings;

public class StockChartPage extends BaseChartFragment implements StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListener {

	private UiHandler uiHandler;

	private int chartMode = 0;

	private boolean fullScreen = false;

	private RelativeLayout rootLayout = null;

	private TextView dateText, changeLabel, openLabel, closeLabel, highLabel, lowLabel;
	private FuturesNumberChartView firstValueChart = null;
	private FuturesNumberChartView futuresChart2 = null;
	private FuturesNumberChartView fourthValueChart = null;
	private FuturesNumberChartView futuresChart4 = null;
	private View mainView;
	private View chartRootView;

	private String pageKey;

	private ChartView mainChart = null;

	private LinearLayout subChartsLayout, bottomLayout;
	private int[] subChartTypes = new int[] { 2, 0, 0 };
	private boolean[] menuVisibility = new boolean[] { false, false, false };
	private ChartView[] subCharts = new ChartView[] { null, null, null };

	private STKItem stockItem;

	private Properties labelProperties;

	private StockChartData chartData = null;

	private int layoutMode = -1;

	private boolean autoRefresh = true;

	private boolean canBuy = false;

	private TechSettings chartSettings;

	private LinearLayout activeLayout = null;

	/**
	 * Modes 0 and 1 show the chart and hide the data bar; modes 2 and 3 hide the main view and
	 * fill the data bar with one bar's values. In full screen the chart stays visible and the data
	 * bar is not shown.
	 */
	private void updateDataBar() {
		if ((chartMode == 0) || (chartMode == 1)) {
			chartRootView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			if ((mainView != null) && !fullScreen) {
				mainView.setVisibility(View.VISIBLE);
			}
		} else {
			if (mainView != null) {
				mainView.setVisibility(View.GONE);
			}
			if (!fullScreen) {
				chartRootView.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
			}

			// mode 2 shows the last bar, mode 3 the bar under the cross-hair
			int index = 0;
			if (chartMode == 2) {
				// The last loaded bar sits one before getEndIndex, so getEndIndex() must be at
				// least 1 or index becomes negative.
				index = chartData.getEndIndex() - 1;
				bottomLayout.findViewById(R.id.pnl_data_bar_hide).setVisibility(View.VISIBLE);
				bottomLayout.findViewById(R.id.pnl_data_bar_close).setVisibility(View.GONE);
			} else if (chartMode == 3) {
				// In mode 3 the bar comes from the main chart's current selection, so mainChart
				// must already be built.
				index = mainChart.getSelect();
				bottomLayout.findViewById(R.id.pnl_data_bar_hide).setVisibility(View.GONE);
				bottomLayout.findViewById(R.id.pnl_data_bar_close).setVisibility(View.VISIBLE);
			}

			// Clamps the previous-bar index at 0, so for index 0 or 1 both read bar 0; e.g. index
			// 5 compares against bar 4.
			int selectIndex = index - 1 > -1 ? index - 1 : 0;
			// The reference value for every colour below is getHigh of the previous bar, not a
			// close field; each of the four values is coloured against it.
			double yClose = chartData.getHigh(selectIndex);

			dateText.setTextColor(Color.YELLOW);
			dateText.setText(chartData.getDateText(index));

			// The first bar has no previous bar to compare with, so all four value fields fall
			// back to plain yellow.
			if (index == 0) {
				changeLabel.setTextColor(Color.YELLOW);
				firstValueChart.setTextColor(Color.YELLOW);
			} else {
				changeLabel.setTextColor(compareColor(yClose, chartData.getOpen(index)));
				firstValueChart.setTextColor(compareColor(yClose, chartData.getOpen(index)));
			}
			// When canBuy is set, the number-chart view shows the price formatted with stockItem
			// and the plain label is hidden; otherwise the label shows the text from chartData.
			// Exactly one of each pair is visible afterwards.
			if (canBuy) {
				changeLabel.setVisibility(View.GONE);
				firstValueChart.setVisibility(View.VISIBLE);
				firstValueChart.setText(PriceTextRenderer.formatPrice(chartData.getOpen(index), stockItem, null));
			} else {
				firstValueChart.setVisibility(View.GONE);
				changeLabel.setVisibility(View.VISIBLE);
				changeLabel.setText(chartData.getOpenText(index));
			}

			if (index == 0) {
				closeLabel.setTextColor(Color.YELLOW);
				futuresChart4.setTextColor(Color.YELLOW);
			} else {
				closeLabel.setTextColor(compareColor(yClose, chartData.getHigh(index)));
				futuresChart4.setTextColor(compareColor(yClose, chartData.getHigh(index)));
			}
			if (canBuy) {
				closeLabel.setVisibility(View.GONE);
				futuresChart4.setVisibility(View.VISIBLE);
				futuresChart4.setText(PriceTextRenderer.formatPrice(chartData.getHigh(index), stockItem, null));
			} else {
				futuresChart4.setVisibility(View.GONE);
				closeLabel.setVisibility(View.VISIBLE);
				closeLabel.setText(chartData.getHighText(index));
			}
			if (index == 0) {
				highLabel.setTextColor(Color.YELLOW);
				futuresChart2.setTextColor(Color.YELLOW);
			} else {
				highLabel.setTextColor(compareColor(yClose, chartData.getLow(index)));
				futuresChart2.setTextColor(compareColor(yClose, chartData.getLow(index)));
			}
			if (canBuy) {
				highLabel.setVisibility(View.GONE);
				futuresChart2.setVisibility(View.VISIBLE);
				futuresChart2.setText(PriceTextRenderer.formatPrice(chartData.getLow(index), stockItem, null));
			} else {
				futuresChart2.setVisibility(View.GONE);
				highLabel.setVisibility(View.VISIBLE);
				highLabel.setText(chartData.getLowText(index));
			}

			if (index == 0) {
				lowLabel.setTextColor(Color.YELLOW);
				fourthValueChart.setTextColor(Color.YELLOW);
			} else {
				lowLabel.setTextColor(compareColor(yClose, chartData.getClose(index)));
				fourthValueChart.setTextColor(compareColor(yClose, chartData.getClose(index)));
			}

			if (canBuy) {
				lowLabel.setVisibility(View.GONE);
				fourthValueChart.setVisibility(View.VISIBLE);
				fourthValueChart.setText(PriceTextRenderer.formatPrice(chartData.getClose(index), stockItem, null));
			} else {
				fourthValueChart.setVisibility(View.GONE);
				lowLabel.setVisibility(View.VISIBLE);
				lowLabel.setText(chartData.getCloseText(index));
			}

			openLabel.setTextColor(Color.YELLOW);
			// Volume is turned to text first and then formatted for the stock's market type before
			// display.
			String total = Long.toString(chartData.getVolume(index));
			total = ByteDecoder.formatVolume(activity, stockItem.marketType, total);
			openLabel.setText(total);
		}
	}

	/**
	 * Returns the largest number of decimal places among the stock's price fields once formatted
	 * for its market, e.g. "12.5" and "3.125" give 3. Null or empty fields are skipped, and a null
	 * stockItem gives 0.
	 */
	private int getDecimalDigits() {
		if (stockItem == null) {
			return 0;
		}
		String prices[] = new String[] { stockItem.open, stockItem.hi, stockItem.low, stockItem.deal, stockItem.upPrice, stockItem.downPrice, stockItem.yClose };
		int decimalDigits = 0;
		for (String price: prices) {
			if (price != null && price.length() > 0) {
				price = PriceFormatUtils.formatByMarket(stockItem.marketType, price);
				int pt = price.indexOf(".");
				if (pt > -1) {
					decimalDigits =  Math.max(decimalDigits, price.length() - pt - 1);
				}
			}
		}
		return decimalDigits;
	}

	/**
	 * Sub-chart type 0 marks an unused slot and is never changed here. Menu 3 sets slot k to 3 and
	 * every other used slot to 1.
	 */
	private void cycleSubChartType(int k, int menuId) {
		if (menuId == 3) {
			for (int i = 0; i < 3; i++) {
				if (subChartTypes[i] != 0) {
					if (k == i) {
						subChartTypes[i] = 3;
					} else {
						subChartTypes[i] = 1;
					}
				}
			}
		} else if (menuId == 2) {
			// Menu 2 sets slot k to 2 and turns the first slot found with 3 back to 2; if slot k
			// already held 3, every used slot becomes 2.
			if (subChartTypes[k] != 3) {
				subChartTypes[k] = 2;
				for (int i = 0; i < 3; i++) {
					if (subChartTypes[i] == 3) {
						subChartTypes[i] = 2;
						break;
					}
				}
			} else {
				for (int i = 0; i < 3; i++) {
					if (subChartTypes[i] != 0) {
						subChartTypes[i] = 2;
					}
				}
			}
		} else if (menuId == 1) {
			// Menu 1 sets slot k to 1; if exactly one slot is left at 2, that slot is raised to 3.
			subChartTypes[k] = 1;

			int count = 0;
			for (int i = 0; i < 3; i++) {
				if (subChartTypes[i] == 2) {
					count++;
				}
			}
			if (count == 1) {
				for (int i = 0; i < 3; i++) {
					if (subChartTypes[i] == 2) {
						subChartTypes[i] = 3;
						break;
					}
				}
			}
		}
		// Buttons are refreshed after every call, even when menuId matches no branch.
		updateSubChartButtons();
	}

	/********************************** ui ********************************************************/

	private void applyChartLayout() {
		try {
			updateSeries(chartSettings.chartMain, chartSettings.chartMainPoint);
			if (fullScreen) {
				chartRootView.setVisibility(View.VISIBLE);
				mainView.setVisibility(View.GONE);

				rootLayout.findViewById(R.id.btn_chart_main_point).setVisibility(View.GONE);
				rootLayout.findViewById(R.id.btn_chart_sub1).setVisibility(View.GONE);
				rootLayout.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.GONE);
				rootLayout.findViewById(R.id.btn_split).setVisibility(View.GONE);

				// Layout mode 2 shows only the upper chart: the lower panel and all sub-charts are
				// hidden, and the upper panel takes all the weight before returning early.
				if (layoutMode == 2) {
					// Reads the stored frequency for this page key, falling back to 6 when nothing
					// is stored.
					byte freq = readFirstByte("TechParam_Frequency_" + pageKey, (byte) 6);
					if (rootLayout.findViewById(R.id.frequencySelect) != null) {
						Button frequencyBtn = ((Button) subChartsLayout.findViewWithTag((int) freq));
					}
					activeLayout.setVisibility(View.VISIBLE);
					rootLayout.findViewById(R.id.pnl_chart_dn).setVisibility(View.GONE);
					rootLayout.findViewById(R.id.pnl_chart_main_value_layout).setVisibility(View.GONE);
					if (rootLayout.findViewById(R.id.pnlTopInfoBar) != null) {
						rootLayout.findViewById(R.id.pnlTopInfoBar).setVisibility(View.VISIBLE);
					}
					subCharts[0].setVisibility(View.GONE);
					rootLayout.findViewById(R.id.pnl_chart_sub1).setVisibility(View.GONE);
					subCharts[1].setVisibility(View.GONE);
					rootLayout.findViewById(R.id.pnl_chart_sub2).setVisibility(View.GONE);
					if (subCharts[2] != null) {
						subCharts[2].setVisibility(View.GONE);
						rootLayout.findViewById(R.id.pnl_chart_sub3).setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams mainParam = (LinearLayout.LayoutParams) rootLayout.findViewById(R.id.pnl_chart_up).getLayoutParams();
					LinearLayout.LayoutParams mainLaypoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							0);
					mainLaypoutParam.weight = 1;
					rootLayout.findViewById(R.id.pnl_chart_up).setLayoutParams(mainLaypoutParam);

					rootLayout.requestLayout();
					return;
				}

				setFrequencyText(""); // 此行落在try catch區塊範圍內，NullPointerException的錯誤會屬於針對null的錯誤

				PackageManager packageManager = this.activity.getPackageManager();

				// Stays 0 if the package lookup fails, which selects the 1:2 split below.
				int applicationTargetSdkVersion = 0;
				try {

					ApplicationInfo applicationInfo;
					applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);

					if (applicationInfo != null) {
						applicationTargetSdkVersion = applicationInfo.targetSdkVersion;
					}

				} catch (Exception e) {
					applicationTargetSdkVersion = 0;
				}

				rootLayout.findViewById(R.id.pnl_chart_dn).setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams mainParam = (LinearLayout.LayoutParams) rootLayout.findViewById(R.id.pnl_chart_up).getLayoutParams();
				LinearLayout.LayoutParams mainLaypoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						0);
				// An app targeting 26 or higher on a device at 24 or above gives the upper and
				// lower panels a 2:1 height split; otherwise the split is 1:2. The two weights
				// below must be changed together.
				if ((applicationTargetSdkVersion >= 26) && (DeviceConfig.sdkVersion >= 24)) {
					mainLaypoutParam.weight = 2;
				} else {
					mainLaypoutParam.weight = 1;
				}
				rootLayout.findViewById(R.id.pnl_chart_up).setLayoutParams(mainLaypoutParam);

				LinearLayout.LayoutParams downLayoutParams = (LinearLayout.LayoutParams) rootLayout.findViewById(R.id.pnl_chart_dn).getLayoutParams();
				LinearLayout.LayoutParams downLaypoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						0);
				if ((applicationTargetSdkVersion >= 26) && (DeviceConfig.sdkVersion >= 24)) {
					downLaypoutParam.weight = 1;
				} else {
					downLaypoutParam.weight = 2;
				}
				rootLayout.findViewById(R.id.pnl_chart_dn).setLayoutParams(downLaypoutParam);
				if (rootLayout.findViewById(R.id.pnlTopInfoBar) != null) {
					rootLayout.findViewById(R.id.pnlTopInfoBar).setVisibility(View.VISIBLE);
				}
				rootLayout.findViewById(R.id.pnl_chart_up).invalidate();
				rootLayout.findViewById(R.id.pnl_chart_dn).invalidate();
				if (rootLayout.findViewById(R.id.pnl_chart_main_value_layout) != null) {
					rootLayout.findViewById(R.id.pnl_chart_main_value_layout).setVisibility(View.VISIBLE);
				}
				activeLayout.setVisibility(View.VISIBLE);
				// In full screen, only the first sub-chart is shown; the second and third stay
				// hidden.
				subCharts[0].setVisibility(View.VISIBLE);
				if (rootLayout.findViewById(R.id.pnl_chart_sub1) != null) {
					rootLayout.findViewById(R.id.pnl_chart_sub1).setVisibility(View.VISIBLE);
				}
				subCharts[1].setVisibility(View.GONE);
				if (rootLayout.findViewById(R.id.pnl_chart_sub2) != null) {
					rootLayout.findViewById(R.id.pnl_chart_sub2).setVisibility(View.GONE);
				}
				if (subCharts[2] != null) {
					subCharts[2].setVisibility(View.GONE);
					rootLayout.findViewById(R.id.pnl_chart_sub3).setVisibility(View.GONE);
				}

				rootLayout.requestLayout();
			} else {
				// Outside full screen, all three sub-chart menus are marked visible, and view
				// sizes are reloaded from the settings before the sub-charts are resized.
				menuVisibility = new boolean[] { true, true, true };

				chartSettings.loadViewParams();

				// Only a requested orientation of exactly landscape or exactly portrait resizes
				// the sub-charts; any other requested orientation leaves their size unchanged.
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					int offsetHeightDnH = chartSettings.getHeightDnH();
					resizeSubCharts(offsetHeightDnH);
				} else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					int heightOfSubChartDnV = chartSettings.getHeightDnV();
					resizeSubCharts(heightOfSubChartDnV);
				}

				chartRootView.setVisibility(View.VISIBLE);
				mainView.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
