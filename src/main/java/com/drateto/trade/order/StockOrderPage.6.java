package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.net.Listener;
import app.prefs2.EncryptedPreferences;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.trade.OrderSetupPopup;
import app.ui.HeaderSpinnerAdapter;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.BestFiveOrderView;

import app.ui.colors.ThemeColors;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 股票下單頁
 */
public class StockOrderPage extends BaseTrade implements Listener, LoadingListener, CustomGetPriceSpinner.SpinnerEventsListener {
	protected boolean canOrder = false;
	protected TextView infoLabel, limitLabel, errorText, unitLabel;
	protected ImageView changeButton;
	protected CustomGetPriceSpinner priceSpinner;
	protected StockEditText stockCodeEdit;
	protected HeaderSpinnerAdapter alertHelper;
	protected EncryptedPreferences preferences;

	protected boolean canSubmit, changeRequested, quantityLocked, priceLocked2;
	protected boolean busy = false;
	protected String[] priceItems;
	@SuppressLint("HandlerLeak")
	protected Handler uiHandler;
	protected RadioGroup.OnCheckedChangeListener bsCheckListener;
	protected RadioGroup.OnCheckedChangeListener typeCheckedListener;
	private View.OnClickListener buttonClickListener;
	protected AdapterView.OnItemSelectedListener itemSelectedListener;

