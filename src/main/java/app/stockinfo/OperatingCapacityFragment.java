/*
 * Shows a stock's operating-capacity ratios as a chart above a per-season list, across three tabs
 * (growth, turnover, cash conversion) and a subject choice that selects which series of a
 * NativeBalanceSheet is used. A tab click, the column-picker callback or showLoading either reuses
 * the cached balanceSheet or sends a query: onStockChanged for VIP users, requestDecodedData for
 * everyone else. Both replies, and every cache reuse, end as a MSG_DATA message on uiHandler.
 * onProfitLossUILoaded is where the page is redrawn: it picks the series from tabIndex and
 * subjectIndex, feeds the chart and the FourSeasonAdapter, and applies showChart. Tab, chart mode,
 * season filter and column choices are stored in preferences and read back in onCreate, and every
 * listener built in the constructor touches views that only exist after onCreateView.
 */
package app.stockinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.ProfitLossRatioChart;
import app.events.OnIntArrayListener;
import app.financial.adapter.FourSeasonAdapter;
import app.navigation.PopupHelper;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

/**
 * 經營能力
 * 營收利益與三率圖表(成長率，週轉率，變現率)
 * */
public class OperatingCapacityFragment extends NativeStockPage {
	/**
	 * Header cells of the column picker. Tapping quarter1Text, quarter2Text or listText opens the
	 * picker for column 0, 1 or 2, and dismissListener returns all three to the idle colors.
	 */
	private TextView quarter1Text;
	private TextView quarter2Text;

	private TextView listText;
	private View arrowIcon;

	/**
	 * Arrow beside the season title. It shows the pressed drawable while seasonPopup is open and
	 * goes back to the normal one in the popup's dismiss listener.
	 */
	private View seasonArrow;

	/**
	 * subjectPopup is anchored to spinnerText and sets subjectIndex; seasonPopup is anchored to
	 * seasonTitle and sets seasonIndex.
	 */
	private ListPopupWindow subjectPopup;
	private ListPopupWindow seasonPopup;

	/**
	 * Both drawables get 15x12 dp bounds in onCreateView. The open drawable shows while the
	 * subject popup is closed and the close drawable while it is open.
	 */
	private Drawable openDrawable;
	private Drawable closeDrawable;
	private TextView spinnerText;
	private TextView subjectText;
	private TextView seasonTitle;
	/**
	 * TAG is also the prefix of most preference keys, so changing its text changes which stored
	 * settings are read back.
	 */
	private static String TAG = "NativeOperatingCapacityList";
	/**
	 * DEBUG is never assigned in this class, so it stays false and the Log.d calls are skipped.
	 */
	private static boolean DEBUG;
	private LinearLayout quarterLayout;

	/**
	 * normalTextColor marks idle tabs and cells, selectedTextColor the active tab and any cell
	 * whose picker is open, and dimTextColor the header text as first drawn.
	 */
	private final int normalTextColor = 0xFFA3AEB2;
	private final int selectedTextColor = 0xFFE1E1E1;
	private final int dimTextColor = 0xFF777E81;

	private LinearLayout listItemLayout;
	private LinearLayout seasonTitleLayout;
	private LinearLayout seasonContentLayout;
	private RelativeLayout seasonSelector;

	private TextView contentTitle1;
	private TextView contentTitle2;
	private TextView contentTitle3;
	private TextView contentTitle4;
	private TextView contentTitle5;

	/**
	 * Position in the FOUR_SEASON_TIME_SELECT_CONTENT options. It is read from a key without the
	 * TAG prefix, passed to trendAdapter.setFilterMode on each MSG_DATA and highlighted in the
	 * season popup.
	 */
	protected int seasonIndex;
	/**
	 * Only the length of this array (4) is read. It is the limit below which a tapped
	 * ProfitLossAdapter row also selects a chart line.
	 */
	private int[] rowColors = {
			0xFFFFAF00,
			0xFF0C8BCF,
			0xFFE44736,
			0xFFA2BB00
	};
	/**
	 * One color array per tab, indexed by tabIndex. The lengths 5, 4 and 2 match the number of
	 * column titles updateColumnTitles shows for each tab, and they bound the row positions
	 * ProfitLossAdapter can color.
	 */
	private int[][] rowTextColors = {
			{0xFFFFAF00, 0xFFA9C413, 0xFFE64D3E, 0xFF7A50A4, 0xFF0C8BCF }, // 成長率
			{0xFFFFAF00, 0xFF0C8BCF, 0xFFE64D3E, 0xFFA9C413 }, // 週轉率
			{0xFFFFAF00, 0xFF0C8BCF }  // 變現率
	};

	/**
	 * Gets a sheet through setSheet only in MSG_DATA while showChart is true. MSG_TOGGLE and row
	 * taps refresh it.
	 */
	private ProfitLossAdapter profitLossAdapter;
	/**
	 * A fifth of the screen width: a 1080 px screen gives 216. ProfitLossAdapter keeps its own
	 * field with the same name, set to a quarter of the width.
	 */
	private int columnWidth;
	private RelativeLayout chartSwitchLayout;
	private ImageView chartSwitchIcon;
	private  int currentPercentIndex;

	private LinearLayout listLayout;
	private DratetoButton cashButton;
	private DratetoButton turnoverButton;
	private DratetoButton growthButton;
	private LinearLayout trendLayout;
	private FourSeasonAdapter trendAdapter;

	private ProfitLossRatioChart chartView;
	/**
	 * Message codes for uiHandler. Each one is handled in onProfitLossUILoaded; any other code
	 * returns false there.
	 */
	private final int MSG_DATA = 0;
	private final int MSG_TOGGLE = 1;
	private final int MSG_SELECT = 2;
	private View rootView;
	/**
	 * Comes from the arguments or the saved bundle in onCreate and is replaced in showItem (""
	 * when the item code is null). It is sent in both queries and written back in
	 * onSaveInstanceState.
	 */
	private String stockCode;

	/**
	 * Holds the last popup returned by PopupHelper. A null return means no popup opened, so the
	 * header cells keep their idle colors.
	 */
	private PopupWindow optionPopup;
	private ListView listView;
	private LinearLayout contentLayout;
	/**
	 * Cached parsed reply. Tab clicks, the season and subject popups and optionCallback redraw
	 * from it instead of querying again. showItem and a failed decoded query reset it to null.
	 */
	private NativeBalanceSheet balanceSheet;

	/**
	 * Which entry of the selected row list feeds each of ProfitLossAdapter's three value columns.
	 * The defaults are 0, 1 and 2, and optionCallback stores new choices under TAG-prefixed keys.
	 */
	private int item1Index = 0;
	private int item2Index = 1;
	private int item3Index = 2;

	private int pageIndex = 0;
	/**
	 * Row labels for ProfitLossAdapter, reloaded from a tab-specific property on each tab click.
	 * An empty property splits into a single empty label, not an empty array.
	 */
	private String[] rowLabels;
	private String[] percentSubjects;
	private String[] seasonOptions;

