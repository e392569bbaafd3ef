/*
 * Shows a searchable list of stocks, or of option contracts grouped by category, for one of
 * several function codes, and turns a tap into either a one-shot selection callback or a
 * stock-detail state on the host function. The constructor only builds the views; data arrives
 * after selectFunction picks an index, which in option mode downloads a catalog, and otherwise
 * either shows a name list read from settings or sends a range query. Network callbacks never
 * touch views directly: they post what-codes to uiHandler, which fills the adapters and shows or
 * hides the progress overlay. The two listener fields are static and shared by all instances. The
 * related button on a stock row fires four quote queries whose replies are counted together to
 * open a trade view once.
 */
package app.customview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CatalogQuery;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoButton;

import app.finance.StockBatch;
import app.navigation.PopupHelper;
import app.navigation.StockAppUtils;
import app.telegram.QueryBuilder;
import app.plugin.PluginRegistry;
import app.events.SettingsStore;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.net.TelegramResponse;

import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The visible content is the separately inflated layout returned by getView; nothing is added to
 * this View itself, so callers must place that returned view in their own hierarchy.
 */
public class CommonTypeListView extends View {

    private final String viewName = "BaseCommonTypeListView";
    /**
     * Static, so a listener set through setListener serves every instance; each tap handler that
     * uses it sets it back to null, making it one-shot until setListener is called again.
     */
    private static StockSelectListener itemListener;

    /**
     * Static and overwritten by every constructor, so the sub-list click handler reports to
     * whichever listener the most recently built instance received.
     */
    private static OnSelectListener selectListener;

    protected Activity activity;
    protected IFunction function;
    protected Bundle bundle;
    /**
     * Loaded once by loadConfig; selectFunction checks it for a "<code>_Code" key and setsubList
     * reads the comma-separated code and name lists from it.
     */
    protected Properties settings;
    /**
     * Message texts looked up by key for toasts and the related button label.
     */
    protected Properties labels;
    private LinearLayout stockContent;
    private LinearLayout optionContent;
    private ListView stockList;
    private ExpandableListView optionList;
    private StockItemAdapter stockAdapter;
    private AdapterView.OnItemClickListener stockClickListener;
    private TypeAdapter subListAdapter;
    private GroupAdapter optionAdapter;
    private View rootView;
    private FrameLayout progressLayout;
    /**
     * Paired with subCodes by index, both split from the same function's settings entries.
     */
    private String[] subNames;
    private String[] subCodes;
    /**
     * Parallel to functionCodes; requestOptions reads both at currentIndex, so the two arrays must
     * be the same length.
     */
    private String[] functionTypes;
    private String[] functionCodes;

    private final boolean defaultFlag = false;
    /**
     * Fixed at construction; chooses which content area is visible and whether selectFunction
     * downloads an option catalog or queries stocks.
     */
    private boolean optionMode;
    /**
     * Index into functionCodes and functionTypes used by queryStocks and requestOptions;
     * selectFunction overwrites it before each request.
     */
    private int currentIndex = 0;

    /**
     * Side length in dp of the square progress indicator set in initViews.
     */
    private final int iconSize = 36;

    private final int rowHeight = 200;

    /**
     * ARGB color string parsed for the progress overlay background.
     */
    private final String overlayColor = "#77000000";

    /**
     * Read by pushListener as the list of expected items; pushed items are matched against its
     * first requiredCount entries by code.
     */
    private StockBatch searchResult;

    /**
     * Number of pushed items that must match before the collected batch is shown; zero or less
     * makes pushListener unregister on the next payload.
     */
    private int requiredCount = 0;

    /**
     * Incremented once per matching pushed item and compared with requiredCount.
     */
    private int matchedCount = 0;

    /**
     * Collects the matching pushed items in arrival order; its list is what gets posted to the
     * stock adapter.
     */
    private StockBatch matchedItems = new StockBatch();

    /**
     * What-codes for uiHandler. Being final fields with constant initializers they are
     * compile-time constants, which is what lets them serve as switch case labels; their values
     * must stay distinct.
     */
    private final int msgShowProgress = 0;
    private final int msgHideProgress = 1;
    private final int msgReserved = 3;
    private final int msgItemsReady = 4;
    private final int msgParseError = 5;
    private final int msgGroupedData = 6;
    private final int msgNoData = 7;

    /**
     * Receives the full name and code arrays of the sub-list plus the tapped index, so the
     * receiver reads names[position] and codes[position] itself.
     */
    public interface OnSelectListener {
        void onSelect(String[] names, String[] codes, int position);
    }

