package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.widget.LoadingListener;
import com.drateto.trade.widget.StockEditText;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.widget.DratetoCheckBox;
import account.dialog.AccountDialog;
import app.ui.HeaderSpinnerAdapter;
import app.dialog.DialogHelper;
import app.trade.AccountFlags;
import app.net.Listener;
import app.prefs2.EncryptedPreferences;
import com.drateto.function.ViewIds;
import app.util.PrefStore;
import java.util.ArrayList;
import java.util.Hashtable;

public class StockOrderPage extends BaseTrade implements
        Listener, LoadingListener, CustomGetPriceSpinner.PriceSpinnerListener {
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected ImageView changeButton;
    protected CustomGetPriceSpinner priceSpinner;
    protected String[] accountNos;
    protected String confirmSecondKey;
    protected String confirmFirstKey;
    protected DratetoCheckBox firstSellCheckBox;
    protected Hashtable<String, String> alertInfo;
    protected TextView errorText;
    protected String etfLimitValue;
    protected StockEditText stockCodeEdit;
    protected DratetoCheckBox otherSellCheckBox;
    protected LinearLayout errorLayout;
    protected TextView infoLabel;
    protected double financeRate;
    protected double bearishRate;
    protected String pendingCode;
    protected boolean hasAlert;
    protected View.OnFocusChangeListener focusListener;
    protected HeaderSpinnerAdapter alertHelper;
    protected AccountFlags limitChecker;
    protected EncryptedPreferences preferences;
    protected Hashtable<String, String> alternateHtmlInfo;
    protected Hashtable<String, String> estimateData;
    protected boolean autoRefresh = false;
    protected String lastStockId = "";
    protected boolean busy = false;
    protected String[] orderFields = null;
    protected boolean buyOverride = false;
    protected boolean priceLocked = false;
    protected boolean marketWarned = false;
    protected boolean firstSellFlag = false;
    protected boolean canOrder = false;
    protected boolean confirmed = false;
    public boolean isWaiting = false;
    protected boolean financeStopped = false;
    protected boolean bearishStopped = false;
    final int pollIntervalMs;
    protected boolean isEtfLimit;
    protected String securityCode;
    protected boolean canSubmit;
    protected boolean changeRequested;
    protected boolean confirmDialogShown;
    protected boolean sellSelected;
    protected boolean priceLocked2;
    protected boolean quantityLocked;
    protected boolean confirmClick;
    protected boolean inFlight;
    protected int selectedIndex5;
    protected Boolean pendingFlag;
    protected String[] priceItems;
    protected boolean quantityEdited;
    private View.OnClickListener limitUpClick;
    private View.OnClickListener limitDownClick;
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;
    protected RadioGroup.OnCheckedChangeListener bsCheckListener;
    protected RadioGroup.OnCheckedChangeListener typeCheckedListener;
    protected View.OnClickListener resetPriceClick;
    protected View.OnClickListener orderClick;
    private View.OnClickListener clickListener;
    protected AdapterView.OnItemSelectedListener itemSelectedListener;

    public StockOrderPage() {
        pollIntervalMs = 100;
        isEtfLimit = false;
        securityCode = "";
        canSubmit = false;
        changeRequested = false;
        confirmDialogShown = false;
        sellSelected = false;
        priceLocked2 = false;
        quantityLocked = true;
        confirmClick = false;
        inFlight = false;
        selectedIndex5 = -1;
        pendingFlag = Boolean.TRUE;
        priceItems = new String[]{"現價", "漲停", "平盤", "跌停"};
        quantityEdited = false;

        limitUpClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLimitUpState();
                updateLimitStatus(true);
            }
        };

        limitDownClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLimitDownState();
                updateLimitStatus(false);
            }
        };

        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Messages that arrive while the page is paused are dropped, not queued, so
                // whatever they would have done never happens after resume.
                if (paused) return;

                switch (msg.what) {
                    // Runs once stock data has arrived. Inputs are unlocked first, then the tick
                    // size is chosen by board (odd-lot intraday tick or regular tick), and the
                    // quotes subscription starts only after the order fields are filled.
                    case 2:
                        setFirstSellVisible(false);
                        setInputLocked(false);
                        if (oddLot) {
                            sendPriceUpdate(currentItem.oddIntraTick);
                        } else {
                            sendPriceUpdate(currentItem.tick);
                        }
                        refreshOddLotDisplay();

                        // showHint is cleared before fillOrderFields runs, so the saved order
                        // fields are applied once per hint and not again on later loads.
                        if (showHint) {
                            showHint = false;
                            fillOrderFields();
                        }
                        refreshDayTradeState();
                        updateExtraInfo();

                        subscribeQuotes();

                        if (dayTradeFlag) {
                            showDayTrade(true, "");
                        }
                        // Queues the alarm explanation dialog (message 13) instead of showing it
                        // inline, so it opens after this message has finished.
                        uiHandler.sendEmptyMessage(13);
                        // Earlier values are restored only when pageTextM1 is non-empty, and this
                        // happens after the defaults above have been written, so the restored
                        // values win.
                        if (!TextUtils.isEmpty(pageTextM1))
                            restoreOldValues();
                        onPageReady();
                        break;
                    case 0:
                        updateOrderPage();
                        break;
                    case 99:
                        updatePriceList((ArrayList) msg.obj);
                        break;
                    case 1:
                        refreshStatus();
                        break;
                    case 4:
                        showMarginDialog();
                        break;
                    case 3:
                        showConfirmDialog((AccountsObject) msg.obj);
                        break;
                    case 5:
                        showJumpOrderDialog((String) msg.obj);
                        break;
                    case 16:
                        AccountDialog.showSelectDialog(functionCallback, (String) msg.obj);
                        break;
                    case 6:
                        clearOrderForm();
                        // After the form is cleared, priceLocked2 is reset so the next price
                        // selection is not blocked.
                        resetPriceState();
                        priceLocked2 = false;
                        break;
                    case 7:
                        IFunction callback = (IFunction) activity;
                        String title = (String) msg.obj;
                        callback.showDialog(new StockSelectListener() {

                            @Override
                            public boolean filter(STKItem stock, AlertItemInfo alertStock,
                                                  int index) {
                                return false;
                            }

                            @Override
                            public void onSelect(STKItem stock, int index) {
                                // When a stock is picked from the dialog in order-only mode with
                                // auto-fill on, the default order is restored first unless a hint
                                // is pending, because that hint will fill the fields itself.
                                if (StockOrderPage.this.orderOnly && StockOrderPage.this.accountInfo.isAutoFill()) {
                                    if (!StockOrderPage.this.showHint) {
                                        StockOrderPage.this.restoreDefaultOrder();
                                    }
                                }
                                StockOrderPage.this.loadStock(stock.code);
                            }
                        }, title, 1);
                        break;
                    case 10:
                        showSimpleInfo();
                        break;
                    case 12:
                        showAlertIfAllowed("0");
                        break;
                    case 13:
                        showAlarmExplainDialog();
                        break;
                    case 8:
                        loadStatus(true);
                        break;
                    case 14:
                        showAlertMessage();
                        break;
                    case 15:
                        PrefStore.refresh(activity);
                        break;
                    case 18:
                        TradeInfo tradeInfo = (TradeInfo) msg.obj;
                        View v = getMainView();
                        onTradeInfoBuilt(tradeInfo, v);
                        break;
                    case 17:
                        onResultHook(msg.obj);
                        break;
                    case 19:
                        showMessageDialog(ACCInfo.getMessage("MSG_TITLE"), ACCInfo.getMessage("CANT_TRADE"),
                                ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"));
                        break;
                }
            }
        };

        bsCheckListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (stockCodeEdit != null) {
                    stockCodeEdit.clearFocus();
                }
                // Any buy or sell change drops the previous override and lock flags, and both
                // labels go back to the unselected grey before the chosen side is highlighted.
                buyOverride = false;
                priceLocked = false;
                sellSelected = false;
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(
                        -6050126);
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(
                        -6050126);
                // The isChecked test separates a real selection from a callback for a button that
                // is being unchecked; in the unchecked case the background returns to the neutral
                // colour.
                if (checkedId == ViewIds.s_rb_buy) {
                    if (((RadioButton) rootView
                            .findViewById(ViewIds.s_rb_buy))
                            .isChecked()) {
                        rootView.setBackgroundColor(activity.getResources()
                                .getColor(BaseTrade.backgroundBuy));
                        ((RadioButton) rootView
                                .findViewById(ViewIds.s_rb_buy))
                                .setChecked(true);
                        ((RadioButton) rootView
                                .findViewById(ViewIds.s_rb_buy))
                                .setTextColor(-1);
                    } else {
                        rootView.setBackgroundColor(activity.getResources()
                                .getColor(BaseTrade.backgroundNone));
                        ((RadioButton) rootView
                                .findViewById(ViewIds.s_rb_buy))
                                .setTextColor(
                                        -6050126);
                    }
                    onStockChanged();
                    // Only the buy branch hides the first-sell option; the sell branch instead
                    // unlocks the inputs.
                    setFirstSellVisible(false);
                    onPreLoad();

                } else if (checkedId == ViewIds.s_rb_sell) {
                    if (((RadioButton) rootView
                            .findViewById(ViewIds.s_rb_sell))
                            .isChecked()) {
                        rootView.setBackgroundColor(activity.getResources()
                                .getColor(BaseTrade.backgroundSell));
                        ((RadioButton) rootView
                                .findViewById(ViewIds.s_rb_sell))
                                .setChecked(true);
                        ((RadioButton) rootView
                                .findViewById(ViewIds.s_rb_sell))
                                .setTextColor(-1);
                    } else {
                        rootView.setBackgroundColor(activity.getResources()
                                .getColor(BaseTrade.backgroundNone));
                        ((RadioButton) rootView
                                .findViewById(ViewIds.s_rb_sell))
                                .setTextColor(
                                        -6050126);
                    }
                    onStockChanged();
                    setInputLocked(false);

                    onPreLoad();
                } else {

                    // A checkedId of -1 means the group was cleared. Both buttons are unchecked
                    // explicitly, the page returns to neutral, and sell mode is turned off.
                    if (checkedId == -1) {
                        ((RadioButton) rootView
                                .findViewById(ViewIds.s_rb_buy))
                                .setChecked(false);
                        ((RadioButton) rootView
                                .findViewById(ViewIds.s_rb_sell))
                                .setChecked(false);

                        rootView.setBackgroundColor(activity.getResources()
                                .getColor(BaseTrade.backgroundNone));
                        setFirstSellVisible(false);
                        setInputLocked(false);
                        onSellModeChanged(false);
                    }
                }
                // Status and price are recalculated after every branch, including when the group
                // is cleared.
                onStatusChanged();
                onPriceChanged();
            }
        };

        typeCheckedListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (stockCodeEdit != null) {
                    stockCodeEdit.clearFocus();
                }
                // With no stock loaded, only the price step buttons are re-enabled and nothing
                // else is reset, because every later step reads fields of currentItem.
                if (currentItem == null) {
                    ((ImageButton) rootView.findViewById(ViewIds.Price_In))
                            .setEnabled(true);
                    ((ImageButton) rootView.findViewById(ViewIds.Price_Dec))
                            .setEnabled(true);
                    return;
                }
                // Switching the order type moves the price spinner back to its first entry before
                // the fields are refilled, so the old price mode does not carry over to the new
                // type.
                priceSpinner.setSelection(0);

                if (currentItem != null) {

                    unitLabel.setText("單位:股");

                    // The upper bound shown is one less than the stock's unit, so for a unit of
                    // 1000 the label reads "上限999". The parse throws if unit is not a decimal
                    // integer.
                    String str = "上限" + (Integer.parseInt(currentItem.unit) - 1);
                    limitLabel.setText(str);
                }
                if (orderOnly) {
                    if (currentItem != null) {
                        if (accountInfo.getDefaultQuantity().length() == 0) {
                            priceInput.setText("");
                        } else {

                            // The default quantity is clamped to unit - 1: with a unit of 1000, a
                            // default of 500 is kept as is, while a default of 2000 becomes 999. A
                            // non-numeric default throws NumberFormatException here.
                            int N = Integer.parseInt(accountInfo.getDefaultQuantity());

                            if (N < Integer.parseInt(currentItem.unit) - 1) {
                                priceInput.setText(accountInfo
                                        .getDefaultQuantity());

                            } else if (N >= Integer.parseInt(currentItem.unit) - 1) {
                                priceInput.setText(String.valueOf(
                                        Integer.parseInt(currentItem.unit) - 1));
                            }
                        }
                    }

                } else {

                    priceInput.setText("1");
                }

                ((ImageButton) rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
                ((ImageButton) rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);

                if (orderOnly) {
                    if (currentItem != null) {
                        String quantity = tradeUtility.buildMessage(
                                currentItem.oddIntraDeal,
                                currentItem.oddIntraBuy,
                                currentItem.oddIntraSell,
                                currentItem.yClose, accountInfo);
                        quantityInput.setText(PriceFormatUtils.formatByMarket(
                                currentItem.marketType, quantity));
                    } else {

                        quantityInput.setText("");
                    }
                } else {
                    quantityInput.setText(PriceFormatUtils.formatByMarket(
                            currentItem.marketType, currentItem.oddIntraDeal));
                }
                quantityInput.setTextColor(-1);
                // The tag "M1" marks the quantity field as holding a numeric price. "#5" marks the
                // flat-price ("平盤") text set by the spinner. A null tag marks a blank manual
                // entry.
                quantityInput.setTag("M1");
                quantityInput.setEnabled(true);
                setPriceButtonsEnabled(false);
                // While a request is pending, the intraday odd-lot option stays disabled so the
                // board cannot change mid-request.
                if (isWaiting) {
                    rootView.findViewById(ViewIds.RB_Intraday_Odd_lot).setEnabled(
                            false);
                }
                onStockChanged();
                onPreLoad();
                onStatusChanged();
            }
        };

        resetPriceClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentItem == null)
                    return;
                // Resets the field to the odd-lot deal price, or clears it when there is none, and
                // hands focus to the other input.
                if (currentItem != null
                        && !TextUtils.isEmpty(currentItem.oddIntraDeal)) {

                    quantityInput.setText(PriceFormatUtils.formatByMarket(
                            currentItem.marketType, currentItem.oddIntraDeal));
                } else {
                    quantityInput.setText("");
                }

                quantityInput.setTag("M1");

                quantityInput.setTextColor(-1);
                priceInput.requestFocus();
            }
        };

        orderClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing happens unless emerging recommended securities exist. The chosen row's
                // first element becomes securityCode and its second is shown as the label. This
                // reads currentItem without a null check.
                if (currentItem.emergingRecommendSecurities != null) {
                    String[] secunrityItems = getRecommendedSecurities(1);

                    AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
                    alert_builder.setTitle(ACCInfo.getMessage("MSG_SEC")).setItems(secunrityItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TextView securitiesText = (TextView) rootView.findViewById(ViewIds.TV_Sec);
                            String[] security = currentItem.emergingRecommendSecurities[which];
                            securityCode = security[0];
                            if (securitiesText != null) {
                                securitiesText.setText(security[1]);
                            }
                        }
                    }).show();
                }
            }
        };

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentItem == null)
                    return;
                if (currentItem != null
                        && !TextUtils.isEmpty(currentItem.oddIntraDeal)) {

                    quantityInput.setText(PriceFormatUtils.formatByMarket(
                            currentItem.marketType, currentItem.oddIntraDeal));
                } else {
                    quantityInput.setText("");
                }

                quantityInput.setTag("M1");
                quantityInput.setTextColor(-1);
                priceInput.requestFocus();
                // Resetting the price here also clears any ETF limit-price selection.
                if (isEtfLimitPrice()) {
                    isEtfLimit = false;
                }
            }
        };

        itemSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first spinner entry is a header
                int index = position - 1;
                if (index == -1) {
                    return;
                }
                // When the broker defines its own price-flag names, each entry is matched by the
                // text it contains instead of by position. index must stay within the bounds of
                // that array.
                if (tpParameters.getSOPRICEFLAG_NAME() != null) {
                    String[] flagNames = tpParameters.getSOPRICEFLAG_NAME();
                    if (flagNames[index].contains("跌停")) {
                        showLimitDownState();
                        priceInput.requestFocus();
                    } else if (flagNames[index].contains("平盤")) {
                        quantityInput.setText("平盤");
                        quantityInput.setTextColor(-10496);
                        quantityInput.setTag("#5");
                        priceInput.requestFocus();
                    } else if (flagNames[index].contains("漲停")) {
                        showLimitUpState();
                        priceInput.requestFocus();
                    } else {
                        if (orderOnly) {
                            if (currentItem != null) {
                                // pendingFlag starts as TRUE, so the first time it is seen the raw
                                // odd-lot deal price is used and the flag is cleared. After that
                                // the price is rebuilt only if the field is not empty.
                                if (!pendingFlag) {
                                    if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                                        quantityInput.setText(tradeUtility.buildMessage(
                                                currentItem.oddIntraDeal,
                                                currentItem.oddIntraBuy,
                                                currentItem.oddIntraSell,
                                                currentItem.yClose, accountInfo));
                                    }
                                } else {
                                    pendingFlag = Boolean.FALSE;
                                    quantityInput.setText(currentItem.oddIntraDeal);
                                }
                            } else {
                                quantityInput.setText("");
                            }
                        } else {
                            quantityInput.setText(currentItem.oddIntraDeal);
                        }
                        quantityInput.setEnabled(true);
                        quantityInput.setTextColor(-1);
                        quantityInput.setTag("M1");
                    }
                } else {
                    if (index == 0) {
                        if (orderOnly) {
                            if (currentItem != null) {
                                if (!pendingFlag) {
                                    if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                                        quantityInput.setText(tradeUtility.buildMessage(
                                                currentItem.oddIntraDeal,
                                                currentItem.oddIntraBuy,
                                                currentItem.oddIntraSell,
                                                currentItem.yClose, accountInfo));
                                    }
                                } else {
                                    pendingFlag = Boolean.FALSE;
                                    quantityInput.setText(currentItem.oddIntraDeal);
                                }
                            } else {
                                quantityInput.setText("");
                            }
                        } else {
                            quantityInput.setText(currentItem.oddIntraDeal);
                        }
                        quantityInput.setEnabled(true);
                        quantityInput.setTextColor(-1);
                        quantityInput.setTag("M1");
                    } else if (index == 1) {
                        // Index 1 depends on the limit price mode. Mode 0 always uses limit-up.
                        // Mode 1 uses limit-up for buy orders and limit-down otherwise. Any other
                        // mode leaves the fields unchanged.
                        if (TPParameters.getInstance().getLimitPriceMode() == 0) {
                            showLimitUpState();
                            priceInput.requestFocus();
                        } else if (TPParameters.getInstance().getLimitPriceMode() == 1) {
                            if (((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS)).getCheckedRadioButtonId()
                                    == ViewIds.s_rb_buy) {
                                showLimitUpState();
                                priceInput.requestFocus();
                            } else {
                                showLimitDownState();
                                priceInput.requestFocus();
                            }
                        }
                    } else if (index == 2) {
                        quantityInput.setText("平盤");
                        quantityInput.setTextColor(-10496);
                        quantityInput.setTag("#5");
                        priceInput.requestFocus();
                    } else if (index == 3) {
                        showLimitDownState();
                        priceInput.requestFocus();
                    } else {
                        quantityInput.setText("");
                        quantityInput.setEnabled(true);
                        quantityInput.setTag(null);
                    }
                    // For the CAP broker, or accounts with the first-ETF-limit flag, choosing
                    // limit-up or limit-down on an ETF limit-price stock records the direction and
                    // shows a notice. It then returns early so isEtfLimit stays true. Any other
                    // choice sets isEtfLimit back to false.
                    if (currentItem != null
                            && (accInfo.getBrokerCode().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit)) {
                        // The lookup uses the raw spinner position, not index, because the adapter
                        // still contains the header entry.
                        String item = (String) alertHelper.getItem(position);
                        if (item != null && isEtfLimitPrice()
                                && (item.contains("漲停") || item.contains("跌停"))) {
                            isEtfLimit = true;
                            if (item.contains("漲停")) {
                                etfLimitValue = "漲停";
                            } else if (item.contains("跌停")) {
                                etfLimitValue = "跌停";
                            }
                            DialogHelper.createMessageDialog(activity,
                                    ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG")).show();
                            return;
                        }
                        isEtfLimit = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }
}
