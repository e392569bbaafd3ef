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
import indicator.BaseChart;
import indicator.CandlestickFullIndicator;
import java.util.ArrayList;
import java.util.Properties;
import app.navigation.StockAppUtils;
import app.net.ResponseHandler;
import app.prefs.PrefKeys;
import app.chart.setting.LayerSelectPopup;
import app.chart.setting.TechSettings;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import app.chart.data.ChartDataTable;
import app.chart.setting.ChartKey;
import app.chart.setting.TechDiagramPopup;
import app.chart.setting.TechDiagramSetupDialog;
import app.dialog.DialogHelper;
import app.dialog.PriceTextRenderer;
import app.events.SettingsStore;
import app.events.StockObserver;
import app.messages.MessageProperties;
import app.navigation.BehaviorUtility;
import app.net.AppLog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.settings.LayoutIds;
import app.telegram.QueryBuilder;
import app.util.PhoneDialer;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartOverlayDrawable;
import com.drateto.finance.chart.ChartRenderer;
import com.drateto.finance.chart.ShapeFactory;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.ToastUtil;
import indicator.Param;
import indicator.VolumeStickIndicator;
import java.text.SimpleDateFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ui.fingerprint.FingerprintHelper;
import widget.ByteDecoder;

public class PanelChartFragment extends BaseChartFragment implements StockObserver, View.OnClickListener, ChartView.OnChartEventListener, ItemListener, Titled {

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
	private PanelGestureListener timerTask = new PanelGestureListener();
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
					getParentFragment().onActivityResult(107, position, null);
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

    // 切換橫直式
    private void toggleOrientation2() {
        // View parameters are saved before the orientation changes, because the switch can
        // recreate the activity and the current layout state would be lost.
        chartSettings.saveViewParams();

        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                // 豎
                activity
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isReady = true;
                break;
            default:
                // 橫
                notifyFunctionCode();

                // Leaving landscape depends on the display mode. Modes 1 with cache and 2 go back
                // a page, and mode 3 with "Full" routes to function 104. Any other mode only gets
                // the function-code notification.
                if (CommonInfo.stockIndex == 1
                        && CommonInfo.useCache) {
                    getFragmentManager().popBackStack();
                } else if (CommonInfo.stockIndex == 2) {
                    getFragmentManager().popBackStack();
                } else if (CommonInfo.stockIndex == 3
                        && configBundle.getBoolean("Full")) {
                    getParentFragment().onActivityResult(104, 0, null);
                }
                break;
        }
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

