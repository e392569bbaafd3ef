/*
 * Shows one stock's data as a list of named items, each with an amount and a percentage, grouped
 * into dated entries, under a month tab with a pie chart and a year tab with a bar chart and a
 * month picker. showLoading sends one of two queries depending on VIP status. Both reply listeners
 * parse the reply into the shared portfolio field and post message 0 to handler, which alone
 * decides what is visible and feeds the charts and the list. Tab clicks, chart touches, row clicks
 * and popup picks only change portfolio, selectedIndex, monthTabSelected or showChart, then post
 * message 0 instead of redrawing directly. onCreate must run before onCreateView because it loads
 * the stored tab and chart choices that the initial styling reads.
 */
package app.stockinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.PieChartView;
import app.chart.PortfolioChart;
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
import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

public class NativeProjectionPortfolioFragment extends NativeStockPage {
	/**
	 * TAG also prefixes the preference keys for the chart toggle and the selected tab, so changing
	 * it loses the stored choices.
	 */
	private static String TAG = "NativeProjectionMarketingPortfolio";
	/**
	 * Gates the debug logs of touches, item changes and raw reply content; while false nothing is
	 * logged.
	 */
	private static boolean DEBUG = false;
	/**
	 * Tab button text colors: textColor for the unselected tab and selectTextcolor for the
	 * selected one. unSelectTextColor is the label color after a month is picked.
	 */
	static final int textColor = 0xffa3aeb2;
	static final int selectTextcolor = 0xffe1e1e1;
	static final int unSelectTextColor = 0xff777e81;
	/**
	 * Index of the first entry; month tab clicks and a new stock reset selectedIndex to it.
	 */
	private final int defIdx = 0;

	private DratetoButton monthButton;
	private DratetoButton yearButton;
	private ImageView switchIcon;
	private RelativeLayout listItemLayout;
	private TextView monthYearText;
	private PieChartView monthBarView;
	private LinearLayout monthLayout;
	private PortfolioChart yearBarView;
	private LinearLayout yearLayout;
	private ListView listView;
	private LinearLayout contentLayout;
	private Drawable openArrow;
	private Drawable closeArrow;

	private ListPopupWindow monthPopup;
	private String stockCode;

	/**
	 * Popup labels in the same order as portfolio.items, so a popup position is also an index into
	 * the entries; a single "--" stands in when there is no data.
	 */
	private String[] monthLabels;
	/**
	 * Entry whose rows the adapter lists and whose date the year tab shows. Popup picks and bar
	 * touches set it; the month tab and showItem reset it to defIdx.
	 */
	private int selectedIndex = 0;
	/**
	 * Whether the chart above the list is shown; the switch icon flips it and the value is stored
	 * in preferences.
	 */
	private boolean showChart = false;
	private boolean defaultShowChart = false;
	/**
	 * True for the month tab. The handler and the adapter read it to choose the layout, the row
	 * highlight and what a row click does.
	 */
	private boolean monthTabSelected = true;
	private boolean defaultMonthTab = true;

	private PortfolioAdapter portfolioAdapter;

	private int pageWidth;
	private PMPortfolio portfolio;
	private View rootView;

	/**
	 * Non-VIP path: builds the content with concatPair and sends it as an "S" stock query whose
	 * reply goes to yearCallback. handleResultCode deals with the immediate result of the send.
	 */
	private void requestYearlyData() {
		QueryBuilder qb = QueryBuilder.getInstance();
		String content = qb.concatPair("SpNewMthRev", stockCode);
		int result = PublishTelegram.getInstance().sendStockQuery("S", content, yearCallback);
		handleResultCode(result);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "stkID" key that onCreate reads, so a recreated fragment queries
		// the same stock.
		outState.putString("stkID", stockCode);

	}

	@Override
	public void showLoading() {
		super.showLoading();
		if (CommonInfo.isVip()) {
			onStockChanged();
		} else {
			requestYearlyData();
		}

		if (monthTabSelected) {
			monthButton.performClick();
		} else {
			yearButton.performClick();
		}
	}

