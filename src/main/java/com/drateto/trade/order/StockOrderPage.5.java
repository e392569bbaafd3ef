package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoWebView;
import dialog.AlertDialogUtil;
import app.net.Listener;
import app.net.NetworkManager;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.ui.colors.ThemeColors;
import app.trade.AccountFlags;
import app.ui.HeaderSpinnerAdapter;
import java.util.Hashtable;

/** 下單頁 */
public class StockOrderPage extends BaseTrade implements Listener, LoadingListener, CustomGetPriceSpinner.PriceSpinnerListener {
	protected ImageView				changeButton;
	protected CustomGetPriceSpinner	priceSpinner;
	protected Hashtable<String, String>	alertInfo;
	protected StockEditText				stockCodeEdit;
	/**輸入的股票不存在警告!!*/
	protected LinearLayout			errorLayout;
	protected HeaderSpinnerAdapter	alertHelper;
	protected AccountFlags limitChecker;
	protected Hashtable<String, String>	estimateData;
	protected Hashtable<String, String>	alternateHtmlInfo;
	protected boolean autoRefresh = false;
	protected boolean busy = false;
	protected String[]				orderFields = null;
	public boolean isWaiting = false;
	protected boolean				canSubmit;
	protected boolean				changeRequested;
	protected boolean				inquiryPending;
	@SuppressLint("HandlerLeak")
	protected Handler	uiHandler;
	protected RadioGroup.OnCheckedChangeListener bsCheckListener;
	private View.OnClickListener clickListener;

