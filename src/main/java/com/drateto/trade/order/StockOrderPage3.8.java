package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.STKItem;
import app.stock.util.NumberUtil;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;

import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.CertificateUtils;
import app.util.PrefStore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

public class StockOrderPage3 extends BaseTrade implements Listener, LoadingListener {
	@SuppressLint("HandlerLeak")
	protected Handler uiHandler;
	protected boolean autoRefresh;
	protected boolean autoSubmit;
	protected boolean hasAlert;
	protected String etfCode;
	protected Hashtable<String, String> costInfo;
	protected Hashtable<String, String> loanInfo;
	protected DratetoCheckBox checkBox;
	protected View.OnFocusChangeListener focusChangeListener;
	protected View.OnClickListener confirmClickListener2;
	protected View.OnClickListener cancelClickListener2;
	protected StockEditText codeEditText; // 股票代碼
	protected boolean loaded = false;
	protected boolean autoFilled = false;
	protected boolean isRefreshing = false;
	public boolean readOnly = false;
	protected String[] allocationNames;
	protected RadioGroup.OnCheckedChangeListener bsCheckListener;
	protected boolean currencyShown = false;

	protected void checkPriceRange(View view, TradeInfo info, STKItem stkItem) {
		// A missing, "--" or zero last deal has no reference price, so the user is asked to check
		// the price themselves; the spread below then usually fails and is hidden.
		if (TextUtils.isEmpty(stkItem.deal) || stkItem.deal.equals("--") || stkItem.deal.equals("0")) {
			view.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(ViewIds.deal_price)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(ViewIds.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
		}
		String priceValue = info.getPrice();
		if (isPriceCode(priceValue)) {
			// Fixed-price, flat-price and market orders have no numeric price to compare, so the
			// range warning is left in whatever state it already had.
			if (priceValue.equals("#3") || priceValue.equals("#5") || priceValue.equals("M")) {
				return;
			}
			// Limit-up "#9" and limit-down "#1" tokens are turned into a number here before the
			// spread is computed.
			priceValue = resolvePriceToken(priceValue);
		}
		try {
			// percentage distance between the order price and the last deal
			float pSpreadPercent = Float.parseFloat(NumberUtil.subtract(stkItem.deal, priceValue));
			float absSpread = Math.abs(pSpreadPercent);
			String rate = NumberUtil.divide(String.valueOf(absSpread), stkItem.deal, 2);
			BigDecimal s = new BigDecimal(rate);
			// Rounds down to a whole percent, so 2.9 percent becomes 2 and raises no warning; only
			// 3 percent or more passes the check below.
			BigDecimal rsDiv = NumberUtil.multiply(s, new BigDecimal("100"), 0, RoundingMode.DOWN);

			if (rsDiv.floatValue() > 2.0f) {
				view.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(ViewIds.three_percent_alert)).setVisibility(View.VISIBLE);
				view.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
				// The value shown in the message never exceeds 99, even when the spread is larger.
				if (rsDiv.floatValue() > 99) {
					((TextView) view.findViewById(ViewIds.three_percent_alert))
							.setText(ACCInfo.formatMessage("ORDER_PRICE_OUT_OF_RANGE", "99"));
				} else {
					((TextView) view.findViewById(ViewIds.three_percent_alert))
							.setText(ACCInfo.formatMessage("ORDER_PRICE_OUT_OF_RANGE", rsDiv.toPlainString()));
				}
			} else {
				view.findViewById(ViewIds.line1).setVisibility(View.GONE);
				((TextView) view.findViewById(ViewIds.three_percent_alert)).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			view.findViewById(ViewIds.line1).setVisibility(View.GONE);
			((TextView) view.findViewById(ViewIds.three_percent_alert)).setVisibility(View.GONE);
		}
	}

	protected void onStockList(String[] codes) {
	}

	/**
	 * Message 6 asks the UI handler to reload; only when no reload is needed is the confirm button
	 * re-enabled here.
	 */
	protected void finishQuery() {
		if (needsReload()) {
			uiHandler.sendEmptyMessage(6);
		} else {
			resetConfirmButton();
		}
	}

	protected void refreshLoanDisplay() {
		updateLoanDisplay(false);
	}

	/**
	 * The branches are tried in order: account list, then allocation names, then a server message,
	 * then plain account info. Only the account-list branch with selection enabled and the
	 * allocation branch skip finishQuery, leaving that to the handler.
	 */
	protected void onAccountsReceived(TPTelegramData data) {
		AccountsObject accounts = (AccountsObject) data.tp;
		if (accounts.getAccounts() != null) {
			if (Properties.getInstance().needsAccountSelection) {
				Handler handler = uiHandler;
				handler.sendMessage(handler.obtainMessage(5, accounts.getAccounts()));
			} else {
				applyAccountInfo(accounts, true);
				finishQuery();
			}
		} else if (accounts.getAllocationNames() != null) {
			allocationNames = accounts.getAllocationNames();
			Handler handler = uiHandler;
			handler.sendMessage(handler.obtainMessage(3, accounts));
		} else if (!TextUtils.isEmpty(accounts.getMessage())) {
			Handler handler = uiHandler;
			handler.sendMessage(handler.obtainMessage(16, accounts.getMessage()));
			finishQuery();
		} else {
			applyAccountInfo(accounts, false);
			finishQuery();
		}
		// This runs on every branch, so the code field listens for focus again and the page leaves
		// read-only mode whatever the reply held.
		codeEditText.setOnFocusChangeListener(focusChangeListener);
		readOnly = false;
	}

	/**
	 * Shows the cost info (or the loan info when isLoan is set) in the loan text.
	 */
	protected void updateLoanDisplay(boolean isLoan) {
		// The cost branch is used only when isLoan is false; the loan branch needs loanInfo and
		// shows it only for trade type 3 on a margin sell.
		if (!isLoan && costInfo != null) {
			String simpleText = costInfo.get("SIMPLE");
			// The "ALERT" HTML pops up in its own dialog before the loan text is set, every time
			// this runs while hasAlert is set.
			if (hasAlert) {
				String alertHtml = costInfo.get("ALERT");
				WebView webView = new DratetoWebView(activity);
				webView.loadDataWithBaseURL("about:blank", buildHtml(loadStyleSheet(), alertHtml), "text/html", "utf-8", null);
				new AlertDialog.Builder(activity).setTitle("\u500b\u80a1\u72c0\u614b\u63d0\u793a").setView(webView)
						.setPositiveButton("\u78ba\u5b9a", null).show();
			}
			if (isSimpleLoanMode()) {
				applyLoanInfo(costInfo, false, simpleText);
			} else if (autoFilled) {
				applyLoanInfo(costInfo, false, simpleText);
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).isChecked() && costInfo.containsKey("STOCK_MSG")) {
				String text = costInfo.containsKey("loanStyle") ? costInfo.get("loanStyle") : costInfo.get("STOCK_MSG");
				applyLoanInfo(costInfo, false, text);
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).isChecked()) {
				String text = costInfo.containsKey("loanStyle") ? costInfo.get("loanStyle") : simpleText;
				applyLoanInfo(costInfo, false, text);
			} else if (((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket)).isChecked()) {
				String text = costInfo.containsKey("loanStyle") ? costInfo.get("loanStyle") : simpleText;
				applyLoanInfo(costInfo, false, text);
			} else {
				setLoanText(null);
			}
		} else if (isLoan && loanInfo != null) {
			if (tpParameters.getTradeType() == 3 && isMarginSell()) {
				applyLoanInfo(loanInfo, true, null);
			} else {
				setLoanText(null);
			}
		} else {
			setLoanText(null);
		}
		// Asks for a redraw of the loan text before the status and order-view hooks run.
		rootView.findViewById(ViewIds.TV_Loan).postInvalidate();
		onStatusRefreshed();
		refreshOrderView();
	}

	protected void onTelegramFailed(TelegramResponse response) {
		String message = response.message;
		if (message != null && message.length() > 0) {
			postErrorDialog(response.message);
		}
		resetQueryState();
	}

	@Override
	protected void resetConfirmButton() {
		super.resetConfirmButton();
		// With confirm mode 0 the button is always turned back on; otherwise it is synced only
		// when syncButtonState is set, and enabled only while a stock is selected.
		if (accountSettings.getConfirmMode() != 0) {
			if (syncButtonState) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseTrade trade = StockOrderPage3.this;
						trade.updateButtonState(trade.currentItem != null);
					}
				});
			}
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!StockOrderPage3.this.confirmButton.isEnabled()) {
						StockOrderPage3.this.confirmButton.setEnabled(true);
					}
				}
			});
		}
	}

	protected void onPriceChanged(String newPrice) {
	}

	protected void loadCurrentStock() {
		if (currentItem != null) {
			subscribeStock(currentItem.code);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(LayoutIds.so_order_v2, parent, false);
	}

	@Override
	protected void resetAndReload() {
		resetForm();
		resetConfirmButton();
	}

	protected boolean isAllocationEnabled() {
		return false;
	}

	/**
	 * With trade3007 equal to 2 the loaded flag is cleared so the data is fetched again. costInfo
	 * must be set before this is called.
	 */
	protected void showAllocationDialog() {
		if (tpParameters.getTrade3007() == 2) {
			loaded = false;
		}
		String html = costInfo.get("HTML");
		DratetoWebView webView = new DratetoWebView(activity);

		webView.initSimpleSettings();
		webView.loadDataWithBaseURL("about:blank", buildHtml(loadStyleSheet(), html), "text/html", "utf-8", null);
		new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN")).setView(webView)
				.setPositiveButton("關　閉", null).show();
	}

	protected void showMarginDialog(boolean isloan) {
		if (tpParameters.getTrade3007() == 2) {
			loaded = false;
		}
		String html = "";
		if (!isloan) {
			html = costInfo.get("HTML");
		} else {
			html = loanInfo.get("HTML");
		}
		WebView webView = new DratetoWebView(activity);
		webView.loadDataWithBaseURL("about:blank", buildHtml(loadStyleSheet(), html), "text/html", "utf-8", null);

		new AlertDialog.Builder(activity).setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN")).setView(webView)
				.setPositiveButton("關　閉", null).show();
	}

	@Override
	protected void updateOrderEnabled() {
		// First-sell is offered only when bit 0x200 of productStatus is set, the account allows
		// first-sell and it is a credit account. A non-numeric productStatus throws here.
		if (currentItem == null || currentItem.productStatus == null
				|| checkBox == null
				|| (Long.parseLong(currentItem.productStatus) & 0x200) <= 0
				|| (!accountSettings.isFirstSell())
				|| (!isCreditAccount())) {
			setFirstSellChecked(false);
			return;
		}
		if (isNormalPayAllSell()) {
			setFirstSellChecked(true);
			return;
		}
		setFirstSellChecked(false);
	}

	protected void updateCurrencyLabel() {
		final TextView currencyText = (TextView) this.rootView.findViewById(ViewIds.tv_curr);
		if (currencyText == null) {
			return;
		}
		// Bit 1024 of productStatus marks a foreign-currency item. The label is shown only when
		// both the code and the name are non-empty. The string "null" is treated as absent.
		if ((!TextUtils.isEmpty(this.currentItem.productStatus))
				&& (!TextUtils.equals("null", this.currentItem.productStatus))
				&& ((Long.parseLong(this.currentItem.productStatus)) & 1024L) > 0L) {
			String cur = this.currentItem.currencyCode;
			String curName = this.currentItem.currencyName;
			if ((cur != null) && (curName != null)) {
				if ((!cur.equals("")) && !curName.equals("")) {
					currencyText.setVisibility(View.VISIBLE);
					currencyText.setText("(" + curName + ")");
					currencyText.setTag(cur);
					this.currencyShown = true;
				}
			}
		} else if (currencyText.getVisibility() == View.VISIBLE) {
			currencyText.setVisibility(View.GONE);
			this.currencyShown = false;
		}
	}

	protected void updatePriceStatus() {
		// Note that the price-type label and its tag are written to quantityInput, and the numeric
		// price to priceInput.
		this.quantityInput.setText(this.pendingPriceType);
		if (this.pendingPriceType.contains("漲停")) {
			this.quantityInput.setTextColor(Color.RED);
			this.quantityInput.setTag("#9");
		} else if (this.pendingPriceType.contains("跌停")) {
			this.quantityInput.setTag("#1");
			this.quantityInput.setTextColor(0xFF006600);
		} else if (this.pendingPriceType.contains("定價")) {
			this.quantityInput.setTag("#3");
			this.quantityInput.setTextColor(Color.WHITE);
		} else if (this.pendingPriceType.contains("平盤")) {
			this.quantityInput.setTag("#5");
			this.quantityInput.setTextColor(Color.WHITE);
		} else if (this.pendingPriceType.contains("市價")) {
			this.quantityInput.setTag("M");
			this.quantityInput.setTextColor(Color.WHITE);
		}
		this.priceInput.setText(this.pendingPrice);
		this.priceInput.setSelection(this.priceInput.getText().length());

		// Both pending values are cleared after use, so a second call sets empty text.
		this.pendingPriceType = "";
		this.pendingPrice = "";
	}

	@Override
	public void unregisterTickListener() {
		super.unregisterTickListener();

		PublishTelegram.getInstance().sendClearMessage("P");
	}

	protected void onStatusRefreshed() {
	}

	protected View removeExtraLayout(View v) {
		LinearLayout root = (LinearLayout) v.findViewById(ViewIds.LinearLayout02);
		ViewGroup parent = (ViewGroup) root.getParent();
		parent.removeView(root);
		return v;
	}

	protected void updateEtfLimit(boolean isLimitUp) {
		if (currentItem != null) {
			// Only the "CAP" broker code or the isFirst_ETF_limit flag turns on auto-refresh;
			// etfCode stores the limit-up or limit-down label.
			if ((accountSettings.getBrokerCode().toUpperCase().equals("CAP") || accountSettings.isFirst_ETF_limit)) {
				if (isUnlimitedPrice()) {
					autoRefresh = true;

					if (isLimitUp) {
						etfCode = "漲停";
					} else {
						etfCode = "跌停";
					}
				} else {
					autoRefresh = false;
				}
			}
		}
	}

	protected void clearBuySell() {
		if (orderOnly && accountInfo.isFeatureEnabled(0)) {
			this.rootView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);
			((RadioGroup) this.rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
			((RadioButton) this.rootView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
			((RadioButton) this.rootView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
			this.rootView.setBackgroundColor(activity.getResources().getColor(backgroundNone));
		} else {
			setBsButtonState(this.accountSettings.getDefaultBuySell());
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onConfirmClick() {
		// The submitting flag blocks a second submit while one is in progress. It is reset only on
		// a failed check. When buildCheckView returns null the flag stays set.
		if (currentItem != null && !submitting) {
			submitting = true;

			if (!checkAccountLimit()) {
				submitting = false;
				return;
			}
			if (!validateOrder(true)) {
				submitting = false;
				return;
			}

			tradeInfo = buildTradeInfo(rootView);

			rootContentView = buildCheckView(tradeInfo);

			if (rootContentView == null) {
				return;
			}

			if (orderOnly) {
				if (accountInfo.hasSavedPassword() && accountInfo.isPasswordSkipEnabled()) {
					showConfirmDialog();
				} else {
					// cancelling stops the password path from running twice. It is set here and
					// not cleared in this method.
					if (!cancelling) {
						cancelling = true;

						if (accountInfo != null
								&& accountInfo.isFeatureEnabled(14)) {
							showVerifyDialog();
						} else {

							// With TPWD equal to 1, a saved "HideTradeDialog" entry for the
							// current user means the stored "TWPD" bytes are decoded and used as
							// the password, with no prompt.
							if (TPParameters.getInstance().getTPWD() == 1) {
								// a stored password is used when the hide-dialog entry exists
								String keyName = PrefStore.makeKey("HideTradeDialog", userGroup
										.getCurrentUser().getId());
								if (CertificateUtils.loadCertBytes(
										activity, keyName) != null) {
									byte[] passwordBytes = CertificateUtils.loadCertBytes(
											activity,
											PrefStore.makeKey("TWPD",
													userGroup.getCurrentUser()
															.getId()));
									tradeInfo.setPassword(
											FileStorage.decodeUtf8Trimmed(passwordBytes));
									submitOrder();
								} else {
									showSavedPwdDialog();
								}
							} else {
								if (TPParameters.getInstance().getCAPWD() != 0) {
									// With unified passwords and a non-empty login trade password,
									// the order is sent at once; otherwise the trade password is
									// asked for.
									if (tradeUtility.isUnifiedPassword()
											&& !userInfo.getTradePassword().equals("")) {
										submitOrder();
									} else {
										showTradePwdDialog();
									}
								} else {
									submitOrder();
								}
							}

						}
					}
				}
			} else {
				showConfirmDialog();
			}
			// The price alert is posted once per page instance, after the first confirm, whatever
			// path was taken above.
			if(!autoSubmit) {
				this.postErrorDialog(ACCInfo.formatMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
				autoSubmit = true;
			}

		} else if (currentItem == null) {
			this.postErrorDialog("請輸入股票代碼");
		} else {
			this.postErrorDialog(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
		}
	}

	/**
	 * These are the price tokens: "#1" limit-down, "#3" fixed price, "#5" flat price, "#9"
	 * limit-up, and "M" market. They match the tags set in updatePriceStatus.
	 */
	protected boolean isPriceCode(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		if ((str.equals("#1")) || (str.equals("#3")) || (str.equals("#5")) || (str.equals("#9")) || (str.equals("M"))) {
			return true;
		}
		return false;
	}

	protected void selectPayType() {
		// Setting6 values "1", "2" and "3" select pay-all, pay-loan and pay-ticket. Any other
		// value leaves the current choice unchanged.
		if (orderOnly && accountInfo.isFeatureEnabled(6)) {
			if (accountInfo.getSetting6().equals("1")) {
				((RadioButton) this.rootView.findViewById(ViewIds.RB_PayAll))
						.setChecked(true);
			} else if (accountInfo.getSetting6().equals("2")) {
				((RadioButton) this.rootView.findViewById(ViewIds.RB_PayLoan))
						.setChecked(true);
			} else if (accountInfo.getSetting6().equals("3")) {
				((RadioButton) this.rootView.findViewById(ViewIds.RB_PayTicket))
						.setChecked(true);
			}
		} else {
			((RadioButton) this.rootView.findViewById(ViewIds.RB_PayAll))
					.setChecked(true);
		}
	}
}
