/*
 * Shows a full-screen dialog where the user picks an exchange, then a product type in it, then an
 * item, and passes the result to a SearchCallback on confirm. The steps chain together.
 * requestExchangeList downloads the exchange catalog unless EOCatalogManager.elistLoaded is
 * already set. loadLocalData reads names and codes and selects the first exchange. selectExchange
 * rebuilds the type list, selectType sends a range query, and onMessage hands the reply to
 * buildItemList. View updates are posted to messageHandler under the integer codes held in the
 * indexN fields. showStock can preselect a stock, which travels through the chain in selectedStock
 * and selectedItem, and a ResultListener hears once whether loading succeeded.
 */
package com.drateto.trade.seldarex.widget.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOCatalogManager;
import com.drateto.securities.object.EOSubCatalog;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.DisplayUtil;

import app.settings.LayoutIds;
import app.settings.ResStyle;
import com.drateto.function.ViewIds;

import app.dialog.DialogHelper;

import app.net.Listener;
import app.net.TelegramResponse;

import app.telegram.QueryBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class OsfSearchWindow extends android.app.Dialog implements Listener {
    /**
     * Code of the item currently shown, set by buildItemList. It stays empty until a non-empty
     * range has loaded.
     */
    protected String currentCode = "";
    /**
     * Kept parallel to stockItems and itemNames: entry i of each describes the same item.
     */
    protected ArrayList<SearchItem> itemInfos;
    private EOCatalogManager dataProvider;
    protected String[] itemNames;
    /**
     * Static, so it is shared by every instance. It is set to "ELIST" when the catalog is
     * requested and is then the key for the catalog's version, the saved file and the entries.
     */
    protected static String queryType = "";
    private Properties settings;
    private Properties options;
    private ArrayList<STKItem> stockItems;
    private SearchCallback callback;
    private ResultListener resultListener;
    /**
     * currentStock is the item last picked. selectedStock and selectedItem hold a stock to restore
     * across the exchange, type and range steps, and they are cleared as soon as the user picks
     * anything.
     */
    private STKItem currentStock, selectedStock;
    private SearchItem selectedItem;
    private EOSubCatalog currentResult;
    private String exchangeCode;
    private String exchangeName;
    private String[] exchangeCodes;
    private String[] exchangeNames;
    private ArrayList<EOSubCatalog> queryResults;
    /**
     * Enabled entries of the current exchange's sub-catalog; typeIndex points into it.
     */
    private ArrayList<EOSubCatalog.Entry> typeList;
    private TextView typeSelector;
    private TextView itemSelector;
    private TextView exchangeSelector;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Makes notifyFinished one-shot. It is true from construction until the first success or
     * failure is reported.
     */
    private boolean callbackPending;
    private View rootView;
    /**
     * Positions into exchangeNames/exchangeCodes, typeList and itemNames/stockItems.
     * messageHandler reads them when a message is handled, not when it is sent.
     */
    private int exchangeIndex;
    private int typeIndex;
    private int stockIndex;
    /**
     * indexOne to indexSeven double as messageHandler's what codes: 1 toast, 2 error dialog, 3
     * show progress, 4 hide progress, 5 item label, 6 exchange label, 7 type label. indexZero is
     * the first position.
     */
    private final int indexZero = 0;
    private final int indexOne = 1;
    private final int indexTwo = 2;
    private final int indexThree = 3;
    private final int indexFour = 4;
    private final int indexFive = 5;
    private final int indexSix = 6;
    private final int indexSeven = 7;

    public OsfSearchWindow(Context context, EOCatalogManager dataProvider, SearchCallback callback) {
        super(context, ResStyle.MyFullScreenDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        settings = AppConfigHelper.getConfig(context);
        this.dataProvider = dataProvider;
        this.callback = callback;
        settings = AppConfigHelper.getConfig(context);
        options = AppConfigHelper.getMessages(context);
        setContentView(createContentView());
        // Armed before the first request, so the outcome of the initial load chain is reported
        // once through notifyFinished.
        callbackPending = true;
        requestExchangeList();
    }

    /**
     * Fills the same fields as buildItemList except osfDayTrade, which keeps its default of true.
     */
    private SearchItem toSearchItem(STKItem stkItem) {
        String itemName = TradeUtility.convertValue(stkItem.code);
        SearchItem result = new SearchItem();
        result.code = stkItem.code;
        result.dealPrice = stkItem.deal;
        result.yesterdayClose = stkItem.yClose;
        result.buyPrice = stkItem.cBuy;
        result.extras = stkItem.specialTag;
        result.marketType = stkItem.marketType;
        result.name = itemName;
        return result;
    }

    /**
     * Linear search of exchangeCodes. It returns the first matching position, or -1 for an empty
     * code or no match.
     */
    private int findExchangeIndex(String code) {
        int index = 0;

        if (TextUtils.isEmpty(code)) {
            return -1;
        }

        for (String str : exchangeCodes) {
            if (str.equals(code)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    /**
     * Compares against itemNames, the converted names built by buildItemList, so callers pass
     * SearchItem.name rather than a raw code. An empty code or an empty list gives -1.
     */
    private int findStockIndex(String code) {
        // Returns the position of the first match.
        if (TextUtils.isEmpty(code) || itemNames.length == 0) {
            return -1;
        }

        int index = 0;
        for (String str : itemNames) {
            if (str.equals(code)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    /**
     * Looks up a type by entry name (a stock's I_1 tag) and returns its position in typeList, or
     * -1.
     */
    private int findTypeIndex(String extras) {
        if (TextUtils.isEmpty(extras) || typeList.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < typeList.size(); ++i) {
            if (typeList.get(i).name.equals(extras)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inflates the window and wires the back, confirm and three picker controls. The selector
     * labels are filled in later by messageHandler.
     */
    private View createContentView() {
        rootView = LayoutInflater.from(context).inflate(LayoutIds.seldarex_futures_search_window, null);

        TextView textView = rootView.findViewById(ViewIds.text1);
        textView.setText("交易所：");
        View actionBar = rootView.findViewById(ViewIds.actionbar);
        ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
        layoutParams.height = DisplayUtil.toPixels(context, 1 * 30);
        ImageView imageView = actionBar.findViewById(ViewIds.actionbar_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBack();
                }
                dismiss();
            }
        });

        Button confirmButton = rootView.findViewById(ViewIds.button1);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is confirmed and the dialog stays open until a range query has returned
                // items.
                if (stockItems == null || stockItems.isEmpty()) {
                    return;
                }
                if (callback != null) {
                    // This reads the current indices, which are valid once a non-empty query
                    // result has loaded.
                    STKItem stkItem = stockItems.get(stockIndex);
                    EOSubCatalog.Entry entry = typeList.get(typeIndex);
                    SearchItem item = itemInfos.get(stockIndex);
                    TradeMarketInfo tradeMarketInfo = new TradeMarketInfo(exchangeName, exchangeCode);
                    callback.onConfirm(tradeMarketInfo, entry, item, stkItem);
                }

                // The dialog closes on confirm even when no callback is set.
                dismiss();
            }
        });
        exchangeSelector = rootView.findViewById(ViewIds.select1);
        exchangeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerDialog(exchangeNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Re-picking the current exchange does nothing. A new one drops any stock
                        // being restored before types are rebuilt and queried.
                        if (exchangeIndex != position) {
                            clearSelection();
                            selectExchange(position);
                        }
                    }
                });
            }
        });

        typeSelector = rootView.findViewById(ViewIds.select2);
        typeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stock to restore is dropped as soon as the type picker opens, even if the
                // user then cancels.
                clearSelection();
                // Labels are each entry's type, in typeList order, so the picked position indexes
                // typeList directly.
                String[] result = new String[typeList.size()];
                int index = indexZero;
                for (EOSubCatalog.Entry entry : typeList) {
                    result[index++] = entry.type;
                }
                showPickerDialog(result, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (typeIndex != position) {
                            selectType(position);
                        }
                    }
                });
            }
        });

        itemSelector = rootView.findViewById(ViewIds.select3);
        itemSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerDialog(itemNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Any pick clears the restore state. A different position only moves the
                        // item label; no new query is sent.
                        clearSelection();
                        if (stockIndex != position) {
                            selectStock(typeList.get(typeIndex), position);
                        }
                    }
                });
            }
        });
        progressBar = rootView.findViewById(ViewIds.progressbar);
        return rootView;
    }


    /**
     * Only the first call after construction does anything: it clears callbackPending and, if a
     * listener is set at that moment, passes status on.
     */
    private void notifyFinished(boolean status) {
        if (callbackPending) {
            callbackPending = false;
            if (resultListener != null) {
                resultListener.onResult(status);
            }
        }
    }

    /**
     * Shows source as a list dialog. A tap forwards the position to itemListener and then closes
     * the dialog, and cancel just closes it. With a null itemListener a tap does nothing and the
     * dialog stays open.
     */
    private void showPickerDialog(final String[] source, final AdapterView.OnItemClickListener itemListener) {
        View itemView = LayoutInflater.from(context).inflate(LayoutIds.seldarex_bottom_up_dialog, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.setCancelable(true);
        ListView listView = itemView.findViewById(ViewIds.listview01);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, LayoutIds.seldarex_fo_search_list_item_single_textview, source);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    itemListener.onItemClick(parent, view, position, id);
                    dialog.dismiss();
                }
            }
        });

        TextView cancelButton = itemView.findViewById(ViewIds.text_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        DialogHelper.showDialog(dialog, null);
    }

    /**
     * Reuses the existing list object, so typeIndex now refers to the new contents. Only enabled
     * entries are kept, in the iteration order of currentResult.entries.
     */
    private void rebuildTypeList() {
        if (typeList != null) {
            typeList.clear();
        } else {
            typeList = new ArrayList<EOSubCatalog.Entry>();
        }

        for (Map.Entry<String, EOSubCatalog.Entry> item : currentResult.entries.entrySet()) {
            String key = item.getKey();
            EOSubCatalog.Entry entry = item.getValue();
            if (entry.enabled) {
                typeList.add(entry);
            }
        }
    }

    /**
     * Only moves the item choice; no query is sent. The entry travels as the message object, but
     * the handler reads itemNames[stockIndex] instead.
     */
    private void selectStock(EOSubCatalog.Entry entry, int index) {
        stockIndex = index;
        currentStock = stockItems.get(index);
        Message msg = messageHandler.obtainMessage(indexFive, entry);
        messageHandler.sendMessage(msg);
        selectedItem = null;
        selectedStock = null;
    }

    /**
     * Used when the stock's exchange is at position 0. A type found at position 0 is taken as
     * already active, so only the item is moved. A non-zero type re-runs selectType, and its reply
     * lets buildItemList find the stock by code. A stock already at position 0 needs no change.
     */
    private void restoreSelection(SearchItem searchItem) {
        int result = findTypeIndex(searchItem.extras.getString("I_1"));
        if (result == -1) {
            return;
        }

        if (result > 0) {
            selectType(result);
        } else {
            int stockResult = findStockIndex(searchItem.name);
            if (stockResult == -1) {
                return;
            }

            if (stockResult > 0) {
                selectStock(typeList.get(result), stockResult);
            }
        }
    }

    private void selectFirstExchange() {
        selectExchange(indexZero);
    }

    private void selectExchange(int index) {
        exchangeIndex = index;
        if (exchangeCodes != null) {
            exchangeName = exchangeNames[index];
            exchangeCode = exchangeCodes[index];
        }
        // If either the name or the code array is missing, an error dialog is shown and failure is
        // reported instead of loading types.
        if (exchangeCodes == null || exchangeNames == null) {
            Message msg = messageHandler.obtainMessage(indexTwo, "缺少交易所定義檔!");
            messageHandler.sendMessage(msg);
            notifyFinished(false);
            return;
        }
        // The label update is posted first. The catalog lookup, type rebuild and range query
        // follow synchronously.
        messageHandler.sendEmptyMessage(indexSix);
        currentResult = dataProvider.findSubCatalog(exchangeCode);
        rebuildTypeList();
        int tindex = indexZero;
        // While a stock is being restored, its type is looked up. If there is no match, the first
        // type is used.
        if (selectedStock != null) {
            // The type tag is taken from selectedItem's extras when present, otherwise from the
            // stock's own specialTag.
            String test = selectedItem != null ? selectedItem.extras.getString("I_1") : selectedStock.specialTag.getString("I_1");
            tindex = Math.max(findTypeIndex(test), indexZero);
        }

        selectType(tindex);
    }

    private void clearSelection() {
        selectedStock = null;
        selectedItem = null;
    }

    /**
     * Downloads the exchange list only while EOCatalogManager.elistLoaded is false. The reply
     * arrives in onMessage as GETFILE, which saves it and continues with loadLocalData. Otherwise
     * the stored catalog is used at once.
     */
    protected void requestExchangeList() {
        if (!EOCatalogManager.elistLoaded) {
            messageHandler.sendEmptyMessage(indexThree);
            queryType = "ELIST";
            StringBuilder sb = new StringBuilder();
            // The remote path is PCOMS followed by a backslash and the account code, e.g.
            // PCOMS\ABC123 for account ABC123.
            sb.append("PCOMS").append("\\");
            sb.append(ACCInfo.getInstance().getAccountCode());
            String path = sb.toString();
            // The stored version for queryType is sent with the request, and the file is asked for
            // with a .txt extension.
            String version = dataProvider.getVersion(queryType);
            final String query = QueryBuilder.getInstance().buildFileDownload(queryType, version, path, ".txt");
            PublishTelegram.getInstance().sendStockQuery("E", query, this);
        } else {
            loadLocalData();
        }
    }

    protected void requestQueryRange(String code) {
        showProgress();
        // Queries the type code with arguments 0 and 100. The reply comes back through onMessage
        // as GETRANGE.
        final String query = QueryBuilder.getInstance().buildRangeDefault(code, indexZero, 100);
        PublishTelegram.getInstance().sendStockQuery("E", query, this);
    }

    /**
     * Called once the catalog is available, either after a GETFILE reply or when elistLoaded is
     * already set. It then starts the chain with the first exchange.
     */
    protected void loadLocalData() {
        exchangeNames = dataProvider.getNames();
        exchangeCodes = dataProvider.getCodes();
        queryResults = dataProvider.getOrCreateEntries(queryType);
        selectFirstExchange();
    }

    protected void saveFile(Bundle html) {
        dataProvider.loadCatalog(context, html, queryType);
    }

    /**
     * Preselects stkItem: its I_E2 tag picks the exchange and its I_1 tag the type. A non-zero
     * exchange goes through selectExchange, whose query ends in buildItemList matching the stock
     * by code. Exchange 0 goes to restoreSelection. An unknown exchange leaves the stock stored
     * but changes nothing on screen.
     */
    public void showStock(STKItem stkItem, SearchItem searchItem) {
        if (stkItem == null) {
            return;
        }

        if (searchItem == null) {
            // A missing searchItem is derived from the stock, so restoreSelection has a name and
            // extras to match.
            searchItem = toSearchItem(stkItem);
        }
        selectedStock = stkItem;
        selectedItem = searchItem;
        int result = findExchangeIndex(stkItem.specialTag.getString("I_E2"));
        if (result == -1) {
            return;
        }
        if (result > 0) {
            selectExchange(result);
        } else {
            restoreSelection(searchItem);
        }
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    protected void showMessage(String msg) {
        Message message = messageHandler.obtainMessage(indexTwo, msg);
        messageHandler.sendMessage(message);
    }

    public void showProgress() {
        messageHandler.sendEmptyMessage(indexThree);
    }

    public void hideProgress() {
        messageHandler.sendEmptyMessage(indexFour);
    }

    /**
     * Handler() binds to the looper of the thread that creates this dialog, so the view changes
     * below run on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case indexOne:
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        ToastUtil.createToast(context, text).show();
                    }
                    break;
                case indexTwo:
                    String errText = (String) msg.obj;
                    if (!TextUtils.isEmpty(errText)) {
                        DialogHelper.createDialog(context, errText).show();
                    }
                    break;
                case indexThree:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case indexFour:
                    progressBar.setVisibility(View.GONE);
                    break;
                case indexFive:
                    // Reads itemNames and stockIndex when handled, so it shows whatever they hold
                    // at that moment.
                    itemSelector.setText(itemNames[stockIndex]);
                    break;
                case indexSix:
                    exchangeSelector.setText(exchangeNames[exchangeIndex]);
                    break;
                case indexSeven:
                    EOSubCatalog.Entry entry = typeList.get(typeIndex);
                    typeSelector.setText(entry.type);
                    break;
            }
        }
    };

    /**
     * Dispatches replies by funcID: GETFILE carries the exchange catalog and GETRANGE the item
     * list. Any other reply only shows its message, if that message is non-empty.
     */
    @Override
    public void onMessage(TelegramResponse clientTelegramResponse) {
        // Responses that fail or report an error show the message and report failure. The
        // progress bar is still hidden below.
        if (clientTelegramResponse.errorCode == indexZero && clientTelegramResponse.resultCode == indexZero) {
            TPTelegramData telegram = TelegramFactory.createTelegram(context, clientTelegramResponse);
            if (telegram.funcID.equals("GETFILE")) {
                Bundle bundle = ParserTelegram.parsePacketHeader(clientTelegramResponse.rawData);
                if (bundle != null) {
                    // The header's STATUS byte decides whether the file is saved. Any value other
                    // than 2 stores it and marks the catalog loaded; with 2 the existing local
                    // data is used.
                    int status = bundle.getByte("STATUS");
                    if (status != 2) {
                        saveFile(bundle);
                        EOCatalogManager.elistLoaded = true;
                    }
                    hideProgress();
                    loadLocalData();
                    // Returning here keeps the hideProgress below from hiding the progress bar
                    // that loadLocalData's range query has just shown.
                    return;
                } else {
                    // A header that cannot be parsed reports failure without showing a message.
                    notifyFinished(false);
                }
            } else if (telegram.funcID.equals("GETRANGE")) {
                stockItems = new ArrayList<STKItem>();
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                // The raw data is copied through AppConfigHelper.copyAll before parsing, and the
                // parsed items replace stockItems.
                items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(clientTelegramResponse.rawData)).items;
                stockItems = items;
                buildItemList();
            } else {
                if (clientTelegramResponse.message != null && clientTelegramResponse.message.length() > 0) {
                    showMessage(clientTelegramResponse.message);
                    notifyFinished(false);
                }
            }
        } else {
            showMessage(clientTelegramResponse.message);
            notifyFinished(false);
        }
        hideProgress();
    }

    /**
     * Rebuilds itemNames and itemInfos from stockItems. It selects the stock being restored if its
     * code appears (the last match wins), otherwise position 0. Success is reported even when
     * stockItems is null or empty, and the item label is then left as it was.
     */
    protected void buildItemList() {
        stockIndex = indexZero;
        if (stockItems != null) {
            itemInfos = new ArrayList<SearchItem>();
            itemNames = new String[stockItems.size()];
            for (int index = 0; index < stockItems.size(); index++) {
                STKItem stkItem = stockItems.get(index);
                String name = convertCode(stkItem.code);
                itemNames[index] = name;
                if (selectedStock != null && selectedStock.code.equals(stkItem.code)) {
                    stockIndex = index;
                }
                SearchItem searchItem = new SearchItem();
                searchItem.code = stkItem.code;
                searchItem.dealPrice = stkItem.deal;
                searchItem.yesterdayClose = stkItem.yClose;
                searchItem.buyPrice = stkItem.cBuy;
                searchItem.extras = stkItem.specialTag;
                searchItem.marketType = stkItem.marketType;
                searchItem.osfDayTrade = stkItem.isOsfDayTrade();
                searchItem.name = name;
                // index equals the current size, so this appends and keeps itemInfos aligned with
                // itemNames and stockItems.
                itemInfos.add(index, searchItem);
            }
            if (itemInfos.size() > 0) {
                currentCode = itemInfos.get(stockIndex).code;
                messageHandler.sendEmptyMessage(indexFive);
            }
        }
        notifyFinished(true);
    }

    protected String convertCode(String itemCode) {
        return TradeUtility.convertValue(itemCode);
    }

    @Override
    public void onDisconnect() {

    }

    /**
     * Posts the type label, then queries the items of the chosen type. An empty typeList instead
     * shows the EO_ITEM_NO config value as a message and reports failure.
     */
    protected void selectType(int index) {
        typeIndex = index;
        messageHandler.sendEmptyMessage(indexSeven);
        if (!typeList.isEmpty()) {
            EOSubCatalog.Entry entry = typeList.get(typeIndex);
            requestQueryRange(entry.code);
        } else {
            String eoItemNo = ACCInfo.getInstance().getConfigValue("EO_ITEM_NO");
            showMessage(eoItemNo);
            notifyFinished(false);
        }
    }

    /**
     * Flat copy of an item's display values. extras is the item's specialTag Bundle, which carries
     * the I_1 type and I_E2 exchange tags read by the restore logic.
     */
    public static class SearchItem {
        /**
         * 商品代碼代號
         */
        public String code = "";
        /**
         * 商品名稱
         */
        public String name = "";
        /**
         * 成交
         */
        public String dealPrice = "";
        /**
         * 昨收
         */
        public String yesterdayClose = "";
        /**
         * 買進
         */
        public String buyPrice = "";
        /**
         * 市場別
         */
        public String marketType = "";

        /**
         * Defaults to true. Only items built by buildItemList take the value from
         * STKItem.isOsfDayTrade().
         */
        public boolean osfDayTrade = true;

        public Bundle extras;
    }

    public interface SearchCallback {
        void onBack();

        void onConfirm(TradeMarketInfo tradeMarketInfo, EOSubCatalog.Entry entry, SearchItem searchItem, STKItem stkItem);
    }

    public interface ResultListener {
        void onResult(boolean status);
    }

    /**
     * Serializable pair of exchange name and code that is passed to onConfirm.
     */
    public static class TradeMarketInfo implements Serializable {
        public String name;
        public String code;

        public TradeMarketInfo(String mName, String mCode) {
            name = mName;
            code = mCode;
        }
    }
}
