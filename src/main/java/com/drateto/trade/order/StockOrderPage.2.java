package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.CustomDialog;

import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.telegram.QueryBuilder;
import app.ui.PriceDetailAdapter;
import app.util.CertHelper;
import app.util.PrefStore;
import account.dialog.AccountDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade implements Listener, LoadingListener, CustomGetPriceSpinner.PriceSpinnerListener {
	
	/**警語*/
	protected TextView tv_after_loan;
	protected TextView tv_cover;
	/**委託類型*/
	protected ImageView ordertype;
	protected CustomGetPriceSpinner priceSpinner;
	/**選單名稱用*/
	protected String mpName;
	
	protected StockEditText stockCodeEdit;
	
	protected EncryptedPreferences preferences;
	
	protected boolean overBuyChecked = false;
	/** 定價交易 */
	protected boolean priceLocked = false;
	/**是否顯示辦理自購註記*/
	protected boolean confirmed = false;
	 /**放空交易 */
	protected boolean sellSelected;
	protected boolean priceLocked2;
	
	protected int selectedIndex5;

	@SuppressLint("HandlerLeak")
	protected Handler uiHandler;

	protected View.OnClickListener clickListener;

	/**點選漲跌停with限價預設值 */
	private View.OnClickListener resetPriceClick;

	private void publishCostExplanation() {
		String stockIds = TradeRequestBuilder.buildRequestWithParam(userInfo.getUserId(),
				userInfo.getSelectedAccount().getBrokerId(), userInfo.getSelectedAccount().getAccountNo(),
				userInfo.getUserName(), userInfo.getLoginId(),
				CommonInfo.buildKey(), DeviceConfig.setting11,ACCInfo.getMessage("COST_EXPLANATION"),
				AppConfigHelper.getServerTime(), "1");

		PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerCode(), stockIds, new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
			}

			@Override
			public void onDisconnect() {
			}
		});
	}

	/**
	 * Snaps a price to the tick size found for the current item, moving one tick up when tickMode
	 * is 1 and one tick down when tickMode is 2; any other tickMode returns the input unchanged.
	 * The input is returned as-is when no tick info is found or the price already sits at the
	 * limit. Example with tick 0.05: 10.03 goes up to 10.05 and down to 10.00, while 10.05 goes up
	 * to 10.10 and down to 10.00.
	 */
	private String roundPriceToTick(String price, boolean roundUp) {
		String roundPrice = price;

		TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
		TickInfo tickInfo = tickInfoUtil.findTickInfo(currentItem.code, currentItem.marketType,
				currentItem.marketType+currentItem.type, price, roundUp);

		if (tickInfo == null) {
			return roundPrice;
		}

		// The price string must be numeric; anything else makes the BigDecimal constructor throw
		// NumberFormatException.
		BigDecimal devidend = new BigDecimal(price);
		BigDecimal divisor = new BigDecimal(tickInfo.tick);

		BigDecimal mod = devidend.remainder(divisor);// 餘數

		// The remainder counts as zero when it has only zeros, such as "0" or "0.00"; the price is
		// then already on a tick boundary.
		boolean isAligned = mod.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
		if(tickMode == 1) {
			if (tickInfo.equalsMax(price))  //已達漲停或跌停，使用原來的
				return roundPrice;
			// Move down to the tick boundary first, so adding one tick lands on the next boundary
			// rather than on an offset between ticks.
			if(!isAligned)
				devidend = devidend.subtract(mod);
			roundPrice = devidend.add(divisor).toPlainString();
		}
		else if(tickMode == 2) {
			if (tickInfo.equalsMin(price))
				return roundPrice;
			// A price between ticks rounds down to the boundary below it; a price already on a
			// boundary drops one full tick.
			if(!isAligned){
				roundPrice = devidend.subtract(mod).toPlainString();
			}
			else
				roundPrice = devidend.subtract(divisor).toPlainString();
		}

		return roundPrice;
	}

	/**
	 * A non-zero type clears the price field and selects the first price-type radio. A zero type
	 * fills the field from the current item instead; with no item it disables the price spinner.
	 */
	private void resetPriceInput(int type) {
		if(type != 0) {
			selectedIndex5 = 0;
			quantityInput.setText("", TextView.BufferType.EDITABLE);
			quantityInput.setTextColor(-1);
			quantityInput.setEnabled(true);

			quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
			((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
			quantityInput.postInvalidate();

			((RadioButton)rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		} else {
			selectedIndex5 = 0;
			if(currentItem != null) {
				priceSpinner.setEnabled(true);
				priceSpinner.setClickable(true);
				if(orderOnly) {
					// This check always passes, since the outer branch already requires
					// currentItem to be non-null, so the empty-text branch is never reached.
					if(currentItem != null) {
						quantityInput.setText(tradeUtility.getOddLotPrice(currentItem.oddIntraDeal,currentItem.oddIntraBuy,currentItem.oddIntraSell,currentItem.yClose,accountInfo));
					} else {
						quantityInput.setText("");
					}
				} else {
					// oddIntraDeal is shown as-is when orderOnly is false.
					quantityInput.setText(currentItem.oddIntraDeal);
				}
				quantityInput.setEnabled(true);
				((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
				((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
			} else {
				quantityInput.setText("", TextView.BufferType.EDITABLE);
				priceSpinner.setEnabled(false);
				priceSpinner.setClickable(false);
				((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
				((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
				quantityInput.setEnabled(true);
			}

			quantityInput.setTextColor(-1);
			quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			quantityInput.postInvalidate();

		}
	}

	@Override
	public int getTradeMode() {
		return 0;
	}
	
	protected boolean isCodeValid() {
		String code = stockCodeEdit.getText().toString();
		// The length check adds nothing, because isEmpty already covers a zero-length code. The
		// later validation trims the code, but this first check does not.
		if (TextUtils.isEmpty(code) || code.length() < 1) {
			return false;
		}

		if (!((IFunction) activity).validate(stockCodeEdit.getText()
				.toString().trim(), settingProperties.getProperty(
				"KEY_IN_RULE4"), settingProperties
				.getProperty("INPUT_RULE4"))) {
			return false;
		}
		return true;
	}

	protected void showMessageDialog(final String title, String msg, final String okStr){
		if(title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE"))){
			showDialogWithAction(title, msg, okStr, true);
		}else{
			CustomDialog.Builder builder = new CustomDialog.Builder(activity);
			builder.setTitle(title);

			if(msg == null)
				msg = "";

			builder.setMessage(msg);

			builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			CustomDialog dlg = (CustomDialog) builder.build();
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		}
	}

	@Override
	public void refreshPriceStyle() {
		super.refreshPriceStyle();
		if (quantityInput != null) {//委託價格
			if (quantityInput.getText().length() > 0) {
				String curPrice = quantityInput.getText().toString();
				// The text and the tag are kept in step: limit-down, flat and limit-up labels get
				// tags "#1", "#5" and "#9", and any other text gets "M1". buildTradeInfo reads
				// this tag to choose the price it sends.
				if (curPrice.contains("跌停")) {
					quantityInput.setTextColor(-16751104);
					quantityInput.setTag("#1");
				} else if (curPrice.contains("平盤")) {
					quantityInput.setTextColor(-1);
					quantityInput.setTag("#5");
				} else if (curPrice.contains("漲停")) {
					quantityInput.setTextColor(-65536);
					quantityInput.setTag("#9");
				} else{
					quantityInput.setEnabled(true);
					quantityInput.setTextColor(-1);
					quantityInput.setTag("M1");
				}
			}
		}

	}

	@Override
	protected View createActionBarView(LayoutInflater inflater, ViewGroup group) {
		return inflater.inflate(LayoutIds.actionbar_trade_order_v2, group, false);
	}

	@Override
	protected void initPriceView() {
		priceView = (RecyclerView) rootView.findViewById(ViewIds.PriceView);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity){
			@Override
			public boolean m() {
				return false;
			}
		};

		priceView.setLayoutManager(layoutManager);
		priceAdapter = new PriceDetailAdapter(activity, tickData);

		priceAdapter.setRowLimit(maxRows);
		priceAdapter.setForceStockUnit(true);
		if(currentItem != null) {
			priceAdapter.setStkItem(currentItem);
			// Pushes the current item's ticks through uiHandler as message 99, so the handler must
			// exist before the price view is set up.
			sendPriceUpdate(currentItem.tick);
		} else {
			priceAdapter.resetRows();
		}
		priceView.setAdapter(priceAdapter);
	}

	/**
	 * Checks whether the current server time lies between the two given times of today.
	 * @param startTimeStr as format: "hhmm"
	 * @param stopTimeStr as format: "hhmm"
	 */
	protected boolean isWithinTradingTime(String startTimeStr, String stopTimeStr) {
		String timeStr = PrefStore.formatServerTime(NetworkManager.getInstance().getServerTimeDiff());

		// build the dates of the passed parameters
		String yearStr = null;
		String monthStr = null;
		String dayStr = null;
		Calendar currentCal = Calendar.getInstance();
		Calendar startCal = Calendar.getInstance();
		Calendar stopCal = Calendar.getInstance();

		// The date parts are filled only when the server time has 14 characters. Otherwise yearStr
		// stays null, and the start or stop parsing below throws NumberFormatException on
		// Integer.parseInt(null).
		if(timeStr.length() == 14) { // Date = "yyyyMMddhhmmss"
			yearStr = timeStr.substring(0, 4);
			monthStr = timeStr.substring(4, 6);
			dayStr = timeStr.substring(6, 8);
			String hrStr = timeStr.substring(8, 10);
			String minStr = timeStr.substring(10, 12);

			currentCal.set(Calendar.YEAR, Integer.parseInt(yearStr));
			currentCal.set(Calendar.MONTH, Integer.parseInt(monthStr) - 1);
			currentCal.set(Calendar.DATE, Integer.parseInt(dayStr));
			currentCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hrStr));
			currentCal.set(Calendar.MINUTE, Integer.parseInt(minStr));
			currentCal.set(Calendar.MILLISECOND, 0);
			currentCal.set(Calendar.SECOND, 0);
		}

		// Start and stop times that are not exactly four characters leave that calendar at the
		// device's current time.
		if(startTimeStr.length() == 4) { // time = "hhmm"
			String startHrStr = startTimeStr.substring(0, 2);
			String startMinStr = startTimeStr.substring(2, 4);

			startCal.set(Calendar.YEAR, Integer.parseInt(yearStr));
			startCal.set(Calendar.MONTH, Integer.parseInt(monthStr) - 1);
			startCal.set(Calendar.DATE, Integer.parseInt(dayStr));
			startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHrStr));
			startCal.set(Calendar.MINUTE, Integer.parseInt(startMinStr));
			startCal.set(Calendar.SECOND, 0);
			startCal.set(Calendar.MILLISECOND, 0);
		}

		if(stopTimeStr.length() == 4) { // time = "hhmm"
			String stopHrStr = stopTimeStr.substring(0, 2);
			String stopMinStr = stopTimeStr.substring(2, 4);

			stopCal.set(Calendar.YEAR, Integer.parseInt(yearStr));
			stopCal.set(Calendar.MONTH, Integer.parseInt(monthStr) - 1);
			stopCal.set(Calendar.DATE, Integer.parseInt(dayStr));
			stopCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stopHrStr));
			stopCal.set(Calendar.MINUTE, Integer.parseInt(stopMinStr));
			stopCal.set(Calendar.SECOND, 0);
			stopCal.set(Calendar.MILLISECOND, 0);
		}

		if(!currentCal.after(startCal) || !currentCal.before(stopCal)) {
			return false;
		}

		return true;
	}

	protected void applyAccountInfo(Hashtable<String, String> visAllotted, boolean visAllottedReady, String simpleText) {
		// The "SIMPLE" entry of visAllotted is used only when simpleText is null or empty.
		showSimpleInfo(TextUtils.isEmpty(simpleText) ? visAllotted.get("SIMPLE") : simpleText);
		applyAccountFlags(visAllotted, visAllottedReady);
	}
	
	@Override
	public void saveState(Bundle outState) {

		super.saveState(outState);

		if(stockCodeEdit != null && stockCodeEdit.getTag() != null) {
			outState.putString("IDCODE", stockCodeEdit.getTag().toString());
		}
		if(quantityInput != null)
		{
			// The assignments also cache the current field texts in pageTextM1 and pageTextN1, in
			// addition to writing them to the bundle.
			outState.putString("oldPrice", pageTextM1 = quantityInput.getText().toString());
		}
		if(priceInput != null)
		{
			outState.putString("oldVol", pageTextN1 = priceInput.getText().toString());
		}

	}

	protected void clearPriceField(){
		((EditText) rootView.findViewById(ViewIds.ET_Price)).setTextColor(-1);
		((EditText) rootView.findViewById(ViewIds.ET_Price)).setText("");
		rootView.findViewById(ViewIds.ET_Price).setEnabled(true);
		rootView.findViewById(ViewIds.ET_Price).setTag("");
	}

	protected void showDialogWithAction(final String title, String msg,final String okStr,final boolean finishActivity) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle(title);

		if(msg == null)
			msg = "";

		builder.setMessage(msg);

		builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is written once, on the first confirmation of any dialog built here,
				// and is then left set to true.
				if (preferences.getBoolean("KNOW_AFTER", false) == false) {
					preferences.putBoolean("KNOW_AFTER", true);
				}

				// The explanation log is published only for the cost-explanation dialog and only
				// when the account info enables it; the send ignores any reply.
				if (title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE")) && accInfo.isSendCostExplanationLog()) {
					publishCostExplanation();
				}

				dialog.dismiss();
			}
		});

		CustomDialog dlg = (CustomDialog) builder.build();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	@Override
	public void flushPendingPublish() {
		super.flushPendingPublish();

		// A page query held while pageFlagK1 was set is sent once, and the flag is then cleared so
		// it is not sent again.
		if(pageFlagK1 && !TextUtils.isEmpty(pageTextL1)){
			selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildPageQuery(pageTextL1), StockOrderPage.this);
			pageFlagK1 = false;
		}

	}

	@Override
	protected void sendPriceUpdate(ArrayList<String[]> tickList) {
		Message tickListMsg = new Message();
		// The handler matches this message by what == 99, so the value must stay the same in both
		// places.
		tickListMsg.what = 99;
		tickListMsg.obj = tickList;
		uiHandler.sendMessage(tickListMsg);
	}

	protected View getMainView(){
		return rootContentView;
	}

	protected void showAccountResult(AccountsObject obj, boolean isPendingRequest){
		if(accInfo.isWelmeTraMsg())
			postAccountResult(obj);
		else
			postErrorDialog(isPendingRequest ? obj.getMsg(): ACCInfo.getMessage("O_DONE"));
	}

	@Override
	public void onStockCodeChanged(String stockId) {
		if(userInfo == null) {
			//Display message if the user data may be lost
			postErrorDialog(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			return;
		}

		// stockId must not be null, because equals is called on it directly.
		if(stockId.equals(""))
		{
			postErrorDialog(ACCInfo.getMessage("O_STKID_W"));
		} else {
			loadStock(stockId);
		}

	}

	@Override
	protected void restoreOrder(String[] newOrder) {

		// With no order passed in, the order is rebuilt from the on-screen fields and submitted
		// right away. With an order passed in, the fields are only filled and no submission
		// happens.
		if (null == newOrder) {
			String[] tmp = new String[6];
			// Array slots: 0 is the code, 1 and 2 are both the priceInput text, 3 is "G", 4 is
			// "B", "S" or "", and 5 is the quantityInput text.
			tmp[0] = stockCodeEdit.getText().toString();
			tmp[2] = priceInput.getText().toString();
			tmp[1] = priceInput.getText().toString();
			tmp[5] = quantityInput.getText().toString();

			RadioButton refRB = (RadioButton) rootView.findViewById(ViewIds.s_rb_buy);
			if (refRB.isChecked()) {
				tmp[4] = "B";
			}
			else if ((refRB = (RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
				tmp[4] = "S";
			}else{
				tmp[4] = "";
			}

			tmp[3] = "G";

			resetOrderState();

			tradeAccounts = tmp;
			showHint = true;
			// The push listener is removed before the form is refilled, so incoming pushes do not
			// overwrite it.
			if(NetworkManager.getInstance().containsPushListener(pushListener))
				NetworkManager.getInstance().removePushListener(pushListener);

			stockCodeEdit.setText(tradeAccounts[0]);

			if(tradeAccounts[4].equals("B"))
			{
				RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.s_rb_buy);
				rb.setChecked(true);
				setBuySellState("1");
			}
			else if(tradeAccounts[4].equals("S"))
			{
				RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.s_rb_sell);
				rb.setChecked(true);
				setBuySellState("2");
			}
			else
			{
				setBuySellState("0");
			}

			priceLocked2=true;
			// do submit order
			submitAfterValidation();
		} else {
			resetOrderState();
			{
				currentItem = null;
			}

			// The array is cloned so that later edits to tradeAccounts leave the caller's array
			// unchanged. It must have at least five slots, and slot 4 must be non-null.
			tradeAccounts = newOrder.clone();

			if (!TextUtils.isEmpty(tradeAccounts[0])) {
				// The ".OD" text is stripped before the code is loaded. Because replaceAll takes a
				// regex, the dot here matches any character.
				onStockCodeChanged(tradeAccounts[0].replaceAll(".OD", ""));
			}
			priceInput.setText(tradeAccounts[1]);

			if (tradeAccounts[4].equals("B"))
			{
				RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.s_rb_buy);
				rb.setChecked(true);
				setBuySellState("1");
			}
			else if (tradeAccounts[4].equals("S"))
			{
				RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.s_rb_sell);
				rb.setChecked(true);
				setBuySellState("2");
			}
			else
			{
				setBuySellState("0");
			}
			priceLocked2=true;
		}
	}

	protected TradeInfo buildTradeInfo(View v) {
		TradeInfo tmp = new TradeInfo();
		
		tmp.setAccountTitle(accountTitle.getText().toString());
		tmp.setStockTitle(stockCodeEdit.getText().toString() + stockName.getText().toString());
		// The stock code's tag and currentItem must both be set before this call; otherwise it
		// throws NullPointerException.
		tmp.setMarketCode(stockCodeEdit.getTag().toString());
		
		tmp.setMarketType(currentItem.marketType);
		tmp.setStockType(currentItem.type);
		
		OrderParams.lastKey = currentItem.type;

		String buySellState = "0";
		View buyRB = v.findViewById(ViewIds.s_rb_buy);
		// Anything that is not a buy is sent as a sell, including the case where neither radio
		// button is checked.
		if (((RadioButton)buyRB).isChecked())
		{
			buySellState = "0";
			tmp.setBuySell("B");
			tmp.setBuySellText(((RadioButton)buyRB).getText().toString());
		} else {
			buySellState = "1";
			tmp.setBuySell("S");
			View sellRB = v.findViewById(ViewIds.s_rb_sell);
			tmp.setBuySellText(((RadioButton)sellRB).getText().toString());
		}
		
		tmp.setOrderCategory("C");
		
		if (buySellState.equals("0"))
		{
			if (((RadioButton)v.findViewById(ViewIds.RB_After_Odd_lot)).isChecked()) {
				tmp.setOrderTypeName(ACCInfo.getMessage("AFTER_BUY"));
			} else {
				tmp.setOrderTypeName(ACCInfo.getMessage("INTRADAY_BUY"));
			}
		} else {
			if (((RadioButton)v.findViewById(ViewIds.RB_After_Odd_lot)).isChecked()) {
				tmp.setOrderTypeName(ACCInfo.getMessage("AFTER_SELL"));
			} else {
				tmp.setOrderTypeName(ACCInfo.getMessage("INTRADAY_SELL"));
			}
		}
		
		// Session type is "1" for after-hours odd lot and "3" otherwise.
		tmp.setSessionType(((RadioButton)v.findViewById(ViewIds.RB_After_Odd_lot)).isChecked() ? "1" : "3");

		String tmpPrice = quantityInput.getText().toString().trim();
		// The "M1" tag marks a typed price and sends the text as the price. A limit or flat label
		// instead sends its tag code as the price while still showing the label text.
		if (quantityInput.getTag().equals("M1"))
		{
			tmp.setPrice(quantityInput.getText().toString().trim());
			tmp.setPriceText(quantityInput.getText().toString().trim());
		}
		else if (tmpPrice.contains("漲停")||tmpPrice.contains("跌停")||tmpPrice.contains("平盤")) {
			tmp.setPrice(quantityInput.getTag().toString().trim());
			tmp.setPriceText(quantityInput.getText().toString().trim());
		} else {
			tmp.setPrice(quantityInput.getText().toString().trim());
			tmp.setPriceText(quantityInput.getText().toString().trim());
		}
		tmp.setVolume(((EditText)v.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
		tmp.setOrderVolume(tmp.getVolume());

		tmp.setTradeUnit(String.valueOf(currentItem.unit));

		if (accInfo.hasExtraOrderInfo()) {
			fillTradeInfo(tmp);
		}

		// userInfo is fetched again from the session here, so the certificate and OU use the
		// current selection.
		userInfo = userSession.getUserInfo();

		if (functionRouter.isCertEnabled()) {
			tmp.setCertificate(AccountFilterHelper.fetchCertificate(activity, userInfo));
		}

		// The certificate ID is used when present; otherwise the user ID is used in its place.
		String branchCode = TextUtils.isEmpty(userInfo.getSelectedAccount().getCertId()) ? userSession.getUserInfo().getUserId() : userInfo.getSelectedAccount()
				.getCertId();
		String ou = CertHelper.getOu(activity, brokerId, branchCode);
		tmp.setCertOu(ou);

		tmp.setOverBuy(overBuyChecked ? "Y" : "N");
		tmp.setPriceLocked(priceLocked ? "Y" : "N");
		// The order status field carries the sellSelected flag as "Y" or "N".
		tmp.setOrderStatus(sellSelected ? "Y" : "N");
		if (confirmed) {
			TextView txt_curr = (TextView) v.findViewById(ViewIds.tv_curr);
			if (txt_curr != null && txt_curr.getTag() != null) {
				tmp.currency = (String) txt_curr.getTag();
			}
		}

		tmp.setMemo("");

		return tmp;
	}

	protected void onTradeInfoBuilt(TradeInfo info, View v) {
		// to be implemented
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		updateOrderHint();
	}

	protected void onPreLoad()
	{
		
	}

	protected void setupQuickLaunchButtons() {
		// The quick-launch row is shown for the KGI broker unless timeout is 100003, and for any
		// broker whose account info enables it.
		if ((accInfo.getBrokerCode().equals(("KGI")) && CommonInfo.timeout != 100003) || accInfo.isShowQuickLaunch()) {
			rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
			TextView orderNotification = (TextView) rootView.findViewById(ViewIds.Btn_Account_entrust);
			TextView tradeNotification = (TextView) rootView.findViewById(ViewIds.Btn_Account_deal);
			TextView modifyEntrustment = (TextView) rootView.findViewById(ViewIds.Btn_Account_modify);

			// Show correct btn Name
			orderNotification.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN1", "委託回報"));
			tradeNotification.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN2", "成交回報"));
			modifyEntrustment.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN3", "刪改"));

			orderNotification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDialog.create((IFunction) StockOrderPage.this.activity).openAccountItem("Btn_Account_entrust", "LIST");
				}
			});

			tradeNotification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDialog.create((IFunction) StockOrderPage.this.activity).openAccountItem("Btn_Account_deal", "LIST");
				}
			});

			modifyEntrustment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDialog.create((IFunction) StockOrderPage.this.activity).openAccountItem("Btn_Account_modify", "LIST");
				}
			});

			if(accInfo.isHighlightOrderStockOrderButtons()) {
				orderNotification.setTextColor(-9344);
				tradeNotification.setTextColor(-9344);
				modifyEntrustment.setTextColor(-9344);
			}
		}
	}
}
