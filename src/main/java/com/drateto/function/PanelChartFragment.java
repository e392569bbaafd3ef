package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ui.adapter.ItemListener;
import com.drateto.finance.chart.ChartLayer;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.TextRenderer;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.telegram.parser.ParserTelegram;
import com.jakewharton.disklrucache.DiskLruCache;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.Titled;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.SlidingView;
import app.chart.data.StockChartData;
import app.events.OnObserverNotifyListener;
import indicator.BaseChart;
import indicator.CandlestickFullIndicator;
import java.util.ArrayList;
import java.util.Properties;
import app.navigation.StockAppUtils;
import app.net.ResponseHandler;
import app.prefs.PrefKeys;
import app.chart.setting.LayerSelectPopup;
import app.chart.setting.TechSettings;

public class PanelChartFragment extends StockDetailBaseFragment implements OnObserverNotifyListener, View.OnClickListener, ChartView.OnChartEventListener, ItemListener, Titled {

	private View contextView;
	private View bottomBar;
	private LinearLayout panelMiddle;
	private LinearLayout contentLayout;
	private RelativeLayout bottomPanel;
	private LinearLayout crosshairLayout;
	private TextView openValueView;
	private TextView highText, lowText, changeText;
	private TextView closeValueView;
	private TextView lowValueView;
	private LinearLayout frequencyBar;
	private TextView closeTextView;
	private TextView detailText1, detailText2, detailText3;
	private TextView detailText5, detailText6;
	private View frequencyPanel;
	private View chartArea;
	private DiskLruCache recordCache;

	private int currentPeriod = 0;
	private boolean isHeaderSelected = false;
	private boolean crosshairEnabled = false;

	private Properties chartProps;

	private RelativeLayout mainLayout = null;
	private RelativeLayout simpleLayout = null;
	private FuturesNumberChartView chartMain = null;
	private FuturesNumberChartView chartSub1 = null;
	private FuturesNumberChartView chartSub2 = null;
	private FuturesNumberChartView chartSub3 = null;
	private FuturesNumberChartView chartFull1 = null;
	private FuturesNumberChartView chartFull2 = null;
	private FuturesNumberChartView chartFull3 = null;
	private FuturesNumberChartView chartFull4 = null;
	private ChartView mainChart = null;
	private ChartView secondaryChart = null;
	private int[] chartPeriods = {2, 0, 0};
	private boolean[] subChartVisible = {false, false, false};
	private ChartView[] subCharts = {null, null, null};
	private BaseChart[] subChartLayers = {null, null, null};
	private ChartDataLoader[] subChartLoaders = {null, null, null};
	private boolean[] loadedSeries = {false, false, false};
	private DataRequester pendingTask = null;
	int[] subChartIds = {ViewIds.chart_sub1, ViewIds.chart_sub2, ViewIds.chart_sub3};
	/**
	 * The last entry, Long.MAX_VALUE, acts as an interval that never elapses.
	 */
	private long[] refreshIntervals = new long[]{5000, 10000, 20000, 30000, Long.MAX_VALUE};
	private ChartGestureListener timerTask = new ChartGestureListener();
	private ChartView activeChart = null;
	private int itemsIndex = 0;
	private StockChartData chartData = null;
	private boolean destroyed = false;
	private boolean isPaused = false;
	private boolean isRefreshing = false;
	private boolean isStarted = false;
	private com.drateto.finance.chart.ChartOverlayDrawable chartDrawable = null;
	private int chartType = -1;
	private ViewGroup chartContainer = null;
	private boolean dataLoaded = false;
	private boolean autoRefresh = true;
	private boolean isTouchEnabled = true;
	private boolean buyEnabled = false;
	private boolean isPressed = false;
	private int compactTickLimit = 300;
	private int fullTickLimit = 1000;
	/**
	 * These strings are built once from the limits at construction, so later changes to the limits
	 * do not update them.
	 */
	private String extendedCount = compactTickLimit + "";
	private String defaultCount = fullTickLimit + "";
	private boolean rotated;
	private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
	int[] pnlValueIds = new int[]{ViewIds.pnl_chart_sub1_value, ViewIds.pnl_chart_sub2_value, ViewIds.pnl_chart_sub3_value};
	int[][] valueIconIds = {
			{DrawableRes.img_ico_value_up1, DrawableRes.img_ico_value_dn1},
			{DrawableRes.img_ico_value_up2, DrawableRes.img_ico_value_dn2},
			{DrawableRes.img_ico_value_up3, DrawableRes.img_ico_value_dn3},
			{DrawableRes.img_ico_value_up4, DrawableRes.img_ico_value_dn4},
			{DrawableRes.img_ico_value_up5, DrawableRes.img_ico_value_dn5},
			{DrawableRes.img_ico_value_up6, DrawableRes.img_ico_value_dn6}
	};
	private LinearLayout pnlSubLayout = null;
	private int lastPeriodIndex = -999;
	private boolean isDataLoading = false;
	private boolean isReady = false;
	protected ArrayList<STKItem> stockList;
	protected Bundle configBundle2;
	protected String lastSetting = "";
	protected int stockIndex;
	private CandlestickFullIndicator fullLayer;

