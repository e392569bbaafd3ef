package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import app.finance.StockBatch;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.PacketCodec2;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.plugin.StatusQuery;
import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import favorite.FinanceSpeaker;

import java.util.ArrayList;

/**
 * 股票列表顯示
 *
 */
public class FinanceListFragment extends BaseStockFragment implements StatusQuery {
	private boolean pullDownEnabled;

	private boolean autoRefresh;
	private boolean dataReady;
	private ResponseHandler pushListener;

	private Handler uiHandler2;
	private ArrayList<STKItem> customItems;
	private FinanceSpeaker customListAdapter;

	private boolean customFilter;

	private Bundle savedState;
	private String groupName;
	private Bundle itemPositions;
	private String[] customKeys;

	private boolean dataLoaded;

	private ScrollerCompat listScroller;

	private MultipleOrientationSlidingDrawer activeDrawer;

	private boolean drawerOpenPending;

	/**
	 * 第一欄位的寬度
	 */
	private int columnWidth2;

	private Handler delayHandler;
	private StockListAdapter listAdapter;

	/**
	 * 欄份資料名稱可見
	 */
	private boolean dataReady2;

	private int currentPage;

	private int retryCount;

	private TextView titleNameText;

	private View headerView;
	private FinanceDataLayout dataLayout;
	private TextView subtitleText;
	private FinanceListExpanableListView listView;

	private ImageView descriptionArrow;
	private ImageView downArrow;
	private int scrollXPos;

	private LinearLayout contentLayout;
    private int editingRow;

	private ScrollerCompat dataScroller;
	/**
	 * 重新整理
	 */
    private boolean refreshing;
	private boolean isDragging;
	private int firstVisibleGroup;
	private int	firstVisibleChild;
	private String[][] customRows;
	private int drawerItemId;
	private String groupId;
	private int savedFirstPosition;
	private int savedTopOffset;

