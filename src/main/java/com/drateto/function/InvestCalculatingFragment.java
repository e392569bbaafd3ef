/*
 * Simulates long (type 1) and short (type 2) stock positions stored in a local SQLite table and
 * shows them on a holding tab and a closed tab of a tabbed ViewPager with horizontally scrolling
 * columns. reloadProducts reads TB_STOCK_PROFIT into holdingProducts and closedProducts and builds
 * the cell and colour arrays that HoldingAdapter and ClosedAdapter draw. requestQuotes then
 * fetches quotes for the holding products, recalculateProduct reprices and saves each match, and
 * messageHandler reloads and redraws. Adds, closes, edits and deletes arrive through
 * onActivityResult, onFunctionEvent and the bottom action dialog; each writes through saveProduct
 * or database.delete and then reloads or edits the lists. Fee rates come from TB_CHARGE_INFO via
 * initDatabase, and each tab keeps its title strip and visible rows at one scroll offset through a
 * shared scroller.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.crashreport.CrashLogWriter;
import app.dialog.DialogHelper;
import app.events.OnDatabaseUpgradeListener;
import app.events.ProductChargeReader;
import app.events.StockProfitTable;
import app.finance.StockBatch;
import app.navigation.LocalDatabase;
import app.navigation.NetLog;
import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ProductRowStyle;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.InvestCalculatingTextView;
import com.drateto.widget.InvestCalculatingViewPager;
import com.drateto.widget.InvestInputDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class InvestCalculatingFragment extends BaseStockFragment {
	/**
	 * Log tag used only when updateHoldingTotals reports a failure while rounding the holding
	 * rate.
	 */
	private final String TAG = "InvestCalculatingV2";
	private final boolean logEnabled = false;

	/**
	 * Title and buttons of the bottom action dialog. A holding-row click shows closePositionButton
	 * and editButton and hides deleteAllButton, a closed-row click does the reverse, and
	 * deleteButton stays visible for both.
	 */
	private TextView dialogTitle;
	private Button dismissButton, editButton, closePositionButton, deleteAllButton, deleteButton;
	/**
	 * Request codes handed to functionHost.attachFragment. onActivityResult uses them to send the
	 * add screen's result to handleAddResult and the close screen's result to handleCloseResult.
	 */
	private final int RESULT_REQUEST_CODE = 100;
	private final int CLOSE_REQUEST_CODE = 200;
	/**
	 * Opened once by initDatabase. TB_STOCK_PROFIT holds both holding and closed rows, told apart
	 * by calculate_type, and TB_CHARGE_INFO holds the fee settings.
	 */
	private LocalDatabase database;
	/**
	 * Result of openDatabase. When it is false, reloadProducts skips the query and both lists end
	 * up empty.
	 */
	private boolean databaseReady;
	private View rootView, holdingPage, closedPage;
	/**
	 * Single dialog reused by both tabs. Each row click rewrites its title and button visibility
	 * and records selectedIndex, which the button handlers then read.
	 */
	private Dialog actionDialog;
	private InvestCalculatingViewPager viewPager;

	private FinanceDataLayout holdingTitleData, closedTitleData;

	/**
	 * One scroller per tab, shared by that tab's title strip and by the right_data layout of every
	 * row, so one fling moves all of them together.
	 */
	private ScrollerCompat holdingScroller, closedScroller;

	private ArrayList<String> tabTitles;
	private FinanceListExpanableListView holdingList, closedList;
	private HoldingAdapter holdingAdapter;
	private ClosedAdapter closedAdapter;
	private TabPagerAdapter tabAdapter;

	/**
	 * holdingColumns is "NAME" followed by the configured keys, so column j lands in cell j - 1.
	 * closedColumns starts with "CLOSE_DATE" and "NAME", which gives the closed cells an offset of
	 * 2.
	 */
	private String[] holdingColumns, holdingColumnKeys;
	private String[] closedColumns, closedColumnKeys;
	/**
	 * Display strings built by reloadProducts, one row per product in list order and one entry per
	 * scrollable column. The adapters read them by group position, so they have to be rebuilt
	 * whenever a list changes size.
	 */
	private String[][] holdingCells, closedCells;
	/**
	 * Per-row colours that pair with the cell arrays. Type 1 and positive profit are red, type 2
	 * and non-positive profit are green, and plain counts and prices are white.
	 */
	private ProductRowStyle[] holdingRows, closedRows;
	/**
	 * columnWidth is a quarter of the screen width, set in onCreate. The scroll X fields keep each
	 * tab's horizontal offset in pixels, so rows bound later and pages rebuilt by onCreateView
	 * start at the same offset.
	 */
	private int columnWidth, holdingScrollX, closedScrollX;
	/**
	 * Number of columns beyond the four that fit on screen. Multiplied by columnWidth it gives the
	 * largest scroll offset, e.g. 7 holding columns give 3 × columnWidth.
	 */
	private int holdingMaxScroll = 0, closedMaxScroll = 0;

	/**
	 * In-memory copies of the table, rebuilt by reloadProducts. saveProduct and the close and
	 * delete handlers also edit them directly between reloads.
	 */
	private ArrayList<InvestProductDataObject> holdingProducts, closedProducts;
	/**
	 * Fee settings read from TB_CHARGE_INFO in initDatabase. charges, applyQuotes, requestQuotes
	 * and the edit dialog all read them from here.
	 */
	private InvestProductChargeInfo chargeInfo;
	/**
	 * Set after the first onCreate shows the start message. As an instance field it starts false
	 * again in every new fragment object, so a new object shows the message again.
	 */
	private boolean startMessageShown = false;

	/**
	 * selectedIndex indexes holdingProducts or closedProducts, depending on selectedTab.
	 * selectedTab is 0 for holding and 1 for closed, and it is saved under the
	 * "InvestCalculatingV2TAB" preference.
	 */
	private int selectedIndex, selectedTab = 0;
	/**
	 * Header totals for each tab, recalculated from the lists by refreshTotals. Profit is a sum of
	 * rounded row profits and rate is a percentage rounded to two places.
	 */
	private double holdingTotalProfit = 0, holdingTotalRate = 0;
	private double closedTotalProfit = 0, closedTotalRate = 0;

	private boolean viewCreated4 = false;//是否已經呼叫過onCreateView

	/**
	 * Last quote batch from requestQuotes. applyQuotes reuses it on every refreshLists, so rows
	 * are repriced with the same quotes until the next request returns.
	 */
	private ArrayList<STKItem> queriedItems = null;
	/**
	 * MSG_LOAD_DONE and MSG_ERROR are message what codes. ERROR_SERVER goes in arg1 of an error
	 * message and makes its dialog leave the screen.
	 */
	private final int MSG_LOAD_DONE = 0;
	private final int MSG_ERROR = 2;
	private final int ERROR_SERVER = 3;
	/**
	 * Carries quote results from the request listener to the fragment. The work runs on the thread
	 * of the Looper this Handler bound to when the fragment object was constructed.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// While the inherited paused flag is set, the message is dropped rather than deferred.
			// A reply that lands in the background leaves the lists as they were until onResume
			// asks again.
			if (paused) {
				return false;
			}
			switch (message.what) {
				// requestQuotes has already saved each repriced row. The reload reads those values
				// back from the table and rebuilds the cell arrays before the redraw.
				case MSG_LOAD_DONE:
					reloadProducts();
					refreshLists();
					functionHost.dismissProgress();
					break;
				case MSG_ERROR:
					functionHost.dismissProgress();

					// A server-side failure pops the back stack once the user confirms, leaving
					// this screen. A parse failure, sent without arg1, only dismisses its dialog.
					if (message.arg1 == ERROR_SERVER) {
						Dialog d = DialogHelper.createAlertDialog(activity, message.obj != null ? message.obj.toString() : "", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getFragmentManager().popBackStack();
							}
						});

						d.show();
					} else {
						Dialog d = DialogHelper.createAlertDialog(activity, message.obj != null ? message.obj.toString() : "", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						d.show();
					}

					break;
			}
			return false;
		}
	});


	/**
	 * 新增一筆資料時獲取參數，並添加到現有的資料集中
	 */
	private void addProduct(int mType, STKItem item, InvestProductChargeInfo charge, int recv_numbers, double recv_price) {

		// Builds a holding row (calculate type "0") for a new trade and either inserts it or
		// merges it into an existing row with the same product name and type. Long example with
		// default fees, 1000 shares bought at 50 and a quote of 52: the buy commission is 1000 ×
		// 50 × 0.001425 = 71.25, rounded to 71, so positionCost is 50071. netProfit is 52000 ×
		// 0.997 − 74 − 50071 = 1699, and costProfit is about 3.39%.
		if (holdingProducts == null) {
			holdingProducts = new ArrayList<InvestProductDataObject>();
		}

		long numbers = recv_numbers;
		// falls back to 1 when the item has no usable deal price
		double currentPrice = 1.0;
		try {
			currentPrice = Double.valueOf(item.deal);
		} catch (Exception e) {
		}

		// A new object is built even when merging. On a merge it takes the existing row's id and
		// replaces that row when saved.
		InvestProductDataObject pro_uri = new InvestProductDataObject();
		pro_uri.setCalculateType("0");
		pro_uri.setProductId(item.code);
		pro_uri.setProductName(item.name);
		String[] symbol = item.name2;
		if (symbol != null) {
			pro_uri.setName2(symbol);
		}

		// Stores the quote string as given, while the calculation uses the parsed currentPrice.
		pro_uri.setCurrentPrice(item.deal);
		pro_uri.setProductType(String.valueOf(mType));

		// These rates come from the charge argument passed in the result bundle, while charges()
		// reads the chargeInfo field. A non-numeric rate string throws NumberFormatException out
		// of this method.
		double chargeRate = Double.valueOf(charge.getCharge());
		double disCount = Double.valueOf(charge.getChargeDiscount());
		double stockTax = Double.valueOf(charge.getChargeTradeRate());
		double borrowingRate = Double.valueOf(charge.getChargeLoanRate());
		double netProfit;
		double positionNetworth;
		double positionCost;

		// Type 1: the cost adds the buy commission. Net worth deducts the discounted commission
		// rate and the trade tax from market value. Profit deducts tax and the sell commission at
		// the quote from market value, then subtracts the cost.
		if (mType == 1) {
			/** 多 claculat start */
			double amount = numbers;
			positionCost = amount * recv_price + charges(numbers, recv_price);
			double marketValue = amount * currentPrice;
			positionNetworth = NumberUtil.setScale(marketValue * (1 - chargeRate * disCount / 10 - stockTax), 0);
			netProfit = marketValue * (1 - stockTax) - charges(numbers, currentPrice) - positionCost;
			/** 多 claculat end */

		} else if (mType == 2) {
			/** 空 claculat start */
			double amount = numbers;
			// Type 2: the cost is the sale proceeds less trade tax, borrowing rate and sell
			// commission. With 1000 shares at 50 that is 50000 × 0.9962 − 71 = 49739, and a quote
			// of 52 gives a profit of 49739 − 52000 − 74 = −2335.
			positionCost = amount * recv_price * (1 - stockTax - borrowingRate) - charges(numbers, recv_price);
			double marketValue = amount * currentPrice;
			// Net worth on the short side deducts only the discounted commission rate, with no
			// trade-tax term.
			positionNetworth = NumberUtil.setScale((1 - chargeRate * disCount / 10) * marketValue, 0);
			netProfit = NumberUtil.roundToLong(positionCost - marketValue - charges(numbers, currentPrice));
			/** 空 claculat end */
		} else {
			// Any other type stores zero cost, net worth and profit.
			positionCost = 0;
			positionNetworth = 0;
			netProfit = 0;
		}

		double amount = numbers;
		// Per-share cost including fees, e.g. 50071 / 1000 = 50.071 in the long example.
		// costProfit is net profit as a percentage of positionCost.
		double costPrice = positionCost / amount;
		double costProfit = netProfit / positionCost * 100;

		// Matching uses product name and type, not product id, so the same stock held long and
		// short stays in two separate rows.
		int pos = findProductIndex(pro_uri);

		boolean isNew;
		if (pos > -1) {
			// Stored figures are strings and are parsed here. A row with an unparsable amount or
			// cost makes addProduct throw.
			long holding_numbers = Long.valueOf(holdingProducts.get(pos).getStockAmount());
			double holding_cost = Double.valueOf(holdingProducts.get(pos).getCostPrice());
			double holding_price = holdingProducts.get(pos).getPrice();
			double holdingAmount = holding_numbers;
			numbers += holding_numbers;
			double totalAmount = numbers;
			// The entry price becomes the amount-weighted average. For example, 1000 held at 50
			// plus 1000 new at 54 gives (54 × 1000 + 50 × 1000) / 2000 = 52.
			recv_price = (recv_price * amount + holding_price * holdingAmount) / totalAmount;
			// The total cost adds the existing per-share cost times its amount to the new trade's
			// cost, so fees already paid stay in the basis.
			positionCost = holdingAmount * holding_cost + positionCost;
			costPrice = positionCost / totalAmount;
			// Profit is the stored profit plus the new trade's profit, not a recalculation over
			// the combined amount.
			netProfit += Double.valueOf(holdingProducts.get(pos).getProfit());
			isNew = false;
			// On a merge, net worth is recomputed over the combined amount, with the trade-tax
			// term for the long side as in the branch above.
			positionNetworth = NumberUtil.setScale(totalAmount * currentPrice * (1 - chargeRate * disCount / 10 - (mType == 1 ? stockTax : 0)), 0);

			// Carrying the old id makes saveProduct update that table row instead of inserting a
			// duplicate.
			pro_uri.setId(holdingProducts.get(pos).getId());

			costProfit = netProfit / positionCost * 100;
		} else {
			isNew = true;
		}

		// Every figure is saved as a String, matching the text columns of TB_STOCK_PROFIT.
		pro_uri.setStockAmount(String.valueOf(numbers));

		pro_uri.setCostPrice(String.valueOf(costPrice));

		pro_uri.setProfit(String.valueOf(netProfit));

		pro_uri.setProfitRate(String.valueOf(costProfit));

		pro_uri.setTotalCostPrice(String.valueOf(positionCost));

		pro_uri.setStocksNetValue(NumberUtil.formatNumber(positionNetworth, null));

		pro_uri.setPrice(recv_price);

		// pos is -1 for a new row. saveProduct ignores position on insert and appends holding
		// rows to the holding list.
		saveProduct(pro_uri, isNew, pos);
	}

	/**
	 * 計算已結算list Total值
	 */
	private void updateClosedTotals(ArrayList<InvestProductDataObject> mProfit) {
		// A null or empty list zeros both totals. Otherwise profit is the sum of each row's
		// rounded profit, and the rate divides it by the sum of amount × cost price. For example,
		// profits 1000 and −200 on rows of 1000 shares at costs 50 and 40 give 800 / 90000 × 100 ≈
		// 0.89%.
		if (mProfit == null || mProfit.size() == 0) {
			closedTotalProfit = 0;
			closedTotalRate = 0;
		} else {
			closedTotalProfit = 0;
			double totalprofit = 0;
			for (int i = 0; i < mProfit.size(); i++) {
				closedTotalProfit += Math.round(Double.valueOf(mProfit.get(i).getProfit()));
				totalprofit += Double.parseDouble(mProfit.get(i).getStockAmount()) * Double.parseDouble(mProfit.get(i).getCostPrice());
			}

			try {
				closedTotalRate = (closedTotalProfit / totalprofit) * 100;
				closedTotalRate = NumberUtil.round(closedTotalRate, 2);
			} catch (Exception e) {
				e.printStackTrace();
				closedTotalRate = 0;
			}
		}
	}

	/**
	 * Reprices one holding row from a fresh quote using the fee formulas of addProduct, writes the
	 * results into mProducts and updates its table row at the given list position. A null deal
	 * gives a current price of 0. A stored entry price of 0 is replaced by the quote, so that
	 * row's profit reflects only fees and tax.
	 */
	private InvestProductDataObject recalculateProduct(STKItem item, InvestProductChargeInfo charge,
													   InvestProductDataObject mProducts, int position) {
		long count = Long.parseLong(mProducts.getStockAmount());
		int type = Integer.parseInt(mProducts.getProductType());
		double upPrice = 1;
		if (item.deal == null) {
			upPrice = 0;
		} else {
			// A non-numeric deal throws NumberFormatException. Inside the requestQuotes listener
			// this is caught and turned into MSG_ERROR.
			upPrice = Double.parseDouble(item.deal);
		}
		double cost = mProducts.getPrice();
		double netPrice = 0;
		double profitPrice;
		double ratePrice;
		double fee;
		double fee2;

		if (cost == 0) {
			cost = upPrice;
		}

		double fee1 = Double.valueOf(charge.getCharge());
		double fee3 = Double.valueOf(charge.getChargeDiscount());
		double fee4 = Double.valueOf(charge.getChargeTradeRate());
		double fee5 = Double.valueOf(charge.getChargeLoanRate());
		// Type 1: netPrice is the cost basis with the buy commission. profitPrice ends up as net
		// worth and ratePrice as net profit, the same formulas as the long branch of addProduct.
		if (type == 1) {
			netPrice = charges(count, cost) + count * cost;
			profitPrice = count * upPrice * (1 - fee1 * fee3 / 10 - fee4);
			fee = charges(count, upPrice);
			fee2 = count * upPrice;
			ratePrice = fee2 * (1 - fee4) - fee - netPrice;
			profitPrice = NumberUtil.setScale(profitPrice, 0);
		} else if (type == 2) {
			// Type 2: netPrice is the sale proceeds after tax, borrowing rate and commission.
			// ratePrice goes from market value to profit in two steps, and profitPrice is net
			// worth with only the commission rate deducted.
			netPrice = (cost * count) * (1 - fee4 - fee5) - charges(count, cost);
			ratePrice = count * upPrice;
			fee = charges(count, upPrice);
			ratePrice = netPrice - ratePrice - fee;
			profitPrice = count * upPrice * (1 - fee1 * fee3 / 10);
			profitPrice = NumberUtil.setScale(profitPrice, 0);
		} else {
			profitPrice = 0;
			ratePrice = 0;
		}
		// Rate and per-share cost divide by netPrice and count. For a long row of 1000 shares
		// bought at 50, the per-share cost is 50071 / 1000 = 50.071.
		double profitRate = (ratePrice / netPrice) * 100;
		double fee6 = netPrice / count;

		mProducts.setStockAmount(String.valueOf(count));
		mProducts.setCurrentPrice(String.valueOf(upPrice));
		mProducts.setTotalCostPrice(String.valueOf(netPrice));
		mProducts.setCostPrice(String.valueOf(fee6));
		mProducts.setProfit(String.valueOf(ratePrice));
		mProducts.setProfitRate(String.valueOf(profitRate));
		mProducts.setStocksNetValue(NumberUtil.formatNumber(profitPrice, null));
		// The entry price is saved back, so a row whose stored price was 0 now keeps the first
		// quote as its entry price.
		mProducts.setPrice(cost);

		// Updates the row by id and, on success, puts this same object at
		// holdingProducts[position].
		saveProduct(mProducts, false, position);

		return mProducts;
	}

	/**
	 * 更新已成交 Total值
	 */
	private void updateHoldingTotals(ArrayList<InvestProductDataObject> mProfit) {
		// Same pattern as updateClosedTotals, but the denominator is the sum of stored
		// total_cost_price, which already includes fees. For example, profits 1699 and −2335 over
		// costs 50071 and 49739 give −636 / 99810 × 100 ≈ −0.64%.
		if (mProfit == null || mProfit.size() == 0) {
			holdingTotalProfit = 0;
			holdingTotalRate = 0;
		} else {
			holdingTotalProfit = 0;
			double totalprofit = 0;
			for (int i = 0; i < mProfit.size(); i++) {
				holdingTotalProfit += NumberUtil.roundToLong(Double.valueOf(mProfit.get(i).getProfit()));
				totalprofit += Double.parseDouble(mProfit.get(i).getTotalCostPrice());
			}

			try {
				holdingTotalRate = (holdingTotalProfit / totalprofit) * 100;
				holdingTotalRate = NumberUtil.round(holdingTotalRate, 2);
			} catch (Exception e) {
				NetLog.logWithTag(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Searches the list chosen by calculate type ("0" holding, "1" closed) and returns the first
	 * index whose product name and type equal the argument's. It returns −1 for no match, an empty
	 * list or any other type. A non-numeric calculate type throws NumberFormatException.
	 */
	private int findProductIndex(InvestProductDataObject mProducts) {
		int order = Integer.valueOf(mProducts.getCalculateType());
		String name = mProducts.getProductName();
		String number = mProducts.getProductType();

		switch (order) {
			case 0:
				if (holdingProducts != null && holdingProducts.size() > 0)
					for (int i = 0; i < holdingProducts.size(); i++) {
						String holdingName = holdingProducts.get(i).getProductName();
						String holdingNumber = holdingProducts.get(i).getProductType();

						if (holdingName.equals(name) && holdingNumber.equals(number))
							return i;
					}
				break;
			case 1:
				if (closedProducts != null && closedProducts.size() > 0)
					for (int i = 0; i < closedProducts.size(); i++) {
						String resultName = closedProducts.get(i).getProductName();
						String resultNumber = closedProducts.get(i).getProductType();

						if (resultName.equals(name) && resultNumber.equals(number))
							return i;
					}
				break;
			default:
		}

		return -1;
	}

	/**
	 * Unpacks the add screen's bundle into addProduct arguments. If reading throws, for example
	 * through a wrong type behind "CurrentSTKItem", nothing is added. Missing int and double keys
	 * read as 0 instead of throwing.
	 */
	private void handleAddResult(Bundle bundle) {
		int mType = 0, mNumber = 0;
		double mPrice = 0;
		STKItem item = new STKItem();
		InvestProductChargeInfo rtnCharge = new InvestProductChargeInfo();
		boolean isCorrect = false;

		try {
			mType = bundle.getInt("ToggleStatus");
			item = (STKItem) bundle.getParcelable("CurrentSTKItem");
			rtnCharge = (InvestProductChargeInfo) bundle.getSerializable("ChargeInfo");
			mNumber = bundle.getInt("Amount");
			mPrice = bundle.getDouble("Price");
			isCorrect = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isCorrect) {
			addProduct(mType, item, rtnCharge, mNumber, mPrice);
		}
	}

	/**
	 * Commission for count shares at price is count × price × rate × discount / 10, rounded. With
	 * the defaults, 1000 at 10 gives 14.25 and becomes 20, while 1000 at 50 gives 71.25 and
	 * becomes 71. A discount of 10 leaves the rate unchanged.
	 */
	private Double charges(long count, double price) {
		double fee = Double.valueOf(chargeInfo.getCharge());
		double disCount = Double.valueOf(chargeInfo.getChargeDiscount());
		double prices = count * price * fee * disCount / 10;
		// the commission is never less than 20
		boolean minscale = (prices < 20) ? true : false;
		if (minscale) {
			prices = 20;
		} else {
			prices = NumberUtil.roundToLong(prices);
		}

		return prices;
	}

	/**
	 * Applies the close screen's result. It inserts the CloseProduct row and drops the holding row
	 * at selectedIndex from memory. It then deletes that holding row from the table when EventType
	 * is 69633, or updates it with UnrealizeProduct otherwise, and finally reloads both lists.
	 * Each failure shows a message and returns before the reload.
	 */
	private void handleCloseResult(Bundle bundle) {
		InvestProductDataObject mObj = (InvestProductDataObject) bundle.getSerializable("UnrealizeProduct");
		InvestProductDataObject mResult = (InvestProductDataObject) bundle.getSerializable("CloseProduct");

		// The insert appends only holding rows to a list, so the add below puts mResult in
		// closedProducts, and reloadProducts later rebuilds both lists from the database.
		long cursor = saveProduct(mResult, true, selectedIndex);
		if (cursor == -1) {
			DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_SAVE", "")).show();
			return;
		}

		closedProducts.add(mResult);

		// The id is read before the removal below, because the delete needs the holding row's id
		// after it has left the list.
		int holdId = holdingProducts.get(selectedIndex).getId();

		long ret = -1;

		holdingProducts.remove(selectedIndex);

		if (bundle.getInt("EventType") == 69633) {
			ret = database.delete("TB_STOCK_PROFIT", "_id = " + holdId, null);
			if (ret == -1) {
				DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_DEL", "")).show();
				return;
			}
		} else {
			// Any list change made by this update is replaced by reloadProducts below, which
			// rebuilds both lists from the table.
			cursor = saveProduct(mObj, false, selectedIndex);
			if (cursor == -1) {
				DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_UPDATE", "")).show();
				return;
			}
		}

		reloadProducts();
		refreshLists();
	}

	/**
	 * Opens the database once but loads the fee settings on every call, seeding TB_CHARGE_INFO
	 * with defaults when it has no row. onCreate and onCreateView both call it. The upgrade
	 * listener adds the price column when the stored schema is at version 1.
	 */
	private void initDatabase() {
		if (database == null) {
			OnDatabaseUpgradeListener databaseListener = new OnDatabaseUpgradeListener() {

				@Override
				public void onDatabaseChanged(SQLiteDatabase db, int oldVersion, int newVersion) {
					String sql = null;
					switch (oldVersion) {
						case 1:
							sql = "alter table TB_STOCK_PROFIT add column price text not null default 0;";
							break;
						default:
							break;
					}

					if (sql != null) {
						db.execSQL(sql);
					}
				}
			};

			database = new LocalDatabase(activity, databaseListener);

			// Both create statements use IF NOT EXISTS, so repeated opens leave existing tables
			// and rows in place.
			databaseReady = database.openDatabase("drateto.garriro", new String[]{"TB_STOCK_PROFIT", "TB_CHARGE_INFO"},
					new String[]{"CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);",
							"CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);"});

			if (!databaseReady) {
				NetLog.logWithTag("STOCKAPI", "[InvestCalculating] Database initialization failed");
			}
		}

		Cursor cursor = database.query("TB_CHARGE_INFO", null, null, null, null, null);
		// A null cursor is treated like an empty table, and a default row is inserted.
		if (cursor == null || cursor.getCount() == 0) {

			ContentValues contentValues = new ContentValues();
			// 預設交易成本值,建立時手續費1.425,折扣10,證交稅0.3,借券點0.8
			contentValues.put("charge", "0.001425");
			contentValues.put("charge_discount", "10.0");
			contentValues.put("charge_trade_rate", "0.003");
			contentValues.put("charge_loan_rate", "0.0008");
			long cursorId = database.insert("TB_CHARGE_INFO", null, contentValues);
			if (cursorId == -1) {
				DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_CHARGE_ALERT_MSG", "")).show();
			}
			// With a fresh table, chargeInfo is a new InvestProductChargeInfo, not a copy of the
			// row just inserted.
			chargeInfo = new InvestProductChargeInfo();
			if (cursor != null) {
				cursor.close();
			}
		} else {
			chargeInfo = ProductChargeReader.readChargeInfo(cursor);
			cursor.close();
		}

		database.close();
	}

	/**
	 * 重新讀取資料庫
	 */
	private void reloadProducts() {
		// Rebuilds holdingProducts, closedProducts and their cell and colour arrays from one query
		// of TB_STOCK_PROFIT, then refreshes the header totals. Both lists are cleared first, so a
		// failed open or an empty table leaves them empty. The cell arrays then keep their old
		// contents, but the adapters size themselves from the emptied lists.
		Cursor cursor = null;

		if (!databaseReady) {
			NetLog.logWithTag("STOCKAPI", "[InvestCalculating] Database initialize failed.");
		} else {
			cursor = database.query("TB_STOCK_PROFIT", null, null, null,
					"calculate_type", "product_id");
		}

		if (closedProducts.size() > 0)
			closedProducts.clear();

		if (holdingProducts.size() > 0)
			holdingProducts.clear();

		if (cursor != null && cursor.getCount() > 0) {
			// The property lookups below need layoutProperties, so it is loaded here when still
			// null.
			if (layoutProperties == null) {
				layoutProperties = AppConfigHelper.getMessages(activity);
			}

			// Both lists come from the same cursor: the holding rows from getLossList and the
			// closed rows from getProfitList. Each list with more than one row is sorted by the
			// natural order of InvestProductDataObject.
			holdingProducts = StockProfitTable.getLossList(cursor);
			if (holdingProducts.size() > 1) {
				Collections.sort(holdingProducts);
			}

			holdingRows = new ProductRowStyle[holdingProducts.size()];

			// One row per product and one entry per column after NAME, so holdingColumns[j] fills
			// holdingCells[i][j − 1]. A column key that no branch knows leaves its cell null.
			holdingCells = new String[holdingProducts.size()][holdingColumns.length - 1];
			for (int i = 0; i < holdingProducts.size(); i++) {
				holdingRows[i] = new ProductRowStyle();
				for (int j = 1; j < holdingColumns.length; j++) {
					if (holdingColumns[j].equals("TYPE")) {
						// Types other than "1" and "2" leave both the label and the type colour
						// unset.
						if (holdingProducts.get(i).getProductType().equals(String.valueOf(1))) {
							holdingRows[i].typeColor = Color.RED;
							holdingCells[i][j - 1] = layoutProperties.getProperty("INVESTCALCULATING_MULTIPLE");
						} else if (holdingProducts.get(i).getProductType().equals(String.valueOf(2))) {
							holdingRows[i].typeColor = Color.GREEN;
							holdingCells[i][j - 1] = layoutProperties.getProperty("INVESTCALCULATING_EMPTY");
						}

					} else if (holdingColumns[j].equals("COUNT")) {

						holdingRows[i].countColor = Color.WHITE;
						holdingCells[i][j - 1] = holdingProducts.get(i).getStockAmount();
					} else if (holdingColumns[j].equals("DEAL_PRICE")) {

						holdingRows[i].dealPriceColor = Color.WHITE;
						holdingCells[i][j - 1] = holdingProducts.get(i).getCurrentPrice();
					} else if (holdingColumns[j].equals("DEAL_AVG")) {

						holdingRows[i].dealAvgColor = Color.WHITE;
						// DEAL_AVG shows the entry price rounded to two places, while COST shows
						// the per-share cost including fees.
						holdingCells[i][j - 1] = String.valueOf(NumberUtil.round(holdingProducts.get(i).getPrice(),
								2));
					} else if (holdingColumns[j].equals("COST")) {

						holdingRows[i].costColor = Color.WHITE;
						holdingCells[i][j - 1] = NumberUtil.formatDecimal(holdingProducts.get(i).getCostPrice(), 2);
					} else if (holdingColumns[j].equals("PROFIT")) {
						// Profit is rounded to a whole number. A positive value shows as "+1699"
						// in red; zero or a negative value shows without a plus sign in green.
						long profit = NumberUtil.roundToLong(Double.valueOf(holdingProducts.get(i).getProfit()));
						if (profit > 0) {
							holdingRows[i].profitColor = Color.RED;
							holdingCells[i][j - 1] = "+" + profit;
						} else {
							holdingRows[i].profitColor = Color.GREEN;
							holdingCells[i][j - 1] = "" + profit;
						}

					} else if (holdingColumns[j].equals("PROFIT_RATE")) {
						// The rate is rounded to two places, so 3.39 shows as "+3.39%". Zero shows
						// as "0.0%" in green.
						double rate = NumberUtil.round(Double.valueOf(holdingProducts.get(i).getProfitRate()), 2);
						if (rate > 0) {
							holdingRows[i].profitRateColor = Color.RED;
							holdingCells[i][j - 1] = "+" + rate + "%";
						} else {
							holdingRows[i].profitRateColor = Color.GREEN;
							holdingCells[i][j - 1] = rate + "%";
						}
					}
				}
			}

			closedProducts = StockProfitTable.getProfitList(cursor);

			if (closedProducts.size() > 1) {
				Collections.sort(closedProducts);
			}

			closedRows = new ProductRowStyle[closedProducts.size()];
			// Closed columns start with CLOSE_DATE and NAME, so closedColumns[j] fills
			// closedCells[i][j − 2].
			closedCells = new String[closedProducts.size()][closedColumns.length - 2];
			for (int i = 0; i < closedProducts.size(); i++) {
				closedRows[i] = new ProductRowStyle();
				for (int j = 2; j < closedColumns.length; j++) {
					if (closedColumns[j].equals("ORI_TYPE")) {
						if (closedProducts.get(i).getProductType().equals("1")) {
							closedRows[i].typeColor = Color.RED;
							closedCells[i][j - 2] = layoutProperties.getProperty("INVESTCALCULATING_MULTIPLE");
						} else if (closedProducts.get(i).getProductType().equals("2")) {
							closedRows[i].typeColor = Color.GREEN;
							closedCells[i][j - 2] = layoutProperties.getProperty("INVESTCALCULATING_EMPTY");
						}
					} else if (closedColumns[j].equals("COUNT")) {
						closedRows[i].countColor = Color.WHITE;
						closedCells[i][j - 2] = closedProducts.get(i).getStockAmount();
					} else if (closedColumns[j].equals("BUY_PRICE")) {
						// Buy and sell prices are coloured by position type, red for "1" and green
						// for "2", not by gain or loss.
						if (closedProducts.get(i).getProductType().equals("1")) {
							closedRows[i].buyPriceColor = Color.RED;
						} else if (closedProducts.get(i).getProductType().equals("2")) {
							closedRows[i].buyPriceColor = Color.GREEN;
						}
						closedCells[i][j - 2] = NumberUtil.formatDecimal(closedProducts.get(i).getCostPrice(), 2);
					} else if (closedColumns[j].equals("SELL_PRICE")) {
						if (closedProducts.get(i).getProductType().equals("1")) {
							closedRows[i].sellPriceColor = Color.RED;
						} else if (closedProducts.get(i).getProductType().equals("2")) {
							closedRows[i].sellPriceColor = Color.GREEN;
						}
						// SELL_PRICE shows the stored close price with two decimals, while
						// BUY_PRICE above shows the per-share cost.
						closedCells[i][j - 2] = NumberUtil.formatDecimal(closedProducts.get(i).getClosePrice(), 2);
					} else if (closedColumns[j].equals("PROFIT")) {
						long profit = Math.round(Double.valueOf(closedProducts.get(i).getProfit()));
						if (profit > 0) {
							closedRows[i].profitColor = Color.RED;
							closedCells[i][j - 2] = "+" + profit;
						} else {
							closedRows[i].profitColor = Color.GREEN;
							closedCells[i][j - 2] = "" + profit;
						}

					} else if (closedColumns[j].equals("PROFIT_RATE")) {
						double rate = NumberUtil.round(Double.valueOf(closedProducts.get(i).getProfitRate()), 2);
						if (rate > 0) {
							closedRows[i].profitRateColor = Color.RED;
							closedCells[i][j - 2] = "+" + rate + "%";
						} else {
							closedRows[i].profitRateColor = Color.GREEN;
							closedCells[i][j - 2] = rate + "%";
						}
					}
				}
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		// Runs even when the query was skipped, so the headers show zero totals for an empty or
		// unopened table.
		refreshTotals(selectedTab);
	}

	/**
	 * 送出要求報價
	 */
	private void requestQuotes() {
		// Shows the loading indicator and asks the quote server for all holding products in one
		// request. On success each returned item is matched to holding rows by product id and
		// repriced and saved through recalculateProduct, and MSG_LOAD_DONE then reloads and
		// redraws. An empty batch only hides the indicator, a parse failure posts MSG_ERROR, and a
		// server error posts MSG_ERROR with ERROR_SERVER.
		functionHost.showLoading();

		// Ids are joined with a trailing comma, e.g. "1101,1102,". With no holding rows the query
		// is built from an empty id list.
		StringBuffer itemNo = new StringBuffer();
		InvestProductDataObject pro;

		Iterator<InvestProductDataObject> iter = holdingProducts.iterator();

		while (iter.hasNext()) {
			pro = iter.next();
			itemNo.append(pro.getProductId());
			itemNo.append(",");
		}

		String q = QueryBuilder.getInstance().buildCommonStockQuery(itemNo.toString(), "01234abc");

		// handleResultCode receives whatever sendStockQuery returns; the reply itself is handled
		// by the listener below.
		handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", q, new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
				// Both the transport error code and the server result code must be 0 for the reply
				// to be parsed.
				if (response.errorCode == 0 && response.resultCode == 0) {
					try {
						StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
								AppConfigHelper.copyAll(response.rawData));
						queriedItems = batch.items;

						if (queriedItems == null || queriedItems.size() <= 0) {
							functionHost.dismissProgress();
						} else {
							// Every holding row is compared with every returned item, so a product
							// id repeated in the batch reprices its row once per match.
							for (int i = 0; i < holdingProducts.size(); i++) {
								for (int j = 0; j < queriedItems.size(); j++) {
									if (holdingProducts.get(i).getProductId().equals(queriedItems.get(j).code)) {
										recalculateProduct(queriedItems.get(j),
												chargeInfo, holdingProducts.get(i), i);
									}
								}
							}

							messageHandler.sendEmptyMessage(MSG_LOAD_DONE);
						}

					} catch (Exception e) {
						e.printStackTrace();

						Message msg = Message.obtain();
						msg.what = MSG_ERROR;
						msg.obj = layoutProperties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG1", "");
						messageHandler.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = MSG_ERROR;
					msg.arg1 = ERROR_SERVER;
					msg.obj = layoutProperties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG2", "");
					messageHandler.sendMessage(msg);
				}
			}

			@Override
			public void onDisconnect() {
				// On a disconnect the indicator is dismissed and the lists keep their previous
				// figures.
				ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissProgress();
			}
		}));
	}

	/**
	 * 更新sub view中的total
	 */
	private void refreshTotals(int currentItem) {
		// Recomputes both totals, then writes labels and values into the four header views of the
		// page chosen by currentItem: 0 selects the holding page and any other value selects the
		// closed page. An index other than 0 or 1 shows zeros. The chosen page must already be
		// inflated, which is why onCreateView calls this only after building each page.
		updateHoldingTotals(holdingProducts);
		updateClosedTotals(closedProducts);

		DratetoTextView mProfit = null, mRate = null, mProfits = null, mRates = null;

		if (currentItem == 0) {
			mProfit = (DratetoTextView) holdingPage
					.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitloss);
			mRate = (DratetoTextView) holdingPage
					.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitlossrate);
			mProfits = (DratetoTextView) holdingPage
					.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss);
			mRates = (DratetoTextView) holdingPage
					.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitlossrate);
		} else {
			mProfit = (DratetoTextView) closedPage
					.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitloss);
			mRate = (DratetoTextView) closedPage
					.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitlossrate);
			mProfits = (DratetoTextView) closedPage
					.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss);
			mRates = (DratetoTextView) closedPage
					.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitlossrate);
		}

		mProfit.setTextSize(DisplayUtil.dpToPx(activity, 18));
		mProfit.setTextWithGravity(InvestCalculatingFragment.this.layoutProperties
				.getProperty("INVESTCALCULATING_PROFITLOSS", ""), Gravity.LEFT);
		mRate.setTextSize(DisplayUtil.dpToPx(activity, 18));
		mRate.setTextWithGravity(InvestCalculatingFragment.this.layoutProperties
				.getProperty("INVESTCALCULATING_PROFITLOSS_RATE", ""), Gravity.LEFT);

		double firstValue = 0, secondValue = 0;

		if (currentItem == 0) {
			firstValue = holdingTotalProfit;
			secondValue = holdingTotalRate;
		} else if (currentItem == 1) {
			firstValue = closedTotalProfit;
			secondValue = closedTotalRate;
		}

		// Shows the formatted total and the rate with a percent sign, e.g. −0.64 becomes "-0.64%"
		// in green.
		mProfits.setTextColor(profitColor(NumberUtil.round(firstValue, 0)));
		mProfits.setTextSize(DisplayUtil.dpToPx(activity, 18));
		mProfits.setText(NumberUtil.formatNumber(firstValue, null));

		mRates.setTextColor(profitColor(secondValue));
		mRates.setTextSize(DisplayUtil.dpToPx(activity, 18));
		mRates.setText(Double.toString(secondValue) + "%");

		mProfit.invalidate();
		mRate.invalidate();
		mProfits.invalidate();
		mRates.invalidate();

	}

	/**
	 * Red above zero, green below zero, and white at exactly zero.
	 */
	private int profitColor(double value) {
		int color = Color.WHITE;
		if (value > 0) {
			color = Color.RED;
		} else if (value < 0) {
			color = Color.GREEN;
		}

		return color;
	}

	/**
	 * 儲存交易商品資料
	 */
	private long saveProduct(InvestProductDataObject mProducts, boolean insert, int position) {
		// Writes every field of mProducts as text and either inserts a new row or updates the row
		// with a matching _id. It returns the new row id or the affected-row count, and stays −1
		// when an SQLException is caught and logged through CrashLogWriter. A successful update
		// puts mProducts at holdingProducts[position] when position is inside that list.
		ContentValues values = new ContentValues();
		values.put("calculate_type", mProducts.getCalculateType());
		values.put("product_name", mProducts.getProductName());
		values.put("product_id", mProducts.getProductId());
		values.put("product_type", mProducts.getProductType());
		values.put("stock_amount", mProducts.getStockAmount());
		values.put("current_price", mProducts.getCurrentPrice());
		values.put("cost_price", mProducts.getCostPrice());
		values.put("profit", mProducts.getProfit());
		values.put("profit_rate", mProducts.getProfitRate());
		values.put("close_date", mProducts.getCloseDate());
		values.put("close_price", mProducts.getClosePrice());
		values.put("total_cost_price", mProducts.getTotalCostPrice());
		values.put("stocks_net_value", mProducts.getStocksNetValue());
		values.put("price", String.valueOf(mProducts.getPrice()));
		values.put("closed_total_cost", String.valueOf(mProducts.getClosedTotalCost()));
		values.put("closed_netProfit", String.valueOf(mProducts.getClosedNetProfit()));
		long cursor = -1;
		try {
			if (insert) {
				cursor = database.insert("TB_STOCK_PROFIT", null, values);
				if (cursor > 0) {
					// Closed rows are not added here; the close handlers add them to
					// closedProducts themselves.
					if ("0".equals(mProducts.getCalculateType())) {
						holdingProducts.add(mProducts);
					}
				}
			} else {
				String str = "_id=" + mProducts.getId();
				cursor = database.update("TB_STOCK_PROFIT", values, str, null);
				if (cursor > 0) {
					// A position past the end of holdingProducts leaves the list untouched.
					if (holdingProducts.size() - 1 >= position) {
						holdingProducts.set(position, mProducts);
					}
				}
			}
		} catch (SQLException e) {
			CrashLogWriter.writeException(e);
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Reprices holding rows from the last quote batch, rebinds the adapter of the visible tab and
	 * refreshes its header. Setting the adapter again, not just notifying it, discards recycled
	 * rows, so the column setup done at view creation runs again.
	 */
	private void refreshLists() {
		applyQuotes();
		if (selectedTab == 0) {
			holdingList.setAdapter(holdingAdapter);
			holdingAdapter.notifyDataSetChanged();
		} else if (selectedTab == 1) {
			closedList.setAdapter(closedAdapter);
			closedAdapter.notifyDataSetChanged();
		}
		refreshTotals(selectedTab);
	}

	/**
	 * Reads the stored rows first, so the lists show saved figures while the quote request is
	 * still running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		reloadProducts();
		requestQuotes();
	}

	/**
	 * A response with count 0 reloads from the table; any other count only hides the progress
	 * indicator.
	 */
	@Override
	protected void onDataReceived(Record response) {
		if (response.count == 0) {
			reloadProducts();
		} else {
			functionHost.dismissProgress();
		}
	}

	/**
	 * Reprices and saves each holding row that has a matching item in queriedItems. With no batch
	 * yet it only dismisses the progress indicator.
	 */
	public void applyQuotes() {
		if (queriedItems != null && queriedItems.size() > 0) {
			for (int i = 0; i < holdingProducts.size(); i++) {
				for (int j = 0; j < queriedItems.size(); j++) {
					if (holdingProducts.get(i).getProductId().equals(queriedItems.get(j).code)) {
						recalculateProduct(queriedItems.get(j), chargeInfo, holdingProducts.get(i), i);
					}
				}
			}
		} else {
			functionHost.dismissProgress();
		}
	}

	/**
	 * Dispatches on requestCode alone; resultCode is not checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		if (requestCode == RESULT_REQUEST_CODE) {
			bundle = data.getExtras();
			handleAddResult(bundle);
		} else if (requestCode == CLOSE_REQUEST_CODE) {
			bundle = data.getExtras();
			handleCloseResult(bundle);
		}
	}

	/**
	 * Event 69633 repeats the close flow of handleCloseResult for an event delivered by the host.
	 * It inserts the closed row, drops the holding row at selectedIndex, deletes that row from the
	 * table, then reloads and redraws. Event 4096 is accepted with no action.
	 */
	@Override
	public void onFunctionEvent(int eventType, Bundle eventBundle) {
		super.onFunctionEvent(eventType, eventBundle);

		switch (eventType) {
			case 4096:

				break;
			case 69633:
				InvestProductDataObject mObj = (InvestProductDataObject) eventBundle
						.getSerializable("UnrealizeProduct");
				InvestProductDataObject mResult = (InvestProductDataObject) eventBundle
						.getSerializable("CloseProduct");

				long cursor = saveProduct(mResult, true, selectedIndex);
				if (cursor == -1) {
					DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_SAVE", "")).show();

					return;
				}
				closedProducts.add(mResult);
				// The id is taken before the removal, so the delete below still targets the
				// original holding row.
				int holdId = holdingProducts.get(selectedIndex).getId();

				long ret = -1;

				holdingProducts.remove(selectedIndex);

				if (eventType == 69632) {
					cursor = saveProduct(mObj, false, selectedIndex);

					if (cursor == -1) {
						DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_UPDATE", "")).show();
						return;
					}

					holdingProducts.add(selectedIndex, mObj);
				} else {
					ret = database.delete("TB_STOCK_PROFIT", "_id = "
							+ holdId, null);
					if (ret == -1) {
						DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_DEL", "")).show();

						return;
					}
				}

				reloadProducts();

				refreshLists();

				break;
		}
	}

	/**
	 * Sizes the shared row layouts to the screen, opens the database and builds the column arrays
	 * from the configured keys, e.g. six holding keys give a holdingColumns length of 7. The lists
	 * are created here only when there is no saved state, and onCreateView replaces them in any
	 * case. The saved tab is restored from preferences.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		float w = DisplayUtil.getScreenWidth(activity);
		float h = DisplayUtil.getScreenHeight(activity);

		FinanceRowLayout.setScreenSize(activity, w, h);
		FinanceDataLayout.setScreenSize(activity, w, h);

		if (savedInstanceState == null) {
			closedProducts = new ArrayList<InvestProductDataObject>();
			holdingProducts = new ArrayList<InvestProductDataObject>();
		}

		initDatabase();

		// The first create shows the start message and leaves reading the table to onResume; a
		// later create reads the rows at once.
		if (!startMessageShown) {
			DialogHelper.createAlertDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_START_MSG", ""),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							functionHost.dismissProgress();
						}
					}).show();

			startMessageShown = true;
		}else {
			reloadProducts();
		}

		holdingColumnKeys = AppConfigHelper.getUnrealizeColumns(activity);
		holdingColumns = new String[holdingColumnKeys.length + 1];
		for (int i = 0; i < holdingColumnKeys.length + 1; i++) {
			if (i == 0)
				holdingColumns[i] = "NAME";
			else
				holdingColumns[i] = holdingColumnKeys[i - 1];
		}

		closedColumnKeys = AppConfigHelper.getRealizeColumns(activity);
		closedColumns = new String[closedColumnKeys.length + 2];
		for (int i = 0; i < closedColumnKeys.length + 2; i++) {
			if (i == 0)
				closedColumns[i] = "CLOSE_DATE";
			else if (i == 1)
				closedColumns[i] = "NAME";
			else
				closedColumns[i] = closedColumnKeys[i - 2];
		}

		// Gives each column a quarter of the screen, e.g. 270 pixels on a 1080-pixel screen, so
		// four columns fill the width.
		columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4f);
		// Holding shows NAME plus three data columns, and closed shows CLOSE_DATE and NAME plus
		// two. Each tab therefore scrolls by the columns past the first four, e.g. six closed keys
		// give 8 − 4 = 4.
		holdingMaxScroll = holdingColumns.length - 4;
		closedMaxScroll = closedColumns.length - 4;

		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();
		selectedTab = prefs.getInt("InvestCalculatingV2TAB", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		shouldRegister = true;
		closedProducts = new ArrayList<InvestProductDataObject>();
		holdingProducts = new ArrayList<InvestProductDataObject>();
		viewCreated4 = true;

		initDatabase();

		View v_title = inflater.inflate(
				LayoutIds.actionbar_style_simple, container, false);

		DratetoActionBarButton back = (DratetoActionBarButton) v_title.findViewById(R.id.actionbar_left);
		back.setText(layoutProperties.getProperty("BACK", ""));

		DratetoActionBarButton mRightBtn = (DratetoActionBarButton) v_title.findViewById(R.id.actionbar_right);
		mRightBtn.setVisibility(View.VISIBLE);

		DratetoTextView mText = (DratetoTextView) v_title.findViewById(R.id.actionbar_title);
		mText.setTextSize(DisplayUtil.dpToPx(activity, 20));
		mText.setGravity(Gravity.CENTER);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}

		});

		mText.setText(layoutProperties.getProperty("INVESTCALCULATING_MATH", ""));
		mRightBtn.setText(layoutProperties.getProperty("INVESTCALCULATING_TITLE_ADD", ""));
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding is refused when the holding list has 20 rows.
				if (holdingProducts.size() == 20) {
					/** 新增把握已達上限 */
					Dialog d = DialogHelper.createMessageDialog(activity,
							layoutProperties.getProperty("INVESTCALCULATING_TITLE_ADD_ALERT", ""));
					d.show();
					return;
				}

				Bundle bun = new Bundle();
				bun.putString("FunctionType", "EventManager");
				bun.putString("FunctionEvent", "InvestAddProduct");
				// The add screen reports back through onActivityResult with RESULT_REQUEST_CODE,
				// which calls handleAddResult.
				functionHost.attachFragment(bun, RESULT_REQUEST_CODE, InvestCalculatingFragment.this);
			}

		});
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(v_title);

		rootView = inflater.inflate(LayoutIds.fragment_invest_calculatiing_v2, null);
		viewPager = (InvestCalculatingViewPager) rootView.findViewById(R.id.viewpager);
		tabTitles = new ArrayList<String>();
		String[] messages;
		try {
			// Tab titles come from one comma-separated property, and each title yields one page.
			// When the direct get fails, the lookup is retried through getProperty.
			messages = ((String) stringProperties.get("INVEST_CALCULATING_TABS")).split(",");
		} catch (Exception e) {
			messages = stringProperties.getProperty("INVEST_CALCULATING_TABS").split(",");
		}
		for (int i = 0; i < messages.length; i++) {
			tabTitles.add(messages[i]);
		}

		//view
		final ArrayList<View> pages = new ArrayList<View>();

		for (int i = 0; i < tabTitles.size(); i++) {
			// Index 0 builds the holding page and every other index builds the closed page.
			if (i == 0) {
				holdingPage = inflater.inflate(LayoutIds.tab_invest_calculating_v2_tab_contnet1, null);
				FinanceRowLayout title = (FinanceRowLayout) holdingPage.findViewById(R.id.main_title);
				title.setIsTitle(true);
				title.updateHeight();

				// New scroller for this page build. Rows created later pick it up through
				// setScroller in HoldingAdapter.
				holdingScroller = ScrollerCompat.create(activity);
				holdingTitleData = (FinanceDataLayout) holdingPage.findViewById(R.id.title_column_data);
				holdingTitleData.setScroller(holdingScroller);
				// An offset kept from a previous view is used first; otherwise the new scroller's
				// current x is used.
				if (holdingScrollX != 0) {
					holdingTitleData.scrollTo(holdingScrollX, 0);
				} else {
					holdingTitleData.scrollTo(holdingScroller.getCurrX(), 0);
				}
				// The title strip shows three data columns at a time; the rest are reached by
				// scrolling.
				holdingTitleData.getLayoutParams().width = 3 * columnWidth;
				holdingTitleData.setIsTitle(true);
				holdingTitleData.updateHeight();

				holdingList = (FinanceListExpanableListView) holdingPage.findViewById(R.id.expanablelistview);
				holdingList.setGroupIndicator(null);
				holdingList.setCacheColorHint(0);
				holdingList.setOnGroupExpandListener(null);
				holdingAdapter = new HoldingAdapter();
				holdingList.setAdapter(holdingAdapter);

				holdingList.setScrollListener(activity, new FinanceListExpanableListView.ScrollListener() {
					@Override
					public void onDown() {
					}

					@Override
					public void onStopScroll(float pointerX, float pointerY) {
						// Stopping the scroller ends any fling, then the title strip and each
						// visible row redraw at the scroller's position.
						holdingScroller.abortAnimation();
						holdingTitleData.invalidate();
						// Only list children that contain a right_data view are touched, and each
						// child is expected to be a RelativeLayout.
						for (int i = 0; i < holdingList.getChildCount(); i++) {
							if (((RelativeLayout) holdingList.getChildAt(i))
									.findViewById(R.id.right_data) != null) {
								((RelativeLayout) holdingList.getChildAt(i))
										.findViewById(R.id.right_data).invalidate();
							}
						}
					}

					@Override
					public void onScrollBy(int dx) {
						// The offset is checked against the title strip's position before dx is
						// applied. A leftward move at or below 0 snaps everything to 0, a
						// rightward move past the maximum snaps to it, and any other move shifts
						// every view by dx. Because the check comes first, with a maximum of 810
						// an offset of 800 plus dx 30 reaches 830 and snaps back on the next
						// rightward move.
						if (holdingTitleData.getScrollX() <= 0 && dx < 0) {
							for (int i = 0; i < holdingList.getChildCount(); i++) {
								if (((RelativeLayout) holdingList.getChildAt(i))
										.findViewById(R.id.right_data) != null) {
									((RelativeLayout) holdingList.getChildAt(i))
											.findViewById(R.id.right_data).scrollTo(0, 0);
								}
							}
							holdingTitleData.scrollTo(0, 0);
							holdingScrollX = 0;
						} else if (holdingTitleData.getScrollX() > holdingMaxScroll * columnWidth && dx > 0) {
							for (int i = 0; i < holdingList.getChildCount(); i++) {
								if (((RelativeLayout) holdingList.getChildAt(i))
										.findViewById(R.id.right_data) != null) {
									((RelativeLayout) holdingList.getChildAt(i))
											.findViewById(R.id.right_data).scrollTo(
											holdingMaxScroll * columnWidth, 0);
								}
							}
							holdingTitleData.scrollTo(holdingMaxScroll * columnWidth, 0);
							holdingScrollX = holdingMaxScroll * columnWidth;
						} else {
							for (int i = 0; i < holdingList.getChildCount(); i++) {
								if (((RelativeLayout) holdingList.getChildAt(i))
										.findViewById(R.id.right_data) != null) {
									((RelativeLayout) holdingList.getChildAt(i))
											.findViewById(R.id.right_data).scrollBy(dx, 0);
								}
							}
							holdingTitleData.scrollBy(dx, 0);
							holdingScrollX += dx;
						}
					}

					public void onMove(float velocityX, float velocityY) {
					}

					@Override
					public void onFling(int startX, int startY, int velocityX, int velocityY,
										int minX, int maxX, int minY, int maxY,
										int overX, int overY) {
						// The fling starts from the title strip's current x, with its upper bound
						// at holdingMaxScroll × columnWidth. The rows share this scroller, so they
						// follow the same animation.
						holdingScroller.fling(holdingTitleData.getScrollX(), startY, velocityX, velocityY, minX, holdingMaxScroll * columnWidth, minY, maxY, overX, overY);
						holdingTitleData.invalidate();
						for (int i = 0; i < holdingList.getChildCount(); i++) {
							if (((RelativeLayout) holdingList.getChildAt(i)).findViewById(R.id.right_data) != null) {
								((RelativeLayout) holdingList.getChildAt(i)).findViewById(R.id.right_data).invalidate();
							}
						}
						// Records the end position right away, so rows bound during the fling are
						// placed at its destination.
						holdingScrollX = holdingScroller.getFinalX();
					}

					public void onItemClick(int feature, String message) {

					}

					public void onItemLongClick(int row, String column) {

					}

					public void onScrollTop() {

					}

					public void onScrollBottom() {

					}
				});
				LinearLayout.LayoutParams nameParams;
				TextView nameColumn = (TextView) holdingPage.findViewById(R.id.title_column_name);
				nameParams = (LinearLayout.LayoutParams) nameColumn.getLayoutParams();
				// The fixed NAME header takes one column width and the list title height from
				// resources.
				nameParams.width = columnWidth;
				nameParams.height = DisplayUtil.dpToPx(activity,
						getResources().getInteger(ResourceIntegers.list_title_height));
				nameColumn.setLayoutParams(nameParams);

				DisplayUtil.setTextFit(nameColumn, layoutProperties.getProperty(
								holdingColumns[0], ""), columnWidth,
						DisplayUtil.dpToPx(activity, getResources().getInteger(
								ResourceIntegers.list_font_size)), Color.WHITE);
				// One header cell per scrollable holding column, each columnWidth wide, is added
				// to the title strip in column order. Their click listeners do nothing.
				for (int j = 1; j < holdingColumns.length; j++) {
					TextView c = new TextView(activity);
					c.setTextColor(Color.WHITE);
					c.setGravity(Gravity.CENTER);
					c.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,
							getResources().getInteger(ResourceIntegers.list_font_size)));
					c.setText(layoutProperties
							.getProperty(holdingColumns[j], ""));
					c.setCompoundDrawables(null, null, null, null);
					c.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					holdingTitleData.addView(
							c,
							new LinearLayout.LayoutParams(
									columnWidth,
									DisplayUtil
											.dpToPx(activity,
													getResources().getInteger(
															ResourceIntegers.list_title_height))));
				}

				// The header totals for this page can be filled now that holdingPage exists.
				refreshTotals(i);
				pages.add(holdingPage);

			} else {

				closedPage = inflater.inflate(LayoutIds.tab_invest_calculating_v2_tab_contnet2, null);

				FinanceRowLayout title = (FinanceRowLayout) closedPage.findViewById(R.id.main_title);

				title.setIsTitle(true);

				title.updateHeight();

				closedScroller = ScrollerCompat.create(activity);

				closedTitleData = (FinanceDataLayout) closedPage.findViewById(R.id.title_column_data);
				closedTitleData.setIsTitle(true);
				closedTitleData.setScroller(closedScroller);
				closedTitleData.updateHeight();

				if (closedScrollX != 0) {
					closedTitleData.scrollTo(closedScrollX, 0);
				} else {
					closedTitleData.scrollTo(closedScroller.getCurrX(), 0);
				}
				// The closed title strip shows two data columns, since CLOSE_DATE and NAME take
				// the first two widths.
				closedTitleData.getLayoutParams().width = 2 * columnWidth;

				closedList = (FinanceListExpanableListView) closedPage.findViewById(R.id.expanablelistview);
				closedList.setGroupIndicator(null);
				closedList.setCacheColorHint(0);
				closedList.setOnGroupExpandListener(null);
				closedAdapter = new ClosedAdapter();
				closedList.setAdapter(closedAdapter);

				closedList.setScrollListener(activity, new FinanceListExpanableListView.ScrollListener() {
					@Override
					public void onDown() {
					}

					@Override
					public void onStopScroll(float pointerX, float pointerY) {
						closedScroller.abortAnimation();

						closedTitleData.invalidate();
						for (int i = 0; i < closedList.getChildCount(); i++) {
							if (((RelativeLayout) closedList.getChildAt(i)).findViewById(R.id.right_data) != null) {
								((RelativeLayout) closedList.getChildAt(i)).findViewById(R.id.right_data).invalidate();
							}
						}
					}

					@Override
					public void onScrollBy(int dx) {
						// Same clamping as on the holding page, against closedMaxScroll ×
						// columnWidth.
						if (closedTitleData.getScrollX() <= 0 && dx < 0) {
							for (int i = 0; i < closedList.getChildCount(); i++) {
								if (((RelativeLayout) closedList.getChildAt(i)).findViewById(R.id.right_data) != null) {
									((RelativeLayout) closedList.getChildAt(i)).findViewById(R.id.right_data).scrollTo(0, 0);
								}
							}
							closedTitleData.scrollTo(0, 0);
							closedScrollX = 0;
						} else if (closedTitleData.getScrollX() > closedMaxScroll * columnWidth && dx > 0) {
							for (int i = 0; i < closedList.getChildCount(); i++) {
								if (((RelativeLayout) closedList.getChildAt(i)).findViewById(R.id.right_data) != null) {
									((RelativeLayout) closedList.getChildAt(i)).findViewById(R.id.right_data).scrollTo(closedMaxScroll * columnWidth, 0);
								}
							}
							closedTitleData.scrollTo(closedMaxScroll * columnWidth, 0);
							closedScrollX = closedMaxScroll * columnWidth;
						} else {
							for (int i = 0; i < closedList.getChildCount(); i++) {
								if (((RelativeLayout) closedList.getChildAt(i)).findViewById(R.id.right_data) != null) {
									((RelativeLayout) closedList.getChildAt(i)).findViewById(R.id.right_data).scrollBy(dx, 0);
								}
							}
							closedTitleData.scrollBy(dx, 0);
							closedScrollX += dx;
						}
					}

					public void onMove(float velocityX, float velocityY) {

					}

					@Override
					public void onFling(int startX, int startY, int velocityX, int velocityY,
										int minX, int maxX, int minY, int maxY,
										int overX, int overY) {
						// Same fling as on the holding page, bounded by closedMaxScroll ×
						// columnWidth and shared with every closed row.
						closedScroller.fling(closedTitleData.getScrollX(), startY, velocityX, velocityY, minX, closedMaxScroll * columnWidth, minY, maxY, overX, overY);
						closedTitleData.invalidate();
						for (int i = 0; i < closedList.getChildCount(); i++) {
							if (((RelativeLayout) closedList.getChildAt(i)).findViewById(R.id.right_data) != null) {
								((RelativeLayout) closedList.getChildAt(i)).findViewById(R.id.right_data).invalidate();
							}
						}
						closedScrollX = closedScroller.getFinalX();
					}

					public void onItemClick(int feature, String message) {

					}

					public void onItemLongClick(int row, String column) {

					}

					public void onScrollTop() {

					}

					public void onScrollBottom() {

					}
				});

				LinearLayout.LayoutParams name1Params;
				TextView name1Column = (TextView) closedPage.findViewById(R.id.title_column_name1);
				name1Params = (LinearLayout.LayoutParams) name1Column.getLayoutParams();
				name1Params.width = columnWidth;
				name1Params.height = DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height));
				name1Column.setLayoutParams(name1Params);
				// CLOSE_DATE and NAME headers each take one fixed column width.
				DisplayUtil.setTextFit(name1Column, layoutProperties.getProperty(closedColumns[0], ""), columnWidth,
						DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)),
						Color.WHITE);

				LinearLayout.LayoutParams name2Params;
				TextView name2Column = (TextView) closedPage.findViewById(R.id.title_column_name2);
				name2Params = (LinearLayout.LayoutParams) name2Column.getLayoutParams();
				name2Params.width = columnWidth;
				name2Params.height = DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height));
				name2Column.setLayoutParams(name2Params);
				DisplayUtil.setTextFit(name2Column, layoutProperties.getProperty(closedColumns[1], ""), columnWidth,
						DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)),
						Color.WHITE);

				// Scrollable closed headers start at index 2, matching the cell offset used in
				// reloadProducts.
				for (int j = 2; j < closedColumns.length; j++) {
					TextView c = new TextView(activity);
					c.setTextColor(Color.WHITE);
					c.setGravity(Gravity.CENTER);
					c.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
					c.setText(layoutProperties.getProperty(closedColumns[j], ""));
					c.setCompoundDrawables(null, null, null, null);
					c.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					closedTitleData.addView(c, new LinearLayout.LayoutParams(columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height))));
				}

				refreshTotals(i);

				pages.add(closedPage);
			}
		}

		// Pages and titles are passed in the same order, so page i shows under title i.
		tabAdapter = new TabPagerAdapter(pages, tabTitles);

		viewPager.setAdapter(tabAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		// A tab click and a swipe both record the tab, save it to preferences and redraw, so
		// refreshLists binds the adapter of the page now showing.
		tabs.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {

			@Override
			public void onTabClick(int index) {
				StockAppUtils.hideKeyboard(activity, InvestCalculatingFragment.this.rootView);
				selectedTab = index;
				EncryptedPreferences prefs = new EncryptedPreferences(activity);
				prefs.initDefault();
				prefs.putInt("InvestCalculatingV2TAB", index);
				refreshLists();
			}

		});

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int index) {

			}

			@Override
			public void onPageSelected(int index) {
				StockAppUtils.hideKeyboard(activity, InvestCalculatingFragment.this.rootView);
				selectedTab = index;
				EncryptedPreferences prefs = new EncryptedPreferences(activity);
				prefs.initDefault();
				prefs.putInt("InvestCalculatingV2TAB", index);
				refreshLists();
			}

			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {

			}

		});

		EncryptedPreferences prefs = new EncryptedPreferences(activity);
		prefs.initDefault();
		// Opens on the last tab saved in preferences.
		viewPager.setCurrentItem(prefs.getInt("InvestCalculatingV2TAB", 0));

		LayoutInflater dialogInflater = inflater;
		View layout = dialogInflater.inflate(LayoutIds.dialog_custom_bottom, null);
		// One dialog is built per view creation; its buttons act on selectedIndex in the list of
		// selectedTab.
		actionDialog = new Dialog(activity);
		actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		actionDialog.setContentView(layout);
		actionDialog.setCancelable(true);

		dialogTitle = (TextView) actionDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_titleTextView);
		dismissButton = (Button) actionDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button);
		dismissButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				actionDialog.dismiss();
			}
		});

		closePositionButton = (Button) actionDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control1);
		closePositionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
				// A stored current price of 0 blocks closing the position.
				double token = Double.parseDouble(holdingProducts.get(selectedIndex).getCurrentPrice());

				if (token == 0) {
					DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG1", "")).show();

					return;
				}

				// Closing is refused once the closed list holds 50 rows.
				if (closedProducts.size() == 50) {
					DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG2", "")).show();
					return;
				}

				Bundle bun = new Bundle();
				bun.putString("FunctionType", "EventManager");
				bun.putString("FunctionEvent", "InvestClosePosition");

				Bundle config = new Bundle();
				// The selected holding row goes in the bundle under "EditProduct". The outcome
				// comes back through CLOSE_REQUEST_CODE to handleCloseResult.
				config.putSerializable("EditProduct", (Serializable) holdingProducts.get(selectedIndex));
				bun.putBundle("Config", config);

				functionHost.attachFragment(bun, CLOSE_REQUEST_CODE, InvestCalculatingFragment.this);
			}
		});

		editButton = (Button) actionDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control2);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Editing works only for holding rows; on the closed tab a message is shown
				// instead.
				if (selectedTab == 0) {
					actionDialog.dismiss();
					double token = Double.parseDouble(holdingProducts.get(selectedIndex).getCurrentPrice());

					if (token == 0) {
						/** 成交價為零不可修改 */
						DialogHelper.createMessageDialog(activity, layoutProperties.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG1", "")).show();
						return;
					}


					final InvestProductDataObject product = holdingProducts
							.get(selectedIndex);
					final InvestInputDialog inputDialog = new InvestInputDialog(activity);
					inputDialog.setProduct(activity, product);
					inputDialog.setOnEditConfirmListener(new InvestInputDialog.EditConfirmListener() {

						@Override
						public void onConfirm(String count, String price) {
							// Recomputes the row with the addProduct formulas from the typed
							// amount and entry price and the stored current price, then saves,
							// reloads and asks for fresh quotes. Non-numeric input throws
							// NumberFormatException here.
							int valueType = Integer.valueOf(product.getProductType());
							long valueCount = Long.valueOf(count);
							double valuePrice = Double.valueOf(price);
							double valueDeal = Double.valueOf(product.getCurrentPrice());

							double netCharge = Double.valueOf(chargeInfo.getCharge());
							double disCount = Double.valueOf(chargeInfo.getChargeDiscount());
							double stockTax = Double.valueOf(chargeInfo.getChargeTradeRate());
							double borrowingRate = Double.valueOf(chargeInfo.getChargeLoanRate());

							double net;
							double positionNetWorth;
							double profit;

							/*** 同InvestCalculating增加商品 start ***/
							if (valueType == 1) {
								double amount = valueCount;
								net = NumberUtil.multiply(amount, valuePrice) + charges(valueCount, valuePrice);
								double marketValue = amount * valueDeal;
								positionNetWorth = NumberUtil.setScale((1 - netCharge * disCount / 10 - stockTax) * marketValue, 0);
								// The sell commission is computed at the deal price, as in
								// addProduct.
								profit = marketValue * (1 - stockTax) - charges(valueCount, valueDeal) - net;
							} else if (valueType == 2) {
								double amount = valueCount;
								net = NumberUtil.multiply(amount, valuePrice) * (1 - stockTax - borrowingRate) - charges(valueCount, valuePrice);
								double marketValue = amount * valueDeal;
								positionNetWorth = NumberUtil.setScale(marketValue * (1 - netCharge * disCount / 10), 0);
								profit = net - marketValue - charges(valueCount, valueDeal);
							} else {
								net = 0;
								positionNetWorth = 0;
								profit = 0;
							}
							double profitRate = (profit / net) * 100;

							/*** 同InvestCalculating增加商品 end ***/

							double fee6 = net / valueCount;
							InvestProductDataObject itemProduct = product;
							itemProduct.setStockAmount(String.valueOf(valueCount));
							itemProduct.setCostPrice(String.valueOf(fee6));
							itemProduct.setProfit(String.valueOf(profit));
							itemProduct.setProfitRate(String.valueOf(profitRate));
							itemProduct.setTotalCostPrice(String.valueOf(net));
							itemProduct.setStocksNetValue(NumberUtil.formatNumber(positionNetWorth, null));

							/** 價格修改 */
							itemProduct.setStockAmount(count);
							itemProduct.setPrice(valuePrice);
							itemProduct.setCurrentPrice(String.valueOf(valueDeal));

							// Saved before the reload so the reload reads the edited values.
							// requestQuotes then reprices the row with a live quote.
							saveProduct(itemProduct, false, selectedIndex);
							reloadProducts();
							requestQuotes();

							refreshLists();

							inputDialog.dismiss();
						}
					});

					inputDialog.show();
				} else {
					actionDialog.dismiss();
					Dialog d = DialogHelper.createMessageDialog(activity,
							layoutProperties.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG2", ""));
					d.show();
					return;
				}
			}

		});

		deleteButton = (Button) actionDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control3);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				actionDialog.dismiss();

				Dialog d = DialogHelper.createConfirmDialog(activity, layoutProperties
										.getProperty("INVESTCALCULATING_BUTTON3_ALERT_TITLE", ""),
						layoutProperties.getProperty("DIALOG_OK", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								long cursorId = -1;

								int id = -1;
								// The id comes from the list of the visible tab, and the same
								// index is removed from that list when the delete does not report
								// −1.
								if (selectedTab == 0) {
									id = holdingProducts.get(selectedIndex).getId();
								} else if (selectedTab == 1) {
									id = closedProducts.get(selectedIndex).getId();
								}

								String str = "_id = " + id;

								cursorId = database.delete("TB_STOCK_PROFIT", str, null);

								String message;

								if (cursorId != -1) {
									message = layoutProperties
											.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_OK", "");
									if (selectedTab == 0) {
										holdingProducts.remove(selectedIndex);
									} else if (selectedTab == 1) {
										closedProducts.remove(selectedIndex);
									}
								} else {
									message = layoutProperties
											.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_FAILE", "");
								}

								DialogHelper.createAlertDialog(
										activity,
										message,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// The lists are reloaded from the table only when
												// the result message is confirmed.
												reloadProducts();
												refreshLists();
											}

										}).show();
							}
						},
						layoutProperties.getProperty("DIALOG_CANCEL", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						});

				d.show();
			}

		});

		deleteAllButton = (Button) actionDialog
				.findViewById(R.id.androidcht_ui_custom_bottom_dialog_button_view_control4);
		deleteAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				actionDialog.dismiss();

				Dialog d = DialogHelper.createConfirmDialog(activity, layoutProperties
										.getProperty("INVESTCALCULATING_BUTTON4_ALERT_TITLE", ""),
						layoutProperties.getProperty("DIALOG_OK", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								long cursorId = -1;

								// Deletes each closed row in turn. A failure is only printed and
								// the loop continues, and closedProducts is cleared whatever the
								// outcome.
								for (int i = 0; i < closedProducts.size(); i++) {
									long id = closedProducts.get(i).getId();
									String str = "_id = " + id;
									cursorId = database.delete("TB_STOCK_PROFIT", str, null);

									if (cursorId == -1) {
										try {
											throw new Exception("Delete data id[" + id + "] failed");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								closedProducts.clear();

								// The lists are redrawn without a table reload.
								refreshLists();
							}
						},
						layoutProperties.getProperty("DIALOG_CANCEL", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				d.show();
			}
		});

		closePositionButton.setText(layoutProperties.getProperty("INVESTCALCULATING_BUTTON1", ""));
		editButton.setText(layoutProperties.getProperty("INVESTCALCULATING_BUTTON2", ""));
		deleteButton.setText(layoutProperties.getProperty("INVESTCALCULATING_BUTTON3", ""));
		deleteAllButton.setText(layoutProperties.getProperty("INVESTCALCULATING_BUTTON4", ""));
		closePositionButton
				.setBackgroundResource(R.drawable.cht_btn_blue);
		editButton.setBackgroundResource(R.drawable.cht_btn_blue);
		deleteButton.setBackgroundResource(R.drawable.cht_btn_blue);
		deleteAllButton.setBackgroundResource(R.drawable.cht_btn_blue);

		return rootView;
	}

	/**
	 * Serves the prebuilt pages. instantiateItem adds the stored view at child index 0 of the
	 * container and returns it as the page key, which isViewFromObject compares by identity.
	 * getCount reports the number of titles, or 0 when no pages list was given.
	 */
	private class TabPagerAdapter extends PagerAdapter {
		private ArrayList<String> titles;
		private ArrayList<View> pages;

		public TabPagerAdapter(ArrayList<View> pages, ArrayList<String> titles) {
			this.pages = pages;
			this.titles = titles;
		}

		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		public int getCount() {
			if (pages == null) {
				return 0;
			}

			return titles.size();
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position), 0);
			return (pages.get(position));
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Removes the stored page view for position from the container; destroyItem delegates to
		 * it.
		 */
		public void b(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			b(container, position, object);
		}
	}

	/**
	 * Hides the progress indicator on pause, because messageHandler drops replies that arrive
	 * while paused and they would not hide it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		functionHost.dismissProgress();
	}

	/**
	 * Views of one recycled row, kept in the row's tag so reuse skips the lookups.
	 */
	private class HoldingViewHolder {
		DratetoTextView nameView;
		InvestCalculatingTextView rightDataView;
		FinanceDataLayout rightData;
		TextView errorView;
	}

	private class ClosedViewHolder {
		DratetoTextView dateView, nameView;
		InvestCalculatingTextView rightDataView;
		FinanceDataLayout rightData;
		TextView errorView;
	}


	/**
	 * Shows one group row per holding product, with a fixed name column and a scrollable
	 * InvestCalculatingTextView that draws the row's cells from holdingCells and holdingRows. A
	 * click on a row opens the action dialog.
	 */
	private class HoldingAdapter extends BaseExpandableListAdapter {
		private int listFontSize;

		public HoldingAdapter() {
			listFontSize = getResources().getInteger(ResourceIntegers.list_font_size);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Falls back to an empty object only when the list is null.
			return holdingProducts != null ? holdingProducts.get(groupPosition)
					: new InvestProductDataObject();
		}

		@Override
		public int getGroupCount() {
			return holdingProducts != null ? holdingProducts.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			InvestProductDataObject mPro = (InvestProductDataObject) getGroup(groupPosition);
			HoldingViewHolder holder;

			// Column keys, widths, count and flag 0 are set only when a row view is created. On
			// reuse only the cells, colours, name and scroll offset change.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_invest_calculating_v2, parent, false);
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);

				FinanceRowLayout v = (FinanceRowLayout) convertView.findViewById(R.id.invest_calculating_item_row_layout);
				v.setIsTitle(false);
				v.updateHeight();

				holder = new HoldingViewHolder();

				holder.nameView = (DratetoTextView) convertView.findViewById(R.id.text_name);
				holder.nameView.getLayoutParams().width = columnWidth;
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.setTextSize(DisplayUtil.dpToPx(activity, listFontSize));

				holder.rightData = (FinanceDataLayout) convertView.findViewById(R.id.right_data);
				holder.rightData.setIsTitle(false);
				holder.rightData.updateHeight();
				holder.rightData.setScroller(holdingScroller);
				// The data area is every scrollable column side by side, e.g. 6 columns × 270 =
				// 1620 pixels, of which three are visible.
				holder.rightData.getLayoutParams().width = columnWidth * (holdingColumns.length - 1);

				holder.rightDataView = (InvestCalculatingTextView) convertView.findViewById(R.id.right_data_textview);
				holder.rightDataView.setColumnWidth(columnWidth);
				holder.rightDataView.setColumnHeight(DisplayUtil.dpToPx(activity, getResources()
						.getInteger(ResourceIntegers.list_data_height)));
				holder.rightDataView.setGravity(Gravity.RIGHT);
				holder.rightDataView.setColumnKey(holdingColumnKeys);
				holder.rightDataView.setContentValues(holdingCells[groupPosition]);
				holder.rightDataView.setProductRow(holdingRows[groupPosition]);
				holder.rightDataView.setProductCount(holdingColumns.length - 1);

				holder.rightDataView.setFlag(0);

				holder.errorView = (TextView) convertView.findViewById(R.id.text_error);
				DisplayUtil.setTextFit(holder.errorView,
						layoutProperties.getProperty("ERROR_ITEM"), columnWidth * 3,
						DisplayUtil.dpToPx(activity, listFontSize), Color.RED);

				convertView.setTag(holder);
			} else {
				holder = (HoldingViewHolder) convertView.getTag();
			}

			// The listener is replaced on every bind, so a recycled view opens the dialog for its
			// current position. selectedIndex is set as the dialog opens.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePositionButton.setVisibility(View.VISIBLE);
					editButton.setVisibility(View.VISIBLE);
					deleteAllButton.setVisibility(View.GONE);

					dialogTitle
							.setText(layoutProperties
									.getProperty(
											"INVESTCALCULATING_MENU_DIALOG_TITLE",
											"")
									+ holdingProducts.get(groupPosition).getProductName());

					DialogHelper.showWithBackground(actionDialog, new ColorDrawable(0xAA000000));
					selectedIndex = groupPosition;
				}

			});
			holder.nameView.setTag(groupPosition);
			holder.rightData.setTag(groupPosition);
			holder.rightDataView.setTag(groupPosition);
			holder.errorView.setTag(groupPosition);

			holder.nameView.setText("");
			holder.nameView.invalidate();
			holder.errorView.setText("");
			holder.errorView.setVisibility(View.GONE);

			// When name2 is set, the name shows its first two entries on two lines, so name2 needs
			// at least two entries.
			if (mPro.getName2() == null) {
				holder.nameView.setText(mPro.getProductName());
				holder.nameView.setStkItemKey(null);

			} else {
				String[] nameSeparator = mPro.getName2();
				holder.nameView.setStkItemKey("NAME2");
				holder.nameView.setText(nameSeparator[0] + "\n" + nameSeparator[1]);
			}
			holder.nameView.invalidate();

			holder.rightDataView.setContentValues(holdingCells[groupPosition]);
			holder.rightDataView.setProductRow(holdingRows[groupPosition]);
			holder.rightDataView.invalidate();

			// New and reused rows start at the tab's stored offset, or at the scroller's current x
			// when that offset is 0.
			if (holdingScrollX != 0) {
				((FinanceDataLayout) convertView.findViewById(R.id.right_data)).scrollTo(holdingScrollX, 0);
			} else {
				((FinanceDataLayout) convertView.findViewById(R.id.right_data)).scrollTo(holdingScroller.getCurrX(), 0);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Same structure as HoldingAdapter for closed rows, with a date column before the name, cells
	 * from closedCells and closedRows, and flag 1 on the data view. A click opens the action
	 * dialog with the delete-all button showing.
	 */
	private class ClosedAdapter extends BaseExpandableListAdapter {
		private int listFontSize;

		public ClosedAdapter() {
			listFontSize = getResources()
					.getInteger(ResourceIntegers.list_font_size);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return closedProducts != null ? closedProducts.get(groupPosition)
					: new InvestProductDataObject();
		}

		@Override
		public int getGroupCount() {
			return closedProducts != null ? closedProducts.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			InvestProductDataObject mPro = (InvestProductDataObject) getGroup(groupPosition);

			ClosedViewHolder holder;

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_invest_calculating_v2, parent, false);
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);

				FinanceRowLayout v = (FinanceRowLayout) convertView.findViewById(R.id.invest_calculating_item_row_layout);
				v.setIsTitle(false);
				v.updateHeight();

				holder = new ClosedViewHolder();

				holder.dateView = (DratetoTextView) convertView
						.findViewById(R.id.text_date);
				holder.dateView.setVisibility(View.VISIBLE);
				holder.dateView.getLayoutParams().width = columnWidth;
				holder.dateView.setGravity(Gravity.CENTER);
				holder.dateView.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

				holder.nameView = (DratetoTextView) convertView.findViewById(R.id.text_name);
				holder.nameView.getLayoutParams().width = columnWidth;
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

				holder.rightData = (FinanceDataLayout) convertView.findViewById(R.id.right_data);
				holder.rightData.setIsTitle(false);
				holder.rightData.updateHeight();
				holder.rightData.setScroller(closedScroller);
				// The data area spans the closed columns after CLOSE_DATE and NAME.
				holder.rightData.getLayoutParams().width = columnWidth * (closedColumns.length - 2);

				holder.rightDataView = (InvestCalculatingTextView) convertView.findViewById(R.id.right_data_textview);
				holder.rightDataView.setColumnWidth(columnWidth);
				holder.rightDataView.setColumnHeight(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_data_height)));
				holder.rightDataView.setGravity(Gravity.RIGHT);
				holder.rightDataView.setColumnKey(closedColumnKeys);
				holder.rightDataView.setContentValues(closedCells[groupPosition]);
				holder.rightDataView.setProductRow(closedRows[groupPosition]);
				holder.rightDataView.setProductCount(closedColumns.length - 2);

				holder.rightDataView.setFlag(1);

				holder.errorView = (TextView) convertView.findViewById(R.id.text_error);
				DisplayUtil.setTextFit(holder.errorView,
						InvestCalculatingFragment.this.layoutProperties
								.getProperty("ERROR_ITEM"),
						columnWidth * 3, DisplayUtil.dpToPx(activity,
								listFontSize), Color.RED);

				convertView.setTag(holder);
			} else {
				holder = (ClosedViewHolder) convertView.getTag();
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					closePositionButton.setVisibility(View.GONE);
					editButton.setVisibility(View.GONE);
					deleteAllButton.setVisibility(View.VISIBLE);

					InvestProductDataObject mPro = closedProducts
							.get(groupPosition);
					// The close date is read by position, with characters 4–5 as the month and 6–7
					// as the day. A value shorter than eight characters throws
					// StringIndexOutOfBoundsException.
					String closedate = mPro.getCloseDate().substring(4, 6)
							+ "/"
							+ mPro.getCloseDate().substring(6, 8);
					String name = mPro.getProductName();
					dialogTitle
							.setText(layoutProperties
									.getProperty(
											"INVESTCALCULATING_MENU_DIALOG_TITLE",
											"")
									+ closedate + " " + name);
					DialogHelper.showWithBackground(actionDialog, new ColorDrawable(0xAA000000));
					selectedIndex = groupPosition;
				}

			});

			holder.dateView.setTag(groupPosition);
			holder.nameView.setTag(groupPosition);
			holder.rightData.setTag(groupPosition);
			holder.rightDataView.setTag(groupPosition);
			holder.errorView.setTag(groupPosition);

			holder.dateView.setVisibility(View.VISIBLE);
			holder.dateView.setText("");
			holder.dateView.invalidate();
			holder.nameView.setText("");
			holder.nameView.invalidate();
			holder.errorView.setText("");
			holder.errorView.setVisibility(View.GONE);

			// Shows the close date as month/day, using the same character positions as the dialog
			// title.
			String DateTmp = mPro.getCloseDate();
			String MonthTmp = DateTmp.substring(4, 6);
			String Month = "";
			if (MonthTmp.length() == 1)
				Month = "0" + MonthTmp;
			else
				Month = MonthTmp;
			String DayTmp = DateTmp.substring(6, 8);
			String Day = "";
			if (DayTmp.length() == 1)
				Day = "0" + DayTmp;
			else
				Day = DayTmp;
			holder.dateView.setText(Month + "/" + Day);
			holder.dateView.invalidate();

			if (mPro.getName2() == null) {
				holder.nameView.setText(mPro.getProductName());
				holder.nameView.setStkItemKey(null);
			} else {
				String[] nameSeparator = mPro.getName2();
				holder.nameView.setStkItemKey("NAME2");
				holder.nameView.setText(nameSeparator[0] + "\n" + nameSeparator[1]);
			}

			holder.nameView.invalidate();
			holder.rightDataView.setContentValues(closedCells[groupPosition]);
			holder.rightDataView.setProductRow(closedRows[groupPosition]);
			holder.rightDataView.invalidate();

			// Same offset rule as the holding rows, using closedScrollX and closedScroller.
			if (closedScrollX != 0) {
				((FinanceDataLayout) convertView.findViewById(R.id.right_data)).scrollTo(closedScrollX, 0);
			}else {
				((FinanceDataLayout) convertView.findViewById(R.id.right_data)).scrollTo(closedScroller.getCurrX(), 0);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

}
