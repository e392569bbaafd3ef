/*
 * Shows the stocks of one saved group as a list with a progress overlay, and fetches their quotes
 * from the server. The constructor first reads the message and config properties, then the group
 * keys, names and codes, then inflates the list. The order matters: `requestData` needs both
 * `groupItems` and the adapter. Only index 0 loads at construction; other pages load later through
 * `selectAndLoad`. Network replies arrive in listener callbacks. Every change to the adapter and
 * overlay is then posted to `uiHandler`, so it runs on the thread that built the view.
 */
package app.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.customlist.CustomListService;
import app.customlist.CustomStockStore;
import app.customlist2.SearchItemAdapter2;
import app.finance.StockBatch;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import java.util.ArrayList;
import java.util.Properties;

public class CustomItemView extends View {

	private final boolean debug = false;
	protected CustomStockStore resourceProvider;
	protected CustomListService customListStore;
	private final String tag = "BaseCustomItemViewV3";
	private Properties mainConfig ;
	private Properties extraConfig ;
	private int itemHeight;
	private int columnWidth;
	private int spacing;
	private int remainingWidth;
	private final int defaultMode = 0;
	private final int delayMs = 200;
	private final int progressSizeDp = 36;
	private final String overlayColor = "#77000000";
	private Bundle nameBundle;
	private String[] groupKeys;
	private String[] groupNames;
	private String[][] groupItems;
	private int selected = 0;
	private int position = 0;
	private View rootView;
	private SearchItemAdapter2 adapter = null;
	Activity activity;
	private FrameLayout progressLayout;
	IFunction function;
	Bundle extras;
	private int mode = defaultMode;
	private ListView listView;
	
	private final int zeroCode = 0;
	private final int oneCode = 1;
	private final int twoCode = 2;
	private final int threeCode = 3;
	private final int fourCode = 4;
	private final int fiveCode = 5;
	private final int sixCode = 6;
	private final int sevenCode = 7;
	private final int eightCode = 8;
	private final int nineCode = 9;
	private final int tenCode = 10;
	private final int elevenCode = 11;
	private final int twelveCode = 12;
	private final int thirteenCode = 13;
	private final int fourteenCode = 14;
	private final int fifteenCode = 15;
	private final int sixteenCode = 16;
	private final int seventeenCode = 17;

	/**
	 * The context must be an Activity, or the cast throws. `itemIndex` picks the group shown by
	 * this page, and `mode` 1 turns on market filtering of results.
	 */
	public CustomItemView(final Context context, IFunction function, final Bundle extras, int itemIndex, int mode) {
		super(context);

		this.activity = (Activity) context;
		this.extras = extras;
		this.function = function;
		this.mode = mode;

		// parse configuration files and bundles
		loadConfig();

		// init group data
		initGroupData();

		// inflate the layout and set adapters and listeners
		initViews();

		// refresh data
		this.position = itemIndex;
		if (this.position == 0)
			requestData();
	}

	/**
	 * The Handler is created without a Looper, so it takes the Looper of the thread running the
	 * constructor. Codes five and ten clear the list, six replaces the items with the `StockBatch`
	 * in `obj`, seven scrolls to the top, and eight and nine show and hide the overlay. Any other
	 * code returns false.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case fiveCode:
				clearAdapter();
				return true;
			case sixCode:
			    // `obj` must be a `StockBatch`. The empty batch sent for a group without codes
			    // clears the rows here.
			    StockBatch batch = (StockBatch) msg.obj;
				// update items
			    adapter.setItems(batch.items);
			    
				// update ui
				adapter.notifyDataSetChanged();
				return true;
			case sevenCode:
				listView.setSelectionFromTop(0,0);
				return true;
			case eightCode:
				progressLayout.setVisibility(View.VISIBLE);
				return true;
			case nineCode:
				progressLayout.setVisibility(View.GONE);
				return true;
			case tenCode:
				clearAdapter();
				return true;

			default:
				return false;
			}
		}

	});

	/**
	 * Keeps only items whose `marketType` contains "01", "02" or "06", and skips items whose type
	 * is null. For example, types "01", "05" and null leave one item, with `startIndex` and
	 * `totalCount` both 1. The match is by substring, not equality.
	 */
	private StockBatch filterByMarket(StockBatch batch) {
		int size = batch.items.size();
		ArrayList<STKItem> items = new ArrayList<STKItem>();
		for (int i = 0; i < size; i++) {
			if (batch.items.get(i).marketType == null) continue;
			if (batch.items.get(i).marketType.contains("01") ||
					batch.items.get(i).marketType.contains("02") ||
					batch.items.get(i).marketType.contains("06")) {
				items.add(batch.items.get(i));
			}
		}
		
		StockBatch filteredBatch= new StockBatch();
		filteredBatch.items = items;
		// `startIndex` is set to the filtered size, the same value as `totalCount`.
		filteredBatch.startIndex = items.size();
		filteredBatch.totalCount = items.size();

		return filteredBatch;
	}

	private void hideProgress() {
		hideProgressAfter(false);
	}
	
	/**
	 * With `postDelay` the overlay stays up 200 ms longer. Because the list update is queued
	 * first, the overlay goes away after the new rows are in place.
	 */
	private void hideProgressAfter(boolean postDelay) {
		if (postDelay)
			uiHandler.sendEmptyMessageDelayed(nineCode, delayMs);
		else
			uiHandler.sendEmptyMessage(nineCode);
	}

	private void loadConfig() {
		this.mainConfig = AppConfigHelper.getMessages(activity);
		this.extraConfig = AppConfigHelper.getConfig(activity);
	}
	

