/*
 * Drives a stock order-entry form: it turns a looked-up stock (currentItem), best-five quote
 * clicks, the price spinner and several radio groups into the text and tag of the price box, and
 * reads them back into a TradeInfo when an order is built. A stock code goes through
 * checkStockCodeAndSubmit or onStockCodeEntered, and refreshOrderView then fills the price and
 * enables or disables controls for the stock's market type and session. selectedIndex3 (0 typed
 * price, 1 market) is state shared by the spinner listener, the best-five handlers,
 * onQuantityChanged and buildTradeInfo. Most branches depend on accInfo.isOpenStockMatching();
 * when it is false the superclass price handling is used. onCreateView must run first, since it
 * looks up the views and installs the listeners the other methods use.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.trade.OrderSetupPopup;
import app.ui.HeaderSpinnerAdapter;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.BestFiveOrderView;
import app.ui.colors.ThemeColors;

/**
 * Registers itself with the price spinner through setSpinnerEventsListener, so onDropdownOpened
 * and onDropdownDismissed receive the spinner's open and close events.
 */
public class StockOrderPage5 extends StockOrderPage3 implements Listener,
		LoadingListener,
		CustomGetPriceSpinner.SpinnerEventsListener{
	/**
	 * Built only in matching mode: it wraps an ArrayAdapter over priceItems in a
	 * HeaderSpinnerAdapter. priceSpinnerListener reads spinner position p as item p-1 and ignores
	 * position 0.
	 */
	protected HeaderSpinnerAdapter priceAdapter2;
	/**
	 * The default spinner labels, whose order matches the fixed indices 0 to 3 in
	 * priceSpinnerListener; onCreateView may replace them with server-supplied names or a shorter
	 * list chosen by SOLIMIT.
	 */
	protected String[] priceItems = { "現價", "漲停", "平盤", "跌停" };
	/**
	 * The first current-price selection made with a stock loaded only clears this flag (and, for
	 * the fixed list, writes the last deal); later selections rebuild the price through
	 * tradeUtility.buildMessage. Nothing in this class sets it back to true.
	 */
	protected Boolean firstPriceEdit = true;
	// The price box's input mode: 0 a typed price, 1 market (set by setPriceType).
	protected int selectedIndex3 = 0;
	// The stock code kept by saveInputState, queried again after a multi-account login.
	protected String savedStockCode = "";

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false, so the caller attaches the returned view itself.
		return inflater.inflate(LayoutIds.so_order_v4, container, false);
	}

	@Override
	protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(LayoutIds.actionbar_trade_order_v2, container, false);
	}

	/**
	 * With saved non-null the form is reset and refilled from that array; with null a six-slot
	 * snapshot of the current form is taken first. Slots: [0] code, [1] and [2] priceInput text,
	 * [3] pay type C/D/G, [4] side B/S/empty, [5] price box text. Slot 4 must be non-null, because
	 * the side is restored with equals.
	 */
	@Override
	protected void onBestFiveUpdated(String[] saved) {
		if (saved != null) {
			// resetForm sets tradeAccounts to null, so the copy has to be assigned after it.
			resetForm();
			currentItem = null;
			tradeAccounts = saved.clone();
		} else {
			// The snapshot must be read before resetForm, which empties the code, price and volume
			// inputs.
			String[] current = new String[6];
			current[0] = codeEditText.getText().toString();
			current[2] = priceInput.getText().toString();
			current[1] = priceInput.getText().toString();
			current[5] = quantityInput.getText().toString();
			if (((RadioButton) rootView.findViewById(ViewIds.s_rb_buy))
					.isChecked()) {
				current[4] = "B";
			} else if (((RadioButton) rootView.findViewById(ViewIds.s_rb_sell))
					.isChecked()) {
				current[4] = "S";
			} else {
				current[4] = "";
			}
			// Full pay gives "C" and loan gives "D"; every other state, including nothing checked,
			// falls through to "G".
			if (((RadioButton) rootView.findViewById(ViewIds.RB_PayAll))
					.isChecked()) {
				current[3] = "C";
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan))
					.isChecked()) {
				current[3] = "D";
			} else {
				current[3] = "G";
			}
			resetForm();
			tradeAccounts = current;
		}
		// Set after resetForm, so it has no effect on the reset above; later resetForm calls skip
		// their buy/sell clearing block while it stays true.
		showHint = true;
		// Drops the quote push subscription; the contains check keeps removePushListener from
		// running for a listener that is not registered.
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}
		codeEditText.setText(tradeAccounts[0]);
		// Restores the side: "B" checks buy and sets state "1", "S" checks sell and sets "2",
		// anything else sets "0", which clears both.
		if (tradeAccounts[4].equals("B")) {
			((RadioButton) rootView.findViewById(ViewIds.s_rb_buy))
					.setChecked(true);
			setBsButtonState("1");
		} else if (tradeAccounts[4].equals("S")) {
			((RadioButton) rootView.findViewById(ViewIds.s_rb_sell))
					.setChecked(true);
			setBsButtonState("2");
		} else {
			setBsButtonState("0");
		}
		refreshing = true;
		// resetForm left codeChanged true, so the restored code is queried again, provided it is 1
		// to 6 characters long and passes validation.
		checkStockCodeAndSubmit();
	}

	@Override
	public void setupBestFiveView() {
		// Sizes are given in dp and converted to pixels for the current display.
		bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
		bestFiveView.setStageMode(2);
		bestFiveView.setVirtual(false);
		bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 20));
		bestFiveView.setTopTextSize(DisplayUtil.dpToPx(activity, 18));
		bestFiveView.setTopHeight(DisplayUtil.dpToPx(activity, 20));
		bestFiveView.invalidate();
		// The two click handlers differ only in the side string passed to PriceFormatUtils and in
		// which radio each priceMode value selects.
		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {

			@Override
			public void onSellClick(STKItem item, int index, String price) {
				((IFunction) activity).selectTab("ClickBestFive");
				// Empty prices and the "--" placeholder are ignored.
				if (price != null && !price.equals("") && !price.equals("--")) {
					// Outside the after-trade session, the click is ignored when the RB_After
					// radio is missing from the layout or is checked.
					if (!isAfterTrade) {
						if (rootView.findViewById(ViewIds.RB_After) == null
								|| ((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()) {
							return;
						}
					}

					// In market mode the price box holds 市價, so a clicked quote price is not
					// written into it.
					if (selectedIndex3 == 1){
						return;
					}

					String priceText;
					// Only row 0 is passed through getPriceTextForItem; the other rows use the
					// quoted price as it is.
					if (index == 0) {
						priceText = PriceFormatUtils.getPriceTextForItem(item, price, "sell");
					} else {
						priceText = price;
					}
					// The click goes on only when priceText is non-empty, does not contain 市價, and
					// the raw price is not "0"; for example, a row whose price is "0" leaves the
					// form as it was.
					if (!TextUtils.isEmpty(priceText) && !priceText.contains("市價")
							&& (priceText.contains("市價") || !price.equals("0"))) {
						// Resets the spinner to position 0, which priceSpinnerListener ignores, so
						// the box is not rewritten by the spinner.
						if (accInfo.isOpenStockMatching()) {
							priceSpinner.setSelection(0);
						}

						// With orderOnly and feature 2, priceMode 2 selects sell on a sell-side
						// click and priceMode 3 selects buy, with the matching background colour.
						if (orderOnly && accountInfo.isFeatureEnabled(2))
						{
							if (accountInfo.getPriceMode() == 2) {
								((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
								rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
							} else if (accountInfo.getPriceMode() == 3) {
								((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
								rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
							}

						}

						if (priceText.contains("市價")) {
							((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
							quantityInput.setText(priceText);
							quantityInput.setTag("M");
							quantityInput.setTextColor(Color.WHITE);
						}else {
							// The raw clicked price goes into the price box (the field named
							// quantityInput, bound to ET_Price), tagged M1.
							quantityInput.setText(price);
							quantityInput.setTag("M1");
							quantityInput.setTextColor(Color.WHITE);
						}
						// RB_After can only be checked here during the after-trade session,
						// because outside it the earlier check returns; in that case the order
						// type moves to RB_Normal whenever handleTpMarket returns false.
						if (!handleTpMarket()) {
							if (((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()) {
								((RadioButton) rootView.findViewById(ViewIds.RB_Normal)).setChecked(true);
							}
						}
						quantityInput.setSelection(quantityInput.getText().length());
					}
				}
			}

			// Same steps as onSellClick, with "buy" passed to PriceFormatUtils and the priceMode
			// mapping reversed: 2 selects buy and 3 selects sell.
			@Override
			public void onBuyClick(STKItem item, int index, String price) {
				((IFunction) activity).selectTab("ClickBestFive");
				if (price != null && !price.equals("") && !price.equals("--")) {
					if (!isAfterTrade) {
						if (rootView.findViewById(ViewIds.RB_After) == null
								|| ((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()) {
							return;
						}
					}

					if (selectedIndex3 == 1){
						return;
					}

					String priceText;
					if (index == 0) {
						priceText = PriceFormatUtils.getPriceTextForItem(item, price, "buy");
					} else {
						priceText = price;
					}
					if (!TextUtils.isEmpty(priceText) && !priceText.contains("市價")
							&& (priceText.contains("市價") || !price.equals("0"))) {
						if (accInfo.isOpenStockMatching())
							priceSpinner.setSelection(0);
						// With orderOnly and feature 2, priceMode 2 checks buy and priceMode 3
						// checks sell on a buy-side click.
						if (orderOnly && accountInfo.isFeatureEnabled(2)) {
							if (accountInfo.getPriceMode() == 2) {
								((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
								rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
							} else if (accountInfo.getPriceMode() == 3) {
								((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
								rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
							}
						}
						if (priceText.contains("市價")) {
							((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
							quantityInput.setText(priceText);
							quantityInput.setTag("M");
							quantityInput.setTextColor(Color.WHITE);
						}else {
							quantityInput.setText(price);
							quantityInput.setTag("M1");
							quantityInput.setTextColor(Color.WHITE);
						}
						if (!handleTpMarket()) {
							if (((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()) {
								((RadioButton) rootView.findViewById(ViewIds.RB_Normal)).setChecked(true);
							}
						}
						quantityInput.setSelection(quantityInput.getText().length());
					}
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The hint is refreshed only after super.onViewCreated has finished.
		super.onViewCreated(view, savedInstanceState);
		updateOrderHint();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * checkedId is the checked id of SO_SRG_TYPE, or -1 when nothing is checked. Share and After
	 * force the ROD validity and the typed-price type; the other cases open the validity choices
	 * and allow market type only for limit-price stocks. The price box and the tick buttons are
	 * then set for market, fixed-price or typed input.
	 */
	@Override
	protected void onQuantityChanged(int checkedId) {
		int btn = ViewIds.RB_Share;
		if (checkedId == btn || checkedId == ViewIds.RB_After) {
			setValidityEnabled(true);
			if (priceSpinner != null && checkedId == ViewIds.RB_After) {
				// For After, the spinner is disabled and all three pay types stay selectable.
				priceSpinner.setEnabled(false);
				((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).setEnabled(true);
				((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket)).setEnabled(true);
				((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setEnabled(true);
			}
			else if (priceSpinner != null && checkedId == btn) {
				if (isLimitPriceStock())
					priceSpinner.setEnabled(true);
				else
					priceSpinner.setEnabled(true);
				((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).setEnabled(false);
				((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket)).setEnabled(false);
				((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
			}

			((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
			setPriceType2Enabled(true);
		} else {
			setValidityEnabled(false);
			((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).setEnabled(true);
			((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket)).setEnabled(true);
			((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setEnabled(true);
			// For Normal or no selection, market price type is offered only for limit-price
			// stocks.
			if(isLimitPriceStock()){
				setPriceType2Enabled(true);
			}else{
				setPriceType2Enabled(false);
			}

			if (priceSpinner != null) {
				if (isLimitPriceStock())
					priceSpinner.setEnabled(true);
				else if (selectedIndex3 != 1)
					priceSpinner.setEnabled(true);
			}
		}

		// Market mode shows 市價 with tag M and disables the tick buttons; After shows 定價 with tag
		// #3 and locks the box; any other state enables the tick buttons.
		if (selectedIndex3 == 1) {
			((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
			((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
			setQuantityInput(true, new StringBuffer("市價"));
			quantityInput.setTag("M");
			if (rootView != null && rootView.findViewById(ViewIds.s_rb_price_type2) != null) {
				((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
			}
		} else if (checkedId == ViewIds.RB_After) {
			quantityInput.setText("定價");
			quantityInput.setTextColor(Color.WHITE);
			quantityInput.setTag("#3");
			quantityInput.setEnabled(false);
			((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
			((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
		} else {
			((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
			((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
		}

		// Runs last, so a "06" market stock always ends with the spinner disabled, whatever was
		// enabled above.
		if(priceSpinner != null && currentItem != null && "06".equals(currentItem.marketType)){
			priceSpinner.setEnabled(false);
		}
	}

	@Override
	public void fillPriceFromStock() {
	    // In matching mode only the tag is worked out from the box text; otherwise the superclass
	    // fills the price.
	    if(accInfo.isOpenStockMatching()) {
            String text = quantityInput.getText().toString();
            // Returns when no stock is loaded, after the text has already been read.
            if(currentItem == null)
                return;
            // Text that holds 定價, 平盤, 漲停 or 跌停 leaves the tag as it was.
            if(text.equals("定價")){
                if(currentItem.deal.equals("0")||currentItem.deal.equals("")){
                    String price=currentItem.yClose;
                }
            }else if(text.contains("平盤")){
                String price=currentItem.yClose;
            }else if(text.contains("漲停")){
                String price=currentItem.upPrice;
            }else if(text.contains("跌停")){
                String price=currentItem.downPrice;
            }else if(text.contains("市價")){
                quantityInput.setTag("M");
                if (rootView != null && rootView.findViewById(ViewIds.s_rb_price_type2) != null) {
                    ((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
                }
            }else if(text.contains("跌停")){
                quantityInput.setTag("#1");
            }else if(text.contains("漲停")){
                quantityInput.setTag("#9");
            }else{
                // Any other text, such as "52.3", counts as a typed price: tag M1 and the spinner
                // is reset to position 0, which the spinner listener ignores.
                quantityInput.setTag("M1");
                priceSpinner.setSelection(0);
            }
        }else {
            super.fillPriceFromStock();
        }
	}

	/**
	 * 設置價格輸入方式
	 * @param inputMode 0=price, 1=market, other=reset to empty price input
	 */
	private void setPriceType(int inputMode){
		switch (inputMode) {
			// Typed price: the box gets a signed decimal keyboard. With a stock and Normal or
			// Share checked, it is filled from buildMessage when orderOnly (falling back to the
			// deal if that gives NO_PRICE_VALUE) and from the deal otherwise.
			case 0:
				selectedIndex3 = 0;
				quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED);
				if (currentItem != null) {
					if (((RadioButton) rootView.findViewById(ViewIds.RB_Normal))
							.isChecked()
							|| ((RadioButton) rootView.findViewById(ViewIds.RB_Share))
							.isChecked()) {
						priceSpinner.setEnabled(true);
						priceSpinner.setClickable(true);
						if (orderOnly) {
							if(currentItem != null){
								String price = tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo);
								quantityInput.setText(price);
								if(quantityInput.getText().toString().equals(StockTypes.NO_PRICE_VALUE))
									quantityInput.setText(currentItem.deal);
							}else
								quantityInput.setText("");
						} else
							quantityInput.setText(currentItem.deal);
						quantityInput.setEnabled(true);
						((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
						((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
					}
					// Checked separately from the block above; RB_After belongs to the same group
					// as Normal and Share, so at most one of the two blocks runs.
					if (((RadioButton) rootView.findViewById(ViewIds.RB_After))
							.isChecked()) {
						quantityInput.setText("定價");
						((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
						((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
					}
				} else {
					// With no stock the box is left empty and the spinner is disabled, but the
					// tick buttons remain enabled.
					quantityInput.setText("", EditText.BufferType.EDITABLE);
					priceSpinner.setEnabled(false);
					priceSpinner.setClickable(false);
					((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
					((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
					quantityInput.setEnabled(true);
				}
				quantityInput.setTextColor(Color.WHITE);
				quantityInput.postInvalidate();
				break;
			// Market: the box shows 市價 with tag M, TYPE_NULL stops any keyboard input, and the
			// spinner and tick buttons are disabled.
			case 1:
				selectedIndex3 = 1;
				setQuantityInput(true, new StringBuffer("市價"));
				priceSpinner.setSelection(0); // 「價格型態」點選「市價」時，「委託價格」的選項亦回復為「現價」
				quantityInput.setInputType(InputType.TYPE_NULL);
				quantityInput.setTag("M");
				quantityInput.postInvalidate();
				((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
				((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
				priceSpinner.setEnabled(false);
				priceSpinner.setClickable(false);
				if (rootView != null && rootView.findViewById(ViewIds.s_rb_price_type2) != null) {
					((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2)).setChecked(true);
				}
				break;

			// Used by resetPriceType with -1. The input type is not changed here; if type 1 was
			// unchecked and priceTypeCheckListener is installed, checking it runs setPriceType(0),
			// which restores the numeric keyboard.
			default:
				selectedIndex3 = 0;
				quantityInput.setText("", EditText.BufferType.EDITABLE);
				quantityInput.setTextColor(Color.WHITE);
				quantityInput.setEnabled(true);
				((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
				((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
				quantityInput.postInvalidate();
				((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
				// Runs after that nested call, so the spinner ends up enabled even when
				// setPriceType(0) disabled it for a missing stock.
				priceSpinner.setEnabled(true);
				priceSpinner.setClickable(true);
				break;
		}
	}

	@Override
	protected void onPriceModeChanged(boolean res){
		// Any of these buttons may be missing from the layout, so each one is null-checked.
		Button btnLimitUp = (Button) rootView.findViewById(ViewIds.btn_limit_up);
		Button btnLimitDown = (Button) rootView.findViewById(ViewIds.btn_limit_down);
		Button btnCurrentPrice = (Button) rootView.findViewById(ViewIds.btn_current_price);

		// res true or no stock: the three price buttons are disabled and their click handlers
		// removed.
		if (res || currentItem == null) {
			if(btnLimitUp!=null) {
				btnLimitUp.setOnClickListener(null);
				btnLimitUp.setEnabled(false);
			}
			if(btnLimitDown!=null) {
				btnLimitDown.setOnClickListener(null);
				btnLimitDown.setEnabled(false);
			}
			if(btnCurrentPrice!=null) {
				btnCurrentPrice.setOnClickListener(null);
				btnCurrentPrice.setEnabled(false);
			}
		} else {
			if(btnLimitUp!=null) {
				btnLimitUp.setEnabled(true);
				// During the after-trade session the limit buttons stay disabled, even though they
				// were enabled just above.
				if (isAfterTrade) {
					btnLimitUp.setOnClickListener(null);
					btnLimitUp.setEnabled(false);
				} else
					btnLimitUp.setOnClickListener(limitUpClickListener);
			}
			if(btnLimitDown!=null) {
				btnLimitDown.setEnabled(true);
				if (isAfterTrade) {
					btnLimitDown.setOnClickListener(null);
					btnLimitDown.setEnabled(false);
				}else
					btnLimitDown.setOnClickListener(limitDownClickListener);
			}
			if(btnCurrentPrice!=null) {
				// A handler is attached only when none is present; a previous res-true call
				// removed it, so a true-then-false sequence enables the button again.
				if(!btnCurrentPrice.hasOnClickListeners()){
					btnCurrentPrice.setEnabled(true);
					btnCurrentPrice.setOnClickListener(currentPriceClickListener);
				}
			}
		}
	}

	private void applyDefaultCondition() {
		// Selects the ROD, IOC or FOK radio from the order settings' stored status, and only in
		// orderOnly mode.
		if (orderOnly) {
			if (accountInfo != null){
				onPriceChanged(accountInfo.getOrderSoStatus());
			}
		}
	}

	@Override
	protected void resetVolume() {
		super.resetVolume();
		// After the superclass resets the volume, matching mode also restores the default validity
		// condition.
		if (accInfo.isOpenStockMatching()){
			applyDefaultCondition();
		}
	}

	protected AdapterView.OnItemSelectedListener priceSpinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is skipped; position p maps to item p-1, so position 2 reads names[1].
			int itemIndex = position - 1;
			if (itemIndex == -1) {
				return;
			}
			// Server-supplied names are matched by substring, in the order 跌停, 平盤, 漲停, with
			// everything else handled as current price.
			if (tpParameters.getSOPRICEFLAG_NAME() != null) {
				String[] priceFlagName = tpParameters.getSOPRICEFLAG_NAME();
				if (priceFlagName[itemIndex].contains("跌停")) {
					setLimitDownPrice();
					priceInput.requestFocus();
				} else if (priceFlagName[itemIndex].contains("平盤")) {
					// The box holds the 平盤 label itself, tagged #5; onPriceUp and onPriceDown
					// later turn it into yClose.
					quantityInput.setText("平盤");
					quantityInput.setTextColor(-10496);
					quantityInput.setTag("#5");
					priceInput.requestFocus();
				} else if (priceFlagName[itemIndex].contains("漲停")) {
					setLimitUpPrice();
					priceInput.requestFocus();
				} else {
					// On the first current-price pick with a stock only firstPriceEdit is cleared;
					// later picks rebuild the price unless After is checked or the box is empty.
					if (orderOnly) {
						if(currentItem != null){
							if(!firstPriceEdit) {
								if(!((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()&& !TextUtils.isEmpty(quantityInput.getText().toString()))
									quantityInput.setText(tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo));
							}else{
								firstPriceEdit = false;
							}
						}else
							quantityInput.setText("");

					} else
						quantityInput.setText(currentItem.deal);
					// After locks the box to 定價 with tag #3; otherwise it stays editable with tag
					// M1.
					if (!((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()) {
						quantityInput.setEnabled(true);
						quantityInput.setTextColor(Color.WHITE);
						quantityInput.setTag("M1");
					} else {
						quantityInput.setText("定價");
						quantityInput.setTextColor(Color.WHITE);
						quantityInput.setTag("#3");
						quantityInput.setEnabled(false);
					}
				}
			} else {
				// Fixed list in the default order: 0 current price, 1 limit-up, 2 平盤, 3
				// limit-down; any other index empties the box and clears its tag.
				if (itemIndex == 0) {
					if (orderOnly) {
						if(currentItem != null){
							if(!firstPriceEdit) {
								if(!((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()&& !TextUtils.isEmpty(quantityInput.getText().toString()))
									quantityInput.setText(tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo));
							}else{
								firstPriceEdit = false;
								quantityInput.setText(currentItem.deal);
							}
						}else
							quantityInput.setText("");

					} else
						quantityInput.setText(currentItem.deal);
					quantityInput.setEnabled(true);
					quantityInput.setTextColor(Color.WHITE);
					if (quantityInput.getText().toString().equals("市價")) {
						quantityInput.setTag("M");
					} else {
						quantityInput.setTag("M1");
					}
				} else if (itemIndex == 1) {
					// SOLIMIT 0 always applies limit-up. SOLIMIT 1 uses the side, which matches
					// the two-item lists onCreateView builds: a buy gets limit-up and any other
					// side gets limit-down.
					if(TPParameters.getInstance().getSOLIMIT() == 0) {
						setLimitUpPrice();
						priceInput.requestFocus();
					}else if(TPParameters.getInstance().getSOLIMIT() == 1) {
						if (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).getCheckedRadioButtonId() == ViewIds.s_rb_buy) {
							setLimitUpPrice();
							priceInput.requestFocus();
						} else {
							setLimitDownPrice();
							priceInput.requestFocus();
						}
					}
				} else if (itemIndex == 2) {
					quantityInput.setText("平盤");
					quantityInput.setTextColor(-10496);
					quantityInput.setTag("#5");
					priceInput.requestFocus();
				} else if (itemIndex == 3) {
					setLimitDownPrice();
					priceInput.requestFocus();
				} else {
					quantityInput.setText("");
					quantityInput.setEnabled(true);
					quantityInput.setTag(null);
				}

				// 漲停/跌停選項在 ETF 限制下改為自動更新並提示
				if (currentItem != null && accInfo.isFirst_ETF_limit) {
					// The label is read from the adapter at the spinner position, not at
					// itemIndex.
					String etfLimitFlagName = (String) priceAdapter2.getItem(position);
					if (etfLimitFlagName != null && isUnlimitedPrice()
							&& (etfLimitFlagName.contains("漲停") || etfLimitFlagName.contains("跌停"))) {
						// For an unlimited-price stock, picking a limit label turns autoRefresh
						// on, stores the label in etfCode and shows the ETF limit dialog; any
						// other pick turns autoRefresh off.
						autoRefresh = true;
						if (etfLimitFlagName.contains("漲停")) {
							etfCode = "漲停";
						} else if (etfLimitFlagName.contains("跌停")) {
							etfCode = "跌停";
						}
						showEtfLimitMessage3();
					} else {
						autoRefresh = false;
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	protected RadioGroup.OnCheckedChangeListener conditionCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Clears focus from the code box on any condition change, except during the
			// after-trade session.
			if (codeEditText != null && !isAfterTrade) {
				codeEditText.clearFocus();
			}
		}
	};

	protected RadioGroup.OnCheckedChangeListener priceTypeCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// s_rb_price_type1 maps to setPriceType(0) and s_rb_price_type2 to setPriceType(1);
			// other ids, such as -1 after clearCheck, only clear focus.
			if (codeEditText != null) {
				codeEditText.clearFocus();
			}
			if (checkedId == ViewIds.s_rb_price_type1) {
				setPriceType(0);
			} else if (checkedId == ViewIds.s_rb_price_type2) {
				setPriceType(1);
			}
		}

	};

	@Override
	protected void onPriceChanged(String priceType) {
		// "1" selects ROD, "2" IOC, "3" FOK, and anything else ROD. priceType must be non-null,
		// and nothing happens when rootView is null.
		int radioID=0;
		if (rootView != null) {
			if (priceType.equals("1")) {
				radioID = ViewIds.s_rb_rod;
				if (rootView != null && rootView.findViewById(radioID) != null)
					((RadioButton) rootView.findViewById(radioID)).setChecked(true);
			} else if (priceType.equals("2")) {
				radioID = ViewIds.s_rb_ioc;
				if (rootView != null && rootView.findViewById(radioID) != null)
					((RadioButton) rootView.findViewById(radioID)).setChecked(true);
			} else if (priceType.equals("3")) {
				radioID = ViewIds.s_rb_fok;
				if (rootView != null && rootView.findViewById(radioID) != null)
					((RadioButton) rootView.findViewById(radioID)).setChecked(true);
			} else {
				radioID = ViewIds.s_rb_rod;
				if (rootView != null && rootView.findViewById(radioID) != null)
					((RadioButton) rootView.findViewById(radioID)).setChecked(true);
			}
		}
	}

	protected boolean isPriceSpinnerHidden() {
		// Returns the inverse of the stock-matching flag; refreshOrderView uses it to decide
		// whether the cancel button stays visible.
		if(!accInfo.isOpenStockMatching()) {
			return true;
		}else{
			return false;
		}
	}

	protected boolean isFirstLoad() {
		// Always true here, so onCreateView shows the info dialog and sets up the quick buttons
		// before the other views; a subclass returning false moves setupQuickButtons later.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before super.onCreateView runs.
		pendingInit = true;
		super.onCreateView(inflater, container, savedInstanceState);
		if (isFirstLoad()) {
			showInfoDialog("證券");
			setupQuickButtons();
		}
		stockName = (TextView) rootView.findViewById(ViewIds.StockNameTextView);
		setupViews();
		setupBestFiveView();
		bindViews();
		initPriceView();
		TextView titleView = (TextView) actionBarView.findViewById(ViewIds.tv_function_title);
		titleView.setText(ACCInfo.getStringValue("SO_TRADE_TITLE"));

		changeImage = (ImageView) rootView.findViewById(ViewIds.But_Change);
		changeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				// Set before validation, unlike checkStockCodeAndSubmit, which sets it only after
				// validation passes.
				amountShown = true;
				if (!canChangeStock()) {
					return;
				}
				// The first clause reduces to codeChanged or no stock loaded. For example, "2330"
				// passes the length check and is validated, while a 7-character code goes to the
				// message branch.
				if ((codeChanged || ((!codeChanged) && (currentItem == null)))
						&& (codeEditText != null) && (codeEditText.getText().toString().length() <= 6)
						&& (codeEditText.getText().toString().length() >= 1)) {
					if (!((IFunction) activity).validate(codeEditText.getText().toString().trim(),
							settingProperties.getProperty("KEY_IN_RULE4"),
							settingProperties.getProperty("INPUT_RULE4"))) {
							codeEditText.setTextColor(SkinUtility.getSkinColor(ThemeColors.errorText));
							// 0 is View.VISIBLE.
							errorLayout.setVisibility(0);
							return;
					} else {
						onStockCodeEntered(codeEditText.getText().toString());
						codeChanged = false;
					}
				} else {
					// A code that is unchanged while a stock is loaded, or one of the wrong
					// length, posts message 7 with an empty payload to uiHandler instead.
					Message localMessage = new Message();
					localMessage.what = 7;
					localMessage.obj = "";
					uiHandler.sendMessage(localMessage);
				}
				if (codeEditText != null) {
					AppConfigHelper.hideKeyboard(activity);
				}
			}
		});

		quantityInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
		// The typed price is validated when the box loses focus, unless the fragment is finishing.
		quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(isFinished())
					return;
				if (!hasFocus)
					validatePrice(quantityInput.getText());
			}
		});

		quantityInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Any text that is not a float, such as 市價, 定價 or an empty box, is cleared on
				// touch and retagged M1. Returning false lets the touch go on to normal focus and
				// cursor handling.
				try {
					Float.valueOf(quantityInput.getText().toString());
				} catch (Exception ex) {
					quantityInput.setText("");
					quantityInput.setTextColor(Color.WHITE);
					quantityInput.setTag("M1");
					if (accInfo.isOpenStockMatching())
						priceSpinner.setSelection(0);

				}
				return false;
			}
		});

		orderTypeGroup = ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TRADETYPE));
		// Only when margin flag 0 is set: code 1 sets goSaveTemp with autoFilled off, 2 clears
		// both, 3 clears goSaveTemp and turns autoFilled on, and any other code changes neither.
		if (accountInfo != null && accountInfo.isMarginFlagSet(0)) {
			int priceTp = getPriceTypeCode();

			if (priceTp == 1) {
				accInfo.setGoSaveTemp(true);
				autoFilled = false;
			} else if (priceTp == 2) {
				accInfo.setGoSaveTemp(false);
				autoFilled = false;
			} else if (priceTp == 3) {
				accInfo.setGoSaveTemp(false);
				autoFilled = true;
			}
		}

		initViews();
		// Price buttons stay disabled until a stock is loaded.
		onPriceModeChanged(currentItem == null? true : false);
		// For a "06" stock, the after-trade session hides the segment and hides RB_Share for GD;
		// the regular session disables loan, ticket and After.
		if(currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("06")){
			if(isAfterTrade) {
				setSegmentVisible(false);
				if(currentItem.type.toUpperCase().equals("GD")){
					rootView.findViewById(ViewIds.RB_Share).setVisibility(View.GONE);
				}else {
					rootView.findViewById(ViewIds.RB_Share).setVisibility(View.VISIBLE);
				}
			}
			else {
				setSegmentVisible(true);
				rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
				rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
				rootView.findViewById(ViewIds.RB_After).setEnabled(false);
			}
		}
		// Only pre-fill arrays with at least nine slots reach this; the six-slot snapshot from
		// onBestFiveUpdated does not. "0" selects Normal, "1" Share, "2" After, anything else
		// clears the group, and onQuantityChanged then applies the result.
		if (tradeAccounts != null && tradeAccounts.length > 8
				&& !TextUtils.isEmpty(tradeAccounts[8])) {
			if (tradeAccounts[8].equals("0")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_Normal))
						.setChecked(true);
			} else if (tradeAccounts[8].equals("1")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_Share))
						.setChecked(true);
			} else if (tradeAccounts[8].equals("2")) {
				((RadioButton) rootView.findViewById(ViewIds.RB_After))
						.setChecked(true);
			} else {
				((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE))
						.clearCheck();
			}
			onQuantityChanged(((RadioGroup) rootView
					.findViewById(ViewIds.SO_SRG_TYPE))
					.getCheckedRadioButtonId());
		}

		refreshBestFive();

		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(bsCheckListener);
		hintView = ((TextView) rootView.findViewById(ViewIds.TV_Loan));
		dayTradeView = (TextView) rootView.findViewById(ViewIds.TV_DATTRADE);
		// The field named priceInput holds the ET_VOL box, and quantityInput, assigned above,
		// holds ET_Price.
		priceInput = ((EditText) rootView.findViewById(ViewIds.ET_VOL));
		unitLabel = (TextView) rootView.findViewById(ViewIds.TV_Unit);
		commentLabel = (TextView) rootView.findViewById(ViewIds.TV_Comment);
		// showUnitInfo reads the stock's unit, so it runs only when the unit is present.
		if ((currentItem != null) && (currentItem.unit != null)) {
			showUnitInfo();
		}
		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).setOnCheckedChangeListener(tradeTypeCheckListener);

		// The watcher is added after the deal is written, so that first setText does not fire
		// refreshWatcher.
		if (currentItem != null) {
			quantityInput.setText(currentItem.deal);
			fillPriceFromStock();
			quantityInput.addTextChangedListener(refreshWatcher);
		}
		quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		quantityInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
				if(isFinished())
					return false;
				validatePrice(quantityInput.getText());
				// Returning false lets the default editor action run after validation.
				return false;
			}
		});

		// A single RepeatTouchListener serves the price tick buttons, the scroll layout tagged
		// "background" and the volume buttons.
		RepeatTouchListener onTouch = new RepeatTouchListener();
		((ImageButton) rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(onTouch);
		((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(onTouch);
		LinearLayout layout = (LinearLayout) rootView.findViewById(ViewIds.scroll_view_layout);
		layout.setTag("background");
		layout.setOnTouchListener(onTouch);
		// The side comes from BSMODE, except in orderOnly mode with a pre-fill array and a stock
		// already loaded, where the current side is kept.
		if (orderOnly) {
			if(tradeAccounts == null)
				setBsButtonState(accInfo.getBSMODE());
			else if (currentItem == null){
				setBsButtonState(accInfo.getBSMODE());
			}
		} else
			setBsButtonState(accInfo.getBSMODE());

		setupFirstSellCheckBox();
		if (!isFirstLoad()) {
			setupQuickButtons();
		}
		((ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(onTouch);
		((ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(onTouch);
		// In matching mode this also reapplies the default validity condition.
		resetVolume();
		// A pre-filled code is queried first; otherwise, during a multi-account login, the code
		// kept by saveInputState is queried.
		if (tradeAccounts != null && !TextUtils.isEmpty(tradeAccounts[0])) {
			onStockCodeEntered(tradeAccounts[0]);
		} else {
			if (accInfo.isMultiAccountLoginProcess() && !TextUtils.isEmpty(savedStockCode)) {
				onStockCodeEntered(savedStockCode);
			}
		}
		initOrderTypeView();

		priceSpinner = (CustomGetPriceSpinner) rootView.findViewById(ViewIds.Btn_GetPrice);

		// Server names take priority. Without them, SOLIMIT 1 gives two items chosen by the side
		// checked at this moment, SOLIMIT 2 gives only 現價, and any other value keeps the default
		// four.
		if (accInfo.isOpenStockMatching()) {
			if (tpParameters.getSOPRICEFLAG_NAME() != null)
				priceItems = tpParameters.getSOPRICEFLAG_NAME();
			else if(TPParameters.getInstance().getSOLIMIT() == 1) {
				if (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).getCheckedRadioButtonId() == ViewIds.s_rb_buy) {
					priceItems = new String[] { "現價", "漲停" };
				} else {
					priceItems = new String[] { "現價", "跌停" };
				}
			}else if(TPParameters.getInstance().getSOLIMIT() == 2) {
				priceItems = new String[] { "現價" };
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
					LayoutIds.order_get_price_spinner_item, ViewIds.text1, priceItems);
			adapter.setDropDownViewResource(LayoutIds.order_get_price_spinner_dropdown_item);
			priceAdapter2 = new HeaderSpinnerAdapter(adapter,
					LayoutIds.order_get_price_spinner_item, activity);
			priceSpinner.setAdapter(priceAdapter2);

			priceSpinner.setOnItemSelectedListener(priceSpinnerListener);
			priceSpinner.setSpinnerEventsListener(this);

			// The spinner is enabled only for a stock whose market type is known and not "06"; the
			// price bar is hidden in both cases.
			if (currentItem != null && currentItem.marketType != null
					&& !currentItem.marketType.equals("06")) {
				priceSpinner.setEnabled(true);
				priceSpinner.setClickable(true);
				rootView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);
			} else {
				priceSpinner.setClickable(false);
				priceSpinner.setEnabled(false);
				rootView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);
			}

			((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_CONDITION)).setOnCheckedChangeListener(conditionCheckListener);
			((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_PRICE_TYPE)).setOnCheckedChangeListener(priceTypeCheckListener);

			rootView.findViewById(ViewIds.so_layout_getprice_button).setVisibility(View.GONE);
			if (isAfterTrade) {
				rootView.findViewById(ViewIds.layout_condition).setVisibility(View.GONE);
				rootView.findViewById(ViewIds.layout_type).setVisibility(View.GONE);
			} else {
				rootView.findViewById(ViewIds.layout_condition).setVisibility(View.VISIBLE);
				rootView.findViewById(ViewIds.layout_type).setVisibility(View.VISIBLE);
			}
			// Moves the dropdown below the spinner by its height, then removes itself so the
			// offset is added only once rather than on every layout pass.
			priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset() + priceSpinner.getHeight());
					priceSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		} else {
			// Without stock matching, the condition and price-type rows are hidden and the
			// get-price button is shown instead.
			rootView.findViewById(ViewIds.layout_condition).setVisibility(View.GONE);
			rootView.findViewById(ViewIds.layout_type).setVisibility(View.GONE);
			rootView.findViewById(ViewIds.so_layout_getprice_button).setVisibility(View.VISIBLE);
		}
		// With no pre-fill, the cursor goes to the end of the volume box.
		if (tradeAccounts == null) {
			priceInput.setSelection(priceInput.getText().length());
		}

		setConfirmEnabled(currentItem == null ? false : true);
		if(accInfo.isEnableOrderHint()) {
			actionBarView.findViewById(ViewIds.iv_order_menu)
						 .setOnClickListener(new View.OnClickListener() {
							 @Override
							 public void onClick(View view) {
								 // A second tap while the popup is showing is ignored.
								 if (orderMenuDialog != null && orderMenuDialog.isShowing())
									 return;
								 AppConfigHelper.hideKeyboard(activity);
								 orderMenuDialog = new OrderSetupPopup(activity, 0);
								 orderMenuDialog.setOrderConfirmFlag(true);
								 orderMenuDialog.showAt(rootView);
								 orderMenuDialog.setDismissListener(new OrderSetupPopup.DismissListener() {
									 @Override
									 public void dismiss() {
										 // On dismiss the order settings are reloaded for
										 // brokerId, so changes made in the popup reach the hint
										 // and later order logic.
										 accountInfo = new OrderSettings(activity,
																		 brokerId);
										 updateOrderHint();
									 }
								 });
							 }
						 });
		}
		return rootView;
	}

	/**
	 * Runs only with a stock loaded. It sets control visibility by market type and session, fills
	 * the price box, refreshes the quote views and reapplies the price-type and order-type rules.
	 */
	@Override
	protected void refreshOrderView() {
		if (currentItem != null) {
			refreshStockView();
			showUnitInfo();
			if(currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("06")){
				if(isAfterTrade && currentItem.marketType.equals("06")) {
					// For a "06" stock in the after-trade session with matching mode on, the
					// spinner, condition, type and info views are hidden and selectedIndex3 is
					// forced to 0.
					if (accInfo.isOpenStockMatching()) {
						priceSpinner.setEnabled(false);
						priceSpinner.setClickable(false);
						rootView.findViewById(ViewIds.layout_condition).setVisibility(View.GONE);
						rootView.findViewById(ViewIds.layout_type).setVisibility(View.GONE);
						rootView.findViewById(ViewIds.ib_info).setVisibility(View.GONE);
						priceSpinner.setVisibility(View.INVISIBLE);
						setInfoButton(false);
						cancelButton.setVisibility(View.GONE);
						selectedIndex3 = 0;
					}else{
						cancelButton.setVisibility(View.GONE);
					}
					// With isAfterTrade true, this enables only the current-price button; the
					// limit buttons stay disabled.
					onPriceModeChanged(false);
					setSegmentVisible(false);
					updateSecurityView();
					if (currentItem.type.toUpperCase().equals("GD")) {
						rootView.findViewById(ViewIds.RB_Share).setVisibility(View.GONE);
					}else {
						rootView.findViewById(ViewIds.RB_Share).setVisibility(View.VISIBLE);
					}
				}
				else {
					// In the regular session, a "06" stock cannot use loan, ticket or After, and a
					// GD stock also cannot use Share.
					setSegmentVisible(true);
					rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
					rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
					rootView.findViewById(ViewIds.RB_After).setEnabled(false);
					if (currentItem.type.toUpperCase().equals("GD")) {
						rootView.findViewById(ViewIds.RB_Share).setEnabled(false);
					}
				}
			}
			else {
				priceSpinner.setVisibility(View.VISIBLE);
				boolean hasStockMatching = false;
				if (isAfterTrade) {
					cancelButton.setVisibility(View.GONE);
				}
				else if(!hasStockMessage() && accInfo.isSMFlag()){
					cancelButton.setVisibility(View.VISIBLE);
					if(isPriceSpinnerHidden()){
						hasStockMatching = true;
					}
				}else {
					cancelButton.setVisibility(View.GONE);
				}
				if (accInfo.isOpenStockMatching()) {
					rootView.findViewById(ViewIds.layout_condition).setVisibility(View.VISIBLE);
					rootView.findViewById(ViewIds.layout_type).setVisibility(View.VISIBLE);
					// In matching mode hasStockMatching is always false, because
					// isPriceSpinnerHidden returns false, so the info button is shown and the
					// cancel button hidden.
					if(!hasStockMatching) {
						rootView.findViewById(ViewIds.ib_info).setVisibility(View.VISIBLE);
						cancelButton.setVisibility(View.GONE);
					}
				}
				setSegmentVisible(true);
				rootView.findViewById(ViewIds.RB_After).setEnabled(true);
				rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(true);
				rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(true);
				rootView.findViewById(ViewIds.RB_Share).setEnabled(true);
			}

			// After fixes the price at 定價 and disables the price buttons and the spinner.
			if (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE))
					.getCheckedRadioButtonId() == ViewIds.RB_After) {
				quantityInput.setText("定價");
				quantityInput.setTextColor(Color.WHITE);
				quantityInput.setTag("#3");
				quantityInput.setEnabled(false);
				onPriceModeChanged(true);
				if (accInfo.isOpenStockMatching())
					priceSpinner.setEnabled(false);
			} else {
				// With setting 5 off, a box already in market type keeps its 市價 text.
				if (!accountInfo.isSetting5Enabled()) {
					if(!((RadioButton)rootView.findViewById(ViewIds.s_rb_price_type2)).isChecked()) {
						quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.deal));
					}
				} else {
					quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.deal));
				}
				// With orderOnly and feature 1, a buildMessage result of NO_PRICE_VALUE switches
				// to market mode; otherwise the formatted result is shown. With setting 5 off and
				// market already checked, the type goes back to typed price with tag M1.
				if (orderOnly && accountInfo.isFeatureEnabled(1)) {
					if (currentItem != null){
						String price=tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo);
						if (!accountInfo.isSetting5Enabled()) {
							if(!((RadioButton)rootView.findViewById(ViewIds.s_rb_price_type2)).isChecked()) {
								if(price.equals(StockTypes.NO_PRICE_VALUE))
									setPriceType(1);
								else
									quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, price));
							}
							else {
								((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
								quantityInput.setTag("M1");
							}
						} else {
							if (((RadioButton)rootView.findViewById(ViewIds.s_rb_price_type2)).isChecked())
								setPriceType(1);
							else{
								if(price.equals(StockTypes.NO_PRICE_VALUE))
									setPriceType(1);
								else
									quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, price));
							}
						}
					}
					else
						quantityInput.setText("");
				} else {
					// The deal is used if present and non-zero, else yClose, else empty; for
					// example, deal "0" with yClose "48.5" gives "48.5".
					String quantity;
					if (currentItem.deal != null && !currentItem.deal.equals("") && !currentItem.deal.equals("0"))
						quantity = currentItem.deal;
					else if (currentItem.yClose != null && !currentItem.yClose.equals("") && !currentItem.yClose.equals("0"))
						quantity = currentItem.yClose;
					else
						quantity = "";
					quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, quantity));
				}
				// This overwrites the tag even after setPriceType(1) set M; in matching mode
				// fillPriceFromStock then sees 市價 and sets M again.
				quantityInput.setTag("M1");
				quantityInput.setTextColor(Color.WHITE);
				fillPriceFromStock();
				// Removing before adding keeps refreshWatcher from being registered twice across
				// refreshes.
				quantityInput.removeTextChangedListener(refreshWatcher);
				quantityInput.addTextChangedListener(refreshWatcher);

				// For stocks outside "06", the price buttons are enabled and, in matching mode,
				// the spinner too unless market mode is on.
				if(currentItem.marketType != null && !currentItem.marketType.equals("06")) {
					onPriceModeChanged(false);
					if (accInfo.isOpenStockMatching() && selectedIndex3 != 1) {
						priceSpinner.setEnabled(true);
						priceSpinner.setClickable(true);
					}
				}
			}

			clearBestFive();
			resetPriceAdapter();
			updateCurrencyLabel();
			refreshBestFive();

			// In the after-trade session with After checked, the form is reset but the code is
			// kept; resetForm nulls currentItem, so the code is read first and the limit-price
			// block below is skipped.
			if (isAfterTrade && ((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_TYPE)).getCheckedRadioButtonId() == ViewIds.RB_After){
				String code = currentItem.code;
				resetForm();
				codeEditText.setText(code);
				codeEditText.clearFocus();
			}

			if (accInfo.isOpenStockMatching() && currentItem != null && priceSpinner != null) {
				// A limit-price stock falls back to typed price with market type allowed; other
				// stocks allow market type only with Share or After checked.
				if (isLimitPriceStock()) {
					priceSpinner.setEnabled(true);
					if (rootView != null && rootView.findViewById(ViewIds.s_rb_price_type1) != null) {
						((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
					}
					setPriceType2Enabled(true);
				} else {
					if (selectedIndex3 != 1)
						priceSpinner.setEnabled(true);
					if (!((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked()
							&& !((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()) {
						setPriceType2Enabled(false);
					}else{
						setPriceType2Enabled(true);
					}
				}
			}

			updateOrderHint();
			if (accInfo.isOpenStockMatching()) {
				// Reapplies the order-type rules so that tick, validity and price-box state agree
				// with the changes above.
				onQuantityChanged(((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_TYPE)).getCheckedRadioButtonId());
			}
			setConfirmEnabled(true);
		}
	}

	@Override
	public void onDropdownOpened() {
		// The spinner background and text colour switch while the dropdown is open, and the
		// keyboard is hidden so it does not cover the list.
		priceSpinner.setBackground(activity.getResources().getDrawable(DrawableRes.order_get_price_spinner_selector2, null));
		priceAdapter2.updateTextColor(true);
		AppConfigHelper.hideKeyboard(activity);
    }

	@Override
	public void onDropdownDismissed() {
		priceSpinner.setBackground(activity.getResources().getDrawable(DrawableRes.order_get_price_spinner_selector, null));
		priceAdapter2.updateTextColor(false);
	}

	@Override
	protected TradeInfo buildTradeInfo(View cardView) {
		// In market mode the price flag is M and the price is the box text as shown, for example
		// 市價.
		TradeInfo tradeInfo = super.buildTradeInfo(cardView);
		if (accInfo.isOpenStockMatching()) {
			if (selectedIndex3 == 1) {
				tradeInfo.setPriceFlag("M");
				tradeInfo.setPrice(quantityInput.getText().toString().trim());
			}

			// ROD sends "", IOC "2", FOK "1", and no selection "". These codes differ from the
			// ones onPriceChanged accepts, where "2" selects IOC and "3" selects FOK.
			if (((RadioButton) cardView.findViewById(ViewIds.s_rb_rod)).isChecked())
				tradeInfo.setTimeInForceCode("");
			else if (((RadioButton) cardView.findViewById(ViewIds.s_rb_ioc)).isChecked())
				tradeInfo.setTimeInForceCode("2");
			else if (((RadioButton) cardView.findViewById(ViewIds.s_rb_fok)).isChecked())
				tradeInfo.setTimeInForceCode("1");
			else
				tradeInfo.setTimeInForceCode("");
		}
		return tradeInfo;
	}

	@Override
	protected void resetForm() {
		// The push subscription is dropped before currentItem is nulled.
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}
		currentItem = null;
		tradeAccounts = null;
		if (stockStatusIcon != null)
			stockStatusIcon.setVisibility(View.GONE);
		codeEditText.setText("");
		codeEditText.setTag("");
		stockName.setText("");
		if(itemNameAnimationLayout != null) {
			itemNameAnimationLayout.clearAnimation();
			itemNameAnimationLayout.setVisibility(View.GONE);
		}
		unitLabel.setText("");
		commentLabel.setText("");
		// true disables all three price buttons until a stock is loaded again.
		onPriceModeChanged(true);
        rootView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);

		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE))
				.check(ViewIds.RB_Normal);
		resetPriceInput();
		refreshViews();
		selectPayType();
        // The side is cleared only in orderOnly mode with setting 5 on while showHint is false.
        if(orderOnly && accountInfo.isSetting5Enabled() && !showHint){
            // 清空買賣別，回到預設狀態
	        clearBuySell();
            ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE))
                    .check(ViewIds.RB_Normal);
            //交易種類重設
            ((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).setEnabled(true);
            ((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket)).setEnabled(true);
        }
		// setPriceType(-1) enables the spinner, so disabling it and resetting the selection must
		// come after it.
		if (accInfo.isOpenStockMatching()) {
			resetPriceType(true);
			priceSpinner.setEnabled(false);
			priceSpinner.setSelection(0);
			applyDefaultCondition();
			setValidityEnabled(false);
			rootView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);
			setPriceType2Enabled(false);
		}
		fillDefaultVolume();
		setLoanText(null);
		rootView.findViewById(ViewIds.tv_curr).setVisibility(View.GONE);
		rootView
				.findViewById(ViewIds.nobuynosell).setVisibility(View.GONE);
		clearBestFive();
		resetPriceAdapter();
		priceAdapter.reset();
		buyChecked = false;
		amountShown = false;
		// Forces the next submit to query the code again, even if it is the same code.
		codeChanged = true;
		flagR1 = false;
		setFirstSellChecked(false);
		onBuyModeChanged(false);
		// Clears the code kept for the multi-account login, so onCreateView does not query it
		// again.
		savedStockCode = "";
		codeEditText.requestFocus();
		// Confirm stays disabled until refreshOrderView loads a stock.
		setConfirmEnabled(false);
	}

	@Override
	protected void checkStockCodeAndSubmit() {
		// Queries only when the code changed or no stock is loaded, and the code is 1 to 6
		// characters long; invalid input turns the code red and shows the error row. The keyboard
		// is hidden in every case that does not return early.
		if ((codeChanged || (!codeChanged) && (currentItem == null))
				&& (codeEditText != null) && (codeEditText.getText().toString().length() <= 6)
				&& (codeEditText.getText().toString().length() >= 1)) {
			if (!((IFunction) activity).validate(codeEditText.getText().toString().trim(),
					settingProperties.getProperty("KEY_IN_RULE4"),
					settingProperties.getProperty("INPUT_RULE4"))) {
				codeEditText.setTextColor(SkinUtility.getSkinColor(ThemeColors.errorText));
				errorLayout.setVisibility(View.VISIBLE);
				return;
			}

			amountShown = true;
			onStockCodeEntered(codeEditText.getText().toString());
			codeChanged = false;
		}
		if (codeEditText != null) {
			AppConfigHelper.hideKeyboard(activity);
		}
	}

	protected void saveInputState() {
		// Keeps the code box's tag, not its text; resetForm sets the tag to "".
		if (codeEditText != null && codeEditText.getTag() != null){
			savedStockCode = codeEditText.getTag().toString();
		}

		// oldPriceText takes the ET_Price text and oldVolText the ET_VOL text.
		if (quantityInput != null) {
			oldPriceText = quantityInput.getText().toString();
		}

		if (priceInput != null) {
			oldVolText = priceInput.getText().toString();
		}
	}

	protected void showUnitInfo() {
		// type must be non-null. Non-GD stocks show the unit in 股. For GD the unit must parse as
		// an integer, and the 台兩 figure uses integer division by 10: unit "375" gives 37 and the
		// comment "(375台錢)".
		if (!currentItem.type.toUpperCase().equals("GD")) {
			unitLabel.setText("1單位");
			String text = "" + currentItem.unit + "股";
			commentLabel.setText(text);
		} else {
			String str0 = "1單位"
					+ "="
					+ (Integer.parseInt(currentItem.unit) / 10)
					+ "台兩";
			unitLabel.setText(str0);
			String str = "(" + currentItem.unit + "台錢)";
			commentLabel.setText(str);
		}
		unitLabel.setSingleLine(true);
	}

	protected boolean canChangeStock() {
		// Always true here; the change-image click stops early when an override returns false.
		return true;
	}

	protected void setValidityEnabled(boolean isShareType) {
		// true checks ROD and disables FOK and IOC; false re-enables both but leaves the current
		// choice as it is.
		if (isShareType) {
			((RadioButton) rootView.findViewById(ViewIds.s_rb_rod)).setChecked(true);
			((RadioButton) rootView.findViewById(ViewIds.s_rb_fok)).setEnabled(false);
			((RadioButton) rootView.findViewById(ViewIds.s_rb_ioc)).setEnabled(false);
		} else {
			((RadioButton) rootView.findViewById(ViewIds.s_rb_fok)).setEnabled(true);
			((RadioButton) rootView.findViewById(ViewIds.s_rb_ioc)).setEnabled(true);
		}
	}

	protected void resetPriceType(boolean reset) {
		// With reset false and a stock loaded, nothing changes.
		if (reset || currentItem == null) {
			setPriceType(-1);
		}
	}

	protected void initViews() {
		cancelButton = ((ImageView) rootView.findViewById(ViewIds.IV_QuerySM));

		// Any exception while reading the cancel button's parent is ignored, leaving
		// containerGroup as it was.
		try {
			containerGroup = (ViewGroup) cancelButton.getParent();
		} catch (Exception e) {
		}
		setupQueryIcon(rootView);
	}

	protected void showEtfLimitMessage3() {
		// The message text is looked up under the CAP_FIRST5_ETF_LIMIT_MSG key.
		DialogHelper.createMessageDialog(activity,
				ACCInfo.getStringValue("CAP_FIRST5_ETF_LIMIT_MSG")).show();
	}

	@Override
	public void onPriceDown() {
		// 平盤 becomes yClose and 漲停 becomes upPrice; any other text is used as it is. For example,
		// 平盤 with yClose "50" is formatted by formatPrice("50", false).
		String priceText = quantityInput.getText().toString();
		String price;
		if (priceText.contains("平盤"))
			price = currentItem.yClose;
		else if (priceText.contains("漲停"))
			price = currentItem.upPrice;
		else
			price = priceText;
		if (checkPriceInput()) {
			// tickMode 2 marks a step down and the result is retagged M1; nothing changes when
			// checkPriceInput fails.
			tickMode = 2;
			quantityInput.setText(formatPrice(price, false));
			quantityInput.setTextColor(Color.WHITE);
			quantityInput.setTag("M1");
			fillPriceFromStock();
		}
	}

	@Override
	public void onPriceUp() {
		// Mirror of onPriceDown: 平盤 becomes yClose and 跌停 becomes downPrice, with tickMode 1 and
		// formatPrice(price, true).
		String priceText = quantityInput.getText().toString();
		String price;
		if (priceText.contains("平盤"))
			price = currentItem.yClose;
		else if (priceText.contains("跌停"))
			price = currentItem.downPrice;
		else
			price = priceText;

		if (checkPriceInput()) {
			tickMode = 1;
			quantityInput.setText(formatPrice(price, true));
			quantityInput.setTextColor(Color.WHITE);
			quantityInput.setTag("M1");
			fillPriceFromStock();
		}
	}

	@Override
	protected void setLimitUpPrice() {
	    // In matching mode the box shows the 漲停 label in red with tag #9, and focus moves to the
	    // volume box.
	    if(accInfo.isOpenStockMatching()){
            quantityInput.setText("漲停");
            priceInput.requestFocus();
            quantityInput.setTextColor(Color.RED);
            quantityInput.setTag("#9");
            showEtfLimitMessage();
        }else {
			super.setLimitUpPrice();
		}
	}

	@Override
	protected void setLimitDownPrice() {
        // In matching mode the box shows the 跌停 label with tag #1; otherwise the superclass fills
        // the price.
        if(accInfo.isOpenStockMatching()){
            quantityInput.setText("跌停");
            priceInput.requestFocus();
            quantityInput.setTextColor(-16751104);
            quantityInput.setTag("#1");
            showEtfLimitMessage();
        }else {
			super.setLimitDownPrice();
		}
	}

	@Override
	public void setBsButtonState(String status) {
		RadioButton buyBtn = ((RadioButton) rootView
				.findViewById(ViewIds.s_rb_buy));
		RadioButton sellBtn = ((RadioButton) rootView
				.findViewById(ViewIds.s_rb_sell));

		// "1" selects buy and "2" sells, each with its background; any other value clears both.
		// status must be non-null.
		if (status.equals("1")) {
			buyBtn.setChecked(true);
			sellBtn.setChecked(false);
			rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
		} else if (status.equals("2")) {
			buyBtn.setChecked(false);
			sellBtn.setChecked(true);
			rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
		} else {
			((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS))
					.setOnCheckedChangeListener(null);
			((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS))
					.clearCheck();
			((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS))
					.setOnCheckedChangeListener(bsCheckListener);
			rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
		}
	}

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private View.OnClickListener limitUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // After the label is set, updateEtfLimit(true) marks limit-up; the limit-down handler
            // passes false.
            setLimitUpPrice();
            updateEtfLimit(true);
        }
    };

    private View.OnClickListener limitDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setLimitDownPrice();
            updateEtfLimit(false);
        }
    };

    private View.OnClickListener currentPriceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The box gets the deal formatted for the market, or stays empty when there is no
			// deal, tagged M1; an unlimited-price stock also turns autoRefresh off.
			if (currentItem == null) {
                return;
            }
			if (currentItem != null && !TextUtils.isEmpty(currentItem.deal)) {
				quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.deal));
			} else {
				quantityInput.setText("");
			}
			quantityInput.setTag("M1");
			quantityInput.setTextColor(Color.WHITE);
			priceInput.requestFocus();

            if (isUnlimitedPrice()) {
                autoRefresh = false;
            }
		}
	};
}
