/*
 * Lets the user pick an account or login ID, sends a back-list (holdings) query to the trade
 * server for it, and reports results to a MessageReceiver on the main thread. getStockAccount2
 * builds candidate parameter sets with buildParamList for the configured mode. With one candidate
 * it queries at once; with several it shows a list dialog whose click calls queryBackList.
 * queryBackList saves the parameters, sends the request and, on a good reply, records the returned
 * stock and switches the selected account in UserGroup. resolveStockId restores saved parameters
 * on a later start. Receiver message codes are 1 (stock), 2 (text), 3 (request) and 5 (custom
 * finance event).
 */
package com.drateto.trade.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.DialogHelper;
import app.net.AppLog;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.plugin.MessageReceiver;
import app.plugin.OrderController;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.util.DebugLog;
import app.util.PrefStore;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance state is the latest query parameters and selected stock. The loading flag at the end of
 * the class is static, so every instance shares it.
 */
public class MyStockList implements OrderController {

    protected ACCInfo accInfo;
    protected Context context;
    private String selectedStock;
    /**
     * Set by each queryBackList call or by restoreParams. The reply handler reads it when the
     * reply arrives, so it always holds the most recent parameters.
     */
    private MyStockParams currentParams;
    private MessageReceiver callback;
    /**
     * The handler and mainThread are used only by runOnMainThread to decide whether to post or run
     * directly.
     */
    private Handler handler;
    private Thread mainThread;
    protected CustomDialog selectionDialog;

    public MyStockList(Context context, MessageReceiver callback) {
        this.context = context;
        accInfo = ACCInfo.getInstance();
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
        mainThread = Looper.getMainLooper().getThread();
    }

    /**
     * UseID yields one entry per user in the group, logged in or not, with empty branch and
     * account and type "NO". UseAccount yields one entry per enabled account of each logged-in
     * user. NotAvailable matches no case and returns an empty list.
     */
    private List<MyStockParams> buildParamList(Mode mode) {
        UserGroup userGroup = UserGroup.getInstance();
        TPParameters parameters = TPParameters.getInstance();
        List<MyStockParams> paramList = new ArrayList<MyStockParams>();
        List<UserInfo> userInfoList = userGroup.getUserInfoList();
        String selectTradeType;
        switch (mode) {
            case UseID:
                for (int a = 0; a < userInfoList.size(); a++) {
                    UserInfo userInfo = userInfoList.get(a);
                    MyStockParams param = new MyStockParams(userInfo.getUserKey());
                    param.accountType = "NO";
                    param.loginId = userInfo.getID();
                    param.branchId = "";
                    param.account = "";
                    param.password = userInfo.getIdNumber();
                    param.contentDescript = userInfo.getID();
                    paramList.add(param);
                }
                break;
            case UseAccount:
                for (int a = 0; a < userInfoList.size(); a++) {
                    UserInfo userInfo = userInfoList.get(a);
                    if (userInfo.isLoggedIn()) {
                        List<UserDetailInfo> userDetailInfoList = userInfo.getAllAccounts();
                        // When a trade-type filter is configured, the filter string replaces "ALL"
                        // and the full account list is scanned instead of getAllAccounts.
                        if (parameters.getBackListTradeType() == 1 && parameters.getSelectTradeType() != null) {
                            selectTradeType = parameters.getSelectTradeType();
                            userDetailInfoList = userInfo.getFullAccountList();
                        } else {
                            selectTradeType = "ALL";
                        }
                        for (int b = 0; b < userDetailInfoList.size(); b++) {
                            UserDetailInfo userDetailInfo = userDetailInfoList.get(b);
                            // The filter is a substring test, so a filter of "SF" keeps accounts
                            // of type "S" and "F".
                            if (selectTradeType.equals("ALL") ||
                                    selectTradeType.contains(userDetailInfo.getType())) {
                                // Disabled accounts are dropped only after passing the type
                                // filter.
                                if (userDetailInfo.getDisabledFlag().equals("Y")) {
                                    continue;
                                }
                                MyStockParams param = new MyStockParams(userInfo.getUserKey());
                                param.accountType = userDetailInfo.getType();
                                param.loginId = userInfo.getID();
                                param.branchId = userDetailInfo.getBranchId();
                                param.account = userDetailInfo.getAccountNo();
                                param.password = userInfo.getIdNumber();
                                StringBuffer displayText = new StringBuffer();
                                // The label is assigned only when there is no filter or the filter
                                // contains this type. Otherwise contentDescript is not set here,
                                // but the entry is still added.
                                if (parameters.getSelectTradeType() == null || parameters.getSelectTradeType() != null && parameters.getSelectTradeType().contains(param.accountType)) {
                                    // Types other than S, F, G and E get no name prefix, so the
                                    // label then starts with the two spaces. Example: type "S"
                                    // gives the STOCK_NAME message, two spaces, then the account's
                                    // show name.
                                    if (param.accountType.equals("S")) {
                                        displayText.append(ACCInfo.getMessage("STOCK_NAME"));
                                    } else if (param.accountType.equals("F")) {
                                        displayText.append(ACCInfo.getMessage("FO_NAME"));
                                    } else if (param.accountType.equals("G")) {
                                        displayText.append(ACCInfo.getMessage("GO_NAME"));
                                    } else if (param.accountType.equals("E")) {
                                        displayText.append(ACCInfo.getMessage("EO_NAME"));
                                    }
                                    param.contentDescript = displayText.append("  ").append(userDetailInfo.getShowName(userInfo.getDisplayName())).toString();
                                }
                                paramList.add(param);
                            }
                        }
                    }
                }
                break;
        }
        return paramList;
    }

