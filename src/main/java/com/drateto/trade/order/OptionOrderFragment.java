/*
 * Runs the option order screen. The user picks a product, then chooses one leg, or two legs when
 * isFutures is true (multi mode, o_rb_mult), from an option popup. The fragment then queries
 * quotes for the derived leg codes, lets the user set price, volume, time-in-force and position
 * type, validates and confirms, and signs and sends a W1011 order. Replies reach onMessage, which
 * dispatches on funcID (GETFILE, GETOPTEX, GETSTK, W1011) and posts UI work to uiHandler by
 * message code. popHandler turns popup selections into buyOrderCode and sellOrderCode and then
 * triggers the quote query. Note the naming: quantityInput is the ET_Price price field and
 * priceInput is the ET_VOL volume field.
 */
package com.drateto.trade.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.BestFivePopup;
import com.drateto.trade.widget.OrderPanelListener;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.stock.util.NumberUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.ca.ui.QueryCache;
import app.ca.ui.QueryResultSource;
import app.ui.PopOptionFields;
import app.ui.PopOptionModel;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.trade.StrategyPanel;
import app.telegram.QueryBuilder;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Implementing Listener lets the fragment pass itself to sendStockQuery and sendQueryRequest, so
 * the file, option, quote and order replies all arrive in onMessage and onDisconnect below;
 * selectedIndex keeps the number returned by the latest send.
 */
public class OptionOrderFragment extends TradeOrderBase implements Listener {
    // The first leg's best-five panel of popupSpinner (its buy/sell taps fill the price).
    private OrderPanelListener accountSpinner;
    /** 五檔按鈕 (btn_best5_1 / btn_best5_2) */
    private ImageView selectedButtonView, secondButtonView;
    /**
     * Message codes for uiHandler's switch; popHandler only reacts to MSG_FILL_DATA, which it also
     * re-posts to uiHandler, so the values must stay distinct within uiHandler.
     */
    private final int MSG_LOAD_DAY_DATA = 0;
    private final int MSG_FILL_DATA = 1;
    private final int MSG_UPDATE_DATA = 2;
    private final int MSG_LOAD_STK = 3;
    private final int MSG_LOAD_FIRST_STK = 4;
    private final int MSG_SELECT_ITEM = 5;
    private final int MSG_REQUEST_ITEM_CODE = 6;
    private final int MSG_SHOW_ACCOUNTS = 7;
    private final int ACCOUNTS_CONFIRM = 8;
    private final int MSG_REFRESH_FORM = 9;
    private final int ORDER_SEND = 10;

    /**
     * Latest parsed GETOPTEX result (filtered when keyboardVisible is set); showOptionPopup
     * returns early while it is null because it reads the underlying's deal and yClose from it.
     */
    private OptionData optionData;
    private PopOption popOption;
    /**
     * Code from the STKITEM argument with any leading '*' removed; when non-empty,
     * fillOrderFromData uses it as buyOrderCode instead of building one from tradeAccounts.
     */
    private String targetIdCode;
    private StrategyPanel tradeManager;
    /**
     * Selected price type index: 0 is limit with an editable price, 1 and 2 put the market texts
     * in the price field and disable it; only mode 0 accepts best-five price taps and the
     * limit-format check in buildCheckError.
     */
    private int priceMode;
    /**
     * Parallel arrays split from the 04_Name and 04_Code settings, so an index chosen in the
     * product dialog must address the same entry in both.
     */
    private String productNames[], productCodes[];// 商品選單內容
    /**
     * Key list from the option file package; optionPopListener ignores taps while it is null, i.e.
     * before the GETFILE reply for the current product.
     */
    private String optionCodes[];
    /**
     * Items parsed from the last GETSTK reply; index 0 feeds currentItem and, in multi mode, index
     * 1 feeds watchItem.
     */
    private ArrayList<STKItem> stockItems;

    /**
     * Views ending in 2 show the second leg and are only meaningful when isFutures is true;
     * clearQuoteDisplay blanks them in single mode.
     */
    private TextView buyPriceText, sellPriceText, dealPriceText, dateText, dateText2, strikeText, strikeText2, bsText,
            bsText2, cpText, cpText2;
    private ImageView selectButton;
    private Button priceTypeButton;
    private RadioGroup otradeGroup, orcnGroup;

    /**
     * Direction handed to adjustPriceToTick: 1 steps the price up, 2 steps it down; every tick
     * button sets it just before calling adjustPrice.
     */
    private int priceAdjustDirection = 0;
    /**
     * Per-option value maps replaced as a whole by parseOptionPackage and copied into the popup
     * model as valuesByKey and amounts.
     */
    private LinkedHashMap<String, BigDecimal[]> buyPriceMap = new LinkedHashMap<>();
    private LinkedHashMap<String, String[]> sellPriceMap = new LinkedHashMap<>();
    /**
     * Best-five panel of quantityPicker for the second leg; refreshQuote only updates it in multi
     * mode, and no buy/sell tap listeners are attached to it here.
     */
    protected OrderPanelListener secondPanel = null;
    /**
     * Price source from tpParameters; onCreateView disables the multi-mode radio button when it is
     * 1.
     */
    private int accountLevel = 0;
    /**
     * Reentry gate for validateAndSubmit: true lets a new submission start. It is cleared on entry
     * and set back on each early return, in the confirm dialog's OK, Cancel and Back handlers, and
     * when a password dialog takes over.
     */
    private boolean orderBusy = true;
    /**
     * codeLines holds the POPU_O lines, and non-null means that list was already fetched so
     * MSG_REQUEST_ITEM_CODE does not request it again; codeMapping holds "key=value" entries for
     * lookupCodeMapping.
     */
    private String[] codeMapping = null, altCodeLines = null, codeLines = null;
    /**
     * Product code to setting string taken from POPU_O lines; applyDefaultTradeMode reads the
     * second comma field and falls back to the "FITEM" entry when the product has none.
     */
    private LinkedHashMap<String, String> itemMap = new LinkedHashMap<>();
    /**
     * Extra tag passed into buildOptionQuery by requestTickData.
     */
    protected String idCodeTag = "";
    /**
     * Current product code and name from selectProduct, plus the quote codes of the first and
     * second leg; buildOrderCodes joins the two leg codes for queries and subscriptions.
     */
    private String currentCode = "", currentName = "", buyOrderCode = "", sellOrderCode = "";
    /**
     * Popup primaryText captured in multi mode; collectOrderInfo stores it as the combo code, and
     * a non-empty combo code switches validateAndSubmit to the combo volume limits.
     */
    private String orderTag = "";
    /**
     * The three position-type buttons, filled in onCreateView, handed to tradeManager and matched
     * by tag in restoreFromData.
     */
    private RadioButton radioButtons[] = new RadioButton[3];
    /**
     * Set when the currency row is shown; it adds the currency name to the confirm text and the
     * currency tag to TradeInfo.
     */
    private boolean currencyVisible = false;

