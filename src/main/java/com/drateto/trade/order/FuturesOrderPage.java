/*
 * Runs an Android order screen for futures and options: it fills a price field (quantityInput,
 * bound to ET_Price) and a volume field (priceInput, bound to ET_VOL), steps prices along a tick
 * grid and reacts to server telegrams. onCreateView binds the views and picks defaults, and
 * onBestFiveUpdated reloads the form from a new account string array (tradeAccounts) that
 * applyPendingSelection later consumes. Responses reach onMessage as a Listener and branch on
 * function ID: order results, quote lookups and key=value files. The state shared across methods
 * is currentItem (the loaded quote), isFutures (single versus multi leg), tickMode (step
 * direction) and the saved* fields. saveInputState must run before leaving for the account dialog
 * so that restoreSavedInputs and refreshMonthViews can put the form back afterwards.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

import account.dialog.AccountDialog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import app.ca.res.DimenIds;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;

import java.math.BigDecimal;

/**
 * 期權下單頁面
 */
public class FuturesOrderPage extends BaseTradeActivity implements Listener
{
    /**
     * Set to true only at the very end of onBestFiveUpdated, once a new account array has been
     * fully applied.
     */
    private boolean dataLoaded = false;

    /**
     * Fallback used when a price-specific tick lookup returns null. Step up (tickMode 1) takes the
     * last tick entry, step down (2) takes the first, and any other mode also takes the last.
     * Needs currentItem to be non-null.
     */
    private TickInfo getTickInfo() {
        if (tickMode == 1) {
            return TickInfoUtil.getInstance().getLastTick(this.currentItem.marketType, productCode);
        } else if (tickMode == 2) {
            return TickInfoUtil.getInstance().getFirstTick(this.currentItem.marketType, productCode);
        }
        return TickInfoUtil.getInstance().getLastTick(this.currentItem.marketType, productCode);
    }

    // "1" 選買, "2" 選賣, 其他則清除買賣選項
    private void setBsSelection(String mode)
    {
        // The buttons are looked up through rootView on every call, so this needs the inflated
        // layout. Only the first buy/sell group is touched; the second-leg group is left as it is.
        CompoundButton buyBtn = (RadioButton) rootView.findViewById(ViewIds.f_rb_buy);
        CompoundButton sellBtn = (RadioButton) rootView.findViewById(ViewIds.f_rb_sell);
        switch (mode)
        {
            case "1" :
                buyBtn.setChecked(true);
                sellBtn.setChecked(false);
                // The page background follows the chosen side: buy colour, sell colour, or the
                // neutral colour when the choice is cleared.
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
                break;
            case "2" :
                buyBtn.setChecked(false);
                sellBtn.setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
                break;
            default :
                // The listener is detached while clearing, so clearCheck does not fire
                // buySellListener as if the user had made a choice. It is reattached right after.
                this.buySellGroup.setOnCheckedChangeListener(null);
                this.buySellGroup.clearCheck();
                this.buySellGroup.setOnCheckedChangeListener(buySellListener);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
                break;
        }
    }