	public void sendOrder() {
		if(isOrderLocked()) {
			return;
		}
		
		// Orders are signed only when CA is enabled or the account is unified. Otherwise only the
		// raw-template branch below sets an encoded order, and nothing is signed.
		boolean isUnifiedStockTradeAccount=userInfo.getStockDetail().isUnifiedAccount();
		if(accInfo.isCaEnabled()||isUnifiedStockTradeAccount) {

			String rawSO = TPParameters.getInstance().getRAWSO();

			// A non-empty RAWSO template selects the raw-message path. When it is null or empty,
			// the order is assembled field by field through OrderParams.
			if(rawSO != null && !rawSO.isEmpty()) {
				String orderMsg = buildRawRequest(0, rawSO);
				
				String resultMsg = null;
				
				// The certificate lookups below use the CA id when one is set, and fall back to
				// the decoded user id when it is empty.
				String rawAcc = "";
				if (TextUtils.isEmpty(userInfo.getStockDetail().getCaId())) {
					rawAcc = userInfo.getDecodedId();
				} else {
					rawAcc = userInfo.getStockDetail().getCaId();
				}
				
				tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, rawAcc));
					
				tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, rawAcc));
					
				// For DCN, MD5 is turned off and the account certificate serial is read with the
				// CA account rather than rawAcc.
				if (brokerId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);

					tradeInfo.setAccCertSerial(CertSignFacade.getCertSerial(activity, brokerId, accInfo.getCaAccount()));
				}
					
				tradeInfo.setCertOu(CertHelper.getOu(activity, brokerId, rawAcc));

				// When CAZERO is non-zero, a NUL character is appended to the message before it is
				// decoded and signed.
				if(TPParameters.getInstance().getCAZERO() != 0) {
					orderMsg += (char) 00;
				}
                
				resultMsg = app.util.BaseFragment.decodeSingle(tradeInfo, orderMsg);
					
				// The old-CA flag is updated before signing, so it changes even when signing then
				// fails.
				CertHelper.updateOldCaFlag(activity, brokerId, rawAcc);
					
				try {
					tradeInfo.setSignature(CertSignFacade.signData(activity, brokerId, rawAcc, resultMsg, (tpParameters.getP7() == 1) ? true : false));
				} catch(Exception e) { // 簽章失敗
					signFailed = true;
					orderReady = false;
				}
			} else {
				OrderParams orderParams = new OrderParams();
				
				orderParams.setBrokerCode(userInfo.getStockDetail().getBrokerCode());
				orderParams.setBranchCode(userInfo.getStockDetail().getBranchCode());
				orderParams.setMp(userInfo.getMp());
				orderParams.setUnifiedAccount(userInfo.getStockDetail().isUnifiedAccount());
				orderParams.setAccount(userInfo.getStockDetail().getAccount());
				orderParams.setUserId(userInfo.getDecodedId());
				orderParams.setProductCode(tradeInfo.getProductCode());
				orderParams.setLotUnit(1);
				orderParams.setVolume(tradeInfo.getVolume());
				// A side of "B" maps to 'A'; any other side maps to 'B'.
				orderParams.setSide(((tradeInfo.getSide().equals("B") ? (int) 'A' : (int) 'B')));
				
				// Precedence is day trade first, then order status "Y", then trade kind "C", then
				// "D". Anything else becomes '#'.
				orderParams.setTradeType(tradeInfo.getDayTradeFlag().equals("Y") ? (int) '$' :
							((tradeInfo.getOrderStatus().equals("Y") ? (int) '%' : 
								(tradeInfo.getTradeKind().equals("C") ? (int) '!' : 
									(tradeInfo.getTradeKind().equals("D") ? (int) '\"' : (int) '#')))));
				
				orderParams.setMarketType(
						(tradeInfo.getMarketFlag().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_INTRADAY")
						);
				orderParams.setOrderTime(PhoneDialer.getTimeString("yyyyMMddhhmmss"));

				orderParams.setIp(userInfo.getIp());
				// Parsing and re-printing drops leading zeros, so "0100" becomes "100". A
				// non-numeric unit throws NumberFormatException.
				orderParams.setUnit(String.valueOf(Integer.parseInt(currentItem.unit)));
				
				// price tag: M1 typed price, #1 limit down, #5 flat, #9 limit up
				String priceType = rootView.findViewById(ViewIds.ET_Price).getTag().toString();
				if(priceType.equals("M1")) {
					orderParams.setPriceType((int)'4');
					orderParams.setPrice(((EditText)rootView.findViewById(ViewIds.ET_Price)).getText().toString().trim());
				} else {
					// Only the tags "#1", "#5", "#9" and "M" set a price type here. Any other
					// non-"M1" tag leaves it unset, with the price still "0".
					if(priceType.equals("#1")) {
						orderParams.setPriceType((int)'3');
					}
					if(priceType.equals("#5")) {
						orderParams.setPriceType((int)'2');
					}
					if(priceType.equals("#9")) {
						orderParams.setPriceType((int)'1');
					}
					if(priceType.equals("M")) {
						orderParams.setPriceType((int)'7');
					}
					
					// Every tag except "M1" sends price "0", so the price type alone carries the
					// order price.
					orderParams.setPrice("0");
				}
				
				orderParams.setQuantity(Integer.parseInt(tradeInfo.getQuantity()));
				
				if(brokerId.equals("MLS")) {
					orderParams.setQuantity(Integer.parseInt(tradeInfo.getQuantity()));

					// With MLS, the referer becomes "k" only when exactly nine trade account
					// fields are present.
					if(tradeAccounts != null && tradeAccounts.length == 9) {
						Properties.getInstance().referer = "k";
					}
				}
				
				orderParams.setAccountType(userInfo.getStockDetail().getAccountType());
				orderParams.setRemark("");

				// buildRequests reads the order from this static field, so it must be assigned
				// before the call.
				OrderRequestBuilder.currentOrder = orderParams;
				
				String resultInfo[] = OrderRequestBuilder.buildRequests(getAppContext(),
						brokerId,
						"1", AppConfigHelper.getServerTime());
				
				Base64Codec baseUtil = new Base64Codec();
				// For DCN, element 0 of the built requests is signed as plain text and element 1
				// is Base64-encoded as the order. Other brokers replace element 0 with its decoded
				// form before signing it.
				if (brokerId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);

					// This stores the certificate subject of the CA account in the cert serial
					// field.
					tradeInfo.setCertSerial(CertSignFacade.getCertSubject(activity, brokerId, accInfo.getCaAccount()));

					tradeInfo.setAccCertSerial(CertSignFacade.getCertSerial(activity, brokerId, accInfo.getCaAccount()));

					tradeInfo.setEncodedOrder(baseUtil.encode(FileStorage.getUtf8Bytes(resultInfo[1])));

					CertHelper.updateOldCaFlag(activity, brokerId, userInfo.getDecodedId());

					try {
						tradeInfo.setSignature(CertSignFacade.signPlain(activity, brokerId, userInfo.getDecodedId(), resultInfo[0]));
					} catch(Exception e) {
						signFailed = true;
						orderReady = false;
					}
				} else {
					tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, userInfo.getDecodedId()));

					tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, userInfo.getDecodedId()));
						
					tradeInfo.setCertOu(CertHelper.getOu(activity, brokerId, userInfo.getDecodedId()));
					
					resultInfo[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, resultInfo);

					CertHelper.updateOldCaFlag(activity, brokerId, userInfo.getDecodedId());

					try {
						tradeInfo.setSignature(CertSignFacade.signData(activity, brokerId,
								userInfo.getDecodedId(), resultInfo[0], (tpParameters.getP7() == 1) ? true : false));
					} catch(Exception e) {
						signFailed = true;
						orderReady = false;
					}					
				}
			}
		} else {
			// Without CA or a unified account, only a RAWSO template produces an encoded order.
			// With no template, tradeInfo keeps its previous encoded order.
			String rawSO = TPParameters.getInstance().getRAWSO();

			if(rawSO != null && !rawSO.isEmpty()) {
				String orderMsg = buildRawRequest(0, rawSO);
				tradeInfo.setEncodedOrder(app.util.BaseFragment.decodeWithConfigSign(orderMsg));
			}
		}
	}
	
	protected void sendOrRefresh() {
		if(needsRefresh()) {
			// Message 6 goes to uiHandler when a refresh is needed. Otherwise the order state is
			// reset right away.
			uiHandler.sendEmptyMessage(6);
		} else {
			resetOrderState();
		}
	}

	@Override
	public void onPageActivityResult(int requestCode, int resultCode, Intent data) {

		super.onPageActivityResult(requestCode, resultCode, data);
		
		// changeRequested is cleared on every returned result, whatever the request code.
		changeRequested = false;
		
		if(requestCode == 100){
			// Request 100 replaces tradeAccounts only when data is returned. A cancelled result
			// without data keeps the current array.
			if(data != null){
				tradeAccounts = data.getStringArrayExtra("sodata");
			}
		}
	}

	protected void sendTpOrder() {
		// Both a ready order and a non-empty quantity are required. A failed signature is reported
		// with its own message rather than the generic one.
		if (orderReady && !tradeInfo.getQuantity().equals("")) {
			// The confirm control is disabled before sending so the order cannot be sent twice
			// while the request is pending.
			setConfirmEnabled(false);
			requestAccountRefresh();
			
			String message = TradeRequestBuilder.buildW1001DefaultRequest(userInfo, tradeInfo, 
					CommonInfo.buildKey(), DeviceConfig.deviceId, AppConfigHelper.getServerTime(), "G:" + brokerId);
			// The result message is cleared before sending so an earlier order's text is not shown
			// with this response.
			tradeInfo.setResultMessage("");
			// The value returned by sendQueryRequest is kept in selectedIndex.
			this.selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getServerCode(), message, this);

		} else {
			String message = com.drateto.securities.object.Message.getInstance().getMessage("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
			postErrorDialog((signFailed ? com.drateto.securities.object.Message.getInstance().getMessage("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!") : message));
			resetOrderState();
			dismissProgress();
		}
	}
	
	protected void subscribeQuotes() {
		if(currentItem != null) {
			sendPriceQuery(currentItem.code);
			// Quotes are requested both for the board-lot code and for the same code with the
			// ".OD" suffix.
			sendPriceQuery(currentItem.code + ".OD");
		}
	}
	
	protected void fillTradeInfo(TradeInfo trade) {
		// A null orderFields leaves the extra fields untouched. Only the first ten entries are
		// copied, and any beyond index 9 are ignored.
		if (orderFields == null) {
			return;
		}
		for (int i = 0; i < orderFields.length; i++) {
			switch (i) {
			case 0:
				trade.setExtraField1(orderFields[i]);
				break;
			case 1:
				trade.setExtraField2(orderFields[i]);
				break;
			case 2:
				trade.setExtraField3(orderFields[i]);
				break;
			case 3:
				trade.setExtraField4(orderFields[i]);
				break;
			case 4:
				trade.setExtraField5(orderFields[i]);
				break;
			case 5:
				trade.setExtraField6(orderFields[i]);
				break;
			case 6:
				trade.setExtraField7(orderFields[i]);
				break;
			case 7:
				trade.setExtraField8(orderFields[i]);
				break;
			case 8:
				trade.setExtraField9(orderFields[i]);
				break;
			case 9:
				trade.setExtraField10(orderFields[i]);
				break;
			}
		}
	}

	protected void showMarginDialog() {
		// In refresh mode 2, auto refresh is switched off once this dialog is opened.
		if(tpParameters.getRefreshMode() == 2) {
			autoRefresh = false;
		}
		String html = estimateData.get("HTML");
		DratetoWebView wv = new DratetoWebView(activity);
		wv.applySettings();
		wv.loadDataWithBaseURL("about:blank", buildHtml(loadStyleSheet(), html), "text/html", "utf-8", null);
		new AlertDialog.Builder(activity)
				.setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN"))
				.setView(wv)
				.setPositiveButton("關　閉", null)
				.show();
	}

	@Override
	public void onDisconnect() {
		resetOrderState();
		inquiryPending = false;
		dismissProgress();
		postErrorDialog("伺服器回應逾時,請重新確認您設定的股票。");
	}
	
	@Override
	protected void validateCodeInput() {
		// This is true when canSubmit is set, or when no stock is loaded yet.
		if (canSubmit || (!canSubmit && currentItem == null)) {
			// Only codes of 1 to 6 characters are checked. Longer or empty input skips validation
			// but still hides the keyboard.
			if (stockCodeEdit != null && stockCodeEdit.getText().toString().length() <= 6
					&& stockCodeEdit.getText().toString().length() >= 1) {
				if (!((IFunction) activity).validate(stockCodeEdit.getText().toString().trim(),
						settingProperties.getProperty("KEY_IN_RULE4"), settingProperties.getProperty("INPUT_RULE4"))) {
					stockCodeEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.errorText));
					errorLayout.setVisibility(View.VISIBLE);
					// An invalid code returns before the keyboard is hidden, so the user can
					// correct it.
					return;
				}
				changeRequested = true;
				onStockCodeChanged(stockCodeEdit.getText().toString());
				// canSubmit is cleared after the change so the same code is not submitted again
				// until something sets it back.
				canSubmit = false;
			}
		}
		if (stockCodeEdit != null) {
			AppConfigHelper.hideKeyboard(activity);
		}
	}
	
	protected void setBuySellState(String flag) {
		RadioButton buyButton = (RadioButton) rootView.findViewById(ViewIds.s_rb_buy);
		RadioButton sellButton = (RadioButton) rootView.findViewById(ViewIds.s_rb_sell);
		
		// "1" selects buy and "2" selects sell. Any other flag clears both options and uses the
		// neutral background.
		if(flag.equals("1")) {
			buyButton.setChecked(true);
			sellButton.setChecked(false);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
		} else if(flag.equals("2")) {
			buyButton.setChecked(false);
			sellButton.setChecked(true);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
		} else {
			((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(null);
			((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
			((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(bsCheckListener);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
		}
	}

	protected void showHtmlDialog(boolean isOdd) {
		if(tpParameters.getRefreshMode() == 2) {
			autoRefresh = false;
		}
		// isOdd picks the HTML from alternateHtmlInfo; otherwise it comes from estimateData.
		String html = !isOdd ? estimateData.get("HTML") : alternateHtmlInfo.get("HTML");
		WebView wv = new DratetoWebView(activity);
		wv.loadDataWithBaseURL("about:blank", buildHtml(loadStyleSheet(), html), "text/html", "utf-8", null);
		new AlertDialog.Builder(activity)
				.setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN"))
				.setView(wv)
				.setPositiveButton("關　閉", null)
				.show();
	}
	
	@Override
	public void applyLowerPrice() {
		if(currentItem == null) {
			return;
		}

			String priceValue = priceInput.getText().toString();
			
			if (TextUtils.isEmpty(priceValue)) {
				return;
			}
			// When upPrice is "0", the field is set to "0" and no tick step is applied.
			if(currentItem.upPrice.equals("0")) {
				priceInput.setText("0");
				return;
			}
			
			// The word labels are replaced by the prices they name, so the tick step works on a
			// number.
			if(priceValue.contains("平盤")) {
				priceValue = currentItem.yClose;
			} else if(priceValue.contains("跌停")) {
				priceValue = currentItem.downPrice;
			}
			
			if(isPriceAdjustable()) {
				// tickMode 1 steps down. The result is tagged "M1" as a typed price, and the
				// spinner returns to its first entry.
				tickMode = 1;
				priceInput.setText(adjustPrice(priceValue, true));
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("M1");
				priceSpinner.setSelection(0);
			}
	}
	
	protected void resetVolume() {
		if(orderOnly) {
			setDefaultVolume();
		} else {
			((EditText)rootView.findViewById(ViewIds.ET_VOL)).setText("1");
		}
	}
	
	protected void restoreOldValues() {
		// Only the three word prices set a tag and colour. A typed price keeps its current tag.
		priceInput.setText(oldPrice);
		if(oldPrice.contains("漲停")) {
			priceInput.setTextColor(Color.RED);
			priceInput.setTag("#9");
		} else if(oldPrice.contains("跌停")) {
			priceInput.setTag("#1");
			priceInput.setTextColor(0xFF006600);
		} else if(oldPrice.contains("平盤")) {
			priceInput.setTag("#5");
			priceInput.setTextColor(Color.WHITE);
		}
		
		quantityInput.setText(oldVolume);
		quantityInput.setSelection(quantityInput.getText().length());
		
		// The saved values are cleared so they are restored only once.
		oldPrice = "";
		oldVolume = "";
	}
	
	@Override
	public void onStockItemChanged(final STKItem item) {
		StockItemHelper.updateItem(currentItem, item);
		
		sendPriceUpdate(currentItem.oddIntraTick);

		// Message 0 goes to uiHandler after currentItem has absorbed the pushed item.
		uiHandler.sendEmptyMessage(0);
	}
	
	protected void showAlarmExplainDialog() {
		// busy acts as a one-shot guard: it is cleared before the dialog opens, so a second call
		// shows nothing until busy is set again.
		if (busy) {
				busy = false;
				
				WebView wv = new DratetoWebView(activity);
				String html = currentItem.alarmProductExplain;
				wv.loadDataWithBaseURL("about:blank", buildHtml(loadStyleSheet(), html), "text/html", "utf-8", null);
				new AlertDialog.Builder(activity)
						.setTitle("個股狀態提示")
						.setView(wv)
						.setPositiveButton("確定", null)
						.show();
		}
	}
	
	protected void resetBuySell() {
		// With permission 0 in order-only mode, no side is preselected and the first-sell layout
		// is hidden. Otherwise the account's default side is applied.
		if (orderOnly && accountInfo.hasPermission(0)) {
			rootView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);

			((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
			((RadioButton)rootView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
			((RadioButton)rootView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
		} else {
			setBuySellState(accInfo.getDefaultSide());
		}
	}

	@Override
	public void onCreatePage(Bundle bundle) {
		super.onCreatePage(bundle);
		oddLot = true;
		
		limitChecker = AccountFlags.getInstance();
		limitChecker.setBrand(CommonInfo.appVersion);
		limitChecker.updateFlags();
		
		userInfo = loadAccountInfo(accountLoadEnabled, 0);
		
		if(getPageArguments() != null){
			// ODDDATA takes priority. SYDATA is read only when ODDDATA is absent, and it also sets
			// isWaiting.
			tradeAccounts = getPageArguments().getStringArray("ODDDATA");
			if(tradeAccounts == null){
				tradeAccounts=getPageArguments().getStringArray("SYDATA");
				if(tradeAccounts!=null){
					isWaiting = true;
				}
			}	
			showHint = (tradeAccounts != null);
		}
		
		// Any earlier registration of pushListener is removed when the page is created.
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}
		
		if(bundle == null) {
			restartFlag = false;
			stockText = "";
		} else {
			// A restored bundle brings back the stock code and the unsent price and volume for
			// restoreOldValues.
			restoredCode = stockText = bundle.getString("IDCODE");
			restartFlag = true;
			pendingRestore = true;
			oldPrice = bundle.getString("oldPrice");
			oldVolume = bundle.getString("oldVol");
		}

		maxRows = 5;
	}
	
	@Override
	public void applyUpperPrice() {
		if(currentItem == null ) {
			return;
		}

			String priceValue = priceInput.getText().toString();
			
			if (TextUtils.isEmpty(priceValue)) {
				return;
			}
			if(currentItem.downPrice.equals("0")) {
				priceInput.setText("0");
				return;
			}
			
			if(priceValue.contains("平盤")) {
				priceValue = currentItem.yClose;
			} else if(priceValue.contains("漲停")) {
				priceValue = currentItem.upPrice;
			}
			
			if(isPriceAdjustable()) {
				tickMode = 2;
				priceInput.setText(adjustPrice(priceValue, false));
				priceInput.setTextColor(Color.WHITE);
				priceInput.setTag("M1");
				priceSpinner.setSelection(0);
			}
	}
	
	protected void showAlertMessage() {
		
		if(alertInfo != null) {
			if(!TextUtils.isEmpty(alertInfo.get("TITLE")) && !TextUtils.isEmpty(alertInfo.get("MESSAGE"))) {
				AlertDialogUtil.showHtmlAlert(StockOrderPage.this.getHostActivity(), alertInfo.get("TITLE"), Html.fromHtml(alertInfo.get("MESSAGE")));
			}
		}
	}
	
	protected void setDefaultVolume() {
		// With permission 9 in order-only mode, the volume defaults to the account maximum;
		// otherwise it defaults to 1.
		if(orderOnly && accountInfo.hasPermission(9)) {
			quantityInput.setText(accountInfo.getMaxVolume());
		} else {
			quantityInput.setText("1");
		}
		
		// The cursor is moved to the end of the new text.
		quantityInput.setSelection(quantityInput.getText().length());
		
	}

	protected void sendMarginInquiry(String enableRSM, String loanMarket){
		// inquiryPending blocks a second inquiry until it is cleared, for example by onDisconnect.
		if (!accInfo.isMarginQueryDisabled() && currentItem != null && !inquiryPending) {
			postProgress("取得融資券資料中...");
			UserInfo info = userGroup.getUserInfo();
			String S_MARKET = "";
			// S_MARKET is "1" only when the page is order-only and the market is enabled; every
			// other case sends "0".
			if (orderOnly && accountInfo.isMarketEnabled()) {
				S_MARKET = "1";
			} else {
				if (orderOnly) {
					accountInfo.isMarketEnabled();
				}
				S_MARKET = "0";
			}
			
			String message = TradeRequestBuilder.buildW3007DetailRequest(info.getDecodedId(),
					info.getMp(),
					info.getStockDetail().getBranchCode(),
					info.getStockDetail().getAccount(),
					currentItem.code,
					info.getUserNo(),
					enableRSM,
					loanMarket,
					CommonInfo.buildKey(),
					ACCInfo.getInstance().getAccountKey(), 
					DeviceConfig.deviceId, AppConfigHelper.getServerTime(),brokerId,S_MARKET);
			selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER",
					accInfo.getServerCode(), message, this);
			inquiryPending = true;
		}
	}
	
	protected void submitAfterValidation() {
		String codeText = stockCodeEdit.getText().toString();
		// A valid code triggers changeButton as if it had been tapped. An invalid one only marks
		// the error.
		if(!TextUtils.isEmpty(codeText) && codeText.length() >= 1) {
			if(!((IFunction) activity).validate(stockCodeEdit.getText().toString().trim(), settingProperties.getProperty("KEY_IN_RULE4"),
					settingProperties.getProperty("INPUT_RULE4"))) {
				stockCodeEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.errorText));
				errorLayout.setVisibility(View.VISIBLE);
			} else {
				changeButton.performClick();
			}
		}
	}
	
	@Override
	public void increaseVolume() {
		quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
		int value;

		if (quantityInput.getText() == null) {
			return;
		}

			// An empty field becomes "1". A non-numeric value throws NumberFormatException from
			// parseInt.
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				value = Integer.parseInt(quantityInput.getText().toString());
				// Values below 1 reset to 1; otherwise the value goes up by one, so 3 becomes 4.
				if (value < 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(value + 1));
				}
			}
	}
	
	protected void requestStockInfo() {
		if (this.currentItem == null) {
			return;
		}
		String msg = TradeRequestBuilder.buildW4001Request(userGroup.getUserInfo(), tradeInfo, CommonInfo.buildKey(),
				DeviceConfig.deviceId, AppConfigHelper.getServerTime(), brokerId);
		selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getServerCode(), msg, this);
	}
	
	protected void updatePriceRange() { }
	
	@Override
	public void decreaseVolume() {
		quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
		int value;

		if (quantityInput.getText() == null) {
			return;
		}

			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				value = Integer.parseInt(quantityInput.getText().toString());
				// The floor is 1: 3 becomes 2, and both 1 and 0 become 1.
				if (value <= 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(value - 1));
				}
			}
		
	}
}
