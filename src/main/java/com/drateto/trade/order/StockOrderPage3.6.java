package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;
import com.drateto.trade.widget.LoadingListener;

import account.dialog.AccountDialog;
import alert.AlertDialogUtil;
import app.trade.AccountFlags;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import resource.R;

import java.math.BigDecimal;
import java.util.Hashtable;

public class StockOrderPage3 extends BaseTrade implements Listener, LoadingListener {

    protected boolean pendingInit = false;

	protected String[] extraFields = null;

	protected boolean autoFilled = false;

	protected AccountFlags priceHelper;

	protected boolean firstSellState = false;

	public boolean readOnly = false;

	protected boolean amountShown;

	protected void showSellWarning(View view) {
		// Shown only when the account allows first-sell and this page is in first-sell state;
		// otherwise the view is left as it is.
		if (!accInfo.isFirstSell() || !firstSellState) {
			return;
		}
		TextView sellWarningText = (TextView) view.findViewById(R.id.TV_Data3);
		if (sellWarningText != null && accInfo.isShowFirstSellAlert()) {
			sellWarningText.setVisibility(View.VISIBLE);
			StringBuilder warning = new StringBuilder();
			if (!priceHelper.isDarkStyle()) {
				warning.append("--------------------");
				warning.append('\n');
			}
			// Server messages carry a literal backslash-n, which is turned into a real line break
			// here.
			warning.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
			SpannableStringBuilder warningText = new SpannableStringBuilder(warning.toString());
			if (priceHelper.isDarkStyle()) {
				warningText.setSpan(new ForegroundColorSpan(Color.RED), 0, warning.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				warningText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				int sellWarningStart = 20;
				warningText.setSpan(new ForegroundColorSpan(Color.RED), sellWarningStart, warning.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			sellWarningText.setText(warningText);
		}
	}

	protected void submitOrder(String id) {
		queryLoanStock(id, "");
	}

	/**
	 * set usable of {@link R.id#s_rb_price_type2}
	 * @param condition Is this stock can't trade in priceType2
	 */
	protected void setPriceType2Enabled(boolean condition) {
		if(condition) {
			((RadioButton) rootView.findViewById(R.id.s_rb_price_type2)).setEnabled(false);
		}
		else {
			((RadioButton) rootView.findViewById(R.id.s_rb_price_type2)).setEnabled(true);
		}
	}

	/**
	 * To fill up message
	 * @param messages message table
	 * @param showHyperLink If linked by HyperText
	 * @param priceType1Msg Text shown instead of the SIMPLE message when not empty
	 */
	protected void showSimpleMessage(Hashtable<String, String> messages, boolean showHyperLink, String priceType1Msg) {
		// A non-empty priceType1Msg replaces the SIMPLE message.
		setLoanText(TextUtils.isEmpty(priceType1Msg) ? messages.get("SIMPLE") : priceType1Msg);
		//Detect link
		bindLoanHtmlLink(messages, showHyperLink);

	}

	@Override
	public void b2(int requestCode, int resultCode, Intent data) {
		super.b2(requestCode, resultCode, data);
		isDirty = false;

		// Request 100 returns the selected trade accounts under "sodata"; a null intent keeps the
		// previous ones.
		if (requestCode == 100) {
			if (data != null)
				tradeAccounts = data.getStringArrayExtra("sodata");
		}

	}

	protected void verifyAccountAndSubmit() {
		userInfo = userGroup.getCurrentUser();
		if (userInfo != null && userInfo.getSelectedAccount().isCreditEnabled()) {
			// Credit-disabled accounts are pushed back to pay-all with a toast.
			queryLoanStock("2", "");
		} else {
			Toast.makeText(activity, "此帳號不可信用交易!", Toast.LENGTH_LONG).show();
			RadioButton All = (RadioButton) rootView.findViewById(R.id.RB_PayAll);
			All.setChecked(true);
		}
	}

	protected boolean validateFieldTag(EditText field) {
		if (field == null || field.getText().toString().isEmpty()) {
			return false;
		}
		// An empty field or a null field is false. A field with text but no tag throws.
		return isPriceCode(field.getTag().toString());
	}

	protected void setInfoButton(boolean isHideInfo) {
		ImageView infoBtn = (ImageView) rootView.findViewById(R.id.ib_info);

		if (!isHideInfo) {
			if (currentItem != null) { 
				if (currentItem.marketType.equals("06"))
					infoBtn.setVisibility(View.INVISIBLE);
				else
					infoBtn.setVisibility(View.GONE);
			}
		}
		else {
			infoBtn.setVisibility(View.VISIBLE);
		}

		infoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = activity.getResources().getString(R.string.orcn_message_context);
				postErrorDialog(msg);
			}
		});
	}

