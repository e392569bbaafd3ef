/*
 * Runs an Android order page for overseas options: it loads the exchange catalog, lets the user
 * pick an exchange, product and option contract, fetches that contract's quote and best-five
 * prices, and then validates, signs and submits the order. Loading is a chain of requests and
 * replies. requestOptionList fetches the catalog, onMessage passes each reply to
 * handleFileTelegram or to the quote and option parsers, and each step posts a message to
 * loadHandler2 or uiHandler5 to trigger the next one. loadStage, the static listType2 and
 * pendingProductCode tell onMessage and handleFileTelegram which reply they are handling, so these
 * must be set before each request goes out. Submitting runs onConfirmClick, validateOrder,
 * buildTradeInfo, a confirm or password step, onTradeReady, prepareAccountInfo and sendOrder, and
 * the W1701 reply finishes it in onMessage. The flags submitting and cancelling, set along this
 * path, keep a second tap from starting another order while one is in progress.
 */
package com.drateto.trade.order;

import com.drateto.variable.utility.PriceFormatUtils;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.telegram.QueryBuilder;
import app.trade.StockCache;
import app.ui.PopOptionFields;
import app.ui.PopOptionModel;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOCatalogManager;
import com.drateto.securities.object.EOSubCatalog;
import com.drateto.securities.object.EoItem;
import com.drateto.securities.object.EoItemList;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.trade.DateUtil;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Network replies for every request this page sends come back through onMessage and onDisconnect,
 * because each request passes this page as its Listener. Each send also stores its returned id in
 * the inherited selectedIndex field.
 */
public class OptionOrderPage2 extends OptionOrderPage implements Listener {

    /**
     * 交易所
     */
    private String[] exchangeNames = new String[]{"美國股市", "香港股市"};

    /**
     * 商品
     */
    private TextView itemLabel;

    /**
     * 交易所
     */
    private TextView marketLabel;
    /**
     * 到期日
     */

    private TextView dateLabel;
    /**
     * 履約價
     */

    private TextView strikeLabel;
    /**
     * Call/put
     */
    private TextView cpLabel;
    /**
     * 買賣別
     */
    private SegmentedRadioGroup buySellGroup;
    /**
     * Labels shown in the price-type dialog. Their positions are the indexes passed to
     * applyPriceType, and buildPriceTypes replaces the whole array whenever a quote arrives.
     */
    private String[] priceTypeNames2 = new String[]{"限價", "市價"};

    /**
     * Fallback list that buildPriceTypes uses when there is no quote or the quote has no I_E0 tag.
     */
    private String[] defaultPriceTypes = new String[]{"限價", "市價"};

    /**
     * 委託選項
     */
    private SegmentedRadioGroup otradeGroup3;

    /**
     * Open/close labels for the three segmented buttons. restoreUiLater replaces this array with
     * tpParameters.getOtradeNames(). When that returns null, setupOtradeButtons hides the row,
     * buildTradeInfo sends an empty trade type and the confirm text leaves out the position line.
     */
    private String[] otradeNames2 = new String[]{"自動", "新倉", "平倉"};

    /**
     * Holds the three segmented buttons that setupOtradeButtons looks up; that method also sets
     * each one's width to a fifth of the screen.
     */
    private RadioButton[] otradeButtons3 = new RadioButton[3];

    /**
     * 委託價格類別
     */
    private Button priceTypeButton2;

    /**
     * Records the last choice made in applyPriceType: 0 for limit and for unknown labels, 1 for
     * market, 2 for the two stop types.
     */
    int priceTypeIndex = -1;

    /**
     * 停損價格
     */
    private EditText touchPriceEdit2;

    /**
     * 商品資訊
     */
    private ArrayList<STKItem> stockItems;
    /**
     * Built by applyItemInfo from the latest quote. dealText prefills the limit price, sellText is
     * the step used by the touch-price buttons, and the E0 tag lists the allowed price types.
     */
    EoItem priceInfo2;

    /**
     * 選擇權資訊
     */
    private OptionData optionData2;
    /**
     * Buy/sell code, either "B", "S" or empty. validateOrder sets it from the radio group just
     * before buildTradeInfo copies it into the order, and restoreFromSavedData also sets it from
     * saved data.
     */
    private String bsFlag = "";
    String bsText = "";

    /**
     * Maps each option code from the product file to its strike values, parsed as decimals.
     * Because the map is a LinkedHashMap, the popup lists keys in the order of the file's lines.
     */
    private LinkedHashMap<String, BigDecimal[]> optionPriceMap = new LinkedHashMap<>();
    /**
     * Holds the same strikes as the raw strings from the file, under the same keys as
     * optionPriceMap.
     */
    private LinkedHashMap<String, String[]> optionNameMap = new LinkedHashMap<>();
    /**
     * The product name code of the selected item. It is sent as the order's market code and used
     * by populateItems to find the item again.
     */
    private String itemCode2 = "";
    /**
     * Exchange code taken from productCatalog.getCodes() at the selected index. It is sent as the
     * order's exchange code.
     */
    private String marketCode2 = "";

    private String marketName2 = "";

    /**
     * 商品代碼
     */
    private String productBaseCode = "";

    /**
     * Passed to the option popup as its subtitle in updateOptionPopup.
     */
    String optionContractMonth = "";

    /**
     * 商品代碼
     */
    private String rawItemCode = "";
    /**
     * ProductCatalog 狀態
     */
    private int loadStage = 0;

    /**
     * 選擇權詢問代碼
     */
    private String optionId2 = "";

    /**
     * Result of setItemCodes: the ';'-separated extras of the chosen item, split into an array.
     */
    String[] selectedCodes;
    /**
     * Shared singleton catalog. The OLIST file reply is parsed into it, and it supplies the
     * exchange names, the exchange codes and one sub-catalog per exchange.
     */
    private EOCatalogManager productCatalog;
    private EoItemList optionItemSet;
    /**
     * Built in handleFileTelegram after an OLIST parse. It maps each exchange code to its
     * sub-catalog, and loadItemsFor reads the product list from it.
     */
    private Hashtable<String, EOSubCatalog> productMap;
    private int marketIndex2 = 0;
    private int itemIndex2 = 0;

    private String dateText2 = "";
    private String strikeText2 = "";
    private String cpText = "";
    private String initialBs = "";
    private String[] itemNames2;

    /**
     * 可選商品列表
     */
    private String[] optionCodes;
    private StockCache popupHelper;

    /**
     * Static, so it is shared by every instance of this page. It is "OLIST" while a catalog
     * download is awaited, and onOptionListReady clears it so that later file replies are treated
     * as product files.
     */
    private static String listType2 = "";
    /**
     * Static. It is non-empty only from requestProductInfo until handleFileTelegram has parsed
     * that product's option file, and its value decides which branch handleFileTelegram takes.
     */
    private static String pendingProductCode = "";

    /**
     * Option id restored from saved state. The next GETOPTEX reply in onMessage uses it once to
     * request the quote, then clears it.
     */
    private String pendingOptionId = "";

