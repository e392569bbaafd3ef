/*
 * Drives an Android order page for overseas options, from loading the product catalogue to sending
 * a signed order. Startup loads the option catalogue (reusing a local copy when the server
 * allows), fills the exchange and product pickers, and downloads the chosen product's series file,
 * whose strikes feed a PopOption picker. The contract picked there becomes a quote code; its quote
 * fills price and tick data and starts push updates. Confirming validates the form, builds a
 * TradeInfo, walks a password/certificate chain and sends a W1701 request. Steps are chained
 * through handler messages and onMessage replies, using loadStep, the static
 * listType/currentFileKey and the preset array tradeAccounts, whose entries are consumed once.
 */
package com.drateto.trade.order;

import com.drateto.variable.utility.PriceFormatUtils;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.EOCatalogManager;
import com.drateto.securities.object.EOSubCatalog;
import com.drateto.securities.object.EoItem;
import com.drateto.securities.object.EoItemList;
import com.drateto.securities.object.OrderBoxSettings;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.TradeInfo;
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
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.CustomDialog;

import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.ui.PopOptionFields;
import app.ui.PopOptionModel;
import app.telegram.QueryBuilder;
import app.trade.StockCache;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class OptionOrderPage extends BaseTrade implements Listener {
    /**
     * Non-empty only while a product's series file is awaited; handleFileTelegram uses it to tell
     * that reply from a catalogue reply and clears it after parsing. Being static, it is shared by
     * every instance of this page.
     */
    private static String currentFileKey = "";
    /**
     * Catalogue type being loaded; requestOptionList sets it to "OLIST" before the download and
     * onOptionListReady clears it. It is static, so a later instance that still sees "OLIST"
     * together with EOCatalogManager.olistLoaded skips the download.
     */
    private static String listType = "";
    private EOCatalogManager productList;
    private EoItemList itemList;
    private String marketName = "";
    /**
     * Replaced by productList.getNames() once the catalogue is parsed; its positions line up with
     * productList.getCodes(), which the market dialog and loadMarketList index in parallel.
     */
    private String[] marketNames = {"美國股市", "香港股市"};
    private String[] itemNames;
    String[] itemCodes;
    /**
     * Labels offered by the price type dialog; buildPriceTypes rebuilds them from the product's
     * order types or falls back to defaultPriceTypeNames.
     */
    private String[] priceTypeNames = {"限價", "市價"};
    private String[] defaultPriceTypeNames = {"限價", "市價"};
    /**
     * Open/close labels for the three segmented buttons; restoreUiLater replaces them with
     * tpParameters.getEOOTRADE_SHOW(), and a null value hides the row and sends an empty
     * open/close value in buildTradeInfo.
     */
    private String[] otradeNames = {"自動", "新倉", "平倉"};
    /**
     * Built by applyItemInfo from a quote reply: the price to prefill, the tick step, the
     * multiplier held in buyCode and the allowed order types. Null before the first quote and
     * after resetOrderForm, in which case the touch buttons only trim zeros.
     */
    EoItem priceInfo;
    /**
     * Set by applyPriceType: 0 for limit and for unknown labels, 1 for market, 2 for either stop
     * type; -1 until a type is picked.
     */
    int priceMode = -1;
    /**
     * Both maps are keyed by the series keys of the series file, in file order; decimalTable holds
     * the values with their implied decimal point applied, stringTable the raw digit strings.
     * updateOptionPopup hands both to the popup.
     */
    private LinkedHashMap<String, BigDecimal[]> decimalTable = new LinkedHashMap<>();
    private LinkedHashMap<String, String[]> stringTable = new LinkedHashMap<>();
    private TextView marketText;
    private TextView itemText;
    private EditText touchPriceEdit;
    private TextView dateText;
    private TextView strikeText;
    private TextView callPutText;
    private SegmentedRadioGroup otradeGroup;
    private RadioButton[] otradeButtons = new RadioButton[3];
    private SegmentedRadioGroup bsGroup;
    private Button priceTypeButton;
    private StockCache optionCatalog;
    private OptionData optionData;
    /**
     * Series keys from the last series file; null until it is parsed, and the popup click does
     * nothing until then.
     */
    private String[] optionKeys;
    private String bsSide = "";
    String bsLabel = "";
    private String itemCode = "";
    private String marketCode = "";
    private String fileKey = "";
    private ArrayList<STKItem> stkItems;
    String contractMonth = "";
    private String selectedCode = "";
    /**
     * 0 on a restored instance that has not loaded yet, 1 while the first catalogue download is
     * awaited, 2 afterwards. onMessage uses it to decide whether a GETFILE reply must resume
     * startup through loadHandler.
     */
    private int loadStep = 0;
    /**
     * Quote code of the chosen option contract, built in quoteHandler or taken from
     * tradeAccounts[8] or savedOptionId; message 9 queries it only when non-empty.
     */
    private String optionId = "";
    private int marketIndex = 0;
    private int itemIndex = 0;
    /**
     * Maps each market code to its sub-catalogue; rebuilt from scratch every time an OLIST
     * catalogue is parsed and read by loadItemsFor.
     */
    private Hashtable<String, EOSubCatalog> optionSeriesMap;
    /**
     * These saved* fields come from the saved instance state in onCreate; restoreUiLater shows the
     * first four, and savedOptionId is consumed once by the GETOPTEX reply.
     */
    private String savedDate = "";
    private String savedStrike = "";
    private String savedCallPut = "";
    private String savedBs = "";
    private String savedOptionId = "";
    /**
     * Steps the price in quantityInput up by one tick. If the field holds the market-price label,
     * it is first replaced by the default price of currentItem, so the step starts from a number;
     * an empty field is ignored.
     */
    private View.OnClickListener priceAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String inputText = quantityInput.getText().toString();
            if (!inputText.equals("")) {
                if (inputText.contains("市價")) {
                    if (currentItem != null) {
                        setDefaultPrice(quantityInput, currentItem);
                    }
                }
                // tickMode 1 makes adjustPrice step up; onInputChanged then refreshes whatever
                // depends on the new price.
                tickMode = 1;
                applyPriceStep();
                onInputChanged();
            }
        }
    };
    private View.OnClickListener priceDecListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String inputText = quantityInput.getText().toString();
            if (!inputText.equals("")) {
                if (inputText.contains("市價")) {
                    if (currentItem != null) {
                        setDefaultPrice(quantityInput, currentItem);
                    }
                }
                // Any tickMode other than 1 makes adjustPrice step down.
                tickMode = 2;
                applyPriceStep();
                onInputChanged();
            }
        }
    };
    /**
     * Message 0 starts or resumes the catalogue load through requestOptionList; message 1, posted
     * once the catalogue is ready, runs onOptionListReady. Both arrive through the handler queue,
     * so they run after the callback that posted them returns.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    requestOptionList();
                    break;
                case 1:
                    onOptionListReady();
            }
        }
    };
    /**
     * Receives the PopOptionFields picked in the PopOption popup as msg.obj, shows that contract,
     * derives its quote code into optionId, asks for its quote and empties the price field so the
     * new contract's price can be filled in.
     */
    @SuppressLint("HandlerLeak")
    private Handler quoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PopOptionFields fields =
                    (PopOptionFields) msg.obj;
            showQuote(fields);
            // Weekly contracts are marked by a W in firstA. Example: fileKey "ABO" and firstA
            // "202406W2" give last character "2", and String.replace swaps every "O", yielding
            // "AB2"; without a W the key is used as is.
            String optionFileKey = fileKey;
            if (fields.firstA.contains("W")) {
                optionFileKey = fileKey.replace("O", fields.firstA.substring(fields.firstA.length() - 1, fields.firstA.length()));
            }
            optionId = optionFileKey + fields.secondB + TradeUtility
                    .formatWithFlag(fields.firstA.substring(4, 6),
                            fields.flagI) + TradeUtility
                    .transformString(
                            fields.firstA.substring(0, 4));
            // The final code is key + secondB + formatWithFlag(characters 4–5 of firstA, call
            // flag) + transformString(first four characters) + ".IO", so firstA must have at least
            // six characters; for "202406" the two pieces are "06" and "2024".
            optionId = optionFileKey + fields.secondB + TradeUtility
                    .formatWithFlag(fields.firstA.substring(4, 6),
                            fields.flagI) + TradeUtility
                    .transformString(
                            fields.firstA.substring(0, 4)) + ".IO";
            // Message 9 sends the price query for optionId; the GETSTK reply in onMessage then
            // fills currentItem.
            uiHandler.sendEmptyMessage(9);
            quantityInput.setText("");
        }
    };
    /**
     * Main step dispatcher: 2 fills the product picker, 3 downloads a series file, 4 and 9 query a
     * quote, 5 applies a fresh quote, 6 subscribes to pushes, 7 redraws the order book, 8 follows
     * an accepted order, 99 applies tick rows.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by loadItemsFor once itemList is rebuilt; populateItems picks an item and
                // posts message 3.
                case 2:
                    populateItems();
                    break;
                // msg.obj holds the item's entry code, which names the series file to download.
                case 3:
                    String code = msg.obj.toString();
                    requestProductInfo(code);
                    break;
                case 4:
                    if (!selectedCode.equals("")) {
                        requestPriceQuote(selectedCode);
                    }
                    break;
                // Posted by onMessage right after a GETSTK reply sets currentItem: the tick list
                // is refreshed, then restoreOrderState rebuilds price types, default price and any
                // preset open/close choice.
                case 5:
                    onTickListUpdated(currentItem.tick);
                    restoreOrderState();
                    break;
                // Posted one second after a quote and on each resume; the null check covers a form
                // reset in between, which clears currentItem.
                case 6:
                    if (currentItem != null) {
                        subscribeQuote(currentItem.code);
                    }
                    break;
                case 7:
                    refreshQuote();
                    break;
                // Posted after an order reply when isOrderDisabled(); the form, including the
                // buy/sell choice, is reset only if the order box settings ask for it, and the
                // confirm button is always re-enabled.
                case 8:
                    if (accountInfo.shouldResetAfterOrder()) {
                        resetOrderForm(true);
                    }
                    resetConfirmButton();
                    break;
                case 9:
                    if (!optionId.equals("")) {
                        requestPriceQuote(optionId);
                    }
                    break;
                // Tick rows come from onTickListUpdated, which routes them here so updateTickList
                // runs on this handler's thread.
                case 99:
                    updateTickList((ArrayList) msg.obj);
                    break;
            }
        }
    };

    /**
     * The chosen position indexes marketNames and productList.getCodes() in parallel; the product
     * list is rebuilt for that market code.
     */
    private View.OnClickListener marketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog = DialogHelper.createListDialog(activity, marketNames, "選擇交易所", true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    marketIndex = position;
                    String[] marketCodes = productList.getCodes();
                    if (marketCodes != null) {
                        marketName = marketNames[position];
                        marketCode = marketCodes[position];
                        marketText.setText(marketName);
                        loadItemsFor(marketCode);
                    }
                    // The form is reset even when no codes exist, keeping the current buy/sell
                    // background (false).
                    resetOrderForm(false);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    };
    /**
     * Product dialog: sets itemCode and the code list for the chosen product, prefills from the
     * preset, and downloads the product's series file.
     */
    private View.OnClickListener itemClickListener8 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog = DialogHelper.createListDialog(activity, itemNames, "選擇商品", true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    itemIndex = position;
                    // With no tradable items the confirm button is disabled and the dialog stays
                    // open, since the return comes before dismiss.
                    if (itemList.count < 1) {
                        rootView.findViewById(ViewIds.But_Confirm).setEnabled(false);
                        postProgress("此交易所無可交易商品!不可下單!");
                        return;
                    } else {
                        rootView.findViewById(ViewIds.But_Confirm).setEnabled(true);
                    }
                    String joined = "";
                    if (itemNames != null) {
                        quantityInput.setText("");
                        // tradeAccounts[5] is the preset price; it is only read when the array has
                        // at least six entries.
                        if (tradeAccounts != null && tradeAccounts.length >= 6) {
                            quantityInput.setText(tradeAccounts[5]);
                        }
                        String s = itemNames[position];
                        // Display names are "type[name]" as built by loadItemsFor, and
                        // itemList.names holds the type, so the part before "[" is compared
                        // trimmed. Example: "Gold[GC]" matches entries of type "Gold"; every match
                        // appends its codeValues entry with ";" and itemCode ends as the code of
                        // the last match.
                        String middle = s.contains("[") ? s.substring(0, s.indexOf("[")) : s;
                        for (int i = 0; i < itemList.count; i++) {
                            if (itemList.names[i].trim().equals(middle.trim())) {
                                if (!joined.equals("")) {
                                    joined += ";" + itemList.codeValues[i];
                                } else {
                                    joined = itemList.codeValues[i];
                                }
                                itemCode = itemList.codes[i];
                            }
                        }
                        setItemCodes(joined);
                        itemText.setText(s);
                    }
                    // entryCodes[position] names the series file; requestProductInfo sets
                    // currentFileKey so the reply is parsed as a series file.
                    requestProductInfo(itemList.entryCodes[position]);
                    // Without a preset, an order box with setting 5 enabled prefills the volume
                    // field from getSetting13().
                    if (tradeAccounts == null) {
                        if (orderOnly && accountInfo.isEnabled(5) && accountInfo.isSetting5Enabled()) {
                            priceInput.setText(accountInfo.getSetting13());
                        }
                    }
                    // Runs last: empties price and touch price and drops currentItem until the new
                    // product's quote arrives.
                    clearOrderFields();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    };

    /**
     * An empty string yields a single empty code.
     */
    private void setItemCodes(String itemcode) {
        itemCodes = itemcode.split(";");
    }

    /**
     * Keeps the page background in step with the side; checkedId -1 comes from clearCheck and
     * leaves both buttons unchecked with the neutral background. Callers detach this listener
     * around clearCheck when they want to skip it.
     */
    private RadioGroup.OnCheckedChangeListener bsChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == ViewIds.eo_rb_buy) {
                RadioButton radioButton = (RadioButton) rootView.findViewById(ViewIds.eo_rb_buy);
                radioButton.setChecked(true);
                rootView.setBackgroundColor(backgroundBuy);
            } else if (checkedId == ViewIds.eo_rb_sell) {
                RadioButton radioButton = (RadioButton) rootView.findViewById(ViewIds.eo_rb_sell);
                radioButton.setChecked(true);
                rootView.setBackgroundColor(backgroundSell);
            } else if (checkedId == -1) {
                RadioButton radioButtonS = (RadioButton) rootView.findViewById(ViewIds.eo_rb_buy);
                radioButtonS.setChecked(false);
                RadioButton radioButtonB = (RadioButton) rootView.findViewById(ViewIds.eo_rb_sell);
                radioButtonB.setChecked(false);
                rootView.setBackgroundColor(backgroundNone);
            }
        }
    };

    /**
     * Empty text becomes "1"; otherwise "-", the current text and priceInfo.tick go to
     * tradeUtility.joinThree and trailing zeros are trimmed. Without priceInfo the text is only
     * trimmed.
     */
    private View.OnClickListener touchDecListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (touchPriceEdit.getText() != null) {
                if (touchPriceEdit.getText().toString().trim().equals("")) {
                    touchPriceEdit.setText("1");
                } else {
                    String touch = touchPriceEdit.getText().toString();
                    if (priceInfo != null) {
                        touch = tradeUtility.joinThree("-", touch, priceInfo.tick);
                        touch = PriceFormatUtils.trimTrailingZeros(touch);
                    } else {
                        touch = PriceFormatUtils.trimTrailingZeros(touch);
                    }
                    touchPriceEdit.setText(touch);
                }
            }
        }
    };

    /**
     * Also sets the price text to Color.WHITE (-1); with currentItem null, adjustPrice returns
     * prices unchanged and the null-guarded handler cases skip their work.
     */
    private void clearOrderFields() {
        quantityInput.setText("");
        quantityInput.setTextColor(-1);
        touchPriceEdit.setText("");
        currentItem = null;
    }

    private View.OnClickListener touchAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (touchPriceEdit.getText() != null) {
                if (touchPriceEdit.getText().toString().trim().equals("")) {
                    touchPriceEdit.setText("1");
                } else {
                    String touch = touchPriceEdit.getText().toString();
                    if (priceInfo != null) {
                        touch = tradeUtility.joinThree("+", touch, priceInfo.tick);
                        touch = PriceFormatUtils.trimTrailingZeros(touch);
                    } else {
                        touch = PriceFormatUtils.trimTrailingZeros(touch);
                    }
                    touchPriceEdit.setText(touch);
                }
            }
        }
    };
    /**
     * Before a series file has been parsed, optionKeys is null and the tap is ignored; otherwise
     * the shared StockCache model is refreshed and the popup reports its choice to quoteHandler.
     */
    private View.OnClickListener optionPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (optionKeys == null) {
                return;
            }
            updateOptionPopup();
            new PopOption(activity, optionKeys, optionCatalog.getCache(),
                    quoteHandler, true, false).showPopup(v);
        }
    };

    /**
     * Non-cancelable confirmation dialog over confirmView; OK starts the password chain that ends
     * in onTradeReady, Cancel and Back only re-enable the confirm button.
     */
    private void showConfirmDialog() {
        alertDialog = (CustomDialog) DialogHelper.createBuilder(activity).setView(confirmView).setTitle("委託確認").setCancelable(false).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TradeUtility.getInstance();
                // When TradeUtility.isAvailable() is true, OK only resets the confirm button and
                // nothing is sent.
                if (TradeUtility.isAvailable()) {
                    resetConfirmButton();
                } else {
                    // cancelling is set before the chain so a second tap cannot start another one;
                    // sendOrder also requires it to be true, and a signing failure in
                    // prepareAccountInfo sets it back to false.
                    if (!cancelling) {
                        cancelling = true;
                        // Chain order: order box flag 14 asks for the order password; otherwise
                        // TPWD 1 with a saved password may reuse it; otherwise a nonzero CAPWD
                        // asks for the transaction password; only then is the order sent directly.
                        if (accountInfo != null && accountInfo.isEnabled(14)) {
                            checkOrderPassword();
                        } else if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isSavePassword()) {
                            // A stored HideTradeDialog entry for this user means the saved
                            // password is reused: the TWPD entry is decoded with
                            // FileStorage.decode and set as the trade password, skipping the
                            // dialog.
                            String rn = PrefStore.makeKey("HideTradeDialog", userGroup.getCurrentUser().getUserId());
                            byte[] rnBytes = CertificateUtils.load(activity, rn);
                            if (rnBytes != null) {
                                byte[] stamp = CertificateUtils.load(activity, PrefStore.makeKey("TWPD", userGroup.getCurrentUser().getUserId()));
                                tradeInfo.setTradePassword(FileStorage.decode(stamp));
                                onTradeReady();
                            } else {
                                showTradePasswordDialog();
                            }
                        } else {
                            if (TPParameters.getInstance().getCAPWD() != 0) {
                                showTransactionPasswordDialog();
                            } else {
                                onTradeReady();
                            }
                        }
                    }
                }
            }
        }).setNegativeButton(labelProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                resetConfirmButton();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog handle the Back key as usual after the button
                // reset.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    resetConfirmButton();
                }
                return false;
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Finds the product picker position for a code. If the code is not in itemList.codes, its
     * suffix is stripped: "FF.IF" drops five characters, other codes longer than six drop six,
     * e.g. "XYZ123456" becomes "XYZ". Each itemNames bracket text is compared, the last match
     * wins, and 0 is returned when nothing matches; every entry must contain "[" and "]", as
     * loadItemsFor builds them.
     */
    private int findItemIndex(String tpid) {
        String id = "";
        for (int i = 0; i < itemList.codes.length; i++) {
            if (itemList.codes[i].equals(tpid)) {
                id = itemList.names[i];
            }
        }
        if (id.equals("")) {
            if (tpid.contains("FF.IF")) {
                tpid = tpid.substring(0, tpid.length() - 5);
            } else if (tpid.length() > 6) {
                tpid = tpid.substring(0, tpid.length() - 6);
            }
        }
        int index = 0;
        if (itemNames.length > 0) {
            for (int i = 0; i < itemNames.length; i++) {
                String str1 = itemNames[i].substring(itemNames[i].indexOf("[") + 1, itemNames[i].indexOf("]"));
                if (str1.equals(tpid)) {
                    index = i;
                }
            }
        }

        return index;
    }

    /**
     * Subscribes on channel "e", the channel unregisterTickListener clears; the listener is added
     * only if absent, so repeated calls on resume do not register it twice.
     */
    private void subscribeQuote(String tpid) {
        // 設定視窗訂閱的碼
        PublishTelegram.getInstance().sendStocksByList("e", tpid);

        // 訊息接收
        if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().addPushListener(pushListener);
        }
    }

    /**
     * Sends only if the account type is one of tradeInfo's market types, the confirm chain is
     * running (cancelling) and prepareAccountInfo produced a signature. The order quantity is
     * cleared after the request string is built, and the W1701 reply comes back through onMessage.
     */
    private void sendOrder() {
        String paperStock = userInfo.getCurrentDetail().getType();
        if (tradeInfo.getMarketTypes().contains(paperStock) && (cancelling) && !tradeInfo.getSignature().equals("")) {
            String request = TradeRequestBuilder.buildW1701DefaultRequest(userInfo, tradeInfo, CommonInfo.getEncoding(), DeviceConfig.imei, AppConfigHelper.getServerTime(), "G:" + brokerId);
            tradeInfo.setOrderQty("");
            selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getProductId(), request, this);
        } else {
            // On failure the button and progress are reset so the user can correct the order and
            // try again.
            postErrorDialog(com.drateto.securities.object.Message.getInstance().getMessage("EO_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!"));
            resetConfirmButton();
            dismissProgress();
        }
    }

    /**
     * Turns the product's order type codes into dialog labels; e.g. "LMT,MKT" gives the limit and
     * market labels. Unknown codes stay as raw text, and applyPriceType treats them as limit with
     * an empty price.
     */
    private void buildPriceTypes() {
        String[] namesFmt;
        if (priceInfo != null && priceInfo.orderTypes != null) {
            // comma separated list of order types
            String types = priceInfo.orderTypes;
            namesFmt = types.split(",");
            for (int i = 0; i < namesFmt.length; i++) {
                switch (namesFmt[i]) {
                    case "LMT":
                        namesFmt[i] = "限價";
                        break;
                    case "MKT":
                        namesFmt[i] = "市價";
                        break;
                    case "STL":
                        namesFmt[i] = "停損限價";
                        break;
                    case "STP":
                        namesFmt[i] = "停損市價";
                        break;
                }
            }
            priceTypeNames = namesFmt;
        } else {
            priceTypeNames = defaultPriceTypeNames;
        }
    }

    /**
     * "1" checks buy and "2" sell, each with its background; any other value clears both.
     */
    private void setBuySellSelection(String orderType) {
        CompoundButton buyButton = (RadioButton) rootView.findViewById(ViewIds.eo_rb_buy);
        CompoundButton sellButton = (RadioButton) rootView.findViewById(ViewIds.eo_rb_sell);
        switch (orderType) {
            case "1":
                buyButton.setChecked(true);
                sellButton.setChecked(false);
                rootView.setBackgroundColor(backgroundBuy);
                break;
            case "2":
                buyButton.setChecked(false);
                sellButton.setChecked(true);
                rootView.setBackgroundColor(backgroundSell);
                break;
            default:
                // The listener is detached so clearCheck does not run bsChangeListener; the
                // neutral background is set directly instead.
                bsGroup.setOnCheckedChangeListener(null);
                bsGroup.clearCheck();
                bsGroup.setOnCheckedChangeListener(bsChangeListener);
                rootView.setBackgroundColor(backgroundNone);
                break;
        }
    }

    /**
     * Copies a quote into priceInfo and registers the tick table for the item's market type;
     * called with currentItem, whose marketType it also reads.
     */
    private void applyItemInfo(STKItem item) {
        priceInfo = new EoItem();
        // Without an I_1 tag the item code falls back to selectedCode minus its last six
        // characters.
        itemCode = (String) item.specialTag.get("I_1");
        if (itemCode == null) {
            if (selectedCode != null && selectedCode.length() > 6) {
                itemCode = selectedCode.substring(0, selectedCode.length() - 6);
            }
        }
        // In order box mode the prefill price comes from tradeUtility.buildMessage over deal, bid,
        // ask and previous close, or empty when there is no currentItem; otherwise the last deal
        // price.
        if (orderOnly) {
            if (currentItem != null) {
                priceInfo.price = tradeUtility.buildMessage(item.deal, item.buy, item.sell, item.yClose, accountInfo);
            } else {
                priceInfo.price = "";
            }
        } else {
            priceInfo.price = item.deal;
        }
        // A preset price in tradeAccounts[5] overrides the quote once; the whole preset array is
        // dropped after this use.
        if (tradeAccounts != null && tradeAccounts.length > 5) {
            if (tradeAccounts[5] != null && !tradeAccounts[5].equals("")) {
                priceInfo.price = tradeAccounts[5];
                tradeAccounts = null;
            }
        }
        // The tick is cSell, scaled by buyCode when AppConfigHelper.isTradable accepts it; e.g.
        // cSell "0.5" with buyCode "10" gives "5.0", trimmed to "5".
        priceInfo.tick = item.cSell;
        priceInfo.buyCode = item.cBuy;
        if (AppConfigHelper.isTradable(priceInfo.buyCode)) {
            priceInfo.tick = NumberUtil.multiply(item.cSell, priceInfo.buyCode);
            if (priceInfo.tick.matches("^\\d+\\.[0]+$")) {
                priceInfo.tick = priceInfo.tick.substring(0, priceInfo.tick.indexOf("."));
            }
        }

        // The float round trip normalises the text: "0.250" becomes "0.25", and "5" becomes "5.0",
        // which the trim turns back into "5".
        if (!TextUtils.isEmpty(priceInfo.tick)) {
            float priceTick = Float.valueOf(priceInfo.tick);
            priceInfo.tick = String.valueOf(priceTick);

            if (priceInfo.tick.matches("^\\d+\\.[0]+$")) {
                priceInfo.tick = priceInfo.tick.substring(0, priceInfo.tick.indexOf("."));
            }
        }

        priceInfo.orderTypes = (String) item.specialTag.get("I_E0");
        priceInfo.extraE1 = (String) item.specialTag.get("I_E1");
        priceInfo.extraI0 = (String) item.specialTag.get("I_0");
        // The market type's ticks are replaced by one band from 0 to 99999 whose step is tick
        // divided by buyCode, which undoes the scaling above.
        TickInfoUtil.getInstance().removeTicks(currentItem.marketType, TickType.fromCode(currentItem.marketType));
        String ticks = "0,99999," + NumberUtil.divide(priceInfo.tick, priceInfo.buyCode);
        TickInfoUtil.getInstance().putTicks(currentItem.marketType, ticks, TickType.fromCode(currentItem.marketType));
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with an error dialog: price,
     * side, touch price for stop types, volume and its limit, contract month, certificate, and the
     * MLS stop price rules.
     */
    private boolean validateOrder() {
        // quantityInput holds the order price text; an empty value or "0" is rejected.
        String qty = quantityInput.getText().toString().trim();
        if (qty.equals("") || qty.equals("0")) {
            postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
            return false;
        }
        bsSide = "";

        if (bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy) {
            bsSide = "B";
            bsLabel = "買進";
        } else if (bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell) {
            bsSide = "S";
            bsLabel = "賣出";
        }
        // Fails when neither side button is checked, leaving bsSide empty.
        if (bsSide.equals("") || bsSide.equals("--")) {
            postErrorDialog("請選擇買賣別!!");
            return false;
        }

        // Both stop types need a touch price other than empty or "0".
        String orderType = priceTypeButton.getText().toString();
        if (orderType.equals("停損限價")) {
            String touchPrice = touchPriceEdit.getText().toString().trim();
            if (touchPrice.equals("") || touchPrice.equals("0")) {
                postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
        } else if (orderType.equals("停損市價")) {
            String touchPrice = touchPriceEdit.getText().toString().trim();
            if (touchPrice.equals("") || touchPrice.equals("0")) {
                postErrorDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
        }

        // priceInput holds the volume, parsed as an int against the EO_ORDER_LIMIT message value.
        String volume = priceInput.getText().toString().trim();
        String ol = ACCInfo.getMessage("EO_ORDER_LIMIT");
        if (volume.equals("") || volume.equals("0")) {
            postErrorDialog(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        } else if (Integer.parseInt(volume) > Integer.parseInt(ol)) {
            // "[0]" is a regex character class, so the first literal 0 character in the message is
            // replaced by the limit.
            postErrorDialog(ACCInfo.getMessage("EO_ORDER_OUT_OF_RANGE").replaceFirst("[0]", String
                    .valueOf(ol)));
            return false;
        }
        // "--" is the placeholder shown until a contract is chosen.
        String date = dateText.getText().toString().trim();
        if (date.equals("") || date.equals("--")) {
            postErrorDialog(ACCInfo.getMessage("GO_DATESET_ERROR"));
            return false;
        }
        boolean isCAReady = true;
        // If the certificate is missing, either a "certificate not found" dialog is shown or, when
        // REDIRECT_CAAPPLY is "Y", a LoginController run is started; validation still continues,
        // but the method then returns false.
        if (userInfo.getCurrentDetail().isNeedCA()) {
            isCAReady = CertSignFacade
                    .checkCertAvailable(activity, brokerId,
                            userInfo.getUserId());

            if (!isCAReady) {
                String redConf = null;
                if (tpLibAdapter.getLoginHelper().containsKey("REDIRECT_CAAPPLY"))
                    redConf = ((String[]) tpLibAdapter.getLoginHelper().getValue("REDIRECT_CAAPPLY"))[0];

                // 應用憑證功能
                if (redConf == null || !redConf.equals("Y")) {
                    showCertificateNotExistDialog();
                } else {
                    TPLoginInfo input = new TPLoginInfo();
                    input.SN = "G:" + accInfo.getProductId() + CommonInfo.getSerialSuffix();
                    input.TimeMargin = AppConfigHelper.getServerTime();
                    input.PhoneModel = DeviceConfig.model;
                    input.PhoneIMEI = DeviceConfig.imei;
                    new LoginController(tpLibAdapter.getLoginHelper(), input, tpLibAdapter.loginCallback).start();
                }

            }
        }

        // 停損按鈕檢核
        if (accInfo.getProductId().toUpperCase().equals("MLS") && (orderType.equals("停損限價") || orderType.equals("停損市價"))) {
            // MLS stop rules use the last deal as reference, or the previous close when deal is
            // empty or "0". For buys the touch price must be at least the reference and a
            // stop-limit price must be above the touch price: deal 100, touch 105, price 106
            // passes; price 105 fails.
            if (bsSide.equals("B")) {
                String touchPriceStr = getTouchPriceText();
                String priceStr = getPriceText();
                String actualPriceStr = "";
                if (stkItems.get(0).deal == null || stkItems.get(0).deal.equals("") || stkItems.get(0).deal.equals("0")) {
                    actualPriceStr = stkItems.get(0).yClose;
                } else {
                    actualPriceStr = stkItems.get(0).deal;
                }

                if (!(Double.parseDouble(touchPriceStr) >= Double.parseDouble(actualPriceStr))) {
                    postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG1"));
                    return false;
                }

                if (orderType.equals("停損限價")) {
                    if (Double.parseDouble(priceStr) <= Double.parseDouble(touchPriceStr)) {
                        postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG2"));
                        return false;
                    }
                }
            } else if (bsSide.equals("S")) {
                // Sells mirror the rule: the touch price must not exceed the reference, and a
                // stop-limit price must be below it; reference 100, touch 95, price 94 passes.
                String touchPriceStr = getTouchPriceText();
                String priceStr = getPriceText();
                String actualPriceStr = "";
                if (stkItems.get(0).deal == null || stkItems.get(0).deal.equals("") || stkItems.get(0).deal.equals("0")) {
                    actualPriceStr = stkItems.get(0).yClose;
                } else {
                    actualPriceStr = stkItems.get(0).deal;
                }

                if (!(Double.parseDouble(touchPriceStr) <= Double.parseDouble(actualPriceStr))) {
                    postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG3"));
                    return false;
                }

                if (orderType.equals("停損限價")) {
                    if (Double.parseDouble(priceStr) >= Double.parseDouble(touchPriceStr)) {
                        postErrorDialog(ACCInfo.getMessage("MLS_EO_ALERT_MSG4"));
                        return false;
                    }
                }
            }
        }

        // All field checks can pass and still return false when the certificate is missing.
        return isCAReady;
    }

    /**
     * Runs after each quote through message 5: rebuilds price types, redraws the order book, fills
     * a default price into an empty field and applies a preset open/close choice.
     */
    private void restoreOrderState() {
        buildPriceTypes();
        if (currentItem != null) {
            refreshQuote();
            if (TextUtils.equals("", quantityInput.getText().toString())) {
                setDefaultPrice(quantityInput, currentItem);
            }
            if (currentItem != null) {
                // tradeAccounts[9] holds an open/close code. findKeyByValue maps it back to its
                // label in the EOOTRADE map (label to code, as buildTradeInfo reads it), and the
                // adapter over the shown labels gives the button position; the preset is cleared
                // after use and choosing the close label empties the price.
                if (tradeAccounts != null && tradeAccounts.length > 9) {
                    if (!TextUtils.isEmpty(tradeAccounts[9])) {
                        if (hasOtradeGroup()) {
                            String[] otrade;
                            LinkedHashMap<String, String> whereOtrade;
                            int position;

                            whereOtrade = tpParameters.getEOOTRADE();
                            otrade = tpParameters.getEOOTRADE_SHOW();
                            position = createSpinnerAdapter(otrade).getPosition(findKeyByValue(whereOtrade, tradeAccounts[9]));
                            setupOtradeButtons();
                            otradeGroup.setSelection(position);
                            tradeAccounts[9] = "";
                            if (otrade[position].equals("平倉")) {
                                quantityInput.setText("");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops quote pushes and returns the form to its empty state; resetSides decides whether the
     * neutral background is set.
     */
    private void resetOrderForm(boolean resetSides) {
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        stkItems = null;
        priceInfo = null;

        quantityInput.setText("");
        quantityInput.setTextColor(-1);
        // priceInput is the volume field, so its default is one lot.
        priceTypeButton.setText(StringIds.eo_text_price_default);
        priceInput.setText("1");

        clearOrderFields();

        // setBuySellSelection("") only matters for the background here, since the check itself is
        // cleared below in every case.
        if (resetSides) {
            setBuySellSelection("");
        }

        dateText.setText("--");
        strikeText.setText("--");
        callPutText.setText("--");

        //設定買賣為空白
        bsGroup.setOnCheckedChangeListener(null);
        bsGroup.clearCheck();
        bsGroup.setOnCheckedChangeListener(bsChangeListener);
        if (otradeGroup != null) {
            otradeGroup.setSelection(0);
        }
        clearBestFive();
    }

    private void setPriceButtonsEnabled(boolean enable) {
        if (enable) {
            rootView.findViewById(ViewIds.eo_btn_price_add).setEnabled(true);
            rootView.findViewById(ViewIds.eo_btn_price_dec).setEnabled(true);
        } else {
            rootView.findViewById(ViewIds.eo_btn_price_add).setEnabled(false);
            rootView.findViewById(ViewIds.eo_btn_price_dec).setEnabled(false);
        }
    }

    /**
     * && binds before ||, giving three cases. loadStep 1 with OLIST already loaded skips the
     * download, moves to step 2 and posts message 1. loadStep other than 1 (0 on a restored
     * instance, 2 after startup) builds the market list from the in-memory catalogue. Otherwise
     * the OLIST file is requested.
     */
    private void requestOptionList() {
        if (listType.equals("OLIST") && EOCatalogManager.olistLoaded || loadStep != 1) {
            if (loadStep == 1) {
                productList.setCurrentType(listType);
                loadStep = 2;

                Message msg = new Message();
                msg.what = 1;
                loadHandler.sendMessage(msg);
            } else {
                productList.setCurrentType("OLIST");
                loadMarketList();
            }
        } else {
            listType = "OLIST";
            // The request carries the catalogue's current version so handleFileTelegram can tell
            // from STATUS whether to use the local copy.
            String fileFolder = "PCOMS\\" + accInfo.getProductId();
            String query;
            query = QueryBuilder.getInstance().buildFileDownload(listType, productList.getVersion(listType), fileFolder, ".txt");
            selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", query, this);
        }
    }

    /**
     * Downloads the product's series file; setting currentFileKey routes the reply to the series
     * branch of handleFileTelegram. fileKey keeps the same code for the detail query, the option
     * code prefix and the popup title.
     */
    private void requestProductInfo(String tp) {
        postProgress("取得商品資料中...");
        currentFileKey = tp;
        String tpNo = "00000000000000";
        String fileFolder =  "PCOMS\\" + brokerId;
        fileKey = currentFileKey;
        String query;
        query = QueryBuilder.getInstance().buildFileDownload(currentFileKey, tpNo, fileFolder, ".txt");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", query, this);
    }

    /**
     * Returns the first key in iteration order whose value equals value, or "" when none does;
     * with a LinkedHashMap this is insertion order.
     */
    private String findKeyByValue(Map<String, String> hashMap, String value) {
        String key;
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            key = entry.getKey();
            String val = entry.getValue();
            if (val.equals(value)) {
                return key;
            }
        }
        key = "";
        return key;
    }

    /**
     * Two passes over the sub-catalogue: count enabled entries, allocate, then fill the parallel
     * arrays and the joined display text. Example: enabled entries (type "Gold", name "GC") and
     * (type "Oil", name "CL") with one disabled between give count 2 and "Gold[GC];Oil[CL]".
     */
    private void loadItemsFor(String s) {
        EOSubCatalog subCat = optionSeriesMap.get(s);
        if (subCat != null) {
            itemList = new EoItemList();
            EOSubCatalog.Entry[] items = subCat.getEntries();
            itemList.count = 0;
            for (EOSubCatalog.Entry item : items) {
                if (item.enabled)
                    itemList.count++;
            }
            itemList.allocate();
            int i = 0;
            String out = "";
            for (EOSubCatalog.Entry entry : items) {
                if (!entry.enabled)
                    continue;
                itemList.codes[i] = entry.name;
                itemList.names[i] = entry.type;
                itemList.entryCodes[i] = entry.code;
                itemList.codeValues[i] = "";
                i++;
                if (out.length() == 0)
                    out = entry.type + "[" + entry.name + "]";
                else
                    out += ";" + entry.type + "[" + entry.name + "]";
            }
            itemList.joined = out;
            uiHandler.sendEmptyMessage(2);
        } else {
            // An unknown market code only reports an error when no list exists yet; otherwise the
            // previous market's list stays in place.
            if (itemList == null) {
                postErrorDialog(ACCInfo.getMessage("EO_ITEM_NO"));
            }
        }
    }

    /**
     * Asks for the option series of fileKey; the reply arrives in onMessage as GETOPTEX.
     */
    private void requestDetailQuery() {
        String query = QueryBuilder.getInstance().buildOptionQuery(fileKey, 0, 100, "");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", query, this);
    }

    private String getPriceText() {
        String priceStr = "";
        priceStr = quantityInput.getText().toString().trim();
        return priceStr;
    }

    /**
     * The reply arrives in onMessage as GETSTK.
     */
    private void requestPriceQuote(String code) {
        postProgress("商品價格資料查詢中...");
        String query = QueryBuilder.getInstance().buildStockTpidQuery(code);
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", query, this);
    }

    private String getTouchPriceText() {
        String priceStr = "";
        priceStr = touchPriceEdit.getText().toString().trim();
        return priceStr;
    }

    /**
     * Applies a nine-entry preset: [1] item code, [2] month (shown with "/", tagged without), [3]
     * volume, [4] side, [5] price, [6] strike, [7] call/put; arrays of any other length are only
     * logged.
     */
    private void restoreFromSavedData() {
        if (tradeAccounts != null) {
            for (String s : tradeAccounts) {
                DebugLog.log("=====>[" + s + "]");
            }
            if (tradeAccounts.length == 9) {
                itemCode = tradeAccounts[1];
                if (tradeAccounts[2] != null) {
                    dateText.setText(tradeAccounts[2]);
                    tradeAccounts[2] = tradeAccounts[2].replace("/", "");
                    dateText.setTag(tradeAccounts[2]);
                }
                if (tradeAccounts[6] != null) {
                    // BigDecimal normalises the strike text, e.g. "0100.50" becomes "100.50".
                    String str = new BigDecimal(tradeAccounts[6]).toString();
                    strikeText.setText(str);
                }
                if (tradeAccounts[4] != null && tradeAccounts[4].equals("B")) {
                    bsSide = "B";
                    bsGroup.setSelection(0);
                    rootView.setBackgroundColor(backgroundBuy);
                } else if (tradeAccounts[4] != null && tradeAccounts[4].equals("S")) {
                    bsSide = "S";
                    bsGroup.setSelection(1);
                    rootView.setBackgroundColor(backgroundSell);
                } else {
                    bsSide = "";
                    rootView.setBackgroundColor(backgroundNone);
                }
                // "B" or "C" shows the call label in red and "S" or "P" the put label in a fixed
                // ARGB colour; the C/P tag is what buildTradeInfo sends.
                if (tradeAccounts[7] != null && (tradeAccounts[7].equals("B") || tradeAccounts[7].equals("C"))) {
                    callPutText.setText(getString(StringIds.eo_call), TextView.BufferType.EDITABLE);
                    callPutText.setTag("C");
                    callPutText.getEditableText().setSpan(new ForegroundColorSpan(Color.RED), 0, getString(StringIds.eo_call).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (tradeAccounts[7] != null && (tradeAccounts[7].equals("S") || tradeAccounts[7].equals("P"))) {
                    callPutText.setText(getString(StringIds.eo_put), TextView.BufferType.EDITABLE);
                    callPutText.setTag("P");
                    callPutText.getEditableText().setSpan(new ForegroundColorSpan(-16733696), 0, getString(StringIds.eo_put).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The volume is only replaced when the preset has one, otherwise the default "1"
                // stays.
                quantityInput.setText(tradeAccounts[5]);
                if (!tradeAccounts[3].equals("")) {
                    priceInput.setText(tradeAccounts[3]);
                }
            }
        }
    }

    /**
     * Continues startup once the catalogue is parsed; only accounts of type 3 may use this page.
     */
    private void onOptionListReady() {
        // Clearing listType sends later GETFILE replies, such as series files, past the catalogue
        // branch of handleFileTelegram.
        listType = "";
        if (userGroup.getDetailsOfTypeAll(3) != null) {
            rootView.findViewById(ViewIds.eo_layout_group_overseas_option).setVisibility(View.VISIBLE);
            // loadStep is 2 by now, so this builds the market list from the parsed catalogue.
            requestOptionList();

            restoreUiLater();
            resetOrderForm(true);

            // Order box mode needs the account feature, a broker other than "SUN" and no
            // FORCE_DISABLE_ORDERBOX "Y" setting.
            if (accInfo.isOrderBoxEnabled() && !brokerId.equals("SUN") && !settingProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
                orderOnly = true;
            }

            marketNames = productList.getNames();
        } else {
            DialogHelper.createAlert(activity, ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")).show();
        }
    }

    /**
     * Picks the market to start with and loads its products.
     */
    private void loadMarketList() {
        marketNames = productList.getNames();
        String[] codes = productList.getCodes();
        // A preset market code in tradeAccounts[0] selects its index once and is cleared; with no
        // preset array the index is reset to 0, replacing any index restored from saved state.
        if (tradeAccounts != null) {
            if (tradeAccounts[0] != null && !tradeAccounts[0].equals("")) {
                String fromPage = tradeAccounts[0];
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i].equals(fromPage)) {
                        marketIndex = i;
                        tradeAccounts[0] = "";
                        break;
                    }
                }
            }
        } else
            marketIndex = 0;
        marketText = (TextView) (rootView.findViewById(ViewIds.tv_market));
        marketText.setText(marketNames[marketIndex]);
        if (codes != null) {
            marketName = marketNames[marketIndex];
            marketCode = codes[marketIndex];
        }

        loadItemsFor(marketCode);
    }

    /**
     * Reapplies the saved month, strike, call/put and side on the UI thread and sets up the
     * open/close buttons from tpParameters.
     */
    private void restoreUiLater() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otradeNames = tpParameters.getEOOTRADE_SHOW();
                setupOtradeButtons();
                dateText.setText(savedDate);
                strikeText.setText(savedStrike);
                callPutText.setText(savedCallPut);
                callPutText.setTextColor(Color.BLACK);
                // Only "CALL" and "PUT" set a tag and colour; any other saved text stays black
                // without a tag.
                if (savedCallPut.equals("CALL")) {
                    callPutText.setTag("C");
                    callPutText.setTextColor(Color.RED);
                } else if (savedCallPut.equals("PUT")) {
                    callPutText.setTag("P");
                    callPutText.setTextColor(Color.GREEN);
                }
                // savedBs is compared with the option_text_buy resource string; any other value,
                // including empty, selects sell.
                if (savedBs.equals(activity.getResources().getString(StringIds.option_text_buy))) {
                    bsGroup.setSelection(0);
                    rootView.setBackgroundColor(backgroundBuy);
                } else {
                    bsGroup.setSelection(1);
                    rootView.setBackgroundColor(backgroundSell);
                }
            }
        });
    }

    private boolean hasOtradeGroup() {
        return otradeGroup != null;
    }

    /**
     * Returns the price unchanged without a quote or with empty text; otherwise
     * TradeUtility.applyPriceChange moves it one step, up when tickMode is 1 and down for any
     * other value.
     */
    private String adjustPrice(String orgPrice) {
        if (currentItem == null) {
            return orgPrice;
        } else if (orgPrice.equals("")) {
            return orgPrice;
        } else {
            TradeUtility.PriceChangeType priceChangeType = TradeUtility.PriceChangeType.increase;
            if (tickMode == 1) {
                priceChangeType = TradeUtility.PriceChangeType.increase;
            } else {
                priceChangeType = TradeUtility.PriceChangeType.decrease;
            }
            return TradeUtility.applyPriceChange(orgPrice, currentItem, priceChangeType);
        }
    }

    /**
     * Fills the product picker from itemList, chooses the starting product and posts message 3 to
     * download its series file.
     */
    private void populateItems() {
        if (itemList != null && itemList.count > 0) {
            itemNames = itemList.joined.split(";");
            // A preset item code selects its index once and is cleared before restoreFromSavedData
            // applies the other preset fields.
            if (tradeAccounts != null && !tradeAccounts[1].equals("")) {
                for (int i = 0; i < itemList.codes.length; i++) {
                    if (itemList.codes[i].equals(tradeAccounts[1])) {
                        itemIndex = i;
                        tradeAccounts[1] = "";
                        break;
                    }
                }
                restoreFromSavedData();
            }

            int index = itemIndex;
            // A known itemCode, from a preset or an earlier selection, overrides the index through
            // findItemIndex.
            if (itemCode != null && !itemCode.equals("")) {
                index = findItemIndex(itemCode);
            }
            itemText.setText(itemNames[index]);
            // selectedCode and itemCode both take the chosen code; selectedCode later drives
            // resubscription in onResume and saved state.
            selectedCode = itemCode = itemList.codes[index];
            Message msg = new Message();
            msg.what = 3;
            msg.obj = itemList.entryCodes[index];
            uiHandler.sendMessage(msg);
        } else {
            postErrorDialog("此交易所無可交易商品!不可下單!");
            itemText.setText("");
        }
    }

    /**
     * Handles both kinds of GETFILE reply: the product catalogue and a product's series file.
     */
    private void handleFileTelegram(TelegramResponse dataSet2) {
        Bundle resultData2 = ParserTelegram.parsePacketHeader(dataSet2.rawData);
        // The catalogue branch needs listType ELIST or OLIST and no series file pending.
        if ((listType.equals("ELIST") || listType.equals("OLIST")) && currentFileKey.equals("")) {
            String fileName = listType + ".txt";
            byte[] oData = null;
            // true when the data came from (or was stored to) the local file
            boolean androidData = false;
            try {
                // STATUS 0 or 2 prefers the local file and stores the received data only when no
                // local copy exists; STATUS 1 uses the received data and falls back to the local
                // file when none came. androidData marks data taken from the local file.
                if (resultData2.getByte("STATUS") == 0
                        || resultData2.getByte("STATUS") == 2) {
                    androidData = true;
                    oData = AppConfigHelper.readFile(activity, fileName);
                    if (oData == null) {
                        oData = resultData2.getByteArray("DATA");
                        AppConfigHelper.writeFile(activity, fileName, oData);
                    }
                } else if (resultData2.getByte("STATUS") == 1) {
                    oData = resultData2.getByteArray("DATA");
                    if (resultData2.getByteArray("DATA") == null) {
                        androidData = true;
                        oData = AppConfigHelper.readFile(activity, fileName);
                    }
                }
            } catch (Exception e) {
                // On a parse error the local file is tried unless it was already the source.
                e.printStackTrace();
                if (!androidData) {
                    oData = AppConfigHelper.readFile(activity, fileName);
                }
            }

            try {
                // With no data anywhere the user is told no product matched and the loaded flags
                // and series map are left untouched.
                if (oData == null) {
                    oData = AppConfigHelper.readFile(activity, fileName);
                    if (oData == null) {
                        ToastUtil.show(activity, labelProperties.getProperty("NO_MATCH_PRODUCT"));
                        return;
                    }
                }
                productList.parseResponse(AppConfigHelper.toText(oData), listType);
                // The file and its new VERSION are stored only when STATUS 1 data came from the
                // network.
                if (resultData2.getByte("STATUS") == 1 && !androidData) {
                    AppConfigHelper.writeFile(activity, fileName, oData);
                    productList.setVersion(listType, AppConfigHelper.toText(resultData2.getByteArray("VERSION")
                    ));
                }
                switch (listType) {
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
            } catch (Exception e) {
                e.printStackTrace();

                ToastUtil.show(activity, labelProperties.getProperty("NO_MATCH_PRODUCT"));
            }
            // The map is rebuilt from scratch; sub-catalogue i belongs to market code i.
            if (listType.equals("OLIST")) {
                optionSeriesMap = new Hashtable<>();
                String[] codes = productList.getCodes();
                if (codes != null) {
                    for (int i = 0; i < codes.length; i++) {
                        EOSubCatalog subCat = productList.getSubCatalogAt(i);
                        optionSeriesMap.put(codes[i], subCat);
                    }
                }
            }
            EOCatalogManager.getInstance().setCurrentType(listType);
        } else if (!currentFileKey.equals("")) {
            String[] data = AppConfigHelper.toText(resultData2.getByteArray("DATA"))
                    .split("\r\n");
            optionKeys = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                String[] values = data[i].split("=");
                optionKeys[i] = values[0];
                String[] aData = values[1].split(",");
                int len = Integer.parseInt(aData[1]);
                BigDecimal[] amounts = new BigDecimal[len];
                String[] strikes = new String[Integer.parseInt(aData[1])];
                int j;
                if (aData[0].equals("0")) {
                    for (j = 0; j < len; j++) {
                        strikes[j] = aData[j + 2];
                        amounts[j] = new BigDecimal(aData[j + 2]);
                    }
                } else {
                    for (j = 0; j < len; j++) {
                        strikes[j] = aData[j + 2];
                        StringBuilder sb = new StringBuilder(
                                aData[j + 2]);
                        sb.insert(
                                sb.length()
                                        - Integer.parseInt(aData[0]),
                                ".");
                        amounts[j] = new BigDecimal(sb.toString());
                    }
                }
                decimalTable.put(optionKeys[i], amounts);
                stringTable.put(optionKeys[i], strikes);
            }
            // The detail query is chained here and the key cleared so the next GETFILE reply is
            // not taken for a series file.
            requestDetailQuery();
            currentFileKey = "";
        }
    }

    private void refreshQuote() {
        if (currentItem != null) {
            if (bestFiveView != null) {
                refreshBestFive();
            }
        }
    }

    /**
     * Replaces the price with its stepped value and resets its colour to white.
     */
    private void applyPriceStep() {
        String priceStr = quantityInput.getText().toString();
        priceStr = adjustPrice(priceStr);
        quantityInput.setText(priceStr);
        quantityInput.setTextColor(-1);
    }


    /**
     * A null choice shows "--" placeholders, which validateOrder treats as no contract. Otherwise
     * firstA is the month, secondA the strike, flagI picks call (red, tag "C") over put (green,
     * tag "P"), and flagD picks buy over sell.
     */
    private void showQuote(PopOptionFields fields) {
        if (fields == null) {
            dateText.setText("--"); // 履約月
            strikeText.setText("--"); // 履約價
            callPutText.setText("--"); // 買權賣權
            callPutText.setTextColor(Color.BLACK);
        } else {
            dateText.setText(fields.firstA); // 履約月
            strikeText.setText(fields.secondA); // 履約價
            if (fields.flagI) {
                callPutText.setText(getString(StringIds.eo_call)); // 買權賣權
                callPutText.setTag("C"); // 買權賣權
                callPutText.setTextColor(Color.RED);
            } else {
                callPutText.setText(getString(StringIds.eo_put)); // 買權賣權
                callPutText.setTag("P"); // 買權賣權
                callPutText.setTextColor(Color.GREEN);
            }
            if (fields.flagD) {
                bsGroup.setSelection(0);
                rootView.setBackgroundColor(backgroundBuy);
            } else {
                bsGroup.setSelection(1);
                rootView.setBackgroundColor(backgroundSell);
            }
            rootView.invalidate();
        }
    }

    /**
     * Looks up the three open/close buttons and labels them from otradeNames; with two names the
     * third button is hidden, and a null list hides the whole row.
     */
    private void setupOtradeButtons() {
        otradeGroup = (SegmentedRadioGroup) rootView.findViewById(ViewIds.eo_rg_otrade);
        otradeButtons[0] = (RadioButton) rootView.findViewById(ViewIds.eo_rb_otrade1);
        otradeButtons[1] = (RadioButton) rootView.findViewById(ViewIds.eo_rb_otrade2);
        otradeButtons[2] = (RadioButton) rootView.findViewById(ViewIds.eo_rb_otrade3);
        if (otradeNames != null) {
            for (int i = 0; i < otradeButtons.length; i++) {
                if (i < otradeNames.length) {
                    RadioButton rb = (RadioButton) otradeGroup.getChildAt(i);
                    rb.setText(otradeNames[i]);
                } else {
                    (otradeGroup.getChildAt(i)).setVisibility(View.GONE);
                }
            }
        } else {
            LinearLayout layout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_otrade2);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The chosen label decides the type: limit (prefilled with the quote price), market, or a
     * stop type. Step buttons are enabled only for limit. Any other label falls back to
     * limit with an empty price.
     */
    private void applyPriceType(int pos) {
        switch (priceTypeNames[pos]) {
            case "限價":
                priceMode = 0;
                StringBuffer priceSb = new StringBuffer("");
                if (priceInfo != null) {
                    priceSb.append(priceInfo.price);
                }
                setQuantityInput(false, priceSb);
                priceTypeButton.setText("限價");
                setPriceButtonsEnabled(true);
                break;
            case "市價":
                priceMode = 1;
                priceSb = new StringBuffer("市價");
                setQuantityInput(true, priceSb);
                setPriceButtonsEnabled(false);
                priceTypeButton.setText(priceSb);
                break;
            case "停損限價":
            case "停損市價":
                // Both stop labels share priceMode 2, pass their own label to setQuantityInput and
                // keep the step buttons disabled.
                priceMode = 2;
                priceSb = new StringBuffer(priceTypeNames[pos]);
                setQuantityInput(false, priceSb);
                priceTypeButton.setText(priceSb);
                setPriceButtonsEnabled(false);
                break;
            default:
                priceMode = 0;
                setQuantityInput(false, new StringBuffer(""));
                priceTypeButton.setText("限價");
                setPriceButtonsEnabled(true);
                break;
        }
    }

    /**
     * Copies the series keys, both tables, product key and contract month into the shared
     * StockCache model before the popup opens; nothing happens until the series file and option
     * data have both arrived.
     */
    private void updateOptionPopup() {
        if (optionKeys == null || optionData == null) {
            return;
        }
        PopOptionModel update = optionCatalog.getCache();
        update.options = optionKeys;
        update.valuesByKey = decimalTable;
        update.amounts = stringTable;
        update.title = fileKey;
        update.subTitle = contractMonth;
        update.styleType = PopOption.StyleType.Single;
        String yClose = optionData.getUnderlying().yClose;
        String deal = optionData.getUnderlying().deal;

        // The popup's separator is the underlying's last deal, or its previous close when no deal
        // exists.
        update.separator = (deal == null || deal.equals("")) ? yClose : optionData.getUnderlying().deal;
        String text = "";
        // The current month, strike, call/put and side are passed as the preselected choice, and
        // the model is stored back, only when a contract is shown.
        if (!(text = dateText.getText().toString()).equals("") && !text.equals("--")) {
            update.hint = text;
            update.getLabel = strikeText.getText().toString();
            update.required = callPutText.getText().toString().equals("CALL");
            if (bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy) {
                update.getType = true;
            } else if (bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell) {
                update.getType = false;
            }
            optionCatalog.setCache(update);
        }
    }

    @Override
    public int getOrderPageId() {
        return 1;
    }

    /**
     * Resubscribes to quote pushes for a product chosen earlier, through message 6.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(selectedCode)) {
            uiHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Keys written here are read back by onCreate; the side is stored as "B", "S" or "".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedCode != null) {
            outState.putString("IDCODE", selectedCode);
        }
        outState.putInt("MARKET", marketIndex);
        outState.putInt("ITEM", itemIndex);
        outState.putString("DATE", dateText.getText().toString());
        outState.putString("STPRICE", strikeText.getText().toString());
        outState.putString("CP", callPutText.getText().toString());
        String bsValue = "";
        if (bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy) {
            bsValue = "B";
        } else if (bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell) {
            bsValue = "S";
        }
        outState.putString("BS", bsValue);
        outState.putString("OPTIONID", optionId);
    }

    /**
     * Hands the tick rows to uiHandler as message 99 so they are applied on the handler's thread.
     */
    @Override
    protected void onTickListUpdated(ArrayList<String[]> msg) {
        Message tMsg = new Message();
        tMsg.what = 99;
        tMsg.obj = msg;
        uiHandler.sendMessage(tMsg);
    }

    /**
     * Last step before sending: locks the confirm button, signs the order data, and stops with a
     * message when the user password is empty.
     */
    @Override
    public void onTradeReady() {
        confirmButton.setEnabled(false);
        prepareAccountInfo();
        if (userInfo.getPassword().equals("")) {
            ToastUtil.show(activity,
                    ACCInfo.getMessage("O_USERPWD_W"));

            resetConfirmButton();
            dismissProgress();
            return;
        }
        sendOrder();
    }

    @Override
    public PageOrderType getOrderType() {
        return PageOrderType.OverSeasFutures;
    }


    /**
     * Routes replies by function ID: GETFILE for catalogue and series files, GETSTK for a contract
     * quote, GETOPTEX for option data, W1701 for the order result. A failed reply shows its
     * message and re-enables confirm, and progress is dismissed after every reply.
     */
    @Override
    public void onMessage(TelegramResponse dataSet) {
        if (dataSet.errorCode == 0 && dataSet.resultCode == 0) {
            TPTelegramData tpData = TelegramFactory.createTelegram(this.activity, dataSet);
            // loadStep 1 means the initial catalogue load. The reply advances it to 2 and re-posts
            // message 1 to loadHandler so onOptionListReady continues. With STATUS 2 the local
            // copy is parsed.
            if(tpData.funcID.equals("GETFILE") && loadStep == 1) {
                Bundle resultData2 ;
                resultData2 = ParserTelegram.parsePacketHeader(dataSet.rawData);
                if (resultData2 != null) {
                    loadStep = 2;

                    handleFileTelegram(dataSet);

                    // 訊息回傳讓系統繼續作業(載入資料)
                    Message msg = new Message();
                    msg.what = 1;
                    loadHandler.sendMessage(msg);

                }
            } else if (tpData.funcID.equals("GETFILE") && loadStep == 2) {
                // After startup, STATUS 2 replies are ignored; any other GETFILE reply is handled
                // as a series file or a refreshed catalogue.
                Bundle resultData2 ;
                resultData2 = ParserTelegram.parsePacketHeader(dataSet.rawData);
                if (resultData2 != null) {
                    loadStep = 2;
                    if (resultData2.getByte("STATUS") != 2)
                        handleFileTelegram(dataSet);
                }
            } else if (tpData.funcID.equals("GETSTK")) {

                // Only the first parsed item is used. An error text is shown as a dialog;
                // otherwise the item becomes the single stkItems entry, its price data is applied,
                // message 5 runs now and the push subscription follows after 1000 ms.
                currentItem = new STKItem();
                currentItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(dataSet.rawData)).items.get(0);
                if (currentItem != null && currentItem.error != null && !currentItem.error.equals("")) {
                    postErrorDialog(currentItem.error);
                } else {
                    if (currentItem != null) {
                        stkItems = new ArrayList<>();
                        stkItems.add(currentItem);
                        applyItemInfo(currentItem);
                        uiHandler.sendEmptyMessage(5);
                        uiHandler.sendEmptyMessageDelayed(6, 1000);
                    } else {
                        postProgress(activity.getResources().getString(StringIds.no_find_product));
                    }
                }
            } else if (tpData.funcID.equals("GETOPTEX")) {
                // When the page was opened with a preset, tradeAccounts[8] supplies the option
                // code to quote; a code from saved state is consumed once and overrides it. Each
                // source posts message 9.
                optionData = ParserTelegram.parseOptionData(AppConfigHelper.copyAll(dataSet.rawData));
                if (optionData != null) {
                    if (showHint) {
                        if (tradeAccounts != null && tradeAccounts[8] != null && !tradeAccounts[8].equals("")) {
                            optionId = tradeAccounts[8];
                            uiHandler.sendEmptyMessage(9);
                        }
                    }
                    if (!savedOptionId.equals("")) {
                        optionId = savedOptionId;
                        savedOptionId = "";
                        uiHandler.sendEmptyMessage(9);
                    }
                } else {
                    ToastUtil.show(activity,  dataSet.message);
                }
            } else if (tpData.funcID.equals("W1701")) {
                // The result is shown as a full account result or as a dialog; afterwards either
                // message 8 resets the form or only the confirm button is re-enabled.
                AccountsObject accountsObject = (AccountsObject) tpData.tp;
                if(accInfo.isShowOrderResult()){
                    postAccountResult(accountsObject);
                }else {
                    if(accountsObject.getResultMessage() != null) {
                        postErrorDialog(accountsObject.getResultMessage());
                    }
                    else {
                        postErrorDialog(ACCInfo.getMessage("O_DONE"));
                    }
                }

                if (isOrderDisabled()) {
                    uiHandler.sendEmptyMessage(8);
                } else
                    resetConfirmButton();
            }
        } else {
            // Failed replies show the server message if any and always re-enable confirm.
            if (dataSet.message != null && dataSet.message.length() > 0) {
                postErrorDialog(dataSet.message);
            }
            resetConfirmButton();
        }
        // Runs for every reply, success or failure.
        dismissProgress();
    }

    /**
     * Signs the order data for certificate accounts and stores the signature in tradeInfo; skipped
     * once hasSubmitted() is true.
     */
    public void prepareAccountInfo() {
        if (hasSubmitted()) {
            return;
        }

        if (userInfo.getCurrentDetail().isNeedCA()) {
            // With RAWEO set, the raw order text from buildRawData(3, RAWEO) is decoded and
            // signed; the P7 parameter selects the signing format flag.
            if (TPParameters.getInstance().getRAWEO() != null && !TPParameters.getInstance().getRAWEO().isEmpty()) {
                String encodedData = buildRawData(3, TPParameters.getInstance().getRAWEO());

                new Base64Codec();

                tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity,
                        brokerId, userInfo.getUserId()));
                tradeInfo.setCertSubject(CertSignFacade
                        .getCertSubject(activity, brokerId,
                                userInfo.getUserId()));
                tradeInfo.setCert(CertHelper
                        .getCertBase64(activity, brokerId,
                                userGroup.getCurrentUser().getUserId()));
                String decodedData = app.util.BaseFragment.decodeSingle(tradeInfo, encodedData);

                //把檔案移除
                CertHelper.updateOldCaFlag(activity, brokerId, userInfo.getUserId());
                try {
                    tradeInfo.setSignature(CertSignFacade
                            .signData(activity, brokerId,
                                    userInfo.getUserId(), decodedData, TPParameters.getInstance().getP7() == 1));
                } catch (Exception e) {
                    // A signing failure sets cancelling false and processing true, so sendOrder
                    // takes its error branch.
                    cancelling = false;
                    processing = true;
                }
            } else {
                // Without RAWEO, the order is described by OrderParams, including the MLS-only
                // price, touch and validity fields, and the first request built from them is
                // signed.
                OrderParams params = new OrderParams();

                params.setAccountNo(userInfo.getCurrentDetail().getAccountNo());
                params.setBranch(userInfo.getCurrentDetail().getBranch());

                params.setMarketType(userInfo.getCurrentDetail().getType());

                params.setUserId(userInfo.getUserId());
                params.setUserName(userInfo.getUserName());
                params.setAccountCode(tradeInfo.getAccountCode());
                params.setContractMonth(tradeInfo.getContractMonth());
                params.setSignature(tradeInfo.getSignature());
                params.setBuySell(tradeInfo.getBuySell());
                params.setTime(PhoneDialer.formatNow("yyyyMMddHHmmss"));
                if (accInfo.getProductId().toUpperCase().equals("MLS")) {
                    params.setPriceTypeName(priceTypeButton.getText().toString());
                    params.setOrderKind(tradeInfo.getOrderKind());
                    params.setPassword(userInfo.getPassword());

                    params.setOrderPrice(tradeInfo.getOrderPrice());
                    params.setCondition(tradeInfo.getCondition());
                    params.setValidity(tradeInfo.getValidity());

                    params.setTouchPrice(tradeInfo.getTouchPrice());
                    params.setTouchCondition(tradeInfo.getTouchCondition());
                    params.setTouchType(tradeInfo.getTouchType());
                }
                // currentOrder is a static field that buildRequests reads, so it must be set just
                // before that call.
                OrderRequestBuilder.currentOrder = params;
                String[] encodedData = OrderRequestBuilder.buildRequests(getContext(),
                        brokerId, "11", AppConfigHelper.getServerTime());

                new Base64Codec();
                tradeInfo.setCertSerial(CertSignFacade
                        .getCertSerial(activity,
                                brokerId, userInfo.getUserId()));
                tradeInfo.setCertSubject(CertSignFacade
                        .getCertSubject(activity,
                                brokerId, userInfo.getUserId()));
                tradeInfo.setCert(CertHelper.getCertBase64(activity,
                        brokerId, userGroup.getCurrentUser().getUserId()));
                // Only the first request string is rewritten and signed.
                encodedData[0] = app.util.BaseFragment.applyRawDecode(tradeInfo, encodedData);

                try {
                    tradeInfo.setSignature(CertSignFacade
                            .signData(activity,
                                    brokerId, userInfo.getUserId(),
                                    encodedData[0], tpParameters.getP7() == 1));
                } catch (Exception e) {
                    e.printStackTrace();

                    processing = true;
                    cancelling = false;
                }
            }
        }
    }

    /**
     * On a restored instance suppressFlag delays startup until an empty record for selectedCode's
     * exchange service arrives; it then starts the load once through message 0.
     */
    @Override
    protected void onOrderUpdate(Record m) {
        PublishTelegram telegram = PublishTelegram.getInstance();
        if (m.count == 0 && m.name.equals(telegram.getExchangeServiceType(selectedCode, true))) {
            if (suppressFlag) {
                suppressFlag = false;
                loadHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Copies the form into a new TradeInfo; the price fields depend on the price type label.
     */
    protected TradeInfo buildTradeInfo(View orderView) {
        TradeInfo info = new TradeInfo();
        info.setAccountName(accountTitle.getText().toString());
        info.setExchangeCode(marketCode);

        info.setMarketCode(itemCode);
        info.setProductName(itemText.getText().toString());
        info.setContractMonth(dateText.getText().toString()); // date
        info.setBuySellLabel(bsLabel);
        info.setBuySell(bsSide);
        // The selected label is mapped to its code through EOOTRADE; if that lookup throws, the
        // label itself is sent.
        if (otradeNames != null) {
            RadioButton rb = (RadioButton) (otradeGroup.getChildAt(otradeGroup
                    .getSelectedItemPosition()));
            String otrade = rb.getText().toString();
            try {
                info.setOpenClose(tpParameters.getEOOTRADE().get(otrade));
            } catch (Exception e) {
                info.setOpenClose(otrade);
                e.printStackTrace();
            }
            info.setOpenCloseLabel(otrade);
        } else {
            info.setOpenClose("");
            info.setOpenCloseLabel("");
        }
        info.setStrikePrice(strikeText.getText().toString());
        info.setCallPut(callPutText.getTag().toString());
        info.setCallPutLabel(callPutText.getText().toString());
        // Limit sends the price text as both display and order price; market sends the market
        // label and "M"; stop-market sends the market label, "M" and the touch price; stop-limit
        // sends price and touch price; any other label sends empty values.
        String orderType = priceTypeButton.getText().toString();
        String price = "市價";
        String priceType = "M";
        String touchPrice;
        switch (orderType) {
            case "限價":
                price = quantityInput.getText().toString().trim();
                priceType = quantityInput.getText().toString().trim();
                touchPrice = "";
                break;
            case "市價":
                touchPrice = "";
                break;
            case "停損市價":
                touchPrice = touchPriceEdit.getText().toString().trim();
                break;
            case "停損限價":
                price = quantityInput.getText().toString().trim();
                priceType = quantityInput.getText().toString().trim();
                touchPrice = touchPriceEdit.getText().toString().trim();
                break;
            default:
                priceType = "";
                touchPrice = "";
                price = "";
                break;
        }

        info.setDisplayPrice(price);
        info.setOrderPrice(priceType);
        info.setCondition("");
        info.setValidity("");
        info.setTouchPrice(touchPrice);
        info.setTouchCondition("");
        info.setTouchType("");
        // Volume and order quantity both come from priceInput.
        info.setVolume(priceInput.getText().toString().trim());
        info.setOrderQty(priceInput.getText().toString().trim());
        return info;
    }

    /**
     * A timed-out request re-enables confirm and clears the progress display.
     */
    @Override
    public void onDisconnect() {
        resetConfirmButton();
        dismissProgress();
        ToastUtil.show(activity, "callbackTimeout !! ");
    }

    /**
     * Keyboard or hardware step up: the price must be a plain decimal number, otherwise a format
     * toast is shown and the field is cleared; valid text is stepped up one tick.
     */
    @Override
    public void onPriceUp() {
        if (!quantityInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            quantityInput.setText("");
            return;
        }
        if (quantityInput.getText() != null && !quantityInput.getText().toString().equals("市價")) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else {
                tickMode = 1;
                applyPriceStep();
            }
        }
    }

    /**
     * Pushes for another code are ignored; a matching update is merged into currentItem and the
     * tick list and order book are refreshed.
     */
    @Override
    public void onItemUpdated(STKItem item) {
        if (currentItem != null && currentItem.code.equals(item.code)) {
            StockItemHelper.merge(currentItem, item);
            onTickListUpdated(currentItem.tick);
            uiHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Lowers the integer volume by one but never below 1: "3" becomes "2" and "1" stays "1"; empty
     * text becomes "1".
     */
    @Override
    public void onVolDown() {
        if (priceInput.getText() != null) {
            if (priceInput.getText().toString().trim().equals("")) {
                priceInput.setText("1");
            } else {
                int price = Integer.parseInt(priceInput.getText().toString());
                if (price <= 1) {
                    priceInput.setText("1");
                } else {
                    priceInput.setText(String.valueOf(price - 1));
                }
            }
        }
    }

    /**
     * Prepares shared caches and the account, reads the optional preset and restores saved state.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        optionCatalog = StockCache.getInstance();
        optionCatalog.reset();
        productList = EOCatalogManager.getInstance();
        userInfo = loadAccountInfo(accountLoadEnabled, 3);

        if (getArguments() != null) {
            // EODATA is the preset array read across the page: [0] market, [1] item, [2] month,
            // [3] volume, [4] side, [5] price, [6] strike, [7] call/put, [8] option code, [9]
            // open/close code.
            tradeAccounts = getArguments().getStringArray("EODATA");
            if (tradeAccounts != null) {
                showHint = true;
            }
        }
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        // Restored state sets suppressFlag, so onCreateView does not start loading and
        // onOrderUpdate starts it instead.
        if (b == null) {
            suppressFlag = false;
            selectedCode = "";
        } else {
            selectedCode = b.getString("IDCODE");
            marketIndex = b.getInt("MARKET");
            itemIndex = b.getInt("ITEM");
            savedDate = b.getString("DATE");
            savedStrike = b.getString("STPRICE");
            savedCallPut = b.getString("CP");
            savedBs = b.getString("BS");
            savedOptionId = b.getString("OPTIONID");
            suppressFlag = true;
        }
    }

    @Override
    public void onPriceDown() {
        if (!quantityInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
            Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
            quantityInput.setText("");
            return;
        }
        if (quantityInput.getText() != null) {
            if (quantityInput.getText().toString().trim().equals("")) {
                quantityInput.setText("1");
            } else if (quantityInput.getText().toString().trim().equals("市價")) {
                return;
            } else {
                tickMode = 2;
                applyPriceStep();
            }
        }
    }

    @Override
    public void onVolUp() {
        if (priceInput.getText() != null) {
            if (priceInput.getText().toString().trim().equals("")) {
                priceInput.setText("1");
            } else {
                int price = Integer.parseInt(priceInput.getText().toString());
                if (price < 1) {
                    priceInput.setText("1");
                } else {
                    priceInput.setText(String.valueOf(price + 1));
                }
            }
        }
    }

    /**
     * Builds the views, wires the pickers, fields and step buttons, sets the starting side and,
     * for a fresh page, starts loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveBundle) {
        confirmLocked = true;
        super.onCreateView(inflater, container, saveBundle);
        setupViews();
        setupBestFive();
        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getMessage("EO_TRADE_OPTION_TITLE"));
        ((TextView) rootView.findViewById(ViewIds.tv_market)).setOnClickListener(marketClickListener);
        itemText = (TextView) (rootView.findViewById(ViewIds.tv_item));
        itemText.setOnClickListener(itemClickListener8);
        bsGroup = (SegmentedRadioGroup) rootView.findViewById(ViewIds.eo_rg_bs);
        bsGroup.setOnCheckedChangeListener(bsChangeListener);
        priceTypeButton = (Button) (rootView.findViewById(ViewIds.btn_price));
        priceTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = DialogHelper.createListDialog(activity, priceTypeNames, ACCInfo.getMessage("MSG_FUNC"), false, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        priceTypeButton.setText(priceTypeNames[position]);
                        applyPriceType(position);
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        quantityInput = (EditText) (rootView.findViewById(ViewIds.eo_et_price));
        quantityInput.addTextChangedListener(refreshWatcher);
        touchPriceEdit = (EditText) rootView.findViewById(ViewIds.eo_et_touch_price);
        // Tapping the price field empties it for new input.
        quantityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityInput.setText("");
            }
        });
        quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // One repeat touch listener drives the price and volume step buttons.
        RepeatTouchListener pt = new RepeatTouchListener();
        ((ImageButton) (rootView.findViewById(ViewIds.eo_btn_price_add)))
                .setOnTouchListener(pt);
        ((ImageButton) (rootView.findViewById(ViewIds.eo_btn_price_dec)))
                .setOnTouchListener(pt);
        rootView.findViewById(ViewIds.eo_btn_touch_price_dec).setOnClickListener(touchDecListener);
        rootView.findViewById(ViewIds.eo_btn_touch_price_add).setOnClickListener(touchAddListener);
        ((TableRow) (rootView.findViewById(ViewIds.eo_option_tr_item1))).setOnClickListener(optionPopClickListener);
        priceInput = (EditText) (rootView.findViewById(ViewIds.eo_et_vol));
        priceInput.setText("1");
        priceInput.addTextChangedListener(noOpWatcher);
        ((ImageButton) (rootView.findViewById(ViewIds.eo_btn_vol_add)))
                .setOnTouchListener(pt);
        ((ImageButton) (rootView.findViewById(ViewIds.eo_btn_vol_dec)))
                .setOnTouchListener(pt);
        dateText = (TextView) (rootView.findViewById(ViewIds.tv_date));
        strikeText = (TextView) (rootView.findViewById(ViewIds.tv_stprice));
        callPutText = (TextView) (rootView.findViewById(ViewIds.tv_cp));
        // With order box side selection enabled, getOrderSide() minus one is passed on; e.g. 2
        // gives "1", the buy side.
        if (orderOnly) {
            if (tradeAccounts == null) {
                if (accountInfo.isEnabled(0)) {
                    setBuySellSelection(String.valueOf(accountInfo.getOrderSide() - 1));
                } else {
                    setBuySellSelection(accInfo.getDefaultBuySell());
                }
            } else {
                if (stkItems == null) {
                    setBuySellSelection(accInfo.getDefaultBuySell());
                }
            }
        } else {
            setBuySellSelection(accInfo.getDefaultBuySell());
        }
        // A fresh page starts at loadStep 1 and posts message 0, which downloads or reuses the
        // catalogue.
        if (!suppressFlag) {
            loadStep = 1;
            loadHandler.sendEmptyMessage(0);
        }

        return rootView;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(LayoutIds.eo_order_option_v2, parent,
                false);
    }

    /**
     * Configures the order book view; tapping a price there copies it into the price field.
     */
    public void setupBestFive() {
        bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestTen);
        bestFiveView.setStageMode(3);
        bestFiveView.setShowTenPrice(true);
        bestFiveView.setVirtual(false);
        bestFiveView.setIsOrderPage(true);

        bestFiveView.setVisibility(View.VISIBLE);
        bestFiveView.setTextSize(DisplayUtil.getScaledSize(activity, 20));
        bestFiveView.setTopTextSize(DisplayUtil.getScaledSize(activity, 18));
        bestFiveView.setTopHeight(DisplayUtil.getScaledSize(activity, 20));
        bestFiveView.invalidate();

        bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
            @Override
            public void onBuyClick(STKItem item, int index, String price) {

                // The price is copied only under a limit type and never for the "--" placeholder.
                if (currentItem != null && !TextUtils.isEmpty(price) && !price.equals("--")) {
                    if (!priceTypeButton.getText().equals("限價")) {
                        return;
                    }
                    quantityInput.setText(price);
                }
            }

            @Override
            public void onSellClick(STKItem item, int index, String price) {
                if (currentItem != null && !TextUtils.isEmpty(price) && !price.equals("--")) {
                    if (!priceTypeButton.getText().equals("限價")) {
                        return;
                    }
                    quantityInput.setText(price);
                }
            }
        });
    }

    /**
     * Clears the "e" channel that subscribeQuote subscribed.
     */
    @Override
    public void unregisterTickListener() {
        super.unregisterTickListener();
        PublishTelegram.getInstance().sendClearMessage("e");
    }

    /**
     * Rejects non-tradable items, blocks a second submission, validates, builds the order and the
     * confirmation text, then shows the dialog or runs the password chain directly.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onConfirmClick() {
        if (stkItems != null) {
            if (stkItems.size() == 1 && stkItems.get(0) != null) {
                // A special tag whose first entry is "N" marks the item as not tradable, with its
                // second entry or a default message shown.
                String[] stkItemVal = StockCache.getSpecialTag(stkItems.get(0));
                if (stkItemVal != null && stkItemVal[0].equals("N")) {
                    if(stkItemVal[1] == null || stkItemVal[1].equals("")){
                        stkItemVal[1] = ACCInfo.getMessage("ITEM_NOT_TRADABLE");
                    }
                    postErrorDialog(stkItemVal[1]);
                    return;
                }
            }
        }

        // submitting blocks double taps; here it is cleared only when validation fails.
        if (!submitting) {
            submitting = true;
        } else {
            ToastUtil.show(activity,
                    ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
            return;
        }
        if (!validateOrder()) {
            submitting = false;
            return;
        }
        tradeInfo = buildTradeInfo(rootView);
        this.confirmView = LayoutInflater.from(activity).inflate(LayoutIds.accounts_check, null);
        // Buys use a fixed ARGB background, sells the colour from TradeUtility.getResultCode().
        if (tradeInfo.getBuySell().trim().equals("B")) {
            this.confirmView.setBackgroundColor(-72989);
        } else if (tradeInfo.getBuySell().trim().equals("S")) {
            this.confirmView.setBackgroundColor(TradeUtility.getResultCode());
        }
        ((TextView) (this.confirmView.findViewById(ViewIds.TV_Data)))
                .setTextColor(Color.BLACK);
        bindAccountText(this.confirmView);
        // Summary text shown in the dialog; the open/close line appears only when open/close
        // labels exist.
        String confirm = "交易所：" + marketName + '\n';
        confirm += "商品：" + tradeInfo.getProductName() + '\n';
        confirm += "履約月：" + tradeInfo.getContractMonth() + '\n';
        confirm += "買賣：" + tradeInfo.getBuySellLabel() + '\n';
        if (otradeNames != null) {
            confirm += "履約價：" + tradeInfo.getStrikePrice() + '\n';
            confirm += "買賣權：" + tradeInfo.getCallPutLabel() + '\n';
            confirm += "倉別：" + tradeInfo.getOpenCloseLabel() + '\n';
        } else {
            confirm += "履約價：" + tradeInfo.getStrikePrice() + '\n';
            confirm += "買賣權：" + tradeInfo.getCallPutLabel() + '\n';
        }
        confirm += "類別：" + priceTypeButton.getText().toString()
                + '\n';
        if(tradeInfo.getDisplayPrice().equals("市價")){
            confirm += "價格：" + tradeInfo.getDisplayPrice() + '\n';
        } else{
            confirm += "價格：" + tradeInfo.getDisplayPrice() + '\n';
        }

        if (!tradeInfo.getTouchPrice().equals("")) {
            confirm += ACCInfo.getMessage("TOUCH_PRICE") + tradeInfo.getTouchPrice() + '\n';
        }

        confirm += "數量：" + tradeInfo.getVolume() + "口";

        ((TextView) (this.confirmView.findViewById(ViewIds.TV_Data))).setText(confirm);
        // LinearLayout02 is removed from the inflated confirmation layout.
        LinearLayout layout = (LinearLayout) this.confirmView
                .findViewById(ViewIds.LinearLayout02);
        ViewGroup parent = (ViewGroup) (layout).getParent();
        parent.removeView(layout);
        // In order box mode with the confirmation view turned off, the same password chain as the
        // dialog's OK button runs at once.
        if (orderOnly) {
            if (accountInfo.isConfirmViewEnabled()) {
                showConfirmDialog();
            } else {
                if (!cancelling) {
                    cancelling = true;
                    OrderBoxSettings settings = accountInfo;
                    if (settings != null && settings.isEnabled(14)) {
                        checkOrderPassword();
                    } else if (TPParameters.getInstance().getTPWD() == 1 && accInfo.isSavePassword()) {
                        String rn = PrefStore.makeKey("HideTradeDialog", userGroup.getCurrentUser().getUserId());
                        byte[] rnBytes = CertificateUtils.load(activity, rn);
                        if (rnBytes != null) {
                            byte[] stamp = CertificateUtils.load(activity, PrefStore.makeKey("TWPD", userGroup.getCurrentUser().getUserId()));
                            tradeInfo.setTradePassword(FileStorage.decode(stamp));
                            onTradeReady();
                        } else {
                            showTradePasswordDialog();
                        }
                    } else {
                        if (TPParameters.getInstance().getCAPWD() != 0) {
                            showTransactionPasswordDialog();
                        } else {
                            onTradeReady();
                        }
                    }
                }
            }
        } else {
            showConfirmDialog();
        }
    }
}