	@Override
	public void showItem(STKItem item) {
		super.showItem(item);
		if (DEBUG) Log.d(TAG, "setSTKItem");
		String newStockCode = item.code;
		if (newStockCode != null) {
			stockCode = newStockCode;
		} else {
			stockCode = "";
		}
		autoLoad = true;
		portfolio = null;
		selectedIndex = defIdx;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start takes the code from the arguments (default ""), while a restore takes the
		// saved value.
		if (savedInstanceState == null) {
			stockCode = getArguments().getString("stkID", "");
		} else {
			stockCode = savedInstanceState.getString("stkID");
		}

		// Defaults are list only, with no chart, and the month tab. Both are loaded here so
		// onCreateView can style the matching tab and icon.
		showChart = getPrefBoolean(TAG + "isShowChart", defaultShowChart);
		monthTabSelected = getPrefBoolean(TAG + "upTabIndex", defaultMonthTab);
	}

	private final int headerTextColor = 0xffa3aeb2;
	private final int selectedTextColor = 0xffe1e1e1;
	/**
	 * Gray used for the column headers and for the month label when the popup closes; it has the
	 * same value as unSelectTextColor.
	 */
	private final int normalTextColor = 0xff777e81;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.log("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");

		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		pageWidth = (int) DisplayUtil.screenWidth(activity) / 5;

		rootView = inflater.inflate(LayoutRes.native_pm_portfolio_layout, container, false);
		rootView.setBackgroundColor(0xff111416);
		LinearLayout tabLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
		tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

		monthButton = (DratetoButton) rootView.findViewById(ViewIds.the_month);
		yearButton = (DratetoButton) rootView.findViewById(ViewIds.the_year);

		monthButton.setText("當月");
		monthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		// Two buttons share the width left after the 30dp switch button and 10px. Example at 3 px
		// per dp on a 1080px screen: (1080 - 90 - 10) / 2 = 490px each.
		int monthBtnWidth = (int) (DisplayUtil.screenWidth(activity) - DisplayUtil.dpToPx(activity, 30) - 10.0f) / 2;
		monthButton.getLayoutParams().width = monthBtnWidth;
		monthButton.setTextColor(selectTextcolor);
		monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
		// Month tab: restyles the buttons, returns to the first entry and its label, rebinds the
		// adapter, stores the tab choice and queues a refresh that draws the pie chart.
		monthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				monthButton.setTextColor(selectTextcolor);
				yearButton.setTextColor(textColor);
				yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

				monthYearText.setBackgroundColor(0xff111416);
				monthYearText.setTextColor(unSelectTextColor);

				selectedIndex = defIdx;
				if (monthLabels != null && monthLabels.length > 0)
					monthYearText.setText(monthLabels[selectedIndex]);

