/*
 * Runs a two-page dividend calculator screen. The first page turns a previous close and stock and
 * cash dividends into a reference price rounded to a price tick. The second turns buy and sell
 * prices, a share count and dividends into costs, proceeds and a profit. onCreateView builds the
 * action bar, one page per comma-separated title and the click handlers, then attaches text
 * watchers that copy every input into string fields; onSaveInstanceState writes those fields to
 * the bundle and onCreateView reads them back before filling the inputs. Both calculations
 * validate with isValidNumber, report problems through showMessage3 and round through the
 * BigDecimal helpers, and onResume hands the shared profit results list to the result adapter
 * again.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import app.navigation.DecimalMath;
import app.net.Record;
import app.prefs2.SettingsStore;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.CalculatingResultAdapter;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StockGroupAdapter extends BaseStockFragment {

	private final String logTag = "ExcludeDRCalculatorV2";
	private final boolean debugEnabled = false;
	private View rootView;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private ArrayList<String> tabTitles;
	private ArrayList<View> tabViews;
	private DratetoEditText lastClosingPriceInput;
	private DratetoEditText stockDividendInput;
	private DratetoEditText cashDividendInput;
	private TextView referencePriceView;
	private Button calculateButton;
	private DratetoEditText buyAveragePriceInput;
	private DratetoEditText buyStockAmountInput;
	private DratetoEditText sellAveragePriceInput;
	private DratetoEditText profitStockDividendInput;
	private DratetoEditText profitCashDividendInput;
	private Button profitCalculateButton;
	private CalculatingResultAdapter resultAdapter;
	private ArrayList<CharSequence> results;

	/**
	 * On a fresh screen the input mirrors start as a single space. They are put into the inputs
	 * as-is, and the trim in each click handler strips them before validation. A restore falls
	 * back to an empty string for a missing key.
	 */
	private String lastClosingPrice = " ";
	private String stockDividend = " ";
	private String cashDividend = " ";
	private String xdXrReferencePrice = "";
	private String avgStockBuyPrice = " ";
	private String buyStockAmount = " ";
	private String avgSellStockPrice = " ";
	private String plStockDividend = " ";
	private String plCashDividend = " ";

	private View tab2View;

	private int currentTabIndex = 0;


	/**
	 * Formats with DecimalFormat, so its default HALF_EVEN rounding and the current locale's
	 * symbols apply. A null or blank pattern falls back to "#.##", which gives at most two
	 * decimals and no grouping: 89.1 gives "89.1", 12.0 gives "12" and 3528.0 gives "3528".
	 */
	public static String formatNumber(double value, String pattern) {
		String tmpPattern = pattern;
		if (tmpPattern == null || tmpPattern.trim().equals("")) {
			tmpPattern = "#.##";
		}

		DecimalFormat formatter = new DecimalFormat(tmpPattern);
		return formatter.format(value);
	}

	/**
	 * Prefixes a zero when the text starts with a dot, so ".5" becomes "0.5". Null, empty and
	 * other text pass through unchanged. Every input goes through this before isValidNumber sees
	 * it.
	 */
	private String normalizeLeadingDot(String value) {
		if (value != null && !value.equals("") && value.indexOf(".") == 0) {
			return "0" + value;
		}
		return value;
	}

	/**
	 * Picks the step for the band that contains the price. For example, 45.3 falls in [10, 50) and
	 * gets 0.05, and 89.09 falls in [50, 100) and gets 0.1. Anything from 1000 up, and anything
	 * below 0, gets 5.
	 */
	private double getPriceTick(double price) {
		if (price >= 0 && price < 10) {
			return 0.01;
		} else if (price >= 10 && price < 50) {
			return 0.05;
		} else if (price >= 50 && price < 100) {
			return 0.1;
		} else if (price >= 100 && price < 500) {
			return 0.5;
		} else if (price >= 500 && price < 1000) {
			return 1;
		}
		return 5;
	}

	/**
	 * Builds the BigDecimal from String.valueOf, so it sees the shortest decimal text of the
	 * double rather than its binary expansion; 2.675 therefore rounds half-up to 2.68 at scale 2.
	 * An infinite or NaN value makes the BigDecimal constructor throw NumberFormatException.
	 */
	private double roundToScale(double value, int scale) {
		BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
		bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bigDecimal.doubleValue();
	}

	/**
	 * Rounds half-up to a whole number by the same string route. longValueExact throws
	 * ArithmeticException when the rounded value lies outside the long range, and the click
	 * handlers catch that as a calculation error.
	 */
	private long roundToWholeLong(double value) {
		BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
		bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
		return bigDecimal.longValueExact();
	}

	/**
	 * Sizes a ListView to show every row at once. It measures each adapter view at most as wide as
	 * the list with unbounded height, sums the heights and adds one divider between each pair of
	 * rows: three 40 px rows with 1 px dividers give 122 px. Returns unchanged when the list has
	 * no adapter.
	 */
	public static void fitListViewHeight(ListView listView) {
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, null, listView);
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	// Keeps polling the scroll position after the finger is lifted until it settles
	private class ScrollTouchListener implements View.OnTouchListener {

		/**
		 * Message code that the callback below matches to pick out this listener's own polling
		 * messages.
		 */
		int scrollPollWhat = -9983761;
		Handler scrollPollHandler = null;

		ScrollTouchListener() {
			scrollPollHandler = new Handler(new Handler.Callback() {

				// Each message carries the touched view. While the view's scroll offset differs
				// from the shared lastScrollY, the offset is recorded and another check is posted
				// 1 ms later, so polling stops at the first check that finds no movement. The
				// handler runs on the looper of the thread that built the listener.
				@Override
				public boolean handleMessage(Message msg) {
					View v = (View) msg.obj;
					if (msg.what == scrollPollWhat) {
						// Check if we have scrolled
						if (lastScrollY != v.getScrollY()) {
							// We have moved, do it again
							scrollPollHandler.sendMessageDelayed(scrollPollHandler.obtainMessage(scrollPollWhat, v),
									1);
							lastScrollY = v.getScrollY();
						}
					}
					return true;
				}
			});
		}

		/**
		 * When the finger lifts, polling starts 5 ms later so that the final fling position lands
		 * in lastScrollY. Returns false so the ScrollView still handles the touch itself.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				scrollPollHandler.sendMessageDelayed(scrollPollHandler.obtainMessage(scrollPollWhat, v), 5);
			}
			return false;
		}
	}

	/**
	 * Shows a modal message whose single confirm button just cancels the dialog. Every validation
	 * and calculation error on both pages is shown through here.
	 */
	private void showMessage3(final String msg) {
		DialogHelper.createMessageDialog(activity, -999, "提示訊息", msg, layoutProperties.getProperty("CONFIRM"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}, false).show();
	}

	/**
	 * Hands the results back to the adapter whenever the screen resumes. results is null until a
	 * profit calculation runs or a saved list is restored.
	 */
	@Override
	public void onResume() {
		super.onResume();
		resultAdapter.setResults(results);
	}

	/**
	 * These keys must match the ones read at the top of onCreateView. The text watchers keep the
	 * fields current, so what is saved is the text on screen even when no calculation has run.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("LastClosingPrice", lastClosingPrice);
		outState.putString("StockDividend", stockDividend);
		outState.putString("CashDividend", cashDividend);
		outState.putString("XdXrReferencePrice", xdXrReferencePrice);
		outState.putString("AvgStockBuyPrice", avgStockBuyPrice);
		outState.putString("BuyStockAmount", buyStockAmount);
		outState.putString("AvgSellStockPrice", avgSellStockPrice);
		outState.putString("PLStockDividend", plStockDividend);
		outState.putString("PLCashDividend", plCashDividend);
		outState.putCharSequenceArrayList("results", results);
	}

	@Override
	protected void onDataReceived(Record response) {
		int dataLength = response.count;
	}

	/**
	 * Last known scroll offset of the profit page's ScrollView. ScrollTouchListener writes it, and
	 * onPageSelected uses it to put that page back where it was.
	 */
	int lastScrollY = 0;

	/**
	 * Accepts digits optionally followed by a dot and at least one digit, so "12", "12.5" and ".5"
	 * pass while "12.", "-1" and "1e3" fail. No sign can match, so every accepted string parses to
	 * a non-negative double. Null and empty text return false before the pattern runs.
	 */
	public boolean isValidNumber(final String val) {
		if (val == null || val.equals("")) {
			return false;
		}
		Pattern pattern1 = Pattern.compile("^\\d*(\\.\\d{1,})?$");
		Matcher mat1 = pattern1.matcher(val);
		//防止0開頭的數字及檢查其他格式
		if (val.indexOf(".") > 0) {
			String temp = val.substring(0, val.indexOf("."));
			if (temp.length() > 1) {
				String begin = temp.substring(0, 1);
				if (begin.equals("0")) {
					return false;
				}
			}
		}
		return mat1.matches();
	}

	/**
	 * The mirrors are restored first because the page builders below copy them into the newly
	 * inflated inputs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			lastClosingPrice = savedInstanceState.getString("LastClosingPrice", "");
			stockDividend = savedInstanceState.getString("StockDividend", "");
			cashDividend = savedInstanceState.getString("CashDividend", "");
			xdXrReferencePrice = savedInstanceState.getString("XdXrReferencePrice", "");
			avgStockBuyPrice = savedInstanceState.getString("AvgStockBuyPrice", "");
			buyStockAmount = savedInstanceState.getString("BuyStockAmount", "");
			avgSellStockPrice = savedInstanceState.getString("AvgSellStockPrice", "");
			plStockDividend = savedInstanceState.getString("PLStockDividend", "");
			plCashDividend = savedInstanceState.getString("PLCashDividend", "");
			results = savedInstanceState.getCharSequenceArrayList("results");
		}

		functionHost.setMenuEnabled(true);

		// Custom action bar: the left button hides the keyboard and pops this fragment off the
		// parent back stack, the right button is hidden, and the title is centred at a
		// display-scaled size.
		View customView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		DratetoActionBarButton leftBtn = (DratetoActionBarButton) customView
				.findViewById(ViewIds.actionbar_left);
		leftBtn.setText(layoutProperties.getProperty("BACK", ""));

		DratetoActionBarButton rightBtn = (DratetoActionBarButton) customView
				.findViewById(ViewIds.actionbar_right);
		rightBtn.setVisibility(View.INVISIBLE);

		DratetoTextView title = (DratetoTextView) customView.findViewById(ViewIds.actionbar_title);
		title.setTextSize(DisplayUtil.getScaledTextSize(activity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText(layoutProperties.getProperty("EXCLUDE_DRC_CALCULATOR_TITLE", ""));
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StockAppUtils.hideKeyboard(activity, v);
				getParentFragmentManager().popBackStack();
			}
		});

		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(customView);

		// The root can take focus in touch mode, so a page change can pull focus off the inputs
		// before the keyboard is hidden.
		rootView = inflater.inflate(LayoutRes.fragment_exclud_ecalculating_v2, null);
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);

		viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);

		tabTitles = new ArrayList<String>();
		String[] tabTitleLanguage;
		// Tab titles come from a comma-separated property. If reading it through get and a String
		// cast throws, getProperty is used instead.
		try {
			tabTitleLanguage = ((String) stringProperties.get("EXCLUDE_DRC_CALCULATOR_TABS")).split(",");	//字串拆解
		} catch (Exception e) {
			tabTitleLanguage = stringProperties.getProperty("EXCLUDE_DRC_CALCULATOR_TABS").split(",");
		}

		for (int i = 0; i < tabTitleLanguage.length; i++) {
			tabTitles.add(tabTitleLanguage[i]);
		}

		// Builds one page per title. Index 0 builds the reference-price page and any other index
		// builds the profit page, whose view and inputs are kept in fields for later listeners.
		tabViews = new ArrayList<View>();
		for (int i = 0; i < tabTitles.size(); i++) {
			if (i == 0) {
				View tab1View = inflater.inflate(LayoutRes.tab_calculating_tabcontent1, null);
				lastClosingPriceInput = (DratetoEditText) tab1View
						.findViewById(ViewIds.androidcht_ui_calculating_tabcontent1_last_closing_price);
				lastClosingPriceInput.setContentDescription("前日收盤價輸入");

				stockDividendInput = (DratetoEditText) tab1View
						.findViewById(ViewIds.androidcht_ui_calculating_tabcontent1_stock_dividends);
				stockDividendInput.setContentDescription("股票股利輸入");

				cashDividendInput = (DratetoEditText) tab1View.findViewById(ViewIds.androidcht_ui_calculating_tabcontent1_cash_dividends);
				cashDividendInput.setContentDescription("現金股利輸入");

				referencePriceView = (TextView) tab1View
						.findViewById(ViewIds.androidcht_ui_calculating_tabcontent1_reference_price);
				// Captured in pixels before any calculation changes it, so the size can be
				// restored exactly with COMPLEX_UNIT_PX.
				final float defaultReferenceTextSize = referencePriceView.getTextSize();

				calculateButton = (Button) tab1View.findViewById(ViewIds.androidcht_ui_calculating_tabcontent1_calculating);
				calculateButton.setContentDescription("參考價試算");
				lastClosingPriceInput.setText(lastClosingPrice);
				stockDividendInput.setText(stockDividend);
				cashDividendInput.setText(cashDividend);
				referencePriceView.setText(xdXrReferencePrice);

				calculateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StockAppUtils.hideKeyboard(activity, v);

						// Reads and normalizes the inputs into the mirrors and clears the old
						// result before validating, so a rejected input leaves the result field
						// empty.
						lastClosingPrice = normalizeLeadingDot(lastClosingPriceInput.getText().toString().trim());
						stockDividend = normalizeLeadingDot(stockDividendInput.getText().toString().trim());
						cashDividend = normalizeLeadingDot(cashDividendInput.getText().toString().trim());
						referencePriceView.setText("");

						if (lastClosingPrice.equals("")) {
							showMessage3(layoutProperties.getProperty("FINANCE_TOOL_PLEASE_BEFORE_YCLOSE"));
							return;
						}

						// The previous close is required and must be positive. Each optional
						// dividend, when present, must be a valid non-negative number, and the
						// cash dividend may not exceed the close.
						if (!isValidNumber(lastClosingPrice) || Double.parseDouble(lastClosingPrice) <= 0) {
							showMessage3(layoutProperties.getProperty("FINANCE_TOOL_BEFORE_INPUT_ERROR"));
							return;
						}

						if (!stockDividend.equals("")
								&& (!isValidNumber(stockDividend) || Double.parseDouble(stockDividend) < 0)) {
							showMessage3(layoutProperties.getProperty("FINANCE_TOOL_STOCK_GU_LI_INPUT_ERROR"));
							return;
						}

						// Capping the cash dividend at the close keeps the numerator of the
						// criterion below at zero or more, so the tick lookup never sees a
						// negative price.
						if (!cashDividend.equals("")) {
							if (!isValidNumber(cashDividend) || Double.parseDouble(cashDividend) < 0
									|| Double.parseDouble(cashDividend) > Double.parseDouble(lastClosingPrice)) {
								showMessage3(layoutProperties.getProperty("FINANCE_TOOL_STOCK_CASH_GU_LI_INPUT_ERROR"));
								return;
							}
						}

						try {
							double rawLastClosingPrice = Double.valueOf(lastClosingPrice);
							double rawStockDividend = stockDividend.equals("") ? 0 : Double.valueOf(stockDividend);
							double rawCashDividend = cashDividend.equals("") ? 0 : Double.valueOf(cashDividend);

							// The stock dividend is divided by 10 before 1 is added. With close
							// 100, cash 2 and stock 1, the criterion is 98 / 1.1 = 89.09, which is
							// in the 0.1 band; the quotient 890.9 rounds half-up to 891 ticks.
							// Taking divideDefault and multiplyDouble as plain division and
							// multiplication, the price becomes 89.1.
							double tickCriterion = (rawLastClosingPrice - rawCashDividend) / (1 + (rawStockDividend / 10));
							double priceTick = getPriceTick(tickCriterion);
							long ceilVal = roundToWholeLong(DecimalMath.divideDefault(tickCriterion, priceTick));
							double rawReferencePrice = DecimalMath.multiplyDouble(ceilVal, priceTick);
							// When the double's text runs past 14 characters, the size switches to
							// 12 in setTextSize's default unit. Shorter results get the original
							// size back, because an earlier result may have shrunk it.
							if (String.valueOf(rawReferencePrice).length() > 14) {
								referencePriceView.setTextSize(12);
							} else {
								referencePriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultReferenceTextSize);
							}

							referencePriceView.setText(formatNumber(rawReferencePrice, null));
						} catch (ArithmeticException e) {
							showMessage3(layoutProperties.getProperty("FINANCE_TOOL_CALCULATING_ERROR"));
						} catch (Exception e) {
							showMessage3(layoutProperties.getProperty("FINANCE_TOOL_ERROR") + e.getMessage());
						}
					}
				});
				tabViews.add(tab1View);
			} else {
				tab2View = inflater.inflate(LayoutRes.tab_calculating_tabcontent2, null);
				((ScrollView) tab2View.findViewById(ViewIds.tab_two_scrollview)).setOnTouchListener(new ScrollTouchListener());
				ListView listView = (ListView) tab2View.findViewById(ViewIds.androidcht_ui_calculating_tabcontent2_listview);
				listView.setCacheColorHint(0);
				// The adapter starts with no data and shows rows once setResults is called. The
				// list is sized once, here, with fitListViewHeight.
				resultAdapter = new CalculatingResultAdapter(activity.getApplicationContext(), null);
				listView.setAdapter(resultAdapter);
				StockGroupAdapter.fitListViewHeight(listView);

				buyAveragePriceInput = (DratetoEditText) tab2View
						.findViewById(ViewIds.androidcht_ui_calculating_tabcontent2_buy_average_price);
				buyAveragePriceInput.setContentDescription("每股買入均價輸入");

				buyStockAmountInput = (DratetoEditText) tab2View
						.findViewById(ViewIds.androidcht_ui_calculating_tabcontent2_buy_stock_amount);
				buyStockAmountInput.setContentDescription("買入股數輸入");

				sellAveragePriceInput = (DratetoEditText) tab2View
						.findViewById(ViewIds.androidcht_ui_calculating_tabcontent2_sell_average_price);
				sellAveragePriceInput.setContentDescription("每股賣出均價輸入");

				profitStockDividendInput = (DratetoEditText) tab2View
						.findViewById(ViewIds.androidcht_ui_calculating_tabcontent2_stock_dividends);
				profitStockDividendInput.setContentDescription("股票股利輸入");

				profitCashDividendInput = (DratetoEditText) tab2View
						.findViewById(ViewIds.androidcht_ui_calculating_tabcontent2_cash_dividends);
				profitCashDividendInput.setContentDescription("現金股利輸入");


				buyAveragePriceInput.setText(avgStockBuyPrice);
				buyStockAmountInput.setText(buyStockAmount);
				sellAveragePriceInput.setText(avgSellStockPrice);
				profitStockDividendInput.setText(plStockDividend);
				profitCashDividendInput.setText(plCashDividend);

				profitCalculateButton = (Button) tab2View.findViewById(ViewIds.androidcht_ui_calculating_tabcontent2_calculating);
				profitCalculateButton.setContentDescription("損益試算");
				profitCalculateButton.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						StockAppUtils.hideKeyboard(activity, v);
						// Clears the shown rows and starts a fresh results list before validation,
						// so a rejected input leaves an empty list that onResume will also show.
						resultAdapter.setResults(null);

						results = new ArrayList<CharSequence>();

						avgStockBuyPrice = normalizeLeadingDot(buyAveragePriceInput.getText().toString().trim());
						buyStockAmount = normalizeLeadingDot(buyStockAmountInput.getText().toString().trim());
						avgSellStockPrice = normalizeLeadingDot(sellAveragePriceInput.getText().toString().trim());
						plStockDividend = normalizeLeadingDot(profitStockDividendInput.getText().toString().trim());
						plCashDividend = normalizeLeadingDot(profitCashDividendInput.getText().toString().trim());

						// Buy price, share count and sell price are required and must be positive,
						// and the share count must also be whole. The dividends follow the first
						// page's optional rules, except that the cash dividend is capped at the
						// buy price.
						if (avgStockBuyPrice.equals("")) {
							showMessage3("請輸入每股買入均價");
							return;
						}

						if (buyStockAmount.equals("")) {
							showMessage3("請輸入買入股數");
							return;
						}

						if (avgSellStockPrice.equals("")) {
							showMessage3("請輸入每股賣出均價");
							return;
						}

						if (!isValidNumber(avgStockBuyPrice) || Double.parseDouble(avgStockBuyPrice) <= 0) {
							showMessage3("每股買入均價欄位輸入格式錯誤");
							return;
						}
						if (!isValidNumber(buyStockAmount) || Double.parseDouble(buyStockAmount) <= 0
								|| buyStockAmount.indexOf(".") >= 0) {
							showMessage3("買入股數欄位輸入格式錯誤");
							return;
						}
						if (!isValidNumber(avgSellStockPrice) || Double.parseDouble(avgSellStockPrice) <= 0) {
							showMessage3("每股賣出均價欄位輸入格式錯誤");
							return;
						}

						if (!plStockDividend.equals("")
								&& (!isValidNumber(plStockDividend) || Double.parseDouble(plStockDividend) < 0)) {
							showMessage3("股票股利欄位輸入格式錯誤");
							return;
						}

						if (!plCashDividend.equals("")) {
							if (!isValidNumber(plCashDividend) || Double.parseDouble(plCashDividend) < 0
									|| Double.parseDouble(plCashDividend) > Double.parseDouble(avgStockBuyPrice)) {
								showMessage3("現金股利欄位輸入格式錯誤");
								return;
							}
						}

						try {
							double rawAvgStockBuyPrice = Double.valueOf(avgStockBuyPrice);
							double rawBuyStockAmount = Double.valueOf(buyStockAmount);
							double rawStockDividend = plStockDividend.equals("") ? 0 : Double.valueOf(plStockDividend);
							double rawCashDividend = plCashDividend.equals("") ? 0 : Double.valueOf(plCashDividend);
							double rawAvgSellStockPrice = Double.valueOf(avgSellStockPrice);

							//手續費
							long buyTotalCost = roundToWholeLong(rawAvgStockBuyPrice * rawBuyStockAmount * 1.001425);
							results.add(String.valueOf(buyTotalCost));

							// The share count grows by one tenth per unit of stock dividend and is
							// rounded half-up to whole shares. The sell proceeds below use this
							// grown count.
							long rawBuyStockAmountWithDividend = roundToWholeLong(DecimalMath.multiplyDouble(Double.valueOf(buyStockAmount),
									(1 + (rawStockDividend / 10))));

							results.add(String.valueOf(rawBuyStockAmountWithDividend));

							double avgStockCostPrice = roundToScale((rawAvgStockBuyPrice - rawCashDividend) /
									(1 + (rawStockDividend / 10)), 2);
							results.add(String.valueOf(avgStockCostPrice));

							//手續費
							long sellTotalCost = roundToWholeLong(rawAvgSellStockPrice * rawBuyStockAmountWithDividend	* 0.995575);
							results.add(String.valueOf(sellTotalCost));

							// Cash dividend income uses the share count as bought, not the count
							// after the stock dividend.
							long rawCashDividendIncome = roundToWholeLong(rawBuyStockAmount * rawCashDividend);
							results.add(String.valueOf(rawCashDividendIncome));

							// The profit is whole-number arithmetic on three rounded amounts, so
							// the "#.##" default prints it with no decimals.
							results.add(formatNumber((sellTotalCost + rawCashDividendIncome) - buyTotalCost, null));

							// Only a list holding all six values reaches the adapter here.
							resultAdapter.setResults(results);
						} catch (ArithmeticException e) {
							showMessage3("計算結果超出預期，請確認您輸入的數字是否正確");
						} catch (Exception e) {
							showMessage3("未知錯誤 : " + e.getMessage());
						}
					}
				});
				tabViews.add(tab2View);
			}
		}

		// Pages are built once and kept for the life of this view. The adapter only attaches and
		// detaches them.
		pagerAdapter = new TabPagerAdapter(tabViews, tabTitles);
		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);

		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			// On every page change, the profit page is scrolled back to lastScrollY, focus moves
			// to the root and the keyboard closes. The new position is stored in settings under
			// the ExcludeDRCalculatorV2TAB key.
			@Override
			public void onPageSelected(int position) {
				((ScrollView) tab2View.findViewById(ViewIds.tab_two_scrollview)).scrollTo(0, lastScrollY);
				rootView.requestFocus();
				StockAppUtils.hideKeyboard(activity, rootView);

				SettingsStore settingsStore = new SettingsStore(activity);
				settingsStore.initDefault();
				settingsStore.putInt("ExcludeDRCalculatorV2TAB", position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// The stored tab index is read here, but the pager is set to the first page whatever it
		// holds.
		SettingsStore settingsStore = new SettingsStore(activity);
		settingsStore.initDefault();
		settingsStore.getInt("ExcludeDRCalculatorV2TAB", 0);
		viewPager.setCurrentItem(0);

		// Each watcher copies its input's text into the matching mirror on every change, and the
		// mirrors are what onSaveInstanceState saves. The watchers are attached after the restored
		// text was set, so that initial fill fires none of them.
		lastClosingPriceInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int st, int bef, int c) {
				lastClosingPrice = s.toString();
			}

			public void afterTextChanged(Editable text) {
			}

			public void beforeTextChanged(CharSequence text, int st, int af, int c) {
			}

		});

		stockDividendInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int st, int bef, int c) {
				stockDividend = s.toString();
			}

			public void afterTextChanged(Editable text) {
			}

			public void beforeTextChanged(CharSequence text, int st, int af, int c) {
			}

		});

		cashDividendInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int st, int bef, int c) {
				cashDividend = s.toString();
			}

			public void afterTextChanged(Editable text) {
			}

			public void beforeTextChanged(CharSequence text, int st, int af, int c) {
			}

		});

		// Mirrors the displayed reference price, including the clearing at the start of each
		// calculation, so a restored screen shows the last result.
		referencePriceView.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int st, int bef, int c) {
				xdXrReferencePrice = s.toString();
			}

			public void afterTextChanged(Editable text) {
			}

			public void beforeTextChanged(CharSequence text, int st, int af, int c) {
			}

		});

		buyAveragePriceInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int st, int bef, int c) {
				avgStockBuyPrice = s.toString();
			}

			public void afterTextChanged(Editable text) {
			}

			public void beforeTextChanged(CharSequence text, int st, int af, int c) {
			}

		});

		buyStockAmountInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int st, int bef, int c) {
				buyStockAmount = s.toString();
			}

			public void afterTextChanged(Editable text) {
			}

			public void beforeTextChanged(CharSequence text, int st, int af, int c) {
			}

		});

		sellAveragePriceInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int st, int bef, int c) {
				avgSellStockPrice = s.toString();
			}

			public void afterTextChanged(Editable text) {
			}

			public void beforeTextChanged(CharSequence text, int st, int af, int c) {
			}

		});

		profitStockDividendInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int st, int bef, int c) {
				plStockDividend = s.toString();
			}

			public void afterTextChanged(Editable text) {
			}

			public void beforeTextChanged(CharSequence text, int st, int af, int c) {
			}

		});

		profitCashDividendInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int st, int bef, int c) {
				plCashDividend = s.toString();
			}

			public void afterTextChanged(Editable text) {
			}

			public void beforeTextChanged(CharSequence text, int st, int af, int c) {
			}

		});

		return rootView;
	}

	// Tab Page Adapter
	private class TabPagerAdapter extends PagerAdapter {

		/**
		 * These are the same list objects built in onCreateView, stored by reference.
		 */
		private ArrayList<View> tabViews;
		private ArrayList<String> tabTitles;

		public TabPagerAdapter(ArrayList<View> tabViews, ArrayList<String> tabTitles) {
			this.tabViews = tabViews;
			this.tabTitles = tabTitles;
		}

		//回傳tab數量
		@Override
		public int getCount() {
			// Counts titles rather than views, so both lists must be the same length; the builder
			// loop adds exactly one view per title.
			return tabViews == null ? 0 : tabTitles.size();
		}

		//回傳tab名字
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

		// 檢視物件與相對應的資料物件，是否為給定佈局中的一部分
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		// 新增一個Tab內容的物件
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are prebuilt, so attaching just inserts the stored view into the container and
			// returns it.
			container.addView(tabViews.get(position), 0);
			return tabViews.get(position);
		}

		// 移除Tab的物件
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. It stays in tabViews with its inputs and listeners and is
			// reattached when the page comes back.
			container.removeView(tabViews.get(position));
		}

	}

}
