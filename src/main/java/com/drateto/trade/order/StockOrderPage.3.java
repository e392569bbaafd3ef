package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoCheckBox;
import app.dialog.DialogHelper;
import java.util.Hashtable;
import market.StockCodeManager;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import parsing.ParseResult;
import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import app.ui.HeaderSpinnerAdapter;

public class StockOrderPage extends BaseTrade implements Listener, LoadingListener, CustomGetPriceSpinner.SpinnerEventsListener {

    public void fillOrderFields() {
        if (tradeAccounts != null) {
            // When both entries are non-empty, entry 1 is divided by entry 2 if it is at least
            // entry 2; otherwise the intraday odd-lot option is chosen and entry 1 is used as is.
            // For example, "3000" and "1000" give "3"; "500" and "1000" select odd lot and give
            // "500". Both entries must parse as integers.
            if (tradeAccounts[1].equals("") == false && tradeAccounts[2].equals("") == false)
            {
                if (Integer.parseInt(tradeAccounts[1]) >= Integer.parseInt(tradeAccounts[2])) {
                    priceInput.setText(String.valueOf(Integer.parseInt(tradeAccounts[1]) / Integer.parseInt(tradeAccounts[2])));
                } else {
                    ((RadioButton) rootView.findViewById(ViewIds.RB_Intraday_Odd_lot)).setChecked(true);
                    priceInput.setText(tradeAccounts[1]);
                }
                // Entry 1 is cleared after use, so a later call with the same array falls through
                // to the later branches instead of dividing again.
                tradeAccounts[1] = "";
            } else if (tradeAccounts[1].equals("") == false && tradeAccounts[2].equals("")) {
                priceInput.setText(tradeAccounts[1]);
            } else if (tradeAccounts[1].equals("")) {
                if (orderOnly) {
                    priceInput.setText(accountInfo.getDefaultVolume());
                } else {
                    priceInput.setText("1");
                }
            }

            // Entry 4 is the side: "B" checks buy, "S" checks sell, and any other value resets the
            // buy/sell state. A short array or a null entry clears the side group.
            if (tradeAccounts.length > 4 && tradeAccounts[4] != null) {
                if (tradeAccounts[4].equals("B")) {
                    RadioButton rb1 = (RadioButton) rootView.findViewById(ViewIds.s_rb_buy);
                    rb1.setChecked(true);
                } else if (tradeAccounts[4].equals("S")) {
                    RadioButton rb1 = (RadioButton) rootView.findViewById(ViewIds.s_rb_sell);
                    rb1.setChecked(true);
                } else {
                    setBuySellState("0");
                }

                // For a waiting order, the opposite side is disabled so the side passed in cannot
                // be switched.
                if (isWaiting == true) {
                    if (tradeAccounts[4].equals("B")) {
                        View rb = rootView.findViewById(ViewIds.s_rb_sell);
                        rb.setEnabled(false);
                    } else if (tradeAccounts[4].equals("S")) {
                        View rb = rootView.findViewById(ViewIds.s_rb_buy);
                        rb.setEnabled(false);
                    }
                }
            } else {
                RadioGroup rg = (RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS);
                rg.clearCheck();
            }

            if (tradeAccounts.length > 5) {
                // When the order field list is enabled and entry 5 is longer than ten characters,
                // every entry from index 5 on is copied as order fields and the price-token
                // handling below is skipped.
                if (accInfo.isOrderFieldListEnabled() == true && tradeAccounts[5].length() > 10) {
                    // keep every entry from index 5 on as order fields
                    orderFields = new String[tradeAccounts.length - 5];
                    for (int i = 5; i < tradeAccounts.length; i++) {
                        orderFields[i - 5] = tradeAccounts[i];
                    }
                } else if (tradeAccounts[5].equals("") == false && tradeAccounts[5].equals("--") == false)
                {
                    // "#9" and "#1" are shown as their labels, and the token itself is kept in the
                    // tag; any other value is shown as typed and tagged "M1". Entry 5 is then
                    // cleared so it is applied only once.
                    switch (tradeAccounts[5]) {
                        case "#9":
                            quantityInput.setText("漲停價");
                            quantityInput.setTag("#9");
                            break;
                        case "#1":
                            quantityInput.setText("跌停價");
                            quantityInput.setTag("#1");
                            break;
                        default:
                            quantityInput.setText(tradeAccounts[5]);
                            quantityInput.setTag("M1");
                            break;
                    }
                    tradeAccounts[5] = "";
                }
            }
            // This moves the cursor to the end of whatever text was set above.
            priceInput.setSelection(priceInput.getText().length());
        }
    }

