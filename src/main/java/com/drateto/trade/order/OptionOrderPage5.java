/*
 * Runs an option order form on top of OptionOrderPage3, in single mode (one leg) or combo mode
 * (two legs, when isFutures is true), and fills it from quotes, from best-five data or from
 * PopOptionFields. onPriceUp and onPriceDown set orderMode to 1 or 2 and then call
 * adjustPriceToTick, which reads orderMode to move the price one tick on the grid. priceTypeIndex
 * (0 editable price, 1 and 2 fixed labels) decides whether the price can be typed or stepped.
 * saveOrderState and resetInputs share the saved* fields and the suppressFlag and restoring flags,
 * so the form can be restored after an account report dialog.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import account.dialog.AccountDialog;
import app.net.Listener;
import app.net.NetworkManager;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.ui.PopOptionFields;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.DisplayUtil;

import java.math.BigDecimal;

public class OptionOrderPage5 extends OptionOrderPage3 implements Listener {

    /**
     * Fallback tick table for when no entry matches the given price; orderMode 2 takes the first
     * tick and any other value takes the last tick.
     */
    private TickInfo getTickInfo() {
        if (orderMode == 1) {
            return TickInfoUtil.getInstance().getLastTick(currentItem.marketType, idCode);
        } else if (orderMode == 2) {
            return TickInfoUtil.getInstance().getFirstTick(currentItem.marketType, idCode);
        } else {
            return TickInfoUtil.getInstance().getLastTick(currentItem.marketType, idCode);
        }
    }

    @Override
    protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.actionbar_trade_order_v2, container, false);
    }

    /**
     * Only runs when accInfo enables account buttons; otherwise the button layout keeps its layout
     * default.
     */
    @Override
    protected void bindAccountButtons() {
        if (accInfo.isAccountButtonEnabled()) {
            rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
            TextView entrustButton = (TextView) rootView.findViewById(ViewIds.Btn_Account_entrust);
            TextView dealButton = (TextView) rootView.findViewById(ViewIds.Btn_Account_deal);
            TextView modifyButton = (TextView) rootView.findViewById(ViewIds.Btn_Account_modify);
            entrustButton.setText(ACCInfo.getLabel("FO_QUICK_LAUNCH_BTN1", "委託回報"));
            dealButton.setText(ACCInfo.getLabel("FO_QUICK_LAUNCH_BTN2", "成交回報"));
            modifyButton.setText(ACCInfo.getLabel("FO_QUICK_LAUNCH_BTN3", "刪改"));
            // 委託回報
            entrustButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving first sets suppressFlag and restoring, so the form can be brought
                    // back after the dialog; the other two buttons follow the same order.
                    saveOrderState();
                    AccountDialog.create((IFunction) activity).openAccountItem("Btn_Fo_Account_entrust", "FOLIST");
                }
            });
            // 成交回報
            dealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOrderState();
                    AccountDialog.create((IFunction) activity).openAccountItem("Btn_Fo_Account_deal", "FOLIST");
                }
            });
            // 刪改
            modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOrderState();
                    AccountDialog.create((IFunction) activity).openAccountItem("Btn_Fo_Account_modify", "FOLIST");
                }
            });
        }
    }

    /**
     * Rebuilds the form from a best-five row. Index 3 being non-empty picks combo mode, and index
     * 10 goes into priceInput, which is the volume field. The array is cloned, so later changes to
     * the caller's array do not reach tradeAccounts.
     */
    @Override
    protected void onBestFiveUpdated(String[] data) {
        resetForm();
        currentItem = null;
        tradeAccounts = data.clone();
        showHint = true;
        loadOnStart = true;
        priceInput.setText(tradeAccounts[10]);
        // Drops the old push subscription before the new request at the end, and only if it is
        // registered.
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        if (!tradeAccounts[3].equals("")) {
            isFutures = true;
            ((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_mult);
        } else {
            isFutures = false;
            ((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_single);
        }
        // Price source 1 disables the combo radio button but does not uncheck it if combo mode was
        // chosen just above.
        accountType = tpParameters.getPriceSource();
        if (accountType == 1) {
            rootView.findViewById(ViewIds.o_rb_mult).setEnabled(false);
        }
        // Runs in this order: select the account, build keys, apply loaded data (showHint was set
        // true just above), then request data for the built key.
        selectAccount(0);
        buildOrderKeys();
        if (showHint) {
            applyLoadedData();
        }
        requestData(buildOrderKey());
    }

    /**
     * Returns true only when an item is loaded, the price type is 0 (typed price) and
     * validateInput accepts the text of quantityInput, which is the ET_Price field. onPriceUp and
     * onPriceDown stop when this is false.
     */
    protected boolean validatePriceInput() {
        if (currentItem != null && priceTypeIndex == 0) {
            return validateInput(quantityInput.getText().toString());
        }
        return false;
    }

    /**
     * Moves price one tick up (orderMode 1) or down (any other mode in combo, mode 2 in single).
     * It returns price unchanged when stkItems is null or price is empty. Any exception, such as
     * non-numeric text, is printed and price is returned as it stands.
     */
    public String adjustPriceToTick(String price) {
        if (stkItems == null) {
            return price;
        }
        if (price.equals("")) {
            return price;
        }
        try {
            if (isFutures) {
                // 複式
                String tickIdCode = stripSign(price);
                TickInfo ti = TickInfoUtil.getInstance().getTickInfo(currentItem.marketType, idCode, tickIdCode);
                // When the item has a price limit, stepping is left to adjustPrice and the tick
                // grid below is skipped.
                if (hasPriceLimit(currentItem)) {
                    price = adjustPrice(price, orderMode, idCode, true);
                } else {
                    if (ti == null) {
                        ti = getTickInfo();
                    }
                    BigDecimal bd_price = new BigDecimal(price);
                    BigDecimal bd_tick = new BigDecimal(ti.tick);
                    // remainder keeps the sign of the price, so a negative remainder is shifted
                    // by one tick and the subtraction below always snaps down; e.g. -12.3 with
                    // tick 0.5 gives remainder 0.2 and -12.5.
                    BigDecimal bd_remainder = bd_price.remainder(bd_tick);
                    if (bd_remainder.signum() < 0) {
                        bd_remainder = bd_remainder.add(bd_tick);
                    }
                    String zeroString = bd_remainder.stripTrailingZeros().toString();
                    // The stripped remainder is "0" or an all-zero decimal only when price is an
                    // exact multiple of the tick.
                    boolean isDivisible = zeroString.matches("^[0]+(\\.[0]+)?$");
                    if (!isDivisible) {
                        // For down moves, snapping an off-grid price down is already one step, so
                        // it returns at once. For example, 12.3 with tick 0.5 gives 12. Up moves
                        // snap down and then add a tick below, so 12.3 becomes 12.5.
                        if (orderMode != 1) {
                            bd_price = bd_price.subtract(bd_remainder);
                            return bd_price.stripTrailingZeros().toPlainString();
                        } else {
                            bd_price = bd_price.subtract(bd_remainder);
                            price = bd_price.stripTrailingZeros().toPlainString();
                            bd_price = new BigDecimal(price);
                        }
                    }
                    // An on-grid price moves a full tick: 12.5 with tick 0.5 gives 13 up and 12
                    // down.
                    if (orderMode == 1) {
                        bd_price = bd_price.add(bd_tick);
                        price = bd_price.stripTrailingZeros().toPlainString();
                    } else {
                        bd_price = bd_price.subtract(bd_tick);
                        price = bd_price.stripTrailingZeros().toPlainString();
                    }
                }
            } else {
                // 單式
                TickInfo tick = TickInfoUtil.getInstance().getTickInfo(currentItem.marketType, idCode, price);
                // In single mode, items with a price limit are handled by formatPrice instead of
                // the tick grid.
                if (hasPriceLimit(currentItem)) {
                    price = formatPrice(price, orderMode, idCode);
                } else {
                    if (tick == null) {
                        tick = getTickInfo();
                    }
                    BigDecimal bd_price = new BigDecimal(price);
                    BigDecimal bd_tick = new BigDecimal(tick.tick);
                    BigDecimal bd_remainder = bd_price.remainder(bd_tick);
                    String zeroString = bd_remainder.stripTrailingZeros().toString();
                    boolean isDivisible = zeroString.matches("^[0]+(\\.[0]+)?$");
                    if (orderMode == 1) {
                        // A price already at the tick table maximum stays as it is.
                        if (tick.equalsMax(price)) {
                            return price;
                        } else {
                            if (isDivisible == false) {
                                bd_price = bd_price.subtract(bd_remainder);
                            }
                            // An off-grid price is floored before the tick is added, so 12.3 with
                            // tick 0.5 gives 12.5 and not 12.8. This result is not stripped of
                            // trailing zeros, unlike the other branches.
                            bd_price = bd_price.add(bd_tick);
                            price = bd_price.toPlainString();
                        }
                    } else if (orderMode == 2) {
                        // A price at the tick table minimum stays as it is; otherwise an off-grid
                        // price is floored (12.3 gives 12) and an on-grid price drops one tick
                        // (12.5 gives 12). Any orderMode other than 1 or 2 returns price
                        // unchanged.
                        if (tick.equalsMin(price)) {
                            return price;
                        } else {
                            if (!isDivisible) {
                                bd_price = bd_price.subtract(bd_remainder);
                                price = bd_price.stripTrailingZeros().toPlainString();
                            } else {
                                bd_price = bd_price.subtract(bd_tick);
                                price = bd_price.stripTrailingZeros().toPlainString();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return price;
    }

    /**
     * Called after each price change in this class, but does nothing here.
     */
    @Override
    public void onPriceChanged() {

    }

    /**
     * Copies the visible form into the saved* fields, including the two-leg fields in combo mode.
     * suppressFlag makes onCreateView skip selectAccount(0), and restoring makes resetInputs call
     * restoreSavedState in combo mode.
     */
    protected void saveOrderState() {
        if (idText != null) {
            savedIdText = idText.getText().toString();
            if (idText.getTag() != null) {
                savedIdTag = idText.getTag().toString();
            }
        }
        savedPrice = quantityInput.getText().toString();
        savedStprice = stpriceText.getText().toString();
        savedMonth = dateText.getText().toString();
        savedOrcnState = getTimeInForceIndex();
        savedIdCode = stockText;
        if (isFutures) {
            savedStprice1 = stprice1Text.getText().toString();
            savedStprice2 = stprice2Text.getText().toString();
            savedMonth1 = date1Text.getText().toString();
            savedMonth2 = date2Text.getText().toString();
            savedCp1 = cp1Text.getText().toString();
            savedCp2 = cp2Text.getText().toString();
            savedBs1 = bs1Text.getText().toString();
            savedBs2 = bs2Text.getText().toString();
        }
        suppressFlag = true;
        restoring = true;
    }

    @Override
    protected void fillStockData() {
        // Returns before the watcher is removed, so the watcher stays attached when no item is
        // loaded.
        if (currentItem == null) {
            return;
        }
        // Detached while the text is set from code so refreshWatcher does not react to these
        // writes; it is added back as the last step.
        quantityInput.removeTextChangedListener(refreshWatcher);
        // 成交價
        quantityInput.setText(currentItem.deal);
        // 買價賣價參考小數位數顯示
        if (orderOnly) {
            if (currentItem != null) {
                EditText buyPriceEt = (EditText) rootView.findViewById(ViewIds.ET_Price);
                // quantityInput is the ET_Price view, so this replaces the deal price set just
                // above with the text from tradeUtility.buildMessage.
                buyPriceEt.setText(tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo));
            } else {
                ((EditText) rootView.findViewById(ViewIds.ET_Price)).setText("");
            }
        } else {
            ((EditText) rootView.findViewById(ViewIds.ET_Price)).setText(currentItem.deal);
        }
        // A one-shot price from tpParameters overrides the deal price. It is cleared after use so
        // a later fill does not apply it again.
        if (tpParameters.getFive_Price() != null && !tpParameters.getFive_Price().equals("")) {
            quantityInput.setText(tpParameters.getFive_Price());
            tpParameters.setFive_Price("");
        }
        if (isFutures) {
            // IOC
            timeInForceGroup.check(ViewIds.o_rb_ioc);
            if (watchItem != null) {
                updatePriceFromSides();
            }
        }
        updateCurrency();
        refreshBestFive();
        onPriceChanged();
        applyCallPutLabel(currentItem);
        updatePriceButtons(false);
        // With a market price type, the label replaces any numeric price written above.
        if (priceTypeIndex != 0) {
            quantityInput.setText(priceTypeLabel());
        }
        quantityInput.addTextChangedListener(refreshWatcher);
    }

    /**
     * Returns true when no item is loaded, in combo mode, or for empty or non-numeric text. A
     * numeric price fails when validatePriceInput(price) returns an alert, and otherwise passes
     * only when it is a whole multiple of the tick; for example, 12.3 fails and 12.5 passes with
     * tick 0.5.
     */
    @Override
    protected boolean isPriceValid(String price) {
        if (currentItem == null) {
            return true;
        }
        if (isFutures) {
            //複式不另外檢查
            return true;
        }
        if (!price.equals("") && price.matches("^[-]?\\d+(\\.\\d+)?$")) {
            if (!price.equals(ACCInfo.getText("MARKET_PRICE", "市價")) && !price.equals(ACCInfo.getText("RANGE_MARKET", "範圍市價"))) {
                String alert = validatePriceInput(price);
                if (!TextUtils.isEmpty(alert)) {
                    return false;
                }
                TickInfo tickInfo;
                String tickIdCode = stripSign(price);
                tickInfo = TickInfoUtil.getInstance().getTickInfo(currentItem.marketType, idCode, tickIdCode);
                if (tickInfo == null) {
                    tickInfo = getTickInfo();
                }
                BigDecimal bd_price = new BigDecimal(price);
                BigDecimal bd_tick = new BigDecimal(tickInfo.tick);
                BigDecimal bd_remainder = bd_price.remainder(bd_tick);
                String zeroString = bd_remainder.stripTrailingZeros().toString();
                boolean isDivisible = zeroString.matches("^[0]+(\\.[0]+)?$");
                return isDivisible;
            }
        }
        return true;
    }

    @Override
    protected void resetInputs() {
        quantityInput.setText("");
        if (isFutures) {
            resetTextView(date1Text);
            resetTextView(stprice1Text);
            resetTextView(cp1Text);
            resetTextView(bs1Text);
            resetTextView(date2Text);
            resetTextView(stprice2Text);
            resetTextView(cp2Text);
            resetTextView(bs2Text);
            bestFivePriceView.reset();
        } else {
            resetTextView(dateText);
            resetTextView(stpriceText);
            resetTextView(cpText);
            // The listener is detached while clearing, so clearCheck does not trigger
            // sideListener, and then it is put back.
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(sideListener);
        }
        // Resets the page background to the neutral color, whatever side was selected before.
        rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
        resetPriceAdapter();
        priceAdapter.reset();
        clearBestFive();
        // Restores only after all fields are cleared, so saved combo values are not wiped; single
        // mode is not restored here.
        if (restoring && isFutures) {
            restoreSavedState();
        }
    }

    /**
     * Does nothing for empty text or when validatePriceInput() fails. Text containing the label
     * that maps to upPrice or downPrice is replaced by that price. Otherwise orderMode must be set
     * to 1 before adjustPriceToTick, which reads it.
     */
    @Override
    public void onPriceUp() {
        String price = quantityInput.getText().toString();
        String result;
        if (TextUtils.isEmpty(price)) {
            return;
        }
        if (!validatePriceInput()) {
            return;
        }
        if (price.contains("漲停")) {
            result = currentItem.upPrice;
        } else if (price.contains("跌停")) {
            result = currentItem.downPrice;
        } else {
            orderMode = 1;
            result = adjustPriceToTick(price);
        }
        quantityInput.setText(result);
        // -1 as an ARGB int is opaque white.
        quantityInput.setTextColor(-1);
        onPriceChanged();
    }

    /**
     * Mode 0 makes the price editable and prefills it. Modes 1 and 2 put a fixed white label in
     * the field and disable typing and both step buttons. The default case makes the field
     * editable and clears it, but leaves the step buttons as they were.
     */
    @Override
    protected void setPriceMode(int mode) {
        switch (mode) {
            case 0:
                priceTypeIndex = 0;
                if (isFutures) {
                    if (currentItem != null) {
                        updatePriceFromSides();
                    } else {
                        quantityInput.setText("", TextView.BufferType.EDITABLE);
                    }
                } else {
                    // Stays empty when there are no stock items.
                    StringBuffer priceStr = new StringBuffer("");
                    if (stkItems != null && stkItems.size() > 0) {
                        priceStr.append(stkItems.get(0).deal);
                    }
                    quantityInput.setText(priceStr, TextView.BufferType.EDITABLE);
                }
                quantityInput.setEnabled(true);
                // The signed flag allows a negative price to be typed, which adjustPriceToTick
                // handles in combo mode.
                quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                quantityInput.postInvalidate();
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                break;
            case 1:
                priceTypeIndex = 1;
                StringBuffer priceStr = new StringBuffer("市價");
                quantityInput.setText(priceStr, TextView.BufferType.EDITABLE);
                quantityInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, priceStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                quantityInput.setEnabled(false);
                quantityInput.setInputType(InputType.TYPE_NULL);
                quantityInput.postInvalidate();
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                break;
            case 2:
                priceTypeIndex = 2;
                StringBuffer priceStr1 = new StringBuffer("範圍市價");
                quantityInput.setText(priceStr1, TextView.BufferType.EDITABLE);
                quantityInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, priceStr1.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                quantityInput.setEnabled(false);
                quantityInput.setInputType(InputType.TYPE_NULL);
                quantityInput.postInvalidate();
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(false);
                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(false);
                break;
            default:
                priceTypeIndex = 0;
                quantityInput.setText("", TextView.BufferType.EDITABLE);
                quantityInput.setEnabled(true);
                quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                quantityInput.postInvalidate();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Mirrors onPriceUp but sets orderMode to 2 so adjustPriceToTick steps down.
     */
    @Override
    public void onPriceDown() {
        String oriMprice = quantityInput.getText().toString();
        String mPrice;
        if (TextUtils.isEmpty(oriMprice)) {
            return;
        }
        if (!validatePriceInput()) {
            return;
        }
        if (oriMprice.contains("漲停")) {
            mPrice = currentItem.upPrice;
        } else if (oriMprice.contains("跌停")) {
            mPrice = currentItem.downPrice;
        } else {
            orderMode = 2;
            mPrice = adjustPriceToTick(oriMprice);
        }
        quantityInput.setText(mPrice);
        quantityInput.setTextColor(-1);
        onPriceChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before super.onCreateView runs.
        confirmLocked = true;

        super.onCreateView(inflater, container, savedInstanceState);

        showInfoDialog("期權");

        // 期權下單頁上方快速按鈕
        bindAccountButtons();

        setupViews();

        setupBestFive();

        initPriceView();

        //下單類別按鈕
        tradeTypeGroup = (RadioGroup) rootView.findViewById(ViewIds.o_rg_otrade);
        sideButtons[0] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade1);
        sideButtons[1] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade2);
        sideButtons[2] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade3);
        // Each button gets 1.5/7 of the screen width; a 1080-pixel screen gives 231 pixels after
        // truncation.
        sideButtons[0].getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 1.5 / 7);
        sideButtons[1].getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 1.5 / 7);
        sideButtons[2].getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 1.5 / 7);
        optionManager.setButtons(sideButtons);
        // Index 2 of the three side buttons starts selected.
        optionManager.setSelectedIndex(2);

        //設定買賣按鈕 Action
        bsGroup = (SegmentedRadioGroup) rootView.findViewById(ViewIds.RadioGroup_BS);
        bsGroup.setOnCheckedChangeListener(sideListener);

        //設定交易名稱
        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_OPTION_TITLE"));

        //切換期權單式/複式
        ((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).setOnCheckedChangeListener(modeListener);

        bindInputViews();

        updatePriceButtons(true);

        // quantityInput is the ET_Price field, and its text is capped at 15 characters.
        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        quantityInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });

        // When a best-five row has been loaded, a non-empty index 3 starts the page in combo mode.
        if (showHint == true) {
            if (!tradeAccounts[3].equals("")) {
                isFutures = true;
                ((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_mult);
            }
        }

        accountType = tpParameters.getPriceSource();
        if (accountType == 1) {
            rootView.findViewById(ViewIds.o_rb_mult).setEnabled(false);
        }

        timeInForceGroup = (RadioGroup) rootView.findViewById(ViewIds.o_rg_orcn);
        ((RadioButton) rootView.findViewById(ViewIds.o_rb_rod)).getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 1.5 / 7);
        ((RadioButton) rootView.findViewById(ViewIds.o_rb_ioc)).getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 1.5 / 7);
        ((RadioButton) rootView.findViewById(ViewIds.o_rb_fok)).getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 1.5 / 7);
        ((ImageButton) rootView.findViewById(ViewIds.ib_info)).getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) * 1.5 / 7);
        refreshTimeInForce();

        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        // The watcher is attached only when stkItems is non-null. In single mode the price is
        // prefilled with the first item's deal price.
        if (stkItems != null) {
            if (isFutures == false && stkItems.size() > 0) {
                quantityInput.setText(stkItems.get(0).deal);
            }
            onPriceChanged();
            quantityInput.addTextChangedListener(refreshWatcher);
        }
        quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        RepeatTouchListener repeatTouchListener = new RepeatTouchListener();
        ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(repeatTouchListener);
        ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(repeatTouchListener);
        // Returning false does not consume the action, so the keyboard still handles DONE
        // normally.
        quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isFinished()) {
                    return false;
                }
                validatePriceInput();
                return false;
            }
        });
        quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isFinished()) {
                    return;
                }
                if (!hasFocus) {
                    validatePriceInput();
                }
            }
        });

        // BSMODE "1" preselects buy and "2" preselects sell; any other value keeps the neutral
        // background.
        if (!TextUtils.isEmpty(accInfo.getBSMODE()) && TextUtils.equals(accInfo.getBSMODE(), "1")) {
            bsGroup.check(ViewIds.rb_buy);
        } else if (!TextUtils.isEmpty(accInfo.getBSMODE()) && TextUtils.equals(accInfo.getBSMODE(), "2")) {
            bsGroup.check(ViewIds.rb_sell);
        } else {
            rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
        }

        // priceInput is the ET_VOL volume field. It defaults to 1, or to
        // accountInfo.getSetting13() when orderOnly is set.
        priceInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
        String volume = "1";
        if (orderOnly) {
            volume = accountInfo.getSetting13();
        }
        priceInput.setText(volume);
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(repeatTouchListener);
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(repeatTouchListener);

        onInitView2();

        setInfoClickListener();

        loadStrategyNames();

        registerLayoutListener();

        // Skipped when saveOrderState has set suppressFlag.
        if (!suppressFlag) {
            selectAccount(0);
        }

        return rootView;
    }

    @Override
    protected void onPriceTypeSelected(int mode) {
        setPriceMode(mode);
    }

    /**
     * The clicked type goes to setTimeInForceMode, not to the price mode.
     */
    @Override
    protected void onPriceTypeClicked(int type) {
        setTimeInForceMode(type);
    }

    @Override
    public void setupBestFive() {
        super.setupBestFive();
        // After the base setup, the best-five view uses stage mode 2 and is not virtual, and it is
        // redrawn.
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.invalidate();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.fo_order_option_v4, container, false);
    }

    /**
     * A null tag only clears the form. Otherwise the price type is set to 0 (editable) and the
     * fields are filled: firstA and secondA for leg 1 date and strike, and thirdA and fourthA for
     * leg 2. flagI and flagO pick call "C" or put "P", and flagD and flagJ pick buy or sell.
     */
    @Override
    protected void applyFields(PopOptionFields tag) {
        if (tag == null) {
            resetInputs();
            return;
        }
        priceTypeIndex = 0;
        onPriceTypeSelected(0);
        quantityInput.setEnabled(true);
        if (isFutures == true) {
            date1Text.setText(tag.firstA);
            stprice1Text.setText(tag.secondA);
            if (tag.flagI == true) {
                cp1Text.setText(getString(StringIds.option_text_call));
                cp1Text.setTag("C");
                cp1Text.setTextColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
            } else {
                cp1Text.setText(getString(StringIds.option_text_put));
                cp1Text.setTag("P");
                cp1Text.setTextColor(activity.getResources().getColor(BaseTrade.backgroundSell));
            }
            if (tag.flagD == true) {
                bs1Text.setText(activity.getResources().getString(StringIds.option_text_buy));
                bs1Text.setTextColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
            } else {
                bs1Text.setText(activity.getResources().getString(StringIds.option_text_sell));
                bs1Text.setTextColor(activity.getResources().getColor(BaseTrade.backgroundSell));
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
            }
            date2Text.setText(tag.thirdA);
            stprice2Text.setText(tag.fourthA);
            if (tag.flagO == true) {
                cp2Text.setText(getString(StringIds.option_text_call));
                cp2Text.setTextColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
                cp2Text.setTag("C");
            } else {
                cp2Text.setText(getString(StringIds.option_text_put));
                cp2Text.setTag("P");
                cp2Text.setTextColor(activity.getResources().getColor(BaseTrade.backgroundSell));
            }
            if (tag.flagJ == true) {
                bs2Text.setText(activity.getResources().getString(StringIds.option_text_buy));
                bs2Text.setTextColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
                // The background is set for leg 1 first and then overwritten here, so in combo
                // mode it ends up showing leg 2's side.
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
            } else {
                bs2Text.setText(activity.getResources().getString(StringIds.option_text_sell));
                bs2Text.setTextColor(activity.getResources().getColor(BaseTrade.backgroundSell));
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
            }
        } else {
            dateText.setText(tag.firstA);
            stpriceText.setText(tag.secondA);
            if (tag.flagI == true) {
                cpText.setText(getString(StringIds.option_text_call));
                cpText.setTag("C");
                cpText.setTextColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
            } else {
                cpText.setText(getString(StringIds.option_text_put));
                cpText.setTag("P");
                cpText.setTextColor(activity.getResources().getColor(BaseTrade.backgroundSell));
            }
            // In single mode the side is set through the buy or sell radio button, and the
            // background follows it.
            if (tag.flagD == true) {
                ((RadioButton) rootView.findViewById(ViewIds.rb_buy)).setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
            } else {
                ((RadioButton) rootView.findViewById(ViewIds.rb_sell)).setChecked(true);
                rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
            }
        }
        rootView.invalidate(); // 刷新
    }
}
