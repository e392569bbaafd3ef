package com.drateto.function;

import ui.adapter.ItemListener;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.chart.data.StockChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import events.ObserverCenter;
import app.events.OnObserverNotifyListener;
import indicator.BaseChart;
import indicator.CandlestickFullIndicator;
import indicator.Param;
import app.chart.setting.DiagramParamDialog;
import app.chart.setting.TechSettings;

public class StockChartPage extends BaseChartFragment implements OnObserverNotifyListener, View.OnClickListener
											, ChartView.OnChartEventListener, ItemListener
{
	private UiHandler uiHandler;       
	private RefreshTimer clockHandler;   

	protected ListPopupWindow periodPopup, dateTypePopup;           //選擇模式，選擇歷史天數      
	protected Drawable arrowDrawable, bgDisabled;
    private TextView ftypeText, dateTypeText;


	private int chartMode = 0;		//目前的圖形模式
	private boolean chartReady = false;				// 是否展開個股資訊區
	private boolean fullScreen = false;				// 全螢幕模式
	private RelativeLayout rootLayout = null;
	
	private CandlestickFullIndicator chartProvider;
	private String pageKey;
	private STKItem stockItem;

    /**	k 線主圖 */
	private ChartView mainChart = null;
	/**	三個副圖 */
	private int subChartTypes[] = {2, 0, 0};
	private ChartView[] subCharts = {null, null, null};
	private BaseChart[] subChartData = {null, null, null};
	/** 全覽圖, 拖曳時捲動主圖 */
	private ChartView overlayChart = null;
	
	/** K 線的資料 */
	private StockChartData chartData = null;
    /**	歷史K線的週期設定 */
    private PeriodConfig frequencyState;

	
	// 狀態紀錄用
	private int layoutMode = -1;
	private boolean isLandscapeLocked = false;

	// 圖區互動的手勢觸發
	private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
    private boolean gestureEnabled = false;                        // 滑動換股的手勢開關

    private int currentPeriod, currentChartType, lastSelectedIndex = -1;
    private View dataPanel;
	/** 基本設定: 圖號, 日數*/
	private TechSettings chartSettings;

    /** 主圖技術指標資料 */
    private static BaseChart chartDataStore;

    /** 選單項目的字型大小 */
    private int textSize = 12;

	//-----------------------------------------------------------

	// 歷史天數選項
	protected String[] periodLabels = {
			"近日",
			"5日",
			"10日",
			"20日",
			"60日",
			"120日",
			"240日",
	};

	private boolean toggleState = false;

	/**
	 * Routes touch gestures from the chart area views by view id; each handled gesture calls
	 * extendDeadline on the refresh timer to keep it running while the user interacts.
	 */
	private class ChartTouchHandler implements OnTouchListenerImp1.GestureListener {
		private int dragStartIndex = -1;
		long lastScrollTime = 0, burstStartTime = 0;

		@Override
		public boolean onDown(View v, float x, float y) {
			return false;
		}
		
		@Override
		public boolean onUp(View v) {
			if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 ||
					v.getId() == ViewIds.chart_sub3) {
				dragStartIndex = -1;
			}
			return true;
		}
		
		@Override
		public boolean onDrag(View v, float x0, float y0, float x1, float y1) {
			// In full screen, dragging only acts in selection mode; otherwise the gesture is
			// ignored.
			if (fullScreen && chartMode != 3) return false;
			int viewId = v.getId();
			clockHandler.extendDeadline();
			// 拖曳分隔調整子圖比例
			if (viewId == ViewIds.pnl_time || viewId == ViewIds.pnl_space || viewId == ViewIds.pnl_chart_sub1_ctrl) {
				int heightFull = ((ViewGroup) ((ViewGroup) rootLayout.findViewById(ViewIds.pnl_chart)).findViewById(ViewIds.pnl_chart_dn)).getHeight();
				// The new lower-area height is the container height minus the touch y, so dragging
				// the divider up enlarges the sub charts.
				int heightAfter = (int) (heightFull - y1);
				resizeSubCharts(heightAfter);
				return false;
			}
			// 拖曳全覽圖捲動主圖
			if (viewId == ViewIds.chart_full) {
				int start = chartProvider.getHighlightStart();
				// Half the width of the highlighted window in the overview chart, so the touched
				// bar becomes the centre of the main chart view rather than its left edge; e.g.
				// highlight 100..160 gives middle 30.
				int middle = (chartProvider.getHighlightEnd() - start) / 2;
				int index1 = overlayChart.indexAt(x1, y1);
				mainChart.setScrollIndex(index1 - middle);
				clearChartState();
				return true;
			}
			// 移動大圖
			if (viewId == ViewIds.chart_main ||
					((viewId == ViewIds.chart_sub1 || viewId == ViewIds.chart_sub2 || viewId == ViewIds.chart_sub3)
							&& (chartMode == 3 || !gestureEnabled))) {
				// 選取位置
				if (chartMode == 3) {
					int index = mainChart.indexAt(x1, y1);
					if (index != -1) {
						SelectionState state = mainChart.getTimeScale();
						// In selection mode the chosen bar is clamped to the visible range so the
						// cursor never lands on an off-screen bar.
						if (index < state.startPos) index = state.startPos;
						if (index > state.endPos) index = state.endPos;
						selectPosition(index);
					}
					return false;
				}
				if (chartData == null) return false;
				// 連續拖曳時加速捲動
				long currentTimeMillis = System.currentTimeMillis();
				float factor = 1;
				// A gap of one second or more since the previous drag event starts a new burst, so
				// scrolling speed resets to factor 1.
				if (currentTimeMillis - lastScrollTime >= 1000)
					burstStartTime = currentTimeMillis;
				else {
					// Integer division of the burst duration by 2000 yields whole steps only:
					// drags within the first 2 seconds of a burst give 0, clamped up to 1; after
					// 5000 ms the value is 2, after 9000 ms it is 4, and it never exceeds 4.
					factor = (currentTimeMillis - burstStartTime) / 2000;
					if (factor < 1) factor = 1;
					if (factor > 4) factor = 4;
				}
				lastScrollTime = currentTimeMillis;
				SelectionState scale = mainChart.getTimeScale();
				// Pixel distance divided by the width of one bar gives the number of bars to
				// shift; e.g. a 120 px drag with step 10 and factor 2 moves 24 bars. Dragging left
				// (x0 > x1) gives a positive offset and moves later in time.
				int offset = (int) ((x0 - x1) / scale.step * factor);
				// The start position is captured once per drag and every later event offsets from
				// it, so offsets are measured from the drag's origin rather than accumulating;
				// onUp and onFling reset it to -1.
				if (dragStartIndex == -1) dragStartIndex = scale.startPos;
				int startIndex = dragStartIndex + offset;
				mainChart.setScrollIndex(startIndex);
				clearChartState();
				return false;
			}
			return false;
		}	

		@Override
		public boolean onDoubleTap(View v, float x, float y) {
			// A FRAME argument means this page is embedded; double tap then hides the data panel
			// and asks observers to change the window instead of acting on the chart.
			String frame = args.getString("FRAME");
			if (frame == null) {
				clockHandler.extendDeadline();
				if (v.getId() == ViewIds.chart_main) {
					if (fullScreen && CommonInfo.stockIndex == 2)
						return false;
					if (CommonInfo.stockIndex == 1 && CommonInfo.enableFullScreen) {
						toggleFullScreen();
					} else if (CommonInfo.stockIndex == 2) {
						toggleFullScreen();
					}
				} else {
					// 副圖雙擊切換圖形類型
					for (int i = 0; i < 3; i++) {
						if (subCharts[i] != null && v.getId() == subCharts[i].getId()) {
							// Double tap toggles a sub chart between types 2 and 3; any other type
							// switches to 3.
							if (subChartTypes[i] == 3)
								switchSubChartType(i, 2);
							else
								switchSubChartType(i, 3);
							return true;
						}
					}
				}
			} else if (CommonInfo.stockIndex == 2) {
				dataPanel.setVisibility(View.GONE);
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", frame);
				ObserverCenter.instance.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}
			return true;
		}
		
		@Override
		public boolean onLongPress(View v, float x, float y) {
			clockHandler.extendDeadline();
			// 長按選取位置
			if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 ||
					v.getId() == ViewIds.chart_sub3) {
				if (dataPanel != null && dataPanel.getVisibility() == View.VISIBLE) {
					dataPanel.setVisibility(View.GONE);
				}
				// 選取位置
				if (chartMode == 3) {
					selectPosition(-1);
				} else {
					if (touchListener != null)
					{
						// Entering selection on long press sets the touch listener's intercept
						// mode to 3, matching chartMode 3, so later moves select bars instead of
						// scrolling.
						touchListener.setInterceptMode(3);
					}
					int index = mainChart.indexAt(x, y);
					// When the press misses every bar, the last visible bar is selected.
					if (index == -1)
						selectPosition(mainChart.getTimeScale().endPos);
					else 
						selectPosition(index);
				}
				if (touchListener.touchStateListener != null)
					touchListener.touchStateListener.onStateChanged(false);
				
				return true;
			}
			return false;
		}


		@Override
		public boolean onSingleTap(View v, float x, float y)
        {
			clockHandler.extendDeadline();
			if (v.getId() == ViewIds.pnl_header) {
				chartReady = !chartReady;
				rootLayout.findViewById(ViewIds.pnl_stock).setVisibility(chartReady ? View.VISIBLE : View.GONE);
				v.setSelected(chartReady);
				return true;
			}

			if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 ||
					v.getId() == ViewIds.chart_sub3)
            {
				//全屏Mode
				if(fullScreen)
				{
					if (v.getId() == ViewIds.chart_sub1)
                    {
						//選取Mode
						if( chartMode== 3)
                        {
							// 點在數值刻度區外才選取
							if (x < (v.getWidth() - mainChart.widthValueScale))
                            {
								int index = mainChart.indexAt(x, y);
								if (index != -1)
									selectPosition(index);
							}
						}
						// 切換到下一個允許的副圖類型
                        else
                        {
							//取得下個允許的類型
							byte newType = chartSettings.nextPreferredSub(chartSettings.chartSub1);
							if (newType != -1)
                            {
								chartSettings.chartSub1 = newType;
								// This passes the fixed value 79 as the type rather than
								// chartSub1, unlike the sub2 and sub3 branches.
								setupSubChart(0, (byte) 79);
								relayoutCharts();
							}
						}
					} else if (v.getId() == ViewIds.chart_sub2)
                    {
						if( chartMode== 3)
                        {
							// 點在數值刻度區外才選取
							if (x < (v.getWidth() - mainChart.widthValueScale))
                            {
								int index = mainChart.indexAt(x, y);
								if (index != -1)
									selectPosition(index);
							}
						}
                        else
                        {
							byte newType = chartSettings.nextPreferredSub(chartSettings.chartSub2);
							if (newType != -1) {
								chartSettings.chartSub2 = newType;
								setupSubChart(1, chartSettings.chartSub2);
								relayoutCharts();
							}
						}
					} 
					else if(v.getId() == ViewIds.chart_sub3)
					{
						byte newType = chartSettings.nextPreferredSub(chartSettings.chartSub3);
						if (newType != -1) 
						{
							chartSettings.chartSub3 = newType;
							setupSubChart(2, chartSettings.chartSub3);
							relayoutCharts();
						}
					}
					else if (CommonInfo.stockIndex == 2 && layoutMode == 2 && v.getId() == ViewIds.chart_main)
					{
						// 點在數值刻度區外才選取
						if( chartMode== 3 && x < (v.getWidth() - mainChart.widthValueScale))
                        {
							int index = mainChart.indexAt(x, y);
							if (index != -1)
								selectPosition(index);
						}
					}
					else if(CommonInfo.stockIndex == 2 && layoutMode != 2
							&& v.getId() == ViewIds.chart_main)
					{
						if( chartMode== 3)
                        {
							// 點在數值刻度區外才選取
							if (x < (v.getWidth() - mainChart.widthValueScale))
                            {
								int index = mainChart.indexAt(x, y);
								if (index != -1)
									selectPosition(index);
							}
						}
					}
					return false;
				}
				
				// Left of the value scale the tap selects or changes the chart; on the scale
				// itself it opens the indicator parameter dialog.
				if (x < v.getWidth() - mainChart.widthValueScale) {
					// 若是選取模式，選取位置
					if (chartMode == 3) {
						int index = mainChart.indexAt(x, y);
						if (index != -1)
							selectPosition(index);
					}
                    // 不是選取模式，變更圖形
					else {
						if (v.getId() == ViewIds.chart_main) {

                            if (!fullScreen) {
                                // Tapping the main chart toggles chartMode between 2 and 0;
                                // switching into mode 2 requires the info area to be collapsed or
                                // the requested orientation to be portrait.
                                if (chartMode == 2) {
                                    chartMode = 0;		//目前的圖形模式
                                    updateDataBar();
                                } else
                                if (!chartReady
                                        ||activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                    chartMode = 2;		//目前的圖形模式
                                    updateDataBar();
                                }
                            }
						} else if (v.getId() == ViewIds.chart_sub1) {
							// 副圖一點擊不變更圖形
						} else if (v.getId() == ViewIds.chart_sub2) {
							// 全螢幕模式不可以改圖形
							if (!fullScreen)
                            {
								byte newType = chartSettings.nextPreferredSub(chartSettings.chartSub2);
								if (newType != -1) {
									chartSettings.chartSub2 = newType;
									setupSubChart(1, chartSettings.chartSub2);
									refreshValueLabels();
								}
							}	
						} else if (v.getId() == ViewIds.chart_sub3) {
							// 全螢幕模式不可以改圖形
							if (!fullScreen)
							{
								byte newType = chartSettings.nextPreferredSub(chartSettings.chartSub3);
								if (newType != -1) {
									chartSettings.chartSub3 = newType;
									setupSubChart(2, chartSettings.chartSub3);
									refreshValueLabels();
								}
							}
						}
					}
				} else {
					// 不是全螢幕模式，可以查看圖的參數說明
					if (!fullScreen)
					{
						TechSettings.TechFormula formula = null;
						Param param = null;
						int type = 0;
						int id = 0;
						String fname = "";
						if (v.getId() == ViewIds.chart_main) {
							formula = chartSettings.findFormula(chartSettings.chartMainPoint);
							if (chartDataStore != null) {
								param = chartDataStore.getParam();
								// Dialog title is the formula group prefix, if any, joined to the
								// indicator name, e.g. "group-name".
								fname = formula.group != null? (formula.group + "-"): "";
								fname += chartDataStore.getName();
							}
							id = 6;
							type = 0;
						} else if (v.getId() == ViewIds.chart_sub1) {
							return false;
						} else if (v.getId() == ViewIds.chart_sub2) {
							type = subChartTypes[1];
							formula = chartSettings.findFormula(chartSettings.chartSub2);
							if (subChartData[1] != null) {
								param = subChartData[1].getParam();
								fname = formula.group != null? (formula.group + "-"): "";
								fname += subChartData[1].getName();
							}
							id = 8;
						} else if (v.getId() == ViewIds.chart_sub3) {
							type = subChartTypes[2];
							formula = chartSettings.findFormula(chartSettings.chartSub3);
							if (subChartData[2] != null) {
								param = subChartData[2].getParam();
								fname = formula.group != null? (formula.group + "-"): "";
								fname += subChartData[2].getName();
							}
							id = 10;
						}
						if (formula != null) {
							DiagramParamDialog dialog;
							if ( param == null ) {
								dialog = new DiagramParamDialog(activity, 
										StockChartPage.this, id, type, formula, chartSettings, "", "", fname);
							} else {
								dialog = new DiagramParamDialog(activity,
										StockChartPage.this, id, type, formula, chartSettings, param.getKey(),
										String.valueOf(frequencyState.periodIndex) + "_" + pageKey, param.copy(), fname, frequencyState.periodIndex);
							}
							// The dialog is sized to 90% of the page in both dimensions.
							dialog.showPopup(v, (int) (rootLayout.getWidth() * 0.9), (int) (rootLayout.getHeight() * 0.9));
						}
					}
				}
			} else if (v.getId() == ViewIds.chart_full) {
				int start = chartProvider.getHighlightStart();
				int middle = (chartProvider.getHighlightEnd() - start) / 2;
				int index1 = overlayChart.indexAt(x, y);
				mainChart.setScrollIndex(index1 - middle);
				clearChartState();
				return true;
			} else if (v.getId() == ViewIds.panel_setup_bar) {
				return true;
			}else if (v.getId() == ViewIds.cmpoint_function_layout) {
				return true;
			}
			else if (v.getId() == ViewIds.pnlTopInfoBar)
			{
				return true;
			}
			return false;
		}



		@Override
		public boolean onZoomIn(View v, float x, int scale) {
			clockHandler.extendDeadline();
			// A zoom scale below 1 is ignored.
			if (scale < 1)
				return false;
			if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 ||
					v.getId() == ViewIds.chart_sub3) 
			{
				return scaleUnitWidth(x, scale);
			}
			return false;
		}

		
		@Override
		public boolean onZoomOut(View v, float x, int scale) {
			if (scale < 1)
				return false;
			clockHandler.extendDeadline();
			if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 ||
					v.getId() == ViewIds.chart_sub3) {
				return scaleUnitWidth(x, scale);
			}
			return false;
		}
		
		@Override
		public boolean onFling(View v, float x, float y) {
			if (fullScreen) return false;
			if (!gestureEnabled) return false;
			clockHandler.extendDeadline();
			if (v.getId() != ViewIds.pnl_header)
			{
				// 僅非選取模式下的副圖可滑動換股
				if (!(v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 || v.getId() == ViewIds.chart_sub3) || chartMode == 3) {
					if (v.getId() == ViewIds.chart_main || v.getId() == ViewIds.chart_sub1 || v.getId() == ViewIds.chart_sub2 || v.getId() == ViewIds.chart_sub3)
						dragStartIndex = -1;		
					return false;
				}
			}

			// 滑動切換股票
			if (!chartReady && stockItem != null) {
				rootLayout.findViewById(ViewIds.pnl_header_button);
				if (x > 0){
					isLandscapeLocked = true;
					if (CommonInfo.stockIndex == 2) {
						showPreviousItem();
					} else if (CommonInfo.stockIndex == 1) {
						// 向前滑動為上一股票
						showPreviousItem();
					}
				} else {
					if (CommonInfo.stockIndex == 2) {
						isLandscapeLocked = true;
						showNextItem();
					} else if (CommonInfo.stockIndex == 1) {
						// 向後滑動為下一股票
						showNextItem();
					}
				}
			}
			return true;
		}
	}

	/**
	 * Popup list adapter for the chart type selection; the highlighted row is the current chart
	 * type captured at construction.
	 */
	protected class PeriodListAdapter extends BaseAdapter {

		String[] items;
		boolean checkable;
		String prefix = "";
		int selectedIndex;
		
		public PeriodListAdapter(String[] items, boolean checkable){
			this.items = items;
			this.checkable = checkable;
			selectedIndex = currentChartType;
		}
		
		@Override
		public int getCount() {
			return items.length;
		}
		
		@Override
		public Object getItem(int pos) {
			return items[pos];
		}
		
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item_left_right_no_padding, parent, false);
			}
			TextView itemTextView = (TextView) view.findViewById(ViewIds.textview_item);
			itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, textSize));
			itemTextView.setText(prefix + items[position]);
			// The selected row uses the highlight colour and all others the default background.
			if (position == selectedIndex)
				itemTextView.setBackgroundColor(0xFF0C8BCE);
			else
				itemTextView.setBackgroundColor(0xFF2D3236);
			itemTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectedIndex != position) {
						selectedIndex = position;
						// Changing the type resets the stored selection index to 0 before new data
						// is requested.
						lastSelectedIndex = 0;
						currentChartType = position;
						periodPopup.dismiss();
						ftypeText.setText(statLabels[currentChartType]);
						// 此類型固定歷史天數並停用選單
                        if(currentChartType >= 9 && currentChartType <= 13)
                        {
                        	currentPeriod = 5;
                        	dateTypeText.setText(periodLabels[currentPeriod]);
                            dateTypeText.setAlpha((float) 0.3);
                            dateTypeText.setCompoundDrawables(null, null, null, null);
                        }
                        else
                        {
                            dateTypeText.setAlpha((float) 1);
                            dateTypeText.setCompoundDrawables(null, null, arrowDrawable, null);
                        }


                        // Update Data
						requestCmPointData();
					}
				}
			});
			return view;
		}
	}

	/**
	 * Popup list adapter for the history period options; the highlight follows currentPeriod
	 * directly, so it stays in step with changes made elsewhere.
	 */
	protected class SubPeriodListAdapter extends BaseAdapter {

		String[] items;
		boolean checkable;
		String prefix = "";
		
		public SubPeriodListAdapter(String[] items, boolean checkable){
			this.items = items;
			this.checkable = checkable;
		}
		
		@Override
		public int getCount() {
			return items.length;
		}
		
		@Override
		public Object getItem(int pos) {
			return items[pos];
		}
		
		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item_left_right_no_padding, parent, false);
			}
			TextView itemTextView = (TextView) view.findViewById(ViewIds.textview_item);
			itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, textSize));
			itemTextView.setText(prefix + items[position]);
			if (position == currentPeriod)
				itemTextView.setBackgroundColor(0xFF0C8BCE);
			else
				itemTextView.setBackgroundColor(0xFF2D3236);
			itemTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Choosing the row that is already selected does nothing and sends no request.
					if (currentPeriod != position) {
						currentPeriod = position;
						currentPeriod = position;
						lastSelectedIndex = 0;
						dateTypePopup.dismiss();
					
						dateTypeText.setText(periodLabels[currentPeriod]);

						// Update Data
						requestCmPointData();
					}
				}
			});
			return view;
		}
	}
}