	/**
	 * 資金面的三個不同的頁籤資訊 (成長率, 週轉率, 變現率)
	 * */
	private int tabIndex;
	private int defaultTabIndex = 0;
	private int maxTabIndex = 2;
	/**
	 * 選中 table 的那一列(數值從 0 開始, 未選取時為 -1)
	 * */
	private int selectedRow = -1;

	/**
	 * Only ever set to 0 in this class, so each "cacheState == 0 && balanceSheet != null" test
	 * depends only on whether a sheet is cached.
	 */
	private int cacheState;
	/**
	 * Selects between the per-quarter series (0) and the total series (1) of the current tab. Only
	 * the subject popup changes it.
	 */
	private int subjectIndex = 0;
	/**
	 * Labels for spinnerText from STOCK_OPERATING_CAPACITY_ITEM, indexed by subjectIndex. There
	 * must be an entry for every row the subject popup offers.
	 */
	private String[] itemNames;

	/**
	 * true 時隱藏上方的趨勢圖 (trendLayout), false 時顯示
	 * */
	private boolean showChart = false;
	private boolean defaultShowChart = false;
	/**
	 * Every redraw goes through this handler, including network replies, so views are only touched
	 * while its queue is processed.
	 */
	private Handler uiHandler;
	/**
	 * Called by the column picker with the three chosen indexes.
	 */
	OnIntArrayListener optionCallback;
	private Listener rawResponseCallback;
	PopupWindow.OnDismissListener dismissListener;
	private Listener decodedResponseCallback;