    /**
     * Keeps the price field and seek bar in step: a drag writes a price derived from the progress
     * into ET_Price, and release re-derives the progress from the resulting price text and runs
     * onInputChanged.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags rewrite the price; progress changes made from code (fromUser false)
            // would otherwise feed back into the field.
            if (fromUser) {
                priceSeekBar.updatePriceFromProgress((EditText) rootView.findViewById(ViewIds.ET_Price));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            priceSeekBar.updateProgressForPrice(quantityInput.getText().toString());
            onInputChanged();
        }
    };

    /**
     * Tick-up button on the seek bar. An empty price does nothing; text containing 市價 (which also
     * matches 範圍市價) is first replaced by the last deal so there is a number to step from, then
     * direction 1 moves it one tick up.
     */
    private View.OnClickListener priceAddListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (quantityInput.getText().toString().equals("")) {
                return;
            }
            if (quantityInput.getText().toString().contains("市價") && currentItem != null) {
                quantityInput.setText(currentItem.deal);
            }
            priceAdjustDirection = 1;
            quantityInput.setText(adjustPrice(quantityInput.getText().toString()));
            quantityInput.setTextColor(Color.WHITE);
            onInputChanged();

        }
    };

    /**
     * Tick-down counterpart of priceAddListener: same guards, but direction 2 steps the price one
     * tick down.
     */
    private View.OnClickListener priceDecListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (quantityInput.getText().toString().equals("")) {
                return;
            }
            if (quantityInput.getText().toString().contains("市價") && currentItem != null) {
                quantityInput.setText(currentItem.deal);
            }
            priceAdjustDirection = 2;
            quantityInput.setText(adjustPrice(quantityInput.getText().toString()));
            quantityInput.setTextColor(Color.WHITE);
            onInputChanged();
        }
    };

    /**
     * Receives a popup selection as PopOptionFields, shows it, and derives each leg's quote code
     * as product code (weekly-adjusted) + strike part (secondB or fourthB) + formatWithFlag(month
     * chars 4–5, call flag) + transformString(month chars 0–3).
     */
    private Handler popHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FILL_DATA) {
                PopOptionFields data = (PopOptionFields) msg.obj;
                showOptionData(data);
                String tmpCode = currentCode;

                // 週選擇權以月份代碼第 8 碼取代商品代碼中的 "O"
                if (data.firstA.indexOf("W") > 0 && data.firstA.length() == 8) {
                    // The length check guarantees index 7 exists; String.replace swaps every "O"
                    // in currentCode, not only the first.
                    tmpCode = currentCode.replace("O", data.firstA.substring(7, 8));
                }

                // Requires firstA to have at least six characters for substring(4, 6) and
                // substring(0, 4).
                buyOrderCode = tmpCode +
                        data.secondB
                        + TradeUtility.formatWithFlag(data.firstA.substring(4, 6), data.flagI)
                        + TradeUtility.transformString(data.firstA.substring(0, 4));
                // MSG_FILL_DATA is posted before sellOrderCode is rebuilt below, but uiHandler
                // only runs it after this handleMessage returns on the same looper, so
                // buildOrderCodes sees both new leg codes.
                uiHandler.sendEmptyMessage(MSG_FILL_DATA);

                // Second leg exists only in multi mode; thirdA, fourthB and flagO play the same
                // roles for it as firstA, secondB and flagI do for the first leg.
                if (isFutures) {
                    orderTag = data.primaryText;
                    tmpCode = currentCode;
                    if (data.thirdA.indexOf("W") > 0 && data.thirdA.length() == 8) {
                        tmpCode = currentCode.replace("O", data.thirdA.substring(7, 8));
                    }

                    sellOrderCode = tmpCode +
                            data.fourthB
                            + TradeUtility.formatWithFlag(data.thirdA.substring(4, 6), data.flagO)
                            + TradeUtility.transformString(data.thirdA.substring(0, 4));
                }
            }
        }
    };
    /**
     * Switches between single and multi mode: resets the strategy panel, reconfigures visibility,
     * TIF and position defaults, input type and best-five tap handlers, then drops quote state so
     * the other mode's legs are not reused.
     */
    private RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            LinearLayout layoutNowPrice = (LinearLayout) rootView.findViewById(ViewIds.layout_nowprice);
            ImageView btnBest55 = (ImageView) rootView.findViewById(ViewIds.btn_best5_2);

            SegmentedRadioGroup otradeRadioGroup1 = (SegmentedRadioGroup) rootView.findViewById(
                    ViewIds.o_rg_otrade);
            SegmentedRadioGroup orcnRadioGroup = (SegmentedRadioGroup) rootView.findViewById(ViewIds.o_rg_orcn);

            RadioButton btnOtradeIOC = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade1);
            RadioButton btnOncnIOC = (RadioButton) rootView.findViewById(ViewIds.o_rb_rod);

            // 先重置按鈕狀態
            tradeManager.reset();

            // Single mode: ROD is available again, the second best-five button is hidden, and
            // first-leg best-five taps fill the price.
            if (checkedId == ViewIds.o_rb_single) { // 單式單
                tradeManager.selectOptions(2);
                layoutNowPrice.setVisibility(View.VISIBLE);

                secondButtonView.setVisibility(View.GONE);

                btnOncnIOC.setVisibility(View.VISIBLE);
                btnOtradeIOC.setEnabled(true);
                btnOncnIOC.setEnabled(true);
                otradeRadioGroup1.check(ViewIds.o_rb_otrade1);
                orcnRadioGroup.check(ViewIds.o_rb_rod);

                isFutures = false;

                // Null check because onCreateView can check o_rb_mult, which fires this listener
                // synchronously, before quantityInput is assigned.
                if (quantityInput != null) quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                accountSpinner.setOrderBuyListener(buyBsListener);
                accountSpinner.setOrderSellListener(sellBsListener);
            } else if (checkedId == ViewIds.o_rb_mult) { // 複式單
                tradeManager.selectOptions(3);
                layoutNowPrice.setVisibility(View.GONE);

                secondButtonView.setVisibility(View.VISIBLE);

                otradeRadioGroup1.check(ViewIds.o_rb_otrade1);
                btnOncnIOC.setVisibility(View.GONE);
                orcnRadioGroup.check(ViewIds.o_rb_ioc);

                isFutures = true;

                // Multi mode allows a signed price because calcSpreadPrice can produce a negative
                // difference and buildCheckError accepts a leading '-' only in this mode.
                if (quantityInput != null) quantityInput.setInputType(
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                // Best-five taps on the first panel do nothing in multi mode.
                accountSpinner.setOrderBuyListener(null);
                accountSpinner.setOrderSellListener(null);
            }

            // Items are cleared so refreshQuote and calcSpreadPrice never mix legs from the
            // previous mode.
            tradeManager.resetData();

            if (stockItems != null) stockItems.clear();
            if (currentItem != null) currentItem = null;
            if (watchItem != null) watchItem = null;
            // Skipped while showHint is set, so preloaded FODATA has not yet been applied by
            // restoreFromData; onCreateView relies on this when it switches to multi mode before
            // the views are wired.
            if (!showHint) resetOrderForm();

        }};
    /**
     * UI-thread dispatcher for the message codes above; network callbacks and popHandler post here
     * instead of touching views directly.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Second step of the product load chain, posted after the GETFILE reply: sends the
                // option query for the product tagged on itemIdInput.
                case MSG_LOAD_DAY_DATA:
                    postProgress(ACCInfo.getMessage("DATA_LOAD"));

                    requestTickData();
                    break;


                // Applies pending FODATA first so the screen matches the codes, then queries
                // quotes for the current leg codes.
                case MSG_FILL_DATA:
                    if (showHint) restoreFromData();
                    String queryCodes = buildOrderCodes();
                    sendQueryTelegram(queryCodes);

                    break;

                case MSG_UPDATE_DATA:
                    refreshQuote();
                    break;

                case MSG_LOAD_STK:
                    loadSelectedStock();
                    break;

                // First step of the load chain, posted by selectProduct: downloads the product's
                // option file, whose GETFILE reply leads to MSG_LOAD_DAY_DATA.
                case MSG_LOAD_FIRST_STK:
                    postProgress(ACCInfo.getMessage("DATA_LOAD"));
                    requestOptionQuote();
                    break;

                case MSG_SELECT_ITEM:
                    String[] codes = altCodeLines;
                    break;

                // POPU_O is downloaded only once; codeLines stays set afterwards.
                case MSG_REQUEST_ITEM_CODE:
                    if (codeLines == null) {
                        requestPopupList();
                    }
                    break;

                // Applies the product's default price type from itemMap.
                case MSG_SHOW_ACCOUNTS:
                    applyDefaultTradeMode();
                    break;

                // Posted one second after a good GETSTK reply; subscribes to pushes for the
                // current leg codes.
                case ACCOUNTS_CONFIRM:
                    String buyOrderCodes = OptionOrderFragment.this.buildOrderCodes();
                    publishTelegramRequest(buyOrderCodes);
                    break;

                // Used after an order reply when isOrderDisabled() is true, so the whole form is
                // cleared instead of only re-enabling the button.
                case MSG_REFRESH_FORM:
                    resetOrderForm();
                    resetConfirmButton();
                    break;
                // Posted by onConfirmClick, directly or after the session query finishes.
                case ORDER_SEND:
                    validateAndSubmit();
                    break;
            }
        }
    };
    /**
     * Tapping the deal, bid or ask text copies it into the price field and tags it "M1", unless
     * the text is empty, the "--" placeholder, or the field is disabled by a market price type.
     */
    private View.OnClickListener quickPriceListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {

            String tmpPrice = ((TextView) v).getText().toString();
            if (!tmpPrice.equals("") && !tmpPrice.equals("--") && quantityInput.isEnabled())
            {
                quantityInput.setText(tmpPrice);
                quantityInput.setTag("M1");
            }
        }
    };


    //商品選單
    private View.OnClickListener selectProductListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The item handler cancels the dialog through the alertDialog field, so that field
            // must still hold this dialog when an item is tapped; the form is reset before
            // selectProduct so the old product's legs and quotes go away.
            alertDialog = DialogHelper.showAlertDialogWithList(activity, productNames, ACCInfo.getMessage("FO_PRODUCTS_W"), false,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int id, long arg) {

                            resetOrderForm();
                            selectProduct(id);
                            alertDialog.cancel();

                        }
                    });

            alertDialog.show();

        }
    };


    /**
     * showOptionPopup first copies the current legs and lists into tradeManager's model; the new
     * PopOption is built from that model and reports its selection through popHandler.
     */
    private View.OnClickListener optionPopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (optionCodes == null)
                return;
            showOptionPopup();
            popOption = new PopOption(activity, optionCodes, tradeManager.getData(), popHandler, false, isFutures);
            popOption.showPopup(v);
        }
    };

    /**
     * First-leg best-five buy tap: only in limit mode, sets the price from the tapped text. With
     * orderOnly and feature flag 2 set, price mode 2 labels the leg as buy and mode 3 as sell and
     * recolors the screen; mode 1 leaves the direction alone.
     */
    private View.OnClickListener buyBsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tmpPrice = ((TextView) v).getText().toString();
            if (!tmpPrice.equals("") && !tmpPrice.equals("--") && priceMode == 0) {
                onPriceTypeSelected(0);
                quantityInput.setText(tmpPrice);
                quantityInput.setTag("M1");
                if (orderOnly) {
                    boolean[] canOperationArray = accountInfo.getFeatureFlags();
                    if (canOperationArray[2] && accountInfo.getPriceMode() != 1) {
                        if (accountInfo.getPriceMode() == 2) {
                            bsText.setText(activity.getResources().getString(StringIds.option_text_buy));
                            bsText.setTextColor(getResources().getColor(BaseTrade.backgroundBuy));
                            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                        } else if (accountInfo.getPriceMode() == 3) {
                            bsText.setText(activity.getResources().getString(StringIds.option_text_sell));
                            bsText.setTextColor(getResources().getColor(BaseTrade.backgroundSell));
                            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                        }
                    }
                }
            }
        }
    };
    /**
     * Mirror of buyBsListener for the sell side: price mode 2 labels the first leg as sell, mode 3
     * as buy.
     */
    private View.OnClickListener sellBsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tmpPrice = ((TextView) v).getText().toString();
            if (!tmpPrice.equals("") && !tmpPrice.equals("--") && priceMode == 0) {
                onPriceTypeSelected(0);
                quantityInput.setText(tmpPrice);
                quantityInput.setTag("M1");
                if (orderOnly) {
                    boolean[] canOperationArray = accountInfo.getFeatureFlags();
                    if (canOperationArray[2] && accountInfo.getPriceMode() != 1) {
                        if (accountInfo.getPriceMode() == 2) {
                            bsText.setText(activity.getResources().getString(StringIds.option_text_sell));
                            bsText.setTextColor(getResources().getColor(BaseTrade.backgroundSell));
                            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                        } else if (accountInfo.getPriceMode() == 3) {
                            bsText.setText(activity.getResources().getString(StringIds.option_text_buy));
                            bsText.setTextColor(getResources().getColor(BaseTrade.backgroundBuy));
                            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                        }
                    }
                }
            }
        }
    };
    private View.OnClickListener buyBsListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tmpPrice = ((TextView) v).getText().toString();
            if (!tmpPrice.equals("") && !tmpPrice.equals("--") && priceMode == 0) {
                onPriceTypeSelected(0);
                quantityInput.setText(tmpPrice);
                quantityInput.setTag("M1");
                if (orderOnly) {
                    boolean[] canOperationArray = accountInfo.getFeatureFlags();
                    if (canOperationArray[2] && accountInfo.getPriceMode() != 1) {
                        if (accountInfo.getPriceMode() == 2) {
                            bsText2.setText(activity.getResources().getString(StringIds.option_text_buy));
                            bsText2.setTextColor(getResources().getColor(BaseTrade.backgroundBuy));
                            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                        } else if (accountInfo.getPriceMode() == 3) {
                            bsText2.setText(activity.getResources().getString(StringIds.option_text_sell));
                            bsText2.setTextColor(getResources().getColor(BaseTrade.backgroundSell));
                            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener sellBsListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tmpPrice = ((TextView) v).getText().toString();
            if (!tmpPrice.equals("") && !tmpPrice.equals("--") && priceMode == 0) {
                onPriceTypeSelected(0);
                quantityInput.setText(tmpPrice);
                quantityInput.setTag("M1");
                if (orderOnly) {
                    boolean[] canOperationArray = accountInfo.getFeatureFlags();
                    if (canOperationArray[2] && accountInfo.getPriceMode() != 1) {
                        if (accountInfo.getPriceMode() == 2) {
                            bsText2.setText(activity.getResources().getString(StringIds.option_text_sell));
                            bsText2.setTextColor(getResources().getColor(BaseTrade.backgroundSell));
                            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                        } else if (accountInfo.getPriceMode() == 3) {
                            bsText2.setText(activity.getResources().getString(StringIds.option_text_buy));
                            bsText2.setTextColor(getResources().getColor(BaseTrade.backgroundBuy));
                            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                        }
                    }
                }
            }
        }
    };
    /**
     * Steps the volume field (priceInput is ET_VOL) up by one: empty becomes "1", values below 1
     * snap to "1", "5" becomes "6".
     */
    private View.OnClickListener volAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (priceInput.getText() == null)
                return;
            if (priceInput.getText().toString().trim().equals(""))
                priceInput.setText("1");
            else {
                int Q = Integer.parseInt(priceInput.getText().toString());
                if (Q < 1)
                    priceInput.setText("1");
                else
                    priceInput.setText(String.valueOf(Q + 1));
            }
        }
    };
    /**
     * Steps the volume down with a floor of 1: "5" becomes "4", while "1", "0" and empty all give
     * "1".
     */
    private View.OnClickListener volDecListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (priceInput.getText() == null)
                return;
            if (priceInput.getText().toString().trim().equals(""))
                priceInput.setText("1");
            else {
                int Q = Integer.parseInt(priceInput.getText().toString());
                if (Q <= 1)
                    priceInput.setText("1");
                else
                    priceInput.setText(String.valueOf(Q - 1));
            }
        }
    };

    /**
     * The chosen index drives the price mode, the TIF buttons and the button label, all from the
     * same availablePriceTypes() array.
     */
    private View.OnClickListener setPriceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            alertDialog = DialogHelper.showAlertDialogWithList(activity, availablePriceTypes(), ACCInfo.getMessage("MSG_FUNC"), false,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int id, long arg) {
                            String[] priceCodes = availablePriceTypes();
                            onPriceTypeSelected(id);
                            updateTifVisibility(id);
                            alertDialog.dismiss();
                            priceTypeButton.setText(priceCodes[id]);
                        }
                    });

            alertDialog.show();
        }
    };

    /**
     * Order path for ORDER_SEND: account and certificate checks, form validation, TradeInfo build,
     * volume limits, service-provider sign code, confirm view, then either the confirm dialog or
     * the password-and-send path. Each exit before sending re-arms orderBusy.
     */
    protected void validateAndSubmit() {
        // A second trigger while a submission is in progress is ignored.
        if (!orderBusy)
            return;

        orderBusy = false;
        userInfo = getUserInfo();
        // Everything below reads the futures account detail, so without it the order cannot
        // proceed.
        if (userInfo.getFuturesDetail() == null) {
            postErrorDialog(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
            orderBusy = true;
            return;
        }
        boolean caRequired = userInfo.getFuturesDetail().isCaRequired();
        String redirect = null;
        // When a certificate is required but missing, the REDIRECT_CAAPPLY property value "Y"
        // restarts login through LoginController and any other value shows the missing-certificate
        // dialog; either way this submission stops.
        if (caRequired && !CertSignFacade.checkCertAvailable(activity, accInfo.getBrokerId(), getUserInfo().getUserId())) {
            if (true == tpLibAdapter.loginHelper.hasProperty("REDIRECT_CAAPPLY")) {
                redirect = ((String[]) tpLibAdapter.loginHelper.getProperty("REDIRECT_CAAPPLY"))[0];
            }
            if (redirect != null && redirect.equals("Y")) {

                TPLoginInfo loginInfo = new TPLoginInfo();
                loginInfo.SN = "G:" + accInfo.getBrokerId() + CommonInfo.getSnSuffix();
                loginInfo.TimeMargin = AppConfigHelper.getTimeMargin();
                loginInfo.PhoneModel = DeviceConfig.phoneModel;
                loginInfo.PhoneIMEI = DeviceConfig.phoneImei;

                new LoginController(tpLibAdapter.loginHelper, loginInfo, tpLibAdapter.loginCallback).start();

            } else {
                showCertificateNotExistDialog();
            }

            orderBusy = true;
            return;
        }
        // check order data
        StringBuffer errorMsg = buildCheckError(rootView);
        // buildCheckError returns accumulated newline-separated messages; any text at all blocks
        // the order.
        if (errorMsg.length() > 0) {
            orderBusy = true;
            postErrorDialog(errorMsg.toString());
            return;
        }

        // create order information
        tradeInfo = collectOrderInfo(rootView);

        if (tpParameters.isCERT64()) {
            tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(activity, userInfo));
        }

        tradeInfo.setCertId(CertHelper.getCertId(activity, accInfo.getBrokerId(), userInfo.getUserId()));

        if (tradeInfo.getBsCode().trim().equals("")) {
            orderBusy = true;
            postErrorDialog("請選擇買賣別!!");
            return;
        }

        // Broker PLS uses fixed limits: 200 lots with a combo code, 100 without. For example,
        // volume 150 passes with a combo code and fails without one.
        if (accInfo.getBrokerId().equals("PLS")) {
            if (tradeInfo.getComboCode() != null && !tradeInfo.getComboCode().equals("")) {
                if (Integer.parseInt(tradeInfo.getVolume()) > 200) {
                    postErrorDialog("選擇權委託數量不可大於200口");
                    orderBusy = true;
                    return;
                }
            } else {

                if (Integer.parseInt(tradeInfo.getVolume()) > 100) {
                    postErrorDialog("期貨委託數量不可大於100口");
                    orderBusy = true;
                    return;
                }
            }
        } else if (tradeInfo.getComboCode() != null && !tradeInfo.getComboCode().equals("")) {/* 複式單 */

            int max = Integer.parseInt(tradeInfo.getVolume().trim());
            int maxLimit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
            int maxLimitOther = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));

            if (containsCode(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getStockCode())) {
                maxLimit = maxLimitOther;
            }

            if (max > maxLimit) {
                orderBusy = true;
                postErrorDialog(ACCInfo.formatMessage("FO_O_OUT_OF_RANGE", "\n", String.valueOf(maxLimit)));
                return;
            }
        } else {
            int max = Integer.parseInt(tradeInfo.getVolume().trim());
            int maxLimit = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT"));
            int maxLimitOther = Integer.parseInt(ACCInfo.getMessage("FO_F_LIMIT_OTHER"));

            if (containsCode(ACCInfo.getMessage("FO_F_LIMIT_OTHERID"), tradeInfo.getStockCode())) {
                maxLimit = maxLimitOther;
            }

            if (max > maxLimit) {
                orderBusy = true;
                postErrorDialog(ACCInfo.formatMessage("FO_F_OUT_OF_RANGE", "\n", String.valueOf(maxLimit)));
                return;
            }
        }
        //判斷是否為服務商，使用服務商時需填數位簽章產生代碼
        if (getUserInfo().getFuturesDetail().isCaRequired() && accInfo.isServiceProvider()
                && (tradeInfo.getCaSignCode() == null || tradeInfo.getCaSignCode().equals(""))) {
            postErrorDialog(ACCInfo.getMessage("SNP_CASIGN_MSG"));
            orderBusy = true;
            return;
        }

        // show dialog to confirm data
        fillConfirmView(confirmView = LayoutInflater.from(activity).inflate(LayoutIds.accounts_check, null), tradeInfo);

        // 下單交易二次警示訊息
        if (accInfo.isFoPopular() && isFirstItemEmpty()) {

            new AlertDialog.Builder(activity).setTitle("下單警示").setMessage(buildRiskWarning(tradeInfo))
                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showConfirmDialog(confirmView);
                        }
                    }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            orderBusy = true;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            orderBusy = true;
                        }
                    }).show();

        } else if (orderOnly) {

            // With orderOnly, the account setting decides whether a confirm dialog is shown or the
            // password step starts at once.
            if (accountInfo.isConfirmViewEnabled()) {
                showConfirmDialog(confirmView);
            } else {

                // cancelling doubles as the go-ahead for sendOrder, which only sends while it is
                // true; setting it here also keeps a repeat call from starting a second password
                // flow.
                if (!cancelling) {
                    cancelling = true;
                    // Password mode 1: when a value is stored under the user's HideTradeDialog
                    // key, the stored TWPD value is decoded into the order and sending starts;
                    // otherwise the trade password dialog is shown.
                    if (tpParameters.getPasswordMode() == 1) {
                        //透過 HideTradeDialog 判斷是否已勾選不再顯示密碼
                        String PWD = PrefStore.buildKey("HideTradeDialog", userGroup.getCurrentUser().getId());

                        if (CertificateUtils.loadCertBytes(activity, PWD) != null) {
                            // 透過已存的 "TWPD" 取得已存的交易密碼
                            byte[] savedPwn = CertificateUtils.loadCertBytes(activity, PrefStore.buildKey("TWPD", userGroup.getCurrentUser().getId()));
                            tradeInfo.setTradePassword(FileStorage.decodeString(savedPwn));

                            onTradeReady();
                        } else {
                            showTradePasswordDialog();
                            orderBusy = true;
                        }
                    } else if (tpParameters.getTradePasswordMode() != 0) {
                        // With the saved password enabled and one stored, the password step is skipped.
                        if (tradeUtility.isSavedPasswordEnabled() && !getUserInfo().getOtpCode().equals("")) {
                            onTradeReady();
                        } else {
                            showTransactionPasswordDialog();
                            orderBusy = true;
                        }
                    } else {
                        // No password mode: signing and sending start directly.
                        onTradeReady();
                    }
                }
            }

        } else {
            // Without orderOnly, the confirm dialog is always shown.
            showConfirmDialog(confirmView);
        }
    }

    /**
     * Non-cancelable confirm dialog. OK re-arms orderBusy, stops if TradeUtility.isAvailable() is
     * true, and otherwise runs the password branching, except that any non-zero trade password
     * mode always prompts. Cancel and Back reset the button and re-arm orderBusy; the key handler
     * returns false, so the key is not consumed.
     */
    private void showConfirmDialog(View view) {
        (alertDialog = (CustomDialog) DialogHelper.createBuilder(activity).setView(view).setTitle("委託確認").setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderBusy = true;
                        TradeUtility.getInstance();
                        if (TradeUtility.isAvailable()) {
                            resetConfirmButton();
                            return;
                        }
                        if (!cancelling) {
                            cancelling = true;
                            if (tpParameters.getPasswordMode() == 1) {
                                String PWD = PrefStore.buildKey("HideTradeDialog", userGroup.getCurrentUser().getId());
                                if (CertificateUtils.loadCertBytes(activity, PWD) != null) {
                                    byte[] savedPwn = CertificateUtils.loadCertBytes(activity,
                                            PrefStore.buildKey("TWPD", userGroup.getCurrentUser().getId()));
                                    tradeInfo.setTradePassword(FileStorage.decodeString(savedPwn));
                                    onTradeReady();
                                } else {
                                    showTradePasswordDialog();
                                }
                            } else if (tpParameters.getTradePasswordMode() != 0) {
                                showTransactionPasswordDialog();
                            } else {
                                onTradeReady();
                            }
                        }
                    }
                }).setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetConfirmButton();
                        orderBusy = true;
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            resetConfirmButton();
                            orderBusy = true;
                        }
                        return false;
                    }
                }).create()).show();
    }

    /**
     * Subscribes to pushes for the codes and registers pushListener only when it is not yet
     * registered, so repeated calls do not add it twice.
     */
    private void publishTelegramRequest(String codes) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        publishTelegram.sendStocksByList(publishTelegram.getExchangeServiceType(codes, false), codes);
        if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().addPushListener(pushListener);
        }
    }

    /**
     * In multi mode the warning names the product with the second leg's month; otherwise the first
     * leg's month.
     */
    private String buildRiskWarning(TradeInfo info) {
        String productMonth = info.getProductName() + info.getMonthText();
        String target = isFutures ? info.getProductName() + info.getMonth2Text() : productMonth;
        return new StringBuffer().append("\u89aa\u611b\u7684\u5ba2\u6236\u60a8\u597d\n")
                .append("\u63d0\u9192\u60a8 " + target
                        + " \u70ba\u51b7\u9580\u5546\u54c1\uff0c\u82e5\u4e0b\u5e02\u50f9\u55ae\u53ef\u80fd\u56e0\u6d41\u52d5\u6027\u4e0d\u8db3\uff0c\u800c\u589e\u52a0\u4ea4\u6613\u98a8\u96aa\u3002\n")
                .append("\u8acb\u554f\u662f\u5426\u7e7c\u7e8c\u5b8c\u6210\u672c\u6b21\u4e0b\u55ae?").toString();
    }

    /**
     * Final send after sendOrderRequest. It sends only while cancelling is true and volume is
     * non-empty, then clears the volume, so a second call for the same TradeInfo falls into the
     * error branch. The reply arrives as W1011 in onMessage.
     */
    private void sendOrder() {
        if (cancelling && !tradeInfo.getVolume().equals("")) {
            String telegram = TradeRequestBuilder.buildW1011DefaultRequest(userInfo, tradeInfo, "G:" + accInfo.getBrokerId() + CommonInfo.getSnSuffix(),
                    DeviceConfig.phoneImei, AppConfigHelper.getTimeMargin(), "G:" + brokerId);
            tradeInfo.setVolume("");
            selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerId(), telegram, this);
        } else {
            String failMsg = com.drateto.securities.object.Message.getInstance()
                    .getMessage("ORDER_SEND_TP_FAILED_MSG",
                            "\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557\uff0c\u8acb\u78ba\u8a8d\u60a8\u7684\u4e0b\u55ae\u689d\u4ef6\u662f\u5426\u6b63\u78ba!!");
            // processing is set by a signing exception in sendOrderRequest, which selects the
            // signing-failure message over the general one.
            postErrorDialog(processing ? com.drateto.securities.object.Message.getInstance()
                    .getMessage("ORDER_SIGNCA_FAILED_MSG",
                            "\u4e0b\u55ae\u7a0b\u5e8f\u5931\u6557\uff0c\u7c3d\u7ae0\u7570\u5e38!!") : failMsg);
            resetConfirmButton();
            dismissProgress();
        }
    }

    /**
     * With orderOnly, account setting 7 chooses the TIF: 0 uses the mode default (IOC in multi,
     * ROD in single), 1 IOC, 2 FOK, and any other value leaves the group unchanged. Without
     * orderOnly the mode default applies.
     */
    private void updateOrderTypeRadio() {

        if (orderOnly) {

            int orderToptype0 = accountInfo.getSetting7Index();

            if (orderToptype0 == 0) {
                if (isFutures) {
                    orcnGroup.check(ViewIds.o_rb_ioc);
                } else {
                    orcnGroup.check(ViewIds.o_rb_rod);
                }
            } else if (orderToptype0 == 1) {
                orcnGroup.check(ViewIds.o_rb_ioc);
            } else if (orderToptype0 == 2) {
                orcnGroup.check(ViewIds.o_rb_fok);
            }

        } else {
            if (isFutures) {
                orcnGroup.check(ViewIds.o_rb_ioc);
            } else {
                orcnGroup.check(ViewIds.o_rb_rod);
            }
        }
    }

    /**
     * Builds leg codes from FODATA, then posts MSG_FILL_DATA. Indexes: [1] product, [2]/[3]
     * months, [4]/[5] strikes, [8]/[9] call/put. A targetIdCode replaces only buyOrderCode.
     */
    private void fillOrderFromData() {

        StringBuffer bsCode = new StringBuffer();

        if (!TextUtils.isEmpty(targetIdCode)) {

            buyOrderCode = targetIdCode;

        } else {

            // Code = formatLabel(product, month) + strike without its first '.' and left-padded
            // with zeros to five characters + formatWithFlag(month chars 4–5, call) + month char
            // 3. For example, strike "123.5" becomes "1235" and then "01235".
            if (!tradeAccounts[4].equals(""))// 買交易代碼
            {
                bsCode = new StringBuffer();
                bsCode.append(tradeUtility.formatLabel(tradeAccounts[1], tradeAccounts[2]));

                StringBuffer tmpPrice = new StringBuffer(tradeAccounts[4]);

                if (tmpPrice.indexOf(".") != -1) {
                    /* 去除小數點 */
                    tmpPrice.delete(tmpPrice.indexOf("."), tmpPrice.indexOf(".") + 1);
                }

                while (tmpPrice.length() < 5) {
                    tmpPrice.insert(0, "0");
                }

                bsCode.append(tmpPrice.toString());
                bsCode.append(TradeUtility.formatWithFlag(tradeAccounts[2].substring(4, 6), tradeAccounts[8].equals("C")));

                bsCode.append(tradeAccounts[2].substring(3, 4));

                if (bsCode.length() > 0)
                    buyOrderCode = bsCode.toString();
            }

            if (!tradeAccounts[5].equals(""))//賣交易代碼
            {
                bsCode = new StringBuffer();
                bsCode.append(tradeUtility.formatLabel(tradeAccounts[1], tradeAccounts[3]));

                StringBuffer tmpPrice = new StringBuffer(tradeAccounts[5]);

                if (tmpPrice.indexOf(".") != -1) {
                    /* 去除小數點 */
                    tmpPrice.delete(tmpPrice.indexOf("."), tmpPrice.indexOf(".") + 1);
                }

                while (tmpPrice.length() < 5) {
                    tmpPrice.insert(0, "0");
                }

                bsCode.append(tmpPrice.toString());
                bsCode.append(TradeUtility.formatWithFlag(tradeAccounts[3].substring(4, 6), tradeAccounts[9].equals("C")));

                // This leg takes its last character from tradeAccounts[3], the second leg's date.
                bsCode.append(tradeAccounts[3].substring(3, 4));

                if (bsCode.length() > 0)
                    sellOrderCode = bsCode.toString();
            }
        }

        // The query is posted even when neither leg was built, using whatever leg codes are
        // already set.
        uiHandler.sendEmptyMessage(MSG_FILL_DATA);
    }


    private void setupPlaceholder() {

    }

    /**
     * Runs on MSG_LOAD_STK. All the writes target the same ET_Price view, and later ones win:
     * deal, then the orderOnly message or blank, then the spread in multi mode, then a pending
     * Five_Price, which is cleared so it applies only once.
     */
    private void loadSelectedStock() {

        if (currentItem != null) {
            quantityInput.setText(currentItem.deal);
            if (orderOnly) {
                if (stockItems != null) {
                    ((EditText) rootView.findViewById(ViewIds.ET_Price)).setText(
                            tradeUtility.buildMessage(currentItem.deal, currentItem.buy, currentItem.sell, currentItem.yClose, accountInfo));
                } else {
                    ((EditText) rootView.findViewById(ViewIds.ET_Price)).setText("");
                }
            } else {
                ((EditText) rootView.findViewById(ViewIds.ET_Price)).setText(currentItem.deal);
            }

            /* 如果是複式單,價差要算出來放在委託價 */
            if (isFutures) {
                // Needs both currentItem and watchItem, so in multi mode GETSTK must have returned
                // two items.
                quantityInput.setText(calcSpreadPrice());
                orcnGroup.check(ViewIds.o_rb_ioc);// 選擇IOC
            }

            /* 是否有帶入委託價格 */
            if (tpParameters.getFive_Price() != null && !tpParameters.getFive_Price().equals("")) {
                quantityInput.setText(tpParameters.getFive_Price());// 委託價格
                tpParameters.setFive_Price("");
            }

            updateCurrencyVisibility();
            refreshQuote();
            setupPriceSeekBar();
            onInputChanged();
            updateCallPutLabel(currentItem);

            quantityInput.addTextChangedListener(refreshWatcher);
        }
    }

    /**
     * Checked position-type text; used as the key into the type-name maps and as the trade type in
     * OrderParams.
     */
    private String getTradeTypeCode() {
        return tradeManager.getCheckedText(otradeGroup);
    }

    /**
     * Downloads the product's option file named currentCode + "OPT" with the stored file date; the
     * GETFILE reply is handled in onMessage.
     */
    private void requestOptionQuote() {
        String fileName = PrefStore.getFileDate();
        String telegram = QueryBuilder.getInstance().buildFileDownload(currentCode + "OPT", "00000000000000", fileName, "");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", telegram, this);
    }

    /**
     * Returns the value of the "key=value" entry whose key equals the input, or the input
     * unchanged; for example, entry "ABC=XYZ" maps "ABC" to "XYZ" and leaves "DEF" as is. A null
     * input shows FO_NO_DATA and returns null.
     */
    private String lookupCodeMapping(String map) {

        if (map != null) {

            for (int i = 0; i < codeMapping.length; i++) {

                String mapString = codeMapping[i];
                String key = mapString.substring(0, mapString.indexOf("="));

                if (key.equals(map)) {

                    return mapString.substring(mapString.indexOf("=") + 1, codeMapping[i].length());
                }
            }
            return map;
        } else {
            postErrorDialog(ACCInfo.getMessage("FO_NO_DATA"));
            return map;
        }
    }

    /**
     * Downloads POPU_O with its own listener; each CRLF line splits on "=" into itemMap. codeLines
     * is set before the loop, so a later MSG_REQUEST_ITEM_CODE will not fetch again.
     */
    private void requestPopupList() {

        String fileName = "POPU_O";

        String telegram = QueryBuilder.getInstance().buildFileDownload(fileName, "00000000000000", "",
                "");

        int packageNo = PublishTelegram.getInstance().sendStockQuery("S", telegram,
                new Listener() {

                    @Override
                    public void onMessage(TelegramResponse response) {

                        Bundle bundle = ParserTelegram.parsePacketHeader(response.rawData);

                        if (bundle != null) {

                            byte[] data = bundle.getByteArray("DATA");
                            String pushTxt = AppConfigHelper.bytesToString(data);
                            codeLines = pushTxt.split("\r\n");

                            for (int i = 0; i < codeLines.length; i++) {
                                String lineStr[] = codeLines[i].split("=");
                                String key = lineStr[0];
                                String value = lineStr[1];
                                itemMap.put(key, value);
                            }

                        }

                        dismissProgress();


                    }

                    @Override
                    public void onDisconnect() {
                        dismissProgress();
                    }

                });


        if (packageNo < 0) {
            ToastUtil.show(activity, "stockPackageNo : " + selectedIndex);
        }
    }

    /**
     * 組出查詢用的商品代碼，複式單以逗號串接兩隻腳
     */
    private String buildOrderCodes() {
        // Examples, buy "A" and sell "B": multi with keyboardVisible gives "*A,*B", single gives
        // "*A", and with keyboardVisible unset multi gives "A,B".
        String result = buyOrderCode;
        if (isFutures) {
            String secondCode = keyboardVisible ? "*" + sellOrderCode : sellOrderCode;
            result = buyOrderCode + "," + secondCode;

        }
        String queryCodes = keyboardVisible ? "*" + result : result;
        return queryCodes;
    }

    //計算複式單的差價
    private String calcSpreadPrice() {

        // The firstNonEmpty values are overwritten below. Each leg uses the ask (sell) when it
        // buys and the bid (buy) when it sells; same directions add, opposite directions give
        // second minus first. For example, buy at ask 3.5 and sell at bid 5.0 gives "1.5".
        StringBuffer quoteString = new StringBuffer();
        String v1 = firstNonEmpty(currentItem.deal, currentItem.yClose);
        String v2 = firstNonEmpty(watchItem.deal, watchItem.yClose);

        boolean p1 = false;
        boolean p2 = false;

        if (bsText.getText().toString().equals("買進")) {
            p1 = true;
        }
        if (bsText2.getText().toString().equals("買進")) {
            p2 = true;
        }

        if (p1) {
            v1 = currentItem.sell;
        } else {
            v1 = currentItem.buy;
        }

        if (p2) {
            v2 = watchItem.sell;
        } else {
            v2 = watchItem.buy;
        }

        String value = null;
        if (bsText.getText().toString().equals(bsText2.getText().toString())) {// 如果同方向
            value = NumberUtil.add(v2, v1);
        } else {// 如果不同方向
            BigDecimal minuend = new BigDecimal(v1);
            BigDecimal subtrahend = new BigDecimal(v2);
            BigDecimal difference = subtrahend.subtract(minuend);
            value = difference.toPlainString();
        }

        quoteString.append(value);
        v1 = quoteString.toString();
        return v1;
    }

    /**
     * Sets the product name and tag, computes keyboardVisible, and posts MSG_LOAD_FIRST_STK to
     * start the load chain.
     */
    private void selectProduct(int pos) {

        // With preloaded data, pos is ignored and the index of tradeAccounts[1] in productCodes is
        // used; an unknown product drops the preloaded data and shows an error.
        if (showHint) {// 由外部帶入下單資料

            boolean exists = false;

            for (int i = 0; i < productNames.length; i++) {
                if (tradeAccounts[1].equals(productCodes[i])) {
                    exists = true;
                    pos = i;
                    break;
                }
            }

            if (!exists) {
                showHint = false;
                tradeAccounts = null;
                postErrorDialog("\u4e0b\u55ae\u8cc7\u6599\u7570\u5e38\uff0c\u8acb\u91cd\u65b0\u9078\u64c7\u60a8\u8981\u4e0b\u55ae\u7684\u5546\u54c1\u8cc7\u6599!");
                return;
            }
        }


        String marketCode = productCodes[pos];
        String marketName = productNames[pos];

        // The tag is what requestTickData later reads as the product code.
        itemIdInput.setText(marketName);
        itemIdInput.setTag(marketCode);

        keyboardVisible = isFullMarketProduct(marketCode, BestFive.modeOption);
        showTradingTimeSelector(rootView, keyboardVisible);
        currentName = marketName;
        currentCode = marketCode;
        uiHandler.sendEmptyMessage(MSG_LOAD_FIRST_STK);

    }

    /**
     * Maps the checked button to the TIF code: ROD gives "", IOC "2", FOK "1".
     */
    private String getTifCode() {
        String otrade = "";

        if (orcnGroup.getCheckedRadioButtonId() != ViewIds.o_rb_rod) {

            if (orcnGroup.getCheckedRadioButtonId() == ViewIds.o_rb_ioc) {
                otrade = "2";
            } else if (orcnGroup.getCheckedRadioButtonId() == ViewIds.o_rb_fok) {
                otrade = "1";
            }
        }
        return otrade;
    }

    /**
     * Display name for the same buttons; none checked gives "".
     */
    private String getTifName() {

        return (orcnGroup.getCheckedRadioButtonId() == ViewIds.o_rb_rod) ? "ROD" :
                (orcnGroup.getCheckedRadioButtonId() == ViewIds.o_rb_ioc) ? "IOC" :
                        (orcnGroup.getCheckedRadioButtonId() == ViewIds.o_rb_fok) ? "FOK" : "";
    }

    /**
     * Redraws quotes: single mode shows deal, bid, ask and volumes ("--" when empty) and makes the
     * prices tappable; the best-five panels get the first leg and, in multi mode, the second.
     * Exceptions are caught and dropped.
     */
    private void refreshQuote() {

        try {
            STKItem marketItem = currentItem;

            if (!isFutures) {
                dealPriceText.setText(formatOrDash(marketItem.deal));
                dealPriceText.setOnClickListener(quickPriceListener);
                StringBuilder sb = new StringBuilder(getBuyPrice(marketItem));
                buyPriceText.setText(formatOrDash(sb.toString()));
                buyPriceText.setOnClickListener(quickPriceListener);
                sb = new StringBuilder(getSellPrice(marketItem));
                sellPriceText.setText(formatOrDash(sb.toString()));
                sellPriceText.setOnClickListener(quickPriceListener);

                ((TextView) rootView.findViewById(ViewIds.tv_buy_vol)).setText(formatOrDash(marketItem.cBVolume));
                ((TextView) rootView.findViewById(ViewIds.tv_sell_vol)).setText(formatOrDash(marketItem.cSVolume));
            }

            if (accountSpinner != null) {

                accountSpinner.onClose();
                popupSpinner.updateItem(currentItem, BestFive.modeOption);
            }

            if (isFutures) {
                if (secondPanel != null) {

                    secondPanel.onClose();
                    quantityPicker.updateItem(watchItem, BestFive.modeOption);
                }
            }

        } catch (Exception ex) {
        }
    }

    private UserInfo getUserInfo() {
        return userGroup.getCurrentUser();
    }

    /**
     * Queries the option data for the product tagged in selectProduct, with range arguments 0 and
     * 100 and idCodeTag.
     */
    private void requestTickData() {
        String marketCode = itemIdInput.getTag().toString();
        String telegram = QueryBuilder.getInstance().buildOptionQuery(marketCode, 0, 100, idCodeTag);
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("S", telegram, this);
    }


    /**
     * Needs settingProperties, which onAttach loads.
     */
    private void loadProductLists() {// 讀取商品選單清單
        productNames = settingProperties.getProperty("04_Name").split(",");
        productCodes = settingProperties.getProperty("04_Code").split(",");
    }

    /**
     * Multi mode always hides ROD and forces IOC. Single limit (type 0) shows ROD and then applies
     * the account default, which may switch to IOC or FOK. Market types hide ROD and force IOC.
     */
    private void updateTifVisibility(int type) {
        if (isFutures) {
            rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.GONE);
            orcnGroup.check(ViewIds.o_rb_ioc);
        } else if (type == 0) {
            rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.VISIBLE);
            orcnGroup.check(ViewIds.o_rb_rod);
            updateOrderTypeRadio();
        } else {
            rootView.findViewById(ViewIds.o_rb_rod).setVisibility(View.GONE);
            orcnGroup.check(ViewIds.o_rb_ioc);
        }
    }

    /**
     * Returns the text unchanged when no quote items are loaded or the text is empty; otherwise
     * moves it one tick in priceAdjustDirection.
     */
    private String adjustPrice(final String priceString) {
        String result = priceString;
        if (stockItems == null) {

        } else if (priceString.equals("")) {

        } else {
            result = adjustPriceToTick(currentCode, priceString, priceAdjustDirection, isFutures);
        }
        return result;
    }

    /**
     * The casts assume loadQuery returns a QueryCache and maps of the declared types; nothing
     * checks this here.
     */
    private void parseOptionPackage(String pushTxt) {

        /* 填入選擇權下拉選單和相關的補差價資訊 */
        QueryResultSource result = PrefStore.loadQuery(activity, pushTxt);
        optionCodes = ((QueryCache) result).getKeyArray();// 取得選擇權代碼清單
        buyPriceMap = (LinkedHashMap) result.getDecimalValues();
        sellPriceMap = (LinkedHashMap) result.getStringValues();

    }

    /**
     * 更新買權賣權
     * @param quoteItem
     */
    private void updateCallPutLabel(STKItem quoteItem) {
        // Drops a leading '*' and feeds the character at index 8 with the code into splitValues,
        // so the code needs at least nine characters. "B" shows CALL, "S" shows PUT, and anything
        // else leaves cpText unchanged.
        if (quoteItem != null) {

            String code = quoteItem.code;
            if (code.startsWith("*")) {
                code = code.substring(1);
            }

            String M = code.substring(8, 9);
            String optionCode[] = tradeUtility.splitValues(M, code);

            if (optionCode != null) {

                if (optionCode[0].equals("B")) {
                    cpText.setText("CALL");
                    cpText.setTag("C");
                    cpText.setTextColor(Color.RED);

                } else if (optionCode[0].equals("S")) {
                    cpText.setText("PUT");
                    cpText.setTag("P");
                    cpText.setTextColor(Color.GREEN);

                }
            }
        }
    }

    /**
     * A null selection resets the leg texts to "--". Otherwise limit mode is forced, and
     * flagI/flagO choose call or put while flagD/flagJ choose buy or sell.
     */
    private void showOptionData(PopOptionFields p) {
        if (p == null) {
            dateText.setText("--");
            strikeText.setText("--");
            cpText.setText("--");
            cpText.setTextColor(Color.BLACK);
            bsText.setText("--");
            bsText.setTextColor(Color.BLACK);
            if (isFutures) {
                dateText2.setText("--");
                strikeText2.setText("--");
                cpText2.setText("--");
                cpText2.setTextColor(Color.BLACK);
                bsText2.setText("--");
                bsText2.setTextColor(Color.BLACK);
            }
        } else {

            // 選擇百分比時，自動設為"限價"
            priceTypeButton.setText("限價");
            // Switching to limit refills the price from the first quote item, so picking a leg
            // discards a market price type.
            onPriceTypeSelected(0);
            updateTifVisibility(0);

            dateText.setText(p.firstA);
            strikeText.setText(p.secondA);
            if (p.flagI) {// call 買權(紅)
                cpText.setText("CALL");
                cpText.setTag("C");
                cpText.setTextColor(Color.RED);
            } else {// put 賣權(綠)
                cpText.setText("PUT");
                cpText.setTag("P");
                cpText.setTextColor(Color.GREEN);
            }
            if (p.flagD) {
                bsText.setText(activity.getResources().getString(StringIds.option_text_buy));
                bsText.setTextColor(Color.RED);
                rootView.setBackgroundColor(0xFFA40000);

                priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
            } else {
                bsText.setText(activity.getResources().getString(StringIds.option_text_sell));
                bsText.setTextColor(Color.GREEN);
                rootView.setBackgroundColor(0xFF097C25);
                priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
            }
            // The second leg sets the background last, so in multi mode its direction decides the
            // final screen color.
            if (isFutures) {
                dateText2.setText(p.thirdA);
                strikeText2.setText(p.fourthA);
                if (p.flagO) {// call 買權(紅)
                    cpText2.setText("CALL");
                    cpText2.setTextColor(Color.RED);
                    cpText2.setTag("C");
                } else {// put 賣權(綠)
                    cpText2.setText("PUT");
                    cpText2.setTag("P");
                    cpText2.setTextColor(Color.GREEN);
                }
                if (p.flagJ) {
                    bsText2.setText(activity.getResources().getString(StringIds.option_text_buy));
                    bsText2.setTextColor(Color.RED);
                    rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));

                    priceSeekBar.applyBackground(1, BaseTrade.backgroundBuy);
                } else {
                    bsText2.setText(activity.getResources().getString(StringIds.option_text_sell));
                    bsText2.setTextColor(Color.GREEN);
                    rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                    priceSeekBar.applyBackground(2, BaseTrade.backgroundSell);
                }

            }
            // 依照買賣方向變換背景色彩
            rootView.invalidate();
        }
    }

    /**
     * Looks the bar up again on each call. With a quote loaded it wires the tick and drag
     * listeners and sets the range from market type, yClose, up and down limits, and code; without
     * one it only gets the neutral background.
     */
    private void setupPriceSeekBar() {
        priceSeekBar = (PriceSeekBar) rootView.findViewById(ViewIds.SeekBar);
        if (priceSeekBar != null) {
            priceSeekBar.setLayoutType(1);
            priceSeekBar.resetProgress();
            if (currentItem != null) {
                priceSeekBar.setOrderADDListener(priceAddListener);
                priceSeekBar.setOrderDECListener(priceDecListener);
                priceSeekBar.setOrderSeekListener(seekBarListener);

                priceSeekBar.setup(currentItem.marketType, currentItem.marketType, currentItem.yClose, currentItem.upPrice, currentItem.downPrice, currentCode);

            } else {
                priceSeekBar.applyBackground(0, BaseTrade.backgroundNone);
            }
        }

    }

    /**
     * Copies lists, product and underlying price (deal if non-empty, else yClose) into the shared
     * popup model. Leg fields are filled only when the first leg, and in multi mode the second
     * leg's date, are set; earlier returns skip setData.
     */
    private void showOptionPopup() {

        if (optionCodes == null || optionData == null)
            return;

        PopOptionModel popModel = tradeManager.getData();
        popModel.options = optionCodes;
        popModel.valuesByKey = buyPriceMap;
        popModel.amounts = sellPriceMap;
        popModel.title = currentCode;
        popModel.subTitle = currentName;
        // 如果是複式單
        if (isFutures) {
            popModel.styleType = PopOption.StyleType.Multi;
        } else {
            popModel.styleType = PopOption.StyleType.Single;
        }

        String tmpPrice = optionData.getUnderlying().yClose;
        // 有成交價時使用成交價，否則使用昨收價
        popModel.separator = optionData.getUnderlying().deal != null && !optionData.getUnderlying().deal.equals("") ? optionData.getUnderlying().deal : tmpPrice;

        // 有選擇到百分比資料的 再跳 popupWindow
        if (bsText.getText().toString().equals("--") || bsText.getText().toString().equals(""))
            return;
        // A leg counts as chosen only when its date text is neither empty nor "--".
        if (dateText.getText().toString().equals("") || dateText.getText().toString().equals("--"))
            return;

        popModel.hint = dateText.getText().toString();
        popModel.getLabel = strikeText.getText().toString();
        popModel.required = cpText.getText().toString().equals("CALL") ? true : false;
        popModel.getType = bsText.getText().toString().equals("買進") ? true : false;

        // 如果是複式單
        if (isFutures) {
            if (dateText2.getText().toString().equals("") || dateText2.getText().toString().equals("--"))
                return;

            popModel.getStpr = dateText2.getText().toString();
            popModel.label = strikeText2.getText().toString();
            popModel.locked = cpText2.getText().toString().equals("CALL") ? true : false;
            popModel.getlocked = bsText2.getText().toString().equals("買進") ? true : false;
        }

        tradeManager.setData(popModel);
    }

    /**
     * Info button shows the orcn_message_context text through the error dialog.
     */
    private void bindButtons() {
        ImageButton ib_info = (ImageButton) rootView.findViewById(ViewIds.ib_info);


        ib_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String message = activity.getResources().getString(
                        StringIds.orcn_message_context);
                postErrorDialog(message);

            }
        });
    }

    private StringBuffer appendMessage(StringBuffer errorMessage, String messageCode) {
        return appendMessageWithArg(errorMessage, messageCode, null);
    }

    /**
     * A newline is inserted only between messages: "A" followed by "B" yields "A\nB".
     */
    private StringBuffer appendMessageWithArg(StringBuffer errorMessage, String messageCode, String arg) {
        if (errorMessage.length() > 0) {
            errorMessage.append("\n");
        }
        errorMessage.append(ACCInfo.getMessageWithArg(messageCode, arg));
        return errorMessage;
    }

    /**
     * productStatus is parsed as a decimal long and bit 0x400 shows the currency row; for example
     * "1024" shows it and "1023" hides a visible row. An empty status, or a flagged item without
     * currency code and name, leaves the row and currencyVisible unchanged.
     */
    private void updateCurrencyVisibility() {
        LinearLayout currencyLayout = (LinearLayout) rootView.findViewById(ViewIds.layout_curr);
        if (currencyLayout != null) {
            if (currentItem != null && !TextUtils.isEmpty(currentItem.productStatus)) {
                // 商品狀態含外幣旗標時顯示幣別
                if ((Long.parseLong(currentItem.productStatus) & 0x400L) > 0L) {
                    String currencyCode = currentItem.currencyCode;
                    String currencyName = currentItem.currencyName;
                    if (currencyCode == null || currencyName == null) {
                        return;
                    }
                    if (!currencyCode.equals("") && !currencyName.equals("")) {
                        ((LinearLayout) rootView.findViewById(ViewIds.layout_curr)).setVisibility(View.VISIBLE);
                        TextView currencyText = (TextView) rootView.findViewById(ViewIds.tv_curr);
                        currencyText.setText(currencyName + "(" + currencyCode + ")");
                        currencyText.setTag(currencyCode);
                        currencyVisible = true;
                    }
                } else if (currencyLayout.getVisibility() == View.VISIBLE) {
                    currencyLayout.setVisibility(View.GONE);
                    currencyVisible = false;
                }
            }
        }
    }

    /**
     * Exact match against the comma-split list: "A,B" contains "B" but not "BB".
     */
    private boolean containsCode(String codes, String accountId) {

        String ids[] = codes.split(",");
        boolean isFound = false;

        //依照account id 查看是否符合限制口數
        for (int i = 0; i < ids.length; i++) {

            if (accountId.equals(ids[i])) {

                isFound = true;
            }
        }

        return isFound;
    }

    @Override
    public int getOrderPageId() {
        return 1;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Single mode lists one leg; multi mode lists both legs and puts TIF and position type on one
     * line. The currency name line is added only when currencyVisible is set.
     */
    protected String buildConfirmMessage(TradeInfo tradeInfo) {

        StringBuffer sb = new StringBuffer();
        bindAccountText(confirmView);

        if (!isFutures) {
            sb.append("商品：" + tradeInfo.getProductName() + "\n");
            sb.append("---------------------------------" + "\n");
            sb.append("買賣：" + tradeInfo.getBsName() + "\n");
            sb.append("月份：" + tradeInfo.getMonthText() + "(履約價格:" + tradeInfo.getStrikeText() + ")" + "\n");
            sb.append("C／P：" + tradeInfo.getCallPutText() + "\n");
            sb.append("---------------------------------" + "\n");
            sb.append("條件：" + tradeInfo.getTifName() + "\n");
            sb.append("倉別：" + tradeInfo.getTradeTypeName() + "\n");
            sb.append("價格：" + tradeInfo.getPriceText() + "\n");
            if (currencyVisible)
                sb.append("(" + currentItem.currencyName + ")" + "\n");
            sb.append("數量：" + tradeInfo.getVolume() + "　口");
        } else {
            sb.append("商品：" + tradeInfo.getProductName() + "\n");
            sb.append("---------------------------------" + "\n");
            sb.append("買賣1：" + tradeInfo.getBsName() + "\n");
            sb.append("月份1：" + tradeInfo.getMonthText() + " (履約價格:" + tradeInfo.getStrikeText() + ")" + "\n");
            sb.append("C／P1：" + tradeInfo.getCallPutText() + "\n");
            sb.append("買賣2：" + tradeInfo.getBsName2() + "\n");
            sb.append("月份2：" + tradeInfo.getMonth2Text() + " (履約價格:" + tradeInfo.getStrike2Text() + ")" + "\n");
            sb.append("C／P2：" + tradeInfo.getCallPut2Text() + "\n");
            sb.append("---------------------------------" + "\n");
            sb.append("條件：" + tradeInfo.getTifName() + "   ");
            sb.append("倉別：" + tradeInfo.getTradeTypeName() + "\n");
            sb.append("價格：" + tradeInfo.getPriceText() + "\n");
            if (currencyVisible)
                sb.append("(" + currentItem.currencyName + ")" + "\n");
            sb.append("數量：" + tradeInfo.getVolume() + "　口");

        }

        return sb.toString();

    }

    /**
     * Snapshot of the form for validation, confirmation and sending. Direction text other than 買進
     * or 賣出 gives code "B" with an empty name; call/put codes come from the cpText tags. The combo
     * code is set only in multi mode.
     */
    protected TradeInfo collectOrderInfo(View rootView) {

        TradeInfo tradeInfo = new TradeInfo();

        String bsCode, bsName, bsCode2, bsName2;
        if (!isFutures) {
            if (bsText.getText().toString().equals("買進")) {
                bsCode = "B";
                bsName = "買進";

            } else if (bsText.getText().toString().equals("賣出")) {
                bsCode = "S";
                bsName = "賣出";
            } else {
                bsCode = "B";
                bsName = "";
            }
            tradeInfo.setBsCode(bsCode);
            tradeInfo.setBsName(bsName);// 買賣別印出中文字
            tradeInfo.setMonth(dateText.getText().toString());
            tradeInfo.setStrikePrice(strikeText.getText().toString());// 原始履約價格
            tradeInfo.setStrikeDisplay(strikeText.getText().toString());
            tradeInfo.setCallPut(cpText.getTag().toString());
            tradeInfo.setCallPutName(cpText.getText().toString());
            tradeInfo.setMonthCodeDisplay(tradeInfo.getMonthCode());
            tradeInfo.setStockCode(currentCode);
            tradeInfo.setTifCode(getTifCode());
        } else if (isFutures) {
            if (bsText.getText().toString().equals("買進")) {
                bsCode = "B";
                bsName = "買進";

            } else if (bsText.getText().toString().equals("賣出")) {
                bsCode = "S";
                bsName = "賣出";
            } else {
                bsCode = "B";
                bsName = "";
            }

            if (bsText2.getText().toString().equals("買進")) {
                bsCode2 = "B";
                bsName2 = "買進";

            } else if (bsText2.getText().toString().equals("賣出")) {
                bsCode2 = "S";
                bsName2 = "賣出";
            } else {
                bsCode2 = "B";
                bsName2 = "";
            }
            tradeInfo.setBsCode(bsCode);
            tradeInfo.setBsName(bsName);
            tradeInfo.setBsCode2(bsCode2);
            tradeInfo.setBsName2(bsName2);

            tradeInfo.setComboCode(orderTag);// 複式商品代號

            tradeInfo.setMonth(dateText.getText().toString());
            tradeInfo.setMonthCodeDisplay(tradeInfo.getMonthCode());
            tradeInfo.setMonth2(dateText2.getText().toString());
            tradeInfo.setMonth2CodeDisplay(tradeInfo.getMonth2Code());


            tradeInfo.setStrikePrice(strikeText.getText().toString());// 原始履約價格
            tradeInfo.setStrikeDisplay(strikeText.getText().toString());
            tradeInfo.setCallPut(cpText.getTag().toString());
            tradeInfo.setCallPutName(cpText.getText().toString());
            tradeInfo.setStrikePrice2(strikeText2.getText().toString());// 原始履約價格2
            tradeInfo.setStrikeDisplay2(strikeText2.getText().toString());
            tradeInfo.setCallPut2(cpText2.getTag().toString());
            tradeInfo.setCallPutName2(cpText2.getText().toString());
            tradeInfo.setStockCode(currentCode);
            tradeInfo.setTifCode(getTifCode());
        }
        // A missing type map or position type is printed and ignored, so the trade type name may
        // stay unset.
        try {

            if (isFutures) {
                tradeInfo.setTradeTypeName(tpParameters.getComboTypeMap().get(getTradeTypeCode()));
            } else {
                tradeInfo.setTradeTypeName(tpParameters.getTypeMap().get(getTradeTypeCode()));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //======================================================
        //委託價格或是為市價
        //======================================================
        String tmpPrice = ((TextView) rootView.findViewById(ViewIds.ET_Price)).getText().toString();
        // "市價" becomes "M", "範圍市價" becomes "N", and other text is stored as the numeric price.
        if (!tmpPrice.equals("")) {
            if (tmpPrice.equals("市價")) {
                tradeInfo.setOrderPrice("M");
            } else if (tmpPrice.equals("範圍市價")) {
                tradeInfo.setOrderPrice("N");
            } else {
                // The parsed value is discarded; the call only makes non-numeric text throw
                // NumberFormatException.
                Float.parseFloat(tmpPrice);
                tradeInfo.setOrderPrice(tmpPrice);
                tradeInfo.setPriceDisplay(tmpPrice);
            }
        }
        //======================================================
        //委託數量
        //======================================================
        String tmpString = ((TextView) rootView.findViewById(ViewIds.ET_VOL)).getText().toString();
        if (!tmpString.equals(""))
        {
            // Volume is stored only when positive; otherwise it stays as the TradeInfo default,
            // which sendOrder checks.
            if (Integer.parseInt(tmpString) > 0)
                tradeInfo.setVolume(tmpString);
        }
        if (currencyVisible) {
            TextView tmpText = (TextView) rootView.findViewById(ViewIds.tv_curr);
            if (tmpText != null && tmpText.getTag() != null)
                tradeInfo.currency = (String) tmpText.getTag();
        }
        //======================================================
        //設定帳號，商品名稱及委託條件
        //======================================================
        tradeInfo.setAccountName(accountTitle.getText().toString());
        tradeInfo.setProductName(currentName);
        tradeInfo.setTifName(getTifName());
        tradeInfo.setOrderType(tradeManager.getCheckedTag(otradeGroup));
        tradeInfo.setPriceText(tmpPrice);

        updateTimeText(rootView, tradeInfo);

        return tradeInfo;

    }

    /**
     * 產生委託單內容並簽章
     */
    public void sendOrderRequest() {

        // Signs or encodes the order into tradeInfo. A signing exception sets processing and
        // clears cancelling, which makes sendOrder report the signing failure instead of sending.
        if (hasSubmitted()) {
            return;
        }

        boolean caRequired = userInfo.getFuturesDetail().isCaRequired();

        // A certificate is needed when either the broker or the account requires it; the RAWFO
        // template, when present, decides how the data to sign is built.
        if (accInfo.isCaRequired() || caRequired) {

            if (tpParameters.getRAWFO() != null && !tpParameters.getRAWFO().isEmpty()) {

                String myData = buildRawData(1, tpParameters.getRAWFO());
                new Base64Codec();
                tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId,
                        getUserInfo().getUserId()));
                tradeInfo.setCaCommonName(CertHelper.getCertIssuer(activity, brokerId,
                        getUserInfo().getUserId()));

                tradeInfo.setCertId(CertHelper.getCertId(activity, brokerId, userInfo.getUserId()));

                // Appends a NUL terminator to the signed text when CAZERO is non-zero.
                if (tpParameters.getCAZERO() != 0) {
                    myData = myData + '\0';
                }
                String signData = app.util.BaseFragment.attachSameRawData(tradeInfo, myData);
                CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getUserId());

                try {
                    tradeInfo.setSignature(CertSignFacade.signData(activity,
                            brokerId, getUserInfo().getUserId(), signData, tpParameters.getSignMode() == 1));
                } catch (Exception ex) {
                    processing = true;
                    cancelling = false;
                }

            } else {//其他送單方式

                // 產生下單的內容
                OrderParams params = new OrderParams();
                // Other brokers build the packets from OrderParams filled from the account detail
                // and tradeInfo.
                params.setBranchCode(userInfo.getFuturesDetail().getBranchCode());
                params.setAccountNo(userInfo.getFuturesDetail().getAccountNo());
                params.setType(userInfo.getFuturesDetail().getType());
                params.setUserId(userInfo.getId());
                params.setSubAccount(userInfo.getFuturesDetail().getSubAccount());
                params.setUserName(userInfo.getName());

                params.setLoginFlag(1);


                // CSC orders without a combo code translate the stock code through codeMapping and
                // also write it back into tradeInfo, so later steps see the mapped code.
                if (brokerId.equals("CSC") && (tradeInfo.getComboCode() == null || tradeInfo.getComboCode().equals("")))
                {
                    if (codeMapping != null) {
                        String code = lookupCodeMapping(tradeInfo.getStockCode());
                        tradeInfo.setStockCode(code);
                        //設定成對應過後的下單代碼
                        params.setStockCode(code);
                    } else {
                        params.setStockCode(tradeInfo.getStockCode());
                    }

                } else {
                    params.setStockCode(tradeInfo.getStockCode());
                }

                params.setBuySell(tradeInfo.getBsCode());
                params.setSettlementMonth(tradeInfo.getMonthCode());
                params.setComboCode(tradeInfo.getComboCode());// 複式單代碼
                params.setPriceFlag(tradeInfo.getPriceCode());
                params.setOffsetBuySell(tradeInfo.getBsCode2());
                params.setOffsetSettlementMonth(tradeInfo.getMonth2Code());
                params.setPriceType(tradeInfo.getPriceType());
                params.setCallPut(tradeInfo.getCallPut());
                params.setOrderCondition(tradeInfo.getOrderCondition());
                params.setVolume(tradeInfo.getVolume());
                params.setTimeInForce(tradeInfo.getTifCode());
                params.setTradeType(getTradeTypeCode());
                // 下單的委託時間
                params.setOrderTime(PhoneDialer.formatNow("yyyyMMddHHmmss"));
                // Combo flag "2" marks a two-leg order.
                if (isFutures)
                {   /* 複式單 */
                    params.setComboFlag("2");
                }

                if (brokerId.equals("TCS"))
                {
                    params.setENumber(userInfo.getFuturesDetail().getENumber());
                }

                if (brokerId.equals("MLS")) {
                    if (isFutures)
                    {
                        params.setMultiLeg(true);
                    }
                    params.setPassword(userInfo.getMp());
                }

                // buildRequests receives no params argument, so this static assignment must come
                // first.
                OrderRequestBuilder.currentOrder = params;

                String packets[] = OrderRequestBuilder.buildRequests(getContext(), brokerId, "4",
                        AppConfigHelper.getTimeMargin());
                Base64Codec base64Codec = new Base64Codec();
                // DCN signs packets[0] and stores packets[1], Base64-encoded, as raw data; other
                // brokers sign the packet returned by attachRawData.
                if (brokerId.equals("DCN")) {
                    tpParameters.setP7(0);//動態演算法認證所須參數
                    tradeInfo.setCertSerial(CertHelper.getCertIssuer(activity, brokerId,
                            getUserInfo().getUserId()));
                    tradeInfo.setCaSerialNo(CertSignFacade.getCertSerial(activity, brokerId,
                            getUserInfo().getUserId()));
                    tradeInfo.setCaCommonName(CertHelper.getCertIssuer(activity, brokerId,
                            getUserInfo().getUserId()));
                    tradeInfo.setCertId(CertHelper.getCertId(activity, brokerId, userInfo.getUserId()));

                    tradeInfo.setRawData(base64Codec
                            .encode(FileStorage.getBytes(packets[1])));

                    CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getUserId());

                    try {
                        tradeInfo.setSignature(CertSignFacade.signData(activity,
                                brokerId, getUserInfo().getUserId(), packets[0], tpParameters.getSignMode() == 1));
                    } catch (Exception ex) {
                        processing = true;
                        cancelling = false;

                    }
                } else {

                    tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId,
                            getUserInfo().getUserId()));
                    tradeInfo.setCaCommonName(CertHelper.getCertIssuer(activity, brokerId,
                            getUserInfo().getUserId()));
                    tradeInfo.setCertId(CertHelper.getCertId(activity, brokerId, userInfo.getUserId()));

                    packets[0] = app.util.BaseFragment.attachRawData(tradeInfo, packets);
                    CertHelper.updateOldCaFlag(activity, brokerId, getUserInfo().getUserId());

                    try {
                        tradeInfo.setSignature(CertSignFacade.signData(activity,
                                brokerId, getUserInfo().getUserId(), packets[0], tpParameters.getSignMode() == 1));
                    } catch (Exception ex) {
                        processing = true;
                        cancelling = false;
                    }
                }
            }
        } else if (tpParameters.getRAWFO() != null && !tpParameters.getRAWFO().isEmpty()) {

            // Without a certificate, raw data from the RAWFO template is still attached through
            // decodeWithConfigSign.
            String myData = buildRawData(1, tpParameters.getRAWFO());
            tradeInfo.setRawData(app.util.BaseFragment.decodeWithConfigSign(myData));
        }
    }

    // 依帶入的下單資料更新畫面
    public void restoreFromData() {

        // Consumes FODATA once: showHint is cleared first and tradeAccounts is nulled at the end.
        // Indexes: [2]/[3] months, [4]/[5] strikes, [6]/[7] B/S, [8]/[9] C/P (any non-empty value
        // other than "C" means PUT), [10] volume, [0] position-type tag.
        showHint = false;


        dateText.setText(tradeAccounts[2]);

        strikeText.setText(tradeAccounts[4]);


        if (!tradeAccounts[8].equals("")) {
            if (tradeAccounts[8].equals("C")) {
                cpText.setText("CALL");
                cpText.setTag("C");
                cpText.setTextColor(Color.RED);
            } else {
                cpText.setText("PUT");
                cpText.setTag("P");
                cpText.setTextColor(Color.GREEN);
            }
        }

        if (!tradeAccounts[6].equals("")) {
            if (tradeAccounts[6].equals("B")) {
                bsText.setText(activity.getResources().getString(StringIds.option_text_buy));
                bsText.setTextColor(Color.RED);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
            } else if (tradeAccounts[6].equals("S")) {
                bsText.setText(activity.getResources().getString(StringIds.option_text_sell));
                bsText.setTextColor(Color.GREEN);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
            }
        }

        if (!tradeAccounts[10].equals("")) {
            // priceInput is the volume field, so [10] sets the lot count.
            priceInput.setText(tradeAccounts[10]);
        }

        if (isFutures) {

            dateText2.setText(tradeAccounts[3]);
            strikeText2.setText(tradeAccounts[5]);

            if (!tradeAccounts[9].equals("")) {
                if (tradeAccounts[9].equals("C")) {
                    cpText2.setText("CALL");
                    cpText2.setTag("C");
                    cpText2.setTextColor(Color.RED);
                } else {
                    cpText2.setText("PUT");
                    cpText2.setTag("P");
                    cpText2.setTextColor(Color.GREEN);

                }
            }

            if (!tradeAccounts[7].equals("")) {

                if (tradeAccounts[7].equals("B")) {
                    bsText2.setText(activity.getResources().getString(StringIds.option_text_buy));
                    bsText2.setTextColor(Color.RED);
                    rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                } else if (tradeAccounts[7].equals("S")) {
                    bsText2.setText(activity.getResources().getString(StringIds.option_text_sell));
                    bsText2.setTextColor(Color.GREEN);
                    rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));

                }
            }

        }

        // Checks the first position-type button whose tag equals [0] among those tradeManager
        // reports enabled; with no match it shows a toast and falls back to the first button.
        if (!TextUtils.isEmpty(tradeAccounts[0]) && !tradeAccounts[0].equals("null")) {
            String otrade = tradeAccounts[0];

            int total = radioButtons.length, count = 0;

            for (int i = 0; i < total; i++) {
                if (radioButtons[i] != null && tradeManager.isSubChecked(i)) {

                    if (radioButtons[i].getTag().equals(otrade)) {
                        radioButtons[i].setChecked(true);
                        count++;
                    }
                }
            }

            if (count == 0) {
                ToastUtil.show(getActivity(), "無法判斷選擇權下單倉別");
                radioButtons[0].setChecked(true);
            }
        }

        tradeAccounts = null;

    }

    @Override
    public void onTradeReady() {
        // The confirm button is disabled before signing; the failure paths in sendOrder, onMessage
        // and onDisconnect re-enable it through resetConfirmButton.
        postProgress(ACCInfo.getMessage("ORDER_PROCESSING"));
        confirmButton.setEnabled(false);
        sendOrderRequest();

        // Signing has already run; a blank getMp() still stops the send with O_USERPWD_W.
        if (userInfo.getMp().equals("")) {
            ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetConfirmButton();
            dismissProgress();
            return;
        }
        sendOrder();

    }

    protected String firstNonEmpty(String c, String d) {

        // null, "" and "0" all count as empty: ("0", "12.5") returns "12.5".
        return (c == null || c.length() == 0 || c.equals("0")) ? d : c;
    }

    @Override
    public void onInputChanged() {
        // Market texts reset the seek bar and a numeric price moves it.
        String inputText = quantityInput.getText().toString();

        if (inputText.contains("市價")) {
            priceSeekBar.resetProgress();
        } else if (!inputText.equals("")) {
            priceSeekBar.updateProgressForPrice(inputText);
        }

        if (priceInput == null) return;
        priceInput.getText().toString();

    }

    @Override
    public BaseTrade.PageOrderType getOrderType() {
        return BaseTrade.PageOrderType.Options;
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // Price types and the current mode are read before onCreateView wires the price controls.
        priceTypeCodes = availablePriceTypes();
        priceMode = currentPriceTypeIndex();
        showTradingTimeSelector(rootView, false);

    }

    public void sendQueryTelegram(String stocks) {

        // The old subscription is dropped before new codes are queried; ACCOUNTS_CONFIRM registers
        // it again after GETSTK.
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }

        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        String telegramType = publishTelegram.getExchangeServiceType(stocks, true);

        String telegram = QueryBuilder.getInstance().buildPageQuery(stocks);

        selectedIndex = publishTelegram.sendStockQuery(telegramType, telegram, this);

        // Remembered so onOrderUpdate can repeat the query after the server signals ready.
        stockText = stocks;
    }

    @Override
    public void onDisconnect() {

        // Any lost connection on this listener, query or order, ends in the same timeout message
        // and re-enabled button.
        dismissProgress();
        postErrorDialog("伺服器回應逾時,請重新確認您設定的選擇權商品。");
        resetConfirmButton();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate and onCreateView, so both property sets are ready for
        // loadProductLists and labels.
        labelProperties = AppConfigHelper.getMessages(activity);
        settingProperties = AppConfigHelper.getConfig(activity);
    }

    @Override
    public void onItemUpdated(STKItem item) {
        // Merges a push into whichever leg has the same code, then redraws on the UI thread; in
        // multi mode watchItem must already be set.
        if (currentItem.code.equals(item.code)) {
            StockItemHelper.merge(currentItem, item);
        }
        if (isFutures && watchItem.code.equals(item.code)) {
            StockItemHelper.merge(watchItem, item);
        }
        uiHandler.sendEmptyMessage(MSG_UPDATE_DATA);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resets the shared strategy panel and reloads strategies from the stored text files
        // before any view exists.
        super.onCreate(savedInstanceState);
        (tradeManager = StrategyPanel.getInstance()).resetData();
        tradeManager.applyParameters(tpParameters);
        userInfo = loadAccountInfo(accountLoadEnabled, 1);
        StrategyInfo.reset();
        byte[] strategyBytes = FileStorage.readFile(activity, "strategy.txt");
        if (strategyBytes != null) {
            PrefStore.loadStrategies(FileStorage.decodeString(strategyBytes).split("\r\n"), StrategyInfo.getInstance());
        }
        byte[] detailBytes = FileStorage.readFile(activity, "strat_detail.txt");
        if (detailBytes != null) {
            PrefStore.loadStrategyDetails(FileStorage.decodeString(detailBytes).split("\r\n"), StrategyInfo.getInstance());
        }
        if (getArguments() != null) {
            // FODATA marks preloaded order data; a leading '*' is stripped from the product code
            // at index 1 so selectProduct can match productCodes.
            if ((tradeAccounts = getArguments().getStringArray("FODATA")) != null) {
                DebugLog.log("===== DATA BEGIN =====");
                for (int i = 0; i < tradeAccounts.length; i++) {
                    DebugLog.log("[" + i + "]=" + tradeAccounts[i]);
                    if (i == 1 && tradeAccounts[i].startsWith("*")) {
                        tradeAccounts[i] = tradeAccounts[i].substring(1);
                    }
                }
                DebugLog.log("===== DATA END=====");
                showHint = true;
                loadOnStart = getArguments().getBoolean("ACCOUNTS", false);
            }
            STKItem parcelable = (STKItem) getArguments().getParcelable("STKITEM");
            if (parcelable != null) {
                if ((targetIdCode = parcelable.code).startsWith("*")) {
                    targetIdCode = targetIdCode.substring(1);
                }
                DebugLog.log("targetIdCode = " + targetIdCode);
            }
        }
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        // After a restore, stockText comes from "IDCODE" and suppressFlag stops onCreateView from
        // reselecting the first product.
        if (savedInstanceState == null) {
            suppressFlag = false;
            stockText = "";
        } else {
            stockText = savedInstanceState.getString("IDCODE");
            suppressFlag = true;
        }
    }

    @Override
    public void onMessage(TelegramResponse response) {

        // Dispatches by funcID on success; both outcomes dismiss the progress dialog.
        if (response.isSuccess()) {
            new TelegramFactory();
            TPTelegramData parserData = TelegramFactory.createTelegram(activity, response);

            // Option file reply: parses codes and value maps, then continues the chain even when
            // the header yields no data.
            if (parserData.funcID.equals("GETFILE")) {
                Bundle bundle = ParserTelegram.parsePacketHeader(response.rawData);
                if (bundle != null) {
                    byte[] data = bundle.getByteArray("DATA");
                    String ptxt = AppConfigHelper.bytesToString(data);
                    parseOptionPackage(ptxt);
                }
                uiHandler.sendEmptyMessage(MSG_LOAD_DAY_DATA);
            } else if (parserData.funcID.equals("GETOPTEX")) {

                // optionData keeps the unfiltered result when filterOptionCodes is not used;
                // preloaded data builds its leg codes here.
                OptionData parsedData = ParserTelegram.parseOptionData(response.rawData);
                optionData = parsedData;

                if (parsedData != null) {
                    if (keyboardVisible)
                        optionData = filterOptionCodes(parsedData);

                    if (showHint)// 帶入下單資料
                        fillOrderFromData();

                } else {
                    ToastUtil.show(activity, response.message);
                }
            } else if (parserData.funcID.equals("GETSTK")) {
                // Quote reply: item 0 becomes the first leg, and item 1 the second when present;
                // with a single item, watchItem keeps its earlier value.
                stockItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items;
                currentItem = stockItems.get(0);
                if (stockItems.size() > 1) {
                    watchItem = stockItems.get(1);
                }

                if (currentItem.error != null && !currentItem.error.equals("")) {
                    postErrorDialog(currentItem.error);
                } else if (watchItem != null && watchItem.error != null && !watchItem.error.equals("")) {
                    postErrorDialog(watchItem.error);
                } else {
                    if (stockItems != null) {

                        // A "Y" in the I_2 special tag, when keyboardVisible is not yet set,
                        // re-queries the code with a '*' prefix and sets keyboardVisible, so the
                        // second reply takes the normal path below.
                        boolean isI2 = false;
                        String I2 = getSpecialTag(currentItem, "I_2");

                        if (!TextUtils.isEmpty(I2)) {

                            isI2 = I2.equalsIgnoreCase("Y") ? true : false;
                        }

                        if (!keyboardVisible && isI2) {

                            String code = "*" + currentItem.code;
                            sendQueryTelegram(code);
                            keyboardVisible = true;
                            requestFoeData(0, currentCode);
                        } else {

                            // Normal path: fill the form now, subscribe after one second, and for
                            // isFoPopular brokers fetch POPU_O once or apply the default price
                            // type.
                            uiHandler.sendEmptyMessage(MSG_LOAD_STK);

                            uiHandler.sendEmptyMessageDelayed(ACCOUNTS_CONFIRM, 1000);

                            if (accInfo.isFoPopular()) {

                                if (codeLines == null) {
                                    uiHandler.sendEmptyMessage(MSG_REQUEST_ITEM_CODE);
                                } else {
                                    uiHandler.sendEmptyMessage(MSG_SHOW_ACCOUNTS);
                                }

                            }
                        }
                    }
                }

            } else if (parserData.funcID.equals("W1011")) {
                // Order reply: shows the account result, the server message, or FO_DONE, then
                // clears the form or just re-enables the button.
                AccountsObject tp = (AccountsObject) parserData.tp;
                if (accInfo.isWelmeTraMsg()) {
                    postAccountResult(tp);
                } else if (tp != null && tp.getMsg() != null) {
                    postErrorDialog(tp.getMsg());
                } else {
                    postErrorDialog(ACCInfo.getMessage("FO_DONE"));
                }

                if (isOrderDisabled()) {
                    uiHandler.sendEmptyMessage(MSG_REFRESH_FORM);
                } else {
                    resetConfirmButton();
                }

            }

            dismissProgress();

        } else {

            // A failed reply shows its message only when non-empty, but always restores the form
            // or button.
            if (response.message != null && response.message.length() > 0) {
                postErrorDialog(response.message);
            }
            dismissProgress();
            if (isOrderDisabled()) {
                uiHandler.sendEmptyMessage(MSG_REFRESH_FORM);
            } else {
                resetConfirmButton();
            }
        }
    }


    protected void styleRecord(View confirmView, TradeInfo tradeInfo) {
        TradeUtility.getInstance();
        // Color by direction: multi B/S gives getResultCode and S/B gives getRequestCode, while
        // same-direction pairs keep the default; single B gives getRequestCode and S gives
        // getResultCode.
        if (isFutures) {// 複式單顯示
            if (tradeInfo.getBsCode().trim().equals("B") && tradeInfo.getBsCode2().trim().equals("S")) {
                confirmView.setBackgroundColor(TradeUtility.getResultCode());
            } else if (this.tradeInfo.getBsCode().trim().equals("S") && tradeInfo.getBsCode2().trim().equals("B")) {
                confirmView.setBackgroundColor(TradeUtility.getRequestCode());
            }
        } else {
            if (tradeInfo.getBsCode().trim().equals("B")) {
                confirmView.setBackgroundColor(TradeUtility.getRequestCode());
            } else if (tradeInfo.getBsCode().trim().equals("S")) {
                confirmView.setBackgroundColor(TradeUtility.getResultCode());
            }
        }

        ((TextView) confirmView.findViewById(ViewIds.TV_Data)).setTextColor(Color.BLACK);

        // LinearLayout02 is removed from its parent, so each confirm view must be freshly
        // inflated, as validateAndSubmit does.
        LinearLayout fake_control = (LinearLayout) confirmView.findViewById(ViewIds.LinearLayout02);
        ViewGroup parent = (ViewGroup) fake_control.getParent();
        parent.removeView(fake_control);
    }

    protected View fillConfirmView(View confirmView, TradeInfo tradeInfo) {

        // The text goes into this.confirmView rather than the parameter; validateAndSubmit assigns
        // the field in the call argument, so the two are the same view.
        styleRecord(confirmView, tradeInfo);
        String data = buildConfirmMessage(tradeInfo);
        updateTimeText(confirmView, tradeInfo);
        ((TextView) this.confirmView.findViewById(ViewIds.TV_Data)).setText(data);
        onInfoTouch(confirmView, tradeInfo);

        return confirmView;

    }


    @Override
    protected void onOrderUpdate(Record record) {
        PublishTelegram.getInstance();
        // Only records with count 0 are handled: "S" with no remembered codes selects the first
        // product on the UI thread, and "S" and "P" each set a flag. Once both have arrived, in
        // either order, stockText is queried again and the flags reset.
        if (record.count == 0) {

            if (record.name.equals("S")) {

                if (TextUtils.isEmpty(stockText)) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (quantityInput != null)
                                quantityInput.setText("");

                            selectProduct(0);
                        }
                    });
                }
                refreshFlag = true;
            } else if (record.name.equals("P")) {
                loadingFlag = true;
            }

            if (refreshFlag && loadingFlag) {

                if (!TextUtils.isEmpty(stockText)) {
                    sendQueryTelegram(stockText);

                }

                refreshFlag = false;
                loadingFlag = false;

            }
        }
    }

    protected StringBuffer buildCheckError(View layout) {
        // Direction and call/put problems return at once with a single message; the later checks
        // add newline-separated messages.
        StringBuffer errorMsg = new StringBuffer();

        // 檢查方向
        if (!bsText.getText().toString().equals("買進") && !bsText.getText().toString().equals("賣出")) {
            return errorMsg.append(ACCInfo.getMessage("FO_BS_W"));
        }

        // 檢查權利
        if (cpText.getTag() == null) {
            return errorMsg.append(ACCInfo.getMessage("FO_O_CP_EMPTY"));
        }


        // 複式單
        if (isFutures) {
            if (cpText2.getTag() == null) {
                return errorMsg.append(ACCInfo.getMessage("FO_O_CP_EMPTY"));
            }
        }

        // 委託商品
        if (currentCode.equals("")) {
            if (errorMsg.length() > 0) {
                errorMsg.append("\n");
            }
            errorMsg.append(ACCInfo.getMessage("OPTIONS_IDCODE_EMPTY"));

        }
        // 委託價格
        String tmpPrice = ((TextView) layout.findViewById(ViewIds.ET_Price)).getText().toString();
        // In limit mode a format error returns at once. Multi allows a leading '-': "-1.5" passes
        // there but fails in single mode, and "1." fails both.
        if (!tmpPrice.equals(""))
        {
            if (tmpPrice.equals("市價") && isMarketPriceRestricted(18)) {
                appendMessage(errorMsg, "ORDERSAFTY_FO_MARKET_PRICE_RESTRICT");
            }

            if (priceMode == 0)//非市價單才進行格式的檢查
            {
                if (isFutures) {
                    if (!tmpPrice.matches("^[-]?\\d+(\\.\\d+)?$")) {
                        appendMessage(errorMsg, "FO_P_EMPTY");
                    }
                } else {

                    if (!tmpPrice.matches("^\\d+(\\.\\d+)?$")) {
                        appendMessage(errorMsg, "FO_P_EMPTY");
                    }
                }

                if (!TextUtils.isEmpty(errorMsg))
                    return errorMsg;
            }
        } else
        {
            if (errorMsg.length() > 0) {
                errorMsg.append("\n");
            }
            errorMsg.append(ACCInfo.getMessage("FO_P_EMPTY"));

        }
        // 委託數量
        String tmpString = ((TextView) layout.findViewById(ViewIds.ET_VOL)).getText().toString();
        // "0" gives FO_Q_IS_ZERO, and a positive volume is then checked against safety setting 17.
        if (!tmpString.equals(""))
        {
            if (Integer.parseInt(tmpString) > 0)
            {
                if (isMarketPriceRestricted(17)) {
                    appendMessageWithArg(errorMsg, "ORDERSAFTY_UNIT_OVER_RESTRICT", accountInfo.getSettingWithDefault(17, "?"));
                }
            } else {
                if (errorMsg.length() > 0) {
                    errorMsg.append("\n");
                }
                errorMsg.append(ACCInfo.getMessage("FO_Q_IS_ZERO"));
            }
        } else {
            if (errorMsg.length() > 0) {
                errorMsg.append("\n");
            }
            errorMsg.append(ACCInfo.getMessage("FO_Q_EMPTY"));
        }

        return errorMsg;
    }

    /**
     * 檢查下單安全限制：17 為數量上限，18 為市價單限制
     *
     * @param unitType
     * @return
     */
    private boolean isMarketPriceRestricted(int unitType) {
        // Applies only with orderOnly and margin flags. For 17 it is true when the volume exceeds
        // the setting, with "0" meaning no limit: limit "10" and volume "12" is true. For 18 with
        // setting "0", a 市價 price is restricted.
        if (orderOnly && accountInfo.hasMarginFlags()) {
            if (unitType == 17) {
                if (accountInfo.isFeatureEnabled(unitType)) {
                    // 當輸入數量大於限制時才顯示錯誤
                    String totalQuantity = ((TextView) rootView.findViewById(ViewIds.ET_VOL)).getText().toString();
                    if (!totalQuantity.equals("")) {

                        String value = accountInfo.getSettingWithDefault(unitType, "0");
                        if (!value.equals("0")) {
                            if (Integer.parseInt(totalQuantity) > Integer.parseInt(value)) {
                                return true;
                            }
                        }
                    }
                }
            } else if (unitType == 18) {
                if (accountInfo.isFeatureEnabled(unitType)) {
                    String value = accountInfo.getSettingValue(unitType);
                    if (value.equals("0")) {
                        return ((TextView) rootView.findViewById(ViewIds.ET_Price)).getText().toString()
                                .equals("市價");
                    }
                }
            }
        }

        return false;
    }


    public void bindOptionButtons() {

        // The click handlers read popupSpinner and quantityPicker at click time, so creating them
        // below is fine.
        selectedButtonView = (ImageView) rootView.findViewById(ViewIds.btn_best5_1);
        selectedButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSpinner.show(v);
            }
        });

        secondButtonView = (ImageView) rootView.findViewById(ViewIds.btn_best5_2);
        secondButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityPicker.show(v);
            }
        });

        // Only the first panel gets buy/sell handlers here; modeChangeListener detaches them in
        // multi mode.
        popupSpinner = new BestFivePopup(activity);
        accountSpinner = popupSpinner.bestFive;
        if (accountSpinner != null) {

            accountSpinner.setOrderBuyListener(buyBsListener);
            accountSpinner.setOrderSellListener(sellBsListener);

        }

        quantityPicker = new BestFivePopup(activity);
        secondPanel = quantityPicker.bestFive;

    }

    private void resetOrderForm() {
        // Unsubscribes, clears items and price, and restores defaults: volume "1" (or setting 13
        // with orderOnly), price type, TIF, first position type, seek bar, quotes and strategy
        // panel.
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        if (stockItems != null) {
            stockItems.clear();
        }
        quantityInput.setText("");
        priceInput.setText("1");
        onPriceTypeSelected(currentPriceTypeIndex());
        updateTifVisibility(currentPriceTypeIndex());
        if (orderOnly) {
            updateOrderTypeRadio();
            if (orderOnly) {
                priceInput.setText(accountInfo.getSetting13());
            }
        }
        otradeGroup.check(ViewIds.o_rb_otrade1);
        if (priceSeekBar != null) {
            priceSeekBar.resetProgress();
        }
        clearQuoteDisplay();
        tradeManager.reset();
        checkTradingTimeNormal();
    }

    private void clearQuoteDisplay() {

        // Tags are set to "" rather than null.
        if (accountSpinner != null)
            accountSpinner.onClose();

        if (secondPanel != null)
            secondPanel.onClose();

        bsText.setText("--");
        bsText.setTextColor(Color.BLACK);

        dateText.setText("--");
        dateText.setTextColor(Color.BLACK);

        strikeText.setText("--");
        strikeText.setTextColor(Color.BLACK);

        cpText.setText("--");
        cpText.setTextColor(Color.BLACK);
        cpText.setTag("");// clear the tag

        quantityInput.setText("");

        // 複式單
        if (isFutures) {
            bsText2.setText("--");
            bsText2.setTextColor(Color.BLACK);

            dateText2.setText("--");

            strikeText2.setText("--");
            strikeText2.setTextColor(Color.BLACK);

            cpText2.setText("--");
            cpText2.setTextColor(Color.BLACK);
            cpText2.setTag("");// clear the tag

        } else {
            // In single mode the second-leg texts are blanked instead of showing "--".
            bsText2.setText("");
            bsText2.setTextColor(Color.BLACK);

            dateText2.setText("");

            strikeText2.setText("");
            strikeText2.setTextColor(Color.BLACK);

            cpText2.setText("");
            cpText2.setTextColor(Color.BLACK);
            cpText2.setTag("");// clear the tag

        }

        dealPriceText.setText("--");

        buyPriceText.setText("--");

        sellPriceText.setText("--");

        ((TextView) rootView.findViewById(ViewIds.tv_buy_vol)).setText("--");
        ((TextView) rootView.findViewById(ViewIds.tv_sell_vol)).setText("--");

    }

    private boolean isFirstItemEmpty() {
        if (itemMap.get(currentCode) == null) {
            String tag = itemMap.get("FITEM");
        }
        return false;
    }

    /**
     * 依商品設定決定預設價格類別
     */
    private void applyDefaultTradeMode() {

        // Needs itemMap to hold currentCode or "FITEM". Single mode reads the second comma field:
        // "x,Y" sets afterhoursFlag "Y" and forces limit, anything else sets "N". Multi mode
        // always forces limit.
        String tag = itemMap.get(currentCode);
        if (tag == null) {
            tag = itemMap.get("FITEM");
        }

        if (!isFutures) {
            if (tag.split(",")[1].equals("Y"))
            {
                afterhoursFlag = "Y";
                onPriceTypeSelected(0);
                updateTifVisibility(0);
            } else {
                afterhoursFlag = "N";
            }

        } else if (isFutures) {
            onPriceTypeSelected(0);
            updateTifVisibility(0);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.fo_order_option, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Marked before the base class builds rootView, which every lookup below uses.
        this.viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        setupViews();
        bindOptionButtons();

        setupPriceSeekBar();


        otradeGroup = (RadioGroup) rootView.findViewById(ViewIds.o_rg_otrade);
        radioButtons[0] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade1);
        radioButtons[1] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade2);
        radioButtons[2] = (RadioButton) rootView.findViewById(ViewIds.o_rb_otrade3);

        // Buttons must be handed over before any mode switch below calls tradeManager.reset.
        tradeManager.setButtons(radioButtons);
        tradeManager.selectOptions(2);

        TextView tv = (TextView) actionBarView.findViewById(ViewIds.tv_function_title);
        tv.setText(ACCInfo.getMessage("FO_TRADE_OPTION_TITLE"));

        RadioGroup modeGroup = (RadioGroup) rootView.findViewById(ViewIds.o_rg_mode);
        modeGroup.setOnCheckedChangeListener(modeChangeListener);

        selectButton = (ImageView) rootView.findViewById(ViewIds.btn_select);
        selectButton.setOnClickListener(selectProductListener);

        TableRow tableRow1 = (TableRow) rootView.findViewById(ViewIds.option_tr_item1);
        tableRow1.setOnClickListener(optionPopListener);

        TableRow tableRow2 = (TableRow) rootView.findViewById(ViewIds.option_tr_item2);
        tableRow2.setOnClickListener(optionPopListener);

        dateText = (TextView) rootView.findViewById(ViewIds.tv_date);
        dateText2 = (TextView) rootView.findViewById(ViewIds.tv_date2);
        strikeText = (TextView) rootView.findViewById(ViewIds.tv_stprice);
        strikeText2 = (TextView) rootView.findViewById(ViewIds.tv_stprice2);
        cpText = (TextView) rootView.findViewById(ViewIds.tv_cp);
        cpText2 = (TextView) rootView.findViewById(ViewIds.tv_cp2);
        bsText = (TextView) rootView.findViewById(ViewIds.tv_bs);
        bsText2 = (TextView) rootView.findViewById(ViewIds.tv_bs2);

        dealPriceText = (TextView) rootView.findViewById(ViewIds.TV_PriceDeal);
        buyPriceText = (TextView) rootView.findViewById(ViewIds.TV_PriceBuy);
        sellPriceText = (TextView) rootView.findViewById(ViewIds.TV_PriceSell);

        // Preloaded data with a second-leg month starts in multi mode. check() fires
        // modeChangeListener now, before quantityInput exists; the null check there and the
        // showHint-guarded reset keep that safe.
        if (showHint && !tradeAccounts[3].equals("")) {
            isFutures = true;
            ((RadioGroup) rootView.findViewById(ViewIds.o_rg_mode)).check(ViewIds.o_rb_mult);// OnChecked listener is trigger
        }

        accountLevel = tpParameters.getPriceSource();

        // Price source 1 disables multi mode.
        if (accountLevel == 1)
        {
            ((RadioButton) rootView.findViewById(ViewIds.o_rb_mult)).setEnabled(false);

        }

        // orcnGroup must be assigned before updateOrderTypeRadio and any later TIF change.
        orcnGroup = (RadioGroup) rootView.findViewById(ViewIds.o_rg_orcn);
        updateOrderTypeRadio();


        // quantityInput holds the price field ET_Price; it is prefilled only when quote items
        // survived from an earlier view.
        quantityInput = (EditText) rootView.findViewById(ViewIds.ET_Price);
        if (stockItems != null) {
            quantityInput.setText(stockItems.get(0).deal);
            onInputChanged();
            quantityInput.addTextChangedListener(refreshWatcher);

        }

        //點擊時清空委託價
        quantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityInput.setText("");
            }
        });

        quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Tick buttons act only while the price type label reads 限價; text that is not a signed
        // decimal is cleared with a toast, otherwise direction 2 steps one tick down.
        ImageButton Price_Deco = (ImageButton) rootView.findViewById(ViewIds.Price_Dec);
        Price_Deco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String priceMode = priceTypeButton.getText().toString();

                if (!priceMode.equals("限價")) {
                    return;
                }

                if (!quantityInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    quantityInput.setText("");
                } else {
                    priceAdjustDirection = 2;
                    quantityInput.setText(adjustPrice(quantityInput.getText().toString()));
                    quantityInput.setTextColor(Color.WHITE);
                    onInputChanged();
                }
            }
        });

        // Same as the tick-down button, with direction 1 stepping one tick up.
        ImageButton Price_In = (ImageButton) rootView.findViewById(ViewIds.Price_In);
        Price_In.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String priceMode = priceTypeButton.getText().toString();

                if (!priceMode.equals("限價")) {
                    return;
                }

                if (!quantityInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    quantityInput.setText("");
                } else {
                    priceAdjustDirection = 1;
                    quantityInput.setText(adjustPrice(quantityInput.getText().toString()));
                    quantityInput.setTextColor(Color.WHITE);
                    onInputChanged();
                }
            }
        });
        // priceInput holds the volume field ET_VOL; the default is setting 13 with orderOnly,
        // otherwise "1".
        priceInput = (EditText) rootView.findViewById(ViewIds.ET_VOL);

        String vol = orderOnly ? accountInfo.getSetting13() : "1";
        priceInput.setText(vol);

        priceTypeButton = (Button) rootView.findViewById(ViewIds.btn_o_setprice);
        priceTypeButton.setOnClickListener(setPriceListener);

        ImageButton IV_VOL_DEC = (ImageButton) rootView.findViewById(ViewIds.IV_VOL_DEC);
        IV_VOL_DEC.setOnClickListener(volDecListener);

        ImageButton IV_VOL_ADD = (ImageButton) rootView.findViewById(ViewIds.IV_VOL_ADD);
        IV_VOL_ADD.setOnClickListener(volAddListener);

        setupPlaceholder();

        bindButtons();

        loadProductLists();

        registerLayoutListener();

        // Cleared in onCreate for a fresh start; after a restore the remembered codes are reused
        // instead of reselecting the first product.
        if (!suppressFlag) {

            selectProduct(0);
        }

        return rootView;
    }

    @Override
    protected void onPriceTypeSelected(int type) {
        // Type 0 prefills the price from the first quote item's deal or leaves it empty; 1 and 2
        // show 市價 or 範圍市價 in magenta and lock the field.
        priceMode = type;
        if (type == 0) {
            StringBuffer buffer = new StringBuffer("");
            if (stockItems != null && stockItems.size() > 0) {
                buffer.append(stockItems.get(0).deal);
            }
            quantityInput.setText(buffer, TextView.BufferType.EDITABLE);
            quantityInput.setEnabled(true);
            quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantityInput.postInvalidate();
        } else if (type == 1) {
            StringBuffer buffer = new StringBuffer("市價");
            quantityInput.setText(buffer, TextView.BufferType.EDITABLE);
            quantityInput.getEditableText().setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            quantityInput.setEnabled(false);
            quantityInput.setInputType(InputType.TYPE_NULL);
            quantityInput.postInvalidate();
        } else if (type == 2) {
            StringBuffer buffer = new StringBuffer("範圍市價");
            quantityInput.setText(buffer, TextView.BufferType.EDITABLE);
            quantityInput.getEditableText().setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            quantityInput.setEnabled(false);
            quantityInput.setInputType(InputType.TYPE_NULL);
            quantityInput.postInvalidate();
        } else {
            // Unknown types fall back to limit with an empty price; for example, type 5 sets
            // priceMode 0 and label index 0.
            priceMode = 0;
            quantityInput.setText("", TextView.BufferType.EDITABLE);
            quantityInput.setEnabled(true);
            quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantityInput.postInvalidate();
        }
        // The seek bar is enabled only in limit mode.
        priceTypeButton.setText(availablePriceTypes()[priceMode]);
        if (priceMode != 0) {
            priceSeekBar.setEnable(false);
        } else {
            priceSeekBar.setEnable(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        PublishTelegram.getInstance().sendClearMessage("P");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 檢查下單資料，需要時先查詢商品盤別
     */
    @Override
    public void onConfirmClick() {

        // A quote must be loaded before confirming.
        if (currentItem == null)
        {
            DialogHelper.createMessageDialog(activity, ACCInfo.getMessage("OPTIONS_IDCODE_EMPTY")).show();
            return;
        }

        accountLabels = null;
        // With no login required and keyboardVisible set, the product's session is queried first
        // (side "04") into accountLabels. Success, failure and timeout all continue with
        // ORDER_SEND, so the query never blocks the order.
        boolean hasCabinet = !Properties.getInstance().needLogin && keyboardVisible;
        if (hasCabinet) {

            String itemCode = currentItem.code;
            String sideCode = "04";
            Listener tmpListener = new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    dismissProgress();
                    if (response.isSuccess()) {

                        String tmp = ParserTelegram.decodeText(response.rawData);

                        if (!TextUtils.isEmpty(tmp)) {
                            accountLabels = tmp.split(",");
                        }
                    } else {
                        postToast(response.message);

                    }
                    uiHandler.sendEmptyMessage(ORDER_SEND);
                }

                @Override
                public void onDisconnect() {
                    dismissProgress();
                    postToast("查詢商品盤別逾時");
                    uiHandler.sendEmptyMessage(ORDER_SEND);
                }
            };

            postProgress("");
            sendPriceQuery(currentItem, itemCode, sideCode, tmpListener);

        } else {

            uiHandler.sendEmptyMessage(ORDER_SEND);
        }
    }

}