	int[] zoomButtonIds = {
			ViewIds.btn_chart_sub1_zoom, ViewIds.btn_chart_sub2_zoom, ViewIds.btn_chart_sub3_zoom
	};
	int[] buttonIds = {
			ViewIds.btn_chart_sub1, ViewIds.btn_chart_sub2, ViewIds.btn_chart_sub3
	};
	private SelectionState chartAdapter = null;
	int[] controlIds = {ViewIds.pnl_chart_sub1_ctrl, ViewIds.pnl_chart_sub2_ctrl, ViewIds.pnl_chart_sub3_ctrl};
	private ArrayList<STKItem> itemSet;
	private STKItem currentItem;
	private BackgroundHandler backgroundHandler;
	private ChartHandler uiHandler;
	private FrequencyHolder dataRequest;
	private String frequencyKey;
	private TechSettings chartSettings;
	private int chartSubCount;
	private boolean fullScreen;
	private static BaseChart frequencyMapA;
	private static BaseChart dataSource;
	private static int barCount;
	private static int dataCount;

	private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The menu is closed before acting on the selection. Only stock index modes 1 and 3
			// react to the chosen position.
			menuPopup.dismiss();
			switch (CommonInfo.stockIndex) {
				case 1:
					switchItem(position);
					break;
				case 3:
					getParentFragment().handleActivityResult(107, position, null);
					break;
			}
		}
	};

	private class ChartOption implements LayerSelectPopup.LayerItem {
		public int id;
		public String name;

		public ChartOption(int id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public int getId()
		{
			return this.id;
		}

		@Override
		public String getName()
		{
			return this.name;
		}
	}

	/**
	 * In landscape, this returns straight to portrait. Otherwise the switch is posted to uiHandler
	 * as message 5.
	 */
	private void toggleOrientation()
	{
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            functionHost.switchToPortrait();
            return;
        }

        Message msg = uiHandler.obtainMessage(5, null);
        uiHandler.sendMessage(msg);
	}

	/**
	 * Applies chartSettings.layout to the sub-charts. A layout above 0 shows the second sub-chart
	 * and a layout above 1 shows the third. When changed is true, each shown chart's period is
	 * reset to 2. A hidden chart, or a missing third chart, gets period 0, which refreshContent
	 * treats as inactive.
	 */
	private void refreshChartLayout(boolean changed)
	{
		if(changed)
		{
			chartPeriods[0] = 2;
		}

		if(chartSettings.layout > 0)
		{
			subCharts[1].setVisibility(View.VISIBLE);
			mainLayout.findViewById(ViewIds.pnl_chart_sub1_ctrl).setOnTouchListener(null);
			mainLayout.findViewById(ViewIds.btn_chart_sub1_zoom).setVisibility(View.VISIBLE);
			mainLayout.findViewById(ViewIds.pnl_chart_sub2).setVisibility(View.VISIBLE);
			if(changed)
			{
				chartPeriods[1] = 2;
			}
		}
		else
		{
			// In the one-chart layout the first control panel takes the touch listener and its
			// zoom button is hidden.
			subCharts[1].setVisibility(View.GONE);
			mainLayout.findViewById(ViewIds.pnl_chart_sub1_ctrl).setOnTouchListener(touchListener);
			mainLayout.findViewById(ViewIds.btn_chart_sub1_zoom).setVisibility(View.GONE);
			mainLayout.findViewById(ViewIds.pnl_chart_sub2).setVisibility(View.GONE);
			chartPeriods[1] = 0;
		}

		if(subCharts[2] == null)
		{
			chartPeriods[2] = 0;
		}else if(chartSettings.layout > 1){
			subCharts[2].setVisibility(View.VISIBLE);
			mainLayout.findViewById(ViewIds.pnl_chart_sub3).setVisibility(View.VISIBLE);
			if(changed)
			{
				chartPeriods[2] = 2;
			}
		}else{
			subCharts[2].setVisibility(View.GONE);
			mainLayout.findViewById(ViewIds.pnl_chart_sub3).setVisibility(View.GONE);
			chartPeriods[2] = 0;
		}

		updateSubChartButtons();
		applyMainTypes(chartSettings.chartMain, chartSettings.chartMainPoint);
		applyChartFrequency(0, chartSettings.chartSub1);
		applyChartFrequency(1, chartSettings.chartSub2);
		applyChartFrequency(2, chartSettings.chartSub3);
		refreshValueBar2();

		View chartG = mainLayout.findViewById(ViewIds.pnl_chart_full);
		if(chartG != null)
		{
			// Full screen replaces every layer of activeChart with one new candlestick layer,
			// which is also kept in fullLayer.
			if(fullScreen)
			{
				ArrayList<ChartLayer> layers = new ArrayList<ChartLayer>();
				layers.add(fullLayer = new CandlestickFullIndicator());
				activeChart.setLayers(layers);

				chartG.setVisibility(View.VISIBLE);
			}
			else
			{
				chartG.setVisibility(View.GONE);
			}
		}

		// Layout is requested only after all visibility changes, so the chart panel is measured
		// once with the final set of visible panes.
		mainLayout.findViewById(ViewIds.pnl_chart).requestLayout();
		updateChartLayout();
	}

	/**
	 * Returns the first stored byte for name. The fallback is returned when nothing is stored,
	 * when the stored array is empty, or when the read throws.
	 */
	private byte loadByteSetting(String name, byte fallback)
	{
		try
		{
			byte[] value = SqliteCacheUtil.loadBytes(activity, name);
			if(value == null || value.length < 1) return fallback;
			return value[0];
		}
		catch(Exception ex)
		{
		}
		return fallback;
	}

	/**
	 * Reloads every chart for currentItem. It clears the loaded flags first so that series from
	 * the previous item are not treated as loaded, and returns early when the main chart has not
	 * been built.
	 */
	private void refreshContent()
	{
		for(int c = 0; c < loadedSeries.length; c++)
		{
			loadedSeries[c] = false;
		}

		if(mainChart == null)
		{
			return;
		}

		if(!isComposite)
		{
			functionHost.setLevel2Mode(CommonInfo.isLevel2Stock(currentItem));
		}

		if(CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple") == true){
			secondaryChart.setDataAndScroll(null, true);
		}

		if(activeChart != null)
		{
			activeChart.setData(null);
		}

		pendingTask = new DataRequester();

		// A sub-chart loader is rebuilt only when it already exists and the chart's period is
		// nonzero. The old loader is cancelled first so a late result cannot land on the cleared
		// chart.
		for(int c = 0; c < buttonIds.length; c++)
		{
			if(subCharts[c] == null)
			{
				continue;
			}

			subCharts[c].setData(null);
			if(chartPeriods[c] != 0)
			{
				if(subChartLoaders[c] != null)
				{
					subChartLoaders[c].cancel();
					TechSettings.TechFormula formula = null;
					switch(c)
					{
						case 0:
							formula = chartSettings.findFormula(chartSettings.chartSub1);
							break;
						case 1:
							formula = chartSettings.findFormula(chartSettings.chartSub2);
							break;
						case 2:
							formula = chartSettings.findFormula(chartSettings.chartSub3);
							break;
					}

					subChartLoaders[c] = new ChartDataLoader(currentItem, subCharts[c], formula);
				}
			}
		}

		TextView nameView = (TextView) mainLayout.findViewById(ViewIds.txt_header);
		LinearLayout pnlName2 = (LinearLayout) mainLayout.findViewById(ViewIds.pnl_name2);
		View pnlHeader = null;
		if(mainLayout != null)
		{
			pnlHeader = mainLayout.findViewById(ViewIds.pnl_header);
		}

		if(nameView != null && crosshairEnabled == false)
		{
			// A two-part name fills the two name lines. Otherwise market types 11, 12 and 13 show
			// the code, and a null market type shows the name, or the code when the name is null.
			String[] name2 = currentItem.name2;
			if(name2 != null)
			{
				TextView txtName2_1 = (TextView) mainLayout.findViewById(ViewIds.txt_name2_1);
				TextView txtName2_2 = (TextView) mainLayout.findViewById(ViewIds.txt_name2_2);

				txtName2_1.setText(name2[0]);
				txtName2_2.setText(name2[1]);
				nameView.setVisibility(View.GONE);
				pnlName2.setVisibility(View.VISIBLE);
			}
			else
			{
				String[] marketType = {"11", "12", "13"};
				if(currentItem.marketType == null)
				{
					String name = currentItem.name;
					if(name == null)
					{
						name = currentItem.code;
					}
					nameView.setText(name);
				}
				else if(currentItem.marketType.equals(marketType[0]) || currentItem.marketType.equals(marketType[1]) || currentItem.marketType.equals(marketType[2]))
				{
					nameView.setText(currentItem.code);
				}
				else
				{
					nameView.setText(currentItem.name);
				}
				nameView.setVisibility(View.VISIBLE);
				pnlName2.setVisibility(View.GONE);
			}
		}

		secondarySlidingView = (SlidingView) mainLayout.findViewById(ViewIds.slidingTitle);
		if(CommonInfo.stockIndex == 3 && configBundle.getBoolean("Full") == true)
		{
			slidingView = secondarySlidingView;
		}

		if(secondarySlidingView != null)
		{
            String[] name2 = currentItem.name2;
            if(name2 == null)
            {
                String[] marketType = {"11", "12", "13"};
                if(currentItem.marketType == null)
                {
                    String name = currentItem.name;
                    if(name == null)
                    {
                        name = currentItem.code;
                    }
					secondarySlidingView.setTextName(name);
                }
                else if(currentItem.marketType.equals(marketType[0]) || currentItem.marketType.equals(marketType[1]) || currentItem.marketType.equals(marketType[2]))
                {
                    secondarySlidingView.setTextName(currentItem.code);
                }
                else
                {
                    secondarySlidingView.setTextName(currentItem.name);
                }
            }
            else
            {
                secondarySlidingView.setTextName(currentItem.name);
            }

			// Sliding between items is turned on or off only on first load or after rotation, and
			// only when the list holds more than one stock.
			if(!dataLoaded || rotated)
			{
				secondarySlidingView.setEnableSliding(stockList.size() <= 1 ? false : true);
			}
			secondarySlidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {

				@Override
				public void onVisibilityChanged(boolean isVisible) {
					if(CommonInfo.stockIndex == 3 && configBundle.getBoolean("Full") == true)
					{
						BaseBundle compositeData = StockAppUtils.getCompositeData(compositeKey);
						if(compositeData != null){
							stockIndex = compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
						}
						itemAdapter.notifyDataSetChanged();
					}

					if (isVisible) {
						switch (CommonInfo.stockIndex) {
							case 0:
							case 1:
							case 2:
							case 3:
								// The item menu takes the right third of the screen width: a 1080
								// px screen gives an offset of 720 and a width of 360.
								menuPopup.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 2.0f / 3.0f));
								menuPopup.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3.0f));
								menuPopup.setAnchorView(secondarySlidingView);
								menuPopup.show();
								menuPopup.getListView().setSelection(stockIndex);
								menuPopup.getListView().setPadding((int)DisplayUtil.dpToPx(activity, 5), 0, (int)DisplayUtil.dpToPx(activity, 5), 0);
								menuPopup.getListView().setDivider(new ColorDrawable(Color.BLACK));
								menuPopup.getListView().setDividerHeight((int) DisplayUtil.dpToPx(activity, 1));
								menuPopup.getListView().setCacheColorHint(0);
								break;
						}
					} else {
						switch (CommonInfo.stockIndex) {
							case 0:
							case 1:
							case 2:
							case 3:
								menuPopup.dismiss();
								break;
						}
					}
				}

				@Override
				public void onPrevious() {
					dataLoaded = true;
					switch (CommonInfo.stockIndex)
					{
						case 0:
							showPreviousItem();
							break;
						case 1:
							showPreviousItem();
							break;
						case 2:
							showPreviousItem();
							break;
						case 3:
							getParentFragment().handleActivityResult(106, 0, null);
							break;
					}
				}

				@Override
				public void onNext() {
					dataLoaded = true;
					switch (CommonInfo.stockIndex)
					{
						case 0:
							showNextItem();
							break;
						case 1:
							showNextItem();
							break;
						case 2:
							showNextItem();
							break;
						case 3:
							getParentFragment().handleActivityResult(105, 0, null);
							break;
					}
				}
			});

            if(menuPopup != null)
            {
                menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (secondarySlidingView != null) {
                            secondarySlidingView.close();
                        }
                    }
                });
            }
		}

		if(crosshairEnabled == false)
		{
			mainLayout.findViewById(ViewIds.pnl_stock).setVisibility(isHeaderSelected == true ? View.VISIBLE : View.GONE);
			if(mainLayout.findViewById(ViewIds.pnl_header) != null) mainLayout.findViewById(ViewIds.pnl_header).setSelected(isHeaderSelected);
		}

		// A missing item or an item carrying an error shows the error panel and discards chartData
		// instead of requesting data.
		if (currentItem == null || currentItem.error != null)
		{
			chartData = null;

			TextView errorTextView = (TextView) mainLayout.findViewById(ViewIds.txt_error);
			if (currentItem != null)
			{
				DisplayUtil.setTextFit(errorTextView, "" + currentItem.error + "(\u6280\u8853\u7dda\u5716)", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 16), Color.WHITE);
			}
			else
			{
				DisplayUtil.setTextFit(errorTextView, "error(\u6280\u8853\u7dda\u5716)", (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 16), Color.WHITE);
			}
			mainLayout.findViewById(ViewIds.pnl_chart).setVisibility(View.GONE);
			mainLayout.findViewById(ViewIds.pnl_error).setVisibility(View.VISIBLE);
		}
		else
		{
            pendingTask.reloadData();
			mainLayout.findViewById(ViewIds.pnl_chart).setVisibility(View.VISIBLE);
			mainLayout.findViewById(ViewIds.pnl_error).setVisibility(View.GONE);
		}

		// dataLoaded is set by a previous/next swipe and lasts for a single refresh only.
		if(dataLoaded)
		{
			dataLoaded = false;
		}
	}

	// Appends newly received records to the cached record of this chart, trimmed to the request limit;
	// drops the cache entry when the records do not join up.
	private void mergeRecordFile(String filtrate, String[] fileNames) {
		byte[] dataA = DiskCacheUtility.readBytes(recordCache, getChartKey());
		if (dataA == null)
			return;

		String dataASplit = String.valueOf((char) 2);
		String dataBSplit = String.valueOf((char) 3);

		// The cached record is a set of blocks split by char 3; each block is fields split by char
		// 2, written as key=value. S must equal the current item's code and T the current request
		// code, or the method returns and leaves the cache untouched. C holds the record count and
		// D holds the newline-separated rows.
		String data = StockAppUtils.bytesToString(AppConfigHelper.copyAll(dataA));
		if (data.length() > 0)
		{
			String[] dataASet = data.split(dataBSplit);
			String dataSet = null;
			int dataCountA = 0;
			String[] tmpAry2 = null;

			String[] tmpAry = null;
			for (int i = 0; i < dataASet.length; i++)
			{
				tmpAry = dataASet[i].split(dataASplit);
				for (int j = 0; j < tmpAry.length; j++)
				{
					tmpAry2 = tmpAry[j].split("=");
					if (tmpAry2[0].equalsIgnoreCase("S") && tmpAry2.length > 1)
					{
						if (!currentItem.code.equals(tmpAry2[1]))
						{
							return;
						}
					}
					else if (tmpAry2[0].equalsIgnoreCase("T") && tmpAry2.length > 1)
					{
						if (!dataRequest.requestCode.equals(tmpAry2[1]))
						{
							return;
						}
					}
					else if (tmpAry2[0].equalsIgnoreCase("C") && tmpAry2.length > 1)
					{
						dataCountA = Integer.parseInt(tmpAry2[1]);
					}
					else if (tmpAry2[0].equalsIgnoreCase("D") && tmpAry2.length > 1)
					{
						dataSet = tmpAry2[1];
					}
				}
			}

			String[] fileBSet2 = null;

			int dataCountB = 0;
			String dataB = null;
			// Only the first D field of the incoming records is used. The last C seen before it
			// sets dataCountB.
			for (int i = 0; i < fileNames.length; i++)
			{
				fileBSet2 = fileNames[i].split(dataASplit);
				for (int j = 0; j < fileBSet2.length; j++)
				{
					tmpAry2 = fileBSet2[j].split("=");
					if (tmpAry2[0].equalsIgnoreCase("C") && tmpAry2.length > 1)
					{
						dataCountB = Integer.parseInt(tmpAry2[1]);
					}
					else if (tmpAry2[0].equalsIgnoreCase("D") && tmpAry2.length > 1)
					{
						dataB = tmpAry2[1];
						break;
					}
				}
			}

			// The two parts join only when the first comma field of the last cached row equals the
			// first comma field of the first new row. If they differ, the cached entry is removed
			// and flushed, so the next load starts from scratch.
			String tmpStr = dataSet.substring(dataSet.lastIndexOf("\n") + 1, dataSet.length());
			String tmpStrAry = tmpStr.split(",")[0];
			String tmpStrAry2 = dataB.substring(0, dataB.indexOf(","));
			if (!tmpStrAry.equals(tmpStrAry2))
			{
				DiskCacheUtility.remove(recordCache, filtrate);
				DiskCacheUtility.flushCache(recordCache);
				return;
			}

			// The limit follows the crosshair mode: compactTickLimit (300) when it is on,
			// fullTickLimit (1000) otherwise.
			int reqestCount = crosshairEnabled ? compactTickLimit : fullTickLimit;
			// A merge happens only when the combined count exceeds the limit while the new part
			// alone stays below it. Any other combination drops the cache entry.
			if ((dataCountA + dataCountB > reqestCount) && dataCountB < reqestCount)
			{
				String[] dataSet2 = data.split("D=");
				String[] dataSet3 = null;

				int number = 0;
				// This skips the first dataCountB - 1 rows of the cached D data so the result
				// stays near the limit. For example, with a limit of 1000, 990 cached rows and 20
				// new rows, the total is 1010, so 19 leading rows are skipped.
				for (int i = 0; i < (dataCountB - 1); i++)
				{
					number = dataSet2[1].indexOf("\n", number) + 1;
				}
				data = dataSet2[0] + "D=" + dataSet2[1].substring(number, dataSet2[1].length());

				// The text is cut at the first occurrence of the join key and dataB is appended,
				// so the overlapping row comes only from the new records.
				dataSet3 = data.split(tmpStrAry);
				data = dataSet3[0];
				data += dataB;
				data.trim();

				DiskCacheUtility.writeBytes(recordCache, filtrate, StockAppUtils.stringToUtf8Bytes(data));
				DiskCacheUtility.flushCache(recordCache);
			}
			else
			{
				DiskCacheUtility.remove(recordCache, filtrate);
				DiskCacheUtility.flushCache(recordCache);
			}
		}
	}

	private ResponseHandler pushListener = new ResponseHandler() {
		@Override
		public void onPayload(final String category, String filePath, byte[] data) {
			// Only the first parsed item is used, and a push for any code other than the current
			// item's is ignored.
			ArrayList<STKItem> itemSet = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items;
			STKItem pushItem = itemSet.get(0);
			if(pushItem.code.equals(currentItem.code) == false)
			{
				return;
			}else{
				StockItemHelper.updateItem(currentItem, pushItem);
				// Buying is enabled only for market type 10 items whose cBuy is set, non-empty and
				// not "1".
				buyEnabled = AppConfigHelper.isMarketType10(activity, currentItem) &&
						currentItem.cBuy != null && !currentItem.cBuy.equals("") &&
						!currentItem.cBuy.equals("1") ? true : false;
				TextRenderer.setItem(buyEnabled, currentItem);
				Message msg = uiHandler.obtainMessage(100004, currentItem);
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void onNotice(String category, String filePath) {
		}
	};
}