    protected String[] orderFields = null;
    protected boolean buyOverride = false;
    protected boolean priceLocked = false;

    protected void showEtfLimitMessage() {
        if (isEtfLimitPrice()) {
            ACCInfo.getInstance();
            String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogHelper.createAlert(activity, msg).show();
        }
    }

    @Override
    public void onTradeReady() {
        postProgress(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        if (isWaiting == true)
            tradeInfo.setWaitingOrder("Y");
        // The order is sent before the password check below, so an empty password only stops the
        // call to sendTpOrder and re-enables the confirm button.
        sendOrder();
        // An empty user id falls back to the first user in the group.
        if (TextUtils.isEmpty(userInfo.getId()))
            userInfo.setId(userGroup.getUser(0).getId());
        if (userInfo.getPassword().equals("")) {
            ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetConfirmButton();
            dismissProgress();
            return;
        }
        sendTpOrder();
    }

    protected void onResultHook(Object object) {
        // default no-op
    }

    public boolean isWaiting = false;
    protected Hashtable<String, String> alertInfo;

    public void showSimpleInfo() {
        if (alertInfo.get("SIMPLE") != null && alertInfo.get("SIMPLE").equals("") == false) {
            rootContentView.findViewById(ViewIds.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) rootContentView.findViewById(ViewIds.TV_Data4)).setText(Html.fromHtml(alertInfo.get("SIMPLE")));
        }
    }

    @Override
    public void refreshBestFive() {
        if (bestFiveView != null) {
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setIsOrderPage(true);
            bestFiveView.setStockData(currentItem, oddLot);
            bestFiveView.setVirtual(false);
            bestFiveView.setTextSize(DisplayUtil.toPixel(activity, 20));
            bestFiveView.setTopTextSize(DisplayUtil.toPixel(activity, 18));
            bestFiveView.setTopHeight(DisplayUtil.toPixel(activity, 20));
            bestFiveView.invalidate();
        }
    }

    protected Hashtable<String, String> estimateData;
    protected Hashtable<String, String> alternateHtmlInfo;

    protected boolean isSpecialMode() {
        return false;
    }