	/**
	 * Only builds the listeners and the handler, because no view exists yet. Each listener
	 * dereferences views, so none may fire before onCreateView has run.
	 */
	public OperatingCapacityFragment() {
		// Runs when the column picker closes without a choice and puts the header cells and arrow
		// back to their idle look.
		dismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
				quarter1Text.setBackgroundColor(0xFF182125);
				quarter2Text.setBackgroundColor(0xFF182125);
				listLayout.setBackgroundColor(0xFF182125);
				listText.setBackgroundColor(0xFF182125);

				quarter1Text.setTextColor(normalTextColor);
				quarter2Text.setTextColor(normalTextColor);
				listText.setTextColor(normalTextColor);
			}
		};
		optionCallback = new OnIntArrayListener() {

			@Override
			public void onArrayReady(int[] optionIndex) {
				item1Index = optionIndex[0];
				item2Index = optionIndex[1];
				item3Index = optionIndex[2];

				// Stored so that onCreate restores the same columns the next time the page is
				// created.
				setPrefInt(TAG + "item1Index", item1Index);
				setPrefInt(TAG + "item2Index", item2Index);
				setPrefInt(TAG + "item3Index", item3Index);

				arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
				quarter1Text.setBackgroundColor(0xFF182125);
				quarter2Text.setBackgroundColor(0xFF182125);
				listLayout.setBackgroundColor(0xFF182125);
				listText.setBackgroundColor(0xFF182125);

				quarter1Text.setTextColor(normalTextColor);
				quarter2Text.setTextColor(normalTextColor);
				listText.setTextColor(normalTextColor);
				// obtainMessage ties the message to uiHandler. sendMessage only queues it, so the
				// redraw happens after this callback returns.
				Message msg = uiHandler.obtainMessage();
				// 這裡已經有了data 就直接取代沒有就重查

				if (cacheState == 0 && balanceSheet != null) {
					msg.obj = balanceSheet;
					msg.what = MSG_DATA;
					uiHandler.sendMessage(msg);
				} else {

					// VIP users take the raw query path through onStockChanged; all others take
					// the decoded path.
					if(CommonInfo.isVip())
						onStockChanged();
					else{
						requestDecodedData();
					}
				}

			}
		};
		rawResponseCallback = new Listener() {
			@Override
			public void onMessage(TelegramResponse telegramData) {
				// The progress dialog is closed first, so it goes away on success and on failure
				// alike.
				functionHost.dismissProgressDialog();

				// Success needs both codes at 0 and "000" found after the first character of
				// content, because indexOf must be above 0. For "x000…" indexOf is 1 and the data
				// path runs; for "000…" it is 0 and the failure branch runs.
				if (telegramData.resultCode == 0
						&& telegramData.errorCode == 0
						&& telegramData.content.indexOf("000") > 0) {
					if (DEBUG)
						Log.d(TAG, "telegramData.content="+telegramData.content);

					// The same content is parsed twice. The handler receives the first result and
					// balanceSheet keeps the second.
					NativeBalanceSheet profitLossTemp = ParserTelegram.parseBalanceSheetAlt(telegramData.content);
					balanceSheet = ParserTelegram.parseBalanceSheetAlt(telegramData.content);

					Message msg = uiHandler.obtainMessage();
					msg.what = MSG_DATA;
					msg.obj = profitLossTemp;
					uiHandler.sendMessage(msg);
				} else {
					// 資料查詢有誤
					ToastUtil.show(activity, telegramData.message);

					// A failed query still posts MSG_DATA, with a null obj. The handler then hides
					// the content and shows the no-data text; it draws nothing. The
					// last cached sheet is kept.
					Message msg = uiHandler.obtainMessage();
					msg.what = MSG_DATA;
					uiHandler.sendMessage(msg);
				}
			}

			@Override
			public void onDisconnect() {
				// A timeout toast, then a MSG_DATA without obj, so the handler shows the no-data
				// view. balanceSheet is left as it was.
				functionHost.dismissProgressDialog();
				// 在時間內沒有收到回覆
				ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_DATA;
				uiHandler.sendMessage(msg);
			}
		};
		decodedResponseCallback = new Listener() {
			@Override
			public void onMessage(TelegramResponse telegramData) {
				// On this path the body is rawData decoded as UTF-8, and the parsed return code
				// must equal "000" exactly.
				String ret = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(telegramData.rawData));
				if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && ret.equals("000")) {
							if (DEBUG)
								Log.d(TAG, "telegramData.content="+telegramData.content);
							NativeBalanceSheet profitLossTemp = ParserTelegram.parseBalanceSheetAlt(StockItemHelper.decodeUtf8(telegramData.rawData));
							// 暫存
							balanceSheet = ParserTelegram.parseBalanceSheetAlt(StockItemHelper.decodeUtf8(telegramData.rawData));

							Message msg = uiHandler.obtainMessage();
							msg.what = MSG_DATA;
							msg.obj = profitLossTemp;
							uiHandler.sendMessage(msg);
				} else {
					// 資料查詢有誤
					// 清空暫存
					balanceSheet = null;
					ToastUtil.show(activity, telegramData.message);

					Message msg = uiHandler.obtainMessage();
					msg.what = MSG_DATA;
					uiHandler.sendMessage(msg);
				}
			}

			@Override
			public void onDisconnect() {
				// 在時間內沒有收到回覆
				ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				// A timeout on the decoded path posts an empty MSG_DATA. Unlike the failure
				// branch, it leaves balanceSheet unchanged.
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_DATA;
				uiHandler.sendMessage(msg);
			}
		};

		// Handler(Callback) without a Looper binds to the looper of the thread that builds the
		// fragment. Every message is passed on to onProfitLossUILoaded.
		uiHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return OperatingCapacityFragment.this.onProfitLossUILoaded(msg);
			}
		});
	}


	/**
	 * Non-VIP request. It builds the query with concatPair and sends it through sendStockQuery
	 * with type "S", and decodedResponseCallback handles the reply.
	 */
	private void requestDecodedData() {
		String query = QueryBuilder.getInstance().concatPair("SpNewFinRatio3",stockCode);

		handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", query, decodedResponseCallback));
	}


	/**
	 * 根據 msg 來準備畫面
	 * @param msg
	 * 			msg.what 類型<br />
				MSG_DATA - NativeBalanceSheet 資料更新<br />
				MSG_TOGGLE - List/Chart 切換<br />
				MSG_SELECT - 選取點切換及重繪<br />
	 * @return 是否已處理此訊息
	 * */
	private boolean onProfitLossUILoaded(Message msg) {
		switch (msg.what) {
			// Toggling only switches trendLayout's visibility and refreshes profitLossAdapter. No
			// data is reloaded or parsed.
			case MSG_TOGGLE:
				if (showChart) {
					trendLayout.setVisibility(View.GONE);
				}
				else {
					trendLayout.setVisibility(View.VISIBLE);
				}

				profitLossAdapter.notifyDataSetChanged();
				break;
			case MSG_DATA:
				// obj is null after a failed or timed-out query, or when the season or subject
				// popup posts while no sheet is cached.
				final NativeBalanceSheet profitLossTmp;

				if (msg.obj != null) {
					profitLossTmp = (NativeBalanceSheet) msg.obj;


					// The field is checked even though obj is set, because the tab 1 totals and
					// the tab 2 series are drawn from balanceSheet itself. A null field leads to
					// the no-data view.
					if (balanceSheet == null) {
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						return true;
					}
					else {
						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
					}


					spinnerText.setText(itemNames[subjectIndex]);
					// 上方的列標題列配色
					updateColumnTitles();

					// The third argument to setProfitLossRatios equals tabIndex. The series chosen
					// per tab and subject matches getRowsForSelection, except that subjects other
					// than 0 draw the total series.
					if (tabIndex == 0) {
						if (subjectIndex == 0) {
							chartView.setProfitLossRatios(profitLossTmp.pic_unit_q, rowTextColors[tabIndex], 0);
							chartView.postInvalidate();
						}
						else {
							chartView.setProfitLossRatios(profitLossTmp.pic_total, rowTextColors[tabIndex], 0);
							chartView.postInvalidate();
							trendLayout.setVisibility(View.VISIBLE);
						}

						// selectedRow is -1 after any tab, season or subject change, so no line is
						// highlighted until the user touches the chart or a row.
						chartView.setSelectLineIndex(selectedRow);
					}
					else if (tabIndex == 1) {
						if (subjectIndex == 0) {
							chartView.setProfitLossRatios(profitLossTmp.rate_unit_q, rowTextColors[tabIndex], 1);
							chartView.postInvalidate();
							trendLayout.setVisibility(View.VISIBLE);

						}
						else {
							chartView.setProfitLossRatios(balanceSheet.rate_total, rowTextColors[tabIndex], 1);
							chartView.postInvalidate();
							trendLayout.setVisibility(View.VISIBLE);
						}

						chartView.setSelectLineIndex(selectedRow);
					}
					else {
						if (subjectIndex == 0) {
							chartView.setProfitLossRatios(balanceSheet.list_unit_q, rowTextColors[tabIndex], 2);
							chartView.postInvalidate();
						}
						else {
							chartView.setProfitLossRatios(balanceSheet.list_total, rowTextColors[tabIndex], 2);
							chartView.postInvalidate();
						}

						chartView.setSelectLineIndex(selectedRow);
					}

					// The adapter is set again and filled with a fresh copy of the selected rows,
					// so earlier lists are not reused.
					listView.setAdapter(trendAdapter);
					if (balanceSheet != null) {
						ArrayList<NativeProfitLossItem> currentRows = getRowsForSelection(balanceSheet);
						trendAdapter.setProfitLossItems(currentRows);
						trendAdapter.notifyDataSetChanged();
						trendAdapter.notifyDataSetInvalidated();
					}
					// The filter mode is applied after the rows are in place, using the
					// seasonIndex chosen in the season popup.
					trendAdapter.setFilterMode(seasonIndex);
					chartView.invalidate();
					// With showChart true the trend area is hidden again and profitLossAdapter is
					// filled from the posted sheet. With it false, the visibility set above stays.
					if (showChart) {
						trendLayout.setVisibility(View.GONE);


						profitLossAdapter.setSheet(profitLossTmp);
						profitLossAdapter.notifyDataSetChanged();
					}

				}
				else {
					// No sheet arrived: the content is hidden and the no-data text is shown.
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
				}
				break;
			// Posted after a chart touch. It moves the list selection and scroll position to
			// selectedRow, then highlights the same bar in the chart.
			case MSG_SELECT:
				trendAdapter.setSelectedIndex(selectedRow);
				trendAdapter.notifyDataSetInvalidated();
				listView.setSelection(selectedRow);

				chartView.setSelectBarItem(selectedRow);
				chartView.invalidate();
				break;
			default:
				// Returning false lets the Handler fall back to its own handleMessage, which does
				// nothing for a plain Handler.
				return false;
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the stock after the fragment is recreated.
		outState.putString("stkID", stockCode);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void showLoading() {
		super.showLoading();

		// Each load starts with the cache check reset. seasonIndex is read again because its key
		// has no TAG prefix and can be written from outside this class.
		cacheState = 0;
		seasonIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);
		// performClick runs the matching tab button's listener immediately, so that listener's
		// cache-or-query logic does the actual loading. The buttons must already exist.
		if (tabIndex == 0)
			growthButton.performClick();
		else if (tabIndex == 1)
			turnoverButton.performClick();
		else if (tabIndex == 2)
			cashButton.performClick();
	}

	@Override
	public void showItem(STKItem Stk) {
		super.showItem(Stk);
		if (DEBUG)
			Log.d(TAG, "setSTKItem");
		// A null code becomes "" so that the queries never concatenate null.
		if (Stk.code != null)
			stockCode = Stk.code;
		else
			stockCode = "";
		// Clearing the cache makes the next load query the new stock instead of showing the
		// previous stock's sheet.
		balanceSheet = null;
	}

	/**
	 * Maps the tab and subject pair to one series of the sheet and returns a shallow copy made
	 * with ArrayList.clone: the list is new, the items are shared. Example: tabIndex 1 with
	 * subjectIndex 1 gives rate_total, and any unlisted pair (such as subjectIndex 2) ends up at
	 * list_total.
	 */
	public ArrayList<NativeProfitLossItem> getRowsForSelection(NativeBalanceSheet profitLossTmp) {
		if (tabIndex == 0 && subjectIndex == 0) {
			return (ArrayList<NativeProfitLossItem>)profitLossTmp.pic_unit_q.clone();
		}
		else if (tabIndex == 0 && subjectIndex == 1) {
			return (ArrayList<NativeProfitLossItem>)profitLossTmp.pic_total.clone();
		}
		else if (tabIndex == 1 && subjectIndex == 0) {
			return (ArrayList<NativeProfitLossItem>)profitLossTmp.rate_unit_q.clone();
		}
		else if (tabIndex == 1 && subjectIndex == 1) {
			return (ArrayList<NativeProfitLossItem>)profitLossTmp.rate_total.clone();
		}
		else if (tabIndex == 2 && subjectIndex == 0) {
			return (ArrayList<NativeProfitLossItem>)profitLossTmp.list_unit_q.clone();
		}
		else {
			return (ArrayList<NativeProfitLossItem>)profitLossTmp.list_total.clone();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the stock comes from the arguments, which must be present. On
		// recreation it comes from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			stockCode = getArguments().getString("stkID", "");
		}
		else {
			stockCode = savedInstanceState.getString("stkID");
		}

		// Restores the stored chart mode, tab, season filter and column choices; each has a
		// default when nothing is stored yet.
		showChart = getPrefBoolean(TAG + "isShowChart", defaultShowChart);
		tabIndex = getPrefIntCapped(TAG + "upTabIndex", defaultTabIndex, maxTabIndex);
		seasonIndex = getPrefIntCapped("commonFourSeasonTimeIndex", 0, 4);
		item1Index = getPrefInt(TAG + "item1Index", 0);
		item2Index = getPrefInt(TAG + "item2Index", 1);
		item3Index = getPrefInt(TAG + "item3Index", 2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		AppLog.debug("onCreateView, Fragment: "+this.getClass().getSimpleName()+" {"+compositeKey+"}");
		// Both property sets are loaded first because nearly every label below reads from them.
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		columnWidth = (int) DisplayUtil.screenWidth(activity) / 5;

		// Split on commas, so each property must list its entries in display order.
		String[] token = stringProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
		percentSubjects = token;

		token = stringProperties.getProperty("STOCK_OPERATING_CAPACITY_GROW", "").split(",");
		rowLabels = token;

		rootView = inflater.inflate(LayoutRes.native_operating_capacity_list_layout, container, false);
		rootView.setBackgroundColor(0xFF111416);

		// Width of each tab cell: screen width minus 30 dp minus 10 px, divided by 4. At 1080 px
		// and density 3: (1080 - 90 - 10) / 4 = 245.
		int itemWidth = (int) ((DisplayUtil.screenWidth(activity) - DisplayUtil.dpToPixel(activity, 30)) - 10) / 4;
		LinearLayout tabLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
		tabLayout.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 30);

		spinnerText = (TextView) rootView.findViewById(ViewIds.spinner_item_text);
		spinnerText.getLayoutParams().width = itemWidth;
		spinnerText.setBackgroundColor(0xFF2C3235);
		spinnerText.setTextColor(selectedTextColor);
		spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixel(activity, 11));
		// Opens the subject popup and shows the close drawable in a highlight color. The popup's
		// dismiss listener restores both.
		spinnerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectPopup.show();
				spinnerText.setCompoundDrawables(null, null, closeDrawable, null);
				spinnerText.setTextColor(0xFF0C8BCF);
			}
		});
		openDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
		openDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPixel(activity, 15), (int) DisplayUtil.dpToPixel(activity, 12));
		closeDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
		closeDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPixel(activity, 15), (int) DisplayUtil.dpToPixel(activity, 12));

		// A modal popup half the screen wide, shifted 12 dp from spinnerText.
		subjectPopup = new ListPopupWindow(activity);
		subjectPopup.setWidth((int) DisplayUtil.screenWidth(activity) / 2);
		subjectPopup.setModal(true);
		subjectPopup.setAnchorView(spinnerText);
		subjectPopup.setHorizontalOffset((int) DisplayUtil.dpToPixel(activity, 12));

		token = stringProperties.getProperty("STOCK_OPERATING_CAPACITY_ITEM", "").split(",");
		itemNames = token;
		// The label follows the current subjectIndex, which a recreated view keeps from earlier
		// use.
		spinnerText.setText(itemNames[subjectIndex]);
		spinnerText.setCompoundDrawables(null, null, openDrawable, null);

		// The popup rows come from STOCK_PROFIT_LOSS_ITEM, while the spinner label comes from
		// itemNames. Positions in the two lists must correspond.
		subjectPopup.setAdapter(new SubjectPopupAdapter(stringProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(","), true));
		subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				spinnerText.setCompoundDrawables(null, null, openDrawable, null);
				spinnerText.setTextColor(selectedTextColor);
			}
		});

		quarterLayout = (LinearLayout) rootView.findViewById(ViewIds.quarter_item);
		growthButton = (DratetoButton) rootView.findViewById(ViewIds.the_income);
		turnoverButton = (DratetoButton) rootView.findViewById(ViewIds.the_year);
		cashButton = (DratetoButton) rootView.findViewById(ViewIds.the_cash);
		growthButton.setText("\u6210\u9577\u7387");
		growthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixel(activity, 13));
		growthButton.getLayoutParams().width = itemWidth;
		growthButton.setTextColor(selectedTextColor);
		growthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		// Growth tab. It restyles all three buttons, resets selection and paging, stores the tab,
		// loads the growth row labels, then redraws from the cache or sends a query.
		growthButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				growthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				growthButton.setTextColor(selectedTextColor);
				turnoverButton.setTextColor(normalTextColor);
				turnoverButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				cashButton.setTextColor(normalTextColor);
				cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				chartSwitchLayout.setVisibility(View.VISIBLE);

				cacheState = 0;
				pageIndex = 0;
				tabIndex = 0;
				setPrefInt(TAG + "upTabIndex", tabIndex);
				selectedRow = -1;
				rowLabels = stringProperties.getProperty("STOCK_OPERATING_CAPACITY_GROW", "").split(",");

				Message msg = uiHandler.obtainMessage();
				// cacheState was just set to 0, so this depends only on whether a sheet is cached.
				if (cacheState == 0 && balanceSheet != null) {
					msg.obj = balanceSheet;
					msg.what = MSG_DATA;
					uiHandler.sendMessage(msg);
				} else {
					if(CommonInfo.isVip())
						onStockChanged();
					else{
						requestDecodedData();
					}
				}

			}
		});
		turnoverButton.setText("\u9031\u8f49\u7387");
		turnoverButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixel(activity, 13));
		turnoverButton.setTextColor(normalTextColor);
		turnoverButton.getLayoutParams().width = itemWidth;
		turnoverButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		// Same sequence as the growth tab, with tabIndex 1 and the STOCK_OPERATING_CAPACITY_TRANS
		// labels.
		turnoverButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				turnoverButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				turnoverButton.setTextColor(selectedTextColor);
				growthButton.setTextColor(normalTextColor);
				growthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				cashButton.setTextColor(normalTextColor);
				cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				chartSwitchLayout.setVisibility(View.VISIBLE);


				cacheState = 0;
				pageIndex = 0;
				tabIndex = 1;
				setPrefInt(TAG + "upTabIndex", tabIndex);
				selectedRow = -1;
				rowLabels = stringProperties.getProperty("STOCK_OPERATING_CAPACITY_TRANS", "").split(",");

				Message msg = uiHandler.obtainMessage();
				if (cacheState == 0 && balanceSheet != null) {
					msg.obj = balanceSheet;
					msg.what = MSG_DATA;
					uiHandler.sendMessage(msg);
				} else {
					if(CommonInfo.isVip())
						onStockChanged();
					else{
						requestDecodedData();
					}
				}
			}
		});
		cashButton.setText("\u8b8a\u73fe\u7387");
		cashButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixel(activity, 13));
		cashButton.setVisibility(View.VISIBLE);
		cashButton.setTextColor(normalTextColor);
		cashButton.getLayoutParams().width = itemWidth;
		cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		// Same sequence as the growth tab, with tabIndex 2 and the STOCK_OPERATING_CAPACITY_CASH
		// labels.
		cashButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				cashButton.setTextColor(selectedTextColor);
				growthButton.setTextColor(normalTextColor);
				growthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				turnoverButton.setTextColor(normalTextColor);
				turnoverButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				chartSwitchLayout.setVisibility(View.VISIBLE);


				cacheState = 0;
				pageIndex = 0;
				tabIndex = 2;
				setPrefInt(TAG + "upTabIndex", tabIndex);
				selectedRow = -1;
				rowLabels = stringProperties.getProperty("STOCK_OPERATING_CAPACITY_CASH", "").split(",");

				Message msg = uiHandler.obtainMessage();
				if (cacheState == 0 && balanceSheet != null) {
					msg.obj = balanceSheet;
					msg.what = MSG_DATA;
					uiHandler.sendMessage(msg);
				} else {
					if(CommonInfo.isVip())
						onStockChanged();
					else{
						requestDecodedData();
					}
				}
			}
		});
		// Shows the restored tab as selected without loading anything; showLoading triggers the
		// load with performClick.
		if (tabIndex == 0) {
			growthButton.setTextColor(selectedTextColor);
			growthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			turnoverButton.setTextColor(normalTextColor);
			turnoverButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			cashButton.setTextColor(normalTextColor);
			cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		}
		else if (tabIndex == 1) {
			growthButton.setTextColor(normalTextColor);
			growthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			turnoverButton.setTextColor(selectedTextColor);
			turnoverButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			cashButton.setTextColor(normalTextColor);
			cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		}
		else if (tabIndex == 2) {
			growthButton.setTextColor(normalTextColor);
			growthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			turnoverButton.setTextColor(normalTextColor);
			turnoverButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
			cashButton.setTextColor(selectedTextColor);
			cashButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		}


		DratetoButton theAllTimeButton = (DratetoButton) rootView.findViewById(ViewIds.the_all);
		theAllTimeButton.getLayoutParams().width = (int) DisplayUtil.dpToPixel(activity, 30);
		theAllTimeButton.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 30);
		theAllTimeButton.setText(getLayoutProperties(activity).getProperty("BTN_ALL"));
		theAllTimeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixel(activity, 13));
		theAllTimeButton.setTextColor(normalTextColor);
		// Opens the full financial report popup for the current stock; this page does not redraw.
		theAllTimeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				optionPopup = PopupHelper.showFinancialReportSimple(activity, stockCode,
						"Stockinfo_financial_management_capacity");
			}
		});

		chartSwitchLayout = (RelativeLayout) rootView.findViewById(ViewIds.icon_background);
		chartSwitchLayout.getLayoutParams().width = (int) DisplayUtil.dpToPixel(activity, 30);
		chartSwitchLayout.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 30);
		chartSwitchLayout.setBackgroundColor(0xFF2C3235);
		chartSwitchIcon = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);
		chartSwitchIcon.getLayoutParams().width = (int) DisplayUtil.dpToPixel(activity, 16);
		chartSwitchIcon.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 12);
		// The icon follows showChart, both here and in the toggle's click handler.
		if (showChart)
			chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
		else
			chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
		chartSwitchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new mode is stored before the UI update, so a recreation restores it even if
				// the posted redraw never runs.
				showChart = !showChart;
				setPrefBoolean(TAG + "isShowChart", showChart);

				// 執行緒內的 draw 動作需交給 UI thread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (showChart)
							chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
						else
							chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);

						uiHandler.sendEmptyMessage(MSG_TOGGLE);
					}
				});
			}
		});

		// Hidden from the start. btnListItem below looks up the same id, so its background change
		// applies to this hidden layout.
		listItemLayout = (LinearLayout) rootView.findViewById(ViewIds.list_item);
		listItemLayout.setVisibility(View.GONE);

		arrowIcon = rootView.findViewById(ViewIds.icon_arrow);
		arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_n);
		// Half of 18 dp. At density 3 that is 54 / 2 = 27 px square.
		arrowIcon.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 18) / 2;
		arrowIcon.getLayoutParams().width = (int) DisplayUtil.dpToPixel(activity, 18) / 2;
		LinearLayout btnListItem = (LinearLayout) rootView.findViewById(ViewIds.list_item);
		btnListItem.setBackgroundColor(0xFF090A0B);

		subjectText = (TextView) rootView.findViewById(ViewIds.item_subject);
		subjectText.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 18);
		subjectText.setTextColor(dimTextColor);
		quarter1Text = (TextView) rootView.findViewById(ViewIds.item_q1);
		quarter1Text.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 18);
		quarter1Text.setText("--");
		quarter1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPixel(activity, 12));
		quarter1Text.setTextColor(dimTextColor);
		quarter2Text = (TextView) rootView.findViewById(ViewIds.item_q2);
		quarter2Text.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 18);
		quarter2Text.setText("--");
		quarter2Text.setTextColor(dimTextColor);
		quarter2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPixel(activity, 12));
		listLayout = (LinearLayout) rootView.findViewById(ViewIds.item_q_list_layout);
		listText = (TextView) rootView.findViewById(ViewIds.item_q_list);
		listText.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 18);
		listText.setText("--");
		listText.setTextColor(dimTextColor);
		listText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPixel(activity, 12));
		// Opens the column picker for column 2 over the series the current tab and subject select.
		listText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] optionIndex = {item1Index, item2Index, item3Index};


				// The branch order matches getRowsForSelection. Each branch reads a field of
				// balanceSheet, so a sheet must be loaded before this cell is tapped.
				if (tabIndex == 0 && subjectIndex == 0) {
					// 每季資訊選單
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_unit_q, optionIndex, 2, optionCallback);
				}
				else if (tabIndex == 0 && subjectIndex == 1) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_total, optionIndex, 2, optionCallback);
				}
				else if (tabIndex == 1 && subjectIndex == 0) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_unit_q, optionIndex, 2, optionCallback);
				}
				else if (tabIndex == 1 && subjectIndex == 1) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_total, optionIndex, 2, optionCallback);
				}
				else if (tabIndex == 2 && subjectIndex == 0) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_unit_q, optionIndex, 2, optionCallback);
				}
				else {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_total, optionIndex, 2, optionCallback);
				}
				// The cell and arrow are highlighted only when a popup actually opened;
				// dismissListener undoes the highlight.
				if (optionPopup != null) {
					optionPopup.setOnDismissListener(dismissListener);
					listLayout.setBackgroundColor(0xFF0C8BCF);
					listText.setBackgroundColor(0xFF0C8BCF);
					listText.setTextColor(selectedTextColor);

					arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
				}
			}
		});
		// Same as the column 2 cell, but it opens the picker for column 0 and highlights only this
		// cell.
		quarter1Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] optionIndex = {item1Index, item2Index, item3Index};

				if (tabIndex == 0 && subjectIndex == 0) {
					// 每季資訊選單
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_unit_q, optionIndex, 0, optionCallback);
				}
				else if (tabIndex == 0 && subjectIndex == 1) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_total, optionIndex, 0, optionCallback);
				}
				else if (tabIndex == 1 && subjectIndex == 0) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_unit_q, optionIndex, 0, optionCallback);
				}
				else if (tabIndex == 1 && subjectIndex == 1) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_total, optionIndex, 0, optionCallback);
				}
				else if (tabIndex == 2 && subjectIndex == 0) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_unit_q, optionIndex, 0, optionCallback);
				}
				else {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_total, optionIndex, 0, optionCallback);
				}
				if (optionPopup != null) {
					optionPopup.setOnDismissListener(dismissListener);
					quarter1Text.setBackgroundColor(0xFF0C8BCF);
					quarter1Text.setTextColor(selectedTextColor);

					arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
				}
			}
		});
		// Same again for column 1.
		quarter2Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] optionIndex = {item1Index, item2Index, item3Index};

				if (tabIndex == 0 && subjectIndex == 0) {
					// 每季資訊選單
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_unit_q, optionIndex, 1, optionCallback);
				}
				else if (tabIndex == 0 && subjectIndex == 1) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.pic_total, optionIndex, 1, optionCallback);
				}
				else if (tabIndex == 1 && subjectIndex == 0) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_unit_q, optionIndex, 1, optionCallback);
				}
				else if (tabIndex == 1 && subjectIndex == 1) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.rate_total, optionIndex, 1, optionCallback);
				}
				else if (tabIndex == 2 && subjectIndex == 0) {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_unit_q, optionIndex, 1, optionCallback);
				}
				else {
					optionPopup = PopupHelper.showProfitLossPopup(activity, functionHost, configBundle, balanceSheet.list_total, optionIndex, 1, optionCallback);
				}
				if (optionPopup != null) {
					optionPopup.setOnDismissListener(dismissListener);
					quarter2Text.setBackgroundColor(0xFF0C8BCF);
					quarter2Text.setTextColor(selectedTextColor);

					arrowIcon.setBackgroundResource(DrawableRes.b_btn_more_small_p);
				}
			}
		});
		// Idle background, the same color that dismissListener and optionCallback restore.
		quarter1Text.setBackgroundColor(0xFF182125);
		quarter2Text.setBackgroundColor(0xFF182125);
		listLayout.setBackgroundColor(0xFF182125);
		listText.setBackgroundColor(0xFF182125);

		// 日期選單的 title bar
		seasonTitleLayout = (LinearLayout) rootView.findViewById(ViewIds.four_season_title_layout);
		seasonTitleLayout.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 18);
		seasonSelector = (RelativeLayout) rootView.findViewById(ViewIds.season_title_layout);
		seasonTitle = (TextView) rootView.findViewById(ViewIds.season_title);
		seasonArrow = rootView.findViewById(ViewIds.four_season_time_arrow_icon);
		seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
		seasonArrow.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 8);
		seasonArrow.getLayoutParams().width = (int) DisplayUtil.dpToPixel(activity, 8);
		// Opens the season list and switches the arrow to its pressed drawable.
		seasonSelector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				seasonPopup.show();
				seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_p);
			}
		});

		seasonContentLayout = (LinearLayout) rootView.findViewById(ViewIds.season_content_title_layout);
		contentTitle1 = (TextView) rootView.findViewById(ViewIds.season_content_title1);
		contentTitle2 = (TextView) rootView.findViewById(ViewIds.season_content_title2);
		contentTitle3 = (TextView) rootView.findViewById(ViewIds.season_content_title3);
		contentTitle4 = (TextView) rootView.findViewById(ViewIds.season_content_title4);
		contentTitle5 = (TextView) rootView.findViewById(ViewIds.season_content_title5);
		// First pass over the column titles for the restored tab. Each MSG_DATA repeats it.
		updateColumnTitles();

		// 日期選單按下後出現的選單
		seasonOptions = stringProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");
		seasonPopup = new ListPopupWindow(activity);
		// The season popup is a quarter of the screen wide and modal. Its rows mark seasonIndex.
		seasonPopup.setWidth((int) DisplayUtil.screenWidth(activity) / 4);
		seasonPopup.setModal(true);
		seasonPopup.setAnchorView(seasonTitle);
		seasonPopup.setHorizontalOffset((int) DisplayUtil.dpToPixel(activity, 12));
		seasonPopup.setAdapter(new SeasonPopupAdapter(seasonOptions, false));
		seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				seasonArrow.setBackgroundResource(DrawableRes.b_btn_more_small_n);
			}
		});

		subjectText.setText("\u79d1\u76ee");
		subjectText.setCompoundDrawables(null, null, null, null);
		subjectText.setCompoundDrawablePadding((int) DisplayUtil.dpToPixel(activity, 5));
		subjectText.setGravity(Gravity.LEFT);

		trendLayout = (LinearLayout) rootView.findViewById(ViewIds.trend_layout);
		// A third of the screen height minus twice 14 dp. At 1920 px and density 3: 640 - 42 * 2 =
		// 556.
		trendLayout.getLayoutParams().height = ((int) DisplayUtil.screenHeight(activity) / 3) - ((int) DisplayUtil.dpToPixel(activity, 14) * 2);

		chartView = new ProfitLossRatioChart(activity);
		chartView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (DEBUG)
					Log.d(TAG, "layout onTouch");

				// -1 means no bar was hit, and the current selection is kept.
				int index = chartView.getTouchedIndex(event);
				if (index != -1) {
					selectedRow = index;

					Message msg = uiHandler.obtainMessage();
					msg.what = MSG_SELECT;
					uiHandler.sendMessage(msg);
				}

				// The chart's own touch handling still runs, so its gestures keep working after a
				// selection.
				return chartView.onTouchEvent(event);
			}
		});

		trendLayout.addView(chartView);
		if (showChart) {
			trendLayout.setVisibility(View.GONE);
		}
		else {
			trendLayout.setVisibility(View.VISIBLE);
		}

		listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);

		profitLossAdapter = new ProfitLossAdapter();

		// The list adapter holds the chart too, and setSelectBarItem below keeps both on the same
		// season.
		trendAdapter = new FourSeasonAdapter(activity, chartView);
		trendAdapter.setOnSeasonSelectListener(new FourSeasonAdapter.SeasonSelectListener() {
			@Override
			public void onSeasonSelected(int position) {
				chartView.setSelectBarItem(position);
				chartView.invalidate();

				selectedRow = position;

				trendAdapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(trendAdapter);

		// MSG_DATA shows contentLayout or noDataText, one at a time.
		contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);
		noDataText = (TextView) rootView.findViewById(ViewIds.no_data_text);
		noDataText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixel(activity, 16));

		return rootView;
	}

	/**
	 * Sets which column titles are visible and their text for the current tab: five for growth,
	 * four for turnover, two for cash. Each title uses that tab's rowTextColors entry. Widths are
	 * read when the method is called, so the values depend on whether layout has already run.
	 */
	private void updateColumnTitles() {
		// 配色
		if (tabIndex == 0) {
			contentTitle1.setVisibility(View.VISIBLE);
			contentTitle2.setVisibility(View.VISIBLE);
			contentTitle3.setVisibility(View.VISIBLE);
			contentTitle4.setVisibility(View.VISIBLE);
			contentTitle5.setVisibility(View.VISIBLE);

			DisplayUtil.setTitleText(seasonTitle, "\u5b63/%", seasonTitle.getWidth(),
					DisplayUtil.dpToPixel(activity, 12));

			DisplayUtil.setCellText(contentTitle1, "\u71df\u696d\u6536\u5165", contentTitle1.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][0]);
			DisplayUtil.setCellText(contentTitle2, "\u71df\u6536\u5229\u76ca", contentTitle2.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][1]);
			DisplayUtil.setCellText(contentTitle3, "\u7a05\u524d\u6de8\u5229", contentTitle3.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][2]);
			DisplayUtil.setCellText(contentTitle4, "\u7a05\u5f8c\u6de8\u5229", contentTitle4.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][3]);
			DisplayUtil.setCellText(contentTitle5, "EPS(\u5143)", contentTitle5.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][4]);
		}
		if (tabIndex == 1) {
			contentTitle1.setVisibility(View.VISIBLE);
			contentTitle2.setVisibility(View.VISIBLE);
			contentTitle3.setVisibility(View.VISIBLE);
			contentTitle4.setVisibility(View.VISIBLE);
			contentTitle5.setVisibility(View.GONE);

			DisplayUtil.setTitleText(seasonTitle, "\u5b63\u5225", seasonTitle.getWidth(),
					DisplayUtil.dpToPixel(activity, 12));

			DisplayUtil.setCellText(contentTitle1, "\u61c9\u6536\u5e33\u6b3e", contentTitle1.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][0]);
			DisplayUtil.setCellText(contentTitle2, "\u5b58\u8ca8", contentTitle2.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][1]);
			DisplayUtil.setCellText(contentTitle3, "\u56fa\u5b9a\u8cc7\u7522", contentTitle3.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][2]);
			DisplayUtil.setCellText(contentTitle4, "\u7e3d\u8cc7\u7522", contentTitle4.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][3]);
		}
		if (tabIndex == 2) {
			contentTitle1.setVisibility(View.VISIBLE);
			contentTitle2.setVisibility(View.VISIBLE);
			contentTitle3.setVisibility(View.GONE);
			contentTitle4.setVisibility(View.GONE);
			contentTitle5.setVisibility(View.GONE);

			DisplayUtil.setTitleText(seasonTitle, "\u5b63\u5225", seasonTitle.getWidth(),
					DisplayUtil.dpToPixel(activity, 12));

			DisplayUtil.setCellText(contentTitle1, "\u5e73\u5747\u6536\u73fe\u5929\u6578", contentTitle1.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][0]);
			DisplayUtil.setCellText(contentTitle2, "\u5e73\u5747\u552e\u8ca8\u5929\u6578", contentTitle2.getWidth(),
					DisplayUtil.dpToPixel(activity, 12), rowTextColors[tabIndex][1]);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A null token removes every pending message and callback, so a late reply cannot redraw
		// views that no longer exist.
		uiHandler.removeCallbacksAndMessages(null);
	}

	/**
	 *  向主機要求新資料
	 * */
	@Override
	protected void onStockChanged() {
		String query = QueryBuilder.getInstance().concatTwo("SpNewFinRatio3",stockCode);

		handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(query, rawResponseCallback));
	}

	/**
	 * Rows of the season popup. The highlight follows seasonIndex.
	 */
	private class SeasonPopupAdapter extends BaseAdapter {
		private String[] items;
		public SeasonPopupAdapter(String[] array, boolean subjects) {
			items = array;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Text, background and listener are set again on every bind,
			// so no stale state stays.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
			}

			TextView textView = (TextView) convertView.findViewById(ViewIds.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPixel(activity, 12));
			textView.setText(items[position]);
			if (position == seasonIndex) {
				textView.setBackgroundColor(0xFF0C8BCE);
			}
			else {
				textView.setBackgroundColor(0xFF2D3236);
			}
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a different choice is stored and redrawn; the popup closes in both
					// cases.
					int previous = seasonIndex;
					if (previous != position) {
						seasonIndex = position;

						// 向本機存取
						setPrefInt("commonFourSeasonTimeIndex", seasonIndex);
						selectedRow = -1;

						Message msg = uiHandler.obtainMessage();
						// The cached sheet may be null, and MSG_DATA then shows the no-data view.
						msg.obj = balanceSheet;
						msg.what = MSG_DATA;
						uiHandler.sendMessage(msg);
					}
					seasonPopup.dismiss();
				}
			});
			return convertView;
		}

	}

	/**
	 * Rows of the subject popup. The highlighted row is tracked in selectedIndex.
	 */
	private class SubjectPopupAdapter extends BaseAdapter {
		private String[] items;
		int selectedIndex;
		String prefix = "";
		boolean highlightable;


		public SubjectPopupAdapter(String[] array, boolean subjects) {
			items = array;
			highlightable = subjects;
			// Copies subjectIndex when the adapter is built; after that, only this adapter's
			// clicks change selectedIndex.
			selectedIndex = subjectIndex;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
			}

			TextView textView = (TextView) convertView.findViewById(ViewIds.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPixel(activity, 12));
			textView.setText(prefix + items[position]);
			if (position == selectedIndex) {
				textView.setBackgroundColor(0xFF0C8BCE);
			}
			else {
				textView.setBackgroundColor(0xFF2D3236);
			}
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int previous = selectedIndex;
					// Tapping the row that is already selected does nothing and leaves the popup
					// open.
					if (previous != position) {
						selectedIndex = position;
						subjectIndex = selectedIndex;

						// The message is only queued, so the selectedRow and chart resets below
						// take effect before the redraw runs.
						Message msg = uiHandler.obtainMessage();
						msg.obj = balanceSheet;
						msg.what = MSG_DATA;
						uiHandler.sendMessage(msg);

						pageIndex = 0;
						selectedRow = -1;

						chartView.setSelectLineIndex(selectedRow);
						spinnerText.setText(itemNames[selectedIndex]);
						subjectPopup.dismiss();
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Row adapter for the three value columns, filled from one series of a sheet.
	 */
	private class ProfitLossAdapter extends BaseAdapter {
		final int textColor = 0xFFE1E1E1;
		final int backgroundColor = 0xFF111416;

		/** 另一個會改變的顏色 */
		final int selectedBackgroundColor = 0xFF283337;
		ArrayList<NativeProfitLossItem> rows;

		NativeBalanceSheet sheet;
		int textSize;
		String unit;
		private int columnWidth;

		private ProfitLossAdapter() {
		}

		/**
		 * Copies the series picked by tabIndex and subjectIndex, using the same mapping as
		 * getRowsForSelection, and sets text size and column width from the screen.
		 */
		public void setSheet(NativeBalanceSheet sht) {
			sheet = sht;
			textSize = (int) DisplayUtil.dpToPixel(activity, 14);
			columnWidth = (int) (DisplayUtil.screenWidth(activity) / 4.0F);

			if (tabIndex == 0 && subjectIndex == 0) {
				rows = (ArrayList<NativeProfitLossItem>) sht.pic_unit_q.clone();
			}
			else if (tabIndex == 0 && subjectIndex == 1) {
				rows = (ArrayList<NativeProfitLossItem>) sht.pic_total.clone();
			}
			else if (tabIndex == 1 && subjectIndex == 0) {
				rows = (ArrayList<NativeProfitLossItem>) sht.rate_unit_q.clone();
			}
			else if (tabIndex == 1 && subjectIndex == 1) {
				rows = (ArrayList<NativeProfitLossItem>) sht.rate_total.clone();
			}
			else if (tabIndex == 2 && subjectIndex == 0) {
				rows = (ArrayList<NativeProfitLossItem>) sht.list_unit_q.clone();
			}
			else {
				rows = (ArrayList<NativeProfitLossItem>) sht.list_total.clone();
			}

			// unit is "%" in both branches.
			if (cacheState == 0) {
				unit = "%";
			}
			else {
				unit = "%";
			}
		}

		@Override
		public int getCount() {
			// The row count is the length of the data array in the entry chosen for column 0.
			// item1Index must be below rows.size(); an empty or missing list gives 0 rows.
			if (rows == null || rows.size() == 0 || rows.get(item1Index) == null) {
				return 0;
			}

			return rows.get(item1Index).data.length;
		}

		@Override
		public Object getItem(int position) {
			return rows.get(item1Index).data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(LayoutRes.native_profit_loss_item, parent, false);
				holder.subjectText = (TextView) convertView.findViewById(ViewIds.item_subject);
				holder.iconText = (TextView) convertView.findViewById(ViewIds.subject_icon);
				holder.iconText.getLayoutParams().width = textSize;
				holder.iconText.setVisibility(View.VISIBLE);
				holder.iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixel(activity, 12));
				holder.iconText.setText(activity.getResources().getString(ResourceIds.Circle));
				holder.quarter1Text = (TextView) convertView.findViewById(ViewIds.item_q1);
				holder.quarter2Text = (TextView) convertView.findViewById(ViewIds.item_q2);
				holder.quarter3Text = (TextView) convertView.findViewById(ViewIds.item_q3);

				convertView.getLayoutParams().height = (int) DisplayUtil.dpToPixel(activity, 32);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the row stored in selectedRow gets the highlight background; -1 means no row is
			// highlighted.
			if (selectedRow != -1 && position == selectedRow) {
				convertView.setBackgroundColor(0xFF283337);
			}
			else {
				convertView.setBackgroundColor(backgroundColor);
			}


			// position indexes rowLabels and the color array of the current tab, so both must have
			// an entry for each row getCount reports.
			holder.subjectText.setText(rowLabels[position]);
			holder.subjectText.setTextColor(rowTextColors[tabIndex][position]);
			holder.iconText.setTextColor(rowTextColors[tabIndex][position]);
			holder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// 顯示的單位是 item1Index 指定的資料列的單位
			if (rows == null || rows.get(item1Index) == null || rows.get(item1Index).data[position] == null) {
				holder.quarter1Text.setText("--");
			}
			else {
				holder.quarter1Text.setText(rows.get(item1Index).data[position]
						+ ((rows.get(item1Index).dataUnitStr[position] != null) ? rows.get(item1Index).dataUnitStr[position] : ""));
			}
			holder.quarter1Text.setTextColor(textColor);
			holder.quarter1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// 顯示的單位是 item2Index 指定的資料列的單位
			if (rows == null || rows.get(item2Index) == null || rows.get(item2Index).data[position] == null) {
				holder.quarter2Text.setText("--");
			}
			else {
				holder.quarter2Text.setText(rows.get(item2Index).data[position]
						+ ((rows.get(item2Index).dataUnitStr[position] != null) ? rows.get(item2Index).dataUnitStr[position] : ""));
			}
			holder.quarter2Text.setTextColor(textColor);
			holder.quarter2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// 顯示的單位是 item3Index 指定的資料列的單位
			if (rows == null || rows.get(item3Index) == null || rows.get(item3Index).data[position] == null) {
				holder.quarter3Text.setText("--");
			}
			else {
				holder.quarter3Text.setText(rows.get(item3Index).data[position]
						+ ((rows.get(item3Index).dataUnitStr[position] != null) ? rows.get(item3Index).dataUnitStr[position] : ""));
			}
			holder.quarter3Text.setTextColor(textColor);
			holder.quarter3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			holder.subjectText.invalidate();
			holder.quarter1Text.invalidate();
			holder.quarter2Text.invalidate();
			holder.quarter3Text.invalidate();

			// The listener is set again on every bind so that it captures the current position of
			// a recycled row.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();

					// Positions from 4 up are only highlighted. Lower positions also select the
					// matching chart line and become selectedRow.
					if (position >= rowColors.length) {
						v.setBackgroundColor(selectedBackgroundColor);

						profitLossAdapter.notifyDataSetChanged();
					}
					else {
						chartView.setSelectLineIndex(position);
						chartView.invalidate();

						selectedRow = position;
						v.setBackgroundColor(selectedBackgroundColor);

						profitLossAdapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's text views so that a recycled row does not look them up again.
		 */
		private class ViewHolder {
			TextView subjectText;
			TextView iconText;
			TextView quarter1Text;
			TextView quarter2Text;
			TextView quarter3Text;
		}
	}
}
