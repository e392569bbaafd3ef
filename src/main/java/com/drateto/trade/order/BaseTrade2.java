/*
 * Shared base for a stock order page. It wires the best-five quote view so that a tapped price
 * fills the price field, manages the first-sell and loan check boxes, decides whether the query
 * icon shows, validates the code, price and quantity, builds the confirmation text and starts
 * submission. Subclasses supply the hooks declared abstract at the end, and this class calls them
 * at fixed points, such as sendTpOrder from onTradeReady and queryLoanStock from the first-sell
 * listener. Flags such as firstSellState, buyChecked, isEstimating and autoRefresh are written
 * here on user actions. The setup methods look views up in rootView, so they need it already
 * inflated.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.net.Listener;
import app.net.NetworkManager;
import com.drateto.function.ViewIds;
import app.util.PrefStore;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoCheckBox;
import java.util.Calendar;
import java.util.Hashtable;

public abstract class BaseTrade2 extends BaseTrade implements Listener, LoadingListener {

    protected TextView unitLabel;
    protected ImageView cancelButton;
    /**
     * When true, best-five taps skip the session radio guard, the query icon is hidden, and the
     * condition line is left out of the confirmation text.
     */
    protected boolean isAfterTrade;
    /**
     * Mirrors the first-sell box; it is set by that box's listener and by setFirstSellChecked.
     */
    protected boolean firstSellState = false;
    /**
     * Optional view; the first-sell listener hides it when first sell is cleared under loan mode 1
     * with loan type 3.
     */
    protected TextView hintView;
    /**
     * checkBox is the CKB_FirstSell box; loanCheckBox may be null, and checking first sell
     * unchecks it.
     */
    protected DratetoCheckBox checkBox, loanCheckBox;
    /**
     * Set to true when the query icon is tapped, just before verifyAccountAndSubmit runs.
     */
    protected boolean confirmShown = false;
    protected boolean bearishStopped;
    protected Double financeAmount;
    /**
     * Cached loan details; while this is null, checking first sell calls queryLoanStock instead of
     * posting message 8 to uiHandler.
     */
    protected Hashtable<String, String> loanInfo;
    /**
     * Stock code field checked by isInputValid.
     */
    protected StockEditText codeEditText;
    /**
     * autoRefresh is cleared by a best-five tap on an unlimited-price page; isEstimating is
     * cleared when checking first sell unchecks the loan box.
     */
    protected boolean autoRefresh, isEstimating;
    /**
     * Copies every first-sell check change, like firstSellState.
     */
    protected boolean buyChecked = false;
    /**
     * Receives message 8 from the first-sell listener when loan details are already cached.
     */
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;
    protected View.OnClickListener cancelClickListener2;
    /**
     * When true, onTradeReady sets order mark Y on tradeInfo before refreshTradeInfo runs.
     */
    public boolean readOnly = false;

    /**
     * Finds the best-five view, sets stage mode 3, order-page mode and text sizes scaled from 20,
     * 18 and 20, then installs one listener whose buy and sell taps copy the tapped price into
     * quantityInput. The two handlers match except for the side switch: price mode 2 checks the
     * radio for the tapped side, and price mode 3 checks the opposite one.
     */
    public void setupBestFiveView() {
        bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
        bestFiveView.setStageMode(3);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(DisplayUtil.scaleSize(activity, 20));
        bestFiveView.setTopTextSize(DisplayUtil.scaleSize(activity, 18));
        bestFiveView.setTopHeight(DisplayUtil.scaleSize(activity, 20));
        bestFiveView.invalidate();
        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem item, int pos, String value) {
                // Empty and "--" values are ignored, so a tap on a blank row changes nothing.
                if (value != null && !value.equals("") && !value.equals("--")) {
                    // Outside after-trade mode, a tap is dropped when the page has no RB_After
                    // radio or when that radio is checked; it goes through only when RB_After
                    // exists and is unchecked.
                    if (!isAfterTrade && (rootView.findViewById(ViewIds.RB_After) == null
                            || ((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked())) {
                        return;
                    }
                    // A tap switches the side and background only with orderOnly and feature 2.
                    // For example, price mode 2 on a buy tap checks s_rb_buy and paints
                    // backgroundBuy.
                    if (orderOnly && accountInfo.isFeatureEnabled(2)) {
                        if (accountInfo.getPriceMode() == 2) {
                            ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                            rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
                        } else if (accountInfo.getPriceMode() == 3) {
                            ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                            rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
                        }
                    }
                    // M1 is the same tag that onInputChanged sets for any value other than the
                    // named-price words, and the text is reset to white.
                    quantityInput.setText(value);
                    quantityInput.setTag("M1");
                    quantityInput.setTextColor(Color.WHITE);
                    // Past the guard above, RB_After can be checked only in after-trade mode;
                    // there, with typed prices not allowed (the default), the tap moves the page
                    // to RB_Normal.
                    if (!isPriceInputAllowed() && ((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()) {
                        ((RadioButton) rootView.findViewById(ViewIds.RB_Normal)).setChecked(true);
                    }
                    // On an unlimited-price page a tap turns autoRefresh off.
                    if (isUnlimitedPrice()) {
                        autoRefresh = false;
                    }
                    // Places the cursor after the filled price.
                    quantityInput.setSelection(quantityInput.getText().length());
                }
            }

            @Override
            public void onSellClick(STKItem item, int pos, String value) {
                // Same filter and session guard as onBuyClick.
                if (value != null && !value.equals("") && !value.equals("--")) {
                    if (!isAfterTrade && (rootView.findViewById(ViewIds.RB_After) == null
                            || ((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked())) {
                        return;
                    }
                    // Mirror of the buy case: price mode 2 checks s_rb_sell with backgroundSell,
                    // and price mode 3 checks s_rb_buy with backgroundBuy.
                    if (orderOnly && accountInfo.isFeatureEnabled(2)) {
                        if (accountInfo.getPriceMode() == 2) {
                            ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
                            rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
                        } else if (accountInfo.getPriceMode() == 3) {
                            ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
                            rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
                        }
                    }
                    quantityInput.setText(value);
                    quantityInput.setTag("M1");
                    quantityInput.setTextColor(Color.WHITE);
                    if (!isPriceInputAllowed() && ((RadioButton) rootView.findViewById(ViewIds.RB_After)).isChecked()) {
                        ((RadioButton) rootView.findViewById(ViewIds.RB_Normal)).setChecked(true);
                    }
                    if (isUnlimitedPrice()) {
                        autoRefresh = false;
                    }
                    quantityInput.setSelection(quantityInput.getText().length());
                }
            }
        });
    }
    /**
     * Returns false for an empty field or the exact text 定價, so that word never reaches
     * validateInput; any other text is judged by validateInput.
     */
    protected boolean checkPriceInput() {
        String inputValue = quantityInput.getText().toString();
        if (inputValue.equals("定價") || inputValue.equals("")) {
            return false;
        }
        return validateInput(quantityInput.getText().toString());
    }

    /**
     * Empty hook for subclasses; the shown code does not call it.
     */
    protected void onBuyModeChanged(boolean isBuy) {
    }

    /**
     * The query can show only when loan mode is above 0. If the account checks stock messages, the
     * answer is simply whether no stock message exists, and the mode checks below are skipped.
     * Otherwise loan mode 2 or loan type 1 enables it. Example: loan mode 1, loan type 3 and no
     * message check gives false.
     */
    protected boolean canShowQuery() {
        if (tpParameters.getLoanMode() > 0) {
            if (accInfo.isCheckStockMessage()) {
                if (hasStockMessage()) {
                    return false;
                } else {
                    return true;
                }
            }
            if (tpParameters.getLoanMode() == 2) {
                return true;
            }
            if (tpParameters.getLoanType() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the layout has no CKB_FirstSell box. The listener records the state and
     * unchecks the loan box. Under loan mode 1 with loan type 3, it loads or posts the loan
     * details on a check and hides the hint and loan text otherwise. It ends with
     * onStatusRefreshed on every change.
     */
    protected void setupFirstSellCheckBox() {
        checkBox = (DratetoCheckBox) rootView.findViewById(ViewIds.CKB_FirstSell);
        if (checkBox != null) {
            checkBox.setStyle(2);
            checkBox.setText(ACCInfo.getSTKCurrentState("STOCK_ORDER_FIRST_SELL"));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonview, boolean isChecked) {
                    firstSellState = isChecked;
                    buyChecked = isChecked;

                    if (isChecked) {
                        if (loanCheckBox != null) {
                            loanCheckBox.setChecked(false);
                            isEstimating = false;
                        }
                    }

                    if ((tpParameters.getLoanMode() == 1)
                            && (tpParameters.getLoanType() == 3)) {
                        // Loan details are handled only while the box is both shown and checked; a
                        // hidden box takes the clearing branch even when checked.
                        if (buttonview.isShown() && isChecked) {
                            if (loanInfo == null) {
                                queryLoanStock("0", "3");
                            } else {
                                uiHandler.sendEmptyMessage(8);
                            }
                        } else {
                            if (hintView != null && hintView.getVisibility() == View.VISIBLE) {
                                hintView.setVisibility(View.GONE);
                            }
                            // A null value hides and empties TV_Loan through setLoanText.
                            setLoanText(null);
                        }
                    }
                    onStatusRefreshed();
                }
            });
        }
    }

    /**
     * Posts progress and disables the confirm button before anything else, so a second tap cannot
     * resend while this runs. A user with no key borrows the key of the first user in userGroup.
     * An empty getMp value stops here with a toast, re-enables the button and dismisses progress;
     * otherwise sendTpOrder takes over, and the button and progress are not reset here.
     */
    @Override
    public void onTradeReady() {
        postProgress(ACCInfo.getSTKCurrentState("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        if (readOnly) {
            tradeInfo.setOrderMark("Y");
        }
        refreshTradeInfo();
        if (TextUtils.isEmpty(userInfo.getKey())) {
            userInfo.setKey(userGroup.getUser(0).getKey());
        }
        if (userInfo.getMp().equals("")) {
            ToastUtil.showMessage(activity, ACCInfo.getSTKCurrentState("O_USERPWD_W"));
            resetConfirmButton();
            dismissProgress();
        } else {
            sendTpOrder();
        }
    }

    /**
     * A blank tradeAccounts[1] or [2] skips the check. Otherwise the limit is [1] divided by [2]
     * in integer division, and all three strings must parse as integers. Example: 5000 and 1000
     * give a limit of 5, so a quantity of 6 posts the error dialog and returns false, while 5
     * passes.
     */
    protected boolean checkQuantityLimit(String quantityStr) {
        if (tradeAccounts[1].equals("") || tradeAccounts[2].equals("")) {
            return true;
        }

        int limit = Integer.parseInt(tradeAccounts[1])
                / Integer.parseInt(tradeAccounts[2]);
        int inputQty = Integer.parseInt(quantityStr);

        if (inputQty > limit) {
            postErrorDialog("下單數量不可大於可沖銷量!");
            return false;
        }
        return true;
    }

    /**
     * Empty hook for subclasses; the shown code does not call it.
     */
    protected void onQuantityChanged(int lotValue) {
    }

    /**
     * Maps named-price words to prices from currentItem before moving the seek bar. 定價 must match
     * exactly and becomes deal, or yClose when deal is "0" or empty; text containing 平盤 gives
     * yClose, 漲停 gives upPrice and 跌停 gives downPrice. Only other text re-tags the field M1; the
     * named words keep their existing tag.
     */
    @Override
    public void onInputChanged() {
        String value = quantityInput.getText().toString();
        if (currentItem != null) {
            if (value.equals("定價")) {
                value = (currentItem.deal.equals("0") || currentItem.deal.equals("")) ? currentItem.yClose : currentItem.deal;
            } else if (value.contains("平盤")) {
                value = currentItem.yClose;
            } else if (value.contains("漲停")) {
                value = currentItem.upPrice;
            } else if (value.contains("跌停")) {
                value = currentItem.downPrice;
            } else {
                quantityInput.setTag("M1");
            }
        }

        // Stops on an empty resolved price or when the page has no seek bar; with no currentItem,
        // the raw text passes on unchanged.
        if (TextUtils.isEmpty(value) || priceSeekBar == null) {
            return;
        }

        // When the price equals both yClose and downPrice, progress is set to 0 directly instead
        // of being derived. For example, yClose 10.00, downPrice 10.00 and a value of 10.00 give
        // progress 0.
        if (currentItem != null && value.equals(currentItem.yClose)
                && value.equals(currentItem.downPrice)) {
            priceSeekBar.setSeerBarProgress(0);
        } else {
            priceSeekBar.updateProgressForPrice(value);
        }
    }

    /**
     * Empty code fails at once. Otherwise the trimmed code goes to the activity's validate with
     * the KEY_IN_RULE4 error text and the INPUT_RULE4 regex. The activity must implement
     * IFunction, since it is cast to it.
     */
    protected boolean isInputValid() {
        String text = codeEditText.getText().toString();
        if (!TextUtils.isEmpty(text) && text.length() >= 1) {
            IFunction function = (IFunction) activity;
            String key = codeEditText.getText().toString().trim();
            String error = settingProperties.getProperty("KEY_IN_RULE4");
            String regex = settingProperties.getProperty("INPUT_RULE4");
            return function.validate(key, error, regex);
        }
        return false;
    }

    /**
     * Uses cancelButton to hold the IV_QuerySM icon and returns if the layout lacks it.
     * After-trade mode hides the icon. Otherwise canShowQuery decides between showing it with a
     * click handler or making it INVISIBLE, which keeps its space.
     */
    protected void setupQueryIcon(View rootView) {
        boolean visible = false;
        cancelButton = (ImageView) rootView.findViewById(ViewIds.IV_QuerySM);
        if (cancelButton == null) {
            return;
        }
        if (isAfterTrade) {
            cancelButton.setVisibility(View.GONE);
            return;
        }
        if (canShowQuery()) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmShown = true;
                    verifyAccountAndSubmit();
                }
            });
            cancelButton.setVisibility(View.VISIBLE);
            if (!accInfo.isShowCondition()) {
                visible = true;
            }
        } else {
            cancelButton.setVisibility(View.INVISIBLE);
        }
        // visible can only be true when conditions are not shown, so inside this branch it is
        // always false. The icon ends up GONE, and setInfoButton receives true exactly when typed
        // price input is not allowed, which is the default.
        if (accInfo.isShowCondition()) {
            if (!visible) {
                cancelButton.setVisibility(View.GONE);
            }
            if (!isPriceInputAllowed() && !visible) {
                setInfoButton(true);
            } else {
                setInfoButton(false);
            }
        }
    }

    /**
     * Hides the label first. A non-day-trade change then shows getStockDtMsg. A day-trade change
     * shows it only when productStatus has bit 0x80 and the message is non-empty: 128 gives 128 &
     * 0x80 = 128 and shows it, while 64 leaves it hidden. An empty productStatus counts as 0, and
     * isDay must be non-null because it is unboxed.
     */
    @Override
    protected void onDayTradeChanged(Boolean isDay) {
        UserInfo userInfo = userGroup.getCurrentUser();
        TextView dayTradeLabel = (TextView) rootView.findViewById(ViewIds.StockDayTradeMsg);
        if (dayTradeLabel != null) {
            dayTradeLabel.setVisibility(View.GONE);
        }
        if (!isDay) {
            if (dayTradeLabel != null) {
                dayTradeLabel.setVisibility(View.VISIBLE);
                dayTradeLabel.setText(userInfo.getStockDetail().getStockDtMsg());
            }
        } else {
            long status = (currentItem != null && !TextUtils.isEmpty(currentItem.productStatus))
                    ? Long.parseLong(currentItem.productStatus) : 0;
            if ((status & 0x80) > 0 && dayTradeLabel != null
                    && !TextUtils.isEmpty(userInfo.getStockDetail().getStockDtMsg())) {
                dayTradeLabel.setVisibility(View.VISIBLE);
                dayTradeLabel.setText(userInfo.getStockDetail().getStockDtMsg());
            }
        }
    }

    @Override
    public PageOrderType getOrderType() {
        return PageOrderType.Stock;
    }

    /**
     * Compares the server-adjusted time with HHmm bounds on the same day. The 14-character server
     * string is read as year 0-4, month 4-6, day 6-8, hour 8-10 and minute 10-12. Seconds and
     * milliseconds are zeroed, and both ends are exclusive: with 0900 and 1330, 09:00 is outside
     * and 09:01 is inside.
     */
    protected boolean isWithinTradeTime(String startTime, String endTime) {
        String serverTime = PrefStore.formatDateTime(NetworkManager.getInstance().getServerTimeDiff());
        int length = serverTime.length();

        // A calendar whose source string has another length keeps the device's current time. The
        // bounds reuse the parsed year, month and day, so a four-digit bound needs the
        // 14-character server string.
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        String year = null;
        String month = null;
        String day = null;
        if (length == 14) {
            year = serverTime.substring(0, 4);
            month = serverTime.substring(4, 6);
            day = serverTime.substring(6, 8);
            String hour = serverTime.substring(8, 10);
            String minute = serverTime.substring(10, 12);
            now.set(Calendar.YEAR, Integer.parseInt(year));
            now.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            now.set(Calendar.DATE, Integer.parseInt(day));
            now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            now.set(Calendar.MINUTE, Integer.parseInt(minute));
            now.set(Calendar.MILLISECOND, 0);
            now.set(Calendar.SECOND, 0);
        }
        if (startTime.length() == 4) {
            String hour = startTime.substring(0, 2);
            String minute = startTime.substring(2, 4);
            start.set(Calendar.YEAR, Integer.parseInt(year));
            start.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            start.set(Calendar.DATE, Integer.parseInt(day));
            start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            start.set(Calendar.MINUTE, Integer.parseInt(minute));
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
        }
        if (endTime.length() == 4) {
            String hour = endTime.substring(0, 2);
            String minute = endTime.substring(2, 4);
            end.set(Calendar.YEAR, Integer.parseInt(year));
            end.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            end.set(Calendar.DATE, Integer.parseInt(day));
            end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            end.set(Calendar.MINUTE, Integer.parseInt(minute));
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);
        }
        return now.after(start) && now.before(end);
    }

    /**
     * Text containing @@ goes to showLoanText and TV_Loan is left untouched. Null or blank text
     * hides and empties TV_Loan, and any other text is shown as is. Both branches remove the click
     * listener, and the layout must contain TV_Loan.
     */
    protected void setLoanText(String text) {
        if (!TextUtils.isEmpty(text) && text.contains("@@")) {
            showLoanText();
        } else {
            TextView loanView = (TextView) rootView.findViewById(ViewIds.TV_Loan);
            if (text == null || text.trim().equals("")) {
                loanView.setVisibility(View.GONE);
                loanView.setText("");
                loanView.setOnClickListener(null);
                loanView.setVisibility(View.GONE);
            } else {
                loanView.setVisibility(View.VISIBLE);
                loanView.setText(text);
                loanView.setOnClickListener(null);
                loanView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns ET_Price to empty, white, enabled and with an empty tag.
     */
    protected void resetPriceInput() {
        ((EditText) rootView.findViewById(ViewIds.ET_Price)).setTextColor(Color.WHITE);
        ((EditText) rootView.findViewById(ViewIds.ET_Price)).setText("");
        rootView.findViewById(ViewIds.ET_Price).setEnabled(true);
        rootView.findViewById(ViewIds.ET_Price).setTag("");
    }

    /**
     * Changes nothing unless both the first-sell row and checkBox exist. Checking with auto first
     * sell on hides the row and ticks the box; without it, the row only becomes visible and the
     * box keeps its state. Unchecking hides the row and clears the box. Because setChecked fires
     * the listener from setupFirstSellCheckBox when the state changes, loan handling and
     * onStatusRefreshed can run from here too.
     */
    protected void setFirstSellChecked(boolean checked) {
        View firstSellLayout = rootView.findViewById(ViewIds.so_layout_firstsell);
        if (firstSellLayout != null && checkBox != null) {
            if (checked) {
                if (accInfo.isAutoFirstSell()) {
                    firstSellLayout.setVisibility(View.GONE);
                    checkBox.setChecked(true);
                    firstSellState = true;
                } else {
                    firstSellLayout.setVisibility(View.VISIBLE);
                }
            } else {
                firstSellLayout.setVisibility(View.GONE);
                checkBox.setChecked(false);
                firstSellState = false;
            }
        }
    }

    protected View getContentView() {
        return confirmView;
    }

    /**
     * Empty hook for subclasses; the shown code does not call it.
     */
    protected void onResetState() {
    }

    /**
     * Builds the confirmation text line by line: product name, order type, then price and quantity
     * lines whose labels and units depend on the product type, the allocation mode and the unit
     * style. currentItem must be set, since its productStatus and type are read directly.
     * bindAccountText fills the account views of the passed rootView before the text is assembled.
     */
    protected String buildConfirmMessage(View rootView, TradeInfo tradeInfo) {
        StringBuilder msg = new StringBuilder();
        String name = tradeInfo.getStockName();

        long status = !TextUtils.isEmpty(currentItem.productStatus)
                ? Long.parseLong(currentItem.productStatus) : 0;

        // With bit 0x80 of productStatus set and the option on, the day-trade name is added after
        // a space.
        if (currentItem != null && accInfo.isShowDayTradeName() && (status & 0x80) > 0) {
            name = name.concat(" ").concat(accInfo.getDayTradeName());
        }

        String currencySuffix = "";
        // Bit 0x400, together with a non-empty currency code and name, appends the currency name
        // in parentheses to the price line.
        if (currentItem != null && (status & 0x400) > 0
                && !TextUtils.isEmpty(currentItem.currencyCode)
                && !TextUtils.isEmpty(currentItem.currencyName)) {
            currencySuffix = "(" + currentItem.currencyName + ")";
        }

        bindAccountText(rootView);
        msg.append("商品：").append(name).append('\n');
        msg.append("委託：").append(tradeInfo.getOrderTypeName()).append('\n');

        // GD products get a fixed unit text and one price line labelled by side, where B gives 買價
        // and anything else gives 賣價; they never get a condition line.
        if (currentItem.type.toUpperCase().equals("GD")) {
            msg.append("數量：").append(tradeInfo.getQuantity()).append("單位(1單位=10台錢)").append('\n');
            if (tradeInfo.getBuySell().trim().equals("B")) {
                msg.append("買價：").append(tradeInfo.getPriceText()).append("(元/1台錢)").append('\n');
            } else {
                msg.append("賣價：").append(tradeInfo.getPriceText()).append("(元/1台錢)").append('\n');
            }
        } else {
            // With allocation on, the condition line depends only on the condition setting, the
            // session and RB_Share. The price comes before the quantity under a 價格 label, and the
            // side-labelled price line at the end is skipped.
            if (isAllocationEnabled()) {
                if (accInfo.isShowCondition() && !isAfterTrade) {
                    RadioButton shareRadio = (RadioButton) this.rootView.findViewById(ViewIds.RB_Share);
                    if (!shareRadio.isChecked()) {
                        msg.append("條件：").append(tradeInfo.getCondition()).append('\n');
                    }
                }
                msg.append("價格：").append(tradeInfo.getPriceText()).append(currencySuffix).append('\n');
            } else {
                RadioButton shareRadio = (RadioButton) this.rootView.findViewById(ViewIds.RB_Share);
                if (!shareRadio.isChecked() && accInfo.isShowCondition() && !isAfterTrade) {
                    // When shouldSkipCheck is true, ROD, IOC and FOK get a description appended,
                    // and any other condition shows an empty value after the label.
                    if (!shouldSkipCheck()) {
                        msg.append("條件：").append(tradeInfo.getCondition()).append('\n');
                    } else {
                        String condition = tradeInfo.getCondition();
                        String displayText = "";
                        if (condition.equals("ROD")) {
                            displayText = condition + "(當日有效單)";
                        } else if (condition.equals("IOC")) {
                            displayText = condition + "(立即成交否則取消)";
                        } else if (condition.equals("FOK")) {
                            displayText = condition + "(全部成交否則取消)";
                        } else {
                            displayText = "";
                        }
                        msg.append("條件：").append(displayText).append('\n');
                    }
                }
            }
            // Order types whose name contains 零 use 股 with no detail; the others use 張 or 單位 by
            // isSheetUnit, plus the lot size. Example: with isSheetUnit false and lot size 1000, a
            // quantity of 3 reads 3單位(1單位1000股).
            msg.append("數量：").append(tradeInfo.getQuantity());
            boolean sheetUnit = isSheetUnit();
            String lotSuffix = sheetUnit
                    ? (tradeInfo.getOrderTypeName().contains("零") ? "股" : "張")
                    : (tradeInfo.getOrderTypeName().contains("零") ? "股" : "單位");
            String detail = "";
            if (sheetUnit && !tradeInfo.getOrderTypeName().contains("零")) {
                detail = "(1張" + tradeInfo.getLotSize() + "股)";
            } else if (sheetUnit && tradeInfo.getOrderTypeName().contains("零")) {
                detail = "";
            } else if (!sheetUnit && !tradeInfo.getOrderTypeName().contains("零")) {
                detail = "(1單位" + tradeInfo.getLotSize() + "股)";
            } else if (!sheetUnit && tradeInfo.getOrderTypeName().contains("零")) {
                detail = "";
            }
            msg.append(lotSuffix).append(detail).append('\n');

            // This price line has no trailing newline, so it ends the message.
            if (!isAllocationEnabled()) {
                if (tradeInfo.getBuySell().trim().equals("B")) {
                    msg.append("買價：").append(tradeInfo.getPriceText()).append(currencySuffix);
                } else {
                    msg.append("賣價：").append(tradeInfo.getPriceText()).append(currencySuffix);
                }
            }
        }

        return msg.toString();
    }

    /**
     * Empty hook for subclasses; the shown code does not call it.
     */
    protected void onConfirmToggled(boolean value) {
    }

    // Hooks of the stock order page (StockOrderPage3) that this base calls.
    protected abstract boolean isUnlimitedPrice();

    /**
     * canShowQuery consults this only when the account checks stock messages; true hides the query
     * icon.
     */
    protected abstract boolean hasStockMessage();

    /**
     * Called from the first-sell listener with "0" and "3" when loanInfo is null.
     */
    protected abstract void queryLoanStock(String tradeType, String price);

    /**
     * Runs at the end of every first-sell check change.
     */
    protected abstract void onStatusRefreshed();

    /**
     * Called by onTradeReady after the order mark is set and before the key and getMp checks.
     */
    public abstract void refreshTradeInfo();

    /**
     * Starts with the confirm button disabled and progress posted; onTradeReady does not reset
     * either once this is called.
     */
    protected abstract void sendTpOrder();

    /**
     * Runs when the query icon is tapped, after confirmShown is set.
     */
    protected abstract void verifyAccountAndSubmit();

    /**
     * setupQueryIcon calls this only when the account shows conditions.
     */
    protected abstract void setInfoButton(boolean isHideInfo);

    /**
     * setLoanText calls this for text containing @@.
     */
    protected abstract void showLoanText();

    /**
     * Selects the condition and price layout in buildConfirmMessage.
     */
    protected abstract boolean isAllocationEnabled();

    /**
     * Consulted only when allocation is off; true adds descriptions to ROD, IOC and FOK.
     */
    protected abstract boolean shouldSkipCheck();

    // Split orders take a typed price in every session; the plain stock page does not.
    protected boolean isPriceInputAllowed() {
        // With false, best-five taps in the RB_After session switch to RB_Normal, and
        // setupQueryIcon passes true to setInfoButton when conditions are shown.
        return false;
    }

    // The stock page counts lots as 單位 (see its unit labels).
    protected boolean isSheetUnit() {
        // With false, buildConfirmMessage uses 單位 wording and the (1單位N股) detail.
        return false;
    }
}
