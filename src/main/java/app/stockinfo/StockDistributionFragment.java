/*
 * Shows one stock's shareholder distribution table (集保戶籍資料) either as a row list or as a bar chart
 * with the selected row's figures, switched by two tab buttons whose choice is saved in
 * preferences. showLoading sends one query for stockCode: VIP users go through onStockChanged and
 * jurisdictionCallback, others through requestDistributionByOwner and ownerCallback. Each callback
 * parses the reply into the shared String[][] data, gives it to the chart and the adapter, and
 * posts message 0. The handler then sets which layouts are visible from data, autoLoad and
 * monthTabSelected. The views are built in onCreateView, which must run before any callback or
 * handler message uses them.
 */
package app.stockinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.chart.BarChartView;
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
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

/**
 * 集保戶籍資料
 */
public class StockDistributionFragment extends NativeStockPage {

	/**
	 * Also the prefix of the preference key that stores the chosen tab, so changing it loses the
	 * saved choice.
	 */
	private static String TAG = "NativeStockJurisdictionDistribution";
	private static boolean DEBUG = false;

	/**
	 * Text colours for the two tabs: the unselected tab is greyer, the selected tab is near white.
	 */
	private final int unselectedColor = 0xFFA3AEB2;
	private final int selectedColor = 0xFFE1E1E1;
	private final int accentColor2 = 0xFF777E81;

	private LinearLayout listViewLayout;
	private LinearLayout listItemLayout;

	private LinearLayout statisticsLayout;

	private DratetoButton monthButton;
	private DratetoButton yearButton;


	private View rootView;
	private String stockCode;

	private ListView listView;
	private DistributionAdapter distributionAdapter;
	/**
	 * Parsed reply rows. Each row holds type, holder count, lots and a percentage ending in "%".
	 * It is null before a reply arrives, after showItem and after a failed ownerCallback reply.
	 */
	private String[][] data;
	/**
	 * Row whose figures the chart tab shows. The chart's touch listener sets it, and the handler
	 * resets it to initialIndex when it falls outside data.
	 */
	private int selectedIndex = 0;

	private TextView typeTitle;
	private TextView typeContent;
	private TextView numberTitle;
	private TextView numberContent;
	private TextView countTitle;
	private TextView countContent;
	private TextView rateTitle;
	private TextView rateContent;
	private BarChartView chartView;
	private int itemWidth = 0;

	private LinearLayout contentLayout;
	/**
	 * True for the list tab (明細), false for the chart tab (統計圖). onCreate reads it from
	 * preferences and each tab click writes it back.
	 */
	private boolean monthTabSelected = true;
	private boolean defaultMonthTab = true;
	private final int initialIndex = 0;

	/**
	 * 以 SpNewOwner 電文查詢股東分布資料
	 */
	private void requestDistributionByOwner() {
		// Pairs the SpNewOwner query name with stockCode. The "S" flag and ownerCallback go with
		// it to sendStockQuery, and handleResultCode receives the returned code.
		String SpNewOwner = QueryBuilder.getInstance().concatPair("SpNewOwner", stockCode);
		String flag = "S";
		handleResultCode(PublishTelegram.getInstance().sendStockQuery(flag, SpNewOwner, ownerCallback));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads the code back from this key when the fragment is recreated.
		outState.putString("stkID", stockCode);
	}

	@Override
	public void showLoading() {
		super.showLoading();
		// Only one request is sent. Its callback fills data later, so data is not yet filled when
		// the lines below run.
		if (CommonInfo.isVip())
			onStockChanged();
		else
			requestDistributionByOwner();
		// Clicking the current tab restyles both buttons, stores the choice and posts message 0,
		// so the layout matches the saved tab before the reply arrives.
		if (monthTabSelected)
			monthButton.performClick();
		else
			yearButton.performClick();
		// Keeps the adapter's row count in step with data. getView reads rows from the fragment's
		// field, not from the adapter's copy.
		distributionAdapter.setData(data);
	}

