package com.drateto.trade.order;

import android.annotation.SuppressLint;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.net.Listener;
import com.drateto.function.ViewIds;
import app.ui.colors.ThemeColors;
import app.util.CertHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoCheckBox;
import java.util.Hashtable;

public class StockOrderPage3 extends BaseTrade implements Listener, LoadingListener {
    protected LinearLayout errorLayout;
    protected TextView errorText;
    protected DratetoCheckBox loanCheckBox;
    protected boolean isAfterTrade, amountShown;
    protected TextView commentLabel, unitLabel;
    protected View.OnFocusChangeListener focusChangeListener;
    protected StockEditText codeEditText;
    protected String accountCode;
    protected Hashtable<String, String> costInfo;
    protected boolean codeChanged;
    protected String codeFilter = "";
    protected boolean buyChecked = false,
            extraChecked, optionChecked = false;
    protected boolean firstSellState = false;
    protected boolean isRefreshing = false;
    protected boolean currencyShown = false;
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;

    /**
     * Wires up the stock-code field. Its touch, editor-action, focus and loading paths all end in
     * checkStockCodeAndSubmit, each under its own conditions.
     */
    protected void bindViews() {
        errorLayout = (LinearLayout) rootView.findViewById(ViewIds.error_layout);
        errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 10));
        codeEditText = (StockEditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        codeEditText.setActivity(activity);
        codeEditText.loadingListener = this;
        LinearLayout roview = (LinearLayout) rootView.findViewById(ViewIds.layout_comfirm);
        codeEditText.setActivityRootView(roview);
        codeEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field marks the code as being edited and hides the old status icon,
                // because it may no longer match the code.
                codeChanged = true;
                if (stockStatusIcon != null) {
                    stockStatusIcon.setVisibility(View.GONE);
                }
                // When selling is disabled, the field does not take focus. Message 6 goes to
                // uiHandler instead.
                if (isSellDisabled()) {
                    uiHandler.sendEmptyMessage(6);
                } else {
                    codeEditText.requestFocus();
                    // Puts the cursor after the last character so typing appends to the existing
                    // code.
                    codeEditText.setSelection(codeEditText.getText().length());
                }

                // Returning false lets the EditText run its own touch handling, such as the cursor
                // and keyboard.
                return false;
            }
        });

        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Set before the lookup so the focus listener does not query the same code again
                // when the field loses focus right after.
                amountShown = true;
                switch (actionId) {
                    // Enter with no action, search, next and done all submit the code. "Previous"
                    // only moves and does not submit.
                    case EditorInfo.IME_NULL:
                        checkStockCodeAndSubmit();
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        checkStockCodeAndSubmit();
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        checkStockCodeAndSubmit();
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        checkStockCodeAndSubmit();
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        break;
                    default:
                        // Any other action submits only when it comes from the Enter key.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            checkStockCodeAndSubmit();
                        }
                        break;
                }
                // Returning false leaves the default editor action, such as moving focus, in
                // place.
                return false;
            }
        });
        // Looks up the code when focus leaves the code field, for the case where no editor action
        // already did.
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Does nothing once the page is finishing, so no lookup starts for a closing
                // screen.
                if (isFinished()) {
                    return;
                }
                // While an error is shown, leaving the field does not query again. The error is
                // cleared only by editing the text.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Runs only when focus is lost, no editor action has already submitted
                // (amountShown), and the view is the code field itself.
                if (!hasFocus && !amountShown && v.getId() == ViewIds.ET_ITEMID_INPUT) {
                    String price = priceInput.getText().toString().trim();
                    String value = codeEditText.getText().toString().trim();
                    // 沒輸入代號 || 入輸入代號且沒改變的不再查詢
                    if (!TextUtils.isEmpty(value) &&
                            (TextUtils.isEmpty(codeFilter) || !TextUtils.equals(codeFilter, value) || TextUtils.equals(price, ""))
                    ) {
                        // Queries only for a non-empty code that differs from the last filtered
                        // code (codeFilter), or when the price is still empty.
                        checkStockCodeAndSubmit();
                    }
                }
            }
        };
        codeEditText.setOnFocusChangeListener(focusChangeListener);
        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit clears a shown error and restores the normal text color.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    codeEditText.setTextColor(SkinUtility.getSkinColor(ThemeColors.g0));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    protected void onInitDone() {
    }

    protected void onResumeHook() {
    }

    protected void showLoanText() {
        TextView tv_loan = (TextView) rootView.findViewById(ViewIds.TV_Loan);
        String[] stylevalue = costInfo.get("loanStyle").split("@@");
        String stockname = costInfo.get("loanString");

        SpannableStringBuilder style = new SpannableStringBuilder(stockname);
        String Color_stylevalue = null;
        String Bg_stylevalue = null;
        boolean isBold = false;
        boolean isItalic = false;

        // Starts at 1, so the first element is never read as a style.
        for (int i = 1; i < stylevalue.length; i++) {
            String ColorStr = "";
            // Empty elements, such as those from consecutive "@@", are skipped.
            if (stylevalue[i].length() > 0) {

                if (stylevalue[i].length() > 1) {
                    ColorStr = stylevalue[i].substring(1,
                            stylevalue[i].length());
                }

                // Only the first 6 characters are kept, so "FF0000AA" becomes "#FF0000".
                if (stylevalue[i].charAt(0) == 'C') {
                    if (ColorStr.length() > 6)
                        Color_stylevalue = ColorStr.substring(0, 6);
                    else
                        Color_stylevalue = ColorStr;
                } else if (stylevalue[i].charAt(0) == 'B') {
                    if (ColorStr.length() > 6)
                        Bg_stylevalue = ColorStr.substring(0, 6);
                    else
                        Bg_stylevalue = ColorStr;
                } else if (stylevalue[i].charAt(0) == 'S') {
                    // Each S entry replaces both flags, so a later "SI" drops an earlier bold.
                    isBold = ColorStr.contains("B") ? true : false;
                    isItalic = ColorStr.contains("I") ? true : false;
                    if (isBold || isItalic) {
                        if (ColorStr.contains("N")) {
                            isBold = false;
                            isItalic = false;
                        }
                    }
                } else if (stylevalue[i].charAt(0) == 'D') {

                    if (!TextUtils.isEmpty(Color_stylevalue)) {
                        // The span covers the first occurrence of the D text in loanString only.
                        // Later repeats are not styled.
                        style.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#"
                                        + Color_stylevalue)),
                                stockname.indexOf(ColorStr),
                                stockname.indexOf(ColorStr)
                                        + String.valueOf(ColorStr)
                                        .length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (!TextUtils.isEmpty(Bg_stylevalue)) {
                        style.setSpan(
                                new BackgroundColorSpan(Color.parseColor("#"
                                        + Bg_stylevalue)),
                                stockname.indexOf(ColorStr),
                                stockname.indexOf(ColorStr)
                                        + String.valueOf(ColorStr)
                                        .length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    StyleSpan boldSpan = null;

                    if (isBold && isItalic) {
                        boldSpan = new StyleSpan(Typeface.BOLD_ITALIC);
                    } else if (isBold) {
                        boldSpan = new StyleSpan(Typeface.BOLD);
                    } else if (isItalic) {
                        boldSpan = new StyleSpan(Typeface.ITALIC);
                    }

                    if (boldSpan != null)
                        style.setSpan(
                                boldSpan,
                                stockname.indexOf(ColorStr),
                                stockname.indexOf(ColorStr)
                                        + String.valueOf(ColorStr)
                                        .length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        tv_loan.setText(style);
        // Removes any earlier click handler, so the loan text is display-only.
        tv_loan.setOnClickListener(null);
        tv_loan.setVisibility(View.VISIBLE);
        tv_loan.requestLayout();
    }

    /**
     * Builds the order from the form. trdType is "0" for buy and "1" for sell, and it picks the
     * buy or sell wording for the trade type.
     */
    protected TradeInfo buildTradeInfo(View content) {
        TradeInfo info = new TradeInfo();
        info.setAccountTitle(accountTitle.getText().toString());
        info.setStockName(
                codeEditText.getText().toString()
                        + stockName.getText().toString()
        );
        info.setStockId(codeEditText.getTag().toString());
        info.setMarketType(currentItem.marketType);
        info.setStockType(currentItem.type);
        OrderParams.lastKey = currentItem.type;

        String trdType;
        if (((RadioButton) content.findViewById(ViewIds.s_rb_buy)).isChecked()) {
            info.setBuySell("B");
            info.setBuySellText(((RadioButton) content.findViewById(ViewIds.s_rb_buy)).getText()
                    .toString());
            trdType = "0";
        } else {
            info.setBuySell("S");
            info.setBuySellText(((RadioButton) content.findViewById(ViewIds.s_rb_sell))
                    .getText().toString());
            trdType = "1";
        }
        // With isAfterTrade, only odd-lot (RB_Share) and normal (RB_Normal) are mapped. Any other
        // choice leaves the trade type, order kind and text empty.
        if (isAfterTrade) {
            if (accInfo.useAccountCode()) {
                info.setAccountCode(accountCode);
            }

            if (((RadioButton) content.findViewById(ViewIds.RB_Share)).isChecked()) {
                info.setTradeType("C");
                info.setOrderKind("1");
                if (trdType.equals("0")) {
                    info.setTradeTypeText(ACCInfo.getMessage("SO_ODD_BUY"));
                } else {
                    info.setTradeTypeText(ACCInfo.getMessage("SO_ODD_SELL"));
                }
            } else if (((RadioButton) content.findViewById(ViewIds.RB_Normal)).isChecked()) {
                info.setTradeType("C");
                info.setOrderKind("0");
                if (trdType.equals("0")) {
                    info.setTradeTypeText("現買");
                } else {
                    info.setTradeTypeText("現賣");
                }
            } else {
                info.setTradeType("");
                info.setOrderKind("");
                info.setTradeTypeText("");
            }

        } else {

            if (((RadioButton) content.findViewById(ViewIds.RB_Share)).isChecked()) {
                info.setTradeType("C");
                info.setOrderKind("1");
                if (trdType.equals("0")) {
                    info.setTradeTypeText(ACCInfo.getMessage("AFTER_BUY"));
                } else {
                    info.setTradeTypeText(ACCInfo.getMessage("AFTER_SELL"));
                }
            } else if (((RadioButton) content.findViewById(ViewIds.RB_PayLoan)).isChecked()) {

                // A price tag of "#3" sets order kind "2". Any other tag sets "0". The trade type
                // stays "D" either way.
                if (content.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                    info.setTradeType("D");
                    info.setOrderKind("2");
                    if (trdType.equals("0")) {
                        info.setTradeTypeText("資買");
                    } else {
                        info.setTradeTypeText("資賣");
                    }
                } else {
                    info.setTradeType("D");
                    info.setOrderKind("0");
                    if (trdType.equals("0")) {
                        info.setTradeTypeText("資買");
                    } else {
                        info.setTradeTypeText("資賣");
                    }

                }
            } else if (((RadioButton) content.findViewById(ViewIds.RB_PayTicket)).isChecked()) {
                if (content.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                    info.setTradeType("G");
                    info.setOrderKind("2");
                    if (trdType.equals("0")) {
                        info.setTradeTypeText("券買");
                    } else {
                        info.setTradeTypeText("券賣");
                    }
                } else {
                    info.setTradeType("G");
                    info.setOrderKind("0");
                    if (trdType.equals("0")) {
                        info.setTradeTypeText("券買");
                    } else {
                        info.setTradeTypeText("券賣");
                    }
                }
            } else if (((RadioButton) content.findViewById(ViewIds.RB_PayAll)).isChecked()) {
                if (content.findViewById(ViewIds.ET_Price).getTag().equals("#3")) {
                    info.setTradeType("C");
                    info.setOrderKind("2");
                    if (trdType.equals("0")) {
                        // The buy text uses the STOCK_ORDER_NOW_BUY message only when now-buy is
                        // enabled and isRefreshing is set. Otherwise it is plain "現買".
                        if (accInfo.isNowBuyEnabled()) {
                            if (isRefreshing) {
                                info.setTradeTypeText(ACCInfo.getMessage("STOCK_ORDER_NOW_BUY"));
                            } else {
                                info.setTradeTypeText("現買");
                            }
                        } else {
                            info.setTradeTypeText("現買");
                        }
                    } else {
                        // For a sell, firstSellState takes priority over the loan checkbox. A
                        // checked loanCheckBox changes only the display text to "借貸". Type and
                        // kind stay "C".
                        if (accInfo.isNowSellEnabled() || accInfo.isLendingEnabled()) {
                            if (firstSellState) {
                                info.setTradeTypeText(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
                            } else {
                                if (loanCheckBox != null && loanCheckBox.isChecked()) {
                                    info.setTradeTypeText("借貸");
                                } else {
                                    info.setTradeTypeText("現賣");
                                }
                            }
                        } else {
                            info.setTradeTypeText("現賣");
                        }
                    }
                } else {
                    info.setTradeType("C");
                    info.setOrderKind("0");
                    if (trdType.equals("0")) {
                        if (accInfo.isNowBuyEnabled()) {
                            if (isRefreshing) {
                                info.setTradeTypeText(ACCInfo.getMessage("STOCK_ORDER_NOW_BUY"));
                            } else {
                                info.setTradeTypeText("現買");
                            }
                        } else {
                            info.setTradeTypeText("現買");
                        }
                    } else {
                        if (accInfo.isNowSellEnabled() || accInfo.isLendingEnabled()) {
                            if (firstSellState) {
                                info.setTradeTypeText(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
                            } else {
                                if (loanCheckBox != null && loanCheckBox.isChecked()) {
                                    info.setTradeTypeText("借貸");
                                } else {
                                    info.setTradeTypeText("現賣");
                                }
                            }
                        } else {
                            info.setTradeTypeText("現賣");
                        }

                    }
                }
            } else {
                info.setTradeType("");
                info.setOrderKind("");
                info.setTradeTypeText("");
            }
        }

        String price = priceInput.getText().toString().trim();
        // For an "M1" tag, the typed text is the price. For keyword prices such as limit-up or
        // market, the text is only for display, and the tag holds the value that is sent.
        if (priceInput.getTag().equals("M1")) {
            info.setPrice(priceInput.getText().toString().trim());
            info.setPriceText(priceInput.getText().toString().trim());
        } else {
            if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤") || price.contains("定價") || price.contains("市價")) {
                info.setPrice(priceInput.getTag().toString().trim());
                info.setPriceText(priceInput.getText().toString().trim());
            } else {
                info.setPrice(priceInput.getText().toString().trim());
                info.setPriceText(priceInput.getText().toString().trim());
            }
        }

        // Odd-lot orders are entered in shares, so lots and shares hold the same number.
        if (((RadioButton) content.findViewById(ViewIds.RB_Share)).isChecked()) {
            info.setShares(((EditText) content.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
            info.setLots(info.getShares());
        } else {
            // When OUNIT is 0, the volume is in lots and shares = lots × unit. For example, 3 lots
            // with unit "1000" gives shares "3000". The volume and unit must parse as integers, or
            // parseInt throws.
            if (TPParameters.getInstance().getOUNIT() == 0) {
                int un = Integer.parseInt(((EditText) content.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
                info.setLots(String.valueOf(un));
                info.setShares(String.valueOf(un * Integer.parseInt(currentItem.unit)));
            } else {
                info.setShares(((EditText) content.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
                info.setLots(info.getShares());
            }
        }

        info.setUnit(String.valueOf(currentItem.unit));

        if (accInfo.needsExtraTradeInfo()) {
            fillTradeInfo(info);
        }

        // Reloads userInfo here so the certificate and OU below use the current session.
        userInfo = UserSession.getUserInfo();
        if (FunctionRouter.needsCertificate()) {
            info.setCertificate(AccountFilterHelper.fetchCertificate(activity, userInfo));
        }


        // 取OU 機制
        String domain = TextUtils.isEmpty(userInfo.getCurrentAccount().getDomain()) ? UserSession.getUserInfo().getDefaultDomain() : userInfo.getCurrentAccount().getDomain();
        info.setOu(CertHelper.getOu(activity, brokerId, domain));


        // The three Y/N flags copy the page's checkbox state into the order as plain strings.
        if (buyChecked) {
            info.setBuyCheckedFlag("Y");
        } else {
            info.setBuyCheckedFlag("N");
        }

        if (optionChecked)
            info.setOptionFlag("Y");
        else
            info.setOptionFlag("N");


        if (extraChecked) {
            info.setExtraFlag("Y");
        } else {
            info.setExtraFlag("N");
        }


        // A currency is attached only when currency display is on and the currency view has a tag.
        // Otherwise info.currency is left unset.
        if (currencyShown) {
            TextView currency = (TextView) content.findViewById(ViewIds.tv_curr);
            if (currency != null) {
                if (currency.getTag() != null) {
                    info.currency = (String) currency.getTag();
                }
            }
        }

        return info;
    }

    @Override
    public void onLoading(boolean isloading) {
        if (errorLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (isloading) {
            checkStockCodeAndSubmit();
        }
    }

    /**
     * Sets the volume unit, limit and default quantity for the selected trade type. Odd lots are
     * counted in shares, up to unit − 1.
     */
    protected void updateUnitByType() {
        // Odd lots outside the TP market allow only the full-payment type. Margin (PayLoan) and
        // short (PayTicket) are disabled, and PayAll is selected.
        if (!handleTpMarket() && ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked() && ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).getVisibility() == View.VISIBLE) {
            rootView.findViewById(ViewIds.RB_PayLoan).setEnabled(false);
            rootView.findViewById(ViewIds.RB_PayTicket).setEnabled(false);
            ((RadioButton) rootView.findViewById(ViewIds.RB_PayAll)).setChecked(true);
            unitLabel.setText("單位:股");
            // For example, unit "1000" shows "上限999", the largest odd-lot size.
            String cm = "上限" + (Integer.parseInt(currentItem.unit) - 1);
            commentLabel.setText(cm);

            // The default quantity is set only without tradeAccounts. Order-only mode uses the
            // account's odd-lot default, and other cases use "1".
            if (orderOnly && tradeAccounts == null) {
                quantityInput.setText(accountInfo.getOddLotVolume());
            } else if (tradeAccounts == null) {
                quantityInput.setText("1");
            }
            // Keeps the cursor after the last digit of the new quantity.
            quantityInput.setSelection(quantityInput.getText().length());

        } else if (handleTpMarket() && ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).isChecked()
                && ((RadioButton) rootView.findViewById(ViewIds.RB_Share)).getVisibility() == View.VISIBLE) {
            unitLabel.setText("單位:股");
            String cm = "上限" + (Integer.parseInt(currentItem.unit) - 1);
            commentLabel.setText(cm);

            if (orderOnly && tradeAccounts == null) {
                quantityInput.setText(accountInfo.getOddLotVolume());
            } else if (tradeAccounts == null) {
                quantityInput.setText("1");
            }
            quantityInput.setSelection(quantityInput.getText().length());

        } else if (handleTpMarket()) {
            if (orderOnly && tradeAccounts == null) {
                quantityInput.setText(accountInfo.getDefaultVolume());
            } else if (tradeAccounts == null) {
                quantityInput.setText("1");
            }

            ((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Normal);
            ((RadioButton) rootView.findViewById(ViewIds.RB_Normal)).setChecked(true);
            priceInput.setTextColor(0xFFFFFFFF);
            priceInput.setTag("M1");
            priceInput.setEnabled(true);
            ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
            ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
            if (priceSeekBar != null) {
                priceSeekBar.setEnable(true);
            }
            quantityInput.setSelection(quantityInput.getText().length());
        }
    }
}
