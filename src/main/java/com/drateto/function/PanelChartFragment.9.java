package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import app.chart.data.StockChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.SelectionState;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DataCallback;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import app.events.SettingsStore;
import app.events.StockObserver;
import indicator.BaseChart;
import indicator.CandlestickFullIndicator;
import indicator.Param;
import app.chart.setting.LayerSelectPopup;
import app.chart.setting.TechDiagramPopup;
import app.chart.setting.TechSettings;
import ui.adapter.ItemListener;

/**
 * Chart panel fragment: routes touch gestures on the main chart, the three sub-charts and the
 * full-range strip into scrolling, zooming, crosshair selection and indicator switching.
 */
public class PanelChartFragment extends BaseChartFragment implements StockObserver, View.OnClickListener,
		ChartView.ChartListener, ItemListener, DataCallback {

	private FrequencyHolder dataRequest;
	private BackgroundHandler backgroundHandler;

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

	private View frequencyPanel;
	private String frequencyKey;
	private STKItem currentItem;

	private int currentPeriod = 0;
	private boolean isHeaderSelected = false;		//是否選中標題
	private boolean crosshairEnabled = false;

	private RelativeLayout mainLayout = null;
	private ChartView mainChart = null;
	/**
	 * One entry per sub-chart slot, indexed 0..2 to match subCharts and subLayers; onDoubleTap
	 * toggles a slot's period between 2 and 3.
	 */
	private int[] chartPeriods = new int[] {2, 0, 0};
	private boolean[] chartVisible = new boolean[] {false, false, false};
	private ChartView[] subCharts = new ChartView[] {null, null, null};
	private BaseChart[] subLayers = new BaseChart[] {null, null, null};
	private DataRequester pendingTask = null;
	private ChartView activeChart = null;

	private StockChartData chartData = null;
	/**
	 * Static, so the value is shared by every instance of this fragment rather than held per
	 * panel.
	 */
	private static int barCount;
	private static BaseChart sharedSeries;
	private LinearLayout frequencyBar;
	private TechSettings techSettings;
	private CandlestickFullIndicator fullLayer;
	private boolean isDataLoading = false;

	private OnTouchListenerImp1 touchListener = new OnTouchListenerImp1();
	private boolean isPaused = false;
	private int chartType = -1;

	private boolean dataLoaded = false;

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
							if (x < view.getWidth() - mainChart.valueScaleWidth) {
								int index = mainChart.indexAt(x, y);
								if (index != -1) {
									setSelectedIndex(index);
								}
							}
						} else {
							// A result of -1 means there is no further preferred indicator, and
							// the sub-chart is left as it is.
							byte sub_chart = techSettings.nextPreferredSub(techSettings.chartSub1);
							if (sub_chart != -1) {
								techSettings.chartSub1 = (byte) sub_chart;
								applyChartFrequency(0, techSettings.chartSub1);
								refreshChartLayout();
							}
						}
					} else if (view.getId() == ViewIds.chart_sub2) {
						if (currentPeriod == 3) {
							if (x < view.getWidth() - mainChart.valueScaleWidth) {
								int index = mainChart.indexAt(x, y);
								if (index != -1) {
									setSelectedIndex(index);
								}
							}
						} else {
							byte sub_chart = techSettings.nextPreferredSub(techSettings.chartSub2);
							if (sub_chart != -1) {
								techSettings.chartSub2 = (byte) sub_chart;
								applyChartFrequency(1, techSettings.chartSub2);
								refreshChartLayout();
							}
						}
					} else if (view.getId() == ViewIds.chart_sub3) {
						byte sub_chart = techSettings.nextPreferredSub(techSettings.chartSub3);
						if (sub_chart != -1) {
							techSettings.chartSub3 = (byte) sub_chart;
							applyChartFrequency(2, techSettings.chartSub3);
							refreshChartLayout();
						}
					} else if (CommonInfo.stockIndex == 2 && chartType == 2 && view.getId() == ViewIds.chart_main) {
						if (currentPeriod == 3) {
							if (x < view.getWidth() - mainChart.valueScaleWidth) {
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
							&& currentPeriod == 3 && x < view.getWidth() - mainChart.valueScaleWidth) {
						int index = mainChart.indexAt(x, y);
						if (index != -1) {
							setSelectedIndex(index);
						}
					}
					return false;

				} else {
					if (x < view.getWidth() - mainChart.valueScaleWidth) {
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
								byte sub_chart = techSettings.nextPreferredSub(techSettings.chartSub1);
								if (sub_chart != -1) {
									techSettings.chartSub1 = (byte) sub_chart;
									applyChartFrequency(0, techSettings.chartSub1);
									refreshValueBar2();
								}
							}
						} else if (view.getId() == ViewIds.chart_sub2) {
							if (!crosshairEnabled) {
								byte sub_chart = techSettings.nextPreferredSub(techSettings.chartSub2);
								if (sub_chart != -1) {
									techSettings.chartSub2 = (byte) sub_chart;
									applyChartFrequency(1, techSettings.chartSub2);
									refreshValueBar2();
								}
							}
						} else if (view.getId() == ViewIds.chart_sub3) {
							if (!crosshairEnabled) {
								byte sub_chart = techSettings.nextPreferredSub(techSettings.chartSub3);
								if (sub_chart != -1) {
									techSettings.chartSub3 = (byte) sub_chart;
									applyChartFrequency(2, techSettings.chartSub3);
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
								type = techSettings.getChart(techSettings.chartMainPoint);
								param = (sharedSeries != null) ? sharedSeries.getParam() : null;
								// Popup slot indexes: 6 is the main chart, and 7, 8 and 10 are
								// sub-charts 1 to 3.
								index = 6;
								period = 0;
							} else if (view.getId() == ViewIds.chart_sub1) {
								period = chartPeriods[0];
								type = techSettings.getChart(techSettings.chartSub1);
								param = (subLayers[0] != null) ? subLayers[0].getParam() : null;
								index = 7;
							} else if (view.getId() == ViewIds.chart_sub2) {
								period = chartPeriods[1];
								type = techSettings.getChart(techSettings.chartSub2);
								param = (subLayers[1] != null) ? subLayers[1].getParam() : null;
								index = 8;
							} else if (view.getId() == ViewIds.chart_sub3) {
								period = chartPeriods[2];
								type = techSettings.getChart(techSettings.chartSub3);
								param = (subLayers[2] != null) ? subLayers[2].getParam() : null;
								index = 10;
							}

							if (type != null) {
								TechDiagramPopup helper = null;
								// With no indicator parameters there is nothing to edit, so the
								// popup is opened with an empty key, an empty type and no
								// parameter copy.
								if (param == null) {
									helper = new TechDiagramPopup(activity, PanelChartFragment.this, index, period, type, techSettings, "", "", null);
								} else {
									String paramKey = param.getKey();
									String paramType = String.valueOf(dataRequest.periodType) + "_" + frequencyKey;
									// A copy is handed to the popup, so the layer's own parameters
									// stay unchanged while they are being edited.
									Param paramCopy = param.copy();
									helper = new TechDiagramPopup(activity, PanelChartFragment.this, index, period, type, techSettings, paramKey, paramType, paramCopy);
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

			}  else if (CommonInfo.stockIndex == 3 && arguments.getBoolean("Simple")) {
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
			String frame = arguments.getString("FRAME");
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
					} else if (CommonInfo.stockIndex == 3 && arguments.getBoolean("Full")) {
						toggleOrientation2();
					} else if (CommonInfo.stockIndex == 3) {
						s1().b2(101, 0, null);
						return true;
					}
				} else {
					if (CommonInfo.stockIndex == 3 && arguments.getBoolean("Simple")) {
						if (arguments.getBoolean("Simple")) {
							s1().b2(100, arguments.getInt("Area"), null);
						}
					} else {
						for (int i = 0; i < 3; i++) {
							if (subCharts[i] != null && view.getId() == subCharts[i].getId()) {
								// A double tap on a sub-chart toggles that slot's period between 2
								// and 3.
								if (chartPeriods[i] == 3) {
									updateChartStates(i, 2);
								} else {
									updateChartStates(i, 3);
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
					SettingsStore.instance.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle2, null);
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
							s1().b2(106, 0, null);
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
							s1().b2(105, 0, null);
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