	/**
	 * Reloads the display for the current odd-lot item. Nothing happens when no item is loaded.
	 */
	protected void refreshOddLotDisplay() {

		if(currentItem == null)
			return;

		bindStockInfo(true);
		showUnitAndLimit();

		if (!accountInfo.isSetting5Enabled())
			quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.oddIntraDeal));
		else
			quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.oddIntraDeal));

		String price = "";
		// In order-only mode with feature 1 on, the default price is taken from the deal, buy,
		// sell and previous close prices.
		if (orderOnly && accountInfo.isFeatureEnabled(1)) {
			if (currentItem != null) {
				String bestPrice = tradeUtility.getDefaultPrice(currentItem.oddIntraDeal,
						currentItem.oddIntraBuy, currentItem.oddIntraSell,
						currentItem.yClose, accountInfo);
				if (!accountInfo.isSetting5Enabled())
					quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, bestPrice));
				else
					quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, bestPrice));
			} else {
				quantityInput.setText("");
			}
		} else {
			// Falls back from the odd-lot deal price to yesterday's close. Empty or "0" counts as
			// missing, and if both are missing the field is left empty.
			if (currentItem.oddIntraDeal != null && !currentItem.oddIntraDeal.equals("") && !currentItem.oddIntraDeal.equals("0")) {
				price = currentItem.oddIntraDeal;
			} else if (currentItem.yClose != null && !currentItem.yClose.equals("") && !currentItem.yClose.equals("0")) {
				price = currentItem.yClose;
			}
			quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, price));
		}
		quantityInput.setTag("M1");
		quantityInput.setTextColor(Color.WHITE);
		priceSpinner.setSelection(0);
		quantityInput.addTextChangedListener(refreshWatcher);

		// Any market other than "06" disables the price step buttons and relies on the spinner. A
		// null market type skips this.
		if(currentItem.marketType!=null&&!currentItem.marketType.equals("06")) {
			setPriceButtonsEnabled(false);
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		}

		clearBestFive();

		resetPriceView();

		updateCurrencyLabel();

		updateOrderPage();

		// Without a price limit the first price type is forced on.
		if (isPriceLimitDisabled()) {
			priceSpinner.setEnabled(true);
			if(rootView!=null&&rootView.findViewById(ViewIds.s_rb_price_type1)!=null) {
				((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
			}
		} else {

			priceSpinner.setEnabled(true);
		}
		onPreLoad();
		setConfirmEnabled(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewInitialized = true;
		super.onCreateView(inflater, container, savedInstanceState);
		preferences = new EncryptedPreferences(h1());
		preferences.initDefault();
		// The cost explanation is shown automatically only until the stored flag is set. The info
		// button and the text below show it again on request.
		if (!preferences.getBoolean3("KNOW_AFTER", false)) {
			showDialogWithAction(ACCInfo.getMessage("COST_EXPLANATION_TITLE"), ACCInfo
					.getMessage("COST_EXPLANATION"), ACCInfo
					.getMessage("COST_EXPLANATION_BTN_TXT"), false);
		}

		showInfoDialog("證券");

		setupQuickLaunchButtons();

		stockName = (TextView) rootView
				.findViewById(ViewIds.StockNameTextView);

		setupViews();

		initBestFiveView();

		initPriceView();

		((TextView) actionBarView.findViewById(ViewIds.tv_function_title))
				.setText(ACCInfo.getMessage("ODDLOT_TRADE"));

		changeButton = (ImageView) rootView.findViewById(ViewIds.But_Change);
		changeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeRequested = true;
				// A code is accepted only when it is 1 to 6 characters long. The click is allowed
				// while a submit is pending, or when nothing is loaded yet.
				if ((canSubmit
						|| (!canSubmit && currentItem == null))
						&& stockCodeEdit != null
						&& stockCodeEdit.getText().toString().length() <= 6
						&& stockCodeEdit.getText().toString().length() >= 1) {
					boolean check = ((IFunction) activity)
							.validate(
									stockCodeEdit.getText().toString().trim(),
									settingProperties.getProperty("KEY_IN_RULE4"),
									settingProperties.getProperty("INPUT_RULE4"));
					if (!check) {
						stockCodeEdit.setTextColor(SkinUtility
								.getSkinColor(ThemeColors.warningText));
						errorText.setVisibility(View.VISIBLE);
						return;
					}
					onStockCodeChanged(stockCodeEdit.getText()
							.toString());
					canSubmit = false;
				} else {
					// Message 7 with an empty object is handed to the UI handler when the entered
					// code cannot be used.
					Message msg = new Message();
					msg.what = 7;
					msg.obj = "";
					uiHandler.sendMessage(msg);
				}
				if (stockCodeEdit != null)
					AppConfigHelper.hideKeyboard(activity);

			}
		});

		quantityInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
		quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (isFinished()) {
					return;
				}
				if (!hasFocus) {
					checkPriceValid(quantityInput.getText());
				}
			}
		});
		quantityInput.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// A non-numeric price is cleared on touch, and the field is reset to the "M1"
					// tag with white text and the first spinner item, so the user starts from a
					// blank manual price.
					Float.valueOf(quantityInput.getText().toString());
				} catch (Exception e) {
					quantityInput.setText("");
					quantityInput.setTextColor(Color.WHITE);
					quantityInput.setTag("M1");
					priceSpinner.setSelection(0);
				}
				return false;
			}
		});

		if (accountInfo != null
				&& accountInfo.isMarginFlagSet(0)) {

			// Result 1 turns day-trade mode on and blocks ordering, result 2 turns it off and
			// blocks ordering, and result 3 turns it off and allows ordering. Any other value
			// leaves both unchanged.
			int result = v6();

			if (result == 1) {
				accInfo.setDayTradeMode(true);
				canOrder = false;
			} else if (result == 2) {
				accInfo.setDayTradeMode(false);
				canOrder = false;
			} else if (result == 3) {
				accInfo.setDayTradeMode(false);
				canOrder = true;
			}
		}

		final ImageView infoBtn = (ImageView) rootView
				.findViewById(ViewIds.ib_info);
		infoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogWithAction(ACCInfo.getMessage("COST_EXPLANATION_TITLE"), ACCInfo.getMessage("COST_EXPLANATION"), ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"), true);
			}
		});

		final View infoText = (LinearLayout) rootView.findViewById(ViewIds.costexplanation_layout);
		infoText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogWithAction(ACCInfo.getMessage("COST_EXPLANATION_TITLE"), ACCInfo.getMessage("COST_EXPLANATION"), ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"), true);
			}
		});

		if (isSpecialMode()) {
			infoBtn.setVisibility(View.INVISIBLE);
			infoText.setVisibility(View.INVISIBLE);
		}

		priceSpinner = (CustomGetPriceSpinner) rootView
				.findViewById(ViewIds.Btn_GetPrice);
		updateOrderPage();
		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS))
				.setOnCheckedChangeListener(bsCheckListener);

		// 信用額度
		infoLabel = (TextView) rootView.findViewById(ViewIds.TV_Loan);
		// 當沖標記
		dayTradeView = (TextView) rootView.findViewById(ViewIds.TV_DATTRADE);

		priceInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);

		unitLabel = (TextView) rootView.findViewById(ViewIds.TV_Unit);
		limitLabel = (TextView) rootView.findViewById(ViewIds.TV_Comment);
		if (currentItem != null && currentItem.unit != null) {
			// The limit shown is one below the unit, so an odd-lot quantity stays under a full
			// lot. A unit of 1000 shows a limit of 999. A non-numeric unit throws here.
			String limitText = "上限"+  (Integer.parseInt(currentItem.unit) - 1);
			((TextView) rootView.findViewById(ViewIds.TV_Comment)).setText(limitText);
			unitLabel.setText("單位:股");
		}

		// 委託類別
		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE))
				.setOnCheckedChangeListener(typeCheckedListener);

		if (currentItem != null) {
			quantityInput.setText(currentItem.oddIntraDeal);
			priceSpinner.setSelection(0);
			quantityInput.addTextChangedListener(refreshWatcher);
		}

		quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		quantityInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						if (isFinished()) {
							return false;
						}
						checkPriceValid(quantityInput.getText());

						return false;
					}
				});

		RepeatTouchListener repeatTouchListener = new RepeatTouchListener();
		((ImageButton) rootView.findViewById(ViewIds.Price_In))
				.setOnTouchListener(repeatTouchListener);
		((ImageButton) rootView.findViewById(ViewIds.Price_Dec))
				.setOnTouchListener(repeatTouchListener);

		LinearLayout scrollViewLayout = (LinearLayout) rootView
				.findViewById(ViewIds.scroll_view_layout);
		scrollViewLayout.setTag("background");
		scrollViewLayout.setOnTouchListener(repeatTouchListener);


		// In order-only mode the default buy/sell choice is applied only when no accounts were
		// passed in or no stock is loaded, so a side already chosen for a passed-in stock is not
		// overwritten.
		if(orderOnly){
			if(tradeAccounts == null){
				setBuySellState(accInfo.getDefaultBuySell());
			}else if(currentItem == null){
				setBuySellState(accInfo.getDefaultBuySell());
			}

		}else{
			setBuySellState(accInfo.getDefaultBuySell());
		}

		initFirstSellCheckBox();

		if(currentItem!=null&&currentItem.marketType!=null&&!currentItem.marketType.equals("06")) {
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		}else {
			priceSpinner.setClickable(false);
		}
		if (busy) {
			showAlarmExplainDialog();
		}

		final ImageButton imageButton_add = (ImageButton) rootView
				.findViewById(ViewIds.IV_VOL_ADD);
		imageButton_add.setOnTouchListener(repeatTouchListener);
		final ImageButton imageButton_dec = (ImageButton) rootView
				.findViewById(ViewIds.IV_VOL_DEC);
		imageButton_dec.setOnTouchListener(repeatTouchListener);
		resetVolume();

		if(tradeAccounts != null && !TextUtils.isEmpty(tradeAccounts[0])){
			// Passed-in codes may carry an ".OD" suffix, which is removed before lookup. The
			// argument is a regular expression, so its "." matches any character.
			onStockCodeChanged(tradeAccounts[0].replaceAll(".OD",""));
		} else if(accInfo.isRememberLastStock() && !TextUtils.isEmpty(pageTextL1)){
			onStockCodeChanged(pageTextL1);
		}

		initViews();

		// The spinner is looked up again here so the adapter and listeners below attach to the
		// view from the inflated layout.
		priceSpinner = (CustomGetPriceSpinner)rootView.findViewById(ViewIds.Btn_GetPrice);

		// Configured price names take priority. Otherwise SOLIMIT 1 offers the limit-up or
		// limit-down price depending on the buy/sell choice, and SOLIMIT 2 offers only the current
		// price. Any other SOLIMIT leaves priceItems as it was, possibly null.
		if (tpParameters.getSOPRICEFLAG_NAME()!= null) {
			priceItems = tpParameters.getSOPRICEFLAG_NAME();
		} else {
			if (TPParameters.getInstance().getSOLIMIT() == 1) {
				if (((RadioGroup) rootView
						.findViewById(ViewIds.SO_SRG_BS)).getCheckedRadioButtonId() == ViewIds.s_rb_buy) {
					priceItems = new String[]{"現價", "漲停"};
				} else {
					priceItems = new String[]{"現價", "跌停"};
				}
			} else if (TPParameters.getInstance().getSOLIMIT() == 2) {
				priceItems = new String[]{"現價"};
			}

		}

		ArrayAdapter priceArrayAdapter = new ArrayAdapter(activity,
				LayoutIds.order_get_price_spinner_item,
				ViewIds.text1, priceItems);
		priceArrayAdapter.setDropDownViewResource(LayoutIds.order_get_price_spinner_dropdown_item);

		HeaderSpinnerAdapter priceItemAdapter = new HeaderSpinnerAdapter(
				priceArrayAdapter,
				LayoutIds.order_get_price_spinner_item, activity);

		alertHelper = priceItemAdapter;


		priceSpinner.setAdapter(priceItemAdapter);

		priceSpinner.setOnItemSelectedListener(itemSelectedListener);

		priceSpinner.setSpinnerEventsListener(this);

        priceSpinner.setEnabled(true);
        priceSpinner.setClickable(true);
		priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs once after the first layout, because the spinner height is 0 until then;
				// the listener removes itself so the offset is not added again on every layout
				// pass.
				priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset()+priceSpinner.getHeight());
				priceSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		rootView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);

		rootView.findViewById(ViewIds.layout_type).setVisibility(View.VISIBLE);
		if(tradeAccounts == null){
			priceInput.setSelection(priceInput.getText().length());
		}
		onPriceChanged();

		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_PRICE_TYPE))
				.getBackground().setAlpha(50);
		((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2))
				.setTextColor(Color.parseColor("#1AFFFFFF"));

		// Confirm stays disabled until a stock is loaded.
		setConfirmEnabled(currentItem==null?false:true);
		
		if(accInfo.isEnableOrderHint()) {
			actionBarView.findViewById(ViewIds.iv_order_menu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Prevents stacking a second setup popup while one is already open.
					if (orderMenuDialog != null && orderMenuDialog.isShowing()) {
						return;
					}
					AppConfigHelper.hideKeyboard(activity);
					orderMenuDialog = new OrderSetupPopup(StockOrderPage.this.activity, 8);
					orderMenuDialog.setOrderConfirmFlag(true);
					orderMenuDialog.showAt(rootView);
					orderMenuDialog.setDismissListener(new OrderSetupPopup.DismissListener() {
						@Override
						public void dismiss() {
							// Settings are reloaded after the popup closes, so changes made in it
							// take effect in the order hint.
							accountInfo = new OrderSettings(activity, brokerId);
							updateOrderHint();
						}
					});
				}
			});
		}
		
		return rootView;
	}

	public void initBestFiveView() {
		bestFiveView = (BestFiveOrderView) rootView
				.findViewById(ViewIds.BestFive);
		bestFiveView.setStageMode(2);
		bestFiveView.setVirtual(false);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);
		bestFiveView.setTextSize(DisplayUtil.dpToPixel(activity,
				20));
		bestFiveView.setTopTextSize(DisplayUtil.dpToPixel(activity, 18));
		bestFiveView.setTopHeight(DisplayUtil.dpToPixel(activity, 20));
		bestFiveView.invalidate();
		bestFiveView
				.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
					@Override
					public void onSellClick(final STKItem item,
					                        final int currentStageIndex, String DealText) {
						((IFunction) activity)
								.selectTab("ClickBestFive");
						// "--" and empty text mean no quote at that level, so the click is
						// ignored.
						if(DealText != null && !DealText.equals("") && !DealText.equals("--") ) {
							String dealPriceText = DealText;
							if (currentStageIndex == 0) {
								dealPriceText = PriceFormatUtils.getPriceTextForItem(
										item, DealText, "oddsell");
							}

							// The formatted text is used only as a check; the field receives the
							// raw DealText.
							if (TextUtils.isEmpty(dealPriceText) || DealText.equals("0")) {
								return;
							}

							priceSpinner.setSelection(0);

							// Price modes 2 and 3 switch the side in opposite directions. Mode 2
							// sets the same side as the clicked column, and mode 3 sets the other
							// side. The background colour changes to match.
							if(orderOnly && accountInfo.isFeatureEnabled(2)){
								if(accountInfo.getPriceMode() == 2){
									((RadioButton)rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
									rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
								} else if(accountInfo.getPriceMode() == 3){
									((RadioButton)rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
									rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
								}
							}

							quantityInput.setText(DealText);
							quantityInput.setTag("M1");
							quantityInput.setTextColor(Color.WHITE);
							quantityInput.setSelection(quantityInput.getText().length());
						}
					}
					@Override
					public void onBuyClick(final STKItem item,
					                       final int currentStageIndex, String DealText) {
						((IFunction) activity)
								.selectTab("ClickBestFive");
						if(DealText != null && !DealText.equals("") && !DealText.equals("--")) {
							String dealPriceText = DealText;
							if (currentStageIndex == 0) {
								dealPriceText = PriceFormatUtils.getPriceTextForItem(
										item, DealText, "oddbuy");
							}

							if (TextUtils.isEmpty(dealPriceText) || DealText.equals("0")) {
								return;
							}

							priceSpinner.setSelection(0);

							if(orderOnly && accountInfo.isFeatureEnabled(2)){
								if(accountInfo.getPriceMode() == 2){
									((RadioButton)rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
									rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
								} else if(accountInfo.getPriceMode() == 3){
									((RadioButton)rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
									rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
								}
							}

							quantityInput.setText(DealText);
							quantityInput.setTag("M1");
							quantityInput.setTextColor(Color.WHITE);
							quantityInput.setSelection(quantityInput.getText().length());
						}
					}
				});
	}

	/**
	 * Shows the current price row in the confirm view only when the order price differs from the
	 * odd-lot deal price by more than 2 percent.
	 */
	protected void l6(View view, TradeInfo info, STKItem item) {
		// Without a usable odd-lot deal price there is nothing to compare against, so the user is
		// asked to check the order price instead.
		if (TextUtils.isEmpty(item.oddIntraDeal) || item.oddIntraDeal.equals("--") || item.oddIntraDeal.equals("0")) {
			((TextView) view.findViewById(ViewIds.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
			return;
		}
		String bsFlag = info.getOrderPrice();
		if (isMarketPrice(bsFlag)) {
			// These market-price tokens have no numeric price to compare against, so the current
			// price row is left as it is.
			if (bsFlag.equals("#3") || bsFlag.equals("#5") || bsFlag.equals("M")) {
				return;
			} else {
				// Other market-price tokens are turned into a concrete price before the percentage
				// comparison.
				bsFlag = resolvePriceToken(bsFlag);
			}
		}

		// The gap is taken relative to the odd-lot deal price, so that price must be non-zero; the
		// guard above returns before this on empty, "--" or "0".
		String dealPrice = item.oddIntraDeal;
		try {
			String delta = NumberUtil.sub(dealPrice, bsFlag);

			delta = String.valueOf(Math.abs(Float.parseFloat(delta)));

			delta = NumberUtil.div(delta, dealPrice, 2);
			// Ratio is kept to 2 decimals, then scaled to a whole percent rounding down. Deal 100,
			// order 97: |100-97|=3, 3/100=0.03, 0.03*100=3, which is above 2, so the current price
			// row is shown. Order 98 gives exactly 2 and hides it.
			float share = NumberUtil.mul(new BigDecimal(delta), new BigDecimal("100"), 0, RoundingMode.DOWN).floatValue();
			if (share > 2) {
				((View) view.findViewById(ViewIds.line1)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(ViewIds.deal_price)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(ViewIds.deal_price)).setText("現價：" + item.oddIntraDeal);
			} else {
				((View) view.findViewById(ViewIds.line1)).setVisibility(View.GONE);
				((TextView) view.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			((View) view.findViewById(ViewIds.line1)).setVisibility(View.GONE);
			((TextView) view.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
		}
	}

	protected void l7(boolean check) {
	}

}
