package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import account.dialog.AccountDialog;
import app.prefs2.DebugLog;
import app.prefs2.FileStorage;
import app.dialog.DialogHelper;
import app.finance.StockBatch;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import com.drateto.function.ViewIds;
import app.trade.AccountFlags;
import app.ui.HeaderSpinnerAdapter;
import app.util.CertificateUtils;
import app.util.PrefStore;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.CustomDialog;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Stock order page: routes telegram replies (warnings, estimates, account results, stock lookups)
 * to the UI handler by message code and keeps the form state in step with them.
 */
public class StockOrderPage extends BaseTrade implements Listener, LoadingListener,
        CustomGetPriceSpinner.SpinnerEventsListener {
	protected TextView unitLabel;
	protected TextView limitLabel;
	protected CustomGetPriceSpinner priceSpinner;
	protected String[] accountNos;
	protected String confirmFirstKey;
	protected Hashtable<String, String> alertInfo;
	protected String etfLimitValue;
	protected StockEditText stockCodeEdit;
	protected double financeRate;
	protected double bearishRate;
	protected boolean hasAlert;
	protected View.OnFocusChangeListener focusListener;
	protected HeaderSpinnerAdapter alertHelper;
	protected AccountFlags limitChecker;
	protected Hashtable<String, String> estimateData;
	protected Hashtable<String, String> alternateHtmlInfo;

    protected String lastStockId = "";
    protected boolean buyOverride = false;
    protected boolean priceLocked = false;
    protected boolean marketWarned = false;
    protected boolean canOrder = false;
    public boolean isWaiting = false;
    protected boolean inFlight = false;
    protected boolean isEtfLimit;
    protected boolean canSubmit;
    protected boolean changeRequested;
    protected boolean financeStopped;
    protected boolean bearishStopped;
    protected boolean queryPending;
    private View.OnClickListener limitUpClick;
    private View.OnClickListener limitDownClick;
    @SuppressLint("HandlerLeak")
	protected Handler uiHandler;
	protected View.OnClickListener orderClick;
	private View.OnClickListener currentPriceClick;

	@Override
	public void onMessage(TelegramResponse data) {
		final TelegramResponse TelegramResponse = data;
		// A reply with a non-zero error code or status skips all parsing and goes to the else
		// branch, which shows the server message if any, clears queryPending and re-arms the
		// confirm button.
		if (TelegramResponse.errorCode == 0 && TelegramResponse.status == 0) {
			final TPTelegramData TPTelegramData = TelegramFactory.createTelegram(activity, TelegramResponse);
			switch (TPTelegramData.funcID) {
			case "WARN":
				if (!TPTelegramData.isSuccess()) {
                    // On a failed reply the server check code is blanked before the form resets,
                    // so no later request reuses it.
                    accInfo.ServerCHKCODE = "";

                    dismissProgress();
					resetConfirmButton();
					uiHandler.sendEmptyMessage(15);
					return;
				}
				alertInfo = (Hashtable<String, String>) TPTelegramData.tp;

				uiHandler.sendEmptyMessage(14);
				break;
			case "W3007":
				if (!TPTelegramData.isSuccess()) {
                    accInfo.ServerCHKCODE = "";

					queryPending = false;

                    dismissProgress();
					resetConfirmButton();
					uiHandler.sendEmptyMessage(15);
					return;
				}

				queryPending = false;
				// hasAlert is set whenever the reply carries a non-empty ALERT, before the reply
				// is routed either way.
				hasAlert = !TextUtils.isEmpty(((Hashtable<String, String>) TPTelegramData.tp).get("ALERT"));
				// Type-3 estimates with the checkbox ticked go to alternateHtmlInfo and message 8,
				// and the finance and bearish fields are left untouched.
				if (tradeParams.getType3007() == 3 && isCheckBoxChecked()) {
					alternateHtmlInfo = (Hashtable<String, String>) TPTelegramData.tp;

					uiHandler.sendEmptyMessage(8);
				} else {
                    estimateData = (Hashtable<String, String>) TPTelegramData.tp;
                    // The FINANCE and BEARISH blanks set the stop flags, but the STOP_FINANCE and
                    // STOP_BEARISH checks below always overwrite them: a missing STOP_ key clears
                    // the flag. Only a SIMPLE text containing "查無資券" forces both stops on at the
                    // end. Reordering these steps changes the result.
                    if (accInfo.isEstimateCost) {
                        String isFinance = estimateData.get("FINANCE");
                        if (isFinance != null && !estimateData.get("FINANCE").equals("")) {
                            // parseDouble throws NumberFormatException on a non-numeric value, and
                            // that escapes onMessage.
                            financeRate = Double.parseDouble(estimateData.get("FINANCE"));
                        } else {
                            financeStopped = true;
                        }
                        String bearishRateStr = estimateData.get("BEARISH");
                        if (bearishRateStr != null && !estimateData.get("BEARISH").equals("")) {
                            bearishRate = Double.parseDouble(estimateData.get("BEARISH"));
                        } else {
                            bearishStopped = true;
                        }
                        String isStopFinance = estimateData.get("STOP_FINANCE");
                        if (isStopFinance != null) {
                            financeStopped = isStopFinance.contains("Y");
                        } else {
                            financeStopped = false;
                        }
                        String isBearish = estimateData.get("STOP_BEARISH");
                        if (isBearish != null) {
                            bearishStopped = isBearish.contains("Y");
                        } else {
                            bearishStopped = false;
                        }
                        String isSIMPLE = estimateData.get("SIMPLE");
                        if (isSIMPLE != null && isSIMPLE.contains("查無資券")) {
                            financeStopped = true;
                            bearishStopped = true;
                        }
                    }
                    // inFlight marks an estimate that was asked for during order submission. It is
                    // cleared here so that only the first reply sends message 4; later replies
                    // send the plain refresh, message 1.
                    if (inFlight) {
                        inFlight = false;
                        uiHandler.sendEmptyMessage(4);
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
				break;
			case "W4001":
				if (!TPTelegramData.isSuccess()) {
                    accInfo.ServerCHKCODE = "";

                    dismissProgress();
					resetConfirmButton();
					uiHandler.sendEmptyMessage(15);
					return;
				}

				alertInfo = (Hashtable<String, String>) TPTelegramData.tp;
				uiHandler.sendEmptyMessage(10);
				break;
			case "W1001":
			case "W1101":
				AccountsObject OReturn1 = (AccountsObject) TPTelegramData.tp;
				if (OReturn1.getMsg() != null) {
					// With a message present, showLogo decides whether the text goes to the
					// handler as message 5 or is shown right away, followed by sendOrRefresh.
					if (Properties.getInstance().showLogo) {
						uiHandler.sendMessage(uiHandler.obtainMessage(5, OReturn1.getMsg()));
					} else {
						showAccountResult(OReturn1, true);
						sendOrRefresh();
					}
				} else if (OReturn1.getDlg() != null) {
					accountNos = OReturn1.getDlg();
					uiHandler.sendMessage(uiHandler.obtainMessage(3, OReturn1));
				} else if (!TextUtils.isEmpty(OReturn1.getHtml())) {
					uiHandler.sendMessage(uiHandler.obtainMessage(16, OReturn1.getHtml()));

					sendOrRefresh();
				} else {
					showAccountResult(OReturn1, false);
					sendOrRefresh();
				}

				// Every account reply puts the focus listener back, because the confirm click
				// removes it.
				stockCodeEdit.setOnFocusChangeListener(focusListener);
				isWaiting = false;
				break;
			case "W1000":
				if (TPTelegramData.tp != null){
					Message msg = new Message();
					msg.obj = TPTelegramData.tp;
					msg.what = 17;
					uiHandler.sendMessage(msg);
				}
				break;
			case "GETSTK":
				boolean isAccountType = false;
				new STKItem();
				StockBatch RS = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.decodeBytes(TelegramResponse.content));
				// items.get(0) throws if the batch is empty. Only a null first item is handled
				// below.
				final STKItem FinalSTKItem = RS.items.get(0);
				// Only market types 01, 02 and 06 can be traded here. Type ZZ, or a missing market
				// or type, rejects the stock. If the item carries an error text, the code typed in
				// the field goes to message 7; otherwise a generic unavailable dialog is shown.
				if (FinalSTKItem == null || FinalSTKItem.marketType == null || FinalSTKItem.type == null
						|| FinalSTKItem.type.equals("ZZ")
						|| (!FinalSTKItem.marketType.equals("01") && !FinalSTKItem.marketType.equals("02") && !FinalSTKItem.marketType.equals("06"))) {
					if (FinalSTKItem != null && !TextUtils.isEmpty(FinalSTKItem.error)) {
						Message msg = new Message();
						msg.what = 7;
						msg.obj = stockCodeEdit.getText().toString();
						uiHandler.sendMessage(msg);
						currentItem = null;
					} else {
						postErrorDialog(ACCInfo.getLabel("O_STOCK_UNAVAILBLE"));
					}
					dismissProgress();
					return;
				}

				new STKItem();
				STKItem ProgressTelegram = RS.items.get(0);
				// The fresh quote is merged into currentItem in place, so currentItem must already
				// have been set by the lookup.
				StockItemHelper.updateItem(currentItem, ProgressTelegram);
				if (currentItem != null && currentItem.alarmProductExplain != null
						&& !currentItem.alarmProductExplain.equals("")) {
					postErrorDialog(currentItem.alarmProductExplain);
				}

				// isAccountType records a blocking condition: an odd-lot market or a market
				// outside the trade list. When it is set, the switch is left before canOrder or
				// message 2 are updated.
				if (currentItem != null && currentItem.error == null) {
					if (isOddLotMarket()) {
						uiHandler.sendEmptyMessage(19);
						isAccountType = true;
					}

					if (!tradeParams.getTradeList().contains(currentItem.marketType)) {
						postErrorDialog(ACCInfo.getLabel("O_STOCK_UNAVAILBLE"));
						isAccountType = true;
					}

					// With a trade restriction present, the case always ends here, whether or not
					// the market-and-type code matches. The warn request and the lastStockId
					// update below are then skipped.
					if (accInfo.getTradeRestriction() != null) {
						String DESC = currentItem.marketType + currentItem.type;
						if (AccountFilterHelper.containsAccountType(DESC)) {
							postErrorDialog(ACCInfo.getLabel("O_STOCK_UNAVAILBLE"));
						}
						break;
					} else if (!isAccountType) {
						canOrder = isMode3();
						uiHandler.sendEmptyMessage(2);
						dismissProgress();
					} else {
						break;
					}
				}

				// Message 12 is sent only outside the odd-lot market, either when canOrder is set
				// or when the stock message is due. A stock that cannot be ordered instead
				// triggers onStatusChanged.
				if (canOrder && !isOddLotMarket()) {
					uiHandler.sendEmptyMessage(12);
				}else if (!isOddLotMarket() && shouldShowStockMsg()) {
					uiHandler.sendEmptyMessage(12);
				} else if(!canOrder){
					onStatusChanged();
				}
				// This line runs when currentItem is null, i.e. when its error was not null, and
				// it throws NullPointerException there.
				marketWarned = TPParameters.getInstance().getLST4001() != null && TPParameters.getInstance().getLST4001().containsKey(currentItem.marketType);

				// The warning query goes out only when the GET_STOCK_WARNING preference is exactly
				// "Y". Its reply comes back through this listener as WARN.
				if (preferenceProperties.containsKey("GET_STOCK_WARNING")
						&& preferenceProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
					String reqMap = TradeRequestBuilder.buildWarnRequest(userGroup.getCurrentUser(), currentItem.code, CommonInfo.buildKey(),
							DeviceConfig.setting11, AppConfigHelper.getServerTime(), requestSource);

					PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerId(),
							reqMap, this);
				}
				changeRequested = false;
				if (currentItem != null && currentItem.code != null) {
					if (currentItem.code.contains(".OD")) {
						// replaceAll takes a regex, so "." matches any character: for "2330.OD" it
						// gives "2330", but any character followed by OD is also stripped.
						lastStockId = currentItem.code.replaceAll(".OD", "");
					} else {
						lastStockId = currentItem.code;
					}
				} else {
					lastStockId = "";
				}
				break;
			default:
				if (DebugLog.isEnabled()) {
					Log.i("Drateto", "oddLotTrade TPData.funcID : " + TPTelegramData.funcID);
				}
				break;
			}
			// Every successful reply that was not returned early ends with the progress dismissed,
			// even if a case above already dismissed it.
			dismissProgress();
		} else {
			String errmsg = TelegramResponse.message;
			if (errmsg != null && errmsg.length() > 0) {
				postErrorDialog(TelegramResponse.message);
			}

			queryPending = false;
			dismissProgress();

			resetConfirmButton();
		}
	}

	//跳轉委託對話框
	protected void showJumpOrderDialog(final String private_message) {
    DebugLog.log("DOTradeV2::JumpOrder(" + private_message + ")");
				new AlertDialog.Builder(activity)
				.setMessage(private_message)
				.setPositiveButton(ACCInfo.getLabel("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						sendOrRefresh();
					}
				})
				.setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The detail page is preset to the first page of the W3005 query before
						// the account dialog opens with that code.
						AccountsDetail.pageIndex = 0;
						AccountsDetail.queryCode = "@W3005";

						AccountDialog.create(functionCallback).openWithCode(100121, "@W3005");
					}
				}).show();
	}

	protected void clearOrderForm() {
		// The push listener is detached first, so that no price push for the old stock lands on
		// the form while it is being cleared.
		if (NetworkManager.getInstance().containsPushListener(pushListener))
			NetworkManager.getInstance().removePushListener(pushListener);

		currentItem = null;
		tradeAccounts = null;
		if(stockStatusIcon != null) stockStatusIcon.setVisibility(View.GONE);
		stockCodeEdit.setText("");
		stockCodeEdit.setTag("");
		stockName.setText("");
		if(itemNameAnimationLayout != null){
			itemNameAnimationLayout.clearAnimation();
			itemNameAnimationLayout.setVisibility(View.GONE);
		}
		unitLabel.setText("");
		limitLabel.setText("");

		setPriceButtonsEnabled(true);
		rootView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);
		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Intraday_Odd_lot);

		clearPriceField();
		resetPriceView();

		if (orderOnly && accountInfo.hasDefaultSide() && !showHint) {
			resetBuySell();
		}

		resetPriceSpinner(true);
		priceSpinner.setEnabled(false);
		priceSpinner.setSelection(0);
		rootView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);
		setDefaultVolume();
		showLoanText(null);
		rootView.findViewById(ViewIds.tv_curr).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.nobuynosell).setVisibility(View.GONE);
		clearBestFive();
		onPrepare();
		priceAdapter.reset();

		// The flags are reset last, after the views. The form ends with the code field focused and
		// the confirm button disabled until a new stock loads.
		buyOverride = false;
		changeRequested = false;
		canSubmit = true;
		priceLocked = false;
    setFirstSellVisible(false);
		setInputLocked(false);
		pageText = "";
		stockCodeEdit.requestFocus();
		setConfirmEnabled(false);
	}

  // true disables the limit-up, limit-down and current-price buttons
  protected void setPriceButtonsEnabled(boolean clear) {
    final Button limitUpBtn = (Button) rootView.findViewById(ViewIds.btn_limit_up);
    final Button limitDownBtn = (Button) rootView.findViewById(ViewIds.btn_limit_down);
    final Button currentBtn = (Button) rootView.findViewById(ViewIds.btn_current_price);

    // A null currentItem disables the buttons as well, since their click handlers read the item.
    if (clear || currentItem == null) {
      if (limitUpBtn != null) {
        limitUpBtn.setOnClickListener(null);
        limitUpBtn.setEnabled(false);
      }
      if (limitDownBtn != null) {
        limitDownBtn.setOnClickListener(null);
        limitDownBtn.setEnabled(false);
      }
      if (currentBtn != null) {
        currentBtn.setOnClickListener(null);
        currentBtn.setEnabled(false);
      }
      return;
    }

    if (limitUpBtn != null) {
      limitUpBtn.setEnabled(true);
      limitUpBtn.setOnClickListener(limitUpClick);
    }
    if (limitDownBtn != null) {
      limitDownBtn.setEnabled(true);
      limitDownBtn.setOnClickListener(limitDownClick);
    }
    // The current-price button is only wired while it has no listener, so an already attached
    // handler is kept.
    if (currentBtn != null && !currentBtn.hasOnClickListeners()) {
      currentBtn.setEnabled(true);
      currentBtn.setOnClickListener(currentPriceClick);
    }
  }

	protected void showAlertIfAllowed(String stkId) {
		if (!accInfo.isOpenOddLotTrading()) {
			sendMarginInquiry(stkId, "");
		}
	}

	protected boolean isEtfLimitPrice() {
		// The ETF limit case needs an up price starting with 9999 or 9995, a down price of exactly
		// "0.01" and market 01 or 02. Without a currentItem, or when neither flag is set, it is
		// false.
		if (limitChecker.d() || accInfo.isFirst_ETF_limit) {
			if (currentItem != null && (currentItem.upPrice.startsWith("9999") || currentItem.upPrice.startsWith("9995"))
					&& currentItem.downPrice.equals("0.01")
					&& (currentItem.marketType.equals("01") || currentItem.marketType.equals("02"))) {
				return true;
			}
		}
		return false;
	}

	protected void showLimitDownState() {
		priceTypeLabel.setText("跌停");
		priceInput.requestFocus();
		// -16751104 is the ARGB int 0xFF006600, a dark green. The tag "#1" marks limit-down and
		// "#9" marks limit-up.
		priceTypeLabel.setTextColor(-16751104);
		priceTypeLabel.setTag("#1");

		showEtfLimitMessage();
	}

	protected void showLimitUpState() {
		priceTypeLabel.setText("漲停");
		priceInput.requestFocus();
		// -65536 is the ARGB int 0xFFFF0000, opaque red.
		priceTypeLabel.setTextColor(-65536);
		priceTypeLabel.setTag("#9");

		showEtfLimitMessage();
	}

	protected void showOrderConfirm() {
		alertDialog = (CustomDialog) DialogHelper.with(activity).setView(confirmView).setTitle("委託確認").setCancelable(false)
		.setPositiveButton(ACCInfo.getLabel("ORDER_OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(!stockCodeEdit.getText().toString().trim().equals("")){
					((IFunction)activity).trackEvent("ORDER_ODD", "stk_id", stockCodeEdit.getText().toString().trim());
				}
				stockCodeEdit.setOnFocusChangeListener(null);
				TradeUtility.markClick();

				// markClick runs before the check so that a second tap is caught. The cancelling
				// flag keeps a submission from running twice until the confirm button is reset.
				if (TradeUtility.isDoubleClick()) {
					resetConfirmButton();
				} else if (!cancelling) {
					cancelling = true;

					if (accountInfo != null && accountInfo.checkFlag(14)) {
						showVerifyDialog();
					} else if (TPParameters.getInstance().getTPWD() == 1) {
						// With TPWD 1, a stored HideTradeDialog entry for the user means the saved
						// trade password is loaded and the order goes ahead without a prompt.
						String fileName = PrefStore.buildKey("HideTradeDialog", userGroup
								.getCurrentUser().getId());
						byte[] tempB = CertificateUtils.loadCertBytes(activity, fileName);

						if (tempB != null) {
							byte[] tp = CertificateUtils.loadCertBytes(activity, PrefStore
									.buildKey("TWPD", userGroup
											.getCurrentUser().getId()));
							String password = FileStorage.decodeUtf8Trimmed(tp);
							tradeInfo.setTradePassword(password);
							onTradeReady();
						} else {
							showSavedPwdDialog();
						}
					} else if (TPParameters.getInstance().getCAPWD() != 0) {
						showTradePwdDialog();
					} else {
						onTradeReady();
					}
				}
			}
		})
		.setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetConfirmButton();
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					resetConfirmButton();
				}

				// Returning false lets back still close the dialog after the button is reset.
				return false;
			}
		}).create(true, tradeInfo.getBuySell().trim().equals("B"));
		alertDialog.show();
	}

	protected String adjustPrice(String price, boolean isStartOfTrading) {
		if (currentItem != null && !TextUtils.isEmpty(price)) {
			if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤")) {
				// Label prices such as 漲停, 跌停 and 平盤 become "" when tickMode is 0. In modes 1 and
				// 2 they become the up price, the down price or yClose. In any other mode the
				// label text is returned unchanged.
				if (tickMode == 0) {
					return "";
				} else if ((tickMode == 1) || (tickMode == 2)) {
					if (price.contains("漲停")) {
						price = currentItem.upPrice;
					} else if (price.contains("跌停")) {
						price = currentItem.downPrice;
					} else if (price.contains("平盤")) {
						if(currentItem.oddIntraDeal != null && (currentItem.oddIntraDeal.equals("0") || currentItem.oddIntraDeal.equals(""))){
							price = currentItem.yClose;
						}else{
							price = currentItem.yClose;
						}
					}
				}
				priceTypeLabel.setTextColor(-1);
				priceTypeLabel.setEnabled(true);
			} else {
				// Mode 1 snaps a price at or above the limit-up to limit-up and one below
				// limit-down to limit-down. Mode 2 snaps above limit-up and at or below
				// limit-down. Example: up 10.50, mode 1, input 10.50 gives the formatted up price.
				// new BigDecimal throws on a non-numeric price.
				if (hasPriceLimit(currentItem)) {
					BigDecimal upPrice = new BigDecimal(currentItem.upPrice);
					BigDecimal downPrice = new BigDecimal(currentItem.downPrice);
					BigDecimal currentPrice = new BigDecimal(price);

					if (tickMode == 1) {
						if (currentPrice.compareTo(upPrice) >= 0) {
							price = PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.upPrice);
						} else if (currentPrice.compareTo(downPrice) < 0) {
							price = PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.downPrice);
						} else {
							price = roundPriceToTick(price, isStartOfTrading);
						}
					} else if (tickMode == 2) {
						if (currentPrice.compareTo(upPrice) > 0) {
							price = PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.upPrice);
						} else if (currentPrice.compareTo(downPrice) <= 0) {
							price = PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.downPrice);
						} else {
							price = roundPriceToTick(price, isStartOfTrading);
						}
					} else {
						price = roundPriceToTick(price, isStartOfTrading);
					}
				} else {
					price = roundPriceToTick(price, isStartOfTrading);
				}
			}
		}
		return price;
	}

	protected void showEtfLimitMessage2() {
		String msg = ACCInfo.getLabel("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
		TextView lblETFLimit = ((TextView) confirmView.findViewById(ViewIds.TV_Data2));
		lblETFLimit.setTextColor(-65536);
		// The message is filled only for broker CTY while an ETF limit is active, with [0]
		// replaced by etfLimitValue.
		if (accInfo.getBrokerId().toUpperCase().equals("CTY") && isEtfLimit) {
			lblETFLimit.setText(msg.replace("[0]", etfLimitValue));
		}
	}

	protected void sendPriceQuery(String stkId) {
		PublishTelegram.getInstance().setStockList("P", stkId);

		// The listener is added only if absent, so repeated queries do not register it twice.
		if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().addPushListener(pushListener);
		}
	}

	@Override
	protected void handlePublishTelegram(Record record) {
		PublishTelegram telegram = PublishTelegram.getInstance();

		switch (record.state) {
		case 0:
			if (!pushSuspended) {
				// State 0 is handled only when push is not suspended. The exchange record type
				// marks refresh ready and the P record type marks loading ready. Once both have
				// arrived, a pending stockText is loaded again and both flags are cleared.
				if (record.type.equals(telegram.getExchangeServiceType(stockText, true))) {
					if (suppressFlag && !stockText.equals("")) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (actionBar != null) {
									actionBar.G();
								}

								stockCodeEdit.setTag(stockText);

								loadStockInfo(stockText, false);
							}
						});

						// stockText is cleared right after the runnable is posted, while the
						// runnable reads the field later. The deferred load may therefore see "".
						suppressFlag = false;
						stockText = "";
					}

					refreshFlag = true;
				} else if (record.type.equals("P")) {
					loadingFlag = true;
					boolean isConnected = NetworkManager.getInstance().isConnected("S");
					if (currentItem != null && TextUtils.isEmpty(currentItem.error) && isConnected) {
						sendPriceQuery(currentItem.code);
					}
				}

				if (refreshFlag && loadingFlag) {
					if (!TextUtils.isEmpty(stockText)) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stockCodeEdit.setTag(stockText);
								loadStockInfo(stockText, false);
							}
						});
					}

					refreshFlag = false;
					loadingFlag = false;
				}
			}
			break;
		case 1:
			// State 1 for S or P drops any half-collected readiness, so a later pair must arrive
			// in full before a reload.
			if (record.type.equals("S") || record.type.equals("P")) {
				refreshFlag = false;
				loadingFlag = false;
			}
			break;
		}
	}

	protected void resetPriceSpinner(boolean reset) {
		if (reset || currentItem == null) {
			resetPriceInput(-1);
		}
	}

}
