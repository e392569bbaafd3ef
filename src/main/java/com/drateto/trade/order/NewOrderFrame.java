/*
 * Hosts the trading screen as a fragment whose ViewPager holds one or two order-entry pages,
 * followed by one web-based account page per configured account tab. The FunctionEvent argument
 * decides which tab set is built. onCreate maps that event to an order type and an account type;
 * onCreateView builds the custom action bar and calls initTabs; selectTab keeps the refresh,
 * filter and order-menu buttons in step with the visible page. Account pages send queries back
 * through OrderCallback and sendQueryInput, and the replies arrive at onTelegramReceived, which
 * posts its UI work to messageHandler. Active order and deal notifications either switch to a
 * matching tab here or open another order function, and account choices update the shared
 * UserGroup and the visible page.
 */
package com.drateto.trade.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import welmetra.WelmeTraMsgListener;
import app.ca.ui.CommandCallback;
import app.dialog.DialogHelper;
import app.finance.StockBatch;
import app.net.Listener;
import app.net.TelegramResponse;
import app.trade.OrderSetupPopup;
import app.plugin.PluginHost;
import app.util.PrefStore;
import app.telegram.QueryBuilder;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.mirirex.LoginHost;

import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.OrderActionDialog;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.view.OrderConfirmView;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoDialog2;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.WarrantFeatureDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 交易功能主介面
 */
public class NewOrderFrame extends BaseFragment implements IActiveMessage, TelegramListener, OrderActionDialog.OrderActionListener {

    /**
     * When true, the next msgAccountRefresh message clears it and skips re-attaching the current
     * page, so exactly one refresh is suppressed. It is static and public, so every instance
     * shares it and code outside this class may set it.
     */
    public static boolean suppressRefresh;
    /** 目前顯示頁面tab */
    private int currentTab = 0;
    // keeps the last selected tab (NewOrderFrame_TAB) between visits
    private SharedPreferences preferences;
    /**
     * Order-entry page at tab 0. initTabs first takes it from the hosting LoginHost, then may
     * replace it depending on the order type and CommonInfo.columnCount.
     */
    protected BaseTrade tradeView;
    /**
     * Second order-entry page at tab 1. It is assigned only in futures frames (FO and FOOption)
     * and stays null for every other type, which is why each use checks it for null.
     */
    private BaseTrade secondTradeView;
    /**
     * Accounts of the current accountType, sorted by UserGroup and loaded lazily. accountIndex
     * indexes it, so it has to stay in the same order as accountNames and accountValues.
     */
    protected List<UserDetailInfo>accountDetails;
    /**
     * Pager titles, one per fragment key and in the same order. OrderPagerAdapter reads this same
     * list, and findTabIndex searches it to turn a title into a pager position.
     */
    private ArrayList<String> tabTitles;
    private UserGroup userGroup;
    private ACCInfo accInfo;
    private UserInfo userInfo;
    /**
     * Pager pages keyed 0..n-1 with no gaps, because initTabs puts each account page at key
     * size(). currentTab is used directly as a key here, and the casts to OrderConfirmView assume
     * a key above fixedTabCount.
     */
    private SparseArray<Fragment> fragments;
    /**
     * Kept so that tapping the order menu again while its popup is showing does nothing.
     */
    private OrderSetupPopup orderMenuPopup;
    private final String tag;

    /**
     * Carries a reply message and its action from onTelegramReceived to messageHandler.
     * needsReload starts false and is the value the 99 branch passes to setAutoRefresh2.
     */
    class ResultData {
        String message;
        String action;
        boolean needsReload;
        public ResultData(String m, String a) {
            message = m;
            action = a;
            needsReload = false;
        }
    }

    /** 最後一次查詢的電文內容 */
    private String lastQuery;
    private TextView orderMenuText;
    private AutoResizeTextView accountInfoText;
    private ImageView refreshButton;
    private ImageView filterButton;
    private View rootView;
    /** 委託交易種類 */
    protected OrderType orderType = OrderType.SO;
    /** 標題種類定義 */
    private String titleKey = "";
    private boolean suppressDialog = false;
    /** 連線query回來 再自動重進查詢用 */
    private boolean needsRefresh, fromTabSwipe = false;

    /**
     * Set to true in onTelegramReceived when needsRefresh is consumed, and read by the OK button
     * of showAlertDialog.
     */
    private boolean keepDialogOpen = false;
    /**
     * Rebuilt from the broker id each time the order menu popup is dismissed, then handed to
     * tradeView so the order page picks up the new settings.
     */
    private OrderSettings accountFilter;
    /**
     * Adapter for the current activity. Its login helper shows and hides the progress dialog and
     * sends the account queries whose replies come back to onTelegramReceived.
     */
    private TPLibAdapter tpLib;
    /**
     * Read and cleared by pendingUpdateTask; cancelPendingUpdate also clears it and removes the
     * queued task.
     */
    private boolean pendingUpdate = false;
    /**
     * accountsResult keeps the account object of the last successful reply that reached the end of
     * onTelegramReceived.
     */
    private AccountsObject lastAccounts = null, accountsResult;
    private boolean dialogShown = false;
    private boolean clearOnResult;
    private boolean accountsLoaded = false;
    private boolean refreshPending = false;
    private JSONCollection jsonCollection = null;
    /**
     * Runs the page requests that OrderCallback.openPage forwards through sendAccountRequest.
     */
    private AccountDialog accountRequester;
    private BackNavigator backNavigator;
    /**
     * Account dialog used instead of the built-in picker when ACCInfo reports the new account
     * popup window. It also receives the stock found by runCommand.
     */
    private OrderActionDialog accountPicker;
    private DratetoDialog2 filterDialog;
    /**
     * Both are set from a GETSTK reply in runCommand. selectedCode is cleared at the start of each
     * lookup, so a failed lookup leaves no earlier code behind.
     */
    private STKItem selectedStock;
    private String selectedCode;
    /**
     * Shown in the action bar's account-type text by updateAccountInfo; initTabs sets it per order
     * type.
     */
    private String tradeTitle = "證券";
    /**
     * Highest pager index that holds an order-entry page: 0 by default and 1 for the two futures
     * order types. selectTab, refreshCurrentPage and msgRefreshFilter treat every index above it
     * as an OrderConfirmView. For example, with a value of 1, tabs 0 and 1 are order pages and tab
     * 2 is the first account page.
     */
    private int fixedTabCount = 0;
    private OrderPagerAdapter pagerAdapter;
    private DratetoViewPager viewPager;
    /**
     * Button labels and link keys parsed from the dialog text in showAccountResult. They are
     * fields because its button listeners read them after the method has returned, and the method
     * resets all four to null first.
     */
    private String negativeLabel;
    private String positiveLabel;
    private String positiveKey;
    private String negativeKey;
    /** Row,Column */
    private String[][] tabData;
    private TextView accountTypeText;
    /**
     * Holds 1 only while OrderCallback.checkCredentials runs and -1 otherwise. While it is 1,
     * sendQueryInput shows no progress dialog.
     */
    private int sourceType;
    /**
     * Position of the chosen account in accountNames, accountValues and accountDetails. It is
     * saved in onSaveInstanceState and restored in onCreate.
     */
    private int accountIndex;
    /**
     * Account kind passed to every UserGroup lookup. onCreate sets it from the event: 0 for
     * SO_Order and ODDLOT_Order, 1 for the two FO events, 2 for GO_Order and 3 for the two EO
     * events.
     */
    private int accountType = 0;

    /**
     * The what codes that messageHandler branches on. The handler also has a branch for the
     * literal code 99, which onTelegramReceived posts for WelmeTra replies.
     */
    private final int msgRefreshFilter = 1, msgQuote = 2, msgOrderActive = 3, msgDealActive = 4, msgSelectAccount = 5, msgAlert = 6, msgReserved = 7, msgSelectStock = 8,
            msgQueryRetry = 20, msgShowResult = 22, msgShowDialog = 17, msgAccountRefresh = 10, msgRefreshPage = 12;

    /**
     * Queued on messageHandler. When it runs and pendingUpdate is still set, it clears the flag
     * and starts an automatic refresh on the current page, which must then be an OrderConfirmView.
     * cancelPendingUpdate removes it from the queue.
     */
    private final Runnable pendingUpdateTask = new Runnable() {

        @Override
        public void run() {
            if (pendingUpdate) {
                pendingUpdate = false;
                ((OrderConfirmView) fragments.get(currentTab)).performAutoRefresh();
            }
        }
    };

    /**
     * Pulls a resource id out of a leading bracket pair and passes both the id and the whole text
     * to the current account page. For "[A01]rest" the id is A01, for "{B2}rest" it is B2, and
     * text starting with neither bracket gives a null id. The matching closing bracket must be
     * present, or substring throws.
     */
    private void applyResultText(String msg) {
        String resId = null;
        if (msg.startsWith("[") || msg.startsWith("{")) {

            resId = msg.startsWith("[") ? msg.substring(msg.indexOf("[") + 1, msg.indexOf("]")) :
                    msg.substring(msg.indexOf("{") + 1, msg.indexOf("}"));
        }
        ((OrderConfirmView)fragments.get(currentTab)).dispatchMessage(resId, msg);
    }

    /**
     * Handles a failed reply: the pending query data in UserGroup is cleared and the progress
     * dialog hidden before the message is shown.
     */
    private void resetAndShowMessage(String msg) {
        userGroup.getQueryData().clear();
        tpLib.getLoginHelper().hideProgress();
        showMessage(msg);
    }