    @Override
    protected void setupQuickLaunchButtons()
    {
        // When account buttons are disabled, the quick-launch row keeps its inflated visibility
        // and gets no listeners. Labels come from ACCInfo, with the built-in Chinese text as the
        // fallback.
        if (accInfo.isAccountButtonEnabled())
        {
            rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
            TextView entrustBtn = (TextView) rootView.findViewById(ViewIds.Btn_Account_entrust);
            TextView dealBtn = (TextView) rootView.findViewById(ViewIds.Btn_Account_deal);
            TextView modifyBtn = (TextView) rootView.findViewById(ViewIds.Btn_Account_modify);
            entrustBtn.setText(ACCInfo.getMessageOrDefault("FO_QUICK_LAUNCH_BTN1", "委託回報"));
            dealBtn.setText(ACCInfo.getMessageOrDefault("FO_QUICK_LAUNCH_BTN2", "成交回報"));
            modifyBtn.setText(ACCInfo.getMessageOrDefault("FO_QUICK_LAUNCH_BTN3", "刪改"));
            entrustBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Saving first sets restorePending, clears tradeAccounts and turns showHint
                    // off. When this page is built again, onCreateView then takes the restore path
                    // instead of re-applying the old account array. The same sequence repeats for
                    // the other two buttons.
                    saveInputState();
                    AccountDialog.create((IFunction) activity).openAccountItem("Btn_Fo_Account_entrust", "FOLIST");
                }
            });
            dealBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    saveInputState();
                    AccountDialog.create((IFunction) activity).openAccountItem("Btn_Fo_Account_deal", "FOLIST");
                }
            });
            modifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    saveInputState();
                    AccountDialog.create((IFunction) activity).openAccountItem("Btn_Fo_Account_modify", "FOLIST");
                }
            });
        }
    }
    
    @Override
    public void onPriceUp()
    {
        // The step runs only when isPriceEditValid accepts the current text. The result is written
        // back into the price field, which then triggers onInputChanged.
        if (isPriceEditValid()) {
            // tickMode has to be set before adjustPriceToTick runs, because it picks both the step
            // direction and the fallback tick in getTickInfo.
            tickMode = 1;
            String raw = this.quantityInput.getText().toString();
            String adjusted = adjustPriceToTick(raw);

            this.quantityInput.setText(adjusted);
            this.quantityInput.setTextColor(Color.WHITE);
            onInputChanged();
        }
    }

    @Override
    public void onPriceDown()
    {
        if (isPriceEditValid()) {
            // tickMode 2 makes adjustPriceToTick round down or step one tick lower, as traced in
            // that method.
            tickMode = 2;
            String raw = this.quantityInput.getText().toString();
            String adjusted = adjustPriceToTick(raw);

            this.quantityInput.setText(adjusted);
            this.quantityInput.setTextColor(Color.WHITE);
            onInputChanged();
        }
    }    
    
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container)
    {
        // Inflated with attachToRoot false; the caller attaches the returned view.
        return inflater.inflate(LayoutIds.fo_order_future_v4, container, false);
    }

    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(LayoutIds.actionbar_trade_order_v2, container, false);
    }

    @Override
    protected void onBestFiveUpdated(String[] accounts)
    {
        // Loads a fresh account array and clears the current quote. Index 10 goes into the volume
        // field, index 3 chooses single or multi-leg mode, and index 0 is matched against the
        // otrade button tags. applyPendingSelection later reads indexes 6 and 7, so the array
        // needs at least 11 entries.
        resetForm();
        this.currentItem = null;
        // clone copies the array itself, so later writes to the caller's array do not reach
        // tradeAccounts. The strings inside are shared.
        this.tradeAccounts = accounts.clone();
        this.showHint = true;
        this.loadOnStart = true;

        this.priceInput.setText(this.tradeAccounts[10]);
        // The containment check means removal is only attempted for a listener that is actually
        // registered.
        if (NetworkManager.getInstance().containsPushListener(pushListener))
            NetworkManager.getInstance().removePushListener(pushListener);
        loadMonthCodes();
        loadStockAt(0);

        // Resets to the limit-price mode (0) before the leg mode is chosen below.
        applyPriceMode(0);

        if(showHint)
        {
            // An empty index 3 means single mode with isFutures false. Any other value switches to
            // multi mode with a signed decimal keyboard, since the isFutures branch of
            // adjustPriceToTick handles negative prices.
            if (tradeAccounts[3].equals(""))
            {
                this.isFutures = false;
                this.modeGroup.check(ViewIds.RB_SINGLE);
                updateMonthLayout();
            }
            else
            {
                this.isFutures = true;
                this.modeGroup.check(ViewIds.RB_MULT);
                this.quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                updateMonthLayout();
            }

            if (this.loadOnStart)
            {
                // Only visible otrade buttons are compared against index 0. The first match is
                // checked, and when none matches the first button is checked as the default.
                // onCreateView uses strategyPanel.isChecked for the same test instead of
                // visibility.
                boolean found = false;
                for (RadioButton otradeBtn : this.otradeButtons)
                {
                    if (otradeBtn.isShown())
                    {
                        if (otradeBtn.getTag().equals(tradeAccounts[0]))
                        {
                            otradeBtn.setChecked(true);
                            found = true;
                            break;
                        }
                    }
                }
                if (!found)
                {
                    this.otradeButtons[0].setChecked(true);
                }
            }
        }
        dataLoaded = true;
    }

    // 依 tickMode 將價格調整一個跳動單位
    public String adjustPriceToTick(String input) {
        // The input comes back unchanged when no quote is loaded, when it is empty, or when
        // anything throws; for example, a non-numeric string makes the BigDecimal constructor fail
        // and is caught below.
        if (currentItem == null)
            return input;

        if (input.equals("")) {
            return input;
        }

        try {
            // ETF products share one tick table keyed "ETF"; every other product is looked up by
            // its productCode.
            String productType = isEtfProduct() ? "ETF" : productCode;

            String output = input;
            if (isFutures) {
                // In multi mode the tick lookup gets the price without its sign plus a direction
                // flag. The arithmetic below still uses the signed value.
                String strippedInput = stripSign(input);
                TickInfo tickInfo =
                        TickInfoUtil.getInstance().queryTickInfo(currentItem.marketType, productType, strippedInput, tickMode == 1);
                if (tickInfo == null)
                    tickInfo = getTickInfo();

                BigDecimal orderPrice = new BigDecimal(input);
                BigDecimal tick = new BigDecimal(tickInfo.tick);
                // BigDecimal.remainder keeps the dividend's sign, so a negative remainder is
                // shifted by one tick so that subtracting it always snaps downward.
                BigDecimal remainder = orderPrice.remainder(tick);
                if (remainder.signum() < 0)
                    remainder = remainder.add(tick);
                // A zero remainder prints as 0 or 0.0…, which this pattern matches; any non-zero
                // digit means the price is off the tick grid.
                boolean isIntegerMultiple = remainder.stripTrailingZeros()
                        .toString()
                        .matches("^[0]+(\\.[0]+)?$");

                // Off-grid prices first snap down to the grid. With tick 5, price 12 has remainder
                // 2 and snaps to 10. Stepping down stops there and returns 10; stepping up goes on
                // from 10 and adds a tick to give 15.
                if (!isIntegerMultiple) {
                    if (tickMode == 1) {
                        output = orderPrice.subtract(remainder).stripTrailingZeros().toPlainString();
                        orderPrice = new BigDecimal(output);
                    } else {
                        // Every tickMode other than 1 counts as a downward step in this branch.
                        return orderPrice.subtract(remainder).stripTrailingZeros().toPlainString();
                    }
                }

                // On-grid prices move by exactly one tick: 15 becomes 20 going up and 10 going
                // down. For -12 the remainder -2 is shifted to 3, so it snaps to -15; a downward
                // step returns -15 and an upward step reaches -10.
                if (tickMode == 1) {
                    output = orderPrice.add(tick).stripTrailingZeros().toPlainString();
                } else {
                    output = orderPrice.subtract(tick).stripTrailingZeros().toPlainString();
                }
            } else {
                // Single mode looks up the tick with the raw input and no direction flag.
                TickInfo tickInfo =
                        TickInfoUtil.getInstance().getTickInfo(currentItem.marketType, productType, input);

                // Products for which hasPriceLimit is true are stepped by formatPrice; the grid
                // arithmetic below is used only for the others.
                if (hasPriceLimit(currentItem)) {
                    output = formatPrice(input, tickMode, productType);
                } else {
                    if (tickInfo == null)
                        tickInfo = getTickInfo();

                    BigDecimal orderPrice = new BigDecimal(input);
                    BigDecimal tick = new BigDecimal(tickInfo.tick);

                    BigDecimal remainder = orderPrice.remainder(tick);
                    boolean isIntegerMultiple = remainder.stripTrailingZeros()
                            .toString()
                            .matches("^[0]+(\\.[0]+)?$");

                    // Up: a price already at the table's maximum is returned as it is. Otherwise
                    // it snaps down and adds one tick; with tick 0.5, 10.3 becomes 10.0 and then
                    // 10.5. Trailing zeros are kept here, because only the downward branch strips
                    // them.
                    if (tickMode == 1) {
                        if (tickInfo.equalsMax(input)) {
                            return input;
                        }

                        if (!isIntegerMultiple) {
                            orderPrice = orderPrice.subtract(remainder);
                        }

                        orderPrice = orderPrice.add(tick);
                        output = orderPrice.toPlainString();
                    } else if (tickMode == 2) {
                        if (tickInfo.equalsMin(input)) {
                            return input;
                        }

                        if (isIntegerMultiple) {
                            orderPrice = orderPrice.add(tick.negate());
                            output = orderPrice.stripTrailingZeros().toPlainString();
                        } else {
                            orderPrice = orderPrice.subtract(remainder);
                            output = orderPrice.stripTrailingZeros().toPlainString();
                        }
                    }
                }

            }
            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    protected void saveInputState()
    {
        // The price text, volume text and price type are saved so that restoreSavedInputs can
        // write them back. A non-empty savedVolume also makes the next quote response post message
        // 12 in onMessage.
        this.savedVolume = this.quantityInput.getText().toString();  // 保存 quantityInput 的內容
        this.savedPrice = this.priceInput.getText().toString();
        this.savedPriceType = priceTypeIndex;

        // 保存月份選項和標籤状态
        if (this.monthView != null) {
            // Month texts and tags are saved only when the view exists and, for tags, when a tag
            // is set; otherwise the earlier values are kept. refreshMonthViews applies them once
            // and then clears them.
            this.savedMonthText = this.monthView.getText().toString();
            if (monthView.getTag() != null) {
                monthTag = this.monthView.getTag().toString();
            }
        }
        if (this.month2View != null) {
            this.month2Text = this.month2View.getText().toString();
            if (month2View.getTag() != null) {
                month2Tag = this.month2View.getTag().toString();
            }
        }

        // 保存其他狀態
        this.restorePending = true;

        // With tradeAccounts null, applyPendingSelection returns at once; with showHint false,
        // onCreateView skips the account-array branch and takes the restorePending branch.
        this.tradeAccounts = null;
        this.showHint = false;
    }

    @Override
    protected void fillPriceFromStock()
    {
        if (this.currentItem != null)
        {
            // refreshWatcher is detached while the field is written several times and reattached
            // at the end, so the intermediate values do not trigger it.
            quantityInput.removeTextChangedListener(refreshWatcher);
            // Later writes replace this one. In orderOnly mode, multi-leg uses the deal price or
            // yClose when there is no deal, and single mode uses buildMessage. A pending
            // tpParameters five-price then takes priority and is consumed by setting it to "".
            // Finally, a non-limit price type (priceTypeIndex other than 0) replaces everything
            // with its label.
            quantityInput.setText(currentItem.deal);
            if (orderOnly)
            {
                if (currentItem != null)
                {
                    if (isFutures)
                    {
                        if (currentItem.deal == null || currentItem.deal.equals("")) 
                            quantityInput.setText(currentItem.yClose);
                        else 
                            quantityInput.setText(currentItem.deal);
                    }
                    else
                        quantityInput.setText(tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo));
                }
                else quantityInput.setText("");

            }
            else
                setDefaultPrice(quantityInput, currentItem);

            if (tpParameters.getFive_Price() != null && !tpParameters.getFive_Price().equals(""))
            {
                quantityInput.setText(tpParameters.getFive_Price());
                tpParameters.setFive_Price("");
            }
            updateCurrencyLabel();
            refreshBestFive();
            if (priceTypeIndex != 0)
                quantityInput.setText(priceTypeLabel());
            updatePriceButtons(false);
            // Moves the cursor to the end of the volume field.
            priceInput.setSelection(priceInput.getText().length());
            quantityInput.addTextChangedListener(refreshWatcher);
        }
    }

    /**
     * Anything that is not a plain signed decimal, including the market-price labels, is treated
     * as valid. Only numeric prices are checked against the tick grid. (Not the base's isPriceValid,
     * which answers true when a price needs the alert.)
     */
    protected boolean isPriceTickValid(String input)
    {
        // Returns false only for a numeric price that leaves a non-zero remainder against its
        // tick. With tick 0.05, 12.35 passes and 12.37 (remainder 0.02) fails. Negative prices are
        // not shifted, so -12.37 gives "-0.02", which also fails.
        if (currentItem == null)
            return true;
        if (input.equals(""))
            return true;
        if (!input.matches("^[-]?\\d+(\\.\\d+)?$"))
            return true;
        if (input.equals(ACCInfo.getLabel("MARKET_PRICE", "市價")))
            return true;
        if (input.equals(ACCInfo.getLabel("RANGE_MARKET", "範圍市價")))
            return true;

        String productType = isEtfProduct() ? "ETF" : productCode;

        // Uses the same lookup as the single-mode branch of adjustPriceToTick (raw input, no
        // direction flag) and falls back to getTickInfo.
        TickInfo tickInfo = TickInfoUtil.getInstance().getTickInfo(currentItem.marketType, productType, input);
        if (tickInfo == null)
            tickInfo = getTickInfo();

        BigDecimal orderPrice = new BigDecimal(input);
        BigDecimal tick = new BigDecimal(tickInfo.tick);
        BigDecimal remainder = orderPrice.remainder(tick);
        return remainder.stripTrailingZeros()
                .toString()
                .matches("^[0]+(\\.[0]+)?$");
    }

    @Override
    protected void clearAndResetPrice()
    {
        // Clears the five-level quote display and resets the price adapter, in that order.
        clearBestFive();
        resetPriceAdapter();
    }

    @Override
    public void onMessage(TelegramResponse response)
    {
        // Only a response whose result code and error code are both zero is decoded. Anything else
        // shows the server message, when there is one, and re-enables ordering.
        int resultCode = response.resultCode;
        int errorCode = response.errorCode;
        if (resultCode == 0 && errorCode == 0)
        {
            TPTelegramData tpTelegram = TelegramFactory.createTelegram(this.activity, response);
            switch(tpTelegram.funcID)
            {
                case "W1011" :
                    // Order result. Either the account result is posted or a dialog shows the
                    // server message, falling back to the FO_DONE text. Then, just as on failure,
                    // message 7 is sent when ordering is disabled; otherwise the confirm button is
                    // reset.
                    AccountsObject tpAcc = (AccountsObject)tpTelegram.tp;
                    if (accInfo.isWelmeTraMsg())
                    {
                        postAccountResult(tpAcc);
                    }
                    else if (tpAcc != null && tpAcc.getMsg() != null)
                    {
                        postErrorDialog(tpAcc.getMsg());
                    }
                    else postErrorDialog(ACCInfo.getMessage("FO_DONE"));
            
                    if (isOrderDisabled())
                    {
                        uiHandler.sendEmptyMessage(7);
                    }
                    else
                    {
                        resetConfirmButton();
                    }
            
                    break;
            
                case "GETSTK" :
                    currentItem = new STKItem();
                    // Only the first parsed item is used. An empty result list leaves it null.
                    STKItem item = null;
                    try {
                        // The raw bytes are passed through AppConfigHelper.copyAll before parsing.
                        // An empty item list throws IndexOutOfBoundsException, which is caught and
                        // leaves currentItem null.
                        item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items.get(0);
                    } catch (IndexOutOfBoundsException e) {
                        item = null;
                    }
                    currentItem = item;
                    if (currentItem != null)
                    {
                        String alarm = getSpecialTag(currentItem, "I_2");
                        // Follow-up is needed only when special tag I_2 equals "Y" (ignoring
                        // case).
                        boolean needSubscribe = (TextUtils.isEmpty(alarm)  || !alarm.equalsIgnoreCase("Y")) ? false : true;
                        // The first flagged response sends a second query for "*" plus the code
                        // and sets keyboardVisible. The response to that query then falls into the
                        // else branch, which finishes loading.
                        if (keyboardVisible == false && needSubscribe == true)
                        {
                            sendItemQuery("*" + currentItem.code);
                            keyboardVisible = true;
                            requestFoeData(0, productCode);
                        }
                        else
                        {
                            dismissProgress();
                            uiHandler.sendEmptyMessage(3);
                            // Message 8 is delayed by 1000 ms. The strategy message (4) applies
                            // only to market type "03" with the strategy panel active. Otherwise,
                            // popular-file mode sends 5 while fileEntries is still null and 6 once
                            // it is filled.
                            uiHandler.sendEmptyMessageDelayed(8, 1000L);
                    
                            if ( (strategyPanel.active) && currentItem.marketType.equals("03"))
                            {
                                uiHandler.sendEmptyMessage(4);
                            }
                            else if (accInfo.isFoPopular())
                            {
                                if (fileEntries == null)
                                    uiHandler.sendEmptyMessage(5);
                                else 
                                    uiHandler.sendEmptyMessage(6);
                            }
                        }
                        if (! TextUtils.isEmpty(currentItem.alarmProductExplain))
                        {
                            postErrorDialog(currentItem.alarmProductExplain);
                        }
                        onStockChanged();
                    }
                    else dismissProgress();
                    // This runs whether or not a quote was parsed, as long as saveInputState left
                    // a volume that restoreSavedInputs has not cleared yet.
                    if (! TextUtils.isEmpty(savedVolume))
                    {
                        uiHandler.sendEmptyMessage(12);
                    }
                    break;
            
                case "GETFILE" :
                    // The packet header is parsed into a Bundle, and its DATA bytes are read as
                    // the file text.
                    Bundle fileBundle = ParserTelegram.parsePacketHeader(response.rawData);
                    if (fileBundle != null)
                    {
                        String data = AppConfigHelper.bytesToString(fileBundle.getByteArray("DATA"));
                        // A requested file in popular mode is split on CRLF into key=value pairs
                        // in fileMap. Only the first two '='-separated parts count: "a=b=c" stores
                        // a→b. Clearing fileRequested sends later files to fileLines instead.
                        if (this.fileRequested && accInfo.isFoPopular())
                        {
                            // Each line must have the form key=value. A line with no '=' is
                            // skipped.
                            fileEntries = data.split("\r\n");
                            for(String line : fileEntries)
                            {
                                String[] tmp = line.split("=");
                                if (tmp.length < 2)
                                    continue;
                                String key = tmp[0];
                                String value = tmp[1];
                                fileMap.put(key, value);
                            }
                            this.fileRequested = false;
                        }
                        else 
                            fileLines = data.split("\r\n");
                    }
                    break;

                default :
                    break;
            }
        }
        else
        {
            if (response.message != null && response.message.length() > 0)
                postErrorDialog(response.message);
    
            if (isOrderDisabled())
            {
                uiHandler.sendEmptyMessage(7);
            }
            else
                resetConfirmButton();
        }
        // Runs for every response, so the progress indicator is also dismissed after branches that
        // already dismissed it.
        dismissProgress();
    }

    @Override
    public void applyPendingSelection()
    {
        // Consumes the pending account array once: showHint is turned off first, and the array is
        // cleared at the end so that a second call returns early.
        this.showHint = false;

        if (this.tradeAccounts == null) {
            return;
        }

        if (!TextUtils.isEmpty(this.tradeAccounts[10]))
        {
            this.priceInput.setText(this.tradeAccounts[10]);
        }

        // Index 6 is the first leg's side: "B" checks buy, "S" checks sell, and any other
        // non-empty value changes nothing. An empty value clears the group with its listener
        // detached, so the clearing does not look like a user choice.
        if (!TextUtils.isEmpty(this.tradeAccounts[6]))
        {
            if (this.tradeAccounts[6].equals("B"))
            {
                RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.f_rb_buy);
                rb.setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
            }
            else if (this.tradeAccounts[6].equals("S"))
            {
                RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.f_rb_sell);
                rb.setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
            }
        }
        else if (this.tradeAccounts[6].equals(""))
        {
            this.buySellGroup.setOnCheckedChangeListener(null);
            this.buySellGroup.clearCheck();
            this.buySellGroup.setOnCheckedChangeListener(buySellListener);

            rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
        }

        // A non-empty index 7 forces multi mode and sets the second leg's side. Because its colour
        // is applied after the first leg's, it decides the background. The second group is cleared
        // only when both sides are empty.
        if (!TextUtils.isEmpty(this.tradeAccounts[7]))
        {
            isFutures = true;
            RadioGroup modeGroup = (RadioGroup) rootView.findViewById(ViewIds.SRG_MODE);
            modeGroup.check(ViewIds.RB_MULT);

            if (this.tradeAccounts[7].equals("B"))
            {
                RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.f_rb_buy2);
                rb.setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
            }
            else if (this.tradeAccounts[7].equals("S"))
            {
                RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.f_rb_sell2);
                rb.setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
            }
        }
        else if (this.tradeAccounts[6].equals("")
                && this.tradeAccounts[7].equals(""))
        {
            this.buySellGroup2.setOnCheckedChangeListener(null);
            this.buySellGroup2.clearCheck();
            this.buySellGroup2.setOnCheckedChangeListener(buySellListener2);
        }

        this.tradeAccounts = null;
        this.priceInput.setSelection(this.priceInput.getText().length());
    }

    @Override
    public void onDisconnect()
    {
        // Without a response the confirm button is re-enabled and the progress closed before the
        // timeout dialog appears.
        resetConfirmButton();
        dismissProgress();
        postErrorDialog("伺服器回應逾時,請重新確認您設定的期貨商品。");
    }

    @Override
    public void onCreate(Bundle p0) {
        // Only delegates to the base class; the views are set up in onCreateView.
        super.onCreate(p0);
    }

    @Override
    public void sendItemQuery(String code)
    {
        // The push listener is removed before the new query goes out. The value returned by
        // sendStockQuery is kept in selectedIndex and the code in stockText; the response comes
        // back to onMessage.
        if (NetworkManager.getInstance().containsPushListener(pushListener))
        {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        uiHandler.sendEmptyMessage(10);
        PublishTelegram pubTelegram = PublishTelegram.getInstance();
        selectedIndex = pubTelegram.sendStockQuery(pubTelegram.getExchangeServiceType(code, true), QueryBuilder.getInstance().buildPageQuery(code), this);
        this.stockText = code;
    }

    // 依單式/複式切換第二個月份欄位與標題
    @Override
    protected void updateMonthLayout()
    {
        // Multi mode shows the second month row under the month-1 title in the small font and
        // selects strategy option 1. Single mode hides the row and selects option 0.
        // setTextSize(float) reads its value in sp, so the pixel dimension is converted with
        // pxToDp first.
        LinearLayout layout2 = (LinearLayout)rootView.findViewById(ViewIds.layout_month2);
        TextView title = (TextView)rootView.findViewById(ViewIds.tv_title_month);
        if (isFutures)
        {
            strategyPanel.selectOptions(1);
            
            layout2.setVisibility(View.VISIBLE);
            title.setText(StringIds.fo_title_text_month1);
            title.setTextSize(AppConfigHelper.pxToDp(this.activity, this.activity.getResources().getDimensionPixelSize(DimenIds.title_font_size_small)));
            title.invalidate();
        }
        else
        {
            strategyPanel.selectOptions(0);
            
            layout2.setVisibility(View.GONE);
            title.setText(StringIds.fo_title_text_month);
            
            title.setTextSize(AppConfigHelper.pxToDp(this.activity, this.activity.getResources().getDimensionPixelSize(DimenIds.title_font_size)));
            title.invalidate();
        }        
    }

    @Override
    protected void restoreSavedInputs()
    {
        // Order matters: the volume goes back first, then the price type, and applyPriceMode
        // refills the price field before a saved limit price overwrites it.
        updatePriceButtons(false);
        priceInput.setText(savedPrice);         // 恢復 priceInput 的內容
        this.priceTypeIndex = savedPriceType;
        applyPriceMode(savedPriceType);
        // A limit price goes back after applyPriceMode, which fills the field with the quote.
        if (savedPriceType == 0)
            quantityInput.setText(savedVolume);   // 恢復 quantityInput 的內容

        // Clearing the saved strings stops the next quote response from posting message 12 again.
        savedVolume = "";
        savedPrice = "";
    }
    
    @Override
    protected void onPriceTypeSelected(int groupPosition)
    {
        // Selecting a price type switches the whole price mode, while a click only updates which
        // otrade buttons are visible.
        applyPriceMode(groupPosition);
    }
    
    @Override
    protected void onPriceTypeClicked(int groupPosition)
    {
        applyOtradeVisibility(groupPosition);
    }
    
    @Override
    public void setupBestFiveView()
    {
        // Display mode 2 with virtual off is set on top of the base setup, then the view is
        // redrawn.
        super.setupBestFiveView();
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.invalidate();
    }
    
    @Override
    protected void applyPriceMode(int groupPosition)
    {
        // 0 is a limit price filled from the quote and editable, with both step buttons on. 1
        // shows the market label, blocks typing (TYPE_NULL) and disables the step buttons. 2 shows
        // the range-market label and disables the step buttons but leaves the input type as it
        // was. Any other value clears the field, restores the signed decimal keyboard and sets
        // priceTypeIndex to 0.
        switch(groupPosition)
        {
            case 0 :
                priceTypeIndex = 0;
                // Otrade visibility is reset only when hasRestored is false, so a restored page
                // keeps its otrade buttons as they are.
                if (!this.hasRestored)
                {
                    applyOtradeVisibility(0);
                }
                StringBuffer priceBuffer = new StringBuffer("");
                if (currentItem != null)
                {
                    if (isFutures)
                    {
                        if (currentItem.deal == null || currentItem.deal.equals("")) 
                            priceBuffer.append(currentItem.yClose);
                        else 
                            priceBuffer.append(currentItem.deal);
                    }
                    else
                        priceBuffer.append(tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo));
                }
                setQuantityInput(false, priceBuffer);
                this.quantityInput.setTextColor(Color.WHITE);
                ((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);

                break;
            case 1 :
                priceTypeIndex = 1;
                // These literal labels match the defaults that isPriceTickValid uses through
                // ACCInfo.getLabel.
                setQuantityInput(true, new StringBuffer("市價"));
                this.quantityInput.setInputType(InputType.TYPE_NULL);
                this.quantityInput.postInvalidate();

                ((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                break;
            case 2 :
                priceTypeIndex = 2;
                setQuantityInput(true, new StringBuffer("範圍市價"));
                ((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                break;
            default :
                priceTypeIndex = 0;
                this.quantityInput.setText("", TextView.BufferType.EDITABLE);
                this.quantityInput.setTextColor(Color.WHITE);
                this.quantityInput.setEnabled(true);
                this.quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                this.quantityInput.postInvalidate();
                break;
        }
    }

    /**
     * 恢复UI状态
     */
    @Override
    protected void refreshMonthViews()
    {
        // Posted to the UI thread and skipped while paused. It resets to a limit price and puts
        // back the month text and tag saved by saveInputState, each applied once and then cleared,
        // before showing each leg's date, code and side.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                if (paused) return;
                applyPriceMode(0);
                quantityInput.setEnabled(true);

                if (!TextUtils.isEmpty(savedMonthText))
                {
                    legOne.date = savedMonthText;
                    savedMonthText = "";
                }
                if (!TextUtils.isEmpty(monthTag))
                {
                    legOne.code = monthTag;
                    monthTag = "";
                }
                monthView.setText(legOne.date);
                monthView.setTag(legOne.code);

                // A side other than "B" or "S" leaves the radio buttons and background as they
                // are. In multi mode the second leg is handled after the first and so decides the
                // final colour.
                if (legOne.side.equals("B")) {
                    RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.f_rb_buy);
                    rb.setChecked(true);
                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
                }
                else if (legOne.side.equals("S"))
                {
                    RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.f_rb_sell);
                    rb.setChecked(true);
                    rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
                }

                if (isFutures)
                {
                    if (!TextUtils.isEmpty(month2Text))
                    {
                        legTwo.date = month2Text;
                        month2Text = "";
                    }
                    if (!TextUtils.isEmpty(month2Tag))
                    {
                        legTwo.code = month2Tag;
                        month2Tag = "";
                    }
                    month2View.setText(legTwo.date);
                    month2View.setTag(legTwo.code);

                    if (legTwo.side.equals("B")) {
                        RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.f_rb_buy2);
                        rb.setChecked(true);
                        rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
                    }
                    else if (legTwo.side.equals("S"))
                    {
                        RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.f_rb_sell2);
                        rb.setChecked(true);
                        rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // viewCreated is set before super.onCreateView, which provides rootView and actionBarView
        // for all the lookups below.
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        this.showInfoDialog("期權");
        setupQuickLaunchButtons();
        setupViews();
        setupBestFiveView();
        initPriceView();

        modeGroup = (RadioGroup)rootView.findViewById(ViewIds.SRG_MODE);
        // The mode group is disabled here. Its change listener is attached only at the end, after
        // the programmatic mode checks below have run.
        this.modeGroup.setEnabled(false);

        ((TextView)actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_FUTURE_TITLE"));
        multiModeSetting = tpParameters.getPriceSource();

        // A price source of 1 disables the multi-leg option and sets the signed decimal keyboard
        // on the price field.
        if (multiModeSetting == 1)
        {
            RadioButton mode = (RadioButton)rootView.findViewById(ViewIds.RB_MULT);
            mode.setEnabled(false);
            this.quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        // 月份按鈕點選
        monthView = (TextView)rootView.findViewById(ViewIds.tv_month);
        monthView.setOnClickListener(monthClickListener);
        month2View = (TextView)rootView.findViewById(ViewIds.tv_month2);
        month2View.setOnClickListener(monthClickListener);
        
        // 買賣 radio button
        this.buySellGroup = (RadioGroup)rootView.findViewById(ViewIds.FO_SRG_BS);
        this.buySellGroup.setOnCheckedChangeListener(buySellListener);
        
        this.buySellGroup2 = (RadioGroup)rootView.findViewById(ViewIds.FO_SRG_BS2);
        this.buySellGroup2.setOnCheckedChangeListener(buySellListener2);

        this.otradeGroup = (RadioGroup)rootView.findViewById(ViewIds.SRG_OTRADE);

        this.otradeButtons[0] = (RadioButton)rootView.findViewById(ViewIds.f_rb_otrade1);
        this.otradeButtons[1] = (RadioButton)rootView.findViewById(ViewIds.f_rb_otrade2);
        this.otradeButtons[2] = (RadioButton)rootView.findViewById(ViewIds.f_rb_otrade3);
        this.otradeButtons[3] = (RadioButton)rootView.findViewById(ViewIds.f_rb_otrade4);
        
        // The four otrade buttons are handed to the strategy panel, which starts on option 0.
        this.strategyPanel.setButtons(this.otradeButtons);
        this.strategyPanel.selectOptions(0);

        this.orcnGroup = (RadioGroup)rootView.findViewById(ViewIds.SRG_ORCN);

        // 委託價格
        if (this.orderOnly)
        {
            this.applyDefaultOrcn();
        }

        updatePriceButtons(true);
        this.quantityInput = (EditText)rootView.findViewById(ViewIds.ET_Price);
        // A non-null stockItems must hold at least one item: its deal price fills the price field
        // before refreshWatcher is attached.
        if (stockItems != null)
        {
            quantityInput.setText(stockItems.get(0).deal);
            onInputChanged();
            this.quantityInput.addTextChangedListener(refreshWatcher);
        }
        
        quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // One repeat-touch listener serves the price buttons and the volume buttons alike.
        BaseTrade.RepeatTouchListener quantityListener = new BaseTrade.RepeatTouchListener();
        ((ImageButton)rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(quantityListener);
        ((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(quantityListener);
        // Both IME Done and loss of focus run isPriceEditValid and ignore its result. Returning
        // false leaves the key event unconsumed, so default IME handling still happens.
        quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (isFinished())   return false;
                isPriceEditValid();
                return false;
            }
        });
        
        this.quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (isFinished())   return;
                // 離開輸入框時檢查輸入的價格
                if (!hasFocus)
                {
                    isPriceEditValid();
                }
            }
        });

        // 買賣預設選項
        if (showHint || tradeAccounts == null || tradeAccounts.length == 0) {
            // With showHint set, or with no account array, the sides are cleared only when the
            // array is missing or empty; otherwise they are left for applyPendingSelection.
            // Without showHint, feature 0 chooses from order side 2 (buy) or 3 (sell), and failing
            // that BSMODE "1" or "2" does.
            String[] tmpAccounts = tradeAccounts;
            if (tmpAccounts == null || tmpAccounts.length == 0) {
                setBsSelection("0");
            }
        }
        else if (accountInfo.isFeatureEnabled(0))
        {
            if (accountInfo.getOrderSide() == 2)
            {
                this.buySellGroup.check(ViewIds.f_rb_buy);
            }
            else if(accountInfo.getOrderSide() == 3)
            {
                this.buySellGroup.check(ViewIds.f_rb_sell);
            }
        } else if (! TextUtils.isEmpty(accInfo.getBSMODE()) &&
                TextUtils.equals(accInfo.getBSMODE(), "1")) {
            this.buySellGroup.check(ViewIds.f_rb_buy);
        } else if (! TextUtils.isEmpty(accInfo.getBSMODE()) &&
                TextUtils.equals(accInfo.getBSMODE(), "2")) {
            this.buySellGroup.check(ViewIds.f_rb_sell);
        }

        // 委託數量
        this.priceInput = (EditText)rootView.findViewById(ViewIds.ET_VOL);
        // The volume defaults to "1", or to setting 10 in orderOnly mode.
        priceInput.setText("1");
        if (orderOnly)
        {
            priceInput.setText(accountInfo.getSetting10());
        }
        
        this.priceInput.addTextChangedListener(noOpWatcher);
        
        ((ImageButton)rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(quantityListener);
        ((ImageButton)rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(quantityListener);

        onBeforeSubmit();

        setupInfoButton();
        loadMonthCodes();
        // The same index 3 and index 0 rules as in onBestFiveUpdated. Here a button must be
        // checked in the strategy panel and match by tag; otherwise a toast appears and the first
        // button is used.
        if (showHint)
        {
            if (!this.tradeAccounts[3].equals(""))
            {
                isFutures = true;
                this.modeGroup.check(ViewIds.RB_MULT);
                this.quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                this.updateMonthLayout();
            }

            if (this.loadOnStart)
            {
                boolean toUpdateTab = true;
                for (int i = 0; i < otradeButtons.length; i++) 
                {
                    RadioButton otradeBtn = otradeButtons[i];
                    if (strategyPanel.isChecked(i) &&
                                    otradeBtn.getTag().equals( tradeAccounts[0])) {
                        otradeBtn.setChecked(true);
                        toUpdateTab = false;
                        break;
                    }
                }
                if (toUpdateTab) {
                    ToastUtil.show(getContext(), "無法判斷選擇權下單倉別");
                    otradeButtons[0].setChecked(true);
                }
            }
        } else if (restorePending && isFutures) {
            this.modeGroup.check(ViewIds.RB_MULT);
            this.quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            this.updateMonthLayout();
        }

        // Attaching the listener last keeps the check calls above from triggering it.
        modeGroup.setOnCheckedChangeListener(modeCheckedListener);

        this.registerLayoutListener();

        return rootView;
    }
                
}
