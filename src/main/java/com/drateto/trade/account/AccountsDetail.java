package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.accounts.PageStack;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TelegramListener;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.BestFiveOrderView;
import app.account.command.CommandRequest;
import app.net.NetworkManager;
import app.net.ResponseHandler;
import app.prefs2.FileStorage;
import com.drateto.function.ViewIds;
import app.util.DebugLog;
import app.util.PrefStore;
import welmetra.WelmeTraMsgListener;
import java.util.ArrayList;

public class AccountsDetail extends BaseFragment implements TelegramListener,
        AccountDialog.ResultListener, IActiveMessage, AccountDialog.ConfirmListener,
        AccountDialog.CancelListener, AccountWebController.PageCommandListener,
        AccountWebController.PageLoadedListener, DialogHost.ConfirmListener {

    public static int activeListType = 2;
    public static String savedFunctionCode;
    public static boolean popBackStack;

    private final int dialogRequestCode = 1;
    private final int msgBackPressed = 2;
    protected final int msgShowResult = 3;
    private final int deleteRequestCode = 4;
    private final int msgCapwdWarning = 5;
    private final int msgOmpwdWarning = 6;
    private final int msgNotificationWithReturn = 7;
    private final int msgCode8 = 8;
    private final int msgCode9 = 9;
    private final int msgCode10 = 10;
    private final int msgCode11 = 11;
    private final int msgCode12 = 12;
    private final int msgEmptyOrderWarning = 13;
    private final int msgAlertPriceWarning = 14;
    private final int msgRefreshData = 15;
    private final int msgLoginRequired = 16;
    private final int alterRequestCode = 17;
    private final int headerTextId = 18;
    private final int cancelRequestCode = 20;
    private final int headerIconId = 21;
    private final int confirmRequestCode = 22;
    private final int buttonId = 23;
    private final int footerId = 24;
    private final int msgCode25 = 25;
    protected final int msgDismissDialog = 26;
    protected final int columnCount = 27;
    protected final int msgShowToast = 28;
    private final int errorTextId = 29;
    private final int minQuantity = 30;
    private final int emptyViewId = 31;
    private final int msgClose = 32;
    private final int msgShowDialog = 33;
    private final int msgHideStatus = 34;
    protected final int msgPublishTelegram = 35;

    private PopupWindow popupWindow;
    private BestFiveOrderView bestFiveMarketView;
    private BestFiveOrderView bestFiveLeftView;
    protected BestFiveOrderView bestFiveBuyView;
    protected Button confirmButton;
    protected AccountsDetail.AccountPagerAdapter pagerAdapter;
    protected TabLayout tabLayout;
    protected STKItem stockItem;
    protected String stockCode;
    private boolean allowEdit;
    protected String pageTitle;
    protected String accountNoForQuery;
    private String accountName = "";

    private String negativeButtonText;
    private String pendingTitle;
    private String pendingMessage;
    private String negativeCommandKey;
    private int limitAmount = 2500;
    private String lastOrderId = "";
    private String pendingCommandBackup;
    private String lastRecordId = "";
    private String lastCommand;
    private int refreshDelayMillis = 0;
    private String lastOrderStatus = "";
    private boolean reloadPending = false;
    private String currentCommand = null;
    private String pendingCommand = null;
    private boolean hasExtraData = false;
    private String extraData = "";

    protected String displayName = "";
    protected String accountLabel = "";

    private boolean clearOnDismiss = false;
    private boolean isVisible = true;
    private boolean dataLoaded = false;
    private boolean closing = false;
    private FixedTitleBarLayout titleBar;
    protected ACCInfo accInfo;
    protected UserGroup userGroup;
    private TPLibAdapter tpLibAdapter;

    private JSONCollection jsonCollection = null;
    private boolean isQryGstk = false;
    private boolean handlerReady = false;
    private boolean isOrderPending = false;
    private boolean isDialogShown = false;
    private boolean isTelegramPaused = false;

    protected AccountWebController accountView;
    protected DialogHost changeController;
    protected View changePriceView;

    protected View detailView;
    private ViewGroup contentContainer;
    private AccountDialog accountController;
    protected TextView accountNoLabel;
    protected View actionBarView;
    protected int pageIndex;
    private boolean firstPage = false;
    private boolean pageLoaded;
    private int fexState;
    private int endPosition;

    protected String accountKey;
    private String bindingTitleKey;
    protected PageStack.PageInfo accountSummary;

    protected boolean isInitialized;
    private PassArguments passArguments;
    private AccountVariable accountVariable;
    protected Parameter parameter;
    private AccountsObject accountsObject = null;
    private AccountsObject accountsObject2;

    // Runs the UI work that callbacks post by message code.
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message is dropped while the resumed flag is set, so work posted during that
            // window is lost rather than deferred until it clears.
            if (AccountsDetail.this.resumed) {
                return;
            }

            if (msg.what == dialogRequestCode) {
                DebugLog.log("AccountsDetail::handler(GET_VIEW)");

                // The login helper is released before the null checks below, so it is let go even
                // when there is no fragment or content view to build on.
                AccountsDetail.this.tpLibAdapter.loginHelper.release();

                if (AccountsDetail.this.fragment == null) {
                    return;
                } else if (AccountsDetail.this.getContentView() == null) {
                    return;
                }

                DebugLog.log("popbackstackTag == " + AccountsDetail.popBackStack + ", mIsRestoredFromBackstack == " + AccountsDetail.this.firstPage);

                // The flag is static and is cleared here, so only the first view request after it
                // was set takes the restore path; every later request rebuilds the detail view.
                if (AccountsDetail.popBackStack) {
                    AccountsDetail.popBackStack = false;

                    AccountsDetail.this.accountView.getCommandHandler();

                    AccountsDetail.this.accountView.enqueuePage(AccountsDetail.this.accountsObject2, AccountsDetail.this.accountKey);

                    AccountsDetail.this.accountView.loadPageData(AccountsDetail.this.accountsObject2, AccountsDetail.this.accountKey, AccountsDetail.this.firstPage);

                    // The normal button group is applied first; the right-hand group is applied on
                    // top only when it has entries, with the last argument marking it as that
                    // group.
                    AccountsDetail.this.accountView.setupWebViewContent2(AccountsDetail.this.accountsObject2.getHtml(), AccountsDetail.this.accountsObject2.getWebButtonGroup(), false);
                    if (AccountsDetail.this.accountsObject2.getWebRBtnGroup().size() > 0) {
                        AccountsDetail.this.accountView.setupWebViewContent2(AccountsDetail.this.accountsObject2.getHtml(), AccountsDetail.this.accountsObject2.getWebRBtnGroup(), true);
                    }

                    if (AccountsDetail.this.accountsObject2.getStkLst() != null) {
                        // The stock list is handed to msgCode11 through the handler instead of
                        // being queried inline, so the quote request runs after this message
                        // finishes.
                        AccountsDetail.this.handler.sendMessage(AccountsDetail.this.handler.obtainMessage(msgCode11, AccountsDetail.this.accountsObject2.getStkLst()));
                    }

                } else {
                    // This is read before the detail view is rebuilt, so it reflects the state of
                    // the page as it was when the message arrived.
                    boolean shouldPush = AccountsDetail.this.accountView.isContentReady();

                    AccountsDetail.this.detailView = AccountsDetail.this.createDetailWebView();

                    AccountsDetail.this.accountSummary = AccountsDetail.this.accountView.currentPageInfo();

                    ((LinearLayout) AccountsDetail.this.detailView.findViewById(ViewIds.accounts_detail_header))
                            .addView(AccountsDetail.this.createHeaderView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));

                    ((ViewGroup) AccountsDetail.this.contentContainer.findViewById(ViewIds.account_detail_content)).removeAllViews();
                    ((ViewGroup) AccountsDetail.this.contentContainer.findViewById(ViewIds.account_detail_content))
                            .addView(AccountsDetail.this.detailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));

                    // The query button is adjusted only when the content is not ready and a title
                    // exists; otherwise it keeps whatever visibility it already had.
                    if (!shouldPush && !TextUtils.isEmpty(AccountsDetail.this.pageTitle)) {

                        // Because the second part requires "{", this is true exactly when the
                        // title contains "{"; a title with only "[" gives false.
                        boolean hasPasswordHint = (AccountsDetail.this.pageTitle.contains("[") || AccountsDetail.this.pageTitle.contains("{"))
                                && AccountsDetail.this.pageTitle.contains("{");

                        String tempAccountNo = AccountHelper.extractBracketValue(AccountsDetail.this.pageTitle);

                        boolean pushedU600200 = AccountsDetail.this.needsPasswordCheck(AccountsDetail.this.accountKey, tempAccountNo, hasPasswordHint);
                        // The button stays hidden only when editing is off and the password check
                        // returns false; either one alone makes it visible with the query action.
                        if (!AccountsDetail.this.allowEdit && !pushedU600200) {
                            AccountsDetail.this.confirmButton.setVisibility(View.INVISIBLE);
                        } else {
                            AccountsDetail.this.confirmButton.setVisibility(View.VISIBLE);
                            AccountsDetail.this.setTextValue(AccountsDetail.this.confirmButton, ACCInfo.getMessage("QUERY"));
                            AccountsDetail.this.confirmButton.setOnClickListener(new AccountsDetail.ActionClickListener(AccountsDetail.this.accountView, AccountsDetail.this.accountNoForQuery,
                                    AccountsDetail.this.pageTitle, AccountsDetail.this.allowEdit));
                        }
                    }
                }

                AccountsDetail.this.passArguments.mWebViewData = AccountsDetail.this.accountsObject2;
                AccountsDetail.this.passArguments.mVewParameter.userInfo = AccountsDetail.this.userGroup.getCurrentUser();
                AccountsDetail.this.passArguments.mVewParameter.userDetailInfo = AccountsDetail.this.userGroup.getCurrentDetail(AccountsDetail.this.getAccountType());

                // Edit permission is cleared after each view build, so it holds for one build only
                // and has to be set again before the next.
                AccountsDetail.this.allowEdit = false;
                if (AccountsDetail.this.isQryGstk) {
                    AccountsDetail.this.parameter.tab = AccountHelper.groupListCode;
                }

                AccountsDetail.this.resolveTradeType();

                if (!TextUtils.isEmpty(AccountsDetail.this.accountLabel)) {
                    // The label width is bounded by the full screen width, with 16 dp given as the
                    // size limit for the auto-sized text.
                    DisplayUtil.setAutoSizeText(AccountsDetail.this.accountNoLabel, "帳號：" + AccountsDetail.this.accountLabel, (int) DisplayUtil.getScreenWidth(AccountsDetail.this.activity), DisplayUtil.dpToPx(AccountsDetail.this.activity, 16));
                }

                AccountsDetail.this.onReset();

                AccountsDetail.this.initTitleBar();

            } else if (msg.what == msgCode11) {
                AccountsDetail.this.queryPublishedQuotes((String) msg.obj);
            } else if (msg.what == msgCode12) {
                String tempCmd = (String) msg.obj;
                if (!TextUtils.isEmpty(tempCmd)) {
                    AccountsDetail.this.accountView.loadUrl(tempCmd);
                }
            } else if (msg.what == alterRequestCode) {
                AccountsDetail.this.showActiveDialog((AccountsObject) msg.obj);
            } else if (msg.what == msgRefreshData) {
                AccountsDetail.this.accountView.callJavascript(AccountsDetail.this.lastRecordId, AccountsDetail.this.lastOrderStatus);
            } else if (msg.what == msgBackPressed) {
                AccountsDetail.activeListType = 2;

                // With at most one entry left in the command handler, back leaves the activity,
                // and refresh is stopped first when active pop messages are on; otherwise the
                // message does nothing.
                if (AccountsDetail.this.accountView.commandHandler.size() <= 1) {
                    if (AccountsDetail.this.accInfo.isWelmeTraMsg()) {
                        AccountsDetail.this.stopRefresh();
                    }

                    AccountsDetail.this.activity.onBackPressed();
                    return;
                }

            } else if (msg.what == cancelRequestCode) {

                String funcIdForQuery = AccountsDetail.this.accountSummary.functionId;

                // The key is stored as a new String copy, while the prefix-stripped form of the
                // same id is what goes to the login helper.
                AccountsDetail.this.accountKey = new String(funcIdForQuery);

                String queryFuncId = AccountFilterHelper.stripFunctionPrefix(funcIdForQuery);
                AccountsDetail.this.accountView.setReload(true);
                AccountsDetail.this.tpLibAdapter.loginHelper.updateUserData(AccountsDetail.this, queryFuncId);
                AccountsDetail.this.tpLibAdapter.loginHelper.showStatus("重新查詢中請稍候...");

            } else if (msg.what == msgShowResult) {

                String parmNameResult = (String) msg.obj;
                // The text must contain "="; without it indexOf returns -1 and substring(0, -1)
                // throws. For "a=b=c" the key is "a" and the value is "b=c".
                int separatorIndex = parmNameResult.indexOf("=");
                String parmKeyResult = parmNameResult.substring(0, separatorIndex);
                String parmValueResult = parmNameResult.substring(separatorIndex + 1);
                // The saved market flag is switched off before the query so that this query does
                // not reuse it.
                AccountDialog.useSavedMarket = false;
                AccountsDetail.this.executeQuery2(parmKeyResult, parmValueResult, null, null);

            } else if (msg.what == msgEmptyOrderWarning) {
                Toast.makeText(AccountsDetail.this.activity, ACCInfo.getMessage("FO_EMPTY_DO"), Toast.LENGTH_LONG).show();
            } else if (msg.what == msgAlertPriceWarning) {
                Toast.makeText(AccountsDetail.this.activity, ACCInfo.getMessage("FO_ALERTPRICE_W"), Toast.LENGTH_LONG).show();
            } else if (msg.what == msgOmpwdWarning) {
                Toast.makeText(AccountsDetail.this.activity, ACCInfo.getMessage("FO_OMPWD_W"), Toast.LENGTH_LONG).show();
            } else if (msg.what == msgCapwdWarning) {
                Toast.makeText(AccountsDetail.this.activity, ACCInfo.getMessage("A_CAPWD_W"), Toast.LENGTH_LONG).show();
            } else if (msg.what == msgNotificationWithReturn) {
                new AlertDialog.Builder(AccountsDetail.this.activity).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage((String) msg.obj).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming or cancelling this notice both post a back press, so the user
                        // cannot close it and stay on the page.
                        AccountsDetail.this.handler.sendEmptyMessage(AccountsDetail.this.msgBackPressed);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AccountsDetail.this.handler.sendEmptyMessage(AccountsDetail.this.msgBackPressed);
                    }
                }).show();
            } else if (msg.what == AccountsDetail.this.msgLoginRequired) {
                // The pending-reload flag is set before the user data request so the reply can be
                // recognised as a reload.
                AccountsDetail.this.reloadPending = true;
                AccountsDetail.this.tpLibAdapter.loginHelper.updateUserData(AccountsDetail.this, AccountsDetail.this.lastOrderId);
            } else if (msg.what == msgClose) {
                AccountsDetail.this.accountView.updateProgress(AccountsDetail.this.fexState, AccountsDetail.this.endPosition);
            } else if (msg.what == AccountsDetail.this.msgShowDialog) {
                AccountsDetail.this.tpLibAdapter.loginHelper.release();
                AccountsObject redirectObject = (AccountsObject) msg.obj;
                AccountsDetail.this.accountView.handleRedirect(new String[]{
                        redirectObject.getNewPage(),
                        redirectObject.getUrlMode(),
                        "",
                        redirectObject.getUrl()
                });
            } else if (msg.what == AccountsDetail.this.confirmRequestCode) {
                CommandRequest capacity = (CommandRequest) msg.obj;
                // A null request is ignored here and no notice is shown.
                if (capacity != null)
                    showNoticeDialog(capacity);
            } else if (msg.what == msgDismissDialog) {
                new AlertDialog.Builder(AccountsDetail.this.activity).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage((String) msg.obj).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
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
            } else if (msg.what == msgCode25) {
                CommandRequest request = (CommandRequest) msg.obj;
                if (AccountsDetail.this.activity instanceof WelmeTraMsgListener) {
                    ((WelmeTraMsgListener) AccountsDetail.this.activity).onSymbolClick(request.name);
                }

                if (AccountsDetail.this.accInfo.isWelmeTraMsg()) {
                    AccountsDetail.this.stopRefresh();
                }

                AccountsDetail.this.accountView.setReload(request.ready);
                // Reload is set from the request before the page opens, so the new page reads the
                // value that came with the request.
                AccountsDetail.this.openPage(request.argument, null, false);
            } else if (msg.what == columnCount) {
                // The list must hold a String[] at index 0 and an STKItem at index 1; any other
                // shape fails the casts.
                ArrayList<Object> arrList = (ArrayList<Object>) msg.obj;
                AccountsDetail.this.setupChangePriceView((String[]) arrList.get(0), (STKItem) arrList.get(1));
            } else if (msg.what == msgShowToast) {
                Toast.makeText(AccountsDetail.this.activity, (String) msg.obj, Toast.LENGTH_LONG).show();
            } else if (msg.what == errorTextId) {
                ArrayList<Object> arrList = (ArrayList<Object>) msg.obj;
                AccountsDetail.this.showPriceEditDialog((String[]) arrList.get(0), (STKItem) arrList.get(1));
            } else if (msg.what == footerId) {
                AccountsDetail.this.checkOrderResponse();
            } else if (msg.what == AccountsDetail.this.minQuantity) {
                AccountsDetail.this.accountView.showLoading();
            } else if (msg.what == AccountsDetail.this.emptyViewId) {
                AccountsDetail.this.accountView.hideLoading();
            } else if (msg.what == msgHideStatus) {
                AccountsDetail.this.refreshBestFiveViews();
            } else if (msg.what == msgPublishTelegram) {
                // The popup is shown before the quote request, so it appears straight away and is
                // filled in by later pushes.
                AccountsDetail.this.popupWindow.showAtLocation(AccountsDetail.this.contentContainer, Gravity.NO_GRAVITY, 0, 0);
                AccountsDetail.this.refreshBestFiveViews();

                // The push listener is removed before the request and added back after it, so it
                // is registered exactly once afterwards, never twice.
                if (NetworkManager.getInstance().containsPushListener(AccountsDetail.this.dismissKey)) {
                    NetworkManager.getInstance().removePushListener(AccountsDetail.this.dismissKey);
                }
                // This needs stockItem to be set already; a null item throws when its code is
                // read.
                PublishTelegram.getInstance().sendStocksByList("P", AccountsDetail.this.stockItem.code);
                if (!NetworkManager.getInstance().containsPushListener(AccountsDetail.this.dismissKey)) {
                    NetworkManager.getInstance().addPushListener(AccountsDetail.this.dismissKey);
                }
            }
        }
    };

    private Handler backgroundHandler = new Handler();
    private boolean hasPendingOrder = false;
    private final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // The flag is cleared before the reload, so one scheduled run reloads at most once
            // however many orders were flagged.
            if (AccountsDetail.this.hasPendingOrder) {
                AccountsDetail.this.hasPendingOrder = false;
                AccountsDetail.this.accountView.reloadPopMessage();
            }
        }
    };

    // Receives pushed quotes and refreshes the order view when they belong to the current stock.
    protected ResponseHandler dismissKey = new ResponseHandler() {

        @Override
        public void onNotice(String messageTitle, String message) {
        }

        @Override
        public void onPayload(String dstSubName, String dstTable, byte[] msg) {

            if (DebugLog.getLevel() > 0) {
                DebugLog.log(FileStorage.decodeUtf8Trimmed(msg));
            }

            // Only the first parsed item is used, so the payload is expected to hold at least one
            // stock.
            STKItem stockItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, msg).stockList.get(0);
            // A push is applied only when it matches the current stock code, so quotes arriving
            // for other stocks are ignored.
            if (!TextUtils.isEmpty(AccountsDetail.this.stockCode) && stockItem != null && AccountsDetail.this.stockCode.equals(stockItem.code)) {
                AccountsDetail.this.updateStockItem(stockItem);
            }
        }
    };

    private View createHeaderView() {

        // The trade type is resolved first because the label logic below depends on the parameter
        // state.
        this.resolveTradeType();

        LinearLayout accountsLayout = new LinearLayout(this.activity);
        accountsLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The fixed 50 px spacer width is a raw pixel value and is not converted from dp.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.WRAP_CONTENT);
        spacerParams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.weight = 1;

        LinearLayout headerLayout = new LinearLayout(this.activity);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(accountsLayout);

        if (!TextUtils.isEmpty(this.accountLabel)) {
            this.accountNoLabel = new TextView(this.activity);
            this.accountNoLabel.setGravity(Gravity.LEFT);

            DisplayUtil.setAutoSizeText(
                    this.accountNoLabel,
                    "帳號：" + this.accountLabel,
                    (int) DisplayUtil.getScreenWidth(this.activity),
                    DisplayUtil.dpToPx(this.activity, 16));

            AccountFilterHelper.styleTextView(this.activity, this.accountNoLabel);

            // A query kind starting with "9" whose label equals the current user id shows the
            // login title instead, with the id masked when the account info asks for personal ids
            // to be hidden.
            if (this.parameter.queryKind.startsWith("9") && this.accountLabel.equals(this.userGroup.getCurrentUser().getUserId())) {

                String maskedId = this.accInfo.isHidePersonalId()
                        ? PrefStore.maskId(this.accountLabel)
                        : this.accountLabel;

                this.accountNoLabel.setText(ACCInfo.getMessage("LOGIN_TITLE1") + maskedId);
            }

            // onReset runs only when a label exists; the view handler calls it again after
            // building the header.
            this.onReset();

            int functionId = this.parameter.funcId;
            // For these three function ids the label is still built but never attached to the
            // header, which then holds only the empty horizontal row.
            if (functionId != 100162 &&
                    functionId != 100057 &&
                    functionId != 100163) {
                headerLayout.addView(this.accountNoLabel);
            }
        }

        return headerLayout;
    }

    private void setupBestFiveMain(View rootView) {
        // Nothing is set up without a pager adapter, and the view field then keeps its previous
        // value.
        if (this.pagerAdapter != null) {

            rootView.findViewById(ViewIds.bestFive_layout).setVisibility(View.VISIBLE);

            this.bestFiveMarketView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);

            // The view is set to stage mode 2 and non-virtual, flagged as an order page, and sized
            // in dp so text scales with screen density.
            this.bestFiveMarketView.setStageMode(2);
            this.bestFiveMarketView.setItemData(this.stockItem);
            this.bestFiveMarketView.setVirtual(false);
            this.bestFiveMarketView.setIsOrderPage(true);
            this.bestFiveMarketView.setVisibility(View.VISIBLE);

            this.bestFiveMarketView.setTextSize(DisplayUtil.dpToPx(this.activity, 20));
            this.bestFiveMarketView.setTopTextSize(DisplayUtil.dpToPx(this.activity, 18));
            this.bestFiveMarketView.setTopHeight(DisplayUtil.dpToPx(this.activity, 20));

            this.bestFiveMarketView.invalidate();
        }
    }

    /**
     * This repeats the main setup but stores the result in the left view, and it looks up the same
     * BestFive id inside whichever root view is passed in.
     */
    private void setupBestFiveSide(View rootView) {
        if (this.pagerAdapter != null) {
            rootView.findViewById(ViewIds.bestFive_layout).setVisibility(View.VISIBLE);

            this.bestFiveLeftView = (BestFiveOrderView) rootView.findViewById(ViewIds.BestFive);

            this.bestFiveLeftView.setStageMode(2);
            this.bestFiveLeftView.setItemData(this.stockItem);
            this.bestFiveLeftView.setVirtual(false);
            this.bestFiveLeftView.setIsOrderPage(true);
            this.bestFiveLeftView.setVisibility(View.VISIBLE);

            this.bestFiveLeftView.setTextSize(DisplayUtil.dpToPx(this.activity, 20));
            this.bestFiveLeftView.setTopTextSize(DisplayUtil.dpToPx(this.activity, 18));
            this.bestFiveLeftView.setTopHeight(DisplayUtil.dpToPx(this.activity, 20));

            this.bestFiveLeftView.invalidate();
        }
    }
}
