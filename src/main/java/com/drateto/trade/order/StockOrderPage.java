/*
 * Odd-lot stock order page: it loads a quote for a typed code, fills the price and share-count
 * fields, checks the order, builds a TradeInfo, signs it when needed and sends it to the trade
 * server, then acts on the replies. Widget listeners and telegram callbacks hand UI work to
 * uiHandler as numeric message codes, for example 2 after a quote is accepted, 6 to clear the form
 * and 19 when the stock cannot be traded here. Loading a quote takes two steps: loadStockInfo
 * first queries the plain code, and an accepted listing is queried again with ".OD" appended, with
 * this page's onMessage as the listener that builds the form. Shared state includes currentItem,
 * the tradeAccounts prefill array, the estimateData and alertInfo reply tables, and the tag on the
 * ET_Price field ("M1" for a typed price, "#1", "#5" or "#9" for a limit or flat label).
 * onConfirmClick runs validateOrder and buildTradeInfo first; onTradeReady then calls sendOrder,
 * which signs, and sendTpOrder, which sends.
 */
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
import com.drateto.variable.object.StockTypes;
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
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.CustomDialog;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.settings.LayoutIds;
import app.telegram.QueryBuilder;
import app.ui.PriceDetailAdapter;
import app.util.CertHelper;
import java.math.BigDecimal;
import java.util.Calendar;
import android.text.Html;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import app.finance.StockBatch;
import com.drateto.function.DrawableRes;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import app.prefs2.DebugLog;
import app.prefs2.FileStorage;
import app.finance.StockBatch;
import app.net.Record;
import app.util.CertificateUtils;
import com.drateto.securities.object.Properties;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.utility.StockItemHelper;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import app.util.Base64Codec;
import app.util.CertSignFacade;
import com.drateto.securities.object.OrderRequestBuilder;
import app.util.PhoneDialer;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoWebView;
import app.alert.AlertDialogUtil;
import app.ui.colors.ThemeColors;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import app.trade.OrderSetupPopup;
import com.drateto.securities.object.OrderSettings;
import app.stock.util.NumberUtil;
import com.drateto.widget.BestFiveOrderView;
import java.math.RoundingMode;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.CompoundButton;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import theme.ThemeColor;
import java.text.NumberFormat;

public class StockOrderPage extends BaseTrade implements Listener, LoadingListener, CustomGetPriceSpinner.SpinnerEventsListener {
	// Form state kept across a restore (saveInstanceState / onCreate) and the order in flight.
	protected String oldPrice = "";
	protected String oldVolume = "";
	/**
	 * Set by onSaveInstanceState to the price text and share-count text as they are written into
	 * the bundle.
	 */
	protected String pageTextM1;
	protected String pageTextN1;
	protected String pageText = "";
	/**
	 * Code read from the bundle's IDCODE entry. registerListeners sends one page query for it
	 * while pendingRestore is set, and onCreateView loads it during a multi-account login when
	 * there is no prefill.
	 */
	protected String restoredCode;
	/**
	 * The last code ending in .OD that loadStockInfo queried with this page as the listener.
	 */
	protected String queryCode;
	/**
	 * Set by sendOrder: true once signing starts, false when signing is disabled or a signing call
	 * throws. sendTpOrder sends nothing while it is false.
	 */
	protected boolean orderReady = false;
	/**
	 * Set by onCreate when a saved bundle exists; registerListeners clears it after sending the
	 * restored query so the query goes out once.
	 */
	protected boolean pendingRestore = false;
	/**
	 * True when the page was recreated from a saved bundle, false on a fresh start.
	 */
	protected boolean restartFlag = false;
	/**
	 * Set as onCreateView begins, before the base view is built.
	 */
	protected boolean viewInitialized = false;

    /**
     * unitLabel shows the unit text and limitLabel shows the share cap, which is always unit minus
     * one: a unit of 1000 gives the cap 999.
     */
    protected TextView unitLabel;
    protected TextView limitLabel;
    protected ImageView changeButton;
    /**
     * Price shortcut spinner. Its adapter puts a header row first, so itemSelectedListener
     * subtracts one from each position.
     */
    protected CustomGetPriceSpinner priceSpinner;
    /**
     * Dialog spec from a W1001/W1101 reply. showConfirmDialog parses only the first entry, in the
     * form message:button,key;button,key.
     */
    protected String[] accountNos;
    /**
     * Keys taken from accountNos by showConfirmDialog; the first button's key selects the linked
     * function to send.
     */
    protected String confirmSecondKey;
    protected String confirmFirstKey;
    protected DratetoCheckBox firstSellCheckBox;
    /**
     * Reply table from a WARN or W4001 reply. showAlertMessage reads TITLE and MESSAGE from it,
     * and showSimpleInfo reads SIMPLE.
     */
    protected Hashtable<String, String> alertInfo;
    protected TextView errorText;
    /**
     * The limit label recorded when isEtfLimit is set; showEtfLimitMessage2 puts it in place of
     * [0] in its message.
     */
    protected String etfLimitValue;
    protected StockEditText stockCodeEdit;
    /**
     * Unchecked by the first-sell listener whenever the first-sell box becomes checked.
     */
    protected DratetoCheckBox otherSellCheckBox;
    protected LinearLayout errorLayout;
    protected TextView infoLabel;
    /**
     * Rates parsed from the FINANCE and BEARISH entries of a W3007 reply when estimate-cost mode
     * is on.
     */
    protected double financeRate;
    protected double bearishRate;
    /**
     * Text shown in the W1000 view of the confirm layout when non-empty; that view is hidden when
     * this is empty.
     */
    protected String pendingCode;
    /**
     * True when the latest W3007 estimate reply had a non-empty ALERT entry. loadStatus then shows
     * that HTML, and the loan line's click does nothing when trade 3007 is 2.
     */
    protected boolean hasAlert;
    /**
     * Created in initViews. It is removed when an order is confirmed and put back after a
     * W1001/W1101 reply.
     */
    protected View.OnFocusChangeListener focusListener;
    /**
     * The header-wrapping adapter of the price spinner. It is recolored when the dropdown opens or
     * closes and looked up by position for the ETF limit check.
     */
    protected HeaderSpinnerAdapter alertHelper;
    protected AccountFlags limitChecker;
    /**
     * Holds the KNOW_AFTER flag. The cost explanation dialog opens on each view creation until its
     * OK button sets that flag.
     */
    protected EncryptedPreferences preferences;
    /**
     * W3007 reply kept for the first-sell path (type 3007 is 3 and the first-sell box is checked).
     * showHtmlDialog(true) and loadStatus(true) read it.
     */
    protected Hashtable<String, String> alternateHtmlInfo;
    /**
     * W3007 reply used for loan text, rates and the margin dialog. It is cleared on each stock
     * load.
     */
    protected Hashtable<String, String> estimateData;
    /**
     * Cleared before a margin or HTML dialog opens when trade 3007 is 2.
     */
    protected boolean autoRefresh = false;
    /**
     * Code of the last accepted GETSTK reply with .OD removed. The code field's focus listener
     * reloads only when the typed code differs from it or the price field is empty.
     */
    protected String lastStockId = "";
    /**
     * Gate for showAlarmExplainDialog, which clears it after showing the dialog once.
     */
    protected boolean busy = false;
    /**
     * Entries from index 5 of tradeAccounts onward. They are copied when extra fields are enabled
     * and entry 5 is longer than ten characters; fillTradeInfo maps at most ten of them.
     */
    protected String[] orderFields = null;
    /**
     * Follows the first-sell box. A stock load clears it when resetState is true and keeps it when
     * false.
     */
    protected boolean buyOverride = false;
    /**
     * Sent in TradeInfo as the price-locked Y/N flag. It is cleared by side changes, by
     * clearOrderForm and by a resetting stock load.
     */
    protected boolean priceLocked = false;
    /**
     * True when the server's LST4001 table contains the current market type; onConfirmClick then
     * sends a W4001 request.
     */
    protected boolean marketWarned = false;
    /**
     * True while the first-sell box is checked. updateSellAlert reads it to add the first-sell
     * notice to the confirm view.
     */
    protected boolean firstSellFlag = false;
    /**
     * True when the margin type is 3. It makes GETSTK request the margin inquiry and lets
     * loadStatus show loan text.
     */
    protected boolean canOrder = false;
    /**
     * True while the currency label is visible. buildTradeInfo then copies that label's tag into
     * TradeInfo.currency.
     */
    protected boolean confirmed = false;
    /**
     * Set when the page opens with SYDATA arguments. Waiting mode locks the opposite side, marks
     * the order as waiting and caps lots in checkLotMultiple. A W1001/W1101 reply clears it.
     */
    public boolean isWaiting = false;
    /**
     * Stop flags derived from a W3007 reply in estimate-cost mode.
     */
    protected boolean financeStopped = false;
    protected boolean bearishStopped = false;
    /**
     * Final field, set to 100 in the constructor.
     */
    final int pollIntervalMs;
    /**
     * Set when a limit price is chosen for a stock that passes isEtfLimitPrice;
     * showEtfLimitMessage2 reads it.
     */
    protected boolean isEtfLimit;
    /**
     * Code of the recommended security picked in orderClick's list.
     */
    protected String securityCode;
    /**
     * Lets the change button and validateCodeInput load a code. Touching the code field and
     * clearOrderForm set it; a started load clears it.
     */
    protected boolean canSubmit;
    /**
     * Set before an explicit load so the code field's focus-loss listener does not load a second
     * time. GETSTK and onActivityResult clear it.
     */
    protected boolean changeRequested;
    protected boolean confirmDialogShown;
    protected boolean sellSelected;
    /**
     * When set, an order reply clears the whole form through message 6; otherwise it only
     * re-enables confirm.
     */
    protected boolean priceLocked2;
    /**
     * Starts true. When false, onConfirmClick posts the tick alert once and sets it back to true.
     */
    protected boolean quantityLocked;
    protected boolean confirmClick;
    /**
     * When set, the next W3007 estimate reply opens the margin dialog (message 4) instead of
     * refreshing the loan line (message 1).
     */
    protected boolean inFlight;
    protected int selectedIndex5;
    /**
     * Boxed flag that starts TRUE. The first spinner choice that is not a limit fills the last
     * odd-lot deal price and clears it; later such choices fill the computed price.
     */
    protected Boolean pendingFlag;
    /**
     * Spinner labels. onCreateView replaces them with the server's SOPRICEFLAG_NAME list or a
     * shorter list chosen by SOLIMIT.
     */
    protected String[] priceItems;
    protected boolean quantityEdited;
    /**
     * Attached by setPriceButtonsEnabled when a quote exists, and removed again when it clears the
     * buttons.
     */
    private View.OnClickListener limitUpClick;
    private View.OnClickListener limitDownClick;
    /**
     * Main-thread dispatcher for the message codes posted by listeners and telegram callbacks.
     * While paused it returns at once, so messages that arrive then are dropped, not queued.
     */
    @SuppressLint("HandlerLeak")
    protected Handler uiHandler;
    protected RadioGroup.OnCheckedChangeListener bsCheckListener;
    protected RadioGroup.OnCheckedChangeListener typeCheckedListener;
    protected View.OnClickListener resetPriceClick;
    protected View.OnClickListener orderClick;
    private View.OnClickListener clickListener;
    protected AdapterView.OnItemSelectedListener itemSelectedListener;

    /**
     * Sets defaults and creates the listeners. Nothing is attached to a widget here; onCreateView
     * and setPriceButtonsEnabled attach them later.
     */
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
        // Default spinner labels: current price, limit up, flat and limit down, in the order the
        // fixed index branches in itemSelectedListener expect.
        priceItems = new String[]{"現價", "漲停", "平盤", "跌停"};
        quantityEdited = false;

