package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ui.adapter.ItemListener;
import com.drateto.finance.chart.ChartLayer;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.ShapeFactory;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.jakewharton.disklrucache.DiskLruCache;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.Titled;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.SlidingView;
import app.chart.data.StockChartData;
import app.events.SettingsStore;
import app.events.StockObserver;
import ui.fingerprint.FingerprintHelper;
import indicator.BaseChart;
import indicator.Param;
import java.util.ArrayList;
import app.navigation.StockAppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.prefs.PrefKeys;
import app.chart.setting.LayerSelectPopup;
import app.chart.setting.TechSettings;

public class PanelChartFragment extends StockDetailBaseFragment
		implements StockObserver, View.OnClickListener, ChartView.OnChartEventListener,
		ItemListener, Titled {

	private FrequencyHolder dataRequest;
	private String frequencyKey;
	
	private static int barCount;
	private static int dataCount;
	private boolean crosshairEnabled = false;

	private RelativeLayout mainLayout = null;
	private RelativeLayout secondaryLayout = null;

	private LinearLayout frequencyBar;
	private ChartView mainChart = null;
	
	private ChartView secondaryChart = null;
	private LinearLayout panelMiddle;

	private int[] chartPeriods = { 2, 0, 0 };

	private boolean[] subChartVisible = { false, false, false };

	private static BaseChart frequencyMapA;
	private static BaseChart dataSource;
	
	private boolean fullScreen;


	private ChartView[] subCharts = { null, null, null };

	private BaseChart[] subChartLayers = { null, null, null };
	private TechSettings chartSettings;

	private ChartDataLoader[] subChartLoaders = { null, null, null };
	private boolean[] loadedSeries = { false, false, false };

	private DataRequester pendingTask = null;

	private DiskLruCache contextView;

	int[] subChartIds = { ViewIds.chart_sub1, ViewIds.chart_sub2,
			ViewIds.chart_sub3, };
	int[] subChartButtonIds = { ViewIds.btn_chart_sub1, ViewIds.btn_chart_sub2,
			ViewIds.btn_chart_sub3 };
	int[] subChartControlIds = { ViewIds.pnl_chart_sub1_ctrl, ViewIds.pnl_chart_sub2_ctrl,
			ViewIds.pnl_chart_sub3_ctrl };
	protected ArrayList<STKItem> stockList;
	protected int stockIndex;
	protected Bundle configBundle2;
	
	private ChartHandler uiHandler;
	private ChartView activeChart = null;

	private BackgroundHandler backgroundHandler;
	private ArrayList<STKItem> itemSet;
	private STKItem currentItem;
	private int itemsIndex = 0;
	private StockChartData chartData = null;
	private boolean inBackground = false;
	private ViewGroup chartContainer = null;
	private boolean dataLoaded = false;
	private boolean rotated;
	private boolean autoRefresh = true;
	private boolean isTouchEnabled = true;
	private boolean cacheEnabled = false;
	private int compactTickLimit = 300;
	private int fullTickLimit = 1000;
	private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
	private int lastPeriodIndex = -999;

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

	/** Replaces the layer of a sub chart with the one selected in the settings */
	private void changeSubChartLayer(int prdIdx, byte layerType) {
		ChartView view = subCharts[prdIdx];
		if (view != null) {
			view.setChartData(null);
			TechSettings.LayerSetting setting = chartSettings.getLayerSetting(layerType);
			if (setting != null) {
				subChartLayers[prdIdx] = ShapeFactory.createLayer(setting.layerName);
				BaseChart layer = subChartLayers[prdIdx];
				if (layer != null) {
					layer.setStkItem(currentItem);
					Param p = subChartLayers[prdIdx].getParam();
					if (p != null && chartSettings.loadChart(p.getKey(),
							String.valueOf(dataRequest.periodType) + "_" + frequencyKey, p)) {
						subChartLayers[prdIdx].setParam(p);
					}
				}
				ArrayList<ChartLayer> layers = new ArrayList<>();
				layers.add(subChartLayers[prdIdx]);
				subCharts[prdIdx].setLayers(layers);
				// Type 0 draws from the main chart data, others load their own series
				if (setting.dataType == 0) {
					ChartDataLoader loader = subChartLoaders[prdIdx];
					if (loader != null) {
						loader.cancel();
					}
					subChartLoaders[prdIdx] = null;
					subCharts[prdIdx].setChartData(chartData);
				} else {
					subCharts[prdIdx].setChartData(null);
					subChartLoaders[prdIdx] = new ChartDataLoader(currentItem, subCharts[prdIdx], setting);
					if (subChartVisible[prdIdx]) {
						subChartLoaders[prdIdx].request(prdIdx);
					}
				}
				TimeScale timeScale = mainChart.getTimeScale();
				subCharts[prdIdx].setTimeScale(timeScale);
				if (crosshairEnabled) {
					subCharts[prdIdx].setChartFrequencyText(setting.title);
				}
				subCharts[prdIdx].invalidate();
				((Button) mainLayout.findViewById(subChartButtonIds[prdIdx])).setText(setting.title);
			}
			chartSettings.save();
		}
	}

	/** Applies the loaded data to all charts and aligns the value scale panels */
	private void refreshChartLayouts() {
		toggleOrientation();
		mainChart.resetChartData(chartData, true);
		if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
			secondaryChart.resetChartData(chartData, true);
		}
		int scaleWidth = mainChart.getValueScaleWidth();
		for (int i = 0; i < 3; i++) {
			if (chartPeriods[i] != 0) {
				ChartView chart = subCharts[i];
				if (chart != null) {
					ChartDataLoader loader = subChartLoaders[i];
					if (loader == null) {
						chart.setChartData(chartData);
					} else if (subChartVisible[i] && !loadedSeries[i]) {
						loader.request(i);
					}
				}
			}
		}
		if (activeChart != null) {
			activeChart.setChartData(chartData);
		}
		setSelectedIndex(-1);
		mainChart.setWidthValueScale(scaleWidth);
		if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
			secondaryChart.setWidthValueScale(scaleWidth);
		}
		View ctrl = mainLayout.findViewById(ViewIds.pnl_chart_ctrl);
		RelativeLayout.LayoutParams ctrlParams = (RelativeLayout.LayoutParams) ctrl.getLayoutParams();
		ctrlParams.rightMargin = scaleWidth + 10;
		ctrl.setLayoutParams(ctrlParams);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scaleWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.findViewById(ViewIds.pnl_space).setLayoutParams(params);
		if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
			secondaryLayout.findViewById(ViewIds.pnl_time_scale_ctrl).setLayoutParams(params);
		} else {
			mainLayout.findViewById(ViewIds.pnl_time_scale_ctrl).setLayoutParams(params);
		}
		for (int i = 0; i < subChartIds.length; i++) {
			if (chartPeriods[i] != 0 && subCharts[i] != null) {
				mainLayout.findViewById(subChartControlIds[i]).setLayoutParams(params);
				ChartView chart = subCharts[i];
				if (chart != null) {
					chart.setWidthValueScale(scaleWidth);
				}
			}
		}
		syncTimeScale();
		if (fullScreen) {
			mainLayout.findViewById(ViewIds.pnl_chart_full_ctrl).setLayoutParams(params);
		} else {
			mainLayout.findViewById(ViewIds.pnl_chart_full).setVisibility(View.GONE);
		}
		mainLayout.findViewById(ViewIds.pnl_time_scale).refreshDrawableState();
		if (CommonInfo.stockIndex == 3 && !configBundle.getBoolean("Full")) {
			secondaryLayout.findViewById(ViewIds.pnl_time_scale).refreshDrawableState();
		}
		updatePanelData2();
		if (autoRefresh) {
			autoRefresh = false;
			isTouchEnabled = true;
		}
		refreshValueBar2();
	}

	private void handleSubChartAction(int action, int prdIdx, byte layerType) {
		switch (action) {
		case 0:
			Param p = subChartLayers[prdIdx].getParam();
			this.chartSettings.loadChart(p.getKey(),
					String.valueOf(dataRequest.periodType) + "_" + frequencyKey, p);
			subChartLayers[prdIdx].setParam(p);
			refreshValueBar2();
			break;
		case 1:
			updateChartStates(prdIdx, 3);
			break;
		case 2:
			updateChartStates(prdIdx, 1);
			break;
		case 3:
			updateChartStates(prdIdx, 2);
			break;
		default:
			break;
		}
	}

	/** Tells the hosting page whether the chart is being scrolled */
	private void notifyScrollStatus(boolean isScrolled) {
		int mode = CommonInfo.stockIndex;
		if (mode == 3) {
			if (configBundle.getBoolean("Simple")) {
				Intent intent = new Intent();
				intent.putExtra("Area", configBundle.getInt("Area"));
				intent.putExtra("ScrollStatus", isScrolled);
				getParentPage().handleActivityResult(102, 0, intent);
			} else if (configBundle.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("Scroll", isScrolled);
				getParentPage().handleActivityResult(2, 0, intent);
			}
		} else if (mode == 1 && CommonInfo.useCache) {
			Bundle bu = new Bundle();
			bu.putBoolean("IsScroll", isScrolled);
			SettingsStore.helper.notifyObservers(
					EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bu, null);
		} else {
			String frame = configBundle.getString("FRAME");
			if (frame != null) {
				Bundle bu = new Bundle();
				bu.putString("FRAME", frame);
				bu.putBoolean("IsScroll", isScrolled);
				SettingsStore.helper.notifyObservers(
						EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bu, null);
			}
		}
	}

	/** Zooms the K-line so that the given number of bars fills the chart */
	private boolean applyZoomScale(float scaleX, int minimumValue) {
		int unitWidth = mainChart.chartRect.width / minimumValue;
		if (unitWidth > 3 && unitWidth < 90) {
			chartSettings.setUnitWidth(unitWidth);
			mainChart.zoomUnitWidth(unitWidth, scaleX);
			
			int gapPosition = mainChart.getTimeScale().index;
			syncTimeScale();
			
			if (gapPosition != -1) {
				setSelectedIndex(gapPosition);
			}

			return true;
		}
		return false;
	}

	/** Zoom in K-line */
	private void zoomIn() {
		int targetWidth = mainChart.getUnitWidth() + 1;
		if (targetWidth < 90) {
			chartSettings.setUnitWidth(targetWidth);
			mainChart.setUnitWidth(targetWidth);
			int gapPosition = mainChart.getTimeScale().index;
			syncTimeScale();
			if (gapPosition != -1)
				setSelectedIndex(gapPosition);
		}
	}

	/** Zoom out K-line */
	private void zoomOut() {
		int targetWidth = mainChart.getUnitWidth() - 1;
		if (targetWidth > 3) {
			chartSettings.setUnitWidth(targetWidth);
			mainChart.setUnitWidth(targetWidth);
			int gapPosition = mainChart.getTimeScale().index;
			syncTimeScale();
			if (gapPosition != -1)
				setSelectedIndex(gapPosition);
		}
	}

	/** 產生現在使用技術指標檔名的id */
	private String getChartKey() {
		StringBuilder sb = new StringBuilder();

		sb.append(dataRequest.requestCode);
		sb.append(dataRequest.revertFlag);
		sb.append(currentItem.code);
		sb.append(crosshairEnabled ? "C" : "F");

		return sb.toString();
	}

	private int pickTrendColor(double open, double close) {
		if (open > close)
			return Color.GREEN;
		if (open < close) {
			return Color.RED;
		} 
		return Color.YELLOW;
	}

	@Override
	public void onPageResume() {
		
		super.onPageResume();
		inBackground = false;
		
		byte type;
		type = loadByteSetting("TechParam_Frequency_" + frequencyKey, (byte) 5);

		dataRequest.applyType(type);
		SettingsStore.extras.putInt(PrefKeys.TECHNIQUE_RANGE_INDEX, type);
		
		if (mainLayout.findViewById(ViewIds.frequencySelectStage3) != null) {
			Button btn = (Button) frequencyBar.findViewWithTag((int) type);
			btn.setSelected(true);
			setFrequencyText(btn.getText().toString());
		}
		
		if (CommonInfo.stockIndex == 2 && crosshairEnabled && panelMiddle != null) {
			for (int i = 0; i < 8; i++)
				((Button) panelMiddle.getChildAt(i)).setSelected(false);
			Button btn = (Button) panelMiddle.findViewWithTag((int) type);
			btn.setSelected(true);
		}
		
		FingerprintHelper.getInstance().setEnabled(true);

		if (backgroundHandler != null) {
			backgroundHandler.restartTimer();
			if (!crosshairEnabled) {
				try {
					final PublishTelegram publishTelegram = PublishTelegram.getInstance();
					publishTelegram.sendStocksByList(
							publishTelegram.getExchangeServiceType(currentItem.code, false), currentItem.code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void saveInstanceState(final Bundle outState) {
		super.saveInstanceState(outState);
		
		if (currentItem != null) {
			outState.putString("stkItemString", currentItem.getSimpleString());
		}

		if (itemSet != null) {
			outState.putString("ItemSetString",
					STKItem.getSimpleListString(itemSet));
		}
		outState.putInt("itemsIndex", itemsIndex);
		
		outState.putBoolean("Rotate", rotated);
	}

	@Override
	protected void onItemChanged(STKItem item) {
		
		super.onItemChanged(item);
		
		if (pendingTask != null) {
			pendingTask.cancel();
		}

		setStockItem(item, false);
		
		if (isComposite && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			refreshChartLayout(true);
			dataLoaded = true;
			autoRefresh = true;
			refreshContent();
			if (slidingView != null) {
				try {
					if (stockList.get(stockIndex).marketType.equals("11") ||
						stockList.get(stockIndex).marketType.equals("12") ||
						stockList.get(stockIndex).marketType.equals("13"))
						slidingView.setTextName(stockList.get(stockIndex).code);
					else
						slidingView.setTextName(stockList.get(stockIndex).name);
				} catch (Exception e) {
					slidingView.setTextName(stockList.get(stockIndex).name);
					e.printStackTrace();
				}
			}
			
			if (secondarySlidingView != null) {
				try {
					if (stockList.get(stockIndex).marketType.equals("11") ||
						stockList.get(stockIndex).marketType.equals("12") ||
						stockList.get(stockIndex).marketType.equals("13"))
						secondarySlidingView.setTextName(stockList.get(stockIndex).code);
					else
						secondarySlidingView.setTextName(stockList.get(stockIndex).name);
				} catch (Exception e) {
					secondarySlidingView.setTextName(stockList.get(stockIndex).name);
					e.printStackTrace();
				}
			}
		} else {
			requestStockData();
		}
		
		if (currentItem != null) {
			if (currentItem.error != null) {
				if (slidingView != null)
					slidingView.setTextName(stockList.get(stockIndex).code);
				if (secondarySlidingView != null)
					secondarySlidingView.setTextName(stockList.get(stockIndex).code);
				chartData = null;
				TextView txtError = (TextView) mainLayout.findViewById(ViewIds.txt_error);
				if (currentItem != null)
					DisplayUtil.setTextFit(txtError, currentItem.error + "(技術線圖)", 
							(int) DisplayUtil.getScreenWidth(activity), 
							DisplayUtil.getTextSize(activity, 16), Color.WHITE);
				else {
					DisplayUtil.setTextFit(txtError, "error(技術線圖)", 
							(int) DisplayUtil.getScreenWidth(activity), 
							DisplayUtil.getTextSize(activity, 16), Color.WHITE);
				}
				mainLayout.findViewById(ViewIds.pnl_chart).setVisibility(View.GONE);
				mainLayout.findViewById(ViewIds.pnl_error).setVisibility(View.VISIBLE);
			}
		}
	}

	public void refreshAllCharts() {
		try {
			mainChart.invalidate();
			if (activeChart != null) {
				activeChart.invalidate();
			}

			for (ChartView chart : subCharts) {
				if (chart != null) {
					chart.invalidate();
				}
			}
			if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) secondaryChart.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
			buildStackTrace(e);
			functionHost.reportUIError(this, "reflashAllChart()");
		}
	}

	/**
	 * Parses the technique telegram into the chart data. Records are separated
	 * by \u0003 and fields by \u0002.
	 */
	public void parseTechniqueData(String type, FrequencyHolder honder,
			StockChartData data, byte[] value) {

		String strBlockER = String.valueOf('\u0002');
		String strBlock = String.valueOf('\u0003');

		String string = StockAppUtils
				.bytesToString(AppConfigHelper.copyAll(value));

		if (string.length() > 0) {
			String[] rec = string.split(strBlock);
			for (int i = 0; i < rec.length; i++) {
				String[] d = rec[i].split(strBlockER);
				for (int j = 0; j < d.length; j++) {
					String[] d2 = d[j].split("=");
					if (d2[0]
							.equalsIgnoreCase("S")) {
						// topic.
						String topic = d2[1];
					} else if (d2[0]
							.equalsIgnoreCase("T")) {
					} else if (d2[0]
							.equalsIgnoreCase("C")) {
						String count = d2[1];

						// A full set of bars is cached as is, a partial one is merged into the cached file
						if (cacheEnabled && contextView != null) {
							try {
								if (crosshairEnabled
										&& Integer.parseInt(count) == compactTickLimit) {
									DiskCacheUtility.writeBytes(contextView,
											getChartKey(),
											StockAppUtils
											.stringToUtf8Bytes(string));
									DiskCacheUtility.flushCache(contextView);
								} else if (!crosshairEnabled
										&& Integer.parseInt(count) == fullTickLimit) {
									DiskCacheUtility.writeBytes(contextView,
											getChartKey(),
											StockAppUtils
											.stringToUtf8Bytes(string));
									DiskCacheUtility.flushCache(contextView);
								} else if (count.equals("1") || count.equals("0")) {
									
								} else {
									mergeRecordFile(getChartKey(), d);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (d2[0]
							.equalsIgnoreCase("D")) {
						if (d2.length > 1) {
							final String[] arr = d2[1].split("\n");

							BaseBundle bu = currentItem.specialTag;
							boolean special = bu == null ? false : bu.containsKey("I_E3");

							dataCount = arr.length;
							for (int k = 0; k < arr.length; k++) {
								try {
									final String[] rec2 = arr[k].split(",");

									final float open;
									final float high;
									final float low;
									final float close;

									final long timestamp;
									if (special) {
										timestamp = Long.parseLong(rec2[0]);
										open = Float.parseFloat(StockItemHelper.scaleByTag(
												currentItem.specialTag, rec2[1]));
										high = Float.parseFloat(StockItemHelper
												.scaleByTag(
														currentItem.specialTag,
														rec2[2]));
										low = Float.parseFloat(StockItemHelper
												.scaleByTag(
														currentItem.specialTag,
														rec2[3]));
										close = Float.parseFloat(StockItemHelper
												.scaleByTag(
														currentItem.specialTag,
														rec2[4]));
									} else {
										timestamp = Long.parseLong(
												PriceFormatUtils
												.formatByMarket(currentItem.marketType, rec2[0]));
										open = Float.parseFloat(PriceFormatUtils
												.formatByMarket(currentItem.marketType, rec2[1]));
										high = Float.parseFloat(PriceFormatUtils
												.formatByMarket(currentItem.marketType, rec2[2]));
										low = Float.parseFloat(PriceFormatUtils
												.formatByMarket(currentItem.marketType, rec2[3]));
										close = Float.parseFloat(PriceFormatUtils
												.formatByMarket(currentItem.marketType, rec2[4]));
									}

									// 確保不會出現(.)這種造成例外的資料
									long vol = rec2[5].indexOf(".") > -1 ? (long) Float
											.parseFloat(rec2[5]) : Long
											.parseLong(rec2[5]);

									if (type != null) {
										type.equals("ZZ");
									}
									data.append(timestamp, open, close, high,
											low, vol);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							data.setDecimals(barCount = getPriceDecimals());
							dataSource.setPrecision(barCount);
							frequencyMapA.setPrecision(barCount);
							data.bytes = value;
							data.label = currentItem.type;
						}
					}
				}
			}
		}
	}

	@Override
	public String getTitle() {
		return "TechniqueDiagram";
	}

	public void parseJsonTicks(String type, FrequencyHolder honder,
			StockChartData data, String value) {
		try {
			JSONObject json2 = new JSONObject(value).getJSONObject("root");
			if (!json2.getString("rc").equals("000")) {
				return;
			}

			JSONArray jArray = json2.getJSONArray("tick");
			if (jArray.length() > 0) {
				barCount = 0;
				for (int i = jArray.length() - 1; i >= 0; i--) {
					JSONObject json3 = jArray.getJSONObject(i);

					json3.getString("o");
					json3.getString("h");
					json3.getString("l");
					json3.getString("c");

					final long timestamp = Long.parseLong(json3.getString("t"));
					final float open = Float.parseFloat(StockItemHelper.scaleByTag(
							currentItem.specialTag, json3.getString("o")));
					final float high = Float.parseFloat(StockItemHelper.scaleByTag(
							currentItem.specialTag, json3.getString("h")));
					final float low = Float.parseFloat(StockItemHelper.scaleByTag(
							currentItem.specialTag, json3.getString("l")));
					final float close = Float.parseFloat(StockItemHelper.scaleByTag(
							currentItem.specialTag, json3.getString("c")));
					// 確保不會出現(.)這種造成例外的資料
					long vol = json3.getString("v").indexOf(".") > -1 ? (long) Float
							.parseFloat(json3.getString("v")) : Long
							.parseLong(json3.getString("v"));

					if (type != null) {
						type.equals("ZZ");
					}
					data.append(timestamp, open, close, high, low, vol);
				}

				data.setDecimals(barCount = getPriceDecimals());
				dataSource.setPrecision(barCount);
				frequencyMapA.setPrecision(barCount);
				data.label = currentItem.type;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void showLoading() {
		if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Full")) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				uiHandler.sendEmptyMessage(6);
			} else {
				uiHandler.sendEmptyMessage(7);
			}
		}
		if (touchListener != null)
			touchListener.touchStateListener.onStateChanged(true);
		refreshContent();
	}

	@Override
	public void hideLoading() {
		lastPeriodIndex = -999;
		uiHandler.removeCallbacksAndMessages(null);
		setSelectedIndex(-1);
	}

	@Override
	protected void setItemList(ArrayList<STKItem> itemList) {
		stockList = itemList;
	}

	@Override
	protected void setItemPosition(int index) {
		stockIndex = index;
	}

	@Override
	protected void restoreItemTable(Bundle pageBundle) {
		configBundle2 = pageBundle;
	}

}
