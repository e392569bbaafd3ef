package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.ui.HeaderSpinnerAdapter;
import app.net.Listener;
import app.util.CertSignFacade;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoWebView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import theme.ThemeColor;

public class StockOrderPage extends BaseTrade implements Listener, LoadingListener, CustomGetPriceSpinner.PriceSpinnerListener {
    protected StockEditText stockCodeEdit;
    protected TextView unitLabel, limitLabel;

    protected boolean firstSellFlag = false;
    protected DratetoCheckBox firstSellCheckBox;
    protected DratetoCheckBox otherSellCheckBox;

    protected TextView infoLabel;
    protected boolean hasAlert;
    protected Hashtable<String, String> estimateData;
    protected String lastStockId = "";
    protected boolean autoRefresh = false;
    protected boolean isEtfLimit;
    protected String etfLimitValue;
    protected boolean buyOverride = false;
    protected boolean canOrder = false;
    protected HeaderSpinnerAdapter alertHelper;
    protected CustomGetPriceSpinner priceSpinner;
    protected int selectedIndex5;
    protected boolean confirmed = false;
    protected boolean canSubmit;
    protected LinearLayout errorLayout;
    protected TextView errorText;
    protected View.OnFocusChangeListener focusListener;
    protected Hashtable<String, String> alternateHtmlInfo;
    protected boolean changeRequested;
    protected boolean confirmDialogShown;
    protected Boolean pendingFlag;

    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.odd_lot_order, container, false);
    }

    protected void initViews() {
        errorLayout = (LinearLayout) rootView.findViewById(ViewIds.error_layout);
        errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 10));
        stockCodeEdit = (StockEditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        stockCodeEdit.setActivity(activity);
        stockCodeEdit.itemLoadingListener = this;
        LinearLayout root = (LinearLayout) rootView.findViewById(ViewIds.layout_comfirm);
        stockCodeEdit.setActivityRootView(root);
        stockCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                canSubmit = true;
                if (stockStatusIcon != null) {
                    stockStatusIcon.setVisibility(View.GONE);
                }

                // When selling is disabled, touching the field sends message 6 instead of focusing
                // it. Returning false lets the default touch handling continue.
                if (isSellDisabled()) {
                    uiHandler.sendEmptyMessage(6);
                } else {
                    stockCodeEdit.requestFocus();
                    stockCodeEdit.setSelection(stockCodeEdit.getText().length());
                }
                return false;
            }
        });

        stockCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Marks that the IME action already submitted, so the focus listener that follows
                // does not submit a second time.
                changeRequested = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_UNSPECIFIED: {
                        submitAfterValidation();
                        break;
                    }

                    case EditorInfo.IME_ACTION_NEXT:
                        submitAfterValidation();
                        break;

                    case EditorInfo.IME_ACTION_SEARCH:
                        submitAfterValidation();
                        break;

                    case EditorInfo.IME_ACTION_DONE: {
                        submitAfterValidation();
                        break;
                    }
                    default:
                        // IME actions other than Enter deliver no key event
                        if (actionId != EditorInfo.IME_ACTION_PREVIOUS && event != null) {
                            int keyCode = event.getKeyCode();
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                submitAfterValidation();
                            }
                        }
                }
                return false;
            }
        });

        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isFinished()) {
                    return;
                }
                // While an error is shown, focus changes do not run the lookup again.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Leaving the stock code field runs a lookup only when no IME action already
                // triggered one. The lookup runs for a new or changed code, or for the same code
                // with an empty price.
                if (!hasFocus && !changeRequested) {
                    if (v.getId() == ViewIds.ET_ITEMID_INPUT) {
                        String qty = quantityInput.getText().toString().trim();
                        String code = stockCodeEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(code)) {
                            if (TextUtils.isEmpty(lastStockId)) {
                                submitAfterValidation();
                            } else if (!TextUtils.equals(lastStockId, code))
                                submitAfterValidation();
                            else {
                                if (TextUtils.equals(qty, "")) {
                                    submitAfterValidation();
                                }
                            }
                        }
                    }
                }
            }
        };

        stockCodeEdit.setOnFocusChangeListener(focusListener);

        stockCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears any shown error and restores the normal text colour.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    stockCodeEdit.setTextColor(SkinUtility.getSkinColor(ThemeColor.normalText));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    protected void showLoanText(final String loanString) {
        // Loan text can be pushed from network callbacks, so every view update is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A "@@" marker means the estimate carries style tokens, so the styled rendering
                // is used. Otherwise the text is shown plain or hidden.
                if (!TextUtils.isEmpty(loanString) && loanString.contains("@@")) {
                    showLoanInfo();
                } else {
                    TextView tvLoan = (TextView) rootView.findViewById(ViewIds.TV_Loan);
                    if (null == loanString || loanString.trim().equals("")) {
                        tvLoan.setVisibility(View.GONE);
                        tvLoan.setText("");
                        tvLoan.setOnClickListener(null);
                        tvLoan.setVisibility(View.GONE);
                    } else {
                        tvLoan.setText(loanString);
                        tvLoan.setOnClickListener(null);
                        tvLoan.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    protected void refreshStatus() {

        loadStatus(false);
    }

    protected void loadStatus(boolean isLoanInfo) {
        // isLoanInfo picks the data source: estimateData for normal status, alternateHtmlInfo for
        // the margin view. A null source hides the loan text.
        if (!isLoanInfo && estimateData != null) {
            String loanText = estimateData.get("SIMPLE");
            // The alert dialog opens on every refresh while hasAlert is set. It is never cleared
            // here.
            if (hasAlert) {
                String alertHtmlString = estimateData.get("ALERT");
                String alertHtml = buildHtml(
                        loadStyleSheet(),
                        alertHtmlString);
                WebView webView = new DratetoWebView(activity);
                webView.loadDataWithBaseURL("about:blank", alertHtml,
                        "text/html", "utf-8", null);
                new AlertDialog.Builder(activity).setTitle("個股狀態提示")
                        .setView(webView)
                        .setPositiveButton("確定", null).show();
            }
            if (shouldShowStockMsg()) {
                applyQuoteSettings(estimateData, false, loanText);
            } else if (canOrder) {
                applyQuoteSettings(estimateData, false, loanText);
            } else {
                showLoanText(null);
            }
        } else if (isLoanInfo && alternateHtmlInfo != null) {
            // Margin details apply only for loan type 3 with the checkbox checked.
            if (tpParameters.getLoanType() == 3
                    && isCheckBoxChecked()) {
                applyQuoteSettings(alternateHtmlInfo, true, null);
            } else {
                showLoanText(null);
            }
        } else {
            showLoanText(null);
        }
        rootView.findViewById(ViewIds.TV_Loan).postInvalidate();
        onStatusChanged();
        onPriceChanged();
    }

    protected void updateOptionalViews() {

    }

    protected void onStatusChanged() {

    }

    protected void onSellModeChanged(boolean isSellMode) {

    }

    protected void initFirstSellCheckBox() {
        firstSellCheckBox = (DratetoCheckBox) rootView.findViewById(ViewIds.CKB_FirstSell);
        // setStyle runs before the null check, so a missing checkbox throws here.
        firstSellCheckBox.setStyle(2);
        if (null != firstSellCheckBox) {
            firstSellCheckBox.setText(ACCInfo.getMessage("STOCK_ORDER_FIRST_SELL"));
            firstSellCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            firstSellFlag = isChecked;
                            buyOverride = isChecked;

                            // First-sell and the other sell option are exclusive. Checking one
                            // clears the other and allows the confirm dialog again.
                            if (isChecked && null != otherSellCheckBox) {
                                otherSellCheckBox.setChecked(false);
                                confirmDialogShown = false;
                            }

                            // For trade type 1 with loan type 3, checking first-sell either
                            // fetches margin data once or reuses the cached data through message
                            // 8. Unchecking hides the info and the loan text.
                            if (tpParameters.getTradeType() == 1
                                    && tpParameters.getLoanType() == 3) {
                                if (buttonView.isShown() && isChecked) {
                                    if (null == StockOrderPage.this.alternateHtmlInfo) {
                                        final String buyString = "0";
                                        final String stockMask = "3";
                                        sendMarginInquiry(buyString, stockMask);
                                    } else {
                                        uiHandler.sendEmptyMessage(8);
                                    }
                                } else {
                                    if ((null != infoLabel && infoLabel
                                            .getVisibility() == View.VISIBLE)) {
                                        infoLabel.setVisibility(View.GONE);
                                    }
                                    showLoanText(null);
                                }
                            }
                            onStatusChanged();
                        }
                    });
        }
    }

    protected void setFirstSellVisible(boolean visible) {
        View firstSellLayout = rootView.findViewById(ViewIds.so_layout_firstsell);

        if (null != firstSellLayout && null != firstSellCheckBox) {
            if (visible) {
                // A forced first-sell account keeps the option checked but hides the layout, so
                // the user cannot turn it off.
                if (accInfo.isForceFirstSellFlag()) {
                    firstSellLayout.setVisibility(View.GONE);
                    firstSellCheckBox.setChecked(true);
                    firstSellFlag = true;
                } else {
                    firstSellLayout.setVisibility(View.VISIBLE);
                }
            } else {
                firstSellLayout.setVisibility(View.GONE);
                firstSellCheckBox.setChecked(false);
                firstSellFlag = false;
            }
        }
    }

    @Override
    protected void setupButtons() {
        super.setupButtons();
        confirmButton.setText(ACCInfo.getMessage("ODDLOT_TRADE"));
    }

    @Override
    public void onPriceSpinnerClosed() {
        ((CustomGetPriceSpinner) priceSpinner).setBackground(activity
                .getResources().getDrawable(
                        DrawableRes.order_get_price_spinner_selector2, null));
        alertHelper.updateTextColor(true);
        AppConfigHelper.hideKeyboard(activity);
    }

    @Override
    public void onPageLeave() {
        super.onPageLeave();
        // Removes the focus listener so leaving the page does not trigger validation.
        quantityInput.setOnFocusChangeListener(null);
        if (stockCodeEdit != null) {
            AppConfigHelper.hideKeyboardFor(activity, stockCodeEdit);
        }
    }

    protected void updateCurrencyLabel() {
        TextView currency = (TextView) rootView.findViewById(ViewIds.tv_curr);
        if (currency == null) {
            return;
        }
        String orderTypeCode = currentItem.oddIntraProductStatus;
        boolean isMultiCurrencyStock = false;
        if (TextUtils.isEmpty(orderTypeCode)
                || TextUtils.equals("null", orderTypeCode)) {
            isMultiCurrencyStock = false;
        } else {
            // oddIntraProductStatus is read as a decimal bit mask. Bit 0x400 marks a stock priced
            // in another currency. A non-numeric value other than "null" throws
            // NumberFormatException.
            long status = Long.parseLong(orderTypeCode);
            if ((status & 0x400L) > 0L) {
                isMultiCurrencyStock = true;
            }
        }
        if (isMultiCurrencyStock) {
            String currencyCode = currentItem.currencyCode;
            String currencyName = currentItem.currencyName;
            if (currencyCode == null || currencyName == null) {
                return;
            }
            if (currencyCode.equals("") || currencyName.equals("")) {
                return;
            }
            currency.setVisibility(View.VISIBLE);
            String current_curr = "(" + currencyName + ")";
            currency.setText(current_curr);
            currency.setTag(currencyCode);
            // confirmed follows whether the currency label is shown. It is cleared only when a
            // visible label is hidden.
            confirmed = true;
        } else {
            if (currency.getVisibility() == View.VISIBLE) {
                currency.setVisibility(View.GONE);
                confirmed = false;
            }
        }

    }


    protected void updateLimitStatus(boolean orderMode) {
        if (currentItem != null) {
            // ETF limit pricing applies for broker code CAP or accounts with isFirst_ETF_limit. A
            // buy uses the upper limit and a sell the lower limit.
            if (accInfo.getBrokerCode().toUpperCase().equals("CAP")
                    || accInfo.isFirst_ETF_limit) {
                if (isEtfLimitPrice()) {
                    isEtfLimit = true;

                    if (orderMode) {
                        etfLimitValue = "漲停";
                    } else {
                        etfLimitValue = "跌停";
                    }
                } else {
                    isEtfLimit = false;
                }
            }
        }

    }

    protected boolean isMarketPrice(String priceTag) {
        return !TextUtils.isEmpty(priceTag)
                && (priceTag.equals("#1") || priceTag.equals("#5")
                || priceTag.equals("#9") || priceTag.equals("M"));
    }

    protected void showUnitAndLimit() {
        unitLabel.setText("單位:股");
        // The odd-lot limit is one share fewer than a board lot. Example: unit "1000" gives an
        // upper limit of 999. A non-numeric unit throws.
        String maxSize = String.valueOf(Integer.parseInt(currentItem.unit) - 1);
        String limit = "上限" + maxSize;
        limitLabel.setText(limit);
        unitLabel.setSingleLine(true);
    }

    protected boolean validateOrder(boolean checkCA) {
        if ((stockCodeEdit.getTag() == null) || (currentItem == null) || !isCodeValid()) {
            postErrorDialog(ACCInfo.getMessage("O_STKID_W"));
            return false;
        }
        String priceString, orderTypeString;
        // A non-market price tag requires signed decimal text, such as "12.5" or "-3". Market tags
        // (#1, #5, #9, M) skip the format check.
        if (quantityInput.getTag() != null) {
            if (!(quantityInput.getTag().equals("#1")
                    || quantityInput.getTag().equals("#5") || quantityInput
                    .getTag().equals("#9")
                    || quantityInput.getTag().equals("M"))) {
                priceString = quantityInput.getText().toString();
                if (!priceString.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    postErrorDialog(ACCInfo.getMessage("FO_P_EMPTY"));
                    return false;
                }
            }
        }
        boolean isMarketPrice;

        if (quantityInput.getTag() != null) {
            isMarketPrice = isTagValid(quantityInput);
        } else {
            isMarketPrice = false;
        }

        if (!isMarketPrice) {
            priceString = quantityInput.getText().toString().trim();
            float price = priceString.equals("") ? 0 : Float
                    .parseFloat(priceString);
            if (quantityInput.getTag() == null) {
                // A missing tag is set to "M1" so later steps see a limit-price tag. This happens
                // before the empty-price check, so the tag is set even when validation fails.
                quantityInput.setTag("M1");
            }
            if (priceString.equals("")) {
                postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }

            if (price == 0) {
                postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }

            // The odd-lot price range result also updates pendingFlag. A false result stops
            // validation, and any error is assumed to be raised inside that check.
            if (!resetPendingFlag(checkOddLotPriceRange(priceString))) {
                return false;
            }

            String errMessage = validatePriceInput(priceString);
            if (!TextUtils.isEmpty(errMessage)) {
                postErrorDialog(errMessage);
                return false;
            }
        }
        if (!(((RadioButton) rootView.findViewById(ViewIds.s_rb_buy))
                .isChecked() || ((RadioButton) rootView
                .findViewById(ViewIds.s_rb_sell)).isChecked())) {
            postErrorDialog("請選擇買賣別!!");
            return false;
        }
        // priceString is reused here to hold the quantity text from ET_VOL. After this point it no
        // longer holds a price.
        priceString = ((EditText) rootView.findViewById(ViewIds.ET_VOL))
                .getText().toString().trim();
        int qty = priceString.equals("") ? 0 : Integer.parseInt(priceString);

        if (priceString.equals("")) {
            postErrorDialog(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }
        if (qty <= 0) {
            postErrorDialog(ACCInfo.getMessage("O_Q_IS_ZERO"));
            return false;
        }
        // Quantity must stay below both the board lot and the O_Q_S_LIMIT message value. The first
        // check already covers O_Q_S_LIMIT, so the check after it can only fail if that value is
        // not the same when read again.
        int LimitMax = Integer.parseInt(currentItem.unit) - 1;
        if (qty > LimitMax || qty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
            postErrorDialog(ACCInfo.getMessageWithArgs("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(LimitMax)));
            return false;
        }
        int maxOrder = Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"));
        if (qty > maxOrder) {
            postErrorDialog(ACCInfo.getMessageWithArgs("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_S_LIMIT")));

            return false;
        }
        // For market tags the price passed on is the resolved token, not the field text.
        orderTypeString = isMarketPrice ? resolvePriceToken(quantityInput
                .getTag().toString()) : quantityInput.getText().toString();
        if (!checkPriceAndQuantity(orderTypeString, priceString)) {
            return false;
        }
        // The certificate check runs only when asked. If the certificate is missing, the page
        // either starts the CA-apply login when REDIRECT_CAAPPLY is "Y" or shows the exit dialog.
        // The order is always rejected in that case.
        if (checkCA) {
            userInfo = userSession.getUserInfo();
            UserDetailInfo userDetailInfo = userInfo.getStockDtMsg();

            if (userDetailInfo.isNeedCA()) {
                String personalId;
                // The CA personal id falls back to the login id when the detail record has none.
                if (TextUtils.isEmpty(userDetailInfo.getCaPersonalId())) {
                    personalId = userInfo.getId();
                } else {
                    personalId = userDetailInfo.getCaPersonalId();
                }
                if (!CertSignFacade.checkCertAvailable(activity, brokerId,
                        personalId)) {
                    String userIDValue = null;
                    if (tpLibAdapter.loginHelper.hasKey("REDIRECT_CAAPPLY")) {
                        userIDValue = ((String[]) tpLibAdapter.loginHelper
                                .getValue("REDIRECT_CAAPPLY"))[0];
                    }

                    if (userIDValue != null && userIDValue.equals("Y")) {
                        TPLoginInfo info = new TPLoginInfo();
                        info.SN = "G:" + accInfo.getBrokerCode() + CommonInfo.getTradeAccount() + "";
                        info.TimeMargin = AppConfigHelper.getTimeMargin();
                        info.PhoneModel = DeviceConfig.deviceModel;
                        info.PhoneIMEI = DeviceConfig.deviceImei;

                        LoginController loginController = new LoginController(tpLibAdapter.loginHelper,
                                info, tpLibAdapter.loginCallback);
                        loginController.execute();
                    } else {
                        showExitDialog();
                    }
                    return false;
                }
            }
        }
        return true;
    }

    // loanStyle holds "@@"-separated tokens: C = text color, B = background color, S = bold/italic, D = text to style
    protected void showLoanInfo() {

        TextView tvLoan = (TextView) rootView.findViewById(ViewIds.TV_Loan);
        // estimateData must hold both "loanStyle" and "loanString". A missing key makes the split
        // or the builder fail.
        String loanStyleString = estimateData.get("loanStyle");
        String[] loanStyleArray = loanStyleString.split("@@");
        String loanString = estimateData.get("loanString");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(loanString);
        String foreColor = null, backColor = null;
        boolean isBlock = false;
        boolean isItalic = false;

        StyleSpan styleSpan;

        // Index 0 is skipped because text before the first "@@" is not a style token. Colour and
        // style settings persist across later "D" tokens until they are overwritten.
        for (int i = 1; i < loanStyleArray.length; i++) {
            styleSpan = null;
            if (loanStyleArray[i].length() > 0) {
                String style = "";
                if (loanStyleArray[i].length() > 1) {
                    style = loanStyleArray[i].substring(1,
                            loanStyleArray[i].length());
                }
                char c = loanStyleArray[i].charAt(0);
                if (c == 'C') {
                    // A colour value is cut to six hex digits before "#" is prepended, so any
                    // extra characters (for example an alpha suffix) are dropped.
                    if (style.length() > 6) {
                        style = style.substring(0, 6);
                    }
                    foreColor = style;
                } else if (c == 'B') {
                    if (style.length() > 6) {
                        style = style.substring(0, 6);
                    }
                    backColor = style;
                } else if (c == 'S') {

                    isBlock = style.contains("B");
                    isItalic = style.contains("I");
                    // "N" overrides "B" and "I" in the same token and clears both bold and italic.
                    if (style.contains("N")) {
                        isBlock = false;
                        isItalic = false;
                    }

                } else if (c == 'D') {
                    // The span is placed at the first occurrence of the "D" text in loanString. A
                    // repeated text always styles that first occurrence. Text not found gives
                    // index -1, and setSpan then throws.
                    if (!TextUtils.isEmpty(foreColor)) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(
                                        Color.parseColor("#" + foreColor)),
                                loanString.indexOf(style),
                                loanString.indexOf(style) + String.valueOf(style).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (!TextUtils.isEmpty(backColor)) {
                        spannableStringBuilder.setSpan(new BackgroundColorSpan(
                                        Color.parseColor("#" + backColor)),
                                loanString.indexOf(style),
                                loanString.indexOf(style) + String.valueOf(style).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (isBlock && isItalic) {
                        styleSpan = new StyleSpan(
                                Typeface.BOLD_ITALIC);
                    } else if (isBlock) {
                        styleSpan = new StyleSpan(
                                Typeface.BOLD);
                    } else if (isItalic) {
                        styleSpan = new StyleSpan(
                                Typeface.ITALIC);
                    }
                    if (null != styleSpan) {
                        spannableStringBuilder
                                .setSpan(
                                        styleSpan,
                                        loanString.indexOf(style),
                                        loanString.indexOf(style) + String.valueOf(style).length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        tvLoan.setText(spannableStringBuilder);
        tvLoan.setOnClickListener(null);
        tvLoan.setVisibility(View.VISIBLE);
        tvLoan.requestLayout();

    }


    @Override
    protected void resetConfirmButton() {
        super.resetConfirmButton();
        // With an order countdown, the button is re-enabled only while sending and only if a stock
        // is loaded. Without a countdown, it is always re-enabled.
        if (accInfo.getOrderCountDownTime() != 0) {
            if (orderSending) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setConfirmEnabled(currentItem != null);
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!confirmButton.isEnabled()) {
                        confirmButton.setEnabled(true);
                    }
                }
            });
        }
    }

    // Warns when the order price is more than 2% away from the last odd-lot deal price
    protected void validateDealPrice(View one, TradeInfo quotePage, STKItem stkItem) {
        boolean isQuoteRecStock;

        // An empty, "--" or "0" deal price cannot give a deviation, so the user is asked to check
        // the price instead. The later division then fails or yields no warning.
        if (TextUtils.isEmpty(stkItem.oddIntraDeal)
                || stkItem.oddIntraDeal.equals("--") || stkItem.oddIntraDeal.equals("0")) {
            one.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
            one.findViewById(ViewIds.deal_price).setVisibility(View.VISIBLE);
            ((TextView) one.findViewById(ViewIds.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        }

        String priceType = quotePage.getPriceType();

        // For "#5" and "M" the comparison is skipped entirely. The "#3" branch is never reached,
        // because isMarketPrice does not accept "#3". "#1" and "#9" are turned into a concrete
        // price before the comparison.
        if (isMarketPrice(priceType)) {
            if (priceType.equals("#3") || priceType.equals("#5")
                    || priceType.equals("M")) {
                isQuoteRecStock = true;
            } else {
                isQuoteRecStock = false;
                priceType = resolvePriceToken(priceType);
            }
        } else {
            isQuoteRecStock = false;
        }
        if (!isQuoteRecStock) {
            String deal = stkItem.oddIntraDeal;
            String key = priceType;
            try {
                BigDecimal bigNumber = null;
                // Deviation ratio is |deal - price| / deal, kept to 2 decimals. Example: deal 100,
                // price 97.5 gives 2.5 / 100, which is 0.03 at 2 decimals.
                bigNumber = new BigDecimal(NumberUtil.divide(String.valueOf(Math.abs(Float.parseFloat(NumberUtil.subtract(deal,
                        key)))), deal, 2));
                BigDecimal deviationNumber;
                // Times 100, rounded down to a whole percent. Example: 0.03 becomes 3, which is
                // above 2 and shows the warning. A ratio of 0.02 becomes exactly 2 and does not
                // warn.
                deviationNumber = NumberUtil.multiply(bigNumber, new BigDecimal("100"), 0,
                        RoundingMode.DOWN);
                if (deviationNumber.floatValue() > 2) {
                    one.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                    one.findViewById(ViewIds.three_percent_alert).setVisibility(View.VISIBLE);
                    one.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                    TextView priceWarn =
                            ((TextView) (one.findViewById(ViewIds.three_percent_alert)));
                    // Any deviation over 99 is shown as "99", so the message never reports a
                    // larger percentage.
                    if (deviationNumber.floatValue() > 99) {
                        priceWarn.setText(ACCInfo.getMessageWithArg("ORDER_PRICE_OUT_OF_RANGE", "99"));
                    } else {
                        priceWarn.setText(ACCInfo.getMessageWithArg("ORDER_PRICE_OUT_OF_RANGE", deviationNumber.toPlainString()));
                    }
                } else {
                    one.findViewById(ViewIds.line1).setVisibility(View.GONE);
                    ((TextView) one.findViewById(ViewIds.three_percent_alert)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                one.findViewById(ViewIds.line1).setVisibility(View.GONE);
                ((TextView) one.findViewById(ViewIds.three_percent_alert)).setVisibility(View.GONE);
            }
        }
    }

}