    /**
     * Handles the price "+" button. When the price field holds the market label, it first swaps in
     * the item's default price so there is a number to step. tickMode 1 makes adjustPrice step the
     * price up.
     */
    private View.OnClickListener priceAddListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = quantityInput.getText().toString();
            if (text.equals("")) {
                return;
            }
            // Only a current quote can supply a default price. Without one, the label stays in
            // place and adjustPrice returns it unchanged.
            if (text.contains("市價")) {
                if (currentItem != null) {
                    setDefaultPrice(quantityInput, currentItem);
                }
            }
            tickMode = 1;
            applyPriceStep();
            onInputChanged();
        }
    };

    /**
     * Handles the price "-" button the same way as priceAddListener2, but sets tickMode 2 so that
     * adjustPrice steps the price down.
     */
    private View.OnClickListener priceDecListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = quantityInput.getText().toString();
            if (text.equals("")) {
                return;
            }
            if (text.contains("市價")) {
                if (currentItem != null) {
                    setDefaultPrice(quantityInput, currentItem);
                }
            }
            tickMode = 2;
            applyPriceStep();
            onInputChanged();
        }
    };

    /**
     * Created on the main thread without a Looper argument, so messages are handled there in
     * order. Message 0 starts or continues the catalog load, and message 1 runs onOptionListReady
     * once the OLIST reply has been parsed.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    requestOptionList();
                    break;
                case 1:
                    onOptionListReady();
                    break;
            }
        }
    };
    /**
     * 選擇權選取後更新
     */
    @SuppressLint("HandlerLeak")
    private Handler quoteHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PopOptionFields optionFields = (PopOptionFields) msg.obj;
            showQuote(optionFields);
            // For a weekly expiry, where firstA contains "W", every "O" in productBaseCode is
            // replaced by the last character of firstA. For example, base "ABO" and firstA
            // "202406W2" give "AB2".
            String openDateText = productBaseCode;
            if (optionFields.firstA.contains("W")) {
                openDateText = productBaseCode.replace("O", optionFields.firstA.substring(optionFields.firstA.length() - 1, optionFields.firstA.length()));
            }
            optionId2 = openDateText + optionFields.secondB + TradeUtility.formatWithFlag(optionFields.firstA.substring(4, 6), optionFields.flagI) + TradeUtility.transformString(optionFields.firstA.substring(0, 4));
            // Builds the quote id as prefix + secondB + the formatted characters 4–6 of firstA
            // with the call/put flag + the transformed first four characters + ".IO". This
            // assignment replaces the value set on the line above.
            optionId2 = openDateText + optionFields.secondB + TradeUtility.formatWithFlag(optionFields.firstA.substring(4, 6), optionFields.flagI) + TradeUtility.transformString(optionFields.firstA.substring(0, 4)) + ".IO";
            // Message 9 requests the quote for the new id. The price field is cleared so that the
            // previous contract's price is not carried over.
            uiHandler5.sendEmptyMessage(9);
            quantityInput.setText("");
        }
    };
    /**
     * UI 更新
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String filename;
            // Dispatches UI messages: 2 fills the item list, 3 downloads the product file named in
            // obj, 4 quotes rawItemCode, 5 restores form state after a quote, 6 subscribes to
            // pushes, 7 redraws the best five, 8 tidies up after an order, and 9 quotes optionId2.
            switch (msg.what) {
                case 2:
                    populateItems();
                    break;
                case 3:
                    filename = msg.obj.toString();
                    requestProductInfo(filename);
                    break;
                case 4:
                    if (!rawItemCode.equals("")) {
                        requestPriceQuote(rawItemCode);
                    }
                    break;
                case 5:
                    restoreOrderState();
                    break;
                case 6:
                    if (currentItem != null) {
                        subscribeQuote(currentItem.code);
                    }
                    break;
                case 7:
                    refreshQuote();
                    break;
                case 8:
                    // The form, including the buy/sell choice, is reset only when the account
                    // setting asks for it. The confirm button is released in either case.
                    if (accountInfo.shouldResetAfterOrder()) {
                        resetOrderForm(true);
                    }
                    resetConfirmButton();
                    break;
                case 9:
                    if (!optionId2.equals("")) {
                        requestPriceQuote(optionId2);
                    }
                    break;

            }
        }
    };

    private View.OnClickListener marketClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list position indexes both exchangeNames and productCatalog.getCodes(), so the
            // two arrays must be in the same order. Changing exchange reloads its products and
            // resets the form, but keeps the buy/sell background.
            alertDialog = DialogHelper.showList(activity, exchangeNames, "選擇交易所", true, new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    marketIndex2 = position;
                    // If the catalog has no codes, the labels keep the previous exchange and only
                    // the form reset runs.
                    String[] codes = productCatalog.getCodes();
                    if (codes != null) {
                        marketName2 = exchangeNames[position];
                        marketCode2 = codes[position];
                        marketLabel.setText(marketName2);
                        loadItemsFor(marketCode2);
                    }
                    resetOrderForm(false);
                    alertDialog.dismiss();
                }

            });
            alertDialog.show();
        }
    };

    private View.OnClickListener itemClickListener9 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // itemNames2 holds "type[name]" labels in the same order as optionItemSet, so the list
            // position also indexes optionItemSet.codes.
            alertDialog = DialogHelper.showList(activity, itemNames2, "選擇商品", true, new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemIndex2 = position;
                    // An exchange with no enabled products disables the confirm button and shows a
                    // notice instead of requesting a product.
                    if (optionItemSet.itemCount < 1) {
                        rootView.findViewById(ViewIds.But_Confirm).setEnabled(false);
                        postProgress("此交易所無可交易商品!不可下單!");
                        return;
                    }
                    rootView.findViewById(ViewIds.But_Confirm).setEnabled(true);
                    if (itemNames2 != null) {
                        quantityInput.setText("");
                        // With at least six saved values, entry 5 is restored into the price
                        // field.
                        if (tradeAccounts != null && tradeAccounts.length >= 6) {
                            quantityInput.setText(tradeAccounts[5]);
                        }
                        // The text before '[' is the item type. For example, "ABC[X1]" gives
                        // "ABC", and a label without '[' is used whole.
                        String s, s2 = itemNames2[position];
                        if (s2.contains("[")) {
                            int i = s2.indexOf("[");
                            s = s2.substring(0, i);

                        } else {
                            s = s2;
                        }
                        String codes = "";
                        // Joins the extras of every entry whose type matches with ';'. itemCode2
                        // ends up as the name of the last matching entry.
                        for (int i = 0; i < optionItemSet.itemCount; i++) {
                            if (optionItemSet.types[i].trim().equals(s.trim())) {
                                if (!codes.equals("")) {
                                    codes += ";" + optionItemSet.extras[i];
                                } else {
                                    codes = optionItemSet.extras[i];
                                }
                                itemCode2 = optionItemSet.names[i];
                            }
                        }
                        setItemCodes(codes);
                        itemLabel.setText(s2);
                    }
                    // Downloads the option file for the chosen product. Its reply goes to the
                    // pendingProductCode branch of handleFileTelegram.
                    requestProductInfo(optionItemSet.codes[position]);
                    // When there is no saved order data and the page is in order-only mode, the
                    // volume field is prefilled from setting 13, but only if feature 5 and setting
                    // 5 are both on.
                    if (tradeAccounts == null && orderOnly) {
                        if (accountInfo.isFeatureEnabled(5)) {
                            if (accountInfo.isSetting5Enabled())
                                priceInput.setText(accountInfo.getSetting13());
                        }
                    }
                    // Clearing currentItem stops the price buttons and best-five taps from using
                    // the previous product's quote until a new GETSTK reply arrives.
                    clearOrderFields();
                    alertDialog.dismiss();
                }

            });
            alertDialog.show();
        }
    };
    /**
     * Both buttons are first reset to the unselected colour, then the checked one is turned white
     * and the page background follows the side. A checkedId of -1 comes from clearCheck and sets
     * the neutral background.
     */
    private RadioGroup.OnCheckedChangeListener bsCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).setTextColor(-6050126);
            ((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).setTextColor(-6050126);
            if (checkedId == ViewIds.eo_rb_buy) {
                ((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).setChecked(true);
                ((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).setTextColor(Color.WHITE);
                rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
            } else if (checkedId == ViewIds.eo_rb_sell) {
                ((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).setChecked(true);
                ((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).setTextColor(Color.WHITE);
                rootView.setBackgroundColor(getResources().getColor(backgroundSell));
            } else if (checkedId == -1) {
                ((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).setChecked(false);
                ((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).setChecked(false);
                rootView.setBackgroundColor(getResources().getColor(backgroundNone));
            }
        }
    };


    /**
     * The touch (stop) price "-" button. An empty field becomes "1". Otherwise joinThree combines
     * "-", the current text and the quote's step, and trailing zeros are trimmed from the result.
     */
    private View.OnClickListener touchDecListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (touchPriceEdit2.getText() != null) {
                if (touchPriceEdit2.getText().toString().trim().equals("")) {
                    touchPriceEdit2.setText("1");
                } else {
                    String limitBaseStr = "-";
                    String priceStr = String.valueOf(touchPriceEdit2.getText().toString());
                    if (priceInfo2 != null) {
                        // Without a quote there is no step, so only the trailing-zero trim is
                        // applied.
                        priceStr = tradeUtility.joinThree(limitBaseStr, priceStr, priceInfo2.sellText);
                    }
                    priceStr = PriceFormatUtils.trimTrailingZeros(priceStr);
                    touchPriceEdit2.setText(priceStr);
                }
            }
        }
    };

    private View.OnClickListener touchAddListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (touchPriceEdit2.getText() != null) {
                if (touchPriceEdit2.getText().toString().trim().equals("")) {
                    touchPriceEdit2.setText("1");
                } else {
                    String limitBaseStr = "+";
                    String priceStr = String.valueOf(touchPriceEdit2.getText().toString());
                    if (priceInfo2 != null) {
                        priceStr = tradeUtility.joinThree(limitBaseStr, priceStr, priceInfo2.sellText);
                    }
                    priceStr = PriceFormatUtils.trimTrailingZeros(priceStr);
                    touchPriceEdit2.setText(priceStr);
                }
            }
        }
    };

    /**
     * Does nothing until the product file has filled optionCodes. The popup reads the shared
     * cache, and a pick comes back as a PopOptionFields message to quoteHandler2.
     */
    private View.OnClickListener optionRowListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (optionCodes == null) {
                return;
            }
            updateOptionPopup();
            // Refreshes the cache first so that the popup opens on the current date, strike,
            // call/put and side.
            PopOption popup = new PopOption(activity, optionCodes,
                    popupHelper.getCache(), quoteHandler2, false, false);
            popup.showPopup(v);
        }
    };


    /**
     * Passes the tick list to uiHandler5 as message 99, with the list in obj.
     */
    @Override
    protected void onTickListUpdated(ArrayList<String[]> data) {
        Message msg = new Message();
        msg.what = 99;
        msg.obj = data;
        uiHandler5.sendMessage(msg);

    }

    /**
     * Splitting an empty string gives a one-element array holding "".
     */
    private void setItemCodes(String codes) {
        selectedCodes = codes.split(";");
    }

    /**
     * Clears the price and touch-price fields and forgets the quote. The volume field (priceInput)
     * is left as it is.
     */
    private void clearOrderFields() {
        quantityInput.setText("");
        quantityInput.setTextColor(Color.WHITE);
        touchPriceEdit2.setText("");
        currentItem = null;
    }

    /**
     * Disables confirm while signing. prepareAccountInfo must run before sendOrder, because
     * sendOrder checks the signed data it produces. An empty login password stops the order and
     * releases the button.
     */
    @Override
    public void onTradeReady() {
        confirmButton.setEnabled(false);
        prepareAccountInfo();
        // 檢查相關帳號登入
        if (userInfo.getPassword().equals("")) {
            ToastUtil.show(activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetConfirmButton();
            dismissProgress();
            return;
        }
        this.sendOrder();
    }

    /**
     * The dialog shows confirmView and cannot be dismissed by tapping outside it. Every cancel
     * path, whether the button or the back key, calls resetConfirmButton so that a new order can
     * be placed.
     */
    private void showConfirmDialog() {
        alertDialog = (CustomDialog) DialogHelper.createBuilder(activity)
                .setView(this.confirmView)
                .setTitle("委託確認")
                .setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TradeUtility.getInstance();
                        // When TradeUtility.isAvailable() returns true, the order is dropped here
                        // and the confirm button is released.
                        if (TradeUtility.isAvailable()) {
                            resetConfirmButton();
                            return;
                        }
                        // cancelling blocks a second run of the password and submit path while one
                        // is in progress. prepareAccountInfo clears it again if signing fails.
                        if (!cancelling) {
                            cancelling = true;
                            if (accountInfo != null && accountInfo.isFeatureEnabled(14)) {
                                checkOrderPassword();
                            } else if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isSavedPasswordEnabled()) {
                                // The password check runs in this order: feature 14 asks for the
                                // order password; otherwise, with TPWD 1 and saved passwords
                                // enabled, a stored trade password is loaded if one exists, else a
                                // dialog asks for it.
                                String tempPrefName = PrefStore.getPref("HideTradeDialog", userGroup.getCurrentUser().getUserId());
                                if (CertificateUtils.load(activity, tempPrefName) != null) {
                                    tempPrefName = PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserId());
                                    byte[] tempValue = CertificateUtils.load(activity, tempPrefName);
                                    tradeInfo.setTradePassword(FileStorage.decode(tempValue));
                                    onTradeReady();
                                } else {
                                    showTradePasswordDialog();
                                }
                            } else {
                                // With neither check enabled, password mode 0 submits at once and
                                // any other mode asks for the transaction password.
                                if (TPParameters.getInstance().getPasswordMode() == 0) {//sec:空或0無須驗密;
                                    onTradeReady();
                                } else {//sec:其餘需要驗密碼;
                                    showTransactionPasswordDialog();
                                }
                            }
                        }
                    }
                })

                .setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        resetConfirmButton();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning false lets the dialog handle the key itself, so back still
                        // closes it after the button is released.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            resetConfirmButton();
                        }
                        return false;
                    }
                })
                .build();
        alertDialog.show();
    }

    /**
     * Returns the position in itemNames2 whose bracketed name equals the code, defaulting to 0. If
     * several labels match, the last one wins. Each label must contain ']', or substring throws.
     */
    private int findItemIndex(String d) {
        String itemName = "";
        for (int i = 0; i < optionItemSet.names.length; i++) {
            if (optionItemSet.names[i].equals(d)) {
                itemName = optionItemSet.types[i];
            }
        }
        // When the code is not a known item name, a suffix is removed first: 5 characters if it
        // contains "FF.IF", otherwise the last 6 when it is longer than 6. For example,
        // "ABCD123456" becomes "ABCD".
        if (itemName.equals("")) {
            if (d.contains("FF.IF")) {
                d = d.substring(0, d.length() - 5);
            } else if (d.length() > 6) {
                d = d.substring(0, d.length() - 6);
            }
        }
        int index = 0;
        if (itemNames2.length > 0) {
            for (int i = 0; i < itemNames2.length; i++) {
                String tempItem = itemNames2[i];
                int start = tempItem.indexOf("[") + 1;
                int end = itemNames2[i].indexOf("]");
                String name = itemNames2[i].substring(start, end);
                if (name.equals(d)) {
                    index = i;
                }

            }
        }
        return index;
    }

    /**
     * Subscribes to pushes for the code on channel "e", which onPause clears. The listener is
     * added only if it is not already registered, so onItemUpdated is not called twice for each
     * push.
     */
    private void subscribeQuote(String code) {
        PublishTelegram telegram = PublishTelegram.getInstance();
        telegram.sendStocksByList("e", code);
        if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().addPushListener(pushListener);
        }
    }

    /**
     * Sends the W1701 order only when the signed data contains the current account id, a submit is
     * in progress and a CA serial exists. Otherwise it shows the failure message and releases the
     * button.
     */
    private void sendOrder() {
        String accountId = userInfo.getCurrentDetail().getAccountId();
        if (tradeInfo.getSignedData().contains(accountId) && cancelling && !tradeInfo.getCaSerial().equals("")) {
            String orderStr = com.drateto.securities.object.TradeRequestBuilder.buildW1701DefaultRequest(userInfo, tradeInfo, CommonInfo.getAppVersion(),
                    DeviceConfig.setting11, AppConfigHelper.getTimeMargin(),
                    "G:" + brokerId);
            // Clears the order volume once the request string has been built. The reply is handled
            // in the W1701 branch of onMessage.
            tradeInfo.setOrderVolume("");
            selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getProdId(), orderStr, this);
        } else {
            postErrorDialog(com.drateto.securities.object
                    .Message.getInstance()
                    .getMessage("EO_SEND_TP_FAILED_MSG",
                            "下單程序失敗，請確認您的下單條件是否正確!!"));
            resetConfirmButton();
            dismissProgress();
        }
    }

    /**
     * Turns the quote's comma-separated I_E0 codes into dialog labels. For example, "LMT,STP"
     * gives limit and stop-market. An unknown code stays as it is, and applyPriceType treats it as
     * a limit order.
     */
    private void buildPriceTypes() {
        if (priceInfo2 == null || priceInfo2.tagE0 == null) {
            priceTypeNames2 = defaultPriceTypes;
            return;
        }
        String[] types = priceInfo2.tagE0.split(",");
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case "LMT":
                    types[i] = "限價";
                    break;
                case "MKT":
                    types[i] = "市價";
                    break;
                case "STL":
                    types[i] = "停損限價";
                    break;
                case "STP":
                    types[i] = "停損市價";
                    break;
            }
        }
        priceTypeNames2 = types;
    }

    /**
     * "1" selects buy and "2" selects sell, each with its background colour. Any other value
     * clears the group while its listener is detached, so bsCheckListener does not run, and sets
     * the neutral background.
     */
    private void setBuySellSelection(String selection) {
        RadioButton buyfield = (RadioButton) rootView.findViewById(ViewIds.eo_rb_buy);
        RadioButton sellfield = (RadioButton) rootView.findViewById(ViewIds.eo_rb_sell);
        switch (selection) {
            case "1":
                buyfield.setChecked(true);
                sellfield.setChecked(false);
                rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                break;
            case "2":
                buyfield.setChecked(false);
                sellfield.setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                break;
            // onCreateView passes getOrderSide() - 1, so side 2 becomes "1" (buy), 3 becomes "2"
            // (sell) and 1 becomes "0", which clears the choice.
            default:
                buySellGroup.setOnCheckedChangeListener(null);
                buySellGroup.clearCheck();
                buySellGroup.setOnCheckedChangeListener(bsCheckListener);
                rootView.setBackgroundColor(getResources().getColor(backgroundNone));
                break;
        }
    }

    /**
     * Called from onMessage with the newly parsed item, which is also currentItem. It rebuilds
     * priceInfo2 and registers a single tick size for this market type with TickInfoUtil.
     */
    private void applyItemInfo(STKItem item) {
        priceInfo2 = new EoItem();
        // Uses the item's I_1 tag. When the tag is missing, it drops the last six characters of
        // rawItemCode if that code is longer than 6.
        itemCode2 = (String) item.specialTag.get("I_1");
        if (itemCode2 == null) {
            if (rawItemCode != null && rawItemCode.length() > 6) {
                itemCode2 = rawItemCode.substring(0, rawItemCode.length() - 6);
            }
        }
        // In order-only mode with a quote, the default price comes from tradeUtility.buildMessage
        // using the deal, bid, ask, previous close and account settings. Otherwise the raw deal
        // price is used.
        if (orderOnly) {
            if (currentItem != null) {
                priceInfo2.dealText = tradeUtility.buildMessage(item.deal, item.buy, item.sell,
                        item.yClose, accountInfo);

            } else {
                priceInfo2.dealText = "";
            }
        } else {
            priceInfo2.dealText = item.deal;
        }
        // A saved price in entry 5 overrides the default once. tradeAccounts is then set to null,
        // so later quotes and restores ignore the saved data.
        if (tradeAccounts != null && tradeAccounts.length > 5) {
            String d = tradeAccounts[5];
            if (d != null && !d.equals("")) {
                priceInfo2.dealText = tradeAccounts[5];
                tradeAccounts = null;
            }
        }
        priceInfo2.sellText = item.cSell;
        priceInfo2.buyText = item.cBuy;

        // When the buy text is tradable, the step becomes cSell × cBuy. A result with only zeros
        // after the point, such as "3.00", is cut to "3".
        if (AppConfigHelper.isTradable(priceInfo2.buyText)) {
            priceInfo2.sellText = NumberUtil.multiply(item.cSell, priceInfo2.buyText);
            if (priceInfo2.sellText.matches("^\\d+\\.[0]+$")) {
                priceInfo2.sellText = priceInfo2.sellText.substring(0, priceInfo2.sellText.indexOf("."));
            }
        }
        // Passes the step through a float, which normalises it. For example, "5" becomes "5.0" and
        // is then cut back to "5".
        if (!TextUtils.isEmpty(priceInfo2.sellText)) {
            float num = Float.valueOf(priceInfo2.sellText);
            priceInfo2.sellText = String.valueOf((num));
            if (priceInfo2.sellText.matches("^\\d+\\.[0]+$")) {
                priceInfo2.sellText = priceInfo2.sellText.substring(0, priceInfo2.sellText.indexOf("."));
            }
        }
        // These tags feed buildPriceTypes (E0) and other readers of priceInfo2.
        priceInfo2.tagE0 = (String) item.specialTag.get("I_E0");
        priceInfo2.tagE1 = (String) item.specialTag.get("I_E1");
        priceInfo2.tagI0 = (String) item.specialTag.get("I_0");
        // 更新跳動檔位設定
        TickInfoUtil.getInstance().removeTicks(currentItem.marketType, TickType.fromCode(currentItem.marketType));
        // The registered tick for prices 0 to 99999 is sellText ÷ buyText. For example, a step of
        // 1 with a buy text of 2 gives a tick of 0.5.
        String a = NumberUtil.divide(priceInfo2.sellText, priceInfo2.buyText);
        TickInfoUtil.getInstance().putTicks(currentItem.marketType, "0,99999," + a, TickType.fromCode(currentItem.marketType));
    }


    /**
     * Checks run in a fixed order and the first failure shows its message: price, side, touch
     * price for stop types, volume, volume limit, date, certificate, and for MLS the stop-price
     * rules. The certificate result is returned when nothing fails.
     */
    private boolean validateOrder() {
        String priceString = quantityInput.getText().toString().trim();
        if (priceString.equals("") || priceString.equals("0")) {
            postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
            return false;
        }
        // bsFlag and bsText are set here from the radio group, and buildTradeInfo copies them into
        // the order later, so this method must run first.
        bsFlag = "";
        if (buySellGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy) {
            bsFlag = "B";
            bsText = "買進";
        } else if (buySellGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell) {
            bsFlag = "S";
            bsText = "賣出";
        }
        if (bsFlag.equals("") || bsFlag.equals("--")) {
            postErrorDialog("請選擇買賣別!!");
            return false;
        }
        // The price-type button's text decides the order type. Both stop types need a non-zero
        // touch price.
        String typeStr = priceTypeButton2.getText().toString();
        if (typeStr.equals("停損限價") || typeStr.equals("停損市價")) {
            String s = touchPriceEdit2.getText().toString().trim();
            if (s.equals("") || s.equals("0")) {
                postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
        }
        String volumeString = priceInput.getText().toString().trim();
        String maxvol = ACCInfo.getMessage("EO_ORDER_LIMIT");
        if (volumeString.equals("") || volumeString.equals("0")) {
            postErrorDialog(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }

        // Both the volume and the limit are parsed as integers, so non-numeric text throws. The
        // pattern "[0]" is a regex character class, so it replaces the first '0' character in the
        // message with the limit.
        if (Integer.parseInt(volumeString) > Integer.parseInt(maxvol)) {
            postErrorDialog(ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE")
                    .replaceFirst("[0]", String.valueOf(maxvol)));
            return false;
        }
        String date = dateLabel.getText().toString().trim();
        if (date.equals("") || date.equals("--")) {
            postErrorDialog(ACCInfo.getMessage("GO_DATESET_ERROR"));
            return false;
        }
        // When CA is enabled and no certificate is usable, this either starts the
        // certificate-apply login flow (REDIRECT_CAAPPLY "Y") or shows a dialog. In both cases the
        // result is false.
        boolean ok = true;
        // 判斷憑證是否可用
        if (userInfo.getCurrentDetail().isCaEnabled()) {
            ok = CertSignFacade.checkCertAvailable(activity, this.brokerId, userInfo.getUserId());
            if (!ok) {
                String redirectFlag = null;
                if (tpLibAdapter.loginHelper.hasProperty("REDIRECT_CAAPPLY")) {
                    redirectFlag = ((String[]) tpLibAdapter.loginHelper
                            .getProperty("REDIRECT_CAAPPLY"))[0];
                }
                // 跳轉至自然人憑證申請功能;
                if (redirectFlag != null && redirectFlag.equals("Y")) {
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    loginInfo.SN = "G:" + accInfo.getProdId()
                            + CommonInfo.getAppCode();
                    loginInfo.TimeMargin = AppConfigHelper.getTimeMargin();
                    loginInfo.PhoneModel = DeviceConfig.deviceModel;
                    loginInfo.PhoneIMEI = DeviceConfig.setting11;
                    LoginController loginController = new LoginController(
                            tpLibAdapter.loginHelper, loginInfo,
                            tpLibAdapter.loginCallback);
                    loginController.start();
                } else {
                    showCertificateNotExistDialog();
                }
            }
        }

        // 觸價單需檢查觸發價格
        if (accInfo.getProdId().toUpperCase().equals("MLS")
                && (typeStr.equals("停損限價") || typeStr.equals("停損市價"))) {
            // The reference is the last deal, or the previous close when the deal is null, empty
            // or "0". For a buy stop the touch price must be at or above it, and a stop-limit
            // price must be above the touch price. For example, with reference 100 and touch 105,
            // a price of 104 is rejected.
            if (bsFlag.equals("B")) {
                String s = getTouchPriceText();
                String s_tmp = stockItems.get(0).deal;
                if (stockItems.get(0).deal == null
                        || stockItems.get(0).deal.equals("")
                        || stockItems.get(0).deal.equals("0")) {
                    s_tmp = stockItems.get(0).yClose;
                }

                if (Double.parseDouble(s) >= Double.parseDouble(s_tmp)) {
                    if (typeStr.equals("停損限價")
                            && Double.parseDouble(getPriceText()) <= Double
                            .parseDouble(getTouchPriceText())) {
                        postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
                        return false;
                    } else {
                        return ok;
                    }
                } else {
                    postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
                    return false;
                }

            } else if (bsFlag.equals("S")) {
                String s = getTouchPriceText();
                String s_tmp = stockItems.get(0).deal;
                if (stockItems.get(0).deal == null
                        || stockItems.get(0).deal.equals("")
                        || stockItems.get(0).deal.equals("0")) {
                    s_tmp = stockItems.get(0).yClose;
                }
                if (Double.parseDouble(s) <= Double.parseDouble(s_tmp)) {
                    if (typeStr.equals("停損限價")
                            && Double.parseDouble(getPriceText()) >= Double
                            .parseDouble(getTouchPriceText())) {
                        postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
                        return false;
                    } else {
                        return ok;
                    }
                } else {
                    postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
                    return false;
                }
            }
        }
        return ok;
    }

    /**
     * Runs as message 5 after each GETSTK reply. It rebuilds the price types, redraws the best
     * five, fills an empty price with the default, and applies a saved open/close choice from
     * entry 9 once.
     */
    private void restoreOrderState() {
        buildPriceTypes();
        if (currentItem != null) {
            refreshQuote();
            if (TextUtils.equals("", quantityInput.getText().toString())) {
                setDefaultPrice(quantityInput, currentItem);
            }
            // Only saved data with more than nine entries carries an open/close value in entry 9.
            if (currentItem != null && (tradeAccounts != null && (tradeAccounts.length > 9 && !TextUtils.isEmpty(tradeAccounts[9])))) {
                if (hasOtradeGroup()) {
                    LinkedHashMap<String, String> otradeMap = tpParameters.getOtradeMap();
                    String[] rawOtradeNames = tpParameters.getOtradeNames();
                    // Finds the label whose code equals the saved value, then that label's
                    // position in the names list. The value must exist, or the index is -1 and the
                    // lookup below throws.
                    int index = createWhiteSpinnerAdapter(rawOtradeNames).getPosition(findKeyByValue(otradeMap, tradeAccounts[9]));
                    setupOtradeButtons();
                    otradeGroup3.setSelection(index);
                    tradeAccounts[9] = "";
                    // Clearing the entry stops the choice from being applied again on the next
                    // quote. Choosing close (平倉) also empties the price field.
                    if (rawOtradeNames[index].equals("平倉")) {
                        quantityInput.setText("");
                    }
                }
            }
        }
    }

    /**
     * Drops the push subscription and the quote state, then resets price type, price, volume
     * ("1"), date, strike, call/put, open/close and best five. The buy/sell check is cleared in
     * every case. clearBuySell only decides whether the background also goes back to neutral.
     */
    private void resetOrderForm(boolean clearBuySell) {
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        stockItems = null;
        priceInfo2 = null;
        quantityInput.setText("");
        quantityInput.setTextColor(Color.WHITE);
        priceTypeButton2.setText(StringIds.eo_text_price_default);
        priceInput.setText("1");
        clearOrderFields();
        if (clearBuySell) {
            setBuySellSelection("");
        }
        dateLabel.setText("--");
        strikeLabel.setText("--");
        cpLabel.setText("--");
        // The listener is detached so that clearing the check does not run bsCheckListener and
        // recolour the page.
        buySellGroup.setOnCheckedChangeListener(null);
        buySellGroup.clearCheck();
        buySellGroup.setOnCheckedChangeListener(bsCheckListener);
        if (otradeGroup3 != null) {
            otradeGroup3.setSelection(0);
        }
        resetPriceAdapter();
        clearBestFive();

    }

    private void setPriceButtonsEnabled(boolean enabled) {
        if (enabled) {
            rootView.findViewById(ViewIds.eo_btn_price_add).setEnabled(true);
            rootView.findViewById(ViewIds.eo_btn_price_dec).setEnabled(true);
        } else {
            rootView.findViewById(ViewIds.eo_btn_price_add).setEnabled(false);
            rootView.findViewById(ViewIds.eo_btn_price_dec).setEnabled(false);
        }
    }

    /**
     * With loadStage 1 and no OLIST loaded yet, it downloads OLIST using the cached version. With
     * stage 1 and OLIST already loaded, it moves to stage 2 and posts message 1. With any other
     * stage, it goes straight to loadMarketList.
     */
    private void requestOptionList() {
        // Trace of a first load: stage 1 sends the download; the reply sets stage 2 and posts 1;
        // onOptionListReady clears listType2 and calls this method again, which now goes to
        // loadMarketList.
        if ((listType2.equals("OLIST") && EOCatalogManager.olistLoaded) || loadStage != 1) {
            if (loadStage == 1) {
                productCatalog.setCurrentType(listType2);
                loadStage = 2;
                loadHandler2.sendEmptyMessage(1);
            } else {
                productCatalog.setCurrentType("OLIST");
                loadMarketList();
            }
        } else {
            // listType2 must be "OLIST" before the request goes out, because handleFileTelegram
            // picks its catalog branch from it.
            listType2 = "OLIST";
            String orgIDCode = "PCOMS\\" + this.accInfo.getProdId();
            String queryStr = QueryBuilder.getInstance().buildFileDownload(listType2,
                    productCatalog.getVersion(listType2), orgIDCode, ".txt");
            selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", queryStr, this);
        }
    }

    /**
     * Downloads the option file for a product code. The code is stored in the static
     * pendingProductCode, so the reply goes to the option-list branch of handleFileTelegram, and
     * it becomes productBaseCode for later queries and quote ids.
     */
    private void requestProductInfo(String code) {
        postProgress("取得商品資料中...");
        String orgIDCode;
        String queryStr;
        pendingProductCode = code;
        orgIDCode = "PCOMS\\" + this.brokerId;
        productBaseCode = pendingProductCode;
        queryStr = QueryBuilder.getInstance().buildFileDownload(pendingProductCode, "00000000000000", orgIDCode, ".txt");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", queryStr, this);
    }

    /**
     * Returns the key of the first entry whose value equals the target, in the map's iteration
     * order, or "" if none matches. Every value must be non-null.
     */
    private String findKeyByValue(Map<String, String> map, String targetValue) {
        String keyResult;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            keyResult = entry.getKey();
            if (entry.getValue().equals(targetValue)) {
                return keyResult;
            }
        }
        keyResult = "";
        return keyResult;
    }

    /**
     * Builds optionItemSet from the enabled entries of the exchange's sub-catalog. The first pass
     * counts them so the arrays can be sized, the second fills them. It then posts message 2 to
     * show them.
     */
    private void loadItemsFor(String marketCode) {
        EOSubCatalog catalog = productMap.get(marketCode);
        if (catalog != null) {
            int count = 0;
            optionItemSet = new EoItemList();
            EOSubCatalog.Entry[] entries = catalog.getEntries();
            // Disabled entries are skipped in both passes, so positions in optionItemSet match
            // positions in the label list.
            for (EOSubCatalog.Entry entry : entries) {
                if (entry.enabled) {
                    count++;
                }
            }
            optionItemSet.itemCount = count;
            optionItemSet.init();
            String allNames = "";
            count = 0;
            for (EOSubCatalog.Entry item : entries) {
                if (item.enabled) {
                    optionItemSet.names[count] = item.name;
                    optionItemSet.types[count] = item.type;
                    optionItemSet.codes[count] = item.code;
                    optionItemSet.extras[count] = "";
                    count++;
                    if (allNames.length() == 0) {
                        allNames = item.type + "[" + item.name + "]";
                    } else {
                        allNames += ";" + item.type + "[" + item.name + "]";
                    }
                }
            }
            // Labels are "type[name]" joined by ';'. For example, two entries give "A[X1];B[Y2]",
            // which populateItems splits again.
            optionItemSet.labelText = allNames;
            uiHandler5.sendEmptyMessage(2);
        } else {
            // For an exchange missing from productMap, an error appears only when no earlier item
            // list exists. Otherwise the earlier list stays.
            if (optionItemSet == null) {
                postErrorDialog(ACCInfo.getMessage("EO_ITEM_NO"));
                return;
            }
        }
    }

    /**
     * Requests the option chain for productBaseCode with arguments 0 and 100. The reply arrives as
     * GETOPTEX.
     */
    private void requestDetailQuery() {
        String queryStr = QueryBuilder.getInstance().buildOptionQuery(productBaseCode, 0, 100, "");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", queryStr, this);
    }

    private String getPriceText() {
        return quantityInput.getText().toString().trim();
    }

    /**
     * Requests a single quote. The reply arrives as GETSTK, which sets currentItem.
     */
    private void requestPriceQuote(String code) {
        postProgress("商品價格資料查詢中...");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", QueryBuilder.getInstance().buildStockQuery(code), this);
    }

    private String getTouchPriceText() {
        return touchPriceEdit2.getText().toString().trim();
    }

    /**
     * Applies saved order data only when it has exactly nine entries: 1 item code, 2 date, 3
     * volume, 4 side, 5 price, 6 strike, 7 call/put.
     */
    private void restoreFromSavedData() {
        if (tradeAccounts != null) {
            for (int i = 0, length = tradeAccounts.length; i < length; i++) {
                DebugLog.log("=====>[" + tradeAccounts[i] + "]");
            }
            // Every entry is written to the debug log first.
            if (tradeAccounts.length == 9) {
                itemCode2 = tradeAccounts[1];

                String date = tradeAccounts[2];
                if (date != null) {
                    dateLabel.setText(date);
                    // The label shows the date as saved, while its tag holds the date with '/'
                    // removed.
                    tradeAccounts[2] = tradeAccounts[2].replace("/", "");
                    dateLabel.setTag(tradeAccounts[2]);
                }
                if (tradeAccounts[6] != null) {
                    // The strike is passed through BigDecimal, so a non-numeric entry throws here.
                    String st = new BigDecimal(tradeAccounts[6])
                            .toString();
                    strikeLabel.setText(st);
                }
                // 請求買賣別
                if (tradeAccounts[4] != null && tradeAccounts[4].equals("B")) {
                    bsFlag = "B";
                    buySellGroup.setSelection(0);
                    rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                } else if (tradeAccounts[4] != null && tradeAccounts[4].equals("S")) {
                    bsFlag = "S";
                    buySellGroup.setSelection(1);
                    rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                } else {
                    bsFlag = "";
                    rootView.setBackgroundColor(getResources().getColor(backgroundNone));
                }
                // 請求C/P
                if (tradeAccounts[7] != null
                        && (tradeAccounts[7].equals("B") || tradeAccounts[7]
                        .equals("C"))) {
                    // A saved "B" or "C" shows call and "S" or "P" shows put. The label is made
                    // editable so that a colour span can cover the whole text.
                    cpLabel.setText(getString(StringIds.eo_call), TextView.BufferType.EDITABLE);
                    cpLabel.setTag("C");
                    Object spans = new ForegroundColorSpan(Color.RED);
                    cpLabel.getEditableText().setSpan(spans, 0, getString(StringIds.eo_call).length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (tradeAccounts[7] != null
                        && (tradeAccounts[7].equals("S") || tradeAccounts[7]
                        .equals("P"))) {
                    cpLabel.setText(getString(StringIds.eo_put), TextView.BufferType.EDITABLE);
                    cpLabel.setTag("P");
                    Object spans = new ForegroundColorSpan(-16733696);
                    cpLabel.getEditableText().setSpan(spans, 0, getString(StringIds.eo_put).length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                quantityInput.setText(tradeAccounts[5]);

                // Entry 3 goes into priceInput, which is the volume field, and only when it is
                // non-empty.
                if (!tradeAccounts[3].equals("")) {
                    priceInput.setText(tradeAccounts[3]);
                }
            }
        }
    }

    /**
     * Continues the load once OLIST is parsed. It needs at least one account of type 3, and
     * otherwise only shows an alert and the load stops.
     */
    private void onOptionListReady() {
        // Clearing listType2 makes later file replies with a pending product code go to the
        // option-list branch of handleFileTelegram.
        listType2 = "";
        boolean disableOlist = true;
        // No account of this type is signalled by a null result here.
        if (userGroup.getDetailsOfTypeAll(3) != null) {
            disableOlist = false;
        }

        // 無帳號權限時顯示錯誤訊息
        if (disableOlist) {
            DialogHelper.createAlert(activity,
                    ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")).show();
        } else {
            rootView.findViewById(ViewIds.eo_layout_group_overseas_option).setVisibility(View.VISIBLE);
            requestOptionList();
            resetOrderForm(true);
            restoreUiLater();
            // Order-only mode turns on when the order box is enabled, the broker is not "SUN" and
            // FORCE_DISABLE_ORDERBOX is not "Y".
            if (accInfo.isOrderBoxEnabled()) {
                if (!brokerId.equals("SUN") && !settingProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
                    orderOnly = true;
                }
            }
            exchangeNames = productCatalog.getNames();
        }
    }

    /**
     * 取得期權交易所列表
     */
    private void loadMarketList() {
        // Exchange names and codes come from the same catalog and are indexed together.
        exchangeNames = productCatalog.getNames();
        String[] ids = productCatalog.getCodes();
        // A saved exchange code in entry 0 selects the matching index, and the entry is then
        // cleared. With saved data that does not match, the index restored in onCreate is kept.
        if (tradeAccounts != null) {
            if (tradeAccounts[0] != null && !tradeAccounts[0].equals("")) {
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].equals(tradeAccounts[0])) {
                        marketIndex2 = i;
                        tradeAccounts[0] = "";
                        break;
                    }
                }
            }
        } else {
            // Without saved order data the first exchange is chosen, replacing any index restored
            // from the saved instance state.
            marketIndex2 = 0;
        }
        marketLabel = (TextView) rootView.findViewById(ViewIds.tv_market);
        marketLabel.setText(exchangeNames[marketIndex2]);

        if (ids != null) {
            marketName2 = exchangeNames[marketIndex2];
            marketCode2 = ids[marketIndex2];
        }
        loadItemsFor(marketCode2);
    }

    /**
     * Posted to the UI thread because it touches views after a callback. It reapplies the values
     * saved in onCreate. A saved side of B selects buy and S selects sell.
     */
    private void restoreUiLater() {
        // The open/close labels are loaded before the buttons are set up, so setupOtradeButtons
        // sees the server's labels.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] rawOtradeNames = tpParameters.getOtradeNames();
                otradeNames2 = rawOtradeNames;
                setupOtradeButtons();
                if (!TextUtils.isEmpty(dateText2)) {
                    dateLabel.setText(dateText2);
                    strikeLabel.setText(strikeText2);
                    cpLabel.setText(cpText);
                    cpLabel.setTextColor(Color.BLACK);
                }
                // Only the exact texts "CALL" and "PUT" set the call/put tag and colour.
                if (cpText.equals("CALL")) {
                    cpLabel.setTag("C");
                    cpLabel.setTextColor(Color.RED);
                } else if (cpText.equals("PUT")) {
                    cpLabel.setTag("P");
                    cpLabel.setTextColor(Color.GREEN);
                }
                if (initialBs.equals("B")) {
                    buySellGroup.setSelection(0);
                    rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
                } else if (initialBs.equals("S")) {
                    buySellGroup.setSelection(1);
                    rootView.setBackgroundColor(getResources().getColor(backgroundSell));
                }

            }
        });
    }

    private boolean hasOtradeGroup() {
        return otradeGroup3 != null;
    }

    /**
     * Returns the text unchanged when there is no quote or the field is empty. tickMode 1 steps
     * up, and any other value steps down.
     */
    private String adjustPrice(String priceStr) {
        if (currentItem == null) {
            return priceStr;
        }
        if (priceStr.equals("")) {
            return priceStr;
        }
        TradeUtility.PriceChangeType flag = (tickMode == 1)
                ? TradeUtility.PriceChangeType.increase
                : TradeUtility.PriceChangeType.decrease;
        return TradeUtility.applyPriceChange(priceStr, currentItem, flag);
    }

    /**
     * Shows the selected product and downloads its option file. The choice comes from saved data
     * when present, otherwise from itemIndex2, and findItemIndex overrides it whenever itemCode2
     * is set.
     */
    private void populateItems() {
        if (optionItemSet != null && optionItemSet.itemCount > 0) {
            itemNames2 = optionItemSet.labelText.split(";");
            // When saved data exists, entry 1 is read here, so it must have at least two entries.
            // A matching name selects that index and the entry is cleared.
            if (tradeAccounts != null && !tradeAccounts[1].equals("")) {
                for (int i = 0; i < optionItemSet.names.length; i++) {
                    if (optionItemSet.names[i].equals(tradeAccounts[1])) {
                        itemIndex2 = i;
                        tradeAccounts[1] = "";
                        break;
                    }
                }
                restoreFromSavedData();
            }

            int index = itemIndex2;
            // restoreFromSavedData may have just set itemCode2 from the saved data, and this
            // lookup then uses it.
            if (itemCode2 != null && !itemCode2.equals("")) {
                index = findItemIndex(itemCode2);
            }
            itemLabel.setText(itemNames2[index]);
            // rawItemCode is what onResume and onSaveInstanceState check, and message 4 quotes it.
            rawItemCode = itemCode2 = optionItemSet.names[index];

            // Message 3 carries the catalog code that requestProductInfo downloads.
            Message msg = new Message();
            msg.what = 3;
            msg.obj = optionItemSet.codes[index];
            uiHandler5.sendMessage(msg);
        } else {
            postErrorDialog("此交易所無可交易商品!不可下單!");
            itemLabel.setText("");
        }
    }

    /**
     * Handles file replies. A catalog list (ELIST or OLIST with no pending product) is read,
     * cached to a local file and parsed into productCatalog. A product's option list fills
     * optionCodes and both strike maps, then requests the option chain.
     */
    private void handleFileTelegram(TelegramResponse e) {
        Bundle dataBundle = ParserTelegram.parsePacketHeader(e.rawData);
        // The catalog branch needs listType2 set and pendingProductCode empty. Once
        // onOptionListReady clears listType2, only product files are handled here.
        if (((listType2.equals("ELIST") || listType2.equals("OLIST")) && pendingProductCode
                .equals(""))) {
            String ln = listType2 + ".txt";
            EOCatalogManager catalog = productCatalog;
            byte[] bytes = null;
            // 資料是否取自本機檔案 (此時不再另存版本)
            boolean flag = false;
            try {
                // STATUS 0 or 2 prefers the local copy, and flag marks that the data came from the
                // local copy. If there is no local copy, the packet data is used and written to
                // the local file.
                if (dataBundle.getByte("STATUS") == 0 || dataBundle.getByte("STATUS") == 2) {
                    flag = true;
                    bytes = AppConfigHelper.readFile(activity, ln);
                    if (bytes == null) {
                        bytes = dataBundle.getByteArray("DATA");
                        AppConfigHelper.writeFile(activity, ln, bytes);
                    }

                } else if (dataBundle.getByte("STATUS") == 1) {
                    // STATUS 1 uses the packet data. Only if the packet has none does it fall back
                    // to the local copy.
                    bytes = dataBundle.getByteArray("DATA");
                    if (bytes == null) {
                        flag = true;
                        bytes = AppConfigHelper.readFile(activity, ln);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // If reading the header fails, the local copy is tried, unless a local read had
                // already been chosen.
                if (!flag) {
                    bytes = AppConfigHelper.readFile(activity, ln);
                }
            }
            try {
                // The last fallback is the local file. With nothing there, a toast appears and the
                // method returns before the catalog is touched.
                if (bytes == null) {
                    bytes = AppConfigHelper.readFile(activity, ln);
                    if (bytes == null) {
                        ToastUtil.show(activity, labelProperties
                                .getProperty("NO_MATCH_PRODUCT"));
                        return;
                    }
                }
                String result = AppConfigHelper.bytesToString(bytes);
                catalog.parseResponse(result, listType2);
                // The file and its version are saved only for STATUS 1 data that came from the
                // packet, so local reads never overwrite the stored version.
                if (dataBundle.getByte("STATUS") == 1 && !flag) {
                    AppConfigHelper.writeFile(activity, ln, bytes);
                    result = AppConfigHelper.bytesToString(dataBundle
                            .getByteArray("VERSION"));
                    catalog.setVersion(listType2, result);
                }

                // Sets the static loaded flag for the parsed list, which requestOptionList checks
                // later.
                switch (listType2) {
                    case "ELIST":
                        EOCatalogManager.elistLoaded = true;
                        break;
                    case "PLIST":
                        EOCatalogManager.plistLoaded = true;
                        break;
                    case "OLIST":
                        EOCatalogManager.olistLoaded = true;
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastUtil.show(activity, labelProperties
                        .getProperty("NO_MATCH_PRODUCT"));
            }
            // Builds the exchange-code to sub-catalog map that loadItemsFor reads.
            if (listType2.equals("OLIST")) {
                productMap = new Hashtable<>();
                String[] entries = catalog.getCodes();
                if (entries != null) {
                    for (int i = 0; i < entries.length; i++) {
                        EOSubCatalog catalog2 = catalog.getSubCatalogAt(i);
                        productMap.put(entries[i], catalog2);
                    }
                }
            }
            EOCatalogManager.getInstance().setCurrentType(listType2);
        } else if (!pendingProductCode.equals("")) {
            // Each line reads "code=scale,count,value1,value2,…", and lines are separated by CRLF.
            String s = AppConfigHelper.bytesToString(dataBundle.getByteArray("DATA"));
            String[] data = s.split("\r\n");
            optionCodes = new String[data.length];
            // Parses each line into optionCodes and the two maps. A line without '=' or with fewer
            // values than its count throws.
            for (int i = 0; i < data.length; i++) {
                String[] temp = data[i].split("=");
                optionCodes[i] = temp[0];

                String[] temp2 = temp[1].split(",");
                BigDecimal[] values = new BigDecimal[Integer
                        .parseInt(temp2[1])];
                String[] names = new String[Integer.parseInt(temp2[1])];
                // Scale "0" parses the values as they are. Otherwise a point is inserted scale
                // digits from the end. For example, "X=2,3,10050,10100,10150" gives 100.50, 101.00
                // and 101.50.
                if (temp2[0].equals("0")) {
                    for (int j = 0; j < Integer.parseInt(temp2[1]); j++) {
                        names[j] = temp2[j + 2];
                        values[j] = new BigDecimal(temp2[j + 2]);
                    }
                } else {
                    for (int j = 0; j < Integer.parseInt(temp2[1]); j++) {
                        names[j] = temp2[j + 2];
                        StringBuilder price = new StringBuilder(temp2[j + 2]);
                        price.insert(price.length()
                                - Integer.parseInt(temp2[0]), ".");
                        values[j] = new BigDecimal(price.toString());
                    }
                }
                optionPriceMap.put(optionCodes[i], values);
                optionNameMap.put(optionCodes[i], names);
            }
            // Clearing pendingProductCode ends the product branch, so a later file reply is not
            // taken for this product.
            requestDetailQuery();
            pendingProductCode = "";
        }
    }

    /**
     * Redraws the best five only when both a quote and the view exist.
     */
    private void refreshQuote() {
        if (currentItem != null && bestFiveView != null) {
            refreshBestFive();
        }
    }

    /**
     * Replaces the price with the stepped value and resets its colour.
     */
    private void applyPriceStep() { // for price increment/decrement
        String priceStr = quantityInput.getText().toString();
        priceStr = adjustPrice(priceStr);
        quantityInput.setText(priceStr);
        quantityInput.setTextColor(Color.WHITE);
    }

    /**
     * A null selection resets the contract labels to "--". Otherwise it shows the picked date and
     * strike.
     */
    private void showQuote(PopOptionFields item) {
        if (item == null) {
            dateLabel.setText("--");
            strikeLabel.setText("--");
            cpLabel.setText("--");
            cpLabel.setTextColor(Color.BLACK);
        } else {
            dateLabel.setText(item.firstA);
            strikeLabel.setText(item.secondA);
            // flagI picks call (tag "C", red) or put (tag "P", green). buildTradeInfo reads that
            // tag as the call/put code.
            if (item.flagI) {
                cpLabel.setText(getString(StringIds.eo_call));
                cpLabel.setTag("C");
                cpLabel.setTextColor(Color.RED);
            } else {
                cpLabel.setText(getString(StringIds.eo_put));
                cpLabel.setTag("P");
                cpLabel.setTextColor(Color.GREEN);
            }
            // flagD picks the buy or sell segment, and the background follows it.
            if (item.flagD) {
                buySellGroup.setSelection(0);
                rootView.setBackgroundColor(getResources().getColor(backgroundBuy));
            } else {
                buySellGroup.setSelection(1);
                rootView.setBackgroundColor(getResources().getColor(backgroundSell));
            }
            rootView.invalidate();
        }
    }

    /**
     * Each button is a fifth of the screen wide. Buttons past the end of otradeNames2 are hidden,
     * so with two names only two show. A null name list hides the whole open/close row.
     */
    private void setupOtradeButtons() {
        otradeGroup3 = (SegmentedRadioGroup) rootView
                .findViewById(ViewIds.eo_rg_otrade);
        otradeButtons3[0] = (RadioButton) rootView
                .findViewById(ViewIds.eo_rb_otrade1);
        otradeButtons3[1] = (RadioButton) rootView
                .findViewById(ViewIds.eo_rb_otrade2);
        otradeButtons3[2] = (RadioButton) rootView
                .findViewById(ViewIds.eo_rb_otrade3);
        otradeButtons3[0].getLayoutParams().width = (int) (DisplayUtil
                .getScreenWidth(getContext()) / 5.0f);
        otradeButtons3[1].getLayoutParams().width = (int) (DisplayUtil
                .getScreenWidth(getContext()) / 5.0f);
        otradeButtons3[2].getLayoutParams().width = (int) (DisplayUtil
                .getScreenWidth(getContext()) / 5.0f);
        // Labels are set on the group's children by index, so the layout must list the three
        // buttons in that order.
        if (otradeNames2 != null) {
            for (int i = 0; i < otradeButtons3.length; i++) {
                if (i < otradeNames2.length) {
                    RadioButton oBtn = (RadioButton) otradeGroup3.getChildAt(i);
                    oBtn.setText(otradeNames2[i]);
                } else {
                    View o2 = otradeGroup3.getChildAt(i);
                    o2.setVisibility(View.GONE);
                }
            }
        } else {
            ((LinearLayout) rootView
                    .findViewById(ViewIds.eo_layout_otrade2))
                    .setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * The chosen label decides the type. Market disables the price buttons. Limit is pre-filled
     * with the deal price. A stop type keeps its label from priceTypeNames2. Any other label acts
     * as limit with an empty price.
     */
    private void applyPriceType(int i) {
        switch (priceTypeNames2[i]) {
            // The market label goes into the price field, and the step buttons are disabled
            // because there is no number to step.
            case "市價":
                priceTypeIndex = 1;
                String strPriceMkt = "市價";
                StringBuffer priceSb = new StringBuffer(strPriceMkt);
                setQuantityInput(true, priceSb);
                setPriceButtonsEnabled(false);
                priceTypeButton2.setText(priceSb);
                break;
            case "限價":
                priceTypeIndex = 0;
                String strPriceUD = "";
                StringBuffer priceSb2 = new StringBuffer(strPriceUD);
                if (priceInfo2 != null) {
                    priceSb2.append(priceInfo2.dealText);
                }
                setQuantityInput(false, priceSb2);
                String strPriceDeal = "限價";
                priceTypeButton2.setText(strPriceDeal);
                setPriceButtonsEnabled(true);
                break;
            case "停損限價":
            case "停損市價":
                // Both stop types keep their own label on the button, which is what validateOrder
                // and buildTradeInfo test. The step buttons are disabled.
                priceTypeIndex = 2;
                StringBuffer priceSb3 = new StringBuffer(
                        priceTypeNames2[i]);
                setQuantityInput(false, priceSb3);
                priceTypeButton2.setText(priceSb3);
                setPriceButtonsEnabled(false);
                break;
            default:
                priceTypeIndex = 0;
                String strPriceUD_ = "";
                StringBuffer priceSb4_ = new StringBuffer(strPriceUD_);
                setQuantityInput(false, priceSb4_);
                String strPriceDeal_ = "限價";
                priceTypeButton2.setText(strPriceDeal_);
                setPriceButtonsEnabled(true);
                break;
        }
    }

    /**
     * Copies the option codes, both strike maps and the product titles into the shared popup
     * cache. It needs the option chain from GETOPTEX, and does nothing without it.
     */
    private void updateOptionPopup() {
        if (optionCodes == null) {
            return;
        }
        if (optionData2 != null) {
            PopOptionModel cache = popupHelper.getCache();
            cache.options = optionCodes;
            cache.valuesByKey = optionPriceMap;
            cache.amounts = optionNameMap;
            cache.title = productBaseCode;
            cache.subTitle = optionContractMonth;
            cache.styleType = PopOption.StyleType.Single;
            // The strike list is split around the underlying's last deal, or around the previous
            // close when there is no deal.
            String mid = optionData2.getUnderlying().yClose;
            if (optionData2.getUnderlying().deal != null) {
                if (!optionData2.getUnderlying().deal.equals("")) {
                    mid = optionData2.getUnderlying().deal;
                }
            }
            cache.separator = mid;
            String s = dateLabel.getText().toString();
            // With no contract chosen yet, it stops here, and the selection fields and setCache
            // are skipped.
            if (s.equals("") || s.equals("--")) {
                return;
            }
            cache.hint = s;
            cache.getLabel = strikeLabel.getText().toString();
            // The call flag is set only when the label text is exactly "CALL".
            cache.required = cpLabel.getText().toString().equals("CALL");
            if (buySellGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy) {
                cache.getType = true;
            } else if (buySellGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell) {
                cache.getType = false;
            }

            // Stores the cache back, so the popup built next opens on these values.
            popupHelper.setCache(cache);
        }

    }

    /**
     * Identifies this page as order page 1.
     */
    @Override
    public int getOrderPageId() {
        return 1;
    }

    /**
     * Resets the shared popup cache and loads the type-3 account. EODATA arguments become
     * tradeAccounts, the saved order values that later steps use once and then clear.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupHelper = StockCache.getInstance();
        popupHelper.reset();
        productCatalog = EOCatalogManager.getInstance();
        userInfo = loadAccountInfo(accountLoadEnabled, 3);
        Bundle data = getArguments();
        // showHint records that saved data was passed in. Later, GETOPTEX uses its entry 8 as the
        // option id to quote.
        if (data != null && (tradeAccounts = data.getStringArray("EODATA")) != null) {
            showHint = true;
        }
        // Removes a push listener left over from an earlier instance, so pushes reach only the
        // page that subscribes again.
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        // A restored page sets suppressFlag. Loading then waits for onOrderUpdate, and the
        // restored labels, side and option id are applied later by restoreUiLater and onMessage.
        if (savedInstanceState == null) {
            suppressFlag = false;
            stockText = "";
        } else {
            stockText = savedInstanceState.getString("IDCODE");
            marketIndex2 = savedInstanceState.getInt("MARKET");
            itemIndex2 = savedInstanceState.getInt("ITEM");
            dateText2 = savedInstanceState.getString("DATE");
            strikeText2 = savedInstanceState.getString("STPRICE");
            cpText = savedInstanceState.getString("CP");
            initialBs = savedInstanceState.getString("BS");
            pendingOptionId = savedInstanceState.getString("OPTIONID");
            suppressFlag = true;
        }

    }

    /**
     * Subscribes again when the page returns after a product was loaded, because onPause cleared
     * the subscription.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(rawItemCode)) {
            uiHandler5.sendEmptyMessage(6);
        }
    }

    /**
     * Saves the keys that onCreate reads back. The side is stored as "B", "S" or "" from the
     * checked button.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (rawItemCode != null)
            outState.putString("IDCODE", rawItemCode);
        outState.putInt("MARKET", marketIndex2);
        outState.putInt("ITEM", itemIndex2);
        outState.putString("DATE", dateLabel.getText().toString());
        outState.putString("STPRICE", strikeLabel.getText().toString());
        outState.putString("CP", cpLabel.getText().toString());
        String bsChecked = "";
        if (buySellGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy) {
            bsChecked = "B";
        } else if (buySellGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell) {
            bsChecked = "S";
        }
        outState.putString("BS", bsChecked);
        outState.putString("OPTIONID", optionId2);

    }

    /**
     * Clears the "e" push subscription made by subscribeQuote.
     */
    @Override
    public void onPause() {
        super.onPause();
        PublishTelegram.getInstance().sendClearMessage("e");
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container) {
        return inflater.inflate(LayoutIds.eo_order_option_v4,
                container, false);
    }

    /**
     * Merges pushes for the quoted code into currentItem, passes on the tick list and posts
     * message 7 to redraw the best five. Pushes for other codes are ignored.
     */
    @Override
    public void onItemUpdated(STKItem item) {
        if (currentItem != null && currentItem.code.equals(item.code)) {
            StockItemHelper.updateItem(currentItem, item);
            onTickListUpdated(currentItem.tick);
            uiHandler5.sendEmptyMessage(7);
        }
    }

    /**
     * Routes replies by function id: GETFILE (catalog or product file), GETSTK (quote), GETOPTEX
     * (option chain) and W1701 (order result).
     */
    @Override
    public void onMessage(TelegramResponse data) {
        // A non-zero result or error code shows the message, if there is one, and releases the
        // button and progress before any parsing.
        if (data.resultCode != 0 || data.errorCode != 0) {
            if (data.message != null && data.message.length() > 0) {
                postErrorDialog(data.message);
            }
            resetConfirmButton();
            dismissProgress();
            return;
        }
        TPTelegramData tp = TelegramFactory.createTelegram(activity, data);
        // loadStage 1 means the first OLIST request is in flight. Its reply advances the stage to
        // 2, is parsed (with STATUS 2, nothing new, from the local copy) and posts message 1 so
        // that onOptionListReady runs.
        if (tp.funcID.equals("GETFILE") && loadStage == 1) {
            Bundle dataBundle = ParserTelegram.parsePacketHeader(data.rawData);
            if (dataBundle != null) {
                loadStage = 2;
                handleFileTelegram(data);
                loadHandler2.sendEmptyMessage(1);
            }
        } else if (tp.funcID.equals("GETFILE") && loadStage == 2) {
            // Later file replies are parsed unless STATUS is 2, which marks an unchanged file.
            Bundle dataBundle = ParserTelegram.parsePacketHeader(data.rawData);
            if (dataBundle != null) {
                loadStage = 2;
                if (dataBundle.getByte("STATUS") != 2) {
                    handleFileTelegram(data);
                }
            }
        } else if (tp.funcID.equals("GETSTK")) {
            // currentItem is replaced by the first item of the parsed quote.
            currentItem = new STKItem();

            currentItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(data.rawData)).items.get(0);
            // An error text in the quote is shown and the rest of the quote handling is skipped.
            if (currentItem != null && currentItem.error != null && !currentItem.error.equals("")) {
                postErrorDialog(currentItem.error);
            } else {
                if (currentItem != null) {
                    applyItemInfo(currentItem);
                    stockItems = new ArrayList<>();
                    stockItems.add(currentItem);
                    // Message 5 restores the form now. Message 6 subscribes to pushes one second
                    // later.
                    uiHandler5.sendEmptyMessage(5);
                    uiHandler5.sendEmptyMessageDelayed(6, 1000);
                } else {
                    postProgress(activity.getResources().getString(StringIds.no_find_product));
                }
            }
        } else if (tp.funcID.equals("GETOPTEX")) {
            // Stores the option chain, which updateOptionPopup reads. It then quotes a saved
            // option id, if there is one.
            optionData2 = ParserTelegram.parseOptionData(AppConfigHelper.copyAll(data.rawData));
            if (optionData2 != null) {
                // The id from the saved order data in entry 8 is used only when that data came
                // with the page arguments.
                if (showHint && tradeAccounts != null) {
                    if (tradeAccounts[8] != null
                            && !tradeAccounts[8].equals("")) {
                        optionId2 = tradeAccounts[8];
                        uiHandler5.sendEmptyMessage(9);
                    }
                }
                // The id saved before recreation is used once and then cleared. It is requested
                // after the saved-data id, if both exist.
                if (!pendingOptionId.equals("")) {
                    optionId2 = pendingOptionId;
                    pendingOptionId = "";
                    uiHandler5.sendEmptyMessage(9);
                }

            } else {
                ToastUtil.show(activity, data.message);
            }

        } else if (tp.funcID.equals("W1701")) {
            // Shows the order result: the full account result when that setting is on, otherwise
            // the server message or a generic done message.
            AccountsObject ao = (AccountsObject) tp.tp;
            if (accInfo.isShowAccountResult()) {
                postAccountResult(ao);
            } else {
                if (ao.getMessage() != null) {
                    postErrorDialog(ao.getMessage());
                } else {
                    postErrorDialog(ACCInfo.getMessage("O_DONE"));
                }
            }
            // When isOrderDisabled() returns true, the confirm button is released through message
            // 8, which may also reset the form. Otherwise it is released here.
            if (isOrderDisabled()) {
                uiHandler5.sendEmptyMessage(8);

            } else {
                resetConfirmButton();

            }
        }
        // The progress indicator is dismissed after any reply that passes the error check.
        dismissProgress();
    }

    /**
     * Signs the order data when CA is enabled, and does nothing once hasSubmitted() returns true.
     * A signing failure sets signFailed and clears cancelling, and sendOrder then refuses to send.
     */
    @Override
    public void prepareAccountInfo() {
        if (hasSubmitted()) {
            return;
        }
        // Without CA nothing is signed here.
        if (userInfo.getCurrentDetail().isCaEnabled()) {
            // With a RAWEO template, the signed text comes from buildRawData(3, template) and
            // attachSameRawData. Otherwise it is built from OrderParams.
            if (TPParameters.getInstance().getRAWEO() != null && !TPParameters.getInstance().getRAWEO().isEmpty()) {
                String signSource = buildRawData(3, TPParameters.getInstance().getRAWEO());
                new CertSignFacade();
                tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, userInfo.getUserId()));
                tradeInfo.setCertExpiry(CertHelper.getCertExpireDate(activity, brokerId, userInfo.getUserId()));
                tradeInfo.setCertId(CertHelper.getCertId(activity, brokerId, userGroup.getCurrentUser().getUserId()));
                String signData = app.util.BaseFragment.attachSameRawData(tradeInfo, signSource);
                CertHelper.updateOldCaFlag(activity, brokerId, userInfo.getUserId());
                try {
                    tradeInfo.setSignature(CertSignFacade.signData(activity, brokerId, userInfo.getUserId(), signData,
                            TPParameters.getInstance().getSignType() == 1));
                } catch (Exception e) {
                    cancelling = false;
                    signFailed = true;
                }
            } else {
                // The order fields come from the current account and tradeInfo, so buildTradeInfo
                // must have run before this.
                OrderParams params = new OrderParams();
                params.setBranchId(userInfo.getCurrentDetail().getBranchId());
                params.setBrokerId(userInfo.getCurrentDetail().getBrokerId());
                params.setAccountId(userInfo.getCurrentDetail().getAccountId());
                params.setUserId(userInfo.getUserId());
                params.setUserName(userInfo.getUserName());
                params.setStockId(tradeInfo.getStockId());
                params.setDate(tradeInfo.getDate());
                params.setCaSerial(tradeInfo.getCaSerial());
                params.setBuySellCode(tradeInfo.getBuySellCode());
                // The time format uses "HH", which is a 24-hour clock.
                params.setOrderTime(DateUtil.formatNow("yyyyMMddHHmmss"));
                // MLS orders also carry the price-type label, password, price limit, trigger and
                // stop-loss fields.
                if (accInfo.getProdId().toUpperCase().equals("MLS")) {
                    params.setPriceTypeName(priceTypeButton2.getText().toString());
                    params.setPriceKind(tradeInfo.getPriceKind());
                    params.setPassword(userInfo.getPassword());
                    params.setPriceLimit(tradeInfo.getPriceLimit());
                    params.setTriggerPrice(tradeInfo.getTriggerPrice());
                    params.setTriggerType(tradeInfo.getTriggerType());
                    params.setStopLossPrice(tradeInfo.getStopLossPrice());
                    params.setStopLossType(tradeInfo.getStopLossType());
                    params.setExtra(tradeInfo.getExtra());
                }
                // buildRequests reads the static currentOrder, so it must be set first.
                OrderRequestBuilder.currentOrder = params;
                String[] fields = OrderRequestBuilder.buildRequests(getContext(), brokerId, "11", AppConfigHelper.getTimeMargin());
                new CertSignFacade();
                tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, userInfo.getUserId()));
                tradeInfo.setCertExpiry(CertHelper.getCertExpireDate(activity, brokerId, userInfo.getUserId()));
                tradeInfo.setCertId(CertHelper.getCertId(activity, brokerId, userGroup.getCurrentUser().getUserId()));
                // The first request string is rewritten with the raw data, and that string is what
                // gets signed.
                fields[0] = app.util.BaseFragment.attachRawData(tradeInfo, fields);
                try {
                    tradeInfo.setSignature(CertSignFacade.signData(activity, brokerId, userInfo.getUserId(), fields[0],
                            tpParameters.getSignType() == 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelling = false;
                    signFailed = true;
                }
            }
        }
    }

    /**
     * Called when a request gets no reply. It releases the button and progress and shows a toast.
     */
    @Override
    public void onDisconnect() {
        resetConfirmButton();
        dismissProgress();
        ToastUtil.show(activity, "callbackTimeout !! ");
    }

    /**
     * Submits the order. It first refuses an item tagged not tradable, then guards against a
     * repeat tap, validates, builds the TradeInfo and shows a summary or goes straight to the
     * password step.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onConfirmClick() {

        // A special-tag value "N" blocks the order, with the tag's text or a default message.
        if (stockItems != null && stockItems.size() == 1 && stockItems.get(0) != null) {
            String[] priceInfo = StockCache.getSpecialTag(stockItems.get(0));
            if (priceInfo != null && priceInfo[0].equals("N")) {
                if (priceInfo[1] == null || priceInfo[1].equals("")) {
                    postErrorDialog(ACCInfo.getMessage("ITEM_NOT_TRADABLE"));
                } else {
                    postErrorDialog(priceInfo[1]);
                }
                return;
            }
        }

        // submitting is set before validation and cleared when validation fails. A second tap
        // meanwhile only shows the in-progress toast.
        if (!submitting) {

            submitting = true;

            if (!validateOrder()) {
                submitting = false;
                return;
            } else {
                // 建立交易紀錄資訊
                tradeInfo = buildTradeInfo(rootView);
                // 修改委託檢查訊息
                LayoutInflater inflater = LayoutInflater.from(activity);
                // The summary view's background follows the side. Its button row is removed,
                // because the dialog provides its own buttons.
                confirmView = inflater.inflate(LayoutIds.accounts_check, null);
                if (tradeInfo.getBuySellCode().trim().equals("B")) {
                    confirmView.setBackgroundColor(-72989);
                } else if (tradeInfo.getBuySellCode().trim().equals("S")) {
                    confirmView.setBackgroundColor(TradeUtility.getSellColor());
                }
                ((TextView) confirmView.findViewById(ViewIds.TV_Data)).setTextColor(Color.BLACK);
                bindAccountText(confirmView);
                // The summary lists exchange, item, month, side, strike, call/put, open/close when
                // available, price type, price, touch price when set, and quantity.
                String mw = "交易所：" + marketName2 + "\n";
                mw += "商品：" + tradeInfo.getItemName() + "\n";
                mw += "履約月：" + tradeInfo.getDate() + "\n";
                mw += "買賣：" + tradeInfo.getBuySellText() + "\n";
                if (otradeNames2 != null) {
                    mw += "履約價：" + tradeInfo.getStrikePrice() + "\n";
                    mw += "買賣權：" + tradeInfo.getCpText() + "\n";
                    mw += "倉別：" + tradeInfo.getTradeTypeName() + "\n";
                } else {
                    mw += "履約價：" + tradeInfo.getStrikePrice() + "\n";
                    mw += "買賣權：" + tradeInfo.getCpText() + "\n";
                }
                mw += "類別：" + priceTypeButton2.getText().toString()
                        + "\n";
                if (tradeInfo.getPrice().equals("市價")) {
                    mw += "價格：" + tradeInfo.getPrice()
                            + "\n";
                } else {
                    mw += "價格：" + tradeInfo.getPrice()
                            + "\n";
                }
                // The touch-price line appears only for orders with a stop price.
                if (!tradeInfo.getStopLossPrice().equals("")) {

                    mw += ACCInfo.getMessage("TOUCH_PRICE")
                            + tradeInfo.getStopLossPrice() + "\n";
                }
                mw += "數量：" + tradeInfo.getQuantity() + "口";
                ((TextView) confirmView.findViewById(ViewIds.TV_Data)).setText(mw);
                View buttonLayout = (LinearLayout) confirmView.findViewById(ViewIds.LinearLayout02);
                ((ViewGroup) buttonLayout.getParent()).removeView(buttonLayout);
                // In order-only mode with the confirm view turned off, the password and submit
                // steps of showConfirmDialog's OK button run at once.
                if (orderOnly) {
                    if (accountInfo.isConfirmViewEnabled()) {
                        showConfirmDialog();
                    } else {
                        if (!cancelling) {
                            cancelling = true;
                            if (accountInfo != null && accountInfo.isFeatureEnabled(14)) {
                                checkOrderPassword();
                            } else if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isSavedPasswordEnabled()) {
                                String tempPrefName = PrefStore.getPref("HideTradeDialog", userGroup.getCurrentUser().getUserId());
                                if (CertificateUtils.load(activity, tempPrefName) != null) {
                                    tempPrefName = PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserId());
                                    byte[] tempValue = CertificateUtils.load(activity, tempPrefName);
                                    tradeInfo.setTradePassword(FileStorage.decode(tempValue));
                                    onTradeReady();
                                } else {
                                    showTradePasswordDialog();
                                }
                            } else {
                                if (TPParameters.getInstance().getPasswordMode() == 0) {//sec:空或0無須驗密;
                                    onTradeReady();
                                } else {//sec:其餘需要驗密碼;
                                    showTransactionPasswordDialog();
                                }
                            }
                        }
                    }
                } else {
                    showConfirmDialog();
                }
            }

        } else {
            ToastUtil.show(activity, ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
        }
    }

    /**
     * Accepts only signed decimals, such as "12.5" or "-3". Any other text, including an empty
     * field or the market label, shows a toast and clears the field. A valid price is stepped up
     * one tick.
     */
    @Override
    public void onPriceUp() {
        TextView textView = quantityInput;
        String regex = "^[-]?\\d+(\\.\\d+)?$";
        if (!textView.getText().toString().matches(regex)) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            quantityInput.setText("");
        } else {
            if ((quantityInput.getText() != null && !quantityInput
                    .getText().toString().equals("市價"))) {
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else {
                    tickMode = 1;
                    applyPriceStep();
                }
            }
        }
    }

    @Override
    public void onPriceDown() {
        String regex = "^[-]?\\d+(\\.\\d+)?$";
        TextView textView = quantityInput;
        if (!textView.getText().toString().matches(regex)) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            quantityInput.setText("");
        } else {
            if (quantityInput.getText() != null) {
                if (quantityInput.getText().toString().trim().equals("")) {
                    quantityInput.setText("1");
                } else if (!(quantityInput.getText()
                        .toString().trim().equals("市價"))) {
                    tickMode = 2;
                    applyPriceStep();
                }
            }
        }
    }

    /**
     * priceInput holds the volume. An empty field or a value below 1 becomes "1", otherwise it
     * goes up by one. Non-integer text throws in parseInt.
     */
    @Override
    public void onVolUp() {
        if (priceInput.getText() != null) {
            if (priceInput.getText().toString().trim().equals("")) {
                priceInput.setText("1");
            } else {
                int d = Integer.parseInt(priceInput.getText().toString());
                if (d < 1) {
                    priceInput.setText("1");
                } else {
                    priceInput.setText(String.valueOf(d + 1));
                }
            }
        }
    }

    /**
     * Lowers the volume by one and never below 1. For example, "1" or "0" stays at or becomes "1".
     */
    @Override
    public void onVolDown() {
        if (priceInput.getText() != null) {
            if (priceInput.getText().toString().trim().equals("")) {
                priceInput.setText("1");
            } else {
                int d = Integer.parseInt(priceInput.getText().toString());
                if (d <= 1) {
                    priceInput.setText("1");
                } else {
                    priceInput.setText(String.valueOf(d - 1));
                }
            }
        }
    }

    /**
     * A restored page starts loading here, once a record with count 0 names the exchange service
     * for stockText. suppressFlag is cleared so that this happens only once.
     */
    @Override
    protected void onOrderUpdate(Record record) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        // loadStage is still 0 on this path, so requestOptionList goes straight to loadMarketList.
        if (record.count == 0) {
            if (record.name.equals(publishTelegram.getExchangeServiceType(stockText, true))
                    && suppressFlag) {
                suppressFlag = false;
                loadHandler2.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Wires the views. It sets the starting buy/sell choice and, unless the page was restored,
     * starts the catalog load at stage 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // confirmLocked is set before super.onCreateView, so it is in place while the base view is
        // built.
        confirmLocked = true;
        super.onCreateView(inflater, container, savedInstanceState);
        initPriceView();
        setupViews();
        setupBestFive();
        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title))
                .setText(ACCInfo.getMessage("EO_TRADE_OPTION_TITLE"));
        ((TextView) rootView.findViewById(ViewIds.tv_market)).setOnClickListener(marketClickListener2);
        itemLabel = (TextView) rootView.findViewById(ViewIds.tv_item);
        itemLabel.setOnClickListener(itemClickListener9);
        buySellGroup = (SegmentedRadioGroup) rootView
                .findViewById(ViewIds.eo_rg_bs);
        buySellGroup.setOnCheckedChangeListener(bsCheckListener);
        priceTypeButton2 = (Button) rootView.findViewById(ViewIds.btn_price);
        priceTypeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = DialogHelper.showList(activity, priceTypeNames2, ACCInfo.getMessage("MSG_FUNC"), false, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        priceTypeButton2.setText(priceTypeNames2[position]);
                        applyPriceType(position);
                        alertDialog.dismiss();
                    }

                });
                alertDialog.show();
            }
        });
        quantityInput = (EditText) rootView
                .findViewById(ViewIds.eo_et_price);
        // The price field uses the base refreshWatcher, and tapping it clears it for fresh input.
        quantityInput.addTextChangedListener(refreshWatcher);
        touchPriceEdit2 = (EditText) rootView
                .findViewById(ViewIds.eo_et_touch_price);
        quantityInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quantityInput.setText("");
            }
        });
        quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // One repeat-touch listener serves the price and volume step buttons. The touch-price
        // buttons use plain click listeners.
        RepeatTouchListener touchListener = new RepeatTouchListener();
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_price_add))
                .setOnTouchListener(touchListener);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_price_dec))
                .setOnTouchListener(touchListener);
        rootView.findViewById(ViewIds.eo_btn_touch_price_dec)
                .setOnClickListener(touchDecListener2);
        rootView.findViewById(ViewIds.eo_btn_touch_price_add)
                .setOnClickListener(touchAddListener2);
        rootView.findViewById(ViewIds.eo_option_tr_item1).setOnClickListener(
                optionRowListener);
        priceInput = (EditText) rootView.findViewById(ViewIds.eo_et_vol);
        priceInput.setText("1");
        priceInput.addTextChangedListener(noOpWatcher);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_vol_add))
                .setOnTouchListener(touchListener);
        ((ImageButton) rootView.findViewById(ViewIds.eo_btn_vol_dec))
                .setOnTouchListener(touchListener);
        dateLabel = (TextView) rootView.findViewById(ViewIds.tv_date);
        strikeLabel = (TextView) rootView.findViewById(ViewIds.tv_stprice);
        cpLabel = (TextView) rootView.findViewById(ViewIds.tv_cp);

        // In order-only mode without saved data, feature 0 takes the side from the account's order
        // side. Otherwise the default side is used.
        if (orderOnly) {
            if (tradeAccounts == null) {
                if (accountInfo.isFeatureEnabled(0)) {
                    String bs = String.valueOf(accountInfo.getOrderSide() - 1);
                    setBuySellSelection(bs);
                } else {
                    setBuySellSelection(accInfo.getDefaultBuySell());
                }
            } else if (stockItems == null) {
                setBuySellSelection(accInfo.getDefaultBuySell());
            }
        } else {
            setBuySellSelection(accInfo.getDefaultBuySell());
        }

        // Message 0 runs requestOptionList, and loadStage 1 makes it download the catalog.
        if (!suppressFlag) {
            loadStage = 1;
            loadHandler2.sendEmptyMessage(0);
        }
        return rootView;
    }

    /**
     * Sets up the best-five view for the order page and hooks its price taps to the price field.
     */
    @Override
    public void setupBestFive() {

        bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestTen);
        bestFiveView.setIsOrderPage(true);
        bestFiveView.setStageMode(2);
        bestFiveView.setVirtual(false);
        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(DisplayUtil.getScaledSize(activity, 20));
        bestFiveView.setTopTextSize(DisplayUtil.getScaledSize(activity, 18));
        bestFiveView.setTopHeight(DisplayUtil.getScaledSize(activity, 20));
        bestFiveView.invalidate();

        bestFiveView
                .setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
                    @Override
                    public void onBuyClick(STKItem item, int index,
                                           String text) {
                        if (currentItem != null) {
                            if (!TextUtils.isEmpty(text) && !text.equals("--")) {
                                // A tapped bid or ask fills the price only for limit orders with a
                                // quote. Empty or "--" prices are ignored.
                                if (priceTypeButton2.getText().equals("限價")) {
                                    quantityInput.setText(text);
                                }
                            }
                        }
                    }

                    @Override
                    public void onSellClick(STKItem item, int index,
                                            String text) {
                        if (currentItem != null) {
                            if (!TextUtils.isEmpty(text) && !text.equals("--")) {
                                if (priceTypeButton2.getText().equals("限價")) {
                                    quantityInput.setText(text);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds the order from the current form: account, exchange, item, date, side, open/close,
     * strike, call/put, price, limit, stop price and quantity. validateOrder must run first,
     * because it sets the side.
     */
    @Override
    protected TradeInfo buildTradeInfo(View v) {
        String tradeType;
        String strikePrice;
        String cpCode, cpText;
        String price, priceType, touchPrice;
        String quantity, volume;

        TradeInfo info = new TradeInfo();
        info.setAccountNo(accountTitle.getText().toString());
        info.setExchangeCode(marketCode2);
        info.setMarketCode(itemCode2);
        info.setItemName(itemLabel.getText().toString());
        info.setDate(dateLabel.getText().toString());
        info.setBuySellText(bsText);
        info.setBuySellCode(bsFlag);
        // The open/close label is turned into its code through tpParameters. If that lookup
        // throws, the label itself is sent.
        if (otradeNames2 != null) {
            int index = otradeGroup3.getSelectedItemPosition();
            RadioButton oBtn = (RadioButton) otradeGroup3.getChildAt(index);
            String otrade = oBtn.getText().toString();
            try {
                LinkedHashMap<String, String> otradeMap = tpParameters.getOtradeMap();
                tradeType = otradeMap.get(otrade);
                info.setTradeType(tradeType);
            } catch (Exception e) {
                info.setTradeType(otrade);
                e.printStackTrace();
            }
            info.setTradeTypeName(otrade);
        } else {
            tradeType = "";
            info.setTradeType(tradeType);
            info.setTradeTypeName(tradeType);
        }
        strikePrice = strikeLabel.getText().toString();
        info.setStrikePrice(strikePrice);

        // The call/put tag must be set, which happens only once a contract is shown or restored. A
        // null tag throws here.
        cpCode = cpLabel.getTag().toString();
        info.setCpCode(cpCode);
        cpText = cpLabel.getText().toString();
        info.setCpText(cpText);

        // Market and stop-market orders send the market label as price and "M" as limit.
        price = "市價";
        priceType = "M";
        switch (priceTypeButton2.getText().toString()) {
            // A limit order sends the typed price as both price and limit, then falls through to
            // clear the touch price.
            case "限價":
                price = quantityInput.getText().toString().trim();
                priceType = quantityInput.getText().toString().trim();
                // 限價與市價同樣不帶觸發價
            case "市價":
                touchPrice = "";
                break;
            // A stop-market order sends only the touch price, together with the market defaults.
            case "停損市價":
                touchPrice = touchPriceEdit2.getText().toString().trim();
                break;
            case "停損限價":
                price = quantityInput.getText().toString().trim();
                priceType = quantityInput.getText().toString().trim();
                touchPrice = touchPriceEdit2.getText().toString().trim();
                break;
            default:
                priceType = "";
                touchPrice = "";
                price = "";
                break;
        }

        // Quantity and volume both come from priceInput, the volume field.
        quantity = priceInput.getText().toString().trim();
        volume = priceInput.getText().toString().trim();
        info.setPrice(price);
        info.setPriceLimit(priceType);
        // Trigger and stop-loss type fields are always sent empty. The stop price travels as the
        // stop-loss price.
        info.setTriggerPrice("");
        info.setTriggerType("");
        info.setStopLossPrice(touchPrice);
        info.setStopLossType("");
        info.setExtra("");
        info.setQuantity(quantity);
        info.setOrderVolume(volume);
        return info;
    }

}
