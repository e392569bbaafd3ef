package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.SkinUtility;

import app.net.Listener;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.ui.colors.ThemeColors;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StockOrderPage3 extends BaseTrade implements Listener, LoadingListener {
    protected TextView unitLabel;
    protected TextView commentLabel;
    protected ImageView mQueryImg;
    protected ImageView changeButton;
    protected CustomGetPriceSpinner priceSpinner;
    protected boolean isAfterTrade;
    protected TextView loanText;
    protected String etfCode;
    protected StockEditText codeEditText;
    protected RadioGroup tradeTypeGroup;
    protected TextView hintView;
    protected boolean pendingInit = false;
    protected boolean bulkMode = false;
    protected boolean oddLotMode = false;
    public boolean readOnly = false;
    protected boolean autoRefresh;
    protected boolean codeInputPending;
    protected boolean codeChanged;
    protected boolean shouldShowAlert;
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;
    protected boolean isDirty;
    protected RadioGroup.OnCheckedChangeListener buySellCheckedListener;
    protected RadioGroup.OnCheckedChangeListener tradeTypeCheckedListener;
    protected RadioGroup.OnCheckedChangeListener orderTypeCheckedListener;

    /**
     * 將價格代碼換成實際價格：#9 漲停價、#1 跌停價、#3/#5 昨收價
     */
    protected String resolvePriceToken(String price) {
        // Without a loaded stock there are no limit or close prices to substitute, so the token is
        // returned unchanged.
        if (currentItem == null) {
            return price;
        }
        // Empty input is returned as is, so callers can treat "" as no price.
        if (price.equals("")) {
            return price;
        }
        // Any string other than these four codes is returned unchanged, including plain numeric
        // prices.
        if (price.equals("#9") || price.equals("#1") || price.equals("#3") || price.equals("#5")) {
            if (price.equals("#9")) {
                price = currentItem.upPrice;
            } else if (price.equals("#1")) {
                price = currentItem.downPrice;
            } else if (price.equals("#3") || price.equals("#5")) {
                price = currentItem.yClose;
            }
        }
        return price;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only app mode 2 builds this page's own layout; every other mode uses the base class view
        // unchanged.
        if (CommonInfo.appMode != 2) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // customLayout must be set before super.onCreateView so the base class skips its default
        // layout.
        customLayout = true;
        super.onCreateView(inflater, container, savedInstanceState);
        setTradeTitle("證券");
        loadSettings();
        initTopBar();
        initOrderLayout();
        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getMessage("SO_TRADE_TITLE"));
        stockNameText = (TextView) rootView.findViewById(ViewIds.StockNameTextView);
        changeButton = (ImageView) rootView.findViewById(ViewIds.But_Change);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeChanged = true;
                // A query is sent only for a code of 1 to 6 characters, when a code is pending or
                // no stock is loaded. Otherwise message 7 with an empty payload goes to the UI
                // handler.
                if ((codeInputPending || currentItem == null) && codeEditText != null
                        && codeEditText.getText().toString().length() <= 6
                        && codeEditText.getText().toString().length() >= 1) {
                    // A code that fails the configured input rule is shown in the error color with
                    // the hint, and no query is sent.
                    if (!((IFunction) activity).checkInput(codeEditText.getText().toString().trim(),
                            configProps.getProperty("KEY_IN_RULE4"), configProps.getProperty("INPUT_RULE4"))) {
                        codeEditText.setTextColor(SkinUtility.getColor(ThemeColors.inputError));
                        hintView.setVisibility(View.VISIBLE);
                        return;
                    }
                    queryStock(codeEditText.getText().toString());
                    // The pending flag is cleared only after a query was sent, so a rejected code
                    // can be retried.
                    codeInputPending = false;
                } else {
                    Message message = new Message();
                    message.what = 7;
                    message.obj = "";
                    uiHandler.sendMessage(message);
                }
                if (codeEditText != null) {
                    AppConfigHelper.hideSoftInput(activity);
                }
            }
        });
        priceInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isInputBlocked()) {
                    return;
                }
                if (!hasFocus) {
                    validatePrice(priceInput.getText());
                }
            }
        });
        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 價格不是數字時先清空
                try {
                    // Touching a price that is not a number, such as the "定價" placeholder, clears
                    // the field so the user can type. Returning false lets the normal touch
                    // handling continue.
                    Float.valueOf(priceInput.getText().toString());
                } catch (Exception e) {
                    priceInput.setText("");
                    priceInput.setTextColor(Color.WHITE);
                }
                return false;
            }
        });
        tradeTypeGroup = (RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TRADETYPE);
        // Trade mode 1 is share mode, 2 is neither share nor odd lot, and 3 is odd lot. Any other
        // mode leaves both settings as they were.
        if (accountInfo != null && accountInfo.isOptionEnabled(0)) {
            int mode = getTradeMode();
            if (mode == 1) {
                accInfo.setShareMode(true);
                oddLotMode = false;
            } else if (mode == 2) {
                accInfo.setShareMode(false);
                oddLotMode = false;
            } else if (mode == 3) {
                accInfo.setShareMode(false);
                oddLotMode = true;
            }
        }
        mQueryImg = (ImageView) rootView.findViewById(ViewIds.IV_QuerySM);
        setupQueryImage(rootView);
        priceSpinner = (CustomGetPriceSpinner) rootView.findViewById(ViewIds.Btn_GetPrice);
        // For market type "06" the price menu is disabled after trading. Otherwise only the normal
        // order type can be used, because pay-loan, pay-ticket and after-close are disabled.
        if (currentItem != null && currentItem.marketType != null && currentItem.marketType.equals("06")) {
            if (isAfterTrade) {
                priceSpinner.setClickable(false);
                setSegmentVisible(false);
            } else {
                setSegmentVisible(true);
                rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                rootView.findViewById(ViewIds.RB_After).setEnabled(false);
            }
        }
        // paramVOs[8] selects the order type: "0" normal, "1" share, "2" after close. Any other
        // non-empty value clears the choice.
        if (paramVOs != null && paramVOs.length > 8 && !TextUtils.isEmpty(paramVOs[8])) {
            if (paramVOs[8].equals("0")) {
                ((RadioButton) rootView.findViewById(ViewIds.RB_Normal)).setChecked(true);
            } else if (paramVOs[8].equals("1")) {
                ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).setChecked(true);
            } else if (paramVOs[8].equals("2")) {
                ((RadioButton) rootView.findViewById(ViewIds.RB_After)).setChecked(true);
            } else {
                ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).clearCheck();
            }
        }
        refreshBestFive();
        ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(buySellCheckedListener);
        loanText = (TextView) rootView.findViewById(ViewIds.TV_Loan);
        dayTradeText = (TextView) rootView.findViewById(ViewIds.TV_DATTRADE);
        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
        unitLabel = (TextView) rootView.findViewById(ViewIds.TV_Unit);
        commentLabel = (TextView) rootView.findViewById(ViewIds.TV_Comment);
        if (currentItem != null && currentItem.unit != null) {
            String unit = currentItem.unit + "股";
            ((TextView) rootView.findViewById(ViewIds.TV_Comment)).setText(unit);
            if (((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked()) {
                unitLabel.setText("單位:股");
            } else {
                unitLabel.setText("1單位");
            }
        }
        ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).setOnCheckedChangeListener(orderTypeCheckedListener);
        // The refresh watcher is attached only after the price is filled, so that first fill does
        // not start a refresh.
        if (currentItem != null) {
            priceInput.setText(currentItem.deal);
            fillPriceFromStock();
            priceInput.addTextChangedListener(refreshWatcher);
        }
        priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isInputBlocked()) {
                    return false;
                }
                validatePrice(priceInput.getText());
                return false;
            }
        });
        BaseTrade.StepTouchListener stepListener = new BaseTrade.StepTouchListener();
        ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setOnTouchListener(stepListener);
        ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setOnTouchListener(stepListener);
        if (orderOnly) {
            // With no launch parameters and feature 0 on, the account default price type is
            // shifted down by one before use.
            if (paramVOs == null) {
                if (accountInfo.isFeatureEnabled(0)) {
                    setDefaultPriceType(String.valueOf(accountInfo.getDefaultPriceType() - 1));
                } else {
                    setDefaultPriceType(accInfo.getDefaultOrderType());
                }
            } else if (currentItem == null) {
                setDefaultPriceType(accInfo.getDefaultOrderType());
            }
        } else {
            setDefaultPriceType(accInfo.getDefaultOrderType());
        }
        initPriceSpinner();
        // The price menu can be used only for a loaded stock whose market type is known and not
        // "06".
        if (currentItem != null && currentItem.marketType != null && !currentItem.marketType.equals("06")) {
            priceSpinner.setEnabled(true);
            priceSpinner.setClickable(true);
        } else {
            priceSpinner.setClickable(false);
        }
        if (pendingInit) {
            restorePendingState();
        }
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD)).setOnTouchListener(stepListener);
        ((ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC)).setOnTouchListener(stepListener);
        initVolumeInput();
        if (paramVOs != null) {
            queryStock(paramVOs[0]);
        }
        initOrderTypeView();
        initExtraViews();
        return rootView;
    }

    protected void queryLoanStock(String tradeType, String price) {
        // isDirty stops a second loan query while one is running; nothing here clears it.
        if (currentItem == null || isDirty) {
            return;
        }
        isDirty = true;
        postProgress("取得融資券資料中...");
        UserInfo user = userGroup.getUserInfo();
        String loan = "0";
        // The loan flag is "1" only for order-only pages with loan query enabled, and "0" in every
        // other case.
        if (orderOnly && accountInfo.isLoanQueryEnabled()) {
            loan = "1";
        }
        String data = TradeRequestBuilder.buildLoanStockQuery(user.getUserId(), user.getPersonalId(),
                user.getSelectedAccount().getBranchCode(), user.getSelectedAccount().getAccountNumber(),
                currentItem.code, user.getSessionKey(), tradeType, price, CommonInfo.buildKey(),
                ACCInfo.getInstance().getPhoneIP(), DeviceConfig.platform, AppConfigHelper.getServerTime(), brokerId, loan);

        // The returned index is kept in selectedIndex, which identifies the pending request.
        selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getServerCode(),
                data, this);

    }

    protected boolean shouldSkipCheck() {
        return false;
    }

    protected boolean validatePrice(CharSequence price) {
        boolean valid = isPriceOnTick(price.toString());
        if (!valid) {
            postErrorDialog(ACCInfo.getMessageJoined("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
        }
        return valid;

    }

    protected void requestAccountInfo() {
        if (currentItem == null) {
            return;
        }
        UserInfo user = userGroup.getUserInfo();
        String sendData = TradeRequestBuilder.buildAccountInfoQuery(user, tradeInfo, CommonInfo.buildKey(), DeviceConfig.platform,
                AppConfigHelper.getServerTime(), brokerId);

        selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getServerCode(),
                sendData, this);
    }

    protected void showEtfLimitWarning() {
        String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
        TextView limitMsg = (TextView) rootContentView.findViewById(ViewIds.TV_Data2);
        limitMsg.setTextColor(Color.RED);
        // The ETF limit text is filled in only for server "CTY" when auto refresh is on. Otherwise
        // only the red color is applied.
        if (accInfo.getServerCode().toUpperCase().equals("CTY") && autoRefresh) {
            limitMsg.setText(msg.replace("[0]", etfCode));
        }
    }

    protected void refreshOrderView() {

        if (currentItem == null) {
            return;
        }
        refreshStockView();
        if (currentItem.type.toUpperCase().equals("GD")) {
            // 若為金額交易
            String gdTitle = "1單位=" + Integer.parseInt(currentItem.unit) / 10 + "台兩";
            unitLabel.setText(gdTitle);
            String unit = "(" + currentItem.unit + "台錢)";
            commentLabel.setText(unit);
        } else {
            unitLabel.setText("1單位");
            String unit = currentItem.unit + "股";
            commentLabel.setText(unit);
        }

        if (currentItem.marketType != null && currentItem.marketType.equals("06")) {
            mQueryImg.setVisibility(View.INVISIBLE);
            if (isAfterTrade && currentItem.marketType.equals("06")) {
                priceSpinner.setEnabled(false);// 禁用價格選單
                priceSpinner.setClickable(false);// 禁用價格選單
                setSegmentVisible(false);
                updateSecurityView();
                if (currentItem.type.toUpperCase().equals("GD")) {
                    rootView.findViewById(ViewIds.RB_Share).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(ViewIds.RB_Share).setVisibility(View.VISIBLE);
                }
            } else {
                // 只提供一般
                setSegmentVisible(true);
                rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
                rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
                rootView.findViewById(ViewIds.RB_After).setEnabled(false);
                if (currentItem.type.toUpperCase().equals("GD")) {
                    rootView.findViewById(ViewIds.RB_Share).setEnabled(false);
                }
            }
        } else {
            if (isAfterTrade) {
                mQueryImg.setVisibility(View.INVISIBLE);
            } else {
                // The quick-query icon shows only when there is no stock message, the SM flag is
                // set and stock matching is off.
                if (hasStockMessage()) {
                    mQueryImg.setVisibility(View.INVISIBLE);
                } else if(accInfo.isSMFlag()){
                    if(accInfo.isOpenStockMatching()){
                        mQueryImg.setVisibility(View.INVISIBLE);
                    }else{
                        mQueryImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    mQueryImg.setVisibility(View.INVISIBLE);
                }

            }
            setSegmentVisible(true);
            rootView.findViewById(ViewIds.RB_After).setEnabled(true);
            rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(true);
            rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(true);
            rootView.findViewById(ViewIds.RB_Share).setEnabled(true);
        }
        // 未選擇[收盤後]時帶入價格
        if ((((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE))
                .getCheckedRadioButtonId() != ViewIds.RB_After)) {
            // Unless after-close is chosen, the price comes from the account default rule on
            // order-only pages with feature 1. Otherwise it is the deal, then yesterday's close,
            // and empty when both are missing or zero.
            priceInput.setText(PriceFormatUtils
                    .formatByMarket(currentItem.marketType, currentItem.deal));
            if (orderOnly && accountInfo.isFeatureEnabled(1)) {
                if (currentItem != null) {
                    String priceString = tradeUtility.getDefaultPrice(currentItem.deal,
                            currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo);
                    priceInput.setText(PriceFormatUtils
                            .formatByMarket(currentItem.marketType, priceString));
                } else {
                    priceInput.setText("");
                }
            } else {
                String p = "";
                if (currentItem.deal != null && !currentItem.deal.equals("")
                        && !currentItem.deal.equals("0")) {
                    p = currentItem.deal;
                } else if (currentItem.yClose != null
                        && !currentItem.yClose.equals("")
                        && !currentItem.yClose.equals("0")) {
                    p = currentItem.yClose;
                }
                priceInput.setText(PriceFormatUtils.formatByMarket(
                        currentItem.marketType, p));
            }

            // Tag "M1" marks a price taken from quotes. The after-close branch instead tags "#3",
            // the yesterday-close code.
            priceInput.setTag("M1");
            priceInput.setTextColor(Color.WHITE);
            fillPriceFromStock();
            priceInput.addTextChangedListener(refreshWatcher);

            if (currentItem.marketType != null && !currentItem.marketType.equals("06")) {
                priceSpinner.setEnabled(true);// 启用价格选单
                priceSpinner.setClickable(true);// 启用价格选单
            }
        } else {
            priceKeypad.clear();
            priceInput.setText("定價");
            priceInput.setTextColor(Color.WHITE);
            priceInput.setTag("#3");
            priceInput.setEnabled(false);// 禁用手动填价
            priceSpinner.setEnabled(false);// 禁用价格选单
            priceKeypad.setEnable(false);
        }

      
        updateCurrencyLabel();
        refreshBestFive();
        // An after-close order on an after-trade page resets the form but keeps the stock code in
        // the input.
        if (isAfterTrade != false
                && (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE))
                .getCheckedRadioButtonId() == ViewIds.RB_After)) {
            String code = currentItem.code;
            resetOrderForm();
            codeEditText.setText(code);
            codeEditText.clearFocus();
        }

        onInitDone();

        // With stock matching on, limit-price stocks select price type 1 and enable type 2. For
        // other stocks, type 2 is allowed only for share or after-close orders.
        if(accInfo.isOpenStockMatching() && priceSpinner != null){
            
            if(isLimitPriceStock()){
                priceSpinner.setEnabled(true);
                if(rootView != null && rootView.findViewById(ViewIds.s_rb_price_type1) != null)
                    ((RadioButton)rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);

                setPriceType2Enabled(true);
            }else{
                priceSpinner.setEnabled(true);

                if(((RadioButton)rootView.findViewById(ViewIds.RB_Share)).isChecked() || ((RadioButton)rootView.findViewById(ViewIds.RB_After)).isChecked())
                    setPriceType2Enabled(true);
                else
                    setPriceType2Enabled(false);


            }
        }

    }

    protected void onPriceModeChanged(boolean limitChecked) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // The focus listener is removed so leaving the page does not run price validation and show
        // its dialog.
        priceInput.setOnFocusChangeListener(null);
        if (codeEditText != null) {
            AppConfigHelper.hideKeyboardFor(activity, codeEditText);
        }
    }

    protected void showDealPriceHint(View rootView, TradeInfo ti, STKItem item) {
        // An empty, "--" or "0" deal has no usable current price, so the user is asked to check
        // the order price instead.
        if (TextUtils.isEmpty(item.deal) || item.deal.equals("--") || item.deal.equals("0")) {
            ((TextView) rootView.findViewById(ViewIds.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        } else {
            String price = ti.getPrice();
            // #3 and #5 resolve to yesterday's close and "M" has no number, so no comparison is
            // made for them; other codes are turned into prices before comparing.
            if(isPriceCode(price)) {
            	if (price.equals("#3") || price.equals("#5"))
            		return;
            	if (price.equals("M"))
            		return;            	
            	price = resolvePriceToken(price);            	
            }

            try {
               
                String compare = "100";
                String oz_diff = NumberUtil.subtract(item.deal, price);
                BigDecimal diff = new BigDecimal(NumberUtil.divide(
                        String.valueOf(Math.abs(Float.parseFloat(oz_diff))), item.deal, 2));
                BigDecimal cmp = new BigDecimal(compare);
                // 委託價與現價差距超過 2% 時顯示現價
                boolean scale = (NumberUtil.multiply(diff, cmp, 0, RoundingMode.DOWN).floatValue() > 2);
                
                if (scale) {
                    rootView.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(ViewIds.deal_price)).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(ViewIds.deal_price)).setText("現價：" + item.deal);
                } else {
                    rootView.findViewById(ViewIds.line1).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                rootView.findViewById(ViewIds.line1).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
            }

        }

    }

    protected View buildCheckView(TradeInfo ti) {
        rootContentView = LayoutInflater.from(activity).inflate(LayoutIds.accounts_check, null, false);
        applyBuySellBackground(rootContentView, ti);
        TextView orderCon = (TextView) rootContentView.findViewById(ViewIds.TV_Data);
        orderCon.setTextColor(Color.BLACK);

        if (bulkMode) {
            requestAccountInfo();
        } else {
            rootContentView.findViewById(ViewIds.TV_Data4).setVisibility(View.GONE);
        }
        // In read-only mode an over-limit quantity ends submission and returns null, so callers
        // must handle a missing view.
        if (readOnly && !checkQuantityLimit(ti.getQuantity())) {
            submitting = false;
            return null;
        }
        StringBuilder tip = new StringBuilder();
        tip.append(buildConfirmMessage(rootContentView, ti));

        if (accInfo.isNeedShowPriceText()) {
            showDealPriceHint(rootContentView, ti, currentItem);
        }
        if (accInfo.isNeedShowAlertText()) {
            checkPriceRange(rootContentView, ti, currentItem);
        }
        // The after-order alert shows only on regular pages with share orders outside 09:00–13:30.
        if (isAfterTrade || (!((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked())
                || !isWithinTradeTime("0900", "1330")) {
            setAfterOrderAlert(rootContentView, false);
        } else {
            setAfterOrderAlert(rootContentView, true);
        }
        if (accInfo.getSecOption() && isAfterTrade) {
            String recommender = ti.getRecommendBroker();
            tip.append('\n');
            tip.append("推薦券商：");
            tip.append(recommender);
        }
        setDataText(rootContentView, ti, tip.toString());
        showPriceLimitWarning(rootContentView, ti);
        showCostEstimate(rootContentView, ti);
        long mList = 0;
        // productStatus is parsed as a decimal bit mask, and a non-numeric value throws. Bit 0x400
        // together with both currency fields turns on the foreign currency notice.
        if (currentItem != null && !TextUtils.isEmpty(currentItem.productStatus)) {
            mList = Long.parseLong(currentItem.productStatus);
        }
        if (currentItem != null && ((mList & 0x400) > 0) && !TextUtils.isEmpty(currentItem.currencyCode)
                && !TextUtils.isEmpty(currentItem.currencyName)) {
            showForeignCurrencyNotice(rootContentView, ti);
        }

        showSellWarning(rootContentView);
        removeExtraLayout(rootContentView);
        updateWarningView(rootContentView);
        decorateView(rootContentView, ti);

        return rootContentView;
    }

    protected boolean hasExtraOrderCheck() {
        return false;
    }

    protected void onTelegramReceived(TPTelegramData tranData) {
        // The server check code is cleared before reloading, and message 15 is sent to the UI
        // handler afterward.
        accInfo.ServerCHKCODE = "";
        resetAndReload();
        uiHandler.sendEmptyMessage(15);
    }

}