    /**
     * 切換頁籤
     *
     * @param index
     */
    private void selectTab(final int index) {
        // Choosing the tab already shown does nothing. currentTab is assigned before
        // setCurrentItem below, so a page-selected callback for the same index stops at this check
        // instead of running the body twice.
        if (currentTab != index) {
            // The page being left gives up its telegram listener when it is an account page. Any
            // OrderConfirmView being left is also put back on its own first inner tab.
            if (currentTab > fixedTabCount) {
                ((OrderConfirmView) fragments.get(currentTab)).releaseTpListener();
            }
            if (fragments.get(currentTab) instanceof OrderConfirmView) {
                ((OrderConfirmView) fragments.get(currentTab)).selectTab(0);
            }
            currentTab = index;
            viewPager.setCurrentItem(index);

            // An account page gets the refresh button, wired to this index, and the filter button,
            // which is shown only when the page has filter text. The order menu is hidden, and the
            // page receives the account title views of both order pages (the second may be null)
            // plus the account info text.
            if (index > fixedTabCount) {
                ((OrderConfirmView) pagerAdapter.getItem(index)).resetView();
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            ((OrderConfirmView) pagerAdapter.getItem(index)).refreshPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ((OrderConfirmView) pagerAdapter.getItem(index)).setFilterButton(filterButton);
                if (!TextUtils.isEmpty(((OrderConfirmView) pagerAdapter.getItem(index)).getFilterText())) {
                    filterButton.setVisibility(View.VISIBLE);
                } else {
                    filterButton.setVisibility(View.GONE);
                }
                filterButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((OrderConfirmView) pagerAdapter.getItem(index)).loadFilterData();
                    }
                });
                orderMenuText.setVisibility(View.GONE);