	@Override
	public void showItem(STKItem item) {
		super.showItem(item);
		if (DEBUG) Log.d(TAG, "setSTKItem");
		// A null code becomes "", so the query builders always get a string.
		if (item.code != null)
			stockCode = item.code;
		else
			stockCode = "";
		// autoLoad true with data null makes the handler leave the layout as it is. The no-data
		// text therefore does not flash while the new stock loads.
		autoLoad = true;
		data = null;
		distributionAdapter.setData(data);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// On a first creation the code comes from the arguments and defaults to "". On recreation
		// it comes from the state saved in onSaveInstanceState.
		if (bundle == null) {

			Bundle bundle1 = getArguments();
			stockCode = bundle1.getString("stkID", "");

		} else {
			stockCode = bundle.getString("stkID");
		}

		// Restores the last tab, or the list tab when nothing is stored yet.
		monthTabSelected = getPrefBoolean(TAG + "tabSelectPos", defaultMonthTab);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName()
				+ " {" + compositeKey + "}");

		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		itemWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;
		rootView = inflater.inflate(LayoutRes.native_stockjurisdition_distribution, container,
				false);
		rootView.setBackgroundColor(0xFF111416);

		LinearLayout tabLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);
		ViewGroup.LayoutParams lp = tabLayout.getLayoutParams();
		lp.height = DisplayUtil.dpToPx(activity, 30);

		monthButton = (DratetoButton) rootView.findViewById(ViewIds.the_month);
		yearButton = (DratetoButton) rootView.findViewById(ViewIds.the_year);
		monthButton.setText("明細");
		monthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		int screenWidth = (int) DisplayUtil.getScreenWidth(activity);

		ViewGroup.LayoutParams lp_month = monthButton.getLayoutParams();
		// Each of the two tab buttons takes half the screen width.
		lp_month.width = screenWidth / 2;

		monthButton.setTextColor(selectedColor);
		// Selects the list tab. It swaps the pressed background and colours, saves the choice and
		// posts message 0 so the handler shows the list layout.
		monthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				monthButton.setTextColor(selectedColor);
				yearButton.setTextColor(unselectedColor);
				yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				distributionAdapter.setData(data);
				distributionAdapter.notifyDataSetChanged();
				monthTabSelected = true;
				setPrefBoolean(TAG + "tabSelectPos", monthTabSelected);
				// The handler switches only on what and only handles 0.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = 0;
				handler.sendMessage(msg);
			}
		});

		yearButton.setText("統計圖");
		yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		yearButton.setTextColor(unselectedColor);
		ViewGroup.LayoutParams lp_year = yearButton.getLayoutParams();
		lp_year.width = screenWidth / 2;
		// Selects the chart tab. It mirrors the month button's handler but stores false, so the
		// handler shows the chart and the detail fields.
		yearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				yearButton.setTextColor(selectedColor);
				monthButton.setTextColor(unselectedColor);
				monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				distributionAdapter.setData(data);
				distributionAdapter.notifyDataSetChanged();
				monthTabSelected = false;
				setPrefBoolean(TAG + "tabSelectPos", monthTabSelected);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = 0;
				handler.sendMessage(msg);
			}
		});

		// Applies the saved tab's styling without a click. The layouts themselves stay hidden
		// until the handler runs.
		if (monthTabSelected) {
			monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			monthButton.setTextColor(selectedColor);
			yearButton.setTextColor(unselectedColor);
			yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		} else {
			yearButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			yearButton.setTextColor(selectedColor);
			monthButton.setTextColor(unselectedColor);
			monthButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
		}

		listItemLayout = (LinearLayout) rootView.findViewById(ViewIds.list_item);
		listItemLayout.setBackgroundColor(0xFF090A0B);
		listViewLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_listview);

		// Both the chart-detail panel and the list start hidden. The handler shows one of them
		// once data exists.
		listItemLayout.setVisibility(View.GONE);
		listViewLayout.setVisibility(View.GONE);


		typeTitle = (TextView) rootView.findViewById(ViewIds.item_title_type);
		DisplayUtil.setTextFit(typeTitle, "股東類別", (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil.dpToPx(activity, 12));
		typeContent = (TextView) rootView.findViewById(ViewIds.item_conten_type);
		typeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
		typeContent.setSingleLine(false);
		LinearLayout numberLayout = (LinearLayout) rootView.findViewById(ViewIds.item_number_layout);
		ViewGroup.LayoutParams ll = numberLayout.getLayoutParams();
		ll.height = DisplayUtil.dpToPx(activity, 32);

		numberTitle = (TextView) rootView.findViewById(ViewIds.item_title_number);
		DisplayUtil.setTextFit(numberTitle, "人數", (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil.dpToPx(activity, 16));
		numberContent = (TextView) rootView.findViewById(ViewIds.item_conten_number);
		numberContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

		LinearLayout countLayout = (LinearLayout) rootView.findViewById(ViewIds.item_count_layout);
		ViewGroup.LayoutParams cl = countLayout.getLayoutParams();
		cl.height = DisplayUtil.dpToPx(activity, 32);
		countTitle = (TextView) rootView.findViewById(ViewIds.item_title_count);
		DisplayUtil.setTextFit(countTitle, "張數", (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil.dpToPx(activity, 16));
		countContent = (TextView) rootView.findViewById(ViewIds.item_conten_count);
		countContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

		LinearLayout rateLayout = (LinearLayout) rootView.findViewById(ViewIds.item_rate_layout);
		ViewGroup.LayoutParams rl = rateLayout.getLayoutParams();
		rl.height = DisplayUtil.dpToPx(activity, 32);
		rateTitle = (TextView) rootView.findViewById(ViewIds.item_title_rate);
		DisplayUtil.setTextFit(rateTitle, "比例", (int) (DisplayUtil.getScreenWidth(activity) / 5f), DisplayUtil.dpToPx(activity, 16));
		rateContent = (TextView) rootView.findViewById(ViewIds.item_conten_rate);
		rateContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

		int listViewHorizontalPadding = DisplayUtil.dpToPx(activity, 15);
		int listViewVerticalPadding = (int) DisplayUtil.getScreenWidth(activity);
		LinearLayout itemList = (LinearLayout) rootView.findViewById(ViewIds.item_list);
		itemList.setBackgroundColor(0xFF090A0B);

		TextView itemType = (TextView) rootView.findViewById(ViewIds.item_type);
		ViewGroup.LayoutParams itemTypeLayoutParams = itemType.getLayoutParams();
		itemTypeLayoutParams.height = DisplayUtil.dpToPx(activity, 32);
		itemType.setText("股東類別");
		itemType.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

		TextView itemManNumber = (TextView) rootView.findViewById(ViewIds.item_man_number);
		ViewGroup.LayoutParams itemManNumberlp = itemManNumber.getLayoutParams();
		itemManNumberlp.height = DisplayUtil.dpToPx(activity, 18);
		itemManNumber.setText("人數");
		itemManNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

		TextView itemStockNumber = (TextView) rootView.findViewById(ViewIds.item_stock_number);
		ViewGroup.LayoutParams itemStockNumberlp = itemStockNumber.getLayoutParams();
		itemStockNumberlp.height = DisplayUtil.dpToPx(activity, 18);
		itemStockNumber.setText("張數");
		itemStockNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

		TextView itemRate = (TextView) rootView.findViewById(ViewIds.item_rate);
		ViewGroup.LayoutParams itemRateLayoutParams = itemRate.getLayoutParams();
		itemRateLayoutParams.height = DisplayUtil.dpToPx(activity, 18);
		itemRate.setText("比例");
		itemRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

		statisticsLayout = (LinearLayout) rootView.findViewById(ViewIds.statistics_layout);

		ViewGroup.LayoutParams layoutParams2 = statisticsLayout.getLayoutParams();
		// The chart takes a third of the screen height minus twice 14 dp. On a 1920-pixel-high
		// screen where 14 dp is 42 px, that is 640 - 84 = 556 px.
		layoutParams2.height = (int) DisplayUtil.getScreenHeight(activity) / 3 - DisplayUtil.dpToPx(activity, 14) * 2;
		chartView = new BarChartView(activity);
		statisticsLayout.addView(chartView);
		statisticsLayout.setVisibility(View.GONE);

		// A touch on a bar selects that row. Any touch posts message 0 so the detail fields
		// refresh, and the chart still gets the event for its own handling.
		chartView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// -1 means the touch hit no bar, so the previous selection stays.
				int i = chartView.indexAt(event);
				if (i != -1)
					selectedIndex = i;
				handler.sendEmptyMessage(0);
				return chartView.onTouchEvent(event);
			}
		});

		listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);

		// data is normally null here. It is set only if a reply arrived before the view was
		// rebuilt.
		distributionAdapter = new DistributionAdapter();
		if (data != null)
			distributionAdapter.setData(data);
		listView.setAdapter(distributionAdapter);

		contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);

		titleText = (TextView) rootView.findViewById(ViewIds.no_data_text);
		titleText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drops pending message-0 updates so the handler does not touch views after they are
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * List adapter for the detail tab. It draws one recycled row per entry of data and formats the
	 * percentage column to two decimals.
	 */
	private class DistributionAdapter extends BaseAdapter {
		private final String title = activity.getResources().getString(ResourceIds.Square);
		/**
		 * Only sets the row count. setData must be called with the fragment's data each time that
		 * changes, or getCount and the rows read in getView disagree.
		 */
		private String[][] data;
		private int textSize;
		private int textWidth;
		private final int textColor = 0xFFE1E1E1;
		private final int backgroundColor = 0xFF111416;
		private final int highlightColor = 0xFF283337;

		private DistributionAdapter() {
		}

		/**
		 * Besides storing the rows, it recomputes the text size in pixels from the activity's
		 * current density.
		 */
		public void setData(String[][] obj) {
			data = obj;
			textSize = DisplayUtil.dpToPx(activity, 15);
			textWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4f);
		}

		@Override
		public int getCount() {
			if (data == null)
				return 0;
			// The row count comes from the adapter's copy, so an adapter given null shows an empty
			// list.
			return data.length;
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
			View view;
			ViewHolder holder;
			// Inflates and finds the row views only for a new row. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = activity.getLayoutInflater().inflate(LayoutRes.native_jurisdiction_item, parent, false);
				view.findViewById(ViewIds.height_anchor).getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);

				holder.subject = (TextView) view.findViewById(ViewIds.item_subject);
				holder.subject.setGravity(Gravity.CENTER);
				holder.q1 = (TextView) view.findViewById(ViewIds.item_q1);
				holder.q1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				holder.q2 = (TextView) view.findViewById(ViewIds.item_q2);
				holder.q2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				holder.q3 = (TextView) view.findViewById(ViewIds.item_q3);
				holder.q3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Reads the fragment's current rows, which showLoading, the callbacks and the handler
			// keep equal to the adapter's copy.
			String[][] rows = StockDistributionFragment.this.data;
			holder.subject.setText(rows[position][0]);
			// Holder count and lots are fitted into their cell width minus 40 px. The rate below
			// gets 20 px less margin.
			DisplayUtil.setTextFitColor(holder.q1, rows[position][1], holder.q1.getLayoutParams().width - 40, textSize, 0xFFE1E1E1);
			DisplayUtil.setTextFitColor(holder.q2, rows[position][2], holder.q2.getLayoutParams().width - 40, textSize, 0xFFE1E1E1);
			// 依小數第三位數字進位，再取到小數兩位
			float floOne = Float.parseFloat(rows[position][3].replaceAll("%", ""));
			// This takes the third decimal digit, or 0 when there is none. For "12.375%" it is "5".
			int dot = rows[position][3].indexOf(".");
			int floTwo = (dot >= 0 && rows[position][3].indexOf("%") - dot > 3) ? Character.digit(rows[position][3].charAt(dot + 3), 10) : 0;
			// Digits 5 to 9 add 0.01.
			if (floTwo >= 5) {
				floOne += 0.01;
			}
			// Worked example for "12.375%": the float is 12.375 and the third digit is 5, so it
			// becomes 12.385. Cutting to hundredths gives 12.38, and the appended "0" gives
			// "12.380".
			String strOne = String.valueOf((int) (floOne * (float) 100) / (float) 100) + "0";
			String strTwo = strOne.substring(strOne.indexOf(".") + 1, strOne.length());
			// The appended "0" pads one-decimal values such as "5.0" to "5.00" and makes
			// two-decimal values three digits long. Cutting to two digits turns "380" into "38",
			// giving "12.38%".
			if (strTwo.length() == 3) {
				strTwo = strTwo.substring(0, 2);
			}
			String strThree = strOne.substring(0, strOne.indexOf(".") + 1) + strTwo + "%";
			DisplayUtil.setTextFitColor(holder.q3, strThree, holder.q3.getLayoutParams().width - 20, textSize, 0xFFE1E1E1);

			holder.subject.setTextColor(0xFFE1E1E1);
			holder.subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
				}
			});

			return view;
		}

	}

	private class ViewHolder {
		TextView subject;
		TextView q1;
		TextView q2;
		TextView q3;
	}

	@Override
	protected void onStockChanged() {
		// VIP query: SpNewOwner joined with stockCode through concatTwo, sent as an RdxGet query
		// answered by jurisdictionCallback.
		String SpRdxGet = QueryBuilder.getInstance().concatTwo("SpNewOwner", stockCode);
		handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(SpRdxGet, jurisdictionCallback));
	}

	private Listener jurisdictionCallback = new Listener() {
		@Override
		public void onMessage(TelegramResponse response) {
			functionHost.dismissProgress();
			if (response.resultCode == 0 && response.errorCode == 0) {
				// The reply counts as data only when "000" appears after its first character.
				// Otherwise the earlier data is kept and the server message is shown.
				if (response.content.indexOf("000") > 0) {
					if (DEBUG) Log.d(TAG, "telegramData.content=" + response.content);
					// The parsed table replaces data, and the chart and the adapter both receive
					// the same array.
					data = ParserTelegram.parseStringTable(response.content);
					chartView.setdata(data);
					chartView.setSelectItem(selectedIndex);
					distributionAdapter.setData(data);
					handler.sendEmptyMessage(0);
				} else{
					autoLoad = false;//無資料  不自動重取
					ToastUtil.show(activity, response.message);
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			} else {
				autoLoad = false;
				ToastUtil.show(activity, response.message);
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
	 * SpNewOwner 電文回應
	 */
	private Listener ownerCallback = new Listener() {
		@Override
		public void onMessage(TelegramResponse response) {
			functionHost.dismissProgress();
			// The return code is parsed from the raw bytes decoded as UTF-8, and the table below
			// is parsed from the same decoded text, not from response.content.
			String NewOwnerCode = StockItemHelper.decodeUtf8(response.rawData);
			String code = ParserTelegram.parseReturnCode(NewOwnerCode);
			// Success needs a zero result, a zero error and the return code "000". Any other reply
			// clears the table.
			if (response.resultCode == 0 && response.errorCode == 0 && code.equals("000")) {
				if (DEBUG) Log.d(TAG, "telegramData.content=" + response.content);
				data = ParserTelegram.parseStringTable(StockItemHelper.decodeUtf8(response.rawData));
				chartView.setdata(data);
				chartView.setSelectItem(selectedIndex);
				distributionAdapter.setData(data);
				handler.sendEmptyMessage(0);
			} else {
				autoLoad = false;
				// With data null and autoLoad false, message 0 hides the content and shows the
				// no-data text.
				data = null;
				chartView.setdata(data);
				chartView.setSelectItem(selectedIndex);
				distributionAdapter.setData(data);
				ToastUtil.show(activity, response.message);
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
	 * Runs on the looper of the thread that creates the fragment. It is the only place that
	 * switches between the list, the chart and the no-data text.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

				case 0:

					// Null data while autoLoad is set means a load is still expected, so nothing
					// changes on screen.
					if (data == null && autoLoad) {
						return true;
					} else if (data == null) {
						contentLayout.setVisibility(View.GONE);
						titleText.setVisibility(View.VISIBLE);
						return true;
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						titleText.setVisibility(View.GONE);
					}

					distributionAdapter.notifyDataSetChanged();
					// The list tab hides the chart and its detail panel and refreshes the list
					// with the current rows.
					if (monthTabSelected) {
						statisticsLayout.setVisibility(View.GONE);

						listItemLayout.setVisibility(View.GONE);
						distributionAdapter.setData(data);
						distributionAdapter.notifyDataSetChanged();
						listViewLayout.setVisibility(View.VISIBLE);
					} else {
						// A new stock with fewer rows can leave an old index. For example, index 7
						// on a 5-row table goes back to 0 before the chart and fields use it.
						if (selectedIndex >= data.length)
							selectedIndex = initialIndex;
						chartView.setSelectItem(selectedIndex);
						chartView.invalidate();
						statisticsLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);

						listItemLayout.setVisibility(View.VISIBLE);

						listViewLayout.setVisibility(View.GONE);

						// Chart tab: selectedIndex must be within data. It starts at 0, is set from
						// a bar the chart reports, and goes back to 0 when data has fewer rows.
						if (data.length > 0) {
							typeContent.setText(data[selectedIndex][0]);
							numberContent.setText(data[selectedIndex][1]);
							countContent.setText(data[selectedIndex][2]);
							rateContent.setText(data[selectedIndex][3]);
						}
					}
					break;

				default:
					return false;
			}

			return true;
		}
	});
}
