package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.net.Listener;
import app.net.NetworkManager;
import com.drateto.function.ViewIds;
import app.util.PrefStore;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.LoadingListener;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Hashtable;

public class StockOrderPage3 extends BaseTrade implements Listener, LoadingListener {
	
	protected String[] allocationNames;
	protected String confirmKey;
	protected String cancelKey;
	protected RadioGroup orderTypeGroup;
	protected boolean isAfterTrade;
	protected boolean autoFilled=false;
	protected boolean flagA3;
	
	public boolean readOnly = false; //是否為當沖
	protected boolean loaded = false;
	protected String[] extraFields = null;
	@SuppressLint("HandlerLeak")
	protected Handler uiHandler;
	protected Hashtable<String, String> costInfo;
	protected boolean isDirty;
	protected boolean confirmRequired;
	
	protected void fillOrderFields(){
		if (tradeAccounts != null)
		{
			// Field 1 is a value and field 2 is a unit price. If either is empty, no division is
			// done.
			if (tradeAccounts[1].equals("") || tradeAccounts[2].equals("")) {
				if(!tradeAccounts[1].equals("") && tradeAccounts[2].equals("")){
					priceInput.setText(tradeAccounts[1]);
				}
				else if(tradeAccounts[1].equals("")){
					if(orderOnly){
						priceInput.setText(accountInfo.getDefaultValue());
					}
					else{
						priceInput.setText("1");
					}

				}
			} else { // 價金>=單價帶入價金/單價 反之帶入價金
				// Both fields are non-empty, so both parse as int and a non-numeric value throws.
				// When value >= unit price, integer division gives the quantity, e.g. 1000 / 30
				// puts 33 in the price field; otherwise the share radio is checked and the raw
				// value is used.
				if (Integer.parseInt(tradeAccounts[1]) >= Integer
						.parseInt(tradeAccounts[2])) {
					priceInput.setText(String.valueOf(Integer
							.parseInt(tradeAccounts[1])
							/ Integer.parseInt(tradeAccounts[2])));
				} else {
					((RadioButton) rootView.findViewById(ViewIds.RB_Share))
							.setChecked(true);
					priceInput.setText(tradeAccounts[1]);
				}
				// Field 1 is cleared after use so a later call does not fill the price again from
				// the same value.
				tradeAccounts[1] = "";
			}
			if(readOnly){
				TextView tvFunctionTitle = (TextView) actionBarView.findViewById(ViewIds.tv_function_title);
				tvFunctionTitle.setText("當沖交易");
				rootView.findViewById(ViewIds.RB_Share).setEnabled(false);
				rootView.findViewById(ViewIds.But_Change).setEnabled(false);
			}
			// The pay type is set from field 3 only before a trade. After a trade the current
			// choice stays unchanged.
			if(tradeAccounts.length > 3 && tradeAccounts[3] != null && !isAfterTrade){
				switch(tradeAccounts[3]){
					case "C":
						((RadioButton)rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
						break;
					case "D":
						((RadioButton)rootView.findViewById(ViewIds.RB_PayLoan)).setChecked(true);
						break;
					case "G":
						((RadioButton)rootView.findViewById(ViewIds.RB_PayTicket)).setChecked(true);
						break;
					default:
						if(orderOnly){
							if(accountInfo.getPayType().equals("1")){
								((RadioButton)rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
							}
							else if(accountInfo.getPayType().equals("2")){
								((RadioButton)rootView.findViewById(ViewIds.RB_PayLoan)).setChecked(true);
							}
							else if(accountInfo.getPayType().equals("3")){
								((RadioButton)rootView.findViewById(ViewIds.RB_PayTicket)).setChecked(true);
							}
						}
						else{
							orderTypeGroup.clearCheck();
						}
						break;
				}

				// In day-trade mode only the supplied pay option stays enabled, so the user cannot
				// switch it.
				if (readOnly) {
					if (tradeAccounts[3].equals("C")) {
						rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
						rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
					} else if (tradeAccounts[3].equals("D")) {
						rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
						rootView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
					} else if (tradeAccounts[3].equals("G")) {
						rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
						rootView.findViewById(ViewIds.RB_PayAll).setEnabled(false);
					}
				}
			}
			else if(!isAfterTrade){
				orderTypeGroup.clearCheck();
			}

			//若有帶入付款方式，直接切換
			if(tradeAccounts !=null && tradeAccounts.length>3 ){
				String payType = tradeAccounts[3];
				if(payType!=null&&!payType.equals("")){
					if(tradeAccounts[3].equals("C")){
						orderTypeGroup.check(ViewIds.RB_PayAll);
					}
					else if(tradeAccounts[3].equals("D")){
						orderTypeGroup.check(ViewIds.RB_PayLoan);
					}
					else {
						orderTypeGroup.check(ViewIds.RB_PayTicket);
					}
				}
			}
			if(tradeAccounts.length > 4 && tradeAccounts[4] != null){
				if (tradeAccounts[4].equals("B")) {
					((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
				} else if (tradeAccounts[4].equals("S")) {
					((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
				} else {
					setBsButtonState("0");
				}
				if (readOnly) {
					if (tradeAccounts[4].equals("B")) {
						rootView.findViewById(ViewIds.s_rb_sell).setEnabled(false);
					} else if (tradeAccounts[4].equals("S")) {
						rootView.findViewById(ViewIds.s_rb_buy).setEnabled(false);
					}
				}
			}else{
				((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
			}
			if(tradeAccounts.length > 5) {
				// 從第 6 欄起整段保留為額外參數
				if (accInfo.isBatchOrder() && tradeAccounts[5].length() > 10) {
					extraFields = new String[tradeAccounts.length - 5];
					for (int i = 5; i < tradeAccounts.length; i++) {
						extraFields[i - 5] = tradeAccounts[i];
					}
				} else if(!tradeAccounts[5].equals("") && !tradeAccounts[5].equals("--")) {
					// The tags "#9", "#1", "M" and "M1" let later code tell a limit-up,
					// limit-down, market or typed value apart from the displayed text.
					if ("#9".equals(tradeAccounts[5])) {
						quantityInput.setText("漲停價");
						quantityInput.setTag("#9");
					} else if("#1".equals(tradeAccounts[5])){
						quantityInput.setText("跌停價");
						quantityInput.setTag("#1");
					} else if ("市價".equals(tradeAccounts[5])) {
						quantityInput.setText("市價");
						quantityInput.setTag("M");
					} else {
						quantityInput.setText(tradeAccounts[5]);
						quantityInput.setTag("M1");
					}
					// Field 5 is cleared once applied so a second call does not refill it; batch
					// data in the branch above is left as is.
					tradeAccounts[5] = "";
				}
			}

			// onStockList receives the array after fields 1 and 5 may have been blanked.
			onStockList(tradeAccounts);
			priceInput.setSelection(priceInput.getText().length());
		}
	}

	/**
	 * 成本明細畫面的擴充點，預設原樣回傳
	 */
	protected View decorateView(View view,TradeInfo info) {
		return view;
	}

	protected void handlePayTypeChange() {
		if (UserGroup.getInstance().getUserInfo().getCurrentAccount().isCreditEnabled()) {
			// Credit mode 1 calls submitOrder("0") and mode 2 calls submitOrder("1"). When
			// costInfo is already present, message 1 is sent to uiHandler instead of a new
			// request.
			if(tpParameters.getCreditMode()==1){
				if(accountInfo!=null&&accountInfo.hasValue(0) &&accountInfo.getValue(0).equals("2")){
					if(costInfo == null){
						submitOrder("0");
					}else {
						uiHandler.sendEmptyMessage(1);
					}
				}
				else {
					// Outside check mode 2, a request is sent only when loaded is false, so
					// repeated radio changes do not send it again.
					if(tpParameters.getCheckMode() != 2&&!loaded)
					{
						if(costInfo == null){
							submitOrder("0");
						}else {
							uiHandler.sendEmptyMessage(1);
						}
					}
				}
			}
			else if(tpParameters.getCreditMode()==2){
				if(costInfo == null){
					submitOrder("1");
				}else {
					// loaded is reset before message 1 so the handler treats the cached costInfo
					// as new.
					loaded = false;
					uiHandler.sendEmptyMessage(1);
				}
			}


			if (dayTradeView != null)
				dayTradeView.setVisibility(View.GONE);
		} else {
			// The radio is forced back to full payment. This triggers onPayRadioChanged again with
			// RB_PayAll.
			ToastUtil.showMessage(activity, "此帳號不可信用交易!");
			((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
			setLoanText(null);
		}
	}

	protected View showCostEstimate(View view,TradeInfo info) {
		// 在賣出的狀況下不顯示成本試算
		if (accInfo.isShowCost()) {
			// The estimate needs buy checked and sell unchecked. When neither is checked, the
			// field is hidden.
			if (((RadioButton) rootView.findViewById(ViewIds.s_rb_buy))
					.isChecked()
					&& !((RadioButton) rootView.findViewById(ViewIds.s_rb_sell))
					.isChecked()) { // 取得成本
				String costText = "成本預估(不含費用):" + calcOrderAmount() + "元";
				((TextView) view.findViewById(ViewIds.COST_PRICE))
						.setText(costText);
				view.findViewById(ViewIds.COST_PRICE).setVisibility(View.VISIBLE);
			} else {
				((TextView) view.findViewById(ViewIds.COST_PRICE)).setText("");
				view.findViewById(ViewIds.COST_PRICE).setVisibility(View.GONE);
			}
		}

		return view;
	}

	protected boolean isCreditAccount() {
		boolean isCredit = false;
		userInfo = userSession.getUserInfo();
		String aCount = userInfo.getCurrentAccount()
				.getAccountType();
		if (aCount.equals("2") || aCount.equals("3")) { // 融資、融券帳目
			isCredit = true;
		}
		return isCredit;
	}

	/**
	 * pay type changed
	 */
	protected void onPayRadioChanged(int checkedID) {
		if (checkedID == ViewIds.RB_PayAll) {// 現股

			if (currentItem != null) {
				// The loan text is cleared on a switch to full payment, except in check mode 2 or
				// after an automatic fill.
				if(tpParameters.getCheckMode() != 2 && !autoFilled) {
					setLoanText(null);
				}
				if (costInfo == null && autoFilled) {
					if(UserGroup.getInstance().getUserInfo().getCurrentAccount().isCreditEnabled()) {
						if (tpParameters.getCreditMode() == 1 && !loaded) {
							submitOrder("0");
						}
					}else{
						setLoanText(null);
					}
				}
				if(dayTradeFlag)
					showDayTrade(true,"");
				if(hasStockMessage()){
					uiHandler.sendEmptyMessage(1);
				}
			}
		}else if(checkedID==ViewIds.RB_PayLoan || checkedID==ViewIds.RB_PayTicket){
			handlePayTypeChange();
		} else {
			setLoanText(null);

			if (dayTradeView != null)
				dayTradeView.setVisibility(View.GONE);
		}

		updateOrderEnabled();

		// These three callbacks run on every pay-type change, including the branch that only
		// clears the loan text.
		onInitDone();
		onStatusRefreshed();
		onPriceChanged();
	}

	protected View showPriceLimitWarning(View view,TradeInfo info) {
		boolean isBuy = info.getBuySell().trim().equals("B");

		boolean reserviceFlag = isUnlimitedPrice();
		//validPrice1 = #1 | #3 | #5 | #9
		boolean validPrice1;
		// Price tags #1, #3, #5 and #9 mark limit or market prices. They skip the non-limit
		// warning branch below.
		if (info.getPrice().equals("#1") || info.getPrice().equals("#3")
				|| info.getPrice().equals("#5") || info.getPrice().equals("#9")) {
			validPrice1 = true;
		} else {
			validPrice1 = false;
		}
		boolean isWarantMarket = PrefStore.isWarrant(currentItem.type);
		if(reserviceFlag) {
			view.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
			String yclose = currentItem.yClose;
			if(!TextUtils.isEmpty(yclose)) {
				if (isBuy) {
					// The buy warning shows when the price is above 130% of yesterday's close,
					// e.g. close 10 and price 13.5. The message gives (price-close)/close as a
					// percent, here 35.00%.
					if ((Double.valueOf(yclose) * 1.3 < Double.valueOf(resolvePriceTag(info.getPrice())))) {
						TextView tvWarn = ((TextView) view
								.findViewById(ViewIds.TV_Data2));
						tvWarn.setTextColor(Color.RED);
						String count = info.getPrice().startsWith("#") ? resolvePriceTag(info.getPrice())
								: info.getPrice();
						String tmpStr = tradeUtility.calculate("-", count, yclose);
						String total = NumberUtil.divide(tmpStr,
								yclose, 4);
						NumberFormat nf1 = (NumberFormat.getPercentInstance());
						nf1.setMinimumFractionDigits(2);
						double x = Double.parseDouble(TextUtils.isEmpty(total) ? "0" : total);
						tvWarn.setText(Message.getInstance().getMessage(isLimitPriceStock()?"CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2":"CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yclose, nf1.format(x)));
					}
				} else {
					// The sell warning shows when the price is below 70% of yesterday's close. The
					// percent is (close-price)/close.
					if ((Double.valueOf(yclose) * 0.7 > Double.valueOf(resolvePriceTag(info.getPrice())))) {
						TextView tvWarn = ((TextView) view
								.findViewById(ViewIds.TV_Data2));
						tvWarn.setTextColor(Color.RED);
						String count = info.getPrice().startsWith("#") ? resolvePriceTag(info.getPrice())
								: info.getPrice();
						String tmpStr = tradeUtility.calculate("-", yclose, count);
						String total = NumberUtil.divide(tmpStr,
								yclose, 4);
						NumberFormat nf1 = (NumberFormat.getPercentInstance());
						nf1.setMinimumFractionDigits(2);
						double x = Double.parseDouble(TextUtils.isEmpty(total) ? "0" : total);

						tvWarn.setText(Message.getInstance().getMessage(isLimitPriceStock()?"CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2":"CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yclose, nf1.format(x)));
					}
				}
			}
			if(accInfo.isFirst_ETF_limit && isLimitPriceStock()){
				showEtfLimitWarning();
			}
		} else if((isLimitPriceStock()||isWarantMarket) && !validPrice1){
			view.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder();

			Properties mProperties = Properties.getInstance();
			// 權證交易提醒
			if(isWarantMarket && mProperties.autoLogin) {
				//前一天收盤
				float cmpPrice = TextUtils.isEmpty(currentItem.yClose)? 0 :Float.parseFloat(currentItem.yClose);
				// This branch needs a plain numeric price; a "#" tag here would throw
				// NumberFormatException.
				float sharePrice = Float.parseFloat(info.getPrice());

				float diff = Math.abs(sharePrice-cmpPrice);
				float per = NumberUtil.ratio(diff,cmpPrice,6);
				// CEILING rounds the percentage up at 2 decimals, e.g. 0.123451 becomes 12.35.
				BigDecimal percent = NumberUtil.multiply(new BigDecimal(per),new BigDecimal(100),2, RoundingMode.CEILING);

				String mark = "-";
				if(sharePrice>cmpPrice) {
					mark = "+";
				}else if(sharePrice<cmpPrice){
					mark = "-";
				}else{
					mark = "";
				}
				String message = ACCInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT",mark,percent.floatValue()+"");
				builder.append(message);
				builder.append("\r\n");
			}

			String warn = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
			// getMessage seems to return the key itself when no text exists, so that case is
			// skipped. The warning applies only to market type "06".
			if ( !TextUtils.isEmpty(warn) && !warn.equals("EMERGING_STOCK_LIMIT")
					&& currentItem.marketType.equals("06") ) {
				builder.append(warn);
			}

			if(builder.length()>0){
				TextView tvWarn = ((TextView) view
						.findViewById(ViewIds.TV_Data2));
				tvWarn.setTextColor(Color.RED);
				tvWarn.setText(builder.toString());
			}
		} else {
			view.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
		}

		return view;
	}

	protected void showConfirmDialog(final AccountsObject rName) {
		if(allocationNames != null) {
			// allocationNames[0] must look like "message:yes,confirmKey;no,cancelKey". Otherwise
			// the splits throw ArrayIndexOutOfBoundsException.
			String[] msg = allocationNames[0].split(":");
			String message = msg[0];
			String[] set = msg[1].split(";");
			String[] sec = set[0].split(",");
			String yes = sec[0];
			confirmKey = sec[1];

			String[] secs = set[1].split(",");
			String sno = secs[0];
			cancelKey = secs[1];

			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle("確認訊息");
			dialog.setMessage(message);
			dialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// If the confirm key has no telegram, the positive button closes the dialog
					// without sending anything.
					if (rName.hasTelegram(confirmKey)) {
						postProgress("委託單送出處理中...");

						selectedIndex = PublishTelegram.getInstance().publish("p", "TP_SERVER", accInfo.getProductId(), (String) rName.getTelegrams().get(confirmKey), StockOrderPage3.this);
						NetworkManager
								.getInstance()
								.addPushListener( pushListener);
					}
				}
			});
			dialog.setNegativeButton(sno, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					onDataLoaded();
				}
			});
			// The dialog is not cancelable, so it closes only through one of the two buttons.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	protected void resetAndReload(){
		onDataLoaded();
		isDirty = false;
		dismissProgress();
	}

	/**
	 * 外幣交易通知
	 */
	protected View showForeignCurrencyNotice(View view,TradeInfo info) {
		if (info.getBuySell().trim().equals("B")) // 委託買賣類別
		{
			TextView tvWarn = (TextView) view.findViewById(ViewIds.TV_Data3);
			tvWarn.setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder();
			builder.append("--------------------");
			builder.append('\n');
			builder.append(ACCInfo.getMessage("ORDER_FOREIGNMONEY_NITICE",currentItem.currencyName));
			SpannableStringBuilder ss = new SpannableStringBuilder(builder.toString());
			ForegroundColorSpan fcsBlack = new ForegroundColorSpan(Color.BLACK);
			// 設置字體前景色
			ss.setSpan(fcsBlack, 0, "--------------------".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
			ss.setSpan(fcsRed, 20, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tvWarn.setText(ss);
		}
		return view;
	}
}
