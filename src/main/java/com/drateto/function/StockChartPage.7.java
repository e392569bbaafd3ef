package com.drateto.function;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartOverlayDrawable;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.TextRenderer;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.object.EnumSet$ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeCMPointTechAgentData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.DisplayUtil;
import app.chart.data.StockChartData;
import app.chart.setting.ChartKey;
import app.chart.setting.LayerSelectPopup;
import app.chart.setting.TechSettings;
import app.events.OnObserverNotifyListener;
import app.events.SettingsStore;
import app.messages.MessageProperties;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.net.NetworkManager;
import app.prefs.PrefKeys;
import ui.adapter.ItemListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

/** 技術分析圖頁面 */
public class StockChartPage extends BaseChartFragment
		implements OnObserverNotifyListener, View.OnClickListener, ChartView.OnChartEventListener, ItemListener {
	/** 圖表放大全螢幕模式 */
	private boolean fullScreen = false;
	/** 主要內容面板 */
	private RelativeLayout rootLayout = null;
	/** 圖表內容面板 */
	private ChartView mainChart = null;
	/** 是否已經歷經旋轉 */
	private boolean rotated;
	/** 期別選單 */
	protected ListPopupWindow periodPopup;
	/** 日期類型選單 */
	protected ListPopupWindow dateTypePopup;
	/** 點位組合選單 */
	protected ListPopupWindow pointPopup;
	/** 補位圖型 */
	protected Drawable bgAlt;
	/** 焦點圖型 */
	protected Drawable bgFocus;
	/** 選取態圖型 */
	protected Drawable bgPressed;
	/** 禁用態圖型 */
	protected Drawable bgDisabled;
	/** 副圖種類 */
	private int[] subChartTypes = new int[] { 2, 0, 0 };
	/** 選單可視狀態 */
	private boolean[] menuVisibility = { false, false, false };
	/** 技術圖控制物件 */
	private TechDataRequester chartController = null;
	/** 標的指定索引 */
	private int itemPosition = 0;
	/** 技術圖資料物件 */
	private StockChartData chartData = null;
	/** 圖表設定資訊 */
	private TechSettings chartSettings;
	/** 狀態列 */
	private View dataPanel;
	/** 期別文字 */
	private TextView ftypeText;
	/** 日期類型文字 */
	private TextView dateTypeText;
	/** 點位組合文字 */
	private TextView pointText;
	/** 進度列 */
	private RelativeLayout mainLayout;
	/** 點位組合清單 */
	private ArrayList<NativeCMPointTechAgentData> agentList;
	/** 句柄控制主體 */
	private UiHandler uiHandler;
	/** 時鐘搜尋控制体 */
	private RefreshTimer clockHandler;
	/** 本地端磁碟快取 */
	private DiskLruCache cacheHandle;
	/**** 控制旗標 *****/
	/** 是否已經被回收 */
	private boolean destroyed = false;
	/** 圖表框架是否已經準備好顯示 */
	private boolean isReady = false;
	/** 知道是否能按下購買按鈕的旗標 */
	private boolean canBuy = false;
	/**** 基本資訊 ****/
	/** 頁面代號 */
	private String pageKey;
	/** 點位參數 */
	private String marketCode;
	/** K線期別 */
	private int currentPeriod;
	/** 圖表類型 */
	private int currentChartType;
	/** 期別(類型)管理 */
	private PeriodConfig frequencyState;
	/** 技術指標框架設定 */
	private ChartOverlayDrawable chartSettings2 = null;
	/** 能否選用技術圖快取的記號 */
	private boolean cacheEnabled = false;
	/** 當前功能顯示的媒材配置型態代號 */
	private int layoutMode = -1;
	/** 當前頁面索引 */
	protected int itemIndex;
	/***** 產品資訊 ****/
	/** 功能應用產品集合 */
	protected ArrayList<STKItem> itemList;
	/** 當前顯示的標的物件 */
	private STKItem stockItem;
	/** 模式分別 */
	private int chartMode = 0;
	/** 查詢時的索引位置 */
	private int inquiryIndex;
	/** 以字串標注的全局資源 */
	private Properties labelProperties;
	/** 功能應用產品集合(複合版面) */
	private ArrayList<STKItem> itemSet;
	/** 觸控訊號監測組件 */
	private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
	/** 圖表元件是否正在被使用者觸摸 */
	private boolean isTouchingChart = false;
	/** 當前選取項目 */
	private int selectedIndex = -1;
	/** 預計操作的分析圖位置狀態 */
	private SelectionState pendingTimeScale = null;

	private AdapterView.OnItemClickListener itemClickListener3 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			menuPopup.dismiss();
			if (CommonInfo.stockIndex == 1) {
				switchItem(position);
			}
		}
	};

	/** 每秒循環的計時控制 */
	private class RefreshTimer extends Handler {

		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

		private long startTime = 0;

		private long deadline = 0;

		public boolean enabled = true;

		public RefreshTimer() {
			this.sendEmptyMessageDelayed(0, 1000);
		}

		/** 循環重置監視狀態 */
		public void restart() {
			clockHandler.removeCallbacksAndMessages(null);
			this.sendEmptyMessageDelayed(0, 1000);
		}

		public void extendDeadline() {
			deadline = System.currentTimeMillis() + 3 * 1000;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!fullScreen) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				uiHandler.sendEmptyMessage(6);
				if (getActionBar() != null)
					getActionBar().hide();
			} else
				uiHandler.sendEmptyMessage(7);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode==BehaviorUtility.REQUEST_CODE_A){

			BehaviorUtility.getInstance().addEventWithIndex(activity,"TechniqueDiagram",BehaviorUtility.REQUEST_CODE_A);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.hasFullView = true;

		this.functionCode = "TechniqueDiagram";

		this.currentPeriod = configBundle.getInt("d_type");
		this.currentChartType = configBundle.getInt("f_type");
		this.marketCode = configBundle.getString("point");
		this.cacheEnabled = "Y".equals(stringProperties.getProperty("TechDiagramEnableCache", "N"));
		this.labelProperties = MessageProperties.loadMessages(this.activity);
		this.clockHandler = new RefreshTimer();
		this.frequencyState = new PeriodConfig();
		this.uiHandler = new UiHandler();

		// 是否開啟於全螢幕模式
		this.fullScreen = isComposite;

		// 複合式裝置功能
		Bundle compositeData = StockAppUtils.getCompositeData(compositeKey);
		itemPosition = (compositeData != null) ? compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION) : 0;

		itemSet = SettingsStore.extras.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
		// The composite list is read from the bundle only when the shared extras give no list or
		// itemList is unset, so an existing non-empty shared list wins.
		if ((itemList == null || itemSet == null || itemSet.isEmpty())
				&& compositeData != null && compositeData.containsKey(PrefKeys.COMPOSITE_ITEM_LIST)) {
			itemSet = compositeData.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
		}

		if (fullScreen) {
			// In full-screen mode compositeData must be non-null here; getCompositeData returning
			// null would throw on this line.
			this.stockItem = compositeData.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
			// Buying is allowed only for market type 10 items whose cBuy is set, non-empty and not
			// "1"; an item with cBuy null, "" or "1" leaves canBuy false.
			this.canBuy = AppConfigHelper.isMarketType10(this.activity, this.stockItem) && this.stockItem.cBuy != null
					&& !this.stockItem.cBuy.equals("") && !this.stockItem.cBuy.equals("1");
			TextRenderer.setItem(canBuy, this.stockItem);
			// 非 01、02 市場或 ZZ 類型時，將期別 9~11 降為 6~8
			if (!"01".equals(this.stockItem.marketType) && !"02".equals(this.stockItem.marketType)
					|| "ZZ".equals(this.stockItem.type)) {
				// These remaps run before selectPeriod(6) further down, which overwrites
				// periodType for every path, so only the saved frequency keeps the lowered value.
				if (frequencyState.periodType == 9) {
					frequencyState.selectPeriod(6);
					// pageKey is assigned later in this method, so on first creation this key is
					// built from whatever pageKey held before.
					saveFrequency("TechParam_Frequency_" + pageKey, (byte) 6);
				}
				if (frequencyState.periodType == 10) {
					frequencyState.selectPeriod(7);
					saveFrequency("TechParam_Frequency_" + pageKey, (byte) 7);
				}
				if (frequencyState.periodType == 11) {
					frequencyState.selectPeriod(8);
					saveFrequency("TechParam_Frequency_" + pageKey, (byte) 8);
				}
			}
		} else if (savedInstanceState == null) {
			this.stockItem = configBundle.getParcelable("stkItem");
			this.canBuy = AppConfigHelper.isMarketType10(this.activity, this.stockItem) && this.stockItem.cBuy != null
					&& !this.stockItem.cBuy.equals("") && !this.stockItem.cBuy.equals("1");
			TextRenderer.setItem(canBuy, this.stockItem);
		} else {
			stockItem = savedInstanceState.getParcelable("stkItem");
			canBuy = AppConfigHelper.isMarketType10(activity, this.stockItem) && this.stockItem.cBuy != null
					&& !this.stockItem.cBuy.equals("") && !this.stockItem.cBuy.equals("1");
			TextRenderer.setItem(canBuy, this.stockItem);
		}

		// Trading mode overrides the composite flag after the item is loaded, so the observers and
		// saved layout mode in onCreateView are skipped for it.
		if (isTradingModeOn()) {
			this.fullScreen = false;
		}

		// Load Chart Settings
		chartSettings = new TechSettings(activity);
		chartSettings.loadViewParams();

		pageKey = ChartKey.getKey();

		// Decide period
		frequencyState.selectPeriod(6);

		if (stockItem != null && stockItem.marketType != null) {
			String type = stockItem.type;
		}

		if (savedInstanceState != null) {
			rotated = savedInstanceState.getBoolean("Rotate");
		}

		if (CommonInfo.stockIndex == 0) {
			this.setFunctionEnabled(false);
		}

		if (cacheEnabled) {
			cacheHandle = DiskCacheUtility.open(activity, "TD");
		}

	}

	@Override
	public void onScrollReset(int position) {
		// A pending scale is applied only once the chart reports scrolling back to position 0; it
		// is cleared afterwards so later resets do nothing.
		if (position == 0 && pendingTimeScale != null) {
			// Scroll is restored before the selection so selectPosition works against the restored
			// visible range.
			mainChart.setScrollIndex(pendingTimeScale.startPos);
			clearChartState();
			selectPosition(pendingTimeScale.index);
			pendingTimeScale = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!isComposite) {
			functionHost.setOrderEnabled(isMarketEnabled(stockItem.code));
		}
		// Setup touch adaptor
		touchListener.setTouchStateListener(new OnTouchListenerImp1.TouchStateListener() {
			@Override
			public void onTouchStateChanged(boolean active) {
				StockChartPage.this.onChartTouched(active);
			}
		});

		if (CommonInfo.stockIndex == 1) {
			// Assumes composite data exists whenever stockIndex is 1; a null bundle throws here.
			itemIndex = StockAppUtils.getCompositeData(compositeKey).getInt(PrefKeys.COMPOSITE_ITEM_POSITION);

			// Failures of the silent selection are swallowed so view creation continues.
			try {
				((StockDetailFrameOld) s1()).selectItemSilently(itemIndex);
			} catch (Exception e) {
			}
			if (slidingView != null) {
				// itemIndex must be a valid index into itemList, or get() throws.
				slidingView.setTextName(itemList.get(itemIndex).name);
			}
		}

		if (fullScreen) {
			SettingsStore.helper.addObserver(this, EnumSet$ObserverType.WINDOW_CHANGE);
			SettingsStore.helper.addObserver(this, EnumSet$ObserverType.WINDOW_TOUCH);
			this.layoutMode = getSavedMode();
		}

		// The three flags decide which of the three menus show; the branches cover stockIndex 0, 1
		// and 2, and any other index keeps the field's earlier value.
		if (CommonInfo.stockIndex == 1) {
			if (CommonInfo.useCache && isComposite) {
				menuVisibility = new boolean[] { true, false, false };
			} else {
				menuVisibility = new boolean[] { true, true, true };
			}
		} else if (CommonInfo.stockIndex == 2 && isComposite) {
			// layoutMode is only read from saved state when fullScreen, otherwise it stays -1 and
			// the first menu shows.
			if (this.layoutMode == 2) {
				menuVisibility = new boolean[] { false, false, false };
			} else {
				menuVisibility = new boolean[] { true, false, false };
			}
		} else if (CommonInfo.stockIndex == 2 && !isComposite) {
			menuVisibility = new boolean[] { true, true, true };
		} else if (CommonInfo.stockIndex == 0) {
			menuVisibility = new boolean[] { true, true, true };
		}
		if (configBundle.getBoolean("IsStockDetailFrame")) {
			hasFullView = true;
		}
		if (configBundle.getBoolean("NewStockDetail"))
			isNewStockDetail = true;
		else
			isNewStockDetail = false;
		// The item switch popup is built only for stockIndex 1, so itemClickListener3 and
		// menuPopup are used only in that mode.
		if (CommonInfo.stockIndex == 1) {
			if (!CommonInfo.useCache) {
				hasFullView = false;
			}
			itemAdapter = new BaseChartFragment.StockItemAdapter();
			menuPopup = new ListPopupWindow(activity);
			menuPopup.setAdapter(itemAdapter);
			menuPopup.setModal(true);
			menuPopup.setOnItemClickListener(itemClickListener3);
			ColorDrawable drawable = new ColorDrawable(0xF0505050);
			menuPopup.setBackgroundDrawable(drawable);
		}

		// The base view is created and registered only outside composite layouts, before
		// rootLayout is read below.
		if (!isComposite) {
			shouldRegister = true;
			super.onCreateView(inflater, container, savedInstanceState);
			this.functionHost.setMenuEnabled(false);
		}

		chartSettings.loadViewParams();

		destroyed = false;

		// full screen. set ActionBar as invisible.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			getActionBar().hide();
		} else {
			getActionBar().show();
		}

		refreshTitle();

		if (!isComposite) {
			functionHost.setOrderEnabled(isMarketEnabled(stockItem.code));
		}

		if (CommonInfo.stockIndex == 0) {
			mainLayout = rootLayout.findViewWithTag("ProgressBar");
			return rootLayout;
		}
		mainLayout = rootLayout.findViewWithTag("ProgressBar");
		return rootLayout;
	}

	@Override
	public void onDestroyView() {
		// The disk cache is flushed only when it was opened in onCreate, since cacheHandle is set
		// only under the same flag.
		if (cacheEnabled) {
			DiskCacheUtility.flushCache(cacheHandle);
		}

		if (NetworkManager.getInstance().containsPushListener(pushDataListener)) {
			NetworkManager.getInstance().removePushListener(pushDataListener);
		}

		chartSettings.saveViewParams();

		if (!isComposite) {
			this.functionHost.setOrderEnabled(false);
		}

		// The parent view is torn down after settings are saved and order is disabled, but before
		// observers and handlers are released.
		super.onDestroyView();

		if (fullScreen) {
			SettingsStore.helper.removeObserver(this, EnumSet$ObserverType.WINDOW_CHANGE);
			SettingsStore.helper.removeObserver(this, EnumSet$ObserverType.WINDOW_TOUCH);
		}

		// STOCK_CHANGE is removed only when the page left by a full-screen transition; onPause
		// resets this flag, so it usually reads false here.
		if (SettingsStore.extras.getBoolean(PrefKeys.IS_FULL_BACK)) {
			SettingsStore.helper.removeObserver(this, EnumSet$ObserverType.STOCK_CHANGE);
		}

		// Pending handler messages are dropped so no UI message or timer tick runs against a
		// destroyed view.
		uiHandler.removeCallbacksAndMessages(null);
		clockHandler.removeCallbacksAndMessages(null);

		if (chartController != null) {
			chartController.dispose();
		}

		destroyed = true;
	}

	@Override
	public void onWidthChanged(int newWidth) {
	}

	@Override
	public void onPause() {
		super.onPause();
		SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, false);
	}

	@Override
	public void onClick(View v) {
		// Any click pushes the timer deadline to three seconds from now.
		clockHandler.extendDeadline();
		
		if (v.getId() == ViewIds.btn_close || v.getId() == ViewIds.btn_function || v.getId() == ViewIds.btn_order
				|| v.getId() == ViewIds.pnl_revert) {
			// 忽略這些按鈕動作
		} else if (v.getId() == ViewIds.pnl_data_bar_hide) {
			selectPosition(-1);
		} else if (v.getId() == ViewIds.pnl_data_bar_close) {
			selectPosition(-1);
		} else if (v.getId() == ViewIds.pnl_inquiry) {
			// Mode 3 treats the inquiry button as a toggle that clears the selection.
			if (chartMode == 3) {
				selectPosition(-1);
			} else {
				// 取得目前所有顯示的索引位置狀態
				SelectionState range = mainChart.getTimeScale();
				// 查詢位置在顯示範圍內則選取它，否則選取範圍末端
				if (range.startPos <= inquiryIndex && inquiryIndex <= range.endPos) {
					selectPosition(inquiryIndex);
				} else {
					selectPosition(range.endPos);
				}
			}
		} else if (v.getId() == ViewIds.pnl_rotate) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				getActionBar().show();
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// Only stockIndex 3 relayouts at once on return to portrait; other modes rely on
				// the configuration change.
				if (CommonInfo.stockIndex == 3) {
					this.applyChartLayout();
					uiHandler.sendEmptyMessage(7);
				}
			} else {
				// Marks that the user rotated to landscape; onConfigurationChanged clears it on
				// return to portrait.
				rotated = true;

				getActionBar().hide();
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (v.getId() == ViewIds.pnl_zoom) {
			restoreLayout();
		} else if (v.getId() == ViewIds.btn_chart_main) {
			if (fullScreen) {
				return;
			}

			String[] labels = new String[] { "" };
			TechSettings.TechFormula[][] entries = new TechSettings.TechFormula[][] { TechSettings.getFormulaGroups()[0][0] };

			LayerSelectPopup adapter = new LayerSelectPopup(activity, this, 2, labelProperties.getProperty("MAIN_TYPE"),
					chartSettings.chartMain, labels, entries);

			View pnl = rootLayout.findViewById(ViewIds.pnl_popup_window);
			if (pnl != null) {
				adapter.attachToView(pnl);
			} else {
				// Without an embedded popup panel, the popup takes 70% of the root width and 80%
				// of its height; for 1000 by 600 pixels that is 700 by 480.
				adapter.showPopup(v, (int) (rootLayout.getWidth() * 0.7), (int) (rootLayout.getHeight() * 0.8));
			}
		} else if (v.getId() == ViewIds.btn_chart_main_point) {
			String[] labels = new String[] { "常用", "全部" };
			TechSettings.TechFormula[][] entries = new TechSettings.TechFormula[][] {
					chartSettings.preferredLists[0].toArray(new TechSettings.TechFormula[0]), TechSettings.getFormulaGroups()[1][0] };

			LayerSelectPopup adapter = new LayerSelectPopup(activity, this, 3,
					labelProperties.getProperty("MAIN_DIAGRAM_INDEX"), chartSettings.chartMainPoint, labels, entries);

			View pnl = rootLayout.findViewById(ViewIds.pnl_popup_window);
			if (pnl != null) {
				adapter.attachToView(pnl);
			} else {
				adapter.showPopup(v, (int) (rootLayout.getWidth() * 0.7), (int) (rootLayout.getHeight() * 0.8));
			}
		} else if (v.getId() == ViewIds.btn_chart_sub1) {
			// 副圖一不開啟選單
		} else if (v.getId() == ViewIds.btn_chart_sub2) {
			showDiagramPopup(rootLayout, 5, chartSettings.chartSub2);
		} else if (v.getId() == ViewIds.btn_chart_sub3) {
			showDiagramPopup(rootLayout, 9, chartSettings.chartSub3);
		} else if (v.getId() == ViewIds.zoom_in) {
			increaseUnitWidth();
		} else if (v.getId() == ViewIds.zoom_out) {
			decreaseUnitWidth();
		} else if (v.getId() == ViewIds.img_move_left) {
			int select = mainChart.getSelect();
			// Left movement stops at index 0 and reselects the same position instead of going
			// negative.
			if (select > 0) {
				selectPosition(select - 1);
			} else {
				selectPosition(select);
			}
		} else if (v.getId() == ViewIds.img_move_right) {
			int select = mainChart.getSelect();
			// Right movement stops at getEndIndex() - 1, the last valid index.
			if (select < chartData.getEndIndex() - 1) {
				selectPosition(select + 1);
			} else {
				selectPosition(select);
			}
		} else if (v.getId() == ViewIds.pnl_chart_sub1_ctrl) {
			// Types 1 and 3 switch to 2, type 2 switches to 1; other values are ignored.
			switch (subChartTypes[0]) {
				case 1:
					cycleSubChartType(0, 2);
					break;
				case 2:
					cycleSubChartType(0, 1);
					break;
				case 3:
					cycleSubChartType(0, 2);
					break;
			}
		} else if (v.getId() == ViewIds.pnl_chart_sub2_ctrl) {
			switch (subChartTypes[1]) {
				case 1:
					cycleSubChartType(1, 2);
					break;
				case 2:
					cycleSubChartType(1, 1);
					break;
				case 3:
					cycleSubChartType(1, 2);
					break;
			}
		} else if (v.getId() == ViewIds.pnl_chart_sub3_ctrl) {
			switch (subChartTypes[2]) {
				case 1:
					cycleSubChartType(2, 2);
					break;
				case 2:
					cycleSubChartType(2, 1);
					break;
				case 3:
					cycleSubChartType(2, 2);
					break;
			}
		} else if (v.getId() == ViewIds.btnZoomToFull || v.getId() == ViewIds.btnZoomToFullStage3 || v.getId() == ViewIds.btnZoomToFullStage3Layout) {
			// Settings and the period are saved before opening the full view so it loads the same
			// state.
			chartSettings.saveViewParams();
			saveFrequency("TechParam_Frequency_" + pageKey, (byte) this.frequencyState.periodType);

			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TechniqueDiagram");

			Bundle config = new Bundle();
			config.putParcelable("stkItem", stockItem);
			config.putParcelableArrayList("ItemSet", itemSet);
			config.putInt("ItemPosition", itemPosition);
			if (fullScreen) {
				config.putBoolean("IsStockDetailFrame", true);
			}
			config.putInt("CompositeKey", compositeKey);
			bundle.putBundle("Config", config);
			functionHost.doFunctionEvent(bundle, 100, s1());
			// Marks the full-screen trip so onDestroyView removes the STOCK_CHANGE observer.
			SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);
		
		} else if (v.getId() == ViewIds.btnZoomToFullStage2 || v.getId() == ViewIds.btnZoomToFullStage2Layout) {
			// Stage 2 hides the data panel before the same full-view event used by stage 3.
			dataPanel.setVisibility(View.GONE);
			
			chartSettings.saveViewParams();
			saveFrequency("TechParam_Frequency_" + pageKey, (byte) this.frequencyState.periodType);

			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "TechniqueDiagram");

			Bundle config = new Bundle();
			config.putParcelable("stkItem", stockItem);
			config.putParcelableArrayList("ItemSet", itemSet);
			config.putInt("ItemPosition", itemPosition);
			if (fullScreen) {
				config.putBoolean("IsStockDetailFrame", true);
			}
			config.putInt("CompositeKey", compositeKey);
			bundle.putBundle("Config", config);
			functionHost.doFunctionEvent(bundle, 100, s1());
			SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);

		} else if (v.getId() == ViewIds.panel_data_box) {
			if (chartMode == 3) {
				selectPosition(-1);
				// Clearing the selection in mode 3 also reports an active touch, like a touch on
				// the chart.
				touchListener.touchStateListener.onTouchStateChanged(true);
			}
		} else if (v.getId() == ViewIds.pnl_ftype) {
			ftypeText.setCompoundDrawables(null, null, bgPressed, null);
			ftypeText.invalidate();
			periodPopup.show();
		} else if (v.getId() == ViewIds.pnl_date_type) {
			// Chart types 9 through 13 do not open the date type menu.
			if (currentChartType > 8 && currentChartType < 14) {
				return;
			}
			dateTypeText.setCompoundDrawables(null, null, bgDisabled, null);
			dateTypeText.invalidate();
			dateTypePopup.show();
		} else if (v.getId() == ViewIds.pnl_point) {
			// No popup is shown when the agent list is null or empty.
			if (agentList == null || agentList.size() <= 0)
				return;
			// A new popup is built on every click so it reflects the current agentList.
			pointPopup = new ListPopupWindow(activity);
			pointPopup.setWidth(DisplayUtil.toPixels(activity, 150));
			pointPopup.setModal(true);
			pointPopup.setAnchorView(pointText);
			pointPopup.setHorizontalOffset(DisplayUtil.toPixels(activity, -15));
			pointPopup.setAdapter(new AgentListAdapter(agentList, true));

			pointPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// The label only updates for an index inside the current list, guarding
					// against a list that shrank.
					if (selectedIndex > -1 && agentList.size() > selectedIndex) {
						pointText.setText(agentList.get(selectedIndex).agentName);
						pointText.setCompoundDrawables(null, null, bgAlt, null);
					}
				}
			});

			pointPopup.show();
			pointText.setCompoundDrawables(null, null, bgFocus, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change during a chart touch only restores the layout and skips the
		// fragment reattach below.
		if (isTouchingChart) {
			isTouchingChart = false;
			restoreLayout();
			return;
		}else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setFunctionEnabled(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			rotated = false;
			this.setFunctionEnabled(false);
		}

		m1().j().q(selfFragment).b(selfFragment.o1(), selfFragment).j();
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		// Back in landscape returns to portrait and consumes the key instead of leaving the page.
		if (code == KeyEvent.KEYCODE_BACK) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getActionBar().show();
				return true;
			} else if (isNewStockDetail) {
				return super.onKeyDown(code, event);
			} else if (CommonInfo.stockIndex == 0) {
				getActionBar().show();
				m1().H0();
				return true;
			}
		}
		// In stockIndex 3 every key, not only back, restores the layout and is consumed.
		if (CommonInfo.stockIndex == 3) {
			this.restoreLayout();
			return true;
		}
		return super.onKeyDown(code, event);
	}
}