				if (portfolio != null) {
					portfolioAdapter.setPortfolio(portfolio);
					portfolioAdapter.notifyDataSetChanged();
				}
				monthTabSelected = true;
				setPrefBoolean(TAG + "upTabIndex", monthTabSelected);

				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = defIdx;
				handler.sendMessage(msg);
			}
		});

		yearButton.setText("年度");
		yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		yearButton.setTextColor(textColor);
		yearButton.getLayoutParams().width = monthBtnWidth;
		yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		// Year tab: same steps, but selectedIndex is kept so a previously picked month stays in
		// view. The label gets a darker background that marks it as a picker.
		yearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				yearButton.setTextColor(selectTextcolor);
				monthButton.setTextColor(textColor);
				monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

				if (portfolio != null) {
					portfolioAdapter.setPortfolio(portfolio);
					portfolioAdapter.notifyDataSetChanged();
				}
				monthYearText.setBackgroundColor(0xff182125);
				monthTabSelected = false;
				setPrefBoolean(TAG + "upTabIndex", monthTabSelected);

				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = defIdx;
				handler.sendMessage(msg);
			}
		});
		// Matches the styling the click handlers set, so a restored tab looks selected before any
		// click.
		if (monthTabSelected) {
			monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			monthButton.setTextColor(selectTextcolor);
			yearButton.setTextColor(textColor);
			yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		} else {
			yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			yearButton.setTextColor(selectTextcolor);
			monthButton.setTextColor(textColor);
			monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		}

		RelativeLayout iconBack = (RelativeLayout) rootView.findViewById(ViewIds.icon_background);
		iconBack.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
		iconBack.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
		iconBack.setBackgroundColor(0xff2c3235);

		switchIcon = (ImageView) rootView.findViewById(ViewIds.icon_diagram_list_switch);
		switchIcon.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
		switchIcon.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);

		if (!showChart) {
			switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
		} else {
			switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
		}

		// Flips the chart toggle, stores it and swaps the icon: the list icon while the chart is
		// hidden, the chart icon while it is shown. The queued refresh then shows or hides the
		// chart layout of the current tab.
		iconBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChart = !showChart;
				setPrefBoolean(TAG + "isShowChart", showChart);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!showChart) {
							switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
						} else {
							switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
						}
						handler.sendEmptyMessage(0);
					}
				});
			}
		});
		if (!showChart) {
			switchIcon.setImageResource(DrawableRes.b_btn_swlist_small_n);
		} else {
			switchIcon.setImageResource(DrawableRes.b_btn_swchart_small_n);
		}

		listItemLayout = (RelativeLayout) rootView.findViewById(ViewIds.list_item);
		monthYearText = (TextView) rootView.findViewById(ViewIds.item_month_year);
		monthYearText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		// Each of the three header columns is one third of the screen width, matching the row
		// columns that PortfolioAdapter sizes with its width field.
		monthYearText.getLayoutParams().width = (int) (DisplayUtil.screenWidth(activity) / 3.0f);
		monthYearText.setTextColor(normalTextColor);

		TextView moneyText = (TextView) rootView.findViewById(ViewIds.money_item);
		moneyText.getLayoutParams().width = (int) (DisplayUtil.screenWidth(activity) / 3.0f);
		moneyText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		moneyText.setText("金額(千)");
		moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
		moneyText.setTextColor(normalTextColor);

		TextView rateText = (TextView) rootView.findViewById(ViewIds.rate_item);
		rateText.getLayoutParams().width = (int) (DisplayUtil.screenWidth(activity) / 3.0f);
		rateText.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		rateText.setText("比例");
		rateText.setTextColor(normalTextColor);
		rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));

		// setCompoundDrawables draws a drawable at its own bounds, so both arrows get a 15x12dp
		// box here; without it they would have no size.
		openArrow = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
		openArrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 12));
		closeArrow = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
		closeArrow.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 12));
		monthYearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

		if (portfolio != null && portfolio.items != null) {
			// Label from the first row's date of the selected entry, e.g. "201503" becomes
			// "2015年03月". Each entry needs at least one row, with a date of at least four
			// characters.
			String dateString = portfolio.items.get(selectedIndex).list.get(0).date;
			String text = dateString.substring(0, 4) + "年" + dateString.substring(4) + "月";
			monthYearText.setText(text);
		} else
			monthYearText.setText("--");

		// In the month tab the label is plain text. In the year tab it shows the open arrow and
		// opens the popup; the popup is created below, before any click can reach this listener.
		if (monthTabSelected) {
			monthYearText.setCompoundDrawables(null, null, null, null);
		} else {
			monthYearText.setCompoundDrawables(null, null, openArrow, null);
			monthYearText.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
			monthYearText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					monthYearText.setTextColor(0xff0c8bce);
					monthPopup.show();
					monthYearText.setCompoundDrawables(null, null, closeArrow, null);
				}
			});
		}

		// Anchored under the label at half the screen width. The height is 8 × 14dp = 112dp, or
		// 336px at 3 px per dp. As a modal popup it receives all touch and key input while shown.
		monthPopup = new ListPopupWindow(activity);
		monthPopup.setWidth((int) DisplayUtil.screenWidth(activity) / 2);
		monthPopup.setHeight(DisplayUtil.dpToPx(activity, 14) * 8);
		monthPopup.setModal(true);
		monthPopup.setAnchorView(monthYearText);
		monthPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));

		monthLabels = new String[1];
		monthLabels[0] = "--";
		// One label per entry, in the same order as portfolio.items, so the popup position a user
		// picks maps straight to selectedIndex.
		if (portfolio != null && portfolio.items != null) {
			monthLabels = new String[portfolio.items.size()];
			for (int i = 0; i < monthLabels.length; ++i) {
				String dateString = portfolio.items.get(i).list.get(0).date;
				String text = dateString.substring(0, 4) + "年" + dateString.substring(4) + "月";
				monthLabels[i] = text;
			}

			monthPopup.setAdapter(new MonthPopupAdapter(monthLabels));
		} else {
			monthPopup.setAdapter(new MonthPopupAdapter(monthLabels));
		}
		// Runs on every dismissal, whether after a pick or not, and undoes the blue text and the
		// close arrow that the label click set.
		monthPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				monthYearText.setTextColor(normalTextColor);
				monthYearText.setCompoundDrawables(null, null, openArrow, null);
			}
		});

		monthLayout = (LinearLayout) rootView.findViewById(ViewIds.month_layout);
		// Chart area is a third of the screen height minus 28dp. Example on a 1920px screen at 3
		// px per dp: 640 - 84 = 556px. The year chart below uses the same height.
		monthLayout.getLayoutParams().height = (int) DisplayUtil.screenHeight(activity) / 3 - DisplayUtil.dpToPx(activity, 14) * 2;
		monthBarView = new PieChartView(activity);
		monthLayout.addView(monthBarView);

		yearLayout = (LinearLayout) rootView.findViewById(ViewIds.year_layout);
		yearLayout.getLayoutParams().height = (int) DisplayUtil.screenHeight(activity) / 3 - DisplayUtil.dpToPx(activity, 14) * 2;
		yearBarView = new PortfolioChart(activity);
		yearLayout.addView(yearBarView);
		// getTouchedIndex returns -1 when no bar is hit, which keeps the current selection. A
		// refresh is queued for every touch event, and the chart's own onTouchEvent result is
		// returned so it still handles the gesture.
		yearBarView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (DEBUG) Log.d(TAG, "layout onTouch");
				int index = yearBarView.getTouchedIndex(event);
				if (index != -1) {
					selectedIndex = index;
				}

				handler.sendEmptyMessage(0);
				return yearBarView.onTouchEvent(event);
			}
		});

		listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);
		// The adapter gets data only when a portfolio is already held. Otherwise getCount reports
		// zero rows until a reply listener calls setPortfolio.
		portfolioAdapter = new PortfolioAdapter();

		if (this.portfolio != null) {
			portfolioAdapter.setPortfolio(this.portfolio);
		}

		listView.setAdapter(portfolioAdapter);

		contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);

		// Shows the no-data text from the messages config; the handler replaces it with a
		// tab-specific note when there is nothing to draw.
		titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
		titleText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued refreshes, since handleMessage works on this layout's views and would
		// otherwise run after they are gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStockChanged() {
		QueryBuilder qb = QueryBuilder.getInstance();
		String content = qb.concatTwo("SpNewMthRev", stockCode);
		int result = PublishTelegram.getInstance().sendRdxGetQuery(content, telegramCallback);
		handleResultCode(result);
	}

	private Listener telegramCallback = new Listener() {
		@Override
		public void onMessage(TelegramResponse telegramData) {
			functionHost.dismissProgress();

			// Success needs zero result and error codes and "000" at index 1 or later in content;
			// content that starts with "000" at index 0 counts as a failure. On failure the
			// previous portfolio is kept. autoLoad is cleared so the refresh shows that data, or
			// the no-data note, instead of waiting.
			if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && telegramData.content.indexOf("000") > 0) {
				if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);

				portfolio = ParserTelegram.parsePortfolio(telegramData.content);
				portfolioAdapter.setPortfolio(portfolio);
				handler.sendEmptyMessage(0);
			} else {
				autoLoad = false;

				ToastUtil.show(activity, telegramData.message);

				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onDisconnect() {
			functionHost.dismissProgress();
			autoLoad = false;

			ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	private Listener yearCallback = new Listener() {
		@Override
		public void onMessage(TelegramResponse telegramData) {
			functionHost.dismissProgress();

			// Works from rawData decoded as UTF-8 rather than from content, and the parsed return
			// code must equal "000" exactly.
			String s = StockItemHelper.decodeUtf8(telegramData.rawData);
			String resultCode = ParserTelegram.parseReturnCode(s);
			if (telegramData.resultCode == 0 && telegramData.errorCode == 0 && resultCode.equals("000")) {
				if (DEBUG) Log.d(TAG, "telegramData.content=" + telegramData.content);

				portfolio = ParserTelegram.parsePortfolio(StockItemHelper.decodeUtf8(telegramData.rawData));
				portfolioAdapter.setPortfolio(portfolio);
				handler.sendEmptyMessage(0);
			} else {
				autoLoad = false;
				// Unlike telegramCallback, a failure clears portfolio, so the refresh shows the
				// tab's no-data note.
				portfolio = null;

				ToastUtil.show(activity, telegramData.message);

				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onDisconnect() {
			functionHost.dismissProgress();
			autoLoad = false;

			ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Rows for the entry at selectedIndex, read from the adapter's own portfolio reference. The
	 * fragment calls setPortfolio whenever it replaces its own portfolio.
	 */
	private class PortfolioAdapter extends BaseAdapter {
		private PMPortfolio portfolio;
		private int textSize;
		private int width;
		private int height;

		private final String Square = activity.getResources().getString(ResourceIds.Square);
		/**
		 * One colored square per row, picked by position modulo the 30 entries, so row 31 reuses
		 * the second color.
		 */
		private final String[] flagColors = {
				"<font color='#ffaf00'>" + Square + "</font>",
				"<font color='#0c8bcf'>" + Square + "</font>",
				"<font color='#e64d3e'>" + Square + "</font>",
				"<font color='#7a50a4'>" + Square + "</font>",
				"<font color='#a9c413'>" + Square + "</font>",
				"<font color='#ff5608'>" + Square + "</font>",

				"<font color='#aa204a'>" + Square + "</font>",
				"<font color='#00c0ba'>" + Square + "</font>",
				"<font color='#1CBB43'>" + Square + "</font>",
				"<font color='#6563DB'>" + Square + "</font>",
				"<font color='#E8DD41'>" + Square + "</font>",
				"<font color='#50D517'>" + Square + "</font>",
				"<font color='#0F9AC4'>" + Square + "</font>",
				"<font color='#264ECD'>" + Square + "</font>",
				"<font color='#AB7400'>" + Square + "</font>",
				"<font color='#CD26AD'>" + Square + "</font>",
				"<font color='#5E728E'>" + Square + "</font>",
				"<font color='#AB0000'>" + Square + "</font>",
				"<font color='#C09E9E'>" + Square + "</font>",
				"<font color='#CD265E'>" + Square + "</font>",
				"<font color='#D3AE71'>" + Square + "</font>",
				"<font color='#D37671'>" + Square + "</font>",
				"<font color='#71D3BF'>" + Square + "</font>",
				"<font color='#B571D3'>" + Square + "</font>",
				"<font color='#8C71D3'>" + Square + "</font>",
				"<font color='#D3CB71'>" + Square + "</font>",
				"<font color='#D371A4'>" + Square + "</font>",
				"<font color='#71D37F'>" + Square + "</font>",
				"<font color='#71A9D3'>" + Square + "</font>",
				"<font color='#9BBAC2'>" + Square + "</font>",
		};
		private final int activeTextColor = 0xffe1e1e1;
		private final int normalBackColor = 0xff111416;
		private final int activeBackColor = 0xff283337;
		private final int[] pieItemColors = {
				0xffaf00,
				0x0c8bcf,
				0xe64d3e,
				0x7a50a4,
				0xa9c413,
				0xff5608,
				0xaa204a,
				0x00c0ba
		};

		/**
		 * Also sets the row sizes: 14dp text, 32dp height and a column width of a third of the
		 * screen. getCount returns zero until data arrives here, so these values are set before
		 * any row is inflated.
		 */
		public void setPortfolio(PMPortfolio portfolio) {
			this.portfolio = portfolio;
			this.textSize = DisplayUtil.dpToPx(activity, 14);
			this.width = (int) (DisplayUtil.screenWidth(activity) / 3.0f);
			this.height = DisplayUtil.dpToPx(activity, 32);
		}

		@Override
		public int getCount() {

			// Returns zero for missing or empty data, or when selectedIndex is past the end. For
			// example, with 3 entries and selectedIndex 5 no rows are listed.
			if (portfolio != null && portfolio.items != null && portfolio.items.size() != 0 &&
					selectedIndex < this.portfolio.items.size()) {
				return portfolio.items.get(selectedIndex).list.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ItemViewHolder holder;
			if (view == null) {
				holder = new ItemViewHolder();
				view = activity.getLayoutInflater().inflate(LayoutRes.stock_pm_portfolio_item, parent, false);
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
				holder.nameView = (TextView) view.findViewById(ViewIds.item_pm_name);
				holder.nameView.getLayoutParams().width = width;
				holder.moneyView = (TextView) view.findViewById(ViewIds.item_money);
				holder.moneyView.getLayoutParams().width = width;
				holder.rateView = (TextView) view.findViewById(ViewIds.item_rate);
				holder.rateView.getLayoutParams().width = width;
				view.getLayoutParams().height = height;

				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}

			// Highlights a row only in the month tab, and only when its position equals the pie
			// chart's selected slice.
			if (monthTabSelected && (monthBarView.getSelectItem() == position)) {
				view.setBackgroundColor(activeBackColor);
			} else {
				view.setBackgroundColor(normalBackColor);
			}
			if (portfolio.items.get(selectedIndex).list.get(position) != null) {
				// The item name is prefixed with its colored square and parsed as HTML so the font
				// color applies.
				holder.nameView.setText(Html.fromHtml(flagColors[position % flagColors.length] + " " +
						portfolio.items.get(selectedIndex).list.get(position).itemName));
				holder.nameView.setTextColor(activeTextColor);
				holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			if (portfolio.items.get(selectedIndex).list.get(position) != null) {
				holder.moneyView.setText(portfolio.items.get(selectedIndex).list.get(position).money);
				holder.moneyView.setTextColor(activeTextColor);
				holder.moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

				// The amount is shown as delivered, and the header labels it in thousands; the
				// rate gets " %" appended.
				holder.rateView.setText(portfolio.items.get(selectedIndex).list.get(position).rate + " %");
				holder.rateView.setTextColor(activeTextColor);
				holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			// In the month tab a row click selects the pie slice at the same position and
			// refreshes, so the chart and the row highlight agree. In the year tab it does
			// nothing.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ItemViewHolder holder = (ItemViewHolder) view.getTag();
					if (monthTabSelected) {
						monthBarView.setSelectItem(position);

						handler.sendEmptyMessage(0);
					}
				}
			});
			return view;
		}
	}

	private class ItemViewHolder {
		TextView nameView;
		TextView moneyView;
		TextView rateView;
	}

	/**
	 * Message 0 is the only redraw path. It first shows the list and hides the note, then checks
	 * for loading, then for no data, then renders the current tab.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				portfolioAdapter.notifyDataSetChanged();
				listItemLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);

				// A null portfolio while autoLoad is set means a reply is still pending, so the
				// empty list stays and the charts are left as they are.
				if (portfolio == null && autoLoad)
					return true;

				// With no data, the list, charts and headers are hidden and only the note is
				// shown. Its text differs between the month tab and the year tab.
				if (portfolio == null || portfolio.items == null) {
					listView.setVisibility(View.GONE);
					yearLayout.setVisibility(View.GONE);
					monthLayout.setVisibility(View.GONE);

					listItemLayout.setVisibility(View.GONE);
					titleText.setVisibility(View.VISIBLE);
					if (monthTabSelected) {
						titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
						titleText.setText(Html.fromHtml("<big>本商品當月並未申報</big> <br/><br/> 註：自2013.01.01起，本項改為自願申報(非必要項目)"));
					} else {
						titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
						titleText.setText(Html.fromHtml("<big>本商品不支援此服務</big>"));
					}
					return true;
				}

				// Month tab: the label shows portfolio.date directly and loses the popup listener.
				// The pie chart gets the whole portfolio, and its layout follows showChart.
				if (monthTabSelected) {
					monthYearText.setCompoundDrawables(null, null, null, null);
					monthYearText.setText(portfolio.date);
					monthYearText.setOnClickListener(null);
					monthBarView.setdata(portfolio);
					monthBarView.invalidate();

					yearLayout.setVisibility(View.GONE);
					if (showChart) {
						monthLayout.setVisibility(View.VISIBLE);
					} else {
						monthLayout.setVisibility(View.GONE);
					}

					String[] labels = new String[portfolio.items.size()];
					String dateText = portfolio.date.replace("年", "").replace("月", "");

				} else {
					// Year tab: the bar chart gets the whole portfolio and its layout follows
					// showChart. The label follows the selected entry.
					yearBarView.setData(portfolio);
					yearBarView.invalidate();

					monthLayout.setVisibility(View.GONE);
					if (showChart) {
						yearLayout.setVisibility(View.VISIBLE);
					} else {
						yearLayout.setVisibility(View.GONE);
					}
					listView.setVisibility(View.VISIBLE);
					titleText.setVisibility(View.GONE);

					if (portfolio != null && portfolio.items != null) {
						String dateString = portfolio.items.get(selectedIndex).list.get(0).date;
						String text = dateString.substring(0, 4) + "年" + dateString.substring(4) + "月";
						monthYearText.setText(text);
					} else
						monthYearText.setText("--");

					// The popup labels are rebuilt because the portfolio may have changed since
					// onCreateView.
					monthLabels = new String[1];
					monthLabels[0] = "--";
					if (portfolio != null && portfolio.items != null) {
						monthLabels = new String[portfolio.items.size()];
						for (int i = 0; i < monthLabels.length; ++i) {
							String dateString = portfolio.items.get(i).list.get(0).date;
							String text = dateString.substring(0, 4) + "年" + dateString.substring(4) + "月";
							monthLabels[i] = text;
						}

						monthPopup.setAdapter(new MonthPopupAdapter(monthLabels));
					} else {
						monthPopup.setAdapter(new MonthPopupAdapter(monthLabels));
					}

					monthYearText.setCompoundDrawables(null, null, openArrow, null);
					monthYearText.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
					// The listener is reattached because the month tab branch removes it.
					monthYearText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							monthYearText.setTextColor(0xff0c8bce);
							monthPopup.show();
							monthYearText.setCompoundDrawables(null, null, closeArrow, null);
						}
					});
				}

				return true;
			}

			return false;
		}
	});

	/**
	 * Lists the month labels in the popup and colors the row at selectedIndex blue, all others
	 * dark gray.
	 */
	private class MonthPopupAdapter extends BaseAdapter {
		String[] labels;

		public MonthPopupAdapter(String[] labels) {
			this.labels = labels;
		}

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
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

			TextView itemView = (TextView) convertView.findViewById(ViewIds.textview_item);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
			itemView.setText(labels[position]);
			if (position == selectedIndex) {
				itemView.setBackgroundColor(0xff0c8bce);
			} else {
				itemView.setBackgroundColor(0xff2d3236);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a different entry updates selectedIndex, queues a refresh and marks
					// the same bar in the year chart. Picking the current entry only resets the
					// label and closes the popup.
					if (selectedIndex != position) {
						selectedIndex = position;
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = defIdx;
						handler.sendMessage(msg);
						yearBarView.setSelectBarItem(position);
					}

					monthYearText.setText(labels[selectedIndex]);
					monthYearText.setTextColor(unSelectTextColor);
					monthPopup.dismiss();
				}
			});

			return convertView;
		}
	}
}
