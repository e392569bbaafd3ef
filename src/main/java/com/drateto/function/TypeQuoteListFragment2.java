/*
 * Lists the products of one market in a two-column grid and, in trade mode, returns the tapped
 * product's code to a target fragment. onAttach reads the market, title and trade flag from
 * configBundle, plus code and name lists from the config. onCreateView builds the action bar, sets
 * up the grid and sends one range query. The network listener parses the reply into searchResult
 * and posts a message code to handler. The handler then refreshes the grid or shows a full-size
 * message panel and dismisses the progress display.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.QuoteListResult;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;

import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.telegram.QueryBuilder;

public class TypeQuoteListFragment2 extends BaseStockFragment {
	private final String frameKind = "TypeQuoteListFrameKind";
	private final boolean autoRefresh = false;

	private final int modeNone = 0;
	private final int modeSingle = 1;
	private final int modeMulti = 2;

	private View rootView = null;
	private LinearLayout searchLayout = null;
	private View actionBarView = null;
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;

	private LinearLayout pageButtonLayout = null;
	private LinearLayout contentLayout = null;
	private GridView gridView;
	private ResultAdapter resultAdapter;
	private QuoteListResult searchResult;

	/**
	 * Paging state: pageOffset is the start of the requested range, and onDetach sets all of these
	 * back to their initial values.
	 */
	private Boolean loading = false;
	private int pageOffset = 0;
	private int pageIndex = 1;
	private int resultCount = 0;
	/**
	 * Filled from the ListCount config entry (default 200) in onAttach; a non-numeric value makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private int listCount = 0;
	private int lastRequestId = 0;

	// 傳遞資訊:
	// --------------------------------------------------
	private String region = "TW";// 交易市場
	private String marketType;
	private String functionName;
	private boolean isTrade = false;
	// --------------------------------------------------

	/**
	 * String[] 名稱
	 */
	private String[] nameArray;
	/**
	 * String[] 代號
	 */
	private String[] codeArray;
	/**
	 * 組查詢字串用的市場代號
	 */
	private String queryMarket = "";

	public TypeQuoteListFragment2() {
		super();
	}

	/**
	 * Reads searchResult directly, so the grid shows nothing until a reply has been parsed and
	 * handler calls notifyDataSetChanged.
	 */
	class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchResult != null && searchResult.items != null ? searchResult.items
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the item; the click listener reads
			// searchResult.items by position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when none is recycled; all of its attributes are set again
			// below because a recycled view keeps the settings of its earlier row.
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(
						LayoutIds.item_menu_common, parent,
						false);
			}

			DratetoTextView textView = (DratetoTextView) convertView
					.findViewById(ViewIds.item);
			textView.getLayoutParams().height = DisplayUtil.toPixels(activity,
					36);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.LTGRAY);
			textView.setTextSize(DisplayUtil.toPixels(activity, getResources().getInteger(
					ResourceIntegers.list_font_size)));
			textView.setText(searchResult.items.get(position).name);

			// The tag joins code and name with an underscore: code "1101" and name "ABC" give
			// "1101_ABC".
			textView.setTag(searchResult.items.get(position).code
					+ "_"
					+ searchResult.items.get(position).name);

			textView.invalidate();

			return convertView;
		}
	}

	private void showMessage2(String mString) {
		// Returns silently when there is no text or when onCreateView has not yet found the
		// content layout.
		if (mString == null || contentLayout == null)
			return;

		// A second child can only be a panel added by an earlier call here, so removing it keeps
		// just one message on screen.
		if (contentLayout != null && contentLayout.getChildCount() == 2)
			contentLayout.removeViewAt(1);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout.setBackgroundColor(Color.BLACK);
		frameLayout.setLayoutParams(params);

		TextView message = new TextView(activity);
		message.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		message.setGravity(Gravity.CENTER);
		DisplayUtil.setTextFitWidth(message, mString, (int) DisplayUtil
				.getScreenWidth(activity), DisplayUtil.toPixels(
						activity, 16), Color.WHITE);
		frameLayout.addView(message, params);

		// The content layout is stretched to fill its parent so the black panel covers the whole
		// area below the bar.
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		contentLayout.addView(frameLayout);
	}

	/**
	 * 發送搜尋電文
	 */
	private void sendSearchRequest() {

		// Requests up to 100 entries of queryMarket starting at pageOffset; "0123" is passed
		// through as given. The callbacks only store data and post message codes, so all view
		// changes happen in handler.
		handleResultCode(PublishTelegram.getInstance()
				.sendStockQuery(
						"S",
						QueryBuilder.getInstance()
								.buildRangeQuery(queryMarket, "0123",
										pageOffset, 100),
								new Listener() {
							@Override
							public void onMessage(
									TelegramResponse response) {
								if (response.resultCode == 0
										&& response.errorCode == 0) {
									if (searchResult == null)
										searchResult = new QuoteListResult();
									searchResult = ParserTelegram
											.parseQuoteListResult(AppConfigHelper
													.copyAll(response.rawData));
									// Message 0 is the success path; on a non-zero result or error
									// code the server text is toasted and the progress display is
									// dismissed here.
									handler.sendEmptyMessage(0);
								} else {
									ToastUtil.show(activity,
											response.message);
									functionHost.dismissProgress();
								}
							}

							@Override
							public void onDisconnect() {
								// A dropped connection becomes message 1, the timeout message.
								handler.sendEmptyMessage(1);
							}
						}));
	}

	/**
	 * Built with a callback and no looper, so it runs on the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// A reply that parsed to null or has no item list shows the localized
					// no-result text in place of the grid.
					if (searchResult == null || searchResult.items == null) {
						showMessage2(layoutProperties
								.getProperty("TYPE_QUOTE_FRAME_NO_SEARCH_ITEM",
										"無搜尋結果"));
						functionHost.dismissProgress();
						break;
					}

					// Any earlier message panel is removed before the grid is refreshed, so the
					// results are not hidden behind it.
					if (contentLayout != null
							&& contentLayout.getChildCount() == 2)
						contentLayout.removeViewAt(1);

					hideButtonLayout();

					StringBuffer buffer = new StringBuffer();

					for (int i = 0; i < searchResult.items.size(); i++) {
						buffer.append(searchResult.items.get(i).code);
						buffer.append(",");
					}

					// The grid is refreshed even for an empty item list, so no earlier rows remain.
					resultAdapter.notifyDataSetChanged();

					functionHost.dismissProgress();
					break;
				case 1:
					showMessage2(layoutProperties.getProperty(
							"WITH_SERVER_EXCHANGE_DATA_TIMEOUT",
							"與伺服器交換資料逾時!"));
					functionHost.dismissProgress();
					// Clears every pending message, so a success message queued behind the timeout
					// is dropped.
					handler.removeCallbacksAndMessages(null);
					break;
				case 2:
					Toast.makeText(activity,
							layoutProperties
									.getProperty("PROMPT_INPOUT_PRODUCT_INFO"),
							Toast.LENGTH_SHORT).show();
					functionHost.dismissProgress();
					break;
			}
			// Returning false lets Handler.handleMessage run as well, which does nothing unless it
			// is overridden.
			return false;
		}
	});

	/**
	 * 加入GridView
	 */
	private void setupGrid() {
		gridView = (GridView) rootView.findViewById(ViewIds.content);
		resultAdapter = new ResultAdapter();
		gridView.setAdapter(resultAdapter);

		// A transparent cache colour hint keeps the cells' own backgrounds visible while the grid
		// scrolls.
		gridView.setCacheColorHint(0x00000000);
		gridView.setNumColumns(2);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// Outside trade mode, taps do nothing.
				if (isTrade) {
					STKItem stkItem = searchResult.items.get(position);
					// Because && binds tighter than ||, the toast is shown when the plugin reports
					// the item orderable and its type is "ZZ", or when the market type is 07, 08
					// or 09, or when the item has an error. The item's own error text takes
					// priority over the localized message.
					if (PluginRegistry.pluginCallbacks != null
							&& PluginRegistry.pluginCallbacks.isOrderable(stkItem)
							&& stkItem.type.equals("ZZ")
							|| stkItem.marketType.equals("07")
							|| stkItem.marketType.equals("08")
							|| stkItem.marketType.equals("09")
							|| !TextUtils.isEmpty(stkItem.error)) {
						String errorMsg = PluginRegistry.stockService
								.getLocalized("O_STOCK_UNAVAILBLE");
						if (!TextUtils.isEmpty(stkItem.error))
							errorMsg = stkItem.error;
						ToastUtil.show(activity, errorMsg);
					} else {
						// Nothing happens without a target fragment. Otherwise a six-slot array is
						// sent as "sodata" with the code first and five empty strings.
						Fragment sendFragment = getTargetFragment();
						if (sendFragment != null) {
							String[] partition = new String[]{
									searchResult.items.get(position).code, "", "",
									"", "", ""};

							Intent intent = new Intent();
							intent.putExtra("sodata", partition);
							sendFragment.onActivityResult(getTargetRequestCode(), 0, intent);
							// popBackStack(name, 0) pops every entry above the named one and
							// leaves it on the stack; without the name, only the top entry is
							// popped.
							if (configBundle
									.containsKey("TargetEventTypeName"))
								getParentFragmentManager().popBackStack(configBundle
										.getString("TargetEventTypeName"), 0);
							else
								getParentFragmentManager().popBackStack();
						}
					}
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		// configBundle must already hold tabID, MarketType, FunctionName and IsTrade when the
		// fragment attaches.
		region = configBundle.getString("tabID");
		marketType = configBundle.getString("MarketType");
		functionName = configBundle.getString("FunctionName");
		isTrade = configBundle.getBoolean("IsTrade");
		queryMarket = marketType;

		// The lists can be stored as comma-separated strings, for example "A,B" becoming
		// ["A","B"], or as String[] values put straight into the table. getProperty returns null
		// for non-String values, so arrays are found through get() in the else branch.
		if (stringProperties.getProperty(marketType + "_Code") != null
				|| stringProperties.getProperty(marketType + "_Name") != null) {
			codeArray = stringProperties.getProperty(marketType + "_Code", "")
					.split(",");
			nameArray = stringProperties.getProperty(marketType + "_Name", "")
					.split(",");
		} else {
			if ((String[]) stringProperties.get(marketType + "_Code") != null
					|| (String[]) stringProperties.get(marketType + "_Name") != null) {
				codeArray = (String[]) stringProperties.get(marketType + "_Code");
				nameArray = (String[]) stringProperties.get(marketType + "_Name");
			}
		}
		listCount = Integer.valueOf(stringProperties.getProperty("ListCount",
				"200"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.fragment_menu_common,
				container, false);

		StockAppUtils.hideKeyboard(activity, rootView);

		pageButtonLayout = (LinearLayout) (rootView
				.findViewById(ViewIds.btnPageLayout));
		contentLayout = (LinearLayout) (rootView
				.findViewById(ViewIds.down));

		// stockIndex 3 uses the v2 bar, whose parts are found by id; any other index uses the v3
		// bar, whose parts are found by tag and whose right button is hidden but still takes up
		// space.
		if (CommonInfo.stockIndex == 3) {
			actionBarView = inflater.inflate(
					LayoutIds.actionbar_normal_v2,
					container, false);
			leftButton = (Button) actionBarView.findViewById(ViewIds.left);
			leftButton.setBackgroundResource(DrawableRes.btn_back_2);
			titleView = (TextView) actionBarView.findViewById(ViewIds.text);
		} else {
			actionBarView = inflater.inflate(
					LayoutIds.actionbar_normal_v3,
					container, false);
			leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
			leftButton.setText(layoutProperties.getProperty("BACK", ""));
			rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
			rightButton.setVisibility(View.INVISIBLE);
			titleView = (TextView) actionBarView.findViewWithTag("Text");
		}
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getParentFragmentManager().popBackStack();
			}
		});

		titleView.setTextColor(Color.WHITE);
		titleView.setText(functionName);
		// The custom view replaces the home icon and background, so the bar shows only the back
		// button and the function name.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);

		searchLayout = (LinearLayout) rootView
				.findViewById(ViewIds.searchLayout);
		if (searchLayout != null)
			searchLayout.setVisibility(View.GONE);
		// The grid and its adapter must exist before the request is sent, because handler calls
		// resultAdapter.notifyDataSetChanged when the reply arrives.
		setupGrid();
		sendSearchRequest();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		StockAppUtils.hideKeyboard(activity, pageButtonLayout);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The counters are reset so that a reattached instance starts again at offset 0 and page
		// 1.
		pageOffset = 0;
		pageIndex = 1;
		resultCount = 0;
		listCount = 0;
		lastRequestId = 0;
		loading = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back pops one entry, and true is returned for every key, so all key presses are reported
		// as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getFragmentManager().popBackStack();
		}

		return true;
	}

	/**
	 * Called when results arrive: the keyboard is closed and the page button row is removed from
	 * the layout.
	 */
	protected void hideButtonLayout() {
		StockAppUtils.hideKeyboard(activity, pageButtonLayout);
		pageButtonLayout.setVisibility(View.GONE);
	}
}
