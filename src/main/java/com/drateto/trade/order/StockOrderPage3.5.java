package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import account.dialog.AccountDialog;
import app.dialog.DialogHelper;
import app.finance.StockBatch;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs2.DebugLog;
import app.prefs2.FileStorage;
import com.drateto.function.ViewIds;
import app.telegram.QueryBuilder;
import app.trade.AccountFlags;
import app.util.CertificateUtils;
import app.util.PrefStore;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.TradeInfo;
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
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import java.util.Hashtable;

/**
 * 此class主要是顯示下單介面 繼承 {@link BaseTrade}的SubComponent
 *
 */
public class StockOrderPage3 extends BaseTrade implements Listener, LoadingListener {

    protected boolean amountShown;
    /**
     * 委託訊息(對應至W1000) *
     */
    protected String pendingKey;
    protected byte[] payload;
    /**
     * 有提醒事項(對應至W3007) *
     */
    protected boolean hasAlert;
    /**
     * 委託試算 W3007 *
     */
    protected Hashtable<String, String> costInfo;
    /**
     * 試算資訊 W3007 *
     */
    protected Hashtable<String, String> loanInfo;
    protected boolean autoSubmit;
    protected boolean confirmRequired;
    protected boolean bearishStopped;
    /**
     * 融資金額 *
     */
    protected Double financeAmount;
    /**
     * 融券金額 *
     */
    protected Double bearishAmount;
    protected TextView commentLabel;
    protected TextView unitLabel;
    protected RadioGroup orderTypeGroup;
    protected StockEditText codeEditText;
    /**
     * Alert 訊息 *
     */
    protected Hashtable<String, String> alertData;
    protected boolean isAfterTrade;
    protected CustomGetPriceSpinner priceSpinner;
    protected ViewGroup containerGroup;
    protected String codeFilter = "";
    protected boolean buyChecked = false;
    protected boolean flagR1 = false;
    protected boolean bulkMode = false;
    protected boolean autoFilled = false;
    protected String alarmExplain = "";
    protected boolean confirmShown = false;
    protected String accountCode; // 興櫃推薦證券商代號
    protected boolean isEstimating;
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;
    protected RadioGroup.OnCheckedChangeListener bsCheckListener;
    protected boolean isDirty;
    protected RadioGroup.OnCheckedChangeListener checkedChangeListener;
    protected AccountFlags priceHelper;
    protected View.OnClickListener cancelClickListener2;