    /**
     * 清除指定的股票代號。
     */
    @Override
    public void clearSelection() {
        selectedStock = null;
    }

    /**
     * 是否有設定股單查詢模式。
     */
    @Override
    public boolean isAvailable() {
        // Any positive value counts as available, including values other than 1 and 2 that
        // Mode.fromValue maps to NotAvailable.
        return TPParameters.getInstance().getBackListTradeType() > 0;
    }

    @Override
    public void queryBackList(MyStockParams params, boolean isRefresh) {
        DebugLog.log("MyStockList queryStockBackList() == isRefresh=" + isRefresh + " ;isDataLoading=" + isDataLoading);

        // The flag is raised for the request. Both listener callbacks lower it, and it does not
        // stop a new request from being sent.
        if (!isDataLoading) {
            isDataLoading = true;
        }
        // Stored before sending because the reply handler reads currentParams rather than the
        // params argument.
        currentParams = params;

        // The parameters are persisted as params.toString(), which resolveStockId later reads back
        // through restoreParams and MyStockParams.fromJson.
        EncryptedPreferences preferences = new EncryptedPreferences(context);
        preferences.initDefault();
        preferences.putString("MyStockParams", params.toString());

        // Besides the account fields, the request carries the app version, the current user's IP,
        // the device IMEI and the server time. A current user must therefore exist.
        final String tpRequest = TradeRequestBuilder.buildW3099Request(params.loginId,
                params.password,
                params.accountType,
                params.branchId,
                params.account,
                params.key,
                com.drateto.variable.object.CommonInfo.getVersionName(),
                UserGroup.getInstance().getCurrentUser().getIp(),
                DeviceConfig.imei,
                com.drateto.variable.utility.AppConfigHelper.getServerTime());
        // Server key "p" is the default. When IP servers exist, it is replaced by a redirect
        // registered for the request's function code plus the account type in brackets, for
        // example code + "[S]".
        String serverKey = "p";
        NetworkManager networkManager = NetworkManager.getInstance();
        if (networkManager.hasIpServers()) {
            String functionCode = networkManager.parseFunctionCode(tpRequest) + "[" + params.accountType + "]";
            String redirectServer = networkManager.getRedirectServer(functionCode);
            if (!TextUtils.isEmpty(redirectServer)) {
                serverKey = redirectServer;
            }
        }

        // The listener may be called off the main thread, which is why every receiver call below
        // goes through runOnMainThread.
        PublishTelegram.getInstance().sendQueryRequest(serverKey, "TP_SERVER", accInfo.getTelegramId(), tpRequest,
                new Listener() {
                    @Override
                    public void onMessage(TelegramResponse response) {
                        // Success needs both result and error codes to be zero. Any other reply
                        // sends its message text as code 2.
                        if (response.resultCode == 0 && response.errorCode == 0) {
                            TelegramFactory factory = new TelegramFactory();
                            TPTelegramData tp30031 = TelegramFactory.createTelegram(context, response);

                            // A failed check code clears the stored server check code, sends an
                            // error message and returns before any selection change.
                            if (!PrefStore.isCheckCodeValid(tp30031)) {
                                accInfo.ServerCHKCODE = "";
                                showMessage(accInfo.getMessage("CHECKCODE_ERROR_MSG"));
                                return;
                            }
                            // Without a receiver, the stock is not recorded and the account is not
                            // switched.
                            if (callback != null) {
                                // The second entry of the returned stock array becomes the
                                // selected stock, and null becomes the empty string.
                                selectedStock = (tp30031.stocks[1] != null) ? tp30031.stocks[1] : "";

                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = selectedStock;
                                        // Receiver exceptions are only printed, so the account
                                        // switch below still runs.
                                        try {
                                            callback.handleMessage(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Maps account type to the trade-type index used by
                                        // UserGroup: S→0, F→1, G→2, E→3, I→6. Any other type, such
                                        // as "NO" from the ID mode, gives -1 and skips the switch.
                                        int iSelectTradeType;
                                        if (currentParams.accountType.equals("S")) {
                                            iSelectTradeType = 0;
                                        } else if (currentParams.accountType.equals("F")) {
                                            iSelectTradeType = 1;
                                        } else if (currentParams.accountType.equals("G")) {
                                            iSelectTradeType = 2;
                                        } else if (currentParams.accountType.equals("E")) {
                                            iSelectTradeType = 3;
                                        } else if (currentParams.accountType.equals("I")) {
                                            iSelectTradeType = 6;
                                        } else {
                                            iSelectTradeType = -1;
                                        }

                                        if (iSelectTradeType != -1) {
                                            UserGroup userGroup = UserGroup.getInstance();
                                            UserInfo userInfo = userGroup.getCurrentUser();
                                            // The account is selected first. The sorted list for
                                            // that type is then searched for the same branch and
                                            // account number; without a break, the last match
                                            // wins.
                                            userGroup.selectAccount(iSelectTradeType, currentParams.branchId, currentParams.account);
                                            List<UserDetailInfo> userDetailInfoList = userGroup.getSortedDetailsByType(context, iSelectTradeType);
                                            UserDetailInfo selectedDetail = null;

                                            if (userDetailInfoList != null && userDetailInfoList.size() > 0) {
                                                for (int a = 0; a < userDetailInfoList.size(); a++) {
                                                    UserDetailInfo detailInfo = userDetailInfoList.get(a);
                                                    if (detailInfo.getBranchId().equals(currentParams.branchId) &&
                                                            detailInfo.getAccountNo().equals(currentParams.account)) {
                                                        selectedDetail = detailInfo;
                                                    }
                                                }
                                            }

                                            // Both the group's current detail and the user's
                                            // selected account change only when a matching detail
                                            // was found.
                                            if (selectedDetail != null) {
                                                userGroup.setCurrentDetail(iSelectTradeType, selectedDetail);
                                                userInfo.setSelectedAccount(selectedDetail);
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            showMessage(response.message);
                        }
                        isDataLoading = false;
                    }

                    @Override
                    public void onDisconnect() {
                        showMessage(accInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        isDataLoading = false;
                    }
                });

        // Sends the raw request text as code 3. Called on the main thread, this runs before any
        // reply can be delivered through the handler.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = tpRequest;
                if (callback != null) {
                    try {
                        callback.handleMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public String getSelectedStock() {
        return selectedStock;
    }

    @Override
    public MyStockParams getCurrentParams() {
        return currentParams;
    }

    @Override
    public void getStockAccount2() {
        DebugLog.log("MyStockList::getStockAccount()");

        int iBackListTradeType = TPParameters.getInstance().getBackListTradeType();

        UserGroup userGroup = UserGroup.getInstance();
        List<UserInfo> userInfoList = userGroup.getLoggedInUsers();
        // No logged-in user gives the no-account message, whichever mode is set.
        if (userInfoList.size() == 0) {
            showMessage(accInfo.getMessage("NO_BACK_LIST_ACCOUNT"));
        } else {
            // Values other than 1 or 2 map to NotAvailable, which builds an empty list and so also
            // shows the no-account message.
            Mode mode = Mode.fromValue(iBackListTradeType);
            final List<MyStockParams> paramList = buildParamList(mode);
            if (paramList.isEmpty()) {
                showMessage(accInfo.getMessage("NO_BACK_LIST_ACCOUNT"));
            } else if (iBackListTradeType == Mode.UseAccount.getValue()) {
                if (paramList.size() > 1) {
                    showSelectionDialog(paramList);
                } else {
                    queryBackList(paramList.get(0), false);
                }
            } else if (iBackListTradeType == Mode.UseID.getValue()) {
                if (paramList.size() > 1) {
                    showSelectionDialog(paramList);
                } else {
                    queryBackList(paramList.get(0), false);
                }
            }
        }
    }

    @Override
    public String resolveStockId(String defaultStockID) {
        // The cache key combines app version and token. Only the stored value "MyStock" with no
        // parameters in memory triggers a restore; any other value is returned unchanged.
        String stockID = SqliteCacheUtil.load(context, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token);
        String stockParams;
        if (stockID.equals("MyStock") && getCurrentParams() == null) {
            EncryptedPreferences localPrefs = new EncryptedPreferences(context);
            localPrefs.initDefault();
            stockParams = localPrefs.getString("MyStockParams", "");
            // With nothing saved, the default ID is written to the cache and returned at once.
            if (TextUtils.isEmpty(stockParams)) {
                SqliteCacheUtil.save(context, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, defaultStockID);
                stockID = defaultStockID;
                return stockID;
            } else {
                restoreParams(stockParams);
            }
            // restoreParams may leave currentParams null when the saved key is empty, which also
            // leads to the fallback. A restored login that is still logged in gets a fresh key
            // from the plugin, and "MyStock" is returned.
            if (getCurrentParams() != null && PluginRegistry.pluginCallbacks.isLoggedInUser(getCurrentParams().loginId)) {
                getCurrentParams().key = PluginRegistry.pluginCallbacks.getKeyById(getCurrentParams().loginId);
            } else {
                AppLog.warn("=====>庫存報價用戶不存在或未登入!!");
                // The stale saved parameters are removed and the default ID replaces "MyStock" in
                // the cache.
                localPrefs.remove("MyStockParams");
                SqliteCacheUtil.save(context, "GID_" + CommonInfo.appVersion + "_" + CommonInfo.token, defaultStockID);
                stockID = defaultStockID;
            }
        }
        return stockID;
    }

    /**
     * Runs inline on the main thread and posts otherwise, so off-thread callers get the action
     * only after they return.
     */
    void runOnMainThread(Runnable action) {
        if (Thread.currentThread() != mainThread) {
            handler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * 解析已存放的查詢參數字串，取得有效的參數時更新目前的查詢參數。
     */
    public void restoreParams(String paramsString) {
        MyStockParams params = MyStockParams.fromJson(paramsString);
        // An empty key leaves the current parameters unchanged.
        if (!TextUtils.isEmpty(params.key)) {
            currentParams = params;
        }
    }

    /**
     * Each constant's value equals the back-list trade type read from TPParameters.
     */
    public enum Mode {
        NotAvailable(0),
        UseAccount(1),
        UseID(2);

        private final int value;

        private Mode(int value) {
            this.value = value;
        }

        public static Mode fromValue(int iBackListTradeType) {
            if (iBackListTradeType == 1) {
                return UseAccount;
            } else if (iBackListTradeType == 2) {
                return UseID;
            } else {
                return NotAvailable;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Labels come from each entry's contentDescript in list order, so the clicked position indexes
     * paramList directly.
     */
    protected void showSelectionDialog(final List<MyStockParams> paramList) {
        String[] accAry = MyStockParams.contentDescriptsOf(paramList);

        selectionDialog = DialogHelper.createListDialog(context, accAry,
                accInfo.getMessage("BACK_LIST_TITLE"), true,
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                        // The group id is built as tradeType-branchId-accountNo, e.g.
                        // "S-001-12345". The callback is called only when one is set.
                        if (CommonInfo.enableCustomFinance) {
                            Bundle b = new Bundle();
                            b.putString("FunctionEvent",
                                    "CustomFinanceListManager");
                            b.putString("groupID", paramList.get(pos).accountType
                                    + "-" + paramList.get(pos).branchId + "-"
                                    + paramList.get(pos).account);
                            Message msg = Message.obtain();
                            msg.what = 5;
                            msg.obj = b;
                            if (callback != null) {
                                callback.handleMessage(msg);
                            }
                        }
                        // The query is started before the dialog is dismissed. The optional code 5
                        // message above is always sent first.
                        queryBackList(paramList.get(pos), false);
                        selectionDialog.dismiss();
                    }
                });
        selectionDialog.show();
    }

    /**
     * Text goes to the receiver as code 2 on the main thread. With no receiver set, the message is
     * dropped.
     */
    private void showMessage(String message) {
        if (callback != null) {
            final String finalMessage = message;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = finalMessage;
                    if (callback != null) {
                        try {
                            callback.handleMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Written from the caller's thread and from network callbacks, so it is volatile and shared by
     * all instances.
     */
    protected static volatile boolean isDataLoading;
}
