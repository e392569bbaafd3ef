package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.net.Listener;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.trade.AccountFlags;
import app.ui.HeaderSpinnerAdapter;
import app.util.CertificateUtils;
import app.util.PrefStore;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.variable.object.STKItem;
import app.stock.util.NumberUtil;
import com.drateto.widget.DratetoCheckBox;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade implements Listener, LoadingListener, CustomGetPriceSpinner.PriceSpinnerListener {
	protected DratetoCheckBox firstSellCheckBox;
	protected LinearLayout errorLayout;
	protected TextView uniTextView;
	protected TextView limitTextView;
	protected String pendingCode;
	protected boolean hasAlert;
	protected HeaderSpinnerAdapter alertHelper;
	protected AccountFlags limitChecker;
	protected boolean marketWarned = false;
	protected boolean firstSellFlag = false;
	public boolean isWaiting = false;
	protected boolean quantityLocked;
	protected int selectedIndex5;
	protected View.OnClickListener orderClick;
	/**
	 * Returns 1 or 3 only when the first field is exactly that value; anything else, including an
	 * empty or unreadable setting, yields 2.
	 */
	protected int resolveMarginType() {
		// stored setting first, the account's default when nothing is stored
		byte[] marginBytes = CertificateUtils.loadCertBytes(activity, accInfo.getAccountCode() + "_margin_type");
		String[] fields = FileStorage.decodeUtf8Trimmed(marginBytes).split(",");
		// The account default is used only when nothing is stored at all. A stored but empty value
		// still wins over it.
		if (marginBytes == null && accInfo.getMarginTypeParam() != null) {
			fields = accInfo.getMarginTypeParam();
		}

		if (fields != null && fields.length > 0) {
			if (fields[0].equals("1"))
				return 1;
			else if (fields[0].equals("3"))
				return 3;
		}
		return 2;
	}
	protected void updateAfterOddLotVisibility() {
		RadioButton rbAfterOddLoot = (RadioButton) rootView.findViewById(ViewIds.RB_After_Odd_lot);
		// The after-hours odd-lot notice appears only while that option is checked and the time is
		// between 0900 and 1330.
		if (rbAfterOddLoot.isChecked() && isWithinTradingTime("0900", "1330")) {
			setAfterOrderVisible(rootContentView, true);
		} else {
			setAfterOrderVisible(rootContentView, false);
		}
	}

	@Override
	protected void resetForm() {
		clearOrderForm();
		resetConfirmButton();
	}
	@Override
	protected void onStockChanged() {
		if (currentItem != null && currentItem.oddIntraProductStatus != null) {
			if (firstSellCheckBox != null) {
				// Any non-numeric status string throws here; onConfirmClick guards the same parse
				// with a catch.
				long intraFlag = Long.parseLong(currentItem.oddIntraProductStatus);

				// The first-sell option is shown only when bit 0x200 is set, the account allows
				// first-sell, the account type is restricted, and the page is in read-only mode.
				if ((intraFlag & 0x200L) > 0 && accInfo.isFirstSell()
						&& isAccountTypeRestricted()) {
					if (isReadOnlyMode()) {
						setFirstSellVisible(true);
					} else {
						setFirstSellVisible(false);
					}
				} else {
					setFirstSellVisible(false);
				}
			} else {
				setFirstSellVisible(false);
			}
		} else {
			setFirstSellVisible(false);
		}
	}
	protected boolean isTickValid(String content) {
		if (currentItem == null) {
			return true;
		}

		float sPrice = 0;

		if (TextUtils.isEmpty(content)) {
			return true;
		} else if (!validateInput(content)) {
			return false;
		} else if (content.indexOf("-") > -1) {
			// A minus sign is rejected here, before parsing, so negative prices never reach the
			// tick lookup.
			return false;
		} else if (content.contains("漲停")
				|| content.contains("跌停")
				|| content.contains("平盤")) {
			return true;
		}
		sPrice = Float.parseFloat(content);

		// Prices above 99999 are rejected before the tick lookup.
		if (sPrice > 99999)
			return false;

		TickInfo sTick = TickInfoUtil.getInstance().findTickInfo(currentItem.code,
				 currentItem.marketType,currentItem.marketType + currentItem.type,
				content, true);

		// 無資料
		if (sTick == null) {
			if (tickMode == 1) {
					sTick = TickInfoUtil.getInstance().getLastTick(currentItem.marketType,
							 currentItem.marketType + currentItem.type);

			} else if (tickMode == 2) {
					sTick = TickInfoUtil.getInstance().getFirstTick(currentItem.marketType,
							 currentItem.marketType + currentItem.type);
			} else {
					sTick = TickInfoUtil.getInstance().getLastTick(currentItem.marketType,
							 currentItem.marketType + currentItem.type);
			}
		}
		// price mod tick == 0
		BigDecimal price = new BigDecimal(content);
		BigDecimal tick = new BigDecimal(sTick.tick);

		// A price is on the tick grid when the remainder is zero in any scale, e.g. 10.05 % 0.05 =
		// 0.00, which strips to "0" and matches. 10.03 % 0.05 = 0.03 does not match.
		BigDecimal value = price.remainder(tick).stripTrailingZeros();


		return value.toString().matches("^[0]+(\\.[0]+)?$");
	}
	protected void updateUnitLabels() {
		uniTextView.setText("單位:股");
		// The upper limit is one share less than a board lot, e.g. a unit of 1000 shows 999.
		limitTextView.setText("上限" + (Integer.parseInt(currentItem.unit) - 1));
		// The price is pre-filled only when no trade accounts are set: from setting 9 in
		// order-only mode, otherwise with "1".
		if (orderOnly && tradeAccounts == null)
			priceInput.setText(accountInfo.getSetting9());
		else if (tradeAccounts == null)
			priceInput.setText("1");
	}
	@Override
	public void unregisterTickListener() {
		super.unregisterTickListener();
		// Clears the "P" subscription after the base listener is removed.
		PublishTelegram.getInstance().sendClearMessage("P");
	}
	/**
	 * Both limits apply only in order-only mode with account settings present; otherwise the order
	 * passes. A setting of "0" means no limit.
	 */
	protected boolean validateOrderLimits(String priceText, String quantityText) {
		if (orderOnly && accountInfo != null) {
			// 單筆委託股數上限
			float quantity = new BigDecimal(quantityText).divide(new BigDecimal(
					currentItem.unit)).floatValue();
			if (accountInfo.isAnyFeature15To18()) {
				if (orderOnly && accountInfo.isFeatureEnabled(15)) {
					String value15 = accountInfo.getSettingWithDefault(15, "0");
					if (!(value15.equals("0")) && quantity > Integer.parseInt(value15)) {
						postErrorDialog(ACCInfo.getTextWithArg("ORDERSAFTY_UNIT_OVER_RESTRICT", value15));
						return false;
					}
				}
			}
			// 單筆委託金額上限
			if (accountInfo.isFeatureEnabled(16)) {
				boolean isTagValid = isTagValid(quantityInput);
				// With a tagged quantity and the price limit disabled, the amount cap is skipped
				// entirely.
				if (isTagValid && isPriceLimitDisabled()) {
					return true;
				}
				String value16 = accountInfo.getSettingWithDefault(16, "0");
				// Setting 16 is in units of ten thousand, e.g. "50" caps price × quantity at
				// 500000. When the quantity field carries a valid tag, the price text is first
				// resolved through resolvePriceToken.
				if (!value16.equals("0")
						&& Float.parseFloat(NumberUtil.multiply(isTagValid ? resolvePriceToken(priceText) : priceText,
						quantityText)) > Float.parseFloat(NumberUtil.multiply(value16, "10000"))) {
					postErrorDialog(ACCInfo.getTextWithArg("ORDERSAFTY_AMOUNT_OVER_RESTRICT", value16));
					return false;
				}
			}
		}
		return true;
	}
	protected void bindLoanLink(final Hashtable<String, String> htmlInfo, final boolean htmlEnabled) {
		if (htmlInfo.get("HTML") != null) {
			String html = htmlInfo.get("HTML");
			if (!(html.equals(""))) {
				TextView loanTextView = (TextView) rootView.findViewById(ViewIds.TV_Loan);
				loanTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click is ignored while an alert is active and trade setting 3007
						// equals 2.
						if (hasAlert && tpParameters.getTrade3007() == 2) {
							return;
						}
						showHtmlDialog(htmlEnabled);
					}
				});
			}
		}
	}
	protected boolean isQuantityValid() {
		String quantityText = quantityInput.getText().toString();
		// An empty quantity is invalid before the general input check runs.
		if (quantityText.equals("")) {
			return false;
		}
		return validateInput(quantityText);
	}
	protected void setAfterOrderVisible(View view, boolean visible) {
		if (visible) {
			view.findViewById(ViewIds.line2).setVisibility(View.VISIBLE);
			view.findViewById(ViewIds.after_order_time).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(ViewIds.after_order_time)).setText(ACCInfo
					.getText("AFTER_ORDER_ALERT"));
		} else {
			view.findViewById(ViewIds.line2).setVisibility(View.GONE);
			view.findViewById(ViewIds.after_order_time).setVisibility(View.GONE);
		}
	}
	@Override
	@SuppressLint("InflateParams")
	public void onConfirmClick() {
		if (currentItem == null || submitting) {
			if (currentItem == null)
				postErrorDialog("請輸入股票代碼");
			else
				postErrorDialog(ACCInfo.getText("ORDER_PROCESSING_MESSAGE"));

			return;

		}
		// Set before any validation so a second tap is refused while this one runs. Every early
		// return below must clear it again, or the page stays locked.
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
		rootContentView = LayoutInflater.from(activity).inflate(LayoutIds.accounts_check, null, false);

		boolean isSelectBuy = tradeInfo.getBuySell().trim().equals("B");
		if (isSelectBuy) {
			rootContentView.setBackgroundColor(TradeUtility.getRequestCode());
		} else {
			rootContentView.setBackgroundColor(TradeUtility.getResultCode());
		}
		TextView confirmTextView = ((TextView) rootContentView.findViewById(ViewIds.TV_Data));
		confirmTextView.setTextColor(Color.BLACK);

		if (marketWarned) {
			requestStockInfo();
		} else {
			rootContentView.findViewById(ViewIds.TV_Data4).setVisibility(View.GONE);
		}
		if (isWaiting) {
			// Only checked in waiting mode, where the lot count may not exceed the allowed
			// quantity.
			if (!checkLotMultiple(tradeInfo.getLots())) {
				submitting = false;
				return;
			}
		}

		StringBuilder sb = new StringBuilder();
		long intraFlag = 0;

		// The status string is a bit set: 0x80 adds the day-trade label, 0x400 enables the
		// currency notes, and 0x200 is tested for first-sell in onStockChanged.
		try {
			if (!TextUtils.isEmpty(currentItem.oddIntraProductStatus))
				intraFlag = Long.parseLong(currentItem.oddIntraProductStatus);

		} catch (NumberFormatException e) {
			// an unparsable status counts as no flags
		}

		String productAndDayTrade =  tradeInfo.getProductName();
		// 確認頁商品名稱加入當沖標記
		if (currentItem != null && accInfo.isShowDayTradeInConfirm()
				&& (intraFlag & 0x80L) > 0) {
			productAndDayTrade = tradeInfo.getProductName().concat(" ")
					.concat(accInfo.getCurrencyLabel());
		}
		// 顯示幣別資訊
		boolean isCurrencyDataOK = false;
		if (currentItem != null
				&& (intraFlag & 0x400L) > 0
				&& !TextUtils.isEmpty(currentItem.currencyCode)
				&& !TextUtils.isEmpty(currentItem.currencyName)) {
			isCurrencyDataOK = true;
		}
		String data4Txt = "";
		if (isCurrencyDataOK)
			data4Txt = "(" + currentItem.currencyName + ")";

		bindTradeInfo(rootContentView);
		sb.append("商品：").append(productAndDayTrade)
				.append('\n');
		sb.append("委託：").append(tradeInfo.getEntrustType())
				.append('\n');
		sb.append("數量：").append(tradeInfo.getQuantity()).append("股")
				.append("\n");
		if (tradeInfo.getBuySell().trim().equals("B")) {
			sb.append("買價：").append(tradeInfo.getPrice()).append(data4Txt);
		} else {
			sb.append("賣價：").append(tradeInfo.getPrice()).append(data4Txt);
		}
		if (accInfo.isNeedShowPriceText()) {
			showDealPrice(rootContentView, tradeInfo, currentItem);
		}

		if (accInfo.isNeedShowAlertText()) {
			validateDealPrice(rootContentView, tradeInfo, currentItem);
		}

		updateAfterOddLotVisibility();

		SpannableStringBuilder ssb = highlightText(sb.toString());
		((TextView) rootContentView.findViewById(ViewIds.TV_Data)).setText(ssb);

		boolean isEtfLimitPrice = isEtfLimitPrice();
		// 先確認委託類型
		boolean isOrderWay = (tradeInfo.getPriceValue().equals("#1") || tradeInfo.getPriceValue()
				.equals("#5")) || tradeInfo.getPriceValue().equals("#9");
		boolean is5WsType = PrefStore.isEtfType(currentItem.type);

		if (isEtfLimitPrice) {
			rootContentView.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);

			String yclose = currentItem.yClose;
			if (!TextUtils.isEmpty(yclose)) {
				String amt = null;
				String percent = null;

				if (isSelectBuy) {
					// 買進漲幅判斷 x > y * 13 / 10
					if (Double.valueOf(yclose) * 1.3 < Double.valueOf(resolveLimitPrice(tradeInfo.getPriceValue()))) {
						TextView warningView = (TextView) rootContentView.findViewById(ViewIds.TV_Data2);
						warningView.setTextColor(Color.RED);

						String limitPrice = tradeInfo.getPriceValue().startsWith("#") ? resolveLimitPrice(tradeInfo.getPriceValue())
								: tradeInfo.getPriceValue();
						amt = tradeUtility.joinThree("-", limitPrice, yclose);
						percent = NumberUtil.percentChange(amt, yclose, 4);

						NumberFormat numberFormat = NumberFormat.getPercentInstance();
						numberFormat.setMinimumFractionDigits(2);
						// An empty percentage is shown as 0 rather than failing in parseDouble.
						if (TextUtils.isEmpty(percent)) {
							percent = String.valueOf("0");
						}
						double number = Double.parseDouble(percent);
						String message = Message.getInstance().formatMessage(
								isPriceLimitDisabled()
										? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2"
										: "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yclose,
								numberFormat.format(number));
						warningView.setText(message);
					}
				} else {
					// 賣出跌價判斷 x < y * 7 / 10
					if (Double.valueOf(yclose) * 0.7 > Double.valueOf(resolveLimitPrice(tradeInfo.getPriceValue()))) {

						TextView warningView = (TextView) rootContentView.findViewById(ViewIds.TV_Data2);
						warningView.setTextColor(Color.RED);

						String limitPrice = tradeInfo.getPriceValue().startsWith("#") ? resolveLimitPrice(tradeInfo.getPriceValue())
								: tradeInfo.getPriceValue();
						amt = tradeUtility.joinThree("-", yclose, limitPrice);
						percent = NumberUtil.percentChange(amt, yclose, 4);

						NumberFormat numberFormat = NumberFormat.getPercentInstance();
						numberFormat.setMinimumFractionDigits(2);
						if (TextUtils.isEmpty(percent)) {
							percent = String.valueOf("0");
						}
						double number = Double.parseDouble(percent);
						String message = Message.getInstance().formatMessage(
								isPriceLimitDisabled()
										? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2"
										: "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yclose,
								numberFormat.format(number));
						warningView.setText(message);
					}
				}
			}

			if (accInfo.isFirst_ETF_limit && isPriceLimitDisabled()) {
				showEtfLimitMessage2();
			}
		} else if ((isPriceLimitDisabled() || is5WsType) && !isOrderWay) {
			rootContentView.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
			// 5ws新增錯誤提示
			StringBuilder dialogMessageBuilder = new StringBuilder();
			Properties prop = Properties.getInstance();
			if (is5WsType && prop.autoLogin) {
				// A missing previous close counts as 0.
				float yClose = TextUtils.isEmpty(currentItem.yClose) ? 0
						: Float.parseFloat(currentItem.yClose);
				float limitPrice = Float.parseFloat(tradeInfo.getPriceValue());
				// 取得委託價 and 昨收價
				float diff = NumberUtil.roundFloat(Math.abs(limitPrice - yClose),
						yClose, 6);
				// ((委託價 - 昨收價)/昨收價)*100%
				float percent = NumberUtil.divideDecimal(new BigDecimal(diff),
						new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();
				String deviation = "";
				if (limitPrice > yClose) {
					deviation = "+";
				} else if (limitPrice < yClose) {
					deviation = "-";
				} else {
					deviation = "";
				}
				String message = ACCInfo.getTextWithArgs("ORDER_NONLIMIT_WARRANT_ALERT",
						deviation, String.valueOf(percent));
				dialogMessageBuilder.append(message)
						.append("\r\n");
			}
			// 興櫃股票增加警語
			String text = ACCInfo.getText("EMERGING_STOCK_LIMIT");

			// getText is treated as returning the key itself when no text is defined, so that case
			// is skipped along with empty text.
			if (!TextUtils.isEmpty(text) && !text.equals("EMERGING_STOCK_LIMIT")
					&& currentItem.marketType.equals("06")) {
				dialogMessageBuilder.append(text);
			}
			// 常駐警語
			if (dialogMessageBuilder.length() > 0) {
				TextView warningView = (TextView) rootContentView.findViewById(ViewIds.TV_Data2);
				warningView.setTextColor(Color.RED);
				warningView.setText(dialogMessageBuilder.toString());
			}
		} else {
			rootContentView.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
		}

		if (accInfo.isCostPrice()) {
			if (((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked() && !((RadioButton) rootView
					.findViewById(ViewIds.s_rb_sell)).isChecked()) {
				String showString = "成本預估(不含費用):" + calcMaxQuantity() + "元";
				((TextView) rootContentView.findViewById(ViewIds.COST_PRICE)).setText(showString);
				rootContentView.findViewById(ViewIds.COST_PRICE).setVisibility(View.VISIBLE);
			} else {
				((TextView) rootContentView.findViewById(ViewIds.COST_PRICE)).setText("");
				rootContentView.findViewById(ViewIds.COST_PRICE).setVisibility(View.GONE);
			}
		}
		// 待成交暨交割資訊
		if (isSelectBuy && isCurrencyDataOK) {
			TextView data3TxtView = ((TextView) rootContentView.findViewById(ViewIds.TV_Data3));
			data3TxtView.setVisibility(View.VISIBLE);
			sb = new StringBuilder();
			sb.append("--------------------").append('\n');
			sb.append(ACCInfo.getTextWithArg("ORDER_FOREIGNMONEY_NITICE", currentItem.currencyName));
			ssb = new SpannableStringBuilder(sb.toString());
			// The first 20 characters are the dash separator and are shown in black; the notice
			// after it is shown in red.
			ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			data3TxtView.setText(ssb);
		}
		updateSellAlert();

		LinearLayout authLinearLayout = (LinearLayout) rootContentView.findViewById(ViewIds.LinearLayout02);
		((ViewGroup) authLinearLayout.getParent()).removeView(authLinearLayout);
		if (TextUtils.isEmpty(pendingCode)) {
			rootContentView.findViewById(ViewIds.W1000).setVisibility(View.GONE);
		} else {
			((TextView) rootContentView.findViewById(ViewIds.W1000)).setText(pendingCode);
			rootContentView.findViewById(ViewIds.W1000).setVisibility(View.VISIBLE);
		}
		if (orderOnly) {

			// 單交易是否跳過二次確認
			if (accountInfo.isSetting3Enabled() && accountInfo.isConfirmViewEnabled()) {
				showOrderConfirm();
			} else
			// 避免重複送出
			if (!cancelling) {
				cancelling = true;
				if (accountInfo != null && accountInfo.isFeatureEnabled(14)) {
					showVerifyDialog();
				} else if (TPParameters.getInstance().getTPWD() == 1) {

					String hideKey = PrefStore.getUserKey("HideTradeDialog",
							userSession.getUserInfo().getUserId());
					// A stored hide-dialog flag means the saved trade password is reused and the
					// order is sent without prompting.
					byte[] hideDialog = CertificateUtils.loadCertBytes(activity, hideKey);
					if (hideDialog != null) {
						String twpdKey = PrefStore.getUserKey("TWPD",
								userSession.getUserInfo().getUserId());
						byte[] tradePwd = CertificateUtils.loadCertBytes(activity, twpdKey);
						String tempTradePassword = FileStorage.decodeUtf8Trimmed(tradePwd);
						tradeInfo.setTradePassword(tempTradePassword);
						submitOrder();
					} else {
						showSavedPwdDialog();
					}
				} else if (TPParameters.getInstance().getCAPWD() != 0) {
					// The order goes out directly only when the utility is ready and a certificate
					// id exists; otherwise the user is prompted for a password.
					if (tradeUtility.isReady() && !caInfo.getCaId().equals("")) {
						submitOrder();
					} else {
						showTradePwdDialog();
					}
				} else {
					submitOrder();
				}
			}
		} else {
			showOrderConfirm();
		}

		// This alert is shown once per page; quantityLocked suppresses it on later confirmations.
		if (!quantityLocked) {
			postErrorDialog(ACCInfo.getTextWithArg("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
			quantityLocked = true;
		}
	}
	protected boolean checkLotMultiple(String lots) {
		if (!tradeAccounts[1].equals("") && !tradeAccounts[2].equals("")) {
			// Integer division, e.g. 2500 / 1000 allows at most 2 lots. The check is skipped when
			// either field is empty.
			int maxOrders = Integer.parseInt(tradeAccounts[1])
					/ Integer.parseInt(tradeAccounts[2]);
			if (Integer.parseInt(lots) > maxOrders) {
				postErrorDialog("下單數量不可大於可沖銷量!");
				return false;
			}
		}
		return true;
	}
	protected void updateSellAlert() {
		if (accInfo.isFirstSell()) {
			if (firstSellFlag) {
				TextView firstSellTextView = (TextView) rootContentView.findViewById(ViewIds.TV_Data3);
				if (firstSellTextView != null && accInfo.isShowFirstSellAlert()) {
					firstSellTextView.setVisibility(View.VISIBLE);
					StringBuilder sb = new StringBuilder();
					if (!limitChecker.isFlagD()) {
						sb.append("--------------------").append('\n');
					}
					sb.append(ACCInfo.getText("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
					SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
					if (limitChecker.isFlagD()) {
						ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					} else {
						// Same 20-character black separator as the currency notice. In flag-D mode
						// the separator is omitted, so the whole text is red.
						ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					firstSellTextView.setText(ssb);
				}
			}
		}
	}

}