	@Override
	public void setAccountInfo(OrderSettings orderSettings) {
		super.setAccountInfo(orderSettings);
		autoFilled = isSpecialPriceMode();
	}

	public void refreshTradeInfo() {
		fillOrderInfo(tradeInfo);
	}

	/**
	 * 是否為不需檢查的商品
	 */
	protected boolean isLimitPriceStock(){
		if (currentItem != null) {
			String up = currentItem.upPrice;
			String down = currentItem.downPrice;
			// Counts as unchecked when both limits are empty, when the upper limit is a 9999/9995
			// placeholder with a 0.01 floor, when both are "0", or for market type "06". If only
			// one limit is empty, the startsWith/equals calls can throw on the null one.
			return (TextUtils.isEmpty(up) && TextUtils.isEmpty(down))
					|| ((up.startsWith("9999") ||
					up.startsWith("9995")) &&
					down.equals("0.01")) ||
					(up.equals("0") && down.equals("0")) || currentItem.marketType.equals("06");
		}
		return false;
	}

	protected void showOrderResult(AccountsObject rv, boolean rc) {
		if (accInfo.isWelmeTraMsg()) {
			// 勾選彈跳視窗的使用者
			postAccountResult(rv);
		} else {
			// 勾選輕量提醒的使用者 若報價不成功 統一以委託已送出為主
			String postMsg = ACCInfo.getMessage("O_DONE");
			// Only a successful result (rc true) shows the server message; otherwise the generic
			// order-sent text is used.
			if (rc)
				postMsg = rv.getMsg();
			postErrorDialog(postMsg);
		}
	}

	@Override
	public void onDisconnect() {
		resetAndReload();
		postErrorDialog("伺服器回應逾時,請重新確認您設定的股票。");
	}

	protected void sendTpOrder() {
		// The order is only sent while cancelling is set and a signature exists. The signature is
		// cleared right after the request is built, so the same signature cannot be sent twice.
		if (cancelling && !tradeInfo.getSignature().equals("")) {
			setConfirmEnabled(false);
			requestAccountRefresh();
			// 建電文
			String data = TradeRequestBuilder.buildTpOrder(userInfo, tradeInfo, CommonInfo.getDeviceId(), DeviceConfig.deviceType, AppConfigHelper.getAppVersion(), "G:" + brokerId);
			tradeInfo.setSignature("");
			// 送出電文
            selectedIndex = PublishTelegram.getInstance().send(
                    "p",
                    "TP_SERVER",
                    accInfo.getBrokerCode(), data, this);

		}
		// 無法送單時顯示錯誤訊息
		else {
			String msg = Message.getInstance().getMessage("ORDER_SEND_TP_FAILED_MSG",
					"下單程序失敗，請確認您的下單條件是否正確!!");
			// A set processing flag means the failure is reported as a signing error instead of
			// the generic order failure.
			if (processing) {
				msg = Message.getInstance().getMessage("ORDER_SIGNCA_FAILED_MSG",
						"下單程序失敗，簽章異常!!");

			}
			postErrorDialog(msg);
			// Both the loading state and the progress dialog are closed so the page does not stay
			// blocked after the error.
			onDataLoaded();
			dismissProgress();
		}
	}