        // Limit-up button: puts the limit-up label and tag #9 in the price field, then records the
        // ETF limit state with true.
        limitUpClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLimitUpState();
                updateLimitStatus(true);
            }
        };

        // Limit-down button: same as limit-up with the limit-down label, tag #1 and false.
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

                // Paused pages skip all UI work. A message posted while paused is lost, for
                // example the form rebuild after a quote.
                if (paused) return;

                switch (msg.what) {
                    // Quote accepted. Rebuilds the form for currentItem, reading the tick list
                    // from the odd-lot ticks while oddLot is set, which onCreate sets to true.
                    case 2:
                        setFirstSellVisible(false);
                        l7(false);
                        if (oddLot) {
                            onTickListUpdated(currentItem.oddIntraTick);
                        } else {
                            onTickListUpdated(currentItem.tick);
                        }
                        refreshOddLotDisplay();

                        // A pending prefill (tradeAccounts) is applied once, after the default
                        // values above, and showHint is then cleared so later quotes leave the
                        // fields alone.
                        if (showHint) {
                            showHint = false;
                            fillOrderFields();
                        }
                        refreshDayTradeState();
                        updateOptionalViews();

                        // Subscribes to price pushes for both the plain code and its .OD form.
                        subscribeQuotes();

                        if (dayTradeFlag) {
                            showDayTrade(true, "");
                        }
                        // Queues message 13, which shows the alarm explanation only when busy is
                        // set.
                        uiHandler.sendEmptyMessage(13);
                        // Earlier values are restored only when the saved oldPrice is non-empty, and
                        // this happens after the defaults above have been written, so the restored
                        // values win.
                        if (!TextUtils.isEmpty(oldPrice))
                            restoreOldValues();
                        // Hook for status-dependent views; it is empty in this class.
                        onStatusChanged();
                        break;
                    // Push update: redraws the five-level view.
                    case 0:
                        refreshBestFive();
                        break;
                    // Tick list handed over by onTickListUpdated.
                    case 99:
                        updateTickList((ArrayList) msg.obj);
                        break;
                    // W3007 estimate reply: refreshes the loan line from estimateData.
                    case 1:
                        refreshStatus();
                        break;
                    case 4:
                        showMarginDialog();
                        break;
                    // Order reply with a dialog spec; the AccountsObject carries the linked
                    // functions for the two buttons.
                    case 3:
                        showConfirmDialog((AccountsObject) msg.obj);
                        break;
                    case 5:
                        showJumpOrderDialog((String) msg.obj);
                        break;
                    case 16:
                        AccountDialog.showSelectDialog(functionCallback, (String) msg.obj);
                        break;
                    // Clears the form after a refused stock or after an order when priceLocked2 is
                    // set, then re-enables confirm.
                    case 6:
                        clearOrderForm();
                        resetConfirmButton();
                        priceLocked2 = false;
                        break;
                    // Opens the stock picker titled with the typed code. Picking a stock loads it;
                    // in order-only mode with setting 5 enabled, the form is cleared first unless
                    // a prefill is pending.
                    case 7:
                        IFunction callback = (IFunction) activity;
                        String title = (String) msg.obj;
                        callback.showDialog(new StockSelectListener() {

                            @Override
                            public boolean checkItem(STKItem stock, AlertItemInfo alertStock,
                                                  int index) {
                                // No entry is pre-marked in the picker.
                                return false;
                            }

                            @Override
                            public void onStockSelected(STKItem stock, int index) {
                                if (StockOrderPage.this.orderOnly && StockOrderPage.this.accountInfo.isSetting5Enabled()) {
                                    if (!StockOrderPage.this.showHint) {
                                        StockOrderPage.this.clearOrderForm();
                                    }
                                }
                                StockOrderPage.this.loadStock(stock.code);
                            }
                        }, title, 1);
                        break;
                    case 10:
                        showSimpleInfo();
                        break;
                    // Margin inquiry for the loaded stock. The argument "0" goes in as the first
                    // inquiry field.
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
                        PrefStore.showCheckCodeError(activity);
                        break;
                    // Hands a built TradeInfo and the confirm view to onTradeInfoBuilt, which is
                    // empty here.
                    case 18:
                        TradeInfo tradeInfo = (TradeInfo) msg.obj;
                        View v = getMainView();
                        onTradeInfoBuilt(tradeInfo, v);
                        break;
                    // W1000 reply content, passed to onResultHook.
                    case 17:
                        onResultHook(msg.obj);
                        break;
                    // Stock cannot be traded on this page: either an odd-lot market account or a
                    // status without bit 0x4000.
                    case 19:
                        showMessageDialog(ACCInfo.getMessage("MSG_TITLE"), ACCInfo.getMessage("CANT_TRADE"),
                                ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"));
                        break;
                }
            }
        };

        // Buy/sell change. It resets the override flags and both label colors, then tints the page
        // for the checked side. For buy, onStockChanged runs and the first-sell box is then hidden
        // again; for sell, onStockChanged alone decides whether the box shows.
        bsCheckListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing focus here stops the code field's focus-loss listener from firing later
                // for the same edit.
                if (stockCodeEdit != null) {
                    stockCodeEdit.clearFocus();
                }
                // A side change drops any first-sell override and the price lock chosen for the
                // other side.
                buyOverride = false;
                priceLocked = false;
                sellSelected = false;
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).setTextColor(
                        -6050126);
                ((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).setTextColor(
                        -6050126);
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
                    l7(false);

                    onPreLoad();
                } else {

                    // clearCheck reports -1. Both buttons are unchecked, the page returns to the
                    // neutral background, and the sell-mode hook is told sell is off.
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
                        l7(false);
                        onSellModeChanged(false);
                    }
                }
                // Runs for every change, including -1, so status views and price-dependent views
                // follow the side.
                onStatusChanged();
                onPriceChanged();
            }
        };

        // Session type change. Without a quote only the price step buttons are enabled. With a
        // quote the spinner returns to its header, and the share field and price field are
        // refilled for the new session.
        typeCheckedListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (stockCodeEdit != null) {
                    stockCodeEdit.clearFocus();
                }
                if (currentItem == null) {
                    ((ImageButton) rootView.findViewById(ViewIds.Price_In))
                            .setEnabled(true);
                    ((ImageButton) rootView.findViewById(ViewIds.Price_Dec))
                            .setEnabled(true);
                    return;
                }
                // Selecting the header row makes itemSelectedListener return at once (index -1),
                // so this reset does not rewrite the price.
                priceSpinner.setSelection(0);

                if (currentItem != null) {

                    unitLabel.setText("單位:股");

                    // The cap is unit minus one: unit "1000" shows 上限999.
                    String str = "上限" + (Integer.parseInt(currentItem.unit) - 1);
                    limitLabel.setText(str);
                }
                if (orderOnly) {
                    if (currentItem != null) {
                        // The share field (priceInput) gets the order-only default from setting
                        // 13, capped at unit minus one. With unit 1000, setting 300 fills 300 and
                        // setting 1500 fills 999; an empty setting leaves the field empty. Outside
                        // order-only mode it gets 1.
                        if (accountInfo.getSetting13().length() == 0) {
                            priceInput.setText("");
                        } else {

                            int N = Integer.parseInt(accountInfo.getSetting13());

                            if (N < Integer.parseInt(currentItem.unit) - 1) {
                                priceInput.setText(accountInfo
                                        .getSetting13());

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

                // Price field: in order-only mode tradeUtility.buildMessage picks a price from the
                // odd-lot deal, buy, sell and yClose values and account settings; otherwise the
                // last odd-lot deal is used.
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
                // The price becomes a typed value (tag M1) regardless of any limit label shown
                // before.
                quantityInput.setTextColor(-1);
                quantityInput.setTag("M1");
                quantityInput.setEnabled(true);
                // Passing false with a quote present enables and wires the limit-up, limit-down
                // and current-price buttons.
                setPriceButtonsEnabled(false);
                // In waiting mode the intraday odd-lot option is locked after a change.
                if (isWaiting) {
                    rootView.findViewById(ViewIds.RB_Intraday_Odd_lot).setEnabled(
                            false);
                }
                onStockChanged();
                onPreLoad();
                onStatusChanged();
            }
        };

        // Resets the price field to the last odd-lot deal (empty when there is none) with tag M1,
        // then moves focus to the share field.
        resetPriceClick = new View.OnClickListener() {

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
            }
        };

        orderClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only quotes with recommended securities open the list; otherwise the click does
                // nothing.
                if (currentItem.emergingRecommendSecurities != null) {
                    // Channel 1 lists column 1 of each pair as the visible text. The chosen row's
                    // column 0 is stored in securityCode.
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

        // Current-price button: same reset as resetPriceClick, and it also clears isEtfLimit when
        // the ETF limit check holds, since a typed price replaces the limit label.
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
                if (isEtfLimitPrice()) {
                    isEtfLimit = false;
                }
            }
        };

        // Maps a spinner choice onto the price field. With server flag names the choice is matched
        // by its label text; otherwise fixed indexes apply: 0 current, 1 limit (up or chosen by
        // side), 2 flat, 3 limit down, and anything else empties the price.
        itemSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first spinner entry is a header
                int index = position - 1;
                // Position 0 is the header row of HeaderSpinnerAdapter, so index -1 means nothing
                // was really chosen.
                if (index == -1) {
                    return;
                }
                // Server-supplied names are tested by substring, so any label containing the
                // limit-down text behaves as limit down whatever its position.
                if (tpParameters.getSOPRICEFLAG_NAME() != null) {
                    String[] flagNames = tpParameters.getSOPRICEFLAG_NAME();
                    if (flagNames[index].contains("跌停")) {
                        showLimitDownState();
                        priceInput.requestFocus();
                    } else if (flagNames[index].contains("平盤")) {
                        // The flat label is kept as text with tag #5; the real price comes from
                        // yClose when the order is resolved.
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
                                // The first plain choice after the page starts uses the last
                                // odd-lot deal and clears pendingFlag; later plain choices use the
                                // computed price.
                                if (!pendingFlag) {
                                    // Refills only when the field already has text, so an empty
                                    // price stays empty.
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
                        // Limit price mode 0 always means limit up. Mode 1 follows the side: buy
                        // gives limit up and sell gives limit down, which matches the two-item
                        // lists that SOLIMIT 1 builds.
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
                        // An index outside the fixed list empties the price and removes its tag,
                        // so validateOrder treats it as typed.
                        quantityInput.setText("");
                        quantityInput.setEnabled(true);
                        quantityInput.setTag(null);
                    }
                    // For one broker code, or when the account has the ETF limit flag, choosing a
                    // limit label on a stock that passes isEtfLimitPrice records which limit and
                    // shows the ETF message. Any other choice clears isEtfLimit. The label is read
                    // with the raw position because the adapter includes the header.
                    if (currentItem != null
                            && (accInfo.getBrokerCode().toUpperCase().equals("CAP") || accInfo.isFirst_ETF_limit)) {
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
                            // Returning here skips the reset of isEtfLimit below.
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

	
	/**警語*/
	protected TextView tv_after_loan;
	protected TextView tv_cover;
	/**委託類型*/
	protected ImageView ordertype;
	/**選單名稱用*/
	protected String mpName;
	
	
	
	/**
	 * Sent in TradeInfo as the over-buy Y/N flag.
	 */
	protected boolean overBuyChecked = false;
	/** 定價交易 */
	/**是否顯示辦理自購註記*/
	 /**放空交易 */
	

	@SuppressLint("HandlerLeak")


	/**點選漲跌停with限價預設值 */

	private void publishCostExplanation() {
		// Builds a request from the current user, account and the COST_EXPLANATION text and sends
		// it to the trade server. Both callbacks are empty, so any reply or disconnect is ignored.
		String stockIds = TradeRequestBuilder.buildRequestWithParam(userInfo.getUserId(),
				userInfo.getSelectedAccount().getBrokerId(), userInfo.getSelectedAccount().getAccountNo(),
				userInfo.getUserName(), userInfo.getLoginId(),
				CommonInfo.buildKey(), DeviceConfig.setting11,ACCInfo.getMessage("COST_EXPLANATION"),
				AppConfigHelper.getServerTime(), "1");

		PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerCode(), stockIds, new Listener() {
			@Override
			public void onMessage(TelegramResponse response) {
			}

			@Override
			public void onDisconnect() {
			}
		});
	}

	/**
	 * Moves a price by one tick in the direction given by tickMode: 1 steps up, 2 steps down, and
	 * any other value returns the price unchanged. The tick size comes from TickInfoUtil for the
	 * code, market and type at that price; with no tick info the price is returned as is.
	 */
	private String roundPriceToTick(String price, boolean roundUp) {
		String roundPrice = price;

		TickInfoUtil tickInfoUtil = TickInfoUtil.getInstance();
		TickInfo tickInfo = tickInfoUtil.findTickInfo(currentItem.code, currentItem.marketType,
				currentItem.marketType+currentItem.type, price, roundUp);

		if (tickInfo == null) {
			return roundPrice;
		}

		// BigDecimal keeps decimal tick sizes exact, so a remainder such as 0.02 is not lost to
		// float rounding.
		BigDecimal dividend = new BigDecimal(price);
		BigDecimal divisor = new BigDecimal(tickInfo.tick);

		BigDecimal mod = dividend.remainder(divisor);// 餘數

		// True only for a zero remainder. The pattern accepts zero written with or without decimal
		// zeros, so both 0 and 0.00 count as aligned.
		boolean isAligned = mod.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$");
		if(tickMode == 1) {
			// A price that equalsMax reports as the top of the range is not moved up.
			if (tickInfo.equalsMax(price))  //已達漲停或跌停，使用原來的
				return roundPrice;
			// Stepping up from an off-grid price first drops to the grid point below and then adds
			// one tick. With tick 0.05, 10.02 gives 10.00 + 0.05 = 10.05, and an aligned 10.05
			// gives 10.10.
			if(!isAligned)
				dividend = dividend.subtract(mod);
			roundPrice = dividend.add(divisor).toPlainString();
		}
		else if(tickMode == 2) {
			if (tickInfo.equalsMin(price))
				return roundPrice;
			// Stepping down from an off-grid price only drops to the grid point below: 10.02 gives
			// 10.00. An aligned price loses one tick: 10.05 gives 10.00.
			if(!isAligned){
				roundPrice = dividend.subtract(mod).toPlainString();
			}
			else
				roundPrice = dividend.subtract(divisor).toPlainString();
		}

		return roundPrice;
	}

	/**
	 * Resets the price field. A non-zero type empties it, makes it editable and re-enables the
	 * spinner, step buttons and the first price type. Type 0 refills it from the quote (computed
	 * price in order-only mode, else the last odd-lot deal), or empties it and disables the
	 * spinner when no quote exists.
	 */
	private void resetPriceInput(int type) {
		if(type != 0) {
			// Both branches reset selectedIndex5 to 0.
			selectedIndex5 = 0;
			quantityInput.setText("", TextView.BufferType.EDITABLE);
			quantityInput.setTextColor(-1);
			quantityInput.setEnabled(true);

			// Numeric keyboard with sign and decimal flags, so fractional prices can be typed.
			quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
			((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
			// postInvalidate only schedules a redraw, so the call works from any thread.
			quantityInput.postInvalidate();

			((RadioButton)rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		} else {
			selectedIndex5 = 0;
			if(currentItem != null) {
				priceSpinner.setEnabled(true);
				priceSpinner.setClickable(true);
				if(orderOnly) {
					if(currentItem != null) {
						quantityInput.setText(tradeUtility.buildMessage(currentItem.oddIntraDeal,currentItem.oddIntraBuy,currentItem.oddIntraSell,currentItem.yClose,accountInfo));
					} else {
						quantityInput.setText("");
					}
				} else {
					quantityInput.setText(currentItem.oddIntraDeal);
				}
				quantityInput.setEnabled(true);
				((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
				((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
			} else {
				quantityInput.setText("", TextView.BufferType.EDITABLE);
				priceSpinner.setEnabled(false);
				priceSpinner.setClickable(false);
				((ImageButton)rootView.findViewById(ViewIds.Price_Dec)).setEnabled(true);
				((ImageButton)rootView.findViewById(ViewIds.Price_In)).setEnabled(true);
				quantityInput.setEnabled(true);
			}

			quantityInput.setTextColor(-1);
			quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			quantityInput.postInvalidate();

		}
	}

	@Override
	public int getOrderPageId() {
		return 0;
	}
	
	/**
	 * Rejects an empty code, then applies the activity's validate with the KEY_IN_RULE4 and
	 * INPUT_RULE4 settings to the trimmed text.
	 */
	protected boolean isCodeValid() {
		String code = stockCodeEdit.getText().toString();
		if (TextUtils.isEmpty(code) || code.length() < 1) {
			return false;
		}

		if (!((IFunction) activity).validate(stockCodeEdit.getText()
				.toString().trim(), settingProperties.getProperty(
				"KEY_IN_RULE4"), settingProperties
				.getProperty("INPUT_RULE4"))) {
			return false;
		}
		return true;
	}

	protected void showMessageDialog(final String title, String msg, final String okStr){
		// The cost explanation title goes to showDialogWithAction so that its OK stores KNOW_AFTER
		// and may send the acknowledgement. Any other title gets a plain dialog whose button only
		// dismisses it.
		if(title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE"))){
			showDialogWithAction(title, msg, okStr, true);
		}else{
			CustomDialog.Builder builder = new CustomDialog.Builder(activity);
			builder.setTitle(title);

			// A null message is shown as an empty one instead of being passed to the builder.
			if(msg == null)
				msg = "";

			builder.setMessage(msg);

			builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			CustomDialog dlg = (CustomDialog) builder.build();
			// Touches outside the dialog do not dismiss it; only the button does.
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		}
	}

	/**
	 * After the base handling, retags and recolors the price field from its text. Text containing
	 * the limit-down, flat or limit-up label gets #1, #5 or #9; any other non-empty text is a
	 * typed price with tag M1. An empty field keeps its old tag.
	 */
	@Override
	public void onInputChanged() {
		super.onInputChanged();
		if (quantityInput != null) {//委託價格
			if (quantityInput.getText().length() > 0) {
				String curPrice = quantityInput.getText().toString();
				if (curPrice.contains("跌停")) {
					quantityInput.setTextColor(-16751104);
					quantityInput.setTag("#1");
				} else if (curPrice.contains("平盤")) {
					quantityInput.setTextColor(-1);
					quantityInput.setTag("#5");
				} else if (curPrice.contains("漲停")) {
					quantityInput.setTextColor(-65536);
					quantityInput.setTag("#9");
				} else{
					quantityInput.setEnabled(true);
					quantityInput.setTextColor(-1);
					quantityInput.setTag("M1");
				}
			}
		}

	}

	@Override
	protected View createActionBarView(LayoutInflater inflater, ViewGroup group) {
		return inflater.inflate(LayoutIds.actionbar_trade_order_v2, group, false);
	}

	@Override
	protected void initPriceView() {
		// The tick list uses a vertical layout that never scrolls, with rows capped at maxRows
		// (onCreate sets 5).
		priceView = (RecyclerView) rootView.findViewById(ViewIds.PriceView);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity){
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};

		priceView.setLayoutManager(layoutManager);
		priceAdapter = new PriceDetailAdapter(activity, tickData);

		priceAdapter.setRowLimit(maxRows);
		priceAdapter.setForceStockUnit(true);
		// With a quote the adapter is bound to it and the tick list is posted through uiHandler;
		// without one it shows empty rows.
		if(currentItem != null) {
			priceAdapter.setStkItem(currentItem);
			onTickListUpdated(currentItem.tick);
		} else {
			priceAdapter.resetRows();
		}
		priceView.setAdapter(priceAdapter);
	}

	/**
	 * Checks whether the current server time lies between the two given times of today.
	 * @param startTimeStr as format: "hhmm"
	 * @param stopTimeStr as format: "hhmm"
	 */
	protected boolean isWithinTradingTime(String startTimeStr, String stopTimeStr) {
		// Server time comes as yyyyMMddHHmmss. Start and stop are built on the same date with
		// seconds and milliseconds zeroed, so 09:00:59 on the server counts as 09:00.
		String timeStr = PrefStore.formatServerTime(NetworkManager.getInstance().getServerTimeDiff());

		// build the dates of the passed parameters
		String yearStr = null;
		String monthStr = null;
		String dayStr = null;
		Calendar currentCal = Calendar.getInstance();
		Calendar startCal = Calendar.getInstance();
		Calendar stopCal = Calendar.getInstance();

		if(timeStr.length() == 14) { // Date = "yyyyMMddhhmmss"
			yearStr = timeStr.substring(0, 4);
			monthStr = timeStr.substring(4, 6);
			dayStr = timeStr.substring(6, 8);
			String hrStr = timeStr.substring(8, 10);
			String minStr = timeStr.substring(10, 12);

			currentCal.set(Calendar.YEAR, Integer.parseInt(yearStr));
			currentCal.set(Calendar.MONTH, Integer.parseInt(monthStr) - 1);
			currentCal.set(Calendar.DATE, Integer.parseInt(dayStr));
			currentCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hrStr));
			currentCal.set(Calendar.MINUTE, Integer.parseInt(minStr));
			currentCal.set(Calendar.MILLISECOND, 0);
			currentCal.set(Calendar.SECOND, 0);
		}

		if(startTimeStr.length() == 4) { // time = "hhmm"
			String startHrStr = startTimeStr.substring(0, 2);
			String startMinStr = startTimeStr.substring(2, 4);

			startCal.set(Calendar.YEAR, Integer.parseInt(yearStr));
			startCal.set(Calendar.MONTH, Integer.parseInt(monthStr) - 1);
			startCal.set(Calendar.DATE, Integer.parseInt(dayStr));
			startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHrStr));
			startCal.set(Calendar.MINUTE, Integer.parseInt(startMinStr));
			startCal.set(Calendar.SECOND, 0);
			startCal.set(Calendar.MILLISECOND, 0);
		}

		if(stopTimeStr.length() == 4) { // time = "hhmm"
			String stopHrStr = stopTimeStr.substring(0, 2);
			String stopMinStr = stopTimeStr.substring(2, 4);

			stopCal.set(Calendar.YEAR, Integer.parseInt(yearStr));
			stopCal.set(Calendar.MONTH, Integer.parseInt(monthStr) - 1);
			stopCal.set(Calendar.DATE, Integer.parseInt(dayStr));
			stopCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stopHrStr));
			stopCal.set(Calendar.MINUTE, Integer.parseInt(stopMinStr));
			stopCal.set(Calendar.SECOND, 0);
			stopCal.set(Calendar.MILLISECOND, 0);
		}

		// Both ends are exclusive: with start 0900 and stop 1330, exactly 09:00 and 13:30 give
		// false, while 09:01 and 13:29 give true.
		if(!currentCal.after(startCal) || !currentCal.before(stopCal)) {
			return false;
		}

		return true;
	}

	/**
	 * Shows the caller's text, or the table's SIMPLE entry when that text is empty, then attaches
	 * the HTML dialog to the loan line.
	 */
	protected void applyAccountInfo(Hashtable<String, String> visAllotted, boolean visAllottedReady, String simpleText) {
		showLoanText(TextUtils.isEmpty(simpleText) ? visAllotted.get("SIMPLE") : simpleText);
		bindLoanLink(visAllotted, visAllottedReady);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Saves the code field's tag under IDCODE, the price text under oldPrice and the share
		// text under oldVol. onCreate reads them back under the same keys.
		super.onSaveInstanceState(outState);

		if(stockCodeEdit != null && stockCodeEdit.getTag() != null) {
			outState.putString("IDCODE", stockCodeEdit.getTag().toString());
		}
		if(quantityInput != null)
		{
			outState.putString("oldPrice", pageTextM1 = quantityInput.getText().toString());
		}
		if(priceInput != null)
		{
			outState.putString("oldVol", pageTextN1 = priceInput.getText().toString());
		}

	}

	/**
	 * Empties the ET_Price field by id and sets its tag to an empty string, which matches neither
	 * M1 nor any limit tag.
	 */
	protected void clearPriceField(){
		((EditText) rootView.findViewById(ViewIds.ET_Price)).setTextColor(-1);
		((EditText) rootView.findViewById(ViewIds.ET_Price)).setText("");
		rootView.findViewById(ViewIds.ET_Price).setEnabled(true);
		rootView.findViewById(ViewIds.ET_Price).setTag("");
	}

	/**
	 * OK stores KNOW_AFTER as true. For the cost explanation title, and only when the account asks
	 * for the log, it also sends publishCostExplanation.
	 */
	protected void showDialogWithAction(final String title, String msg,final String okStr,final boolean finishActivity) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle(title);

		if(msg == null)
			msg = "";

		builder.setMessage(msg);

		builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (preferences.getBoolean("KNOW_AFTER", false) == false) {
					preferences.putBoolean("KNOW_AFTER", true);
				}

				if (title.equals(ACCInfo.getMessage("COST_EXPLANATION_TITLE")) && accInfo.isSendCostExplanationLog()) {
					publishCostExplanation();
				}

				dialog.dismiss();
			}
		});

		CustomDialog dlg = (CustomDialog) builder.build();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();

		// A page query held while pendingRestore was set (a restored page) is sent once, and the flag is then cleared so
		// it is not sent again.
		if(pendingRestore && !TextUtils.isEmpty(restoredCode)){
			// The query result handle is kept in selectedIndex, as other sends on this page do.
			selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildPageQuery(restoredCode), StockOrderPage.this);
			pendingRestore = false;
		}

	}

	@Override
	protected void onTickListUpdated(ArrayList<String[]> tickList) {
		// Hands the list to uiHandler as message 99, so updateTickList runs on the handler's
		// thread instead of the caller's.
		Message tickListMsg = new Message();
		tickListMsg.what = 99;
		tickListMsg.obj = tickList;
		uiHandler.sendMessage(tickListMsg);
	}

	/**
	 * The view built for the confirm dialog; it is null until the first confirm.
	 */
	protected View getMainView(){
		return confirmView;
	}

	protected void showAccountResult(AccountsObject obj, boolean isPendingRequest){
		// With isWelmeTraMsg the result view is posted. Otherwise a dialog shows the server
		// message for a pending request, or the generic done text.
		if(accInfo.isWelmeTraMsg())
			postAccountResult(obj);
		else
			postErrorDialog(isPendingRequest ? obj.getMsg(): ACCInfo.getMessage("O_DONE"));
	}

	@Override
	public void onStockCodeEntered(String stockId) {
		// Without a user there is no account to trade with, so no load is attempted.
		if(userInfo == null) {
			//Display message if the user data may be lost
			postErrorDialog(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			return;
		}

		if(stockId.equals(""))
		{
			postErrorDialog(ACCInfo.getMessage("O_STKID_W"));
		} else {
			loadStock(stockId);
		}

	}

	@Override
	protected void onBestFiveUpdated(String[] newOrder) {

		// A null array means resubmit what the form holds. The fields are packed into a six-slot
		// prefill, the side is reapplied, and submitAfterValidation reloads the code. A non-null
		// array is a new prefill: currentItem is dropped, its code is loaded without .OD, entry 1
		// goes to the share field and entry 4 picks the side.
		if (null == newOrder) {
			String[] tmp = new String[6];
			// Array slots: 0 is the code, 1 is the priceInput text, 2 is empty, 3 is "G", 4 is
			// "B", "S" or "", and 5 is the quantityInput text.
			tmp[0] = stockCodeEdit.getText().toString();
			tmp[2] = "";
			tmp[1] = priceInput.getText().toString();
			tmp[5] = quantityInput.getText().toString();

			RadioButton refRB = (RadioButton) rootView.findViewById(ViewIds.s_rb_buy);
			if (refRB.isChecked()) {
				tmp[4] = "B";
			}
			else if ((refRB = (RadioButton) rootView.findViewById(ViewIds.s_rb_sell)).isChecked()) {
				tmp[4] = "S";
			}else{
				tmp[4] = "";
			}

			// Slot 3 is filled but not read by fillOrderFields.
			tmp[3] = "G";

			resetConfirmButton();

			tradeAccounts = tmp;
			// showHint makes message 2 apply this prefill once the reloaded quote arrives.
			showHint = true;
			// Price pushes for the old code stop before the reload.
			if(NetworkManager.getInstance().containsPushListener(pushListener))
				NetworkManager.getInstance().removePushListener(pushListener);

			stockCodeEdit.setText(tradeAccounts[0]);

			if(tradeAccounts[4].equals("B"))
			{
				RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.s_rb_buy);
				rb.setChecked(true);
				setBuySellState("1");
			}
			else if(tradeAccounts[4].equals("S"))
			{
				RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.s_rb_sell);
				rb.setChecked(true);
				setBuySellState("2");
			}
			else
			{
				// An empty side clears both buttons without firing the side listener.
				setBuySellState("0");
			}

			// With priceLocked2 set, the resulting order reply clears the form instead of only
			// re-enabling confirm.
			priceLocked2=true;
			// do submit order
			submitAfterValidation();
		} else {
			resetConfirmButton();
			{
				// The old quote is dropped so GETSTK takes the new reply as currentItem instead of
				// merging into the old one.
				currentItem = null;
			}

			tradeAccounts = newOrder.clone();

			// The prefill's code starts a load at once; the rest of the prefill waits for the
			// quote through showHint.
			if (!TextUtils.isEmpty(tradeAccounts[0])) {
				onStockCodeEntered(tradeAccounts[0].replaceAll(".OD", ""));
			}
			priceInput.setText(tradeAccounts[1]);

			if (tradeAccounts[4].equals("B"))
			{
				RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.s_rb_buy);
				rb.setChecked(true);
				setBuySellState("1");
			}
			else if (tradeAccounts[4].equals("S"))
			{
				RadioButton rb = (RadioButton) rootView.findViewById(ViewIds.s_rb_sell);
				rb.setChecked(true);
				setBuySellState("2");
			}
			else
			{
				setBuySellState("0");
			}
			priceLocked2=true;
		}
	}

	/**
	 * Copies the form into a new TradeInfo: titles, market code from the code field's tag, market
	 * and type, side, order type name, session, price, share count, unit, certificate data and the
	 * Y/N flags.
	 */
	protected TradeInfo buildTradeInfo(View v) {
		TradeInfo tmp = new TradeInfo();
		
		tmp.setAccountTitle(accountTitle.getText().toString());
		tmp.setStockTitle(stockCodeEdit.getText().toString() + stockName.getText().toString());
		tmp.setMarketCode(stockCodeEdit.getTag().toString());
		
		tmp.setMarketType(currentItem.marketType);
		tmp.setStockType(currentItem.type);
		
		// Side effect: the stock type is also stored in the static OrderParams.lastKey.
		OrderParams.lastKey = currentItem.type;

		String buySellState = "0";
		View buyRB = v.findViewById(ViewIds.s_rb_buy);
		// Anything other than a checked buy button is recorded as a sell, including a page with no
		// side selected.
		if (((RadioButton)buyRB).isChecked())
		{
			buySellState = "0";
			tmp.setBuySell("B");
			tmp.setBuySellText(((RadioButton)buyRB).getText().toString());
		} else {
			buySellState = "1";
			tmp.setBuySell("S");
			View sellRB = v.findViewById(ViewIds.s_rb_sell);
			tmp.setBuySellText(((RadioButton)sellRB).getText().toString());
		}
		
		tmp.setOrderCategory("C");
		
		if (buySellState.equals("0"))
		{
			if (((RadioButton)v.findViewById(ViewIds.RB_After_Odd_lot)).isChecked()) {
				tmp.setOrderTypeName(ACCInfo.getMessage("AFTER_BUY"));
			} else {
				tmp.setOrderTypeName(ACCInfo.getMessage("INTRADAY_BUY"));
			}
		} else {
			if (((RadioButton)v.findViewById(ViewIds.RB_After_Odd_lot)).isChecked()) {
				tmp.setOrderTypeName(ACCInfo.getMessage("AFTER_SELL"));
			} else {
				tmp.setOrderTypeName(ACCInfo.getMessage("INTRADAY_SELL"));
			}
		}
		
		// Session 1 when the after-hours odd-lot option is checked, otherwise 3.
		tmp.setSessionType(((RadioButton)v.findViewById(ViewIds.RB_After_Odd_lot)).isChecked() ? "1" : "3");

		// Tag M1 sends the typed text as the price. A limit or flat label sends its tag (#9, #1 or
		// #5) as the price and keeps the label as display text. Anything else sends the text.
		String tmpPrice = quantityInput.getText().toString().trim();
		if (quantityInput.getTag().equals("M1"))
		{
			tmp.setPrice(quantityInput.getText().toString().trim());
			tmp.setPriceText(quantityInput.getText().toString().trim());
		}
		else if (tmpPrice.contains("漲停")||tmpPrice.contains("跌停")||tmpPrice.contains("平盤")) {
			tmp.setPrice(quantityInput.getTag().toString().trim());
			tmp.setPriceText(quantityInput.getText().toString().trim());
		} else {
			tmp.setPrice(quantityInput.getText().toString().trim());
			tmp.setPriceText(quantityInput.getText().toString().trim());
		}
		// Share count from the ET_VOL field, stored both as volume and as order volume.
		tmp.setVolume(((EditText)v.findViewById(ViewIds.ET_VOL)).getText().toString().trim());
		tmp.setOrderVolume(tmp.getVolume());

		tmp.setTradeUnit(String.valueOf(currentItem.unit));

		if (accInfo.isExtraFieldEnabled()) {
			fillTradeInfo(tmp);
		}

		// The current user is re-read so the certificate lookups below use the active account.
		userInfo = userGroup.getCurrentUser();

		if (tpParameters.isCERT64()) {
			tmp.setCertificate(AccountFilterHelper.fetchCertificate(activity, userInfo));
		}

		// The certificate OU is looked up by the CA personal id, or by the user id when that id is
		// empty.
		String branchCode = TextUtils.isEmpty(userInfo.getStockDetail().getCaPersonalId()) ? userGroup.getCurrentUser().getUserId() : userInfo.getStockDetail()
				.getCaPersonalId();
		String ou = CertHelper.getOu(activity, brokerId, branchCode);
		tmp.setCertOu(ou);

		tmp.setOverBuy(overBuyChecked ? "Y" : "N");
		tmp.setPriceLocked(priceLocked ? "Y" : "N");
		tmp.setOrderStatus(sellSelected ? "Y" : "N");
		// Currency is copied only while updateCurrencyLabel has marked the label as shown.
		if (confirmed) {
			TextView txt_curr = (TextView) v.findViewById(ViewIds.tv_curr);
			if (txt_curr != null && txt_curr.getTag() != null) {
				tmp.currency = (String) txt_curr.getTag();
			}
		}

		tmp.setMemo("");

		return tmp;
	}

	/**
	 * Hook run by message 18; empty in this class.
	 */
	protected void onTradeInfoBuilt(TradeInfo info, View v) {
		// to be implemented
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		updateOrderHint();
	}

	/**
	 * Hook run after side, type and loan status changes; empty in this class.
	 */
	protected void onPreLoad()
	{
		
	}

	/**
	 * Shows three shortcut buttons that open the order list, deal list and modify screens through
	 * AccountDialog. They appear for one broker code unless CommonInfo.timeout is 100003, or
	 * whenever the account enables them.
	 */
	protected void setupQuickLaunchButtons() {
		if ((accInfo.getBrokerCode().equals(("KGI")) && CommonInfo.timeout != 100003) || accInfo.isShowFunctionButtons()) {
			rootView.findViewById(ViewIds.funcBTNLayout).setVisibility(View.VISIBLE);
			TextView orderNotification = (TextView) rootView.findViewById(ViewIds.Btn_Account_entrust);
			TextView tradeNotification = (TextView) rootView.findViewById(ViewIds.Btn_Account_deal);
			TextView modifyEntrustment = (TextView) rootView.findViewById(ViewIds.Btn_Account_modify);

			// Show correct btn Name
			orderNotification.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN1", "委託回報"));
			tradeNotification.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN2", "成交回報"));
			modifyEntrustment.setText(ACCInfo.getMessageOrDefault("SO_QUICK_LAUNCH_BTN3", "刪改"));

			orderNotification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDialog.create((IFunction) StockOrderPage.this.activity).openAccountItem("Btn_Account_entrust", "LIST");
				}
			});

			tradeNotification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDialog.create((IFunction) StockOrderPage.this.activity).openAccountItem("Btn_Account_deal", "LIST");
				}
			});

			modifyEntrustment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDialog.create((IFunction) StockOrderPage.this.activity).openAccountItem("Btn_Account_modify", "LIST");
				}
			});

			// The same highlight color is applied to all three buttons.
			if(accInfo.isHighlightOrderStockOrderButtons()) {
				orderNotification.setTextColor(-9344);
				tradeNotification.setTextColor(-9344);
				modifyEntrustment.setTextColor(-9344);
			}
		}
	}

    /**
     * Applies the prefill array once the first quote has arrived. Entry 1 is a share count with
     * entry 2 as its divisor, entry 4 the side, and entry 5 either a price or a limit tag, or the
     * start of the extra fields. Used count and price entries are blanked so a later call does not
     * apply them again.
     */
    public void fillOrderFields() {
        if (tradeAccounts != null) {
            if (tradeAccounts[1].equals("") == false && tradeAccounts[2].equals("") == false)
            {
                // With both entries, a count at least the divisor fills the quotient, rounded
                // down: 2500 over 1000 gives 2. A smaller count selects intraday odd-lot and fills
                // the count itself.
                if (Integer.parseInt(tradeAccounts[1]) >= Integer.parseInt(tradeAccounts[2])) {
                    priceInput.setText(String.valueOf(Integer.parseInt(tradeAccounts[1]) / Integer.parseInt(tradeAccounts[2])));
                } else {
                    ((RadioButton) rootView.findViewById(ViewIds.RB_Intraday_Odd_lot)).setChecked(true);
                    priceInput.setText(tradeAccounts[1]);
                }
                tradeAccounts[1] = "";
            } else if (tradeAccounts[1].equals("") == false && tradeAccounts[2].equals("")) {
                // A count without a divisor is filled as is.
                priceInput.setText(tradeAccounts[1]);
            } else if (tradeAccounts[1].equals("")) {
                // No count: setting 13 in order-only mode, otherwise 1.
                if (orderOnly) {
                    priceInput.setText(accountInfo.getSetting13());
                } else {
                    priceInput.setText("1");
                }
            }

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

                // A waiting order locks the opposite side so the prefilled side cannot be changed.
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
                // A prefill with five or fewer entries leaves no side selected.
                RadioGroup rg = (RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS);
                rg.clearCheck();
            }

            if (tradeAccounts.length > 5) {
                // Extra-field mode: an entry 5 longer than ten characters marks every entry from 5
                // onward as an order field, so a nine-entry prefill gives four order fields.
                if (accInfo.isExtraFieldEnabled() == true && tradeAccounts[5].length() > 10) {
                    // keep every entry from index 5 on as order fields
                    orderFields = new String[tradeAccounts.length - 5];
                    for (int i = 5; i < tradeAccounts.length; i++) {
                        orderFields[i - 5] = tradeAccounts[i];
                    }
                } else if (tradeAccounts[5].equals("") == false && tradeAccounts[5].equals("--") == false)
                {
                    // #9 and #1 fill the limit labels with their tags; any other value is a typed
                    // price. Empty and -- leave the price alone.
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
            // The cursor moves to the end of the share field.
            priceInput.setSelection(priceInput.getText().length());
        }
    }


    protected void showEtfLimitMessage() {
        if (isEtfLimitPrice()) {
            ACCInfo.getInstance();
            String msg = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG");
            DialogHelper.createAlert(activity, msg).show();
        }
    }

    @Override
    public void onTradeReady() {
        // Runs once the password step is done. It disables confirm and lets sendOrder sign. The
        // empty-password check comes after sendOrder, so signing has already run when it stops the
        // order.
        postProgress(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        // Waiting mode marks the order as a waiting order before signing.
        if (isWaiting == true)
            tradeInfo.setWaitingOrder("Y");
        sendOrder();
        // A missing user id is taken from the first user in the group.
        if (TextUtils.isEmpty(userInfo.getId()))
            userInfo.setId(userGroup.getUser(0).getId());
        if (userInfo.getPassword().equals("")) {
            ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetConfirmButton();
            dismissProgress();
            return;
        }
        // Sends only if sendOrder left orderReady true; otherwise sendTpOrder shows the failure.
        sendTpOrder();
    }

    /**
     * Hook for W1000 reply content (message 17); empty in this class.
     */
    protected void onResultHook(Object object) {
        // default no-op
    }


    public void showSimpleInfo() {
        // Shows alertInfo's SIMPLE entry as HTML in the confirm view; a missing or empty entry
        // leaves the view as it is.
        if (alertInfo.get("SIMPLE") != null && alertInfo.get("SIMPLE").equals("") == false) {
            confirmView.findViewById(ViewIds.TV_Data4).setVisibility(View.VISIBLE);
            ((TextView) confirmView.findViewById(ViewIds.TV_Data4)).setText(Html.fromHtml(alertInfo.get("SIMPLE")));
        }
    }

    @Override
    public void refreshBestFive() {
        // Loads currentItem into the five-level view in odd-lot mode, with sizes converted from
        // fixed values to pixels.
        if (bestFiveView != null) {
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setIsOrderPage(true);
            bestFiveView.loadItem(currentItem, oddLot);
            bestFiveView.setVirtual(false);
            bestFiveView.setTextSize(DisplayUtil.toPixel(activity, 20));
            bestFiveView.setTopTextSize(DisplayUtil.toPixel(activity, 18));
            bestFiveView.setTopHeight(DisplayUtil.toPixel(activity, 20));
            bestFiveView.invalidate();
        }
    }


    /**
     * Hook; when it returns true, onCreateView hides the cost explanation button and text.
     */
    protected boolean isSpecialMode() {
        return false;
    }

    /**
     * True when the login data's SHOW_STOCK_MSG is Y, or when trade 3007 is on with type 2 and the
     * account does not have margin flag 0 set (or there are no account settings).
     */
    protected boolean shouldShowStockMsg() {
        boolean showStockMsg = false, marginFlag = false;

        if (tpLibAdapter.getLoginHelper().containsKey("SHOW_STOCK_MSG")) {
            showStockMsg = (((String[]) tpLibAdapter.getLoginHelper().getValue("SHOW_STOCK_MSG"))[0].equals("Y")) ? true : false;
        }

        if (tpParameters.getTrade3007() != 0 && tpParameters.getType3007() == 2)
            marginFlag = true;

        if (((accountInfo == null || !accountInfo.isMarginFlagSet(0)) && marginFlag) || showStockMsg) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDayTradeChanged(Boolean isDayTrade) {
        // Hides the day-trade message first. It is shown again when day trading is off, or when it
        // is on and bit 0x80 of the odd-lot product status is set with a non-empty message.
        UserInfo info = userGroup.getCurrentUser();
        TextView tv = (TextView) rootView.findViewById(ViewIds.StockDayTradeMsg);
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }
        if (isDayTrade == false) {
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(info.getStockDetail().getStockDtMsg());
            }
        } else {
            if (currentItem != null) {
                try {
                    String str = currentItem.oddIntraProductStatus;
                    // An empty or null status counts as no flags; a non-numeric one is caught
                    // below and leaves the message hidden.
                    long flag = str != null && !str.isEmpty() ? Long.parseLong(currentItem.oddIntraProductStatus) : 0;
                    if ((flag & 0x80) > 0 && tv != null && !TextUtils.isEmpty(info.getStockDetail().getStockDtMsg())) {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(info.getStockDetail().getStockDtMsg());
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


    /**
     * Price times share count, returned as a whole number. #9, #1 and #5 are replaced by the
     * quote's upPrice, downPrice and yClose. Example: 25.5 × 40 gives 1020. The int cast drops any
     * fraction, so 25.55 × 3 gives 76.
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
     * Maps a limit tag to the quote's price; other text, an empty string or a missing quote
     * returns the input unchanged.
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

    @Override
    public void onDropdownDismissed() {
        priceSpinner.setBackground(activity.getResources().getDrawable(DrawableRes.order_get_price_spinner_selector, null));
        alertHelper.updateTextColor(false);
    }

    /**
     * Column 1 of each pair when channel is 1, column 0 otherwise, in the quote's order.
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
     * Same mapping as resolveLimitPrice, with the checks chained so at most one replacement is
     * applied.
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

    /**
     * A user-driven load that also resets the override and lock flags.
     */
    public void loadStock(String textCode) {
        loadStockInfo(textCode, true);
    }

    /**
     * Clears loan and estimate state, shows progress and stops price pushes before querying. A
     * code without .OD is queried with an inline listener that only checks the listing. A code
     * ending in .OD is queried with this page as the listener, so onMessage builds the form from
     * the reply.
     */
    public void loadStockInfo(String code, boolean resetState) {
        showLoanText(null);
        estimateData = null;
        alternateHtmlInfo = null;
        // resetState false keeps the first-sell override and price lock; the push-driven reloads
        // in onOrderUpdate pass false.
        buyOverride = resetState ? false : buyOverride;
        priceLocked = resetState ? false : priceLocked;
        // The confirm dialog flag is reset for every load.
        confirmDialogShown = false;
        if (firstSellCheckBox != null) firstSellCheckBox.setChecked(buyOverride);
        l7(priceLocked);
        postProgress(ACCInfo.getMessage("STOCK_INFO_LOAD"));
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        PublishTelegram telegram = PublishTelegram.getInstance();
        if (!code.endsWith(".OD")) {
            telegram.sendStockQuery("S", QueryBuilder.getInstance().buildPageQuery(code), new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    new STKItem();
                    StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                            AppConfigHelper.copyAll(response.rawData));
                    STKItem item = result.items.get(0);
                    if (item != null && item.marketType != null) {
                        String type = item.type;
                        // Only markets 01, 02 and 06 with a type other than ZZ go on to the .OD
                        // query.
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
                                    // Reached for an odd-lot market account (market 06 with
                                    // odd-lot enabled) or a status with bit 0x4000 clear. Message
                                    // 19 explains, and message 6 clears the form after currentItem
                                    // is dropped.
                                    StockOrderPage.this.uiHandler.sendEmptyMessage(19);
                                    StockOrderPage.this.dismissProgress();
                                    StockOrderPage.this.currentItem = null;
                                    StockOrderPage.this.uiHandler.sendEmptyMessage(6);
                                    return;
                                }
                            }
                            // Second step: loadStock resets the flags again and queries the .OD
                            // form, whose reply reaches onMessage.
                            StockOrderPage.this.loadStock(StockOrderPage.this.currentItem.code + ".OD");
                            return;
                        }
                    }
                    // Listing refused. An item error opens the picker (message 7) with the typed
                    // code and drops the quote; otherwise an unavailable message is shown.
                    if (item != null && !TextUtils.isEmpty(item.error)) {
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

                // Timeout: re-enables confirm, ends loading and reports the failure.
                @Override
                public void onDisconnect() {
                    StockOrderPage.this.resetConfirmButton();
                    StockOrderPage.this.loadingStock = false;
                    StockOrderPage.this.dismissProgress();
                    StockOrderPage.this.postErrorDialog("伺服器回應逾時,請重新確認您設定的股票。");
                }
            });
        } else {
            // The result handle is kept in selectedIndex, and queryCode records the .OD code just
            // sent.
            selectedIndex = telegram.sendStockQuery("S", QueryBuilder.getInstance().buildPageQuery(code), this);
            this.queryCode = code;
            if (stockCodeEdit != null) {
                AppConfigHelper.hideKeyboard(activity, stockCodeEdit);
            }
        }
    }

    /**
     * Set when sendMarginInquiry sends; while set, further inquiries are skipped. onDisconnect and
     * resetPendingFlag(false) clear it.
     */
    protected boolean inquiryPending;
    /**
     * Cleared when the first-step query times out.
     */
    protected boolean loadingStock;

    /**
     * Clears inquiryPending when passed false; the return value is true in both cases.
     */
    protected boolean resetPendingFlag(boolean inquiryMode) {
        if (!inquiryMode) {
            inquiryPending = false;
        }
        return true;
    }

    protected boolean checkPriceValid(CharSequence sequence) {
        // An off-grid price posts the tick alert with a line break put into the message.
        boolean orderValid = isTickValid(sequence.toString());
        if (!orderValid) {
            String alertMsg = ACCInfo.getFormattedMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n");
            postErrorDialog(alertMsg);
        }

        return orderValid;
    }

    protected boolean isTagValid(EditText input) {
        if (input == null || input.getText().toString().isEmpty())
            return false;
        // True when the field has text and its tag is #1, #5, #9 or M.
        return isMarketPrice(input.getTag().toString());
    }

    @Override
    public void onLoading(boolean start) {
        // While the code error strip is showing nothing reloads, so an invalid code is not sent
        // again.
        if (errorLayout.getVisibility() == View.VISIBLE)
            return;

        if (start)
            submitAfterValidation();
    }

    /**
     * True when the quote has no price range: both limits empty, an upper limit starting 9999 or
     * 9995 with a lower limit of 0.01, both limits 0, or market 06. Without a quote it is false.
     */
    protected boolean isPriceLimitDisabled() {
        boolean limitDisabled = false;
        if (currentItem != null) {
            String luPrice = currentItem.upPrice;
            String ldPrice = currentItem.downPrice;
            if ((TextUtils.isEmpty(luPrice)
                    && TextUtils.isEmpty(ldPrice))
                    || (luPrice.startsWith("9999") || luPrice.startsWith("9995")) && ldPrice.equals("0.01")
                    || (luPrice.equals("0") && ldPrice.equals("0"))
                    || (currentItem.marketType.equals("06")))
                limitDisabled = true;
        }
        return limitDisabled;
    }

    /**
     * True only for market 06 when the account enables odd lots; loadStockInfo and GETSTK refuse
     * such stocks with message 19.
     */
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
        // A hidden first-sell box counts as unchecked even if its checked state is true.
        if (firstSellCheckBox != null && firstSellCheckBox.isShown()) {
            checked = firstSellCheckBox.isChecked();
        }

        return checked;
    }

    protected boolean isAccountTypeRestricted() {
        boolean isReadOnly = false;
        // The current user is re-read first, so the check follows account switches.
        userInfo = userGroup.getCurrentUser();

        String AccType = userInfo.getCurrentDetail().getType();
        // Account types 2 and 3 return true; every other type returns false.
        if (AccType.equals("2")
                || AccType.equals("3")) {
            return true;
        }

        return isReadOnly;
    }

    /**
     * Hook checked by onStockChanged before showing the first-sell box; false here.
     */
    protected boolean isReadOnlyMode() {
        return false;
    }

    protected void showConfirmDialog(final AccountsObject account) {
        if (accountNos != null) {
            // Parses the first entry as message:first,key;second,key. For example
            // "Proceed?:Yes,K1;No,K2" gives the message "Proceed?", buttons Yes and No, and keys
            // K1 and K2.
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
                            // The first button sends the reply's linked function for its key to
                            // the trade server, if one exists, and stops price pushes.
                            if (account.hasLinkFunc(confirmFirstKey)) {
                                postProgress("委託單送出處理中...");
                                String linkFunc = account.getLinkFunc().get(confirmFirstKey);
                                selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getTradeServerCode(), linkFunc, StockOrderPage.this);
                                NetworkManager.getInstance().removePushListener(pushListener);
                            }
                        }
                    })
                    .setNegativeButton(secondButton, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The second button only re-enables confirm; the dialog cannot be
                            // cancelled otherwise.
                            resetConfirmButton();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }


    @SuppressLint("HandlerLeak")


    protected boolean isMode3() {
        // True when resolveMarginType gives 3.
        return resolveMarginType() == 3;
    }

    /**
     * Cleared by W3007 replies and failed replies.
     */
    protected boolean queryPending;
    @SuppressLint("HandlerLeak")
	private View.OnClickListener currentPriceClick;

	@Override
	public void onMessage(TelegramResponse data) {
		final TelegramResponse TelegramResponse = data;
		// Handles the reply by function id when both error and result codes are 0. Otherwise it
		// shows the server message, clears queryPending and re-enables confirm. UI work is handed
		// to uiHandler, and progress is dismissed after each branch that breaks.
		if (TelegramResponse.errorCode == 0 && TelegramResponse.resultCode == 0) {
			final TPTelegramData TPTelegramData = TelegramFactory.createTelegram(activity, TelegramResponse);
			switch (TPTelegramData.funcID) {
			// A failed check-code reply clears ServerCHKCODE and shows the check-code error
			// (message 15); a success stores the table and shows its TITLE/MESSAGE alert (message
			// 14).
			case "WARN":
				if (!TPTelegramData.isSuccess()) {
                    accInfo.ServerCHKCODE = "";

                    dismissProgress();
					resetConfirmButton();
					uiHandler.sendEmptyMessage(15);
					return;
				}
				alertInfo = (Hashtable<String, String>) TPTelegramData.tp;

				uiHandler.sendEmptyMessage(14);
				break;
			// Margin inquiry reply. A failure is handled like a failed WARN.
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
				// ALERT is read before the split below, so hasAlert follows every W3007 reply.
				hasAlert = !TextUtils.isEmpty(((Hashtable<String, String>) TPTelegramData.tp).get("ALERT"));
				// With type 3007 equal to 3 and the first-sell box checked, the reply is the
				// first-sell table shown through message 8; otherwise it becomes estimateData.
				if (tpParameters.getType3007() == 3 && isCheckBoxChecked()) {
					alternateHtmlInfo = (Hashtable<String, String>) TPTelegramData.tp;

					uiHandler.sendEmptyMessage(8);
				} else {
                    estimateData = (Hashtable<String, String>) TPTelegramData.tp;
                    // Estimate-cost mode parses the rates. A missing FINANCE or BEARISH sets the
                    // stop flag, but STOP_FINANCE and STOP_BEARISH are read afterwards and decide
                    // the final values (absent means false). A SIMPLE text containing 查無資券 sets
                    // both stops.
                    if (accInfo.isEstimateCost) {
                        String isFinance = estimateData.get("FINANCE");
                        if (isFinance != null && !estimateData.get("FINANCE").equals("")) {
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
                    // A pending inFlight request opens the margin dialog once; otherwise the loan
                    // line refreshes.
                    if (inFlight) {
                        inFlight = false;
                        uiHandler.sendEmptyMessage(4);
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
				break;
			// Stock information reply used for the confirm view's SIMPLE line (message 10).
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
			// Order reply. A message is shown either as the jump dialog (when showLogo) or as the
			// result. A dialog spec goes to showConfirmDialog, and HTML opens the account
			// selector. Every path except the dialog spec then clears or re-arms the form through
			// sendOrRefresh.
			case "W1001":
			case "W1101":
				AccountsObject OReturn1 = (AccountsObject) TPTelegramData.tp;
				if (OReturn1.getMsg() != null) {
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

				// Puts back the code field's focus listener removed when the order was confirmed,
				// and ends waiting mode.
				stockCodeEdit.setOnFocusChangeListener(focusListener);
				isWaiting = false;
				break;
			// Result content goes to onResultHook through message 17 only when present.
			case "W1000":
				if (TPTelegramData.tp != null){
					Message msg = new Message();
					msg.obj = TPTelegramData.tp;
					msg.what = 17;
					uiHandler.sendMessage(msg);
				}
				break;
			// Quote reply for the .OD query, which builds or refreshes the form.
			case "GETSTK":
				boolean isAccountType = false;
				new STKItem();
				StockBatch RS = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(TelegramResponse.rawData));
				final STKItem FinalSTKItem = RS.items.get(0);
				// A refused listing is handled as in loadStockInfo's inline listener, with the
				// same market and type checks.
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
				// The fresh quote is merged into currentItem in place; with no current item yet,
				// the quote becomes the current item.
				if (currentItem == null) {
					currentItem = ProgressTelegram;
				} else {
					// An existing quote is merged in place, so references other views hold to
					// currentItem stay current.
					StockItemHelper.updateItem(currentItem, ProgressTelegram);
				}
				// A non-empty alarm explanation is shown as an error dialog on every quote reply.
				if (currentItem != null && currentItem.alarmProductExplain != null
						&& !currentItem.alarmProductExplain.equals("")) {
					postErrorDialog(currentItem.alarmProductExplain);
				}

				if (currentItem != null && currentItem.error == null) {
					if (isOddLotMarket()) {
						uiHandler.sendEmptyMessage(19);
						isAccountType = true;
					}

					// Market types missing from the server's trade list are also refused.
					if (!tpParameters.getTradeList().contains(currentItem.marketType)) {
						postErrorDialog(ACCInfo.getLabel("O_STOCK_UNAVAILBLE"));
						isAccountType = true;
					}

					// With a trade restriction present, a matching market-and-type code ends the
					// case here. The warn request and the lastStockId update below are then
					// skipped.
					if (accInfo.getAccountTypes() != null) {
						String DESC = currentItem.marketType + currentItem.type;
						if (AccountFilterHelper.containsAccountType(DESC)) {
							postErrorDialog(ACCInfo.getLabel("O_STOCK_UNAVAILBLE"));
							break;
						}
					}
					// Only a stock with no refusal rebuilds the form (message 2); a refused stock
					// leaves the switch here.
					if (!isAccountType) {
						// canOrder is re-read from the margin type for each stock.
						canOrder = isMode3();
						uiHandler.sendEmptyMessage(2);
						dismissProgress();
					} else {
						break;
					}
				}

				// For markets other than odd-lot, the margin inquiry (message 12) runs when
				// canOrder or shouldShowStockMsg is true; otherwise only the status hook runs.
				if (canOrder && !isOddLotMarket()) {
					uiHandler.sendEmptyMessage(12);
				}else if (!isOddLotMarket() && shouldShowStockMsg()) {
					uiHandler.sendEmptyMessage(12);
				} else if(!canOrder){
					onStatusChanged();
				}
				// A market type listed in LST4001 makes onConfirmClick request W4001 stock
				// information.
				marketWarned = TPParameters.getInstance().getLST4001() != null && TPParameters.getInstance().getLST4001().containsKey(currentItem.marketType);

				// The warning query is sent only when preferences set GET_STOCK_WARNING to Y; its
				// WARN reply returns to this method.
				if (preferenceProperties.containsKey("GET_STOCK_WARNING")
						&& preferenceProperties.getProperty("GET_STOCK_WARNING").equals("Y")) {
					String reqMap = TradeRequestBuilder.buildWarnRequest(userGroup.getCurrentUser(), currentItem.code, CommonInfo.buildKey(),
							DeviceConfig.setting11, AppConfigHelper.getServerTime(), brokerId);

					PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerId(),
							reqMap, this);
				}
				// Explicit load finished, so focus loss may trigger loads again.
				changeRequested = false;
				// lastStockId drops the .OD suffix so it compares equal to the typed code.
				if (currentItem != null && currentItem.code != null) {
					if (currentItem.code.contains(".OD")) {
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
    // OK clears or re-arms the form; the other button opens the order query screen with the @W3005
    // code.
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
						AccountsDetail.accountTitle = "@W3005";

						AccountDialog.create(functionCallback).openWithCode(100121, "@W3005");
					}
				}).show();
	}

	/**
	 * Returns the page to its empty state: stops pushes, forgets the quote and prefill, empties
	 * the code, name and labels, disables the price shortcuts, resets the price and share fields
	 * and the spinner, and disables confirm. canSubmit becomes true so the next code entry loads.
	 */
	protected void clearOrderForm() {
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
		// Intraday odd-lot becomes the selected session again.
		rootView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);
		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE)).check(ViewIds.RB_Intraday_Odd_lot);

		clearPriceField();
		resetPriceAdapter();

		// The side is cleared only in order-only mode with feature 0 and no pending prefill.
		if (orderOnly && accountInfo.isFeatureEnabled(0) && !showHint) {
			resetBuySell();
		}

		// resetPriceSpinner(true) re-enables the spinner through resetPriceInput(-1), so disabling
		// it has to come after.
		resetPriceSpinner(true);
		priceSpinner.setEnabled(false);
		priceSpinner.setSelection(0);
		rootView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);
		// Share field back to the default count.
		setDefaultVolume();
		showLoanText(null);
		rootView.findViewById(ViewIds.tv_curr).setVisibility(View.GONE);
		rootView.findViewById(ViewIds.nobuynosell).setVisibility(View.GONE);
		clearBestFive();
		refreshViews();
		priceAdapter.reset();

		buyOverride = false;
		changeRequested = false;
		canSubmit = true;
		priceLocked = false;
    setFirstSellVisible(false);
		l7(false);
		pageText = "";
		stockCodeEdit.requestFocus();
		setConfirmEnabled(false);
	}

  // true disables the limit-up, limit-down and current-price buttons
  protected void setPriceButtonsEnabled(boolean clear) {
    // A true argument or a missing quote detaches and disables all three buttons; otherwise the
    // limit buttons are rewired and enabled.
    final Button limitUpBtn = (Button) rootView.findViewById(ViewIds.btn_limit_up);
    final Button limitDownBtn = (Button) rootView.findViewById(ViewIds.btn_limit_down);
    final Button currentBtn = (Button) rootView.findViewById(ViewIds.btn_current_price);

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
    // The current-price button is wired and enabled only when it has no listener, so a button that
    // already has one keeps its enabled state.
    if (currentBtn != null && !currentBtn.hasOnClickListeners()) {
      currentBtn.setEnabled(true);
      currentBtn.setOnClickListener(clickListener);
    }
  }

	protected void showAlertIfAllowed(String stkId) {
		// Skipped when odd-lot trading is open on the account. The argument goes in as the
		// inquiry's first field, with an empty loan market.
		if (!accInfo.isOpenOddLotTrading()) {
			sendMarginInquiry(stkId, "");
		}
	}

	protected boolean isEtfLimitPrice() {
		// Applies only with flag D or the account's ETF limit flag.
		if (limitChecker.isFlagD() || accInfo.isFirst_ETF_limit) {
			// True for markets 01 and 02 when the quote shows the open range (upper limit starting
			// 9999 or 9995 and lower limit 0.01).
			if (currentItem != null && (currentItem.upPrice.startsWith("9999") || currentItem.upPrice.startsWith("9995"))
					&& currentItem.downPrice.equals("0.01")
					&& (currentItem.marketType.equals("01") || currentItem.marketType.equals("02"))) {
				return true;
			}
		}
		return false;
	}

	protected void showLimitDownState() {
		// Puts the limit-down label and tag #1 in the price field, moves focus to the share field,
		// then warns when the ETF rule applies.
		quantityInput.setText("跌停");
		priceInput.requestFocus();
		quantityInput.setTextColor(-16751104);
		quantityInput.setTag("#1");

		showEtfLimitMessage();
	}

	/**
	 * Limit-up counterpart, with tag #9.
	 */
	protected void showLimitUpState() {
		quantityInput.setText("漲停");
		priceInput.requestFocus();
		quantityInput.setTextColor(-65536);
		quantityInput.setTag("#9");

		showEtfLimitMessage();
	}

	protected void showOrderConfirm() {
		// Shows confirmView in a non-cancelable dialog styled by side. OK records the code,
		// removes the code field's focus listener and starts the password chain unless
		// TradeUtility.isAvailable() is true, in which case it only re-enables confirm.
		alertDialog = (CustomDialog) DialogHelper.with(activity).setView(confirmView).setTitle("委託確認").setCancelable(false)
		.setPositiveButton(ACCInfo.getLabel("ORDER_OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(!stockCodeEdit.getText().toString().trim().equals("")){
					((IFunction)activity).setTexts("ORDER_ODD", "stk_id", stockCodeEdit.getText().toString().trim());
				}
				stockCodeEdit.setOnFocusChangeListener(null);
				TradeUtility.getInstance();

				if (TradeUtility.isAvailable()) {
					resetConfirmButton();
				} else if (!cancelling) {
					// cancelling is set before the chain starts so a second tap does not start
					// another send.
					cancelling = true;

					// Order: feature 14 order password, then a stored trade password when TPWD is
					// 1, then a transaction password when CAPWD is non-zero, and otherwise
					// straight to onTradeReady.
					if (accountInfo != null && accountInfo.isFeatureEnabled(14)) {
						checkOrderPassword();
					} else if (TPParameters.getInstance().getTPWD() == 1) {
						String fileName = PrefStore.buildKey("HideTradeDialog", userGroup
								.getCurrentUser().getId());
						// A saved hide-dialog entry means the stored trade password is reused
						// without a prompt.
						byte[] tempB = CertificateUtils.loadCertBytes(activity, fileName);

						if (tempB != null) {
							byte[] tp = CertificateUtils.loadCertBytes(activity, PrefStore
									.buildKey("TWPD", userGroup
											.getCurrentUser().getId()));
							String password = FileStorage.decodeUtf8Trimmed(tp);
							tradeInfo.setTradePassword(password);
							onTradeReady();
						} else {
							showTradePasswordDialog();
						}
					} else if (TPParameters.getInstance().getCAPWD() != 0) {
						showTransactionPasswordDialog();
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
				// Back re-enables confirm; returning false leaves the key to the dialog's normal
				// handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					resetConfirmButton();
				}

				return false;
			}
		}).create(true, tradeInfo.getBuySell().trim().equals("B"));
		alertDialog.show();
	}

	/**
	 * Turns the price text into a numeric price, using tickMode set by the caller (1 up, 2 down).
	 * A limit or flat label resolves to upPrice, downPrice or yClose without a tick step; mode 0
	 * gives an empty string. A number is clamped to the range before it is moved one tick.
	 */
	protected String adjustPrice(String price, boolean isStartOfTrading) {
		if (currentItem != null && !TextUtils.isEmpty(price)) {
			if (price.contains("漲停") || price.contains("跌停") || price.contains("平盤")) {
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
				// The resolved label is now a plain, editable price.
				quantityInput.setTextColor(-1);
				quantityInput.setEnabled(true);
			} else {
				if (hasPriceLimit(currentItem)) {
					BigDecimal upPrice = new BigDecimal(currentItem.upPrice);
					BigDecimal downPrice = new BigDecimal(currentItem.downPrice);
					BigDecimal currentPrice = new BigDecimal(price);

					// Stepping up from a price at or above the upper limit gives the upper limit,
					// and a price below the lower limit gives the lower limit. With range 9.00 to
					// 11.00 and tick 0.05, 10.98 becomes 11.00.
					if (tickMode == 1) {
						if (currentPrice.compareTo(upPrice) >= 0) {
							price = PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.upPrice);
						} else if (currentPrice.compareTo(downPrice) < 0) {
							price = PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.downPrice);
						} else {
							price = roundPriceToTick(price, isStartOfTrading);
						}
					} else if (tickMode == 2) {
						// Stepping down mirrors this: above the upper limit gives the upper limit,
						// and at or below the lower limit gives the lower limit, so 9.00 stays
						// 9.00.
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
					// A stock without a price range is only moved by the tick.
					price = roundPriceToTick(price, isStartOfTrading);
				}
			}
		}
		return price;
	}

	/**
	 * Colors the TV_Data2 line, and for one broker id when isEtfLimit is set, replaces [0] with
	 * the recorded limit label.
	 */
	protected void showEtfLimitMessage2() {
		String msg = ACCInfo.getLabel("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
		TextView lblETFLimit = ((TextView) confirmView.findViewById(ViewIds.TV_Data2));
		lblETFLimit.setTextColor(-65536);
		if (accInfo.getBrokerId().toUpperCase().equals("CTY") && isEtfLimit) {
			lblETFLimit.setText(msg.replace("[0]", etfLimitValue));
		}
	}

	protected void sendPriceQuery(String stkId) {
		// Subscribes to pushes for the code, then adds the push listener once.
		PublishTelegram.getInstance().sendStocksByList("P", stkId);

		if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().addPushListener(pushListener);
		}
	}

	@Override
	protected void onOrderUpdate(Record record) {
		PublishTelegram telegram = PublishTelegram.getInstance();

		// Push connection events. Count 0 on the name returned by getExchangeServiceType resumes a
		// load held back by suppressFlag, and count 0 on P resubscribes the current quote. Once
		// both have been seen, a pending stockText is reloaded without resetting flags. Count 1 on
		// S or P clears both markers.
		switch (record.count) {
		case 0:
			if (!paused) {
				if (record.name.equals(telegram.getExchangeServiceType(stockText, true))) {
					if (suppressFlag && !stockText.equals("")) {
						final String pendingText = stockText;
						// The runnable keeps its own copy of the code, so clearing stockText right
						// after posting does not affect it.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (actionBar != null) {
									actionBar.show();
								}

								stockCodeEdit.setTag(pendingText);

								// false keeps the first-sell override and price lock across this
								// reload.
								loadStockInfo(pendingText, false);
							}
						});

						// stockText is cleared right after the runnable is posted; the runnable
						// uses the code captured before that.
						suppressFlag = false;
						stockText = "";
					}

					refreshFlag = true;
				} else if (record.name.equals("P")) {
					loadingFlag = true;
					// Resubscribes only when the S connection is up and the quote has no error.
					boolean isConnected = NetworkManager.getInstance().isConnected("S");
					if (currentItem != null && TextUtils.isEmpty(currentItem.error) && isConnected) {
						sendPriceQuery(currentItem.code);
					}
				}

				if (refreshFlag && loadingFlag) {
					if (!TextUtils.isEmpty(stockText)) {
						// This runnable reads stockText when it runs, not when it is posted.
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
			if (record.name.equals("S") || record.name.equals("P")) {
				refreshFlag = false;
				loadingFlag = false;
			}
			break;
		}
	}

	/**
	 * Resets the price input when asked or when there is no quote; the -1 argument takes the
	 * emptying branch.
	 */
	protected void resetPriceSpinner(boolean reset) {
		if (reset || currentItem == null) {
			resetPriceInput(-1);
		}
	}

	/**輸入的股票不存在警告!!*/
	@SuppressLint("HandlerLeak")

	public void sendOrder() {
		// Prepares TradeInfo for sending; sendTpOrder does the sending. With CA (account flag or
		// stock detail needing CA) it signs, using the server's RAWSO template when there is one
		// and an OrderRequestBuilder request otherwise. Without CA only raw data from RAWSO is
		// attached.
		if(isSignDisabled()) {
			orderReady = false;
			return;
		}
		orderReady = true;
		
		boolean isUnifiedStockTradeAccount=userInfo.getStockDetail().isNeedCA();
		if(accInfo.isCaEnabled()||isUnifiedStockTradeAccount) {

			Hashtable<String, String> rawSO = TPParameters.getInstance().getRAWSO();

			// Template path: the raw message is built from RAWSO, and certificate serial, subject
			// and OU are taken for the CA id, or for the decoded user id when the CA id is empty.
			if(rawSO != null && !rawSO.isEmpty()) {
				String orderMsg = buildRawData(0, rawSO);
				
				String resultMsg = null;
				
				String rawAcc = "";
				if (TextUtils.isEmpty(userInfo.getStockDetail().getCaId())) {
					rawAcc = userInfo.getDecodedId();
				} else {
					rawAcc = userInfo.getStockDetail().getCaId();
				}
				
				tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, rawAcc));
					
				tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, rawAcc));
					
				// For one broker id, MD5 mode is set to 0 and the common name is filled from the
				// certificate serial.
				if (brokerId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);

					tradeInfo.setCaCommonName(CertSignFacade.getCertSerial(activity, brokerId, rawAcc));
				}
					
				tradeInfo.setCertOu(CertHelper.getOu(activity, brokerId, rawAcc));

				// A non-zero CAZERO setting adds a NUL character to the end of the message before
				// it is decoded and signed.
				if(TPParameters.getInstance().getCAZERO() != 0) {
					orderMsg += (char) 00;
				}
                
				resultMsg = app.util.BaseFragment.decodeSingle(tradeInfo, orderMsg);
					
				CertHelper.updateOldCaFlag(activity, brokerId, rawAcc);
					
				// A signing exception marks signFailed, so sendTpOrder reports the signing message
				// instead of the generic one.
				try {
					tradeInfo.setSignature(CertSignFacade.signData(activity, brokerId, rawAcc, resultMsg, (tpParameters.getP7() == 1) ? true : false));
				} catch(Exception e) { // 簽章失敗
					signFailed = true;
					orderReady = false;
				}
			} else {
				// No template: OrderParams is filled from the user, account and TradeInfo, and
				// OrderRequestBuilder builds the request pair.
				OrderParams orderParams = new OrderParams();
				
				orderParams.setType(userInfo.getStockDetail().getType());
				orderParams.setBranchCode(userInfo.getStockDetail().getBranchCode());
				orderParams.setMp(userInfo.getMp());
				orderParams.setNeedCA(userInfo.getStockDetail().isNeedCA());
				orderParams.setAccount(userInfo.getStockDetail().getAc());
				orderParams.setUserId(userInfo.getDecodedId());
				orderParams.setProductCode(tradeInfo.getProductCode());
				orderParams.setLotUnit(1);
				orderParams.setVolume(tradeInfo.getVolume());
				// Direction code 'A' for buy and 'B' otherwise.
				orderParams.setDirection(((tradeInfo.getSide().equals("B") ? (int) 'A' : (int) 'B')));
				
				// Trade kind, checked in order: '$' for day trade, '%' when order status is Y, '!'
				// for pay type C, '"' for pay type D, and '#' otherwise.
				orderParams.setTradeKind(tradeInfo.getDayTradeFlag().equals("Y") ? (int) '$' :
							((tradeInfo.getOrderStatus().equals("Y") ? (int) '%' : 
								(tradeInfo.getPayType().equals("C") ? (int) '!' : 
									(tradeInfo.getPayType().equals("D") ? (int) '\"' : (int) '#')))));
				
				orderParams.setMarketType(
						(tradeInfo.getMarketFlag().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_INTRADAY")
						);
				orderParams.setOrderTime(app.util.BaseFragment.formatNow("yyyyMMddHHmmss"));

				orderParams.setIp(userInfo.getIp());
				orderParams.setUnit(String.valueOf(Integer.parseInt(currentItem.unit)));
				
				// price tag: M1 typed price, #1 limit down, #5 flat, #9 limit up
				String priceType = rootView.findViewById(ViewIds.ET_Price).getTag().toString();
				// A typed price is sent with flag '4' and its text. Tags map #1 to '3', #5 to '2',
				// #9 to '1' and M to '7' with price 0. An empty tag matches none and leaves the
				// flag unset here.
				if(priceType.equals("M1")) {
					orderParams.setPriceFlag((int)'4');
					orderParams.setPrice(((EditText)rootView.findViewById(ViewIds.ET_Price)).getText().toString().trim());
				} else {
					if(priceType.equals("#1")) {
						orderParams.setPriceFlag((int)'3');
					}
					if(priceType.equals("#5")) {
						orderParams.setPriceFlag((int)'2');
					}
					if(priceType.equals("#9")) {
						orderParams.setPriceFlag((int)'1');
					}
					if(priceType.equals("M")) {
						orderParams.setPriceFlag((int)'7');
					}
					
					orderParams.setPrice("0");
				}
				
				orderParams.setQuantity(Integer.parseInt(tradeInfo.getQuantity()));
				
				// For one broker id, a nine-entry prefill sets the referer to k.
				if(brokerId.equals("MLS")) {
					orderParams.setQuantity(Integer.parseInt(tradeInfo.getQuantity()));

					if(tradeAccounts != null && tradeAccounts.length == 9) {
						Properties.getInstance().referer = "k";
					}
				}
				
				orderParams.setType(userInfo.getStockDetail().getType());
				orderParams.setRemark("");

				// buildRequests reads the order from the static currentOrder, so it must be set
				// first.
				OrderRequestBuilder.currentOrder = orderParams;
				
				// For the broker below, entry 0 is signed as plain text and entry 1 is
				// base64-encoded as raw data; other brokers decode entry 0 before signing it.
				String resultInfo[] = OrderRequestBuilder.buildRequests(activity,
						brokerId,
						"1", AppConfigHelper.getServerTime());
				
				Base64Codec baseUtil = new Base64Codec();
				if (brokerId.equals("DCN")) {
					TPParameters.getInstance().setMD5(0);

					tradeInfo.setCertSerial(CertSignFacade.getCertSubject(activity, brokerId, userInfo.getDecodedId()));

					tradeInfo.setCaCommonName(CertSignFacade.getCertSerial(activity, brokerId, userInfo.getDecodedId()));

					tradeInfo.setRawData(baseUtil.encode(FileStorage.getUtf8Bytes(resultInfo[1])));

					CertHelper.updateOldCaFlag(activity, brokerId, userInfo.getDecodedId());

					try {
						tradeInfo.setSignature(CertSignFacade.signPlain(activity, brokerId, userInfo.getDecodedId(), resultInfo[0]));
					} catch(Exception e) {
						signFailed = true;
						orderReady = false;
					}
				} else {
					tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, userInfo.getDecodedId()));

					tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, userInfo.getDecodedId()));
						
					tradeInfo.setCertOu(CertHelper.getOu(activity, brokerId, userInfo.getDecodedId()));
					
					resultInfo[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, resultInfo);

					CertHelper.updateOldCaFlag(activity, brokerId, userInfo.getDecodedId());

					try {
						tradeInfo.setSignature(CertSignFacade.signData(activity, brokerId,
								userInfo.getDecodedId(), resultInfo[0], (tpParameters.getP7() == 1) ? true : false));
					} catch(Exception e) {
						signFailed = true;
						orderReady = false;
					}					
				}
			}
		} else {
			// Without CA only the raw data from a RAWSO template is attached, and there is no
			// signature.
			Hashtable<String, String> rawSO = TPParameters.getInstance().getRAWSO();

			if(rawSO != null && !rawSO.isEmpty()) {
				String orderMsg = buildRawData(0, rawSO);
				tradeInfo.setRawData(app.util.BaseFragment.decodeWithConfigSign(orderMsg));
			}
		}
	}
	
	protected void sendOrRefresh() {
		// priceLocked2 clears the whole form (message 6); otherwise confirm is only re-enabled.
		if(priceLocked2) {
			uiHandler.sendEmptyMessage(6);
		} else {
			resetConfirmButton();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result ends the explicit load state.
		changeRequested = false;
		
		// Request 100 returns a new prefill array under sodata, kept in tradeAccounts.
		if(requestCode == 100){
			if(data != null){
				tradeAccounts = data.getStringArrayExtra("sodata");
			}
		}
	}

	protected void sendTpOrder() {
		// Sends a W1001 request only when sendOrder succeeded and the quantity is non-empty; the
		// reply returns to onMessage as W1001/W1101.
		if (orderReady && !tradeInfo.getQuantity().equals("")) {
			setConfirmEnabled(false);
			// The account refresh is requested before the order is sent.
			requestAccountRefresh();
			
			String message = TradeRequestBuilder.buildW1001DefaultRequest(userInfo, tradeInfo, 
					CommonInfo.buildKey(), DeviceConfig.deviceId, AppConfigHelper.getServerTime(), "G:" + brokerId);
			// The previous result text is cleared before the new request goes out.
			tradeInfo.setResultMessage("");
			this.selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getTradeServerCode(), message, this);

		} else {
			// Otherwise the signing message is shown if signing failed, and the generic message if
			// not, with defaults when the texts are missing.
			String message = com.drateto.securities.object.Message.getInstance().getMessage("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
			postErrorDialog((signFailed ? com.drateto.securities.object.Message.getInstance().getMessage("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!") : message));
			resetConfirmButton();
			dismissProgress();
		}
	}
	
	protected void subscribeQuotes() {
		if(currentItem != null) {
			sendPriceQuery(currentItem.code);
			// Both the plain code and the .OD code are subscribed, so pushes for either reach
			// onItemUpdated.
			sendPriceQuery(currentItem.code + ".OD");
		}
	}
	
	/**
	 * Copies orderFields into extra fields 1 to 10 by position; entries past the tenth are
	 * ignored.
	 */
	protected void fillTradeInfo(TradeInfo trade) {
		if (orderFields == null) {
			return;
		}
		for (int i = 0; i < orderFields.length; i++) {
			switch (i) {
			case 0:
				trade.setExtraField1(orderFields[i]);
				break;
			case 1:
				trade.setExtraField2(orderFields[i]);
				break;
			case 2:
				trade.setExtraField3(orderFields[i]);
				break;
			case 3:
				trade.setExtraField4(orderFields[i]);
				break;
			case 4:
				trade.setExtraField5(orderFields[i]);
				break;
			case 5:
				trade.setExtraField6(orderFields[i]);
				break;
			case 6:
				trade.setExtraField7(orderFields[i]);
				break;
			case 7:
				trade.setExtraField8(orderFields[i]);
				break;
			case 8:
				trade.setExtraField9(orderFields[i]);
				break;
			case 9:
				trade.setExtraField10(orderFields[i]);
				break;
			}
		}
	}

	protected void showMarginDialog() {
		// Trade 3007 set to 2 switches auto refresh off before the dialog shows.
		if(tpParameters.getTrade3007() == 2) {
			autoRefresh = false;
		}
		// estimateData's HTML is wrapped with the account stylesheet and shown in a web view
		// dialog.
		String html = estimateData.get("HTML");
		DratetoWebView wv = new DratetoWebView(activity);
		wv.initSettings();
		wv.loadDataWithBaseURL("about:blank", buildHtml(loadAccountsCss(), html), "text/html", "utf-8", null);
		new AlertDialog.Builder(activity)
				.setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN"))
				.setView(wv)
				.setPositiveButton("關　閉", null)
				.show();
	}

	@Override
	public void onDisconnect() {
		// Timeout: clears the inquiry lock so a later inquiry can be sent.
		resetConfirmButton();
		inquiryPending = false;
		dismissProgress();
		postErrorDialog("伺服器回應逾時,請重新確認您設定的股票。");
	}
	
	protected void validateCodeInput() {
		// Loads a 1- to 6-character code when canSubmit allows it or no quote is loaded. A code
		// that fails the input rules is shown in the error color with the error strip.
		if (canSubmit || (!canSubmit && currentItem == null)) {
			if (stockCodeEdit != null && stockCodeEdit.getText().toString().length() <= 6
					&& stockCodeEdit.getText().toString().length() >= 1) {
				if (!((IFunction) activity).validate(stockCodeEdit.getText().toString().trim(),
						settingProperties.getProperty("KEY_IN_RULE4"), settingProperties.getProperty("INPUT_RULE4"))) {
					stockCodeEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.errorText));
					errorLayout.setVisibility(View.VISIBLE);
					return;
				}
				// changeRequested is set before the load so the focus-loss listener skips its own
				// load.
				changeRequested = true;
				onStockCodeEntered(stockCodeEdit.getText().toString());
				canSubmit = false;
			}
		}
		if (stockCodeEdit != null) {
			AppConfigHelper.hideKeyboard(activity);
		}
	}
	
	protected void setBuySellState(String flag) {
		RadioButton buyButton = (RadioButton) rootView.findViewById(ViewIds.s_rb_buy);
		RadioButton sellButton = (RadioButton) rootView.findViewById(ViewIds.s_rb_sell);
		
		// "1" checks buy, "2" checks sell, and anything else clears both.
		if(flag.equals("1")) {
			buyButton.setChecked(true);
			sellButton.setChecked(false);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundBuy));
		} else if(flag.equals("2")) {
			buyButton.setChecked(false);
			sellButton.setChecked(true);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundSell));
		} else {
			((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(null);
			((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
			((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_BS)).setOnCheckedChangeListener(bsCheckListener);
			// The clear branch detaches bsCheckListener around clearCheck, so no -1 callback runs
			// its reset logic.
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
		}
	}

	protected void showHtmlDialog(boolean isOdd) {
		if(tpParameters.getTrade3007() == 2) {
			autoRefresh = false;
		}
		// isOdd true shows alternateHtmlInfo, the first-sell table, instead of estimateData.
		String html = !isOdd ? estimateData.get("HTML") : alternateHtmlInfo.get("HTML");
		WebView wv = new DratetoWebView(activity);
		wv.loadDataWithBaseURL("about:blank", buildHtml(loadAccountsCss(), html), "text/html", "utf-8", null);
		new AlertDialog.Builder(activity)
				.setTitle(ACCInfo.getString("ALLOCATION_OF_MARGIN"))
				.setView(wv)
				.setPositiveButton("關　閉", null)
				.show();
	}
	
	@Override
	public void onPriceUp() {
		// Step-up button. It needs a quote and a price; an upper limit of 0 forces the price to 0.
		if(currentItem == null) {
			return;
		}

			String priceValue = quantityInput.getText().toString();
			
			if (TextUtils.isEmpty(priceValue)) {
				return;
			}
			if(currentItem.upPrice.equals("0")) {
				quantityInput.setText("0");
				return;
			}
			
			// Flat and limit-down labels are replaced by their prices first; a limit-up label is
			// left for adjustPrice, which returns upPrice. With a flat price of 20.00 and tick
			// 0.05, the result is 20.05.
			if(priceValue.contains("平盤")) {
				priceValue = currentItem.yClose;
			} else if(priceValue.contains("跌停")) {
				priceValue = currentItem.downPrice;
			}
			
			if(isQuantityValid()) {
				// tickMode must be set before adjustPrice, which reads it. The result becomes a
				// typed M1 price and the spinner returns to its header.
				tickMode = 1;
				quantityInput.setText(adjustPrice(priceValue, true));
				quantityInput.setTextColor(Color.WHITE);
				quantityInput.setTag("M1");
				priceSpinner.setSelection(0);
			}
	}
	
	/**
	 * Order-only mode uses the configured default count; otherwise 1.
	 */
	protected void resetVolume() {
		if(orderOnly) {
			setDefaultVolume();
		} else {
			((EditText)rootView.findViewById(ViewIds.ET_VOL)).setText("1");
		}
	}
	
	protected void restoreOldValues() {
		// Puts back the saved price and share texts. Limit labels get their tags and colors back,
		// while a numeric price keeps whatever tag the field had.
		quantityInput.setText(oldPrice);
		if(oldPrice.contains("漲停")) {
			quantityInput.setTextColor(Color.RED);
			quantityInput.setTag("#9");
		} else if(oldPrice.contains("跌停")) {
			quantityInput.setTag("#1");
			quantityInput.setTextColor(0xFF006600);
		} else if(oldPrice.contains("平盤")) {
			quantityInput.setTag("#5");
			quantityInput.setTextColor(Color.WHITE);
		}
		
		priceInput.setText(oldVolume);
		priceInput.setSelection(priceInput.getText().length());
		
		// Both saved values are emptied so the restore runs once; message 2 checks oldPrice before
		// calling this.
		oldPrice = "";
		oldVolume = "";
	}
	
	@Override
	public void onItemUpdated(final STKItem item) {
		// Push update merged into currentItem in place.
		StockItemHelper.updateItem(currentItem, item);
		
		// The odd-lot tick list is posted for display, then message 0 redraws the five-level view.
		onTickListUpdated(currentItem.oddIntraTick);

		uiHandler.sendEmptyMessage(0);
	}
	
	protected void showAlarmExplainDialog() {
		// Runs only while busy is set and clears it, so the explanation shows once.
		if (busy) {
				busy = false;
				
				WebView wv = new DratetoWebView(activity);
				String html = currentItem.alarmProductExplain;
				wv.loadDataWithBaseURL("about:blank", buildHtml(loadAccountsCss(), html), "text/html", "utf-8", null);
				new AlertDialog.Builder(activity)
						.setTitle("個股狀態提示")
						.setView(wv)
						.setPositiveButton("確定", null)
						.show();
		}
	}
	
	protected void resetBuySell() {
		// Order-only mode with feature 0 clears the side and hides the first-sell row; otherwise
		// the account's default side is set.
		if (orderOnly && accountInfo.isFeatureEnabled(0)) {
			rootView.findViewById(ViewIds.so_layout_firstsell).setVisibility(View.GONE);

			((RadioGroup)rootView.findViewById(ViewIds.SO_SRG_BS)).clearCheck();
			((RadioButton)rootView.findViewById(ViewIds.s_rb_buy)).setChecked(false);
			((RadioButton)rootView.findViewById(ViewIds.s_rb_sell)).setChecked(false);
			rootView.setBackgroundColor(activity.getResources().getColor(BaseTrade.backgroundNone));
		} else {
			setBuySellState(accInfo.getDefaultSide());
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// This page is the odd-lot page, so oddLot is set before anything reads it.
		oddLot = true;
		
		// Account flags are refreshed for the current app version before any checks use them.
		limitChecker = AccountFlags.getInstance();
		limitChecker.setBrand(CommonInfo.appVersion);
		limitChecker.updateFlags();
		
		userInfo = loadAccountInfo(accountLoadEnabled, 0);
		
		// The prefill comes from ODDDATA, or from SYDATA, which also turns on waiting mode.
		if(getArguments() != null){
			tradeAccounts = getArguments().getStringArray("ODDDATA");
			if(tradeAccounts == null){
				tradeAccounts=getArguments().getStringArray("SYDATA");
				if(tradeAccounts!=null){
					isWaiting = true;
				}
			}	
			// showHint marks a prefill that message 2 applies once the first quote loads.
			showHint = (tradeAccounts != null);
		}
		
		if (NetworkManager.getInstance().containsPushListener(pushListener)) {
			NetworkManager.getInstance().removePushListener(pushListener);
		}
		
		// A saved bundle supplies the code, price and share texts to restore; pendingRestore lets
		// registerListeners query the code.
		if(bundle == null) {
			restartFlag = false;
			stockText = "";
		} else {
			restoredCode = stockText = bundle.getString("IDCODE");
			restartFlag = true;
			pendingRestore = true;
			oldPrice = bundle.getString("oldPrice");
			oldVolume = bundle.getString("oldVol");
		}

		// The tick list shows at most five rows.
		maxRows = 5;
	}
	
	/**
	 * Step-down counterpart of onPriceUp: a lower limit of 0 forces 0, and flat and limit-up
	 * labels are replaced by their prices before the tick step with tickMode 2.
	 */
	@Override
	public void onPriceDown() {
		if(currentItem == null ) {
			return;
		}

			String priceValue = quantityInput.getText().toString();
			
			if (TextUtils.isEmpty(priceValue)) {
				return;
			}
			if(currentItem.downPrice.equals("0")) {
				quantityInput.setText("0");
				return;
			}
			
			if(priceValue.contains("平盤")) {
				priceValue = currentItem.yClose;
			} else if(priceValue.contains("漲停")) {
				priceValue = currentItem.upPrice;
			}
			
			if(isQuantityValid()) {
				tickMode = 2;
				quantityInput.setText(adjustPrice(priceValue, false));
				quantityInput.setTextColor(Color.WHITE);
				quantityInput.setTag("M1");
				priceSpinner.setSelection(0);
			}
	}
	
	/**
	 * Shows the alert only when both TITLE and MESSAGE are non-empty; MESSAGE is rendered as HTML.
	 */
	protected void showAlertMessage() {
		
		if(alertInfo != null) {
			if(!TextUtils.isEmpty(alertInfo.get("TITLE")) && !TextUtils.isEmpty(alertInfo.get("MESSAGE"))) {
				AlertDialogUtil.showHtmlAlert(activity, alertInfo.get("TITLE"), Html.fromHtml(alertInfo.get("MESSAGE")));
			}
		}
	}
	
	protected void setDefaultVolume() {
		// The share field gets setting 9 in order-only mode with feature 9, otherwise 1, with the
		// cursor at the end.
		if(orderOnly && accountInfo.isFeatureEnabled(9)) {
			priceInput.setText(accountInfo.getSetting9());
		} else {
			priceInput.setText("1");
		}
		
		priceInput.setSelection(priceInput.getText().length());
		
	}

	protected void sendMarginInquiry(String enableRSM, String loanMarket){
		// Sends a W3007 inquiry for the current code when the account shows loan info, a quote
		// exists and no inquiry is pending.
		if (accInfo.isShowSOTradeLoanInfo && currentItem != null && !inquiryPending) {
			postProgress("取得融資券資料中...");
			UserInfo info = userGroup.getUserInfo();
			String S_MARKET = "";
			// S_MARKET is 1 in order-only mode with setting 19, otherwise 0.
			if (orderOnly && accountInfo.isSetting19Enabled()) {
				S_MARKET = "1";
			} else {
				if (orderOnly) {
					accountInfo.isSetting19Enabled();
				}
				S_MARKET = "0";
			}
			
			String message = TradeRequestBuilder.buildW3007DetailRequest(info.getDecodedId(),
					info.getMp(),
					info.getStockDetail().getBranchCode(),
					info.getStockDetail().getAc(),
					currentItem.code,
					userGroup.getSessionKey(),
					enableRSM,
					loanMarket,
					CommonInfo.buildKey(),
					ACCInfo.getInstance().getAccountKey(), 
					DeviceConfig.deviceId, AppConfigHelper.getServerTime(),brokerId,S_MARKET);
			selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER",
					accInfo.getTradeServerCode(), message, this);
			// The pending flag blocks repeat inquiries until onDisconnect or
			// resetPendingFlag(false) clears it.
			inquiryPending = true;
		}
	}
	
	/**
	 * Checks the typed code and, if it passes, clicks the change button so the button's handler
	 * does the loading.
	 */
	protected void submitAfterValidation() {
		String codeText = stockCodeEdit.getText().toString();
		if(!TextUtils.isEmpty(codeText) && codeText.length() >= 1) {
			if(!((IFunction) activity).validate(stockCodeEdit.getText().toString().trim(), settingProperties.getProperty("KEY_IN_RULE4"),
					settingProperties.getProperty("INPUT_RULE4"))) {
				stockCodeEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.errorText));
				errorLayout.setVisibility(View.VISIBLE);
			} else {
				changeButton.performClick();
			}
		}
	}
	
	@Override
	public void onVolUp() {
		// This local quantityInput is the ET_VOL share field; it hides the field with the same
		// name. Empty text or a value below 1 becomes 1, otherwise one is added: 7 becomes 8.
		EditText quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
		int value;

		if (quantityInput.getText() == null) {
			return;
		}

			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				value = Integer.parseInt(quantityInput.getText().toString());
				if (value < 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(value + 1));
				}
			}
	}
	
	/**
	 * Sends a W4001 request built from the current TradeInfo; without a quote nothing is sent.
	 */
	protected void requestStockInfo() {
		if (this.currentItem == null) {
			return;
		}
		String msg = TradeRequestBuilder.buildW4001Request(userGroup.getUserInfo(), tradeInfo, CommonInfo.buildKey(),
				DeviceConfig.deviceId, AppConfigHelper.getServerTime(), brokerId);
		selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getTradeServerCode(), msg, this);
	}
	
	protected void updatePriceRange() { }
	
	@Override
	public void onVolDown() {
		// Share decrement that never goes below 1: 5 becomes 4, 1 stays 1, and empty text becomes
		// 1.
		EditText quantityInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);
		int value;

		if (quantityInput.getText() == null) {
			return;
		}

			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				value = Integer.parseInt(quantityInput.getText().toString());
				if (value <= 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(value - 1));
				}
			}
		
	}

	@SuppressLint("HandlerLeak")
	private View.OnClickListener buttonClickListener;

	/**
	 * Fills the form from a fresh quote: stock info, unit and cap labels, a default price, and the
	 * five-level and tick views.
	 */
	protected void refreshOddLotDisplay() {

		if(currentItem == null)
			return;

		bindStockInfo(true);
		showUnitAndLimit();

		if (!accountInfo.isSetting5Enabled())
			quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.oddIntraDeal));
		else
			quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, currentItem.oddIntraDeal));

		String price = "";
		// In order-only mode with feature 1 the computed price is used. Otherwise the last odd-lot
		// deal is used, falling back to yClose, and the price is empty when both are empty or 0.
		if (orderOnly && accountInfo.isFeatureEnabled(1)) {
			if (currentItem != null) {
				String bestPrice = tradeUtility.buildMessage(currentItem.oddIntraDeal,
						currentItem.oddIntraBuy, currentItem.oddIntraSell,
						currentItem.yClose, accountInfo);
				if (!accountInfo.isSetting5Enabled())
					quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, bestPrice));
				else
					quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, bestPrice));
			} else {
				quantityInput.setText("");
			}
		} else {
			if (currentItem.oddIntraDeal != null && !currentItem.oddIntraDeal.equals("") && !currentItem.oddIntraDeal.equals("0")) {
				price = currentItem.oddIntraDeal;
			} else if (currentItem.yClose != null && !currentItem.yClose.equals("") && !currentItem.yClose.equals("0")) {
				price = currentItem.yClose;
			}
			quantityInput.setText(PriceFormatUtils.formatByMarket(currentItem.marketType, price));
		}
		quantityInput.setTag("M1");
		quantityInput.setTextColor(Color.WHITE);
		priceSpinner.setSelection(0);
		// The watcher is removed before it is added, so repeated refreshes do not register it
		// twice.
		quantityInput.removeTextChangedListener(refreshWatcher);
		quantityInput.addTextChangedListener(refreshWatcher);

		// Markets other than 06 get the limit and current-price buttons and an active spinner.
		if(currentItem.marketType!=null&&!currentItem.marketType.equals("06")) {
			setPriceButtonsEnabled(false);
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		}

		clearBestFive();

		resetPriceAdapter();

		// The currency label is updated before the five-level view redraws.
		updateCurrencyLabel();

		refreshBestFive();

		// A stock without a price range also selects the first price type.
		if (isPriceLimitDisabled()) {
			priceSpinner.setEnabled(true);
			if(rootView!=null&&rootView.findViewById(ViewIds.s_rb_price_type1)!=null) {
				((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type1)).setChecked(true);
			}
		} else {

			priceSpinner.setEnabled(true);
		}
		onPreLoad();
		// A loaded quote makes the order confirmable.
		setConfirmEnabled(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Builds and wires the page. Fields are looked up as they are needed, listeners built in
		// the constructor are attached, a prefill or restored code starts loading, and the spinner
		// adapter is set near the end.
		viewInitialized = true;
		super.onCreateView(inflater, container, savedInstanceState);
		preferences = new EncryptedPreferences(getContext());
		preferences.initDefault();
		// The cost explanation opens on each view creation until its OK stores KNOW_AFTER.
		if (!preferences.getBoolean3("KNOW_AFTER", false)) {
			showDialogWithAction(ACCInfo.getMessage("COST_EXPLANATION_TITLE"), ACCInfo
					.getMessage("COST_EXPLANATION"), ACCInfo
					.getMessage("COST_EXPLANATION_BTN_TXT"), false);
		}

		showInfoDialog("證券");

		setupQuickLaunchButtons();

		stockName = (TextView) rootView
				.findViewById(ViewIds.StockNameTextView);

		setupViews();

		initBestFiveView();

		initPriceView();

		((TextView) actionBarView.findViewById(ViewIds.tv_function_title))
				.setText(ACCInfo.getMessage("ODDLOT_TRADE"));

		// Change button: loads the typed code when canSubmit allows or no quote is loaded and the
		// code is 1 to 6 characters. A code that fails the rules is tinted and shows the error
		// text. Every other case, including an empty code, opens the stock picker with an empty
		// title.
		changeButton = (ImageView) rootView.findViewById(ViewIds.But_Change);
		changeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeRequested = true;
				if ((canSubmit
						|| (!canSubmit && currentItem == null))
						&& stockCodeEdit != null
						&& stockCodeEdit.getText().toString().length() <= 6
						&& stockCodeEdit.getText().toString().length() >= 1) {
					boolean check = ((IFunction) activity)
							.validate(
									stockCodeEdit.getText().toString().trim(),
									settingProperties.getProperty("KEY_IN_RULE4"),
									settingProperties.getProperty("INPUT_RULE4"));
					if (!check) {
						stockCodeEdit.setTextColor(SkinUtility
								.getSkinColor(ThemeColors.warningText));
						errorText.setVisibility(View.VISIBLE);
						return;
					}
					onStockCodeEntered(stockCodeEdit.getText()
							.toString());
					canSubmit = false;
				} else {
					Message msg = new Message();
					msg.what = 7;
					msg.obj = "";
					uiHandler.sendMessage(msg);
				}
				if (stockCodeEdit != null)
					AppConfigHelper.hideKeyboard(activity);

			}
		});

		// quantityInput is bound to the ET_Price field and holds the price; priceInput (below) is
		// the ET_VOL share field.
		quantityInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
		// Leaving the price field checks its tick alignment and shows the alert for an off-grid
		// price.
		quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (isFinished()) {
					return;
				}
				if (!hasFocus) {
					checkPriceValid(quantityInput.getText());
				}
			}
		});
		// Touching a non-numeric price, such as a limit label or empty text, resets it to an empty
		// typed price and returns the spinner to its header.
		quantityInput.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {
					Float.valueOf(quantityInput.getText().toString());
				} catch (Exception e) {
					quantityInput.setText("");
					quantityInput.setTextColor(Color.WHITE);
					quantityInput.setTag("M1");
					priceSpinner.setSelection(0);
				}
				return false;
			}
		});

		// Margin type 1 shows the day-trade mark in confirm, 2 hides it, and 3 hides it and allows
		// the margin inquiry through canOrder.
		if (accountInfo != null
				&& accountInfo.isMarginFlagSet(0)) {

			int result = resolveMarginType();

			if (result == 1) {
				accInfo.setShowDayTradeInConfirm(true);
				canOrder = false;
			} else if (result == 2) {
				accInfo.setShowDayTradeInConfirm(false);
				canOrder = false;
			} else if (result == 3) {
				accInfo.setShowDayTradeInConfirm(false);
				canOrder = true;
			}
		}

		final ImageView infoBtn = (ImageView) rootView
				.findViewById(ViewIds.ib_info);
		infoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogWithAction(ACCInfo.getMessage("COST_EXPLANATION_TITLE"), ACCInfo.getMessage("COST_EXPLANATION"), ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"), true);
			}
		});

		final View infoText = (LinearLayout) rootView.findViewById(ViewIds.costexplanation_layout);
		infoText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogWithAction(ACCInfo.getMessage("COST_EXPLANATION_TITLE"), ACCInfo.getMessage("COST_EXPLANATION"), ACCInfo.getMessage("COST_EXPLANATION_BTN_TXT"), true);
			}
		});

		if (isSpecialMode()) {
			infoBtn.setVisibility(View.INVISIBLE);
			infoText.setVisibility(View.INVISIBLE);
		}

		// The spinner is looked up here for early calls and again below before its adapter is set.
		priceSpinner = (CustomGetPriceSpinner) rootView
				.findViewById(ViewIds.Btn_GetPrice);
		refreshBestFive();
		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_BS))
				.setOnCheckedChangeListener(bsCheckListener);

		// 信用額度
		infoLabel = (TextView) rootView.findViewById(ViewIds.TV_Loan);
		// 當沖標記
		dayTradeView = (TextView) rootView.findViewById(ViewIds.TV_DATTRADE);

		priceInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);

		unitLabel = (TextView) rootView.findViewById(ViewIds.TV_Unit);
		limitLabel = (TextView) rootView.findViewById(ViewIds.TV_Comment);
		// At this point currentItem is set only when it was kept from an earlier view.
		if (currentItem != null && currentItem.unit != null) {
			String limitText = "上限"+  (Integer.parseInt(currentItem.unit) - 1);
			((TextView) rootView.findViewById(ViewIds.TV_Comment)).setText(limitText);
			unitLabel.setText("單位:股");
		}

		// 委託類別
		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_TYPE))
				.setOnCheckedChangeListener(typeCheckedListener);

		if (currentItem != null) {
			quantityInput.setText(currentItem.oddIntraDeal);
			priceSpinner.setSelection(0);
			quantityInput.addTextChangedListener(refreshWatcher);
		}

		quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		quantityInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						if (isFinished()) {
							return false;
						}
						checkPriceValid(quantityInput.getText());

						return false;
					}
				});

		// One repeat-touch listener serves the price step buttons, the background layout (tagged
		// background) and the share buttons.
		RepeatTouchListener repeatTouchListener = new RepeatTouchListener();
		((ImageButton) rootView.findViewById(ViewIds.Price_In))
				.setOnTouchListener(repeatTouchListener);
		((ImageButton) rootView.findViewById(ViewIds.Price_Dec))
				.setOnTouchListener(repeatTouchListener);

		LinearLayout scrollViewLayout = (LinearLayout) rootView
				.findViewById(ViewIds.scroll_view_layout);
		scrollViewLayout.setTag("background");
		scrollViewLayout.setOnTouchListener(repeatTouchListener);


		// Order-only mode applies the default side only when there is no prefill or no quote yet,
		// so a prefilled side is not overwritten.
		if(orderOnly){
			if(tradeAccounts == null){
				setBuySellState(accInfo.getDefaultBuySell());
			}else if(currentItem == null){
				setBuySellState(accInfo.getDefaultBuySell());
			}

		}else{
			setBuySellState(accInfo.getDefaultBuySell());
		}

		initFirstSellCheckBox();

		if(currentItem!=null&&currentItem.marketType!=null&&!currentItem.marketType.equals("06")) {
			priceSpinner.setEnabled(true);
			priceSpinner.setClickable(true);
		}else {
			priceSpinner.setClickable(false);
		}
		if (busy) {
			showAlarmExplainDialog();
		}

		final ImageButton imageButton_add = (ImageButton) rootView
				.findViewById(ViewIds.IV_VOL_ADD);
		imageButton_add.setOnTouchListener(repeatTouchListener);
		final ImageButton imageButton_dec = (ImageButton) rootView
				.findViewById(ViewIds.IV_VOL_DEC);
		imageButton_dec.setOnTouchListener(repeatTouchListener);
		resetVolume();

		// A prefill's code loads first; otherwise a restored code loads during a multi-account
		// login.
		if(tradeAccounts != null && !TextUtils.isEmpty(tradeAccounts[0])){
			onStockCodeEntered(tradeAccounts[0].replaceAll(".OD",""));
		} else if(accInfo.isMultiAccountLoginProcess() && !TextUtils.isEmpty(restoredCode)){
			onStockCodeEntered(restoredCode);
		}

		initViews();

		priceSpinner = (CustomGetPriceSpinner)rootView.findViewById(ViewIds.Btn_GetPrice);

		// Server-supplied labels win. Otherwise SOLIMIT 1 gives current plus the side's limit, and
		// SOLIMIT 2 gives current only; with any other value the four constructor labels stay.
		if (tpParameters.getSOPRICEFLAG_NAME()!= null) {
			priceItems = tpParameters.getSOPRICEFLAG_NAME();
		} else {
			if (TPParameters.getInstance().getSOLIMIT() == 1) {
				if (((RadioGroup) rootView
						.findViewById(ViewIds.SO_SRG_BS)).getCheckedRadioButtonId() == ViewIds.s_rb_buy) {
					priceItems = new String[]{"現價", "漲停"};
				} else {
					priceItems = new String[]{"現價", "跌停"};
				}
			} else if (TPParameters.getInstance().getSOLIMIT() == 2) {
				priceItems = new String[]{"現價"};
			}

		}

		ArrayAdapter priceArrayAdapter = new ArrayAdapter(activity,
				LayoutIds.order_get_price_spinner_item,
				ViewIds.text1, priceItems);
		priceArrayAdapter.setDropDownViewResource(LayoutIds.order_get_price_spinner_dropdown_item);

		// The adapter wraps the labels with a header row, which is why spinner positions are one
		// ahead of label indexes.
		HeaderSpinnerAdapter priceItemAdapter = new HeaderSpinnerAdapter(
				priceArrayAdapter,
				LayoutIds.order_get_price_spinner_item, activity);

		alertHelper = priceItemAdapter;


		priceSpinner.setAdapter(priceItemAdapter);

		priceSpinner.setOnItemSelectedListener(itemSelectedListener);

		// This page receives dropdown open and close events to restyle the spinner.
		priceSpinner.setSpinnerEventsListener(this);

        priceSpinner.setEnabled(true);
        priceSpinner.setClickable(true);
		// After the first layout the dropdown offset grows by the spinner's height, and the
		// listener removes itself so the offset is added only once.
		priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset()+priceSpinner.getHeight());
				priceSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		rootView.findViewById(ViewIds.so_layout_pricebar).setVisibility(View.GONE);

		rootView.findViewById(ViewIds.layout_type).setVisibility(View.VISIBLE);
		if(tradeAccounts == null){
			priceInput.setSelection(priceInput.getText().length());
		}
		// Price-dependent views are updated before confirm is enabled.
		onPriceChanged();

		((RadioGroup) rootView.findViewById(ViewIds.SO_SRG_PRICE_TYPE))
				.getBackground().setAlpha(50);
		((RadioButton) rootView.findViewById(ViewIds.s_rb_price_type2))
				.setTextColor(Color.parseColor("#1AFFFFFF"));

		// Confirm is enabled only when a quote is already loaded.
		setConfirmEnabled(currentItem==null?false:true);
		
		// The order hint menu reloads OrderSettings when it closes, so new settings apply to later
		// orders.
		if(accInfo.isEnableOrderHint()) {
			actionBarView.findViewById(ViewIds.iv_order_menu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (orderMenuDialog != null && orderMenuDialog.isShowing()) {
						return;
					}
					AppConfigHelper.hideKeyboard(activity);
					orderMenuDialog = new OrderSetupPopup(StockOrderPage.this.activity, 8);
					orderMenuDialog.setOrderConfirmFlag(true);
					orderMenuDialog.showAt(rootView);
					orderMenuDialog.setDismissListener(new OrderSetupPopup.DismissListener() {
						@Override
						public void dismiss() {
							accountInfo = new OrderSettings(activity, brokerId);
							updateOrderHint();
						}
					});
				}
			});
		}
		
		return rootView;
	}

	/**
	 * Sets up the five-level view in order mode and wires its clicks. Clicking a sell or buy level
	 * fills the price field with that level's text as a typed price.
	 */
	public void initBestFiveView() {
		bestFiveView = (BestFiveOrderView) rootView
				.findViewById(ViewIds.BestFive);
		bestFiveView.setStageMode(2);
		bestFiveView.setVirtual(false);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);
		bestFiveView.setTextSize(DisplayUtil.dpToPixel(activity,
				20));
		bestFiveView.setTopTextSize(DisplayUtil.dpToPixel(activity, 18));
		bestFiveView.setTopHeight(DisplayUtil.dpToPixel(activity, 20));
		bestFiveView.invalidate();
		bestFiveView
				.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
					@Override
					public void onSellClick(final STKItem item,
					                        final int currentStageIndex, String DealText) {
						((IFunction) activity)
								.selectTab("ClickBestFive");
						// Empty, -- and 0 levels are ignored. Level 0's text is also checked
						// through getPriceTextForItem, and an empty result ignores the click.
						if(DealText != null && !DealText.equals("") && !DealText.equals("--") ) {
							String dealPriceText = DealText;
							if (currentStageIndex == 0) {
								dealPriceText = PriceFormatUtils.getPriceTextForItem(
										item, DealText, "oddsell");
							}

							if (TextUtils.isEmpty(dealPriceText) || DealText.equals("0")) {
								return;
							}

							priceSpinner.setSelection(0);

							// In order-only mode with feature 2, price mode 2 selects the same
							// side as the clicked level and mode 3 the opposite; the radio change
							// also runs bsCheckListener.
							if(orderOnly && accountInfo.isFeatureEnabled(2)){
								if(accountInfo.getPriceMode() == 2){
									((RadioButton)rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
									rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
								} else if(accountInfo.getPriceMode() == 3){
									((RadioButton)rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
									rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
								}
							}

							quantityInput.setText(DealText);
							quantityInput.setTag("M1");
							quantityInput.setTextColor(Color.WHITE);
							quantityInput.setSelection(quantityInput.getText().length());
						}
					}
					@Override
					public void onBuyClick(final STKItem item,
					                       final int currentStageIndex, String DealText) {
						((IFunction) activity)
								.selectTab("ClickBestFive");
						if(DealText != null && !DealText.equals("") && !DealText.equals("--")) {
							String dealPriceText = DealText;
							if (currentStageIndex == 0) {
								dealPriceText = PriceFormatUtils.getPriceTextForItem(
										item, DealText, "oddbuy");
							}

							if (TextUtils.isEmpty(dealPriceText) || DealText.equals("0")) {
								return;
							}

							priceSpinner.setSelection(0);

							if(orderOnly && accountInfo.isFeatureEnabled(2)){
								if(accountInfo.getPriceMode() == 2){
									((RadioButton)rootView.findViewById(ViewIds.s_rb_buy)).setChecked(true);
									rootView.setBackgroundColor(activity.getResources().getColor(backgroundBuy));
								} else if(accountInfo.getPriceMode() == 3){
									((RadioButton)rootView.findViewById(ViewIds.s_rb_sell)).setChecked(true);
									rootView.setBackgroundColor(activity.getResources().getColor(backgroundSell));
								}
							}

							quantityInput.setText(DealText);
							quantityInput.setTag("M1");
							quantityInput.setTextColor(Color.WHITE);
							quantityInput.setSelection(quantityInput.getText().length());
						}
					}
				});
	}

	/**
	 * Compares the order price with the last odd-lot deal and shows the deal line when the gap is
	 * above 2 percent. A missing, -- or 0 deal shows the check-price notice instead.
	 */
	protected void l6(View view, TradeInfo info, STKItem item) {
		if (TextUtils.isEmpty(item.oddIntraDeal) || item.oddIntraDeal.equals("--") || item.oddIntraDeal.equals("0")) {
			((TextView) view.findViewById(ViewIds.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
			return;
		}
		String bsFlag = info.getOrderPrice();
		// #5 and M prices are not compared; #1 and #9 are compared through their limit prices.
		if (isMarketPrice(bsFlag)) {
			if (bsFlag.equals("#3") || bsFlag.equals("#5") || bsFlag.equals("M")) {
				return;
			} else {
				bsFlag = resolvePriceToken(bsFlag);
			}
		}

		String dealPrice = item.oddIntraDeal;
		try {
			// Example: deal 100 and price 97 give 3 / 100 = 0.03, times 100 = 3, so the line
			// shows. Price 98 gives 2, which is not above 2, so it stays hidden.
			String delta = NumberUtil.subtract(dealPrice, bsFlag);

			delta = String.valueOf(Math.abs(Float.parseFloat(delta)));

			delta = NumberUtil.divide(delta, dealPrice, 2);
			float share = NumberUtil.multiply(new BigDecimal(delta), new BigDecimal("100"), 0, RoundingMode.DOWN).floatValue();
			if (share > 2) {
				view.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(ViewIds.deal_price)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(ViewIds.deal_price)).setText("現價：" + item.oddIntraDeal);
			} else {
				view.findViewById(ViewIds.line1).setVisibility(View.GONE);
				((TextView) view.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			view.findViewById(ViewIds.line1).setVisibility(View.GONE);
			((TextView) view.findViewById(ViewIds.deal_price)).setVisibility(View.GONE);
		}
	}

	/**
	 * Empty in this class; called with the price lock when stocks load and sides change.
	 */
	protected void l7(boolean check) {
	}



    @SuppressLint("HandlerLeak")

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Odd-lot order layout used as the page content.
        return inflater.inflate(LayoutIds.odd_lot_order, container, false);
    }

    /**
     * Wires the code field: touch, editor actions, focus loss and typing.
     */
    protected void initViews() {
        errorLayout = (LinearLayout) rootView.findViewById(ViewIds.error_layout);
        errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 10));
        stockCodeEdit = (StockEditText) rootView.findViewById(ViewIds.ET_ITEMID_INPUT);
        stockCodeEdit.setActivity(activity);
        stockCodeEdit.keyboardHideListener = this;
        LinearLayout root = (LinearLayout) rootView.findViewById(ViewIds.layout_comfirm);
        stockCodeEdit.setActivityRootView(root);
        stockCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field allows a new load. When isSellDisabled is true, the form is
                // cleared through message 6 instead of focusing the field.
                canSubmit = true;
                if (stockStatusIcon != null) {
                    stockStatusIcon.setVisibility(View.GONE);
                }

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
                // changeRequested is set first so the focus-loss listener does not load the same
                // code again.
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
                // While the error strip shows, focus changes do not reload.
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Focus loss loads when no quote has been accepted yet, when the code differs from
                // lastStockId, or when the price field is empty.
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
                // Any edit hides the error strip and puts back the normal text color.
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

    /**
     * Runs on the UI thread. Text containing @@ is rendered by showLoanInfo from estimateData, not
     * from the argument; null or blank text hides the loan line.
     */
    protected void showLoanText(final String loanString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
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

    /**
     * false shows estimateData's SIMPLE text, plus its ALERT HTML when hasAlert is set, if stock
     * messages or canOrder allow it. true shows the first-sell table when loan type is 3 and the
     * box is checked. Everything else hides the loan line.
     */
    protected void loadStatus(boolean isLoanInfo) {
        if (!isLoanInfo && estimateData != null) {
            String loanText = estimateData.get("SIMPLE");
            if (hasAlert) {
                String alertHtmlString = estimateData.get("ALERT");
                String alertHtml = buildHtml(
                        loadAccountsCss(),
                        alertHtmlString);
                WebView webView = new DratetoWebView(activity);
                webView.loadDataWithBaseURL("about:blank", alertHtml,
                        "text/html", "utf-8", null);
                new AlertDialog.Builder(activity).setTitle("個股狀態提示")
                        .setView(webView)
                        .setPositiveButton("確定", null).show();
            }
            if (shouldShowStockMsg()) {
                applyAccountInfo(estimateData, false, loanText);
            } else if (canOrder) {
                applyAccountInfo(estimateData, false, loanText);
            } else {
                showLoanText(null);
            }
        } else if (isLoanInfo && alternateHtmlInfo != null) {
            if (tpParameters.getLoanType() == 3
                    && isCheckBoxChecked()) {
                applyAccountInfo(alternateHtmlInfo, true, null);
            } else {
                showLoanText(null);
            }
        } else {
            showLoanText(null);
        }
        // The loan line is redrawn and the status and price hooks run in every case.
        rootView.findViewById(ViewIds.TV_Loan).postInvalidate();
        onStatusChanged();
        onPriceChanged();
    }

    /**
     * Hook run after a quote loads; empty in this class.
     */
    protected void updateOptionalViews() {

    }

    protected void onStatusChanged() {

    }

    /**
     * Hook told when sell mode turns off after the side is cleared; empty in this class.
     */
    protected void onSellModeChanged(boolean isSellMode) {

    }

    /**
     * Checking the first-sell box copies its state into firstSellFlag and buyOverride and unchecks
     * the other box. For trade type 1 with loan type 3, a visible check sends the first-sell
     * inquiry (fields "0" and "3") unless a reply is already saved, in which case message 8 shows
     * it. Unchecking hides the loan line.
     */
    protected void initFirstSellCheckBox() {
        firstSellCheckBox = (DratetoCheckBox) rootView.findViewById(ViewIds.CKB_FirstSell);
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

                            if (isChecked && null != otherSellCheckBox) {
                                otherSellCheckBox.setChecked(false);
                                confirmDialogShown = false;
                            }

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

    /**
     * Showing the row is replaced by a hidden, checked box when the account forces first sell.
     * Hiding always unchecks the box and clears firstSellFlag.
     */
    protected void setFirstSellVisible(boolean visible) {
        View firstSellLayout = rootView.findViewById(ViewIds.so_layout_firstsell);

        if (null != firstSellLayout && null != firstSellCheckBox) {
            if (visible) {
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
        // The confirm button uses the odd-lot trade label.
        confirmButton.setText(ACCInfo.getMessage("ODDLOT_TRADE"));
    }

    @Override
    public void onDropdownOpened() {
        priceSpinner.setBackground(activity
                .getResources().getDrawable(
                        DrawableRes.order_get_price_spinner_selector2, null));
        alertHelper.updateTextColor(true);
        AppConfigHelper.hideKeyboard(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the price field's focus listener so focus changes while the page is paused do
        // not run the tick check.
        quantityInput.setOnFocusChangeListener(null);
        if (stockCodeEdit != null) {
            AppConfigHelper.hideKeyboardFor(activity, stockCodeEdit);
        }
    }

    /**
     * Bit 0x400 of the odd-lot status shows the currency name and stores its code in the tag,
     * setting confirmed. A missing code or name leaves the label as it was.
     */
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
            // A status string that is empty or the literal null counts as no flags.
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
            confirmed = true;
        } else {
            // Without the bit a visible label is hidden and confirmed cleared; an already hidden
            // label is left alone.
            if (currency.getVisibility() == View.VISIBLE) {
                currency.setVisibility(View.GONE);
                confirmed = false;
            }
        }

    }


    /**
     * Records the ETF limit state for one broker code or the ETF limit flag. true records limit up
     * and false limit down; a stock that fails isEtfLimitPrice clears it.
     */
    protected void updateLimitStatus(boolean orderMode) {
        if (currentItem != null) {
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

    /**
     * #1, #5, #9 and M count as tags that are not typed prices; null and empty do not.
     */
    protected boolean isMarketPrice(String priceTag) {
        return !TextUtils.isEmpty(priceTag)
                && (priceTag.equals("#1") || priceTag.equals("#5")
                || priceTag.equals("#9") || priceTag.equals("M"));
    }

    protected void showUnitAndLimit() {
        unitLabel.setText("單位:股");
        // The cap shown is unit minus one: unit 1000 shows 999.
        String maxSize = String.valueOf(Integer.parseInt(currentItem.unit) - 1);
        String limit = "上限" + maxSize;
        limitLabel.setText(limit);
        unitLabel.setSingleLine(true);
    }

    /**
     * Checks the order in this sequence: code and quote, price format, tick alignment, range,
     * side, share count and caps, account limits, and, when checkCA, certificate availability.
     * Each failure posts its own message and returns false at once.
     */
    protected boolean validateOrder(boolean checkCA) {
        if ((stockCodeEdit.getTag() == null) || (currentItem == null) || !isCodeValid()) {
            postErrorDialog(ACCInfo.getMessage("O_STKID_W"));
            return false;
        }
        String priceString, orderTypeString;
        // A typed price must be digits with an optional leading minus and optional fraction: 12.5
        // passes, 12. fails. A null tag skips this check.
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
            // A null tag is treated as a typed price and set to M1.
            if (quantityInput.getTag() == null) {
                quantityInput.setTag("M1");
            }
            if (priceString.equals("")) {
                postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }

            // A price that parses to 0 counts as empty.
            if (price == 0) {
                postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }

            // The odd-lot price range result also updates pendingFlag. A price off the tick
            // grid stops validation with an alert.
            if (!resetPendingFlag(isTickValid(priceString))) {
                return false;
            }
            if (!checkPriceValid(priceString)) {
                return false;
            }

            // validatePriceInput returns an error text, or an empty text when the price is
            // acceptable.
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
        // priceString now holds the share count from ET_VOL.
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
        // The share cap is the smaller of unit minus one and the O_Q_S_LIMIT message value: with
        // unit 1000 and a larger message value, 999 passes and 1000 fails.
        int LimitMax = Integer.parseInt(currentItem.unit) - 1;
        if (qty > LimitMax || qty > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"))) {
            postErrorDialog(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(LimitMax)));
            return false;
        }
        int maxOrder = Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT"));
        if (qty > maxOrder) {
            postErrorDialog(ACCInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_S_LIMIT")));

            return false;
        }
        // Limit tags are resolved to real prices before the account limits are checked.
        orderTypeString = isMarketPrice ? resolvePriceToken(quantityInput
                .getTag().toString()) : quantityInput.getText().toString();
        if (!validateOrderLimits(orderTypeString, priceString)) {
            return false;
        }
        if (checkCA) {
            userInfo = userGroup.getCurrentUser();
            UserDetailInfo userDetailInfo = userInfo.getStockDetail();

            if (userDetailInfo.isNeedCA()) {
                String personalId;
                if (TextUtils.isEmpty(userDetailInfo.getCaPersonalId())) {
                    personalId = userInfo.getDecodedId();
                } else {
                    personalId = userDetailInfo.getCaPersonalId();
                }
                // Without a usable certificate, REDIRECT_CAAPPLY set to Y starts a login
                // controller flow; otherwise a missing-certificate dialog opens. Either way the
                // order stops.
                if (!CertSignFacade.checkCertAvailable(activity, brokerId,
                        personalId)) {
                    String userIDValue = null;
                    if (tpLibAdapter.loginHelper.hasKey("REDIRECT_CAAPPLY")) {
                        userIDValue = ((String[]) tpLibAdapter.loginHelper
                                .getValue("REDIRECT_CAAPPLY"))[0];
                    }

                    if (userIDValue != null && userIDValue.equals("Y")) {
                        TPLoginInfo info = new TPLoginInfo();
                        info.SN = "G:" + accInfo.getBrokerCode() + CommonInfo.getSnSuffix() + "";
                        info.TimeMargin = AppConfigHelper.getTimeMargin();
                        info.PhoneModel = DeviceConfig.deviceModel;
                        info.PhoneIMEI = DeviceConfig.deviceImei;

                        LoginController loginController = new LoginController(tpLibAdapter.loginHelper,
                                info, tpLibAdapter.loginCallback);
                        loginController.start();
                    } else {
                        showCertificateNotExistDialog();
                    }
                    return false;
                }
            }
        }
        return true;
    }

    // loanStyle holds "@@"-separated tokens: C = text color, B = background color, S = bold/italic, D = text to style
    protected void showLoanInfo() {

        // Token 0 (text before the first @@) is skipped. Tokens apply in order, so the colors and
        // style from earlier C, B and S tokens apply to each later D text. For example
        // @@CFF0000@@SB@@Dabc makes the first abc in loanString red and bold.
        TextView tvLoan = (TextView) rootView.findViewById(ViewIds.TV_Loan);
        String loanStyleString = estimateData.get("loanStyle");
        String[] loanStyleArray = loanStyleString.split("@@");
        String loanString = estimateData.get("loanString");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(loanString);
        String foreColor = null, backColor = null;
        boolean isBlock = false;
        boolean isItalic = false;

        StyleSpan styleSpan;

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
                    // Color values are cut to six hex digits and parsed with a # prefix.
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
                    // N in an S token turns both bold and italic off, whatever else the token
                    // holds.
                    if (style.contains("N")) {
                        isBlock = false;
                        isItalic = false;
                    }

                } else if (c == 'D') {
                    // Spans cover the first occurrence of the D text in loanString.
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
        // With a countdown configured, confirm comes back only after the countdown has finished,
        // and only when a quote is loaded. Without a countdown it is simply enabled. Both run on
        // the UI thread.
        if (accInfo.getOrderCountDownTime() != 0) {
            if (countdownFinished) {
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

        // A missing, -- or 0 deal shows the check-price notice; the comparison below still runs.
        if (TextUtils.isEmpty(stkItem.oddIntraDeal)
                || stkItem.oddIntraDeal.equals("--") || stkItem.oddIntraDeal.equals("0")) {
            one.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
            one.findViewById(ViewIds.deal_price).setVisibility(View.VISIBLE);
            ((TextView) one.findViewById(ViewIds.deal_price)).setText(ACCInfo.getMessage("NEED_CHECK_INTRUST_PRICE"));
        }

        String priceType = quotePage.getPriceType();

        // #5 and M prices are not compared; #1 and #9 are compared through their limit prices.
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
            try {
                BigDecimal bigNumber = null;
                // The gap is divided by the deal with two decimals, then multiplied by 100 and
                // rounded down. Deal 10 and price 13.5 give 3.5 / 10 = 0.35, so 35 percent.
                bigNumber = new BigDecimal(NumberUtil.divide(String.valueOf(Math.abs(Float.parseFloat(NumberUtil.subtract(deal,
                        priceType)))), deal, 2));
                BigDecimal deviationNumber;
                deviationNumber = NumberUtil.multiply(bigNumber, new BigDecimal("100"), 0,
                        RoundingMode.DOWN);
                if (deviationNumber.floatValue() > 2) {
                    one.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                    one.findViewById(ViewIds.three_percent_alert).setVisibility(View.VISIBLE);
                    one.findViewById(ViewIds.line1).setVisibility(View.VISIBLE);
                    TextView priceWarn =
                            ((TextView) (one.findViewById(ViewIds.three_percent_alert)));
                    // Gaps above 99 percent are shown as 99.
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

	protected TextView uniTextView;
	protected TextView limitTextView;
	/**
	 * The stored value is a comma list whose first field picks the type: 1 or 3 are returned as
	 * is, and anything else, including nothing, gives 2.
	 */
	protected int resolveMarginType() {
		// stored setting first, the account's default when nothing is stored
		byte[] marginBytes = CertificateUtils.loadCertBytes(activity, accInfo.getAccountCode() + "_margin_type");
		String[] fields = FileStorage.decodeUtf8Trimmed(marginBytes).split(",");
		if (marginBytes == null && accInfo.getMarginTypeParam() != null) {
			fields = accInfo.getMarginTypeParam();
		}

		if (fields != null && fields.length > 0) {
			if (fields[0].equals("1"))
				return 1;
			else if (fields[0].equals("3"))
				return 3;
		}
		return 2;
	}
	protected void updateAfterOddLotVisibility() {
		RadioButton rbAfterOddLoot = (RadioButton) rootView.findViewById(ViewIds.RB_After_Odd_lot);
		// Shows the after-hours notice on the confirm view when the after-hours odd-lot option is
		// checked strictly between 09:00 and 13:30.
		if (rbAfterOddLoot.isChecked() && isWithinTradingTime("0900", "1330")) {
			setAfterOrderVisible(confirmView, true);
		} else {
			setAfterOrderVisible(confirmView, false);
		}
	}

	@Override
	protected void resetForm() {
		// Clears the form, then re-enables confirm.
		clearOrderForm();
		resetConfirmButton();
	}
	@Override
	protected void onStockChanged() {
		// The first-sell box shows only when bit 0x200 of the odd-lot status is set, the account
		// allows first sell, the account type is 2 or 3, and isReadOnlyMode is true. Every other
		// case hides and unchecks it.
		if (currentItem != null && currentItem.oddIntraProductStatus != null) {
			if (firstSellCheckBox != null) {
				long intraFlag = Long.parseLong(currentItem.oddIntraProductStatus);

				if ((intraFlag & 0x200L) > 0 && accInfo.isFirstSell()
						&& isAccountTypeRestricted()) {
					if (isReadOnlyMode()) {
						setFirstSellVisible(true);
					} else {
						setFirstSellVisible(false);
					}
				} else {
					setFirstSellVisible(false);
				}
			} else {
				setFirstSellVisible(false);
			}
		} else {
			setFirstSellVisible(false);
		}
	}
	/**
	 * True with no quote, empty text or a limit label. False for text that fails validateInput,
	 * contains a minus sign, or is above 99999. Otherwise the price must be a whole multiple of
	 * its tick: with tick 0.05, 10.05 passes and 10.03 fails.
	 */
	protected boolean isTickValid(String content) {
		if (currentItem == null) {
			return true;
		}

		float sPrice = 0;

		if (TextUtils.isEmpty(content)) {
			return true;
		} else if (!validateInput(content)) {
			return false;
		} else if (content.indexOf("-") > -1) {
			return false;
		} else if (content.contains("漲停")
				|| content.contains("跌停")
				|| content.contains("平盤")) {
			return true;
		}
		sPrice = Float.parseFloat(content);

		if (sPrice > 99999)
			return false;

		TickInfo sTick = TickInfoUtil.getInstance().findTickInfo(currentItem.code,
				 currentItem.marketType,currentItem.marketType + currentItem.type,
				content, true);

		// 無資料
		if (sTick == null) {
			// When no tick range matches the price, the first range is used while stepping down
			// and the last range otherwise.
			if (tickMode == 1) {
					sTick = TickInfoUtil.getInstance().getLastTick(currentItem.marketType,
							 currentItem.marketType + currentItem.type);

			} else if (tickMode == 2) {
					sTick = TickInfoUtil.getInstance().getFirstTick(currentItem.marketType,
							 currentItem.marketType + currentItem.type);
			} else {
					sTick = TickInfoUtil.getInstance().getLastTick(currentItem.marketType,
							 currentItem.marketType + currentItem.type);
			}
		}
		// price mod tick == 0
		BigDecimal price = new BigDecimal(content);
		BigDecimal tick = new BigDecimal(sTick.tick);

		BigDecimal value = price.remainder(tick).stripTrailingZeros();


		return value.toString().matches("^[0]+(\\.[0]+)?$");
	}
	/**
	 * The share field is filled only without a prefill: setting 9 in order-only mode, otherwise 1.
	 */
	protected void updateUnitLabels() {
		uniTextView.setText("單位:股");
		limitTextView.setText("上限" + (Integer.parseInt(currentItem.unit) - 1));
		if (orderOnly && tradeAccounts == null)
			priceInput.setText(accountInfo.getSetting9());
		else if (tradeAccounts == null)
			priceInput.setText("1");
	}
	@Override
	public void unregisterTickListener() {
		super.unregisterTickListener();
		// Also clears the P push subscription.
		PublishTelegram.getInstance().sendClearMessage("P");
	}
	/**
	 * Order-only safety caps; outside order-only mode, or without settings, everything passes.
	 */
	protected boolean validateOrderLimits(String priceText, String quantityText) {
		if (orderOnly && accountInfo != null) {
			// 單筆委託股數上限
			float quantity = new BigDecimal(quantityText).divide(new BigDecimal(
					currentItem.unit)).floatValue();
			// Feature 15 caps the order at value15 units, counting shares divided by the unit:
			// 1500 shares at unit 1000 count as 1.5. A value of 0 means no cap.
			if (accountInfo.isAnyFeature15To18()) {
				if (orderOnly && accountInfo.isFeatureEnabled(15)) {
					String value15 = accountInfo.getSettingWithDefault(15, "0");
					if (!(value15.equals("0")) && quantity > Integer.parseInt(value15)) {
						postErrorDialog(ACCInfo.getMessage("ORDERSAFTY_UNIT_OVER_RESTRICT", value15));
						return false;
					}
				}
			}
			// 單筆委託金額上限
			if (accountInfo.isFeatureEnabled(16)) {
				// Feature 16 caps the amount at value16 × 10000. A limit-tag price on a stock
				// without a price range skips the check. Example: value16 of 1 allows 10000, so
				// 300 shares at 50 (15000) fail.
				boolean isTagValid = isTagValid(quantityInput);
				if (isTagValid && isPriceLimitDisabled()) {
					return true;
				}
				String value16 = accountInfo.getSettingWithDefault(16, "0");
				if (!value16.equals("0")
						&& Float.parseFloat(NumberUtil.multiply(isTagValid ? resolvePriceToken(priceText) : priceText,
						quantityText)) > Float.parseFloat(NumberUtil.multiply(value16, "10000"))) {
					postErrorDialog(ACCInfo.getMessage("ORDERSAFTY_AMOUNT_OVER_RESTRICT", value16));
					return false;
				}
			}
		}
		return true;
	}
	protected void bindLoanLink(final Hashtable<String, String> htmlInfo, final boolean htmlEnabled) {
		// Only a non-empty HTML entry makes the loan line clickable. The click does nothing when
		// an alert is present with trade 3007 set to 2.
		if (htmlInfo.get("HTML") != null) {
			String html = htmlInfo.get("HTML");
			if (!(html.equals(""))) {
				TextView loanTextView = (TextView) rootView.findViewById(ViewIds.TV_Loan);
				loanTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hasAlert && tpParameters.getTrade3007() == 2) {
							return;
						}
						showHtmlDialog(htmlEnabled);
					}
				});
			}
		}
	}
	protected boolean isQuantityValid() {
		// Checks the price field's text with validateInput; empty text fails.
		String quantityText = quantityInput.getText().toString();
		if (quantityText.equals("")) {
			return false;
		}
		return validateInput(quantityText);
	}
	/**
	 * Shows or hides the after-hours notice and its divider on the given view.
	 */
	protected void setAfterOrderVisible(View view, boolean visible) {
		if (visible) {
			view.findViewById(ViewIds.line2).setVisibility(View.VISIBLE);
			view.findViewById(ViewIds.after_order_time).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(ViewIds.after_order_time)).setText(ACCInfo
					.getText("AFTER_ORDER_ALERT"));
		} else {
			view.findViewById(ViewIds.line2).setVisibility(View.GONE);
			view.findViewById(ViewIds.after_order_time).setVisibility(View.GONE);
		}
	}
	@Override
	@SuppressLint("InflateParams")
	public void onConfirmClick() {
		// Without a quote or while a submit is running, a message explains and nothing else
		// happens.
		if (currentItem == null || submitting) {
			if (currentItem == null)
				postErrorDialog("請輸入股票代碼");
			else
				postErrorDialog(ACCInfo.getText("ORDER_PROCESSING_MESSAGE"));

			return;

		}
		// submitting guards against a second tap and is cleared on each early return below.
		submitting = true;
		if (!checkAccountLimit()) {
			submitting = false;
			return;
		}
		if (!validateOrder(true)) {
			submitting = false;
			return;
		}

		// TradeInfo is rebuilt from the form and a fresh confirm view is inflated for each
		// confirm.
		tradeInfo = buildTradeInfo(rootView);
		confirmView = LayoutInflater.from(activity).inflate(LayoutIds.accounts_check, null, false);

		boolean isSelectBuy = tradeInfo.getBuySell().trim().equals("B");
		if (isSelectBuy) {
			confirmView.setBackgroundColor(TradeUtility.getRequestCode());
		} else {
			confirmView.setBackgroundColor(TradeUtility.getResultCode());
		}
		TextView confirmTextView = ((TextView) confirmView.findViewById(ViewIds.TV_Data));
		confirmTextView.setTextColor(Color.BLACK);

		// A warned market requests W4001 stock information, whose reply fills the SIMPLE line.
		if (marketWarned) {
			requestStockInfo();
		} else {
			confirmView.findViewById(ViewIds.TV_Data4).setVisibility(View.GONE);
		}
		// Waiting orders may not exceed the offsettable lots.
		if (isWaiting) {
			if (!checkLotMultiple(tradeInfo.getLots())) {
				submitting = false;
				return;
			}
		}

		StringBuilder sb = new StringBuilder();
		long intraFlag = 0;

		// An unparsable status counts as no flags, as the existing note says.
		try {
			if (!TextUtils.isEmpty(currentItem.oddIntraProductStatus))
				intraFlag = Long.parseLong(currentItem.oddIntraProductStatus);

		} catch (NumberFormatException e) {
			// an unparsable status counts as no flags
		}

		String productAndDayTrade =  tradeInfo.getProductName();
		// 確認頁商品名稱加入當沖標記
		if (currentItem != null && accInfo.isShowDayTradeInConfirm()
				&& (intraFlag & 0x80L) > 0) {
			productAndDayTrade = tradeInfo.getProductName().concat(" ")
					.concat(accInfo.getDayTradeMsgInConfirm());
		}
		// 顯示幣別資訊
		boolean isCurrencyDataOK = false;
		// Currency text needs bit 0x400 and both a currency code and a currency name.
		if (currentItem != null
				&& (intraFlag & 0x400L) > 0
				&& !TextUtils.isEmpty(currentItem.currencyCode)
				&& !TextUtils.isEmpty(currentItem.currencyName)) {
			isCurrencyDataOK = true;
		}
		String data4Txt = "";
		if (isCurrencyDataOK)
			data4Txt = "(" + currentItem.currencyName + ")";

		bindAccountText(confirmView);
		sb.append("商品：").append(productAndDayTrade)
				.append('\n');
		sb.append("委託：").append(tradeInfo.getOrderTypeName())
				.append('\n');
		sb.append("數量：").append(tradeInfo.getQuantity()).append("股")
				.append("\n");
		if (tradeInfo.getBuySell().trim().equals("B")) {
			sb.append("買價：").append(tradeInfo.getPrice()).append(data4Txt);
		} else {
			sb.append("賣價：").append(tradeInfo.getPrice()).append(data4Txt);
		}
		// Either flag runs the deviation check on the confirm view.
		if (accInfo.isNeedShowPriceText()) {
			validateDealPrice(confirmView, tradeInfo, currentItem);
		}

		if (accInfo.isNeedShowAlertText()) {
			validateDealPrice(confirmView, tradeInfo, currentItem);
		}

		// The after-hours notice depends on the chosen session and the server time.
		updateAfterOddLotVisibility();

		SpannableStringBuilder ssb = highlightText(sb.toString());
		((TextView) confirmView.findViewById(ViewIds.TV_Data)).setText(ssb);

		boolean isEtfLimitPrice = isEtfLimitPrice();
		// 先確認委託類型
		boolean isOrderWay = (tradeInfo.getPriceValue().equals("#1") || tradeInfo.getPriceValue()
				.equals("#5")) || tradeInfo.getPriceValue().equals("#9");
		boolean is5WsType = StockTypes.isWarrant(activity, currentItem.type);

		// Open-range stocks that pass isEtfLimitPrice get a warning line in TV_Data2.
		if (isEtfLimitPrice) {
			confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);

			String yclose = currentItem.yClose;
			if (!TextUtils.isEmpty(yclose)) {
				String amt = null;
				String percent = null;

				// For a buy, the warning shows when yClose × 1.3 is below the resolved price:
				// yClose 10 warns for any price above 13. The percent is formatted with at least
				// two decimals.
				if (isSelectBuy) {
					// 買進漲幅判斷 x > y * 13 / 10
					if (Double.valueOf(yclose) * 1.3 < Double.valueOf(resolveLimitPrice(tradeInfo.getPriceValue()))) {
						TextView warningView = (TextView) confirmView.findViewById(ViewIds.TV_Data2);
						warningView.setTextColor(Color.RED);

						String limitPrice = tradeInfo.getPriceValue().startsWith("#") ? resolveLimitPrice(tradeInfo.getPriceValue())
								: tradeInfo.getPriceValue();
						amt = tradeUtility.joinThree("-", limitPrice, yclose);
						percent = NumberUtil.divide(amt, yclose, 4);

						NumberFormat numberFormat = NumberFormat.getPercentInstance();
						numberFormat.setMinimumFractionDigits(2);
						if (TextUtils.isEmpty(percent)) {
							percent = String.valueOf("0");
						}
						double number = Double.parseDouble(percent);
						String message = com.drateto.securities.object.Message.getInstance().formatMessage(
								isPriceLimitDisabled()
										? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2"
										: "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yclose,
								numberFormat.format(number));
						warningView.setText(message);
					}
				} else {
					// 賣出跌價判斷 x < y * 7 / 10
					if (Double.valueOf(yclose) * 0.7 > Double.valueOf(resolveLimitPrice(tradeInfo.getPriceValue()))) {

						// For a sell, the warning shows when the price is below yClose × 0.7:
						// yClose 10 warns for any price below 7.
						TextView warningView = (TextView) confirmView.findViewById(ViewIds.TV_Data2);
						warningView.setTextColor(Color.RED);

						String limitPrice = tradeInfo.getPriceValue().startsWith("#") ? resolveLimitPrice(tradeInfo.getPriceValue())
								: tradeInfo.getPriceValue();
						amt = tradeUtility.joinThree("-", yclose, limitPrice);
						percent = NumberUtil.divide(amt, yclose, 4);

						NumberFormat numberFormat = NumberFormat.getPercentInstance();
						numberFormat.setMinimumFractionDigits(2);
						if (TextUtils.isEmpty(percent)) {
							percent = String.valueOf("0");
						}
						double number = Double.parseDouble(percent);
						String message = com.drateto.securities.object.Message.getInstance().formatMessage(
								isPriceLimitDisabled()
										? "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2"
										: "CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1", yclose,
								numberFormat.format(number));
						warningView.setText(message);
					}
				}
			}

			// With the ETF limit flag and no price range, the recorded limit label replaces the
			// line's text for one broker id.
			if (accInfo.isFirst_ETF_limit && isPriceLimitDisabled()) {
				showEtfLimitMessage2();
			}
		} else if ((isPriceLimitDisabled() || is5WsType) && !isOrderWay) {
			// Stocks without a price range, and warrant types, with a typed price collect notices
			// in TV_Data2.
			confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.VISIBLE);
			// 5ws新增錯誤提示
			StringBuilder dialogMessageBuilder = new StringBuilder();
			Properties prop = Properties.getInstance();
			if (is5WsType && prop.autoLogin) {
				// Warrant deviation from yClose, rounded up to two decimals with its sign: yClose
				// 2.00 and price 2.50 give +25.0.
				float yClose = TextUtils.isEmpty(currentItem.yClose) ? 0
						: Float.parseFloat(currentItem.yClose);
				float limitPrice = Float.parseFloat(tradeInfo.getPriceValue());
				// 取得委託價 and 昨收價
				float diff = NumberUtil.divide(Math.abs(limitPrice - yClose),
						yClose, 6);
				// ((委託價 - 昨收價)/昨收價)*100%
				float percent = NumberUtil.multiply(new BigDecimal(diff),
						new BigDecimal(100), 2, RoundingMode.CEILING).floatValue();
				String deviation = "";
				if (limitPrice > yClose) {
					deviation = "+";
				} else if (limitPrice < yClose) {
					deviation = "-";
				} else {
					deviation = "";
				}
				String message = ACCInfo.getMessage("ORDER_NONLIMIT_WARRANT_ALERT",
						deviation, String.valueOf(percent));
				dialogMessageBuilder.append(message)
						.append("\r\n");
			}
			// 興櫃股票增加警語
			String text = ACCInfo.getText("EMERGING_STOCK_LIMIT");

			// The emerging-stock notice is added for market 06 only when the text exists and is
			// not just its own key.
			if (!TextUtils.isEmpty(text) && !text.equals("EMERGING_STOCK_LIMIT")
					&& currentItem.marketType.equals("06")) {
				dialogMessageBuilder.append(text);
			}
			// 常駐警語
			if (dialogMessageBuilder.length() > 0) {
				TextView warningView = (TextView) confirmView.findViewById(ViewIds.TV_Data2);
				warningView.setTextColor(Color.RED);
				warningView.setText(dialogMessageBuilder.toString());
			}
		} else {
			confirmView.findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);
		}

		// The cost estimate (price × shares via calcMaxQuantity) shows only for buys.
		if (accInfo.isCostPrice()) {
			if (((RadioButton) rootView.findViewById(ViewIds.s_rb_buy)).isChecked() && !((RadioButton) rootView
					.findViewById(ViewIds.s_rb_sell)).isChecked()) {
				String showString = "成本預估(不含費用):" + calcMaxQuantity() + "元";
				((TextView) confirmView.findViewById(ViewIds.COST_PRICE)).setText(showString);
				confirmView.findViewById(ViewIds.COST_PRICE).setVisibility(View.VISIBLE);
			} else {
				((TextView) confirmView.findViewById(ViewIds.COST_PRICE)).setText("");
				confirmView.findViewById(ViewIds.COST_PRICE).setVisibility(View.GONE);
			}
		}
		// 待成交暨交割資訊
		if (isSelectBuy && isCurrencyDataOK) {
			// For buys with a currency, TV_Data3 shows the foreign-currency notice: the 20-dash
			// separator is black and the rest red.
			TextView data3TxtView = ((TextView) confirmView.findViewById(ViewIds.TV_Data3));
			data3TxtView.setVisibility(View.VISIBLE);
			sb = new StringBuilder();
			sb.append("--------------------").append('\n');
			sb.append(ACCInfo.getMessage("ORDER_FOREIGNMONEY_NITICE", currentItem.currencyName));
			ssb = new SpannableStringBuilder(sb.toString());
			ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			data3TxtView.setText(ssb);
		}
		// The first-sell notice may then fill TV_Data3, replacing the currency notice.
		updateSellAlert();

		// The authorization block is removed from the confirm layout.
		LinearLayout authLinearLayout = (LinearLayout) confirmView.findViewById(ViewIds.LinearLayout02);
		((ViewGroup) authLinearLayout.getParent()).removeView(authLinearLayout);
		if (TextUtils.isEmpty(pendingCode)) {
			confirmView.findViewById(ViewIds.W1000).setVisibility(View.GONE);
		} else {
			((TextView) confirmView.findViewById(ViewIds.W1000)).setText(pendingCode);
			confirmView.findViewById(ViewIds.W1000).setVisibility(View.VISIBLE);
		}
		// Order-only mode shows the confirm dialog only when both setting 3 and the confirm view
		// are enabled; otherwise it goes straight into the password chain. Other modes always show
		// the dialog.
		if (orderOnly) {

			// 單交易是否跳過二次確認
			if (accountInfo.isSetting3Enabled() && accountInfo.isConfirmViewEnabled()) {
				showOrderConfirm();
			} else
			// 避免重複送出
			if (!cancelling) {
				cancelling = true;
				if (accountInfo != null && accountInfo.isFeatureEnabled(14)) {
					checkOrderPassword();
				} else if (TPParameters.getInstance().getTPWD() == 1) {

					String hideKey = PrefStore.getUserKey("HideTradeDialog",
							userGroup.getCurrentUser().getUserId());
					byte[] hideDialog = CertificateUtils.loadCertBytes(activity, hideKey);
					if (hideDialog != null) {
						String twpdKey = PrefStore.getUserKey("TWPD",
								userGroup.getCurrentUser().getUserId());
						byte[] tradePwd = CertificateUtils.loadCertBytes(activity, twpdKey);
						String tempTradePassword = FileStorage.decodeUtf8Trimmed(tradePwd);
						tradeInfo.setTradePassword(tempTradePassword);
						onTradeReady();
					} else {
						showTradePasswordDialog();
					}
				} else if (TPParameters.getInstance().getCAPWD() != 0) {
					// When the account says the CA password equals the login password and a trade
					// password exists, no password prompt is shown.
					if (accInfo.isCaPwSameAsLoginPw() && !userInfo.getTradePassword().equals("")) {
						onTradeReady();
					} else {
						showTransactionPasswordDialog();
					}
				} else {
					onTradeReady();
				}
			}
		} else {
			showOrderConfirm();
		}

		// Shows the tick alert once when quantityLocked was cleared, then sets it again.
		if (!quantityLocked) {
			postErrorDialog(ACCInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
			quantityLocked = true;
		}
	}
	protected boolean checkLotMultiple(String lots) {
		// The lots may not exceed prefill entry 1 divided by entry 2, rounded down: 2500 and 1000
		// allow 2 lots. An empty entry skips the check.
		if (!tradeAccounts[1].equals("") && !tradeAccounts[2].equals("")) {
			int maxOrders = Integer.parseInt(tradeAccounts[1])
					/ Integer.parseInt(tradeAccounts[2]);
			if (Integer.parseInt(lots) > maxOrders) {
				postErrorDialog("下單數量不可大於可沖銷量!");
				return false;
			}
		}
		return true;
	}
	protected void updateSellAlert() {
		// With first sell checked and the account's alert flag on, TV_Data3 shows the first-sell
		// notice.
		if (accInfo.isFirstSell()) {
			if (firstSellFlag) {
				TextView firstSellTextView = (TextView) confirmView.findViewById(ViewIds.TV_Data3);
				if (firstSellTextView != null && accInfo.isShowFirstSellAlert()) {
					firstSellTextView.setVisibility(View.VISIBLE);
					StringBuilder sb = new StringBuilder();
					// Without flag D, a black 20-dash separator comes first; with flag D the whole
					// notice is red.
					if (!limitChecker.isFlagD()) {
						sb.append("--------------------").append('\n');
					}
					// Literal \n sequences in the notice text become real line breaks.
					sb.append(ACCInfo.getText("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
					SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
					if (limitChecker.isFlagD()) {
						ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					} else {
						ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 20,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.RED), 20, sb.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					firstSellTextView.setText(ssb);
				}
			}
		}
	}
}