    /**
     * 從電文來的返回
     */
    @Override
    public void onMessage(TelegramResponse response) {
        if (paused) {
            return;
        }

        // Only a response with both codes zero is parsed here; any transport or server error goes
        // to handleTradeEvent instead.
        if (response.resultCode == 0 && response.errorCode == 0) {
            TPTelegramData data = TelegramFactory.createTelegram(activity, response);
            // GETSTK is handled even when isSuccess() is false, because a failed stock query still
            // carries an item whose error field is reported below; other telegrams that are not
            // successful go to onTelegramReceived.
            if (data.funcID.equals("GETSTK") ||
                    data.isSuccess()) {
                StockBatch batch;
                STKItem stockItem = null;

                switch (data.funcID) {
                    case "GETSTK":
                        batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.payload));
                        if (batch.items != null && !batch.items.isEmpty()) {
                            stockItem = batch.items.get(0);
                        }

                        // The item is rejected when it is missing, has no market or type, has type
                        // "ZZ", or has a market other than "01", "02" or "06". After a rejection,
                        // currentItem keeps its previous value.
                        if (stockItem == null || stockItem.marketType == null ||
                                stockItem.type == null || stockItem.type.equals("ZZ") ||
                                !(stockItem.marketType.equals("01") || stockItem.marketType.equals("02") || stockItem.marketType.equals("06"))) {

                            // With no item error text the generic unavailable message is shown;
                            // when the item carries its own error, sendStockCode() is called
                            // instead of a dialog.
                            if (stockItem == null || TextUtils.isEmpty(stockItem.error)) {
                                postErrorDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            } else {
                                sendStockCode();
                            }

                            dismissProgress();
                            return;
                        }

                        // Reaching this line means batch.items has at least one element, because
                        // stockItem was taken from index 0 and checked above.
                        currentItem = batch.items.get(0);
                        if (currentItem != null && currentItem.alarmProductExplain != null && !currentItem.alarmProductExplain.equals("")) {
                            alarmExplain = currentItem.alarmProductExplain;
                            if (ACCInfo.getInstance().isShowAlarmExplain()) {
                                postErrorDialog(currentItem.alarmProductExplain);
                            }
                        } else {
                            alarmExplain = "";
                        }
                        // The stored WARN payload is cleared on every new stock, so a warning body
                        // from the previous stock is never reused.
                        payload = null;
                        if (currentItem != null) {
                            if (TextUtils.isEmpty(currentItem.error)) {
                                isAfterTrade = handleTpMarket();
                                boolean isForbid = !tpParameters.getTradeList().contains(currentItem.marketType);
                                if (isForbid) {
                                    postErrorDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                }

                                // When restricted types are configured, the break leaves the
                                // GETSTK case early. The steps that follow (bulk mode, warning
                                // query, listener hookup, code filter and the handler messages 12
                                // and 2) are skipped even when the type is not restricted.
                                if (accInfo.getRestrictedTypes() != null) {
                                    if (AccountFilterHelper.containsAccountType(currentItem.marketType + currentItem.type)) {
                                        postErrorDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                    }
                                    break;
                                }
                                // For a market missing from the trade list, the break also skips
                                // those later steps, so the form is not armed for an order.
                                if (isForbid) {
                                    break;
                                }
                                // isSpecialPriceMode() is only called here when the item has no
                                // error and has passed both market checks.
                                autoFilled = isSpecialPriceMode();
                            } else {
                                postErrorDialog(currentItem.error);
                            }


                            // This runs even when currentItem.error is set, because only the two
                            // breaks above skip it.
                            bulkMode = TPParameters.getInstance().getBulkMarkets() != null
                                    && TPParameters.getInstance().getBulkMarkets().containsKey(currentItem.marketType);


                            // The warning query goes out only when the GET_STOCK_WARNING property
                            // is exactly "Y". Its reply arrives later as a WARN telegram through
                            // this same listener.
                            if (preferenceProperties.containsKey("GET_STOCK_WARNING") && preferenceProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
                                String TPwarningMessage = TradeRequestBuilder.buildWarningQuery(userGroup.getUser(), currentItem.code, CommonInfo.getProductCode(), DeviceConfig.deviceType, AppConfigHelper.getVersionName(), brokerId);
                                PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getTpServer(), TPwarningMessage, this);
                            }

                            amountShown = false;

                            // The order-type listener is attached only when handleTpMarket()
                            // returns false. It is evaluated again here instead of reusing
                            // isAfterTrade.
                            if (!handleTpMarket())
                                orderTypeGroup.setOnCheckedChangeListener(checkedChangeListener);

                            if (currentItem != null && currentItem.code != null)
                                codeFilter = currentItem.code;
                            else
                                codeFilter = "";
                            // Auto-filled prices outside after-hours trade either recompute for
                            // loan or ticket pay types or post message 12. Otherwise message 12 is
                            // posted only when hasStockMessage() is true; when neither applies and
                            // the price was not auto-filled, the status refresh and resume hook
                            // run instead.
                            if (autoFilled && !isAfterTrade) {
                                if (orderTypeGroup.getCheckedRadioButtonId() == ViewIds.RB_PayLoan ||
                                        orderTypeGroup.getCheckedRadioButtonId() == ViewIds.RB_PayTicket) {
                                    handlePayTypeChange();
                                } else {
                                    uiHandler.sendEmptyMessage(12);
                                }
                            } else if (!isAfterTrade && this.hasStockMessage()) {
                                uiHandler.sendEmptyMessage(12);
                            } else {
                                if (!autoFilled) {
                                    onStatusRefreshed();
                                    onResumeHook();
                                }
                            }
                            // Message 2 is posted only for an item without an error. An errored
                            // item still goes through the bulk, warning and code-filter steps
                            // above.
                            if (TextUtils.isEmpty(currentItem.error)) {
                                uiHandler.sendEmptyMessage(2);
                            }
                        }
                        dismissProgress();
                        break;
                    case "W3007":
                        // The estimate reply clears isDirty, so later input edits can again mark
                        // the estimate as stale.
                        isDirty = false; // 手動重設髒值
                        hasAlert = !TextUtils.isEmpty(
                                ((Hashtable<String, String>) data.tp).get("ALERT"));

                        // In mode 3 with the checkbox checked, the reply is stored as loan info
                        // and message 8 is posted. costInfo and the finance and bearish flags are
                        // left untouched.
                        if (tpParameters.getType3007() == 3 && isCheckBoxChecked()) {
                            loanInfo = (Hashtable<String, String>) data.tp;
                            uiHandler.sendEmptyMessage(8);
                            break;
                        }

                        costInfo = (Hashtable<String, String>) data.tp;
                        // With cost estimates on, a missing FINANCE or BEARISH first sets the
                        // matching stop flag and a present one is parsed as a double. A FINANCE
                        // value that is not numeric throws NumberFormatException.
                        if (accInfo.isEstimateCost) {
                            if (costInfo.get("FINANCE") == null || costInfo.get("FINANCE").equals("")) {
                                confirmRequired = true;
                            } else {
                                financeAmount = Double.parseDouble(costInfo.get("FINANCE"));
                            }

                            if (costInfo.get("BEARISH") == null || costInfo.get("BEARISH").equals("")) {
                                bearishStopped = true;
                            } else {
                                bearishAmount = Double.parseDouble(costInfo.get("BEARISH"));
                            }

                            // The STOP_FINANCE and STOP_BEARISH checks then overwrite both flags.
                            // A missing key resets the flag to false, which undoes the "missing
                            // amount" result above.
                            if (costInfo.get("STOP_FINANCE") != null)
                                confirmRequired = costInfo.get("STOP_FINANCE").contains("Y");

                            else
                                confirmRequired = false;

                            if (costInfo.get("STOP_BEARISH") != null)
                                bearishStopped = costInfo.get("STOP_BEARISH").contains("Y");
                            else
                                bearishStopped = false;

                            // A SIMPLE text containing "查無資券" forces both stops on and overrides
                            // everything above.
                            if (costInfo.get("SIMPLE") != null && costInfo.get("SIMPLE").contains("查無資券"))
                                confirmRequired = bearishStopped = true;
                        }

                        // confirmShown is a one-shot flag. An estimate that was requested from the
                        // confirm step posts message 4 and clears the flag; any other estimate
                        // posts message 1.
                        if (confirmShown) {
                            confirmShown = false;
                            uiHandler.sendEmptyMessage(4);
                            break;
                        }
                        uiHandler.sendEmptyMessage(1);
                        break;
                    case "WARN":

                        alertData = (Hashtable<String, String>) data.tp;
                        // The raw payload is kept together with the parsed alert, so message 14
                        // can use both.
                        payload = response.payload;
                        uiHandler.sendEmptyMessage(14);
                        break;
                    case "W4001":
                        alertData = (Hashtable<String, String>) data.tp;
                        uiHandler.sendEmptyMessage(10);
                        break;

                    case "W1000":
                        // Message 17 is posted only when W1000 carries parsed data; an empty W1000
                        // is ignored.
                        if (data.tp != null) {
                            Message message = new Message();
                            message.obj = data.tp;
                            message.what = 17;
                            uiHandler.sendMessage(message);
                        }
                        break;
                    case "W1001":
                        handleOrderResponse(data);
                        break;
                    case "W1101":
                        handleOrderResponse(data);
                        break;
                    default:
                        ToastUtil.show(activity, "無法處理未定義的電文；[" + data.funcID + "]");
                        break;
                }

