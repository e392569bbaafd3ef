package cyrenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.alert.AlertDialogUtil;
import app.bradelix.FinanceListHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.popup.PopupDialog;
import app.seldarex.SeldaRexHandler;
import app.seldarex.finance.FinanceListWindow;
import app.telegram.QueryBuilder;
import app.welbeto.ReportStore;

import com.drateto.function.R;
import com.drateto.function.ViewIds;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.seldarex.PriceNotFoundException;
import com.drateto.trade.seldarex.helper.SeldaRexHelper;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.SeldaRexPreference;
import com.drateto.trade.seldarex.model.SeldaRexView;
import com.drateto.trade.seldarex.order.executor.ExecutorParams;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

import account.dialog.AccountDialog;
import app.finance.StockBatch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the speed-order pages (stocks, Taiwan futures and options, overseas futures): a price
 * ladder of the current product where a tap on a bid or ask cell sends an order of the chosen
 * count, and a tap on a working order's count deletes it. The base holds the page's account, the
 * product's quote (query, then push), the report list of the account's working orders (asked again
 * by a timer and on each order message) and the order flow (confirm, then SeldaRexHandler); the
 * market pages give the market, the product choice, the order and condition views and the three
 * hot-key panels.
 */
public abstract class BaseSeldaRexFragment extends BaseFragment implements Listener, ResponseHandler,
        IActiveMessage, SeldaRexPriceAdapter.PriceAdapterListener, SeldaRexHelper.PriceListener {

    /** Handler message: the quote of the current product arrived (obj STKItem). */
    private static final int MSG_ITEM = 101;
    /** Handler message: a push of the current product arrived (obj STKItem). */
    private static final int MSG_PUSH = 102;
    /** Handler message: a report list arrived (obj SeldaRexBaseParser). */
    private static final int MSG_REPORTS = 103;
    /** Handler message: show a text (obj String). */
    private static final int MSG_TEXT = 104;
    /** Handler message: a delete's reply failed or its connection dropped: the delete that runs ends. */
    private static final int MSG_DELETE_FAILED = 105;
    /** postMessage: ask again for the product's quote. */
    protected static final int MSG_QUERY = 20;
    /** postMessage: ask again for the product's report list. */
    protected static final int MSG_REFRESH = 21;

    /** How often the report list is asked again, in milliseconds. */
    private static final long REPORT_INTERVAL = 10000;

    protected View rootView;
    protected SeldaRexHelper seldaRexHelper;
    protected PopupDialog popupDialog;
    protected ListView priceListView;
    protected SeldaRexPriceAdapter priceAdapter;
    protected SeldaRexView bottomInfoView;
    protected EditText orderCountView;
    protected View increaseButton;
    protected View decreaseButton;

    /** The product on the ladder, null until its quote arrives. */
    protected STKItem currentItem;
    /** The code whose quote the page asks for and subscribes. */
    protected String currentStockCode;
    /** The product data the page was opened with ("SODATA", "FODATA" or "EODATA"). */
    protected String[] savedTitles;
    /** The fields of the last trading-session reply (queryTradeTime2). */
    protected String[] sessionInfo;
    /** Whether the current product trades on the full market (day and night sessions). */
    protected boolean fullMarket;

    protected UserInfo userInfo;
    /** The accounts of the page's market (getAccountIndex) and the one orders go to. */
    protected List<UserDetailInfo> accountDetails = new ArrayList<UserDetailInfo>();
    protected int selectedAccountIndex;

    /** An account query of a hot key is running: further taps wait for its reply. */
    protected boolean querying;
    /** An order is being confirmed or sent. */
    protected boolean orderInProgress;
    /** A delete of all the orders of one side is running. */
    protected boolean deleteProcessing;
    /** Serial of the last account query sent. */
    protected int requestSerial;
    /** The page was built again from a saved state. */
    protected boolean recycled;
    /** The order and condition views are reset when the next price list arrives. */
    protected boolean resetOrderCondition;

    /** The price row (null for all rows) and side (2 buy, 4 sell) of the delete that runs. */
    private Price pendingDeletePrice;
    private int pendingDeleteSide;
    /** The delete keys (note, sent as B1) of the deletes the running cancel sent: each order's delete goes once. */
    private final java.util.Set<String> sentDeletes = new java.util.HashSet<String>();

    private TelegramRequestTimer reportTimer;
    private SeldaRexHandler orderHandler;
    private HandlerThread orderThread;
    private boolean pushRegistered;

    protected final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (viewDestroyed || !isAdded()) {
                return;
            }
            switch (msg.what) {
                case MSG_ITEM:
                    setCurrentItem((STKItem) msg.obj);
                    break;
                case MSG_PUSH:
                    updateCurrentItem((STKItem) msg.obj);
                    break;
                case MSG_REPORTS:
                    applyReports((SeldaRexBaseParser) msg.obj);
                    break;
                case MSG_TEXT:
                    ToastUtil.showMessage(activity, (String) msg.obj);
                    break;
                case MSG_DELETE_FAILED:
                    if (deleteProcessing) {
                        setDeleteProcessing2(false, isDeleteAllowed()); // its keys go, so the user may cancel again
                    }
                    break;
                case MSG_QUERY:
                    resendPendingStock();
                    break;
                case MSG_REFRESH:
                    if (reportTimer != null) {
                        reportTimer.resend(true);
                    }
                    break;
            }
        }
    };

    /** The reply of the report-list request (S3085, F3085 or E3085). */
    private final Listener reportListener = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            if (viewDestroyed || !response.isSuccess()) {
                return;
            }
            TPTelegramData data = TelegramFactory.createTelegram(activity, response);
            if (data != null && data.wTmsgParserItem != null && data.wTmsgParserItem.isSuccess()) {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_REPORTS, data.wTmsgParserItem));
            }
        }

        @Override
        public void onDisconnect() {
        }
    };

    /**
     * The reply of a sent order: its message (or the failure) is shown, and the report list is
     * asked again so the ladder shows the order.
     */
    private final Listener orderListener = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            String text;
            boolean failed = !response.isSuccess();
            if (response.isSuccess()) {
                TPTelegramData data = TelegramFactory.createTelegram(activity, response);
                text = data == null ? null : data.message;
                // a delete (S/F/E2001) the server refused: its RET is not 000
                failed = data != null && data.wTmsgParserItem != null && !data.wTmsgParserItem.isSuccess();
                if (TextUtils.isEmpty(text) && data != null && data.tp instanceof com.drateto.securities.object.AccountsObject) {
                    // the reply's MSG, which the order reply's parser (AccountListParser) keeps on its AccountsObject
                    text = ((com.drateto.securities.object.AccountsObject) data.tp).getMsg();
                }
                if (data != null && data.tp instanceof java.util.Hashtable) {
                    Object html = ((java.util.Hashtable) data.tp).get("HTML");
                    if (html instanceof String && !TextUtils.isEmpty((String) html)) {
                        text = (String) html;
                    }
                }
            } else {
                text = "(" + response.errorCode + "," + response.resultCode + ")" + response.message;
            }
            if (!TextUtils.isEmpty(text)) {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_TEXT, text));
            }
            if (failed) {
                uiHandler.sendEmptyMessage(MSG_DELETE_FAILED);
            }
            if (reportTimer != null && !viewDestroyed) {
                reportTimer.resend(true);
            }
        }

        @Override
        public void onDisconnect() {
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_TEXT,
                    ACCInfo.getStringValue("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "資料交換逾時")));
            uiHandler.sendEmptyMessage(MSG_DELETE_FAILED);
        }
    };

    /** The market of the page. */
    public abstract SeldaRexMarket getMarketType();

    /** The account type of the page (UserInfo.getDetailByType): 0 stock, 1 futures and options, 3 overseas. */
    public abstract int getAccountIndex();

    /** The code to query and subscribe, or null when no product is chosen. */
    protected abstract String getPushServerCode();

    /** The product id that the page's order limits are looked up by (ACCInfo *_LIMIT_OTHERID). */
    protected abstract String getAccountId();

    /** Reads the product data the page was opened with; returns it, or null. */
    protected abstract String[] restoreAccountTitles(Bundle bundle);

    /** The view with the order conditions shown above the ladder, or null. */
    protected abstract View createOrderView();

    /** The text of the confirm dialog of an order or delete. */
    protected abstract String buildConfirmText(STKItem item, Price price, int orderType, int count, boolean isCancel);

    /**
     * The order to send: a new order once with its quantity as count, a delete once per working
     * order with count as that order's index in the side's order list.
     */
    protected abstract ExecutorParams createOrderTask(UserInfo userInfo, STKItem item, Price price, int count,
                                                      int orderType, boolean isCancel);

    /** The request that asks for the report list of item. */
    protected abstract TelegramRequestTimer.RequestParams createTimerRequest(STKItem item);

    /** Whether an order message belongs to the page's product and account. */
    protected abstract boolean isMessageForCurrentOrder(ActiveMessage message);

    protected abstract void setHotKey1View(View view);

    protected abstract void setHotKey2View(View view);

    protected abstract void setHotKey3View(View view);

    /** The account reply listener of the hot keys. */
    protected abstract Listener getTelegramCallback();

    // ---- hooks with a default ----

    /** The view under the ladder with the position of the product, or null. */
    protected SeldaRexView createBottomInfoView() {
        return null;
    }

    protected SeldaRexPriceAdapter createOrderAdapter(android.content.Context context, LinkedList<Price> prices,
                                                      STKItem item, SeldaRexPreference preference) {
        return new SeldaRexPriceAdapter(context, prices, item, preference);
    }

    /** Called once the order and condition views are in place. */
    protected void onOrderViewsReady() {
    }

    /** Called with the first quote of a product, before its ladder is built. */
    protected void onItemPreview(STKItem item) {
    }

    /** Called once the quote of a product is on the ladder. */
    protected void onItemLoaded(STKItem item) {
    }

    /** Called with each new ladder of item. */
    protected void onPriceListReady(STKItem item, List<Price> prices) {
    }

    /** Called when the page hears of a connection event; resendPendingStock follows. */
    protected void onPushAckBefore(Record record) {
    }

    /** A buy or sell at the market price (the ladder's market row); true when the page took it. */
    protected boolean onBuyLimitOrder(STKItem item, Price price, int orderType) {
        return false;
    }

    /** Whether deleting all orders of a side asks first. */
    protected boolean isDeleteConfirmRequired() {
        return true;
    }

    /** Whether the delete buttons may be used now. */
    protected boolean isDeleteAllowed() {
        return !deleteProcessing;
    }

    /** The product search of the page (the tap on the product name). */
    public void onClearCurrentAccount(String code) {
        openFinanceList();
    }

    /** A product picked in the product list. */
    public void onItemSelected2(STKItem item, FinanceListHelper.FinanceListItem selectedItem) {
        subscribeStock(item.code);
    }

    /** The product changed outside the page (a push with new flags). */
    public void onStockChangedExternal(STKItem item) {
        activity.runOnUiThread(new welbeto.StockStateUpdater(item, rootView));
    }

    /** Sets the tap handlers of the count buttons and the product name. */
    protected void bindClickListeners() {
        if (increaseButton != null) {
            increaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeOrderCount(1);
                }
            });
        }
        if (decreaseButton != null) {
            decreaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeOrderCount(-1);
                }
            });
        }
        View name = rootView.findViewById(R.id.seldarex_main_product_name);
        if (name != null) {
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClearCurrentAccount(currentItem == null ? "" : currentItem.code);
                }
            });
        }
    }

    /** Lays out the up/down rate row of the product (the flags of the product's state). */
    protected void setupUpDnRate(View root) {
        View flags = root.findViewById(ViewIds.seldarex_function);
        if (flags != null && currentItem != null) {
            new welbeto.StockStateUpdater(currentItem, root).run();
        }
    }

    // ---- lifecycle ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
        recycled = savedInstanceState != null;
        eventPending = true;
        seldaRexHelper = new SeldaRexHelper(activity, getMarketType());
        seldaRexHelper.setPriceListener(this);
        loadAccounts();
        Bundle source = savedInstanceState != null ? savedInstanceState : config;
        if (source != null) {
            savedTitles = restoreAccountTitles(source);
        }
        orderThread = new HandlerThread("SeldaRexOrder");
        orderThread.start();
        orderHandler = new SeldaRexHandler(activity, getAccountIndex(), orderThread.getLooper(), orderListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // the page's bar, as the trade pages set theirs (trade_actionbar_normal: 返回, the page's name, no right
        // button), named as the speed-order chooser names its market (MyDrateto.showSeldaRexList)
        View actionBarView = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        TextView backButton = (TextView) actionBarView.findViewWithTag("BtnLeft");
        backButton.setText(layoutProps.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        actionBarView.findViewWithTag("BtnRight").setVisibility(View.GONE);
        SeldaRexMarket market = getMarketType();
        ((TextView) actionBarView.findViewWithTag("Text")).setText(market == SeldaRexMarket.STOCK ? "證券閃電下單"
                : market == SeldaRexMarket.TW_FUTURES ? "期貨閃電下單" : market == SeldaRexMarket.TW_OPTIONS ? "選擇權閃電下單" : "海期閃電下單");
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);
        rootView = inflater.inflate(R.layout.seldarex_main, container, false);

        orderCountView = (EditText) rootView.findViewById(R.id.seldarex_function_order_counts);
        increaseButton = rootView.findViewById(R.id.seldarex_function_increase);
        decreaseButton = rootView.findViewById(R.id.seldarex_function_decrease);

        View orderView = createOrderView();
        if (orderView != null) {
            ((ViewGroup) rootView.findViewById(R.id.seldarex_main_order_condition)).addView(orderView);
        }
        bottomInfoView = createBottomInfoView();
        if (bottomInfoView instanceof View) {
            bottomInfoView.setPresenter(seldaRexHelper);
            bottomInfoView.setSingleTapCount(seldaRexHelper.createModel().bottomSectionDisplayMode.getValue());
            // the strip's centre column is the page's 置中: the layout's own one stands only on a page without a strip
            View layoutCentre = rootView.findViewById(ViewIds.seldarex_main_position_center);
            ((ViewGroup) layoutCentre.getParent()).removeView(layoutCentre);
            ((FrameLayout) rootView.findViewById(R.id.seldarex_main_bottom_info)).addView((View) bottomInfoView);
        }

        priceListView = (ListView) rootView.findViewById(R.id.seldarex_main_price_list);
        LinkedList<Price> prices = seldaRexHelper.priceList != null ? seldaRexHelper.priceList : new LinkedList<Price>();
        priceAdapter = createOrderAdapter(activity, prices, currentItem, seldaRexHelper.createModel());
        priceAdapter.setListener(this);
        priceListView.setAdapter(priceAdapter);
        rootView.findViewById(ViewIds.seldarex_main_position_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceListView.setSelection(Math.max(0, seldaRexHelper.getCenterIndex() - 5));
            }
        });

        onOrderViewsReady();
        setupUpDnRate(rootView);
        bindClickListeners();
        return rootView;
    }

    /** The hot keys, once the pages' onActivityCreated has set the message lookup their titles are read through. */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        View hotKeys = rootView.findViewById(ViewIds.seldarex_main_content_top_hot_key_section);
        setHotKey1View(hotKeys.findViewById(ViewIds.seldarex_top_hotkey1));
        setHotKey2View(hotKeys.findViewById(ViewIds.seldarex_top_hotkey2));
        setHotKey3View(hotKeys.findViewById(ViewIds.seldarex_top_hotkey3));
    }

    @Override
    public void onResume() {
        super.onResume();
        resetOrderCondition = true;
        if (!pushRegistered) {
            NetworkManager.getInstance().addPushListener(this);
            pushRegistered = true;
        }
        resendPendingStock();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetOrderCondition = false;
        if (reportTimer != null) {
            reportTimer.cancel();
        }
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentItem != null) {
            outState.putParcelable("STKITEM", currentItem);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pushRegistered) {
            NetworkManager.getInstance().removePushListener(this);
            pushRegistered = false;
        }
        if (currentStockCode != null) {
            PublishTelegram.getInstance().sendPushMessage(pushKey(), currentStockCode);
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reportTimer != null) {
            reportTimer.cancel();
            reportTimer = null;
        }
        if (orderThread != null) {
            orderThread.quit();
            orderThread = null;
        }
        seldaRexHelper.releaseModel();
    }

    @Override
    protected void onEventReceived(Record message) {
        onPushAckBefore(message);
        if (message.count == 0) resendPendingStock(); // only as a connection comes (back) up, not on a heartbeat's session reply (count 7)
        if (message.count == 1 && "p".equals(message.name)) uiHandler.sendEmptyMessage(MSG_DELETE_FAILED); // the lost trade connection's pending delete is dropped unanswered (NetworkManager)
    }

    // ---- accounts ----

    /** Loads the accounts of the page's market; the first one is used until another is picked. */
    protected void loadAccounts() {
        accountDetails = UserGroup.getInstance().getDetailsOfType(getAccountIndex());
        if (accountDetails == null) {
            accountDetails = new ArrayList<UserDetailInfo>();
        }
        UserDetailInfo current = UserGroup.getInstance().getCurrentDetailWithContext(activity, getAccountIndex());
        selectedAccountIndex = Math.max(0, accountDetails.indexOf(current));
        UserDetailInfo detail = getTradeAccount();
        userInfo = detail != null ? UserGroup.getInstance().findUserById(detail.getId())
                : UserGroup.getInstance().getCurrentUser();
    }

    /** The account orders go to, or null when the user has none of the market. */
    public UserDetailInfo getTradeAccount() {
        if (accountDetails == null || selectedAccountIndex < 0 || selectedAccountIndex >= accountDetails.size()) {
            return null;
        }
        return accountDetails.get(selectedAccountIndex);
    }

    /** The account as the confirm dialogs show it: branch, account and name. */
    protected String getAccountText() {
        UserDetailInfo detail = getTradeAccount();
        if (detail == null) {
            return "";
        }
        String name = detail.getAccountName();
        return detail.getBid() + "-" + detail.getAc() + (TextUtils.isEmpty(name) ? "" : " " + name);
    }

    /** Whether the broker or the account needs a certificate and it is here (a message is shown when it is not). */
    protected boolean checkCertificate() {
        UserDetailInfo detail = getTradeAccount();
        if (detail != null && (ACCInfo.getInstance().isCaRequired() || detail.isNeedCA())) {
            return TradeUtility.checkCaCertificate(activity, userInfo, TPLibAdapter.getInstance());
        }
        return true;
    }

    // ---- product and quote ----

    public STKItem getCurrentItem() {
        return currentItem;
    }

    /** Whether code is a full-market product of mode (BestFive.modeSecond or modeOption). */
    protected boolean isFullMarketProduct(String code, int mode) {
        return FinanceListHelper.hasFinanceItem(activity, code, mode);
    }

    /** Whether the last trading-session reply holds the session field. */
    protected boolean hasSessionInfo() {
        return sessionInfo != null && sessionInfo.length > 1;
    }

    /** Posts msg (MSG_QUERY or MSG_REFRESH) to the page's main-thread handler. */
    protected void postMessage(Message msg) {
        uiHandler.sendMessage(msg);
    }

    /**
     * Whether the trading session decides the order's session: the last trading-session reply names it (as the
     * futures pages read it after the reply, and as their orders read it with the full-market flag).
     */
    protected boolean isTradingDayFlag() {
        return hasSessionInfo();
    }

    private String pushKey() {
        return getMarketType() == SeldaRexMarket.OVERSEAS_FUTURES ? "e" : "P";
    }

    /** Asks for the quote of code; the reply comes to onMessage. */
    protected void subscribeStock(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        currentStockCode = code;
        PublishTelegram.getInstance().sendStockQuery(
                getMarketType() == SeldaRexMarket.OVERSEAS_FUTURES ? "E" : "S",
                QueryBuilder.getInstance().buildPageQuery(code), this);
    }

    /** Asks again for the product the page shows (after a reconnect or on resume). */
    protected void resendPendingStock() {
        String code = getPushServerCode();
        if (!TextUtils.isEmpty(code)) {
            subscribeStock(code);
        }
    }

    /** The same product was picked again: only its push is asked again. */
    protected void resumePushForCurrent() {
        if (currentStockCode != null) {
            PublishTelegram.getInstance().sendStocksByList(pushKey(), currentStockCode);
        }
    }

    /** Another product is about to be picked: the push of the current one stops. */
    protected void pushPersonalServer() {
        if (currentStockCode != null) {
            PublishTelegram.getInstance().sendPushMessage(pushKey(), currentStockCode);
        }
    }

    /** Puts item on the ladder as the page's product. */
    protected void setCurrentItem(STKItem item) {
        onItemPreview(item);
        currentItem = item;
        seldaRexHelper.loadItem(item);
        if (priceAdapter != null) {
            priceAdapter.setStkItem(item);
        }
        TextView name = rootView == null ? null : (TextView) rootView.findViewById(R.id.seldarex_main_product_name);
        if (name != null) {
            name.setText(item.name);
        }
        PublishTelegram.getInstance().sendStocksByList(pushKey(), item.code);
        startReportTimer(item);
        onItemLoaded(item);
        onStockChangedExternal(item);
    }

    private void updateCurrentItem(STKItem update) {
        if (currentItem == null || !currentItem.code.equals(update.code)) {
            return;
        }
        try {
            if (seldaRexHelper.onItemUpdate(update) && priceAdapter != null) {
                priceAdapter.notifyDataSetChanged();
            }
        } catch (PriceNotFoundException e) {
            seldaRexHelper.loadItem(update);
        }
    }

    @Override
    public void onMessage(TelegramResponse response) {
        if (viewDestroyed || !response.isSuccess()) {
            return;
        }
        StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData));
        if (batch != null && batch.items != null && !batch.items.isEmpty()) {
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_ITEM, batch.items.get(0)));
        }
    }

    @Override
    public void onDisconnect() {
        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_TEXT,
                ACCInfo.getStringValue("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "資料交換逾時")));
    }

    @Override
    public void onPayload(String service, String table, byte[] payload) {
        if (currentItem == null) {
            return;
        }
        StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, AppConfigHelper.copyAll(payload));
        if (batch == null || batch.items == null) {
            return;
        }
        for (STKItem item : batch.items) {
            if (item.code != null && item.code.equals(currentItem.code)) {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_PUSH, item));
            }
        }
    }

    @Override
    public void onNotice(String service, String code) {
        resendPendingStock();
    }

    @Override
    public void onPriceListChanged(final STKItem item, final List<Price> prices, final int centerIndex) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (priceAdapter == null) {
                    return;
                }
                priceAdapter.setPriceList(prices);
                priceListView.setSelection(Math.max(0, centerIndex - 5));
                onPriceListReady(item, prices);
            }
        });
    }

    @Override
    public void onRefresh() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (priceAdapter != null) {
                    priceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** Opens the product list of the page's market. */
    protected void openFinanceList() {
        FinanceListWindow window = new FinanceListWindow(activity, getMarketType(), new FinanceListWindow.SelectionListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(STKItem symbol, FinanceListHelper.FinanceListItem financeItem) {
                if (currentItem != null && !currentItem.code.equals(symbol.code)) {
                    pushPersonalServer();
                }
                onItemSelected2(symbol, financeItem);
            }

            @Override
            public void onText02Click() {
                // the window's edit row opens the list editor on the page's market
                Bundle params = new Bundle();
                params.putParcelable("marketType", getMarketType());
                sendEvent("SeldaRexFinanceListEdit", params);
            }

            @Override
            public void changed(boolean changed) {
            }
        });
        window.show4(rootView);
    }

    /**
     * Asks for the trading session of a product (day or after-hours) as the order pages do
     * (BaseTrade3.queryTradeTime: GFQS SpStkTxInfo of the code, mid "3" futures or "4" options). The
     * reply is the session text "T,period,date" with "P" as period for the after-hours session.
     */
    protected int queryTradeTime2(STKItem item, String productCode, String marketCode, Listener listener) {
        return PublishTelegram.getInstance().sendStockQuery("S",
                com.drateto.securities.object.TradeRequestBuilder.buildSpStkTxInfoRequest(item.code, marketCode.equals("04") ? "4" : "3", "3"), listener);
    }

    // ---- reports ----

    private void startReportTimer(STKItem item) {
        if (userInfo == null || getTradeAccount() == null) {
            return;
        }
        if (reportTimer != null) {
            reportTimer.cancel();
        }
        reportTimer = new TelegramRequestTimer(activity, userInfo, getAccountIndex(), REPORT_INTERVAL, REPORT_INTERVAL,
                new TelegramRequestTimer.TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        if (reportTimer != null && !viewDestroyed) {
                            reportTimer.resend(false);
                            reportTimer.start();
                        }
                    }
                }, reportListener);
        reportTimer.setUserDetailInfo(getTradeAccount());
        reportTimer.setRequestParams(createTimerRequest(item));
        reportTimer.resend(true);
        reportTimer.start();
    }

    private void applyReports(SeldaRexBaseParser parser) {
        if (parser instanceof ReportStore) {
            ReportStore store = (ReportStore) parser;
            seldaRexHelper.setOrderRuleChecker(store);
            seldaRexHelper.clearAll();
            // true tells that the ladder grew a row for a report: the adapter keeps a copy of the rows
            if (seldaRexHelper.processActiveReports(store.getReports()) && priceAdapter != null) {
                priceAdapter.setPriceList(seldaRexHelper.priceList);
            }
            if (priceAdapter != null) {
                priceAdapter.notifyDataSetChanged();
            }
            if (bottomInfoView instanceof View) {
                bottomInfoView.showStockInfo(currentItem, null);
                bottomInfoView.reset();
            }
        }
        if (deleteProcessing && parser.getCount() <= 0) {
            setDeleteProcessing2(false, isDeleteAllowed()); // the cancel took the last working order: it ended, nothing was refused
        } else if (deleteProcessing) {
            onOrderResult(pendingDeletePrice, pendingDeleteSide, parser);
        }
    }

    @Override
    public void onMessageAdded(IActiveMessage.ActiveType type, Object messageBody) {
        onMessageChanged(type, messageBody);
    }

    @Override
    public void onMessageChanged(IActiveMessage.ActiveType type, Object messageBody) {
        if (messageBody instanceof ActiveMessage && reportTimer != null
                && isMessageForCurrentOrder((ActiveMessage) messageBody)) {
            reportTimer.resend(true);
        }
    }

    @Override
    public boolean isActive() {
        return isResumed();
    }

    @Override
    public void sendMessage2(String version, String businessType, String message, Object messageBody) {
        onMessageChanged(IActiveMessage.ActiveType.ORDER, messageBody);
    }

    // ---- orders ----

    /** The count field's text. */
    protected String getOrderCountText() {
        return orderCountView == null ? "1" : orderCountView.getText().toString().trim();
    }

    private void changeOrderCount(int step) {
        int count;
        try {
            count = Integer.parseInt(getOrderCountText());
        } catch (NumberFormatException e) {
            count = 1;
        }
        count = Math.max(1, count + step);
        int limit = getOrderCountLimit(getMarketType());
        if (limit > 0) {
            count = Math.min(count, limit);
        }
        orderCountView.setText(String.valueOf(count));
    }

    /** The most orders one tap may send in market (0 for no limit). */
    protected int getOrderCountLimit(SeldaRexMarket market) {
        return seldaRexHelper.getMaxQuantity(market, getAccountId());
    }

    /** Whether orders of the current stock may be split (a stock whose lot the account may split). */
    protected boolean isSplitAllowed() {
        return seldaRexHelper.isStockSplitOrder();
    }

    /** Marks a delete of all orders of a side as running (or done), and whether more deletes may follow. */
    protected void setDeleteProcessing2(boolean processing, boolean allowed) {
        deleteProcessing = processing;
        if (!processing) {
            sentDeletes.clear();
        }
        if (priceAdapter != null) {
            priceAdapter.notifyDataSetChanged();
        }
    }

    /** Default tap on a bid or ask cell: checks the count, then confirms and sends. */
    @Override
    public boolean onOrderClick(STKItem item, Price price, int orderType) {
        if (item == null) {
            AlertDialogUtil.show(activity, ACCInfo.getStringValue("SELDAREX_EMPTY_CODE", "請選擇商品"));
            return false;
        }
        if (orderInProgress || !checkCertificate()) {
            return false;
        }
        boolean isCancel = orderType == 2 || orderType == 4;
        int count;
        try {
            count = Integer.parseInt(getOrderCountText());
        } catch (NumberFormatException e) {
            AlertDialogUtil.show(activity, ACCInfo.getStringValue("SELDAREX_ERROR_NUMBER_FORMAT", "數量格式錯誤"));
            return false;
        }
        int limit = getOrderCountLimit(getMarketType());
        if (!isCancel && limit != 0 && count > limit) {
            AlertDialogUtil.show(activity, ACCInfo.getInstance()
                    .getFormattedMessage("SELDAREX_ERROR_OVER_MAX_TOTAL_COUNTS", String.valueOf(limit)));
            return false;
        }
        if (isCancel) {
            count = deletableCount(price, orderType);
            if (count <= 0) {
                return onDeleteRequest(price, orderType);
            }
        }
        confirmAndSend(item, price, orderType, count, isCancel);
        return true;
    }

    /** A tap on a working order's count: deletes the orders of that price and side (not while a delete runs). */
    @Override
    public boolean onCancelClick(STKItem item, Price price, int actionType) {
        if (deleteProcessing) {
            return false;
        }
        return onOrderClick(item, price, actionType == 2 ? 2 : 4);
    }

    /** Whether a tap on an empty level is taken (true keeps its toast away). */
    @Override
    public boolean onActionCheck(Price price, int actionType) {
        return orderInProgress;
    }

    /**
     * Shows the confirm text and, when confirmed, sends the order of count (or count deletes)
     * through the order handler.
     */
    protected void confirmAndSend(final STKItem item, final Price price, final int orderType, final int count,
                                  final boolean isCancel) {
        if (count <= 0 && isCancel || !isCancel && !seldaRexHelper.checkOrderQuantity(getOrderCountText(), getAccountId())) {
            return;
        }
        if (!isCancel && price != null && "M".equals(price.price) && onBuyLimitOrder(item, price, orderType)) {
            return;
        }
        if (isCancel && !isDeleteConfirmRequired()) {
            sendOrders(item, price, orderType, count, true);
            return;
        }
        orderInProgress = true;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(buildConfirmText(item, price, orderType, count, isCancel))
                .setPositiveButton(ACCInfo.getStringValue("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        sendOrders(item, price, orderType, count, isCancel);
                    }
                })
                .setNegativeButton(ACCInfo.getStringValue("CANCEL", "取消"), null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                orderInProgress = false;
            }
        });
        dialog.show();
    }

    private void sendOrders(STKItem item, Price price, int orderType, int count, boolean isCancel) {
        if (isCancel) {
            pendingDeletePrice = price;
            pendingDeleteSide = orderType;
            setDeleteProcessing2(true, false);
        }
        if (!isCancel) {
            send(createOrderTask(userInfo, item, price, count, orderType, false), 1);
            return;
        }
        // count may be lots (the futures and options pages' 可刪口數): the tasks index the orders that work there
        for (int i = 0, orders = Math.min(count, deletableCount(price, orderType)); i < orders; i++) {
            ExecutorParams params = createOrderTask(userInfo, item, price, i, orderType, true);
            if (params != null && sentDeletes.add(String.valueOf(params.note))) {
                send(params, orderType);
            }
        }
    }

    /** Hands params to the order handler as action: 1 a new order, 2 (bid) or 4 (ask) a delete (SeldaRexHandler.handleMessage). */
    private void send(ExecutorParams params, int action) {
        if (params != null) {
            orderHandler.sendMessage(orderHandler.obtainMessage(0, action, 0, params));
        }
    }

    /** The working orders of side (2 buy, 4 sell) at price, or on all rows when price is null. */
    private int deletableCount(Price price, int side) {
        String kind = side == 2 ? "B" : "S";
        if (price != null) {
            Price row = seldaRexHelper.findPrice(price.price);
            return (row != null ? row : price).countBookNos(kind);
        }
        String ids = seldaRexHelper.collectOrderIds(kind, null);
        return TextUtils.isEmpty(ids) ? 0 : ids.split(",").length;
    }

    /**
     * Sends the deletes of the orders still working at price (all rows when null) on side, without
     * asking again; false when none is left.
     */
    protected boolean deleteOrders(STKItem item, Price price, int side) {
        int count = deletableCount(price, side);
        if (item == null || count <= 0) {
            return false;
        }
        sendOrders(item, price, side, count, true);
        return true;
    }

    /**
     * A report list arrived while a delete runs: the delete ends when no order of the side is left
     * (at the row, or anywhere for a delete-all), else the rest is deleted again.
     */
    protected boolean onOrderResult(Price price, int side, SeldaRexBaseParser reports) {
        if (deletableCount(price, side) <= 0 || !deleteOrders(currentItem, price, side)) {
            setDeleteProcessing2(false, isDeleteAllowed());
        }
        return true;
    }

    /** A delete was asked where no order works; true when the page has told the user. */
    public boolean onDeleteRequest(Price price, int side) {
        AlertDialogUtil.show(activity, ACCInfo.getStringValue("SELDAREX_NO_DELETABLE", "目前無可刪單的委託數量"));
        return true;
    }

    // ---- hot keys ----

    /** Shows content under the hot key anchor as the page's one open panel. */
    protected PopupDialog showHotKeyTooltip(Activity owner, View content, View anchor, int width, int height) {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        PopupDialog dialog = new PopupDialog(content, width, height);
        dialog.showUnder(anchor);
        return dialog;
    }

    /**
     * The "more" of a hot-key panel: opens the account page of the panel's command (commands from
     * SELDAREX_FO_COMMAND / SELDAREX_OSF_COMMAND, one per hot key).
     */
    protected void showAccountDetail(String[] commands, int index) {
        if (commands == null || index < 0 || index >= commands.length || TextUtils.isEmpty(commands[index])) {
            return;
        }
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        String list;
        switch (getMarketType()) {
            case TW_FUTURES:
            case TW_OPTIONS:
                list = "FOLIST";
                break;
            case OVERSEAS_FUTURES:
                list = "ELIST";
                break;
            default:
                list = "LIST";
                break;
        }
        AccountDialog.create(function).openAccountItem(commands[index], list);
    }
}