	/**
	 * @return true 為興櫃股票
	 */
	protected boolean handleTpMarket() {
		if (currentItem != null && currentItem.marketType != null) {
			// For market "06" with emerging orders enabled, matching accounts switch the price
			// type on the UI thread. The method returns true whether or not that switch happens.
			if (accInfo.isEmergingOrderEnabled() && currentItem.marketType.equals("06")) {
				if(accInfo.isOpenStockMatching()){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPriceChanged("1");
						}
					});
				}
				return true;
			}
		}
		return false;
	}

	protected void onViewPrepared(TradeInfo tempInfo, View order) {
		// usually need override
	}



	@Override
	public void onPriceUp() {
		if (currentItem == null) return;
		String price = quantityInput.getText().toString();
		if (TextUtils.isEmpty(price))
			return;
		// A ceiling of "0" means no tradable limit, so the input is forced to "0" instead of
		// stepping.
		if (currentItem.upPrice.equals("0")) {
			quantityInput.setText("0");
			return;
		}
		if (this.checkPriceInput()) {
			tickMode = 1;
            quantityInput.setText(formatPrice(price, true));
            quantityInput.setTextColor(Color.WHITE);
            // Tag M1 marks a manually stepped numeric price, in contrast to the #1/#9 label tags
            // set by the limit buttons.
            quantityInput.setTag("M1");
      
            fillPriceFromStock(); 
		}
	}

	protected void fillTradeInfo(TradeInfo temp) { 
		if (extraFields == null) return;
		// Entries map in order onto ExtraField1..10; anything past the tenth index is ignored.
		for (int i = 0; i < extraFields.length; i++) {

			switch (i) {
				case 0:
					temp.setExtraField1(extraFields[i]);
					break;
				case 1:
					temp.setExtraField2(extraFields[i]);
					break;
				case 2:
					temp.setExtraField3(extraFields[i]);
					break;
				case 3:
					temp.setExtraField4(extraFields[i]);
					break;
				case 4:
					temp.setExtraField5(extraFields[i]);
					break;
				case 5:
					temp.setExtraField6(extraFields[i]);
					break;
				case 6:
					temp.setExtraField7(extraFields[i]);
					break;
				case 7:
					temp.setExtraField8(extraFields[i]);
					break;
				case 8:
					temp.setExtraField9(extraFields[i]);
					break;
				case 9:
					temp.setExtraField10(extraFields[i]);
					break;
			}
		}

	}

	protected boolean isCheckBoxChecked() {
		return checkBox != null && checkBox.isShown() && checkBox.isChecked();
	}

	protected void setupQuickButtons() {
		// Quick buttons appear for the KGI broker unless CommonInfo.timeout is 100003, or whenever
		// quick launch is enabled.
		if((accInfo.getBrokerCode().equals("KGI") && CommonInfo.timeout != 100003) || accInfo.isQuickLaunchEnabled()){
		rootView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
		TextView btnMyStock = (TextView) rootView.findViewById(R.id.Btn_Account_entrust);
		TextView btnTrack = (TextView) rootView.findViewById(R.id.Btn_Account_deal);
		TextView btnAddToStock = (TextView) rootView.findViewById(R.id.Btn_Account_modify);
		btnMyStock.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN1", "委託回報"));
		btnTrack.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN2", "成交回報"));
		btnAddToStock.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN3", "刪改"));
		btnMyStock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountDialog.getInstance((IFunction) activity).setCaller(StockOrderPage3.this).open("Btn_Account_entrust", "LIST");
			}
		});

		btnTrack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountDialog.getInstance((IFunction) activity).setCaller(StockOrderPage3.this).open("Btn_Account_deal", "LIST");
			}
		});

		btnAddToStock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountDialog.getInstance((IFunction) activity).setCaller(StockOrderPage3.this).open("Btn_Account_modify", "LIST");
			}
		});
		if(accInfo.isQuickLaunchColored()) {
			btnMyStock.setTextColor(Color.rgb(255, 219, 128));
			btnTrack.setTextColor(Color.rgb(255, 219, 128));
			btnAddToStock.setTextColor(Color.rgb(255, 219, 128));
		}
		}
	}

	@Override
	public void onItemUpdated(STKItem itemUpdated) {
		StockItemHelper.merge(currentItem, itemUpdated);
		showResultList(currentItem.tick);
		uiHandler.sendEmptyMessage(0);

	}

	/**
	 * 設置買賣按鈕之UI顯示
	 * @param tag 1:買 2:賣 其他:重置
	 */
	protected void setBsButtonState(String tag) {
		RadioButton buy = (RadioButton) rootView.findViewById(R.id.s_rb_buy);
		RadioButton sell = (RadioButton) rootView.findViewById(R.id.s_rb_sell);
		if (tag.equals("1")) {
			buy.setChecked(true);
			sell.setChecked(false);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
			priceSeekBar.setBuySellColor(1, BaseTrade.backgroundBuy);
		} else if (tag.equals("2")) {
			buy.setChecked(false);
			sell.setChecked(true);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
			priceSeekBar.setBuySellColor(2, BaseTrade.backgroundSell);
		} else {
			((RadioGroup) rootView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(null);
			((RadioGroup) rootView.findViewById(R.id.SO_SRG_BS)).clearCheck();
			((RadioGroup) rootView.findViewById(R.id.SO_SRG_BS)).setOnCheckedChangeListener(bsCheckListener);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
			priceSeekBar.setBuySellColor(0, BaseTrade.backgroundNone);
		}
	}

	protected boolean isNormalPayAllSell() {
		return ((RadioButton) rootView.findViewById(R.id.RB_Normal)).isChecked() &&
				((RadioButton) rootView.findViewById(R.id.RB_PayAll)).isChecked() &&
				((RadioButton) rootView.findViewById(R.id.s_rb_sell)).isChecked();
	}

	protected void showEtfLimitMessage() {
		if(isUnlimitedPrice()) {
			ACCInfo.getInstance();
			String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
			DialogHelper.createMessageDialog(activity, msg).show();
		}
	}

	@Override
	public void g2(Bundle savedInstanceState) {
		super.g2(savedInstanceState);
		priceHelper = AccountFlags.getInstance();
		priceHelper.setBrand(CommonInfo.appVersion);
		priceHelper.updateFlags();
		userInfo = loadAccountInfo(accountLoadEnabled, 0);
		if(f1() != null){
			// SODATA is read first. Accounts that arrive only under SYDATA put the page into
			// read-only mode.
			tradeAccounts = f1().getStringArray("SODATA");
			if (tradeAccounts == null) {
				tradeAccounts = f1().getStringArray("SYDATA");
				if (tradeAccounts != null) {
					readOnly = true;
				}
			}
			showHint = tradeAccounts != null;
		}
		if (NetworkManager.getInstance().containsPushListener(pushListener))
			NetworkManager.getInstance().removePushListener(pushListener);
		// A fresh start clears the stock code. A restore brings back the code and the previous
		// price and volume, and sets suppressFlag and restored.
		if (savedInstanceState == null) {
			suppressFlag = false;
			stockText = "";
		} else {
			stockText = savedInstanceState.getString("IDCODE");
			restoredStockId = stockText;
			suppressFlag = true;
			restored = true;
			oldPrice = savedInstanceState.getString("oldPrice");
			oldVol = savedInstanceState.getString("oldVol");
		}
		maxRows = 5;
	}

	@Override
	public void onPriceDown() {
		if (currentItem == null) return;
		String price = quantityInput.getText().toString();
		if (TextUtils.isEmpty(price))
			return;
		// Mirrors onPriceUp: a floor of "0" forces the input to "0".
		if (currentItem.downPrice.equals("0")) {
			quantityInput.setText("0");
			return;
		}
		if (this.checkPriceInput()) {
			tickMode = 2;
            quantityInput.setText(formatPrice(price, false));
            quantityInput.setTextColor(Color.WHITE);
            quantityInput.setTag("M1");
            fillPriceFromStock();
		}
	}

	protected void resetVolume() {
		if (orderOnly) {
			fillDefaultVolume();
			if (currentItem != null) {
				String marketType = currentItem.marketType;
				// Market "06" forces pay-all outside after-hours trading instead of choosing a pay
				// type.
				if (marketType != null && marketType.equals("06")) {
					if (!isAfterTrade) {
						final RadioButton rBtRb_PayAll = (RadioButton) rootView
								.findViewById(R.id.RB_PayAll);
						rBtRb_PayAll.setChecked(true);
					}
				} else {
					selectPayType();
				}
			} else {
				selectPayType();
			}
		} else {
			((EditText) rootView.findViewById(R.id.ET_VOL)).setText("1");
		}
	}

	protected boolean isSpecialPriceMode() {
		// Price type code 3 is the special mode; autoFilled in setAccountInfo follows it.
		return getPriceTypeCode() == 3;
	}

	public void showSimpleMessageView() {
		if (alertData.get("SIMPLE") != null && !alertData.get("SIMPLE").equals("")) {
			rootContentView.findViewById(R.id.TV_Data4).setVisibility(View.VISIBLE);
			((TextView) rootContentView.findViewById(R.id.TV_Data4)).setText(Html.fromHtml(alertData.get("SIMPLE")));
		}
	}

	protected void setSegmentVisible(boolean isShare) {
		View mainLayout = (LinearLayout) rootView.findViewById(R.id.so_layout_trade);
		View conditionArea = (LinearLayout) rootView.findViewById(R.id.layout_condition);
		RadioButton after = (RadioButton) rootView.findViewById(R.id.RB_After);
		RadioButton partStock = (RadioButton) rootView.findViewById(R.id.RB_Share);
		if (isShare) {
			if (partStock.isChecked()) {
				mainLayout.setVisibility(View.GONE);
				conditionArea.setVisibility(View.GONE);
				((RadioGroup) rootView.findViewById(R.id.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(50);
				((RadioButton) rootView.findViewById(R.id.s_rb_price_type2)).setTextColor(Color.parseColor("#1AFFFFFF"));
			} else {
				mainLayout.setVisibility(View.VISIBLE);
				conditionArea.setVisibility(View.VISIBLE);
				((RadioGroup) rootView.findViewById(R.id.SO_SRG_PRICE_TYPE)).getBackground().setAlpha(255);
				((RadioButton) rootView.findViewById(R.id.s_rb_price_type2)).setTextColor(v1().getColorStateList(R.color.segment_radio_text));
			}
			after.setVisibility(View.VISIBLE);
			partStock.setVisibility(View.VISIBLE);
			partStock.setText(activity.getString(R.string.part_stock));
		} else {
			mainLayout.setVisibility(View.GONE);
			after.setVisibility(View.GONE);
			partStock.setVisibility(View.GONE);
			partStock.setText("零股");
		}
	}

	protected void setLimitDownPrice() {
		quantityInput.setText("跌停價");
		priceInput.requestFocus();
		quantityInput.setTextColor(Color.rgb(0, 102, 0));
		quantityInput.setTag("#1");
		showEtfLimitMessage();
	}

	protected boolean hasStockMessage() {
		if (currentItem == null)
			return false;

		boolean isShow = false;
		boolean hasOrder = false;
		boolean leverage = false;
		boolean isZeroInt = false;

		// A SHOW_STOCK_MSG property whose first value is "Y" forces the message to show.
		isShow = tpLibAdapter.properties.hasKey("SHOW_STOCK_MSG") && ((String[]) tpLibAdapter.properties.getValue("SHOW_STOCK_MSG"))[0].equals("Y");

			hasOrder = tpParameters.getDayTradeFlag() != 0 &&
					tpParameters.getTradeMode() == 2;
		// isZeroInt is true when there is no enabled account with market 2. leverage needs that
		// market and level "3".
		isZeroInt = !(accountInfo != null && accountInfo.isEnabled() && accountInfo.hasMarket(2));
		leverage = accountInfo != null && accountInfo.isEnabled() && accountInfo.hasMarket(2) && accountInfo.getLevel().equals("3");

		return (isZeroInt && hasOrder) || isShow || leverage;
	}

	protected void showAlarmProductDialog() {
        // pendingInit is cleared first, so the alarm dialog shows once per pending request.
        if (pendingInit) {
            pendingInit = false;
            WebView webView = new DratetoWebView(activity);
            String data = currentItem.alarmProductExplain;
            webView.loadDataWithBaseURL("about:blank", buildHtml(loadStyleSheet(), data), "text/html", "utf-8", null);
            new AlertDialog.Builder(activity).setTitle("個股狀態提示").setView(webView).setPositiveButton("確定", null).show();
        }
	}

	protected void setLimitUpPrice() {
		quantityInput.setText("漲停價");
		priceInput.requestFocus();
		quantityInput.setTextColor(Color.rgb(255, 0, 0));
		quantityInput.setTag("#9");
		showEtfLimitMessage();
	}

	protected String resolvePriceTag(String price) {
		if (currentItem == null) return price;
		if (price.equals("")) {
		} else if (price.equals("#9")
				|| price.equals("#1")
				|| price.equals("#3")
				|| price.equals("#5")) {

			// Tags map to reference prices: #9 is the ceiling, #1 the floor, and #3/#5 the
			// previous close. An empty or unknown tag is returned unchanged.
			if (price.equals("#9")) {// 漲停
				price = currentItem.upPrice;
			}

			if (price.equals("#1")) {// 跌停
				price = currentItem.downPrice;
			}

			if (price.equals("#3")
					|| price.equals("#5") ) {// 平盤or定價
				price = currentItem.yClose;
			}
		}
		return price;
	}

	@Override
	public void onVolUp() {
		priceInput = (EditText) rootView.findViewById(R.id.ET_VOL);
		if (priceInput.getText() == null)
			return;
		if (priceInput.getText().toString().trim().equals("")) {
			priceInput.setText("1");
		} else {
			// Non-numeric volume text throws NumberFormatException here; nothing catches it.
			// Values below 1 reset to 1.
			int count = Integer.parseInt(priceInput.getText().toString());
			if (count < 1)
				priceInput.setText("1");
			else
				priceInput.setText(String.valueOf(count + 1));
		}
	}

	@Override
	public void onVolDown() {
		priceInput = (EditText) rootView.findViewById(R.id.ET_VOL);
		if (priceInput.getText() == null)
			return;
		if (priceInput.getText().toString().trim().equals("")) {
			priceInput.setText("1");
		} else {
			int count = Integer.parseInt(priceInput.getText().toString());
			// Volume never drops below 1; for example, 1 stays 1 and 5 becomes 4.
			if (count <= 1)
				priceInput.setText("1");
			else
				priceInput.setText(String.valueOf(count - 1));
		}
	}

	/**
	 * 顯示TITLE + MESSAGE
	 */
	protected void showTitleMessageDialog() {
		if (alertData != null){
			if (!TextUtils.isEmpty(alertData.get("TITLE")) && !TextUtils.isEmpty(alertData.get("MESSAGE")))
				AlertDialogUtil.showMessageDialog(a1(), alertData.get("TITLE"), Html.fromHtml(alertData.get("MESSAGE")));
		}
	}

	/**
	 * Recheck current inputField of price
	 * @param price inputField of price
	 * @return the price it will show
	 */
	protected String formatPrice(String price, boolean isTickUp) {
		// Text labels such as 漲停 or 跌停 are resolved to real prices before tick stepping. Prices
		// inside a limit band are clamped to that band; any parse failure is swallowed and the
		// input is returned unchanged.
		if(currentItem!=null && !TextUtils.isEmpty(price))
			try {
				if(isAfterTrade){
					price = adjustPriceToTick(price, isTickUp);
				}
				else if(price.contains("漲停") ||
						price.contains("跌停") ||
						price.contains("定價") ||
						price.contains("平盤")) {
					//若特定字串 則按下[+][-]直接變成合適的值
					STKItem stock = currentItem;
					String newPrice = price;
					// tickMode 0 means no button was pressed, so a label price becomes empty
					// rather than a number.
					if (tickMode == 0)
						return "";
					else if((tickMode == 1 || tickMode == 2)){
						if(price.contains("漲停")) {
							newPrice = currentItem.upPrice;
						}
						else if(price.contains("跌停")) {
							newPrice = currentItem.downPrice;
						}
						else if(price.contains("定價") ||
								price.contains("平盤"))  {
							newPrice = stock.yClose;
							// A price with no trades yet (deal "0" or empty) falls back to the
							// previous close.
							if (stock.deal.equals("0") || currentItem.deal.equals(""))
								newPrice = currentItem.yClose;
						}
					}

					quantityInput.setTextColor(Color.WHITE);
					quantityInput.setEnabled(true);
					price = newPrice;
				} else if (this.hasPriceLimit(currentItem)) {
					STKItem stock = currentItem;
					String newPrice = price;
					BigDecimal limitUp = new BigDecimal(currentItem.upPrice);
					BigDecimal limitDown = new BigDecimal(currentItem.downPrice);
					BigDecimal bprice = new BigDecimal(price);
					// Stepping up from a price at or above the ceiling pins it to the ceiling, and
					// a price below the floor jumps to the floor. Stepping down mirrors this, with
					// the equality on the floor side. For example, with limits 10.00 to 12.00 and
					// tickMode 1, an input of 12.50 returns 12.00 without a tick step.
					if (tickMode == 1) {
						if (bprice.compareTo(limitUp) >= 0) {
							newPrice = PriceFormatUtils.format(stock.marketType,
									stock.upPrice);
							return newPrice;

						} else if (bprice.compareTo(limitDown) < 0) {
							newPrice = PriceFormatUtils.format(stock.marketType,
									stock.downPrice);
							return newPrice;
						}
					} else if (tickMode == 2) {
						if (bprice.compareTo(limitUp) > 0) {
							newPrice = PriceFormatUtils.format(stock.marketType,
									stock.upPrice);
							return newPrice;
						} else if (bprice.compareTo(limitDown) <= 0) {
							newPrice = PriceFormatUtils.format(stock.marketType,
									stock.downPrice);
							return newPrice;
						}
					}
					// Prices that stay within the band fall through to a normal one-tick move.
					price = adjustPriceToTick(price, isTickUp);
				} else {
					price = adjustPriceToTick(price, isTickUp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


		return price;
	}


	protected DratetoCheckBox checkBox;
	protected ImageView changeImage;
	protected boolean isAfterTrade, isDirty;
	protected Hashtable<String, String> alertData;
	@SuppressLint("HandlerLeak")
	protected Handler uiHandler;
	protected RadioGroup.OnCheckedChangeListener bsCheckListener;
	protected View.OnClickListener confirmClickListener2;

}