	private void setupListViews() {
		if (dataScroller == null) {
			dataScroller = ScrollerCompat.c(activity);
		}
		((FinanceDataLayout) headerView.findViewById(ViewIds.title_column_data)).setScroller(dataScroller);
		if (listScroller == null) {
			listScroller = ScrollerCompat.c(activity);
		}
		FinanceRowLayout headerRow = (FinanceRowLayout) headerView.findViewById(ViewIds.finance_list_manager_main_title);
		headerRow.setScroller(listScroller);
		headerRow.setIsV3Version(true);
		headerRow.setIsTitle(true);
		headerRow.refreshLayout();

		LinearLayout.LayoutParams columnTitleParam = (LinearLayout.LayoutParams) headerView.findViewById(ViewIds.title_column_name_layout).getLayoutParams();
		columnTitleParam.width = columnWidth2;

			descriptionArrow = (ImageView) headerView.findViewById(ViewIds.title_column_description_arrow);
			descriptionArrow.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams descriptionArrowParams = (RelativeLayout.LayoutParams) descriptionArrow.getLayoutParams();
			// The arrow is a square whose side is one third of the list title height, converted
			// from dp to px.
			descriptionArrowParams.width = (int) DisplayUtil.dpToPx(activity, v1().getInteger(ResourceIntegers.list_title_height)) / 3;
			descriptionArrowParams.height = (int) DisplayUtil.dpToPx(activity, v1().getInteger(ResourceIntegers.list_title_height)) / 3;

		subtitleText = (TextView) headerView.findViewById(ViewIds.title_column_description);
		subtitleText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showColumnSettings();
				return true;
			}

		});

		subtitleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dataReady2 = !dataReady2;
				if (dataReady2) {
					descriptionArrow.setVisibility(View.VISIBLE);
					downArrow.setVisibility(View.GONE);
					// Expanding the name column slides the list scroller by three quarters of the
					// screen width over 1500 ms. On a 1080 px screen that is 810 px. Collapsing
					// scrolls the same distance back to 0.
					listScroller.k((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				} else {
					descriptionArrow.setVisibility(View.GONE);
					downArrow.setVisibility(View.VISIBLE);
					listScroller.k(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				}
				// On API 17 and above the whole list is invalidated. Older devices redraw only the
				// row layouts of the visible children.
				if (DeviceConfig.sdkVersion >= 17) {
					listView.invalidateViews();
				} else {
					int startId = listView.getFirstVisiblePosition();
					for (int i = startId; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						listViewRowLayout.findViewById(ViewIds.finance_list_item_row_layout).invalidate();
					}
				}
			}
		});

		downArrow = (ImageView) headerView.findViewById(ViewIds.title_column_name_arrow);
		titleNameText = (TextView) headerView.findViewById(ViewIds.title_column_name);
		downArrow.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams downArrowParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
		downArrowParams.width = (int) DisplayUtil.dpToPx(activity, v1().getInteger(ResourceIntegers.list_title_height)) / 3;
		downArrowParams.height = (int) DisplayUtil.dpToPx(activity, v1().getInteger(ResourceIntegers.list_title_height)) / 3;

		titleNameText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showColumnSettings();
				return true;
			}

		});

		titleNameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dataReady2 = !dataReady2;
				if (dataReady2) {
					descriptionArrow.setVisibility(View.VISIBLE);
					downArrow.setVisibility(View.GONE);
					listScroller.k((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				} else {
					descriptionArrow.setVisibility(View.GONE);
					downArrow.setVisibility(View.VISIBLE);
					listScroller.k(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				}
				if (DeviceConfig.sdkVersion >= 17) {
					listView.invalidateViews();
				} else {
					int startId = listView.getFirstVisiblePosition();
					for (int i = startId; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						listViewRowLayout.findViewById(ViewIds.finance_list_item_row_layout).invalidate();
					}
				}
			}

		});

			if (dataReady2) {
				descriptionArrow.setVisibility(View.VISIBLE);
				downArrow.setVisibility(View.GONE);
			} else {
				descriptionArrow.setVisibility(View.GONE);
				downArrow.setVisibility(View.VISIBLE);
			}

		dataLayout = (FinanceDataLayout) headerView.findViewById(ViewIds.title_column_data);
		// The title data area spans three columns of the first-column width.
		dataLayout.getLayoutParams().width = columnWidth2 * 3;
		dataLayout.setIsTitle(true);
		dataLayout.rebuild();

		listView = (FinanceListExpanableListView) headerView.findViewById(ViewIds.expanablelistview);
		listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) contentLayout.getLayoutParams());

		listView.setColumnNameWidth(columnWidth2);
		listView.initialize(activity, new FinanceListExpanableListView.ScrollListener() {

			@Override
			public void onFling(int onLeftOut, int left, int top, int right, int bottom, int dataFirstLoc, int maxScrollValue, int listFirstLoc, int listMaxScrollValue, int minDistanceToFling) {
				// The fling starts from the current title scroll and is bounded by the same right
				// limit as manual scrolling, retryCount * columnWidth2.
				dataScroller.e(dataLayout.getScrollX(), left, top, right, bottom, retryCount * columnWidth2, maxScrollValue, listFirstLoc, listMaxScrollValue, minDistanceToFling);
				dataLayout.invalidate();
				for (int i = 0; i < listView.getChildCount(); i++) {
					RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
					if (listViewRowLayout.findViewById(ViewIds.right_data2) != null) {
						((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.right_data2).invalidate();
					}
				}
				// The fling end position is kept so that the edge checks in onHorizontalScroll use
				// the real offset.
				scrollXPos = dataScroller.h();
			}

			@Override
			public void onSwipeEnd(float filledDistance, float currentDistance) {
				// A negative editingRow means no row is being swiped, so there is no drawer to
				// open.
				if (editingRow < 0) {
					return;
				}
				// drawerOpenPending is only set by a left-edge drag that started at position 0. It
				// is cleared here whether or not a drawer opened, so one swipe opens at most one
				// drawer.
				if (true == drawerOpenPending) {
					if (null != listView) {
						RelativeLayout backgroundLayout = (RelativeLayout) listView.findViewById(editingRow);
						// The drawer opens only for rows whose layout contains one and whose stock
						// item has no error.
						if (backgroundLayout.findViewById(ViewIds.finance_drawer) != null && ((STKItem) listAdapter.getGroup(editingRow)).error == null) {
							activeDrawer = (MultipleOrientationSlidingDrawer) ((RelativeLayout) listView.findViewById(editingRow)).
									findViewById(ViewIds.finance_drawer);
							drawerItemId = editingRow;
							if (!activeDrawer.isOpened()) {
								activeDrawer.open();
							}
							listView.setUnlockTouch(true);
						}
					}
					drawerOpenPending = false;
				}
			}

			@Override
			public void onHorizontalScroll(int isOnScroll) {
				// clamp at either edge, otherwise scroll every row together with the title
				if (dataLayout.getScrollX() <= 0 && isOnScroll < 0) {
					if (scrollXPos == 0) {
						drawerOpenPending = true;
					}
					for (int i = 0; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						if (listViewRowLayout.findViewById(ViewIds.right_data2) != null) {
							((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.right_data2).scrollTo(0, 0);
						}
					}
					dataLayout.scrollTo(0, 0);
					scrollXPos = 0;
					isDragging = true;
				} else if (dataLayout.getScrollX() > retryCount * columnWidth2 && isOnScroll > 0) {
					for (int i = 0; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						if (listViewRowLayout.findViewById(ViewIds.right_data2) != null) {
							((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.right_data2).scrollTo(retryCount * columnWidth2, 0);
						}
					}
					dataLayout.scrollTo(retryCount * columnWidth2, 0);
					scrollXPos = retryCount * columnWidth2;
					isDragging = true;
				} else {
					for (int i = 0; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						if (listViewRowLayout.findViewById(ViewIds.right_data2) != null) {
							((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.right_data2).scrollBy(isOnScroll, 0);
						}
					}
					dataLayout.scrollBy(isOnScroll, 0);
					scrollXPos += isOnScroll;
					isDragging = false;
				}
			}

			@Override
			public void onTouchRelease(float down, float up) {
				refreshing = false;
				dataScroller.a();
				dataLayout.invalidate();
				listView.setIsTouchName(dataReady2);
				for (int i = 0; i < listView.getChildCount(); i++) {
					RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
					if (listViewRowLayout.findViewById(ViewIds.right_data2) != null) {
						((RelativeLayout) listView.getChildAt(i)).findViewById(ViewIds.right_data2).invalidate();
					}
				}
			}


			@Override
            public void onPullDownRelease(int height, String pullTitle) {
                refreshing = true;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                lp.height = height;
                lp.bottomMargin = height;
                contentLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar).setVisibility(View.VISIBLE);
                ((TextView) contentLayout.findViewById(ViewIds.finance_list_maamger_header_text)).setText(pullTitle);
                // Message 7 is posted 3000 ms after the release, giving the refresh header a fixed
                // display time.
                uiHandler2.sendEmptyMessageDelayed(7, 3000);
            }

			@Override
			public void onPullDown(int nowHeight, String pullTitle) {
				// While a refresh is running, further pull gestures are ignored until
				// onTouchRelease clears refreshing.
				if (refreshing) {
					return;
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
				// The pulled header shrinks by nowHeight and is then clamped to [0,
				// firstVisibleGroup]. For example, a margin of 120 with nowHeight -30 becomes 150,
				// which is capped at firstVisibleGroup if that is smaller.
				lp.height = lp.bottomMargin-nowHeight;
				lp.bottomMargin = lp.bottomMargin - nowHeight;
				updatePullHeader(pullTitle);
				if (lp.bottomMargin > firstVisibleGroup) {
					lp.height = firstVisibleGroup;
					lp.bottomMargin = firstVisibleGroup;
				}
				else if (lp.bottomMargin <= 0) {
					lp.height = 0;
					lp.bottomMargin = 0;
				}
			}

		
            private void updatePullHeader(String title) {
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                // Above firstVisibleChild the header shows the pull title. At 0 or below it is
                // hidden and its text cleared. In between it stays visible with the title, without
                // the progress bar.
                if (lps.bottomMargin > firstVisibleChild) {
                    contentLayout.setVisibility(View.VISIBLE);
                    (contentLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(ViewIds.finance_list_maamger_header_text)).setText(title);
                } else if (lps.bottomMargin <= 0) {
                    contentLayout.setVisibility(View.GONE);
                    contentLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(ViewIds.finance_list_maamger_header_text)).setText("");
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentLayout.findViewById(ViewIds.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(ViewIds.finance_list_maamger_header_text)).setText(title);
                }
            }


            @Override
			public void onNameColumnToggle() {
				dataReady2 = !dataReady2;
				if (dataReady2) {
					descriptionArrow.setVisibility(View.VISIBLE);
					downArrow.setVisibility(View.GONE);
					listScroller.k((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				} else {
					descriptionArrow.setVisibility(View.GONE);
					downArrow.setVisibility(View.VISIBLE);
					listScroller.k(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				}
				if (DeviceConfig.sdkVersion >= 17) {
					listView.invalidateViews();
				} else {
					int startId = listView.getFirstVisiblePosition();
					for (int i = startId; i < listView.getChildCount(); i++) {
						RelativeLayout listViewRowLayout = (RelativeLayout) listView.getChildAt(i);
						listViewRowLayout.findViewById(ViewIds.finance_list_item_row_layout).invalidate();
					}
				}
			}

			@Override
			public void onListEnd() {
				uiHandler2.sendEmptyMessage(8);
            }

			@Override
			public void onNameColumnReset() {
				// The flag is flipped, but the arrows and scroller are always put into the
				// collapsed state.
				dataReady2 = !dataReady2;
				descriptionArrow.setVisibility(View.GONE);
				downArrow.setVisibility(View.VISIBLE);
				listScroller.k(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
				if (DeviceConfig.sdkVersion >= 17) {
					listView.invalidateViews();
				}
				
			}
		});
		listView.setMaxPullDownDistance(firstVisibleGroup);
		listView.setPullDownEnable(pullDownEnabled);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible position is saved only when scrolling stops. The top offset of
				// the first child is refreshed on every state change and is 0 when the list is
				// empty.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					savedFirstPosition = listView.getFirstVisiblePosition();
				}
				if(listView != null){
					View v =listView.getChildAt(0);
					savedTopOffset=(v==null)?0:v.getTop();
				}
			}
		});
		listView.setGroupIndicator(null);
		listView.setCacheColorHint(0);
		listView.setOnGroupExpandListener(null);
		// Message 10 is sent after all listeners are in place, so its handling sees a fully
		// configured list.
		uiHandler2.sendEmptyMessage(10);
	}
	/**
	 * 開啟預警 Notification
	 * 
	 * @param alertItem
	 */
	private void sendAlertNotification(STKItem alertItem) {
		// The event is routed by the FunctionType and FunctionEvent strings, and the stock item
		// travels in the nested Config bundle.
		Bundle result = new Bundle();
		result.putString("FunctionType", "EventManager");
		result.putString("FunctionEvent", "AlertNotification");
		Bundle config = new Bundle();
		config.putParcelable("stkItem", alertItem);
		result.putBundle("Config", config);
		functionHost.doFunctionEvent(result);
	}
	
	/**
	 * Nothing is requested when customKeys is null; only the progress dialog is dismissed.
	 */
	private void requestQuotes(boolean needAddDelay) {
		if (customKeys != null) {
			customRows = PublishTelegram.getInstance().groupStocksByMarket(customKeys);
			// The field ids of the five market groups are joined into one query, so customRows
			// must hold at least five rows.
			String fieldIds = customRows[0][1] + customRows[1][1] + customRows[2][1] + customRows[3][1] + customRows[4][1];
			// Any earlier publish is cancelled before the new merged push is sent, so only one
			// subscription is active.
			cancelTelegramPublish();
			autoRefresh = true;
			dataReady = true;
			uiHandler2.sendEmptyMessage(17);
			// The long field list is sent only when customFilter is set; otherwise null is passed.
			PublishTelegram.getInstance().sendRdxMergePush(QueryBuilder.getInstance().buildFieldsQuery(fieldIds, customFilter ? "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,"
					+ "0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130,"
					+ "0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,"
					+ "0527,0528,0529,0530,0531,0532,0533,0534,0535,0536" : null), new Listener() {
				@Override
				public void onMessage(TelegramResponse teleRsp) {
					functionHost.dismissProgressDialog();
					// Both the result code and the error code must be 0 before the content is
					// parsed.
					if (teleRsp.resultCode == 0 && teleRsp.errorCode == 0) {
						StockBatch stockBatch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
								PacketCodec2.decodeString(AppConfigHelper.copyAll(teleRsp.content)));
						Message delayMsg;
						// An empty batch leaves every state untouched, so the push listener stays
						// unregistered and dataLoaded stays false.
						if (stockBatch.totalCount > 0) {
							for (STKItem item : stockBatch.items) {
								delayMsg = new Message();
								// The message id is the row position stored for the stock code. A
								// code missing from itemPositions yields 0.
								delayMsg.what = itemPositions.getInt(item.code);
								delayMsg.obj = item;
								delayHandler.sendMessage(delayMsg);
								// While customRows[0][2] is "NO", items are collected for the
								// custom list. It is switched to "YES" after the adapter gets
								// them, so the custom list is filled only from the first batch.
								if (true == customRows[0][2].equalsIgnoreCase("NO") && configBundle.getBoolean("Custom", false)) {
									customItems.add(item);
								}
							}
							// The parsed items are saved under groupId on every successful batch.
							secondaryDataSource.saveStockItems(activity, groupId, stockBatch.items);
							if (true == customRows[0][2].equalsIgnoreCase("NO")) {
								customRows[0][2] = "YES";
								customListAdapter.setItems(customItems);
							}
							dataLoaded = true;
							// register the push listener only once
							if (!NetworkManager.getInstance().containsPushListener(pushListener))
							{
								NetworkManager.getInstance().addPushListener(pushListener);
							}
							dataReady = true;
							uiHandler2.sendEmptyMessage(17);
						}
					}
				}

				@Override
				public void onDisconnect() {
					ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					functionHost.dismissProgressDialog();
				}
			});
			// This runs right after the send, before any response arrives.
			handleResultCode(0);
		} else {
			functionHost.dismissProgressDialog();
		}
		// Message 6 is posted 500 ms later only when the caller asks for it, whether or not
		// customKeys was set.
		if (true == needAddDelay) {
			uiHandler2.sendEmptyMessageDelayed(6, 500);
		}
	}

}