                // The GETSTK rejection path returns before reaching this line, so it dismisses the
                // progress itself.
                dismissProgress();

            } else {
                onTelegramReceived(data);
            }
        } else { // 電文錯誤 或 連線問題
            handleTradeEvent(response);
        }
    }

    /**
     * Only a false argument has an effect: it turns off autoSubmit. The method always returns
     * true.
     */
    protected boolean updateNoLoanFlag(boolean bNoLoan) {
        if (!bNoLoan)
            autoSubmit = false;

        return true;
    }


    @Override
    protected void onOrderUpdate(Record record) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        // A count of 0 is taken as a connection event for the named service and 1 as a disconnect;
        // the "S" or "P" disconnect resets both readiness flags.
        if (record.count == 0) {
            if (!pushPaused) {
                // When the query service comes up while a pending stock is suppressed, the UI is
                // reset to normal, pay-all and the stock is queried again on the UI thread. The
                // pending code is cleared afterwards.
                if (record.name.equals(publishTelegram.getExchangeServiceType(stockText, true))) {
                    if (suppressFlag && !stockText.equals("")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (actionBar != null) {
                                    actionBar.G();
                                }
                                ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
                                orderTypeGroup.check(ViewIds.RB_PayAll);
                                codeEditText.setTag(stockText);
                                queryStock(stockText, false);
                            }
                        });
                        suppressFlag = false;
                        // stockText is cleared right after the runnable is posted. The runnable
                        // reads the field when it runs, so it may see the cleared value.
                        stockText = "";
                    }
                    refreshFlag = true;
                } else if (record.name.equals("P")) {
                    // When the push service connects, the current stock is subscribed again, but
                    // only if it has no error and "S" is connected.
                    loadingFlag = true;
                    boolean connected = NetworkManager.getInstance().isConnected("S");
                    if (currentItem != null && TextUtils.isEmpty(currentItem.error) && connected) {
                        subscribeStock(currentItem.code);
                    }
                }
                // A re-query happens only after both services have reported a connection since the
                // last reset. Both flags are then cleared, so each pair of connections triggers at
                // most one re-query.
                if (refreshFlag && loadingFlag) {
                    if (!TextUtils.isEmpty(stockText)) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                codeEditText.setTag(stockText);
                                queryStock(stockText, false);
                            }
                        });
                    }
                    refreshFlag = false;
                    loadingFlag = false;
                }
            }
        } else if (record.count == 1) {
            if ((record.name.equals("S") || record.name.equals("P"))) {
                refreshFlag = false;
                loadingFlag = false;
            }
        }
    }

    protected void subscribeStock(String stockCode) {
        PublishTelegram.getInstance().sendStocksByList("P", stockCode);
        // The push listener is added only when absent, so repeated subscriptions never register it
        // twice.
        if (NetworkManager.getInstance().containsPushListener(pushListener) == false)
            NetworkManager.getInstance().addPushListener(pushListener); // 接收 P 專用
    }

    protected void resetForm() {
        // The push listener is removed before the form is reset, so a stale stock's quotes stop
        // reaching the page.
        if (NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);
        currentItem = null;
        tradeAccounts = null;
        if (stockStatusIcon != null)
            stockStatusIcon.setVisibility(View.GONE); // 清空狀態燈號

        codeEditText.setText("");
        codeEditText.setTag("");
        stockName.setText("");
        unitLabel.setText("");
        commentLabel.setText("");

        priceSpinner.setEnabled(false);

        priceSeekBar.setEnable(true);

        ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
        resetPriceInput();
        refreshViews();

        selectPayType();

        // Buy/sell marks are cleared and the credit pay types are re-enabled only for order-only
        // credit accounts when no hint is shown.
        if (orderOnly && accountInfo.supportsCredit() && !showHint) {
            clearBuySell(); // 清除買賣註記
            ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
            ((RadioButton) rootView.findViewById(ViewIds.RB_PayLoan)).setEnabled(true);
            ((RadioButton) rootView.findViewById(ViewIds.RB_PayTicket)).setEnabled(true);
        }
        fillDefaultVolume();
        setLoanText(null);
        costInfo = null;

        priceSpinner.setSelection(0);
        rootView.findViewById(ViewIds.tv_curr).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.nobuynosell).setVisibility(View.GONE);

        clearBestFive();

        resetPriceView();

        buyChecked = false;
        flagR1 = false;
        isEstimating = false;

        setFirstSellChecked(false);
        onBuyModeChanged(false);
        pageText = "";
    }

    /**
     * position 1 takes column 1 of each entry and any other value takes column 0. This requires
     * currentItem.emergingRecommendSecurities to be non-null.
     */
    protected String[] getEmergingSecurityNames(int position) {
        String tempNames[] = new String[currentItem.emergingRecommendSecurities.length];
        for (int i = 0; i < currentItem.emergingRecommendSecurities.length; i++) {
            if (position == 1)
                tempNames[i] = currentItem.emergingRecommendSecurities[i][1];
            else
                tempNames[i] = currentItem.emergingRecommendSecurities[i][0];
        }
        return tempNames;
    }

    protected View setDataText(View updateView, TradeInfo tradeInfo, String dataText) {
        if (((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked() && !isAfterTrade) {
            SpannableStringBuilder spanText = highlightText(dataText);
            ((TextView) updateView.findViewById(ViewIds.TV_Data)).setText(spanText);
        } else {
            ((TextView) updateView.findViewById(ViewIds.TV_Data)).setText(dataText);
        }
        return updateView;
    }

    protected void onExtraData(Object data) {
    }

    protected void bindLoanHtmlLink(final Hashtable<String, String> costInfo, final boolean isTp) {

        if (costInfo.get("HTML") != null && !costInfo.get("HTML").equals("")) {
            TextView messageTextView = (TextView) rootView.findViewById(ViewIds.TV_Loan);
            messageTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (hasAlert && tpParameters.getTrade3007() == 2)
                        return;
                    else
                        showMarginDialog(isTp);
                }
            });

        }


    }

    protected void updateSecurityView() {
        View accountRow1 = (LinearLayout) rootView.findViewById(ViewIds.Layout_SEC);
        // Without a configured name, the first recommending broker is chosen. Otherwise the first
        // broker whose name contains the configured text is chosen. When nothing matches, the
        // label is blank and accountCode keeps its previous value.
        if (accInfo.isEmergingSecEnabled()) {

            String secuMacc[][] = currentItem.emergingRecommendSecurities;
            String name = "";
            if (secuMacc != null) {
                String secu[] = getEmergingSecurityNames(1);
                String secuCode[] = getEmergingSecurityNames(0);
                name = ACCInfo.getMessage("ORDER_EM_SEC");
                if (name.length() == 0) { // 未指定時預設第一家
                    // An empty broker array throws here, because index 0 is read without a length
                    // check.
                    name = secu[0];
                    accountCode = secuCode[0];
                } else {
                    int i = 0;
                    for (; i < secu.length; i++) {
                        if (name.length() > 0 && secu[i].contains(name)) {
                            name = secu[i];
                            accountCode = secuCode[i];
                            break;
                        }
                    }
                    if (i == secu.length) {
                        name = "";
                    }
                }
            }
            if (accountRow1 != null) {
                accountRow1.setVisibility(View.VISIBLE);
                TextView selectedSecu = (TextView) rootView.findViewById(ViewIds.TV_Sec);
                if (selectedSecu != null)
                    selectedSecu.setText(name);
                Button pickSecu = (Button) rootView.findViewById(ViewIds.But_SelectSEC);
                if (pickSecu != null) {
                    pickSecu.setOnClickListener(cancelClickListener2);
                }
            }

        } else {
            if (accountRow1 != null)
                accountRow1.setVisibility(View.GONE);
        }
    }

    /**
     * The result is price × quantity for shares. For lots it is price × quantity × lot size.
     * Example: price 50, qty 2, unit 1000 gives "100000". The value is truncated to int, so large
     * totals can overflow. The price codes "#1", "#3" and "#5" map to down price, deal price (or
     * yesterday's close when the deal is "0" or empty) and yesterday's close. Any other code,
     * including "#9", is parsed directly and throws NumberFormatException when it is not numeric.
     */
    public String calcOrderAmount() {
        int unit;
        double prize;

        String priceModifier = tradeInfo.getPrice();
        switch (priceModifier) {
            case "#1":
                prize = Double.parseDouble(currentItem.downPrice);
                break;
            case "#3":
                if (currentItem.deal.equals("0") || currentItem.deal.equals(""))
                    prize = Double.parseDouble(currentItem.yClose);
                else
                    prize = Double.parseDouble(currentItem.deal);
                break;
            case "#5":
                prize = Double.parseDouble(currentItem.yClose);
                break;
            case "#9":
                prize = Double.parseDouble(priceModifier);
                break;
            default:
                prize = Double.parseDouble(priceModifier);
                break;
        }
        if (((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked()) {
            unit = Integer.parseInt(tradeInfo.getQty());
        } else {
            prize = prize * Integer.parseInt(tradeInfo.getQty());
            unit = Integer.parseInt(currentItem.unit); // 單位
        }

        return String.valueOf((int) (prize * unit));
    }


    protected View applyBuySellBackground(View view, TradeInfo tradeInfo) {
        if (tradeInfo.getSide().trim().equals("B")) // 買進
            view.setBackgroundColor(TradeUtility.getRequestCode());
        else // 賣出
            view.setBackgroundColor(TradeUtility.getResultCode());

        return view;
    }


    protected void setAfterOrderAlert(View alertLayout, boolean alert) {
        if (alert) {
            alertLayout.findViewById(ViewIds.line2).setVisibility(View.VISIBLE);
            alertLayout.findViewById(ViewIds.after_order_time).setVisibility(View.VISIBLE);
            ((TextView) alertLayout.findViewById(ViewIds.after_order_time)).setText(ACCInfo.getMessage("AFTER_ORDER_ALERT"));
        } else {
            alertLayout.findViewById(ViewIds.line2).setVisibility(View.GONE);
            ((TextView) alertLayout.findViewById(ViewIds.after_order_time)).setVisibility(View.GONE);
        }
    }

    protected boolean isUnlimitedPrice() {
        // The price counts as unlimited only when a cap flag is set and the item is in market 01
        // or 02 with an up price starting "9999" or "9995" and a down price of "0.01".
        if (priceHelper.isCapEnabled() || accInfo.isFirst_ETF_limit) {
            if (currentItem != null && (currentItem.upPrice.startsWith("9999") ||
                    currentItem.upPrice.startsWith("9995")) && currentItem.downPrice.equals("0.01")
                    && (currentItem.marketType.equals("01") || currentItem.marketType.equals("02"))) {
                return true;
            }
        }
        return false;

    }

    public void queryStock(String stockText, boolean showList) {
        // 清除已設定的借資量
        setLoanText(null);
        costInfo = null;
        loanInfo = null;
        // A fresh lookup (showList true) clears the buy and R1 marks, while a refresh keeps them.
        // Loan text and both estimate tables are always cleared, so the new stock is never shown
        // with the previous stock's estimate.
        buyChecked = showList ? false : buyChecked;
        flagR1 = showList ? false : flagR1;
        isEstimating = false;
        setFirstSellChecked(showList ? false : buyChecked);
        onBuyModeChanged(showList ? false : flagR1);
        postProgress(ACCInfo.getMessage("STOCK_INFO_LOAD"));

        // The push listener is removed until the new GETSTK reply arrives and subscribeStock adds
        // it again.
        if (NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        String content = QueryBuilder.getInstance().buildPageQuery(stockText);
        selectedIndex = publishTelegram.sendStockQuery("S", content, this);
        // stockText is stored so that a reconnection in onOrderUpdate can repeat this query.
        this.stockText = stockText;
        if (codeEditText != null)
            AppConfigHelper.hideKeyboardFor(activity, codeEditText);

    }

    public void loadStock(String stockText) {
        queryStock(stockText, true);
    }

    protected View updateWarningView(View contentView) {
        if (TextUtils.isEmpty(pendingKey)) {
            contentView.findViewById(ViewIds.W1000).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(ViewIds.W1000)).setText(pendingKey);
            contentView.findViewById(ViewIds.W1000).setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    protected void showConfirmDialog() {
        (alertDialog = (CustomDialog) DialogHelper.create(activity).setView(rootContentView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("ORDER_OK"), new DialogInterface.OnClickListener() { // 確認按鈕

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(codeEditText.getText().toString().trim())) { // 儲存上一次股號
                            ((IFunction) activity).setTexts(
                                    "ORDER_SO", "stk_id", codeEditText.getText().toString().trim());
                        }

                        codeEditText.setOnFocusChangeListener(null); // 關閉 股號 TextBox 的 FocusChangeListener
                        // The cancelling flag makes repeated confirm taps start the password or
                        // submit flow at most once.
                        TradeUtility.markOrderConfirmed();
                        if (TradeUtility.isAvailable() == true) {
                            onDataLoaded();
                        } else {
                            if (!cancelling) {
                                cancelling = true;
                                if (accountInfo != null &&
                                        accountInfo.isFeatureEnabled(0x0e)) {
                                    showVerifyDialog();
                                } else if (TPParameters.getInstance().getTPWD() == 1) {
                                    String secName = PrefStore.makeKey("HideTradeDialog", userGroup.getUser().getId());
                                    // When the hide-dialog certificate entry exists, the saved
                                    // trade password is loaded and the order is submitted without
                                    // a prompt.
                                    if (CertificateUtils.loadCertBytes(activity, secName) != null) {
                                        byte[] t = null;

                                        t = CertificateUtils.loadCertBytes(activity, PrefStore.makeKey("TWPD", userGroup.getUser().getId()));
                                        tradeInfo.setTradePassword(FileStorage.decodeUtf8Trimmed(t));
                                        submitOrder();
                                    } else {
                                        showSavedPwdDialog();
                                    }
                                } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                    showTradePwdDialog();
                                } else {
                                    //直接送單
                                    submitOrder();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() { // 取消按鈕
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDataLoaded();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            onDataLoaded();
                        }
                        // Returning false leaves the back key to the dialog's default handling, so
                        // onDataLoaded runs in addition to it.
                        return false;
                    }
                })
                .build(true, tradeInfo.getSide().trim().equals("B")))
                .show();

    }


    protected void showJumpOrderDialog(String message) {
        DebugLog.log("DOTradeV2::JumpOrder(" + message + ")");
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                retryOrRefresh();
                            }
                        })
                .setNegativeButton("查詢委託",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountsDetail.activeListType = 0;
                                AccountsDetail.accountTitle = "@W3005";

                                AccountDialog.create(functionCallback).openWithCode(100001, "@W3005");
                            }
                        }
                ).show();
    }

}
