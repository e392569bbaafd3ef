package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.variable.object.CommonInfo;
import com.jakewharton.disklrucache.DiskLruCache;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.Titled;
import com.drateto.variable.utility.DiskCacheUtility;
import app.chart.data.StockChartData;
import app.chart.setting.LayerSelectPopup;
import app.chart.setting.TechDiagramSetupDialog;
import app.chart.setting.TechSettings;
import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import app.prefs.PrefKeys;
import indicator.BaseChart;
import indicator.Param;
import ui.adapter.ItemListener;
import ui.fingerprint.FingerprintHelper;
import app.events.SettingsStore;
import app.events.StockObserver;

import java.util.ArrayList;
import java.util.Properties;

public class PanelChartFragment extends StockDetailBaseFragment implements
		 StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListener, Titled
{
	private static BaseChart dataSource;
	private static int savedPosition;
	private static int dataCount;
	private DiskLruCache contextView;
	private boolean rotated;
	protected ArrayList<STKItem> stockList;
	protected int stockIndex;
	protected Bundle configBundle2;
	private int lastSelectIndex;
	private TechSettings settingsStore;
	private boolean fullScreen;
	private String desc;
	private STKItem currentItem;
	private ArrayList<STKItem> itemSet;
	private Properties chartProps;
	private BackgroundHandler backgroundHandler;
	private FrequencyHolder request2;
	private ChartHandler uiHandler;
	private RelativeLayout bottomPanel;
	private View frequencyPanel;
	private int currentPeriod = 0;
	private boolean chartsLaidOut = false;
	private boolean crosshairEnabled = false;
	private RelativeLayout mainLayout = null;
	private FuturesNumberChartView chartSub1 = null;
	private ChartView mainChart = null;
	private ChartView secondaryChart = null;
	private int[] chartPeriods = {2, 0, 0};
	private boolean[] subChartVisible = {false, false, false};
	private ChartView[] subCharts = {null, null, null};
	private boolean[] loadedSeries = {false, false, false};
	private DataRequester request = null;
	private ChartView activeChart = null;
	private int itemsIndex = 0;
	private StockChartData chartData = null;
	private boolean isDestroyed = false;
	private boolean isPaused = false;
	private boolean inBackground = false;
	private int chartType = -1;
	private ViewGroup chartContainer = null;
	private boolean autoRefresh = true;
	private String extendedCount = String.valueOf(300);
	private String defaultCount = String.valueOf(fullTickLimit);
	private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
	private boolean isReady = false;

	private class ChartOption implements LayerSelectPopup.LayerItem
	{
		public int id;
		public String name;

		public ChartOption(int id, String name)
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

	@Override
	public void onClick(View view)
	{
		// Every click puts off the next automatic refresh, so a popup or a move does not race an
		// incoming update.
		backgroundHandler.postponeRefresh();
		// Clicks on close, function, order and revert are ignored here, even though this fragment
		// is their listener.
		if (view.getId() != ViewIds.btn_close
				&& view.getId() != ViewIds.btn_function
				&& view.getId() != ViewIds.btn_order
				&& view.getId() != ViewIds.pnl_revert) {
			if (view.getId() == ViewIds.pnl_data_bar_hide) {
				setSelectedIndex(-1);
			} else if (view.getId() == ViewIds.pnl_data_bar_close) {
				setSelectedIndex(-1);
			} else if (view.getId() == ViewIds.btn_frequency) {
				// The period popup needs the market type to decide between 8 and 11 options, so
				// nothing opens without it.
				if (currentItem == null || currentItem.marketType == null) {
				} else {
					String[] dataSet = { "" };
					LayerSelectPopup.LayerItem[][] optionArray;
					// Markets "01" and "02" (except type "ZZ") also offer the revert periods
					if ((currentItem.marketType.equals("01") || currentItem.marketType
							.equals("02")) && !(currentItem.type.equals("ZZ"))) {
						// Eleven slots are filled only when the same test below adds the three
						// revert periods; both tests must stay identical or the array keeps null
						// slots.
						optionArray = new LayerSelectPopup.LayerItem[1][11];
					} else {
						optionArray = new LayerSelectPopup.LayerItem[1][8];
					}
					optionArray[0][0] = new ChartOption(0, chartProps
							.getProperty("TIME_MINUTE"));
					optionArray[0][1] = new ChartOption(1, chartProps
							.getProperty("TIME_FIVE_MINUTE"));
					optionArray[0][2] = new ChartOption(2, chartProps
							.getProperty("TIME_QUARTER"));
					optionArray[0][3] = new ChartOption(3, chartProps
							.getProperty("TIME_HALF_HOUR"));
					optionArray[0][4] = new ChartOption(4, chartProps
							.getProperty("TIME_HOUR"));
					optionArray[0][5] = new ChartOption(5, chartProps
							.getProperty("TIME_DAY"));
					optionArray[0][6] = new ChartOption(6, chartProps
							.getProperty("TIME_WEEK"));
					optionArray[0][7] = new ChartOption(7, chartProps
							.getProperty("TIME_MONTH"));
					if ((currentItem.marketType.equals("01") || currentItem.marketType
							.equals("02")) && !(currentItem.type.equals("ZZ"))) {
						optionArray[0][8] = new ChartOption(8,
								chartProps.getProperty("TIME_REVERT_DAY"));
						optionArray[0][9] = new ChartOption(9,
								chartProps.getProperty("TIME_REVERT_WEEK"));
						optionArray[0][10] = new ChartOption(10,
								chartProps.getProperty("TIME_REVERT_MONTH"));
					}
					LayerSelectPopup popup2 = new LayerSelectPopup(activity,
							this, 1, chartProps
									.getProperty("TIME_CYCLE"), request2.typeIndex,
							dataSet, optionArray);
					View overlayView = mainLayout
							.findViewById(ViewIds.pnl_popup_window);
					if (overlayView != null) {
						popup2.attachToView(overlayView);
					} else {
						// When no overlay panel exists, the popup gets a fixed share of the
						// layout: 95% of its width and 80% of its height.
						popup2.showPopup(view, (int) ((mainLayout.getWidth()) * 0.95),
								(int) ((mainLayout.getHeight()) * 0.8));
					}
				}
			} else if (view.getId() == ViewIds.pnl_setup) {
				settingsStore.saveViewParams();
				new TechDiagramSetupDialog(activity, activity, false,
						request2.periodType, this, 0).show(mainLayout,
						mainLayout.getWidth(), mainLayout.getHeight());
			} else if (view.getId() == ViewIds.pnl_inquiry) {
				// In period 3 this button clears the selection instead of placing one.
				if (currentPeriod == 3) { 
					setSelectedIndex(-1);
				} else {
					SelectionState timeScale = mainChart.getTimeScale();
					// Reuses the last selected bar only while it is still inside the visible
					// range; otherwise the selection goes to the visible end.
					if (timeScale.startPos <= lastSelectIndex
							&& lastSelectIndex <= timeScale.endPos) {
						setSelectedIndex(lastSelectIndex);
					} else {
						setSelectedIndex(timeScale.endPos);
					}
				}
			} else if (view.getId() == ViewIds.pnl_rotate) {
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					getActionBar().show();
					activity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (CommonInfo.stockIndex == 3) {
						updateChartLayout();
						uiHandler.sendEmptyMessage(7);
					}
				} else {
                    // Only rotations started here set this flag; onConfigurationChanged returns
                    // early when it is false.
                    rotated = true;
					getActionBar().hide();
					activity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					if (CommonInfo.stockIndex == 3) {
						updateChartLayout();
						uiHandler.sendEmptyMessage(6);
						// Landscape also hides the window chrome through message 6 and reports 112
						// to the host, but only when stockIndex is 3.
						getFunctionHost().handleActivityResult(112, 0, null);
					}
				}
			} else if (view.getId() == ViewIds.pnl_zoom) {
				toggleOrientation2();
			} else if (view.getId() == ViewIds.btn_chart_main) {
				if (!crosshairEnabled) {
					String[] dataSet = { "" };
					TechSettings.TechFormula[][] formulaArray = { TechSettings.formulaGroups[0][0] };
					LayerSelectPopup popup2 = new LayerSelectPopup(activity,
							this, 2, chartProps
									.getProperty("MAIN_TYPE"),
									settingsStore.chartMain, dataSet,
									formulaArray);
					View overlayView = mainLayout
							.findViewById(ViewIds.pnl_popup_window);
					if (overlayView != null) {
						popup2.attachToView(overlayView);
					} else {
						popup2.showPopup(view, (int) ((mainLayout.getWidth()) * 0.7),
								(int) ((mainLayout.getHeight()) * 0.8));
					}
				}
			} else if (view.getId() == ViewIds.btn_chart_main_point) {
				String[] dataSet = { "\u5e38\u7528", "\u5168\u90e8" };
				TechSettings.TechFormula[][] formulaArray = {
						settingsStore.preferredLists[0]
								.toArray(new TechSettings.TechFormula[0]),
						TechSettings.formulaGroups[1][0] };
				LayerSelectPopup popup2 = new LayerSelectPopup(activity,
						this, 3,
						chartProps.getProperty("MAIN_DIAGRAM_INDEX"),
						settingsStore.chartMainPoint, dataSet, formulaArray);
				View overlayView = mainLayout
						.findViewById(ViewIds.pnl_popup_window);
				if (overlayView != null) {
					popup2.attachToView(overlayView);
				} else {
					popup2.showPopup(view,
							(int) ((mainLayout.getWidth()) * 0.7),
							(int) ((mainLayout.getHeight()) * 0.8));
				}
			} else if (view.getId() == ViewIds.btn_chart_sub1) {
				showIndicatorPopup(mainLayout,
						4, settingsStore.chartSub1);
			} else if (view.getId() == ViewIds.btn_chart_sub2) {
				showIndicatorPopup(mainLayout,
						5, settingsStore.chartSub2);
			} else if (view.getId() == ViewIds.btn_chart_sub3) {
				showIndicatorPopup(mainLayout,
						9, settingsStore.chartSub3);
			} else if (view.getId() == ViewIds.zoom_in) {
				zoomIn();
			} else if (view.getId() == ViewIds.zoom_out) {
				zoomOut();
			} else if (view.getId() == ViewIds.img_move_left) {
				int selectIndex = mainChart.getSelect();
				// Stepping stops at the first bar, so the selection never goes below zero.
				setSelectedIndex(selectIndex > 0 ? selectIndex - 1 : selectIndex);
			} else if (view.getId() == ViewIds.img_move_right) {
				int selectIndex = mainChart.getSelect();
				// Stepping stops one bar before the data's end index.
				setSelectedIndex(selectIndex < chartData.getEndIndex()-1 ? selectIndex + 1
						: selectIndex);
			} else if (view.getId() == ViewIds.pnl_chart_sub1_ctrl) {
				// Sub-chart control: period 2 switches to state 1, and periods 1 and 3 switch to
				// state 2. Any other period leaves the sub-chart as it is.
				switch (chartPeriods[0]) {
				case 2:
					updateChartStates(0, 1);
					break;
				case 3:
					updateChartStates(0, 2);
					break;
				case 1:
					updateChartStates(0, 2);
					break;
				default:
					break;
				}
			} else if (view.getId() == ViewIds.pnl_chart_sub2_ctrl) {
				switch (chartPeriods[1]) {
				case 2:
					updateChartStates(1, 1);
					break;
				case 3:
					updateChartStates(1, 2);
					break;
				case 1:
					updateChartStates(1, 2);
					break;
				default:
					break;
				}
			} else if (view.getId() == ViewIds.pnl_chart_sub3_ctrl) {
				switch (chartPeriods[2]) {
				case 2:
					updateChartStates(2, 1);
					break;
				case 3:
					updateChartStates(2, 2);
					break;
				case 1:
					updateChartStates(2, 2);
					break;
				default:
					break;
				}
			} else if (view.getId() == ViewIds.pnl_chart_full_ctrl) {
				fullScreen = false;
				mainLayout.findViewById(ViewIds.pnl_chart_full).setVisibility(View.GONE);
				resizeChartLayout((mainLayout.findViewById(ViewIds.pnl_chart_dn)).getHeight());
				settingsStore.hasFull = false;
				settingsStore.saveLayout();
			} else if (view.getId() == ViewIds.btnZoomToFull
					|| view.getId() == ViewIds.btnZoomToFullStage3
					|| view.getId() == ViewIds.btnZoomToFullStage3Layout) {
				settingsStore.saveViewParams();
				// The chosen frequency is saved before leaving so the full-screen diagram opens on
				// the same period.
				saveParamByte("TechParam_Frequency_" + desc,
						(byte) request2.typeIndex);
				if (CommonInfo.stockIndex == 3
						&& !configBundle.getBoolean("Simple")) {
					getFunctionHost().handleActivityResult(103, 0, null);
				} else {
					Bundle stockDetailBundle = new Bundle();
					stockDetailBundle.putString("FunctionType",
							"EventManager");
					stockDetailBundle.putString("FunctionEvent",
							"TechniqueDiagram");
					Bundle flags = new Bundle();
					flags.putParcelable("stkItem", currentItem);
					flags.putParcelableArrayList("ItemSet", itemSet);
					flags.putInt("ItemPosition", itemsIndex);
					if (crosshairEnabled) {
						flags.putBoolean("IsStockDetailFrame", true);
					}
					flags.putInt("CompositeKey", compositeKey);
					stockDetailBundle.putBundle("Config", flags);
					functionManager.startFunction(stockDetailBundle,
							100, getFunctionHost());
					// Marks that the user is returning from the full diagram, so the way back can
					// tell.
					SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);
				}
			} else if (view.getId() == ViewIds.btnZoomToFullStage2
					|| view.getId() == ViewIds.btnZoomToFullStage2Layout) {
				frequencyPanel.setVisibility(View.GONE);
				settingsStore.saveViewParams();
				saveParamByte("TechParam_Frequency_" + desc,
						(byte) request2.typeIndex);
				Bundle stockDetailBundle = new Bundle();
				stockDetailBundle.putString("FunctionType",
						"EventManager");
				stockDetailBundle.putString("FunctionEvent",
						"TechniqueDiagram");
				Bundle flags = new Bundle();
				flags.putParcelable("stkItem", currentItem);
				flags.putParcelableArrayList("ItemSet", itemSet);
				flags.putInt("ItemPosition", itemsIndex);
				if (crosshairEnabled) {
					flags.putBoolean("IsStockDetailFrame", true);
				}
				flags.putInt("CompositeKey", compositeKey);
				stockDetailBundle.putBundle("Config", flags);
				functionManager.startFunction(stockDetailBundle,
						100, getFunctionHost());
				SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);
			} else if (view.getId() == ViewIds.panel_data_box) {
				if (currentPeriod == 3) { 
					setSelectedIndex(-1);
					touchListener.touchStateListener.onTouchStateChanged(true);
				}
			}
		}
	}

    @Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		// Configuration changes that this fragment did not start by rotating are ignored.
		if (!rotated) {
			return;
		} else if (isReady) {
			isReady = false;
			toggleOrientation2();
		} else if (CommonInfo.stockIndex == 3) {
			if (configBundle.getBoolean("Full")) {
				ViewGroup container = (ViewGroup) getContentContainer();
				// The full-screen layout is rebuilt from scratch, so the old views are removed
				// before the new layout is added.
				container.removeAllViews();
				rebuildMainLayout();
				container.addView(mainLayout);
				refreshContent();
			}
			if(config.orientation == Configuration.ORIENTATION_PORTRAIT && configBundle.getBoolean("Full")) {
				updateChartLayout();
			}
			// The rotated flag is cleared only on returning to portrait, so the landscape leg is
			// still handled.
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				rotated = false;
			}
		} else {
			switch (config.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				setFunctionEnabled(false);
				break;

			case Configuration.ORIENTATION_PORTRAIT:
                rotated = false;
				setFunctionEnabled(false);
				break;
			}
			// The whole view is inflated again for the new orientation, then the page goes through
			// ready, auto-refresh reset and resume.
			createView(LayoutInflater.from(activity),
					((BaseActivity) activity).getContentFrame(), null);
			onPageReady(null);
			resetAutoRefresh();
			onPageResume();
		}
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In landscape, back returns to portrait and consumes the key instead of leaving.
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getActionBar().show();
				return true;
			}
			if (isNewStockDetail) {
				return super.onKeyDown(keyCode, event);
			}
			if (CommonInfo.stockIndex == 0) {
				getActionBar().show();
				getCurrentFunction().getContentView();
			}
		}
		// When stockIndex is 3, every key, not only back, swaps the orientation and is consumed.
		if (CommonInfo.stockIndex == 3) {
			toggleOrientation2();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSelectionChanged(int eventCode, int... params)
	{
		// Event 0 reloads all settings from storage and rebuilds the charts, then lays them out
		// against the lower panel's current height.
		if (eventCode == 0) {
			(settingsStore = new TechSettings(activity)).load();
			fullScreen = settingsStore.hasFull;
			buildCharts(true);
			chartsLaidOut = false;
			refreshContent();
			resizeChartLayout(((ViewGroup) mainLayout.findViewById(ViewIds.pnl_chart_dn)).getHeight());
		} else if (eventCode == 1) {
			// A new period makes every loaded series stale; chartData is cleared so the next data
			// replaces it instead of merging into it.
			for (int index = 0; index < loadedSeries.length; index++) {
				loadedSeries[index] = false;
			}
			request2.applyType((params[0]));
			chartData = null;
			applyMainChartParams(settingsStore.chartMain,
					settingsStore.chartMainPoint);
			applyChartFrequency(0, settingsStore.chartSub1);
			applyChartFrequency(1, settingsStore.chartSub2);
			applyChartFrequency(2, settingsStore.chartSub3);
			refreshValueBar2();
			SettingsStore.extras.putInt(PrefKeys.TECHNIQUE_RANGE_INDEX,
					request2.typeIndex);
			int freqIdx = request2.typeIndex;
			// The revert periods follow the eight regular ones and are saved three places lower
			if (freqIdx > 7) {
				freqIdx = freqIdx - 3;
			}
			saveParamByte("TechParam_Frequency_" + desc, (byte) freqIdx);
			if (CommonInfo.stockIndex == 3) {
				Intent intent = new Intent();
				intent.putExtra("functionName", "TechnicalDiagram");
				intent.putExtra("action", "frequencySelect");
				intent.putExtra("data", freqIdx);
				getFunctionHost().handleActivityResult(110, 0, intent);
			}
			((TextView) mainLayout.findViewById(ViewIds.btn_frequency))
					.setText(request2.timeLabel);
			// The requester is created on first use only and then reused for every reload.
			if (request == null) {
				request = new DataRequester();
			}
			request.reloadData();
			return;
		} else if (eventCode == 2) {
			applyMainChartParams(settingsStore.chartMain = (byte) params[0],
					settingsStore.chartMainPoint);
		} else if (eventCode == 3) {
			settingsStore.chartMainPoint = (byte) params[0];
			applyMainChartParams(settingsStore.chartMain,
					settingsStore.chartMainPoint);
			refreshValueBar2();
		} else if (eventCode == 4) {
			applyChartFrequency(0, (settingsStore.chartSub1 = (byte) params[0]));
			refreshValueBar2();
		} else if (eventCode == 5) {
			applyChartFrequency(1, settingsStore.chartSub2 = (byte) params[0]);
			refreshValueBar2();
		} else if (eventCode == 9) {
			applyChartFrequency(2, settingsStore.chartSub3 = (byte) params[0]);
			refreshValueBar2();
		} else if (eventCode == 6) {
			// The parameters are loaded for the current period and item, then applied back to the
			// shared data source.
			Param param = dataSource.getParam();
			settingsStore.loadChart(param.getKey(), request2.periodType
					+ "_" + desc, param);
			dataSource.setParam(param);
			refreshValueBar2();
		} else if (eventCode == 7) {
			// All three sub-chart actions pass chartSub1 as their setting.
			handleChartAction(params[0], 0, settingsStore.chartSub1);
		} else if (eventCode == 8) {
			handleChartAction(params[0], 1, settingsStore.chartSub1);
		} else if (eventCode == 10) {
			handleChartAction(params[0], 2, settingsStore.chartSub1);
		}
	}

	@Override
	public void pauseDataFeed()
	{
		super.pauseDataFeed();
		inBackground = true;
		// Fingerprint input is turned off while the data feed is paused.
		FingerprintHelper.getInstance().setEnabled(false);
	}

	@Override
	protected ArrayList<STKItem> getItemList()
	{
		return stockList;
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		super.onVisibilityChanged(visible);
		if (!visible) {
			// On hiding, the touch state is reported as true so any touch in progress ends; the
			// listener may be null.
			OnTouchListenerImp1.TouchStateListener listener = touchListener.touchStateListener;
			if (listener != null) {
				listener.onTouchStateChanged(true);
			}
		}
	}

	@Override
	protected int getItemPosition()
	{
		return stockIndex;
	}

	@Override
	protected Bundle getItemTable()
	{
		return configBundle2;
	}

	private class ChartHandler extends Handler
	{
		@Override
		public void handleMessage(Message message)
		{
			// Messages that arrive after teardown are dropped so they never touch views that have
			// been released.
			if (isDestroyed) {
				return;
			}
			switch (message.what) {
			case 1:
				// In composite mode on stock index 2, chart type 2 hides every sub-chart and any
				// other type shows only the first.
				if (isComposite && CommonInfo.stockIndex == 2) {
					if (chartType == 2) {
						subChartVisible = new boolean[] { false, false, false };
					} else {
						subChartVisible = new boolean[] { true, false, false };
						refreshChartLayout();
					}
				}
				updateChartLayout();
				break;
			case 2:
				int orientation = activity.getRequestedOrientation();
				if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					requestStockData();
				} else {
					refreshContent();
				}
				break;
			// Shows the message text as a short notice, then swaps the orientation.
			case 100001:
				DialogHelper.makeText(activity,
						(String) message.obj).show();
				toggleOrientation();
				break;
			case 3:
				// The layout hides on touch-down only when the page value differs from the frame
				// size; any other touch state shows it again.
				if (configBundle.getInt("PAGE ") != StockAppUtils
						.getFrameSize(configBundle)) {
					String st = ((Bundle) message.obj)
							.getString("TOUCH ");
					if (st.equals("TOUCH_DOWN ")) {
						mainLayout.setVisibility(View.GONE);
					} else {
						mainLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 4:
				bottomPanel.setVisibility(View.VISIBLE);
				break;
			case 5:
				bottomPanel.setVisibility(View.INVISIBLE);
				break;
			case 6:
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			case 7:
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			case 8:
				try {
					byte[] data = (byte[]) message.obj;
					parseChartData(currentItem.type, request2, chartData, data);
					// Runs only after the parse succeeds, so an earlier page is never requested on
					// top of data that failed to parse.
					request.loadEarlier();
				} catch (Exception e) {
					e.printStackTrace();
					DiskCacheUtility.remove(contextView, getChartKey());
					request.requestData("", request2, isComposite ? extendedCount
							: defaultCount);
				}
				break;
			case 100003:
				chartData = (StockChartData) message.obj;
				refreshChartLayout();
				break;
			case 100004:
				// Without loaded data there is nothing to merge, so the scroll and selection steps
				// are skipped.
				if (chartData == null) {
					break;
				}
				toggleOrientation();
				SelectionState timeScale = mainChart
						.getTimeScale();
				// Uses the start index minus one as the anchor for every chart's layers, so the
				// main, secondary and sub charts all line up on the same bar.
				int i2 = chartData.getStartIndex() - 1;
				boolean toSelect = false;
				// Scrolls only when more than one bar arrived and the visible end position is at
				// least the first new bar (i2 minus dataCount plus one). With i2 = 99 and
				// dataCount = 10, an endPos of 90 or more scrolls and 89 does not.
				if (PanelChartFragment.dataCount > 1
						&& timeScale.endPos - (i2 - PanelChartFragment.dataCount + 1) > -1) {
					toSelect = true;
				}
				if (activeChart != null) {
					activeChart.updateLayers(chartData, i2);
				}
				mainChart.updateLayers(chartData, i2);
				if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
					secondaryChart.updateLayers(chartData, i2);
				}
				for (int i = 0; i < 3; i++) {
					if (chartPeriods[i] != 0
							&& subCharts[i] != null) {
						subCharts[i].updateLayers(chartData, i2);
					}
				}
				if (toSelect) {
					int index1 = timeScale.endPos;
					// Shifts the view by dataCount minus one bars so the bars already on screen
					// stay in place after the new ones are merged in.
					mainChart.scrollBy(PanelChartFragment.dataCount - 1);
					if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
						secondaryChart.scrollBy(PanelChartFragment.dataCount - 1);
					}
					SelectionState newTimeScale = mainChart
							.getTimeScale();
					for (int i = 0; i < 3; i++) {
						if (chartPeriods[i] != 0
								&& subCharts[i] != null) {
							subCharts[i].setTimeScale(newTimeScale);
						}
					}
					if (currentPeriod == 3) {
						// Keeps the crosshair on the same bar by moving the selection as far as
						// the end position moved. With an old endPos of 50 and a new one of 59,
						// the index moves by 9.
						int i3 = newTimeScale.endPos - index1;
						setSelectedIndex(newTimeScale.index + i3);
					}
				}
				// Cleared after each merge so a later message does not reuse this batch's count
				// for scrolling.
				PanelChartFragment.dataCount = 0;
				updatePanelData2();
				refreshValueBar2();
				break;
			case 100005:
				toggleOrientation();
				// The sub-charts take the main chart's time scale before they are redrawn.
				syncTimeScale();
				((View) message.obj).invalidate();
				for (int i = 0; i < 3; i++) {
					if (chartPeriods[i] != 0
							&& subCharts[i] != null) {
						subCharts[i].invalidate();
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