	/**
	 * `layoutWidth` is the screen width minus six 5dp gaps, and a column is a quarter of it. For
	 * example, a 1000px layout with 90px spacing gives a 250px column and 660px remaining.
	 */
	private void initGroupData() {

	    //獲取自選股群組資料
		resourceProvider = function.getModel();
		customListStore = function.getPresenter();

		// inner view layout useful constants
		int layoutWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
		this.itemHeight = DisplayUtil.dpToPx(activity, 48);
		this.columnWidth = layoutWidth / 4;
		this.spacing = DisplayUtil.dpToPx(activity, 30);
		this.remainingWidth = layoutWidth - this.columnWidth - this.spacing;

        //獲取自選股群組名稱(順序對應自選股群組代碼)
		nameBundle = customListStore.getListBundle(activity, EnumSet.CustomListType.ALL);
		ArrayList<String> keys = customListStore.getListNames(activity, EnumSet.CustomListType.ALL);
		groupKeys = keys.toArray(new String[keys.size()]);
		int n = groupKeys.length;
		
        //groupNames：自選股群組名稱
		groupNames = new String[n];
        //groupItems：自選股群組、商品代碼
		groupItems = new String[n][];
		// `groupNames` and `groupItems` share their index with `groupKeys`.
		// `Bundle.getStringArray` returns null for a key with no mapping, and `requestData` treats
		// that as a group with no data.
		for (int i = 0; i < n; i++) {
			groupNames[i] = nameBundle.getString(groupKeys[i]);
			groupItems[i] = resourceProvider.getGroupBundle(activity).getStringArray(groupKeys[i]);
		}

	}
	

	private void initViews() {

		// inflate layout
		LayoutInflater inflater = activity.getLayoutInflater();
		// The layout is inflated with no parent; the pager adds it to its container later.
		rootView = inflater.inflate(LayoutRes.popupwindow_costum_item_v3, null);

		// create progress bar layer
		progressLayout = (FrameLayout)rootView.findViewById(ViewIds.progress_bar_layout);
		// The overlay color is translucent black (ARGB with alpha 0x77), so the list stays visible
		// behind the progress bar.
		progressLayout.setBackgroundColor(Color.parseColor(overlayColor));
		progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity,
				progressSizeDp);
		progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity,
				progressSizeDp);
		
	    //自選股內容視圖
		adapter = new SearchItemAdapter2(activity,function,extras);
		listView = (ListView) rootView.findViewById(ViewIds.custom_listview);
		// A zero cache color hint makes the list's scrolling cache transparent.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);

	}

	/**
	 * Shows the overlay, then queries quotes for the codes of the group at `position`. VIP users
	 * go through `sendRdxMergePush`; everyone else uses `sendStockQuery` with "S". Both listeners
	 * handle replies the same way.
	 */
	private void requestData() {

		showProgress();
	    //商品代號
		String[] stocks = null;
		if (groupItems != null)
			stocks = groupItems[this.position];
		if (stocks != null) {
            int result = 0;
            //商品查詢
            if (CommonInfo.isVip()) {
            result = PublishTelegram.getInstance().sendRdxMergePush(QueryBuilder.getInstance().buildStockList(stocks), new Listener() {
				@Override
				public void onMessage(TelegramResponse response) {
					// A reply counts as success only when both `resultCode` and `errorCode` are
					// zero. The raw data is copied before parsing.
					if (response.resultCode == 0 && response.errorCode == 0) {
						// parse data
						StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
						if (mode == 1) // filter by market
							batch = filterByMarket(batch);
						// update ui
						Message m = Message.obtain();
						m.obj = batch;
						m.what = sixCode;
						uiHandler.sendMessage(m);
						// update ui
						hideProgressAfter(true);
					} else {
						ToastUtil.showMessage(activity, response.message);
						hideProgress();
					}
				}

				@Override
				public void onDisconnect() {
					ToastUtil.showMessage(activity, mainConfig.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					hideProgress();
				}
            });
            }else {
            	result = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildStockList(stocks), new Listener() {
					@Override
					public void onMessage(TelegramResponse response) {
						if (response.resultCode == 0 && response.errorCode == 0) {
							// parse data
							StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
							if (mode == 1) // filter by market
								batch = filterByMarket(batch);
							// update ui
							Message m = Message.obtain();
							m.obj = batch;
							m.what = sixCode;
							uiHandler.sendMessage(m);
							// update ui
							hideProgressAfter(true);
						} else {
							ToastUtil.showMessage(activity, response.message);
							hideProgress();
						}
					}
					@Override
					public void onDisconnect() {
						ToastUtil.showMessage(activity, mainConfig.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						hideProgress();
					}
				});
			}
			// A negative `result` means the request was not sent. No callback will follow, so the
			// overlay is hidden here.
			if (result < 0) {
				ToastUtil.showMessage(activity, StockAppUtils.getErrorMessage(activity, result));
				hideProgress();
			}
		} else {
			// clear, no data!!!
			Message m = Message.obtain();
			// An empty batch clears the list, and the toast appends the no-data text to the
			// group's name.
			m.obj = new StockBatch();
			m.what = sixCode;
			uiHandler.sendMessage(m);
			// update ui
			hideProgressAfter(true);
			// show message
			ToastUtil.showMessage(activity,groupNames[this.position] + mainConfig.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
			hideProgress();
		}

	}

	/**
	 * Resets the page to group 0 and empties the adapter. It does not start a new request.
	 */
	private void clearAdapter() {
		this.position = 0;
		int n = groupNames.length;
		// reset data
		adapter.setItems(null);
		// notify adapter
		adapter.notifyDataSetChanged();

	}

	private void showProgress() {
		uiHandler.sendEmptyMessage(eightCode);
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Both the group index and the data load are driven by the caller, here the pager's tab
	 * selection.
	 */
	public void selectAndLoad(int index) {
		this.position = index;
		requestData();
	}

}
