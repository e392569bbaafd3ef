package com.drateto.trade.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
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
import app.util.Base64Codec;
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
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestTenPopup;
import com.drateto.trade.widget.OrderPanelListener;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockKey;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import app.util.PhoneDialer;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FuturesOptionOrderPage extends BaseTrade implements Listener {

    /**
     * Set in onCreate to 1 when tpParameters supplies position types and to 0 otherwise; 1
     * switches the page to the position-type spinner (eo_sp_type2 plus eotreadSpinner) and hides
     * the day-trade checkbox. The field is static, so every instance reads the value set by the
     * most recently created page.
     */
    private static int multiProductMode;
    /**
     * Catalogue being requested: "ELIST", "OLIST", or "" after initEOView clears it. It is static
     * and works with EOCatalogManager's static loaded flags: a download is skipped only when this
     * still names the same list and that list is marked loaded, so clearing it in initEOView makes
     * the next page download again.
     */
    private static String fileType = "";
    /**
     * Non-empty while an option product file requested by requestOptionItem is outstanding;
     * parseFileResult uses it to read a GETFILE reply as series data rather than a catalogue, and
     * clears it once the series are parsed.
     */
    private static String pendingOptionId = "";

    /**
     * Rows for the month dialog, rebuilt by buildDateList from each GETRANGE reply; the month
     * click returns at once while this is null.
     */
    private ArrayList<DateItem> dateItems;
    /**
     * Sub-catalogues of the futures catalogue (ELIST), keyed by market code, built by
     * parseFileResult and read by getItemData when mode is futuresMode.
     */
    private Hashtable<String, EOSubCatalog> eListItems;
    /**
     * Same as eListItems, but for the options catalogue (OLIST), and read when mode is optionMode.
     */
    private Hashtable<String, EOSubCatalog> oListItems;
    /**
     * Month, contract code, row and side picked in the month dialog. saveSelection fills it before
     * the dialog opens, the DateListAdapter buttons overwrite it, applySelection shows it, and
     * clearView sets it back to null.
     */
    private OrderSelection selectedDate;
    PopOption optionPopup;
    private String[] itemNames;
    /**
     * Parsed GETOPTEX reply; showOptionPopup fills the shared popup model only when both this and
     * optionNames are set.
     */
    private OptionData optionData;
    ImageView marketButton;
    ImageView bidButton;
    ImageView itemButton;
    private String[] itemCodes;
    /**
     * Option series names from the product file, one per line and in file order; they are the keys
     * of priceTable and priceNames and the list that PopOption shows.
     */
    private String[] optionNames;
    private TextView marketText;
    private TextView itemText;
    private TextView monthText;
    private RadioGroup bsGroup;
    private Spinner typeSpinner;
    private Spinner otradeSpinner;
    private Spinner eotreadSpinner;
    private TextView dateText;
    private TextView strikeText;
    private TextView bsText;
    private TextView cpText;
    private EditText priceEdit;
    private EditText pendingVolumeView;
    private EditText touchPriceEdit;
    private EditText priceMemberEdit;
    private EditText touchPriceMemberEdit;
    private DratetoTextView buyQuoteText;
    private DratetoTextView sellQuoteText;
    private DratetoTextView dealQuoteText;
    private boolean showDayTrade;
    /**
     * Holds futuresMode or optionMode. Every branch that differs between the two compares this
     * string with them through equals, so a mode string that matches neither takes no branch.
     */
    private String mode;
    private StockCache optionContext;
    /**
     * Label text used as the futures mode key. initEOView reads it from labelProperties with a
     * string resource as the default, and it is also saved as MODE.
     */
    private String futuresMode;
    /**
     * Pricing of the quoted contract, built by transSTKData: a is the default price, b the step
     * used by the plus and minus buttons, c the fraction denominator taken from cBuy, d the comma
     * list of allowed order types, e the day-trade flag and f the I_0 tag. It is null before the
     * first quote and after clearView or a product change.
     */
    private EoItem priceInfo;
    private String optionMode;
    /**
     * Enabled products of the chosen market, as built by getItemData: a holds the count, b the
     * ';'-joined display names, c each entry name (used as itemCode), d each entry type, e empty
     * strings, and f each entry code sent in detail requests. All arrays share one index with
     * itemNames.
     */
    private EoItemList itemList;
    private EOCatalogManager productManager;
    /**
     * Contracts from the last GETRANGE reply. Entry 0 is the reference for the tradable check in
     * onConfirmClick and for the stop-price direction check in checkOrderInput. clearView sets it
     * to null.
     */
    private ArrayList<STKItem> stkItems;
    private BestTenPopup orderPanelController;
    private String[] marketNames = { "無" };
    /**
     * Order types shown in typeSpinner. Spinner positions index this array directly, so whenever
     * it is replaced the adapter must be rebuilt from it, which setPriceTypes does in the same
     * call.
     */
    private String[] priceTypes = { "限價", "市價", "停損限價", "停損市價" };
    private String[] futuresPriceTypes = { "限價", "市價", "停損限價", "停損市價" };
    private String[] optionPriceTypes = { "限價", "市價" };
    private String[] positionTypes = { "自動", "新倉", "平倉" };
    private String[] positionTypesMulti = { "自動", "新倉", "平倉" };
    /**
     * For each option series, the values parsed into BigDecimal; priceNames keeps the same values
     * as raw text. Both are keyed by series name in file order and handed to the option popup
     * model.
     */
    private LinkedHashMap<String, BigDecimal[]> priceTable = new LinkedHashMap<>();
    private LinkedHashMap<String, String[]> priceNames = new LinkedHashMap<>();
    /**
     * "B" or "S" once checkOrderInput has passed the side check; empty or "--" means no side was
     * chosen. buildTradeInfo copies it into the order.
     */
    private String bsCode = "";
    private String bsName = "";
    /**
     * Product code of the chosen item, taken from itemList.c, from the I_1 tag of a quote, or from
     * preset entry tradeAccounts[1]; it is sent as the order's market code.
     */
    private String itemCode = "";
    private String marketCode = "";
    // true when the price is quoted as an integer part plus a fraction numerator
    private boolean touchModeFlag = false;
    private String marketName = "";
    /**
     * Code of the option product whose file was requested last; detailHandler derives optionId
     * from it and the popup uses it as its title.
     */
    private String productCode = "";
    String secondaryCode = "";
    /**
     * Contract code to quote next. Step 5 of actionHandler requests it, buildDateList and the
     * month dialog set it, and onSaveInstanceState stores it as IDCODE.
     */
    private String pendingCode = "";
    /** 由儲存狀態還原的商品代碼 (IDCODE) */
    private String telegramCode = "";
    /**
     * Month suffix ending in ".IF", built by parseMonthCode; buildDateList uses it once to choose
     * pendingCode among the range reply's contracts and then clears it.
     */
    private String pendingSuffix = "";
    /**
     * Start-chain state, compared as 0, 1 and 2 by the request methods and onMessage. Reaching 2
     * posts uiHandler step 2 (initEOView); after that the request methods only reload the markets.
     * onDestroyView sets it back to 0.
     */
    private int initState = 0;
    // bit 1: first product file loaded, bit 2: following product file loaded
    private int loadedFlags = 0;
    /**
     * Best-five panel taken from orderPanelController in initQuoteButtons. When the popup exposes
     * none it stays null, and panel closing and ten-level updates are then skipped.
     */
    private OrderPanelListener orderPanel = null;
    /**
     * While true, setPriceView keeps the limit price already typed instead of filling in
     * priceInfo.a. It is cleared before each quote request and after each change of order type.
     */
    private boolean suppressPriceFill = false;
    /**
     * Option contract code built by detailHandler, ending in ".IO"; step 10 quotes it and
     * onSaveInstanceState stores it.
     */
    private String optionId = "";
    /**
     * Indexes of the chosen market and product in marketNames and itemNames; picking the same
     * index again in a dialog only closes the dialog. Both are saved and restored with the page.
     */
    private int marketIndex = 0;
    private int itemIndex = 0;
    /**
     * Saved futures month, restored in onCreate; onOrderUpdate shows it in monthText when the
     * restored mode was futures.
     */
    private String pendingMonth = "";
    private String pendingMode = "";
    private String pendingDate = "";
    private String pendingStrike = "";
    private String pendingCp = "";
    private String pendingBs = "";
    /**
     * Option id restored in onCreate; the next GETOPTEX reply quotes it once and then empties it.
     */
    private String restoredOptionId = "";

    /**
     * Posts each step of the file chain to the main thread. A step that arrives while the page is
     * paused is held and posted again on resume, so a late reply cannot rebuild views that are not
     * on screen.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Steps: 0 downloads or reuses the futures catalogue, 1 does the same for the options
            // catalogue, and 2 builds the view through initEOView.
            if (!paused) {
                int what = message.what;
                if (what == 0) {
                    requestEProductFile();
                } else if (what == 1) {
                    requestOProductFile();
                } else if (what == 2) {
                    initEOView();
                }
            } else {
                // Only one held step is kept: a second message that arrives while paused replaces
                // the first, and onResume posts the kept step again.
                droppedStep = message.what;
            }
        }
    };

    /**
     * Set by onPause and onDestroyView and cleared by onResume and onCreateView; uiHandler checks
     * it before running any step.
     */
    private boolean paused = false;
    /**
     * -1 means no step is waiting for onResume.
     */
    private int droppedStep = -1;

    /**
     * Receives the option picked in PopOption, shows it with setOrderInfo, turns it into optionId
     * and asks actionHandler to quote it.
     */
    private Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // message.obj must be a PopOptionFields, and firstA must hold at least six characters,
            // because characters 0 to 4 and 4 to 6 are cut from it below.
            PopOptionFields fields = (PopOptionFields) message.obj;
            setOrderInfo(fields);
            String symbol = productCode;
            // When firstA contains "W", every "O" in productCode is replaced by the last character
            // of firstA before the code is built. Example: productCode "XO" with a firstA ending
            // in "2" gives "X2".
            if (fields.firstA.contains("W")) {
                symbol = productCode.replace("O", fields.firstA.substring(fields.firstA.length() - 1, fields.firstA.length()));
            }
            // The option code joins the symbol, secondB, characters 4 to 6 of firstA formatted
            // together with the call/put flag flagI, and the first four characters of firstA
            // passed through transformString; the final form ends with ".IO".
            optionId = symbol + fields.secondB + TradeUtility.formatWithFlag(fields.firstA.substring(4, 6), fields.flagI)
                    + TradeUtility.transformString(fields.firstA.substring(0, 4));
            optionId = symbol + fields.secondB + TradeUtility.formatWithFlag(fields.firstA.substring(4, 6), fields.flagI)
                    + TradeUtility.transformString(fields.firstA.substring(0, 4)) + ".IO";
            // Step 10 requests a quote for optionId when it is non-empty.
            actionHandler.sendEmptyMessage(10);
        }
    };

    /**
     * Main-thread dispatcher for follow-up work: 3 parses the item list, 4 requests detail for the
     * product code in obj, 5 quotes pendingCode, 6 refreshes the form after a quote, 7 subscribes
     * to pushes, 8 redraws the quote cells, 9 runs after a sent order, and 10 quotes optionId.
     */
    private Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 3:
                    parseItemList();
                    break;
                case 4: {
                    // obj carries a code from itemList.f. Futures ask for the month range of that
                    // product; options download its product file.
                    String codeText = message.obj.toString();
                    if (mode.equals(futuresMode)) {
                        requestItemDetailList(codeText);
                        break;
                    }
                    if (mode.equals(optionMode)) {
                        requestOptionItem(codeText);
                    }
                    break;
                }
                case 5:
                    // suppressPriceFill is cleared first, so the price view built from the coming
                    // reply fills in the limit price again.
                    if (!pendingCode.equals("")) {
                        suppressPriceFill = false;
                        requestPriceQuote(pendingCode);
                    }
                    break;
                case 6:
                    updateItemData();
                    break;
                case 7:
                    // Step 7 arrives one second after the GETSTK reply, so a product or market
                    // change may have cleared currentItem in the meantime.
                    if (currentItem != null) {
                        subscribeQuote(currentItem.code);
                    }
                    break;
                case 8:
                    updateQuoteViews();
                    break;
                case 9:
                    // Clears the form after a sent order only when accountInfo.shouldResetAfterOrder() asks for it.
                    // The confirm button is reset in every case.
                    if (accountInfo.shouldResetAfterOrder()) {
                        clearView(true);
                    }
                    resetConfirmButton();
                    break;
                case 10:
                    if (!optionId.equals("")) {
                        suppressPriceFill = false;
                        requestPriceQuote(optionId);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener priceStepUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // tickMode 1 tells adjustPriceStep to move up the ladder; adjustPriceStep sets it back
            // to 0 after stepping.
            tickMode = 1;
            priceEdit.setText(adjustPriceStep(priceEdit.getText().toString()));
            priceEdit.setTextColor(Color.WHITE);
            onInputChanged();
        }
    };

    private View.OnClickListener priceStepDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tickMode = 2;
            priceEdit.setText(adjustPriceStep(priceEdit.getText().toString()));
            priceEdit.setTextColor(Color.WHITE);
            onInputChanged();
        }
    };

    private View.OnClickListener marketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Picking the market already selected only closes the dialog. Any other pick loads
            // that market's products through getItemData, blanks the month and clears the form
            // while keeping the side (clearView(false)).
            alertDialog = DialogHelper.createListDialog(activity, marketNames, "選擇交易所", true,
                    new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (marketIndex == position) {
                        alertDialog.dismiss();
                        return;
                    }
                    DebugLog.log("[Market selected]");
                    marketIndex = position;
                    // productManager.getCodes() runs parallel to marketNames, so position selects
                    // the same market in both arrays.
                    String[] codes = productManager.getCodes();
                    if (codes != null) {
                        marketName = marketNames[position];
                        marketCode = codes[position];
                        marketText.setText(marketName);
                        getItemData(marketCode);
                    }
                    if (monthText != null) {
                        monthText.setText("");
                    }
                    clearView(false);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    };

    /**
     * Position types are read straight from eotreadSpinner when the order is built and summarised,
     * so a change needs no handling here.
     */
    private AdapterView.OnItemSelectedListener eotreadSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Set on typeSpinner in onCreateView; setPriceTypes replaces it with priceTypeSelectListener
     * once a quote arrives. Until then, a change rebuilds the price fields from priceInfo through
     * setPriceViewByItem.
     */
    private AdapterView.OnItemSelectedListener typeSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            setPriceViewByItem();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The item dialog lists itemNames, which is in the same order as itemList, so the
            // clicked position indexes every itemList array.
            alertDialog = DialogHelper.createListDialog(activity, itemNames, "選擇商品", true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (itemIndex == position) {
                        alertDialog.dismiss();
                        return;
                    }
                    itemIndex = position;
                    // With no enabled product, the confirm button is disabled and a message is
                    // shown; the next successful pick enables the button again.
                    if (itemList.a < 1) {
                        rootView.findViewById(ViewIds.But_Confirm).setEnabled(false);
                        postProgress("此交易所無可交易商品!不可下單!");
                        return;
                    }
                    rootView.findViewById(ViewIds.But_Confirm).setEnabled(true);
                    // The price is cleared and, when preset data exists with at least six entries,
                    // refilled from tradeAccounts[5]; without preset data the month is blanked
                    // instead.
                    if (itemNames != null) {
                        priceEdit.setText("");
                        if (tradeAccounts == null) {
                            if (monthText != null) {
                                monthText.setText("");
                            }
                        } else if (tradeAccounts.length >= 6) {
                            priceEdit.setText(tradeAccounts[5]);
                        }
                        String itemName = itemNames[position];
                        // Display names look like "type[name]". The part before '[' is trimmed and
                        // compared with each itemList.d entry. Every match appends its itemList.e
                        // code to a ';'-joined list and sets itemCode, so the last match wins.
                        // Example: "Metal[AB]" compares "Metal".
                        String name = itemName.contains("[") ? itemName.substring(0, itemName.indexOf("[")) : itemName;
                        String codes = "";
                        for (int i = 0; i < itemList.a; i++) {
                            if (itemList.d[i].trim().equals(name.trim())) {
                                if (!codes.equals("")) {
                                    codes = codes + ";" + itemList.e[i];
                                } else {
                                    codes = itemList.e[i];
                                }
                                itemCode = itemList.c[i];
                            }
                        }
                        setItemCodes(codes);
                        itemText.setText(itemName);
                    }
                    // Requests go out with itemList.f[position]: futures ask for the month range,
                    // options for the product file.
                    if (mode.equals(futuresMode)) {
                        requestItemDetailList(itemList.f[position]);
                    } else if (mode.equals(optionMode)) {
                        requestOptionItem(itemList.f[position]);
                    }
                    // Without preset data, and with the account's volume setting switched on, the
                    // volume field takes the configured default.
                    if (tradeAccounts == null && orderOnly && accountInfo.isEnabled(5) && accountInfo.isSetting5Enabled()) {
                        pendingVolumeView.setText(accountInfo.getSetting13());
                    }
                    // The old quote and priceInfo are dropped and the best-five panel is closed,
                    // so nothing from the previous product can be ordered before the new quote
                    // arrives.
                    clearPriceInputs();
                    priceInfo = null;
                    if (orderPanel != null) {
                        orderPanel.onClose();
                    }
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    };

    private View.OnClickListener monthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dateItems == null) {
                return;
            }
            String month = monthText.getText().toString();
            // A shown month and side are saved first, so the dialog marks them and a confirm
            // without any change can be detected.
            if (!month.equals("") && !month.equals("--")) {
                saveSelection();
            }
            // The dialog rows come from dateItems through DateListAdapter, whose buttons write
            // selectedDate.
            ListView listView = (ListView) LayoutInflater.from(activity).inflate(LayoutIds.fo_future_date_listview, null);
            listView.setAdapter(new DateListAdapter(activity, dateItems));
            String itemName = itemText.getText().toString();
            String title = getResources().getString(StringIds.fo_itemlist_title_text);
            alertDialog = DialogHelper.showSimpleDialog(activity, title, itemName, listView, "確認", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (selectedDate == null) {
                        return;
                    }
                    // Confirming the month and side already shown does nothing. Otherwise
                    // applySelection shows the choice; runOnUiThread runs it at once on the main
                    // thread, so monthText's tag already holds the chosen contract code when it is
                    // read into pendingCode and quoted by step 5.
                    if (selectedDate.month.equals(monthText.getText().toString()) && (selectedDate.side.equals("B")
                            && bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy
                            || selectedDate.side.equals("S") && bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell)) {
                        return;
                    }
                    applySelection();
                    pendingCode = monthText.getTag().toString();
                    actionHandler.sendEmptyMessage(5);
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.cancel();
                }
            });
            alertDialog.show();
        }
    };

    private RadioGroup.OnCheckedChangeListener bsCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each branch keeps the radio state and the page background in step: the buy colour,
            // the sell colour, or the neutral colour when the group was cleared (checkedId -1).
            if (checkedId == ViewIds.eo_rb_buy) {
                ((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
            } else if (checkedId == ViewIds.eo_rb_sell) {
                ((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).setChecked(true);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
            } else if (checkedId == -1) {
                ((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).setChecked(false);
                ((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).setChecked(false);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
            }
        }
    };

    private View.OnClickListener bidClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentItem != null) {
                // The cell's text is the quoted price. buildPriceQuote splits it into integer text
                // and a numerator when the contract is priced in fractions; an empty part leaves
                // its field untouched.
                String text = ((DratetoTextView) view).getText();
                if (!TextUtils.isEmpty(text) && !text.equals("--")) {
                    StockKey quote = buildPriceQuote(currentItem, text);
                    if (!quote.code.equals("")) {
                        priceEdit.setText(quote.code);
                        priceEdit.setTag("M1");
                    }
                    if (!quote.market.equals("")) {
                        priceMemberEdit.setText(quote.market);
                    }
                    // A price taken from the panel implies a limit order, so the type spinner is
                    // moved to the limit type unless it is already there.
                    selectDefaultType();
                    // accountInfo.getPriceMode() sets what a click implies: 2 means clicking the bid makes a
                    // buy, 3 means clicking the bid makes a sell, and 1 changes nothing.
                    if (orderOnly && accountInfo.isEnabled(2) && accountInfo.getPriceMode() != 1) {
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
     * Mirror of bidClickListener with the sides swapped: price mode 2 makes a tap on the ask a
     * sell, and mode 3 makes it a buy.
     */
    private View.OnClickListener askClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentItem != null) {
                String text = ((DratetoTextView) view).getText();
                if (!TextUtils.isEmpty(text) && !text.equals("--")) {
                    StockKey quote = buildPriceQuote(currentItem, text);
                    if (!quote.code.equals("")) {
                        priceEdit.setText(quote.code);
                        priceEdit.setTag("M1");
                    }
                    if (!quote.market.equals("")) {
                        priceMemberEdit.setText(quote.market);
                    }
                    selectDefaultType();
                    if (orderOnly && accountInfo.isEnabled(2) && accountInfo.getPriceMode() != 1) {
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

    private View.OnClickListener volAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty field becomes 1, a value below 1 becomes 1, and anything else goes up by
            // one. Example: "0" gives "1", "4" gives "5".
            if (pendingVolumeView.getText() != null) {
                if (pendingVolumeView.getText().toString().trim().equals("")) {
                    pendingVolumeView.setText("1");
                } else {
                    int volume = Integer.parseInt(pendingVolumeView.getText().toString());
                    if (volume < 1) {
                        pendingVolumeView.setText("1");
                    } else {
                        pendingVolumeView.setText(String.valueOf(volume + 1));
                    }
                }
            }
        }
    };

    private View.OnClickListener volDecListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Never goes below 1: an empty field or a value of 1 or less gives "1", otherwise one
            // is taken off. Example: "3" gives "2", "1" stays "1".
            if (pendingVolumeView.getText() != null) {
                if (pendingVolumeView.getText().toString().trim().equals("")) {
                    pendingVolumeView.setText("1");
                } else {
                    int volume = Integer.parseInt(pendingVolumeView.getText().toString());
                    if (volume <= 1) {
                        pendingVolumeView.setText("1");
                    } else {
                        pendingVolumeView.setText(String.valueOf(volume - 1));
                    }
                }
            }
        }
    };

    private View.OnClickListener priceDecListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String price = priceEdit.getText().toString();
            // A market-type price field holds text rather than a number, so the minus button does
            // nothing there.
            if (!price.equals("市價") && !price.equals("停損市價")) {
                String member = "";
                // Only an optionally signed decimal is stepped; anything else shows a format toast
                // and empties the field. Example: "12.5" passes, "12,5" is cleared.
                if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    priceEdit.setText("");
                    return;
                }
                // In fraction mode the minus button works on the numerator field; the integer
                // field changes only when the numerator is zero.
                if (touchModeFlag) {
                    if (priceEdit.getText() != null) {
                        if (price.trim().equals("")) {
                            priceEdit.setText("1");
                        } else if (!price.equals("市價")) {
                            if (priceMemberEdit.getText().toString().equals("")) {
                                priceMemberEdit.setText("0");
                            }
                            String memberText = priceMemberEdit.getText().toString();
                            BigDecimal decimal = new BigDecimal(memberText);
                            // A zero numerator is passed to formatPairAlt as the full denominator
                            // priceInfo.c together with the step, and the integer part is lowered
                            // by one below, so stepping down from 105 with 0 moves into 104.
                            if (decimal.doubleValue() >= 0.0 && priceInfo.b != null) {
                                if (Double.parseDouble(memberText) == 0.0) {
                                    member = tradeUtility.formatPairAlt(priceInfo.c, priceInfo.b);
                                } else {
                                    member = tradeUtility.formatPairAlt(memberText, priceInfo.b);
                                }
                                // a zero numerator borrows one from the integer part
                                if (decimal.doubleValue() == 0.0) {
                                    // An integer part containing a dot is cut at the dot before
                                    // parseInt, e.g. "105.0" becomes "105" and then "104".
                                    String integerText = priceEdit.getText().toString().trim();
                                    if (integerText.contains(".")) {
                                        priceEdit.setText(integerText.substring(0, integerText.indexOf(".")));
                                    }
                                    int value = Integer.parseInt(priceEdit.getText().toString().trim()) - 1;
                                    priceEdit.setText(String.valueOf(value));
                                }
                            }
                            // Results such as "5.00" are shortened to "5"; the pattern needs
                            // digits, a dot and nothing but zeros, so "5.50" is kept as it is.
                            String result = member.matches("^\\d+\\.[0]+$") ? member.substring(0, member.indexOf(".")) : member;
                            priceMemberEdit.setText(result);
                        }
                    }
                } else if (priceEdit.getText() != null) {
                    if (price.trim().equals("")) {
                        priceEdit.setText("1");
                    } else if (!price.trim().equals("市價")) {
                        // In decimal mode the price and the step go through formatPairAlt, and
                        // trailing zeros are trimmed from the result.
                        String value = priceEdit.getText().toString();
                        if (priceInfo != null) {
                            value = tradeUtility.formatPairAlt(value, priceInfo.b);
                        }
                        String result = PriceFormatUtils.trimTrailingZeros(value);
                        priceEdit.setText(result);
                    }
                }
            }
        }
    };

    private View.OnClickListener touchPriceDecListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String member = "";
            if (touchModeFlag) {
                if (touchPriceEdit.getText() != null) {
                    if (touchPriceEdit.getText().toString().trim().equals("")) {
                        touchPriceEdit.setText("1");
                    } else {
                        if (touchPriceMemberEdit.getText().toString().equals("")) {
                            touchPriceMemberEdit.setText("0");
                        }
                        // The numerator is parsed with parseScaled. The number of places used to
                        // format the result depends on the scaled step: below 10 gives 4 places,
                        // below 100 gives 3, anything else 2.
                        long memberValue = PriceFormatUtils.parseScaled(touchPriceMemberEdit.getText().toString());
                        int scale = 2;
                        if (memberValue >= 0L) {
                            if (priceInfo.b != null) {
                                long tick = PriceFormatUtils.parseScaled(priceInfo.b);
                                if (tick < 10L) {
                                    scale = 4;
                                } else if (tick < 100L) {
                                    scale = 3;
                                }
                                long result;
                                // From a zero numerator the step is taken off the scaled
                                // denominator and the integer field drops by one, so the fraction
                                // moves from the bottom of one whole number to the top of the
                                // whole number below it.
                                if (memberValue == 0L) {
                                    result = PriceFormatUtils.parseScaled(priceInfo.c) - tick;
                                } else {
                                    result = memberValue - tick;
                                }
                                if (memberValue == 0L) {
                                    String integerText = touchPriceEdit.getText().toString().trim();
                                    if (integerText.contains(".")) {
                                        touchPriceEdit.setText(integerText.substring(0, integerText.indexOf(".")));
                                    }
                                    int value = Integer.parseInt(touchPriceEdit.getText().toString().trim()) - 1;
                                    member = PriceFormatUtils.formatScaled(result);
                                    touchPriceEdit.setText(String.valueOf(value));
                                } else {
                                    member = PriceFormatUtils.formatScaled(result);
                                }
                            } else {
                                // With no step value, the scaled numerator is lowered by one unit
                                // and written as a plain number.
                                member = String.valueOf(memberValue - 1L);
                            }
                        }
                        String formatted = tradeUtility.formatLevel(scale, member);
                        String text = formatted.matches("^\\d+\\.[0]+$") ? formatted.substring(0, formatted.indexOf(".")) : formatted;
                        touchPriceMemberEdit.setText(text);
                    }
                }
            } else if (touchPriceEdit.getText() != null) {
                if (touchPriceEdit.getText().toString().trim().equals("")) {
                    touchPriceEdit.setText("1");
                } else {
                    String value = touchPriceEdit.getText().toString();
                    if (priceInfo != null) {
                        // Decimal mode combines the stop price and the step with joinThree using
                        // "-".
                        value = tradeUtility.joinThree("-", value, priceInfo.b);
                    }
                    String result = PriceFormatUtils.trimTrailingZeros(value);
                    touchPriceEdit.setText(result);
                }
            }
        }
    };

    private View.OnClickListener priceAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String price = priceEdit.getText().toString();
            if (!price.equals("市價") && !price.equals("停損市價")) {
                String member = "";
                if (!price.matches("^[-]?\\d+(\\.\\d+)?$")) {
                    Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    priceEdit.setText("");
                    return;
                }
                if (touchModeFlag) {
                    if (priceEdit.getText() != null) {
                        if (price.trim().equals("")) {
                            priceEdit.setText("1");
                        } else if (!price.equals("市價")) {
                            if (priceMemberEdit.getText().toString().equals("")) {
                                priceMemberEdit.setText("0");
                            }
                            String memberText = priceMemberEdit.getText().toString();
                            // A negative numerator is kept as typed; only a numerator of zero or
                            // more is stepped.
                            if (new BigDecimal(memberText).floatValue() >= 0.0F) {
                                if (priceInfo.b != null) {
                                    // The step is added to the numerator with joinThree. When the
                                    // scaled sum equals the scaled denominator, the numerator
                                    // rolls over to 0 and the integer field goes up by one.
                                    // Example: 105 with 31/32 and a step of 1 becomes 106 with 0.
                                    member = tradeUtility.joinThree("+", memberText, priceInfo.b);
                                    // a full numerator carries one into the integer part
                                    if (PriceFormatUtils.parseScaled(member) == PriceFormatUtils.parseScaled(priceInfo.c)) {
                                        String integerText = priceEdit.getText().toString().trim();
                                        if (integerText.contains(".")) {
                                            priceEdit.setText(integerText.substring(0, integerText.indexOf(".")));
                                        }
                                        int value = Integer.parseInt(priceEdit.getText().toString().trim()) + 1;
                                        priceEdit.setText(String.valueOf(value));
                                        member = "0";
                                    }
                                }
                            } else {
                                member = memberText;
                            }
                            String result = member.matches("^\\d+\\.[0]+$") ? member.substring(0, member.indexOf(".")) : member;
                            priceMemberEdit.setText(result);
                        }
                    }
                } else if (priceEdit.getText() != null) {
                    if (price.trim().equals("")) {
                        priceEdit.setText("1");
                    } else if (!priceEdit.getText().toString().equals("市價")) {
                        String value = priceEdit.getText().toString();
                        if (priceInfo != null) {
                            value = tradeUtility.joinThree("+", value, priceInfo.b);
                        }
                        String result = PriceFormatUtils.trimTrailingZeros(value);
                        priceEdit.setText(result);
                    }
                }
            }
        }
    };

    private View.OnClickListener touchPriceAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String member = "";
            if (touchModeFlag) {
                if (touchPriceEdit.getText() != null) {
                    if (touchPriceEdit.getText().toString().trim().equals("")) {
                        touchPriceEdit.setText("1");
                    } else {
                        boolean empty = touchPriceMemberEdit.getText().toString().equals("");
                        // next stays "0" when the sum reaches the denominator, so the numerator
                        // rolls over to 0 while the integer field goes up by one; otherwise next
                        // holds the formatted sum.
                        String next = "0";
                        if (empty) {
                            touchPriceMemberEdit.setText("0");
                        }
                        long memberValue = PriceFormatUtils.parseScaled(touchPriceMemberEdit.getText().toString());
                        int scale = 2;
                        if (memberValue >= 0L) {
                            if (priceInfo.b != null) {
                                long tick = PriceFormatUtils.parseScaled(priceInfo.b);
                                if (tick < 10L) {
                                    scale = 4;
                                } else if (tick < 100L) {
                                    scale = 3;
                                }
                                long result = memberValue + tick;
                                if (result == PriceFormatUtils.parseScaled(priceInfo.c)) {
                                    String integerText = touchPriceEdit.getText().toString().trim();
                                    if (integerText.contains(".")) {
                                        touchPriceEdit.setText(integerText.substring(0, integerText.indexOf(".")));
                                    }
                                    int value = Integer.parseInt(touchPriceEdit.getText().toString().trim()) + 1;
                                    touchPriceEdit.setText(String.valueOf(value));
                                } else {
                                    next = PriceFormatUtils.formatScaled(result);
                                }
                                member = next;
                            } else {
                                // With no step value, the scaled numerator is raised by one unit.
                                member = String.valueOf(memberValue + 1L);
                            }
                        }
                        String formatted = tradeUtility.formatLevel(scale, member);
                        String text = formatted.matches("^\\d+\\.[0]+$") ? formatted.substring(0, formatted.indexOf(".")) : formatted;
                        touchPriceMemberEdit.setText(text);
                    }
                }
            } else if (touchPriceEdit.getText() != null) {
                if (touchPriceEdit.getText().toString().trim().equals("")) {
                    touchPriceEdit.setText("1");
                } else {
                    String value = touchPriceEdit.getText().toString();
                    if (priceInfo != null) {
                        value = tradeUtility.joinThree("+", value, priceInfo.b);
                    }
                    String result = PriceFormatUtils.trimTrailingZeros(value);
                    touchPriceEdit.setText(result);
                }
            }
        }
    };

    /**
     * Installed by setPriceTypes. It redraws the price rows for the chosen type and then
     * re-enables the limit price fill for later redraws.
     */
    private AdapterView.OnItemSelectedListener priceTypeSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            setPriceView(position);
            suppressPriceFill = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private View.OnClickListener quoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view's tag names the quote field ("BUY", "SELL" or "DEAL"), and
            // StockItemHelper.v returns that field's values in code and market. Nothing is copied
            // while a market type is selected or no price is shown.
            StockKey quote = StockItemHelper.v(((DratetoTextView) view).getTag().toString(), currentItem);
            String price = quote.code;
            if (!price.equals("") && !price.equals("--") && !typeSpinner.getSelectedItem().toString().equals("市價")
                    && !typeSpinner.getSelectedItem().toString().equals("停損市價")) {
                priceEdit.setText(price);
                priceMemberEdit.setText(quote.market);
            }
        }
    };

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (optionNames == null) {
                return;
            }
            // showOptionPopup refreshes the shared StockCache model first, so the PopOption built
            // next reads the current series, values and selection; the user's choice comes back
            // through detailHandler.
            showOptionPopup();
            optionPopup = new PopOption(activity, optionNames, optionContext.getCache(), detailHandler, true, false);
            optionPopup.showPopup(view);
        }
    };

    /**
     * Checks the form in a fixed order and stops at the first failure with an error dialog: price
     * present, price format for limit types, side, stop price, quantity within EO_ORDER_LIMIT,
     * month or date, certificate, and finally a direction rule for stop orders under one company
     * code. It sets bsCode and bsName as a side effect, and buildTradeInfo reads them next. When
     * every check passes, it returns the certificate readiness.
     */
    private boolean checkOrderInput() {
        String priceText = priceEdit.getText().toString().trim();
        String priceMemberText = priceMemberEdit.getText().toString().trim();
        String priceType = priceTypes[typeSpinner.getSelectedItemPosition()];
        // The price passes when it is non-empty and, outside fraction mode, not "0". In fraction
        // mode the numerator must be non-empty too, and "0" with numerator "0" is refused.
        // Example: "0" with "16" passes in fraction mode, "0" with "0" does not.
        if (!(!priceText.equals("") && (!priceText.equals("0") || touchModeFlag)
                && (!touchModeFlag || !priceText.equals("") && !priceMemberText.equals(""))
                && (!priceText.equals("0") || !priceMemberText.equals("0")))) {
            postErrorDialog(ACCInfo.getText("O_P_EMPTY"));
            return false;
        }
        // Only the limit and stop-limit types are format-checked; market types hold the text 市價 in
        // the price field.
        if (priceType.equals("限價") || priceType.equals("停損限價")) {
            if (!priceText.matches("^\\d+(\\.\\d+)?$")) {
                postErrorDialog(ACCInfo.getText("EO_PRICE_FORMAT_ERROR"));
                return false;
            }
            if (touchModeFlag && !priceMemberText.matches("^\\d+(\\.\\d+)?$")) {
                postErrorDialog(ACCInfo.getText("EO_PRICE_FORMAT_ERROR"));
                return false;
            }
        }
        bsCode = "";
        // Futures read the side from the radio group. The option path reads bsText's tag, and any
        // tag other than "B" is labelled as a sell.
        if (mode.equals(futuresMode)) {
            if (bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_buy) {
                bsCode = "B";
                bsName = "買進";
            } else if (bsGroup.getCheckedRadioButtonId() == ViewIds.eo_rb_sell) {
                bsCode = "S";
                bsName = "賣出";
            }
        } else if (mode.equals(optionMode)) {
            if (bsText.getTag() != null) {
                bsCode = bsText.getTag().toString().trim();
                if (bsCode.equals("B")) {
                    bsName = "買進";
                } else {
                    bsName = "賣出";
                }
            } else {
                bsCode = "";
            }
        }
        if (bsCode.equals("") || bsCode.equals("--")) {
            postErrorDialog("請選擇買賣別!!");
            return false;
        }
        if (priceType.equals("停損限價") || priceType.equals("停損市價")) {
            // Stop types need a stop price that is neither empty nor "0" and is a plain decimal.
            // In fraction mode its numerator may be empty, but it must be a decimal when given.
            String triggerText = touchPriceEdit.getText().toString().trim();
            String triggerMemberText = touchPriceMemberEdit.getText().toString().trim();
            if (triggerText.equals("") || triggerText.equals("0")) {
                postErrorDialog(ACCInfo.getText("O_P_EMPTY"));
                return false;
            }
            if (!triggerText.matches("^\\d+(\\.\\d+)?$")) {
                postErrorDialog(ACCInfo.getText("EO_PRICE_FORMAT_ERROR"));
                return false;
            }
            if (touchModeFlag && !TextUtils.isEmpty(triggerMemberText) && !triggerMemberText.matches("^\\d+(\\.\\d+)?$")) {
                postErrorDialog(ACCInfo.getText("EO_PRICE_FORMAT_ERROR"));
                return false;
            }
        }
        String quantityText = pendingVolumeView.getText().toString().trim();
        String maxQty = ACCInfo.getText("EO_ORDER_LIMIT");
        // The quantity must be non-empty, not "0", and no larger than the EO_ORDER_LIMIT text read
        // as an int; both values go through parseInt. In the out-of-range message, the first "0"
        // character is replaced by the limit.
        if (quantityText.equals("") || quantityText.equals("0")) {
            postErrorDialog(ACCInfo.getText("O_Q_EMPTY"));
            return false;
        }
        if (Integer.parseInt(quantityText) > Integer.parseInt(maxQty)) {
            postErrorDialog(ACCInfo.getText("EO_ORDER_OUT_OF_RANGE").replaceFirst("[0]", String.valueOf(maxQty)));
            return false;
        }
        String monthValue;
        // Futures check the month text and the option path checks the date text; "--" is the
        // placeholder left after clearing.
        if (mode.equals(futuresMode)) {
            monthValue = monthText.getText().toString().trim();
        } else if (mode.equals(optionMode)) {
            monthValue = dateText.getText().toString().trim();
        } else {
            monthValue = "";
        }
        if (monthValue.equals("") || monthValue.equals("--")) {
            postErrorDialog(ACCInfo.getText("GO_DATESET_ERROR"));
            return false;
        }
        boolean ready;
        // When a certificate is needed and missing, a login flow starts if the login helper holds
        // REDIRECT_CAAPPLY set to "Y"; otherwise a missing-certificate dialog is shown. ready
        // stays false, and the method still runs the later checks before returning it.
        if (userInfo.getOptionDetail().isNeedCA()) {
            ready = CertSignFacade.checkCertAvailable(activity, brokerId, userInfo.getAccountId());
            if (!ready) {
                String redirect;
                if (tpLibAdapter.getLoginHelper().containsKey("REDIRECT_CAAPPLY")) {
                    redirect = ((String[]) tpLibAdapter.getLoginHelper().getValue("REDIRECT_CAAPPLY"))[0];
                } else {
                    redirect = null;
                }
                if (redirect != null && redirect.equals("Y")) {
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    loginInfo.SN = "G:" + accInfo.getCompanyCode() + CommonInfo.j();
                    loginInfo.TimeMargin = AppConfigHelper.getServerTime();
                    loginInfo.PhoneModel = DeviceConfig.b;
                    loginInfo.PhoneIMEI = DeviceConfig.n;
                    TPLibAdapter adapter = tpLibAdapter;
                    new LoginController(adapter.getLoginHelper(), loginInfo, adapter.loginCallback).start();
                } else {
                    showCertificateNotExistDialog();
                }
            }
        } else {
            ready = true;
        }
        // For one company code, stop orders are checked against a reference price: the last deal,
        // or yesterday's close when the deal is empty or "0". A buy stop must be at or above the
        // reference, and a stop-limit buy's limit above the stop. A sell stop must be at or below
        // the reference, and a stop-limit sell's limit below the stop. Example: a reference of 100
        // refuses a buy stop at 99.
        if (accInfo.getCompanyCode().toUpperCase().equals("MLS")
                && (priceType.equals("停損限價") || priceType.equals("停損市價"))) {
            if (bsCode.equals("B")) {
                String touchPrice = getTouchPrice();
                String deal = stkItems.get(0).deal;
                String refPrice = stkItems.get(0).deal == null || stkItems.get(0).deal.equals("")
                        || stkItems.get(0).deal.equals("0") ? stkItems.get(0).yClose : deal;
                if (!(Double.parseDouble(touchPrice) >= Double.parseDouble(refPrice))) {
                    postErrorDialog(ACCInfo.getText("MLS_EO_ALERT_MSG1"));
                    return false;
                }
                if (priceType.equals("停損限價")
                        && Double.parseDouble(getOrderPrice()) <= Double.parseDouble(getTouchPrice())) {
                    postErrorDialog(ACCInfo.getText("MLS_EO_ALERT_MSG2"));
                    return false;
                }
            } else if (bsCode.equals("S")) {
                String touchPrice = getTouchPrice();
                String deal = stkItems.get(0).deal;
                String refPrice = stkItems.get(0).deal == null || stkItems.get(0).deal.equals("")
                        || stkItems.get(0).deal.equals("0") ? stkItems.get(0).yClose : deal;
                if (!(Double.parseDouble(touchPrice) <= Double.parseDouble(refPrice))) {
                    postErrorDialog(ACCInfo.getText("MLS_EO_ALERT_MSG3"));
                    return false;
                }
                if (priceType.equals("停損限價")
                        && Double.parseDouble(getOrderPrice()) >= Double.parseDouble(getTouchPrice())) {
                    postErrorDialog(ACCInfo.getText("MLS_EO_ALERT_MSG4"));
                    return false;
                }
            }
        }
        return ready;
    }

    /**
     * Drops the quote, then empties every price input, hides the stop-price row and makes the
     * numerator row invisible so that it keeps its space in the layout.
     */
    private void clearPriceInputs() {
        clearQuote();
        priceEdit.setText("");
        priceEdit.setTextColor(Color.WHITE);
        priceMemberEdit.setText("");
        touchPriceEdit.setText("");
        touchPriceMemberEdit.setText("");
        rootView.findViewById(ViewIds.eo_layout_touch_price).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.eo_layout_price_member).setVisibility(View.INVISIBLE);
    }

    private void clearQuote() {
        // currentItem.code is read before currentItem is set to null, and the listener is removed
        // only when it is registered; the three quote cells then show "--" in white.
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            PublishTelegram.getInstance().sendStocksByList("e", currentItem.code);
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        currentItem = null;
        buyQuoteText.setText("--");
        buyQuoteText.setTextColor(Color.WHITE);
        buyQuoteText.postInvalidate();
        dealQuoteText.setText("--");
        dealQuoteText.setTextColor(Color.WHITE);
        dealQuoteText.postInvalidate();
        sellQuoteText.setText("--");
        sellQuoteText.setTextColor(Color.WHITE);
        sellQuoteText.postInvalidate();
    }

    /**
     * resetBuySell true also clears the side. false keeps it, as after a market change; the start
     * chain and a finished order pass true.
     */
    private void clearView(boolean resetBuySell) {
        DebugLog.log("ClearViewData(" + resetBuySell + ")");
        clearPriceInputs();
        stkItems = null;
        priceInfo = null;
        selectedDate = null;
        monthText.setText("--");
        typeSpinner.setSelection(0);
        pendingVolumeView.setText("1");
        // In orderOnly mode the default volume setting replaces the plain 1.
        if (orderOnly) {
            pendingVolumeView.setText(accountInfo.getSetting13());
        }
        if (resetBuySell) {
            setBuySell("");
        }
        dateText.setText("--");
        strikeText.setText("--");
        cpText.setText("--");
        bsText.setText("--");
        cpText.setText("--");
        if (otradeSpinner.isShown()) {
            otradeSpinner.setSelection(0);
        }
        orderPanel.onClose();
    }

    /**
     * Step 0 of the start chain. In state 0 it downloads ELIST, unless the static flags show that
     * list already loaded, in which case it jumps to step 2. In any later state, which is how
     * initEOView calls it, it selects ELIST and loads the markets.
     */
    private void requestEProductFile() {
        boolean needFile;
        if (fileType.equals("ELIST") && EOCatalogManager.elistLoaded) {
            needFile = false;
        } else {
            needFile = true;
        }
        DebugLog.log("eo_options_getfile(getEListFile=" + needFile + ",INIT_STATE=" + initState + ")");
        if (needFile && initState == 0) {
            fileType = "ELIST";
            // The server path uses a backslash and the broker code from accInfo.getCompanyCode().
            String path = "PCOMS\\" + accInfo.getCompanyCode();
            // The stored version and the path PCOMS\ plus the company code go into the download
            // request; the request index is kept in selectedIndex.
            String version = productManager.getVersion(fileType);
            String query = QueryBuilder.getInstance().buildFileDownload(fileType, version, path, ".txt");
            selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", query, this);
        } else if (initState == 0) {
            initState = 2;
            uiHandler.sendEmptyMessage(2);
        } else {
            productManager.setCurrentType("ELIST");
            initMarket();
        }
    }

    /**
     * Futures: asks for the contracts of the product with range arguments 0 and 100; the GETRANGE
     * reply becomes stkItems and the month list.
     */
    private void requestItemDetailList(String code) {
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", QueryBuilder.getInstance().buildRangeDefault(code, 0, 100), this);
    }

    /**
     * Step 1, the options twin of requestEProductFile. It downloads OLIST only in state 1. When
     * OLIST is already loaded in state 1 it moves straight to step 2, and in other states it
     * selects OLIST and loads the markets.
     */
    private void requestOProductFile() {
        boolean needFile;
        if (fileType.equals("OLIST") && EOCatalogManager.olistLoaded) {
            needFile = false;
        } else {
            needFile = true;
        }
        DebugLog.log("eo_options_getfile(getOListFile=" + needFile + ",INIT_STATE=" + initState + ")");
        if (needFile && initState == 1) {
            fileType = "OLIST";
            String path = "PCOMS\\" + accInfo.getCompanyCode();
            String query = QueryBuilder.getInstance().buildFileDownload(fileType, productManager.getVersion(fileType), path, ".txt");
            selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", query, this);
        } else if (initState == 1) {
            productManager.setCurrentType(fileType);
            initState = 2;
            uiHandler.sendEmptyMessage(2);
        } else {
            productManager.setCurrentType("OLIST");
            initMarket();
        }
    }

    /**
     * Option path: shows progress, stores the code in pendingOptionId and productCode so that
     * parseFileResult reads the reply as series data, and downloads that product's file from
     * PCOMS\ plus brokerId.
     */
    private void requestOptionItem(String code) {
        postProgress("取得商品資料中...");
        pendingOptionId = code;
        String path = "PCOMS\\" + brokerId;
        productCode = pendingOptionId;
        String query = QueryBuilder.getInstance().buildFileDownload(pendingOptionId, "00000000000000", path, ".txt");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", query, this);
    }

    /**
     * Reverse lookup in the map's iteration order: returns the first key whose value equals value,
     * or "" when none does.
     */
    private String findKeyByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (entry.getValue().equals(value)) {
                return key;
            }
        }
        return "";
    }

    /**
     * Position of the limit type in the current priceTypes, or -1 when a list taken from
     * priceInfo.d has none; selectDefaultType then leaves the spinner alone.
     */
    private int findLimitPriceIndex() {
        for (int i = 0; i < priceTypes.length; i++) {
            if (priceTypes[i].equals("限價")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Numerator for a fractional price. TradeUtility.joinValues is tried first. If it throws, the
     * integer part is written into priceEdit, and the numerator is worked out as the scaled
     * fractional part times the scaled denominator divided by 10000, then cut to its integer part.
     */
    private String calcPriceMember(String price, String denominator) {
        String result;
        try {
            result = TradeUtility.joinValues(price, denominator);
        } catch (Exception exception) {
            exception.printStackTrace();
            String priceText = String.valueOf(price);
            String[] parts = priceText.split("[.]");
            priceEdit.setText(parts[0]);
            String member = PriceFormatUtils.formatScaled((PriceFormatUtils.parseScaled(priceText)
                    - PriceFormatUtils.parseScaled(parts[0])) * PriceFormatUtils.parseScaled(denominator) / 10000L);
            if (member.contains(".")) {
                result = tradeUtility.formatLevel(0, member).substring(0, member.indexOf("."));
            } else {
                result = tradeUtility.formatLevel(0, member);
            }
            // A result such as "16.00" is shortened to "16".
            if (result.matches("^\\d+\\.[0]+$")) {
                result = result.substring(0, result.indexOf("."));
            }
        }
        return result;
    }

    /**
     * index 0 gives StockKey.code, 1 gives market, 2 gives symbol, and any other index gives "".
     * The StockKey comes from StockItemHelper.v for the given quote key.
     */
    private String getQuoteField(int index, STKItem item, String key) {
        new StockKey();
        StockKey stockKey = StockItemHelper.v(key, item);
        return index == 0 ? stockKey.code : index == 1 ? stockKey.market : index == 2 ? stockKey.symbol : "";
    }

    /**
     * Asks for the option data of productCode, with range arguments 0 and 100, once its series
     * file has been parsed.
     */
    private void requestOptionRange() {
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", QueryBuilder.getInstance().buildOptionQuery(productCode, 0, 100, ""), this);
    }

    /**
     * Decimal form of the entered price. In fraction mode, numerator divided by denominator is
     * joined to the integer with "+"; e.g. 105 with 16 over 32 passes 105 and 0.5 to joinThree.
     * Otherwise the text is returned as typed.
     */
    private String getOrderPrice() {
        String price = priceEdit.getText().toString().trim();
        if (touchModeFlag) {
            String denominator = priceInfo.c;
            String member = priceMemberEdit.getText().toString().trim();
            price = tradeUtility.joinThree("+", price, String.valueOf(Double.parseDouble(member) / Double.parseDouble(denominator)));
        }
        return price;
    }

    /**
     * Splits a quoted price into integer text (code) and a numerator (market) when
     * AppConfigHelper.P(priceInfo.c) holds, which is the same test that turns fraction mode on in
     * setPriceView. The numerator is the fraction digits times item.cBuy over 10 to the power of
     * the scale, kept to two places rounded down, with trailing zeros stripped. Example: "105.5"
     * with cBuy 32 gives "105" and "16"; "0.5" gives "" and "16". Otherwise the text goes into
     * code unchanged.
     */
    private StockKey buildPriceQuote(STKItem item, String text) {
        StockKey quote = new StockKey();
        String integerPart = "";
        if (text.equals("")) {
            return quote;
        }
        if (AppConfigHelper.P(priceInfo.c)) {
            try {
                BigDecimal value = new BigDecimal(text);
                String plain = value.toPlainString();
                if (value.scale() > 0) {
                    // A negative price keeps only its magnitude in the integer part.
                    String integerText = value.intValue() != 0 ? String.valueOf(Math.abs(value.intValue())) : integerPart;
                    String fraction = plain.substring(plain.length() - value.scale(), plain.length());
                    String member = new BigDecimal(fraction).multiply(new BigDecimal(item.cBuy))
                            .divide(new BigDecimal(10).pow(value.scale()), 2, 1).stripTrailingZeros().toPlainString();
                    quote.code = integerText;
                    quote.market = member;
                } else {
                    quote.code = plain;
                }
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }
        } else {
            quote.code = text;
        }
        return quote;
    }

    /**
     * Shows progress and asks for the contract's quote; the GETSTK reply rebuilds priceInfo and
     * the form.
     */
    private void requestPriceQuote(String code) {
        postProgress("商品價格資料查詢中...");
        selectedIndex = PublishTelegram.getInstance().sendStockQuery("E", QueryBuilder.getInstance().buildStockTpidQuery(code), this);
    }

    /**
     * Stop-price twin of getOrderPrice; it reads the stop fields instead.
     */
    private String getTouchPrice() {
        String price = touchPriceEdit.getText().toString().trim();
        if (touchModeFlag) {
            String denominator = priceInfo.c;
            String member = touchPriceMemberEdit.getText().toString().trim();
            price = tradeUtility.joinThree("+", price, String.valueOf(Double.parseDouble(member) / Double.parseDouble(denominator)));
        }
        return price;
    }

    /**
     * Builds the confirm dialog around confirmView; cancelling keeps a second tap on OK from
     * starting a second send. The password route after OK is: the saved password, when both
     * settings allow it and a HideTradeDialog record exists, otherwise the trade password dialog;
     * the transaction password dialog when that mode is non-zero; otherwise straight to
     * onTradeReady. onConfirmClick repeats the same route when the dialog is skipped.
     */
    private void showConfirmDialog() {
        (alertDialog = (CustomDialog) DialogHelper.create(activity).setView(confirmView).setTitle("委託確認").setCancelable(false)
                .setPositiveButton(ACCInfo.getText("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TradeUtility.getInstance();
                // When TradeUtility.isAvailable() is true, sending is stopped here and only the button is
                // reset.
                if (TradeUtility.isAvailable()) {
                    resetConfirmButton();
                    return;
                }
                if (!cancelling) {
                    cancelling = true;
                    if (TPParameters.getInstance().getSavedPasswordMode() == 1 && accInfo.isSavedPasswordEnabled()) {
                        String savedKey = PrefStore.buildKey("HideTradeDialog", userGroup.getUserInfo().getAccountId());
                        if (CertificateUtils.readData(activity, savedKey) != null) {
                            byte[] raw = CertificateUtils.readData(activity, PrefStore.buildKey("TWPD", userGroup.getUserInfo().getAccountId()));
                            tradeInfo.setTradePassword(FileStorage.decodeText(raw));
                            onTradeReady();
                        } else {
                            showTradePasswordDialog();
                        }
                    } else if (TPParameters.getInstance().getTradePasswordMode() != 0) {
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
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key code 4 is the back key. The button is reset, and returning false lets the
                // dialog handle the key as usual.
                if (keyCode == 4) {
                    resetConfirmButton();
                }
                return false;
            }
        }).create()).show();
    }

    /**
     * Builds itemList from the chosen market's sub-catalogue for the current mode. Enabled entries
     * are counted before a() is called and the arrays are written, then step 3 parses the list.
     * When there is no sub-catalogue, an error is shown only if no earlier list exists; otherwise
     * the old list stays.
     */
    private void getItemData(String market) {
        DebugLog.log("getitemData(" + market + ")");
        EOSubCatalog subCatalog;
        if (mode.equals(futuresMode)) {
            subCatalog = eListItems.get(market);
        } else if (mode.equals(optionMode)) {
            subCatalog = oListItems.get(market);
        } else {
            subCatalog = null;
        }
        if (subCatalog != null) {
            itemList = new EoItemList();
            EOSubCatalog.Entry[] entries = subCatalog.getEntries();
            int count = 0;
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].enabled) {
                    count++;
                }
            }
            itemList.a = count;
            itemList.a();
            String names = "";
            int productIndex = 0;
            for (int i = 0; i < entries.length; i++) {
                EOSubCatalog.Entry entry = entries[i];
                if (entry.enabled) {
                    itemList.c[productIndex] = entry.name;
                    itemList.d[productIndex] = entries[i].type;
                    itemList.f[productIndex] = entries[i].code;
                    itemList.e[productIndex] = "";
                    productIndex++;
                    // Display names take the form "type[name]" and are joined by ';', e.g.
                    // "Metal[AB];Energy[CD]".
                    if (names.length() == 0) {
                        names = entries[i].type + "[" + entries[i].name + "]";
                    } else {
                        names = names + ";" + entries[i].type + "[" + entries[i].name + "]";
                    }
                }
            }
            itemList.b = names;
            actionHandler.sendEmptyMessage(3);
        } else if (itemList == null) {
            postErrorDialog(ACCInfo.getText("EO_ITEM_NO"));
        }
    }

    /**
     * Position in itemNames whose bracketed name equals code; the last match wins, and 0 is
     * returned when none matches. If code is not among itemList.c, a suffix is removed first: five
     * characters for codes containing "FF.IF", otherwise six when the code is longer than six.
     * Example: "ABCFF.IF" becomes "ABC". Every item name must contain '[' and ']'.
     */
    private int findItemIndex(String code) {
        int i = 0;
        String name = "";
        for (int j = 0; j < itemList.c.length; j++) {
            if (itemList.c[j].equals(code)) {
                name = itemList.d[j];
            }
        }
        if (name.equals("")) {
            if (code.contains("FF.IF")) {
                code = code.substring(0, code.length() - 5);
            } else if (code.length() > 6) {
                code = code.substring(0, code.length() - 6);
            }
        }
        if (itemNames.length > 0) {
            int found = 0;
            for (; i < itemNames.length; i++) {
                String itemName = itemNames[i];
                if (itemName.substring(itemName.indexOf("[") + 1, itemNames[i].indexOf("]")).equals(code)) {
                    found = i;
                }
            }
            return found;
        }
        return i;
    }

    /**
     * Applies preset data from tradeAccounts (the EODATA argument), by index: 1 item, 2 month or
     * date, 3 volume, 4 side, 5 price, 6 strike, 7 call/put. With strike and price present it
     * fills the option fields; otherwise it reads the month into monthText and pendingSuffix and
     * sets the side. Entries are blanked once used, so a later pass does not apply them again.
     */
    private void initData() {
        DebugLog.log("==>initData()");
        if (tradeAccounts != null) {
            for (int i = 0; i < tradeAccounts.length; i++) {
                DebugLog.log("=====>[" + tradeAccounts[i] + "]");
            }
            // The option form is filled only when entry 6 (strike) and entry 5 (price) are both
            // non-empty.
            if (tradeAccounts.length >= 7 && !TextUtils.isEmpty(tradeAccounts[6])) {
                if (tradeAccounts.length >= 7 && !TextUtils.isEmpty(tradeAccounts[5])) {
                    itemCode = tradeAccounts[1];
                    String date = tradeAccounts[2];
                    if (date != null) {
                        dateText.setText(date);
                        // The date keeps its slashes on screen, while the tag holds it with the
                        // slashes removed.
                        tradeAccounts[2] = tradeAccounts[2].replace("/", "");
                        dateText.setTag(tradeAccounts[2]);
                    }
                    if (tradeAccounts[6] != null) {
                        String strike = new BigDecimal(tradeAccounts[6]).toString();
                        strikeText.setText(strike);
                    }
                    String side = tradeAccounts[4];
                    if (side != null && side.equals("B")) {
                        bsCode = "B";
                        bsText.setText("買", TextView.BufferType.EDITABLE);
                        bsText.setTag("B");
                        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. -65536 is opaque red for buy; the
                        // sell branch uses -16733696, a green.
                        bsText.getEditableText().setSpan(new ForegroundColorSpan(-65536), 0, 1, 33);
                        rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                    } else if (side != null && side.equals("S")) {
                        bsCode = "S";
                        bsText.setText("賣", TextView.BufferType.EDITABLE);
                        bsText.setTag("S");
                        bsText.getEditableText().setSpan(new ForegroundColorSpan(-16733696), 0, 1, 33);
                        rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                    } else {
                        bsCode = "";
                        rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
                    }
                    String callPut = tradeAccounts[7];
                    // Call is accepted as "B" or "C" and put as "S" or "P"; each span covers the
                    // whole word.
                    if (callPut != null && (callPut.equals("B") || tradeAccounts[7].equals("C"))) {
                        cpText.setText("Call", TextView.BufferType.EDITABLE);
                        cpText.setTag("C");
                        cpText.getEditableText().setSpan(new ForegroundColorSpan(-65536), 0, 4, 33);
                    } else if (callPut != null && (callPut.equals("S") || tradeAccounts[7].equals("P"))) {
                        cpText.setText("Put", TextView.BufferType.EDITABLE);
                        cpText.setTag("P");
                        cpText.getEditableText().setSpan(new ForegroundColorSpan(-16733696), 0, 3, 33);
                    }
                    priceEdit.setText(tradeAccounts[5]);
                    if (!tradeAccounts[3].equals("")) {
                        pendingVolumeView.setText(tradeAccounts[3]);
                    }
                }
            } else {
                String month = tradeAccounts[2];
                if (month != null && !month.equals("")) {
                    // Three characters are a month code character followed by a two-digit year;
                    // they are converted to year plus month and then parsed into pendingSuffix.
                    // Six characters are parsed directly as year then month. Other lengths are
                    // only shown.
                    if (!tradeAccounts[2].equals("") && tradeAccounts[2].length() == 3) {
                        String converted = tradeUtility.formatCode(tradeAccounts[2].substring(1, 3))
                                + tradeUtility.toMonthNumber(tradeAccounts[2].substring(0, 1));
                        monthText.setText(converted);
                        tradeAccounts[2] = "";
                        parseMonthCode(converted);
                        itemCode = tradeAccounts[1];
                    } else if (tradeAccounts[2].length() == 6) {
                        parseMonthCode(tradeAccounts[2]);
                        monthText.setText(tradeAccounts[2]);
                        itemCode = tradeAccounts[1];
                        tradeAccounts[1] = "";
                        tradeAccounts[2] = "";
                    } else {
                        monthText.setText(tradeAccounts[2]);
                        tradeAccounts[2] = "";
                    }
                } else if (tradeAccounts[1].contains(".")) {
                    dateText.setText(convertMonthCode(tradeAccounts[1]));
                }
                if (!tradeAccounts[3].equals("")) {
                    pendingVolumeView.setText(tradeAccounts[3]);
                }
                setBuySellByData();
            }
        }
    }

    /**
     * Builds the month dialog rows from stkItems and picks the contract to quote. The first
     * contract that matches pendingSuffix sets pendingCode, but a restored IDCODE takes priority.
     * Either case posts step 5 and clears the value it used.
     */
    private void buildDateList() {
        if (stkItems != null) {
            dateItems = new ArrayList<>();
            itemCodes = new String[stkItems.size()];
            int found = 0;
            for (int i = 0; i < stkItems.size(); i++) {
                String month = convertMonthCode(stkItems.get(i).code);
                itemCodes[i] = month;
                DateItem dateItem = new DateItem();
                dateItem.code = stkItems.get(i).code;
                dateItem.deal = stkItems.get(i).deal;
                dateItem.yClose = stkItems.get(i).yClose;
                dateItem.cBuy = stkItems.get(i).cBuy;
                dateItem.specialTag = stkItems.get(i).specialTag;
                dateItem.marketType = stkItems.get(i).marketType;
                dateItem.month = month;
                dateItems.add(i, dateItem);
                // A contract with an I_1 tag must belong to itemCode and contain the suffix; its
                // code loses its last six characters and takes the suffix, e.g. "ABCH24.IF" keeps
                // "ABC". A contract without the tag is skipped when it carries an error; otherwise
                // the code is built from itemCode.
                if (!pendingSuffix.equals("") && found == 0) {
                    String underlying = (String) stkItems.get(i).specialTag.get("I_1");
                    if (underlying != null && !underlying.trim().equals("")) {
                        if (!itemCode.equals((String) stkItems.get(i).specialTag.get("I_1"))
                                || !stkItems.get(i).code.contains(pendingSuffix)) {
                            continue;
                        }
                        pendingCode = stkItems.get(i).code.substring(0, stkItems.get(i).code.length() - 6) + pendingSuffix;
                    } else {
                        if (stkItems.get(i).error != null && !stkItems.get(i).error.trim().equals("")) {
                            continue;
                        }
                        // "FF.IF" codes lose five characters before the suffix is added, codes
                        // without a dot simply get it appended, and dotted codes are used as they
                        // are.
                        if (itemCode.contains("FF.IF")) {
                            pendingCode = itemCode.substring(0, itemCode.length() - 5) + pendingSuffix;
                        } else if (!itemCode.contains(".")) {
                            pendingCode = itemCode + pendingSuffix;
                        } else {
                            pendingCode = itemCode;
                        }
                    }
                    found = 1;
                }
            }
            if (!telegramCode.equals("")) {
                pendingCode = telegramCode;
                telegramCode = "";
                actionHandler.sendEmptyMessage(5);
            } else if (!pendingSuffix.equals("")) {
                pendingSuffix = "";
                actionHandler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * Step 2. It needs an account of detail type 3 and at least one loaded catalogue flag;
     * otherwise it shows the no-account message. It calls requestEProductFile, which in state 2
     * selects ELIST and loads the markets, then clears the form and decides orderOnly. Clearing
     * the static fileType makes the next page instance download the catalogue again.
     */
    private void initEOView() {
        DebugLog.log("initEOView()");
        fileType = "";
        futuresMode = labelProperties.getProperty("OVERSEAS_FUTURES",
                activity.getResources().getString(StringIds.eo_overseas_future));
        if (userGroup.getDetailsOfTypeAll(3) != null && loadedFlags != 0) {
            mode = futuresMode;
            rootView.findViewById(ViewIds.eo_layout_group_overseas_future).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.eo_layout_group_overseas_option).setVisibility(View.GONE);
            requestEProductFile();
            clearView(true);
            // orderOnly turns on only when accInfo.L2() is true, the broker is not the one
            // excluded code, and FORCE_DISABLE_ORDERBOX is not "Y".
            if (accInfo.L2() && !brokerId.equals("SUN")
                    && !settingProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
                orderOnly = true;
            }
            // The market names are read again after the market list has been loaded.
            marketNames = productManager.getNames();
        } else {
            DialogHelper.createMessageDialog(activity, ACCInfo.getText("NO_ACCOUNT_ERROR_MESSAGE")).show();
        }
    }

    /**
     * Sends the "e" list message for code and registers pushListener only when it is absent, so
     * repeated subscriptions do not add it twice.
     */
    private void subscribeQuote(String code) {
        PublishTelegram.getInstance().sendStocksByList("e", code);
        if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().addPushListener(pushListener);
        }
    }

    /**
     * Chooses the market from preset tradeAccounts[0] when it matches a code, blanking the entry
     * so it applies only once; otherwise index 0 is used. The market's name is then shown and its
     * products are loaded.
     */
    private void initMarket() {
        DebugLog.log("initMarket()");
        marketNames = productManager.getNames();
        String[] codes = productManager.getCodes();
        marketIndex = 0;
        if (tradeAccounts != null) {
            String market = tradeAccounts[0];
            if (market != null && !market.equals("")) {
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i].equals(tradeAccounts[0])) {
                        marketIndex = i;
                        tradeAccounts[0] = "";
                        break;
                    }
                }
            }
        }
        (marketText = (TextView) rootView.findViewById(ViewIds.tv_market)).setText(marketNames[marketIndex]);
        if (codes != null) {
            marketName = marketNames[marketIndex];
            marketCode = codes[marketIndex];
        }
        getItemData(marketCode);
    }

    /**
     * True when the open/close spinner is on screen and enabled; updateItemData checks it before
     * applying a preset open/close.
     */
    private boolean isOrderButtonVisible() {
        View view = otradeSpinner;
        return view != null && view.isShown() && otradeSpinner.isEnabled();
    }

    /**
     * Sends the W1701 order only when the trade info's account text contains the options account,
     * cancelling is still set, and a quantity is present. A signing error in prepareOrderData
     * clears cancelling and sets processing, which ends up here as the signing-failed message.
     */
    private void sendOrderRequest() {
        String accountId = userInfo.getOptionDetail().getAccountId();
        if (tradeInfo.getAccountText().contains(accountId) && cancelling && !tradeInfo.getQuantity().equals("")) {
            String data = TradeRequestBuilder.buildW1701DefaultRequest(userInfo, tradeInfo, CommonInfo.getEncoding(), DeviceConfig.imei,
                    AppConfigHelper.getServerTime(), "G:" + brokerId);
            tradeInfo.setOrderQuantity("");
            selectedIndex = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getCompanyCode(), data, this);
        } else {
            String message = com.drateto.securities.object.Message.getInstance()
                    .getMessage("ORDER_SEND_TP_FAILED_MSG", "下單程序失敗，請確認您的下單條件是否正確!!");
            if (processing) {
                processing = false;
                message = com.drateto.securities.object.Message.getInstance()
                        .getMessage("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!");
            }
            postErrorDialog(message);
            resetConfirmButton();
            dismissProgress();
        }
    }

    /**
     * Moves a price one rung along priceSeekBar's ladder, which is downPrices reversed, then
     * currentItem.yClose, then upPrices. An exact rung match steps by tickMode and stays put past
     * either end; otherwise the step starts from the nearest rung by absolute difference. Example:
     * rungs 99.5, 100 and 100.5 with a price of 100.2 stepping up: the nearest rung is 100, so the
     * result is 100.5.
     */
    private String adjustPriceStep(String price) {
        if (stkItems == null) {
            return price;
        }
        String step = "";
        if (price.equals("")) {
            return price;
        }
        PriceSeekBar seekBar = priceSeekBar;
        if (seekBar.upPrices != null && seekBar.downPrices != null) {
            List<String> prices = new ArrayList<>();
            List<Float> values = new ArrayList<>();
            for (int i = 0; i < priceSeekBar.downPrices.size(); i++) {
                List<String> lower = priceSeekBar.downPrices;
                prices.add(lower.get(lower.size() - 1 - i));
            }
            prices.add(currentItem.yClose);
            prices.addAll(priceSeekBar.upPrices);
            for (String text : prices) {
                values.add(Float.valueOf(text));
            }
            // Rungs are compared as floats, so "100" and "100.0" both match the rung 100.
            int index = values.indexOf(Float.valueOf(price));
            if (-1 != index) {
                // tickMode 1 steps up, 2 steps down
                if (tickMode != 0) {
                    if (tickMode == 1) {
                        try {
                            step = prices.get(index + 1);
                            price = step;
                        } catch (IndexOutOfBoundsException e) {
                            // already at the top of the ladder
                        }
                    } else if (tickMode != 2) {
                        price = step;
                    } else {
                        try {
                            step = prices.get(index - 1);
                            price = step;
                        } catch (IndexOutOfBoundsException e) {
                            // already at the bottom of the ladder
                        }
                    }
                } else {
                    price = step;
                }
                tickMode = 0;
                return price;
            }
            float target = Float.valueOf(price);
            float minDiff = Math.abs(values.get(0).floatValue() - target);
            int nearest = 0;
            for (int i = 0; i < values.size(); i++) {
                float diff = Math.abs(values.get(i).floatValue() - target);
                if (minDiff > diff) {
                    nearest = i;
                    minDiff = diff;
                }
            }
            if (tickMode != 0) {
                if (tickMode == 1) {
                    try {
                        step = prices.get(nearest + 1);
                        price = step;
                    } catch (IndexOutOfBoundsException e) {
                        // already at the top of the ladder
                    }
                } else if (tickMode != 2) {
                    price = step;
                } else {
                    try {
                        step = prices.get(nearest - 1);
                        price = step;
                    } catch (IndexOutOfBoundsException e) {
                        // already at the bottom of the ladder
                    }
                }
            } else {
                // With tickMode 0 the result is the spacing around the nearest rung: one number
                // when both sides are equal, otherwise both values labelled. At either end of the
                // ladder the missing neighbour leaves "". Example: rungs 99.5, 100 and 100.5
                // around 100 give "0.5".
                try {
                    float up = values.get(nearest + 1) - values.get(nearest);
                    float down = values.get(nearest) - values.get(nearest - 1);
                    if (up == down) {
                        price = Float.toString(up);
                    } else {
                        price = "向上:" + Float.toString(up) + "向下" + Float.toString(down);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    price = step;
                }
            }
            tickMode = 0;
        }
        return price;
    }

    /**
     * Redraws the price rows for the type at position from priceInfo. Whole-price contracts use
     * one field. Fractional ones, where AppConfigHelper.P(priceInfo.c) holds, turn on
     * touchModeFlag and add a numerator field labelled with the denominator. Defaults come from
     * priceInfo.a or the live DEAL quote; without priceInfo the extra rows are hidden.
     */
    private void setPriceView(int position) {
        String typeText;
        if (priceTypes != null) {
            typeText = priceTypes[position];
        } else {
            typeText = "";
        }
        LinearLayout memberLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_price_member);
        LinearLayout touchLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_touch_price);
        if (priceInfo != null) {
            boolean wholePrice = !AppConfigHelper.P(priceInfo.c);
            // Stop types show the stop-price row; limit and market types hide it.
            if (!typeText.equals("限價") && !typeText.equals("市價")) {
                touchLayout.setVisibility(View.VISIBLE);
            } else {
                touchLayout.setVisibility(View.GONE);
            }
            if (wholePrice) {
                touchModeFlag = false;
                rootView.findViewById(ViewIds.eo_layout_price_member).setVisibility(View.INVISIBLE);
                if (!typeText.equals("限價") && !typeText.equals("市價")) {
                    if (typeText.equals("停損市價") || typeText.equals("停損限價")) {
                        // Stop-limit fills both the price and the stop from priceInfo.a;
                        // stop-market locks the price field on the text 市價.
                        if (typeText.equals("停損限價")) {
                            priceEdit.setEnabled(true);
                            priceEdit.setText(priceInfo.a);
                        } else {
                            priceEdit.setEnabled(false);
                            priceEdit.setText("市價");
                        }
                        touchPriceEdit.setText(priceInfo.a);
                        rootView.findViewById(ViewIds.eo_layout_touch_price_member).setVisibility(View.INVISIBLE);
                    }
                } else if (typeText.equals("限價")) {
                    priceEdit.setEnabled(true);
                    // The limit price is filled from priceInfo.a only while suppressPriceFill is
                    // false, so a typed price can survive a redraw.
                    if (!suppressPriceFill) {
                        priceEdit.setText(priceInfo.a);
                    }
                } else {
                    priceEdit.setEnabled(false);
                    priceEdit.setText("市價");
                }
            } else {
                touchModeFlag = true;
                memberLayout.setVisibility(View.VISIBLE);
                if (typeText.equals("停損限價") || typeText.equals("停損市價")) {
                    rootView.findViewById(ViewIds.eo_layout_touch_price_edit_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.eo_layout_touch_price_member).setVisibility(View.VISIBLE);
                }
                String defaultMember;
                if (!TextUtils.isEmpty(priceInfo.a)) {
                    // Market type "10" with a fractional cBuy converts priceInfo.a with
                    // joinValues; otherwise priceInfo.a is used as a quote key to get the
                    // numerator. An empty priceInfo.a takes the numerator of the DEAL quote.
                    if (currentItem.marketType.equals("10") && AppConfigHelper.P(currentItem.cBuy)) {
                        defaultMember = TradeUtility.joinValues(priceInfo.a, currentItem.cBuy);
                    } else {
                        defaultMember = getQuoteField(1, currentItem, priceInfo.a);
                    }
                } else {
                    defaultMember = getQuoteField(1, currentItem, "DEAL");
                }
                if (typeText.equals("限價")) {
                    priceEdit.setEnabled(true);
                    // The integer part is the normalised priceInfo.a cut by the int cast, e.g.
                    // "105.5" gives "105".
                    String priceDefault = !TextUtils.isEmpty(priceInfo.a)
                            ? String.valueOf((int) Float.parseFloat(TradeUtility.normalizeValue(priceInfo.a)))
                            : getQuoteField(0, currentItem, "DEAL");
                    priceEdit.setText(priceDefault);
                    ((TextView) rootView.findViewById(ViewIds.eo_tv_price_member)).setText(priceInfo.c);
                    priceMemberEdit.setText(defaultMember);
                } else if (typeText.equals("市價")) {
                    priceEdit.setText("市價");
                    priceEdit.setEnabled(false);
                    memberLayout.setVisibility(View.INVISIBLE);
                } else if (typeText.equals("停損限價")) {
                    priceEdit.setEnabled(true);
                    String priceDefault = getQuoteField(0, currentItem, "DEAL");
                    priceEdit.setText(priceDefault);
                    priceMemberEdit.setText(defaultMember);
                    String touchDefault = getQuoteField(0, currentItem, "DEAL");
                    touchPriceEdit.setText(touchDefault);
                    touchPriceMemberEdit.setText("0");
                    ((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member)).setText(priceInfo.c);
                } else if (typeText.equals("停損市價")) {
                    priceEdit.setText("市價");
                    priceEdit.setEnabled(false);
                    memberLayout.setVisibility(View.INVISIBLE);
                    String touchDefault = getQuoteField(0, currentItem, "DEAL");
                    touchPriceEdit.setText(touchDefault);
                    // FuturesNumberView splits the formatted fraction of priceInfo.a, and its
                    // numerator fills the stop numerator field.
                    FuturesNumberView numberView = new FuturesNumberView(activity.getBaseContext());
                    numberView.setText(PriceFormatUtils.formatFraction(activity, priceInfo.a, priceInfo.c));
                    touchPriceMemberEdit.setText(numberView.getNumeratorString());
                    ((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member)).setText(priceInfo.c);
                }
            }
        } else {
            memberLayout.setVisibility(View.INVISIBLE);
            touchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Step 3. Splits the display names, applies a preset item and the rest of the preset through
     * initData, picks the item by itemCode when one is known, and posts step 4 with its product
     * code. Both pendingCode and itemCode take the item's itemList.c entry.
     */
    private void parseItemList() {
        DebugLog.log("parseEOItemList()");
        if (itemList != null && itemList.a > 0) {
            itemNames = itemList.b.split(";");
            // A preset item is looked up by name in itemList.c, and its tradeAccounts entry is
            // blanked once found.
            if (tradeAccounts != null && !tradeAccounts[1].equals("")) {
                for (int i = 0; i < itemList.c.length; i++) {
                    if (itemList.c[i].equals(tradeAccounts[1])) {
                        itemIndex = i;
                        tradeAccounts[1] = "";
                        break;
                    }
                }
                initData();
            }
            int index = itemIndex;
            if (itemCode != null && !itemCode.equals("")) {
                index = findItemIndex(itemCode);
            }
            itemText.setText(itemNames[index]);
            pendingCode = itemCode = itemList.c[index];
            Message message = new Message();
            message.what = 4;
            message.obj = itemList.f[index];
            actionHandler.sendMessage(message);
        } else {
            postErrorDialog("此交易所無可交易商品!不可下單!");
            itemText.setText("");
        }
    }

    /**
     * Order types come from priceInfo.d, a comma list in which LMT, MKT, STL and STP become the
     * four labels and unknown codes stay as written; without it, the mode's defaults are used.
     * Example: "LMT,MKT" gives limit and market only. The spinner for the mode is then rebound
     * with priceTypeSelectListener.
     */
    private void setPriceTypes() {
        String orderTypes;
        if (priceInfo != null && (orderTypes = priceInfo.d) != null) {
            String[] types = orderTypes.split(",");
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals("LMT")) {
                    types[i] = "限價";
                } else if (types[i].equals("MKT")) {
                    types[i] = "市價";
                } else if (types[i].equals("STL")) {
                    types[i] = "停損限價";
                } else if (types[i].equals("STP")) {
                    types[i] = "停損市價";
                }
            }
            priceTypes = types;
        } else if (mode.equals(futuresMode)) {
            priceTypes = futuresPriceTypes;
        } else if (mode.equals(optionMode)) {
            priceTypes = optionPriceTypes;
        }
        if (mode.equals(futuresMode)) {
            if (multiProductMode == 1) {
                typeSpinner = (Spinner) rootView.findViewById(ViewIds.eo_sp_type2);
            } else {
                typeSpinner = (Spinner) rootView.findViewById(ViewIds.eo_sp_type);
            }
            ArrayAdapter<String> adapter = createWhiteSpinnerAdapter(priceTypes);
            typeSpinner.setAdapter(adapter);
            typeSpinner.setOnItemSelectedListener(priceTypeSelectListener);
        } else if (mode.equals(optionMode)) {
            typeSpinner = (Spinner) rootView.findViewById(ViewIds.eo_sp_type_option);
            ArrayAdapter<String> adapter = createWhiteSpinnerAdapter(priceTypes);
            typeSpinner.setAdapter(adapter);
            typeSpinner.setOnItemSelectedListener(priceTypeSelectListener);
        }
    }

    /**
     * Reads a GETFILE reply, which is either a catalogue (fileType ELIST or OLIST with no
     * pendingOptionId) or an option product file. For a catalogue, STATUS 0 or 2 takes
     * AppConfigHelper.W's bytes first and falls back to the reply's DATA, which is then handed to
     * t0; STATUS 1 uses DATA, or W when DATA is missing. The parsed catalogue is indexed by market
     * code, and the version is stored only when STATUS 1 data was used.
     */
    private void parseFileResult(TelegramResponse response) {
        Bundle bundle = ParserTelegram.parsePacketHeader(response.rawData);
        boolean isElist = fileType.equals("ELIST");
        int index = 0;
        if ((isElist || fileType.equals("OLIST")) && pendingOptionId.equals("")) {
            String fileName = fileType + ".txt";
            EOCatalogManager catalog = productManager;
            byte[] bytes = null;
            int fromCache = 0;
            try {
                if (bundle.getByte("STATUS") == 0 || bundle.getByte("STATUS") == 2) {
                    fromCache = 1;
                    bytes = AppConfigHelper.W(activity, fileName);
                    if (bytes == null) {
                        bytes = bundle.getByteArray("DATA");
                        AppConfigHelper.t0(activity, fileName, bytes);
                    }
                } else if (bundle.getByte("STATUS") == 1) {
                    bytes = bundle.getByteArray("DATA");
                    byte[] data = bundle.getByteArray("DATA");
                    if (data == null) {
                        fromCache = 1;
                        bytes = AppConfigHelper.W(activity, fileName);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                if (fromCache == 0) {
                    bytes = AppConfigHelper.W(activity, fileName);
                }
            }
            try {
                if (bytes == null) {
                    bytes = AppConfigHelper.W(activity, fileName);
                    if (bytes == null) {
                        // When no source gives any bytes, a toast is shown and no market table is
                        // built.
                        ToastUtil.c(activity, labelProperties.getProperty("NO_MATCH_PRODUCT"));
                        return;
                    }
                }
                catalog.parseResponse(AppConfigHelper.r0(bytes), fileType);
                if (bundle.getByte("STATUS") == 1 && fromCache == 0) {
                    AppConfigHelper.t0(activity, fileName, bytes);
                    catalog.setVersion(fileType, AppConfigHelper.r0(bundle.getByteArray("VERSION")));
                }
                if (fileType.equals("ELIST")) {
                    EOCatalogManager.elistLoaded = true;
                } else if (fileType.equals("PLIST")) {
                    EOCatalogManager.plistLoaded = true;
                } else if (fileType.equals("OLIST")) {
                    EOCatalogManager.olistLoaded = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                ToastUtil.c(activity, labelProperties.getProperty("NO_MATCH_PRODUCT"));
            }
            // PLIST only sets its loaded flag; ELIST fills eListItems and OLIST fills oListItems.
            if (!fileType.equals("ELIST") && !fileType.equals("PLIST")) {
                if (fileType.equals("OLIST")) {
                    oListItems = new Hashtable<>();
                    String[] markets = catalog.getCodes();
                    if (markets != null) {
                        for (; index < markets.length; index++) {
                            EOSubCatalog subCatalog = catalog.getSubCatalogAt(index);
                            oListItems.put(markets[index], subCatalog);
                        }
                    }
                }
            } else {
                eListItems = new Hashtable<>();
                String[] markets = catalog.getCodes();
                if (markets != null) {
                    for (; index < markets.length; index++) {
                        EOSubCatalog subCatalog = catalog.getSubCatalogAt(index);
                        eListItems.put(markets[index], subCatalog);
                    }
                }
            }
            EOCatalogManager.getInstance().setCurrentType(fileType);
        } else if (!pendingOptionId.equals("")) {
            // Series lines are split on CRLF and each line on '='; the name goes to optionNames
            // and the values to both tables.
            String[] lines = AppConfigHelper.r0(bundle.getByteArray("DATA")).split("\r\n");
            optionNames = new String[lines.length];
            for (int i = 0; i < lines.length; i++) {
                String[] pair = lines[i].split("=");
                optionNames[i] = pair[0];
                // "<decimals>,<count>,<value>,<value>,..."
                String[] values = pair[1].split(",");
                int count = Integer.parseInt(values[1]);
                BigDecimal[] decimals = new BigDecimal[count];
                String[] texts = new String[Integer.parseInt(values[1])];
                if (values[0].equals("0")) {
                    for (int j = 0; j < count; j++) {
                        texts[j] = values[j + 2];
                        decimals[j] = new BigDecimal(values[j + 2]);
                    }
                } else {
                    // With d decimals, a dot is inserted d places from the right, e.g.
                    // "A=2,2,12345,600" gives 123.45 and 6.00.
                    for (int j = 0; j < count; j++) {
                        texts[j] = values[j + 2];
                        StringBuilder builder = new StringBuilder(values[j + 2]);
                        builder.insert(builder.length() - Integer.parseInt(values[0]), ".");
                        decimals[j] = new BigDecimal(builder.toString());
                    }
                }
                priceTable.put(optionNames[i], decimals);
                priceNames.put(optionNames[i], texts);
            }
            // The option data request follows, and pendingOptionId is cleared so that the next
            // GETFILE is read as a catalogue.
            requestOptionRange();
            pendingOptionId = "";
        }
    }

    /**
     * Variant of setPriceView called from typeSelectListener. It treats a denominator of exactly
     * "1" as a whole price instead of using AppConfigHelper.P, and it takes every default from
     * priceInfo.a (the numerator through calcPriceMember) rather than from the live quote.
     */
    private void setPriceViewByItem() {
        DebugLog.log("SetPriceView()");
        String typeText;
        if (priceTypes != null) {
            int selectedItemPosition = typeSpinner.getSelectedItemPosition();
            typeText = priceTypes[selectedItemPosition];
        } else {
            typeText = "";
        }
        LinearLayout memberLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_price_member);
        LinearLayout touchLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_touch_price);
        LinearLayout touchMemberLayout = (LinearLayout) rootView.findViewById(ViewIds.eo_layout_touch_price_member);
        if (priceInfo != null) {
            if (priceInfo.c.equals("1")) {
                touchModeFlag = false;
                if (!typeText.equals("限價") && !typeText.equals("市價")) {
                    if (typeText.equals("停損市價") || typeText.equals("停損限價")) {
                        if (typeText.equals("停損限價")) {
                            priceEdit.setEnabled(true);
                            priceEdit.setText(priceInfo.a);
                        } else {
                            priceEdit.setEnabled(false);
                            priceEdit.setText("市價");
                        }
                        touchLayout.setVisibility(View.VISIBLE);
                        touchPriceEdit.setText("");
                        touchMemberLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (typeText.equals("限價")) {
                        priceEdit.setEnabled(true);
                        priceEdit.setText(priceInfo.a);
                    } else {
                        priceEdit.setEnabled(false);
                        priceEdit.setText("市價");
                    }
                    memberLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                touchModeFlag = true;
                String member = calcPriceMember(priceInfo.a, priceInfo.c);
                if (typeText.equals("限價")) {
                    priceEdit.setEnabled(true);
                    // The integer field keeps only the part before the dot, e.g. "105.5" shows
                    // "105".
                    if (priceInfo.a.contains(".")) {
                        priceEdit.setText(priceInfo.a.substring(0, priceInfo.a.indexOf(".")));
                    } else {
                        priceEdit.setText(priceInfo.a);
                    }
                    memberLayout.setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(ViewIds.eo_tv_price_member)).setText(priceInfo.c);
                    priceMemberEdit.setText(member);
                    touchLayout.setVisibility(View.GONE);
                } else if (typeText.equals("市價")) {
                    priceEdit.setText("市價");
                    priceEdit.setEnabled(false);
                    memberLayout.setVisibility(View.INVISIBLE);
                    touchLayout.setVisibility(View.GONE);
                } else if (typeText.equals("停損限價")) {
                    priceEdit.setEnabled(true);
                    if (priceInfo.a.contains(".")) {
                        priceEdit.setText(priceInfo.a.substring(0, priceInfo.a.indexOf(".")));
                    } else {
                        priceEdit.setText(priceInfo.a);
                    }
                    memberLayout.setVisibility(View.VISIBLE);
                    priceMemberEdit.setText(member);
                    touchLayout.setVisibility(View.VISIBLE);
                    // The stop fields start from the same integer price, with a numerator of "0".
                    if (priceInfo.a.contains(".")) {
                        touchPriceEdit.setText(priceInfo.a.substring(0, priceInfo.a.indexOf(".")));
                    } else {
                        touchPriceEdit.setText(priceInfo.a);
                    }
                    touchMemberLayout.setVisibility(View.VISIBLE);
                    touchPriceMemberEdit.setText("0");
                    ((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member)).setText(priceInfo.c);
                } else if (typeText.equals("停損市價")) {
                    priceEdit.setText("市價");
                    priceEdit.setEnabled(false);
                    memberLayout.setVisibility(View.INVISIBLE);
                    touchLayout.setVisibility(View.VISIBLE);
                    if (priceInfo.a.contains(".")) {
                        touchPriceEdit.setText(priceInfo.a.substring(0, priceInfo.a.indexOf(".")));
                    } else {
                        touchPriceEdit.setText(priceInfo.a);
                    }
                    touchMemberLayout.setVisibility(View.VISIBLE);
                    touchPriceMemberEdit.setText("0");
                    ((TextView) rootView.findViewById(ViewIds.eo_tv_touch_price_member)).setText(priceInfo.c);
                }
            }
        } else {
            touchLayout.setVisibility(View.GONE);
            memberLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the BUY, SELL and DEAL cells to currentItem so that each cell draws its own field,
     * then feeds the ten-level popup when a best-five panel exists.
     */
    private void updateQuoteViews() {
        if (currentItem != null) {
            buyQuoteText.setText(null);
            buyQuoteText.setSTKItem(currentItem);
            buyQuoteText.setStkItemKey("BUY");
            buyQuoteText.postInvalidate();
            sellQuoteText.setText(null);
            sellQuoteText.setSTKItem(currentItem);
            sellQuoteText.setStkItemKey("SELL");
            sellQuoteText.postInvalidate();
            dealQuoteText.setText(null);
            dealQuoteText.setSTKItem(currentItem);
            dealQuoteText.setStkItemKey("DEAL");
            dealQuoteText.postInvalidate();
            if (orderPanel != null) {
                orderPanelController.updateTenItem(currentItem);
            }
        }
    }

    /**
     * "1" checks buy and "2" checks sell; anything else clears the group. The listener is detached
     * around clearCheck so that bsCheckedListener does not run for it, and the neutral background
     * is set here instead.
     */
    private void setBuySell(String side) {
        CompoundButton buyButton = (RadioButton) rootView.findViewById(ViewIds.eo_rb_buy);
        CompoundButton sellButton = (RadioButton) rootView.findViewById(ViewIds.eo_rb_sell);
        if (side.equals("1")) {
            buyButton.setChecked(true);
            sellButton.setChecked(false);
            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
        } else if (side.equals("2")) {
            buyButton.setChecked(false);
            sellButton.setChecked(true);
            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
        } else {
            bsGroup.setOnCheckedChangeListener(null);
            bsGroup.clearCheck();
            bsGroup.setOnCheckedChangeListener(bsCheckedListener);
            rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
        }
    }

    /**
     * Turns a dotted contract code into year plus month: the two characters before the dot are the
     * year, and the character before them is the month code. Example: "ABCH24.IF" takes year "24"
     * and month code "H". A year containing "FF" is formed with PhoneDialer.h("yyyy") instead of
     * formatCode.
     */
    private String convertMonthCode(String code) {
        int dot = code.indexOf(".");
        int yearStart = dot - 2;
        String year = code.substring(yearStart, dot);
        String month = tradeUtility.toMonthNumber(code.substring(dot - 3, yearStart));
        return (year.contains("FF") ? String.valueOf(PhoneDialer.h("yyyy")) : tradeUtility.formatCode(year)) + month;
    }

    /**
     * Records the shown month, its tag code, the last dateItems row with that month, and the
     * checked side into selectedDate, creating selectedDate when needed.
     */
    private void saveSelection() {
        if (selectedDate == null) {
            selectedDate = new OrderSelection();
        }
        selectedDate.month = monthText.getText().toString();
        if (monthText.getTag() != null) {
            selectedDate.code = monthText.getTag().toString();
        }
        for (int i = 0; i < dateItems.size(); i++) {
            if (dateItems.get(i).month.equals(selectedDate.month)) {
                selectedDate.position = i;
            }
        }
        if (((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).isChecked()) {
            selectedDate.side = "B";
        } else if (((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).isChecked()) {
            selectedDate.side = "S";
        }
    }

    /**
     * Builds priceInfo from a GETSTK item. itemCode comes from the I_1 tag, or else from
     * pendingCode minus its last six characters. The default price is buildMessage's result in
     * orderOnly mode and item.deal otherwise; a preset price overrides both.
     */
    private void transSTKData(STKItem item) {
        DebugLog.log("TransSTKDATA()");
        priceInfo = new EoItem();
        if ((itemCode = (String) item.specialTag.get("I_1")) == null) {
            if (pendingCode != null && pendingCode.length() > 6) {
                itemCode = pendingCode.substring(0, pendingCode.length() - 6);
            }
        }
        if (orderOnly) {
            if (currentItem != null) {
                priceInfo.a = tradeUtility.buildMessage(item.deal, item.buy, item.sell, item.yClose, accountInfo);
            } else {
                priceInfo.a = "";
            }
        } else {
            priceInfo.a = item.deal;
        }
        // The preset price wins, and tradeAccounts is then dropped so that presets apply only
        // once; later reads see null.
        if (tradeAccounts != null && tradeAccounts.length > 5 && !TextUtils.isEmpty(tradeAccounts[5])) {
            priceInfo.a = tradeAccounts[5];
            tradeAccounts = null;
        }
        // The step starts as cSell. When AppConfigHelper.P(cBuy) holds, it is passed with cBuy
        // through NumberUtil.multiply. It is then normalised through float, so "0.250" becomes
        // "0.25" and "2.0" becomes "2".
        priceInfo.b = item.cSell;
        if (AppConfigHelper.P(priceInfo.c = item.cBuy)) {
            priceInfo.b = NumberUtil.multiply(item.cSell, priceInfo.c);
            if (priceInfo.b.matches("^\\d+\\.[0]+$")) {
                priceInfo.b = priceInfo.b.substring(0, priceInfo.b.indexOf("."));
            }
        }
        if (!TextUtils.isEmpty(priceInfo.b)) {
            float tick = Float.valueOf(priceInfo.b);
            priceInfo.b = String.valueOf(tick);
            if (priceInfo.b.matches("^\\d+\\.[0]+$")) {
                priceInfo.b = priceInfo.b.substring(0, priceInfo.b.indexOf("."));
            }
        }
        priceInfo.d = (String) item.specialTag.get("I_E0");
        priceInfo.e = (String) item.specialTag.get("I_E1");
        priceInfo.f = (String) item.specialTag.get("I_0");
        // Posted to the main thread because appendTradeList sets a spinner adapter.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendTradeList(priceInfo.e);
            }
        });
    }

    /**
     * Applies the preset side in tradeAccounts[4]: "B" or "S" sets bsCode, the label, red or green
     * text, the background and the radio button, while any other text resets them; the entry is
     * blanked afterwards. An empty entry calls setBuySell("0"), which clears the side.
     */
    private void setBuySellByData() {
        if (!TextUtils.isEmpty(tradeAccounts[4])) {
            if (tradeAccounts[4].equals("B")) {
                bsCode = "B";
                bsText.setText("買進");
                bsText.setTextColor(-65536);
                dateText.setTextColor(-65536);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                bsGroup.check(ViewIds.eo_rb_buy);
            } else if (tradeAccounts[4].equals("S")) {
                bsCode = "S";
                bsText.setText("賣出");
                bsText.setTextColor(-16711936);
                dateText.setTextColor(-16711936);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                bsGroup.check(ViewIds.eo_rb_sell);
            } else {
                bsCode = "";
                bsText.setText("--");
                bsText.setTextColor(-16777216);
                dateText.setTextColor(-16777216);
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNone));
            }
            tradeAccounts[4] = "";
        } else {
            setBuySell("0");
        }
    }

    /**
     * For a yyyymm string, the suffix is formatInt applied to the mm digits (characters 4 to 6),
     * then the yy digits (characters 2 to 4), then ".IF".
     */
    private void parseMonthCode(String month) {
        String monthPart = month.substring(4, 6);
        pendingSuffix = tradeUtility.formatInt(Integer.parseInt(monthPart)) + month.substring(2, 4) + ".IF";
    }

    /**
     * Shows the option chosen in the popup: date, strike, call or put (red or green, tag C or P)
     * and side (tag B or S, with the matching background). Null resets these fields to "--" in
     * black.
     */
    private void setOrderInfo(PopOptionFields data) {
        if (data == null) {
            dateText.setText("--");
            strikeText.setText("--");
            cpText.setText("--");
            cpText.setTextColor(-16777216);
            bsText.setText("--");
            bsText.setTextColor(-16777216);
        } else {
            dateText.setText(data.firstA);
            strikeText.setText(data.secondA);
            if (data.flagI) {
                cpText.setText(getString(StringIds.eo_call));
                cpText.setTag("C");
                cpText.setTextColor(-65536);
            } else {
                cpText.setText(getString(StringIds.eo_put));
                cpText.setTag("P");
                cpText.setTextColor(-16711936);
            }
            if (data.flagD) {
                bsText.setText(activity.getResources().getString(StringIds.option_text_buy));
                bsText.setTextColor(-65536);
                bsText.setTag("B");
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
            } else {
                bsText.setText(activity.getResources().getString(StringIds.option_text_sell));
                bsText.setTextColor(-16711936);
                bsText.setTag("S");
                rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
            }
            rootView.invalidate();
        }
    }

    /**
     * Step 6, run after a quote. It rebuilds the order types and price rows, redraws the quote
     * cells, hides the day-trade checkbox when I_E1 is "N", and applies a preset open/close from
     * tradeAccounts[9] once.
     */
    private void updateItemData() {
        DebugLog.log("UpdateItemData()");
        setPriceTypes();
        setPriceView(typeSpinner.getSelectedItemPosition());
        if (currentItem != null) {
            updateQuoteViews();
            showDayTrade = true;
            STKItem item = currentItem;
            if (item != null) {
                if (item != null && item.specialTag.containsKey("I_E1") && item.specialTag.containsKey("I_E1")
                        && ((String) item.specialTag.get("I_E1")).equals("N")) {
                    if (rootView.findViewById(ViewIds.cb_daytrade) != null) {
                        rootView.findViewById(ViewIds.cb_daytrade).setVisibility(View.INVISIBLE);
                    }
                    showDayTrade = false;
                }
                if (tradeAccounts != null && tradeAccounts.length > 9 && !TextUtils.isEmpty(tradeAccounts[9])
                        && isOrderButtonVisible()) {
                    if (mode.equals(futuresMode)) {
                        TPParameters.getInstance().getPositionTypeMap();
                    } else {
                        LinkedHashMap<String, String> otradeValues = TPParameters.getInstance().getEOOTRADE();
                        // EOOTRADE maps labels to codes, and the preset holds a code, so the label
                        // is found by value before its spinner position is looked up.
                        int position = ((ArrayAdapter) otradeSpinner.getAdapter())
                                .getPosition(findKeyByValue(otradeValues, tradeAccounts[9]));
                        otradeSpinner.setSelection(position);
                    }
                    tradeAccounts[9] = "";
                    // A preset close clears the price fields.
                    if (otradeSpinner.getSelectedItem().toString().equals("平倉")) {
                        priceEdit.setText("");
                        priceMemberEdit.setText("");
                    }
                }
            }
        }
    }

    /**
     * Copies the dialog choice into the given OrderSelection, which must not be null.
     */
    private void setOrderSelection(OrderSelection selection, int position, String code, String month, String side) {
        selection.position = position;
        selection.code = code;
        selection.month = month;
        selection.side = side;
    }

    /**
     * Shows selectedDate's month, tags monthText with its contract code, and checks its side with
     * the matching background.
     */
    private void applySelection() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                monthText.setText(selectedDate.month);
                monthText.setTag(selectedDate.code);
                if (selectedDate.side.equals("B")) {
                    ((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).setChecked(true);
                    rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuy));
                } else if (selectedDate.side.equals("S")) {
                    ((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).setChecked(true);
                    rootView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSell));
                }
            }
        });
    }

    /**
     * Fills the shared popup model with the series, their values and the product code, and sets
     * the separator to the underlying's last deal, or yesterday's close when there is no deal. The
     * current date, strike, call flag and side are copied only while a date is shown.
     */
    private void showOptionPopup() {
        if (optionNames != null && optionData != null) {
            PopOptionModel model = optionContext.getCache();
            model.options = optionNames;
            model.valuesByKey = priceTable;
            model.amounts = priceNames;
            model.title = productCode;
            model.subTitle = secondaryCode;
            model.styleType = PopOption.StyleType.Single;
            String yClose = optionData.getUnderlying().yClose;
            model.separator = optionData.getUnderlying().deal != null && !optionData.getUnderlying().deal.equals("")
                    ? optionData.getUnderlying().deal : yClose;
            String date = dateText.getText().toString();
            if (!date.equals("") && !date.equals("--")) {
                model.hint = date;
                model.getLabel = strikeText.getText().toString();
                model.required = cpText.getText().toString().equals("CALL");
                model.getType = bsText.getText().toString().equals("買進");
                optionContext.setCache(model);
            }
        }
    }

    private void setItemCodes(String codes) {
        itemCodes = codes.split(";");
    }

    /**
     * In position-type mode, a "Y" flag appends the day-trade entry 當沖 after tpParameters' types,
     * so three types give four entries; any other flag uses the types unchanged. The
     * eotreadSpinner adapter is then rebuilt.
     */
    private void appendTradeList(String dayTradeFlag) {
        DebugLog.log("appendEoTradeList(" + dayTradeFlag + ")");
        if (multiProductMode == 1) {
            if ("Y".equals(dayTradeFlag)) {
                List<String> types = new ArrayList<>();
                String[] baseTypes = tpParameters.getPositionTypes();
                int count = 0;
                if (baseTypes != null) {
                    int length = tpParameters.getPositionTypes().length;
                    for (; count < length; count++) {
                        types.add(tpParameters.getPositionTypes()[count]);
                    }
                    count = length;
                }
                types.add("當沖");
                types.toArray(positionTypesMulti = new String[count + 1]);
            } else if (tpParameters.getPositionTypes() != null) {
                positionTypesMulti = new String[tpParameters.getPositionTypes().length];
                positionTypesMulti = tpParameters.getPositionTypes();
            }
            eotreadSpinner.setAdapter(createWhiteSpinnerAdapter(positionTypesMulti));
        }
    }

    /**
     * Moves typeSpinner to the limit type when the current types contain it and it is not already
     * selected.
     */
    private void selectDefaultType() {
        int selected = typeSpinner.getSelectedItemPosition();
        int limitIndex = findLimitPriceIndex();
        if (limitIndex != -1 && selected != limitIndex) {
            typeSpinner.setSelection(limitIndex, true);
        }
    }

    @Override
    public int getOrderPageId() {
        return 3;
    }

    /**
     * Replays the step held while paused; droppedStep is cleared first so the step is replayed
     * only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (droppedStep != -1) {
            int step = droppedStep;
            droppedStep = -1;
            uiHandler.sendEmptyMessage(step);
        }
    }

    /**
     * Always saves IDCODE, MARKET, ITEM and MODE; futures add MONTH, and the option path adds
     * DATE, STPRICE, CP, BS and OPTIONID. onCreate reads them back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (pendingCode != null) {
            bundle.putString("IDCODE", pendingCode);
        }
        bundle.putInt("MARKET", marketIndex);
        bundle.putInt("ITEM", itemIndex);
        bundle.putString("MODE", mode);
        if (!TextUtils.isEmpty(mode)) {
            if (mode.equals(futuresMode)) {
                bundle.putString("MONTH", monthText.getText().toString());
            } else if (mode.equals(optionMode)) {
                bundle.putString("DATE", dateText.getText().toString());
                bundle.putString("STPRICE", strikeText.getText().toString());
                bundle.putString("CP", cpText.getText().toString());
                bundle.putString("BS", bsText.getText().toString());
                bundle.putString("OPTIONID", optionId);
            }
        }
    }

    /**
     * Copies the form into a new TradeInfo and relies on checkOrderInput having set bsCode and
     * bsName. Limit orders send the typed price; market orders send "M"; stop-limit orders send
     * the typed price and the stop price; stop-market orders send "M" with the stop price.
     * Numerators are sent only in fraction mode, and both units are priceInfo.c.
     */
    protected TradeInfo buildTradeInfo(View view) {
        TradeInfo info = new TradeInfo();
        info.setAccountName(accountTitle.getText().toString());
        info.setExchangeCode(marketCode);
        info.setMarketCode(itemCode);
        info.setProductName(itemText.getText().toString());
        String price = "";
        if (mode.equals(futuresMode)) {
            info.setContractMonth(monthText.getText().toString());
            if (multiProductMode == 1) {
                String positionType = eotreadSpinner.getSelectedItem().toString();
                // In position-type mode, a day trade is sent as day trade "Y" together with the
                // auto open/close code.
                if (positionType.equals("當沖")) {
                    info.setDayTrade("Y");
                    info.setOpenClose(tpParameters.getPositionTypeMap().get("自動"));
                } else {
                    info.setDayTrade("");
                    info.setOpenClose(tpParameters.getPositionTypeMap().get(positionType));
                }
            } else if (showDayTrade) {
                // In checkbox mode, the day-trade checkbox counts only while showDayTrade is true.
                if (((CheckBox) view.findViewById(ViewIds.cb_daytrade)).isChecked()) {
                    info.setDayTrade("Y");
                } else {
                    info.setDayTrade("");
                }
            }
            info.setBuySellLabel(bsName);
            info.setBuySell(bsCode);
        } else if (mode.equals(optionMode)) {
            info.setContractMonth(dateText.getText().toString());
            info.setBuySellLabel(bsText.getText().toString());
            info.setBuySell(bsCode);
            if (tpParameters.hasEOOTRADE()) {
                try {
                    info.setOpenClose(tpParameters.getEOOTRADE().get(otradeSpinner.getSelectedItem().toString()));
                } catch (Exception e) {
                    info.setOpenClose(String.valueOf(otradeSpinner.getSelectedItemPosition()));
                    e.printStackTrace();
                }
                info.setOpenCloseLabel(otradeSpinner.getSelectedItem().toString());
            } else {
                info.setOpenClose("");
                info.setOpenCloseLabel("");
            }
            info.setStrikePrice(strikeText.getText().toString());
            info.setCallPut(cpText.getTag().toString());
            info.setCallPutLabel(cpText.getText().toString());
        }
        String priceType = priceTypes[typeSpinner.getSelectedItemPosition()];
        String denominator = priceInfo.c;
        String touchDenominator = denominator;
        String priceCode;
        String priceMember;
        String touchPrice;
        String touchMember;
        if (priceType.equals("限價")) {
            price = priceEdit.getText().toString().trim();
            priceCode = priceEdit.getText().toString().trim();
            priceMember = touchModeFlag ? priceMemberEdit.getText().toString().trim() : "";
            touchPrice = "";
            touchMember = "";
        } else if (priceType.equals("市價")) {
            price = "市價";
            priceCode = "M";
            priceMember = "";
            touchPrice = "";
            touchMember = "";
        } else if (priceType.equals("停損限價")) {
            price = priceEdit.getText().toString().trim();
            priceCode = priceEdit.getText().toString().trim();
            if (touchModeFlag) {
                priceMember = priceMemberEdit.getText().toString().trim();
                touchPrice = touchPriceEdit.getText().toString().trim();
                touchMember = touchPriceMemberEdit.getText().toString().trim();
            } else {
                touchPrice = touchPriceEdit.getText().toString().trim();
                touchMember = "";
                priceMember = "";
            }
        } else if (priceType.equals("停損市價")) {
            touchPrice = touchPriceEdit.getText().toString().trim();
            touchMember = touchModeFlag ? touchPriceMemberEdit.getText().toString().trim() : "";
            priceMember = "";
            price = "市價";
            priceCode = "M";
        } else {
            priceMember = "";
            priceCode = "";
            touchPrice = "";
            touchMember = "";
        }
        info.setPriceLabel(price);
        info.setOrderPrice(priceCode);
        info.setPriceUnit(denominator);
        info.setPriceMember(priceMember);
        info.setTouchPrice(touchPrice);
        info.setTouchPriceUnit(touchDenominator);
        info.setTouchPriceMember(touchMember);
        info.setVolume(pendingVolumeView.getText().toString().trim());
        info.setOrderQuantity(pendingVolumeView.getText().toString().trim());
        return info;
    }

    @Override
    public void onTradeReady() {
        confirmButton.setEnabled(false);
        prepareOrderData();
        if (userInfo.getPassword().equals("")) {
            ToastUtil.c(activity, ACCInfo.getText("O_USERPWD_W"));
            resetConfirmButton();
            dismissProgress();
            return;
        }
        sendOrderRequest();
    }

    @Override
    public BaseTrade.PageOrderType getOrderType() {
        return BaseTrade.PageOrderType.OverSeasFutures;
    }

    /**
     * Handles every server reply by function ID and always ends by dismissing the progress
     * indicator. A non-zero error or result code shows the reply's message and resets the confirm
     * button.
     */
    @Override
    public void onMessage(TelegramResponse response) {
        if (response.errorCode == 0 && response.resultCode == 0) {
            TPTelegramData data = TelegramFactory.createTelegram(activity, response);
            // Each GETFILE branch reads the packet header itself; a null header leaves initState
            // as it was and posts no step.
            if (data.funcID.equals("GETFILE") && initState == 0) {
                Bundle bundle = ParserTelegram.parsePacketHeader(response.rawData);
                if (bundle != null) {
                    // STATUS 2 carries no new file, so a catalogue already built is left as it is;
                    // otherwise it is read from the cache. View setup still goes ahead.
                    if (bundle.getByte("STATUS") != 2 || eListItems == null) {
                        loadedFlags |= 1;
                        parseFileResult(response);
                    }
                    initState = 2;
                    uiHandler.sendEmptyMessage(2);
                }
            } else if (data.funcID.equals("GETFILE") && initState == 1) {
                Bundle bundle = ParserTelegram.parsePacketHeader(response.rawData);
                if (bundle != null) {
                    initState = 2;
                    if (bundle.getByte("STATUS") != 2) {
                        loadedFlags |= 2;
                        parseFileResult(response);
                    }
                    uiHandler.sendEmptyMessage(2);
                }
            } else if (data.funcID.equals("GETFILE") && initState == 2) {
                Bundle bundle = ParserTelegram.parsePacketHeader(response.rawData);
                if (bundle != null) {
                    initState = 2;
                    if (bundle.getByte("STATUS") != 2) {
                        loadedFlags |= 2;
                        parseFileResult(response);
                    }
                }
            } else if (data.funcID.equals("GETRANGE")) {
                // The range reply replaces stkItems and rebuilds the month list.
                stkItems = new ArrayList<>();
                stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items;
                buildDateList();
            } else if (data.funcID.equals("GETSTK")) {
                // An empty list leaves currentItem null and shows a not-found message, and a row
                // carrying error text shows that error. Otherwise priceInfo is rebuilt, step 6
                // refreshes the form, and step 7 subscribes one second later.
                currentItem = new STKItem();
                ArrayList<STKItem> parsed = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items;
                STKItem item = parsed.isEmpty() ? null : parsed.get(0);
                currentItem = item;
                String error;
                if (item != null && (error = item.error) != null && !error.equals("")) {
                    postErrorDialog(currentItem.error);
                } else if (currentItem != null) {
                    transSTKData(currentItem);
                    actionHandler.sendEmptyMessage(6);
                    actionHandler.sendEmptyMessageDelayed(7, 1000L);
                } else {
                    postProgress(activity.getResources().getString(StringIds.no_find_product));
                }
            } else if (data.funcID.equals("GETOPTEX")) {
                // When the option data is valid, a preset option id (tradeAccounts[8], used when
                // showHint is set) and then a restored one are quoted through step 10.
                if ((optionData = ParserTelegram.parseOptionData(AppConfigHelper.copyAll(response.rawData))) != null) {
                    if (showHint) {
                        String presetOptionId = tradeAccounts[8];
                        if (presetOptionId != null && !presetOptionId.equals("")) {
                            optionId = tradeAccounts[8];
                            actionHandler.sendEmptyMessage(10);
                        }
                    }
                    if (!restoredOptionId.equals("")) {
                        optionId = restoredOptionId;
                        restoredOptionId = "";
                        actionHandler.sendEmptyMessage(10);
                    }
                } else {
                    ToastUtil.c(activity, response.message);
                }
            } else if (data.funcID.equals("W1701")) {
                // Order result: the account result view when configured, otherwise the server's
                // message or the done text. Step 9 follows when isOrderDisabled() is true;
                // otherwise only the confirm button is reset.
                AccountsObject accountsObject = (AccountsObject) data.tp;
                if (accInfo.isShowAccountResult()) {
                    postAccountResult(accountsObject);
                } else if (accountsObject.getResultMessage() != null) {
                    postErrorDialog(accountsObject.getResultMessage());
                } else {
                    postErrorDialog(ACCInfo.getText("O_DONE"));
                }
                if (isOrderDisabled()) {
                    actionHandler.sendEmptyMessage(9);
                } else {
                    resetConfirmButton();
                }
            }
        } else {
            String message = response.message;
            if (message != null && message.length() > 0) {
                postErrorDialog(response.message);
            }
            resetConfirmButton();
        }
        dismissProgress();
    }

    /**
     * After a restore (suppressFlag set in onCreate), the start chain is held back. The first
     * record with count 0 whose name matches the exchange service of the restored code starts it
     * with step 0 and puts back the saved futures month.
     */
    @Override
    protected void onOrderUpdate(Record record) {
        PublishTelegram telegram = PublishTelegram.getInstance();
        if (record.count == 0 && record.name.equals(telegram.getExchangeServiceType(telegramCode, true)) && suppressFlag) {
            suppressFlag = false;
            uiHandler.sendEmptyMessage(0);
            if (pendingMode != null && pendingMode.equals(futuresMode) && !pendingMonth.equals("")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        monthText.setText(pendingMonth);
                    }
                });
            }
        }
    }

    /**
     * Signs the order when the options account needs a certificate. With a sign format, it builds
     * raw data, adds the certificate serial, subject and OU, and signs the result. Otherwise it
     * fills OrderParams (with extra price fields for one company code), builds the request strings
     * and signs data[0]. A signing error clears cancelling and sets processing, so
     * sendOrderRequest reports it.
     */
    public void prepareOrderData() {
        if (userInfo.getOptionDetail().isNeedCA()) {
            if (TPParameters.getInstance().getSignFormat() != null && !TPParameters.getInstance().getSignFormat().isEmpty()) {
                String rawData = buildRawData(3, TPParameters.getInstance().getRAWEO());
                new Base64Codec();
                tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, userInfo.getAccountId()));
                tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, userInfo.getAccountId()));
                tradeInfo.setCertOu(CertHelper.getOu(activity, brokerId, userGroup.getUserInfo().getAccountId()));
                String signData = app.util.BaseFragment.attachSameRawData(tradeInfo, rawData);
                CertHelper.updateOldCaFlag(activity, brokerId, userInfo.getAccountId());
                try {
                    tradeInfo.setSignature(CertSignFacade.signData(activity, brokerId, userInfo.getAccountId(), signData,
                            TPParameters.getInstance().getCaLoginMode() == 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelling = false;
                    processing = true;
                }
            } else {
                OrderParams orderParams = new OrderParams();
                orderParams.setBrokerId(userInfo.getOptionDetail().getBrokerId());
                orderParams.setBranchCode(userInfo.getOptionDetail().getBranchCode());
                orderParams.setAccount(userInfo.getOptionDetail().getAccountId());
                orderParams.setAccount(userInfo.getAccountId());
                orderParams.setAccountName(userInfo.getName());
                orderParams.setOrderNo(tradeInfo.getOrderNo());
                orderParams.setMonth(tradeInfo.getMonth());
                orderParams.setSignature(tradeInfo.getSignature());
                orderParams.setBuySell(tradeInfo.getBuySell());
                orderParams.setTimestamp(PhoneDialer.h("yyyyMMddHHmmss"));
                if (accInfo.getCompanyCode().toUpperCase().equals("MLS")) {
                    orderParams.setPriceType(priceTypes[typeSpinner.getSelectedItemPosition()]);
                    orderParams.setMarketCode(tradeInfo.getMarketCode());
                    orderParams.setPassword(userInfo.getPassword());
                    orderParams.setPrice(tradeInfo.getPrice());
                    orderParams.setPriceUnit(tradeInfo.getPriceUnit());
                    orderParams.setPriceMember(tradeInfo.getPriceMember());
                    orderParams.setTouchPrice(tradeInfo.getTouchPrice());
                    orderParams.setTouchPriceUnit(tradeInfo.getTouchPriceUnit());
                    orderParams.setTouchPriceMember(tradeInfo.getTouchPriceMember());
                }
                OrderRequestBuilder.currentOrder = orderParams;
                String[] data = OrderRequestBuilder.buildRequests(getContext(), brokerId, "11", AppConfigHelper.getServerTime());
                new Base64Codec();
                tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, brokerId, userInfo.getAccountId()));
                tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, brokerId, userInfo.getAccountId()));
                tradeInfo.setCertOu(CertHelper.getOu(activity, brokerId, userGroup.getUserInfo().getAccountId()));
                data[0] = app.util.BaseFragment.attachRawData(tradeInfo, data);
                try {
                    tradeInfo.setSignature(CertSignFacade.signData(activity, brokerId, userInfo.getAccountId(), data[0], tpParameters.getCaLoginMode() == 1));
                } catch (Exception e) {
                    cancelling = false;
                    processing = true;
                }
            }
        }
    }

    /**
     * Opens the ten-level popup from the best button and routes its buy and sell price taps to
     * bidClickListener and askClickListener.
     */
    public void initQuoteButtons() {
        (bidButton = (ImageView) rootView.findViewById(ViewIds.btn_best)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderPanelController.show(view);
            }
        });
        OrderPanelListener panel = (orderPanelController = new BestTenPopup(activity)).bestFive;
        orderPanel = panel;
        if (panel != null) {
            panel.setOrderBuyListener(bidClickListener);
            orderPanel.setOrderSellListener(askClickListener);
        }
    }

    /**
     * A timeout ends the progress indicator and frees the confirm button.
     */
    @Override
    public void onDisconnect() {
        dismissProgress();
        resetConfirmButton();
        ToastUtil.c(activity, "callbackTimeout !! ");
    }

    /**
     * Push updates are merged with StockItemHelper.F and redrawn by step 8, but only for the
     * current contract.
     */
    @Override
    public void onItemUpdated(STKItem item) {
        if (currentItem != null && currentItem.code.equals(item.code)) {
            StockItemHelper.F(currentItem, item);
            actionHandler.sendEmptyMessage(8);
        }
    }

    /**
     * Resets the shared StockCache, chooses multiProductMode, takes any preset EODATA (which sets
     * showHint), removes a leftover push listener and restores the saved fields. With saved state,
     * suppressFlag holds the start chain back until onOrderUpdate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (optionContext = StockCache.getInstance()).reset();
        productManager = EOCatalogManager.getInstance();
        userInfo = loadAccountInfo(accountLoadEnabled, 3);
        if (tpParameters.getPositionTypes() != null) {
            multiProductMode = 1;
        } else {
            multiProductMode = 0;
        }
        if (getArguments() != null && (tradeAccounts = getArguments().getStringArray("EODATA")) != null) {
            showHint = true;
        }
        if (NetworkManager.getInstance().containsPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        if (savedInstanceState == null) {
            suppressFlag = false;
            telegramCode = "";
        } else {
            telegramCode = savedInstanceState.getString("IDCODE");
            marketIndex = savedInstanceState.getInt("MARKET");
            itemIndex = savedInstanceState.getInt("ITEM");
            pendingMonth = savedInstanceState.getString("MONTH");
            pendingMode = savedInstanceState.getString("MODE");
            pendingDate = savedInstanceState.getString("DATE");
            pendingStrike = savedInstanceState.getString("STPRICE");
            pendingCp = savedInstanceState.getString("CP");
            pendingBs = savedInstanceState.getString("BS");
            restoredOptionId = savedInstanceState.getString("OPTIONID");
            suppressFlag = true;
        }
    }

    /**
     * Binds all views and listeners, sets the starting side and, unless a restore is waiting,
     * posts step 0 to start loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        paused = false;
        droppedStep = -1;
        loadingFlag = true;
        super.onCreateView(inflater, container, savedInstanceState);
        setupViews();
        initQuoteButtons();
        ((TextView) actionBarView.findViewById(ViewIds.tv_function_title)).setText(ACCInfo.getText("EO_TRADE_TITLE"));
        (marketButton = (ImageView) rootView.findViewById(ViewIds.btn_market)).setOnClickListener(marketClickListener);
        (itemButton = (ImageView) rootView.findViewById(ViewIds.btn_item)).setOnClickListener(itemClickListener);
        itemText = (TextView) rootView.findViewById(ViewIds.tv_item);
        (monthText = (TextView) rootView.findViewById(ViewIds.tv_month)).setOnClickListener(monthClickListener);
        buyQuoteText = (DratetoTextView) rootView.findViewById(ViewIds.eo_tv_buy);
        sellQuoteText = (DratetoTextView) rootView.findViewById(ViewIds.eo_tv_sell);
        dealQuoteText = (DratetoTextView) rootView.findViewById(ViewIds.eo_tv_deal);
        buyQuoteText.setTag("BUY");
        sellQuoteText.setTag("SELL");
        dealQuoteText.setTag("DEAL");
        buyQuoteText.setTextSize(DisplayUtil.n(activity, 16));
        // Gravity 17 is Gravity.CENTER.
        buyQuoteText.setGravity(17);
        sellQuoteText.setTextSize(DisplayUtil.n(activity, 16));
        sellQuoteText.setGravity(17);
        dealQuoteText.setTextSize(DisplayUtil.n(activity, 16));
        dealQuoteText.setGravity(17);
        buyQuoteText.setText("--");
        buyQuoteText.setTextColor(Color.WHITE);
        sellQuoteText.setText("--");
        sellQuoteText.setTextColor(Color.WHITE);
        dealQuoteText.setText("--");
        dealQuoteText.setTextColor(Color.WHITE);
        buyQuoteText.postInvalidate();
        sellQuoteText.postInvalidate();
        dealQuoteText.postInvalidate();
        buyQuoteText.setOnClickListener(quoteClickListener);
        sellQuoteText.setOnClickListener(quoteClickListener);
        dealQuoteText.setOnClickListener(quoteClickListener);
        (bsGroup = (RadioGroup) rootView.findViewById(ViewIds.eo_rg_bs)).setOnCheckedChangeListener(bsCheckedListener);
        if (multiProductMode == 1) {
            rootView.findViewById(ViewIds.eo_layout_trade_multi_type).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.eo_layout_trade_checkbox_type).setVisibility(View.GONE);
            typeSpinner = (Spinner) rootView.findViewById(ViewIds.eo_sp_type2);
            eotreadSpinner = (Spinner) rootView.findViewById(ViewIds.eo_sp_eotread);
            String[] types = positionTypesMulti = tpParameters.getPositionTypes();
            eotreadSpinner.setAdapter(createWhiteSpinnerAdapter(types));
            eotreadSpinner.setOnItemSelectedListener(eotreadSelectListener);
        } else {
            rootView.findViewById(ViewIds.eo_layout_trade_checkbox_type).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.eo_layout_trade_multi_type).setVisibility(View.GONE);
            typeSpinner = (Spinner) rootView.findViewById(ViewIds.eo_sp_type);
        }
        typeSpinner.setAdapter(createWhiteSpinnerAdapter(priceTypes));
        typeSpinner.setOnItemSelectedListener(typeSelectListener);
        priceEdit = (EditText) rootView.findViewById(ViewIds.eo_et_price);
        (priceMemberEdit = (EditText) rootView.findViewById(ViewIds.eo_et_price_member)).addTextChangedListener(new TextWatcher() {
            // Set when a leading zero has been removed, so that the cursor moves to the end 100 ms
            // later, after the text change has settled.
            private boolean reselect = false;

            @Override
            public void afterTextChanged(Editable editable) {
                if (reselect) {
                    priceMemberEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            priceMemberEdit.setSelection(priceMemberEdit.length());
                            reselect = false;
                        }
                    }, 100L);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // drop a leading zero from the numerator
                if (sequence.length() > 1 && sequence.toString().startsWith("0")) {
                    // Example: "016" becomes "16"; a lone "0" is kept.
                    priceMemberEdit.setText(sequence.subSequence(1, sequence.length()));
                    reselect = true;
                }
            }
        });
        touchPriceEdit = (EditText) rootView.findViewById(ViewIds.eo_et_touch_price);
        touchPriceMemberEdit = (EditText) rootView.findViewById(ViewIds.eo_et_touch_price_member);
        priceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceEdit.setText("");
            }
        });
        // 6 is EditorInfo.IME_ACTION_DONE.
        priceEdit.setImeOptions(6);
        rootView.findViewById(ViewIds.eo_btn_price_dec).setOnClickListener(priceDecListener);
        rootView.findViewById(ViewIds.eo_btn_price_add).setOnClickListener(priceAddListener);
        rootView.findViewById(ViewIds.eo_btn_touch_price_dec).setOnClickListener(touchPriceDecListener);
        rootView.findViewById(ViewIds.eo_btn_touch_price_add).setOnClickListener(touchPriceAddListener);
        ((TableRow) rootView.findViewById(ViewIds.eo_option_tr_item1)).setOnClickListener(optionClickListener);
        (pendingVolumeView = (EditText) rootView.findViewById(ViewIds.eo_et_vol)).setText("1");
        if (orderOnly) {
            pendingVolumeView.setText(accountInfo.getSetting13());
        }
        pendingVolumeView.addTextChangedListener(noOpWatcher);
        rootView.findViewById(ViewIds.eo_btn_vol_dec).setOnClickListener(volDecListener);
        rootView.findViewById(ViewIds.eo_btn_vol_add).setOnClickListener(volAddListener);
        dateText = (TextView) rootView.findViewById(ViewIds.tv_date);
        strikeText = (TextView) rootView.findViewById(ViewIds.tv_stprice);
        cpText = (TextView) rootView.findViewById(ViewIds.tv_cp);
        bsText = (TextView) rootView.findViewById(ViewIds.tv_bs);
        otradeSpinner = (Spinner) rootView.findViewById(ViewIds.eo_sp_otrade);
        // The starting side comes from the account settings (g() - 1 maps onto setBuySell's "1"
        // and "2") or from accInfo.getDefaultBuySell(). Preset data sets it later.
        if (orderOnly) {
            // With preset data, the default side is applied only while stkItems is still null;
            // otherwise the preset's side is left to initData.
            if (tradeAccounts == null) {
                if (accountInfo.isEnabled(0)) {
                    setBuySell(String.valueOf(accountInfo.getOrderSide() - 1));
                } else {
                    setBuySell(accInfo.getDefaultBuySell());
                }
            } else if (stkItems == null) {
                setBuySell(accInfo.getDefaultBuySell());
            }
        } else {
            setBuySell(accInfo.getDefaultBuySell());
        }
        if (!suppressFlag) {
            uiHandler.sendEmptyMessage(0);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initState goes back to 0, so a new view starts the chain from the first download.
        paused = true;
        initState = 0;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutIds.eo_order, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the clear message for the "e" list as the page goes away.
        PublishTelegram.getInstance().sendClearMessage("e");
    }

    /**
     * Refuses a single contract whose special tag says "N", showing its reason or
     * ITEM_NOT_TRADABLE. submitting blocks a second press while one is in progress, and this
     * method clears it when a check fails. The summary lists exchange, product, month, side, the
     * option fields, order type, day trade or position type, price, stop price and quantity.
     */
    @Override
    public void onConfirmClick() {
        ArrayList<STKItem> items = stkItems;
        if (items != null && items.size() == 1 && stkItems.get(0) != null) {
            String[] tradable = StockCache.getSpecialTag(stkItems.get(0));
            if (tradable != null && tradable[0].equals("N")) {
                String reason = tradable[1];
                postErrorDialog(reason == null || reason.equals("") ? ACCInfo.getText("ITEM_NOT_TRADABLE") : reason);
                return;
            }
        }
        if (!submitting) {
            submitting = true;
            if (!checkOrderInput()) {
                submitting = false;
                return;
            }
            tradeInfo = buildTradeInfo(rootView);
            confirmView = LayoutInflater.from(activity).inflate(LayoutIds.accounts_check, null);
            if (tradeInfo.getBuySell().trim().equals("B")) {
                confirmView.setBackgroundColor(-72989);
            } else if (tradeInfo.getBuySell().trim().equals("S")) {
                confirmView.setBackgroundColor(TradeUtility.getResultCode());
            }
            ((TextView) confirmView.findViewById(ViewIds.TV_Data)).setTextColor(-16777216);
            bindAccountText(confirmView);
            String summary = "交易所：" + marketName + "\n商品：" + tradeInfo.getProductName()
                    + "\n履約月：" + tradeInfo.getContractMonth() + "\n買賣：" + tradeInfo.getBuySellLabel() + "\n";
            if (mode.equals(optionMode)) {
                summary = summary + "履約價：" + tradeInfo.getStrikePrice() + "\n";
                summary = summary + "買賣權：" + tradeInfo.getCpText() + "\n";
                summary = summary + "倉別：" + tradeInfo.getTradeTypeName() + "\n";
            }
            summary = summary + "類別：" + priceTypes[typeSpinner.getSelectedItemPosition()] + "\n";
            if (multiProductMode == 0) {
                if (showDayTrade) {
                    if (rootView.findViewById(ViewIds.cb_daytrade) != null) {
                        if (((CheckBox) rootView.findViewById(ViewIds.cb_daytrade)).isChecked()) {
                            summary = summary + "當沖：是\n";
                        } else {
                            summary = summary + "當沖：否\n";
                        }
                    }
                }
            } else if (multiProductMode == 1) {
                summary = summary + "倉別：" + positionTypesMulti[eotreadSpinner.getSelectedItemPosition()] + "\n";
            }
            if (tradeInfo.getPriceLabel().equals("市價")) {
                summary = summary + "價格：" + tradeInfo.getPriceLabel() + "\n";
            } else if (!touchModeFlag) {
                summary = summary + "價格：" + tradeInfo.getPriceLabel() + "\n";
            } else {
                summary = summary + "價格：" + tradeInfo.getPriceLabel();
                // The numerator is shown as "n/denominator" unless it is empty or all zeros, so
                // "0" and "0.00" are left out.
                if (!TextUtils.isEmpty(tradeInfo.getPriceMember()) && !tradeInfo.getPriceMember().matches("^[0]+(\\.[0]+)?$")) {
                    summary = summary + " " + tradeInfo.getPriceMember() + "/" + tradeInfo.getPriceUnit() + "\n";
                } else {
                    summary = summary + "\n";
                }
            }
            if (touchModeFlag) {
                // A stop numerator of "" or "0" shows the stop price on its own.
                if (!tradeInfo.getTouchPrice().equals("") && !tradeInfo.getTouchPriceMember().equals("") && !tradeInfo.getTouchPriceMember().equals("0")) {
                    summary = summary + ACCInfo.getText("TOUCH_PRICE") + tradeInfo.getTouchPrice() + " " + tradeInfo.getTouchPriceMember() + "/"
                            + tradeInfo.getTouchPriceUnit() + "\n";
                } else if (!tradeInfo.getTouchPrice().equals("")) {
                    summary = summary + ACCInfo.getText("TOUCH_PRICE") + tradeInfo.getTouchPrice() + "\n";
                }
            } else if (!tradeInfo.getTouchPrice().equals("")) {
                summary = summary + ACCInfo.getText("TOUCH_PRICE") + tradeInfo.getTouchPrice() + "\n";
            }
            summary = summary + "數量：" + tradeInfo.getQuantity() + "口";
            ((TextView) confirmView.findViewById(ViewIds.TV_Data)).setText(summary);
            // The layout's own button row is removed because the dialog supplies the buttons.
            View buttonLayout = (LinearLayout) confirmView.findViewById(ViewIds.LinearLayout02);
            ((ViewGroup) buttonLayout.getParent()).removeView(buttonLayout);
            // In orderOnly mode, an account setting can skip the confirm dialog and go straight to
            // the password route.
            if (orderOnly) {
                if (accountInfo.isConfirmViewEnabled()) {
                    showConfirmDialog();
                } else if (!cancelling) {
                    cancelling = true;
                    if (TPParameters.getInstance().getSavedPasswordMode() == 1 && accInfo.isSavedPasswordEnabled()) {
                        String savedKey = PrefStore.buildKey("HideTradeDialog", userGroup.getUserInfo().getAccountId());
                        if (CertificateUtils.readData(activity, savedKey) != null) {
                            byte[] raw = CertificateUtils.readData(activity, PrefStore.buildKey("TWPD", userGroup.getUserInfo().getAccountId()));
                            tradeInfo.setTradePassword(FileStorage.decodeText(raw));
                            onTradeReady();
                        } else {
                            showTradePasswordDialog();
                        }
                    } else if (TPParameters.getInstance().getTradePasswordMode() != 0) {
                        showTransactionPasswordDialog();
                    } else {
                        onTradeReady();
                    }
                }
            } else {
                showConfirmDialog();
            }
        } else {
            ToastUtil.c(activity, ACCInfo.getText("ORDER_PROCESSING_MESSAGE"));
        }
    }

    /**
     * Choice made in the month dialog, kept in selectedDate between openings.
     */
    private class OrderSelection {
        private int position = 0;
        private String code = "";
        private String month = "";
        private String side = "";
    }

    /**
     * One contract row of the month dialog, copied from an item of the range reply.
     */
    private class DateItem {
        public Bundle specialTag;
        public String code = "";
        public String month = "";
        public String deal = "";
        public String yClose = "";
        public boolean buyChecked = false;
        public boolean sellChecked = false;
        public String cBuy = "";
        public String marketType = "";
    }

    /**
     * Adapter for the month dialog. Each row shows a month, its deal price, and buy and sell
     * buttons, and only one button is selected across the whole list. Taps write the month, code,
     * row and side into selectedDate, which the dialog's confirm then applies.
     */
    class DateListAdapter extends BaseAdapter {
        private ArrayList<Button> buyButtons = new ArrayList<>();
        private ArrayList<Button> sellButtons = new ArrayList<>();
        private final int noSelection;
        private int selectedBuyIndex;
        private int selectedSellIndex;
        private ArrayList<Button> buyHolders;
        private ArrayList<Button> sellHolders;
        private int count;
        private ArrayList<DateItem> items;
        private LayoutInflater inflater;

        public DateListAdapter(Activity activity, ArrayList<DateItem> items) {
            noSelection = -1;
            selectedBuyIndex = -1;
            selectedSellIndex = -1;
            buyHolders = new ArrayList<>();
            sellHolders = new ArrayList<>();
            count = 0;
            this.items = items;
            inflater = LayoutInflater.from(activity);
        }

        private void clearSelections() {
            for (int i = 0; i < buyButtons.size(); i++) {
                buyButtons.get(i).setSelected(false);
            }
            for (int i = 0; i < sellButtons.size(); i++) {
                sellButtons.get(i).setSelected(false);
            }
        }

        @Override
        public int getCount() {
            ArrayList<DateItem> list = items;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup group) {
            DateViewHolder holder;
            if (view == null) {
                view = inflater.inflate(LayoutIds.eo_date_item, group, false);
                holder = new DateViewHolder();
                holder.dateText = (TextView) view.findViewById(ViewIds.fo_item_date);
                holder.dealText = (DratetoTextView) view.findViewById(ViewIds.fo_item_deal);
                holder.buyButton = (Button) view.findViewById(ViewIds.f_item_rb_buy);
                holder.sellButton = (Button) view.findViewById(ViewIds.f_item_rb_sell);
                view.setTag(holder);
                String month = monthText.getText().toString();
                String code = items.get(position).code;
                // A row whose month is the one shown takes the current side as selected.
                // saveSelection created selectedDate before the dialog opened whenever a month was
                // shown, so selectedDate is set at this point.
                if (!month.equals("") && items.get(position).month.equals(month)) {
                    if (((RadioButton) rootView.findViewById(ViewIds.eo_rb_buy)).isChecked()) {
                        holder.buyButton.setEnabled(true);
                        holder.buyButton.setSelected(true);
                        selectedBuyIndex = position;
                        setOrderSelection(selectedDate, position, code, month, "B");
                    } else if (((RadioButton) rootView.findViewById(ViewIds.eo_rb_sell)).isChecked()) {
                        holder.sellButton.setEnabled(true);
                        holder.sellButton.setSelected(true);
                        selectedSellIndex = position;
                        setOrderSelection(selectedDate, position, code, month, "S");
                    }
                }
                // buyButtons and sellButtons collect the inflated buttons so that clearSelections
                // can deselect them all.
                if (buyButtons.size() <= items.size()) {
                    holder.buyButton.setId(position);
                    buyButtons.add(position, holder.buyButton);
                }
                if (sellButtons.size() <= items.size()) {
                    holder.sellButton.setId(position);
                    sellButtons.add(position, holder.sellButton);
                }
            } else {
                holder = (DateViewHolder) view.getTag();
            }
            // Recycled rows reapply their selection from the saved indexes.
            if (position == selectedBuyIndex) {
                holder.buyButton.setSelected(true);
            } else {
                holder.buyButton.setSelected(false);
            }
            if (position == selectedSellIndex) {
                holder.sellButton.setSelected(true);
            } else {
                holder.sellButton.setSelected(false);
            }
            holder.dateText.setText(items.get(position).month);
            String deal = items.get(position).deal;
            String cBuy = items.get(position).cBuy;
            // A temporary STKItem carries the row's values so that DratetoTextView can draw the
            // deal price.
            STKItem item = new STKItem();
            item.deal = deal;
            item.cBuy = cBuy;
            item.yClose = items.get(position).yClose;
            item.specialTag = items.get(position).specialTag;
            item.marketType = items.get(position).marketType;
            holder.dealText.setSTKItem(item);
            holder.dealText.setStkItemKey("DEAL");
            holder.dealText.setTextSize(DisplayUtil.n(activity, 16));
            holder.dealText.setGravity(17);
            holder.dealText.postInvalidate();
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // Every button is deselected before this one is selected, so only one choice
                    // stays marked; the sell index is reset to -1.
                    clearSelections();
                    button.setSelected(true);
                    selectedBuyIndex = position;
                    selectedSellIndex = -1;
                    if (selectedDate == null) {
                        selectedDate = new OrderSelection();
                    }
                    setOrderSelection(selectedDate, position, items.get(position).code, items.get(position).month, "B");
                }
            });
            holder.sellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    button.getId();
                    clearSelections();
                    button.setSelected(true);
                    selectedSellIndex = position;
                    selectedBuyIndex = -1;
                    if (selectedDate == null) {
                        selectedDate = new OrderSelection();
                    }
                    setOrderSelection(selectedDate, position, items.get(position).code, items.get(position).month, "S");
                }
            });
            return view;
        }

        class DateViewHolder {
            private TextView dateText;
            private DratetoTextView dealText;
            private Button buyButton;
            private Button sellButton;
        }
    }
}
