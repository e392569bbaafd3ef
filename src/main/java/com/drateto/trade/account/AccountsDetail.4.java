package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountList;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BestFiveOrderView;
import app.finance.StockBatch;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.ResponseHandler;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.telegram.QueryBuilder;
import app.util.DebugLog;
import java.util.ArrayList;
import java.util.List;

public class AccountsDetail extends BaseFragment implements
        TelegramListener, AccountDialog.ResultListener, IActiveMessage,
        AccountDialog.ConfirmListener, AccountDialog.CancelListener,
        AccountWebController.PageCommandListener, AccountWebController.PageLoadedListener, OrderAction.ActionListener {

    public static String sharedText;
    protected ACCInfo accInfo;
    private TPLibAdapter tpLibAdapter;
    private PassArguments passArguments;
    protected AccountWebController accountView;
    private AccountDialog accountDialog;
    protected View subPageView;
    protected Parameter parameter;
    private String summaryTitle;
    protected String telegramCommand;
    protected boolean commandChanged;
    protected AccountList.AccountEntry accountSummary;
    protected TextView accountNoLabel;
    protected View actionBarView;
    protected BestFiveOrderView bestFiveView;
    private BestFiveOrderView alterBestFiveView;
    private BestFiveOrderView cancelBestFiveView;
    protected STKItem stockItem;
    private PopupWindow popupWindow;
    protected AccountPagerAdapter pagerAdapter;
    protected TabLayout tabLayout;
    protected String stockCode;
    protected Button confirmButton;
    private boolean allowEdit;
    private String savedText;
    private AccountsObject accountsObject = null;
    private final int firstFlag;
    private final int secondFlag;
    private final int thirdFlag;
    private final int fourthFlag;
    private final int fifthFlag;
    protected final int sixthFlag;
    private String queryText;
    private String currentCommand;
    private String pendingCommand;
    private boolean overlayEnabled;
    private String infoText;
    protected String displayName;
    protected String accountLabel;
    private boolean handlerReady;
    private boolean isDialogShown;
    protected Handler handler;
    private Handler auxHandler;
    private boolean refreshing;
    private final Runnable refreshRunnable;
    protected ResponseHandler dismissKey;

    /**
     * Picks the detail slot by account type: index 1 for "期權", 3 for the other type, 2 for "港股" or
     * overseas, and 0 for any other type. The result is the branch id followed by the account
     * number.
     */
    private String getBranchAccount() {
        UserInfo info = UserGroup.getInstance().getCurrentUser();
        UserDetailInfo detail = info.getDetailInfo(0);
        if (parameter.accountType.equals("期權")) {
            detail = info.getDetailInfo(1);
        } else if (parameter.accountType.equals(AccountHelper.ACCOUNT_TYPE_OTHER)) {
            detail = info.getDetailInfo(3);
        } else if (parameter.accountType.equals("港股") || parameter.accountType.equals(AccountHelper.ACCOUNT_TYPE_OVERSEAS)) {
            detail = info.getDetailInfo(2);
        }
        return detail.getBid() + detail.getAc();
    }

    public static String getStoredTitle(Context context) {
        EncryptedPreferences preferences = new EncryptedPreferences(context);
        preferences.load("thi", 0);
        return preferences.getString("thi", "證券");
    }

    private void initAccountQuery() {
        AccountVariable variable = new AccountVariable();
        variable.appId = "G:" + ACCInfo.getInstance().getBrokerId() + CommonInfo.getProductId();
        variable.commonAppId = "G:" + CommonInfo.getCommonProductId();
        variable.deviceId = DeviceConfig.deviceId;
        variable.platform = CommonInfo.platform;
        variable.setClientVersion(CommonInfo.clientVersion);
        variable.setOsVersion(CommonInfo.osVersion);
        variable.setDeviceModel(CommonInfo.deviceModel);
        accountDialog = new AccountDialog(tpLibAdapter.loginHelper, accountsObject, variable);
        accountDialog.setResultListener(this);
        accountDialog.setConfirmListener(this);
        accountDialog.setCancelListener(this);
    }

    private void updateStockItem(STKItem item) {
        if (stockItem == null) {
            stockItem = new STKItem();
        }
        StockItemHelper.updateItem(stockItem, item);
        handler.sendEmptyMessage(34);
    }

    // 參數格式：指令;種類;代碼清單(以逗號分隔)
    private void queryPublishedQuotes(String queryKey) {
        // Cleared on every call, even when the key is rejected below.
        handlerReady = false;
        String[] params = queryKey.split(";");
        if (params.length > 2) {
            currentCommand = params[0];
            String queryKind = params[1];
            String codeList = params[2];
            // The second field is kept in a field rather than a local, so the async listener
            // passes on whatever was set by the latest call, not by the call that sent the query.
            pendingCommand = queryKind;
            if (!TextUtils.isEmpty(codeList)) {
                String[] codes = codeList.split(",");
                List<String> validList = new ArrayList<>();
                for (String c : codes)
                    if (!TextUtils.isEmpty(c))
                        validList.add(c);
                if (validList.size() > 0) {
                    String firstCode = validList.get(0);
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    String serverId = telegram.getExchangeServiceType(firstCode, true);
                    // With no exchange server for the first code, a toast is shown instead and no
                    // query is sent.
                    if (!isEmptyOrNone(serverId)) {
                        String queryTelegram = QueryBuilder.getInstance().buildDefaultStockQuery(codeList);
                        telegram.sendStockQuery(serverId, queryTelegram, new Listener() {
                            @Override
                            public void onMessage(TelegramResponse response) {
                                // Both the result code and the status must be zero, and an empty
                                // batch starts no load.
                                if (response.resultCode == 0 && response.status == 0) {
                                    STKItem item = new STKItem();
                                    StockBatch batch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.content));
                                    if (batch.totalCount > 0) {
                                        startDataLoad(batch, currentCommand, pendingCommand);
                                    }
                                }
                            }

                            @Override
                            public void onDisconnect() {
                                ToastUtil.showMessage(activity, ACCInfo.getMessage("ERROR_PUBLISH_TIMEOUT"));
                                // On disconnect, every pending message and callback on the handler
                                // is dropped, not only the quote ones.
                                handler.removeCallbacksAndMessages(null);
                            }
                        });
                    } else {
                        Toast.makeText(activity, "無連線查詢報價資料", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void refreshBestFiveViews() {
        if (alterBestFiveView != null) {
            alterBestFiveView.setItemData(stockItem);
            alterBestFiveView.invalidate();
        }
        if (cancelBestFiveView != null) {
            cancelBestFiveView.setItemData(stockItem);
            cancelBestFiveView.invalidate();
        }
        if (bestFiveView != null) {
            bestFiveView.setItemData(stockItem);
            bestFiveView.invalidate();
        }
    }

    /**
     * Sends message 20 once per match. If the single refresh code and several entries in the code
     * list all appear in the content, the handler gets message 20 more than once.
     */
    private void checkRefreshMessages(AccountList.AccountEntry entry) {
        if (!accInfo.getRefreshCode().equals("")) {
            if (entry.content.contains(accInfo.getRefreshCode())) {
                handler.sendEmptyMessage(20);
            }
        }
        if (accInfo.getRefreshCodes() != null) {
            String phoneNo = entry.content;
            String[] numbers = accInfo.getRefreshCodes();
            for (int j = 0; j < numbers.length; j++)
                if (phoneNo.contains(numbers[j])) {
                    handler.sendEmptyMessage(20);
                }
        }
    }

    /**
     * The caller's flag sets compression, but any key containing "W2003" forces it on, whatever
     * was passed in.
     */
    public boolean Alter(String key, byte[] body, String command, String code, boolean needEncrypt) {
        AccountWebController.AccountViewCallback.AccountRequest request = new AccountWebController.AccountViewCallback.AccountRequest(key, command, code);
        request.compress = needEncrypt;
        if (key.contains("W2003"))
            request.compress = true;
        request.payload = body;
        return this.sendRequest(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (overlayEnabled) {
            this.showOverlay();
        }
    }

    protected void setTextValue(TextView textView, String message) {
        textView.setText(message);
    }

    @Override
    public void activateLockScreen(View screen, String tag, boolean lock) {
        this.accountView.setupPasswordFields(screen, tag, lock);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the arguments, the user id, the branch and account of the current detail, and the
        // account type, so the fragment can rebuild for the same account.
        outState.putBundle("args", passArguments.toBundle());
        outState.putString("userId", UserGroup.getInstance().getCurrentUser().getDecodedId());
        UserDetailInfo info = UserGroup.getInstance().getCurrentDetail(getAccountType());
        outState.putString("bid", info.getBid());
        outState.putString("ac", info.getAc());
        outState.putInt("accountType", getAccountType());
    }

    @Override
    public void openCorporateEvent(String tag) {
        Bundle bundle = new Bundle();
        String functionItem = "N24";
        String functionCode = "n24";
        String name = "重大行事曆";
        String event = "WebAfterViewV2";
        bundle.putString("functionItem", functionItem);
        bundle.putString("functionID", functionCode);
        bundle.putString("functionName", name);
        bundle.putString("stkID", tag);
        bundle.putString("eventFrom", "AccountsDetail");
        this.sendEvent(event, bundle);
    }

    protected void initTitleBar() {
        TextView tv = actionBarView.findViewWithTag("Text");
        // 設定返回按鈕
        Button left_btn = actionBarView.findViewWithTag("BtnLeft");
        left_btn.setText(stringTable.getProperty("BACK", "返回"));
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountsDetail.this.accountView != null && AccountsDetail.this.subPageView != null) {
                    AccountsDetail.this.onHistoryBack();
                } else {
                    AccountsDetail.this.goBackOrExit();
                }
            }
        });
        confirmButton = (Button) actionBarView.findViewWithTag("BtnRight");
        AccountHelper.getAccountStatus(this.parameter.queryKind, this.parameter.isNewQuery);
        // When no password check is needed, the right button is hidden and gets no click listener.
        boolean isOn = needsPasswordCheck(this.telegramCommand, this.parameter.queryKind, this.parameter.isNewQuery);
        String buttonText = ACCInfo.getMessage("QUERY");
        // Function 100163 relabels the button and shows it only while the command handler is
        // available. A later `isOn` of false still hides it.
        if (parameter.funcId == 100163) {
            if (!this.accountView.commandHandler.isAvailable()) {
                confirmButton.setVisibility(View.INVISIBLE);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
            }
            buttonText = "切換帳號";
        }
        // The "CAP" broker label wins over the 100163 label because it is applied afterwards.
        if (accInfo.getBrokerId().equals("CAP"))
            buttonText = "查詢條件";
        if (isOn) {
            setTextValue(confirmButton, buttonText);
            ActionClickListener listener = new ActionClickListener(this.accountView, this.parameter.code, this.parameter.pageSourceCommand, this.allowEdit);
            listener.setActive(true);
            confirmButton.setOnClickListener(listener);
        } else {
            confirmButton.setVisibility(View.INVISIBLE);
        }
        // Title priority is the summary title, then the parameter title, and only then the
        // rule-based lookup in resolveTitle.
        if (accountSummary != null && !TextUtils.isEmpty(accountSummary.title)) {
            this.displayName = accountSummary.title;
        } else if (this.parameter != null && !TextUtils.isEmpty(this.parameter.title)) {
            this.displayName = this.parameter.title;
        } else {
            resolveTitle();
        }
        // Fits the title into half the screen width less 30dp, starting at a 16dp text size.
        DisplayUtil.fitText(tv, displayName, (int) (DisplayUtil.getScreenWidth(this.activity) / 2.0F) - (int) DisplayUtil.dpToPx(activity, 30), DisplayUtil.dpToPx(activity, 16));
    }

    @Override
    public void onActiveMessageReload(String code, String command, String account, Object data) {
        DebugLog.log("AccountsDetail:onActiveMessageReload() == {code:" + code + ",command:" + command + ",acc:" + account + "}");
        this.parameter = (Parameter) data;
        TextView tv = actionBarView.findViewWithTag("Text");
        tv.setText(parameter.title);

        accountView.setReload(true);
        // A reload whose code is not part of the current page command is flagged as a command
        // change.
        if (!accountView.getCommand().contains(code)) {
            DebugLog.log("AccountsDetail:onActiveMessageReload() == currentPageCommand:" + accountView.getCommand());
            this.commandChanged = true;
        }
        // A new account dialog is built on every reload before the search text and query type are
        // applied.
        initAccountQuery();
        accountDialog.setSearchText(account);
        // The decimal part is stripped from the query kind before it is used to select and save
        // the dialog item.
        String text = AccountHelper.removeDecimalPart(parameter.queryKind);
        accountDialog.selectMatchingItem(text);
        accountDialog.saveDefaultQueryType(text);
        resolveTradeType();

        // The account label is updated on the UI thread because this callback may arrive from
        // elsewhere.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(accountLabel)) {
                    String acc = "帳號：" + accountLabel;
                    DisplayUtil.fitText(accountNoLabel, acc, (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 16));
                }
            }
        });

        accountDialog.executeCommand(code, command, null, null);
    }

    protected void initBestFiveView(View rootView) {
        if (pagerAdapter != null) {
            rootView.findViewById(ViewIds.bestFive_layout).setVisibility(View.VISIBLE);
            bestFiveView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);
            bestFiveView.setStageMode(2);
            bestFiveView.setItemData(stockItem);
            bestFiveView.setVirtual(false);
            bestFiveView.setIsOrderPage(true);
            bestFiveView.setVisibility(View.VISIBLE);
            bestFiveView.setTextSize(DisplayUtil.dpToPx(activity, 20));
            bestFiveView.setTopTextSize(DisplayUtil.dpToPx(activity, 18));
            bestFiveView.setTopHeight(DisplayUtil.dpToPx(activity, 20));
            bestFiveView.invalidate();

            bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClickListener() {
                @Override
                public void onBuyClick(STKItem item, int count, String price) {
                    // Only a real price is copied into the price field. Empty, "99999.9999",
                    // market-price, "--" and "0" values are ignored.
                    if (!TextUtils.isEmpty(price) && !price.equals("99999.9999") && !price.contains("市價") && !price.equals("--") && !price.equals("0")) {
                        EditText et_changePrice = (EditText) rootView.findViewById(ViewIds.ET_ChangePrice);
                        et_changePrice.setText(price);
                    }
                }

                @Override
                public void onSellClick(STKItem item, int count, String price) {
                    if (!TextUtils.isEmpty(price) && !price.equals("99999.9999") && !price.contains("市價") && !price.equals("--") && !price.equals("0")) {
                        EditText et_changePrice = (EditText) rootView.findViewById(ViewIds.ET_ChangePrice);
                        et_changePrice.setText(price);
                    }

                }
            });
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onCommandChanged(String account, String command) {
        this.parameter.telegramCmd = command;
        this.telegramCommand = command;
    }

    @Override
    protected void initFloatingButton() {
        floatingButton.setImageResource(DrawableRes.tendy_info);
        floatingButton.setAlpha(120);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = AccountsDetail.this.infoText;
                InfoPopup popup = new InfoPopup();
                popup.init(AccountsDetail.this.activity, 2, text);
                popup.show();
            }
        });
        WindowManager.LayoutParams params = this.floatingParams;
        // A gravity of 53 combines top and right (48 | 5), so the button sits at the top-right
        // corner, 960px down.
        params.gravity = 53;
        params.y = 960;
    }

    @Override
    public void onMessageAdded(IActiveMessage.ActiveType type, Object message) {

    }

    /**
     * Assumes accountSummary and parameter are non-null. If neither a rule nor funcList gives a
     * name, displayName keeps its earlier value, or becomes "" when it was null. The summary title
     * is then overwritten with the result.
     */
    protected void resolveTitle() {
        this.summaryTitle = accountSummary.title;

        if (parameter.funcId == 100122) {
            displayName = summaryTitle;
        } else if (parameter.isNewQuery) {
            if (parameter.funcList != null && parameter.funcList.length > 0)
                displayName = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.title : parameter.funcList[parameter.funcSelectIndex][0];
        } else if (parameter.queryKind.startsWith("0") || parameter.queryKind.startsWith("2") || parameter.queryKind.startsWith("6") || parameter.queryKind.startsWith("7")) {
            if (parameter.funcId == 100163) {
                displayName = "線上簽署";
            } else if (parameter.funcId == 100179) {
                displayName = "承銷申購";
            } else if (parameter.funcId == 100187) {
                displayName = "個人資料";
            } else if (parameter.isTlist) {
                // The T-list branch reads row 0 of the T-list without a length check.
                displayName = accountsObject.getTList()[0][0];
            } else {
                if (parameter.funcList != null && parameter.funcList.length > 0)
                    displayName = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.title : parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else if (parameter.queryKind.startsWith("1") || parameter.queryKind.startsWith("3") || parameter.queryKind.startsWith("8")) {
            if (parameter.funcList != null && parameter.funcList.length > 0) {
                displayName = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.title : parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else if (parameter.queryKind.startsWith("9")) {
            displayName = this.summaryTitle;
        } else if (parameter.queryKind.startsWith("9")) {
            if (parameter.isTlist) {
                displayName = accountsObject.getTList()[0][0];
            } else {
                displayName = parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else {
            if (parameter.funcList != null && parameter.funcList.length > 0) {
                displayName = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.title : parameter.funcList[parameter.funcSelectIndex][0];
            }
        }
        if (displayName == null)
            displayName = "";
        accountSummary.title = displayName;
    }

    @Override
    protected void onEventReceived(Record record) {
        // Only successful records from the push server "p", or from servers named "IP" plus an
        // alphanumeric, get past this point.
        boolean isOK = record.status == 0;
        boolean isPush = record.serverName.equals("p");
        boolean isIP = record.serverName.matches("^IP[A-Za-z0-9]");
        if (!isOK || !(isPush || isIP)) {
            return;
        }
        // The first push event after a dialog is shown is consumed and only clears the flag.
        if (isPush && isDialogShown) {
            isDialogShown = false;
            return;
        }
        if (parameter == null || parameter.code == null) {
            return;
        }
        // "@" is stripped from the code to look up a redirect server.
        String serverKey = parameter.code.replace("@", "");
        String server = NetworkManager.getInstance().getRedirectServer(serverKey);
        // 未指定伺服器時只處理 "p" 的事件
        boolean onMatch = isPush;
        // With a redirect configured, only records from that exact server reload the page, and
        // push events no longer count.
        if (!TextUtils.isEmpty(server)) {
            onMatch = record.serverName.equals(server);
        }
        if (onMatch) {
            openPage(parameter.telegramCmd, null, false);
        }
    }

    protected void showActionPopup(String[] buttonList, final List<View> views, String[] notes, final Boolean single) {
        View pv = LayoutInflater.from(activity).inflate(LayoutIds.accounts_web_action_popup, null);
        pv.setBackgroundColor(Color.BLACK);
        CustomSoActionViewPager mViewPager = (CustomSoActionViewPager) pv.findViewById(ViewIds.action_viewpager);
        pagerAdapter = new AccountPagerAdapter(activity, buttonList, views, notes);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setPagingEnabled(false);
        int tabCount = pagerAdapter.getCount();
        // With best-five enabled, the delete tab ("刪單") gets the side view and the change-quantity
        // tab ("改量") gets the main view.
        if (accInfo.isBestFiveEnabled()) {
            for (int i = 0; i < tabCount; i++) {
                if (pagerAdapter.getPageTitle(i).equals("刪單")) {
                    setupBestFiveSide((View) pagerAdapter.getViews().get(i));
                } else if (pagerAdapter.getPageTitle(i).equals("改量")) {
                    setupBestFiveMain((View) pagerAdapter.getViews().get(i));
                }
            }
        }
        // Assumes notes has at least two entries. Index 1 holds the stock code.
        stockCode = notes[1];
        tabLayout = (TabLayout) pv.findViewById(ViewIds.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        TextView tv_title = (TextView) pv.findViewById(ViewIds.tv_title);
        tv_title.setText(displayName);
        TextView tv_acc = (TextView) pv.findViewById(ViewIds.tv_acc);
        String account = "帳號：" + accountLabel;
        tv_acc.setText(account);
        // The notice text is copied from the first page's data view, so the adapter needs at least
        // one view.
        String notice = ((TextView) ((View) pagerAdapter.getViews().get(0)).findViewById(ViewIds.TV_Data)).getText().toString();
        ((TextView) pv.findViewById(ViewIds.TV_Notice)).setText(notice);
        LinearLayout ll_bottomLayout = (LinearLayout) pv.findViewById(ViewIds.bottomLayout);
        ll_bottomLayout.setVisibility(View.VISIBLE);

        float fontSize = DisplayUtil.dpToPx(activity, 18);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tv_acc.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ((TextView) pv.findViewById(ViewIds.TV_Notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        Button btnOK = (Button) pv.findViewById(ViewIds.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedTabIndex = tabLayout.getSelectedTabPosition();
                View contentView = (View) pagerAdapter.getViews().get(selectedTabIndex);
                EditText et_changePrice = (EditText) contentView.findViewById(ViewIds.ET_ChangePrice);
                // Tabs without a price field pass a null price to the adapter.
                String price = et_changePrice != null ? et_changePrice.getText().toString() : null;
                pagerAdapter.confirmAction(selectedTabIndex, price, single);
            }
        });

        Button btnCancel = (Button) pv.findViewById(ViewIds.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(activity);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setContentView(pv);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The stock code and item are cleared only when a push listener was registered
                // under dismissKey.
                boolean isSend = NetworkManager.getInstance().containsPushListener(dismissKey);
                if (isSend) {
                    NetworkManager.getInstance().removePushListener(dismissKey);
                    stockCode = null;
                    stockItem = null;
                }
            }
        });

    }

    @Override
    public void onLoginResult(String rspCode, String rspMsg) {
        // Ignored once the view is destroyed, to avoid touching dead UI.
        if (viewDestroyed) {
            return;
        }
        tpLibAdapter.loginHelper.stop();
        sendRefreshMessage();
        String message = ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
        showMessageDialog(message);
    }

    public void startDataLoad(StockBatch batch, String command, String pending) {
        if (accountView != null && batch != null) {
            // Loading runs on a new thread, and nothing happens without an account view and a
            // batch.
            new Thread(new QuoteLoadTask(batch, command, pending)).start();
        }
    }

    protected void onActionSelected(String[] values) {
    }

    /**
     * Clearing the flag and removing the pending runnable stops the refresh loop.
     */
    protected void stopRefresh() {
        refreshing = false;
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void submitAlter(View contentView, String[] body) {
        accountView.submitOrder(contentView, body);
    }

}