    protected boolean shouldShowStockMsg() {
        boolean showStockMsg = false, marginFlag = false;

        // The flag holds only when the first element of the SHOW_STOCK_MSG parameter is exactly
        // "Y".
        if (groupStore.parameters.hasValue("SHOW_STOCK_MSG")) {
            showStockMsg = (((String[]) groupStore.parameters.getValue("SHOW_STOCK_MSG"))[0].equals("Y")) ? true : false;
        }

        if (tpParameters.getStockMsgMode() != 0 && tpParameters.getStockMsgType() == 2)
            marginFlag = true;

        // The message is shown when the parameter flag is set, or when the margin mode applies (a
        // non-zero mode with type 2) and there is no account or margin flag 0 is not set on it.
        if (((accountInfo == null || !accountInfo.isMarginFlagSet(0)) && marginFlag) || showStockMsg) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDayTradeChanged(Boolean isDayTrade) {
        UserInfo info = userGroup.getCurrentUser();
        TextView tv = (TextView) rootView.findViewById(ViewIds.StockDayTradeMsg);
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }
        // A non-day-trade state always shows the profile message. A day-trade state shows it only
        // when bit 0x80 of the odd-lot intraday status is set and the message is non-empty. An
        // unparsable status leaves the view hidden.
        if (isDayTrade == false) {
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(info.getTradeProfile().getDayTradeMessage());
            }
        } else {
            if (currentItem != null) {
                try {
                    String str = currentItem.oddIntraProductStatus;
                    long flag = str != null && !str.isEmpty() ? Long.parseLong(currentItem.oddIntraProductStatus) : 0;
                    if ((flag & 0x80) > 0 && tv != null && !TextUtils.isEmpty(info.getTradeProfile().getDayTradeMessage())) {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(info.getTradeProfile().getDayTradeMessage());
                    }
                } catch (NumberFormatException ex) {
                    //do nothing
                }
            }
        }
    }

    @Override
    public PageOrderType getOrderType() {
        return PageOrderType.Stock;
    }

    protected CustomGetPriceSpinner priceSpinner;
    protected TextView unitLabel;

    /**
     * The price tokens "#9", "#1" and "#5" map to the limit-up price, limit-down price and yClose;
     * any other value is parsed as a number. The result is price times volume, truncated to int.
     * For example, 12.5 times 3 gives "37". Non-numeric input throws NumberFormatException.
     */
    public String calcMaxQuantity() {
        String price = tradeInfo.getPrice();
        double calcPrice = 0;
        switch (price) {
            case "#9":
                calcPrice = Double.parseDouble(currentItem.upPrice);
                break;
            case "#1":
                calcPrice = Double.parseDouble(currentItem.downPrice);
                break;
            case "#5":
                calcPrice = Double.parseDouble(currentItem.yClose);
                break;
            default:
                calcPrice = Double.parseDouble(price);
                break;
        }

        return String.valueOf((int) (calcPrice * Integer.parseInt(tradeInfo.getVolume())));
    }

    /**
     * The same three tokens are replaced by the current item's prices. An empty price, or no
     * current item, returns the input unchanged. Because the ifs are separate, a resolved price
     * that itself equals a later token would be mapped again.
     */
    protected String resolveLimitPrice(String price) {
        if (currentItem == null)
            return price;

        if (price.equals(""))
            return price;

        if (price.equals("#9") || price.equals("#1") || price.equals("#5")) {
            if (price.equals("#9"))
                price = currentItem.upPrice;

            if (price.equals("#1"))
                price = currentItem.downPrice;

            if (price.equals("#5"))
                price = currentItem.yClose;
        }

        return price;

    }

    protected HeaderSpinnerAdapter alertHelper;

    @Override
    public void onDropdownDismissed() {
        priceSpinner.setBackground(activity.getResources().getDrawable(DrawableRes.order_get_price_spinner_selector, null));
        alertHelper.updateTextColor(false);
    }

    /**
     * For each row of emergingRecommendSecurities, channel 1 takes column 1 and every other
     * channel takes column 0.
     */
    protected String[] getRecommendedSecurities(int channel) {
        String[] result = new String[currentItem.emergingRecommendSecurities.length];
        for (int i = 0; i < currentItem.emergingRecommendSecurities.length; i++)
            if (channel == 1)
                result[i] = currentItem.emergingRecommendSecurities[i][1];
            else
                result[i] = currentItem.emergingRecommendSecurities[i][0];

        return result;
    }

    /**
     * Same mapping as resolveLimitPrice, but with else-if, so at most one replacement happens.
     */
    protected String resolvePriceToken(String price) {
        if (currentItem == null)
            return price;

        if (price.equals(""))
            return price;

        if (price.equals("#9") || price.equals("#1") || price.equals("#5")) {
            if (price.equals("#9"))
                price = currentItem.upPrice;
            else if (price.equals("#1"))
                price = currentItem.downPrice;
            else if (price.equals("#5"))
                price = currentItem.yClose;
        }

        return price;
    }

    public void loadStock(String textCode) {
        loadStockInfo(textCode, true);
    }

    /**
     * When resetState is false, the current buy-override and price-lock flags are kept and
     * re-applied instead of being cleared.
     */
    public void loadStockInfo(String code, boolean resetState) {
        showLoanText(null);
        estimateData = null;
        alternateHtmlInfo = null;
        buyOverride = resetState ? false : buyOverride;
        priceLocked = resetState ? false : priceLocked;
        confirmDialogShown = false;
        applyBuyOverride(buyOverride);
        applyPriceLocked(priceLocked);
        postProgress(ACCInfo.getMessage("STOCK_INFO_LOAD"));
        // The push listener is removed before a new query, so pushes for the previous stock stop
        // arriving.
        if (NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        PublishTelegram telegram = PublishTelegram.getInstance();
        // A code without the ".OD" suffix is first queried as a normal stock. When the result is
        // market type 01, 02 or 06 and its type is not "ZZ", it is reloaded with the suffix, which
        // takes the other branch. Otherwise an error message is posted.
        if (!code.endsWith(".OD")) {
            telegram.sendStockQuery("S", StockCodeManager.getInstance().toQueryCode(code), new Listener() {
                @Override
                public void onResponse(TelegramResponse response) {
                    new STKItem();
                    ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.bytesToString(response.data));
                    STKItem item = result.items.get(0);
                    if (item != null && item.marketType != null) {
                        String type = item.type;
                        if (type != null && !type.equals("ZZ") && (item.marketType.equals("01")
                                || item.marketType.equals("02") || item.marketType.equals("06"))) {
                            StockOrderPage.this.currentItem = new STKItem();
                            StockOrderPage.this.currentItem = result.items.get(0);
                            STKItem stock = StockOrderPage.this.currentItem;
                            if (stock != null && stock.error == null) {
                                String productStatus = item.productStatus;
                                // not tradable here: report it and reload
                                if (StockOrderPage.this.isOddLotMarket() || (productStatus != null
                                        && (Long.valueOf(productStatus).longValue() & 0x4000L) == 0L)) {
                                    StockOrderPage.this.uiHandler.sendEmptyMessage(19);
                                    StockOrderPage.this.dismissProgress();
                                    StockOrderPage.this.currentItem = null;
                                    StockOrderPage.this.uiHandler.sendEmptyMessage(6);
                                    return;
                                }
                            }
                            StockOrderPage.this.loadStock(StockOrderPage.this.currentItem.code + ".OD");
                            return;
                        }
                    }
                    // A result that carries an error text is reported together with the typed code
                    // through message 7. Any other rejected result gets the unavailable-stock
                    // dialog.
                    if (!TextUtils.isEmpty(item.error)) {
                        Message message = new Message();
                        message.what = 7;
                        message.obj = StockOrderPage.this.stockCodeEdit.getText().toString();
                        StockOrderPage.this.uiHandler.sendMessage(message);
                        StockOrderPage.this.currentItem = null;
                    } else {
                        StockOrderPage.this.postErrorDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                    }
                    StockOrderPage.this.dismissProgress();
                }

                @Override
                public void onTimeout() {
                    StockOrderPage.this.resetConfirmButton();
                    StockOrderPage.this.loadingStock = false;
                    StockOrderPage.this.dismissProgress();
                    StockOrderPage.this.postErrorDialog("伺服器回應逾時,請重新確認您設定的股票。");
                }
            });
        } else {
            // A suffixed code is queried with this page as the listener, and the code is
            // remembered in queryCode for the response.
            selectedIndex = telegram.sendStockQuery("S", StockCodeManager.getInstance().toQueryCode(code), this);
            this.queryCode = code;
            if (stockCodeEdit != null) {
                AppConfigHelper.hideKeyboard(activity, stockCodeEdit);
            }
        }
    }

    protected DratetoCheckBox firstSellCheckBox;
    protected StockEditText stockCodeEdit;
    protected LinearLayout errorLayout;
    protected boolean confirmDialogShown;
    protected boolean inquiryPending;
    protected boolean loadingStock;

    protected boolean resetPendingFlag(boolean inquiryMode) {
        if (!inquiryMode) {
            inquiryPending = false;
        }
        return true;
    }

    protected boolean checkPriceValid(CharSequence sequence) {
        boolean orderValid = validatePrice(sequence.toString());
        if (!orderValid) {
            String alertMsg = ACCInfo.getFormattedMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n");
            postErrorDialog(alertMsg);
        }

        return orderValid;
    }

    protected boolean isTagValid(EditText input) {
        if (input == null || input.getText().toString().isEmpty())
            return false;
        return isMarketPrice(input.getTag().toString());
    }

    @Override
    public void onLoading(boolean start) {
        if (errorLayout.getVisibility() == View.VISIBLE)
            return;

        if (start)
            submitAfterValidation();
    }

    protected boolean isPriceLimitDisabled() {
        boolean limitDisabled = false;
        if (currentItem != null) {
            String luPrice = currentItem.upPrice;
            String ldPrice = currentItem.downPrice;
            // Price limits count as disabled when both limit prices are empty, when limit-up
            // starts with 9999 or 9995 and limit-down is 0.01, when both are "0", or when the
            // market type is 06. If only limit-up is empty, luPrice.startsWith is still evaluated,
            // and a null limit-up price throws.
            if ((TextUtils.isEmpty(luPrice)
                    && TextUtils.isEmpty(ldPrice))
                    || (luPrice.startsWith("9999") || luPrice.startsWith("9995")) && ldPrice.equals("0.01")
                    || (luPrice.equals("0") && ldPrice.equals("0"))
                    || (currentItem.marketType.equals("06")))
                limitDisabled = true;
        }
        return limitDisabled;
    }

    protected boolean isOddLotMarket() {
        boolean isOdd = false;
        if (this.currentItem != null && this.currentItem.marketType != null)
            if (accInfo.isOddLotEnabled()) {
                if (this.currentItem.marketType.equals("06"))
                {
                    isOdd = true;
                }
            }

        return isOdd;
    }

    protected boolean isCheckBoxChecked() {
        boolean checked = false;
        // A box that is hidden counts as unchecked, whatever its checked state.
        if (firstSellCheckBox != null && firstSellCheckBox.isShown()) {
            checked = firstSellCheckBox.isChecked();
        }

        return checked;
    }

    protected boolean isAccountTypeRestricted() {
        boolean isReadOnly = false;
        // This refreshes userInfo with the current user as a side effect. Account types "2" and
        // "3" are restricted.
        userInfo = userGroup.getCurrentUser();

        String AccType = userInfo.getTradeProfile().getAccountType();
        if (AccType.equals("2")
                || AccType.equals("3")) {
            return true;
        }

        return isReadOnly;
    }

    protected boolean isReadOnlyMode() {
        return false;
    }

    protected void showConfirmDialog(final AccountsObject account) {
        if (accountNos != null) {
            // accountNos[0] is expected in the form "message:label1,key1;label2,key2". A string in
            // another shape throws an index exception here.
            String message = accountNos[0].split(":")[0];
            String first = accountNos[0].split(":")[1].split(";")[0];
            String firstButton = first.split(",")[0];
            confirmFirstKey = first.split(",")[1];

            String second = accountNos[0].split(":")[1].split(";")[1];
            String secondButton = second.split(",")[0];
            confirmSecondKey = second.split(",")[1];

            new AlertDialog.Builder(activity)
                    .setTitle("確認訊息")
                    .setMessage(message)
                    .setPositiveButton(firstButton, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The first button sends the link function for key 1 only when the
                            // account has it. Otherwise the dialog closes with nothing sent and
                            // the confirm button is not reset.
                            if (account.hasLinkFunc(confirmFirstKey)) {
                                postProgress("委託單送出處理中...");
                                String linkFunc = (String) account.getLinkFunc().get(confirmFirstKey);
                                selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getServerCode(), linkFunc, StockOrderPage.this);
                                NetworkManager.getInstance().removePushListener(pushListener);
                            }
                        }
                    })
                    .setNegativeButton(secondButton, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetConfirmButton();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    protected String confirmFirstKey, confirmSecondKey;

    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;

    protected View.OnClickListener resetPriceClick;
    protected String[] accountNos;

    protected boolean isMode3() {
        return getOrderMode() == 3;
    }

}