    /**
     * Stores the arguments, loads configuration and builds the views, but sends no request; index
     * must be a valid position in functionCodes, and nothing is shown until selectFunction runs.
     */
    public CommonTypeListView(Activity activity, IFunction function, Bundle extras, String[] functionCodes, String[] functionTypes, int index, boolean isOption, OnSelectListener listener) {
        super(activity);
        this.activity = activity;
        this.function = function;
        bundle = extras;
        this.functionTypes = functionTypes;
        this.functionCodes = functionCodes;
        currentIndex = index;
        optionMode = isOption;
        selectListener = listener;
        // Must precede any row binding or request, since adapters and queries read settings and
        // labels.
        loadConfig();
        initViews();
    }

    private void loadConfig() {
        // Both property sets come from the app configuration helper and are kept for the life of
        // the view.
        settings = AppConfigHelper.getConfig(activity);
        labels = AppConfigHelper.getMessages(activity);
    }

    private void initViews() {
        // Inflated without a parent, so the root gets no layout params here; the caller that
        // attaches it supplies them.
        rootView = activity.getLayoutInflater().inflate(LayoutRes.type_list_view_v3, null);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.pageBackground));

        progressLayout = rootView.findViewById(ViewIds.progress_bar_layout);
        // The overlay covers the lists while a request runs; its visibility is only ever changed
        // through uiHandler messages.
        progressLayout.setBackgroundColor(Color.parseColor(overlayColor));

        // The indicator is resized to iconSize dp on both axes, overriding whatever the layout
        // declared.
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().width = DisplayUtil.dpToPx(activity, iconSize);
        progressLayout.findViewById(ViewIds.progress_bar).getLayoutParams().height = DisplayUtil.dpToPx(activity, iconSize);

        stockContent = rootView.findViewById(ViewIds.stock_content);
        stockList = rootView.findViewById(ViewIds.listview);
        // A zero cache color hint keeps the list from painting a solid color over the skin
        // background while scrolling.
        stockList.setCacheColorHint(0);
        stockAdapter = new StockItemAdapter();
        stockList.setAdapter(stockAdapter);
        // Kept in a field so selectFunction can reattach it after setsubList has replaced the
        // list's click handler.
        stockClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Record search history
                AppConfigHelper.recordRecentItem(activity, ((STKItem) stockAdapter.getItem(position)).code);

                // With a pending selection listener the tapped item is handed to it and the
                // listener is cleared; otherwise the tap opens stock detail.
                if (itemListener != null) {
                    STKItem item = (STKItem) stockAdapter.getItem(position);
                    itemListener.onStockSelected(item, 2);
                    itemListener = null;
                    // Dismiss all popup variables
                    PopupHelper.dismissAll();
                } else {
                    // Builds the state request the host function understands: an event-manager
                    // stock-detail event whose nested Config bundle holds a one-item list,
                    // position 0 and the global back flag.
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "StockDetail");
                    Bundle sourceData = new Bundle();
                    ArrayList<STKItem> stkItemsData = new ArrayList<>();
                    // Passes the adapter's own item object, unlike the row click in
                    // StockItemAdapter which copies code, name and market type into a fresh
                    // STKItem.
                    stkItemsData.add((STKItem) stockAdapter.getItem(position));
                    sourceData.putParcelableArrayList("ItemSet", stkItemsData);
                    sourceData.putInt("ItemPosition", 0);
                    sourceData.putBoolean("Back", SettingsStore.allowBack);
                    config.putBundle("Config", sourceData);
                    function.loadState(config);
                    // Assumes the host's title view is a MenuView and closes it after the new
                    // state is loaded.
                    MenuView tv = (MenuView) function.getTitleView();
                    tv.close();

                    // Dismiss all popup variables
                    PopupHelper.dismissAll();
                }
            }
        };
        stockList.setOnItemClickListener(stockClickListener);

        optionContent = rootView.findViewById(ViewIds.option_content);
        optionList = rootView.findViewById(ViewIds.option_listview);
        optionAdapter = new GroupAdapter();
        // Starts with no catalog so the expandable list reports zero groups until msgGroupedData
        // delivers one.
        optionAdapter.setData(null);
        optionList.setAdapter(optionAdapter);
        // Removing the group indicator hides the default expand arrow; groups are expanded
        // programmatically instead.
        optionList.setGroupIndicator(null);
        optionList.setCacheColorHint(0);

        // Exactly one content area is visible, fixed for the lifetime of the view by optionMode.
        if (optionMode) {
            optionContent.setVisibility(View.VISIBLE);
            stockContent.setVisibility(View.GONE);
        } else {
            optionContent.setVisibility(View.GONE);
            stockContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the "<identifier>_Code" and "<identifier>_Name" settings into arrays, for example
     * "A,B" into two entries. A missing name key yields the default "", which splits to one empty
     * string and so one blank row. Row count follows the names array.
     */
    private void setsubList(String identifier) {
        subCodes = settings.getProperty(identifier + "_Code", "").split(",");
        subNames = settings.getProperty(identifier + "_Name", "").split(",");

        subListAdapter = new TypeAdapter(subNames, subCodes);
        // The stock adapter and its click listener are replaced. Until a function without a
        // sub-list is selected, taps report the sub-list to selectListener instead of opening a
        // stock.
        stockList.setAdapter(subListAdapter);
        stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Reports the whole arrays and the tapped index; no stock is opened here.
                selectListener.onSelect(subNames, subCodes, position);
            }
        });
    }

    /**
     * Sends a range query for the current function code covering positions 0 to 999 and shows the
     * overlay first; every outcome of the reply, disconnect or failed send ends by hiding it.
     */
    private void queryStocks() {
        showProgress();
        PublishTelegram te = PublishTelegram.getInstance();
        String serviceType = te.getCodeServiceType(functionCodes[currentIndex], true);
        String strCode = QueryBuilder.getInstance().buildRangeDefault(functionCodes[currentIndex], 0, 999);
        int sendCode = te.sendStockQuery(serviceType, strCode, new Listener() {
            @Override
            public void onMessage(TelegramResponse resp) {

                // Both result codes being 0 means success
                if (resp.resultCode == 0 && resp.errorCode == 0) {
                    // The raw reply is copied before parsing, so the parser works on its own
                    // array.
                    byte[] resultBytes = AppConfigHelper.copyAll(resp.rawData);
                    StockBatch resultItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, resultBytes);

                    // A non-empty batch goes to uiHandler, which fills the adapter and hides the
                    // overlay; an empty one shows the no-data message and hides the overlay
                    // directly.
                    if (resultItems.items.size() > 0) {
                        //傳上來的資料放進adapter
                        Message msg = Message.obtain();
                        msg.what = msgItemsReady;
                        msg.obj = resultItems.items;
                        uiHandler.sendMessage(msg);
                    } else {
                        ToastUtil.show(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                        hideProgressImmediately();
                    }
                } else {
                    // Both nonzero codes are shown together in one toast, each on its own line.
                    String errMsg = "peterCode=" + resp.errorCode;
                    errMsg += "\ngatewayCode=" + resp.resultCode;
                    ToastUtil.show(activity, errMsg);
                    hideProgressImmediately();
                }
            }

            @Override
            public void onDisconnect() {
                ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                hideProgressImmediately();
            }
        });
        // A negative return means the query was not sent; the message for that code is shown and
        // the overlay hidden.
        if (sendCode < 0)//送出失敗
        {
            ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, sendCode));
            hideProgressImmediately();
        }
    }

    /**
     * Built on the thread that constructs the view, normally the main thread, so adapter and
     * visibility changes posted from network callbacks run there in the order they were sent.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Each known code returns true to mark it handled; an unknown code falls through to
            // false.
            switch (msg.what) {
                case msgShowProgress:
                    progressLayout.setVisibility(View.VISIBLE);
                    return true;
                case msgHideProgress:
                    progressLayout.setVisibility(View.GONE);
                    return true;
                // Also sent by pushListener when a pushed item matches nothing expected.
                case msgParseError:
                    String errMsg = "電文回傳錯誤";
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                    hideProgressImmediately();
                    return true;
                case msgItemsReady:
                    // The message object must be an ArrayList of STKItem; the adapter takes the
                    // list itself as its data.
                    stockAdapter.setItems((ArrayList<STKItem>) msg.obj);//加資料
                    stockAdapter.notifyDataSetChanged();//這一行才真的更新到listview
                    hideProgressImmediately();
                    return true;
                // Does not hide the overlay itself; requestOptions queues a delayed hide after
                // sending this message.
                case msgGroupedData:
                    if (msg.obj != null) {
                        CatalogQuery catalog = (CatalogQuery) msg.obj;
                        optionAdapter.setData(catalog);
                        optionAdapter.notifyDataSetChanged();
                        // Every group is expanded after the data change so all children show
                        // without a tap.
                        int gCount = optionAdapter.getGroupCount();
                        for (int i = 0; i < gCount; i++)
                            optionList.expandGroup(i);
                    } else {
                        ToastUtil.show(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                    }
                    return true;
                case msgNoData:
                    ToastUtil.show(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                    hideProgressImmediately();
                    return true;
            }

            return false;
        }
    });

    /**
     * Goes through uiHandler, so it may be called from any thread and stays ordered with the data
     * messages.
     */
    private void showProgress() {
        uiHandler.sendEmptyMessage(msgShowProgress);
    }

    /**
     * Queues the hide without delay; it still runs after any message already queued ahead of it.
     */
    private void hideProgressImmediately() {
        hideProgress(false);
    }

    /**
     * With delay true the hide runs 200 ms later, for example after the grouped data queued just
     * before it has been applied.
     */
    private void hideProgress(boolean delay) {
        if (delay) {
            uiHandler.sendEmptyMessageDelayed(msgHideProgress, 200);
        } else {
            uiHandler.sendEmptyMessage(msgHideProgress);
        }
    }

    /**
     * Push callback that gathers pushed items matching the expected batch. Suppose requiredCount
     * is 2: a first pushed item whose code matches an expected one and has a non-empty name and
     * market type raises matchedCount to 1 and sends nothing; a second match raises it to 2, the
     * collected items are posted as msgItemsReady and the listener removes itself. A pushed item
     * matching nothing leaves pushSubscribe true and produces msgParseError.
     */
    private ResponseHandler pushListener = new ResponseHandler() {
        @Override
        public void onNotice(String topic, String message) {
            function.showAlert(activity, message);
        }

        @Override
        public void onPayload(String type, String topic, byte[] payload) {
            function.onStop2();
            byte[] rawItems = AppConfigHelper.copyAll(payload);
            boolean pushSubscribe;
            StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, rawItems);
            // Only the first parsed item of each payload is considered.
            STKItem newItem = result.items.get(0);

            pushSubscribe = true;
            for (int i = 0; i < requiredCount; i++) {
                // Stops searching when the expected list is empty or either code is null, leaving
                // the item counted as unmatched.
                if (searchResult.items.size() == 0
                        || searchResult.items.get(i).code == null || newItem.code == null)
                    break;
                if (searchResult.items.get(i).code.equals(newItem.code)) {
                    // A code match counts only when the pushed item has a non-empty name and
                    // market type; otherwise the search continues with the next expected entry.
                    if (newItem.name != null && !newItem.name.equals("")
                            && newItem.marketType != null && !newItem.marketType.equals("")) {
                        pushSubscribe = false;
                        matchedCount++;
                        matchedItems.items.add(newItem);
                        break;
                    }
                }
            }

            if (requiredCount <= 0) {
                NetworkManager.getInstance().removePushListener(pushListener);
            } else if (matchedCount >= requiredCount) {
                for (int i = 0; i < requiredCount; i++) {
                    // Re-checks the collected items once the count is reached; any entry with an
                    // empty code, name or market type marks the batch as unusable and turns the
                    // outcome into msgParseError.
                    if (matchedItems == null || matchedItems.items.size() == 0 ||
                            matchedItems.items.get(i).code.equals("") || matchedItems.items.get(i).name.equals("") ||
                                    matchedItems.items.get(i).marketType.equals(""))
                        pushSubscribe = true;
                }
                if (!pushSubscribe) {
                    Message msg = Message.obtain();
                    msg.what = msgItemsReady;
                    msg.obj = matchedItems.items;
                    uiHandler.sendMessage(msg);
                }
                // Once the required count is reached the listener is removed whether or not the
                // batch passed the re-check.
                NetworkManager.getInstance().removePushListener(pushListener);
            }

            if (pushSubscribe) {
                // Tell the UI that the pushed data did not match
                Message msg = Message.obtain();
                msg.what =
                        msgParseError;
                msg.obj = result.items;
                uiHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Sets the shared one-shot selection listener; the next row tap that consumes it clears it.
     */
    public static void setListener(StockSelectListener listener) {
        itemListener = listener;
    }

    /**
     * Entry point for loading data: records the index, then downloads an option catalog in option
     * mode, shows a settings-driven sub-list when a "<code>_Code" key exists, or otherwise
     * restores the stock adapter and queries stocks. ftn must be a valid index.
     */
    public void selectFunction(int ftn) {
        currentIndex = ftn;
        if (optionMode)
            requestOptions();
        else {
            if (settings.containsKey(functionCodes[ftn] + "_Code"))
                setsubList(functionCodes[ftn]);
            else {
                // Reattaches the stock adapter and its tap handler in case an earlier setsubList
                // call replaced them.
                stockList.setAdapter(stockAdapter);
                stockList.setOnItemClickListener(stockClickListener);
                queryStocks();
            }
        }
    }

    /**
     * Resolves a service name for the current function code through the plugin registry, requests
     * the option file for it and builds a catalog grouped by tag from the reply. The reply bytes
     * are turned into a String with the platform default charset.
     */
    private void requestOptions() {
        showProgress();
        final String functionCode = functionCodes[currentIndex];
        final String functionType = functionTypes[currentIndex];
        String taiExServiceName = PluginRegistry.actionHandler.getStringValue(activity, functionCodes[currentIndex]);
        String strCode = QueryBuilder.getInstance().buildFileDownload(taiExServiceName, "00000000000000", "OPT", "");
        int sendCode = PublishTelegram.getInstance().sendStockQuery("S", strCode, new Listener() {

            @Override
            public void onMessage(TelegramResponse resp) {
                if (resp.resultCode == 0 && resp.errorCode == 0)//成功的資料傳送代碼
                {
                    CatalogQuery catalog = null;
                    try {
                        String packageData = new String(resp.rawData);
                        // A parse exception is printed and leaves the catalog null, which is then
                        // handled as no data.
                        catalog = ParserTelegram.buildCodeTable(packageData, functionCode, functionType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A catalog with no tags counts as no data, the same as a failed parse.
                    if (catalog != null && catalog.tags.size() > 0) {
                        Message msg = Message.obtain();
                        msg.what = msgGroupedData;
                        msg.obj = catalog;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = msgNoData;
                        uiHandler.sendMessage(msg);
                    }
                    hideProgress(true);
                } else {
                    // On a failed reply msgNoData already shows the no-data toast and hides the
                    // overlay; the server message is shown as a second toast and the hide is
                    // queued again.
                    Message msg = Message.obtain();
                    msg.what = msgNoData;
                    uiHandler.sendMessage(msg);
                    ToastUtil.show(activity, resp.message);
                    hideProgressImmediately();
                }
            }

            // A disconnect shows the timeout text, then the no-data message, and hides the
            // overlay.
            @Override
            public void onDisconnect() {
                ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message msg = Message.obtain();
                msg.what = msgNoData;
                uiHandler.sendMessage(msg);
                hideProgressImmediately();
            }

        });
        if (sendCode < 0)//送出失敗
        {
            ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, sendCode));
            hideProgressImmediately();
        }
    }

    /**
     * Returns the inflated root that holds both lists; callers add this to their layout rather
     * than this View instance.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Lists plain names for a settings-driven sub-list; taps are handled by the listener set in
     * setsubList, not here.
     */
    private class TypeAdapter extends BaseAdapter {
        private String[] names;
        private String[] codes;
        private int textWidth;
        private int iconSize;
        private int rowHeight;

        public TypeAdapter(String[] names, String[] codes) {
            this.names = names;
            this.codes = codes;
            // Sizes are fixed at construction. For example, on a 1080 px wide screen where 16 dp
            // converts to 48 px and 5 dp to 15 px, textWidth is 1080 - 48 - 60 = 972 px.
            rowHeight = DisplayUtil.dpToPx(activity, 48);
            iconSize = DisplayUtil.dpToPx(activity, 16);
            textWidth = (int) (DisplayUtil.getScreenWidth(activity) -
                    iconSize - DisplayUtil.dpToPx(activity, 5) * 4);
        }

        @Override
        public int getCount() {
            // A null names array shows an empty list instead of failing.
            return names == null ? 0 : names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new TypeViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.item_common_type_v2, parent, false);

                view.getLayoutParams().height = rowHeight;
                holder.nameView = view.findViewById(ViewIds.name);
                holder.nameView.getLayoutParams().width = textWidth;
                holder.nameView.getLayoutParams().height = rowHeight;
                holder.arrowView = view.findViewById(ViewIds.arrow);
                holder.arrowView.getLayoutParams().width = iconSize;
                holder.arrowView.getLayoutParams().height = iconSize;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
                view.setTag(holder);
            } else {
                holder = (TypeViewHolder) view.getTag();
            }
            // The text is fitted into the fixed textWidth at a 16 dp base size in the skin's item
            // color.
            DisplayUtil.fitText(holder.nameView, (String) getItem(position), textWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.itemText));
            return view;
        }
    }

    /**
     * Shows stock search results with an add button and, for some market types, a related button
     * that starts the four-query quote flow whose replies are counted in loadCount and
     * resultsFound.
     */
    private class StockItemAdapter extends BaseAdapter {
        private ArrayList<STKItem> items;
        private int codeWidth;
        private int nameWidth;
        private int buttonSize;
        private int rowHeight;
        /**
         * Replies counted for the current related-button batch; the click resets it to 0 and
         * countReply raises it once per reply or disconnect.
         */
        private int loadCount = 0;
        /**
         * Becomes true on the first reply with items; countReply uses it so later replies in the
         * same batch do not post finishLoad again.
         */
        private boolean resultsFound = false;
        /**
         * Created with the adapter, so finishLoad runs on the thread that built the view.
         */
        private Handler handler = new Handler();
        private Runnable finishLoad = new Runnable() {
            @Override
            public void run() {
                // Runs on the adapter's handler after quote replies. With all four replies in and
                // none carrying items, it shows the no-match toast and resets the counter.
                // Otherwise it opens the trade view once. countReply posts it at most once per
                // batch, and a post with no items found returns early at the check below.
                if (loadCount == 4 && !resultsFound) {
                    loadCount = 0;
                    ToastUtil.show(activity, labels.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
                } else {
                    if (!resultsFound)
                        return;
                    PopupHelper.showTradeView(activity, function, bundle, itemListener);
                    resultsFound = true;
                    loadCount = 0;
                }
            }
        };

        public StockItemAdapter() {
            super();
            // Splits the screen width less six 5 dp gaps. For example, 1080 px minus 6 x 15 px
            // gives 990; codeWidth is 990 / 4 = 247 by integer division; with a 90 px button,
            // nameWidth is 990 - 247 - 90 = 653.
            int totalWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
            rowHeight = DisplayUtil.dpToPx(activity, 48);
            codeWidth = totalWidth / 4;
            buttonSize = DisplayUtil.dpToPx(activity, 30);
            nameWidth = totalWidth - codeWidth - buttonSize;
        }

        /**
         * Counts one reply and returns true when finishLoad should be posted for it.
         */
        private synchronized boolean countReply(boolean hasItems) {
            // Example: replies A empty, B with items, C and D empty. A gives count 1 and false; B
            // sets resultsFound and returns true; C and D return false because resultsFound is
            // set. If all four are empty, the fourth returns true with the count at 4.
            loadCount++;
            if (hasItems && !resultsFound) {
                resultsFound = true;
                return true;
            }
            return !resultsFound && loadCount == 4;
        }

        /**
         * Sends one quote query for the item code under the given query type; the reply is parsed
         * and counted, and every outcome reaches countReply except a failed send.
         */
        private void requestQuote(final String itemCode, final String itemName, final String queryType) {
            int sendCode = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildQueryWithDefault("A", itemCode, queryType, "1", "100"), new Listener() {
                @Override
                public void onMessage(TelegramResponse resp) {
                    CatalogQuery queryResult;
                    boolean hasItems = false;
                    if (resp.resultCode == 0 && resp.errorCode == 0) {
                        queryResult = null;
                        try {
                            String packageData = new String(resp.rawData);
                            // Type B replies are parsed as a catalog page; the other types as a
                            // catalog query.
                            if (queryType.equals("B")) {
                                queryResult = ParserTelegram.parseCatalogPage(packageData);
                            } else {
                                queryResult = ParserTelegram.parseCatalogQuery(packageData, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (queryResult != null && queryResult.items != null && queryResult.items.size() > 0) {
                            // The first reply that carries items posts finishLoad, so the trade
                            // view can open before all four replies have come back.
                            hasItems = true;
                        }
                    } else {
                        // A failed reply shows the server message and is counted as a reply
                        // without items.
                        ToastUtil.show(activity, resp.message);
                    }
                    if (countReply(hasItems)) {
                        handler.post(finishLoad);
                    }
                }

                // A disconnect also counts as an empty reply, so a batch can still reach four
                // replies and show the no-match message.
                @Override
                public void onDisconnect() {
                    if (countReply(false)) {
                        handler.post(finishLoad);
                    }
                    ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                }
            });
            // A failed send shows the error message; no reply is counted for it.
            if (sendCode < 0)//送出失敗
                ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, sendCode));
        }

        @Override
        public int getCount() {
            // Before setItems has been called the list is null and the adapter reports no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ItemViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_v2, parent, false);
                view.getLayoutParams().height = rowHeight;
                holder.addButton = view.findViewById(ViewIds.add_custom);
                holder.addButton.getLayoutParams().width = buttonSize;
                holder.addButton.getLayoutParams().height = buttonSize;
                holder.codeView = view.findViewById(ViewIds.code);
                holder.codeView.getLayoutParams().width = codeWidth;
                holder.codeView.getLayoutParams().height = rowHeight;
                holder.codeView.setGravity(Gravity.CENTER_VERTICAL);
                holder.nameView = view.findViewById(ViewIds.name);
                holder.nameView.getLayoutParams().width = nameWidth;
                holder.nameView.getLayoutParams().height = rowHeight;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
                holder.relatedButton = view.findViewById(ViewIds.interrelated);
                float btnHeight = DisplayUtil.dpToPx(activity, 10);
                holder.relatedButton.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 12) + btnHeight * 2f);
                holder.relatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors.itemText));
                holder.relatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                holder.relatedButton.setBackgroundResource(DrawableRes.btn_common_search_view_v2_interrelated);
                String interrelatedString = labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED");
                holder.relatedButton.setText(interrelatedString);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            // Clears the recycled row's button image, texts and related button first, so nothing
            // from the item it showed before is left when it is rebound.
            holder.addButton.setBackgroundResource(0);
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.relatedButton.setVisibility(View.GONE);
            // The related button is shown only for market types "01", "02" and "ZZ"; a null or any
            // other type leaves it hidden.
            if (((STKItem) getItem(position)).marketType != null && (((STKItem) getItem(position)).marketType.equals("01") || ((STKItem) getItem(position)).marketType.equals("02")
                    || ((STKItem) getItem(position)).marketType.equals("ZZ"))) {
                holder.relatedButton.setVisibility(View.VISIBLE);
            }
            holder.addButton.setBackgroundResource(DrawableRes.btn_add);
            // A fresh listener per bind captures this position, so a recycled row acts on the item
            // it currently shows.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupHelper.showStockActions(activity, function, bundle, (STKItem) getItem(position), false);
                }
            });

            DisplayUtil.fitText(holder.codeView, ((STKItem) getItem(position)).code,
                    codeWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.itemText));
            DisplayUtil.fitText(holder.nameView, ((STKItem) getItem(position)).name,
                    nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.itemText));

            // Same two tap outcomes as the list-level listener, but the detail path copies only
            // code, name and market type into a new STKItem.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // Record search history
                    AppConfigHelper.recordRecentItem(activity, ((STKItem) getItem(position)).code);

                    if (itemListener != null) {
                        STKItem item = (STKItem) getItem(position);
                        itemListener.onStockSelected(item, 2);
                        itemListener = null;
                        // Dismiss all popup variables
                        PopupHelper.dismissAll();
                    } else {
                        Bundle config = new Bundle();
                        config.putString("FunctionType", "EventManager");
                        config.putString("FunctionEvent", "StockDetail");
                        Bundle sourceData = new Bundle();
                        ArrayList<STKItem> stkItemsData = new ArrayList<STKItem>();
                        STKItem stkItemData = new STKItem();
                        stkItemData.code = ((STKItem) getItem(position)).code;
                        stkItemData.name = ((STKItem) getItem(position)).name;
                        stkItemData.marketType = ((STKItem) getItem(position)).marketType;
                        stkItemsData.add(stkItemData);
                        sourceData.putParcelableArrayList("ItemSet", stkItemsData);
                        sourceData.putInt("ItemPosition", 0);
                        sourceData.putBoolean("Back", SettingsStore.allowBack);
                        config.putBundle("Config", sourceData);
                        function.loadState(config);
                        MenuView tv = (MenuView) function.getTitleView();
                        tv.close();

                        // Dismiss all popup variables
                        PopupHelper.dismissAll();
                    }
                }
            });
            // Writes the item's name and code into the shared bundle that is later passed to the
            // trade view, then resets the reply counters and sends one query for each type A to D;
            // finishLoad opens the trade view once.
            holder.relatedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String actionbarTitleString = ((STKItem) getItem(position)).name;
                    bundle.putString("actionbarTitleString", actionbarTitleString);

                    bundle.putString("itemCode", ((STKItem) getItem(position)).code);

                    loadCount = 0;
                    resultsFound = false;
                    // Request 4 quote telegrams together
                    requestQuote(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "A");
                    requestQuote(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "B");
                    requestQuote(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "C");
                    requestQuote(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "D");
                }
            });
            return view;
        }

        /**
         * Clears the previous list in place and then keeps a reference to the new one.
         */
        public void setItems(ArrayList<STKItem> newSearchItems) {
            if (items != null)
                items.clear();
            items = newSearchItems;
        }
    }

    /**
     * 多區段物件群訊息
     */
    private class GroupAdapter extends BaseExpandableListAdapter {
        /**
         * Catalog whose tags list gives the group order; for each tag, state holds the child
         * strings shown as names and extras holds the strings used as codes, matched by child
         * index.
         */
        private CatalogQuery groupData;
        private int rowHeight;
        private int nameWidth;
        private int buttonSize;

        public GroupAdapter() {
            rowHeight = DisplayUtil.dpToPx(activity, 48);
            buttonSize = DisplayUtil.dpToPx(activity, 30);
            // Child names span the screen width less the add button.
            nameWidth = (int) (DisplayUtil.getScreenWidth(activity) - buttonSize);
        }

        public void setData(CatalogQuery catalog) {
            groupData = catalog;
        }

        @Override
        public Object getChild(int groupPosition,
                               int childPosition) {
            // Returns the displayed string from state; without loaded data it returns the child
            // position as an Integer.
            return groupData != null && groupData.state != null && groupData.tags != null ?
                    groupData.state.getStringArrayList(groupData.tags.get(groupPosition)).get(childPosition)
                    : childPosition;
        }

        @Override
        public long getChildId(int groupPosition,
                               int childPosition) {
            return childPosition;
        }

        private Object getChildText(int groupPosition,
                                    int childPosition) {
            // Returns the child's code from extras, or the position as text when no catalog is
            // loaded.
            if (groupData == null)
                return Integer.toString(childPosition);
            return groupData != null && groupData.tags != null && groupData.extras != null ?
                    groupData.extras.getStringArrayList(groupData.tags.get(groupPosition)).get(childPosition) : Integer.toString(childPosition);
        }

        private Object getChildValue(int groupPosition, int childPosition) {
            if (groupData == null)
                return Integer.toString(childPosition);
            // Returns the same state entry as getChild, but as a String fallback when data is
            // missing.
            return groupData != null && groupData.tags != null && groupData.extras != null ?
                    groupData.state.getStringArrayList(groupData.tags.get(groupPosition)).get(childPosition) : Integer.toString(childPosition);
        }

        /**
         * Binds one option row: the add button opens stock actions for the option and a row tap
         * selects it, using the code from extras and the name from state.
         */
        @Override
        public View getChildView(int groupPosition,
                                 int childPosition,
                                 boolean isLastChild,
                                 View convertView,
                                 ViewGroup parent) {
            ChildViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ChildViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_interrelated_v2, parent, false);
                view.getLayoutParams().height = rowHeight;
                holder.addButton = view.findViewById(ViewIds.add_custom);
                holder.addButton.getLayoutParams().width = buttonSize;
                holder.addButton.getLayoutParams().height = buttonSize;
                holder.nameView = view.findViewById(ViewIds.name);
                holder.nameView.getLayoutParams().width = nameWidth;
                holder.nameView.getLayoutParams().height = rowHeight;
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }
            // Resets the recycled row before binding, as StockItemAdapter does.
            holder.addButton.setBackgroundResource(0);
            holder.nameView.setText("");
            holder.addButton.setBackgroundResource(DrawableRes.btn_add);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    STKItem item = new STKItem();
                    // The add button builds the item from the extras code and the state name.
                    item.code = (String) getChildText(groupPosition, childPosition);
                    item.name = (String) getChild(groupPosition, childPosition);

                    PopupHelper.showStockActions(activity, function, bundle, item, false);
                }
            });
            DisplayUtil.fitText(holder.nameView, (String) getChild(groupPosition, childPosition),
                    nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.itemText));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Record search history
                    AppConfigHelper.recordRecentItem(activity, (String) getChildText(groupPosition, childPosition));

                    // In the one-shot path the item gets code and name, and in option mode the
                    // market type "04"; the listener is cleared and the title menu closed.
                    if (itemListener != null) {
                        STKItem item = new STKItem();
                        item.code = (String) getChildText(groupPosition, childPosition);
                        item.name = (String) getChildValue(groupPosition, childPosition);
                        if (optionMode)
                            item.marketType = "04";
                        itemListener.onStockSelected(item, 2);
                        itemListener = null;
                        MenuView tv = (MenuView) function.getTitleView();
                        tv.close();
                        // Dismiss all popup variables
                        PopupHelper.dismissAll();
                    } else {
                        Bundle config = new Bundle();
                        config.putString("FunctionType", "EventManager");
                        config.putString("FunctionEvent", "StockDetail");
                        Bundle sourceData = new Bundle();
                        ArrayList<STKItem> stkItemsData = new ArrayList<STKItem>();
                        STKItem stkItemData = new STKItem();
                        // The detail path passes only the code; name and market type stay unset.
                        stkItemData.code = (String) getChildText(groupPosition, childPosition);
                        stkItemsData.add(stkItemData);
                        sourceData.putParcelableArrayList("ItemSet", stkItemsData);
                        sourceData.putInt("ItemPosition", 0);
                        sourceData.putBoolean("Back", SettingsStore.allowBack);
                        config.putBundle("Config", sourceData);
                        function.loadState(config);
                        MenuView tv = (MenuView) function.getTitleView();
                        tv.close();

                        // Dismiss all popup variables
                        PopupHelper.dismissAll();
                    }
                }
            });
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Child count is the size of the state list for the group's tag, or 0 without a
            // catalog.
            return groupData != null && groupData.state != null && groupData.tags != null ?
                    groupData.state.getStringArrayList(groupData.tags.get(groupPosition)).size()
                    : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData != null && groupData.tags != null ?
                    groupData.tags.get(groupPosition)
                    : groupPosition;
        }

        @Override
        public int getGroupCount() {
            // Zero until a catalog with tags is set, which keeps the list empty after
            // setData(null).
            return groupData != null && groupData.tags != null ?
                    groupData.tags.size()
                    : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition,
                                 boolean isExpanded,
                                 View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new GroupViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutRes.item_common_search_interrelated_option_group, parent, false);
                // Group headers are half a row tall, 24 dp against the 48 dp child rows.
                view.getLayoutParams().height = rowHeight / 2;
                holder.titleView = (TextView) view.findViewById(ViewIds.name);
                holder.titleView.getLayoutParams().height = rowHeight / 2;
                holder.titleView.setGravity(Gravity.CENTER_VERTICAL);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }
            holder.titleView.setText("");
            view.setOnClickListener(null);
            // Headers use a fixed color rather than a skin color, while their text uses the skin's
            // title color.
            view.setBackgroundColor(Color.parseColor("#ff060909"));
            DisplayUtil.fitText(holder.titleView, (String) getGroup(groupPosition),
                    nameWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors.titleText));
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition,
                                         int childPosition) {
            // Children are not selectable through the list; taps are handled by click listeners
            // set on each child view in getChildView.
            return false;
        }

    }

    /**
     * Holds the views of a stock row so recycled rows skip the lookups.
     */
    private class ItemViewHolder {
        ImageView addButton;
        TextView codeView;
        TextView nameView;
        DratetoButton relatedButton;
    }

    /**
     * Holds the views of an option child row.
     */
    private class ChildViewHolder {
        ImageView addButton;
        TextView nameView;
    }

    /**
     * Holds the title of a group header row.
     */
    private class GroupViewHolder {
        TextView titleView;
    }

    /**
     * Holds the views of a sub-list row; the arrow is sized but given no content here.
     */
    private class TypeViewHolder {
        TextView nameView;
        ImageView arrowView;
    }
}