		updateZoomButtons();
		applyMainChartFormulas(chartSettings.chartMain, chartSettings.chartMainPoint);
		changeSubChartLayer(0, chartSettings.chartSub1);
		changeSubChartLayer(1, chartSettings.chartSub2);
		changeSubChartLayer(2, chartSettings.chartSub3);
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
			functionHost.setVisible(CommonInfo.isLevel2Stock(currentItem));
		}

		if(CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple") == true){
			secondaryChart.setDataAndScroll(null, true);
		}

		if(activeChart != null)
		{
			activeChart.setData(null);
		}

		if(pendingTask != null)
		{
			pendingTask.cancel();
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
				public void onSelectedChanged(boolean isVisible) {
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
								menuPopup.getListView().setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
								menuPopup.getListView().setDivider(new ColorDrawable(Color.BLACK));
								menuPopup.getListView().setDividerHeight(DisplayUtil.dpToPx(activity, 1));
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
				public void onSwipeRight() {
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
							getParentFragment().onActivityResult(106, 0, null);
							break;
					}
				}

				@Override
				public void onSwipeLeft() {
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
							getParentFragment().onActivityResult(105, 0, null);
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

	// ---- members from the pieces PanelChartFragment.2-9 ----


    private void parseChartData(String content, FrequencyHolder requestInfo,
                                StockChartData chartData, byte[] data) {


        // The payload uses control characters as separators: char 2 splits key=value fields within
        // a line, char 3 splits lines. Neither can appear inside a value, so a plain split is
        // enough.
        String strId = String.valueOf(((char) 2));
        String strLine = String.valueOf(((char) 3));

        String result = StockAppUtils.bytesToString(AppConfigHelper
                .copyAll(data));

        // An empty payload returns before anything is parsed, so chartData is left exactly as the
        // caller passed it.
        if (result.length() <= 0)
            return;

        String lines[] = result.split(strLine);

        String fields[] = null;
        String field[] = null;
        for (int i = 0; i < lines.length; i++) {

            fields = lines[i].split(strId);

            for (int j = 0; j < fields.length; j++) {
                // A field is split on "=" as key then value. Only the "D" branch checks that a
                // value exists, so an "S" or "C" field without "=" throws
                // ArrayIndexOutOfBoundsException.
                field = fields[j].split("=");

                if (field[0].equalsIgnoreCase("S")) {
                    // stock quote information
                    String quoteInfo = field[1];
                } else if (field[0].equalsIgnoreCase("T")) {
                    // chart title
                } else if (field[0].equalsIgnoreCase("C")) {
                    // selected item code
                    String selectedCode = field[1];
                } else if (field[0].equalsIgnoreCase("D") && field.length > 1) {
                    // data
                    String list[] = field[1].split("\n");
                    String aline[];
                    // Items whose specialTag holds "I_E3" scale prices with their own tag rules.
                    // Every other item formats by marketType, and that includes the time column.
                    boolean isSpecialMarket = currentItem.specialTag != null
                            && currentItem.specialTag.containsKey("I_E3");
                    // dataCount records the number of rows in the latest "D" block, not a running
                    // total. A second "D" field in the same payload overwrites it.
                    dataCount = list.length;
                    for (int k = 0; k < list.length; k++) {
                        // Each row must hold at least six comma-separated columns: time, open,
                        // high, low, close, volume. A shorter row throws and ends the whole parse.
                        aline = list[k].split(",");

                        long timesecond;
                        float openp;
                        float highp;
                        float lowp;
                        float closep;
                        long volume;
                        if (isSpecialMarket) {
                            // 0 := time
                            timesecond = Long.parseLong(aline[0]);

                            // 1 := Open
                            openp = Float.parseFloat(StockItemHelper
                                    .scaleByTag(currentItem.specialTag,
                                            aline[1]));

                            // 2 := High
                            highp = Float.parseFloat(StockItemHelper
                                    .scaleByTag(currentItem.specialTag,
                                            aline[2]));

                            // 3 := Low
                            lowp = Float.parseFloat(StockItemHelper
                                    .scaleByTag(currentItem.specialTag,
                                            aline[3]));

                            // 4 := Close

                            closep = Float.parseFloat(StockItemHelper
                                    .scaleByTag(currentItem.specialTag,
                                            aline[4]));
                        } else {
                            // 0 := time
                            timesecond = Long.parseLong(PriceFormatUtils
                                    .formatByMarket(currentItem.marketType, aline[0]));

                            openp = Float.parseFloat(PriceFormatUtils
                                    .formatByMarket(currentItem.marketType, aline[1]));

                            highp = Float.parseFloat(PriceFormatUtils
                                    .formatByMarket(currentItem.marketType, aline[2]));

                            lowp = Float.parseFloat(PriceFormatUtils
                                    .formatByMarket(currentItem.marketType, aline[3]));

                            closep = Float.parseFloat(PriceFormatUtils
                                    .formatByMarket(currentItem.marketType, aline[4]));
                        }

                        // 5 := Volume
                        volume = aline[5].indexOf(".") > -1 ? (long) Float
                                .parseFloat(aline[5]) : Long
                                .parseLong(aline[5]);
                        // The append order is open, close, high, low, which differs from the
                        // column order in the row, so keep the arguments in this order.
                        chartData.append(timesecond, openp, closep, highp,
                                lowp, volume);
                    }
                    // The decimal count is assigned once to the static barCount and shared by the
                    // data and both static charts, so all three show prices at the same precision.
                    chartData.setDecimals(barCount = getPriceDecimals());
                    frequencyMapA.setPrecision(barCount);
                    dataSource.setPrecision(barCount);
                    chartData.label = currentItem.type;
                }
            }

        }
    }

    private void requestStockData() {
        // An item that already carries an error is never queried, so no loading indicator is
        // started for it.
        if (this.currentItem.error != null) {
            return;
        }
        requestRedraw();
        // 商品基本資料
        PublishTelegram publisher = PublishTelegram.getInstance();
        String serviceType = publisher.getExchangeServiceType(
                this.currentItem.code, true);

        QueryBuilder qb = QueryBuilder.getInstance();

        String query = qb.buildDefaultStockQuery(this.currentItem.code);

        publisher.sendStockQuery(serviceType, query, new Listener() {
            @Override
            public void onMessage(TelegramResponse tres) {

                hideLoading();

                // The reply is used only when both the transport status and the result code are 0.
                // Anything else shows the server message as a toast.
                if (tres.errorCode == 0 && tres.resultCode == 0) {
                    STKItem current = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.copyAll(tres.rawData)).items.get(0);

                    StockItemHelper.updateItem(currentItem, current);
                    // updateItem can set an error on the item. In that case the subscription, the
                    // push listener and the UI refresh are all skipped.
                    if (currentItem.error != null) {
                        return;
                    }

                    if (!isComposite) {
                        // 訂閱即時報價
                        String exchangeServiceType;
                        PublishTelegram pt = PublishTelegram.getInstance();
                        exchangeServiceType = pt.getExchangeServiceType(
                                currentItem.code, false);
                        pt.sendStocksByList(exchangeServiceType,
                                currentItem.code);
                    }

                    // The check keeps one shared push listener from being registered more than
                    // once when the stock is reloaded.
                    if (!NetworkManager.getInstance().containsPushListener(
                            pushListener)) {
                        NetworkManager.getInstance().addPushListener(
                                pushListener);
                    }
                    stockList.set(stockIndex, currentItem);

                    // The callback may run off the UI thread, so all view updates are posted to
                    // it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshChartLayout(true);
                            dataLoaded = true;
                            autoRefresh = true;
                            refreshContent();
                            if (slidingView != null) {
                                try {
                                    // For market types "11", "12" and "13" the title shows the
                                    // code instead of the name. A null marketType falls into the
                                    // catch block, which then uses the name.
                                    if (!stockList.get(stockIndex).marketType
                                            .equals("11")
                                            && !stockList.get(stockIndex).marketType
                                            .equals("12")
                                            && !stockList.get(stockIndex).marketType
                                            .equals("13")) {
                                        slidingView
                                                .setTextName(stockList
                                                        .get(stockIndex).name);
                                    } else {
                                        slidingView
                                                .setTextName(stockList
                                                        .get(stockIndex).code);
                                    }
                                } catch (Exception e) {
                                    slidingView.setTextName(stockList
                                            .get(stockIndex).name);
                                    e.printStackTrace();
                                }
                            }

                            if (secondarySlidingView != null) {
                                try {
                                    if (!stockList.get(stockIndex).marketType
                                            .equals("11")
                                            && !stockList.get(stockIndex).marketType
                                            .equals("12")
                                            && !stockList.get(stockIndex).marketType
                                            .equals("13"))
                                        secondarySlidingView
                                                .setTextName(stockList
                                                        .get(stockIndex).name);
                                    else
                                        secondarySlidingView
                                                .setTextName(stockList
                                                        .get(stockIndex).code);
                                } catch (Exception e) {
                                    secondarySlidingView.setTextName(stockList
                                            .get(stockIndex).name);
                                    e.printStackTrace();
                                }
                            }

                            // 更新 MenuAdapter
                            refreshMenuAdapter();
                        }
                    });
                } else {
                    ToastUtil.show(activity, tres.message);
                }
            }

            @Override
            public void onDisconnect() {
                ToastUtil.show(
                        activity,
                        getLayoutProperties(activity).getProperty(
                                "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                hideLoading();
            }
        });
    }

    private void syncTimeScale() {
        SelectionState timeScale = mainChart.getTimeScale();
        for (int i = 0; i < chartPeriods.length; i++) {
            if (chartPeriods[i] != 0 && subCharts[i] != null)
                subCharts[i].setTimeScale(timeScale);
        }

        // A selection that falls outside the new visible window is clamped to the nearer edge, so
        // the crosshair stays on screen.
        if (timeScale.index != -1) {
            if (timeScale.index < timeScale.startPos)
                setSelectedIndex(timeScale.startPos);
            else if (timeScale.index > timeScale.endPos)
                setSelectedIndex(timeScale.endPos);
        }
        if (fullLayer != null) {
            fullLayer.setHighlight(timeScale.startPos, timeScale.endPos);
        }
        refreshValueBar2();
        chartDrawable.invalidateSelf();

    }

    // 依各副圖狀態 (1 收合, 2 一般, 3 放大) 更新縮放按鈕圖示與顯示
    private void updateZoomButtons() {
        for (int i = 0; i < buttonIds.length; i++) {
            if (subCharts[i] != null) {
                ImageView zoomButton = (ImageView) mainLayout
                        .findViewById(zoomButtonIds[i]);
                // The state comes from chartPeriods: 1 is collapsed, 2 is normal, 3 is zoomed, and
                // 0 means the slot is unused and is left untouched.
                int state = chartPeriods[i];
                if (state == 1) {
                    zoomButton.setImageResource(R.drawable.slt_ico_extend);
                    zoomButton.invalidate();
                    subCharts[i].setVisibility(View.GONE);
                    subCharts[i].requestLayout();
                } else if (state == 2) {
                    zoomButton.setImageResource(R.drawable.slt_ico_mini);
                    zoomButton.invalidate();
                    subCharts[i].setVisibility(View.VISIBLE);
                    subCharts[i].requestLayout();
                } else if (state == 3) {
                    zoomButton.setImageResource(R.drawable.slt_ico_shrink);
                    zoomButton.invalidate();
                    subCharts[i].setVisibility(View.VISIBLE);
                    subCharts[i].requestLayout();
                }
            }
        }
    }

    private void setStockItem(STKItem item, boolean newFreq) {
        STKItem oldItem = currentItem;
        // The selection is cleared only when the stock code actually changes. Reloading the same
        // item keeps the cursor where it is.
        if (oldItem != null && item != null && !oldItem.code.equals(item.code))
            setSelectedIndex(-1);
        // The fragment works on its own copy, so later edits to currentItem do not touch the
        // caller's item.
        currentItem = new STKItem();
        StockItemHelper.copyItem(currentItem, item);

        // Outside markets "01" and "02", and for type "ZZ", frequency types 8, 9 and 10 are
        // stepped down to 5, 6 and 7. The downgraded type is also saved, so it is reused next
        // time.
        if (!("01".equals(currentItem.marketType) || "02"
                .equals(currentItem.marketType))
                || "ZZ".equals(currentItem.type)) {

            if (dataRequest.typeIndex == 8) {
                dataRequest.applyType(5);
                saveParamByte("TechParam_Frequency_" + frequencyKey, (byte) 5);
            }
            if (dataRequest.typeIndex == 9) {
                dataRequest.applyType(6);
                saveParamByte("TechParam_Frequency_" + frequencyKey, (byte) 6);
            }
            if (dataRequest.typeIndex == 10) {
                dataRequest.applyType(7);
                saveParamByte("TechParam_Frequency_" + frequencyKey, (byte) 7);
            }
        }


        // Buying is enabled only for market type 10 items whose cBuy is present, not empty and not
        // "1".
        buyEnabled = AppConfigHelper.isMarketType10(activity, item) && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1");

        TextRenderer.setItem(buyEnabled, item);

    }

    private void setSelectedIndex(int index) {
        if (mainLayout == null || mainChart == null)
            return;

        if (index == -1 || chartData == null) {
            currentPeriod = 0;
            if (touchListener != null)
                touchListener.setInterceptMode(0);
            mainLayout.findViewById(R.id.pnl_chart_ctrl).setVisibility(
                    View.GONE);
        } else {
            // The index is clamped to the range 0 to getEndIndex()-1. With an end index of 100, a
            // request for 120 becomes 99 and a request for -5 becomes 0.
            index = Math.min(chartData.getEndIndex() - 1, Math.max(0, index));
            currentPeriod = 3;
            if (!crosshairEnabled)
                mainLayout.findViewById(R.id.pnl_chart_ctrl).setVisibility(
                        View.VISIBLE);
        }
        mainChart.setSelect(index);
        if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple"))
            secondaryChart.setSelect(index);
        chartDrawable.invalidateSelf();

        for (int i = 0; i < subChartIds.length; i++) {
            if (chartPeriods[i] != 0 && subCharts[i] != null)
                subCharts[i].setSelect(index);
        }

        if (index != -1) {
            isHeaderSelected = false;
            mainLayout.findViewById(R.id.pnl_stock).setVisibility(View.GONE);
            chartSubCount = index;
            SelectionState timeScale = mainChart.getTimeScale();
            // When the selection lies outside the visible window, every chart scrolls by the
            // shortfall. With a window of 10 to 40 and an index of 45, delta is 5.
            int delta = 0;
            if (index < timeScale.startPos)
                delta = index - timeScale.startPos;
            else if (index > timeScale.endPos)
                delta = index - timeScale.endPos;
            if (delta != 0) {
                mainChart.scrollBy(delta);
                if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple"))
                    secondaryChart.scrollBy(delta);
                for (int i = 0; i < chartPeriods.length; i++) {
                    if (chartPeriods[i] != 0 && subCharts[i] != null)
                        subCharts[i].setTimeScale(timeScale);
                }
                if (fullLayer != null) {
                    fullLayer
                            .setHighlight(timeScale.startPos, timeScale.endPos);
                }
            }
        }

        SelectionState timeScale = mainChart.getTimeScale();
        if ((CommonInfo.stockIndex == 1
                || CommonInfo.stockIndex == 2) && crosshairEnabled) {
            if (index == -1) {
                crosshairLayout.setVisibility(View.INVISIBLE);
            } else {
                // Position is the fraction of the window to the left of the cursor. When it is
                // over one half, the info box moves to the left edge so it does not cover the
                // cursor. If startPos equals endPos, the integer division is 0 over 0, giving NaN.
                double position = (double) (index - timeScale.startPos)
                        / (timeScale.endPos - timeScale.startPos);
                int snap = mainChart.getWidth() - mainChart.getWidthValueScale();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) crosshairLayout
                        .getLayoutParams();
                lp.setMargins(snap / 8, 0, mainChart.getWidthValueScale() + snap / 8,
                        0);

                if (position > 0.5) {
                    // The opposite alignment rule is cleared first. RelativeLayout would otherwise
                    // keep both rules and stretch the box across the chart.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                crosshairLayout.setVisibility(View.VISIBLE);
            }
        }

        updatePanelData2();

        refreshValueBar2();
    }

    private void setFrequencyText(String text) {
        int mode = CommonInfo.stockIndex;
        // The frequency label is blanked everywhere except mode 2 with saved mode 2, and mode 3 in
        // simple layout with a main chart present.
        if (mode == 2 ? getSavedMode() != 2
                : mode != 3 || mainChart == null || !configBundle.getBoolean("Simple"))
            text = "";

        if (crosshairEnabled && mainChart != null) {
            if (CommonInfo.stockIndex == 3
                    && configBundle.getBoolean("Simple")) {
                ((ChartView) simpleLayout.findViewById(R.id.chart_main))
                        .setChartFrequencyText(text);
                ((ChartView) simpleLayout.findViewById(R.id.chart_main))
                        .invalidate();
            } else {
                ((ChartView) mainLayout.findViewById(R.id.chart_main))
                        .setChartFrequencyText(text);
                ((ChartView) mainLayout.findViewById(R.id.chart_main))
                        .invalidate();
            }
        }

    }

    private void saveParamByte(String prefName, byte value) {
        byte[] data = new byte[1];
        data[0] = value;
        SqliteCacheUtil.saveBytes(this.activity, prefName, data);
    }

    /**
     * @param contentHeight requested chart height, -1 for the default height
     */
    private void resizeChartLayout(int contentHeight) {
        Resources res = activity.getResources();
        final int[] attrs = new int[]{android.R.attr.actionBarSize};
        TypedArray ta = activity.obtainStyledAttributes(attrs);
        float actionBarSize = ta.getDimension(0, 0);
        ta.recycle();

        View mainChartLayout = ((ViewGroup) mainLayout
                .findViewById(R.id.pnl_chart)).findViewById(R.id.pnl_chart_dn);

        // The height limit is half of what is left of the screen after the action bar, status bar
        // and navigation bar. For example, (1920 - 112 - 63 - 0) / 2 = 872.
        int maxHeight = ((int) DisplayUtil.getScreenHeight(activity)
                - (int) actionBarSize - PhoneDialer.getStatusBarHeight(activity)
                - DisplayUtil.getNavigationBarHeight(activity)) / 2;

        // A value of -1 asks for the default height, which is 10 pixels under the maximum.
        if (contentHeight == -1) {
            contentHeight = maxHeight - 10;
        }

        int extra = 0;
        // Chart type 2 reserves no space for sub-charts or the full bar, so extra stays at 0.
        if (chartType != 2) {
            for (int i = 0; i < chartPeriods.length; i++) {
                if (chartPeriods[i] != 0)
                    extra += res.getDimensionPixelSize(
                            R.dimen.dmn_pnl_chart_sub_height);
            }
            if (fullScreen) {
                extra += res.getDimensionPixelSize(
                        R.dimen.dmn_pnl_chart_full_height);
            }
        }

        if (contentHeight > maxHeight)
            contentHeight = maxHeight;

        // The content is never shorter than the reserved extra height. When the two are equal, the
        // sub-charts get zero height and no weight.
        if (contentHeight < extra)
            contentHeight = extra;

        LinearLayout.LayoutParams lp = null;
        if (contentHeight != extra) {
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, contentHeight, 1);
        } else {

            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
        }

        // 技術線圖
        for (int i = 0; i < chartPeriods.length; i++) {
            if (subCharts[i] != null)
                subCharts[i].setLayoutParams(lp);
        }

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight, 0);
        mainChartLayout.setLayoutParams(lp);

        // The resulting height is stored separately for landscape and portrait, so each
        // orientation restores its own split.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//保存直屏或橫屏的的時候,底部動態變化後的高度
            chartSettings.setHeightDnH(contentHeight);
        } else {
            chartSettings.setHeightDnV(contentHeight);
        }
        chartSettings.saveViewParams();
    }

    private String buildStackTrace(Exception e) {
        StackTraceElement[] cause = e.getStackTrace();
        StringBuilder messageStr = new StringBuilder();

        for (int i = 0; i < cause.length; i++) {
            messageStr.append(cause[i].toString());
            messageStr.append("\n");
            // The trace is cut after 12 frames, at indices 0 through 11, to keep lastSetting
            // short.
            if (i > 10)
                break;
        }
        lastSetting = messageStr.toString();
        return lastSetting;
    }

    private void showIndicatorPopup(View target, int chartType, byte indicatorId) {
        String items[];
        TechSettings.TechFormula formula[][];

        // The two extra groups, bargaining chip and finance, appear only when either flag is "Y".
        // ForceIncludeNewSub must exist, or the equals call throws a NullPointerException.
        if (((stringProperties.getProperty("TechDiagramIncludeNewSub") != null
                && stringProperties.getProperty("TechDiagramIncludeNewSub")
                .equals("Y")) || stringProperties.getProperty("ForceIncludeNewSub").equals("Y"))) {
            items = new String[]{chartProps.getProperty("COMMON"),
                    chartProps.getProperty("PRICE_AND_VOLUME"),
                    chartProps.getProperty("BARGAINING_CHIP"),
                    chartProps.getProperty("FINANCE")};
            formula = new TechSettings.TechFormula[][]{
                    chartSettings.preferredLists[1]
                            .toArray(new TechSettings.TechFormula[0]),
                    TechSettings.formulaGroups[2][0],
                    TechSettings.formulaGroups[2][1],
                    TechSettings.formulaGroups[2][2]};
        } else {
            items = new String[]{chartProps.getProperty("COMMON"),
                    chartProps.getProperty("PRICE_AND_VOLUME")};
            formula = new TechSettings.TechFormula[][]{
                    chartSettings.preferredLists[1]
                            .toArray(new TechSettings.TechFormula[0]),
                    TechSettings.formulaGroups[2][0]};
        }

        LayerSelectPopup popup = new LayerSelectPopup(activity, this,
                chartType, chartProps.getProperty("SUB_DIAGRAM_INDEX"),
                indicatorId, items, formula);

        View anchor = mainLayout.findViewById(R.id.pnl_popup_window);
        // A dedicated anchor view in the layout takes priority. Without one, the popup opens over
        // the target at 70% of the layout's width and 80% of its height.
        if (anchor != null)
            popup.attachToView(anchor);
        else
            popup.showPopup(target, (int) (mainLayout.getWidth() * 0.7),
                    (int) (mainLayout.getHeight() * 0.8));
    }

    private void requestRedraw() {
        // In landscape the controller shows the loading indicator directly. Every other
        // orientation posts message 4 to uiHandler, which must already be set.
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                functionHost.showLoading();
                break;
            default:
                Handler h = uiHandler;
                h.sendMessage(h.obtainMessage(4, null));
                break;
        }
    }
    private View chartContainer2;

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
                String decVol = PriceFormatUtils.formatAmount(activity, currentItem.marketType, volume);
                m_txtVolume.setText(decVol);
                m_txtVolume1.setText(decVol);
            }
        } catch (Exception e) {
            e.printStackTrace();
            buildStackTrace(e);
            functionHost.addItem(this, "updatePanelData()");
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
        updateZoomButtons();
    }

	//	UPDATE LAYOUT
    private void updateChartLayout() {
        try {
            // The main chart selection is applied first, before either layout branch returns
            // early.
            applyMainChartFormulas(chartSettings.chartMain, chartSettings.chartMainPoint);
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

    private static BaseChart createChartACandlestick;//main
    private static BaseChart createChartBCandlestick;//point

    private static int precision;

    private LinearLayout layout;

    private LinearLayout dataBoxLayout;

    private View barLayout2;
    private View barLayout_t;
    private View barLayout;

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
        if (AppConfigHelper.isViewTagEnabled(activity)) {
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
        // must run before them. Each field holds the view of what it shows: the bars are appended as (open, close,
        // high, low), so getHigh is the close, getLow the high and getClose the low (as StockChartPage reads them).
        m_txtDate = (TextView) (contentLayout = layout = (LinearLayout) mainLayout.findViewById(ViewIds.panel_data_bar)).findViewById(ViewIds.txt_time);//panel_data_bar
        m_txtChg = (TextView) layout.findViewById(ViewIds.txt_open);
        m_txtHi = (TextView) layout.findViewById(ViewIds.txt_close);
        m_txtLow = (TextView) layout.findViewById(ViewIds.txt_hi);

        m_txtClose = (TextView) layout.findViewById(ViewIds.txt_low);
        m_txtVolume = (TextView) layout.findViewById(ViewIds.txt_vol);

        chartMain = (FuturesNumberChartView) layout.findViewById(ViewIds.txt_open_fraction);
        chartSub3 = (FuturesNumberChartView) layout.findViewById(ViewIds.txt_close_fraction);
        chartSub1 = (FuturesNumberChartView) layout.findViewById(ViewIds.txt_hi_fraction);
        chartSub2 = (FuturesNumberChartView) layout.findViewById(ViewIds.txt_low_fraction);

        /* 取得十字線layout */
        crosshairLayout = dataBoxLayout = (LinearLayout) mainLayout.findViewById(ViewIds.panel_data_box);
        dataBoxLayout.setOnClickListener(this);
        m_txtDate1 = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_time);
        m_txtChg1 = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_open);
        m_txtHi1 = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_close);
        m_txtLow1 = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_hi);
        m_txtClose1 = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_low);
        m_txtVolume1 = (TextView) dataBoxLayout.findViewById(ViewIds.box_txt_vol);
        chartFull1 = (FuturesNumberChartView) dataBoxLayout.findViewById(ViewIds.box_txt_open_fraction);
        chartFull4 = (FuturesNumberChartView) dataBoxLayout.findViewById(ViewIds.box_txt_close_fraction);
        chartFull2 = (FuturesNumberChartView) dataBoxLayout.findViewById(ViewIds.box_txt_hi_fraction);
        chartFull3 = (FuturesNumberChartView) dataBoxLayout.findViewById(ViewIds.box_txt_low_fraction);

        layout.findViewById(ViewIds.pnl_data_bar_hide).setOnClickListener(this);
        layout.findViewById(ViewIds.pnl_data_bar_close).setOnClickListener(this);

        /*****************************************************/
        /* 取得參數layout */
        chartContainer2 = barLayout2 = mainLayout.findViewById(ViewIds.panel_setup_bar);
        barLayout2.setOnClickListener(this);
        mainLayout.findViewById(ViewIds.btn_chart_main).setOnClickListener(this);

        Drawable icon = activity.getResources().getDrawable(DrawableRes.tech_button_arrow2);
        // The arrow icon is given explicit 10dp bounds because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws nothing when bounds are empty.
        icon.setBounds(0, 0, DisplayUtil.dpToPx(activity, 10), DisplayUtil.dpToPx(activity, 10));
        ((Button) mainLayout.findViewById(ViewIds.btn_frequency)).setCompoundDrawables(null, null, icon, null);
        ((Button) mainLayout.findViewById(ViewIds.btn_chart_main_point)).setCompoundDrawables(null, null, icon, null);
        ((Button) mainLayout.findViewById(ViewIds.btn_chart_sub1)).setCompoundDrawables(null, null, icon, null);
        ((Button) mainLayout.findViewById(ViewIds.btn_chart_sub2)).setCompoundDrawables(null, null, icon, null);
        ((Button) mainLayout.findViewById(ViewIds.btn_chart_main)).setCompoundDrawables(null, null, icon, null);

        chartArea = barLayout_t = frequencyPanel = mainLayout.findViewById(ViewIds.frequencySelectLayoutStage3);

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
            lpBtnLandscape.setMargins(0, 0, DisplayUtil.dpToPx(activity, 1), 0);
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
                        BehaviorUtility.getInstance().addTechnicalDiagramEvent(activity, btnSel.getId());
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
            chartArea = barLayout_t = frequencyPanel = new View(activity);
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
                        BehaviorUtility.getInstance().addTechnicalDiagramEvent(activity, btnSel.getId());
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
                        changeSubChartLayer(0, chartSettings.chartSub1);
                        changeSubChartLayer(1, chartSettings.chartSub2);
                        changeSubChartLayer(2, chartSettings.chartSub3);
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
                lpBtnLandscape.setMargins(0, 0, DisplayUtil.dpToPx(activity, 1), 0);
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
            LinearLayout.LayoutParams lpbtnZoomToFull = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(activity, 48), LinearLayout.LayoutParams.MATCH_PARENT);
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
            LinearLayout.LayoutParams lpbtnZoomToFull = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(activity, 48), LinearLayout.LayoutParams.MATCH_PARENT);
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
        mainChart.selectionVisible = true;
        if (CommonInfo.layoutMode == 3 && configBundle.getBoolean("Simple")) {
            secondaryChart = (ChartView) simpleLayout.findViewById(ViewIds.chart_main);
            secondaryChart.selectionVisible = true;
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
            chartDrawable = secondaryChart.getTimeScaleDrawable();
            View panel = simpleLayout.findViewById(ViewIds.pnl_time_scale);
            panel.setBackgroundDrawable(chartDrawable);
            chartDrawable.attachView(panel);
        } else {
            chartDrawable = mainChart.getTimeScaleDrawable();
            View panel = mainLayout.findViewById(ViewIds.pnl_time_scale);
            panel.setBackgroundDrawable(chartDrawable);
            chartDrawable.attachView(panel);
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
                chartProps = MessageProperties.loadMessages(activity);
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

        frequencyMapA = createChartACandlestick = ShapeFactory.createShape(fc.code);
        dataSource = createChartBCandlestick = ShapeFactory.createShape(fc2.code);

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
        mainChart.layoutChart();
        mainChart.invalidate();

        // In Simple mode 3 the secondary chart shares the same layer list instance as mainChart,
        // so both charts display the same shape objects.
        if (CommonInfo.layoutMode == 3 && configBundle.getBoolean("Simple")) {
            secondaryChart.setLayers(layers);
            secondaryChart.layoutChart();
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
	private RelativeLayout secondaryLayout = null;
	int[] subChartButtonIds = { ViewIds.btn_chart_sub1, ViewIds.btn_chart_sub2,
			ViewIds.btn_chart_sub3 };
	int[] subChartControlIds = { ViewIds.pnl_chart_sub1_ctrl, ViewIds.pnl_chart_sub2_ctrl,
			ViewIds.pnl_chart_sub3_ctrl };
	private boolean inBackground = false;
	private boolean cacheEnabled = false;

	/** Replaces the layer of a sub chart with the one selected in the settings */
	private void changeSubChartLayer(int prdIdx, byte layerType) {
		ChartView view = subCharts[prdIdx];
		if (view != null) {
			view.setData(null);
			TechSettings.TechFormula setting = chartSettings.findFormula(layerType);
			if (setting != null) {
				subChartLayers[prdIdx] = ShapeFactory.createShape(setting.code);
				BaseChart layer = subChartLayers[prdIdx];
				if (layer != null) {
					layer.setStock(currentItem);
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
				if (setting.level == 0) {
					ChartDataLoader loader = subChartLoaders[prdIdx];
					if (loader != null) {
						loader.cancel();
					}
					subChartLoaders[prdIdx] = null;
					subCharts[prdIdx].setData(chartData);
				} else {
					subCharts[prdIdx].setData(null);
					subChartLoaders[prdIdx] = new ChartDataLoader(currentItem, subCharts[prdIdx], setting);
					if (subChartVisible[prdIdx]) {
						subChartLoaders[prdIdx].loadSeries(prdIdx);
					}
				}
				SelectionState timeScale = mainChart.getTimeScale();
				subCharts[prdIdx].setTimeScale(timeScale);
				if (crosshairEnabled) {
					subCharts[prdIdx].setChartFrequencyText(setting.title);
				}
				subCharts[prdIdx].invalidate();
				((Button) mainLayout.findViewById(subChartButtonIds[prdIdx])).setText(setting.title);
			}
			chartSettings.saveViewParams();
		}
	}

	/** Applies the loaded data to all charts and aligns the value scale panels */
	private void refreshChartLayouts() {
		toggleOrientation();
		mainChart.setDataAndScroll(chartData, true);
		if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
			secondaryChart.setDataAndScroll(chartData, true);
		}
		int scaleWidth = mainChart.getWidthValueScale();
		for (int i = 0; i < 3; i++) {
			if (chartPeriods[i] != 0) {
				ChartView chart = subCharts[i];
				if (chart != null) {
					ChartDataLoader loader = subChartLoaders[i];
					if (loader == null) {
						chart.setData(chartData);
					} else if (subChartVisible[i] && !loadedSeries[i]) {
						loader.loadSeries(i);
					}
				}
			}
		}
		if (activeChart != null) {
			activeChart.setData(chartData);
		}
		setSelectedIndex(-1);
		mainChart.setWidthValueScale(scaleWidth);
		scaleWidth = mainChart.getWidthValueScale(); // the width just set from the chart's own width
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
			simpleLayout.findViewById(ViewIds.pnl_time_scale_ctrl).setLayoutParams(params);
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
			simpleLayout.findViewById(ViewIds.pnl_time_scale).refreshDrawableState();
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
			updateChartState(prdIdx, 3);
			break;
		case 2:
			updateChartState(prdIdx, 1);
			break;
		case 3:
			updateChartState(prdIdx, 2);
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
				getParentFragment().onActivityResult(102, 0, intent);
			} else if (configBundle.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("Scroll", isScrolled);
				getParentFragment().onActivityResult(2, 0, intent);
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
	public void onResume() {
		
		super.onResume();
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
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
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
			functionHost.addItem(this, "reflashAllChart()");
		}
	}

	/**
	 * Parses the technique telegram into the chart data. Records are separated
	 * by \u0003 and fields by \u0002.
	 */
	public void parseTechniqueData(String type, FrequencyHolder frequency,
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
									DiskCacheUtility.writeBytes(recordCache,
											getChartKey(),
											StockAppUtils
											.stringToUtf8Bytes(string));
									DiskCacheUtility.flushCache(recordCache);
								} else if (!crosshairEnabled
										&& Integer.parseInt(count) == fullTickLimit) {
									DiskCacheUtility.writeBytes(recordCache,
											getChartKey(),
											StockAppUtils
											.stringToUtf8Bytes(string));
									DiskCacheUtility.flushCache(recordCache);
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

	public void parseJsonTicks(String type, FrequencyHolder frequency,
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
			touchListener.touchStateListener.onTouchStateChanged(true);
		refreshContent();
	}

	@Override
	public void hideLoading() {
		lastPeriodIndex = -999;
		boolean windowChanged = uiHandler.hasMessages(1); // a window change (WINDOW_CHANGE, chartType set) still to lay out stays
		uiHandler.removeCallbacksAndMessages(null);
		if (windowChanged) uiHandler.sendEmptyMessage(1);
		// Called from network callbacks too; setSelectedIndex updates views (setText), which must
		// run on the UI thread (runOnUiThread runs it at once when already there).
		activity.runOnUiThread(() -> setSelectedIndex(-1));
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
    private static int sharedIndex;
    private View panelRoot;
    private ChartView selectedChart = null;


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
                itemColor = ChartRenderer.paletteColor(itemIndex);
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
                    itemColor = ChartRenderer.paletteColor(itemIndex);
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
            functionHost.addItem(this, "refreshValueBar()");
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
            functionHost.dismissProgress();
        }
    }

    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle datas, Bundle extras) {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        } else if (CommonInfo.stockIndex == 2) {
            // 顯示模式三's stock page (StockDetailFrameDouble) hands its 技術 tab only the item (showItem, then
            // hideLoading, which clears): the tab asks for its bars itself
            requestStockData();
        }
        // In composite mode 3 with the Medium layout, the host is sent request code 1 with this
        // FunctionCode.
        if (isComposite && CommonInfo.stockIndex == 3) {
            if (configBundle.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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

                    applyMainChartFormulas(chartSettings.chartMain, chartSettings.chartMainPoint);
                    changeSubChartLayer(0, chartSettings.chartSub1);
                    changeSubChartLayer(1, chartSettings.chartSub2);
                    changeSubChartLayer(2, chartSettings.chartSub3);
                    refreshValueBar2();
                }
            }
        } else if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode == BehaviorUtility.REQUEST_CODE_C) {
            BehaviorUtility.getInstance().addEventWithIndex(activity, "TechniqueDiagram", requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
            recordCache = DiskCacheUtility.open(activity,"TD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");
        if (!isComposite) {
            functionHost.setVisible(CommonInfo.isLevel2Stock(currentItem));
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
                ((StockDetailFrameOld) getParentFragment()).selectItemSilently(stockIndex);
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
            super.onCreateView(inflater, container, savedInstanceState);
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
        panelRoot = buildChartView();
        contextView = panelRoot;
        if (!isComposite) {
            functionHost.setVisible(CommonInfo.isLevel2Stock(currentItem));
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
    public void onDestroyView() {
        if (cacheEnabled) {
            DiskCacheUtility.flushCache(recordCache);
        }
        // View settings are saved before the parent releases its resources.
        chartSettings.saveViewParams();

        if (!isComposite) {
            functionHost.setVisible(false);
        }

        super.onDestroyView();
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
        NetworkManager.getInstance().removePushListener(pushListener);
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
    public void onPause() {
        super.onPause();
        // Clearing IS_FULL_BACK means a later release won't unregister STOCK_CHANGE unless
        // something sets the flag again.
        SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, false);
    }
	private static int savedPosition;
	private int lastSelectIndex;
	private String desc;
	private boolean chartsLaidOut = false;
	private boolean isDestroyed = false;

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
									.getProperty("TIME_CYCLE"), dataRequest.typeIndex,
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
				chartSettings.saveViewParams();
				new TechDiagramSetupDialog(activity, activity, false,
						dataRequest.periodType, this, 0).show(mainLayout,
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
						getParentFragment().onActivityResult(112, 0, null);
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
									chartSettings.chartMain, dataSet,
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
						chartSettings.preferredLists[0]
								.toArray(new TechSettings.TechFormula[0]),
						TechSettings.formulaGroups[1][0] };
				LayerSelectPopup popup2 = new LayerSelectPopup(activity,
						this, 3,
						chartProps.getProperty("MAIN_DIAGRAM_INDEX"),
						chartSettings.chartMainPoint, dataSet, formulaArray);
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
						4, chartSettings.chartSub1);
			} else if (view.getId() == ViewIds.btn_chart_sub2) {
				showIndicatorPopup(mainLayout,
						5, chartSettings.chartSub2);
			} else if (view.getId() == ViewIds.btn_chart_sub3) {
				showIndicatorPopup(mainLayout,
						9, chartSettings.chartSub3);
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
					updateChartState(0, 1);
					break;
				case 3:
					updateChartState(0, 2);
					break;
				case 1:
					updateChartState(0, 2);
					break;
				default:
					break;
				}
			} else if (view.getId() == ViewIds.pnl_chart_sub2_ctrl) {
				switch (chartPeriods[1]) {
				case 2:
					updateChartState(1, 1);
					break;
				case 3:
					updateChartState(1, 2);
					break;
				case 1:
					updateChartState(1, 2);
					break;
				default:
					break;
				}
			} else if (view.getId() == ViewIds.pnl_chart_sub3_ctrl) {
				switch (chartPeriods[2]) {
				case 2:
					updateChartState(2, 1);
					break;
				case 3:
					updateChartState(2, 2);
					break;
				case 1:
					updateChartState(2, 2);
					break;
				default:
					break;
				}
			} else if (view.getId() == ViewIds.pnl_chart_full_ctrl) {
				fullScreen = false;
				mainLayout.findViewById(ViewIds.pnl_chart_full).setVisibility(View.GONE);
				resizeChartLayout((mainLayout.findViewById(ViewIds.pnl_chart_dn)).getHeight());
				chartSettings.hasFull = false;
				chartSettings.saveLayout();
			} else if (view.getId() == ViewIds.btnZoomToFull
					|| view.getId() == ViewIds.btnZoomToFullStage3
					|| view.getId() == ViewIds.btnZoomToFullStage3Layout) {
				chartSettings.saveViewParams();
				// The chosen frequency is saved before leaving so the full-screen diagram opens on
				// the same period.
				saveParamByte("TechParam_Frequency_" + desc,
						(byte) dataRequest.typeIndex);
				if (CommonInfo.stockIndex == 3
						&& !configBundle.getBoolean("Simple")) {
					getParentFragment().onActivityResult(103, 0, null);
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
					functionHost.attachFragment(stockDetailBundle,
							100, getParentFragment());
					// Marks that the user is returning from the full diagram, so the way back can
					// tell.
					SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);
				}
			} else if (view.getId() == ViewIds.btnZoomToFullStage2
					|| view.getId() == ViewIds.btnZoomToFullStage2Layout) {
				frequencyPanel.setVisibility(View.GONE);
				chartSettings.saveViewParams();
				saveParamByte("TechParam_Frequency_" + desc,
						(byte) dataRequest.typeIndex);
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
				functionHost.attachFragment(stockDetailBundle,
						100, getParentFragment());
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
				ViewGroup container = (ViewGroup) getView();
				// The full-screen layout is rebuilt from scratch, so the old views are removed
				// before the new layout is added.
				container.removeAllViews();
				buildChartView();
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
			onCreateView(LayoutInflater.from(activity),
					((BaseActivity) activity).getContentFrame(), null);
			onActivityCreated(null);
			autoRefresh = true;
			onResume();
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
				functionHost.getContentView();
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
			(chartSettings = new TechSettings(activity)).reloadCharts();
			chartSettings.loadViewParams();
			fullScreen = chartSettings.hasFull;
			refreshChartLayout(true);
			chartsLaidOut = false;
			refreshContent();
			resizeChartLayout(((ViewGroup) mainLayout.findViewById(ViewIds.pnl_chart_dn)).getHeight());
		} else if (eventCode == 1) {
			// A new period makes every loaded series stale; chartData is cleared so the next data
			// replaces it instead of merging into it.
			for (int index = 0; index < loadedSeries.length; index++) {
				loadedSeries[index] = false;
			}
			dataRequest.applyType((params[0]));
			chartData = null;
			applyMainChartFormulas(chartSettings.chartMain,
					chartSettings.chartMainPoint);
			changeSubChartLayer(0, chartSettings.chartSub1);
			changeSubChartLayer(1, chartSettings.chartSub2);
			changeSubChartLayer(2, chartSettings.chartSub3);
			refreshValueBar2();
			SettingsStore.extras.putInt(PrefKeys.TECHNIQUE_RANGE_INDEX,
					dataRequest.typeIndex);
			int freqIdx = dataRequest.typeIndex;
			// The revert periods follow the eight regular ones and are saved three places lower
			if (freqIdx > 7) {
				freqIdx = freqIdx - 3;
			}
			saveParamByte("TechParam_Frequency_" + frequencyKey, (byte) freqIdx);
			if (CommonInfo.stockIndex == 3) {
				Intent intent = new Intent();
				intent.putExtra("functionName", "TechnicalDiagram");
				intent.putExtra("action", "frequencySelect");
				intent.putExtra("data", freqIdx);
				getParentFragment().onActivityResult(110, 0, intent);
			}
			((TextView) mainLayout.findViewById(ViewIds.btn_frequency))
					.setText(dataRequest.timeLabel);
			// The requester is created on first use only and then reused for every reload.
			if (pendingTask == null) {
				pendingTask = new DataRequester();
			}
			pendingTask.reloadData();
			return;
		} else if (eventCode == 2) {
			applyMainChartFormulas(chartSettings.chartMain = (byte) params[0],
					chartSettings.chartMainPoint);
		} else if (eventCode == 3) {
			chartSettings.chartMainPoint = (byte) params[0];
			applyMainChartFormulas(chartSettings.chartMain,
					chartSettings.chartMainPoint);
			refreshValueBar2();
		} else if (eventCode == 4) {
			changeSubChartLayer(0, (chartSettings.chartSub1 = (byte) params[0]));
			refreshValueBar2();
		} else if (eventCode == 5) {
			changeSubChartLayer(1, chartSettings.chartSub2 = (byte) params[0]);
			refreshValueBar2();
		} else if (eventCode == 9) {
			changeSubChartLayer(2, chartSettings.chartSub3 = (byte) params[0]);
			refreshValueBar2();
		} else if (eventCode == 6) {
			// The parameters are loaded for the current period and item, then applied back to the
			// shared data source.
			Param param = dataSource.getParam();
			chartSettings.loadChart(param.getKey(), dataRequest.periodType
					+ "_" + frequencyKey, param);
			dataSource.setParam(param);
			refreshValueBar2();
		} else if (eventCode == 7) {
			// All three sub-chart actions pass chartSub1 as their setting.
			handleSubChartAction(params[0], 0, chartSettings.chartSub1);
		} else if (eventCode == 8) {
			handleSubChartAction(params[0], 1, chartSettings.chartSub1);
		} else if (eventCode == 10) {
			handleSubChartAction(params[0], 2, chartSettings.chartSub1);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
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
	public void setUserVisibleHint(boolean visible)
	{
		super.setUserVisibleHint(visible);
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
			if (destroyed) {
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
						refreshChartLayouts();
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
					parseChartData(currentItem.type, dataRequest, chartData, data);
					// Runs only after the parse succeeds, so an earlier page is never requested on
					// top of data that failed to parse.
					pendingTask.loadEarlier();
				} catch (Exception e) {
					e.printStackTrace();
					DiskCacheUtility.remove(recordCache, getChartKey());
					pendingTask.requestData("", dataRequest, isComposite ? extendedCount
							: defaultCount);
				}
				break;
			case 100003:
				chartData = (StockChartData) message.obj;
				refreshChartLayouts();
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


    public class FrequencyHolder
    {
        private ChartData.Frequency frequency = ChartData.Frequency.Minute;
        private String timeLabel = null;
        int periodType = 0;
        private String periodCode = null;

        private String requestCode = null;

        private String typeCode = null;
        private int typeIndex = 0;
        private String revertFlag = "N";

        /**
         * With no index given, the holder starts at type 5, which is the daily composite.
         */
        private FrequencyHolder()
        {
            applyType(5);
        }

        private FrequencyHolder(int index)
        {
            applyType(index);
        }

        public boolean applyType(int index)
        {
            // Every field is reset first. An index outside 0–10 leaves empty codes and a null
            // frequency and returns false.
            requestCode = "";
            typeCode = "";
            timeLabel = "";
            frequency = null;

            typeIndex = index;
            boolean valid = true;

            switch (index)
            {
                case 0:
                    periodCode = "A";
                    requestCode = "N1";
                    typeCode = "1";

                    timeLabel = chartProps.getProperty("TIME_MINUTE");
                    frequency = ChartData.Frequency.Minute;
                    periodType = 0;
                    revertFlag = "N";
                    break;
                case 1:
                    periodCode = "3";
                    requestCode = "N5";
                    typeCode = "2";

                    timeLabel = chartProps.getProperty("TIME_FIVE_MINUTE");
                    frequency = ChartData.Frequency.FiveMinute;
                    periodType = 4;
                    revertFlag = "N";
                    break;
                case 2:
                    periodCode = "8";
                    requestCode = "N15";
                    typeCode = "3";

                    timeLabel = chartProps.getProperty("TIME_QUARTER");
                    frequency = ChartData.Frequency.QuarterHour;
                    periodType = 5;
                    revertFlag = "N";
                    break;
                case 3:
                    periodCode = "9";
                    requestCode = "N30";
                    typeCode = "4";

                    timeLabel = chartProps.getProperty("TIME_HALF_HOUR");
                    frequency = ChartData.Frequency.HalfHour;
                    periodType = 6;
                    revertFlag = "N";
                    break;
                case 4:
                    periodCode = "4";
                    requestCode = "N60";
                    typeCode = "5";

                    timeLabel = chartProps.getProperty("TIME_HOUR");
                    frequency = ChartData.Frequency.Hour;
                    periodType = 7;
                    revertFlag = "N";
                    break;
                case 5:
                    periodCode = "5";
                    requestCode = "D";
                    typeCode = "6";

                    timeLabel = chartProps.getProperty("TIME_DAY_COMPOSITE");
                    frequency = ChartData.Frequency.Day;
                    periodType = 1;
                    revertFlag = "N";
                    break;
                case 6:
                    periodCode = "6";
                    requestCode = "W";
                    typeCode = "7";

                    timeLabel = chartProps.getProperty("TIME_WEEK_COMPOSITE");
                    frequency = ChartData.Frequency.Week;
                    periodType = 2;
                    revertFlag = "N";
                    break;
                case 7:
                    periodCode = "7";
                    requestCode = "M";
                    typeCode = "8";

                    timeLabel = chartProps.getProperty("TIME_MONTH_COMPOSITE");
                    frequency = ChartData.Frequency.Month;
                    periodType = 3;
                    revertFlag = "N";
                    break;
                case 8:
                    // Cases 8–10 do not set periodCode, so it keeps whatever the previous type set
                    // (null on a fresh holder).
                    requestCode = "D";
                    typeCode = "6X";

                    timeLabel = chartProps.getProperty("TIME_REVERT_DAY");
                    frequency = ChartData.Frequency.Day;
                    periodType = 1;
                    // "Y" marks the revert variant. It shares the request code and frequency with
                    // cases 5–7, and only typeCode and the label differ.
                    revertFlag = "Y";
                    break;
                case 9:
                    requestCode = "W";
                    typeCode = "7X";

                    timeLabel = chartProps.getProperty("TIME_REVERT_WEEK");
                    frequency = ChartData.Frequency.Week;
                    periodType = 2;
                    revertFlag = "Y";
                    break;
                case 10:
                    requestCode = "M";
                    typeCode = "8X";

                    timeLabel = chartProps.getProperty("TIME_REVERT_MONTH");
                    frequency = ChartData.Frequency.Month;
                    periodType = 3;
                    revertFlag = "Y";
                    break;
                default:
                    valid = false;
                    break;
            }

            // The label is pushed to the UI even when the index was invalid, in which case it is
            // empty.
            setFrequencyText(timeLabel);

            return valid;
        }
    }

    private class BackgroundHandler extends Handler
    {
        private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        private long lastFetchTime = 0;
        private long nextRefreshTime = 0;
        public boolean running = true;

        public BackgroundHandler()
        {
            // The tick starts as soon as the handler is built, so chartSettings and the other
            // fields it reads must already be set or null-checked.
            sendEmptyMessageDelayed(0, 1000);
        }

        public void restartTimer()
        {
            // This clears every pending message on the fragment's handler before one new tick is
            // queued, so ticks never stack.
            backgroundHandler.removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, 1000);
        }

        public void postponeRefresh()
        {
            // This moves the period switch three seconds ahead of now.
            nextRefreshTime = System.currentTimeMillis() + 3000;
        }

        @Override
        public void handleMessage(Message message)
        {
            if (destroyed)
                return;

            if (currentItem != null && currentItem.error == null && chartData != null)
            {
                long now = System.currentTimeMillis();
                // 收到Push資料後，每經過refreshInterval重新取得圖形資料
                if (pendingTask != null && pendingTask.pushReceived && now - lastFetchTime > refreshIntervals[chartSettings.refreshMode] && isRefreshing && !inBackground)
                {
                    // Clearing the flag here means a later tick refetches only after another push
                    // sets it again.
                    isRefreshing = false;
                    lastFetchTime = now;

                    // 尚未載入過資料時從頭取得
                    if (chartData.getStartIndex() == 0)
                    {
                        try
                        {
                            if (cacheEnabled && contextView != null)
                            {
                                byte[] cachedData = DiskCacheUtility.readBytes(recordCache, getChartKey());
                                if (cachedData != null && cachedData.length > 0)
                                {
                                    parseChartData(currentItem.type, dataRequest, chartData, cachedData);
                                }
                                else
                                {
                                    // crosshairEnabled selects the larger bar count (300).
                                    // Otherwise defaultCount is used.
                                    pendingTask.requestData("", dataRequest, crosshairEnabled ? extendedCount : defaultCount);
                                }
                            }
                            else
                            {
                                pendingTask.requestData("", dataRequest, crosshairEnabled ? extendedCount : defaultCount);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // The error text is handed to the UI thread through the message rather
                            // than shown from this handler.
                            uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("GET_DATA_ERROR")));
                        }
                    }
                    else
                    {
                        // Ask only for bars after the newest one held. The timestamp is
                        // right-padded with zeros to 14 digits to fit the yyyyMMddHHmmss offset
                        // form. A 12-digit minute value gets two zeros, and an 8-digit day value
                        // gets six.
                        String maxOffset = String.valueOf(chartData.getTimestamp(chartData.getStartIndex() - 1));
                        // The padding appends zeros only, so a value already 14 digits or longer
                        // is sent unchanged.
                        while (maxOffset.length() < 14)
                        {
                            maxOffset += "0";
                        }
                        // The empty count lets the server decide how many newer bars to return
                        // after the offset.
                        pendingTask.requestData(maxOffset, dataRequest, "");
                    }
                }

                // The period state only advances when the header is not selected or the screen is
                // in portrait.
                if (!isHeaderSelected || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                {
                    // currentPeriod為0時設定nextRefreshTime並進入1；為1時，現在時間超過nextRefreshTime後進入2
                    switch (currentPeriod)
                    {
                        case 0:
                            // 設定一個很長的時間，讓currentPeriod先保持在1一大段時間
                            nextRefreshTime = now + 1000000 * 30;
                            currentPeriod = 1;
                            break;
                        case 1:
                            if (now > nextRefreshTime)
                            {
                                currentPeriod = 2;
                            }
                            break;
                    }
                }
            }

            // Clearing running stops the one-second tick. Otherwise each message schedules the
            // next one.
            if (running)
            {
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }


    private class DataRequester implements Listener, ResponseHandler
    {
        private boolean pushReceived = false;
        private boolean cancelled = false;
        private int responseCount = 0;

        public DataRequester()
        {
            // The check keeps the same requester from being registered twice and receiving each
            // push twice.
            if (!NetworkManager.getInstance().containsPushListener(this))
            {
                NetworkManager.getInstance().addPushListener(this);
            }
        }

        private void requestData(String offset, FrequencyHolder frequency, String count)
        {
            if (CommonInfo.isVip())
            {
                String queryString = QueryBuilder.getInstance().buildTypeUrl(currentItem.code, frequency.typeCode, frequency.revertFlag, offset, count, false);
                // The id is remembered so onResponse can drop replies to any earlier request.
                lastPeriodIndex = PublishTelegram.getInstance().sendRdxGetQuery(queryString, this);
            }
            else
            {
                String queryString = QueryBuilder.getInstance().buildChart2Query(
                        currentItem.code,
                        currentItem.marketType + currentItem.type,
                        frequency.requestCode,
                        frequency.revertFlag,
                        offset,
                        count);
                lastPeriodIndex = PublishTelegram.getInstance().sendStockQuery(
                                PublishTelegram.getInstance().getExchangeServiceType(currentItem.code, true),
                                queryString,
                                this);
            }
        }

        @Override
        public void onNotice(String tag, String status)
        {

        }

        @Override
        public void onPayload(String tag, String type, byte[] data)
        {
            if (!cancelled)
            {
                // Only the first parsed item is used. A push for another code is ignored.
                STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);

                if (currentItem != null && currentItem.code.equals(item.code))
                {
                    // This marks that a push has arrived, so the background tick may refetch.
                    isRefreshing = true;
                    StockItemHelper.updateItem(currentItem, item);
                    if (currentItem.marketType != null && currentItem.marketType.equals("06"))
                    {
                        // For market type "06" the pushed volume is divided by 1000 with integer
                        // division, so 12345 becomes 12. A non-numeric volume throws here.
                        currentItem.volume = String.valueOf(Long.parseLong(currentItem.volume) / 1000);
                    }

                    pushReceived = true;
                }
            }
        }

        @Override
        public void onMessage(TelegramResponse result)
        {
            // The progress indicator is dismissed even for cancelled requests or failed ones.
            functionHost.dismissProgress();

            if (!cancelled)
            {
                if (result.errorCode == 0 && result.resultCode == 0)
                {
                    try
                    {
                        // 確認是否為最後一個request
                        if (result.requestId != lastPeriodIndex)
                        {
                            return;
                        }

                        if (currentItem != null)
                        {
                            // 依決定拆解資料方式
                            if(CommonInfo.isVip())
                            {
                                parseJsonTicks(currentItem.type, dataRequest, chartData, result.content);
                            }
                            else
                            {
                                parseTechniqueData(currentItem.type, dataRequest, chartData, result.rawData);
                            }

                            // The first successful reply after a reload posts 100003 for the full
                            // draw. Later replies post 100004 for incremental updates.
                            if (responseCount == 0)
                            {
                                responseCount = 1;
                                // 第一次get
                                uiHandler.sendMessage(uiHandler.obtainMessage(100003, chartData));
                            }
                            else
                            {
                                // 之後的get
                                uiHandler.sendMessage(uiHandler.obtainMessage(100004, chartData));
                            }
                        }
                        else
                        {
                            uiHandler.sendMessage(uiHandler.obtainMessage(100001, "TechniqueDiagram=mItemData==null"));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("GET_DATA_ERROR")));
                    }
                }
                else
                {
                    if (AppLog.level > 0)
                        AppLog.debug("TechDiagram Server ERROR");
                }
            }
        }

        public void cancel()
        {
            cancelled = true;
            // After cancel, pushes and responses are ignored and the listener is unregistered.
            NetworkManager.getInstance().removePushListener(this);
        }

        public void reloadData()
        {
            if (!crosshairEnabled)
            {
                DisplayUtil.fitTextSize((TextView) mainLayout.findViewById(ViewIds.btn_frequency), dataRequest.timeLabel, (int) DisplayUtil.getScreenWidth(activity) / 7, Math.min(DisplayUtil.getRatioSize(activity, 14), 16 * activity.getResources().getDisplayMetrics().density));
            }

            requestRedraw();

            // Counters and data are reset before the request, so the next reply counts as the
            // first load into a fresh table.
            responseCount = 0;
            pushReceived = false;
            currentPeriod = 0;
            chartData = new StockChartData(dataRequest.frequency, currentItem.code, 2);

            try
            {
                if (cacheEnabled && contextView != null)
                {
                    byte[] cachedData = DiskCacheUtility.readBytes(recordCache, getChartKey());
                    if (cachedData != null && cachedData.length > 0)
                    {
                        // Cached bytes are parsed on the UI thread via message 8 instead of being
                        // requested again.
                        uiHandler.sendMessage(uiHandler.obtainMessage(8, cachedData));
                    }
                    else
                    {
                        // Here the count depends on isComposite, not on crosshairEnabled as in the
                        // timer path.
                        requestData("", dataRequest, isComposite ? extendedCount : defaultCount);
                    }
                }
                else
                {
                    requestData("", dataRequest, isComposite ? extendedCount : defaultCount);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("GET_DATA_ERROR")));
            }
        }

        @Override
        public void onDisconnect()
        {
            functionHost.dismissProgress();

            // A timeout is reported only when no chart table exists yet. Later timeouts keep the
            // old data silently.
            if (chartData == null)
            {
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("ERROR_PUBLISH_TIMEOUT")));
            }
        }

        public void loadEarlier()
        {
            // This requires at least one loaded bar. A start index of 0 reads index -1.
            long earliestOffset = chartData.getTimestamp(chartData.getStartIndex() - 1);
            // Minute-based codes ("N…") get "00" appended to the timestamp as seconds. Day, week
            // and month codes send it as is.
            if (dataRequest.requestCode.startsWith("N"))
            {
                pendingTask.requestData(String.valueOf(earliestOffset) + "00", dataRequest, "");
            }
            else
            {
                pendingTask.requestData(String.valueOf(earliestOffset), dataRequest, "");
            }
        }
    }

    public class ChartDataLoader implements Listener
    {
        private STKItem item;
        private ChartView chartView;
        private TechSettings.TechFormula callback;
        private boolean cancelled = false;
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        private ChartDataTable chartData = null;
        private int requestId = -999;

        public ChartDataLoader(STKItem item, ChartView chartView, TechSettings.TechFormula table)
        {
            this.item = item;
            this.chartView = chartView;
            this.callback = table;
        }

        private void requestRange(String tag, String frequency, long rangeMin, long rangeMax)
        {
            String queryString = QueryBuilder.getInstance().buildTsQuery(currentItem.code, tag, frequency, String.valueOf(rangeMin), String.valueOf(rangeMax));
            requestId = PublishTelegram.getInstance().sendStockQuery(
                            PublishTelegram.getInstance().getExchangeServiceType(currentItem.code, true),
                            queryString,
                            this);
        }

        @Override
        public void onMessage(TelegramResponse result)
        {
            if (cancelled)
                return;
            // Only the reply to the latest requestRange call is merged.
            if (result.requestId != requestId)
                return;

            ChartDataTable original = chartData;
            StockChartData mergeSource = PanelChartFragment.this.chartData;

            if (result.errorCode == 0 && result.resultCode == 0)
            {
                if (mergeSource != null)
                {
                    try
                    {

                        String response = StockAppUtils.bytesToString(result.rawData);
                        String[] segments = response.split("\n");
                        // Row 0 is a "key=value" header, and a value of "N" means no data. Data
                        // rows start at index 1 as "time,fields…".
                        String[] firstRow = segments[0].split("=");
                        // With no data, an empty table marked unavailable is installed, so the
                        // layer draws as blank instead of keeping old values.
                        if (response.length() == 0 || firstRow[1].equalsIgnoreCase("N"))
                        {
                            chartData = new ChartDataTable(dataRequest.frequency, item.code, callback.flagCount);
                            chartData.setEnabled(false);
                            chartView.setData(chartData);
                            uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));
                        }
                        else
                        {
                            int originTail;
                            if (original == null)
                            {
                                chartData = new ChartDataTable(dataRequest.frequency, item.code, callback.flagCount);

                                // 以本地的日期做ofs
                                originTail = mergeSource.getEndIndex();
                                int top = segments.length;
                                int localOfs = 0;
                                int remoteOfs = 1;
                                // This is a merge by timestamp that is driven by the main chart's
                                // bars. Each local bar gets the remote row with the same time, or
                                // null when the server has none. Remote rows older than the
                                // current local bar are skipped. Both sequences are assumed
                                // ascending.
                                while (localOfs < originTail)
                                {
                                    long localBarDate = mergeSource.getTimestamp(localOfs);
                                    long remoteBarDate;

                                    if (remoteOfs < top)
                                    {
                                        String[] dataDesc = segments[remoteOfs].split(",");
                                        remoteBarDate = Long.parseLong(dataDesc[0]);
                                        if (localBarDate == remoteBarDate)
                                        {
                                            chartData.addRow(localBarDate, dataDesc);
                                            ++localOfs;
                                            ++remoteOfs;
                                        }
                                        else
                                        {
                                            if (localBarDate < remoteBarDate)
                                            {
                                                chartData.addRow(localBarDate, null);
                                                ++localOfs;
                                            }
                                            else if (localBarDate > remoteBarDate)
                                            {
                                                ++remoteOfs;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Once the remote rows run out, the remaining local bars
                                        // are filled with empty entries, so both tables keep the
                                        // same length.
                                        chartData.addRow(localBarDate, null);
                                        ++localOfs;
                                    }
                                }

                                chartView.setData(chartData);

                                SelectionState localTimeScale = mainChart.getTimeScale();
                                // The layer shares the main chart's time scale, so its bars line
                                // up with the price bars.
                                chartView.setTimeScale(localTimeScale);

                                uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));
                            }
                            else
                            {
                                originTail = mergeSource.getEndIndex();
                                int originEndTime = chartData.getEndIndex();

                                // 將主圖中較新的時間點補進技術資料
                                int x = 0;
                                // Main-chart times newer than the table's first timestamp are
                                // inserted as empty bars, and an empty table takes each time in
                                // turn. Otherwise x advances only when a time is not newer, so
                                // each insert must change getTimestamp(0) or the loop does not end.
                                while (x < originTail)
                                {

                                    long remoteTime = mergeSource.getTimestamp(x);

                                    if (originEndTime > 0)
                                    {

                                        long localTime = chartData.getTimestamp(0);

                                        if (remoteTime == localTime || remoteTime < localTime)
                                        {
                                            x++;
                                            continue;
                                        }

                                        if (localTime < remoteTime)
                                        {

                                            chartData.insertTimestamp(remoteTime);
                                        }
                                        continue;
                                    }

                                    chartData.insertTimestamp(remoteTime);
                                    x++;
                                }

                                // The bound is length - 1, so the last segment is never merged.
                                int localTop = segments.length - 1;
                                int localOfs = 0;
                                int remoteOfs = 1;

                                originEndTime = chartData.getEndIndex();

                                // Rows are matched to existing bars by time. Matching rows fill
                                // the bar, an older row is skipped, and a newer row moves to the
                                // next local bar.
                                while (remoteOfs < localTop)
                                {
                                    String[] dataDesc = segments[remoteOfs].split(",");

                                    long remoteTime = chartData.getTimestamp(localOfs);

                                    long localTime = Long.parseLong(dataDesc[0]);

                                    if (remoteTime == localTime)
                                    {

                                        chartData.setRow(localOfs++, remoteTime, dataDesc);

                                        remoteOfs++;
                                    }
                                    else
                                    {

                                        if (remoteTime >= localTime)
                                        {

                                            if (localTime < remoteTime)
                                            {

                                                remoteOfs++;
                                            }
                                        }
                                        else
                                        {

                                            localOfs++;
                                        }
                                    }
                                }

                                // remoteOfs is passed as the count of remote rows consumed.
                                chartView.updateLayers(chartData, remoteOfs);

                                uiHandler.sendMessage(uiHandler.obtainMessage(100005, chartView));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("GET_DATA_ERROR")));
                    }
                }
            }
            else
            {
                uiHandler.sendMessage(uiHandler.obtainMessage(100001, result.message));
            }
        }

        public void cancel()
        {
            cancelled = true;
        }

        public void loadSeries(int slot)
        {
            StockChartData mergeSource = PanelChartFragment.this.chartData;
            if (mergeSource == null)
                return;

            // The slot is marked loaded before the request is sent, even if the request later
            // fails.
            loadedSeries[slot] = true;

            if (chartData == null)
            {
                // The first load asks for the time span of the main chart's bar 0. Later loads ask
                // only from the layer's bar-0 end time up to the main chart's, which fetches just
                // the newer range.
                requestRange(callback.tag, dataRequest.requestCode, mergeSource.getBar(0).firstTime, mergeSource.getBar(0).lastTime);
            }
            else
            {
                requestRange(callback.tag, dataRequest.requestCode, chartData.getBar(0).lastTime, mergeSource.getBar(0).lastTime);
            }
        }

        @Override
        public void onDisconnect()
        {
            functionHost.dismissProgress();
            uiHandler.sendMessage(uiHandler.obtainMessage(100001, chartProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")));
        }
    }
	private boolean[] chartVisible = new boolean[] {false, false, false};
	private static BaseChart sharedSeries;

	/**
	 * Gesture handler shared by every chart view; each callback branches on the view id, so a new
	 * chart view needs its id added to every branch that should react to it.
	 */
	private class PanelGestureListener implements OnTouchListenerImp1.GestureListener {

		/**
		 * Time-scale start position captured on the first drag event; later drag events scroll
		 * relative to it, and onUp or onFling reset it to -1 so the next drag captures it again.
		 */
		private int startIndex = -1;	//左碰右撞起始值
		long prevTime = 0, startTime = 0;
		@Override
		public boolean onDown(View view, float x, float y) {
			return false;
		}
		@Override
		public boolean onUp(View view) {
			if (view.getId() == ViewIds.chart_main || view.getId() == ViewIds.chart_sub1 ||
					view.getId() == ViewIds.chart_sub2 || view.getId() == ViewIds.chart_sub3)
			{
				startIndex = -1;
			}
			return true;
		}

		@Override
		public boolean onDrag(View view, float prevX, float prevY, float currentX, float currentY) {
			// With the crosshair on, dragging scrolls nothing unless period 3 is active, where a
			// drag moves the selection instead.
			if (crosshairEnabled && currentPeriod != 3) {
				return false;
			}

			// Every gesture postpones the background refresh, so new data does not redraw the
			// chart in the middle of an interaction.
			backgroundHandler.postponeRefresh();
			if (view.getId() == ViewIds.pnl_time || view.getId() == ViewIds.pnl_space
					|| view.getId() == ViewIds.pnl_chart_sub1_ctrl) {

				ViewGroup panel = (ViewGroup) mainLayout.findViewById(ViewIds.pnl_chart);
				ViewGroup minor = (ViewGroup) panel.findViewById(ViewIds.pnl_chart_dn);
				// The new lower-panel height follows the finger: the drag's y position is
				// subtracted from the lower panel's current height.
				int height_Loss = (int) (minor.getHeight() - currentY) ;
				resizeChartLayout(height_Loss);

			} else if (view.getId() == ViewIds.chart_full) {
				int start = fullLayer.getHighlightStart();
				// Half the highlighted window width, so a tap or drag centres the window on the
				// touched point; e.g. highlight 40..100 gives width 30, and touching index 200
				// scrolls to 170.
				int width = (fullLayer.getHighlightEnd() - start) / 2;
				int index = activeChart.indexAt(currentX, currentY);
				mainChart.setScrollIndex(index - width);
				syncTimeScale();
				return true;
			} else if (view.getId() == ViewIds.chart_main
					|| (view.getId() == ViewIds.chart_sub1 || view.getId() == ViewIds.chart_sub2
					|| view.getId() == ViewIds.chart_sub3) && (currentPeriod == 3 || !isDataLoading)) {
				if (currentPeriod == 3) {
					int index = mainChart.indexAt(currentX, currentY);
					if (index != -1) {
						SelectionState time = mainChart.getTimeScale();
						// 限制在時間軸的起訖範圍內
						if (index < time.startPos) index = time.startPos;
						if (index > time.endPos)   index = time.endPos;
						setSelectedIndex(index);
					}
				} else if (chartData != null) {
					// 連續快速拖曳時加速捲動，倍率 1~4
					long now = System.currentTimeMillis();
					int ratio = 1;
					if (now - prevTime < 1000) {
						// The multiplier grows with how long a run of drags has lasted: each event
						// under 1 s after the previous one continues the run. After 5 s the run
						// gives 5000/2000 = 2, and from 8 s on it is clamped to 4; a pause of 1 s
						// or more restarts the run.
						ratio = (int) ((now - startTime) / 2000);
						ratio = (ratio < 1) ? 1 : ratio;
						ratio = (ratio > 4) ? 4 : ratio;
					} else {
						startTime = now;
					}
					prevTime = now;

					SelectionState time = mainChart.getTimeScale();
					// Finger travel converted to bars: pixels divided by bar step, times the
					// multiplier. Dragging left (prevX > currentX) gives a positive offset.
					int offset = (int)((prevX - currentX) / time.step * ratio);
					if (startIndex == -1) {
						startIndex = time.startPos;
					}
					int scrollIndex = startIndex + offset;
					mainChart.setScrollIndex(scrollIndex);
					syncTimeScale();
				}
			}
			return false;
		}

		@Override
		public boolean onSingleTap(View view, float x, float y) {
			backgroundHandler.postponeRefresh();
			if (view.getId() == ViewIds.pnl_header) {
				isHeaderSelected = !isHeaderSelected;
				mainLayout.findViewById(ViewIds.pnl_stock).setVisibility(isHeaderSelected ? View.VISIBLE : View.GONE);
				view.setSelected(isHeaderSelected);
				return true;
			}


			if (view.getId() == ViewIds.chart_main
					|| view.getId() == ViewIds.chart_sub1
					|| view.getId() == ViewIds.chart_sub2
					|| view.getId() == ViewIds.chart_sub3) {

				if (crosshairEnabled) {
					if (view.getId() == ViewIds.chart_sub1) {
						if (currentPeriod == 3) {
							// Taps inside the right-hand value scale are ignored here, so only
							// taps on the plot area move the selection.
							if (x < view.getWidth() - mainChart.widthValueScale) {
								int index = mainChart.indexAt(x, y);
								if (index != -1) {
									setSelectedIndex(index);
								}
							}
						} else {
							// A result of -1 means there is no further preferred indicator, and
							// the sub-chart is left as it is.
							byte sub_chart = chartSettings.nextPreferredSub(chartSettings.chartSub1);
							if (sub_chart != -1) {
								chartSettings.chartSub1 = sub_chart;
								changeSubChartLayer(0, chartSettings.chartSub1);
								refreshChartLayouts();
							}
						}
					} else if (view.getId() == ViewIds.chart_sub2) {
						if (currentPeriod == 3) {
							if (x < view.getWidth() - mainChart.widthValueScale) {
								int index = mainChart.indexAt(x, y);
								if (index != -1) {
									setSelectedIndex(index);
								}
							}
						} else {
							byte sub_chart = chartSettings.nextPreferredSub(chartSettings.chartSub2);
							if (sub_chart != -1) {
								chartSettings.chartSub2 = sub_chart;
								changeSubChartLayer(1, chartSettings.chartSub2);
								refreshChartLayouts();
							}
						}
					} else if (view.getId() == ViewIds.chart_sub3) {
						byte sub_chart = chartSettings.nextPreferredSub(chartSettings.chartSub3);
						if (sub_chart != -1) {
							chartSettings.chartSub3 = sub_chart;
							changeSubChartLayer(2, chartSettings.chartSub3);
							refreshChartLayouts();
						}
					} else if (CommonInfo.stockIndex == 2 && chartType == 2 && view.getId() == ViewIds.chart_main) {
						if (currentPeriod == 3) {
							if (x < view.getWidth() - mainChart.widthValueScale) {
								int index = mainChart.indexAt(x, y);
								if (index != -1) {
									setSelectedIndex(index);
								}
							}
						} else {
							if (frequencyPanel.getVisibility() == View.GONE) {
								frequencyPanel.setVisibility(View.VISIBLE);
							} else {
								frequencyPanel.setVisibility(View.GONE);
							}
						}
					} else if (CommonInfo.stockIndex == 2 && chartType != 2 && view.getId() == ViewIds.chart_main
							&& currentPeriod == 3 && x < view.getWidth() - mainChart.widthValueScale) {
						int index = mainChart.indexAt(x, y);
						if (index != -1) {
							setSelectedIndex(index);
						}
					}
					return false;

				} else {
					if (x < view.getWidth() - mainChart.widthValueScale) {
						if (currentPeriod == 3) {
							int index = mainChart.indexAt(x, y);
							if (index != -1) {
								setSelectedIndex(index);
							}
						} else if (view.getId() == ViewIds.chart_main) {
							if (!crosshairEnabled) {
								// A plain main-chart tap toggles currentPeriod between 0 and 2;
								// switching to 2 is allowed only when the header is not selected
								// or the activity is requested in portrait.
								if (currentPeriod == 2) {
									currentPeriod = 0;
									updatePanelData2();
								} else if (!isHeaderSelected || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
									currentPeriod = 2;
									updatePanelData2();
								}
							}
						} else if (view.getId() == ViewIds.chart_sub1) {
							if (!crosshairEnabled) {
								byte sub_chart = chartSettings.nextPreferredSub(chartSettings.chartSub1);
								if (sub_chart != -1) {
									chartSettings.chartSub1 = sub_chart;
									changeSubChartLayer(0, chartSettings.chartSub1);
									refreshValueBar2();
								}
							}
						} else if (view.getId() == ViewIds.chart_sub2) {
							if (!crosshairEnabled) {
								byte sub_chart = chartSettings.nextPreferredSub(chartSettings.chartSub2);
								if (sub_chart != -1) {
									chartSettings.chartSub2 = sub_chart;
									changeSubChartLayer(1, chartSettings.chartSub2);
									refreshValueBar2();
								}
							}
						} else if (view.getId() == ViewIds.chart_sub3) {
							if (!crosshairEnabled) {
								byte sub_chart = chartSettings.nextPreferredSub(chartSettings.chartSub3);
								if (sub_chart != -1) {
									chartSettings.chartSub3 = sub_chart;
									changeSubChartLayer(2, chartSettings.chartSub3);
									refreshValueBar2();
								}
							}
						}
					} else {
						// 點擊右側數值刻度區：開啟該圖的技術指標設定
						if (!crosshairEnabled) {
							TechSettings.TechFormula type = null;
							Param param = null;
							int index = 0;
							int period = 0;
							if (view.getId() == ViewIds.chart_main) {
								type = chartSettings.findFormula(chartSettings.chartMainPoint);
								param = (sharedSeries != null) ? sharedSeries.getParam() : null;
								// Popup slot indexes: 6 is the main chart, and 7, 8 and 10 are
								// sub-charts 1 to 3.
								index = 6;
								period = 0;
							} else if (view.getId() == ViewIds.chart_sub1) {
								period = chartPeriods[0];
								type = chartSettings.findFormula(chartSettings.chartSub1);
								param = (subChartLayers[0] != null) ? subChartLayers[0].getParam() : null;
								index = 7;
							} else if (view.getId() == ViewIds.chart_sub2) {
								period = chartPeriods[1];
								type = chartSettings.findFormula(chartSettings.chartSub2);
								param = (subChartLayers[1] != null) ? subChartLayers[1].getParam() : null;
								index = 8;
							} else if (view.getId() == ViewIds.chart_sub3) {
								period = chartPeriods[2];
								type = chartSettings.findFormula(chartSettings.chartSub3);
								param = (subChartLayers[2] != null) ? subChartLayers[2].getParam() : null;
								index = 10;
							}

							if (type != null) {
								TechDiagramPopup helper = null;
								// With no indicator parameters there is nothing to edit, so the
								// popup is opened with an empty key, an empty type and no
								// parameter copy.
								if (param == null) {
									helper = new TechDiagramPopup(activity, PanelChartFragment.this, index, period, type, chartSettings, "", "", null);
								} else {
									String paramKey = param.getKey();
									String paramType = String.valueOf(dataRequest.periodType) + "_" + frequencyKey;
									// A copy is handed to the popup, so the layer's own parameters
									// stay unchanged while they are being edited.
									Param paramCopy = param.copy();
									helper = new TechDiagramPopup(activity, PanelChartFragment.this, index, period, type, chartSettings, paramKey, paramType, paramCopy);
								}
								Rect hotArea = new Rect();
								hotArea.top = 0;
								hotArea.bottom = view.getHeight();
								hotArea.right = view.getWidth();
								hotArea.left = hotArea.right - mainChart.getWidthValueScale();
								View popupView = mainLayout.findViewById(ViewIds.pnl_popup_window);
								// An embedded popup container is used when the layout has one;
								// otherwise a floating popup sized to 90% of the layout is shown.
								if (popupView != null) {
									helper.attachToView(popupView);
								} else {
									helper.showPopup(view,(int) (mainLayout.getWidth() * 0.9), (int) (mainLayout.getHeight() * 0.9));
								}
							}
						}
					}
				}

			} else if(view.getId() == ViewIds.chart_full) {
				int start = fullLayer.getHighlightStart();
				int width = (fullLayer.getHighlightEnd() - start) / 2;
				int index = activeChart.indexAt(x, y);
				mainChart.setScrollIndex(index - width);
				syncTimeScale();
				return true;

			}  else if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
				if(frequencyBar.getVisibility() == View.GONE ){
					frequencyBar.setVisibility(View.VISIBLE);

					if(!isPaused) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frequencyBar.getLayoutParams();
						// The bar is made 2 dp shorter only the first time it is shown; isPaused
						// guards the step so later toggles do not shrink it again.
						params.height = params.height - (int) (activity.getResources().getDisplayMetrics().density * 2.0F + 0.5F);
						frequencyBar.setLayoutParams(params);
						isPaused = true;
					}
				} else {
					frequencyBar.setVisibility(View.GONE);
				}
			} else {
				view.getId();
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(View view, float x, float y) {
			// A non-null FRAME argument means the fragment is embedded in a frame; a double tap
			// there only hides the frequency panel and notifies window-change observers.
			String frame = configBundle.getString("FRAME");
			if (frame == null) {
				backgroundHandler.postponeRefresh();
				if (view.getId() == ViewIds.chart_main) {
					if (crosshairEnabled && CommonInfo.stockIndex == 2) {
						return false;
					}

					if (CommonInfo.stockIndex == 1 && CommonInfo.useCache) {
						toggleOrientation2();
					} else if (CommonInfo.stockIndex == 2) {
						toggleOrientation2();
					} else if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Full")) {
						toggleOrientation2();
					} else if (CommonInfo.stockIndex == 3) {
						getParentFragment().onActivityResult(101, 0, null);
						return true;
					}
				} else {
					if (CommonInfo.stockIndex == 3 && configBundle.getBoolean("Simple")) {
						if (configBundle.getBoolean("Simple")) {
							getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
						}
					} else {
						for (int i = 0; i < 3; i++) {
							if (subCharts[i] != null && view.getId() == subCharts[i].getId()) {
								// A double tap on a sub-chart toggles that slot's period between 2
								// and 3.
								if (chartPeriods[i] == 3) {
									updateChartState(i, 2);
								} else {
									updateChartState(i, 3);
								}
								return true;
							}
						}
					}
				}
			} else if (CommonInfo.stockIndex == 2) {
					frequencyPanel.setVisibility(View.GONE);
					Bundle bundle2 = new Bundle();
					bundle2.putString("FRAME", frame);
					SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle2, null);
			}
			return true;
		}

		@Override
		public boolean onZoomIn(View view, float scale, int pixels) {
			backgroundHandler.postponeRefresh();
			// Pinches that move less than one pixel are ignored.
			if (pixels < 1) {
				return false;
			}
			if (view.getId() == ViewIds.chart_main || view.getId() == ViewIds.chart_sub1
					|| view.getId() == ViewIds.chart_sub2 || view.getId() == ViewIds.chart_sub3) {
				return applyZoomScale(scale, pixels);
			}
			return false;
		}

		@Override
		public boolean onZoomOut(View view, float scale, int pixels) {
			if (pixels < 1) {
				return false;
			}
			backgroundHandler.postponeRefresh();
			if (view.getId() == ViewIds.chart_main || view.getId() == ViewIds.chart_sub1
					|| view.getId() == ViewIds.chart_sub2 || view.getId() == ViewIds.chart_sub3) {
				return applyZoomScale(scale, pixels);
			}
			return false;
		}

		@Override
		public boolean onFling(View view, float velocityX, float velocityY) {
			// Flings are handled only while isDataLoading is true and the crosshair is off.
			if (crosshairEnabled || !isDataLoading) {
				return false;
			}
			backgroundHandler.postponeRefresh();
			if (view.getId() == ViewIds.pnl_header
					|| (view.getId() == ViewIds.chart_sub1 || view.getId() == ViewIds.chart_sub2
					|| view.getId() == ViewIds.chart_sub3) && currentPeriod != 3) {
				// 左右滑動切換上一檔/下一檔商品
				if (!isHeaderSelected && currentItem != null) {
					mainLayout.findViewById(ViewIds.pnl_header_button);
					// Positive horizontal velocity, a swipe to the right, moves to the previous
					// item; any other direction moves to the next one.
					if (velocityX > 0)
					{
						dataLoaded = true;
						if(CommonInfo.stockIndex == 2)
						{
							showPreviousItem();
						}else if(CommonInfo.stockIndex == 3){
							getParentFragment().onActivityResult(106, 0, null);
						}
						else if(CommonInfo.stockIndex == 1)
						{
							showPreviousItem();
						}
					}
					else
					{
						if(CommonInfo.stockIndex == 2)
						{
							dataLoaded = true;
							showNextItem();
						}else if(CommonInfo.stockIndex == 3) {
							getParentFragment().onActivityResult(105, 0, null);
						}else if(CommonInfo.stockIndex == 1)
						{
							showNextItem();
						}
					}
				}
				return true;
			} else if (view.getId() == ViewIds.chart_main || view.getId() == ViewIds.chart_sub1
					|| view.getId() == ViewIds.chart_sub2 || view.getId() == ViewIds.chart_sub3) {
				startIndex = -1;
			}
			return false;
		}

		@Override
		public boolean onLongPress(View view, float x, float y) {
			backgroundHandler.postponeRefresh();
			if (view.getId() == ViewIds.chart_main || view.getId() == ViewIds.chart_sub1
					|| view.getId() == ViewIds.chart_sub2 || view.getId() == ViewIds.chart_sub3) {
				if (frequencyPanel != null) {
					if(frequencyPanel.getVisibility() == View.VISIBLE) {
						frequencyPanel.setVisibility(View.GONE);
					}
				}
				// A long press in period 3 clears the selection with -1. In any other period it
				// sets intercept mode 3 and selects the touched bar; when the touch falls outside
				// every bar, the last visible bar at endPos is selected.
				if (currentPeriod == 3) {
					setSelectedIndex(-1);

				} else {
					if (touchListener != null) {
						touchListener.setInterceptMode(3);
					}
					int index = mainChart.indexAt(x, y);
					if (index == -1) {
						SelectionState scale = mainChart.getTimeScale();
						int firstScrAT = scale.endPos;
						setSelectedIndex(firstScrAT);
					} else {
						setSelectedIndex(index);
					}
				}

				// Reports the touch state change as false to the registered listener after a long
				// press on a chart.
				if (touchListener.touchStateListener != null)
					touchListener.touchStateListener.onTouchStateChanged(false);
				return true;
			}
			return false;
		}
	}
}