                TextView temp2 = secondTradeView != null ? secondTradeView.accountTitle : null;
                ((OrderConfirmView) fragments.get(currentTab)).setLabels(tradeView.accountTitle, temp2, accountInfoText);
            } else {
                // Order pages use the order menu instead of the refresh and filter buttons.
                refreshButton.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                orderMenuText.setVisibility(View.VISIBLE);
            }

            // Entering an account page reloads it, but only once its web view exists; before that
            // the page is left as it is.
            if (index > fixedTabCount) {
                if (((OrderConfirmView) fragments.get(currentTab)).getWebView() != null) {
                    ((OrderConfirmView) fragments.get(currentTab)).refreshPage();
                }
            }
        }
    }

    /**
     * Clears the two flags that onTelegramReceived would otherwise act on at the next successful
     * reply; called when a reply fails.
     */
    private void resetFlags() {
        clearOnResult = false;
        needsRefresh = false;
    }

    /**
     * Bridge handed to each account page. The page calls these methods to send queries, open
     * pages, go back or forward data to an order page; the callbacks this frame does not use are
     * left empty.
     */
    public class OrderCallback implements AccountWebController.AccountViewCallback {

        private Activity activity;
        private IFunction function;

        public OrderCallback(Activity activity, IFunction function) {
            this.activity = activity;
            this.function = function;
        }

        // the account page's telegram replies are the frame's own
        @Override
        public void onMessage(TelegramResponse response) {
            onTelegramReceived(TelegramFactory.createTelegram(activity, response));
        }

        @Override
        public void onDisconnect() {
            // A timeout is shown as an alert through messageHandler, so the dialog is built by the
            // handler rather than by the caller.
            messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, "發送帳務電文逾時!"));
        }

        public String getAccountText() {
            return accountInfoText.getText().toString();
        }

        public String getCurrentTitle() {
            return pagerAdapter.getPageTitle(currentTab).toString();
        }

        /**
         * Acts only in new-account-popup mode. It shows the frame's OrderActionDialog with the
         * page's titles and tags, sets its account text to the first account name and anchors it
         * to rootView. The frame is the dialog's action listener, so its submit calls come back to
         * submitAlter, submitPrice and submitDelete.
         */
        @Override
        public void buildLayout(final String[] titles, final List<View> views, final String[] tags, Boolean suppressTabs) {
            if(accInfo.isNewAccountPopupWindow()){
                accountPicker = OrderActionDialog.getInstance();
                accountPicker.setActionListener(NewOrderFrame.this);
                accountPicker.showOrderDialog(activity,titles,tags);
                accountPicker.setAccountText(accountNames[0]);
                accountPicker.setRootView(rootView);
                accountPicker.showDialog();
            }}

        @Override
        public void onRequest(final AccountWebController.AccountViewCallback.AccountRequest request) {
        }

        @Override
        public void setSymbols(final String[] symbols) {
        }

        @Override
        public void requestData(final String command, final CommandCallback cb) {
        }

        @Override
        public void requestDataAsync(final String command, final CommandCallback cb) {
        }

        @Override
        public View createView(final String[] data) {
            return null;
        }

        @Override
        public void onBack() {
            // Going back from an account page pops the back stack of the frame's fragment manager.
            getFragmentManager().popBackStack();
        }

        @Override
        public void onNotice(final String message) {
        }

        @Override
        public boolean checkCredentials(String command, String accountNumber) {
            // sourceType is 1 for the whole call and is reset to -1 in finally, even if sending
            // throws. As a result, sendQueryInput shows no progress dialog here in either branch;
            // the account number, when given, is passed as the prompt text.
            sourceType = 1;
            try {
                if (accountNumber == null) {
                    return sendQueryInput(command, null, false);
                } else {
                    return sendQueryInput(command, accountNumber, true);
                }
            } finally {
                sourceType = -1;
            }
        }

        @Override
        public void onLogin(final String command) {

        }

        @Override
        public void openPage(String url,String backUrl,String menuId,String title) {
            // The title is passed on as the last argument of sendAccountRequest.
            sendAccountRequest(url, backUrl, menuId, title);
        }

        @Override
        public void onUrlChanged(final String name) {
        }

        @Override
        public void setLoading(final boolean status) {
        }

        @Override
        public boolean submitRequest(final AccountWebController.AccountViewCallback.AccountRequest request) {
            // The request's title is sent as the command. A progress dialog, with the account code
            // as its text, is requested only when that code is not null.
            return sendQueryInput(request.title, request.accountCode, request.accountCode != null);
        }

        @Override
        public void handleResult(final String[] data) {
        }

        @Override
        public void showError2(final String content) {
        }

        @Override
        public void onForward(ForwardId target, Object data) {
            // Data bound for a stock, sub-brokerage or overseas futures order page fills tab 0.
            // The exception is an odd-lot frame, which instead opens a new stock order function
            // carrying the data under SODATA.
            if (target == ForwardId.StockOrder || target == ForwardId.SubBrokerageOrder || target ==
                    ForwardId.OverseasFuturesOrder) {
                if (orderType == OrderType.ODD) {
                    Bundle params = new Bundle();
                    Bundle extras = new Bundle();
                    params.putString("FunctionType", "EventManager");
                    params.putString("FunctionEvent", "SO_Order");
                    extras.putStringArray("SODATA", (String[]) data);
                    extras.putBoolean("Back", false);
                    params.putBundle("Config", extras);
                    function.loadState(params);
                } else {
                    tradeView.onBestFiveUpdated((String[]) data);
                    selectTab(0);
                }
            } else if (target == ForwardId.FuturesOptionsOrder) {
                // For futures and options data, an empty field 4 sends it to the futures page on
                // tab 0 and any other value to the option page on tab 1. For example, {code, a, b,
                // c, ""} goes to tab 0. The option branch needs secondTradeView, which only
                // futures frames create.
                if (TextUtils.isEmpty(((String[]) data)[4])) {
                    tradeView.onBestFiveUpdated((String[]) data);
                    selectTab(0);
                } else {
                    secondTradeView.onBestFiveUpdated((String[]) data);
                    selectTab(1);
                }
            } else if (target == ForwardId.OddLotOrder) {
                // Odd-lot data stays here only in an odd-lot frame; any other frame opens the
                // odd-lot order function with the data under ODDDATA.
                if (orderType == OrderType.ODD) {
                    tradeView.onBestFiveUpdated((String[]) data);
                    selectTab(0);
                } else {
                    Bundle params = new Bundle();
                    Bundle extras = new Bundle();
                    params.putString("FunctionType", "EventManager");
                    params.putString("FunctionEvent", "ODDLOT_Order");
                    extras.putStringArray("ODDDATA", (String[]) data);
                    extras.putBoolean("Back", false);
                    params.putBundle("Config", extras);
                    function.loadState(params);
                }
            } else {
                    // Any other target carries a stock code string, and a quote query is sent for
                    // it. Each parsed item is posted as its own msgQuote message, so each item
                    // opens its own quote dialog. A reply with a non-zero error or result code
                    // posts nothing.
                    PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildDefaultStockQuery((String) data),
                            new Listener() {

                                @Override
                                public void onMessage(TelegramResponse response) {
                                    if (response.errorCode == 0 && response.resultCode == 0) {
                                        StockBatch result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                                AppConfigHelper.copyAll(response.rawData));
                                        for (int i = 0; i < result.items.size(); i++) {
                                            Message message = Message.obtain();
                                            message.obj = result.items.get(i);
                                            message.what = msgQuote;
                                            messageHandler.sendMessage(message);
                                        }
                                    }
                                }

                                @Override
                                public void onDisconnect() {
                                    ToastUtil.showToast(activity, "伺服器回應逾時。");
                                }
                            });
            }
        }

        /**
         * Looks up the product named in a row of fields and opens it for ordering. In popup mode
         * the key is field 6, with ".OD" appended when field 16 contains 盤中, so 1234 becomes
         * 1234.OD. Otherwise the key is field 1.
         */
        @Override
        public void runCommand(String[] fields) {
        	selectedCode = null;
        	String key;
            if(accInfo.isNewAccountPopupWindow()){
                if (!TextUtils.isEmpty(fields[16]) && fields[16].contains("盤中")) {
                    key = fields[6] + ".OD";
                } else {
                    key = fields[6];
                }
            }else{
                key = fields[1];
            }
            PublishTelegram telegram = PublishTelegram.getInstance();
            // Every outcome of this query that shows text goes through msgAlert, so the alert is
            // built by messageHandler, not in the network callback.
            telegram.sendStockQuery(telegram.getExchangeServiceType(key, true), QueryBuilder.getInstance().buildPageQuery(key), new Listener() {

                @Override
                public void onMessage(TelegramResponse response) {
                    if (response.isSuccess()) {
                        // Only a GETSTK reply is parsed, and only its first item is used; any
                        // other function id is reported as not found.
                        if ("GETSTK".equals(TelegramFactory.createTelegram(activity, response).funcID)) {
                            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response
                                    .rawData)).items.get(0);
                            if (item != null && item.error == null) {
                                // An item is accepted only when it has both a market type and a
                                // type, and the type is not ZZ. Otherwise the O_STOCK_UNAVAILBLE
                                // text is shown.
                                if (item.marketType != null && item.type != null && !item.type.equals("ZZ")) {
                            		selectedStock = item;
                                    selectedCode = item.code;
                                    // In popup mode the stock goes to the account dialog, if one
                                    // exists; otherwise a msgSelectStock message is posted.
                                    if(accInfo.isNewAccountPopupWindow()){
                                        if(accountPicker != null){
                                            accountPicker.setStkItem(selectedStock);
                                        }
                                    }else{
                                        messageHandler.sendEmptyMessage(msgSelectStock);
                                }
                                } else {
                                    messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, ACCInfo.getString("O_STOCK_UNAVAILBLE")));
                                }
                            } else {
                                // A null item is reported as not found.
                                messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, item != null ? item.error : "查無此商品!"));
                            }
                        } else {
                            messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, "查無此商品!"));
                        }
                    } else {
                        messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, response.message));
                    }
                }

                @Override
                public void onDisconnect() {
                    messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, "發送帳務電文逾時!"));
                }
            });
        }
    }

    public NewOrderFrame() {
        tag = "NewOrderFrame";
    }

    /**
     * 初始化交易頁籤
     */
    private void initTabs() {
        // initTabs must run after onCreate has set orderType and after onCreateView has assigned
        // filterButton, because each account page is given filterButton. It fills fragments and
        // tabTitles together: key 0 is tradeView, key 1 is secondTradeView when it exists, and the
        // account pages follow in tabData order. The hosting activity must be a LoginHost;
        // createDefaultTrade builds a page only if the host returns null, and replaces it for
        // odd-lot orders.
        tradeView = ((LoginHost) activity).getTrade(EnumSet.EventType.SO_ORDER);

        createDefaultTrade();

        // Each order type takes its own tab list from the accounts object held by UserGroup. In
        // each row, column 0 is the title and column 1 is the page file name passed to
        // createAccountTab.
        AccountsObject ACO = userGroup.getACO();
        if (orderType == OrderType.SO) {
            tabData = ACO.getNList();

            // SODATA prefills the order page and turns on its hint. Without it, SYDATA is used
            // instead and marks the page read-only, which assumes tradeView is a StockOrderPage4.
            if (getArguments() != null) {
                tradeView.tradeAccounts = getArguments().getStringArray("SODATA");
                if (tradeView.tradeAccounts != null) {
                    tradeView.showHint = true;
                } else {
                    tradeView.tradeAccounts = getArguments().getStringArray("SYDATA");
                    if (tradeView.tradeAccounts != null) {
                        ((StockOrderPage4) tradeView).readOnly = true;
                    }
                }
            }
            tabTitles.add("下單");
            tradeTitle = "證券";
        } else if (orderType == OrderType.ODD) {
            tabData = ACO.getNList();

            // ODDDATA prefills the odd-lot page and turns on its hint. Without it, SYDATA is used
            // and sets the page's waiting flag, which assumes tradeView is a StockOrderPage.
            if (getArguments() != null) {
                tradeView.tradeAccounts = getArguments().getStringArray("ODDDATA");
                if (tradeView.tradeAccounts != null) {
                    tradeView.showHint = true;
                } else {
                    tradeView.tradeAccounts = getArguments().getStringArray("SYDATA");
                    if (tradeView.tradeAccounts != null) {
                        ((StockOrderPage) tradeView).isWaiting = true;
                    }
                }
            }
            tabTitles.add("下單");
            tradeTitle = "零股";
        } else if (orderType == OrderType.FO || orderType == OrderType.FOOption) {
            tabData = ACO.getNfoList();

            // columnCount 1 to 4 picks a matching pair of futures and option pages; any other
            // value keeps the host's page as tab 0.
            if (CommonInfo.columnCount == 1) {
                tradeView = new FutureOrderPage1();
                secondTradeView = new OptionOrderPage3();
            } else if (CommonInfo.columnCount == 2) {
                tradeView = new FutureOrderPage2();
                secondTradeView = new OptionOrderPage2();
            } else if (CommonInfo.columnCount == 3) {
                tradeView = new FutureOrderPage();
                secondTradeView = new OptionOrderPage4();
            } else if (CommonInfo.columnCount == 4) {
                tradeView = new FuturesOrderPage();
                secondTradeView = new OptionOrderPage5();
            }

            // FODATA, or FYDATA when FODATA is absent, goes to the futures page for FO and to the
            // option page for FOOption. Only FODATA turns on the hint.
            if (getArguments() != null) {
                if (orderType == OrderType.FO) {
                    tradeView.tradeAccounts = getArguments().getStringArray("FODATA");
                    if (tradeView.tradeAccounts != null) {
                        tradeView.showHint = true;
                    } else {
                        tradeView.tradeAccounts = getArguments().getStringArray("FYDATA");
                    }
                } else {
                    secondTradeView.tradeAccounts = getArguments().getStringArray("FODATA");
                    if (secondTradeView.tradeAccounts != null) {
                        secondTradeView.showHint = true;
                    } else {
                        secondTradeView.tradeAccounts = getArguments().getStringArray("FYDATA");
                    }
                }
            }
            tradeTitle = "期權交易";
            tabTitles.add("期貨下單");
            tabTitles.add("選擇權下單");

            // Tabs 0 and 1 are both order pages, so account pages start above index 1.
            fixedTabCount = 1;
        } else if (orderType == OrderType.GO) {
            tabData = ACO.getNgList();
            // columnCount chooses the sub-brokerage page layout the same way; GODATA, when
            // present, prefills the page and turns on its hint.
            if (CommonInfo.columnCount == 1) {
                tradeView = new SubBrokerageOrderPage();
            } else if (CommonInfo.columnCount == 2) {
                tradeView = new GoOrderPage2();
            } else if (CommonInfo.columnCount == 3) {
                tradeView = new GoOrderPage();
            } else if (CommonInfo.columnCount == 4) {
                tradeView = new GoOrderFragment();
            }

            if (getArguments() != null) {
                tradeView.tradeAccounts = getArguments().getStringArray("GODATA");
                if (tradeView.tradeAccounts != null) {
                    tradeView.showHint = true;
                }
            }
            tradeTitle = "複委託";
            tabTitles.add("下單");
        } else if (orderType == OrderType.EO || orderType == OrderType.EOOption) {
            tabData = ACO.getNeList();
            // Overseas futures use the same page class for columnCount 1 and 2; EODATA, when
            // present, prefills the page and turns on its hint.
            if (CommonInfo.columnCount == 1) {
                tradeView = new OverseasFuturesOrder();
            } else if (CommonInfo.columnCount == 2) {
                tradeView = new OverseasFuturesOrder();
            } else if (CommonInfo.columnCount == 3) {
                tradeView = new OverseasFuturesOrderPage();
            } else if (CommonInfo.columnCount == 4) {
                tradeView = new FuturesOrderFragment();
            }
            if (getArguments() != null) {
                tradeView.tradeAccounts = getArguments().getStringArray("EODATA");
                if (tradeView.tradeAccounts != null) {
                    tradeView.showHint = true;
                }
            }
            tradeTitle = "海期";
            tabTitles.add("下單");
        }

        // Order pages are told to hide their own action bar, since the frame supplies the custom
        // one in onCreateView. They also get backNavigator for going back.
        tradeView.hideActionBar = true;
        tradeView.setFrameCallback(backNavigator);
        fragments.put(0, tradeView);
        int offset = 0;

        if (secondTradeView != null) {
            secondTradeView.hideActionBar = true;
            secondTradeView.setFrameCallback(backNavigator);
            fragments.put(1, secondTradeView);
            offset = 1;
        }

        if(tabData != null && tabData.length > 0){
            int index = 0;
            // Example: in a futures frame offset is 1. With rows [T1, a], [empty, b], [T2, c], the
            // pages for a and c get keys 2 and 3, and the titles become 期貨下單, 選擇權下單, T1, T2.
            for (index = offset; index < tabData.length + offset; index++) {
                // A row whose title is empty gets neither a title nor a fragment. Each fragment
                // takes the next free key, so the titles list and the fragment keys line up.
                if (!TextUtils.isEmpty(tabData[index - offset][0])) {
                    String[] stockAccount = tabData[index - offset];
                    tabTitles.add(stockAccount[0]);

                    OrderConfirmView view = createAccountTab(stockAccount[1]);
                    fragments.put(fragments.size(), view);
                }
            }
        }
    }

    private OrderConfirmView createAccountTab(String layout) {
        final OrderConfirmView view = new OrderConfirmView();
        view.setFilterButton(filterButton);
        String url = "file://" + activity.getFileStreamPath(layout).getPath();
        view.init(url, accountType, function);
        view.setOrderFrame(new OrderCallback(activity, function));
        userGroup.getUserInfo().getIdNo();
        // A forward to the stock order page switches to tab 0 first, so getCurrentFragment returns
        // that page. The data then arrives as an sodata extra through onActivityResult with codes
        // 100 and 100. When the page is a BaseTrade and the data is not empty, the page also gets
        // it as the entered stock code.
        view.setForwardListener(new OrderConfirmView.ForwardCallback() {

            @Override
            public void onForward(ForwardId target, String data) {
                if (target == ForwardId.StockOrder) {
                    Intent intent = new Intent();
                    intent.putExtra("sodata", data);
                    selectTab(0);
                    Fragment frag = getCurrentFragment();
                    frag.onActivityResult(100, 100, intent);
                    if (frag instanceof BaseTrade && !TextUtils.isEmpty(data)) {
                        ((BaseTrade) frag).onStockCodeEntered(data);
                    }
                }
            }
        });

        return view;
    }

    private void sendAccountRequest(String url,String backUrl,final String menuId, final String accountNumber) {
        accountRequester.executeCommand(url,backUrl,menuId, accountNumber);
    }

    private Fragment getCurrentFragment() {
        return pagerAdapter.getItem(currentTab);
    }

    /**
     * Refreshes the current account page at once and again 4.5 seconds later through
     * msgRefreshPage, then shows the message as HTML. Its OK button cancels any pending automatic
     * update when WelmeTra messages are enabled.
     */
    private void showAlertDialog(String message, final String action) {
        ((OrderConfirmView) fragments.get(currentTab)).refreshPage();
        messageHandler.sendEmptyMessageDelayed(msgRefreshPage, 4500);
        new AlertDialog.Builder(activity).setTitle(ACCInfo.getString("MSG_NOTIFICATION")).setMessage(Html.fromHtml(message)).setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                if(accInfo.isWelmeTraMsg()){
                    cancelPendingUpdate();
                }
                if (!keepDialogOpen) {
                    keepDialogOpen = false;
                } else {
                    arg0.dismiss();
                }
            }
        }).show();
    }



    /**
     * 根據名稱找到index
     */
    private int findTabIndex(final String name) {
        // Works in two steps. It first finds the first tabData row with a non-empty title whose
        // column 1 equals name, then returns the pager position whose title equals that row's
        // title. For rows [T1, a.html] and [T2, b.html] in a stock frame, the titles are 下單, T1,
        // T2, so b.html gives 2. It returns -1 when no row or no title matches, or when tabData is
        // null or empty; with duplicate titles the first position wins.
        if (tabData != null && tabData.length > 0) {
            int indexOfData = 0;

            do {
                String[] a = tabData[indexOfData];
                if (a != null && !TextUtils.isEmpty(a[0])) {
                    if (TextUtils.equals(name, tabData[indexOfData][1])) {
                        break;
                    }
                }
                indexOfData++;
            } while (indexOfData < tabData.length);

            if (indexOfData >= tabData.length) {
                return -1;
            }

            int indexOfPager = -1;
            for (int i = 0; i < tabTitles.size(); i++) {
                if (TextUtils.equals(tabData[indexOfData][0], tabTitles.get(i))) {
                    indexOfPager = i;
                    break;
                }
            }
            return indexOfPager;
        }
        return -1;
    }

    /**
     * Shows the reply's first dialog entry, whose text has the form message:label,key;label,key.
     * For "Go on?:Yes,A1;No,CANCEL" the message is "Go on?", the positive button is Yes with key
     * A1, and the negative button is No with key CANCEL. Only the part between the first and
     * second colon is parsed, and any text after a second colon is dropped.
     */
    private void showAccountResult(final AccountsObject account) {
        positiveLabel = null;
        negativeLabel = null;
        positiveKey = null;
        negativeKey = null;

        String msg = account.getDlg()[0];
        String[] tokens = msg.split(":");
        msg = tokens[0];
        if (tokens.length > 1) {
            String[] actions = tokens[1].split(";");
            String[] positiveAction = actions[0].split(",");

            positiveLabel = positiveAction[0];
            if(positiveAction.length>1){
                positiveKey = positiveAction[1];
            }

            if (actions.length > 1) {
                String[] negativeAction = actions[1].split(",");

                negativeLabel = negativeAction[0];
                if(negativeAction.length>1){
                    negativeKey = negativeAction[1];
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("確認訊息").setMessage(msg);

        // The label falls back only when the text has no part after a colon. In that case
        // positiveKey is also null, so the button reads 確定.
        if (positiveLabel == null) {
            positiveLabel = TextUtils.isEmpty(positiveKey) ? "確定" : positiveKey;
        }

        builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // The positive button runs the linked function for its key through
                // applyResultText, if the account object has one; with no key it only closes the
                // dialog.
                if (!TextUtils.isEmpty(positiveKey)) {
                    if (account.hasLinkFunc(positiveKey)) {
                    	String resId = account.getLinkFunc().get(positiveKey);
                        applyResultText(resId);
                    }
                }
            }
        });

        // A negative button is added only when a label was parsed, and it acts only when a
        // positive key exists. A missing negative key, or one containing CANCEL as in the example
        // above, hides the progress dialog; any other key runs its linked function.
        if (!TextUtils.isEmpty(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    if (!TextUtils.isEmpty(positiveKey)) {
                        if(negativeKey == null || negativeKey.contains("CANCEL")){
                            tpLib.getLoginHelper().hideProgress();
                        }else{
                            if (account.hasLinkFunc(negativeKey)) {
                                applyResultText(account.getLinkFunc().get(negativeKey));
                            }
                        }
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * Password fields are set up by the current page, which must be an OrderConfirmView.
     */
    @Override
    public void bindAccount(View view, String rootTag, boolean resetFields) {
        ((OrderConfirmView) fragments.get(currentTab)).setupPasswordFields(view, rootTag, resetFields);
    }

    /**
     * Selects the account whose name, with dashes removed, equals accountCode; for example,
     * 9A01-1234567 matches 9A011234567. With no match, accountIndex keeps its previous value. The
     * chosen account is copied into userInfo and shown on both order pages and in the header. The
     * current account page is then refreshed, so that page must already have its web view.
     */
    private void refreshAccountSelection(String accountCode) {

        accountNames = userGroup.getDetailNamesWithContext(activity, accountType);
        accountValues = userGroup.getDetailNamesArray(activity, accountType);

        if(accountDetails == null){
            accountDetails = userGroup.getSortedDetailsByType(activity,
                    accountType);
        }

        for(int index = 0;index < accountNames.length;index++){
        	if (TextUtils.equals(accountCode, accountNames[index].replace("-", ""))) {
                accountIndex = index;
                accountNames[accountIndex].split("-");

                break;
            }
        }
        userInfo.updateDetail(accountDetails.get(accountIndex));
        String code = accountNames[accountIndex];
        String displayName = accountValues[accountIndex];
        
        tradeView.accountTitle.setText(displayName);
        tradeView.accountTitle.setTag(code);
        if (secondTradeView != null) {
            secondTradeView.accountTitle.setText(displayName);
            secondTradeView.accountTitle.setTag(code);
        }
        DisplayUtil.fitTextToWidth(accountInfoText, userInfo.getDetailByType(accountType).getAccountText(), accountInfoText.getWidth(),
                (int) DisplayUtil.spToPx(activity, 16));

        // refresh Web
        HashMap resetFields = ((OrderConfirmView) fragments.get(currentTab)).getWebView().getFilterResult();
        // The filter map belongs to the web view, so the current account's ID number, branch,
        // account and password are updated in place before refreshPage reloads the page.
        resetFields.put("IDNO", userGroup.getUserInfo().getIdNo());
        resetFields.put("BID", userGroup.getUserInfo().getDetailByType(accountType).getBranchId());
        resetFields.put("ACC", userGroup.getUserInfo().getDetailByType(accountType).getAc());
        resetFields.put("PWD", userGroup.getUserInfo().getPassword());
        ((OrderConfirmView) fragments.get(currentTab)).refreshPage();
    }

    /**
     * Finds where UserGroup's current account sits in the sorted list and shows it in the header.
     * If it is not in the list, the index stored in UserGroup is used, or 0 when that lookup
     * throws. If there is no current account, the first one in the list is chosen and stored as
     * current. tradeView.accountIndex is updated only when a match is found.
     */
    private void updateAccountInfo() {
        if (accountDetails == null) {
            accountDetails = userGroup.getSortedDetailsByType(activity, accountType);
        }
        UserDetailInfo info = userGroup.getCurrentDetail(accountType);
        if (info != null) {
            Iterator<UserDetailInfo> iterator = accountDetails.iterator();
            int index = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    // selected account not in the list, fall back to the stored index
                    try {
                        accountIndex = userGroup.getCurrentIndexWithContext(activity, accountType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        accountIndex = 0;
                    }
                    info = accountDetails.get(accountIndex);
                    break;
                }
                if (iterator.next().isSameAccount(info)) {
                    accountIndex = index;
                    tradeView.accountIndex = index;
                    break;
                }
                index++;
            }
        } else {
            accountIndex = 0;
            info = accountDetails.get(0);
            userGroup.setCurrentDetail(accountType, info);
        }
        // With an account, the header shows tradeTitle plus the account text and name, fitted to
        // the field's width at 16sp.
        if (info != null) {
            accountTypeText.setText(tradeTitle);
            accountTypeText.setTextSize(1, 16.0F);
            DisplayUtil.fitTextToWidth(accountInfoText, info.getAccountText() + " " + info.getAccountName(), accountInfoText.getWidth(),
                    (int) DisplayUtil.spToPx(activity, 16));
        } else {
            accountInfoText.setText("無此類型帳號");
        }
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it.
     */
    public void showMessage(final String msg) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogHelper.createMessage(activity, msg).show();
            }
        });
    }

    /**
     * Clears the flag and also removes a queued pendingUpdateTask, so a task still waiting never
     * runs.
     */
    private void cancelPendingUpdate() {
        pendingUpdate = false;
        messageHandler.removeCallbacks(pendingUpdateTask);
    }

    /**
     * Refreshes only account pages, on the UI thread; on an order page it does nothing.
     */
    private void refreshCurrentPage() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (currentTab > fixedTabCount) {
                    ((OrderConfirmView) fragments.get(currentTab)).refreshPage();
                }
            }
        });
    }

    /**
     * Anchors the order page to the order menu text each time the frame resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        tradeView.setAnchorView(orderMenuText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("ACCOUNT_INDEX", accountIndex);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Reads singletons and arguments before any view exists: the last tab from preferences,
     * TitleKey, and the FunctionEvent that fixes orderType and accountType.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        preferences = activity.getSharedPreferences("NewOrderFrame", Context.MODE_PRIVATE);

        userGroup = UserGroup.getInstance();

        accInfo = ACCInfo.getInstance();
        userInfo = userGroup.getUserInfo();
        lastAccounts = userGroup.getACO();

        sourceType = -1;

        // The saved tab is checked against this frame's page count later, in onCreateView.
        currentTab = preferences.getInt("NewOrderFrame_TAB", 0);
        titleKey = getArguments().getString("TitleKey");

        // Events other than these seven, like missing arguments, keep orderType SO and accountType
        // 0.
        if (getArguments() != null && getArguments().getString("FunctionEvent") != null) {
            String event = getArguments().getString("FunctionEvent");
            if (event.equals("SO_Order")) {
                orderType = OrderType.SO;
                accountType = 0;
            } else if (event.equals("ODDLOT_Order")) {
                orderType = OrderType.ODD;
                accountType = 0;
            } else if (event.equals("FO_Order_Future")) {
                orderType = OrderType.FO;
                accountType = 1;
            } else if (event.equals("FO_Order_Option")) {
                orderType = OrderType.FOOption;
                accountType = 1;
            } else if (event.equals("GO_Order")) {
                orderType = OrderType.GO;
                accountType = 2;
            } else if (event.equals("EO_Order_Future")) {
                orderType = OrderType.EO;
                accountType = 3;
            } else if (event.equals("EO_Order_Option")) {
                orderType = OrderType.EOOption;
                accountType = 3;
            }
        }

        tpLib = TPLibAdapter.getInstanceFor(activity);

        // accountIndex comes back from a saved state; on a fresh start it stays 0.
        if (savedInstanceState != null) {
            accountIndex = savedInstanceState.getInt("ACCOUNT_INDEX", 0);
        }

        backNavigator = new BackNavigator();
    }

    /**
     * Back action shared by the action-bar back button and every order page. It pops this frame's
     * back stack if it has entries; otherwise it hands control back to the activity through
     * IFunction.attachActivity.
     */
    public class BackNavigator {

        public void goBack() {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                ((IFunction) activity).attachActivity(activity);
            }
        }
    }

    /**
     * Runs each time the view is needed. The action bar view is rebuilt on every call, but the
     * pager and pages are built only the first time. Later calls rewire the buttons for the
     * current page and return the same rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        function.setCancelable(true);
        View view2 = inflater.inflate(LayoutIds.fragment_accounts_actionbar_v2, container, false);

        ImageView backBtn = (ImageView) view2.findViewById(ViewIds.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backNavigator.goBack();
            }
        });

        accountInfoText = (AutoResizeTextView) view2.findViewById(ViewIds.accountInfo);
        accountTypeText = (TextView) view2.findViewById(ViewIds.accountInfo_type);
        LinearLayout ll = (LinearLayout) view2.findViewById(ViewIds.accountInfo_linearlayout);
        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAccountPicker();
            }
        });

        // With a single account there is nothing to pick, so the header loses its background and
        // its click handler.
        accountNames = userGroup.getDetailNamesWithContext(activity, accountType);

        if (accountNames.length == 1) {
            ll.setBackgroundColor(0);
            ll.setOnClickListener(null);
        }

        refreshButton = (ImageView) view2.findViewById(ViewIds.refreshBtn);
        filterButton = (ImageView) view2.findViewById(ViewIds.filterBtn);
        orderMenuText = (TextView) view2.findViewById(ViewIds.iv_order_menu);
        orderMenuText.setVisibility(View.VISIBLE);

        // The order menu is hidden when FORCE_DISABLE_ORDERBOX is Y, or when the broker id is TCB
        // and ACCInfo does not allow the order box. Otherwise tapping it opens the order setup
        // popup.
        if (settingProps.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
            orderMenuText.setVisibility(View.GONE);
        } else if (!accInfo.isOrderBoxAllowed() && accInfo.getBrokerId().equals("TCB")) {
            orderMenuText.setVisibility(View.GONE);
        } else {
            orderMenuText.setVisibility(View.VISIBLE);
            orderMenuText.setOnClickListener(new View.OnClickListener() {

                // Popup tab to open for each order type: 1 for futures and options, 2 for
                // sub-brokerage, 3 for overseas futures, 8 for odd lots and 0 for stock orders.
                int tabIndexOf(final OrderType orderType) {
                    switch (orderType) {
                        case FO:
                        case FOOption:
                            return 1;
                        case GO:
                            return 2;
                        case EO:
                        case EOOption:
                            return 3;
                        case ODD:
                            return 8;
                        default:
                            return 0;
                    }
                }

                @Override
                public void onClick(View v) {
                    if (orderMenuPopup != null && orderMenuPopup.isShowing()) {
                        return;
                    }

                    // The keyboard is hidden before the popup is shown at rootView.
                    AppConfigHelper.hideKeyboard(activity);
                    orderMenuPopup = new OrderSetupPopup(activity, tabIndexOf(orderType));
                    orderMenuPopup.setOrderConfirmFlag(true);
                    orderMenuPopup.showAt(rootView);
                    orderMenuPopup.setDismissListener(new OrderSetupPopup.DismissListener() {

                        @Override
                        public void dismiss() {
                            // On dismiss, the order settings are read again for the current broker
                            // and passed to tradeView.
                            accountFilter = new OrderSettings(activity, accInfo.getBrokerId());
                            tradeView.setAccountInfo(accountFilter);
                        }
                    });

                }
            });
        }

        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(view2);
        // if already created, just refresh
        if (viewPager != null) {
            // The header and the refresh and filter buttons are rewired to read currentTab when
            // clicked, replacing listeners that selectTab bound to a fixed index.
            updateAccountInfo();
            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        ((OrderConfirmView) pagerAdapter.getItem(currentTab)).refreshPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            filterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((OrderConfirmView) pagerAdapter.getItem(currentTab)).loadFilterData();
                }
            });

            // An order page gets the order menu and onBestFiveUpdated(null). An account page gets
            // the refresh button, the filter button if it has filter text, its label views, and a
            // msgRefreshFilter message after 2 seconds that refreshes it with the account fields.
            Fragment frag = pagerAdapter.getItem(currentTab);
            if (frag instanceof BaseTrade) {
                orderMenuText.setVisibility(View.VISIBLE);
                ((BaseTrade) frag).onBestFiveUpdated(null);
            } else {
                refreshButton.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(((OrderConfirmView) pagerAdapter.getItem(currentTab)).getFilterText())) {
                    filterButton.setVisibility(View.VISIBLE);
                } else {
                    filterButton.setVisibility(View.GONE);
                }

                orderMenuText.setVisibility(View.GONE);
                TextView temp2 = secondTradeView != null ? secondTradeView.accountTitle : null;
                ((OrderConfirmView) fragments.get(currentTab)).setLabels(tradeView.accountTitle, temp2, accountInfoText);
                messageHandler.sendEmptyMessageDelayed(msgRefreshFilter, 2000);
            }

            return rootView;
        }

        // First creation: the pager, page map and titles are built and kept in fields, which is
        // how later calls know to take the early return above.
        rootView = inflater.inflate(LayoutIds.fragment_new_order_frame, container, false);
        viewPager = (DratetoViewPager) rootView.findViewById(ViewIds.viewpager);

        fragments = new SparseArray<Fragment>();
        tabTitles = new ArrayList<String>();

        // initTabs needs filterButton and orderMenuText already set, and must fill fragments and
        // tabTitles before the adapter is created.
        initTabs();

        tradeView.setAnchorView(orderMenuText);

        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page's view created, not only the
        // neighbours of the current page.
        viewPager.setOffscreenPageLimit(fragments.size());

        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(ViewIds.tabs);
        // Both a tab tap and a swipe go through selectTab and store currentTab under
        // NewOrderFrame_TAB. fromTabSwipe is true after a tap and false after a page change.
        tabs.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {

            @Override
            public void onTabSelected(final int position) {
                selectTab(position);
                preferences.edit().putInt("NewOrderFrame_TAB", currentTab).apply();
                fromTabSwipe = true;
            }
        });
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                preferences.edit().putInt("NewOrderFrame_TAB", currentTab).apply();
                fromTabSwipe = false;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });


        // An ActiveMessage argument is marked consumed and replayed after 500 ms as an order or
        // deal message, and that message picks the tab. Otherwise the starting tab comes from the
        // order type, from TitleKey or from the saved tab.
        if (getArguments().containsKey("ActiveMessage")) {
            ActiveMessage activeMessage = (ActiveMessage) getArguments().getParcelable("ActiveMessage");
            if (activeMessage != null) {
                activeMessage.setConsumed(true);
                if (activeMessage.isOrder()) {
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msgOrderActive, activeMessage), 500);
                } else if (activeMessage.isDeal()) {
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msgDealActive, activeMessage), 500);
                }
            }
        } else {
            // A futures-option frame opens the option page on tab 1. Otherwise a TitleKey is
            // matched against column 1 of tabData by findTabIndex, and the result is selected
            // after 500 ms.
            if (currentTab == 0 && orderType == OrderType.FOOption) {
                selectTab(1);
            } else if (currentTab == 0 && !TextUtils.isEmpty(titleKey)) {
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msgSelectAccount, findTabIndex(titleKey)), 500);
            } else {
                // The saved index is shared by all order types, so one beyond this frame's tabs
                // opens the first tab.
                int savedTab = currentTab < fragments.size() ? currentTab : 0;
                // currentTab is reset to 0 so that selectTab sees a change and sets up the buttons
                // for the saved tab; a saved tab of 0 is left as built.
                currentTab = 0;
                selectTab(savedTab);
            }
        }

        // Runs after the tab is chosen, so the header shows the current account.
        updateAccountInfo();

        return rootView;
    }

    @Override
    public void recordArgs(String[] args) {
    }

    /**
     * The three order actions from the account dialog are carried out by the current account page.
     */
    @Override
    public void submitAlter(View view, String[] args) {
        ((OrderConfirmView) fragments.get(currentTab)).submitAlterOrder(view, args);
    }

    @Override
    public void submitPrice(Context context, View v, String[] args) {
        ((OrderConfirmView) fragments.get(currentTab)).submitOrder(activity, v, args);
    }

    @Override
    public void submitDelete(String[] args, View v) {
        ((OrderConfirmView) fragments.get(currentTab)).submitOrder2(args, v);
    }

    /**
     * Sends an account query built from commandCode after removing everything up to the first ],
     * or, if there is none, up to the first }. For example, [A01]Q1 sends Q1. The reply comes back
     * to onTelegramReceived. It returns false and sends nothing for a null or empty command.
     */
    public boolean sendQueryInput(String commandCode, final String prompt, final boolean needProgress) {
    	// A new query cancels any queued automatic update when WelmeTra messages are enabled.
    	if(accInfo.isWelmeTraMsg()){
            cancelPendingUpdate();
        }
        if (!TextUtils.isEmpty(commandCode)) {
            String payload = commandCode;
            if (payload.indexOf("]") != -1) {
                payload = payload.substring(payload.indexOf("]") + 1);
            } else {
                if (payload.indexOf("}") != -1) {
                    payload = payload.substring(payload.indexOf("}") + 1);
                }
            }
            lastQuery = payload;

            
            // A progress dialog is shown only when requested and not during checkCredentials; an
            // empty prompt uses the default text.
            if (sourceType != 1) {
                if (needProgress) {
                    if (TextUtils.isEmpty(prompt)) {
                    	tpLib.getLoginHelper().showProgress("進入功能頁面中...");
                    } else {
                    	tpLib.getLoginHelper().showProgress(prompt);
                    }
                }
            }
            
            tpLib.getLoginHelper().updateUserData(this, payload);
            return true;
        }
        return false;
    }

    /**
     * Builds the stock order page only when the host supplied none, choosing it by columnCount;
     * with columnCount 4, only SO and ODD get a page. When the host did supply one, an odd-lot
     * frame replaces it with a StockOrderPage.
     */
    protected void createDefaultTrade() {
        if (tradeView == null) {
            if (CommonInfo.columnCount == 1) {
                tradeView = new StockOrderPage2();
            } else if (CommonInfo.columnCount == 2) {
                tradeView = new StockOrderPage3();
            } else if (CommonInfo.columnCount == 3) {
                tradeView = new StockOrderPage4();
            } else if (CommonInfo.columnCount == 4) {
                if (orderType == OrderType.SO) {
                    tradeView = new StockOrderPage5();
                } else if (orderType == OrderType.ODD) {
                    tradeView = new StockOrderPage();
                }
            }
        } else {
            if (orderType == OrderType.ODD) {
                tradeView = new StockOrderPage();
            }
        }
    }

    /**
     * Shares the frame's fragments and tabTitles objects, so a position is both a key in fragments
     * and an index in the titles list; both must hold the same number of entries.
     */
    private class OrderPagerAdapter extends FragmentPagerAdapter {

        private SparseArray<Fragment> fragments;
        private ArrayList<String> titles;

        public OrderPagerAdapter(final FragmentManager fm, final SparseArray<Fragment> frags, final ArrayList<String> titles) {
            super(fm);
            fragments = frags;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            if (fragments == null) {
                return 0;
            }
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, so on a data change the pager treats every page as no
         * longer in place and rebuilds it.
         */
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }

    /**
     * Handles each account reply. A reply counts as successful only when both gatewayCode and
     * peterCode are 0. A failure clears the pending flags and query data and shows the message. A
     * successful reply goes through the message, dialog and flag checks below, in that order.
     */
    @Override
    public void onTelegramReceived(final TPTelegramData data) {
        if (data.gatewayCode == 0 && data.peterCode == 0) {
            // The progress dialog is hidden first on every successful reply.
            tpLib.getLoginHelper().hideProgress();

            AccountsObject account = (AccountsObject) data.tp;
            if (account == null) {
                // Tells the user that no data came back.
                Toast.makeText(activity, "無資料回傳!!", Toast.LENGTH_SHORT).show();
                refreshCurrentPage();
                return;
            } else {
                if (!TextUtils.isEmpty(account.getMsg())) {
                    // W8001 and WBNK replies stop after their message step and only refresh the
                    // page.
                    boolean wBank = false;
                    if (data.parse_funcID.startsWith("W8001") || data.parse_funcID.startsWith("WBNK")) {
                        wBank = true;
                    }
                    // A message with no action is shown and ends handling; for a W2801 reply, the
                    // current page's account query is also sent again.
                    if (account.getMsgAct() == null) {
                        if (data.parse_funcID.startsWith("W2801")) {
                            showMessage(account.getMsg());
                            sendQueryInput(((OrderConfirmView) fragments.get(currentTab)).getAccountInfo().accountNo, null, false);
                        } else {
                            showMessage(account.getMsg());
                            refreshCurrentPage();
                        }
                        return;
                    } else if (account.getMsgAct().endsWith("RELOAD")) {
                        ((OrderConfirmView) fragments.get(currentTab)).setAutoRefresh2(true);


                        ResultData result = new ResultData(account.getMsg(), "RELOAD");
                        result.needsReload = true;

                        // A RELOAD action turns on auto refresh and sets needsReload. With
                        // WelmeTra messages on and a code other than -1 it goes to the 99 branch;
                        // otherwise it is shown as an alert after 100 ms.
                        if (accInfo.isWelmeTraMsg() && !"-1".equals(account.getCode())) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(99, result));
                        } else {
                            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msgShowResult, result), 100);
                        }
                        return;
                    } else if (account.getMsgAct().startsWith("@")) {
                        // An action starting with @ shows the message and sends the function
                        // linked to that action, then handling continues.
                        showMessage(account.getMsg());
                        String evt = account.getMsgAct();
                        sendQueryInput(account.getLinkFunc().get(evt), null, false);
                    }

                    if (wBank) {
                        refreshCurrentPage();
                        return;
                    }
                }

                // A reply with dialog entries is shown through msgShowDialog, and handling ends
                // here.
                if (account.getDlg() != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(msgShowDialog, account));
                    refreshCurrentPage();
                    return;
                }

                if (clearOnResult) {
                    ((OrderConfirmView) fragments.get(currentTab)).reloadRequest();
                    clearOnResult = false;
                }

                if (needsRefresh) {
                    ((OrderConfirmView) fragments.get(currentTab)).setAutoRefresh2(true);
                    needsRefresh = false;
                    keepDialogOpen = true;
                }

                if (data.parse_funcID.startsWith("W2001") || data.parse_funcID.startsWith("W2002") || data.parse_funcID.startsWith("W2011") || data.parse_funcID
                        .startsWith("W2012") || data.parse_funcID.startsWith("W1801") || data.parse_funcID.startsWith("W2801")) {
                    // For these function ids, a reply with a null message shows the A_DONE text;
                    // an empty but non-null message shows nothing.
                    if (account.getMsg() == null) {
                        showMessage(ACCInfo.getString("A_DONE"));
                    }
                }

                // Order-related replies turn on the page's automatic refresh.
                if (data.parse_funcID.startsWith("W2012") || data.parse_funcID.startsWith("W2011") || data.parse_funcID.startsWith("W2001") || data.parse_funcID.startsWith("W2002")) {
                    ((OrderConfirmView) fragments.get(currentTab)).setAutoRefresh2(true);
                }

                // The reply is kept. If the page is ready, its account query is sent again through
                // msgQueryRetry, and in every case the current page is re-attached through
                // msgAccountRefresh.
                accountsResult = account;
                if (((OrderConfirmView) fragments.get(currentTab)).isReady()) {
                    messageHandler.sendEmptyMessage(msgQueryRetry);
                }
                messageHandler.sendEmptyMessage(msgAccountRefresh);
            }
        } else {
            // For a failed reply, the flags are cleared before the message is shown.
            resetFlags();
            resetAndShowMessage(data.message);
        }

        // Reached after a failure, or after a successful reply that passed every check without
        // returning.
        refreshCurrentPage();
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. The branches below do the dialog and page work that telegram callbacks
     * post here.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Puts the current account's identity fields into the web view's filter map and
            // refreshes, but only on an account page whose web view exists.
            if (msg.what == msgRefreshFilter) {
                if (currentTab > fixedTabCount) {
                    if (((OrderConfirmView)fragments.get(currentTab)).getWebView() != null) {
                        HashMap resetFields = ((OrderConfirmView) fragments.get(currentTab)).getWebView().getFilterResult();
                        resetFields.put("IDNO", userGroup.getUserInfo().getIdNo());
                        resetFields.put("BID", userGroup.getUserInfo().getDetailByType(accountType).getBranchId());
                        resetFields.put("ACC", userGroup.getUserInfo().getDetailByType(accountType).getAc());
                        resetFields.put("PWD", userGroup.getUserInfo().getPassword());

                        ((OrderConfirmView) fragments.get(currentTab)).refreshPage();
                    }
                }
            } else if (msg.what == msgQueryRetry) {
                // Resends the current page's account query. lastQuery keeps the text as read; then
                // a ] prefix and a } prefix are both removed in turn, so [A]{B}Q becomes Q. The
                // query is sent before the progress dialog is shown.
                String query = ((OrderConfirmView) fragments.get(currentTab)).getAccountInfo().accountNo;

                lastQuery = new String(query);
                if (query.indexOf("]") != -1) {
                    query = query.substring(query.indexOf("]") + 1);
                }
                if (query.indexOf("}") != -1) {
                    query = query.substring(query.indexOf("}") + 1);
                }

                ((OrderConfirmView) fragments.get(currentTab)).setAutoRefresh2(true);
                tpLib.getLoginHelper().updateUserData(NewOrderFrame.this, query);
                tpLib.getLoginHelper().showProgress("重新查詢中請稍候...");
            } else if (msg.what == msgShowResult) {
                ResultData obj = (ResultData) msg.obj;
                if (obj != null) {
                    showAlertDialog(obj.message, obj.action);
                }
            } else if (msg.what == 99) {
                // WelmeTra route: refresh now and again after 4.5 seconds, and set auto refresh
                // from needsReload. The message is handed to the activity when it implements
                // WelmeTraMsgListener, and any queued automatic update is cancelled.
                ResultData obj = (ResultData) msg.obj;
                ((OrderConfirmView) fragments.get(currentTab)).refreshPage();
                ((OrderConfirmView) fragments.get(currentTab)).setAutoRefresh2(obj.needsReload);
                messageHandler.sendEmptyMessageDelayed(msgRefreshPage, 4500);

                if (activity instanceof WelmeTraMsgListener) {
                    ((WelmeTraMsgListener) activity).onSymbolClick(obj.message);
                }
                if(accInfo.isWelmeTraMsg()){
                    cancelPendingUpdate();
                }
            } else if (msg.what == msgShowDialog) {
                showAccountResult((AccountsObject) msg.obj);
            } else if (msg.what == msgAccountRefresh) {
                // When a current page and a fragment manager exist, detaching and re-attaching the
                // current page rebuilds its view. commitAllowingStateLoss lets this happen even
                // after the state has been saved.
                tpLib.getLoginHelper().hideProgress();
                if (getCurrentFragment() != null && getFragmentManager() != null) {
                    if (suppressRefresh) {
                        suppressRefresh = false;
                    } else {
                        refreshPending = true;
                        getChildFragmentManager().beginTransaction().detach(getCurrentFragment()).attach(getCurrentFragment()).commitAllowingStateLoss();
                    }
                }
            } else if (msg.what == msgRefreshPage) {
                refreshCurrentPage();
            } else if (msg.what == msgQuote) {
                // Opens the quote action dialog for the item's code; setupQuoteActions wires its
                // buttons.
                STKItem item = (STKItem) msg.obj;
                String[] buttons = new String[]{"", "", item.code, "選擇報價功能"};
                WarrantFeatureDialog dlg = new WarrantFeatureDialog(activity);
                dlg.setup(1, buttons, true);

                setupQuoteActions(dlg, item.name, item.code);
                DialogHelper.setWindowBackground(dlg, new ColorDrawable(-530817956));
            } else if (msg.what == msgDealActive) {
                onMessageChanged(IActiveMessage.ActiveType.DEAL, (ActiveMessage) msg.obj);
            } else if (msg.what == msgOrderActive) {
                onMessageChanged(IActiveMessage.ActiveType.ORDER, (ActiveMessage) msg.obj);
            } else if (msg.what == msgSelectAccount) {
                // The boxed tab index comes from findTabIndex in onCreateView.
                selectTab((Integer) msg.obj);
            } else if (msg.what == msgAlert) {
                // Both OK and cancel only close the alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(ACCInfo.getString("MSG_NOTIFICATION")).setMessage( (String) msg.obj).setPositiveButton(ACCInfo.getString("OK"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    };

    /**
     * Buy and sell prefill tab 0 with the code and fixed fields, and option 1 opens the host's
     * stock menu. Options 2 to 4 query the stock and open a detail, trend or finance function.
     * Each query path calls onStop2 on reply, on disconnect, or at once when sendStockQuery
     * returns a negative value.
     */
    private void setupQuoteActions(final WarrantFeatureDialog dlg, final String name, final String code) {
        dlg.setBuyListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The buy and sell arrays differ only in the last field: B here and S in the sell
                // listener.
                String[] temp = new String[] { code, "", "1000", "C", "B" };
                tradeView.onBestFiveUpdated(temp);
                selectTab(0);
                dlg.dismiss();
            }
        });

        dlg.setSellListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] temp = new String[] { code, "", "1000", "C", "S" };
                tradeView.onBestFiveUpdated(temp);
                selectTab(0);
                dlg.dismiss();
            }
        });

        dlg.setOption1Listener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PluginHost) activity).showStockMenu(code, name, activity);
                dlg.dismiss();
            }
        });

        dlg.setOption2Listener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When sendStockQuery returns a negative value, onStop2 is called at once; the
                // dialog closes either way.
                if (PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildDefaultStockQuery(code), new Listener() {

                    @Override
                    public void onMessage(TelegramResponse response) {
                        function.onStop2();
                        if (response.errorCode == 0 && response.resultCode == 0) {
                            StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.rawData);
                            // A null or empty items list, or a null first item, shows the toast.
                            if (batch.items == null || batch.items.isEmpty() || batch.items.get(0) == null) {
                                ToastUtil.showToast(activity, layoutProps.getProperty("GetStockOptionInfoError"));
                            } else {
                                Bundle params = new Bundle();
                                Bundle extras = new Bundle();
                                params.putString("FunctionType", "EventManager");
                                params.putString("FunctionEvent", "StockDetail");
                                // The whole item list goes to StockDetail with position 0, while
                                // options 3 and 4 pass only the first item together with the code.
                                extras.putParcelableArrayList("ItemSet", batch.items);
                                extras.putInt("ItemPosition", 0);
                                params.putBundle("Config", extras);
                                function.loadState(params);
                            }
                        } else {
                            ToastUtil.showToast(activity, response.message);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        ToastUtil.showToast(activity, layoutProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        function.onStop2();
                    }

                }) < 0) {
                    function.onStop2();
                }
                dlg.dismiss();
            }
        });

        dlg.setOption3Listener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same query path as option 2, but a usable reply opens TrendAnalysis.
                if (PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildDefaultStockQuery(code), new Listener() {

                    @Override
                    public void onMessage(TelegramResponse response) {
                        function.onStop2();
                        if (response.errorCode == 0 && response.resultCode == 0) {
                            StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.rawData);
                            if (batch.items == null || batch.items.isEmpty() || batch.items.get(0) == null) {
                                ToastUtil.showToast(activity, layoutProps.getProperty("GetStockOptionInfoError"));
                            } else {
                                Bundle params = new Bundle();
                                Bundle extras = new Bundle();
                                params.putString("FunctionType", "EventManager");
                                params.putString("FunctionEvent", "TrendAnalysis");
                                extras.putParcelable("stkItem", batch.items.get(0));
                                extras.putString("Code", code);
                                params.putBundle("Config", extras);
                                function.loadState(params);
                            }
                        } else {
                            ToastUtil.showToast(activity, response.message);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        ToastUtil.showToast(activity, layoutProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        function.onStop2();
                    }

                }) < 0) {
                    function.onStop2();
                }
                dlg.dismiss();
            }
        });

        dlg.setOption4Listener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same query path again; a usable reply opens FinanceAnalysis.
                if (PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildDefaultStockQuery(code), new Listener() {

                    @Override
                    public void onMessage(TelegramResponse response) {
                        function.onStop2();
                        if (response.errorCode == 0 && response.resultCode == 0) {
                            StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.rawData);
                            if (batch.items == null || batch.items.isEmpty() || batch.items.get(0) == null) {
                                ToastUtil.showToast(activity, layoutProps.getProperty("GetStockOptionInfoError"));
                            } else {
                                Bundle params = new Bundle();
                                Bundle extras = new Bundle();
                                params.putString("FunctionType", "EventManager");
                                params.putString("FunctionEvent", "FinanceAnalysis");
                                extras.putParcelable("stkItem", batch.items.get(0));
                                extras.putString("Code", code);
                                params.putBundle("Config", extras);
                                function.loadState(params);
                            }
                        } else {
                            ToastUtil.showToast(activity, response.message);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        ToastUtil.showToast(activity, layoutProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        function.onStop2();
                    }

                }) < 0) {
                    function.onStop2();
                }
                dlg.dismiss();
            }
        });
    }

    /**
     * Reloads the three account lists for accountType before showing them, so a choice indexes
     * fresh lists. With no accounts, no dialog is shown.
     */
    private void showAccountPicker() {
        accountNames = userGroup.getDetailNamesWithContext(activity, accountType);
        accountValues = userGroup.getDetailNamesArray(activity, accountType);

        accountDetails = userGroup.getSortedDetailsByType(activity, accountType);

        if (accountNames == null || accountNames.length <= 0) {
            return;
        }

        DratetoDialog2.Builder builder;
        builder = new DratetoDialog2.Builder(activity);
        builder.setTitle("請選擇");
        builder.setItems(accountValues, filterItemListener);
        filterDialog = (DratetoDialog2) builder.create();
        filterDialog.show();
    }

    /**
     * Parallel arrays: accountNames holds each account as dash-separated parts and accountValues
     * holds the text shown. Each starts with one empty entry until it is loaded from UserGroup.
     */
    private String[] accountNames = new String[] { "" }, accountValues = new String[] { "" };

    /**
     * Applies a pick from the account dialog. The name at that position is split at dashes, and
     * its first two parts select the account in UserGroup, so each name needs a dash. The same
     * position picks from accountDetails, so all three lists must share one order. The header and
     * both order pages then show the new account.
     */
    private AdapterView.OnItemClickListener filterItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            accountIndex = position;
            String[] temp = accountNames[accountIndex].split("-");
            userGroup.selectDetailById(accountType, temp[0], temp[1]);
            
            userInfo.updateDetail(accountDetails.get(position));
            
            
            String code = accountNames[accountIndex];
            String displayName = accountValues[accountIndex];
            
            tradeView.accountTitle.setText(displayName);
            tradeView.accountTitle.setTag(code);
            if (secondTradeView != null) {
                secondTradeView.accountTitle.setText(displayName);
                secondTradeView.accountTitle.setTag(code);
            }
            
            DisplayUtil.fitTextToWidth(accountInfoText, displayName, accountInfoText.getWidth(),
                    (int) DisplayUtil.spToPx(activity, 16));
            
            if (filterDialog != null) {
                filterDialog.dismiss();
            }

            // Only an account page is refreshed with the new account's fields; an order page just
            // shows the new title.
            if (currentTab > fixedTabCount) {
                // refresh Web
                HashMap resetFields = ((OrderConfirmView) fragments.get(currentTab)).getWebView().getFilterResult();
                resetFields.put("IDNO", userGroup.getUserInfo().getIdNo());
                resetFields.put("BID", userGroup.getUserInfo().getDetailByType(accountType).getBranchId());
                resetFields.put("ACC", userGroup.getUserInfo().getDetailByType(accountType).getAc());
                resetFields.put("PWD", userGroup.getUserInfo().getPassword());

                ((OrderConfirmView) fragments.get(currentTab)).refreshPage();
            }
        }
    };

    @Override
    public void sendMessage2(String code, String funcID, String account, Object extras) {
    }

    /**
     * Routes an order or deal notification. It matches one of four pairs: S in a stock frame or
     * any odd-lot frame, F with FO, E with EO, G with GO. On a match, the order or deal tab is
     * selected and the notification's account chosen; an ORDER whose tab is missing is dropped.
     * Futures-option and overseas-option frames match none of these pairs.
     */
    @Override
    public void onMessageChanged(IActiveMessage.ActiveType activeType, Object message) {
    	ActiveMessage msg = (ActiveMessage) message;
        // Invalid notifications and notifications without a market are ignored.
        if (msg.isValid()) {
            if (TextUtils.isEmpty(msg.market)) {
                return;
            }
            if ((TextUtils.equals("S", msg.market) && orderType == OrderType.SO) || orderType == OrderType.ODD) {
                if (TextUtils.equals(msg.type, "ORDER")) {
                    // A message whose order tab cannot be found is ignored.
                    int orderTab = findTabIndex(TPParameters.getInstance().getStockOrderTitle());
                    if (orderTab < 0) {
                        return;
                    }
                    selectTab(orderTab);
                } else if (TextUtils.equals(msg.type, "DEAL")) {
                    selectTab(findTabIndex(TPParameters.getInstance().getStockDealTitle()));
                }
                // Runs after the tab switch, so it refreshes the page that was just selected.
                refreshAccountSelection(msg.getAccountCode());
            } else if (TextUtils.equals("F", msg.market) && orderType == OrderType.FO) {
                if (TextUtils.equals(msg.type, "ORDER")) {
                    int orderTab = findTabIndex(TPParameters.getInstance().getFuturesOrderTitle());
                    if (orderTab < 0) {
                        return;
                    }
                    selectTab(orderTab);
                } else if (TextUtils.equals(msg.type, "DEAL")) {
                    selectTab(findTabIndex(TPParameters.getInstance().getFuturesDealTitle()));
                }
                refreshAccountSelection(msg.getAccountCode());
            } else if (TextUtils.equals("E", msg.market) && orderType == OrderType.EO) {
                if (TextUtils.equals(msg.type, "ORDER")) {
                    int orderTab = findTabIndex("委回");
                    if (orderTab < 0) {
                        return;
                    }
                    selectTab(orderTab);
                } else if (TextUtils.equals(msg.type, "DEAL")) {
                    selectTab(findTabIndex("成回"));
                }
                refreshAccountSelection(msg.getAccountCode());
            } else if (TextUtils.equals("G", msg.market) && orderType == OrderType.GO) {
                if (TextUtils.equals(msg.type, "ORDER")) {
                    int orderTab = findTabIndex("委回");
                    if (orderTab < 0) {
                        return;
                    }
                    selectTab(orderTab);
                } else if (TextUtils.equals(msg.type, "DEAL")) {
                    selectTab(findTabIndex("成回"));
                }
                refreshAccountSelection(msg.getAccountCode());
            } else {
                // A notification for another market or frame opens that market's order function
                // with Back false. The TitleKey picks the tab there: S and F use titles from
                // TPParameters, while E and G use fixed keys.
                String market = msg.market;
                String type = msg.type;

                if (market != null && type != null) {
                    String title = "", functionEvent = "";
                    if (market.equals("S")) {
                        if (type.equals("ORDER")) {
                            title = TPParameters.getInstance().getStockOrderTitle();
                            functionEvent = "SO_Order";
                        } else {
                            title = TPParameters.getInstance().getStockDealTitle();
                            functionEvent = "SO_Order";
                        }
                    } else if (market.equals("F")) {
                        if (type.equals("ORDER")) {
                            title = TPParameters.getInstance().getFuturesOrderTitle();
                            functionEvent = "FO_Order_Future";
                        } else {
                            title = TPParameters.getInstance().getFuturesDealTitle();
                            functionEvent = "FO_Order_Future";
                        }
                    } else if (market.equals("E")) {
                        if (type.equals("ORDER")) {
                            title = "WelmeTraMsg_E_ORDER";
                            functionEvent = "EO_Order_Future";
                        } else {
                            title = "WelmeTraMsg_E_DEAL";
                            functionEvent = "EO_Order_Future";
                        }
                    } else if (market.equals("G")) {
                        if (type.equals("ORDER")) {
                            title = "WelmeTraMsg_G_ORDER";
                            functionEvent = "GO_Order";
                        } else {
                            title = "WelmeTraMsg_G_DEAL";
                            functionEvent = "GO_Order";
                        }
                    }

                    Bundle params = new Bundle();
                    params.putString("FunctionType", "EventManager");
                    params.putString("FunctionEvent", functionEvent);
                    Bundle config = new Bundle();
                    config.putString("TitleKey", title);
                    config.putBoolean("Back", false);
                    params.putBundle("Config", config);
                    function.loadState(params);
                }
            }
        }
    }

    @Override
    public void onMessageAdded(IActiveMessage.ActiveType activeType, Object message) {

    }

	@Override
	public void onLoginResult(String accountId, String loginAccountId) {
		
	}

    /**
     * Order kinds chosen from FunctionEvent in onCreate; they decide the tab list, the order pages
     * and the popup tab.
     */
    public enum OrderType {
        SO,
        FO,
        FOOption,
        GO,
        EO,
        EOOption,
        ODD
    }
}
