/*
 * Shows per-day institutional trading figures for one stock as a chart plus a list, switching
 * between an in/out view and a holdings view. A stock change or resume calls reloadContent, which
 * sends one of two telegram queries when the stock is allowed, or shows the not-supported view
 * when it isn't. The listeners never touch views directly; they post messages to the handler,
 * which parses the response into the list adapter and redraws the chart, list and headers.
 * showMode, showChart, columnMode and selectedIndex are shared by the buttons, chart touch
 * listeners, popup, adapter and handler. The first three are saved to preferences under keys
 * prefixed with logTag.
 */
package app.stockinfo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.DividendStockTable;
import app.chart.JsonStockChart;
import app.dialog.PriceTextRenderer;
import app.navigation.StockAppUtils;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpNewCorpFragment extends app.stockinfo.NativeStockPage {
	/**
	 * Used both as the log tag and as the prefix of every preference key this page reads and
	 * writes, so changing it drops users' saved view choices.
	 */
	private static String logTag = "NativeSpNewCorp";
	/**
	 * Gates the Log.d calls in the callbacks and touch listeners.
	 */
	private static boolean debugEnabled;

	protected View rootView;

	/**
	 * Series colors in the order foreign, investment trust, dealer: the title methods use indexes
	 * 0, 1 and 2, and both charts get this whole array.
	 */
	final int[] chartColors = {0xFF0C8BCF, 0xFFE64D3E, 0xFF7A50A4};
	private final int grayColor = 0xFFA3AEB2;
	private final int whiteColor = 0xFFE1E1E1;
	protected final int titleColor4 = 0xFF777E81;
	/**
	 * Picks what the last in/out column shows; it indexes columnNames and columnColors, and
	 * DataListAdapter maps 0, 1 and 2 to keys "e", "m" and "n".
	 */
	private int columnMode = 0;
	private int defaultColumnMode = 0;
	private int defaultColumnSaved = 2;
	/**
	 * Popup entries and header labels; their order must match columnColors and the columnMode
	 * branches in DataListAdapter.getView.
	 */
	private String[] columnNames = {"合計","股價","股價幅度"};
	private int[] columnColors = {titleColor4, 0xFFFFAF00, 0xFFFFAF00};
	private int columnWidth = 0;
	protected boolean showChart = true;
	protected boolean defaultShowChart = true;
	/**
	 * 0 is the in/out view (bar chart, total column, short rows); 1 is the holdings view (list
	 * chart, sub values, tall rows).
	 */
	private int showMode = 0;
	private int defaultShowMode = 0;
	private int listShowMode = 1;
	/**
	 * Row highlighted in both list and chart; -1 means none. Set by chart touches and row clicks,
	 * and reset to -1 when the mode changes.
	 */
	private int selectedIndex = -1;

	/**
	 * Only indexes below this are passed to the charts as the selected bar; larger indexes clear
	 * the chart selection.
	 */
	protected int maxBarItems = 15;

	/**
	 * Last parsed response, or null when nothing valid has loaded; the handler's msgLoaded case
	 * shows content only when its root rc is "000".
	 */
	private JSONObject responseJson;
	protected String stockCode;
	/**
	 * The root.item array of responseJson; msgUpdateBar does nothing while it is null.
	 */
	private JSONArray itemArray;
	/**
	 * Resource string put before each institution title.
	 */
	private String circlePrefix;

	// UI
	private LinearLayout contentLayout; // 資料表
	private View notSupportView;
	protected LinearLayout chartLayout;
	private ListPopupWindow columnPopup;
	protected ListView listView;
	protected DataListAdapter dataAdapter;
	private ImageView chartSwitchIcon;
	protected DratetoButton inOutButton;
	protected DratetoButton holdButton;
	protected TextView foreignTitle;
	protected TextView investTitle;
	protected TextView dealerTitle;
	private TextView totalTitle;
	private LinearLayout barLayout;
	private LinearLayout listTitleLayout;
	private DividendStockTable barChartView;
	private JsonStockChart listChartView;
	private Drawable openDrawable;
	private Drawable closeDrawable;

	/**
	 * Handler message codes: msgLoaded redraws everything, msgUpdateBar only the chart selection,
	 * msgUpdateList the list and then the chart, and msgRefresh loads a new response into the
	 * adapter.
	 */
	private final int msgLoaded = 0;
	private final int msgUpdateBar = 1;
	private final int msgUpdateList = 2;
	private final int msgRefresh = 3;

	/**
	 * Receives the reply to onStockChanged's query. It parses response.content, posts msgRefresh
	 * and then msgLoaded, so the adapter has the new data before the redraw. Every outcome,
	 * including disconnect, ends in msgLoaded so the page leaves the loading state.
	 */
	private Listener telegramCallback = new Listener() {
		@Override
		public void onMessage(TelegramResponse response) {
			functionHost.dismissProgressDialog();
			String rc = ParserTelegram.parseReturnCode(response.content);
			// All three checks must pass: no transport error, no result error, and return code
			// "000" in the body. Otherwise the server message is shown as a toast and msgLoaded
			// shows the no-data text, because responseJson is unchanged or null.
			if (response.errorCode == 0
					&& response.resultCode == 0
					&& rc.equals("000")) {
				if (debugEnabled) {
					Log.d(logTag, "telegramData.content=" + response.content);
				}
				try {
					responseJson = new JSONObject(response.content);
					itemArray = responseJson.getJSONObject("root").getJSONArray("item");
					Message msg = handler.obtainMessage();
					msg.what = msgRefresh;
					msg.obj = responseJson;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					responseJson = null;
				}
				Message msg = handler.obtainMessage();
				msg.what = msgLoaded;
				handler.sendMessage(msg);
			} else {
				ToastUtil.showMessage(activity,response.message);
				Message msg = handler.obtainMessage();
				msg.what = msgLoaded;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onDisconnect() {
			functionHost.dismissProgressDialog();
			ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = msgLoaded;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle bundle = getArguments();
			stockCode = bundle.getString("stkID", "");
			stockItem = bundle.getParcelable("stkItem");
		} else {
			stockCode = savedInstanceState.getString("stkID");
			stockItem = savedInstanceState.getParcelable("stkItem");
		}
		// Restores the last chart/list, mode and column choices. listShowMode and
		// defaultColumnSaved are the highest index of each setting.
		showChart = getPrefBoolean(logTag + "isShowChart", defaultShowChart);
		showMode = getPrefIntCapped(logTag + "showMode", defaultShowMode, listShowMode);
		columnMode = getPrefIntCapped(logTag + "column4ShowMode", defaultColumnMode, defaultColumnSaved);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("stkID", stockCode);
		outState.putParcelable("stkItem", stockItem);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		columnWidth = (int)DisplayUtil.getScreenWidth(activity) / 5;

		rootView = inflater.inflate(LayoutRes.native_sp_new_corp_layout, container, false);
		rootView.setBackgroundColor(0xFF111416);

		// Two mode buttons share a quarter of the width left after the 30-unit toggle icon and a
		// 10-pixel margin. For example, a 1080-pixel screen where the scaled 30 is 90 gives (1080
		// - 90 - 10) / 4 = 245 per button.
		int width = (int)(DisplayUtil.getScreenWidth(activity) - DisplayUtil.scaleSize(activity, 30) - 10);
		int buttWidth = width / 4;

		LinearLayout titleLayout = rootView.findViewById(ViewIds.tab_layout);
		titleLayout.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 30);

		inOutButton = rootView.findViewById(ViewIds.inout);
		inOutButton.setText("進出");
		inOutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 13));
		inOutButton.getLayoutParams().width = buttWidth;
		inOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showInOutStyle();
				inOutButton.setTextColor(whiteColor);
				holdButton.setTextColor(grayColor);

				showMode = 0;
				setPrefInt(logTag + "showMode", showMode);
				selectedIndex = -1;
				Message msg = handler.obtainMessage();
				msg.what = msgLoaded;
				handler.sendMessage(msg);
			}
		});

		holdButton = rootView.findViewById(ViewIds.hold);
		holdButton.setText("持股");
		holdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 13));
		holdButton.getLayoutParams().width = buttWidth;
		holdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showHoldStyle();
				holdButton.setTextColor(whiteColor);
				inOutButton.setTextColor(grayColor);
				showMode = 1;
				setPrefInt(logTag + "showMode", showMode);
				selectedIndex = -1;
				Message msg = handler.obtainMessage();
				msg.what = msgLoaded;
				handler.sendMessage(msg);
			}
		});

		// Initial styling from the restored showMode; msgLoaded repeats this on every redraw.
		if (showMode == 0) {
			inOutButton.setTextColor(whiteColor);
			holdButton.setTextColor(whiteColor);
			showInOutStyle();
		} else {
			holdButton.setTextColor(whiteColor);
			inOutButton.setTextColor(whiteColor);
			showHoldStyle();
		}

		RelativeLayout iconBackground = rootView.findViewById(ViewIds.icon_background);
		iconBackground.getLayoutParams().width = (int)DisplayUtil.scaleSize(activity, 30);
		iconBackground.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 30);
		iconBackground.setBackgroundColor(0xFF2C3235);

		chartSwitchIcon = rootView.findViewById(ViewIds.icon_diagram_list_switch);
		chartSwitchIcon.getLayoutParams().width = (int) DisplayUtil.scaleSize(activity, 16);
		chartSwitchIcon.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 12);

		if (showChart) {
			chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
		} else {
			chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
		}

		iconBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChart = !showChart;
				setPrefBoolean(logTag + "isShowChart", showChart) ;

				BaseStockFragment fragment = (BaseStockFragment)getParentFragment();
				if (fragment != null && fragment instanceof InstitutionalInvestorFragment) {
					((InstitutionalInvestorFragment)fragment).refreshAdjacentPages();
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (showChart) {
							chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
						} else {
							chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
						}
						handler.sendEmptyMessage(msgLoaded);
					}
				});
			}
		});

		chartLayout = rootView.findViewById(ViewIds.chart_layout);
		barLayout = rootView.findViewById(ViewIds.bar_layout);
		// Chart area height is a third of the screen minus twice 14 scaled units. For example, a
		// 1920-pixel screen with a scaled 14 of 42 gives 640 - 84 = 556.
		barLayout.getLayoutParams().height = (int)DisplayUtil.getScreenHeight(activity) / 3 - ((int) DisplayUtil.scaleSize(activity, 14) * 2);
		barChartView = new DividendStockTable(activity);
		barChartView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (debugEnabled) {
					Log.d(logTag, "layout onTouch");
				}

				int index = barChartView.getTouchedIndex(event);
				if (index != -1) {
					selectedIndex = index;
				}
				handler.sendEmptyMessage(msgUpdateList);
				return barChartView.onTouchEvent(event);
			}
		});
		barLayout.addView(barChartView);

		// Holdings chart, placed in the same container as the bar chart; msgLoaded makes exactly
		// one of them visible based on showMode.
		listChartView = new JsonStockChart(activity);
		listChartView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (debugEnabled) {
					Log.d(logTag, "layout onTouch");
				}

				int index = listChartView.getTouchedIndex(event);
				if (index != -1) {
					selectedIndex = index;
				}
				handler.sendEmptyMessage(msgUpdateList);
				return listChartView.onTouchEvent(event);
			}
		});
		barLayout.addView(listChartView);

		if (showChart) {
			chartLayout.setVisibility(View.VISIBLE);
		} else {
			chartLayout.setVisibility(View.GONE);
		}

		listTitleLayout = rootView.findViewById(ViewIds.list_view_title);
		listTitleLayout.setBackgroundColor(0xFF090A0B);
		TextView dateTitle = listTitleLayout.findViewById(ViewIds.date_title);
		dateTitle.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 18);
		dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtil.scaleSize(activity, 11));
		dateTitle.setTextColor(titleColor4);
		dateTitle.setText("日期");

		// Prefix read before the three title methods below, which prepend it.
		circlePrefix = activity.getResources().getString(ResourceIds.Circle);
		foreignTitle = listTitleLayout.findViewById(ViewIds.foreign_title);
		foreignTitle.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 18);
		foreignTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtil.scaleSize(activity, 11));
		updateForeignTitle();

		investTitle = listTitleLayout.findViewById(ViewIds.invest_title);
		investTitle.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 18);
		investTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtil.scaleSize(activity, 11));
		updateInvestTitle();

		dealerTitle = listTitleLayout.findViewById(ViewIds.dealer_title);
		dealerTitle.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 18);
		dealerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtil.scaleSize(activity, 11));
		updateDealerTitle();

		// Arrow drawables for the column header: open while the popup is closed, close while it is
		// showing. The bounds are needed because setCompoundDrawables uses them as given.
		openDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
		openDrawable.setBounds(0, 0, (int)DisplayUtil.scaleSize(activity, 10), (int) DisplayUtil.scaleSize(activity, 8));
		closeDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
		closeDrawable.setBounds(0, 0, (int)DisplayUtil.scaleSize(activity, 10), (int)DisplayUtil.scaleSize(activity, 8));

		totalTitle = listTitleLayout.findViewById(ViewIds.total_title);
		totalTitle.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 18);
		totalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtil.scaleSize(activity, 11));
		totalTitle.setTextColor(columnColors[columnMode]);
		totalTitle.setText(columnNames[columnMode]);
		totalTitle.setCompoundDrawables(null, null, openDrawable, null);
		totalTitle.setCompoundDrawablePadding((int)DisplayUtil.scaleSize(activity, 5));
		totalTitle.setBackgroundColor(0xFF182125);

		// The selectable last column exists only in the in/out view; msgLoaded keeps this in sync
		// afterwards.
		if (showMode == 0) {
			totalTitle.setVisibility(View.VISIBLE);
		} else {
			totalTitle.setVisibility(View.GONE);
		}

		// Opens the column popup and flips the arrow; the dismiss listener below flips it back.
		totalTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				columnPopup.show();
				totalTitle.setCompoundDrawables(null, null, closeDrawable, null);
			}
		});
		// Popup is a quarter of the screen wide and shifted left by a twentieth of the width plus
		// 10 pixels. On a 1080-pixel screen that is 270 wide at offset -64.
		columnPopup = new ListPopupWindow(activity);
		columnPopup.setWidth((int)DisplayUtil.getScreenWidth(activity) / 4);
		columnPopup.setModal(true);
		columnPopup.setAnchorView(totalTitle);
		columnPopup.setHorizontalOffset(-(int) (DisplayUtil.getScreenWidth(activity) / 20) - 10);
		columnPopup.setAdapter(new ColumnPopupAdapter(columnNames));
		columnPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				totalTitle.setCompoundDrawables(null, null, openDrawable, null);
			}
		});

		// Single choice mode plus selectedIndex drive row highlighting; the adapter starts empty
		// unless a response is already held.
		listView = rootView.findViewById(ViewIds.basedata_listview);
		dataAdapter = new DataListAdapter();
		if (responseJson != null) {
			dataAdapter.setData(responseJson, showMode);
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(dataAdapter);
		// no_data group
		contentLayout = rootView.findViewById(ViewIds.content_layout);

		// No-data message, shown by msgLoaded whenever the response is missing, malformed or has a
		// non-"000" rc.
		titleText = rootView.findViewById(ViewIds.no_data_text);
		titleText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 16));

		// Shown instead of contentLayout when reloadContent finds the function isn't available for
		// this stock.
		notSupportView = rootView.findViewById(ViewIds.view_not_support);
		notSupportView.setBackgroundColor(0xFF000000);
		((TextView)notSupportView.findViewById(ViewIds.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, 16));
		((TextView)notSupportView.findViewById(ViewIds.text)).setText(
				layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

		return rootView;
	}

	/**
	 * Colored with chartColors[0] so the header matches the foreign series in the charts;
	 * subclasses may override the three title methods.
	 */
	protected void updateForeignTitle() {
		foreignTitle.setTextColor(chartColors[0]);
		foreignTitle.setText(circlePrefix + "外資");
	}

	protected void updateInvestTitle() {
		investTitle.setTextColor(chartColors[1]);
		investTitle.setText(circlePrefix + "投信");
	}

	protected void updateDealerTitle() {
		dealerTitle.setTextColor(chartColors[2]);
		dealerTitle.setText(circlePrefix + "自營商");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (stockChanged) {
			// do when fragment on create done
			reloadContent();
		}
	}
	// 切換個股時的動作
	@Override
	public void showItem(STKItem stkItem) {
		super.showItem(stkItem);
		if (debugEnabled) {
			Log.d(logTag, "setSTKItem");
		}
		stockItem = stkItem;
		String stockCode = stkItem.code;
		if (stockCode != null) {
			this.stockCode = stockCode;
		} else {
			this.stockCode = "";
		}
		if (viewCreated) {
			reloadContent();
		}
	}

	/**
	 * Clears the old stock's data and empties the list first, so stale rows aren't shown while the
	 * new request runs. VIP users go through onStockChanged, others through requestSpData. Neither
	 * is sent when hasCachedFunction rejects the stock for "100054"; the not-supported view is
	 * shown instead.
	 */
	private void reloadContent() {
		responseJson = null;
		itemArray = null;
		dataAdapter.setData(responseJson, showMode);
		if (CommonInfo.isVip()) {
			if (StockAppUtils.hasCachedFunction(activity, stockItem, "100054")) {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);
				onStockChanged();
			} else {
				contentLayout.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
			}
		} else {
			if (StockAppUtils.hasCachedFunction(activity, stockItem, "100054")) {
				contentLayout.setVisibility(View.VISIBLE);
				notSupportView.setVisibility(View.GONE);
				requestSpData();
			} else {
				contentLayout.setVisibility(View.GONE);
				notSupportView.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (seeMore) {
			if (CommonInfo.isVip()) {
				if (StockAppUtils.hasCachedFunction(activity, stockItem, "100054")) {
					contentLayout.setVisibility(View.VISIBLE);
					notSupportView.setVisibility(View.GONE);
					onStockChanged();
				} else {
					contentLayout.setVisibility(View.GONE);
					notSupportView.setVisibility(View.VISIBLE);
				}
			} else {
				if (StockAppUtils.hasCachedFunction(activity, stockItem, "100054")) {
					contentLayout.setVisibility(View.VISIBLE);
					notSupportView.setVisibility(View.GONE);
					requestSpData();
				} else {
					contentLayout.setVisibility(View.GONE);
					notSupportView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void showLoading() {
		super.showLoading();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			showChart = getPrefBoolean(logTag + "isShowChart", defaultShowChart);
			if (showChart) {
				chartSwitchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
			} else {
				chartSwitchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
			}
			handler.sendEmptyMessage(msgLoaded);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStockChanged() {
		String param = QueryBuilder.getInstance().concatTwo("SpNewCorp", stockCode);
		int uuid = PublishTelegram.getInstance().sendRdxGetQuery(param, telegramCallback);
		handleResultCode(uuid);
	}
	/**
	 * Non-VIP query sent as type "S" with the same "SpNewCorp" key; its reply goes to
	 * spTelegramCallback.
	 */
	private void requestSpData() {
		String key = "SpNewCorp";
		String param = QueryBuilder.getInstance().concatPair(key, stockCode);
		int uuid = PublishTelegram.getInstance().sendStockQuery("S", param, spTelegramCallback);
		handleResultCode(uuid);
	}
	/**
	 * Reply listener for requestSpData. It reads the body by decoding rawData as UTF-8 instead of
	 * content. On success it posts msgRefresh then msgLoaded, the same as telegramCallback.
	 */
	private Listener spTelegramCallback = new Listener() {
		@Override
		public void onMessage(TelegramResponse response) {
			Message msg;
			String rc;
			rc = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(response.rawData));
			if (response.errorCode == 0
					&& response.resultCode == 0
					&& rc.equals("000")) {
				if (debugEnabled) {
					Log.d(logTag, "telegramData.content=" + response.content);
				}
				try {
					responseJson = new JSONObject(StockItemHelper.decodeUtf8(response.rawData));
					itemArray = responseJson.getJSONObject("root").getJSONArray("item");
					msg = handler.obtainMessage();
					msg.what = msgRefresh;
					msg.obj = responseJson;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					responseJson = null;
				}
				msg = handler.obtainMessage();
				msg.what = msgLoaded;
				handler.sendMessage(msg);
			} else {
				responseJson = null;
				itemArray = null;
				dataAdapter.setData(responseJson, showMode);
				ToastUtil.showMessage(activity,response.message);
				msg = handler.obtainMessage();
				msg.what = msgLoaded;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onDisconnect() {
			ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = msgLoaded;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Runs every view update posted by the callbacks, buttons, popup and touch listeners, one
	 * message at a time.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case msgLoaded: // 處理ui
					try {
						// Content is shown only for a response whose root rc is "000". Otherwise,
						// or when root lacks rc, the no-data text is shown and the chart, header
						// and list redraws below are skipped.
						if (responseJson != null
								&& responseJson.has("root")
								&& responseJson.getJSONObject("root").getString("rc").equals("000")) {
							contentLayout.setVisibility(View.VISIBLE);
							titleText.setVisibility(View.GONE);
						} else {
							contentLayout.setVisibility(View.GONE);
							titleText.setVisibility(View.VISIBLE);
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						contentLayout.setVisibility(View.GONE);
						titleText.setVisibility(View.VISIBLE);
						return true;
					}

					// The chart data is re-parsed from responseJson on every msgLoaded, so mode
					// and toggle changes need no new request.
					if (showChart) {
						chartLayout.setVisibility(View.VISIBLE);
						chartLayout.invalidate();
						if (showMode == 0) {
							barChartView.parseStockDividends(responseJson, chartColors, new int[]{0xFFFFAF00});
							barChartView.setVisibility(View.VISIBLE);
							if (itemArray != null) {
								// The selection passes through only below maxBarItems. With 15,
								// index 3 selects bar 3, -1 clears it, and 20 also clears it
								// because that row has no bar.
								if (selectedIndex < maxBarItems) {
									barChartView.setSelectBarItem(selectedIndex);
								} else {
									barChartView.setSelectBarItem(-1);
								}
							} else {
								barChartView.setSelectBarItem(-1);
							}
							listChartView.setVisibility(View.GONE);
							barChartView.invalidate();
						} else {
							listChartView.setJsonStockData(responseJson, chartColors, new int[]{0xFFFFAF00});
							listChartView.setVisibility(View.VISIBLE);
							if (itemArray != null) {
								if (selectedIndex < maxBarItems) {
									listChartView.setSelectBarItem(selectedIndex);
								} else {
									listChartView.setSelectBarItem(-1);
								}
							} else {
								listChartView.setSelectBarItem(-1);
							}
							barChartView.setVisibility(View.GONE);
							listChartView.invalidate();
						}
					} else {
						chartLayout.setVisibility(View.GONE);
					}

					// Keeps the buttons and the last column header in step with showMode,
					// including a columnMode just changed through the popup.
					if (showMode == 0) {
						inOutButton.setTextColor(whiteColor);
						holdButton.setTextColor(whiteColor);
						showInOutStyle();
						totalTitle.setVisibility(View.VISIBLE);
						totalTitle.setText(columnNames[columnMode]);
						totalTitle.setTextColor(columnColors[columnMode]);
					} else {
						holdButton.setTextColor(whiteColor);
						inOutButton.setTextColor(whiteColor);
						showHoldStyle();
						totalTitle.setVisibility(View.GONE);
					}
					// Invalidated rather than changed, so ListView rebuilds rows with the new
					// height and visible views.
					dataAdapter.setRowMode(showMode);
					dataAdapter.notifyDataSetInvalidated();

					return true;
				case msgUpdateBar:
					// Without loaded items there is nothing to select in the chart.
					if (itemArray == null) {
						return true;
					}
					if (showMode == 0) {
						if (itemArray != null) {
							if (selectedIndex < maxBarItems) {
								barChartView.setSelectBarItem(selectedIndex);
							} else {
								barChartView.setSelectBarItem(-1);
							}
						} else {
							barChartView.setSelectBarItem(-1);
						}

						if (itemArray != null) {
							if (selectedIndex < maxBarItems) {
								barChartView.setSelectBarItem(selectedIndex);
							} else {
								barChartView.setSelectBarItem(-1);
							}
						}
						barChartView.invalidate();
					} else {
						if (itemArray != null) {
							if (selectedIndex < maxBarItems) {
								listChartView.setSelectBarItem(selectedIndex);
							} else {
								listChartView.setSelectBarItem(-1);
							}
						}
						listChartView.invalidate();
					}
					return true;
				case msgUpdateList:
					// Repaints rows so the new selectedIndex is highlighted and scrolls to it,
					// then chains msgUpdateBar so the chart selection follows.
					dataAdapter.setRowMode(showMode);
					dataAdapter.notifyDataSetInvalidated();
					listView.setSelection(selectedIndex);
					listView.invalidate();
					handler.sendEmptyMessage(msgUpdateBar);
					return true;
				case msgRefresh:
					// Loads the posted response into the adapter before the msgLoaded that follows
					// it redraws.
					responseJson = (JSONObject)msg.obj;
					dataAdapter.setData(responseJson, showMode);
					break;
			}
          return false;
        }
      });
  /**
   * Backs the column popup; highlights the current column and applies a new choice.
   */
  private class ColumnPopupAdapter extends BaseAdapter {
    String[] items;
    int selectedPosition;

    public ColumnPopupAdapter(String[] items) {
      this.items = items;
      // Starts at the restored columnMode so the popup opens with the active column highlighted.
      selectedPosition = columnMode;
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
      TextView textview = convertView.findViewById(ViewIds.textview_item);
      textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtil.scaleSize(activity, 11));
      textview.setText(items[position]);

      if (position == this.selectedPosition) {
        convertView.setBackgroundColor(0xFF0C8BCE);
      } else {
        convertView.setBackgroundColor(0xFF2D3236);
      }

      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          // Selecting the already active entry does nothing and leaves the popup open. A new
          // choice is saved, closes the popup, and msgLoaded relabels the header and redraws the
          // rows.
          if (selectedPosition != position) {
            selectedPosition = position;
			  items[position].split(",");
			  columnMode = position;
			  setPrefInt(logTag + "column4ShowMode", columnMode);
            columnPopup.dismiss();

			  Message msg = handler.obtainMessage();
			  msg.what = msgLoaded;
			  handler.sendMessage(msg);
          }
        }
      });
      return convertView;
    }
  }

  /**
   * Holds one row's views for reuse; position is rewritten each time the row view is bound.
   */
  public class RowViewHolder {
    int position;
    TextView dateView;
    TextView foreignView;
	TextView foreignSubView;
	TextView investView;
	TextView investSubView;
	TextView dealerView;
	TextView dealerSubView;
	TextView totalView;
  }

  /**
   * List adapter with its own copies of the response and item array, filled only by setData. The
   * fragment fields of the same names are set separately.
   */
  public class DataListAdapter extends BaseAdapter {
		private final int whiteColor = 0xFFE1E1E1;
		private final int grayColor = 0xFFA3AEB2;

	    private final int bgColor = 0xFF111416;
    	private final int selectedColor = 0xFF283337;

	    /**
	     * Set in setData. Rows never use the unset value, because getCount stays 0 until setData
	     * supplies an item array.
	     */
	    private int textSize;
	    protected int rowMode = 0; // 0: 進出/合計 1:持股
	    protected JSONArray itemArray;
	    private JSONObject responseJson;

    /**
     * Extracts root.item. A null response or a missing root or item gives a null array, and so an
     * empty list.
     */
    public void setData(JSONObject response, int rowMode) {
      responseJson = response;
      this.rowMode = rowMode;

      if (responseJson != null) {
    	try {
    	  itemArray = responseJson.getJSONObject("root").getJSONArray("item");
    	} catch (JSONException e) {
    		itemArray = null;
		}
      } else {
        itemArray = null;
      }

	  textSize = (int)DisplayUtil.scaleSize(activity, 14);
    }
    public void setRowMode(int rowMode) {
      this.rowMode = rowMode;
    }
    @Override
    public int getCount() {
      // Row count is the number of items; null items mean no rows.
      if (itemArray != null) {
        return itemArray.length();
      } else {
        return 0;
      }
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      RowViewHolder holder;
      if (convertView == null) {
		holder = new RowViewHolder();
        convertView = activity.getLayoutInflater().inflate(LayoutRes.sp_new_corp_item, parent, false);
        holder.position = position;
        holder.dateView = convertView.findViewById(ViewIds.item_date);
		holder.dateView.setTextColor(whiteColor);
		holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.foreignView = convertView.findViewById(ViewIds.item_foreign);
		holder.foreignView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.foreignSubView = convertView.findViewById(ViewIds.item_foreign_sub);
		holder.foreignSubView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.investView = convertView.findViewById(ViewIds.item_invest);
		holder.investView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.investSubView = convertView.findViewById(ViewIds.item_invest_sub);
		holder.investSubView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.dealerView = convertView.findViewById(ViewIds.item_dealer);
		holder.dealerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.dealerSubView = convertView.findViewById(ViewIds.item_dealer_sub);
		holder.dealerSubView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.totalView = convertView.findViewById(ViewIds.item_total);
		holder.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (rowMode == 0) {
		  convertView.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 32);
		} else if (rowMode == 1) {
		  convertView.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 48);
		}
        convertView.setTag(holder);

      } else {
        holder = (RowViewHolder) convertView.getTag();
        holder.position = position;
		if (rowMode == 0) {
		  convertView.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 32);
		} else if (rowMode == 1) {
		  convertView.getLayoutParams().height = (int)DisplayUtil.scaleSize(activity, 48);
		}
      }

      // The chosen row gets selectedColor; with selectedIndex -1 every row uses bgColor.
      if (selectedIndex != -1 && position == selectedIndex) {
        convertView.setBackgroundColor(selectedColor);
      } else {
        convertView.setBackgroundColor(bgColor);
      }
      try {
		// In/out rows show keys "a" to "d" in five columns of a fifth of the screen less 10
		// pixels, which is 206 on a 1080-pixel screen. Colors come from comparing "0" with the
		// value after its commas are removed, for example "1,234" becomes "1234".
		if (rowMode == 0) {
			holder.totalView.setVisibility(View.VISIBLE);
			holder.foreignSubView.setVisibility(View.GONE);
			holder.investSubView.setVisibility(View.GONE);
			holder.dealerSubView.setVisibility(View.GONE);

			DisplayUtil.setFitText(holder.dateView,
					itemArray.getJSONObject(position).optString("a", "-"),
					(int)DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize);
			DisplayUtil.setFitColorText(holder.foreignView,
					itemArray.getJSONObject(position).optString("b", "-"),
					(int)DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize,
					PriceTextRenderer.compareNumericStrings("0", itemArray.getJSONObject(position).optString("b").replace(",","")));
			DisplayUtil.setFitColorText(holder.investView,
					itemArray.getJSONObject(position).optString("c", "-"),
					(int)DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize,
					PriceTextRenderer.compareNumericStrings("0", itemArray.getJSONObject(position).optString("c").replace(",","")));
			DisplayUtil.setFitColorText(holder.dealerView,
					itemArray.getJSONObject(position).optString("d", "-"),
					(int)DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize,
					PriceTextRenderer.compareNumericStrings("0", itemArray.getJSONObject(position).optString("d").replace(",","")));
			// The last column follows columnMode. Key "e" is colored by sign, "m" is plain white,
			// and "n" is colored by sign after "%" is stripped, for example "-2.5%" becomes
			// "-2.5".
			if (columnMode == 0) {
				DisplayUtil.setFitColorText(holder.totalView,
						itemArray.getJSONObject(position).optString("e", "-"),
						(int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize,
						PriceTextRenderer.compareNumericStrings("0", itemArray.getJSONObject(position).optString("e").replace(",", "")));
			} else if (columnMode == 1) {
				DisplayUtil.setFitColorText(holder.totalView,
						itemArray.getJSONObject(position).optString("m", "-"),
						(int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize, whiteColor);
			} else if (columnMode == 2) {
						DisplayUtil.setFitColorText(holder.totalView,
								itemArray.getJSONObject(position).optString("n", "-"),
								(int) DisplayUtil.getScreenWidth(activity) / 5 - 10, textSize,
								PriceTextRenderer.compareNumericStrings("0", itemArray.getJSONObject(position).optString("n").replace("%", "")));
			}
		} else if (rowMode == 1) {
			holder.totalView.setVisibility(View.GONE);
			holder.foreignSubView.setVisibility(View.VISIBLE);
			holder.investSubView.setVisibility(View.VISIBLE);
			holder.dealerSubView.setVisibility(View.VISIBLE);

			DisplayUtil.setFitText(holder.dateView, itemArray.getJSONObject(position).optString("a", "-"), holder.dateView.getWidth(), textSize);
			DisplayUtil.setFitColorText(holder.foreignView, itemArray.getJSONObject(position).optString("f", "-"),
					(int) DisplayUtil.getScreenWidth(activity) / 4 - 10, textSize, whiteColor);
			DisplayUtil.setFitColorText(holder.foreignSubView, itemArray.getJSONObject(position).optString("g", "-"),
					(int) DisplayUtil.getScreenWidth(activity) / 4 - 10, textSize, grayColor);
			DisplayUtil.setFitColorText(holder.investView, itemArray.getJSONObject(position).optString("h", "-"),
					(int) DisplayUtil.getScreenWidth(activity) / 4 - 10, textSize, whiteColor);
			DisplayUtil.setFitColorText(holder.investSubView, itemArray.getJSONObject(position).optString("i", "-"),
					(int) DisplayUtil.getScreenWidth(activity) / 4 - 10, textSize, grayColor);
			DisplayUtil.setFitColorText(holder.dealerView, itemArray.getJSONObject(position).optString("j", "-"),
					(int) DisplayUtil.getScreenWidth(activity) / 4 - 10, textSize, whiteColor);
			DisplayUtil.setFitColorText(holder.dealerSubView, itemArray.getJSONObject(position).optString("k", "-"),
					(int) DisplayUtil.getScreenWidth(activity) / 4 - 10, textSize, grayColor);
		}
      } catch (JSONException e) {
        e.printStackTrace();
	  }
      // click
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A row click selects that row, posts msgUpdateBar to move the chart selection, and
          // repaints the rows so only this one is highlighted.
          RowViewHolder holder = (RowViewHolder) view.getTag();
          selectedIndex = position;
		  handler.sendEmptyMessage(msgUpdateBar);
          dataAdapter.notifyDataSetChanged();
        }
      });
      return convertView;
    }
  }
	/**
	 * Gives the in/out button the pressed background and the holdings button the normal one;
	 * showHoldStyle does the reverse.
	 */
	protected void showInOutStyle() {
		inOutButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		holdButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
	}

	protected void showHoldStyle() {
		holdButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		inOutButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
	}

}
